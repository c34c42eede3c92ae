/*
 * Serves simulation-activity steps to a web client: one method reads a single workflow step as
 * HTML-encoded JSON, the other applies a modify, create or delete request carried in a Datagroup.
 * Reads use the activity's XML definition directly, while updates go through a StepsXMLDefinition
 * that is initialised from the activity and then edited. Each update first checks the client's
 * cestamp against the activity and throws if the check fails. It then writes the fresh cestamp,
 * the step id and step or flow data back into the same Datagroup, so the client can send them on
 * its next request.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datarecord;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.enovia.e6w.foundation.jaxbext.RelateddataMap;
import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.util.MapList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Replies that list several rows use createDataGroups from E6WServicesBase to turn lists of maps
 * into the rows of a related Datarecord.
 */
public class StepE6WServices extends E6WServicesBase{
	
	/**
     * Gets the step details for the given step id of the simulation activity
     *
     * @param context    the eMatrix Context object
     * @param id 	id of the simulation activity
     * @param stepID UUID of the step
     * @return MapList containing details for selected step of the simulation activity
     * @throws Exception if the operation fails
     */
	public static MapList getStepInfo(Context context, String id, String stepID) throws Exception{
		
		// The activity's definition is an XML document whose root is a FlowItem; steps are the
		// FlowItem children of its Workflow implementation, matched here by their id attribute.
		SimulationActivity simMgr =  new SimulationActivity(id);
		String doc = simMgr.getAttributeDefinition(context);
		Document xmlDoc = W3CUtil.loadXml(doc);
		// String.valueOf turns a null stepID into the text "null", and toXPathLiteral quotes the
		// id so a quote inside it cannot end the XPath string early.
		Element stepElement = W3CUtil.findElement(xmlDoc, "FlowItem/Implementations/Workflow/Children/FlowItem[@id="+toXPathLiteral(String.valueOf(stepID))+"]");
        // The matched element is serialised and reparsed as its own document, so the JSON
        // conversion starts at the step's FlowItem rather than at the whole definition.
        String xmlString = W3CUtil.toString(stepElement);
        Document xmlDocument = W3CUtil.loadXml(xmlString);
        JSONObject currentObjectJSON = JSONUtil.getJSONObject(xmlDocument.getDocumentElement());
        // The JSON text is HTML-encoded and trimmed; updateStep sends its StepFlowItem replies the
        // same way, while incoming StepFlowItem values pass through ServiceUtil.decode.
        String stepFlowItem =  StringUtil.htmlEncode(currentObjectJSON.toString()).trim();
				
			// The result always holds exactly one row, with the requested id and the encoded flow
			// item.
			Map<String, String> stepInfo = new HashMap<String, String>();

			stepInfo.put("id",   stepID);
			stepInfo.put("StepFlowItem",stepFlowItem);
			MapList stepInfoData = new MapList();
			stepInfoData.add(stepInfo);
			
			return stepInfoData;	
		
	}
	
