/*
 * Reads Simulation Connector objects and adds each one's options as a URL-encoded "options" data
 * element, taken from the XML in its Definition attribute. Both read methods fill the collection
 * with the requested selects, either in place for given objects or through a type query. Each then
 * passes the result to addConnectorOptions. updateConnectorOption works the other way: it decodes
 * a URL-encoded options string and stores it wrapped in a Connector element.
 */
package com.lanvebex.smaslm.v2.impl;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.ObjectUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.QueryData;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.matrixone.apps.domain.DomainObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import matrix.db.Context;

/**
 *
 * In this class Business logics of retrieving data for a Connector type objects
 *
 */

public class SimulationConnectorDAO {

	// Method call when retrieving the data using connector type object id
	public static void getSimulationConnectorInfo(Context context, Datacollection dataCollection,
												  List<Selectable> selects) throws Exception {
		// Without selects, nothing is read and a FoundationException is thrown.
		if (selects != null && !selects.isEmpty()) {
			ObjectUtil.print(context, dataCollection, null, selects, true);
			addConnectorOptions(context, dataCollection);
		} else {
			throw new FoundationException("Provide the fields to be selected for Simulation Connector type");
		}
	}

	// Method call when retrieving all connector type objects
	public static Datacollection getAllSimulationConnectors(Context context, List<Selectable> selects, String ownerPattern, String limit) throws Exception
	{
		Datacollection dataCollection = null;

		if (selects != null && !selects.isEmpty()) {
			// Defaults to 200 rows. A limit of "50" becomes a query limit of 50, and a non-numeric
			// limit throws NumberFormatException.
			long recordCount = 200;
			if (limit != null) {
				recordCount = Integer.parseInt(limit);
			}
			QueryData query = new QueryData();
			query.setTypePattern("Simulation Connector");
			if (ownerPattern != null) {
				query.setOwnerPattern(context.getUser());
			}
			query.setLimit(BigInteger.valueOf(recordCount));
			dataCollection = ObjectUtil.query(context, query, selects);
			addConnectorOptions(context, dataCollection);
		} else {
			throw new FoundationException("Provide the fields to be selected for Simulation connector type");
		}
		return dataCollection;
	}

	// Saves the URL-encoded options into the Definition attribute of the connector object
	public static void updateConnectorOption(Context context, String cId, String connectorOption) throws Exception {
		DomainObject connector = new DomainObject(cId);
		// Example: "%3COptions%2F%3E" decodes to <Options/> and is stored as
		// <Connector><Options/></Connector>.
		String actualOption = URLDecoder.decode(connectorOption);
		connector.setAttributeValue(context, "Definition", "<Connector>" + actualOption + "</Connector>");
	}
	
	//Method to add options for the data elements
	public static void addConnectorOptions(Context context, Datacollection datacollection) throws Exception {
		// An exception on any object ends the loop and is only printed. Objects before it keep
		// their options and later ones get none.
		List<Dataobject> dataobjects = datacollection.getDataobjects();
		try {
		for (Dataobject object : dataobjects) {
			String strId = object.getId();
			DomainObject connectorObj = new DomainObject(strId);
			String xmlDefinition = connectorObj.getAttributeValue(context, "Definition");
			String strOptions="";
			// An object with a null or empty Definition still gets "options" set to an empty
			// string.
			if (xmlDefinition != null && !xmlDefinition.isEmpty()) {
				Document docDefinition = W3CUtil.loadXml(xmlDefinition);
				Element elmDefinition = docDefinition.getDocumentElement();
				Element elmOptions = W3CUtil.getChildElement(elmDefinition, "Options");
				// Only the Options child of the root element is serialized. It is then URL-encoded
				// as UTF-8, mirroring the decode in updateConnectorOption.
				strOptions = W3CUtil.toString(elmOptions);
				strOptions = URLEncoder.encode(strOptions, "UTF-8");
			}
			object.getDataelements().put("options", strOptions);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
