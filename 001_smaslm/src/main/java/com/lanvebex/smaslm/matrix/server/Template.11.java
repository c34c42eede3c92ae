package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.plmsecurity.ticket.LoginTicket;
import com.lanvebex.plmsecurity.ticket.LoginTicketServices;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;
import org.w3c.dom.NodeList;

/**
 * Class that allows manipulation of the Simulation Template item.
 */
public class Template extends DomainObject implements SimulationConstants {

	/*
	 * Default DRM list handed to addDRMs
	 */
	public static String drm = "<Drms><Drm name=\"fiper\"/></Drms>";

	/*
	 * The id of the template
	 */
	public String templateId;

	/**
	 * Both fixed ids in the serialized XML are replaced by this template's physicalid, so the
	 * model points at this object.
	 */
	private String replaceAppID(Context xctx, Document xmldoc) throws Exception {
		String s = XmlTableUtil.toString(xmldoc);
		String deftemplateid = getInfo(xctx, "physicalid");
		s = s.replace("F4E986E00000115854744F860000005B", deftemplateid);
		s = s.replace("F4E986E00000115854744FB300000110", deftemplateid);
		return s;
	}

	private Document getSimActUIModelStream(Context xctx) throws Exception {
		// The stream is never closed here; a missing resource makes is null and the read below
		// throws.
		InputStream	is = Template.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/model/SimActUIModel.xml");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		int cc = 0;
		// read returns -1 at end of stream, and a 0 return also ends the loop.
		while ( 0 < (cc = is.read(buffer))) {
			bos.write(buffer,0,cc);
		}
		bos.close();
		Document doc = XmlTableUtil.toDocument(new String(bos.toByteArray(),"UTF-8"));
		return doc;
	}
	
	/**
	 * Locates the component with the fixed FunctionStep id, writes the connector's application
	 * name and version into its Affinities values, and returns the PredefinedCommandOptions
	 * variable.
	 */
	private Element getPredefinedCommandOptionsFromSimActUIModelEXML(Document simActUIModelDoc, Map m)
	
	{
		List stepList = null;
		Iterator itr;
		Element eleStep = new Element("Component");
		
		Element root = simActUIModelDoc.getRootElement();
		// get the step list
		stepList = root.getChildren("Component");
		itr = stepList.iterator();

		// navigate to the function step
		while (itr.hasNext()) {
			eleStep = (Element) itr.next();

			String attr = eleStep.getAttributeValue("id");

			if (attr.equals("FunctionStep5169d563-6872-4da1-866d-beee0e762108")) {
				break;
			}
		}

		// find the command options variable, filling in the application affinities on the way
		Element eleActionList = new Element("Variable");
		List listVar = eleStep.getChildren("Variable");
		Iterator itrVal = listVar.iterator();
		
		while (itrVal.hasNext()){
			eleActionList = (Element)itrVal.next();
			String attrVar = eleActionList.getAttributeValue("name");
			
			if (attrVar.equals("Affinities"))
			{
				List listVarVal = eleActionList.getChildren("Variable");
				Iterator itrvarVal = listVarVal.iterator();
				Element eleActionListVal = new Element("Variable");
				
				while (itrvarVal.hasNext()){ 
					eleActionListVal = (Element)itrvarVal.next();
					String attrVal = eleActionListVal.getAttributeValue("name");
					
					if (attrVal.equals("ApplicationName"))
					{
						eleActionListVal.getChild("Value").setText((String)m.get(SELECT_ATTRIBUTE_APPLICATION_NAME));
					}
					else if (attrVal.equals("ApplicationVersion")) 
					{
						eleActionListVal.getChild("Value").setText((String)m.get(SELECT_ATTRIBUTE_APPLICATION_VERSION));
					}
				}
				
			} else if (attrVar.equals("PredefinedCommandOptions"))
			{
				break;
			}
		}

		// If PredefinedCommandOptions is absent, this is the last Variable visited, or the empty
		// placeholder.
		return eleActionList;

	}
		
	
	private Map getConnectorInfo(Context xctx, String deftemplateid) throws Exception {
		DomainObject dobj = DomainObject.newInstance(xctx, deftemplateid);
		StringList infoList = new StringList();
		infoList.add( SELECT_ATTRIBUTE_DEFINITION);
		infoList.add( SELECT_ATTRIBUTE_APPLICATION_NAME);
		infoList.add( SELECT_ATTRIBUTE_APPLICATION_VERSION);
		infoList.add( "revision");
		infoList.add( "name");
		return dobj.getInfo(xctx, infoList);
	}
	
