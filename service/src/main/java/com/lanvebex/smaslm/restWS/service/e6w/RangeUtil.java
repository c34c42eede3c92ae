package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.ImportExportUtil;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class RangeUtil implements ServiceConstants {

  /**
   * Builds value/display pairs for each entry of the named range, with display the localized form
   * of the value.
   */
  public MapList getRange(Context context, String[] arg) throws Exception {
    Map programMap = ServiceUtil.unpackArgs(arg);
    // Reads JPO_ARGS, unlike the widget lookups below, which read JPO_WIDGET_ARGS.
    Map paramMap = (Map) programMap.get("JPO_ARGS");

    String rangeName = getValue(paramMap, "rangeName");

    StringList range = SimulationUtil.getRangeList(context, rangeName);

    MapList retList = new MapList();
    for (Iterator it = range.iterator(); it.hasNext();) {
      String valueSt = (String) it.next();
      String display = SimulationUtil.getI18NRangeValue(context, valueSt,
          rangeName);
      HashMap map = new HashMap();
      map.put("value", valueSt);
      map.put("display", display);
      retList.add(map);
    }

    return retList;
  }

  /**
   * Returns a list of maps indicating the sources that can be chosen during an export 
   * operation for the activity given in the widget arguments.
   * 
   * @param context
   * @param program packed arguments holding the activity ID
   * @return MapList
   * @throws Exception
   */
  public MapList getExportSourceValues(Context context, String[] program) throws Exception {
  	Map argMap = ServiceUtil.unpackArgs(program);
    Map phMap = (Map) argMap.get("JPO_WIDGET_ARGS");  
    String activityId = E6WServiceUtil.getValue(phMap, "activityId");
    
    MapList matches = ImportExportUtil.getExportSourceValues(context,activityId);
    return matches;
  }

  /**
   * Returns the import categories available for the activity given in the
   * widget arguments.
   *
   * @param context
   * @param program packed arguments holding the activity ID
   * @return MapList
   * @throws Exception
   */
  public MapList getImportCategories(Context context, String[] program) throws Exception {
  	Map argMap = ServiceUtil.unpackArgs(program);
    Map phMap = (Map) argMap.get("JPO_WIDGET_ARGS");  
    String activityId = E6WServiceUtil.getValue(phMap, "activityId");
    
    MapList customCategories = ImportExportUtil.getImportCategories(context, activityId);
    return customCategories;
  }
  
  /**
   * Request parameters may arrive as String arrays; only the first element is used, and a missing
   * key gives null.
   */
  private String getValue(Map<String, Object> map, String key) {
    Object value = map.get(key);
    if (value instanceof String[]) {
      value = ((String[]) value)[0];
    }
    return value != null ? value.toString() : null;
  }
  
}
