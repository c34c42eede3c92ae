/*
 * Applies a client's JSON edits to the XML definition of a simulation activity, and builds
 * standalone upload and download rule XML. saveSimulationActivity updates attributes first and
 * then calls editAdapters. editAdapters loads the activity's definition attribute into a DOM and
 * passes it through a step editor chosen by each workflow child's extension name. It then applies
 * the activity-level execution and license options and writes the DOM back. The fields simActObj
 * and simAct are set in editAdapters and read by the rule-sync methods, so those methods depend on
 * editAdapters running first on the same instance. Missing option nodes are copied from the
 * "SMAWflExecutionConfig" extension descriptor template.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each editAdapters call overwrites the two instance fields, so two saves running at once on one
 * instance would share that state.
 */
public class SimulationTool implements SimulationConstants {

  public static final String FLOWITEM_IMPL_CHILDREN = "./FlowItem/Implementations/Workflow/Children";
  /**
   * The Value found here holds a whole rules XML document as text; createRules serializes the
   * rules DOM back into it.
   */
  public static final String SEARCH_RULES = ".//StepConfig/Properties/Property[@name='rules']/Value";

  /**
   * This Value also holds serialized XML, which editOsCommandAdapter parses, rebuilds and writes
   * back as text.
   */
  public static final String SEARCH_PREDEFINED_VALUE =
      ".//StepConfig/Properties/Property[@name='PredefinedCommandOptions']/Value";
  public static final String SEARCH_PROPERTIES = ".//Properties";
  public static final String AFFINITIES = "./Properties/Property[@name='affinities']";
  public static final String CLOUDCONFIG = "./Properties/Property[@name='CloudConfig']";

  /**
   * XPaths starting with "./" are evaluated against the definition document or an element passed
   * in, depending on the call site.
   */
  public static final String FLOWITEM = "./FlowItem";
  public static final String STEP_PROPS = "StepConfig/Properties";

  public static final String FLOWITEM_EXEC_CONFIG = "./FlowItem/ExecutionConfig";

  public static final String FLOWITEM_ACTIVITY_CONFIG = "./FlowItem/ActivityConfig";

  /**
   * The slash-separated JSON paths below are resolved with JSONUtil.getObject against the payload
   * or a step object, never as XPath.
   */
  public static final String FLOWITEM_JSON = "FlowItem";
  public static final String FLOWITEM_JSON_STEP_CONFIG = "FlowItem/stepConfig";
  public static final String FLOWITEM_JSON_STEP_CONFIG_PROPERTIES = "FlowItem/stepConfig/properties";
  public static final String FLOWITEM_JSON_STEP_EXEC_CONFIG = "FlowItem/ExecutionConfig";
  public static final String SIM_JSON_FLOWITEM = "attributes/definition/flowItem";
  public static final String SIM_JSON_APPLICATION = "PredefinedCommandOptions/Application";

  /**
   * Read from the flowItem JSON by editExecutionOptions, together with the affinities and cloud
   * config paths below.
   */
  public static final String ACTIVITY_EXECONFIG_PROPERTIES = "ExecutionConfig/properties";

  public static final String ACTIVITY_EXECONFIG_AFFINITIES = "ExecutionConfig/properties/affinities";

  /**
   * Read by editActivityOptions; the keys under it become Property/Value pairs inside the
   * SXALicenseOptions aggregate.
   */
  public static final String ACTIVITY_ACTCONFIG_SAXLCOPT = "ActivityConfig/properties/SXALicenseOptions";
  public static final String ACTIVITY_EXECONFIG_CLOUDCONFIG = "ExecutionConfig/properties/CloudConfig";

  public static final String FLOWITEM_JSON_STEP_CONFIG_CHILD_CONFIGS = "childConfigs";
  public static final String PLUGIN_JSON_PROPERTIES_PLMBATCHARGUMENTS = "pluginConfig/properties/PLMBatchArguments";
  public static final String PLUGIN_JSON_PROPERTIES_NEWSIMULATIONRESULTS = "NewSimulation_Results";
  public static final String PLUGIN_JSON_PROPERTIES_Simulation_Title = "Simulation_Title";
  public static final String PLUGIN_JSON_PROPERTIES_IMPORTUNITS = "ImportUnits";

  public static final String SIMTOSO_PARAMETER_NAME = "__Adhoc_SimToSO_Out";
  /**
   * A referenceId containing this text is treated as a parameter placeholder: it is not resolved
   * to a physical id and no data connection is made for it.
   */
  public static final String CONFIG_PARAMETER_PREFIX = "${PARAMETER[";

  /**
   * Both fields are assigned in editAdapters before any step is edited and point at the activity
   * being saved.
   */
  private DomainObject simActObj = null;
  private SimulationActivity simAct = null;

  /**
   * Resolved once at class load; rule type strings from payloads and JSON are compared against
   * these values.
   */
  private static final String TYPE_SIM_FOLDER = SimulationUtil.getSchemaProperty("type_SimulationFolder");
  private static final String TYPE_SIM_VER_DOC = SimulationUtil.getSchemaProperty("type_SimulationDocument_Versioned");

  private static final String TYPE_SIM_NON_VER_DOC = SimulationUtil
      .getSchemaProperty("type_SimulationDocument_NonVersioned");
  private static final String POLICY_SIM_DOC = SimulationUtil.getSchemaProperty("policy_SimulationDocument");

  /**
   * Parses the descriptor again on every call and returns a new document. Its nodes serve as
   * templates that are imported into the definition DOM when an option is missing.
   */
  public Document getexecOptionsDoc() throws Exception {
    return XmlTableUtil.parseInputStream(ExtensionLibrary.getUpdatedInstance()
        .getExtDescriptorInputStream("SMAWflExecutionConfig"));
  }

  /**
   * Builds one Rule element whose id is always "1". A folder type gets folder and vault
   * attributes, a versioned document type gets document attributes with titleEqualsFileName, and
   * any other type returns a Rule carrying only name, id and enabled.
   */
  public static String generateUploadRule(Context ctx, Map<String, String> payload) throws Exception {

    String referenceId = null;

    String refIdVar = payload.get("REF_ID");
    String ruleType = payload.get(JobDescriptor.ADD_RULE_TYPE);
    String ruleCategory = payload.get(JobDescriptor.ADD_RULE_CATEGORY);
    String ruleTitle = payload.get(JobDescriptor.ADD_RULE_TITLE);

    // A missing or empty REF_ID becomes "", so the referenceId attribute written in either branch
    // is never null.
    if (refIdVar != null && !"".equals(refIdVar)) {
      referenceId = refIdVar;
    } else
    referenceId = "";

    com.matrixone.jdom.Element ruleElem = new com.matrixone.jdom.Element("Rule");

    ruleElem.setAttribute("name", "Rule");
    ruleElem.setAttribute("id", "1");
    ruleElem.setAttribute("enabled", "true");

    // The constant is the receiver of equals, so a null rule type simply produces the bare Rule.
    if (TYPE_SIM_FOLDER.equals(ruleType)) {
      ruleElem.setAttribute("Method", "wsvault");
      ruleElem.setAttribute("impactRel_C", "none");
      ruleElem.setAttribute("folderTitle", ruleTitle);
      ruleElem.setAttribute("sourceFileName", ruleTitle);
      ruleElem.setAttribute("importCategory", ruleCategory);
      ruleElem.setAttribute("contentRel_C", "owned");
      ruleElem.setAttribute("referenceId", referenceId);
      ruleElem.setAttribute("exportWithoutFiles", "False");
      ruleElem.setAttribute("importFolderType_C", TYPE_SIM_FOLDER);
      ruleElem.setAttribute("importDocPolicy_C", POLICY_SIM_DOC);
      ruleElem.setAttribute("importDocType_C", TYPE_SIM_VER_DOC);
    } else if (TYPE_SIM_VER_DOC.equals(ruleType)) {
      ruleElem.setAttribute("impactRel_C", "none");
      ruleElem.setAttribute("sourceFileName", ruleTitle);
      ruleElem.setAttribute("importCategory", ruleCategory);
      ruleElem.setAttribute("contentRel_C", "owned");
      ruleElem.setAttribute("referenceId", referenceId);
      ruleElem.setAttribute("exportWithoutFiles", "False");
      ruleElem.setAttribute("importDocPolicy_C", POLICY_SIM_DOC);
      ruleElem.setAttribute("titleSpecification", "titleEqualsFileName");
      ruleElem.setAttribute("importDocType_C", TYPE_SIM_VER_DOC);
    }

    return XMLUtil.toXML(ruleElem);
  }

