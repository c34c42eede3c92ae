/*
 * Serves simulation business objects to web callers. It reads a simulation and its activities into
 * JSON through JSONDefinition templates, gets import and export ticket strings from
 * ImportExportServices, and reads request or stream bodies into text for receipts, attributes,
 * hosts and credentials. It also builds execution job XML and reads or writes attributes and the
 * working directory kept in a simulation's definition XML. Most methods are static or thin
 * instance wrappers that delegate, and the only instance state is the logger. The JSON readers and
 * activity deletion rethrow failures as MatrixException, whose message is a JSON object holding an
 * empty error id and an errorMessage.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.FileUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.web.SlmUIUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implementing SimulationConstants lets the select, relationship and type constants such as
 * SELECT_ATTRIBUTE_TITLE and TYPE_SIMULATION_DOC_VERSIONED be used unqualified.
 */
public class IsightWUtil implements SimulationConstants
{
    /**
     * Set only by the constructor, so static methods cannot log through it; only the
     * seven-argument getImportDocumentInfo uses it.
     */
    private XLogger _logger;

    public IsightWUtil()
    {
        _logger = XLoggerFactory.getXLogger("SMASLM_Logger");
    }

    /**
     * Reads the simulation's basic info and access flags in one getInfo call and adds the caller's
     * user name. It then fetches the directly connected activity, category and template objects
     * and passes all of it, with a fresh template, to JSONDefinition.buildSimulationProcess.
     * fetchIsightAdapterInfo goes through unchanged as a string. Any exception, a bad id included,
     * comes back as a MatrixException carrying a JSON error.
     */
    public static JSONObject getSimulation(matrix.db.Context context, String simpid, String fetchIsightAdapterInfo) throws MatrixException {
        try { 
            
            String contextName = context.getUser();
            DomainObject simDO = new DomainObject(simpid);
            StringList busInfoSel = new StringList();
            busInfoSel.addElement("type");
            busInfoSel.addElement("name");
            busInfoSel.addElement("revision");
            busInfoSel.addElement(SELECT_ATTRIBUTE_DEFINITION);
            busInfoSel.addElement(SELECT_ATTRIBUTE_SIMULATION_STUDY);
            busInfoSel.addElement(SELECT_ATTRIBUTE_SIMULATION_KIND);
            busInfoSel.add("physicalid");
            busInfoSel.addElement(SELECT_ATTRIBUTE_TITLE);
            busInfoSel.addElement("originated");
            busInfoSel.addElement("modified");
            busInfoSel.addElement("description");
            busInfoSel.addElement("owner");
            busInfoSel.addElement("locked");
            busInfoSel.addElement("locker");
            busInfoSel.addElement("project");
            // Each current.access[...] select returns the context user's permission flag for that
            // right on the object's current state, so the JSON can show what the user may do.
            busInfoSel.addElement("current.access[delete]");
            busInfoSel.addElement("current.access[read]");
            busInfoSel.addElement("current.access[modify]");
            busInfoSel.addElement("current.access[fromconnect]");
            busInfoSel.addElement("current.access[fromdisconnect]");
            busInfoSel.addElement("current.access[show]");
            // SimulationUtil supplies the up-to-date select, and its value lands in infoMap under
            // that select string as the key.
            busInfoSel.addElement(SimulationUtil.getUpToDateSelect());
            Map<String, String> infoMap = simDO.getInfo(context, busInfoSel);
            // contextUser is not a selectable; it is put into the same map so the builder can read
            // it like any other info entry.
            infoMap.put("contextUser", contextName);

            // These path selects are evaluated on each related row and travel with it in
            // objectList to the builder.
            String simActivityAttribute = "to["+RELATIONSHIP_SIMULATION_ACTIVITY+"].to."+"physicalid[connection]";
            String simCatAttribute = "to["+RELATIONSHIP_SIMULATION_CATEGORY+"].to."+"physicalid[connection]";
            StringBuilder strRelName = new StringBuilder();
            // Comma-separated pattern, so a single expansion fetches activity, category and
            // template relationships together.
            strRelName.append(RELATIONSHIP_SIMULATION_ACTIVITY).append(",").append(RELATIONSHIP_SIMULATION_CATEGORY).append(",").append(RELATIONSHIP_SIMULATION_TEMPLATE);
            StringList busRelSel = new StringList();            
            busRelSel.add(simActivityAttribute);
            busRelSel.add(simCatAttribute);
            busRelSel.add("physicalid");
            busRelSel.add("name");
            busRelSel.add(SELECT_ATTRIBUTE_TITLE);

            String strObjName = "name";

            MapList objectList = new MapList();
            objectList.addSortKey(strObjName, "ascending", "String");

            // Arguments: any type, no relationship selects, from direction only (getTo false,
            // getFrom true), one level, no where clauses and no limit (0).
            objectList = simDO.getRelatedObjects(
                    context, strRelName.toString(), "*", busRelSel, null, false, true, 
                    (short) 1, null, null, 0);

            objectList.sort();

            // Loads the descriptor JSON from the classpath; buildSimulationProcess fills it from
            // the four map entries below and its result replaces this reference.
            JSONObject jsonDescriptor = JSONDefinition.streamJSONModel("/com/lanvebex/smaslm/matrix/server/jsondescriptors/SimulationProcess.json");

            Map<String,Object> simProcJSONMap = new HashMap<String,Object>();
            simProcJSONMap.put("jsonObject", jsonDescriptor);
            simProcJSONMap.put("info", infoMap);
            simProcJSONMap.put("related", objectList);
            simProcJSONMap.put("fetchIsightAdapterInfo",fetchIsightAdapterInfo);        
            jsonDescriptor = JSONDefinition.buildSimulationProcess(context, simProcJSONMap);

            return jsonDescriptor;
        } catch(Exception excp) {
            // The error id is left empty; the message is the original exception text, which can be
            // null.
            JSONObject errorJson = new JSONObject();
            errorJson.put("errorID", "");
            errorJson.put("errorMessage", excp.getMessage());
            throw new MatrixException(errorJson.toString());
        }        
    }

