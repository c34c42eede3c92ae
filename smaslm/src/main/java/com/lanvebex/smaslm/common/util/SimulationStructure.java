/*
 * Builds an ordered, flattened list of a simulation's child workflows and their nested children,
 * each tagged with a sequence attribute. The caller creates the instance, calls setSelects, and
 * then calls getsortedList. getsortedList first gets the top-level order from WorkflowOrder. It
 * then fills workflowMapping and allChildSim through one of two child-loading methods. Finally it
 * splices each child's own order into the top-level list. workflowMapping is shared by these steps
 * and is never cleared, so entries from earlier calls remain.
 */
package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SimulationStructure implements SimulationConstants
{
	/**
	 * Set only through setSelects, which must run before getsortedList; both lists are passed
	 * straight to getRelatedObjects.
	 */
	private StringList      relSelects;
	private StringList          objSelects;
	private String simId = "";
	private boolean addParent;
		private Simulation  sim								= new Simulation();
		private MapList     allChildSim						= new MapList();
		/**
		 * Maps a child's getchildId value to its query map, which also holds that child's
		 * "workflowid" and "order".
		 */
		private Hashtable<String, Map>    workflowMapping   = new Hashtable<String, Map>();
	private static final String SEQUENCE = SimulationUtil.getAttributeSelect("attribute_Sequence");

		public SimulationStructure(String simId, boolean addParent) throws Exception
		{
		this.simId = simId;
		sim.setId(simId);
		this.addParent = addParent;
		}

		public void setSelects(StringList relSelects, StringList objSelects)
		{
			this.relSelects =  relSelects;
			this.objSelects = objSelects;
		}

		/**
		 * Same as getsortedList(context, false), so every child of the simulation is loaded.
		 */
		public MapList getsortedList(Context context) throws Exception
		{
		return getsortedList(context, false);
		}

	public MapList getsortedList(Context context, boolean isPublic) throws Exception
	{
		MapList sortedList = null;
		try
		{
			sortedList = new MapList();
			// An empty simId returns an empty list and skips every query.
			if("".equals(simId))
			{
				return sortedList;
			}
			WorkflowOrder order = new WorkflowOrder(simId, true);
			order.populateOrderedList(context, false);
			List<String> workflowOrderedList = order.getWorkflowOrderedList();
			
			// The public path keeps only children whose definition id is in the top-level order;
			// the other path keeps them all.
			if (isPublic)
			{
			getAllWorkflowChildren(context, workflowOrderedList);
			}
			else
			{
			getAllChildren(context);
			}

			// iSize is the number of loaded children, not the length of workflowOrderedList, which
			// grows inside this loop.
			int iSize = allChildSim.size();
			int index = 0;
			int pos = 0;
			int iter = 0;
			// adding child elements in order
			for (iter = 0; iter < iSize; ++iter)
			{
				String iterId = workflowOrderedList.get(iter);    		 
				Map childMap = (Map)workflowMapping.get(iterId);
				List childOrderList = (List)childMap.get("order");
				// Ids are inserted from last to first at iter + 1, so they keep their order. For
				// example, [A, B] with A's order [a1, a2] becomes [A, a1, a2, B].
				for (int i = childOrderList.size() - 1; i >= 0; i --)
				{
					String nextID = (String)childOrderList.get(i);
					workflowOrderedList.add(iter + 1, nextID);
				}
			}
			// When addParent is set, the simulation's own info goes first with sequence 0, so
			// children start at 1.
			if (addParent)
			{
				DomainObject domObj = new DomainObject();
				domObj.setId(simId);
				Map info = domObj.getInfo(context, objSelects);
				info.put(SEQUENCE, Integer.toString(index));
				sortedList.add(0, info);
				index ++;
			}
			 // pos stops at iter, which equals iSize after the loop above, so only the first iSize
			 // ids of the expanded list are emitted. Each mapped entry gets the next sequence
			 // number.
			 for (Iterator itr = workflowOrderedList.iterator(); itr.hasNext() && (pos < iter); pos ++)
		     {
				 String workflowId = (String) workflowOrderedList.get(pos);
				 Map workflowMap = workflowMapping.get(workflowId);
				 workflowMap.put(SEQUENCE, Integer.toString(index));
				 sortedList.add(workflowMap);
				 index ++;
		     }
		}
		catch (Exception e)
		{
			// Any exception in the whole method is reported as a MatrixException that carries only
			// this localized message.
			String failedSequenceRYT = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.Failed.Sequence");
			throw new MatrixException(failedSequenceRYT);
		}
		return sortedList;
	}

		/********************************************************
		  * Get all child workflows of the simulation
		  ****************************************/
		 private void getAllChildren(Context context) throws Exception
		 {
		     MapList allInfo = null;
			 String id = null;
			 allInfo = new MapList();
		     Map queryStructure;

		     // Reads the simulation's related objects over the simulation-activity relationship
		     // with any type, using the caller's selects.
		     MapList childInfo = sim.getRelatedObjects(context,
													    RELATIONSHIP_SIMULATION_ACTIVITY,
													    "*",
													    objSelects,
													    relSelects,
													    false,
													    true,
													    (short)0,
													    null,
													    null,
													    0, null, null, null);

	         for (Iterator itr = childInfo.iterator(); itr.hasNext();)
	         {
	             queryStructure = (Map) itr.next();
				 id = (String) queryStructure.get("id");
				 // id is workflow ID, we need to go downward
				 WorkflowOrder order = new WorkflowOrder(id, true);
				 // This reads the definition select from the result, so objSelects must already
				 // include it on this path.
				 order.setConcernedSIMDef((String) queryStructure.get(SELECT_ATTRIBUTE_DEFINITION));
				 order.setAddChild(true);
				 order.populateOrderedList(context, false);
				 queryStructure.put("workflowid", order.getchildId());
				 queryStructure.put("order", order.getWorkflowOrderedList());
				 // The child is keyed by the id that its WorkflowOrder reports, not by the object
				 // id read above.
				 workflowMapping.put(order.getchildId(), queryStructure);	 
				 allInfo.add(queryStructure);
	         }
			 allChildSim = allInfo;
		  }


		 /********************************************************
		  * Get the child workflows whose definition id is in the given list
		  ****************************************/
		 private void getAllWorkflowChildren(Context context, List<String> workflowIdList) throws Exception
		 {
		     MapList allInfo = null;
			 String id = null;
			 allInfo = new MapList();
		     Map queryStructure;

			 // Copies objSelects and adds the definition select, so the caller's list is left
			 // unchanged.
			 StringList selects = new StringList(objSelects);
			 selects.add(SELECT_ATTRIBUTE_DEFINITION);

		     MapList childInfo = sim.getRelatedObjects(context,
													    RELATIONSHIP_SIMULATION_ACTIVITY,
													    "*",
													    selects,
													    relSelects,
													    false,
													    true,
													    (short)0,
													    null,
													    null,
													    0, null, null, null);

	         for (Iterator itr = childInfo.iterator(); itr.hasNext();)
	         {
	             queryStructure = (Map) itr.next();
				 id = (String) queryStructure.get("id");
			  	 String definition = (String) queryStructure.get(SELECT_ATTRIBUTE_DEFINITION);
	            // The definition is parsed as XML, and the root element's id attribute is matched
	            // against the top-level workflow order.
	            String workflowDefId = W3CUtil.loadXml(definition).getDocumentElement().getAttribute("id");
			  	 if (workflowIdList.contains(workflowDefId))
			  	 {
					 // id is workflow ID, we need to go downward
					 WorkflowOrder order = new WorkflowOrder(id, true);
					 order.setConcernedSIMDef(definition);
					 order.setAddChild(true);
					 order.populateOrderedList(context, false);
					 queryStructure.put("workflowid", order.getchildId());
					 queryStructure.put("order", order.getWorkflowOrderedList());
					 workflowMapping.put(order.getchildId(), queryStructure);	 
					 allInfo.add(queryStructure);
				 }
	         }
			 allChildSim = allInfo;
		  }
}
