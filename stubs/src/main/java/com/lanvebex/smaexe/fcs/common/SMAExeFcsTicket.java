// Stand-in for the host platform: a file server ticket of the execution engine.
package com.lanvebex.smaexe.fcs.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FcsTicket")
public class SMAExeFcsTicket {
	@XmlAttribute private String name;
	@XmlAttribute private SMAExeFcsMethod fcsMethod;
	@XmlAttribute private String type;
	@XmlAttribute private String readOnly;
	@XmlAttribute private String fcsUrl;
	@XmlAttribute private String ticket;
	@XmlAttribute private String mcsUrl;
	@XmlAttribute private String storeLocation;
	@XmlAttribute private String cookie;

	public void setName(String name) { this.name = name; }
	public void setFcsMethod(SMAExeFcsMethod fcsMethod) { this.fcsMethod = fcsMethod; }
	public void setType(String type) { this.type = type; }
	public void setReadOnly(String readOnly) { this.readOnly = readOnly; }
	public void setFcsUrl(String fcsUrl) { this.fcsUrl = fcsUrl; }
	public void setTicket(String ticket) { this.ticket = ticket; }
	public void setMcsUrl(String mcsUrl) { this.mcsUrl = mcsUrl; }
	public void setStoreLocation(String storeLocation) { this.storeLocation = storeLocation; }
	public void setCookie(String cookie) { this.cookie = cookie; }
}
