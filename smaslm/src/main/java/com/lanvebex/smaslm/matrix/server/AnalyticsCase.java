/*
 * Builds display text and a launch XML document for an object that is linked to data objects and
 * to an application launch. The two data-set methods follow the analytics-data relationship from
 * this object and label each data object as "Title (format)". They pick the format from the first
 * checked-in file whose extension they recognise. buildAdviseXML runs inside its own transaction:
 * it assembles a JobInfo document from this object's identity, the caller's URL, the parsed EED
 * info and a MODIFY ticket, then commits, or aborts and rethrows on any failure.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaexe.plm.services.SMAExePlmServices;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.DecoratedOid;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Attribute;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

public class AnalyticsCase extends AttrGroupsAssignableDomainObject 
implements SimulationConstants
{

	public AnalyticsCase(String id) throws FrameworkException 	{
		super(id);
	}

	public AnalyticsCase(DecoratedOid oid) throws FrameworkException 			{
		super(oid);
	}	

	public AnalyticsCase(BusinessObject obj) {
		super(obj);
	}


	/**
	 * Returns a list of data sets related to the current object.
	 * A format string such as "Title (Data Set Type)' is shown for the created analytics
	 * 
	 * @param ctx, the user context, a user context.
	 * @return A data set string 
	 * @throws Exception if some error happens during getting the related objects.
	 */
	public String getDataSetsForDisplay(Context ctx) throws Exception
	{
		StringList objSelects = new StringList(1);
		objSelects.add(SELECT_ID);

		StringList relSelects = new StringList(1);
		relSelects.add("id[connection]");

		String dataSets ="";
		// Follows the analytics-data relationship one level, from this object outward (getTo
		// false, getFrom true), and matches any type ("*"); each map in the result carries the
		// related object's id.
		MapList relatedData = getRelatedObjects(ctx, SimulationUtil.getSchemaProperty(ctx, "relationship_AnalyticsData"), "*", objSelects, relSelects, false, true, (short) 1, null, null);
		if(relatedData.size() > 0){
			DomainObject [] dataObjs = new DomainObject[relatedData.size()];
			for(int i=0; i<relatedData.size(); i++){
				Map dataMap = (Map)relatedData.get(i);
				String dataId = (String)dataMap.get("id");
				DomainObject dataObj = new DomainObject(dataId);   //get info about the obj.
				dataObjs[i] = dataObj;

				// Stays "NA" when no checked-in file has a recognised extension, including when
				// the object has no files at all.
				String format ="NA"; //Default is N/A

				// The file names are read as a list, one entry per file checked into the data object.
				StringList filenames = dataObjs[i].getInfoList(ctx, "format.file.name");

				// Only the first matching file decides the format; file names without a dot are
				// skipped.
				for(int z=0; z<filenames.size(); z++){
					String fName =(String)filenames.get(z);
					int extPos = fName.lastIndexOf('.');
					if(extPos < 0){
						continue;
					}
					// The extension keeps its dot and is compared without regard to case, so
					// "Run1.CSV" gives ".CSV", which matches and makes the whole name "Run1.CSV"
					// the format.
					String ext = fName.substring(extPos);
					if(ext.equalsIgnoreCase(".zrf") || ext.equalsIgnoreCase(".csv") ||ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx") ||ext.equalsIgnoreCase(".tsv") || ext.equalsIgnoreCase(".zip")){
						format = fName;
						break;
					}
					else if(ext.equalsIgnoreCase(".nrf")){
						format= "Job Results";
						break;
					}
				}
				// Entries are joined by " \n " with no separator after the last one, so two data
				// sets give "A (x.csv) \n B (NA)"; with no related objects the result stays "".
				dataSets += (dataObjs[i].getAttributeValue(ctx, "Title") +" (" + format + ")" + (i<relatedData.size()-1 ? " \n " : ""));
			}
		}    	
		return dataSets;
	}



	/**
	 * Same labelling as getDataSetsForDisplay, but for the single object that getRelatedObject
	 * returns; it returns "" when that lookup gives null.
	 */
	public String getDataSetsAsString(Context ctx) throws Exception
	{
		String dataString = "";
		StringList termObjectSelects = new StringList(1);    	
		termObjectSelects.add(SELECT_ID);

		StringList termRelationshipSelects = new StringList(1);
		termRelationshipSelects.add("id[connection]");

		Map dataInfo = getRelatedObject(ctx, 
				SimulationUtil.getSchemaProperty(ctx, "relationship_AnalyticsData"), 
				true, 
				termObjectSelects, 
				termRelationshipSelects);

		if(dataInfo!= null){
			String dataId = (String)dataInfo.get(SELECT_ID);
			DomainObject dataObj = new DomainObject(dataId);
			String format ="NA"; //Default is N/A
			
			StringList filenames = dataObj.getInfoList(ctx, "format.file.name");

			for(int i=0; i<filenames.size(); i++){
				String fName =(String)filenames.get(i);
				
				int extPos = fName.lastIndexOf('.');
				if(extPos < 0){
					continue;
				}
				String ext = fName.substring(extPos);
				if(ext.equalsIgnoreCase(".zrf") || ext.equalsIgnoreCase(".csv") ||ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx") ||ext.equalsIgnoreCase(".tsv") || ext.equalsIgnoreCase(".zip")){
					format = fName;
					break;
				}
				else if(ext.equalsIgnoreCase(".nrf")){
					format= "Job Results";
					break;
				}
			}
			dataString += (dataObj.getAttributeValue(ctx, "Title") +" (" + format +")");
		}
		return dataString;
	}




	/**
	 * Builds the advise xml for the launch of this analytics case.
	 *
	 * @param selfURL the application URL
	 * @return the XML to be passed into Advise.
	 * @throws Exception if the operation fails
	 */
	public Document buildAdviseXML(Context ctx, String selfURL) throws Exception 
	{
		// The object id is read before the transaction opens, and it is used as the PLMObject text
		// and for the ticket request.
		String casePid = getId(ctx);
			// Everything up to the commit runs in this transaction; the catch aborts it and
			// rethrows, so no failure leaves it open.
			ContextUtil.startTransaction(ctx, true);
			try {

		Document xmlDoc = XmlTableUtil.createDocument("JobInfo");

		// Identifies the case to the launched application by type, name, revision and physical id,
		// with the object id as the element text.
		Element activeElement = new Element("PLMObject");
		String mainphysid = getInfo(ctx, "physicalid");
		activeElement.setAttribute(new Attribute("type", "Analytics Case"));
		activeElement.setAttribute(new Attribute("name", super.getName()));
		activeElement.setAttribute(new Attribute("revision", super.getRevision()));
		activeElement.setAttribute(new Attribute("physicalid", mainphysid));
		activeElement.setText(casePid);

		Element appURL = new Element("AppUrl").setText(selfURL);
		Element appResource = new Element("AppResource").setText("/resources/slmservices");

		// The EED info is parsed once and used twice: its attributes build the proxy address, and
		// its root is copied into the document at the end.
		Document eedTicketDoc = XMLUtil.parseXML(SMAExePlmServices.getEEDInfoWithoutEncoding(ctx));
		Element eedTicketRoot = eedTicketDoc.getRootElement();
		Element e3dspacePlm = new Element("ProxyServer");
		String proxy=eedTicketRoot.getAttributeValue("proxyserver");
		String servantURI=eedTicketRoot.getAttributeValue("servantURI");
		// Proxy and servant URI are joined as they are, with a slash appended, so "P" and "/S"
		// give "P/S/".
		e3dspacePlm.setText(proxy+servantURI + "/");

		Element appinfo = new Element("Application");
		appinfo.setAttribute("name", "Advise");
		appinfo.addContent(activeElement);
		appinfo.addContent(appURL);
		appinfo.addContent(appResource);
		appinfo.addContent(e3dspacePlm);
		// Only cloud contexts get the CSRF token path element.
		if(SimulationUtil.isCloud(ctx)){
			Element csrfElem = new Element("CsrfUrl").setText("/token/CSRF");
			appinfo.addContent(csrfElem);
		}
		xmlDoc.getRootElement().addContent(appinfo);



		// Requests a ticket granting MODIFY on this case alone.
		String eedTicket =  SMAExePlmServices.getTicketUsingM1Ids(new String[] {casePid}, new String[] {"MODIFY"}, ctx);
		Element ticketElement = new Element("EEDTicket").setText(eedTicket);
		xmlDoc.getRootElement().addContent(ticketElement);

		// The EED root still belongs to its parsed document, and JDOM refuses to add an element
		// that already has a parent, so a clone is added instead.
		xmlDoc.getRootElement().addContent((Element) eedTicketRoot.clone());
		ContextUtil.commitTransaction(ctx);
		return xmlDoc;
			} catch (Exception exception) {
					ContextUtil.abortTransaction(ctx);
					throw exception;
				} 
	}
}
