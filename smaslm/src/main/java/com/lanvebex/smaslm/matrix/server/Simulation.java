/*
 * Manages one simulation object. It reads the simulation's activities in sequence order, reorders
 * and deletes activities, edits execution options stored in its Definition XML attribute, and
 * creates jobs that run it. Activity order is held in two places: the Sequence attribute on each
 * activity relationship and the SequenceFlow chain inside the Definition XML. moveActivity changes
 * both, while deleteActivity repairs only the XML chain through correctSequencesForDelete. Job
 * creation runs in a database transaction: it creates a job object connected to the simulation,
 * stores the job definition, and returns a JobInfo XML that carries an access ticket and
 * execution-service info. Static entry points create new processes and apply form values to
 * execution options.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaexe.plm.services.SMAExePlmServices;
import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.SimulationStructure;
import com.lanvebex.smaslm.common.util.StepOrder;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.WorkflowOrder;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jdom.Attribute;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Methods here call inherited accessors such as getAttributeDefinition, setDefinitionAttribute,
 * getRelatedObject and setAttributeValue, so the object id must be set before any instance method
 * is used.
 */
public class Simulation extends SIMULATIONS {
	/**
	 * Creates an unbound instance; an id must be set through setId or createObject before instance
	 * methods are called.
	 */
	public Simulation() {
	}

	/**
	 * Binds the instance to an existing business object id; the base constructor may throw
	 * FrameworkException.
	 */
	public Simulation(String busId) throws FrameworkException {
		super(busId);
	}

	/**
	 * Returns the id of the object reached over the SimulationTemplate relationship, or an empty
	 * string when getRelatedObject returns no map. The flag passed here is true, unlike
	 * isTemplateParent, which passes false.
	 */
	public String getTemplateOID(Context context) throws Exception {
		String strTemplatContent = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplate");
		StringList slProcessSelect = new StringList();
		slProcessSelect.addElement(SELECT_ID);
		String RelWhereClause = "";
		Map mapSimulationTemplate = getRelatedObject(context, strTemplatContent, true, slProcessSelect, null);
		if (mapSimulationTemplate != null) {
			return (String) mapSimulationTemplate.get(SELECT_ID);
		} else {
			return "";
		}
	}

	/**
	 * Lists the objects connected over the SimulationActivity relationship. Each map holds the
	 * object id, from.id, policy, the up-to-date flag, the relationship id under "id[connection]"
	 * and the Sequence attribute. The list is sorted by sequence, so list neighbours are also
	 * sequence neighbours, and moveActivity relies on that.
	 */
	public MapList getActivities(Context context) throws FrameworkException {
		String propSequenceKey = SimulationUtil.getAttributeSelect(context, "attribute_Sequence");
		String propReleasedKey = SimulationUtil.getUpToDateSelect();
		String relParticipants = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
		StringList slObjectSelect = new StringList(1);
		slObjectSelect.add("id");
		slObjectSelect.add("from.id");
		slObjectSelect.add("policy");
		slObjectSelect.add(propReleasedKey);
		StringList slRelSelect = new StringList(2);
		slRelSelect.add("id[connection]");
		slRelSelect.add(propSequenceKey);
		MapList mlActivities = super.getRelatedObjects(context, relParticipants, "*",
				slObjectSelect, slRelSelect, false, true, (short) 0, null, null, 0, null, null, null);
		// The integer sort keeps 9 before 10, which a text sort would not.
		mlActivities.sort(propSequenceKey, "ascending", "integer");
		return mlActivities;
	}

	/**
	 * Same as the two-argument form with easyMode set to false.
	 */
	public MapList getOrderedStructure(Context context) throws Exception {
		return getOrderedStructure(context, false);
	}
	
	/**
	 * Builds the per-row selects and takes the Sequence value from the relationship.
	 * SimulationStructure then walks from this object and returns the rows sorted; easyMode is
	 * only passed through to it.
	 */
	public MapList getOrderedStructure(Context context, boolean easyMode) throws Exception {
		
		// Select that tests whether a row is of the SimulationActivity kind, built by
		// SlmUtil.getKindOfString.
		String relActivityKey = SlmUtil.getKindOfString(
				SimulationUtil.getSchemaProperty(context, "type_SimulationActivity"));
		String propParametersKey = SimulationUtil.getAttributeSelect(context, "attribute_Parameters");
		String seq = SimulationUtil.getAttributeSelect(context, "attribute_Sequence");
		String titleKey =SimulationConstants.SELECT_ATTRIBUTE_TITLE;
		String attrGroup = SimulationUtil.getSchemaProperty(context, "relationship_SimulationAttributeGroup");
		// Selects the interfaces of the objects reached through the SimulationAttributeGroup
		// relationship.
		String grp ="from["+attrGroup+"].to."+SELECT_ATTRIBUTE_MXSYS_INTERFACE;

		
		StringList slObjectSelect = new StringList();
		slObjectSelect.add(SELECT_ID);
		slObjectSelect.add(SELECT_TYPE);
		slObjectSelect.add(SELECT_DESCRIPTION);
		slObjectSelect.add(titleKey);
		slObjectSelect.add(propParametersKey);
		slObjectSelect.add(grp);
		slObjectSelect.add("attribute.value");
		slObjectSelect.add(relActivityKey);
		slObjectSelect.add(SELECT_POLICY);
		
		StringList slRelSelect = new StringList();
		slRelSelect.add(seq);

		
		SimulationStructure simStruct = new SimulationStructure(this.getId(context), false);

		simStruct.setSelects(slRelSelect, slObjectSelect);		
		
		return simStruct.getsortedList(context, easyMode);
	}
	
	/**
	 * Uses the same selects as getOrderedStructure but calls getsortedList without the easyMode
	 * argument, so the structure's own default applies.
	 */
	public MapList getOrderedWorkflowStructure(Context context) throws Exception {
		
		String relActivityKey = SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_SimulationActivity"));
		String propParametersKey = SimulationUtil.getAttributeSelect(context, "attribute_Parameters");
		String seq = SimulationUtil.getAttributeSelect(context, "attribute_Sequence");
		String titleKey =SimulationConstants.SELECT_ATTRIBUTE_TITLE;
		String attrGroup = SimulationUtil.getSchemaProperty(context, "relationship_SimulationAttributeGroup");
		String grp ="from["+attrGroup+"].to."+SELECT_ATTRIBUTE_MXSYS_INTERFACE;

		StringList slObjectSelect = new StringList();
		slObjectSelect.add(SELECT_ID);
		slObjectSelect.add(SELECT_TYPE);
		slObjectSelect.add(SELECT_DESCRIPTION);
		slObjectSelect.add(titleKey);
		slObjectSelect.add(propParametersKey);
		slObjectSelect.add(grp);
		slObjectSelect.add("attribute.value");
		slObjectSelect.add(relActivityKey);
		slObjectSelect.add(SELECT_POLICY);
		
		StringList slRelSelect = new StringList();
		slRelSelect.add(seq);

		
		SimulationStructure simStruct = new SimulationStructure(this.getId(context), false);

		simStruct.setSelects(slRelSelect, slObjectSelect);		
		
		return simStruct.getsortedList(context);
	}


