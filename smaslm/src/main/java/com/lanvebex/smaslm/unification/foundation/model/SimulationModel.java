/*
 * Wraps a simulation business object, identified by its id, and turns its stored XML definition
 * into a tree that can be sent out as JSON. The id constructor reads the stamp and parses the
 * definition and parameters attributes straight away. The JSON constructor keeps only the id and
 * stamp. populate reads the definition again and builds the sequence-flow subtree when asked for
 * it. Call populate before getJSONRepresentation, or the output has no sequence flows.
 */
package com.lanvebex.smaslm.unification.foundation.model;

import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SimulationModel extends SMASLMBOModel {
    private DataFlowsModel dataFlows = null;
    private Document definitionDoc = null;
    private Document parametersDoc = null;
    private String title = null;
    private String simulationKind = null;
    private String internalid = null;
    private String firstChildID = null;
    private String cestamp = null;
    private SequenceFlowsModel sequenceFlowsModel = null;

    public SimulationModel(Context context, String id) throws Exception {
        this.id = id;
        domObj = new DomainObject(this.id);

        StringList selectList = new StringList();
        selectList.add("cestamp");
        selectList.add(SELECT_ATTRIBUTE_DEFINITION);
        selectList.add(SELECT_ATTRIBUTE_PARAMETERS);

        // getInfo returns the values keyed by the same select strings used to build the list, so
        // each get uses the constant that was added.
        Map<String, String> info = domObj.getInfo(context, selectList);
        cestamp = (String) info.get("cestamp");
        definitionDoc =  XMLUtil.parseXML((String)info.get(SELECT_ATTRIBUTE_DEFINITION));
        parametersDoc = XMLUtil.parseXML((String)info.get(SELECT_ATTRIBUTE_PARAMETERS));


    }

    /**
     * Reads only "details.id" and "details.cestamp", matching the shape getJSONRepresentation
     * writes. Both documents stay null, but populate still works because it relies only on id.
     */
    public SimulationModel(Context context, JSONObject jsonRep) throws Exception {
        JSONObject details = jsonRep.getJSONObject("details");
        cestamp = details.getString("cestamp");
        id = details.getString("id");


    }

    public String getCestamp() {
        return cestamp;
    }
    public String getId() {
        return id;
    }

    // This is the entry point to build the tree.
    public void populate(Context context, String[] branches) throws Exception {
        // get the XML definition for this simulation
        domObj = new DomainObject(this.id);
        StringList selectList = new StringList();
        selectList.add(SELECT_ATTRIBUTE_DEFINITION);
        selectList.add(SELECT_ATTRIBUTE_PARAMETERS);



        Map<String, String> info = domObj.getInfo(context, selectList);


        // Parsing again replaces any definition loaded by the id constructor, so the tree reflects
        // the object's current definition.
        definitionDoc =  XMLUtil.parseXML((String)info.get(SELECT_ATTRIBUTE_DEFINITION));


        // branches must not be null. Names other than "sequenceFlows" are ignored, and a repeated
        // name rebuilds the model.
        for (String branch : branches) {
            if (branch.equals("sequenceFlows")) {
                Element rootElement = definitionDoc.getRootElement();
                firstChildID = rootElement.getAttributeValue("firstChildID");
                Element sequenceFlowsElement = rootElement.getChild("SequenceFlows");
                sequenceFlowsModel = new SequenceFlowsModel(firstChildID, sequenceFlowsElement);
            }

        }
    }

    @Override
    public JSONObject getJSONRepresentation() throws MatrixException {
        JSONObject jsonObject = new JSONObject();
        JSONObject details = new JSONObject();

        details.put("id", id);
        details.put("cestamp", cestamp);
        details.put("internalid", internalid);
        // The "sequenceFlows" key appears only after populate has been given the "sequenceFlows"
        // branch.
        if (sequenceFlowsModel != null) {
            details.put("sequenceFlows", sequenceFlowsModel.getJSONRepresentation());
        }
        jsonObject.put("type", "Simulation");
        jsonObject.put("details", details);

        return jsonObject;
    }

}
