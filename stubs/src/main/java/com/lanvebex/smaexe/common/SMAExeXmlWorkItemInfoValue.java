// Stand-in for the host platform: a work item description of the execution engine.
package com.lanvebex.smaexe.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkItem")
public class SMAExeXmlWorkItemInfoValue {
	@XmlAttribute private String userName;
	@XmlAttribute private String adapterType;
	@XmlAttribute private String adapterPath;
	@XmlAttribute private String jobName;
	@XmlAttribute private String jobOID;
	/** Milliseconds. */
	@XmlAttribute private long duration;

	public String getUserName() { return userName; }
	public String getAdapterType() { return adapterType; }
	public String getAdapterPath() { return adapterPath; }
	public String getJobName() { return jobName; }
	public String getJobOID() { return jobOID; }
	public long getDuration() { return duration; }
}
