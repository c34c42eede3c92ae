/*
 * Adds the named attribute groups to the object with the given id and reports the call as a
 * Datagroup. The reply holds the object id and, under "attributeGroupsOids", the same names the
 * caller passed in, not values read back from the object.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class AttributeGroupE6WServices extends E6WServicesBase  {

	public static Datagroup addAttributeGroups(Context context, String objectId, String[] attrGroupsNames) throws FrameworkException, Exception {
		Datagroup result = new Datagroup();
		DataelementMap datamap = new DataelementMap();
		AttributeGroupEntity obj = new AttributeGroupEntity(objectId);
		obj.addAttributeGroups(context, attrGroupsNames);
		datamap.put("objectId", createDataElement(objectId));
		datamap.put("attributeGroupsOids", createDataElement(attrGroupsNames));
		result.setDataelements(datamap);
		return result;
	}

}
