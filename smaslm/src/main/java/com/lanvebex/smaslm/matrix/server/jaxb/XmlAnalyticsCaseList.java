/*
 * Defines the JAXB root element analyticsList, which marshals each case as an analyticsCase
 * element through the annotated getter. The list starts empty, so if it is never set the root has
 * no children.
 */
package com.lanvebex.smaslm.matrix.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "analyticsList")
public final class XmlAnalyticsCaseList
{
	private List<XmlAnalyticsCase> analyticsCaseList = new ArrayList<XmlAnalyticsCase>();
	
	public XmlAnalyticsCaseList()
	{}
	
	@XmlElement(name = "analyticsCase")
	public List<XmlAnalyticsCase> getAnalyticsCaseList()
	{
		return this.analyticsCaseList;
	}
	
	public void setAnalyticsCaseList(List<XmlAnalyticsCase> analyticsCases)
	{
		this.analyticsCaseList = analyticsCases;
	}
}
