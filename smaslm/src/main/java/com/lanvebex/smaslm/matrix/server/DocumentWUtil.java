package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.FileUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.File;
import matrix.db.FileList;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Wraps document operations. The static methods take the context as a parameter. Only
 * getDocumentList uses the context stored by the constructor.
 */
public class DocumentWUtil extends WUtil {
    private Context context;

    public DocumentWUtil(Context context) {
        this.context = context;
    }

    /**
     * Creates a new Simulation Document
     *
     * @param context context object is initialized
     * @param title Title of the Simulation Document
     * @param type Type of the Document, allowed types are
     *            "type_SimulationDocument_Versioned",
     *            "type_SimulationDocument_NonVersioned"
     * @return JSONObject with the following attributes is returned:
     *         "id", "type" (business name), "title"
     * @throws Exception
     */
    public static String createSimulationDocument(Context context, String title, String type) throws Exception {
        JSONObject json = new JSONObject();

        if (!type.equals(TYPE_SIMULATION_DOC_VERSIONED) && !type.equals(TYPE_SIMULATION_DOC_NON_VERSIONED)) {
            throw new Exception("Given type is not Simulation Document");
        }

        CommonDocument document = (CommonDocument) DomainObject
            .newInstance(context, CommonDocument.TYPE_DOCUMENTS);

        document.createObject(context, type, SimulationUtil.getUniqueName(title, "-"),
            "-",POLICY_SIMULATION_DOCUMENT,null);

        document.setAttributeValue(context,SimulationConstants.ATTRIBUTE_TITLE,title);

        json.put("title", title);
        json.put("type", type);
        json.put("id", document.getId(context));

        return json.toString();
    }

    /**
     * This API is used to delete a simulation document
     *
     * @param context
     * @param objectID -- objectID of the simulation document to be deleted
     * @return list of rules definitions of rule categories to be deleted
     * @throws Exception
     */
    public static String deleteSimulationDocument(Context context, String objectID) throws Exception {
        MapList simCategories = new MapList();
        try {
            Simulation simulation;
            StringList selectList = new StringList();

            selectList.add("id");
            DomainObject docObj = new DomainObject(objectID);
            // The owning simulation folder is found through the Simulation Content Owned
            // relationship, followed from the document's side. From there the simulation and its
            // activities are looked up.
            Map<String,String> folderMap = docObj.getRelatedObject(context, RELATIONSHIP_SIMULATION_CONTENT_OWNED, false,
                    selectList,null);
            String simulationFolderObjectId = (String) folderMap.get("id");
            String simulationObjectId = SlmUtil.getSimulationsOidFromSimulationFoldersOid(context,
                    simulationFolderObjectId);

            simulation = new Simulation(simulationObjectId);
            MapList activitiesObj = simulation.getActivities(context);

            // Rules must be collected and removed before the document is deleted, because they are
            // found by the document id.
            simCategories = SimulationWUtil.getAllSimDataConnectionsForRules(context, activitiesObj, objectID);

            SimulationWUtil.deleteRulesDefAndSimDataConn(context, simCategories);

            try {

                BusinessObject bo = new BusinessObject(objectID);
                StringList busSelect = new StringList("id");
                String boId = bo.select(context,busSelect).getObjectId();
                SlmUtil.deleteOwnedObject(context, boId, false);

            } catch (Exception ex) {
                JSONObject jsonerror = new JSONObject();
                jsonerror.put("errorId", "BusinessObjectDeletionFailed");
                jsonerror.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.BusinessObject.DeletionFailed"));
                throw new Exception(jsonerror.toString());
            }

        } catch (Exception ex) {
            JSONObject json = new JSONObject();
            json.put("errorId", "InvalidBusinessObjectId");
            json.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.BusinessObject.InvalidId"));
            throw new MatrixException(json.toString());
        }

        ContextUtil.commitTransaction(context);
        return simCategories.toString();
    }

