/*
 * Creates, extends and reads simulation traces. A trace is a path owned by a simulation job that
 * links a simulation (element 0) to an object (element 1) and stores an XML definition listing the
 * object, its files and the steps that produced them. createTraces calls createTrace once per
 * trace model. createTrace uses getTraceId to look for a matching path on the job; if one exists
 * it appends to the stored XML through updateDefinitionXML, otherwise it builds new XML with
 * buildDefinitionXML and adds a path. getJobDetails works the other way: getTraces gathers the
 * job's definitions by object id, and the file and step elements written by addFileElement and
 * addStepElement are read back into JSON.
 */
package com.lanvebex.smaslm.matrix.server.traceability;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.FileUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.SlmUtil;
import com.lanvebex.smaslm.matrix.server.traceability.model.FileModel;
import com.lanvebex.smaslm.matrix.server.traceability.model.ObjectTraceContentsModel;
import com.lanvebex.smaslm.matrix.server.traceability.model.TraceModel;
import com.lanvebex.smaslm.matrix.server.traceability.model.TracesModel;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Path;
import matrix.db.PathWithSelect;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides methods to create and maintain simulation traces
 */
public class TraceUtil implements TraceConstants {

    public static final String TYPE_SIMULATION_DOCUMENT_COMMON = "Document";


    /**
     * Creates simulation traces for given simulation object
     *
     * @param context
     * @param model contains all the required content to creates all the simulation traces for simulation activity
     * @throws matrix.util.MatrixException
     * @throws java.lang.Exception
     * @return list of strings containing simulation trace ids
     */
    public static StringList createTraces(Context context, TracesModel model) throws matrix.util.MatrixException, Exception {
        // Job, simulation, purpose and step values are shared by every trace built in this call;
        // only the TraceModel passed to createTrace changes from one iteration to the next.
        String jobId = model.getJobId();  // Simulation Job from which simulation activity came from
        String SIMULATIONId = model.getSIMULATIONId();
        String purpose = model.getPurpose();
        String stepId = model.getStepId();
        String stepName = model.getStepName();
        String runNumber = model.getRunNumber();

        // One id is returned per trace model, in model order, whether the trace was newly created
        // or already existed.
        StringList traceIDs = new StringList();
        int numberOfTraces = model.getNumberOfModels();
        // A model with zero trace models returns an empty list without touching the database.
        for ( int i = 0; i < numberOfTraces; i++ ) {
            String traceId = createTrace(context, jobId, SIMULATIONId, purpose,
                                         model.getTraceModel(i), stepId, stepName, runNumber);
            traceIDs.add(traceId);
        }
        return traceIDs;
    }

