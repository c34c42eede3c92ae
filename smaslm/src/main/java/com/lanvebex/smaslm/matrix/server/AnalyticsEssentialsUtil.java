package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsParameter;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.fcs.mcs.Checkout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectProxy;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class including utilities used by RA related services or methods accessed from many places
 */

public final class AnalyticsEssentialsUtil implements SimulationConstants {

    /**
     * Hidden here to prevent instantiation
     */
    private AnalyticsEssentialsUtil() {
        super();
    }

    /**
     * Checkout the list of files defined in a list for code Advise
     *
     * @param context is the context used to access the database
     * @param caseId the ID of the case entity (used top access the case physical data connection)
     * @param filesToCheckout the files to checkout if found
     * @param formats the formats of the files to checkout
     * @param zipFileName the zip file name to save the checked out files
     * @return the ticket returned after the checkout function is executed.
     * @throws MatrixException is thrown by called code or earlier caught exceptions
     */
    public static TicketWrapper checkoutFiles(Context context,
            String caseId,
            String[] filesToCheckout,
            String[] formats,
            String zipFileName) throws MatrixException {
        TicketWrapper ticket = null;
        // Names and formats are paired by index, so a length mismatch is rejected before any
        // lookup.
        if (!(filesToCheckout.length == formats.length)) {
            throw new MatrixException("The file names and the file formats count do not match.");
        }
        String tenant = context.getSession().getConnectString();
        ArrayList<BusinessObjectProxy> objects = new ArrayList<BusinessObjectProxy>();

        Map<String, ?> files = AnalyticsCaseEntityWUtil.listAttachedFiles(context, caseId);
        for (int i = 0; i < filesToCheckout.length; i++) {
            // Requested names that are not attached to the case are dropped without an error.
            if (files.containsKey(filesToCheckout[i])) {
                objects.add(new BusinessObjectProxy(caseId, formats[i], filesToCheckout[i]));
            }
        } // end for (int i = 0; i < filesToCheckout.length; i++)

        // A single file is checked out on its own; two or more go into one zip, named
        // "Advise_FCS_File" when no zip name is given. When no requested file exists, the result
        // is null.
        if (objects.size() == 1) {
            ticket = Checkout.doIt(context, tenant, objects);
        } else if (objects.size() > 1) {
            ticket = Checkout.doIt(context, true, zipFileName != null && !zipFileName.isEmpty() ? zipFileName : "Advise_FCS_File", tenant, objects);
        }
        return ticket;
    } //end of method - checkoutFiles

    /**
     * Method to create the XML for a Batch model
     *
     * @param tenant is the tenant information
     * @param advisePLMHost the AdvisePLM host information
     * @param caseId the case id to check out the data
     * @param simObjects the simulation objects related to the Case to be checked out and defined in the batch
     * @param containerObjects the container objects related to the Case to be checked out and defined in the batch
     * @return the model definition
     * @throws Exception is thrown by called code or earlier caught exceptions
     */
    private static JSONObject createModelXMLForPLMBatch(String tenant,
            String advisePLMHost,
            String caseId,
            String[] simObjects,
            String[] containerObjects)
            throws Exception {
        // The root task id is also the modelId and the parentId of every child component and
        // control flow, so all of them must use this exact value.
        String id = "Batch" + UUID.randomUUID().toString();
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = documentBuilder.newDocument();

        // objectId is generated but never placed in the document.
        String objectId = "Process" + UUID.randomUUID().toString();

        Element model = doc.createElement("fiper_Model");
        model.setAttribute("rootComponentId", id);
        model.setAttribute("version", "6.418.0");
        Element modelProperties = doc.createElement("Properties");
        modelProperties.setAttribute("modelId", id);
        modelProperties.setAttribute("modelName", "AdvisePLMBatch");
        modelProperties.setAttribute("modelVersion", "6.418.0");
        model.appendChild(modelProperties);

        //control from and to
        String subObjectId = "Gateway" + UUID.randomUUID().toString();
        Element relationship1 = doc.createElement("Relationship");
        relationship1.setAttribute("child", subObjectId);
        relationship1.setAttribute("parent", id);
        Element subObject1 = doc.createElement("Component");
        subObject1.setAttribute("id", subObjectId);
        subObject1.setAttribute("name", "Gateway");
        subObject1.setAttribute("parentId", id);
        subObject1.setAttribute("type", "com.lanvebex.sma.adapter.condgateway");
        model.appendChild(relationship1);
        model.appendChild(subObject1);
        //second gateway
        String subObjectId2 = "Gateway" + UUID.randomUUID().toString();
        Element relationship2 = doc.createElement("Relationship");
        relationship2.setAttribute("child", subObjectId2);
        relationship2.setAttribute("parent", id);
        Element subObject2 = doc.createElement("Component");
        subObject2.setAttribute("id", subObjectId2);
        subObject2.setAttribute("name", "Gateway_1");
        subObject2.setAttribute("parentId", id);
        subObject2.setAttribute("type", "com.lanvebex.sma.adapter.condgateway");
        model.appendChild(relationship2);
        model.appendChild(subObject2);
        Element model1Subjobject = doc.createElement("Component");
        model1Subjobject.setAttribute("id", id);
        model1Subjobject.setAttribute("appid", caseId);
        model1Subjobject.setAttribute("name", "AdvisePLMBatch");
        // The root task is the only component with an empty parentId.
        model1Subjobject.setAttribute("parentId", "");
        model1Subjobject.setAttribute("type", "com.lanvebex.sma.adapter.Task");
        model.appendChild(model1Subjobject);

        //add variable
        Element model1Variable = doc.createElement("Variable");
        model1Variable.setAttribute("name", "fastpath");
        model1Variable.setAttribute("role", "Property");
        model1Variable.setAttribute("structure", "Scalar");
        model1Variable.setAttribute("type", "Boolean");
        Element value = createVariableValueElement(doc, "true", true);
        model1Variable.appendChild(value);

        //control flows of the task
        Element modelTask_CF = doc.createElement("Controlflow");
        modelTask_CF.setAttribute("from", "");
        modelTask_CF.setAttribute("to", subObjectId);
        modelTask_CF.setAttribute("parentId", id);
        Element modelTask_CFTwo = doc.createElement("Controlflow");
        modelTask_CFTwo.setAttribute("from", subObjectId2);
        modelTask_CFTwo.setAttribute("to", "");
        modelTask_CFTwo.setAttribute("parentId", id);
        model1Subjobject.appendChild(model1Variable);
        model1Subjobject.appendChild(modelTask_CF);
        model1Subjobject.appendChild(modelTask_CFTwo);

        JSONArray batchArray = new JSONArray();

        // Each batch hangs between the two gateways: a control flow goes from the first gateway
        // into the batch and another from the batch to the second gateway, so all batches sit side
        // by side between them.
        if (simObjects.length > 0) {
            for (int i = 0; i < simObjects.length; i++) {
                String subObjectIDToUse = "Batch_" + UUID.randomUUID().toString();
                // The grouping reads simObjects by position, so an object's batch depends on its
                // order in the input array.
                int startIndex = i;
                int len = simObjects.length;
                // more than 7 objects are split into batches of at most 5
                if (len > 7) {
                    // Past 7 objects, groups of at most 5 are taken: 8 objects give batches of 5
                    // and 3, 12 give 5, 5 and 2. With 7 or fewer, all objects go into a single
                    // batch of the full length.
                    len = (len - startIndex > 5) ? 5 : len - startIndex;
                }
                String[] temp = new String[len];
                int k = 0;
                for (int j = startIndex; j < (startIndex + len); j++, k++) {
                    // Null or empty ids leave their slot in temp as null, so the batch array keeps
                    // its length, and a null still gets joined into the "objs" list below.
                    if ((null != simObjects[j]) && (!simObjects[j].isEmpty())) {
                        temp[k] = simObjects[j];
                    }
                }
                // Advances i past the objects just taken; together with the loop's i++, the next
                // batch starts at startIndex + len. With 8 objects the first pass jumps from 0 to
                // 5.
                i += len - 1;
                Map<String, Element> map = createBatchComponent(doc, tenant, advisePLMHost, caseId, temp, subObjectId, subObjectId2, id, "simObjects", subObjectIDToUse);
                // 2 elements, ControlFlow from
                model1Subjobject.appendChild(map.get("CONTROL_FROM"));
                model1Subjobject.appendChild(map.get("CONTROL_TO"));
                model.appendChild(map.get("RELATIONSHIP"));
                model.appendChild(map.get("SUBCOMPONENT"));

                // Each batch is recorded as its component id plus its object ids joined by commas,
                // so callers can trace which objects went into which component.
                JSONObject batchObjIDs = new JSONObject();
            	StringBuilder simObjList = new StringBuilder();
            	for (String simObjID : temp) {
            		if (simObjList.length() > 0) {
            			simObjList.append(',');
            		}
            		simObjList.append(simObjID);
            	}
                batchObjIDs.put("id", subObjectIDToUse);
                batchObjIDs.put("objs", simObjList.toString());
                batchArray.put(batchObjIDs);
            }
        } // end if (simObjects.length > 0)
        // Container batches are added after all simulation batches, so both the XML components and
        // the BatchIDs entries list simulation batches first.
        if (containerObjects.length > 0) {
            for (int i = 0; i < containerObjects.length; i++) {
                String subObjectIDToUse = "Batch_" + UUID.randomUUID().toString();
                // Container objects each get a batch of their own, and null or empty entries are
                // skipped. A UUID is still drawn for a skipped entry but never used.
                if ((null != containerObjects[i]) && (!containerObjects[i].isEmpty())) {
                    String[] temp = new String[]{containerObjects[i]};
                    Map<String, Element> map = createBatchComponent(doc, tenant, advisePLMHost, caseId, temp, subObjectId, subObjectId2, id, "containerObjects", subObjectIDToUse);
                    // 2 elements, ControlFlow from
                    model1Subjobject.appendChild(map.get("CONTROL_FROM"));
                    model1Subjobject.appendChild(map.get("CONTROL_TO"));
                    model.appendChild(map.get("RELATIONSHIP"));
                    model.appendChild(map.get("SUBCOMPONENT"));
                    JSONObject batchObjIDs = new JSONObject();
                    batchObjIDs.put("id", subObjectIDToUse);
                    batchObjIDs.put("objs", containerObjects[i]);
                    batchArray.put(batchObjIDs);
                }
            }
        } // end if (containerObjects.length > 0)
        doc.appendChild(model);
        String outputXML = W3CUtil.toString(doc, false, false);
        JSONObject outputData = new JSONObject();
        outputData.put("BatchIDs", batchArray);
        outputData.put("XML", outputXML);
        return outputData;
    } //end of method createModelXMLForPLMBatch