    /**
     * This api deletes a simulation folder
     *
     * @param context
     * @param folderOid
     * @return list of rule category object definitions to be deleted
     */
    public static String deleteSimulationFolder(Context context, String folderOid) throws Exception {

        MapList simCategories = null;
        try {

            Simulation simulation;
            StringList selectList = new StringList();

            selectList.add("id");
            String simulationFolderObjectId;
            DomainObject dmoFolder = new DomainObject(folderOid);
            Map<String,String> subFolderSimMap = dmoFolder.getRelatedObject(context, RELATIONSHIP_SIMULATION_SUB_FOLDER,
                    false, selectList,null);
            if (subFolderSimMap != null) {
                simulationFolderObjectId = subFolderSimMap.get("id");
            } else {
                Map<String,String> folderSimMap = dmoFolder.getRelatedObject(context,
                        RELATIONSHIP_SIMULATION_CATEGORY, false, selectList,null);
                simulationFolderObjectId = (String) folderSimMap.get("id");
            }
            String simulationObjectId = SlmUtil.getSimulationsOidFromSimulationFoldersOid(context,
                    simulationFolderObjectId);

            simulation = new Simulation(simulationObjectId);
            MapList activitiesObj = simulation.getActivities(context);

            simCategories = SimulationWUtil.getAllSimDataConnectionsForRules(context, activitiesObj, folderOid);

            SimulationWUtil.deleteRulesDefAndSimDataConn(context, simCategories);

            try {

                BusinessObject bo = new BusinessObject(folderOid);
                StringList busSelect = new StringList("id");
                String boId = bo.select(context,busSelect).getObjectId();
                SlmUtil.deleteOwnedObject(context, boId, false);

            } catch (Exception ex) {
                JSONObject jsonerror = new JSONObject();
                jsonerror.put("errorId", "BusinessObjectDeletionFailed");
                jsonerror.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.BusinessObject.DeletionFailed"));
                throw new Exception(jsonerror.toString());
            }

        } catch (Exception ex) {
            JSONObject json = new JSONObject();
            json.put("errorId", "InvalidBusinessObjectId");
            json.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.BusinessObject.InvalidId"));
            throw new MatrixException(json.toString());
        }

        ContextUtil.commitTransaction(context);
        return simCategories.toString();
    }

    /**
     * Gets the info of versioned file in a versioned doc.
     *
     * @param context
     * @param docId
     *            -- documentId whose file you wish to introspect
     * @return JSONArray of JSONObjects containing information about each version
     *         of the file
     * @throws Exception
     */
    public static JSONArray getFileVersionFromDocument(Context context, String docId, String fileName)
        throws Exception {
        JSONArray jsonArray = new JSONArray();

        DomainObject docObject = new DomainObject(docId);
        String docType = docObject.getInfo(context, "type");

        // Document should be a Versioned Document
        if (!(docType.equals(TYPE_SIMULATION_DOC_VERSIONED)
            || docType.equals(TYPE_SIMULATION_DOCUMENT) )) {
            JSONObject jsonerror = new JSONObject();
            jsonerror.put("errorId", "notVersionedDoc");
            jsonerror.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.SimulationDocument.NotVersionDocument"));
            throw new MatrixException(jsonerror.toString());
        }

        MapList fileVersionList = null;
        // With no file name, the versions of all files are flattened into one list. That list is
        // empty, not null, when the document has no files.
        if (fileName == null || fileName.equals("")) {
            fileVersionList = new MapList();
            HashMap<String, MapList> fileVers = FileUtil.getVersionedDocFileVersions(context, docId);
            for (String name : fileVers.keySet()) {
                fileVersionList.addAll(fileVers.get(name));
            }
        } else {
            fileVersionList = FileUtil.getVersionedFileInfo(context, docId, fileName);
        }
        if (fileVersionList != null) {
            for (Iterator iterator = fileVersionList.iterator(); iterator.hasNext();) {
                Map fileMap = (Map) iterator.next();
                // Each version map gets millisecond forms of its originated and modified dates,
                // added next to the string values.
                fileMap.put("fileContainerDocOrigMillis",
                        DateUtil.getMillis((String) fileMap.get("fileContainerDocOriginated")));
                fileMap.put("fileModifiedMillis", DateUtil.getMillis((String) fileMap.get("fileModified")));
                // Adds the older key names as well, so the returned objects carry both the new and
                // the old keys.
                updateMapToMaintainOldKeys(fileMap);

                JSONObject jsonObj = new JSONObject();
                for (Object key : fileMap.keySet()) {
                    jsonObj.put((String) key, fileMap.get(key));
                }
                jsonArray.put(jsonObj);
            }

        } else {
            // fileName doesn't exist on this versioned document
            JSONObject jsonerror = new JSONObject();
            jsonerror.put("errorId", "fileDoesNotExist");
            jsonerror.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.SimulationDocument.fileDoesNotExist"));
            throw new MatrixException(jsonerror.toString());
        }
        return jsonArray;

    }

