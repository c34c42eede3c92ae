/*
 * Attaches attribute groups to an object from a save request. A CONNECT action's comma-separated
 * attributeGroupsIds field is split into ids, and AttributeGroupE6WServices.addAttributeGroups
 * attaches them. A failure of that call, and any other action, is turned into an error Datagroup
 * by the inherited createErrorDatagroup instead of being thrown.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.AttributeGroupE6WServices;
import com.lanvebex.smaslm.matrix.server.E6WServicesBase;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Map;

import matrix.db.Context;

public class AttributeGroupServices extends E6WServicesBase {
	
	public Datagroup connectAttributeGroups(Context context, String[] args) throws FrameworkException, Exception {
		Datagroup returnDatagroup = null;

		Map programMap = ServiceUtil.unpackArgs(args);
		Datagroup dGrp = (Datagroup) programMap.get("JPO_OBJECT_MAP");

		// Get the action
		UpdateActions updateAction = dGrp.getUpdateAction();

		// Get the object id
		String objectId = dGrp.getObjectId();

		// If CONNECT Action
		if (UpdateActions.CONNECT.equals(updateAction)) {
			String strAttributeGroupsIds = ServiceSave.getUpdatedFieldValue(dGrp, "attributeGroupsIds", true);
			// A value such as "a,b" gives the ids [a, b]; split drops trailing empty entries, so
			// "a,b," also gives two ids.
			String[] objectIds = strAttributeGroupsIds.split(",");
			try {
				returnDatagroup = AttributeGroupE6WServices.addAttributeGroups(context, objectId, objectIds);
			} catch (Exception e) {
				returnDatagroup = createErrorDatagroup(context, e);
			}

			// If any other Action
		} else {
			returnDatagroup = createErrorDatagroup(context, new Exception("Update action not suported"));
		}

		return returnDatagroup;
	}
}