    /**
     * Method to create the variable element
     *
     * @param doc is the XML definition
     * @param objectValue the value to add to the element
     * @param isValueCData flag to indicate if the value should appear as a CDATA section
     * @return the variable element
     */
    private static Element createVariableValueElement(Document doc,
            String objectValue,
            boolean isValueCData) {
        Element variableValueElement = doc.createElement("Value");
        if (isValueCData) {
            // The value is placed in a real CDATA section.
            variableValueElement.appendChild(doc.createCDATASection(objectValue));
        } else {
            variableValueElement.setTextContent(objectValue);
        }
        return variableValueElement;
    } //end of method createVariableValueElement

    /**
     * Method to create a scalar variable element
     *
     * @param doc is the XML definition
     * @param name is the name of the variable
     * @param role is the role in the variable
     * @param type is the variable type
     * @param mode is the variable mode
     * @param value is the object to be added as child of a scalar variable element
     * @return the scalar variable element
     */
    private static Element createScalarVariableElement(Document doc,
            String name,
            String role,
            String type,
            String mode,
            Element value) {
        String id = UUID.randomUUID().toString();
        Element variableElement = doc.createElement("Variable");
        variableElement.setAttribute("structure", "Scalar");
        variableElement.setAttribute("id", id);
        variableElement.setAttribute("name", name);
        variableElement.setAttribute("dispName", name);
        variableElement.setAttribute("role", role);
        variableElement.setAttribute("mode", mode);
        variableElement.setAttribute("type", type);
        variableElement.appendChild(value);
        return variableElement;
    } //end of method createScalarVariableElement

    /**
     * Method to create a aggregate variable element
     *
     * @param doc is the XML definition
     * @param name is the name of the variable
     * @param role is the role in the variable
     * @param type is the variable type
     * @param mode is the variable mode
     * @param value is the object to be added as child of a aggregate variable element
     * @return the aggregate variable element
     */
    private static Element createAggregateVariableElement(Document doc,
            String name,
            String role,
            String type,
            String mode,
            Element value) {
        String id = UUID.randomUUID().toString();
        Element variableElement = doc.createElement("Variable");
        variableElement.setAttribute("structure", "Aggregate");
        variableElement.setAttribute("id", id);
        variableElement.setAttribute("name", name);
        variableElement.setAttribute("dispName", name);
        variableElement.setAttribute("role", role);
        variableElement.setAttribute("mode", mode);
        variableElement.setAttribute("type", type);
        variableElement.appendChild(value);
        return variableElement;
    } //end of method createAggregateVariableElement

    /**
     * Method to create a one dimensional elements variable element
     *
     * @param doc is the XML definition
     * @param name is the name of the variable
     * @param role is the role in the variable
     * @param type is the variable type
     * @param mode is the variable mode
     * @param values are the values added as children of a one dimensional elements variable element
     * @return the one dimensional array variable element
     */
    private static Element createOneDimensionalArrayVariableElement(Document doc,
            String name,
            String role,
            String type,
            String mode,
            String[] values) {
        String id = UUID.randomUUID().toString();
        Element variableElement = doc.createElement("Variable");
        variableElement.setAttribute("id", id);
        variableElement.setAttribute("name", name);
        variableElement.setAttribute("dispName", name);
        variableElement.setAttribute("structure", "Array");
        variableElement.setAttribute("role", role);
        variableElement.setAttribute("mode", mode);
        variableElement.setAttribute("type", type);
        // dims gives the array length in brackets, for example "[3]" for three values, and each
        // value element gets a matching "[0]".."[2]" index.
        variableElement.setAttribute("dims", "[" + values.length + "]");
        for (int index = 0; index < values.length; index++) {
            Element arrayElement = createVariableValueElement(doc, values[index], true);
            arrayElement.setAttribute("index", "[" + index + "]");
            variableElement.appendChild(arrayElement);
        }
        return variableElement;
    } //end of method createOneDimensionalArrayVariableElement

