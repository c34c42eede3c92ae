package com.lanvebex.smaslm.matrix.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class captures the information of a CAS case permissions. This includes declaring the JAXB annotations necessary for 
 * producing the XML representation for a case permissions. The permissions cover the Case's save action and its pages.
 */
@XmlRootElement(name = "casepermissions")
@XmlAccessorType(XmlAccessType.FIELD)
public final class XmlAnalyticsCasePermissions
{
	/**
	 * With FIELD access, pages and save are written as elements: save by its field name, pages
	 * as page.
	 */
	@XmlElement(name = "page")
	private List<XmlAnalyticsPage> pages = new ArrayList<XmlAnalyticsPage>();
	/**
	 * A primitive, so it defaults to false; passing a null Boolean to setSave throws when unboxed.
	 */
	private boolean save;
	@XmlAttribute
	private String caseId;
	
	
	public void setCaseId(String Id) 
	{
		this.caseId = Id;
	}
	
	public String getCaseId() 
	{
		return this.caseId;
	}
	
	public XmlAnalyticsCasePermissions()
	{

	}
	
	
	public void setSave(Boolean value)
	{
		this.save = value;
	}
	
	public Boolean getSave()
	{
		return this.save;
	}
	
	
	public List<XmlAnalyticsPage> getPages()
	{
		return this.pages;
	}
	
	public void setPages(List<XmlAnalyticsPage> pages)
	{
		this.pages = pages;
	}
}
