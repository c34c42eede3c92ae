package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ContentE6WServices extends E6WServicesBase
{

	/**
	 * This method prepares the list of contents which will be displayed on the Simulation Folder Content detail page.
	 * @param context
	 * @param paramMap paramMap should contain the following Key-value pairs
	 *          containerId -> this is the Id of the selected container in the left part of the Page
	 *          SIMULATIONId -> this is the Id of the Simulation object
	 *          expandLevel -> the expansion level below the container
	 * @return MapList of contents
	 */
	public static MapList getContents(Context context, Map paramMap) throws Exception {

		//getting SIMULATION DomainObject
		String simulationId = (String)paramMap.get("SIMULATIONId");
		DomainObject dobj_SIMULATION = DomainObject.newInstance(context, simulationId);
		
		//getting objects connected with IO relationship
		String objectSelects = "id";
		String relationshipSelects = "name[connection]";
		StringList getIORelatedObjects = new StringList(objectSelects);
		StringList getIORelatedRelObjects = new StringList(relationshipSelects);
	    // Expands only one level from the Simulation, following relationships in the "to"
	    // direction, so each row is a directly connected IO object; objects reached by both
	    // relationships appear once per connection.
	    MapList simulationIOAllContents = dobj_SIMULATION.getRelatedObjects( context, RELATIONSHIP_SIMULATION_INPUT+","+RELATIONSHIP_SIMULATION_OUTPUT, DomainConstants.QUERY_WILDCARD, getIORelatedObjects, getIORelatedRelObjects, false, true, (short)0, (String)null, (String)null, 0);
	    Map mapContents;
		String objId, connection;	
		//preparing the contents for which IO mode should fetched from the objects connection to the Simulation.
		HashMap<String, String> inoutContents = new HashMap<String, String>();
	    for(Object simulationUneamableIOObjects: simulationIOAllContents){	   	
	    	 mapContents = (Map)simulationUneamableIOObjects;
	    	 objId = (String)mapContents.get("id");
	    	 connection = (String)mapContents.get("name[connection]");
	    	 // An object with both an Input and an Output connection is listed twice; a row whose
	    	 // relationship differs from the mode already recorded for its id marks it InputOutput.
	    	 if(inoutContents.containsKey(objId) && !inoutContents.get(objId).equals(connection.equals(SimulationConstants.RELATIONSHIP_SIMULATION_INPUT) ? "Input" : "Output")){
	    		 inoutContents.put(objId, "InputOutput");
	    	 }else if(connection.equals(SimulationConstants.RELATIONSHIP_SIMULATION_INPUT)){
	    		 inoutContents.put(objId, "Input");
	    	 }else{
	    		 inoutContents.put(objId, "Output");
	    	 }
	    }

		//getting step1: All the connected content of simulation
		//			   define the relationship selection
		String[] chRelToLoopThrough = {RELATIONSHIP_SIMULATION_CATEGORY,
									RELATIONSHIP_SIMULATION_SUB_FOLDER,
									RELATIONSHIP_SIMULATION_CONTENT_OWNED,
									RELATIONSHIP_SIMULATION_CONTENT_REFERENCED,
				 					DomainConstants.RELATIONSHIP_SUBVAULTS,
				 					DomainConstants.RELATIONSHIP_VAULTED_OBJECTS,
				 					DomainConstants.RELATIONSHIP_LINKED_FOLDERS};

		String containerId = (String)paramMap.get("containerId");

		// Admin-configured relationships widen the expansion beyond the fixed list above.
		String adminSettingCustomRelatiois = SimulationContentUtil.getCustomRelationships(context,
				"smaSimulationCentral.Content.Custom.Relationships");

		String exportedObjectsRel = SimulationContentUtil
				.getCustomRelationships(context,
						"smaSimulationCentral.Range.ExportBO.Relationship");

		String relationships = SlmUtil.getCommaSeparatedStringForStringArray(chRelToLoopThrough);
		// Custom and export relationships are appended only when the admin property yields a
		// non-empty string, so the pattern never ends with a stray comma.
		if(!adminSettingCustomRelatiois.equals("")){
			relationships = relationships + "," + adminSettingCustomRelatiois;
		}
		if(!exportedObjectsRel.equals("")){
			relationships = relationships + "," + exportedObjectsRel;
		}
		//define the busSelect list to be returned
		String strArr[] = {
				"physicalid",
				"cestamp",
				"type",
				"name",
				"revision",
				SELECT_ATTRIBUTE_TITLE,
				"description",
				"locked",
				"modified",
				"level",
				SELECT_ATTRIBUTE_IO_STATUS,
				"id",
				SELECT_IS_KIND_OF_SIMULATION_FOLDERS,
				SELECT_ATTRIBUTE_VPM_NAME,
				SELECT_IS_KIND_OF_VPM,
				"current.access[modify]"};
		StringList busSelect = new StringList(strArr);
		StringList relSelect = new StringList();
		// expandLevel must be present; "all" expands all levels, any other value must parse as a
		// short.
		short level = "all".equalsIgnoreCase((String)paramMap.get("expandLevel")) ? (short) 0 : Short.parseShort((String)paramMap.get("expandLevel"));

		MapList mapExpansionList;

		// Any failure resolving the container or expanding it, including a null containerId, is
		// swallowed and yields an empty list, so the page shows no contents rather than an error.
		try{
			DomainObject selectedParentObject = DomainObject.newInstance(context,containerId);
			mapExpansionList = SimulationContentUtil.getRelatedToObjectsIncludingFiles(context, selectedParentObject, relationships, busSelect, relSelect, level, false);
		} catch (Throwable t){
			mapExpansionList = new MapList();
			t.printStackTrace();
		}

		MapList returnList = new MapList();
		for(Iterator mapIt = mapExpansionList.iterator();mapIt.hasNext();){
			Map mapTemp = (Map)mapIt.next();
			String vName = "";
			// VPM-kind objects show their VPM name attribute instead of the business object name;
			// a missing flag parses as false and falls back to "name".
			if (!Boolean.parseBoolean((String)mapTemp.get(SELECT_IS_KIND_OF_VPM)))
				vName = (String)mapTemp.get("name");
			else
				vName = (String)mapTemp.get(SELECT_ATTRIBUTE_VPM_NAME);
			Map contentMap = new HashMap<>();
			contentMap.put("id", (String)mapTemp.get("id"));
			contentMap.put("physicalid", (String)mapTemp.get("physicalid"));
			contentMap.put("cestamp", (String)mapTemp.get("cestamp"));

			boolean isCn = false;
			try{
				// Rows without a relationship value (such as file rows) throw here on the null,
				// which the empty catch turns into isReferenced "false".
				if(mapTemp.get("relationship").equals("Simulation Content - Referenced")){
					isCn = true;
				}
			}catch(Exception e){}
			contentMap.put("isReferenced", isCn+"");
			
			contentMap.put("level", (String)mapTemp.get("level"));
			// File entries are marked with the "~~FILE~~" connection id; they carry only file name
			// and modified date, so no ioMode, revision or access keys are set for them.
			if (mapTemp.containsKey("id[connection]") && mapTemp.get("id[connection]").equals("~~FILE~~")) {
				contentMap.put("name", (String)mapTemp.get("format.file.name"));
				contentMap.put("lastModified", (String)mapTemp.get("format.file.modified"));
				contentMap.put("title", (String)mapTemp.get("format.file.name"));
				contentMap.put("type", "FILE");
			} else {
				contentMap.put("type", (String)mapTemp.get("type"));
				contentMap.put("title", (String)mapTemp.get(SELECT_ATTRIBUTE_TITLE));
				contentMap.put("name", vName);
				contentMap.put("revision", (String)mapTemp.get("revision"));
				contentMap.put("description", (String)mapTemp.get("description"));
				contentMap.put("isLocked", (String)mapTemp.get("locked"));
				contentMap.put("hasModifyAccess", (String)mapTemp.get("current.access[modify]"));
				contentMap.put("lastModified", (String)mapTemp.get("modified"));
				contentMap.put("ioMode",getInputOutputMode(
						Boolean.parseBoolean((String)mapTemp.get(SELECT_IS_KIND_OF_SIMULATION_FOLDERS)),
						(String)mapTemp.get(SimulationConstants.SELECT_ATTRIBUTE_IO_STATUS),inoutContents, (String)mapTemp.get("id")));
			}
			//adding to the final map
			returnList.add(contentMap);
		}
		
	    return returnList;
	}
	
	/**
	 * This method will return the mode of of the content based on the isKindOfFolder and the input output status.
	 * 
	 * @param isKindOfFolder
	 * @param ioStatusValue
	 * @param inoutContents IO modes of the objects connected to the Simulation, by object id
	 * @param objId
	 * @return the IO mode
	 */
	private static String getInputOutputMode(boolean isKindOfFolder, String ioStatusValue, HashMap<String, String> inoutContents, String objId){
		String ioMode = "None";
		if(isKindOfFolder){
			// ioStatusValue must be non-null for folder kinds, otherwise equals throws.
			if(ioStatusValue.equals("Input")){
				ioMode = "Input";
			}else if(ioStatusValue.equals("Output")){
				ioMode = "Output";
			}else if(ioStatusValue.equals("Input/Output")){
				ioMode = "InputOutput";
			}
		}else{
			String ioValue = inoutContents.get(objId);
			if(ioValue!=null){
				ioMode = ioValue;
			}
		}
		
		return ioMode;
	}
	

	//Content Operations --- Start

	//Content create
	/**
    * This method is used to create a new Simulation Document(versioned/non-versioned),
    * a simulation folder or a simulation category
    * @param params objectId : the Id of the SIMULATION Object
    *               containerId : the Id of the selected container in the left part of the SimulationCentralProperty 
    * @return Datagroup with the new content id and the CE stamps
    * @throws Exception
    */	
	public static Datagroup createContent(Context context, Map<String, String>params) throws Exception {
		String simulationId = params.get("objectId");
		String containerId = params.get("containerId");
		String contentType = params.get("type");
		String contentName = params.get("title");
		String ioStatus = params.get("ioMode");
		
		String cContentID = null;
		String cSIMULATIONCEStamp = null;
		String cContentCEStamp = null;
		DomainObject dobj_NewContent = null;
		// A container id selects document or folder creation inside that container; without one
		// only a category can be created, directly under the Simulation. Any other type/container
		// combination creates nothing and returns a Datagroup without data elements.
		if(containerId!=null){
			if(contentType.equals(TYPE_SIMULATION_DOC_VERSIONED)){
				CommonDocument commonDoc = createVersionedDocument(context, containerId, contentName);
				dobj_NewContent = commonDoc;
			}else if(contentType.equals(TYPE_SIMULATION_DOC_NON_VERSIONED)){
				CommonDocument commonDoc = createNonVersionedDocument(context, containerId, contentName);
				dobj_NewContent = commonDoc;
			}else if(contentType.equals(TYPE_SIMULATION_FOLDER)){
				DomainObject simulationFolder = createSimulationFolder(context, containerId, contentName);
				dobj_NewContent = simulationFolder;
			}
		}else{
			if(contentType.equals(TYPE_SIMULATION_CATEGORY)){
				DomainObject simulationCategory = createSimulationCategory(context, simulationId, contentName);
				dobj_NewContent = simulationCategory;
			}
		}
		DataelementMap addlDataMap = null;
		if(dobj_NewContent!=null){
			String p_ID = "physicalid";
			String p_CEStamp = "cestamp";
			StringList selectables = new StringList(p_ID);
			selectables.add(p_CEStamp);
			Map info = dobj_NewContent.getInfo(context, selectables);
			cContentID = (String)info.get(p_ID);
			cContentCEStamp = (String)info.get(p_CEStamp);
			// Stamps are read after creation so the client can refresh its cached copies of the
			// changed objects.
			cSIMULATIONCEStamp = getCEStamp(context, simulationId);
			
			// The new content's physical id is written into the caller's params map so
			// connectContent can read it as contentId; the other keys are reused unchanged.
			if(ioStatus!=null){
				//ioStatus exists connect to simulation with proper connections.
				params.put("contentId", cContentID);
				connectContent(context, params);
			}
			
			addlDataMap = new DataelementMap();
			addlDataMap.put("contentId",createDataElement(cContentID));
			addlDataMap.put("contentCEStamp", createDataElement(cContentCEStamp));
			addlDataMap.put("SIMULATIONCEStamp", createDataElement(cSIMULATIONCEStamp));
			if(containerId!=null){
				String cContainerCEStamp = getCEStamp(context, containerId);
				addlDataMap.put("containerCEStamp", createDataElement(cContainerCEStamp));
			}
		}
		Datagroup dg = new Datagroup();
		dg.setObjectId(simulationId);
		if(addlDataMap!=null){
			dg.setDataelements(addlDataMap);
		}
		return dg;
	}

	//Helper Methods --- Start
	
	//creating versioned document
	private static CommonDocument createVersionedDocument(Context context, String parentId, String contentName) throws FrameworkException{
		DomainObject commonDocumentObj = DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
		CommonDocument commonDocument = (CommonDocument)commonDocumentObj;
		DomainObject parentObject = DomainObject.newInstance(context, parentId);
		
		commonDocument = commonDocument.createAndConnect(
    		    context, 
    		    TYPE_SIMULATION_DOC_VERSIONED, //toObj  
    		    contentName,   
    		    "-", //Default Revision?--- custom
    		    POLICY_SIMULATION_DOCUMENT,//for now assigning default - custom
    		    "",                 //default vault
    		    null,  
    		    contentName,           
    		    null, //Document Recognition
    		    parentObject, //Content List
    		    RELATIONSHIP_SIMULATION_CONTENT_OWNED,
    		    TRUE,   //Copy files
    		    null    //Other fields to copy
    		);
		return commonDocument;
	}
	
	//creating non-versioned document
	private static CommonDocument createNonVersionedDocument(Context context, String parentId, String contentName) throws FrameworkException{
		DomainObject commonDocumentObj = DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
		
		//make the document name unique
		contentName = SimulationUtil.getUniqueName(contentName, "-");
		
		CommonDocument commonDocument = (CommonDocument)commonDocumentObj;
		DomainObject parentObject = DomainObject.newInstance(context, parentId);
		
		commonDocument = commonDocument.createAndConnect(
    		    context, 
    		    TYPE_SIMULATION_DOC_NON_VERSIONED, //toObj
    		    contentName,   
    		    "-", //Default Revision?--- custom
    		    POLICY_SIMULATION_DOCUMENT,//for now assigning default - custom
    		    "",                 //default vault
    		    null,  
    		    contentName,           
    		    null, //Document Recognition
    		    parentObject, //Content List
    		    RELATIONSHIP_SIMULATION_CONTENT_OWNED,
    		    TRUE,   //Copy files
    		    null    //Other fields to copy
    		);
		return commonDocument;
	}
	
	private static DomainObject createSimulationFolder(Context context, String parentId, String contentName) throws Exception{
		//the first returned entry starts with the new folder id, followed by '|'
		String buffer = (String)SimulationUIUtil.createFolder(context, parentId, contentName, null).get(0);
		// Only the text before the first '|' is the object id; the rest of the entry is discarded.
		String first = (buffer.split("\\|"))[0];
		return DomainObject.newInstance(context, first);
    }
	
	private static DomainObject createSimulationCategory(Context context, String parentId, String contentName) throws FrameworkException, MatrixException{
		// contentName is a key into the property file, not the displayed category name; the
		// resolved name must be a known category not yet connected to the parent, otherwise null
		// is returned and createContent adds no data elements.
		String catName = SimulationUtil.getProperty(context, "smaSimulationCentral.Name."+contentName);
		StringList allCategories = SimulationCategory.getCategoryNames(context);
		StringList alreadyConnectedCategories = SimulationCategory.getCurrentCatgories(context, parentId);
		if(allCategories.contains(catName) && !alreadyConnectedCategories.contains(catName)){
			StringList realCatNameStrList = (StringList)JPO.invoke( context, "jpo.simulation.SIMULATIONS", (String[])null, "createCategories", new String[]{parentId, catName}, StringList.class );
			// As with folders, the id is the part before the first '|'.
			String realCatName = ((String)realCatNameStrList.get(0)).split("\\|")[0];
			return DomainObject.newInstance(context, realCatName);
		}
		return null;
	}
	
	//Helper Methods --- End
	
	/**
	 * This method connects the contents under the Simulation/MMB rules.
	 * @param context
	 * @param params objectId, contentId, containerId, ioMode and multiOperation
	 * @return Datagroup with the CE stamps
	 * @throws Exception
	 */
	public static Datagroup connectContent(Context context, Map<String, String>params) throws Exception {
		DomainObject dobj = DomainObject.newInstance(context, params.get("objectId"));
		// The Simulation id is resolved through getInfo so a physical id passed as objectId is
		// compared below in the same id form as getAncestorSimulationObjectId returns.
		String simulationId = dobj.getInfo(context, "id");
		String contentId = params.get("contentId");
		String parentC = params.get("containerId");
		String io = params.get("ioMode");
		boolean operationRequestedForMulti = Boolean.parseBoolean(params.get("multiOperation"));
		DomainObject dObjSimulationFolderContent = DomainObject.newInstance(context, contentId);
		DomainObject dobj_SIMULATION = DomainObject.newInstance(context, simulationId);
		
		if(parentC!=null){
			DomainObject parentContainerObject = DomainObject.newInstance(context, parentC);
			// A referenced connection to the container is made when no IO mode is given, or when
			// the multi-operation flag is set even if a mode is also given.
			if(operationRequestedForMulti || io==null){
				//only for none operations--- assign them to referenced-
				String strRelName =RELATIONSHIP_SIMULATION_CONTENT_REFERENCED;
				RelationshipType relationshipType = new RelationshipType(strRelName);
				parentContainerObject.addToObject(context, relationshipType, contentId);
			}
			
			if(io != null){
				String buffer = dObjSimulationFolderContent.getInfo(context, SELECT_IS_KIND_OF_SIMULATION_FOLDERS);
				boolean isContentFolderKind = Boolean.parseBoolean(buffer);

				String relPtrn = SlmUtil.getCommaSeparatedStringForStringArray(new String[]{DomainConstants.TYPE_WORKSPACE_VAULT, TYPE_SIMULATION_FOLDER});
		        boolean bToLevel = true;
		        Short level = 1;
		        // The query checks whether the content itself is a workspace vault or simulation
		        // folder referenced from this container; physicalid must therefore be the id form
		        // passed as contentId.
		        String strObjWhere = "physicalid==" + contentId;
		        StringList objSelects = new StringList();
		        objSelects.add(DomainConstants.SELECT_ID);
		        StringList selectRelStmts = null;
		        int iLimit = (short) 0;
		        String strRelWhere = "";
		        MapList objList = parentContainerObject.getRelatedObjects(context,
		                                        SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_REFERENCED,
		                                        relPtrn,
		                                        objSelects,
		                                        selectRelStmts,
		                                        !bToLevel,
		                                        bToLevel,
		                                        level,
		                                        strObjWhere,
		                                        strRelWhere,
		                                        iLimit);
		        // A non-empty result means the IO status cannot be set, and the error message
		        // stops the operation.
		        boolean isWorkSpaceVaultOrSimulationFolder = !objList.isEmpty();
				
				if(isWorkSpaceVaultOrSimulationFolder){
					throwErrorMessage(context,"smaSimulationCentral.SimulationFolderContent.warnningMsgWSVaultConfirmSetIOStatus");
				}else if(!simulationId.equals(SlmUtil.getAncestorSimulationObjectId(context, parentC))){
					throwErrorMessage(context, "smaSimulationCentral.SimulationFolderContent.warnningMsgSetIOStatusWhenParentReferenced");
				}else{
					
					//per connection relationships
					String strRelName = RELATIONSHIP_SIMULATION_INPUT;
					RelationshipType relationshipTypeIn = new RelationshipType(strRelName);
					strRelName = RELATIONSHIP_SIMULATION_OUTPUT;
					RelationshipType relationshipTypeOut = new RelationshipType(strRelName);					
				
					// The content must be directly connected to the container by one of these
					// relationships before any IO change is applied.
					boolean isValidIOTransaction = SlmUtil.areTheseObjectsConnectedByGivenRelationships(context, parentContainerObject, dObjSimulationFolderContent, 
							new String[] { RELATIONSHIP_SIMULATION_CONTENT_OWNED, 
										   RELATIONSHIP_SIMULATION_CONTENT_REFERENCED,
										   RELATIONSHIP_SIMULATION_SUB_FOLDER,
										   RELATIONSHIP_SIMULATION_CATEGORY
										});
					if(isValidIOTransaction){
						if(io.equals("InputOutput")){
							// Folder kinds store IO in their own attribute; other contents get
							// Simulation Input and/or Output connections. Repeating a mode for a
							// non-folder adds another connection of the same type.
							if(isContentFolderKind){
								dObjSimulationFolderContent.setAttributeValue(context, ATTRIBUTE_INPUT_OUTPUT_STATUS,"Input/Output");
							}else{
								dobj_SIMULATION.addToObject(context, relationshipTypeIn, contentId);
								dobj_SIMULATION.addToObject(context, relationshipTypeOut, contentId);
							}
							
						}else if(io.equals("Input")){
							if(isContentFolderKind){
								dObjSimulationFolderContent.setAttributeValue(context, ATTRIBUTE_INPUT_OUTPUT_STATUS,"Input");
							}else{
								dobj_SIMULATION.addToObject(context, relationshipTypeIn, contentId);
							}
						}else if(io.equals("Output")){
							if(isContentFolderKind){
								dObjSimulationFolderContent.setAttributeValue(context, ATTRIBUTE_INPUT_OUTPUT_STATUS,"Output");
							}else{
								dobj_SIMULATION.addToObject(context, relationshipTypeOut, contentId);
							}
						}else if(io.equals("None")){
							if(isContentFolderKind){
								dObjSimulationFolderContent.setAttributeValue(context, ATTRIBUTE_INPUT_OUTPUT_STATUS,"");
							}else{
								// Each connection is checked before disconnecting, so "None" on
								// content with only one direction, or none, does not fail.
								if(SlmUtil.areTheseObjectsConnectedByGivenRelationships(context, dobj_SIMULATION, dObjSimulationFolderContent, new String[]{RELATIONSHIP_SIMULATION_INPUT}))
									dobj_SIMULATION.disconnect(context, relationshipTypeIn, true, dObjSimulationFolderContent);
								
								if(SlmUtil.areTheseObjectsConnectedByGivenRelationships(context, dobj_SIMULATION, dObjSimulationFolderContent, new String[]{RELATIONSHIP_SIMULATION_OUTPUT}))
									dobj_SIMULATION.disconnect(context, relationshipTypeOut, true, dObjSimulationFolderContent);
							}
						}
					}else{
						throwErrorMessage(context, "smaSimulationCentral.Content.ErrMsg.ItemIsNotValidContent");
					}
				}
				
			}
		}
		Datagroup dg = new Datagroup();
		DataelementMap addlDataMap = new DataelementMap();
		// Stamps are read after all changes, so they reflect the new connections or attribute
		// values.
		String cContentCEStamp = getCEStamp(context, dObjSimulationFolderContent);
		addlDataMap.put("contentCEStamp", createDataElement(cContentCEStamp));
		String cSIMULATIONCEStamp = getCEStamp(context, dobj_SIMULATION);
		addlDataMap.put("SIMULATIONCEStamp", createDataElement(cSIMULATIONCEStamp));
		if(parentC!=null){
			String cContainerCEStamp = getCEStamp(context, parentC);
			addlDataMap.put("containerCEStamp", createDataElement(cContainerCEStamp));
		}
		dg.setDataelements(addlDataMap);
		return dg;
	}
	/**
	 * Removes the content from the Simulation or (model Based Rule Folder)
	 * the selected objects belong to either the Simulation content owned, content referenced,
	 * sub folder, category or Sub Vaults relationships
	 * @param context
	 * @param params containerId, contentId and objectId
	 * @return Datagroup with the CE stamps
	 * @throws Exception
	 */
	public static Datagroup removeContent(Context context, Map<String, String>params) throws Exception {
		String containerId = params.get("containerId");
		String objectId = params.get("contentId");
		String objectId_non_physical = params.get("objectId");

		String connectionId = "";
		//this will have a physical id or a BOid
		
		String[] candidateRelationship = new String[] { RELATIONSHIP_SIMULATION_CONTENT_OWNED, 
				   						RELATIONSHIP_SIMULATION_CONTENT_REFERENCED,
				   						RELATIONSHIP_SIMULATION_SUB_FOLDER,
				   						RELATIONSHIP_SIMULATION_CATEGORY,
				   						DomainConstants.RELATIONSHIP_SUB_VAULTS
										};
		if(containerId!=null){
			// Only the first matching connection between container and content is removed; when
			// none is found the connection id stays empty and the container id is left as given.
			MapList simulationFolderContentList = SlmUtil.getConnectionDetails(context, containerId, objectId, candidateRelationship);
			if(!simulationFolderContentList.isEmpty()){
				Map mTempP = (Map) simulationFolderContentList.get(0);
				connectionId = (String)mTempP.get("id[connection]");
				containerId = getBusId(context, containerId);
			}
		}
		objectId = getBusId(context, objectId);
		
		// The removal argument is a single "connectionId|objectId|containerId" string; with no
		// container the last field becomes the text "null".
		String buffer = connectionId + "|" + objectId + "|" +containerId;
		
		String[] paramFinalObj = new String[]{buffer};
		SimulationContentUtil.removeContent(context, paramFinalObj);
		Datagroup dg = new Datagroup();
		DataelementMap addlDataMap = new DataelementMap();
		// The Simulation stamp comes from objectId, which is distinct from the content id read
		// from contentId.
		String cSIMULATIONCEStamp = getCEStamp(context, objectId_non_physical);
		addlDataMap.put("SIMULATIONCEStamp", createDataElement(cSIMULATIONCEStamp));
		if(containerId!=null){
			String cContainerCEStamp = getCEStamp(context, containerId);
			addlDataMap.put("containerCEStamp", createDataElement(cContainerCEStamp));
		}
		dg.setDataelements(addlDataMap);
		return dg;

	}
	
}
