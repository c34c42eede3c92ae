// Stand-in for the host platform: e6w service answer (the data record a named service returns).
package com.lanvebex.enovia.e6w.foundation.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Service implements Serializable {
	private String name;
	private Datarecord datarecords = new Datarecord();

	public void setName(String name) { this.name = name; }
	public Datarecord getDatarecords() { return datarecords; }
}
