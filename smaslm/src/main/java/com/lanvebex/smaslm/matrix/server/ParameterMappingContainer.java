/*
 * Reads the data flows and sequence flows stored in the definition XML of a simulation activity
 * and of its parent. It turns them into mapping models and successor maps that callers can inspect
 * or edit, and writes the mapping lists back. The constructor does all the reading: it indexes the
 * parameter sets of the owner and its direct child activities by the internal id on each
 * definition's root, then does the same one level up for the parent and the parent's children. The
 * getters hand out the live lists and maps, so edits made through them are what writeMappingsToDB
 * later stores.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.server.ParameterUtil.ToMappedObjectRelation;
import com.matrixone.apps.domain.DomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ParameterMappingContainer
{
	/**
	 * Stays null when the activity has no parent, and is an empty list when the parent's
	 * definition has no DataFlows element; writeMappingsToDB skips the parent only in the null
	 * case.
	 */
	private ArrayList<ParameterMapModel> _parentMappingList = null;
	private ArrayList<ParameterMapModel> _OwnerMappingList = new ArrayList<ParameterMapModel>();
	private String parentId = null;
	private String ownerId = null;
	private String ownerInternalId = null;
	private String parentInternalId = null;
	/**
	 * Successor lists from the parent's sequence flows, keyed by each flow's fromFlowItemID;
	 * filled only when the parent has a DataFlows element.
	 */
	private Map<String, SiblingModel> ownerSiblingHeirarchyMap = new HashMap<String, SiblingModel>();
	/**
	 * Successor lists from the owner's own sequence flows; filled only when the owner has a
	 * DataFlows element, even if it has a SequenceFlows element.
	 */
	private Map<String, SiblingModel> ownerChildHeirarchyMap = new HashMap<String, SiblingModel>();

	public ParameterMappingContainer(final Context context, final String simulationActivityId) throws Exception
	{
		this.ownerId = simulationActivityId;
		final SimulationActivity simAct = new SimulationActivity(ownerId);
		final StringList getSelects = new StringList();
		getSelects.add(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
		getSelects.add(SimulationConstants.SELECT_ATTRIBUTE_PARAMETERS);
		// The definition XML and the parameter data come back in one call, and the same select
		// list is reused for the children and the parent.
		final Map ownerRequestedData = simAct.getInfo(context, getSelects);
		final String strOwnerDefinitionXML = (String) ownerRequestedData.get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
		final Document ownerDoc = W3CUtil.loadXml(strOwnerDefinitionXML);
		final Element ownerdocEle = ownerDoc.getDocumentElement();
		final String searchPath = "./DataFlows";
		final Element ownerDataFlowEle = W3CUtil.findElement(ownerdocEle, searchPath);
		final Element ownerSequenceFlowEle = W3CUtil.findElement(ownerdocEle, "./SequenceFlows");
		// Internal ids come from the definition root's id attribute, not from the object id; flow
		// elements name flow items by these ids.
		this.ownerInternalId = ownerdocEle.getAttribute("id");
		String ownerParams = (String) ownerRequestedData.get(SimulationConstants.SELECT_ATTRIBUTE_PARAMETERS);
		final ParameterDataAdapter ownerDataAdapter = ParameterDataAdapter.getInstance(ownerParams);
		final Map<String, ParameterDataAdapter> dataAdapterMap = new HashMap<String, ParameterDataAdapter>();
		// Parameter sets are keyed by internal id, so a flow's fromFlowItemID or toFlowItemID
		// finds its adapter directly.
		dataAdapterMap.put(ownerInternalId, ownerDataAdapter);
		if (ownerDataFlowEle != null) // there is no data flow tag so there is
										// no sub activities so no need to parse
										// the subActivities
		{
			// Only directly related children, one level down, are indexed; a data flow naming any
			// other flow item finds no adapter in the map.
			final List childSimActs = simAct.getRelatedObjects(context, SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY, "*", getSelects, null, false, true, (short) 1, null,
					null, 0, null, null, null);
			Iterator itr = childSimActs.iterator();
			Map map;
			Document subActivityDoc;
			Element subActivityElem;
			while (itr.hasNext())
			{
				map = (Map) itr.next();
				subActivityDoc = W3CUtil.loadXml((String) map.get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION));
				subActivityElem = subActivityDoc.getDocumentElement();
				String subActivityId = subActivityElem.getAttribute("id"); // there may be 0 or more than 1 subactivities
				ParameterDataAdapter subActivityDataAdapter = ParameterDataAdapter.getInstance((String) map.get(SimulationConstants.SELECT_ATTRIBUTE_PARAMETERS));
				dataAdapterMap.put(subActivityId, subActivityDataAdapter);
			}
			if (ownerSequenceFlowEle != null) // there is no sequence flow so no
												// need to parse
			{
				List sequenceFlowList = W3CUtil.findElements(ownerSequenceFlowEle, "./SequenceFlow");
				int size = sequenceFlowList.size();
				for (int counter = 0; counter < size; counter++)
				{
					Element sequenceFlowElem = (Element) sequenceFlowList.get(counter);
					String fromFlowItemId = sequenceFlowElem.getAttribute("fromFlowItemID");
					// Flows that share a source are gathered into one SiblingModel. For example,
					// flows A to B and A to C add the successors B and then C to A's model.
					SiblingModel sibModel = this.ownerChildHeirarchyMap.get(fromFlowItemId);
					if (null == sibModel)
					{
						sibModel = new SiblingModel(fromFlowItemId);
						this.ownerChildHeirarchyMap.put(fromFlowItemId, sibModel);
					}
					String toFlowItemId = sequenceFlowElem.getAttribute("toFlowItemID");
					if (toFlowItemId == null)
					{
						toFlowItemId = "";
					}
					sibModel.addNextActInternalId(toFlowItemId);
				}
			}
			if (ownerDataFlowEle != null) // there is no data flow tag so there
											// is no sub activities so no need
											// to parse the subActivities
			{
				List dataFlowList = W3CUtil.getChildElements(ownerDataFlowEle, "DataFlow");
				int size = dataFlowList.size();
				for (int counter = 0; counter < size; counter++)
				{
					Element dataFlowElement = (Element) dataFlowList.get(counter);
					String fromFlowItemId = dataFlowElement.getAttribute("fromFlowItemID");
					String fromParameterId = dataFlowElement.getAttribute("fromParameterID");
					String toFlowItemId = dataFlowElement.getAttribute("toFlowItemID");
					String toParameterId = dataFlowElement.getAttribute("toParameterID");
					// look up the parameters from the parameter sets
					final ParameterDataAdapter fromDataAdapter = dataAdapterMap.get(fromFlowItemId);
					final ParameterAdapter fromParameter = fromDataAdapter.getParameterById(fromParameterId);
					final ParameterDataAdapter toDataAdapter = dataAdapterMap.get(toFlowItemId);
					final ParameterAdapter toParameter = toDataAdapter.getParameterById(toParameterId);
					ToMappedObjectRelation toRel = null;
					// The relation is judged from the owner's side: a flow leaving the owner is
					// CHILD, one entering it is PARENT, and one between two children is SIBLINGS.
					// A flow from the owner to itself counts as CHILD because that test comes
					// first.
					if (ownerInternalId.equals(fromFlowItemId))
					{
						toRel = ToMappedObjectRelation.CHILD;
					}
					else if (ownerInternalId.equals(toFlowItemId))
					{
						toRel = ToMappedObjectRelation.PARENT;
					}
					else
					{
						toRel = ToMappedObjectRelation.SIBLINGS;
					}
					ParameterMapModel currentModel = new ParameterMapModel(fromFlowItemId, fromParameter, toFlowItemId, toParameter, toRel);
					_OwnerMappingList.add(currentModel);
				}
			}
		}
		// The parent is looked up whether or not the owner has data flows, so an owner without
		// DataFlows still collects its parent's mappings.
		this.parentId = simAct.getParentSimulationOid(context);
		if(this.parentId!=null){
			this._parentMappingList = new ArrayList<ParameterMapModel>();
			final DomainObject parentDomObj = new DomainObject(parentId);
			final Map parentAttributes = parentDomObj.getInfo(context, getSelects);
			final Document parentDoc = W3CUtil.loadXml((String) parentAttributes.get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION));
			final Element parentDocElem = parentDoc.getDocumentElement();
			final Element parentDataFlowEle = W3CUtil.findElement(parentDocElem, searchPath);
			this.parentInternalId = parentDocElem.getAttribute("id");
			String parentParams = (String) parentAttributes.get(SimulationConstants.SELECT_ATTRIBUTE_PARAMETERS);
			final ParameterDataAdapter parentDataAdapter = ParameterDataAdapter.getInstance(parentParams);
			final Map<String, ParameterDataAdapter> tempDataAdapterMap = new HashMap<String, ParameterDataAdapter>();
			if (parentDataFlowEle != null)
			{
				final Element sibSeqFlows = W3CUtil.findElement(parentDocElem, "./SequenceFlows");
				final String firstSibActivity = parentDocElem.getAttribute("firstChildID");
				final List dataFlowList = W3CUtil.getChildElements(parentDataFlowEle, "DataFlow");
				int size = dataFlowList.size();
				final Map<String, ParameterDataAdapter> parDataAdapterMap = new HashMap<String, ParameterDataAdapter>();
				// The owner itself ends up in this map, since it is one of the parent's children
				// fetched below.
				parDataAdapterMap.put(parentInternalId, parentDataAdapter);
				final List siblingSimActs = parentDomObj.getRelatedObjects(context, SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY, "*", getSelects, null, false, true, (short) 1,
						null, null, 0, null, null, null);
				Iterator itr = siblingSimActs.iterator();
				Map map;
				Document subActivityDoc;
				Element subActivityElem;
				while (itr.hasNext())
				{
					map = (Map) itr.next();
					subActivityDoc = W3CUtil.loadXml((String) map.get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION));
					subActivityElem = subActivityDoc.getDocumentElement();
					String subActivityId = subActivityElem.getAttribute("id"); // there may be 0 or more than 1 subactivities
					ParameterDataAdapter subActivityDataAdapter = ParameterDataAdapter.getInstance((String) map.get(SimulationConstants.SELECT_ATTRIBUTE_PARAMETERS));
					parDataAdapterMap.put(subActivityId, subActivityDataAdapter);
				}
				String tempStuff = W3CUtil.toString(parentDoc);
				List sequenceFlowList = W3CUtil.getChildElements(sibSeqFlows, "SequenceFlow");
				int sequenceFlowCount = sequenceFlowList.size();
				// Parent sequence flows are gathered the same way as the owner's, but into the
				// sibling map.
				for (int counter = 0; counter < sequenceFlowCount; counter++)
				{
					Element sequenceFlowElem = (Element) sequenceFlowList.get(counter);
					String fromFlowItemId = sequenceFlowElem.getAttribute("fromFlowItemID");
					SiblingModel sibModel = this.ownerSiblingHeirarchyMap.get(fromFlowItemId);
					if (null == sibModel)
					{
						sibModel = new SiblingModel(fromFlowItemId);
						this.ownerSiblingHeirarchyMap.put(fromFlowItemId, sibModel);
					}
					String toFlowItemId = sequenceFlowElem.getAttribute("toFlowItemID");
					if (toFlowItemId == null)
					{
						toFlowItemId = "";
					}
					sibModel.addNextActInternalId(toFlowItemId);
				}
				for (int counter = 0; counter < size; counter++)
				{
					Element dataFlowElem = (Element) dataFlowList.get(counter);
					String fromFlowItemId = dataFlowElem.getAttribute("fromFlowItemID");
					String toFlowItemId = dataFlowElem.getAttribute("toFlowItemID");
					String fromParameterId = dataFlowElem.getAttribute("fromParameterID");
					String toParameterId = dataFlowElem.getAttribute("toParameterID");
					ToMappedObjectRelation toRel = null;
					ParameterMapModel currentModel = null;
					ParameterAdapter fromParameter = null;
					ParameterAdapter toParameter = null;
					// Only flows that touch the owner get their parameters resolved. The rest are
					// kept as id-only models, so rewriting the parent's DataFlows from this list
					// keeps them.
					if (fromFlowItemId.equals(ownerInternalId) || toFlowItemId.equals(ownerInternalId))
					{
						final ParameterDataAdapter fromDataAdapter = parDataAdapterMap.get(fromFlowItemId);
						fromParameter = fromDataAdapter.getParameterById(fromParameterId);
						final ParameterDataAdapter toDataAdapter = parDataAdapterMap.get(toFlowItemId);
						toParameter = toDataAdapter.getParameterById(toParameterId);
						// Here the relation is judged from the parent's side. With parent P, owner
						// A and sibling B: P to A is CHILD, A to P is PARENT and A to B is
						// SIBLINGS; a flow from B to C is SIBLINGS too but keeps only its ids.
						if (parentInternalId.equals(fromFlowItemId))
						{
							toRel = ToMappedObjectRelation.CHILD;
						}
						else if (parentInternalId.equals(toFlowItemId))
						{
							toRel = ToMappedObjectRelation.PARENT;
						}
						else
						{
							toRel = ToMappedObjectRelation.SIBLINGS;
						}
						currentModel = new ParameterMapModel(fromFlowItemId, fromParameter, toFlowItemId, toParameter, toRel);
					}
					else
					{
						if (parentInternalId.equals(fromFlowItemId))
						{
							toRel = ToMappedObjectRelation.CHILD;
						}
						else if (parentInternalId.equals(toFlowItemId))
						{
							toRel = ToMappedObjectRelation.PARENT;
						}
						else
						{
							toRel = ToMappedObjectRelation.SIBLINGS;
						}
						currentModel = new ParameterMapModel(fromFlowItemId, fromParameterId, toFlowItemId, toParameterId, toRel);
					}
					_parentMappingList.add(currentModel);
				}
			}
		}
	}

	public Map<String, SiblingModel> getOwnerSiblingHeirarchyMap()
	{

		return this.ownerSiblingHeirarchyMap;
	}

	public Map<String, SiblingModel> getOwnerChildHeirarchyMap()
	{

		return this.ownerChildHeirarchyMap;
	}

	/**
	 * Returns null when the activity has no parent.
	 */
	public ArrayList<ParameterMapModel> getParrentMappings()
	{
		return this._parentMappingList;
	}

	/**
	 * Returns the live list, so adding, removing or replacing models here changes what
	 * writeMappingsToDB writes.
	 */
	public ArrayList<ParameterMapModel> getOwnerMappings()
	{
		return this._OwnerMappingList;
	}

	public String getParentInternalId()
	{
		return this.parentInternalId;
	}

	public String getOwnerInternalId()
	{
		return this.ownerInternalId;
	}

	/**
	 * Re-reads the current definition instead of reusing the XML read at construction, so only
	 * DataFlows is replaced and the rest of the stored definition is kept as it is now.
	 */
	public void writeMappingsToDB(final Context context) throws Exception
	{
		DomainObject ownerDomObj = new DomainObject(this.ownerId);
		final String strOwnerDefinitionXML = ownerDomObj.getInfo(context, SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
		final Document ownerDoc = W3CUtil.loadXml(strOwnerDefinitionXML);
		final Element activityElem = ownerDoc.getDocumentElement();
		final String searchPath = "./DataFlows";
		final Element dataFlowsElem = W3CUtil.findElement(activityElem, searchPath);
		if (dataFlowsElem != null)
		{
			// Removing the old element first leaves a single DataFlows element, rebuilt wholly
			// from the mapping list.
			activityElem.removeChild(dataFlowsElem);
		}
		this.generateDataFlows(W3CUtil.newElement(activityElem, "DataFlows"), this._OwnerMappingList);
		final String newOwnerXML = W3CUtil.toString(ownerDoc);
		ownerDomObj.setAttributeValue(context, SimulationConstants.ATTRIBUTE_DEFINITION, newOwnerXML);
		// The parent's definition is rewritten whenever a parent exists, even when its mapping
		// list is empty; in that case it ends up with an empty DataFlows element.
		if (this._parentMappingList != null)
		{
			DomainObject sibDomObj = new DomainObject(this.parentId);
			final String strSibDefinitionXML = sibDomObj.getInfo(context, SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
			final Document sibDoc = W3CUtil.loadXml(strSibDefinitionXML);
			final Element sibActivityElem = sibDoc.getDocumentElement();
			final Element sibDataFlowsElem = W3CUtil.findElement(sibActivityElem, searchPath);
			if (sibDataFlowsElem != null)
			{
				sibActivityElem.removeChild(sibDataFlowsElem);
			}
			this.generateDataFlows(W3CUtil.newElement(sibActivityElem, "DataFlows"), this._parentMappingList);
			final String newSibXML = W3CUtil.toString(sibDoc);
			sibDomObj.setAttributeValue(context, SimulationConstants.ATTRIBUTE_DEFINITION, newSibXML);
		}
	}

	/**
	 * Writes one DataFlow element per model, in list order, with only the four ids. Relation and
	 * adapters are not stored, so id-only and resolved models produce the same output.
	 */
	private void generateDataFlows(final Element dataFlowsElem, final ArrayList<ParameterMapModel> mappingList)
	{
		final int size = mappingList.size();
		W3CUtil.removeAllChildren(dataFlowsElem);
		for (int counter = 0; counter < size; counter++)
		{
			ParameterMapModel currentParMapModel = mappingList.get(counter);
			Element dataFlowEle = W3CUtil.newElement(dataFlowsElem, "DataFlow");
			dataFlowEle.setAttribute("fromFlowItemID", currentParMapModel.getFromFlowItemId());
			dataFlowEle.setAttribute("fromParameterID", currentParMapModel.getFromParameterId());
			dataFlowEle.setAttribute("toFlowItemID", currentParMapModel.getToFlowItemId());
			dataFlowEle.setAttribute("toParameterID", currentParMapModel.getToParameterId());
		}
	}
}
