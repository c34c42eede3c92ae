/*
 * Static operations for the job execution side of the simulation server. They fetch a job's
 * execution XML, record reported status and times on the job object, hand out file-store check-in
 * tickets for result logs, close a check-in, and issue encrypted login credentials. Each method
 * takes a Context plus an id and works through SimulationJob, Simulation or the import/export
 * helpers; no state is kept between calls. The ticket methods build a Disposition XML document in
 * which each FCSTicket entry pairs an import ticket's store location with a CheckinStart ticket on
 * the job.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.plmsecurity.ticket.LoginTicket;
import com.lanvebex.plmsecurity.ticket.LoginTicketServices;
import com.lanvebex.smaslm.common.util.SMAExePKIKey;
import com.lanvebex.smaslm.common.util.SMAExePKIMessage;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;
import com.matrixone.fcs.mcs.CheckinEnd;
import com.matrixone.fcs.mcs.CheckinStart;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.output.XMLOutputter;

import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

/**
 * This class is to capture all the methods which are required for execution service as part of the E6W 
 */

public class ExecutionServiceUtil {

    /**
     * 
     * @param context
     * @param jobId
     * @param eedType
     * @return
     * @throws Exception
     */
    public static String getEXML(Context context, String jobId, String eedType) throws Exception {

        // Only the "Execution" type, in any letter case, is served; anything else throws, so this
        // empty default is never returned as it stands.
        String exml = "";

        if (eedType.equalsIgnoreCase("Execution")) {
            SimulationJob job = new SimulationJob(jobId);
            exml = job.getEXML(context);
        } else {
            throw new Exception("Application Name incorrect");
        }
        return exml;
    }

