package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

/**
 * Supplies column values and an access pre-check for the Learning Plan table.
 */
public class LearningPlanTableUtil implements SimulationConstants
{
    /**
     * This is displayed in the Learning Plan table as an icon for the OOTB column
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args holds:
     *          objectList MapList consisting of a list of Maps
     *				id key contains the objectid
     * @return is a MapList of a list of Maps, in which the key is the objectId
     * value is the icon property of the object type
     */
	
	public static MapList getTypeIcon(Context context, String[] args) throws Exception
	{
		// Produces one map per row, each keyed by the object id, whose value is the icon property
		// for the object's type.
		Map programMap = (Map) JPO.unpackArgs(args);
		MapList objectList = (MapList) programMap.get("objectList");
        MapList resultList = new MapList();

		for(int i = 0; i<objectList.size(); i++)
        {
			Map object = (Map) objectList.get(i);
			String strSimulationId = (String)object.get("id");
			DomainObject rootObject = DomainObject.newInstance(context, strSimulationId);
			String strObjectType = rootObject.getType(context);
			//get icon image for type here
			String strTypeIconProperty = "emxFramework.smallIcon." + strObjectType;
			// This result is not used.
			rootObject.getInfo(context, "type");
            String objIcon = SimulationUtil.getProperty(context, strTypeIconProperty);
			Map map = new HashMap();
            map.put(strSimulationId, objIcon);
            resultList.add(map);
        }
        return resultList;
	}
	
	/**
     * This gets the names of the listed objects
     * @param context
     * @param args holds:
     *          objectList MapList consisting of a list of Maps
	 *          paramList HashMap (not used)
     * key contains all the info.
     * @return is a StringList of object names 
     */	public static StringList getSimAtcSimToTeCase(Context context, String[] args)throws Exception
	{
	    StringList strReturnList = new StringList();
		// get the list from 'objectlist' in 'programMap'	    
		Map programMap = (Map) JPO.unpackArgs(args);
	    MapList objectList = (MapList) programMap.get("objectList");
		// A missing objectList gives an empty result instead of an exception.
		int count = objectList != null ? objectList.size() : 0;
	    // loop "thru" the object list
	    for (int i = 0; i < count; i++) 
	    {
	        Map Object = (Map)objectList.get(i);
	        String name = (String)Object.get("name");
			// Missing names become empty strings, so the result always has one entry per row.
			if (name == null)
				name = "";
        	strReturnList . add(name);
	    }
		return strReturnList;
	}

	/**
	 * Returns a STOP action with a message key when the object is a Simulation Template. Otherwise
	 * returns null, which lets the action proceed.
	 */
	public static Map preCheck(Context context, Map args) throws FrameworkException {

		Map requestMap = (Map) args.get("paramMap");
		String strObjectId = (String) requestMap.get("objectId");
		String strSimulationTypeSymName = "type_SimulationTemplate";
		String strSimulationTemplateType = SimulationUtil.getSchemaProperty(context,strSimulationTypeSymName);

		DomainObject domObj = DomainObject.newInstance(context,strObjectId);
		String strType = domObj.getType(context);
		Map returnMap = null;


		if(strType.equalsIgnoreCase(strSimulationTemplateType)) {
			returnMap = new HashMap();
			returnMap.put("Action", "STOP");
			returnMap.put("Message", "smaSimulationCentral.Job.NoSimulation");
		}

        return returnMap;
    }
}