    /**
     * this method does the following: <br>
     * checks if trace already exists <br>
     * if exists, updates all the required attributes like definition <br>
     * if not, creates trace with all the required attributes
     *
     * @param context
     * @param jobId
     * @param SIMULATIONId
     * @param purpose one of the enumeration value in the class TraceConstants
     * @param model contains simulation trace content
     * @throws matrix.util.MatrixException
     * @throws java.lang.Exception
     * @return returns trace id
     */
    public static String createTrace(Context context, String jobId, String SIMULATIONId, String purpose,
                                     TraceModel model, String stepId, String stepName, String runNumber) throws matrix.util.MatrixException, Exception {
        // A non-null id means the job already owns a trace path with the same purpose, simulation
        // physical id and object physical id. That path is extended instead of a second one being
        // added.
        String traceId = getTraceId(context, jobId, SIMULATIONId, purpose, model);
        if ( traceId != null ) {
            // modify simulation trace definition
            PathWithSelect pathWithSelect = (PathWithSelect) Path.getSelectPathData(context,
                                                                   new String[] { traceId }, StringList.create(new String[] { SELECT_ATTRIBUTE_DEFINITION }), false).get(0);
            // The stored XML is parsed again and new file or step nodes are appended to it, so
            // steps recorded by earlier runs stay in the definition.
            String definition = updateDefinitionXML(context, pathWithSelect.getSelectData(SELECT_ATTRIBUTE_DEFINITION), model, stepId, stepName, runNumber);
            // Only the definition attribute is rewritten on update. The purpose, relationship UUID
            // and update stamp set when the path was created are left as they were.
            AttributeList attrList = new AttributeList();
            attrList.add(new Attribute(new AttributeType(ATTRIBUTE_DEFINITION), definition));
            pathWithSelect.setAttributeValues(context, attrList);
        } else {
            /*
             * new trace required, create one...
             * get business object info
             */
            StringList selects = StringList.create(new String[]
                                                   { "type", "physicalid",
                                                     "logicalid", "majorid",
                                                     "updatestamp", "cestamp"
                                                   });

            String objectId = model.getObjectId();
            // Both objects are read in one call; the code relies on the results coming back in the
            // order of the id array, with the simulation at index 0 and the trace object at index
            // 1.
            BusinessObjectWithSelectList infoList = BusinessObject.getSelectBusinessObjectData(context, new String[] { SIMULATIONId, objectId }, selects);

            BusinessObjectWithSelect simulationInfo = (BusinessObjectWithSelect) infoList.get(0);
            BusinessObjectWithSelect objectInfo = (BusinessObjectWithSelect) infoList.get(1);

            String simulationType = simulationInfo.getSelectData("type");
            String simulationPid = simulationInfo.getSelectData("physicalid");

            // The ids and update stamp used for path element 0 are all taken from the simulation's
            // own select data.
            String objectMinorId = simulationInfo.getSelectData("majorid");
            String objectLogicalId = simulationInfo.getSelectData("logicalid");
            String objectUpdateStamp = simulationInfo.getSelectData("updatestamp");

            String objectType = objectInfo.getSelectData("type");
            String objectPId = objectInfo.getSelectData("physicalid");
            String objectMajorId = objectInfo.getSelectData("majorid");
            String objectLId = objectInfo.getSelectData("logicalid");
            String objectUpdateStamp2 = objectInfo.getSelectData("updatestamp");
            // The object's cestamp is later stored as the path's update-stamp attribute.
            String objectEffectivityStamp = objectInfo.getSelectData("cestamp");

            // if the type is "Simulation Activity", then use "Simulations" instead while creating trace.
            if ( simulationType.equals(TYPE_SIMULATION_ACTIVITY) )
                simulationType = TYPE_SIMULATIONS;

            // Element 0 is the simulation and element 1 the object. getTraceId matches on exactly
            // these positions, so swapping them would stop existing traces from being found and
            // would cause duplicate paths.
            Path.Element e1 = new Path.Element(0, simulationType, simulationPid, objectMinorId, objectLogicalId, objectUpdateStamp, true);
            Path.Element e2 = new Path.Element(1, objectType, objectPId, objectMajorId, objectLId, objectUpdateStamp2, true);

            Path.Element[] elements = { e1, e2 };

            // The definition is built before the path exists, so a failure while reading the
            // object or its files leaves no half-made path behind.
            String definition = buildDefinitionXML(context, model, stepId, stepName, runNumber);

            // set path attributes
            String pathPurpose = purpose;
            // Each new path gets its own random UUID; the update branch above never changes it.
            String relationshipUuid = UUID.randomUUID().toString();
            String effectivityStamp = objectEffectivityStamp;

            AttributeList attrList = new AttributeList();
            attrList.add(new Attribute(new AttributeType(ATTRIBUTE_DEFINITION), definition));
            attrList.add(new Attribute(new AttributeType(ATTRIBUTE_PURPOSE), pathPurpose));
            attrList.add(new Attribute(new AttributeType(ATTRIBUTE_RELATIONSHIP_UUID), relationshipUuid));
            attrList.add(new Attribute(new AttributeType(ATTRIBUTE_UPDATE_STAMP), effectivityStamp));

            // add new path
            DomainObject simulation = new DomainObject(jobId);
            // The path is added to the job, not to the simulation, which is why getTraceId lists
            // trace paths from the job object.
            traceId = simulation.addPath(context, PATHTYPE_SIMULATION_TRACE, elements, attrList);

        }
        // Returns either the id of the path that was found or the one returned by addPath.
        return traceId;
    }