	/**
	 * Quotes a value as an XPath 1.0 string literal, which has no escape character: single quotes
	 * when the value has no apostrophe, double quotes when it has no double quote, otherwise a
	 * concat() call. For a'b"c, split gives a and b"c, producing concat('a',"'",'b"c'); the limit
	 * of -1 keeps trailing empty parts, so x' becomes concat('x',"'",'').
	 */
	private static String toXPathLiteral(String value) {
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		String[] parts = value.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(",\"'\",");
			}
			sb.append("'").append(parts[i]).append("'");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
     * Performs the modify, create or delete operation of the given data group on the steps
     *
     * @param context    the eMatrix Context object
     * @param dataGroup 	<code>Datagroup</code> object
     * @return dataGroup <code>Datagroup</code> object
     * @throws Exception if the operation fails
     */
	public static Datagroup updateStep(Context context, Datagroup dataGroup) throws Exception{
		

        // Only MODIFY, CREATE and DELETE are handled; any other action returns the Datagroup
        // unchanged.
        UpdateActions updateAction = dataGroup.getUpdateAction();

        String id =dataGroup.getObjectId();
        SimulationActivity simulationActivity = new SimulationActivity(id);
        
        // MODIFY replaces one step's FlowItem and optionally sets the main step; StepId names the
        // step to replace.
        if(UpdateActions.MODIFY.equals(updateAction)) {   
            // All values are read from the Datagroup's updated fields; StepFlowItem and mainStepId
            // are optional, and each is applied only when non-empty.
            String cestampValue = ServiceSave.getUpdatedFieldValue(dataGroup, "cestamp", true);
            String MainStepIDValue = ServiceSave.getUpdatedFieldValue(dataGroup, "mainStepId", true);
            String StepIDValue = ServiceSave.getUpdatedFieldValue(dataGroup, "StepId", true);
            
        	// The check runs before the definition is loaded, so a failed stamp check stops the
        	// request before anything is written.
        	if(!BusinessObject.checkCEStamp(context, id, cestampValue)){
        		Exception e = new Exception("cestamp is outdated, simulation cannot be updated");
				e.printStackTrace();
        		throw e;
        	}
        	
			// init must follow setactOID, since it loads the definition of the activity set there;
			// the edits below work on this loaded copy until saveDefinition.
			StepsXMLDefinition st = new StepsXMLDefinition();
			st.setactOID(id);
			st.init(context);
			
			String stepFlowItem = ServiceSave.getUpdatedFieldValue(dataGroup, "StepFlowItem", true);
			if(stepFlowItem!=null && !stepFlowItem.equals("") && !stepFlowItem.isEmpty()){
			  // The client sends the flow item encoded; after decoding it is JSON that JSONUtil
			  // rebuilds into a FlowItem DOM element, which replaces the step whose id is
			  // StepIDValue.
			  stepFlowItem = ServiceUtil.decode(stepFlowItem);
				JSONObject currentObjectJSON = new JSONObject(stepFlowItem);
				org.w3c.dom.Element flowItem = JSONUtil.getDOMElement("FlowItem", currentObjectJSON);
				st.setFlowItemByID(StepIDValue, flowItem);
			}
			
			if(MainStepIDValue!=null && !MainStepIDValue.equals("") && !MainStepIDValue.isEmpty()){
				st.setMainStep(context, MainStepIDValue);
			}

			// The edits made above reach the database only here.
			st.saveDefinition(context);
			
			DataelementMap dataelementsMap = dataGroup.getDataelements();
		    
		    Dataelement cestampDataElement = new Dataelement();
		    FieldValue fvcestamp = new FieldValue();
		    // Read after the save so the reply carries the stamp as it now stands; the stamp the
		    // client sent would fail the next check.
		    fvcestamp.setValue(simulationActivity.getInfo(context, "cestamp"));
		    cestampDataElement.getValue().add(fvcestamp);
		    dataelementsMap.put("cestamp", cestampDataElement);
			
			//Update StepId
		    Dataelement StepIdDataElement = new Dataelement();
		    FieldValue fvStepId= new FieldValue();
		    
		    // StepId in the reply is overwritten with whatever st.getUid() returns.
		    String stepID = st.getUid();
			fvStepId.setValue(stepID);
			StepIdDataElement.getValue().add(fvStepId);
		    dataelementsMap.put("StepId", StepIdDataElement);
		    
		    //Get the updated step Flow Item value
			JSONObject currentObjectJSON = JSONUtil.getJSONObject(st.getFlowItemByID(StepIDValue));
			
			// The flow item is re-read from the edited definition by StepIDValue, so the reply
			// reflects what was stored, encoded as in getStepInfo.
			String stepFlowItemValue =  StringUtil.htmlEncode(currentObjectJSON.toString()).trim();
			Dataelement StepFlowItemDataElement = new Dataelement();
		    FieldValue fvStepFlowItem= new FieldValue();
			fvStepFlowItem.setValue(stepFlowItemValue);
			StepFlowItemDataElement.getValue().add(fvStepFlowItem);
			dataelementsMap.put("StepFlowItem",StepFlowItemDataElement);
			
            
        } else if(UpdateActions.CREATE.equals(updateAction)) {
            // CREATE inserts a new step built from an extension descriptor, placed relative to a
            // reference step, then replies with the new step and the workflow's sequence flows.
            String refUid =  ServiceSave.getUpdatedFieldValue(dataGroup, "refStepId", true);
            String action = ServiceSave.getUpdatedFieldValue(dataGroup, "createAction", true);
            String extensionName = ServiceSave.getUpdatedFieldValue(dataGroup, "extensionName", true);
            String name=ServiceSave.getUpdatedFieldValue(dataGroup, "stepName", true);
            String cestampValue = ServiceSave.getUpdatedFieldValue(dataGroup, "cestamp", true);
            String stepID = ServiceSave.getUpdatedFieldValue(dataGroup, "StepId", true);
            String mainStepID = ServiceSave.getUpdatedFieldValue(dataGroup,"mainStepId",true);
            
        	if(!BusinessObject.checkCEStamp(context, id, cestampValue)){
        		Exception e = new Exception("cestamp is outdated, simulation cannot be updated");
				e.printStackTrace();
        		throw e;
        	}
					
            // The same library instance supplies both the descriptor stream and the parsed
            // descriptor document used below.
            ExtensionLibrary library = ExtensionLibrary.getUpdatedInstance();
            // The descriptor stream is required; without it the request fails with a
            // NullPointerException before any definition is loaded.
            InputStream ins = library.getExtDescriptorInputStream(extensionName);
                if (ins == null) {
                    throw new NullPointerException("Descriptor for Extension "
                            + extensionName + " is not available.");
                }
                
           
              StepsXMLDefinition st = new StepsXMLDefinition();
              st.setactOID(id);
			  st.init(context);
			  
			  Document descriptor = library.getExtDescriptorDocument(extensionName);
				if (descriptor != null) {
				 	// The extension kind is passed on only when it equals ProcessConnector,
				 	// ignoring case; other kinds leave it unset.
				 	String extensionKind = descriptor.getDocumentElement().getAttribute("extensionKind");
				 	if (extensionKind.equalsIgnoreCase("ProcessConnector")){
				 		st.setExtensionKind(extensionKind);
				 	}
				}
			  
              // A client-supplied StepId is handed on as the input id for the new step.
              if((stepID != null && !stepID.isEmpty() && !stepID.equals(""))){
               	st.setStepInputId(stepID);
              }
              
              Element refFlowItem = null;
              String   ReffUUid = null;
              // An empty or missing refStepId makes the workflow's last flow item the reference,
              // if there is one; with no flow items ReffUUid stays null and no reference is set.
              if (refUid == null || refUid.length() == 0) {
            	  refFlowItem = st.getLastFlowItem();
            	  ReffUUid = (refFlowItem == null) ? null : refFlowItem
            			  .getAttribute("id");
            	
            	  if (ReffUUid != null) {
            		  st.setRefUUID(ReffUUid);
          	  }
                  } else st.setRefUUID(refUid);
              st.setType(extensionName);
              st.setExtensionName(extensionName);
              st.setactOID(id);

              // A missing or empty stepName is replaced by a title generated for this extension in
              // this activity.
              if (name ==  null || "".equals(name))
					name = StepsTableUtil.generateTitleForStep(context, extensionName, id);

              st.setStepName(name);
              st.setFileStream(ins);

			  st.setAction(action);
			  // The first-step path runs only when the client gave no reference and the workflow
			  // has no last flow item. A blank refUid counts as no reference here too.
			  if((refUid ==null || refUid.length() == 0) && ReffUUid ==null){
				  st.createFirstStep(context);
			  }
              // This check is separate from the first-step check above and depends only on
              // createAction; other action values create nothing through createStep.
              if("addAbove".equals(action) || "addBelow".equals(action)){
            	  st.createStep(context);
              }
              
              if(mainStepID!=null && !mainStepID.equals("") && !mainStepID.isEmpty()){
  				st.setMainStep(context, mainStepID);
              }
              
              DataelementMap dataelementsMap = dataGroup.getDataelements();
		    
			    Dataelement cestampDataElement = new Dataelement();
			    FieldValue fvcestamp = new FieldValue();
			    fvcestamp.setValue(simulationActivity.getInfo(context, "cestamp"));
			    cestampDataElement.getValue().add(fvcestamp);
			    dataelementsMap.put("cestamp", cestampDataElement);
				
				//Update StepId being created
			    Dataelement StepIdDataElement = new Dataelement();
			    FieldValue fvStepId= new FieldValue();
			    
			    // The reply's StepId is the uid of the step just created, replacing any id the
			    // client sent.
			    stepID = st.getUid();
				fvStepId.setValue(stepID);
				StepIdDataElement.getValue().add(fvStepId);
			    dataelementsMap.put("StepId", StepIdDataElement);
              
              //Get the Inner Flow for Predecessor and Successors
                JSONObject outer = JSONUtil.getJSONObject(W3CUtil.loadXml(W3CUtil.toString(st.getSeqflow())));
                
                JSONObject sequenceFlows = null;
                // If the root has a SequenceFlows child, flows are read from it; otherwise the
                // root's own SequenceFlow object is used.
                if(outer.contains("SequenceFlows")){
              	  sequenceFlows = outer.getJSONObject("SequenceFlows");
                }
                
                Object sflow = null;
                JSONObject sflow1 = null;
                if (sequenceFlows != null) {
              	  sflow = sequenceFlows.get("SequenceFlow");
                } else {
              	  sflow1 = outer.getJSONObject("SequenceFlow");
              	}
              
              MapList objectList = new MapList();  
          	  Map   objectMap		 = null;
          	  JSONObject element 	 = null;
          	  boolean arrayType = false;
          	  // arrayType is true only when SequenceFlows held a JSONArray of flows; a single
          	  // flow, or a flow read from the root, takes the else branch.
          	  if(sflow != null && sflow instanceof JSONArray){
          		  arrayType = true;
          	  }
          	  
          	 if(arrayType){
              
                JSONArray sflowArray = sequenceFlows.getJSONArray("SequenceFlow");
                 // Each flow becomes one map holding only those of executionMode, fromFlowItemID
                 // and toFlowItemID that are present and non-empty; a flow from A to B with no
                 // mode yields {fromFlowItemID=A, toFlowItemID=B}.
                 for (int i = 0; i < sflowArray.length(); i++) {
              	  objectMap = new HashMap<String,Object>();
                    element = (JSONObject) sflowArray.get(i);
	              		  String executionMode = element.contains("executionMode")?element.getString("executionMode"):"";
	              		  if(executionMode!=null && !"".equals(executionMode)){
	              			objectMap.put("executionMode", executionMode);
	              		  }
                        String fromFlowItemID = element.contains("fromFlowItemID")?element.getString("fromFlowItemID"):"";
                        if(fromFlowItemID!=null && !"".equals(fromFlowItemID)){
                      	  objectMap.put("fromFlowItemID", fromFlowItemID);
                        }
                   
                       String toFlowItemID = element.contains("toFlowItemID")?element.getString("toFlowItemID"):"";
                       if(toFlowItemID!=null && !"".equals(toFlowItemID)){
                     	  objectMap.put("toFlowItemID", toFlowItemID);
                       }
                    objectList.add(objectMap);
                 }
              } else{
              	   objectMap = new HashMap<String,Object>();
                     // When SequenceFlows held a single flow, sflow1 is still null here and is
                     // read from SequenceFlows.
                     if(sflow1 == null){
                  	   sflow1 = sequenceFlows.getJSONObject("SequenceFlow");
                     }
                 		  String executionMode = sflow1.contains("executionMode")?sflow1.getString("executionMode"):"";
                 		  if(executionMode!=null && !"".equals(executionMode)){
                 			objectMap.put("executionMode", executionMode);
                 		  }
                         String fromFlowItemID = sflow1.contains("fromFlowItemID")?sflow1.getString("fromFlowItemID"):"";
                         if(fromFlowItemID!=null && !"".equals(fromFlowItemID)){
                       	  objectMap.put("fromFlowItemID", fromFlowItemID);
                         }
                    
                        String toFlowItemID = sflow1.contains("toFlowItemID")?sflow1.getString("toFlowItemID"):"";
                        if(toFlowItemID!=null && !"".equals(toFlowItemID)){
                      	  objectMap.put("toFlowItemID", toFlowItemID);
                        }
                     objectList.add(objectMap);
              }
              // The related data holds two records: SequenceFlows, named Innerflow, with one row
              // per flow, and NewStepFlowItem, named StepConfig, with one row holding the new
              // step's encoded flow item.
              RelateddataMap  newRelateddataMap = new RelateddataMap();
              Datarecord relatedInnerRecord = new Datarecord();
              relatedInnerRecord.setName("Innerflow");
              newRelateddataMap.put("SequenceFlows", relatedInnerRecord);
              createDataGroups(objectList, relatedInnerRecord);
             
              //Get the new step Flow Item value
              String stepFlowItemValue =  StringUtil.htmlEncode(JSONUtil.getJSONObject(st.getFlowItem()).toString()).trim();
				   
			  Dataelement StepFlowItemDataElement = new Dataelement();
			  FieldValue fvStepFlowItem= new FieldValue();
		      fvStepFlowItem.setValue(stepFlowItemValue);
			  StepFlowItemDataElement.getValue().add(fvStepFlowItem);
			  dataelementsMap.put("StepFlowItem",StepFlowItemDataElement);
			  
				//Send the new step Flow Item value as step configuration
			  MapList newStepTabledata = new MapList();
              Map stepFlowMap = new HashMap<String, String>();
              stepFlowMap.put("StepConfig", stepFlowItemValue);
              newStepTabledata.add(stepFlowMap);
              Datarecord newDatarecord = new Datarecord();
              newDatarecord.setName("StepConfig");
              newRelateddataMap.put("NewStepFlowItem", newDatarecord);
              createDataGroups(newStepTabledata,newDatarecord);
              // setRelateddata installs this new map on the Datagroup that is returned.
              dataGroup.setRelateddata(newRelateddataMap); 
			  
            
        } else if(UpdateActions.DELETE.equals(updateAction)){
        	
        	// DELETE removes the step named by deleteStepId and replies with the remaining
        	// sequence flows.
        	String stepID = ServiceSave.getUpdatedFieldValue(dataGroup, "deleteStepId", true);
            String cestampValue = ServiceSave.getUpdatedFieldValue(dataGroup, "cestamp", true);
            
        	if(!BusinessObject.checkCEStamp(context, id, cestampValue)){
        		Exception e = new Exception("cestamp is outdated, simulation cannot be updated");
				e.printStackTrace();
        		throw e;
        	}
			
			  StepsXMLDefinition st = new StepsXMLDefinition();
              st.setactOID(id);
			  st.init(context);
			  st.setAction("delete");
			  st.setRefUUID(stepID);
			  
			  // For an OSCommand step the connector link id is read here, while the step is still
			  // in the definition, so the link can be removed after the step is deleted.
			  String extensionName = st.getFlowItemExtensionName(stepID);
			  String osCommandLinkID = null;
			  if (extensionName.equalsIgnoreCase("com.lanvebex.sma.adapter.OSCommand")) {
				  osCommandLinkID = st.getOSCommandLinkId(context, stepID);
		      }
			  
			  //Process the references in the step before deleting it
			  st.processReferencesInStep(context, stepID);
					
              // The connector link is deleted only when deleteStep reports success and a link id
              // was found.
              boolean flag = st.deleteStep(context);	
              if (flag && (osCommandLinkID != null) && (id != null)) {
            	  StepsTableUtil.deleteConnectorLink(context, id, osCommandLinkID);
			  }

			  DataelementMap dataelementsMap = dataGroup.getDataelements();
			    
			    Dataelement cestampDataElement = new Dataelement();
			    FieldValue fvcestamp = new FieldValue();
			    fvcestamp.setValue(simulationActivity.getInfo(context, "cestamp"));
			    cestampDataElement.getValue().add(fvcestamp);
			    dataelementsMap.put("cestamp", cestampDataElement);			
			
              // Unlike CREATE, flows are read only from a SequenceFlows child; when it has no
              // SequenceFlow, objectList stays empty and the reply carries an empty Innerflow
              // record.
              JSONObject outer = JSONUtil.getJSONObject(W3CUtil.loadXml(W3CUtil.toString(st.getSeqflow())));
              JSONObject outer1 = outer.getJSONObject("SequenceFlows");
              MapList objectList = new MapList();  
          	  Map   objectMap		 = null;
          	  JSONObject element 	 = null;
              Object sflow = null;
            if(outer1.contains("SequenceFlow"))
            {
            	sflow = outer1.get("SequenceFlow");
             
	          	  //A single sequence flow is not included into an array.  
	          	  if(sflow instanceof JSONObject){
	          		
	          		  objectMap = new HashMap<String,Object>();
	          		  JSONObject flow = outer1.getJSONObject("SequenceFlow");
	                   //attributes
		            		  String executionMode = flow.contains("executionMode")?flow.getString("executionMode"):"";
		            		  if(executionMode!=null && !"".equals(executionMode)){
		            			objectMap.put("executionMode", executionMode);
		            		  }
		                String fromFlowItemID = flow.contains("fromFlowItemID")?flow.getString("fromFlowItemID"):"";
		                if(fromFlowItemID!=null && !"".equals(fromFlowItemID)){
		              	  objectMap.put("fromFlowItemID", fromFlowItemID);
		                }
		            
		                String toFlowItemID = flow.contains("toFlowItemID")?flow.getString("toFlowItemID"):"";
		                if(toFlowItemID!=null && !"".equals(toFlowItemID)){
		              	  objectMap.put("toFlowItemID", toFlowItemID);
		                }
		            objectList.add(objectMap);
	          	  
	          	  }else if(sflow instanceof JSONArray){
	          		
		              JSONArray sflowArray = outer1.getJSONArray("SequenceFlow");
		              for (int i = 0; i < sflowArray.length(); i++) {
		              	  objectMap = new HashMap<String,Object>();
		                  element = (JSONObject) sflowArray.get(i);
		                  //attributes
		            		  String executionMode = element.contains("executionMode")?element.getString("executionMode"):"";
		            		  if(executionMode!=null && !"".equals(executionMode)){
		            			objectMap.put("executionMode", executionMode);
		            		  }
			                String fromFlowItemID = element.contains("fromFlowItemID")?element.getString("fromFlowItemID"):"";
			                if(fromFlowItemID!=null && !"".equals(fromFlowItemID)){
			              	  objectMap.put("fromFlowItemID", fromFlowItemID);
			                }
			            
			                String toFlowItemID = element.contains("toFlowItemID")?element.getString("toFlowItemID"):"";
			                if(toFlowItemID!=null && !"".equals(toFlowItemID)){
			              	  objectMap.put("toFlowItemID", toFlowItemID);
			                }
	                    objectList.add(objectMap);
		              }
	          	  }
            }
              // The related data is replaced with just the Innerflow record of the remaining
              // flows.
              RelateddataMap relataedDataMap = new RelateddataMap();
              Datarecord relatedInnerRecord = new Datarecord();
              relatedInnerRecord.setName("Innerflow");
              
              relataedDataMap.put("SequenceFlows", relatedInnerRecord);
              createDataGroups(objectList, relatedInnerRecord);
              dataGroup.setRelateddata(relataedDataMap); 
        }
      return dataGroup;
}	
}
