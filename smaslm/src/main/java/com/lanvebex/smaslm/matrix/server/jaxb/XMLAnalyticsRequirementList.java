/*
 * Defines the JAXB root element analytics-requirements-list, which writes each stored requirement
 * as an analytics-requirement element through the annotated getter.
 */
package com.lanvebex.smaslm.matrix.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "analytics-requirements-list")
public final class XMLAnalyticsRequirementList
{
	private List<XmlAnalyticsRequirement> requirementsList = new ArrayList<XmlAnalyticsRequirement>();
	
	public XMLAnalyticsRequirementList()
	{}
	
	public void setRequirementsList(List<XmlAnalyticsRequirement> requirementsList)
	{
		// Stores the given list itself, so later add calls append to the caller's list.
		this.requirementsList = requirementsList;
	}
	
	@XmlElement(name = "analytics-requirement")
	public List<XmlAnalyticsRequirement> getRequirementsList()
	{
		return this.requirementsList;
	}
	
	public void addAnalyitcsRequirementToList(XmlAnalyticsRequirement requirement)
	{
		this.requirementsList.add(requirement);
	}
}
