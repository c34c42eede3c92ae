package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * The <code>Execution Services</code> class defines helper static functions that
 * are used by the attributes import and export methods via JPO.
 *
 */
public final class ExecutionServices {
	
    /**
     * The default constructor.
     */
    private ExecutionServices() {
    	// Not implemented.
    }

	/**
	 * It generates an XML data in a XML string format which represents the full
	 * list of associated attribute groups attached to a given simulation activity,
	 * such as:
	 *   </code>&lt;Attributes&gt;
	 *      &lt;Attribute &gt;
	 *         &lt;Name&gt;…&lt;/Name&gt;
	 *         &lt;Type&gt;...&lt;/Type&gt;
	 *         &lt;Length&gt;...&lt;/Length&gt;
	 *         &lt;Value&gt;...&lt;/Value&gt;
	 *      &lt;/Attribute&gt;
	 *   &lt;/Attributes&gt;</code>
	 *   
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param simulationActivityId
	 *            the object id of related simulation activity
	 * @throws Exception
	 *             if operation fails
	 */
	public static String exportAttributesForExecution(Context context, String simulationActivityId) throws Exception {
		// Same as the three-argument form, with edited attribute groups not treated as an error.
		return exportAttributesForExecution(context, simulationActivityId, false);
	}

    /**
	 * It generates an XML data in a XML string format which represents the full
	 * list of associated attribute groups attached to a given simulation activity,
	 * such as:
	 *   </code>&lt;Attributes&gt;
	 *      &lt;Attribute &gt;
	 *         &lt;Name&gt;…&lt;/Name&gt;
	 *         &lt;Type&gt;...&lt;/Type&gt;
	 *         &lt;Length&gt;...&lt;/Length&gt;
	 *         &lt;Value&gt;...&lt;/Value&gt;
	 *      &lt;/Attribute&gt;
	 *   &lt;/Attributes&gt;</code>
	 *   
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param simulationActivityId
	 *            the object id of related simulation activity.
	 * @param waitForEditedObjects
	 *            true if an error must be raised if any attribute group is EDITED.
	 * @throws Exception
	 *             if operation fails
	 */
    public static String exportAttributesForExecution(Context context, String simulationActivityId, 
						boolean waitForEditedObjects) throws Exception {

		// The raw attribute XML is then passed through the AttributeGroup JPO, which adds
		// translation data. The JPO result is what gets returned.
		String outXmlStringData = (new SimulationActivity(simulationActivityId)).getAttributesForExecution(context, waitForEditedObjects);
		
		Map mParms = new HashMap();
		mParms.put("attrXml", outXmlStringData);
		
		// The JPO receives its arguments packed as a map under "attrXml" and must return a String.
		outXmlStringData = (String)JPO.invoke(context, "jpo.simulation.AttributeGroup", null, "addTranslationData", JPO.packArgs(mParms), String.class);
		
		return outXmlStringData;
    }

	/**
	 * It updates the full list of associated attribute groups attached to a given
	 * simulation activity with the data provided by the full list of input
	 * attributes. The XML structure corresponds to the structure described in the
	 * {@link #exportAttributesForExecution(Context, String)} method header (with the
	 * appropriate <code>Value</code> tag).
	 *   </code>&lt;Attributes&gt;
	 *      &lt;Attribute &gt;
	 *         &lt;Name&gt;…&lt;/Name&gt;
	 *         &lt;Type&gt;...&lt;/Type&gt;
	 *         &lt;Length&gt;...&lt;/Length&gt;
	 *         &lt;Value&gt;...&lt;/Value&gt;
	 *      &lt;/Attribute&gt;
	 *   &lt;/Attributes&gt;</code>
	 *   
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param simulationActivityId
	 *            the object id of related simulation activity
	 * @param sAttributesXml
	 *            the 'attributes' XML formatted data to update the related
	 *            simulation activity attributes
	 * @param processStatus
	 * 			  the execution return code (failed e.g.)
	 * @throws IllegalArgumentException
	 *             if any input argument is wrong
	 * @throws Exception
	 *             if operation fails
	 */
    public static String importAttributesXml(Context context, String simulationActivityId, String sAttributesXml,
			String processStatus) throws IllegalArgumentException, Exception {
		
    	// Same as the full form, with the input row order not enforced.
    	return importAttributesXml(context, simulationActivityId, false, sAttributesXml, processStatus);
    }