    /**
     * Expands the simulation activity relationship from the simulation in the from direction at
     * recurse level 0, which the platform treats as all levels. Each row is built in two passes:
     * buildActivityDefintion works from the row's Definition attribute and physicalid, then
     * buildSimulationActivity merges in the row's basic info. With no connected activities the
     * result is an empty array.
     */
    public static JSONArray getSimulationActivities(matrix.db.Context context, String simpid, String context_action) throws MatrixException {
        JSONArray simActivityRet = new JSONArray();

        try {
            DomainObject simDO = new DomainObject();
            simDO.setId(simpid);

            // A symbolic name resolved through SimulationUtil; the same raw string also serves as
            // the key in actJSONMap.
            String definitionAttribute = "attribute_Definition";

            StringList busSelectList = new StringList();
            busSelectList.addElement("type");
            busSelectList.addElement("name");
            busSelectList.addElement("revision");
            busSelectList.add("physicalid");
            // Attribute selects are resolved against the context, so the key used to read the row
            // later must be built by the same call to match.
            busSelectList.addElement(SimulationUtil.getAttributeSelect(context, "Title"));
            busSelectList.addElement(SimulationUtil.getAttributeSelect(context,definitionAttribute));
            busSelectList.addElement("description");

            String relPattern = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");

            StringBuilder strRelName = new StringBuilder();
            strRelName.append(relPattern);
                        
            String strIgnoreRel = null;
            String strTypePattern = "*";
            String strObjectWhereClause = null;
            String strRelationshipWhereClause = null;
            boolean getTo = false;

            MapList objectList = new MapList();

            // Same shape as the single-level expansion but with recurse level 0, null where
            // clauses, no limit and null values for the trailing patterns.
            objectList = simDO.getRelatedObjects(
                context, strRelName.toString(), strTypePattern.toString(), 
                busSelectList, null, getTo, true, 
                (short) 0, strObjectWhereClause, strRelationshipWhereClause, 0, strIgnoreRel, strIgnoreRel, null);

            Iterator objectListItr = objectList.iterator();

            while(objectListItr.hasNext()) {
                Map tempMap = (Map) objectListItr.next();

                // The template is streamed inside the loop, once per activity, rather than loaded
                // once and reused.
                JSONObject jsonDescriptor = JSONDefinition.streamJSONModel("/com/lanvebex/smaslm/matrix/server/jsondescriptors/SimulationActivity.json");

                // Read with the same resolved select used when the row was fetched; a row with no
                // value yields null here.
                String tempAttributeDefinition = (String)tempMap.get(SimulationUtil.getAttributeSelect(context, definitionAttribute));

                Map<String,Object> actJSONMap = new HashMap<String,Object>();
                actJSONMap.put(definitionAttribute, tempAttributeDefinition);
                actJSONMap.put("Activity", jsonDescriptor);
                actJSONMap.put("ActId", tempMap.get("physicalid"));
                jsonDescriptor = JSONDefinition.buildActivityDefintion(context, actJSONMap);

                // Puts the Definition value into the row under the resolved attribute name as
                // well, so buildSimulationActivity gets it under that key next to the row's other
                // selects.
                tempMap.put(SimulationUtil.getSchemaProperty(context, definitionAttribute),tempAttributeDefinition);
                jsonDescriptor = JSONDefinition.buildSimulationActivity(jsonDescriptor, tempMap);
                simActivityRet.put(jsonDescriptor);
            }
        } catch(Exception excp){
            // Same JSON error wrapping as getSimulation, with the original message and an empty
            // id.
            JSONObject errorJson = new JSONObject();
            errorJson.put("errorID", "");
            errorJson.put("errorMessage", excp.getMessage());
            throw new MatrixException(errorJson.toString());
        }
                
        return simActivityRet;
    }

    /**
     * Overload with no file format; passes null for format to the full form.
     */
    public String getTicket( matrix.db.Context context, String objectId, String mode, String xRequestedWithHeaders, String version, HttpServletRequest request, String dsCredentials)
    {
        return getTicket(context, objectId, mode, xRequestedWithHeaders, version, null, request, dsCredentials);
    }

    /**
     * Resolves mcsURL from the request, reads the fversion and fCntnrDocId request attributes, and
     * lets ticketOps choose export or import by mode. Any failure, a null request included,
     * returns an empty string instead of throwing, so callers must treat "" as failure.
     */
    public String getTicket( matrix.db.Context context, String objectId, String mode, String xRequestedWithHeaders, String version, String format, HttpServletRequest request, String dsCredentials)
    {
        String ticket = "";

        try{
            String mcsURL = CommonDocument.getMCSURL(context, request);
            String fcsVersion = (String)request.getAttribute("fversion");
            String fcsDocumentId = (String)request.getAttribute("fCntnrDocId");
            ticket = ticketOps(context, objectId, xRequestedWithHeaders, version, fcsVersion, fcsDocumentId, format, mcsURL, mode, dsCredentials);
        } catch(Exception ex)
        {
            ticket = "";
        }
        return ticket;
    }

