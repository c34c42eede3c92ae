/*
 * Manages one simulation activity object. Its Definition attribute holds an XML document with the
 * workflow, run options, execution configuration, rules and gateways, and this class reads and
 * edits that document. Most write methods work the same way: read the Definition, change one
 * element, then store the whole document back. Methods that work on the flow graph hand off to a
 * CMMFlowItemActivity, which initializeCMMFlowItemActivity must create first. Parameter and
 * attribute export and import handle the parent simulation before the activity, so the parent
 * claims shared names first. Other methods build flat row maps for the option and execution-option
 * trees, and the static program entries apply edited rows through the same setters.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.SimulationStructure;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.input.DOMBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Domain object for one activity. Every instance method acts on the object id given to the
 * constructor. The two fields below hold per-instance state that only specific calls fill in.
 */
public class SimulationActivity extends SIMULATIONS {
	/**
	 * Row map keys shared by the tree builders. KEY_ROWID holds the running row number, which is
	 * separate from the "objectId" key that holds a database id.
	 */
	public static final String KEY_ROWID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TITLE_DISPLAY = "title_display";
	public static final String KEY_INSTANTIAION_OPTIONS_VALUE = "value";
	/**
	 * Option type for execution-option rows, passed to getXmlOption and Template.getStepXmlOption.
	 * Other rows in this class use "P" for parameters, "A" for attributes, "C" for content and "O"
	 * for owned content.
	 */
	public static final String KEY_EXEC = "E";
	/**
	 * syncAssist value that addTextOptionRow and addRangeExecuteOptions stamp on every
	 * execution-option row.
	 */
	public static final String SYNC_ASSIST_VALUE_EXECUTION_OPTIONS = "ExecOpt";
	/**
	 * Internal title of each Execution header row. It is not final, so assigning it renames every
	 * header built after the assignment.
	 */
	public static String HEADER_EXECOPTS = "Execution";
	public static final String KEY_DATATYPE = "datatype";
	public static final String KEY_ICON = "icon";
	/**
	 * Row key whose value tells editOptions how to apply a row: "Parameter", "Attribute",
	 * "content", or the execution-option marker.
	 */
	public static final String SYNC_ASSIST_KEY = "syncAssist";
	public static final String KEY_CHOICES = "choices";
	public static final String KEY_CHOICES_DISPLAY = "choices_display";

	/**
	 * Null until initializeCMMFlowItemActivity runs. Every flow method below dereferences it
	 * without a null check, so that call must come first on each instance.
	 */
	private CMMFlowItemActivity cmmFlowItemActivity = null;
	/**
	 * Table from new option ids to template ids, filled by MapHandler. getAllSIMOptionsMapList and
	 * getExecutionOptions replace it only when the template definition text is non-empty.
	 * Otherwise it keeps the table from an earlier call on this instance, or stays null.
	 */
	Hashtable<String, String> mapping = null;

	public SimulationActivity() {
	}

	public SimulationActivity(String id) throws FrameworkException {
		super(id);
	}