	/**
	 * It updates the full list of associated attribute groups attached to a given
	 * simulation activity with the data provided by the full list of input
	 * attributes. The XML structure corresponds to the structure described in the
	 * {@link #exportAttributesForExecution(Context, String)} method header (with the
	 * appropriate <code>Value</code> tag).
	 *   </code>&lt;Attributes&gt;
	 *      &lt;Attribute &gt;
	 *         &lt;Name&gt;…&lt;/Name&gt;
	 *         &lt;Type&gt;...&lt;/Type&gt;
	 *         &lt;Length&gt;...&lt;/Length&gt;
	 *         &lt;Value&gt;...&lt;/Value&gt;
	 *      &lt;/Attribute&gt;
	 *   &lt;/Attributes&gt;</code>
	 *   
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param simulationActivityId
	 *            the object id of related simulation activity
	 * @param  keepRowsOrder
	 * 			  warranty to maintain the input attributes order as output
	 * @param sAttributesXml
	 *            the 'attributes' XML formatted data to update the related
	 *            simulation activity attributes
	 * @param processStatus
	 * 			  the execution return code (failed e.g.)
	 * @throws IllegalArgumentException
	 *             if any input argument is wrong
	 * @throws Exception
	 *             if operation fails
	 */
    public static String importAttributesXml(Context context, String simulationActivityId,
    						boolean keepRowsOrder, String sAttributesXml,
			String processStatus) throws IllegalArgumentException, Exception {

		/* connect the existing docs of the ImportRules with their attribute groups before updating them */
		connectExistingDocsWithRelatedAttributeGroups(context, simulationActivityId);
		
		// Runs only after the connection step above has processed every ImportRules entry. Any
		// exception there stops the import.
		String outXmlStringData = (new SimulationActivity(simulationActivityId))
				.importAttributesFromExecution(context, keepRowsOrder, sAttributesXml, processStatus);
		
		return outXmlStringData;
    }
    

	/**
	 * It connects existing documents with their simulation data.
	 * 
	 * @param context
	 * 			  Matrix context object
	 * @param strObjectId
	 * 			  the object id
	 * 
	 * @throws Exception if something fails
	 */
    private static void connectExistingDocsWithRelatedAttributeGroups(Context context, String strObjectId) throws Exception {
        // Get the Attribute_Definition field from job
    	String jobPropValue = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
        // Reads every ImportRules rule stored in the object's Definition attribute. A null map
        // name is passed on as is.
        String importAction = "ImportRules";
        String importMapName = null;
        MapList ruleMapList = null;
        String fileId = null;
        String relationshipId = SimulationUtil.getSchemaProperty( context, "relationship_SimulationData" );
        String attrGroupType = SimulationUtil.getSchemaProperty( context,"type_SimulationAttributeGroup" );
        String mapId = null;

        ruleMapList = ImportExportServices.getAllRules(context, strObjectId, jobPropValue, importAction, importMapName);

        for( int lCount=0, lSize = ruleMapList.size(); lCount<lSize; lCount++ ){
        	HashMap existingMap = (HashMap)ruleMapList.get(lCount);
        	
        	// Rules without a referenceId have no file to anchor to and are skipped.
        	fileId = (String) existingMap.get("referenceId");
        	if( fileId == null )
        		continue;
        	
        	// this relationship is to FILE. we need a relationship to PLMObject ID (and not documents ID)
        	mapId = SlmUtil.getPLMObjectIDfromUUID(context, strObjectId, fileId, relationshipId, "*", true);

        	
        	// create the export_map attributes with the existing AGs connected to this RefID
        	String attrGroupIDs = (String) existingMap.get("attributeGroups");
        	// Rules with no "attributeGroups" entry get no JPO call.
        	if( attrGroupIDs!=null ){
        		// Ids are ';'-separated and trimmed. For example, "a; b" becomes "a" and "b". The
        		// empty strings produced by "a;;b" are also looked up.
        		String[] strGroupIds = attrGroupIDs.split(";");
        		int attrGroupIdsNo = strGroupIds.length;

        		String[] strAttrGroupOIDS = new String[attrGroupIdsNo];
        		String strTemp = null;
        		String attrGroupId = null;

        		for( int inc=0; inc<attrGroupIdsNo; inc++ ){
        			strTemp = ((String)strGroupIds[inc]).toString().trim();
        			attrGroupId = SlmUtil.getPLMObjectIDfromUUID(context, strObjectId, strTemp, relationshipId, attrGroupType, true);
        			// When no PLM object is found for a UUID, the UUID itself is passed on. The
        			// array therefore keeps one entry per input id, in input order.
        			if( attrGroupId==null || "".equals(attrGroupId))
        				strAttrGroupOIDS[inc] = strTemp;
        			else
        				strAttrGroupOIDS[inc] = attrGroupId;
        		}
        		
        		// so far we have the PLM ID for simulation data and for all AGs!
        		Map mParms = new HashMap();
        		// The JPO receives the simulation data's PLM id and the group ids, with one call
        		// for each rule.
        		mParms.put("objectId", mapId);  		
        		mParms.put("attributeGroupsOIDs", strAttrGroupOIDS);
        		Boolean isAttributeGroupAdded = (Boolean)JPO.invoke(context, "jpo.simulation.AttributeGroup", null, "addAttributeGroups", JPO.packArgs(mParms), Boolean.class);
        	}
         }    	
    }
    
}
