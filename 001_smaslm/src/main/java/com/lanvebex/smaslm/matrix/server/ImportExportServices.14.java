package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.SimulationContentUtil.ContentObject;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Attribute;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ImportExportServices implements SimulationConstants {

	private static XLogger _logger = null;

	static {
		_logger = (XLogger) XLoggerFactory.getXLogger("SMASLM_Logger");
	}

	private static StringList customTypesForBOExport;

	private static StringList customRelsForBOExport;

	private static StringList customDocRelsForBOExport;

	/**
	 * Constructs an XML element representing the folder structure hierarchy
	 * from a given content object.
	 * <p>
	 * This method recursively processes the content hierarchy and adds folder
	 * paths to the XML element.
	 * </p>
	 *
	 * @param element         The XML element to which the folder structure will
	 *                        be added.
	 * @param contentObject   The content object from which the folder structure
	 *                        is derived.
	 * @param isInBOFolderTag A boolean indicating whether the root folder name
	 *                        is included in the folder path.
	 * @param forceAddFolder  A boolean indicating whether to force the addition
	 *                        of the folder in the XML representation.
	 */
	private static void constructFoldersElement(final Element element,
			final ContentObject contentObject,
			final boolean isInBOFolderTag,
			final boolean forceAddFolder) {
		final List children = contentObject.children;
		if (children.isEmpty()) {
			// Only leaves are emitted, so each path appears once for its deepest folder. Leaf
			// documents are skipped unless forceAddFolder is set.
			if (contentObject.isContainer || forceAddFolder) {
				addFolderStructureElement(element, contentObject,
						isInBOFolderTag);
			}
		}
		else {
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				final ContentObject childContentObject =
						(ContentObject) iterator.next();
				constructFoldersElement(element, childContentObject,
						isInBOFolderTag,
						forceAddFolder);
			}
		}
	}

	/**
	 * Adds a FolderStructure element to the given XML element based on the
	 * provided ContentObject.
	 * <p>
	 * This method constructs a hierarchical path of folder names using a stack
	 * and sets the path as an attribute of the FolderStructure element. The path
	 * is constructed from the bottom up, meaning the root of the tree is at the
	 * top of the path.
	 * </p>
	 * <pre>
	 *  Folder = BOFolder_A
	 *  FolderPath = BOFolder_A
	 * </pre>
	 *
	 * @param element         The XML element to which the FolderStructure will
	 *                        be added.
	 * @param contentObject   The ContentObject from which the folder structure
	 *                        is derived.
	 * @param isInBOFolderTag A boolean indicating whether the root of the tree
	 *                        is included in the path.
	 * @see constructFoldersElement
	 */
	private static void addFolderStructureElement(final Element element,
			final ContentObject contentObject,
			final boolean isInBOFolderTag) {
		// The stack is filled from the object upward, so popping yields the path from the root
		// downward. The object's own name is included only when it is itself a container.
		final Stack<String> wildcardFolderStack = new Stack<String>();
		ContentObject parentObject = contentObject.containerObject;
		if (contentObject.isContainer) {
			wildcardFolderStack.push(contentObject.name);
		}
		while (parentObject != null) {
			wildcardFolderStack.push(parentObject.name);
			parentObject = parentObject.containerObject;
		}
		final StringBuilder wildCardFolderBuilder = new StringBuilder();
		// The first popped name is the root of the tree. It is dropped from the path unless
		// isInBOFolderTag is set. For example, with a root R, a container F and isInBOFolderTag
		// false, the path is "F".
		final String firstForlderName = (String) wildcardFolderStack.pop();
		// The separator comes from the platform running the server, so the same export written on
		// Windows uses backslashes.
		final String fileSeparator = System.getProperty("file.separator");
		if (isInBOFolderTag) {
			wildCardFolderBuilder.append(firstForlderName).append(fileSeparator);
		}
		while (!wildcardFolderStack.empty()) {
			wildCardFolderBuilder.append((String) wildcardFolderStack.pop()).append(fileSeparator);
		}
		final String wildCardFolderPath = wildCardFolderBuilder.toString();
		if (!wildCardFolderPath.isEmpty()) {
			// Trailing separator removed. For example, "A/B/" becomes "A/B" on a system that uses
			// '/' as its separator.
			final String confirmedWildCardFolderPath = wildCardFolderPath.substring(0, wildCardFolderPath.length() - 1);
			final Element folder = new Element("FolderStructure").setAttribute("Path", confirmedWildCardFolderPath);
			element.addContent(folder);
		}
	}

	/**
	 * Retrieves all download rules for a specified activity and rule type.
	 * <p>
	 * This method extracts the rules from the activity's attribute definition
	 * based on the provided rule type (ImportRules, ExportRules, or
	 * DeleteRules) and returns them as a MapList.
	 * </p>
	 *
	 * @param context   The Matrix context containing the current session
	 *                  information.
	 * @param activityId The ID of the activity from which to retrieve rules.
	 * @param rulesType The type of rules to retrieve, either "ImportRules",
	 *                  "ExportRules", or "DeleteRules".
	 * @return A MapList containing the download rules.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllRules_DOWNLOAD(final Context context,
			final String activityId,
			final String rulesType) throws Exception {
		_logger.entry("getAllRules_DOWNLOAD() called for " + activityId);
		final MapList rulesList = new MapList();
		final org.w3c.dom.Document connectionDoc = W3CUtil
				.loadXml(new SimulationActivity(activityId)
						.getAttributeDefinition(context));
		String extName = null;
		// The rule type selects which adapter step configurations are read. Any other rule type
		// leaves the extension name null.
		if ("ExportRules".equals(rulesType)) {
			extName = "com.lanvebex.sma.adapter.Download";
		}
		if ("ImportRules".equals(rulesType)) {
			extName = "com.lanvebex.sma.adapter.Upload";
		}
		if ("DeleteRules".equals(rulesType)) {
			extName = "com.lanvebex.sma.adapter.DeleteContent";
		}
		final org.w3c.dom.Node implementationsElem = connectionDoc
				.getElementsByTagName("Implementations")
				.item(0);
		// Only step configurations whose extensionName matches are collected. Each one carries its
		// rules as an XML string in the 'rules' property.
		final List stepConfigList = W3CUtil.findElements(implementationsElem,
				"Workflow/Children/FlowItem/StepConfig" + "[@extensionName='" + extName + "']");
		final StringBuffer mergeBuffer = new StringBuffer();
		for (int i = 0; i < stepConfigList.size(); i++) {
			final org.w3c.dom.Element stepConfigElem = (org.w3c.dom.Element) stepConfigList
					.get(i);
			final org.w3c.dom.Node parentNode = stepConfigElem.getParentNode();
			final org.w3c.dom.NamedNodeMap parentAttrs = parentNode.getAttributes();
			final String dataProcessorName = parentAttrs.getNamedItem("name").getNodeValue();
			final org.w3c.dom.Element rulesElem = W3CUtil
					.findElement(stepConfigElem,
							"./Properties/Property[@name='rules']/Value");
			final String rules = W3CUtil.getTextContent(rulesElem);
			final org.w3c.dom.Document rulesDoc = W3CUtil.loadXml(rules);
			final List ruleElemList = W3CUtil.findElements(rulesDoc, "//Rule");
			for (int j = 0; j < ruleElemList.size(); j++) {
				final org.w3c.dom.Element ruleElem = (org.w3c.dom.Element) ruleElemList.get(j);
				// Each rule is tagged with the name of the flow item that owns it, so rules merged
				// from several steps can still be traced back to their processor.
				ruleElem.setAttribute("dataProcessorName", dataProcessorName);
				final String ruleText = W3CUtil.toString(ruleElem, true, false);
				mergeBuffer.append(ruleText);
			}
		}
		// The rules from all steps are wrapped in one root element named after the rule type, so
		// the merged text parses as a single document. No matching steps gives an empty root and
		// an empty result list.
		final String mergeText = "<" + rulesType + ">" + mergeBuffer.toString() + "</" + rulesType + ">";
		final org.w3c.dom.Document rulesDoc = W3CUtil.loadXml(mergeText);
		final String finalText = W3CUtil.toString(rulesDoc, true, false);
		Element rulesElem = null;
		if (finalText != null) {
			final Document jdomDoc = XmlTableUtil.toDocument(finalText);
			rulesElem = jdomDoc.getRootElement();
		}
		for (Iterator iterator = rulesElem.getChildren().iterator(); iterator.hasNext();) {
			final Element ruleElem = (Element) iterator.next();
			final Map rule = new HashMap();
			// Each rule becomes a flat map of its XML attributes. Child elements other than Values
			// are not carried over.
			for (Iterator iterator2 = ruleElem.getAttributes().iterator(); iterator2.hasNext();) {
				final Attribute attribute = (Attribute) iterator2.next();
				rule.put(attribute.getName(), attribute.getValue());
			}
			final String connectorName = (String) rule.get("dataHandler");
			// Rules that name a data handler also get its options rendered as a command line
			// string, under the key CommandLine.
			if (connectorName != null && !connectorName.isEmpty()) {
				final SimulationActivity act = new SimulationActivity(activityId);
				final String connectorUUID = ConnectorUtil.getConnectorIdFromUUID(context, activityId, connectorName);
				final Element optionsElem = ruleElem.getChild("Values");
				final String options = ConnectorUtil.getConnectorOptionsAsCmdLineString(context,
						activityId,
						connectorUUID, optionsElem, true);
				rule.put("CommandLine", options);
			}
			rulesList.add(rule);
		}
		return rulesList;
	}

	/**
	 * Retrieves all documents related to a given object ID based on specific
	 * relationships and types.
	 * <p>
	 * This method collects documents of various types, processes their
	 * relationships, and returns a list of relevant document information. It
	 * filters out unnecessary level 1 documents and organizes the document
	 * details for further processing.
	 * </p>
	 *
	 * @param context The Matrix context containing the current session
	 *                information.
	 * @param objId   The ID of the object for which to retrieve related
	 *                documents.
	 * @return A MapList containing the related documents with their details.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllDocs_DOWNLOAD(final Context context, final String objId) throws Exception {

		_logger.entry("Inside getAllDocs_DOWNLOAD() for " + objId);

		initStringListsFromProperties(context);

		// built-in types to expand
		final StringList typesList = StringList.create(new String[] {
				TYPE_DOCUMENTS,
				TYPE_SIMULATION_FOLDERS,
				TYPE_WORKSPACE_VAULT,
				TYPE_PLM_REFERENCE,
				TYPE_REQUIREMENT,
				TYPE_TEST_CASE,
				TYPE_USE_CASE,
				TYPE_CHAPTER,
				TYPE_APPROXIMATION,
				TYPE_TEST_EXECUTION });

		// get opt param types
		final HashMap chooserStringMap = SimulationUtil.getChooserStringMap(context);
		final StringList chooserTypesList = new StringList(new ArrayList(chooserStringMap.keySet()));

		// types list
		final StringList stringList_Types = new StringList();
		stringList_Types.addAll(typesList);
		stringList_Types.addAll(customTypesForBOExport);
		stringList_Types.addAll(chooserTypesList);

		// Duplicates are removed before joining, so a type named both as built-in and as custom is
		// passed to the query only once.
		final String sType = SlmUtil.getCommaSeparatedString(SlmUtil.removeDuplicates(stringList_Types));

		// rels list
		final StringList relsList = StringList
				.create(new String[] { RELATIONSHIP_SIMULATION_INPUT, RELATIONSHIP_SIMULATION_OUTPUT,
						RELATIONSHIP_SIMULATION_DATA });

		final StringList stringList_Rels = new StringList();
		stringList_Rels.addAll(REL_LIST_CONTENT);
		stringList_Rels.addAll(relsList);
		stringList_Rels.addAll(customRelsForBOExport);

		final String sRel = SlmUtil.getCommaSeparatedString(SlmUtil.removeDuplicates(stringList_Rels));

		// select list for get related objects
		final StringList objectsSelectionList = StringList
				.create(new String[] { "type", "name", "revision", "description", "id", "physicalid",
						SELECT_ATTRIBUTE_TITLE, "format.file.name", CommonDocument.SELECT_ACTIVE_FILE_LOCKER,
						CommonDocument.SELECT_MOVE_FILES_TO_VERSION,
						CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, CommonDocument.SELECT_ACTIVE_FILE_VERSION,
						SELECT_ATTRIBUTE_VPM_NAME,
						SELECT_ATTRIBUTE_VPM_FILE_NAME, SELECT_ATTRIBUTE_CAD_TYPE, SELECT_IS_KIND_OF_MCAD_MODEL,
						SELECT_IS_KIND_OF_MCAD_DRAWING, SELECT_IS_KIND_OF_TEST_EXECUTION, SELECT_IS_KIND_OF_VPM,
						SELECT_IS_KIND_OF_SIMULATION_FOLDERS, SELECT_IS_KIND_OF_WORKSPACE_VAULT });

		final StringList relSelects = StringList.create(new String[] { "name[connection]", "id[connection]" });

		for (Iterator iterator = chooserTypesList.iterator(); iterator.hasNext();) {
			final String Str_ChooserType = (String) iterator.next();
			// One kind-of select is added per chooser type, so later code can tell whether a
			// document is an optional parameter type.
			objectsSelectionList.add("type.kindof[" + Str_ChooserType + "]");
		}

		// remove duplicates
		final StringList strl_SelectionfinalList = SlmUtil.removeDuplicates(objectsSelectionList);

		// This expands the object downward to all levels. Each row carries the level and the
		// connection name and id used for the filtering below.
		final MapList relatedObjsList_TopObject_Level = new DomainObject(objId)
				.getRelatedObjects(context,
						sRel,
						sType,
						strl_SelectionfinalList,
						relSelects, false, true, (short) 0, "", "", 0);

		// A working copy is taken because the filtering loop removes entries while it iterates the
		// original result.
		final MapList folderMapList = new MapList(relatedObjsList_TopObject_Level);

		final Set connectionIdSet = new HashSet();
		boolean bool_ISSNo = false;
		for (Iterator iterator_TopObject_Level = relatedObjsList_TopObject_Level.iterator(); iterator_TopObject_Level
				.hasNext();) {

			final Map relatedObjMap = (Map) iterator_TopObject_Level.next();

			final String conId = (String) relatedObjMap.get("id[connection]");
			final String conName = (String) relatedObjMap.get("name[connection]");

			// The level of each row drives the filtering below: a level 1 row only records whether
			// its connection is the category relationship, and every deeper row that follows it is
			// judged by that remembered flag. This relies on the expansion returning each level 1
			// object directly before its descendants.
			final short level = Short.parseShort((String) relatedObjMap.get("level"));
			boolean duplicate = false;

			if (level == 1) {
				if (conName.equals(RELATIONSHIP_SIMULATION_CATEGORY)) {
					bool_ISSNo = false;
					continue;
				}
				else {
					bool_ISSNo = true;
					continue;
				}
			}

			// Connection ids are only recorded under a category branch, so the same connection
			// reached twice through category folders is kept once. Rows under a non-category level
			// 1 object are removed without touching the set.
			if (!bool_ISSNo) {
				if (!connectionIdSet.add(conId)) {
					duplicate = true;
				}
			}
			// Remove objects below a non-category level 1 object and duplicate connections
			if (bool_ISSNo || duplicate) {
				// Rows are removed from the copy, folderMapList, while the loop iterates the
				// original list, so the removal does not disturb the iterator. Remove matches by
				// map equality, so the first equal map in the copy goes.
				folderMapList.remove(relatedObjMap);
			}

		}

		final HashMap contentInfoMap = SimulationContentUtil
				.getContentInfoMap(folderMapList, new StringList(customRelsForBOExport));

		final MapList allDocsMapList = new MapList();

		// constructing list of maps for each folder structure
		final Iterator folderMapListIt2 = folderMapList.iterator();

		while (folderMapListIt2.hasNext()) {

			final Map folderMap = (Map) folderMapListIt2.next();

			final String level = (String) folderMap.get("level");
			final String connectionName = (String) folderMap.get("name[connection]");
			final String connectionId = (String) folderMap.get("id[connection]");

			final String docType = (String) folderMap.get("type");
			final String docName = (String) folderMap.get("name");
			final String doc_revision = (String) folderMap.get("revision");
			final String description = (String) folderMap.get("description");
			final String docId = (String) folderMap.get("id");
			final String physicalId = (String) folderMap.get("physicalid");
			String docTitle = (String) folderMap.get(SELECT_ATTRIBUTE_TITLE);
			final String docEXID = (String) folderMap.get(SELECT_ATTRIBUTE_VPM_NAME);

			// Skipping folder level
			if ((Byte.parseByte(level) == 1) && !connectionName.equals(RELATIONSHIP_SIMULATION_DATA)) {
				continue;
			}
			if (docType.equals(TYPE_SIMULATION_FOLDER) || docType.equals(TYPE_WORKSPACE_VAULT)) {
				continue;
			}
			final Map docInfoMap = new HashMap();
			String strIsInputORoutput = null;

			final StringList strList_FolderIds;
			final StringList strList_FolderNames;

			final ContentObject cntInfoMap = (ContentObject) contentInfoMap.get(docId);

			if (cntInfoMap != null) {
				strList_FolderIds = new StringList(cntInfoMap.containerIds);
				strList_FolderNames = new StringList(cntInfoMap.containerNames);

				if (!strList_FolderIds.isEmpty()) {
					// The first container is the category, and it is split off into CategoryID and
					// CategoryName. The rest of the list stays as the folder path below it.
					final String strCategoryID = (String) strList_FolderIds.remove(0);
					final String strCatergoryName = (String) strList_FolderNames.remove(0);

					// skipping parent folder
					if (connectionName.equals(RELATIONSHIP_SIMULATION_DATA)) {
						strList_FolderIds.clear();
						strList_FolderNames.clear();
					}
					docInfoMap.put("CategoryID", strCategoryID);
					docInfoMap.put("CategoryName", strCatergoryName);
				}

				// The impact relationship is reported as None, Input, Output or both. Documents
				// with no content info default to None.
				switch (cntInfoMap.ioMode) {
				case NONE:
					strIsInputORoutput = "None";
					break;
				case INPUT:
					strIsInputORoutput = RELATIONSHIP_SIMULATION_INPUT;
					break;
				case OUTPUT:
					strIsInputORoutput = RELATIONSHIP_SIMULATION_OUTPUT;
					break;
				case INPUT_OUTPUT:
					strIsInputORoutput = "both";
					break;
				default:
					break;
				}
			}
			else {
				strList_FolderIds = new StringList();
				strList_FolderNames = new StringList();
				strIsInputORoutput = "None";
			}

			docInfoMap.put("FolderIDs", strList_FolderIds);
			docInfoMap.put("FolderNames", strList_FolderNames);
			docInfoMap.put("DocImpactRel", strIsInputORoutput);
			docInfoMap.put("DocID", docId);
			docInfoMap.put("DocType", docType);
			docInfoMap.put("DocName", docName);
			docInfoMap.put("DocContentRel", connectionName);
			docInfoMap.put("DocContentRelId", connectionId);
			docInfoMap.put("DocDescription", description);
			docInfoMap.put("type", docType);
			docInfoMap.put("name", docName);
			docInfoMap.put("revision", doc_revision);
			docInfoMap.put("physicalid", physicalId);

			StringList fileLockers = new StringList();
			StringList strl_fileNames = new StringList();
			StringList strl_ActiveFileVersions = new StringList();

			// A multi-valued select comes back as a StringList when there are several values and
			// as a plain String when there is one. The cast failure falls back to a one-element
			// list. This applies to each of the four selects below.
			try {
				fileLockers = (StringList) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
			}
			catch (final ClassCastException exp) {
				fileLockers.add((String) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
			}

			try {
				strl_fileNames = (StringList) folderMap.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
			}
			catch (final ClassCastException exp) {
				strl_fileNames.add((String) folderMap.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
			}

			try {
				strl_ActiveFileVersions = (StringList) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
			}
			catch (final ClassCastException exp) {
				strl_ActiveFileVersions.add((String) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION));
			}

			final String doc_VersionFlag = (String) folderMap.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
			StringList filesList = new StringList();

			try {
				filesList = (StringList) folderMap.get("format.file.name");
			}
			catch (final ClassCastException exp) {
				filesList.add((String) folderMap.get("format.file.name"));
			}
			// get the corresponding engineering document name for the vpm doc and process the VPM document
			if (TYPE_PLMDMT_DOCUMENT.equalsIgnoreCase(docType)) {
				docInfoMap.put("VPMDocFileStreamName", filesList.remove(0));
				final String strVpmDocNeededAttrib = (String) folderMap.get(SELECT_ATTRIBUTE_VPM_FILE_NAME);
				final String strEnggDocName = SlmUtil.getEnggDocFileName(strVpmDocNeededAttrib);
				filesList.add(strEnggDocName);
				docTitle = strEnggDocName;
			}

			docInfoMap.put("DocFiles", filesList);
			if (docTitle == null) {
				docTitle = "";
			}

			docInfoMap.put("DocTitle", docTitle);

			if (docEXID != null && !docEXID.isEmpty()) {
				docInfoMap.put("externalID", docEXID);
			}
			docInfoMap.put(CommonDocument.SELECT_MOVE_FILES_TO_VERSION, doc_VersionFlag);
			docInfoMap.put("DocVersionable", doc_VersionFlag);

			if (fileLockers != null) {
				docInfoMap.put(CommonDocument.SELECT_ACTIVE_FILE_LOCKER, fileLockers);
			}
			if (strl_fileNames != null) {
				docInfoMap.put(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, strl_fileNames);
			}
			if (strl_ActiveFileVersions != null) {
				docInfoMap.put(CommonDocument.SELECT_ACTIVE_FILE_VERSION, strl_ActiveFileVersions);
			}

			final String str_CadType = (String) folderMap.get(SELECT_ATTRIBUTE_CAD_TYPE);
			final boolean bool_isKindOFMCADModel = Boolean.parseBoolean((String) folderMap
					.get(SELECT_IS_KIND_OF_MCAD_MODEL));
			final boolean bool_isKindOFMCADDrawing = Boolean.parseBoolean((String) folderMap
					.get(SELECT_IS_KIND_OF_MCAD_DRAWING));

			boolean bool_isKindOFOptParam = false;
			// The loop stops at the first chooser type the object is a kind of, so the flag is
			// true if any one of them matches.
			for (Iterator iterator_Doc = chooserTypesList.iterator(); iterator_Doc.hasNext();) {
				final String Str_ChooserType = (String) iterator_Doc.next();
				bool_isKindOFOptParam = Boolean.parseBoolean((String) folderMap.get("type.kindof[" + Str_ChooserType
						+ "]"));
				if (bool_isKindOFOptParam) {
					break;
				}
			}

			docInfoMap.put("isKindOFMCADModel", "" + bool_isKindOFMCADModel);
			docInfoMap.put("isKindOFMCADDrawing", "" + bool_isKindOFMCADDrawing);
			docInfoMap.put("isKindOFOptParam", "" + bool_isKindOFOptParam);
			docInfoMap.put("cadtype", str_CadType);

			final boolean bool_isKindOFVPM = Boolean.parseBoolean((String) folderMap.get(SELECT_IS_KIND_OF_VPM));
			// For VPM objects the usage, the discipline and the most specific VPM kind are read
			// per document. The kinds are checked from most to least specific, so the first match
			// wins.
			if (bool_isKindOFVPM) {
				docInfoMap.put("isVPMObject", TRUE);
				final DomainObject VPMdocsDomObj = new DomainObject(docId);

				final String str_VpmUsage = VPMdocsDomObj.getAttributeValue(context, ATTRIBUTE_VPM_USAGE);
				final String str_VpmDiscipline = VPMdocsDomObj.getAttributeValue(context, ATTRIBUTE_VPM_DISCIPLINE);

				docInfoMap.put("DocVpmUsage", str_VpmUsage);
				docInfoMap.put("DocVpmDiscipline", str_VpmDiscipline);

				if (VPMdocsDomObj.isKindOf(context, TYPE_VPM_SIMULATION)) {
					docInfoMap.put("DocVpmType", "Simulation");
				}
				else if (VPMdocsDomObj.isKindOf(context, TYPE_VPM_REFERENCE)) {
					docInfoMap.put("DocVpmType", "Product");
				}
				else if (VPMdocsDomObj.isKindOf(context, TYPE_PLM_CORE_REP_REFERENCE)) {
					docInfoMap.put("DocVpmType", "Representation");
				}
				else if (VPMdocsDomObj.isKindOf(context, TYPE_PLM_REFERENCE)) {
					docInfoMap.put("DocVpmType", "Reference");
				}
			}

			// constructed the map with attributes, adding the map in list
			allDocsMapList.add(docInfoMap);
		}

		final MapList BOdocs = new MapList();

		MapList rules_DOWNLOAD = null;

		// Only exportable documents are expanded through the business object export rules. The
		// export rules are loaded at most once per call and only when at least one such document
		// exists, which avoids reading the activity definition for nothing.
		for (Iterator iterator_Doc = allDocsMapList.iterator(); iterator_Doc.hasNext();) {
			final Map doc = (Map) iterator_Doc.next();
			final String strDocType = (String) doc.get("DocType");
			if (!SimulationContentUtil.isExportableType(context, strDocType)) {
				continue;
			}

			final String strDocId = (String) doc.get("DocID");

			final StringList folderIds = (StringList) doc.get("FolderIDs");
			final StringList folderNames = (StringList) doc.get("FolderNames");

			if (rules_DOWNLOAD == null) {
				rules_DOWNLOAD = getAllRules_DOWNLOAD(context, objId, "ExportRules");
			}

			final MapList allBODocs = getAllDocsForBOExportRule(context,
					rules_DOWNLOAD,
					objId,
					strDocId,
					folderIds,
					folderNames);

			BOdocs.addAll(allBODocs);
		}

		// Documents found through the business object rules are appended after all directly
		// related documents, so the direct ones keep their order at the front.
		allDocsMapList.addAll(BOdocs);

		return allDocsMapList;
	}

	/**
	 * Initializes string lists from properties by loading custom BO export
	 * types, relationships, and document relationships if not already loaded.
	 *
	 * @param context The Matrix context containing the current session
	 *                information.
	 */
	private static void initStringListsFromProperties(final Context context) {

		// The custom type list acts as the guard for all three static lists. Once it is set, later
		// calls never reload them, including the relationship lists. The values read from the
		// first context are shared by every later caller.
		if (customTypesForBOExport != null) {
			return;
		}

		customTypesForBOExport = SimulationContentUtil.getCustomTypesForBOExport(context);
		if (customRelsForBOExport == null) {
			customRelsForBOExport = SimulationContentUtil
					.getCustomRelationshipsForBOExport(context);
		}
		if (customDocRelsForBOExport == null) {
			customDocRelsForBOExport = SimulationContentUtil
					.getCustomDocRelationshipsForBOExport(context);
		}
	}

	/**
	 * Retrieves all documents associated with a given business object export
	 * rule.
	 * <p>
	 * This method iterates through the provided rules, checks for the existence
	 * of documents related to the specified business object, and collects them
	 * into a MapList.
	 * </p>
	 *
	 * @param context     The Matrix context containing the current session
	 *                    information.
	 * @param rules       A MapList containing the export rules.
	 * @param activityId  The ID of the activity the rules belong to.
	 * @param objId       The ID of the business object for which to retrieve
	 *                    documents.
	 * @param folderIds   The folder IDs to set on the found documents.
	 * @param folderNames The folder names to set on the found documents.
	 * @return A MapList containing the documents associated with the rules
	 *         and the specified object.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllDocsForBOExportRule(final Context context,
			final MapList rules,
			final String activityId,
			final String objId,
			final StringList folderIds,
			final StringList folderNames) throws Exception {

		_logger.entry("Inside getAllDocsForBOExportRule()");
		initStringListsFromProperties(context);

		final MapList returnList = new MapList();
		final StringList relList = new StringList(
				customDocRelsForBOExport);
		final StringList docselectList = StringList.create(new String[] { "type", "name", "revision", "id",
				"physicalid", "format.file.name" });
		for (Iterator iterator = rules.iterator(); iterator.hasNext();) {
			final Map rule = (Map) iterator.next();
			final String boSOID = (String) rule.get("BuSOID");
			final String parent = SimulationDataUtil.getToSideObjId(context, activityId, boSOID);
			// A rule applies only when the object on the to side of its BuSOID is the object being
			// exported. Rules for other objects are skipped.
			if (parent != null && parent.equals(objId)) {

				// Read access check on business object
				if (!SimulationUtil.checkForReadAccessOnBusinessObject(context, objId)) {
					continue;
				}
				final String strIsReference = (String) rule.get("refdoc");

				// The reference document relationship is added to the shared relList and stays
				// there for the rules that follow in this call. The contains check keeps it from
				// being added twice.
				if ("true".equalsIgnoreCase(strIsReference)) {
					if (!relList.contains(RELATIONSHIP_REFERENCE_DOCUMENT)) {
						relList.add(RELATIONSHIP_REFERENCE_DOCUMENT);
					}
				}
				final String strrelList = SlmUtil.getCommaSeparatedString(relList);

				// With no relationships to follow there is nothing to expand, so the rule is
				// skipped.
				if (strrelList.isEmpty()) {
					continue;
				}
				// get tree structure objects for the objId
				final StringList objIds = StringList.create(new String[] {
						objId });
				final String treeExport = (String) rule.get("TreeExport");
				// With TreeExport set, documents are also gathered from every object reached
				// downward through the custom types and relationships, not just from the exported
				// object itself.
				if (Boolean.parseBoolean(treeExport)) {
					final String sType = SlmUtil.getCommaSeparatedString(customTypesForBOExport);
					final String sRel = SlmUtil.getCommaSeparatedString(customRelsForBOExport);
					final MapList treeObjsList = new DomainObject(objId).getRelatedObjects(context,
							sRel,
							sType,
							StringList.create(new String[] {
									"id" }),
							null,
							false, true, (short) 0, null, null, 0);
					treeObjsList.forEach(treeObjs -> {
						final String treeObjId = (String) ((Map) treeObjs).get("id");
						objIds.add(treeObjId);
					});
				}

				final MapList allDocs = new MapList();
				objIds.forEach(obj -> {
					// An error on one object is printed and that object's documents are dropped,
					// so the other objects in the tree are still collected.
					try {
						final MapList docs = getAllDocsWithCustomDocRel(context, obj, strrelList, docselectList,
								folderNames, folderIds, rule);
						allDocs.addAll(docs);
					}
					catch (final Exception e) {
						e.printStackTrace();
					}
				});

				returnList.addAll(allDocs);

			}
		}
		return returnList;
	}

	/**
	 * Retrieves all documents related to a specified object ID based on given
	 * relationships and types.
	 * <p>
	 * This method fetches related objects and constructs a map for each
	 * document found, including its ID, name, revision, and associated
	 * metadata. It is useful for gathering document details for further export
	 * operations.
	 * </p>
	 *
	 * @param context     The Matrix context containing the current session
	 *                    information.
	 * @param objId       The ID of the object for which to retrieve related
	 *                    documents.
	 * @param relList     A comma-separated string of relationships to filter
	 *                    the related objects.
	 * @param objSelects  A StringList of attributes to select for the related
	 *                    objects.
	 * @param folderNames A StringList of folder names associated with the
	 *                    documents.
	 * @param folderIds   A StringList of folder IDs associated with the
	 *                    documents.
	 * @param rule        A Map containing additional rules for the export
	 *                    process.
	 * @return A MapList containing the documents related to the specified
	 *         object.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllDocsWithCustomDocRel(final Context context,
			String objId,
			String relList,
			StringList objSelects,
			StringList folderNames,
			StringList folderIds,
			Map rule) throws Exception {
		final MapList returnList = new MapList();
		final String sType = SlmUtil.getCommaSeparatedString(TYPE_LIST_DOCUMENT);
		String ruleName = (String) rule.get("name");
		String ruleId = (String) rule.get("id");
		final MapList allDocsList = new DomainObject(objId).getRelatedObjects(context,
				relList,
				sType,
				objSelects,
				null,
				true, true, (short) 0, null, null, 0);

		for (Iterator iterator = allDocsList.iterator(); iterator.hasNext();) {
			Map docInfo = (Map) iterator.next();
			String docId = (String) docInfo.get("id");
			String docName = (String) docInfo.get("name");
			// The title is the part of the name before the first hyphen. For example, a name of
			// "Spec-0001" gives the title "Spec".
			String docTitle = docName.substring(0, docName.indexOf("-"));

			StringList files = new StringList();
			try {
				files = (StringList) docInfo.get("format.file.name");
			}
			catch (final ClassCastException exp) {
				files.add((String) docInfo.get("format.file.name"));
			}

			final Map doc = new HashMap();
			doc.put("DocID", docInfo.get("id"));
			doc.put("physicalid", docInfo.get("physicalid"));
			doc.put("DocName", docInfo.get("name"));
			doc.put("FileName", docInfo.get("name"));
			doc.put("DocTitle", docTitle);
			doc.put("DocFiles", files);
			doc.put("DocContentRelId", "");
			doc.put("DocImpactRel", "");
			doc.put("DocType", docInfo.get("type"));
			doc.put("DocContentRel", "");
			// Every document found for the rule shares the same folder lists as the document that
			// triggered it, so it is placed in that document's folder. The content, impact and
			// category fields are left empty because these documents are not attached as
			// simulation content.
			doc.put("FolderIDs", folderIds);
			doc.put("CategoryName", "");
			doc.put("CategoryID", "");
			doc.put("FolderNames", folderNames);
			doc.put("RuleName", ruleName);
			doc.put("RuleID", ruleId);
			doc.put("revision", docInfo.get("revision"));
			doc.put("BOdoc", TRUE);
			returnList.add(doc);

		}
		return returnList;
	}

	/**
	 * Checks if any business object referenced by a "referenced" rule in the
	 * provided connectionRuleList is not connected to the given object.
	 */
	private static boolean isAnyRefBOFromDwnldRulesMissing(final Context context,
			final List<? extends Map<String, String>> connectionRuleList,
			final DomainObject schematicObject) throws Exception {
		for (final Map<String, String> connectionRule : connectionRuleList) {
			// Only rules whose contentRel is referenced are checked. An empty id for the to-side
			// object means the referenced business object is not connected to the schematic.
			if ("referenced".equals(connectionRule.get("contentRel"))) {
				final String boReferenceId = (String) connectionRule.get("referenceId");
				if (boReferenceId != null) {
					final String boId = SimulationDataUtil.getToSideObjId(context, schematicObject, boReferenceId);
					if (boId.isEmpty()) {
						return true;
					}
				}
			}
		}
		return false;

	}

}
