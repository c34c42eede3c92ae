/*
 * Represents an object whose "created from" source is found by following the analytics-case
 * created-from relationship. Both getters return the related object's id, or null when no such
 * object is linked; the display variant adds no formatting.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.util.DecoratedOid;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

public class Approximation extends AttributeGroupEntity 
implements SimulationConstants {

	public Approximation(String objectId) throws FrameworkException {
		super(objectId);
	}

	public Approximation (DecoratedOid oid) throws FrameworkException 	{
		super(oid);
	}	

	public Approximation(BusinessObject obj) {
		super(obj);
	}

	public String getCreatedFromForDisplay(Context ctx) throws Exception
	{
		return getCreatedFrom(ctx);
	}


	public String getCreatedFrom(Context ctx) throws Exception
	{
		StringList termObjectSelects = new StringList(1);    	
		termObjectSelects.add(SELECT_ID);

		StringList termRelationshipSelects = new StringList(1);
		termRelationshipSelects.add("id[connection]");	

		// Asks for a single related object and its id; the relationship name is resolved from its
		// schema symbolic name first.
		Map adviseCaseMap = getRelatedObject(ctx, 
				SimulationUtil.getSchemaProperty(ctx, "relationship_AnalyticsCase_CreatedFrom"), 
				true, 
				termObjectSelects, 
				termRelationshipSelects);	

		if ( adviseCaseMap != null){
			String id = (String)adviseCaseMap.get(SELECT_ID);
			return id;
		}
		return null;
	}
}