    /**
     * Creates XML using Definition model
     *
     * @param context
     * @param model contains COs contents which are part of a trace
     * @throws Exception
     * @return returns Definition XML
     */
    private static String buildDefinitionXML(Context context, TraceModel model, String stepId, String stepName, String runNumber) throws Exception {
        // Step data is written only when step id, name and run number are all non-null; if any one
        // is null, no steps elements are created anywhere in the XML.
        boolean updateSteps = (stepId != null) && (stepName != null) && (runNumber != null);

        int numberOfFiles = model.getNumberOfFiles();
        String objectId = model.getObjectId();
        String objectExeOperation = null;

        // The title attribute is read with the basic fields because it is the first choice for the
        // displayName attribute.
        StringList selects = StringList.create(new String[] { "type", "name", "revision", SELECT_ATTRIBUTE_TITLE });
        DomainObject object = new DomainObject(objectId);
        Map<String, String> info = object.getInfo(context, selects);

        String objectType = info.get("type");
        String objectName = info.get("name");
        String objectRevision = info.get("revision");
        String objectDisplayName = info.get(SELECT_ATTRIBUTE_TITLE);

        Document doc = W3CUtil.newDocument();

        // The root element is named object; its displayName attribute is set last, after the
        // file-less branch may have replaced the title.
        Element obj = W3CUtil.newElement(doc, "object");
        obj.setAttribute("type", objectType);
        obj.setAttribute("name", objectName);
        obj.setAttribute("revision", objectRevision);
        /*
         * the current trace model
         *  <object type="" name="" revision="">
         *              <file>
         *  A simulation might generate results in file or can be file-less result. Hence, we create results accordingly
         *  File less result (singular)
         */
        if ( numberOfFiles == 0 ) {
            // In the file-less case the display name falls back in order: title, then the VPM name
            // attribute, then the object name. For example, a null title and an empty VPM name
            // give the object's name.
            if ( objectDisplayName == null ){
                objectDisplayName = object.getInfo(context, SELECT_ATTRIBUTE_VPM_NAME);
            }
            if ( objectDisplayName == null || objectDisplayName.isEmpty() ) {
                objectDisplayName = objectName;
            }
            /* Build steps for results obtained for the simulation step*/
            if ( updateSteps ) {
                objectExeOperation = model.getObjectExeOperation();
                Element steps = W3CUtil.newElement(obj, "steps");
                addStepElement(steps, stepId, stepName, runNumber, objectExeOperation);
            }
        } else { // Meaning, Results are file based
            // Whether the object allows file versioning is checked once for the object, not once
            // per file.
            boolean allowVersioning = CommonDocument.allowFileVersioning(context, objectId);
            for ( int i = 0; i < numberOfFiles; i++ ) {
                FileModel fileModel = model.getFileModel(i);
                String fileName = fileModel.getFileName();
                String fileVersion = fileModel.getFileVersion();

                // A version supplied by the model is kept. Only a null or empty one is replaced by
                // the version FileUtil reports for that file name. With versioning off, the
                // model's version is used as given, and a null version makes addFileElement leave
                // out the attribute.
                if ( allowVersioning == true ) {
                    HashMap<String, String> fileInfo = FileUtil.getFileVersionInfo(context, objectId, fileName);
                    if ( fileVersion == null || fileVersion.equals("") ) {
                        fileVersion = fileInfo.get("fileVersion");
                    }
                }
                /* Build files for results obtained for the simulation step*/
                Element file = addFileElement(obj, fileName, fileVersion);
                if ( updateSteps ) {
                    String fileExeOperation = fileModel.getFileExeOperation(); // obtain the execution operation
                    Element steps = W3CUtil.newElement(file, "steps");
                    addStepElement(steps, stepId, stepName, runNumber, fileExeOperation);
                }
            }
        }
        obj.setAttribute("displayName", objectDisplayName);

        // The document is serialized to the string that is stored in the trace's definition
        // attribute.
        return W3CUtil.toString(doc, false, false);
    }