    // Copies the file info values under their older key names
    private static void updateMapToMaintainOldKeys(Map fileMap) {

        fileMap.put("version", fileMap.get("fileVersion"));
        fileMap.put("physicalid", fileMap.get("fileContainerDocId"));
        fileMap.put("lastid", fileMap.get("fileContainerDocLRevId"));
        fileMap.put("title", fileMap.get("fileName"));
        fileMap.put("fileformat", fileMap.get("fileFormat"));
        fileMap.put("size", fileMap.get("fileSize"));
        fileMap.put("comment", fileMap.get("fileCheckinReason"));
        fileMap.put("originated", fileMap.get("fileContainerDocOriginated"));
    }

    /**
     * Lists the latest, non-version DOCUMENTS objects in the user's vaults. When "ownedDocuments"
     * is TRUE, only those owned by the context user are listed. A missing key means all owners.
     */
    public JSONArray getDocumentList(HashMap inputMap) throws Exception {

        MapList docList = new MapList();
        JSONArray docJsonArray = new JSONArray();

        // The value must be a Boolean, since a String would fail the cast.
        boolean mineOnly = (inputMap.get("ownedDocuments") != null) ? (Boolean) inputMap.get("ownedDocuments") : false;

        // Wild card values for DOCUMENTS
        String namePattern = "*";
        String revPattern = "*";
        String ownerPattern = "*";
        String vaultPattern = SlmUtil.getVaults(context);
        // Version objects carry Is Version Object set to True. Excluding them leaves only document
        // objects, with latest == true keeping one revision each.
        String objectWhereMatch = "(attribute[Is Version Object] != const\"True\") && (latest == true) ";

        if (mineOnly) {
            ownerPattern = context.getUser();
        }

        String COMMON_TITLE_SUPPORT = SimulationUtil.getAttributeSelect(context,
            "attribute_Title");

        // Bussiness selectables
        StringList busSelect = new StringList(1);
        busSelect.addElement("id");
        busSelect.addElement("type");
        busSelect.addElement("physicalid");
        busSelect.addElement("name");
        busSelect.addElement(COMMON_TITLE_SUPPORT);
        busSelect.addElement("revision");
        busSelect.addElement("last");
        busSelect.addElement("description");
        busSelect.addElement("owner");
        busSelect.addElement("locked");


        docList = DomainObject.findObjects(context, "DOCUMENTS", namePattern, revPattern, ownerPattern, vaultPattern,
                objectWhereMatch.toString(), null, true, busSelect,(short) 0);

        docJsonArray = getDocumentListJson(docList);
        return docJsonArray;
    }

    /**
     * A null or empty list gives an empty array, never null.
     */
    private JSONArray getDocumentListJson(MapList docMapList) {
        JSONArray docListArray = new JSONArray();
        JSONObject docObjectReturn = null;

        if (docMapList != null && docMapList.size() > 0) {

            for (Iterator iterator = docMapList.iterator(); iterator.hasNext();) {
                Map docObject = (Map) iterator.next();
                docObjectReturn = new JSONObject(docObject);
                docListArray.put(docObjectReturn);

            }
        }
        return docListArray;
    }

