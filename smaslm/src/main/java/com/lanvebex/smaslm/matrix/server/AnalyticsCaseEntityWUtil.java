/*
 * Static server-side helpers behind the Analytics Case web pages: they turn Matrix objects related
 * to a case (datasets, data objects, approximations, requirements, decisions, jobs) into XML, JAXB
 * beans or JSON, create cases, approximations and document objects, connect and disconnect related
 * objects after checking access, and write PLM parameter attributes. Most methods take a Context
 * and an object id, resolve symbolic type and relationship names through
 * SimulationUtil.getSchemaProperty, expand with getRelatedObjects and read each row map by its
 * select keys. The FCS ticket helpers call IsightWUtil.ticketOps and reshape its XML through
 * getDataSourceTicketString or getSingleFCSTicket. The class holds no mutable state, only constant
 * select strings. The create methods open, commit or abort their own ContextUtil transaction.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.smaexe.fcs.common.SMAExeDataSource;
import com.lanvebex.smaexe.fcs.common.SMAExeDocFiles;
import com.lanvebex.smaexe.fcs.common.SMAExeFcsMethod;
import com.lanvebex.smaexe.fcs.common.SMAExeFcsTicket;
import com.lanvebex.smaexe.fcs.common.SMAExeFcsTickets;
import com.lanvebex.smaexe.plm.services.SMAExePlmServices;
import com.lanvebex.smaslm.common.util.Base64;
import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.jaxb.XMLAnalyticsRequirementList;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsCase;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsCaseList;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsCasePermissions;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsDataSet;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsDataSetList;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsLaunchInfo;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsPage;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsPageView;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsParameter;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsParameterList;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsRequirement;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlApproximation;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.common.util.ComponentsUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jdom.CDATA;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.output.XMLOutputter;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectBasics;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.File;
import matrix.db.History;
import matrix.db.HistoryList;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Performs web utility of the Analytics Case object.
 */
public final class AnalyticsCaseEntityWUtil implements SimulationConstants {

    /** Selectable to obtain the physical id of an object. */
    private static final String SELECT_PHYSICAL_ID  = "physicalid";

    // Prevents instantiation.
    private AnalyticsCaseEntityWUtil() {
    }

    /** The from relationship name (used to retrieve the simulation this object is coming from). */
    private static final String fromSimulationSelect = "relationship[" + TYPE_SIMULATION_JOB + "]" + ".from.physicalid";

    /**
     * Get case (data source) file ticket.
     * @param context Matrix context.
     * @param objectId Object OID.
     * @param action Ticket action.
     * @param fileName File name.
     * @param fileFormat File format.
     * @return The case (data source) file ticket.
     */
    public static String getCaseFileTicket(Context context, String objectId, String action, String fileName, String fileFormat, HttpServletRequest request) {
        // An empty string is the result whenever objectId is null or any step throws.
        // getAnalyticsListForUser relies on this and checks the returned text for a <Ticket>
        // element before slicing it.
        String result = "";
        try {
            // The MCS URL is resolved before the null check, so a failure here also falls into the
            // catch below and yields the empty result.
            String mcsURL = CommonDocument.getMCSURL(context, request);
            if (objectId != null) {
                // ticketOps returns raw ticket XML for the named file and format. The last
                // argument is the service name, passed empty here as in the other ticket helpers.
                String ticket   = IsightWUtil.ticketOps(context, objectId, fileName, fileFormat, mcsURL, action, "");
                // Rewraps the raw ticket into the DataSource/FCSTickets document. fileName is only
                // used when the ticket has no Filename attribute.
                result = getDataSourceTicketString(ticket, mcsURL, fileName);
            }
        } catch (Exception ex) {
            // Ignore.
            // This function is used to check if there is a related file.
            // If no file exists, this condition is expected.
            System.out.println("Could not obtain case file ticket. The case file may not exist.");
        }
        return result;
    }

    /**
     * Get case (data source) file ticket.
     * @param context Matrix context.
     * @param objectId Object OID.
     * @param action Ticket action.
     * @param fileName File name.
     * @param fileFormat File format.
     * @return The case (data source) file ticket.
     */
    public static String getDataSetTicket(Context context, String objectId, String action, String fileName, String fileFormat, HttpServletRequest request) {
        // Returns an empty string when no dataset is related or when any step fails. Failures are
        // logged with a stack trace and not rethrown.
        String result = "";
        try {
            String mcsURL = CommonDocument.getMCSURL(context, request);
            // The DomainObject wrapper is only needed for the related-object lookup in
            // findDataSet. On check-in the incoming id is used directly.
            DomainObject dataSet = new DomainObject();
            dataSet.setId(objectId);
            String dataSetId;
            // The action is matched ignoring case, so "checkin" and "CHECKIN" take the check-in
            // branch.
            if ("CheckIn".equalsIgnoreCase(action)) {
                // On checkin, the object itself is the dataset.
                dataSetId = objectId;
            } else {
                // Find the related document (for non-checkin urls).
                dataSetId = findDataSet(context, dataSet);
            }

            // findDataSet returns null both when nothing is connected and when its query fails. In
            // both cases result stays empty.
            if (dataSetId != null) {
                String ticketXML = IsightWUtil.ticketOps(context, dataSetId, fileName, fileFormat, mcsURL, action, "");
                // Download tickets are rewrapped into the DataSource format, while check-in
                // tickets are returned as the raw ticketOps XML. A caller of this method therefore
                // receives one of two different response shapes depending on the action.
                if (!"CheckIn".equalsIgnoreCase(action)) {
                    result = getDataSourceTicketString(ticketXML, mcsURL, fileName);
                } else {
                    result = ticketXML;
                }
            }
        } catch (Exception ex) {
            System.err.println("Could not get dataset download ticket, error stacktrace:");
            ex.printStackTrace(System.err);
        }
        return result;
    }

    /**
     * Get Download data file checkout ticket.
     * @param context Matrix context.
     * @param objectId Object OID.
     * @param action Ticket action.
     * @param fileName File name.
     * @param fileFormat File format.
     * @return The case (data source) file ticket.
     */
    public static String getDataFileCheckoutTicket(Context context, String objectId, String action, String fileName, String fileFormat, HttpServletRequest request) throws Exception {
        // Same flow as getCaseFileTicket, except that failures are logged and then rethrown, so
        // the caller sees the exception instead of an empty string.
        String result = "";
        try {
            String mcsURL = CommonDocument.getMCSURL(context, request);
            if (objectId != null) {
                String ticket      = IsightWUtil.ticketOps(context, objectId, fileName, fileFormat, mcsURL, action, "");
                result = getDataSourceTicketString(ticket, mcsURL, fileName);
            }
        } catch (Exception ex) {
            System.err.println("Could not get data file checkout ticket, error stacktrace:");
            ex.printStackTrace(System.err);
            // Rethrowing the caught exception keeps its original type for the caller's handler.
            throw ex;
        }
        return result;
    }

