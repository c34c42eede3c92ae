package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.smaexe.plm.services.SMAExePlmServices;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.File;
import matrix.db.FileList;
import matrix.util.StringList;

/**
 * SimulationJob class define helper method to request Business Object of type Job.
 * This class extends DomainObject.
 * 
 */
public class SimulationJob extends DomainObject implements SimulationConstants{    
    
    /**
     * Default constructor
     */
    public SimulationJob() {        
        super();
    }
    
    /**
     * Constructor 
     * 
     * @param jobId   Internal Id of the job.
     */
    public SimulationJob(String jobId) throws FrameworkException {
        super();
        // The id is set after construction, so every getter below reads this job object.
        super.setId(jobId);
    }
    
    /**
     * get the current activity based on the job
     * @param context
     * @return String
     * @throws Exception
     */
    public String getCurrentActivity(Context context)
    throws Exception{
		// Always returns an empty string; the context is not consulted.
		String activityOid = "";
		return activityOid;
	}
    
    /**
     * Get the language of the current session
     * @param context
     * @return String
     * @throws Exception
     */
    public String getLocale(Context context)
    throws Exception{
		return context.getSession().getLanguage();
	}
    
    /**
     * get Status of the job
     * @param context
     * @return String
     * @throws Exception
     */
    public String getStatus(Context context)
    throws Exception{
    	// The attribute name is resolved through the schema property "attribute_RunStatus", so a
    	// renamed attribute needs only the property changed.
    	String jobStatus = getAttributeValue(context, SimulationUtil.getSchemaProperty(context,"attribute_RunStatus"));
		return jobStatus;
	}
    /**
     * get Status of the job
     * @param context
     * @return String
     * @throws Exception
     */
    public String getStatus(Context context, boolean isRefresh)
    throws Exception{
		
    	// The isRefresh flag is ignored; this returns the same stored attribute as
    	// getStatus(context).
    	String jobStatus = getStatus(context);
		return jobStatus;
	}
   
    /**
     * Get the start time of the job
     * @param context
     * @return String
     * @throws Exception
     */
    public String getStartTime(Context context)
	throws Exception{
		String jobStartTime = getAttributeValue(context, SimulationUtil.getSchemaProperty(context,"attribute_StartDateSCE"));
		return jobStartTime;
	}
    
    /**
     * Get the start time of the job
     * @param context
     * @return String
     * @throws Exception
     */
    public String getStartTime(Context context, boolean isTime)
	throws Exception{    	
		// The isTime flag is ignored; the raw attribute value is returned unformatted.
		String jobStartTime = getStartTime(context);
		return jobStartTime;
	}
 
    /**
     * Get the end time of the job
     * @param context
     * @return String
     * @throws Exception
     */
    public String getEndTime(Context context)
	throws Exception{
		String jobEndTime = getAttributeValue(context, SimulationUtil.getSchemaProperty(context,"attribute_EndDateSCE"));
		return jobEndTime;
	}
    
    /**
     * Get the end time of the job
     * @param context
     * @return String
     * @throws Exception
     */
    public String getEndTime(Context context, boolean isTime)
	throws Exception{    	
		// The isTime flag is ignored; the raw attribute value is returned unformatted.
		String jobEndTime = getEndTime(context);
		return jobEndTime;
	}
    
    /**
     * Get the Eed job Id
     * @param context
     * @return String
     * @throws Exception
     */
    public String getEEDJobId(Context context)
    throws Exception{
		String eedJobId = null;
		JobDescriptor jobDesc = new JobDescriptor(context, getId());
		eedJobId = jobDesc.getFiperJobId();
		// A null or empty descriptor id is normalised to "", so callers never see null.
		if(eedJobId==null||eedJobId.length()<=0){
			eedJobId = "";
		}
				
		return eedJobId;
	}
    
    /**
     * Get the refresh data
     * @param context
     * @param jobId
     * @return String
     * @throws Exception
     */
    public String getRefreshData(Context context, String jobId)
	throws Exception{
		// Always returns an empty string regardless of the job id.
		String refreshData = "";
		return refreshData;
	}
    