	/**
	 * Ordering here is computed by WorkflowOrder from this object's id, not by the relationship
	 * Sequence values used in getActivities.
	 */
	public MapList getOrderedActivities(Context context) throws FrameworkException {
		return new WorkflowOrder(this.getId(context), true).init(context);
	}

	/**
	 * Moves an activity one place up or down in the sequence.
	 *
	 * @param upOrDown
	 *            up = true,down=false
	 * @return true if the activity was moved
	 */
	public boolean moveActivity(Context context, String activityId, boolean upOrDown) throws FrameworkException {
		// First swaps the moved activity with its neighbour in the Definition flow chain. Any
		// failure there is swallowed, so the relationship sequences below are still processed.
		try {
			correctSequencesForMove(context, activityId, upOrDown);
		} catch (Exception e) {

		}
		String attribute_Sequence = SimulationUtil.getSchemaProperty(context, "attribute_Sequence");
		String propSequenceKey = SimulationUtil.getAttributeSelect(context, "attribute_Sequence");

		// The list is read after the XML change; because it is sorted by sequence, index minus or
		// plus one is the neighbour.
		MapList mlActivities = getActivities(context);

		int ActivitiesLength = mlActivities.size();

		int i = 0;
		int index = -1;
		int new_index = -1;
		boolean _doAction = false;

		String Id_Rel = "id[connection]";
		String strSequence, newSequence;
		String activityIdTest = null;

		try {
			// This first pass runs in its own transaction. It converts each sequence below 1024
			// into the packed form and finds the index of the moved activity.
			ContextUtil.startTransaction(context, true);

			for (i = 0; i < ActivitiesLength; i++) {
				Map test = (Map) mlActivities.get(i);

				String strRel = (String) test.get(Id_Rel);
				strSequence = (String) test.get(propSequenceKey);

				// A missing or non-numeric Sequence value throws NumberFormatException out of the
				// method.
				int sequenceRead = Integer.parseInt(strSequence);
				// Values of 1024 or more count as already packed: the upper part (value >> 10)
				// orders the activity and the lower ten bits stay with the relationship. A plain 3
				// becomes 3*1024+3 = 3075, which is upper 3 and lower 3. The map is updated too,
				// so the swap below reads the packed value.
				if (sequenceRead < 1024) {
					sequenceRead = sequenceRead * 1024 + sequenceRead;
					newSequence = Integer.toString(sequenceRead);
					test.put(propSequenceKey, newSequence);
					DomainRelationship.setAttributeValue(context, strRel, attribute_Sequence, newSequence);
				}

				activityIdTest = (String) test.get(SELECT_ID);

				// up=true targets the previous list entry and down targets the next. At the first
				// or last position, new_index falls outside the list and _doAction stays false.
				if (activityId.equals(activityIdTest)) {
					index = i;
					new_index = i + (upOrDown == true ? -1 : 1);
					// out of bounds, do nothing
					if (new_index >= 0 && new_index < ActivitiesLength)
						_doAction = true;
				}
			} // end loop through acts
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException fe) {
			ContextUtil.abortTransaction(context);
			throw fe;
		}

		// Nothing is swapped when the id was not found or the neighbour is out of range.
		if (!_doAction || index < 0 || new_index < 0)
			return false;

		Map mapMove = (Map) mlActivities.get(index);
		String strRel_i = (String) mapMove.get(Id_Rel);
		String strSeq_i = (String) mapMove.get(propSequenceKey);

		Map mapNew = (Map) mlActivities.get(new_index);
		String strRel_new = (String) mapNew.get(Id_Rel);
		String strSeq_new = (String) mapNew.get(propSequenceKey);

		// Only the upper parts are swapped; each relationship keeps its own lower part. Example:
		// moving 4100 (upper 4, lower 4) up past 3075 (3, 3) writes 3*1024+4 = 3076 for the moved
		// activity and 4*1024+3 = 4099 for its neighbour.
		int movingup = Integer.parseInt(strSeq_i);
		int fixed = Integer.parseInt(strSeq_new);

		int PerUp = (movingup >> 10);
		int PerLow = movingup - PerUp * 1024 * 1;

		int FixUp = (fixed >> 10);
		int FixLow = fixed - FixUp * 1024;

		int movinguprep = (int) FixUp * 1024 + PerLow;
		int fixedprep = (int) PerUp * 1024 + FixLow;

		// Both writes share one transaction, so the two sequences change together or not at all.
		try {
			ContextUtil.startTransaction(context, true);
			DomainRelationship.setAttributeValue(context, strRel_i, attribute_Sequence,
					Integer.toString(movinguprep));
			DomainRelationship.setAttributeValue(context, strRel_new, attribute_Sequence,
					Integer.toString(fixedprep));
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException fe) {
			ContextUtil.abortTransaction(context);
			throw fe;
		}
		return true;
	}

	/**
	 * Any failure in either step is printed to standard output and then rethrown to the caller.
	 */
	public void deleteActivity(Context context, String id) throws Exception {

		try {
			// Remove the mapping based on the activity being removed based on the
			// earlier connections/simulation structure of the process in the definition
			// attribute.
			ParameterUtil.removeMappingBeforeActivityDisconnect(context, id);

			// Recalculate the sequences of the activities after the removal of the earlier
			// mapping from process &
			// activity table
			String processID = this.getActId();
			// The value returned by getActId is what correctSequencesForDelete compares with
			// firstChildID and the flow item ids.
			correctSequencesForDelete(context, processID);
		} catch (Exception e) {
			System.out.println("ERROR : FAILED SETTING DEFINITION - DELETEATTRIBUTE FOR PLM 2.0 DATA MODEL");
			throw e;
		}

	}