    /**
     * Same as the form above but adds importOption, which the eleven-argument ticketOps forwards
     * to the single import ticket call on the CheckIn path only.
     */
    public String getTicket( matrix.db.Context context, String objectId, String mode, String xRequestedWithHeaders, String importOption, String version, String format, HttpServletRequest request, String dsCredentials)
    {
        String ticket = "";

        try{
            String mcsURL = CommonDocument.getMCSURL(context, request);
            String fcsVersion = (String)request.getAttribute("fversion");
            String fcsDocumentId = (String)request.getAttribute("fCntnrDocId");
            ticket = ticketOps(context, objectId, xRequestedWithHeaders, importOption, version, fcsVersion, fcsDocumentId, format, mcsURL, mode, dsCredentials);
        } catch(Exception ex)
        {
            ticket = "";
        }
        return ticket;
    }


    /**
     * Short form: FCS version, container document id and format all pass as null.
     */
    static String ticketOps( matrix.db.Context context, String objectId, String xRequestedWithHeaders, String version, String mcsURL, String mode, String dsCredentials) throws Exception
    {
        return ticketOps(context, objectId, xRequestedWithHeaders, version, null, null, null, mcsURL, mode, dsCredentials);
    }

    /**
     * A null or empty mode defaults to "download". "download" and "downloadReadOnly" get export
     * tickets with the flag "false" and "checkout" with "true"; the two export branches differ
     * only in that flag. "CheckIn" in any case builds a document XML and gets an import ticket.
     * Every other comparison is case-sensitive, so "Download" matches no branch and yields "".
     */
    static String ticketOps( matrix.db.Context context, String objectId, String xRequestedWithHeaders, String version, 
            String fcsVersion, String fcsDocumentId, String format, String mcsURL, String mode, String dsCredentials) throws Exception
    {
        String ticket = "";

        if(mode == null || "".equals(mode)) mode = "download";
        if("download".equals(mode) || "downloadReadOnly".equals(mode)){
            ticket = ImportExportServices.getExportTickets(context, objectId, version, xRequestedWithHeaders, fcsVersion, fcsDocumentId, "false", mcsURL, mode);
        }
        if("checkout".equals(mode)){
            ticket = ImportExportServices.getExportTickets(context, objectId, version, xRequestedWithHeaders, fcsVersion, fcsDocumentId, "true", mcsURL, mode);
        }
        if("CheckIn".equalsIgnoreCase(mode)){
            // Fixed promote flag handed as is to the import ticket service on this path.
            String promoteFlag = "IsightDataService";
            // Builds the document XML the import ticket is made from, using the id, request
            // headers, version and format, with Boolean.FALSE as the fifth argument.
            String docXMLString = ImportExportServices.generatedummyDocumentXMLString(objectId, xRequestedWithHeaders, version, format, Boolean.FALSE, dsCredentials);
            ticket = ImportExportServices.getSingleImportTicket(context, promoteFlag, mcsURL, docXMLString);
        }
        return ticket;
    }

    /**
     * Same dispatch as the ten-argument form; importOption matters only on CheckIn, where it goes
     * to the five-argument getSingleImportTicket.
     */
    static String ticketOps( matrix.db.Context context, String objectId, String xRequestedWithHeaders, String importOption, String version, 
            String fcsVersion, String fcsDocumentId, String format, String mcsURL, String mode, String dsCredentials) throws Exception
    {
        String ticket = "";

        if(mode == null || "".equals(mode)) mode = "download";
        if("download".equals(mode) || "downloadReadOnly".equals(mode)){
            ticket = ImportExportServices.getExportTickets(context, objectId, version, xRequestedWithHeaders, fcsVersion, fcsDocumentId, "false", mcsURL, mode);
        }
        if("checkout".equals(mode)){
            ticket = ImportExportServices.getExportTickets(context, objectId, version, xRequestedWithHeaders, fcsVersion, fcsDocumentId, "true", mcsURL, mode);
        }
        if("CheckIn".equalsIgnoreCase(mode)){
            String promoteFlag = "IsightDataService";
            String docXMLString = ImportExportServices.generatedummyDocumentXMLString(objectId, xRequestedWithHeaders, version, format, Boolean.FALSE, dsCredentials);
            ticket = ImportExportServices.getSingleImportTicket(context, promoteFlag, mcsURL, docXMLString, importOption);
        }
        return ticket;
    }

    /**
     * Forwards with a null docSelectable to the logged overload, which calls equalsIgnoreCase on
     * processParent, so a null processParent throws NullPointerException there.
     */
    public String getImportDocumentInfo(matrix.db.Context context, String objectID, List<HashMap> ruleMapList, String matchInfo, String containerID, String processParent) throws Exception
    {
        return getImportDocumentInfo(context, objectID, ruleMapList, matchInfo, containerID, processParent, null);
    }

    /**
     * Checks matchInfo, then builds the import documents XML, with the rules as a MapList when any
     * are given. ManualExecution in "checkin" mode gets that XML, and the returned string has the
     * ticket attached as CDATA. Unlike the logged overload, an activity id is not swapped for its
     * parent simulation.
     */
    public String getImportDocumentInfo(matrix.db.Context context, String objectID, List<HashMap> ruleMapList, String matchInfo, String containerID, HttpServletRequest request) throws Exception
    {
        // A null or empty file match list is rejected with a localized message before any lookup.
        if(matchInfo == null ||matchInfo.length() == 0){
            String errMsg = SimulationUtil.getI18NString(context, "Error.ImportServices.GetDocumentInfo.NoFiles");
            throw new IllegalArgumentException(errMsg);

        }
        Document docuementDoc = null;
        // Non-empty rules use the rule-based lookup; null or empty rules fall back to plain
        // matching.
        if(ruleMapList != null && !ruleMapList.isEmpty())
            docuementDoc = ImportExportServices.getImportDocuments(context, objectID, matchInfo, new MapList(ruleMapList), containerID, "");
        else 
            docuementDoc = ImportExportServices.getImportDocuments(context, objectID, matchInfo, containerID, "");
        String docXMLString = XMLUtil.toXML(docuementDoc);
        ManualExecution manualExeObj = new ManualExecution(context, "checkin", null, request);
        manualExeObj.setDataXML(docXMLString);
        return manualExeObj.attachFCSTicketAsCData();
    }

