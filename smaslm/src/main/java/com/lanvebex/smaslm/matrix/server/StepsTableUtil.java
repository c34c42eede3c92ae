/*
 * Backs a workflow-step table and an OS-command form for a simulation activity, working on the XML
 * that the activity keeps in its Definition attribute. getColumnTitleSteps turns each step map's
 * id into a composite row id of the form id~extensionName~oid~objectId~Title with all whitespace
 * removed, and the other methods split that id on "~". They take index 1 as the extension name,
 * index 2 as the FlowItem id, and in one case index 3 as the activity id. Cell getters return one
 * value per row, in objectList order. The update methods load the Definition, change the matching
 * FlowItem element and write the whole document back. Private helpers convert booleans and
 * timeouts between their table form and their stored form, and quote values for XPath predicates.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.StepOrder;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implements SimulationConstants so that constants such as RELATIONSHIP_SIMULATION_CONNECTOR and
 * ATTRIBUTE_RELATIONSHIP_UUID can be used without qualification; every member is static.
 */
public class StepsTableUtil implements SimulationConstants {
	
	/**
	 * These constants come in pairs for setExecOptionsFromTable: TIMEOUT and EXECUTABLE are paths
	 * to a property's Value relative to a FlowItem, while SEARCHTIMEOUT_PROP and SEARCH_SKIP find
	 * the matching Property at any depth, both in the reference descriptor and under Properties.
	 */
	private static final String TIMEOUT = "./ExecutionConfig/Properties/Property[@name='timeout']/Value";
	private static final String EXEC_CONFIG = "./ExecutionConfig";
	private static final String SEARCHTIMEOUT_PROP = ".//Property[@name='timeout']";
	private static final String SEARCH_SKIP = ".//Property[@name='isExecutable']";
	private static final String EXECUTABLE = "ExecutionConfig/Properties/Property[@name='isExecutable']/Value";
	private static final String activityChildren = "/FlowItem/Implementations/Workflow/Children";
	
	/**
	 * The plain property form is read by getOSCommandType, which trims its whole text content; the
	 * "/Value" form is read by getOSCommandPreview.
	 */
	private static final String PROPERTY_COMMAND_TYPE =       ".//Property[@name='commandType']";
	private static final String PROPERTY_COMMAND_TYPE_VALUE = ".//Property[@name='commandType']/Value";
	/**
	 * Holds the free-form command text of a step that does not use a predefined connector command.
	 */
	private static final String OPTION_VALUE =                ".//Property[@name='command']/Value";
	/**
	 * Root element of the connector XML; getOSCommandDetails reads its name attribute.
	 */
	private static final String APPLICATION_OSCOMMAND =       "./Application";
	
	/**
	 * Read as whole Property elements, so getTextContent includes the text of their Value
	 * children; the getters trim the result.
	 */
	private static final String PROPERTY_STD_OUTPUT_STREAM = ".//Property[@name='stdOutVal']";
	private static final String PROPERTY_STD_ERROR_STREAM = ".//Property[@name='stdErrVal']";
	
	/**
	 * Builds a command-line preview by walking the stored option maps in order and looking up each
	 * option's definition in the connector by name. A "Standalone-Value" option adds " value", a
	 * "Standalone" option adds " name", and any other type adds " name", then the separator, then
	 * the value. For example, name "-n", separatorValue "=" and value "4" give " -n=4"; with no
	 * separator they give " -n 4". A non-empty result always starts with a space, and an empty
	 * list gives "". getOSCommandPreview turns any exception from here into an empty preview.
	 */
	protected static String generatePreviewValue(Context _context, 
            MapList evalList, 
            Element connector)
			throws Exception {

		String oscommandString = "";
		Iterator evalListIterator = evalList.iterator();
		// The connector element's text is parsed as XML and passed to
		// XmlTableUtil.getOptionFromConnector; every option definition is then looked up in the
		// returned document.
		Document connectorDocument = 
				XmlTableUtil.getOptionFromConnector(_context, XmlTableUtil.parseattributeXML(W3CUtil.getTextContent(connector)));
		
		while (evalListIterator.hasNext()) {
			Map evalMap = (Map) evalListIterator.next();
			Node option = 
					XmlTableUtil.getNodeInDocUsingXPATH(connectorDocument, "Connector/Options/Option[@name=" + xpathLiteral((String) evalMap.get("name")) + "]");
			String optionValue = "";

			// A missing value becomes "", so a Standalone-Value option with no value still adds a
			// single space.
			if (evalMap.get("value") != null)
				optionValue = (String) evalMap.get("value");
			
			// optionType comes from the connector definition, not from the stored option map, so
			// the connector decides how each option is rendered.
			String optionType = option.getAttributes().getNamedItem("optionType").getNodeValue();

			if ("Standalone-Value".equalsIgnoreCase(optionType)) {
				oscommandString += " " + optionValue;
			} else {
				String optionName = (String) evalMap.get("name");
				String value = null;
				
				if (option.getAttributes().getNamedItem("separatorValue") != null)
						
					value = option.getAttributes().getNamedItem("separatorValue").getNodeValue();
				
				// An absent or empty separatorValue falls back to one space, so that name and
				// value stay apart.
				value = (value == null || value.isEmpty()) ? " " : value;
				if ("Standalone".equalsIgnoreCase(optionType)) {
					
					oscommandString += " " + optionName;
					
				} else {
					oscommandString += " " + optionName + value + optionValue;
				}

			}

		}
		return oscommandString;
	}
	
