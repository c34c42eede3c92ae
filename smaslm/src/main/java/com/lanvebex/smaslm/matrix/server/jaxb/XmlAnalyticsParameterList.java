/*
 * Wraps a list of analytics parameters as a JAXB root element, whose annotated getter writes each
 * entry as a repeated analytics-parameter child.
 */
package com.lanvebex.smaslm.matrix.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents an xml element for
 * parameter list.
 */
@XmlRootElement(name="analytics-parameters-list")
public final class XmlAnalyticsParameterList
{
	/**
	 * Starts empty, so the add method works before any set call.
	 */
	private List<XmlAnalyticsParameter> parametersList = new ArrayList<XmlAnalyticsParameter>();
	
	public void setParameterList(List<XmlAnalyticsParameter> list){
		parametersList = list;
	}
	
	@XmlElement(name="analytics-parameter")
	public List<XmlAnalyticsParameter> getParameterList(){
		return (parametersList);
	}
	
	/**
	 * Appends to whatever list is current, so after setParameterList(null) this throws
	 * NullPointerException.
	 */
	public void addAnalyitcsParameterToList(XmlAnalyticsParameter param){
		parametersList.add(param);
	}
	
}
