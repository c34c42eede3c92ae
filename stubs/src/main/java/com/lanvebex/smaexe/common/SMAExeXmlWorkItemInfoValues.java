// Stand-in for the host platform: a list of work item descriptions of the execution engine.
package com.lanvebex.smaexe.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkItemList")
public class SMAExeXmlWorkItemInfoValues {
	@XmlElement(name = "WorkItem")
	private List<SMAExeXmlWorkItemInfoValue> workItems = new ArrayList<SMAExeXmlWorkItemInfoValue>();

	/** An empty text gives an empty list. */
	public static SMAExeXmlWorkItemInfoValues fromXml(String xml) throws JAXBException {
		if (xml == null || xml.trim().isEmpty()) return new SMAExeXmlWorkItemInfoValues();
		return SMAExeXml.read(xml, SMAExeXmlWorkItemInfoValues.class);
	}

	public List<SMAExeXmlWorkItemInfoValue> getWorkItems() { return workItems; }
}