    /**
     * Updates Definition XMl for a given trace.
     *
     * @param context
     * @param model contains COs files contents which are part of a trace
     * @throws Exception
     * @return returns Definition XML
     */
    private static String updateDefinitionXML(Context context, String definition, TraceModel model, String stepId, String stepName, String runNumber) throws Exception {
        // The same rule as in buildDefinitionXML applies: steps are added only when all three step
        // values are present.
        boolean updateSteps = (stepId != null) && (stepName != null) && (runNumber != null);

        Document document = W3CUtil.loadXml(definition);

        String objectId = model.getObjectId();
        int count = model.getNumberOfFiles();
        // A file-less update appends one step under the first steps element in the document. When
        // the count is zero but no step data is given, the else branch runs its loop zero times
        // and the XML comes back unchanged.
        if ( count == 0 && updateSteps ) {
            // add steps node
            Element objectStepElem = W3CUtil.findElement(document, "//steps");
            String objectExeOperation = model.getObjectExeOperation();
            addStepElement(objectStepElem, stepId, stepName, runNumber, objectExeOperation);
        } else {
            // Version resolution works as in buildDefinitionXML. Here the resolved version also
            // becomes part of the file lookup, so it decides whether an existing file element is
            // reused.
            boolean allowVersioning = CommonDocument.allowFileVersioning(context, objectId);
            for ( int i = 0; i < count; i++ ) {
                FileModel fileModel = model.getFileModel(i);
                String fileName = fileModel.getFileName();
                String fileVersion = fileModel.getFileVersion();
                if ( allowVersioning == true ) {
                    HashMap<String, String> fileInfo = FileUtil.getFileVersionInfo(context, objectId, fileName);
                    if ( fileVersion == null || fileVersion.equals("") ) {
                        fileVersion = fileInfo.get("fileVersion");
                    }
                }
                Element fileElem = null;
                // The lookup is made only when steps are to be added. Without step data, fileElem
                // stays null and each file in the model is appended as a new file element.
                if ( updateSteps ) {
                    // Files are matched by name, and also by version when versioning is on. For
                    // example, name a.txt with version 2 produces //file[@name="a.txt" and
                    // @fileVersion="2"].
                    String xpath = "//file[@name=" + toXPathLiteral(fileName);
                    if ( allowVersioning ) {
                        xpath += " and @" + "fileVersion" + "=" + toXPathLiteral(fileVersion);
                    }
                    xpath += "]";
                    fileElem = W3CUtil.findElement(document, xpath);
                }
                Element stepsElem = null;
                if ( fileElem != null ) {
                    // A matched file reuses its existing steps child, and the new step is appended
                    // after the earlier ones.
                    stepsElem = W3CUtil.getChildElement(fileElem, "steps");
                } else {
                    // An unmatched file, such as a new version of a name already listed, is added
                    // under the root object element.
                    Element file = W3CUtil.findElement(document, "//object");
                    file = addFileElement(file, fileName, fileVersion);
                    if ( updateSteps ) {
                        // add steps node
                        stepsElem = W3CUtil.newElement(file, "steps");
                    }
                }
                // add step element
                if ( updateSteps ) {
                    String fileExeOperation = fileModel.getFileExeOperation();
                    // The operation recorded is the file's own execution operation, not the
                    // object's.
                    addStepElement(stepsElem, stepId, stepName, runNumber, fileExeOperation);
                }
            }
        }
        return W3CUtil.toString(document, false, false);
    }

    /**
     * Quotes a value as an XPath string literal, so that quotes inside the value cannot alter the expression.
     */
    private static String toXPathLiteral(String value) {
        // String.valueOf turns a null value into the text null, so a missing version still
        // produces a well-formed literal.
        String text = String.valueOf(value);
        // Text without double quotes is simply wrapped in double quotes.
        if ( !text.contains("\"") ) {
            return "\"" + text + "\"";
        }
        // Text that contains double quotes but no single quotes is wrapped in single quotes
        // instead.
        if ( !text.contains("'") ) {
            return "'" + text + "'";
        }
        // Text with both kinds of quote is split at each double quote and rebuilt with concat,
        // with the double quote supplied as a single-quoted literal. For example, a"b'c becomes
        // concat("a", '"', "b'c").
        return "concat(\"" + text.replace("\"", "\", '\"', \"") + "\")";
    }

    /**
     * Appends a file element under the given parent. A null version leaves out the fileVersion
     * attribute, and getJobDetails treats such a file as non-versioned.
     */
    private static Element addFileElement(Element simulationObjectElem, String fileName, String fileVersion) throws Exception {
        Element fileElem = W3CUtil.newElement(simulationObjectElem, "file");
        fileElem.setAttribute("name", fileName);

        if ( fileVersion != null ) {
            fileElem.setAttribute("fileVersion", fileVersion);
        }
        return fileElem;
    }

    /**
     * Appends one step element holding id, name, run number and operation; populateStepsData reads
     * these same four attribute names back.
     */
    private static Element addStepElement(Element stepsElem, String stepId, String stepName, String runNumber, String fileExeOperation) throws Exception {
        Element stepElem = W3CUtil.newElement(stepsElem, "step");
        stepElem.setAttribute("id", stepId);
        stepElem.setAttribute("name", stepName);
        stepElem.setAttribute("runNumber", runNumber);
        stepElem.setAttribute("operation", fileExeOperation);
        return stepElem;
    }

