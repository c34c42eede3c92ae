package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Template extends DomainObject implements SimulationConstants {

	private String parentOID = "";
	public String templateId;
	
	/**
	 * Connect copied references docs to new template
	 * 
	 * @param context
	 * @param newTemplate
	 * @param sim
	 * @param newRefDocs
	 * @throws Exception
	 */
	private void createClonedCntntDocsToTemplateRel(Context context,
			String newTemplate, DomainObject sim,
			HashMap<String, String> newRefDocs) throws Exception {
		// Keys are original referenced document ids and values are their clones; each template
		// connection found for an original is recreated toward the clone on the new template.
		Set<String> sourceContentReference = newRefDocs.keySet();

		for (String sCEGCODReferenceId : sourceContentReference) {
			String refDocId = newRefDocs.get(sCEGCODReferenceId);
			List<String> simTemplateConn = SlmUtil
					.getConnUUIDsUsingObjId(context, templateId,
							sCEGCODReferenceId, RELATIONSHIP_SIMULATION_DATA,
							null);		
			for (String simTemplateInfo : simTemplateConn) {
				// Setting the newCADRefs value in MappingAttr value and
				// creating a connection
				SimulationDataUtil.createConnFromSimTemplateConn(context,
						newTemplate, refDocId, simTemplateInfo);
			}
		}
	}
	
	/**
	 * Re-points simulation data connections of each copied activity from the original referenced
	 * document to its clone, using the old-to-new ids in newRefDocs.
	 */
	private static void updateSimDataConnections(Context context,
			MapList copyObjSelectables,
			HashMap<String, String> newRefDocs) throws Exception {
		String attributeSelect = "attribute[" + ATTRIBUTE_DEFINITION + "].value";
		StringList attrRelSelectList = new StringList();
		attrRelSelectList.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
		attrRelSelectList.add("id[connection]");
		String whereClause = "physicalid==";
		for (Iterator iterator = copyObjSelectables.iterator(); iterator
				.hasNext();) {
			Map objSelectables = (Map) iterator.next();
			String copyMappedStep = (String) objSelectables.get("id");
			SimulationActivity copyAct = new SimulationActivity(copyMappedStep);
			String copyMappingAttr = (String) objSelectables.get(attributeSelect);

			for (String oldId : newRefDocs.keySet()) {
				DomainObject simTemplateDO = new DomainObject(oldId);
				String simTemplatePhysicalId = simTemplateDO.getInfo(context, "physicalid");
				// The where clause is rebuilt for every old id and reset right after the query, so
				// each query filters on exactly one physical id.
				whereClause = whereClause + simTemplatePhysicalId;
				MapList newCntntDocs = copyAct.getRelatedObjects(context,
						RELATIONSHIP_SIMULATION_DATA, "*", null,
						attrRelSelectList, false, true, (short) 1, whereClause, null, 0);
				whereClause = "physicalid==";
				for (Iterator iterator1 = newCntntDocs.iterator(); iterator1
						.hasNext();) {
					Map newCntntDocsInfoMap = (Map) iterator1.next();
					String newCntntDocUUID = (String) newCntntDocsInfoMap
							.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
					// Only connections whose UUID appears in the copy's mapping attribute are
					// moved to the cloned document; other simulation data connections stay where
					// they are.
					if (copyMappingAttr.contains(newCntntDocUUID)) {
						String conntionId = (String) newCntntDocsInfoMap.get("id[connection]");
						// Change the relationship to the new cloned document
						DomainRelationship.setToObject(context, conntionId,
								new DomainObject(newRefDocs.get(oldId)));
					}
				}
			}
		}
	}

	/**
	 * Instantiate a CAE Simulation Template: create a CAE Simulation object from
	 * its template
	 * 
	 * @param context
	 *            A Context object to be used for MQL commands
	 * @param args
	 *            A Map containing the required arguments
	 * 
	 * @return an oid of the created object its template
	 * @throws IllegalArgumentException
	 * @throws FrameworkException
	 * @throws Exception
	 */
	public String instantiateSimulationCompanion(Context context, Map args) throws IllegalArgumentException,
			FrameworkException, Exception {

		// Get the oid of the object from the arguments
		String objectId = getContentId(context);
		String newSimulationId = null;

		// Get the policy from the arguments
		String policyName = (String) args.get("policy");

		// Get the title from the arguments.
		String title = (String) args.get("Title");
		// If no title was supplied, build the instance title based on the Bypass simulation Title rule
		if (title == null || title.equals("")) {
			title = SimulationUIUtil.getTitle(context, objectId, false);
		}

		// Get the description from the arguments
		String description = (String) args.get("Description");
		if (description == null)
			description = "";

		// Get the parent OID from the arguments
		String parentOID = (String) args.get("parentOID");

		// Everything from the copy to the up-to-date reset runs in one transaction; any failure
		// aborts it and rethrows, so a half-built simulation without its template connection or
		// mapping is never left behind.
		try {
			// Validate and process the Title
			String expandedTitle = ExpressionUtil.evaluate(context,
					objectId, title);
			// Validation runs on the expanded title, after expressions are evaluated, since that
			// is the text that becomes the object name and title.
			validateTitle(context, expandedTitle);

			// Example: an expanded title "Beam" may become a name such as "Beam-" followed by a
			// unique suffix, so repeated instantiations do not collide on name.
			String simulationName = SimulationUtil.getUniqueName(expandedTitle, "-");

			// Default revision
			String revision = getDefaultRevision(context, policyName);

			// Get the current vault
			String vault = context.getVault().getName();
			// Start transaction
			ContextUtil.startTransaction(context, true);

			// Copy the simulation template
			String[] instancedObjArgs = new String[] { objectId,
					simulationName, revision, vault, expandedTitle, description, DomainObject.SELECT_ID };

			// The copy is created, and its new object id is returned, by a single MQL copy; the $n
			// placeholders keep the title and description from being parsed as MQL even when they
			// hold spaces or keywords.
			String INSTANTIATE_COMMAND = "copy bus $1 to $2 $3 vault $4 Title $5 Description $6 select $7 dump";
			String instanceId = MqlUtil.mqlCommand(context,INSTANTIATE_COMMAND, instancedObjArgs);
			newSimulationId = instanceId;
			
			// Apply the requested policy to the copy
			String MOD_BUS_PROMOTE_COMMAND = "mod bus $1 policy $2";
			String[] promoteArgs = new String[] { instanceId, policyName };
			MqlUtil.mqlCommand(context, MOD_BUS_PROMOTE_COMMAND, true, promoteArgs);

			// Automatically promote from policy State Creation to state Shared
			JPO.invoke(context, "jpo.simulation.AccessUtil", null,
					"autoPromoteToShared", new String[] { instanceId }, null);

			// Get the ordered structure of the source and of the copy
			MapList srcSimulationStructMapList = new Simulation(objectId)
					.getOrderedStructure(context);
			MapList copySimulationStructMapList = new Simulation(instanceId)
					.getOrderedStructure(context);

			// Get copy CAE simulation obj
			final DomainObject copyObjSimulationInstance = new DomainObject(
					instanceId);

			String connectTemplateToSimulationCmd = "connect bus $1 relationship $2 to $3 preserve";

			String[] argsTemplateSimulationConn = new String[] { instanceId,
					RELATIONSHIP_SIMULATION_TEMPLATE, templateId, };

			// connect the new simulation to its template
			MqlUtil.mqlCommand(context, connectTemplateToSimulationCmd,
					argsTemplateSimulationConn);

			MapList relATList = SlmUtil.getConnectionDetails(context,
					instanceId, templateId, new String[] { RELATIONSHIP_SIMULATION_TEMPLATE });
			// get the connection id for simulation and simulation template
			// rel.
			String relId = (String) ((Map) relATList.get(0)).get("id[connection]");
			// now update the steps and respective cntnt/ref doc
			// mapping in sim and template rel
			DomainRelationship simTemplateRel = new DomainRelationship(relId);
			// The mapping must be written after the template connection exists, because it is
			// stored on that relationship's definition attribute.
			createTemplateContentMapping(context, simTemplateRel,
					srcSimulationStructMapList, copySimulationStructMapList);

			deleteDocForTemplateInstantiate(context, false);

			String instantiateHistoryTrace = SimulationUtil
					.getProperty(
							context,
							"smaSimulationCentral.SCEHistory.logInstantiate");
			//
			// Add history to the Simulation Template.
			//
			if (Boolean.parseBoolean(instantiateHistoryTrace)) {
				String HISTORY_INFO_COMMAND = "modify bus $1 add history $2 comment $3";
				String projectTemplateHistoryTrace = expandedTitle 
						+ " was instantiated from the template";
				MqlUtil.mqlCommand(context,
						HISTORY_INFO_COMMAND, new String[] {
								templateId, "Instantiate",
								projectTemplateHistoryTrace });

			}

			//Set the up to date impact status
			ImpactUtil.setObjectUpToDate(context, instanceId, new SIMULATIONS(objectId).isUpToDate(context));
			
			// Since the clone object will inherit the value up-to-data
			Iterator copySimObjListItr = copySimulationStructMapList.listIterator();
			// from source simulation object, we need to reset the value based
			// on the source steps's value
			Iterator srcSimObjListItr = srcSimulationStructMapList.listIterator();
			// Source and copy structures are walked in parallel and paired by position, which
			// relies on getOrderedStructure returning both in the same order; if the lists differ
			// in length, the extra entries are ignored.
			while (copySimObjListItr.hasNext() && srcSimObjListItr.hasNext()) {
				Map copySimObjListItrmap = (Map) copySimObjListItr.next();
				Map srcSimObjListItrmap = (Map) srcSimObjListItr.next();
				String copySimWorkFlowId = (String) copySimObjListItrmap.get("id");

				ImpactUtil.setObjectUpToDate(context, copySimWorkFlowId, Boolean.parseBoolean(
						(String) srcSimObjListItrmap.get(SELECT_ATTRIBUTE_UP_TO_DATE)));
			}
			
			ContextUtil.commitTransaction(context);

		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			throw e;
		}
		// Connect to the dropped one connecting there Parent
		if (parentOID != null && parentOID.length() > 0) {
			String[] connectParams = new String[2];
			connectParams[0] = parentOID;
			connectParams[1] = newSimulationId;
			JPO.invoke(context, "jpo.simulation.SimulationUI", null, "connect",
					connectParams, Map.class);
		}
		
		return newSimulationId;

	}

	/**
	 * clone referenced document when activity is pasted
	 * 
	 * @param context
	 * @param refDocs
	 * @param objectId
	 * @param autoCheckInCADDocs
	 * @param actIds
	 * @param copyObjSelectables
	 * @param upToDate
	 */
	@SuppressWarnings("unchecked")
	private void executeRefDocCloneOperation(Context context, MapList refDocs,
			String objectId, String autoCheckInCADDocs,
			ArrayList<String> actIds, MapList copyObjSelectables,
			boolean upToDate) throws Exception {
			
		// Does nothing when there are no referenced documents; otherwise the pasted object itself
		// is added to actIds once, so it is treated like the other activities below.
		if (refDocs != null && !refDocs.isEmpty() && refDocs.size() > 0) {
			if (actIds !=null){
				if(!actIds.contains(objectId)){
					actIds.add(objectId);
				}	
			}
			
			List<String> allActIds = null;
			StringBuilder cmdBuilder = new StringBuilder();
			Map<String, String> newReferences = new HashMap<String, String>();

			if (null == allActIds) {
				allActIds = new ArrayList<String>();
				StringBuilder relPatternStr = new StringBuilder();
				relPatternStr.append(RELATIONSHIP_SIMULATION_SUB_FOLDER);
				relPatternStr.append(",");
				relPatternStr.append(RELATIONSHIP_SIMULATION_CATEGORY);

				StringList localActSelects = new StringList();
				localActSelects.add(DomainObject.SELECT_ID);

				// Collects every object reachable through sub-folder and category relationships at
				// any depth (recursion level 0), so content references from nested activities are
				// recognised.
				for (String actId : actIds) {
					DomainObject actDO = new DomainObject(actId);
					MapList expActMapList = actDO.getRelatedObjects(context,
							relPatternStr.toString(),
							DomainConstants.QUERY_WILDCARD, localActSelects,
							null, false, true, (short) 0, null, null, 0, null, null, null);
					int size = expActMapList.size();
					for (int i = 0; i < size; i++) {
						allActIds.add((String) ((Map) expActMapList.get(i))
								.get(DomainObject.SELECT_ID));
					}
				}
			}
			

			Map<String, String> origRefIdsToClonedRefIds = new HashMap<String, String>();
			if (refDocs != null) {
				String[] refDocIds = new String[refDocs.size()];

				String clonedObjIds = null;


				int size = refDocs != null ? refDocs.size() : 0;

				// clone content document and connected documents
				for (int i = 0; i < size; ++i) {
					Map<String, String> refIdsToClonedRefIds = new HashMap<String, String>();
					Map<?, ?> obj = (Map<?, ?>) refDocs.get(i);
					String refDocId = (String) obj.get("chooser_value_orig");
					String refDocTitle = (String) obj.get("title");

					// The title is validated before the unique suffix is added, so an invalid user
					// title fails before any clone is created.
					validateTitle(context, refDocTitle);
					refDocTitle = SimulationUtil.getUniqueName(refDocTitle, "-");
					clonedObjIds = cloneSimulationReferencedDocument(context,
							refDocId, autoCheckInCADDocs,
							refDocTitle);
					connectClonedDocToFolder(context, parentOID, clonedObjIds);
					refDocIds[i] = clonedObjIds;
					origRefIdsToClonedRefIds.put(refDocId, refDocIds[i]);

					String oid = refDocId;
					String newOID = refDocIds[i];

					DomainObject refDoc = new DomainObject(oid);
					DomainObject clnRefDoc = new DomainObject(newOID);

					// A clone that does not exist, or whose document kind differs from the source
					// (checked below), stops the whole operation with a localized message naming
					// the source document.
					if (!clnRefDoc.exists(context)) {
						String message = SimulationUtil
								.getI18NString(
										context,
										"Error.Template.Instantiate.RefContentInvalid",
										"P1", SimulationUtil.getObjectDisplayName(
												context, oid));
						throw new IllegalArgumentException(message);
					}

					StringList objectSelects = new StringList(1);
					objectSelects.add(DomainObject.SELECT_ID);

					Map<?, ?> info = clnRefDoc.getInfo(context, objectSelects);
					newOID = (String) info.get(DomainObject.SELECT_ID);

					String SELECT_KIND_OF_DOC = SlmUtil.getKindOfString(
							SimulationUtil.getSchemaProperty(context,
									"type_DOCUMENTS"));

					String SELECT_ATTRIBUTE_USAGE = SimulationUtil
							.getAttributeSelect(
									context,
									SimulationUtil.getSchemaProperty(context,
											"attribute_PLMEntity.V_usage"));

					String SELECT_ATTRIBUTE_DISCIPLINE = SimulationUtil
							.getAttributeSelect(
									context,
									SimulationUtil.getSchemaProperty(context,
											"attribute_PLMEntity.V_discipline"));

					objectSelects = new StringList(4);
					objectSelects.add(SELECT_KIND_OF_DOC);
					objectSelects.add(DomainConstants.SELECT_TYPE);
					objectSelects.add(SELECT_ATTRIBUTE_DISCIPLINE);
					objectSelects.add(SELECT_ATTRIBUTE_USAGE);
					objectSelects.add(DomainObject.SELECT_ID);

					Map<?, ?> refDocInfo = refDoc.getInfo(context,
							objectSelects);
					Map<?, ?> newRefDocInfo = clnRefDoc.getInfo(context,
							objectSelects);

					if (!refDocInfo.get(SELECT_KIND_OF_DOC).equals(
							newRefDocInfo.get(SELECT_KIND_OF_DOC))) {
						String message = SimulationUtil
								.getI18NString(
										context,
										"Error.Template.Instantiate.RefContentMismatch",
										"P1", SimulationUtil.getObjectDisplayName(
												context, oid));
						throw new IllegalArgumentException(message);
					}

					// connected documents as content references, need to
					// disconnect them
					// from the cloned source one and reconnected to the cloned
					// reference one
					StringBuilder objSelectables = new StringBuilder();
					objSelectables.append(RELATIONSHIP_SIMULATION_INPUT);
					objSelectables.append(",");
					objSelectables.append(RELATIONSHIP_SIMULATION_OUTPUT);
					objSelectables.append(",");
					objSelectables
							.append(RELATIONSHIP_SIMULATION_CONTENT_REFERENCED);

					StringList selectables = new StringList();
					selectables.add(DomainConstants.SELECT_ID);
					selectables.add(DomainConstants.SELECT_NAME);
					selectables.add(DomainConstants.SELECT_TYPE);
					String ATTRIBUTE_TITLE = SimulationConstants.SELECT_ATTRIBUTE_TITLE;
					selectables.add(ATTRIBUTE_TITLE);
					StringList relSelect = new StringList();
					relSelect.add("id[connection]");
					relSelect.add("name[connection]");
					// cache the value for simTemplateCADDocs for later use
					newReferences.put(refDocId, newOID);

					// get all connected document objects based on the
					// selectables
					MapList ReltArrayList = refDoc.getRelatedObjects(context,
							objSelectables.toString(),
							DomainConstants.QUERY_WILDCARD, selectables,
							relSelect, true, false, (short) 0, null, null, 0, null,
							null, null);

					// disconnected cloned cadRefDoc from cloned cad doc and all
					// of its
					// connected references
					for (int j = 0, jsize = ReltArrayList.size(); j < jsize; j++) {
						Map<?, ?> relatedObjMap = (Map<?, ?>) ReltArrayList
								.get(j);

						String relObjId = (String) relatedObjMap.get("id");
						String relObjRel = (String) relatedObjMap
								.get("relationship");

						// reconnect content reference document relationship
						if (allActIds.contains(relObjId)
								&& RELATIONSHIP_SIMULATION_CONTENT_REFERENCED
										.equals(relObjRel)) {
							DomainRelationship.disconnect(context,
									(String) relatedObjMap
											.get("id[connection]"));
							cmdBuilder.setLength(0);
							cmdBuilder
									.append("connect bus $1")
									.append(" relationship $2")
									.append(" to $3")
									.append(" preserve ");

							MqlUtil.mqlCommand(context,
									cmdBuilder.toString(),
									new String[] { relObjId,
											relObjRel, newOID });
						}

						// reconnect simulation input or output document
						// relationship
						if (actIds.contains(relObjId)
								&& (RELATIONSHIP_SIMULATION_OUTPUT
										.equals(relObjRel) || RELATIONSHIP_SIMULATION_INPUT
										.equals(relObjRel))) {
							cmdBuilder.setLength(0);
							cmdBuilder
									.append("connect bus $1")
									.append(" relationship $2")
									.append(" to $3")
									.append(" preserve ");

							MqlUtil.mqlCommand(context,
									cmdBuilder.toString(),
									new String[] { relObjId,
											relObjRel, newOID });
						}
					}

				}

				if (newReferences.size() > 0) {
					if (actIds.size() > 0) {
						DomainObject simDO = new DomainObject(objectId);
						boolean isSimUpToDate = false;
						if (Boolean.parseBoolean(simDO
								.getInfo(context,
										SELECT_IS_KIND_OF_SIMULATION))) {
							isSimUpToDate = new Simulation(objectId)
									.isUpToDate(context);
							// When the pasted object is a simulation, it is dropped from actIds so
							// that only its activities get reference ids updated; its own
							// up-to-date state is captured first and restored at the end.
							if (actIds.contains(objectId)) {
								actIds.remove(objectId);
							}
						}

						for (Iterator iterator = actIds.listIterator(); iterator
								.hasNext();) {
							String cmplObjId = (String) iterator.next();
							SimulationActivity cmplObj = new SimulationActivity(
									cmplObjId);
							// Up-to-date state is read before updateRefIds and restored
							// afterwards, because changing the reference ids would otherwise mark
							// the activity as out of date.
							boolean isActUpToDate = cmplObj.isUpToDate(context);
							ImportExportServices
									.updateRefIds(context, cmplObj,
											newReferences);
							if (isActUpToDate) {
								ImpactUtil.setObjectUpToDate(context,
										cmplObjId);
							}
						}

						if (isSimUpToDate) {
							ImpactUtil.setObjectUpToDate(context, objectId);
						}
					} else {
						SimulationActivity cmplObj = new SimulationActivity(
								objectId);
						boolean isActUpToDate = cmplObj.isUpToDate(context);
						ImportExportServices.updateRefIds(context, cmplObj,
								newReferences);
						if (isActUpToDate) {
							ImpactUtil.setObjectUpToDate(context, objectId);
						}
					}
				}
			}
		}
	}


	/**
	 * Connects cloned referenced document from the source reference document
	 * 
	 * @param context
	 * @param parentId
	 *            (parent's objectId)
	 * @param clonedReferenceDocumentId
	 *            (cloned document's objectId)
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void connectClonedDocToFolder(Context context, String parentId,
			String clonedReferenceDocumentId) throws Exception {

		boolean isSCE = false;
		boolean isProject = false;
		String sAction = "";
		StringList parentIdList = new StringList();
				
		String parentFolderId = "";
	
		// If parentId is not null and it is SCE folder , get Action and parent
		// id from getNewParentFolder method
		// and connect the cloned document to folder.
		if (null != parentId && !"".equalsIgnoreCase(parentId)
				&& parentId.length() > 0) {
			DomainObject parentObj = new DomainObject(parentId);

			isSCE = Boolean.parseBoolean(parentObj
					.getInfo(context, SELECT_IS_KIND_OF_SIMULATION));

			if (isSCE) {
				String[] context_parent = new String[4];
				context_parent[0] = null;
				context_parent[1] = null;
				context_parent[2] = parentId;
				context_parent[3] = "clone";
	
				Map map = SimulationUIUtil.getNewParentFolder(context,
						context_parent);

				sAction = (String) map.get("Action");
				parentIdList = (StringList) map.get("parentId");

			} else { // If parentId is not SCE folder

				String whereClause = "type.kindof["
						+ SimulationUtil.getSchemaProperty(context, "type_ProjectVault") + "]";
				isProject = Boolean.parseBoolean(parentObj.getInfo(context,
						whereClause));

				if (isProject) {
					sAction = "CONTINUE";
					parentFolderId = parentId;
				}
			}

			if (!isSCE && !isProject) {
				Map map = SimulationUIUtil.getNewParentFolder(context, null);
				sAction = (String) map.get("Action");
				parentFolderId = (String) map.get("parentId");
			}
			
		} else { // If parentId is null to get folder id from getNewParentFolder
					// method. and connect the clonedcontentdocument to folder
			Map map = SimulationUIUtil.getNewParentFolder(context, null);
			sAction = (String) map.get("Action");
			parentFolderId = (String) map.get("parentId");
		}

		// The clone is connected to a single folder only when the action is CONTINUE and a folder
		// id is present; otherwise, for a simulation parent, it is connected to every folder in
		// the returned list.
		if ("CONTINUE".equalsIgnoreCase(sAction) && null != parentFolderId
				&& !"".equalsIgnoreCase(parentFolderId)
				&& parentFolderId.length() > 0) {
			Map connect = SimulationUIUtil.connect(context, parentFolderId,
					clonedReferenceDocumentId);

			if (connect != null) {
				sAction = (String) connect.get("Action");
			}

		} else {
			if (isSCE && parentIdList.size() > 0) {
				for (int i = 0; i < parentIdList.size(); i++) {
					Map connect = SimulationUIUtil.connect(context,
							(String) parentIdList.get(i),
							clonedReferenceDocumentId);
					if (connect != null) {
						sAction = (String) connect.get("Action");
					}
				}
			}
		}

	}

	/**
	 * Save the cloned content to the template
	 * 
	 * @param context
	 * @param relId
	 * @param mappedRefDocDoc
	 * @throws Exception
	 */
	private static void createTemplateContentMapping(Context context,
			String relId, org.w3c.dom.Document mappedRefDocDoc)
			throws Exception {

		DomainRelationship rel = new DomainRelationship(relId);
		createTemplateContentMapping(context, rel, mappedRefDocDoc);

	}

	/**
	 * Save the cloned content to the template
	 * 
	 * @param context
	 * @param rel
	 * @param mappedRefDocDoc
	 * @throws Exception
	 */
	private static void createTemplateContentMapping(Context context,
			DomainRelationship rel, org.w3c.dom.Document mappedRefDocDoc)
			throws Exception {

		W3CUtil.saveXMLIntoAttribute(context, rel, ATTRIBUTE_DEFINITION,
				mappedRefDocDoc);
	}

	/**
	 * Save the Mapping between source activities and created activities into
	 * the definition attribute of the relationship.
	 * 
	 * @param context
	 * @param rel
	 * @param actMapList
	 * @param copyActMapList
	 * @throws Exception
	 */
	private static void createTemplateContentMapping(Context context,
			DomainRelationship rel, MapList actMapList, MapList copyActMapList)
			throws Exception {
		org.w3c.dom.Document doc = getRawTemplateConnDefinitionDoc();

		// construct the mapping definition document
		constructMappingDoc(context, actMapList, copyActMapList, doc);

		W3CUtil.saveXMLIntoAttribute(context, rel, ATTRIBUTE_DEFINITION, doc);
	}

	/**
	 * Returns the raw version of the Mapping document
	 */
	private static org.w3c.dom.Document getRawTemplateConnDefinitionDoc()
			throws IOException, ParserConfigurationException, SAXException {
		// Starts from an empty Mapping root; constructMappingDoc appends to the first child, which
		// is this root.
		org.w3c.dom.Document doc = XmlTableUtil
				.parseattributeXML("<Mapping></Mapping>");
		return doc;
	}

	/**
	 * Adds one Option element per pair of source and copied activities to the
	 * Mapping document and returns the map of source to new workflow ids
	 * 
	 * @param context
	 * @param actMapList
	 * @param copyActMapList
	 * @param doc
	 * @throws Exception
	 */
	private static Map<String, String> constructMappingDoc(Context context,
			MapList actMapList, MapList copyActMapList, org.w3c.dom.Document doc)
			throws Exception {
		Map<String, String> mapInstMap = new HashMap<String, String>();

		// Seeds an empty-to-empty entry, so a lookup of an empty workflow id maps back to an empty
		// string.
		mapInstMap.put("", "");
		org.w3c.dom.Element elem = null;

		// root Mapping node
		Node nd = doc.getFirstChild();

		Iterator iterator = actMapList.iterator();

		Iterator copyIterator = copyActMapList.iterator();

		// Activities are paired by list position, and steps are paired the same way below; the
		// shorter list decides how many Option and StepOption elements are written.
		while (iterator.hasNext() && copyIterator.hasNext()) {
			elem = doc.createElement("Option");
			Map actMap = (Map) iterator.next();
			Map copyActMap = (Map) copyIterator.next();
			String srcActWFId = (String) actMap.get("workflowid");
			String newActWFId = (String) copyActMap.get("workflowid");
			mapInstMap.put(srcActWFId, newActWFId);
			elem.setAttribute("oldID", srcActWFId);
			elem.setAttribute("newID", newActWFId);

			// add the element to the Content document
			String cmplObjId = (String) actMap.get("id");
			String newCmplObjId = (String) copyActMap.get("id");

			mapStepsToAttributeDefinition(context, newCmplObjId, cmplObjId,
					elem, doc);
			nd.appendChild(elem);
		}

		return mapInstMap;
	}

	/**
	 * @param context
	 * @param newCmplObjId
	 * @param cmplObjId
	 * @param actDefOptElem
	 * @param doc
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private static void mapStepsToAttributeDefinition(Context context,
			String newCmplObjId, String cmplObjId, org.w3c.dom.Element actDefOptElem,
			org.w3c.dom.Document doc) throws Exception {

		SimulationActivity actObj = new SimulationActivity(cmplObjId);

		SimulationActivity copyActObj = new SimulationActivity(newCmplObjId);

		MapList stepMapList = actObj.getStepsInfo(context);

		MapList copyStepMapList = copyActObj.getStepsInfo(context);

		Iterator iterator = stepMapList.iterator();

		Iterator copyIterator = copyStepMapList.iterator();

		while (copyIterator.hasNext() && iterator.hasNext()) {
			// craete element
			org.w3c.dom.Element stepOptElem = doc.createElement("StepOption");
			Map stepMap = (Map) iterator.next();
			Map copyStepMap = (Map) copyIterator.next();

			String stepId = (String) stepMap.get("id");
			String copyStepId = (String) copyStepMap.get("id");

			stepOptElem.setAttribute("oldID", stepId);
			stepOptElem.setAttribute("newID", copyStepId);
			actDefOptElem.appendChild(stepOptElem);
		}
	}
}
