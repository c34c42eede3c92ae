/*
 * Server handlers for gateways in a simulation process. Gateways are kept as Gateway elements
 * under a Gateways element inside the parent's Definition XML attribute. getGateways reads them
 * through SimulationActivity. updateGateway accepts a Datagroup whose action is DELETE or CREATE.
 * It requires parentId and rejects a supplied cestamp that no longer matches the parent's. It then
 * edits and saves the Definition of a Simulation Activity or a Simulation, optionally rewrites
 * sequence flows through updateSeqFlows, and writes the parent's current cestamp and the gateway
 * id into the returned Datagroup. Other actions and other parent types leave the Datagroup's data
 * elements untouched.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GatewayE6WServices extends E6WServicesBase
{
    /**
     * A FrameworkException from the SimulationActivity constructor is printed and rethrown. Any
     * exception from the gateway lookup is only printed, and the method then returns the empty
     * MapList created beforehand.
     */
    public static MapList getGateways(Context context, Map programMap) throws Exception {
        String objectId  = (String)programMap.get("objectId");
        
        SimulationActivity activity = null;
        try {
			activity = new SimulationActivity(objectId);
		} catch (FrameworkException e) {
			e.printStackTrace();
			throw e;
		}
        MapList resultList = new MapList();
		try {
			resultList = activity.getGateways(context, objectId);
		} catch (FrameworkException e) {
			e.printStackTrace();
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}    
	return resultList;
    }
    
    /**
     * Returns false without saving when the input is null or empty. Otherwise it decodes the
     * string with ServiceUtil.decode, parses it as JSON, reads the Outerflow array and returns the
     * result of CMMFlowItemUtil.saveSequenceFlows.
     */
    private static boolean updateSeqFlows(Context context, String actId, String sequenceFlows) throws Exception {
		if (sequenceFlows==null || sequenceFlows.length()<=0) return false;
		String decodedsequenceFlows = ServiceUtil.decode(sequenceFlows);
		JSONObject json = new JSONObject(decodedsequenceFlows);
		JSONArray seqFlows = json.getJSONArray("Outerflow");

		List<Map<String, String>> links = new ArrayList<Map<String, String>>();
		List<Map<String, String>> transitions = new ArrayList<Map<String, String>>();

		for (int i=0; i<seqFlows.length(); i++) {
			JSONObject data = (JSONObject)seqFlows.get(i);
			// Entries are sorted by whether the firstChildID lookup succeeds. For example,
			// {"firstChildID":"A1"} becomes a transition. An entry without that key, such as
			// {"executionMode":"x","fromFlowItemID":"A1"}, is treated as a link, and it must then
			// carry executionMode and fromFlowItemID or the whole method throws.
			try {
				String newTransitionId = data.getString("firstChildID");
				Map<String, String> transitionParams = new HashMap<String, String>();
				transitionParams.put("firstChildID", newTransitionId);
				transitions.add(transitionParams);
			} catch (Exception e) {
				String newLinkLabel = data.getString("executionMode");
				String fromActId = data.getString("fromFlowItemID");
				Map<String, String> linkParams = new HashMap<String, String>();
				linkParams.put("executionMode", newLinkLabel);
				linkParams.put("fromFlowItemID", fromActId);
				// A link without toFlowItemID is still saved; its map simply has no toFlowItemID
				// key.
				try {
					linkParams.put("toFlowItemID", data.getString("toFlowItemID"));
				} catch (Exception ex) {
					// toFlowItemID is optional
				}
				links.add(linkParams);
			}
		}
		// All collected links and transitions are saved together for actId in one call, so one
		// malformed entry above stops the save for every entry.
		boolean result = CMMFlowItemUtil.saveSequenceFlows(context, actId, links, transitions, "activity", null);
		return result; 
	}
    
    public static Datagroup updateGateway(Context context, Datagroup datagroup) throws Exception{
    	
        UpdateActions action = datagroup.getUpdateAction();
		
		// DELETE removes the Gateway whose id attribute equals the submitted id. The Definition is
		// saved even when no gateway matched.
		if( UpdateActions.DELETE.equals( action ) ) {
			
			String parentId            = ServiceSave.getUpdatedFieldValue(datagroup,"parentId",true);
			String gatewayId           = ServiceSave.getUpdatedFieldValue(datagroup,"id",true);
			String cestamp             = ServiceSave.getUpdatedFieldValue(datagroup,"cestamp",true);
			String sequenceFlows       = ServiceSave.getUpdatedFieldValue(datagroup,"sequenceFlows",true);
			// parentId is mandatory for both actions. It names the Simulation Activity or
			// Simulation whose Definition holds the gateways.
			if (parentId==null || parentId.length()==0){
				Exception ex = new Exception("Parent Id can not be empty or null");
				ex.printStackTrace();
				throw ex;
			}
			
			DomainObject dobj = new DomainObject(parentId);
			String type = dobj.getInfo(context,"type");
			String parentCestamp = dobj.getInfo(context,"cestamp");
			// Stale-data check: a non-empty submitted cestamp must equal the parent's current one,
			// ignoring case, or the update is refused. An absent or empty cestamp skips the check
			// entirely.
			if ((cestamp!=null) && (cestamp.length()>0) && (!parentCestamp.equalsIgnoreCase(cestamp))){
				Exception ex = new Exception("cestamp is outdated, simulation process cannot be updated");
				ex.printStackTrace();
				throw ex;
			}
	 		
    		DataelementMap dataelements = datagroup.getDataelements();
    		// For an activity parent, Gateways is looked up at the absolute path
    		// /FlowItem/Gateways. The Simulation branch below searches //Gateways anywhere in the
    		// document instead.
    		if( TYPE_SIMULATION_ACTIVITY.equalsIgnoreCase(type) ) {
    			SimulationActivity activity = new SimulationActivity(parentId);
    			String parameters = activity.getAttributeDefinition(context);
    			Document document = XmlTableUtil.parseattributeXML(parameters);
    			Element eltAttrDef = document.getDocumentElement();
    			Element eltGateways = W3CUtil.findElement(eltAttrDef, "/FlowItem/Gateways");
    			Element eltGateway = null;
    			if(eltGateways!=null) {
    				List<Element> listGateway = W3CUtil.getChildElements(eltGateways, "Gateway");
    				// Only the first Gateway with a matching id is taken. DOM getAttribute yields
    				// an empty string, not null, for a Gateway without an id, so such elements
    				// simply fail the comparison.
    				for(Element gateway : listGateway) {
    					if(gatewayId.equals(gateway.getAttribute("id"))) {
        					eltGateway = gateway;
        					break;
        				}
    				}
     			}
    			if(eltGateway!=null && eltGateways!=null) {
    				eltGateways.removeChild(eltGateway);
    			}
    			
    			// The edited document is stored in the Definition attribute before any sequence
    			// flows are written.
    			W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", document);
    			    			   	
    			if (sequenceFlows!= null && !sequenceFlows.equals("") && sequenceFlows.length() > 0)  
        			updateSeqFlows(context,parentId,sequenceFlows);
    			
				// cestamp is read again after the saves, so the returned Datagroup carries the
				// parent's stamp as it now stands, ready for the caller's next update. The id
				// element echoes the gateway id back.
				Dataelement eltCestamp =  new Dataelement();
				FieldValue cestampValue = new FieldValue();
				cestampValue.setValue(activity.getInfo(context,"cestamp"));
				eltCestamp.getValue().add(cestampValue);
				dataelements.put("cestamp",eltCestamp);
				
    			Dataelement eltId = new Dataelement();
				FieldValue idValue = new FieldValue();
				idValue.setValue(gatewayId);
  				eltId.getValue().add(idValue);
  				dataelements.put("id",eltId);
    			
    		}else if (TYPE_SIMULATION.equalsIgnoreCase(type)){
    			Simulation simulation = new Simulation(parentId);
    			String parameters = simulation.getAttributeDefinition(context);
    			Document document = XmlTableUtil.parseattributeXML(parameters);
    			Element eltAttrDef = document.getDocumentElement();
    			Element eltGateways = W3CUtil.findElement(eltAttrDef, "//Gateways");
    			Element eltGateway = null;
    			if(eltGateways!=null) {
    				List<Element> listGateway = W3CUtil.getChildElements(eltGateways, "Gateway");
    				for(Element gateway : listGateway) {
    					if(gatewayId.equals(gateway.getAttribute("id"))) {
        					eltGateway = gateway;
        					break;
        				}
    				}
     			}
    			if(eltGateway!=null && eltGateways!=null) {
    				eltGateways.removeChild(eltGateway);
    			}
    			
    			W3CUtil.saveXMLIntoAttribute(context, simulation, "Definition", document);
    			    			   	
    			if (sequenceFlows!= null && !sequenceFlows.equals("") && sequenceFlows.length()>0)  
        			updateSeqFlows(context,parentId,sequenceFlows);
    			
				Dataelement eltCestamp =  new Dataelement();
				FieldValue cestampValue = new FieldValue();
				cestampValue.setValue(simulation.getInfo(context,"cestamp"));
				eltCestamp.getValue().add(cestampValue);
				dataelements.put("cestamp",eltCestamp);
				
    			Dataelement eltId = new Dataelement();
				FieldValue idValue = new FieldValue();
				idValue.setValue(gatewayId);
  				eltId.getValue().add(idValue);
  				dataelements.put("id",eltId);
    		}		
		}else if( UpdateActions.CREATE.equals( action ) ) {
			
			String parentId            = ServiceSave.getUpdatedFieldValue(datagroup,"parentId",true);
			String title               = ServiceSave.getUpdatedFieldValue(datagroup,"title",true);
			String gatewayId           = ServiceSave.getUpdatedFieldValue(datagroup,"id",true);
			String cestamp             = ServiceSave.getUpdatedFieldValue(datagroup,"cestamp",true);
			String sequenceFlows       = ServiceSave.getUpdatedFieldValue(datagroup,"sequenceFlows",true);
			
			if (parentId==null || parentId.length()==0){
				Exception ex = new Exception("Parent Id can not be empty or null");
				ex.printStackTrace();
				throw ex;
			}
					
			DomainObject dobj = new DomainObject(parentId);
			String type = dobj.getInfo(context,"type");
			String parentCestamp = dobj.getInfo(context,"cestamp");
			if ((cestamp!=null) && (cestamp.length()>0) && (!parentCestamp.equalsIgnoreCase(cestamp))){
				Exception ex = new Exception("cestamp is outdated, simulation process cannot be updated");
				ex.printStackTrace();
				throw ex;
			}
	 		
    		DataelementMap dataelements = datagroup.getDataelements();
    		if( TYPE_SIMULATION_ACTIVITY.equalsIgnoreCase(type) ) {
    			SimulationActivity activity = new SimulationActivity(parentId);
    			String parameters = activity.getAttributeDefinition(context);
    			Document document = XmlTableUtil.parseattributeXML(parameters);
    			Element eltAttrDef = document.getDocumentElement();
    			Element eltGateways = W3CUtil.findElement(eltAttrDef, "/FlowItem/Gateways");
    			// When the Definition has no Gateways element yet, one is appended to the root,
    			// and the same path is searched again to pick it up.
    			if( eltGateways == null ) {
    				// No Gateways element exists so we create one and look it up again
    				document.getDocumentElement().appendChild(document.createElement("Gateways"));
    				eltGateways = W3CUtil.findElement(eltAttrDef, "/FlowItem/Gateways");
    			}
    			
    			Element eltGateway = document.createElement("Gateway");
    			//changing the ActId to ensure Uniqueness
    			//1- Check if ActId exists in the input
    			//2- Use ActId if exists otherwise use UUID.
    			if (gatewayId == null || gatewayId.isEmpty() || gatewayId.equals("")){
    				// A generated id is the one stored in the XML, passed to setActId and
    				// addGateway, and returned in the Datagroup's id element, so the caller learns
    				// it from the response.
    				gatewayId = "Gateway"+UUID.randomUUID().toString();
    			}
    			eltGateway.setAttribute("name", title);
    			eltGateway.setAttribute("id", gatewayId);
    			eltGateway.setAttribute("xsi:type", "wfcmm:gatewayType");
    			eltGateways.appendChild(eltGateway);  	

    			// Every new gateway gets the nesting Gateway > GatewayConfig > Properties >
    			// Property, where the Property is named ViewData and has type aggregate.
    			Element eltGatewayConfig = document.createElement("GatewayConfig");
    			eltGateway.appendChild(eltGatewayConfig);
    			
    			Element eltProperties = document.createElement("Properties");
    			eltGatewayConfig.appendChild(eltProperties);
    			
    			Element eltProperty = document.createElement("Property");
    			eltProperty.setAttribute("name", "ViewData");
				eltProperty.setAttribute("type", "aggregate");
    			eltProperties.appendChild(eltProperty);
        			
    			W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", document);
    			    			   	
    			// The activity receives the possibly generated gatewayId through setActId and then
    			// addGateway, both after the Definition has been saved.
    			activity.setActId(gatewayId);		

    			activity.addGateway(context,gatewayId);	     			
    			
    			if (sequenceFlows!= null && !sequenceFlows.equals("") && sequenceFlows.length() > 0)  
        			updateSeqFlows(context,parentId,sequenceFlows);
    			
				Dataelement eltCestamp =  new Dataelement();
				FieldValue cestampValue = new FieldValue();
				cestampValue.setValue(activity.getInfo(context,"cestamp"));
				eltCestamp.getValue().add(cestampValue);
				dataelements.put("cestamp",eltCestamp);
				
    			Dataelement eltId = new Dataelement();
				FieldValue idValue = new FieldValue();
				idValue.setValue(gatewayId);
  				eltId.getValue().add(idValue);
  				dataelements.put("id",eltId);
    			
    		}else if (TYPE_SIMULATION.equalsIgnoreCase(type)){
    			Simulation simulation = new Simulation(parentId);
    			String parameters = simulation.getAttributeDefinition(context);
    			Document document = XmlTableUtil.parseattributeXML(parameters);
    			Element eltAttrDef = document.getDocumentElement();
    			Element eltGateways = W3CUtil.findElement(eltAttrDef, "//Gateways");
    			if( eltGateways == null ) {
    				// No Gateways element exists so we create one and look it up again
    				document.getDocumentElement().appendChild(document.createElement("Gateways"));
    				eltGateways = W3CUtil.findElement(eltAttrDef, "//Gateways");
    			}    			
    			Element eltGateway = document.createElement("Gateway");

    			//changing the ActId to ensure Uniqueness
    			//1- Check if ActId exists in the input
    			//2- Use ActId if exists otherwise use UUID.
    			if (gatewayId == null || gatewayId.isEmpty() || gatewayId.equals("")){
    				gatewayId = "Gateway"+UUID.randomUUID().toString();
    			}
    			eltGateway.setAttribute("name", title);
    			eltGateway.setAttribute("id", gatewayId);
    			eltGateway.setAttribute("xsi:type", "wfcmm:gatewayType");
    			eltGateways.appendChild(eltGateway);    			    			
    			
    			Element eltGatewayConfig = document.createElement("GatewayConfig");
    			eltGateway.appendChild(eltGatewayConfig);
    			
    			Element eltProperties = document.createElement("Properties");
    			eltGatewayConfig.appendChild(eltProperties);
    			
    			Element eltProperty = document.createElement("Property");
    			eltProperty.setAttribute("name", "ViewData");
				eltProperty.setAttribute("type", "aggregate");
    			eltProperties.appendChild(eltProperty);
    			
    			W3CUtil.saveXMLIntoAttribute(context, simulation, "Definition", document);
    			    			   	
    			simulation.setActId(gatewayId);				     			
    			// addGateway follows setActId here as well, with the same gatewayId that was
    			// written into the XML.
    			simulation.addGateway(context,gatewayId);
    			
    			if (sequenceFlows!= null && !sequenceFlows.equals("") && sequenceFlows.length() > 0)  
        			updateSeqFlows(context,parentId,sequenceFlows);
    			
				Dataelement eltCestamp =  new Dataelement();
				FieldValue cestampValue = new FieldValue();
				cestampValue.setValue(simulation.getInfo(context,"cestamp"));
				eltCestamp.getValue().add(cestampValue);
				dataelements.put("cestamp",eltCestamp);
				
    			Dataelement eltId = new Dataelement();
				FieldValue idValue = new FieldValue();
				idValue.setValue(gatewayId);
  				eltId.getValue().add(idValue);
  				dataelements.put("id",eltId);
    		}	
		}
		// The same Datagroup instance is returned. For DELETE and CREATE on a known parent type,
		// it now holds the updated cestamp and id elements.
		return datagroup;      		
    }
}