  /**
   * Counterpart of generateUploadRule for exports. REF_ID is used as given, without the
   * empty-string default applied on upload.
   */
  public static String generateDownloadRule(Context ctx, Map<String, String> payload) {
    String refIdVar = payload.get("REF_ID");
    String ruleType = payload.get(JobDescriptor.ADD_RULE_TYPE);
    String ruleCategory = payload.get(JobDescriptor.ADD_RULE_CATEGORY);
    String ruleTitle = payload.get(JobDescriptor.ADD_RULE_TITLE);
    String version = payload.get(JobDescriptor.ADD_RULE_VERSION);
    com.matrixone.jdom.Element ruleElem = new com.matrixone.jdom.Element("Rule");

    ruleElem.setAttribute("name", "Rule");
    ruleElem.setAttribute("id", "1");
    ruleElem.setAttribute("enabled", "true");

    // A folder rule sets sourceFileName to "*" and exportDocType to All, and drops the category
    // folder from the export path.
    if (TYPE_SIM_FOLDER.equals(ruleType)) {
      ruleElem.setAttribute("referenceId", refIdVar);
      ruleElem.setAttribute("sourceFileName", "*");
      ruleElem.setAttribute("folderTitle", ruleTitle);
      ruleElem.setAttribute("exportSource", ruleCategory);
      ruleElem.setAttribute("exportMethod", "download");
      ruleElem.setAttribute("exportPath", "excludeCategoryFolder");
      ruleElem.setAttribute("folderType", ruleType);
      ruleElem.setAttribute("Method", "wsvault");
      ruleElem.setAttribute("exportWithoutFiles", "False");
      ruleElem.setAttribute("exportDocType", "All");
    } else if (TYPE_SIM_VER_DOC.equals(ruleType) || TYPE_SIM_NON_VER_DOC.equals(ruleType)
        || ruleType.equals("file")) {
      ruleElem.setAttribute("referenceId", refIdVar);
      ruleElem.setAttribute("sourceFileName", ruleTitle);
      ruleElem.setAttribute("exportMethod", "download");
      ruleElem.setAttribute("exportPath", "excludeFolderHierarchy");
      ruleElem.setAttribute("exportDocType", ruleType);
      ruleElem.setAttribute("sourceDocTitle", ruleTitle);
      // sourceFileVersion is added only when a non-empty version is given, so a rule without it
      // carries no version attribute.
      if (version != null && !version.equals("")) {
        System.out.println("Horrible problem");

        ruleElem.setAttribute("sourceFileVersion", version);
      }
      // Document rules reference content instead of owning it, and use excludeFolderHierarchy
      // where folder rules use excludeCategoryFolder.
      ruleElem.setAttribute("contentRel", "referenced");
      ruleElem.setAttribute("impactRel", "none");
      ruleElem.setAttribute("exportEmptyFolders", "False");
      ruleElem.setAttribute("exportSource", ruleCategory);
    }
    return XMLUtil.toXML(ruleElem);
  }

  /**
   * Attribute edits are applied before the definition edits. Any failure in either step, including
   * the MatrixException thrown by editAdapters, is rewrapped with a JSON error message built by
   * JSONUtil, and the original message is kept as the detail.
   */
  public String saveSimulationActivity(Context context, Map<String, String> data) throws MatrixException {
    try {
      SimulationWUtil.editAttributes(context, data);

      return editAdapters(context, data);

    } catch (Exception ex) {
      String cause = JSONUtil.createErrorMessage("Failed saving activity configuration", ex.getMessage());
      throw new MatrixException(cause);
    }
  }

  public static String generateEditFileEXML(Context context, Map<String, String> data) throws MatrixException {

    String jsonObjectString = data.get("jsonObjectString");
    // The JSON is parsed before the try block, so a malformed string fails here without the
    // "Failed generating exml" wrapping.
    JSONObject json = new JSONObject(jsonObjectString);
    String exml = "";

    try {
      exml = DirectoryServices.readFileAsString(SimulationTool.class
          .getResourceAsStream("/com/lanvebex/smaslm/matrix/server/model/editFile.xml"));
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String item = keys.next();
        String itemValue = json.getString(item);

        // The key and the value are both quoted, so they are matched and inserted literally.
        exml = exml.replaceAll(Pattern.quote(item), Matcher.quoteReplacement(itemValue));
      }

    } catch (Exception ex) {
      throw new MatrixException("Failed generating exml. Reason : " + ex.getMessage());
    }

