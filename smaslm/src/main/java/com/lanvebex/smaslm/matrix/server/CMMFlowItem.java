package com.lanvebex.smaslm.matrix.server;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.w3c.dom.Element;

/**
 * These are XPath fragments and attribute names used to walk a flow item's XML.
 */
public interface CMMFlowItem {
	public static final String SEARCH_SEQUENCEFLOWS = ".//SequenceFlows";
	public static final String SEARCH_SEQUENCEFLOW = ".//SequenceFlow";
	public static final String SEARCH_STEPS = ".//FlowItem";
	public static final String SEARCH_STEPCONFIG = ".//StepConfig";
	public static final String SEARCH_IMPLEMENTATIONS = ".//Implementations";
	/**
	 * Matches direct children only, unlike the ".//" descendant searches above.
	 */
	public static final String IMPLEMENATIONS = "./Implementations";
	public static final String SEARCH_WORKFLOW = ".//Workflow";
	public static final String SEARCH_GATEWAYS = ".//Gateways";
	public static final String SEARCH_GATEWAY = ".//Gateway";
	public static final String SEQUENCE_FLOW = "SequenceFlow";
	public static final String SEQUENCE_FLOWS = "SequenceFlows";
	public static final String EXPRESSION = "Expression";
	public static final String ATT_ACTIVE_IMPLEMENTATION_ID = "activeImplementationID";
	public static final String ATT_FIRST_CHILD_ID = "firstChildID";
	public static final String ATT_MAIN_CHILD_ID = "mainChildID";
	public static final String ENTITY_ACTIVITY = "activity";
	public static final String ENTITY_IMPLEMENATION = "implementation";
	public static final String ENTITY_STEP ="step";

	
	/*
	 * Returns the first child
	 */
	public Map<String,String> getFirstChild() throws Exception;
	/*
	 * Sets the first child
	 */
	public boolean setFirstChild(Map<String,String> firstChild) throws Exception;
	/*
	 * Sets the main child
	 */
	public boolean setMainChild(Map<String,String> mainChild) throws Exception;

	/**
	 * Discover all of the sequenceflows
	 * 
	 * @param ctx
	 * @return List<Map> key =  target, fromRef
	 * @throws Exception
	 */
	public List<Map<String,String>> getSequenceFlows(Context ctx) throws Exception ;
	
	/**
	 * Saves all of the sequenceflows
	 * 
	 * @param ctx
	 * @param flows the sequenceflows to save
	 * @return whether the sequenceflows were saved
	 * @throws Exception
	 */
	public boolean saveSequenceFlows(Context ctx, List<Map<String, String>> flows) throws Exception;
	
	public void setRoot(Element e) throws Exception;
	public void populateRootAttributes() throws Exception;
	
	

}
