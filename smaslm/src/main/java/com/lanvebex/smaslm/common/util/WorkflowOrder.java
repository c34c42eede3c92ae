/*
 * Works out the order in which a simulation's workflow items run, and builds a row for each
 * ordered item that has one. populateOrderedList parses the simulation's Definition XML with
 * WorkflowHandler, which collects Activity and Gateway ids from SequenceFlow elements and maps
 * named gateways. getChildren then fetches the related objects and maps each one under the
 * Activity id found in its own Definition. TreeOrder turns the collected flows into the ordered id
 * list, over activities only or over activities and gateways depending on avoidGateways, and init
 * joins the ordered ids to their mapped rows. All of these share instance fields, so one instance
 * serves the one simulation set in the constructor.
 */
package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.SIMULATIONS;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import matrix.db.Context;
import matrix.util.StringList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WorkflowOrder implements SimulationConstants{
    /**
     * Result of populateOrderedList; it is empty until that has run, and each run replaces it
     * rather than appending to it.
     */
    private List orderedList = new ArrayList();
    /**
     * Rows returned by the last getChildren call, each with workflowid added and the Definition
     * select removed.
     */
    private MapList mapList = new MapList();
    /**
     * Unique Activity and Gateway ids from SequenceFlow elements, in first-seen order; used for
     * ordering when avoidGateways is false.
     */
    private StringList childList = new StringList();
    /**
     * Unique Activity ids only, in first-seen order; used for ordering when avoidGateways is true.
     */
    private StringList activityList = new StringList();
    /**
     * Every Activity or Gateway id seen as a flow end, duplicates kept, in document order; a null
     * follows the source of any flow that has no target.
     */
    private StringList sequenceFlows = new StringList();
    private SIMULATIONS concernedSIM = null;
    /**
     * Definition XML of the simulation; when it is not set through setConcernedSIMDef, it is read
     * from the simulation on the first populateOrderedList call.
     */
    private String concernedSIMDef = null;
    /**
     * Written by both handlers while parsing; getChildren reads it right after each child parse.
     */
    private String childId = "";
    /**
     * This will tell whether we need the workflow definition order of simulation runs/children(include gateways)
     * default is Gateway not in simulation run order list
     */
    private boolean avoidGateways = true ;
    /**
     * When true, WorkflowHandler also records Activity ids from Process and FlowItem elements into
     * childId.
     */
    private boolean addChild = false;

    /**
     * Only sets the simulation id; nothing is read from the database until populateOrderedList or
     * init runs.
     */
    public WorkflowOrder(String simID,boolean avoidGateways) throws FrameworkException {
        concernedSIM = new SIMULATIONS();
        concernedSIM.setId(simID);
        this.avoidGateways = avoidGateways;
    }

    public void setConcernedSIMDef(String dfn) {
        concernedSIMDef = dfn;
    }

    /**
     * Returns the last Activity id a handler stored, or the empty string if none was stored.
     */
    public String getchildId()
    {
        return this.childId;
    }


    public List getWorkflowOrderedList() {
        return orderedList;
    }
    
    /**
     * Callback for the simulation's own Definition; it fills the id lists, the flow sequence and
     * the gateway mappings as each element is met.
     */
    protected class WorkflowHandler extends DefaultHandler {
        public void startElement(String uri, String localName,String qName, Attributes attributes) {
            if (localName.equals("SequenceFlow")) {
                String fromFlowItemId = attributes.getValue("fromFlowItemID");
                String toFlowItemId = attributes.getValue("toFlowItemID");
                String[] ids = {fromFlowItemId,toFlowItemId};
                // Example: fromFlowItemID Activity1 and toFlowItemID Gateway2 append Activity1
                // then Gateway2 to sequenceFlows, add Activity1 to activityList, and add both to
                // childList if they are not already there. Ids with other prefixes are skipped.
                for (String id : ids) {
                    if (id!=null) {                    
                        if (id.startsWith("Activity")) {
                              addToActivityList(id);
                              addToChildList(id);
                              addToSequenceFlows(id);
                        }        
                        if (id.startsWith("Gateway")) {
                            addToChildList(id);
                            addToSequenceFlows(id);
                        }
                    }
                }
                
                // A flow with no target marks its Activity or Gateway source as an end, by
                // appending null right after it.
                if(null == toFlowItemId && (fromFlowItemId.startsWith("Activity") || fromFlowItemId.startsWith("Gateway"))){
                     addToSequenceFlows(null);
                }

            } else if (!("Process".equals(localName) || "FlowItem".equals(localName))){
                // Every named gateway is mapped here, whatever its position in the document.
                // init only returns the ids that appear in the ordered flow list.
                if ("Gateway".equals(localName)) {
                    String id = attributes.getValue("id");
                    String name = attributes.getValue("name");
                    if (id != null && !"".equals(id)
                            && name != null && !"".equals(name)) {
                                Map map = new HashMap();
                                map.put("workflowid", id);
                                map.put("gateName", name);
                                map.put("isGate", "true");
                                map.put("id", id);
                                map.put("level", "1");
                                workflowMapping.put(id, map);
                    }
                }
            }
            else if(addChild){
                String id=attributes.getValue("id");
                if(id.startsWith("Activity")){
                    childId = id;
            }
        }
    }
    }
    /**
     * Parses one child's definition and leaves the last FlowItem id starting with "Activity" in
     * the shared childId field. If no such item exists, childId stays empty.
     */
    protected class WorkflowChildHandler extends DefaultHandler {
        public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
            if (localName.equals("FlowItem") ) {
                
                String id=attributes.getValue("id");
                 if(id.startsWith("Activity")){
                     childId = id;
                 }
            }
        }
    }
    public void setAddChild(boolean addChild){
        this.addChild = addChild;
    }
    
    /**
     * Seen-set for childList, so an id reached by several flows is listed once.
     */
    private HashMap<String, String> childOIDS = new HashMap<String,String>();

    private void addToActivityList(String activityOid) {
        if (null == ActivityOIDS.get(activityOid)) {
            activityList.addElement(activityOid);
            ActivityOIDS.put(activityOid, activityOid);
        }
    }
    
    private void addToChildList(String childOid) {
        if (null == childOIDS.get(childOid)) {
            childList.addElement(childOid);
            childOIDS.put(childOid, childOid);
        }
    }

    /**
     * Seen-set for activityList, used the same way as childOIDS.
     */
    private HashMap<String, String> ActivityOIDS = new HashMap<String,String>();

    /**
     * No duplicate check: the same id is appended once for each flow end that names it.
     */
    private void addToSequenceFlows(String toFlowid){
        sequenceFlows.addElement(toFlowid);
    }

    /**
     * Shared by both parses here; on failure the message is printed and null is returned instead
     * of an exception.
     */
    protected static SAXParser getParser() {
        SAXParser parser = null;
        try {
            parser = W3CUtil.getSAXParser();
        } catch (Exception e) {
            System.out.println("ERROR:Parser failed to initialize!");
        }
        return parser;
    }

    /**
     * Maps a flow item id to the row init returns for it: gateway rows come from WorkflowHandler
     * and child object rows from getChildren, and a later entry with the same id replaces the
     * earlier one.
     */
    private HashMap<String, Map> workflowMapping = new HashMap<String, Map>();

    /**
     * Runs the full ordering with children, then walks orderedList and keeps only the ids that
     * have a row, adding the simulation id as parentOID and objectId to that row in place. Any
     * exception yields an empty MapList.
     */
    public MapList init(Context context){
        try {
            populateOrderedList(context,true);
            //let's populate the map
            MapList tempList = new MapList();
            Map tempMap = null;
            int size = orderedList.size();
            String flowId = "";
            for (int i=0;i < size;i++) {
                flowId = (String)orderedList.get(i);
                tempMap = workflowMapping.get(flowId);
                if (tempMap!=null) {
                    tempMap.put("parentOID", concernedSIM.getId(context));
                    tempMap.put("objectId", concernedSIM.getId(context));
                    tempList.add(tempMap);
                }
            }
            return tempList;

		} catch (Exception e) {
            return new MapList();
		}
        
    }



    /**
     * Order matters: WorkflowHandler must fill sequenceFlows, childList and activityList before
     * TreeOrder reads them, and getChildren must run before init looks up child rows. The lists
     * are not cleared here, so calling this again on the same instance appends to them.
     */
    public void populateOrderedList(Context context,boolean includeChildren) throws Exception{
        if(concernedSIMDef == null)
        {
            concernedSIMDef =
                concernedSIM.getAttributeDefinition(context);
        }
        //use a parser to search for activites recursively
    	InputSource is = new InputSource(new StringReader(concernedSIMDef));
        getParser().parse(is, new WorkflowHandler());
        if (includeChildren) {
            //ok ..now get the children of this simulation
            getChildren(context);
        }

        //ok we have the simulation runs and also the workflow order...
        //so let's get the order
        List seqOrderedList = TreeOrder.getSequenceList(
                sequenceFlows, concernedSIMDef);
        
        // Example: flows Activity1 to Gateway2 to Activity3 put Activity1, Gateway2 and Activity3
        // in childList but only Activity1 and Activity3 in activityList, so with avoidGateways
        // true Gateway2 is not among the ids handed to TreeOrder.
        if (!avoidGateways) {
            orderedList = TreeOrder.getOrderedList(seqOrderedList, childList);
        } else {
            orderedList = TreeOrder.getOrderedList(seqOrderedList, activityList);
        }
        
    }

    /**
     * Fetches objects related to the simulation through the SimulationActivity relationship with
     * the selects below, then rewrites each row with the workflow id parsed from its Definition.
     */
    public MapList getChildren(Context context) throws FrameworkException,SAXException, IOException{
        String strUpToDateSelect = SimulationUtil.getUpToDateSelect();

        String strRelPattern = SimulationUtil.getSchemaProperty(
                context, "relationship_SimulationActivity");
        String strObjectPattern = "*";
        String selAttrDefinition = SimulationUtil.getAttributeSelect(context,
                                "attribute_Definition");
        StringList objectSelects = new StringList(1);

        objectSelects.add("id");
        objectSelects.add("name");
        objectSelects.add("from.id");
        objectSelects.add("policy");
        objectSelects.add(strUpToDateSelect);
        objectSelects.add("locked");
        objectSelects.add("locker");
        objectSelects.add("owner");
        objectSelects.add("revision");
        objectSelects.add("current");
        // Definition is parsed below to find the child's workflow id
        objectSelects.add(selAttrDefinition);
        StringList relationshipSelects = new StringList();
        relationshipSelects.addElement("id[connection]");
        mapList = this.concernedSIM.getRelatedObjects(context, strRelPattern,
                        strObjectPattern, objectSelects, relationshipSelects,
                        false, true, (short) 1, null, null, 0, null, null, null);
        Iterator mapIter = this.mapList.iterator();
        MapList tempList= new MapList();
        while(mapIter.hasNext())
        {

           Map temp = (Map)mapIter.next();
        	Object attrDef_valueObj = temp.get(selAttrDefinition);
        	String attrDef_value =(String)attrDef_valueObj;
            InputSource is = new InputSource(new StringReader(attrDef_value));
            WorkflowChildHandler childHandler = new WorkflowChildHandler();
            // Reset before each parse, so a child whose Definition has no Activity FlowItem gets
            // an empty workflowid instead of the previous child's id.
            this.childId = "";
            getParser().parse(is, childHandler);
            temp.put("workflowid",this.childId);
            // The Definition is dropped from the row once parsed; only workflowid is kept.
            temp.remove(selAttrDefinition);
            // Children with no Activity id all map under the empty key, so only the last of them
            // stays in workflowMapping.
            workflowMapping.put(childId,temp);
            tempList.add(temp);

        }
        mapList = tempList;
        return mapList;
    }
}