	/**
	 * Unlinks an item from the SequenceFlow chain in the Definition XML and bridges the gap.
	 * Example: with flows A->B and B->C and B deleted, the A->B flow yields fromId A and the B->C
	 * flow yields toId C. Both flows are removed and a new A->C flow is appended; if B was
	 * firstChildID, C becomes it. A null or empty id does nothing.
	 */
	private void correctSequencesForDelete(Context context, String toDelete) throws Exception {

		if (null == toDelete || "".equals(toDelete)) {
			return;
		}

		String strDefinition = this.getAttributeDefinition(context);
		Document domDoc = XmlTableUtil.parseattributeXML(strDefinition);
		Element root = domDoc.getDocumentElement();
		String definitionfirstChild = root.getAttribute("firstChildID");
		Node resultNode = null;
		String toId = null;
		String fromId = null;

		NodeList nodesSequence = XmlTableUtil.getNodeListInDocUsingXPATH(domDoc, "SequenceFlows/SequenceFlow");

		// Special case: the deleted item heads the chain and only one flow exists. The chain
		// becomes empty, so firstChildID is cleared, that flow is dropped, and the result is saved
		// at once.
		if (toDelete.equals(definitionfirstChild) && nodesSequence.getLength() == 1) {

			root.setAttribute("firstChildID", "");

			Node resultNodeSquence = nodesSequence.item(0);
			Node parent = resultNodeSquence.getParentNode();
			resultNode = parent.removeChild(resultNodeSquence);
			W3CUtil.saveXMLIntoAttribute(context, this, "Definition", domDoc);
			return;
		}

		int length = nodesSequence.getLength();
		// Ids are compared case-insensitively; the loop stops once both the incoming and the
		// outgoing flow have been found.
		for (int i = 0; i < nodesSequence.getLength(); i++) {
			if (toId != null && fromId != null) {
				break;
			}
			Node resultNodeSquence = nodesSequence.item(i);
			// Keeps the SequenceFlows parent so the bridging flow can still be appended there
			// after the matched flows are removed.
			if (resultNode == null)
				resultNode = resultNodeSquence.getParentNode();

			NamedNodeMap atributemap = resultNodeSquence.getAttributes();

			String attributetoId = null != atributemap.getNamedItem("toFlowItemID")
					? atributemap.getNamedItem("toFlowItemID").getNodeValue() : null;

			// deleting activity to activity connections
			if (null != attributetoId && toDelete.equalsIgnoreCase(attributetoId)) {

				// An incoming flow without a source gives an empty fromId, which still counts as
				// found; the empty attribute is left off the bridge below.
				fromId = null != atributemap.getNamedItem("fromFlowItemID")
						? atributemap.getNamedItem("fromFlowItemID").getNodeValue() : "";

				Node parent = resultNodeSquence.getParentNode();
				parent.removeChild(resultNodeSquence);

			} else {
				String attributefromId = null != atributemap.getNamedItem("fromFlowItemID")
						? atributemap.getNamedItem("fromFlowItemID").getNodeValue() : null;

				// deleting activity to activity connections
				if (null != attributefromId && toDelete.equalsIgnoreCase(attributefromId)) {
					toId = null != atributemap.getNamedItem("toFlowItemID")
							? atributemap.getNamedItem("toFlowItemID").getNodeValue() : "";

					Node parent = resultNodeSquence.getParentNode();
					parent.removeChild(resultNodeSquence);

					// Deleting the head of the chain makes its successor the new head.
					if (definitionfirstChild.equalsIgnoreCase(toDelete))
						root.setAttribute("firstChildID", toId);

				}
				// deleting the last Activity which has no connections
				else if (length == 2) {
					// Two-flow case where this flow does not touch the deleted item: its target is
					// stored in toId. If the flow has no target and the deleted item was the head,
					// this flow's source becomes the new head.
					toId = null != atributemap.getNamedItem("toFlowItemID")
							? atributemap.getNamedItem("toFlowItemID").getNodeValue() : null;

					if (null == toId && definitionfirstChild.equalsIgnoreCase(toDelete))
						root.setAttribute("firstChildID", attributefromId);

				}
			}
		}

		// Bridges from the predecessor to the successor, with executionMode set to "always".
		if (fromId != null && toId != null) {
			// To add connection equal to deleted one

			Element addChild = domDoc.createElement("SequenceFlow");
			addChild.setAttribute("executionMode", "always");
			if (!fromId.equalsIgnoreCase("")) {
				addChild.setAttribute("fromFlowItemID", fromId);
			}
			if (!toId.equalsIgnoreCase("")) {
				addChild.setAttribute("toFlowItemID", toId);
			}
			Node oldChild = resultNode.appendChild(addChild);
		}
		// if deleted object is the last to connect in the sequence
		else if (toDelete.equals(definitionfirstChild) && length == 0) {
			// No flows at all and the head was deleted, so firstChildID is cleared.
			root.setAttribute("firstChildID", "");
		}

		W3CUtil.saveXMLIntoAttribute(context, this, "Definition", domDoc);

	}

