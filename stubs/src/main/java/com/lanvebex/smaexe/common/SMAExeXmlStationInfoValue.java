// Stand-in for the host platform: a station description of the execution engine.
package com.lanvebex.smaexe.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Station", propOrder = { "generalInfo", "other" })
public class SMAExeXmlStationInfoValue {
	@XmlAttribute private String name;
	@XmlAttribute private String description;
	@XmlAttribute private String status;
	@XmlAttribute private String source;
	@XmlAttribute private String group;
	@XmlAnyAttribute private Map<QName, String> otherAttributes = new HashMap<QName, String>();
	@XmlElement(name = "GeneralInfo") private GeneralInfo generalInfo;
	/** PropertyList, SharedFSList, ApplicationList and the like, kept as they come. */
	@XmlAnyElement private List<org.w3c.dom.Element> other = new ArrayList<org.w3c.dom.Element>();

	public static SMAExeXmlStationInfoValue fromXML(String xml) throws JAXBException {
		return SMAExeXml.read(xml, SMAExeXmlStationInfoValue.class);
	}

	public String toXml(boolean withXmlHeader, boolean format) {
		return SMAExeXml.write(this, "Station", withXmlHeader, format);
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getSource() { return source; }
	public String getGroup() { return group; }
	public void setGroup(String group) { this.group = group; }

	public GeneralInfo getGeneralInfo() { return getGeneralInfo(true); }

	public GeneralInfo getGeneralInfo(boolean create) {
		if (generalInfo == null && create) generalInfo = new GeneralInfo();
		return generalInfo;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "GeneralInfo")
	public static class GeneralInfo {
		@XmlAttribute private String drmMode;
		@XmlAttribute private String os;
		@XmlAttribute private String osName;
		@XmlAttribute private String osVersion;
		@XmlAttribute private Integer useCount;
		@XmlAttribute private String allowedUsers;
		@XmlAttribute private String othersAffinity;
		@XmlAttribute private String hostIP;
		@XmlAttribute private String domain;
		@XmlAttribute private String configDir;
		@XmlAttribute private String workDir;
		@XmlAttribute private String tempDir;
		@XmlAttribute private String installDir;
		@XmlAnyAttribute private Map<QName, String> otherAttributes = new HashMap<QName, String>();

		public String getDrmMode() { return drmMode; }
		public String getOs() { return os; }
		public void setOs(String os) { this.os = os; }
		public String getOsName() { return osName; }
		public void setOsName(String osName) { this.osName = osName; }
		public String getOsVersion() { return osVersion; }
		/** -1 when the station reports no count. */
		public int getUseCount() { return useCount == null ? -1 : useCount; }
		public void setUseCount(int useCount) { this.useCount = useCount; }
		public String getAllowedUsers() { return allowedUsers; }
		public String getOthersAffinity() { return othersAffinity; }
		public String getHostIP() { return hostIP; }
		public String getDomain() { return domain; }
		public String getConfigDir() { return configDir; }
		public String getWorkDir() { return workDir; }
		public String getTempDir() { return tempDir; }
		public String getInstallDir() { return installDir; }
	}
}
