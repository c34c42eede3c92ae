package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.common.Route;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Document;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.StringList;
import org.xml.sax.SAXException;

/**
 * Builds plays from simulation templates and clones routes attached to template content and
 * activities.
 */
public class Template extends DomainObject implements SimulationConstants 
{
    /**
     * Read by createPlay and disconnectSimDataConnsWithRefContent as the id whose to-side
     * connections are listed or removed.
     */
    public String templateId;


	/**
	 * disconnects all connections created for all references passed in defDoc
	 * @param context
	 * @param defDoc
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws XPathExpressionException 
	 * @throws FrameworkException 
	 */
    private void disconnectSimDataConnsWithRefContent(Context context, Document defDoc) throws IOException, ParserConfigurationException, SAXException, XPathExpressionException, FrameworkException {
	    	// The jdom document is serialized and reparsed as a W3C DOM so W3CUtil can run the
	    	// XPath query on it.
	    	String strDefnDoc = XMLUtil.toXML(defDoc);
	    	org.w3c.dom.Document w3cDoc = W3CUtil.loadXml(strDefnDoc);
	    	//get all references
	    	String exprFindFormatReferencesInOption = "//option[@type=\"C\"]";
	    	//for each connection, disconnect
	    	for (org.w3c.dom.Element ele : W3CUtil.findElements(w3cDoc, exprFindFormatReferencesInOption)) {
	    		String val = ele.getAttribute("name");
	    		// Each option of type "C" is looked up by its name attribute against templateId.
	    		// The resulting connection is removed one at a time, so templateId must already be
	    		// set.
	    		String connId = SimulationDataUtil.getConnectionId(context, true, templateId, val);
	    		DomainRelationship.disconnect(context, connId);
	    	}
		
	}
	

	/**
	 * construct play from template type.
	 * The vault of the play defaults to the vault of the context
	 * @param context
	 * @param simTemplateId
	 * @return physical id of the newly created play, or an empty string when no template id is given
	 * @throws Exception when input parameters are incorrect or copy command encouters an error
	 */
    public String createPlay(Context context, String simTemplateId) throws Exception {
    	// Null or empty template id returns "" before any object is created, so callers must treat
    	// "" as "no play".
    	if(simTemplateId == null || simTemplateId.isEmpty()) return "";
    	Simulation templateSimulation = new Simulation(simTemplateId);
    	String revision = templateSimulation.getDefaultRevision(context, POLICY_SIMULATION_TEMPLATE_CONTENT);
    	String vault = context.getVault().getName();
    	String template_title = templateSimulation.getInfo(context, SimulationConstants.SELECT_ATTRIBUTE_TITLE);
    	String title = SimulationUtil.getUniqueName(template_title, "-");
    	String description = templateSimulation.getInfo(context, "description");
    		StringBuilder str2 = new StringBuilder();
    		str2.append("copy bus $1 to $2 $3 ");
    		str2.append(ATTRIBUTE_TITLE).append(" $4 ");
    		str2.append("policy").append(" $5 ");
    		str2.append("description").append(" $6 ").append("vault").append(" $7 ").append("select $8 dump");
    	// The positional $1..$8 values fill the copy command in order. "select $8 dump" with "id"
    	// makes the command print only the new object's id, which becomes simId.
    	String simId = MqlUtil.mqlCommand(context, str2.toString(), 
    			new String[] {simTemplateId, title, revision, template_title, POLICY_SIMULATION_TEMPLATE_CONTENT, description, vault, "id"});
    	Simulation simulation = new Simulation(simId);
    	MapList simTemplateMapList = templateSimulation.getOrderedStructure(context);
    	MapList simMapList = simulation.getOrderedStructure(context);
    	org.w3c.dom.Document templateDocument =  getRawTemplateConnDefinitionDoc();
    	//will contain mapping between content objects of simulation template and its clone 
    	Map<String,String> contentMap = constructMappingDoc(context, simTemplateMapList, simMapList, templateDocument);
    	HashMap<String,String> mapSimTSIdNWFId = getSIMIdNWFIdMap(simTemplateId,simTemplateMapList);
    	HashMap<String,String> mapSimIdNWFId = getSIMIdNWFIdMap(simId,simMapList);
    	Map<String, HashMap>  mapSimTempOwnedContent = getSIMULATIONOwnedContentInfo(context,mapSimTSIdNWFId);
    	Map<String, HashMap>  mapSimOwnedContent = getSIMULATIONOwnedContentInfo(context,mapSimIdNWFId);
    	//set the name, the template revision and the template content policy on each content object of the play
    	for (Iterator iterator = simMapList.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			String contentTempId = (String) map.get("id");
			String strName = new DomainObject(contentTempId).getInfo(context, "name");
			StringBuilder str3 = new StringBuilder();
    		str3.append("mod bus $1 name $2 revision $3 policy $4");
    		MqlUtil.mqlCommand(context, str3.toString(), true, new String[] {contentTempId,strName,revision,POLICY_SIMULATION_TEMPLATE_CONTENT});  		
		}
    	DomainRelationship simTemplateRel = setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION, false, simId);
    	//copy all the connections from the simtemplateObj to the newly created object. Ie loop through all connections from simtemplate of type Templateconnection,simtemplatedata
    	StringList slList = StringList.create(new String[] {"id[connection]"});
    	// Takes the first entry of "id[connection]" on the new template transition relationship.
    	// At least one connection id must be returned, or get(0) fails.
    	String relId = (String) ((StringList)simTemplateRel.getRelationshipData(context, slList).get("id[connection]")).get(0);
    	HashMap<String, String> mapSimTempTsibdOwner = SimulationDataUtil.getAllToSideObjects(context, templateId, "id");
    	for (String strFrom : mapSimTempTsibdOwner.keySet()) {
    		String strOption = mapSimTempTsibdOwner.get(strFrom);
    		String strTo;
    		// Content owned by the template is redirected to the matching cloned content. Any
    		// other target is not owned by the template, so the play connects to that same object.
    		if(mapSimTempOwnedContent.containsKey(strFrom)){
    			strTo=getMatchingClonedDoc(mapSimTempOwnedContent.get(strFrom),mapSimOwnedContent,contentMap);
			}else{
				strTo=strFrom;
			}
    		SimulationDataUtil.createConnFromSimTemplateConn(context, relId, strTo, strOption);
    	}
    	
