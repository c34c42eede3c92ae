/*
 * Defines the JAXB root element datasetList, which marshals each stored dataset as an
 * analyticsDataSet element through the annotated getter.
 */
package com.lanvebex.smaslm.matrix.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "datasetList")
public final class XmlAnalyticsDataSetList {

	private List<XmlAnalyticsDataSet> analyticsDataSetList = new ArrayList<XmlAnalyticsDataSet>();

	public XmlAnalyticsDataSetList() {
	}

	@XmlElement(name = "analyticsDataSet")
	public List<XmlAnalyticsDataSet> getanalyticsDataSetList() {
		return this.analyticsDataSetList;
	}

	/**
	 * Replaces the dataset list that the getter returns and JAXB marshals.
	 */
	public void setAnalyticsCaseList(
			List<XmlAnalyticsDataSet> analyticsDataSets) {
		this.analyticsDataSetList = analyticsDataSets;
	}
}