    return exml;
  }

  /**
   * Expects the payload at attributes/definition/flowItem, with the steps in the children array of
   * the first element of implementations; the top-level id is the activity id. Only that first
   * implementation is read. On success it returns the input JSON string unchanged. Every failure,
   * whether in parsing or in the database, becomes the same generic MatrixException and the cause
   * is lost.
   */
  protected String editAdapters(Context context, Map<String, String> data) throws MatrixException {
    try {
      String jsonObjectString = data.get("jsonObjectString");
      JSONObject json = new JSONObject(jsonObjectString);

      JSONObject flowItemJson = JSONUtil.getObject(json, SIM_JSON_FLOWITEM);
      JSONArray simArray = ((JSONObject) ((JSONArray) flowItemJson.getJSONArray("implementations")).get(0))
          .getJSONArray("children");

      String activityId = JSONUtil.getString(json, "id");

      // Both objects are set before the loop because editDataProcessor, createRules and
      // deleteRules read simAct.
      this.simActObj = new DomainObject(activityId);
      this.simAct = new SimulationActivity(activityId);
      Document defDOM = W3CUtil.loadXml(this.simActObj.getAttributeValue(context, ATTRIBUTE_DEFINITION));

      for (int i = 0; i < simArray.length(); i++) {
        JSONObject simJson = (JSONObject) simArray.get(i);
        // The result is reassigned each time because deleteRules returns a newly loaded document.
        // Continuing with the old reference would drop later edits onto a detached DOM.
        defDOM = saveDefinition(context, defDOM, simJson);
      }

      // Activity-level options run after all steps, so a step editor never sees their changes, and
      // vice versa.
      defDOM = editExecutionOptions(context, defDOM, flowItemJson);
      defDOM = editActivityOptions(context, defDOM, flowItemJson);

      String xmlString = W3CUtil.toString(defDOM);
      // One write stores every edit made in this call. deleteRules may already have written an
      // intermediate state earlier in the call.
      this.simActObj.setAttributeValue(context, ATTRIBUTE_DEFINITION, xmlString);

      return jsonObjectString;

    } catch (Exception ex) {
      throw new MatrixException("Invalid JSON format or wrong object identifier");
    }
  }

  private Document saveDefinition(Context context, Document defDOM, JSONObject simJson) throws Exception {
    JSONObject stepConfig = JSONUtil.getObject(simJson, FLOWITEM_JSON_STEP_CONFIG);
    String extension = JSONUtil.getString(stepConfig, "extensionName");
    String idStep = (String) JSONUtil.getObject(simJson, FLOWITEM_JSON).get("id");

    if ("com.lanvebex.sma.adapter.Download".equals(extension)
        || "com.lanvebex.sma.adapter.Upload".equals(extension)) {
      defDOM = editDataProcessor(context, defDOM, idStep, simJson);
    } else if ("com.lanvebex.sma.adapter.OSCommand".equals(extension)) {
      defDOM = editOsCommandAdapter(context, defDOM, idStep, simJson);
    } else if ("com.lanvebex.sma.adapter.V6Utility".equals(extension)) {
      defDOM = editV6UtilityAdapter(context, defDOM, idStep, simJson);
    } else if ("com.lanvebex.sma.adapter.Calculator".equals(extension)) {
      defDOM = editCalculatorAdapter(context, defDOM, idStep, simJson);
    }

    return defDOM;
  }

  /**
   * Makes sure ExecutionConfig/Properties and the affinities property exist. It then copies five
   * affinity values, five general properties and four cloud settings from
   * ExecutionConfig/properties in the JSON. Empty strings are ignored for affinities and cloud
   * settings but written for the general properties, so for example timeout can be cleared. Each
   * option has its own try, so one failing option does not stop the rest.
   */
  private Document editExecutionOptions(Context context, Document defDOM, JSONObject simJson) throws Exception {
    Element execConf = W3CUtil.findElement(defDOM, FLOWITEM_EXEC_CONFIG);
    execConf = createExectionOptionConfig(defDOM, execConf);
    execConf = createExectionOptionConfigAffinities(defDOM, execConf);

    String[] options = { "Host", "OS", "Others", "Group", "CosimGroup" };
    String[] cloudOptions = { "os", "numprocs", "memory", "sharedfshost" };
    String[] propOptions = { "timeout", "monitorFiles", "keepdirtype", "workingdir", "drmMode" };

    JSONObject execOptions = JSONUtil.getObject(simJson, ACTIVITY_EXECONFIG_PROPERTIES);
    JSONObject execAffinities = JSONUtil.getObject(simJson, ACTIVITY_EXECONFIG_AFFINITIES);
    JSONObject execCloudConfig = JSONUtil.getObject(simJson, ACTIVITY_EXECONFIG_CLOUDCONFIG);

    Element execProp = W3CUtil.findElement(execConf, SEARCH_PROPERTIES);

    Element execAffinitiesProp = W3CUtil.findElement(execConf, AFFINITIES);

    // When CloudConfig is absent, a deep copy of the template's CloudConfig property is appended
    // under the first Properties element found below ExecutionConfig.
    Element cloudConfig = W3CUtil.findElement(execConf, CLOUDCONFIG);
    if (cloudConfig == null) {
      cloudConfig = (Element) defDOM.importNode(W3CUtil.findElement(getexecOptionsDoc(),
          ".//Properties//Property[@name='CloudConfig']"), true);
      execProp.appendChild(cloudConfig);
    }
    int optSize = options.length;
    String optValue;
    for (int j = 0; j < optSize; j++) {
      try {
        // getOption creates the option from the template when it is missing, so new options appear
        // in the XML even when the JSON value is later rejected.
        Element aOption = getOption(defDOM, execAffinitiesProp, options[j]);
        optValue = JSONUtil.getString(execAffinities, options[j]);
        if (JSONUtil.validateJSONString(optValue) && !"".equals(optValue)) {
          aOption.setTextContent(optValue);
        }
      } catch (Exception ignore) {
        // Unimportant
      }
    }
    optSize = propOptions.length;
    for (int j = 0; j < optSize; j++) {
      try {
        Element aOption = getOption(defDOM, execProp, propOptions[j]);
        optValue = JSONUtil.getString(execOptions, propOptions[j]);
        if (JSONUtil.validateJSONString(optValue)) {
          aOption.setTextContent(optValue);
        }
      } catch (Exception ignore) {
        // Unimportant
      }

    }
    optSize = cloudOptions.length;
    for (int j = 0; j < optSize; j++) {
      try {
        Element aOption = getOption(defDOM, cloudConfig, cloudOptions[j]);
        optValue = JSONUtil.getString(execCloudConfig, cloudOptions[j]);
        if (JSONUtil.validateJSONString(optValue) && !"".equals(optValue)) {
          aOption.setTextContent(optValue);
        }
      } catch (Exception ignore) {
        // Unimportant
      }
    }
    // Store drmConfig
    String drmMode = JSONUtil.getString(execOptions, "drmMode");
    // Only drm modes other than fiper, Lsf and Cloud store a rule list; only Cloud is matched
    // ignoring case. For drmMode "Custom", the array at ExecutionConfig.properties.CustomConfig is
    // written as a Property named CustomConfig with type aggregate.
    if (drmMode != null && !drmMode.isEmpty() && !"fiper".equals(drmMode) && !"Lsf".equals(drmMode) && !"Cloud".equalsIgnoreCase(drmMode)) {
      Element propertiesXML = W3CUtil.findElement(execConf, "./Properties");
      JSONArray execConfig = simJson.getJSONObject("ExecutionConfig").getJSONObject("properties")
          .getJSONArray(drmMode + "Config");
      Element configXML = W3CUtil.findElement(execConf, "./Properties/Property[@name='" + drmMode + "Config']");
      // The old aggregate is removed and rebuilt, so the XML always holds exactly the entries of
      // the current JSON array.
      if (configXML != null)
        propertiesXML.removeChild(configXML);

      Map<String, String> conAttrs = new HashMap<String, String>();
      conAttrs.put("name", drmMode + "Config");
      conAttrs.put("type", "aggregate");

      configXML = W3CUtil.newElement(propertiesXML, "Property");
      W3CUtil.setAttributes(configXML, conAttrs);

      // The empty aggregate has already been added at this point, so a null array leaves an empty
      // CustomConfig-style property behind.
      if (execConfig == null)
        return defDOM;
      int size = execConfig.length();
      for (int x = 0; x < size; x++) {
        // Each entry's "value" becomes the text of a Value child and every other key becomes an
        // attribute. {"name":"queue","value":"q1"} yields <Property
        // name="queue"><Value>q1</Value></Property>. remove() alters the JSON object in place.
        JSONObject rule = execConfig.getJSONObject(x);
        String value = rule.getString("value");
        rule.remove("value");
        Iterator<String> keys = rule.keys();
        Element parameterXML = W3CUtil.newElement(configXML, "Property");
        while (keys.hasNext()) {
          String key = keys.next();
          parameterXML.setAttribute(key, rule.getString(key));
        }

        Element valueXML = W3CUtil.newElement(parameterXML, "Value");
        W3CUtil.setTextContent(valueXML, value);
      }
    }
    return defDOM;
  }

  /**
   * Ensures ActivityConfig/Properties and an SXALicenseOptions aggregate exist, then writes the
   * four license keys from ActivityConfig/properties/SXALicenseOptions. Empty values are skipped.
   * Missing entries are built by getOptionSAX as bare Property/Value pairs rather than copied from
   * the template.
   */
  private Document editActivityOptions(Context context, Document defDOM, JSONObject simJson) throws Exception {
    Element actConf = W3CUtil.findElement(defDOM, FLOWITEM_ACTIVITY_CONFIG);
    actConf = createActivityConfig(defDOM, actConf);
    actConf = createSXALicenseOptions(defDOM, actConf);

    String[] optionsSXA = {"licenseType","features","modelSize", "perfIndex" };
    JSONObject execSXAOptions = JSONUtil.getObject(simJson, ACTIVITY_ACTCONFIG_SAXLCOPT);

    Element actProperty = W3CUtil.findElement(actConf, "./Properties/Property[@name='SXALicenseOptions']");

    for (int j = 0; j < optionsSXA.length; j++) {
      try {
        Element aOption = getOptionSAX(defDOM, actProperty, optionsSXA[j]);
        String value = JSONUtil.getString(execSXAOptions, optionsSXA[j]);
        if (JSONUtil.validateJSONString(value) && !"".equals(value)) {
          aOption.setTextContent(value);
        }
      } catch (Exception ignore) {
        // Unimportant
      }
    }
    return defDOM;
  }

  /**
   * Applies step execution options and forces the ProcessContent property of the step to true,
   * creating it as a boolean property if needed. It then syncs the step's stored rules with the
   * JSON rules list. Stored rules missing from the JSON are deleted and JSON rules missing from
   * storage are created; when the two lists are equal, nothing is changed.
   */
  private Document editDataProcessor(Context context, Document defDOM, String idStep, JSONObject simJson)
      throws Exception {
    Element defFlowStep = W3CUtil.findElement(
        W3CUtil.findElement(defDOM, FLOWITEM_IMPL_CHILDREN), ".//FlowItem[@id='" + idStep + "']");
    defDOM = editAdapterExectionoptions(defDOM, defFlowStep, simJson);

    // A step that cannot be found skips only the ProcessContent edit; the rule sync below still
    // runs for idStep.
    if (defFlowStep != null) {
      Element execModeElem = W3CUtil.findElement(defFlowStep, ".//Property[@name='ProcessContent']");
      if (execModeElem != null) {
        Element x = W3CUtil.getChildElement(execModeElem, "Value");
        if (x != null)
          x.setTextContent("true");
      } else {
        Element defStepProperties = W3CUtil.findElement(defFlowStep, ".//Properties");
        // Add the ProcessContent property set to true
        Element propElem = W3CUtil.newElement(defStepProperties, "Property");
        propElem.setAttribute("name", "ProcessContent");
        propElem.setAttribute("type", "boolean");
        Element valueElem = W3CUtil.newElement(propElem, "Value");
        valueElem.setTextContent("true");
      }

    }

    // Get the DOM source document for rules
    String rules = XmlTableUtil.getDataProcessorRule(context, idStep, defDOM, null);
    Document rulesDOM = W3CUtil.loadXml(rules);

    NodeList ruleNodeList = rulesDOM.getElementsByTagName("Rule");
    int ruleLength = ruleNodeList.getLength();
    // Id of the activity's "Internal Data" category. New referenced objects are connected to it in
    // createRules.
    String internalDataCategory = simAct.getCategoryByName(context, "Internal Data");
    String activityObjId = simAct.getId(context);
    List<SimulationRule> allRules = new ArrayList<SimulationRule>();

    for (int i = 0; i < ruleLength; i++) {
      Element ruleEle = (Element) ruleNodeList.item(i);
      String ruleId = ruleEle.getAttribute("id");
      Element rule = W3CUtil.findElement(rulesDOM, ".//Rule[@id='" + ruleId + "']");

      if (rule != null) {
        Map<String, String> ruleAttr = W3CUtil.getAttributes(rule);
        // A stored referenceId is a relationship id on the activity, so it is resolved to the
        // physical id of the relationship's to-side object. Both lists then hold physical ids and
        // can be compared.
        String doid = ruleAttr.get("referenceId");
        String filename = ruleAttr.get("sourceFileName");
        String version = ruleAttr.get("sourceFileVersion");
        if (doid != null && !"".equals(doid)) {
          doid = getPhysicalId(context, activityObjId, doid);
        }
        // Stored rules keep their XML id so deleteRules can address them. The rule details are set
        // only on JSON-built rules, since those are the only ones createRules reads.
        SimulationRule generatedRule = new SimulationRule(doid, filename, version);
        generatedRule.setRuleId(ruleAttr.get("id"));
        allRules.add(generatedRule);
      }

    }

    JSONObject wsObj = JSONUtil.getObject(simJson, FLOWITEM_JSON_STEP_CONFIG_PROPERTIES);
    JSONArray rulesArray = wsObj.getJSONArray("rules");
    List<SimulationRule> existingRules = new ArrayList<SimulationRule>();
    String doid, filename, version, title, name;

    for (int i = 0; i < rulesArray.length(); i++) {

      JSONObject ruleObj = (JSONObject) rulesArray.get(i);
      doid = JSONUtil.getString(ruleObj, "referenceId");
      filename = JSONUtil.getString(ruleObj, "sourceFileName");
      version = JSONUtil.getString(ruleObj, "sourceFileVersion");
      title = JSONUtil.getString(ruleObj, "title");
      name = JSONUtil.getString(ruleObj, "name");

      // A JSON referenceId is an object id resolved through getPhysicalId. Parameter placeholders
      // are kept as is, and an empty id becomes null.
      if (doid != null && !"".equals(doid)) {

        if (doid.indexOf(CONFIG_PARAMETER_PREFIX) < 0) {
          doid = getPhysicalId(context, doid);
        }
      } else {

        doid = null;

      }
      // An empty version becomes null, so it compares like a stored rule that has no
      // sourceFileVersion attribute.
      if (version.isEmpty() || version.equals(""))
        version = null;
      SimulationRule newRule = new SimulationRule(doid,filename,version);
      newRule.setRuleName(name);
      newRule.setSourceDocTitle(title);
      newRule.setRuleDetails(ruleObj);
      existingRules.add(newRule);
    }

    // The comparison uses List.equals and removeAll, and so depends on SimulationRule.equals and
    // on order. Stored [A,B] and JSON [B,C] give oldRules [A,B], then allRules [A] to delete and
    // existingRules [C] to create. The copy is needed because allRules has already been reduced
    // before the second removeAll.
    if (!existingRules.equals(allRules)) {

      List<SimulationRule> oldRules = new ArrayList<SimulationRule>(allRules);
      allRules.removeAll(existingRules);
      existingRules.removeAll(oldRules);
      if (allRules.size() > 0) {
        // Deletion runs first, and createRules reads the rules XML from the document that
        // deleteRules returns.
        defDOM = deleteRules(context, activityObjId, idStep, allRules, defDOM);

      }
      if (existingRules.size() > 0) {
        defDOM = createRules(context, activityObjId, idStep, existingRules, internalDataCategory, defDOM, simJson);

      }
    }

    return defDOM;
  }

  /**
   * Reads the step's current rules XML from defDOM. For each rule whose referenceId is a real id,
   * it creates a data connection and puts the returned value into the rule JSON as referenceId,
   * and links the referenced object to the category. It appends each Rule through createRule and
   * stores the whole rules document back as text.
   */
  private Document createRules(Context context, String activityId, String stepId, List<SimulationRule> rulesToCreate,
      String category, Document defDOM, JSONObject simJson) throws Exception {
    String rules = XmlTableUtil.getDataProcessorRule(context, stepId, defDOM, null);
    Document rulesDOM = W3CUtil.loadXml(rules);
    String referenceId;
    for (SimulationRule rule : rulesToCreate) {
      referenceId = rule.getReferenceId();
      JSONObject ruleObj = rule.getRuleDetails();

      if (referenceId != null && !referenceId.equals("") && referenceId.indexOf(CONFIG_PARAMETER_PREFIX) < 0) {
        // The value stored in the rule JSON replaces the physical id that was used to compute the
        // rule lists. The physical id itself is still what is linked to the category.
        ruleObj.put("referenceId", simAct.createSimulationDataConnection(context, referenceId));
        SimulationCategory simCat = new SimulationCategory(category);
        simCat.addToObject(context, new RelationshipType(RELATIONSHIP_SIMULATION_CONTENT_REFERENCED), referenceId);

      }

      rulesDOM = createRule(context, simJson, rulesDOM, ruleObj);

    }

    Element stepElem = W3CUtil.findElement(W3CUtil.findElement(defDOM, FLOWITEM_IMPL_CHILDREN),
        ".//FlowItem[@id='" + stepId + "']");

    Element ruleElem = W3CUtil.findElement(stepElem, SEARCH_RULES);

    W3CUtil.setTextContent(ruleElem, W3CUtil.toString(rulesDOM), true);

    return defDOM;
  }

  /**
   * Deletes each rule through RulesE6WServices using activityId, stepId and the rule's id. The
   * same map is reused, with ruleId overwritten on each pass.
   */
  private Document deleteRules(Context context, String activityId, String stepId, List<SimulationRule> rulesToDel,
      Document defDOM) throws Exception {
    // The DOM is written to the attribute before the deletions and read back after them. The
    // caller therefore continues with the stored state rather than with the document it passed in.
    W3CUtil.saveXMLIntoAttribute(context, new SimulationActivity(activityId), ATTRIBUTE_DEFINITION, defDOM);
    Map<String, String> paramMap = new HashMap<String, String>();
    paramMap.put("activityId", activityId);
    paramMap.put("stepId", stepId);

    for (SimulationRule rule : rulesToDel) {
      paramMap.put("ruleId", rule.getRuleId());
      RulesE6WServices.deleteRule(context, paramMap);
    }

    defDOM = W3CUtil.loadXml(simAct.getAttributeValue(context, ATTRIBUTE_DEFINITION));
    return defDOM;
  }

  /**
   * Resolves an object id to its physicalid. Any exception, such as an unknown id, yields null
   * instead of failing the save.
   */
  private String getPhysicalId(Context context, String sourceDocument) {
    String result = null;

    try {
      DomainObject obj = new DomainObject(sourceDocument);
      result = obj != null ? obj.getInfo(context, "physicalid") : null;
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Reads the physicalid of the object at the to-side of relationship relId on object momId.
   * Unlike the one-argument form, errors are not caught here.
   */
  private String getPhysicalId(Context context, String momId, String relId) {
    String result = null;

    StringList physicalId = StringList.create(new String[] { "physicalid" });
    result = (String) SimulationDataUtil.getToSideObjInfo(context, momId, physicalId, relId).get("physicalid");

    return result;
  }

  /**
   * Edits an OS command step: first execution options, then command, commandType and maxrcSuccess,
   * then environment variables, then the predefined command options. Each of the three properties
   * has its own try. The environment-variable code has no try, so an error there fails the whole
   * save.
   */
  private Document editOsCommandAdapter(Context context, Document defDOM, String idStep, JSONObject simJson)
      throws Exception {

    Element defFlowStep = W3CUtil.findElement(
        W3CUtil.findElement(defDOM, FLOWITEM_IMPL_CHILDREN), ".//FlowItem[@id='" + idStep + "']");
    defDOM = editAdapterExectionoptions(defDOM, defFlowStep, simJson);

    JSONObject stepObjProperties = JSONUtil.getObject(simJson, FLOWITEM_JSON_STEP_CONFIG_PROPERTIES);
    String[] propNames = { "command", "commandType", "maxrcSuccess" };
    for (int k = 0; k < propNames.length; k++) {

      try {
        if ("maxrcSuccess".equalsIgnoreCase(propNames[k])) {
          Element valueOfProp = null;
          Element parentToProp = null;
          String maxrcSuccessPath = ".//StepConfig/Properties/Property[@name='maxrcSuccess']";
          String valueofPropPath = ".//StepConfig/Properties/Property[@name='maxrcSuccess']/Property";
          valueOfProp = W3CUtil.findElement(defFlowStep, valueofPropPath);
          parentToProp = W3CUtil.findElement(defFlowStep, maxrcSuccessPath);

          // Handling of maxrcSuccess
          String maxrcSuccess = JSONUtil.getString(stepObjProperties, "maxrcSuccess");

          // An empty maxrcSuccess removes every child of the property, which leaves no success
          // codes.
          if (maxrcSuccess.equals("")) {
            NodeList childrenToMaxrcSucces = parentToProp.getChildNodes();
            // Iterate and delete all children
            for (int j = childrenToMaxrcSucces.getLength() - 1; j >= 0; j--) {
              // Removal runs from the end because a NodeList is live: removing item j does not
              // shift the lower indexes that are still to be visited.
              parentToProp.removeChild(childrenToMaxrcSucces.item(j));
            }
          } else {
            // A property with no children gets a new "success" array property. Otherwise
            // valueOfProp is the existing nested Property found above.
            if (!parentToProp.hasChildNodes()) {
              valueOfProp = W3CUtil.newElement(parentToProp, "Property");
              valueOfProp.setAttribute("arraydim", "[0]");
              valueOfProp.setAttribute("name", "success");
              valueOfProp.setAttribute("valuetype", "array");
            }

            // "0,1,3" becomes arraydim "[3]" and Value children with index [0]=0, [1]=1 and [2]=3.
            // Parts are not trimmed, so "0, 1" keeps the space before 1.
            String[] successArray = maxrcSuccess.split(",");

            valueOfProp.setAttribute("arraydim", new String("[" + successArray.length + "]"));
            NodeList childrenOfSuccess = valueOfProp.getChildNodes();
            // Iterate and delete all children
            for (int j = childrenOfSuccess.getLength() - 1; j >= 0; j--) {
              // Also walks backwards over the live list, so all old Value children are removed
              // before the new ones are added.
              valueOfProp.removeChild(childrenOfSuccess.item(j));
            }
            int len = successArray.length;
            for (int j = 0; j < len; j++) {
              Element valueNode = W3CUtil.newElement(valueOfProp, "Value");
              valueNode.setAttribute("index", "[" + j + "]");
              valueNode.setTextContent(successArray[j]);

            }
          }

        } else {

          String succXpath = ".//StepConfig/Properties/Property[@name='" + propNames[k]
              + "']/Value";
          Element succElem = W3CUtil.findElement(defFlowStep, succXpath);
          String maxcProp = JSONUtil.getString(stepObjProperties, propNames[k]);
          if (JSONUtil.validateJSONString(maxcProp)) {
            succElem.setTextContent(maxcProp);
          }
        }
        // Set the property's Value element for every prop type
        booleanSection: {
          // Writes the JSON value into the property's Value element for each of the three names.
          // For command and commandType this repeats the write made just above.
          String xpath = ".//StepConfig/Properties/Property[@name='" + propNames[k]
              + "']/Value";
          Element valueNode = W3CUtil.findElement(defFlowStep, xpath);
          String commandProp = JSONUtil.getString(stepObjProperties, propNames[k]);
          if (JSONUtil.validateJSONString(commandProp)) {

            valueNode.setTextContent(commandProp);

          }

        }

      } catch (Exception ignore) {
        // Unimportant
      }
    }

    // Environment Variables
    String oscmd_envVarsXPATH = ".//StepConfig/Properties/Property[@name='oscmd_env_vars']";
    // arraydim has the form "[n]"; the brackets are stripped and n is the old entry count, so
    // "[3]" gives 3. A missing property or a non-numeric dimension throws and fails the save.
    Element oscmd_envVarsProp = W3CUtil.findElement(defFlowStep, oscmd_envVarsXPATH);
    JSONObject envVarsObj = JSONUtil.getObject(stepObjProperties, "oscmd_env_vars");
    String envVarsArrayDim = oscmd_envVarsProp.getAttribute("arraydim");
    envVarsArrayDim = envVarsArrayDim.substring(1, envVarsArrayDim.length() - 1);
    int envVarsSize = Integer.parseInt(envVarsArrayDim);

    if (envVarsObj != null) {

      // Each element of values is an object keyed by its own index as a string, so values[1] is
      // read as {"1":"..."}. arraydim is set to the new count, Value nodes from that count up to
      // the old count are removed, and indexes 0..n-1 are updated or created. Going from 3 entries
      // to 1 removes [1] and [2].
      JSONArray envVarsJSON = envVarsObj.getJSONArray("values");
      oscmd_envVarsProp.setAttribute("arraydim", new String("[" + envVarsJSON.length() + "]"));
      // Delete the excess environment variables
      for (int y = envVarsJSON.length(); y < envVarsSize; y++) {

        String deleteNode = "./Value[@index=\"[" + y + "]\"]";
        Element envVar = W3CUtil.findElement(oscmd_envVarsProp, deleteNode);
        if (envVar != null)
          oscmd_envVarsProp.removeChild(envVar);
      }

      for (int j = 0; j < envVarsJSON.length(); j++) {
        // It might happen that the node is not yet configured in
        // the XML
        String findXMLElementNode = "./Value[@index=\"[" + j + "]\"]";
        Element envVar = W3CUtil.findElement(oscmd_envVarsProp, findXMLElementNode);
        if (envVar == null) {
          String createXMLElementNode = "Value";
          envVar = W3CUtil.newElement(oscmd_envVarsProp, createXMLElementNode);
          envVar.setAttribute("index", "[" + j + "]");
        }
        String requiredValue = JSONUtil.getString((JSONObject) envVarsJSON.get(j),
            Integer.toString(j));
        W3CUtil.setTextContent(envVar, requiredValue);
      }
    }
    // the environment variable object is not defined
    else {

      // With no JSON object, the list shrinks to a single empty Value at index [0] with arraydim
      // "[1]". The do-while runs at least once, so [0] is created even when the old count was 0.
      // Indexes from 1 upward are removed from the same element, since parent and
      // oscmd_envVarsProp match the same XPath.
      Node parent = W3CUtil.findElement(defFlowStep, oscmd_envVarsXPATH);
      int i = 0;
      do {
        Element aNode;
        if (i == 0) {
          // First value will be a empty index
          oscmd_envVarsProp.setAttribute("arraydim", "[1]");
          String findXMLElementNode = "./Value[@index=\"[" + i + "]\"]";
          aNode = W3CUtil.findElement(oscmd_envVarsProp, findXMLElementNode);
          if (aNode == null) {
            String createXMLElementNode = "Value";
            aNode = W3CUtil.newElement(oscmd_envVarsProp, createXMLElementNode);
            aNode.setAttribute("index", "[" + i + "]");
          }
          W3CUtil.setTextContent(aNode, "");
        } else {
          String findXMLElementNode = "./Value[@index=\"[" + i + "]\"]";
          aNode = W3CUtil.findElement(oscmd_envVarsProp, findXMLElementNode);
          parent.removeChild(aNode);
        }
      } while (++i < envVarsSize);
    }

    // PredefinedCommandOptions
    try {
      // Reads stepConfig.properties.PredefinedCommandOptions.Application.values, parses the XML
      // stored in the PredefinedCommandOptions Value, and replaces Application/Values with a
      // Values element rebuilt from the JSON. Any failure leaves the stored XML as it was, because
      // the text is written back only at the end.
      JSONObject predefinedCommandOptions = JSONUtil.getObject(stepObjProperties, SIM_JSON_APPLICATION);
      JSONArray predefValues = predefinedCommandOptions.getJSONArray("values");

      Element predefProp = W3CUtil.findElement(defFlowStep, SEARCH_PREDEFINED_VALUE);
      String predefXML = W3CUtil.getTextContent(predefProp);
      Document predefXMLObj = W3CUtil.loadXml(predefXML);

      Element applicationNode = W3CUtil.findElement(predefXMLObj, ".//Application");
      Element valuesNode = W3CUtil.findElement(predefXMLObj, ".//Application/Values");
      if (applicationNode != null && valuesNode != null) {
        applicationNode.removeChild(valuesNode);
      }

      Element valuesXMLElement = predefXMLObj.createElement("Values");
      applicationNode.appendChild(valuesXMLElement);

      for (int j = 0; j < predefValues.length(); j++) {
        JSONObject aValue = (JSONObject) predefValues.get(j);
        String requiredValue = JSONUtil.getString(aValue, "value");

        // Entries whose value is rejected by validateJSONString are left out of the rebuilt Values
        // element.
        if (null != aValue && !"".equals(aValue) && JSONUtil.validateJSONString(requiredValue)) {
          predefXMLObj = createOSCommandValue(predefXMLObj, valuesXMLElement, aValue);
        }
      }
      W3CUtil.setTextContent(predefProp, W3CUtil.toString(predefXMLObj), true);
    } catch (Exception ignore) {
      // Unimportant
    }
    return defDOM;
  }

  /**
   * Edits a V6 utility step: updates or adds 3DX_LANG, then copies ImportUnits and the PLM batch
   * arguments from childConfigs. The language is rewritten only when it differs ignoring case, so
   * a change of case alone is not saved.
   */
  private Document editV6UtilityAdapter(Context context, Document defDOM, String idStep, JSONObject simJson)
      throws Exception {

    Element defFlowStep = W3CUtil.findElement(
        W3CUtil.findElement(defDOM, FLOWITEM_IMPL_CHILDREN), ".//FlowItem[@id='" + idStep + "']");
    defDOM = editAdapterExectionoptions(defDOM, defFlowStep, simJson);
    Element stepProperties = W3CUtil.findElement(defFlowStep, STEP_PROPS);
    JSONObject simObj = JSONUtil.getObject(simJson, FLOWITEM_JSON_STEP_CONFIG);
    String lang = simObj.contains("3DX_LANG") ? simObj.get("3DX_LANG").toString() : null;

    if (lang != null) {
      Element langProperty = W3CUtil.findElement(stepProperties, ".//Property[@name='3DX_LANG']/Value");
      if (langProperty == null) {

        Element newXMLLangElement = defDOM.createElement("Property");
        XmlTableUtil.addAttributeOnNode(defDOM, newXMLLangElement, "name", "3DX_LANG");
        Element newXMLLangValueElement = defDOM.createElement("Value");
        newXMLLangValueElement.setTextContent(lang);
        newXMLLangElement.appendChild(newXMLLangValueElement);
        stepProperties.appendChild(newXMLLangElement);
      } else {

        if (!lang.equalsIgnoreCase(langProperty.getTextContent())) {
          langProperty.setTextContent(lang);
        }
      }
    }
    String importUnits = null, simulationTitle = null, newSimulationResults = null;
    JSONArray childConfigs = simObj.getJSONArray(FLOWITEM_JSON_STEP_CONFIG_CHILD_CONFIGS);
    // Each child's ImportUnits overwrites the same Value, so the last child read wins. The loop
    // stops at the first child whose PLMBatchArguments hold NewSimulation_Results or
    // Simulation_Title, and later children are then not read, not even for ImportUnits.
    for (int k = 0; k < childConfigs.length(); k++) {
      JSONObject childConfig = childConfigs.getJSONObject(k);
      if (null != childConfig) {
        if (childConfig.getJSONObject("pluginConfig").getJSONObject("properties").contains(PLUGIN_JSON_PROPERTIES_IMPORTUNITS))
          importUnits = childConfig.getJSONObject("pluginConfig").getJSONObject("properties")
              .getString(PLUGIN_JSON_PROPERTIES_IMPORTUNITS);
        else
          importUnits = null;

        if (importUnits != null) {
          Element importUnitsProperty = W3CUtil.findElement(defFlowStep,
              ".//Property[@name='ImportUnits']/Value");
          importUnitsProperty.setTextContent(importUnits);
        }

        JSONObject plmArgsObj = JSONUtil.getObject(childConfig, PLUGIN_JSON_PROPERTIES_PLMBATCHARGUMENTS);
        if (plmArgsObj != null) {
          // If key exists
          newSimulationResults = plmArgsObj.contains(PLUGIN_JSON_PROPERTIES_NEWSIMULATIONRESULTS)
              ? plmArgsObj.getString(PLUGIN_JSON_PROPERTIES_NEWSIMULATIONRESULTS)
              : null;
          simulationTitle = plmArgsObj.contains(PLUGIN_JSON_PROPERTIES_Simulation_Title)
              ? plmArgsObj.getString(PLUGIN_JSON_PROPERTIES_Simulation_Title)
              : null;

          if (newSimulationResults != null || simulationTitle != null) {
            Element newSimulationResultsProperty = W3CUtil.findElement(defFlowStep,
                ".//Property[@name='NewSimulation_Results']/Value");
            Element simulationTitleProperty = W3CUtil.findElement(defFlowStep,
                ".//Property[@name='Simulation_Title']/Value");

            // Both values are written once either one is present. A null value set through
            // setTextContent removes the element's text, so a missing key clears its property.
            if (newSimulationResultsProperty != null)
              newSimulationResultsProperty.setTextContent(newSimulationResults);
            if (simulationTitleProperty != null)
              simulationTitleProperty.setTextContent(simulationTitle);

            break;
          }
        }
      }
    }

    return defDOM;
  }

  /**
   * Edits a calculator step's expression. The text is cut from the serialized stepConfig: from the
   * quote after the "expression" key to the last double quote of the whole string. For
   * {"expression":"a+1"} this yields a+1. Literal \n sequences become newlines; other escapes stay
   * as written.
   */
  private Document editCalculatorAdapter(Context ctx, Document defDOM, String idStep, JSONObject simJson)
      throws Exception {

    Element defFlowStep = W3CUtil.findElement(
        W3CUtil.findElement(defDOM, FLOWITEM_IMPL_CHILDREN), ".//FlowItem[@id='" + idStep + "']");
    defDOM = editAdapterExectionoptions(defDOM, defFlowStep, simJson);
    Element stepProperties = W3CUtil.findElement(defFlowStep, STEP_PROPS);
    JSONObject simObj = JSONUtil.getObject(simJson, FLOWITEM_JSON_STEP_CONFIG);

    String expression = null;
    String simJsonStr = simObj.toString();
    String key = "\"expression\"";
    int idx = simJsonStr.indexOf(key);

    if (idx >= 0) {

      int fromIdx = simJsonStr.indexOf('"', idx + key.length());

      if (fromIdx >= 0) {

        int toIdx = simJsonStr.lastIndexOf('"');

        if (toIdx >= 0) {

          // The cut matches the expression value only when that value is the final string in the
          // serialized object; otherwise later keys are included in the text.
          expression = simJsonStr.substring(fromIdx + 1, toIdx).replace("\\n", "\n");
        }
      }

    }

    if (expression != null) {

      Element expressionProp = W3CUtil.findElement(stepProperties, ".//Property[@name='expression']/Value");

      if (expressionProp == null) {

        Element newEleProp = defDOM.createElement("Property");
        XmlTableUtil.addAttributeOnNode(defDOM, newEleProp, "name", "expression");
        Element valueElem = defDOM.createElement("Value");
        valueElem.setTextContent(expression);
        newEleProp.appendChild(valueElem);
        stepProperties.appendChild(newEleProp);

      } else {

        // As with 3DX_LANG, an expression that differs only in letter case is not written.
        if (!expression.equalsIgnoreCase(expressionProp.getTextContent())) {

          expressionProp.setTextContent(expression);

        }
      }
    }

    return defDOM;
  }

  /**
   * Returns an ExecutionConfig element that has a Properties child. A null parent creates the
   * element under the first match of ./FlowItem in dom.
   */
  private Element createExectionOptionConfig(Document dom, Element parent) throws Exception {
    if (null == parent) {
      parent = W3CUtil.newElement(W3CUtil.findElement(dom, FLOWITEM), "ExecutionConfig");
      W3CUtil.newElement(parent, "Properties");
    } else if (null == W3CUtil.findElement(parent, "./Properties")) {
      W3CUtil.newElement(parent, "Properties");
    }
    return parent;
  }

  /**
   * Same pattern for ActivityConfig, which editActivityOptions then fills with license options.
   */
  private Element createActivityConfig(Document dom, Element parent) throws Exception {
    if (null == parent) {
      parent = W3CUtil.newElement(W3CUtil.findElement(dom, FLOWITEM), "ActivityConfig");
      W3CUtil.newElement(parent, "Properties");
    } else if (null == W3CUtil.findElement(parent, "./Properties")) {
      W3CUtil.newElement(parent, "Properties");
    }
    return parent;
  }

  /**
   * Copies the template's affinities property shallowly: importNode with false takes the element
   * and its attributes but no children. getOption later adds each affinity Value. A null parent is
   * returned unchanged.
   */
  private Element createExectionOptionConfigAffinities(Document dom, Element parent) throws Exception {
    if ((null != parent) && (null == W3CUtil.findElement(parent, AFFINITIES))) {
      Node node = W3CUtil.findElement(getexecOptionsDoc(), ".//Properties/Property[@name='affinities']");
      Node copy = dom.importNode(node, false);
      Element properties = W3CUtil.findElement(parent, "./Properties");
      properties.appendChild(copy);
    }
    return parent;
  }

  /**
   * Adds an empty SXALicenseOptions aggregate when it is absent; getOptionSAX adds the entries one
   * by one.
   */
  private Element createSXALicenseOptions(Document dom, Element parent) throws Exception {
    if ((null != parent) && (null == W3CUtil.findElement(parent, "./Properties/Property[@name='SXALicenseOptions']"))) {
      Element sxaOptions = W3CUtil.newElement(W3CUtil.findElement(parent, "./Properties"), "Property");
      Map<String, String> attributes = new HashMap<String, String>();
      attributes.put("name", "SXALicenseOptions");
      attributes.put("type", "aggregate");
      W3CUtil.setAttributes(sxaOptions, attributes);
    }
    return parent;
  }

  /**
   * Looks for the named Property's Value anywhere under target. When it is missing, it deep-copies
   * that Property from the template, appends it directly to target, and searches again. A name
   * that is not in the template makes this throw, and callers catch the error for each option.
   */
  private Element getOption(Document defDOM, Element target, String property) throws Exception {
    String xpath = ".//Property[@name='" + property + "']/Value";
    Element elem = W3CUtil.findElement(target, xpath);
    if (elem == null) {
      target.appendChild(defDOM.importNode(W3CUtil.findElement(getexecOptionsDoc(),
          ".//Properties//Property[@name='" + property + "']"), true));
      elem = W3CUtil.findElement(target, xpath);
    }
    return elem;

  }

  /**
   * Unlike getOption, builds the missing entry from scratch: a Property with only a name attribute
   * and an empty Value.
   */
  private Element getOptionSAX(Document defDOM, Element target, String property) throws Exception {
    String xpath = ".//Property[@name='" + property + "']/Value";
    Element elem = W3CUtil.findElement(target, xpath);
    if (elem == null) {
      Element subElemet = W3CUtil.newElement(target, "Property");
      Map<String, String> attributes = new HashMap<String, String>();
      attributes.put("name", property);
      W3CUtil.setAttributes(subElemet, attributes);
      elem = W3CUtil.newElement(subElemet, "Value");
    }
    return elem;
  }



  /**
   * Step-level counterpart of editExecutionOptions. It copies timeout, workingdir and isExecutable
   * from the step's FlowItem.ExecutionConfig into the step's ExecutionConfig/Properties, and
   * writes empty strings too.
   */
  private Document editAdapterExectionoptions(Document defDOM, Element defFlowStep, JSONObject simJson)
      throws Exception {

    Element execElem = W3CUtil.findElement(defFlowStep, "./ExecutionConfig");

    execElem = createExectionOptionConfig(defDOM, execElem);
    String propXpath = SEARCH_PROPERTIES;

    String[] propOptions = { "timeout", "workingdir", "isExecutable" };

    JSONObject execOptions = JSONUtil.getObject(simJson, FLOWITEM_JSON_STEP_EXEC_CONFIG);
    Element execProp = W3CUtil.findElement(execElem, propXpath);
    Element aOption;

    String optValue;
    for (int j = 0; j < propOptions.length; j++) {
      try {
        aOption = getOption(defDOM, execProp, propOptions[j]);
        optValue = JSONUtil.getString(execOptions, propOptions[j]);
        if (JSONUtil.validateJSONString(optValue)) {
          aOption.setTextContent(optValue);
        }
      } catch (Exception ignore) {
        // Unimportant
      }
    }
    return defDOM;
  }

  /**
   * Appends one Rule to the rules document and returns the same document. Download adds a folder
   * or document rule depending on type, Upload adds a fixed import rule, and any other extension
   * adds nothing. An enabled value other than "true" or "false" becomes "true", and an empty
   * exportSource becomes "Internal Data".
   */
  private Document createRule(Context ctx, JSONObject simJson, Document rulesDOM, JSONObject ruleObj) throws Exception {
    JSONObject stepConfig = JSONUtil.getObject(simJson, FLOWITEM_JSON_STEP_CONFIG);

    // The root must be the document's first child and carry a numeric lastId, or this throws. With
    // lastId "4", the new rule gets id "5" and the root's lastId is set to "5".
    Node xmlRules = rulesDOM.getFirstChild();
    int lastId = Integer.parseInt(xmlRules.getAttributes().getNamedItem("lastId").getNodeValue());

    // property of the rule
    String attrName = JSONUtil.getString(ruleObj, "name");
    String attrTitle = JSONUtil.getString(ruleObj, "title");
    String attrType = JSONUtil.getString(ruleObj, "type");
    String attrActive = JSONUtil.getString(ruleObj, "enabled");
    String attrCategory = JSONUtil.getString(ruleObj, "exportSource");
    String attrReferenceId = JSONUtil.getString(ruleObj, "referenceId");
    String attrfileName = JSONUtil.getString(ruleObj, "sourceFileName");
    String attrVersion = JSONUtil.getString(ruleObj, "sourceFileVersion");
    String attrExtensionName = JSONUtil.getString(stepConfig, "extensionName");
    String attrDescription = JSONUtil.getString(ruleObj, "docDescription");

    if (!"true".equals(attrActive) && !"false".equals(attrActive))
      attrActive = "true";

    // Create a rule element
    Element xmlRule = null;
    String importSourceProperty = (attrCategory != null && !attrCategory.equals("")) ? attrCategory : "Internal Data";
    if ("com.lanvebex.sma.adapter.Download".equals(attrExtensionName)) {
      boolean folder = TYPE_SIM_FOLDER.equals(attrType);

      // A Download rule of any other type, for example an empty type, is skipped and lastId stays
      // as it was.
      boolean doc = TYPE_SIM_VER_DOC.equals(attrType) || TYPE_SIM_NON_VER_DOC.equals(attrType)
          || "file".equals(attrType);
      if (folder) {
        xmlRule = rulesDOM.createElement("Rule");
        xmlRule.setAttribute("name", attrName);
        xmlRule.setAttribute("enabled", attrActive);
        xmlRule.setAttribute("folderType", attrType);
        xmlRule.setAttribute("exportDocType", "All");
        xmlRule.setAttribute("exportSource", importSourceProperty);
        xmlRule.setAttribute("folderTitle", attrTitle);
        xmlRule.setAttribute("Method", "wsvault");
        xmlRule.setAttribute("id", String.valueOf(++lastId));
        xmlRule.setAttribute("exportWithoutFiles", "False");
        xmlRule.setAttribute("referenceId", attrReferenceId);
        xmlRule.setAttribute("sourceFileName", attrfileName);
        xmlRule.setAttribute("exportPath", "excludeCategoryFolder");
        xmlRule.setAttribute("exportMethod", "download");
        xmlRules.appendChild(xmlRule);

        XmlTableUtil.addAttributeOnNode(rulesDOM, xmlRules, "lastId", String.valueOf(lastId));
      } else if (doc) {
        xmlRule = rulesDOM.createElement("Rule");
        xmlRule.setAttribute("name", attrName);
        xmlRule.setAttribute("enabled", attrActive);
        xmlRule.setAttribute("impactRel", "none");
        xmlRule.setAttribute("exportSource", importSourceProperty);
        xmlRule.setAttribute("exportDocType", attrType);
        xmlRule.setAttribute("id", String.valueOf(++lastId));
        xmlRule.setAttribute("sourceDocTitle", attrTitle);
        xmlRule.setAttribute("exportEmptyFolders", "False");
        xmlRule.setAttribute("referenceId", attrReferenceId);
        xmlRule.setAttribute("contentRel", "referenced");
        xmlRule.setAttribute("sourceFileName", attrfileName);
        // As in generateDownloadRule, sourceFileVersion is only set when a non-empty version is
        // given.
        if (attrVersion != null && !"".equals(attrVersion))
          xmlRule.setAttribute("sourceFileVersion", attrVersion);
        xmlRule.setAttribute("exportMethod", "download");
        xmlRule.setAttribute("exportPath", "excludeCategoryFolder");
        xmlRules.appendChild(xmlRule);
        XmlTableUtil.addAttributeOnNode(rulesDOM, xmlRules, "lastId", String.valueOf(lastId));
      }
    } else if ("com.lanvebex.sma.adapter.Upload".equals(attrExtensionName)) {
      xmlRule = rulesDOM.createElement("Rule");
      xmlRule.setAttribute("name", attrName);
      xmlRule.setAttribute("enabled", attrActive);
      xmlRule.setAttribute("impactRel_C", "none");
      // Upload rules ignore the JSON type, category and referenceId, and always import into
      // Internal Data with fixed type and policy names.
      xmlRule.setAttribute("importCategory", "Internal Data");
      xmlRule.setAttribute("importDocType_C", "Simulation Document - Versioned");
      xmlRule.setAttribute("docDescription", attrDescription);
      xmlRule.setAttribute("id", String.valueOf(++lastId));
      xmlRule.setAttribute("importDocPolicy_C", "Simulation Document");
      xmlRule.setAttribute("titleSpecification", "titleEqualsFileName");
      xmlRule.setAttribute("contentRel_C", "owned");
      xmlRule.setAttribute("sourceFileName", attrfileName);
      xmlRules.appendChild(xmlRule);
      XmlTableUtil.addAttributeOnNode(rulesDOM, xmlRules, "lastId", String.valueOf(lastId));
    }

    return rulesDOM;
  }


  /**
   * Copies the id, name, separator, optionType and value fields of one command option into the
   * attributes of a new Value appended to valuesXMLObj; predefXMLObj is returned unchanged.
   */
  private Document createOSCommandValue(Document predefXMLObj, Element valuesXMLObj, JSONObject osCommandObj)
      throws Exception {

    Element newXMLValues = predefXMLObj.createElement("Value");
    newXMLValues.setAttribute("id", JSONUtil.getString(osCommandObj, "id"));
    newXMLValues.setAttribute("name", JSONUtil.getString(osCommandObj, "name"));
    newXMLValues.setAttribute("separator", JSONUtil.getString(osCommandObj, "separator"));
    newXMLValues.setAttribute("optionType", JSONUtil.getString(osCommandObj, "optionType"));
    newXMLValues.setAttribute("value", JSONUtil.getString(osCommandObj, "value"));

    valuesXMLObj.appendChild(newXMLValues);
    return predefXMLObj;
  }

}
