/*
 * Answers a widget request for one type. The packed arguments are unpacked and the type name is
 * read from the nested JPO_WIDGET_ARGS map. TypeMetaDataE6WService then supplies the type's policy
 * list and the caller's create-access flag, and both come back as one map inside a one-row
 * MapList.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.ServiceBase;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.smaslm.matrix.server.E6WServicesBase;
import com.lanvebex.smaslm.matrix.server.TypeMetaDataE6WService;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class TypeMetaDataServices extends E6WServicesBase implements ServiceConstants {

	/**
	 * Returns the type with its policies and whether the user may create objects of it.
	 * 
	 * @param args - args map has path param type 
	 */
	public MapList getTypeData(Context context, String[] args) throws Exception {

		MapList typeList = new MapList();
		Map<String, Object> typeDetailsMap = new HashMap<String, Object>();
		// The map goes into the list before it is filled; because the list holds the same
		// reference, the puts below still appear in the returned row.
		typeList.add(typeDetailsMap);

		Map<?, ?> programMap = (Map<?, ?>) ServiceUtil.unpackArgs(args);
		Map requestMap = (Map) programMap.get("JPO_WIDGET_ARGS");
		String sType = ServiceBase.getArgStr(requestMap, "type");
		StringList policyList = TypeMetaDataE6WService.getPolicyList(context, sType);
		boolean hasCreateAccess = TypeMetaDataE6WService.hasCreateAccess(context, sType);

		typeDetailsMap.put("type", sType);
		typeDetailsMap.put("policy", policyList);
		typeDetailsMap.put("hasCreateAccess", hasCreateAccess);

		return typeList;
	}
}
