/*
 * Passes widget file-transfer requests to FcsEntityWUtil. getTicket reads a count and a policy
 * from the widget arguments, along with the servlet request stored under arg_request, and returns
 * one-part ticket data. checkinCommit copies the file fields of a CONNECT save request into a map
 * keyed by the object id and commits the check-in. A new FcsEntityWUtil is created for each call.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.FcsEntityWUtil;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;

public class FCSServices {
	@SuppressWarnings("unchecked")
	public MapList getTicket(Context context, String[] args)
			throws FoundationException, FoundationUserException {
		Map map = ServiceUtil.unpackArgs(args);
		Map widgetArgs = (Map) map.get("JPO_WIDGET_ARGS");

		// count must be a decimal integer string; a missing or non-numeric value throws
		// NumberFormatException before any ticket is requested.
		int count = Integer.parseInt(E6WServiceUtil.getValue(widgetArgs, "count"));

		// The HTTP request object is stored in the widget argument map as an object, not a string,
		// so it is read directly with get.
		HttpServletRequest request = (HttpServletRequest) widgetArgs.get("arg_request");
		
		String policy = E6WServiceUtil.getValue(widgetArgs, "policy");

		FcsEntityWUtil fcsUtil = new FcsEntityWUtil();
		return fcsUtil.getOnePartTicket(context, request, count, policy);
	}
	
	public Datagroup checkinCommit(Context context, String[] args) throws Exception {
		Datagroup returnDatagroup = null;
		Map programMap = null;

		try {
			programMap = ServiceUtil.unpackArgs(args);
			Datagroup dGrp = (Datagroup) programMap.get("JPO_OBJECT_MAP");

			// Get the action
			UpdateActions updateAction = dGrp.getUpdateAction();

			// Get the object id
			String objectId = dGrp.getObjectId();

			//CONNECT
			if (UpdateActions.CONNECT.equals(updateAction) && objectId != null) {
				// Each field comes from the Datagroup's updated values and is forwarded as is;
				// fields absent from the request are forwarded as null.
				String name = ServiceSave.getUpdatedFieldValue(dGrp, "name", true);
				String newName = ServiceSave.getUpdatedFieldValue(dGrp, "newName", true);
				String format = ServiceSave.getUpdatedFieldValue(dGrp,"format", true);
				String comment = ServiceSave.getUpdatedFieldValue(dGrp, "comment", true);
				String isImage = ServiceSave.getUpdatedFieldValue(dGrp, "isImage", true);
				String receipt = ServiceSave.getUpdatedFieldValue(dGrp, "receipt", true);
				
				FcsEntityWUtil fcsUtil = new FcsEntityWUtil();
				Map requestMap = new HashMap();
				// The object id is sent under the key id, not objectId.
				requestMap.put("id", objectId);
				requestMap.put("name", name);
				requestMap.put("newName", newName);
				requestMap.put("format", format);
				requestMap.put("comment", comment);
				requestMap.put("isImage", isImage);
				requestMap.put("receipt", receipt);
				returnDatagroup = fcsUtil.checkinCommit(context, requestMap);
			}
		} catch (Exception e) {
			throw e;
		}
		// This stays null unless a CONNECT request with an object id was committed.
		return returnDatagroup;
	}

}