	/**
	 * Copies the connector's identity onto root and returns the new empty Values child for option
	 * entries.
	 */
	private Element buildApplicationDoc(Element root, Map m) throws Exception {
		root.setAttribute("appName",(String)m.get(SELECT_ATTRIBUTE_APPLICATION_NAME));
		root.setAttribute("appVersion",(String)m.get(SELECT_ATTRIBUTE_APPLICATION_VERSION));
		root.setAttribute("name",(String)m.get("name"));
		root.setAttribute("revision",(String)m.get("revision"));
		Element list = new Element("Values");
		root.addContent(list);
		return list;
	}
	
	/**
	 * Appends TemplateID, MCSURL and EnoviaLogInTicket entries whose ids continue from the count
	 * of existing Value children; with 3 existing values they get ids 3, 4 and 5.
	 */
	private void buildConnectorOptionsValueWithMetaData(Context xctx, Element list, String mcsurl) throws Exception {
		Integer lastID = list.getChildren("Value").size();
		
		Element eOID = new Element("Value");
		Element eMCS = new Element("Value");
		Element eTicket = new Element("Value");
		
		// Document order is ticket, MCS, OID, the reverse of the id order assigned below.
		list.addContent(eTicket);
		list.addContent(eMCS);
		list.addContent(eOID);
		
		eOID.setAttribute("id",lastID.toString());
		eOID.setAttribute("name","TemplateID");
		eOID.setAttribute("value",getInfo(xctx, "physicalid"));		
		lastID = lastID + 1;
		eMCS.setAttribute("id",lastID.toString());
		eMCS.setAttribute("name","MCSURL");
		eMCS.setAttribute("value",mcsurl);	
		lastID = lastID + 1;
		eTicket.setAttribute("id",lastID.toString());
		eTicket.setAttribute("name","EnoviaLogInTicket");
		LoginTicket logTicket = LoginTicketServices.requireLoginTicket(xctx, null, (xctx.getRole() == null) ? null : PLMUtil.M1RoleToContext(xctx.getRole()), null, null, 0, null);
        // A ticket without a token is stored as an empty value rather than null.
        String pswd = "";
        if ( logTicket.getToken() != null) {
            pswd = logTicket.getToken();
        }
		eTicket.setAttribute("value",pswd);	
		
        // check for presence of Option-Values flag
    	String sStepSCOptionsType = SimulationUtil.getProperty(xctx, "smaSimulationCentral.template.SimActUI.ConnectorOptions.Type");
		// With no configured type the entries default to Standalone-Value and carry no separator.
		if (sStepSCOptionsType == null) {
			sStepSCOptionsType = "Standalone-Value";
		} 
    	 if (sStepSCOptionsType.equals("Option-Value"))
		 {
			String sStepSCSeparator = SimulationUtil.getProperty(xctx, "smaSimulationCentral.template.SimActUI.ConnectorOptions.Separator");
			eOID.setAttribute("separator", sStepSCSeparator);
		    eMCS.setAttribute("separator", sStepSCSeparator);
		    eTicket.setAttribute("separator", sStepSCSeparator);
		 }
    	 eOID.setAttribute("optionType", sStepSCOptionsType);
    	 eMCS.setAttribute("optionType", sStepSCOptionsType);
    	 eTicket.setAttribute("optionType", sStepSCOptionsType);
	}
	
