/*
 * Reads and edits the contents of a container object through ContentE6WServices. getContents turns
 * widget arguments into a request map with defaults. updateContent reads fields from a posted
 * Datagroup and sends CREATE to createContent, CONNECT to connectContent and DISCONNECT to
 * removeContent. Missing required input makes updateContent return null instead of throwing.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.ContentE6WServices;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class ContentServices implements ServiceConstants{
	
	public List<MapList> getContents(Context context, String[] args) throws Exception {
		Map map = ServiceUtil.unpackArgs(args);
		Map widgetArgs = (Map) map.get("JPO_WIDGET_ARGS");

		String containerId = E6WServiceUtil.getValue(widgetArgs, "containerId");
		// The simulation id is read under the key SIMULATIONId, with this exact casing, and is
		// passed on under the same key.
		String simulationId = E6WServiceUtil.getValue(widgetArgs, "SIMULATIONId");
		String expandLevel = E6WServiceUtil.getValue(widgetArgs, "expandLevel");
		
		//Defaults
		if(containerId == null) containerId = simulationId;
		// A missing containerId falls back to the simulation id on the line above, and a missing
		// expandLevel becomes "1". So a request with only SIMULATIONId=S1 sends containerId S1 and
		// expandLevel 1.
		if(expandLevel == null) expandLevel = "1";
		
		Map requestMap = new HashMap();
		requestMap.put("containerId", containerId);
		requestMap.put("SIMULATIONId", simulationId);
		requestMap.put("expandLevel", expandLevel);


		return ContentE6WServices.getContents(context,requestMap);
	}
	
	
	public Datagroup updateContent(Context context, String[] args)
			throws Exception {
		Map programMap = null;
		Datagroup returnDatagroup = null;

		programMap = ServiceUtil.unpackArgs(args);
		Datagroup dGrp = (Datagroup) programMap.get("JPO_OBJECT_MAP");

		// Get the action
		UpdateActions updateAction = dGrp.getUpdateAction();
		
		// Get the object id
		String objectId = dGrp.getObjectId();

		// Without an action or an object id nothing is done, and null is returned.
		if(updateAction == null || objectId == null){
			return returnDatagroup;
		}
			String containerId = ServiceSave.getUpdatedFieldValue(dGrp,
					"containerId", true);
			String contentId = ServiceSave.getUpdatedFieldValue(dGrp,
					"contentId", true);
			String type = ServiceSave.getUpdatedFieldValue(dGrp,
					"type", true);
			String title = ServiceSave.getUpdatedFieldValue(dGrp,
					"title", true);
			String ioMode = ServiceSave.getUpdatedFieldValue(dGrp,
					"ioMode", true);

			Map requestMap = new HashMap();
			// A null or empty containerId is left out of the request map rather than sent blank.
			if(containerId != null && !"".equals(containerId)){
				requestMap.put("containerId", containerId);
			}
			requestMap.put("objectId", objectId);

			// If CREATE Action
			if (UpdateActions.CREATE.equals(updateAction)) {

				// CREATE needs both a non-empty type and a non-empty title, or null is returned;
				// ioMode may be null and is passed on as it is.
				if (type == null || title == null || "".equals(title)
						|| "".equals(type)) {
					return returnDatagroup;
				}
				requestMap.put("title", title);
				requestMap.put("type", type);
				requestMap.put("ioMode", ioMode);

				returnDatagroup = ContentE6WServices.createContent(context,
						requestMap);

			} else { // Actions on an existing content
				// Every action other than CREATE needs a contentId, because it names the existing
				// content to connect or remove.
				if (contentId == null || "".equals(contentId)) {
					return returnDatagroup;
				}
				requestMap.put("contentId", contentId);

				// If CONNECT Action
				if (UpdateActions.CONNECT.equals(updateAction)) {

					String multiOperation = ServiceSave.getUpdatedFieldValue(dGrp,
							"multiOperation", true);

					requestMap.put("ioMode", ioMode);
					requestMap.put("multiOperation", multiOperation);

					returnDatagroup = ContentE6WServices.connectContent(context,
							requestMap);

					// If DISCONNECT Action
				} else if (UpdateActions.DISCONNECT.equals(updateAction)) {
					returnDatagroup = ContentE6WServices.removeContent(context,
							requestMap);
				}
			} 

		// Actions other than CREATE, CONNECT and DISCONNECT reach here with a null result.
		return returnDatagroup;
	}
}
