/*
 * Passes gateway requests from widgets to GatewayE6WServices. getGateways forwards the objectId
 * widget argument in a new request map and returns the gateway list, and updateGateway hands the
 * posted Datagroup on unchanged.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.smaslm.matrix.server.GatewayE6WServices;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class GatewayServices implements ServiceConstants {
    public MapList getGateways(Context context, String[] args) throws Exception {

	Map programMap = ServiceUtil.unpackArgs(args);
	Map requestMap = (Map) programMap.get("JPO_WIDGET_ARGS");
	programMap.get("JPO_ARGS");
	programMap.get("JPO_OBJECT_MAP");
	// The id is read under the key objectId and forwarded under the same key.
	String objectId = E6WServiceUtil.getValue(requestMap, "objectId");

	Map requestParamMap = new HashMap();
	requestParamMap.put("objectId", objectId);

	return GatewayE6WServices.getGateways(context, requestParamMap);

    }

    public Datagroup updateGateway(Context context, String[] args) throws Exception {
	try {
	    Map programMap = ServiceUtil.unpackArgs(args);
	    Datagroup dGrp = (Datagroup) programMap.get("JPO_OBJECT_MAP");

	    return GatewayE6WServices.updateGateway(context, dGrp);
	} catch (FoundationException e) {
	    // A FoundationException is printed and then rethrown, so the caller still sees the
	    // failure; other exceptions propagate without being printed.
	    e.printStackTrace();
	    throw e;
	}

    }
}