    	//Saving attribute Mapping Document
    	createTemplateContentMapping(context, simTemplateRel, templateDocument);
    	
        // Callers get the physical id, not the object id returned by the copy command.
        return SlmUtil.getPhysicalId(context, simId);
    }
    
	
	public static final void assignRoutes( Context context, DomainObject payload, DomainObject activity, MapList activities, Boolean bClone, MapList mlMSAList, Boolean bClonedMSA) throws FrameworkException, Exception{
		String 			sTemplateRel 	= "from["+ RELATIONSHIP_SIMULATION_TEMPLATE+"].id";
    	StringBuilder sbRels = new StringBuilder();
		sbRels.append( RELATIONSHIP_OBJECT_ROUTE );
		StringBuilder sbTypes = new StringBuilder();
		sbTypes.append( TYPE_ROUTE );
		StringList objectSelects = new StringList();
		objectSelects.add("id");
		objectSelects.add("name");
		StringList relationshipSelects = new StringList();
		relationshipSelects.add("id");
		relationshipSelects.add("name");
		relationshipSelects.add(sTemplateRel);
		StringList actSelect = new StringList();
		actSelect.add(SELECT_ATTRIBUTE_SEQUENCE);

		MapList leafRouteRels = new MapList();
    	
		String strType = payload.getInfo(context, "type");
		// An attribute group must match the type exactly. Documents and templates match any type
		// name containing those type names.
		if( strType.equals(TYPE_SIMULATION_ATTRIBUTE_GROUP) || strType.contains(TYPE_SIMULATION_DOCUMENT) || strType.contains(TYPE_SIMULATION_TEMPLATE)){
			leafRouteRels = searchRelated(context, payload, sbTypes.toString(), sbRels.toString(), objectSelects, true, true, null);
			if( !leafRouteRels.isEmpty() ){
				Route    route     = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
				for( int j = 0; j < leafRouteRels.size(); j++ ){
			        Map<String, String> oldObject = new HashMap<String, String>();
			        Map<String, String> newObject = new HashMap<String, String>();
					Map tmpLeaf = (Map)leafRouteRels.get( j );
					if (tmpLeaf != null) {
						//Id of Route Object
						String routeId = (String) tmpLeaf.get("id");
						// One Route instance is reused for every related route by resetting its
						// id, so nothing from a previous iteration may be kept on it.
						route.setId(routeId);
						String routeName = (String) tmpLeaf.get("name");
						String newRouteName = "";
						// In this branch a new route name is looked up only when the MSA list was
						// cloned, which is bClonedMSA rather than bClone.
						if ( bClonedMSA.booleanValue() && (mlMSAList != null) && (!mlMSAList.isEmpty()) ) {
							// The loop stops at the first map that gives a non-empty name
							// different from routeName. Earlier maps in mlMSAList win over later
							// ones.
							for (int i = 0; (i < mlMSAList.size()) && (newRouteName.equals("")); i++) {
								Map mapMSA = (Map) mlMSAList.get(i);
								String mapName = (String) mapMSA.get(routeName);
			    				if( mapName != null && !("").equals(mapName) && !mapName.equals(routeName) )
			    					newRouteName = mapName;
							}
					    	if( !("").equals(newRouteName)){
					    		routeName = newRouteName;
					    	}
						}
				    	String[] oid = new String[] { activity.getId(context) };
				    	doRouteProcessing( context, route, routeName, oid, newRouteName);
						String ext = "";
					}
				}
			}
		}
		else{
	    	// When cloning, the caller's activities list is replaced by the activities found under
	    	// the given activity.
	    	if( bClone.booleanValue()){
	    		activities = searchRelated(context, activity, "*", RELATIONSHIP_SIMULATION_ACTIVITY, relationshipSelects, false, true,  actSelect);
	    	}
			leafRouteRels = searchRelated(context, payload, sbTypes.toString(), sbRels.toString(), objectSelects, true, true, null);
			if( !leafRouteRels.isEmpty() ){
				Route    route     = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
				for( int j = 0; j < leafRouteRels.size(); j++ ){
			        Map<String, String> oldObject = new HashMap<String, String>();
			        Map<String, String> newObject = new HashMap<String, String>();
					Map tmpLeaf = (Map)leafRouteRels.get( j );
					if (tmpLeaf != null) {
						//Id of Route Object
						String routeId = (String) tmpLeaf.get("id");
						route.setId(routeId);
						String routeName = (String) tmpLeaf.get("name");
						String newRouteName = "";
						if ( bClone.booleanValue() && (mlMSAList != null) && (!mlMSAList.isEmpty()) ) {
							for (int i = 0; (i < mlMSAList.size()) && (newRouteName.equals("")); i++) {
								Map mapMSA = (Map) mlMSAList.get(i);
								String mapName = (String) mapMSA.get(routeName);
			    				if( mapName != null && !("").equals(mapName) && !mapName.equals(routeName) )
			    					newRouteName = mapName;
							}
						}
				    	if( !("").equals(newRouteName)){
				    		routeName = newRouteName;
				    	}
				    	String[] oid = new String[] { activity.getId(context) };
				    	doRouteProcessing( context, route, routeName, oid, newRouteName);
						String ext = "";
					}
				}
			}
	    	// An empty activities list skips all per-activity route cloning.
	    	if( !( activities.isEmpty()) ){
	    		MapList relationshipMaps = searchRelated(context, payload, "*", RELATIONSHIP_SIMULATION_ACTIVITY, relationshipSelects, false, true,  actSelect);
	    	   	// Both lists are sorted by Sequence so that entry i of the original activities
	    	   	// pairs with entry i of the cloned ones. Example: sequences 1,2,3 on each side
	    	   	// pair 1-1, 2-2, 3-3.
	    	   	MapList sOrderedAClonedList = sortForRoutes(activities);
	    	   	MapList sOrderedAList = sortForRoutes(relationshipMaps);
	    	   	
				DomainObject activitynew = new DomainObject();
				for( int i = 0; i < sOrderedAList.size(); i++ ) 		
				{ 
					Map tmp = (Map)sOrderedAList.get( i );
					String activityId = (String) tmp.get("id");

					// Reading index i here requires the cloned list to hold at least as many
					// entries as sOrderedAList.
					Map tmpActivity = (Map)sOrderedAClonedList.get( i );
					String leafId = (String) tmpActivity.get("id");
					// A pair missing either id is skipped, and its routes are not cloned.
					if (activityId != null && leafId != null) {
						activitynew.setId(activityId);	
						leafRouteRels = searchRelated(context, activitynew, sbTypes.toString(), sbRels.toString(), objectSelects, true, true, null);
						if( !leafRouteRels.isEmpty() ){
							Route    route     = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
							for( int j = 0; j < leafRouteRels.size(); j++ ){
							    Map<String, String> oldObject = new HashMap<String, String>();
							    Map<String, String> newObject = new HashMap<String, String>();
								Map tmpLeaf = (Map)leafRouteRels.get( j );
								if (tmpLeaf != null) {
									//Id of Route Object
									String routeId = (String) tmpLeaf.get("id");
									route.setId(routeId);
									String routeName = (String) tmpLeaf.get("name");
									String newRouteName = "";
									if ( bClone.booleanValue() && (mlMSAList != null) && (!mlMSAList.isEmpty()) ) {
										for (int i1 = 0; (i1 < mlMSAList.size()) && (newRouteName.equals("")); i1++) {
											Map mapMSA = (Map) mlMSAList.get(i1);
											String mapName = (String) mapMSA.get(routeName);
						    				if( mapName != null && !("").equals(mapName) && !mapName.equals(routeName) )
						    					newRouteName = mapName;
										}
									}
							    	if( !("").equals(newRouteName)){
							    		routeName = newRouteName;
							    	}
							    	// Routes of the original activity are attached to the paired
							    	// cloned activity, not to the activity passed in.
							    	String[] oid = new String[] { leafId };
							    	doRouteProcessing( context, route, routeName, oid, newRouteName );
							    	String ext = "";
								}
							}
						}
					}
				}
			}
		}
	}
	
	private static void doRouteProcessing( Context context, Route route, String routeName, String[] oid, String newRouteName) throws FrameworkException, Exception{
		// A null or empty new name falls back to a generated clone name. The equals call comes
		// first but cannot throw, because it is invoked on the literal "".
		if( ("").equals(newRouteName) || newRouteName == null )		
			newRouteName = SimulationUtil.getCloneName(routeName);
			// Only the route object is cloned here. Ownership, content and state are then set on
			// the clone.
			BusinessObject clonedRoute   = route.cloneObject( context, newRouteName );
			Route          clonedroute   = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
			clonedroute.setId( clonedRoute.getObjectId( context ) );
			Person person = Person.getPerson(context);
			clonedroute.connect( context, new RelationshipType(DomainObject.RELATIONSHIP_PROJECT_ROUTE), true, person );
		    HashMap map = new HashMap();
		    // Only the first id in oid is given the "In Process" entry, and every caller passes a
		    // single id.
		    map.put(oid[0], "In Process");
			clonedroute.AddContent(context,oid,map);
		    // The clone is reset to the Define state with status "Not Started" so it starts over
		    // regardless of the source route's progress.
		    clonedroute.setState(context, SimulationUtil.getSchemaProperty(context, "Define"));
		    clonedroute.setAttributeValue(context, "Route Status", "Not Started");
		    
		    StringList sl = new StringList();
		    sl.add("physicalid");
		    MapList cloneRouteNodes = clonedroute.getRelatedObjects(context,
	                DomainObject.RELATIONSHIP_ROUTE_NODE,    // Pattern to match relationships
	                DomainObject.TYPE_PERSON,  	                          // Pattern to match types
	                null,                                 // No business object selects
	                sl,                                 // Relationship selects
	                true,                               // Get To Relationships
	                true,                               // Get From Relationships
	                (short)0,                           // Recursion Level
	                null,                               // Object where
	                null,                               // Relationship where
	                0,
	                null,
	                null,
	                null);
	        // Every route-node relationship to a person gets its Route Node ID attribute set to
	        // that relationship's own physical id, so the clone's nodes carry ids of their own.
	        for (Iterator routeNodesIter = cloneRouteNodes.listIterator(); routeNodesIter.hasNext();) {
	            Map routeMap = (Map)routeNodesIter.next();
	            String objectId= (String)routeMap.get("physicalid");
	 
	            DomainRelationship rel = DomainRelationship.newInstance(context, objectId);
	            rel.setAttributeValue(context, DomainObject.ATTRIBUTE_ROUTE_NODE_ID, objectId);
	        }
		    
	}
	
	/**
	 * to and from are both passed straight through, and the callers here always ask for both
	 * directions.
	 */
	private static MapList searchRelated(Context context, DomainObject contentStructure, String types, String rels, StringList objects, Boolean to, Boolean from, StringList rel) throws FrameworkException, Exception{
		return contentStructure.getRelatedObjects( context, 
				rels,
				types,             
				objects,         
				rel, 	     
				to, 	            
				from,                 
				(short)0,
				null,                   
				null,
				0,
				null,
				null,
				null );
	}

	private static MapList sortForRoutes(MapList list){
		//Sort based on Sequence Order
		list.sort(SimulationUtil.getAttributeSelect("attribute_Sequence"), "ascending", "integer");
		return list;
	}

}
