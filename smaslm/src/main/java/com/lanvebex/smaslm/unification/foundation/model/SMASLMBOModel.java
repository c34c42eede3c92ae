/*
 * Base for models tied to a stored business object, keeping its id and cestamp; the base
 * getJSONRepresentation returns null unless overridden.
 */
package com.lanvebex.smaslm.unification.foundation.model;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;

public class SMASLMBOModel extends SMASLMModel{

	protected DomainObject domObj 	= null;
	protected String id;
	protected String cestamp 		= null;
	
	public SMASLMBOModel() throws Exception{
		
	}
	
	
	public SMASLMBOModel( String id, String cestamp ) {
		this.id = id;
		this.cestamp = cestamp;
	}
	
	
	public JSONObject getJSONRepresentation() throws Exception{
		return null;
	}
}