    /**
     * Returns the id of the existing trace of the job matching the given purpose, simulation and object, or null
     */
    private static String getTraceId(Context context, String jobId, String SIMULATIONId, String pathPurpose, TraceModel model) throws Exception {
        String traceId = null;

        // A transaction is started only when the caller has none, and the finally block commits it
        // only in that case, so a caller's own transaction is left open and uncommitted.
        boolean startTrans = !context.isTransactionActive();
        if ( startTrans )
            context.start(false);
        try {

            String objectId = model.getObjectId();
            // This select returns the ids of every path of the trace path type that the job owns.
            String pathId = "paths[" + PATHTYPE_SIMULATION_TRACE + "].path.id";
            StringList businessSelects = StringList.create(new String[] { pathId });
            BusinessObject simulationJob = new BusinessObject(jobId);
            StringList pathIds = simulationJob.select(context, businessSelects, false).getSelectDataList(pathId);

            // When the job owns no trace paths, null is returned, which tells createTrace to build
            // a new path.
            if ( pathIds == null || pathIds.isEmpty() ) {
                return traceId;
            }
            // Purpose plus the physical ids of both path elements are the three values that
            // together identify a trace.
            StringList pathSelects = StringList.create(new String[] { SELECT_ATTRIBUTE_PURPOSE, "element[0].physicalid", "element[1].physicalid" });
            for ( Iterator pathItr = Path.getSelectPathData(context, (String[]) pathIds.toArray(new String[pathIds.size()]), pathSelects).iterator(); pathItr.hasNext(); ) {
                PathWithSelect pathWithSelect = (PathWithSelect) pathItr.next();
                // The first path whose purpose and both element physical ids match is taken. A
                // match needs the passed simulation and object ids to equal those physical ids
                // exactly.
                if ( pathPurpose.equals(pathWithSelect.getSelectData(SELECT_ATTRIBUTE_PURPOSE)) && SIMULATIONId.equals(pathWithSelect.getSelectData("element[0].physicalid"))
                        && objectId.equals(pathWithSelect.getSelectData("element[1].physicalid"))) {
                    // The path's name is what is returned as the trace id.
                    traceId = pathWithSelect.getName();
                    // Returning from inside try still runs the finally block, so the transaction
                    // started here is committed.
                    return traceId;
                }
            }
        } finally {
            if ( startTrans )
                context.commit();
        }
        return traceId;
    }

    /**
     * Collects the job's trace definitions grouped by object id. A null purpose keeps every trace;
     * any other value keeps only traces with an equal purpose.
     */
    private static HashMap<String, ObjectTraceContentsModel> getTraces(Context context, String simulationPid, String purpose) throws Exception {

        HashMap<String, ObjectTraceContentsModel> traceMap = new HashMap<String, ObjectTraceContentsModel>();

        StringList objectIdList = null;
        StringList definitionList = null;
        StringList purposeList = null;

        StringBuffer whereExpr = new StringBuffer();
        StringBuffer typePattern = new StringBuffer();
        // The job is matched by physical id, with the type limited to the simulation job type.
        whereExpr.append("physicalid==").append(simulationPid);
        typePattern.append(TYPE_SIMULATION_JOB);
        StringList plainSelect = StringList.create(new String[]
                                                   { SELECT_SIM_TRACE_OBJECT_ID, SELECT_SIM_TRACE_DEFINITION, SELECT_SIM_TRACE_PURPOSE
                                                   });

        Query traceQuery = new Query();
        traceQuery.setBusinessObjectType(typePattern.toString());
        traceQuery.setWhereExpression(whereExpr.toString());
        // A transaction is started here without checking for an active one, and it is committed
        // after the iterator is closed.
        context.start(false);
        // Results are fetched in pages of 1000 objects.
        QueryIterator queryItr = traceQuery.getIterator(context, plainSelect, (short) 1000);
        try {
            // Each matching object overwrites the three lists, so when more than one object
            // matches, only the last object's lists are used.
            while ( queryItr.hasNext() ) {
                BusinessObjectWithSelect bosel = queryItr.next();
                objectIdList = bosel.getSelectDataList(SELECT_SIM_TRACE_OBJECT_ID);
                definitionList = bosel.getSelectDataList(SELECT_SIM_TRACE_DEFINITION);
                purposeList = bosel.getSelectDataList(SELECT_SIM_TRACE_PURPOSE);
            }
        } finally {
            queryItr.close();
        }
        context.commit();

        String objectId = null;
        String definition = null;

        int i = 0;
        // When no job matches, the lists stay null and an empty map is returned.
        if ( objectIdList != null ) {
            Iterator objIdListItr = objectIdList.iterator();
            while ( objIdListItr.hasNext() ) {
                objectId = (String) objIdListItr.next();
                // The three select lists are parallel: index i pairs each definition and purpose
                // with the object id at the same position.
                definition = (String) definitionList.get(i);
                String curPurpose = (String) purposeList.get(i);
                // the lists are parallel, so the index advances for every entry
                i++;
                if ( purpose == null || purpose.equals(curPurpose) ) {
                    ObjectTraceContentsModel objectTraceToModel = null;
                    // Several traces for the same object share one ObjectTraceContentsModel, and
                    // each definition is passed to addContent with its own purpose.
                    if ( traceMap.containsKey(objectId) ) {
                        objectTraceToModel = traceMap.get(objectId);
                    } else {
                        objectTraceToModel = new ObjectTraceContentsModel();
                    }
                    objectTraceToModel.addContent(curPurpose, definition);
                    traceMap.put(objectId, objectTraceToModel);
                }
            }
        }
        return traceMap;
    }

