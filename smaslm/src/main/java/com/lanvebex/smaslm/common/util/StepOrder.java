package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.server.SimulationActivity;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the ordered list of the steps of an activity from its definition XML, one map per step,
 * ordered through TreeOrder along the sequence flows from the workflow's firstChildID.
 *
 * The steps are the Children/FlowItem elements of the activity's workflow
 * (/FlowItem/Implementations/Workflow). For a child (the steps inside a process step), the flow
 * item with the child's id holds them itself, with its own firstChildID and SequenceFlows.
 */
public class StepOrder
{
    private static final String ACTIVITY_WORKFLOW = "/FlowItem/Implementations/Workflow";

    private SimulationActivity flow = null;
    private boolean isChild = false;
    private String definition = null;
    private String childId = null;

    /**
     * @param flow the activity that holds the definition
     * @param isChild true to list the steps inside the flow item childId
     * @param definition the activity's Definition attribute
     * @param childId the flow item id, or a table row id "id~extensionName~flowItemId~objectId~Title"
     *            whose flow item id is taken
     */
    public StepOrder(SimulationActivity flow, boolean isChild, String definition, String childId)
    {
        this.flow = flow;
        this.isChild = isChild;
        this.definition = definition;
        this.childId = childId;
    }

    /**
     * Each map holds: id (the rank, from 0), oid (the flow item id), objectId (the activity id),
     * Title, description, extensionName ("" for a step without StepConfig), PauseBefore, PauseAfter
     * and, from the step's ExecutionConfig, timeOut (milliseconds) and isExecutable. Missing values
     * are "".
     */
    public MapList init(Context context) throws Exception
    {
        Document doc = W3CUtil.loadXml(definition);
        Element container;
        if (isChild) {
            // Row id example: "3~ext~fi7~obj~T" gives "fi7". An id with fewer than three parts is
            // used whole.
            String[] parts = childId.split("~");
            String flowItemId = (parts.length > 2) ? parts[2] : childId;
            // The first FlowItem with that id anywhere in the document becomes the container.
            container = W3CUtil.findElement(doc, "//FlowItem[@id='" + flowItemId + "']");
        } else {
            container = W3CUtil.findElement(doc, ACTIVITY_WORKFLOW);
        }

        // Insertion order keeps document order, so steps missing from the flows stay in document
        // order at the end. A repeated id keeps its first position and its last element.
        Map<String, Element> steps = new LinkedHashMap<String, Element>();
        for (Element step : W3CUtil.findElements(container, "./Children/FlowItem")) {
            steps.put(step.getAttribute("id"), step);
        }
        List<String> sequenceFlows = new ArrayList<String>();
        for (Element sequenceFlow : W3CUtil.findElements(container, "./SequenceFlows/SequenceFlow")) {
            // Sources and targets are appended in pairs, the layout TreeOrder expects.
            sequenceFlows.add(sequenceFlow.getAttribute("fromFlowItemID"));
            String to = sequenceFlow.getAttribute("toFlowItemID");
            // getAttribute returns "" for a missing target. That becomes null, which TreeOrder
            // reads as a flow ending the chain, while keeping the pairs aligned.
            sequenceFlows.add(to.length() == 0 ? null : to);
        }
        // Only ids of this container's children survive, so flow ids that are not steps here are
        // dropped. Unreached steps follow the ordered ones.
        List ordered = TreeOrder.getOrderedList(
                TreeOrder.getSequenceListFrom(sequenceFlows, container.getAttribute("firstChildID")),
                new ArrayList<String>(steps.keySet()));

        String objectId = flow.getId(context);
        MapList stepList = new MapList();
        for (int i = 0; i < ordered.size(); i++) {
            Element step = steps.get(ordered.get(i));
            Element stepConfig = W3CUtil.getChildElement(step, "StepConfig");
            HashMap<String, String> map = new HashMap<String, String>();
            // Rank in the returned list; the flow item id is under "oid".
            map.put("id", Integer.toString(i));
            map.put("oid", step.getAttribute("id"));
            map.put("objectId", objectId);
            map.put("Title", step.getAttribute("name"));
            map.put("description", step.getAttribute("description"));
            // getAttribute gives "" for a missing attribute, so no map value is null.
            map.put("extensionName", (stepConfig == null) ? "" : stepConfig.getAttribute("extensionName"));
            map.put("PauseBefore", step.getAttribute("pauseBefore"));
            map.put("PauseAfter", step.getAttribute("pauseAfter"));
            // findString gives "" when the property is absent.
            map.put("timeOut", W3CUtil.findString(step, "./ExecutionConfig/Properties/Property[@name='timeout']/Value"));
            map.put("isExecutable", W3CUtil.findString(step, "./ExecutionConfig/Properties/Property[@name='isExecutable']/Value"));
            stepList.add(map);
        }
        return stepList;
    }
}