	/**
	 * Finds the flow that links the moved activity to its neighbour and swaps the two item ids
	 * throughout the Definition text. Moving up looks for the flow whose toFlowItemID is the moved
	 * activity's internal id, which gives its predecessor as fromId. Moving down looks for the
	 * flow whose fromFlowItemID matches, which gives its successor as toId. Without a match one
	 * side stays null and nothing is written.
	 */
	private void correctSequencesForMove(Context context, String activityId, boolean upOrDown) throws Exception {
		String strDefinition = getAttributeDefinition(context);
		SimulationActivity activity = new SimulationActivity(activityId);
		String internalIdMoved = "";
		String fromId = null;
		String toId = null;

		try {
			internalIdMoved = activity.getInternalId(context);

			Document domDoc = XmlTableUtil.parseattributeXML(strDefinition);
			NodeList nodesSequence = XmlTableUtil.getNodeListInDocUsingXPATH(domDoc, "SequenceFlows/SequenceFlow");

			for (int i = 0; i < nodesSequence.getLength(); i++) {
				Node resultNode = nodesSequence.item(i);
				NamedNodeMap atributemap = resultNode.getAttributes();

				if (upOrDown) {
					toId = null != atributemap.getNamedItem("toFlowItemID")
							? atributemap.getNamedItem("toFlowItemID").getNodeValue() : null;

					if (null != toId && internalIdMoved.equalsIgnoreCase(toId)) {
						fromId = null != atributemap.getNamedItem("fromFlowItemID")
								? atributemap.getNamedItem("fromFlowItemID").getNodeValue() : null;
						break;
					}

				} else {
					fromId = null != atributemap.getNamedItem("fromFlowItemID")
							? atributemap.getNamedItem("fromFlowItemID").getNodeValue() : null;
					if (null != fromId && internalIdMoved.equalsIgnoreCase(fromId)) {
						toId = null != atributemap.getNamedItem("toFlowItemID")
								? atributemap.getNamedItem("toFlowItemID").getNodeValue() : null;
						break;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}

		// replace Id in definition of activity1 to id activity2 and vice versa
		String tempChar = "ZZZZZZZ";

		// The three-step swap goes through a placeholder so the second replacement does not also
		// catch ids already replaced. Example: predecessor P and moved M: M becomes the
		// placeholder, then P becomes M, then the placeholder becomes P. replaceAll treats each id
		// as a regular expression and replaces it wherever it appears in the text.
		if (fromId != null && toId != null) {
			strDefinition = strDefinition.replaceAll(toId, tempChar);
			strDefinition = strDefinition.replaceAll(fromId, toId);
			strDefinition = strDefinition.replaceAll(tempChar, fromId);

			setAttributeValue(context, "Definition", strDefinition);

		}
	}

	/**
	 * signal EED Job Exec Completed
	 */
	public void signalEEDJobExecCompleted(Context context, String eedSID, String execStatus)
			throws FrameworkException, MatrixException, Exception {
		// Marks this simulation up to date and touches it only when every activity reports up to
		// date; the first stale activity ends the scan. With no activities, the simulation is
		// marked up to date.
		boolean isUpToDate = true;
		MapList mlActivities = getActivities(context);
		Iterator itrActivities = mlActivities.iterator();

		while (itrActivities.hasNext()) {
			String activityId = (String) ((Map) itrActivities.next()).get(SELECT_ID);
			SimulationActivity simActivity = new SimulationActivity(activityId);
			if (isUpToDate && !(simActivity.isUpToDate(context))) {
				isUpToDate = false;
				break;
			}
		}

		if (isUpToDate) {
			ImpactUtil.setObjectUpToDate(context, this.getId(context));
			// touch the object
			SlmUtil.touchObject(context, this.getId(context));
		}
	}

	/**
	 * Creates a data-transfer job under the process named by map key REPLACE_PROCESS_ID and
	 * returns the JobInfo XML. It also reads McsUrl (the app URL), CosServer, Name (the job title,
	 * defaulting to dataTransfer_Job), model_key (stored as the description), and whatever
	 * JobDescriptor.buildDataOpJob reads. Any failure aborts the transaction and is rethrown as a
	 * MatrixException that carries only the message.
	 */
	public static String buildDataOpJob(Context context, Map map) throws Exception {
		String mcsUrl = (String) map.get("McsUrl");
		String cosServer = (String) map.get("CosServer");
		String appResource = "/resources/slmservices";
		String strDefinition = JobDescriptor.buildDataOpJob(context, map);
		DomainObject objProcess = new DomainObject();
		objProcess.setId((String) map.get("REPLACE_PROCESS_ID"));

		String strDoRelJob = SimulationUtil.getSchemaProperty(context, "relationship_SimulationJob");
		String strDoTypeJob = SimulationUtil.getSchemaProperty(context, "type_SimulationJob");

		String fileName = "model.xml";
		DomainObject job = null;
		try {
			ContextUtil.startTransaction(context, true);
			com.matrixone.jdom.Element element = new com.matrixone.jdom.Element("Job");
			// Resolves the COS server name to record in the job; getAppData requests its ticket
			// with this same name.
			String cosDefault = SimulationHost.getCosDefaultServerName(context, cosServer);
			element.setAttribute("CosServer", cosDefault);
			com.matrixone.jdom.Element runData = new com.matrixone.jdom.Element("RunData");
			element.addContent(runData);
			// create job
			job = DomainObject.newInstance(context, strDoTypeJob);

			String jobTitle = (String) map.get("Name");
			String projectSpace = (String) map.get("model_key");

			// generate JobTitle
			if (jobTitle == null || "".equals(jobTitle))
				jobTitle = "dataTransfer_Job";

			// The name is made unique from the title; the Title attribute below calls
			// getUniqueName again.
			String JobName = job.getUniqueName(jobTitle);

			job.createAndConnect(context, strDoTypeJob, JobName, strDoRelJob, objProcess, true);
			job.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_Title"),
					job.getUniqueName(jobTitle));
			job.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_RunStatus"),
					"NotStarted");
			// Definition receives only the small Job/RunData skeleton; the full description from
			// JobDescriptor goes into the checked-in model.xml file.
			job.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_Definition"),
					XMLUtil.toXML(element));

			// set the projectspace
			if (projectSpace != null)
				job.setDescription(context, projectSpace);
			else
				job.setDescription(context, "");
			String fileAscii = "UTF-8";
			String tmpDir = System.getProperty("java.io.tmpdir");
			// A random UUID subdirectory keeps concurrent calls from writing to the same
			// model.xml.
			String checkoutDir = tmpDir + File.separator + UUID.randomUUID();
			File checkoutDir_file = new File(checkoutDir);
			if (!checkoutDir_file.exists()) {
				checkoutDir_file.mkdirs();
			} else {
				System.out.println("files exist");
			}
			File temp_file = new File(checkoutDir, fileName);
			XMLUtil.writeXMLFile(strDefinition, temp_file, fileAscii);
			// Checks the file in with the generic format; the temporary file and directory are
			// removed afterwards, but only on this success path.
			job.checkinFile(context, true, true, "", "generic", fileName, checkoutDir);
			temp_file.delete();
			checkoutDir_file.delete();

			ContextUtil.commitTransaction(context);

			// getAppData runs after the commit, so the job already exists if building the response
			// fails.
			return getAppData(context, job, mcsUrl, appResource, cosDefault, map);
		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			throw new MatrixException(e.getMessage());
		}
	}

	/**
	 * Builds the JobInfo response. The Application element is named "adhoc" when appName says so,
	 * otherwise "Execution". It holds a PLMObject reference to the job (type, name, revision and
	 * physicalid as attributes, the object id as text), a CsrfUrl on cloud, AppUrl and
	 * AppResource. An EEDTicket granting MODIFY on the job for COSServer follows, then a copy of
	 * the execution-service info root.
	 */
	private static String getAppData(Context context, DomainObject job, String appUrl, String appResource,
			String COSServer, Map map) throws Exception {
		com.matrixone.jdom.Document doc = XmlTableUtil.createDocument("JobInfo");
		String appName = (String) map.get("appName");
		com.matrixone.jdom.Element applicationElement = new com.matrixone.jdom.Element("Application");
		com.matrixone.jdom.Element job_ref = new com.matrixone.jdom.Element("PLMObject");
		job_ref.setAttribute(new Attribute("type", SimulationUtil.getSchemaProperty(context, "type_SimulationJob")));
		job_ref.setAttribute(new Attribute("name", job.getName()));
		job_ref.setAttribute(new Attribute("revision", job.getRevision()));
		job_ref.setAttribute(new Attribute("physicalid", job.getInfo(context, "physicalid")));
		job_ref.setText(job.getId(context));
		if (appName != null && "adhoc".equals(appName)) {
			applicationElement.setAttribute("name", appName);
		}else {
			applicationElement.setAttribute("name", "Execution");
		}
		applicationElement.addContent(job_ref);
		if (SimulationUtil.isCloud(context)) {
			applicationElement.addContent((new com.matrixone.jdom.Element("CsrfUrl")).setText("/token/CSRF"));
		}
		com.matrixone.jdom.Element urlElement = new com.matrixone.jdom.Element("AppUrl").setText(appUrl);
		com.matrixone.jdom.Element appResourceElement = new com.matrixone.jdom.Element("AppResource")
				.setText(appResource);
		applicationElement.addContent(urlElement);
		applicationElement.addContent(appResourceElement);
		doc.getRootElement().addContent(applicationElement);

		// To get EEDTicket.
		String ticket = SMAExePlmServices
				.getTicketUsingM1Ids(new String[] { job.getId(context) }, new String[] { "MODIFY" }, context, COSServer);
		com.matrixone.jdom.Element eed = new com.matrixone.jdom.Element("EEDTicket");
		eed.setText(ticket);
		doc.getRootElement().addContent(eed);

		String strXML = "";
		String lock = "";
			synchronized (lock) {
				com.matrixone.jdom.Document eedDoc = XMLUtil
						.parseXML(SMAExePlmServices.getEEDInfoWithoutEncoding());
				com.matrixone.jdom.Element eedroot = eedDoc.getRootElement();
				// The root is cloned because a JDOM element can belong to only one parent.
				doc.getRootElement().addContent((com.matrixone.jdom.Element) eedroot.clone());
				strXML = XMLUtil.toXML(doc);
			}
			return strXML;
	}

