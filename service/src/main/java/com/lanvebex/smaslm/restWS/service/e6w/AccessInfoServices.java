/*
 * Answers a widget request for one object's access rights. It returns them as a single-row MapList
 * whose keys name each right, filled from the array that AccessInfoE6WService.getAccessMask
 * returns for the id widget argument.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.ServiceBase;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.smaslm.matrix.server.AccessInfoE6WService;
import com.lanvebex.smaslm.matrix.server.E6WServicesBase;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class AccessInfoServices extends E6WServicesBase implements ServiceConstants {

    /**
     * The row is added to the list before it is filled, and the list holds that same map, so the
     * puts below still appear in the returned result.
     */
    public MapList getAccessInfo(Context context, String[] args) throws Exception {
        MapList rawData = new MapList();
        Map row = new HashMap();
        rawData.add(row);
        Map map = ServiceUtil.unpackArgs(args);
        Map widgetArgs = (Map) map.get("JPO_WIDGET_ARGS");
        String objectId = ServiceBase.getArgStr(widgetArgs, "id");

        // Positions 0 to 6 of the mask array map in fixed order to read, show, modify, delete,
        // from-connect, from-disconnect and lock; an array with fewer than seven entries throws
        // ArrayIndexOutOfBoundsException.
        String[] accessMasks = AccessInfoE6WService.getAccessMask(context, objectId);

        row.put("hasReadAccess", accessMasks[0]);
        row.put("hasShowAccess", accessMasks[1]);
        row.put("hasModifyAccess", accessMasks[2]);
        row.put("hasDeleteAccess", accessMasks[3]);
        row.put("hasFromConnectAccess", accessMasks[4]);
        row.put("hasFromDisconnectAccess", accessMasks[5]);
        row.put("hasLockAccess", accessMasks[6]);

        return rawData;
    }
}
