// Stand-in for the host platform: e6w data record (a named list of data groups).
package com.lanvebex.enovia.e6w.foundation.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Datarecord implements Serializable {
	private String name;
	private List<Datagroup> datagroups = new ArrayList<Datagroup>();

	public void setName(String name) { this.name = name; }
	public List<Datagroup> getDatagroups() { return datagroups; }
}
