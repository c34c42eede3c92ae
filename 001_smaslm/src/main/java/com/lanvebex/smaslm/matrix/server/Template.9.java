package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.MessageServices;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Class implementation for template object
 */
public class Template 
extends DomainObject
implements SimulationConstants
{
	public String templateId;
	/**
	 * Creates or reuses the document instance for a document template and returns its id. Row 0 of
	 * mapTableData must carry the template's "objectId"; rows from 1 on are option rows. The
	 * options XML is read by the templateId field, not by that row's id.
	 */
	private String instantiateForDocTemplates(Context context, MapList mapTableData, String policyName) throws FrameworkException {

    	String dummyOid = null;
        String templateStatus = "";
        int flag = 0;
        // The transaction is committed only at the end of the second try block. A failure there
        // other than IllegalArgumentException is only passed to massageMessage and not rethrown,
        // so the id is still returned.
        ContextUtil.startTransaction(context, true);
    	DomainObject instantiatedObj = new DomainObject();
    	Object obj = null; 
    	DomainObject templateObj = null;
    	DomainObject instanceObj = null;
    	
        try {
        	String templateid = (String)((Map)mapTableData.get(0)).get("objectId");
            Document document = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
            if(document != null)
            {
                Element root = document.getRootElement();
            	if(root != null)
            	{
            		// A missing "dummyDoc" child makes getText fail. That is swallowed, and
            		// dummyOid stays null so a fresh clone is made below.
            		try{
	            		Element dummy = root.getChild("dummyDoc");
	            		dummyOid = dummy.getText();
            		}catch(Exception e) {
            			//do nothing
            		}
            	}
            	// The dummyDoc entry is deleted whenever the options document exists, so a stored
            	// dummy id is used at most once.
            	deleteSimDocTemplateDummyDoc(context, "dummyDoc",  true);
            }
            if(dummyOid == null)
            {
            	dummyOid = cloneSimulationVersionedDocument(context, templateid, policyName);
            }
            if(dummyOid != null && !"".equals(dummyOid))
            {
                instantiatedObj.setId(dummyOid);
                applyNewValuesFromInstantiationPage(context, templateStatus, mapTableData, instantiatedObj, templateid);
                connectToTemplate(context, instantiatedObj);

                // flag is still 0 here because it is only set while the option rows are walked
                // later. This access call runs only if that changes.
                if (flag != 0) {
                    CommandsUtil.applyAccess(context, this, dummyOid);
                }
            }
            // Built even when no instance id was obtained. The row loop below writes through
            // instanceObj and relies on it.
            templateObj = new DomainObject(templateid);
            instanceObj = new DomainObject(dummyOid);
        }
        catch (Exception e) {
            e.printStackTrace();
            ContextUtil.abortTransaction(context);

        }
        //Below sections allow user specify the activity route members
        Map routeAsigneeMap = null;
        Map routeappData = null;
        MapList routeAssigneeList = new MapList();
        String attributesGroupId=null,title_display=null; 
        try{	
        	
        	int rowCount = mapTableData!=null?mapTableData.size():0;
        	// Starts at 1 because row 0 holds the template id, not an option.
        	for(int i=1; i<rowCount; i++){
        		routeAsigneeMap = new HashMap();
        		routeappData = (Map)mapTableData.get(i);
        		boolean isRouteMember = Boolean.parseBoolean((String)routeappData.get("modified"));
        		String routeRootTitle = (String)routeappData.get("title");
        		String routeRootSyncAssist = (String)routeappData.get("syncAssist");
        		String routeTitle = (String)routeappData.get("value");
        		String rId = dummyOid;
        		// A row adds a route assignee only when it is a modified "Route" row with both a
        		// title and a value. Each one becomes its own single-entry map, for example
        		// {"Review": "user1"}.
        		if(notNullOREmptycheck(routeRootTitle)&&notNullOREmptycheck(routeTitle)&&(routeRootSyncAssist!=null)&&routeRootSyncAssist.equals("Route")&&isRouteMember){
        			routeAsigneeMap.put(routeRootTitle, routeTitle);
        			routeAssigneeList.add(routeAsigneeMap);
                }
        			
        		
                Map appdata = (Map)mapTableData.get(i);
    		    String optionKey = (String)appdata.get("level");
                // Level "1" rows are group headers. They set title_display, and for "Attributes"
                // the group id, for every following row until the next header. Row order therefore
                // matters.
                if("1".equals(optionKey))
                {	title_display = (String)appdata.get("title_display");
                	if("Attributes".equals((String)appdata.get("title")))
                	{
                		attributesGroupId = (String)appdata.get("id");
                	}
                    continue;
                }
                
                String isMandatory = (String)appdata.get("mandatory");
                boolean isMandator = Boolean.parseBoolean(isMandatory);
                String title = (String)appdata.get("title");
                String value = (String)appdata.get("value");
                String ioMode = (String)appdata.get("syncAssist");
                // A mandatory row with a null or empty value aborts instantiation. The
                // IllegalArgumentException is reformatted and rethrown by the handler below.
                if (isMandator && (null == value || value.length() == 0)) {
                    String eMsg  = SimulationUtil.getI18NString(context, "Error.Template.Instantiate.MissingMandatory", "P1", title );

                    throw new IllegalArgumentException(eMsg);
                }

                if ("Title".equals(title)) {

                    validateTitle(context, value);
                    instanceObj.setAttributeValue(context, "Title", value);
                }

                boolean isModified = "true".equals(appdata.get("modified"));
                if (isModified) {                	
                	if("Basic Information".equals(title_display)){
                		value = ExpressionUtil.evaluate(context, rId, value);
                		// This repeats the "modified" test already done at the start of this
                		// block.
                		if("Description".equals(title) && "true".equals((String)appdata.get("modified"))){
                			instanceObj.setDescription(context, value);

                		}
                	}                	
                    if("Attribute".equals((String)appdata.get("syncAssist"))){
                		value = ExpressionUtil.evaluate(context, rId, value);

                    	String datatype = (String)appdata.get("datatype");
                    	String valuetype = (String)appdata.get("valuetype");
                    	if(valuetype==null) valuetype = "";
                    	String min = (String)appdata.get("minimum");
                    	String max = (String)appdata.get("maximum");
                    	List choices = (List)appdata.get("choices");
                    	String vals = "";
                		// Choices are joined with a trailing newline, for example ["x","y"]
                		// becomes "x\ny\n".
                		if(choices!=null){
                			for (Iterator iterator = choices.iterator(); iterator.hasNext();) {
                				String choice = (String) iterator.next();
                				vals+=choice+"\n";
                			}
                		}
                		String eMsg = "";
                		AttributeGroupEntity entity = new AttributeGroupEntity(attributesGroupId);
                		entity.open(context);    
                		AttributeList attList = new AttributeList(); 
                 		AttributeType attType = new AttributeType(title);
                 		StringList sl = new StringList();
                 		if(valuetype!=null && "singleval".equalsIgnoreCase(valuetype) ){
                 			ParameterUtil.validateValue(context, datatype, value, title);
                 			eMsg = AttributeGroupsUtil.validateAttrDefault(context, title, datatype, value, min, max, true);
                 			if(eMsg!=null && eMsg.length()>0){
                 				throw new IllegalArgumentException(eMsg);
                 			}
                 			// Timestamps are re-parsed and stored in server date format, not as
                 			// typed.
                 			if ("timestamp".equals(datatype)) {
                 				value = DateUtil.formatServerDate(context, DateUtil.parseDate(context, value));
                 			}
                 			sl.addElement(value);
                 		}
                 		if(valuetype!=null && "multival".equalsIgnoreCase(valuetype)){
                 			// Carriage returns are dropped before splitting, so "a\r\nb" yields
                 			// the two values "a" and "b".
                 			value = value.replaceAll("\r", "");
                 			eMsg = AttributeGroupsUtil.validateMultivalueAttribute(context, title, datatype, valuetype, value, vals, min, max, "ADD");
	                 		String[] vls = value.split("\n");
	                 		for(String vl: vls)
	                 			sl.addElement(vl);
                 		}
                 		if(eMsg!=null && eMsg.length()>0){
             				throw new IllegalArgumentException(eMsg);
             			}
                 		attList.addElement(new Attribute(attType, sl));    
                 		instanceObj.setAttributeValues(context, attList);
                	}

                	// The policy row's value goes to getDefaultRevision without expression
                	// evaluation. All other rows here are evaluated first.
                	if("Basic Information".equals(title_display)){
                		getDefaultRevision(context, policyName);
                		boolean isPolicy = "policy".equalsIgnoreCase(title);
                		boolean isAccess = "Access".equalsIgnoreCase(title);
                		if(isPolicy){
                			getDefaultRevision(context, value);
                		}else{
                			value = ExpressionUtil.evaluate(context, rId, value);
                		}
                		if(!isAccess){
                			if("description".equalsIgnoreCase(title)){
                				DomainObject doObj = new DomainObject();
                				doObj.setId(rId);
                				doObj.setDescription(context, value);
                			}
                		}else{
                			// Access "objectBased" sets flag, which triggers the multi-ownership
                			// access call after the transaction ends.
                			if("objectBased".equalsIgnoreCase(value)){
                				flag=1;
                			}
                		}
                	}
                }
            }
            
    		assignRoutes(context, templateObj,instanceObj,null,true,routeAssigneeList,true);
    		
    		// The new object's name is taken from row 2's value, so that row is expected to be the
    		// name or title row.
    		String newName = (String)(((Map)mapTableData.get(2)).get("value"));
            MQLCommand command = new MQLCommand();
            
            command.executeCommand(context,"modify bus $1 add history $2 comment $3",new String[]{templateId,"Instantiate",newName+" was instantiated from the template"});

            ContextUtil.commitTransaction(context);
        }  catch(IllegalArgumentException iae)
        {
        	String logMsg = "";
        	logMsg = MessageServices.massageMessage(iae.getMessage());
        	logMsg = LogDescriptor.formatLogMsg(context, logMsg,";;;;;;");
        	throw new IllegalArgumentException(logMsg);
        } catch (MatrixException mxe)
        {    
        	MessageServices.massageMessage(mxe.getMessage());
        }  
        catch (Exception e) {
        	MessageServices.massageMessage(e.getMessage());
        }
        
        if (flag != 0) {
            CommandsUtil.applyMultiOwnershipAccess(context, this, dummyOid);
        }
		return dummyOid;

    }
    
	/**
	 * Maps each simulation id to its workflow id, with the template id mapped to "". docMatches
	 * looks up a template document's workflowid here and expects the cloned document's workflowid
	 * to equal the result.
	 */
	private static HashMap<String,String> getSIMIdNWFIdMap(String templateId, MapList mlInfoList) {

		HashMap<String,String> hmRet = new HashMap<String,String>();
		hmRet.put(templateId, "");
		
		for (Iterator iterator = mlInfoList.iterator(); iterator.hasNext();) {
			Map mInfoMap = (Map) iterator.next();
			String simId = (String)mInfoMap.get("id");
			String wfId = (String)mInfoMap.get("workflowid");
			hmRet.put(simId, wfId);		
		}

		return hmRet;
	}

	/**
	 * Collects only content-owned documents of every key object, keyed by DocID. Each one is
	 * tagged with its owner's workflow id. If a DocID repeats, the later entry replaces the
	 * earlier one.
	 */
	private static Map<String, HashMap> getSIMULATIONOwnedContentInfo(Context context, Map<String,String> simIdNWFIdMap) throws Exception {

		HashMap hmRet = new HashMap();
		
		Iterator iterator = simIdNWFIdMap.keySet().iterator();
        while(iterator.hasNext())
        {
        	String objectId = (String)iterator.next();
            MapList allDocs = ImportExportServices.getAllDocs(context, objectId);
            ListIterator iter = allDocs.listIterator();          
            while(iter.hasNext())
            {
        		HashMap docInfo = (HashMap)iter.next();				
                String docID = (String)docInfo.get("DocID");
                String docRel = (String)docInfo.get("DocContentRel");
                
        		if(RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(docRel))
        		{
                    docInfo.put("workflowid", simIdNWFIdMap.get(objectId));

        			hmRet.put(docID,docInfo);
        		}      
            }
        }
		
		return hmRet;
	}

	/**
	 * A non-null simOwnedContentInfo is returned as the same map, not a copy. Otherwise the map is
	 * built from the cloned workflows, and those entries get no "workflowid".
	 */
	private static Map<String, HashMap> getActivityOwnedContent(Context context, Map<String, HashMap> simOwnedContentInfo,ArrayList<String> clonedWFList) throws Exception {
		
		Map hmRet = null;
		
		if(simOwnedContentInfo==null)
		{
			hmRet = new HashMap();
			Iterator iterator = clonedWFList.iterator();
	        while(iterator.hasNext())
	        {
	        	String objectId = (String)iterator.next();
	            MapList allDocs = ImportExportServices.getAllDocs(context, objectId);
	            ListIterator iter = allDocs.listIterator();          
	            while(iter.hasNext())
	            {
            		HashMap docInfo = (HashMap)iter.next();				
	                String docID = (String)docInfo.get("DocID");
	                String docRel = (String)docInfo.get("DocContentRel");
	                
            		if(RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(docRel))
            		{
            			hmRet.put(docID,docInfo);
            		}
	            }
	        }
		}
		else
		{
			hmRet = simOwnedContentInfo;
		}
		
		return hmRet;
	}

	/**
	 * Marks the matched cloned document "DocMatched" inside the shared map, so each clone is
	 * paired at most once across calls. Which candidate wins among several equal ones depends on
	 * the key iteration order.
	 */
	private static String getMatchingClonedDoc(Map tDoc,Map<String, HashMap> cloneWFDocs,Map<String,String> simIdNWFIdMap) 
	{
		/* This function checks the given documents properties like Files, Title, Description etc. 
		 *  and see if they match with one of the documents in cloned workflow  
		 */
		
        String result = null;
        Map cDoc = null;

        boolean isMatch = false;
        Iterator iterator = cloneWFDocs.keySet().iterator();
        while(iterator.hasNext())
        {
            String key =  (String)iterator.next();
            cDoc =  cloneWFDocs.get(key);
            isMatch = Boolean.parseBoolean((String)cDoc.get("DocMatched"));
            if(isMatch)
        		continue;
            isMatch = docMatches(tDoc,cDoc,simIdNWFIdMap);
            if(isMatch)
            {
                cDoc.put("DocMatched", TRUE);
                result = ((String)cDoc.get("DocID"));
        		break;
            }

        }
        
		return result;
	}

	/**
	 * Every compared field must be present. A null template field throws when equals is called on
	 * it.
	 */
	private static boolean docMatches(Map tDoc, Map cDoc, Map<String,String> simIdNWFIdMap) {
		

		String tWfId = (String)tDoc.get("workflowid");
		String cWfId = (String)cDoc.get("workflowid");
		
		if(!cWfId.equals(simIdNWFIdMap.get(tWfId))) return false;

		String tTitle = (String)tDoc.get("DocTitle");
		String cTitle = (String)cDoc.get("DocTitle");
		
		if(!tTitle.equals(cTitle)) return false;

		String tImpactRel = (String)tDoc.get("DocImpactRel");
		String cImpactRel = (String)cDoc.get("DocImpactRel");
		
		if(!tImpactRel.equals(cImpactRel)) return false;
		
		String tCategory = (String)tDoc.get("CategoryName");
		String cCategory = (String)cDoc.get("CategoryName");
		
		if(!tCategory.equals(cCategory)) return false;
		
		String tType = (String)tDoc.get("DocType");
		String cType = (String)cDoc.get("DocType");
		
		if(!tType.equals(cType)) return false;
		
		String tDescription = (String)tDoc.get("DocDescription");
		String cDescription = (String)cDoc.get("DocDescription");
		
		if(!tDescription.equals(cDescription)) return false;
		
		StringList tFiles = (StringList)tDoc.get("DocFiles");
		StringList cFiles = (StringList)cDoc.get("DocFiles");
		
		
		// Files are compared as a size check plus containment, in any order. Because of that,
		// ["a","a"] matches ["a","b"].
		if(tFiles.size()!= cFiles.size()) return false;
		
		for (Iterator iterator = tFiles.iterator(); iterator.hasNext();) {
			String tFiile = (String) iterator.next();
			
			if(!cFiles.contains(tFiile)) return false;
		}
		
		// FolderNames may be stored either as a StringList, compared in order, or as a plain
		// String. A ClassCastException switches to the String comparison.
		try{
			
			StringList tFolderNames = (StringList)tDoc.get("FolderNames");

			StringList cFolderNames = (StringList)cDoc.get("FolderNames");
			
			if(tFolderNames.size()!=cFolderNames.size()) return false;
			for(int i = 0 ; i < tFolderNames.size() ; i++){
				if(!((String)tFolderNames.get(i)).equals(((String)cFolderNames.get(i)))){
					return false;
				}
			}
			
		}
		catch(ClassCastException e)
		{
			String tFolderNames = (String)tDoc.get("FolderNames");
			String cFolderNames = (String)cDoc.get("FolderNames");
			
			if(!tFolderNames.equals(cFolderNames)) return false;
			
		}
		
		return true;		
	}

		/**
		 * Rejects null, blank or bad-character titles. The message is followed by the configured
		 * list of disallowed characters.
		 */
		private static void validateTitle(Context context,String title) throws IllegalArgumentException {

        boolean amp = false;
        String alertMessage = "";
        amp = SimulationUtil.checkForNameBadChars(context,title);
        if(title==null||title.trim().length()==0||amp){
        	alertMessage = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.NameBadChars", context.getSession().getLanguage());
            alertMessage = alertMessage+" : "+SimulationUtil.getProperty(context, "emxFramework.Javascript.NameBadChars");

        	throw new IllegalArgumentException(alertMessage);
        }
    }

	private Element getXmlOptions(Context context, boolean createNew) throws FrameworkException, Exception{
        Document options = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
        if(options==null){
            if(createNew){
                Element root = new Element("template");
                options = new Document(root);
            }
        }
        // When there is no stored document and createNew is false, options stays null and is
        // passed on as is.
        return XmlTableUtil.getTable(options, "options", createNew);
    }
        
    /**
     * An exact id match wins. An object with no or empty id is the fallback, but only for objectId
     * "0".
     */
    private Element getXmlObject(Element options,String objectId,boolean createNew){
        if(options==null) return null;
        List objects = options.getChildren("object");
        Element defaultOption = null;
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Element object = (Element) iterator.next();
            String id = object.getAttributeValue("id");
            if(objectId!=null&&objectId.equals(id)){
                return object;
            }
            if(id==null||id.length()==0){
                defaultOption = object;
            }
        }
        if(defaultOption!=null&&objectId.equals("0")) return defaultOption;
        if(createNew){
            Element object = new Element("object");
            object.setAttribute("id", objectId);
            options.addContent(object);
            return object;
        }
        return null;
    }

    /**
     * If the object exists without the step, the step is appended to it. If no object matches, a
     * new object containing the step is created.
     */
    private Element getStepXmlObject(Element options,String objectId,String step,boolean createNew){
        if(options==null) return null;
        List objects = options.getChildren("object");
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Element object = (Element) iterator.next();
            String id = object.getAttributeValue("id");
            if(objectId.equals(id)){
                List steps = object.getChildren("step");
                for (Iterator iterator1 = steps.iterator(); iterator1.hasNext();) {
                    Element stepElement = (Element) iterator1.next();
                    String stepIdElement = stepElement.getAttributeValue("id");
                    if(step.equals(stepIdElement)){
                        return stepElement;
                    }
                }
                if(createNew){
                    Element stepObject = new Element("step");
                    stepObject.setAttribute("id", step);
                    object.addContent(stepObject);
                    return stepObject;
                }
            }
        }
        if(createNew){
            Element objectElm = new Element("object");
            objectElm.setAttribute("id", objectId);
            Element stepObject = new Element("step");
            stepObject.setAttribute("id", step);
            objectElm.addContent(stepObject);
            options.addContent(objectElm);
            return stepObject;
        }
        return null;
    }

    private Element getAccessListXml(Context context,boolean createNew)throws FrameworkException, Exception{
        Document accesss = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
        if(accesss==null){
            if(createNew){
                Element root = new Element("template");
                accesss = new Document(root);
            }
        }
        return XmlTableUtil.getTable(accesss, "accessList", createNew);
    }
    
    private Element setSourceDetailsXml(Context context, boolean createNew, String sourceId, String objectIdTo)throws FrameworkException, Exception{
        Document document = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
        if(document==null){
            if(createNew){
                Element root = new Element("template");
                document = new Document(root);
            }
        }

        Element accesss = null;
        // The root always gets version "1", even when the document already existed.
        document.getRootElement().setAttribute("version", "1");

        DomainObject sourceObject = new DomainObject(sourceId);
    	String sType = sourceObject.getInfo(context, "type");
        String sPolicy = sourceObject.getInfo(context, "policy");

    	// The table element is chosen by the source type. For any other type nothing is written
    	// and null is returned.
    	if(sType.equalsIgnoreCase(TYPE_SIMULATION_ACTIVITY)){
    		accesss = XmlTableUtil.getTable(document, "SimulationActivity", createNew);
    		accesss.setAttribute("id", objectIdTo);
            accesss.setAttribute("policy", sPolicy);


    	}else if(sType.equalsIgnoreCase(TYPE_SIMULATION)){
    		accesss = XmlTableUtil.getTable(document, "Simulation", createNew);
    		accesss.setAttribute("id", objectIdTo);
    		accesss.setAttribute("policy", sPolicy);
    		
    		Simulation sim = new Simulation(sourceId);
        	Simulation nSim = new Simulation(objectIdTo);
        	nSim.open(context);
            MapList orderedStructureList = sim.getOrderedStructure(context);
            MapList norderedStructureList = nSim.getOrderedStructure(context);
            int count = orderedStructureList.size();
            // Old and new activities are paired by position in their ordered structures. The new
            // structure must be at least as long and in the same order.
            for(int i=0; i<count; i++){
              Map info = (Map)orderedStructureList.get(i);
              String nAId = (String)((Map)norderedStructureList.get(i)).get("id");
              String docPolicy = (String)info.get("policy");
              Element docAccess = new Element("SimulationActivity");
              docAccess.setAttribute("id", nAId);
              docAccess.setAttribute("policy", docPolicy);
              accesss.addContent(docAccess);              
            }

    	}else if(sType.equalsIgnoreCase(TYPE_SIMULATION_DOC_VERSIONED)){
    		accesss = XmlTableUtil.getTable(document, "SimulationDocumentVersioned", createNew);
    		accesss.setAttribute("id", objectIdTo);
    		accesss.setAttribute("policy", sPolicy);
    	}else if(sType.equalsIgnoreCase(TYPE_SIMULATION_DOC_NON_VERSIONED)){
    		accesss = XmlTableUtil.getTable(document, "SimulationDocumentNonVersioned", createNew);
    		accesss.setAttribute("id", objectIdTo);
    		accesss.setAttribute("policy", sPolicy);
    	}
        return accesss;
    }
       
    public MapList getAccessMap(Context context)throws FrameworkException, Exception{
        MapList aMap = new MapList();
        Element accessList = getAccessListXml(context, false);
        if(accessList!=null){
            aMap = XmlTableUtil.getTableObjectList(accessList);
        }
        return aMap;
    }
    
    /**
     * Fills the row's "action", "editableInPS" and "value" entries, and "RowEditable" and
     * "modified" when the overwrite column is shown. optionKey "0" means the template row itself.
     */
    static void populateRow(Context context, Map row, String value, Element optionElement, 
            boolean showOverwriteColumn, boolean modifiedRow, String type,boolean isPS,boolean isInstantiable,String optionKey)
    {
        if(value==null) value = "";
        boolean rowEditable;
        String mode,editableValue, override;
        if ("0".equals(optionKey))
        {
        	mode = editableValue = null;
            if (optionElement != null) {
                mode = optionElement.getAttributeValue("action");
                editableValue = optionElement.getChildTextTrim("value");
                override = optionElement.getAttributeValue("editableInPS");
            }
            else {
                override = null;
            }
            // With no stored action, mandatory rows become "edit compulsory" and editable in PS,
            // and the rest become "view".
            if (mode == null) {
                if ("true".equals((String)row.get("mandatory"))) {
        			mode = "edit compulsory";
        			override = TRUE;
                }
                else {
                	mode = "view";
                }
            }
            // Both edit modes force editableInPS to TRUE, whatever was stored.
            rowEditable = mode.equals("edit compulsory") || mode.equals("edit");
            if (rowEditable) {
            	override = TRUE;
            }
            row.put("action", mode);          
            if ("Access".equals(row.get("title_display")))
            {
            	// A stored value replaces the row value only on the Access row.
            	if(editableValue != null){
            		value = editableValue;
            	}
            }
            if (showOverwriteColumn) {
        		row.put("RowEditable", mode);
                if (editableValue != null || modifiedRow) {
                    row.put("modified", "true");
                }
            }
            row.put("value", value);
    		if (override==null) {
    			override=FALSE;
    		}
    		row.put("editableInPS", override);
        }	
        else if(isPS&&!isInstantiable){
            row.put("action", "edit");
            row.put("editableInPS",TRUE);
            row.put("value", value);
        }
        else
        {
        	mode = override = null;
			editableValue = null;

        	if(optionElement!=null){
        		mode = optionElement.getAttributeValue("action");
        		override = optionElement.getAttributeValue("editableInPS");
        		String evalue = optionElement.getChildTextTrim("value");
        	    	editableValue = evalue;
        	}
            if(mode==null||override==null)
            {
        		String rowSyncAssist = (String)row.get("syncAssist");
            	// The property key is built from type, group and ioMode. For example, a simulation
            	// row with syncAssist "basic" and title "Title" gives
            	// "smaSimulationCentral.Template.InstantiationOptions.Simulation.Basic.Title".
            	StringBuilder editableInStolere = new StringBuilder("smaSimulationCentral.Template.InstantiationOptions.");
            	if (type.equals(TYPE_SIMULATION_ACTIVITY))
            	{
                    if ("content".equals(rowSyncAssist)) {
                            editableInStolere.append("Activity").append(".").append("Content").append(".").append((String)row.get("ioMode"));
                    } 
                    else {
                            editableInStolere.append("Activity").append(".").append("*");
                    }
            	}
            	else {
                    editableInStolere.append("Simulation").append(".");
                    if(rowSyncAssist==null){
                            editableInStolere.append(row.get("title"));
                    }else if(rowSyncAssist.equals("basic")){
                            editableInStolere.append("Basic").append(".").append(row.get("title"));
                    }else if(rowSyncAssist.equals("Parameter")){
                            editableInStolere.append("Parameter").append(".").append((String)row.get("ioMode"));
                    }else if(rowSyncAssist.equals("Attribute")){
            			editableInStolere.append("Attribute").append(".").append((String)row.get("ioMode"));
                    }else if(rowSyncAssist.equals("content")){
                            editableInStolere.append("Content").append(".").append((String)row.get("ioMode"));
                    }else if(rowSyncAssist.equals("ExecOpt")){
                            editableInStolere.append("ExecutionOptions");
                    }else if(rowSyncAssist.equals("Access")){
                            editableInStolere.append("InstantiationAccess");
                    }else if(rowSyncAssist.equals("Route")){
                            editableInStolere.append("RouteOptions");
                    }
            	}                

        		String control = SimulationUtil.getProperty(context, editableInStolere.toString());
        		// property format: "mode_<value>,editableInPS_<value>"
        		String controlMode = null;
        		String overrideEditable = null;
        		if(control!=null&&!control.equals("")){
        			String[] controls = control.split(",");
        			for (int j = 0; j < controls.length; j++) {
        				// Each entry is split on "_" and only the second piece is kept. For
        				// example, "mode_edit, editableInPS_true" gives mode "edit" and
        				// editableInPS "true".
        				String[] cP = controls[j].trim().split("_");
        				String controlname = cP[0];
        				String controlval = cP[1];
        				if(controlname.equals("mode")){
        					controlMode = controlval;
        				}else if(controlname.equals("editableInPS")){
        					overrideEditable = controlval;
        				}
        			}
        		}
    			if(controlMode==null) controlMode = "view";//default
    			if(overrideEditable==null) overrideEditable = FALSE;//default
    			
        		// The property only fills gaps. Stored XML attributes take precedence.
        		if(mode==null)mode=controlMode;
        		if(override==null) override=overrideEditable;
            }

            row.put("action", mode);

            row.put("editableInPS",override);

            if(editableValue != null){
            	if ("Access".equals(row.get("title_display")) || "Attribute".equals(row.get("syncAssist"))) {
            		value = editableValue;
            	}
            }

            
            if(showOverwriteColumn){
            	if (mode.equals("hide")) {
					// A hidden row shows as "hide" unless it is in a PS and stays editable there.
					if (!isPS || (isPS && FALSE.equals(override))) {
	            		row.put("RowEditable", "hide");
					}
            	}            		
                if(editableValue!=null||modifiedRow){
                	row.put("modified", TRUE);
            	}
            }
            row.put("value", value);
        }
    }


}