    /**
     * Returns a JSON array string with one entry per traced object. Each entry holds the object
     * id, type, name and revision, the trace purpose, and a fileInfo array merged from all of that
     * object's input and output definitions.
     */
    public static String getJobDetails(Context context, String jobId, String purpose) throws matrix.util.MatrixException, Exception {

        JSONArray data = new JSONArray();
        // The job's physical id is passed on because getTraces matches the job on physicalid.
        String simulationPid = SlmUtil.getPhysicalId(context, jobId);
        Map<String,ObjectTraceContentsModel> traceMap = getTraces(context, simulationPid, purpose);
        Set<String> keys = traceMap.keySet();

        for(String key: keys){
            ObjectTraceContentsModel objectTraceToModel = traceMap.get(key);
            StringList inputContentsList = objectTraceToModel.getInputContents();
            StringList outputContentsList = objectTraceToModel.getOutputContents();
            String tracePurpose = objectTraceToModel.getPurpose();
            int inCount = inputContentsList.size();
            int outCount = outputContentsList.size();

            Map<String,Object> objMap = new HashMap<String,Object>();
            String type="";
            String name="";
            String revision="";
            // Type, name and revision come from the root element of the first input definition, or
            // from the first output definition when there are no inputs.
            if(inCount>0){
                String inputXml = (String)inputContentsList.get(0);
                Document inputDocXml = W3CUtil.loadXml(inputXml);
                Element objectElem = (Element)inputDocXml.getFirstChild();
                type = objectElem.getAttribute("type");
                name = objectElem.getAttribute("name");
                revision = objectElem.getAttribute("revision");
                objMap.put("objectId", key);
                objMap.put("type", type);
                objMap.put("name", name);
                objMap.put("revision", revision);
            }else{
                String outputXml = (String)outputContentsList.get(0);
                Document outputDocXml = W3CUtil.loadXml(outputXml);
                Element objectElem = (Element)outputDocXml.getFirstChild();
                type = objectElem.getAttribute("type");
                name = objectElem.getAttribute("name");
                revision = objectElem.getAttribute("revision");
                objMap.put("objectId", key);
                objMap.put("type", type);
                objMap.put("name", name);
                objMap.put("revision", revision);
            }

            // dataObj is built from objMap before any files are merged; purpose and fileInfo are
            // added to it after both passes.
            JSONObject dataObj = new JSONObject(objMap);
            // tempMap merges file entries across all definitions of one object. The key is the
            // file name with the version appended, so a.txt at version 2 keys as a.txt2 and an
            // unversioned a.txt keys as a.txt.
            Map<String,JSONObject> tempMap = new HashMap<String,JSONObject>();
            for ( int i = 0; i < inCount; i++ ) {
                String inputXml = (String)inputContentsList.get(i);
                Document inputDocXml = W3CUtil.loadXml(inputXml);
                Element objectElem = (Element)inputDocXml.getFirstChild();
                String objectType = objectElem.getAttribute("type");
                NodeList childrenNodes = objectElem.getChildNodes();
                int childrenLength = childrenNodes.getLength();
                if ( childrenLength > 0 ){
                    for(int j=0;j<childrenLength;j++){

                        // Each child of the object element is read as a file element, following
                        // the layout written by addFileElement.
                        Element fileElem = (Element)childrenNodes.item(j);
                        boolean versionedFile = fileElem.hasAttribute("fileVersion");
                        String nameRevKey = fileElem.getAttribute("name");
                        String fileVer;
                        if(versionedFile){
                            fileVer = fileElem.getAttribute("fileVersion");
                            nameRevKey= nameRevKey+fileVer;
                        }
                        // In the input pass the first entry for a key is kept, and later entries
                        // with the same key are skipped.
                        if ( !tempMap.containsKey(nameRevKey) ){

                            JSONObject fileObj = new JSONObject();
                            String fName = fileElem.getAttribute("name");

                            fileObj.put("fileName", fName);
                            fileObj.put("purpose", "input");
                            if(versionedFile){
                                fileVer = fileElem.getAttribute("fileVersion");
                                // An empty version attribute skips the version lookup, so the
                                // entry holds only name, purpose and steps.
                                if(!"".equals(fileVer)){
                                    String versionId="";
                                    String lrevisionId="";
                                    String fileModified="";
                                    String fileSize="";
                                    String fileFormat ="";
                                    String fileCreated="";
                                    // Lookup failures are caught, so a file whose details cannot
                                    // be found keeps empty strings for them instead of failing the
                                    // whole response.
                                    try {
                                        HashMap<String, String> fileInfo = FileUtil.getFileVersionInfo(context, key, fName, fileVer);
                                        versionId= fileInfo.get("fileContainerDocId");
                                        lrevisionId= fileInfo.get("fileContainerDocLRevId");
                                        fileModified = fileInfo.get("fileModified");
                                        fileSize = fileInfo.get("fileSize");
                                        fileFormat = fileInfo.get("fileFormat");
                                        fileCreated = fileInfo.get("fileContainerDocOriginated");
                                    }
                                    catch (Exception e) {
                                        System.out.println(e.getStackTrace());
                                    }
                                    fileObj.put("fileVersion",fileVer);
                                    fileObj.put("versionId",versionId);
                                    fileObj.put("fileId",lrevisionId);
                                    fileObj.put("fileFormat",fileFormat);
                                    fileObj.put("fileSize",fileSize);
                                    fileObj.put("fileModified",fileModified);
                                    fileObj.put("fileCreated",fileCreated);
                                }
                                populateStepsData(fileObj, fileElem);

                            }else{
                                //non-versioned
                                String versionId="";
                                String lrevisionId="";
                                String fileModified="";
                                String fileSize="";
                                String fileFormat ="";
                                String fileCreated="";

                                try {
                                    // For a non-versioned file, the detail fields are put into the
                                    // entry only if the lookup succeeds.
                                    HashMap<String, String> fileInfo = FileUtil.getNonVersionedFileInfo(context, key, fName);
                                    fileModified = fileInfo.get("fileModified");
                                    fileSize = fileInfo.get("fileSize");
                                    fileFormat = fileInfo.get("fileFormat");
                                    fileCreated = fileInfo.get("fileContainerDocOriginated");

                                    fileObj.put("fileFormat",fileFormat);
                                    fileObj.put("fileSize",fileSize);
                                    fileObj.put("fileModified",fileModified);
                                    fileObj.put("fileCreated",fileCreated);
                                }
                                catch (Exception e) {
                                    System.out.println(e.getStackTrace());
                                }

                                populateStepsData(fileObj, fileElem);

                            }

                            tempMap.put(nameRevKey,fileObj);

                        }
                    }
                }
            }

            // The output pass walks output definitions in the same way and merges them into the
            // same tempMap.
            for ( int i = 0; i < outCount; i++ ) {
                String outputXml = (String)outputContentsList.get(i);
                Document outputDocXml = W3CUtil.loadXml(outputXml);
                Element objectElem = (Element)outputDocXml.getFirstChild();
                String objectType = objectElem.getAttribute("type");
                NodeList childrenNodes = objectElem.getChildNodes();
                int childrenLength = childrenNodes.getLength();
                if ( childrenLength > 0 ){
                    for(int j=0;j<childrenLength;j++){
                        Element fileElem = (Element)childrenNodes.item(j);
                        boolean versionedFile = fileElem.hasAttribute("fileVersion");
                        String nameRevKey = fileElem.getAttribute("name");
                        String fileVer;
                        if(versionedFile){
                            fileVer = fileElem.getAttribute("fileVersion");
                            nameRevKey= nameRevKey+fileVer;
                        }
                        // A key already seen in an input definition becomes both. For example,
                        // a.txt listed in both an input and an output definition ends with purpose
                        // both, while a key seen only in outputs stays output.
                        if ( tempMap.containsKey(nameRevKey) ){
                            JSONObject fileObj = (JSONObject) tempMap.get(nameRevKey);
                            String tempPurpose = (String) fileObj.get("purpose");
                            if(!tempPurpose.equalsIgnoreCase("output")){
                                fileObj.put("purpose", "both");
                                tempMap.put(nameRevKey,fileObj);
                            }
                        }else{

                            JSONObject fileObj = new JSONObject();
                            String fName = fileElem.getAttribute("name");

                            fileObj.put("fileName", fName);
                            fileObj.put("purpose", "output");
                            if(versionedFile){
                                fileVer = fileElem.getAttribute("fileVersion");
                                if(!"".equals(fileVer)){
                                    String versionId="";
                                    String lrevisionId="";
                                    String fileModified="";
                                    String fileSize="";
                                    String fileFormat ="";
                                    String fileCreated="";
                                    try {
                                        HashMap<String, String> fileInfo = FileUtil.getFileVersionInfo(context, key, fName, fileVer);
                                        versionId= fileInfo.get("fileContainerDocId");
                                        lrevisionId= fileInfo.get("fileContainerDocLRevId");
                                        fileModified = fileInfo.get("fileModified");
                                        fileSize = fileInfo.get("fileSize");
                                        fileFormat = fileInfo.get("fileFormat");
                                        fileCreated = fileInfo.get("fileContainerDocOriginated");
                                    }
                                    catch (Exception e) {
                                        System.out.println(e.getStackTrace());
                                    }
                                    fileObj.put("fileVersion",fileVer);
                                    fileObj.put("versionId",versionId);
                                    fileObj.put("fileId",lrevisionId);
                                    fileObj.put("fileFormat",fileFormat);
                                    fileObj.put("fileSize",fileSize);
                                    fileObj.put("fileModified",fileModified);
                                    fileObj.put("fileCreated",fileCreated);
                                }
                            }else{

                                //non-versioned
                                String versionId="";
                                String lrevisionId="";
                                String fileModified="";
                                String fileSize="";
                                String fileFormat ="";
                                String fileCreated="";

                                try {
                                    HashMap<String, String> fileInfo = FileUtil.getNonVersionedFileInfo(context, key, fName);
                                    fileModified = fileInfo.get("fileModified");
                                    fileSize = fileInfo.get("fileSize");
                                    fileFormat = fileInfo.get("fileFormat");
                                    fileCreated = fileInfo.get("fileContainerDocOriginated");

                                    fileObj.put("fileFormat",fileFormat);
                                    fileObj.put("fileSize",fileSize);
                                    fileObj.put("fileModified",fileModified);
                                    fileObj.put("fileCreated",fileCreated);
                                }
                                catch (Exception e) {
                                    System.out.println(e.getStackTrace());
                                }

                            }
                            // Steps are filled here for both versioned and non-versioned output
                            // files, as the input pass does in each branch.
                            populateStepsData(fileObj, fileElem);
                            tempMap.put(nameRevKey,fileObj);
                        }
                    }
                }
            }
            // Reassigning keys to the file keys does not disturb the outer for-each, which already
            // holds its own iterator over the object keys.
            keys = tempMap.keySet();
            JSONArray fileInfoArr = new JSONArray();
            for (String k : keys) {
                fileInfoArr.put(tempMap.get(k));
            }
            // The purpose comes from the object's trace model, giving a single value per object.
            dataObj.put("purpose", tracePurpose);
            dataObj.put("fileInfo", fileInfoArr);
            data.put(dataObj);
        }

        return data.toString();
    }