    /**
     * Method to create a batch component
     *
     * @param doc is the XML definition
     * @param tenant is the tenant information
     * @param advisePLMHost the AdvisePLM host information
     * @param caseId the case id to migarte the data
     * @param batchObjIds the object IDs to migrate in one batch
     * @param componentId1 the id of the gateway the batch flows from
     * @param componentId2 the id of the gateway the batch flows to
     * @param parentId the model ID
     * @param varName the name of the array variable holding the object IDs
     * @param idToUse the id of the batch component
     * @return the map of the created control flows, relationship and component elements
     */
    private static Map<String, Element> createBatchComponent(Document doc,
            String tenant,
            String advisePLMHost,
            String caseId,
            String[] batchObjIds,
            String componentId1,
            String componentId2,
            String parentId,
            String varName,
            String idToUse) {
        Map<String, Element> map = new HashMap<String, Element>();
        String subObjectId = idToUse;
        Element subObjectCF = doc.createElement("Controlflow");
        subObjectCF.setAttribute("from", componentId1);
        subObjectCF.setAttribute("to", subObjectId);
        subObjectCF.setAttribute("parentId", parentId);

        Element subObjectTwoCF = doc.createElement("Controlflow");
        subObjectTwoCF.setAttribute("from", subObjectId);
        subObjectTwoCF.setAttribute("to", componentId2);
        subObjectTwoCF.setAttribute("parentId", parentId);

        Element relationship = doc.createElement("Relationship");
        relationship.setAttribute("child", subObjectId);
        relationship.setAttribute("parent", parentId);

        Element subObject = doc.createElement("Component");
        subObject.setAttribute("id", subObjectId);
        // The name comes from the current time in milliseconds, so two batches made in the same
        // millisecond get the same name; only the id is certain to be unique.
        String componentName = "AdvisePLMBatch" + new Date().getTime();
        subObject.setAttribute("name", componentName);
        subObject.setAttribute("parentId", parentId);
        subObject.setAttribute("type", "com.lanvebex.smacomponent.advplmbatch");
        //set Atrribute to case ID
        subObject.setAttribute("appid", caseId);
        //add caseId variable (parameters)
        Element caseIdElement = createScalarVariableElement(doc, "caseId", "Parameter", "com.engineous.datatype.String", "Input", createVariableValueElement(doc, caseId, true));
        subObject.appendChild(caseIdElement);
        //add mcsURL variable (parameter)
        Element mcsURLElement = createScalarVariableElement(doc, "mcsURL", "Parameter", "com.engineous.datatype.String", "Input", createVariableValueElement(doc, advisePLMHost, true));
        subObject.appendChild(mcsURLElement);
        //add fileDownload variable (parameter)
        Element fileDownloadElement = createScalarVariableElement(doc, "fileDownload", "Parameter", "com.engineous.datatype.String", "Input", createVariableValueElement(doc, "true", true));
        subObject.appendChild(fileDownloadElement);
        //add batchID variable (parameter)
        Element batchIDValue = createVariableValueElement(doc, idToUse, true);
        Element batchIDElement = createScalarVariableElement(doc, "batchID", "Parameter", "com.engineous.datatype.String", "Input", batchIDValue);
        subObject.appendChild(batchIDElement);
        //affinities
        if ((null != tenant) && (!tenant.isEmpty())) {
            //add host variable. It is a aggregate variable
            Element hostValue = createVariableValueElement(doc, tenant, true);
            Element hostVariable = createScalarVariableElement(doc, "Host", "Property", "com.engineous.datatype.String", "Local", hostValue);
            Element hostAggregateVariable = createAggregateVariableElement(doc, "affinities", "Property", "com.engineous.datatype.String", "Local", hostVariable);
            subObject.appendChild(hostAggregateVariable);
        }
        Element oneDimArray = createOneDimensionalArrayVariableElement(doc, varName,
                "Parameter", "com.engineous.datatype.String", "Input", batchObjIds);
        subObject.appendChild(oneDimArray);
        map.put("CONTROL_FROM", subObjectCF);
        map.put("CONTROL_TO", subObjectTwoCF);
        map.put("RELATIONSHIP", relationship);
        map.put("SUBCOMPONENT", subObject);
        return map;
    } // end of createBatchComponent method

    /**
     * Return a MapList - which holds a list of Maps, each one corresponding to the attributes of the passed businessobject
     * 
     * @param context is the context instance to access the data
     * @param busObject is the Business Object to get the attributes from
     * @return a MapList containing the Maps with the data of the attributes of the object 
     * @throws Exception when the process fails
     */
    private static MapList getAttributes(Context context, DomainObject busObject) throws Exception {
        AttributeList attrList = busObject.getAttributes(context, false).getAttributes();
        MapList detailsMapList = new MapList(attrList.size());

        for (Iterator<?> iterator = attrList.iterator(); iterator.hasNext();) {

            Attribute attribute = (Attribute) iterator.next();
            Map<String, String> attributeInfoMap = AttributeGroupsUtil.getAttributeInfo(context, attribute);
            detailsMapList.add(attributeInfoMap);
        }
        return detailsMapList;
    }

