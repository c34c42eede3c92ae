/*
 * Holds one data-flow mapping from a parameter of one flow item to a parameter of another, plus
 * the mapping's relation to the activity whose definition holds the flow. It can be built from
 * resolved parameter adapters or from bare ids. Either way the ids are kept, and they are all that
 * ParameterMappingContainer writes back.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.matrix.server.ParameterUtil.ToMappedObjectRelation;

class ParameterMapModel
{
	private String fromFlowItemId = null;
	private ParameterAdapter fromParameter = null;
	private String toSIMULATIONSId = null;
	private String toFlowItemId = null;
	private ParameterAdapter toParameter = null;
	private String fromParameterId = null;
	private String toParameterId = null;
	private ToMappedObjectRelation toRel = null;
	
	
    /**
     * Takes both ids from the adapters and sets a missing type to "string" on each adapter, which
     * changes the passed objects themselves.
     */
    public ParameterMapModel(String fromFlowItemId, ParameterAdapter fromParameter, String toFlowItemId, ParameterAdapter toParameter, ToMappedObjectRelation toRel) 
    {
    	this.fromFlowItemId = fromFlowItemId;
    	this.fromParameter = fromParameter;
    	this.toFlowItemId = toFlowItemId;
    	this.toParameter = toParameter;
    	this.fromParameterId = fromParameter.getId();
    	this.toParameterId = toParameter.getId();
    	
    	if(this.fromParameter.getType()==null) {
    		this.fromParameter.setType("string");
    	}
    	
    	if(this.toParameter.getType()==null) {
    		this.toParameter.setType("string");
    	}
    	
    	this.toRel = toRel;
    }
    
    
    /**
     * Id-only form: the adapter getters return null for models built here, and no type default is
     * applied.
     */
    public ParameterMapModel(String fromFlowItemId, String fromParameterId, String toFlowItemId, String toParameterId, ToMappedObjectRelation toRel) 
    {
    	this.fromFlowItemId = fromFlowItemId;
    	this.fromParameterId = fromParameterId;
    	this.toFlowItemId = toFlowItemId;
    	this.toParameterId = toParameterId;
    	this.toRel = toRel;
    }

    
    public String getFromFlowItemId()
	{
		return this.fromFlowItemId;
	}
    
    public ParameterAdapter getFromParameter()
	{
		return this.fromParameter;
	}
    
    public String getToFlowItemId()
	{
		return this.toFlowItemId;
	}
    
    public ParameterAdapter getToParameter()
	{
		return this.toParameter;
	}
    
    public String getFromParameterId()
	{
		return this.fromParameterId;
	}
    
    public String getToParameterId()
	{
		return this.toParameterId;
	}
    
    /**
     * The relation is kept only in memory; it is not part of the written DataFlow element.
     */
    public ToMappedObjectRelation getToRelationshipEnum()
	{
		return this.toRel;
	}
}