    /**
     * Get the Relate Simulation
     * @param context
     * @return Simulation ID
     * @throws FrameworkException
     */
    public String getRelatedSimulation(Context context)
    throws FrameworkException{
		String relSimulationId = null;
		String relString = SimulationUtil.getSchemaProperty(context,"relationship_SimulationJob");
		String typePattern = SimulationUtil.getSchemaProperty(context,"type_Simulation");
		StringList objectSelectable  = new StringList();
		objectSelectable.addElement(DomainConstants.SELECT_ID);

		// Walks one level in the "to" direction only, so only the simulations that point at this
		// job are found.
		MapList jobSimulationList = this.getRelatedObjects(context,
    			relString,          // relationship pattern
   			     typePattern,        // object pattern
   			     objectSelectable,          // object selects
   			     null,          // relationship selects
   			     true,          // to direction
   			     false,          // from direction
   			     (short) 1,          // recursion level
   			     null,          // object where clause
   			     null,          // relationship where clause
   			     0,          // limit
   			     null,
   			     null,
   			     null);
		// An id is returned only when exactly one simulation is related; none or several yield
		// null.
		if(jobSimulationList.size()==1){
			Map simulation = (Map)jobSimulationList.get(0);
			relSimulationId = (String) simulation.get(DomainConstants.SELECT_ID);
		}
		return relSimulationId;		
	}
    
    /*
     * update start and end job date attribute
     */
    public void updateJobStartEndDateAttribute(Context context,MapList jobData) throws Exception {

		String attrStartDate = SimulationUtil.getSchemaProperty(context,"attribute_StartDateSCE");
		String selectStartDate = "attribute[" + attrStartDate + "]";
		
		String attrEndDate = SimulationUtil.getSchemaProperty(context,"attribute_EndDateSCE");
		String selectEndDate = "attribute[" + attrEndDate + "]";

		String startDate = "";
		String endDate = "";
		String jobId = "";
		Map eachJob = null;
		SimulationJob currentSimulationJob = null;
		Map attributesMap = null;
		try {
			int nconsolelogSize = jobData.size();

			// Each entry of jobData must carry SELECT_ID and both date attribute selects.
			for (int i = 0; i < nconsolelogSize; i++) {
				attributesMap = new HashMap();
				eachJob = (Map)jobData.get(i);

				jobId = (String) eachJob.get(DomainConstants.SELECT_ID);
				startDate = (String) eachJob.get(selectStartDate);
				endDate = (String) eachJob.get(selectEndDate);

				currentSimulationJob = new SimulationJob(jobId);

				// Only jobs with an empty start or end date are filled in; a null date skips the
				// job, because "".equalsIgnoreCase(null) is false.
				if ("".equalsIgnoreCase(startDate) || "".equalsIgnoreCase(endDate)) {// first time

					// read the start and end dates from the job definition XML
					String jobXML = currentSimulationJob.getAttributeValue(context, SimulationUtil.getSchemaProperty(context,"attribute_Definition"));

					Document jobDoc = XMLUtil.parseXML(jobXML);
					// A definition that does not parse leaves the job's dates untouched.
					if(jobDoc != null){
						Element elmRoot = jobDoc.getRootElement();
						if(elmRoot != null && elmRoot.getName().equalsIgnoreCase("Job"))
						{
							Element elmRunData = elmRoot.getChild("RunData");
							if(elmRunData != null)
							{
								startDate = elmRunData.getChildText("JobStartTime");
								endDate = elmRunData.getChildText("JobEndTime");
							}
							// Start and end are checked separately, so a missing end date throws
							// only after the start date has been formatted, and nothing is written
							// to the job.
							if (startDate == null || "".equalsIgnoreCase(startDate)) {
								throw new Exception("Cannot retreive a valid start date from job: " + jobId);
							}
							attributesMap.put(attrStartDate, DateUtil.formatServerDate(context, startDate));

							if (endDate == null || "".equalsIgnoreCase(endDate)) {
								throw new Exception("Cannot retreive a valid end date from job: " + jobId);
							}
							attributesMap.put(attrEndDate, DateUtil.formatServerDate(context,endDate));

							// Both dates are written in one call, only after both were validated.
							currentSimulationJob.setAttributeValues(context,attributesMap);
						}
						else
						{
							// the definition has no Job root node
							attributesMap.put(attrStartDate, DateUtil.formatServerDate(context,"0"));
							// A definition whose root is not Job still gets both dates set from
							// "0", so this job is not picked up again as a first-time job.
							attributesMap.put(attrEndDate, DateUtil.formatServerDate(context,"0"));
							currentSimulationJob.setAttributeValues(context,attributesMap);

						}

					}
				}

			}//for loop
		}//try
		catch (Exception e) {
			// Rethrown unchanged; any failure stops the loop, and jobs already updated stay
			// updated.
			throw e;
		} 

	}
    