    /**
     * 
     * @param context
     * @param jobId
     * @param appType
     * @param jobStatus
     * @param completionCode
     * @param time
     * @param time1
     * @param currentServerJobId
     * @throws Exception
     */
    public static void updateJobDescriptor(Context context, String jobId, String appType, String jobStatus,
            String completionCode, String time, String time1, String currentServerJobId) throws Exception {

        // Do nothing for Advise
        if (appType.equalsIgnoreCase("Advise"))
            return;

        // The job's definition XML lives in this attribute; it is read here and written back only
        // if the CurrentServerJobId element changes.
        String jobPropValue = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
        boolean foundErrorField = false;
        String jobSchema = "";
        String runStatus = "";
        String attr = "";
        String attrValue = "";
        boolean isJobUpdateRequired = false;

        // Existing start and end times are read first so that values already stored are not
        // overwritten by a later report.
        SimulationJob simJob = new SimulationJob();
        simJob.setId(jobId);
        String startTime = simJob.getStartTime(context);
        String endTime = simJob.getEndTime(context);

        Document doc = null;
        try {
            doc = XmlTableUtil.getDocument(context, jobId, jobPropValue);
        } catch (Exception ex) {
            throw ex;
        }

        // A missing document or root is reported below as an invalid descriptor; a document
        // without a RunData table skips every update without error.
        Element root = (doc == null ? null : doc.getRootElement());
        if (root != null) {
            Element dataTable = XmlTableUtil.getTable(doc, "RunData", false);
            if (dataTable != null) {
                // time and time1 are epoch milliseconds held as strings; a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                if (time != null && time.length() > 0) {

                    // Only set when not already available
                    if ("".equalsIgnoreCase(startTime) || null == startTime) {
                        Date modifyDate = new Date(Long.parseLong(time));
                        // The start time is formatted by DateUtil for the server, whereas the end
                        // time below uses the eMatrix date pattern directly.
                        String execTime = DateUtil.formatServerDate(context, modifyDate);

                        String startDateAttr = SimulationUtil.getSchemaProperty(context, "attribute_StartDateSCE");
                        simJob.setAttributeValue(context, startDateAttr, execTime);
                        isJobUpdateRequired = true;
                    }
                }
                if (time1 != null && time1.length() > 0) {

                    // Only set when not already available
                    if ("".equalsIgnoreCase(endTime) || null == endTime) {
                        Date modifyDate = new Date(Long.parseLong(time1));
                        String date = new SimpleDateFormat(eMatrixDateFormat.getEMatrixDateFormat()).format(modifyDate);

                        String startDateAttr = SimulationUtil.getSchemaProperty(context, "attribute_EndDateSCE");
                        simJob.setAttributeValue(context, startDateAttr, date);
                        isJobUpdateRequired = true;
                    }
                }

                // Get the current server JobId and update it
                Element element = dataTable.getChild("CurrentServerJobId");

                // CurrentServerJobId is written only when the element is absent or has no text; an
                // existing value is kept. Either write marks the definition XML for saving.
                if (element == null) {
                    element = new Element("CurrentServerJobId");
                    element.setText(currentServerJobId);
                    dataTable.addContent(element);
                    foundErrorField = true;
                } else if (null == element.getText()) {
                    element.setText(currentServerJobId);
                    foundErrorField = true;
                }
                // This check comes after the XML edit but before anything is saved, so a missing
                // status aborts without persisting the CurrentServerJobId change, although start
                // and end attributes may already have been set.
                if (jobStatus == null || (jobStatus.equalsIgnoreCase(""))) {
                    throw new Exception("Status of the job could not be retrived");
                }

                // Running or Started map to Running, Paused and Waiting pass through, and Done is
                // resolved by completion code; any other status leaves runStatus empty, so
                // RunStatus is not written.
                if (jobStatus.equalsIgnoreCase("Running") || jobStatus.equalsIgnoreCase("Started")) {
                    runStatus = "Running";
                }
                else if (jobStatus.equalsIgnoreCase("Paused")) {
                    runStatus = "Paused";
                }
                else if (jobStatus.equalsIgnoreCase("Waiting")) {
                    runStatus = "Waiting";
                }
                else if (jobStatus.equalsIgnoreCase("Done")) {

                    if (completionCode == null || (completionCode.equalsIgnoreCase(""))) {
                        throw new Exception("Completion Code could not be retrived");
                    }

                    boolean check = false;
                    // Completion codes, matched case-insensitively: OK gives Completed, Canceled
                    // gives Aborted, and both Failed and System Failed give Failed.
                    if (completionCode.equalsIgnoreCase("OK")) {
                        check = true;
                        runStatus = "Completed";
                    }
                    if (completionCode.equalsIgnoreCase("Canceled")) {
                        check = true;
                        runStatus = "Aborted";
                    }
                    if (completionCode.equalsIgnoreCase("Failed")) {
                        check = true;
                        runStatus = "Failed";
                    }
                    if (completionCode.equalsIgnoreCase("System Failed")) {
                        check = true;
                        runStatus = "Failed";
                    }
                    // The related simulation is signalled before the code is validated, so an
                    // unrecognised completion code still signals completion and then throws.
                    String relatedSimulationId = simJob.getRelatedSimulation(context);
                    Simulation sim = new Simulation(relatedSimulationId);
                    sim.signalEEDJobExecCompleted(context, jobId, "");
                    if (false == check) {
                        throw new Exception("Mention correct completion code");
                    }
                }
            }
        } else {
            String errorMsg = StringResource.format(SimulationUtil.getI18NString(context, "Error.ExecServices.DescNotValid"),
                    "P1", "updateJobDescriptor");
            throw new MatrixException(errorMsg);
        }

        // A failure while writing RunStatus surfaces as a fixed message without the original
        // exception attached.
        if (runStatus != null && !runStatus.isEmpty()) {
            try {
                simJob.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_RunStatus"), runStatus);
                isJobUpdateRequired = true;
            } catch (Exception e) {
                throw new Exception("Status update on the job failed");
            }
        }
        // The document is serialised even when nothing changed; it is stored only when
        // foundErrorField was set.
        XMLOutputter outputter = new XMLOutputter();
        jobSchema = outputter.outputString(doc);

        if (foundErrorField) {
            attr = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
            attrValue = jobSchema;
            simJob.setAttributeValue(context, attr, attrValue);
        }