	/**
	 * Must run before any flow method. It builds the flow helper from the Definition text as
	 * currently stored, so calling it again discards the in-memory state of the previous helper.
	 */
	public boolean initializeCMMFlowItemActivity(Context context)
			throws FrameworkException, SAXException,
			ParserConfigurationException, IOException {

		String attrActDef = this.getAttributeDefinition(context);
		this.cmmFlowItemActivity = new CMMFlowItemActivity(context, attrActDef);

		// The field stays set even when the helper reports it is not initialized. Later flow calls
		// then return empty values instead of throwing.
		if (this.cmmFlowItemActivity.isInitialized()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the activity's sequence flows plus one extra map for the first child, appended at
	 * the end. A caller with three flows receives four entries and must treat the last as the
	 * entry point. If the helper is not initialized, the result is a new empty list.
	 */
	public List<Map<String, String>> getSequenceFlows(Context context)
			throws MatrixException, XPathExpressionException {
		List<Map<String, String>> sequenceFlows = new ArrayList<Map<String, String>>();
		if (this.cmmFlowItemActivity.isInitialized()) {
			sequenceFlows = this.cmmFlowItemActivity
					.getAllSequenceFlows(context);
			sequenceFlows.add(this.cmmFlowItemActivity.getFirstChild());
		}
		return sequenceFlows;
	}

	/**
	 * Returns the workflow's main step id, or an empty string when the helper is not initialized.
	 */
	public String getMainStep() throws MatrixException, XPathExpressionException {
		String mainStep = "";
		if (this.cmmFlowItemActivity.isInitialized()) {
			mainStep = this.cmmFlowItemActivity
					.getMainStep();
		}
		return mainStep;
	}

	public String getSimulationInternalId() throws MatrixException, XPathExpressionException {
		String internalId = "";
		if (this.cmmFlowItemActivity.isInitialized()) {
			internalId = this.cmmFlowItemActivity
					.getInternalId();
		}

		return internalId;
	}

	/**
	 * Same layout as getSequenceFlows, but for the inner flow. The first-child map is appended
	 * only when the inner list is non-empty. A null or empty inner list is returned as it came
	 * from the helper.
	 */
	public List<Map<String, String>> getInnerSequenceFlows(Context context)
			throws MatrixException, XPathExpressionException {
		List<Map<String, String>> sequenceFlows = new ArrayList<Map<String, String>>();
		if (this.cmmFlowItemActivity.isInitialized()) {
			sequenceFlows = this.cmmFlowItemActivity.getInnerFlow();
			if (sequenceFlows != null && !sequenceFlows.isEmpty()) {
				sequenceFlows.add(this.cmmFlowItemActivity.getinnerFirstChild());
			}
		}
		return sequenceFlows;
	}

	/**
	 * Steps come straight from the helper. Unlike the flow getters, no first-child entry is
	 * appended.
	 */
	public List<Map<String, String>> getSteps(Context context)
			throws MatrixException, XPathExpressionException {
		List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
		if (this.cmmFlowItemActivity.isInitialized()) {
			steps = this.cmmFlowItemActivity.getSteps(context);
		}

		return steps;
	}

	public List<Map<String, String>> getGateways(Context context)
			throws MatrixException, XPathExpressionException {
		List<Map<String, String>> gateways = new ArrayList<Map<String, String>>();
		if (this.cmmFlowItemActivity.isInitialized()) {
			gateways = this.cmmFlowItemActivity.getGateways();

		}

		return gateways;
	}

	/**
	 * Finds the step by id and type and returns its flows with its first child appended. Any
	 * exception is discarded, so a failed lookup returns the empty list created above.
	 */
	public List<Map<String, String>> getStepSequenceFlows(Context context,
			String stepId, String type) throws Exception {
		List<Map<String, String>> stepSequenceFlows = new ArrayList<Map<String, String>>();
		if (this.cmmFlowItemActivity.isInitialized()) {
			try {
				CMMFlowItemStep step = this.cmmFlowItemActivity.findStep(
						context, stepId, type);
				stepSequenceFlows = step.getSequenceFlows(context);
				stepSequenceFlows.add(step.getFirstChild());

			} catch (Exception ex) {

			}
		}
		return stepSequenceFlows;
	}

	/**
	 * Same pattern as getStepSequenceFlows, for the implementation with the given id.
	 */
	public List<Map<String, String>> getImplementationSequenceFlows(
			Context context, String implementationId) throws Exception {
		List<Map<String, String>> implementationSequenceFlows = new ArrayList<Map<String, String>>();
		if (this.cmmFlowItemActivity.isInitialized()) {
			try {
				CMMFlowItemWorkflowImplementation implementation = this.cmmFlowItemActivity
						.findImplementation(context, implementationId);
				implementationSequenceFlows = implementation
						.getSequenceFlows(context);
				implementationSequenceFlows.add(implementation.getFirstChild());

			} catch (Exception ex) {

			}
		}
		return implementationSequenceFlows;
	}

	/**
	 * Saves new flows into one target chosen by type: the activity, an implementation or a step.
	 * It then sets that target's first child and writes the helper's whole definition back to the
	 * Definition attribute.
	 */
	public boolean setSequenceFlows(Context context,
			List<Map<String, String>> sequenceFlows,
			List<Map<String, String>> firstChildList, String type, String typeId)
			throws Exception {
		boolean isSaved = true;
		if (this.cmmFlowItemActivity.isInitialized()) {
			try {
				// For the activity, the first child is set only when firstChildList has a non-null
				// first entry. For implementations and steps, get(0) is called unconditionally, so
				// an empty list throws and the catch below reports false.
				if ("activity".equals(type)) {
					isSaved = this.cmmFlowItemActivity.saveSequenceFlows(
							context, sequenceFlows);
					if (isSaved) {
						if (firstChildList.size() > 0
								&& firstChildList.get(0) != null) {
							this.cmmFlowItemActivity.setFirstChild(firstChildList.get(0));
						}
					}
				} else if ("implementation".equals(type)) {
					CMMFlowItemWorkflowImplementation implementation = this.cmmFlowItemActivity
							.findImplementation(context, typeId);
					isSaved = implementation.saveSequenceFlows(context,
							sequenceFlows);
					if (isSaved) {
						implementation.setFirstChild(firstChildList.get(0));
					}
				} else if ("step".equals(type)) {
					CMMFlowItemStep step = this.cmmFlowItemActivity.findStep(context,
							null, typeId);
					isSaved = step.saveSequenceFlows(context, sequenceFlows);
					if (isSaved) {
						step.setFirstChild(firstChildList.get(0));
					}
				}
			} catch (Exception ex) {
				// Any exception, including a failed lookup, becomes a false result and skips the
				// attribute write.
				isSaved = false;
			}

			// An unrecognized type leaves isSaved true, so the unchanged definition is still
			// written back.
			if (isSaved) {
				String attributeDefinition = SimulationUtil.getSchemaProperty(
						context, "attribute_Definition");
				this.setAttributeValue(
						context,
						attributeDefinition,
						W3CUtil.toString(this.cmmFlowItemActivity
								.getDefinition()));
			}
		}
		return isSaved;
	}

	/**
	 * SAX handler that collects newID-to-oldID pairs. getMap uses the resulting table to translate
	 * current ids into the ids stored in a template's options.
	 */
	private class MapHandler extends DefaultHandler {

		Hashtable<String, String> mapping = new Hashtable<String, String>();

		@Override
		public void startElement(String uri, String localName, String prefixedName, Attributes attrs) {
			// Matching relies on the parser reporting local names. Both attributes must be
			// present, because Hashtable rejects null keys and values. A repeated newID keeps the
			// last oldID read.
			if ("Option".equals(localName) || "StepOption".equals(localName)) {
				String newId = attrs.getValue("newID");
				String oldId = attrs.getValue("oldID");
				this.mapping.put(newId, oldId);
			}
		}

	}

	/**
	 * Returns the id at the to side of the Simulation Connector relationship leaving this
	 * activity, as getInfo reports it.
	 */
	public String getConnector(Context context) throws FrameworkException {

		String simulationConnectorRel = SimulationUtil.getSchemaProperty(
				context, "relationship_SimulationConnector");
		String connector = this.getInfo(context,
				"from[" + simulationConnectorRel + "].to.id");

		return connector;
	}

	public String getConnectorDefinition(Context context)
			throws FrameworkException {

		// The select reads the connector's Definition through MQL with "|" as the dump separator.
		// Several connectors therefore come back as one joined string.
		String cmd = "print bus $1 select $2 dump $3";
		String definitionSelect = "from[" + RELATIONSHIP_SIMULATION_CONNECTOR
				+ "].to." + SELECT_ATTRIBUTE_DEFINITION;

		String conectorDefinition = MqlUtil.mqlCommand(context, cmd,
				new String[] { this.getId(context), definitionSelect, "|" });
		return conectorDefinition;
	}

	/**
	 * Applies value edits from optionsList to the Values table in this activity's Definition. It
	 * first checks modify access, then the lock state, and either check can throw a localized
	 * error naming the title.
	 */
	public void setConnectorOptions(Context context, MapList optionsList)
			throws FrameworkException, Exception {
		// Access check
		if (!AccessUtil.hasAccess(context, this, "modify")) {
			// The title is read only to fill in the localized error message.
			String title = this.getAttributeValue(context, SimulationUtil
					.getSchemaProperty(context, "attribute_Title"));
			throw new Exception(SimulationUtil.getI18NString(context,
					"Error.SetConnectorOptions.NoAccess", new Object[] { title }));
		}

		// Check locked status
		if (AccessUtil.isLocked(context, this, true)) {
			String title = this.getAttributeValue(context, SimulationUtil
					.getSchemaProperty(context, "attribute_Title"));
			throw new Exception(SimulationUtil.getI18NString(context,
					"Error.SetConnectorOptions.Locked", new Object[] { title }));

		}
		// Each map in optionsList must carry the row id under KEY_ROWID and the new value under
		// KEY_INSTANTIAION_OPTIONS_VALUE.
		Document doc = XmlTableUtil.getDocument(context,
				this.getId(context), ATTRIBUTE_DEFINITION);

		Element optionsTable = XmlTableUtil.getTable(doc, "Values");

		// Make the modifications to the document
		boolean isModified = false;
		StringList valueList = new StringList();
		valueList.addElement(KEY_INSTANTIAION_OPTIONS_VALUE);
		for (int i = 0, size = optionsList.size(); i < size; i++) {
			Map instantiationOptionsMap = (Map) optionsList.get(i);
			String id = (String) instantiationOptionsMap.get(KEY_ROWID);

			// if a row already exists with id then modify
			Element row = XmlTableUtil.getRow(optionsTable, id);
			// An existing row is edited in place and contributes its own change flag. An unknown
			// id creates a new Value row from the whole map, which always counts as a change.
			if (row != null) {
				isModified |= XmlTableUtil.editRow(context, null, row,
						KEY_INSTANTIAION_OPTIONS_VALUE,
						(String) instantiationOptionsMap
								.get(KEY_INSTANTIAION_OPTIONS_VALUE), null,
						null, null); // Call with no map list

			} else {
				// else create a new row
				XmlTableUtil.createRow(optionsTable, "Value", null, id,
						valueList, instantiationOptionsMap);
				isModified = true;
			}
		}

		// The attribute is written only when at least one row changed, so an unchanged list causes
		// no update.
		if (isModified) {
			// Save the xml data in the attribute
			XmlTableUtil.setDocument(context, this.getId(context),
					ATTRIBUTE_DEFINITION, doc);
		}
	}

	/**
	 * Sets the Option attribute of the Station element under the Run table, creating the element
	 * if needed. When the Definition holds no document, a new Activity document is created. The
	 * whole document is then saved, and the method returns true on completion.
	 */
	public boolean updateActivityProcessStations(Context context, String station)
			throws Exception {

		String objectId = this.getId(context);
		Document XMLDoc = XmlTableUtil.getDocument(context, this.getId(context), ATTRIBUTE_DEFINITION);
		if (XMLDoc == null)
		{
			XMLDoc = XmlTableUtil.createDocument("Activity");
		}
		Element table = XmlTableUtil.getTable(XMLDoc, "Run", true);
		Element child = table.getChild("Station");
		if (child == null)
		{
			child = new Element("Station");
			child.setAttribute("Option", station);
			table.addContent(child);
		}
		else
		{
			child.setAttribute("Option", station);
		}

		XmlTableUtil.setDocument(context, objectId, ATTRIBUTE_DEFINITION, XMLDoc);

		return true;

	}

	/**
	 * Same steps as updateActivityProcessStations, but for the Affinities element. The parameter
	 * named station carries the affinity value.
	 */
	public boolean updateActivityProcessAffinities(Context context, String station)
			throws Exception {

		String objectId = this.getId(context);
		Document XMLDoc = XmlTableUtil.getDocument(context, this.getId(context), ATTRIBUTE_DEFINITION);
		if (XMLDoc == null)
		{
			XMLDoc = XmlTableUtil.createDocument("Activity");
		}
		Element table = XmlTableUtil.getTable(XMLDoc, "Run", true);
		Element child = table.getChild("Affinities");
		if (child == null)
		{
			child = new Element("Affinities");
			child.setAttribute("Option", station);
			table.addContent(child);
		}
		else
		{
			child.setAttribute("Option", station);
		}

		XmlTableUtil.setDocument(context, objectId, ATTRIBUTE_DEFINITION, XMLDoc);

		return true;

	}

	/**
	 * Stores dirString as the text of the SpecifyExecDir table. This happens only when the system
	 * setting allows choosing an execution directory and the string is non-empty; otherwise the
	 * Definition is left untouched.
	 */
	public void updateActivitySpecifyDir(Context context, String dirString)
			throws Exception {

		if (!SimulationUtil.specifyExecutionDirectory(context)
				|| dirString == null || dirString.length() == 0) {
			return;
		}
		String objectId = this.getId(context);
		Document XMLDoc = XmlTableUtil.getDocument(context, objectId,
				ATTRIBUTE_DEFINITION);
		if (XMLDoc == null) {
			XMLDoc = XmlTableUtil.createDocument("Activity");
		}
		Element table = XmlTableUtil.getTable(XMLDoc, "SpecifyExecDir",
				true);
		table.setText(dirString);
		XmlTableUtil.setDocument(context, objectId, ATTRIBUTE_DEFINITION,
				XMLDoc);
	}

	/**
	 * Returns false whenever the system setting is off. Otherwise it returns true unless a
	 * SpecifyExecDir table exists. In that case the table's trimmed text decides through
	 * Boolean.parseBoolean, where only "true" in any letter case gives true.
	 */
	public boolean getActivitySpecifyDir(Context context) throws Exception {

		boolean defaultReturn = SimulationUtil
				.specifyExecutionDirectory(context);
		if (defaultReturn == false) {
			return defaultReturn;
		}

		Document XMLDoc = XmlTableUtil.getDocument(context, this.getId(context),
				ATTRIBUTE_DEFINITION);
		if (XMLDoc == null) {
			return defaultReturn;
		}
		Element table = XmlTableUtil.getTable(XMLDoc, "SpecifyExecDir");
		if (table == null) {
			return defaultReturn;
		}
		return Boolean.parseBoolean(table.getTextTrim());
	}

	/**
	 * Removes the CommandLine child of the Run table from the given document only. Nothing is
	 * saved here, so the caller must write xmlDoc back.
	 */
	public void resetCommandLineOption(Document xmlDoc) throws Exception {
		Element runElement = XmlTableUtil.getTable(xmlDoc, "Run", true);
		Element cmdLineElement = runElement.getChild("CommandLine");
		if (cmdLineElement != null) {
			runElement.removeChild("CommandLine");
			cmdLineElement = null;
		}
	}

	/**
	 * Accepts only "true" or "false" in any letter case. Any other value throws a localized error
	 * that names the value.
	 */
	public boolean validateDisplayLocallyOption(Context context, String isLocal)
			throws Exception {
		if (!isLocal.equalsIgnoreCase("true")
				&& !isLocal.equalsIgnoreCase("false")) {
			String errorMsg = SimulationUtil.getI18NString(context,
					"Error.RunOption.DisplayLocally", new Object[] { isLocal });
			throw new Exception(errorMsg);
		}
		return true;
	}

	/**
	 * Accepts only "delete" or "skip" in any letter case. The localized error does not include the
	 * rejected value.
	 */
	public boolean validateCleanUpOption(Context context, String cleanupOption)
			throws Exception {
		if (!cleanupOption.equalsIgnoreCase("delete")
				&& !cleanupOption.equalsIgnoreCase("skip")) {
			String errorMsg = SimulationUtil.getI18NString(context,
					"Error.RunOption.Cleanup");
			throw new Exception(errorMsg);
		}
		return true;
	}

	@Override
	public String setDefinitionAttribute(Context context, InputStream inputStr) {
		try {
			org.w3c.dom.Document definitionDocument = XmlTableUtil
					.parseInputStream(inputStr);
			// assign new ids to the activity and its workflow
			String newActId = "Activity" + UUID.randomUUID().toString();
			String workflowId = "Workflow" + UUID.randomUUID().toString();
			org.w3c.dom.Element root = definitionDocument.getDocumentElement();

			XmlTableUtil.modifyAttributeofNode(root, "id", newActId);
			XmlTableUtil.modifyAttributeofNode(root, "activeImplementationID",
					workflowId);

			Node workflowNode = XmlTableUtil
					.getNodeInDocUsingXPATH(root,
							"Implementations/Workflow");
			XmlTableUtil.modifyAttributeofNode(workflowNode, "id", workflowId);
			// Order matters: init_PredefinedSteps treats entry 0 as the first child and wires
			// sequence flows by position. The template must contain all four named steps.
			String[] stepsXPATH = {
					"Implementations/Workflow/Children/FlowItem[@name='Download']",
					"Implementations/Workflow/Children/FlowItem[@name='OS Command']",
					"Implementations/Workflow/Children/FlowItem[@name='Delete Content']",
					"Implementations/Workflow/Children/FlowItem[@name='Upload']" };
			String firstChildID;
			firstChildID = init_PredefinedSteps(root, stepsXPATH);
			XmlTableUtil.modifyAttributeofNode(workflowNode, "mainFlowItemID",
					firstChildID);

			XmlTableUtil.modifyAttributeofNode(workflowNode, "firstChildID",
					firstChildID);

			W3CUtil.saveXMLIntoAttribute(context, this,
					"Definition", definitionDocument);

			return newActId;
		} catch (Exception e) {
			System.out
					.println("ERROR : FAILED SETTING ATTRIBUTE DEFINITION OF SIM ACT");
			return "";
		}
	}

	/**
	 * Same as setDefinitionAttribute, but step ids, sequence flows and the workflow's first child
	 * stay as they are in the template.
	 */
	public String setDefinitionAttributeWithOutPreDefinedSteps(Context context,
			InputStream inputStr) {
		try {
			org.w3c.dom.Document definitionDocument = XmlTableUtil
					.parseInputStream(inputStr);
			// assign new ids to the activity and its workflow
			String newActId = "Activity" + UUID.randomUUID().toString();
			String workflowId = "Workflow" + UUID.randomUUID().toString();
			org.w3c.dom.Element root = definitionDocument.getDocumentElement();

			XmlTableUtil.modifyAttributeofNode(root, "id", newActId);
			XmlTableUtil.modifyAttributeofNode(root, "activeImplementationID",
					workflowId);

			Node workflowNode = XmlTableUtil
					.getNodeInDocUsingXPATH(root,
							"Implementations/Workflow");
			XmlTableUtil.modifyAttributeofNode(workflowNode, "id", workflowId);

			W3CUtil.saveXMLIntoAttribute(context, this,
					"Definition", definitionDocument);

			return newActId;
		} catch (Exception e) {
			System.out
					.println("ERROR : FAILED SETTING ATTRIBUTE DEFINITION OF SIM ACT");
			return "";
		}
	}

	/**
	 * Gives each step matched by xPATH a new FunctionStep id and rewires the first four
	 * SequenceFlow elements to those ids. Returns the first step's id, which becomes the
	 * workflow's entry point.
	 */
	private String init_PredefinedSteps(Node root, String[] xPATH)
			throws Exception {
		int xPATHLength = xPATH.length;
		Node[] commands = new Node[xPATHLength];
		// xPATH must hold at most four entries, the size of this array.
		String[] stepIds = new String[4];
		String generatedUUID;
		String firstChildID = "";
		for (int stepIndex = 0; stepIndex < xPATHLength; stepIndex++) {
			commands[stepIndex] = XmlTableUtil.getNodeInDocUsingXPATH(root, xPATH[stepIndex]);
			generatedUUID = "FunctionStep" + UUID.randomUUID().toString();
			stepIds[stepIndex] = generatedUUID;
			XmlTableUtil.modifyAttributeofNode(commands[stepIndex], "id",
					generatedUUID);
			if (stepIndex == 0) {
				firstChildID = generatedUUID;
			}

		}
		// get sequence flows
		Node sequenceFlows = XmlTableUtil.getNodeInDocUsingXPATH(
				root, "Implementations/Workflow/SequenceFlows");
		// Flows are taken by position, so the template must list at least four SequenceFlow
		// elements in the expected order.
		NodeList sequenceFlow = XmlTableUtil.getNodeListInDocUsingXPATH(
				sequenceFlows,
				"Implementations/Workflow/SequenceFlows/SequenceFlow");
		Node downloadToOSCommand = sequenceFlow.item(0);
		Node oscommandToDelete = sequenceFlow.item(1);
		Node deleteToUpLoad = sequenceFlow.item(2);
		Node deleteTODownload = sequenceFlow.item(3);
		// Flow 0 runs from step 0 to step 1, flow 1 from step 1 to step 2, and flow 3 from step 2
		// to step 3. Flow 2 gets only a new from id, step 3, and keeps its template target.
		XmlTableUtil.modifyAttributeofNode(downloadToOSCommand,
				"fromFlowItemID", stepIds[0]);
		XmlTableUtil.modifyAttributeofNode(downloadToOSCommand, "toFlowItemID",
				stepIds[1]);

		XmlTableUtil.modifyAttributeofNode(oscommandToDelete, "fromFlowItemID",
				stepIds[1]);
		XmlTableUtil.modifyAttributeofNode(oscommandToDelete, "toFlowItemID",
				stepIds[2]);

		XmlTableUtil.modifyAttributeofNode(deleteToUpLoad, "fromFlowItemID",
				stepIds[3]);
		XmlTableUtil.modifyAttributeofNode(deleteTODownload, "fromFlowItemID",
				stepIds[2]);
		XmlTableUtil.modifyAttributeofNode(deleteTODownload, "toFlowItemID",
				stepIds[3]);
		return firstChildID;

	}

	/**
	 * Finds the process linked through the Simulation Activity relationship. It hands that process
	 * the internal id from the Definition, then calls deleteActivity with this object's id.
	 */
	public void deleteProcessParentSequences(Context context) throws Exception {

		StringList simBusSelects = new StringList(2);
		simBusSelects.add("id");

		StringList simRelSelects = new StringList(1);
		simRelSelects.add("id[connection]");

		Map processMap = this.getRelatedObject(
				context,
				SimulationUtil.getSchemaProperty(context,
						"relationship_SimulationActivity"), false,
				simBusSelects, simRelSelects);
		// Nothing happens when no related process is found.
		if (processMap != null) {
			String processID = (String) processMap.get("id");
			Simulation process = new Simulation(processID);
			process.setActId(this.getInternalId(context));
			process.deleteActivity(context, this.getId());
		}

	}

	/**
	 * Gets the internal id of the activity from the Definition attribute.
	 */
	@Override
	public String getInternalId(Context context) throws Exception {

		// Falls back to the database object id when no document or root element is available.
		// Otherwise it returns the root's id attribute, which is null if the root has no such
		// attribute.
		Document attrDefDoc = XmlTableUtil.getDocument(context,
				this.getId(context), ATTRIBUTE_DEFINITION);
		if (attrDefDoc == null) {
			return this.getId();
		}

		Element defElem = attrDefDoc.getRootElement();

		if (defElem == null) {
			return this.getId();
		}
		return defElem.getAttributeValue("id");

	}

	/**
	 * Maps DEBUG, ERROR, WARNING, INFO and SYS_ERROR in any letter case to their mixed-case names,
	 * so "sys_error" becomes "SysError". Any other value throws a localized error that names it.
	 */
	public String translateLogLevelOption(Context context, String logLevelOption)
			throws Exception {
		String translatedLogLevelOption = "";
		// Translation table
		if ("DEBUG".equalsIgnoreCase(logLevelOption)) {
			translatedLogLevelOption = "Debug";
		} else if ("ERROR".equalsIgnoreCase(logLevelOption)) {
			translatedLogLevelOption = "Error";
		} else if ("WARNING".equalsIgnoreCase(logLevelOption)) {
			translatedLogLevelOption = "Warning";
		} else if ("INFO".equalsIgnoreCase(logLevelOption)) {
			translatedLogLevelOption = "Info";
		} else if ("SYS_ERROR".equalsIgnoreCase(logLevelOption)) {
			translatedLogLevelOption = "SysError";
		} else {

			String errorMsg = SimulationUtil.getI18NString(context,
					"Error.RunOption.LogLevel", new Object[] { logLevelOption });
			throw new Exception(errorMsg);
		}

		return translatedLogLevelOption;
	}

	@Override
	public String getAttributeDefinition(Context context)
			throws FrameworkException {

		return this.getAttributeValue(context, ATTRIBUTE_DEFINITION);
	}

	/**
	 * Returns the Option attribute of the named child of the Run table. Returns null when the
	 * Definition or that child is missing.
	 */
	public String getRunOption(Context context, String optionName)
			throws Exception {
		String optionValue = null;

		Document xmlDoc = XmlTableUtil.getDocument(context, this.getId(context), ATTRIBUTE_DEFINITION);

		if (xmlDoc == null) {
			return optionValue;
		}

		Element runTable = XmlTableUtil.getTable(xmlDoc, "Run", true);
		Element Option = runTable.getChild(optionName);
		if (Option != null) {
			optionValue = Option.getAttributeValue("Option");
		}

		return optionValue;

	}

	/**
	 * Writes DisplayLocally as "False" only when instanceon equals "On Host", ignoring case. Null
	 * or any other value writes "True".
	 */
	public boolean updateActivityDisplayOption(Context context, String instanceon)
			throws Exception {

		String attrName = "Definition";
		String objectId = this.getId(context);
		String option = "True";
		if (instanceon != null && instanceon.equalsIgnoreCase("On Host")) {
			option = "False";
		}
		Document XMLDoc = XmlTableUtil.getDocument(context, objectId, attrName);
		if (XMLDoc == null) {
			XMLDoc = XmlTableUtil.createDocument("Activity");
		}
		Element table = XmlTableUtil.getTable(XMLDoc, "Run", true);
		Element child = table.getChild("DisplayLocally");

		if (child == null) {
			child = new Element("DisplayLocally");
			child.setAttribute("Option", option);
			table.addContent(child);
		} else {
			child.setAttribute("Option", option);
		}

		// Save the XMLDoc back to the attribute "Definition"
		XmlTableUtil.setDocument(context, objectId, attrName, XMLDoc);

		return true;

	}

	/**
	 * The five exact mixed-case names pass unchanged. Anything else goes to
	 * translateLogLevelOption, so "DEBUG" returns "Debug" while "Verbose" throws.
	 */
	public String validateLogLevelOption(Context context, String logLevelOption)
			throws Exception {
		// Validate user entered option is a valid choice
		if (logLevelOption.equals("Error")
				|| logLevelOption.equals("Debug")
				|| logLevelOption.equals("Info")
				|| logLevelOption.equals("SysError")
				|| logLevelOption.equals("Warning")) {
			return logLevelOption;
		}

		return translateLogLevelOption(context, logLevelOption);

	}

	/**
	 * Builds the Parameter list for execution
	 * 
	 * @param context
	 * @return xml document as a string
	 * @throws Exception
	 */
	public String getParametersForExecution(Context context) throws Exception {
		// The parent simulation's parameters are collected before the activity's own, and a name
		// already taken is skipped. For a name used in both, the parent's entry is the one
		// exported.
		Element rootParamList = new Element("ParameterList");

		StringList namesAlreadyImported = new StringList();

		String parentOid = this.getParentSimulationOid(context);
		if (parentOid != null) {
			getExecParameters(context, parentOid, namesAlreadyImported,
					rootParamList);
		}
		getExecParameters(context, this.getId(context), namesAlreadyImported,
				rootParamList);

		// The export text is parsed again only to stamp a locale on CreationInfo. If parsing
		// yields no document, the unstamped text is returned.
		String paramList = ParameterUtil
				.createExportDocument(context, rootParamList);
		Document doc = XMLUtil.getDOMDocument(paramList);
		if (doc == null) {
			return paramList;
		}

		Element rootElem = doc.getRootElement();
		if (rootElem != null) {
			Element createInfo = rootElem.getChild("CreationInfo");
			addLocaleToCreateInfo(context, createInfo);
		}
		return XMLUtil.toXML(doc);
	}

	/**
	 * Uses the job's locale when the activity has a job. It falls back to the session language
	 * when reading the locale fails or there is no job. A null createInfo leaves everything
	 * unchanged.
	 */
	private void addLocaleToCreateInfo(Context context,
			Element createInfo) throws FrameworkException {
		if (createInfo == null) {
			return;
		}

		SimulationJob job = this.getJob(context);
		if (job != null) {
			try {
				createInfo.setAttribute("locale", job.getLocale(context));
			} catch (Exception ex) {
				createInfo.setAttribute("locale", context.getSession()
						.getLanguage());
			}
		} else {

			createInfo.setAttribute("locale", context.getSession()
					.getLanguage());
		}
	}

	/**
	 * Builds the Attribute List for execution
	 * 
	 * @param context
	 * @return xml document as a string
	 * @throws Exception
	 */
	public String getAttributesForExecution(Context context) throws Exception {
		return this.getAttributesForExecution(context, false);
	}

	/**
	 * Builds an AttributeData document with creation info, a parent section, an activity section
	 * and a reference section. parentExploration climbs to the top simulation instead of using the
	 * direct parent. The result is an empty string when neither owner nor any document contributed
	 * an attribute, even though the sections were built.
	 */
	public String getAttributesForExecution(Context context,
			boolean parentExploration) throws Exception {
		Document doc = XmlTableUtil.createDocument("ROOT");

		Element root = new Element("AttributeData");

		// adding Create Info
		ParameterUtil.addCreateInfo(context, root);
		Element createInfo = root.getChild("CreationInfo");
		addLocaleToCreateInfo(context, createInfo);

		// Going upwards if parent exploration is enabled
		String parentOid;
		if (parentExploration) {
			parentOid = this.getAbsoluteParentSimulationOid(context);
		} else {
			parentOid = this.getParentSimulationOid(context);
		}

		boolean foundHasAttributes = false;
		if (parentOid != null) {
			Element simulationAttributes = new Element("SimulationAttributes");
			foundHasAttributes = getExecAttributes(context, parentOid,
					simulationAttributes, root, true);
		}

		Element activityAttributes = new Element("ActivityAttributes");
		// The activity section comes after the parent section. Its result is combined with the
		// parent's, so attributes from either source make the document non-empty.
		if (getExecAttributes(context, this.getId(context),
				activityAttributes, root, false)) {
			foundHasAttributes = true;
		}

		// The reference section is added whatever the found flag says.
		makeReferenceSection(context, root);

		// Add the root element into a new document
		doc.setRootElement(root);
		// formatting the data
		if (foundHasAttributes) {
			return XMLUtil.toIndentedXML(doc, (String) null);
		} else {
			return "";
		}
	}

	/**
	 * Internal working function for getParametersForExecution
	 * 
	 * @param context
	 * @param objectId
	 * @param pnamesAlreadyProcessed
	 * @param parameterListElement
	 * @throws Exception
	 */
	private void getExecParameters(Context context, String objectId,
			StringList pnamesAlreadyProcessed, Element parameterListElement)
			throws Exception {
		// Exports only import and export parameters, each with its evaluated result. A name
		// already in pnamesAlreadyProcessed is skipped, and each exported name is added to it, so
		// a later call for another object skips that name.
		ParameterDataAdapter paramDataRoot = ParameterUtil.getParameterData(
				context, objectId);
		if (paramDataRoot == null || !paramDataRoot.hasParameterList()) {
			return;
		}

		for (ParameterAdapter paraElement : paramDataRoot.getParameters()) {
			String pname = paraElement.getName();
			// If a parameter with the same name was already processed,
			// then this parameter name is ignored
			if (pnamesAlreadyProcessed.contains(pname)) {
				continue;
			}

			paraElement = ParameterAdapter.getInstance(paraElement);
			String evaluationInput = ParameterUtil.adjustValueForExpression(
					context, objectId, paraElement);

			String parameterValue;
			String errorMessage = null;

			// Other parameters are neither evaluated nor exported, and their names are not
			// recorded.
			if (paraElement.isExportParameter() || paraElement.isImportParameter()) {
				try {
					parameterValue = ExpressionUtil.evaluate(context, objectId,
							evaluationInput);
				} catch (IllegalArgumentException ex) {
					errorMessage = ex.getMessage();
					parameterValue = null;
				}

				if (errorMessage != null) {
					paraElement.setResultError(errorMessage);
				}

				// For date parameters, the stored value is reformatted as a timestamp, ignoring
				// failures. The evaluated result is converted to server date format before being
				// set.
				if (paraElement.isDateParameter()) { // Check if the value of
					// parameter is a date
					try {
						String v = DateUtil.formatTimestamp(context,
								evaluationInput);
						paraElement.setValue(v);
					} catch (Exception dateException) {
					}
					parameterValue = DateUtil.formatServerDate(context,
							parameterValue);
				}

				// After the result is set, the id is cleared and the name recorded, and then the
				// element moves into the export list.
				paraElement.setResult(parameterValue);

				// remove id attribute
				paraElement.clearId();

				// Add parameter name into the list
				pnamesAlreadyProcessed.add(pname);

				// Adding the modified parameter to document
				parameterListElement.addContent(paraElement.getRootElement());

			}
		}
	}

	/**
	 * Internal working function for getAttributesForExecution
	 * 
	 * @param context
	 * @param objectId
	 * @param ownerAttributes
	 *            An Element node into which the attributes of this object are
	 *            added
	 * @param root
	 *            An Element node into which the owner and document attribute
	 *            nodes are added
	 * @param isSimulation
	 *            whether the object is the simulation
	 * @return boolean value indicates if the exported attributes are added or
	 *         not
	 * @throws Exception
	 */
	private boolean getExecAttributes(Context context, String objectId,
			Element ownerAttributes, Element root, boolean isSimulation)
			throws Exception {
		// Adds ownerAttributes under root and fills it. It then adds a document section with one
		// DocumentAttributes element per attached document that is not linked through Simulation
		// Data. Returns true when any owner or document attribute was written.
		boolean foundOwnerAttributes = false, foundDocumentsAttributes = false;
		if (ownerAttributes == null || root == null) {
			return foundOwnerAttributes;
		}

		// The owner container is attached even if it stays empty.
		root.addContent(ownerAttributes);

		foundOwnerAttributes = (this.getAttributes(context, objectId,
				ownerAttributes));

		// Getting attached document
		MapList range = ImportExportServices.getAllDocs(context, objectId);
		int size = range.size();
		// With no documents at all, no document section is added.
		if (size == 0) {
			return foundOwnerAttributes;
		}
		for (Iterator iterator = range.iterator(); iterator.hasNext();) {
			Map docMap = (Map) iterator.next();
			String relationshipName = (String) docMap.get("DocContentRel");
			if (relationshipName != null
					&& relationshipName
							.equals(RELATIONSHIP_SIMULATION_DATA)) {
				// Simulation Data documents are dropped from range so they get no
				// DocumentAttributes entry. The size check above ran before this filter, so an
				// empty document section can still appear.
				iterator.remove();
			}

		}

		String docName = "ActivityDocumentAttributes";
		if (isSimulation) {
			docName = "SimulationDocumentAttributes";
		}
		Element allDocuments = new Element(docName);
		root.addContent(allDocuments);

		for (Iterator iterator = range.listIterator(); iterator.hasNext();) {
			StringBuilder path = new StringBuilder();
			HashMap ht = (HashMap) iterator.next();
			String docId = (String) ht.get("DocID");
			String relationshipName = (String) ht.get("DocContentRel");
			String docTitle = (String) ht.get("DocTitle");

			// The path is the category, then each folder with a trailing slash: category Input
			// with folders A and B gives "Input/A/B/". When FolderNames is a single string the
			// result is "Input/A", with no trailing slash.
			path.append((String) ht.get("CategoryName")).append('/');
			StringList folderNames = new StringList();
			try {
				folderNames = (StringList) ht.get("FolderNames");
				for (Iterator folderIterator = folderNames.iterator(); folderIterator
						.hasNext();) {
					String folderName = (String) folderIterator.next();
					path.append(folderName).append('/');
				}
			} catch (ClassCastException folder) {
				String temp = (String) ht.get("FolderNames");
				if (!(temp == null || temp.equals(""))) {
					path.append(temp);
				}
			}

			Element currentDoc = new Element("DocumentAttributes");
			allDocuments.addContent(currentDoc);

			currentDoc.setAttribute("oid", docId);
			currentDoc.setAttribute("contentRelation", relationshipName);
			currentDoc.setAttribute("name", docTitle);
			currentDoc.setAttribute("path", path.toString());

			if (this.getAttributes(context, docId, currentDoc)) {
				foundDocumentsAttributes = true;
			}
		}
		return foundDocumentsAttributes || foundOwnerAttributes;

	}

	/**
	 * Adds the execution-level attributes of the object "objectId" to the
	 * owner element.
	 * 
	 * @param context
	 * @param objectId
	 * @param ownerElement
	 *            Element node of objectId to which attributes nodes are
	 *            appended.
	 * @return boolean value indicates if some attributes are added to the
	 *         ownerElement
	 * @throws FrameworkException
	 * @throws Exception
	 */
	private boolean getAttributes(Context context, String objectId, Element ownerElement)
			throws FrameworkException, Exception {
		// Emits one Attribute element for each level-2 group row whose inputoutput is not none.
		// Each element carries name, type, value type, mode, optional bounds and choices. Returns
		// whether any were emitted.
		boolean containsAttributes = false;
		// Data map attributes
		AttributeGroupEntity attributeGroupEntity = new AttributeGroupEntity(objectId);
		MapList attributeGroupMapList = attributeGroupEntity
				.getAttributeGroupsTable(context);
		int size = attributeGroupMapList.size();
		for (int i = 0; i < size; i++) {

			Map attrGroupMap = (Map) attributeGroupMapList.get(i);
			String level = (String) attrGroupMap.get("level");
			String valueType = (String) attrGroupMap.get("valuetype");
			// Only level-2 rows describe individual attributes; other levels are skipped.
			if (!"2".equals(level)) {
				continue;
			}

			String inputOutput = (String) attrGroupMap.get("inputoutput");

			if ("none".equals(inputOutput)) {
				continue;
			}

			Element attributeElement = new Element("Attribute");
			attributeElement.setAttribute("name", (String) attrGroupMap.get("title"));
			attributeElement.setAttribute("type", (String) attrGroupMap.get("datatype"));
			attributeElement.setAttribute("ValueType",
					(String) attrGroupMap.get("valuetype"));
			attributeElement.setAttribute("mode",
					(String) attrGroupMap.get("inputoutput"));
			String tempString = (String) attrGroupMap.get("minimum");
			if (tempString != null) {
				attributeElement.setAttribute("minimum", tempString);
			}
			tempString = (String) attrGroupMap.get("maximum");
			if (tempString != null) {
				attributeElement.setAttribute("maximum", tempString);
			}

			String choices = (String) attrGroupMap.get("choices");
			if (choices != null) {
				Element choicesElement = new Element("Choices");
				choicesElement.setText(choices);
				attributeElement.addContent(choicesElement);
			}

			String value = (String) attrGroupMap.get("value");
			if (value == null) {
				value = "";
			}

			// A singleval value becomes one Value element. Value types other than singleval and
			// multival get no Value element at all.
			if (valueType != null && "singleval".equalsIgnoreCase(valueType)) {
				Element valueElement = new Element("Value");
				valueElement.setText(value);
				attributeElement.addContent(valueElement);
			}

			// Multi-values are stored one per line. Carriage returns are stripped first, so
			// "a\r\nb" becomes two Value elements, a and b.
			if (valueType != null && "multival".equalsIgnoreCase(valueType)) {
				value = value.replaceAll("\r", "");
				String[] multiVal = value.split("\n");
				for (String newVal : multiVal) {
					Element valueElement = new Element("Value");
					valueElement.setText(newVal);
					attributeElement.addContent(valueElement);
				}
			}

			ownerElement.addContent(attributeElement);
			containsAttributes = true;
		}
		return containsAttributes;

	}

	/**
	 * Applies values from an exported parameter document to the parent simulation and the
	 * activity, then imports any parameters left over. Returns an empty string on success. Returns
	 * a localized "no parameters imported" message, with the file name as P1, when the XML cannot
	 * be read or has no parameter list.
	 */
	public String importParametersFromExecution(Context context,
			String parametersXML, String userSelectedFileName)
			throws IllegalArgumentException, Exception {
		ParameterDataAdapter paramRoot;
		try {
			// Any Throwable during parsing, not only exceptions, becomes the no-parameters
			// message.
			paramRoot = ParameterDataAdapter.getInstance(parametersXML);
		} catch (Throwable ex) {
			return StringResource.format(

					SimulationUtil.getI18NString(context,
							"smaSimulationCentral.Parameter.NoParametersImported"),
					"P1", userSelectedFileName);
		}
		if (paramRoot.getRootElement() == null) {
			return StringResource.format(

					SimulationUtil.getI18NString(context,
							"smaSimulationCentral.Parameter.NoParametersImported"),
					"P1", userSelectedFileName);
		}

		// Root Document Element
		if (paramRoot.hasParameterList()) {
			ParameterDataAdapter parentParams = null;
			StringList parentParamNames = new StringList();
			// The parent is processed first with a shared name list. The names it claims are
			// therefore known when the activity is processed and when the leftovers are imported.
			String parentOid = this.getParentSimulationOid(context);
			if (parentOid != null) {
				parentParams = processImportExecParameters(context, parentOid,
						paramRoot, parentParamNames);
			}
			ParameterDataAdapter ownerParams = processImportExecParameters(
					context, this.getId(context), paramRoot,
					parentParamNames);
			// Both parameter sets are saved only after both were processed, so an exception from
			// either call skips both saves.
			if (parentParams != null) {
				ParameterUtil.setParameterData(context, parentOid, parentParams);
			}
			if (ownerParams != null) {
				ParameterUtil.setParameterData(context, this.getId(context),
						ownerParams);
			}
			// processImportExecParameters removed every matched parameter from paramRoot. This XML
			// therefore holds only parameters that neither object knows.
			parametersXML = paramRoot.toXML();
			String paramList = "no";

			// Leftover parameters go to the parent simulation, or to this activity when it has no
			// parent.
			if (parentOid == null) {
				parentOid = this.getId(context);
			}

			// Import (.nv) files should not be imported if interface parameter
			// exist
			if (userSelectedFileName.endsWith(".nv")
					&& haveNewParams(context, parametersXML)) {
				// A .nv file that still has leftover parameters imports nothing more, yet reports
				// success with an empty string.
				return "";
			}
			ParameterUtil.importParameterFromFile(context, parametersXML,
					parentOid, paramList, parentParamNames,
					userSelectedFileName, true, new StringList(),
					new StringList());

			return "";
		} else {
			return SimulationUtil.getI18NString(context,
					"smaSimulationCentral.Parameter.NoParametersImported", "P1",
					userSelectedFileName);
		}

	}

	public String importAttributesFromExecution(Context context,
			String attributesXML, String userSelectedFileName)
			throws IllegalArgumentException, Exception {
		return importAttributesFromExecution(context, false, attributesXML,
				userSelectedFileName);
	}

	/**
	 * Writes attribute values from an exported AttributeData document back to the parent
	 * simulation and its documents, then to the activity and its documents. parentResolve picks
	 * the top simulation over the direct parent. Returns an empty string; validation failures
	 * surface as IllegalArgumentException.
	 */
	public String importAttributesFromExecution(Context context,
			boolean parentResolve, String attributesXML,
			String userSelectedFileName) throws IllegalArgumentException,
			Exception {

		// Unlike the parameter import, a parse failure here propagates to the caller.
		Document attributesDoc = XMLUtil.parseXML(attributesXML);
		Element rootElement = attributesDoc.getRootElement();

		String parentOid;
		if (parentResolve) {
			parentOid = this.getAbsoluteParentSimulationOid(context);
		} else {

			parentOid = this.getParentSimulationOid(context);
		}

		if (parentOid != null) {

			// update the parent attributes
			this.updateAttributes(context, parentOid, rootElement
					.getChild("SimulationAttributes"));

			// Parent document attributes are written only when a parent exists. Sections missing
			// from the document are ignored by the helpers.
			this.updateDocAttributes(context,
					rootElement.getChild("SimulationDocumentAttributes"));
		}
		Element activityElement = rootElement.getChild("ActivityAttributes");
		this.updateAttributes(context, this.getId(context), activityElement);

		Element docElement = rootElement.getChild("ActivityDocumentAttributes");
		this.updateDocAttributes(context, docElement);
		return "";

	}

	/**
	 * Updates the attributes of each listed document that has an oid and on which the current user
	 * has read, show and modify access. Documents that fail the check, or whose lookup throws, are
	 * skipped silently.
	 */
	private void updateDocAttributes(Context context, Element docElement)
			throws Exception {
		if (docElement == null) {
			return;
		}
		List docElements = docElement.getChildren();
		for (Iterator iterator = docElements.iterator(); iterator.hasNext();) {
			Element docElem = (Element) iterator.next();

			String docID = docElem.getAttributeValue("oid");

			if (docID == null || "".equalsIgnoreCase(docID)) {
				continue;
			}

			String accessCode = null;
			try {
				DomainObject docObj = new DomainObject(docID);
				accessCode = docObj.getInfo(context,
						"current.access[read,show,modify]");
			} catch (Exception e) {
				accessCode = null;
			}

			// The access select returns TRUE only when all three accesses hold.
			if (accessCode != null && accessCode.equalsIgnoreCase("TRUE")) {
				this.updateAttributes(context, docID, docElem);
			}
		}
	}

	/**
	 * Internal working function to import attributes of
	 * importAttributesFromExecution
	 * 
	 * Updates attributes of the objectId form the Element attributes node
	 * 
	 * @param context
	 * @param objectId
	 * @param attributesNode
	 * @throws Exception
	 */
	private void updateAttributes(Context context, String objectId,
			Element attributesNode) throws Exception {
		if (attributesNode == null) {
			return;
		}
		boolean modified = false;
		AttributeGroupEntity attributeGroupEntity = new AttributeGroupEntity(
				objectId);
		MapList attributeGroupMapList = attributeGroupEntity
				.getAttributeGroupsTable(context);
		int attrGroupsSize = attributeGroupMapList.size();

		// Map for Attribute Group Properties of title of the attribute
		Map attributesMap = new HashMap(attrGroupsSize);
		for (int i = 0; i < attrGroupsSize; i++) {
			Map groupMap = (Map) attributeGroupMapList.get(i);
			if (!"2".equals((String) groupMap.get("level"))) {
				continue;
			}
			attributesMap.put((String) groupMap.get("title"), groupMap);
		}

		Iterator attributeNodesIterator = attributesNode.getChildren()
				.iterator();
		// Current values of objectId. They are compared with the incoming ones so that unchanged
		// single values cause no write.
		Map dmoAttrMap = attributeGroupEntity
				.getAttributeMap(context, true);
		while (attributeNodesIterator.hasNext()) {
			Element attrNode = (Element) attributeNodesIterator.next();

			String attributeName = attrNode.getAttributeValue("name");
			Map groupMap = (Map) attributesMap.get(attributeName);
			if (groupMap == null) {
				// The message is built from the key Error.Attr.ImportNewAttr and the attribute
				// name, for the caller to resolve.
				String returnMsg = StringUtil.concat(
						"Error.Attr.ImportNewAttr", ";;;;;;", attributeName);
				throw new IllegalArgumentException(returnMsg);
			}

			String valueType = (String) groupMap.get("valuetype");
			Element singleValueElement = null;
			if (valueType != null && "singleval".equalsIgnoreCase(valueType)) {
				singleValueElement = attrNode.getChild("Value");
			}
			List multiValueElements = null;
			if (valueType != null && "multival".equalsIgnoreCase(valueType)) {
				multiValueElements = attrNode.getChildren("Value");
			}

			// Skips attributes whose value type is neither singleval nor multival, and those that
			// carry no Value child.
			if (singleValueElement == null
					&& (multiValueElements == null || multiValueElements.size() <= 0)) {
				continue;
			}
			String inputOutput = (String) groupMap.get("inputoutput");
			String userInput = "";

			if (valueType != null && "singleval".equalsIgnoreCase(valueType)) {

				userInput = singleValueElement.getTextTrim();

				// Only output or both attributes are imported, and only when the trimmed value
				// differs from the current one. Type, range and choices are all checked before the
				// value is staged.
				if (("output".equals(inputOutput) || "both"
						.equals(inputOutput))
						&& userInput != null
						&& !userInput.equals((String) dmoAttrMap.get(attributeName))) {
					String type = (String) groupMap.get("datatype");
					String min = (String) groupMap.get("minimum");
					String max = (String) groupMap.get("maximum");
					String choices = (String) groupMap.get("choices");

					ParameterUtil.validateValue(context, type, userInput,
							attributeName);
					String rtnStr = AttributeGroupsUtil.validateAttrDefault(
							context, attributeName, type, userInput, min, max,
							true);
					if (rtnStr != null && rtnStr.length() > 0) {
						throw new IllegalArgumentException(rtnStr);
					}

					AttributeGroupsUtil.validateChoices(context, attributeName,
							type, userInput, choices);

					// A later failure throws before the final write, discarding staged single
					// values. Multi-values written earlier in this call stay written.
					dmoAttrMap.put(attributeName, userInput);
					modified = true;
				}
			}
			if (valueType != null && "multival".equalsIgnoreCase(valueType)) {
				updateAttributesForMV(context, attributeName,
						attributeGroupEntity, inputOutput, multiValueElements,
						groupMap);
			}
		}
		// One write stores all staged single values.
		if (modified == true) {
			attributeGroupEntity.setAttributeValues(context, dmoAttrMap);
		}
	}

	private void updateAttributesForMV(Context context, String attributeName,
			AttributeGroupEntity attributeGroupEntity, String inputOutput,
			List multiValueElements, Map groupMap)
			throws Exception {
		// Replaces the whole value list of a multi-value attribute with the non-empty incoming
		// values, validating each one. Only output or both attributes are touched.
		if (!("output".equals(inputOutput) || "both".equals(inputOutput))) {
			return;
		}

		if (multiValueElements == null) {
			return;
		}
		String type = (String) groupMap.get("datatype");
		String min = (String) groupMap.get("minimum");
		String max = (String) groupMap.get("maximum");
		String choices = (String) groupMap.get("choices");
		Iterator iterator = multiValueElements.iterator();
		String errorMsg = "";

		// Multivalue attribute processing
		StringList userInputMultiVal = new StringList();
		// For Values 1, empty and 3, the list becomes 1, 3. If 3 fails validation, the list is
		// cleared, the loop stops and the error is thrown, so nothing is written.
		while (iterator.hasNext()) {
			String newVal = ((Element) iterator.next()).getText();
			if (!"".equals(newVal)) {
				errorMsg = AttributeGroupsUtil
						.validateMultivalueAttribute(context, attributeName,
								type, "multival", newVal, choices, min, max,
								"ADD");
			}

			if (!"".equals(errorMsg)) {
				userInputMultiVal.removeAllElements();
				break;
			} else {
				if (!"".equalsIgnoreCase(newVal)) {
					userInputMultiVal.addElement(newVal);
				}
			}
		}

		if (errorMsg != null && errorMsg.length() > 0) {
			throw new IllegalArgumentException(errorMsg);
		}

		// The current attribute is read only to reuse its type when the new list is set.
		Attribute attribute = attributeGroupEntity.getAttributeValues(context, attributeName);
		attribute.setValueList(userInputMultiVal);
		AttributeList attributeList = new AttributeList();
		attributeList.addElement(attribute);
		attributeGroupEntity.setAttributeValues(context, attributeList);
	}

	/**
	 * If the parameter document has a new parameter added
	 * 
	 * @param context
	 * @param parametersXML
	 *            , String returns true if the parameter document has a new
	 *            parameter added returns false if there are no new parameters
	 */
	private boolean haveNewParams(Context context, String parametersXML) {
		Document parametersDoc = null;
		boolean newParams = false;

		try {
			parametersDoc = XMLUtil.parseXML(parametersXML);
		} catch (Exception ex) {
			return newParams;
		}
		// Root Document Element
		Element root = parametersDoc.getRootElement();
		if (root == null) {
			return newParams;
		}

		Element paramListElement = root.getChild("ParameterList");
		if (paramListElement == null) {
			return newParams;
		}
		List parameterElements = paramListElement.getChildren();
		if (parameterElements.size() > 0) {
			newParams = true;
		}

		return newParams;

	}

	/**
	 * Internal working function for importParametersFromExecution
	 * 
	 * A paramRoot is modified and returned here
	 * 
	 * @param context
	 * @param objectId
	 * @param paramRoot
	 * @param pnamesAlreadyModified
	 * @return
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	private ParameterDataAdapter processImportExecParameters(Context context,
			String objectId, ParameterDataAdapter paramRoot,
			StringList pnamesAlreadyModified) throws IllegalArgumentException,
			Exception {
		// Current Simulation parameters
		ParameterDataAdapter ownerParamDataRoot = ParameterUtil
				.getParameterData(context, objectId);

		if (ownerParamDataRoot != null && ownerParamDataRoot.hasParameterList()) {
			for (ParameterAdapter paraElement : ownerParamDataRoot.getParameters()) {
				String type = paraElement.getType();
				// If type is not given then set it to string
				if (type == null || type.isEmpty()) {
					// Parameters without a type are validated as string.
					type = "string";
				}

				String pname = paraElement.getName();
				ParameterAdapter paraElem = paramRoot
						.getParameterByName(pname);

				// An import name is recorded even when the incoming document lacks it.
				if (paraElement.isImportParameter()) {
					if (paraElem != null) {
						String userInput = paraElem.getResult();
						if (userInput != null) {
							// An incoming result containing ${ is treated as an expression and
							// must pass validateForImport for objectId.
							if (userInput.indexOf("${") != -1
									&& !ExpressionUtil.validateForImport(context,
											objectId, userInput)) {
								String msg = StringResource.format(SimulationUtil
										.getI18NString(context,
												"Error.Parameter.InvalidImportExpr"),
										"P1", pname);
								throw new IllegalArgumentException(msg);
							}

							String expression = paraElement.getExpression();
							if (expression == null) {
								expression = "";
							}
							// Covers a stored parameter driven by an expression that receives a
							// plain incoming value, for example a stored ${x} receiving 5. The
							// value is type-checked and assigned through that expression.
							// Otherwise the incoming text replaces the expression or the value
							// directly.
							if (expression.indexOf("${") != -1
									&& userInput.indexOf("${") == -1) {
								boolean isInvalid = false;
								try {
									ParameterUtil.validateValue(context, type,
											userInput, pname);
								} catch (Exception ex) {
									isInvalid = true;
								}

								if (isInvalid
										|| !ExpressionUtil.assignValue(context,
												objectId, expression, userInput)) {
									String msg = StringResource.format(
											SimulationUtil
													.getI18NString(context,
															"Error.Parameter.InvalidImportAssgnment"),
											"P1", pname);
									throw new IllegalArgumentException(msg);
								}
							} else {
								try {
									if (userInput.indexOf("${") != -1) {
										paraElement.setExpression(userInput);

									} else {
										paraElement.setValue(userInput);
									}
								} catch (Exception ex) {
									String msg = StringResource.format(SimulationUtil
											.getI18NString(context,
													"Error.Parameter.BadValue"),
											"P1", pname, "P2", userInput);
									throw new IllegalArgumentException(msg);
								}
								// Direct replacements are checked against the parameter's other
								// attributes, and this check can also throw.
								ParameterUtil.checkParameterAttributes(context,
										XmlTableUtil
												.getRowObjectMap(paraElement
														.getRootElement()), objectId);
							}
						}

						// Removing the match here marks it as handled, so the leftover import does
						// not repeat it.
						paramRoot.removeParameter(paraElem);
					}
					pnamesAlreadyModified.add(pname);
				} else if (paraElement.isExportParameter()) {
					if (paraElem != null) {
						paramRoot.removeParameter(paraElem);
					}
				}
			}

		}

		return ownerParamDataRoot;
	}

	/**
	 * Returns the parent process oid typically have relationship from the
	 * Simulation to this object id
	 * 
	 * @param context
	 * @throws FrameworkException
	 */

	public String getParentSimulationOid(Context context)
			throws FrameworkException {
		// Returns the id at the from side of the Simulation Activity relationship pointing at this
		// object. Callers in this class treat null as having no parent.
		return this.getInfo(context,
				"to[" + RELATIONSHIP_SIMULATION_ACTIVITY + "].from.id");
	}

	/**
	 * Climbs while the current object is a simulation activity. For example, activity A inside
	 * activity B inside simulation S returns S. A chain that ends at an activity with no parent
	 * returns null.
	 */
	public String getAbsoluteParentSimulationOid(Context context)
			throws Exception {
		String parentOid = this.getParentSimulationOid(context);
		if (parentOid == null) {
			return null;
		}

		// Creating DMO object using the above oid
		SimulationActivity dmo = new SimulationActivity(parentOid);

		// Keeping track of sim activities while discovering upward
		while (dmo.isKindOf(context, TYPE_SIMULATION_ACTIVITY)) {
			parentOid = dmo.getParentSimulationOid(context);
			if (parentOid == null) {
				// Cannot find parent simulation
				break;
			}
			// One object is reused for each level by changing its id.
			dmo.setId(parentOid);
		}

		return parentOid;
	}

	/**
	 * Finds the SimulationHost object named hostDbName with revision "-". It returns the
	 * ServerData element of the ApplicationList entry whose trimmed name and version equal those
	 * on this activity's connector. Returns null when there is no connector, no host or no match.
	 */
	public Element getFiperDataFromConfig(Context context, final String hostDbName)
			throws FrameworkException, Exception {

		String connectorConfigId = this.getConnector(context);

		Element serverData = null;
		if (connectorConfigId == null || connectorConfigId.length() <= 0) {
			return serverData;
		}
		String attrAppName = SimulationUtil.getSchemaProperty(context, "attribute_ApplicationName");
		String attrAppVersion = SimulationUtil.getSchemaProperty(context,
				"attribute_ApplicationVersion");
		String typeSimulationHost = SimulationUtil.getSchemaProperty(context,
				"type_SimulationHost");

		DomainObject dobConnector = new DomainObject(connectorConfigId);
		StringList selectList = new StringList(2);
		selectList.add("attribute[" + attrAppName + "]");
		selectList.add("attribute[" + attrAppVersion + "]");
		Map attrMap = dobConnector.getInfo(context, selectList);

		String cmdResult = "";
		try {
			String selectId = "id";
			cmdResult = MqlUtil.mqlCommand(
					context,
					"print bus $1 $2 $3 select $4 dump $5",
					new String[] { typeSimulationHost, hostDbName, "-",
							selectId, "|" });

		} catch (Exception ex) {
		}

		// When the MQL call above fails, cmdResult stays empty and the method returns null.
		if (cmdResult.length() > 0) {
			Document doc = XmlTableUtil.getDocument(context, cmdResult,
					ATTRIBUTE_DEFINITION);
			Element appListElement = doc.getRootElement().getChild(
					"ApplicationList");
			if (appListElement != null) {
				String versionAtt = "Version";
				String nameAtt = "Name";
				List appList = appListElement.getChildren();

				// The loop continues after a match, so with duplicate entries the last matching
				// one wins.
				for (Iterator iterator = appList.iterator(); iterator.hasNext();) {
					Element appElement = (Element) iterator.next();
					String oneAppName = appElement.getAttributeValue(nameAtt);
					oneAppName = oneAppName.trim();
					String oneAppVersion = appElement
							.getAttributeValue(versionAtt);
					oneAppVersion = oneAppVersion.trim();

					String myAppName = (String) attrMap.get("attribute["
							+ attrAppName + "]");
					myAppName = myAppName.trim();
					String myAppVersion = (String) attrMap
							.get("attribute[" + attrAppVersion + "]");
					myAppVersion = myAppVersion.trim();

					if (myAppName.equals(oneAppName)
							&& myAppVersion.equals(oneAppVersion)) {
						serverData = appElement.getChild("ServerData");
					}
				}
			}
		}

		return serverData;

	}

	/**
	 * An export rule whose exportMethod is not a built-in method is treated as a connector title.
	 * Each such rule becomes an exporter rule carrying the connector id and its options. The
	 * Definition is then saved.
	 */
	public void updateExportRulesWithExporters(Context context) throws Exception {
		String rulesName = "ExportRules";
		try {
			// get definition of simulation activity
			Document attrDefDoc = XmlTableUtil.getDocument(context, this.getId(context),
					ATTRIBUTE_DEFINITION);
			if (attrDefDoc == null) {
				return;
			}

			Element defElem = attrDefDoc.getRootElement();
			// search for node which has all ExportRules
			Element rules = defElem != null ? defElem.getChild(rulesName)
					: null;
			if (rules == null) {
				return;
			}

			final List rule = rules.getChildren();
			for (Object value : rule) {
				Element ruleElem = (Element) value;
				String exportMethod = ruleElem
						.getAttributeValue("exportMethod");
				// Built-in methods are compared ignoring case and left unchanged.
				if (exportMethod.equalsIgnoreCase("download")
						|| exportMethod.equalsIgnoreCase("downloadReadOnly")
						|| exportMethod.equalsIgnoreCase("checkout")
						|| exportMethod.equalsIgnoreCase("exporter")) {
					continue;
				}
				// the export method names a connector
				String connector = exportMethod;
				// Failures for one rule are ignored and the loop goes on. A failed connector
				// lookup leaves that rule unchanged, because it happens before any attribute is
				// set.
				try {
					String exporterId = ImportExportServices.getTitledConnectorID(context, connector);
					ruleElem.setAttribute("exportMethod", "exporter");
					ruleElem.setAttribute("dataHandler", exporterId);
					ConnectorUtil.addConnectorOptionsToElement(context, ruleElem, exporterId);
				} catch (Exception ex) {
				}
			}

			// update the attribute definition
			XmlTableUtil.setDocument(context, this.getId(context),
					ATTRIBUTE_DEFINITION, attrDefDoc);

		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Appends a ReferenceData element to instruction. It holds one AttributeGroup per distinct
	 * group title referenced by the activity's import rules, each with that group's attributes.
	 * Errors are printed and leave instruction without the section.
	 */
	public void makeReferenceSection(Context context, Element instruction)
			throws Exception {

		HashMap<String, ArrayList<String>> attributeTitleMap = new HashMap<String, ArrayList<String>>();
		int minNum = 0;
		int maxNum = 0;
		String attributeName = "";
		Attribute attribute = null;
		String value = "";
		String type = "";
		// attribute group titles already added (to avoid duplication)
		StringList strListAttr = new StringList();
		boolean shownInDesignTimeSection = true;

		/*
		 * The following xml table structure is created as a part of additional
		 * info xml table.
		 * 
		 * <ReferenceData><AttributeGroup Title=|><Attributes> <Attribute...
		 * /><Attribute... /></Attributes></AttributeGroup></ReferenceData>
		 */

		Element designTimeData = new Element("ReferenceData");

		String selfId = "";
		try {
			// If this read fails, selfId stays empty and the rule lookup below runs with it.
			selfId = this.getInfo(context, "id");
		} catch (FrameworkException e1) {
			e1.printStackTrace();
		}

		// get all the attribute groups connected to all related import rules.
		String attributeDefinitionName = SimulationUtil.getSchemaProperty(
				context, "attribute_Definition");
		String xmlTagName = "ImportRules";
		type = (String) null;

		try {
			MapList mapRule = ImportExportServices.getAllRules(context,
					selfId, attributeDefinitionName, xmlTagName, type);

			for (int i = 0, iSize = mapRule.size(); i < iSize; i++) {
				HashMap hmElement = (HashMap) mapRule.get(i);
				String eachValue = (String) hmElement.get("attributeGroups");
				if (eachValue != null) {

					// attributeGroups holds group ids separated by semicolons, and each id is
					// trimmed before use.
					String[] attr = eachValue.split(";");
					for (String ele : attr) {
						String eachId = ele.toString().trim();
						DomainObject domAttrGroup = new DomainObject(eachId);
						String titleName = domAttrGroup
								.getAttributeValue(context, ATTRIBUTE_TITLE);

						// Groups are de-duplicated by title, so two ids whose groups share a title
						// contribute only the first.
						if (!strListAttr.contains(titleName)) {
							Element row = new Element("AttributeGroup");
							row.setAttribute("Title", titleName);
							Element attributes = new Element("Attributes");
							row.addContent(attributes);
							designTimeData.addContent(row);

							AttributeGroupsUtil
									.addAttributesToReferenceSection(context,
											eachId, attributes,
											shownInDesignTimeSection);

							strListAttr.add(titleName);
						}
					}
				}
			}

			// The section is added only after every rule is processed, so a failure midway drops
			// the whole section.
			instruction.addContent(designTimeData);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void updateAttributesForNewDocuments(Context context,
			String documentId, final Element instruction) throws Exception {

		// Applies the import checks and writes of updateAttributes to the given document from the
		// Attribute elements in instruction.
		updateAttributes(context, documentId, instruction);

	}

	/**
	 * Connects Simulation activity with Simulation data.
	 * <p>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param newDataId
	 *            the object id of the simulation data which is to be connected
	 *            with the simulation activity
	 * @return Returns true
	 * @throws Exception
	 *             if the operation fails
	 */
	public Boolean connectSimulationActivityData(Context context,
			final String newDataId) throws Exception {

		// Keeps at most one Simulation Activity Data link. If the linked object already is
		// newDataId, nothing changes. Otherwise the old link is cut, and a new one is made unless
		// newDataId is null or empty.
		StringList simBusSelects = new StringList(2);
		simBusSelects.add("id");

		StringList simRelSelects = new StringList(1);
		simRelSelects.add("id[connection]");

		Map mapDataId = this.getRelatedObject(context,
				RELATIONSHIP_SIMULATION_ACTIVITY_DATA, true, simBusSelects,
				simRelSelects);
		if (mapDataId != null) {
			String id = (String) mapDataId.get("id");
			if ((id == null && newDataId == null) || id.equals(newDataId)) {
				return Boolean.TRUE;
			}
			String dataconnId = (String) mapDataId.get("id[connection]");
			if (dataconnId != null) {
				DomainRelationship.disconnect(context, dataconnId);
			}
		}

		RelationshipType simulationRelType = new RelationshipType(
				RELATIONSHIP_SIMULATION_ACTIVITY_DATA);
		// A null or empty id after disconnecting leaves the activity unlinked.
		if (newDataId == null || newDataId.equals("")) {
			return Boolean.TRUE;
		}
		try {
			addToObject(context, simulationRelType, newDataId);
		} catch (Exception e) {
			// A failed connection is reported as a localized message naming the id as P1.
			String warning = SimulationUtil.getI18NString(context,
					"Error.SlmUtil.InvalidSimulationDataId");
			throw new MatrixException(StringResource.format(warning, "P1",
					newDataId));
		}
		return Boolean.TRUE;
	}

	/**
	 * Builds the rows of the options tree, either for this activity alone or for a simulation with
	 * all its activities in sequence order; a simulation job gets an empty list. Rows are flat
	 * maps with a running id and a level: 0 for each object, 1 for group headers, 2 for values.
	 * With a template attached, options are found per object by getXmlObject and per row by
	 * getXmlOption.
	 */
	public MapList getAllSIMOptionsMapList(Context context)
			throws FrameworkException, MatrixException, Exception {

		String activityToSimRelativeIdSelect = "to["
				+ RELATIONSHIP_SIMULATION_ACTIVITY + "].from.id";
		String select_fromTemplate_Simulation_relId = "from["
				+ RELATIONSHIP_SIMULATION_TEMPLATE + "].id";
		String select_toTemplate_Simulation_to_relId = "from["
				+ RELATIONSHIP_SIMULATION_TEMPLATE + "].to.id";
		String select_fromTemplate_Simulation_attr_definition = "from["
				+ RELATIONSHIP_SIMULATION_TEMPLATE + "]."
				+ SELECT_ATTRIBUTE_DEFINITION;
		String selectMxSysInterfacesSimulation = "from["
				+ RELATIONSHIP_SIMULATION_ATTRIBUTE_GROUP + "].to."
				+ SELECT_ATTRIBUTE_MXSYS_INTERFACE;

		String simulationSelect = "";

		StringBuilder simulationRelPattern = new StringBuilder();
		simulationRelPattern.append(",");
		simulationRelPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY);

		StringList busSelects = new StringList();
		busSelects.add("id");
		busSelects.add("type");
		busSelects.add("description");
		busSelects.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
		busSelects.add(SELECT_ATTRIBUTE_PARAMETERS);
		busSelects.add(selectMxSysInterfacesSimulation);
		busSelects.add("attribute.value");
		busSelects.add(SELECT_IS_KIND_OF_SIMULATION_ACTIVITY);
		busSelects.add("policy");
		busSelects.add(select_fromTemplate_Simulation_relId);
		busSelects.add(select_toTemplate_Simulation_to_relId);
		busSelects.add(select_fromTemplate_Simulation_attr_definition);
		busSelects.add(activityToSimRelativeIdSelect);
		busSelects.add(SELECT_ATTRIBUTE_DEFINITION);

		StringList relSelects = new StringList();
		relSelects.add(SELECT_ATTRIBUTE_SEQUENCE);

		MapList mapList = null;
		this.getInfo(context, "type");
		// An activity is read alone, while a simulation is read with its activities sorted by
		// sequence.
		if (this.isKindOf(context, TYPE_SIMULATION_ACTIVITY)) {
			String actId = this.getId(context);
			mapList = getInfo(context, new String[] { actId }, busSelects);
		} else if (this.isKindOf(context, TYPE_SIMULATION)) {
			// get the simulation class object
			SimulationStructure simStruct = new SimulationStructure(
					this.getId(context), true);
			simStruct.setSelects(relSelects, busSelects);
			mapList = simStruct.getsortedList(context);
		} else if (this.isKindOf(context, TYPE_SIMULATION_JOB)) {

			return new MapList();
		}

		MapList buildData = new MapList();

		// rowIndex numbers every row in the tree. Each helper returns the advanced value, so
		// numbering continues across helpers.
		int rowIndex = 0;

		Map valueMap = new HashMap();
		HashMap titleMap = new HashMap();
		Template.fillContentsInMap(context, mapList, valueMap, titleMap, true);

		// The first entry is the root object, and the template link, version, options and id
		// mapping are all read from it.
		Map headerMap = (Map) mapList.get(0);

		String templateSimulationId = (headerMap != null ? (String) headerMap
				.get(select_toTemplate_Simulation_to_relId) : null);
		String activityTemplateRelId = (headerMap != null ? (String) headerMap
				.get(select_fromTemplate_Simulation_relId) : null);
		HashMap<String, ArrayList<HashMap<String, String>>> simConntoSimGenObjIdMap = null;

		StringList busselect = StringList.create(new String[] {
				SELECT_ATTRIBUTE_RELATIONSHIP_UUID, "to.id", "id[connection]" });
		// Connections of the template link are collected with their relationship UUID, grouped by
		// to.id. Content and document rows use them to find options stored under a connection
		// UUID.
		if (activityTemplateRelId != null) {
			simConntoSimGenObjIdMap = SimulationDataUtil
					.getAllSimDataConnsFromGivenConn(context,
							activityTemplateRelId, busselect, "to.id");
		}

		// Without a template, the version stays "1" and no options are looked up.
		boolean isTemplateAttached = templateSimulationId != null;

		String templateVersion = "1";
		if (isTemplateAttached && (null != templateSimulationId)) {
			templateVersion = Template.getVersion(context,
					templateSimulationId);
		}
		Element pXmlOptions = templateSimulationId != null ? this
				.getXmlOptions(context, templateSimulationId) : null;

		String factoryDocument = (headerMap != null ? (String) headerMap
				.get(select_fromTemplate_Simulation_attr_definition) : null);
		// mapping is refreshed only from a non-empty template definition.
		if (factoryDocument != null && !factoryDocument.isEmpty()) {
			this.mapping = this.getMap(context, factoryDocument);
		}

		HashMap modifiedAttrsMap = new HashMap();
		HashMap attrInfoWithTypeMap = new HashMap();
		int actIndex = 0;
		for (Iterator iter = mapList.iterator(); iter.hasNext(); actIndex++) {
			Map info = (Map) iter.next();
			String actId = (String) info.get("id");
			MapList paramList = (MapList) valueMap.get(actId);

			// The root object uses "0" as its sequence. Later objects use their workflowid, which
			// is also the key into mapping.
			String insertAfterId = "0";
			if (actIndex != 0) {
				insertAfterId = (String) info.get("workflowid");

			}

			Map map = new HashMap();
			map.put("id", Integer.toString(rowIndex++));
			map.put("level", "0");
			if (Boolean.parseBoolean((String) info
					.get(SELECT_IS_KIND_OF_SIMULATION_ACTIVITY))) {
				map.put("icon", "../common/images/smaIconActivity.gif");
				map.put("parentId", info
						.get(activityToSimRelativeIdSelect));
			} else {
				map.put("icon", "../common/images/smaIconSimulation.gif");
			}
			map.put("objectId", actId);
			String sActType = (String) info.get("type");
			String lookupId = insertAfterId;
			// Ids created after instantiation are translated to template ids. For example, a
			// workflowid W2 mapped to W1 selects the option object with id W1. Unmapped ids are
			// used as they are.
			if (mapping != null && insertAfterId.equalsIgnoreCase("0") == false) {
				String preFactoryId = mapping.get(insertAfterId);
				if (preFactoryId != null) {
					lookupId = preFactoryId;
				}
			}
			Element optionNode = this.getXmlObject(pXmlOptions, lookupId);

			// store the real insertafterid
			map.put("sequence", insertAfterId);
			// The root row's internal title is its type, and each later row's is "Activity n",
			// with n its position. Display titles come from the Title attribute.
			if (actIndex == 0) {
				map.put("title", info.get("type"));
				map.put("title_display",
						info.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE));
			} else {
				SimulationUtil.getI18NString(context,
						"smaSimulationCentral.Activity.Name");
				map.put("title", "Activity " + actIndex);
				map.put("title_display",
						info.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE));
			}

			buildData.add(map);
			// Only the root row gets the shared Content group built from titleMap.
			if (actIndex == 0) {
				rowIndex = addRefContent(context, titleMap, rowIndex,
						optionNode, buildData, sActType, isTemplateAttached,
						templateVersion, templateSimulationId,
						simConntoSimGenObjIdMap);
			}
			// attribute rows of the object itself
			rowIndex = addAttributeInfoRows(context, rowIndex, actId, null,
					optionNode, buildData, sActType, isTemplateAttached,
					templateVersion, simConntoSimGenObjIdMap,
					modifiedAttrsMap, attrInfoWithTypeMap);

			// owned content rows
			rowIndex = addOwnedContentRows(context, info, paramList, rowIndex,
					optionNode, buildData, isTemplateAttached, templateVersion,
					simConntoSimGenObjIdMap);

			// document attribute rows
			rowIndex = addDocumentAttributeRows(context, paramList, rowIndex,
					optionNode, buildData, sActType, isTemplateAttached,
					templateVersion, simConntoSimGenObjIdMap,
					modifiedAttrsMap, attrInfoWithTypeMap);

			// Parameters come from the ParameterList table of the Parameters attribute. The
			// level-1 header row is added only when that list is non-empty.
			String defAttrReturn = (String) info.get(SELECT_ATTRIBUTE_PARAMETERS);
			MapList setObjectParameterList = XmlTableUtil
					.getTableObjectList(XmlTableUtil.getTable(
							XmlTableUtil.toDocument(defAttrReturn), "ParameterList"));

			if (setObjectParameterList != null) {
				if (!setObjectParameterList.isEmpty()) {
					String level2TitleStr = SimulationUtil.getI18NString(context,
							"smaSimulationCentral.ParameterNavTree.Command");
					Map levelTwoMap = new HashMap();
					levelTwoMap.put("id", Integer.toString(rowIndex++));
					levelTwoMap.put("level", "1");
					levelTwoMap.put("title", "Parameters");
					levelTwoMap.put("title_display", level2TitleStr);
					buildData.add(levelTwoMap);
				}

				// each parameter is added as a row
				Vault vaultObj = context.getVault();
				Map contentMap = null;

				for (Iterator iterator1 = setObjectParameterList.iterator(); iterator1
						.hasNext();) {
					contentMap = (Map) iterator1.next();
					String valueType = (String) contentMap.get("valuetype");
					String id = (String) contentMap.get("id");
					String paramName = (String) contentMap.get("name");
					String datatype = (String) contentMap.get("type");
					String inputoutput = (String) contentMap.get("mode");
					String simValue = (String) contentMap.get("Value");
					String description = (String) contentMap.get("Description");
					String choices = (String) contentMap.get("Limit");
					String expression = (String) contentMap.get("Expression");

					// File parameters never appear in the tree.
					if ("file".equals(datatype)) {
						// skip this parameter.
						continue;
					}
					// Defaults are the single value type, mode none and type string.
					valueType = (valueType != null && !"".equals(valueType)) ? valueType
							: "single";

					if (inputoutput == null) {
						inputoutput = "none";
					}
					if (datatype == null) {
						datatype = "string";
					}

					Map entityMap = new HashMap();

					entityMap.put("id", Integer.toString(rowIndex++));

					entityMap.put("level", "2");

					entityMap.put("title", paramName);

					entityMap.put(SYNC_ASSIST_KEY, "Parameter");

					entityMap.put("ioMode", Template.getUniformIOMode(
							(String) contentMap.get("mode")));

					entityMap.put(KEY_DATATYPE, datatype);

					entityMap.put("valuetype", valueType);

					// Single-valued parameters get full rows. Any other value type is treated as
					// an array, whose value comes from getArrayParameterValue.
					if ("single".equalsIgnoreCase(valueType)) {
						if (datatype != null && datatype.length() > 0) {
							// plmobject parameters become chooser rows. A stored value is resolved
							// to the linked object to fill in ids, type details and the display
							// title.
							if (datatype.equalsIgnoreCase("plmobject")) {
								entityMap.put(KEY_DATATYPE, "chooser");
								entityMap.put("description",
										"Object Parameter");
								String choserValue = (String) contentMap
										.get("Value");

								if (choserValue != null
										&& choserValue.length() > 0) {
									StringList relSelects1 = new StringList();
									relSelects1.add("id");
									relSelects1.add("physicalid");
									relSelects1.add("type");
									relSelects1.add(SELECT_IS_KIND_OF_VPM);
									Map valInfoMap = SimulationDataUtil
											.getToSideObjInfo(context, actId,
													relSelects1, choserValue);

									String attrValue = (String) valInfoMap.get("id");
									if (attrValue != null && attrValue.length() > 0) {
										entityMap.put("value", attrValue);

										DomainObject simDataDom = new DomainObject(attrValue);

										String physicalid = simDataDom.getInfo(context,
												"physicalid");

										String type1 = (String) valInfoMap.get("type");
										if (physicalid != null) {
											entityMap.put("chooser_physicalid", physicalid);
										}
										String baseType = FrameworkUtil.getBaseType(context, type1, vaultObj);
										boolean isKindOfVPM = Boolean.parseBoolean((String) valInfoMap
												.get(SELECT_IS_KIND_OF_VPM));

										entityMap.put("DummyDocType", type1);

										// VPM objects carry the names of the usage and discipline
										// attributes and a kind label. The label is chosen from
										// most specific to most generic: simulation object,
										// product, representation, then reference.
										if (isKindOfVPM) {

											String vpmUsage = SimulationUtil.getSchemaProperty(
													context, "attribute_PLMEntity.V_usage");
											String vpmDisc = SimulationUtil.getSchemaProperty(
													context,
													"attribute_PLMEntity.V_discipline");
											entityMap.put("chooser_vpm_usage", vpmUsage);

											entityMap.put("chooser_vpm_discipline", vpmDisc);

											String PLMReference = SimulationUtil
													.getSchemaProperty(context,
															"type_PLMReference");
											String PLMCoreRepReference = SimulationUtil
													.getSchemaProperty(context,
															"type_PLMCoreRepReference");
											String VPMReference = SimulationUtil
													.getSchemaProperty(context,
															"type_VPMReference");

											if (simDataDom.isKindOf(context, SimulationUtil
													.getSchemaProperty(context,
															"type_SIMObjSimulationObjectGeneric"))) {
												entityMap.put("chooser_vpm_type", "Simulation");
											} else if (simDataDom.isKindOf(context,
													VPMReference)) {
												entityMap.put("chooser_vpm_type", "Product");
											} else if (simDataDom.isKindOf(context,
													PLMCoreRepReference)) {
												entityMap.put("chooser_vpm_type", "Representation");
											} else if (simDataDom.isKindOf(context,
													PLMReference)) {
												entityMap.put("chooser_vpm_type", "Reference");
											}
											List modelerTypes = SlmUtil
													.getDicoModelerTypeAndCoreType(baseType);
											// Modeler and core types are set only when exactly two
											// are returned.
											if (modelerTypes != null
													&& modelerTypes.size() == 2) {
												entityMap.put(
														"chooser_modeler_type",
														modelerTypes.get(0));
												entityMap.put(
														"chooser_core_type",
														modelerTypes.get(1));
											}
										} else {

											entityMap.put("type", baseType);
											entityMap.put("chooser_physicalid", physicalid);
										}

										entityMap.put("value_display",
												SimulationUIUtil.getTitle(context, attrValue,
														false));

										entityMap.put("description", "Object Parameter");
										// this is to initialize the chooser
										// operation
										entityMap.put("chooser_value_orig", choserValue);
									}
								} else {
									// An empty stored value gives an empty chooser row whose
									// original value is also empty.
									entityMap.put("value_display", "");
									entityMap.put("type", "plmObjectChooser");
									entityMap.put("description", "Object Parameter");
									entityMap.put("chooser_value_orig", "");
								}
							} else {
								entityMap.put(KEY_DATATYPE, datatype);
							}
						} else {
							entityMap.put(KEY_DATATYPE, "string");

						}

						// This replaces any Object Parameter description set above with the
						// parameter's own description.
						entityMap.put("description", description);
						if (choices != null && !choices.isEmpty()) {
							// Choices are one per line and trimmed, so lines " a" and "b " give a
							// and b.
							String[] choicesLines = choices.split("\n");
							StringList choiceList = new StringList(
									choicesLines.length);
							for (int i = 0; i < choicesLines.length; i++) {
								choiceList.add(choicesLines[i].trim());
							}
							entityMap.put(KEY_CHOICES, choiceList);
						}

						entityMap.put("Expression", expression);

						// value is always the expression result
						if ((expression != null) && !("".equals(expression))) {
							try {
								simValue = ExpressionUtil.evaluate(context,
										actId, expression);
							} catch (Exception e) {
								simValue = "Invalid Expression: "
										+ expression;
							}
						}

						Element paramOption = getXmlOption(
								optionNode, "P", paramName,
								false);
						Template.populateRow(context, entityMap, simValue,
								paramOption, false, false, sActType, true,
								isTemplateAttached, templateVersion);
						// Bounds are set after populateRow, so they replace any bounds it stored.
						entityMap.put("minimum",
								(String) contentMap
										.get("Formulation.LowerBound"));
						entityMap.put("maximum",
								(String) contentMap
										.get("Formulation.UpperBound"));

						buildData.add(entityMap);
					} else {
						// Array parameters take their value from the stored parameter id, not from
						// the row's Value.
						String parmeterValue = ParameterUtil
								.getArrayParameterValue(context, actId, id);
						entityMap.put(KEY_DATATYPE, datatype);
						entityMap.put("paramId", id);
						entityMap.put("description",
								contentMap.get("Description"));

						Element paramOption = getXmlOption(
								optionNode, "P", paramName,
								false);
						Template.populateRow(context, entityMap, parmeterValue,
								paramOption, false, false, sActType, true,
								isTemplateAttached, templateVersion);
						buildData.add(entityMap);
					}
				}
			}
		}

		return buildData;
	}

	/**
	 * Returns the object element whose id equals insertAfterId. An object with an empty or missing
	 * id serves only the root, whose id is "0". For objects W1 and an empty-id one, W1 returns the
	 * first, 0 the second and W9 null.
	 */
	private Element getXmlObject(Element pXmlOptions, String insertAfterId) {
		if (pXmlOptions == null) {
			return null;
		}

		Element pNoneSeqXmlOptions = null;
		List<Element> objects = pXmlOptions.getChildren("object");
		for (Element objectElem : objects) {
			String id = objectElem.getAttributeValue("id");
			if (insertAfterId.equals(id)) {
				return objectElem;
			}
			// remember the object with empty id.
			if (id == null || id.length() == 0) {
				pNoneSeqXmlOptions = objectElem;
			}
		}

		if (pNoneSeqXmlOptions != null && insertAfterId.equals("0")) {
			return pNoneSeqXmlOptions;
		}

		return null;
	}

	private Hashtable<String, String> getMap(Context context, String xml)
			throws Exception {
		// Parses the template Definition with SAX and returns its newID-to-oldID table.
		SAXParser parser = W3CUtil.getSAXParser();

		InputSource input = new InputSource(new StringReader(xml));
		MapHandler handler = new MapHandler();
		parser.parse(input, handler);
		return handler.mapping;
	}

	/**
	 * Returns the options table from the template simulation's Definition. Returns null when there
	 * is no document or reading fails.
	 */
	private Element getXmlOptions(Context context,
			final String templateSimulationId) {
		try {
			Document doc = XmlTableUtil.getDocument(context,
					templateSimulationId, ATTRIBUTE_DEFINITION);
			if (doc == null) {
				return null;
			}
			return XmlTableUtil.getTable(doc, "options", false);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Finds an option child by name and type. With create true, a missing option is appended to
	 * pXmlOptions and returned; otherwise the result is null.
	 */
	private static Element getXmlOption(Element pXmlOptions, String optionType,
			String name, boolean create) {
		if (pXmlOptions == null) {
			return null;
		}

		List<Element> options = pXmlOptions.getChildren("option");
		for (Element optionElem : options) {

			// match name and option type
			if (name.equals(optionElem.getAttributeValue("name"))
					&& optionType.equals(optionElem.getAttributeValue("type"))) {
				return optionElem;
			}
		}

		if (create) {
			Element optionElem = new Element("option");
			optionElem.setAttribute("type", optionType);
			optionElem.setAttribute("name", name);
			pXmlOptions.addContent(optionElem);
			return optionElem;
		}

		return null;
	}

	/**
	 * Adds an OwnedContent header once, then one owned_chooser row per range entry linked through
	 * the owned content relationship. Returns the next row index.
	 */
	private int addOwnedContentRows(Context context,
			final Map contentsMapListItem, MapList range, int rowIndex,
			Element optionNode, MapList buildData, boolean isTemplateAttached,
			String templateVersion,
			HashMap<String, ArrayList<HashMap<String, String>>> simConntoSimGenObjIdMap)
			throws Exception, FrameworkException {
		String sActType = (String) contentsMapListItem
				.get("type");
		boolean foundOwnedContent = false;
		HashMap ht = null;
		// Loop over the data list and get simulation content node list
		for (Iterator hashIterator = range.listIterator(); hashIterator
				.hasNext();) {
			ht = (HashMap) hashIterator.next();
			String objId = (String) ht.get("DocID");
			String relName = (String) ht.get("DocContentRel");
			if (RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(relName)) {
				String accessMode = (String) ht.get("DocImpactRel");

				// Only the first owned item creates the header.
				if (foundOwnedContent == false) {
					Map ownedGroupMap = new HashMap();
					foundOwnedContent = true;
					// this creates group owned content
					String i18str = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.OwnedContentLabel");
					ownedGroupMap.put("id", Integer.toString(rowIndex++));
					ownedGroupMap.put("level", "1");
					ownedGroupMap.put("title", "OwnedContent");
					ownedGroupMap.put("title_display", i18str);
					buildData.add(ownedGroupMap);
				}

				Map sContentMap = new HashMap();
				sContentMap.put("id", Integer.toString(rowIndex++));
				sContentMap.put("level", "2");

				String documentTitle = (String) ht.get("DocTitle");
				String docType = (String) ht.get("DocType");
				String docDescription = (String) ht.get("DocDescription");

				Element entityOption = null;

				String chosenValue = objId;

				sContentMap.put(KEY_DATATYPE, "owned_chooser");
				sContentMap.put("description", docDescription);
				sContentMap.put("value", chosenValue);

				sContentMap.put("chooser_doc_type", docType);
				sContentMap.put("chooser_physicalid", ht.get("physicalid"));
				sContentMap.put("ioMode", Template.getUniformIOMode(accessMode));
				sContentMap.put(SYNC_ASSIST_KEY, "content");
				// Rows are titled by DocTitle, or by DocName when the title is empty.
				if (documentTitle == null || documentTitle.length() == 0) {
					documentTitle = (String) ht.get("DocName");
				}
				sContentMap.put("title", documentTitle);

				// With a template attached, the option is the first O option matching the UUID of
				// any template connection to this object.
				if (isTemplateAttached) {
					if (simConntoSimGenObjIdMap != null
							&& !simConntoSimGenObjIdMap.isEmpty()) {
						// get all connections that are connected to the object
						ArrayList arlConnIds = simConntoSimGenObjIdMap.get(objId);
						if (arlConnIds != null) {
							Iterator itrArlConnIds = arlConnIds.iterator();
							while (itrArlConnIds.hasNext()) {
								HashMap icHshMap = (HashMap) itrArlConnIds.next();
								// stop at the first connection with a matching option
								String simDataRelId = (String) icHshMap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
								entityOption = getXmlOption(optionNode, "O", simDataRelId, false);
								if (entityOption != null) {
									break;
								}
							}
						}
					}
				}

				Template.populateRow(context, sContentMap, chosenValue,
						entityOption, true, false, sActType, true, isTemplateAttached, templateVersion);

				// These keys are set after populateRow, so they replace any values it stored under
				// them.
				sContentMap.put("chooser_value_orig", objId);
				sContentMap.put("DummyDoc", objId);
				sContentMap.put("DummyDocType", ht.get("DocType"));
				buildData.add(sContentMap);

			}
		}

		return rowIndex;
	}

	private int addDocumentAttributeRows(
			Context context,
			final MapList contentsMapList,
			int level,
			Element matrixReferencesNode,
			MapList pBuildData,
			String type,
			boolean isTemplateAttached,
			String version,
			HashMap<String, ArrayList<HashMap<String, String>>> simConntoSimGenObjIdMap,
			HashMap<String, HashMap<String, String>> modifiedAttrsMap,
			HashMap<String, LinkedHashMap<String, HashMap<String, String>>> attrInfoWithTypeMap)
			throws Exception {
		// Each entry's key is passed as the document id and its value as the title label. All
		// documents continue the same row counter.
		Map<String, String> docListMap = SimulationUtil
				.filterOwnedContents(contentsMapList);

		// iterate through each document
		for (Map.Entry<String, String> docAttrItemMap : docListMap.entrySet()) {
			level = addAttributeInfoRows(context, level, docAttrItemMap.getKey(),
					docAttrItemMap.getValue(), matrixReferencesNode,
					pBuildData, type, isTemplateAttached, version,
					simConntoSimGenObjIdMap, modifiedAttrsMap, attrInfoWithTypeMap);
		}

		return level;
	}

	/**
	 * Adds the Content header when titleMap has entries, then one chooser row per entry, keyed by
	 * file name. Returns the next row index.
	 */
	private int addRefContent(Context context, Map titleMap, int level,
			Element optionNode, MapList buildData, String sActType,
			boolean isTemplateAttached, String templateVersion,
			String templateSimulationId,
			HashMap<String, ArrayList<HashMap<String, String>>> simConntoSimGenObjIdMap)
			throws Exception {
		if (titleMap.size() > 0) { // this creates content group
			String i18nStr = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.ContentLabel");
			Map contentGroupMap = new HashMap();
			contentGroupMap.put("id", Integer.toString(level++));
			contentGroupMap.put("level", "1");
			contentGroupMap.put("title", "Content");
			contentGroupMap.put("title_display", i18nStr);
			buildData.add(contentGroupMap);
		}

		// Loop over the content entries
		for (String fileName : (Set<String>) titleMap.keySet()) {
			Map picmap = new HashMap();

			HashMap titlePicMap = (HashMap) titleMap.get(fileName);

			String physicalId = (String) titlePicMap.get("physicalid");
			String docTitle = (String) titlePicMap.get("DocTitle");
			String docName = (String) titlePicMap.get("DocName");
			String docType = (String) titlePicMap.get("DocType");
			String docID = (String) titlePicMap.get("DocID");
			String descrptn = (String) titlePicMap.get("DocDescription");

			picmap.put("forceReadOnly", (Boolean) titlePicMap.get("forceReadOnly"));
			picmap.put("id", Integer.toString(level++));
			picmap.put("level", "2");
			picmap.put(SYNC_ASSIST_KEY, "content");

			String docImpactRel = (String) titlePicMap.get("DocImpactRel");
			if (docImpactRel != null) {
				picmap.put("ioMode", Template
						.getUniformIOMode(docImpactRel));
			}

			String baseType = FrameworkUtil.getBaseType(context,
					docType, context.getVault());
			picmap.put(KEY_DATATYPE, "chooser");

			picmap.put("description", descrptn);

			picmap.put("value", fileName);
			picmap.put("type", baseType);

			picmap.put("chooser_physicalid", physicalId);

			boolean isVPM = Boolean.parseBoolean((String) titlePicMap
					.get("isVPMObject"));

			// A VPM item without a title falls back to its external id, and then to its name
			// below.
			if (isVPM) {
				if (docTitle == null || docTitle.length() == 0) {
					String externalId = (String) titlePicMap.get("externalID");
					if (externalId != null && externalId.length() > 0) {
						docTitle = externalId;
					}
				}

				String usage = (String) titlePicMap.get("DocVpmUsage");

				String discipline = (String) titlePicMap
						.get("DocVpmDiscipline");
				picmap.put("chooser_vpm_type", (String) titlePicMap.get("DocVpmType"));
				picmap.put("chooser_vpm_usage", usage);
				picmap.put("chooser_vpm_discipline", discipline);

				List modettypes = SlmUtil.getDicoModelerTypeAndCoreType(docType);

				// modettypes is null for an unknown or extension type, as in the plmobject branch.
				if (modettypes != null && modettypes.size() == 2) {
					picmap.put("chooser_modeler_type", modettypes.get(0));
					picmap.put("chooser_core_type", modettypes.get(1));
				}
			}
			String objectTitle = docTitle;
			if (objectTitle == null || objectTitle.length() == 0) {
				objectTitle = docName;
			}
			picmap.put("title", objectTitle);

			Element entityOption = null;
			// A C option is looked up first by the template's connection UUID for this document,
			// then by the UUIDs of other connections to it.
			if (isTemplateAttached) {
				String fileId = SlmUtil.getConnUUIDUsingObjId(context, templateSimulationId, docID,
						RELATIONSHIP_SIMULATION_DATA, docType);

				// We found entry in factory Document.
				if (fileId != null) {
					entityOption = getXmlOption(optionNode, "C",
							fileId, false);

				}
				// otherwise try to see if the item has been linked to a
				// different activity
				else if (simConntoSimGenObjIdMap != null
						&& !simConntoSimGenObjIdMap.isEmpty()) {
					ArrayList arlConnIds = simConntoSimGenObjIdMap.get(docID);
					if (arlConnIds != null) {
						Iterator itrArlConnIds = arlConnIds.iterator();
						while (itrArlConnIds.hasNext()) {
							HashMap icHshMap = (HashMap) itrArlConnIds.next();
							String simDataRelId = (String) icHshMap
									.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
							entityOption = getXmlOption(optionNode, "C",
									simDataRelId, false);
							if (entityOption != null) {
								break;
							}
						}
					}
				}
			}

			Template.populateRow(context, picmap, fileName, entityOption, true, false,
					sActType, true, isTemplateAttached, templateVersion);

			// An empty file name keeps the display fields that populateRow set.
			if (fileName.length() > 0) {
				String title = docTitle;
				if (title == null || title.length() == 0) {
					title = SimulationUtil.getObjectDisplayName(context, fileName);
				}
				picmap.put("value_display", title);
				picmap.put("description", descrptn);
				picmap.put("chooser_value_orig", fileName);
			}

			// The document id is exposed only when the row came back editable.
			String eTaskEditable = (String) picmap.get("editableInPS");
			if (Boolean.parseBoolean(eTaskEditable) == true) {
				picmap.put("DummyDoc", docID);
				picmap.put("DummyDocType", docType);
			}
			buildData.add(picmap);

		}
		return level;
	}

	/**
	 * For each attribute group of docId, adds a level-1 group row and one level-2 row per
	 * attribute. Each attribute row carries the merged definition, the current value and the
	 * template option. Returns the row index advanced past all added rows. The two maps are caches
	 * shared by every call within one tree build.
	 */
	private int addAttributeInfoRows(Context context, int level,
			String docId, String docTitleLabel, Element matrixReferencesNode,
			MapList pBuildData, String type, boolean isTemplateAttached,
			String version,
			HashMap<String, ArrayList<HashMap<String, String>>> simConntoSimGenObjIdMap,
			HashMap<String, HashMap<String, String>> modifiedAttrsMap,
			HashMap<String, LinkedHashMap<String, HashMap<String, String>>> attrInfoWithTypeMap)
			throws FrameworkException, Exception {

		StringList busSel = StringList.create(new String[] { "id", "type",
				"multiline", "description", "default", "range",
				AttributeUtil.ATTR_SELECT_PROPERTY_MANDATORY,
				AttributeUtil.ATTR_SELECT_PROPERTY_IO,
				AttributeUtil.ATTR_SELECT_PROPERTY_MIN,
				AttributeUtil.ATTR_SELECT_PROPERTY_MAX });

		HashMap level2MapList = null;

		// Map containing the attributes of a Document
		Map docAttrMap = new HashMap();
		StringList attrName = new StringList();
		AttrGroupsAssignableDomainObject attrGrpsDom = new AttrGroupsAssignableDomainObject(
				docId);
		MapList attrGroupList = attrGrpsDom.getAttributeGroupsInfo(context,
				StringList.create(new String[] { "id", "revision",
						SELECT_ATTRIBUTE_TITLE }));
		// Populate attributes data
		for (Iterator ptrGroup = attrGroupList.iterator(); ptrGroup.hasNext();) {
			Map groupMap = (Map) ptrGroup.next();

			String id = (String) groupMap.get("id");

			// A group already cached by an earlier call is not read again, but its names are
			// still added to attrName so its values are read for this object.
			if (!attrInfoWithTypeMap.containsKey(id)) {
				LinkedHashMap<String, HashMap<String, String>> attrInfoMap = AttributeGroupsUtil
						.getAttributesInfo(context, id);
				attrInfoWithTypeMap.put(id, attrInfoMap);
			}
			attrName.addAll(new StringList(new ArrayList<String>(attrInfoWithTypeMap.get(id)
					.keySet())));
		}

		// Get info for attributes not read yet
		for (Iterator attrNameItr = attrName.iterator(); attrNameItr.hasNext();) {
			String attrNameStr = (String) attrNameItr.next();
			// Each attribute definition is fetched once per name for the whole build.
			if (!modifiedAttrsMap.containsKey(attrNameStr)) {
				modifiedAttrsMap.put(attrNameStr, AttributeUtil
						.getAttributeInfo(context, attrNameStr, busSel));
			}
		}

		AttributeList attrList = attrGrpsDom.getAttributeValues(context,
				attrName);
		Attribute attr;
		String attrValue;
		for (Iterator attrListItr = attrList.iterator(); attrListItr.hasNext();) {
			attr = (Attribute) attrListItr.next();
			// Multi-values are joined with newlines, matching the line splitting done by
			// editOptions and the import code.
			if (attr.isMultiVal()) {
				StringBuilder valueBuffer = new StringBuilder();
				for (Iterator valueListItr = attr.getValueList().iterator(); valueListItr
						.hasNext();) {
					valueBuffer.append((String) valueListItr.next());

					if (valueListItr.hasNext()) {
						valueBuffer.append("\n");
					}
				}
				attrValue = valueBuffer.toString();
			} else {
				attrValue = attr.getValue();
			}
			docAttrMap.put(attr.getName(), attrValue);
		}

		boolean isDocument = false;

		// A non-null label means the rows describe a document's attributes.
		if (!(docTitleLabel == null)) {
			isDocument = true;
		}

		for (Iterator ptrGroup = attrGroupList.iterator(); ptrGroup.hasNext();) {
			Map groupMap = (Map) ptrGroup.next();

			String groupId = (String) groupMap.get("id");

			String groupTitle = (String) groupMap.get(SELECT_ATTRIBUTE_TITLE);
			String revision = (String) groupMap.get("revision");
			// Group titles show their revision: group Mesh at revision 2 reads Mesh(2), or
			// Doc:Mesh(2) for a document labelled Doc.
			groupTitle = groupTitle + "(" + revision + ")";

			String docTitle = null;
			String refTitle = null;
			if (isDocument) {
				refTitle = "DocumentAttributes";
				docTitle = docTitleLabel + ":" + groupTitle;
			} else {
				refTitle = "Attributes";
				docTitle = groupTitle;
			}

			level2MapList = new HashMap();
			// The group row's id is the group's object id, not a row number, yet the counter still
			// advances.
			level2MapList.put("id", groupId);
			level2MapList.put("level", "1");
			level2MapList.put("title", refTitle);
			level2MapList.put("title_display", docTitle);
			level2MapList.put("icon",
					"../common/images/smaIconSimType.gif");
			level = level + 1;
			pBuildData.add(level2MapList);
			LinkedHashMap<String, HashMap<String, String>> attrInfoMap = attrInfoWithTypeMap
					.get(groupId);
			for (Iterator infoItr = attrInfoMap.keySet().iterator(); infoItr
					.hasNext();) {
				String attrNameStr = (String) infoItr.next();
				HashMap mergedAttrInfo = AttributeGroupsUtil
						.mergeAttributeInfo(attrNameStr, docAttrMap,
								attrInfoMap.get(attrNameStr),
								modifiedAttrsMap.get(attrNameStr));
				level2MapList = new HashMap();
				level2MapList.put("id", Integer.toString(level++));
				level2MapList.put("level", "2");
				level2MapList.put("title", attrNameStr);
				level2MapList.put(SYNC_ASSIST_KEY, "Attribute");
				level2MapList.put("valuetype", mergedAttrInfo.get("valuetype"));
				level2MapList.put("description", mergedAttrInfo.get("description"));
				level2MapList.put("ioMode",
						Template.getUniformIOMode((String) mergedAttrInfo
								.get(AttributeGroupsUtil.KEY_UNIFIED_IO)));
				level2MapList.put("mandatory",
						mergedAttrInfo.get(AttributeGroupsUtil.KEY_UNIFIED_MANDATORY));
				level2MapList.put("minimum",
						mergedAttrInfo.get(AttributeGroupsUtil.KEY_UNIFIED_MIN));
				level2MapList.put("maximum",
						mergedAttrInfo.get(AttributeGroupsUtil.KEY_UNIFIED_MAX));
				String dataType;
				String multiline = (String) mergedAttrInfo.get("multiline");
				// multiline overrides the declared type.
				if (Boolean.parseBoolean(multiline)) {
					dataType = "multiline";
				} else {
					dataType = (String) mergedAttrInfo.get("type");
				}
				level2MapList.put(KEY_DATATYPE, dataType);
				String choices = (String) mergedAttrInfo.get("choices");
				if (choices != null) {
					String[] choicesLines = choices.split("\n");
					StringList choiceList = new StringList(choicesLines);
					level2MapList.put(KEY_CHOICES, choiceList);
				}
				// stores the doc path in the attribute level 2 Map for
				// future reference
				if (isDocument) {
					level2MapList.put("documentId", docId);
				}
				Element attrOption = null;

				// Options for document attributes are keyed by a connection UUID as the option
				// type plus the attribute name. Plain attributes use type A.
				if (isTemplateAttached) {
					if (isDocument && simConntoSimGenObjIdMap != null
							&& !simConntoSimGenObjIdMap.isEmpty()) {
						// get all connections that are connected to the document
						ArrayList arlConnIds = simConntoSimGenObjIdMap.get(docId);
						if (arlConnIds != null) {
							Iterator itrArlConnIds = arlConnIds.iterator();
							while (itrArlConnIds.hasNext()) {
								HashMap icHshMap = (HashMap) itrArlConnIds.next();
								// stop at the first connection with a matching option
								String simDataRelId = (String) icHshMap
										.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
								attrOption = getXmlOption(
										matrixReferencesNode, simDataRelId,
										attrNameStr, false);
								if (attrOption != null) {
									break;
								}
							}
						}
					} else {
						attrOption = getXmlOption(matrixReferencesNode, "A",
								attrNameStr, false);
					}
				}
				Template.populateRow(context, level2MapList,
						(String) mergedAttrInfo.get("value"),
						attrOption, false, false, type, true, isTemplateAttached,
						version);
				pBuildData.add(level2MapList);
			}
		}
		return level;
	}

	/**
	 * Checks for a rule step in the Activity of the kind needed by the given
	 * procedure
	 * 
	 * @param context
	 * @param selfId
	 *            the current activity id
	 * @param procName
	 *            the rule creation procedure name
	 * @return Boolean true if the activity has a matching step Else returns
	 *         false
	 * @throws Exception
	 */

	public static boolean getStepsFromActivity(Context context,
			final String selfId, final String procName) throws Exception {
		// Maps the rule procedure to the step extension it needs. Returns whether the activity has
		// a FlowItem step of that extension. An unknown procedure searches with an empty extension
		// name.
		boolean isConfigured = true;
		String extensionName = "";
		if ("createDeleteRule".equals(procName)) {
			extensionName = "com.lanvebex.sma.adapter.DeleteContent";
		} else if ("createImportRule".equals(procName)
				|| "createImporterImportRule".equals(procName)
				|| "createWorkSpaceFolderImportRule".equals(procName)) {
			extensionName = "com.lanvebex.sma.adapter.Upload";
		} else if ("createExportRule".equals(procName)
				|| "createWorkSpaceFolderExportRule".equals(procName)) {
			extensionName = "com.lanvebex.sma.adapter.Download";
		}
		HashMap retMap = XmlTableUtil.getStep(context, selfId,
				"FlowItem", true, extensionName);
		// Returns false when the search gives no map entries or an empty NameList.
		if (retMap.size() != 0) {
			StringList stepNames = (StringList) retMap.get("NameList");
			if (stepNames.size() == 0) {
				isConfigured = false;
			}
		}
		if (retMap.size() == 0) {
			isConfigured = false;
		}
		return isConfigured;
	}

	/**
	 * Program form: sets each execution option of the packed "requestMap" (Disable, OS, Host,
	 * Others, timeout, ...) on the activity given there as "parentOID"; options without a value
	 * are left as they are. Each entry of "customDRMMap" (option name -> "value") is set in the
	 * Property group "&lt;drmMode&gt;Config" of the activity's execution config.
	 */
	public static void SaveValuesInXml(Context context, String[] args) throws Exception {
		Map programMap = (Map) matrix.db.JPO.unpackArgs(args);
		Map requestMap = (Map) programMap.get("requestMap");
		SimulationActivity activity = new SimulationActivity((String) requestMap.get("parentOID"));
		for (Object key : requestMap.keySet()) {
			Object value = requestMap.get(key);
			// Entries with null values and the parentOID key are skipped, and every other key is
			// passed as an execution option name. Each call re-reads and re-saves the Definition,
			// so there is one write per option, in the map's iteration order.
			if (value != null && !"parentOID".equals(key)) {
				activity.setExecutionOptions(context, (String) key, (String) value);
			}
		}
		Map drmMap = (Map) programMap.get("customDRMMap");
		if (drmMap != null && !drmMap.isEmpty()) {
			// The current drmMode text names the target group: a mode X targets Property XConfig.
			// Each key of drmMap names a child Property whose Value is set from that entry's
			// "value".
			org.w3c.dom.Document doc = XmlTableUtil.parseattributeXML(activity.getAttributeDefinition(context));
			org.w3c.dom.Element mode = W3CUtil.findElement(doc, "/FlowItem/ExecutionConfig/Properties/Property[@name='drmMode']/Value");
			for (Object key : drmMap.keySet()) {
				W3CUtil.setTextContent(W3CUtil.findElement(doc, "/FlowItem/ExecutionConfig/Properties/Property[@name='"
						+ W3CUtil.getTextContent(mode) + "Config']/Property[@name='" + key + "']/Value"),
						(String) ((Map) drmMap.get(key)).get("value"));
			}
			W3CUtil.saveXMLIntoAttribute2(context, activity, "Definition", doc);
		}
	}

	/**
	 * Program form that applies the edited rows of the options tree (see getAllSIMOptionsMapList)
	 * of the packed "paramMap": its "objectId" is the simulation or activity. A parameter or
	 * attribute row takes the value keyed by its level-0 object id, its syncAssist name and its
	 * title (timestamps in epoch milliseconds), a parameter also the expression keyed with
	 * "Expression"; a content row is replaced by the object keyed by its original value. Returns
	 * "Action" "CONTINUE", or "STOP" with the "Message" of a refused value.
	 */
	public static Map editOptions(Context context, String[] args) throws Exception {
		// Rows are rebuilt from the database, so only rows present in the tree can be edited. The
		// level-0 object ids are collected first for content replacement.
		Map paramMap = (Map) ((Map) matrix.db.JPO.unpackArgs(args)).get("paramMap");
		MapList rows = new SimulationActivity((String) paramMap.get("objectId")).getAllSIMOptionsMapList(context);
		ArrayList<String> objectIds = new ArrayList<String>();
		for (Object row : rows) {
			if ("0".equals(((Map) row).get("level"))) {
				objectIds.add((String) ((Map) row).get("objectId"));
			}
		}
		Map result = new HashMap();
		result.put("Action", "CONTINUE");
		String objectId = null;
		try {
			for (Object o : rows) {
				Map row = (Map) o;
				String syncAssist = (String) row.get(SYNC_ASSIST_KEY);
				String title = (String) row.get("title");
				// A level-0 row sets the object that the rows after it belong to.
				if ("0".equals(row.get("level"))) {
					objectId = (String) row.get("objectId");
				} else if ("content".equals(syncAssist)) {
					String original = (String) row.get("chooser_value_orig");
					// Content edits are keyed by the row's original object id and apply only when
					// a new id is sent.
					String chosen = original == null ? null : (String) paramMap.get(original);
					if (chosen != null) {
						Template.replaceContent(context, null, original, chosen, null, null, objectIds);
					}
				} else if ("Parameter".equals(syncAssist) || "Attribute".equals(syncAssist)) {
					// Values are keyed by object id, syncAssist and title, so object X with
					// parameter load gives "XParameterload".
					String value = (String) paramMap.get(objectId + syncAssist + title);
					// Timestamps arrive as epoch milliseconds and are stored in server date
					// format.
					if (value != null && "timestamp".equals(row.get(KEY_DATATYPE)) && !value.isEmpty()) {
						value = DateUtil.formatServerDate(context, new java.util.Date(Long.parseLong(value)));
					}
					if ("Attribute".equals(syncAssist)) {
						if (value != null) {
							// Document attribute rows write to their document, and other rows to
							// the current object.
							String target = row.get("documentId") != null ? (String) row.get("documentId") : objectId;
							setEditedAttribute(context, target, title, value, row);
						}
					} else {
						if (value != null) {
							new SIMULATIONS(objectId).setParameterValue(context, title, value);
						}
						// The expression key uses "Expression" in place of the syncAssist name.
						// Every parameter with that name gets the expression before one save.
						String expression = (String) paramMap.get(objectId + "Expression" + title);
						if (expression != null) {
							ParameterDataAdapter data = ParameterUtil.getParameterData(context, objectId);
							for (ParameterAdapter parameter : data.getParameters()) {
								if (title.equals(parameter.getName())) {
									parameter.setExpression(expression);
								}
							}
							ParameterUtil.setParameterData(context, objectId, data);
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {
			result.put("Action", "STOP");
			result.put("Message", e.getMessage());
		}
		return result;
	}

	/** Sets an attribute row of the options tree: a multi-value takes one value a line. */
	private static void setEditedAttribute(Context context, String objectId, String name, String value, Map row) throws Exception {
		// Multi-values are split per line after removing carriage returns, and are not
		// range-checked. Single values must first pass validateAttrDefault with the row's type and
		// bounds.
		StringList values = new StringList();
		if ("multival".equalsIgnoreCase((String) row.get("valuetype"))) {
			for (String line : value.replaceAll("\r", "").split("\n")) {
				values.add(line);
			}
		} else {
			String message = AttributeGroupsUtil.validateAttrDefault(context, name, (String) row.get(KEY_DATATYPE), value,
					(String) row.get("minimum"), (String) row.get("maximum"), true);
			if (message != null && message.length() > 0) {
				throw new IllegalArgumentException(message);
			}
			values.add(value);
		}
		AttributeList attributes = new AttributeList();
		attributes.addElement(new Attribute(new matrix.db.AttributeType(name), values));
		new DomainObject(objectId).setAttributeValues(context, attributes);
	}

	/**
	 * Sets one execution option in the activity's Definition. It first makes sure the
	 * ExecutionConfig Properties carry the affinities and LsfConfig groups, copying them from the
	 * SMAWflExecutionConfig template. It then finds the option's Value and sets its text, copying
	 * the property from the template first when it is missing. Names match case-insensitively,
	 * many options accept two names, and an unknown name skips the option step, though the group
	 * setup is still saved.
	 */
	public void setExecutionOptions(Context context, String executionOptionName,
			String executionOptionValue) throws Exception {
		org.w3c.dom.Document ExecutionDom = XmlTableUtil.parseattributeXML(getAttributeDefinition(context));
		InputStream templateStream = ExtensionLibrary.getUpdatedInstance().getExtDescriptorInputStream("SMAWflExecutionConfig");

		Node propertyToAdd = null;
		Node executionConfig = null;
		Node affinitiesOption = null;
		Node lsfOption = null;

		org.w3c.dom.Element xmlExecutionConnfigElem = W3CUtil.findElement(ExecutionDom, ".//ExecutionConfig");
		Node existingProperties = W3CUtil.findElement(ExecutionDom.getDocumentElement(), "/FlowItem/ExecutionConfig/Properties");
		org.w3c.dom.Document executionConfigTemplate = XmlTableUtil.parseInputStream(templateStream);
		org.w3c.dom.Element xmlTemplateRoot = executionConfigTemplate.getDocumentElement();

		// When properties already exist, missing groups are imported from the template into the
		// definition.
		if (existingProperties != null)
		{
			executionConfig = existingProperties;

			affinitiesOption = W3CUtil.findElement(ExecutionDom.getDocumentElement(), "/FlowItem/ExecutionConfig/Properties/Property[@name='affinities']");

			if (affinitiesOption == null)
			{
				affinitiesOption = W3CUtil.findElement(xmlTemplateRoot, "./Properties/Property[@name='affinities']");
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='affinities']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);
			}

			lsfOption = W3CUtil.findElement(ExecutionDom.getDocumentElement(), "/FlowItem/ExecutionConfig/Properties/Property[@name='LsfConfig']");

			// A stored numprocs of zero or less is removed. Its Value must be a number, or
			// parseInt throws.
			if (lsfOption != null) {
				org.w3c.dom.Element numprocsParam = W3CUtil.findElement(lsfOption, ".//Property[@name='numprocs']");
				if (numprocsParam != null && Integer.parseInt(W3CUtil.findElement(lsfOption,
						".//Property[@name='numprocs']/Value").getTextContent().trim()) <= 0) {
					lsfOption.removeChild(numprocsParam);
				}
			}
			else {
				lsfOption = W3CUtil.findElement(xmlTemplateRoot, "./Properties/Property[@name='LsfConfig']");

				// numprocs should not be added as default
				lsfOption.removeChild(W3CUtil.findElement(lsfOption, "//Property[@name='numprocs']"));
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);
			}

		}
		else
		{
			// Without stored properties, the template Properties are edited instead, minus
			// numprocs and CloudConfig, and imported into ExecutionConfig at the end.
			executionConfig = W3CUtil.findElement(xmlTemplateRoot, "./Properties");
			affinitiesOption = W3CUtil.findElement(xmlTemplateRoot, "./Properties/Property[@name='affinities']");

			lsfOption = W3CUtil.findElement(xmlTemplateRoot, "./Properties/Property[@name='LsfConfig']");
			lsfOption.removeChild(W3CUtil.findElement(lsfOption, "//Property[@name='numprocs']"));
			executionConfig.removeChild(W3CUtil.findElement(xmlTemplateRoot, "./Properties/Property[@name='CloudConfig']"));
		}
		if (executionOptionName.equalsIgnoreCase("StationName") || executionOptionName.equalsIgnoreCase("Host")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='affinities']/Property[@name='Host']/Value");
			// localhost is written wrapped in braces, as {localhost}.
			if (executionOptionValue.equalsIgnoreCase("localhost"))
			{
				executionOptionValue = "{localhost}";
			}

			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='affinities']/Property[@name='Host']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				affinitiesOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='affinities']/Property[@name='Host']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("Cleanup") || executionOptionName.equalsIgnoreCase("keepdirtype")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='keepdirtype']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='keepdirtype']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='keepdirtype']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("SkipActivity") || executionOptionName.equalsIgnoreCase("isExecutable")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='isExecutable']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='isExecutable']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='isExecutable']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("MonitorFiles")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='monitorFiles']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='monitorFiles']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='monitorFiles']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("FastFlow") || executionOptionName.equalsIgnoreCase("isFastflowEnabled")) {
			org.w3c.dom.Element siblingElement;
			siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='isFastflowEnabled']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='isFastflowEnabled']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='isFastflowEnabled']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("OperatingSystem") || executionOptionName.equalsIgnoreCase("OS")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='affinities']/Property[@name='OS']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='affinities']/Property[@name='OS']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				affinitiesOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='affinities']/Property[@name='OS']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("Custom") || executionOptionName.equalsIgnoreCase("Others")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='affinities']/Property[@name='Others']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='affinities']/Property[@name='Others']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				affinitiesOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='affinities']/Property[@name='Others']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("Group")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='affinities']/Property[@name='Group']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='affinities']/Property[@name='Group']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				affinitiesOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='affinities']/Property[@name='Group']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("CosimGroup")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='affinities']/Property[@name='CosimGroup']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='affinities']/Property[@name='CosimGroup']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				affinitiesOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='affinities']/Property[@name='CosimGroup']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("MaxRunTime")) {
			try {
				// MaxRunTime is given in seconds and stored in milliseconds by appending three
				// zeros, so 30 becomes 30000. Non-numbers are rejected, and so are values like
				// 3000000, whose result exceeds the int range.
				Integer.parseInt(executionOptionValue + "000");
			} catch (Exception ex) {
				throw new Exception("Incorrect value for Timeout option");
			}
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='timeout']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue + "000");
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='timeout']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='timeout']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue + "000");
			}
		}
		else if (executionOptionName.equalsIgnoreCase("timeout")) {
			// timeout is stored as given, unlike MaxRunTime, so the value must already be in
			// milliseconds.
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='timeout']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='timeout']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='timeout']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("saveIterationHistory") || executionOptionName.equalsIgnoreCase("noPermitParamSaveToDB")) {
			// If the property exists and the value is "true", it is removed together with its
			// subflow sibling. If the property is absent and the value is "false", both are added
			// with false. Other combinations change nothing.
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='noPermitParamSaveToDB']/Value");
			if (siblingElement != null)
			{
				if ("true".equalsIgnoreCase(executionOptionValue))
				{
					executionConfig.removeChild(siblingElement.getParentNode());

					siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='noPermitSubflowParamSaveToDB']");
					if (siblingElement != null)
					{
						executionConfig.removeChild(siblingElement);
					}

				}
			}
			else
			{
				if ("false".equalsIgnoreCase(executionOptionValue))
				{
					propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='noPermitParamSaveToDB']");
					propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
					executionConfig.appendChild(propertyToAdd);

					siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='noPermitParamSaveToDB']/Value");
					W3CUtil.setTextContent(siblingElement, executionOptionValue);

					propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='noPermitSubflowParamSaveToDB']");
					propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
					executionConfig.appendChild(propertyToAdd);

					siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='noPermitSubflowParamSaveToDB']/Value");
					W3CUtil.setTextContent(siblingElement, executionOptionValue);
				}
			}
		}
		else if (executionOptionName.equalsIgnoreCase("noPermitDescendantParamSaveToDB")) {
			// The property is removed whatever the value.
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='noPermitDescendantParamSaveToDB']");
			if (siblingElement != null)
			{
				executionConfig.removeChild(siblingElement);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("maxbatchsize")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='maxbatchsize']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Property[@name='maxbatchsize']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Property[@name='maxbatchsize']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("drmMode")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='drmMode']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='drmMode']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				executionConfig.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='drmMode']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("JobName")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='jobname']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='jobname']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='jobname']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("JobGroup")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='jobgroup']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='jobgroup']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='jobgroup']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("Hosts")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='hosts']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='hosts']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='hosts']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("CPUs") || executionOptionName.equalsIgnoreCase("numprocs")) {
			org.w3c.dom.Element siblingElement;
			// Values of zero or less are ignored, and a non-number throws NumberFormatException.
			if (Integer.parseInt(executionOptionValue) > 0)
			{
				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='numprocs']/Value");
				if (siblingElement != null) {
					W3CUtil.setTextContent(siblingElement, executionOptionValue);
				} else {
					propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='numprocs']");
					propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
					lsfOption.appendChild(propertyToAdd);

					siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='numprocs']/Value");
					W3CUtil.setTextContent(siblingElement, executionOptionValue);
				}
			}
		}
		else if (executionOptionName.equalsIgnoreCase("Resources")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='resources']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='resources']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='resources']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("BeginTime")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='begintime']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='begintime']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='begintime']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("EndTime")) {

			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='endtime']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='endtime']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='endtime']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("RunTimeLimit") || executionOptionName.equalsIgnoreCase("runlimit")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='runlimit']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='runlimit']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='runlimit']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("AdditionalBsubArguments") || executionOptionName.equalsIgnoreCase("otherargs")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='otherargs']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='otherargs']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='otherargs']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}
		else if (executionOptionName.equalsIgnoreCase("ExclusiveExecution") || executionOptionName.equalsIgnoreCase("exclusive")) {
			org.w3c.dom.Element siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='exclusive']/Value");
			if (siblingElement != null) {
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			} else {
				propertyToAdd = W3CUtil.findElement(executionConfigTemplate, "//Properties/Property[@name='LsfConfig']/Property[@name='exclusive']");
				propertyToAdd = ExecutionDom.importNode(propertyToAdd, true);
				lsfOption.appendChild(propertyToAdd);

				siblingElement = W3CUtil.findElement(executionConfig, "//Properties/Property[@name='LsfConfig']/Property[@name='exclusive']/Value");
				W3CUtil.setTextContent(siblingElement, executionOptionValue);
			}
		}

		// the template properties are used when the definition had none
		if (existingProperties == null)
		{
			// Only the template copy needs importing, because existing properties were edited in
			// place.
			xmlExecutionConnfigElem.appendChild(ExecutionDom.importNode(executionConfig, true));
		}
		W3CUtil.saveXMLIntoAttribute2(context, this, ATTRIBUTE_DEFINITION, ExecutionDom);
	}

	public String updateObjectParameter(Context context, final String connectionId, final String toSideObjectId) throws Exception
	{
		// Disconnects the given connection when an id is passed, then connects toSideObjectId and
		// returns what createSimulationDataConnection returns. A failed disconnect throws instead.
		boolean status = true;
		if (connectionId != null && connectionId.length() > 0)
		{
			status = disconnectReferencedObject(context, connectionId);
		}

		if (status)
		{
			return createSimulationDataConnection(context, toSideObjectId);
		}
		else
		{
			throw new Exception("Error disconnecting Simulation Data connection");
		}

	}

	public String updObjParamWithSameLinkId(Context context, String relUUID, final String newToSideObjectId) throws Exception
	{
		// Keeps the relationship UUID stable while changing the linked object. An existing
		// connection with that UUID is repointed. If none exists, a new Simulation Data connection
		// is made and stamped with the same UUID. Without a UUID, a fresh connection is created
		// and its UUID returned.
		try {
			if (relUUID != null && relUUID.length() > 0)
			{

				String connId = SimulationDataUtil.getConnectionId(context, true, this.getId(context), relUUID);

				DomainObject toSideObject = new DomainObject(newToSideObjectId);

				// Connection ids shorter than two characters are treated as no connection and are
				// not repointed.
				if (connId != null && connId.length() > 1)
				{
					try {
						DomainRelationship.setToObject(context, connId, toSideObject);
					} catch (MatrixException ex) {
						throw ex;
					}
				}

				if ((connId == null || connId.equals("")) && (newToSideObjectId != null && !newToSideObjectId.equals("")))
				{
					RelationshipType simdataRelType = new RelationshipType("Simulation Data");
					DomainRelationship nRel = addToObject(context, simdataRelType, newToSideObjectId);
					String relId = nRel.getName();
					String cmd = "modify connection $1 $2 $3";
					MqlUtil.mqlCommand(context, cmd, new String[] { relId, "Relationship UUID", relUUID });
				}
			}
			else
			{
				relUUID = createSimulationDataConnection(context, newToSideObjectId);
			}

		} catch (MatrixException rav) {

			// Matrix errors become an invalid id message and all other errors a generic one, and
			// neither keeps the cause.
			throw new Exception("Invalid or Empty To Side Object Id");

		} catch (Exception ex) {
			throw new Exception("Error in Simulation Data connection for UpdateObject Parameter");
		}
		return relUUID;
	}

	/**
	 * To add the values to the XML document under the Element "Options"
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param optionsNode
	 *            Element The Node to which optionValues are to be added
	 * @param connectorId
	 *            the relationship UUID of the connector
	 * @throws Exception
	 *             if the operation fails
	 */
	public void buildConnectorOptionsValueEXML(Context context,
			Element optionsNode, String connectorId) throws Exception {
		// get xml document for the connectors
		Document optionsDoc = this.getConnectorOptions(context,
				connectorId);

		// No options document means nothing to add.
		if (optionsDoc == null) {
			return;
		}

		this.buildConnectorOptionsValueEXML(context, optionsNode, optionsDoc);
	}

	/**
	 * Copies name, optionType and separatorValue from each source option onto its paired target
	 * element. A missing separator becomes empty.
	 */
	public void buildConnectorOptionsValueEXML(Context context,
			Element optionsElForSim, Document optionsDoc) throws Exception {
		// get the table which holds list of options in the document
		Element optionValueEl = XmlTableUtil.getTable(optionsDoc, "Options");
		if (optionValueEl == null) {
			return;
		}

		for (Element[] options : ConnectorUtil.getConnectorOptionsList(context, optionValueEl, optionsElForSim)) {
			String optionType = options[0]
					.getAttributeValue("optionType");
			String optionName = options[0]
					.getAttributeValue("name");
			String separatorNode = options[0].getAttributeValue("separatorValue");
			if (separatorNode == null) {
				separatorNode = "";
			}

			options[1].setAttribute("name", optionName);
			options[1].setAttribute("optionType", optionType);
			options[1].setAttribute("separator",
					separatorNode);
		}
	}

	/**
	 * Get the XML of options from the connector (or) Connector Config
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param connRelId
	 *            String value Id of connector Relationship
	 * @return Document object containing the XML data
	 * @throws Exception
	 *             if the operation fails
	 */
	public Document getConnectorOptions(Context context, String connRelId)
			throws Exception {
		// Finds the object linked from this activity through a Simulation Connector relationship
		// whose Relationship UUID equals connRelId. Returns that object's Definition document,
		// using only the first match, or null when there is none.
		StringList relSelect = new StringList(1);
		relSelect.add("id");
		String whereCluase = SELECT_ATTRIBUTE_RELATIONSHIP_UUID + "==\""
				+ connRelId + "\"";

		MapList relatedSimulationList = this.getRelatedObjects(context,
				RELATIONSHIP_SIMULATION_CONNECTOR,
				RELATIONSHIP_SIMULATION_CONNECTOR, relSelect,
				null,
				false, true, (short) 1, null, whereCluase, 0);

		Iterator relIter = relatedSimulationList.iterator();
		if (relIter.hasNext()) {
			Map relList = (Map) relIter.next();
			String relRefId = (String) relList.get("id");

			return XmlTableUtil.getDocument(context, relRefId, ATTRIBUTE_DEFINITION);

		}
		return null;
	}

	/**
	 * Lists every FlowItem directly under the workflow in document order, with its attributes, its
	 * StepConfig extension name and its execution options. Each step needs a StepConfig child.
	 */
	public MapList getStepsInfo(final Context context) throws Exception {
		org.w3c.dom.Document attrDefDoc = W3CUtil.loadXml(this
				.getAttributeDefinition(context));

		List<org.w3c.dom.Element> flowItems = W3CUtil.findElements(attrDefDoc,
				"FlowItem/Implementations/Workflow/Children/FlowItem");

		MapList stepsMap = new MapList();

		for (org.w3c.dom.Element flowItemElem : flowItems) {

			org.w3c.dom.Element stepConfig = W3CUtil.getChildElement(
					flowItemElem, "StepConfig");

			Map attrsMap = W3CUtil.getAttributes(flowItemElem);

			attrsMap.put("extensionName",
					stepConfig.getAttribute("extensionName"));
			getStepsExecutionOption(flowItemElem, attrsMap);
			stepsMap.add(attrsMap);

		}

		return stepsMap;
	}

	/**
	 * Returns all the steps of the activity in sequence flow order
	 * 
	 * @param context
	 * @return MapList Object having the list of steps with their attributes
	 */
	public MapList getOrderedStepsInfo(final Context context) throws Exception {
		// Walks the sequence flows from firstChildID until a flow's toFlowItemID is empty. Flows A
		// to B, B to C and C to empty give A, B, C, and the info is returned in that order.
		org.w3c.dom.Document attrDefDoc = W3CUtil.loadXml(this
				.getAttributeDefinition(context));
		String flowItemID;
		ArrayList<String> jobSteps = new ArrayList<String>();
		org.w3c.dom.Element childElement = null;

		org.w3c.dom.Element workflow = W3CUtil.findElement(attrDefDoc,
				"FlowItem/Implementations/Workflow");
		flowItemID = workflow.getAttribute("firstChildID");

		// DOM getAttribute returns an empty string for a missing attribute, so without
		// firstChildID the walk adds nothing.
		if (flowItemID != null) {

			org.w3c.dom.Element SequenceFlows = W3CUtil.findElement(
					attrDefDoc, "FlowItem/Implementations/Workflow/SequenceFlows");
			childElement = W3CUtil.findElement(attrDefDoc,
					"FlowItem/Implementations/Workflow/Children");
			org.w3c.dom.Element SequenceFlow = null;
			int intLocation = 0;

			// Every id must have an outgoing flow, including the last, whose empty target ends the
			// loop.
			while (!flowItemID.equals("")) {
				jobSteps.add(intLocation, flowItemID);
				SequenceFlow = W3CUtil.findElement(SequenceFlows,
						"//SequenceFlow[@fromFlowItemID='" + flowItemID + "']");

				flowItemID = SequenceFlow.getAttribute("toFlowItemID");

				intLocation += 1;
			}
		}

		org.w3c.dom.Element stepElem;

		org.w3c.dom.Element stepConfig;

		MapList stepsMap = new MapList();
		for (int i = 0, size = jobSteps.size(); i < size; i++) {
			// The // path searches the whole document for a FlowItem with that id.
			stepElem = W3CUtil.findElement(childElement,
					"//FlowItem[@id='" + jobSteps.get(i) + "']");
			stepConfig = W3CUtil.getChildElement(stepElem, "StepConfig");

			Map attrsMap = W3CUtil.getAttributes(stepElem);

			attrsMap.put("extensionName",
					stepConfig.getAttribute("extensionName"));
			getStepsExecutionOption(stepElem, attrsMap);
			stepsMap.add(attrsMap);
		}

		return stepsMap;
	}

	/**
	 * Copies each execution Property's Value text into stepsMap under the property name. timeout
	 * is converted from milliseconds to whole seconds, so 30000 gives 30 and 1500 gives 1, and a
	 * non-number becomes empty.
	 */
	private void getStepsExecutionOption(final org.w3c.dom.Element stepElement,
			Map stepsMap) throws Exception {
		List<org.w3c.dom.Element> executionOptions = W3CUtil.findElements(
				stepElement, "ExecutionConfig/Properties/Property");

		org.w3c.dom.Element executionValue;

		String valueNode, childName;

		for (org.w3c.dom.Element property : executionOptions) {
			executionValue = W3CUtil.getChildElement(property, "Value");
			valueNode = executionValue.getTextContent();
			childName = property.getAttribute("name");

			// timeout is stored in milliseconds
			if ("timeout".equals(childName)) {
				valueNode = (valueNode == null) ? "" : valueNode;

				if (valueNode.length() > 0) {
					try {

						Integer milliseconds = Integer.parseInt(valueNode);
						valueNode = Integer.toString(milliseconds / 1000);
					} catch (Exception ex) {
						valueNode = "";
					}
				}
			}

			stepsMap.put(childName, valueNode);
		}
	}

	/**
	 * Returns the FlowItem with the given id from under the workflow children, converted by
	 * DOMBuilder to the Element type used elsewhere in this class. Any failure becomes a
	 * MatrixException carrying the localized failed message.
	 */
	public Element getStepElement(final Context context,
			final String flowItemId) throws MatrixException {
		org.w3c.dom.Element stepElement = null;

		String error = SimulationUtil.getI18NString(context,
				"smaSimulationCentral.Range.JobStatus.Failed");

		try {
			org.w3c.dom.Document attrDefDoc = W3CUtil.loadXml(this
					.getAttributeDefinition(context));

			org.w3c.dom.Element workflowChildren = W3CUtil.findElement(
					attrDefDoc,
					"/FlowItem/Implementations/Workflow/Children");

			stepElement = W3CUtil.findElement(workflowChildren,
					".//FlowItem[@id='" + flowItemId + "']");

			Element objStepElement = new DOMBuilder().build(stepElement);
			return objStepElement;

		} catch (Exception ex) {
			throw new MatrixException(error);
		}
	}

	/**
	 * Each rules Property holds a complete XML document as its Value text. That document is
	 * parsed, every Rule with a matching parameterName is removed, the text is rewritten, and the
	 * whole Definition is then saved.
	 */
	public void deleteRulesWithParameter(Context context, String parameterName)
			throws Exception {
		org.w3c.dom.Document doc = W3CUtil.loadXml(this
				.getAttributeDefinition(context));
		List<org.w3c.dom.Element> ruleValueElements = W3CUtil.findElements(doc,
				".//Property[@name='rules']");
		org.w3c.dom.Document ruleDoc;
		org.w3c.dom.Element ruleValueElement;
		for (org.w3c.dom.Element ruleElement : ruleValueElements) {
			ruleValueElement = W3CUtil.getChildElement(ruleElement, "Value");
			ruleDoc = W3CUtil.loadXml(ruleValueElement.getTextContent());
			List<org.w3c.dom.Element> containerRules = W3CUtil.findElements(
					ruleDoc, ".//Rule[@parameterName='" + parameterName + "']");

			for (org.w3c.dom.Element childElement : containerRules) {
				childElement.getParentNode().removeChild(childElement);
			}

			W3CUtil.setTextContent(ruleValueElement, W3CUtil.toString(ruleDoc),
					true);
		}

		this.setAttributeValue(context, ATTRIBUTE_DEFINITION,
				W3CUtil.toString(doc));
	}

	/**
	 * Same steps as deleteRulesWithParameter, but Rule elements are matched by referenceId.
	 */
	public void deleteRulesByReferenecId(Context context, String referenecId)
			throws Exception {
		org.w3c.dom.Document doc = W3CUtil.loadXml(this
				.getAttributeDefinition(context));
		List<org.w3c.dom.Element> ruleValueElements = W3CUtil.findElements(doc,
				".//Property[@name='rules']");
		org.w3c.dom.Document ruleDoc;
		org.w3c.dom.Element ruleValueElement;
		for (org.w3c.dom.Element ruleElement : ruleValueElements) {
			ruleValueElement = W3CUtil.getChildElement(ruleElement, "Value");
			ruleDoc = W3CUtil.loadXml(ruleValueElement.getTextContent());
			List<org.w3c.dom.Element> containerRules = W3CUtil.findElements(
					ruleDoc, ".//Rule[@referenceId='" + referenecId + "']");
			for (org.w3c.dom.Element childElement : containerRules) {
				childElement.getParentNode().removeChild(childElement);
			}

			W3CUtil.setTextContent(ruleValueElement, W3CUtil.toString(ruleDoc),
					true);
		}

		this.setAttributeValue(context, ATTRIBUTE_DEFINITION,
				W3CUtil.toString(doc));
	}

	public void deleteVersionRulesByReferenecId(Context context,
			String referenecId, String version) throws Exception {
		org.w3c.dom.Document doc = W3CUtil.loadXml(this
				.getAttributeDefinition(context));
		List<org.w3c.dom.Element> RuleValueElements = W3CUtil.findElements(doc,
				".//Property[@name='rules']");
		org.w3c.dom.Document ruleDoc;
		org.w3c.dom.Element ruleValueElement;
		for (org.w3c.dom.Element ruleElement : RuleValueElements) {
			ruleValueElement = W3CUtil.getChildElement(ruleElement, "Value");
			ruleDoc = W3CUtil.loadXml(ruleValueElement.getTextContent());
			// For reference R and version 3 the query is .//Rule[@referenceId='R' and
			// @sourceFileVersion='3']. Version "all", in any letter case, drops the value test and
			// matches every such rule that has a sourceFileVersion attribute.
			String query = ".//Rule[@referenceId='"
					+ referenecId + "' and @sourceFileVersion";
			if (!version.equalsIgnoreCase("all")) {
				query = query + "=" + "'" + version + "']";
			} else
				query = query + "]";

			List<org.w3c.dom.Element> rule = W3CUtil.findElements(ruleDoc,
					query);

			for (org.w3c.dom.Element childElement : rule) {
				childElement.getParentNode().removeChild(childElement);
			}
			W3CUtil.setTextContent(ruleValueElement, W3CUtil.toString(ruleDoc),
					true);
		}

		this.setAttributeValue(context, ATTRIBUTE_DEFINITION,
				W3CUtil.toString(doc));
	}

	public MapList getExecutionOptions(Context context) throws FrameworkException,
			MatrixException, Exception {
		// Builds execution-option rows for a simulation and its activities in sequence order. Each
		// activity is followed by its own and its steps' options, and each simulation by its job
		// options. For anything other than a simulation the list is empty.
		String activityToSimRelSymName = SimulationUtil.getSchemaProperty(
				context, "relationship_SimulationActivity");
		String processType = SlmUtil
				.getKindOfString(SimulationUtil.getSchemaProperty(context,
						"type_Simulation"));
		String actSequenceAttrSelect = SimulationUtil.getAttributeSelect(context,
				"attribute_Sequence");
		SimulationUtil.getAttributeSelect(context, "attribute_Title");

		String activityToSimRelativeIdSelect = "to["
				+ activityToSimRelSymName + "].from.id";

		String simulationTemplateRelSymbName = SimulationUtil.getSchemaProperty(
				context, "relationship_SimulationTemplate");
		String select_fromTemplate_Simulation_relId = "from["
				+ simulationTemplateRelSymbName + "].id";
		String select_toTemplate_Simulation_to_relId = "from["
				+ simulationTemplateRelSymbName + "].to.id";
		String select_fromTemplate_Simulation_attr_definition = "from["
				+ simulationTemplateRelSymbName + "].attribute[Definition]";
		String select_fromTemplate_Simulation_attr_type = "from["
				+ simulationTemplateRelSymbName + "]";
		String actSelect = SlmUtil
				.getKindOfString(SimulationUtil.getSchemaProperty(context,
						"type_SimulationActivity"));
		String simSelect = SimulationUtil.getSchemaProperty(context,
				"type_Simulation");

		StringList busSelects = new StringList();
		busSelects.add("id");
		busSelects.add("type");
		busSelects.add("description");
		busSelects.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
		busSelects.add("attribute.value");
		busSelects.add(actSelect);
		busSelects.add(processType);
		busSelects.add("policy");
		busSelects.add(select_fromTemplate_Simulation_attr_type);
		busSelects.add(select_fromTemplate_Simulation_relId);
		busSelects.add(select_toTemplate_Simulation_to_relId);
		busSelects.add(select_fromTemplate_Simulation_attr_definition);
		busSelects.add(activityToSimRelativeIdSelect);

		StringList relSelects = new StringList();
		relSelects.add(actSequenceAttrSelect);

		MapList mapList = null;
		this.getInfo(context, "type");
		if (this.isKindOf(context, simSelect)) {
			// get the simulation class object
			SimulationStructure simStruct = new SimulationStructure(
					this.getId(context), true);
			simStruct.setSelects(relSelects, busSelects);
			mapList = simStruct.getsortedList(context);
		}
		MapList buildData = new MapList();

		int i = 0;
		if (mapList != null && !mapList.isEmpty()) {
			// this is the root map that will be used for populating
			// all option values.
			Map headerMap = (Map) mapList.get(0);

			String templateSimulationId = (headerMap != null ? (String) headerMap
					.get(select_toTemplate_Simulation_to_relId) : null);

			Element pXmlOptions = (templateSimulationId != null) ? this.getXmlOptions(context, templateSimulationId) : null;

			String factoryDocument = (headerMap != null ? (String) headerMap
					.get(select_fromTemplate_Simulation_attr_definition) : null);
			if (factoryDocument != null && !factoryDocument.isEmpty()) {
				this.mapping = this.getMap(context, factoryDocument);
			}

			// The from[...] select is parsed as a boolean to tell whether a template relationship
			// exists.
			boolean isTemplateAttached = Boolean.parseBoolean((String) headerMap
					.get(select_fromTemplate_Simulation_attr_type));
			String templateVersion = "1";
			if (isTemplateAttached && (null != templateSimulationId)) {
				templateVersion = Template.getVersion(context,
						templateSimulationId);
			}

			for (int actIndex = 0, size = mapList.size(); actIndex < size; actIndex++) {
				Map contentsMapListItem = (Map) mapList.get(actIndex);

				String insertAfterId = "0";
				if (actIndex != 0) {
					insertAfterId = (String) contentsMapListItem
							.get("workflowid");

				}

				Map map = new HashMap();
				map.put(KEY_ROWID, Integer.toString(i++));
				map.put("level", "0");
				String isActivity = (String) contentsMapListItem.get(actSelect);
				String isProcess = (String) contentsMapListItem.get(processType);
				if (Boolean.parseBoolean(isActivity)) {
					map.put(KEY_ICON,
							"../common/images/smaIconActivity.gif");
					map.put("parentId", contentsMapListItem
							.get(activityToSimRelativeIdSelect));
				} else {
					map.put(KEY_ICON,
							"../common/images/smaIconSimulation.gif");
				}

				map.put("objectId", contentsMapListItem.get("id"));

				// handle factory document lookup here.
				String lookupId = insertAfterId;

				// Uses the same id translation through mapping as getAllSIMOptionsMapList.
				if (mapping != null && insertAfterId.equalsIgnoreCase("0") == false) {
					String preFactoryId = mapping.get(insertAfterId);
					if (preFactoryId != null) {
						lookupId = preFactoryId;
					}
				}

				Element optionNode = getXmlObject(pXmlOptions, lookupId);

				// store the real insertafterid
				map.put("sequence", insertAfterId);
				if (actIndex == 0)
				{
					map.put(KEY_TITLE, contentsMapListItem.get("type"));
					map.put(KEY_TITLE_DISPLAY, contentsMapListItem.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE));
				} else {
					map.put(KEY_TITLE, "Activity " + actIndex);
					map.put(KEY_TITLE_DISPLAY, contentsMapListItem.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE));
				}
				buildData.add(map);

				// Activity rows get activity and step options, while simulation rows get process
				// options.
				if (Boolean.parseBoolean(isActivity)) {
					String sActId = (String) contentsMapListItem.get("id");
					SimulationActivity simAct = new SimulationActivity(sActId);
					i = addActivityExecutionOptions(context, buildData, i,
							optionNode, false, simAct, isTemplateAttached, templateVersion);
					i = addStepsExecutionOptions(context, buildData, i,
							optionNode, false, simAct, isTemplateAttached, templateVersion);
				}
				if (Boolean.parseBoolean(isProcess)) {
					String sSimId = (String) contentsMapListItem.get("id");
					i = addProcessExecutionOptions(context, buildData, i,
							optionNode, false, new Simulation(sSimId),
							isTemplateAttached, templateVersion);
				}
			}
		}

		return buildData;
	}

	/**
	 * Retrieve all gateways in the given object ID.
	 * 
	 * @param context
	 * @param objectId
	 * @throws FrameworkException
	 * @throws MatrixException
	 * @throws Exception
	 */
	public MapList getGateways(Context context, String objectId)
			throws FrameworkException, MatrixException, Exception {
		// Only exact type names are compared, not subtypes. Activity gateways are read from
		// /FlowItem/Gateways, simulation gateways from any Gateways element. Each gateway becomes
		// a level-1 row followed by its properties, and a read error stops the loop while keeping
		// rows already added.
		MapList gatewaysMapList = new MapList();

		// The type of this object picks the branch, but the Definition read is the one belonging
		// to objectId.
		String type = this.getInfo(context, "type");

		if (TYPE_SIMULATION_ACTIVITY.equalsIgnoreCase(type)) {
			SimulationActivity simulationActivity = new SimulationActivity(
					objectId);
			org.w3c.dom.Document actDefDoc = XmlTableUtil.parseattributeXML(simulationActivity.getAttributeDefinition(context));
			org.w3c.dom.Element actRoot = actDefDoc.getDocumentElement();
			try {
				List<org.w3c.dom.Element> gateways = W3CUtil.findElements(actRoot,
						"/FlowItem/Gateways/Gateway");

				Map gatewayMap;

				for (org.w3c.dom.Element gateway : gateways) {
					String description = gateway.getAttribute("description");
					String id = gateway.getAttribute("id");

					String name = gateway.getAttribute("name");

					gatewayMap = new HashMap();
					gatewayMap.put("description", description);
					gatewayMap.put("id", id);
					gatewayMap.put("name", name);

					gatewayMap.put("level", "1");
					gatewaysMapList.add(gatewayMap);

					this.getGatewayProperties(gateway, gatewayMap, gatewaysMapList);
				}

			} catch (Exception ex) {

			}
		} else if (TYPE_SIMULATION.equalsIgnoreCase(type)) {
			Simulation simulation = new Simulation(objectId);
			org.w3c.dom.Document attrDefDoc = XmlTableUtil.parseattributeXML(simulation.getAttributeDefinition(context));
			org.w3c.dom.Element attrDefDocElem = attrDefDoc.getDocumentElement();
			try {
				List<org.w3c.dom.Element> gateways = W3CUtil.findElements(attrDefDocElem,
						"//Gateways/Gateway");

				Map gatewayMap;

				for (org.w3c.dom.Element gateway : gateways) {
					String description = gateway.getAttribute("description");
					String id = gateway.getAttribute("id");

					String name = gateway.getAttribute("name");

					gatewayMap = new HashMap();
					gatewayMap.put("description", description);
					gatewayMap.put("id", id);
					gatewayMap.put("name", name);

					gatewayMap.put("level", "1");
					gatewaysMapList.add(gatewayMap);

					this.getGatewayProperties(gateway, gatewayMap, gatewaysMapList);
				}

			} catch (Exception ex) {

			}
		}
		return gatewaysMapList;
	}

	/**
	 * Adds a GatewayConfig level-2 row, then one level-3 row per property with its attributes and
	 * its Value text under TEXT. Aggregate properties add level-4 rows whose text sits in a nested
	 * map under <TEXT>.
	 */
	private void getGatewayProperties(org.w3c.dom.Element element, Map selectMap,
			MapList propertiesMapList) throws Exception {

		List<org.w3c.dom.Element> propertyElements = W3CUtil.findElements(element, "GatewayConfig/Properties/Property");

		org.w3c.dom.Element propertyElement;

		org.w3c.dom.Element valueElement;

		String value;

		Map propertyMap = new HashMap();

		propertyMap.put("name", "GatewayConfig");
		propertyMap.put("level", "2");

		propertiesMapList.add(propertyMap);

		for (Iterator iterator = propertyElements.iterator(); iterator.hasNext();) {
			propertyElement = (org.w3c.dom.Element) iterator.next();

			valueElement = W3CUtil.getChildElement(propertyElement, "Value");
			if (valueElement != null) {
				value = valueElement.getTextContent();
			} else {
				value = "";
			}
			propertyMap = W3CUtil.getAttributes(propertyElement);

			propertyMap.put("TEXT", value);
			propertyMap.put("level", "3");

			propertiesMapList.add(propertyMap);
			// check for aggregate and read its sub properties.
			if (propertyMap.containsKey("type")
					&& propertyMap.get("type").toString()
							.equalsIgnoreCase("aggregate")) {
				List<org.w3c.dom.Element> attributesList = W3CUtil.findElements(
						propertyElement, "/Property");

				org.w3c.dom.Element atElement;

				org.w3c.dom.Element atValueElement;

				String atValue;

				Map tempMap;

				Map atParmMap = new HashMap();
				for (Iterator iterator2 = attributesList.iterator(); iterator2
						.hasNext();) {
					atElement = (org.w3c.dom.Element) iterator2.next();
					Map subPropertyMap = W3CUtil.getAttributes(atElement);
					atValueElement = W3CUtil.getChildElement(atElement, "Value");
					if (atValueElement != null) {

						atValue = atValueElement.getTextContent();
					} else {
						atValue = "";
					}

					tempMap = new HashMap();
					tempMap.put("<TEXT>", atValue);
					subPropertyMap.put("Value", tempMap);
					subPropertyMap.put("level", "4");
					propertiesMapList.add(subPropertyMap);
				}
			}
		}
	}

	private int addActivityExecutionOptions(Context context, MapList buildData,
			int i, Element optionParent, boolean isNotActivity,
			SimulationActivity simAct, boolean isTemplateAttached, String templateVersion) throws Exception {

		int row = Template.addActExeOptHelper(context, buildData, i, simAct, true, optionParent, isNotActivity, isTemplateAttached,
				templateVersion);
		return row;
	}

	/**
	 * For each step in sequence order, adds a level-0 step row, an Execution header and rows for
	 * Disable, PauseBefore, PauseAfter and timeout. These default to true, false, false and 0.
	 * Returns the next row index.
	 */
	private int addStepsExecutionOptions(Context context, MapList buildData,
			int i, Element optionParent, boolean isNotProcess,
			SimulationActivity simAct, boolean isTemplateAttached, String templateVersion) throws Exception {

		String skipTypeDisplay = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.StepsExeOptAdvance.Skip");
		String pauseBeforeTypeDisplay = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.StepsExeOptAdvance.PauseBefore");
		String pauseAfterTypeDisplay = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.StepsExeOptAdvance.PauseAfter");

		String timeoutDisplay = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.Timeout");

		String j18Str = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.SshControl");
		String isExecutable = "true";
		String pauseBefore = "false";
		String pauseAfter = "false";
		String timeout = "0";

		int actIndex = -1;
		Map stepsInfoMap;
		String stepId, stepName, stepExtName, stepIcon;

		MapList innerSteps = simAct.getOrderedStepsInfo(context);

		for (Iterator iterator = innerSteps.iterator(); iterator.hasNext();) {
			actIndex = actIndex + 1;
			stepsInfoMap = (Map) iterator.next();

			stepId = (String) stepsInfoMap.get("id");
			stepName = (String) stepsInfoMap.get("name");
			stepExtName = (String) stepsInfoMap.get("extensionName");
			// The icon file name is read from a property keyed by the step's extension name.
			stepIcon = SimulationUtil.getProperty(context,
					"emxFramework.smallIcon." + stepExtName);

			isExecutable = (String) stepsInfoMap.get("isExecutable");
			isExecutable = (isExecutable == null) ? "true" : isExecutable;

			pauseBefore = (String) stepsInfoMap.get("pauseBefore");
			pauseBefore = (pauseBefore == null) ? "false" : pauseBefore;

			pauseAfter = (String) stepsInfoMap.get("pauseAfter");
			pauseAfter = (pauseAfter == null) ? "false" : pauseAfter;

			// getOrderedStepsInfo has already converted timeout to seconds.
			timeout = (String) stepsInfoMap.get("timeout");
			timeout = (timeout == null) ? "0" : timeout;

			Map shiftLevelTwoMap = new HashMap();
			shiftLevelTwoMap.put(KEY_ROWID, Integer.toString(i++));
			shiftLevelTwoMap.put("level", "0");
			shiftLevelTwoMap.put("icon", "../common/images/" + stepIcon);
			shiftLevelTwoMap.put("title", "Step");
			shiftLevelTwoMap.put("title_display", stepName);
			shiftLevelTwoMap.put("id", stepId);
			shiftLevelTwoMap.put("extensionName", stepExtName);

			buildData.add(shiftLevelTwoMap);

			Map executionNode = new HashMap();
			executionNode.put(KEY_ROWID, Integer.toString(i++));
			executionNode.put("level", "1");
			executionNode.put(KEY_TITLE, HEADER_EXECOPTS);
			executionNode.put(KEY_TITLE_DISPLAY, j18Str);

			buildData.add(executionNode);

			Map tempInfo = new HashMap();
			tempInfo.put("isExecutable", isExecutable);
			tempInfo.put("pauseBefore", pauseBefore);
			tempInfo.put("pauseAfter", pauseAfter);
			tempInfo.put("timeout", timeout);

			StringList valMap = new StringList();
			valMap.add("isExecutable");
			valMap.add("pauseBefore");
			valMap.add("pauseAfter");
			valMap.add("timeout");

			String sActType = simAct.getTypeName();

			String lookupId = stepId;
			// A null mapping throws NullPointerException here, which is caught so the step id is
			// used as is.
			try {
				String tempId = mapping.get(stepId);
				if (tempId != null) {
					lookupId = tempId;
				}
			} catch (Exception e) {
			}

			// level two isExecutable, pauseBefore, pauseAfter, timeout
			i = addRangeExecuteOptions(context, buildData, i, optionParent,
					isNotProcess, "isExecutable",
					skipTypeDisplay, "Disable",
					(String) tempInfo.get("isExecutable"), simAct.getTypeName(), true, lookupId, actIndex, isTemplateAttached, templateVersion);
			i = addRangeExecuteOptions(context, buildData, i, optionParent,
					isNotProcess, "pauseBefore",
					pauseBeforeTypeDisplay,
					"PauseBefore",
					(String) tempInfo.get("pauseBefore"), simAct.getTypeName(), true, lookupId, actIndex, isTemplateAttached, templateVersion);
			i = addRangeExecuteOptions(context, buildData, i, optionParent,
					isNotProcess, "pauseAfter",
					pauseAfterTypeDisplay,
					"PauseAfter",
					(String) tempInfo.get("pauseAfter"), simAct.getTypeName(), true, lookupId, actIndex, isTemplateAttached, templateVersion);
			i = addTextOptionRow(context, i, "timeout",
					timeoutDisplay, optionParent, isNotProcess, buildData,
					(String) tempInfo.get("timeout"), sActType, true,
					lookupId, actIndex, isTemplateAttached, templateVersion, "integer");
		}
		return i;

	}

	/**
	 * Adds an Execution header and rows for job title, description, log level, fixed-seed switch
	 * and seed value. Log level defaults to Information and the switch to false.
	 */
	private int addProcessExecutionOptions(Context context, MapList buildData,
			int i, Element optionParent, boolean isNotProcess,
			Simulation openProcess, boolean isTemplateAttached, String templateVersion)
			throws Exception {
		String j18Str = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.SshControl");
		Map executionNode = new HashMap();
		executionNode.put(KEY_ROWID, Integer.toString(i++));
		executionNode.put("level", "1");
		executionNode.put(KEY_TITLE, HEADER_EXECOPTS);
		executionNode.put(KEY_TITLE_DISPLAY, j18Str);

		buildData.add(executionNode);

		String jobTitle = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.JobTitle");
		String jobDesc = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.JobDescription");
		String logLevel = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.LogLevel");
		String modelSeed = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.UseFixedSeed");
		String seedVal = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.UseFixedSeedVale");

		String jobTitleVal = openProcess.getJobTitle(context);
		String jobDescVal = openProcess.getJobDescription(context);
		String logLevelVal = openProcess.getExecutionOptionFieldValue(context,
				"logLevel", "", "Information");
		String modelSeedVal = openProcess.getExecutionOptionFieldValue(context,
				"modelUseFixedSeed", "", "false");
		String modelSeedValVal = openProcess.getExecutionOptionFieldValue(
				context, "modelSeedValue", "", "");
		Map themap = new HashMap();

		themap.put("JobTitle", jobTitleVal);
		themap.put("JobDescription", jobDescVal);
		themap.put("LogLevel", logLevelVal);
		themap.put("modelUseFixedSeed", modelSeedVal);
		themap.put("modelSeedValue", modelSeedValVal);
		StringList tempInfo = new StringList();
		tempInfo.add("JobTitle");
		tempInfo.add("JobDescription");
		tempInfo.add("LogLevel");
		tempInfo.add("modelUseFixedSeed");
		tempInfo.add("modelSeedValue");

		i = addTextOptionRow(context, i, "JobTitle", jobTitle, optionParent,
				isNotProcess, buildData, (String) themap.get("JobTitle"),
				openProcess.getTypeName(), false, null, 0, isTemplateAttached, templateVersion, "string");

		i = addTextOptionRow(context, i, "JobDescription", jobDesc,
				optionParent, isNotProcess, buildData,
				(String) themap.get("JobDescription"), openProcess.getTypeName(), false, null,
				0, isTemplateAttached, templateVersion, "string");

		i = addRangeExecuteOptions(context, buildData, i, optionParent,
				isNotProcess, "LogLevel", logLevel, "LogLevel",
				(String) themap.get("LogLevel"), openProcess.getTypeName(), false, null, 0, isTemplateAttached, templateVersion);

		i = addRangeExecuteOptions(context, buildData, i, optionParent,
				isNotProcess, "modelUseFixedSeed", modelSeed, "ModelSeed",
				(String) themap.get("modelUseFixedSeed"), openProcess.getTypeName(), false,
				null, 0, isTemplateAttached, templateVersion);

		i = addTextOptionRow(context, i, "modelSeedValue", seedVal,
				optionParent, isNotProcess, buildData,
				(String) themap.get("modelSeedValue"), openProcess.getTypeName(), false, null,
				0, isTemplateAttached, templateVersion, "string");

		return i;
	}

	/**
	 * When isNotActivity is true, the option is found per step through Template.getStepXmlOption,
	 * and stepIndex is stored only if isNotProcess is also true. Otherwise an E option named by
	 * option_key is used.
	 */
	private int addTextOptionRow(Context context, int i, String option_key,
			String nameDisplay, Element optionParent, boolean isNotProcess,
			MapList buildData, String attrValue, String sActType,
			boolean isNotActivity, String sStepId, int actIndex, boolean isTemplateAttached,
			String templateVersion, String dataType) throws FrameworkException {

		Map jobtitlemap = new HashMap();
		jobtitlemap.put(KEY_ROWID, Integer.toString(i++));
		jobtitlemap.put("level", "2");
		jobtitlemap.put(KEY_TITLE, option_key);
		jobtitlemap.put(KEY_TITLE_DISPLAY, nameDisplay);
		jobtitlemap.put(KEY_DATATYPE, dataType);
		jobtitlemap.put(SYNC_ASSIST_KEY, SYNC_ASSIST_VALUE_EXECUTION_OPTIONS);

		Element entityOption;
		if (isNotActivity) {
			if (isNotProcess) {
				jobtitlemap.put("stepIndex", actIndex);
			}
			entityOption = Template.getStepXmlOption(optionParent, sStepId,
					KEY_EXEC, option_key, false);
		} else {
			entityOption = getXmlOption(optionParent, KEY_EXEC,
				option_key, false);
		}
		Template.populateRow(context, jobtitlemap, attrValue, entityOption, isNotProcess, false, sActType, true, isTemplateAttached, templateVersion);
		buildData.add(jobtitlemap);
		return i;
	}

	/**
	 * Works like addTextOptionRow, but the row is typed string and gets choices and their display
	 * names from the range list named by type_template.
	 */
	public static int addRangeExecuteOptions(Context context,
			MapList buildData, int i, Element optionParent, boolean isNotProcess,
			String option_key, String nameDisplay, String type_template,
			String attrValue, String sActType, boolean isNotActivity,
			String sStepId, int actIndex, boolean isTemplateAttached, String templateVersion)
			throws FrameworkException {

		Map jobtitlemap = new HashMap();
		jobtitlemap.put(KEY_ROWID, Integer.toString(i++));
		jobtitlemap.put("level", "2");
		jobtitlemap.put(KEY_TITLE, option_key);
		jobtitlemap.put(KEY_TITLE_DISPLAY, nameDisplay);
		jobtitlemap.put(KEY_DATATYPE, "string");
		jobtitlemap.put(SYNC_ASSIST_KEY, SYNC_ASSIST_VALUE_EXECUTION_OPTIONS);
		StringList combo = SimulationUtil.getRangeList(context, type_template);
		StringList comboDisplay = SimulationUtil.getI18NRangeList(context, combo, type_template);
		jobtitlemap.put(KEY_CHOICES, combo);
		jobtitlemap.put(KEY_CHOICES_DISPLAY, comboDisplay);

		Element entityOption = null;
		jobtitlemap.put(SYNC_ASSIST_KEY, SYNC_ASSIST_VALUE_EXECUTION_OPTIONS);
		if (isNotActivity) {
			if (isNotProcess) {
				jobtitlemap.put("stepIndex", actIndex);
			}
			entityOption = Template.getStepXmlOption(optionParent, sStepId,
					KEY_EXEC, option_key, false);
		} else {
			entityOption = getXmlOption(optionParent, KEY_EXEC,
					option_key, false);
		}

		Template.populateRow(context, jobtitlemap, attrValue, entityOption,
				isNotProcess, false, sActType, true, isTemplateAttached, templateVersion);

		buildData.add(jobtitlemap);
		return i;
	}

	/**
	 * Returns true unless the activity's isExecutable Value exists and is something other than
	 * "true" in any letter case.
	 */
	boolean isActivtyExecutable(Context context)
	throws Exception {
		boolean isExecutable = true;
		org.w3c.dom.Document activityDef = XmlTableUtil.parseattributeXML(getAttributeDefinition(context));
		org.w3c.dom.Element activityDefElement = W3CUtil.findElement(activityDef,
				"FlowItem/ExecutionConfig/Properties/Property[@name='isExecutable']/Value");
		if (activityDefElement != null) {
			isExecutable = Boolean.parseBoolean(W3CUtil.getTextContent(activityDefElement));
		}
		return isExecutable;
	}

	/**
	 * Connects the simulation activity with the Connector Configuration.
	 * <P />
	 * @param context the eMatrix <code>Context</code> object
	 * @param connectorConfigId -- the id of the connector config document.
	 * @return relationship Id(UUID) that represents the connection
	 * @throws Exception if the operation fails
	 */
	public String connectConnector(Context context,
			final String connectorConfigId) throws Exception {
		// Each connector link gets a random UUID attribute, which is returned so lookups such as
		// getConnectorOptions can find the link again.
		DomainRelationship rel = addToObject(context,
				new RelationshipType(RELATIONSHIP_SIMULATION_CONNECTOR), connectorConfigId);

		// add rel id
		String randomId = UUID.randomUUID().toString();
		rel.setAttributeValue(context, ATTRIBUTE_RELATIONSHIP_UUID, randomId);
		return randomId;
	}

	@Deprecated
	public MapList getAllSimulationDataConnections(Context context, final String simActId) throws Exception {
		return this.getSimDataConnections(context, simActId);
	}

	/**
	 * Returns objects linked from this object through Simulation Data, with connection id and
	 * UUID. The object where clause limits them to the one whose id equals simActId.
	 */
	MapList getSimDataConnections(Context context, final String simActId) throws Exception {

		StringList busSelect = new StringList();
		busSelect.add("id");

		StringList relSelect = new StringList();
		relSelect.add("id[connection]");
		relSelect.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
		String whereClause = "id==\"" + simActId + "\"";
		MapList simDataObjIds = getRelatedObjects(context,
				RELATIONSHIP_SIMULATION_DATA,
				"*",
				busSelect,
				relSelect,
				false, true, (short) 1,
				whereClause, null,
				0);
		return simDataObjIds;

	}

	public String createDefaultActivity(Context context, String activityName, InputStream inStr) throws Exception
	{
		// Creates a new activity object with a unique name derived from activityName, using
		// Hypervisor when none is given. It sets the title and initial categories, stores the
		// definition from inStr unchanged and sets the Parameters attribute. Returns the internal
		// id, or an empty string if storing the definition failed.
		if (activityName == null || activityName.length() <= 0)
		{
			activityName = "Hypervisor";

		}

		String type = SimulationUtil.getSchemaProperty(context, "type_SimulationActivity");
		String rev = "-";
		String policy = SimulationUtil.getSchemaProperty(context, "policy_SimulationActivity");

		this.createObject(context, type, this.getUniqueName(activityName), rev, policy, null);
		this.setAttributeValue(context, ATTRIBUTE_TITLE, activityName);
		this.addInitialCategories(context);

		String simActId = this.setActivityDefinitionAttribute(context, inStr);
		this.setParametersAttribute(context);
		return simActId;
	}

	/**
	 * Stores the parsed stream unchanged and returns the root id attribute through getInternalId.
	 * Failures print a line and return an empty string.
	 */
	public String setActivityDefinitionAttribute(Context context, InputStream inputStr)
	{

		try {
			org.w3c.dom.Document definitionDocument = XmlTableUtil.parseInputStream(inputStr);

			W3CUtil.saveXMLIntoAttribute(context, this, "Definition", definitionDocument);

			return this.getInternalId(context);
		} catch (Exception e) {

			System.out.println("ERROR : FAILED SETTING ATTRIBUTE DEFINITION OF Activity");
		}
		return "";
	}

	/**
	 * Stores the parsed stream as the Parameters attribute. Failures are only printed.
	 */
	public void setActivityParameterAttribute(Context context, InputStream inputStr)
	{

		try {
			org.w3c.dom.Document definitionDocument = XmlTableUtil.parseInputStream(inputStr);

			W3CUtil.saveXMLIntoAttribute(context, this, "Parameters", definitionDocument);

		} catch (Exception e) {

			System.out.println("ERROR : FAILED SETTING ATTRIBUTE DEFINITION OF Activity");
		}
	}

	/**
	 * Works like setDefinitionAttributeWithOutPreDefinedSteps, but keeps simActId as the activity
	 * id when it is non-empty.
	 */
	public String setDefinitionAttributeWithId(Context context, InputStream inputStr, String simActId)
	{
		try {
			org.w3c.dom.Document definitionDocument = XmlTableUtil.parseInputStream(inputStr);
			String newActId = simActId;
			if (newActId == null || newActId.equals("") || newActId.length() < 1)
			{
				newActId = "Activity" + UUID.randomUUID().toString();
			}

			String workflowId = "Workflow" + UUID.randomUUID().toString();
			org.w3c.dom.Element root = definitionDocument.getDocumentElement();
			XmlTableUtil.modifyAttributeofNode(root, "id", newActId);
			XmlTableUtil.modifyAttributeofNode(root, "activeImplementationID", workflowId);

			Node workflowNode = XmlTableUtil.getNodeInDocUsingXPATH(root, "Implementations/Workflow");
			XmlTableUtil.modifyAttributeofNode(workflowNode, "id", workflowId);

			W3CUtil.saveXMLIntoAttribute(context, this, "Definition", definitionDocument);

			return newActId;
		} catch (Exception e) {

			System.out.println("ERROR : FAILED SETTING ATTRIBUTE DEFINITION OF SIM ACT");
		}
		return "";
	}

	public boolean isActivityEmpty(Context context) throws Exception
	{
		// The activity counts as empty when the workflow has no child FlowItem.
		MapList steps = this.getStepsInfo(context);

		if (steps == null || steps.isEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * Creates an activity and adds it to the given process.
	 * 
	 * @param context the eMatrix <code>Context</code> object
	 * @param activityDetails the Activity <code>Map</code> object
	 * @return activity new <code>Map</code> this map contains the activity
	 *         internal id, physical id and cestamp.
	 * @throws FrameworkException if operation fails
	 */
	public Map<String, String> createActivity(Context context,
			Map<String, String> activityDetails) throws FrameworkException {

		// The name must be non-blank and pass the bad-character check. Description defaults to
		// empty, revision to "-" and policy to the simulation policy.
		String processName = activityDetails.get("activityName");

		boolean badCharactersInName = SimulationUtil.checkForNameBadChars(context, processName);

		if (processName == null || processName.trim().length() == 0
				|| badCharactersInName) {
			throw new FrameworkException("Title can not be empty or null or contain bad characters ");
		}

		String processDescription = activityDetails.getOrDefault(
				"activityDesc", "");
		String processRev = activityDetails.getOrDefault("activityRev", "-");
		String vaultValue = context.getVault().getName();
		String policy = activityDetails.getOrDefault("activityPolicy",
				SimulationUtil.getSchemaProperty(context, "policy_Simulation"));
		String processCategoryPId = activityDetails.get("processId");

		String type = SimulationUtil.getSchemaProperty(context, "type_SimulationActivity");

		SimulationActivity DmoSimAct = new SimulationActivity();
		Simulation DmoSim = new Simulation(processCategoryPId);

		Map<String, String> activityOutPut = new HashMap<>();
		try {

			// Creation, definition, parameters and the link to the process all run in one
			// transaction.
			ContextUtil.startTransaction(context, true);
			DmoSimAct.createObject(context, type, DmoSimAct.getUniqueName(processName), processRev, policy,
					null);
			DmoSimAct.setAttributeValue(context, ATTRIBUTE_TITLE, processName);

			DmoSimAct.setDescription(context, processDescription);
			DmoSimAct.addInitialCategories(context);

			String simActId = DmoSimAct.setDefinitionAttribute(context, SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationActivity.xml"));
			// An empty id from setDefinitionAttribute means the definition could not be stored,
			// which aborts creation.
			if (simActId == null || simActId.length() == 0) {
				throw new FrameworkException("Activity definition could not be set");
			}
			activityOutPut.put("internalId", simActId);

			DmoSimAct.setParametersAttribute(context);
			StringList selectList = new StringList("physicalid");

			selectList.add("cestamp");
			Map infoMap = DmoSimAct.getInfo(context, selectList);
			String processId = (String) infoMap.get("physicalid");
			// The returned id is the physical id, and the process is linked using it too.
			activityOutPut.put("id", processId);
			activityOutPut.put("cestamp", (String) infoMap.get("cestamp"));

			try {

				// Connecting activity with parent simulation
				DmoSim.lockForUpdate(context);
				DmoSim.setActId(simActId);
				DmoSim.addActivity(context, processId);

			} catch (Exception e) {

				ContextUtil.abortTransaction(context);

				DmoSimAct.deleteObject(context, true);

				throw new FrameworkException(
						"Activity connections failed, so rolled back");
			}

			ContextUtil.commitTransaction(context);

		} catch (FrameworkException e) {
			// Every FrameworkException from the block is rethrown with a generic message and
			// without its cause.
			ContextUtil.abortTransaction(context);
			throw new FrameworkException(
					"Problem occurred during activity creation");

		} catch (Exception e) {

			// Other failures get a separate generic message about adding process categories.
			ContextUtil.abortTransaction(context);

			throw new FrameworkException(
					"Problem occurred during process categories addition");

		}

		return activityOutPut;
	}

}