    /**
     * Get the content of the simulation model file attached to the job
     * @param context
     * @return String
     * @throws Exception
     */
  public String getEXML(Context context) throws Exception {
		
		String relString = SimulationUtil.getSchemaProperty(context,"relationship_SimulationJob");
		String simulationType = SimulationUtil.getSchemaProperty(context,"type_Simulation");
		String activityType =SimulationUtil.getSchemaProperty(context,"type_SimulationActivity");

		StringList objectSelectable  = new StringList();
		objectSelectable.addElement(DomainConstants.SELECT_ID);
		objectSelectable.addElement(DomainConstants.SELECT_TYPE);

		// Both Simulation and Simulation Activity parents are fetched, but only a Simulation sets
		// simdocId.
		MapList jobSimulationList = this.getRelatedObjects(context,
				relString,          // relationship pattern
				simulationType + "," +activityType ,        // object pattern
				objectSelectable,          // object selects
				null,          // relationship selects
				true,          // to direction
				false,          // from direction
				(short) 1,          // recursion level
				null,          // object where clause
				null,          // relationship where clause
				0,          // limit
				null,
				null,
				null);
		String simdocId = null;
		// simdocId is found only when exactly one parent matches, and it is not used afterwards.
		if(jobSimulationList.size()==1){
			
			for(Iterator iter = jobSimulationList.iterator(); iter.hasNext();){
				Map simulation = (Map)iter.next();
				String  simulationDef = (String) simulation.get(DomainConstants.SELECT_TYPE);
					if (simulationType.equals(simulationDef)) {
						simdocId = (String) simulation.get(DomainConstants.SELECT_ID);
						break;
					}
				}
			}
		FileList fiList = new FileList();
		fiList = this.getFiles(context);
		Iterator fit = fiList.iterator();
		String xmlStr = "";
		while (fit.hasNext()) {
			File eFile = (File) fit.next();
			// The name is matched as a substring, so the last matching file wins when several
			// exist.
			if (eFile.getName().contains("model.xml")) {
				ByteArrayOutputStream boss = new ByteArrayOutputStream();

				try {

					this.checkoutFile(context, false, eFile.getFormat(),eFile.getName(), boss);
					xmlStr = boss.toString();
				} catch (Exception ex) {
					// A failed checkout returns "" at once, discarding content read from an
					// earlier match.
					return "";
				}

			}
		}
		return xmlStr;
	}
 
  /**
   * Get ticket using Simulation Job Id
   * @param context
   * @return Ticket String 
   * @throws Exception
   */
  public String getExeTicket(Context context)
  throws Exception{
		String ticket = null;
			String jobOid = getId(context);
			String cosServer = SimulationUtil.getCosServerFromJob(context, jobOid);
		// The ticket grants MODIFY access on this job only, from the COS server recorded on the
		// job.
		ticket = SMAExePlmServices.getTicketUsingM1Ids(new String[] {jobOid}, new String[] {"MODIFY"}, context, cosServer);
		return ticket;
	}
  
  
  /**
   * Get the Document containing the Job infomation.
   * @param context
   * @param jobId
   * @param user
   * @return Document XML 
   * @throws Exception
   */
public Document getExeJobXML(Context context, String jobId, String user)
	throws Exception{
	Document doc = XmlTableUtil.createDocument("JobInfo");
	
	String ticket = getExeTicket(context);
	Element eedTicket = (new Element("EEDTicket")).setText(ticket);
	doc.getRootElement().addContent(eedTicket);
	
	String cosServer = SimulationUtil.getCosServerFromJob(context, jobId);
	String eedInfo = SMAExePlmServices.getEEDInfoWithoutEncoding(context, cosServer);
	
	Document eedDoc = XMLUtil.parseXML(eedInfo);
	Element eedElm = eedDoc.getRootElement();
	// The root is cloned because a JDOM element still attached to eedDoc cannot be added to
	// another document.
	Element eedElmClone = (Element)eedElm.clone();
	
	doc.getRootElement().addContent(eedElmClone);
	
	return doc;
}  
  /**
   * Get the eed Url, eedJobId and Ticket
   * @param context
   * @param args
   * @return eed Url eedJobId and Ticket
   * @throws Exception
   */
  public static HashMap getEEDData (Context context, String[] args)
	throws Exception{
	  
		// args must hold at least two entries: the job id, then the access kind requested for the
		// ticket.
		String jobId = args[0];
		String accessRequest = args[1];
		
		HashMap returnData = new HashMap();
	    
	    Document doc = null;
	    String cosServer = SimulationUtil.getCosServerFromJob(context, jobId);
    	String eedInfo = SMAExePlmServices.getEEDInfoWithoutEncoding(context, cosServer);
    	doc = XMLUtil.parseXML(eedInfo);

    	Element eedElm = doc.getRootElement();
    	String eedURL = eedElm.getAttributeValue("eedWsURL");
    	
    	JobDescriptor jobObj = new JobDescriptor(context,jobId);
    	String eedJobId = jobObj.getFiperJobId();
    	String ticket = SMAExePlmServices.getTicketUsingM1Ids(new String[] {jobId}, new String[] {accessRequest}, context, cosServer);	    	
	    	    	    
    	returnData.put("eedURL", eedURL);	    	
    	returnData.put("eedJobId", eedJobId);
    	returnData.put("ticket", ticket);
	   
	    return returnData;
	    
	}
  
