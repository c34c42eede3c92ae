package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SIMULATIONS extends AttrGroupsAssignableDomainObject implements SimulationConstants, AttributeGroupsAssignableDomainObject{

	public SIMULATIONS()
	{
		super();
	}
	public SIMULATIONS(String id) throws FrameworkException
	{
		super();
		setId(id);
	}
	private String actid="";
	public void setActId(String id)
	{
		actid=id;
	}
	public String getActId()
	{
		return actid;
	}
	
	@Deprecated
	public String getSimulationType(Context context) throws FrameworkException{
		return getAttributeGroupId(context);
	}
	
	@Deprecated
	public String getSimulationTypeInterface(Context context) throws FrameworkException{
		return getAttributeGroupInterface(context);
	}
	
	@Override
	public DomainObject getDomainObject() {
		return this;
	}

	/**
	 * Finds the object id of a category for this simulation.
	 * If no category with the specified name exists, then <code>null</code> is returned.
	 * @param ctx
	 * @param categoryName
	 * @return The id of the category object if one with the specified name exists, <code>null</code> otherwise.
	 * @throws FrameworkException
	 */
	public String getCategoryByName(Context ctx, String categoryName) throws FrameworkException
	{
		return getCategoryByName(ctx, categoryName, false);
	}
	
	/**
	 * Finds the object id of a category for this simulation by name.
	 * If no category with the specified name exists and <code>create</code> is <code>true</code>, a new category object will be created.
	 * If no category with the specified name exists and <code>create</code> is <code>false</code>, then <code>null</code> is returned.
	 * 
	 * @param ctx
	 * @param categoryName
	 * @param create Whether or not to create a new category if the specified name does not yet exist.
	 * @return The id of the category object if one with the specified name exists, <code>null</code> otherwise.
	 * @throws FrameworkException
	 */
	public String getCategoryByName(Context ctx, String categoryName, boolean create) throws FrameworkException
	{
    	StringList catNames = SimulationCategory.getCategoryNames(ctx);
    	// A category name is matched to its type by position, so the name and type lists must line
    	// up one to one.
    	int index = catNames.indexOf(categoryName);
    	if (index < 0) {	// If there is no category with the specified name
    		return null;
    	}
    	StringList objectSelects = new StringList(1);
    	objectSelects.add(SELECT_ID);
    	String typeName = (String)(SimulationCategory.getCategoryTypes(ctx).get(index));	// Get the correct type name for this category name
    	MapList simSciences = super.getRelatedObjects(ctx, RELATIONSHIP_SIMULATION_CATEGORY, typeName,
    			objectSelects, null, false, true, (short)1, null, null, 0, null, null, null);
    	String oid = null;	
    	// If several category objects of this type are connected, the first one the query returns
    	// is used.
    	if(simSciences.size() > 0){	// just use the first one
    		Map simSciMap = (Map)simSciences.get(0);
    		oid = (String)simSciMap.get(SELECT_ID);
    	}
    	if(oid == null && create) {	// Was no category object found, and should one be created?
    		String tnrAndRel = createCategory(ctx, typeName, categoryName);
    		// createCategory returns "id|relationshipName", and only the id part is kept.
    		StringList tnrAndRelList = FrameworkUtil.split(tnrAndRel, "|");
    		oid = (String)tnrAndRelList.get(0);
    	}
    	return oid;
	}
	
	/**
	 * Finds the object id of a category for this simulation given its type name.
	 * If no category with the specified type exists, then <code>null</code> is returned.
	 * @param ctx
	 * @param typeName
	 * @return The id of the category object if one with the specified type name exists, <code>null</code> otherwise.
	 * @throws FrameworkException
	 */
	public String getCategoryByType(Context ctx, String typeName) throws FrameworkException
	{
		return getCategoryByType(ctx, typeName, false);
	}
	
	/**
	 * Finds the object id of a category for this simulation by type.
	 * If no category with the specified type exists and <code>create</code> is <code>true</code>, a new category object will be created.
	 * If no category with the specified type exists and <code>create</code> is <code>false</code>, then <code>null</code> is returned.
	 * 
	 * @param ctx
	 * @param typeName
	 * @param create Whether or not to create a new category if the specified type does not yet exist.
	 * @return The id of the category object if one with the specified type exists, <code>null</code> otherwise.
	 * @throws FrameworkException
	 */
	public String getCategoryByType(Context ctx, String typeName, boolean create) throws FrameworkException
	{
    	StringList catTypes = SimulationCategory.getCategoryTypes(ctx);
    	int index = catTypes.indexOf(typeName);
    	if (index < 0) {	// If there is no category with the specified type
    		return null;
    	}
    	StringList objectSelects = new StringList(1);
    	objectSelects.add(SELECT_ID);
    	MapList simSciences = super.getRelatedObjects(ctx, RELATIONSHIP_SIMULATION_CATEGORY, typeName,
    			objectSelects, null, false, true, (short)1, null, null, 0, null, null, null);
    	String oid = null;	// for return values
    	if(simSciences.size() > 0){	// just use the first one
    		Map simSciMap = (Map)simSciences.get(0);
    		oid = (String)simSciMap.get(SELECT_ID);
    	}
    	// With create set, a missing category object is created under the name that sits at the
    	// same position as the type in the name list.
    	if(oid == null && create) {	// Was no category object found, and should one be created?
    		String catName;
    		StringList catNames = SimulationCategory.getCategoryNames(ctx);
    		catName = (String)catNames.get(index);
    		DomainObject catObj = new DomainObject();	// Create the new category object
    		catObj.createAndConnect(ctx, typeName, catName, SimulationUtil.getUniqueName(null), null, null, RELATIONSHIP_SIMULATION_CATEGORY, this, true );
    		oid = catObj.getObjectId();
    	}
    	return oid;
	}

	/**
	 * Gets the categories for this simulation.
	 * @param context
	 * @return A list of categories; each is a map whose keys are name, id.
	 */
	public MapList getCategories(Context context)
	{
		MapList categories = null;
		StringList select = new StringList(new String[]{SELECT_NAME,SELECT_ID});

		try {
			categories = getRelatedObjects(context, RELATIONSHIP_SIMULATION_CATEGORY,
					"*", select, null, false, true, (short)1, "", "", 0);
		}
		catch (FrameworkException fe){
			// A failed query gives an empty list, so callers never receive null.
			categories = new MapList();
		}
		return categories;
	}
	
	/**
	 * Creates a category for this simulation
	 * @param context
	 * @param categoryType
	 * @param categoryName
	 * @return The id of the new category object and the name of its relationship, separated by "|"
	 * @throws FrameworkException
	 */
    public String createCategory(Context context, String categoryType, String categoryName) throws FrameworkException {
        DomainObject channelObj = new DomainObject();
        DomainRelationship relCh =
		     channelObj.createAndConnect(context, categoryType, categoryName, SimulationUtil.getUniqueName(null), null, null,
		        RELATIONSHIP_SIMULATION_CATEGORY, this, true );
        return (channelObj.getId(context) + "|" + relCh.getName());
    }
    
    /**
     * Adds a category for each category title that is listed in the smaSimulationCentral.DefaultCategories.(type) property
     * @param context
     * @throws Exception
     */
	public void addInitialCategories(Context context) throws Exception
	{
		// The property key ends in type_SimulationActivity for activities and type_Simulation for
		// every other kind of object.
		for( Iterator iter = SimulationUtil.getPropertyList(context,"smaSimulationCentral.DefaultCategories." +
				( this instanceof SimulationActivity ? "type_SimulationActivity" : "type_Simulation") ).iterator(); iter.hasNext(); )
		{
			String categoryTitle = (String)iter.next();
			// Titles that are not known category names are skipped, because getCategoryByName
			// returns null for them without creating anything.
			getCategoryByName(context, categoryTitle, true);
		}	
	}
	
    /**
     * Adds a category with the title specified in the smaSimulationCentral.DefaultCategory.SimulationCompanion property
     * @param context
     * @throws Exception
     */
	public void addInitialCategoryForCompanion(Context context) throws Exception
	{
        String title = SimulationUtil.getProperty(context,"smaSimulationCentral.DefaultCategory.SimulationCompanion");
        getCategoryByName(context, title, true);
	}
	
	/**
	 * Gets this simulations Definition attribute
	 * @param context
	 * @return attribute value as a string
	 * @throws FrameworkException
	 */
	public String getAttributeDefinition(Context context) throws FrameworkException
	{
		return getAttributeValue(context, SimulationUtil.getSchemaProperty(context,"attribute_Definition"));
	}
	
	/**
	 * Gets this simulations Parameters attribute
	 * @param context
	 * @return attribute value as a string
	 * @throws FrameworkException
	 */
	public String getAttributeParameter(Context context) throws FrameworkException
	{
		return getAttributeValue(context, SimulationUtil.getSchemaProperty(context,"attribute_Parameters"));
	}

	/**
	 * Stores the given XML as the Definition attribute, giving its root a new process id.
	 * @return the new process id, or the empty string on failure
	 */
	public String setDefinitionAttribute(Context context, InputStream attrValue) {
		
		try {
			Document doc = XmlTableUtil.parseInputStream(attrValue);
			// The root gets a new "Process" + UUID id every time, so storing the same XML twice
			// gives two different ids.
			String newAttrId = "Process" + UUID.randomUUID().toString();
			XmlTableUtil.modifyAttributeofNode(doc.getDocumentElement(),
					"id", newAttrId);
			W3CUtil.saveXMLIntoAttribute(context, this, "Definition", doc);
			return newAttrId;
		} 
		catch (Exception e)
		{
			System.out.println("ERROR : FAILED SETTING ATTRIBUTE DEFINITION OF SIM PROCESS");
			// Any failure while parsing or saving is printed and reported as an empty string,
			// never thrown.
			return "";
		}
	}
	
	public void setParametersAttribute(Context context) {
		try {
			W3CUtil.saveXMLIntoAttribute(context, this,
					"Parameters", XmlTableUtil.parseattributeXML("<ParameterData><ParameterList></ParameterList></ParameterData>"));
		} catch (Exception e) {
			System.out.println("ERROR : FAILED SETTING ATTRIBUTE PARAMETER OF SIM ");
		}
	}
	
	public StringList getAllCategoriesOfSIMULATIONS(Context context) {
		StringList categoryOfSIMULATIONS = new StringList();
		try {
			String SMI_SimulationCategory = SimulationUtil.getSchemaProperty(context,"relationship_SimulationCategory");
			String SMI_CategoryType = SimulationUtil.getSchemaProperty(context,"type_SimulationCategory");
			StringList busSelects = new StringList(1);
			busSelects.add(SELECT_ID);
			MapList simCategory = super.getRelatedObjects(context,
					SMI_SimulationCategory, /* relationship pattern */
					SMI_CategoryType, // object pattern
					busSelects, // object selects
					(StringList)null, // relationship selects
					false, // to direction
					true, // from direction
					(short)1, // recursion level
					(String)null, // object where clause
					(String)null, // relationship where clause
					0, // limit
					null,
					null,
					null);
			Iterator categoryItr = simCategory.iterator();
			while (categoryItr.hasNext()) {
				Map categoryMap = new HashMap<String, String>();
				categoryMap = (Map) categoryItr.next();
				String categoryId = (String) categoryMap.get(SELECT_ID);
				categoryOfSIMULATIONS.add(categoryId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryOfSIMULATIONS;
	}


	/**
	 *	Gets a list of all objects connected to this simulation as jobs
	 */
    private MapList getJobList(Context context, StringList selectables)
			throws FrameworkException
	{
    	return getRelatedObjects(context,
        		SimulationUtil.getSchemaProperty(context,"relationship_SimulationJob"), // relationship pattern
        		"*", // object pattern
        		selectables, // object selects
        		null, // relationship selects
        		false, // to direction
        		true, // from direction
        		(short)1, // recursion level
        		null, // object where clause
        		null, // relationship where clause
        		0, // limit
        		null,
        		null,
        		null);
	}
    
    /**
	 *	Gets a list of all job objects owned by current user connected to this simulation
	 */
    private MapList getOwnedJobList(Context context, StringList selectables)
			throws FrameworkException
	{
    	// The user name is joined into the where clause without quotes.
    	String whereClause = "owner == " + context.getUser();
    	return getRelatedObjects(context,
        		SimulationUtil.getSchemaProperty(context,"relationship_SimulationJob"), // relationship pattern
        		"*", // object pattern
        		selectables, // object selects
        		null, // relationship selects
        		false, // to direction
        		true, // from direction
        		(short)1, // recursion level
        		whereClause, // object where clause
        		"");
	}
    
	/**
	 *	Gets the job for this simulation if one exists, null otherwise.
	 *	If there are several jobs, the most recently originated one is returned.
	 */
	public SimulationJob getJob(Context context) throws FrameworkException
	{
		SimulationJob job = null;
        StringList objectSelects = new StringList(2);
        objectSelects.add(SELECT_ID);
        objectSelects.add(SELECT_ORIGINATED);
		MapList jobList = getJobList(context, objectSelects);  // take the latest one
		if (jobList != null && jobList.size() > 0)
		{
			//there is a Job
		    jobList.sort(DomainObject.SELECT_ORIGINATED,"descending","date");
			Map job_map=(Map)jobList.get(0);
			String jid=(String)job_map.get(SELECT_ID);
			job = (SimulationJob)new SimulationJob(jid);
		}
	    return job;
	}
	
    /**
	 *  Gets all jobs connected to this simulation, newest first.
	 *  @return A list of jobs; each is a map with the job's summary values
	 */
     public MapList getAllJobs(Context context) throws Exception
    {
        StringBuilder builder = new StringBuilder();
        // All selects share one builder; this assumes StringUtil.concat resets it before each use.
        String TITLE = StringUtil.concat(builder, new Object[]{"attribute[", ATTRIBUTE_TITLE, "]"});

        String STARTDATESCE = StringUtil.concat(builder, new Object[]{"attribute[", SimulationUtil.getSchemaProperty(context, "attribute_StartDateSCE"), "]"});

        String ENDDATESCE = StringUtil.concat(builder, new Object[]{"attribute[", SimulationUtil.getSchemaProperty(context, "attribute_EndDateSCE"), "]"});

        String STATUS = StringUtil.concat(builder, new Object[]{"attribute[", SimulationUtil.getSchemaProperty(context, "attribute_RunStatus"), "]"});

        StringList objectSelects = new StringList(2);
        objectSelects.add(SELECT_ID); 			    //0
        objectSelects.add("physicalid"); 		//1
        objectSelects.add(SELECT_OWNER); 			//2
        objectSelects.add(SELECT_DESCRIPTION); 		//3
        objectSelects.add(TITLE);					//4
        objectSelects.add(STARTDATESCE);			//5
        objectSelects.add(ENDDATESCE);				//6
        objectSelects.add(STATUS);					//7
        objectSelects.add(SELECT_ORIGINATED); 		//8

        long startTimeLong;
        long endTimeLong;

        MapList jobList = getJobList(context, objectSelects);

        MapList retList = new MapList();

        if (jobList != null && jobList.size() > 0)
        { //there are Jobs
            jobList.sort(DomainObject.SELECT_ORIGINATED,"descending","date");
            for (int i = 0; i < jobList.size(); i++)
            {
                Map job_map = (Map)jobList.get(i);
                Map tempMap = new HashMap();
                String status = (String)job_map.get(STATUS);
                String startTimeString = (String)job_map.get(STARTDATESCE);
                String endTimeString = (String)job_map.get(ENDDATESCE);
                String remarkString = JobSummaryUtil.getRemarksString(context, status, startTimeString, endTimeString);

                String title = (String)job_map.get(TITLE);
                String description = (String)job_map.get(SELECT_DESCRIPTION);
                String owner = (String)job_map.get(SELECT_OWNER);
                String jobId = (String)job_map.get(SELECT_ID);
                String physicalId = (String)job_map.get("physicalid");

                startTimeLong = 0;
                endTimeLong = 0;

                // Empty dates stay 0, and 0 is written as an empty millis string; a date that
                // parses to exactly the epoch is written as empty as well.
                if (startTimeString != null && !"".equals(startTimeString))
                {
                    // new Date(String) uses the deprecated lenient parser, and text it cannot read
                    // throws IllegalArgumentException out of the method.
                    startTimeLong = new Date(startTimeString).getTime();
                }
                if (endTimeString != null && !"".equals(endTimeString))
                {
                    endTimeLong = new Date(endTimeString).getTime();
                }

                if (startTimeLong == 0)
                {
                    tempMap.put("startTimeMillis", "");
                }
                else
                {
                    tempMap.put("startTimeMillis", "" + startTimeLong);
                }

                if (endTimeLong == 0)
                {
                    tempMap.put("endTimeMillis", "");
                }
                else
                {
                    tempMap.put("endTimeMillis", "" + endTimeLong);
                }
                tempMap.put("status" , status);
                tempMap.put("startDate", startTimeString);
                tempMap.put("endDate", endTimeString);
                tempMap.put("remarkString", remarkString);
                tempMap.put("title", title);
                tempMap.put("description", description);
                tempMap.put("owner", owner);
                tempMap.put("objectId", jobId);
                tempMap.put("physicalId", physicalId);

                JobDescriptor jd = new JobDescriptor(context, jobId);
                String eedJobId = jd.getFiperJobId();
                tempMap.put("eedJobId", eedJobId);
                String eedServerName = jd.getCosServer();
                // A missing server name is stored as an empty string, while a missing job id is
                // stored as it is.
                if(null==eedServerName) eedServerName="";
                tempMap.put("eedServerName", eedServerName);

                // Only the descriptions "UploadModel" and "DownloadModel" set a type key; every
                // other job has none.
                if (description != null && "UploadModel".equals(description))
                {
                    tempMap.put("type", "upload");
                }
                if (description != null && "DownloadModel".equals(description))
                {
                    tempMap.put("type", "download");
                }
                retList.add(tempMap);
            }
            return retList;
        }
        return retList;
    }


    /**
	 *  Gets all jobs of this simulation owned by the current user, newest first.
	 *  @return A list of jobs; each is a map with the job's summary values
	 */
     public MapList getAllOwnedJobs(Context context) throws Exception
    {
        StringBuilder builder = new StringBuilder();
        String TITLE = StringUtil.concat(builder, new Object[]{"attribute[", ATTRIBUTE_TITLE, "]"});

        String STARTDATESCE = StringUtil.concat(builder, new Object[]{"attribute[", SimulationUtil.getSchemaProperty(context, "attribute_StartDateSCE"), "]"});

        String ENDDATESCE = StringUtil.concat(builder, new Object[]{"attribute[", SimulationUtil.getSchemaProperty(context, "attribute_EndDateSCE"), "]"});

        String STATUS = StringUtil.concat(builder, new Object[]{"attribute[", SimulationUtil.getSchemaProperty(context, "attribute_RunStatus"), "]"});

        StringList objectSelects = new StringList(2);
        objectSelects.add(SELECT_ID); 			    //0
        objectSelects.add("physicalid"); 		//1
        objectSelects.add(SELECT_OWNER); 			//2
        objectSelects.add(SELECT_DESCRIPTION); 		//3
        objectSelects.add(TITLE);					//4
        objectSelects.add(STARTDATESCE);			//5
        objectSelects.add(ENDDATESCE);				//6
        objectSelects.add(STATUS);					//7
        objectSelects.add(SELECT_ORIGINATED); 		//8

        long startTimeLong;
        long endTimeLong;

        MapList jobList = getOwnedJobList(context, objectSelects);

        MapList retList = new MapList();

        if (jobList != null && jobList.size() > 0)
        { //there are Jobs
            jobList.sort(DomainObject.SELECT_ORIGINATED,"descending","date");
            for (int i = 0; i < jobList.size(); i++)
            {
                Map job_map = (Map)jobList.get(i);
                Map tempMap = new HashMap();
                String status = (String)job_map.get(STATUS);
                String startTimeString = (String)job_map.get(STARTDATESCE);
                String endTimeString = (String)job_map.get(ENDDATESCE);
                String remarkString = JobSummaryUtil.getRemarksString(context, status, startTimeString, endTimeString);

                String title = (String)job_map.get(TITLE);
                String description = (String)job_map.get(SELECT_DESCRIPTION);
                String owner = (String)job_map.get(SELECT_OWNER);
                String jobId = (String)job_map.get(SELECT_ID);
                String physicalId = (String)job_map.get("physicalid");

                startTimeLong = 0;
                endTimeLong = 0;

                if (startTimeString != null && !"".equals(startTimeString))
                {
                    startTimeLong = new Date(startTimeString).getTime();
                }
                if (endTimeString != null && !"".equals(endTimeString))
                {
                    endTimeLong = new Date(endTimeString).getTime();
                }

                if (startTimeLong == 0)
                {
                    tempMap.put("startTimeMillis", "");
                }
                else
                {
                    tempMap.put("startTimeMillis", "" + startTimeLong);
                }

                if (endTimeLong == 0)
                {
                    tempMap.put("endTimeMillis", "");
                }
                else
                {
                    tempMap.put("endTimeMillis", "" + endTimeLong);
                }
                tempMap.put("status" , status);
                tempMap.put("startDate", startTimeString);
                tempMap.put("endDate", endTimeString);
                tempMap.put("remarkString", remarkString);
                tempMap.put("title", title);
                tempMap.put("description", description);
                tempMap.put("owner", owner);
                tempMap.put("objectId", jobId);
                tempMap.put("physicalId", physicalId);

                JobDescriptor jd = new JobDescriptor(context, jobId);
                String eedJobId = jd.getFiperJobId();
                tempMap.put("eedJobId", eedJobId);
                String eedServerName = jd.getCosServer();
                if(null==eedServerName) eedServerName="";
                tempMap.put("eedServerName", eedServerName);

                if (description != null && "UploadModel".equals(description))
                {
                    tempMap.put("type", "upload");
                }
                if (description != null && "DownloadModel".equals(description))
                {
                    tempMap.put("type", "download");
                }
                retList.add(tempMap);
            }
            return retList;
        }
        return retList;
    }


	public SimulationJob getJobByName(Context ctx, String name) throws FrameworkException
	{
		// Get the job, from simulation
		String smaSimulationJob = SimulationUtil.getSchemaProperty(ctx, "relationship_SimulationJob");
		String smaSimulationJobType = SimulationUtil.getSchemaProperty(ctx, "type_SimulationJob");	// Get object type
		StringList slObjectSelects = new StringList();
		slObjectSelects.addElement(SELECT_ID);
		slObjectSelects.addElement(SELECT_NAME);
		
		MapList job = getRelatedObjects(ctx, smaSimulationJob, smaSimulationJobType,
							slObjectSelects, null, false, true, (short)1, null, null, 0, null, null, null);
		
		SimulationJob jobObj = null;		
	    if( (job!= null) && (job.size() > 0) )
		{
			for (int i = 0; i < job.size(); i++)	// Should only be one job with this name
			{
				Map jobMap = (Map) job.get(i);
				String jobName = (String) jobMap.get(SELECT_NAME);
				// The first job whose name matches is used, and names are compared with case.
				if (jobName != null && jobName.equals(name))
				{
					String jid = (String) jobMap.get(SELECT_ID);
					jobObj = new SimulationJob(jid);
					break;
				}
			}
		}
		return jobObj;
	}
	
	
	/**
	 *  This method gets all the Simulation Parameters
	 * 
	 * @return MapList : where each map describes one parameter; its "Limit" value,
	 *                   if present, is split into a StringList of its trimmed lines
	 */
	public MapList getParameterList(Context context) throws Exception
	{
		com.matrixone.jdom.Document doc = XmlTableUtil.getDocument(context, getId(context), "attribute_Parameters");
		if (doc == null) {
			return new MapList();
		}

		Element tableElmt = XmlTableUtil.getTable(doc, "ParameterList");
		if (tableElmt == null) {
			return new MapList();
		}
		MapList parameterList = XmlTableUtil.getTableObjectList(tableElmt);

		int size = parameterList.size();
		for (int i = 0; i < size; i++) {
			Map curMap = (Map)parameterList.get(i);
			String limitString = (String)curMap.get("Limit");
			if (limitString != null) {
				// A Limit value is split on newlines, so "a \n b" becomes ["a", "b"]; a "\r" left
				// over from CRLF input is removed by trim.
				String[] limitArry = limitString.split("\n");
				StringList limits = new StringList(limitArry.length);
				for (int j = 0; j < limitArry.length; j++) {
					limits.add(limitArry[j].trim());
				}
				curMap.put("Limit", limits);
			}
			
		}
		return parameterList;
	}
	
	/**
	 *  This method gets the value of a Simulation Parameters
	 * @param String parameterName : name of the parameter
	 * @return String : the value of the parameter
	 */
	public String getParameterValue(Context context, String parameterName)
			throws FrameworkException, Exception {
		com.matrixone.jdom.Document doc = XmlTableUtil.getDocument(context, getId(context), "attribute_Parameters");
		if (doc == null) {
			return null;
		}

		Element tableElmt = XmlTableUtil.getTable(doc, "ParameterList");
		if (tableElmt == null) {
			return null;
		}

		Map curRowMap = XmlTableUtil.getRowObjectMap(tableElmt, "name", parameterName);
		if (curRowMap == null) {
			return null;
		}

		String result = (String)curRowMap.get("Value");
		return result;
	}
	
	/**
	 *  This method sets the value of a Simulation Parameters
	 * @param String parameterName : name of the parameter
	 * @param String value : the new value of the parameter
	 * @return boolean : true if the row was edited
	 */
	public boolean setParameterValue(Context context, String parameterName, String value)
			throws IllegalArgumentException, FrameworkException, Exception {
 
        //Check Modify access
		if (!AccessUtil.hasAccess(context, this , "modify")) {
			String[] tnr;
			try {
				tnr = SimulationUtil.getTNR(context, getObjectId());
			} catch (Exception e) {
				// If the object's type, name and revision cannot be read, the message falls back
				// to "SIMULATION" with empty parts.
				tnr = new String[] {"SIMULATION", "", ""}; 
			}
			throw new Exception(SimulationUtil.getI18NString(context,
					"Error.SetParameter.NoAccess", new Object[] { tnr[0], tnr[1] }));
		} 
		
		//Check if locked
		if (AccessUtil.isLocked(context, getObjectId(), true)) {
			String[] tnr;
			try {
				tnr = SimulationUtil.getTNR(context, getObjectId());
			} catch (Exception e) {
				tnr = new String[] {"SIMULATION", "", ""}; 
			}
			throw new Exception(SimulationUtil.getI18NString(context,
					"Error.SetParameter.Locked", new Object[] { tnr[0], tnr[1] } ));
		}
		com.matrixone.jdom.Document doc = XmlTableUtil.getDocument(context, getId(context),
				"attribute_Parameters");
		Element tableElmt = null;
		if (doc != null) {
			tableElmt = XmlTableUtil.getTable(doc, "ParameterList");
		}
		Element rowElmt = null;
		if (tableElmt != null) {
			rowElmt = XmlTableUtil.getRow(tableElmt, "name", parameterName);
		}

		if (rowElmt == null) {
			throw new IllegalArgumentException(SimulationUtil.getI18NString(context,
					"Error.ParameterNotFound",new Object[] { parameterName }));
		}

		String type = rowElmt.getAttributeValue("type");
		// A row without a type attribute is treated as a string parameter.
		if (type == null) {
			type = "string";
		}

		// For plmobject parameters the value goes through the activity first, and the value it
		// returns is what gets written; a row without a Value child gets an empty one.
		if (type.equalsIgnoreCase("plmobject")) {
			SimulationActivity simAct = new SimulationActivity(getId());
			Element valueElem = rowElmt.getChild("Value");
			if (valueElem != null) {
				value = simAct.updateObjectParameter(context, valueElem.getText(), value);
			} else {
				rowElmt.addContent(new Element("Value"));
			}
		}

		boolean result = XmlTableUtil.editRow(context, null, rowElmt, "Value",
				value, null, null, null);
		// Parameter attributes are checked and the document is saved only when editRow reports a
		// change.
		if (result == true) {
            ParameterUtil.checkParameterAttributes(context, XmlTableUtil.getRowObjectMap(rowElmt), getId(context));

			XmlTableUtil.setDocument(context, getId(context), "attribute_Parameters",
					doc);
		}

		return result;
	}
	
	public String getRunStatus(Context context) throws Exception {		
		// "NoJob" is returned when no job is connected.
		String run_status = "NoJob";
		SimulationJob job = getJob(context);
		if (job != null) {
			run_status = job.getStatus(context);
		}
		return run_status;
	}	
	/**
	 * Checks whether this simulation is up to date.
	 * @param context
	 * @return true if the up-to-date select returns "true"
	 * @throws FrameworkException
	 */
	public boolean isUpToDate(Context context) throws FrameworkException
	{
		String upToDate = getInfo(context,SimulationUtil.getUpToDateSelect());
		return ( "true".equalsIgnoreCase( upToDate ));
	}

	public MapList getSortedJobs(Context context) throws Exception {
		StringList objectSelects = new StringList();
		objectSelects.addElement(SELECT_ID);
		objectSelects.addElement(SELECT_NAME);
		objectSelects.addElement(SELECT_ORIGINATED);
		MapList jobList = super.getRelatedObjects(context, SimulationUtil
				.getSchemaProperty(context, "relationship_SimulationJob"),
				"*", objectSelects, null, false, true, (short) 1, null, null, 0, null, null, null);
		jobList.sort(SELECT_ORIGINATED, "descending", "date");
		return jobList;
	}
	//Saves the related documents (Input and Output) of the source object
	//and their versions into the given document
	public void saveDocInfoForJob(Context context,String sourceId,String jobId,com.matrixone.jdom.Document doc) throws Exception {
		try{
		    //get simulation object type that is not activity type
		    String relProperty = SimulationUtil.getSchemaProperty(context,"relationship_LatestVersion");
		    String relInputProperty = SimulationUtil.getSchemaProperty(context,"relationship_SimulationInput");
		       String relOutputProperty = SimulationUtil.getSchemaProperty(context,"relationship_SimulationOutput");
		        String propSimuType = SimulationUtil.getSchemaProperty(context,"type_Simulation");
		        String propAct = SimulationUtil.getSchemaProperty(context,"type_SimulationActivity");
		        String name = "";
		 		DomainObject jobObj = new DomainObject();
		 		jobObj.setId(jobId);
		    if(doc != null)  {
		    	Element root = doc.getRootElement(); 
		    	Element eleInput = new Element("Input");
		    	Element eleOutput = new Element("Output");
		    	DomainObject dob=new DomainObject();
		    	dob.setId(sourceId);
		    	String type = dob.getInfo(context,"type");
		    	if(type.equalsIgnoreCase(propSimuType)){
		    		name = dob.getName();
		    	}
		    	// A Simulation source becomes a new Process element under the root; an activity
		    	// source gets its Documents added to the matching SimulationActivity under
		    	// Activities.
		    	if(type.equalsIgnoreCase(propSimuType)){
		    		Element eleChild = new Element("Process");
			    	root.addContent(eleChild);
			    	eleChild.setAttribute("id", sourceId);
			        eleChild.setAttribute("Name", name);
			    	
			        Element eleParent = new Element("Documents");
			        eleChild.addContent(eleParent);
			    	eleParent.addContent(eleInput);
			    	eleParent.addContent(eleOutput);
		    	}else if(type.equalsIgnoreCase(propAct)){
		    		Element propsElem = root.getChild("Activities");
		    		// This assumes the root already has an Activities child.
		    		List nodelList = propsElem.getChildren("SimulationActivity");
		    		
		    		if(nodelList!=null){
		    			for(int i=0;i<nodelList.size();i++){
		    				
		    				Element temp = (Element) nodelList.get(i);
		    				if(temp.getAttributeValue("id").equalsIgnoreCase(sourceId)){
		    					Element eleParent = new Element("Documents");
		    					temp.addContent(eleParent);
		    					eleParent.addContent(eleInput);
		    					eleParent.addContent(eleOutput);
		    				}
		    				
		    			}
		    		}
		    	}
		    	
		    	StringList slObjectSelects = new StringList(3);
		    	slObjectSelects.addElement(SELECT_ID);
		    	slObjectSelects.addElement(SELECT_NAME);
		    	slObjectSelects.addElement(SELECT_TYPE);
		    	
		    	
		    	// A recursion level of 0 follows SimulationInput links through all levels, not
		    	// only the first.
		    	MapList inputList = dob.getRelatedObjects(context, relInputProperty,
 						"*", slObjectSelects, null, false, true, (short)0, "", "", 0);
		    	for(int i=0;i<inputList.size();i++){
		    		Map dataMap = (Map) inputList.get(i);
		    		String objectId = (String)dataMap.get(SELECT_ID);
		    		Element ele = new Element("Document");
		    		eleInput.addContent(ele);
		    		ele.setAttribute("id", objectId);
		    		DomainObject temp = new DomainObject(objectId);
		    		// Each input document's LatestVersion targets are listed as DocumentVersion
		    		// children.
		    		MapList docList  = temp.getRelatedObjects(context, relProperty,
		 						"*", slObjectSelects, null, false, true, (short)0, "", "", 0);
		    		for(int j=0;j<docList.size();j++){
		    			Map docMap = (Map) docList.get(j);
		    			String docId = (String)docMap.get(SELECT_ID);
		    			Element ele1 = new Element("DocumentVersion");
		    			ele.addContent(ele1);
		    			ele1.setAttribute("id",docId);
		    		}
		    	}
		    	MapList outputList = dob.getRelatedObjects(context, relOutputProperty,
 						"*", slObjectSelects, null, false, true, (short)0, "", "", 0);
		    	for(int i=0;i<outputList.size();i++){
		    		Map dataMap = (Map) outputList.get(i);
		    		String objectId = (String)dataMap.get(SELECT_ID);
		    		Element ele = new Element("Document");
		    		eleOutput.addContent(ele);
		    		ele.setAttribute("id", objectId);
		    		
		    		DomainObject temp = new DomainObject(objectId);
		    		MapList docList  = temp.getRelatedObjects(context, relProperty,
		 						"*", slObjectSelects, null, false, true, (short)0, "", "", 0);
		    		for(int j=0;j<docList.size();j++){
		    			Map docMap = (Map) docList.get(j);
		    			String docId = (String)docMap.get(SELECT_ID);
		    			Element ele1 = new Element("DocumentVersion");
		    			ele.addContent(ele1);
		    			ele1.setAttribute("id",docId);
		    		}
		    	}
		    }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Checks whether this object is of kind SIMULATIONS.
	 * @return true if it is, false otherwise
	 */

	public boolean isNewV6ISightSimulation(Context context)  throws FrameworkException, SAXException, ParserConfigurationException, IOException
	{
		String propSIMULATIONS = SimulationUtil.getSchemaProperty(context,"type_SIMULATIONS");
		StringList slSimTypes = new StringList (propSIMULATIONS);
		// Kind-of matching means subtypes of the SIMULATIONS type count as well.
		if(SimulationUIUtil.checkifBOisKindOF(context, this, slSimTypes, null)){
			return true;
		} else {
			return false;
		}
	}
		
	//External Reference
	//-------------------
	public String updateActivityObjectId(Context context, String oldChildId, String newChildId) throws Exception {
		String newId = null;
		SimulationActivity oldChild = new SimulationActivity(oldChildId);
		SimulationActivity newChild = new SimulationActivity(newChildId);
		String oldChildInternalId = oldChild.getInternalId(context);
		String newChildInternalId = newChild.getInternalId(context);
		try{
			String oldDefinition = getAttributeDefinition(context);
			// replaceAll reads the old internal id as a regular expression, and replaces every
			// place it occurs in the Definition text, not only the activity's own element.
			String newDefinition = oldDefinition.replaceAll(oldChildInternalId, newChildInternalId);
			setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), newDefinition);
			newId = "Updated";
		} catch (Exception ex) {
			// Failures come back as the exception message rather than being thrown, so callers
			// tell success apart by the value "Updated".
			newId = ex.getMessage();
		}
		return newId;
	}
	
	@Deprecated
	public String connectReferencedObject(Context ctx,  String objectId) {
		return createSimulationDataConnection(ctx, objectId);
	}
	
	@Deprecated
	public String connectReferencedObject(Context ctx,  String objectId, String direction) {
		return createSimulationDataConnection(ctx, objectId, direction);
	}
	
	/**
	 * 
	 * @param ctx
	 * @param objectId ID of the object to connect
	 * @return ID of the Simulation Data object connecting the specified object or the empty string if none
	 */
	public String createSimulationDataConnection(Context ctx,  String objectId) {
		return createSimulationDataConnection(ctx, objectId, null);
	}
	/**
	 * Connects an object to this simulation through a Simulation Data object
	 * @param ctx
	 * @param objectId
	 * @param direction
	 * @return ID of the Simulation Data object connecting the specified object or the empty string if none
	 */
	public String createSimulationDataConnection(Context ctx,  String objectId, String direction) {
		try {
			// A null or empty id, and the literal text "null", all mean there is nothing to
			// connect.
			if (objectId == null || objectId.equals("") || objectId.equals("null")) return "";
			// An empty direction is passed on as null, so both mean no direction.
			if ( direction!=null && direction.isEmpty() ) direction = null;
			return SimulationDataUtil.createConnection( ctx, getObjectId(), objectId, direction);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Adds a sequence flow element for the "activityId" object to the Definition
	 * attribute of this simulation object.
	 * @param context
	 * @param activityId
	 */
	private void correctDefinitionAttribute(Context context, String activityId) throws Exception {
		if (null == activityId || "".equals(activityId))
			return;
		Document doc = XmlTableUtil
				.parseattributeXML(getAttributeDefinition(context));
		org.w3c.dom.Element root = doc.getDocumentElement();
		// Set the first child if none is set yet
		String sFirstActId = root.getAttribute("firstChildID");
			if (null == sFirstActId || "".equals(sFirstActId))
				root.setAttribute("firstChildID", activityId);
		String rootEleLevel = root.getTagName();
		// create new element
		org.w3c.dom.Element sequenceFlowsElement, sequenceElement;
		sequenceElement = doc.createElement("SequenceFlow");
		sequenceElement.setAttribute("executionMode", "always");
		sequenceElement.setAttribute("fromFlowItemID", activityId);

		List nodeList = null;
		org.w3c.dom.Element eleChild = null;
		Node eletemp = null;
		// A FlowItem root with no SequenceFlows gets one that holds only the new flow, and is
		// saved straight away because there is no open flow to link.
		if (rootEleLevel.equalsIgnoreCase("FlowItem")) {
			sequenceFlowsElement = W3CUtil.getChildElement(root,
					"SequenceFlows");
			if (sequenceFlowsElement == null){
				sequenceFlowsElement = doc.createElement("SequenceFlows");
				org.w3c.dom.Element el1 = null;
				NodeList childNodes = root.getChildNodes();
				// insert the new SequenceFlows before the first child element
				for(int i=0;i<childNodes.getLength() && el1==null;i++){
					Node node = childNodes.item(i);
			        if(node.getNodeType() == Node.ELEMENT_NODE){
			            el1 = (org.w3c.dom.Element)node;
			        }
				}
				
				if(el1!=null)
				root.insertBefore(sequenceFlowsElement, el1);
				else
				root.appendChild(sequenceFlowsElement);
				sequenceFlowsElement.appendChild(sequenceElement);
				W3CUtil.saveXMLIntoAttribute(context, this, "Definition", doc);
				return;
			}
			else {
				eleChild = W3CUtil.getChildElement(root,
				"SequenceFlows");
				nodeList = W3CUtil.getChildElements(eleChild, "SequenceFlow");
			}
		} else {
			eleChild = W3CUtil.getChildElement(root, "SequenceFlows");
			if (eleChild == null) {
				eleChild = doc.createElement("SequenceFlows");
				root.appendChild(eleChild);
			}
			nodeList = W3CUtil.getChildElements(eleChild, "SequenceFlow");
		}

		// Find the first SequenceFlow that has no toFlowItemID; this is the open end of the chain
		// that the new activity is linked to.
		Node node1 = null;
		Node refNode = null;
		for (int i = 0; i < nodeList.size(); i++) {
			/*
			 * find the first flow that has no "toFlowItemID"
			 */
			node1 = (Node) nodeList.get(i);
			NamedNodeMap nodemap = node1.getAttributes();
			String toFlowItemID = null;
			Node toNode = nodemap.getNamedItem("toFlowItemID");
			if (null != toNode) {
				toFlowItemID = nodemap.getNamedItem("toFlowItemID")
						.getNodeValue();
			}
			if (null == toFlowItemID) {
				refNode = node1;
				if (refNode != null && eletemp == null) {
					eletemp = refNode.getParentNode();
					break;
				}
			}
		}
		// The open flow is pointed at actid and then moved behind the new flow, so the new open
		// flow comes before it in the element order.
		int nodeListSize = nodeList.size();
		// link the open flow to the current activity and put the new flow before it
		if (nodeListSize > 0) {
			// This assumes at least one listed flow had no toFlowItemID; if every flow is closed,
			// refNode and eletemp are still null here.
			NamedNodeMap nodeMap = refNode.getAttributes();
			Node toFlowItemIDAttr = doc.createAttribute("toFlowItemID");
			toFlowItemIDAttr.setNodeValue(activityId);
			nodeMap.setNamedItem(toFlowItemIDAttr);
			Node n1 = refNode;
			eletemp.removeChild(refNode);
			eletemp.appendChild(sequenceElement);
			eletemp.appendChild(n1);
		}
		if (nodeListSize == 0)
			eleChild.appendChild(sequenceElement);
		W3CUtil.saveXMLIntoAttribute(context, this, "Definition", doc);
	}
	
	/**
	 * Connects a simulation activity object to this simulation and gives it the next sequence number
	 * @param context
	 * @param childId
	 * @return the name of the new relationship
	 * @throws FrameworkException
	 */
	public String addActivity(Context context, String childId) throws FrameworkException
	{
		String sequenceAttrName = SimulationUtil.getSchemaProperty(context,"attribute_Sequence");
		String sequenceSelect = SimulationUtil.getAttributeSelect(context,"attribute_Sequence");
		String schemaRelationshipName = SimulationUtil.getSchemaProperty(context,"relationship_SimulationActivity");
		
		StringList busSelects = new StringList(1);
		busSelects.add(sequenceSelect);
		MapList relatedActivities = this.getRelatedObjects( context, schemaRelationshipName, "*", null, busSelects, false, true, (short)1, null, null, 0, null, null, null);
		
		// The search for the next sequence number starts at the count of related activities, so
		// the new number is at least one past that count even when no stored sequence is higher.
		int seq = relatedActivities.size();
		for( Iterator iter = relatedActivities.iterator(); iter.hasNext(); )
		{
			String actSeq; 
			
			Map acts = (Map)iter.next();
			actSeq = (String)acts.get(sequenceSelect);
			if(null != actSeq &&  0 < actSeq.length() ) 
			{
				int m,n;
				// A non-numeric Sequence value throws NumberFormatException here, before any
				// transaction is started.
				n = Integer.parseInt(actSeq);
				
				// Values below 1024 hold the plain sequence number and are compared as they stand.
				if(1024 > n)
				{
					if(n > seq)
						seq = n;
				}
				else
				{
					// the low 10 bits hold the sequence number
					m = n - (n>>10)*1024;
					if(m > seq)
						seq = m;
				}
			}
		}
		try
		{
			// The relationship, its Sequence value and the Definition update share one
			// transaction, so a FrameworkException from any of them aborts all of them.
			ContextUtil.startTransaction(context, true);
			DomainRelationship rel =
			    addToObject(context,
			    		new RelationshipType(schemaRelationshipName),
			            childId);
			
			seq+=1;
			// The new sequence number is stored both above and below bit 10, so seq 4 is written
			// as 4*1024 + 4 = 4100 and reads back as 4 through the low-bit decoding above.
			String str = Integer.toString( 1024*seq + seq );
			rel.setAttributeValue(context, sequenceAttrName, str );
		
			// A failure while updating the Definition is only printed, so the activity stays
			// connected and the transaction still commits.
			try {
	            // The flow is written for the activity id held by this object (set through
	            // setActId), not for childId, so setActId must be called before this method for
	            // the flow to name the new activity.
	            this.correctDefinitionAttribute(context, actid);
	            }
	            catch (Exception e)
				{
	            		System.out.println("ERROR : FAILED SETTING DEFINITIONATTRIBUTE FOR PLM 2.0 DATA MODEL");
				}
			ContextUtil.commitTransaction(context);
			return rel.getName();
		}
		catch(FrameworkException fe)
		{
			ContextUtil.abortTransaction(context);
			throw fe;
		}
	}
		/**
		 * Method used for adding activity+ Sequence flow
		 * Previous Activity Id is available
		 * Next Activity is available
		 * None is available
		 * 
		 * */
		public String addActivityWithSequence(Context context, String winSpinId,
				String flows, String prevActivityId, String nextyActivityId)
				throws FrameworkException {
			String sequenceSelect = SimulationUtil.getAttributeSelect(context,
					"attribute_Sequence");
			String schemaRelationshipName = SimulationUtil.getSchemaProperty(
					context, "relationship_SimulationActivity");

			StringList busSelects = new StringList(1);
			busSelects.add(sequenceSelect);
			this.getRelatedObjects(context,
					schemaRelationshipName, "*",
					null, busSelects, false, true, (short) 1, null, null, 0, null, null, null);

			try {
				ContextUtil.startTransaction(context, true);
				DomainRelationship rel = addToObject(context, new RelationshipType(
						schemaRelationshipName), winSpinId);

				// When flows is "false" only the connection is committed, without sequence flows.
				if ("false".equals(flows)) {
					ContextUtil.commitTransaction(context);
					return rel.getName();
				}
				try {
					updateSequenceFlowDefinition(context, actid, prevActivityId,
							nextyActivityId);
				} catch (Exception e) {
					System.out
							.println("ERROR : FAILED SETTING DEFINITIONATTRIBUTE FOR PLM 2.0 DATA MODEL");

				}
				ContextUtil.commitTransaction(context);
				return rel.getName();
			} catch (FrameworkException fe) {
				ContextUtil.abortTransaction(context);
				throw fe;
			}
		}

		/* For creating the sequence flow among 
		 * Previous Activity Id is available
		 * Next Activity is available
		 * None is available
		 * 
		 * */
		private void updateSequenceFlowDefinition(Context context,
				String activityId, String prevAId, String nextId)throws Exception {
			
			if (null == activityId || "".equals(activityId))

				return;
			Document doc = XmlTableUtil
					.parseattributeXML(getAttributeDefinition(context));
			org.w3c.dom.Element root = doc.getDocumentElement();
			// Each branch assumes prevAId and nextId are not null; a null value throws before any
			// branch is chosen.
			if (nextId.isEmpty() && !prevAId.isEmpty()) {
				correctDefinitionAttribute(context, actid);
			}  else if (prevAId.isEmpty() && !nextId.isEmpty()) {//Create the new flow between the currentact and next
				String sFirstActId = root.getAttribute("firstChildID");
				// If the next activity is the first one, make the current activity the first
				if (sFirstActId.equals(nextId)) {
					root.setAttribute("firstChildID", activityId);
					String rootEleLevel = root.getTagName();
					// create new element
					org.w3c.dom.Element sequenceFlowsElement, sequenceElement;
					sequenceElement = doc.createElement("SequenceFlow");
					sequenceElement.setAttribute("executionMode", "always");
					sequenceElement.setAttribute("fromFlowItemID", activityId);
					sequenceElement.setAttribute("toFlowItemID", sFirstActId);
					sequenceFlowsElement = W3CUtil.getChildElement(root,
							"SequenceFlows");
					// This assumes the root already has a SequenceFlows child element.
					sequenceFlowsElement.appendChild(sequenceElement);
					W3CUtil.saveXMLIntoAttribute(context, this, "Definition", doc);
				}
			}
			else if (prevAId.isEmpty() && nextId.isEmpty()) {// Create the new flow if neither is given
				String sFirstActId = root.getAttribute("firstChildID");
					if (null == sFirstActId || "".equals(sFirstActId))
						root.setAttribute("firstChildID", activityId);
				
				org.w3c.dom.Element sequenceElement;
				sequenceElement = doc.createElement("SequenceFlow");//Creating an element
				sequenceElement.setAttribute("executionMode", "always");
				sequenceElement.setAttribute("fromFlowItemID", activityId);
				
				/**for getting the SequenceFlows element*/
				org.w3c.dom.Element sequenceFlowsElement = W3CUtil.findElement(root, ".//SequenceFlows");
				if(sequenceFlowsElement == null){
					sequenceFlowsElement = doc.createElement("SequenceFlows");
					root.appendChild(sequenceFlowsElement);
				}
				sequenceFlowsElement.appendChild(sequenceElement);
				W3CUtil.saveXMLIntoAttribute(context, this, "Definition", doc);
			} else if (!prevAId.isEmpty() && !nextId.isEmpty()) {
				// Insert the current activity between the previous and the next one
				org.w3c.dom.Element sequenceFlowsElement, sequenceElement;
				String otherAId = null;
				sequenceFlowsElement = W3CUtil.getChildElement(root,
						"SequenceFlows");
				W3CUtil.getChildElements(sequenceFlowsElement,
						"SequenceFlow");
				// Finds the flows that leave the previous activity; the one that ends at nextId is
				// split in two, prev -> current and current -> next.
				List seqNodeList = W3CUtil.findElements(root,
						".//SequenceFlows/SequenceFlow[@fromFlowItemID='"
								+ prevAId + "']");
				org.w3c.dom.Element nodetoUpdate = null;
				for (org.w3c.dom.Element node : (List<org.w3c.dom.Element>) seqNodeList) {
					if (nextId.equals(node.getAttributes().getNamedItem(
							"toFlowItemID").getNodeValue())) {
						nodetoUpdate = node;
						break;
					}
				}
				// If no flow runs from prevAId to nextId, nodetoUpdate is null at this point.
				otherAId = nodetoUpdate.getAttributes()
						.getNamedItem("toFlowItemID").getNodeValue();
				nodetoUpdate.getAttributes().getNamedItem("toFlowItemID")
						.setTextContent(activityId);
				sequenceElement = doc.createElement("SequenceFlow");
				sequenceElement.setAttribute("executionMode", "always");
				sequenceElement.setAttribute("fromFlowItemID", activityId);
				sequenceElement.setAttribute("toFlowItemID", otherAId);
				sequenceFlowsElement.appendChild(sequenceElement);
				W3CUtil.saveXMLIntoAttribute(context, this, "Definition", doc);
			}
		}

		
	public void addGateway(Context context, String objectId) throws FrameworkException {
		try {
			this.correctDefinitionAttribute(context, objectId);
	            }
	            catch (Exception e)
				{
	            		System.out.println("ERROR : FAILED SETTING DEFINITIONATTRIBUTE FOR PLM 2.0 DATA MODEL");
				}
        // The commit follows a failed Definition update too, and this method starts no transaction
        // of its own.
        ContextUtil.commitTransaction(context);
	}

	public boolean disconnectReferencedObject( Context context, String objectId) {

		
		// Only a Simulation Data connection to objectId is looked up; with none found there is
		// nothing to remove, so the result is true.
		String connectionId= SlmUtil.getConnectionIDfromUUID(context, getObjectId(), objectId, RELATIONSHIP_SIMULATION_DATA, "*", true);
		if( connectionId != null && connectionId.length() > 0 ) 
		{
			boolean objectIdDeleted = false;
			try {
				ContextUtil.startTransaction(context, true);
				DomainRelationship.disconnect(context, connectionId);
				// The simulation is marked out of date in the same transaction as the disconnect,
				// so a failure in either one undoes both and returns false.
				ImpactUtil.setObjectOutOfDate(context, getId(context));
				ContextUtil.commitTransaction(context);
				objectIdDeleted = true;				
			} catch (Exception e) {
				ContextUtil.abortTransaction(context);
			}
			return objectIdDeleted;
		}
		return true;
	}
	public String getInternalId(Context context) throws Exception{
		com.matrixone.jdom.Document doc = XmlTableUtil.getDocument(context, getId(context), "attribute_Definition");
		if (doc == null) {
			// Without a readable Definition the object id stands in for the internal id.
			return getId();
		}
		Element rootElmt = doc.getRootElement();
		if (rootElmt == null) {
			return getId();
		}
		return rootElmt.getAttributeValue("id");
	}

	/**
	 * Program form: creates on the simulation args[0] a category for each category name that
	 * follows.
	 * @return for each new category, its id and the name of its relationship, separated by "|"
	 */
	public static StringList createCategories(Context context, String[] args) throws Exception {
		SIMULATIONS simulation = new SIMULATIONS(args[0]);
		StringList categoryNames = SimulationCategory.getCategoryNames(context);
		StringList categoryTypes = SimulationCategory.getCategoryTypes(context);
		StringList created = new StringList();
		for (int i = 1; i < args.length; i++) {
			if (!categoryNames.contains(args[i])) {
				throw new IllegalArgumentException(SimulationUtil.getI18NString(context,
						"Error.CategoryNotFound", new Object[] { args[i] }));
			}
			String categoryType = (String) categoryTypes.get(categoryNames.indexOf(args[i]));
			created.add(simulation.createCategory(context, categoryType, args[i]));
		}
		return created;
	}
}
