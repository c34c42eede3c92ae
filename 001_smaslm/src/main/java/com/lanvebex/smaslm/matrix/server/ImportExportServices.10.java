package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.web.ErrorUtil;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.simulationNav.service.VPLMCommonNavService;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.db.Attribute;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectAttributes;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

/**
 * The <code>ImportExportServices</code> class provides methods for import / export
 * services.
 *
 */
public class ImportExportServices implements SimulationConstants {

	/**
	 *  This method check if Image file is Allowed
	 * @param context
	 * @param imagePath
	 * @return
	 */
	private static boolean checkIfImage(Context context, String imagePath){

		boolean retValue = false;
		try {
			String allowedImageformat = FrameworkProperties.getProperty(context,
					"emxComponents.ImageManager.AllowedFormats");

			String[] allowedFormats = allowedImageformat.split(",");
			String	imageType= imagePath.substring(imagePath.lastIndexOf(".")+1, imagePath.length()).toLowerCase();
			for(int i = 0; i< allowedFormats.length; i++){
				if(allowedFormats[i].equals(imageType)){
					return true;
				}
			}
		}
		catch (Exception e){
			return retValue;
		}

		return retValue;
	}

	/**
	 * This method checks if any of the Job Executed by the user is Aborted
	 * @param context
	 * @param jobId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static boolean checkIfAbort(Context context, String jobId){

		boolean retVal = false;

		try {


			if("IsightDataService".equals(jobId) ){
				return retVal;
			}

			SimulationJob simulationJob = new SimulationJob(jobId);
			String simDataId="";

			if( null!=simulationJob ){
				simDataId=simulationJob.getInfo(context, DomainConstants.SELECT_ID);
			}

			if (!(simDataId==null)&&(!simDataId.equals(""))){
				Document dataDoc =
						XmlTableUtil.getDocument(context, simDataId, SimulationUtil.getSchemaProperty(context,
								"attribute_Definition"));

				if( null!=dataDoc){
					Element runData = XmlTableUtil.getTable(dataDoc, "RunData", false);
					if( null!=runData ){
						String status = runData.getChildText("AbortFlag");
						if ((status != null) && (status.equalsIgnoreCase("Abort"))) {
							retVal = true;
						}
					}
				}
			}
		} catch (Exception e) {
			return retVal;
		}
		return retVal;
	}

	/**
	 * This method returns the host's general information in XML string.
	 *
	 * @param context
	 * @param hostname
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public String getHostGeneralInfo(Context context, String hostname)
			throws Exception {

		String outputString = "";
		Document doc = null;

		String hostId = SimulationHost.getHostIdFromName(context, hostname);

		if (hostId.length() > 0) {
			SimulationHost simHost = new SimulationHost(hostId);
			if (simHost != null) {
				Element hostGenInfo = simHost.getGeneralInfo(context);
				if (hostGenInfo != null) {
					doc = new Document();
					Element elem = new Element("HostGenInfo");
					doc.setRootElement(elem);
					elem.addContent((Element)hostGenInfo.clone());
					outputString = XMLUtil.toXML(doc);
				}
			}
		}

		return outputString;
	}

	/**
	 * This method returns the host's execution engine directory path of the given host name
	 * @param context
	 * @param hostname
	 * @return
	 * @throws Exception
	 */
	public String getHostExecEngineDir(Context context, String hostname)
			throws Exception {

		String engineDir = "";

		String hostId = SimulationHost.getHostIdFromName(context, hostname);

		if (hostId.length() > 0) {
			SimulationHost simHost = new SimulationHost(hostId);
			if (simHost != null) {
				engineDir = simHost.getExecutionDir(context);
			}
		}

		return engineDir;
	}

	/**
	 * This method updates the old reference of document by new document.
	 *
	 * @param context
	 * @param bean
	 * @param refIds
	 * @throws MatrixException
	 * @throws FrameworkException
	 */
	public static void updateRefIds(Context context, DomainObject bean,
			Map refIds) throws MatrixException, FrameworkException