    /**
     * @param context
     * @param fileVers
     *            -- contains the list of input file versions with various properties.
     *            Properties used in this API - filename, version, comment, physicalid
     * @throws Exception
     */
    public static void updateFileVersionComment(Context context, Map fileVers) throws Exception {

        String filename = (String) fileVers.get("filename");
        String comment = (String) fileVers.get("comment");
        String version = (String) fileVers.get("version");
        String ImptoId = (String) fileVers.get("physicalid");
        String importObjectID = SlmUtil.getObjectId(context, ImptoId);

        String simDocVersPol = SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_Versioned");
        String docType = SimulationUtil.getSchemaProperty(context, "type_Document");
        String type = DomainObject.newInstance(context, importObjectID).getInfo(context, "type");

        Map<String,String> programMap = new HashMap<>();
        programMap.put("objectId", importObjectID);

        // The importObjectID can be a doc or a SD versioned, then call the getFileVersions api and
        // loop thru
        // the list, pic the file matching the version string and update the
        // checkinReason attribute of the matched file

        boolean found = false;
        if (type.equals(simDocVersPol) || type.equals(docType)) {
            MapList verlist = (MapList) JPO.invoke(context, "emxCommonFileUI", null, "getFileVersions",
                    JPO.packArgs(programMap), MapList.class);
            String checkinReason = PropertyUtil.getSchemaProperty(context,
                    "attribute_CheckinReason");
            for (Iterator itr = verlist.iterator(); itr.hasNext();) {
                Map versions = (Map) itr.next();
                String origFname = (String) versions.get("attribute[Title]");
                // filename must not be null, because it is the receiver of equals.
                if (!filename.equals(origFname)) {
                    continue;
                }
                String oidVersion = (String) versions.get("id");
                String iversion = (String) versions.get("revision");
                if (iversion.equals(version)) {
                    DomainObject obj = DomainObject.newInstance(context, oidVersion);
                    obj.open(context);
                    obj.setAttributeValue(context, checkinReason, comment);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // version doesn't exist on this versioned document
                JSONObject jsonerror = new JSONObject();
                jsonerror.put("errorId", "InvalidVersion");
                jsonerror.put("errorMessage",
                        SimulationUtil.getI18NString(context, "err.api.SimulationDocument.FileVersionDoesNotExist"));
                throw new MatrixException(jsonerror.toString());
            }
        }

    }

    /**
     * This api is used to update the check in reason of the given version of file
     *
     * @param context
     * @param docId -- document objectId whose file check in reason is being modified
     * @param fileName -- name of the file whose check in reason is being modified
     * @param version -- version of the file whose check in reason is being modified
     * @param checkinReason -- proposed new check in reason
     * @throws Exception
     */
    public static void updateFileVersionCheckinReason(Context context, String docId, String fileName,
            String version, String checkinReason) throws Exception {

        HashMap<String, String> fileVersionMap = FileUtil.getFileVersionInfo(context, docId, fileName, version);
        String fileContainerDocId = (String)fileVersionMap.get("fileContainerDocId");
        DomainObject fileContainerDocObj = new DomainObject(fileContainerDocId);
        fileContainerDocObj.setAttributeValue(context, ATTRIBUTE_CHECKIN_REASON, checkinReason);
    }


    /**
     * @param context
     * @param fileVers
     *            -- fileVers contains file version map Properties used in this API - physicalid, filename, version,
     *            simOId, deleteRules
     * @throws Exception
     */
    public static void deleteFileVersion(Context context, Map fileVers) throws Exception {

        String filename = (String) fileVers.get("filename");
        String version = (String) fileVers.get("version");
        String ImptoId = (String) fileVers.get("physicalid");
        String simOId = (String) fileVers.get("simOId");
        boolean deleteRules = Boolean.parseBoolean((String)fileVers.get("deleteRules"));
        String importObjectID = SlmUtil.getObjectId(context, ImptoId);

        String type = DomainObject.newInstance(context, importObjectID).getInfo(context, "type");

        Map<String,String> programMap = new HashMap<>();
        programMap.put("objectId", importObjectID);

        // The importObjectID can be a doc or a SD versioned, then call the getFileVersions api and
        // loop thru
        // the list, pic the file matching the file name and call the deleteversion api of the match

        boolean found = false;
        if (type.equals(TYPE_SIMULATION_DOC_VERSIONED) || type.equals(TYPE_DOCUMENT)) {
            MapList verlist = (MapList) JPO.invoke(context, "emxCommonFileUI", null, "getFileVersions",
                    JPO.packArgs(programMap), MapList.class);
            for (Iterator itr = verlist.iterator(); itr.hasNext();) {
                Map versions = (Map) itr.next();
                String origFname = (String) versions.get(SELECT_ATTRIBUTE_TITLE);
                if (!filename.equals(origFname)) {
                    continue;
                }
                found = true;
                CommonDocument commonDoc = (CommonDocument) DomainObject.newInstance(context, importObjectID);

                boolean checkversion = version.equals("all");
                // Rules tied to the version are removed before the file, and only when deleteRules
                // is "true" and simOId is non-empty. For a single version, the version number is
                // read before deleteVersion removes it.
                if (deleteRules && simOId != null && !simOId.isEmpty()) {
                    if(checkversion) {
                        SimulationWUtil.deleteVersionRulesForSC(context, simOId, importObjectID, "all");
                    } else {
                        Map fileInfoMap = FileUtil.getFileVersionInfo(context, importObjectID, filename);
                        SimulationWUtil.deleteVersionRulesForSC(context, simOId, importObjectID, (String)fileInfoMap.get("fileVersion"));
                    }
                }
                commonDoc.deleteVersion(context, filename, checkversion);
                break;
            }
            if (!found) {
                // file doesn't exist on this versioned document
                JSONObject jsonerror = new JSONObject();
                jsonerror.put("errorId", "fileDoesNotExist");
                jsonerror.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.SimulationDocument.fileDoesNotExist"));
                throw new MatrixException(jsonerror.toString());
            }
        }

    }

    /**
     * @param context
     * @param fileVers
     *            -- fileVers contains file version map Properties used in this API
     *            - physicalid, filename
     * @throws Exception
     */
    public static void deleteFileNonVersion(Context context, Map< String, String> fileVers) throws Exception {

        String filename = (String) fileVers.get("filename");
        String ImptoId = (String) fileVers.get("physicalid");
        String importObjectID = SlmUtil.getObjectId(context, ImptoId);

        String simDocNonVersPol = SimulationUtil.getSchemaProperty(context,"type_SimulationDocument_NonVersioned");
        String docType = SimulationUtil.getSchemaProperty(context, "type_Document");
        String type = DomainObject.newInstance(context, importObjectID).getInfo(context, "type");

        Map<String,String> programMap = new HashMap();
        programMap.put("objectId", importObjectID);

        if (type.equals(simDocNonVersPol) || type.equals(docType)) {
            CommonDocument commonDoc = (CommonDocument) DomainObject.newInstance(context, importObjectID);

            StringList selectables = new StringList();
            selectables.add("locked");
            selectables.add("locker");
            selectables.add("format.file.name");
            selectables.add("format.file.format");
            DomainObject dom = new DomainObject();
            dom.setId(importObjectID);
            FileList fl = new FileList();
            String fileFormat = "generic";
            fl = dom.getFiles(context);
            Iterator itr = fl.iterator();
            while (itr.hasNext()) {
                File f = (File) itr.next();
                if (f.getName().equalsIgnoreCase(filename)) {
                    fileFormat = f.getFormat();
                    break;
                }
            }
            commonDoc.deleteFile(context, filename, fileFormat);

        }

    }

    /**
     * Tells whether you can export a referenced Document or not.
     *
     * @param context
     * @param oid
     *            -- oid of the object you wish to check if the document it
     *            contains is exportable or not
     * @return boolean representing whether you can export the doc or not
     * @throws Exception
     */
    public static boolean canExportReferencedDoc(Context context, String oid) throws Exception {
        boolean canExport = false;
        CommonDocument doc = new CommonDocument(oid);

        StringList selectList = new StringList(7);
        selectList.add("id");
        selectList.add(CommonDocument.SELECT_SUSPEND_VERSIONING);
        selectList.add("current.access[checkout]");
        selectList.add("current.access[checkin]");
        selectList.add("format.file.name");
        selectList.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKED);
        selectList.add("locked");

        Map map = doc.getInfo(context, selectList);
        canExport = CommonDocument.canCheckout(context, map);
        return canExport;
    }

