/*
 * Turns stored simulation objects and their XML definition documents into JSON trees. Each JSON
 * shape comes from a descriptor template on the classpath, which streamJSONModel reads and parses
 * again on every call. buildSimulationProcess fills a caller-supplied process object from selected
 * values and related rows. buildActivityDefintion parses an activity definition and appends one
 * JSON step per FlowItem, picking a descriptor by extension name and handing off to buildAdaptor
 * and its helpers. buildContent maps content rows to a JSON array, while buildExecutionOptions and
 * buildActivityOptions copy named properties from the XML into nested objects reached through the
 * path constants.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JSONDefinition implements SimulationConstants
{

  /**
   * Classpath resource paths of the JSON descriptor templates. Every use goes through
   * streamJSONModel, so each caller gets a freshly parsed object that it can fill without touching
   * later templates.
   */
  public static final String SIM_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/SimulationProcess.json";
  public static final String ACT_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/SimulationActivity.json";
  public static final String OS_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/OSCommand.json";
  public static final String RULE_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/RuleAdaptor.json";
  public static final String BO_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/BO.json";
  public static final String ADAPTER_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/Adapter.json";
  public static final String V6UTIL_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/V6Utility.json";
  public static final String V6UTIL_SIMIMPORT_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/V6UtilPIsimImport.json";
  public static final String V6UTIL_RESULTSGEN_JSON_STREAM = "/com/lanvebex/smaslm/matrix/server/jsondescriptors/V6UtilPIPhyResGenerate.json";
  
  
  /**
   * Slash-separated paths that JSONUtil.getObject resolves into nested objects of a template. The
   * code treats a null result as an absent path, as the fallback in buildExecutionOptions shows.
   */
  public static final String SIM_ACT_CONNECTION				= "connections/SimulationActivity";
  public static final String SIM_CAT_CONNECTION				= "connections/SimulationCategory";

  /**
   * Paths inside an adapter step descriptor: the FlowItem object, its stepConfig, and the
   * properties object that the type-specific builders fill.
   */
  public static final String ADAPTOR_FLOW              		= "FlowItem";
  public static final String ADAPTOR_STEP_CONFIG       		= "FlowItem/stepConfig";
  public static final String ADAPTOR_STEP_PROPERTIES   		= "FlowItem/stepConfig/properties";
  public static final String ADAPTOR_PLUGIN_CONFIG     		= "pluginConfig";
  public static final String ADAPTOR_PLUGIN_PROPERTIES 		= "pluginConfig/properties";
  
  /**
   * Connector object in the OS command descriptor; buildAdaptor puts the parsed Application JSON
   * into it.
   */
  public static final String OS_ADAPTOR_COMMAND_CONNECTOR  = "FlowItem/stepConfig/properties/PredefinedCommandOptions";
  
  public static final String V6UTIL_ADAPTOR_CHILDCONFIGURATIONS = "FlowItem/stepConfig/children";

  /**
   * Paths inside an activity or process template. PROCESS_EXECONFIG_PROPERTIES is used only when
   * the activity ExecutionConfig path is not found in the template.
   */
  public static final String ACTIVITY_STEPS = "attributes/definition/flowItem";  
  public static final String ACTIVITY_EXECONFIG_PROPERTIES = "attributes/definition/flowItem/ExecutionConfig/properties";
  public static final String PROCESS_EXECONFIG_PROPERTIES = "attributes/definition/process/ExecutionConfig/properties";
  /**
   * Built by concatenation, so affinities resolves to the activity ExecutionConfig properties path
   * followed by "/affinities"; CloudConfig and SXALicenseOptions are built the same way.
   */
  public static final String ACTIVITY_EXECONFIG_PROPERTY_AFFINITIES = ACTIVITY_EXECONFIG_PROPERTIES + "/" + "affinities";
  public static final String ACTIVITY_EXECONFIG_PROPERTY_CLOUDCONFIG = ACTIVITY_EXECONFIG_PROPERTIES + "/" + "CloudConfig";
  public static final String ACTIVITY_CONFIG_PROPERTIES = "attributes/definition/flowItem/ActivityConfig/properties";
  public static final String ACTIVITY_CONFIG_PROPERTIES_SXALICENSEOPTS = ACTIVITY_CONFIG_PROPERTIES + "/" + "SXALicenseOptions";
  
  /**
   * Reads the whole resource into memory, decodes it as UTF-8 and parses it. A new object is built
   * on each call, so callers can change the result freely. The "{}" start value is always
   * overwritten before the parse.
   */
  public static JSONObject streamJSONModel(String i_jsonDescriporStream) throws MatrixException, IOException
  {
    JSONObject jsonModel = null;
    
    InputStream is = JSONDefinition.class.getResourceAsStream(i_jsonDescriporStream);
    String jsonString = "{}";
    
    ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int length = 0;
    while( 0 < (length = is.read(buffer))) resultStream.write(buffer, 0, length);
    resultStream.close();
    
    // The descriptor files must be UTF-8 encoded, since the charset is fixed here.
    jsonString = new String( resultStream.toByteArray(), "UTF-8" );
    jsonModel = new JSONObject( jsonString );
    return jsonModel;
  }

  /**
   * Inputs are a fetch flag string, the "jsonObject" template to fill, an "info" map of selected
   * values and a "related" MapList. The template object itself is filled and returned. A
   * MatrixException is thrown if the type is not Simulation or a derivative, or if the definition
   * XML cannot be processed.
   */
  public static JSONObject buildSimulationProcess(Context context, Map i_inputs) throws Exception
  {
	// parseBoolean yields true only for "true" in any case; a missing key gives null, which yields
	// false and skips the whole adapter scan.
	boolean fetchAdapterInfo = Boolean.parseBoolean((String) i_inputs.get("fetchIsightAdapterInfo"));
    JSONObject jsonObject = (JSONObject) i_inputs.get("jsonObject");
    Map info = (Map) i_inputs.get("info");
    MapList related = (MapList) i_inputs.get("related");
    String defDoc = (String) info.get(SELECT_ATTRIBUTE_DEFINITION);
    JSONObject basics = JSONUtil.getObject(jsonObject, "basics");
    JSONObject attributes = JSONUtil.getObject(jsonObject, "attributes");
    // Connection objects from the template, filled below as name-to-id maps.
    JSONObject connections_SimAct = JSONUtil.getObject(jsonObject, SIM_ACT_CONNECTION);
    JSONObject connections_SimCat = JSONUtil.getObject(jsonObject, SIM_CAT_CONNECTION);
    
	// This type check runs before anything is written, so a rejected object leaves the template
	// unchanged.
	if (!SimulationUtil.getDerivativeTypes(context, TYPE_SIMULATION).contains((String) info.get("type")))
	{
		throw new MatrixException("Object is not a Simulation");
	}

    jsonObject.put("id", info.get("physicalid"));
    attributes.put("title", info.get(SELECT_ATTRIBUTE_TITLE));
    attributes.put("description", info.get("description"));
    
    // Access results are copied as the strings the selects returned, one key per mask in basics.
    String readmask = (String) info.get("current.access[read]");
    String deletemask = (String) info.get("current.access[delete]");
    String modifymask = (String) info.get("current.access[modify]");
    String fromconnectmask = (String) info.get("current.access[fromconnect]");
    String fromdisconnectmask = (String) info.get("current.access[fromdisconnect]");
    String showmask = (String) info.get("current.access[show]");
    
    String project = (String) info.get("project");
    
    basics.put("readMask", readmask);
    basics.put("deleteMask", deletemask);
    basics.put("modifyMask", modifymask);
    basics.put("fromconnectMask", fromconnectmask);
    basics.put("fromdisconnectMask", fromdisconnectmask);
    basics.put("showMask", showmask);
    basics.put("project", project);
    
    // Fallback locale used only when the context-based date parse fails.
    java.util.Locale defLocale = Locale.ENGLISH;
    Date dateHolder = null;
    try
    {
    	// On success both a string form and epoch millis are stored. On ParseException only the
    	// English-locale parse result is stored and originatedMillis is left out, so clients must
    	// cope with that key missing.
    	dateHolder = DateUtil.parseDate(context, info.get("originated").toString());  
    	basics.put("originated", dateHolder.toString() );
    	basics.put("originatedMillis", dateHolder.getTime() );
    }
    catch(ParseException pex)
    {
    	basics.put("originated", DateUtil.parseDateWithLocale(context, info.get("originated").toString(), defLocale));
    }
    
    // Same two-step parse as originated, writing modified and modifiedMillis.
    try
    {
    	dateHolder = DateUtil.parseDate(context, info.get("modified").toString());  
    	basics.put("modified", dateHolder.toString() );
    	basics.put("modifiedMillis", dateHolder.getTime() );
    }
    catch(ParseException pex)
    {
    	basics.put("modified", DateUtil.parseDateWithLocale(context, info.get("modified").toString(), defLocale));
    }
    
    basics.put("owner", info.get("owner"));
    String locked = (String) info.get("locked");
    String loginUser = (String) info.get("contextUser");
    String locker = (String) info.get("locker");
    basics.put("locked", locked);
   	// lockedByCurrentUser is set only when locked parses as true. The user names are compared
   	// ignoring case, for example "USER1" and "user1" give "true".
   	if(Boolean.parseBoolean(locked))
   	{
   		basics.put("lockedByCurrentUser", Boolean.toString(loginUser.equalsIgnoreCase(locker)));
   	}
    String uptodateSelect = SimulationUtil.getUpToDateSelect();
    // The select key comes from SimulationUtil, so the info map must have been queried with that
    // same select. The value is upper-cased before it is stored.
    String uptodate = ((String) info.get(uptodateSelect)).toUpperCase();
    attributes.put(ATTRIBUTE_SIMULATION_STUDY, info.get(SELECT_ATTRIBUTE_SIMULATION_STUDY));
    attributes.put(ATTRIBUTE_SIMULATION_KIND, info.get(SELECT_ATTRIBUTE_SIMULATION_KIND));
    attributes.put(ATTRIBUTE_UP_TO_DATE, uptodate);
    basics.put("type", info.get("type"));
    basics.put("name", info.get("name"));
    basics.put("revision", info.get("revision"));
    
    // Each related row is sorted by comparing its "relationship" value with the category, activity
    // and template constants; rows matching none are ignored.
    Iterator<Map> itr = related.iterator();
    Map m = null;
    String expTemplId = "";
    while (itr.hasNext())
    {
      m = itr.next();
      if (TYPE_SIMULATION_CATEGORY.equals(m.get("relationship")))
      {
        // Category rows map name to physicalid; a later row with the same name overwrites the
        // earlier entry.
        connections_SimCat.put((String) m.get("name"), (String) m.get("physicalid"));
      }
      else if (TYPE_SIMULATION_ACTIVITY.equals(m.get("relationship")))
      {
    	  // Activity rows are keyed by the value under this connection select and map to the
    	  // activity object's physicalid.
    	  String tmpStr =	"to[" + RELATIONSHIP_SIMULATION_ACTIVITY + "].to.physicalid[connection]";
    	  
    	  String physicalId = (String) m.get("physicalid");
    	  String simActId = (String) m.get(tmpStr);
		  connections_SimAct.put(simActId, physicalId);
		  
		  // Flag Isight adapter steps whose selected profile type is 0 (EE)
		  if (fetchAdapterInfo) {
			  // Scans the activity's own definition for steps whose extensionName matches the
			  // adapter named in the XPath. Once a match sets the flag and clears
			  // fetchAdapterInfo, later activity rows skip both scans.
			  DomainObject domObj = new DomainObject(physicalId);
			  String defDoc2 = domObj.getAttributeValue(context, ATTRIBUTE_DEFINITION);
			  Document definitionDocument = W3CUtil.loadXml(defDoc2);
			  List<Element> foundSteps = W3CUtil.findElements(definitionDocument, "//StepConfig[@extensionName=\"com.lanvebex.sma.adapter.IsightV5Adapter\"]");
			  for (Element step : foundSteps) {
				  Element temp = W3CUtil.findElement(step, "./Properties/Property[@name=\"SelectedProfileType\"]/Value");
				  // A step that has no SelectedProfileType value is skipped.
				  if (temp != null && "0".equals(temp.getTextContent())) {
					  jsonObject.put("IsightAdapterConfiguredForEE", "true");
					  fetchAdapterInfo = false;
				  }
			  }
			  // Runs only when the activity's own definition had no match. It expands the objects
			  // connected from the activity by the activity relationship and scans their
			  // definition attributes the same way.
			  if (fetchAdapterInfo) {
				  StringList stringList = new StringList();
				  stringList.add(SELECT_ATTRIBUTE_DEFINITION);
				  MapList predicates = domObj.getRelatedObjects(context, RELATIONSHIP_SIMULATION_ACTIVITY, "*", stringList, null, false, true, (short) 0, null, null, 0);

				  for (Iterator iter = predicates.iterator(); iter.hasNext();) {
					  Map temp = (Map) iter.next();
					  Document definitionDocument2 = W3CUtil.loadXml((String) temp.get(SELECT_ATTRIBUTE_DEFINITION));
					  List<Element> foundSteps2 = W3CUtil.findElements(definitionDocument2, "//StepConfig[@extensionName=\"com.lanvebex.sma.adapter.IsightV5Adapter\"]");

					  for (Element step : foundSteps2) {
						  Element temp2 = W3CUtil.findElement(step, "./Properties/Property[@name=\"SelectedProfileType\"]/Value");
						  if (temp2 != null && "0".equals(temp2.getTextContent())) {
							  jsonObject.put("IsightAdapterConfiguredForEE", "true");
							  fetchAdapterInfo = false;
							  // This break ends only the scan of the current document's steps; the
							  // flag is already set in the output by then.
							  break;
						  }
					  }
				  }
			  }
		  }
      }
      else if(TYPE_SIMULATION_TEMPLATE.equals(m.get("relationship")) == true)
	  {
    		// Template rows copy their title and id to top-level keys; with several template rows,
    		// the last one wins.
    		jsonObject.put("experienceTitle", m.get(SimulationUtil.getAttributeSelect("Title")));
    		jsonObject.put("experienceId", m.get("physicalid"));
	  }
    }
    
    // Process definition elements
    try
    {
      // Any failure in this block, including the XML parse and the option builders, becomes one
      // MatrixException with a fixed message, and the original cause is not attached.
      Document definitionDocument = W3CUtil.loadXml(defDoc);


      // Fills the execution properties from the ExecutionConfig element before the root id is
      // copied below.
      jsonObject = buildExecutionOptions(jsonObject, definitionDocument);
      if(definitionDocument != null) {
    	  Element docElem = definitionDocument.getDocumentElement();
    	  // The root element's id is written into attributes/definition/process, but only when the
    	  // template has that object.
    	  JSONObject processDefinition = JSONUtil.getObject(attributes, "definition/process");
    	  //Add the ID from the Process Stack.
    	  if(docElem != null) {
    		  String processStackId = docElem.getAttribute("id");
    		  if(processDefinition != null) processDefinition.put("id", processStackId);
    	  }
      }
    }
    catch (Exception e)
    {
      throw new MatrixException("Failed building Execution options");
    }

    return jsonObject;
  }

  /**
   * Copies identity and text fields only. Unlike buildSimulationProcess it does no type check and
   * needs no context, and it returns the same object it received.
   */
  public static JSONObject buildSimulationActivity(JSONObject jsonObject, Map info) throws MatrixException
  {
    JSONObject basics = JSONUtil.getObject(jsonObject, "basics");
    JSONObject attributes = JSONUtil.getObject(jsonObject, "attributes");

    jsonObject.put("id", info.get("physicalid"));
    attributes.put("title", info.get(SELECT_ATTRIBUTE_TITLE));
    attributes.put("description", info.get("description"));

    basics.put("type", info.get("type"));
    basics.put("name", info.get("name"));
    basics.put("revision", info.get("revision"));
    
    return jsonObject;
  }

  /**
   * Expects "attribute_Definition" XML, an "Activity" template, and "ActId" for download steps. On
   * any exception the original Activity object is returned. Because steps are appended to objects
   * reached from that same instance, a failure part way can leave some steps already added.
   */
  public static JSONObject buildActivityDefintion(Context context, Map inputMap)
  {
    JSONObject stepJsonObj = null;
    JSONArray jsonObjArray = null;
    JSONObject jsonActivityObj = null;
    Document definitionDocument = null;
    Element definitionDocumentElmt = null;
    
    try
    {
    	String defDoc = (String)inputMap.get("attribute_Definition");	
    	jsonActivityObj = (JSONObject) inputMap.get("Activity");
    	JSONObject flowItemJSONObj = JSONUtil.getObject(jsonActivityObj, ACTIVITY_STEPS);
    	// Only the first entry of the implementations array receives the steps; the template must
    	// hold a "children" array there.
    	JSONObject implementations = (JSONObject) flowItemJSONObj.getJSONArray("implementations").get(0);
    	JSONArray jsonArray = implementations.getJSONArray("children");
    	
        definitionDocument = W3CUtil.loadXml(defDoc);
        definitionDocumentElmt = definitionDocument.getDocumentElement();
        String id = null;
        if(definitionDocumentElmt != null) {
        	id = definitionDocumentElmt.getAttribute("id");
        	flowItemJSONObj.put("id", id);
        	// The root id goes into the flowItem. mainFlowItemID is copied only when the Workflow
        	// element exists under Implementations.
        	definitionDocumentElmt = W3CUtil.findElement(definitionDocument, "/FlowItem/Implementations/Workflow");
	        if(definitionDocumentElmt != null) {
	        	String mainFlowItemID = definitionDocumentElmt.getAttribute("mainFlowItemID");
	        	implementations.put("mainFlowItemID", mainFlowItemID);
	        }
        }
        // Without a Children element the template is returned early, and the execution and
        // activity options are not filled.
        definitionDocumentElmt = W3CUtil.findElement(definitionDocument, "/FlowItem/Implementations/Workflow/Children");
        
        if(definitionDocumentElmt == null) {
        	return (JSONObject) inputMap.get("Activity");
        }
        
        // The option builders change the activity object in place, so the reassignment keeps the
        // same instance.
        jsonActivityObj = buildExecutionOptions(jsonActivityObj, definitionDocument);
        jsonActivityObj = buildActivityOptions(jsonActivityObj, definitionDocument);
        
        // ".//FlowItem" matches every descendant FlowItem, nested ones included. Each becomes one
        // entry of a single flat children array, in the order the list returns them.
        List<Element> resultsList = W3CUtil.findElements(definitionDocumentElmt, ".//FlowItem");
  	  
        for (Element aStepElmt : resultsList) {
        	//Step JsonObject
        	Element stepConfigElmt = W3CUtil.findElement(aStepElmt, "./StepConfig");
        	Element StepConfigPropsElmt = W3CUtil.findElement(aStepElmt, "./StepConfig/Properties");
        	Element stepConfigChildConfigUtilElmt = W3CUtil.findElement(aStepElmt, "./StepConfig/ChildConfigurations");
        	// extensionName chooses the descriptor and the selectors. A FlowItem with no
        	// StepConfig fails here, which sends control to the catch that returns the template.
        	String type = stepConfigElmt.getAttribute("extensionName");
        	// The selectors are XPath expressions evaluated by the builders against the StepConfig
        	// Properties element, or against each child configuration for the plugin selectors.
        	if ("com.lanvebex.sma.adapter.OSCommand".equals(type)) {
        		Map stepValuesMap = new HashMap();
        		stepValuesMap.put("step", aStepElmt);
        		stepValuesMap.put("type", "com.lanvebex.sma.adapter.OSCommand");
        		stepValuesMap.put("stepConfig", stepConfigElmt);
        		stepValuesMap.put("stream",OS_JSON_STREAM);
        		stepValuesMap.put("stepConfigProperties", StepConfigPropsElmt);
            stepValuesMap.put("commandTypePropertyValueSelector", ".//Property[@name='commandType']/Value");
            stepValuesMap.put("commandPropertyValueSelector", ".//Property[@name='command']/Value");
        		stepValuesMap.put("predefinedPropertyValueSelector", ".//Property[@name='PredefinedCommandOptions']/Value");
            stepValuesMap.put("osCmdEnvVars", ".//Property[@name='oscmd_env_vars']");
            
        		stepJsonObj = buildAdaptor(context, stepValuesMap);
        		jsonObjArray = jsonArray.put(stepJsonObj);
        	} else if ("com.lanvebex.sma.adapter.Upload".equals(type)) {
        		Map stepValuesMap = new HashMap();
        		stepValuesMap.put("step", aStepElmt);
        		stepValuesMap.put("type", "com.lanvebex.sma.adapter.Upload");
        		stepValuesMap.put("stepConfig", stepConfigElmt);
        		stepValuesMap.put("stream", RULE_JSON_STREAM);
        		stepValuesMap.put("stepConfigProperties", StepConfigPropsElmt);
        		stepValuesMap.put("rulesPropertyValueSelector", ".//Property[@name='rules']/Value");
           		stepJsonObj = buildAdaptor(context, stepValuesMap);
        		jsonObjArray = jsonArray.put(stepJsonObj);
        	} else if ("com.lanvebex.sma.adapter.Download".equals(type)) {
        		Map stepValuesMap = new HashMap();
        		stepValuesMap.put("step", aStepElmt);
        		stepValuesMap.put("type", "com.lanvebex.sma.adapter.Download");
        		stepValuesMap.put("stepConfig", stepConfigElmt);
        		stepValuesMap.put("stream", RULE_JSON_STREAM);
        		stepValuesMap.put("stepConfigProperties", StepConfigPropsElmt);
        		stepValuesMap.put("rulesPropertyValueSelector", ".//Property[@name='rules']/Value");
        		stepValuesMap.put("ActId", inputMap.get("ActId"));
           		stepJsonObj = buildAdaptor(context, stepValuesMap);
        		jsonObjArray = jsonArray.put(stepJsonObj);
        	} else if ("com.lanvebex.sma.adapter.V6Utility".equals(type)) {
        		Map stepValuesMap = new HashMap();
        		stepValuesMap.put("step", aStepElmt);
        		stepValuesMap.put("type", "com.lanvebex.sma.adapter.V6Utility");
        		stepValuesMap.put("stepConfig", stepConfigElmt);
        		stepValuesMap.put("stream", V6UTIL_JSON_STREAM);
        		stepValuesMap.put("stepConfigProperties", StepConfigPropsElmt);
        		stepValuesMap.put("stepConfigChildConfigurations", stepConfigChildConfigUtilElmt);
            		stepValuesMap.put("pluginNamePropertyValueSelector", ".//Property[@name='PluginName']/Value");
            		stepValuesMap.put("importUnitsPropertyValueSelector", ".//Property[@name='ImportUnits']/Value");
            		stepValuesMap.put("plmObjectPropertyValueSelector", ".//Property[@name='PLMObject']/Value");
            		stepValuesMap.put("newSimulationResultsPropertyValueSelector", ".//Property[@name='NewSimulation_Results']/Value");
            		stepValuesMap.put("updateSimulationResultsPropertyValueSelector", ".//Property[@name='UpdateSimulation_Results']/Value");
            		stepValuesMap.put("langValue", ".//Property[@name='3DX_LANG']/Value");
            
        		stepJsonObj = buildAdaptor(context, stepValuesMap);
        		jsonObjArray = jsonArray.put(stepJsonObj);
        	} else {
        		// default values
        		System.out.println("other steps");
        		// Unknown extension names use the generic adapter descriptor. buildAdaptor then
        		// fills only the common FlowItem, execution and extension fields.
        		Map stepValuesMap = new HashMap();
        		stepValuesMap.put("step", aStepElmt);
        		stepValuesMap.put("type", type);
        		stepValuesMap.put("stream", ADAPTER_JSON_STREAM);
        		stepValuesMap.put("stepConfig", stepConfigElmt);
        		stepValuesMap.put("stepConfigProperties", StepConfigPropsElmt);
            
        		stepJsonObj = buildAdaptor(context, stepValuesMap);
        		jsonObjArray = jsonArray.put(stepJsonObj);
        	}
        }
    }
    catch (Exception e) {
        return (JSONObject) inputMap.get("Activity");
    }
    return jsonActivityObj;
  }
  
  /**
   * Works in two passes over the rows. The first finds the row carrying a non-empty loggedUser and
   * reads the check-in permission. The second builds one JSON entry per row without loggedUser, so
   * the session row never appears in the output. An empty list gives an empty array.
   */
  public static JSONArray buildContent( MapList i_SimBODetailsList ) throws Exception
  {

    Iterator<Map> itr = null;
    Map connectionMap = null;      // map of information from connection
    JSONObject jsonBO = null;      // json pre-formated object

    String attr_name = null;       // temporary string variable
    String attr_WName = SimulationUtil.getSchemaProperty("attribute_PLMEntity.V_Name");
    String attr_WName_select = SimulationUtil.getAttributeSelect(attr_WName);
    String id = null;
    String description = null;
    String type = null;
    String name = null;
    String revision = null;
    String title = null;
    String modified = null;
    String locked = null;
    String locker = null;
    String loggedUser = null;
    JSONArray bo = new JSONArray(); // return JSON object

    String relationShip = null;
    String originated = null;

    boolean hasCheckInAccess = true;

    itr = i_SimBODetailsList.iterator();
    // Stops at the first row with a non-empty loggedUser. Each visited row may set
    // hasCheckInAccess; when the key is missing, unboxing null throws NullPointerException, which
    // is swallowed, so the previous value (initially true) is kept.
    while (itr.hasNext() && (loggedUser == null || loggedUser.length() < 1)){
    	connectionMap = (Map) itr.next();
    	loggedUser = (String) connectionMap.get("loggedUser");

    	try{
    		Object checkInObj = connectionMap.get("hasCheckInAccess");
        	 hasCheckInAccess = (Boolean) checkInObj;
    	} 
    	catch(NullPointerException npe){
    		// do nothing.
    	}
    }
    // The template is read once; each row gets its own copy by serializing and reparsing it, so
    // nested objects are never shared between entries.
    JSONObject jsonBOModel = streamJSONModel( BO_JSON_STREAM );
    
    itr = i_SimBODetailsList.iterator();
    while (itr.hasNext())
    {
      jsonBO = new JSONObject((jsonBOModel).toString());
      connectionMap = (Map) itr.next();
      String entryUser = (String) connectionMap.get("loggedUser");
		
      if(entryUser== null || entryUser.length() <= 0){
    	  id = (String) connectionMap.get("id[connection]");
    	  // Rows whose connection id is the "~~FILE~~" marker are file entries and take their id
    	  // from the "id" key; every other row uses "physicalid".
    	  attr_name = "~~FILE~~".equals(id) ? "id" : "physicalid";
    	  
    	  description = (String) connectionMap.get("description");
    	  
    	  type = (String) connectionMap.get("type");
    	  name = (String) connectionMap.get("name");
    	  revision = (String) connectionMap.get("revision");
    	  modified = (String) connectionMap.get("modified");
    	  relationShip = (String) connectionMap.get("relationship");
    	  title = (String) connectionMap.get(SimulationUtil.getAttributeSelect("Title"));
    	  locked = (String) connectionMap.get("locked");
    	  locker = (String) connectionMap.get("locker");
    	  originated = (String) connectionMap.get("originated");
    	  
    	  // Falls back to the V_Name attribute only when the title is an empty string; a null
    	  // title stays null.
    	  if (title != null && "".equals(title))
    	  {
    		  title = (String) connectionMap.get(attr_WName_select);
    	  }
    	  
    	  // The marker forces type "file", which then replaces name and modified with the
    	  // format.file values and adds the size.
    	  if ("~~FILE~~".equals(id))
    	  {
    		  type = "file";
    	  }
    	  
    	  if ("file".equals(type))
    	  {
    		  name = (String) connectionMap.get("format.file.name");
    		  modified = (String) connectionMap.get("format.file.modified");
    	  }
    	  
    	  String size = null;
    	  if ("file".equals(type))
    	  {
    		  size = (String) connectionMap.get("format.file.size");
    	  }

    	  jsonBO.put("id", connectionMap.get(attr_name));
    	  JSONObject basics = JSONUtil.getObject(jsonBO, "basics");
    	  JSONObject attributes = JSONUtil.getObject(jsonBO, "attributes");

    	  attributes.put("title", title);
    	  attributes.put("description", description);
    	  basics.put("type", type);
    	  basics.put("name", name);
    	  basics.put("revision", revision);
    	  basics.put("isLocked", locked);
    	  basics.put("originated", originated);

    	  // reference=true is added only for the referenced-content relationship; other rows have
    	  // no reference key at all.
    	  if (RELATIONSHIP_SIMULATION_CONTENT_REFERENCED.equals(relationShip))
    	  {
    		  basics.put("reference", true);
    	  }
    	  
    	  basics.put("modified", modified);
    	  if (size != null)
    	  {
    		  basics.put("size", size);
    	  }

    	  // Computed only when both locked and locker are present. It is false when the user has
    	  // check-in access and the file is either unlocked or locked by the logged user, ignoring
    	  // case; otherwise it is true. For example, with access, locked "true" and locker equal
    	  // to the logged user, it gives false. Without access it always gives true.
    	  if (locked != null && locker != null)
    	  {
    		  boolean fileLockedForCheckin = true;
    		  if (hasCheckInAccess && (locked.equalsIgnoreCase("false") || loggedUser.equalsIgnoreCase(locker))){
    			  fileLockedForCheckin = false;
    		  }
    		  basics.put("fileLockedForCheckin", fileLockedForCheckin);
    	  }

    	  // append to result
    	  bo.put(jsonBO);
      }
    }
    
    return bo;
  }
  
    /**
     * @param context
     *			the Matrix context
     * @param stepValuesMap
     *			step element, step configuration, descriptor stream and property selectors
     * @return JSONObject
     * 				Return a JSONObject.
     */
  private static JSONObject buildAdaptor( Context context, Map  stepValuesMap) throws Exception
  {
    
    // Builds one step from its descriptor. FlowItem attributes come from the step element,
    // execution properties from ExecutionConfig, extension attributes from StepConfig, then a
    // type-specific section. For V6Utility the shared stepValuesMap is overwritten with each
    // child's type, stream and pluginConfig.
    String streamName = (String) stepValuesMap.get("stream");
    String type = (String) stepValuesMap.get("type");
    Element step = (Element) stepValuesMap.get("step");
    Element stepExecConfig = W3CUtil.findElement(step, "./ExecutionConfig/Properties");
    Element stepConfig = (Element) stepValuesMap.get("stepConfig");
    JSONObject stepConfigJsonObject = streamJSONModel(streamName);

    JSONObject flowItem = JSONUtil.getObject(stepConfigJsonObject, ADAPTOR_FLOW);
    JSONObject stepConfigObject = JSONUtil.getObject(stepConfigJsonObject, ADAPTOR_STEP_CONFIG);
    JSONObject stepConfigPropObject = JSONUtil.getObject(stepConfigJsonObject, ADAPTOR_STEP_PROPERTIES);

    // Populate data
    flowItem.put("id", getAttributeFromNode(step, "id"));
    // getAttributeFromNode returns "" for a missing attribute, so absent XML attributes become
    // empty strings rather than missing keys.
    flowItem.put("type", getAttributeFromNode(step, "xsi:type"));
    flowItem.put("name", getAttributeFromNode(step, "name"));
    flowItem.put("pauseBefore", getAttributeFromNode(step, "pauseBefore"));
    flowItem.put("pauseAfter", getAttributeFromNode(step, "pauseAfter"));

    // Execution of the step
    JSONObject jObjExecProps = new JSONObject();
    // Each name is read from ExecutionConfig/Properties. A missing element throws, the key is
    // skipped, and empty text is turned into null before the put.
    String[] propArray = { "timeout", "isExecutable", "workingdir" };
    String propValue = null;
    for (String prop : propArray) {
      try {
        Element reqElmt = W3CUtil.findElement(stepExecConfig, "./Property[@name='" + prop + "']/Value");
        propValue = reqElmt.getTextContent();
        propValue = ("".equals(propValue)) ? null : propValue;
        jObjExecProps.put(prop, propValue);  
      } catch (Exception ex) {
        continue;
      }
    }

    // The object built here is put at the ExecutionConfig key of the step's FlowItem.
    flowItem.put("ExecutionConfig", jObjExecProps);

    // STEPS
    stepConfigObject.put("extensionWrittenVersion", getAttributeFromNode(stepConfig, "extensionWrittenVersion"));
    stepConfigObject.put("extensionName", getAttributeFromNode(stepConfig, "extensionName"));

    // The rule-based adapters store their parsed rules under "rules"; Download also needs the
    // context to resolve reference ids.
    if ("com.lanvebex.sma.adapter.Download".equals(type)) {
      JSONArray jsonObjArray = buildDownloadAdaptor(context, stepValuesMap);
      stepConfigPropObject.put("rules", jsonObjArray);
    }
    else if ("com.lanvebex.sma.adapter.Upload".equals(type)) {
      JSONArray jsonObjArray = buildUploadAdaptor(stepValuesMap);
      stepConfigPropObject.put("rules", jsonObjArray);
    }
    else if ("com.lanvebex.sma.adapter.OSCommand".equals(type)) {
      // The OS command results are split between the connector, which gets the Application JSON,
      // and the step properties, which get commandType, command and the environment variables.
      Map temMap = buildOSCommandAdaptor(stepValuesMap);
      JSONObject connector = JSONUtil.getObject(stepConfigJsonObject, OS_ADAPTOR_COMMAND_CONNECTOR);
      connector.put("Application", temMap.get("appJSON"));
      stepConfigPropObject.put("commandType", temMap.get("commandType"));
      stepConfigPropObject.put("command", temMap.get("command"));
      stepConfigPropObject.put("oscmd_env_vars", temMap.get("oscmd_env_vars"));
    }
    else if ("com.lanvebex.sma.adapter.V6Utility".equals(type)) {

    // 3DX_LANG is taken from the text of the first child node of the matched Value, and is set
    // only when that Value exists.
    Element stepConfigNode = (Element) stepValuesMap.get("stepConfigProperties");
    Element utilLangNode = W3CUtil.findElement(stepConfigNode, ((String)stepValuesMap.get("langValue")));
    if(utilLangNode != null) {
    	stepConfigObject.put("3DX_LANG", utilLangNode.getFirstChild().getTextContent()); 
    }
      JSONArray childJSONObjArray = new JSONArray();

      String streamChildName = "";
      // Only the two plugin extension names produce entries; other child configurations are
      // skipped. Once the loop ends, the map keeps the type, stream and pluginConfig of the last
      // child it visited.
      List<Element> resultsList = W3CUtil.findElements(step, "./StepConfig/ChildConfigurations/Configuration");
      for (Element aPluginConfigNode : resultsList) {
          String extensionName = aPluginConfigNode.getAttribute("extensionName");

          stepValuesMap.put("pluginConfig", aPluginConfigNode);
          stepValuesMap.put("type", extensionName);
          if("com.lanvebex.sma.plugin.V6UtilPIsimImport".equals(extensionName)) {
              streamChildName = V6UTIL_SIMIMPORT_JSON_STREAM;
              stepValuesMap.put("stream", streamChildName);
              JSONObject jsonObjSingleItem = buildPlugin(stepValuesMap);
              childJSONObjArray.put(jsonObjSingleItem);
          } else if("com.lanvebex.sma.plugin.V6UtilPIPhyResGenerate".equals(extensionName)) {
              streamChildName = V6UTIL_RESULTSGEN_JSON_STREAM;
              stepValuesMap.put("stream", streamChildName);
              JSONObject jsonObjSingleItem = buildPlugin(stepValuesMap);
              childJSONObjArray.put(jsonObjSingleItem);
          }
      }
      
     
      // childConfigs is added only when at least one recognized plugin was built, so steps without
      // plugins lack the key.
      if(childJSONObjArray.length() > 0) {
          stepConfigObject.put("childConfigs", childJSONObjArray);
      }
    }
    
    return stepConfigJsonObject;
  }

  /**
   * Reads the OS command step properties and returns a map with commandType, command, appJSON and
   * oscmd_env_vars for buildAdaptor. The commandType, command and env-var properties must exist: a
   * null element throws and the exception propagates to the caller.
   */
  private static Map buildOSCommandAdaptor(Map stepValuesMap) throws Exception
  {
    JSONObject appJSON = new JSONObject();
    JSONArray jsonObjArrayDetailOptions = new JSONArray();
    Document definitionDocument = null;
        
    JSONObject envVarJson;

    Element stepConfigNode = (Element) stepValuesMap.get("stepConfigProperties");
    String predefinedCMDOptionsValue = (String)stepValuesMap.get("predefinedPropertyValueSelector");
    String commandTypeValue = (String) stepValuesMap.get("commandTypePropertyValueSelector");
    String commandValue = (String)stepValuesMap.get("commandPropertyValueSelector");
    String osCmdEnvVars = (String)stepValuesMap.get("osCmdEnvVars");
    Element utilPropertyValueNode = W3CUtil.findElement(stepConfigNode, predefinedCMDOptionsValue);
    Element commandType = W3CUtil.findElement(stepConfigNode, commandTypeValue);
    Element commandNode = W3CUtil.findElement(stepConfigNode, commandValue);
    Element osCmdEnvVarsProp = W3CUtil.findElement(stepConfigNode, osCmdEnvVars);

    envVarJson = new JSONObject();
    JSONArray envVarsJArray = new JSONArray();
    JSONObject intermediateJSON = null;
    String idx = "";
    // arraydim has the form "[n]"
    String dim = osCmdEnvVarsProp.getAttribute("arraydim");
    // Strips the first and last characters of arraydim, so "[3]" gives 3, and then probes Value
    // elements with index "[0]", "[1]" and "[2]". Because the loop is do-while, index 0 is probed
    // even when the count is 0. Missing indices are skipped, so values at [0] and [2] give
    // [{"0":…},{"2":…}].
    int envVarsCount = Integer.parseInt(dim.substring(1, dim.length() - 1));
    Element ad = null;
    int i = 0;
    do{
      intermediateJSON = new JSONObject();
      idx = Integer.toString(i);
      ad = W3CUtil.findElement(osCmdEnvVarsProp, "./Value[@index=\"[" + idx + "]\"]");
      if(ad != null) {
        intermediateJSON.put(idx, ad.getTextContent());
        envVarsJArray.put(intermediateJSON);
      }
      i++;
    }while(i < envVarsCount);
    envVarJson.put("values", envVarsJArray);

    // The predefined-options value text is itself an XML document. A missing node or parse failure
    // leaves the document null, and appJSON stays an empty object.
    try
    {
      definitionDocument = W3CUtil.loadXml(utilPropertyValueNode.getTextContent());
    }
    catch (Exception pcex)
    {
      definitionDocument = null;
    }
    
    if (definitionDocument != null)
    {
      // Each descendant Value element becomes one option entry. appName and appVersion come from
      // the first Application element the lookup finds.
      List<Element> resultsList = W3CUtil.findElements(definitionDocument, ".//Value");
      Element appNode = W3CUtil.findElement(definitionDocument, ".//Application");
      
      appJSON.put("appName", getAttributeFromNode(appNode, "appName"));
      appJSON.put("appVersion", getAttributeFromNode(appNode, "appVersion"));
      
      for (Element aNode : resultsList)
      {
        JSONObject jobjDetails = new JSONObject();
        jobjDetails.put("id", getAttributeFromNode(aNode, "id"));
        jobjDetails.put("name", getAttributeFromNode(aNode, "name"));
        jobjDetails.put("separator", getAttributeFromNode(aNode, "separator"));
        jobjDetails.put("optionType", getAttributeFromNode(aNode, "optionType"));
        jobjDetails.put("value", getAttributeFromNode(aNode, "value"));
        jsonObjArrayDetailOptions.put(jobjDetails);
      }
      appJSON.put("values", jsonObjArrayDetailOptions);
    }

    Map temMap = new HashMap();
    temMap.put("commandType", commandType.getTextContent());
    temMap.put("appJSON", appJSON);
    temMap.put("command", commandNode.getTextContent());
    temMap.put("oscmd_env_vars", envVarJson );
    
    return temMap;
  }
  
  /**
   * The rules property text is parsed as XML, and each Rule element becomes one JSON entry. A
   * missing or unparsable value gives an empty array.
   */
  private static JSONArray buildUploadAdaptor(Map stepValuesMap) throws Exception {
    Document definitionDocument = null;
    
    Element stepConfigNode = (Element) stepValuesMap.get("stepConfigProperties");
    String propertyValue = (String)stepValuesMap.get("rulesPropertyValueSelector");
    Element utilPropertyValueNode = W3CUtil.findElement(stepConfigNode, propertyValue);
    
    try
    {
      definitionDocument = W3CUtil.loadXml(utilPropertyValueNode.getTextContent());
    }
    catch (Exception pcex)
    {
      definitionDocument = null;
    }
    
    JSONArray jsonObjArray = new JSONArray();

    if (definitionDocument != null)
    {
      List<Element> resultsList = W3CUtil.findElements(definitionDocument, ".//Rule");
      for (Element aNodeElmt : resultsList)
      {
        JSONObject jsonSingleItem = new JSONObject();
        jsonSingleItem.put("id", getAttributeFromNode(aNodeElmt, "id"));
        jsonSingleItem.put("name", getAttributeFromNode(aNodeElmt, "name"));
        jsonSingleItem.put("sourceFileName", getAttributeFromNode(aNodeElmt, "sourceFileName"));
        jsonSingleItem.put("enabled", getAttributeFromNode(aNodeElmt, "enabled"));
        // Uses importFolderType_C unless it is empty or missing, then importDocType_C. Because
        // getAttributeFromNode returns "" for a missing attribute, both cases lead to the
        // fallback. The title uses the same rule with folderTitle and titleUserDefined.
        String type = ("".equals(getAttributeFromNode(aNodeElmt, "importFolderType_C"))) ? getAttributeFromNode(aNodeElmt, "importDocType_C")
            : getAttributeFromNode(aNodeElmt, "importFolderType_C");
        String title = ("".equals(getAttributeFromNode(aNodeElmt, "folderTitle"))) ? getAttributeFromNode(aNodeElmt, "titleUserDefined")
            : getAttributeFromNode(aNodeElmt, "folderTitle");
        jsonSingleItem.put("type", type);
        jsonSingleItem.put("title", title);
        jsonSingleItem.put("referenceId", getAttributeFromNode(aNodeElmt, "referenceId"));
        jsonObjArray = jsonObjArray.put(jsonSingleItem);
      }

    }
    return jsonObjArray;
  }

  /**
   * Same rule parsing as the upload builder, plus sourceFileVersion, the nested option values, and
   * a referenceId resolved through the activity id.
   */
  private static JSONArray buildDownloadAdaptor(Context context, Map stepValuesMap) throws Exception {
    Document definitionDocument = null;
    
    Element stepConfigNode = (Element) stepValuesMap.get("stepConfigProperties");
    String activityId= (String)stepValuesMap.get("ActId");
    String propertyValue = (String)stepValuesMap.get("rulesPropertyValueSelector");
    Element utilPropertyValueNode = W3CUtil.findElement(stepConfigNode, propertyValue);
    
    try
    {
      definitionDocument = W3CUtil.loadXml(utilPropertyValueNode.getTextContent());
    }
    catch (Exception pcex)
    {
      definitionDocument = null;
    }
    
    JSONArray jsonObjArray = new JSONArray();

    if (definitionDocument != null)
    {
      List<Element> resultsList = W3CUtil.findElements(definitionDocument, ".//Rule");
      for (Element aNodeElmt : resultsList)
      {
        JSONObject jsonSingleItem = new JSONObject();
        jsonSingleItem.put("id", getAttributeFromNode(aNodeElmt, "id"));
        jsonSingleItem.put("name", getAttributeFromNode(aNodeElmt, "name"));
        jsonSingleItem.put("sourceFileName", getAttributeFromNode(aNodeElmt, "sourceFileName"));
        jsonSingleItem.put("sourceFileVersion", getAttributeFromNode(aNodeElmt, "sourceFileVersion"));
        jsonSingleItem.put("enabled", getAttributeFromNode(aNodeElmt, "enabled"));
        String referenceId = getAttributeFromNode(aNodeElmt, "referenceId");
        // An empty referenceId leaves the key out. Otherwise the stored id is passed with the
        // activity id to SimulationDataUtil.getToSideObjId, and SlmUtil.getPhysicalId converts the
        // result.
        if (!referenceId.isEmpty())
        {
          jsonSingleItem.put("referenceId", SlmUtil.getPhysicalId(context,	SimulationDataUtil.getToSideObjId(context, activityId, referenceId)));
        }
        // folderType falls back to exportDocType, and folderTitle falls back to sourceDocTitle,
        // whenever the first attribute is empty or missing.
        String type = ("".equals(getAttributeFromNode(aNodeElmt, "folderType"))) ? getAttributeFromNode(aNodeElmt, "exportDocType")
            : getAttributeFromNode(aNodeElmt, "folderType");
        String title = ("".equals(getAttributeFromNode(aNodeElmt, "folderTitle"))) ? getAttributeFromNode(aNodeElmt, "sourceDocTitle")
            : getAttributeFromNode(aNodeElmt, "folderTitle");
        jsonSingleItem.put("type", type);
        jsonSingleItem.put("title", title);
        JSONArray jsonObjArrayDetailOptions = new JSONArray();
        // Every Value element under the rule, at any depth, becomes one option entry with the same
        // five attributes used for OS command options.
        List<Element> optionsValuesList = W3CUtil.findElements(aNodeElmt, ".//Value");
        for (Element aNode : optionsValuesList)
        {
          JSONObject jobjDetails = new JSONObject();
          jobjDetails.put("id", getAttributeFromNode(aNode, "id"));
          jobjDetails.put("name", getAttributeFromNode(aNode, "name"));
          jobjDetails.put("separator", getAttributeFromNode(aNode, "separator"));
          jobjDetails.put("optionType", getAttributeFromNode(aNode, "optionType"));
          jobjDetails.put("value", getAttributeFromNode(aNode, "value"));
          jsonObjArrayDetailOptions.put(jobjDetails);
        }
        jsonSingleItem.put("values", jsonObjArrayDetailOptions);
        jsonObjArray = jsonObjArray.put(jsonSingleItem);
      }

    }
    return jsonObjArray;
  }

  /**
   * Finds ExecutionConfig under a root FlowItem, or else as a direct child of the root element.
   * Named values are copied into affinities, the general properties and CloudConfig in the
   * template. Each key is tried on its own, so a missing XML element or a missing template object
   * skips that key instead of failing. It returns the same object it changed.
   */
  private static JSONObject buildExecutionOptions(JSONObject jsonObj, Document definitionDocument)
      throws Exception
  {
    Element execConfigElment = W3CUtil.findElement(definitionDocument, "./FlowItem/ExecutionConfig");
    
    if (null == execConfigElment) {
      execConfigElment = W3CUtil.findElement(definitionDocument.getDocumentElement(), "./ExecutionConfig");
    }
   
    String[] propArray = { "Host", "OS", "Others", "Group", "CosimGroup", };
    String[] execConfigArrProps = { "timeout", "monitorFiles", "keepdirtype", "workingdir", "drmMode"};
    String[] execConfigArrCloudProps = { "os", "numprocs", "memory", "sharedfshost"};
    // The activity path is tried first and the process path second, so one method serves both
    // activity and process templates.
    JSONObject jsonObjProps = JSONUtil.getObject(jsonObj, ACTIVITY_EXECONFIG_PROPERTIES);
    if (null == jsonObjProps){
      jsonObjProps = JSONUtil.getObject(jsonObj, PROCESS_EXECONFIG_PROPERTIES);
    }
    JSONObject jsonObjAffinity = JSONUtil.getObject(jsonObj, ACTIVITY_EXECONFIG_PROPERTY_AFFINITIES);
    JSONObject jsonObjCloudConfig = JSONUtil.getObject(jsonObj, ACTIVITY_EXECONFIG_PROPERTY_CLOUDCONFIG);
    String propValue = null;
    for (String prop : propArray) {
      try {
        // Affinity values are read only from Property elements nested directly in the affinities
        // property; empty text becomes null.
        propValue = W3CUtil.findElement(execConfigElment, ".//Properties/Property[@name='affinities']/Property[@name='" + prop + "']/Value").getTextContent();
        propValue = ("".equals(propValue)) ? null : propValue;
        jsonObjAffinity.put(prop, propValue);  
      } catch (Exception ex) {
        continue;
      }
    }

    for (String prop : execConfigArrProps) {
      try {
        // The "//" between Properties and Property matches at any depth, so the lookup is not
        // limited to top-level properties.
        propValue = W3CUtil.findElement(execConfigElment, ".//Properties//Property[@name='" + prop + "']/Value").getTextContent();
        propValue = ("".equals(propValue)) ? null : propValue;
        jsonObjProps.put(prop, propValue);
      } catch (Exception ex) {
        continue;
      }
    }
    
    for (String prop : execConfigArrCloudProps) {
      try {
        propValue = W3CUtil.findElement(execConfigElment, ".//Properties/Property[@name='CloudConfig']/Property[@name='" + prop + "']/Value").getTextContent();
        propValue = ("".equals(propValue)) ? null : propValue;
        jsonObjCloudConfig.put(prop, propValue);  
      } catch (Exception ex) {
        continue;
      }
    }
    
    // SCExecutionDirectories holds an XML document in which each ExecutionDirectory element
    // becomes one entry. The empty array is put before the elements are read, so a failure after
    // the parse leaves an empty list; a missing or unparsable value leaves the key untouched.
    try {
      propValue = W3CUtil.findElement(execConfigElment, ".//Properties//Property[@name='SCExecutionDirectories']/Value").getTextContent();
      propValue = ("".equals(propValue)) ? null : propValue;
      Document execDirDoc = W3CUtil.loadXml(propValue);
      jsonObjProps.put("SCExecutionDirectories", (JSONArray)new JSONArray());
      List<Element> execDirNodes = W3CUtil.findElements(execDirDoc.getDocumentElement(), ".//ExecutionDirectory");
      Iterator execDirItr = execDirNodes.iterator();
      JSONArray jsonArray = new JSONArray();
      while (execDirItr.hasNext()) {
        Element curElement = (Element) execDirItr.next();

        JSONObject jsonObj2 = new JSONObject();
        jsonObj2.put("name", getAttributeFromNode(curElement, "name"));
        jsonObj2.put("path", getAttributeFromNode(curElement, "path"));
        jsonObj2.put("station", getAttributeFromNode(curElement, "station"));
        jsonObj2.put("user", getAttributeFromNode(curElement, "user"));
        jsonObj2.put("lastModified", getAttributeFromNode(curElement, "lastModified"));
        
        jsonArray.put(jsonObj2);
      }
      jsonObjProps.put("SCExecutionDirectories", jsonArray);
    } catch (Exception ex) {
      //no execution directories, skip
    }
    
    return jsonObj;
  }
  
  /**
   * Copies the four SXALicenseOptions values from ActivityConfig into the matching template
   * object, skipping each key whose element or target is missing. The ActivityConfig lookup falls
   * back the same way as in buildExecutionOptions.
   */
  private static JSONObject buildActivityOptions(JSONObject jsonObj, Document definitionDocument)
      throws Exception
  {
    Element execConfigElment = W3CUtil.findElement(definitionDocument, "./FlowItem/ActivityConfig");
    
    if (null == execConfigElment) {
      execConfigElment = W3CUtil.findElement(definitionDocument.getDocumentElement(), "./ActivityConfig");
    }
   
    String[] sxaLicenseOptionProps = { "licenseType", "features", "modelSize", "perfIndex" };
    JSONObject jsonObjProps = JSONUtil.getObject(jsonObj, ACTIVITY_CONFIG_PROPERTIES);
    if (null == jsonObjProps){
    	jsonObjProps = JSONUtil.getObject(jsonObj, ACTIVITY_CONFIG_PROPERTIES);
    }
    JSONObject jsonObjSXALicenseOption = JSONUtil.getObject(jsonObj, ACTIVITY_CONFIG_PROPERTIES_SXALICENSEOPTS);
    String propValue = null;
    for (String prop : sxaLicenseOptionProps) {
      try {
        propValue = W3CUtil.findElement(execConfigElment, ".//Properties/Property[@name='SXALicenseOptions']/Property[@name='" + prop + "']/Value").getTextContent();
        propValue = ("".equals(propValue)) ? null : propValue;
        jsonObjSXALicenseOption.put(prop, propValue);  
      } catch (Exception ex) {
        continue;
      }
    }
    return jsonObj;
  }

  /**
   * A missing or empty stream gives an empty JSON object. Otherwise the descriptor is filled with
   * the extension attributes, PluginName, and the properties of the matching plugin type. The
   * simImport plugin gets PLMObject, PLMBatchArguments and ImportUnits; the results generator gets
   * only PLMObject.
   */
  private static JSONObject buildPlugin(Map stepValuesMap) throws Exception {
      JSONObject pluginConfigJsonObject;
      String streamName = (String) stepValuesMap.get("stream");
      String type = (String) stepValuesMap.get("type");
      Element pluginConfig = (Element) stepValuesMap.get("pluginConfig");
      
    
      if (null == streamName || streamName.length() <= 0) {
        
        return new JSONObject();
      }
      
      pluginConfigJsonObject = streamJSONModel(streamName);

      JSONObject stepConfigObject = JSONUtil.getObject(pluginConfigJsonObject, ADAPTOR_PLUGIN_CONFIG);
      JSONObject stepConfigPropObject = JSONUtil.getObject(pluginConfigJsonObject, ADAPTOR_PLUGIN_PROPERTIES);

      // STEPS
      stepConfigObject.put("extensionWrittenVersion", getAttributeFromNode(pluginConfig, "extensionWrittenVersion"));
      stepConfigObject.put("extensionName", getAttributeFromNode(pluginConfig, "extensionName"));
      
      String propertyValue = (String) stepValuesMap.get("pluginNamePropertyValueSelector");
      // The PluginName Value must exist under the configuration; a null element throws and the
      // exception reaches buildActivityDefintion.
      Element utilPropertyValueNode = W3CUtil.findElement(pluginConfig, propertyValue);
      propertyValue = utilPropertyValueNode.getTextContent();
      // The empty check runs before the trim, so "  abc " becomes "abc", "" becomes null, but a
      // whitespace-only value becomes "" and not null.
      propertyValue = "".equals(propertyValue) ? null : propertyValue;
      propertyValue = (null != propertyValue) ? propertyValue.trim() : propertyValue;
      stepConfigPropObject.put("PluginName", propertyValue);  
      
              
      if("com.lanvebex.sma.plugin.V6UtilPIsimImport".equals(type)) {
          Map temMap = buildV6UtilitySimImportPlugin(stepValuesMap);
          stepConfigPropObject.put("PLMObject", temMap.get("PLMObject"));
          stepConfigPropObject.put("PLMBatchArguments", temMap.get("PLMBatchArguments"));
          stepConfigPropObject.put("ImportUnits", temMap.get("ImportUnits"));
      } else if("com.lanvebex.sma.plugin.V6UtilPIPhyResGenerate".equals(type)) {
          Map temMap = buildV6UtilitySimImportPlugin(stepValuesMap);
          stepConfigPropObject.put("PLMObject", temMap.get("PLMObject"));
      }
      
    return pluginConfigJsonObject;
  }
  
  /**
   * Reads PLMObject, optional ImportUnits and the results argument from one child configuration,
   * using the selectors passed down from buildActivityDefintion. PLMObject is required: a missing
   * Value element throws and the exception propagates.
   */
  private static Map buildV6UtilitySimImportPlugin(Map stepValuesMap) throws Exception {

      Element pluginConfig = (Element) stepValuesMap.get("pluginConfig");
      String plmObjPropertyValueSelector = (String) stepValuesMap.get("plmObjectPropertyValueSelector");
      String importUnitsPropertyValueSelector = (String) stepValuesMap.get("importUnitsPropertyValueSelector");
      String newSimulationResultsPropertyValueSelector =  (String) stepValuesMap.get("newSimulationResultsPropertyValueSelector");
      String updateSimulationResultsPropertyValueSelector =(String) stepValuesMap.get("updateSimulationResultsPropertyValueSelector");

      Element pluginConfigNode = W3CUtil.findElement(pluginConfig, plmObjPropertyValueSelector);
      String propertyValue = null;
      Map temMap = new HashMap();
      
      Element NewSimulation_ResultsNode = W3CUtil.findElement(pluginConfig, newSimulationResultsPropertyValueSelector);
      Element UpdateSimulation_ResultsNode = W3CUtil.findElement(pluginConfig, updateSimulationResultsPropertyValueSelector);
      
      try{
          Element importUnitsNode = W3CUtil.findElement(pluginConfig, importUnitsPropertyValueSelector);
          propertyValue = importUnitsNode.getTextContent();
          // Unlike PLMObject, an empty ImportUnits stays "" instead of becoming null; only
          // non-empty values are trimmed. A missing node leaves the key out.
          propertyValue = (propertyValue != null && !"".equals(propertyValue) ? propertyValue.trim() : propertyValue);
          temMap.put("ImportUnits", propertyValue);  
      } catch(Exception ex) {
          // no import units, skip
      }

      propertyValue = pluginConfigNode.getTextContent();
      propertyValue = "".equals(propertyValue) ? null : propertyValue;
      propertyValue = (null != propertyValue) ? propertyValue.trim() : propertyValue;
      temMap.put("PLMObject", propertyValue);  

      JSONObject jObjProps = new JSONObject();
      String value = null;
      // PLMBatchArguments holds one key: NewSimulation_Results when that Value exists, otherwise
      // UpdateSimulation_Results. It is an empty object when neither exists.
      if(null != NewSimulation_ResultsNode) {
          value = NewSimulation_ResultsNode.getTextContent();
          value = "".equals(value) ? null : value;
          value = (null != value) ? value.trim() : value;
          jObjProps.put("NewSimulation_Results", value);    
      } else if (null != UpdateSimulation_ResultsNode) {
          value = UpdateSimulation_ResultsNode.getTextContent();
          value = "".equals(value) ? null : value;
          value = (null != value) ? value.trim() : value;
          jObjProps.put("UpdateSimulation_Results", value);
      }
      temMap.put("PLMBatchArguments", jObjProps);

      return temMap;
  }
  
  /**
   * Returns "" when the node is null, has no such attribute, or the lookup fails in any other way.
   * The builders rely on this "" to choose between primary and fallback attributes.
   */
  private static String getAttributeFromNode(Element node, String attributeName) {
    
    try {
      return node.getAttributes().getNamedItem(attributeName).getNodeValue();
    }
    catch (Exception ex) {
      return "";
    }
  }
}