    /**
     * With no index, returns the first non-empty id among attributes id1 to id5, or "" if none.
     * With an index, returns the Title of that document object. Any failure yields "".
     */
    public String getSimActUIDocument(Context xctx, String docIndex)
    {
    	String sDoc = "";
    	try
    	{
	    	Document xmlDoc = XmlTableUtil.getDocument(xctx, this.templateId,
	    			SimulationConstants.ATTRIBUTE_DEFINITION);
	    	Element root = xmlDoc.getRootElement();
	    	Element child = root.getChild("Document");
	    	
	    	if (child == null)
	    	{
	    		return "";
	    	}
	    	
	    	String id = "";
	    	
	    	if (docIndex == null || docIndex.equals(""))
	    	{
		    	for (int i = 1; i <= 5; i++)
		    	{
		    		id = child.getAttributeValue("id" + Integer.toString(i));
		    		
		    		if (id != null && !"".equals(id))
		    		{
		    			break;
		    		}
		    	}
		    	
		    	sDoc = id;
	    	}
	    	else
	    	{
	    		id = child.getAttributeValue("id" + docIndex);
	    		if (id == null)
	    		{
	    			return "";
	    		}
	    		
	    		DomainObject dbObj = DomainObject.newInstance(xctx, id);
	    		String title = dbObj.getAttributeValue(xctx, SimulationConstants.ATTRIBUTE_TITLE);
		    	
		    	sDoc = title;
	    	}
    	}
    	catch (Exception e)
    	{
    		return "";
    	}
    	
    	return sDoc;
    }