    /**
     * Adds a steps array to fileObj, even when it stays empty, and fills it from the step elements
     * under the file element's first child.
     */
    private static void populateStepsData(JSONObject fileObj, Element fileElem){
        JSONArray stepsArr = new JSONArray() ;
        try {
            fileObj.put("steps",stepsArr);
            NodeList childrenNodes = fileElem.getChildNodes();
            // The first child of a file element is taken to be its "steps" wrapper. A file written
            // without step data has none, and its steps array stays empty.
            Element rootStepElem = (Element)childrenNodes.item(0);
            // A null first child means the file has no steps wrapper, so fileObj keeps an empty
            // steps array.
            if (rootStepElem == null) {
                return;
            }
            childrenNodes = rootStepElem.getChildNodes();
            int length = childrenNodes.getLength();

            // Each child of the steps wrapper is read as a step; its four attributes are the same
            // names addStepElement writes.
            for ( int k = 0; k < length; k++ ) {
                Element stepElem = (Element)childrenNodes.item(k);
                JSONObject step = new JSONObject();
                // The step is added to the array before its fields are put, so its position
                // follows the order of the XML elements.
                stepsArr.put(step);
                String stepId = stepElem.getAttribute("id");
                String stepName = stepElem.getAttribute("name");
                String operation = stepElem.getAttribute("operation");
                String runNo = stepElem.getAttribute("runNumber");

                step.put("stepId", stepId);
                step.put("stepName", stepName);
                step.put("operation", operation);
                step.put("runNo", runNo);
            }
        }
        catch (MatrixException e) {
            // A MatrixException stops the filling; steps already added stay in fileObj, and the
            // method returns normally.
            e.printStackTrace();
        }

    }
}
