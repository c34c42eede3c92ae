/*
 * Attaches file-transfer tickets to the Document entries of an XML string, either for a download
 * of exported objects or for a checkin. The constructor fixes the operation. For download it
 * fetches the export preview XML itself; otherwise the caller passes the XML in through
 * setDataXML. attachFCSTicketAsCData SAX-parses that XML once, and the inner handler fetches one
 * ticket per Document element into ticketList. It then reloads the XML as a DOM and writes each
 * ticket as the text of its matching Document element.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.fcs.mcs.CheckinStart;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParser;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ManualExecution implements SimulationConstants
{
    private transient Context manualExecContext = null;
    private String operation = "";
    private String xmlData = "";
    private HttpServletRequest requestObj = null;
    /**
     * One map per parsed Document element, in document order, with the ticket under "Ticket" and
     * the object id under "key". Nothing here clears it, so each parse appends to earlier entries.
     */
    private MapList ticketList = new MapList();
	/**
	 * Attribute the handler reads object ids from; the constructor changes it to "docID" for
	 * downloads, while checkin keeps "DocID".
	 */
	private String docIDString = "DocID";
    /**
     * Set only by the non-download constructor branch; loadFCSTicket needs it, and only the upload
     * path reaches that method.
     */
    private DocumentBuilder builder = null;
    private Document fcsDOC =null;
    
    /**
     * Constructor
     * 
     * @param parentContext
     * @param strOperation
     * @param strObjectId
     * @param requestObj
     * @throws MatrixException
     */
    public ManualExecution(Context parentContext, String strOperation, String[] strObjectId, HttpServletRequest requestObj)throws MatrixException 
    {
        try
        {       
            this.manualExecContext = parentContext;  
            this.operation = strOperation;
			this.requestObj = requestObj;
			
            if("download".equals(operation))
            {
            	// Download builds its own XML from the given object ids, so setDataXML is not
            	// needed for this operation.
            	xmlData = ImportExportServices.getExportPreviewAsString(manualExecContext, strObjectId);
    			docIDString = "docID";
            }
            else
            {
            	// Every operation other than download takes this branch, but
            	// attachFCSTicketAsCData only gives output for "checkin" and returns an empty
            	// string for anything else.
            	builder = W3CUtil.getDocumentBuilder();
            	xmlData = "";
            }
        }
        catch(Exception e)
        {
            throw new MatrixException(e.getMessage());
        }
    }
    
    /**
     * Sets the DataXML for which Ticket is required
     * (Only for Upload Scenario)
     * 
     * @param strDataXML String   
     */
        
	public void setDataXML(String strDataXML)
	{
		// On the upload path the constructor leaves the XML empty, so this must be called before
		// attachFCSTicketAsCData or the parse has no document to read.
		xmlData = strDataXML;
	}

	
	/**
	 * Inner Class to handle SAX callbacks
	 *
	 */
	private class DocumentHandler extends DefaultHandler
	{
		public DocumentHandler()
		{
			super();
		}

		@Override
		public void startElement(String namespaceURI, String localName, String rawName, Attributes attributes)
		{
			// Each Document element adds exactly one ticketList entry, in document order; the
			// download path relies on that order when it numbers entries from 1.
			if ("Document".equals(localName))
			{
				String objectId = attributes.getValue(docIDString);
				
				FcsEntityWUtil fcs = new FcsEntityWUtil();

				String ticket = "";
				
				try
				{
					if ("download".equals(operation))
					{
						ticket = fcs.getFcsTickets(manualExecContext, objectId, operation, "*", "", requestObj,"");
					}
					else
					{
						// Checkin tickets are made per file, so the element's FileName attribute
						// travels to getTicket in a map.
						String fileName	= attributes.getValue("FileName");
						
						HashMap hmParam	= new HashMap();
						hmParam.put("FileName", fileName);
						
						ticket = getTicket(hmParam, objectId);
					}
				} 
				catch (Exception e)
				{
					// A failed fetch is only printed. The entry is still added below with an empty
					// ticket, so that Document element gets empty text and the whole call does not
					// fail.
					System.out.println("Failed retriving ticket!!!");
				}
				
				Map mpTicket = new HashMap();
				mpTicket.put("Ticket", ticket);
				mpTicket.put("key", objectId);

				ticketList.add(mpTicket);
			}
		}
	}
	
	
	/**
	 * Helper to get SAX parser
	 * 
	 * @return
	 * @throws MatrixException
	 */
	private SAXParser getParser() throws MatrixException
	{
		try
		{
	    	return W3CUtil.getSAXParser();
		}
		catch (Exception e)
		{
	    	String errorMessage = SimulationUtil.getI18NString(manualExecContext, "smaSimulationCentral.Compose.Copy.Failed.IDReset");
	    	throw new MatrixException(errorMessage);
		}
	}
	
    
    /**
     * Method to create XMLData for Downlaod Scenario
     * 
     */
    private String createXMLDataForDownload() throws Exception
    {
    	// The SAX pass fills ticketList first; the DOM is loaded separately because the handler
    	// only collects tickets and does not edit the XML.
    	getParser().parse(new InputSource(new StringReader(xmlData)), new DocumentHandler());

   		Document doc = W3CUtil.loadXml(xmlData);
   		
    	for (int i = 0; i < ticketList.size(); i++)
		{
			Map map = (Map) ticketList.get(i);
			String id = Integer.toString(i + 1);

			// Matching is by position: entry i goes to the Document whose id is i+1. For example,
			// the third ticket lands in Document id='3', so the export XML must number its
			// Document elements 1, 2, 3 in document order.
			Element documentElem = W3CUtil.findElement(doc, ".//Document[@id='" + id + "']");
			W3CUtil.setTextContent(documentElem, (String) map.get("Ticket"));
		}
    	
    	return W3CUtil.toString(doc, true, false);
    }
    
    
    /**
     * Method to create XMLData for Upload Scenario
     * 
     */
    private String createXMLDataForUpload()throws Exception
    {
    	getParser().parse(new InputSource(new StringReader(xmlData)), new DocumentHandler());
    	
    	Document doc = W3CUtil.loadXml(xmlData);
    	
    	for (int i = 0; i < ticketList.size(); i++)
		{
			Map map = (Map) ticketList.get(i);
			String objectId = (String) map.get("key");

			// Upload matches by object id instead of position: the entry for object X is written
			// into the Document element whose DocID is X.
			Element documentElem = W3CUtil.findElement(doc, ".//Document[@DocID='" + objectId + "']");
			W3CUtil.setTextContent(documentElem, (String) map.get("Ticket"));
		}
    	
    	return W3CUtil.toString(doc, true, false);
    }
    
    
    /**
     * Method to fetch ticket for Upload Scenario
     * 
     * @param hmParam HashMap
     * @param strObjectId String
     * @return String
     * @throws Exception
     */
    private String getTicket(HashMap hmParam, String strObjectId)throws Exception
    {
        // Starts a checkin for the object against the MCS URL taken from the request. It then
        // wraps the resulting ticket and the file name in an FCSTickets XML string, and that
        // string becomes the Document's text.
        String strMCSUrl = CommonDocument.getMCSURL(manualExecContext, requestObj);
        BusinessObjectProxy busObjProxy = new BusinessObjectProxy(strObjectId, "generic", "*", true, true);
        CommonDocument commonDocument = (CommonDocument)CommonDocument.newInstance(manualExecContext, strObjectId);   
        ArrayList busList = new ArrayList();
        busList.add(busObjProxy);
        TicketWrapper ticketWrapper = CheckinStart.doIt(manualExecContext, strMCSUrl, "", "", busList);        
        return loadFCSTicket(hmParam, strMCSUrl, "", ticketWrapper);
    }
    
   
    /**
     * Method to create and load FCS Ticket
     * 
     * @param hmParam Map
     * @param strHostName String
     * @param strMWebUrl String
     * @param fcsTickets TicketWrapper
     * @return String
     * @throws Exception
     */
    private String loadFCSTicket(Map hmParam, String strHostName, String strMWebUrl, TicketWrapper fcsTickets) throws Exception
    {
    	fcsDOC = builder.newDocument();
        Element el = fcsDOC.createElement("FCSTickets");
        fcsDOC.appendChild(el);
        Element elFCSTicket = fcsDOC.createElement("FCSTicket");
        elFCSTicket.setAttribute("format", "generic");
        elFCSTicket.setAttribute("method", "checkin");
        // A missing file name becomes an empty string, both here and in the FileName child.
        elFCSTicket.setAttribute("name", getDataFromHashmap(hmParam, "FileName"));
        elFCSTicket.setAttribute("type", "file");
        elFCSTicket.setAttribute("readOnly", "false");
        
        Element elFileName = fcsDOC.createElement("FileName");
        elFileName.setTextContent(getDataFromHashmap(hmParam, "FileName"));
        elFCSTicket.appendChild(elFileName);
        
        Element elMCSUrl = fcsDOC.createElement("McsUrl");
        elMCSUrl.setTextContent(strHostName);
        elFCSTicket.appendChild(elMCSUrl);
        
        Element elFCSUrl = fcsDOC.createElement("FcsUrl");
        elFCSUrl.setTextContent(fcsTickets.getActionURL());
        elFCSTicket.appendChild(elFCSUrl);
        
        Element elTicket = fcsDOC.createElement("Ticket");
        elTicket.setTextContent(fcsTickets.getExportString());
        elFCSTicket.appendChild(elTicket);
        
        Element elStoreLoc = fcsDOC.createElement("StoreLocation");
        elStoreLoc.setTextContent("");
        elFCSTicket.appendChild(elStoreLoc);
        
        Element elCookie = fcsDOC.createElement("Cookie");
        elFCSTicket.appendChild(elCookie);
        
        el.appendChild(elFCSTicket);
        return W3CUtil.toString(fcsDOC, true, false);
    }

    
    /**
     * Helper method to get data
     * 
     * @param mpParam Map
     * @param strDataStr String
     * @return String
     */
    private String getDataFromHashmap(Map mpParam, String strDataStr)
    {
    	return (mpParam.get(strDataStr) != null) ? (String)mpParam.get(strDataStr) : "";
    }

    
	/**
	 * Every exception is replaced by a generic job-failed message, so the cause is not passed on
	 * to the caller.
	 */
	public String attachFCSTicketAsCData() throws MatrixException
	{
        try
        {
	        if("download".equals(operation))
	        {
	        	return createXMLDataForDownload();
	        }
	        else if("checkin".equals(operation))
	        {
        		return createXMLDataForUpload();
	        }

    		return "";
        }
        catch(Exception e)
        {
            throw new MatrixException(SimulationUtil.errorMsgForJobFailed(manualExecContext));
        }
	}
}