    /**
     * This method deletes the files of simulation document objects
     *
     * @param context
     * @param input JSONArray -- each JSONObject has an "id" and a "files" array whose entries have 2 mandatory
     *            keys, {"fileName":"examplefile", "fileVersion":"latest"}
     * @return the input JSONArray as a string, each entry marked with its success
     * @throws MatrixException
     */
    public static String deleteFiles(Context context, JSONArray input) throws MatrixException {
        for (int i = 0; i < input.length(); i++) {
            boolean failureOccured = false;
            JSONObject inputObj = null;
            try {

                inputObj = (JSONObject) input.get(i);
                JSONArray inputFiles = inputObj.getJSONArray("files");
                String fileObjectId = inputObj.getString("id");
                if (fileObjectId.equals("") || fileObjectId == null) {
                    throw new Exception(SimulationUtil.getI18NString(context, "err.api.objectIdIsNull"));
                }
                for (int j = 0; j < inputFiles.length(); j++) {

                    JSONObject inputFile = null;
                    try {
                        inputFile = (JSONObject) inputFiles.get(j);
                        String fileName = inputFile.getString("fileName");
                        String fileVersion = inputFile.getString("fileVersion");
                        if (fileName.equals("") || fileName == null) {
                            throw new Exception("fileName is invalid");
                        }
                        // "none" selects the non-versioned delete. "latest" and "all" go to
                        // deleteFileVersion, where only "all" deletes every version.
                        if (!(fileVersion.equals("latest") || fileVersion.equals("all") || fileVersion.equals("none"))) {
                            throw new Exception(SimulationUtil.getI18NString(context, "err.api.invalidVersionArgError"));
                        }

                        Map vers = new HashMap();
                        vers.put("filename", fileName);
                        vers.put("physicalid", fileObjectId);
                        vers.put("version", fileVersion);

                        if (fileVersion.equals("none")) {
                            deleteFileNonVersion(context, vers);
                        } else {
                            deleteFileVersion(context, vers);
                        }
                        inputFile.put("success", "true");

                    } catch (Exception e) {
                        failureOccured = true;
                        inputFile.put("success", "false");
                    }
                }
                inputObj.put("Success", "" + !failureOccured);

            } catch (Exception e) {
                inputObj.put("success", "False");
                inputObj.put("errorMessage", e.getMessage());

            }
        }
        return input.toString();
    }

