/*
 * Static entry points that load a simulation activity by id, then return or save its sequence
 * flows. Each call creates a new SimulationActivity, initializes it with the context and delegates
 * to it, so nothing is kept between calls. Methods that need an implementation type or id return
 * null or false before loading anything when that value is null or empty.
 */
package com.lanvebex.smaslm.matrix.server;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class CMMFlowItemUtil {
	
	public static List<Map<String, String>> getActivitySequenceFlows(Context context, String activityId) throws Exception {
		
		SimulationActivity simActivity = new SimulationActivity(activityId);
		simActivity.initializeCMMFlowItemActivity(context);
    	return simActivity.getSequenceFlows(context);
    }
    
    /**
     * Returns the inner flows, as getInnerSequenceFlows does.
     */
    public static List<Map<String, String>> getActivityInnerSequenceFlows(Context context, String activityId) throws Exception {
		
    	return getInnerSequenceFlows(context, activityId);
    }
    
    public static List<Map<String, String>> getStepSequenceFlows(Context context, String activityId, String stepId, String implementationType) throws Exception {
		
    	// Returns null without loading the activity when no implementation type is given.
    	if(implementationType == null || "".equals(implementationType)) {
    		return null;
    	}
    	
    	SimulationActivity simActivity = new SimulationActivity(activityId);
		simActivity.initializeCMMFlowItemActivity(context);
    	return simActivity.getStepSequenceFlows(context, stepId, implementationType);
    }
    
    public static List<Map<String, String>> getImplementationSequenceFlows(Context context, String activityId, String implementationId) throws Exception {
		
    	// Returns null without loading the activity when no implementation id is given.
    	if(implementationId == null || "".equals(implementationId)) {
    		return null;
    	}
    	
    	SimulationActivity simActivity = new SimulationActivity(activityId);
		simActivity.initializeCMMFlowItemActivity(context);
    	return simActivity.getImplementationSequenceFlows(context, implementationId);
    }
    
    /**
     * The inner flows are read along with the outer flows, so those are read first.
     */
    public static List<Map<String, String>> getInnerSequenceFlows(Context context, String activityId) throws Exception {
		
		SimulationActivity simActivity = new SimulationActivity(activityId);
		simActivity.initializeCMMFlowItemActivity(context);
		simActivity.getSequenceFlows(context);
    	return simActivity.getInnerSequenceFlows(context);
    }
    
    public static boolean saveSequenceFlows(Context context, String activityId, List<Map<String, String>> sequenceFlows, List<Map<String, String>> innerSequenceFlows, String implementationType, String implementationId) throws Exception {
		
    	// An empty implementation id is accepted only for the type activity. For example, type
    	// step with a null id returns false here, while type activity with an empty id goes on. A
    	// null or empty type then fails the second check even when an id was given.
    	if(implementationId == null || "".equals(implementationId)) {
    		if(!"activity".equals(implementationType)) {
    			return false;
    		}
    	}
    	
    	if(implementationType == null || "".equals(implementationType)) {
    		return false;
    	}
    	
		SimulationActivity simActivity = new SimulationActivity(activityId);
		simActivity.initializeCMMFlowItemActivity(context);
		
    	return simActivity.setSequenceFlows(context,sequenceFlows,innerSequenceFlows, implementationType, implementationId);
    }
	
}