  /**
   * Get the pending items..
   * @param context
   * @param inputMap
   * @return MapList
   * @throws Exception
   */
  public static MapList getPendingItems(Context context, Map inputMap) throws Exception {
	  MapList retunItems = new MapList();
		String jobOid = (String) inputMap.get("jobId");
		String pendingData = (String) inputMap.get("pendingData");
		// Decoding happens before the null check, so ServiceUtil.decode receives null when
		// pendingData is absent.
		String decodedData = ServiceUtil.decode(pendingData);
		
		
		if(pendingData!=null && pendingData.length()>0){
			Document doc = XMLUtil.parseXML(decodedData);
			if (doc == null) {
				return retunItems;
			}
			Element rootElement = doc.getRootElement();
			if(rootElement==null){
				return retunItems;
			}
			List jobList = rootElement.getChildren("Job");
			if(jobList==null){
				return retunItems;
			}
			
			Iterator itr = jobList.iterator();
			Element eachJob = null;
			Element eachTask = null;
			while(itr.hasNext()){
				eachJob = (Element) itr.next();
				String jobId = eachJob.getAttributeValue("id");
				List taskList = eachJob.getChildren("WorkItem");
				if(taskList==null){
					// A job without a WorkItem list ends the whole scan, dropping later jobs.
					return retunItems;
				}
				Iterator taskIt = taskList.iterator();
				int count = 0;
				while(taskIt.hasNext()){
					eachTask = (Element) taskIt.next();
					String id = eachTask.getAttributeValue("id");
					String componentType = eachTask.getAttributeValue("componentType");
					// Keeps the text after the last dot; for "a.b.Task" this gives "Task", and a
					// name without a dot is kept whole.
					String compType = componentType.substring(componentType.lastIndexOf('.')+1);
					String componentPath = eachTask.getAttributeValue("componentPath");
					String status = eachTask.getAttributeValue("status");
					String appType = eachTask.getAttributeValue("interactiveType");
					
					HashMap eachEntry = new HashMap();
					eachEntry.put("Type", compType);
					eachEntry.put("Path", componentPath);
					eachEntry.put("Status", status);
					eachEntry.put("AppType", appType);
					// The counter restarts for every job, so rowId and id are unique only within
					// one job.
					eachEntry.put("rowId", Integer.toString(count));
					eachEntry.put("id", Integer.toString(count));
					eachEntry.put("itemId", id);
					eachEntry.put("jobId", jobId);
					eachEntry.put("jobOID", jobOid);
					retunItems.add(eachEntry);
					count ++;	
				}						
			}
		}
		
	
		return retunItems;
  }
  
  

