/*
 * Issues FCS file-transfer tickets for a business object and finishes the checkin of files sent
 * with them. createAndInitiateCheckin reads the store dump of the simulation document policy and
 * passes it to getFcsTicket or getFcsTickets. Those methods check the user's access and list the
 * files. Then, inside one transaction, getOneTicket turns each ticket from IsightWUtil into an
 * FCSTicket element of an FCSTickets XML reply. After the transfer, checkinCommit sends the
 * receipt to processDocCommit, which versions and locks Document-kind objects, or to
 * processObjectCommit; both end in Checkin.doIt. commit and getOnePartTicket wrap CheckinEnd and
 * PreCheckin.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.fcs.mcs.Checkin;
import com.matrixone.fcs.mcs.CheckinEnd;
import com.matrixone.fcs.mcs.PreCheckin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FcsEntityWUtil implements SimulationConstants {

    /**
     * Hands the checkin-end data to CheckinEnd.doIt and returns the literal "SUCCESS". Any
     * exception, checked or not, is rethrown as a MatrixException whose text is the JSON error
     * built from its message.
     */
    public static String commit(Context context, String data) throws MatrixException {
		try {
			CheckinEnd.doIt(context, data.toString());
			return "SUCCESS";
		} catch(Exception e) {
			throw new MatrixException(JSONUtil.createErrorMessage("", e.getMessage()));
		}
	}

	/**
	 * Builds the JSON reply {id, attributes:{title}, fcsTicket} for a checkin of file
	 * documentTitle on object oid, where fcsTicket holds the FCSTickets XML string. The lowercase
	 * action "checkin" matches the case-sensitive "checkin" case of checkAccess (code 4) and the
	 * case-insensitive CheckIn tests further on. Every failure, including missing access, surfaces
	 * as a MatrixException carrying a JSON error message.
	 */
	public static String createAndInitiateCheckin(Context context, Map<String, String> data, HttpServletRequest request) throws MatrixException {
		try {
			String docID = data.get("oid");
			String fileName = data.get("documentTitle");
			// The value read as newDocumentTitle decides the path below and, when present, is
			// passed on as the file title that names the ticket.
			String store = data.get("newDocumentTitle");
			String fcsTicket = "";
			JSONObject jsonFcsTicket =  new JSONObject();
			JSONObject jsonFcsTicketAttributes =  new JSONObject();
			jsonFcsTicketAttributes.put("title", fileName);
			jsonFcsTicket.put("id", docID);
			jsonFcsTicket.put("attributes", jsonFcsTicketAttributes);
			// The store selection of the simulation document policy is passed unchanged down to
			// IsightWUtil.getTicket for every ticket.
			String policyDump = MqlUtil.mqlCommand(context, "print policy $1 select store dump", new String[] {POLICY_SIMULATION_DOCUMENT});
			// Example: newDocumentTitle "b.txt" with documentTitle "a.txt" requests a ticket for
			// a.txt whose element is named b.txt. An empty or missing newDocumentTitle uses the
			// seven-argument overload with format "generic" and a null comment.
			if(store!=null && !"".equals(store))
				fcsTicket = new FcsEntityWUtil().getFcsTicket(context, docID, "checkin", fileName, store, "generic", request, policyDump);
			else
				fcsTicket = new FcsEntityWUtil().getFcsTickets(context, docID , "checkin", fileName, "generic", request, policyDump);
			jsonFcsTicket.put("fcsTicket", fcsTicket);
			return jsonFcsTicket.toString();
		} catch(Exception e) {
			throw new MatrixException(JSONUtil.createErrorMessage("", e.getMessage()));
		}
	}

	/**
	 * Checks the access that the action needs on the object, before any file lookup or
	 * transaction, and throws when the user lacks it.
	 */
	private static void checkAccess(Context context, String id, String action) throws Exception {
		int access = 0;
		String accessStr = "";
		// Only the action names below set an access level. Any other action leaves access at 0
		// and accessStr empty, so it is checked against access code 0.
		switch(action){
		case "download":
			access=0;
			accessStr = "Read";
			break;
		case "downloadReadOnly":
			access=0;
			accessStr = "Read";
			break;
		case "checkout":
			access=3;
			accessStr = "CheckOut";
			break;
		case "checkin":
		case "CheckIn":
			access=4;
			accessStr = "CheckIn";
			break;
		default:
		}
		// AccessUtil.hasAccess receives the numeric code as a short. For example, "checkout"
		// checks code 3, while an unmatched action such as "CheckOut" falls to code 0 and, on
		// refusal, gives the message "No  access for object with id ...".
		boolean userAccess = AccessUtil.hasAccess(context, id, (short)access);
		if (!userAccess) {
			throw new Exception("No "+accessStr+" access for object with id "+id);
		}
	}

    /**
     * Builds an FCSTickets XML document holding one ticket per requested file
     * ("*" requests every file of the given format).
     */
    public String getFcsTickets(Context context, String id, String action, String filename, String format,
			String comment, HttpServletRequest request, String policyStoreDump) throws Exception {
		//process each file
		checkAccess(context, id, action);
		
		// Reply root; one FCSTicket child is appended for each file that yields a ticket.
		Document result = (Document)XmlTableUtil.parseattributeXML("<FCSTickets></FCSTickets>");
		StringList filenames = new StringList();
		// "*" asks for every file of the object, read in one select; any other value is taken as a
		// single file name.
		if (filename.equals("*")) {
		    
		    String attrName = null;
		    DomainObject ddo = null;
		    
		    try {
		        attrName = "format.file.name";
			    // A non-empty format narrows the select; for example, format "generic" gives
			    // format[generic].file.name. A null or empty format keeps the unqualified
			    // format.file.name select.
			    if(format!= null && format.length() != 0){
			    	String attrFileRef = "format["+format+"].file";
			    	attrName = attrFileRef+".name";
			    }
			    ddo = DomainObject.newInstance(context, id);
			    StringList slObjectSelects = new StringList(1);
			    slObjectSelects.add(attrName);
			    
			    Map mpAttributes = ddo.getInfo(context, slObjectSelects);
	
			    // The selected value comes back either as a StringList or as a single String. A
			    // failed cast means one name, which is then added to the empty list.
			    try {
			        filenames = (StringList) mpAttributes.get(attrName);
			    } catch (ClassCastException cce ) {
			        String mcsFormatsFilename = (String) mpAttributes.get(attrName);
					filenames.add(mcsFormatsFilename);
					
			    }
		    } finally {
		    }

		}
		else {
			filenames.add(filename);
		}
		ListIterator itr = filenames.listIterator();
		//get ticket for every filename in document
		try{
			// All ticket requests and the optional VPM rename run in one update transaction. It is
			// committed only after every file succeeds, and aborted on the first exception, which
			// is then rethrown unchanged.
			ContextUtil.startTransaction(context, true);
			while (itr.hasNext()) {
				String currentFile = (String) itr.next();
				// Checked again for each file; a VPM document is handled by its stream rather than
				// by a file.
				boolean isVPMDocument = SlmUtil.isVPMDocument(context, id);
	
				if("CheckIn".equalsIgnoreCase(action)){
					if(isVPMDocument)
					{
						// For a checkin of a VPM document, the requested name is replaced by the
						// object's stream name, so the ticket targets the stream.
						currentFile = SlmUtil.getVPMDocumentStreamName(context, id);
					}
				}
				// An empty name, such as an empty stream name, produces no FCSTicket element.
				if(currentFile.length()==0) continue;
				Element resultElement = result.createElement("FCSTicket");
				getOneTicket(context, id, action, currentFile, format, comment, request, policyStoreDump, resultElement);
				// For VPM documents, the element built as type file is relabelled as a stream, and
				// its FileName text is reset to the filename argument as it was passed to this
				// method.
				if(isVPMDocument)
				{
					resultElement.setAttribute("type","stream");
					W3CUtil.setTextContent(W3CUtil.getChildElement(resultElement,"FileName"), filename);
				}
				result.getDocumentElement().appendChild(resultElement);
			}
			// For any action other than checkin on a VPM document, the FCSTicket element found by
			// changeVPMDocumentFileName is renamed to the engineering document file name before
			// serialization.
			if(!"CheckIn".equalsIgnoreCase(action)){
				if(SlmUtil.isVPMDocument(context, id)){
					changeVPMDocumentFileName(context, id,result);
				}
			}
			ContextUtil.commitTransaction(context);
			
			return W3CUtil.toString(result);
		} catch(Exception ex){
			ContextUtil.abortTransaction(context);
			throw ex;
			
		}
		

	}

	/**
	 * Same flow as the overload above, except that the ticket is requested with both filename and
	 * fileTitle, and the name attribute and FileName text come from fileTitle.
	 */
	public String getFcsTickets(Context context, String id, String action, String filename, String fileTitle, String format,
			String comment, HttpServletRequest request, String policyStoreDump) throws Exception {
		checkAccess(context, id, action);
	
		Document result = (Document)XmlTableUtil.parseattributeXML("<FCSTickets></FCSTickets>");
		StringList filenames = new StringList();
		if (filename.equals("*")) {
		    
		    String attrName = null;
		    DomainObject ddo = null;
		    
		    try {
		        attrName = "format.file.name";
			    if(format!= null && format.length() != 0){
			    	String attrFileRef = "format["+format+"].file";
			    	attrName = attrFileRef+".name";
			    }
			    ddo = DomainObject.newInstance(context, id);
			    StringList slObjectSelects = new StringList(1);
			    slObjectSelects.add(attrName);
			    
			    Map mpAttributes = ddo.getInfo(context, slObjectSelects);
	
			    try {
			        filenames = (StringList) mpAttributes.get(attrName);
			    } catch (ClassCastException cce ) {
			        String mcsFormatsFilename = (String) mpAttributes.get(attrName);
					filenames.add(mcsFormatsFilename);
			    }
		    } finally {
		        
		    }

		}
		else {
			filenames.add(filename);
		}
		ListIterator itr = filenames.listIterator();
		//get ticket for every filename in document
		try{
			ContextUtil.startTransaction(context, true);
			while (itr.hasNext()) {
				// The filename parameter itself is reused as the loop variable, so getOneTicket
				// and its error message see the current list entry.
				filename = (String) itr.next();
				boolean isVPMDocument = SlmUtil.isVPMDocument(context, id);
	
				if("CheckIn".equalsIgnoreCase(action)){
					if(isVPMDocument)
					{
						filename = SlmUtil.getVPMDocumentStreamName(context, id);
					}
				}
				if(filename.length()==0) continue;
				Element resultElement = result.createElement("FCSTicket");
				getOneTicket(context, id, action, filename,fileTitle, format, comment, request, policyStoreDump, resultElement);
				if(isVPMDocument)
				{
					resultElement.setAttribute("type","stream");
					// VPM elements show fileTitle, so each stream ticket carries the caller's
					// title.
					W3CUtil.setTextContent(W3CUtil.getChildElement(resultElement,"FileName"), fileTitle);
				}
				result.getDocumentElement().appendChild(resultElement);
			}
			if(!"CheckIn".equalsIgnoreCase(action)){
				if(SlmUtil.isVPMDocument(context, id)){
					changeVPMDocumentFileName(context, id,result);
				}
			}
			ContextUtil.commitTransaction(context);
			
			return W3CUtil.toString(result);
		} catch(Exception ex){
			ContextUtil.abortTransaction(context);
			throw ex;
			
		}
		

	}
    /**
     * Convenience form with a null comment, so no comment attribute is written on checkin tickets.
     */
    public String getFcsTickets(Context context, String id, String action, String filename, String format,
											HttpServletRequest request, String policyStoreDump) throws Exception {
		return getFcsTickets(context, id, action, filename, format, null, request, policyStoreDump);

	}

	/**
	 * Despite the singular name, it returns the same FCSTickets XML as the title overload of
	 * getFcsTickets, with a null comment; a filename of "*" still yields one element per file.
	 */
	public String getFcsTicket(Context context, String id, String action, String filename, String fileTitle, String format,
										HttpServletRequest request, String policyStoreDump) throws Exception{
			return getFcsTickets(context, id, action, filename, fileTitle, format, null, request, policyStoreDump);

	}


	/**
	 * Fills resultElement for one file. It first sets the name, format and type attributes, then
	 * adds child elements in a fixed order: FileName, McsUrl, FcsUrl, MCSUser, Ticket,
	 * StoreLocation and an empty Cookie. The ticket is an XML string from IsightWUtil.getTicket;
	 * its CheckinTicket or CheckoutTicket Ticket element supplies the URL, export string and store
	 * location.
	 */
	private void getOneTicket(Context context, String id, String action, String filename, String format, String comment, HttpServletRequest request, String policyStoreDump, Element resultElement) throws Exception{
		//set attributes on result XML
		resultElement.setAttribute("name", filename);
		resultElement.setAttribute("format", format);
		resultElement.setAttribute("type", "file");
		Element fcsUrlElement = W3CUtil.newElement(resultElement, "FileName");
		fcsUrlElement.setTextContent(filename);
		//add MCS URL to result
		String mcsUrl = CommonDocument.getMCSURL(context, request);
		fcsUrlElement = W3CUtil.newElement(resultElement, "McsUrl");
		fcsUrlElement.setTextContent(mcsUrl);
		IsightWUtil is = new IsightWUtil();
		Document ticketResult = null;
		String ticket;
		try{
			ticket = is.getTicket(context, id, action, filename, format, comment, request, policyStoreDump);
		}catch(Exception ex){
			System.out.println("EX: "+ex.getMessage());
			throw ex;
		}
		// A null or empty ticket becomes a localized Error.FCSServices.Ticket message filled in
		// with the action and the file name.
		if(ticket == null || ticket.length()==0) {
			String errMsg = SimulationUtil.getI18NString(context, "Error.FCSServices.Ticket", "Action", action, "Filename" , filename);
			throw new Exception(errMsg);
		}
		ticketResult = W3CUtil.loadXml(ticket);
		Element ticketElement = null;

		// The case-insensitive test sends both "checkin" and "CheckIn" here; method is then always
		// "checkin" and readOnly "false".
		if("CheckIn".equalsIgnoreCase(action)){
			ticketElement = W3CUtil.findElement(ticketResult, ".//CheckinTicket/Ticket");
			resultElement.setAttribute("method", "CheckIn".toLowerCase());
			resultElement.setAttribute("readOnly", "false");
			if (comment!=null){
				resultElement.setAttribute("comment", comment);
			}
		}
		else{
			// Every other action reads the checkout ticket. Its coType, lowercased, becomes the
			// method, and its readOnly value is copied as is.
			ticketElement = W3CUtil.findElement(ticketResult, ".//CheckoutTicket/Ticket");
			resultElement.setAttribute("method", ticketElement.getAttribute("coType").toLowerCase());
			resultElement.setAttribute("readOnly", ticketElement.getAttribute("readOnly"));
		}
		String fcsUrlStr = ticketElement.getAttribute("ActionURL");
		fcsUrlElement = W3CUtil.newElement(resultElement, "FcsUrl");
		fcsUrlElement.setTextContent(fcsUrlStr);

		fcsUrlElement = W3CUtil.newElement(resultElement, "MCSUser");
		// The current context user is sent along with the ticket.
		fcsUrlElement.setTextContent(context.getUser());

		String ticketStr = ticketElement.getAttribute("ExportString");
		fcsUrlElement = W3CUtil.newElement(resultElement, "Ticket");
		fcsUrlElement.setTextContent(ticketStr);

		String storeLocationStr = ticketElement.getAttribute("Location");
		fcsUrlElement = W3CUtil.newElement(resultElement, "StoreLocation");
		fcsUrlElement.setTextContent(storeLocationStr);

		// Written empty; nothing in this class fills it.
		W3CUtil.newElement(resultElement, "Cookie");
	}


	/**
	 * Same as the other getOneTicket, except that the name attribute and FileName show fileTitle,
	 * while the ticket request and the empty-ticket error message use filename.
	 */
	private void getOneTicket(Context context, String id, String action, String filename, String fileTitle, String format, String comment, HttpServletRequest request, String policyStoreDump, Element resultElement) throws Exception{
		//set attributes on result XML
		resultElement.setAttribute("name", fileTitle);
		resultElement.setAttribute("format", format);
		resultElement.setAttribute("type", "file");
		Element fcsUrlElement = W3CUtil.newElement(resultElement, "FileName");
		fcsUrlElement.setTextContent(fileTitle);
		//add MCS URL to result
		String mcsUrl = CommonDocument.getMCSURL(context, request);
		fcsUrlElement = W3CUtil.newElement(resultElement, "McsUrl");
		fcsUrlElement.setTextContent(mcsUrl);
		IsightWUtil is = new IsightWUtil();
		Document ticketResult = null;
		String ticket;
		try{
			ticket = is.getTicket(context, id, action, filename,fileTitle, format, comment, request, policyStoreDump);
		}catch(Exception ex){
			System.out.println("EX: "+ex.getMessage());
			throw ex;
		}
		if(ticket == null || ticket.length()==0) {
			String errMsg = SimulationUtil.getI18NString(context, "Error.FCSServices.Ticket", "Action", action, "Filename" , filename);
			throw new Exception(errMsg);
		}
		ticketResult = W3CUtil.loadXml(ticket);
		Element ticketElement = null;

		if("CheckIn".equalsIgnoreCase(action)){
			ticketElement = W3CUtil.findElement(ticketResult, ".//CheckinTicket/Ticket");
			resultElement.setAttribute("method", "CheckIn".toLowerCase());
			resultElement.setAttribute("readOnly", "false");
			if (comment!=null){
				resultElement.setAttribute("comment", comment);
			}
		}
		else{
			ticketElement = W3CUtil.findElement(ticketResult, ".//CheckoutTicket/Ticket");
			resultElement.setAttribute("method", ticketElement.getAttribute("coType").toLowerCase());
			resultElement.setAttribute("readOnly", ticketElement.getAttribute("readOnly"));
		}
		String fcsUrlStr = ticketElement.getAttribute("ActionURL");
		fcsUrlElement = W3CUtil.newElement(resultElement, "FcsUrl");
		fcsUrlElement.setTextContent(fcsUrlStr);

		fcsUrlElement = W3CUtil.newElement(resultElement, "MCSUser");
		fcsUrlElement.setTextContent(context.getUser());

		String ticketStr = ticketElement.getAttribute("ExportString");
		fcsUrlElement = W3CUtil.newElement(resultElement, "Ticket");
		fcsUrlElement.setTextContent(ticketStr);

		String storeLocationStr = ticketElement.getAttribute("Location");
		fcsUrlElement = W3CUtil.newElement(resultElement, "StoreLocation");
		fcsUrlElement.setTextContent(storeLocationStr);

		W3CUtil.newElement(resultElement, "Cookie");
	}

	/**
	 * Sets the name attribute and FileName text of the FCSTicket child returned by
	 * W3CUtil.getChildElement to the engineering document file name from SlmUtil. This replaces
	 * the name written by getOneTicket.
	 */
	private void changeVPMDocumentFileName(Context context, String id, Document doc) throws Exception{
		String EnggDocFileName = SlmUtil.getEnggDocFileName(context, id);
		Element ele = W3CUtil.getChildElement(doc.getDocumentElement(), "FCSTicket");
		HashMap attr = new HashMap();
		attr.put("name",EnggDocFileName);
		W3CUtil.setAttributes(ele,attr);
		W3CUtil.setTextContent(W3CUtil.getChildElement(ele,"FileName"), EnggDocFileName);
	}
	
	/**
	 * Get FCS Tickets
	 * @param context
	 * @param request
	 * @return
	 * @throws FoundationUserException
	 */
	public MapList getOnePartTicket(Context context, HttpServletRequest request,int checkInCount, String objPolicy) throws FoundationUserException {
		MapList ticketMapList = new MapList();
		Map ticketMap = null;
		try { 
			String mcsUrl = CommonDocument.getMCSURL(context, request);
			// A null or empty policy falls back to the simulation document policy.
			if(objPolicy == null || "".equals(objPolicy)){
				objPolicy = POLICY_SIMULATION_DOCUMENT;
			}
			// The policy's store is the target store for every pre-checkin ticket.
			String objPolicyStore = MqlUtil.mqlCommand(context, "print policy $1 select $2 dump", new String[]{objPolicy,"store"});
			
			// One PreCheckin call per requested file, each asking for a single ticket; a
			// checkInCount of zero or less returns an empty list. Each map holds the export string
			// under "ticket" and the FCS action URL under "fcsurl".
			for(int i=0;i < checkInCount;i++){
				ticketMap = new HashMap();
				TicketWrapper ticketWrapper = PreCheckin.doIt(context, objPolicyStore, mcsUrl, 1);
				ticketMap.put("ticket", ticketWrapper.getExportString());
				ticketMap.put("fcsurl", ticketWrapper.getActionURL());
				ticketMapList.add(ticketMap);
			}
			
		} catch (FrameworkException e) {
			E6WServicesBase.throwErrorMessage(context, "err.api.FCS.InvalidMcsUrl or Policy");
		} catch (MatrixException e) {
			E6WServicesBase.throwErrorMessage(context, "err.api.FCS.TicketGenerationFailed");
		}
		return ticketMapList;
	}
	
	/**
	 * Wraps one file of one object and format in the BusinessObjectProxy that Checkin.doIt takes,
	 * passing the writable and copyable flags through. Any failure is replaced by a fixed
	 * MatrixException message.
	 */
	private BusinessObjectProxy createBopList(Context ctx, String objId, String ndpFormat,
			String newName,String oldName, boolean writable, boolean copyable) throws MatrixException{
	 
		String fileName = null;
		try
		{	
			// A null or empty newName keeps the current name. For example, newName "" with oldName
			// "a.txt" gives a proxy for a.txt, while newName "b.txt" gives a proxy for b.txt.
			fileName = (newName==null || newName.equals(""))?oldName:newName;
			BusinessObjectProxy businessObject = new BusinessObjectProxy(objId, ndpFormat, fileName, writable, copyable);	 
			return businessObject;
		}
		catch(Exception e)
		{
			throw new MatrixException("Bop list creation failed in FCS checkin");
		}
		
		
	}
	
	
	/**
	 * Finishes a checkin after the file transfer and reports the outcome as a Datagroup instead of
	 * throwing. The reply always carries id and name. A non-null id adds either success or an
	 * error element with the exception's localized message; a null id adds neither.
	 */
	public Datagroup checkinCommit(Context context, Map<String, String> programMap){
		String docId = (String) programMap.get("id");
		Datagroup datagroup = new Datagroup();
		DataelementMap dataelements = new DataelementMap();
		dataelements.put("id",E6WServicesBase.createDataElement(docId));
		String fileName = (String) programMap.get("name");
		dataelements.put("name",E6WServicesBase.createDataElement(fileName));
		
		if(docId != null){
			try {
				boolean isDocTypeObj = false;
				DomainObject docObj = new DomainObject(docId);
				MapList allFilesMapList = docObj.getAllFiles(context);
				// The object's policy store is written into the caller's map, where both commit
				// helpers read it for Checkin.doIt.
				String store = (String) docObj.getInfo(context, "policy.store");
				programMap.put("store", store);
				
				// Objects of kind TYPE_DOCUMENTS get versioning and locking; any other type is
				// checked in directly.
				isDocTypeObj = docObj.isKindOf(context, TYPE_DOCUMENTS);
				if(isDocTypeObj)
					processDocCommit(context, programMap, allFilesMapList);
				else
					processObjectCommit(context, programMap, allFilesMapList);
				dataelements.put("success",E6WServicesBase.createDataElement("SUCCESS"));
			} catch(Exception e){
				dataelements.put("error",E6WServicesBase.createDataElement("PLM Id is invalid or "+e.getLocalizedMessage()));
			}
		}
		datagroup.setDataelements(dataelements);
		return datagroup;
	}

	/**
	 * Commits a file on a Document-kind object. An existing file name leads to a revised version
	 * when versioning is allowed, or to a lock on the document when it is not; a new name leads to
	 * a new version. The proxy targets the version object when both versioning and the
	 * move-files-to-version attribute are on, and the document itself otherwise.
	 */
	private void processDocCommit(Context context, Map<String, String> programMap, MapList fileMapList) throws Exception{
		try{
			String docId = (String) programMap.get("id");
			String oldFileName = (String) programMap.get("name");
			String newFileName = (String) programMap.get("newName");
			// Computed before any version change, so it reflects the file names as they stood
			// before this commit.
			boolean isFileExist = isFileExist(context, docId, oldFileName);
			String formatName = (String)programMap.get("format");
			String orgDocId = docId;
			boolean copyable = false;
			boolean writable = true;
		
			String fileName = "";
			boolean isDocTypeObj = new DomainObject(docId).isKindOf(context, TYPE_DOCUMENTS);
			boolean dcObject=false;
			CommonDocument dcObj = null;
			String dcObjID = "";
			if(isDocTypeObj){
				dcObj = (CommonDocument)DomainObject.newInstance(context, docId);
				java.util.Map<String, String> dcAttributes = new java.util.HashMap<String, String>();
				// The caller's comment becomes the checkin reason on any version created or
				// revised below.
				dcAttributes.put(dcObj.ATTRIBUTE_CHECKIN_REASON, (String)programMap.get("comment") );
				boolean fileVersioningAllowed = dcObj.allowFileVersioning(context,docId);
				if(fileVersioningAllowed){
					// dcObject stays false unless versioning is allowed and the attribute reads
					// true; Boolean.parseBoolean gives false for null and for any text other than
					// true.
					dcObject = Boolean.parseBoolean(dcObj.getAttributeValue(context, dcObj.ATTRIBUTE_MOVE_FILES_TO_VERSION));
				}
				if(isFileExist) {
					fileName = (newFileName==null || newFileName.equals(""))?oldFileName:newFileName;				
					if(fileVersioningAllowed){
						// Fails if the file already appears in the locked-files map, or if its
						// active version is locked by another user. Otherwise the active version
						// ends up locked by this user before it is revised.
						HashMap lockedFileDataMap = dcObj.getLockedFiles(context);
						setFileVersionLock(context,docId,oldFileName,lockedFileDataMap);
						dcObjID = dcObj.reviseVersion(context, oldFileName, fileName, dcAttributes);
					}
					else{
						// Without versioning, the existing file is replaced on the document
						// itself, so the proxy is made copyable and the document is locked if it
						// is not already.
						copyable = true;
						if(!dcObj.isLocked(context))
								dcObj.lock(context);
					}
					
				} else {				
					// A file name not yet on the document creates a new version under that name.
					dcObjID = dcObj.createVersion(context, "", oldFileName, dcAttributes);
				}
				// When the current user holds the lock on a document without versioning, copyable
				// follows the document's lock state.
				if(!fileVersioningAllowed && dcObj.getInfo(context,"locker").equals(context.getUser()))
					copyable = dcObj.isLocked(context);

			}			
			ArrayList bopList = new ArrayList();
			// When dcObject is true, dcObjID always comes from reviseVersion or createVersion
			// above, since both of those branches run with versioning allowed.
			if(dcObject)
				bopList.add(createBopList(context,dcObjID,formatName,newFileName,oldFileName,writable,copyable));
			else
				bopList.add(createBopList(context,orgDocId,formatName,newFileName,oldFileName,writable,copyable));
			String receipt= (String)programMap.get("receipt");
			String store= (String)programMap.get("store");
			// The receipt from the file transfer and the policy store set in checkinCommit
			// complete the checkin of the single proxy.
			Checkin.doIt(context, receipt, store, bopList);

		}catch(MatrixException e){
			throw new MatrixException("Failed commit and "+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Checks in a file on a non-Document object with no versioning or locking. It builds one
	 * proxy, writable and copyable, under the name from the map, so any newName entry is not used.
	 */
	private void processObjectCommit(Context context, Map<String, String> programMap, MapList fileMapList) throws Exception{
		try{
			String objectId = (String) programMap.get("id");
			String oldFileName = (String) programMap.get("name");
			ArrayList bopList = new ArrayList();
			bopList.add(new BusinessObjectProxy(objectId, (String)programMap.get("format"), oldFileName, true, true));
			String receipt= (String)programMap.get("receipt");
			String store= (String)programMap.get("store");
			Checkin.doIt(context, receipt, store, bopList);

		}catch(MatrixException e){
			throw new MatrixException("Failed commit and "+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Guards and takes the lock on the active version whose title equals the file name. The
	 * locked-files map is wrapped in a one-element list so that isExist can search its values.
	 */
	private void setFileVersionLock(Context ctx, String docId, String oldFileName, HashMap lockedFilesMap) throws Exception {
	    // Check whether requested file version to be locked by others
	    MapList lockedFilesML = new MapList();
	    lockedFilesML.add(lockedFilesMap);
	    if(isExist(lockedFilesML, oldFileName)) {
	        throw new Exception("File version is already locked");
	    }
	    // Check active file version
	    DomainObject dcObj = new DomainObject(docId);
	    StringList activeVersionSelects = new StringList(2);
	    activeVersionSelects.add("id");
	    activeVersionSelects.add(SELECT_ATTRIBUTE_TITLE);
	    // Follows ActiveVersion one level to the version objects, selecting their id and title;
	    // the loop keeps the first one whose title equals the file name.
	    MapList activeVersionMl = dcObj.getRelatedObjects(ctx, SimulationUtil.getSchemaProperty(ctx, "relationship_ActiveVersion"), "*", activeVersionSelects, null, false, true, (short)1, null, null, 0);
	    MapList matchingVersionMl = new MapList();
	    Iterator versionItr = activeVersionMl.iterator();
	    while(versionItr.hasNext()) {
	        Map versionMap = (Map)versionItr.next();
	        if(oldFileName != null && oldFileName.equals(versionMap.get(SELECT_ATTRIBUTE_TITLE))) {
	            matchingVersionMl.add(versionMap);
	            break;
	        }
	    }
	    // If no active version has that title, the list is empty and get(0) throws, which ends the
	    // commit through processDocCommit.
	    String versionDocId = (String)((Map)matchingVersionMl.get(0)).get("id");
	    // The DomainObject is repointed at the version, so the lock checks below apply to the
	    // version and not to the document.
	    dcObj.setId(versionDocId);
	    // A version locked by another user stops the commit; one already locked by this user is
	    // left as it is.
	    if(dcObj.isLocked(ctx) && !dcObj.getInfo(ctx, "locker").equals(ctx.getUser())) {
	        throw new Exception("File version is already locked by " + dcObj.getInfo(ctx, "locker"));
	    }
	    if(!dcObj.isLocked(ctx)) {
	        dcObj.lock(ctx);
	    }
	    return;
	}

	/**
	 * True when any map in the list holds fileName as a value under any key, so a match is not
	 * limited to a name field.
	 */
	private boolean isExist(MapList fileMapList, String fileName){
		Iterator filesItr = fileMapList.iterator();
		while(filesItr.hasNext()){
			Map eachFile = (Map)filesItr.next();
			if(eachFile.containsValue(fileName))
				return true;
		}
		return false;
	}

    /*
        return true - if file already exist with given name
        false - if not exist
    */
	private boolean isFileExist(Context ctx, String docId, String fileName) throws MatrixException{
	    // Answers from the active version's file names when versioning is allowed and files move
	    // to versions; otherwise it answers from all files on the document, through isExist.
	    DomainObject dcObj = DomainObject.newInstance(ctx, docId);
	    dcObj.open(ctx);
	    boolean isFileVersioningAllowed = CommonDocument.allowFileVersioning(ctx, docId);
	    if(isFileVersioningAllowed && Boolean.parseBoolean(dcObj.getAttributeValue(ctx, CommonDocument.ATTRIBUTE_MOVE_FILES_TO_VERSION))) {
	        StringList activeFileNamesOfVersion = dcObj.getInfoList(ctx, CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
	        if(activeFileNamesOfVersion.contains(fileName)) {
	            return true;
	        }
	        return false;
	    }
		MapList fileMapList = dcObj.getAllFiles(ctx);
		return isExist(fileMapList, fileName);
	}
}