    /**
     * Reads the whole request body as document XML and gets a multi-file import ticket for it with
     * an empty promote flag. getContentLength returns -1 when the length is unknown, so a body of
     * unknown length is rejected here along with an empty one.
     */
    public String getImportTicket(matrix.db.Context context, HttpServletRequest request) throws Exception
    { 
        if(request.getContentLength() < 1){
            String errMsg = SimulationUtil.getI18NString(context, "Error.ImportServices.GetTicket.NoDocumentInfo");
            throw new IllegalArgumentException(errMsg);
        }

        String ret = "";

        try{
            InputStream inputStream = request.getInputStream();
            // The reader decodes the body with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String line;

            while((line = reader.readLine()) != null)
            {
                // Appending "\n" after each line turns CRLF endings into LF and always leaves a
                // trailing newline.
                sb.append(line).append("\n");
            }
            String docXMLString = sb.toString();

            String mcsURL = CommonDocument.getMCSURL(context, request);

            String promoteFlag = "";
            ret = ImportExportServices.getMultiFileImportTicket(context, promoteFlag, mcsURL, docXMLString);
        } catch(Exception excpt){
            excpt.printStackTrace();
            throw excpt;
        }
        return ret;
    }

    /**
     * Runs the two-argument receipt step first, which throws unless the status is "OK". Only after
     * that, and only with a non-empty id and file name, does it build a Result XML with status,
     * id, file name and file version. FileVersion stays "NA" unless the object's type equals
     * TYPE_SIMULATION_DOC_VERSIONED. Errors while building the result, such as a null objectId or
     * fileName, are printed, and the "" from the receipt step is returned.
     */
    public String processImportReceipt(matrix.db.Context context, HttpServletRequest request, String objectId, String fileName) throws Exception
    {
        String ret = processImportReceipt(context, request);
        try {
            if(!objectId.isEmpty() && !fileName.isEmpty()) {
                String fileVersion = "NA";
                DomainObject tempDO = new DomainObject(objectId);
                String objType = tempDO.getInfo(context, "type");
                if(objType.equals(TYPE_SIMULATION_DOC_VERSIONED)) {
                    // Looks up the version of the named file on this object; the map's fileVersion
                    // value is used as is, null included.
                    Map fileVerInfoMap = FileUtil.getFileVersionInfo(context, objectId, fileName);
                    fileVersion = (String) fileVerInfoMap.get("fileVersion");
                }
                org.w3c.dom.Document doc = W3CUtil.newDocument();
                Element rootElem = W3CUtil.newElement(doc, "Result");
                rootElem.setAttribute("Status", "OK");
                rootElem.setAttribute("DocumentId", objectId);
                rootElem.setAttribute("FileName", fileName);
                rootElem.setAttribute("FileVersion", fileVersion);
                ret = W3CUtil.toString(doc);
            }
        } catch(Exception e) {
            System.out.println(e.getStackTrace());
        }
        return ret;
    }

    /**
     * Reads the request body and passes it, with an empty first argument, to
     * ImportExportServices.processImportReceipt. Any status other than "OK", null included, raises
     * a localized IllegalArgumentException. On success it returns "", not the status.
     */
    public String processImportReceipt(matrix.db.Context context, HttpServletRequest request) throws Exception 
    {
        if(request.getContentLength() < 1) {
            String errMsg = SimulationUtil.getI18NString(context, "Error.ImportServices.ProcessReceipt.NoReceipt");
            throw new IllegalArgumentException(errMsg);
        }
        
        String result = "";
        String status = "";

        try{
            InputStream inputStream = request.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;

            while((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            String docXMLString = sb.toString();

            status = ImportExportServices.processImportReceipt(context, "", docXMLString);
        } catch(Exception excpt){
            excpt.printStackTrace();
            throw excpt;
        }
        
        if(!"OK".equals(status)){
            String errMsg = SimulationUtil.getI18NString(context, "Error.ImportServices.ProcessReceipt.Failed");
            throw new IllegalArgumentException(errMsg);
        }

        return "";
    }

    /**
     * Returns true only for a non-empty objectId whose object checkifBOisKindOF reports as a kind
     * of the resolved simulation activity type. Any lookup error gives false rather than
     * propagating.
     */
    private boolean checkIfSimulationActivity(matrix.db.Context context, String objectId) {
        boolean isSimAct = false;
        try {
            if(objectId != null && !"".equals(objectId)) {
                String type_simulationact = SimulationUtil.getSchemaProperty(context,
                    "type_SimulationActivity");
                DomainObject simulationDO = new DomainObject(objectId);
                StringList simActAttribute = new StringList(type_simulationact);
                isSimAct = SimulationUIUtil.checkifBOisKindOF( context,
                    simulationDO, simActAttribute, null );
                }
        } catch(Exception excpt) {
            isSimAct = false;
        }
        return isSimAct;
    }

    /**
     * Reads the object's name first because processDelete takes both id and name; two empty
     * strings and the rules as a MapList follow.
     */
    public String processDeleteRules(matrix.db.Context context, String objectID, List<HashMap> ruleMapList) throws Exception
    {
        DomainObject doObj = new DomainObject();
        doObj.setId(objectID);
        String simName = doObj.getInfo(context, "name");
        return ImportExportServices.processDelete(context, objectID, simName, "", "", new MapList(ruleMapList));
    }

    /**
     * Defaults overwriteValues to false.
     */
    public String importAttributesXml(matrix.db.Context context,
            String objectID, InputStream importFile) throws Exception
    {
        return importAttributesXml(context, objectID, false, importFile);
    }

    /**
     * Reads the stream to its end into text and passes it to ExecutionServices.importAttributesXml
     * with an empty trailing argument. The stream is read but not closed here, so the caller keeps
     * ownership of it.
     */
    public String importAttributesXml(matrix.db.Context context, 
            String objectID, boolean overwriteValues, InputStream attributesXmlFile) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(attributesXmlFile));
        StringBuilder sb = new StringBuilder();
        String line;
        String result = "";

        while((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }

        String objXML = sb.toString();
        result = ExecutionServices.importAttributesXml(context, objectID, overwriteValues, objXML, "");

        return result;
    }

    /**
     * Reads the definition text fully and returns whatever AttributeGroupsUtil produces from it,
     * the target object and the file name.
     */
    public String importAttributesFromFile(matrix.db.Context context, String objectID, InputStream attributesFile, String defFileName) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(attributesFile));
        StringBuilder sb = new StringBuilder();
        String line;