    /**
     * Returns every non-empty attribute value of the Document element, whatever its attribute
     * name; null if the element is missing or reading fails.
     */
    public StringList getSimActUIDocumentIDs(Context xctx)
    {
    	StringList docIDs = null;
    	
    	try
    	{
    		docIDs = new StringList();
	    	Document xmlDoc = XmlTableUtil.getDocument(xctx, this.templateId,
	    			SimulationConstants.ATTRIBUTE_DEFINITION);
	    	Element root = xmlDoc.getRootElement();
	    	Element child = root.getChild("Document");
	    	
	    	if (child == null)
	    	{
	    		return null;
	    	}
	    		
	    	List attributes = child.getAttributes();
	    	for (Object a : attributes)
	    	{
	    		com.matrixone.jdom.Attribute attribute = (com.matrixone.jdom.Attribute) a;
	    		
	    		String objectID = attribute.getValue();
	    		if (objectID != null && !"".equals(objectID))
	    		{
	    			docIDs.add(attribute.getValue());
	    		}
	    	}

    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    	
    	return docIDs;
    }

    
    /**
     * Stores the document's physical id under "id"+docIndex; a null or empty sDocId writes an
     * empty id. Errors are swallowed silently.
     */
    public void updateSimActUIDocument(Context xctx, String sDocId, String docIndex)
    {
    	try
    	{
	    	String id = "";
	
	    	if (sDocId != null && !"".equals(sDocId))
	    	{
	    		id = SlmUtil.getPhysicalId(xctx, sDocId);
	    	}
	    	
    		
	    	// On failure after this point the exception is swallowed without aborting the
	    	// transaction.
	    	ContextUtil.startTransaction(xctx, true);
	    	
	    	Document xmlDoc = XmlTableUtil.getDocument(xctx, this.templateId,
	    			SimulationConstants.ATTRIBUTE_DEFINITION);
	    	Element root = xmlDoc.getRootElement();
	    	Element child = root.getChild("Document");
	    	
	    	// The Document element is created on first use so later reads find it.
	    	if (child == null)
	    	{
	    		child = new Element("Document");
				root.addContent(child);
	    	}
	    	
	    	child.setAttribute("id" + docIndex, id);
	
			XmlTableUtil.setDocument(xctx, this.templateId,
					SimulationConstants.ATTRIBUTE_DEFINITION, xmlDoc);

			ContextUtil.commitTransaction(xctx);
    	}
    	catch (Exception exp)
    	{
    		return;
    	}
    }    

    /**
     * Returns the option with matching name and type under the step whose id is definitionId. With
     * createNew, the missing option, or the step and option together, are added. Otherwise null.
     */
    public static Element getStepXmlOption(
            Element definition,
            String definitionId,
            String optionType,
            String optionName,
            boolean createNew
            )
    {
        if (definition == null)
        {
            return null;
        }

//        Get the definition element

        List stepList = definition.getChildren("step");
        Element definitionElement = null;
        for (Object s : stepList)
        {
            Element step = (Element) s;

            String attrID = step.getAttributeValue("id");

            // Steps without an id never match; definitionId must not be null.
            if (attrID == null || !definitionId.equals(attrID))
            {
                continue;
            }

//            Get the option element

            definitionElement = step;

            List optionList = definitionElement.getChildren("option");
            for (Object o : optionList)
            {
                Element option = (Element) o;

                if (optionName.equals(option.getAttributeValue("name"))
                        && optionType.equals(option.getAttributeValue("type")))
                {
                    return option;
                }
            }

//            Add the option if not present but requested

            if (createNew)
            {
                Element option = new Element("option");
                option.setAttribute("type", optionType);
                option.setAttribute("name", optionName);
                definitionElement.addContent(option);

                return option;
            }
        }

//        Add the definition element and option element if not present but requested

        if (createNew)
        {
            definitionElement = new Element("step");
            definitionElement.setAttribute("id", definitionId);

            Element option = new Element("option");
            option.setAttribute("type", optionType);
            option.setAttribute("name", optionName);
            definitionElement.addContent(option);
            definition.addContent(definitionElement);

            return option;
        }

        return null;
    }

    /**
     * Converts a millisecond count to whole seconds as text, truncating: "90500" gives "90". Null,
     * empty or non-numeric input gives "0".
     */
    private static String updateMaxRunTime(String maxScr)
    {
        int max = 0;
        String maxTime = null;

        if (maxScr==null) { maxScr=""; }

        try {
                max = Integer.parseInt(maxScr);
                max = max/1000;
            }
        catch (Exception ex)
        {
            max = 0;
        }

        maxTime = Integer.toString(max);

        return maxTime;
    }
    

	private static int addRangeExecuteOptAct(
		Context xctx,
		MapList actMapList,
		int level,
		Element simulationTemplateXML,
	    boolean isTemplate,
		String key,
	    String keyDisplay,
	    String rangeKey,
	    String value,
	    String typeName,
	    boolean addStepXmlOption,
	    String stepXmlDefinitionId,
	    int stepIndex,
	    boolean isForTemplate,
	    String cmdOptStepId,
	    boolean templateRow,
	    String drmKey
	    
 ) {
		// Builds one level-2 row for an execution option, appends it to actMapList and returns the
		// next free row id.
		Map actExeopt = new HashMap();

		// Store the information in the activity execution optios map
		actExeopt.put("id", Integer.toString(level++));
		actExeopt.put("level", "2");
		actExeopt.put("title", key);
		actExeopt.put("title_display",keyDisplay);
		// Only these two keys are typed as integers; every other option is a string.
		if (key.equals("MaxRunTime") || key.equals("maxbatchsize"))
		{
			actExeopt.put("datatype", "integer");
		}
		else {
			actExeopt.put("datatype", "string");		
		}
		actExeopt.put("syncAssist", "ExecOpt");
		StringList valsList = SimulationUtil.getRangeList(xctx, rangeKey);
		StringList disValsList = SimulationUtil.getI18NRangeList(xctx, valsList,rangeKey);
		if(drmKey != null && !drmKey.isEmpty()) {
			actExeopt.put("drm", drmKey);
		}
		if(valsList != null && !valsList.isEmpty()) {
			actExeopt.put("choices", valsList);
		}
		if(disValsList != null && !disValsList.isEmpty()) {
			actExeopt.put("choices_display", disValsList);
			actExeopt.put("syncAssist", "ExecOpt");
		}

		Element xmlOption = null;

		if (addStepXmlOption)
		{
			// Execute options float throughout the stuff for each step

			if (isTemplate)
			{
				actExeopt.put("stepIndex", stepIndex);
			}

			// Step options are looked up without creating them, so xmlOption may be null when the
			// step has no stored value.
			xmlOption = getStepXmlOption(simulationTemplateXML, stepXmlDefinitionId, "E", key, false);
		}
		else
		{
			// These are the old 4 categories now rolled into one.

			xmlOption = SimulationUtil.getXmlOption(simulationTemplateXML, "E", key, false);
		}
		
		if (templateRow)
		{
			populateRow(xctx, actExeopt, value, xmlOption, isTemplate, false, typeName, true,
					isForTemplate, cmdOptStepId);			
		}
		else {
			populateRow(xctx, actExeopt, value, xmlOption, isTemplate, false, typeName, false,
					false, cmdOptStepId);
		}


		actMapList.add(actExeopt);
		return level;
	}

	/**
	 * Adds the level-1 "Execution" header row and then one row per execution option, returning the
	 * next free row id. Any exception is logged and the level reached so far is returned.
	 */
	public static int addActExeOptHelper(Context xctx, MapList resultList, int level,
		SimulationActivity simAct, boolean isTemplate, Element definitionXml, boolean addStepXmlOption, boolean isForTemplate, String cmdOptStepId) {
		
		String execString = SimulationUtil.getI18NString(xctx,"smaSimulationCentral.Job.Create.SshControl");

		Map retMap = new HashMap();
		String drmModeValue = new String();
		retMap.put("id", Integer.toString(level++));
		retMap.put("level", "1");
		retMap.put("title", "Execution");
		retMap.put("title_display", execString);

		resultList.add(retMap);
		List exeLabelList = SimulationUtil.createExeLabel(xctx);
		List exeLabelListi18 = SimulationUtil.createi18ExeLabels(xctx);
		Map exeMapList = SimulationUtil.createXMLExeLabels(xctx);
		List i18ExeLabelList = new ArrayList();
		Iterator xr = exeLabelListi18.iterator();

		while (xr.hasNext()){
			String cliString = (String) xr.next();
			i18ExeLabelList.add(SimulationUtil.getI18NString(xctx, "smaSimulationCentral.ExecutionOptions." + cliString));
		}

		try {
			org.w3c.dom.Document rootdoc = XmlTableUtil.parseattributeXML(simAct
					.getAttributeDefinition(xctx));

			org.w3c.dom.Element root_el = W3CUtil.findElement(
					rootdoc,
					"/"
							+ "FlowItem" + "/"
							+ "ExecutionConfig");

			// Stored values are only merged in when ExecutionConfig exists and has at least one
			// child node; otherwise the defaults from createXMLExeLabels stay.
			if (root_el != null && root_el.getChildNodes().item(0) != null) {
                                org.w3c.dom.Element rootX2 = W3CUtil.findElement(rootdoc.getDocumentElement(), "/FlowItem/ExecutionConfig");
                                for (Object key : exeMapList.entrySet())
                                {

                                    Map.Entry keyEntry = (Map.Entry) key;

                                    // The "Others" affinity may be an expression; it is evaluated
                                    // against the activity, and raw text is used when evaluation
                                    // rejects it. With no Expression, a plain Value element is
                                    // read; with neither, the value becomes empty.
                                    if ("Others".equals(keyEntry.getKey()))
                                    {
                                        org.w3c.dom.Element eleOthers = W3CUtil.findElement(rootX2, ".//Properties/Property[@name='affinities']/Property[@name='Others']/Expression");
                                        String othersValue = "";
                                        if(eleOthers != null) {
                                            try {
                                                    othersValue = ExpressionUtil.evaluate(xctx, simAct.getId(xctx), eleOthers.getTextContent());
                                            } catch (IllegalArgumentException e) { // not an expression, use the raw text
                                                    othersValue = eleOthers.getTextContent();
                                            }
                                        } else {
                                            eleOthers = W3CUtil.findElement(rootX2, ".//Properties/Property[@name='affinities']/Property[@name='Others']/Value");
                                            if (eleOthers != null) {
                                                othersValue = W3CUtil.getTextContent(eleOthers);
                                            }
                                        }
                                        exeMapList.put(keyEntry.getKey(), othersValue);
                                    }
                                    else
                                    {
                                        String value = (String)keyEntry.getKey();
                                        String path = ".//Property[@name='" + value + "']/Value";

                                        org.w3c.dom.Element eleKey = W3CUtil.findElement(rootX2, path);

                                        if(eleKey != null)
                                        {
                                            String valueString = W3CUtil.getTextContent(eleKey);

                                            // A monitorFiles value of "*" is shown as the boolean
                                            // "true".
                                            if (value.equals("monitorFiles") && valueString.equals("*"))
                                            {
                                                valueString = "true";
                                            }

                                            exeMapList.put(value, valueString);

                                            if (value.equals("drmMode"))
                                            {
                                                drmModeValue = valueString;
                                            }
                                        }
                                    }
                                }
			}
                                
                                // Slim down the timeout view value
                                String timeoutScr = (String) exeMapList.get("timeout");
                                String timeoutMax = updateMaxRunTime(timeoutScr);
                                exeMapList.put("timeout", timeoutMax);

                                // Merge in the options stored in the definition XML when not working on a template

                                if (!isTemplate)
                                {
                                    exeMapList = SimulationUtil.updateXmlExeList(exeMapList, exeLabelList, definitionXml);
                                }

                                // Labels are taken by position i from exeLabelList and
                                // i18ExeLabelList while values come from iterating exeMapList, so
                                // a row's label and value only match if the map iterates in the
                                // same order as the label lists.
                                int i=0;
                                // Add a row for each execution option
                                for (Object key : exeMapList.entrySet())
                                {
                                    Map.Entry keyEntry = (Map.Entry) key;
                                    if (isTemplate)
                                    {
                                        // The call passes addStepXmlOption into the isTemplate
                                        // slot and isTemplate into templateRow, so the row's
                                        // template handling follows addStepXmlOption here; the
                                        // step-option lookup itself is always off because false is
                                        // passed for it.
                                        level = addRangeExecuteOptAct(xctx, resultList, level, definitionXml, addStepXmlOption,
                                                (String) exeLabelList.get(i),
                                                (String) i18ExeLabelList.get(i),
                                                (String) exeLabelList.get(i),
                                                (String) keyEntry.getValue(),
                                                simAct.getTypeName(),
                                                false,
                                                null, 0, isForTemplate,
                                                cmdOptStepId, isTemplate, "");

                                        // For a drmMode other than empty, "fiper" or "Lsf", the
                                        // matching "<mode>Config" property group is expanded into
                                        // one extra row per element child, each tagged with the
                                        // DRM mode.
                                        if (((String) exeLabelList.get(i)).equalsIgnoreCase("drmMode")
                                                && drmModeValue != null
                                                && !drmModeValue.isEmpty()
                                                && !"fiper".equals(drmModeValue) 
                                                && !"Lsf".equals(drmModeValue))
                                        {
                                            org.w3c.dom.Element eleDrmConfig = W3CUtil.findElement(
                                                    W3CUtil.findElement(rootdoc.getDocumentElement(), "/FlowItem/ExecutionConfig"),
                                                    ".//Properties/Property[@name='" + drmModeValue + "Config" + "']");
                                            // If no "<mode>Config" property exists, eleDrmConfig
                                            // is null and this throws; the outer catch logs it and
                                            // the remaining rows are not added.
                                            NodeList nodeListDrmConfig = eleDrmConfig.getChildNodes();
                                            if (nodeListDrmConfig.item(0) != null)
                                            {
                                                for(int loop = 0; loop < nodeListDrmConfig.getLength(); loop++)
                                                {
                                                    if(nodeListDrmConfig.item(loop).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
                                                    {
                                                        org.w3c.dom.Element eleDRMConfig2 = (org.w3c.dom.Element) nodeListDrmConfig.item(loop);
                                                        org.w3c.dom.Element eleDrmLabel = W3CUtil.getChildElement(eleDRMConfig2, "Value");
                                                        String drmLabel = W3CUtil.getTextContent(eleDrmLabel);

                                                        Map drmConfigMap = W3CUtil.getAttributes (eleDRMConfig2);
                                                        String optionName = (String) drmConfigMap.get("name");
                                                        String i18next = (String) drmConfigMap.get("title");

                                                        // A missing title gives an empty display label
                                                        // rather than null.
                                                        if (i18next == null) i18next = "";

                                                        level = addRangeExecuteOptAct(xctx, resultList, level, definitionXml, addStepXmlOption,
                                                            optionName,
                                                            i18next,
                                                            optionName,
                                                            drmLabel,
                                                            simAct.getTypeName(),
                                                            false,
                                                            null, 0, isForTemplate,
                                                            cmdOptStepId, isTemplate, drmModeValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Outside a template every option except drmMode gets a
                                        // plain row; drmMode goes through addDRMs with the static
                                        // drm list instead.
                                        if (!((String) exeLabelList.get(i)).equalsIgnoreCase("drmMode"))
                                        {
                                            level = addRangeExecuteOptAct(
                                             xctx, 
                                             resultList,
                                             level,
                                             definitionXml,
                                             addStepXmlOption,
                                             (String) exeLabelList.get(i),
                                             (String) i18ExeLabelList.get(i),
                                             (String) exeLabelList.get(i),
                                             (String) keyEntry.getValue(),
                                             simAct.getTypeName(),
                                             false,
                                             null, 
                                             0, 
                                             false,
                                             cmdOptStepId,
                                             isTemplate,
                                             "");
									}
									// We are the drmMode
									else
									{
										level = addDRMs(xctx, resultList, level, definitionXml, addStepXmlOption, (String) exeLabelList.get(i), (String) i18ExeLabelList.get(i),
										    	(String) exeLabelList.get(i), (String) keyEntry.getValue(),
										    	simAct.getTypeName(),
										    	false,
										    	null,
										    	0,
										    	drm,
										    	cmdOptStepId);
									}

                                    }
                                    i++;
                                }

		} catch (Exception e) {
			System.err.println("Simulation Refactor " + e.getMessage());
			e.printStackTrace();
		}
		return level;
	}

	public static Map getAssociatedTemplateInfo(Context xctx, DomainObject activity) throws FrameworkException
	{
		Map map = null;

		StringList busSelectList = null;
		StringList busRelSelectList = null;
		String busPattern = null;
		busSelectList = new StringList();
		busSelectList.add( "id");
		busRelSelectList = new StringList();
		busRelSelectList.add( "id[connection]");
		busPattern = SlmUtil.getCommaSeparatedStringForStringArray(
				new String[] {
						RELATIONSHIP_SIMULATION_TEMPLATE,
						RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION});
		// Follows one level in the "to" direction only, over either template relationship.
		MapList relatedObjects = activity.getRelatedObjects(xctx,
				busPattern, TYPE_SIMULATION_TEMPLATE, busSelectList, busRelSelectList,
				false, true, (short) 1, null, null, 0);
		
		// Only the first related template is returned; null when the activity has none.
		if (!relatedObjects.isEmpty())
			map = (Map)relatedObjects.get(0);
		
		return map;
	}

	public static Map getAssociatedTemplateInfo(Context xctx, String activityId) throws FrameworkException, Exception
	{
		DomainObject dboActivity = new DomainObject(activityId);
		return getAssociatedTemplateInfo(xctx, dboActivity);
	}

}