	/**
	 * These overloads default COSServer to an empty string and hasLocalExe to false.
	 */
	public com.matrixone.jdom.Document buildExeJob(Context context, String execName, String appUrl, String installPath,
			String appName) throws Exception {
		return buildExeJob(context, execName, appUrl, installPath, appName, "", false);
	}

	public com.matrixone.jdom.Document buildExeJob(Context context, String execName, String appUrl, String installPath,
			String appName, boolean hasLocalExe) throws Exception {
		return buildExeJob(context, execName, appUrl, installPath, appName, "", hasLocalExe);
	}
	
	public com.matrixone.jdom.Document buildExeJob(Context context, String execName, String appUrl, String installPath,
			String appName, String COSServer) throws Exception {
		return buildExeJob(context, execName, appUrl, installPath, appName, COSServer, false);
	}

	/**
	 * Creates an execution job for this simulation or activity inside one transaction and returns
	 * the JobInfo document. An activity must be non-empty, and its job is connected to the first
	 * related object of the Simulation kind; any other object gets the job directly.
	 * JobDescriptor.buildExe fills the job's Definition, and its result decides HasLocalHost. Any
	 * exception aborts the transaction and is rethrown.
	 */
	public com.matrixone.jdom.Document buildExeJob(Context context, String execName, String appUrl, String installPath,
			String appName, String COSServer, boolean hasLocalExe) throws Exception {
		String SID = getId(context);
		Simulation proc1 = new Simulation();
		proc1.setId(SID);
		String strDoRelJob = SimulationUtil.getSchemaProperty(context, "relationship_SimulationJob");
		String strDoTypeJob = SimulationUtil.getSchemaProperty(context, "type_SimulationJob");

		ContextUtil.startTransaction(context, true);
		try {
			DomainObject jobObject = DomainObject.newInstance(context, strDoTypeJob);

			// The name prefix keeps only the letters, digits and spaces of the title. For example,
			// "Wing-load #2" at revision A gives "Wingload 2_A_Job-" before getUniqueName makes it
			// unique.
			char[] tmpRef = proc1.getAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_Title")).toCharArray();
			StringBuilder jobTitle = new StringBuilder();
			for (int i = 0; i < tmpRef.length; i++) {
				if (Character.isLetterOrDigit(tmpRef[i]) || tmpRef[i] == ' ') {
					jobTitle.append(tmpRef[i]);
				}
			}

			// get allowed activity type
			String strDoTypeSimulationActivity = SimulationUtil.getSchemaProperty(context, "type_SimulationActivity");

			// A title with no usable characters falls back to the Simulation type name.
			if (jobTitle.length() == 0)
				jobTitle.append(SimulationUtil.getSchemaProperty(context, "type_Simulation"));

			String strRev = proc1.getInfo(context, SELECT_REVISION);

			String jobName = jobObject.getUniqueName(jobTitle.toString() + "_" + strRev + "_Job-");

			boolean isActivity = SimulationUIUtil.checkifBOisKindOF(context, proc1,
					new StringList(strDoTypeSimulationActivity), null);

			// reconnect job object to activity if process
			DomainObject job = new DomainObject();

			if (isActivity) {
				SimulationActivity activity2 = new SimulationActivity(SID);
				// An empty activity cannot be run; the localized error aborts the transaction
				// through the catch below.
				if (activity2.isActivityEmpty(context)) {
					throw new Exception(
							SimulationUtil.getI18NString(context, "Error.Job.EmptySimulationActivity"));
				}
				StringList preSelects = new StringList(1);
				preSelects.add(SELECT_ID);
				String relSimulationActivity = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
				String typeSimulation = SimulationUtil.getSchemaProperty(context, "type_Simulation");
				// Queries related objects of type SIMULATIONS over SimulationActivity with both
				// direction flags set, then keeps the first one that is a kind of Simulation as
				// the job's parent.
				MapList relatedSimlist = proc1.getRelatedObjects(context, relSimulationActivity,
						SimulationUtil.getSchemaProperty(context, "type_SIMULATIONS"),
						preSelects, null, true, true, (short) 0, null, null, 0, null, null, null);
				String simID2 = "";
				if (relatedSimlist.size() > 0) {
					Iterator Itr = relatedSimlist.iterator();
					boolean hasKindOfProcess = false;
					while (Itr.hasNext()) {
						Map infoMap1 = (Map) Itr.next();
						simID2 = (String) infoMap1.get(SELECT_ID);
						if (simID2 != null && simID2.length() > 0) {
							DomainObject simObject = new DomainObject(simID2);
							hasKindOfProcess = SimulationUIUtil.checkifBOisKindOF(context, simObject,
									new StringList(typeSimulation), null);
							if (hasKindOfProcess) {
								job.setId(simID2);
								break;
							}
						}
					}
				}
			} else {
				job.setId(SID);
			}

			// create job
			jobObject.createAndConnect(context, strDoTypeJob, jobName, strDoRelJob, job, true);

			// set some default sandbox attributes for job
			jobObject.setAttributeValue(context, ATTRIBUTE_TITLE, proc1.getJobTitleForDisplay(context));
			jobObject.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_RunStatus"),
					"NotStarted");

			String jobID = jobObject.getId(context);

			jobObject.setDescription(context, proc1.getJobDescription(context));

			com.matrixone.jdom.Document doc = XmlTableUtil.createDocument("Job");

			// Fills the job document from this object viewed as an activity, and returns whether a
			// local host will run the job.
			boolean isHost = JobDescriptor.buildExe(context, doc, new SimulationActivity(SID), jobID, jobName, installPath, COSServer, hasLocalExe);

			XmlTableUtil.setDocument(context, jobID, "attribute_Definition", doc);

			// send back the EEDInfo
			String jobId = jobObject.getInfo(context, SELECT_ID);
			String jobPhyId = jobObject.getInfo(context, "physicalid");

			com.matrixone.jdom.Document jobDoc = XmlTableUtil.createDocument("JobInfo");

			com.matrixone.jdom.Element job_ref = new com.matrixone.jdom.Element("PLMObject");
			job_ref.setAttribute(new Attribute("type", strDoTypeJob));
			job_ref.setAttribute(new Attribute("name", jobObject.getName()));
			job_ref.setAttribute(new Attribute("revision", jobObject.getRevision()));
			job_ref.setAttribute(new Attribute("physicalid", jobPhyId));
			job_ref.setText(jobId);

			com.matrixone.jdom.Element urlElement = new com.matrixone.jdom.Element("AppUrl").setText(appUrl);
			com.matrixone.jdom.Element appResourceElement = new com.matrixone.jdom.Element("AppResource").setText("/resources/slmservices");
			com.matrixone.jdom.Element hasLocalHostElement = new com.matrixone.jdom.Element("HasLocalHost");
			if (isHost) {
				hasLocalHostElement.setText("true");
			} else {
				hasLocalHostElement.setText("false");
			}

			com.matrixone.jdom.Element applicationElement = new com.matrixone.jdom.Element("Application");
			if (appName == null || "".equals(appName)) {
				applicationElement.setAttribute("name", "Execution");
			} else {
				applicationElement.setAttribute("name", appName);
			}
			applicationElement.addContent(job_ref);
			if (SimulationUtil.isCloud(context)) {
				applicationElement.addContent((new com.matrixone.jdom.Element("CsrfUrl")).setText("/token/CSRF"));
			}

			// collect the stations belonging to the default COS server
			String cosDefault = SimulationHost.getCosDefaultServerName(context, COSServer);
			Iterator atts = SimulationHost.getAllHosts(context).iterator();
			StringBuffer stns = new StringBuffer();
			while (atts.hasNext()) {
				Map atmap = ((Map) atts.next());
				String stName = ((String)atmap.get("name"));
				String stId = (String) atmap.get("id");
				if(null == stId || stId.length() == 0 || null == stName || stName.length() == 0) {
					continue;
				}
				String[] sp = stName.split("@@");
				String sName = sp[0];
				String cName = "";
				if(sp.length > 1) {
					cName = sp[1];
				}
				if(!cName.equals(cosDefault)) {
					continue;
				}
				if(stns.length() > 0) {
					stns.append(' ');
				}
				stns.append(sName);
			}
			applicationElement.setAttribute("stations",stns.toString());
			if (SimulationUtil.isCloud(context)) {
				applicationElement.addContent((new com.matrixone.jdom.Element("CsrfUrl")).setText("/token/CSRF"));
			}
			applicationElement.addContent(urlElement);
			applicationElement.addContent(appResourceElement);
			applicationElement.addContent(hasLocalHostElement);
			jobDoc.getRootElement().addContent(applicationElement);

			// EEDS tickets
			String ticket = SMAExePlmServices
					.getTicketUsingM1Ids(new String[] { jobID }, new String[] { "MODIFY" }, context, cosDefault);
			// The ticket just requested is for the resolved default COS server, while the EED info
			// below is fetched with the COSServer argument as given.
			com.matrixone.jdom.Element eed = new com.matrixone.jdom.Element("EEDTicket");
			eed.setText(ticket);
			jobDoc.getRootElement().addContent(eed);

			String lock = "";
				synchronized (lock) {
					com.matrixone.jdom.Document eedDoc = XMLUtil
							.parseXML(SMAExePlmServices.getEEDInfoWithoutEncoding(context,COSServer));
					com.matrixone.jdom.Element eedroot = eedDoc.getRootElement();
					jobDoc.getRootElement().addContent((com.matrixone.jdom.Element) eedroot.clone());
				}
			
			ContextUtil.commitTransaction(context);
			return jobDoc;

		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			throw e;
		}
	}

	
	/**
	 * Reads an execution option: the Value text of the Property with that name anywhere under the
	 * Definition root. The lookup happens only when an ExecutionConfig element with at least one
	 * child node exists; otherwise prohibitString, or an empty string, is returned. A non-empty
	 * objectPathPolicy turns the raw value into its localized range value.
	 */
	public String getExecutionOptionFieldValue(Context context, String optionName, String objectPathPolicy,
			String prohibitString) throws Exception {
		// get execution options
		String optionVal = prohibitString != null ? prohibitString : "";

		Document oldDoc = XmlTableUtil.parseattributeXML(getAttributeDefinition(context));

		Element option = W3CUtil.findElement(oldDoc, ".//ExecutionConfig");
		if (option != null && option.getChildNodes().item(0) != null) {
			Element valEle = W3CUtil.findElement(oldDoc.getDocumentElement(),
					".//Properties/Property[@name='" + optionName + "']/Value");
			if (valEle != null) {
				optionVal = W3CUtil.getTextContent(valEle);
			}
		}

		if (objectPathPolicy != null && objectPathPolicy.length() > 0) {
			optionVal = SimulationUtil.getI18NRangeValue(context, optionVal, objectPathPolicy);
		}
		return optionVal;
	}

	/**
	 * Returns the job-title option, or an empty string when it is unset.
	 */
	public String getJobTitle(Context context) throws Exception {
		return getExecutionOptionFieldValue(context, "jobTitle", "", "");
	}
	
	// Falls back to the object's title or name when no job title option is set

	public String getJobTitleForDisplay(Context context) throws Exception {
		String jobTitle = getJobTitle(context);

		if (jobTitle == null || jobTitle.equalsIgnoreCase("")) {
			// Activities use the Title attribute, or the name when Title is empty, unchanged.
			if (isKindOf(context, SimulationConstants.TYPE_SIMULATION_ACTIVITY)) {
				String attrTitle = this.getAttributeValue(context,
						ATTRIBUTE_TITLE);
				if (attrTitle == null || attrTitle.equalsIgnoreCase("")) {
					jobTitle = getName();
				} else {
					jobTitle = attrTitle;
				}
			} else {
				// For other objects, the chosen title is followed directly by the revision and the
				// current time in "yyyy.MMM.dd HH:mm:ss" form, with no separators, so each call
				// can give a different title.
				String attrTitle = this.getAttributeValue(context,
						ATTRIBUTE_TITLE);
				java.text.SimpleDateFormat dateformatter = new java.text.SimpleDateFormat(
						"yyyy.MMM.dd HH:mm:ss");
				java.util.Date today = new java.util.Date();
				String timeINC = dateformatter.format(today);
				if (attrTitle == null || attrTitle.equalsIgnoreCase("")) {
					jobTitle = getName();
				} else {
					jobTitle = attrTitle;
				}
				jobTitle = jobTitle + this.getRevision() + timeINC;
			}
		}
		return jobTitle;
	}

	/**
	 * Returns the job-description option, or an empty string when it is unset.
	 */
	public String getJobDescription(Context context) throws Exception {
		return getExecutionOptionFieldValue(context, "jobDescription", "", "");
	}

	/**
	 * Sets one execution option in Definition's ExecutionConfig/Properties, creating that section
	 * from the SMAWflModelConfig descriptor when it is missing. JobTitle, JobDescription,
	 * LogLevel, modelUseFixedSeed and modelSeedValue match case-insensitively; a missing Property
	 * is copied from the descriptor before its Value is set. SCExecutionDirectories matches
	 * exactly and is built by hand. Other names change no value, but Definition is still
	 * rewritten.
	 */
	public void setExecutionOptions(Context context, String optionName, String value) throws Exception {

		// add job title based on user constrain
		InputStream is = ExtensionLibrary.getUpdatedInstance().getExtDescriptorInputStream("SMAWflModelConfig");
		Document oldDoc = XmlTableUtil.parseattributeXML(getAttributeDefinition(context));
		Element docElem = oldDoc.getDocumentElement();

		Node activityInfo = W3CUtil.findElement(oldDoc.getDocumentElement(), "./ExecutionConfig/Properties");

		Node propertyNode = null;

		Document fileDocName = XmlTableUtil.parseInputStream(is);
		Element fileDocRoot = fileDocName.getDocumentElement();

		// Without an ExecutionConfig section, the descriptor's Properties node is edited and later
		// imported into the Definition document.
		if (activityInfo != null)
			propertyNode = activityInfo;
		else
			propertyNode = W3CUtil.findElement(fileDocRoot, "./Properties");

		if (optionName.equalsIgnoreCase("JobTitle")) {
			// The "//" paths search the whole document that owns propertyNode, not only the part
			// below it.
			Element jobTitle = W3CUtil.findElement(propertyNode, "//Properties/Property[@name='jobTitle']/Value");
			if (jobTitle != null) {
				W3CUtil.setTextContent(jobTitle, value);
			} else {
				Element e = W3CUtil.findElement(fileDocName, "//Properties/Property[@name='jobTitle']");
				propertyNode.appendChild(oldDoc.importNode(e, true));
				jobTitle = W3CUtil.findElement(propertyNode, "//Properties/Property[@name='jobTitle']/Value");
				W3CUtil.setTextContent(jobTitle, value);
			}
		} else if (optionName.equalsIgnoreCase("JobDescription")) {
			Element jobDescription = W3CUtil.findElement(propertyNode,
					"//Properties/Property[@name='jobDescription']/Value");
			if (jobDescription != null) {
				W3CUtil.setTextContent(jobDescription, value);
			} else {
				Element e = W3CUtil.findElement(fileDocName, "//Properties/Property[@name='jobDescription']");
				propertyNode.appendChild(oldDoc.importNode(e, true));
				jobDescription = W3CUtil.findElement(propertyNode, "//Properties/Property[@name='jobDescription']/Value");
				W3CUtil.setTextContent(jobDescription, value);
			}
		} else if (optionName.equalsIgnoreCase("LogLevel")) {
			Element logLevel = W3CUtil.findElement(propertyNode, "//Properties/Property[@name='logLevel']/Value");
			if (logLevel != null) {
				W3CUtil.setTextContent(logLevel, value);
			} else {
				Element e = W3CUtil.findElement(fileDocName, "//Properties/Property[@name='logLevel']");
				propertyNode.appendChild(oldDoc.importNode(e, true));
				logLevel = W3CUtil.findElement(propertyNode, "//Properties/Property[@name='logLevel']/Value");
				W3CUtil.setTextContent(logLevel, value);
			}
		} else if (optionName.equalsIgnoreCase("modelUseFixedSeed")) {
			Element modelUseFixedSeed = W3CUtil.findElement(propertyNode,
					"//Properties/Property[@name='modelUseFixedSeed']/Value");
			if (modelUseFixedSeed != null) {
				W3CUtil.setTextContent(modelUseFixedSeed, value);
			} else {
				Element e = W3CUtil.findElement(fileDocName, "//Properties/Property[@name='modelUseFixedSeed']");
				propertyNode.appendChild(oldDoc.importNode(e, true));
				modelUseFixedSeed = W3CUtil.findElement(propertyNode,
						"//Properties/Property[@name='modelUseFixedSeed']/Value");
				W3CUtil.setTextContent(modelUseFixedSeed, value);
			}
		} else if (optionName.equalsIgnoreCase("modelSeedValue")) {
			Element modelSeedValue = W3CUtil.findElement(propertyNode,
					"//Properties/Property[@name='modelSeedValue']/Value");
			if (modelSeedValue != null) {
				W3CUtil.setTextContent(modelSeedValue, value);
			} else {
				Element e = W3CUtil.findElement(fileDocName, "//Properties/Property[@name='modelSeedValue']");
				propertyNode.appendChild(oldDoc.importNode(e, true));
				modelSeedValue = W3CUtil.findElement(propertyNode, "//Properties/Property[@name='modelSeedValue']/Value");
				W3CUtil.setTextContent(modelSeedValue, value);
			}
		} else if ("SCExecutionDirectories".equals(optionName)) {

			// If the lookup or the text update throws, a string-typed Property with a Value child
			// is created and Definition is saved immediately; it is saved again at the end.
			try {
				// Simple element
				Element node = W3CUtil.findElement(propertyNode,
						"//Properties/Property[@name='SCExecutionDirectories']/Value");
				W3CUtil.setTextContent(node, value);
			} catch (Exception e) {
				Element prop = W3CUtil.newElement(propertyNode, "Property");
				prop.setAttribute("name", "SCExecutionDirectories");
				prop.setAttribute("type", "string");
				propertyNode.appendChild(prop);

				Element valT = W3CUtil.newElement(prop, "Value");
				prop.appendChild(valT);
				valT.setTextContent(value);
				W3CUtil.saveXMLIntoAttribute2(context, this, "Definition", oldDoc);
			}
		}

		// Attaches a deep copy of the edited descriptor Properties under a new ExecutionConfig
		// element.
		if (activityInfo == null) {
			Node node = oldDoc.importNode(propertyNode, true);
			docElem.appendChild(oldDoc.createElement("ExecutionConfig"));
			XmlTableUtil.getNodeInDocUsingXPATH(docElem, "ExecutionConfig").appendChild(node);
		}
		// write back to definition
		W3CUtil.saveXMLIntoAttribute2(context, this, "Definition", oldDoc);
	}

	/**
	 * Program form: sets each execution option of the packed "requestMap" (jobTitle,
	 * jobDescription, logLevel, ...) on the simulation given there as "parentOID"; options
	 * without a value are left as they are.
	 */
	public static void SaveValuesInXmlOfProcess(Context context, String[] args) throws Exception {
		Map requestMap = (Map) ((Map) matrix.db.JPO.unpackArgs(args)).get("requestMap");
		Simulation simulation = new Simulation((String) requestMap.get("parentOID"));
		// Each non-null entry calls setExecutionOptions, which reads and rewrites Definition once
		// per key; keys that are not option names still cause a rewrite.
		for (Object key : requestMap.keySet()) {
			Object value = requestMap.get(key);
			if (value != null && !"parentOID".equals(key)) {
				simulation.setExecutionOptions(context, (String) key, (String) value);
			}
		}
	}

	/**
	 * Returns true when getRelatedObject finds an object over SimulationTemplateContent (flag
	 * false) with a non-empty id; a null id and an empty id both count as no template.
	 */
	public boolean isTemplateParent(Context context) throws Exception {

		// Map process Templates
		String strTemplatContent = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateContent");
		StringList slProcessSelect = new StringList();
		slProcessSelect.addElement(SELECT_ID);
		String RelWhereClause = "";
		Map mapSimulationTemplate = getRelatedObject(context, strTemplatContent, false, slProcessSelect, null);
		String SimulationTemplateID = "";
		if (mapSimulationTemplate != null) {
			SimulationTemplateID = (String) mapSimulationTemplate.get(SELECT_ID);
		} else {
			SimulationTemplateID = "";
		}

		if (SimulationTemplateID == null || "".equalsIgnoreCase(SimulationTemplateID)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Creates a default process using the given xml descriptor: sets the title,
	 * the initial categories, the Definition and the Parameters attributes.
	 *
	 * @return the id of the created process
	 */
	public String createDefaultProcess(Context context, String str, InputStream is)
			throws Exception {

		// The name is made unique from str, with revision "-", the Simulation policy and the vault
		// from the vault_eServiceProduction schema property. The object must exist before the
		// attribute setters below run.
		String strDoTypeSimulation = SimulationUtil.getSchemaProperty(context, "type_Simulation");
		String dsVaultId = PropertyUtil.getSchemaProperty(context, "vault_eServiceProduction");
		String strDoRev = "-";
		String strDoPolicy = SimulationUtil.getSchemaProperty(context, "policy_Simulation");

		this.createObject(context, strDoTypeSimulation, this.getUniqueName(str), strDoRev, strDoPolicy, dsVaultId);

		this.setAttributeValue(context, ATTRIBUTE_TITLE, str);

		// Add all enovia categories
		this.addInitialCategories(context);

		this.setDefinitionAttribute(context, is);

		// set the parameters for process
		this.setParametersAttribute(context);

		return getId(context);

	}

	/**
	 * Parses the stream and stores it as the Parameters attribute. A parse or save failure is only
	 * printed, so callers cannot tell that it failed.
	 */
	@SuppressWarnings("deprecation")
	public void setParameterAttribute(Context context, InputStream is) {

		// set the parameters for process
		try {
			// read Descriptor file
			Document doc = XmlTableUtil.parseInputStream(is);

			// remain consistent with interface
			W3CUtil.saveXMLIntoAttribute(context, this, "Parameters", doc);
		} catch (Exception e) {
			System.out.println("ERROR : FAILED SETTING ATTRIBUTE DEFINITION OF Activity");
		}
	}

	/**
	 * Returns "tosca" only for a Topology Optimization simulation with exactly one ordered
	 * activity. That activity's step order must have six steps, and its second and third steps
	 * must both use one of the two listed adapter extensions. Every other case gives "Execution".
	 */
	public String getAppNameForCOS(Context context) throws Exception {
		String appName = "Execution";
		String simKindValue = getAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind") );
		if ("Topology Optimization".equals(simKindValue)) {
			MapList mapActivities = getOrderedActivities(context);
			if (mapActivities.size() == 1) {
				StringList list = new StringList();
				list.add("com.lanvebex.sma.adapter.ToscaInput");
				list.add("com.lanvebex.sma.adapter.ToscaExec");

				String actId = (String) ((Map) mapActivities.get(0)).get(SELECT_ID);
				SimulationActivity activity = new SimulationActivity(actId);
				StepOrder stepOrder = new StepOrder(activity, false, activity.getAttributeDefinition(context), null);
				MapList mapSteps = stepOrder.init(context);
				if (mapSteps.size() == 6) {
					String firstExtName = (String) ((Map) mapSteps.get(1)).get("extensionName");
					String secondExtName = (String) ((Map) mapSteps.get(2)).get("extensionName");
					if (list.contains(firstExtName) && list.contains(secondExtName)) {
						appName = "tosca";
					}
				}
			}
		}
		return appName;
	}

	/**
	 * Creates a simulation from the processName, processDesc, processRev, processKind and
	 * processPolicy entries. It returns the new object's physicalid under "id", its cestamp, and
	 * the internal id of its Definition.
	 */
	public Map<String, String> createProcess(Context context, Map<String, String> inputMap) throws FrameworkException {
		String msg = "";
		String title = inputMap.get("processName");
		boolean isNameHaveNotSupprotedChar = SimulationUtil.checkForNameBadChars(context, title);

		// checkForNameBadChars runs before the null test, so it receives a null title as is.
		if (title == null || title.trim().length() == 0 || isNameHaveNotSupprotedChar) {

			msg = "Title can not be empty or null or contain bad characters ";
			throw new FrameworkException(msg);
		}

		String type = SimulationUtil.getSchemaProperty(context, "type_Simulation");
		String processKind = SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind");

		String des = inputMap.get("processDesc");
		String rev = inputMap.get("processRev");
		String kind = inputMap.get("processKind");
		String policy = inputMap.get("processPolicy");

		Simulation simulation = new Simulation();
		Map<String, String> returnMap = new HashMap<String, String>();

		try {
			simulation.createObject(context, type, simulation.getUniqueName(title), rev, policy, null);
			simulation.setAttributeValue(context, ATTRIBUTE_TITLE, title);
			simulation.setDescription(context, des);

			simulation.setAttributeValue(context, processKind, kind);

			// kind is compared with the localized adhoc range value. A null kind throws here and
			// ends up as the categories error below.
			if (kind.equalsIgnoreCase(SimulationUtil.getI18NString(context,
					"smaSimulationCentral.Range.SimulationUsage.adhoc"))) {

				simulation.addInitialCategoryForCompanion(context);
			} else
				simulation.addInitialCategories(context);
			// get the process internal ID
			String internalId = simulation.setDefinitionAttribute(context,
								SimulationWUtil.class.getResourceAsStream(
								"/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationProcess.xml"));
			returnMap.put("internalId", internalId);

			simulation.setParametersAttribute(context);

			// physicalid and cestamp are read back so the caller can address the new object.
			StringList slSelect = new StringList("physicalid");
			slSelect.add("cestamp");

			Map newSimulationInfoMap = simulation.getInfo(context, slSelect);
			returnMap.put("id", (String) newSimulationInfoMap.get("physicalid"));
			returnMap.put("cestamp", (String) newSimulationInfoMap.get("cestamp"));

		} catch (FrameworkException fe) {
			// Each failure is replaced by a fixed message without its cause. A FrameworkException
			// gets the creation message and anything else gets the categories message, whichever
			// step raised it.
			throw new FrameworkException("Problem occurred during process creation");
		} catch (Exception e) {
			throw new FrameworkException("Problem occurred during process categories addition");
		}
		return returnMap;
	}

}
