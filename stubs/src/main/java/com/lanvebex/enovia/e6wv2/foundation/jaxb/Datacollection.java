// Stand-in for the host platform: e6w v2 data collection (the data objects of a request or answer).
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Datacollection implements Serializable {
	private List<Dataobject> dataobjects = new ArrayList<Dataobject>();

	public List<Dataobject> getDataobjects() { return dataobjects; }
}
