/*
 * Data access for Simulation objects. Reads either fill given objects with the requested selects
 * or query all Simulation objects, and writes go through the Simulation server class. Modify and
 * delete first check the caller's cestamp with SLMV2ServiceUtil.isValidCeStamp and throw an
 * "Outdated Cestamp" FoundationException when it is not current; create has no such check.
 * FrameworkException from the Simulation class is turned into FoundationException.
 */
package com.lanvebex.smaslm.v2.impl;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.ObjectUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.QueryData;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.lanvebex.smaslm.v2.util.SLMV2ServiceUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class SimulationDAO {
	public static void getSimulationInfo(Context context, Datacollection dataCollection, List<Selectable> selects) throws FoundationException 
	{
		// Without selects, nothing is read and a FoundationException is thrown.
		if (selects != null && !selects.isEmpty()) {
			ObjectUtil.print(context, dataCollection, null, selects, true);
		} else {
			throw new FoundationException("Provide the fields to be selected for Simulation type");
		}
	}
	
	public static Datacollection getAllSimulations(Context context, List<Selectable> selects, String ownerPattern, String limit) throws FoundationException {
		Datacollection dataCollection = null;
		if (selects != null && !selects.isEmpty()) {
			// Defaults to 200 rows. A limit of "50" becomes a query limit of 50, and a non-numeric
			// limit makes Integer.parseInt throw an unchecked NumberFormatException.
			long recordCount = 200;
			if (limit != null) {
				recordCount = Integer.parseInt(limit);
			}
			QueryData query = new QueryData();
			query.setTypePattern("Simulation");
			if (ownerPattern != null) {
				query.setOwnerPattern(context.getUser());
			}
			query.setLimit(BigInteger.valueOf(recordCount));
			dataCollection = ObjectUtil.query(context, query, selects);
		} else {
			throw new FoundationException("Provide the fields to be selected for Simulation type");
		}
		return dataCollection;
	}
	
	/**
	 * The attribute map, with defaults already filled by the service's create branch, goes
	 * straight to createProcess, and its result map is returned as is.
	 */
	public Map<String, String> createSimulation(Context context, Map<String, String> attributes) throws FoundationException	{
		Simulation simulationObj = new Simulation();
		try {
			return simulationObj.createProcess(context, attributes);
		} catch (FrameworkException fe) {
			throw new FoundationException(fe);
		}
	}
	
	public void modifySimulation(Context context, Map<String, String> attributes, String pId) throws FoundationException
	{
		try {
			boolean isLatestRev = SLMV2ServiceUtil.isValidCeStamp(context, attributes.get("cestamp"), pId);
			if (!isLatestRev) {
				throw new FoundationException("Outdated Cestamp for the given object");
			}
			Simulation simulationObj = new Simulation(pId);
			// A null or empty description or title is skipped, so a modify can change just one of
			// the two.
			String desc = attributes.get("processDesc");
			if (desc != null && (desc.length() > 0)) {
				simulationObj.setDescription(context, desc);
			}
			String nm = attributes.get("processName");
			if (nm != null && (nm.length() > 0)) {
				simulationObj.setAttributeValue(context, SimulationConstants.ATTRIBUTE_TITLE, nm);
			}
		} catch (FrameworkException fe) {
			// Only FrameworkException is caught here. The outdated-cestamp FoundationException
			// above leaves with its own message.
			throw new FoundationException("Modify Simulation Object failed");
		}
	}
	
	public void deleteSimulation(Context context, String pId, String ceStamp) throws FoundationException
	{
		try {
			boolean isLatestRev = SLMV2ServiceUtil.isValidCeStamp(context, ceStamp, pId);
			if (!isLatestRev) {
				throw new FoundationException("Outdated Cestamp for the given object");
			}
			Simulation simulationObj = new Simulation(pId);
			simulationObj.deleteObject(context, true);
		} catch (FoundationException fd)	{
			throw fd;
		} catch (Exception fe) {
			throw new FoundationException("Delete Simulation Object failed");
		}
	}
	
	/**
	 * The service calls this after a modify and after activity creation to return the current
	 * stamp to the client.
	 */
	public String getCeStamp(Context context, String id) throws FoundationException {
		return SLMV2ServiceUtil.getCeStamp(context, id);
	}
}