        // Logs an object event on the related simulation once any job attribute (start, end or
        // RunStatus) was set; a change to the definition alone does not trigger it.
        if (isJobUpdateRequired) {
            String relatedSimulationId = simJob.getRelatedSimulation(context);
            SlmUtil.logObjectEvent(context, relatedSimulationId);//update Object Events update of related Object for Job
        }
    }

    /**
     * 
     * @param context
     * @param jobId
     * @param logFileName
     * @param mcsURL
     * @return
     * @throws Exception
     */
    public static String getCustomFCSTicket(Context context, String jobId, String logFileName, String mcsURL)
            throws Exception {

        //To get the ticket of custom files 
        SimulationJob simJob = new SimulationJob(jobId);
        simJob.getEEDJobId(context);
        // Same Disposition layout as getFCSTicket, but for one caller-named file and without a
        // JobExpiry element.
        Element root = new Element("Disposition");

        root.setAttribute("action", "UploadToFcs");
        boolean isPublic = true, readonly = false;
        String checkinComment = new String();

        Document doc = new Document(root);

        String exeTicket = simJob.getExeTicket(context);

        Element eedTicket = new Element("EEDTicket").setText(exeTicket);

        doc.getRootElement().addContent(eedTicket);

        Element fcsTickets = new Element("FCSTickets");

        doc.getRootElement().addContent(fcsTickets);

        // The store of the Simulation Document policy feeds the dummy import document, while the
        // check-in itself uses the store of the Simulation Job policy.
        String policy = MqlUtil.mqlCommand(context, "print policy $1 select store dump", new String[] { SimulationConstants.POLICY_SIMULATION_DOCUMENT });

        // Runs once, for logFileName only.
        for (String logFile : new String[] { logFileName }) {
            Element fcsTicket = new Element("FCSTicket");

            String importDocument = ImportExportServices.generatedummyDocumentXMLString(jobId, logFile, "generic", Boolean.FALSE, policy);

            String ticket = "";

            // A null or empty ticket aborts the whole call with a localized message naming the
            // file; no partial XML is returned.
            ticket = ImportExportServices.getSingleImportTicket(context, "IsightDataService", mcsURL, importDocument);

            if (ticket == null || ticket.length() == 0) {
                String errorMsg = SimulationUtil.getI18NString(context, "Error.FCSServices.Ticket", "Action", "CheckIn", "Filename", logFile);
                throw new Exception(errorMsg);
            }

            Document ticketDoc = XMLUtil.parseXML(ticket);
            // Only the Location attribute of the import ticket's Ticket child is used, as the
            // entry's StoreLocation.
            Element ticketElem = ticketDoc.getRootElement().getChild("Ticket");

            fcsTicket.setAttribute("name", logFile);
            fcsTicket.setAttribute("type", "stream");
            fcsTicket.setAttribute("method", "Checkin");
            fcsTicket.setAttribute("format", "generic");
            fcsTicket.setAttribute("readOnly", "false");

            Element fileNameE = new Element("FileName").setText(logFile);

            fcsTicket.addContent(fileNameE);

            Element mcsURLE = new Element("McsURL").setText(mcsURL);

            fcsTicket.addContent(mcsURLE);

            ArrayList<BusinessObjectProxy> objList = new ArrayList<BusinessObjectProxy>();

            objList.add(new BusinessObjectProxy(jobId, "generic", new StringBuilder().append(logFile).toString(), isPublic,
                    readonly));

            TicketWrapper wrapper = null;
            try {
                // Opens a check-in of the file in generic format on the job object itself; the
                // action URL and exported ticket string go into the entry for the upload.
                wrapper = CheckinStart.doIt(context, mcsURL,
                        MqlUtil.mqlCommand(context, "print policy $1 select store dump", new String[] { SimulationConstants.POLICY_SIMULATION_JOB }),
                        checkinComment, objList);
            } catch (Exception e) {
                throw e;
            }

            Element fcsUrlE = new Element("FcsUrl").setText(wrapper.getActionURL());
            fcsTicket.addContent(fcsUrlE);

            Element ticketE = new Element("Ticket").setText(wrapper.getExportString());
            fcsTicket.addContent(ticketE);

            Element locationE = new Element("StoreLocation").setText(ticketElem.getAttributeValue("Location"));
            fcsTicket.addContent(locationE);

            // Cookie is always sent empty.
            Element cookieE = new Element("Cookie").setText("");
            fcsTicket.addContent(cookieE);

            fcsTickets.addContent(fcsTicket);
        }

        XMLOutputter outputter = new XMLOutputter();

        return outputter.outputString(doc);

    }

    /**
     *
     * @param context
     * @param jobId
     * @param application
     * @param mcsURL
     * @return String
     * @throws Exception
     */
    public static String getFCSTicket(Context context, String jobId, String application, String mcsURL) throws Exception {

        // Do nothing for Advise
        if ("advise".equalsIgnoreCase(application)) {
            // Advise jobs get a Disposition with action Delete and no tickets, in line with
            // updateJobDescriptor, which returns early for Advise.
            Element root = new Element("Disposition");
            root.setAttribute("action", "Delete");
            Document doc = new Document(root);

            XMLOutputter outputter = new XMLOutputter();

            return outputter.outputString(doc);
        }

        String eedJobID;
        SimulationJob simJob = new SimulationJob(jobId);
        StringList logFiles = new StringList();

        eedJobID = simJob.getEEDJobId(context);

        // Three fixed result files per job; e.g. EED job id 42 gives Process-42.log,
        // Process-42.summary and Process-42.nrf.
        logFiles.addElement(new StringBuilder().append("Process-").append(eedJobID).append(".log").toString());
        logFiles.addElement(new StringBuilder().append("Process-").append(eedJobID).append(".summary").toString());
        logFiles.addElement(new StringBuilder().append("Process-").append(eedJobID).append(".nrf").toString());

        Element root = new Element("Disposition");

        root.setAttribute("action", "UploadToFcs");
        String checkinComment = new String();

        Document doc = new Document(root);

        String exeTicket = simJob.getExeTicket(context);

        Element eedTicket = new Element("EEDTicket").setText(exeTicket);

        doc.getRootElement().addContent(eedTicket);

        Element fcsTickets = new Element("FCSTickets");

        doc.getRootElement().addContent(fcsTickets);

        // JobExpiry is a property value copied as text beside the EEDTicket; the eedTicket
        // variable is reused here only as a holder for the new element.
        String jobExpiry = SimulationUtil.getProperty(context, "smaSimulationCentral.JobExpiry.Constant");
        eedTicket = new Element("JobExpiry").setText(jobExpiry);
        doc.getRootElement().addContent(eedTicket);

        String policy = MqlUtil.mqlCommand(context, "print policy $1 select store dump", new String[] { SimulationConstants.POLICY_SIMULATION_DOCUMENT });

        // Each file gets its own import ticket and its own CheckinStart call, and so its own
        // Ticket entry.
        for (int i = 0; i < logFiles.size(); i++) {
            Element fcsTicket = new Element("FCSTicket");

            String importDocument = ImportExportServices.generatedummyDocumentXMLString(jobId, (String) logFiles.get(i), "generic",
                    Boolean.FALSE, policy);

            String ticket = "";

            ticket = ImportExportServices.getSingleImportTicket(context, "IsightDataService", mcsURL, importDocument);

            if (ticket == null || ticket.length() == 0) {
                String errorMsg = SimulationUtil.getI18NString(context, "Error.FCSServices.Ticket", "Action", "CheckIn", "Filename",
                        (String) logFiles.get(i));
                throw new Exception(errorMsg);
            }

            Document ticketDoc = XMLUtil.parseXML(ticket);
            Element ticketElem = ticketDoc.getRootElement().getChild("Ticket");

            fcsTicket.setAttribute("name", (String) logFiles.get(i));
            fcsTicket.setAttribute("type", "stream");
            fcsTicket.setAttribute("method", "Checkin");
            fcsTicket.setAttribute("format", "generic");
            fcsTicket.setAttribute("readOnly", "false");

            Element fileNameE = new Element("FileName").setText((String) logFiles.get(i));

            fcsTicket.addContent(fileNameE);

            Element mcsURLE = new Element("McsURL").setText(mcsURL);

            fcsTicket.addContent(mcsURLE);

            // One proxy per check-in: the job id, generic format, the file name, public and
            // writable.
            ArrayList objList = new ArrayList();
            boolean isPublic = true;
            boolean readonly = false;

            objList.add(new BusinessObjectProxy(jobId, "generic",
                    new StringBuilder().append((String) logFiles.get(i)).toString(), isPublic, readonly));

            TicketWrapper wrapper = null;
            try {
                wrapper = CheckinStart.doIt(context, mcsURL,
                        MqlUtil.mqlCommand(context, "print policy $1 select store dump", new String[] { SimulationConstants.POLICY_SIMULATION_JOB }),
                        checkinComment, objList);
            } catch (Exception e) {
                throw e;
            }

            Element fcsUrlE = new Element("FcsUrl").setText(wrapper.getActionURL());
            fcsTicket.addContent(fcsUrlE);

            Element ticketE = new Element("Ticket").setText(wrapper.getExportString());
            fcsTicket.addContent(ticketE);

            Element locationE = new Element("StoreLocation").setText(ticketElem.getAttributeValue("Location"));
            fcsTicket.addContent(locationE);

            Element cookieE = new Element("Cookie").setText("");
            fcsTicket.addContent(cookieE);

            fcsTickets.addContent(fcsTicket);
        }

        // Serialised with default XMLOutputter settings.
        XMLOutputter outputter = new XMLOutputter();

        return outputter.outputString(doc);
    }

    /**
     *
     * @param context
     * @param jobId
     * @param ticket
     * @throws Exception
     */
    public static void commitStream(Context context, String jobId, String ticket) throws Exception {

        try {
            // Finishes a check-in opened by CheckinStart for the given ticket, using the STORE
            // mode.
            CheckinEnd.doIt(context, "STORE", ticket);
        } catch (Exception e) {
            throw e;
        }
        return;
    }

    /**
     *
     * @param context
     * @param activityId
     * @throws Exception
     */
    public static void updateActivityImpact(Context context, String activityId) throws Exception {
        // Marks the activity as up to date through ImpactUtil.
        ImpactUtil.setObjectUpToDate(context, activityId);
    }

    /**
     *
     * @param context
     * @param jobId
     * @throws Exception
     */
    public static String deleteJobInteractiveUploadFile(Context context, String jobId) throws Exception {

        SimulationJob simJob = new SimulationJob(jobId);

        // Removes interactiveUpload.xml in generic format from the job; the empty string is the
        // only return value.
        simJob.deleteFileFromJob(context, "generic", "interactiveUpload.xml");

        return "";

    }

    /**
     *
     * @param context
     * @param jobId
     * @return String
     * @throws Exception
     */
    public static String getJobExeTicket(Context context, String jobId) throws Exception {
        SimulationJob simJob = new SimulationJob(jobId);
        // The same execution ticket that the Disposition documents carry as EEDTicket.
        String exeTicket = simJob.getExeTicket(context);

        return exeTicket;
    }


    /**
     * Process client credentials for the MCS resource.
     * 
     * @param ctx
     *            Business context.
     * @param encodedCryptKey
     *            Client public RSA key.
     * @return Client credentials encrypted for the client key.
     * @throws Exception When an unexpected failure occurred.
     */
    public static String processCredentials(Context ctx, String encodedCryptKey) throws Exception {
        String cypheredCredentials = null;
        // The client's RSA public key arrives encoded and is decoded first, so a malformed key
        // fails before any ticket is issued.
        PublicKey publicKey = SMAExePKIKey.decodePublicKey(encodedCryptKey);
        // Build cleartext correspondent to client expected credential format.
        Document document = new Document();
        // Builds ProtectedResourceSet, then protectedResource for MCS, then credentialSet with
        // sso, then credential named ticket.
        Element protectedResourceSet = new Element("ProtectedResourceSet");
        document.setRootElement(protectedResourceSet);
        Element protectedResource = new Element("protectedResource");
        protectedResourceSet.addContent(protectedResource);
        protectedResource.setAttribute("resourceName", "MCS");

        Element credentialSet = new Element("credentialSet");
        credentialSet.setAttribute("authenticationType", "sso");
        protectedResource.addContent(credentialSet);

        Element credential = new Element("credential");
        credential.setAttribute("name", "ticket");
        // Generate ticket with the current user credentials.
        LoginTicket ticket = LoginTicketServices.requireLoginTicket(ctx, null,
                ctx.getRole() == null ? null : PLMUtil.M1RoleToContext(ctx.getRole()), null, null, 0, null);
        // A login ticket is requested for the current user, with the context role converted when
        // one is set; a null token yields an empty credential rather than an error.
        String credentialText = "";
        if (ticket.getToken() != null) {
            credentialText = ticket.getToken();
        } 
        credential.setText(credentialText);
        credentialSet.addContent(credential);

        // cleartext client credentials are encrypted.
        String xmlCredentials = XMLUtil.toXML(document);
        // This JVM's line separators are removed from the serialised XML so that the encrypted
        // payload is a single line; other whitespace is kept.
        String subString = System.getProperty("line.separator");

        if (xmlCredentials.contains(subString)) {
            xmlCredentials = xmlCredentials.replace(subString, "");

        }
        // getBytes() uses the platform default charset; the bytes are encrypted with the client's
        // public key, so only the matching private key can decrypt them.
        cypheredCredentials = SMAExePKIMessage.encrypt(xmlCredentials.getBytes(), publicKey);
        return cypheredCredentials;
    }

}