    /**
     * This API returns file version information
     *
     * @param context
     * @param docId
     * @param fileName - if null, returns all files
     * @param version - if null, returns all
     * @return
     * @throws Exception
     */
    public static String getFileVersionsInfo(Context context, String docId, String fileName, String version)
        throws Exception {
        JSONArray files;
        DomainObject docObj = new DomainObject(docId);
        StringList selectList = getStandardBusSelectList();
        JSONObject fin = new JSONObject();
        JSONObject rootObj = new JSONObject();
        fin.put("ROOT", rootObj);
        Map<String,String> docInfo = docObj.getInfo(context,selectList);

        insertPLMInfoJSONObject(rootObj,docInfo);

        // The fileName and version arguments only narrow the result for versioned documents.
        if (docInfo.get("type").equals(TYPE_SIMULATION_DOC_NON_VERSIONED)) {
            files = getNonVersionedDocFilesJSON(context, docId);
        } else if (fileName != null) {
            if (version != null) {
                files = getVersionedDocFilesJSON(context, docId, fileName, version);
            } else {
                files = getVersionedDocFilesJSON(context, docId, fileName);
            }
        } else {
            files = getVersionedDocFilesJSON(context, docId);
        }
        rootObj.put("children", files);
        return fin.toString();
    }

    protected static JSONArray getVersionedDocFilesJSON(Context context, String docId)
        throws Exception {
        HashMap<String, MapList> fileFileVersMap = FileUtil.getVersionedDocFileVersions(context, docId);
        return getFilesJSONArray(fileFileVersMap);
    }

    private static JSONArray getVersionedDocFilesJSON(Context context, String docId, String fileName)
        throws Exception {
        MapList mapList = FileUtil.getVersionedFileInfo(context, docId, fileName);
        HashMap<String, MapList> filesMap = new HashMap<>();
        filesMap.put(fileName, mapList);
        return getFilesJSONArray(filesMap);
    }

    /**
     * Wraps the single version's info in a one-entry list, so it shares the output format of the
     * list-based overloads.
     */
    private static JSONArray getVersionedDocFilesJSON(Context context, String docId, String fileName,
            String version) throws Exception {

        HashMap<String, String> fileVersionMap = FileUtil.getFileVersionInfo(context, docId, fileName, version);
        MapList fileVersionList = new MapList();
        fileVersionList.add(fileVersionMap);
        HashMap<String, MapList> filesMap = new HashMap<>();
        filesMap.put(fileName, fileVersionList);
        return getFilesJSONArray(filesMap);
    }

