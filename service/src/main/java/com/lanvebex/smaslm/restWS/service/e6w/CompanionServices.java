/*
 * Validates a companion process for a simulation. The simulationId and adapterId fields of a
 * MODIFY save request are copied into a request map and passed to
 * CompanionE6WServices.validateCompanionProcess, whose Datagroup is returned.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.CompanionE6WServices;
import com.lanvebex.smaslm.matrix.server.E6WServicesBase;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class CompanionServices extends E6WServicesBase {

	/**
	 * The constructor takes the context and arguments but keeps nothing from them.
	 */
	public CompanionServices(Context context, String[] args) throws Exception {
	}

	public Datagroup validateCompanionProcess(Context context, String[] args) throws Exception {
		Map programMap = null;
		Datagroup dGrp = null;

		try {
			programMap = ServiceUtil.unpackArgs(args);
			Datagroup datagroup = (Datagroup) programMap.get("JPO_OBJECT_MAP");

			// Get the action
			UpdateActions updateAction = datagroup.getUpdateAction();

			// Any action other than MODIFY skips validation, and the method returns null.
			if (UpdateActions.MODIFY.equals(updateAction)) {
				String simulationId = ServiceSave.getUpdatedFieldValue(datagroup, "simulationId", true);
				String adapterId = ServiceSave.getUpdatedFieldValue(datagroup, "adapterId", true);

				Map requestMap = new HashMap();
				requestMap.put("simulationId", simulationId);
				requestMap.put("adapterId", adapterId);

				dGrp = CompanionE6WServices.validateCompanionProcess(context,
						requestMap);
			} 
			
		} catch (FoundationException e) {
			// FoundationException is rethrown unchanged, and other exceptions propagate through
			// the throws clause.
			throw e;
		}
		return dGrp;
	}
}
