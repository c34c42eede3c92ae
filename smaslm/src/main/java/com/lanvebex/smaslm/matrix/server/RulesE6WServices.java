/*
 * Web-service handlers that list, create, edit and delete data-transfer rules stored as XML rows
 * in a simulation activity's step configuration. Create and edit take the ExportRules or
 * ImportRules table for one step out of the activity's definition attribute. validateRuleInfoMap
 * then normalizes the request map against allowed values and any referenced object, and
 * XmlTableUtil writes that map into a row before the table is serialized and saved back. Edits and
 * deletes also disconnect referenced objects, connectors and attribute group connections that a
 * row no longer uses. Request maps are changed in place throughout, and flag entries carry state
 * from editRule into validation.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.output.XMLOutputter;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;

public class RulesE6WServices extends E6WServicesBase {
	/**
	 * Flag keys that editRule puts into the request map to pass facts about the stored row to
	 * validateRuleInfoMap, which removes them again so they are never written into a row.
	 */
	public static final String IS_OBJ_PARAM_RULE = "isObjectParamRule";
	public static final String IS_FODLER_RULE = "isFolderRule";
	public static final String VALID_SOURCE_FILE_NAME_EXISTS = "validSourceFileNameExists";

	public static MapList getRules(Context context, Map<String, String> params) throws Exception {
		String activityId = params.get("activityId");
		String stepElementId = params.get("stepId");
		String isRuleMapListNeeded = "true";
		return XmlTableUtil.getDataProcessorStepTable(context, activityId, stepElementId, isRuleMapListNeeded);
	}

	public static Datagroup createRule(Context context, Map<String, String> params) throws FoundationUserException {
		String activityId = params.get("activityId");
		String stepElementId = params.get("stepId");
		if (activityId != null && stepElementId != null) {
			String ruleType = params.get("ruleType");
			String sourceFileName = params.get("sourceFileName");
			// Example: ruleType upload with sourceFileName empty or absent makes the call return
			// an empty Datagroup without touching the activity.
			boolean isObjUploadRuleCreation = ruleType.equals("upload")
					&& (sourceFileName == null || sourceFileName.equals(""));
			if (!isObjUploadRuleCreation) { // Upload rules without a source file name are skipped
				String connectorId = params.get("dataHandler");
				try {
					// check if connector is in obsolete state
					SlmUtil.checkForObsoleteConnector(context, connectorId);
				} catch (MatrixException me) {
					// A connector in obsolete state is reported as an error before any XML is
					// read.
					throwErrorMessage(context, me.getMessage());
				}
				String rulesTag = getRuleTag(ruleType);
				try {
					SimulationActivity activity = new SimulationActivity(activityId);
					Document stepConfigXML = XmlTableUtil.parseattributeXML(activity.getAttributeDefinition(context));
					String ruleTypeXML = XmlTableUtil.getDataProcessorRule(context, stepElementId, stepConfigXML, rulesTag);
					com.matrixone.jdom.Document rulesDoc = XmlTableUtil.toDocument(ruleTypeXML);
					Element rootEle = rulesDoc.getRootElement();
					String path = "Rule";
					String keyToTraverseToParentEle = "name";
					// Validation must run before createRow because it rewrites params in place. It
					// fills defaults, removes empty or non-applicable keys and adds derived ones,
					// and createRow writes that normalized map into the new row.
					validateRuleInfoMap(context, params);
					String rowId = XmlTableUtil.createRow(context, activityId, rootEle, path, keyToTraverseToParentEle, params);
					Element selectedRowElem = XmlTableUtil.getRow(rootEle, rowId);
					String referenceId = params.get("referenceId");
					// The row stores the id returned for the new simulation data connection, not
					// the caller's referenceId.
					if (referenceId != null && !referenceId.equals("")) {
						String cId = activity.createSimulationDataConnection(context, referenceId);
						selectedRowElem.setAttribute("referenceId", cId);
					}
					// Only the rules table is serialized here; it is handed to
					// saveDataProcessorRule together with the parsed step configuration it came
					// from.
					String updatedstepConfigXML = new XMLOutputter().outputString(rootEle);// save the updated xml
					XmlTableUtil.saveDataProcessorRule(context, stepElementId, updatedstepConfigXML, activity,
							stepConfigXML);
				} catch (Exception e) {
					// Any failure while reading, validating or saving is turned into an error
					// message carrying the exception's text.
					throwErrorMessage(context, e.getMessage());
				}
			}
		}
		return new Datagroup();
	}
	
	public static Datagroup editRule(Context context, Map<String, String> params) throws Exception {
		String activityId = params.get("activityId");
		String stepElementId = params.get("stepId");
		String ruleId = params.get("ruleId");
		// Without activityId, stepId and ruleId, nothing is edited and an empty Datagroup is
		// returned.
		if (activityId != null && stepElementId != null && ruleId != null) {
			SimulationActivity activity = new SimulationActivity(activityId);
			String stepConfigStr = activity.getAttributeDefinition(context);
			String ruleType = params.get("ruleType");
			String sourceFileName = params.get("sourceFileName");
			String rulesTag = getRuleTag(ruleType);
			Document stepConfigXML = XmlTableUtil.parseattributeXML(stepConfigStr);
			String ruleTypeXML = XmlTableUtil.getDataProcessorRule(context, stepElementId, stepConfigXML, rulesTag);
			com.matrixone.jdom.Document rulesDoc = XmlTableUtil.toDocument(ruleTypeXML);
			Element rootEle = rulesDoc.getRootElement();
			Element selectedRowElem = XmlTableUtil.getRow(rootEle, ruleId);
			// The rule's kind comes from the stored row, not from the request: a stored
			// referenceId, parameterName or dataHandler marks it as an object, parameter or
			// connector rule.
			String prevReferenceId = selectedRowElem.getAttributeValue("referenceId");
			String prevConnectorId = selectedRowElem.getAttributeValue("dataHandler");
			String prevParameterName = selectedRowElem.getAttributeValue("parameterName");
			String prevSourceFileName = selectedRowElem.getAttributeValue("sourceFileName");
			String enabledState = params.get("enabled");

			// referenceId is taken out of params so editRow never rewrites it, and
			// validateRuleInfoMap sees no reference object during an edit. The value only decides
			// whether to disconnect.
			String referenceId = params.remove("referenceId");
			String connectorId = params.get("dataHandler");
			boolean isFolderRule = false;
			boolean isObjectParamRule = prevReferenceId != null;
			boolean isParameterRule = prevParameterName != null;
			boolean isConnectorRule = prevConnectorId != null;
			// The literal none asks to detach the reference object or the connector.
			boolean isDisconnectReqForRefObj = "none".equals(referenceId);
			boolean isDisconnectReqForConnector = "none".equals(connectorId);
			// A stored sourceFileName consisting of the text null counts as missing.
			boolean isValidSourceFileName = prevSourceFileName != null && !prevSourceFileName.equals("")
					&& !prevSourceFileName.equals("null");

			if (isDisconnectReqForConnector) {
				params.remove("dataHandler");
			}

			// These flags carry facts about the stored row into validateRuleInfoMap, which reads
			// and removes them. IS_OBJ_PARAM_RULE here receives whether the row has a
			// parameterName.
			params.put(IS_OBJ_PARAM_RULE, "" + isParameterRule);
			params.put(VALID_SOURCE_FILE_NAME_EXISTS, "" + isValidSourceFileName);

			// For object rules, the referenced object is resolved from the stored connection id.
			// Simulation folders and workspace vaults make it a folder rule, and any dataHandler
			// in the request is then dropped.
			if (isObjectParamRule) {
				DomainObject refObj = DomainObject.newInstance(context,
						SimulationDataUtil.getToSideObjId(context, activityId, prevReferenceId));
				String refObjType = refObj.getInfo(context, "type");
				isFolderRule = refObjType.equals(TYPE_SIMULATION_FOLDER)
						|| refObjType.equals(DomainConstants.TYPE_WORKSPACE_VAULT);
				params.put(IS_FODLER_RULE, "" + isFolderRule);
				if (isFolderRule) {
					params.remove("dataHandler");
				} else if (isDisconnectReqForRefObj) {
					selectedRowElem.removeAttribute("referenceId");
					String connectionId = SimulationDataUtil.getConnectionId(context, true, activityId, prevReferenceId);
					DomainRelationship.disconnect(context, connectionId);
				}
			}

			// The connector is removed only when the row had one; the Values child holding its
			// option values is removed with it.
			if (isConnectorRule && isDisconnectReqForConnector) {
				selectedRowElem.removeChild("Values"); // Remove old set of attribute values
				selectedRowElem.removeAttribute("dataHandler"); // Remove connector id from XML
				SlmUtil.disconnectConnector(context, activityId, prevConnectorId);
			}
			if (!isParameterRule) {
				params.remove("parameterName");
			}
			// Keys that do not apply to this rule kind are removed before validation, so they are
			// neither validated nor written.
			if (ruleType.equals("download")) {
				if (isObjectParamRule || isParameterRule) {
					params.remove("exportSource");
					params.remove("sourceDocTitle");
					params.remove("contentRel");
					params.remove("impactRel");
				}
				if ((isObjectParamRule && !isFolderRule) || isParameterRule) {
					params.remove("exportDocType");
				}
				if (!isFolderRule) {
					params.remove("exportEmptyFolders");
				}

				// Values are captured before validation so that keys absent from the request can
				// be told apart from the defaults validation adds.
				String exportSource = params.get("exportSource");
				String exportDocType = params.get("exportDocType");
				String contentRel = params.get("contentRel");
				String impactRel = params.get("impactRel");
				String exportMethod = params.get("exportMethod");
				String exportPath = params.get("exportPath");
				String exportEmptyFolders = params.get("exportEmptyFolders");

				validateRuleInfoMap(context, params);

				// Example: a request without exportPath gets a default from validateRuleInfoMap,
				// but exportPath was null here, so the entry is removed and the row keeps its
				// stored value.
				removeEntryAddedAsDefaultValue(params, exportSource, "exportSource");
				removeEntryAddedAsDefaultValue(params, exportDocType, "exportDocType");
				removeEntryAddedAsDefaultValue(params, contentRel, "contentRel");
				removeEntryAddedAsDefaultValue(params, impactRel, "impactRel");
				removeEntryAddedAsDefaultValue(params, exportMethod, "exportMethod");
				removeEntryAddedAsDefaultValue(params, exportPath, "exportPath");
				removeEntryAddedAsDefaultValue(params, exportEmptyFolders, "exportEmptyFolders");

			} else if (ruleType.equals("upload")) {
				// An absent sourceFileName is allowed and keeps the stored one; only an explicitly
				// empty string is rejected.
				if (sourceFileName != null && sourceFileName.equals("")) {
					// throw error- Name of the source file cannot be an empty string
					throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgCantBeEmpty", "P1",
							"sourceFileName");
				}
				if (isObjectParamRule || isParameterRule) {
					params.remove("importCategory");
				}
				if (isObjectParamRule) {
					params.remove("titleSpecification");
					params.remove("titleUserDefined");
					params.remove("contentRel_C");
					params.remove("impactRel_C");
				}

				String titleSpecification = params.get("titleSpecification");
				String prevtitleSpecification = selectedRowElem.getAttributeValue("titleSpecification");

				// titleUserDefined is kept only when the new title specification is
				// titleUserSpecified, or, if none is sent, when the stored one is. With neither
				// present it is left in place.
				if (titleSpecification != null) {
					if (!titleSpecification.equals("titleUserSpecified")) {
						params.remove("titleUserDefined");
					}
				} else if (prevtitleSpecification != null
						&& !prevtitleSpecification.equals("titleUserSpecified")){
					params.remove("titleUserDefined");
				}

				if (isFolderRule) {
					params.remove("docDescription");
					params.remove("attributeGroups");
				} else if (isObjectParamRule) {
					params.remove("importDocType_C");
				}

				String importCategory = params.get("importCategory");
				String importDocType = params.get("importDocType_C");
				String importDocPolicy = params.get("importDocPolicy_C");
				String contentRel = params.get("contentRel_C");
				String impactRel = params.get("impactRel_C");

				validateRuleInfoMap(context, params);

				removeEntryAddedAsDefaultValue(params, importCategory, "importCategory");
				removeEntryAddedAsDefaultValue(params, titleSpecification, "titleSpecification");
				removeEntryAddedAsDefaultValue(params, importDocType, "importDocType_C");
				removeEntryAddedAsDefaultValue(params, importDocPolicy, "importDocPolicy_C");
				removeEntryAddedAsDefaultValue(params, contentRel, "contentRel_C");
				removeEntryAddedAsDefaultValue(params, impactRel, "impactRel_C");

			}
			// Validation always fills enabled, so it is dropped too when the request did not send
			// it.
			removeEntryAddedAsDefaultValue(params, enabledState, "enabled");

			Set<Entry<String, String>> paramsKeySet = params.entrySet();
			for (Entry<String, String> paramKey : paramsKeySet) {
				String key = paramKey.getKey();
				String value = paramKey.getValue();
				// Entries with null values are skipped like removed ones, leaving the stored
				// attribute as it was.
				if (value != null) {
					// Clearing attributeGroups with an empty string first removes the connections
					// made for the previously stored groups.
					if ((key.equals("attributeGroups"))
							&& (value == null || value.equals(""))){
						String prevAttributeGroupValue = selectedRowElem.getAttributeValue("attributeGroups");
						if (prevAttributeGroupValue != null && !prevAttributeGroupValue.equals("")) {
							XmlTableUtil.removeAttributeGroupsSimDataConnection(context, activityId,
									prevAttributeGroupValue);
						}
					}
					XmlTableUtil.editRow(context, activityId, selectedRowElem, key, value, rootEle, "name", null);
				}
			}
			// The whole table is serialized and saved together with the step configuration it was
			// read from.
			String updatedXML = new XMLOutputter().outputString(rootEle);
			XmlTableUtil.saveDataProcessorRule(context, stepElementId, updatedXML, activity, stepConfigXML);
		}
		return new Datagroup();
	}
	
	public static Datagroup deleteRule(Context context, Map<String, String> params) throws Exception {
		String activityId = params.get("activityId");
		String stepElementId = params.get("stepId");
		String ruleId = params.get("ruleId");
		// Without all three ids, nothing is deleted.
		if (activityId != null && stepElementId != null && ruleId != null) {
			SimulationActivity activity = new SimulationActivity(activityId);
			String attrDef = activity.getAttributeDefinition(context);
			org.w3c.dom.Document doc = W3CUtil.loadXml(attrDef);
			// The path starts below the document element and takes the first match, so the step
			// must exist. The step id is quoted through toXPathLiteral.
			String xpath = "Implementations/Workflow/Children/FlowItem[@id=" + toXPathLiteral(stepElementId)
					+ "]/StepConfig/Properties/Property[@name=\"rules\"]/Value";
			org.w3c.dom.Element ruleValuesElement = (org.w3c.dom.Element) W3CUtil
					.findElements(doc.getDocumentElement(), xpath).get(0);
			// The Value's first child holds the rules table as XML text, which is parsed
			// separately.
			String ruleValues = ruleValuesElement.getFirstChild().getTextContent();
			com.matrixone.jdom.Document ruleValuesDocument = XmlTableUtil.toDocument(ruleValues);
			Element ruleValuesRootEle = ruleValuesDocument.getRootElement();
			Element selectedRowElem = XmlTableUtil.getRow(ruleValuesRootEle, ruleId);
			// Before the row is removed, its referenced object, its connector and its attribute
			// group connections are disconnected so none stay attached to the activity.
			if (selectedRowElem != null) {
				String referenceId = selectedRowElem.getAttributeValue("referenceId");
				String connectorId = selectedRowElem.getAttributeValue("dataHandler");
				if (referenceId != null) {
					activity.disconnectReferencedObject(context, referenceId);
				}
				if (connectorId != null) {
					SlmUtil.disconnectConnector(context, activityId, connectorId);
				}
				
				/*Remove all the attribute group connections prior to row deletion*/
				XmlTableUtil.removeAttributeGroupsSimDataConnection(context, activityId, 
						selectedRowElem.getAttributeValue("attributeGroups"));
				
				// After removal, the table is written back as the Value's text and the whole
				// definition document is saved into the activity's definition attribute.
				ruleValuesRootEle.removeContent(XmlTableUtil.getRow(ruleValuesRootEle, ruleId));
				W3CUtil.setTextContent(ruleValuesElement, XMLUtil.toXML(ruleValuesRootEle), true);
				W3CUtil.saveXMLIntoAttribute(context, activity, ATTRIBUTE_DEFINITION, doc);
			} else {
				// throw error message Rule does not exist and return the same error
				throwErrorMessage(context, "smaSimulationCentral.e6w.validation.RuleVoid");
			}
		}
		return new Datagroup();
	}
	
	/**
	 * Wraps a value as an XPath string literal. step1 becomes 'step1', it's becomes "it's", and
	 * text holding both quote kinds is rebuilt with concat around each single quote.
	 */
	private static String toXPathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		String[] parts = text.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		return sb.append(')').toString();
	}
	
	/**
	 * download selects ExportRules and upload selects ImportRules; any other type gives null.
	 */
	private static String getRuleTag(String ruleType) {
		String rulesTag = null;
		if (ruleType.equals("download")) {
			rulesTag = "ExportRules";
		} else if (ruleType.equals("upload")) {
			rulesTag = "ImportRules";
		}
		return rulesTag;
	}
	
	/**
	 * Normalizes a rule request map in place. Flag entries are read and removed, and empty
	 * optional keys are dropped. Values missing from the request receive defaults, and supplied
	 * values are checked against allowed ranges. For a referenced object, its name, type, category
	 * and relationships replace the caller's values. Invalid or missing required values are
	 * reported through throwErrorMessage.
	 */
	private static void validateRuleInfoMap(Context context, Map<String, String> ruleInfoMap) throws Exception {
		DomainObject refObjBO = null;

		String enabled = ruleInfoMap.get("enabled");
		String parameterName = ruleInfoMap.get("parameterName");
		String sourceFileName = ruleInfoMap.get("sourceFileName");
		String ruleType = ruleInfoMap.get("ruleType");
		String conId = ruleInfoMap.get("dataHandler");
		String actId = ruleInfoMap.get("activityId");
		String actBusId = getBusId(context, actId);
		String refObjId = ruleInfoMap.get("referenceId");
		String refObjBusId = getBusId(context, refObjId);
		String containerId = ruleInfoMap.get("containerId");
		String containerBusId = getBusId(context, containerId);

		String refObjName = null;
		String refObjType = null;

		// A non-empty parameterName makes this a parameter rule, which is handled like an object
		// rule; the edit flag can also force object-rule handling.
		boolean isParameterRule = parameterName != null && !parameterName.equals("");
		boolean isObjectParamRule = isParameterRule;
		if (Boolean.parseBoolean(ruleInfoMap.remove(IS_OBJ_PARAM_RULE))) {
			isObjectParamRule = true;
		}

		// Flags are removed as they are read, so they do not end up as row attributes.
		boolean isFolderRule = Boolean.parseBoolean(ruleInfoMap.remove(IS_FODLER_RULE));
		boolean isSourceFileNameExists = sourceFileName != null && !sourceFileName.equals("")
				&& !sourceFileName.equals("null");
		if (Boolean.parseBoolean(ruleInfoMap.remove(VALID_SOURCE_FILE_NAME_EXISTS))) {
			isSourceFileNameExists = true;
		}

		// A reference object requires containerId. Its type decides folder handling unless the
		// flag already set it, and its name and type feed the derived fields below.
		if (refObjBusId != null && !refObjBusId.equals("")) {
			refObjBO = DomainObject.newInstance(context, refObjBusId);
			if (!isFolderRule) {
				String refObjTypeTemp = refObjBO.getInfo(context, "type");
				isFolderRule = refObjTypeTemp.equals(TYPE_SIMULATION_FOLDER)
						|| refObjTypeTemp.equals(DomainConstants.TYPE_WORKSPACE_VAULT);
			}

			if (containerBusId == null || containerBusId.equals("")) {
				// throw error- Container ID must be provided when a reference object is
				// specified
				throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgMustBeSpecifiedForRefRule", "P1",
						"containerId");
			}

			StringList selectStmts = new StringList(new String[]{"type", "name"});
			Map<String, String> refObjInfoMap = (Map<String, String>) refObjBO.getInfo(context, selectStmts);
			refObjName = refObjInfoMap.get("name");
			refObjType = refObjInfoMap.get("type");
		}

		// enabled is always written back, either validated or defaulted by validateRangeValue.
		ruleInfoMap.put("enabled", validateRangeValue(context, "Enabled", enabled));

		if (!isParameterRule) {
			ruleInfoMap.remove("parameterName");
		}

		if (!isSourceFileNameExists) {
			ruleInfoMap.remove("sourceFileName");
		}

		// Folder rules never keep a connector, and an empty connector id is dropped as well.
		if (isFolderRule || conId == null || conId.equals("")) {
			ruleInfoMap.remove("dataHandler");
		}

		if (ruleType.equals("download")) {
			String exportSource = ruleInfoMap.get("exportSource");
			String srcDocTitle = ruleInfoMap.get("sourceDocTitle");
			String exportDocType = ruleInfoMap.get("exportDocType");
			String contentRel = ruleInfoMap.get("contentRel");
			String impactRel = ruleInfoMap.get("impactRel");
			String downloadMethod = ruleInfoMap.get("exportMethod");
			String exportPath = ruleInfoMap.get("exportPath");
			String exportEmptyDir = ruleInfoMap.get("exportEmptyFolders");

			// For rules that are neither object nor parameter rules, a reference object replaces
			// the caller's export source with the name of the container's parent category.
			// Non-folder objects also supply the title, type and relationships.
			if (!isObjectParamRule) {
				if (refObjBO != null) {
					String exportSourceBusId = ImportExportUtil.getParentCategory(context, actBusId, containerBusId);
					DomainObject exportSourceBO = DomainObject.newInstance(context, exportSourceBusId);
					exportSource = exportSourceBO.getInfo(context, "name");

					if (!isFolderRule) {
						srcDocTitle = refObjName;
						exportDocType = refObjType;
						contentRel = ImportExportUtil.getContentRel(context, containerBusId, refObjBusId);
						impactRel = ImportExportUtil.getImpactRelFromAct(context, actBusId, refObjBusId);
					}
				}
				// exportSource and exportDocType are always set here; empty values become All and
				// the first allowed type.
				exportSource = validateExportSource(context, actBusId, exportSource);
				ruleInfoMap.put("exportSource", exportSource);
				exportDocType = validateExportDocType(context, exportDocType, isFolderRule);
				ruleInfoMap.put("exportDocType", exportDocType);
				// Example: a folder rule with sourceFileName data.csv gets exportWithoutFiles
				// False, while one without a usable source file name gets True.
				if (isFolderRule) {
					if (isSourceFileNameExists) {
						ruleInfoMap.put("exportWithoutFiles", "False");
					} else {
						ruleInfoMap.put("exportWithoutFiles", "True");
					}
				} else {
					if (srcDocTitle != null && !srcDocTitle.equals("")) {
						ruleInfoMap.put("sourceDocTitle", srcDocTitle);
					}
					contentRel = validateRangeValue(context, "ExportContentRel", contentRel);
					ruleInfoMap.put("contentRel", contentRel);
					impactRel = validateRangeValue(context, "ExportImpactRel", impactRel);
					ruleInfoMap.put("impactRel", impactRel);
				}
			}
			downloadMethod = validateRangeValue(context, "ExportMethod", downloadMethod);
			ruleInfoMap.put("exportMethod", downloadMethod);
			exportPath = validateRangeValue(context, "ExportPath", exportPath);
			ruleInfoMap.put("exportPath", exportPath);
			// Folder rules also record the folder's type and name, which are null when no
			// reference object was given, plus the fixed method wsvault.
			if (isFolderRule) {
				exportEmptyDir = validateExportEmptyFolders(context, exportEmptyDir);
				ruleInfoMap.put("exportEmptyFolders", exportEmptyDir);
				ruleInfoMap.put("folderType", refObjType);
				ruleInfoMap.put("folderTitle", refObjName);
				ruleInfoMap.put("Method", "wsvault");
			}
		} else if (ruleType.equals("upload")) {
			// Upload rules must name a source file, either from the request or, during an edit,
			// from the stored row through the flag.
			if (!isSourceFileNameExists) {
				throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgNotProvided", "sourceFileName");
			}
			String importCategory = ruleInfoMap.get("importCategory");
			String titleSpecification = ruleInfoMap.get("titleSpecification");
			String importDocType = ruleInfoMap.get("importDocType_C");
			String importDocPolicy = ruleInfoMap.get("importDocPolicy_C");
			String contentRel = ruleInfoMap.get("contentRel_C");
			String impactRel = ruleInfoMap.get("impactRel_C");
			String docDescription = ruleInfoMap.get("docDescription");
			String attributeGroups = ruleInfoMap.get("attributeGroups");
			String titleUserDefined = ruleInfoMap.get("titleUserDefined");

			// A reference object sets the import category to its container's parent category. A
			// non-folder object also fixes a user-specified title equal to its name, plus its type
			// and relationships. A folder forces contentRel owned and records the folder's type
			// and title.
			if (refObjBO != null) {
				String importCategoryBusId = ImportExportUtil.getParentCategory(context, actBusId, containerBusId);
				DomainObject importCategoryBO = DomainObject.newInstance(context, importCategoryBusId);
				importCategory = importCategoryBO.getInfo(context, "name");

				if (!isFolderRule) {
					titleSpecification = "titleUserSpecified";
					titleUserDefined = refObjBO.getInfo(context, "name");
					importDocType = refObjType;
					contentRel = ImportExportUtil.getContentRel(context, containerBusId, refObjBusId);
					impactRel = ImportExportUtil.getImpactRelFromAct(context, actBusId, refObjBusId);
				} else {
					contentRel = "owned";
					ruleInfoMap.put("importFolderType_C", refObjType);
					ruleInfoMap.put("folderTitle", refObjName);
				}
			}

			if (!isObjectParamRule) {
				importCategory = validateImportCategories(context, actBusId, importCategory);
				ruleInfoMap.put("importCategory", importCategory);
			}

			// The title and impact relationship apply only to non-folder rules; a user-specified
			// title without titleUserDefined is an error.
			if (!isFolderRule) {
				titleSpecification = validateRangeValue(context, "ImportTitleSpec", titleSpecification);
				ruleInfoMap.put("titleSpecification", titleSpecification);
				if (titleSpecification.equals("titleUserSpecified")) {
					if (titleUserDefined != null && !titleUserDefined.equals("")) {
						ruleInfoMap.put("titleUserDefined", titleUserDefined);
					} else {
						throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgNotProvided",
								"titleUserDefined");
					}
				}
				if (docDescription == null || docDescription.equals("")) {
					ruleInfoMap.remove("docDescription");
				}
				if (attributeGroups == null || attributeGroups.equals("")) {
					ruleInfoMap.remove("attributeGroups");
				}
				impactRel = validateRangeValue(context, "ImportImpactRel", impactRel);
				ruleInfoMap.put("impactRel_C", impactRel);
			}

			// Document type, policy and content relationship are normalized for every upload rule.
			importDocType = validateImportDocType(context, importDocType);
			ruleInfoMap.put("importDocType_C", importDocType);
			importDocPolicy = validateImportDocPolicy(context, importDocPolicy);
			ruleInfoMap.put("importDocPolicy_C", importDocPolicy);
			contentRel = validateRangeValue(context, "ImportContentRel", contentRel);
			ruleInfoMap.put("contentRel_C", contentRel);
		}
	}
	
	/** 
	 * Remove entries which were added just for default values
	 * 
	 * @param ruleInfoMap Map containing attribute names and its values
	 * @param attributeValue string value of the attribute
	 * @param attributeName string name of the attribute
	 */ 
	private static void removeEntryAddedAsDefaultValue(Map ruleInfoMap, String attributeValue, String attributeName) {
		// Example: if params lacked exportPath, the captured value is null and the default added
		// by validation is removed. An empty string is not null, so it stays.
		if (attributeValue == null) {
			ruleInfoMap.remove(attributeName);
		}
	}
	
	/**Check if user provided export source is valid or not*/
	private static String validateExportSource(Context context, String actId, String exportSource)
			throws FoundationUserException {
		// An empty source defaults to All, and All is accepted without a category match. Any other
		// value must equal the name of one of the activity's categories.
		if (exportSource != null && !exportSource.equals("")) {
			try {
				SIMULATIONS objSim = new SIMULATIONS(actId);
				MapList categories = objSim.getCategories(context);
				boolean found = exportSource.equals("All");
				for (Iterator iterator = categories.iterator(); iterator.hasNext() && !found;) {
					Map object = (Map) iterator.next();
					if (object.get("name").equals(exportSource)) {
						found = true;
						break;
					}
				}
				if (!found) {
					// throw error- Range value of argument exportSource is invalid
					throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgValInvalid", "P1",
							"exportSource");
				}
				return exportSource;
			} catch (FrameworkException fe) {
				// Category lookup failures are printed and reported with the framework's message.
				fe.printStackTrace();
				throwErrorMessage(context, fe.getMessage());
			}
		} else {
			exportSource = "All";
		}
		return exportSource;
	}
	
	private static String validateExportDocType(Context context, String exportDocType, boolean isWorkspaceFolderRule)
			throws FoundationUserException {
		// The allowed list depends on whether the rule targets a folder, and its first entry is
		// the default for an empty value.
		StringList exportDocTypes = ImportExportUtil.getExportDocTypeValues(isWorkspaceFolderRule);
		if (exportDocType != null && !exportDocType.equals("")) {
			if (!exportDocTypes.contains(exportDocType)) {
				// throw error- Range value of argument exportDocType is invalid
				throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgValInvalid", "P1", "exportDocType");
			}
		} else {
			exportDocType = (String) exportDocTypes.get(0);
		}
		return exportDocType;
	}
	
	private static String validateExportEmptyFolders(Context context, String exportEmptyDir)
			throws FoundationUserException {
		// Only the exact strings False and True are accepted, so true is rejected; an empty value
		// defaults to False.
		StringList exportEmptyDirs = new StringList();
		exportEmptyDirs.add("False");
		exportEmptyDirs.add("True");
		if (exportEmptyDir != null && !exportEmptyDir.equals("")) {
			if (!exportEmptyDirs.contains(exportEmptyDir)) {
				// throw error- Range value of argument exportEmptyFolders is invalid
				throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgValInvalid", "P1",
						"exportEmptyFolders");
			}
		} else {
			exportEmptyDir = (String) exportEmptyDirs.get(0);
		}
		return exportEmptyDir;
	}
	
	private static String validateImportCategories(Context context, String actId, String importCategory)
			throws FoundationUserException {
		try {
			SIMULATIONS objSim = new SIMULATIONS(actId);
			MapList categories = objSim.getCategories(context);
			if (importCategory != null && !importCategory.equals("")) {
				// Included in Source Path is accepted without a match. An empty category takes the
				// name of the activity's first category, which assumes at least one exists.
				boolean found = importCategory.equals("Included in Source Path");
				for (Iterator iterator = categories.iterator(); iterator.hasNext() && !found;) {
					Map object = (Map) iterator.next();
					if (object.get("name").equals(importCategory)) {
						found = true;
						break;
					}
				}
				if (!found) {
					// throw error- Range value of argument Import Category is invalid
					throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgValInvalid", "P1",
							"importCategory");
				}
			} else {
				importCategory = (String) ((Map) categories.get(0)).get("name");
			}
		} catch (FrameworkException fe) {
			fe.printStackTrace();
			throwErrorMessage(context, fe.getMessage());
		}
		return importCategory;
	}
	
	private static String validateImportDocType(Context context, String importDocType) throws FoundationUserException {
		// An empty type defaults to the first allowed import document type.
		StringList importDocTypes = ImportExportUtil.getImportDocTypeValues();
		if (importDocType != null && !importDocType.equals("")) {
			if (!importDocTypes.contains(importDocType)) {
				// throw error- Range value of argument importDocType is invalid
				throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgValInvalid", "P1", "importDocType_C");
			}
		} else {
			importDocType = (String) importDocTypes.get(0);
		}
		return importDocType;
	}
	
	private static String validateImportDocPolicy(Context context, String importDocPolicy)
			throws FoundationUserException, MatrixException {
		// Policies are read through the context, and an empty value defaults to the first one
		// returned.
		StringList importDocPolicies = ImportExportUtil.getDocPolicyValues(context);
		if (importDocPolicy != null && !importDocPolicy.equals("")) {
			if (!importDocPolicies.contains(importDocPolicy)) {
				// throw error- Range value of argument importDocPolicy is invalid
				throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgValInvalid", "P1",
						"importDocPolicy_C");
			}
		} else {
			importDocPolicy = (String) importDocPolicies.get(0);
		}
		return importDocPolicy;
	}
}
