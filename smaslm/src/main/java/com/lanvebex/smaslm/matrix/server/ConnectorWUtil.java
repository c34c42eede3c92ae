/*
 * Exposes simulation connectors and their option definitions as JSON or map lists, and maintains
 * the connector relationship between a connector and an activity. getConnectorOptions queries
 * connector objects, optionally only those linked from a given object, and passes each one's
 * Definition XML to getConnectorOptionsMap, which turns every Option element into a JSON object.
 * getOptionsMap does a similar parse for a single connector into a MapList. createRelationship
 * stamps each new relationship with a random UUID, and modifyRelationship and deleteRelationship
 * later find that relationship again among the connector's connections through
 * findConnectionIdByUUID.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConnectorWUtil implements SimulationConstants {
  
  /**
   * When contextType is not null it is used as an object id, and only connectors linked from that
   * object are returned. When it is null the where clause stays empty and every connector of the
   * type found in VAULTS is returned.
   */
  public static JSONArray getConnectorOptions(
      Context context, 
      String contextType) 
          throws Exception {

    /* get schema names */
    String SIMULATION_CONNECTOR = SimulationUtil.getSchemaProperty(context, 
        "type_SimulationConnector");
    String VAULTS = SlmUtil.getVaults(context);  
    String attr_Title = "attribute[" + SimulationConstants.ATTRIBUTE_TITLE + "]";
    String applicationName = SimulationUtil.getSchemaProperty(context, "attribute_ApplicationName");
    String attr_ConnectorApplicationName = "attribute[" + applicationName + "]";
    String applicationVersion = SimulationUtil.getSchemaProperty(context, "attribute_ApplicationVersion");
    String attr_ConnectorApplicationVersion = "attribute[" + applicationVersion + "]"; 
    String connectorKind = SimulationUtil.getSchemaProperty(context, "attribute_ConnectorKind");
    String attr_ConnectorKind = "attribute[" + connectorKind + "]"; 
    String attr_OptionList = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_Definition") + "]";
    
    
    // Each attribute select is read back from the result maps by the same attribute[...] string,
    // so a select and its lookup below must stay identical.
    StringList list = new StringList();
    list.add("name");
    list.add("physicalid");
    list.add(attr_Title);
    list.add(attr_ConnectorApplicationName);
    list.add(attr_ConnectorApplicationVersion);
    list.add(attr_ConnectorKind);
    list.add(attr_OptionList);
    list.add("current");
    list.add("revision");
    list.add("last");
    
    StringBuffer whereClause = new StringBuffer(30);
    
    JSONArray connectors = new JSONArray();
    
    if (!(contextType == null) ) {             
        String SIMULATION_CONNECTOR_CONTEXT =
            SimulationUtil.getSchemaProperty(context, 
                "relationship_SimulationConnector");
        StringBuffer sb = new StringBuffer();
        sb.append("from[");
        sb.append(SIMULATION_CONNECTOR_CONTEXT);
        sb.append("].to.physicalid");
        
        String connectorID = null;
        DomainObject activityObject = new DomainObject();
        activityObject.setId(contextType);
        // Physical ids of the objects on the to side of the connector relationship leaving this
        // object.
        StringList slActivityConnectorList = activityObject.getInfoList(context,sb.toString());
        // With no linked connector the method returns at once with a single JSON object whose
        // connectoroptions value is a message string instead of an array, so callers get one of
        // two shapes.
        if ((slActivityConnectorList==null) || (slActivityConnectorList!=null && slActivityConnectorList.size()<=0)) {
        	JSONObject jInner = new JSONObject();
        	jInner.put("connectoroptions", "No option exists for the activity" );
        	return connectors.put(jInner);
        }
        // Builds an OR of physical-id tests; ids A and B give "( physicalid== A || physicalid ==
        // B)". The first id is appended before the loop so the loop can start at index 1 and
        // always prefix " || ".
        whereClause
        .append("( physicalid")
        .append("== ")
        .append(slActivityConnectorList.get(0));
        
    	for(int iCount=1; iCount<slActivityConnectorList.size();iCount++){
    		connectorID = (String) slActivityConnectorList.get(iCount);
    		whereClause.append(" || ").append("physicalid == ").append(connectorID);
    	}
    	whereClause.append(")");
    }
    // In the null contextType case the untouched StringBuffer becomes an empty where string.
    MapList connectorObjects = DomainObject.findObjects(
        context, 
        SIMULATION_CONNECTOR, 
        VAULTS, 
        whereClause.toString(), 
        list);

    // add connectors to JSONArray
    Iterator iterator = connectorObjects.iterator();
    while (iterator.hasNext()) {
      JSONObject jsonObject = new JSONObject();
      Map<String, String> listElement = (Map<String, String>) iterator.next();
      // Title is keyed by the attribute name, while application name, version and kind are keyed
      // by their resolved schema names, and name, physicalid and current by the plain select keys.
      jsonObject.put(ATTRIBUTE_TITLE, listElement.get(attr_Title));
      jsonObject.put("name", 
          listElement.get("name"));
      jsonObject.put("physicalid",
          listElement.get("physicalid"));
      jsonObject.put(applicationName,
          listElement.get(attr_ConnectorApplicationName));
      jsonObject.put(applicationVersion,
          listElement.get(attr_ConnectorApplicationVersion));
      jsonObject.put(connectorKind,
          listElement.get(attr_ConnectorKind));
      jsonObject.put("current",
          listElement.get("current"));
      
      // True when the object's revision equals the last revision of its sequence, for example
      // revision B with last B.
      jsonObject.put("isLatestRevision", listElement.get("revision").equals(listElement.get("last")));
      
      String optionList = (String) listElement.get(attr_OptionList);
      // An empty Definition gives an empty connectoroptions array and skips the XML parse.
      if (!optionList.equals("")) {
      JSONArray jOptionsMap = getConnectorOptionsMap(context, optionList);
      jsonObject.put("connectoroptions", jOptionsMap);
      }
      else{
    	  jsonObject.put("connectoroptions",new JSONArray());
      }
      connectors.put(jsonObject);
    }
    return connectors;
  }
  
  
  /**
   * Every Option element anywhere in the document becomes one JSON object holding all its
   * attributes plus a description taken from its text, defaulting to "". An attribute named
   * description overwrites that text because attributes are copied afterwards.
   */
  public static JSONArray getConnectorOptionsMap(Context context, String optionList) throws Exception {
    String OPTION_TYPE_ATTRIBUTE = "optionType";
    Document doc = W3CUtil.loadXml(optionList);
    Element e, choices;
    String description;

    JSONArray options = new JSONArray();
    for (Iterator<?> iterator = W3CUtil.findElements(doc, ".//Option").iterator(); iterator.hasNext();) {
      e = (Element) iterator.next();
      Map<String, String> attributes = W3CUtil.getAttributes(e);
      JSONObject jsonOptionsMap = new JSONObject();
      description = W3CUtil.getTextContent(e);
      if (description == null)
        description = "";
      jsonOptionsMap.put("description", description);
      for(String key: attributes.keySet()){
    	  jsonOptionsMap.put(key, (String) attributes.get(key));
      }
      // Options with no optionType, or of type Standalone, keep their raw description and get no
      // Choices key.
      String optionType = (String) attributes.get(OPTION_TYPE_ATTRIBUTE);
      // only options with choices can add the option in description
      if (optionType != null && !optionType.equals("Standalone")) {
        choices = W3CUtil.getChildElement(e, "Choices");
        
        if (choices != null) {
          String choicesDescription = W3CUtil.getTextContent(choices);
          if (choicesDescription == null)
            choicesDescription = "";
          if (!choicesDescription.equals("")){
        	  // Choices text is split on newlines, so "low\nhigh" becomes ["low","high"]; empty
        	  // choices text adds no Choices key.
        	  String[] parts = choicesDescription.split("\n");
        	  JSONArray jsonArray = new JSONArray();
        	  for(String part : parts)jsonArray.put(part);
        	  jsonOptionsMap.put("Choices", jsonArray);
          }
          // The description is blanked when it equals the choices text exactly; otherwise it is
          // reset to the option text, replacing any description attribute copied above.
          jsonOptionsMap.put("description", description.equals(choicesDescription)?"" : description);
                  }
      }
      options.put(jsonOptionsMap);
    }
    return options;
  }
  
  /**
   * contextType is used as the connector's object id. The result is an empty MapList when the
   * connector's Definition attribute is null or empty.
   */
  public static MapList getOptionsMap(Context context, String contextType) throws Exception {
	    String OPTION_TYPE_ATTRIBUTE = "optionType";
	    DomainObject connector = new DomainObject();
	    connector.setId(contextType);
	    
	    MapList options = new MapList();
	    
        String optionList = connector.getAttributeValue(context, ATTRIBUTE_DEFINITION);
        if (optionList != null && !optionList.equals("")) {
        	Document doc = W3CUtil.loadXml(optionList);
        	String description;
        	
        	// This loop only prints each Options child element to standard output and does not
        	// affect the result.
        	List<Element> optionsElements = W3CUtil.getChildElements(doc.getDocumentElement(), "Options");
        	for(Element option : optionsElements){
        	    String key = W3CUtil.toString(option);
        	    System.out.println(key);
        	}
        	List<Element> allOption = W3CUtil.findElements(doc, ".//Option");
			for (Iterator<?> iterator = allOption.iterator(); iterator.hasNext();) {
				Element e = (Element) iterator.next();
				// The description here comes from getFirstLevelTextContent, unlike
				// getConnectorOptionsMap, which uses getTextContent.
				description = W3CUtil.getFirstLevelTextContent(e);
				if (description == null) // text is optional
					description = "";
				Map<String, Object> jsonOptionsMap = new HashMap<>();
				Map<String, String> attributes = W3CUtil.getAttributes(e);

				for (String key : attributes.keySet()) {
					jsonOptionsMap.put(key, (String) attributes.get(key));
				}
				// choices are only read for options that are not standalone
				final String optionType = (String) attributes.get(OPTION_TYPE_ATTRIBUTE);
				if (optionType != null && !optionType.equals("Standalone")) {
					Element choices = W3CUtil.getChildElement(e, "Choices");
					if (choices != null) {
						String choicesDescription = W3CUtil.getTextContent(choices);
						if (choicesDescription == null) // text is optional
							choicesDescription = "";
						List<String> choicesList = new ArrayList<>();
						if (!choicesDescription.equals("")) {
							String[] parts = choicesDescription.split("\n");
							for (String part : parts) {
								choicesList.add(part);
							}
						}
						// Unlike the JSON variant, choices are stored under the key Option-Value,
						// and empty choices text still stores an empty list.
						jsonOptionsMap.put("Option-Value", choicesList);
						description = description.equals(choicesDescription) ? "" : description;
						System.out.println(description);
					}
				}
				// description is put after the attributes, so it wins over an attribute named
				// description.
				jsonOptionsMap.put("description", description);
				options.add(jsonOptionsMap);
			}
        }
        return options;  	
  }	
  
  /**
   * Connects the connector and the activity over the connector relationship, stores a fresh random
   * UUID on that relationship and returns it as {"relUUID": ...}. That UUID is the key
   * modifyRelationship and deleteRelationship use to find the relationship again.
   */
  public static String createRelationship(Context context,
	      String connectorId,
	      String activityId)
	          throws Exception{
	  JSONObject jObject=new JSONObject();
	  
	  DomainObject connectorObj=new DomainObject(connectorId);
	  DomainRelationship activityConnectorRelId=connectorObj.addToObject(context,new RelationshipType(RELATIONSHIP_SIMULATION_CONNECTOR),activityId);
	  
	  String relUUID=UUID.randomUUID().toString();
	  activityConnectorRelId.setAttributeValue(context,ATTRIBUTE_RELATIONSHIP_UUID,relUUID);
	  jObject.put("relUUID",relUUID);
	  
	  return jObject.toString();
  }
  
  /**
   * Finds, among the connector's connector-relationship connections, the one whose UUID attribute
   * equals UUID and moves its to end to newConnectorId. The same UUID is returned so callers keep
   * their key; an error JSON is returned when no connection matches.
   */
  public static String modifyRelationship(Context context,
	      String connectorId, 
	      String newConnectorId,
	      String UUID)
	          throws Exception{
	  
	  JSONObject jObject=new JSONObject();

	  DomainObject connectorObj=new DomainObject(connectorId);
	  String whereCondition=null;
	  boolean includeToRel=false;
	  boolean includeFromRel=true;
	  
	  MapList mlConnectionList=null;
	  StringList busSel = new StringList();
	  // Selects each connection's id and UUID attribute, the two keys findConnectionIdByUUID
	  // reads.
	  busSel.add("id[connection]");
	  busSel.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);

	  String strRelType = RELATIONSHIP_SIMULATION_CONNECTOR;
	  String objectType = TYPE_SIMULATION_CONNECTOR;
	  mlConnectionList=connectorObj.getRelatedObjects(context, 
			  strRelType,objectType,includeToRel, includeFromRel,
			  0,null,busSel,null,whereCondition,0,null,
			  null,null);
	  
	  String connId = findConnectionIdByUUID(mlConnectionList, UUID);
	  if(connId != null){
		  DomainRelationship.modifyTo(context, connId, new DomainObject(newConnectorId));
		  jObject.put("relUUID",UUID);
	  }
	  else{
		  jObject.put("error","Relationship does not exists.");
	  }
	  return jObject.toString();
  }
  
  /**
   * Uses the same lookup as modifyRelationship, but removes the matched relationship instead of
   * retargeting it.
   */
  public static String deleteRelationship(Context context,
	      String connectorId,
	      String UUID)
	          throws Exception{
	  try {
		  JSONObject jObject = new JSONObject();
		  DomainObject connectorObj = new DomainObject(connectorId);
		  String whereCondition= null;
		  boolean includeToRel = false;
		  boolean includeFromRel = true;

		  MapList mlConnectionList = null;
		  StringList busSel = new StringList();
		  busSel.add("id[connection]");
		  busSel.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);

		  String strRelType = RELATIONSHIP_SIMULATION_CONNECTOR;
		  String objectType = TYPE_SIMULATION_CONNECTOR;
		  mlConnectionList = connectorObj.getRelatedObjects(context, strRelType, objectType, includeToRel, includeFromRel, 0, null, busSel, null, whereCondition, 0, null, null, null);

		  String connectionId = findConnectionIdByUUID(mlConnectionList, UUID);
		  if( connectionId != null){

			  Relationship relationshipObj = new Relationship(connectionId);
			  relationshipObj.remove(context);
			  jObject.put("success", "Relationship Deleted Successfully");
		  }
		  else {
			  jObject.put("error", "Relationship does not exists.");
		  }
		return jObject.toString();
	  }
	  catch (Exception e) {
		  throw new Exception("Cannot Delete Relationship");
	  }
  }

  /**
   * Returns the connection id of the first row whose UUID attribute equals uuid. Returns null when
   * either input is null or nothing matches; rows lacking the attribute never match.
   */
  private static String findConnectionIdByUUID(MapList connections, String uuid) {
	  if (connections == null || uuid == null)
		  return null;
	  for (Iterator<?> it = connections.iterator(); it.hasNext();) {
		  Map<?, ?> row = (Map<?, ?>) it.next();
		  if (uuid.equals(row.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID)))
			  return (String) row.get("id[connection]");
	  }
	  return null;
  }
}