    /**
     * Find a document related to the object.
     * @param context Matrix context.
     * @param mObject master object.
     * @return An id of a document related to the object.
     * @throws FrameworkException when MQL command fails.
     */
    private static String findDataSet(Context context, DomainObject mObject) throws FrameworkException {
        try {
            // The object pattern is two resolved type names joined by a comma, which
            // getRelatedObjects treats as alternatives: document types or Simulation Job.
            String sType = SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS");
            String sJobType = SimulationUtil.getSchemaProperty(context, "type_SimulationJob");
            StringBuilder sb = new StringBuilder();
            sb.append(sType).append(",").append(sJobType);
            String sRel = SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData");
            StringBuilder sbRel = new StringBuilder();
            sbRel.append(sRel);
            // get all the related objects
            StringList list = new StringList();
            // Only the id is selected. The expansion follows the AnalyticsData relationship from
            // the master object outward (to direction false, from direction true).
            list.add(SELECT_ID);
            // expand and query all the information
            MapList relDocMapList = mObject.getRelatedObjects(context, sbRel.toString(), sb.toString(),
                    list, null, false, true, (short) 0, null, null, 0, null, null, null);

            // if the relDocMapList is null or empty, means there is no related dataset. then return null
            if (relDocMapList == null || relDocMapList.isEmpty())
                return null;

            // return the id, if exists
            // note: Only the first one is used.
            Map<?, ?> dmap = (Map<?, ?>) relDocMapList.get(0);
            // Only the first row is used. When several datasets are related, the choice depends on
            // the order in which getRelatedObjects returns the rows.
            return (String) dmap.get(SELECT_ID);
        } catch (Exception e) {
            // Exceptions are printed and end in the same null as "nothing related", so
            // getDataSetTicket treats both cases alike.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the process related to a Simulation Job through the Simulation Job relationship.
     * simulationProcessImageTicket uses it as the first of two hops toward the process image.
     */
    private static String findProcessForSimulationJob(Context context, String jobid) throws FrameworkException {
        // A null or empty job id fails at once with a FrameworkException that carries the id in
        // its message.
        if (jobid == null || jobid.length() == 0) {
            throw new FrameworkException("Invalid Simulation Job object ID = '" + jobid + "'");
        }

        DomainObject mObject = new DomainObject();
        mObject.setId(jobid);

        String sType = SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS");
        String sProcessType = SimulationUtil.getSchemaProperty(context, "type_Simulation");
        // The object pattern allows document types or the Simulation type.
        String types  = sType + "," + sProcessType;

        String sRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationJob");

        // get all the related objects
        StringList list = new StringList();
        // The expansion runs in both directions (true, true), so the process is found whichever
        // end of the relationship it sits on.
        list.add(SELECT_ID);
        // expand and query all the information
        MapList relDocMapList = mObject.getRelatedObjects(context, sRel, types, list, null, true, true, (short) 0, null, null, 0, null, null, null);

        // if the relDocMapList is null or empty, means there is no related process. then return null
        if (relDocMapList == null || relDocMapList.isEmpty()) {
            // No process.
            return null;
        }

        // return the 1st process id.
        Map<?, ?> dmap = (Map<?, ?>) relDocMapList.get(0);
        // Returns the first related object's id, or null when none is related.
        // findImageHolderForProcess then rejects that null with its own exception.
        return (String) dmap.get(SELECT_ID);
    }

    /**
     * Second hop of simulationProcessImageTicket: from a process to its image holder. It mirrors
     * findProcessForSimulationJob with different type and relationship names.
     */
    private static String findImageHolderForProcess(Context context, String processid) throws FrameworkException {
        // A job without a process reaches here as a null id and fails with "Invalid Simulation
        // process object ID = 'null'".
        if (processid == null || processid.length() == 0) {
            throw new FrameworkException("Invalid Simulation process object ID = '" + processid + "'");
        }

        DomainObject mObject = new DomainObject();
        mObject.setId(processid);

        String sType  = SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS");
        // The DomainObject image-holder constants are passed through getSchemaProperty in the same
        // way as the literal symbolic names used elsewhere.
        String sTypeIH = SimulationUtil.getSchemaProperty(context, DomainObject.TYPE_IMAGE_HOLDER);

        String types = sType + "," + sTypeIH;

        String sRel = SimulationUtil.getSchemaProperty(context, DomainObject.RELATIONSHIP_IMAGE_HOLDER);

        // get all the related objects
        StringList list = new StringList(1);
        // The expansion again runs in both directions at recursion level 0.
        list.add(SELECT_ID);
        // expand and query all the information
        MapList relDocMapList = mObject.getRelatedObjects(context, sRel, types, list, null, true, true, (short) 0, null, null, 0, null, null, null);

        // if the relDocMapList is null or empty, means there is no related image holder. then return null
        if (relDocMapList == null || relDocMapList.isEmpty()) {
            // No image holder.
            return null;
        }

        // return the 1st image holder id.
        Map<?, ?> dmap = (Map<?, ?>) relDocMapList.get(0);
        // The first related image holder's id becomes the object id that
        // simulationProcessImageTicket hands to ticketOps.
        return (String) dmap.get(SELECT_ID);
    }

    /**
     * Get case (data source) file ticket.
     * @param ticketXML Matrix ticketops output.
     * @return The case (data source) file ticket.
     */
    public static String getDataSourceTicketString(String ticketXML, String mcsURL, String fileName) throws Exception {
        // In this method digest ends up holding the ActionURL attribute and filename the
        // ExportString attribute. The names do not describe their contents, so follow the
        // assignments further down.
        String key = "";
        String digest = "";
        String filename = "";

        // Build the result.
        // Handle variations in the Filename attribute.
        InputSource inputSource = new InputSource(new StringReader(ticketXML));
        // The ticket element is taken as the first child of the root. getAttributes returns null
        // for a non-element node such as whitespace text, so the ticketOps output must place the
        // ticket element directly after the root's start tag.
        org.w3c.dom.Document ticketDoc = W3CUtil.getDocumentBuilder().parse(inputSource);
        Node    fcsTicket = ticketDoc.getDocumentElement().getFirstChild();
        NamedNodeMap attrMap = fcsTicket.getAttributes();
        // Filename is optional. Without it the caller's fileName is used, and some callers pass
        // null there.
        Node attrNode = attrMap.getNamedItem("Filename");
        String fileNameX;
        if (attrNode != null) {
            fileNameX = attrNode.getNodeValue();
        } else {
            // No "Filename" attribute.
            fileNameX = fileName;
        }
        // ActionURL and ExportString are required. A missing one makes getNamedItem return null,
        // the getNodeValue call throws, and the exception goes to the caller.
        digest = attrMap.getNamedItem("ActionURL").getNodeValue();
        filename = attrMap.getNamedItem("ExportString").getNodeValue();

        // Build the result for the data source.
        Document  result = new Document();
        // Output shape: DataSource(source="DownloadFromFcs") > FCSTickets > FCSTicket(name,
        // method="Download", type="stream", readOnly="false") with the children FcsUrl, Ticket,
        // McsUrl, StoreLocation and Cookie.
        Element dataSource = new Element("DataSource");
        dataSource.setAttribute("source", "DownloadFromFcs");
        result.setRootElement(dataSource);
        Element fcsTickets = new Element("FCSTickets");
        Element fcsTicketX = new Element("FCSTicket");
        dataSource.addContent(fcsTickets);
        fcsTickets.addContent(fcsTicketX);
        fcsTicketX.setAttribute("name", fileNameX);
        fcsTicketX.setAttribute("method", "Download");
        fcsTicketX.setAttribute("type", "stream");
        fcsTicketX.setAttribute("readOnly", "false");
        Element FcsUrl = new Element("FcsUrl");
        // FcsUrl receives the ActionURL value and Ticket receives the ExportString value.
        FcsUrl.setText(digest);
        Element Ticket = new Element("Ticket");
        Ticket.setText(filename);
        Element McsUrl = new Element("McsUrl");
        McsUrl.setText(mcsURL);
        Element StoreLocation = new Element("StoreLocation");
        // StoreLocation and Cookie are always emitted, both empty, so a consumer finds every child
        // element present.
        StoreLocation.setText("");
        Element Cookie = new Element("Cookie");

        fcsTicketX.addContent(FcsUrl);
        fcsTicketX.addContent(Ticket);
        fcsTicketX.addContent(McsUrl);
        fcsTicketX.addContent(StoreLocation);
        fcsTicketX.addContent(Cookie);

        // Serialize.
        XMLOutputter outputter = new XMLOutputter();
        // getAnalyticsListForUser slices this string on the literal "<Ticket>" and "</Ticket>"
        // tags, so the element name and its plain serialization must stay as they are.
        return outputter.outputString(result);
    }

    /**
     * Parses the same ticketOps XML as getDataSourceTicketString but returns an SMAExeFcsTicket
     * bean for JAXB marshalling instead of a JDOM string. The attribute handling in the two
     * methods must stay in step.
     */
    public static SMAExeFcsTicket getSingleFCSTicket(String ticketXML, String mcsURL, String fileName, SMAExeFcsMethod fcsMethod) throws Exception {
        String key = "";
        String digest = "";
        String filename = "";

        // Build the result.
        // Handle variations in the Filename attribute.
        InputSource inputSource = new InputSource(new StringReader(ticketXML));
        org.w3c.dom.Document ticketDoc = W3CUtil.getDocumentBuilder().parse(inputSource);
        Node    fcsTicket = ticketDoc.getDocumentElement().getFirstChild();
        NamedNodeMap attrMap = fcsTicket.getAttributes();
        Node attrNode = attrMap.getNamedItem("Filename");

        String fileNameX;
        if (attrNode != null) {
            fileNameX = attrNode.getNodeValue();
        } else {
            // No "Filename" attribute.
            fileNameX = fileName;
        }

        digest = attrMap.getNamedItem("ActionURL").getNodeValue();
        filename = attrMap.getNamedItem("ExportString").getNodeValue();

        SMAExeFcsTicket ticket = new SMAExeFcsTicket();
        ticket.setName(fileNameX);
        // The FCS method comes from the caller. The result-file and 3dxml helpers both pass
        // DOWNLOAD.
        ticket.setFcsMethod(fcsMethod);
        ticket.setType("stream");
        ticket.setReadOnly("false");

        ticket.setFcsUrl(digest);
        ticket.setTicket(filename);
        ticket.setMcsUrl(mcsURL);
        ticket.setStoreLocation("");
        // Cookie and StoreLocation are set to empty strings, mirroring the empty elements written
        // by the JDOM variant.
        ticket.setCookie("");

        return ticket;
    }

    /**
     * Get case (data source) info.
     * @param context Matrix context.
     * @param casePid Analytics Case temp OID.
     * @return The case (data source) info.
     */
    public static String getCaseInfo(Context context, String casePid) throws Exception {
        // Builds one CaseInfo XML document. The case's own fields go on the root element, and
        // Definition and description become children. The root then receives one element per
        // related simulation, dataset file, data object and approximation, in that order.
        try {
            DomainObject dobj = new DomainObject();
            // With a null casePid no id is set, so the getInfo call below fails and the catch
            // rethrows the error.
            if (casePid != null) {
                dobj.setId(casePid);
            }
            StringList caseSelects = new StringList();
            caseSelects.add("name");
            caseSelects.add("type");
            caseSelects.add("revision");
            caseSelects.add("originated");
            caseSelects.add("physicalid");
            caseSelects.add("organization");
            // The Up To Date attribute is selected here by its literal name, and it is read back
            // from the map with the same literal key.
            caseSelects.add("attribute[Up To Date]");
            caseSelects.add("project");
            Map caseData     = dobj.getInfo(context, caseSelects);

            String name      = (String) caseData.get("name");
            String project   = (String) caseData.get("project");
            String revision  = (String) caseData.get("revision");
            String originated = (String) caseData.get("originated");
            String physicalId = (String) caseData.get("physicalid");
            String upToDate   = (String) caseData.get("attribute[Up To Date]");

            // Title, Originator and Definition are read one by one as attributes rather than
            // through the select map. Each read is a separate call.
            String title     = dobj.getAttributeValue(context, "Title");
            String originator = dobj.getAttributeValue(context, "Originator");
            String definition = dobj.getAttributeValue(context, "Definition");
            // Description, the created and modified timestamps and the owner come from the basics
            // block rather than from the select list.
            BusinessObjectBasics basics = dobj.getBasics(context);
            String description = basics.getDescription();
            String created   = basics.getCreated();
            String modified  = basics.getModified();
            String owner     = basics.getOwner();
            String organization = (String) caseData.get("organization");

            Document result = new Document();
            Element root = new Element("CaseInfo");
            root.setAttribute("title", title);
            root.setAttribute("originator", originator);
            // Person.getDisplayName turns the originator and owner user names into display names.
            // The raw names are kept in the neighbouring attributes.
            root.setAttribute("originatorFullName", Person.getDisplayName(context, originator));
            root.setAttribute("created", created);
            root.setAttribute("modified", modified);
            root.setAttribute("owner", owner);
            root.setAttribute("ownerFullName", Person.getDisplayName(context, owner));
            root.setAttribute("organization", organization);
            root.setAttribute("project", project);
            // The state is written as the name of the current state.
            root.setAttribute("currentState", dobj.getCurrentState(context).getName());
            root.setAttribute("name", name);
            root.setAttribute("revision", revision);
            root.setAttribute("originated", originated);
            root.setAttribute("physicalId", physicalId);
            root.setAttribute("physicalId", physicalId);
            root.setAttribute("up_to_date", upToDate);

            // higherRevisionExists compares casePid with the last revision's object id by string
            // equality. casePid must therefore be in the same id form that getObjectId returns.
            String hasHigherRevision = "false";
            if (higherRevisionExists(context, casePid)) {
                hasHigherRevision = "true";
            }
            root.setAttribute("higherRevisionExists", hasHigherRevision);
            result.setRootElement(root);

            // Definition and description go into element text rather than attributes.
            Element theDefinition = new Element("Definition");
            theDefinition.setText(definition);
            root.addContent(theDefinition);

            Element theDescription = new Element("description");
            theDescription.setText(description);
            root.addContent(theDescription);

            //
            // Add child object information.
            //
            // The related Objects are elements, which represent the relationship between the objects.
            //
            MapList relDataMapList = getDatasetList(context, casePid, null);

            // If there is no related Object return result as it is.
            if (relDataMapList != null && !relDataMapList.isEmpty()) {
                // Otherwise, get all the related objects and attach them under our XML tree one by one.
                for (int idx = 0; idx < relDataMapList.size(); idx++) {
                    // id map array.
                    Map<?, ?> dmap = (Map<?, ?>) relDataMapList.get(idx);
                    // Each row comes from getDatasetList with its default selects: id, name,
                    // revision, owner, modified, description, title, VPM name, the
                    // source-simulation select and the relationship UUID.
                    String id = (String) dmap.get(SELECT_ID);

                    DomainObject dataSet = new DomainObject(id);

                    // Rows whose exact type equals the resolved Simulation type become a single
                    // variantRoot element. All other rows are expanded into one dataSet element
                    // per matching file.
                    String typeSimulation = SimulationUtil.getSchemaProperty(context, "type_Simulation");
                    String type = dataSet.getType(context);
                    // The comparison is exact and case-sensitive: the actual type name against the
                    // resolved schema name.
                    if ( type.equals(typeSimulation) ) {
                        Element theDataSet = new Element("variantRoot");
                        // In variantRoot elements both plmOID and physicalID carry the physical
                        // id. dataSet elements put the object id in plmOID instead.
                        theDataSet.setAttribute("plmOID", SlmUtil.getPhysicalId(context, id));
                        theDataSet.setAttribute("physicalID", SlmUtil.getPhysicalId(context, id));
                        theDataSet.setAttribute("name", (String) dmap.get("name"));
                        theDataSet.setAttribute("description", (String) dmap.get("description"));
                        theDataSet.setAttribute("revision", (String) dmap.get("revision"));

                        String title2 = (String) dmap.get(SELECT_ATTRIBUTE_TITLE);
                        theDataSet.setAttribute("title", title2);

                        theDataSet.setAttribute("typeName", dataSet.getTypeName());
                        theDataSet.setAttribute("type", dataSet.getTypeName());
                        theDataSet.setAttribute("relationshipUUID", (String) dmap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID));
                        result.getRootElement().addContent(theDataSet);
                    } else {
                        // Get a list of all files in the document specified by "id", if the "id" is not Simulation
                        // Purpose, get a list of only .nrf,.zrf,.csv,.xls,.xlsx file
                        String fileNames = getDatasetObjectFileNameList(context, id);
                        // getDatasetObjectFileNameList joins matching names with ";". A document
                        // with no matching file yields "", its split gives a single empty entry,
                        // the loop skips it, and that document contributes no element.
                        String[] fileNameList = fileNames.split(";");

                        for (String file : fileNameList) {
                            if (file.isEmpty()) {
                                continue;
                            }
                            // One element per file, so a document holding three accepted files
                            // appears three times with the same plmOID and different fileName
                            // values.
                            Element theDataSet = new Element("dataSet");

                            theDataSet.setAttribute("plmOID", id);
                            theDataSet.setAttribute("physicalID", SlmUtil.getPhysicalId(context, id));
                            theDataSet.setAttribute("name", (String) dmap.get("name"));
                            theDataSet.setAttribute("revision", (String) dmap.get("revision"));
                            theDataSet.setAttribute("owner", (String) dmap.get("owner"));
                            theDataSet.setAttribute("modified", (String) dmap.get("modified"));
                            theDataSet.setAttribute("description", (String) dmap.get("description"));
                            theDataSet.setAttribute("relationshipUUID", (String) dmap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID));

                            // The title falls back to the VPM name attribute when empty. Here both
                            // are read per file from the object itself rather than from the row
                            // map.
                            String title2 = (String) dataSet.getAttributeValue(context, "Title");
                            if ( title2 == null || title2.isEmpty() )
                                title2 = (String) dataSet.getAttributeValue(context, SELECT_ATTRIBUTE_VPM_NAME);
                            theDataSet.setAttribute("title", title2);
                            theDataSet.setAttribute("typeName", dataSet.getTypeName());
                            theDataSet.setAttribute("type", dataSet.getTypeName());
                            theDataSet.setAttribute("fileName", file);

                            // The source simulation is only written when the select returned a
                            // value, i.e. the object has an incoming relationship of the
                            // Simulation Job kind. Otherwise the attribute is omitted.
                            String sourceSimulationJob = (String) dmap.get(fromSimulationSelect);
                            if ( sourceSimulationJob != null ) {
                                theDataSet.setAttribute("fromSimulation", sourceSimulationJob);
                            }

                            result.getRootElement().addContent(theDataSet);
                        }
                    }
                }
            }

            // Second pass over the same AnalyticsData relationship, this time restricted to the
            // object types in getDataObjectList. Each row becomes exactly one dataSet element,
            // without per-file expansion.
            MapList relEMXMapList = getDataObjectList(context, casePid, null);

            // If there is no related Object return result as it is.
            if (relEMXMapList != null && !relEMXMapList.isEmpty()) {
                // Otherwise, get all the related objects and attach them under out XML tree one by one.
                for (int idx = 0; idx < relEMXMapList.size(); idx++) {
                    // id map array.
                    Map<?, ?> dmap = (Map<?, ?>) relEMXMapList.get(idx);
                    String id = (String) dmap.get(SELECT_ID);
                    DomainObject dataSet = new DomainObject(id);
                    // Every row map is printed to standard output.
                    System.out.println("   DataSet #" + (idx+1) + " = " + dmap);
                    Element theDataSet = new Element("dataSet");
                    theDataSet.setAttribute("plmOID",id);
                    theDataSet.setAttribute("physicalID", SlmUtil.getPhysicalId(context,id));
                    theDataSet.setAttribute("name", (String) dmap.get("name"));
                    theDataSet.setAttribute("revision", (String) dmap.get("revision"));
                    theDataSet.setAttribute("owner", (String) dmap.get("owner"));
                    theDataSet.setAttribute("modified", (String) dmap.get("modified"));
                    theDataSet.setAttribute("relationshipUUID", (String) dmap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID));

                    // The description prefers PLMEntity.V_description and falls back to the basic
                    // description when that value is null or empty.
                    String dataDescription = (String) dmap.get("attribute[PLMEntity.V_description]");
                    if ( dataDescription == null || dataDescription.length() <= 0 ) {
                        dataDescription = (String) dmap.get(SELECT_DESCRIPTION);
                    }
                    theDataSet.setAttribute("description", dataDescription);
                    String dataTitle = (String) dmap.get(SELECT_ATTRIBUTE_TITLE);
                    if ( dataTitle == null || dataTitle.isEmpty() )
                        dataTitle = (String) dmap.get(SELECT_ATTRIBUTE_VPM_NAME);
                    theDataSet.setAttribute("title", dataTitle);
                    // Here typeName and type both come from getType(context), while the first pass
                    // uses getTypeName.
                    theDataSet.setAttribute("typeName", dataSet.getType(context));
                    theDataSet.setAttribute("type", dataSet.getType(context));
                    // For data objects fileName carries SlmUtil.getV2ID for the object rather than
                    // the name of an attached file.
                    theDataSet.setAttribute("fileName", SlmUtil.getV2ID(context,id));
                    result.getRootElement().addContent(theDataSet);
                }
            }

            //
            // Add approximations.
            //
            MapList relApproxMapList = getApproximationList(context, casePid, null);

            // If there is no related Object return result as it is.
            if (relApproxMapList != null && !relApproxMapList.isEmpty()) {
                // Otherwise, get all the related objects and attach them under out xml tree one by one.
                for (int idx = 0; idx < relApproxMapList.size(); idx++) {
                    // id map array
                    Map<?, ?> dmap = (Map<?, ?>) relApproxMapList.get(idx);
                    // Approximation rows use the default selects of getApproximationList, which
                    // add current, originator, originated and project.
                    String id       = (String) dmap.get(SELECT_ID);
                    DomainObject approxObj = new DomainObject(id);
                    System.out.println("   Approximation #" + (idx+1) + " = " + dmap);
                    Element theApproximation = new Element("Approximation");
                    theApproximation.setAttribute("plmOID", id);
                    theApproximation.setAttribute("physicalID", SlmUtil.getPhysicalId(context, id));
                    theApproximation.setAttribute("name", (String) dmap.get("name"));
                    theApproximation.setAttribute("revision", (String) dmap.get("revision"));
                    theApproximation.setAttribute("owner", (String) dmap.get("owner"));
                    theApproximation.setAttribute("modified", (String) dmap.get("modified"));
                    theApproximation.setAttribute("description", (String) dmap.get("description"));
                    theApproximation.setAttribute("title", approxObj.getAttributeValue(context, "Title"));
                    theApproximation.setAttribute("typeName", approxObj.getTypeName());
                    // currentState is read from the row's "current" select key.
                    theApproximation.setAttribute("currentState", (String) dmap.get("current"));
                    theApproximation.setAttribute("originator", (String) dmap.get(SELECT_ORIGINATOR));
                    theApproximation.setAttribute("originated", (String) dmap.get("originated"));
                    theApproximation.setAttribute("project", (String) dmap.get("project"));

                    // Every approximation element advertises the same fixed file name, independent
                    // of what is attached to the object.
                    theApproximation.setAttribute("fileName", "coefficients.txt");

                    // The definition is read per object by ATTRIBUTE_DEFINITION rather than from
                    // the row's raw "Definition" select.
                    String defValue = approxObj.getAttributeValue(context, ATTRIBUTE_DEFINITION);
                    theApproximation.setAttribute( "definition", defValue);

                    result.getRootElement().addContent(theApproximation);
                }
            }

            XMLOutputter output = new XMLOutputter();
            // output the document in a string format
            String xmlOut  = output.outputString(result);

            return xmlOut;
        } catch (Exception ex) {
            // Errors are logged and rethrown, so copyObject and other callers receive the failure
            // instead of partial XML.
            System.err.println("Could not obtain case information.");
            ex.printStackTrace(System.err);
            throw ex;
        }
    }

    /**
     * Set/Update the value for any editor's field in Analytics Case.
     * @param context Matrix context
     * @param casePid Analytics Case temp OID
     * @param attributeName Title, Originator, Definition or description
     * @param value the new value
     * @return "true"
     * @throws FrameworkException
     */
    public static String setCaseAttribute(Context context, String casePid, String attributeName, String value) throws FrameworkException {
        // Title, Originator and Definition are written as attributes when matched exactly and
        // case-sensitively. "description" in any letter case goes to the basic description. Any
        // other name is silently ignored and still returns "true".
        DomainObject dObject = new DomainObject();
        // With a null casePid no id is set, so a write fails and its FrameworkException propagates
        // to the caller.
        if (casePid != null)
            dObject.setId(casePid);

        // The attribute name is passed through unchanged, so the caller's spelling must match the
        // attribute name.
        if("Title".equals(attributeName) || "Originator".equals(attributeName) || "Definition".equals(attributeName)){
            dObject.setAttributeValue(context, attributeName, value);
        }
        else if ("description".equalsIgnoreCase(attributeName)) {
            dObject.setDescription(context, value);
        }

        // Success is always reported as the string "true".
        return String.valueOf(true);
    }

    /**
     * Builds Person(fullname) > icon and image elements, each holding base64 text in CDATA. Both
     * texts are empty when the bytes are missing or unreadable.
     */
    public static String getUserInfo(Context context, String user) {
        try {
            Person person = Person.getPerson(context, user);
            byte[] iconBytes = null;
            // Each image fetch has its own try block, so a failing icon read still lets the main
            // image be read.
            try {
                iconBytes = person.getIcon(context);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            String encodedIcon = "";
            if (iconBytes != null && iconBytes.length > 0) {
                Base64 encoder = new Base64();
                encodedIcon = Base64.encode(iconBytes);
            }
            byte[] imageBytes = null;
            try {
                imageBytes = person.getImage(context);
            } catch(Exception exc) {
                exc.printStackTrace();
            }
            String encodedImage = "";
            if (imageBytes != null && imageBytes.length > 0) {
                Base64 encoder = new Base64();
                encodedImage = Base64.encode(imageBytes);
            }
            String fullName = Person.getDisplayName(context, user);
            Document result = new Document();
            Element root = new Element("Person");
            root.setAttribute("fullname", fullName);

            // The CDATA sections keep the base64 text verbatim inside the XML.
            CDATA encIC = new CDATA(encodedIcon);
            Element icon = new Element("icon");
            icon.addContent(encIC);
            root.addContent(icon);

            CDATA encIM = new CDATA(encodedImage);
            Element image = new Element("image");
            image.addContent(encIM);
            root.addContent(image);

            result.setRootElement(root);

            XMLOutputter output = new XMLOutputter();
            // output the document in a string format
            String xmlOut = output.outputString(result);
            return xmlOut;
        } catch (Exception ex) {
            System.err.println("Could not obtain user information.");
            ex.printStackTrace(System.err);
            // Any other failure, such as the person lookup, returns an empty string instead of
            // XML.
            return "";
        }
    }

    /**
     * Get the process image ticket.
     * @param context Matrix context.
     * @param jobpid Simulation job temp OID.
     * @return The file ticket response.
     */
    public static String simulationProcessImageTicket(Context context, String jobpid, HttpServletRequest request) throws Exception {
        String fileTicketXML = "";
        String mcsURL = CommonDocument.getMCSURL(context, request);
        // Two hops: job to process via findProcessForSimulationJob, then process to image holder
        // via findImageHolderForProcess. Each hop takes the first related row and throws on a null
        // or empty id.
        String processid = findProcessForSimulationJob(context, jobpid);
        String imageHolderId = findImageHolderForProcess(context, processid);

        // Null file name, format and action are passed to ticketOps, which leaves the file choice
        // to it.
        String fileName   = null;
        String fileFormat = null;
        String action     = null;
        String serviceName = "";

        String ticketXML = IsightWUtil.ticketOps(context, imageHolderId, fileName, fileFormat, mcsURL, action, serviceName);
        // With a null fallback name, the FCSTicket name comes only from the ticket's Filename
        // attribute.
        fileTicketXML = getDataSourceTicketString(ticketXML, mcsURL, fileName);
        return fileTicketXML;
    }
    /**
     * Get the workflow image file ticket.
     * @param context Matrix context.
     * @param pid Object OID.
     * @return The file ticket response.
     */
    public static String simulationWorkflowImageFileTicket(Context context, String pid, HttpServletRequest request) throws Exception {
        String fileTicketXML = "";
        String mcsURL = CommonDocument.getMCSURL(context, request);

        // A fixed file name is requested from the object, whatever other files it holds.
        String fileName   = "WorkflowImage.jpg";
        String fileFormat = null;
        String action     = null;
        String serviceName = "";

        String ticketXML = IsightWUtil.ticketOps(context, pid, fileName, fileFormat, mcsURL, action, serviceName);
        // Passes null as the fallback name. If the ticket lacks a Filename attribute, the
        // FCSTicket name is therefore not "WorkflowImage.jpg".
        fileTicketXML = getDataSourceTicketString(ticketXML, mcsURL, null);
        return fileTicketXML;
    }

    /**
     * Get the a list of dataset oid's attached to the Analytics Case w/specified OID.
     * @param context Matrix context.
     * @param oid Analytics Case temp OID.
     * @return The list of dataset oid's attached to the Analytics Case w/specified OID.
     */
    public static String getDatasetOIDList(Context context, String oid) throws Exception {
        // Only ids are selected. This replaces the default selects of both list helpers.
        StringList objectSelects = new StringList();
        objectSelects.add(SELECT_ID);
        try {
            MapList datasetList = getDatasetList(context, oid, objectSelects);
            // Rows of documents, jobs and simulations come first, followed by the data-object
            // rows.
            datasetList.addAll(getDataObjectList(context, oid, objectSelects));

            if (datasetList == null || datasetList.isEmpty())
                return "";

            StringList fileNames = new StringList();
            for (int idx=0; idx < datasetList.size(); idx++) {
                Map<?, ?> data = (Map<?, ?>) datasetList.get(idx);
                fileNames.addElement(((String) data.get(DomainObject.SELECT_ID)));
            }
            // Ids are joined with ";". For example, ids A and B give "A;B", and no ids give "".
            String sFileNames = fileNames.join(";");
            return sFileNames;

        } catch (Exception ex) {
            System.err.println("Error getting list of related dataset objects for Analytics Case OID =" + oid);
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Get the list of approximation objects related to the given Analytics Case object's OID.
     * @param context The eMatrix <code>Context</code> object.
     * @param oid The Analytics Case object's <code>oid</code>.
     * @param objectSelects The select parameters.
     * @return The list of approximation objects related to the Analytics Case object.
     * @throws Exception when <code>oid</code> is null or when not a Analytics Case object.
     */
    public static MapList getApproximationList(Context context, String oid, StringList objectSelects) throws Exception {
        // Expands from the case over AnalyticsApproximation to Approximation objects. A
        // caller-supplied select list replaces the defaults entirely, so it must include every key
        // the caller reads afterwards.
        try {
            DomainObject mObject = new DomainObject();

            mObject.setId(oid);

            StringBuilder wbs = new StringBuilder();
            String cascaseType = SimulationUtil.getSchemaProperty(context, "type_Approximation");
            wbs.append(cascaseType);

            StringBuilder wdsBuilder = new StringBuilder();

            String wdsRel = SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsApproximation");
            wdsBuilder.append(wdsRel);

            if (objectSelects == null) {
                objectSelects = new StringList();
                objectSelects.add(SELECT_ID);
                objectSelects.add(SELECT_NAME);
                objectSelects.add(SELECT_REVISION);
                objectSelects.add(SELECT_OWNER);
                objectSelects.add(SELECT_MODIFIED);
                objectSelects.add(SELECT_DESCRIPTION);

                // "Definition" is added as a raw select string, not in the attribute[...] form.
                objectSelects.add("Definition");
                objectSelects.add(SELECT_CURRENT);
                objectSelects.add(SELECT_ORIGINATOR);
                objectSelects.add(SELECT_ORIGINATED);
                objectSelects.add("project");
            }

            // Only object selects are requested, so the rows carry no relationship id.
            MapList relApproxMapList = mObject.getRelatedObjects(context, wdsBuilder.toString(), // relationship pattern
                    wbs.toString(), // object pattern
                    objectSelects, // object selects
                    null, // relationship selects
                    false, // to direction
                    true, // from direction
                    (short) 0, // recursion level
                    null, // object where clause
                    null, // relationship where clause
                    0, null, null, null);

            return relApproxMapList;
        } catch (Exception e) {
            System.err.println("Error getting list of related approximation objects for Analytics Case OID =" + oid);
            e.printStackTrace();
            // The error is logged with the case OID and rethrown.
            throw e;
        }
    }

    /**
     * Get the list of simulation objects related to the given Analytics Case object's OID.
     * @param context The eMatrix <code>Context</code> object.
     * @param caseOID The Analytics Case object's <code>caseOID</code>.
     * @param objectSelects The select parameters.
     * @return The list of dataset objects related to the Analytics Case object.
     * @throws Exception when <code>caseOID</code> is null or when not a Analytics Case object.
     */
    public static MapList getDatasetList(Context context, String caseOID, StringList objectSelects) throws Exception {
        // Expands from the case over AnalyticsData to documents, Simulation Jobs and Simulations.
        // The relationship UUID attribute is always selected on the connection, whatever object
        // selects the caller passes.
        try {
            DomainObject mObject = new DomainObject();

            mObject.setId(caseOID);

            StringBuilder wbs = new StringBuilder();
            String cascaseType = SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS");
            String jobType = SimulationUtil.getSchemaProperty(context, "type_SimulationJob");
            String simType = SimulationUtil.getSchemaProperty(context, "type_Simulation");
            wbs.append(cascaseType);
            wbs.append(",").append(jobType);
            wbs.append(",").append(simType);
            StringBuilder wdsBuilder = new StringBuilder();

            String wdsRel = SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData");
            wdsBuilder.append(wdsRel);

            if (objectSelects == null) {
                objectSelects = new StringList();
                objectSelects.add(SELECT_ID);
                objectSelects.add(SELECT_NAME);
                objectSelects.add(SELECT_REVISION);
                objectSelects.add(SELECT_OWNER);
                objectSelects.add(SELECT_MODIFIED);
                objectSelects.add(SELECT_DESCRIPTION);
                // The row map is keyed by this same select string, which is how getCaseInfo reads
                // it back.
                objectSelects.add(fromSimulationSelect);  // for getting the source simulation of job
                objectSelects.add(SELECT_ATTRIBUTE_TITLE);
                objectSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
            }

            StringList relationshipSelects = new StringList();
            // connectObjectsToAnalyticsCase writes this attribute as "id|physicalid" when it
            // connects objects with the UUID option or with the AnalyticsData symbolic name.
            relationshipSelects.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);

            MapList relDataMapList = mObject.getRelatedObjects(context, wdsBuilder.toString(), // relationship pattern
                    wbs.toString(), // object pattern
                    objectSelects, // object selects
                    relationshipSelects, // relationship selects
                    false, // to direction
                    true, // from direction
                    (short) 0, // recursion level
                    null, // object where clause
                    null, // relationship where clause
                    0, null, null, null);

            return relDataMapList;
        } catch (Exception e) {
            System.err.println("Error getting list of related dataset objects for Analytics Case OID =" + caseOID);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Get the list of solver objects related to the given Analytics Case object's OID.
     * @param context The eMatrix <code>Context</code> object.
     * @param oid The Analytics Case object's <code>oid</code>.
     * @param objectSelects The select parameters.
     * @return The list of dataset objects related to the Analytics Case object.
     * @throws Exception when <code>oid</code> is null or when not a Analytics Case object.
     */
    public static MapList getDataObjectList(Context context, String oid, StringList objectSelects) throws Exception {
        // Uses the same relationship as getDatasetList but a different object pattern.
        // getCaseInfo, getDatasetOIDList and getAllDataSetsForCase call both helpers and combine
        // the rows.
        try {
            DomainObject mObject = new DomainObject();
            mObject.setId(oid);

            StringBuilder wbs = new StringBuilder();
            // TYPE_TEST_EXECUTION comes from SimulationConstants and is resolved the same way as
            // the literal symbolic names.
            String typeDesignSight = SimulationUtil.getSchemaProperty(context, "type_DesignSight");
            String typePLMReference = SimulationUtil.getSchemaProperty(context, "type_PLMReference");
            String typeTestExecution = SimulationUtil.getSchemaProperty(context, TYPE_TEST_EXECUTION);
            wbs.append(typeDesignSight);
            wbs.append(",").append(typePLMReference);
            wbs.append(",").append(typeTestExecution);

            StringBuilder wdsBuilder = new StringBuilder();

            String wdsRel = SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData");
            wdsBuilder.append(wdsRel);

            if (objectSelects == null) {
                objectSelects = new StringList();
                objectSelects.add(SELECT_ID);
                objectSelects.add(SELECT_NAME);
                objectSelects.add(SELECT_REVISION);
                objectSelects.add(SELECT_OWNER);
                objectSelects.add(SELECT_MODIFIED);
                objectSelects.add(SELECT_DESCRIPTION);

                // PLMEntity.V_description is selected so that callers can prefer it over the basic
                // description.
                objectSelects.add("attribute[PLMEntity.V_description]");
                objectSelects.add(SELECT_ATTRIBUTE_TITLE);
                objectSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
            }

            StringList relationshipSelects = new StringList();
            relationshipSelects.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);

            MapList relEMXMapList = mObject.getRelatedObjects(context, wdsBuilder.toString(), // relationship pattern
                    wbs.toString(), // object pattern
                    objectSelects, // object selects
                    relationshipSelects, // relationship selects
                    false, // to direction
                    true, // from direction
                    (short) 0, // recursion level
                    null, // object where clause
                    null, // relationship where clause
                    0, null, null, null);

            return relEMXMapList;
        } catch (Exception e) {
            System.err.println("Error getting list of related dataset objects for Analytics Case OID =" + oid);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Get the list of file names for dataset paramter(s).
     * @param context The eMatrix <code>Context</code> object.
     * @param oid Dataset objects <code>oid</code>.
     * @return The list of file names (separated by ";").
     * @throws Exception when <code>oid</code> is null or when not a Dataset object.
     */
    public static String getDatasetObjectFileNameList(Context context, String oid) throws Exception {
        // Returns the names of the object's attached files that pass an extension filter, joined
        // by ";".
        try {
            DomainObject dObj = new DomainObject();
            dObj.setId(oid);

            // Is this a Simulation Object ?
            boolean isSIMPURPOSE = false;
            if ( dObj.getType(context).equals("type_SimulationJob") )
                isSIMPURPOSE = true;

            // One entry per attached file across all formats. An empty name, which appears when
            // the object has no file, is dropped by the length check below.
            StringList fileNames = dObj.getInfoList(context, "format.file.name");

            // Filter out some file names based on the extension.
            StringList matchedFiles = new StringList();
            // Matching ignores case because each extension is upper-cased before the lookup.
            List allowedExtensions = Arrays.asList(new String []{".NRF", ".ZRF", ".CSV", ".XLS", ".XLSX", ".TSV", ".ZIP"});
            for (int idx=0; idx < fileNames.size(); idx++) {
                String fileName  = (String) fileNames.get(idx);
                // Two modes. When isSIMPURPOSE is set, only names ending in .NRF pass. Otherwise
                // the text from the last dot must be in the allowed list. Example: "run1.Csv"
                // gives ".CSV" and passes, "readme" has no dot and is dropped, and "data.tar.gz"
                // gives ".GZ" and is dropped.
                if (fileName != null && fileName.length() > 0 && (!isSIMPURPOSE || fileName.toUpperCase().endsWith(".NRF"))
                        && (isSIMPURPOSE || (fileName.lastIndexOf('.') >= 0 && allowedExtensions.contains(fileName.substring(fileName.lastIndexOf('.')).toUpperCase())))) {
                    matchedFiles.addElement(fileName);
                }
            }
            // Uses ";", the separator that getCaseInfo splits on.
            String fileNameList = matchedFiles.join(";");

            return fileNameList;
        } catch (Exception e) {
            System.err.println("Error getting list of file names for dataset object OID =" + oid);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Answers whether the context user may save the case, i.e. has "modify" access on it.
     */
    public static boolean checkUserAuthForSave(Context context, String oid) throws Exception {
        // A null oid means no permission. A failing access lookup is also reported as false, so
        // false covers both denial and error.
        if(oid == null)
            return false;
        try {
            return AccessUtil.hasAccess(context, context.getUser(), oid, "modify");
        } catch (Exception ex) {
            DebugUtil.dumpObject("Error retrieving user save access. ", ex.getStackTrace());
            return false;
        }
    }

    /**
     * Saving a case only marks it up to date through ImpactUtil. On success the method returns
     * null.
     */
    public static String saveCase(Context context, String oid) throws Exception {
        // Failures are logged with the OID and rethrown.
        try {
            ImpactUtil.setObjectUpToDate(context, oid);
        } catch (Exception ex) {
            System.err.println("Error saving case =" + oid);
            ex.printStackTrace();
            throw ex;
        }
        return null;
    }

    /**
     * Creates an Approximation object titled and defined by the caller and links it to the case.
     * The caseId argument is the case the approximation is created from. The result is the new
     * approximation's XML from getApproximationInfo.
     */
    public static String createApproximationObject(Context context, String caseId, String title, String definition, String savedOID,
        boolean intialSave, HttpServletRequest request, HashMap requestMap) throws Exception {
        String intendedName = null;
        String oid = null;

        try {
            // The policy starts from the symbolic Approximation policy and is replaced by the
            // dictionary's computed policy whenever getPolicy returns non-null.
            String approxType    = SimulationUtil.getSchemaProperty(context, "type_Approximation");

            String approxPolicy = SimulationUtil.getSchemaProperty(context, "policy_Approximation");

            String sVault = SimulationUIUtil.getUserDefaultVault(context);
            String approxPolicy2 = getPolicy(context, approxType);
            if(approxPolicy2 !=null)
                approxPolicy = approxPolicy2;

            String attrTitle     = SimulationUtil.getSchemaProperty(context, "attribute_Title");

            // The transaction covers creation, title, definition and both connections. Any failure
            // aborts it, so no partly built approximation is committed.
            ContextUtil.startTransaction(context, true);
            DomainObject newCase  = new DomainObject();
            // The name is "Approximation-" plus the title plus the current milliseconds. For
            // example, title "Wing" at 12345 ms gives "Approximation-Wing12345". A null title
            // contributes "", and the generated name then becomes the title.
            intendedName = "Approximation-" + (title == null ? "" : title) + System.currentTimeMillis();
            // oid holds the intended name only until getId replaces it. If creation throws, the
            // method rethrows and never returns this value.
            oid = intendedName;
            if (title == null)
                title = intendedName; // Be sure to initialize title.

            // Create object.
            newCase.createObject(context, approxType, intendedName, null, /* revision */approxPolicy, sVault);

            // Open object.
            newCase.open(context);

            // Be sure to intialize the oid.
            oid = newCase.getId(context);

            // Update the title.
            newCase.setAttributeValue(context, attrTitle, title);

            // Update its definition
            String caseDefinition = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
            newCase.setAttributeValue(context, caseDefinition, definition);

            HashMap argsmap = new HashMap(); 
            argsmap.put("objectId", oid);
            argsmap.put("New OID", caseId );
            argsmap.put("Relationship Symbolic Name", "relationship_AnalyticsCase_CreatedFrom" );
            HashMap requestMapx = new HashMap(); 
            requestMapx.put("paramMap", argsmap);
            // connectObjects connects its second argument (from) to its third (to). Here the link
            // goes from the new approximation to the case over CreatedFrom, which is the direction
            // getCreatedFrom follows.
            connectObjects(context,oid, caseId, "relationship_AnalyticsCase_CreatedFrom");

            if(intialSave)
            {
               HashMap argsmapx = new HashMap(); 
               argsmapx.put("objectId", caseId);
               argsmapx.put("New OID", oid );
               argsmapx.put("Relationship Symbolic Name", "relationship_AnalyticsApproximation" );
               HashMap requestMapy = new HashMap(); 
               requestMapy.put("paramMap", argsmapx);
               // Only an initial save adds the case-to-approximation link over
               // AnalyticsApproximation. That is the link getApproximationList and
               // getCasesUsingTheApproximation follow.
               connectObjects(context,caseId, oid, "relationship_AnalyticsApproximation");
            }

            // End the transaction.
            ContextUtil.commitTransaction(context);
        } catch (Exception ex) {
            System.err.println("Aborting transaction to create an approximation.");
            ex.printStackTrace(System.err);
            // The transaction is aborted before the exception is rethrown.
            ContextUtil.abortTransaction(context);
            throw ex;
        }

        // The info is read after the commit, outside the transaction, using the object id from
        // getId.
        return getApproximationInfo(context, oid, request, requestMap);
    }
    /**
     * Reads one approximation into an XmlApproximation bean, adds the cases that use it and the
     * case it came from, and marshals the bean to XML with JAXB.
     */
    public static String getApproximationInfo(Context context, String approximationPid, HttpServletRequest request, HashMap requestMap) throws Exception {
        // A null id returns null before any database access.
        XmlApproximation approx = new XmlApproximation();
        String title = "";
        String modified = "";
        String owner = "";
        String definition = "";

        DomainObject approxObj = new DomainObject();
        if (approximationPid != null) {
            approxObj.setId(approximationPid);
        } else {
            return null;
        }

        title 		= approxObj.getAttributeValue(context, "Title");
        BusinessObjectBasics basics = approxObj.getBasics(context);
        modified	= basics.getModified();
        owner		= basics.getOwner();
        definition = approxObj.getAttributeValue(context, ATTRIBUTE_DEFINITION);

        // Build approximation definition
        approx.setId(approximationPid);
        // Id keeps the argument as passed, while PhysicalId is filled from getId(context).
        approx.setPhysicalId(approxObj.getId(context));
        approx.setName(approxObj.getName());
        approx.setDescription(approxObj.getDescription(context));
        approx.setOwner(owner);
        approx.setTitle(title);
        approx.setTime(modified);
        approx.setDefinition(definition);

       // Failures of the image URL lookup are swallowed and leave the image unset.
       try {
           String image = SimulationServices.getSimulationImageURL(context, approximationPid, requestMap);
           approx.setImage(image);
       } catch(Exception e) {
       }

        //file ticket
        approx.setDownloadTicket(null);

        // Cases using the approximation
        List<String> usedIn  = getCasesUsingTheApproximation(context, approxObj);
        // Each usedIn entry has the form "objectId|relationshipId|relationshipName".
        approx.getUsedIn().addAll(usedIn);

        // Case from which the approximation is created from
        String createdFrom = getCreatedFrom(context, approxObj);
        // createdFrom is null when the approximation has no CreatedFrom link.
        approx.setCreatedFrom(createdFrom);

        try {
            // A new JAXBContext is built on every call and lists the ticket classes next to
            // XmlApproximation.
            JAXBContext context1 = JAXBContext.newInstance(
                    XmlApproximation.class,
                    SMAExeFcsTicket.class,
                    SMAExeFcsMethod.class,
                    SMAExeDocFiles.class
            );
            Marshaller marshaller = context1.createMarshaller();
            // Formatted output is switched off, so the XML has no added line breaks.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

            StringWriter sw = new StringWriter();
            marshaller.marshal(approx, sw);

            String xmlOut = sw.toString();

            // The full XML is printed to standard output on every call.
            System.out.println("Marshalled Approx Info:");
            System.out.println(xmlOut);

            return xmlOut;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Get a list of cases using the approximation specified by approxObj
     * @param context the eMatrix <code>Context</code> object
     * @param approxObj the approximation.
     * @return a list of Analytics cases using the specified approximation.
     */
    private static List<String> getCasesUsingTheApproximation(Context context, DomainObject approxObj) throws FrameworkException {
        // Follows AnalyticsApproximation toward the approximation (to side only), one level deep,
        // with any object type. Each case is returned as "id|relId|relName".
        List<String> result = new ArrayList<String>();

        StringBuilder relType = new StringBuilder();
        relType.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsApproximation"));

        // object selects
        StringList objectSelects = new StringList();
        objectSelects.add(SELECT_ID);

        // relationship selects
        StringList relationshipSelects = new StringList();
        // These selects return the connecting relationship's id and name. Each row is keyed by the
        // same strings, which the loop reads back.
        relationshipSelects.add(SELECT_ID+"[connection]");
        relationshipSelects.add(SELECT_NAME+"[connection]");

        MapList caseObjs = approxObj.getRelatedObjects(context, relType.toString(), // relationship pattern
                "*", // object pattern
                true,
                false, // from
                (short) 1, // level
                objectSelects, // object selects
                relationshipSelects, // relationship selects
                null, // object where clause
                null, // relationship where clause
                0, /* limit */
                null, /* includeType  */
                null, /* includeRel   */
                null  /* includeMap   */
        );


        if (caseObjs.size() > 0) {
            for (int pos=0; pos < caseObjs.size(); pos++) {
                Map<?, ?> item = (Map<?, ?>) caseObjs.get(pos);
                String objectId = (String) item.get(SELECT_ID);
                String relationshipId = (String) item.get(SELECT_ID+"[connection]");
                String relationshipName = (String) item.get(SELECT_NAME+"[connection]");
                // Example: case 1.2 reached through relationship 3.4 named R gives "1.2|3.4|R".
                result.add(objectId + "|" + relationshipId + "|" + relationshipName);
            }
        }

        return result;
    }

    /**
     * Looks for the case an approximation was created from. It expands from the approximation over
     * CreatedFrom, one level, restricted to the AnalyticsCase type.
     */
    private static String getCreatedFrom(Context context, DomainObject approxObj) throws FrameworkException {
        String result = null;

        StringBuilder relType = new StringBuilder();
        relType.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsCase_CreatedFrom"));

        StringBuilder typePattern = new StringBuilder();
        typePattern.append(SimulationUtil.getSchemaProperty(context, "type_AnalyticsCase"));

        // object selects
        StringList objectSelects = new StringList();
        objectSelects.add(SELECT_ID);

        // relationship selects
        StringList relationshipSelects = new StringList();
        relationshipSelects.add(SELECT_ID+"[connection]");
        relationshipSelects.add(SELECT_NAME+"[connection]");

        // Here the from direction is used (false, true), because createApproximationObject
        // connects from the approximation to the case.
        MapList caseObjs = approxObj.getRelatedObjects(context, relType.toString(), // relationship pattern
                typePattern.toString(), // object pattern
                false,
                true, // from
                (short) 1, // level
                objectSelects, // object selects
                relationshipSelects, // relationship selects
                null, // object where clause
                null, // relationship where clause
                0, /* limit */
                null, /* includeType  */
                null, /* includeRel   */
                null  /* includeMap   */
        );


        // Only the first connection is used.
        if (caseObjs.size() > 0) {
            // Only the first row is used, returned as "caseId|relId|relName". The result is null
            // when no link exists.
            Map<?, ?> item = (Map<?, ?>) caseObjs.get(0);
            String objectId = (String) item.get(SELECT_ID);
            String relationshipId = (String) item.get(SELECT_ID+"[connection]");
            String relationshipName = (String) item.get(SELECT_NAME+"[connection]");
            result = objectId + "|" + relationshipId + "|" + relationshipName;
        }
        return result;
    }

    /**
     * Sets an Analytics Approximation Attribute value.
     * @param context the context object
     * @param approximationTmpOID the approximation OID
     * @param paramName the attribute name (only Definition is handled)
     * @param paramValue the attribute value
     * @return "true" on success, "false" otherwise
     */
    public static String setApproximationAttribute(Context context, String approximationTmpOID, String paramName, String paramValue) {
        // Only Definition, matched ignoring case, is written. Any other name is ignored and still
        // returns "true".
        try {
            // Properly initialize object.
            DomainObject dObject = new DomainObject();
            if (approximationTmpOID != null) {
                dObject.setId(approximationTmpOID);
            }

            // The Definition attribute name is resolved through the schema rather than written
            // literally.
            if ("Definition".equalsIgnoreCase(paramName)) {
                // Mandatory Definition value.
                dObject.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), paramValue);
            }

            return String.valueOf(true);
        } catch (Exception ex) {
            System.err.println("Could not set case attribute.");
            ex.printStackTrace(System.err);
            return String.valueOf(false);
        }
    }

    /**
     * Collects download tickets for the first related object that carries simulation navigation
     * files. The tickets are marshalled into an SMAExeDataSource, and "" is returned on any
     * failure.
     */
    public static String getSimulationResultFileTicket(Context context, String jobPid, HttpServletRequest request) {
        // Query for the file tickets
        List<SMAExeFcsTicket> ticketsList = new ArrayList<SMAExeFcsTicket>();
        String fileTicketXML = "";

        try {
            String mcsURL = CommonDocument.getMCSURL(context, request);
            if (jobPid != null) {
                DomainObject dobj = new DomainObject();
                dobj.setId(jobPid);
                StringList selectStmts = null;
                StringList selectRelStmts = null;
                // Expands every relationship and every type, in both directions, up to three
                // levels from the job. Each related object's files are then inspected in row
                // order.
                short recurseToLevel = 3;
                boolean getTo = true;
                boolean getFrom = true;
                selectStmts = new StringList(1);
                selectStmts.addElement(SELECT_ID);
                selectStmts.addElement(SELECT_TYPE);
                selectRelStmts = new StringList(1);
                selectRelStmts.add(SELECT_ID+"[connection]");

                MapList relatedObjects = dobj.getRelatedObjects(context, "*", "*", selectStmts, selectRelStmts, getTo, getFrom, recurseToLevel, "", "", 0);

                if( relatedObjects!=null ) {
                    for( int i=0; i<relatedObjects.size(); i++ ) {
                        Map objMap = (Map)relatedObjects.get(i);
                        String obj_id = (String)objMap.get(SELECT_ID);
                        dobj = new DomainObject();
                        dobj.setId(obj_id);
                        StringList resultSelects = new StringList(3);
                        resultSelects.add("format.file.name");
                        resultSelects.add("format.file.format");
                        // The name list and the format list are parallel: entry j of one belongs
                        // to entry j of the other.
                        Map filesMap = dobj.getInfo(context, resultSelects);
                        StringList fileNames = (StringList)filesMap.get("format.file.name");
                        StringList fileFormats = (StringList)filesMap.get("format.file.format");
                        boolean validDispositionFormat = false;
                        for( int j=0; j<fileNames.size(); j++ ) {
                            String fileName = (String)fileNames.get(j);
                            String format = (String)fileFormats.get(j);

                            // First pass: every file whose lower-cased name contains "simnavdata"
                            // gets a ticket. A match on this object stops the search over further
                            // objects.
                            if( fileName.toLowerCase().indexOf("simnavdata")>=0 ) {
                                String dispositionXml = IsightWUtil.ticketOps(context, obj_id, fileName, format, mcsURL, "download", "");
                                SMAExeFcsTicket ticket = getSingleFCSTicket(dispositionXml, mcsURL, fileName, SMAExeFcsMethod.DOWNLOAD);
                                ticketsList.add(ticket);
                                validDispositionFormat = true;
                            }
                        }
                        if( validDispositionFormat ) {
                            break;
                        }
                        // Only when this object had no simnavdata file, a second pass looks for
                        // "simnavxml" names on the same object. A match here also stops the
                        // search.
                        for( int j=0; j<fileNames.size(); j++ ) {
                            String fileName = (String)fileNames.get(j);
                            String format = (String)fileFormats.get(j);
                            if( fileName.toLowerCase().indexOf("simnavxml")>=0 ) {
                                String dispositionXml = IsightWUtil.ticketOps(context, obj_id, fileName, format, mcsURL, "download", "");
                                SMAExeFcsTicket ticket = getSingleFCSTicket(dispositionXml, mcsURL, fileName, SMAExeFcsMethod.DOWNLOAD);
                                ticketsList.add(ticket);
                                validDispositionFormat = true;
                            }
                        }
                        if( validDispositionFormat ) {
                            break;
                        }                   
                    } 
                }
            }
            // When nothing matched, an empty ticket list is still marshalled, so the caller gets a
            // DataSource without tickets rather than "".
            SMAExeFcsTickets fcsTickets = new SMAExeFcsTickets();
            fcsTickets.getFCSTickets().addAll(ticketsList);
            SMAExeDataSource exeSource = new SMAExeDataSource(fcsTickets);

            JAXBContext context1 = JAXBContext.newInstance(
                    SMAExeDataSource.class,
                    SMAExeFcsTickets.class,
                    SMAExeFcsTicket.class,
                    SMAExeFcsMethod.class,
                    SMAExeDocFiles.class
            );
            Marshaller marshaller = context1.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

            StringWriter sw = new StringWriter();
            marshaller.marshal(exeSource, sw);

            fileTicketXML = sw.toString();
        } catch (Exception ex) {
            System.out.println("Could not find the simulation results file.");
            ex.printStackTrace(System.err);
            // Every failure, including a JAXB error, is reported as an empty string.
            fileTicketXML = "";
        }	

        return fileTicketXML;
    }

    /**
     * Same traversal as getSimulationResultFileTicket, but it selects files by their format value
     * and returns at most one ticket. Both methods return the marshalled SMAExeDataSource or "" on
     * failure.
     */
    public static String get3dxmlProcessTicket(Context context, String pid, HttpServletRequest request) {
    	// Query for the file tickets
    	System.out.println("Starting get3dxml pricess ticket...");
    	
    	System.out.println("pid: " + pid);

    	// Diagnostic output is printed throughout this method.
    	List<SMAExeFcsTicket> ticketsList = new ArrayList<SMAExeFcsTicket>();
    	String fileTicketXML = "";

    	try {
        	System.out.println("Getting mcsurl...");
    		String mcsURL = CommonDocument.getMCSURL(context, request);
    		if (pid != null) {
    			DomainObject dobj = new DomainObject(pid);
    			
    			StringList selectStmts = null;
    			StringList selectRelStmts = null;
    			short recurseToLevel = 3;
    			boolean getTo = true;
    			boolean getFrom = true;
    			selectStmts = new StringList(1);
    			selectStmts.addElement(SELECT_ID);
    			selectStmts.addElement(SELECT_TYPE);

    			selectRelStmts = new StringList(1);
    			selectRelStmts.add(SELECT_ID+"[connection]");

    			// Three levels, all relationships and types, in both directions from the given
    			// object.
    			MapList results = dobj.getRelatedObjects(context,
    											"*", // relationship pattern
    											"*", // object pattern
    											selectStmts, // object selects
    											selectRelStmts, // relationship selects
    											getTo, // to direction
    											getFrom, // from direction
    											recurseToLevel, // recursion level
    											"", // object where clause
    											"", // relationship where clause
    											0);

    			if( results!=null ) {
    				for( int i=0; i<results.size(); i++ ) {
    					Map objMap = (Map)results.get(i);
        				String repID = (String)objMap.get(SELECT_ID);
        				dobj = new DomainObject();
        				dobj.setId(repID);
        				StringList resultSelects = new StringList(3);
        				resultSelects.add("format.file.name");
        				resultSelects.add("format.file.format");
        				Map filesMap = dobj.getInfo(context, resultSelects);
        				StringList fileNames = (StringList)filesMap.get("format.file.name");
        				StringList fileFormats = (StringList)filesMap.get("format.file.format");

        				boolean validDispositionFormat = false;
        				// For each object the parallel name and format lists are walked in the
        				// same order.
        				for( int j=0; j<fileNames.size(); j++ ) {
        					String fileName = (String)fileNames.get(j);
        					String format = (String)fileFormats.get(j);
        					System.out.println("\nmcsurl: " + mcsURL);
        					System.out.println("repID: " + repID);
        					System.out.println("fileName: " + fileName);
        					System.out.println("format: " + format);
        					// These branches only log. The selection itself happens in the check
        					// below.
        					if (format.equals(null)) {
        						System.out.println("format is null!");
        					}
        					else if (format.equals("2")){
        						System.out.println("format is 2!");
        					}
        					else if (format.equals("")) {
        						System.out.println("format is empty string!");
        					}

        					// Only a file whose format string equals "2" gets a ticket.
        					if (format.equals("2")) {
        						String dispositionXml = IsightWUtil.ticketOps(context, repID, fileName, format, mcsURL, "download", "");
        						
        						System.out.println("\nFormat '2' disposition: " + dispositionXml + "\n");
        						
        						SMAExeFcsTicket ticket = getSingleFCSTicket(dispositionXml, mcsURL, fileName, SMAExeFcsMethod.DOWNLOAD);
        						ticketsList.add(ticket);
        						validDispositionFormat = true;
        						// One ticket ends the file loop, and the flag then ends the object
        						// loop, so the first qualifying file wins.
        						break;
        					}
        				}
        				if( validDispositionFormat ) {
        					break;
        				}
    				} 
    			}
    			else {
    				System.out.println("WARNING! Results is null.");
    			}
    		}
    		else {
    			System.out.println("WARNING! pid is null.");
    		}
    		// A null pid or no match still produces a marshalled DataSource with an empty ticket
    		// list.
    		SMAExeFcsTickets fcsTickets = new SMAExeFcsTickets();
    		fcsTickets.getFCSTickets().addAll(ticketsList);
    		SMAExeDataSource exeSource = new SMAExeDataSource(fcsTickets);
    		JAXBContext context1 = JAXBContext.newInstance(
    				SMAExeDataSource.class,
    				SMAExeFcsTickets.class,
    				SMAExeFcsTicket.class,
    				SMAExeFcsMethod.class,
    				SMAExeDocFiles.class
    				);
    		Marshaller marshaller = context1.createMarshaller();
    		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

    		StringWriter sw = new StringWriter();
    		marshaller.marshal(exeSource, sw);

    		fileTicketXML = sw.toString();
    	} catch (Exception ex) {
    		System.out.println("Could not find the requested process file!");
    		ex.printStackTrace(System.err);
    		fileTicketXML = "";
    	}	

    	return fileTicketXML;
    }

    /**
     * Returns a bean holding every object related to the case through AnalyticsData, covering both
     * the dataset types and the data-object types.
     */
    public static XmlAnalyticsDataSetList getAllDataSetsForCase(Context context, String caseid) throws Exception {
        // Both list helpers receive the same selects, so rows from either one have the same keys.
        StringList objectSelects = new StringList();
        objectSelects.add(SELECT_ID);
        objectSelects.add(SELECT_NAME);
        objectSelects.add(SELECT_OWNER);
        objectSelects.add(SELECT_MODIFIED);
        objectSelects.add(SELECT_DESCRIPTION);
        objectSelects.add(SELECT_TYPE);
        objectSelects.add(SELECT_REVISION);
        objectSelects.add(SELECT_PHYSICAL_ID);
        objectSelects.add(SELECT_ATTRIBUTE_TITLE);
        objectSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
        MapList datasetList = getDatasetList(context, caseid, objectSelects);
        datasetList.addAll(getDataObjectList(context, caseid, objectSelects));
        // Returns null rather than an empty list when the case has no related objects.
        if (datasetList == null || datasetList.isEmpty()) {
            return null;
        }
        // Otherwise, collect all the related objects one by one.
        List<XmlAnalyticsDataSet> allDatasets = new ArrayList<XmlAnalyticsDataSet>();
        for (int idx = 0; idx < datasetList.size(); idx++) {
            // id map array.
            Map<?, ?> dmap = (Map<?, ?>) datasetList.get(idx);
            String id = (String) dmap.get(SELECT_ID);
            XmlAnalyticsDataSet dataSet = new XmlAnalyticsDataSet();
            dataSet.setId(id);
            dataSet.setName((String) dmap.get("name"));
            dataSet.setDescription((String) dmap.get("description"));
            dataSet.setOwner((String) dmap.get("owner"));
            dataSet.setDate((String) dmap.get("modified"));
            dataSet.setType((String) dmap.get("type"));
            dataSet.setRevision((String) dmap.get("revision"));
            // Read with key "physicalid", the value of SELECT_PHYSICAL_ID.
            dataSet.setPhysicalId((String) dmap.get("physicalid"));
            dataSet.setRelationshipUUID((String) dmap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID));
            // The title falls back to the VPM name when it is null or empty.
            String title2 = (String) dmap.get(SELECT_ATTRIBUTE_TITLE);
            if (title2 == null || title2.isEmpty()) {
                title2 = (String) dmap.get(SELECT_ATTRIBUTE_VPM_NAME);
            }
            dataSet.setTitle(title2);
            allDatasets.add(dataSet);
        }

        XmlAnalyticsDataSetList result = new XmlAnalyticsDataSetList();
        result.setAnalyticsCaseList(allDatasets);
        return result;
    }

    /**
     * Get Requirements for DBRD from the relationship_AnalyticsRequirement relationship/recommended relationship.
     * @param context the context object.
     * @param oid the OID of the case
     * @param recommended if true, get Requirements from the relationship_AnalyticsRecommended, else get from the
     * relationship_AnalyticsRequirement relationship
     * @return XMLAnalyticsRequirementList containing Requirements
     * @throws Exception on failure
     */
    public static XMLAnalyticsRequirementList getAnalyticsRequirementsForDbrd(Context context, String oid, boolean recommended) throws Exception {
        StringList objectSelects = new StringList();
        objectSelects.add(SELECT_ID);
        objectSelects.add(SELECT_NAME);
        objectSelects.add(SELECT_OWNER);
        objectSelects.add(SELECT_MODIFIED);
        objectSelects.add(SELECT_DESCRIPTION);
        objectSelects.add(SELECT_TYPE);
        objectSelects.add(SELECT_PHYSICAL_ID);
        objectSelects.add("project");
        objectSelects.add(SELECT_ORIGINATED);
        objectSelects.add(SELECT_VAULT);
        objectSelects.add(SELECT_POLICY);
        objectSelects.add(SELECT_CURRENT);
        objectSelects.add(SELECT_REVISION);

        StringBuilder sType = new StringBuilder();
        // The object pattern covers requirements and test cases.
        sType.append(SimulationUtil.getSchemaProperty(context, "type_Requirement"));
        sType.append(",").append(SimulationUtil.getSchemaProperty(context, "type_TestCase"));
        DomainObject mObject = new DomainObject(oid);
        StringBuilder sbRel = new StringBuilder();
        // The flag chooses which of two relationships is followed from the case.
        if (recommended) {
            sbRel.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsRecommended"));
        } else {
            sbRel.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsRequirement"));
        }
        // From-side expansion, one level, with object selects only.
        MapList requirementList = mObject.getRelatedObjects(context, sbRel.toString(), sType.toString(), false, true, (short) 1, objectSelects, null, null,
                null, 0, null, null, null);
        // Returns null rather than an empty list when nothing is related.
        if (requirementList == null || requirementList.isEmpty()) {
            return null;
        }

        List<XmlAnalyticsRequirement> allReqs = new ArrayList<XmlAnalyticsRequirement>();
        for (int x = 0; x < requirementList.size(); x++) {
            Map<?, ?> dmap = (Map<?, ?>) requirementList.get(x);
            String id = (String) dmap.get(SELECT_ID);
            DomainObject reqObj = new DomainObject(id);
            XmlAnalyticsRequirement reqDatasheet = new XmlAnalyticsRequirement();
            reqDatasheet.setID(id);
            reqDatasheet.setName((String) dmap.get(SELECT_NAME));
            // The title is read by attribute name, which costs an extra query per requirement.
            reqDatasheet.setTitle(reqObj.getAttributeValue(context, "Title"));
            reqDatasheet.setDescription((String) dmap.get(SELECT_DESCRIPTION));
            reqDatasheet.setOwner((String) dmap.get(SELECT_OWNER));
            reqDatasheet.setDate((String) dmap.get(SELECT_MODIFIED));
            reqDatasheet.setPhysicalId((String) dmap.get(SELECT_PHYSICAL_ID));
            reqDatasheet.setOriginated((String) dmap.get(SELECT_ORIGINATED));
            reqDatasheet.setRevision((String) dmap.get(SELECT_REVISION));
            reqDatasheet.setType((String) dmap.get(SELECT_TYPE));
            reqDatasheet.setVault((String) dmap.get(SELECT_VAULT));
            reqDatasheet.setState((String) dmap.get(SELECT_CURRENT));
            reqDatasheet.setPolicy((String) dmap.get(SELECT_POLICY));
            reqDatasheet.setProject((String) dmap.get("project"));
            allReqs.add(reqDatasheet);
        }
        XMLAnalyticsRequirementList xmllist = new XMLAnalyticsRequirementList();
        xmllist.setRequirementsList(allReqs);
        return xmllist;
    }

    /**
     * Gets the Recommended Image name attached to a particular case (passed in).
     * @param context the context object
     * @param caseOid the case OID
     * @param request the URL request containing all the MCS urls etc
     * @return Name of the image attached to the case parameter
     * @throws Exception
     */
    public static String getRecommendedImageName(Context context, String caseOid, HttpServletRequest request) throws Exception {
        // Returns the first attached file whose name starts with "recommendeddesignimage"
        // (case-sensitive), or "" when no file matches.
        String recImage = "";
        DomainObject d = new DomainObject(caseOid);
        for (Iterator iterator = d.getFiles(context).iterator(); iterator.hasNext();) {
            File object = (File) iterator.next();
            String s = object.getName();
            if (s.startsWith("recommendeddesignimage")) {
                return s;
            } else {
                recImage = "";
            }
        }
        return recImage;
    }

    /**
     * Get a list of Analytics cases for the current user.
     * @param context the context object
     * @param loginuser the current user
     * @param request the URL request containing all the MCS urls etc
     * @return list of Analytics Cases
     * @throws Exception
     */
    public static XmlAnalyticsCaseList getAnalyticsListForUser(Context context, String loginuser, HttpServletRequest request, HashMap requestMap) throws Exception {
        // Finds every AnalyticsCase object in the user's search vaults, most recently modified
        // first, and fills one XmlAnalyticsCase per case. loginuser is only used to fill the image
        // URL.
        String caseType = SimulationUtil.getSchemaProperty(context, "type_AnalyticsCase");
        MapList results = new MapList();
        StringList sort = new StringList(1);
        // The leading "-" sorts on modified in descending order.
        sort.add("-modified");
        // No where clause and limit 0. The selects come from getSelects with no extra entries.
        results = DomainObject.findObjects(context, caseType, getVaults(context), null, getSelects(context, null), (short) 0, sort);
        List<XmlAnalyticsCase> allCases = new ArrayList<XmlAnalyticsCase>();
        if (results != null) {
            for (Iterator iterator = results.iterator(); iterator.hasNext();) {
                Map<?, ?> caseData = (Map<?, ?>) iterator.next();
                String caseId = (String) caseData.get(SELECT_ID);
                String physicalId = (String) caseData.get(SELECT_PHYSICAL_ID);
                String name = (String) caseData.get(SELECT_NAME);
                String description = (String) caseData.get(SELECT_DESCRIPTION);
                String owner = (String) caseData.get(SELECT_OWNER);
                // The title key is built by getAttributeSelect, the same call getSelects used to
                // add it.
                String title = (String) caseData.get(SimulationUtil.getAttributeSelect(context, "attribute_Title"));
                String up_to_date = (String) caseData.get("attribute[Up To Date]");
                String time = (String) caseData.get(SELECT_MODIFIED);
                String state = (String) caseData.get(SELECT_CURRENT);
                String revision = (String) caseData.get(SELECT_REVISION);
                String originated = (String) caseData.get(SELECT_ORIGINATED);
                String definition = (String) caseData.get("attribute[Definition]");
                String originator = (String) caseData.get(SELECT_ORIGINATOR);
                // downselected and basketpoint are read from the Definition JSON. Each stays 0
                // when the definition is missing or not JSON, lacks the key, or holds a value that
                // is not an Integer, since every such failure is caught.
                int posted = 0;
                try {
                    JSONObject obj = new JSONObject(definition);
                    posted = (Integer) obj.get("downselected");
                } catch (Exception ex) {
                }
                int basketPoint = 0;
                try {
                    JSONObject obj = new JSONObject(definition);
                    basketPoint = (Integer) obj.get("basketpoint");
                } catch (Exception ex) {
                }

                String image = "";
                String recommendedImage = "";
                String recommendedImageTicket = "";
                // Each case gets its own file listing, and a ticket is requested only when the
                // image name is found.
                String imageName = getRecommendedImageName(context, caseId, request);
                if (imageName.length() > 0) {
                    recommendedImage = imageName;
                    recommendedImageTicket = getCaseFileTicket(context, caseId, "download", recommendedImage, "", request);
                    // Keeps only the text between the first "<Ticket>" and the following
                    // "</Ticket>". For example, "…<Ticket>abc</Ticket>…" yields "abc". A result
                    // without that tag, including the empty failure result, yields "".
                    recommendedImageTicket = recommendedImageTicket.contains("<Ticket>") ? recommendedImageTicket.split("<Ticket>")[1].split("</Ticket>")[0] : "";
                }

                // project is fetched again with a separate getInfo per case.
                StringList objectSelects = new StringList(1);
                objectSelects.add("project");
                DomainObject temp1 = new DomainObject(caseId);
                Map<?, ?> temp = temp1.getInfo(context, objectSelects);
                String project = (String) temp.get("project");

                XmlAnalyticsCase caseObj = new XmlAnalyticsCase();
                caseObj.setId(caseId);
                caseObj.setPhysicalId(physicalId);
                caseObj.setName(name);
                caseObj.setTitle(title);
                caseObj.setDescription(description);

                // Return the default image
                image = "3ds.com";
                caseObj.setImage(image);
                caseObj.setOwner(owner);
                caseObj.setOriginator(originator);
                caseObj.setUp_to_date(up_to_date);
                caseObj.setTime(time);
                caseObj.setState(state);
                caseObj.setRecommendedImageTicket(recommendedImageTicket);
                caseObj.setRecommendedImage(recommendedImage);
                caseObj.setDownselected(posted);
                caseObj.setBasketPoint(basketPoint);
                caseObj.setProject(project);
                caseObj.setRevision(revision);
                caseObj.setOriginated(originated);
                caseObj.setHigherRevisionExists(higherRevisionExists(context, caseId));

                String url = null;
                try {
                   url = SimulationServices.getSimulationImageURL(context, caseId, requestMap);
                } catch(Exception ex) {
                }
                // Every occurrence of the text "null" in the URL is replaced with loginuser.
                if (url != null)
                    url = url.replace("null", loginuser);
                caseObj.setImage(url);
                
                // Counts the objects connected one level from the case over the requirement and
                // data relationships, with any type. A failure leaves both counts at the bean's
                // defaults.
                try {
                    AnalyticsCase cObj = new AnalyticsCase(caseId);
                    StringBuilder query1 = new StringBuilder();
                    StringBuilder query2 = new StringBuilder();
                    StringList objectSelect = new StringList();
                    query1.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsRequirement"));
                    query2.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData"));
                    objectSelect.add(DomainConstants.SELECT_ID);
                    MapList req = cObj.getRelatedObjects(context, query1.toString(), "*", false, true, (short) 1, objectSelect, null, null, null, 0, null, null, null);
                    MapList data = cObj.getRelatedObjects(context, query2.toString(), "*", false, true, (short) 1, objectSelect, null, null, null, 0, null, null, null);
                    caseObj.setRequirementsCount(req.size());
                    caseObj.setDatasetsCount(data.size());
                } catch (Exception ex) {
                }
                allCases.add(caseObj);
            }
        }
        XmlAnalyticsCaseList list = new XmlAnalyticsCaseList();
        list.setAnalyticsCaseList(allCases);
        return list;
    }

    /**
     * Gets the vaults to search in.
     * @param context the context object
     * @return String containing vault list
     * @throws FrameworkException
     */
    private static String getVaults(Context context) throws FrameworkException {
        String VaultOption = "";
        String sDefaultSearchVaults = "";
        // The person's default search selection is used first. When it is empty, the
        // emxFramework.DefaultSearchVaults property supplies it, and PersonUtil.getSearchVaults
        // turns the option into the vault list.
        VaultOption = PersonUtil.getSearchDefaultSelection(context);
        if (VaultOption == null || VaultOption.equals(""))
            VaultOption = FrameworkProperties.getProperty(context,
                    "emxFramework.DefaultSearchVaults");
        // Default vault option is now selected on based the property setting
        sDefaultSearchVaults = PersonUtil.getSearchVaults(context, false,
                VaultOption);
        return sDefaultSearchVaults;
    }

    /**
     * Gets attributes select values required for access/RA.
     * @param context the context object
     * @param objectSelect a previous select map
     * @return StringList containing selects
     */
    private static StringList getSelects(Context context, StringList objectSelect) {
        String doctitle = SimulationUtil.getAttributeSelect(context, "attribute_Title");
		// The select built by SlmUtil.getKindOfString from the resolved case type goes into the
		// list along with the usual basics.
		String caseType = SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_AnalyticsCase")); 
        String upToDate = SimulationUtil.getSchemaProperty(context, "attribute_UpToDate");
        upToDate = "attribute[" + upToDate + "]";

        StringList objectSelectStmts = new StringList(1);
        objectSelectStmts.addElement(SELECT_ID);
        objectSelectStmts.addElement(SELECT_TYPE);
        objectSelectStmts.addElement(SELECT_PHYSICAL_ID);
        objectSelectStmts.addElement(SELECT_NAME);
        objectSelectStmts.addElement(caseType);
        objectSelectStmts.addElement(doctitle);
        objectSelectStmts.addElement(SELECT_DESCRIPTION);
        objectSelectStmts.addElement(SELECT_OWNER);
        objectSelectStmts.addElement(upToDate);
        objectSelectStmts.addElement(SELECT_MODIFIED);
        objectSelectStmts.addElement(SELECT_REVISION);
        objectSelectStmts.addElement(SELECT_ORIGINATED);
        objectSelectStmts.addElement(SELECT_CURRENT);
        objectSelectStmts.addElement("attribute[Definition]");
        objectSelectStmts.addElement(SELECT_ORIGINATOR);

        // Add for access/RA ---------- 
        objectSelectStmts.add("current.access[lock]");
        // These access selects each ask whether the context user holds the listed accesses on the
        // object's current state. The lock and locker selects report the lock status.
        objectSelectStmts.add("current.access[unlock]");
        objectSelectStmts.add("locked");
        objectSelectStmts.add("locker");
        objectSelectStmts.add("current.access[modify,fromconnect]");
        objectSelectStmts.add("current.access[modify,fromconnect,viewform]");
        objectSelectStmts.add("current.access[toconnect]");
        objectSelectStmts.add("current.access[modify,toconnect]");
        objectSelectStmts.add("current.access[todisconnect]");
        objectSelectStmts.add("current.access[modify,delete]");
        objectSelectStmts.add("current.access[modify]");


        // The caller's selects are appended after the defaults.
        if (objectSelect != null) {
            objectSelectStmts.addAll(objectSelect);
        }

        return objectSelectStmts;
    }

    /**
     * Lists the objects connected from the case over AnalyticsRequirement as "id|relId|relName"
     * strings. It returns null when there are none or on any error.
     */
    public static List<String> getRequirementsListForAnalytics(Context context, HashMap requestMap) {
        // requestMap must carry the case id under "objectId".
        String oid = (String) requestMap.get("objectId");

        // Use our wrapper.
        try {
            AnalyticsCase analyticsCase = new AnalyticsCase(oid);
            if (analyticsCase == null) {
                throw new Exception("" + oid + " is not an Analytics Case");
            }

            StringBuilder relType = new StringBuilder();
            relType.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsRequirement"));

            // Object selects.
            StringList objSel = new StringList();
            objSel.add(DomainObject.SELECT_ID);

            // Relationship selects.
            StringList relSel = new StringList();
            relSel.add(DomainObject.SELECT_ID+"[connection]");
            relSel.add(DomainObject.SELECT_NAME+"[connection]");

            // From-side expansion, one level, any object type, with the relationship id and name
            // selected.
            MapList complist = analyticsCase.getRelatedObjects(context, relType.toString(), // relationship pattern
                    "*", // object pattern
                    false,
                    true, // from
                    (short) 1, // level
                    objSel, // object selects
                    relSel, // relationship selects
                    null, // object where clause
                    null, // relationship where clause
                    0, /* limit */
                    null, /* includeType  */
                    null, /* includeRel   */
                    null  /* includeMap   */
                    );

            // An empty result is reported as null, which callers cannot tell apart from the error
            // path.
            if (complist.size() == 0) {
                return null;
            }

            List<String> result = new ArrayList<String>();

            for (int pos=0; pos < complist.size(); pos++) {
                Map<?, ?> item = (Map<?, ?>) complist.get(pos);
                String id = (String) item.get(DomainObject.SELECT_ID);
                String relid = (String) item.get(DomainObject.SELECT_ID + "[connection]");
                String relname = (String) item.get(DomainObject.SELECT_NAME + "[connection]");
                // The entry format matches getCasesUsingTheApproximation.
                result.add(id + "|" + relid + "|" + relname);
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a requirement tree for each id in complist through createRequirementElement. It
     * returns null for a null or empty list.
     */
    public static XMLAnalyticsRequirementList getRequirementHierarchyForAnalytics(Context context, List<String> complist) throws Exception {
        // Each entry is passed whole to the DomainObject constructor, so every entry must be a
        // plain object id.
        XMLAnalyticsRequirementList reqlist = new XMLAnalyticsRequirementList();
        if(complist == null || complist.size() == 0) {
            return null;
        }

        for (int count = 0; count < complist.size(); count++) {
            String id = complist.get(count);
            DomainObject dObj = new DomainObject(id);
            // Top-level requirements get empty relationship id and name.
            XmlAnalyticsRequirement reqDatasheet = createRequirementElement(context, dObj, "", "");
            reqlist.addAnalyitcsRequirementToList(reqDatasheet);
        }
        return reqlist;
    }

    /**
     * Recursively turns a requirement into an XmlAnalyticsRequirement. It reads id, name and
     * title, then expands one level to requirements, software requirement specifications and PLM
     * parameters. Requirement children recurse, parameter children become parameter entries, and
     * rows of other types match neither test.
     */
    private static XmlAnalyticsRequirement createRequirementElement(Context context, DomainObject co, String relId, String relType) throws Exception {
        XmlAnalyticsRequirement reqDatasheet = new XmlAnalyticsRequirement();

        try {
            StringList objectSelects = new StringList();
            objectSelects.add(SELECT_ID);
            objectSelects.add(SELECT_NAME);
            objectSelects.add(SELECT_TYPE);
            objectSelects.add(SimulationUtil.getSelectAttributeTitleString());
            objectSelects.add(SELECT_PHYSICAL_ID);

            Map attrMap = co.getInfo(context, objectSelects);
            reqDatasheet.setID((String) attrMap.get(DomainObject.SELECT_ID));
            reqDatasheet.setTitle((String) attrMap.get("attribute[Title]"));
            reqDatasheet.setName((String) attrMap.get(DomainObject.SELECT_NAME));
            reqDatasheet.setRelationshipId(relId);
            reqDatasheet.setRelationshipName(relType);

            StringList relSelects = new StringList();
            relSelects.add(DomainObject.SELECT_ID + "[connection]");
            relSelects.add(DomainObject.SELECT_NAME + "[connection]");

            StringBuilder sbType = new StringBuilder();
            sbType.append(SimulationUtil.getSchemaProperty(context, "type_Requirement"));
            sbType.append(",").append(SimulationUtil.getSchemaProperty(context, "type_SoftwareRequirementSpecification"));
            sbType.append(",").append(SimulationUtil.getSchemaProperty(context, "type_PlmParameter"));

            // Any relationship, from side, with the connection id and name selected for the
            // children.
            MapList reqList = co.getRelatedObjects(context, "*", sbType.toString(), false, true, (short) 1, objectSelects, relSelects, null, null, 0, null, null, null);
            // A leaf requirement returns without child lists.
            if (reqList.size() == 0) {
                return reqDatasheet;
            }

            XmlAnalyticsParameterList paramList = new XmlAnalyticsParameterList();
            XMLAnalyticsRequirementList reqDatasheetList = new XMLAnalyticsRequirementList();
            for (int x = 0; x < reqList.size(); x++) {
                Map<?, ?> mymap = (Map<?, ?>) reqList.get(x);
                // Types are compared to "REQUIREMENT" and "PLMPARAMETER" ignoring case. The
                // recursion keeps no visited set, so it relies on the requirement structure being
                // a tree.
                if (((String) mymap.get(DomainObject.SELECT_TYPE)).equalsIgnoreCase("REQUIREMENT")) {
                    DomainObject obj = new DomainObject((String) mymap.get(DomainObject.SELECT_ID));
                    String relId2 = (String) mymap.get(DomainObject.SELECT_ID + "[connection]");
                    String relType2 = (String) mymap.get(DomainObject.SELECT_NAME + "[connection]");
                    XmlAnalyticsRequirement reqDatasheet2 = createRequirementElement(context, obj, relId2, relType2);
                    reqDatasheetList.addAnalyitcsRequirementToList(reqDatasheet2);
                } else {
                    if (((String) mymap.get(DomainObject.SELECT_TYPE)).equalsIgnoreCase("PLMPARAMETER")) {
                        DomainObject obj = new DomainObject((String) mymap.get(DomainObject.SELECT_ID));
                        XmlAnalyticsParameter param = createPLMParameterElement(context, obj,
                                (String) mymap.get(SELECT_PHYSICAL_ID),
                                (String) mymap.get(DomainObject.SELECT_ID + "[connection]"), (String) mymap.get(DomainObject.SELECT_NAME + "[connection]"));
                        paramList.addAnalyitcsParameterToList(param);
                    }
                }
            }

            // Both lists are created before the loop, so each requirement with children gets both
            // lists set, even when one of them is empty.
            if (reqDatasheetList != null) {
                reqDatasheet.setRequirementsList(reqDatasheetList);
            }

            if (paramList != null) {
                reqDatasheet.setParametersList(paramList);
            }
        } catch (Exception e) {
            DebugUtil.dumpObject("Error creating requirement element: " + e.getStackTrace());
            throw e;
        }

        return reqDatasheet;
    }

    /**
     * Builds an XmlAnalyticsParameter for a PLM parameter. When the object has an interface, the
     * value, minimum, maximum and unit come from that interface's attributes. Otherwise every
     * attribute is scanned for a name ending in "Value".
     */
    private static XmlAnalyticsParameter createPLMParameterElement(Context context, DomainObject co, String physicalid, String relId, String relType) throws Exception {
        StringList objectSelects = new StringList();
        objectSelects.add(DomainObject.SELECT_ID);
        objectSelects.add(DomainObject.SELECT_NAME);
        objectSelects.add(DomainObject.SELECT_TYPE);
        objectSelects.add(SimulationUtil.getSelectAttributeTitleString());

        String objects[] = new String[1];
        StringList objSel = new StringList(1);
        objSel.add("name");

        Iterator attrItr = null;
        BusinessObjectWithSelect obj = null;
        Map attrMap = null;

        XmlAnalyticsParameter param = new XmlAnalyticsParameter();
        try {
            attrMap = co.getInfo(context, objectSelects);
            param.setID((String) attrMap.get(DomainObject.SELECT_ID));
            param.setName((String) attrMap.get(DomainObject.SELECT_NAME));
            param.setTitle((String) attrMap.get("attribute[Title]"));
            param.setRelationshipId(relId);
            param.setRelationshipName(relType);
            param.setPhysicalId(physicalid);

            objects[0] = (String) attrMap.get(DomainObject.SELECT_ID);

            // Loads the object's attributes for the scan that runs when the object has no
            // interface.
            obj = (BusinessObjectWithSelect) BusinessObject.getSelectBusinessObjectData(context, objects, objSel).getElement(0);
            attrItr = obj.getAttributes(context).getAttributes().iterator();

            boolean processAttributeValues = true;
            String parameterUnit = "";

            DomainObject d = new DomainObject(obj.getObjectId());
            // The first interface name decides the parameter kind, and "Parameter" is removed for
            // the type. For example, "LengthParameter" becomes "Length".
            String intrName = getObjectInterface(context, d);
            param.setType(intrName != null ? intrName.replace("Parameter", "") : null);
            param.setObjective(getParameterObjective(context, d));
            param.setPriority(getParameterPriority(context, d));

            if (intrName != null) {
                processAttributeValues = false;
                // The order is minimum (1), maximum (2), then value (0). Each resolved attribute
                // name is sorted into setMinimum, setMaximum or setParameterValue by the text it
                // contains.
                int[] valueMinMaxFactors = {1, 2, 0};
                for (int valueMinMaxFactor : valueMinMaxFactors) {
                    String attributeName = getValueMinMaxAttributeName(context, d, valueMinMaxFactor, intrName);
                    String curVal = getParameterValue(context, d, attributeName);
                    if (attributeName != null && curVal != null) {
                        // Values come back as "input#unit". For example, "12.5#mm" gives value
                        // "12.5" and unit "mm". A value without "#" keeps whatever unit an earlier
                        // iteration found.
                        int ind = curVal.indexOf("#");
                        if (ind >= 0) {
                            parameterUnit = curVal.substring(ind + 1);
                            curVal = curVal.substring(0, ind);
                        }

                        if (attributeName.toLowerCase().indexOf("maxvalue") >= 0)
                            param.setMaximum(curVal);
                        else if (attributeName.toLowerCase().indexOf("minvalue") >= 0)
                            param.setMinimum(curVal);
                        else if (attributeName.toLowerCase().indexOf("parametervalue") >= 0)
                            param.setParameterValue(curVal);

                        param.setUnit(parameterUnit);
                    }
                }

                // The range flags are read under their literal attribute names and set only when
                // non-null.
                String attributeName = "MaxRangeProperty";
                String curVal    = getMaxRangeProperty(context, d, attributeName);
                if (attributeName != null && curVal != null) {
                    param.setMaxRangeProperty(curVal);
                }

                attributeName = "MinRangeProperty";
                curVal           = getMinRangeProperty(context, d, attributeName);
                if (attributeName != null && curVal != null) {
                    param.setMinRangeProperty(curVal);
                }
            }

            // Only for objects without an interface: every attribute whose name ends in "Value"
            // sets the parameter value, so the last one in iteration order wins.
            if (processAttributeValues) {
                while (attrItr.hasNext()) {
                    Attribute attrVal = (Attribute) attrItr.next();
                    String attrName = attrVal.getName();
                    String attrValue = attrVal.getValue();
                    if (attrName != null) {
                        if (attrName.endsWith("Value")) {
                            param.setParameterValue(attrValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugUtil.dumpObject("Error creating parameter element: " + e.getStackTrace());
            throw e;
        }
        return param;
    }

    /***
     * Utility method for getting business object's Specific interface: LengthParameter / IntegerParameter / etc.
     *
     * @param context (the eMatrix <code>Context</code> object required for the specified Business Object) 
     * @param d Business Object (for referencing)
     * @return the first interface name, or null if there is none
     * @throws Exception on failure
     */
    protected static String getObjectInterface(Context context, DomainObject d) throws Exception {

        try {
            // Returns the first entry of the object's interface names, or null when it has none.
            // Which entry is first depends on the list order from getInfoList.
            StringList interfaceName = d.getInfoList(context, "interface.name");

            if (interfaceName.size() > 0) {
                String paramInterface = (String) interfaceName.get(0);
                return paramInterface;
            }

        } catch (Exception ex) {
            throw ex;
        }
        return null;
    }

    /***
     * Utility method for getting User Defined Attribute Name from the Parameter Interface
     *
     * @param context (the eMatrix <code>Context</code> object required for the specified Business Object) 
     * @param d Business Object (for referencing)
     * @param minmaxvalue 0 for the value, 1 for the minimum, 2 for the maximum
     * @param paramInterface the parameter interface name
     * @throws Exception on failure
     */
    protected static String getValueMinMaxAttributeName(Context context, DomainObject d, int minmaxvalue, String paramInterface) throws Exception {
        try
        {
            if (paramInterface == null)
                return null;

            // Example with "LengthParameter": code 0 gives "LengthParameterValue", 1 gives
            // "LengthMinValue" and 2 gives "LengthMaxValue". Any other code gives "".
            String attributeName = 0 == minmaxvalue  ? paramInterface.concat("Value") : (1 == minmaxvalue?  paramInterface.replace("Parameter", "MinValue") : (2 == minmaxvalue ? paramInterface.replace("Parameter", "MaxValue") : ""));
            // The composed name is resolved as the symbolic name "attribute_" plus that name. An
            // empty resolution returns null, which makes callers skip the value.
            attributeName = PropertyUtil.getSchemaProperty(context, "attribute_" + attributeName);
            if(!attributeName.isEmpty())
                return attributeName;
            else
                return null;
        } catch (Exception ex) {
            String minMaxName = 1 == minmaxvalue? "Min " : 2 == minmaxvalue? "Max ": "";
            System.out.println(minMaxName + "Value Attribute Name Error = " + ex.getMessage());
            throw ex;
        }
    }

    /***
     * Utility method for getting User Defined Objective Type
     *
     * @param context (the eMatrix <code>Context</code> object required for the specified Business Object) 
     * @param d Business Object (for referencing)
     */
    protected static String getParameterObjective(Context context, DomainObject d) {
        try
        {
            // The ObjectiveType attribute is read by its resolved name. Any failure returns "".
            String objective = d.getAttributeValue(context, PropertyUtil.getSchemaProperty(context, "attribute_ObjectiveType"));
            return objective;
        } catch (Exception ex) {
            return "";
        }
    }

    /***
     * Utility method for getting User Defined Priority
     *
     * @param context (the eMatrix <code>Context</code> object required for the specified Business Object) 
     * @param d Business Object (for referencing)
     */
    protected static int getParameterPriority(Context context, DomainObject d) {
        try
        {
            // The result is -1 when the attribute is missing, empty or not an integer.
            // exportToPLMParameters writes a priority only when it is above -1.
            String priority = d.getAttributeValue(context, "ParameterPriority");
            return Integer.parseInt(priority);
        } catch (Exception ex) {
            return -1;
        }
    }

    /***
     * Utility method for finding the value of the PLM Parameter attribute based on the user input value
     *
     * @param context the eMatrix <code>Context</code> object required for the specified Business Object 
     * @param d Business Object (for referencing)
     * @param curAttrName - attribute name
     * @return attribute value
     * @throws Exception on failure
     */
    protected static String getParameterValue(Context context, DomainObject d, String curAttrName) throws Exception {
        try {
            // A null or empty attribute name returns "" without any query.
            if (curAttrName == null || curAttrName.isEmpty())
                return "";

            String curVal             = new String();
            StringList _objectSelects = new StringList();
            _objectSelects.addElement("interface.name");

            // The mode attribute depends on the target name: "parametervalue" uses ValueSet,
            // "maxvalue" uses MaxRangeProperty and "minvalue" uses MinRangeProperty. Any other
            // name leaves attrMode empty.
            String attrMode           = "";
            if (curAttrName.toLowerCase().indexOf("parametervalue") > -1)
                attrMode = PropertyUtil.getSchemaProperty(context, "attribute_ValueSet");
            else if (curAttrName.toLowerCase().indexOf("maxvalue") > -1)
                attrMode = PropertyUtil.getSchemaProperty(context, "attribute_MaxRangeProperty");
            else if (curAttrName.toLowerCase().indexOf("minvalue") > -1)
                attrMode = PropertyUtil.getSchemaProperty(context, "attribute_MinRangeProperty");

            // The value is read only when the mode attribute parses as true or is one of 1, 2, 3
            // or 4. Otherwise the empty curVal is returned.
            boolean entryToHas = Boolean.parseBoolean(d.getAttributeValue(context, attrMode));
            if (entryToHas || d.getAttributeValue(context, attrMode).matches("1|2|3|4")) {
                StringList attr = new StringList();
                // Three selects on the same attribute: the stored value, the input value and the
                // label of the input unit.
                String attrname = "attribute[" + curAttrName + "]";
                String attrminput = "attribute[" + curAttrName + "].inputvalue";
                String attrunit = "attribute[" + curAttrName + "].inputunit.label";

                attr.addElement( attrname );
                attr.addElement( attrminput );
                attr.addElement( attrunit );


                Hashtable attrInfo = (Hashtable) d.getBusinessObjectData(context, attr);
                StringList attrValues = (StringList) attrInfo.get( attrname );
                StringList attrInputValues = (StringList) attrInfo.get( attrminput );
                StringList attrUnits  = (StringList) attrInfo.get( attrunit);

                // With a unit label the result is "input#unit", for example "12.5#mm". Without one
                // it is the plain stored value. An empty value list leaves "".
                if (attrValues.size() != 0) {
                    if (attrUnits.size() > 0) {
                        String curInputVal = (String) attrInputValues.get(0);
                        String curUnit = (String) attrUnits.get(0);
                        curVal = curInputVal + "#" + curUnit;
                    }
                    else {
                        curVal = (String) attrValues.get(0);
                    }
                }
            }

            return curVal;
        } catch (Exception ex) {
            throw ex;
        }
    }

    protected static String getMaxRangeProperty(Context context, DomainObject d, String curAttrName) throws Exception {
        try {
            if (curAttrName == null || curAttrName.isEmpty())
                return "";
            String curVal             = new String();
            String attrMode           = "";
            // curAttrName must contain "maxrangeproperty" for the mode to resolve. The first value
            // of "attribute[<curAttrName>]" is then returned, or "" when there is none.
            // createPLMParameterElement passes the literal "MaxRangeProperty".
            if (curAttrName.toLowerCase().indexOf("maxrangeproperty") > -1)
                attrMode = PropertyUtil.getSchemaProperty(context, "attribute_MaxRangeProperty");
            String attrValue           = d.getAttributeValue(context, attrMode);
            if (attrValue != null) {
                StringList attr = new StringList();
                String attrname = "attribute[" + curAttrName + "]";
                attr.addElement( attrname );
                Hashtable attrInfo = (Hashtable) d.getBusinessObjectData(context, attr);
                StringList attrValues = (StringList) attrInfo.get( attrname );
                if (!attrValues.isEmpty())
                    curVal            = (String) attrValues.get(0);
            }
            return curVal;
        } catch (Exception ex) {
            throw ex;
        }
    }

    protected static String getMinRangeProperty(Context context, DomainObject d, String curAttrName) throws Exception {
        try {
            if (curAttrName == null || curAttrName.isEmpty())
                return "";
            String curVal             = new String();
            String attrMode           = "";
            // Mirror of getMaxRangeProperty for the minimum-range attribute. It is called with the
            // literal "MinRangeProperty".
            if (curAttrName.toLowerCase().indexOf("minrangeproperty") > -1)
                attrMode = PropertyUtil.getSchemaProperty(context, "attribute_MinRangeProperty");
            String attrValue           = d.getAttributeValue(context, attrMode);
            if (attrValue != null) {
                StringList attr = new StringList();
                String attrname = "attribute[" + curAttrName + "]";
                attr.addElement( attrname );
                Hashtable attrInfo = (Hashtable) d.getBusinessObjectData(context, attr);
                StringList attrValues = (StringList) attrInfo.get( attrname );
                if (!attrValues.isEmpty())
                    curVal            = (String) attrValues.get(0);
            }
            return curVal;
        } catch (Exception ex) {
            throw ex;
        }
    }


    /**
     * Expands toward the object over the Simulation Job relationship, one level deep. The first
     * related object's physical id is returned inside a simulationjob/simulationprocess XML
     * snippet.
     */
    public static String getProcessId(Context context, String objectId) {
        try {
            StringList objectSelects = new StringList();
            objectSelects.add(DomainObject.SELECT_ID);
            objectSelects.add(DomainObject.SELECT_NAME);
            objectSelects.add(DomainObject.SELECT_TYPE);
            objectSelects.add(SimulationUtil.getSelectAttributeTitleString());
            objectSelects.add(SELECT_PHYSICAL_ID);

            StringList relSelects = new StringList();
            relSelects.add(DomainObject.SELECT_ID + "[connection]");
            relSelects.add(DomainObject.SELECT_NAME + "[connection]");

            StringBuilder sRel = new StringBuilder();
            sRel.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationJob"));
            DomainObject mObject = new DomainObject(objectId);
            // To-side expansion (true, false), the opposite of isSPO's from-side query over the
            // same relationship.
            MapList reqList = mObject.getRelatedObjects(context, sRel.toString(),
                    "*",
                    true,
                    false, (short) 1, objectSelects, relSelects, null, null, 0, null, null, null);

            if (reqList.size() == 0) {
                return "";
            }

            // Only the first row is used. No row or any error returns "".
            Map<?, ?> mymap = (Map<?, ?>) reqList.get(0);

            Document result = new Document();
            Element root = new Element("simulationjob");
            root.setAttribute("id", objectId);
            result.setRootElement(root);
            Element title = new Element("simulationprocess");
            title.setText((String) (mymap.get(SELECT_PHYSICAL_ID)));
            root.addContent(title);
            XMLOutputter output = new XMLOutputter();
            // output the document in a string format
            return output.outputString(result);
        } catch (Exception e) {
            DebugUtil.dumpObject("Error retrieving the process id: ", e.getStackTrace());
        }
        return "";
    }

    /**
     * Decides whether a value may be written to a parameter. exportToPLMParameters calls it
     * separately for the minimum, the maximum and the value.
     */
    private static boolean checkParameterValAgainstType(Context context, String pid, String value) {
        try {
            // An empty value returns false. A null value throws inside the try and also ends in
            // false.
            if (value.length() == 0)
                return false;

            String intrval = "";
            DomainObject d = new DomainObject(pid);
            String intrName = getObjectInterface(context, d);
            if (intrName.length() == 0)
                return false;

            // The interface name is lower-cased before the switch. The numeric cases and the
            // default return true for any non-empty value.
            switch (intrName.toLowerCase()) {
                // plmparameter numerical
                case "integerparameter":
                    return true;
                case "lengthparameter":
                case "angleparameter":
                case "realparameter":
                case "massparameter":
                    return true;
                    // plmparameter boolean
                case "BooleanParameter":
                    return value.equalsIgnoreCase("false") || value.equalsIgnoreCase("true")? true : false;
                default:
                    return true;
            }

        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Exports the parameters from RA to PLM parameters.
     * @param context the context object
     * @param param the parameter JSON object
     * @return String containing result
     * @throws Exception on failure
     */
    public static String exportToPLMParameters(Context context, String param) throws Exception {
        // The input has the form {"parametersList":[{...}]}. Each entry names a parameter by id or
        // physicalId and may carry name, priority, unit, objective, parameterValue, minimum and
        // maximum. Each parameter object is updated with one setAttributeValues call.
        JSONObject obj = new JSONObject(param);
        JSONArray list = obj.getJSONArray("parametersList");
        boolean hasUpdatedAttr = false;
        for (int index = 0; index < list.length(); index++) {
            JSONObject plmParam = list.getJSONObject(index);
            if (null != plmParam) {
                XmlAnalyticsParameter paramObj = new XmlAnalyticsParameter();
                if (plmParam.contains("id"))
                    paramObj.setID(plmParam.getString("id"));
                if (plmParam.contains("physicalId"))
                    paramObj.setPhysicalId(plmParam.getString("physicalId"));
                if (plmParam.contains("name"))
                    paramObj.setName(plmParam.getString("name"));
                if (plmParam.contains("priority"))
                    paramObj.setPriority(Integer.parseInt(plmParam.getString("priority")));
                if (plmParam.contains("unit"))
                    paramObj.setUnit(plmParam.getString("unit"));
                if (plmParam.contains("objective"))
                    paramObj.setObjective(plmParam.getString("objective"));
                if (plmParam.contains("parameterValue"))
                    paramObj.setParameterValue(plmParam.getString("parameterValue"));
                if (plmParam.contains("minimum"))
                    paramObj.setMinimum(plmParam.getString("minimum"));
                if (plmParam.contains("maximum"))
                    paramObj.setMaximum(plmParam.getString("maximum"));

                DomainObject d = null;
                // The object id is preferred. When only a physical id is given, it is used and
                // then translated to the object id for the later calls.
                if (paramObj.getID() != null && !paramObj.getID().isEmpty()) {
                    d = DomainObject.newInstance(context, paramObj.getID());
                } else if (paramObj.getPhysicalId() != null && !paramObj.getPhysicalId().isEmpty()) {
                    d = DomainObject.newInstance(context, paramObj.getPhysicalId());
                    paramObj.setID(d.getInfo(context, "id"));
                }


                // Entries with neither id are skipped.
                if (null != d) {
                    // Get the right interface
                    String intrName = getObjectInterface(context, d);

                    AttributeList ATList = new AttributeList();
                    // For each of minimum, maximum and value that passes the check, a flag
                    // attribute set to "1" is written together with the interface-specific
                    // attribute. For example, minimum "3" on a LengthParameter sets
                    // MinRangeProperty to 1 and the resolved minimum attribute to "3".
                    if (checkParameterValAgainstType(context, paramObj.getID(), paramObj.getMinimum())) {
                        ATList.addElement(new Attribute(new AttributeType("MinRangeProperty"), "1"));
                        ATList.addElement(new Attribute(new AttributeType(getValueMinMaxAttributeName(context, d, 1, intrName)), paramObj.getMinimum()));
                    }
                    if (checkParameterValAgainstType(context, paramObj.getID(), paramObj.getMaximum())) {
                        ATList.addElement(new Attribute(new AttributeType("MaxRangeProperty"), "1"));
                        ATList.addElement(new Attribute(new AttributeType(getValueMinMaxAttributeName(context, d, 2, intrName)), paramObj.getMaximum()));
                    }
                    if (checkParameterValAgainstType(context, paramObj.getID(), paramObj.getParameterValue())) {
                        ATList.addElement(new Attribute(new AttributeType("ValueSet"), "1"));
                        ATList.addElement(new Attribute(new AttributeType(getValueMinMaxAttributeName(context, d, 0, intrName)), paramObj.getParameterValue()));
                    }

                    // Objective part
                    if (paramObj.getObjective() != null && !paramObj.getObjective().isEmpty()) {
                        // The ParameterObjective interface is added first when the object does not
                        // have it yet, since the objective attributes are written afterwards.
                        if (!checkForInterface(context, "ParameterObjective", paramObj.getID()))
                            AttributeGroupsUtil.modifyInterfaces("add", context, paramObj.getID(), new String [] {"ParameterObjective"} );

                        // MAXIMIZE and MINIMIZE write valuation type "0". TARGET writes "1", but
                        // only when a parameter value is present. Other objective texts write
                        // nothing.
                        switch (paramObj.getObjective().toUpperCase()){
                            case "MAXIMIZE":
                                ATList.addElement(new Attribute(new AttributeType(PropertyUtil.getSchemaProperty(context, "attribute_ObjectiveType")), "Maximize"));
                                ATList.addElement(new Attribute(new AttributeType(PropertyUtil.getSchemaProperty(context, "attribute_PlmParamValuationType")), "0"));
                                break;
                            case "MINIMIZE":
                                ATList.addElement(new Attribute(new AttributeType(PropertyUtil.getSchemaProperty(context, "attribute_ObjectiveType")), "Minimize"));
                                ATList.addElement(new Attribute(new AttributeType(PropertyUtil.getSchemaProperty(context, "attribute_PlmParamValuationType")), "0"));
                                break;
                            case "TARGET":
                                if (paramObj.getParameterValue() != null && !paramObj.getParameterValue().isEmpty()) {
                                    ATList.addElement(new Attribute(new AttributeType(PropertyUtil.getSchemaProperty(context, "attribute_ObjectiveType")), "Target"));
                                    ATList.addElement(new Attribute(new AttributeType(PropertyUtil.getSchemaProperty(context, "attribute_PlmParamValuationType")), "1"));
                                }
                                break;
                        }
                    }

                    // The priority is written only when it is greater than -1.
                    if (paramObj.getPriority() > -1)
                        ATList.addElement(new Attribute(new AttributeType(PropertyUtil.getSchemaProperty(context, "attribute_ParameterPriority")),
                                            String.valueOf(paramObj.getPriority())));

                    // All collected attributes are written in one call per parameter.
                    d.setAttributeValues(context, ATList);
                }
            }
        }
        // Returns "true" whenever no exception escapes.
        return Boolean.toString(true);
    }

    /**
     * Returns JSON {oid, lock, unlock} for the context user and, when asked, an owner flag. It
     * returns null for a null oid or on any failure.
     */
    public static String getLockPrivileges(Context context, String oid, boolean includeOwner) {
        if (oid == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        try{
            String user = context.getUser();
            result.put("oid", oid);
            result.put("lock", AccessUtil.hasAccess(context, user, oid, "lock"));
            result.put("unlock", AccessUtil.hasAccess(context, user, oid, "unlock"));

            if (includeOwner) {
               DomainObject dObj = new DomainObject(oid);
               BusinessObject bObj = dObj.getOwner(context);
               String owner = bObj.getName();
               // The owner flag compares the user name and the owner name ignoring case.
               result.put("owner", user.equalsIgnoreCase(owner)? true: false);
            }

        } catch (Exception ex) {
            DebugUtil.dumpObject("Error retrieving user lock access. ", ex.getStackTrace());
            return null;
        }
        return result.toString();
    }
    /**
     * Disconnects one relationship by its id. A FrameworkException is logged, and the result is
     * always "".
     */
    public static String disconnectRelation(Context context, String oid) {
        try{
            DomainRelationship.disconnect(context, oid);
        } catch (FrameworkException ex) {
            DebugUtil.dumpObject("Error disconnecting the relation"+ oid +". ", ex.getStackTrace());
        }
        return "";
    }
    /**
     * Updates the definition of the case's recommended relationship.
     * @param context the context object.
     * @param casePhysicalIdOrId the case physical id or object id
     * @param relName relationship name (the recommended relationship is always used)
     * @param definition JSON string containing the definition
     * @return JSON string containing success status and data object
     * @throws Exception 
     */
    public static String setRelationDefinition(Context context, String casePhysicalIdOrId, String relName, String definition) throws Exception {
        JSONObject returnData = new JSONObject();
        // getRelationData follows the AnalyticsRecommended relationship and returns its first
        // connection's id and parsed definition.
        JSONObject dataObject = getRelationData(context, casePhysicalIdOrId, relName);
        if (dataObject == null) {
            returnData.put("success", false);
            returnData.put("message", "No recommended relationship found");
            return returnData.toString();
        }
        String relId = dataObject.getString("id");
        DomainRelationship domRel = new DomainRelationship(relId);
        try {
            // The definition text is stored on the relationship as given. The reply is
            // {"success":true} or {"success":false,"message":...}.
            domRel.setAttributeValue(context, SimulationConstants.ATTRIBUTE_DEFINITION, definition);
            returnData.put("success", true);
        } catch (Exception ex) {
            returnData.put("success", false);
            returnData.put("message", ex.getMessage());
        }
        return returnData.toString();
    }
    /**
    * Gets an Analytics object's relation data.
    * @param context the context object.
    * @param casePhysicalIdOrId the case physical id or object id
    * @param relName relationship name (the recommended relationship is always used)
    * @return String containing JSON data
    * @throws Exception 
    */
    public static String getRelationDefinition(Context context, String casePhysicalIdOrId, String relName) throws Exception {
        JSONObject dataObject = getRelationData(context, casePhysicalIdOrId, relName);
        // Returns an empty JSON object when the case has no recommended relationship.
        return dataObject != null ? dataObject.toString() : new JSONObject().toString();
    }
    /**
     * Returns the relation id and the JSON object containing the relation's definition value
     * @param context the context object.
     * @param casePhysicalIdOrId the case physical id or object id
     * @param relName relationship name (the recommended relationship is always used)
     * @return JSON object containing the relation's id and definition (JSON) value
     * @throws Exception 
     */
    private static JSONObject getRelationData(Context context, String casePhysicalIdOrId, String relName) throws Exception {
        JSONObject returnData = new JSONObject();
        DomainObject dObj = new DomainObject(casePhysicalIdOrId);
        StringList relSel = new StringList();
        relSel.add(DomainObject.SELECT_ID);
        relSel.add(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);

        StringBuilder sRel = new StringBuilder();
        sRel.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsRecommended"));

        // Only relationship selects (id and Definition) are requested, with a from-side expansion.
        // The first row supplies both values.
        MapList complist = dObj.getRelatedObjects(context, sRel.toString(), "*", null, relSel, false, true, (short) 0, null, null, 0, null, null, null);
        if (complist.size() == 0) {
            return null;
        }
        returnData.put("id", (String) ((Map<?, ?>) complist.get(0)).get(DomainObject.SELECT_ID));
        String definitionString = (String) ((Map<?, ?>) complist.get(0)).get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
        // A null or empty definition becomes {}. Text that is not JSON throws from the JSONObject
        // constructor.
        JSONObject definition = definitionString != null && !"".equals(definitionString) ? new JSONObject(definitionString) : new JSONObject();
        returnData.put("definition", definition);
        return returnData;
    }
    /**
     * Connect the objects identified by the object ids to the analytics case.
     * @param context the context object.
     * @param caseTemp the case temp id
     * @param oidlist ObjectIdList
     * @param relationshipSymbolicName_ symbolic name of the relationship to create
     * @return List containing the connections
     * @throws Exception 
     */
    private static List<DomainRelationship> connectObjects(Context context, String caseTemp, String oidlist, String relationshipSymbolicName_) throws Exception {
        // Resolves the symbolic relationship name, then connects caseTemp (from) to each id in
        // oidlist (to). The new relationships are returned in order, and an empty or null oidlist
        // returns an empty list.
        String actualRel = SimulationUtil.getSchemaProperty(context, relationshipSymbolicName_);
        DomainObject obj = DomainObject.newInstance(context, caseTemp);
        RelationshipType rtype = new RelationshipType(actualRel);
        List<DomainRelationship> results = new ArrayList<>();
        try {
            if ((oidlist == null) || (oidlist.equalsIgnoreCase(""))) {
                
            } else {
                DomainObject dobj = new DomainObject();
                dobj.setId(oidlist);
                String type1 = dobj.getInfo(context, DomainConstants.SELECT_TYPE);
                if (dobj.exists(context)) {
                    // A ";"-separated list is split and each id is connected in turn. For example,
                    // "A;B" creates two relationships.
                    if (oidlist.contains(";") == true) {
                        String oidlist1[] = oidlist.split(";");
                        for (int i = 0; i < oidlist1.length; i++) {
                            DomainRelationship domrel = obj.addToObject(context, rtype, oidlist1[i]);
                            results.add(domrel);
                        }

                    } else {
                        DomainRelationship domrel = obj.addToObject(context, rtype, oidlist);
                        results.add(domrel);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception in connectObjects");
            e.printStackTrace();
            throw e; 
        }
        return results;
    }

    private static boolean checkForInterface(Context context, String algoInterface, String casePhysicalId) throws FrameworkException {
        // Runs the MQL "print bus <id> interface" with positional parameters and checks whether
        // the output contains the name as a substring.
        String command = "print bus $1 $2";
        String result = "";
        result = MqlUtil.mqlCommand(context, command, new String[] {casePhysicalId, "interface"});
        return result.contains(algoInterface)? true: false;
    }
    /**
     * Returns a Map of job ids for every object in the list.
     * @param context the context object.
     * @param objectList the list of object ids
     * @return Map containing every object in the objectList and it's corresponding job id
     */
    public static Map<String, String> getJobIdsForObjects(Context context, String[] objectList) {
        // Maps each input id to its job's id. Ids whose lookup throws are left out, so the map can
        // be smaller than the input.
        Map jobIds = new HashMap<>();
        for (int i = 0; i < objectList.length; i++) {
            try {
                SIMULATIONS simulation = new SIMULATIONS(objectList[i]);
                SimulationJob job = simulation.getJob(context);
                jobIds.put(objectList[i], job.getId(context));
            } catch (Exception ex) {
            }
        }
        return jobIds;
    }
    /**
     * Checks if the list of job ids are already attached to the analytics case.
     * @param context The context object.
     * @param casePhysicalId The case physical id or object id
     * @param jobList The list of job ids
     * @return Boolean indicating if all jobs exist in the analytics case
     */
    public static Boolean checkIfAllJobsExistInCase(Context context, String casePhysicalId, List<String> jobList) {
        // True only when the case's AnalyticsData connections match the job list in count and
        // every listed id equals a connected object's id or physical id.
        Boolean value = true;
        try {
            AnalyticsCase aCase = new AnalyticsCase(casePhysicalId);
            StringList objectSelects = new StringList(1);
            objectSelects.add("id");
            objectSelects.add("physicalid");
            StringList relSelects = new StringList(1);
            relSelects.add("id[connection]");
            // From-side expansion over AnalyticsData with any object type, selecting both id forms
            // so either can match.
            MapList complist = aCase.getRelatedObjects(context, SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData"), "*", objectSelects, relSelects, false, true, (short) 0, null, null);
            List <String> ids = new ArrayList<>();
            List <String> private_ids = new ArrayList<>();
            for (int i = 0; i < complist.size(); i++) {
                Map<?, ?> item = (Map<?, ?>) complist.get(i);
                ids.add((String)item.get("id"));
                private_ids.add((String)item.get("physicalid"));
            }
            // Example: a case linked to jobs A and B, checked against [A], fails on the count. The
            // same case checked against [A, C] fails on C.
            if (jobList.size() != ids.size()) {
                value = false;
            } else {
                for (int i = 0; i < jobList.size(); i++) {
                    if (!ids.contains(jobList.get(i)) && !private_ids.contains(jobList.get(i))) {
                        value = false;
                        break;
                    }
                }
            }
        } catch (FrameworkException e) {
            // A FrameworkException is printed and leaves the result true.
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Builds the client permissions for a case: a save flag derived from its state and a fixed
     * page/view list.
     */
    public static XmlAnalyticsCasePermissions getRAClientPermissions(Context context, String oid) throws Exception {
        AnalyticsCase analyticsCase = new AnalyticsCase(oid);
        if (analyticsCase == null) {
            throw new Exception("" + oid + " is not an Analytics Case");
        }
        XmlAnalyticsCasePermissions permissions = new XmlAnalyticsCasePermissions();
        permissions.setCaseId(oid);
        // Save permission comes from getSavePermission, whose failures default to allowed.
        permissions.setSave(getSavePermission(context, oid));
        permissions.setPages(getAnalyticsPageAndViewPermissions(context, oid));
        return permissions;
    }
    /**
     * Denies saving when any of the Released, Complete or Obsolete state selects parses as true. A
     * failing lookup leaves saving allowed.
     */
    private static Boolean getSavePermission(Context context, String oid) {
        Boolean permission = true;
        Object currentObj = null;
        try {
            DomainObject dObj = new DomainObject(oid);
            StringList list = SlmUtil.getStringList("name", "state[Complete]", "state[Obsolete]", "state[Released]");
            Map objectInformation = dObj.getInfo(context, list);

            if (Boolean.parseBoolean(((String) objectInformation.get("state[Released]"))) ||
                Boolean.parseBoolean(((String) objectInformation.get("state[Complete]"))) ||
                Boolean.parseBoolean(((String) objectInformation.get("state[Obsolete]")))) {
                permission = false;
            }
        } catch (Exception ex) {
        }
        return permission;
    }
    /**
     * Always returns one page, "definepage", with the single view "parametermappingview". Both are
     * allowed.
     */
    private static List<XmlAnalyticsPage> getAnalyticsPageAndViewPermissions(Context context, String oid) {
        List<XmlAnalyticsPage> pages = new ArrayList<>();
        List<XmlAnalyticsPageView> views = new ArrayList<>();
        Boolean permission = false;
        try {
            permission = true;
        } catch (Exception ex) {}
        views.add(new XmlAnalyticsPageView("parametermappingview", permission));
        pages.add(new XmlAnalyticsPage("definepage", true, views));
        return pages;
    }
    /**
     * Connects each id in a ";"-separated list to the case, picking the relationship from the
     * object's type and flags. It returns {"<caseOid>":[row, ...]} with one JSON row per newly
     * connected object.
     */
    public static String connectObjectsToAnalyticsCase(Context context, String analyticsCaseOid, String objectIdList, String relationshipSymbolicName, boolean isRecommendedRel, boolean isRecomendedUUID, boolean noLatestJob) throws Exception {
        DomainObject dObj = new DomainObject(analyticsCaseOid);
        StringList relSelects = new StringList();
        StringList objectSelects = new StringList();
        objectSelects.add(DomainObject.SELECT_ID);
        objectSelects.add(DomainObject.SELECT_NAME);
        objectSelects.add(DomainObject.SELECT_TYPE);
        objectSelects.add(SimulationUtil.getSelectAttributeTitleString());
        objectSelects.add(SELECT_PHYSICAL_ID);
        objectSelects.add(SELECT_DESCRIPTION);
        objectSelects.add("attribute[PLMEntity.V_description]");
        objectSelects.add(SELECT_OWNER);
        objectSelects.add(SELECT_MODIFIED);
        objectSelects.add(SELECT_ORIGINATED);
        objectSelects.add(SELECT_VAULT);
        objectSelects.add(SELECT_POLICY);
        objectSelects.add(SELECT_CURRENT);
        objectSelects.add(SELECT_REVISION);
        objectSelects.add(fromSimulationSelect);
        objectSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
        // These access selects are read on the case with getInfo. They have nothing to do with the
        // relationship selects of the expansions.
        relSelects.add("current.access[modify]");
        relSelects.add("current.access[fromconnect]");
        relSelects.add("current.access[toconnect]");
        Map dObjInfo = dObj.getInfo(context, relSelects);
        Boolean hasModify = Boolean.parseBoolean(((String) dObjInfo.get("current.access" + "[modify]")));
        Boolean hasConnect = Boolean.parseBoolean(((String) dObjInfo.get("current.access" + "[toconnect]")));
        // Both modify and toconnect access on the case are required before anything is connected.
        if (!hasModify || !hasConnect) {
            throw new Exception("User does not have enough access to add objects to this Analytics Case");
        }
        JSONArray data = new JSONArray();
        // One trailing ";" is removed before splitting. For example, "A;B;" becomes A and B.
        if (objectIdList.length() > 0) {
            if (objectIdList.substring(objectIdList.length() - 1).equals(";")) {
                objectIdList = objectIdList.substring(0, objectIdList.length() - 1);
            }
            String objectIds[] = objectIdList.split(";");
            for (int i = 0; i < objectIds.length; i++) {    
                try {
                    String relationshipName = "";
                    // Ids already connected through any of the case relationships (by object or
                    // physical id) are skipped and produce no row.
                    if (!isConnected(context, analyticsCaseOid, objectIds[i])) {
                        DomainObject obj = new DomainObject();
                        obj.setId(objectIds[i]);
                        Map dataInfo = obj.getInfo(context, objectSelects);
                        String type = (String) dataInfo.get("type");
                        JSONObject row = new JSONObject();
                        row.put("id", dataInfo.get("id"));
                        row.put("name", dataInfo.get("name"));
                        row.put("type", type);
                        row.put("physicalId", dataInfo.get("physicalid"));
                        String description = (String)dataInfo.get("attribute[PLMEntity.V_description]");
                        if ( description == null || description.length() <= 0 ) {
                            description = (String) dataInfo.get(SELECT_DESCRIPTION);
                        }
                        row.put("description", description);
                        String title = (String) dataInfo.get(SELECT_ATTRIBUTE_TITLE);
                        if ( title == null || title.isEmpty() ) {
                            title = (String) dataInfo.get(SELECT_ATTRIBUTE_VPM_NAME);
                        }
                        row.put("title", title);
                        row.put("owner", dataInfo.get("owner"));
                        row.put("modified", dataInfo.get("modified"));
                        row.put("originated", dataInfo.get("originated"));
                        row.put("vault", dataInfo.get("vault"));
                        row.put("policy", dataInfo.get("policy"));
                        row.put("state", dataInfo.get("current"));
                        row.put("revision", dataInfo.get("revision"));
                        String sourceSimulationJob = (String) dataInfo.get(fromSimulationSelect);
                        if ( sourceSimulationJob != null) {
                            row.put("fromSimulation", sourceSimulationJob);
                        }
                        // A supplied relationship name longer than five characters wins, unless
                        // the object is a Decision. Otherwise the type decides: requirement or
                        // test case use AnalyticsRequirement, Decision uses the decision
                        // relationship, Approximation uses AnalyticsApproximation, Simulation is
                        // handled below, and everything else uses AnalyticsData.
                        if (relationshipSymbolicName != null && relationshipSymbolicName.length() > 5 && !type.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, DomainConstants.TYPE_DECISION))) {
                            relationshipName = relationshipSymbolicName;
                        } else {
                            if (type.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "type_Requirement"))
                                || type.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "type_TestCase"))) {
                                relationshipName = "relationship_AnalyticsRequirement";
                            } else if (type.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, DomainConstants.TYPE_DECISION))) {
                                relationshipName = SimulationUtil.getSchemaProperty(context, RELATIONSHIP_DECISION);
                            } else if (type.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "type_Approximation"))) {
                                relationshipName = "relationship_AnalyticsApproximation";
                            } else if (type.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "type_Simulation"))) {
                                // For a Simulation with neither flag set, the simulation itself is
                                // not connected. connectLatestJobToAdviseCase connects its newest
                                // job when that job completed, and the row reports the job details
                                // instead.
                                if (!isRecommendedRel && !noLatestJob) {
                                    JSONObject latestJobInfo = connectLatestJobToAdviseCase(context, analyticsCaseOid, objectIds[i]);
                                    if (latestJobInfo != null) {
                                        row.put("latestJob", latestJobInfo.get("latestJob"));
                                        row.put("latestJobStatus", latestJobInfo.get("latestJobStatus"));
                                        row.put("latestSuccessfulJob", latestJobInfo.get("latestSuccessfulJob"));
                                    }
                                    data.put(row);
                                    continue;
                                } else {
                                    relationshipName = "relationship_AnalyticsData";
                                }
                            } else {
                                relationshipName = "relationship_AnalyticsData";
                            }
                        }
                        List<DomainRelationship> results = null;
                        // Decisions are connected from the decision to the case, which is the
                        // direction getDecisionsList reads. Every other type is connected from the
                        // case to the object.
                        if (type.equalsIgnoreCase("decision")) {
                            results = connectObjects(context, objectIds[i], analyticsCaseOid, relationshipName);                
                        } else {
                            results = connectObjects(context, analyticsCaseOid, objectIds[i], relationshipName);
                        }
                        // Set the UUID attribute on the new connection
                        if (isRecomendedUUID || relationshipName == "relationship_AnalyticsData") {
                            try {
                                String uuid = (String)dataInfo.get("id") + "|" + (String)dataInfo.get("physicalid");
                                results.get(0).setAttributeValue(context, SimulationConstants.ATTRIBUTE_RELATIONSHIP_UUID, uuid);
                                row.put("relationshipUUID", uuid);
                            } catch (Exception ex) {
                                // Set UUID is not a requirement, but it is good for filtering connected objects
                                DebugUtil.dumpObject("Error setting the relationship UUID for "+ objectIds[i]);
                            }
                        }
                        data.put(row);
                    }
                } catch (Exception ex) {
                    // A failure for one id is logged. The remaining ids are still processed, and
                    // the failed id gets no row.
                    DebugUtil.dumpObject("Add objects to case", "Error connecting " + objectIds[i] + " to " + analyticsCaseOid);
                }
            }
        }
        JSONObject result = new JSONObject();
        // The result is keyed by the case id exactly as passed in.
        result.put(analyticsCaseOid, data);
        return result.toString();
    }
    /**
     * The relationships that connect a case to its objects, as one relationship pattern.
     */
    private static String getCaseRelationships(Context context) {
        // Joins the five case relationships into one pattern. isConnected and
        // removeFromAnalyticsCase use it to see every object attached to a case.
        StringBuilder realName = new StringBuilder();
        realName.append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData"))
            .append(",")
            .append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsApproximation"))
            .append(",")
            .append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsRequirement"))
            .append(",")
            .append(SimulationUtil.getSchemaProperty(context, RELATIONSHIP_DECISION))
            .append(",").append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsRecommended"));
        return realName.toString();
    }
    private static boolean isConnected(Context context, String source, String target) {
        try {
            DomainObject obj = new DomainObject(source);
            StringList objectSelects = new StringList();
            objectSelects.add(DomainObject.SELECT_ID);
            // Fetches all objects reachable from the case over those relationships.
            MapList complist = obj.getRelatedObjects(context, getCaseRelationships(context), "*", objectSelects, null, false, true, (short) 0, null, null, 0, null, null, null);

            if (complist.size() == 0) {
                return false;
            }
            for (int i = 0; i < complist.size(); i++) {
                Map<?, ?> item = (Map<?, ?>) complist.get(i);
                String id = (String)item.get(DomainObject.SELECT_ID);
                // target may be an object id or a physical id. The physical id is fetched once per
                // row until a match is found.
                if (id.equalsIgnoreCase(target) || SlmUtil.getPhysicalId(context, id).equalsIgnoreCase(target)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any failure reports "not connected", which lets connectObjectsToAnalyticsCase go on
            // to connect the object.
            return false;
        }
        return false;
    }
    
    /**
     * Removes an approximation object from and Analytics case
     * @param context Matrix Context
     * @param caseId Case physical ID
     * @param approxId Approximation physical ID
     * @return Int value indicating success (1 = removed, 0 = not found)
     * @throws Exception 
     */
    public static int disconnectAnalyticsApproximation(Context context, String caseId, String approxId) throws Exception {
        AnalyticsCase aCase = new AnalyticsCase(caseId);
        if (aCase == null) {
            throw new Exception("" + caseId + " is not an Analytics Case");
        } 
        StringList relSelects = new StringList();
        DomainObject dObj = new DomainObject(caseId);
        
        // Both modify and fromdisconnect access on the case are required.
        relSelects.add("current.access[modify]");
        relSelects.add("current.access[fromdisconnect]");
        
        Map dObjInfo = dObj.getInfo(context, relSelects);
        Boolean hasModify = Boolean.parseBoolean(((String) dObjInfo.get("current.access" + "[modify]")));
        Boolean hasDisconnect = Boolean.parseBoolean(((String) dObjInfo.get("current.access" + "[fromdisconnect]")));
        
        if (!hasModify || !hasDisconnect) {
            throw new Exception("User does not have enough access to remove approximation from this Analytics Case"); 
        }
        
        String approxType = new StringBuilder().append(SimulationUtil.getSchemaProperty(context, "type_Approximation")).toString();
        String relName = new StringBuilder().append(SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsApproximation")).toString();
        StringList objectSelects = new StringList();
        StringList relationshipSelects = new StringList();
        objectSelects.add(DomainObject.SELECT_ID);
        objectSelects.add(SELECT_PHYSICAL_ID);
        relationshipSelects.add(DomainObject.SELECT_ID + "[connection]");
        // Lists approximations reached from the case over AnalyticsApproximation, with both id
        // forms and the connection id selected.
        MapList complist = aCase.getRelatedObjects(context, relName, approxType, objectSelects, relationshipSelects, false, true, (short) 0, null, null, 0, null, null, null);
        for (Iterator it = complist.iterator(); it.hasNext();) {
            Map i = (Map)it.next();
            // check if the id provided is connected by physical id or obj id
            if (((String)i.get(SELECT_PHYSICAL_ID)).equals(approxId) || ((String)i.get(DomainObject.SELECT_ID)).equals(approxId)) {
                DomainRelationship.disconnect(context, (String)i.get(DomainConstants.SELECT_RELATIONSHIP_ID));
                return 1;
            }
        }
        return 0;
    }
    /**
     * Removes objects from an analytics case
     * @param context Matrix Context
     * @param analyticsCaseOid Case physical ID
     * @param objectIdList Object ids to remove
     * @param relationshipIdList Relationship ids to remove
     * @return Success string
     * @throws Exception 
     */
    public static String removeFromAnalyticsCase(Context context, String analyticsCaseOid, String objectIdList, String relationshipIdList) throws Exception {
        AnalyticsCase aCase = new AnalyticsCase(analyticsCaseOid);
        String result = "success";
        if (aCase == null) {
            throw new Exception("" + analyticsCaseOid + " is not an Analytics Case");
        } 
        StringList relSelects = new StringList();
        DomainObject dObj = new DomainObject(analyticsCaseOid);

        relSelects.add("current.access[modify]");
        relSelects.add("current.access[fromdisconnect]");

        Map dObjInfo = dObj.getInfo(context, relSelects);
        Boolean hasModify = Boolean.parseBoolean(((String) dObjInfo.get("current.access" + "[modify]")));
        Boolean hasDisconnect = Boolean.parseBoolean(((String) dObjInfo.get("current.access" + "[fromdisconnect]")));
        if (!hasModify || !hasDisconnect) {
            throw new Exception("User does not have enough access to remove objects from this Analytics Case");
        }   
        // relationshipIdList is comma-separated and disconnected in one call. A failure is
        // rethrown as a new Exception carrying only the message.
        if (relationshipIdList.length() > 0) {
            try {
                DomainRelationship.disconnect(context, relationshipIdList.split(","));
            } catch (Exception ex) {
                throw new Exception(ex.getMessage());
            }
        }
        // objectIdList is also comma-separated, unlike the ";" lists of the connect methods.
        if (objectIdList.length() > 0) {
            try {
                String[] objectIds = objectIdList.split(",");
                StringList objectSelects = new StringList();
                StringList relationshipSelects = new StringList();
                DomainObject obj = new DomainObject(analyticsCaseOid);
                objectSelects.add(DomainObject.SELECT_ID);
                objectSelects.add(SELECT_PHYSICAL_ID);
                relationshipSelects.add(DomainObject.SELECT_ID + "[connection]");

                MapList complist = obj.getRelatedObjects(context, 
                        getCaseRelationships(context), // relationship pattern
                        "*",             // object pattern
                        objectSelects,         // object selects
                        relationshipSelects,   // relationship selects
                        false,               // to direction
                        true,              // from direction
                        (short) 0,               // recursion level
                        null,             // object where clause
                        null, 
                        0, 
                        null, 
                        null, 
                        null); 

                StringList relIds = new StringList();
                // Every connection of a listed object is collected, so an object linked through
                // two case relationships loses both.
                for (int i = 0; i < objectIds.length; i++) {
                    for (Iterator it = complist.iterator(); it.hasNext();) {
                        Map rel = (Map)it.next(); 
                        // check if the id provided is connected by physical id or obj id
                        if (((String)rel.get(SELECT_PHYSICAL_ID)).equals(objectIds[i]) || ((String)rel.get(DomainObject.SELECT_ID)).equals(objectIds[i])) {
                            relIds.add((String)rel.get(DomainConstants.SELECT_RELATIONSHIP_ID));
                        }
                    }
                }
                // remove duplicates
                HashSet s = new HashSet(relIds);
                List newList = new ArrayList(s);
                String[] relIdArr = (String[]) newList.toArray(new String[newList.size()]);
                for (int i = 0; i < relIdArr.length; i++) {
                    try {
                        // A single failed disconnect is logged, and the remaining ones still run.
                        DomainRelationship.disconnect(context, relIdArr[i]);
                    } catch (Exception ex) {
                        DebugUtil.dumpObject("Error removing relation " +  relIdArr[i], ex.getStackTrace());
                    }
                }
            } catch (Exception ex) {
                throw new Exception(ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Delegates with no relationship name, UUID writing on, and noLatestJob false. For Simulation
     * objects, isRecommendedUUID therefore chooses between the latest-job path (false) and an
     * AnalyticsData link (true).
     */
    public static String connectVariantContainerToAnalyticsCase(Context context, String analyticsCaseOid, String objectIdList, boolean isRecommendedUUID) throws Exception {
        return connectObjectsToAnalyticsCase(context, analyticsCaseOid, objectIdList, null, isRecommendedUUID, true, false);	
    }

    private static JSONObject connectLatestJobToAdviseCase(Context context, String analyticsCaseOid, String objectId) throws Exception {
        if (objectId.equals("")|| objectId.length() < 1 || objectId == null) { return null; }	// no simulation object

        JSONObject result = new JSONObject();
        try {
            // Jobs missing eedJobId or status are removed before the selection.
            List jobs = SimulationWUtil.getListOfJobs(context, objectId);
            Iterator iter = jobs.iterator();
            try {
                while (iter.hasNext()) {
                    Map<?, ?> map = (Map<?, ?>) iter.next();
                    if (map.get("eedJobId") == null || map.get("status") == null) {
                        iter.remove();
                    }
                }
            } catch (Exception ex) {
                System.err.println(ex);
            }
            // With no usable job left, the exception below replaces this message with a generic
            // one.
            if (jobs.size() == 0) { throw new Exception("Error - No jobs were found in " + objectId);}

            // Selects the job with the latest startDate, with the earlier index winning ties. The
            // completed job reported is the first completed one in list order, unless a
            // later-starting new maximum is itself completed. Example: [completed t1, failed t3,
            // completed t2] reports the failed job as latest and the first job as latest
            // completed.
            long maxTime = getMilliSecs((String) ((Map<?, ?>) jobs.get(0)).get("startDate"));
            int finalNum = 0;

            int finalCompleteNum = -1;
            for (int i = 0; i < jobs.size(); i++) {
                Map<?, ?> map = (Map<?, ?>) jobs.get(i);
                if (finalCompleteNum == -1 && ((String) map.get("status")).equalsIgnoreCase("completed") ) {
                    finalCompleteNum = i;
                }

                long time = getMilliSecs((String) map.get("startDate"));
                if (time > maxTime) {
                    maxTime = time;
                    finalNum = i;
                    if ( ((String) map.get("status")).equalsIgnoreCase("completed") ) {
                        finalCompleteNum = i;
                    }
                }
            } 
            String latestJob = (String) ((Map<?, ?>) jobs.get(finalNum)).get("physicalId");
            String latestJobStatus = (String) ((Map<?, ?>) jobs.get(finalNum)).get("status");
            String latestCompletedJob = "";
            if ( finalCompleteNum > -1 ) {
                latestCompletedJob = (String) ((Map<?, ?>) jobs.get(finalCompleteNum)).get("physicalId");
            }
            result.put("latestJob", latestJob);
            result.put("latestJobStatus", latestJobStatus);
            result.put("latestSuccessfulJob", latestCompletedJob);
            // Only a completed newest job is connected, over AnalyticsData from the case.
            if ( latestJobStatus.equalsIgnoreCase("completed") ) {
                connectObjects(context, analyticsCaseOid, latestJob, "relationship_AnalyticsData");
            }
            return result;
        } catch (Exception ex) {
            System.err.print(ex);
            // The original exception is printed, and the caller receives a generic message naming
            // both ids.
            throw new Exception("Error connecting the latest job in " + objectId + " to " + analyticsCaseOid);
        }
    }
    /**
     * Parses "MM/dd/yyyy hh:mm:ss a" text in the default locale and time zone into epoch
     * milliseconds. Unparseable text throws ParseException.
     */
    public static long getMilliSecs(String toConvert) throws ParseException {
        SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        Date d = parser.parse(toConvert);
        return d.getTime();
    }
    /**
     * Creates an AnalyticsCase object with title, definition and description in one transaction
     * and returns the new object id.
     */
    public static String createAnalyticsCaseObject(Context context, String title, String definition, String description,
            boolean intialSave, HttpServletRequest request, HashMap requestMap) throws Exception {
        String intendedName = null;
        String oid = null;

        try {
            PersonUtil.getDefaultSecurityContext(context);

            String casePolicy = SimulationUtil.getSchemaProperty(context, "policy_AnalyticsCase");

            String sVault = SimulationUIUtil.getUserDefaultVault(context);

            String casePolicy2 = getPolicy(context, SimulationUtil.getSchemaProperty(context, "type_AnalyticsCase"));
            if(casePolicy2 !=null)
                casePolicy = casePolicy2;

            String attrTitle     = SimulationUtil.getSchemaProperty(context, "attribute_Title");

            ContextUtil.startTransaction(context, true);
            DomainObject newCase  = new DomainObject();
            // The name is "AnalyticsCase-" plus the title plus the current milliseconds. A null
            // title adds "" and then takes the generated name as the title.
            intendedName = "AnalyticsCase-" + (title == null ? "" : title) + System.currentTimeMillis();
            oid = intendedName;
            if (title == null)
                title = intendedName; // Be sure to initialize title.

            // Create object.
            newCase.createObject(context, SimulationUtil.getSchemaProperty(context, "type_AnalyticsCase"), intendedName, null, /* revision */casePolicy, sVault);

            // Open object.
            newCase.open(context);

            // Be sure to intialize the oid.
            oid = newCase.getId(context);

            // Update the title.
            newCase.setAttributeValue(context, attrTitle, title);

            // Update its definition
            String caseDefinition = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
            newCase.setAttributeValue(context, caseDefinition, definition);

            // Update its description
            newCase.setDescription(context, description);

            // End the transaction.
            ContextUtil.commitTransaction(context);
        } catch (Exception ex) {
            System.err.println("Aborting transaction to create an Analytics Case.");
            ex.printStackTrace(System.err);
            ContextUtil.abortTransaction(context);
            throw ex;
        }

        JSONObject result = new JSONObject();
        result.put("caseid", oid);
        // Returns the object id from getId rather than JSON.
        return oid;
    }

    /**
     * Lists the decisions linked to a case as a JSON array with id, name, type, physicalId,
     * description, title, owner, dates, state and revision.
     */
    public static String getDecisionsList(Context context, String oid) throws Exception {
        try {
            DomainObject mObject = new DomainObject();

            mObject.setId(oid);

            StringBuilder wbs = new StringBuilder();
            wbs.append(SimulationUtil.getSchemaProperty(context, DomainConstants.TYPE_DECISION));

            StringBuilder wdsBuilder = new StringBuilder();
            wdsBuilder.append(SimulationUtil.getSchemaProperty(context, RELATIONSHIP_DECISION));
            
            // Decisions are found on the to side, matching the decision-to-case direction that
            // connectObjectsToAnalyticsCase uses.
            StringList objectSelects = new StringList();
            objectSelects.add(DomainObject.SELECT_ID);
            objectSelects.add(DomainObject.SELECT_NAME);
            objectSelects.add(DomainObject.SELECT_TYPE);
            objectSelects.add(SELECT_PHYSICAL_ID);
            objectSelects.add(DomainObject.SELECT_REVISION);
            objectSelects.add(DomainObject.SELECT_OWNER);
            objectSelects.add(DomainObject.SELECT_MODIFIED);
            objectSelects.add(DomainObject.SELECT_DESCRIPTION);
            objectSelects.add(DomainObject.SELECT_TYPE);
            objectSelects.add(SimulationUtil.getSelectAttributeTitleString());
            objectSelects.add( DomainObject.SELECT_CURRENT);
            objectSelects.add( DomainObject.SELECT_REVISION);
            objectSelects.add( DomainObject.SELECT_ORIGINATED);
            objectSelects.add("project");
            
            MapList decisionList = mObject.getRelatedObjects(context, wdsBuilder.toString(), // relationship pattern
                    wbs.toString(), // object pattern
                    objectSelects, // object selects
                    null, // relationship selects
                    true, // to direction 
                    false, // from direction
                    (short) 0, // recursion level
                    null, // object where clause
                    null, // relationship where clause
                    0, null, null, null);
            JSONArray allDecisions = new JSONArray();
            if (decisionList != null) {
                for (Iterator iterator = decisionList.iterator(); iterator.hasNext();) {
                    Map<?, ?> dmap = (Map<?, ?>) iterator.next();
                    JSONObject obj = new JSONObject();
                    obj.put("id", dmap.get(DomainObject.SELECT_ID));
                    obj.put("name", dmap.get(DomainObject.SELECT_NAME));
                    obj.put("type", dmap.get(DomainObject.SELECT_TYPE));
                    obj.put("physicalId", dmap.get(SELECT_PHYSICAL_ID));
                    obj.put("description", dmap.get(DomainObject.SELECT_DESCRIPTION));
                    obj.put("title", dmap.get(SimulationUtil.getSelectAttributeTitleString()));
                    obj.put("owner", dmap.get(DomainObject.SELECT_OWNER));
                    obj.put("modified", dmap.get(DomainObject.SELECT_MODIFIED));
                    obj.put("originated", dmap.get(DomainObject.SELECT_ORIGINATED));
                    obj.put("vault", dmap.get(DomainObject.SELECT_VAULT));
                    obj.put("policy", dmap.get(DomainObject.SELECT_POLICY));
                    obj.put("state", dmap.get(DomainObject.SELECT_CURRENT));
                    obj.put("revision", dmap.get(DomainObject.SELECT_REVISION));
                    allDecisions.put(obj);
                }
            }
            // An empty array is returned when no decision is linked.
            return allDecisions.toString();
        } catch (Exception e) {
            System.err.println("Error retrieving decision objects connected to case" + oid);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Creates a non-versioned simulation document for an uploaded file and returns its object id.
     */
    public static String createDocumentObjectForRA(Context context, String filename, String description, HttpServletRequest request, HashMap requestMap) throws Exception {
        String intendedName = null;
        String oid = null;

        try {
            PersonUtil.getDefaultSecurityContext(context);

            String type = SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_NonVersioned");
            String casePolicy = SimulationUtil.getSchemaProperty(context, "policy_SimulationDocument");
            String sVault = SimulationUIUtil.getUserDefaultVault(context);

            String casePolicy2 = getPolicy(context, type);
            if(casePolicy2 !=null)
                casePolicy = casePolicy2;

            String attrTitle     = SimulationUtil.getSchemaProperty(context, "attribute_Title");

            ContextUtil.startTransaction(context, true);
            DomainObject newCase  = new DomainObject();
            // The name drops the text from the last dot. For example, "results.csv" gives
            // "DataSet-results" plus milliseconds. A filename without a dot makes substring throw,
            // and the transaction is aborted.
            intendedName = filename.substring(0,filename.lastIndexOf('.'));
            intendedName = "DataSet-" + intendedName + System.currentTimeMillis();
            oid = intendedName;

            // Create object.
            newCase.createObject(context, type, intendedName, null, /* revision */casePolicy, sVault);
            // Open object.
            newCase.open(context);
            oid = newCase.getId(context);
            // Update the title.
            newCase.setAttributeValue(context, attrTitle, filename);
            // Update its description
            newCase.setDescription(context, description);
            // End the transaction.
            ContextUtil.commitTransaction(context);
        } catch (Exception ex) {
            System.err.println("Aborting transaction to create an document object.");
            ex.printStackTrace(System.err);
            ContextUtil.abortTransaction(context);
            throw ex;
        }

        return oid;
    }
    
    /**
     * Returns JSON with the EED web-service URL, a proxy server address and a modify ticket taken
     * from SMAExePlmServices.
     */
    public static String getEEDInfo(Context context) throws Exception {
    	Document doc = XMLUtil.parseXML(SMAExePlmServices.getEEDInfoWithoutEncoding(context));
        Element eedInfo = doc.getRootElement();
        // The proxy address is proxyserver, then servantURI, then a trailing "/".
        String proxyServerName = eedInfo.getAttributeValue("proxyserver") +
                eedInfo.getAttributeValue("servantURI") + "/";
        String eedWsURL = eedInfo.getAttributeValue("eedWsURL");
        String eedTicket = "";
        try {
            // If the ticket cannot be obtained, eedTicket stays "".
            eedTicket = SMAExePlmServices.getTicket(context, "modify");
        } catch (Exception e) {}
        JSONObject result = new JSONObject();
        result.put("eedUrl", eedWsURL);
        result.put("proxyserver", proxyServerName);
        result.put("eedTicket", eedTicket);
        return result.toString();
    }
    
    /**
     * True when the object has no Simulation Job relationship on its from side (one level). Any
     * failure also yields true.
     */
    public static boolean isSPO(Context context,DomainObject obj) {
        boolean flag=true;
        try {
            MapList relationshipMap=new MapList();
            StringList objectSelect=new StringList();
            objectSelect.add(DomainObject.SELECT_ID);
            relationshipMap=obj.getRelatedObjects(context, SimulationUtil.getSchemaProperty(context, "relationship_SimulationJob"), "*", objectSelect, null, false, true, (short)1, null, null, 0, null, null, null);
            if(relationshipMap.size()>0)
                flag=false;
        } catch (Exception e) {
            flag=true;
        }
        return flag;
    }
    
    /**
     * Returns a JSON array describing each id in a ";"-separated list. Empty segments are skipped,
     * and an empty input throws.
     */
    public static String getObjectInfo(Context context, String objectList) throws Exception {
        if (objectList == null || objectList.isEmpty()) {
            throw new Exception("No objects ids were received.");
        }
        // Unlike getObjectInfoV2, ids here are not checked for existence, so an unknown id throws
        // from getInfo.
        String objectIds[] = objectList.split(";");
        if (objectIds.length == 0) {
            throw new Exception("No objects ids were received.");
        }
        StringList objectSelects = new StringList();
        objectSelects.add(DomainObject.SELECT_ID);
        objectSelects.add(DomainObject.SELECT_NAME);
        objectSelects.add(DomainObject.SELECT_REVISION);
        objectSelects.add(DomainObject.SELECT_OWNER);
        objectSelects.add(DomainObject.SELECT_MODIFIED);
        objectSelects.add(DomainObject.SELECT_DESCRIPTION);
        objectSelects.add(DomainObject.SELECT_TYPE);
        objectSelects.add(SELECT_ATTRIBUTE_TITLE);
        objectSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
        JSONArray allObjects = new JSONArray();
        for (String o: objectIds) {
            if (o.isEmpty()) {
                continue;
            }
            DomainObject dObj = new DomainObject(o);
            Map dataObjectMap = dObj.getInfo(context, objectSelects);
            JSONObject obj = new JSONObject();
            obj.put("plmOID", dataObjectMap.get(DomainObject.SELECT_ID));
            obj.put("physicalID", SlmUtil.getPhysicalId(context, o));
            obj.put("name", dataObjectMap.get(DomainObject.SELECT_NAME));
            obj.put("revision", dataObjectMap.get(DomainObject.SELECT_REVISION));
            obj.put("modified", dataObjectMap.get(DomainObject.SELECT_MODIFIED));
            obj.put("owner",  dataObjectMap.get(DomainObject.SELECT_OWNER));
            obj.put("description",  dataObjectMap.get(DomainObject.SELECT_DESCRIPTION));
            obj.put("typename",  dataObjectMap.get(DomainObject.SELECT_TYPE));
            obj.put("filename", getDatasetObjectFileNameList(context, o));
            obj.put("filename", SlmUtil.getV2ID(context,o));
            String title2 = (String) dataObjectMap.get(SELECT_ATTRIBUTE_TITLE);
            if ( title2 == null || title2.isEmpty() ) {
                title2 = (String) dataObjectMap.get(SELECT_ATTRIBUTE_VPM_NAME);
            }
            obj.put("title", title2);
            allObjects.put(obj);
        }
        return allObjects.toString();
    }
    
    /**
     * Like getObjectInfo, but ids that do not exist are skipped silently, the modified time is
     * converted to epoch milliseconds, and each entry reports whether a higher revision exists.
     */
    public static String getObjectInfoV2(Context context, String objectList) throws Exception {
        if (null == objectList || objectList.isEmpty()) {
            throw new Exception("No objects ids were received.");
        }
        final String objectIds[] = objectList.split(";");
        if (objectIds.length == 0) {
            throw new Exception("No objects ids were received.");
        }
        final StringList objectSelects = new StringList();
        objectSelects.add(DomainObject.SELECT_ID);
        objectSelects.add(DomainObject.SELECT_NAME);
        objectSelects.add(DomainObject.SELECT_REVISION);
        objectSelects.add(DomainObject.SELECT_OWNER);
        objectSelects.add(DomainObject.SELECT_MODIFIED);
        objectSelects.add(DomainObject.SELECT_DESCRIPTION);
        objectSelects.add(SELECT_PHYSICAL_ID);
        objectSelects.add(DomainObject.SELECT_TYPE);
        objectSelects.add(SELECT_ATTRIBUTE_TITLE);
        objectSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
        JSONArray allObjects = new JSONArray();
        DomainObject dObj;
        for (String o: objectIds) {
            if (o.isEmpty()) {
                continue;
            }
            dObj = new DomainObject(o);
            if (!dObj.exists(context)) {
                continue;
            }
            Map dataObjectMap = dObj.getInfo(context, objectSelects);
            JSONObject obj = new JSONObject();
            obj.put("objectId", dataObjectMap.get(SELECT_PHYSICAL_ID));
            obj.put("name", dataObjectMap.get(DomainObject.SELECT_NAME));
            obj.put("revision", dataObjectMap.get(DomainObject.SELECT_REVISION));
            // The modified time becomes a millisecond string through formatDateTime, or stays as
            // read when it cannot be parsed.
            obj.put("modified", formatDateTime((String) dataObjectMap.get(DomainObject.SELECT_MODIFIED)));
            obj.put("owner",  dataObjectMap.get(DomainObject.SELECT_OWNER));
            obj.put("description",  dataObjectMap.get(DomainObject.SELECT_DESCRIPTION));
            obj.put("objectType",  dataObjectMap.get(DomainObject.SELECT_TYPE));
            String displayName = (String) dataObjectMap.get(SELECT_ATTRIBUTE_TITLE);
            if ( displayName == null || displayName.isEmpty() ) {
                displayName = (String) dataObjectMap.get(SELECT_ATTRIBUTE_VPM_NAME);
            }
            obj.put("displayName", displayName);
            // When the object is not its own last revision, the last revision's physical id is
            // fetched and reported.
            BusinessObject latestRev = dObj.getLastRevision(context);
            String latestRevOId = latestRev.getObjectId(context);
            if ( ((String)dataObjectMap.get(DomainObject.SELECT_ID)).equals(latestRevOId) ) {
                obj.put("higherRevisionExists", "false");
                obj.put("lastRevisionObjectId", dataObjectMap.get(SELECT_PHYSICAL_ID));
            } else {
                StringList selectStmts = new StringList();
                selectStmts.add(SELECT_PHYSICAL_ID);
                BusinessObjectWithSelect bws = latestRev.select(context, selectStmts);
                String physicalIdLatestRev = (String)bws.getSelectData(SELECT_PHYSICAL_ID);
                obj.put("higherRevisionExists", "true");
                obj.put("lastRevisionObjectId", physicalIdLatestRev);
            }
            allObjects.put(obj);
        }
        return allObjects.toString();
    }

    /**
     * Returns the id of the object related to the given one over AnalyticsData (from flag false),
     * or "" when there is none.
     */
    public static String getConnectedCase(Context context, String objectid) throws Exception {
        if (objectid == null || objectid.isEmpty()) {
            return "";
        }
        DomainObject dObj = new DomainObject(objectid);
        StringList objectSelects = new StringList();
        objectSelects.add(DomainObject.SELECT_ID);
        StringList relationshipNames = new StringList(1);  
        relationshipNames.add("id[connection]");
        Map decision = dObj.getRelatedObject(context, 
            SimulationUtil.getSchemaProperty(context, "relationship_AnalyticsData"), 
            false, // from direction  
            objectSelects,
            relationshipNames); 
        if (decision == null || decision.size() <= 0) {
            return "";
        }
        return (String)decision.get(DomainConstants.SELECT_ID);
    }
    
    /**
     * Collects what the client needs to launch the case: its state, the user, the MCS and EED
     * URLs, the EED ticket, the HTML-encoded job XML, the proxy server and the client IP.
     */
    public static JSONObject getAnalyticsLaunchInfoAsJSON(Context context, String analyticsCaseOid, HttpServletRequest request, String mcsURL) throws MatrixException {
        JSONObject local = new JSONObject();

        AnalyticsCase aCase = new AnalyticsCase(analyticsCaseOid);
        if (aCase == null) {
            throw new MatrixException("" + analyticsCaseOid + " is not an Analytics Case");
        }
        try {
            local.put("caseID", analyticsCaseOid);

            // Get the state
            local.put("caseState", aCase.getCurrentState(context).getName());

            // Logged in as
            local.put("currentUser", context.getUser());

            // A missing MCS URL or one not starting with "http" is rebuilt from the request.
            if (mcsURL == null || mcsURL.isEmpty() || !mcsURL.startsWith("http")) {
                mcsURL = buildMCSURL(context, request);
            }

            local.put("mcsUrl", mcsURL);

            // buildAdviseXML supplies the EEDInfo, EEDTicket and Application children read below.
            Document advJobs = aCase.buildAdviseXML(context, mcsURL);
            Element root = advJobs.getRootElement();

            local.put("eedURL", root.getChild("EEDInfo").getAttributeValue("eedWsURL"));
            local.put("ticketURL", mcsURL + "/ticket/get?accept=text/plain");
            local.put("eedTicket", root.getChildText("EEDTicket"));

            Element appInfo = root.getChild("Application");

            // updatePLM must be set before the document is serialized on the next lines, so that
            // encodedJobXML includes it.
            appInfo.setAttribute("updatePLM", "false");

            // The serialized job XML is trimmed and HTML-encoded so it can be embedded in a page.
            local.put("encodedJobXML", StringUtil.htmlEncode(XmlTableUtil.toString(advJobs).trim()).trim());
            local.put("proxyServer", appInfo.getChildText("ProxyServer"));
            local.put("clientip", getClientIP(context, request));
            local.put("runInfo", StringUtil.htmlEncode("<RunInfo logLevel=\"Debug\" submissionHost=\"\"></RunInfo>").trim());
        } catch (Exception ex) {
            // Every failure is wrapped in a MatrixException that carries only the message.
            throw new MatrixException("Error retrieving Analytics launch info. " +  ex.getMessage());
        }
        
        return local;
    }

    /**
     * Keeps the request URL up to and including the first occurrence of the context path. With an
     * empty context path, indexOf returns 0 and the result is "".
     */
    private static String buildMCSURL(Context context, HttpServletRequest request) throws Exception {
        String path = "";
        String mcsURL = CommonDocument.getMCSURL(context, request);
        if (mcsURL == null || mcsURL.isEmpty() || !mcsURL.startsWith("http")) {
          String url = request.getRequestURL().toString();
          String uri = request.getContextPath();
          path = url.substring(0, url.indexOf(uri) + uri.length());
          mcsURL = path;
        }
        return mcsURL;
    }
    
    /**
     * Returns null for a missing case id. Without the license the bean only says hasLicense
     * "false". Otherwise it copies every key of getAnalyticsLaunchInfoAsJSON into the bean.
     */
    public static XmlAnalyticsLaunchInfo getAnalyticsLaunchInfo(Context context, String analyticsCaseOid, HttpServletRequest request, String mcsURL) throws MatrixException {
        if ((null == analyticsCaseOid) || (0 == analyticsCaseOid.length())) {
            return null;
        }
        XmlAnalyticsLaunchInfo launchInfo = new XmlAnalyticsLaunchInfo();

        // Check if licensed
        try {
            ComponentsUtil.checkLicenseReserved(context, "SIMREII_AP");
            launchInfo.setHasLicense("true");
        } catch (Exception ex) {
            launchInfo.setHasLicense("false");
            return launchInfo;
        }
        
        String decodedMcsURL;
        try {
            // A decode failure leaves "", which makes getAnalyticsLaunchInfoAsJSON rebuild the
            // URL.
            decodedMcsURL = FrameworkUtil.decodeURL(mcsURL, "UTF-8");
        } catch (MatrixException exa) {
            decodedMcsURL = "";
        }
        JSONObject json_obj = getAnalyticsLaunchInfoAsJSON(context, analyticsCaseOid, request, decodedMcsURL);
        launchInfo.setCaseID(json_obj.getString("caseID"));
        launchInfo.setCaseState(json_obj.getString("caseState"));
        launchInfo.setEedURL(json_obj.getString("eedURL"));
        launchInfo.setTicketURL(json_obj.getString("ticketURL"));
        launchInfo.setEedTicket(json_obj.getString("eedTicket"));
        launchInfo.setEncodedJobXML(json_obj.getString("encodedJobXML"));
        launchInfo.setRunInfo(json_obj.getString("runInfo"));
        launchInfo.setLocalIP(json_obj.getString("clientip"));
        launchInfo.setMcsURL(json_obj.getString("mcsUrl"));
        launchInfo.setProxyServer(json_obj.getString("proxyServer"));
        launchInfo.setCurrentUser(json_obj.getString("currentUser"));
        return launchInfo;
    }
    
    /**
     * Tries the forwarding headers in a fixed order and keeps the first value that is neither
     * empty nor "unknown". It falls back to the socket's remote address, and a header holding
     * several addresses is returned unchanged.
     */
    private static String getClientIP(Context context, HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-_IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-_IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("HTTP_CLIENT__IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("HTTP_X_FORWARDED_FOR");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
    }
    
    /**
     * Asks for a MODIFY ticket on one case id. Any failure returns "".
     */
    public static String getEEDTicketForCase(Context context, String caseId) {
        final String[] oids = new String[] {caseId};
        final String[] actions = new String[] {"MODIFY"};
        
        try {
            return SMAExePlmServices.getTicketUsingM1Ids(oids, actions, context);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Maps each attached file name to its format from the two parallel lists. A duplicate name
     * keeps the last format.
     */
    public static Map<String, String> listAttachedFiles(Context context, String oid) throws FrameworkException {
    	Map<String, String> map = new HashMap<String, String>();
        DomainObject mObject = new DomainObject();
        mObject.setId(oid);
        StringList fileNameSelects = mObject.getInfoList(context, "format.file.name");
        StringList fileFormatSelects = mObject.getInfoList(context, "format.file.format");
        for(int i=0; i<fileNameSelects.size(); i++ ) {
            String fileName = (String) fileNameSelects.get(i);
            // An empty first name means the object has no file, so that entry is skipped.
            String fileFormat = (String) fileFormatSelects.get(i);
            
            // This happens when no file is attached.
            if (i == 0 && fileName.isEmpty())
            	continue;
            
            map.put(fileName, fileFormat);
        }
        return map;
    }
    
    /**
     * Returns {"<oid>":[{physicalId,title,status}, ...]} for each oid. Jobs without eedJobId or
     * status are left out.
     */
    public static String listAttachedJobs(Context context, String[] oids) throws Exception {
        JSONObject obj = new JSONObject();

        for (int i = 0; i < oids.length; i++) {        	
        	JSONArray data = new JSONArray();
        	// getListOfJobs is called outside the try, so its failure ends the whole method.
        	Iterator iter = SimulationWUtil.getListOfJobs(context, oids[i]).iterator();
            try {
                while (iter.hasNext()) {
                    Map<?, ?> map = (Map<?, ?>) iter.next();
                    if (map.get("eedJobId") == null || map.get("status") == null) {
                        iter.remove();
                    } else {
                    	JSONObject row = new JSONObject();
                    	row.put("physicalId", map.get("physicalId"));
                    	row.put("title", map.get("title"));
                    	row.put("status", map.get("status"));
                    	data.put(row);
                    }
                }
                obj.put(oids[i], data);
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }
    	return obj.toString();
    }

    /**
     * Returns the text after the first ":" with its first letter capitalised, for example "user:
     * jdoe" becomes "Jdoe". Without a colon the whole text is used, and an empty remainder returns
     * "".
     */
    private static String getHistoryValue(Object inputStr) {
        int loc = inputStr.toString().indexOf(':');
        String newstr = "";

        try {
            newstr = inputStr.toString().substring(loc+1, inputStr.toString().length()).trim();
            newstr = newstr.substring(0, 1).toUpperCase() + newstr.substring(1);
        } catch (Exception nExp) {
            return "";
        }
        return newstr;
    }

    /**
     * Returns {"history":[...]} with Time, User, Action, State and Description for each history
     * entry of the object.
     */
    public static String getHistory(Context context, String oid) throws Exception {
        JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            BusinessObject bo = new BusinessObject(oid);

            String SELECT_HISTORY_EVENT      = "history.event";
            String SELECT_HISTORY_TIME       = "history.time";
            String SELECT_HISTORY_USER       = "history.user";
            String SELECT_HISTORY_STATE      = "history.state";
            String SELECT_HISTORY_DESCRIPTION = "history.description";

            StringList objectSelects = new StringList(5);
            objectSelects.addElement(SELECT_HISTORY_EVENT);
            objectSelects.addElement(SELECT_HISTORY_TIME);
            objectSelects.addElement(SELECT_HISTORY_USER);
            objectSelects.addElement(SELECT_HISTORY_STATE);
            objectSelects.addElement(SELECT_HISTORY_DESCRIPTION);

            BusinessObjectWithSelect bItr = bo.select(context, objectSelects);
            // The five lists are parallel and are indexed by the position of the time entries.
            StringList timeSel = bItr.getSelectDataList(SELECT_HISTORY_TIME);
            StringList eventSel = bItr.getSelectDataList(SELECT_HISTORY_EVENT);
            StringList userSel = bItr.getSelectDataList(SELECT_HISTORY_USER);
            StringList stateSel = bItr.getSelectDataList(SELECT_HISTORY_STATE);
            StringList descSel = bItr.getSelectDataList(SELECT_HISTORY_DESCRIPTION);

            for (int cnt = 0; cnt < timeSel.size(); cnt++) {
                JSONObject entry = new JSONObject();
                entry.put("Time", getHistoryValue(timeSel.get(cnt)));
                entry.put("User", getHistoryValue(userSel.get(cnt)));
                entry.put("Action", getHistoryValue(eventSel.get(cnt).toString().trim()));
                entry.put("State", getHistoryValue(stateSel.get(cnt)));
                // The description keeps its full text, prefix included, because it does not go
                // through getHistoryValue.
                entry.put("Description", descSel.get(cnt).toString().trim());
                data.put(entry);
            }
        } catch (Exception e) {
            System.err.println("Error getting history for Object OID =" + oid);
            e.printStackTrace();
            throw e;
        }

        result.put("history", data);
        return result.toString();
    }

    /**
     * Clones a case when the user may copy or revise it and has read and checkout access. The new
     * case gets an optional new title, and the method returns its id and getCaseInfo XML as JSON.
     */
    public static String copyObject(Context context, String oid, String newTitle) throws Exception {
        // check access for clone of copy operation first
        JSONObject result = new JSONObject();

        if ( !AccessUtil.canCopyOrRevise(context, oid) ||
                !AccessUtil.hasAccess(context, context.getUser(), oid, "read,checkout")) {
            result.put("status", "failed");
            result.put("error", "COPY_NO_ACCESS");
        } else {
            DomainObject domObj = new DomainObject(oid);
            // The clone is named "AnalyticsCase-" plus the current milliseconds.
            BusinessObject bObj = domObj.cloneObject(context, "AnalyticsCase-"+System.currentTimeMillis());
            if ( bObj != null) {
                String copyId = bObj.getObjectId();
                if ( newTitle != null && newTitle.length() > 0) {
                    setCaseAttribute(context, copyId, "Title", newTitle);
                }
                result.put("id", copyId);
                // caseData holds the XML string from getCaseInfo embedded as a JSON value.
                result.put("caseData", getCaseInfo(context, copyId));
                result.put("status", "success");
            } else {
                result.put("status", "failed");
                result.put("error", "COPY_FAILED");
            }
        }
        return result.toString();
    }

    /**
     * Demotes the object when demote access is held and reports the new current state. Without
     * access the status is "failed".
     */
    public static String demote(Context context, String oid) throws Exception {
        JSONObject result = new JSONObject();

        // check access for demote operation first
        if ( AccessUtil.hasAccess(context, oid, "demote") ) {
            // The new state is read through a fresh DomainObject after the demote.
            BusinessObject bObj = new BusinessObject(oid);
            bObj.demote(context);
            DomainObject domObj = new DomainObject(oid);
            result.put("current", domObj.getInfo(context, "current"));
            domObj.close(context);
            bObj.close(context);

            result.put("status", "success");
        } else {
            result.put("status", "failed");
        }
        return result.toString();
    }

    /**
     * Promotes the object when promote access is held and reports the new current state. Without
     * access the status is "failed".
     */
    public static String promote(Context context, String oid) throws Exception {
        JSONObject result = new JSONObject();

        // check access for promote operation first
        if ( AccessUtil.hasAccess(context, oid, "promote") ) {
            BusinessObject bObj = new BusinessObject(oid);
            // The BusinessObject is closed before the state is read through a new DomainObject.
            bObj.promote(context);
            bObj.close(context);

            DomainObject domObj = new DomainObject(oid);
            result.put("current", domObj.getInfo(context, "current"));
            domObj.close(context);

            result.put("status", "success");
        } else {
            result.put("status", "failed");
        }
        return result.toString();
    }

    /**
     * True when caseid differs from the last revision's object id. caseid must therefore use that
     * same id form.
     */
    private static boolean higherRevisionExists(Context context, String caseid) throws Exception {
        DomainObject domainobject = new DomainObject(caseid);
        BusinessObject approvedRev = domainobject.getLastRevision(context);
        boolean higherRevision = false;
        if ( !caseid.equals(approvedRev.getObjectId()) ) {
            higherRevision = true;
        }
        return higherRevision;
    }

    /**
     * For each job, looks for a case whose AnalyticsData objects equal the whole job list. The
     * result is {"newCase":true} when none exists, or the matching caseId otherwise, plus the name
     * of the last job examined.
     */
    public static String checkCaseForObjectIds(Context context, List<String> objectids) throws Exception {
        JSONObject obj = new JSONObject();
        boolean isUnique = true;
        String caseOid = null;
        String jobName = null;
        final StringBuilder type = new StringBuilder();
        // The object pattern lists both a symbolic form and a literal type name for cases.
        type.append("SYMBOLIC_type_").append("AnalyticsCase").append(",").append("Analytics Case");
        StringList selectStmts = new StringList(1);
        selectStmts.addElement("id");
        selectStmts.addElement("type");
        selectStmts.addElement("name");

        for (String oid: objectids) {
            SimulationJob job = new SimulationJob(oid);
            jobName = job.getInfo(context, "name");
            // To-side expansion over any relationship from the job to case objects, at recursion
            // level 0.
            MapList caseList = job.getRelatedObjects(context,
                    "*",                            /* relationship pattern */
                    type.toString(),                      /* object pattern   */
                    true,                                 /* to direction     */
                    false,                                /* from direction   */
                    (short) 0,                            /* recursion level  */
                    selectStmts,                          /* object selects   */
                    null,                                 /* relationship selects */
                    null,                                 /* object where clause  */
                    null,                                 /* relationship where clause    */
                    0,                                    /* function limit       */
                    null,                                 /* post rel pattern     */
                    null,                                 /* post pattern         */
                    null);                                /* post Map array       */

            Iterator iterator = caseList.listIterator();
            while (iterator.hasNext()) {
                Map eachCase = (Map) iterator.next();
                String cid = (String) eachCase.get(DomainObject.SELECT_ID);
                // Do we have all objects here?
                if (checkIfAllJobsExistInCase(context, cid, objectids)) {
                    // The first matching case ends both loops.
                    isUnique = false;
                    caseOid = cid;
                    break;
                }
            }

            if (!isUnique) {
                break;
            }
        }
        obj.put("newCase", isUnique);
        // newCaseName is the name of the last job read, which is the matching job or the final
        // one.
        obj.put("newCaseName", jobName);
        obj.put("caseId", caseOid);
        return obj.toString();
    }

    public static String getLastModified(Context context, String oid) throws MatrixException {
        String checkin = null;
        JSONObject obj = new JSONObject();
        DomainObject mObj = DomainObject.newInstance(context, oid);
        if (mObj != null) {
            StringList actionList = new StringList();
            actionList.add("checkout");
            // Filters the history for checkout events. The first entry supplies the user id, its
            // display name and the object's modified time in milliseconds.
            HistoryList hist = mObj.getFilteredHistory(context, actionList, true, null, 0, 0, true, null, true, 0);
            if (hist.size() > 0) {
                History hObj = (History) hist.get(0);
                obj.put("user", Person.getDisplayName(context, hObj.getUser()));
                obj.put("userid", hObj.getUser());
                obj.put("modified", formatDateTime(mObj.getModified(context)));
            }
            // cestamp is read and returned even when no checkout history exists.
            checkin = mObj.getInfo(context, "cestamp");
        }
        obj.put("cestamp", checkin);
        return obj.toString();
    }
    private static String formatDateTime(String inputDate) {
        try {
            // Converts the text to an epoch millisecond string. Unparseable or null input is
            // returned unchanged.
            SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
            Date date = formater.parse(inputDate);
            return String.valueOf(date.getTime());
        } catch (Exception ex) {
            return inputDate;
        }
    }
    private static String getPolicy(Context context, String strTypeName) {
        String strNewPolicyName =null;
        // Asks the dictionary for the policy to use for the type's class. A MatrixException leaves
        // null, and the callers then keep their symbolic default policy.
        IPLMDictionaryPublicItf dictionary = new IPLMDictionaryPublicFactory().getDictionary();
        try {
            strNewPolicyName=dictionary.computeNewPolicyToUse2(context, dictionary.getClass(context, strTypeName), null);
        } catch (MatrixException e) {
            e.printStackTrace();
        }
        return strNewPolicyName;
    }
}
