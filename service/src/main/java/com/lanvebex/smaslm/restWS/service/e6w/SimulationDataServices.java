/*
 * Reads and changes the simulation data linked to a data container. Both methods unpack the JPO
 * arguments, copy named fields into a plain map under the same key names, and hand that map to
 * SimulationDataE6WServices. getSimulationData takes its fields from the widget arguments.
 * updateSimulationData takes them from the updated field values of a Datagroup and picks connect
 * or remove from its update action.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.SimulationDataE6WServices;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Class represents E6W Web service to retrieve Simulation Data Objects.
 * 
 */
public class SimulationDataServices implements ServiceConstants {

	/**
	 * Method to retrieve the Simulation Data Objects of a given context.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            carries dataContainerId, simDataRelationshipUUID and
	 *            getAllSimulationData parameter values as widget arguments
	 * @throws Exception
	 *             if operation fails
	 * @return MapList information about simulation Data
	 */
	public List<MapList> getSimulationData(Context context, String[] args)
			throws Exception {
		// The query parameters arrive in the widget arguments, not in the object map.
		Map paramMap = (Map) ServiceUtil.unpackArgs(args).get("JPO_WIDGET_ARGS");
		String dataContainerId = E6WServiceUtil.getValue(paramMap, "dataContainerId");
		String oldrelId = E6WServiceUtil.getValue(paramMap, "simDataRelationshipUUID");
		String getAllSimulationData = E6WServiceUtil.getValue(paramMap, "getAllSimulationData");
		// The keys must match the names getAllSimulaionData reads, so they reuse the incoming
		// parameter names.
		Map paramsMap = new HashMap();

		paramsMap.put("dataContainerId", dataContainerId);
		paramsMap.put("simDataRelationshipUUID", oldrelId);
		paramsMap.put("getAllSimulationData", getAllSimulationData);
		return SimulationDataE6WServices.getAllSimulaionData(context,
				paramsMap);

	}

	/**
	 * Connects or disconnects Simulation Data depending on the update action.
	 */
	public Datagroup updateSimulationData(Context context, String[] args)
			throws Exception {
		Datagroup dataobj = null;
		// Stays null for any action other than CONNECT or DISCONNECT, so those actions return
		// null.
		Datagroup resultobject = null;

		try {

			HashMap paramsMap = ServiceUtil.unpackArgs(args);
			dataobj = (Datagroup) paramsMap.get("JPO_OBJECT_MAP");

			UpdateActions updateAction = dataobj.getUpdateAction();

			// Connecting needs the container, the simulation data object and the relationship
			// UUID.
			if (UpdateActions.CONNECT.equals(updateAction)) {
				String dataContainerId = ServiceSave.getUpdatedFieldValue(
						dataobj, "dataContainerId", true);
				String simulationDataId = ServiceSave.getUpdatedFieldValue(
						dataobj, "simulationDataId", true);
				String simDataRelationshipUUID = ServiceSave
						.getUpdatedFieldValue(dataobj,
								"simDataRelationshipUUID", true);
				Map inputMap = new HashMap();
				inputMap.put("dataContainerId", dataContainerId);
				inputMap.put("simulationDataId", simulationDataId);
				inputMap.put("simDataRelationshipUUID", simDataRelationshipUUID);
				resultobject = SimulationDataE6WServices.connectSimulationData(
						context, inputMap);
			}

			// Disconnecting needs only the container and the relationship UUID; a single action
			// can match only one of the two checks.
			if (UpdateActions.DISCONNECT.equals(updateAction)) {
				String dataContainerId = ServiceSave.getUpdatedFieldValue(
						dataobj, "dataContainerId", true);
				String simDataRelationshipUUID = ServiceSave
						.getUpdatedFieldValue(dataobj,
								"simDataRelationshipUUID", true);
				Map inputMap = new HashMap();
				inputMap.put("dataContainerId", dataContainerId);
				inputMap.put("simDataRelationshipUUID", simDataRelationshipUUID);
				resultobject = SimulationDataE6WServices
						.removeSimulationData(context, inputMap);
			}

		} catch (FoundationException e) {
			e.printStackTrace();
			throw e;
		}

		return resultobject;
	}
}