	{
		try {
			String schemaDOCUMENT = SimulationUtil.getSchemaProperty(context,
					"type_Document");

			String schemaPART   = SimulationUtil.getSchemaProperty(context, "type_Part");
			String schemaREQ    = SimulationUtil.getSchemaProperty(context, "type_Requirement");

			StringList objectSelectForPhyId = new StringList();
			objectSelectForPhyId.addElement("physicalid");
			objectSelectForPhyId.addElement(DomainConstants.SELECT_TYPE);

			int size = refIds.size();
			String objIds[] = new String[size];
			String reps[] = new String[size];

			SIMULATIONS simulations = new SIMULATIONS(bean.getId(context));
			String attributeDefinition = simulations.getAttributeDefinition(context);

			int i = 0;
			Iterator iterator = refIds.entrySet().iterator();
			Iterator iterator2 = refIds.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry me = (Map.Entry) iterator.next();
				objIds[i] = (String) me.getKey();
				reps[i] = (String) me.getValue();
				i++;
			}

			BusinessObjectWithSelectList objWithSelectList;
			objWithSelectList = BusinessObject.getSelectBusinessObjectData(
					context, objIds, objectSelectForPhyId);
			BusinessObjectWithSelectList repIdWithSelectList;

			repIdWithSelectList = BusinessObject.getSelectBusinessObjectData(
					context, reps, objectSelectForPhyId);

			int j = 0;
			while (iterator2.hasNext() && j < size) {
				String type = (String) ((BusinessObjectWithSelect)
						repIdWithSelectList.getElement(j))
						.getSelectData(DomainConstants.SELECT_TYPE);
				String physicalIdRep =  (String) (
						(BusinessObjectWithSelect)repIdWithSelectList
						.getElement(j)).getSelectData("physicalid");
				String physicalIdObj = (String) (
						(BusinessObjectWithSelect)objWithSelectList.
						getElement(j)).getSelectData("physicalid");

				if (TYPE_SIMULATION_DOC_VERSIONED.equals(type)
						|| TYPE_SIMULATION_DOC_NON_VERSIONED.equals(type)
						|| TYPE_DOCUMENTS.equals(type)
						|| schemaDOCUMENT.equals(type)
						|| TYPE_SIMULATION_FOLDER.equals(type)
						|| TYPE_SIMULATION_ATTRIBUTE_GROUP.equals(type)
						|| schemaPART.equals(type) || schemaREQ.equals(type)) {

					if (physicalIdObj != null && physicalIdObj.length() > 0
							&& physicalIdRep != null && physicalIdRep.length() > 0) {
						attributeDefinition = attributeDefinition.replaceAll(
								Pattern.quote(physicalIdObj), physicalIdRep);
					}
				}
				j++;
			}

			W3CUtil.saveXMLIntoAttribute(context, simulations,
					ATTRIBUTE_DEFINITION,
					W3CUtil.loadXml(attributeDefinition));

		} catch (Exception e) {
			String phaseName;
			StringBuilder tnrbuilder = new StringBuilder();
			tnrbuilder.append("smaSimulationCentral.ExportImport.Error.");
			tnrbuilder.append("UpdateRefids");
			phaseName   = StringResource.format(SimulationUtil.getI18NString(
					context, tnrbuilder.toString()), "P1",SimulationUtil.
					getTNR(context, bean.getId(context))[1]);

			throw new MatrixException(phaseName + "\n" + ErrorUtil.getMessage(e));
		}

	}

	/**
	 * Method is used to set the Attributes of Method.
	 *
	 * @param objectElement
	 * @param method
	 */
	private static void setExportMethodAttributes(Element objectElement,
			String method) {
		objectElement.setAttribute("Method", method);
		objectElement.setAttribute("LockIt", Boolean.toString("checkout".equals(method)));
		objectElement.setAttribute("ReadOnly", Boolean.toString("downloadReadOnly".equals(method)));
	}

	/**
	 * This method is used to get the data of document.
	 *
	 * @param context
	 * @param advisorId
	 * @param objectElement
	 * @param ruleName
	 * @param docId
	 * @param connectorName
	 * @param cmd
	 * @param exportMethod
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static boolean setDataHandlerDocumentData(Context context,
			String advisorId, Element objectElement, String ruleName,
			String docId, String connectorName, String cmd, String exportMethod)
					throws Exception {

		boolean retObjectSet = true;
		DomainObject object = new DomainObject(docId);
		StringList slDocumentSelectables = new StringList(4);
		slDocumentSelectables.add(DomainConstants.SELECT_TYPE);
		slDocumentSelectables.add(CommonDocument.SELECT_TITLE);
		slDocumentSelectables.add(DomainConstants.SELECT_NAME);
		slDocumentSelectables.add(DomainConstants.SELECT_REVISION);

		Map documentAttributesMap = object.getInfo(context,
				slDocumentSelectables);
		String type = (String) documentAttributesMap
				.get(DomainConstants.SELECT_TYPE);
		String title = (String) documentAttributesMap
				.get(CommonDocument.SELECT_TITLE);
		String docName = (String) documentAttributesMap
				.get(DomainConstants.SELECT_NAME);
		String revision = (String) documentAttributesMap
				.get(DomainConstants.SELECT_REVISION);

		objectElement.setAttribute("DocID", docId);
		objectElement.setAttribute("type", type);
		objectElement.setAttribute("DocName", docName);
		objectElement.setAttribute("revision", revision);
		objectElement.setAttribute("DocTitle", title);
		objectElement.setAttribute("CategoryName", "");
		objectElement.setAttribute("FileFormat", "");
		objectElement.setAttribute("FileName", "");
		objectElement.setAttribute("FileSize", "0");
		objectElement.setAttribute("RuleName", ruleName);
		objectElement.setAttribute("LockAccess", "false");
		String strNoFileMessage = SimulationUtil.getI18NString(context,
				"smaSimulationCentral.ExportPreview.Warning.DocumentHasNoFile");
		objectElement.setAttribute("htmlIcon",
				"\"../common/images/iconStatusError.gif\" alt=\""
						+ strNoFileMessage + "\" title=\"" + strNoFileMessage
						+ "\"");
		objectElement.setAttribute("ExecutablePath", "");
		objectElement.setAttribute("CommandLine", cmd);
		objectElement.setAttribute("Method", exportMethod);

		if (object.isKindOf(context,SimulationUtil.getSchemaProperty(
				context,"type_PLMReference"))) {
			String strExternalID = object.getAttributeValue(context,
					SimulationUtil.getSchemaProperty(
							context, "attribute_PLMEntity.PLM_ExternalID"));

			if (strExternalID != null && strExternalID.length() != 0) {
				docName = strExternalID;
			}

			objectElement.setAttribute("Name", strExternalID);
			objectElement.setAttribute("DocName", docName);
			objectElement.setAttribute("Role",
					VPLMCommonNavService.getSecurityContextRole(context).substring(5));

			PLMCoreModelerSession plmSession = VPLMCommonNavService.getSession(context);
			try {
				plmSession.openSession();
				String fullUUID = VPLMCommonNavService.getCommonNav(plmSession).getPlmId(docId.replaceAll(",", ""));
				String providerUUID = fullUUID.substring(fullUUID.lastIndexOf(',') + 1, fullUUID.lastIndexOf(')'));
				objectElement.setAttribute("PLMID", fullUUID);
				objectElement.setAttribute("Provider", providerUUID);
			} finally {
				plmSession.closeSession(true);
			}

			String strAttributeDefinition = SimulationUtil.getSchemaProperty(context,
					"attribute_Definition");
			Element execRuleValues = getRuleExporterImporterOptionsTable(context,
					advisorId, strAttributeDefinition,
					"ImportRules", ruleName);
			if (null != execRuleValues) {
				new SimulationActivity(advisorId);
				String strConnectorId = ConnectorUtil.getConnectorIdFromUUID(context,
						advisorId, connectorName);
				ConnectorUtil.getCommandOptions(context, execRuleValues,
						strConnectorId, objectElement);
			}
		}
		return retObjectSet;
	}

	/**
	 *
	 * @param context
	 * @param strParentID
	 * @param strAttributeDefinition
	 * @param ruleType
	 * @param ruleName
	 * @return
	 * @throws Exception
	 */
	public static Element getRuleExporterImporterOptionsTable(Context context,
			String strParentID, String strAttributeDefinition,
			String ruleType, String ruleName) throws Exception {

		return getRuleExporterImporterOptionsTable( context, strParentID,
				strAttributeDefinition,  ruleType,  ruleName, null);
	}

	/**
	 *
	 * @param context
	 * @param strParentID
	 * @param strAttributeDefinition
	 * @param ruleType
	 * @param ruleName
	 * @param dataHandlerName optional data handler the rule must also match
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static Element getRuleExporterImporterOptionsTable(Context context,
			String strParentID, String strAttributeDefinition,
			String ruleType, String ruleName, String dataHandlerName) throws Exception {

		Document doc = getXMLDoc(context, strParentID, strAttributeDefinition);

		if (doc == null) {
			return null;
		}

		Element elemTable = doc.getRootElement();
		Element rules = null;

		if (elemTable != null && ruleType != null) {
			rules = elemTable.getChild(ruleType);
		}

		if ((rules == null)
				&& (("ExportRules".equals(ruleType))
						|| ("ImportRules".equals(ruleType)) || ("DeleteRules"
						.equals(ruleType)))) {
			if ("FlowItem".equals(elemTable.getName())) {
				DomainObject domObj = new DomainObject(strParentID);
				String attributeDefinitionValue = domObj
						.getAttributeValue(context,ATTRIBUTE_DEFINITION);
				doc = XmlTableUtil.parseattributeXML(attributeDefinitionValue);
				String strRule = XmlTableUtil.getAllDataProcessorRule(context,
						doc, ruleType);
				if (null != strRule) {
					doc = XmlTableUtil.toDocument(strRule);
					rules = doc.getRootElement();
				}
			}
		}
		if (null == rules) {
			return null;
		} else {
			Element ruleRow;
			List ruleRows = rules.getChildren();
			Iterator ruleRowsIOt = ruleRows.iterator();
			while (ruleRowsIOt.hasNext()) {
				ruleRow = (Element) ruleRowsIOt.next();
				String name = "";
				String dataHander = "";
				Map columnMap = new HashMap();
				List attributeList = ruleRow.getAttributes();
				Iterator attributeIOt = attributeList.iterator();
				while (attributeIOt.hasNext()) {
					com.matrixone.jdom.Attribute attribute = (com.matrixone.jdom.Attribute) attributeIOt
							.next();
					if (attribute.getName().equals("name")) {
						name = attribute.getValue();
					} else if (attribute.getName().equals("dataHandler")) {
						dataHander = attribute.getValue();
					}
					columnMap.put(attribute.getName(), attribute.getValue());
				}
				// With a data handler given, the rule must match both name and data handler
				if( null!=dataHandlerName && !dataHandlerName.equals("") ){
					if (ruleName.equals(name)&& dataHandlerName.equalsIgnoreCase(dataHander)) {
						return (Element) ruleRow.getChild("Values");
						}
				}else {
					if (ruleName.equals(name) && dataHander.length() > 0) {
						return (Element) ruleRow.getChild("Values");
					}
				}
			}
		}
		return null;
	}

	/**
	 *
	 * @param context
	 * @param sDocuentObjId
	 * @return StringList
	 * @throws FrameworkException
	 */
	@SuppressWarnings("unchecked")
	private static StringList getALLCAT(Context context, String sDocuentObjId)
			throws FrameworkException{

		DomainObject catobject = new DomainObject();
		StringList StrlCatName = new StringList();
		catobject.setId(sDocuentObjId);
		StringList relObjSelect = new StringList(1);
		relObjSelect.add(DomainConstants.SELECT_NAME);

		String schemaRelationshipSimulationCategory = SimulationUtil
				.getSchemaProperty(context, "relationship_SimulationCategory");

		//Get all Categories related to the Documents
		MapList lst = catobject.getRelatedObjects(context,
								new String(schemaRelationshipSimulationCategory), //relationshipPattern
								SimulationUtil.getSchemaProperty(context, "type_SimulationCategory"), //  objectPattern
								false, //get To relationship
								true, //get From relationship
								1, // recurseToLevel
								relObjSelect, //objectSelects
								null, //relationshipSelects
								null, // objectWhere
								null, // relationshipWhere
								0, // limit a fetch to the returned number of records
								null,
								null, null);

		ListIterator itr = lst.listIterator();
		while (itr.hasNext()) {
			Map catData = (Map) itr.next();
			String strCatName = (String)catData.get(DomainConstants.SELECT_NAME);
			StrlCatName.addElement(strCatName);
		}

		return StrlCatName;
	}


	/**
	 * This method search the Child recursively under a tree for Documents.
	 *
	 * @param context
	 * @param listAllRelOfDocuments
	 * @param objectID
	 * @param activityId
	 * @param folderIds
	 * @param folderNames
	 */
	@SuppressWarnings("unchecked")
	private static void recurseThroughBOandAddDocs(Context context,
			MapList listAllRelOfDocuments, String objectID,String activityId, StringList folderIds, StringList folderNames) {
		try {

			DomainObject domObj = new DomainObject();
			StringBuilder strbRelationship = new StringBuilder();
			domObj.setId(objectID);
			MapList simRuleList = getAllRules(context, activityId,SimulationUtil.getSchemaProperty(context, "attribute_Definition"),
					"ExportRules", null);
			customBuilder(context, strbRelationship, "ExportBO.DOCRelationship");

			StringBuilder strbType = new StringBuilder();
			strbType.append(SimulationUtil.getSchemaProperty(context,DomainConstants.TYPE_DOCUMENT));
			strbType.append(",").append(SimulationUtil.getSchemaProperty(context,"type_SimulationDocument_NonVersioned"));
			strbType.append(",").append(SimulationUtil.getSchemaProperty(context,"type_SimulationDocument_Versioned"));

			StringList slSelecteblesFile = new StringList();
			slSelecteblesFile.add(DomainConstants.SELECT_ID);
			slSelecteblesFile.add(DomainConstants.SELECT_NAME);
			slSelecteblesFile.add("physicalid");
			slSelecteblesFile.add(DomainConstants.SELECT_TYPE);
			slSelecteblesFile.add(DomainConstants.SELECT_REVISION);

			Iterator simItrt = simRuleList.iterator();
			Map simMap ;
			String relDocument = SimulationUtil.getSchemaProperty(context,	DomainConstants.RELATIONSHIP_REFERENCE_DOCUMENT);
			while (simItrt.hasNext()) {
				simMap = new HashMap();
				simMap = (Map) simItrt.next();
				String boId = (String) simMap.get("BuSOID");
				String onlyObjectId = SlmUtil.getPLMObjectIDfromUUID(context,activityId,boId,SimulationUtil.
						getSchemaProperty(context, "relationship_SimulationData"),"",true);
				if(null!=onlyObjectId && !onlyObjectId.equals(objectID)){
					continue;
				}
				domObj.setId(onlyObjectId);

				if("true".equalsIgnoreCase((String) simMap.get("refdoc"))){
					if (!strbRelationship.toString().contains(relDocument)) {
						if (strbRelationship.length() > 0) {
							strbRelationship.append(",");
						}
						strbRelationship.append(relDocument);
					}
				}

				if(SimulationUtil.checkForReadAccessOnBusinessObject(context, onlyObjectId)){
					StringList IdList = new StringList();
					IdList.addElement(onlyObjectId);
					if ("true".equalsIgnoreCase((String) simMap.get("TreeExport"))) {
						IdList = getTreeIds(context, domObj, false, IdList);
					}
					recurseAndFindAllDocsOnTree(context,IdList,listAllRelOfDocuments,
							strbRelationship,strbType, slSelecteblesFile,folderNames,folderIds,simMap);
				}
			}
		} catch (Exception exp) {
			// Errors while collecting the documents are ignored
		}
	}

	/**
	 * This method appends the range values of the given key to the string builder, comma separated.
	 * @param context
	 * @param strb
	 * @param strKey
	 */
	public static void customBuilder(Context context, StringBuilder strb,String strKey){

		StringList slReturn = SimulationUtil.getRangeList(context, strKey);
		Iterator relItr = slReturn.iterator();
		while (relItr.hasNext()) {
			strb.append((String) relItr.next());
			if (relItr.hasNext()) {
				strb.append(",");
			}
		}
	}


	/**
	 * This private method searches the Tree under a ObjectID and check the BusinessObject for Document
	 * and put them in MapList.
	 * @param context
	 * @param IdList
	 * @param listAllRelOfDocuments
	 * @param strbRelationship
	 * @param strbType
	 * @param slSelecteblesFile
	 * @param folderNames
	 * @param folderIds
	 * @param ruleMap
	 */
	@SuppressWarnings("unchecked")
	private static void recurseAndFindAllDocsOnTree(Context context,
			StringList IdList, MapList listAllRelOfDocuments,
			StringBuilder strbRelationship, StringBuilder strbType,StringList slSelecteblesFile,
			StringList folderNames, StringList folderIds, Map ruleMap){
		try {
			Iterator docListIt;
			Map MapTotal;
			Map mapReturn;
			MapList tempMlDocumentIDs;
			DomainObject domBO = new DomainObject();
			Iterator itt = IdList.iterator();
			String strStripedDocumentName;
			String strRuleName = (String) ruleMap.get("name");
			String strRuleId = (String) ruleMap.get("id");
			while (itt.hasNext()) {
				String rootID = (String) itt.next();
				domBO.setId(rootID);
				tempMlDocumentIDs = new MapList();
				tempMlDocumentIDs = domBO.getRelatedObjects(context,
						strbRelationship.toString(),	// relationship pattern
						strbType.toString(),//type pattern
						slSelecteblesFile,	// object selects
						null,				// relationship selects 
						true,				// to direction 
						true,				// from direction 
						(short) 0,			// recursion level 
						null,				//Whereclause
						null,				//relationship where clause
						0,
						null,
						null,
						null);
				docListIt = tempMlDocumentIDs.iterator();

				while (docListIt.hasNext()) {
					mapReturn = new HashMap();
					MapTotal = (Map) docListIt.next();
					Map mapTemp = new HashMap();
					String objId = (String) MapTotal.get(DomainConstants.SELECT_ID);
					String name = (String) MapTotal.get(DomainConstants.SELECT_NAME);

					strStripedDocumentName = name.substring(0, name.indexOf("-"));

					//get the files associated with the document
					domBO.setId(objId);

					StringList listDocFilesName = null;
					StringList selectFileStmts = new StringList(8);
					selectFileStmts.add("format.file.format");
					selectFileStmts.add("format.file.name");

					Map objFileInfoList = null;
					objFileInfoList = domBO.getInfo(context, selectFileStmts);
					listDocFilesName = (StringList) objFileInfoList.get("format.file.name");
					mapTemp.put("DocID", MapTotal.get(DomainConstants.SELECT_ID));
					mapTemp.put("DocName", MapTotal.get(DomainConstants.SELECT_NAME));
					mapTemp.put("FileName", MapTotal.get(DomainConstants.SELECT_NAME));
					mapTemp.put("DocTitle", strStripedDocumentName);
					mapTemp.put("DocFiles", listDocFilesName);
					mapTemp.put("DocContentRelId", "");
					mapTemp.put("DocImpactRel", "");
					mapTemp.put("DocType", MapTotal.get(DomainConstants.SELECT_TYPE));
					mapTemp.put("DocContentRel", "");
					mapTemp.put("FolderIDs", folderIds);
					mapTemp.put("CategoryName", "");
					mapTemp.put("physicalid", MapTotal.get("physicalid"));
					mapTemp.put("CategoryID", "");
					mapTemp.put("FolderNames", folderNames);
					mapTemp.put("RuleName", strRuleName);
					mapTemp.put("RuleID", strRuleId);
					mapTemp.put("BOdoc", "true");
					mapTemp.put("revision",	MapTotal.get(DomainConstants.SELECT_REVISION));
					listAllRelOfDocuments.add(mapTemp);
				}
			}
		} catch (Exception e) {
			// Errors while collecting the documents are ignored
		}

	}

	/**
	 * It adds a child Element <Attribute> to the element objectElement.
	 * For each business object this method will find the list of specified attributes defined in
	 * the Document object passed. If there aren't any specified attributes then all
	 * attributes are exported.
	 * @param context
	 * @param objStrlBORelationshipIds
	 * @param objectElement
	 * @param objMapSimRuleDetails
	 * @param folders
	 */
	@SuppressWarnings("unchecked")
	private static void getAttributeDataElement(Context context,
			StringList objStrlBORelationshipIds, Element objectElement,
			Map objMapSimRuleDetails, StringList folders) {


		try {

			Iterator stnx = objStrlBORelationshipIds.iterator();
			String NewPath = null;
			String PLMPath = "";
			String OldPLMPath = "";

			while (stnx.hasNext()) {
				String strBusinessObjectIDStatement = (String) stnx.next();
				String objId = strBusinessObjectIDStatement;
				try {
					int intIndexOfPipe = strBusinessObjectIDStatement.indexOf("|");
					int intLastIndexOfSlash = strBusinessObjectIDStatement.length();
					objId = strBusinessObjectIDStatement.substring(0, intIndexOfPipe);
					PLMPath = strBusinessObjectIDStatement.substring(intIndexOfPipe + 1,intLastIndexOfSlash);
				} catch (Exception e) {
					// No path part: the whole statement is the object id
				}

				DomainObject busobject = new DomainObject();
				if(!SimulationUtil.checkForReadAccessOnBusinessObject(context, objId)){
					continue;
				}

				Element refElement;
				String specifiedAttributes = (String) objMapSimRuleDetails.get("Attributes");

				// No attributes specified. Get all attributes
				boolean attrFilterFlag = false;

				if ("".equals(specifiedAttributes) || "*".equals(specifiedAttributes)) {
					attrFilterFlag = true;
				}

				String specifiedPLMParameters = (String) objMapSimRuleDetails.get("BOplmParameters");

				// No plm parameters specified. Get all plm parameters
				boolean PLMattrFilterFlag = false;

				if ("".equals(specifiedPLMParameters) || "*".equals(specifiedPLMParameters)) {
					PLMattrFilterFlag = true;
				}
				String busName = "";
				String typeName = "";

				StringBuilder queryBuilder = new StringBuilder();
				queryBuilder.append("print bus $1").append(" select $2").append(" dump $3");

				busName= MqlUtil.mqlCommand(context,queryBuilder.toString(), new String[] { objId,
						DomainConstants.SELECT_NAME, "|" });

				StringBuilder typeBuilder = new StringBuilder();
				typeBuilder.append("print bus $1").append(" select $2").append(" dump $3");

				typeName = MqlUtil.mqlCommand(context,typeBuilder.toString(), new String[] { objId,
						DomainConstants.SELECT_TYPE, "|" });

				NewPath = getPath(folders, NewPath, busName, PLMPath, OldPLMPath);
				OldPLMPath = PLMPath;

				refElement = new Element("Object");
				refElement.setAttribute("name", busName);
				refElement.setAttribute("type", typeName);
				refElement.setAttribute("Path", NewPath);
				objectElement.addContent(refElement);

				Element attrElementData = null;
				Element plmparamElementData = null;

				attrElementData = new Element("AttributeData");
				refElement.addContent(attrElementData);
				plmparamElementData = new Element("PLMParamterData");
				refElement.addContent(plmparamElementData);
				busobject.setId(objId);
				BusinessObjectAttributes busAttributes = busobject
						.getAttributes(context);

				getPLMParamters(context, busobject,
						specifiedPLMParameters, PLMattrFilterFlag,
						plmparamElementData);

				// specified attributes. get all specified attributes
				Iterator alIt = busAttributes.getAttributes().iterator();
				while (alIt.hasNext()) {
					Attribute attrib = (Attribute) alIt.next();
					String attName = attrib.getName();
					String attValue = attrib.getValue();
					if (!attrFilterFlag) {
						if (!specifiedAttributes.contains(attName)) {
							continue;
						}
					}

					Element attribute = new Element("Attribute");
					Element valueElement = new Element("Value");
					attribute.setAttribute("name", attName);
					valueElement.setAttribute("Value", attValue);
					attribute.addContent(valueElement);
					attrElementData.addContent(attribute);
				}
			}
		} catch (Exception e) {
			new Element("Attribute");
		}
	}

	/**
	 * This method searches business objects connected to the given advisorId or
	 * parent id based on the configurable settings and returns the list of business
	 * object ids.
	 *
	 * @param context
	 * @param businessObject
	 * @param checkPath
	 * @param objStrlBORelationshipIds
	 * @return StringList
	 */
	@SuppressWarnings("unchecked")
	private static StringList getTreeIds(Context context, DomainObject businessObject,
			boolean checkPath, StringList objStrlBORelationshipIds) {

		StringList output = new StringList(1);
		output.addElement(DomainConstants.SELECT_ID);
		if (checkPath) {
			output.addElement("level");
		}

		// relationship and type patterns from the configured range lists
		StringBuilder laConfigStrRels = new StringBuilder();
		StringBuilder laConfigStrTypes = new StringBuilder();

		try {

			customBuilder(context, laConfigStrRels, "ExportBO.Relationship");
			customBuilder(context, laConfigStrTypes, "ExportBO.Type");

			MapList structItr = null;
			//Get all the connected objects.
			structItr = businessObject.getRelatedObjects(context, 			// context
					laConfigStrRels.toString(),//relationship pattern
					laConfigStrTypes.toString(),// type pattern
					output, 		// object selects
					null, 			// relationship selects
					false, 			//to direction
					true, 			//from direction
					(short) 0, 		// recursion level
					"",				// object where clause
					"",
					null,
					null, null);

			Iterator structIter = structItr.iterator();
			while (structIter.hasNext()) {
				Map connectedObject = new HashMap();
				connectedObject = (Map) structIter.next();
				String boId = (String) connectedObject.get(DomainConstants.SELECT_ID);
				String level = (String) connectedObject.get("level");

				// the level number is included in the business object id when the path is needed
				if (checkPath) {
					boId = boId + "|" + level;
				}

				if (!objStrlBORelationshipIds.contains(boId)) {
					objStrlBORelationshipIds.add(boId);
				}
			}

		} catch (Exception e) {
			objStrlBORelationshipIds = new StringList();
		}

		return objStrlBORelationshipIds;
	}

	/**
	 * Check for the existence of a particular file name in the list of files.
	 * @param listDocFiles
	 * @param FileName
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	private static boolean containsInDocFiles(StringList listDocFiles,
			String FileName) {
		try {
			String str = "";
			Iterator docfilesItr = listDocFiles.iterator();
			while (docfilesItr.hasNext()) {
				str += "," + (String) docfilesItr.next();
			}
			if (str.contains(FileName)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * It will get all the Business Object id connected and the physical id path of each object..
	 *
	 * @param context
	 * @param objectId
	 * @return StringList
	 */
	private static StringList searchForBusinessObjectsPaths(Context context,
			String objectId) {
		StringList businessObjects = new StringList();
		MapList connectedBOMapList = new MapList();
		try {
			connectedBOMapList = getAllBusinessObjects(context, objectId, connectedBOMapList);
			businessObjects = populateListWithAllBusinessObjectPathDetails(context, connectedBOMapList, businessObjects);

		} catch (Exception e) {
			businessObjects = new StringList();
		}
		return businessObjects;
	}

	/**
	 * This method will search and provide all the BusinessObject connected to
	 * the object id connected to advisor..
	 * @param context
	 * @param parentId
	 * @param connectedBOMapList
	 * @return MapList
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static MapList getAllBusinessObjects(Context context, String parentId, MapList connectedBOMapList) {
		try {
			DomainObject boParent = new DomainObject(parentId);
			StringList busSelects = new StringList();
			StringList typeSelects = new StringList();
			StringList relSelects = new StringList();
			initDeclarations(context, typeSelects, relSelects, busSelects);
		
			connectedBOMapList = boParent.getRelatedObjects(context, 	// context
					relSelects.get(0).toString(), // relationship pattern
					typeSelects.get(0).toString(),// type pattern
					false,			// to direction
					true, 			// from direction
					0, 				// recursion level
					busSelects, 	// object selects
					null, null, null, 0,null,null,null);

		} catch (Exception e) {
			connectedBOMapList = new MapList();
		}
		return connectedBOMapList;

	}
}