        while((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }

        String defStr = sb.toString();
        return AttributeGroupsUtil.importAttributesFromFile(context, defStr, objectID, defFileName);
    }


    /**
     * Same read-all pattern; overWrite goes to SimulationHost.importHostFromFile as a string.
     */
    public String importHostsFromFile(matrix.db.Context context, InputStream hostsFile, String defFileName, String overWrite) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(hostsFile));
        StringBuilder sb = new StringBuilder();
        String line;

        while((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }

        String defStr = sb.toString();
        return SimulationHost.importHostFromFile(context, defStr, defFileName, overWrite);
    }

    /**
     * Finds the host by station name, loads its Definition attribute document and sets name,
     * description, os and osName on the GeneralInfo table, then serialises the whole document. The
     * OS attribute fills "os" and the platform attribute fills "osName". It returns "" when the
     * host id is null or empty or no document is found.
     */
    public String getStationInfo(matrix.db.Context context, String stationName) throws Exception
    {
        String hostId = SimulationHost.getHostIdFromName(context, stationName);
        if(hostId != null && hostId.length() > 0) {
            Document doc = XmlTableUtil.getDocument(context, hostId, "attribute_Definition");
            if(doc != null) {
                com.matrixone.jdom.Element table = XmlTableUtil.getTable(doc, "GeneralInfo");
                String platform = SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform");
                String os = SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem");
                // attribute[...] selects built from the resolved attribute names so getInfo
                // returns their values.
                String osAttrSel = "attribute[" + os + "]";
                String platformAttrSel = "attribute[" + platform + "]";
                table.setAttribute("name", stationName);
                DomainObject hostObj = new DomainObject(hostId);
                table.setAttribute("description", hostObj.getInfo(context,"description"));
                table.setAttribute("os", hostObj.getInfo(context, osAttrSel));
                table.setAttribute("osName", hostObj.getInfo(context, platformAttrSel));
                return XMLUtil.toXML(doc);
            }
        }
        return "";
    }

    public void updateStationInfo(matrix.db.Context context, String stationName, HashMap<String,String> rowMap, List<HashMap<String,String>> selRowMapList) throws Exception
    {
        SimulationHost.updateHostInfo(context, stationName, rowMap, selRowMapList);
    }

    /**
     * Defaults jobHost to "".
     */
    public static String buildExeJob(matrix.db.Context context, String adapterId, String requestHeader, String workflowId, boolean debugMode, String appName) throws Exception
    {
        return buildExeJob(context, adapterId, requestHeader, workflowId, debugMode, appName, "");
    }

    /**
     * Defaults forceLocal to false.
     */
    public static String buildExeJob(matrix.db.Context context, String adapterId, String requestHeader, String workflowId, boolean debugMode, String appName, String jobHost) throws Exception
    {
        return buildExeJob(context, adapterId, requestHeader, workflowId, debugMode, appName, jobHost, false);
    }
    /**
     * For a simulation activity the run state checked is the parent simulation's; for anything
     * else it is the object's own. The job itself is built on adapterId as a Simulation in both
     * cases, with an empty second argument.
     */
    public static String buildExeJob(matrix.db.Context context, String adapterId, String requestHeader, String workflowId, boolean debugMode, String appName, String jobHost, boolean forceLocal) throws Exception
    {
        Simulation simObj = new Simulation(adapterId);
        String state = "";
        if(simObj.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_SimulationActivity")))
        {
            SimulationActivity simActObj = new SimulationActivity(adapterId);
            Simulation parentSimulation = new Simulation(simActObj.getParentSimulationOid(context));
            state = parentSimulation.getRunStatus(context);
        } else {
            state = simObj.getRunStatus(context);
        }

        // The state check ignores case and is skipped in debug mode. For example, "notstarted"
        // with debugMode false throws, while the same state with debugMode true goes on to the
        // build.
        if(!debugMode && (state.equalsIgnoreCase("Running") || state.equalsIgnoreCase("Paused") || state.equalsIgnoreCase("NotStarted") || state.equalsIgnoreCase("Waiting"))){
            throw new Exception("The run command cannot be executed as process is currently running or paused or not started.");
        }
        Document exeJobDoc = simObj.buildExeJob(context, "", requestHeader, workflowId, appName, jobHost, forceLocal);
        return XMLUtil.toXML(exeJobDoc);
    }

    /**
     * Maps JSON keys onto the eight-argument overload: simpid is the id, MCSURL fills
     * requestHeader, stepID fills workflowId and multibuild fills debugMode. serverName becomes
     * jobHost and forceLocalRun becomes forceLocal. Boolean.parseBoolean gives false for anything
     * but "true" in any case, null included.
     */
    public static String buildExeJob(matrix.db.Context context, String jsonStr) throws Exception
    {
        Document exeJobDoc = null;
        
        JSONObject jsonObj = new JSONObject(jsonStr);
        String simpid = JSONUtil.getString(jsonObj, "simpid");
        String mcsurl = JSONUtil.getString(jsonObj, "MCSURL");
        String stepId = JSONUtil.getString(jsonObj, "stepID");
        String appName = JSONUtil.getString(jsonObj, "appName");
        boolean multibuild = Boolean.parseBoolean(JSONUtil.getString(jsonObj, "multibuild"));
        String jobHost = JSONUtil.getString(jsonObj, "serverName");
        boolean forceLocal = Boolean.parseBoolean(JSONUtil.getString(jsonObj, "forceLocalRun"));
        return buildExeJob(context, simpid, mcsurl, stepId, multibuild, appName, jobHost, forceLocal);
    }

    /**
     * Reads the XML fully and passes the whole text content of the document's first child node to
     * ExecutionServiceUtil.processCredentials, whose result is returned.
     */
    public static String getEncryptedCreds(matrix.db.Context context, InputStream credsXmlFile) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(credsXmlFile));
        StringBuilder sb = new StringBuilder();
        String line;
        String result = "";

        while((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }

        String objXML = sb.toString();
        org.w3c.dom.Document credsDoc = W3CUtil.loadXml(objXML);
        String uriStr = credsDoc.getFirstChild().getTextContent();

        return ExecutionServiceUtil.processCredentials(context, uriStr);
    }

    /**
     * Copies the JSON array into String ids, deletes each id on its own through
     * SlmUIUtil.deleteObjects, and stops at the first failure. A failed deletion is wrapped with
     * the ActivityDeletionFailed message, but the outer handler catches that MatrixException, so
     * callers get the InvalidActivityId message. The transaction is committed and the localized
     * success string returned only when every id was deleted.
     */
    public static String deleteSimulationActivity(matrix.db.Context context, JSONArray simActIdArray) throws Exception
    {
        int length = simActIdArray.length();
        String[] activityIds = new String[length];
        for(int i=0; i<length; i++) {
            // An element that is not a String throws ClassCastException here, outside both
            // handlers.
            activityIds[i] = (String) simActIdArray.get(i);
        }
        try {
            for (String simActId : activityIds) {
                String[] simids = new String[1];
                simids[0] = simActId;

                try {
                    SlmUIUtil.deleteObjects(context, simids);
                } catch (Exception e) {
                    JSONObject errorIdJson = new JSONObject();
                    errorIdJson.put("errorId","");
                
                    String msg_str = SimulationUtil.getI18NString(context, "err.api.SimulationActivity.ActivityDeletionFailed");
                    errorIdJson.put("errorMessage", msg_str);
                
                    throw new MatrixException(errorIdJson.toString());
                }
            }
        } catch (Exception e) {
            JSONObject invalidIdJson = new JSONObject();
            invalidIdJson.put("errorId","");
        
            String msg_str = SimulationUtil.getI18NString(context, "err.api.SimulationActivity.InvalidActivityId");
            invalidIdJson.put("errorMessage", msg_str);
        
            throw new MatrixException(invalidIdJson.toString());
        }

        // Reached only when no deletion threw; ids deleted before a failure are not committed by
        // this method.
        ContextUtil.commitTransaction(context);

        String msg_str = SimulationUtil.getI18NString(context, "err.api.Success");
        return msg_str;

    }
    
    /**
     * Rejects a null or empty object id or expression with localized messages, then returns
     * ExpressionUtil.evaluate's result unchanged.
     */
    public String evaluateExpression(matrix.db.Context context, String objectId, String expression) throws Exception
    {
        String returnVal = "";
        if (objectId == null || objectId.length() == 0) {
            String errMsg = SimulationUtil.getI18NString(context, "Error.ParameterServices.Evaluate.NoObject");            
            throw new IllegalArgumentException(errMsg);
        }
        if(expression == null || expression.length() == 0) {

            String errMsg = SimulationUtil.getI18NString(context, "Error.ParameterServices.Evaluate.NoParam");
            throw new IllegalArgumentException(errMsg);
        }
        returnVal = ExpressionUtil.evaluate(context, objectId, expression);
        return returnVal;
    }

    /**
     * Parses the XML and, for each Rule under its root with a non-empty dataHandler, finds the
     * connector from the object id and that value. It writes the connector's Application Name,
     * Application Version and name as attributes on the rule's Values child, creating that child
     * when it is missing. Null or empty id or XML is rejected with localized messages.
     */
    public String evaluateImporters(matrix.db.Context context, String objectId, String xml) throws Exception
    {
        String returnVal = "";

        if (objectId == null || objectId.length() == 0) {

            String errMsg = SimulationUtil.getI18NString(context, "Error.ParameterServices.Evaluate.NoObject");
            throw new IllegalArgumentException(errMsg);
        }

        if (xml == null || xml.length() == 0) {

            String errMsg = SimulationUtil.getI18NString(context, "Error.ParameterServices.Evaluate.NoParam");
            throw new IllegalArgumentException(errMsg);
        }

        org.w3c.dom.Document mcsdocdoc;
        String elemName = "Rule";

        mcsdocdoc = W3CUtil.loadXml(xml);
        Element mcsdoc = mcsdocdoc.getDocumentElement();
        
        // Without a root element, the input XML is returned unchanged.
        if (mcsdoc != null) {
            for (Element rule : W3CUtil.findElements(mcsdoc, elemName)) {

                if (rule != null) {
                    // DOM getAttribute returns "" for a missing attribute, so the isEmpty check is
                    // what skips rules without a dataHandler.
                    String inamedid = rule.getAttribute("dataHandler");
                    if (inamedid != null && !inamedid.isEmpty()) {
                        Element values = W3CUtil.getChildElement(rule, "Values");
                        if (values == null) {
                            values = W3CUtil.newElement(rule, "Values");
                        }

                        String connectorId = ConnectorUtil.getConnectorIdFromUUID(context, objectId, inamedid);
                        DomainObject currentConnectorObject = DomainObject.newInstance(context, connectorId);
                        // Opens the connector object before its attribute values are read.
                        currentConnectorObject.openObject(context);

                        values.setAttribute("AppName", currentConnectorObject.getAttributeValue(context,
                                "Application Name"));
                        values.setAttribute("AppVersion", currentConnectorObject.getAttributeValue(context,
                                "Application Version"));
                        values.setAttribute("name", currentConnectorObject.getInfo(context, "name"));
                    }
                }
            }
            // Serialises from the root element, so the returned text holds the edited rules along
            // with the rest of the tree.
            returnVal = W3CUtil.toString(mcsdoc);
        } else {
            returnVal = xml;
        }
        return returnVal;
    }

    /**
     * Sets one value on object pid from the mapArgs entries pid, attName and attValue. A Title
     * change on the simulation folder type only calls validateFolderName in
     * jpo.simulation.SimulationUI with objectId and New Value under paramMap. "Description" sets
     * the object description. Any other name is written through setAttributeValues, but Simulation
     * Kind and Simulation Study are refused on any type other than the simulation type.
     */
    public static void basicAttributeUpdate(matrix.db.Context context, Map mapArgs) throws Exception
    {
        try{
            String type = "";
            String paramName = "";

            String pid = (String)mapArgs.get("pid");
            String attName = (String)mapArgs.get("attName");
            String attValue = (String)mapArgs.get("attValue");

            String folderType = SimulationUtil.getSchemaProperty(context,
                    "type_SimulationFolder");

            String simulationType = SimulationUtil.getSchemaProperty(context,
                    "type_Simulation");

            String attSimKind = SimulationUtil.getSchemaProperty(context,
                    "attribute_SimulationKind");

            String attStudy = SimulationUtil.getSchemaProperty(context,
                    "attribute_SimulationStudy");

            DomainObject obj = DomainObject.newInstance(context, pid);
            obj.open(context);
            Map <String,String> simBasicMap = new  HashMap <String,String>();
            // A null attValue throws here before any branch; only the generic setAttributeValues
            // path uses the trimmed value.
            simBasicMap.put(attName, attValue.trim());
            type = obj.getInfo(context, "type");
            // Type and name comparisons are exact and case-sensitive.
            if(type.equals(folderType) && attName.equals(ATTRIBUTE_TITLE)) {
                HashMap valMap = new HashMap();
                valMap.put("objectId", pid);
                valMap.put("New Value", attValue);
                HashMap argMap = new HashMap();
                argMap.put("paramMap", valMap);
                JPO.invoke(context, "jpo.simulation.SimulationUI", null,
                                "validateFolderName", JPO.packArgs(argMap), Object.class);

            }else if(attName.equals("Description")){
                obj.setDescription(context, attValue);
            }else{
                if ((attName.equals(attStudy) || attName.equals(attSimKind)) && !type.equals(simulationType))
                {
                    throw new Exception("Simulation kind/Simulation Study is not valid attribute for types other than Simulation");
                }
                else
                {
                    obj.setAttributeValues(context, simBasicMap);
                }
            }

        }catch(Exception excp) {
            throw excp;
        }
    }

    /**
     * Reads the object's id through getInfo and resets the DomainObject to it before reading.
     * "Description" in any case comes from getDescription, and any other name from
     * getAttributeValue.
     */
    public static String getbasicAttribute(matrix.db.Context context, Map mapArgs) throws Exception
    {
        String attValue = "";
        String pid = (String)mapArgs.get("pid");
        String attName = (String)mapArgs.get("attName");
        DomainObject obj = new DomainObject(pid);
        pid = obj.getInfo(context, "id");
        obj.setId(pid);
        if("Description".equalsIgnoreCase(attName))
            attValue = obj.getDescription(context);
        else
            attValue = obj.getAttributeValue(context, attName);

        return attValue;
    }

    /**
     * Same id handling as getbasicAttribute, then returns the object's project value.
     */
    public static String getCollabSpace(matrix.db.Context context, Map mapArgs) throws Exception
    {
        String projectName = "";
        String pid = (String)mapArgs.get("pid");
        DomainObject obj = new DomainObject(pid);
        pid = obj.getInfo(context, "id");
        obj.setId(pid);
        projectName = obj.getInfo(context, "project");

        return projectName;
    }

    /**
     * Loads the Definition attribute XML and finds the SCExecutionDirectories property; that
     * property's text is itself XML and is parsed again. The path attribute of the first
     * ExecutionDirectory in it is returned. For example, text holding an ExecutionDirectory with
     * path "/tmp/run" yields "/tmp/run". It returns "" when there is no definition or no such
     * property.
     */
    public static String getSimulationWorkingDir(matrix.db.Context context, String simId) 
    throws FrameworkException, IOException, ParserConfigurationException,
    SAXException, XPathExpressionException
    {        
        String workingDir = "";
        String attributeDefinition = "";
        org.w3c.dom.Document attributeDocument = null;
        Simulation activeSimObj = new Simulation(simId);
        attributeDefinition = activeSimObj.getAttributeDefinition(context);

        if(attributeDefinition != null && !"".equals(attributeDefinition)) {
            attributeDocument = W3CUtil.loadXml(attributeDefinition);
            String executionDirectoryXPath = "//ExecutionConfig/Properties/Property[@name='SCExecutionDirectories']";
            Element executionDirectoryElem = W3CUtil.findElement(attributeDocument, executionDirectoryXPath);

            if(executionDirectoryElem != null) {
                String propVal = executionDirectoryElem.getTextContent().trim();
                String executionDirectoryElemXPath = "//ExecutionDirectories/ExecutionDirectory";
                // The nested XML must contain an ExecutionDirectory element, since the next step
                // reads an attribute from the element found.
                org.w3c.dom.Document propDoc = W3CUtil.loadXml(propVal);
                Element propDocElem = W3CUtil.findElement(propDoc, executionDirectoryElemXPath);
                workingDir = propDocElem.getAttribute("path");
            }
        }

        return workingDir;
    }


    /**
     * Reads the SCExecutionDirectories option and uses an empty ExecutionDirectories root when it
     * is "". It sets path on the first ExecutionDirectory found, or appends a new one, then stores
     * the serialised XML back. For example, "" with dir "/work" becomes an ExecutionDirectories
     * root holding one ExecutionDirectory with path "/work".
     */
    public static void setSimulationWorkingDir(matrix.db.Context context, String simId, String dir) throws Exception
    {
        Simulation activeSimObj = new Simulation(simId);
        String attSCExecutionDirectories = activeSimObj.getExecutionOptionFieldValue(context,
            "SCExecutionDirectories", null, null);
        if("".equals(attSCExecutionDirectories))
            attSCExecutionDirectories = "<ExecutionDirectories></ExecutionDirectories>";
        org.w3c.dom.Document attSCExecutionDirectoriesDoc = W3CUtil.loadXml(attSCExecutionDirectories);     

        // Create or Update our Execution Directory <ExecutionDirectory /> element with the given and new value.
        Element currentExecDirElem = W3CUtil.findElement(attSCExecutionDirectoriesDoc.getDocumentElement(), ".//ExecutionDirectory");
        Element newExecDirElem = attSCExecutionDirectoriesDoc.createElement("ExecutionDirectory");
        if(currentExecDirElem != null)
            currentExecDirElem.setAttribute("path", dir);
        else {
            newExecDirElem.setAttribute("path", dir);
            attSCExecutionDirectoriesDoc.getDocumentElement().appendChild(newExecDirElem);
        }
        String processedAttSCExecutionDirectories = W3CUtil.toString(attSCExecutionDirectoriesDoc);
        // Writes the whole rebuilt XML back as the option's value, not just the changed path.
        activeSimObj.setExecutionOptions(context, "SCExecutionDirectories", processedAttSCExecutionDirectories);
    }

    /**
     * Reads the object's id through getInfo, then returns whatever SlmUtil.getV2ID gives for that
     * id.
     */
    public static String getV2ID(matrix.db.Context context, String objectId) throws Exception
    {
        DomainObject docObj = new DomainObject(objectId);
        String objID = docObj.getInfo(context, "id");

        String v2id = SlmUtil.getV2ID(context, objID);
        return v2id;
    }

    /**
     * When processParent is "true" in any case and the object is a simulation activity, objectID
     * is replaced by its absolute parent simulation, so documents are matched on the top-level
     * simulation. docSelectable goes only to the rule-based lookup; with null or empty rules it is
     * not passed on. The raw document XML is returned with no ticket attached.
     */
    public String getImportDocumentInfo(matrix.db.Context context, String objectID, 
        List<HashMap> ruleMapList, String matchInfo, String containerID, String processParent, Map<String, String> docSelectable) throws Exception
    {
        _logger.entry(new Object[] { "Trying to get import documents xml" });        

        if(matchInfo == null ||matchInfo.length() == 0){
            String errMsg = SimulationUtil.getI18NString(context, "Error.ImportServices.GetDocumentInfo.NoFiles");
            _logger.error("File list provided is empty.");
            throw new IllegalArgumentException(errMsg);
        }

        Document docuementDoc = null;

        if(processParent.equalsIgnoreCase("true")) {
            _logger.debug("Processing parent as processContent flag is set.");
            if(checkIfSimulationActivity(context, objectID)) {
                SimulationActivity simulationAct = new SimulationActivity(objectID);
                objectID = simulationAct.getAbsoluteParentSimulationOid(context);
            }
        }

        // Logs the full rule list at debug level before the rule-based lookup.
        if(ruleMapList != null && !ruleMapList.isEmpty()) {
            _logger.debug("Rules Map List provided is: "+ruleMapList.toString());
            docuementDoc = ImportExportServices.getImportDocuments(context, objectID, 
                matchInfo, new MapList(ruleMapList), containerID, "", docSelectable);
            }        
            else {
                _logger.debug("ruleMapList provided is empty");
                docuementDoc = ImportExportServices.getImportDocuments(context, objectID, matchInfo, containerID, "");
            }

        String docXMLString = XMLUtil.toXML(docuementDoc);
        _logger.exit("Exiting with success");
        return docXMLString;
    }

}
