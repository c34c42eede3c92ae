package com.lanvebex.smaslm.matrix.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Field access: every annotated field is written as an XML attribute, null ones left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAnalyticsLaunchInfo
{
	@XmlAttribute
	private String caseID = null;
	@XmlAttribute
	private String eedURL = null;
	@XmlAttribute
	private String ticketURL = null;
	@XmlAttribute
	private String eedTicket = null;
	@XmlAttribute
	private String encodedJobXML = null;
	@XmlAttribute
	private String runInfo = null;
	@XmlAttribute
	private String localIP = null;
	@XmlAttribute
	private String caseState = null;
	@XmlAttribute
	private String proxyServer = null;
	@XmlAttribute
	private String currentUser = null;
	/**
	 * Kept as a string, not a boolean, so the XML holds whatever text was set.
	 */
	@XmlAttribute
	private String hasLicense = null;
	@XmlAttribute
	private String mcsURL = null;

	/**
	 * getter for caseID
	 * @return
	 */
	public String getCaseID()
	{
		return this.caseID;
	}
	
	/**
	 * getter for eedURL
	 * @return
	 */
	public String getEedURL()
	{
		return this.eedURL;
	}
	
	public String getTicketURL()
	{
		return this.ticketURL;
	}
	public String getEedTicket()
	{
		return this.eedTicket;
	}
	
	
	/**
	 * getter for job xml 
	 * @return
	 */
	public String getEncodedJobXML()
	{
		return this.encodedJobXML;
	}
	
	/**
	 * getter for RunInfo
	 * @return
	 */
	public String getRunInfo()
	{
		return this.runInfo;
	}
	
	/**
	 * getter for local IP
	 * @return
	 */
	public String getLocalIP()
	{
		return this.localIP;
	}
	
	/**
	 * Returns the given case state.
	 * @return
	 */
	public String getCaseState(String state)
	{
		return state;
	}
	
	/**
	 * getter for proxy server
	 * @return
	 */
	public String getProxyServer()
	{
		return this.proxyServer;
	}
	
	/**
	 * getter for user
	 * @return
	 */
	public String getCurrentUser()
	{
		return this.currentUser;
	}
	
	/**
	 * getter for License availablilty
	 * @return
	 */
	public String getHasLicense()
	{
		return this.hasLicense;
	}
	
	/**
	 * getter for mcsURL
	 * @return 
	 */
	public String getMcsURL()
	{
		return this.mcsURL;
	}

	/**
	 * setter for caseID
	 * @param caseID
	 */
	public void setCaseID(String caseID)
	{
		this.caseID = caseID;
	}
	
	/**
	 * setter for eedURL
	 * @param eedURL
	 */
	public void setEedURL(String eedURL)
	{
		this.eedURL = eedURL;
	}
	
	/**
	 * setter for ticket_URL
	 * @param ticketURL
	 */
	public void setTicketURL(String ticketURL)
	{
		this.ticketURL = ticketURL;
	}
	
	/**
	 * setter for eedticket
	 * @param eedticket
	 */
	public void setEedTicket(String eedticket)
	{
		this.eedTicket = eedticket;
	}
		
	/**
	 * setter for job xml 
	 * @param encodedJobXML
	 */
	public void setEncodedJobXML(String encodedJobXML)
	{
		this.encodedJobXML = encodedJobXML;
	}
	
	/**
	 * setter for RunInfo
	 * @param runInfo
	 */
	public void setRunInfo(String runInfo)
	{
		this.runInfo =  runInfo;
	}
	
	
	/**
	 * setter for local IP
	 * @param localIP
	 */
	public void setLocalIP(String localIP)
	{
		this.localIP = localIP;
	}
	
	/**
	 * setter for case status
	 * @param caseState
	 */
	public void setCaseState(String caseState)
	{
		this.caseState = caseState;
	}
	
	/**
	 * setter for proxyserver name
	 * @param proxyServer
	 */
	public void setProxyServer(String proxyServer)
	{
		this.proxyServer = proxyServer;
	}
	
	/**
	 * setter for current user
	 * @param currentUser
	 */
	public void setCurrentUser(String currentUser)
	{
		this.currentUser = currentUser;
	}
	
	
	/**
	 * setter for haslicense
	 * @param hasLicense
	 */
	public void setHasLicense(String hasLicense)
	{
		this.hasLicense = hasLicense;
	}
	
	/**
	 * setter for mcsURL
	 * @param mcsURL
	 */
	public void setMcsURL(String mcsURL)
	{
		this.mcsURL = mcsURL;
	}
}
