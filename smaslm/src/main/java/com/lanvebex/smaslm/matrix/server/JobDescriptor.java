/*
 * Turns a simulation or simulation activity into a job model and reads job results back. buildExe
 * writes CosServer and RunData into the descriptor document and maps object ids, internal ids and
 * titles. It then walks each activity's Definition, Parameters and execution options to build a
 * model element tree of Relationship, Component, Controlflow, Dataflow and Variable elements, and
 * checks that tree in on the execution object as model.xml. getJobExecutionOptions reads model.xml
 * back as JSON, getJobLogData parses log or result XML into maps, and buildDataOpJob fills
 * placeholders in a model template. The static rootInternalId and legacyExportImport fields carry
 * state between helpers during one build, and buildExe's class-level lock keeps builds to one at a
 * time.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Attribute;
import com.matrixone.jdom.CDATA;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;
import com.matrixone.jdom.Namespace;
import com.matrixone.jdom.output.DOMOutputter;
import com.matrixone.jdom.output.XMLOutputter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.File;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class JobDescriptor extends XmlDescriptor implements SimulationConstants {
    
    /**
     * Written by buildExe for each job build and read by getProcessStepTypeId. Builds run one
     * at a time, so the value belongs to the build in progress.
     */
    private static String rootInternalId = null;
    /**
     * Set to true by getExecutionConfigEXML when an execution property named legacyExportImport
     * has the value TRUE (case ignored), and never set back to false there. buildExe clears it
     * before and after each activity, so it reflects only the activity being built. While it is
     * true, buildStepsEXML gives each step a legacyExportImport variable and updatePLM="false",
     * and getActivtyEXML and buildExe mark their components the same way.
     */
    protected static Boolean legacyExportImport = false;
    /**
     * Placeholder names that buildDataOpJob searches for in the model text; each is also the
     * request-map key that holds its replacement. KEEP_DIR, ADD_RULE_TITLE, ADD_RULE_VERSION and
     * ADD_RULE_CATEGORY are not in that method's replacement list, and generateSingleRule reads
     * and rewrites ADD_RULE_CATEGORY as a request key.
     */
    public static String REPLACE_PROCESS_ID = "REPLACE_PROCESS_ID";
    public static String REPLACE_VERSION = "REPLACE_VERSION";
    public static String REPLACE_DYNAMIC_ACTIVITY = "REPLACE_DYNAMIC_ACTIVITY";
    public static String KEEP_DIR = "KEEP_DIR";
    public static String REPLACE_STEP_ID = "REPLACE_STEP_ID";
    public static String ADD_RULE_TYPE = "ADD_RULE_TYPE";
    public static String ADD_RULE_TITLE = "ADD_RULE_TITLE";
    public static String ADD_RULE_VERSION = "ADD_RULE_VERSION";
    public static String ADD_RULE_CATEGORY = "ADD_RULE_CATEGORY";
    public static String REPLACE_WORKING_DIR = "REPLACE_WORKING_DIR";
    public static String REPLACE_LAST_ID = "REPLACE_LAST_ID";
    public static String REPLACE_HOST = "REPLACE_HOST";
    /**
     * Cached RunData child of the descriptor root, filled by the first getRunData call that finds
     * it. While the root or its RunData child is missing it stays null, and each call looks again.
     */
    protected Element runData = null;

    public JobDescriptor(Context ctx, String objectId) throws FrameworkException {
        super(ctx, objectId);
    }

    public JobDescriptor(Context ctx, String objectId, String objectName) throws FrameworkException {
        super(ctx, objectId, objectName);
    }

    /**
     * Returns the root's first RunData child and caches it. Once a non-null value is cached the
     * root is not consulted again, so a RunData added later is not seen. Returns null without
     * caching when there is no root.
     */
    public Element getRunData() {
        if (this.runData == null) {
            Element rootElement = getRootElement();
            if (rootElement == null) {
                return null;
            }
            this.runData = rootElement.getChild("RunData");
        }
        return this.runData;
    }


    /**
     * Walks the job's files in the order getFiles returns them and returns the content of the
     * first one whose name equals fileName, ignoring case, as read by XmlTableUtil.fileContent.
     * Returns null when no file matches.
     */
    public static String readFileFromJob(Context ctx, String jobId, String fileName) throws Exception {
        SimulationJob job = new SimulationJob(jobId);
        for (Iterator iter = job.getFiles(ctx).iterator(); iter.hasNext();) {
            File ktFile = (File) iter.next();
            if (ktFile.getName().equalsIgnoreCase(fileName)) {
                return XmlTableUtil.fileContent(ctx, ktFile, job);
            }
        }
        return null;
    }


    /**
     * Reads the job's model.xml, the file buildExe checks in, and turns each top-level Component
     * into a JSON object holding the component's attributes, a "plugins" array and one entry per
     * Variable. For example, <Component name="C"><Variable
     * name="v"><Value>3</Value></Variable></Component> gives [{"name":"C","v":"3"}]. Returns the
     * array as text.
     */
    public static String getJobExecutionOptions(Context ctx, String jobId) throws Exception {
        SimulationJob job = new SimulationJob(jobId);
        Iterator iter = job.getFiles(ctx).iterator();
        JSONArray componentsArray = new JSONArray();
        // Stays null when the job has no model.xml, and is then passed to W3CUtil.loadXml as it
        // is.
        String modelXmlDocStr = null;
        while (iter.hasNext()) {
            File ktFile = (File) iter.next();
            if (ktFile.getName().equalsIgnoreCase("model.xml")) {
                modelXmlDocStr = XmlTableUtil.fileContent(ctx, ktFile, job);
                break;
            }
        }
        // The root is taken as the document's first child node. model.xml must therefore begin
        // with its root element, not a comment or processing instruction, or the cast to Element
        // fails.
        org.w3c.dom.Document modelDoc = (org.w3c.dom.Document) W3CUtil.loadXml(modelXmlDocStr);
        org.w3c.dom.Element rootNode = (org.w3c.dom.Element) modelDoc.getFirstChild();
        // Only direct Component children of the root are read; deeper Components are not visited.
        List<org.w3c.dom.Element> componentElements = W3CUtil.getChildElements(rootNode, "Component");

        for (org.w3c.dom.Element component : componentElements) {
            JSONObject componentObj = new JSONObject();
            List<org.w3c.dom.Element> variableElements = W3CUtil.getChildElements(component, "Variable");

            // Attributes of the Component
            org.w3c.dom.NamedNodeMap componentAttributes = component.getAttributes();
            int numAttributes = componentAttributes.getLength();
            for (int i = 0; i < numAttributes; i++) {
                org.w3c.dom.Node attribute = componentAttributes.item(i);
                componentObj.put(attribute.getNodeName(), attribute.getNodeValue());
            }

            // Plugins of the Component
            List<org.w3c.dom.Element> pluginElements = W3CUtil.getChildElements(component, "Plugin");
            // The plugins key is only set when the component has at least one Plugin child.
            if (!pluginElements.isEmpty()) {
                JSONArray pluginArray = new JSONArray();
                for (org.w3c.dom.Element plugin : pluginElements) {
                    JSONObject pluginObj = new JSONObject();
                    StringBuilder pluginSectionName = new StringBuilder("plugin_");

                    // Plugin attributes
                    org.w3c.dom.NamedNodeMap pluginAttributes = plugin.getAttributes();
                    int numPluginAttributes = pluginAttributes.getLength();
                    for (int i = 0; i < numPluginAttributes; i++) {
                        org.w3c.dom.Node attribute = pluginAttributes.item(i);
                        pluginObj.put(attribute.getNodeName(), attribute.getNodeValue());
                    }

                    String pluginName = plugin.getAttribute("name");
                    pluginSectionName.append(pluginName);
                    String plugSectionName = pluginSectionName.toString();

                    // Plugin variables
                    List<org.w3c.dom.Element> pluginVariables = W3CUtil.getChildElements(plugin, "Variable");
                    // Each plugin variable becomes a key on the plugin object. Its value is the
                    // Value text, or, when the variable has Variable children, an object of their
                    // Value texts. Component variables follow the same rule below.
                    for (org.w3c.dom.Element childvariable : pluginVariables) {
                        String name = childvariable.getAttribute("name");
                        // Stays the empty string if reading the Value child throws; the catch only
                        // prints.
                        Object value = "";

                        // Check if childvariable has a nested "Variable" element
                        List<org.w3c.dom.Element> nestedPluginVariables = W3CUtil.getChildElements(childvariable, "Variable");
                        // Only one level of nesting is read: a nested Variable's own Variable
                        // children are ignored and only its Value text is taken. Example:
                        // <Variable name="a"><Variable
                        // name="x"><Value>1</Value></Variable></Variable> yields "a":{"x":"1"}.
                        if (nestedPluginVariables.isEmpty()) {
                            // Get the value from the "Value" element if there is no nested "Variable"
                            try {
                                value = W3CUtil.getTextContent(W3CUtil.getChildElement(childvariable, "Value"));
                            } catch (Exception e) {
                                System.out.println("Failed");
                            }
                            pluginObj.put(name, value);
                        } else {
                            // If there are nested variables, create a JSONObject with variable names as keys and their values as values
                            JSONObject nestedPluginObj = new JSONObject();
                            for (org.w3c.dom.Element variable : nestedPluginVariables) {
                                String nestedname = variable.getAttribute("name");
                                Object nestedvalue = "";
                                try {
                                    nestedvalue = W3CUtil.getTextContent(W3CUtil.getChildElement(variable, "Value"));
                                } catch (Exception e) {
                                    System.out.println("Failed");
                                }
                                nestedPluginObj.put(nestedname, nestedvalue);
                            }
                            pluginObj.put(name, nestedPluginObj);
                        }
                    }
                    // Add the plugin object to the plugin array
                    pluginArray.put(pluginObj);
                }
                componentObj.put("plugins", pluginArray);
            }

            // Component variables
            for (org.w3c.dom.Element variable : variableElements) {
                String name = variable.getAttribute("name");
                Object value = "";

                // Check if variable has a nested "Variable" element
                List<org.w3c.dom.Element> nestedVariables = W3CUtil.getChildElements(variable, "Variable");

                if (nestedVariables.isEmpty()) {
                    // Get the value from the "Value" element if there is no nested "Variable"
                    try {
                        value = W3CUtil.getTextContent(W3CUtil.getChildElement(variable, "Value"));
                    } catch (Exception e) {
                        System.out.println("Failed");
                    }
                    componentObj.put(name, value);
                } else {
                    // If there are nested variables, create a JSONObject with variable names as keys and their values as values
                    JSONObject nestedObj = new JSONObject();
                    for (org.w3c.dom.Element nestedVar : nestedVariables) {
                        String nestedName = nestedVar.getAttribute("name");
                        Object nestedValue = "";
                        try {
                            nestedValue = W3CUtil.getTextContent(W3CUtil.getChildElement(nestedVar, "Value"));
                        } catch (Exception e) {
                            System.out.println("Failed");
                        }
                        nestedObj.put(nestedName, nestedValue);
                    }
                    componentObj.put(name, nestedObj);
                }
            }
            componentsArray.put(componentObj);
        }
        // One JSON object per top-level Component, in document order.
        return componentsArray.toString();
    }

    /**
     * Parses job output text by format, ignoring case. LOG gives one map per LogEntry, RESULT
     * gives a single map summarising the job, and any other format gives an empty list. Missing
     * required children surface as a NullPointerException rather than being skipped.
     */
    public static MapList getJobLogData(String logContent, String format) throws IOException, JDOMException {
        MapList listMap = new MapList();
        if ("LOG".equalsIgnoreCase(format)) {
            Document doc = XMLUtil.parseXML(logContent);
            Element rootElement = doc.getRootElement();
            String jobID = rootElement.getAttributeValue("jobId");
            // Holds the CompIterRunId of the latest entry that had one, including the current
            // entry. Error entries report this value, so an error without its own id is tied to
            // the iteration logged before it.
            String lastCompIterRunId = "";
            List<Element> entryElement = rootElement.getChildren("LogEntry");
            Iterator iterator = entryElement.iterator();
            while (iterator.hasNext()) {
                Map method = new HashMap();
                Element child = (Element) iterator.next();
                String severity = child.getAttributeValue("severity");
                String attrSource = child.getAttributeValue("source");
                String attrActId = child.getAttributeValue("actId");
                String attrCompId = child.getAttributeValue("compId");
                String isStep = child.getAttributeValue("isStep");
                method.put("severity", severity);
                method.put("source", attrSource);
                method.put("actId", attrActId);
                method.put("compId", attrCompId);
                method.put("isStep", isStep);

                // Every LogEntry must have a Time child. Its millis attribute goes to timeMillis
                // and its text goes to Time.
                Element timeStampElement = child.getChild("Time");
                String timeStamp = timeStampElement.getAttributeValue("millis");
                method.put("Time", timeStampElement.getText());
                method.put("timeMillis", timeStamp);

                // CompPath, CompDisplayPath and CompIterRunId are optional and default to the
                // empty string.
                Element compPathElement = child.getChild("CompPath");
                String compPath = "";
                if (compPathElement != null) {
                    compPath = compPathElement.getText();
                }
                method.put("CompPath", compPath);

                Element compdisplayPathElement = child.getChild("CompDisplayPath");
                String compDisplayPath = "";
                if (compdisplayPathElement != null) {
                    compDisplayPath = compdisplayPathElement.getText();
                }
                method.put("CompDisplayPath", compDisplayPath);

                Element compIterRunIdElement = child.getChild("CompIterRunId");
                String compIterRunId = "";
                if (compIterRunIdElement != null) {
                    compIterRunId = compIterRunIdElement.getText();
                    lastCompIterRunId = compIterRunId;
                }
                method.put("CompIterRunId", compIterRunId);

                // An entry with an Error child is an error record. CompDisplayPath is replaced by
                // the ActivityName text, CompIterRunId by the latest value seen, and Msg by the
                // errormsg attribute. The ActivityName, Reason, Advice and Exception texts also go
                // into a nested Error map.
                Element errorElement = child.getChild("Error");
                if (errorElement != null) {
                    String errorcode = errorElement.getAttributeValue("errorcode");
                    String errormsg = errorElement.getAttributeValue("errormsg");
                    String errorsource = errorElement.getAttributeValue("errorsource");
                    String myBool_recoverable = errorElement.getAttributeValue("recoverable");
                    String errortype = errorElement.getAttributeValue("errortype");
                    String activityname = errorElement.getChildText("ActivityName");
                    String reason = errorElement.getChildText("Reason");
                    String advice = errorElement.getChildText("Advice");
                    String exception = errorElement.getChildText("Exception");
                    method.put("CompDisplayPath", activityname);
                    method.put("errorCode", errorcode);
                    method.put("errorSource", errorsource);
                    method.put("recoverable", myBool_recoverable);
                    method.put("errorType", errortype);
                    method.put("errorMsg", errormsg);
                    method.put("CompIterRunId", lastCompIterRunId);
                    Map errorInfo = new HashMap();
                    errorInfo.put("ActivityName", activityname);
                    errorInfo.put("Reason", reason);
                    errorInfo.put("Advice", advice);
                    errorInfo.put("Exception", exception);
                    method.put("Error", errorInfo);
                    method.put("Msg", errormsg);

                    listMap.add(method);
                } else {
                    // Entries without an Error child must have a Msg child, whose text becomes
                    // Msg.
                    Element msgElement = child.getChild("Msg");
                    String mesValue = msgElement.getText();
                    method.put("Msg", mesValue);
                    listMap.add(method);
                }
            }
        } else if ("RESULT".equalsIgnoreCase(format)) {
            // A result document must have JobID, User, Description, Started and Ended children,
            // plus a JobSummary containing WorkItemSummaries and
            // JobSummaryDetails/JobSummaryDetail; StationList children may be absent. Everything
            // goes into one map, so the returned list has exactly one element.
            Map jobDetailsMap = new HashMap();
            Document document = XMLUtil.parseXML(logContent);
            Element rootElement = document.getRootElement();

            Element jobID = rootElement.getChild("JobID");
            jobDetailsMap.put("JobID", jobID.getText());
            Element user = rootElement.getChild("User");
            jobDetailsMap.put("User", user.getText());
            Element description = rootElement.getChild("Description");
            jobDetailsMap.put("Description", description.getText());
            Element started = rootElement.getChild("Started");
            jobDetailsMap.put("Started", started.getText());
            Element ended = rootElement.getChild("Ended");
            jobDetailsMap.put("Ended", ended.getText());

            Element jobSummary = rootElement.getChild("JobSummary");
            // Each StationList child becomes a map keyed by display labels such as "Station Name"
            // and "Station ID".
            List<Element> StationList = jobSummary.getChildren("StationList");
            MapList jobStation = new MapList();
            for (Object child : StationList) {
                Map stationMap = new HashMap();
                Element stationLel = (Element) child;
                String stationName = stationLel.getAttributeValue("stationName");
                String stationID = stationLel.getAttributeValue("stationID");
                String stationTemp = stationLel.getAttributeValue("stationTempDirectory");
                String isPrivate = stationLel.getAttributeValue("isPrivate");

                stationMap.put("Station Name", stationName);
                stationMap.put("Station ID", stationID);
                stationMap.put("Station Temp Directory", stationTemp);
                // isPrivate is only stored when it is present and non-empty, so readers must treat
                // a missing key as not set.
                if (isPrivate != null && !isPrivate.equals("")) {
                    stationMap.put("isPrivate", isPrivate);
                }
                jobStation.add(stationMap);
            }
            // The StationList key is left out entirely when there are no stations, rather than
            // mapped to an empty list.
            if (!jobStation.isEmpty() && jobStation.size() > 0) {
                jobDetailsMap.put("StationList", jobStation);
            }
            // WorkItemSummaries must exist under JobSummary. Each WorkItemSummary gives Group
            // Name, Path, and the text of its Station child as Station ID.
            Element workItemSummaries = jobSummary.getChild("WorkItemSummaries");
            List<Element> workItemSummariesList = workItemSummaries.getChildren("WorkItemSummary");
            MapList summariesList = new MapList();
            for (Object child : workItemSummariesList) {
                Map workItmeMap = new HashMap();
                Element summariesListLel = (Element) child;
                String groupName = summariesListLel.getAttributeValue("groupName");
                String path = summariesListLel.getAttributeValue("path");
                String StationID = summariesListLel.getChildText("Station");
                workItmeMap.put("Group Name", groupName);
                workItmeMap.put("Path", path);
                workItmeMap.put("Station ID", StationID);
                summariesList.add(workItmeMap);
            }
            // As with stations, the key is omitted when there are no summaries.
            if (!summariesList.isEmpty() && summariesList.size() > 0) {
                jobDetailsMap.put("WorkItemSummaries", summariesList);
            }

            Element jobSummaryDetailsLel = jobSummary.getChild("JobSummaryDetails");
            Element jobSummaryDetailLel = jobSummaryDetailsLel.getChild("JobSummaryDetail");
            // Only the first JobSummaryDetail is read; its completionCode becomes
            // "JobSummaryDetail Status".
            String completionCode = jobSummaryDetailLel.getAttributeValue("completionCode");
            jobDetailsMap.put("JobSummaryDetail Status", completionCode);
            listMap.add(jobDetailsMap);
        }
        return listMap;
    }


    /**
     * Returns the CosServer attribute that buildJobDefinition sets on the root, or null when there
     * is no root or no such attribute.
     */
    public String getCosServer() {
        Element rootElement = getRootElement();
        if (rootElement == null) {
            return null;
        }
        return rootElement.getAttributeValue("CosServer");
    }


    /**
     * Calls getRunData for its caching side effect, then reads CurrentServerJobId text from the
     * cached element. Returns null when RunData or that child is missing; buildJobDefinition
     * itself writes only a Step child.
     */
    public String getFiperJobId() {
        getRunData();
        if (this.runData != null) {
            return this.runData.getChildText("CurrentServerJobId");
        }
        return null;
    }


    /**
     * Returns the step id that buildJobDefinition stored in RunData for a single-step run. Returns
     * null for a full run, where no Step child exists, or when RunData is missing.
     */
    public String getStepRunId() {
        getRunData();
        if (this.runData != null) {
            return this.runData.getChildText("Step");
        }
        return null;
    }


    /**
     * Fills a model template for an upload or download data operation. Rules are generated first
     * because generateMultipleRules also stores REPLACE_LAST_ID, which the loop needs.
     * ADD_RULE_TYPE is replaced before ADD_RULE: ADD_RULE is a prefix of ADD_RULE_TYPE, so the
     * reverse order would turn each ADD_RULE_TYPE into the rule text followed by _TYPE. ADD_RULE
     * comes last, so the inserted rule XML is never searched for placeholders.
     */
    public static String buildDataOpJob(Context context, Map requestMap) throws Exception {
        String model = (String) requestMap.get("model");
        requestMap.put("ADD_RULE", generateMultipleRules(context, requestMap));
        String[] paramtoConvert = new String[]{REPLACE_PROCESS_ID, REPLACE_VERSION,
                REPLACE_DYNAMIC_ACTIVITY, REPLACE_STEP_ID, REPLACE_WORKING_DIR, REPLACE_LAST_ID, REPLACE_HOST, ADD_RULE_TYPE, "ADD_RULE"};
        for (String part : paramtoConvert) {
            // Any failure for a placeholder ends in a MatrixException naming that placeholder, and
            // the original exception is dropped. This covers a null model text, which fails on
            // REPLACE_PROCESS_ID, a non-String value, and a value that is null, empty or the text
            // "null".
            try {
                String replacement = (String) requestMap.get(part);
                if (null == replacement || "".equals(replacement) || "null".equals(replacement))
                    throw new MatrixException("Incorrect or missing param-->" + part);
                // The search text is quoted, so placeholder names match literally. The replacement
                // is quoted too, so '$' and '\' in it are inserted literally.
                model = model.replaceAll(Pattern.quote(part), Matcher.quoteReplacement(replacement));
            } catch (Exception e) {
                throw new MatrixException("Incorrect or missing param-->" + part);
            }
        }
        return model;
    }

    /**
     * Builds one rule XML string for the current REF_ID. The category id in ADD_RULE_CATEGORY is
     * swapped for that object's name; if the lookup throws, the value is left as it was. On later
     * calls from generateMultipleRules the key already holds a name, and the lookup is tried on
     * that name. model_key UploadModel or DownloadModel picks the generator; any other key gives
     * an empty rule. Any failure is rethrown as "Failed creating rule" without its cause.
     */
    private static String generateSingleRule(Context context, Map requestMap) throws MatrixException {
        try {
            String rule = "";

            String category = (String) requestMap.get(ADD_RULE_CATEGORY);
            try {
                DomainObject categoryId = new DomainObject(category);
                String categoryName = categoryId.getInfo(context, "name");
                requestMap.put(ADD_RULE_CATEGORY, categoryName);
            } catch (Exception e) { }

            if ("UploadModel".equals(requestMap.get("model_key"))) {
                rule = SimulationTool.generateUploadRule(context, requestMap);
            } else if ("DownloadModel".equals(requestMap.get("model_key"))) {
                rule = SimulationTool.generateDownloadRule(context, requestMap);
            }
            return rule;
        } catch (Exception e) {
            throw new MatrixException("Failed creating rule");
        }
    }

    /**
     * REF_ID holds comma-separated ids, and each id is put back into REF_ID before its rule is
     * generated. The rule root's name gets a running index appended, and its id is set to that
     * index. For REF_ID "p,q" and a rule named "R", the result is rules R1 (id 1) and R2 (id 2)
     * concatenated, and REPLACE_LAST_ID becomes "3", one past the last index. REF_ID is left
     * holding the last id, and a missing REF_ID throws on split.
     */
    private static String generateMultipleRules(Context context, Map requestMap) throws Exception {
        String ruleWterms = "";
        String ruleName;
        int idRegen = 1;
        String orignalValues = (String) requestMap.get("REF_ID");
        String[] ids = orignalValues.split(",");
        for (String id : ids) {
            requestMap.put("REF_ID", id);
            String rule = generateSingleRule(context, requestMap);
            // The rule text must parse as XML with a name attribute on its root element.
            Element ruleObj = XMLUtil.parseXML(rule).getRootElement();
            ruleName = ruleObj.getAttributeValue("name");
            ruleObj.setAttribute("name", ruleName + idRegen).setAttribute("id",
                    Integer.toString(idRegen));
            ruleWterms += XMLUtil.toXML(ruleObj);
            idRegen += 1;
        }
        requestMap.put(REPLACE_LAST_ID, Integer.toString(idRegen));
        return ruleWterms;
    }

    /**
     * Same build with isLocal false, so no local run is forced from the caller side.
     */
    public static boolean buildExe(Context context, Document doc, DomainObject dataObject, String exeObjectId, String simHostObject, String stepId, String executionMode) throws Exception {
        return buildExe(context, doc, dataObject, exeObjectId, simHostObject, stepId, executionMode, false);
    }


    /**
     * Builds the job model for dataObject, a simulation or simulation activity, and checks it into
     * exeObjectId as model.xml. With a non-empty stepId only the root and that one step are built;
     * otherwise every activity of the simulation is built. Returns the local-run flag accumulated
     * by getActivtyEXML across activities. It is static and synchronized so the shared static
     * fields serve one build at a time.
     */
    public synchronized static boolean buildExe(Context context, Document doc, DomainObject dataObject, String exeObjectId, String simHostObject, String stepId, String executionMode, boolean isLocal) throws Exception {
        boolean forceLocalRun = false;
        // Writes CosServer and a RunData element into the descriptor document, with a Step child
        // when stepId is set. This is separate from the model built below.
        buildJobDefinition(context, doc, stepId, executionMode);
        String modelName = "";
        String simobjectId = "";
        String attrTitleQuery = SimulationUtil.getAttributeSelect(context, "attribute_Title");
        StringList selectables = new StringList(3);
        selectables.add("id");
        selectables.add("name");
        selectables.add(attrTitleQuery);
        DomainObject sdo = dataObject;
        boolean isSimActivity = false;
        // isSimActivity is passed down so that, in multi-step activities, each step also gets an
        // ActivityTitle variable.
        if (sdo.isKindOf(context, TYPE_SIMULATION_ACTIVITY)) {
            isSimActivity = true;
        }
        // The Title attribute must be set, because a null title throws when it is copied below.
        Map _SimData = sdo.getInfo(context, selectables);
        simobjectId = (String) _SimData.get("id");
        String objectTitle = (String) _SimData.get(attrTitleQuery);
        // Keeps the title with its dots for the root's ActivityTitle variable. modelName replaces
        // every dot with an underscore, so "Wing.v2" becomes "Wing_v2".
        String topLevelTitle = new String(objectTitle);
        modelName = objectTitle.replace('.', '_');
        Simulation sim = new Simulation(simobjectId);
        List activities = sim.getActivities(context);
        Map internalIdMap = new HashMap();
        // The Definition document of the top object. The simulation path below reads its root, so
        // that path needs a Definition.
        Document doc1 = XmlTableUtil.getDocument(context, simobjectId, "attribute_Definition");
        String title = objectTitle;
        if (doc1 == null) {
            title = simobjectId;
        }
        SimulationActivity sca = new SimulationActivity(simobjectId);
        // This local shadows the static field of the same name; the value is copied into the field
        // just below.
        String rootInternalId = sca.getInternalId(context);
        String rootAppId = sca.getInfo(context, "physicalid");
        JobDescriptor.rootInternalId = rootInternalId;
        // internalIdMap mixes three kinds of keys in one map: internal id to object id, object id
        // to internal id, and activity title to object name. Sequence flows look up flow-item ids
        // in it, and getGatewayExpressionString looks up titles when rewriting conditions.
        internalIdMap.put(rootInternalId, simobjectId);
        internalIdMap.put(simobjectId, rootInternalId);
        // Only the exact type name "Simulation Activity" adds the root's title to the map.
        if ((sca.getType(context)).equals("Simulation Activity")) {
            internalIdMap.put(sca.getAttributeValue(context, ATTRIBUTE_TITLE), sca.getName());
        }
        // With a stepId the loop ends before reading any activity, so single-step runs register
        // only the root's ids. The building loop below has the same early break.
        for (Iterator actIter = activities.iterator(); actIter.hasNext(); ) {
            if (stepId != null && stepId.length() > 0) {
                break;
            }
            // Every activity's ids and title are registered before any component is built, so
            // flows and conditions in one activity can resolve activities handled later.
            Map activityMap = (Map) actIter.next();
            String childSimObjectId = (String) activityMap.get("id");
            SimulationActivity activity = new SimulationActivity(childSimObjectId);
            String activityInternalId = activity.getInternalId(context);
            internalIdMap.put(activityInternalId, childSimObjectId);
            internalIdMap.put(childSimObjectId, activityInternalId);
            internalIdMap.put(activity.getAttributeValue(context, ATTRIBUTE_TITLE), activity.getName());
        }
        // The model root carries the root internal id both as rootComponentId and as the
        // Properties modelId.
        Element modelEle = new Element("fiper_Model");
        modelEle.setAttribute("rootComponentId", rootInternalId);
        modelEle.setAttribute("version", "6.418.0");
        Element properties = new Element("Properties");
        properties.setAttribute("modelId", rootInternalId);
        properties.setAttribute("modelName", modelName);
        properties.setAttribute("modelVersion", "6.418.0");
        modelEle.addContent(properties);
        String strActivityType = SimulationUtil.getSchemaProperty(context, "type_SimulationActivity");
        // There are two shapes. A simulation activity is built by getActivtyEXML as the top
        // component, with an empty parent id and isExportDrop true. Anything else gets a Task
        // component assembled here from its Definition, and its activities are added by the loop
        // after.
        boolean isKindOf = SimulationUIUtil.checkifBOisKindOF(context, dataObject, new StringList(strActivityType), null);
        Element component = null;
        String jsonString = "";
        String simulationActId = "";
        HashMap mapParents = new HashMap();
        if (isKindOf) {
            simulationActId = "";
            String parentInternalId = simulationActId;
            // Cleared before and after so that a legacy flag found in this activity's execution
            // options does not carry into later activities or builds.
            legacyExportImport = false;
            forceLocalRun = getActivtyEXML(context, parentInternalId, simobjectId, modelEle, internalIdMap, mapParents, isKindOf, stepId, forceLocalRun, isSimActivity, isLocal);
            legacyExportImport = false;
            jsonString = "";
        } else {
            // The entry point of the simulation's own flow; it becomes a Controlflow from the
            // empty id to this child.
            Element rootEle = doc1.getRootElement();
            String childId = rootEle.getAttributeValue("firstChildID");
            Element componentEle = new Element("Component");
            componentEle.setAttribute("id", rootInternalId);
            componentEle.setAttribute("appid", rootAppId);
            componentEle.setAttribute("name", modelName);
            componentEle.setAttribute("parentId", "");
            componentEle.setAttribute("type", "com.lanvebex.sma.adapter.Task");
            // Each SequenceFlow becomes a Controlflow under the root, whose from and to keep the
            // flow-item ids as written.
            Element seqFlow = XmlTableUtil.getTable(doc1, "SequenceFlows", false);
            String fromId, toId, flowExecutionMode;
            if (seqFlow != null) {
                int b = 1;
                List seqFlows = seqFlow.getChildren("SequenceFlow");
                for (Iterator iter = seqFlows.iterator(); iter.hasNext(); b++) {
                    Element seqFlowEle = (Element) iter.next();
                    fromId = "";
                    String fromIdTmp = seqFlowEle.getAttributeValue("fromFlowItemID");
                    if (fromIdTmp != null && fromIdTmp.length() > 0) {
                        fromId = fromIdTmp;
                    }
                    String fromFlowId = "";
                    if (fromId != null && fromId.length() > 0) {
                        fromFlowId = (String) internalIdMap.get(fromId);
                    }
                    toId = "";
                    String toIdTmp = seqFlowEle.getAttributeValue("toFlowItemID");
                    if (toIdTmp != null && toIdTmp.length() > 0) {
                        toId = toIdTmp;
                    }
                    String toFlowId = "";
                    if (toId != null && toId.length() > 0) {
                        toFlowId = (String) internalIdMap.get(toId);
                    }
                    Element expression = seqFlowEle.getChild("Expression");
                    Element controlFlowEle = new Element("Controlflow");
                    controlFlowEle.setAttribute("from", fromId);
                    controlFlowEle.setAttribute("parentId", rootInternalId);
                    controlFlowEle.setAttribute("to", toId);
                    flowExecutionMode = seqFlowEle.getAttributeValue("executionMode");
                    // Flow condition rule shared with getActivtyEXML and getSequenceFlowsEXML.
                    // executionMode never adds a Cond of false, and conditional with an Expression
                    // adds a Cond built from the rewritten expression. Any other mode, a missing
                    // mode, or conditional without an Expression adds no Cond, which leaves the
                    // flow unconditional.
                    String cond = "true";
                    if (flowExecutionMode != null) {
                        if (flowExecutionMode.equalsIgnoreCase("never")) {
                            cond = "false";
                            Element condEle = new Element("Cond");
                            condEle.addContent(new CDATA(cond));
                            controlFlowEle.addContent(condEle);
                        } else if (flowExecutionMode.equalsIgnoreCase("conditional")) {
                            if (expression != null) {
                                getGatewayExpression(context, controlFlowEle, expression.getText(), internalIdMap);
                            }
                        }
                    }
                    componentEle.addContent(controlFlowEle);
                }
            }
            buildActivityTitle(componentEle, topLevelTitle);
            String parentId;
            // A firstChildID of "F1" adds <Controlflow from="" parentId=root to="F1"/>, the flow
            // that starts the simulation.
            if (childId != null && childId.length() > 0) {
                parentId = "";
                parentId = (String) internalIdMap.get(childId);
                Element controlFlowEle = new Element("Controlflow");
                controlFlowEle.setAttribute("from", "");
                controlFlowEle.setAttribute("parentId", rootInternalId);
                controlFlowEle.setAttribute("to", childId);
                componentEle.addContent(controlFlowEle);
            }
            // Simulation-level gateways become components of the conditional-gateway type,
            // parented on the root and each preceded by its Relationship. They are added to the
            // model before the root component itself.
            Element gateways = XmlTableUtil.getTable(doc1, "Gateways", false);
            if (gateways != null) {
                List gateWayList = gateways.getChildren("Gateway");
                Iterator gwIter = gateWayList.iterator();
                while (gwIter.hasNext()) {
                    Element gateway = (Element) gwIter.next();
                    fromId = gateway.getAttributeValue("id");
                    String name = gateway.getAttributeValue("name");
                    Element gwComp = new Element("Component");
                    gwComp.setAttribute("id", fromId);
                    gwComp.setAttribute("name", name);
                    gwComp.setAttribute("parentId", rootInternalId);
                    gwComp.setAttribute("type", "com.lanvebex.sma.adapter.condgateway");
                    Element relGw = new Element("Relationship");
                    relGw.setAttribute("child", fromId);
                    relGw.setAttribute("parent", rootInternalId);
                    modelEle.addContent(relGw);
                    modelEle.addContent(gwComp);
                }
            }
            // The root component always gets a fastpath variable set to true, the same shape that
            // addFastPathProperty builds.
            Element varEle = new Element("Variable");
            varEle.setAttribute("name", "fastpath");
            varEle.setAttribute("role", "Property");
            varEle.setAttribute("structure", "Scalar");
            varEle.setAttribute("type", "Boolean");
            Element valueEle = new Element("Value");
            jsonString = "true";
            valueEle.addContent(new CDATA(jsonString));
            varEle.addContent(valueEle);
            componentEle.addContent(varEle);
            // Parameters come first, then data flows, and the component is appended to the model
            // last, after its gateways.
            getParametersEXML(context, simobjectId, rootInternalId, componentEle);
            getDataFlowsEXML(context, rootInternalId, rootEle, componentEle);
            component = componentEle;
            modelEle.addContent(componentEle);
        }

        // Builds each child activity under its parent component. The parent starts as the internal
        // id of the activity's parent object and falls back to the root when that id is unmapped.
        // getActivtyParentInternalId overrides it when the parent object was recorded in
        // mapParents as holding a subflow step.
        for (Iterator actIter = activities.iterator(); actIter.hasNext(); ) {
            if (stepId != null && stepId.length() > 0) {
                break;
            }
            Map activityMap = (Map) actIter.next();
            String childSimObjectId = (String) activityMap.get("id");
            String parentSimObjectId = "";
            SimulationActivity activity = new SimulationActivity(childSimObjectId);
            String relationshipName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
            StringList fieldList = new StringList(2);
            fieldList.add("id");
            // The parent is read over the simulation-activity relationship. With no parent, the id
            // stays empty, the lookup misses, and the root is used.
            Map parentMap = activity.getRelatedObject(context, relationshipName, false, fieldList, null);
            if (parentMap != null) {
                parentSimObjectId = (String) parentMap.get("id");
            }
            String componentParentId = (String) internalIdMap.get(parentSimObjectId);
            if (componentParentId == null || componentParentId.length() <= 0) {
                componentParentId = rootInternalId;
            }
            String parentNewId = getActivtyParentInternalId(context, rootInternalId, childSimObjectId, internalIdMap, mapParents);
            if (parentNewId != null && parentNewId.length() > 0) {
                componentParentId = parentNewId;
            }
            legacyExportImport = false;
            forceLocalRun = getActivtyEXML(context, componentParentId, childSimObjectId, modelEle, internalIdMap, mapParents, false, stepId, forceLocalRun, isSimActivity, isLocal);
            // A legacy flag set while building this child activity also marks the simulation's
            // root component as updatePLM false.
            if (legacyExportImport) {
                component.setAttribute("updatePLM", "false");
            }
            legacyExportImport = false;
        }
        String jobDescriptorFile = "";
        String simSpi_JobDefinitionFileEnc = "UTF-8";
        // A fresh UUID-named folder under java.io.tmpdir keeps each build's model.xml apart;
        // checkinFile is given the folder and the file name.
        String simSpi_Tmpdir = System.getProperty("java.io.tmpdir") + java.io.File.separator;
        String folderPath = simSpi_Tmpdir + UUID.randomUUID();

        java.io.File randomfolder = new java.io.File(folderPath);
        // The UUID-named folder normally does not exist yet; an existing one is reused as it is.
        if (randomfolder.exists()) {
            System.out.println("files exist");
        } else {
            randomfolder.mkdirs();
        }

        // The name model.xml is what getJobExecutionOptions later searches the job's files for.
        java.io.File xmlFile = new java.io.File(folderPath, "model.xml");
        // The XML declaration is prepended by hand, and the model is indented by two spaces before
        // being written as UTF-8.
        jobDescriptorFile = "<?xml version='1.0' encoding='UTF-8' ?>" + XMLUtil.toIndentedXML(modelEle, "  ");
        XMLUtil.writeXMLFile(jobDescriptorFile, xmlFile, simSpi_JobDefinitionFileEnc);
        BusinessObject exeBo = new BusinessObject(exeObjectId);
        exeBo.checkinFile(context, true, true, "", "generic", "model.xml", folderPath);
        // The file is deleted before the folder because File.delete removes a directory only when
        // it is empty.
        xmlFile.delete();
        randomfolder.delete();
        return forceLocalRun;
    }


    /**
     * Returns the component id to use as the parent for an activity. When the activity has a
     * parent object, the result is that object's entry in mapParents, which buildStepsEXML and
     * getSubFlowEXML set to the id of a subflow step inside that object. A parent with no entry
     * gives null, and the caller keeps its own choice. With no parent object, the result is
     * rootInternalId when the empty key is unmapped, otherwise the empty string.
     */
    private static String getActivtyParentInternalId(Context context, String rootInternalId, String simulationActId, Map internalIdMap, Map mapParents) throws Exception {
        String parentInternalId = "";
        String strParentChildrenObjectId = "";
        SimulationActivity activity = new SimulationActivity(simulationActId);
        String relationshipName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
        StringList fieldList = new StringList(2);
        fieldList.add("id");
        Map activityMap = activity.getRelatedObject(context, relationshipName, false, fieldList, null);
        if (activityMap != null) {
            strParentChildrenObjectId = (String) activityMap.get("id");
        }
        if (strParentChildrenObjectId != null && strParentChildrenObjectId.length() > 0) {
            parentInternalId = (String) mapParents.get(strParentChildrenObjectId);
        } else {
            String mappedId = (String) internalIdMap.get(strParentChildrenObjectId);
            if (mappedId == null || mappedId.length() <= 0) {
                parentInternalId = rootInternalId;
            }
        }
        return parentInternalId;
    }


    /**
     * Adds one activity to the model and returns the updated local-run flag. Unless an earlier
     * activity already forced a local run, its Host affinity, SOLVE_HOST and BATCH_HOST are
     * checked for localhost. The shape depends on the Workflow's Children. No Children gives a
     * Task with containsteps false. Several items, an export drop, or a single item that pauses
     * after gives a Task with containsteps true and separate step components. One plain item
     * collapses into one step component, and zero items give a bare Task.
     */
    private static boolean getActivtyEXML(Context context, String parentInternalId, String activityObjectId, Element rootElement, Map internalIdMap, Map mapParents, boolean isExportDrop, String stepId, boolean forceLocalRun, boolean isSimActivity, boolean isLocal) throws Exception {
        Document doc = XmlTableUtil.getDocument(context, activityObjectId, "attribute_Definition");
        Document parameterdoc = XmlTableUtil.getDocument(context, activityObjectId, "attribute_Parameters");
        // The parameters are converted to a W3C DOM so that the SOLVE_HOST and BATCH_HOST values
        // can be found by XPath.
        org.w3c.dom.Document XParameterDocument = new DOMOutputter().output(parameterdoc);
        DomainObject dObj = new DomainObject(activityObjectId);
        String appId = dObj.getInfo(context, "physicalid");
        SimulationActivity sca = new SimulationActivity(activityObjectId);
        String activityTitle = sca.getAttributeValue(context, ATTRIBUTE_TITLE);
        activityTitle = activityTitle.replace('.', '_');
        // getName gives the object name, which forms the first half of the component name.
        String parentTitle = sca.getName(context);
        parentTitle = parentTitle.replace('.', '_');
        // The component name is objectName#title with dots replaced, so name "A.1" and title
        // "Mesh.v" give "A_1#Mesh_v".
        String objectTitle = parentTitle + "#" + activityTitle;
        String basicId = "";
        Document actDocument = XmlTableUtil.getDocument(context, activityObjectId, "attribute_Definition");
        Element rootEle = actDocument.getRootElement();
        basicId = rootEle.getAttributeValue("id");
        Element rootActEle = doc.getRootElement();
        // The scan only runs while forceLocalRun is false, so across activities the flag can go
        // from false to true but never back.
        if (!forceLocalRun) {
            org.w3c.dom.Document strExecOption = XmlTableUtil.parseattributeXML(sca.getAttributeDefinition(context));
            org.w3c.dom.Element Affinitiesvalue = W3CUtil.findElement(strExecOption, "//Properties/Property[@name='affinities']/Property[@name='Host']/Value");
            org.w3c.dom.Element drmModeValue = W3CUtil.findElement(strExecOption, "//Properties/Property[@name='drmMode']/Value");
            String drmMode = "";
            // A missing drmMode property counts as the default mode literal, which the localhost
            // branch below treats as allowing a forced local run.
            if (drmModeValue == null) {
                drmMode = "fiper";
            } else {
                drmMode = drmModeValue.getTextContent();
            }

            // This branch applies when the Host affinity contains localhost, case ignored. An
            // isExecutable value of true forces a local run, and any other value does not. With no
            // isExecutable value, only the default drm mode forces it. For example, Host
            // "LocalHost:1" with no isExecutable and no drmMode gives true.
            if (Affinitiesvalue != null) {
                String strAffinitiesvalueHost;
                strAffinitiesvalueHost = Affinitiesvalue.getTextContent();
                strAffinitiesvalueHost = strAffinitiesvalueHost.toLowerCase();
                if (strAffinitiesvalueHost.contains("localhost")) {
                    org.w3c.dom.Element runLocationvalue = W3CUtil.findElement(strExecOption, "FlowItem/ExecutionConfig/Properties/Property[@name='isExecutable']/Value");
                    if (runLocationvalue != null) {
                        String strRunLocationvalue = runLocationvalue.getTextContent();
                        if (strRunLocationvalue.equalsIgnoreCase("true")) forceLocalRun = true;
                        else forceLocalRun = false;
                    } else if (drmMode.equalsIgnoreCase("fiper")) {
                        forceLocalRun = true;
                    }
                } else {
                    // A remote host still forces local execution for Reference steps whose
                    // SOLVE_HOST, or failing that BATCH_HOST, names localhost. These checks are
                    // case-sensitive, unlike the Host check. Example: SOLVE_HOST "node1" and
                    // BATCH_HOST "localhost" with no isExecutable value give true.
                    org.w3c.dom.Element isReferenceStepValue = W3CUtil.findElement(strExecOption, "//StepConfig");
                    if (isReferenceStepValue != null && isReferenceStepValue.getAttribute("extensionName").equalsIgnoreCase("com.lanvebex.smacomponent.Reference")) {
                        org.w3c.dom.Element solveHostvalue = W3CUtil.findElement(XParameterDocument, "//ParameterList/Parameter[@name='SOLVE_HOST']/Value");
                        if (solveHostvalue != null) {
                            String strSolveHostvalue = solveHostvalue.getTextContent();
                            if (strSolveHostvalue.contains("localhost")) {
                                org.w3c.dom.Element runLocationvalue = W3CUtil.findElement(strExecOption, "FlowItem/ExecutionConfig/Properties/Property[@name='isExecutable']/Value");
                                if (runLocationvalue != null) {
                                    String strRunLocationvalue = runLocationvalue.getTextContent();
                                    if (strRunLocationvalue.equalsIgnoreCase("true")) forceLocalRun = true;
                                    else forceLocalRun = false;
                                } else forceLocalRun = true;
                            } else {
                                forceLocalRun = false;
                            }
                        }
                        if (!forceLocalRun) {
                            org.w3c.dom.Element batchHostvalue = W3CUtil.findElement(XParameterDocument, "//ParameterList/Parameter[@name='BATCH_HOST']/Value");
                            if (batchHostvalue != null) {
                                String strBatchHostValue = batchHostvalue.getTextContent();
                                if (strBatchHostValue.contains("localhost")) {
                                    org.w3c.dom.Element runLocationvalue = W3CUtil.findElement(strExecOption, "FlowItem/ExecutionConfig/Properties/Property[@name='isExecutable']/Value");
                                    if (runLocationvalue != null) {
                                        String strRunLocationvalue = runLocationvalue.getTextContent();
                                        if (strRunLocationvalue.equalsIgnoreCase("true")) forceLocalRun = true;
                                        else forceLocalRun = false;
                                    } else forceLocalRun = true;
                                } else {
                                    forceLocalRun = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a Host affinity, the same Reference-step checks of SOLVE_HOST and then
                // BATCH_HOST apply.
                org.w3c.dom.Element isReferenceStepValue = W3CUtil.findElement(strExecOption, "//StepConfig");
                if (isReferenceStepValue != null && isReferenceStepValue.getAttribute("extensionName").equalsIgnoreCase("com.lanvebex.smacomponent.Reference")) {
                    org.w3c.dom.Element solveHostvalue = W3CUtil.findElement(XParameterDocument, "//ParameterList/Parameter[@name='SOLVE_HOST']/Value");
                    if (solveHostvalue != null) {
                        String strSolveHostvalue = solveHostvalue.getTextContent();
                        if (strSolveHostvalue.contains("localhost")) {
                            org.w3c.dom.Element runLocationvalue = W3CUtil.findElement(strExecOption, "FlowItem/ExecutionConfig/Properties/Property[@name='isExecutable']/Value");
                            if (runLocationvalue != null) {
                                String strRunLocationvalue = runLocationvalue.getTextContent();
                                if (strRunLocationvalue.equalsIgnoreCase("true")) forceLocalRun = true;
                                else forceLocalRun = false;
                            } else forceLocalRun = true;
                        } else {
                            forceLocalRun = false;
                        }
                    }
                    if (!forceLocalRun) {
                        org.w3c.dom.Element batchHostvalue = W3CUtil.findElement(XParameterDocument, "//ParameterList/Parameter[@name='BATCH_HOST']/Value");
                        if (batchHostvalue != null) {
                            String strBatchHostValue = batchHostvalue.getTextContent();
                            if (strBatchHostValue.contains("localhost")) {
                                org.w3c.dom.Element runLocationvalue = W3CUtil.findElement(strExecOption, "FlowItem/ExecutionConfig/Properties/Property[@name='isExecutable']/Value");
                                if (runLocationvalue != null) {
                                    String strRunLocationvalue = runLocationvalue.getTextContent();
                                    if (strRunLocationvalue.equalsIgnoreCase("true")) forceLocalRun = true;
                                    else forceLocalRun = false;
                                } else forceLocalRun = true;
                            } else {
                                forceLocalRun = false;
                            }
                        }
                    }
                }
            }
        }

        // An activity without Implementations adds nothing to the model. One with Implementations
        // must have a Workflow child.
        Element implEle = rootActEle.getChild("Implementations");
        if (implEle == null) {
            return forceLocalRun;
        }
        Element workFlowEle = implEle.getChild("Workflow");
        Element children = workFlowEle.getChild("Children");

        // With no Children list the activity is a single Task whose id is the Definition root id.
        // It gets control flows from its SequenceFlows, an entry flow to firstChildID, and
        // gateways in full runs only.
        if (children == null) {
            Element relationshipEle = new Element("Relationship");
            relationshipEle.setAttribute("child", basicId);
            relationshipEle.setAttribute("parent", parentInternalId);
            Element childEle = new Element("Component");
            childEle.setAttribute("id", basicId);
            childEle.setAttribute("appid", appId);
            childEle.setAttribute("name", objectTitle);
            childEle.setAttribute("parentId", parentInternalId);
            childEle.setAttribute("type", "com.lanvebex.sma.adapter.Task");
            childEle.setAttribute("containsteps", "false");
            buildActivityTitle(childEle, activityTitle);
            String firstChildId = doc.getRootElement().getAttributeValue("firstChildID");
            Element seqFlow = XmlTableUtil.getTable(doc, "SequenceFlows", false);
            String fromId = "";
            String fromFlowId = "";
            String toId, executionMode;
            if (seqFlow != null) {
                int b = 1;
                List seqFlows = seqFlow.getChildren("SequenceFlow");
                fromFlowId = "";
                String toFlowId = "";
                for (Iterator iter = seqFlows.iterator(); iter.hasNext(); b++) {
                    Element seqFlowEle = (Element) iter.next();
                    fromId = "";
                    String fromIdTmp = seqFlowEle.getAttributeValue("fromFlowItemID");
                    if (fromIdTmp != null && fromIdTmp.length() > 0) {
                        fromId = fromIdTmp;
                    }
                    fromFlowId = "";
                    if (fromId != null && fromId.length() > 0) {
                        fromFlowId = (String) internalIdMap.get(fromId);
                    }
                    toId = "";
                    String toIdTmp = seqFlowEle.getAttributeValue("toFlowItemID");
                    if (toIdTmp != null && toIdTmp.length() > 0) {
                        toId = toIdTmp;
                    }
                    toFlowId = "";
                    if (toId != null && toId.length() > 0) {
                        toFlowId = (String) internalIdMap.get(toId);
                    }
                    Element expression = seqFlowEle.getChild("Expression");
                    Element controlFlowEle = new Element("Controlflow");
                    controlFlowEle.setAttribute("from", fromId);
                    controlFlowEle.setAttribute("parentId", basicId);
                    controlFlowEle.setAttribute("to", toId);

                    executionMode = seqFlowEle.getAttributeValue("executionMode");
                    String cond = "true";
                    if (executionMode != null) {
                        if (executionMode.equalsIgnoreCase("never")) {
                            cond = "false";
                            Element condEle = new Element("Cond");
                            condEle.addContent(new CDATA(cond));
                            controlFlowEle.addContent(condEle);
                        } else if (executionMode.equalsIgnoreCase("conditional")) {
                            if (expression != null) {
                                getGatewayExpression(context, controlFlowEle, expression.getText(), internalIdMap);
                            }
                        }
                    }
                    childEle.addContent(controlFlowEle);
                }
            }
            String fromName = "";
            if (firstChildId != null && firstChildId.length() > 0) {
                fromName = "";
                fromName = (String) internalIdMap.get(firstChildId);
                Element controlFlowEle = new Element("Controlflow");
                controlFlowEle.setAttribute("from", "");
                controlFlowEle.setAttribute("parentId", basicId);
                controlFlowEle.setAttribute("to", firstChildId);
                childEle.addContent(controlFlowEle);
            }
            if (stepId == null || stepId.isEmpty()) {
                getGateways(context, doc, basicId, rootElement);
            }
            // Uses the caller's isLocal, not a step-derived value, as the executable option.
            getExecutionConfigEXML(basicId, rootEle, null, childEle, false, isLocal);
            getParametersEXML(context, activityObjectId, basicId, childEle);
            getDataFlowsEXML(context, basicId, rootEle, childEle);
            // The Relationship is added before its Component, the same order used throughout the
            // model.
            rootElement.addContent(relationshipEle);
            rootElement.addContent(childEle);
            return forceLocalRun;
        } else {
            // itemCount counts only direct FlowItem children of the Workflow's Children.
            List flowItemsList = children.getChildren("FlowItem");
            int itemCount = flowItemsList.size();
            String pauseBefore = "false";
            Element flowItem = null;
            String wfType = "";
            boolean localRun = isLocal;
            String genTitle = activityTitle;
            Element genComponent;
            Element relationshipEle;
            // A single-step run always takes the wrapper branch below, because the count is forced
            // to one and isExportDrop to true. The step must exist, since a null step is passed on
            // to buildStepsEXML. Subflow steps are rejected with a localized error, and Upload or
            // Download steps force a local run.
            if (stepId != null && stepId.length() > 0) {
                itemCount = 1;
                isExportDrop = true;
                Element flowItem1 = sca.getStepElement(context, stepId);
                if (flowItem1 == null) {
                    flowItem = flowItem1;
                } else {
                    if (isSubflowStep(flowItem1)) {
                        throw new Exception(SimulationUtil.getI18NString(context, "Error.Job.SubflowStepExecution"));
                    }
                    flowItem = flowItem1;
                    Element flowItemExecutionEle = flowItem1.getChild("StepConfig");
                    if (flowItemExecutionEle != null) {
                        wfType = flowItemExecutionEle.getAttributeValue("extensionName");
                    }
                    if (wfType.equalsIgnoreCase("com.lanvebex.sma.adapter.Upload") || wfType.equalsIgnoreCase("com.lanvebex.sma.adapter.Download")) {
                        localRun = true;
                    }
                }
            } else if (itemCount == 1) {
                Element flowItemEle = (Element) flowItemsList.get(0);
                pauseBefore = flowItemEle.getAttributeValue("pauseAfter");
            }
            if (pauseBefore == null) {
                pauseBefore = "false";
            }
            // Example: three flow items give a Relationship and a Task with containsteps true for
            // the activity, then one component per item from buildStepsEXML, each parented on the
            // activity id.
            if (itemCount > 1 || isExportDrop || pauseBefore.equalsIgnoreCase("true")) {
                relationshipEle = new Element("Relationship");
                relationshipEle.setAttribute("child", basicId);
                relationshipEle.setAttribute("parent", parentInternalId);
                genComponent = new Element("Component");
                genComponent.setAttribute("id", basicId);
                genComponent.setAttribute("appid", appId);
                genComponent.setAttribute("name", objectTitle);
                genComponent.setAttribute("parentId", parentInternalId);
                genComponent.setAttribute("type", "com.lanvebex.sma.adapter.Task");
                genComponent.setAttribute("containsteps", "true");
                buildActivityTitle(genComponent, activityTitle);
                if (stepId == null || stepId.isEmpty()) {
                    getGateways(context, doc, basicId, rootElement);
                }
                // The execution config here uses localRun, which a single Upload or Download step
                // may have turned on.
                getExecutionConfigEXML(basicId, rootEle, null, genComponent, false, localRun);
                if (legacyExportImport) {
                    genComponent.setAttribute("updatePLM", "false");
                }
                // The Workflow's own firstChildID, not the Definition root's, starts the step
                // flows.
                String flowItemId = workFlowEle.getAttributeValue("firstChildID");
                Element flowItems = workFlowEle.getChild("SequenceFlows");
                // A single-step run gets only entry and exit flows for the chosen step; a full run
                // copies the Workflow's SequenceFlows.
                if (stepId != null && stepId.length() > 0) {
                    getSingleStepSequenceFlow(basicId, stepId, genComponent);
                } else {
                    getSequenceFlowsEXML(context, basicId, flowItemId, flowItems, genComponent, internalIdMap);
                }
                getParametersEXML(context, activityObjectId, basicId, genComponent);
                getDataFlowsEXML(context, basicId, rootEle, genComponent);
                // An export drop, meaning the top activity or a single-step run, adds no
                // Relationship for the wrapper, only the component.
                if (!isExportDrop) {
                    rootElement.addContent(relationshipEle);
                }
                rootElement.addContent(genComponent);

                if (stepId != null && stepId.length() > 0) {
                    buildStepsEXML(context, parentInternalId, basicId, activityObjectId, flowItem, rootElement, false, mapParents, internalIdMap, true, genTitle, isSimActivity, localRun);
                } else {
                    for (Iterator fIter = flowItemsList.iterator(); fIter.hasNext(); ) {
                        Element flowItemTmp = (Element) fIter.next();
                        buildStepsEXML(context, parentInternalId, basicId, activityObjectId, flowItemTmp, rootElement, false, mapParents, internalIdMap, false, genTitle, isSimActivity, localRun);
                    }
                }
            } else {
                // An empty Children list gives a plain Task with no steps and returns before the
                // local-run merge below.
                if (itemCount != 1) {
                    relationshipEle = new Element("Relationship");
                    relationshipEle.setAttribute("child", basicId);
                    relationshipEle.setAttribute("parent", parentInternalId);
                    genComponent = new Element("Component");
                    genComponent.setAttribute("id", basicId);
                    genComponent.setAttribute("appid", appId);
                    genComponent.setAttribute("name", objectTitle);
                    genComponent.setAttribute("parentId", parentInternalId);
                    genComponent.setAttribute("type", "com.lanvebex.sma.adapter.Task");
                    genComponent.setAttribute("containsteps", "false");
                    getExecutionConfigEXML(basicId, rootEle, null, genComponent, false, localRun);
                    getParametersEXML(context, activityObjectId, basicId, genComponent);
                    getDataFlowsEXML(context, basicId, rootEle, genComponent);
                    rootElement.addContent(relationshipEle);
                    rootElement.addContent(genComponent);
                    return forceLocalRun;
                }
                // With exactly one non-pausing item, buildStepsEXML is called with isExportDrop
                // true. The step then takes the activity's id and parent and stands in for the
                // activity as one component.
                Element firstChild = (Element) flowItemsList.get(0);
                buildStepsEXML(context, parentInternalId, basicId, activityObjectId, firstChild, rootElement, true, mapParents, internalIdMap, false, genTitle, isSimActivity, localRun);
            }
            // The result is the earlier flag or localRun; for example, an earlier false with
            // isLocal true returns true.
            forceLocalRun = forceLocalRun ? true : localRun;
        }
        return forceLocalRun;
    }


    /**
     * Reads the plain type attribute, not the xsi-namespaced one that buildStepsEXML checks, and
     * matches the subflow step type ignoring case.
     */
    private static boolean isSubflowStep(Element flowItem) {
        String wfType = flowItem.getAttributeValue("type");
        if (wfType != null && wfType.length() > 0) {
            if (wfType.equalsIgnoreCase("wfcmm:runSubFlowStepType")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Adds one flow item, and recursively its children, to the model root. With isExportDrop true,
     * the step reuses the activity's id (componentId) and parent and carries the activity's title,
     * parameters, gateways, data flows and merged execution options; otherwise it is a child of
     * componentId. getActivtyEXML passes the two maps in swapped order: the parameter named
     * internalIdMap is buildExe's mapParents, so the subflow entries written here land there.
     */
    private static void buildStepsEXML(Context context, String parentInternalId, String componentId, String parentId, Element flowItem, Element rootElement, boolean isExportDrop, Map internalIdMap, Map mapParents, boolean isSingleStep, String genTitle, boolean isGriddableActivity, boolean isLocal) throws Exception {
        String wfType = "";
        String activityTitle = "";
        String interactiveType = flowItem.getAttributeValue("interactiveType");
        String pauseBefore = flowItem.getAttributeValue("pauseBefore");
        String pauseAfter = flowItem.getAttributeValue("pauseAfter");
        String id;
        String basicId = id = flowItem.getAttributeValue("id");
        String name;
        String steptitle = name = flowItem.getAttributeValue("name");
        // parentId is the activity's object id; its physicalid becomes the appid of this step and
        // of its plugins.
        DomainObject dObj = new DomainObject(parentId);
        String appId = dObj.getInfo(context, "physicalid");
        String parentName = "";
        String parentTitle = dObj.getName(context);
        parentTitle = parentTitle.replace('.', '_');
        // An export drop names the component objectName#title; otherwise the name is
        // objectName#stepName. Dots are replaced only in the object name and title, so object
        // "ACT.1" with step "Solve" gives "ACT_1#Solve".
        if (isExportDrop) {
            parentName = dObj.getAttributeValue(context, ATTRIBUTE_TITLE);
            parentName = parentName.replace('.', '_');
            activityTitle = parentTitle + "#" + parentName;
        } else {
            activityTitle = parentTitle + "#" + name;
        }
        String componentParentId = "";
        Namespace xsiNamespace = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        String flowItemType = flowItem.getAttributeValue("type", xsiNamespace);
        Element flowItemExecutionEle = flowItem.getChild("StepConfig");
        if (flowItemExecutionEle != null) {
            wfType = flowItemExecutionEle.getAttributeValue("extensionName");
        }
        String cond;
        if (isExportDrop) {
            basicId = componentId;
            componentParentId = parentInternalId;
        } else {
            componentParentId = componentId;
        }
        // A flow item whose xsi:type is the subflow step type is handed to getSubFlowEXML. It gets
        // none of the variables, plugins or child handling below.
        if (flowItemType != null && flowItemType.length() > 0 && flowItemType.equalsIgnoreCase("wfcmm:runSubFlowStepType")) {
            getSubFlowEXML(context, parentInternalId, componentId, parentId, id, flowItem, rootElement, internalIdMap, mapParents);
        } else {
            Element relationshipEle = new Element("Relationship");
            relationshipEle.setAttribute("child", basicId);
            relationshipEle.setAttribute("parent", componentParentId);
            rootElement.addContent(relationshipEle);
            Element childEle = new Element("Component");
            childEle.setAttribute("id", basicId);
            childEle.setAttribute("appid", appId);
            childEle.setAttribute("name", activityTitle);
            childEle.setAttribute("parentId", componentParentId);
            childEle.setAttribute("type", wfType);
            // Starts from isLocal. A single-step Upload or Download also forces it on and adds a
            // manual variable set to TRUE.
            boolean execconfigExecutableOption = isLocal;
            if (isSingleStep && (wfType.equalsIgnoreCase("com.lanvebex.sma.adapter.Upload") || wfType.equalsIgnoreCase("com.lanvebex.sma.adapter.Download"))) {
                execconfigExecutableOption = true;
                Element varEle = new Element("Variable");
                varEle.setAttribute("name", "manual");
                varEle.setAttribute("role", "Property");
                varEle.setAttribute("structure", "Scalar");
                varEle.setAttribute("type", "Boolean");
                Element valueEle = new Element("Value");
                cond = "TRUE";
                valueEle.setText(cond);
                varEle.addContent(valueEle);
                childEle.addContent(varEle);
            }
            // interactiveType, pauseBefore and pauseAfter are copied onto the component only when
            // they are non-empty.
            if (interactiveType != null && interactiveType.length() > 0) {
                childEle.setAttribute("interactiveType", interactiveType);
            }
            if (pauseBefore != null && pauseBefore.length() > 0) {
                childEle.setAttribute("pauseBefore", pauseBefore);
            }
            if (pauseAfter != null && pauseAfter.length() > 0) {
                childEle.setAttribute("pauseAfter", pauseAfter);
            }
            // StepTitle holds the raw step name, dots included.
            buildStepTitle(childEle, steptitle);
            if (legacyExportImport) {
                Element varEle = new Element("Variable");
                varEle.setAttribute("name", "legacyExportImport");
                varEle.setAttribute("role", "Property");
                varEle.setAttribute("structure", "Scalar");
                varEle.setAttribute("type", "Boolean");
                Element valueEle = new Element("Value");
                cond = "TRUE";
                valueEle.setText(cond);
                varEle.addContent(valueEle);
                childEle.setAttribute("updatePLM", "false");
                childEle.addContent(varEle);
            }
            Element executionEle = null;
            // For an export drop, the activity's execution options are merged with this step's.
            // Otherwise the step gets an affinities variable whose Group is the activity's
            // location group, or componentId when none is set, and its host is forced to localhost
            // when the executable option is on.
            if (isExportDrop) {
                buildActivityTitle(childEle, parentName);
                getParametersEXML(context, parentId, basicId, childEle);
                Document doc2 = XmlTableUtil.getDocument(context, parentId, "attribute_Definition");
                getGateways(context, doc2, basicId, rootElement);
                Element rootActEle = doc2.getRootElement();
                if (rootActEle != null) {
                    // The returned affinities element is the one that later receives any
                    // application properties found in the step's configuration.
                    executionEle = mergeAndWriteSingleStepActvityExecOptionsEXML(basicId, rootActEle, flowItem, childEle, execconfigExecutableOption);
                    getDataFlowsEXML(context, basicId, rootActEle, childEle);
                }
            } else {
                // Steps built for a simulation activity also carry the activity title as an
                // ActivityTitle variable.
                if (isGriddableActivity && genTitle != null) {
                    Element recalTitleEle = buildActivityTitleForStep(genTitle);
                    childEle.addContent(recalTitleEle);
                }
                String locationGroupName;
                Document activityDoc = XmlTableUtil.getDocument(context, parentId, "attribute_Definition");
                Element rootActEle = activityDoc.getRootElement();
                locationGroupName = getLocationGroupNameProperty(rootActEle, componentId);
                if (locationGroupName != null && locationGroupName.length() > 0) {
                    executionEle = handleForcedLocalRunAndLocationGroupVariable(childEle, basicId, locationGroupName, execconfigExecutableOption);
                } else {
                    executionEle = handleForcedLocalRunAndLocationGroupVariable(childEle, basicId, componentId, execconfigExecutableOption);
                }
            }
            // StepConfig properties become step variables. A missing or String type maps to the
            // String datatype name and File maps to the File one; other types pass through.
            // Aggregate types nest through buildAggregateVaraibleEXML, array valuetypes copy every
            // Value, and other properties become scalars with any Expression copied.
            if (flowItemExecutionEle != null) {
                Element properties = flowItemExecutionEle.getChild("Properties");
                if (properties != null) {
                    List propertyList = properties.getChildren("Property");
                    for (Iterator Proiter = propertyList.iterator(); Proiter.hasNext(); ) {
                        Element propertyEle = (Element) Proiter.next();
                        if (propertyEle != null) {
                            String propName = propertyEle.getAttributeValue("name");
                            if (propName == null) {
                                propName = "";
                            }
                            String propTag = propertyEle.getAttributeValue("tag");
                            String propType = propertyEle.getAttributeValue("type");
                            String valueType = propertyEle.getAttributeValue("valuetype");
                            if (propType == null) {
                                propType = "com.engineous.datatype.String";
                            } else if (propType.equalsIgnoreCase("String")) {
                                propType = "com.engineous.datatype.String";
                            } else if (propType.equalsIgnoreCase("File")) {
                                propType = "com.engineous.datatype.File";
                            }
                            if (valueType == null) {
                                valueType = "single";
                            }
                            if (propType.equalsIgnoreCase("aggregate")) {
                                buildAggregateVaraibleEXML(childEle, basicId, propertyEle, propName);
                            } else {
                                Element valueEle = propertyEle.getChild("Value");
                                Element expressionEle = propertyEle.getChild("Expression");
                                // A property without a Value gets an empty one, so every scalar
                                // property yields a Variable with a Value child.
                                if (valueEle == null) {
                                    valueEle = new Element("Value");
                                }
                                if (valueEle != null) {
                                    Element varEle = new Element("Variable");
                                    String mode = propertyEle.getAttributeValue("mode");
                                    if (mode != null && mode.length() > 0) {
                                        varEle.setAttribute("mode", mode);
                                    }
                                    varEle.setAttribute("name", propName);
                                    if (propTag != null) {
                                        varEle.setAttribute("tag", propTag);
                                    }
                                    varEle.setAttribute("role", "Property");
                                    varEle.setAttribute("type", propType);

                                    // Array properties take dims from arraydim and sizeable from
                                    // sizable, which defaults to true. They copy every Value of
                                    // the source property.
                                    if (valueType.equalsIgnoreCase("array")) {
                                        String sizeable;
                                        varEle.setAttribute("structure", "Array");
                                        varEle.setAttribute("dims", propertyEle.getAttributeValue("arraydim"));
                                        sizeable = propertyEle.getAttributeValue("sizable");
                                        if (sizeable == null) {
                                            sizeable = "true";
                                        }
                                        varEle.setAttribute("sizeable", sizeable);
                                        List aValueList = propertyEle.getChildren("Value");
                                        for (Iterator valIter = aValueList.iterator(); valIter.hasNext(); ) {
                                            Element aValue = (Element) valIter.next();
                                            varEle.addContent((Element) aValue.clone());
                                        }
                                    } else {

                                        // PredefinedCommandOptions holds XML in CDATA that names
                                        // an application. The XML is reparsed; when it carries a
                                        // relationId and Values, those are passed to
                                        // buildConnectorOptionsValueEXML, and the CDATA is
                                        // rewritten in place on the source StepConfig. appName and
                                        // appVersion then go to the affinities variable. A CDATA
                                        // of exactly two double-quote characters is treated as no
                                        // value.
                                        if (propName.equalsIgnoreCase("PredefinedCommandOptions")) {
                                            if (valueEle != null) {
                                                String appName = "";
                                                String appVersion = "";
                                                Iterator itr = valueEle.getContent().iterator();
                                                while (itr.hasNext()) {
                                                    Object obj = itr.next();
                                                    if (obj instanceof CDATA) {
                                                        CDATA cdataele = (CDATA) obj;
                                                        String value = cdataele.getText();
                                                        boolean defaultvalue = false;
                                                        defaultvalue = "\"\"".equals(value);
                                                        if (value != null && value.length() > 0 && !defaultvalue) {
                                                            Document doc2 = XmlTableUtil.toDocument(value);
                                                            Element valueRootEle = doc2.getRootElement();
                                                            appName = valueRootEle.getAttributeValue("appName");
                                                            appVersion = valueRootEle.getAttributeValue("appVersion");
                                                            String strRelId = valueRootEle.getAttributeValue("relationId");
                                                            if (strRelId != null && strRelId.length() > 0) {
                                                                Element valuesEle = valueRootEle.getChild("Values");
                                                                if (valuesEle != null) {
                                                                    SimulationActivity simulationActivity = new SimulationActivity(parentId);
                                                                    simulationActivity.buildConnectorOptionsValueEXML(context, valuesEle, strRelId);
                                                                }
                                                            }
                                                            String xmlvalue = XMLUtil.toXML(doc2, true);
                                                            cdataele.setText(xmlvalue);
                                                        }
                                                    }
                                                }
                                                // When no affinities element came from the execution
                                                // config handling above, a new one is created for
                                                // the application properties.
                                                if (executionEle == null) {
                                                    executionEle = buildAffinitiesVaraibleEXML();
                                                    buildPredefinedVaraibleEXML(executionEle, appName, appVersion);
                                                } else {
                                                    buildPredefinedVaraibleEXML(executionEle, appName, appVersion);
                                                }
                                            }
                                        }

                                        else if (expressionEle != null) {
                                            // The Expression copy keeps the element's attributes,
                                            // defaults syntax to the empty string, and wraps the
                                            // trimmed text in CDATA.
                                            String expressionSyntax = expressionEle.getAttributeValue("syntax");
                                            if (expressionSyntax == null || expressionSyntax.isEmpty())
                                                expressionSyntax = "";
                                            Element newExpressionEle = (Element) expressionEle.clone();
                                            newExpressionEle.setAttribute("syntax", expressionSyntax);
                                            CDATA expcdata = new CDATA(expressionEle.getTextTrim());
                                            newExpressionEle.setText("");
                                            newExpressionEle.addContent(expcdata);
                                            varEle.addContent(newExpressionEle);
                                        }
                                        // PredefinedCommandOptions and expression properties also
                                        // end as Scalar, with a copy of their Value, which may
                                        // have been rewritten.
                                        varEle.setAttribute("structure", "Scalar");
                                        varEle.addContent((Element) valueEle.clone());
                                    }
                                    childEle.addContent(varEle);
                                }
                            }
                        }
                    }
                }
                // A reference child of StepConfig is copied onto the step.
                getReferenceEXML(context, flowItemExecutionEle, childEle);
                // Each child Configuration becomes a Plugin with a fresh random UUID as its id,
                // the PluginName property's Value text as its name (empty when absent), and its
                // properties as variables. getJobExecutionOptions later reads these Plugin
                // elements back from model.xml.
                Element childConfigurations = flowItemExecutionEle.getChild("ChildConfigurations");
                if (childConfigurations != null) {
                    List configurationslist = childConfigurations.getChildren("Configuration");
                    for (Iterator conIter = configurationslist.iterator(); conIter.hasNext(); ) {
                        Element configuration = (Element) conIter.next();
                        if (configuration != null) {
                            String extensionname = configuration.getAttributeValue("extensionName");
                            UUID pluginId = UUID.randomUUID();
                            Element pluginele = new Element("Plugin");
                            pluginele.setAttribute("id", pluginId.toString());
                            pluginele.setAttribute("appid", appId);
                            String pluginName = "";
                            Element configProperties = configuration.getChild("Properties");
                            if (configProperties != null) {
                                List pluginProperties = configProperties.getChildren("Property");
                                for (Iterator pluginIter = pluginProperties.iterator(); pluginIter.hasNext(); ) {
                                    Element pluginProperty = (Element) pluginIter.next();
                                    if (pluginProperty != null) {
                                        // Each Property scanned before PluginName must carry a
                                        // name attribute, and the PluginName property must have a
                                        // Value child.
                                        if ((pluginProperty.getAttributeValue("name")).equalsIgnoreCase("PluginName")) {
                                            pluginName = pluginProperty.getChild("Value").getText();
                                            break;
                                        }
                                    }
                                }
                            }
                            pluginele.setAttribute("name", pluginName);
                            pluginele.setAttribute("parentId", basicId);
                            pluginele.setAttribute("type", extensionname);
                            getPropertiesEXML(pluginId.toString(), configuration, pluginele, false);
                            childEle.addContent(pluginele);
                        }
                    }
                }
            }
            // Upload/Download run as a single step takes its execution options from the activity
            if ((!isSingleStep || !wfType.equalsIgnoreCase("com.lanvebex.sma.adapter.Upload")
                    && !wfType.equalsIgnoreCase("com.lanvebex.sma.adapter.Download")) && !isExportDrop) {
                // Because && binds tighter than ||, the test reads (!isSingleStep || neither
                // Upload nor Download) && !isExportDrop. A full-run Upload step therefore gives
                // true && true and still gets its own step options.
                getStepExecutionConfigEXML(flowItem, childEle);
            }
            // step is false when the component stands in for the activity, and true otherwise.
            Element flowItems = flowItem.getChild("SequenceFlows");
            if (isExportDrop) {
                childEle.setAttribute("step", "false");
            } else {
                childEle.setAttribute("step", "true");
            }
            rootElement.addContent(childEle);
            // Nested children are processed only when the flow item has both SequenceFlows and
            // Children. A single child without a type ends processing. A single subflow child gets
            // flows from the activity Definition plus a map entry for parentId. A single other
            // child marks the step containsteps true and copies the flows but is not built itself.
            // Zero or several children also copy the flows, and several are built recursively.
            if (flowItems != null) {
                Element children = flowItem.getChild("Children");
                if (children != null) {
                    List flowItemsList = children.getChildren("FlowItem");
                    int itemCount = flowItemsList.size();
                    if (itemCount == 1) {
                        Element firstChild = (Element) flowItemsList.get(0);
                        // The child's type is read from xsi:type, falling back to the plain type
                        // attribute.
                        String workType = firstChild.getAttributeValue("type", xsiNamespace);
                        if (workType == null) {
                            workType = firstChild.getAttributeValue("type");
                        }
                        if (workType == null || workType.length() <= 0) {
                            return;
                        }
                        if (workType.equalsIgnoreCase("wfcmm:runSubFlowStepType")) {
                            Document subflowDoc = XmlTableUtil.getDocument(context, parentId, "attribute_Definition");
                            if (subflowDoc == null) {
                                return;
                            }
                            Element rootEle = subflowDoc.getRootElement();
                            // The activity Definition's own id parents these flows.
                            String parentNewId = rootEle.getAttributeValue("id");
                            String parentOldId = parentNewId;
                            String subfirstChildId = rootEle.getAttributeValue("firstChildID");
                            Element subflowEle = rootEle.getChild("SequenceFlows");
                            getSequenceFlowsEXML(context, parentNewId, subfirstChildId, subflowEle, childEle, mapParents);
                            // When reached from getActivtyEXML this map is buildExe's mapParents,
                            // so child activities of parentId will be parented on this component.
                            internalIdMap.put(parentId, basicId);
                        } else {
                            String parentNewId = id;
                            String parentOldId = basicId;
                            // The flow item's firstChildID starts the nested flows, which are
                            // parented on the flow item id.
                            String subfirstChildId = flowItem.getAttributeValue("firstChildID");
                            childEle.setAttribute("containsteps", "true");
                            getSequenceFlowsEXML(context, parentNewId, subfirstChildId, flowItems, childEle, mapParents);
                        }
                    } else {
                        String parentNewId = id;
                        String parentOldId = basicId;
                        String subfirstChildId = flowItem.getAttributeValue("firstChildID");
                        childEle.setAttribute("containsteps", "true");
                        getSequenceFlowsEXML(context, parentNewId, subfirstChildId, flowItems, childEle, mapParents);
                        if (itemCount > 0) {
                            Iterator fIter = flowItemsList.iterator();
                            while (fIter.hasNext()) {
                                Element flowItem1 = (Element) fIter.next();
                                flowItem = flowItem1;
                                // Recursive children are never export drops and are parented on
                                // this step's id.
                                buildStepsEXML(context, parentInternalId, basicId, parentId, flowItem, rootElement, false, internalIdMap, mapParents, false, genTitle, isGriddableActivity, isLocal);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Single-step merge: calls getExecutionConfigEXML with isSingleStep true, so this step's
     * ExecutionConfig properties are combined with the activity's.
     */
    private static Element mergeAndWriteSingleStepActvityExecOptionsEXML(String basicId, Element rootEle, Element flowItem, Element genComponent, boolean execconfigExecutableOption) throws Exception {
        Element returnEle = getExecutionConfigEXML(basicId, rootEle, flowItem, genComponent, true, execconfigExecutableOption);
        return returnEle;
    }


    /**
     * Writes one scalar Property as a Variable inside an aggregate. It rereads the type from the
     * element and only defaults a missing one, so a raw String or File type is written as given.
     * Mode, tag, Expression and Value are copied when present.
     */
    private static void buildScalarVaraibleEXML(Element actComponent, String basicId, Element propertyEle, String propName) throws Exception {
        if (propertyEle != null) {
            String propertyName = propertyEle.getAttributeValue("name");
            if (propertyName == null) {
                propertyName = "";
            }
            String propType = propertyEle.getAttributeValue("type");
            if (propType == null) {
                propType = "com.engineous.datatype.String";
            }
            String valueType = propertyEle.getAttributeValue("valuetype");
            String propTag = propertyEle.getAttributeValue("tag");
            Element valueEle = propertyEle.getChild("Value");
            Element expressionEle = propertyEle.getChild("Expression");
            Element varEle = new Element("Variable");
            String mode = propertyEle.getAttributeValue("mode");
            if (mode != null && mode.length() > 0) {
                varEle.setAttribute("mode", mode);
            }
            varEle.setAttribute("name", propertyName);
            if (propTag != null) {
                varEle.setAttribute("tag", propTag);
            }
            varEle.setAttribute("role", "Property");
            varEle.setAttribute("structure", "Scalar");
            varEle.setAttribute("type", propType);
            if (expressionEle != null) {
                String expressionSyntax = expressionEle.getAttributeValue("syntax");
                if (expressionSyntax == null || expressionSyntax.length() <= 0) {
                    expressionSyntax = "";
                }
                Element newExpressionEle = (Element) expressionEle.clone();
                newExpressionEle.setAttribute("syntax", expressionSyntax);
                CDATA expcdata = new CDATA(expressionEle.getTextTrim());
                newExpressionEle.setText("");
                newExpressionEle.addContent(expcdata);
                varEle.addContent(newExpressionEle);
            }
            if (valueEle != null) {
                varEle.addContent((Element) valueEle.clone());
            }
            actComponent.addContent(varEle);
        }
    }


    /**
     * Finds the component's variable named exactly affinities (case-sensitive), creating an empty
     * aggregate one if none exists. It then adds a Group variable holding locationGroupValue
     * unless a child named Group is already there. Returns the affinities element, which callers
     * use to add host and application entries.
     */
    private static Element buildLocationGroupVaraibleEXML(Element actComponent, String basicId, String locationGroupValue) throws Exception {
        String uuid = UUID.randomUUID().toString();
        List childVaraibles = actComponent.getChildren();
        Element affinitiesTag = null;
        for (Iterator varIter = childVaraibles.iterator(); varIter.hasNext(); ) {
            Element varEle = (Element) varIter.next();
            Attribute nameEle = varEle.getAttribute("name");
            if (nameEle == null) {
                continue;
            }
            String tempName = nameEle.getValue();
            if (tempName != null && tempName.equals("affinities")) {
                affinitiesTag = varEle;
                break;
            }
        }
        if (affinitiesTag == null) {
            affinitiesTag = new Element("Variable");
            affinitiesTag.setAttribute("mode", "local");
            affinitiesTag.setAttribute("name", "affinities");
            affinitiesTag.setAttribute("role", "Property");
            affinitiesTag.setAttribute("structure", "Aggregate");
            affinitiesTag.setAttribute("type", "com.engineous.datatype.String");
            actComponent.addContent(affinitiesTag);
        }
        List childProps = affinitiesTag.getChildren();
        boolean found = false;
        for (Iterator propIter = childProps.iterator(); propIter.hasNext(); ) {
            Attribute nameEle = ((Element) propIter.next()).getAttribute("name");
            if (nameEle == null) {
                continue;
            }
            String tempName = nameEle.getValue();
            if (tempName != null && tempName.equals("Group")) {
                found = true;
                break;
            }
        }
        if (!found) {
            addLocationGroupVaraibleToAffinitiesEXML(affinitiesTag, uuid, locationGroupValue);
        }
        return affinitiesTag;
    }


    /**
     * Returns the component's affinities variable with its Group set. When executableOption is
     * true it also resets any drmMode variable to the default mode literal and forces the Host to
     * {localhost}.
     */
    private static Element handleForcedLocalRunAndLocationGroupVariable(Element actComponent, String basicId, String locationGroupValue, boolean executableOption) throws Exception {
        Element retEle = null;
        retEle = buildLocationGroupVaraibleEXML(actComponent, basicId, locationGroupValue);
        if (executableOption) {
            setDRMModeToFiperForLocalExecution(actComponent);
            setHostToLocalHost(retEle);
        }
        return retEle;
    }


    /**
     * Finds the first child named Host, creating a scalar String Host variable when none exists,
     * and sets its Value text to {localhost}, replacing any configured host.
     */
    private static void setHostToLocalHost(Element locationGroupEle) {
        List childProps = locationGroupEle.getChildren();
        Element hostProp = null;
        for (Iterator propIter = childProps.iterator(); propIter.hasNext(); ) {
            Element propEle = (Element) propIter.next();
            Attribute nameEle = propEle.getAttribute("name");
            if (nameEle == null) {
                continue;
            }
            String tempName = nameEle.getValue();
            if (tempName != null && tempName.equals("Host")) {
                hostProp = propEle;
                break;
            }
        }
        if (hostProp == null) {
            hostProp = new Element("Variable");
            hostProp.setAttribute("name", "Host");
            hostProp.setAttribute("role", "Property");
            hostProp.setAttribute("structure", "Scalar");
            hostProp.setAttribute("type", "com.engineous.datatype.String");
            locationGroupEle.addContent(hostProp);
        }
        Element valueEle = hostProp.getChild("Value");
        if (valueEle == null) {
            hostProp.addContent(new Element("Value").setText("{localhost}"));
        } else {
            valueEle.setText("{localhost}");
        }
    }


    /**
     * Only an existing drmMode variable is changed. It must have at least one Value child, since
     * the first one is taken without a size check.
     */
    private static void setDRMModeToFiperForLocalExecution(Element actComponent) {
        List childVaraibles = actComponent.getChildren();
        Element drmModeVar = null;
        for (Iterator varIter = childVaraibles.iterator(); varIter.hasNext(); ) {
            Element varEle = (Element) varIter.next();
            Attribute nameEle = varEle.getAttribute("name");
            if (nameEle == null) {
                continue;
            }
            String tempName = nameEle.getValue();
            if (tempName != null && tempName.equals("drmMode")) {
                drmModeVar = varEle;
                break;
            }
        }
        if (drmModeVar != null) {
            List valuelist = drmModeVar.getChildren("Value");
            Element valueele = (Element) valuelist.get(0);
            valueele.setText("fiper");
        }
    }


    /**
     * Appends a local scalar Group variable whose value is locationGroupValue in CDATA; the caller
     * has already checked that no Group exists.
     */
    private static void addLocationGroupVaraibleToAffinitiesEXML(Element affinitiesTag, String basicId, String locationGroupValue) throws Exception {
        Element locationGroup = new Element("Variable");
        locationGroup.setAttribute("mode", "local");
        locationGroup.setAttribute("name", "Group");
        locationGroup.setAttribute("role", "Property");
        locationGroup.setAttribute("structure", "Scalar");
        locationGroup.setAttribute("type", "com.engineous.datatype.String");
        Element valueEle = new Element("Value");
        valueEle.addContent(new CDATA(locationGroupValue));
        locationGroup.addContent(valueEle);
        affinitiesTag.addContent(locationGroup);
    }


    /**
     * Adds a Group in source Property form, not as a Variable, to an affinities Property in the
     * activity's ExecutionConfig. getPropertiesEXML converts it later along with the rest of that
     * aggregate.
     */
    private static void addLocationGroupProperty(Element affinitiesTag, String locationGroupName) throws Exception {
        Element locationGroup = new Element("Property");
        locationGroup.setAttribute("name", "Group");
        locationGroup.setAttribute("type", "com.engineous.datatype.String");
        Element valueEle = new Element("Value");
        valueEle.addContent(new CDATA(locationGroupName));
        locationGroup.addContent(valueEle);
        affinitiesTag.addContent(locationGroup);
    }


    /**
     * Returns a new, empty affinities aggregate that is not attached to any component.
     */
    private static Element buildAffinitiesVaraibleEXML() throws Exception {
        Element affinitiesTag = new Element("Variable");
        affinitiesTag.setAttribute("mode", "local");
        affinitiesTag.setAttribute("name", "affinities");
        affinitiesTag.setAttribute("role", "Property");
        affinitiesTag.setAttribute("structure", "Aggregate");
        affinitiesTag.setAttribute("type", "com.engineous.datatype.String");
        return affinitiesTag;
    }


    /**
     * Appends fastpath=true as a scalar Boolean variable, with the value wrapped in CDATA.
     */
    private static void addFastPathProperty(Element childEle) throws Exception {
        Element varEle = new Element("Variable");
        varEle.setAttribute("name", "fastpath");
        varEle.setAttribute("role", "Property");
        varEle.setAttribute("structure", "Scalar");
        varEle.setAttribute("type", "Boolean");
        Element valueEle = new Element("Value");
        String strAddFastPath = "true";
        valueEle.addContent(new CDATA(strAddFastPath));
        varEle.addContent(valueEle);
        childEle.addContent(varEle);
    }

    /**
     * Adds ApplicationName and ApplicationVersion variables under affinitiesTag only when no
     * Variable of that name exists, so existing values are kept. Every Variable child must have a
     * name attribute.
     */
    private static void buildPredefinedVaraibleEXML(Element affinitiesTag, String appName, String appVersion) throws Exception {
        List childVaraibles = affinitiesTag.getChildren("Variable");
        Element appNamePropery = null;
        Element appVersionProperty = null;
        for (Iterator varIter = childVaraibles.iterator(); varIter.hasNext(); ) {
            Element varEle = (Element) varIter.next();
            Attribute nameEle = varEle.getAttribute("name");
            String tempName = nameEle.getValue();
            if ("ApplicationName".equals(tempName)) {
                appNamePropery = varEle;
            }
            if ("ApplicationVersion".equals(tempName)) {
                appVersionProperty = varEle;
            }
        }
        if (appNamePropery == null) {
            Element appNamePropertyEle = new Element("Variable");
            appNamePropertyEle.setAttribute("mode", "local");
            appNamePropertyEle.setAttribute("name", "ApplicationName");
            appNamePropertyEle.setAttribute("role", "Property");
            appNamePropertyEle.setAttribute("structure", "Scalar");
            appNamePropertyEle.setAttribute("type", "com.engineous.datatype.String");
            Element valueEle = new Element("Value");
            valueEle.setText(appName);
            appNamePropertyEle.addContent(valueEle);
            affinitiesTag.addContent(appNamePropertyEle);

        }
        if (appVersionProperty == null) {
            Element appversionPropertyEle = new Element("Variable");
            appversionPropertyEle.setAttribute("mode", "local");
            appversionPropertyEle.setAttribute("name", "ApplicationVersion");
            appversionPropertyEle.setAttribute("role", "Property");
            appversionPropertyEle.setAttribute("structure", "Scalar");
            appversionPropertyEle.setAttribute("type", "com.engineous.datatype.String");
            Element valueEle = new Element("Value");
            valueEle.setText(appVersion);
            appversionPropertyEle.addContent(valueEle);
            affinitiesTag.addContent(appversionPropertyEle);
        }
    }


    /**
     * Writes an aggregate Property as a Variable with structure Aggregate and one nested Variable
     * per child Property, recursing for nested aggregates. Child types map as in the caller, a
     * child without valuetype is scalar, and an array child takes dims, a sizeable default of true
     * and every Value. Example: affinities containing Host with Value h gives an Aggregate named
     * affinities holding a Scalar Host whose Value is h.
     */
    private static void buildAggregateVaraibleEXML(Element actComponent, String basicId, Element aggPropertyEle, String propName) throws Exception {
        String tagName = aggPropertyEle.getAttributeValue("tag");
        Element varEle = new Element("Variable");
        UUID id = UUID.randomUUID();
        String mode = aggPropertyEle.getAttributeValue("mode");
        if (mode != null && mode.length() > 0) {
            varEle.setAttribute("mode", mode);
        }
        varEle.setAttribute("name", propName);
        if (tagName != null) {
            varEle.setAttribute("tag", tagName);
        }
        varEle.setAttribute("role", "Property");
        varEle.setAttribute("structure", "Aggregate");
        List propertyList = aggPropertyEle.getChildren("Property");
        for (Iterator Proiter = propertyList.iterator(); Proiter.hasNext(); ) {
            Element propertyEle = (Element) Proiter.next();
            String propertyName = propertyEle.getAttributeValue("name");
            String propType = propertyEle.getAttributeValue("type");
            if (propType == null) {
                propType = "com.engineous.datatype.String";
            } else if (propType.equalsIgnoreCase("String")) {
                propType = "com.engineous.datatype.String";
            } else if (propType.equalsIgnoreCase("File")) {
                propType = "com.engineous.datatype.File";
            }
            if (propType.equalsIgnoreCase("aggregate")) {
                buildAggregateVaraibleEXML(varEle, id.toString(), propertyEle, propertyName);
            } else {
                String valueType = propertyEle.getAttributeValue("valuetype");
                if (valueType == null) {
                    valueType = "scalar";
                }
                String propTag = propertyEle.getAttributeValue("tag");
                if (propTag == null) {
                    // This tag default applies only to array children; scalar children go through
                    // buildScalarVaraibleEXML, which reads the tag itself.
                    propTag = propertyName;
                }
                String mode1 = propertyEle.getAttributeValue("mode");
                if (valueType.equalsIgnoreCase("array")) {
                    Element arrayVarEle = new Element("Variable");
                    if (mode1 != null && mode1.length() > 0) {
                        arrayVarEle.setAttribute("mode", mode1);
                    }
                    arrayVarEle.setAttribute("name", propertyName);
                    arrayVarEle.setAttribute("tag", propTag);
                    arrayVarEle.setAttribute("role", "Property");
                    arrayVarEle.setAttribute("type", propType);
                    arrayVarEle.setAttribute("structure", "Array");
                    arrayVarEle.setAttribute("dims", propertyEle.getAttributeValue("arraydim"));
                    String sizeable = propertyEle.getAttributeValue("sizable");
                    if (sizeable == null) {
                        sizeable = "true";
                    }
                    arrayVarEle.setAttribute("sizeable", sizeable);
                    List aValueList = propertyEle.getChildren("Value");
                    for (Iterator valIter = aValueList.iterator(); valIter.hasNext(); ) {
                        Element aValue = (Element) valIter.next();
                        arrayVarEle.addContent((Element) aValue.clone());
                    }
                    varEle.addContent(arrayVarEle);
                } else {
                    buildScalarVaraibleEXML(varEle, id.toString(), propertyEle, propertyName);
                }
            }
        }
        actComponent.addContent(varEle);
    }


    /**
     * Adds a subflow flow item as a Task component named objectName_stepName, with the flow item
     * id as its id and componentId as its parent. It gets StepTitle and fastpath variables and
     * control flows from the activity's Definition. The map entry from parentId to the step id is
     * written first, so it stays even when there is no Definition and the method returns without
     * adding the component.
     */
    private static void getSubFlowEXML(Context context, String parentInternalId, String componentId, String parentId, String objId, Element flowItem, Element rootElement, Map internalIdMap, Map mapParents) throws Exception {
        String name = flowItem.getAttributeValue("name");
        String newParentId = objId;
        String oldParentId = componentId;
        String objectTitle = name;
        DomainObject dObj = new DomainObject(parentId);
        String appId = dObj.getInfo(context, "physicalid");
        String parentName = dObj.getName(context);
        objectTitle = parentName + "_" + objectTitle;
        Element relationshipEle = new Element("Relationship");
        relationshipEle.setAttribute("child", newParentId);
        relationshipEle.setAttribute("parent", oldParentId);
        Element childEle = new Element("Component");
        childEle.setAttribute("id", newParentId);
        childEle.setAttribute("appid", appId);
        childEle.setAttribute("name", objectTitle);
        childEle.setAttribute("parentId", oldParentId);
        childEle.setAttribute("type", "com.lanvebex.sma.adapter.Task");
        childEle.setAttribute("step", "true");
        buildStepTitle(childEle, name);
        internalIdMap.put(parentId, newParentId);
        addFastPathProperty(childEle);
        Document subflowDoc = XmlTableUtil.getDocument(context, parentId, "attribute_Definition");
        if (subflowDoc == null) {
            return;
        }
        Element rootEle = subflowDoc.getRootElement();
        String subParentfirstChildId = rootEle.getAttributeValue("firstChildID");
        Element subflowEle = rootEle.getChild("SequenceFlows");
        getSequenceFlowsEXML(context, newParentId, subParentfirstChildId, subflowEle, childEle, mapParents);
        rootElement.addContent(relationshipEle);
        rootElement.addContent(childEle);
    }


    /**
     * Copies SequenceFlows into Controlflow elements under subParentId and always appends an entry
     * flow from the empty id to the first child, even when subflowEle is null. The map passed in
     * is used only to rewrite conditional expressions.
     */
    private static void getSequenceFlowsEXML(Context context, String subParentId, String subParentfirstChildId, Element subflowEle, Element childEle, Map internalIdMap) throws Exception {
        String fromId, toId;
        if (subflowEle != null) {
            int b = 1;
            List seqFlows = subflowEle.getChildren("SequenceFlow");
            for (Iterator iter = seqFlows.iterator(); iter.hasNext(); b++) {
                Element seqFlowEle = (Element) iter.next();
                fromId = "";
                String fromIdTmp = seqFlowEle.getAttributeValue("fromFlowItemID");
                if (fromIdTmp != null && fromIdTmp.length() > 0) {
                    fromId = fromIdTmp;
                }
                toId = "";
                String toIdTmp = seqFlowEle.getAttributeValue("toFlowItemID");
                if (toIdTmp != null && toIdTmp.length() > 0) {
                    toId = toIdTmp;
                }
                Element expression = seqFlowEle.getChild("Expression");
                Element controlFlowEle = new Element("Controlflow");
                controlFlowEle.setAttribute("from", fromId);
                controlFlowEle.setAttribute("parentId", subParentId);
                controlFlowEle.setAttribute("to", toId);
                String executionMode = seqFlowEle.getAttributeValue("executionMode");
                String cond = "true";
                if (executionMode != null) {
                    if (executionMode.equalsIgnoreCase("never")) {
                        cond = "false";
                        Element condEle = new Element("Cond");
                        condEle.addContent(new CDATA(cond));
                        controlFlowEle.addContent(condEle);
                    } else if (executionMode.equalsIgnoreCase("conditional")) {
                        if (expression != null) {
                            getGatewayExpression(context, controlFlowEle, expression.getText(), internalIdMap);
                        }
                    }
                }
                childEle.addContent(controlFlowEle);
            }
        }
        Element controlFlowEle = new Element("Controlflow");
        controlFlowEle.setAttribute("from", "");
        controlFlowEle.setAttribute("parentId", subParentId);
        controlFlowEle.setAttribute("to", subParentfirstChildId);
        childEle.addContent(controlFlowEle);
    }


    /**
     * A single-step run gets two flows: an exit flow from the step, added first, and an entry flow
     * to it, so the chosen step is both start and end.
     */
    private static void getSingleStepSequenceFlow(String parentId, String stepId, Element childEle) {
        Element controlFlowEle = new Element("Controlflow");
        controlFlowEle.setAttribute("from", stepId);
        controlFlowEle.setAttribute("parentId", parentId);
        controlFlowEle.setAttribute("to", "");
        childEle.addContent(controlFlowEle);

        controlFlowEle = new Element("Controlflow");
        controlFlowEle.setAttribute("from", "");
        controlFlowEle.setAttribute("parentId", parentId);
        controlFlowEle.setAttribute("to", stepId);
        childEle.addContent(controlFlowEle);
    }


    /**
     * Turns an activity's ExecutionConfig into variables on genComponent and returns its
     * affinities variable. A full build converts the activity's properties after editing them in
     * place. A single step first merges activity and step properties into a new ExecutionConfig.
     * The in-place edits may add a Group and Host to affinities, change monitorFiles * to true,
     * and give isFastflowEnabled an id. It shares the class lock that buildExe already holds.
     */
    private synchronized static Element getExecutionConfigEXML(String rootId, Element rootEle, Element flowItem, Element genComponent, boolean isSingleStep, boolean execconfigExecutableOption) throws Exception {
        String applicationName;
        String locationGroupValue = null;
        boolean is3DVerseRequired = false;
        boolean isCloudRequired = false;
        boolean showMixedRun = false;
        Element flowExecOption = rootEle.getChild("ExecutionConfig");
        Element childFlowExecOption = null;
        if (flowItem != null) {
            childFlowExecOption = flowItem.getChild("ExecutionConfig");
        }
        Element propertiesEle = new Element("Properties");
        String strName = "";
        List ActExecOptionList = null;
        // The step's Property list is JDOM's live child list, so removing a matched entry also
        // detaches it from the step's Properties. Entries still left after matching are appended
        // to the merge at the end.
        if (childFlowExecOption != null && isSingleStep) {
            Element childPropertiesEle = childFlowExecOption.getChild("Properties");
            if (childPropertiesEle != null)
                ActExecOptionList = childPropertiesEle.getChildren("Property");
        }
        if (flowExecOption != null) {
            Element executionPropertiesEle = flowExecOption.getChild("Properties");
            if (executionPropertiesEle != null) {
                // Every activity Property must have a name attribute here.
                int aflag = 0;
                List executionPropertiesList = executionPropertiesEle.getChildren("Property");
                Iterator proIter = executionPropertiesList.iterator();
                while (proIter.hasNext()) {
                    Element propEle = (Element) proIter.next();
                    if (propEle != null) {
                        if ((propEle.getAttributeValue("name")).equalsIgnoreCase("affinities")) {
                            aflag = 1;
                            break;
                        }
                    }
                }
                // When the executable option is on and no affinities property exists, a property
                // named Affinities holding Host {localhost} is added to the activity's own
                // Property list. The case-insensitive match below then treats it like any
                // affinities property.
                if (execconfigExecutableOption && aflag == 0) {
                    Element affinitiesPropEle = new Element("Property");
                    affinitiesPropEle.setAttribute("name", "Affinities");
                    affinitiesPropEle.setAttribute("type", "aggregate");
                    executionPropertiesList.add(affinitiesPropEle);
                    Element hostPropEle = new Element("Property");
                    hostPropEle.setAttribute("name", "Host");
                    hostPropEle.setAttribute("type", "string");
                    affinitiesPropEle.addContent(hostPropEle);
                    Element valueEle = new Element("Value");
                    valueEle.setText("{localhost}");
                    hostPropEle.addContent(valueEle);
                }
                proIter = executionPropertiesList.iterator();
                while (proIter.hasNext()) {
                    Element propEle = (Element) proIter.next();
                    if (propEle != null) {
                        strName = propEle.getAttributeValue("name");
                        if (strName.equalsIgnoreCase("affinities")) {
                            // For a single step, the step's affinities content is copied into the
                            // activity's affinities through XMLUtil.cloneContent before Host and
                            // Group are handled.
                            Element affinitiesPropEle = propEle;
                            if (ActExecOptionList != null && isSingleStep) {
                                Iterator preProsIt = ActExecOptionList.iterator();
                                while (preProsIt.hasNext()) {
                                    Element preProsEle = (Element) preProsIt.next();
                                    boolean isMatch = "affinities".equalsIgnoreCase(preProsEle.getAttributeValue("name"));
                                    if (isMatch) {
                                        XMLUtil.cloneContent(affinitiesPropEle, preProsEle);
                                        ActExecOptionList.remove(preProsEle);
                                        break;
                                    }
                                }
                            }
                            if (execconfigExecutableOption) {
                                setHostAsLocalHostProperty(affinitiesPropEle);
                            }
                            // A Group value that is found, with an empty one filled with rootId,
                            // becomes the location group. When none is found, a Group property is
                            // added, valued with the group from an earlier affinities property or,
                            // the first time, with rootId.
                            String affinitiesGroupName = getAffinitiesLocationGroupNameProperty(affinitiesPropEle, rootId);
                            if (affinitiesGroupName != null && affinitiesGroupName.length() > 0) {
                                locationGroupValue = affinitiesGroupName;
                            } else if (locationGroupValue != null && locationGroupValue.length() > 0) {
                                addLocationGroupProperty(propEle, locationGroupValue);
                            } else {
                                addLocationGroupProperty(propEle, rootId);
                                locationGroupValue = rootId;
                            }
                            if (isSingleStep)
                                propertiesEle.addContent((Element) propEle.clone());
                        } else if (strName.equalsIgnoreCase("legacyExportImport")) {
                            Element valueEle = propEle.getChild("Value");
                            if (valueEle != null) {
                                String legacyValue = valueEle.getText();
                                boolean legacyFile = legacyValue.equalsIgnoreCase("TRUE");
                                if (legacyFile) {
                                    // Only ever sets the shared flag; buildExe is what clears it.
                                    legacyExportImport = true;
                                }
                            }
                            if (isSingleStep)
                                propertiesEle.addContent((Element) propEle.clone());
                        } else if (strName.equalsIgnoreCase("drmMode")) {
                            Element valueEle = propEle.getChild("Value");
                            if (valueEle != null) {
                                String drmModeValue = valueEle.getText();
                                // Any non-empty mode other than the default literal sets the first
                                // flag, and cloud also sets isCloudRequired. A drmMode of cloud
                                // alone therefore makes showMixedRun true below.
                                boolean is3DVerseEnabled = drmModeValue.equalsIgnoreCase("fiper");
                                if (!is3DVerseEnabled && !drmModeValue.isEmpty()) {
                                    is3DVerseRequired = true;
                                }
                                boolean isCloudEnabled = drmModeValue.equalsIgnoreCase("cloud");
                                if (isCloudEnabled) {
                                    isCloudRequired = true;
                                }
                            }
                            if (isSingleStep)
                                propertiesEle.addContent((Element) propEle.clone());
                        } else if (strName.equalsIgnoreCase("isFastflowEnabled")) {
                            // The id becomes rootId:isFastflowEnabled, for example
                            // "R1:isFastflowEnabled", and getPropertiesEXML copies it onto the
                            // variable.
                            propEle.setAttribute("id", rootId + ":" + "isFastflowEnabled");
                            if (isSingleStep)
                                propertiesEle.addContent((Element) propEle.clone());
                        } else if (strName.equalsIgnoreCase("isExecutable") && isSingleStep) {
                            // A step value of false against an activity value of true keeps the
                            // step's property; every other pair keeps the activity's. When the
                            // step has step properties but no isExecutable, neither value is
                            // written. A step isExecutable without a Value is removed, and neither
                            // value is written.
                            if (ActExecOptionList != null && isSingleStep) {
                                Iterator preProsIt = ActExecOptionList.iterator();
                                String preValue = "true";
                                String curValue = "true";
                                Element valueEle = propEle.getChild("Value");
                                if (valueEle != null) {
                                    curValue = valueEle.getText();
                                }
                                while (preProsIt.hasNext()) {
                                    Element preProsEle = (Element) preProsIt.next();
                                    if (preProsEle != null) {
                                        if ((preProsEle.getAttributeValue("name")).equalsIgnoreCase("isExecutable")) {
                                            valueEle = preProsEle.getChild("Value");
                                            if (valueEle != null) {
                                                preValue = valueEle.getText();
                                                if (preValue.equalsIgnoreCase("false") && curValue.equalsIgnoreCase("true")) {
                                                    propertiesEle.addContent((Element) preProsEle.clone());
                                                } else
                                                    propertiesEle.addContent((Element) propEle.clone());
                                            }
                                            ActExecOptionList.remove(preProsEle);
                                            break;
                                        }
                                    }
                                }
                            } else
                                propertiesEle.addContent((Element) propEle.clone());
                        } else if (strName.equalsIgnoreCase("timeout") && isSingleStep) {
                            // A non-empty step timeout wins, otherwise a non-empty activity
                            // timeout; with both empty neither is written. As with isExecutable,
                            // step properties without a timeout write none.
                            if (ActExecOptionList != null && isSingleStep) {
                                Iterator preProsIt = ActExecOptionList.iterator();
                                String preValue = null;
                                Element valueEle = propEle.getChild("Value");
                                if (valueEle != null) {
                                    preValue = valueEle.getText();
                                }
                                while (preProsIt.hasNext()) {
                                    Element preProsEle = (Element) preProsIt.next();
                                    if (preProsEle != null) {
                                        if ((preProsEle.getAttributeValue("name")).equalsIgnoreCase("timeout")) {
                                            valueEle = preProsEle.getChild("Value");
                                            if (valueEle != null) {
                                                String curValue = valueEle.getText();
                                                if (curValue != null && curValue.length() > 0)
                                                    propertiesEle.addContent((Element) preProsEle.clone());
                                                else if (preValue != null && preValue.length() > 0)
                                                    propertiesEle.addContent((Element) propEle.clone());
                                            }
                                            ActExecOptionList.remove(preProsEle);
                                            break;
                                        }
                                    }
                                }
                            } else
                                propertiesEle.addContent((Element) propEle.clone());
                        } else if (strName.equalsIgnoreCase("monitorFiles")) {
                            // A monitorFiles value of * is rewritten to true in the source; this
                            // property is not copied into the single-step merge.
                            Element valueEle = propEle.getChild("Value");
                            String monitorFiles = "false";
                            if (valueEle != null) {
                                monitorFiles = valueEle.getText();
                                if (monitorFiles.equalsIgnoreCase("*")) {
                                    valueEle.setText("true");
                                }
                            }
                        } else {
                            if (isSingleStep)
                                propertiesEle.addContent((Element) propEle.clone());
                        }
                    }
                }
                // When showMixedRun is true, getPropertiesEXML leaves out the affinities property.
                // The affinities variable returned below is then the one
                // buildLocationGroupVaraibleEXML creates, holding only Group, plus Host when the
                // run is local.
                showMixedRun = execconfigExecutableOption || (is3DVerseRequired && isCloudRequired);
                if (ActExecOptionList != null && isSingleStep) {
                    Iterator actionExecItr = ActExecOptionList.iterator();
                    while (actionExecItr.hasNext()) {
                        Element PropEle = (Element) actionExecItr.next();
                        propertiesEle.addContent((Element) PropEle.clone());
                    }
                }
                if (isSingleStep) {
                    Element Executionconfiguration = new Element("ExecutionConfig");
                    Executionconfiguration.addContent(propertiesEle);
                    // Single-step builds convert the merged list, and full builds convert the
                    // edited activity config; showMixedRun is passed to both.
                    getPropertiesEXML(rootId, Executionconfiguration, genComponent, showMixedRun);
                } else {
                    getPropertiesEXML(rootId, flowExecOption, genComponent, showMixedRun);
                }
                // Reads the Group again from the activity's affinities, now including any Group
                // added above, and falls back to rootId.
                applicationName = getLocationGroupNameProperty(rootEle, rootId);
                if (applicationName != null && applicationName.length() > 0) {
                    return handleForcedLocalRunAndLocationGroupVariable(genComponent, rootId, applicationName, execconfigExecutableOption);
                } else {
                    return handleForcedLocalRunAndLocationGroupVariable(genComponent, rootId, rootId, execconfigExecutableOption);
                }
            } else {
                applicationName = getLocationGroupNameProperty(rootEle, rootId);
                if (applicationName != null && applicationName.length() > 0) {
                    return handleForcedLocalRunAndLocationGroupVariable(genComponent, rootId, applicationName, execconfigExecutableOption);
                } else {
                    return handleForcedLocalRunAndLocationGroupVariable(genComponent, rootId, rootId, execconfigExecutableOption);
                }
            }
        } else {
            applicationName = getLocationGroupNameProperty(rootEle, rootId);
            if (applicationName != null && applicationName.length() > 0) {
                return handleForcedLocalRunAndLocationGroupVariable(genComponent, rootId, applicationName, execconfigExecutableOption);
            } else {
                return handleForcedLocalRunAndLocationGroupVariable(genComponent, rootId, rootId, execconfigExecutableOption);
            }
        }
    }


    /**
     * Copies a step's own ExecutionConfig properties onto its component as variables, with no root
     * id and with affinities kept.
     */
    private static void getStepExecutionConfigEXML(Element flowItem, Element genComponent) throws Exception {
        if (flowItem == null || genComponent == null)
            return;
        Element stepExecution = flowItem.getChild("ExecutionConfig");
        if (stepExecution != null) {
            Element stepPropertiesEle = stepExecution.getChild("Properties");
            if (stepPropertiesEle != null)
                getPropertiesEXML(null, stepExecution, genComponent, false);
        }
    }


    /**
     * Returns the Value text of the first Group property that has a Value. An empty Group value is
     * filled in place with basicId as CDATA, and basicId is returned: <Property
     * name="Group"><Value/></Property> with basicId "A7" becomes A7. Returns the empty string when
     * no Group with a Value exists.
     */
    private static String getAffinitiesLocationGroupNameProperty(Element affinityEle, String basicId) throws Exception {
        String strValue = "";
        List affinityPropEle = affinityEle.getChildren("Property");
        Iterator proIter = affinityPropEle.iterator();
        while (proIter.hasNext()) {
            Element propEle = (Element) proIter.next();
            if (propEle != null) {
                String strName = propEle.getAttributeValue("name");
                if (strName != null && strName.equalsIgnoreCase("Group")) {
                    Element valueEle = propEle.getChild("Value");
                    if (valueEle != null) {
                        strValue = valueEle.getText();
                        if (strValue == null || strValue.length() <= 0) {
                            strValue = basicId;
                            valueEle.addContent(new CDATA(strValue));
                        }
                        break;
                    }
                }
            }
        }
        return strValue;
    }


    /**
     * Scans every activity execution property without stopping, so the last affinities property
     * decides the result, and every Property needs a name attribute. Returns the empty string when
     * there is no ExecutionConfig, Properties or affinities.
     */
    private static String getLocationGroupNameProperty(Element rootEle, String basicId) throws Exception {
        Element flowExecOption = rootEle.getChild("ExecutionConfig");
        String strValue = "";
        if (flowExecOption != null) {
            Element propertiesEle = flowExecOption.getChild("Properties");
            if (propertiesEle != null) {
                List propertiesList = propertiesEle.getChildren("Property");
                Iterator proIter = propertiesList.iterator();
                while (proIter.hasNext()) {
                    Element propEle = (Element) proIter.next();
                    if (propEle != null) {
                        if ((propEle.getAttributeValue("name")).equalsIgnoreCase("affinities")) {
                            strValue = getAffinitiesLocationGroupNameProperty(propEle, basicId);
                        }
                    }
                }
            }
        }
        return strValue;
    }


    /**
     * Sets an existing Host's Value to {localhost}. Unlike setHostToLocalHost it creates neither a
     * Host nor a Value.
     */
    private static void setHostAsLocalHostProperty(Element affinitiesEle) throws Exception {
        List affinityPropEle = affinitiesEle.getChildren("Property");
        Iterator proIter = affinityPropEle.iterator();
        while (proIter.hasNext()) {
            Element propEle = (Element) proIter.next();
            if (propEle != null) {
                String strName = propEle.getAttributeValue("name");
                if (strName != null && strName.equalsIgnoreCase("Host")) {
                    Element valueEle = propEle.getChild("Value");
                    if (valueEle != null) {
                        valueEle.setText("{localhost}");
                        break;
                    }
                }
            }
        }
    }


    /**
     * Converts each Property under execOptionEle/Properties into a Variable with role Property on
     * genComponent, skipping affinities when showMixedRun is true. Type and valuetype handling
     * matches the step property conversion in buildStepsEXML, and isFastflowEnabled also carries
     * its id attribute.
     */
    private static void getPropertiesEXML(String rootId, Element execOptionEle, Element genComponent, boolean showMixedRun) throws Exception {
        Element propertiesEle = execOptionEle.getChild("Properties");
        if (propertiesEle != null) {
            List propertiesList = propertiesEle.getChildren("Property");
            Iterator proIter = propertiesList.iterator();
            while (proIter.hasNext()) {
                Element propEle = (Element) proIter.next();
                if (propEle != null) {
                    String propertyName = propEle.getAttributeValue("name");
                    if (propertyName == null) {
                        propertyName = "";
                    }
                    if (!showMixedRun || !propertyName.equalsIgnoreCase("affinities")) {
                        String propTag = propEle.getAttributeValue("tag");
                        String propType = propEle.getAttributeValue("type");
                        String valueType = propEle.getAttributeValue("valuetype");
                        if (propType == null) {
                            propType = "com.engineous.datatype.String";
                        } else if (propType.equalsIgnoreCase("String")) {
                            propType = "com.engineous.datatype.String";
                        } else if (propType.equalsIgnoreCase("File")) {
                            propType = "com.engineous.datatype.File";
                        }
                        if (valueType == null) {
                            valueType = "single";
                        }
                        if (propType.equalsIgnoreCase("aggregate")) {
                            buildAggregateVaraibleEXML(genComponent, rootId, propEle, propertyName);
                        } else {
                            Element valueEle = propEle.getChild("Value");
                            Element expressionEle = propEle.getChild("Expression");
                            // A missing Value becomes an empty one, so scalar variables always
                            // hold a Value element.
                            if (valueEle == null) {
                                valueEle = new Element("Value");
                            }
                            if (valueEle != null) {

                                String mode = propEle.getAttributeValue("mode");
                                Element varEle = new Element("Variable");
                                if (mode != null && mode.length() > 0) {
                                    varEle.setAttribute("mode", mode);
                                }
                                varEle.setAttribute("name", propertyName);
                                if (propertyName.equalsIgnoreCase("isFastflowEnabled")) {
                                    String uuid = propEle.getAttributeValue("id");
                                    if (uuid != null && uuid.length() > 0) {
                                        varEle.setAttribute("id", uuid);
                                    }
                                }
                                if (propTag != null) {
                                    varEle.setAttribute("tag", propTag);
                                }
                                varEle.setAttribute("role", "Property");
                                varEle.setAttribute("type", propType);
                                // Array: dims come from arraydim, sizeable from sizable (default
                                // true), and each Value is copied; no Expression is kept.
                                if (valueType.equalsIgnoreCase("array")) {
                                    String rootEleStrRef;
                                    varEle.setAttribute("structure", "Array");
                                    varEle.setAttribute("dims", propEle.getAttributeValue("arraydim"));
                                    rootEleStrRef = propEle.getAttributeValue("sizable");
                                    if (rootEleStrRef == null) {
                                        rootEleStrRef = "true";
                                    }
                                    varEle.setAttribute("sizeable", rootEleStrRef);
                                    List aValueList = propEle.getChildren("Value");
                                    Iterator valIter = aValueList.iterator();
                                    while (valIter.hasNext()) {
                                        Element aValue = (Element) valIter.next();
                                        varEle.addContent((Element) aValue.clone());
                                    }
                                } else {
                                    varEle.setAttribute("structure", "Scalar");
                                    if (expressionEle != null) {
                                        String expressionSyntax = expressionEle.getAttributeValue("syntax");
                                        if (expressionSyntax == null || expressionSyntax.length() <= 0) {
                                            expressionSyntax = "";
                                        }
                                        Element newExpressionEle = (Element) expressionEle.clone();
                                        newExpressionEle.setAttribute("syntax", expressionSyntax);
                                        CDATA expcdata = new CDATA(expressionEle.getTextTrim());
                                        newExpressionEle.setText("");
                                        newExpressionEle.addContent(expcdata);
                                        varEle.addContent(newExpressionEle);
                                    }
                                    varEle.addContent((Element) valueEle.clone());
                                }
                                genComponent.addContent(varEle);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Writes each parameter of rootObjId as a Variable with role Parameter, parented on
     * executionId; nothing is written when there is no parameter list. Mode maps export or input
     * to Input, import or output to Output, both to Input/Output, and anything else, including a
     * missing mode, to Local. An empty mode stays empty. Aggregate parameters throw, and a missing
     * id gets a random UUID.
     */
    private static void getParametersEXML(Context context, String rootObjId, String executionId, Element rootElement) throws Exception {
        ParameterDataAdapter parameterDataAdapter = ParameterUtil.getParameterData(context, rootObjId);
        DomainObject dObj = new DomainObject(rootObjId);
        String appId = dObj.getInfo(context, "physicalid");
        String id, name, type, mode;

        if (parameterDataAdapter == null || (!parameterDataAdapter.hasParameterList())) {
            return;
        }
        // getParameters is wrapped in a List; each entry is a ParameterAdapter.
        List paramList = java.util.Arrays.asList(parameterDataAdapter.getParameters());
        for (Iterator paraIter = paramList.iterator(); paraIter.hasNext(); ) {
            ParameterAdapter parameterAdapter = (ParameterAdapter) paraIter.next();
            name = parameterAdapter.getName();
            mode = parameterAdapter.getMode();
            if (mode == null) {
                mode = "none";
            }
            id = parameterAdapter.getId();
            type = parameterAdapter.getType();
            if (type == null) {
                type = "String";
            }
            if (mode != null && mode.length() > 0) {
                if (mode.equalsIgnoreCase("export") || mode.equalsIgnoreCase("input")) {
                    mode = "Input";
                } else if (mode.equalsIgnoreCase("import") || mode.equalsIgnoreCase("output")) {
                    mode = "Output";
                } else if (mode.equalsIgnoreCase("both")) {
                    mode = "Input/Output";
                } else {
                    mode = "Local";
                }
            }
            if (id == null || id.length() <= 0) {
                id = UUID.randomUUID().toString();
            }

            String structure = "Scalar";
            if (type != null && type.length() > 0) {
                if (type.equalsIgnoreCase("aggregate")) {
                    throw new Exception("Aggregate parameters not supported");
                }
            }
            Element varEle = new Element("Variable");
            varEle.setAttribute("id", id);
            varEle.setAttribute("mode", mode);
            varEle.setAttribute("name", name);
            varEle.setAttribute("parentId", executionId);
            varEle.setAttribute("role", "Parameter");
            String valueType = parameterAdapter.getValuetype();
            if (valueType == null) {
                valueType = "scalar";
            }
            // Array parameters get app data first, then every Value with its text rewrapped as
            // CDATA; they get no Limit or Expression.
            if (valueType != null && valueType.length() > 0 && valueType.equalsIgnoreCase("array")) {
                String arrayDim, arraySizable;
                structure = "Array";
                arrayDim = parameterAdapter.getArrayDim();
                if (arrayDim != null) {
                    varEle.setAttribute("dims", arrayDim);
                }
                arraySizable = parameterAdapter.getArraySizable();
                if (arraySizable == null) {
                    arraySizable = "true";
                }
                varEle.setAttribute("sizeable", arraySizable);
                getAppDataEXML(varEle, parameterAdapter);
                List valueList = parameterAdapter.getChildren("Value");
                for (Iterator valueIter = valueList.iterator(); valueIter.hasNext(); ) {
                    Element tmpEle = (Element) valueIter.next();
                    tmpEle = (Element) tmpEle.clone();
                    String tmp = tmpEle.getText();
                    CDATA tmpcdata = new CDATA(tmp);
                    tmpEle.setText("");
                    tmpEle.addContent(tmpcdata);
                    varEle.addContent(tmpEle);
                }
            }
            varEle.setAttribute("structure", structure);
            varEle.setAttribute("type", type);
            if (type.equalsIgnoreCase("string")) {
                String limit = "com.engineous.limit.Discrete";
            }
            // Single or scalar parameters get one CDATA Value from
            // ParameterUtil.adjustValueForExpression, passed through ExpressionUtil.fixTimeStamp
            // for date parameters. Any other valuetype writes no Value.
            if (valueType.equalsIgnoreCase("single") || valueType.equalsIgnoreCase("scalar")) {
                Element valueEle = new Element("Value");
                String value = ParameterUtil.adjustValueForExpression(context, rootObjId, parameterAdapter);
                if (parameterAdapter.isDateParameter()) {
                    value = ExpressionUtil.fixTimeStamp(context, value);
                }
                // A plmobject value is encoded as appId|value|targetPhysicalId|v2Id for the object
                // it points to. If no target object is found, the value becomes empty.
                if (type.equals("plmobject") && (value != null && !"".equals(value))) {
                    String toObjId = ParameterUtil.getToObjectId(context, rootObjId, value);
                    if (toObjId != null && !toObjId.isEmpty()) {
                        DomainObject verlinkDomainObject = new DomainObject(toObjId);
                        String targetObjectPhysicalID = verlinkDomainObject.getInfo(context, "physicalid");
                        String v2Id = SlmUtil.getV2ID(context, toObjId);
                        value = appId + "|" + value + "|" + targetObjectPhysicalID + "|" + v2Id;
                    } else
                        value = "";
                }
                valueEle.addContent(new CDATA(value));
                varEle.addContent(valueEle);
                Element limitEle = new Element("Limit");
                // getLimit
                String limit = parameterAdapter.getChoices();
                // Newline-separated choices become a Limit whose CDATA is a vType element followed
                // by one vList per choice, and the variable gets the Discrete limit class name.
                // For choices a and b the text is
                // <vType>…</vType><vList>a</vList><vList>b</vList>, where vType holds
                // StringUtil.capitaliseFirstLetter of the type. Windows line ends leave a trailing
                // carriage return in each choice.
                if (limit != null && !limit.isEmpty()) {
                    String[] limitvalues = limit.split("\\n");
                    String desiredValue = StringUtil.capitaliseFirstLetter(type);
                    String valueForChoices = buildCDATAValueForChoices(desiredValue, limitvalues);
                    CDATA limitcdata = new CDATA(valueForChoices);
                    limitEle.addContent(limitcdata);
                    varEle.addContent(limitEle);
                    limit = "com.engineous.limit.Discrete";
                    varEle.setAttribute("limit", limit);
                }
                // addAppdataEle
                getAppDataEXML(varEle, parameterAdapter);

                // An Expression is added only when the stored element has text. Its CDATA comes
                // from getExpression rather than from that text, and syntax defaults to the empty
                // string.
                Element expressionEle = (Element) parameterAdapter.getExpressionElement(false);
                if (expressionEle != null) {
                    String expressionEle1 = expressionEle.getText();
                    if (expressionEle1 != null && expressionEle1.length() > 0) {
                        String expressionSyntax = expressionEle.getAttributeValue("syntax");
                        if (expressionSyntax == null || expressionSyntax.length() <= 0) {
                            expressionSyntax = "";
                        }
                        Element newExpressionEle = new Element("Expression");
                        newExpressionEle.setAttribute("syntax", expressionSyntax);
                        String expressionEleTmp = parameterAdapter.getExpression();
                        newExpressionEle.addContent(new CDATA(expressionEleTmp));
                        varEle.addContent(newExpressionEle);
                    }
                }
            }
            rootElement.addContent(varEle);
        }
    }


    /**
     * Clones each app-data element because a JDOM element can have only one parent; adding the
     * adapter's own element would throw.
     */
    private static void getAppDataEXML(Element parentEle, ParameterAdapter parameterAdapter) throws Exception {
        List listOfAppDataList = parameterAdapter.getAppDataElementList();
        if (listOfAppDataList != null) {
            Iterator rIter = listOfAppDataList.iterator();
            while (rIter.hasNext()) {
                Element rElement = (Element) rIter.next();
                if (rElement != null) {
                    rElement = (Element) rElement.clone();
                    parentEle.addContent(rElement);
                }
            }
        }
    }


    /**
     * Each DataFlow becomes a Dataflow between parameter ids under rootInternalId. fromSlice and
     * toSlice are copied only when they are non-empty.
     */
    private static void getDataFlowsEXML(Context context, String rootInternalId, Element rootActEle, Element genComponent) throws Exception {
        Element dataFlowsEle = rootActEle.getChild("DataFlows");
        if (dataFlowsEle != null) {
            List dataFlowList = dataFlowsEle.getChildren("DataFlow");
            Iterator dIter = dataFlowList.iterator();
            while (dIter.hasNext()) {
                Element dElement = (Element) dIter.next();
                Element dataFlowEle = new Element("Dataflow");
                dataFlowEle.setAttribute("from", dElement.getAttributeValue("fromParameterID"));
                dataFlowEle.setAttribute("to", dElement.getAttributeValue("toParameterID"));
                dataFlowEle.setAttribute("parentId", rootInternalId);
                String fromSlice = dElement.getAttributeValue("fromSlice");
                String toSlice = dElement.getAttributeValue("toSlice");
                if (fromSlice != null && fromSlice.length() > 0) {
                    dataFlowEle.setAttribute("fromSlice", fromSlice);
                }
                if (toSlice != null && toSlice.length() > 0) {
                    dataFlowEle.setAttribute("toSlice", toSlice);
                }
                genComponent.addContent(dataFlowEle);
            }
        }
    }


    /**
     * Adds a clone of the reference child, leaving the StepConfig's own element in place.
     */
    private static void getReferenceEXML(Context context, Element flowItemExecutionEle, Element childEle) throws Exception {
        Element refProperties = flowItemExecutionEle.getChild("reference");
        if (refProperties != null) {
            Element cloneRefProperties = (Element) refProperties.clone();
            childEle.addContent(cloneRefProperties);
        }
    }


    /**
     * Returns the descriptor's model child indented by one space, or null when the root or that
     * child is missing. buildExe writes its model to model.xml rather than into the descriptor
     * document.
     */
    public String getEXML() {
        Element rootElement = getRootElement();
        if (rootElement == null) {
            return null;
        }
        Element modelEle = rootElement.getChild("fiper_Model");
        if (modelEle == null) {
            return null;
        }
        return XMLUtil.toIndentedXML(modelEle, " ");
    }





    /**
     * Adds the activity's Definition gateways as conditional-gateway components, each preceded by
     * its Relationship, all parented on the id from getProcessStepTypeId.
     */
    private static void getGateways(Context matrixContext, Document doc2, String activityParentID, Element rootElement) throws Exception {
        Element gateways = XmlTableUtil.getTable(doc2, "Gateways", false);
        if (gateways != null) {
            String fromIdToPass = getProcessStepTypeId(matrixContext, doc2, activityParentID);
            String id, name;
            List gateWayList = gateways.getChildren("Gateway");
            Iterator gwIter = gateWayList.iterator();
            while (gwIter.hasNext()) {
                Element gateway = ((Element) gwIter.next());
                id = gateway.getAttributeValue("id");
                name = gateway.getAttributeValue("name");
                Element gwComp = new Element("Component");
                gwComp.setAttribute("id", id);
                gwComp.setAttribute("name", name);
                gwComp.setAttribute("parentId", fromIdToPass);
                gwComp.setAttribute("type", "com.lanvebex.sma.adapter.condgateway");
                Element relGw = new Element("Relationship");
                relGw.setAttribute("child", id);
                relGw.setAttribute("parent", fromIdToPass);
                rootElement.addContent(relGw);
                rootElement.addContent(gwComp);
            }
        }
    }

    /**
     * Picks the parent for gateways; without a Children list it is fromId. Otherwise the first
     * flow item whose xsi:type is a process step or subflow step decides. If that item is the only
     * flow item and fromId differs from the build's root internal id, the result is fromId;
     * otherwise it is that item's id. Example: one process step under a non-root activity A gives
     * A. No matching item throws a localized error, and Implementations and Workflow must exist.
     */
    private static String getProcessStepTypeId(Context matrixContext, Document doc2, String fromId) throws Exception {
        Element implEle = doc2.getRootElement().getChild("Implementations");
        Element workFlowEle = implEle.getChild("Workflow");
        Element childrenEle = workFlowEle.getChild("Children");
        if (childrenEle != null) {
            List flowItems = childrenEle.getChildren("FlowItem");
            Namespace xsiNamespace = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            int itemCount = flowItems.size();
            Iterator fIter = flowItems.iterator();
            while (fIter.hasNext()) {
                Element flowItem = (Element) fIter.next();
                String wfType = flowItem.getAttributeValue("type", xsiNamespace);
                if (wfType != null) {
                    if (wfType.equalsIgnoreCase("wfcmm:processStepType") || wfType.equalsIgnoreCase("wfcmm:runSubFlowStepType")) {
                        if (itemCount == 1 && (!(fromId.equals(rootInternalId)))) {
                            return fromId;
                        }
                        return flowItem.getAttributeValue("id");
                    }
                }
            }
            throw new Exception(SimulationUtil.getI18NString(matrixContext, "Error.Job.NoProcessStepType"));
        }
        return fromId;
    }

    /**
     * Appends a Cond holding the rewritten expression as CDATA.
     */
    private static void getGatewayExpression(Context matrixContext, Element controlFlowEle, String expression, Map internalIdMap) throws Exception {
        String expressionStr = getGatewayExpressionString(expression, internalIdMap);
        Element condEle = new Element("Cond");
        condEle.addContent(new CDATA(expressionStr));
        controlFlowEle.addContent(condEle);
    }


    /**
     * Rewrites each quoted step reference in a condition. Quotes are paired in order. Inside a
     * pair, the last dot-separated part is the step name, and the rest, with dots turned into
     * underscores, is the activity title. A title found in internalIdMap becomes 'id#title.step',
     * otherwise 'title.step'. Example: x=='Act.One.S1' with Act_One mapped to N gives
     * x=='N#Act_One.S1'. At least one quote is required or get(0) throws, and 'Foo' becomes
     * 'Foo.Foo'.
     */
    private static String getGatewayExpressionString(String expression, Map internalIdMap) throws Exception {
        ArrayList singleQuoteIndex = new ArrayList();
        int curPos = expression.indexOf("'");
        while (curPos >= 0) {
            singleQuoteIndex.add(Integer.valueOf(curPos));
            curPos = expression.indexOf("'", curPos + 1);
        }
        for (Iterator strIter = singleQuoteIndex.iterator(); strIter.hasNext(); ) {
            curPos = ((Integer) strIter.next()).intValue();
            System.out.println(curPos);
        }
        // Text before the first quote is copied unchanged.
        String expressionStr = expression.substring(0, ((Integer) singleQuoteIndex.get(0)).intValue());
        for (int a = 0; a < singleQuoteIndex.size() - 1; a += 2) {
            int startPos = ((Integer) singleQuoteIndex.get(a)).intValue() + 1;
            int endPos = ((Integer) singleQuoteIndex.get(a + 1)).intValue();
            String sValue = expression.substring(startPos, endPos);
            String[] values = sValue.split("\\.");
            int len = values.length;
            String activityTitle = values[0];
            for (int e = 1; e < len - 1; e++) {
                activityTitle += "." + values[e];
            }
            activityTitle = activityTitle.replace('.', '_');
            String stepName = values[len - 1];
            String internalId = (String) internalIdMap.get(activityTitle);
            if (internalId != null && internalId.length() > 0) {
                sValue = "'" + internalId + "#" + activityTitle + "." + stepName + "'";
            } else if (!activityTitle.contains(".")) {
                sValue = "'" + activityTitle + "." + stepName + "'";
            }
            expressionStr += sValue;
            // Copies the literal text between this pair's closing quote and the next pair's
            // opening quote.
            if (a + 2 < singleQuoteIndex.size()) {
                startPos = ((Integer) singleQuoteIndex.get(a + 1)).intValue() + 1;
                endPos = ((Integer) singleQuoteIndex.get(a + 2)).intValue();
                sValue = expression.substring(startPos, endPos);
                expressionStr += sValue;
            }
        }
        // Text after the last quote is copied unchanged. With an odd number of quotes, the
        // unpaired last quote itself is dropped.
        int lastSingleQuote = ((Integer) singleQuoteIndex.get(singleQuoteIndex.size() - 1)).intValue() + 1;
        expressionStr += expression.substring(lastSingleQuote, expression.length());
        return expressionStr;
    }



    /**
     * Sets CosServer from SimulationHost.getCosDefaultServerName for the execution mode and
     * appends a new RunData, holding a Step only for single-step runs. Nothing existing is
     * removed, so a document passed twice holds two RunData elements and getRunData reads the
     * first.
     */
    private static void buildJobDefinition(Context context, Document doc, String stepId, String executionMode) throws Exception {

        Element rootElement = doc.getRootElement();
        String cosServer = SimulationHost.getCosDefaultServerName(context, executionMode);
        rootElement.setAttribute("CosServer", cosServer);
        Element runData = new Element("RunData");
        if (stepId != null && stepId.length() > 0) {
            Element stepElement = new Element("Step");
            stepElement.setText(stepId);
            runData.addContent(stepElement);
        }
        rootElement.addContent(runData);

    }

    private static void buildActivityTitle(Element responseComponent, String title) throws Exception {
        buildComponentTitle(responseComponent, "ActivityTitle", title);
    }

    private static void buildStepTitle(Element responseComponent, String title) throws Exception {
        buildComponentTitle(responseComponent, "StepTitle", title);
    }

    /**
     * Appends a local scalar String variable named varName whose Value holds the text as CDATA;
     * buildActivityTitle and buildStepTitle use it for ActivityTitle and StepTitle.
     */
    private static void buildComponentTitle(Element responseComponent, String varName, String value) throws Exception {
        Element titleVariable = new Element("Variable");
        titleVariable.setAttribute("name", varName);
        titleVariable.setAttribute("mode", "local");
        titleVariable.setAttribute("role", "Property");
        titleVariable.setAttribute("structure", "Scalar");
        titleVariable.setAttribute("type", "com.engineous.datatype.String");
        Element valuetitle = new Element("Value");
        valuetitle.addContent(new CDATA(value));
        titleVariable.addContent(valuetitle);
        responseComponent.addContent(titleVariable);
    }

    /**
     * Same shape as an ActivityTitle from buildComponentTitle, but returned unattached for the
     * caller to add.
     */
    private static Element buildActivityTitleForStep(String title) throws Exception {
        Element titleVariable = new Element("Variable");
        titleVariable.setAttribute("name", "ActivityTitle");
        titleVariable.setAttribute("mode", "local");
        titleVariable.setAttribute("role", "Property");
        titleVariable.setAttribute("structure", "Scalar");
        titleVariable.setAttribute("type", "com.engineous.datatype.String");
        Element valuetitle = new Element("Value");
        valuetitle.addContent(new CDATA(title));
        titleVariable.addContent(valuetitle);
        return titleVariable;
    }

    /**
     * Serializes a vType element holding desiredValue, then one vList element per choice, into a
     * single string using XMLOutputter's default format; the caller wraps the result in CDATA.
     */
    private static String buildCDATAValueForChoices(String desiredValue, String[] limitvalues) {
        String CDATaValue = "";

        Element vTypeEle = new Element("vType");
        vTypeEle.setText(desiredValue);

        XMLOutputter xmlOutputter = new XMLOutputter();
        CDATaValue += xmlOutputter.outputString(vTypeEle);
        for (String string : limitvalues) {

            Element vString = new Element("vList");
            vString.setText(string);
            CDATaValue += xmlOutputter.outputString(vString);
        }

        return CDATaValue;
    }

}