  public static boolean hasModifyAccess(Context context, HashMap paramMap) throws Exception{

		String id = (String)paramMap.get("objectId");
		
		// The access check uses the logged-in user from the MQL environment rather than the
		// context user.
		String user = MqlUtil.mqlCommand(context, "get env $1", new String[]{"MX_LOGGED_IN_USER_NAME"});
		return AccessUtil.hasAccess(context, user, id, "modify");
		
	}
  
  
  /**
   * 
   * @param context the eMatrix <code>Context</code> object
   * @return the content of the interactiveUpload.xml file attached to the job,
   * or an empty string if it cannot be read
   * @throws Exception
   */
  public String getIntractiveImportFileContent(Context context)
  	throws Exception{
  	FileList fiList = new FileList();
  	String fileContent = "";
  	fiList = this.getFiles(context);
  	Iterator fit = fiList.iterator();
  	while (fit.hasNext())
  	{
  		File eFile = (File) fit.next();
  		// Substring match on the name; the last readable match is returned.
  		if(eFile.getName().contains("interactiveUpload.xml"))
  		{
  			String xmlStr = "";
  			ByteArrayOutputStream boss = new ByteArrayOutputStream();
  			try {
  				this.checkoutFile(context,false,eFile.getFormat(),eFile.getName(),boss);
  				fileContent = boss.toString();
  				}
  			catch (Exception ex)
  			{
  				return "";
  			}
  			
  		}
  	}
  	return fileContent;
  }
  
  /**
   * 
   * @param context the eMatrix <code>Context</code> object
   * @return
   * @throws Exception
   */
  public boolean checkIntractiveImportFile(Context context,String message, Map requestMap)
  	throws Exception{
	  String encoding = "UTF-8";
		// first load contents into a W3C DOM Document object 
		org.w3c.dom.Document doc = W3CUtil.loadXml(message);
		org.w3c.dom.Element fileInfo = W3CUtil.findElement(doc, "/FileInfo");
	  
		//Based on which ones are selected keep the files
  		String[] selectedObjectIds = (String[]) (String[])requestMap.get("selectedFiles");
  		
  		StringList lsDeleteFiles = null;
  		// With no selection lsDeleteFiles stays null and every File element is removed.
  		if (selectedObjectIds != null) {
			lsDeleteFiles = new StringList(selectedObjectIds);
		}
  		// Now delete from the doc
  		// get all the list of file
  		List<org.w3c.dom.Element> fileList = W3CUtil.findElements(doc, "/FileInfo/File");
  		for (org.w3c.dom.Element file : fileList) {
  			String fileName = file.getAttribute("name");
  			// keep the selected files
  			if (lsDeleteFiles != null && lsDeleteFiles.contains(fileName))
				continue;
  			else
  				// Remove not wanted file
  				fileInfo.removeChild(file);
  		}
  		
  		String finalString = W3CUtil.toString(doc,true,false); 
  		
  		String tmpdir = System.getProperty("java.io.tmpdir");
  		// A random folder name keeps concurrent calls from sharing the same file.
  		String folderName = UUID.randomUUID().toString();
  		String tmpPath = tmpdir + java.io.File.separator +  folderName   ; 
  		      	
  	  	java.io.File tempDir = new  java.io.File(tmpPath);
  	  	if(tempDir.exists())
  	  	{
  	  		System.out.println("files exist");
  	  	}
  	  	else
  	  	{
  	  		tempDir.mkdirs();
  	  	}
  	  	
  	  	java.io.File modelFile = new  java.io.File(tmpPath , "interactiveUpload.xml");
  	  	
  	  	// The XML declaration is prepended by hand, so W3CUtil.toString must not emit its own.
  	  	message = "<?xml version='1.0' encoding='UTF-8' ?>" + finalString;
  		XMLUtil.writeXMLFile(message, modelFile, encoding);
  		// The edited XML is checked in under the name interactiveUpload.xml, which
  		// getIntractiveImportFileContent reads back.
  		checkinFile(context, true, true, "", "generic", "interactiveUpload.xml" , tmpPath);
  		
  		boolean isSuccess = false; 
  		// The result reports only temp cleanup; the check-in has already happened either way.
  		if(modelFile.exists() &&  tempDir.exists())
  	  		{
  	  			if(modelFile.delete())
  	  			{
  	  				isSuccess = tempDir.delete();
  	  			}
  	  		}
  	  	//if successful return true else return false
  	  	return isSuccess;
  }
  /**
   * Deletes a file associated with the Job
   * 
   * @param context the eMatrix <code>Context</code> object
   * @param objectId
   * @param objectType
   * @return true if successful
   * @throws Exception
   */
  public boolean deleteFileFromJob(Context context, String objectId, String objectType) throws Exception
  {
  	boolean deleted = SimulationUtil.deleteFileFromDO(context,this.getId(context),objectId,objectType);
  	return deleted;
  }  
}