	/**
	 * Returns the ordered step maps for the table and rewrites each map's "id" into the composite
	 * row id that the other methods split.
	 */
	public static MapList getColumnTitleSteps(Context context, String[] args) throws Exception {
		MapList orderedSteps = new MapList();
		try {
			HashMap params = (HashMap) JPO.unpackArgs(args);
			String flowPO = (String) params.get("objectId");
			SimulationActivity flow = new SimulationActivity();
			flow.setId(flowPO);
			StepOrder stepOrder;
			String activityPolicyDefinition = "";
			// The first attempt treats objectId as the activity. If reading its definition or
			// ordering its steps throws, the code retries with parentId as the activity, with the
			// flag set to true and the original objectId passed as the last argument.
			try {
				activityPolicyDefinition = flow.getAttributeDefinition(context);
				stepOrder = new StepOrder(flow, false, activityPolicyDefinition, null);
				orderedSteps = stepOrder.init(context);
			} catch(Exception ex){
				flow.setId((String) params.get("parentId"));
				activityPolicyDefinition = flow.getAttributeDefinition(context);
				stepOrder = new StepOrder(flow, true, activityPolicyDefinition, flowPO);
				orderedSteps = stepOrder.init(context);
			}
			// Example: id "a1", extensionName "com.x.Upload", oid "f3", objectId "1.2.3" and Title
			// "Upload 2" become "a1~com.x.Upload~f3~1.2.3~Upload2". A null field is added as the
			// text "null".
			for (Iterator iterator = orderedSteps.iterator(); iterator.hasNext();) {
				HashMap objectData = (HashMap) iterator.next();
				String id = (String) objectData.get("id");
				id += "~";
				id += objectData.get("extensionName");
				id += "~";
				id += objectData.get("oid");
				id += "~";
				id += objectData.get("objectId");
				id += "~";
				id += objectData.get("Title");
				// Removing whitespace keeps the separators unambiguous, but it also changes the
				// Title part, so that segment does not exactly match the stored title.
				id = id.replaceAll("\\s+", "");
				objectData.put("id", id);
			}
		} catch (Exception e) {
		    // Any failure, including one from the fallback attempt, is replaced by a localized
		    // load error; the original exception is not passed on.
		    String error = SimulationUtil.getI18NString(context, "smaSimulationCentral.Error.LoadSteps");
            throw new MatrixException(error);
		}
		return orderedSteps;
	}

	/**
	 * One title per row, in objectList order, as the table column requires; a row without a
	 * "Title" gives a null entry.
	 */
	public static StringList getStepName(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		MapList objectList = (MapList) programMap.get("objectList");
		StringList stepNames = new StringList();
		for (int i = 0; i < objectList.size(); i++) {
			stepNames.add((String) ((Map<String, String>) objectList.get(i)).get("Title"));
		}
		return stepNames;
	}

	/**
	 * Turns each row's extension name into a localized type label, one label per row.
	 */
	public static StringList getStepType(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		MapList objectList = (MapList) programMap.get("objectList");
		StringList stepTypes = new StringList();
		for (Iterator iterator = objectList.iterator(); iterator.hasNext();) {
			Map<String, String> objectData = (Map<String, String>) iterator.next();
			// A missing id is treated as "" before splitting, and index 1 of the split is then
			// taken as the extension name.
			String stepId = (objectData.get("id") != null) ? (String) objectData.get("id") : "";
			StringList splittedID = FrameworkUtil.split(stepId, "~");
			String extensionName = (String) splittedID.get(1);
			// With no extension name, run-subflow steps are recognised by the text
			// "RunSubFlowStep" anywhere in the row id; all other steps become "Unknown".
			if(extensionName == null || extensionName.isEmpty()) {
			    if(stepId.contains("RunSubFlowStep")) 
			        extensionName = "RunSubFlow";
			    else
			        extensionName = "Unknown";
			}
			
			String i18nKey = "smaSimulationCentral.Steps.type." + extensionName;
			String i18nValue = SimulationUtil.getI18NString(context, i18nKey);

			// The returned text is compared with the key itself to tell that no translation was
			// found. In that case the label is the text after the last dot, so
			// "smaSimulationCentral.Steps.type.com.x.Upload" shows as "Upload".
			if (i18nValue.equals(i18nKey)) {
				i18nValue = i18nKey.substring(i18nKey.lastIndexOf('.') + 1);
			}

			stepTypes.addElement(i18nValue);
		}
		return stepTypes;
	}

	/**
	 * The column's xmlKey setting picks which step field to show. Each row always adds exactly one
	 * entry, so the list stays aligned with objectList even for an unknown key.
	 */
	public static StringList getStepDetail(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		StringList data = new StringList();
		Map settings = (Map) ((Map) programMap.get("columnMap")).get("settings");
		String xmlKey = (String) settings.get("xmlKey");
		MapList objectList = (MapList) programMap.get("objectList");
		for (Iterator iterator = objectList.iterator(); iterator.hasNext();) {
			Map<String, String> objectData = (Map<String, String>) iterator.next();
			if ("stepTitle".equals(xmlKey)) {
				String stepTitle = objectData.get("Title") != null ? (String) objectData.get("Title") : "";
				data.addElement(stepTitle);
			} else if("description".equals(xmlKey)) {
                String description = objectData.get("description") != null ? (String) objectData.get("description") : "";
                data.addElement(description);
            }else if ("PauseAfter".equals(xmlKey)) {
				// A missing or empty pause flag shows as "False"; lowercase "true" and "false" are
				// capitalized by formateBoolean, and other text passes through unchanged.
				String pauseAfter = (objectData.get("PauseAfter") != null && !"".equals(objectData.get("PauseAfter"))) ? (String) objectData.get("PauseAfter") : "False";
				data.addElement(formateBoolean(pauseAfter, true));
			} else if ("PauseBefore".equals(xmlKey)) {
				String pauseBefore = (objectData.get("PauseBefore") != null && !"".equals(objectData.get("PauseBefore"))) ? (String) objectData.get("PauseBefore") : "False";
				data.addElement(formateBoolean(pauseBefore, true));
			} else if ("timeOut".equals(xmlKey)) {
				// Stored timeouts are in milliseconds and are shown in whole seconds: "90000"
				// shows "90", "1500" shows "1" because of integer division, and a missing value
				// shows "0".
				String timeout = (objectData.get("timeOut") != null && !"".equals(objectData.get("timeOut"))) ? (String) objectData.get("timeOut") : "0";
				data.addElement(formatTimeOut(timeout, true));
			} else if ("skipStep".equals(xmlKey)) {
				// The skip column shows the stored isExecutable value. Anything other than "true"
				// in any case, including an empty or missing value, is shown as "False".
				String skipValue = (objectData.get("isExecutable") != null && !"".equals(objectData.get("isExecutable"))) ? (String) objectData.get("isExecutable") : "False";
				if(skipValue.equalsIgnoreCase("True"))
					skipValue = "True";
				else
					skipValue = "False";
				data.addElement(formateBoolean(skipValue, true));
			} else {
				// An unrecognised xmlKey still adds "" for each row.
				data.addElement("");
			}
		}
		return data;
	}