    /**
     *
     * @param context
     * @param objectId -- id of a non versioned document OR type is "Document"
     * @return array of JSONObjects where each object contains info about a file  and is of the form
     * { "info": {
     *              "fileName" : "foobar",
     *              "fileId" : "xxxxxxxxx.xxx.xxxxxx",
     *              "fileSize" : "12345",
     *              "fileModifiedMillis" : "123456456",
     *              "fileFormat" : "mp4"
     *          }
     * }
     * @throws MatrixException
     */
    public static JSONArray getNonVersionedDocFilesJSON(Context context, String objectId) throws MatrixException {

        MapList fileList = FileUtil.getNonVersionedDocFiles(context, objectId);
        JSONArray jsonArr = null;
        if( !fileList.isEmpty() ) {
            jsonArr = new JSONArray();
            for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
                JSONObject fileToAdd = new JSONObject();
                jsonArr.put(fileToAdd);
                JSONObject infoObj = new JSONObject();
                fileToAdd.put("info", infoObj);
                Map version = (Map) iterator.next();
                infoObj.put("fileName", version.get("fileName"));
                infoObj.put("fileId", version.get("fileId"));
                infoObj.put("fileSize", version.get("fileSize"));
                // The modified time is stored as a string of milliseconds.
                infoObj.put("fileModifiedMillis", "" + (DateUtil.getMillis((String)version.get("fileModified"))));
                infoObj.put("fileFormat",version.get("fileFormat") );
            }
        }

        return jsonArr;
    }

    /**
     * This API is used to delete the latest version file of Simulation Document Versioned.
     * The previous version becomes the latest and the Latest and Active version relationships
     * are moved from the latest version to the previous version.
     * @param context
     * @param docId -- document id
     * @param verId -- latest version id
     * @return true once the version is deleted
     */
    public static boolean deleteSimVerDocFileLtstVer(Context context, String docId, String verId ) throws Exception{

       DomainObject doc = new DomainObject(docId);
       DomainObject ver = new DomainObject(verId);
       String lastprevID = ver.getInfo(context, "previous.id");
       // With no previous version there is nothing to re-point or copy back. Only the version
       // object itself is deleted, and the document's Latest and Active version relationships are
       // left as they are.
       if(lastprevID != null ) {
          DomainObject prevDoc  = new DomainObject(lastprevID);
          boolean moveVer = Boolean.parseBoolean(doc.getInfo(context, CommonDocument.SELECT_MOVE_FILES_TO_VERSION));
          MapList relationsToChangeList = SlmUtil.getConnectionDetails(context, doc, ver,
                new String[] {RELATIONSHIP_LATEST_VERSION, RELATIONSHIP_ACTIVE_VERSION});

          for (Iterator iterator = relationsToChangeList.iterator(); iterator.hasNext();) {
             Map relatiionMap = (Map) iterator.next();
             String relationshipId = (String) relatiionMap.get("id[connection]");
             // Re-points each Latest and Active version connection from the deleted version to the
             // previous one. This makes the previous version the new latest.
             DomainRelationship.setToObject(context, relationshipId, prevDoc);
          }
          // When the document does not move files to versions, the previous version's file is
          // moved back onto the document. Otherwise the document would keep the deleted version's
          // file.
          if(!moveVer) {
              // Moves one file, picked by format and name, from the previous version object onto
              // the document. The arguments run docId, lastprevID, format, title.
              String cmdModifyBusMoveFile = "modify bus $1 move from $2 format $3 file $4";
              HashMap lastVerDetails = SlmUtil.getObjectInfo(context, StringList
                 .create(new String[] {"format.file.format", SELECT_ATTRIBUTE_TITLE}), lastprevID);
              String fileFormat = (String) lastVerDetails.get("format.file.format");
              String fileName = (String) lastVerDetails.get(SELECT_ATTRIBUTE_TITLE);
              MqlUtil.mqlCommand(context, cmdModifyBusMoveFile,
                    new String[] {docId, lastprevID, fileFormat, fileName});
          }
       }
       // This delete runs in both cases: when the version has no previous version, and after the
       // relationships have been moved. Those relationship moves must finish first, so the
       // document keeps a valid latest and active version.
       ver.deleteObject(context);
       return true;
    }
}
