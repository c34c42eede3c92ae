/*
 * Serves two widget calls against database objects. getObject resolves a key from the widget
 * arguments to a stored type|name|revision triple and returns the matching object's id and name.
 * updateDescription writes a new description taken from a submitted datagroup and sends back the
 * object's current cestamp and description. Both methods first unpack the packed argument array,
 * reading widget arguments for the query and the object map for the update, and they share no
 * state.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.E6WServicesBase;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.Map;

import javax.ws.rs.core.Response;

import matrix.db.Context;
import matrix.util.StringList;

@SuppressWarnings("rawtypes")
public class ObjectServices extends E6WServicesBase {
		
	public ObjectServices(Context context, String[] paramArrayOfString)
			throws Exception {
	}

	public MapList getObject(Context context, String[] paramArrayOfString)
			throws Exception {
		Map programMap = ServiceUtil.unpackArgs(paramArrayOfString);
		DebugUtil.dumpObject("programMap", programMap);
		Map paramMap = (Map) programMap.get("JPO_WIDGET_ARGS");

		// Only the part of simKey before the first comma names the property. For simKey "a,b" the
		// property "a" is read, and a value " Part|P1|A " is trimmed and split into type Part,
		// name P1 and revision A.
		String simKey = E6WServiceUtil.getValue(paramMap, "simKey");
		// the property holds "type|name|revision" of the object to look up
		String simulationId = SimulationUtil.getProperty(context, simKey.split(",")[0]).trim();
		String[] paths = simulationId.split("\\|");
		final StringList selectables = new StringList(1);
		selectables.addElement("id");
		selectables.addElement("name");
		// The final short argument caps the query at one object, so the returned list holds at
		// most one map with the id and name selectables.
		MapList mapList = DomainObject.findObjects(context, paths[0], paths[1],
				paths[2], "*", null, null, null, true, selectables, (short) 1);
		// An empty result reaches the caller as a user error with a localized message, not as an
		// empty list.
		if (mapList.size() != 0) {
			return mapList;
		} else
			throw new FoundationUserException(
					SimulationUtil.getI18NString(
							context, "err.api.invalidObject"));
	}

	/**
	 * Get the value of a field and set it to the corresponding object field in
	 * the database.
	 * 
	 * @param context
	 * @param paramArrayOfString
	 * @return the datagroup with the updated cestamp and description, or an
	 * error response
	 * @throws Exception
	 */
	public Object updateDescription(Context context,
			String[] paramArrayOfString) throws Exception {
		// Every exception, including a failed open or save, becomes an HTTP 500 response carrying
		// the message, which is why the method returns Object rather than Datagroup.
		try {
			Map programMap = ServiceUtil.unpackArgs(paramArrayOfString);
			Datagroup datagroup = (Datagroup) programMap.get("JPO_OBJECT_MAP");
			String description = ServiceSave.getUpdatedFieldValue(datagroup,
					"description", true);
			String objectId = datagroup.getObjectId();
			DomainObject domObject = new DomainObject(objectId); 
			domObject.open(context);
			domObject.setDescription(context, description); 

			Datagroup retGroup = new Datagroup();
			// The reply reuses the incoming dataelements, so fields the caller sent come back
			// unchanged except cestamp and description, which are overwritten below with values
			// read back after the save.
			DataelementMap dataelements = datagroup.getDataelements();		
			
            // The cestamp is read after setDescription, so the client receives the stamp of the
            // object as just changed.
            String cestamp = domObject.getInfo(context, "cestamp");
			StringList cestampList = new StringList();
            cestampList.add(cestamp);
            dataelements.put("cestamp", createDataElement(cestampList));
            

            StringList descList = new StringList();
            String description2 = domObject.getDescription(context);
            descList.add(description2);
            dataelements.put("description", createDataElement(descList));
            
            retGroup.setDataelements(dataelements);
            
            return retGroup;
			
		} catch (Exception ex) {
			return Response.status(500).entity(ex.getMessage()).build();
		}
	}
}