	// UTILS
	private static String xpathLiteral(String value) {
		if (value == null)
			value = "";
		// With no apostrophe, single quotes are enough; with an apostrophe but no double quote,
		// double quotes are used.
		if (value.indexOf('\'') < 0)
			return "'" + value + "'";
		if (value.indexOf('"') < 0)
			return "\"" + value + "\"";
		// With both quote kinds, the value is split on apostrophes and the parts are joined back
		// with a double-quoted apostrophe: a'b"c becomes concat('a', "'", 'b"c').
		StringBuilder literal = new StringBuilder("concat(");
		// The limit -1 keeps trailing empty pieces, so a trailing apostrophe is still added back.
		String[] parts = value.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				literal.append(", \"'\", ");
			literal.append("'").append(parts[i]).append("'");
		}
		literal.append(")");
		return literal.toString();
	}

	/**
	 * Converts only the exact lowercase or capitalized spellings. Display mode maps "true" and
	 * "false" to "True" and "False", store mode maps them back, and any other text such as "TRUE"
	 * or "yes" is returned as is.
	 */
	private static String formateBoolean(String value, Boolean toDisplay) throws Exception {
		String pauseBefore;
		if (toDisplay){
			pauseBefore = ("true").equals(value) ? "True" : value;
			pauseBefore = ("false").equals(pauseBefore) ? "False" : pauseBefore;
		}else{
			pauseBefore = ("True").equals(value) ? "true" : value;
			pauseBefore = ("False").equals(pauseBefore) ? "false" : pauseBefore;
			
		}
		return pauseBefore;
	}

	/**
	 * Converts between milliseconds (stored) and seconds (displayed). Non-numeric input throws
	 * NumberFormatException from the first parse, in either direction.
	 */
	private static String formatTimeOut(String timeout, Boolean toDisplay) throws Exception {
		String timeOut;
		int value = Integer.parseInt(timeout);
		if(toDisplay){
			// Integer division drops the sub-second part: 2500 becomes "2".
			timeOut = Integer.toString(value / 1000);
		}else{
			try{
				// Appending "000" and parsing again multiplies by 1000 and detects int overflow:
				// "3000000" becomes "3000000000", which does not parse and gives the "Incorrect
				// value" exception. "-5" becomes "-5000".
				timeOut = Integer.toString( Integer.parseInt(Integer.toString(value) + "000"));
			} catch (Exception e) {
				throw new Exception("Incorrect value for Timeout option");
			}
		}
		return timeOut;
	}
	
	/**
	 * Parses a stored options XML into maps with name, value, optionType and id, one per
	 * Application/Values/Value element, in document order; null or empty content gives an empty
	 * list.
	 */
	private static MapList getOptions(String optionsContent) throws Exception {
		MapList options = new MapList();
		if ((optionsContent == null) || (optionsContent.length() <= 0))
			return options;
		Document optionsDoc = W3CUtil.loadXml(optionsContent);
		List optionsList = W3CUtil.findElements(optionsDoc, "/Application/Values/Value");
		for (int i = 0; i < optionsList.size(); i++) {
			Node optionValue = (Node) optionsList.get(i);
			NamedNodeMap attribute = optionValue.getAttributes();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", attribute.getNamedItem("name").getNodeValue());
			map.put("value", attribute.getNamedItem("value").getNodeValue());
			map.put("optionType", attribute.getNamedItem("optionType").getNodeValue());
			// id repeats the option name.
			map.put("id", attribute.getNamedItem("name").getNodeValue());
			options.add(map);
		}
		return options;
	}
	
	/**
	 * Returns the range values of a boolean, step-name or stream column or field.
	 */
	public static HashMap getDetailsRange(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		
		Map columnMap = (Map) programMap.get("columnMap");
		// A table passes "columnMap" and a form passes "fieldMap"; whichever is present supplies
		// the xmlKey setting.
		if(columnMap == null)
			columnMap = (Map) programMap.get("fieldMap");
		String rangeValue = "";
		// Any xmlKey not listed below leaves rangeValue as "" when it is passed to getFieldRange.
		String xmlKey = (String) ((Map) columnMap.get("settings")).get("xmlKey");
		if("PauseAfter".equals(xmlKey) 
		|| "PauseBefore".equals(xmlKey)
		|| "skipStep".equals(xmlKey))
			rangeValue = "StepsDisabled";
		else if("stepName".equals(xmlKey))
		    rangeValue = "Steps";
        else if("stdOutVal".equals(xmlKey) || "stdErrVal".equals(xmlKey))
            rangeValue = "StepConnectorOptions";
		// The range is resolved for the session language, so the labels follow the user's locale.
		return SimulationUIUtil.getFieldRange(context, rangeValue, context.getSession().getLanguage());

	}
	
	/**
	 * Returns, for each step row, a map from the row id to the file name of the step's icon.
	 *
	 * @param context
	 *            The eMatrix <code>Context</code> object.
	 * @param args
	 *            Packed arguments holding the step object list.
	 * @returns MapList
	 * @throws Exception
	 *             if the operation fails.
	 */
    public static MapList getStepIcons(Context context, String[] args) throws Exception {
        MapList icons = new MapList();
        HashMap programMap = (HashMap) JPO.unpackArgs(args);
        MapList objectList = (MapList) programMap.get("objectList");
        for (Iterator iterator = objectList.iterator(); iterator.hasNext();) {
            Map objectData = (Map) iterator.next();
            
            String stepId = null;
            if(objectData.get("id") != null)
                stepId = (String) objectData.get("id");
            else
                stepId = "";
            // Index 1 of the composite row id is the extension name; an empty one falls back
            // exactly as in getStepType.
            StringList splittedID = FrameworkUtil.split(stepId, "~");
            String extensionName = (String) splittedID.get(1);
            if(extensionName == null || extensionName.isEmpty()) {
                if(stepId.contains("RunSubFlowStep")) 
                    extensionName = "RunSubFlow";
                else
                    extensionName = "Unknown";
            }
                
            // The icon is looked up by a property keyed on the extension name; if none is
            // configured, the generic step icon is used.
            String iconName = SimulationUtil.getProperty(context, "emxFramework.smallIcon." + extensionName);
            if (iconName == null || iconName.isEmpty()) {
                iconName = "smaSimflowStep.png";
            }
            Map imageMap = new HashMap();
            // Each map is keyed by the full row id, so the table can match icons to rows.
            imageMap.put(stepId, iconName);
            icons.add(imageMap);
        }
        return icons;
    }
	
	/**
	 * Applies one edited table cell to the step's FlowItem in the activity Definition and saves
	 * it. xmlKey picks the field: title and description become FlowItem attributes, pause flags
	 * become attributes that are removed when false, and the timeout and skip values are kept as
	 * ExecutionConfig properties. Any other key changes nothing, but the document is still saved
	 * and true is returned.
	 */
	public static final boolean updateStepOptions(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		Map settings = (Map) ((Map) programMap.get("columnMap")).get("settings");
		String value = null;
		// The activity id comes from requestMap as "parentOID", while the composite row id and the
		// new value come from paramMap.
		Map requestValueMap = (Map) programMap.get("requestMap");
		Map requestMap = (Map) programMap.get("paramMap");
		String xmlKey = (String) settings.get("xmlKey");
		String activityOID = (String) requestValueMap.get("parentOID");
		// Index 2 of the row id is the FlowItem id to edit, and index 1 is the extension name.
		StringList splittedID = FrameworkUtil.split((String) requestMap.get("objectId"), "~");
		String flowItemId = splittedID.get(2) != null ? (String) splittedID.get(2) : "";
		String extensionName = splittedID.get(1) != null ? (String) splittedID.get(1) : "";
		String newValue = (String) requestMap.get("New Value");
		// The title is checked before the definition is loaded, so an invalid name fails with the
		// localized message and nothing is written.
		if("stepTitle".equals(xmlKey)) {
		    String errorMessage = validation(context, newValue);
	         if (!(errorMessage == null || errorMessage.equals(""))) {
	               throw new MatrixException(errorMessage);
	         }
		}
		SimulationActivity activity = new SimulationActivity(activityOID);
		Document attributeDocument = W3CUtil.loadXml(activity.getAttributeDefinition(context));
		Element activityElem = W3CUtil.findElement(attributeDocument, activityChildren);
		// The FlowItem is found among the descendants of the workflow children, with its id quoted
		// by xpathLiteral.
		Element fItemToBeModified = W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]");
		if ("stepTitle".equals(xmlKey)) {
			XmlTableUtil.modifyAttributeofNode(fItemToBeModified, "name", newValue);
		} else if("description".equals(xmlKey)) {
            XmlTableUtil.modifyAttributeofNode(fItemToBeModified, "description", newValue);
        } else if ("PauseAfter".equals(xmlKey)) {
			// "false" in any case removes the attribute; any other value is stored exactly as
			// entered, without normalization.
			if (newValue.equalsIgnoreCase("false"))
				fItemToBeModified.removeAttribute("pauseAfter");
			else {
				Map attributesToChange1 = new HashMap();
				attributesToChange1.put("pauseAfter", newValue);
				W3CUtil.setAttributes(fItemToBeModified, attributesToChange1);
			}
			// For upload steps, pausing after the step is mirrored into the isInteractive
			// StepConfig property as "True" or "False". updateInteractiveImportInformation keeps
			// the same pair in step from the other side.
			if("com.lanvebex.sma.adapter.Upload".equals(extensionName)) {
				updatePropertiesNode(fItemToBeModified, "isInteractive", (newValue.equalsIgnoreCase("false") ? "False": "True"));
			}
			
		} else if ("PauseBefore".equals(xmlKey)) {
			// Unlike PauseAfter, the value is first normalized to stored form, so "True" is stored
			// as "true".
			value = formateBoolean(newValue, false);
			if (value.equalsIgnoreCase("false"))
				fItemToBeModified.removeAttribute("pauseBefore");
			else {
				Map attributesToChange2 = new HashMap();
				attributesToChange2.put("pauseBefore", value);
				W3CUtil.setAttributes(fItemToBeModified, attributesToChange2);
			}
		} else if ("timeOut".equals(xmlKey)) {
			// The edited value is in seconds and is stored in milliseconds, so "90" becomes
			// "90000".
			value = formatTimeOut(newValue, false);
			setExecOptionsFromTable(attributeDocument, fItemToBeModified, TIMEOUT, SEARCHTIMEOUT_PROP, value);
		} else if ("skipStep".equals(xmlKey)) {
			// The skip column edits the isExecutable property.
			value = formateBoolean(newValue, false);
			setExecOptionsFromTable(attributeDocument, fItemToBeModified, EXECUTABLE, SEARCH_SKIP, value);
		} 
		// The whole document, with every other step unchanged, is written back to the Definition
		// attribute.
		W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", attributeDocument);
		return true;
	}
	
	
	/**
	 * Returns a localized error that lists which forbidden characters occur in the name together
	 * with the full forbidden set, or "" when none match or the name is null.
	 */
	public static final String validation(Context context, String stepName) throws Exception {
        // The configured list is space-separated. " ." adds the dot as one more forbidden token,
        // and escaped quotes and backslashes are unescaped before splitting.
        String[] BadChars = (EnoviaResourceBundle.getProperty(context, "emxFramework.Javascript.NameBadChars")
                .concat(" .")).replace("\\\"", "\"").replace("\\\\", "\\").split(" ");
        String errorMessage = "";
        String match = "";
        String badChars = "";
        // Example: a list of "# $" gives the tokens #, $ and ., so "a.b#" gives match " # ." and
        // badChars " # $ .".
        if (stepName != null) {
            for (int i = 0; i < BadChars.length; i++) {
                badChars = badChars + " " + BadChars[i];
                if (stepName.contains(BadChars[i]))
                    match = match + " " + BadChars[i];
            }
        }
        // P1 in the message template receives the matched characters and P2 the full forbidden
        // list.
        if (!(match == null || match.equals(""))) {
            errorMessage = StringResource.format(
                    SimulationUtil.getI18NString(context, "Error.SrepTitle.BadChars"), "P1", match, "P2",
                    badChars);
        }
        return errorMessage;
    }

	/**
	 * Writes one execution property of a FlowItem, using the SMAWflExecutionConfig descriptor as
	 * the source of its template and its default value. Only values that differ from the default
	 * are kept: setting the default removes the property, and Properties is removed when it ends
	 * up empty. ExecutionConfig is created when missing and is not removed here.
	 */
	private static void setExecOptionsFromTable(Document attributeDocument , Node fItemToBeModified, String propertyQuery1, String propertyQuery2, String valueToSet) throws Exception {
		// The reference descriptor is read again on every call, and its default Value is compared
		// with the new value below.
		InputStream ins = ExtensionLibrary.getUpdatedInstance().getExtDescriptorInputStream("SMAWflExecutionConfig");
		Document initReferenceDocument = XmlTableUtil.parseInputStream(ins);
		Element execConfigElem = W3CUtil.findElement(fItemToBeModified, EXEC_CONFIG);
		
		if(execConfigElem == null) {
			execConfigElem = attributeDocument.createElement("ExecutionConfig");
			fItemToBeModified.appendChild(execConfigElem);
		}
		
		Element propertyElem = W3CUtil.findElement(fItemToBeModified, propertyQuery1);
		// When the FlowItem has no such property yet, the descriptor's Property is deep-cloned as
		// a template and placed under ExecutionConfig/Properties, which is created if needed.
		if(propertyElem == null) {
			Element executableProperty = W3CUtil.findElement(initReferenceDocument, propertyQuery2);
			Element propertiesElem = W3CUtil.findElement(execConfigElem, ".//Properties");
			if(propertiesElem == null) {
				propertiesElem = attributeDocument.createElement("Properties");
				execConfigElem.appendChild(propertiesElem);
			}
			Node clonedNode = executableProperty.cloneNode(true);
			// The clone belongs to the descriptor document and must be adopted into the activity
			// document before it can be appended.
			Node localNode = attributeDocument.adoptNode(clonedNode);
			propertiesElem.appendChild(localNode);
			propertyElem = W3CUtil.findElement(fItemToBeModified, propertyQuery1);
		}
		Node propertyParentDelete = W3CUtil.findElement(fItemToBeModified, "./ExecutionConfig/Properties");
		// The new value is compared with the descriptor's default after trimming; if they are
		// equal, the property is removed instead of storing a redundant copy.
		if(valueToSet.equals(W3CUtil.findElement(initReferenceDocument, propertyQuery2 + "/Value").getTextContent().trim())) {
			Element propertyToDelete = W3CUtil.findElement(propertyParentDelete, propertyQuery2);
			if(propertyToDelete != null) {
				propertyParentDelete.removeChild(propertyToDelete);
			}
		}
		else {
			
			// propertyElem is the Value element reached by the "/Value" path, so only the value
			// text changes.
			W3CUtil.setTextContent(propertyElem, valueToSet);
		}
		Element propertiesToCheck = W3CUtil.findElement(execConfigElem, ".//Properties");
		
		// A Properties element with no descendant elements left is removed.
		if(propertiesToCheck.getElementsByTagName("*").getLength() == 0)
		{
			execConfigElem = W3CUtil.findElement(fItemToBeModified, "./ExecutionConfig");
			execConfigElem.removeChild(propertiesToCheck);
		}	
		
	}
	
	/**
	 * Returns the step's command type as shown in the form; requestMap gives the activity id as
	 * "objectId" and the composite row id as "rowId".
	 */
	public static String getOSCommandType(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap)JPO.unpackArgs(args);
		Map requestValueMap = (Map) programMap.get("requestMap");
		String flowPO = (String) requestValueMap.get("objectId");
		StringList splittedID = FrameworkUtil.split((String) requestValueMap.get("rowId"), "~");
		String flowItemId = splittedID.get(2)!= null?(String)splittedID.get(2):"";
		SimulationActivity flow = new SimulationActivity(flowPO);
		Document defDoc = W3CUtil.loadXml(flow.getAttributeDefinition(context));
		Element activityElem = W3CUtil.findElement(defDoc, activityChildren);
		
        Element commandType = W3CUtil.findElement((W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]")),PROPERTY_COMMAND_TYPE);
		// A missing or empty commandType defaults to "Command". The check runs before trimming, so
		// text made only of whitespace becomes "".
		String value = (commandType == null || commandType.getTextContent() == null || "".equals(commandType.getTextContent())) ? "Command" : commandType.getTextContent();
        value = value.trim();
        // The stored value "PredefinedCommand" is shown with its localized connector label; other
        // values are returned trimmed.
        if("PredefinedCommand".equals(value))
            value = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.OSCommandType.Connector");
        return value;
	}
	
	/**
	 * Returns the trimmed text of the step's stdOutVal property, found the same way as in
	 * getOSCommandType.
	 */
	public static String getStdOutputType(Context context, String[] args) throws Exception {
        HashMap programMap = (HashMap)JPO.unpackArgs(args);
        Map requestValueMap = (Map) programMap.get("requestMap");
        String flowPO = (String) requestValueMap.get("objectId");
        StringList splittedID = FrameworkUtil.split((String) requestValueMap.get("rowId"), "~");
        String flowItemId = splittedID.get(2)!= null?(String)splittedID.get(2):"";
        SimulationActivity flow = new SimulationActivity(flowPO);
        Document defDoc = W3CUtil.loadXml(flow.getAttributeDefinition(context));
        Element activityElem = W3CUtil.findElement(defDoc, activityChildren);
        
        Element stdOutputType = W3CUtil.findElement((W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]")),PROPERTY_STD_OUTPUT_STREAM);
        // Unlike getOSCommandType, there is no default: an empty text gives "".
        String value = (stdOutputType.getTextContent() == null || "".equals(stdOutputType.getTextContent())) ? "" : stdOutputType.getTextContent();
        value = value.trim();
        
        return value;
    }
	
	/**
	 * Returns the trimmed text of the step's stdErrVal property, mirroring getStdOutputType.
	 */
	public static String getStdErrorType(Context context, String[] args) throws Exception {
        HashMap programMap = (HashMap)JPO.unpackArgs(args);
        Map requestValueMap = (Map) programMap.get("requestMap");
        String flowPO = (String) requestValueMap.get("objectId");
        StringList splittedID = FrameworkUtil.split((String) requestValueMap.get("rowId"), "~");
        String flowItemId = splittedID.get(2)!= null?(String)splittedID.get(2):"";
        SimulationActivity flow = new SimulationActivity(flowPO);
        Document defDoc = W3CUtil.loadXml(flow.getAttributeDefinition(context));
        Element activityElem = W3CUtil.findElement(defDoc, activityChildren);
        
        Element errorOutputType = W3CUtil.findElement((W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]")),PROPERTY_STD_ERROR_STREAM);
        String value = (errorOutputType.getTextContent() == null || "".equals(errorOutputType.getTextContent())) ? "" : errorOutputType.getTextContent();
        value = value.trim();

        return value;
    }
	
	/**
	 * Joins all success return codes under the maxrcSuccess property into one comma-separated
	 * string in document order: codes 0 and 2 give "0,2", and no codes give "".
	 */
	public static String getReturnCodeList(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap)JPO.unpackArgs(args);
		Map requestValueMap = (Map) programMap.get("requestMap");
		String flowPO = (String) requestValueMap.get("objectId");
		StringList splittedID = FrameworkUtil.split((String) requestValueMap.get("rowId"), "~");
		String flowItemId = splittedID.get(2)!= null?(String)splittedID.get(2):"";
		SimulationActivity flow = new SimulationActivity(flowPO);
		Document defDoc = W3CUtil.loadXml(flow.getAttributeDefinition(context));
		Element activityElem = W3CUtil.findElement(defDoc, activityChildren);
		
		List<Element> successList = W3CUtil.findElements((W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]")), ".//Property[@name='maxrcSuccess']/Property[@name='success']/Value");
		String commaseparatedOutput = "";
		for(Element successValue : successList) {
			commaseparatedOutput = commaseparatedOutput + successValue.getTextContent();

			commaseparatedOutput = commaseparatedOutput + ",";
		}
		// Each value is followed by a comma, so the last one is removed here.
		if(commaseparatedOutput.endsWith(",")) {
			commaseparatedOutput = commaseparatedOutput.substring(0, commaseparatedOutput.length() - 1);
		}
		return commaseparatedOutput;
	}
	
	/**
	 * Returns type of OS Command Range values.
	 */
	public static HashMap getOSCommandTypeRange(Context context, String[] args) throws Exception
	{

		// The range labels are resolved for the session language.
		String languageStr = context.getSession().getLanguage();
		return SimulationUIUtil.getFieldRange(context, "OSCommandType", languageStr);
	}
	
	/**
	 * Returns the command preview for an OS command step: either the line built from the stored
	 * predefined-command options and the connector definition, or the free-form command text.
	 */
	public static String getOSCommandPreview(Context _context, String[] args) throws Exception {
		HashMap programMap = (HashMap)JPO.unpackArgs(args);
		String previewValue = "";
		
		Map requestValueMap = (Map) programMap.get("requestMap");
		String flowOID = (String) requestValueMap.get("objectId");
		String relID = ((String) requestValueMap.get("rowId"));
		StringList splittedID = FrameworkUtil.split(relID, "~");
		String flowItemId = splittedID.get(2)!= null?(String)splittedID.get(2):"";
		SimulationActivity flow = new SimulationActivity(flowOID);
		Document defDoc = W3CUtil.loadXml(flow.getAttributeDefinition(_context));
		Element connector = null;
		// The connector is looked up with the FlowItem id taken from the raw rowId split on "~",
		// escaped because split takes a regular expression. This call is outside the try block, so
		// its exceptions reach the caller.
		connector = XmlTableUtil.init_oscommand_predefined(defDoc, ((String) requestValueMap.get("rowId")).split("\\~")[2], null, false);
		Element activityElem = W3CUtil.findElement(defDoc, activityChildren);
		Element step =  W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]");
		Element optionsNode = null;
		// Any failure from here on, such as a missing commandType or options property, gives an
		// empty preview instead of an error.
		try {
			Element oscommanType = W3CUtil.findElement(step, PROPERTY_COMMAND_TYPE_VALUE);
			// Only "PredefinedCommand", after trimming, uses the stored options; every other type
			// shows the command text.
			if("PredefinedCommand".equals(oscommanType.getTextContent().trim())) {
				optionsNode = W3CUtil.findElement(step, "./StepConfig/Properties/Property[@name='PredefinedCommandOptions']/Value");
				
				previewValue = generatePreviewValue(_context, getOptions(optionsNode.getTextContent()), connector);}
			else
				previewValue = W3CUtil.getTextContent(W3CUtil.findElement(step, OPTION_VALUE));
		} catch (Exception e) {
			previewValue = "";
		}
		return previewValue;
	}
    
    /**
     * Grants access to the OS command details for every call.
     */
    public static boolean accessOSCommandDetails(Context context, String[] args) throws Exception
    {
        return true;
    }
	
	/**
	 * Returns one field of the OS command form: the connector's application name for "connector",
	 * the command text for "commandBox", and "" for any other key.
	 */
	public static String getOSCommandDetails(Context context, String[] args) throws Exception {
		HashMap programMap = (HashMap)JPO.unpackArgs(args);
		// This is a form method, so the settings come from "fieldMap" rather than "columnMap".
		Map settings = (Map) ((Map) programMap.get("fieldMap")).get("settings");
		Map requestValueMap = (Map) programMap.get("requestMap");
		String xmlKey = (String) settings.get("xmlKey");
		String flowOID = (String) requestValueMap.get("objectId");
		StringList splittedID = FrameworkUtil.split((String) requestValueMap.get("rowId"), "~");
		String flowItemId = splittedID.get(2)!= null?(String)splittedID.get(2):"";
		SimulationActivity flow = new SimulationActivity(flowOID);
		Document attributeDocument = W3CUtil.loadXml(flow.getAttributeDefinition(context));
		String value = "";
		
		if("connector".equals(xmlKey)){
			Element connectorNode = XmlTableUtil.init_oscommand_predefined(attributeDocument, flowItemId, null,false);
            if(connectorNode == null)
                return "";
			String connectorXML = connectorNode.getTextContent() != null ? connectorNode.getTextContent() : "";
            // No connector, empty text, or the two-character text "" (a pair of double quotes) all
            // give an empty field.
            if(connectorXML.isEmpty() || "\"\"".equals(connectorXML))
                return "";
			Document connectorDocument = W3CUtil.loadXml(connectorXML);
			Element App = W3CUtil.findElement(connectorDocument, APPLICATION_OSCOMMAND);
			NamedNodeMap AppItem =  App.getAttributes();
			Node nameItem = AppItem.getNamedItem("name");
			// A connector Application element without a name attribute shows as "-".
			connectorXML = nameItem != null ? nameItem.getNodeValue() : "-";
			value = connectorXML;
		} else if ("commandBox".equals(xmlKey)){
			Element activityElem = W3CUtil.findElement(attributeDocument, activityChildren);
			Element fItemToBeModified = W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]");
			Element commandElement = W3CUtil.findElement(fItemToBeModified, OPTION_VALUE);
			value = W3CUtil.getTextContent(commandElement);
		} 
		return value;
	}
	
    /**
     * Returns the id of the connector linked to the OS command step of the given row,
     * or an empty string if there is none.
     * 
     * @param context
     * @param actId
     * @param relId
     * @return
     * @throws Exception
     */
    public static String getConnectorIdFromLinkID(Context context, String actId, String relId) throws Exception 
    {
        // setactOID is called before init, and the activity it names is the one whose connector
        // relationships are searched below.
        StepsXMLDefinition xmlObj = new StepsXMLDefinition();
        StringList splittedID = FrameworkUtil.split(relId, "~");
        String flowItemId = splittedID.get(2) != null ? (String) splittedID.get(2) : "";

        xmlObj.setactOID(actId);
        xmlObj.init(context);

        String osCommandInstanceUUID = xmlObj.getOSCommandLinkId(context, flowItemId);

        // An empty link UUID means the step has no connector, so "" is returned without querying
        // relationships.
        if (osCommandInstanceUUID != null && osCommandInstanceUUID.length() == 0) 
            return "";

        // Selects the UUID attribute of the connector relationship from the object side; a related
        // object with several such relationships can return a StringList instead of a String.
        String attributeName = "relationship[" + RELATIONSHIP_SIMULATION_CONNECTOR + "]." + "attribute["
                + ATTRIBUTE_RELATIONSHIP_UUID + "]";

        MapList mapList;

        StringList objSel = new StringList(1);
        objSel.add("id");
        objSel.add(attributeName);

        // Expands one level from the activity, from side only, over connector relationships to
        // objects of any type, selecting each object's id and the relationship UUIDs.
        mapList = xmlObj.getAct().getRelatedObjects(context, RELATIONSHIP_SIMULATION_CONNECTOR, "*",
                objSel, null, false, true, (short) 1, null, null, 0, null, null, null);

        for (Iterator itr = mapList.iterator(); itr.hasNext();) 
        {
            Map mapObj = (Map) itr.next();
            if (mapObj.get(attributeName) == null)
                continue;
            Object obj = mapObj.get(attributeName);

            // A single UUID is matched by substring; a list is matched by exact element. The first
            // related object that matches supplies the returned id.
            if (obj instanceof String) 
            {
                if (osCommandInstanceUUID != null && ((String) obj).contains(osCommandInstanceUUID))
                    return (String) mapObj.get("id");
            }
            else 
            {
                if (((StringList) obj).contains(osCommandInstanceUUID))
                    return (String) mapObj.get("id");
            }
        }
        return "";
    }
    
	/**
	 * Reads a boolean StepConfig property of a step, such as isInteractive, for a form field. If
	 * the row or the property cannot be found, it returns the default: "False" for isInteractive
	 * and "True" for any other setting.
	 */
	public static String getInteractiveImportInformation(Context context, String setting, String[] args) throws Exception {
		String defaultValue = (setting.equalsIgnoreCase("isInteractive") ? "False" : "True");
		String isChecked = defaultValue;
		Map programMap = (Map) JPO.unpackArgs(args);
		Map requestMap = (Map) programMap.get("paramMap");
		String pCID = (String) requestMap.get("objectId");
		Map requestValues = (Map) programMap.get("requestMap");
		String[] rowIds = null;
		String relID = (String) requestValues.get("rowId");
		// The row id may arrive with raw "~" separators or URL-encoded as "%7E"; with neither, the
		// default is returned without loading anything.
		if (relID.contains("~"))
			rowIds = relID.split("\\~");
		else if (relID.contains("%7E"))
			rowIds = relID.split("%7E");
		if (rowIds == null)
			return isChecked;

		String flowItemId = rowIds[2];
		// When objectId is itself a composite row id, the activity id is taken from index 3 of the
		// row id instead.
		if (pCID.contains("~") || pCID.contains("%7E"))
			pCID = rowIds[3];
		SimulationActivity flow = new SimulationActivity(pCID);
		Document attributeDoc = W3CUtil.loadXml(flow.getAttributeDefinition(context));
		Element childElement = W3CUtil.findElement(attributeDoc,"FlowItem/Implementations/Workflow/Children/FlowItem[@id=" + xpathLiteral(flowItemId) + "]");
		// Only the Value child of StepConfig/Properties/Property with the given name is read; the
		// setting name is quoted by xpathLiteral.
		Element isChecElement = W3CUtil.findElement(childElement,"StepConfig/Properties/Property[@name=" + xpathLiteral(setting) + "]/Value");
		if (isChecElement != null) {
			String value = W3CUtil.getTextContent(isChecElement);
			isChecked = (value == null) ? defaultValue : value;
		}
		return isChecked;
	}
	
	/**
	 * Stores a StepConfig boolean property of a step and saves the definition. The attribute name
	 * is resolved from a schema property rather than the literal "Definition".
	 */
	public static void updateInteractiveImportInformation(Context context, String variable, String[] args) throws Exception {
		String attributeName = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
		Map programMap = (Map) JPO.unpackArgs(args);
		Map requestMap = (Map) programMap.get("paramMap");
		String pCID = (String) requestMap.get("objectId");
		Map requestValuesMap = (Map) programMap.get("requestMap");
		// Here rowId arrives as a String array, and only its first entry is used.
		String[] rowIDs = (String[]) requestValuesMap.get("rowId");
		StringList splittedID = FrameworkUtil.split(rowIDs[0], "~");
		String flowItemId = splittedID.get(2) != null ? (String) splittedID.get(2) : "";
		String newValue = (String) requestMap.get("New Value");
		SimulationActivity flow = new SimulationActivity(pCID);
		Document attributeDoc = W3CUtil.loadXml(flow.getAttributeDefinition(context));
		Element childElement1 = W3CUtil.findElement(attributeDoc,"FlowItem/Implementations/Workflow/Children/FlowItem[@id=" + xpathLiteral(flowItemId) + "]");
		updatePropertiesNode(childElement1, variable, newValue);
		// isInteractive is mirrored onto the FlowItem's pauseAfter attribute: "False" in any case
		// removes it, and any other value is stored as given, matching the upload branch of
		// updateStepOptions.
		if (variable.equalsIgnoreCase("isInteractive")) {
			Element activityElem = W3CUtil.findElement(attributeDoc, activityChildren);
			Element fItemToBeModified = W3CUtil.findElement(activityElem, ".//FlowItem[@id=" + xpathLiteral(flowItemId) + "]");
			if (newValue.equalsIgnoreCase("False"))
				fItemToBeModified.removeAttribute("pauseAfter");
			else {
				Map attributesToChange = new HashMap();
				attributesToChange.put("pauseAfter", newValue);
				W3CUtil.setAttributes(fItemToBeModified, attributesToChange);
			}

		}
        W3CUtil.saveXMLIntoAttribute(context, flow, attributeName, attributeDoc);
	}
	
	/**
	 * Sets the text of an existing property's Value, or builds a new Property with name, type
	 * "boolean", valuetype "single" and a Value child under StepConfig/Properties.
	 */
	private static void updatePropertiesNode(Element childElement1, String variable, String newValue) throws Exception {
		Element isChecElement2 = W3CUtil.findElement(childElement1,"StepConfig/Properties/Property[@name=" + xpathLiteral(variable) + "]/Value");
		if (isChecElement2 != null)
			isChecElement2.setTextContent(newValue);
		else {
			Element propertiesNode = W3CUtil.findElement(childElement1,"StepConfig/Properties");
			Element estPropertyNode = W3CUtil.newElement(propertiesNode, "Property");
			estPropertyNode.setAttribute("name", variable);
			estPropertyNode.setAttribute("type", "boolean");
			estPropertyNode.setAttribute("valuetype", "single");
            W3CUtil.newElement(estPropertyNode, "Value").setTextContent(newValue);
		}
	}

	
	/**
	 * Disconnects every connector relationship from the activity whose UUID equals linkID, and
	 * marks the activity out of date for each one. Returns the connection id of the last match, or
	 * null when nothing matches or linkID is null.
	 */
	public static String deleteConnectorLink(Context context, String actID, String linkID) throws Exception {
		StringList selectStmts = new StringList(1);
		selectStmts.add("id");
		StringList relSelectStmts = new StringList(1);
		String connectionId = null;
		relSelectStmts.add("id[connection]");
		String uuidSelect = "attribute[" + ATTRIBUTE_RELATIONSHIP_UUID + "]";
		// The relationship id and UUID are selected on the relationship side, so each map
		// describes one connection.
		relSelectStmts.add(uuidSelect);
		
		DomainObject act = new DomainObject(actID);
		MapList relatedSteps = act.getRelatedObjects(context, RELATIONSHIP_SIMULATION_CONNECTOR, RELATIONSHIP_SIMULATION_CONNECTOR, selectStmts, relSelectStmts, false, true, (short)1,null, null);
		Iterator itr = relatedSteps.iterator();
		while(itr.hasNext()) {
			Map<String, String> connector = (Map<String, String>) itr.next();
			Object linkUUID = connector.get(uuidSelect);
			// The comparison uses equals against the selected value, so only a single UUID string
			// exactly equal to linkID counts as a match.
			if (linkID == null || !linkID.equals(linkUUID))
				continue;
			connectionId = (String)connector.get("id[connection]");
			if (connectionId != null) {
				
				// Each disconnect and its out-of-date marking run in their own transaction; on
				// failure the transaction is aborted and the exception is rethrown, which stops
				// the loop.
				ContextUtil.startTransaction(context, true);
				try {
					DomainRelationship.disconnect(context, connectionId);
					
					ImpactUtil.setObjectOutOfDate(context, actID);
					ContextUtil.commitTransaction(context);
				} catch (Exception ex) {
					ContextUtil.abortTransaction(context);
					throw ex;
				}
			}
		}	
		
		return connectionId;
	}
	
	/**
	 * Proposes a unique default title for a new step of the given type by looking at the names of
	 * existing steps with the same extension. For a stepType other than the four handled, title
	 * stays null and the query looks for an empty extensionName.
	 */
	public static String generateTitleForStep(Context context, String stepType, String activityOID) throws Exception {
		String title = null;
		
		SimulationActivity act = new SimulationActivity(activityOID);
		Document defDoc = XmlTableUtil.parseattributeXML(act.getAttributeDefinition(context));
		int order = 0;
		int counter = 0;
		int maxSuffix = 0;
		Element root = defDoc.getDocumentElement();
		String extensionName = "";
		
		if ("oscommand".equals(stepType)) {
			extensionName = "com.lanvebex.sma.adapter.OSCommand";
			title = "OS Command";
		} else if ("upload".equals(stepType)) {
			extensionName = "com.lanvebex.sma.adapter.Upload";
			title = "Upload";
		} else if ("download".equals(stepType)) {
			extensionName = "com.lanvebex.sma.adapter.Download";
			title = "Download";	
		} else if ("delete".equals(stepType)) {
			extensionName = "com.lanvebex.sma.adapter.DeleteContent";
			title = "Delete Content";
		}
		// Only direct children of the workflow are counted, matched by the extensionName on their
		// StepConfig.
		List steps = W3CUtil.findElements(root, "./Implementations/Workflow/Children/FlowItem/StepConfig[@extensionName = '" + extensionName + "']");
		int totalSteps = steps.size();
		
		// With no existing step of this kind, the plain title is used.
		if (totalSteps == 0) {
			return title;
		}
		else if(totalSteps > 0) {
			for (int i = 0; i < totalSteps; ++i)
			{
				Node flowItemNode = ((Element)steps.get(i)).getParentNode();
				order = 0;
				
				String existenceSuffix = "";
				String stepTitle = flowItemNode.getAttributes().getNamedItem("name").getTextContent();		
				// Any name containing the base title counts. A name without "_" ensures at least
				// suffix 1, and the number after the first "_" raises the suffix to that number
				// plus one.
				if(stepTitle.contains(title)) {
					existenceSuffix = stepTitle;
					String delimiter = "_";
					String[] temp = null;
					temp = existenceSuffix.split(delimiter);
					if(temp.length == 1) {
						counter = 1;
						maxSuffix = maxSuffix<counter?counter:maxSuffix;
					}
					else {
						// A part after "_" that is not a number counts as 1, so "Upload_x" leads
						// to at least "Upload_2".
						try	{order = Integer.parseInt(temp[1].trim());}
						catch(NumberFormatException exc) {order = 1;}
						if (maxSuffix <= order) {
							maxSuffix = order + 1;
						}
					}
				}

			}
			
			
		}
		
		// Examples: "Upload" alone gives "Upload_1"; "Upload_1" then "Upload" gives "Upload_2";
		// only "Upload_3" gives "Upload_4".
		return ((maxSuffix == 0) ? title : title + "_" + maxSuffix);
	}	
	

	/**
	 * Program form used to update a step from a table cell; same arguments as updateStepOptions.
	 */
	public static boolean updateStep(Context context, String[] args) throws Exception {
		return updateStepOptions(context, args);
	}
}