    /**
     * Return the interface name corresponding to the parameter data stored inside the object
     * 
     * @param context is the context instance to access the data
     * @param busObj is the domain object to access parameter data from
     * @return the interface name to use to access the data
     * @throws Exception when the process fails
     */
    private static String getObjectInterfaceNameForParameter(Context context, DomainObject busObj) throws Exception {
        try {
            StringList busInterfaces = busObj.getInfoList(context, "interface.name");
            if (busInterfaces.size() > 0) {
                for (int i = 0; i < busInterfaces.size(); i++) {
                    String interfName = busInterfaces.get(i).toLowerCase();
                    // The first interface whose lowercased name ends in "parameter" wins; the
                    // original casing is returned. When none matches, the result is null.
                    if (interfName.endsWith("parameter")) { // when there are several interfaces only the parameter one is used
                        return busInterfaces.get(i);
                    }
                }
            }

            return null;

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the attributes belonging to a node as a json object with the id as identifier
     * 
     * @param context is the context instance to access the data
     * @param id the id of the node
     * @param busObj the domain object of the node
     * @return the json object with the attributes and the attribute groups of the node
     * @throws Exception when the process fails
     */
    private static JSONObject getAttributesData(Context context, String id, DomainObject busObj) throws Exception {
        JSONObject attributesObject = new JSONObject();
        attributesObject.put("id", id);
        MapList attributeGroups = null;
        JSONArray resultArray = null;
        DomainObject finalObj = null;
        if (busObj.isKindOf(context, TYPE_SIMULATION_ATTRIBUTE_GROUP)) {
            //attributes are different here so a different method is needed
            resultArray = getAttributesFromAttributeGroup(context, busObj);
            attributesObject.put("attributes", resultArray);
        } else {
            // For a simulation job, the attributes are read from the first related Simulation
            // object, and mldReturn.get(0) fails if there is none. The groups below are still read
            // from the job itself.
            if (busObj.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_SimulationJob"))) {
                        StringBuilder typePattern = new StringBuilder(1);
                        typePattern.append(SimulationUtil.getSchemaProperty(context, "type_Simulation") );      
                        StringBuilder relPattern = new StringBuilder(1);
                        relPattern.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationJob"));
                        StringList slObjectSelect = new StringList();
                        slObjectSelect.add("physicalid");
                        MapList mldReturn =busObj.getRelatedObjects(context, relPattern.toString() , typePattern.toString(), slObjectSelect, null, true, false, (short)0, null, null, 0, null, null, null) ;
                        String physicalIdSimulation = (String)((Map<?, ?>)mldReturn.get(0)).get("physicalid");    
                        DomainObject doSimulation = new DomainObject(physicalIdSimulation);
                        doSimulation.open(context);
                        finalObj = doSimulation;
                    } else {
                        finalObj = busObj;
                    }
            attributeGroups = getAttributes(context, finalObj);
            resultArray = convertAttributesToRAParameters(attributeGroups, id);
            attributesObject.put("attributes", resultArray);

            JSONArray attributeGroupsTable = getAttributes(context, busObj.getObjectId());
            attributesObject.put("groups", attributeGroupsTable);
        }
        return attributesObject;
    }

    private static JSONArray getPLMAndPortParameters(Context context, DomainObject busObj) {

        JSONArray parameterArray = new JSONArray();

        try {
            /* get the parameters of 'Parameter' Interface ('id' is the key) */
            StringList busSelects = new StringList();
            busSelects.add(DomainConstants.SELECT_ID);
            busSelects.add(DomainConstants.SELECT_NAME);
            busSelects.add(DomainConstants.SELECT_TYPE);
            busSelects.add(SimulationUtil.getSelectAttributeTitleString());
            busSelects.add("physicalid");
            busSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
            busSelects.add(SELECT_ATTRIBUTE_TITLE);

            StringBuilder typePattern = new StringBuilder();
            typePattern.append(SimulationUtil.getSchemaProperty(context, "type_PlmParameter"));
            typePattern.append(",");
            typePattern.append("ParameterPort");
            // Parameters whose details fail are logged and left out; any other failure returns the
            // parameters gathered so far.
            MapList relatedObjectsList = busObj.getRelatedObjects(context, "*", typePattern.toString(), false, true, 0, busSelects, null, null, null, 0, null,
                    null, null);
            for (int i = 0; i < relatedObjectsList.size(); i++) {

                Map<?, ?> relatedObject = (Map<?, ?>) relatedObjectsList.get(i);
                XmlAnalyticsParameter paramToAdd = new XmlAnalyticsParameter();
                paramToAdd.setID((String) relatedObject.get(DomainConstants.SELECT_ID));
                paramToAdd.setPhysicalId((String) relatedObject.get("physicalid"));
                String paramNameToUse = (String) relatedObject.get(DomainConstants.SELECT_NAME);
                String VPMNameToUse = (String) relatedObject.get(SELECT_ATTRIBUTE_VPM_NAME);
                // A non-empty VPM name takes the place of the object name.
                if ((null != VPMNameToUse) && (!"".equals(VPMNameToUse))) {
                    paramNameToUse = VPMNameToUse;
                }
                String title = (String) relatedObject.get(SELECT_ATTRIBUTE_TITLE);
                // Only an empty title falls back to the name; a null title is kept.
                if ("".equals(title)) {
                    title = paramNameToUse;
                }
                paramToAdd.setName(paramNameToUse);
                paramToAdd.setTitle(title);
                paramToAdd.setObjectType("PLM_PARAMETER");

                try {

                    /* get the Parameter datas like name, description, attributes, value, units if exists etc... */
                    String[] strArray = new String[1];
                    StringList slSelectStmts = new StringList(1);
                    BusinessObjectWithSelectList physicalObjLst = null;
                    BusinessObjectWithSelect busPhysicalObj = null;
                    strArray[0] = paramToAdd.getID();
                    slSelectStmts.add(DomainConstants.SELECT_NAME);
                    physicalObjLst = BusinessObject.getSelectBusinessObjectData(context, strArray, slSelectStmts);
                    busPhysicalObj = (BusinessObjectWithSelect) physicalObjLst.getElement(0);
                    Iterator<?> attItr = busPhysicalObj.getAttributes(context).getAttributes().iterator();
                    DomainObject domObjParam = new DomainObject(busPhysicalObj.getObjectId());
                    String paramInterfaceName = getObjectInterfaceNameForParameter(context, domObjParam);
                    // If no parameter interface exists, paramInterfaceName is null, the type is
                    // not set and the attribute processing further down is used.
                    String paramType = (paramInterfaceName != null) ? paramInterfaceName.replace("Parameter", "") : null;
                    if (paramType != null) {
                        paramToAdd.setType(paramType);
                    }
                    paramToAdd.setObjective(AnalyticsCaseEntityWUtil.getParameterObjective(context, domObjParam));
                    paramToAdd.setPriority(AnalyticsCaseEntityWUtil.getParameterPriority(context, domObjParam));
                    boolean runAttributesProcessing = true;
                    String paramUnit = "";
                    boolean metthodParameterUnit = (busObj.getTypeName() == "type_TestCase" || busObj.getTypeName() == "type_Requirement");
                    if (paramInterfaceName != null) {
                        // It is a 6WTag Parameter - we try first to see if there is a specific attribute corresponding to the value asked for
                        runAttributesProcessing = false;
                        // Values are read in order 1, 2, 0; for each one found, its unit replaces
                        // the previous unit, and only an attribute whose name contains
                        // "parametervalue" sets the value.
                        int[] sourceIndexTab = new int[] { 1, 2, 0 };
                        for (int valueTypeIdx: sourceIndexTab) {
                            String attrName = AnalyticsCaseEntityWUtil.getValueMinMaxAttributeName(context, domObjParam, valueTypeIdx, paramInterfaceName);
                            String paramValue = AnalyticsCaseEntityWUtil.getParameterValue(context, domObjParam, attrName);
                            if ((attrName != null) && (paramValue != null)) {
                                // Values are stored as value#unit, so "12.5#mm" splits into the
                                // value "12.5" and the unit "mm".
                                int unitStartIdx = paramValue.indexOf('#');
                                if (unitStartIdx >= 0) {
                                    paramUnit = paramValue.substring(unitStartIdx + 1);
                                    paramValue = paramValue.substring(0, unitStartIdx);
                                }
                                if (attrName.toLowerCase().indexOf("parametervalue") >= 0) {
                                    paramToAdd.setParameterValue(paramValue);
                                }
                                paramToAdd.setUnit(paramUnit);
                            } // end if ((attrName != null) && (paramValue != null))
                        } // end for (int valueTypeIdx : sourceIndexTab)

                    } // end if (paramInterfaceName != null)
                    if (runAttributesProcessing) {
                        while (attItr.hasNext()) {
                            Attribute att = (Attribute) attItr.next();
                            String attName = att.getName();
                            String attValue = att.getValue();
                            if (attName != null) {
                                if (attName.endsWith("Value")) {
                                    paramToAdd.setParameterValue(attValue);
                                }
                            }
                        }
                    }
                    parameterArray.put(paramToAdd.toJson());
                } catch (Exception exPH) {
                    DebugUtil.dumpObject("Failed to extract details for object ", relatedObject.get("physicalid"));
                }
            }
        } catch (Exception e) {
        }
        DebugUtil.dumpObject("Parameters: ", parameterArray);

        return parameterArray;
    }

    private static JSONArray convertAttributesToRAParameters(MapList attributeObjectList, String suffix) {
        JSONArray parameterArray = new JSONArray();
        try {

            Iterator objImpactedRelsItr = null;
            objImpactedRelsItr = attributeObjectList.iterator();
            Map<?, ?> objImpactedInfoMap;
            while (objImpactedRelsItr.hasNext()) {
                XmlAnalyticsParameter paramToAdd = new XmlAnalyticsParameter();
                objImpactedInfoMap = (Map<?, ?>) objImpactedRelsItr.next();
                String nameToUse = (String) objImpactedInfoMap.get("name");
                // A missing type throws here and stops the loop; the parameters already built are
                // returned.
                String typeToUse = ((String) objImpactedInfoMap.get("type")).toUpperCase();
                String valueToUse = (String) objImpactedInfoMap.get("value");
                String attributeId = (String) objImpactedInfoMap.get("attributeId");
                // Ids are the attribute id plus "_" and the suffix, which lets getAttributes match
                // on the part before the first underscore.
                paramToAdd.setID(attributeId + "_" + suffix);
                paramToAdd.setTitle(nameToUse);
                paramToAdd.setName(nameToUse);
                paramToAdd.setType(typeToUse);
                paramToAdd.setRole((String) objImpactedInfoMap.get("inputoutput"));
                // The value falls back to the default and then to the empty string, so the
                // parameter value is never null.
                if (null != valueToUse) {
                    paramToAdd.setParameterValue(valueToUse);
                } else if ((String) objImpactedInfoMap.get("default") != null) {
                    paramToAdd.setParameterValue((String) objImpactedInfoMap.get("default"));
                } else {
                    paramToAdd.setParameterValue("");
                }
                paramToAdd.setObjectType("SIMULATION_ATTRIBUTE");
                parameterArray.put(paramToAdd.toJson());
            }
        } catch (Exception e) {
        }
        return parameterArray;
    }

    /**
     * Returns the attributes belonging to a Simulation Attribute group.
     * 
     * @param ctx the context
     * @param attrGroup the attribute group
     * @return the attributes of the group, empty if they cannot be read
     */
    private static JSONArray getAttributesFromAttributeGroup(Context ctx, DomainObject attrGroup) {
        try {

            MapList attributes = AttributeGroupsUtil.getAttributesTableFromAttributeGroup(ctx, attrGroup);
            return convertAttributesToRAParameters(attributes, attrGroup.getId());

        } catch (Exception exGA) {
            return new JSONArray();
        }
    }

    private static JSONArray getAttributes(Context context, String itemID) {
        JSONArray attrGroups = new JSONArray();
        try {
            JSONArray result = null;
            MapList attributes = AttributeGroupsUtil.getAttributesTable(context, itemID);
            result = convertAttributesToRAParameters(attributes, itemID);

                // Now look for the attributes defined in attribute groups
                JSONArray attributeGroupAttributes = null;
                AttrGroupsAssignableDomainObject elem = new AttrGroupsAssignableDomainObject(new DomainObject(itemID));
                MapList attrGroupList = AttributeGroupsUtil.getAttributeGroups(context,elem);

                for (Iterator<?> itr = attrGroupList.iterator(); itr.hasNext();) {

                    JSONObject attrGroupJSON = new JSONObject();

                    Map<?, ?> eachAttrGroup = (Map<?, ?>) itr.next();
                    String id = (String) eachAttrGroup.get("id");
                    String name = (String) eachAttrGroup.get("name");
                    attrGroupJSON.put("id", id);
                    attrGroupJSON.put("name", name);

                    attributeGroupAttributes = getAttributesFromAttributeGroup(context, new DomainObject(id));
                    JSONArray attrGrpAttributes = new JSONArray();
                    for (int i = 0; i < attributeGroupAttributes.length(); i++) {
                        JSONObject attr = attributeGroupAttributes.getJSONObject(i);
                        for (int k = 0; k < result.length(); k++) {
                            JSONObject elementAttrs = result.getJSONObject(k);
                            // Entries are matched only on the text before the first "_", so an
                            // attribute id that itself contains "_" is compared by its first
                            // segment only.
                            if (elementAttrs.getString("id").split("_")[0].equals(attr.getString("id").split("_")[0])) {
                                attrGrpAttributes.put(elementAttrs);
                            }
                        }
                    }
                    attrGroupJSON.put("attributes", attrGrpAttributes);
                    attrGroups.put(attrGroupJSON);
                }

            // Only the groups are returned; the plain attribute list in result is used just for
            // matching.
            return attrGroups;
        } catch (Exception exGA) {
            return new JSONArray();
        }
    }

    // lists the attribute groups connected to the object together with their attributes
    @Deprecated
    private static JSONArray getAttributesFromConnectedAttributeGroups(Context ctx, DomainObject attrGroupsAssignableObj) {

        JSONArray result = new JSONArray();

        try {
            MapList attrGroupList = AttributeGroupsUtil.getAttributeGroups(ctx,new AttrGroupsAssignableDomainObject(attrGroupsAssignableObj));

            Map<?, ?> eachAttrGroup = null;

            for (Iterator<?> itr = attrGroupList.iterator(); itr.hasNext();) {
                JSONObject attrGroupJSON = new JSONObject();
                eachAttrGroup = (Map<?, ?>) itr.next();
                String id = (String) eachAttrGroup.get("id");
                String name = (String) eachAttrGroup.get("name");
                attrGroupJSON.put("id", id);
                attrGroupJSON.put("name", name);
                attrGroupJSON.put("attributes", getAttributesFromAttributeGroup(ctx, new DomainObject(id)));
                result.put(attrGroupJSON);
            }
        } catch (Exception exGA) {
        }

        return result;
    }

    /**
     * Checkout the adviseCase zip file with all Analytics data tsv, json and zip files for Platform.
     *
     * @param context is the context used to access the database
     * @param caseId the ID of the case entity (used top access the case physical data connection)
     * @return the check out file information for Advise and MCS
     * @throws MatrixException is thrown by called code or earlier caught exceptions
     */
    public static String checkoutAdviseCaseData(Context context,
            String caseId) throws MatrixException {
        String checkedOutInformation = null;
        // List all files in the file container
        Map<String, ?> files = AnalyticsCaseEntityWUtil.listAttachedFiles(context, caseId);
        // Build the file list we are looking for
        final List<String> fileList = new ArrayList<String>(Arrays.asList(new String[] { "rawData.tsv", "basketData.tsv",
                "parameterHierarchy.json", "rowDescriptors.json", "formulation.json", "recommendedData.tsv" }));
        // Now check for the 'file_data' files (they need to start with 'file_data' and be ZIP files)
        for (String str : files.keySet()) {
            // A file is taken only if its name begins with "file_data" and ends in a .zip
            // extension (any case), on top of the six fixed data files.
            if (str.indexOf("file_data") == 0) {
                if (str.substring(str.lastIndexOf(".") + 1).equalsIgnoreCase("zip")) {
                    fileList.add(str);
                }
            }
        }
        // Transform the file list into an array for checkout to work
        String[] fileArray = new String[fileList.size()];
        fileList.toArray(fileArray);
        String[] formatArray = new String[fileList.size()];
        for (int i = 0; i < formatArray.length; i++) {
            formatArray[i] = "generic";
        }
        // Fixed names that are not attached are dropped by checkoutFiles; null is returned when
        // nothing matches.
        TicketWrapper ticket = checkoutFiles(context, caseId, fileArray, formatArray, caseId + ".zip");
        if (ticket != null) {
            JSONObject checkedOutJson = new JSONObject();
            checkedOutJson.put("actionURL", ticket.getActionURL());
            checkedOutJson.put("exportString", ticket.getExportString());
            checkedOutInformation = checkedOutJson.toString();
        }
        return checkedOutInformation;
    }

    /**
     * Checkout the files selected for the Advise Case
     *
     * @param context is the context used to access the database
     * @param caseId the ID of the case entity (used top access the case physical data connection)
     * @param fileList the names of the files selected to checkout
     * @return the check out file information as a JSON string, or null if nothing was checked out
     * @throws MatrixException is thrown by called code or earlier caught exceptions
     */
    public static String checkoutAdviseCaseData(Context context,
            String caseId,
            ArrayList<String> fileList) throws MatrixException {
        String checkedOutInformation = null;
        // An empty request is rejected, whereas requested names that match no attached file just
        // lead to a null result.
        if (!fileList.isEmpty()) {
            // List all files in the file container
            Map<String, ?> files = AnalyticsCaseEntityWUtil.listAttachedFiles(context, caseId);
            // Build the file list we are looking for
            final List<String> fileArray = new ArrayList<String>();
            // Now check for the files passed as parameter
            for (String str : files.keySet()) {
                if (fileList.contains(str)) {
                    fileArray.add(str);
                }
            }
            // Transform the file list into an array for checkout to work
            String[] filesToCheckout = new String[fileArray.size()];
            fileArray.toArray(filesToCheckout);
            String[] formatArray = new String[fileArray.size()];
            for (int i = 0; i < formatArray.length; i++) {
                formatArray[i] = "generic";
            }
            TicketWrapper ticket = checkoutFiles(context, caseId, filesToCheckout, formatArray, caseId + ".zip");
            if (ticket != null) {
                JSONObject checkedOutJson = new JSONObject();
                checkedOutJson.put("actionURL", ticket.getActionURL());
                checkedOutJson.put("exportString", ticket.getExportString());
                checkedOutInformation = checkedOutJson.toString();
            }
        } else {
            throw new MatrixException("Empty file list");
        }
        return checkedOutInformation;
    }

    /**
     * Create a XML document that contains the batch definition
     *
     * @param tenant is the tenant information
     * @param advisePLMHost the AdvisePLM host information
     * @param caseId the case id to check out the data
     * @param simObjects the simulation objects related to the Case to be checked out and defined in the batch
     * @param containerObjects the container objects related to the Case to be checked out and defined in the batch
     * @return a JSON object with the batch model in a
     * XML format or null if an error occurs.
     */
    public static JSONObject createPLMBatchXML(Context context,
            String tenant,
            String advisePLMHost,
            String caseId,
            String[] simObjects,
            String[] containerObjects) {
        JSONObject batchDefinition = null;
        try {
            batchDefinition = createModelXMLForPLMBatch(tenant,
                    advisePLMHost,
                    caseId,
                    simObjects,
                    containerObjects);
        } catch (Exception e) {
            batchDefinition = null;
        }
        return batchDefinition;
    } //end of method- createPLMBatchXML

    /**
     * Get JSON object for individual files attached to case.
     * e.g.
     * {"files":[
     * {
     * "name":"file_data_1.txt",
     * "exportString":"mxTicketDoCheckinId:mxTicketDoCheckinId:generic:TRUE:generic:BUS_f397368801e14ed4bad0e08374c4c13c_T_4540_251",
     * "actionUrl":"http:\/\/localhost:9000\/enovia\/lmx\/businessobject\/businessobject\/mxTicketDoCheckinId"
     * }]}
     *
     * @param context is the context used to access the database
     * @param caseId the ID of the case (used top access the case physical data connection)
     * @return JSON Object
     * @throws MatrixException is thrown by called code or earlier caught exceptions
     */
    public static JSONObject checkoutAdviseCaseFileData(Context context,
            String caseId) throws MatrixException {
        JSONArray fileList = new JSONArray();
        try {
            // List all files in the file container
            Map<String, ?> files = AnalyticsCaseEntityWUtil.listAttachedFiles(context, caseId);
            // Now check for the 'file_data' files (they need to start with 'file_data'
            for (String str : files.keySet()) {
                // Each "file_data" file gets its own checkout ticket. Any failure ends the loop,
                // and the entries gathered so far are still returned.
                if (str.indexOf("file_data") == 0) {
                    JSONObject singleFileInfo = new JSONObject();
                    String[] fileToGet = new String[] { str };
                    String[] formatToGet = new String[] { "generic" };
                    TicketWrapper ticket = AnalyticsEssentialsUtil.checkoutFiles(context, caseId, fileToGet, formatToGet, "");
                    singleFileInfo.put("name", str);
                    singleFileInfo.put("exportString", ticket.getExportString());
                    singleFileInfo.put("actionUrl", ticket.getActionURL());
                    fileList.put(singleFileInfo);
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        if (fileList.length() > 0) {
            return new JSONObject().put("files", fileList);
        }
        // With no files, "files" is set to null.
        return new JSONObject().put("files", (JSONArray) null);
    }

    /**
     * Returns the Simulation object connected to the current Advise entity.
     * 
     * @param context the context
     * @param caseId the id of the case
     * @return the physical ids of the connected objects mapped to their names, as a JSON string
     * @throws MatrixException
     */
    public static String getSimulationObjectsConnectedToCase(Context context, String caseId) throws MatrixException {

        DomainObject doCurrent = new DomainObject();
        doCurrent.setId(caseId);

        // Expand to Simulation or Designsight objects from the main object
        StringBuilder typePattern = new StringBuilder();
        String typeDesignsight = SimulationUtil.getSchemaProperty(context, "type_DesignSight");
        String typeSimulation =  SimulationUtil.getSchemaProperty(context,  "type_Simulation");
        String typePLMReference = SimulationUtil.getSchemaProperty(context,  "type_PLMReference");
        typePattern.append(typeDesignsight);
        typePattern.append(",");
        typePattern.append(typeSimulation);
        typePattern.append(",");
        typePattern.append(typePLMReference);

        // Expand through Analytics Data relationship
        StringBuilder relPattern = new StringBuilder();
        relPattern.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData"));

        StringList slObjectSelect = new StringList();
        slObjectSelect.add(DomainConstants.SELECT_ID);
        slObjectSelect.add("physicalid");
        slObjectSelect.add(SELECT_ATTRIBUTE_VPM_NAME);

        MapList mldReturn = doCurrent.getRelatedObjects(context, relPattern.toString(), typePattern.toString(), slObjectSelect, null, false, true, (short) 0, null, null, 0, null, null, null);

        // Map the physical id of each object to its name
        JSONObject jsonObjectsResponse = new JSONObject();

        for (int i = 0; i < mldReturn.size(); i++) {
            Map<?, ?> attrList = (Map<?, ?>) mldReturn.get(i);
            // Objects are keyed by physical id, so duplicates collapse into one entry; the value
            // is the VPM name.
            jsonObjectsResponse.put((String) attrList.get("physicalid"), (String) attrList.get(SELECT_ATTRIBUTE_VPM_NAME));
        }
        return jsonObjectsResponse.toString();
    }

    /**
     * Returns the attributes of the simulation stringified as a JSON object
     *
     * @param context the context
     * @param selectedDataSetsIDArray the ids of the selected data sets
     * @return
     * @throws Exception
     */
    public static String getAttributesAndPLMDataForDatasets(Context context, String[] selectedDataSetsIDArray) throws Exception {
        JSONArray result = new JSONArray();
        StringList slObjectSelect = new StringList(1);
        slObjectSelect.add("type");
        for (String id : selectedDataSetsIDArray) {
            JSONArray processParametersArray = new JSONArray();

            DomainObject busObj = new DomainObject(id);
            busObj.open(context);
            JSONObject attributesObject = new JSONObject();
            if (busObj.getTypeName().equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "type_Simulation"))) {
                // try to get the parameters
                ParameterDataAdapter adapter = ParameterUtil.getParameterData(context, id);
                if (Boolean.TRUE.equals(adapter.hasParameterList())) {
                    List<ParameterAdapter> params = Arrays.asList(adapter.getParameters());
                    for (ParameterAdapter paramAdapter: params) {
                        JSONObject param = new JSONObject();
                        param.put("name", paramAdapter.getName());
                        param.put("mode", paramAdapter.getMode());
                        param.put("subtype", paramAdapter.getSubType());
                        param.put("valuetype", paramAdapter.getValuetype());
                        param.put("Description", paramAdapter.getDescription());
                        param.put("Expression", paramAdapter.getExpression());
                        param.put("type", paramAdapter.getType());
						// Array parameters use the lowercase key "value" and default "sizable" to
						// "true"; scalar ones use the key "Value".
						if ("array".equals(paramAdapter.getValuetype())) {
							param.put("value", paramAdapter.getArrayValueList("GET"));
							param.put("arraydim", paramAdapter.getArrayDim());
							String tempInfo = paramAdapter.getArraySizable();
							if (tempInfo == null) {
								tempInfo = "true";
							}
							param.put("sizable", tempInfo);
						} else {
							param.put("Value", paramAdapter.getValue());
						}
                        param.put("id", paramAdapter.getId());
                        param.put("mode", paramAdapter.getMode());
                        processParametersArray.put(param);
                    } //end for(ParameterAdapter paramAdapter: params)
                } //end if (Boolean.TRUE.equals(adapter.hasParameterList()))
            } //end if (busObj.getTypeName().equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "type_Simulation"))
            attributesObject = getAttributesData(context, id, busObj);
            JSONArray plmParameterArray = getPLMAndPortParameters(context, busObj);
            attributesObject.put("plmParameters", plmParameterArray);
            // processParameters is only present when there are process parameters.
            if (processParametersArray.length() > 0) {
                attributesObject.put("processParameters", processParametersArray);
            } //end if (processParametersArray.length() > 0)
            result.put(attributesObject);
        } //end for (String id : selectedDataSetsIDArray)
        JSONObject resultObj = new JSONObject();
        return resultObj.put("attributesData", result).toString();
    }

    /**
     * Returns the attribute groups of the object stringified as a JSON object
     * 
     * @param ctx the context
     * @param attrGroupsAssignableObjID the associated object id
     * @return
     * @throws Exception
     */
    public static String getAttributeGroups(Context ctx, String attrGroupsAssignableObjID) throws Exception {

        AttrGroupsAssignableDomainObject attrGroupsAssignableObj = new AttrGroupsAssignableDomainObject(attrGroupsAssignableObjID);

        JSONObject result = new JSONObject();

        JSONArray attrGroupArray = new JSONArray();

        MapList attrGroupList = AttributeGroupsUtil.getAttributeGroups(ctx, attrGroupsAssignableObj);

        if (attrGroupList != null && !attrGroupList.isEmpty()) {

            for (int i = 0; i < attrGroupList.size(); i++) {

                JSONObject attrGrpObjJSON = null;
                Map<?, ?> attrGrp = (Map<?, ?>) attrGroupList.get(i);
                attrGrpObjJSON = new JSONObject();

                attrGrpObjJSON.put("id", attrGrp.get("id"));
                attrGrpObjJSON.put("type", attrGrp.get("type"));
                attrGrpObjJSON.put("name", attrGrp.get("name"));
                attrGrpObjJSON.put("revision", attrGrp.get("revision"));
                attrGrpObjJSON.put("title", attrGrp.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE));

                attrGroupArray.put(attrGrpObjJSON);
            }
        }

        result.put("attributeGroups", attrGroupArray);

        return result.toString();
    }

    /**
     * Connects attribute groups to analytics case entity
     * 
     * @param ctx the context
     * @param attrGroupAssignableObjId the associated object id
     * @param attrGroupIds - list of attribute groups to be attached
     * @return
     * @throws Exception
     */
    public static String connectAttributeGroupsToCase(Context ctx, String attrGroupAssignableObjId, String[] attrGroupIds) throws Exception {

        JSONObject result = new JSONObject();
        JSONArray attrGroupArray = new JSONArray();
        try {

            DomainObject attrGroupObj;
            AttrGroupsAssignableDomainObject domObj = new AttrGroupsAssignableDomainObject(attrGroupAssignableObjId);
            JSONObject attGrpJSON = null;
            boolean isAttrAdded = false;
            try {
                // If adding fails with a FrameworkException, the error is recorded and no group
                // details are read.
                isAttrAdded = AttributeGroupsUtil.addAttributeGroups(ctx, domObj, attrGroupIds);
            } catch (FrameworkException ex) {
                result.put("error", ex.getMessage());
            }

            if (isAttrAdded) {

                StringList attrGrpInfo = null;
                for (String id : attrGroupIds) {

                    attrGroupObj = new DomainObject();
                    attrGroupObj.setId(id);

                    attrGrpInfo = new StringList();

                    attrGrpInfo.add(DomainConstants.SELECT_TYPE);
                    attrGrpInfo.add(DomainConstants.SELECT_ID);
                    attrGrpInfo.add("physicalid");
                    attrGrpInfo.add(DomainConstants.SELECT_NAME);
                    attrGrpInfo.add(DomainConstants.SELECT_REVISION);
                    attrGrpInfo.add(DomainConstants.SELECT_OWNER);
                    attrGrpInfo.add(DomainConstants.SELECT_MODIFIED);
                    attrGrpInfo.add(DomainConstants.SELECT_DESCRIPTION);
                    attrGrpInfo.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);

                    Map<?, ?> attrObjInfo = attrGroupObj.getInfo(ctx, attrGrpInfo);

                    attGrpJSON = new JSONObject();

                    try {
                        attGrpJSON.put("title", attrObjInfo.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE));
                        attGrpJSON.put("id", attrObjInfo.get(DomainConstants.SELECT_ID));
                        attGrpJSON.put("name", attrObjInfo.get(DomainConstants.SELECT_NAME));
                        attGrpJSON.put("physicalId", attrObjInfo.get("physicalid"));
                        attGrpJSON.put("type", attrObjInfo.get(DomainConstants.SELECT_TYPE));
                        attGrpJSON.put("description", attrObjInfo.get(DomainConstants.SELECT_DESCRIPTION));
                        attGrpJSON.put("modified", attrObjInfo.get(DomainConstants.SELECT_MODIFIED));
                        attGrpJSON.put("owner", attrObjInfo.get(DomainConstants.SELECT_OWNER));
                        attGrpJSON.put("revision", attrObjInfo.get(DomainConstants.SELECT_REVISION));
                        attrGroupArray.put(attGrpJSON);
                    } catch (MatrixException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            result.put("error", "Error");
        }
        // success appears only when at least one group's details were read.
        if (attrGroupArray.length() > 0)
            result.put("success", attrGroupArray);
        return result.toString();
    }

    /**
     * Disconnects attribute group from analytics case entity
     * 
     * @param ctx the context
     * @param attrGroupsAssignableObjID the associated object id
     * @param attrGroupObjId the id of the attribute group to disconnect
     * @return
     * @throws MatrixException
     */
    public static String disconnectAttributeGroupFromCase(Context ctx, String attrGroupsAssignableObjID, String attrGroupObjId) throws MatrixException {

        JSONObject result = new JSONObject();

        try {

            AttrGroupsAssignableDomainObject attrGroupsAssignableObj = new AttrGroupsAssignableDomainObject(attrGroupsAssignableObjID);

            String[] attrGroupObjIdArr = null;
            attrGroupObjIdArr = new String[] { attrGroupObjId };
            boolean res = AttributeGroupsUtil.removeAttributeGroups(ctx, attrGroupsAssignableObj, attrGroupObjIdArr);
            if (res)
                result.put("success", true);
        } catch (FrameworkException ex) {
            ex.printStackTrace();
            result.put("error", ex.getMessage());
        }

        return result.toString();
    }

    /**
     * Gets attribute group data
     * 
     * @param ctx the context
     * @param attrGroupAssignableObjId the associated object id
     * @param attrGroupId the attribute group id
     * @return
     * @throws Exception
     */
    public static String getAttributeGroupInfo(Context ctx, String attrGroupAssignableObjId, String attrGroupId) throws Exception {

        DomainObject attrGroupObj = new DomainObject();
        attrGroupObj.setId(attrGroupId);
        StringList attrGrpInfo = new StringList();

        attrGrpInfo.add(DomainConstants.SELECT_TYPE);
        attrGrpInfo.add(DomainConstants.SELECT_ID);
        attrGrpInfo.add("physicalid");
        attrGrpInfo.add(DomainConstants.SELECT_NAME);
        attrGrpInfo.add(DomainConstants.SELECT_REVISION);
        attrGrpInfo.add(DomainConstants.SELECT_OWNER);
        attrGrpInfo.add(DomainConstants.SELECT_MODIFIED);
        attrGrpInfo.add(DomainConstants.SELECT_DESCRIPTION);
        attrGrpInfo.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
        attrGrpInfo.add(DomainConstants.SELECT_POLICY);

        Map<?, ?> attrObjInfo = attrGroupObj.getInfo(ctx, attrGrpInfo);

        JSONObject attGrpJSON = new JSONObject();

        attGrpJSON.put("title", attrObjInfo.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE));
        attGrpJSON.put("id", attrObjInfo.get(DomainConstants.SELECT_ID));
        attGrpJSON.put("name", attrObjInfo.get(DomainConstants.SELECT_NAME));
        attGrpJSON.put("physicalId", attrObjInfo.get("physicalid"));
        attGrpJSON.put("type", attrObjInfo.get(DomainConstants.SELECT_TYPE));
        attGrpJSON.put("description", attrObjInfo.get(DomainConstants.SELECT_DESCRIPTION));
        attGrpJSON.put("modified", attrObjInfo.get(DomainConstants.SELECT_MODIFIED));
        attGrpJSON.put("owner", attrObjInfo.get(DomainConstants.SELECT_OWNER));
        attGrpJSON.put("revision", attrObjInfo.get(DomainConstants.SELECT_REVISION));
        attGrpJSON.put("policy", attrObjInfo.get(DomainConstants.SELECT_POLICY));

        JSONArray attributesTable = new JSONArray();
        MapList attrGroupAttrsTable = AttributeGroupsUtil.getAttributesTable(ctx, attrGroupId);
        MapList caseAttributesTable = AttributeGroupsUtil.getAttributesTable(ctx, attrGroupAssignableObjId);

        for (Iterator<?> itr = attrGroupAttrsTable.iterator(); itr.hasNext();) {

            Map<?, ?> eachRow = (Map<?, ?>) itr.next();
            for (Iterator<?> it = caseAttributesTable.iterator(); it.hasNext();) {

                Map<?, ?> eachRowsTable = (Map<?, ?>) it.next();
                // Only the group's attributes that also appear in the object's table are reported,
                // and with the object's values.
                if (eachRow.get("id").toString().equals(eachRowsTable.get("id").toString())) {
                    JSONObject single = new JSONObject();
                    single.put("attributeId", eachRowsTable.get("attributeId"));
                    single.put("inputoutput", eachRowsTable.get("inputoutput"));
                    single.put("default", eachRowsTable.get("default"));
                    single.put("name", eachRowsTable.get("name"));
                    List<String> listChoices = (List<String>) eachRowsTable.get("choicesList");
                    JSONArray arr = new JSONArray();
                    if (listChoices != null) {
                        for (int i = 0; i < listChoices.size(); i++) {
                            arr.put(listChoices.get(i));
                        }
                    }
                    single.put("choicesList", arr);
                    single.put("description", eachRowsTable.get("description"));
                    single.put("id", eachRowsTable.get("id"));
                    single.put("valuetype", eachRowsTable.get("valuetype"));
                    single.put("choices", eachRowsTable.get("choices"));
                    single.put("type", eachRowsTable.get("type"));
                    single.put("mandatory", eachRowsTable.get("mandatory"));
                    single.put("value", eachRowsTable.get("value"));
                    single.put("minimum", eachRowsTable.get("minimum"));
                    single.put("maximum", eachRowsTable.get("maximum"));
                    attributesTable.put(single);
                }
            }

        }

        attGrpJSON.put("attributes", attributesTable);

        return attGrpJSON.toString();
    }

    /**
     * Set attribute values to placed attribute group attributes
     * 
     * @param ctx the context
     * @param id - Object id
     * @param newAttributes - HashMap of attributes
     * @return
     * @throws Exception
     *
     */
	public static String setAttributes(Context ctx, String id, HashMap<String, Object> newAttributes) throws Exception {
		JSONObject resultJsonObj = new JSONObject();
		DomainObject busobj = new DomainObject(id);
		StringList nameList = new StringList();
		for (String keyString : newAttributes.keySet()) {
			nameList.add(keyString);
		}

		AttributeList existingAttributes = busobj.getAttributes(ctx, nameList);
		AttributeList attrListToUpdate = new AttributeList();

		// Only attributes that already exist on the object are written, set to the string form of
		// the given values; unknown names are ignored.
		for (int j = 0; j < existingAttributes.size(); j++) {

			Attribute attr = (Attribute) existingAttributes.getElement(j);
			for (String attrInArrayList : newAttributes.keySet()) {
				if (attrInArrayList.equals(attr.getName())) {
					attr.setValue(String.valueOf(newAttributes.get(attrInArrayList)));
				}
			}

			attrListToUpdate.add(attr);
		}

		BusinessObject busObj = new BusinessObject(id);
		busObj.setAttributeValues(ctx, attrListToUpdate);
		resultJsonObj.put("status", "success");

		return resultJsonObj.toString();
	}

    /**
     * Returns the test cases connected to the test execution
     * {
     * [objectId] : [
     * {
     * attr1 : value1,
     * attr2 : value1,
     * attr3 : value1
     * }, ...
     * ]
     * }
     *
     * @param context the context
     * @param objectId the test execution ids
     * @return the related objects per id, or null if the expansion fails
     */
    public static Map<String, MapList> getTEConnectedTC(Context context, String[] objectId) {
        Map<String, MapList> teMap = new Hashtable<String, MapList>();

        try {
            for (String teId : objectId) {
                MapList testCases = new MapList();
                DomainObject domobj = new DomainObject(teId);
                MapList testCasesItrMapList = null;
                StringList objectSelects = new StringList();
                objectSelects.add(DomainConstants.SELECT_TYPE);
                objectSelects.add(DomainConstants.SELECT_ID);
                objectSelects.add("physicalid");
                objectSelects.add(DomainConstants.SELECT_NAME);
                objectSelects.add(DomainConstants.SELECT_REVISION);
                objectSelects.add(DomainConstants.SELECT_OWNER);
                objectSelects.add(DomainConstants.SELECT_ORIGINATED);
                objectSelects.add(DomainConstants.SELECT_MODIFIED);
                objectSelects.add(DomainConstants.SELECT_DESCRIPTION);
                objectSelects.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
                objectSelects.add(DomainConstants.SELECT_POLICY);
                objectSelects.add(DomainConstants.SELECT_CURRENT);
                objectSelects.add(DomainConstants.SELECT_VAULT);

                // The expansion goes one level out, following the test execution relationship.
                testCasesItrMapList = domobj.getRelatedObjects(context,
                        DomainConstants.RELATIONSHIP_TEST_EXECUTION_TEST_CASE,
                        DomainConstants.TYPE_TEST_EXECUTION,
                        objectSelects,
                        null,
                        true,
                        false,
                        (short) 1,
                        null,
                        null,
                        0);
                teMap.put(teId, testCasesItrMapList);
            }
        } catch (Exception ex) {
            // A failure for any id discards all results and returns null.
            teMap = null;
        }
        return teMap;
    }
}
