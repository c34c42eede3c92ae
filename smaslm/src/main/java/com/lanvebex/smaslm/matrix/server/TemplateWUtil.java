/*
 * Serves the template side of the simulation application: it lists template objects as JSON,
 * describes a template's activity tree, exposes option lists, instantiates a template into a new
 * process, and finds or creates and then finalises a user's play simulation. List and structure
 * calls read through DomainObject queries and build JSON by hand, and
 * expandAndAppendSimJSonObjects recurses down ordered activities. The four-argument instantiate
 * goes through the string overload and instantiateTemp, then parses the JSON text they return to
 * get the process id. instantiatePlay runs its rewiring, renaming, promotion and optional EBOM
 * connect inside one transaction that it starts and then commits or aborts itself.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class TemplateWUtil implements SimulationConstants
{
	/*
	 * getTemplateList
	 * This method returns an array of JSONObjects. Each JSONObject represents a version of the template.
	 * The search condition is based on name, contentType and simKind. No Wildcard.
	 */
    public static JSONArray getTemplateList(Context iContext, HashMap<String, String> argsMap)  throws Exception {
    	// Get search name, content type and simulation kind.
    	String searchName = (String) argsMap.get("name");
    	String searchContentType = (String) argsMap.get("contentType");
    	String searchSimKind= (String) argsMap.get("simKind");
    	
    	// The name is only returned when no name was searched for
    	boolean limitSearch = searchName == null;
		// The same select string is used both to fetch the simulation kind and later to read it
		// back from each result map, so the two must stay identical.
		String selectSimKind = SELECT_ATTRIBUTE_SIMULATION_KIND + ".value";
		StringList oShowList = StringList.create(new String[] {"physicalid", "name", "description", "revision", "current", SELECT_ATTRIBUTE_TITLE, SELECT_ATTRIBUTE_REVISION_COMMENTS, "last", SELECT_TEMPLATE_CONTENT_TYPE, selectSimKind});
		StringBuilder sb = new StringBuilder();
			// Only objects flagged as template content are fetched; name, content type and kind
			// are not in the where clause but are filtered in memory below, which keeps the
			// comparison exact with no wildcard handling.
			sb.append(SELECT_IS_TEMPLATE_CONTENT).append("==TRUE");
		

    	// findObjects returns one map per matching object across the vaults SlmUtil reports, keyed
    	// by the select strings in oShowList.
    	MapList templateList = DomainObject.findObjects(iContext,
    			TYPE_SIMULATION_TEMPLATE,
    			SlmUtil.getVaults(iContext), 
    			sb.toString(),
    			oShowList);

    	JSONArray templateData = new JSONArray();
    	for(Iterator itTemplate = templateList.iterator(); itTemplate.hasNext();)  {
    		HashMap programMap = (HashMap) itTemplate.next();
    		
    		// Each filter applies only when its argument is non-null and non-empty, so an empty
    		// name skips the name filter; but limitSearch tests for null only, so an empty name
    		// also keeps the name out of the output. Example: name="" returns every template
    		// content object, each without its name.
    		if (searchName != null && !searchName.isEmpty() && !selectMatches(programMap.get("name"), searchName))
    			continue;
    		if (searchContentType != null && !searchContentType.isEmpty() && !selectMatches(programMap.get(SELECT_TEMPLATE_CONTENT_TYPE), searchContentType))
    			continue;
    		if (searchSimKind != null && !searchSimKind.isEmpty() && !selectMatches(programMap.get(selectSimKind), searchSimKind))
    			continue;
    		
    		String physicalId = (String) programMap.get("physicalid");
    		String name = (String) programMap.get("name");
    		String description = (String) programMap.get("description");
    		String revision = (String) programMap.get("revision");
    		String currentState = (String) programMap.get("current");
    		String title = (String) programMap.get(SELECT_ATTRIBUTE_TITLE);
    		String isLatestRevision = (String) programMap.get("last");
    		String revComments = (String) programMap.get(SELECT_ATTRIBUTE_REVISION_COMMENTS);
    		
    		// Populate template JSON.
    		JSONObject objTemplate = new JSONObject();
        	objTemplate.put("physicalId", physicalId);
        	if (limitSearch)
        		objTemplate.put("name", name);
        	objTemplate.put("description", description);
        	objTemplate.put("revision", revision);
        	objTemplate.put("state", currentState);
        	objTemplate.put("title", title);
        	objTemplate.put("revComments", revComments);
        	// The "last" select gives the latest revision of the object's revision chain, so
        	// equality marks the newest one: revision B with last B gives true, revision A with
        	// last B gives false.
        	objTemplate.put("isLatestRev", revision.equals(isLatestRevision));

        	// The same values are written again under a second set of keys (id, currentState,
        	// isLatestrevision, revisionComments), plus oid, the object id resolved from the
        	// physical id.
        	objTemplate.put("id", physicalId);
        	objTemplate.put("oid", SlmUtil.getObjectId(iContext, physicalId));
        	objTemplate.put("currentState", currentState);
        	objTemplate.put("isLatestrevision", revision.equals(isLatestRevision));
        	objTemplate.put("revisionComments", revComments);

        	templateData.put(objTemplate);
    	}	// End of loop	

    	return templateData;
    }

    /**
     * Compares one result value with a search term by exact equality; when the select returned
     * several values as a StringList, a match on any one of them counts. A null value never
     * matches, since callers pass a non-null term.
     */
    private static boolean selectMatches(Object value, String expected) {
    	if (value instanceof StringList)
    		return ((StringList) value).contains(expected);
    	return expected.equals(value);
    }

    /**
     * Returns true only when the select built by SlmUtil.getKindOfString for Simulation Activity,
     * read from the object related through Simulation Template Content, parses as true;
     * Boolean.parseBoolean ignores case, so TRUE counts, and a missing value gives false.
     */
    public static boolean isChildActivity(Context iContext, String iBOId) throws Exception {
    	boolean isChild = false;

    	String kindofSimulationActivity = SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(iContext, "type_SimulationActivity"));
    	StringList oSelect = new StringList(1);
    	oSelect.add(kindofSimulationActivity);
    	
    	DomainObject boSim = new DomainObject(iBOId);
		String strRel = SimulationUtil.getSchemaProperty(iContext, "relationship_SimulationTemplateContent");
		String strParent = (String) boSim.getRelatedObject(iContext, strRel, true, oSelect, null).get(kindofSimulationActivity);
		if (Boolean.parseBoolean(strParent)) {
			isChild =  true;
		}

		return isChild;
	}
    

    /**
     * Builds the JSON tree of a template content object: resolves pid to an object id, takes an
     * object related from it over Simulation Template Content at one level, writes its physical
     * id, internal id and Title, then expands its activities recursively. Any failure is caught as
     * Throwable and rethrown as a MatrixException whose message is JSON text with errorID and
     * errorMessage.
     */
    public static JSONObject getContentStructre(Context iContext, Map iArgsMap) throws MatrixException {
    	JSONObject objResult = null;
		
    	try	{
    		String strPid = (String) iArgsMap.get("pid");
    		String strTContentId = SlmUtil.getObjectId(iContext, strPid);
    		DomainObject boTContent = DomainObject.newInstance(iContext, strTContentId);
    		boTContent.open(iContext);

    		StringBuffer sbRel = new StringBuffer(50);
    		sbRel.append(SimulationUtil.getSchemaProperty(iContext, "relationship_SimulationTemplateContent"));

    		StringList booleanExpList = null;
    		StringList oSelect = new StringList("id");
    		oSelect.add("attribute[Title]");


    		List oList = boTContent.getRelatedObjects(iContext,
    				sbRel.toString(), // relationship pattern
    				"*", // object pattern
    				oSelect, // object selects
    				booleanExpList, // relationship selects
    				false, // to direction
    				true, // from direction
    				(short) 1, // recursion level
    				null, // object where clause
    				null,
    				0, null, null, null);

    		// Only the first related object is used; when none exists, get(0) throws and the catch
    		// below turns that into the JSON error.
    		Map oAct = (Map) oList.get(0);

    		System.out.println(oAct.toString());
    		objResult = new JSONObject();
    		String strActId = (String) oAct.get("id");
    		objResult.put("id", SlmUtil.getPhysicalId(iContext, strActId));
    		objResult.put("internalid", new SIMULATIONS(strActId).getInternalId(iContext));
    		objResult.put("title", (String) oAct.get("attribute[Title]"));

    		expandAndAppendSimJSonObjects(iContext, strActId, objResult);
    		
    	} catch (Throwable ex){
    		JSONObject objError = new JSONObject();
    		objError.put("errorID", "" );
    		objError.put("errorMessage", ex.getMessage() );
    		throw new MatrixException(objError.toString());
    	}
		return objResult;    	

    }
    
    /**
     * Depth-first: for each activity Simulation.getOrderedActivities returns under strBPOId,
     * appends an object with id (physical id), internalid and title to the parent's "activities"
     * array, then recurses into that activity. The "activities" key is added only when the list is
     * non-empty, so leaf entries carry no such key.
     */
    public static void expandAndAppendSimJSonObjects(Context iContext, String strBPOId, JSONObject parentJSon) throws Exception{
    	Simulation wSim = new Simulation(strBPOId);
    	MapList simActList = wSim.getOrderedActivities(iContext);
    	
    	if(simActList.size() > 0)
    	{
        	//construct json
    		JSONArray childJSon = new JSONArray();
    		parentJSon.put("activities", childJSon);
    		for (Iterator it = simActList.iterator(); it.hasNext();) {
    			Map actObj = (Map) it.next();
    			String strActId = (String) actObj.get("id");
    			String physicalid = SlmUtil.getPhysicalId(iContext, strActId);
    			String internalId = new SIMULATIONS(strActId).getInternalId(iContext);
    			String title =  (String)  DomainObject.newInstance(iContext, strActId).getAttributeValue(iContext, "Title");
    			
    			//JSON obj to append to parent Json array
		    	JSONObject objAct = new JSONObject();
		    	objAct.put("id", physicalid);
		    	objAct.put("internalid", internalId);
		    	objAct.put("title", title);
		    	childJSon.put(objAct);
		    	expandAndAppendSimJSonObjects(iContext, strActId, objAct);
		    	
			}  	
    		return; 
    	}
    }

    /**
     * Opens the template and returns the option maps from Template.getOptions called with true and
     * an empty type pattern; each map is edited in place and the same MapList is returned.
     */
    public static List getOptions(Context iContext, String iTContentId) throws Exception {
		Template boTContent = new Template(iTContentId);
		boTContent.open(iContext);
		MapList oList = boTContent.getOptions(iContext, true, "" /* type pattern */);

		for(Iterator itOption = oList.iterator(); itOption.hasNext();)	{
			Map mapOption = (Map)itOption.next();
			// The client does not get icon info
			mapOption.remove("icon");
		}

		return oList;
	}
    
    /**
     * Works like getOptions but for owned-document options, passing iExpansionLevelAll through to
     * Template.getOwnedDocsOptions.
     */
    public static List getDocOptions(Context iContext, String iTContentId, boolean iExpansionLevelAll) throws Exception {
		Template boTContent = new Template(iTContentId);
		boTContent.open(iContext);
		MapList oList = boTContent.getOwnedDocsOptions(iContext, 
				iExpansionLevelAll, "" /* type pattern */);

		for(Iterator itOption = oList.iterator(); itOption.hasNext();)	{
			Map mapOption = (Map)itOption.next();
			// The client does not get icon info
			mapOption.remove("icon");
		}

		return oList;
	}

    /*
     * Ex)
     * [
     * 	{"sourceOID": "2345:345345:67", "userName": "creator", "targetOID": "46578:345345:98"},
     * 	{"sourceOID": "45:56:76", "userName": "owner", "targetOID": "46578:345345:98"}
     * 
     * ]
     */
    public static String instantiate(Context iContext, String iTContentId, String iMembersForAssignment) throws Exception {
    	// Converts the JSON member array into a MapList holding one HashMap per array element,
    	// with keys copied as they are, for instantiateTemp.
    	MapList oMapList = new MapList();
		
		JSONArray jsonMembers = new JSONArray(iMembersForAssignment);
		Map mapMember = null;

		for (int i = 0; i < jsonMembers.length(); ++i) {
			JSONObject jsonMember = jsonMembers.getJSONObject(i);

			mapMember = new HashMap();
			for (Iterator it = jsonMember.keys(); it.hasNext(); ) {
				String key = (String) it.next();
				Object value = jsonMember.get(key);
				// The literal string "null" becomes a Java null, so an entry such as {"targetOID":
				// "null"} is passed on with a null target.
				if("null".equals(value))
					mapMember.put(key, null); // for optional (0..1)
				else
					mapMember.put(key, value);
			}
			oMapList.add(mapMember);
		}
		return instantiateTemp(iContext, iTContentId, oMapList);
    }
    
    /**
     * Instantiates the template with the member maps and returns JSON array text: first
     * {"Instantiated Process": id}, then one object with ORG DOCID and NEW DOCID per entry of the
     * chosen member map. Any Exception is caught and becomes an entry whose key is the error text
     * and whose value is the template id, so callers must inspect the result; the four-argument
     * instantiate checks it by position.
     */
    public static String instantiateTemp(Context iContext, String iTContentId, MapList iMembersForAssignment) throws MatrixException {
    	JSONArray objJSONArray = new JSONArray();
        
    	try	{
    		Template boTC = new Template(iTContentId);
    		String processId = boTC.instantiate(iContext, iMembersForAssignment);

    		Map mapTopLevelPerson = null;
    		// Picks the first member map lacking an "id" key; if every map has one, the loop ends
    		// on the last map, and if the list is empty the map stays null and the entrySet call
    		// below fails into the catch block.
    		for (Iterator it = iMembersForAssignment.iterator(); it.hasNext(); ) {
    			mapTopLevelPerson = (Map) it.next();
    			if (!mapTopLevelPerson.containsKey("id"))
       	        	break;
    		}

    		Iterator itEntry = mapTopLevelPerson.entrySet().iterator();

    		String collabSpaceId = "";

    		String sessionDocId = "";
    		JSONObject  jsonTopLevelPerson = new JSONObject();
    		jsonTopLevelPerson.put("Instantiated Process", processId);
    		objJSONArray.put(jsonTopLevelPerson);

    		while (itEntry.hasNext()) {
    			Map.Entry mEntry = (Map.Entry) itEntry.next();

    			// Keys and values are cast to String, so the chosen map must hold only string
    			// pairs; a pair of another type throws into the catch block.
    			String orgId = (String) mEntry.getKey();
    			String newId = (String) mEntry.getValue();

    			JSONObject jsonTemp = new JSONObject();
    			jsonTemp.put("ORG DOCID", orgId);
    			jsonTemp.put("NEW DOCID", newId);
    			objJSONArray.put(jsonTemp);
    		}
    	} catch (Exception ex){
    		// On error the entries already added stay in the array and the error object is
    		// appended after them.
    		JSONObject objJSON = new JSONObject();
    		objJSON.put("Error occurred while instantiating Template" , iTContentId);
    		objJSONArray.put(objJSON);
    	}
		
		return objJSONArray.toString();
	}
    
    // Instantiates the template and connects the created process to the original object.
    public static String instantiate(Context iContext, String iTContentId, String iOriginalId, String iMembersForAssignment) throws Exception {
    	String newProcessId = null;
    	DomainObject originalObj = new DomainObject(iOriginalId);
    	// orgID is only used in the null check before connecting.
    	String orgID = originalObj.getInfo(iContext, "physicalid");

    	// created process
    	String returnVal = instantiate(iContext, iTContentId, iMembersForAssignment);

    	// Relies on the result starting with {"Instantiated Process":"<id>"}, so the fourth
    	// quote-delimited piece is the process id; any other result is rejected first.
    	String[] returnParts = returnVal.split("\"");
    	// Example: [{"Instantiated Process":"P1"},...] splits into "[{", "Instantiated Process",
    	// ":", "P1", ...; the error form from instantiateTemp has a different second piece, so its
    	// whole text is thrown as a MatrixException.
    	if (returnParts.length < 4 || !"Instantiated Process".equals(returnParts[1]))
    		throw new MatrixException(returnVal);
    	String processId = returnParts[3];
    	// An empty process id skips the connect, and the method returns null.
    	if (processId != null && !processId.isEmpty())	{
    		DomainObject boProcess = new DomainObject(processId);
    		newProcessId = boProcess.getInfo(iContext, "physicalid");
    		
    		if(orgID != null && newProcessId != null){
    			// SimulationUIUtil.connect reports failure through an ExceptionObject entry in its
    			// result map, which is rethrown here.
    			MatrixException exceptionObject = (MatrixException) SimulationUIUtil.connect(iContext, iOriginalId, newProcessId).get("ExceptionObject");
	    		if(exceptionObject != null){
	    			throw exceptionObject;
	    		}
    		}
    	}
    	return newProcessId;

    }

	/**
	 * Returns JSON text for the template's play: the physical id of an existing Simulation the
	 * current user originated, or of a newly created one flagged createdNew. It throws when the
	 * custom view property is off, and returns only an errorMsg entry when
	 * AccessUtil.canCopyOrRevise denies the template.
	 */
	public static String getPlay(Context iContext, String iTContentId) throws Exception {
		
		// if custom view is not enabled, PLAY button does not work.
		if(!SimulationUtil.getBooleanProperty(iContext, "smaSimulationCentral.template.CustomView.Enabled")){
			throw new Exception("Custom View is not Enabled");
		}
		
		JSONObject objReturn = new JSONObject();

		if(!AccessUtil.canCopyOrRevise(iContext, iTContentId)){
			String strErrorMsg = UINavigatorUtil.getI18nString("Error.Template.Instantiate.NoAccessRef", "smaSimulationCentralStringResource", iContext.getSession().getLanguage());
			objReturn.put("errorMsg", strErrorMsg);
			return objReturn.toString();
		}
		// Warn when the template is obsolete.
		Template copiedTemplate = new Template(iTContentId);
		// An Obsolete template still proceeds; it only adds infoCode W1 and a localized warning to
		// the reply.
		if(copiedTemplate.getInfo(iContext, "current").equals("Obsolete") ){
			objReturn.put("infoCode", "W1");
			String strInfoMsg = UINavigatorUtil.getI18nString("Warning.Template.Instantiate.Obsolete", "smaSimulationCentralStringResource", iContext.getSession().getLanguage());
			objReturn.put("infoMsg", strInfoMsg);
		}
		
		StringList oList = new StringList();
		oList.add("physicalid");
		// Limits the search to simulations whose Originator attribute equals the current user
		// name, so each user gets their own play.
		String whereClause = "attribute[" + DomainConstants.ATTRIBUTE_ORIGINATOR + "] == '" +iContext.getUser()+"'";
		
		
		// Expands one level in the to direction over Simulation Template Transition and keeps only
		// Simulation objects; when several match, the first returned is used.
		List simList = (List)  copiedTemplate.getRelatedObjects(iContext, RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION, 
													TYPE_SIMULATION, oList /*oSelect*/, null, true, false, (short) 1, whereClause /*oWhere*/, null, 0);
		Iterator<Map<String, String>> itrPlay = simList.iterator();
		if(itrPlay.hasNext()){
			Map<String, String> play = itrPlay.next();
			String simPhysicalId = play.get("physicalid");
			objReturn.put("id", simPhysicalId);
				
		}
		else{
			//Create a Play
			objReturn.put("id",copiedTemplate.createPlay(iContext, copiedTemplate.getContentId(iContext)));
			objReturn.put("createdNew", true);
		}
		
		return objReturn.toString();
	}
	

	/**
	 * Finalises the simulation srcParentActId inside one transaction: it moves the template link
	 * from Simulation Template Transition to Simulation Template, rebuilds the simulation data
	 * relationships on the new link, resets revision and policy of the simulation and every
	 * activity under it, promotes it, and optionally connects it under parentEBOMId. Returns JSON
	 * with errorMsg on the handled failures, or physicalid on success.
	 */
	public static String instantiatePlay(Context iContext, String srcParentActId, String parentEBOMId) throws Exception	{
		
		// if custom view is not enabled, PLAY button does not work.
		if(!SimulationUtil.getBooleanProperty(iContext, "smaSimulationCentral.template.CustomView.Enabled")){
			throw new Exception("Custom View is not Enabled");
		}
		
		StringList busSelects = new StringList();		
		busSelects.add(DomainConstants.SELECT_ID);	
		StringList relSelects =  new StringList();		
		relSelects.add(SELECT_ATTRIBUTE_DEFINITION);
		relSelects.add(DomainConstants.SELECT_RELATIONSHIP_ID);
				
		Simulation wSim = new Simulation(srcParentActId);
		wSim.open(iContext);
		
		// The transaction opened here spans both try blocks: the first aborts and rethrows on any
		// Exception, the second aborts and returns an errorMsg, and only the success path commits.
		ContextUtil.startTransaction(iContext, true);
		try {
		
		String strTempId = "", strConnect = "", strSimTemplateDefinition = "";
		
		MapList simTemplateList = wSim.getRelatedObjects( iContext, RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION , 
				TYPE_SIMULATION_TEMPLATE,  busSelects, relSelects, false, true, (short)1, null, null );
		
		// If several templates are connected, the loop leaves the values of the last one returned.
		for(Iterator itTemp = simTemplateList.iterator(); itTemp.hasNext();) {
			Map itemTemp = (Map) itTemp.next();
			strTempId = (String) itemTemp.get(DomainConstants.SELECT_ID); 
			strConnect = (String) itemTemp.get(DomainConstants.SELECT_RELATIONSHIP_ID); 
			strSimTemplateDefinition = (String) itemTemp.get(SELECT_ATTRIBUTE_DEFINITION);
		}	
		
		// Without a transition relationship there is nothing to move, so an exception with no
		// message is thrown and the catch below aborts.
		if(strConnect==null || strConnect.trim().length()==0)
			throw new Exception();
		
		StringList slevelSelect = new StringList();		
		slevelSelect.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);		
		slevelSelect.add("to.physicalid");
		
		// The data connections are read from the transition connection before it is deleted below,
		// because that connection id is the lookup key.
		HashMap relDataAll = SimulationDataUtil.getAllSimDataConnsFromGivenConn(iContext, strConnect, slevelSelect, "to.physicalid");
		
		// delete the "Simulation Template Transition" rel 
		DomainRelationship.disconnect(iContext, strConnect);		
		
		String strTemplateId = strTempId;
		Template wTempp = new Template(strTemplateId);	
		
		// Connects srcParentActId to the template with Simulation Template, and the saved
		// Definition value is then copied onto the new relationship.
		DomainRelationship domRel = wTempp.addFromObject(iContext, new RelationshipType(RELATIONSHIP_SIMULATION_TEMPLATE), srcParentActId);
		
		// Add attribute to the relationship
		domRel.setAttributeValue(iContext, ATTRIBUTE_DEFINITION, strSimTemplateDefinition);
		
		//update the relationship id after disconnecting Templatecontent for any datarel connected to it
		relSelects.remove(SELECT_ATTRIBUTE_DEFINITION);
		// relSelects now holds only the relationship id, which is also what the activity expansion
		// below selects; the id comes back as a StringList, and its first element is the new
		// connection the data relationships are rebuilt against.
		StringList simTemplateConnDataList1 = (StringList)domRel.getRelationshipData(iContext, relSelects).get(DomainConstants.SELECT_RELATIONSHIP_ID);
		
		strConnect = (String) simTemplateConnDataList1.get(0); 
		
		Set keys = relDataAll.keySet();
		Iterator keysIter = keys.iterator();
		// For each to.physicalid key, every collected entry is recreated by its relationship UUID
		// against the new Simulation Template connection.
		while(keysIter.hasNext()) {
			String keyId = (String)keysIter.next();
			
			ArrayList tempList = (ArrayList)relDataAll.get(keyId);
			
			Iterator tempIter = tempList.iterator();
			while(tempIter.hasNext()) {
				
				HashMap tempMap = (HashMap)tempIter.next();
			
				String strdataConnect = (String)tempMap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
				
				SimulationDataUtil.createSimDataRelFromSimTemplateRel(iContext, strConnect ,keyId,strdataConnect);
			}			
		}	
			
		String strTemplateRev = "";
		String strActRev = "";
		
		// The Simulation Activity policy's default revision is kept in strTemplateRev and applied
		// to Simulation Activity objects below; the Simulation policy's default in strActRev goes
		// to all others, including the simulation itself.
		strTemplateRev = wSim.getDefaultRevision(iContext, POLICY_SIMULATION_ACTIVITY);		
		strActRev = wSim.getDefaultRevision(iContext,POLICY_SIMULATION);
			
				
		StringList busSelectTokens = new StringList();
		busSelectTokens.add(DomainConstants.SELECT_ID);
		busSelectTokens.add(DomainConstants.SELECT_NAME);
		busSelectTokens.add(DomainConstants.SELECT_TYPE);
		
		// Recursion level 0 expands every level of Simulation Activity relationships from the
		// simulation, so nested activities are included.
		List relArrList = wSim.getRelatedObjects(iContext, 
				RELATIONSHIP_SIMULATION_ACTIVITY, //pattern to match relationships
				"*",	//pattern to match types
				busSelectTokens,		//the eMatrix StringList object that holds the list of select statements
				relSelects,		//the eMatrix StringList object that holds the list of select statements
				false,			//get To relationships
				true,			//get From relationships
				(short) 0,		//the number of levels to expand
				null,			//where clause to match objects
				null,
				0);					
		
		MapList mplActs =  new MapList();
		
		  for (Iterator it = relArrList.iterator(); it.hasNext();) 
		  {
			  mplActs.add((Map)it.next());
		  }		
		
		  Map mapChld = new HashMap();   
		  mapChld.put(DomainConstants.SELECT_ID, srcParentActId);
		  mapChld.put(DomainConstants.SELECT_NAME,  wSim.getName());
		  mapChld.put(DomainConstants.SELECT_TYPE,  wSim.getInfo(iContext,DomainConstants.SELECT_TYPE));
		  
		  // The simulation itself is appended last so the same loop rewrites it with its own name
		  // and type.
		  mplActs.add(mapChld); 
		  
		  for (Iterator iterator = mplActs.iterator(); iterator.hasNext();) 
		  {
			  Map objMap = (Map) iterator.next();
			  String Id = (String)objMap.get(DomainConstants.SELECT_ID);
			  String strName = (String)objMap.get(DomainConstants.SELECT_NAME);
			  String strType = (String)objMap.get(DomainConstants.SELECT_TYPE);
			  String strRev = "";
			  String strPolicy = "";
			 
			  if(strType != null && strType.equals(TYPE_SIMULATION_ACTIVITY)){
				  strRev = strTemplateRev;
				  strPolicy = POLICY_SIMULATION_ACTIVITY;
			  }
			  else
			  {
				  strRev = strActRev;
				  strPolicy = POLICY_SIMULATION;
			  }
			  
			  // Each object is modified with its current name, the chosen default revision and
			  // policy through positional MQL parameters $1 to $4; a failure aborts the whole
			  // transaction.
			  StringBuilder stmt = new StringBuilder();
  	          stmt.append("mod bus $1");
  	          stmt.append(" name $2");
  	          stmt.append(" revision $3");
  	          stmt.append(" policy $4");
  	          MqlUtil.mqlCommand(iContext, stmt.toString(), true, new String[]{Id, strName,strRev,strPolicy});
			  	
		  }	
		  
		} catch (Exception e) {
			ContextUtil.abortTransaction(iContext);
			throw e;
		}
		  try{
			  	// Promotion and the optional EBOM connect happen before the commit, so a failure
			  	// in either undoes the relationship and revision changes made above.
			  	wSim.promote(iContext);

				if (parentEBOMId != null && parentEBOMId.length() > 0) {
	                try{
	                	// A connect failure, reported through ExceptionObject or thrown directly,
	                	// aborts and returns an errorMsg naming parentEBOMId by the first two
	                	// values getTNR returns; the commit is not reached.
	                	MatrixException connectException = (MatrixException) SimulationUIUtil.connect(iContext, parentEBOMId, srcParentActId).get("ExceptionObject");
	                	if (connectException != null)
	                		throw connectException;
	                
	                }
	                catch(Exception e)
	                {
	                	    ContextUtil.abortTransaction(iContext);
	    					String sTNR[];
	    					sTNR = SimulationUtil.getTNR(iContext, parentEBOMId);				
	    					String errorMsg = "No connect access for business object "+sTNR[0]+" "+sTNR[1];
	    					JSONObject obj = new JSONObject();				
	    					obj.put("errorMsg", errorMsg);
	    				
	    				    return obj.toString(); 
	                }		    
				}		  
			  
				ContextUtil.commitTransaction(iContext);
		  }catch(Exception e)
		  {
			  // Any other failure, including promote or commit, aborts and returns an errorMsg
			  // built from the first two getTNR values of srcParentActId.
			  ContextUtil.abortTransaction(iContext);
		     	String sTNR[];
				sTNR = SimulationUtil.getTNR(iContext, srcParentActId);				
				String errorMsg = "No modify access to business object "+sTNR[0]+" "+sTNR[1];
				JSONObject obj = new JSONObject();				
				obj.put("errorMsg", errorMsg);
				
				return obj.toString();
		  }
						
			JSONObject obj = new JSONObject();
			// The success reply carries the id passed in as srcParentActId under the physicalid
			// key.
			obj.put("physicalid", srcParentActId);
			
			return obj.toString();
		
	}
       
}
