package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.output.XMLOutputter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

/**
 * Server-side helpers that build export, delete-preview and import XML for a simulation object.
 * All methods are static, so the class holds no state between calls.
 */
public class ImportExportServices implements SimulationConstants {

	/**
	 * Returns String with business objects and attribute data for the given object
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @return String XML with business objects and attribute data for the given object
	 */
	public static String getBusinessObjectAttributeData(Context context, String objectId) {
		try {
			DomainObject dobj = new DomainObject();
			Document doc = new Document();
			Element root = new Element("ExportRoot");
			doc.setRootElement(root);
			root.addContent(new Element("warningList"));
			MapList maplist = getAllRules(context, objectId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "ExportRules", null);
			Iterator iter = maplist.iterator();
			// Loop through each rule
			while (iter.hasNext()) {
				Map<String, String> hm = new HashMap<String, String>();
				hm = (Map<String, String>) iter.next();
				if ("false".equalsIgnoreCase((String) hm.get("enabled"))) {
					continue;
				}
				String buSOID = (String) hm.get("BuSOID");
				String objId = SimulationDataUtil.getToSideObjId(context, objectId, buSOID);
				dobj.setId(objId);
				String treeExport = (String) hm.get("TreeExport");
				StringList busObjectIds = new StringList();
				busObjectIds.addElement(objId);
				if ("true".equalsIgnoreCase(treeExport)) {
					busObjectIds = getTreeIds(context, dobj, true, busObjectIds);
				}

				StringList plmParamNames = new StringList();
				StringList searchPaths = searchForBusinessObjectsPaths(context, objectId);
				// Get attribute data of the bus objs.
				getAttributeDataElement(context, busObjectIds, root, hm, searchPaths);
			}

			return XMLUtil.toXML(doc);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns element DOM for PLM parameter values
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param dobj
	 *            the DomainObject.
	 * @param PLMParamNames
	 *            string with parameters to export
	 * @param TreeExport
	 *            flag to export the values of all parameters
	 * @param parent
	 *            Element
	 * @return Element PLM parameter values
	 */
	private static Element getPLMParamters(Context context, DomainObject dobj, String PLMParamNames, Boolean TreeExport, Element parent) {
		Element plmParam = parent;
		try {
			StringList busSelects = new StringList(1);
			StringBuilder sbRel = new StringBuilder();
			sbRel.append(SimulationUtil.getSchemaProperty(context, "relationship_ParameterUsage"));
			sbRel.append(",");
			sbRel.append(SimulationUtil.getSchemaProperty(context, "relationship_ParameterAggregation"));
			StringBuilder sbType = new StringBuilder();
			sbType.append(SimulationUtil.getSchemaProperty(context, "PlmParameter"));
			StringList lsSelects = new StringList();
			lsSelects.add("id");
			MapList ml = dobj.getRelatedObjects(context, sbRel.toString(), sbType.toString(), lsSelects, null, false, true, (short) 0, null, null, 0, null, null, null);
			String[] paramIds = null;
			Integer size = null;
			size = ml.size();
			paramIds = new String[size.intValue()];
			for (int i = 0; i < size.intValue(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map = (Map<String, String>) ml.get(i);
				paramIds[i] = (String) map.get("id");
			}
			busSelects.add("name");
			// The select results are read by index j, so the loop assumes ol comes back in the
			// same order and size as paramIds.
			BusinessObjectWithSelectList ol = BusinessObject.getSelectBusinessObjectData(context, paramIds, busSelects);
			for (int j = 0; j < size.intValue(); j++) {
				BusinessObjectWithSelect busWSObj = (BusinessObjectWithSelect) ol.getElement(j);
				String paramName = busWSObj.getSelectData("name");
				AttributeList attList = busWSObj.getAttributes(context);
				Iterator iter = attList.getAttributes().iterator();
				Element param = null;
				param = new Element("PlmParameter");
				param.setName(busWSObj.getSelectData("name"));
				boolean processAtt = true;
				DomainObject pObj = new DomainObject(busWSObj.getObjectId());
				String interfaceName = getObjectInterface(context, pObj);
				// Parameters whose interface starts with ANGLE, LENGTH or MASS get only their Min,
				// Max and Value children. Their raw attribute list is skipped because processAtt
				// is false.
				if (interfaceName != null && (interfaceName.startsWith("ANGLE") || interfaceName.startsWith("LENGTH") || interfaceName.startsWith("MASS"))) {
					processAtt = false;
					// Order is Min, Max, then Value, so the child elements always come out in that
					// order. The numbers are the codes passed to getValueMinMaxAttributeName.
					int nextValue[] = { 1, 2, 0 }; // Min, Max, Value
					for (int in = 0; in < nextValue.length; in++) {
						String attName = getValueMinMaxAttributeName(context, pObj, nextValue[in], interfaceName);
						String attValue = getParameterValue(context, pObj, attName);
						Element newE = null;
						newE = new Element(attName);
						
						// A stored value such as "12.5#mm" is split into the text "12.5" and
						// unit="mm". Without a '#', the whole value is written as text and no unit
						// attribute is set.
						if (attValue != null && attValue.contains("#")) {
							String[] valueRec = attValue.split("#");
							newE.setText(valueRec[0]);
							newE.setAttribute("unit", valueRec[1]);
						} else {							
							newE.setText(attValue);
						}
						param.addContent(newE);
					}
				}
				if (processAtt) {
					while (iter.hasNext()) {
						Attribute att = (Attribute) iter.next();
						Element newE = null;
						String attName = att.getName();
						String attValue = att.getValue();
						// Only attributes whose name ends in "Value" are exported. With TreeExport
						// false, the parameter name must also be a substring of PLMParamNames. A
						// substring test means a name contained in a longer listed name also
						// matches.
						if (attName != null && attName.endsWith("Value") && (TreeExport || PLMParamNames.contains(paramName))) {
							newE = new Element(attName);
							newE.setText(attValue);
							param.addContent(newE);
						}
					}
				}
				plmParam.addContent(param);
			}
		} catch (Exception e) {
			// On any failure the children already added to parent are dropped from the result, and
			// a new empty element is returned instead.
			plmParam = new Element("PLMParamterData");
		}
		return plmParam;
	}

	/**
	 * Tests if a file has already been processed.
	 * @param uniqueKey Type and storage path with the file name
	 * @param fileName the file name to test
	 * @param files collection relationship type and store paths for files
	 * @return true if the file has already been processed otherwise return false and add store path and file name to the collection files.
	 */
	private static boolean isFileProcessed(String uniqueKey, String fileName, Map<String, List<String>> files) {
		// Returns true only when fileName is already listed under uniqueKey, or when an exception
		// occurs. Otherwise it records the name, so the next call with the same pair returns true.
		boolean processed = false;
		try {
			// If the map files contains the relationship type or rule to store files
			if (files.containsKey(uniqueKey)) {
				if (files.get(uniqueKey).contains(fileName)) {
					// the file has already been processed for the type or rule.
					return true;
				} else {
					files.get(uniqueKey).add(fileName);
				}
			} else {
				// The map does not contain the type of rule.
				// Add the type of rule or relationship is not already added and
				// add the current file to the list.
				files.put(uniqueKey, new ArrayList<String>() {
					{
						add(fileName);
					}
				});
			}
		} catch (Exception e) {
			// Something failed; the file is treated as already processed.
			processed = true;
		}
		return processed;
	}
	/**
	 * Returns String delete xml for folders and documents for the the given context, rule name and option whether to include content
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param excRefDocs
	 *            flag for excluding reference files; currently unused
	 * @param rowIds
	 *            string of row ids
	 * @param rules
	 *            MapList of rules.
	 * @return String XML delete content
	 */

	private static String getDeleteFoldersAndDocuments(Context context, String objectId, boolean excRefDocs, String rowIds, MapList rules) throws Exception {
		//Get the rules based on category.
		if (rules == null) {
			// Rules are read from the object only when the caller passes none. The rowIds filter
			// below applies in both cases.
			rules = getAllRules(context, objectId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "DeleteRules", rowIds);
		}
		// If a rule id has been selected (rowIds is not null) then only process this one.
		if (rules != null && rowIds != null && !"".equals(rowIds)) {
			Iterator rulesItr = rules.iterator();
			while (rulesItr.hasNext()) {
				HashMap<String, String> hashRuleTemp = (HashMap<String, String>)rulesItr.next();
				String currentId = (String) hashRuleTemp.get("id");
				// This is a substring test on the rowIds string, not an exact id match. For
				// example, id "1" is kept when rowIds is "10".
				if (!rowIds.contains(currentId)) rulesItr.remove();
			}
		}
		MapList docs = getAllFoldersAndDocs(context, objectId);
		String ret = null;
		Document doc = new Document();
		Element deleteContent = new Element("DeleteContent");
		doc.setRootElement(deleteContent);
		Element documents = new Element("Documents");
		deleteContent.addContent(documents);
		Element warningList = new Element("warningList");
		deleteContent.addContent(warningList);
		Element errorList = new Element("errorList");
		deleteContent.addContent(errorList);
		Element infoList = new Element("infoList");
		deleteContent.addContent(infoList);
		// An empty rule list or document list only adds a warning. The XML skeleton with empty
		// Documents is still returned.
		if (rules.size() == 0) {
			Element info = new Element("warning");
			info.setText("smaSimulationCentral.Delete.Warning.NoRules");
			warningList.addContent(info);
		}
		if (docs.size() == 0) {
			Element info = new Element("warning");
			info.setText("smaSimulationCentral.Delete.Warning.NoDocs");
			warningList.addContent(info);
		}
		// Apply rules folders and documents
		if (rules.size() > 0 && docs.size() > 0) {
			MapList filteredDocs =  applyDeleteRules(context, rules, docs, objectId, warningList, errorList);

			try {
				ListIterator itrObjects = filteredDocs.listIterator();
				while (itrObjects.hasNext()) {
					HashMap docHashMap = (HashMap) itrObjects.next();
					String rootFolder = (String) docHashMap.get("CategoryName");
					Element paths = new Element("Paths");
					Element path = new Element("Path");
					path.setAttribute("path", rootFolder);
					paths.addContent(path);
					
					StringList allFolders = new StringList();
					try {
						// FolderNames may hold a StringList or a single String. A String makes
						// this cast throw ClassCastException, which the handler below turns into
						// one Path.
						allFolders = (StringList) docHashMap.get("FolderNames");
						Iterator itr = allFolders.iterator();
						while (itr.hasNext()) {
							path = new Element("Path");
							path.setAttribute("path", (String) itr.next());
							paths.addContent(path);
						}
					} catch (ClassCastException cce) {
						String singleFolder = (String) docHashMap.get("FolderNames");
						if (singleFolder != null && !singleFolder.equals("")) {
							path = new Element("Path");
							path.setAttribute("path", singleFolder);
							paths.addContent(path);
						}
					}
					String DocId = (String) docHashMap.get("DocID");
					Element docElem = new Element("Document");
					docElem.setAttribute("DocID", DocId);
					docElem.setAttribute("DocName", (String) docHashMap.get("DocName"));
					docElem.setAttribute("DocTitle", (String) docHashMap.get("DocTitle"));
					docElem.setAttribute("CategoryName", (String) docHashMap.get("CategoryName"));
					docElem.setAttribute("FileFormat", "");
					docElem.setAttribute("FileName", "");
					docElem.setAttribute("FileSize", "0");
					docElem.setAttribute("RuleName", (String) docHashMap.get("RuleName"));

					String docRel = (String) docHashMap.get("DocContentRel");
					docElem.setAttribute("DocContentRel", docRel);
					docElem.setAttribute("DocContentRelId", (String) docHashMap.get("DocContentRelId"));

					String docType = (String) docHashMap.get("DocType");
					docElem.setAttribute("DocType", (String) docHashMap.get("DocType"));
					docElem.setAttribute("LockAccess", "false");
					// A folder with referenced folders or documents beneath it is marked
					// LockAccess=true, with an error icon for the preview.
					if ((SimulationUtil.getSchemaProperty(context, "type_SimulationFolder")).equalsIgnoreCase(docType)) {
						String type = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
						String relName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");

						type = new String(type + "," + CommonDocument.TYPE_DOCUMENTS);
						relName = new String(relName);

						DomainObject folderObj = new DomainObject(DocId);

						MapList refDocsList = folderObj.getRelatedObjects(context, relName, type, false, true, 0, null, null, null, null, 0, null, null, null);
						if (refDocsList.size() > 0) {
							docElem.setAttribute("LockAccess", "true");
							String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.DeleteRule.Preview.Warning.FolderReferenceDoc");
							String htmlIcon = "\"../common/images/iconStatusError.gif\" alt=\"" + msg + "\" title=\"" + msg + "\"";
							docElem.setAttribute("htmlIcon", htmlIcon);
						}
					}
					// Documents attached through the referenced relationship are also locked. In
					// processDelete they are only disconnected, never deleted.
					if (docRel.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced"))) {
						docElem.setAttribute("LockAccess", "true");
						String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.DeleteRule.Preview.Warning.ReferenceDoc");
						String htmlIcon = "\"../common/images/iconStatusError.gif\" alt=\"" + msg + "\" title=\"" + msg + "\"";
						docElem.setAttribute("htmlIcon", htmlIcon);
					}
					//Elements =  {Path, Path, Path,...}
					docElem.addContent((Element)paths.clone());
					documents.addContent(docElem);
				}
			} catch (Exception e) {
				Element errorMsg = new Element("errorMsg");
				errorMsg.setText(e.getMessage());
				errorList.addContent(errorMsg);
			}
		}
		ret = XMLUtil.toXML(doc);
		return ret;
	}

	/**
	 * Returns String with export preview for the given object
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            packed request map with objectId, xmlTableTag (the step of the export rules)
	 *            and getFolders (whether folders should be returned as part of the xml)
	 * @return String XML export preview
	 */
	public static String getExportPreviewAsString(Context context, String[] args) throws Exception {
		XMLOutputter xout = new XMLOutputter();
		return xout.outputString(getExportPreview(context, args));
	}

	/**
	 * Returns null when the export XML is empty or any parsing step fails. The exception is
	 * swallowed, so callers must handle a null Document.
	 */
	public static Document getExportPreview(Context context, String[] args) throws Exception {
		Document exportPreViewDoc = null;
		HashMap requestMap = (HashMap) JPO.unpackArgs(args);
		String objectId = (String) requestMap.get("objectId");
		boolean Regular = true;
		String getFolders = "false";
		String rowIds = (String) requestMap.get("xmlTableTag");
		// A missing getFolders key leaves null here, and null is never equal to "true". In that
		// case the Folders element is left out.
		try {
			getFolders = (String) requestMap.get("getFolders");
		} catch (Exception e) {
		}
		DomainObject smObj = new DomainObject(objectId);
		//get the selected rule
		String exportXML = getExportDocuments_DOWNLOAD(context, smObj, Regular, RuleUtil.getRulesByStepId(context, smObj, rowIds), null);
		if (null != exportXML && exportXML.length() != 0) {
			try {
				Document doc = new Document();
				Element expView = new Element("ExportPreview");
				doc.setRootElement(expView);
				
				Element views = new Element("Documents");

				Document parent = XMLUtil.parseXML(exportXML);
				Element element = parent.getRootElement();
				List documentChildren = element.getChild("Documents").getChildren();
				// lastId equals the document count, because ids are numbered consecutively from 1.
				views.setAttribute("lastId", Integer.toString(documentChildren.size()));
				Iterator iter = documentChildren.iterator();
				int nCount = 1;
				while (iter.hasNext()) {
					Element exportView = new Element("Document");
					exportView.setAttribute("id", Integer.toString(nCount));
					Element doc1 = (Element) iter.next();
					exportView.setAttribute("name", doc1.getAttributeValue("DocName"));
					exportView.setAttribute("title", doc1.getAttributeValue("DocTitle"));
					exportView.setAttribute("categoryname", doc1.getAttributeValue("CategoryName"));
					String filePath = "";
					String DocId = doc1.getAttributeValue("DocID");
					Element folders = doc1.getChild("Paths");
					List folderList = folders.getChildren();
					Iterator folder = folderList.iterator();
					while (folder.hasNext()) {
						Element element2 = (Element) folder.next();
						// Each path is followed by a separator, so folders "A","B" and file "f"
						// give "A/B/f" with a "/" separator.
						filePath = filePath + element2.getAttributeValue("path") + DirectoryServices.getSeparator();
					}
					
					exportView.setAttribute("filename", filePath + doc1.getAttributeValue("FileName"));
					exportView.setAttribute("filesize", doc1.getAttributeValue("FileSize"));

					if (SimulationUtil.isVpmObject(context, DocId)){
						exportView.setAttribute("exportmethod", doc1.getAttributeValue("Method"));
					}
					else if (doc1.getAttributeValue("LockIt").equals("true")) {
						exportView.setAttribute("exportmethod", "checkout");
						String strLock = doc1.getAttributeValue("LockAccess");
						
						exportView.setAttribute("lockaccess", strLock);
						if ("true".equalsIgnoreCase(strLock)) {
							String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExportPreview.Warning.FileIsLocked");
							String htmlIcon = "\"../common/images/iconStatusError.gif\" alt=\"" + msg + "\" title=\"" + msg + "\"";
							exportView.setAttribute("htmlIcon", htmlIcon);
						}
					} else {
						boolean isReadOnly = Boolean.parseBoolean(doc1.getAttributeValue("ReadOnly"));
						if (isReadOnly) {
							exportView.setAttribute("exportmethod", "downloadReadOnly");
						} else {
							exportView.setAttribute("exportmethod", doc1.getAttributeValue("Method"));
						}
						exportView.setAttribute("lockaccess", "false");
					}
					exportView.setAttribute("rule", doc1.getAttributeValue("RuleName"));
					exportView.setAttribute("docID", doc1.getAttributeValue("DocID"));

					// Any htmlIcon from the export data forces lockaccess to true, overriding the
					// value set above.
					if(doc1.getAttributeValue("htmlIcon") != null && doc1.getAttributeValue("htmlIcon").length() > 0){
						exportView.setAttribute("lockaccess", "true");

						exportView.setAttribute("htmlIcon", doc1.getAttributeValue("htmlIcon"));
					}
					views.addContent(exportView);
					nCount++;
				}
				Element folders = element.getChild("Folders");
				// The Folders element is cloned and detached so it can be attached to the new
				// document without leaving the parsed one.
				Element allFolders = (Element) folders.clone();
				allFolders.detach();
				doc.getRootElement().addContent(views);
				if ("true".equals(getFolders)) {
					doc.getRootElement().addContent(allFolders);
				}
				exportPreViewDoc = doc;
			} catch (Exception e) {
			}

		}
		return exportPreViewDoc;
	}

	/**
	 * Returns success or error xml for processing the delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param xmlTableTag
	 *            rule category
	 * @param JPOName
	 *            name of JPO
	 * @return String XML with the delete result
	 */
	public static String processDelete(Context context, String objectId, String xmlTableTag, String JPOName) throws Exception {
		return processDelete(context, objectId, xmlTableTag, JPOName, "", null);
	}

	/**
	 * Returns success or error xml for processing the delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param xmlTableTag
	 *            rule category
	 * @param JPOName
	 *            name of JPO
	 * @param rowIds
	 *            the row ids for the emx table
	 * @return String XML with the delete result
	 */
	public static String processDelete(Context context, String objectId, String xmlTableTag, String JPOName, String rowIds) throws Exception {
		return processDelete(context, objectId, xmlTableTag, JPOName, rowIds, null);
	}

	/**
	 * Returns success or error xml for processing the delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param xmlTableTag
	 *            rule category
	 * @param JPOName
	 *            name of JPO
	 * @param rowIds
	 *            the row ids for the emx table
	 * @param rules
	 *            the delete rules, or null to read them from the object
	 * @return String XML with the delete result
	 */
	public static String processDelete(Context context, String objectId, String xmlTableTag, String JPOName, String rowIds, MapList rules) throws Exception {
		// Check access for user and role.
		if (!AccessUtil.hasAccess(context, context.getUser(), objectId, "modify,fromdisconnect")) {
			return null;
		}
		boolean Regular = true;
		// Retrieve a delete doc
		String deleteXML = getDeleteFoldersAndDocuments(context, objectId, Regular, rowIds, rules);

		Document doc = null;
		String ret = null;
		if (null != deleteXML && deleteXML.length() != 0) {
			try {
				
				doc = XMLUtil.parseXML(deleteXML);
				Element element = doc.getRootElement();
				Element errorList = (Element) element.getChild("errorList");
				List errors = errorList.getChildren();
				// successful=false is set when errorList has entries, but deletion still goes
				// ahead for the documents listed.
				boolean hasError = false;
				if (errors != null && errors.size() > 0) {
					hasError = true;
				}
				if (hasError) {
					element.setAttribute("successful", "false");
				} else {
					element.setAttribute("successful", "true");
				}

				Element documents = element.getChild("Documents");
				List docList = documents.getChildren();
				Iterator objects = docList.iterator();
				while (objects.hasNext()) {
					
					Element element2 = (Element) objects.next();
					String DocId = element2.getAttributeValue("DocID");
					Element folder = (Element) element2.getChild("Paths");
					List folderList = folder.getChildren();
					Iterator paths = folderList.iterator();
					String filePath = "";
					while (paths.hasNext()) {
						Element element3 = (Element) paths.next();
						filePath = filePath + element3.getAttributeValue("path") + DirectoryServices.getSeparator();
					}
					String docRel = element2.getAttributeValue("DocContentRel");
					String docRelId = element2.getAttributeValue("DocContentRelId");
					String refDocType = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
					DomainObject objDoc = new DomainObject(DocId);
					if (docRel.equalsIgnoreCase(refDocType)) {
						try {

							// The relationship id is disconnected only if it is still connected to
							// the document. Failures here are ignored, so one bad reference does
							// not stop the loop.
							StringList relationships = objDoc.getInfoList(context, "relationship[" + RELATIONSHIP_SIMULATION_CONTENT_REFERENCED + "].id");
							if (relationships.contains(docRelId)) {
								DomainRelationship.disconnect(context, docRelId, true);
							}
						} catch (Exception e) {

						}
					} else {
						if (objDoc.exists(context)) {
							try {
								// On a locked document the method returns "" at once. Documents
								// processed earlier in the loop stay deleted or disconnected.
								if(AccessUtil.isLocked(context, objDoc, true)){
									// Object is locked. Return empty string.
									return "";
								}
								objDoc.deleteObject(context, true);
							} catch (Exception e) {
								throw e;
							}
						}
					}
				}
				ret = XMLUtil.toXML(doc);
			} catch (Exception e) {
				throw e;
			}
		}
	
		return ret;
	}
	
	/**
	 * Returns preview for delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            packed request map with objectId and emxTableRowId
	 * @return Document XML delete preview
	 */
	public static Document getDeletePreview(Context context, String[] args) throws Exception {
		// Retrieve the delete doc
		boolean Regular = true;
		HashMap requestMap = (HashMap) JPO.unpackArgs(args);
		// emxTableRowId acts as the rowIds filter for which delete rules apply.
		String deleteXML = getDeleteFoldersAndDocuments(context, (String) requestMap.get("objectId"), Regular, (String) requestMap.get("emxTableRowId"), null);

		Document deletePreViewDoc = null;

		if (null != deleteXML && deleteXML.length() != 0) {
			try {
				Document doc1 = new Document();
				Element delView = new Element("DeletePreview");
				doc1.setRootElement(delView);
				
				Element views = new Element("Documents");

				Document parent = XMLUtil.parseXML(deleteXML);
				Element element2 = parent.getRootElement();
				List documentChildren = element2.getChild("Documents").getChildren();
				views.setAttribute("lastId", Integer.toString(documentChildren.size()));
				Iterator iter = documentChildren.iterator();
				int nCount = 1;
				while (iter.hasNext()) {
					Element exportView = new Element("Document");
					exportView.setAttribute("id", Integer.toString(nCount));
					Element doc2 = (Element) iter.next();
					exportView.setAttribute("name", doc2.getAttributeValue("DocName"));
					exportView.setAttribute("title", doc2.getAttributeValue("DocTitle"));
					exportView.setAttribute("categoryname", doc2.getAttributeValue("CategoryName"));
					String filePath = "";
					Element folders = doc2.getChild("Paths");
					List folderList = folders.getChildren();
					Iterator folder = folderList.iterator();
					while (folder.hasNext()) {
						Element element3 = (Element) folder.next();
						filePath = filePath + element3.getAttributeValue("path") + DirectoryServices.getSeparator();
					}
					exportView.setAttribute("filename", filePath + doc2.getAttributeValue("FileName"));
					exportView.setAttribute("deleteDocType", doc2.getAttributeValue("DocType"));
					exportView.setAttribute("rule", doc2.getAttributeValue("RuleName"));

					String strLock = doc2.getAttributeValue("LockAccess");
					// This throws NullPointerException if LockAccess is missing.
					// getDeleteFoldersAndDocuments always sets it, so it is present.
					if (strLock.equalsIgnoreCase("true")) {
						exportView.setAttribute("lockaccess", "true");
						String htmlIcon = doc2.getAttributeValue("htmlIcon");
						if(htmlIcon != null && htmlIcon.length() > 0) {
							exportView.setAttribute("lockaccess", "true");
							
							exportView.setAttribute("htmlIcon", htmlIcon);
						}
					} else {
						exportView.setAttribute("lockaccess", "false");
					}
					views.addContent(exportView);
					nCount++;

				}

				doc1.getRootElement().addContent(views);
				deletePreViewDoc = doc1;
			} catch (Exception e) {
			}
		}
		return deletePreViewDoc;

	}

	/**
	 * Retrieve the file names based on the configured import rule expressions
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            contains objectId (must not be null).
	 * @return names of the files in a string, separated by comma. In case no expression could be resolved, an empty string will
	 *         be returned.
	 * @throws Exception
	 */
	public static String getFileExpressions(Context context, String[] args) throws Exception {
		HashMap requestMap = (HashMap) JPO.unpackArgs(args);
		String objectId = (String) requestMap.get("objectId");
		String retVal = getFileExpressions(context, objectId, "");
		// Drops any "|failed rule names" suffix, so this entry point returns only the file list.
		retVal = retVal.split("\\|")[0];
		return retVal;
	}

	public static String getFileExpressions(Context context, String objectId) throws Exception {
		return getFileExpressions(context, objectId, null);
	}

	public static String getFileExpressions(Context context, String objectId, String rowId) throws Exception {
		String retVal = "";
		StringList failingValidations = null;
		// With rowId "" (from the args overload), getAllRules receives an empty string rather than
		// null.
		MapList rules = getAllRules(context, objectId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "ImportRules", rowId);
		int size = rules.size();
		if (size > 0) {
			StringList filterDocs_file = new StringList(size);

			ListIterator itrRules = rules.listIterator();
			while (itrRules.hasNext()) {
				HashMap rule = (HashMap) itrRules.next();
				String evaluatedExpression = "";
				try {
					// A rule whose expression throws IllegalArgumentException is recorded by name
					// and skipped, even if the rule is disabled.
					evaluatedExpression = ExpressionUtil.evaluate(context, objectId, (String) rule.get("sourceFileName"));
				} catch (IllegalArgumentException iae) {
					if (failingValidations == null) {
						failingValidations = new StringList(1);
					}
					failingValidations.add((String) rule.get("name"));
					continue;
				}
				// The enabled check runs after evaluation. A disabled rule with a bad expression
				// is therefore still reported as failing.
				if (evaluatedExpression != null && ((String) rule.get("enabled")).equalsIgnoreCase("TRUE")) {
					// Removes up to three spaces on either side of each comma. For example, "a ,
					// b" becomes "a,b".
					filterDocs_file.add(evaluatedExpression.replaceAll(",   |,  |, |   ,|  ,| ,", ","));
				}
			}
			StringBuffer _failingValidations = null;
			if (failingValidations != null) {
				_failingValidations = new StringBuffer("");
				Iterator it_failingValidations = failingValidations.iterator();
				while (it_failingValidations.hasNext()) {
					_failingValidations.append(((String) it_failingValidations.next()).trim() + ", ");
				}
			}
			StringBuffer sb_files = new StringBuffer("");
			// With no usable files the result is "" or "|name1, name2". Callers split on '|' to
			// get the two parts.
			if (filterDocs_file.size() < 1) {
				if (_failingValidations != null) {
					String msg = _failingValidations.toString();
					msg = msg.substring(0, msg.lastIndexOf(","));
					retVal += ("|" + msg);
				}
				return retVal;
			}
			Iterator itFiles = filterDocs_file.iterator();
			while (itFiles.hasNext()) {
				String _file = (String) itFiles.next();
				sb_files.append(_file.trim() + ",");
			}
			String files = sb_files.toString();
			// Results are file names joined by commas. When any rule failed, "|" and the
			// comma-separated failing rule names are appended, for example "a.txt,b.txt|Rule1,
			// Rule2".
			retVal = files.substring(0, files.lastIndexOf(",")); // remove the last comma
			if (_failingValidations != null) {
				String msg = _failingValidations.toString();
				msg = msg.substring(0, msg.lastIndexOf(","));
				retVal += ("|" + msg);
			}
			return retVal;
		} else {
			return retVal;
		}
	}

}
