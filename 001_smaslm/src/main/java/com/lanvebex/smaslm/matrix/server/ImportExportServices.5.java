package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ImportExportServices implements SimulationConstants {

	public static MapList getAllRules(Context context, String contextID, String attrName, String sRuleType, String sRuleNames) throws Exception {

		Document doc = getXMLDoc(context, contextID, attrName);
		MapList ruleList = new MapList();

		// check if any rules have been passed.
		// If rules have been passed then they need to be checked for validity

		if ( sRuleNames == null ) {
			sRuleNames = "";
		}

		// An empty or null name list splits into one empty entry, so sRules is never empty. The
		// empty-name test below is what selects every rule.
		String[] rulesArray = sRuleNames.split(",");
		StringList sRules = new StringList(rulesArray.length);
		for ( int i = 0; i < rulesArray.length; i++ ) {
			sRules.add(rulesArray[i]);
		}

		// The name list is built before this check, but a missing or empty attribute still returns
		// an empty list.
		if ( doc == null ) {
			return ruleList;
		}
		Element root = doc.getRootElement();

		Element ruleTypeElement = null;
		// On a FlowItem the export, import and delete rules come from the data processor rules of
		// the activity attribute definition, not from a child element of the stored XML.
		if ( ("ExportRules".equals(sRuleType) || "ImportRules".equals(sRuleType) || "DeleteRules".equals(sRuleType))
				&& "FlowItem".equals(root.getName()) ) {
			SimulationActivity simutaskActivityObj = new SimulationActivity();
			simutaskActivityObj.setId(contextID);
			String sDataProcessorRuleString = XmlTableUtil.getAllDataProcessorRule(context, XmlTableUtil.parseattributeXML(simutaskActivityObj
					.getAttributeDefinition(context)), sRuleType);
			if ( sDataProcessorRuleString != null ) {
				Document doc2 = XmlTableUtil.toDocument(sDataProcessorRuleString);
				ruleTypeElement = doc2.getRootElement();
			}
		} else {
			ruleTypeElement = root != null && sRuleType != null ? root.getChild(sRuleType) : null;
		}

		if ( ruleTypeElement == null ) {
			return ruleList;
		}

		// Each child element is one rule; all its attributes are copied into the map, and name, id
		// and dataHandler are also kept for filtering.
		for ( Element rule : (List<Element>) ruleTypeElement.getChildren() ) {
			String ruleName = "";
			String ruleID = "";
            String ruleDataHandler = "";
			Map map = new HashMap();
			
			for ( com.matrixone.jdom.Attribute att : (List<com.matrixone.jdom.Attribute>) rule.getAttributes() ) {
				if ( att.getName().equals("name") ) {
					ruleName = att.getValue();
				} else if ( att.getName().equals("id") ) {
					ruleID = att.getValue();
				} else if ( att.getName().equals("dataHandler") ) {
					ruleDataHandler = att.getValue();
				}
				map.put(att.getName(), att.getValue());
			}

			// if no rules were passed, send back all the rules
			// otherwise rules were passed, check the rules passed
			// to make sure they should be returned
			if ( sRuleNames.length() == 0 || sRuleNames.equals(ruleName) || sRules.contains(ruleID) ) {
				// add the CommandLine parameters to the map
				
				if (ruleDataHandler.length() > 0) {
					Element optionsElement = rule.getChild("Values");
					String commandLine = ConnectorUtil.getConnectorOptionsAsCmdLineString(context,contextID,ConnectorUtil.getConnectorIdFromUUID(context,contextID,ruleDataHandler),optionsElement, true);					
					map.put("CommandLine", commandLine);
				}
				
				ruleList.add(map);
			}
		}
		return ruleList;
	}

	/**
	 * Returns attribute XML as a JDOM document
	 * 
	 * @param context
	 *            Matrix context
	 * @param contextID
	 *            ID of the object whose attribute will be retrieved
	 * @param attrName
	 *            Name of the attribute to be retrieved
	 * @return the parsed document, or null if there is no object ID or the
	 *         attribute is empty
	 * @throws FrameworkException
	 * @throws MatrixException
	 * @throws JDOMException
	 * @throws IOException
	 */

	private static Document getXMLDoc(Context context, String contextID, String attrName) throws FrameworkException, MatrixException, JDOMException,
			IOException {

		DomainObject obj = new DomainObject();
		// A null ID yields null before any database call. Callers treat null the same as an empty
		// attribute.
		if ( contextID == null ) {
			return null;
		}

		obj.setId(contextID);
		String attrXML = obj.getAttributeValue(context, attrName);
		if ( attrXML == null || attrXML.length() == 0 ) {
			return null;
		}
		Document xmlDoc = XMLUtil.parseXML(attrXML);
		return xmlDoc;
	}

	/**
	 * Retrieves all documents and their associated information for a given
	 * simulation project. This includes documents associated via simulation
	 * plan output, CAD documents, and simulation inputs.
	 * 
	 * @param context
	 *            Matrix context
	 * @param projectID
	 *            ID of the project whose documents are needed
	 * @return MapList of document information objects
	 * @throws Exception
	 */
    @SuppressWarnings("unchecked")
	public static MapList getAllDocs(Context context, String projectID) throws Exception {

		MapList docsList = new MapList(); // output object
		MapList impactList = new MapList(); // Just for impact rels
		int lastLevel = 0;
		String lastKind = "";
		String docName = "";
		String docID = "";
		StringList folderIDs = new StringList();
		StringList folderNames = new StringList();

		DomainObject dm = null;

		// Get all the schema properties. These will be useful for filtering
		String simulationFolder = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
		String simulationFolders = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
		String category = SimulationUtil.getSchemaProperty(context, "relationship_SimulationCategory");
		String folder = SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder");
		String simInput = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
		String simOutput = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
		String simContentOwned = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
		String simContentReferenced = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
		String plmReference = SimulationUtil.getSchemaProperty(context, "type_PLMReference");
		String simData = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");

		// Add the types and relationships from the VPM world
		String plmCoreRepReference = SimulationUtil.getSchemaProperty(context, "type_PLMCoreRepReference");
		String vpmReference = SimulationUtil.getSchemaProperty(context, "type_VPMReference");
		String sim3dSimulation = SimulationUtil.getSchemaProperty(context, "type_SIMObjSimulationObjectGeneric");

		String smaProjectVault = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
		String subVaults = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
		String vaultedDocs = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");
		String linkedFolders = SimulationUtil.getSchemaProperty(context, "relationship_LinkedFolders");
		String contentRelDefined = SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Content.Custom.Relationships");
		String exportBoTypeDefined = SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Export.Custom.ObjectTypes");
		String siPLMEntityAttr = SimulationUtil.getAttributeSelect(context, SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_Name"));

		String requirement = SimulationUtil.getSchemaProperty(context, "type_Requirement");
		String testCase = SimulationUtil.getSchemaProperty(context, "type_TestCase");
		String useCase = SimulationUtil.getSchemaProperty(context, "type_UseCase");
		String chapter = SimulationUtil.getSchemaProperty(context, "type_Chapter");
		String cadModel = SimulationUtil.getSchemaProperty(context, "type_MCADModel");
		String cadDrawing = SimulationUtil.getSchemaProperty(context, "type_MCADDrawing");
		String simTest = SimulationUtil.getSchemaProperty(context, "Test Execution");

		// Types for the expand filter; chooser types and, when the custom property is set, custom
		// export types are appended below.
		String plmReferenceTypes = new String(simulationFolders + "," + CommonDocument.TYPE_DOCUMENTS + "," + plmReference + "," + smaProjectVault);
		String approximation = SimulationUtil.getSchemaProperty(context, "type_Approximation");
		String exportTypes = plmReferenceTypes.concat("," + requirement + "," + testCase + "," + useCase + "," + chapter + "," + approximation + "," + simTest + "," + TYPE_FORMULATION_PROCESS);

		// Expand the folders of the document object
		dm = new DomainObject();
		dm.setId(projectID);

		/*
		 * To get the name field from the matrix Query, item needs to added as
		 * part of the query in the getRelatedObjects method The below
		 * statements will set list of selects for getting the names item to the
		 * query
		 */
		StringList objSelects = new StringList(2);
		// The initial capacity of 2 is only a hint; the list grows as selects are added. Revision
		// is added twice.
		objSelects.add("type");
		objSelects.add("revision");
		objSelects.add("name");
		objSelects.add("physicalid");
		objSelects.add(siPLMEntityAttr);
		objSelects.add("revision");
		objSelects.add("attribute[Title]");
		objSelects.add("format.file.name");
		objSelects.add("locker");
		objSelects.add("locked");
		objSelects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
		objSelects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
		objSelects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
		objSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION);

		objSelects.add("description");
		// kindof selects are keyed by the schema name resolved at run time, but they are read back
		// later under fixed keys, so the two only agree when the names match.
		objSelects.add("type.kindof[" + cadModel + "]");
		objSelects.add("type.kindof[" + cadDrawing + "]");
		objSelects.add("type.kindof[" + simTest + "]");
		objSelects.add(SELECT_ATTRIBUTE_VPM_FILE_NAME);
		objSelects.add(SELECT_IS_KIND_OF_VPM);
		
		// Add the chooser types to both the selects and the exported types
		HashMap lmchooserTypes = SimulationUtil.getChooserMap(context,false);		
		for (Iterator chooserTypeItr = lmchooserTypes.entrySet().iterator(); chooserTypeItr.hasNext();) {
			Map.Entry entry = (Map.Entry) chooserTypeItr.next();
			String optParamSchemaName = (String) entry.getKey();
			String optParamName = SimulationUtil.getSchemaProperty(context, optParamSchemaName);			
			objSelects.add("type.kindof[" + optParamName +"]");
			exportTypes = exportTypes.concat("," + optParamName);	
		}	
		
		objSelects.add("attribute[CAD Type]");

        StringBuilder sbExportBoTypes = new StringBuilder();
        StringBuilder sbExportBoRel = new StringBuilder();
        customBuilder(context, sbExportBoTypes, "ExportBO.Type");
        customBuilder(context, sbExportBoRel, "ExportBO.Relationship");
		// append the custom types to the export types
		if ( exportBoTypeDefined != null ) {
			// Builder-defined export types are only added when the custom object types property is
			// set.
			exportTypes = exportTypes + "," + exportBoTypeDefined + "," + sbExportBoTypes.toString();

		}

		String contentRel = new String(category + "," + folder + "," + simInput + "," + simOutput + "," + simContentOwned + "," + simContentReferenced + ","
				+ subVaults + "," + vaultedDocs + "," + linkedFolders + "," + simData);
		if ( contentRelDefined != null ) {
			// Builder-defined relationships are likewise only added when the custom relationship
			// property is set.
			contentRel = contentRel + "," + contentRelDefined + "," + sbExportBoRel.toString();

		}

		// Expands outward from the project through every content relationship to unlimited depth.
		// The results carry level and relationship, which drive the folder-path logic below.
		MapList mlist = dm.getRelatedObjects(context, contentRel, // rel
				exportTypes, // type
				false, // to direction
				true, // from direction
				0, // recurse to all levels
				objSelects, // object-select
				null, // rel-select
				null, null, null, 0, null, null, null);

		MapList expFilteredList = new MapList(mlist);
		Iterator it = mlist.iterator();
		Map sFilterMap = new HashMap();

		// Keeps an object once per distinct relationship it was reached by. Repeat visits through
		// the same relationship are dropped from the copy, so iteration over mlist itself stays
		// valid.
		while ( it.hasNext() ) {
			Map m = (Map) it.next();
			String objID = (String) m.get("id");
			String contentRelName = (String) m.get("relationship");
			// The per-object relationship list is created on first sight, so a null map entry
			// means the object has not been seen yet.
			if ( sFilterMap.get(objID) == null ) {
				sFilterMap.put(objID, new ArrayList() {
					{
						add(contentRelName);
					}
				});
			} else if ( sFilterMap.containsKey(objID) && !((List) sFilterMap.get(objID)).contains(contentRelName) ) {
				((List) sFilterMap.get(objID)).add(contentRelName);
			} else {
				expFilteredList.remove(m);
			}
		}
		mlist.clear();
		mlist = expFilteredList;

		// map list which contains all the ctypes of expand list
		StringList slExpandTypes = null;
		slExpandTypes = SimulationUtil.getRangeList(context, "ExportBO.Type");

		int isize = mlist.size();

		// Connection IDs are gathered after de-duplication, so the relationship data lines up with
		// the filtered list that getCategoryInfo searches.
		String connectionIds[] = new String[isize];
		for ( int i = 0; i < isize; i++ ) {
			Map mInputExportRel = (Map) mlist.get(i);
			connectionIds[i] = (String) mInputExportRel.get("id[connection]");
		}

		RelationshipWithSelectList conRelWithSelects = null;

		StringList objSelectStmts = new StringList("from.id");
		objSelectStmts.addElement("name");
		objSelectStmts.addElement("to.id");
		objSelectStmts.addElement("to.name");
		conRelWithSelects = Relationship.getSelectRelationshipData(context, connectionIds, objSelectStmts);
		// mlist cannot be null here.
		if ( mlist != null ) {
			for ( Iterator itr = mlist.iterator(); itr.hasNext(); ) {
				Map m = (Map) itr.next();
				int level = Integer.parseInt(((String) m.get("level")));
				String rel = ((String) m.get("relationship"));
				String contentRelID = ((String) m.get("id[connection]"));
				String type = (String) m.get("type");
				String ID = (String) m.get("id");
				String physicalID = (String) m.get("physicalid");
				String revision = (String) m.get("revision");
				String name = (String) m.get("name");
				String nameAttr = (String) m.get(siPLMEntityAttr);
				String title = (String) m.get("attribute[Title]");
				String description = (String) m.get("description");
				String docLocker = (String) m.get("locker");
				String docLocked = (String) m.get("locked");
				StringList activeFileLocker = new StringList();
				// A select with one value comes back as a plain String rather than a StringList,
				// so the cast fails and the single value is wrapped instead.
				try {
					activeFileLocker = (StringList) m.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
				} catch (ClassCastException e) { // a single value comes back as a string
					activeFileLocker.add((String) m.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
				}
				StringList activeFileNames = new StringList();
				try {
					activeFileNames = (StringList) m.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
				} catch (ClassCastException e) { // a single value comes back as a string
					activeFileNames.add((String) m.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
				}
				StringList activeFileVersion = new StringList();
				try {
					activeFileVersion = (StringList) m.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
				} catch (ClassCastException e) { // a single value comes back as a string
					activeFileVersion.add((String) m.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION));
				}
				String revisionStr = (String) m.get("revision");
				String versionable = (String) m.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);

				StringList fileNames = new StringList();
				try {
					fileNames = (StringList) m.get("format.file.name");
				} catch (ClassCastException e) { // a single value comes back as a string
					fileNames.add((String) m.get("format.file.name"));
				}

				String kindOFMCADModel = (String) m.get("type.kindof[MCAD Model]");
				String kindOFMCADDrawing = (String) m.get("type.kindof[MCAD Drawing]");

				// Check whether the object is of one of the chooser types
				String kindOFOptParam = "FALSE";				
				// Stops at the first chooser type the object is a kind of; if none match, the
				// value left is the last type's flag, which may be null.
				for (Iterator optParamTypeItr = lmchooserTypes.entrySet().iterator(); optParamTypeItr.hasNext();) {
					
					Map.Entry optParamtypes = (Map.Entry) optParamTypeItr.next();
					String optParamSchemaName = (String) optParamtypes.getKey();
					String optParamName = SimulationUtil.getSchemaProperty(context, optParamSchemaName);						
					kindOFOptParam = (String) m.get("type.kindof[" + optParamName +"]");
					if("TRUE".equalsIgnoreCase(kindOFOptParam)){
						break;
					}
				}
				
				String cadType = (String) m.get("attribute[CAD Type]");

				// Level 1 items are project categories: they reset the folder path, and
				// input/output links are only noted for the impact pass. Only SimulationData links
				// fall through to be listed as documents too.
				switch (level) {
				case 1:
					folderIDs.clear();
					folderNames.clear();

					lastLevel = 1;
					lastKind = "category";
					if ( rel.equals(simData) ) {
						break;
					} else if ( rel.equals(simInput) || rel.equals(simOutput) ) {
						HashMap map = new HashMap();
						map.put("rel", rel);
						map.put("type", type);
						map.put("id", ID);
						impactList.add(map);
						continue;
					} else {
						docID = ID;
						docName = name;
						continue;
					}
				default:
					break;
				}
				if ( !(type.equals(simulationFolder) || type.equals(smaProjectVault)) ) {
					HashMap docMap = new HashMap();
					
					Map dataMap = getCategoryInfo(ID, conRelWithSelects);
					if(dataMap!=null){
						docMap.put("CategoryID", dataMap.get("categoryId"));
						docMap.put("CategoryName", dataMap.get("categoryName"));
					}

					docMap.put("DocID", ID);
					docMap.put("physicalid", physicalID);
					docMap.put("DocName", name);
					docMap.put("name", name);
					docMap.put("type", type);
					docMap.put("revision", revision);
					// For engineering documents the first file is the stream
					// name and the title is taken from the VPM file name
					// attribute
					if ( TYPE_PLMDMT_DOCUMENT.equalsIgnoreCase(type) ) {
						String filename = fileNames.remove(0);
						docMap.put("VPMDocFileStreamName", filename);

						String enggAttrValue = (String) m.get(SELECT_ATTRIBUTE_VPM_FILE_NAME);
						String livingDocFileName = SlmUtil.getEnggDocFileName(enggAttrValue);
						fileNames.add(livingDocFileName);
						title = livingDocFileName;
					}

					docMap.put("DocTitle", title);
					if(nameAttr!=null && nameAttr.length() > 0){
						docMap.put("externalID", nameAttr);	
					}
				
					docMap.put("DocContentRel", rel);
					docMap.put("DocContentRelId", contentRelID);
					// Overwrites the revision put earlier with the same select value.
					docMap.put("revision", revisionStr);
					docMap.put("DocImpactRel", "None");
					docMap.put("DocType", type);
					docMap.put("DocVersionable", versionable);
					docMap.put("DocDescription", description);

					docMap.put("locker", docLocker);
					docMap.put("locked", docLocked);
					docMap.put(CommonDocument.SELECT_MOVE_FILES_TO_VERSION, versionable);
					if ( activeFileLocker != null ) {
						docMap.put(CommonDocument.SELECT_ACTIVE_FILE_LOCKER, activeFileLocker);
					}
					if ( activeFileNames != null ) {
						docMap.put(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, activeFileNames);
					}
					if ( activeFileVersion != null ) {
						docMap.put(CommonDocument.SELECT_ACTIVE_FILE_VERSION, activeFileVersion);
					}

					docMap.put("isKindOFMCADModel", kindOFMCADModel);
					docMap.put("isKindOFMCADDrawing", kindOFMCADDrawing);
					docMap.put("isKindOFOptParam", kindOFOptParam);
					docMap.put("cadtype", cadType);

					// VPM objects get usage, discipline and a coarse VPM type. The isKindOf checks
					// go from most to least specific, so a Simulation is not reported as the more
					// general Reference.
					if ( Boolean.parseBoolean((String) m.get(SELECT_IS_KIND_OF_VPM)) ) {
						docMap.put("isVPMObject", TRUE);
					  
						String vpmUsageAttribute = SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_usage");
						String vpUsageAttributeValue = null;

						String vpmDisciplineAttribute = SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_discipline");
						String vpmDisciplineAttributeValue = null;

						
						String vpmObjectId = (String) docMap.get("DocID");
						DomainObject vpmDomainObject = new DomainObject();
						vpmDomainObject.setId(vpmObjectId);
						vpUsageAttributeValue = vpmDomainObject.getAttributeValue(context, vpmUsageAttribute);
						vpmDisciplineAttributeValue = vpmDomainObject.getAttributeValue(context, vpmDisciplineAttribute);
						
						docMap.put("DocVpmUsage", vpUsageAttributeValue);
						docMap.put("DocVpmDiscipline", vpmDisciplineAttributeValue);
						
						// VPM types
						if ( vpmDomainObject.isKindOf(context, sim3dSimulation) ) {
							docMap.put("DocVpmType", "Simulation");
						} else if ( vpmDomainObject.isKindOf(context, vpmReference) ) {
							docMap.put("DocVpmType", "Product");
						} else if ( vpmDomainObject.isKindOf(context, plmCoreRepReference) ) {
							docMap.put("DocVpmType", "Representation");
						} else if ( vpmDomainObject.isKindOf(context, plmReference) ) {
							docMap.put("DocVpmType", "Reference");
						}
					}

					// Copies are stored so that later changes to the shared folder lists do not
					// reach maps already added.
					StringList fileList = new StringList(fileNames.size());
					for ( Iterator iFiles = fileNames.iterator(); iFiles.hasNext(); ) {
						String tempStr = (String) iFiles.next();
						fileList.add(tempStr);
					}
					docMap.put("DocFiles", fileList);

					// Folder-path unwind: on the same level a preceding folder is popped, since
					// this item is its sibling, not its child. On a shallower level one entry is
					// popped per level climbed, plus one more if the previous item was a folder.
					// Example: last a folder at level 4, this document at level 2, so 2+1 = 3
					// entries are popped.
					if ( level <= lastLevel ) {
						if ( level == lastLevel ) {
							if ( lastKind.equals("folder") ) {
								folderNames.remove(folderNames.size() - 1);
								folderIDs.remove(folderIDs.size() - 1);
							}
						} else {
							int diffLevel = lastLevel - level;
							if ( lastKind.equals("folder") ) {
								diffLevel = diffLevel + 1;
							}
							while (diffLevel > 0) {
								// The emptiness check lets the unwind stop early when the path is
								// shorter than the level gap; the folder branch below has no such
								// check and relies on the path being deep enough.
								if ( !folderNames.isEmpty() ) {
									folderNames.remove(folderNames.size() - 1);
									folderIDs.remove(folderIDs.size() - 1);
								}
								diffLevel--;
							}
						}
					}

					StringList nameList2 = new StringList(folderNames.size());
					for ( Iterator iNames = folderNames.iterator(); iNames.hasNext(); ) {
						String tempStr = (String) iNames.next();
						nameList2.add(tempStr);
					}
					docMap.put("FolderNames", nameList2);

					StringList IDList2 = new StringList(folderIDs.size());
					for ( Iterator iIDs = folderIDs.iterator(); iIDs.hasNext(); ) {
						String tempStr = (String) iIDs.next();
						IDList2.add(tempStr);
					}
					docMap.put("FolderIDs", IDList2);
					docsList.add(docMap);

					lastKind = "document";
				} else {
					// Same unwind as for documents, run before this folder is pushed so that
					// FolderNames and FolderIDs hold only its ancestors.
					if ( level <= lastLevel ) {
						if ( level == lastLevel ) {
							if ( lastKind.equals("folder") ) {
								folderNames.remove(folderNames.size() - 1);
								folderIDs.remove(folderIDs.size() - 1);
							}
						} else {
							int diffLevel = lastLevel - level;
							if ( lastKind.equals("folder") ) {
								diffLevel = diffLevel + 1;
							}
							while (diffLevel > 0) {
								folderNames.remove(folderNames.size() - 1);
								folderIDs.remove(folderIDs.size() - 1);
								diffLevel--;
							}
						}
					}

					// The folder becomes the innermost path entry for the items that follow at
					// deeper levels, so this relies on the expand result coming in depth-first
					// order.
					folderNames.add(name);
					folderIDs.add(ID);
					lastKind = "folder";
				}
				lastLevel = level;
			}
		}

		// Add the impact rel flags to the document-objects
		ListIterator impactListIt = impactList.listIterator();
		HashMap impactMap = null;
		String rel = null;
		String impactID = null;
		while (impactListIt.hasNext()) {
			impactMap = (HashMap) impactListIt.next();
			rel = (String) impactMap.get("rel");
			impactID = (String) impactMap.get("id");

			// Run through docList
			ListIterator docsListIt = docsList.listIterator();
			while (docsListIt.hasNext()) {
				HashMap itMap = (HashMap) docsListIt.next();
				if ( ((String) itMap.get("DocID")).equals(impactID) ) {
					String docImpactRel = (String) itMap.get("DocImpactRel");
					String impactRel = null;
					// This only works if the relationship names returned by the schema lookups
					// start with "Simulation", which "None" does not.
					if ( docImpactRel.startsWith("Simulation") ) {
						impactRel = "both";
					} else {
						impactRel = rel;
					}
					itMap.put("DocImpactRel", impactRel);
				}
			}			
		}
		
         addToExpandList(context, docsList, slExpandTypes);
					
		 // Objects of the expandable types also contribute the documents below them
		MapList docListWithPlmDoc = new MapList();
		Iterator itDocsWithPlmDoc = docsList.iterator();
		Map modifiedDocMap = new HashMap();

		while (itDocsWithPlmDoc.hasNext()) {
			modifiedDocMap = (Map) itDocsWithPlmDoc.next();
			String docType = (String) modifiedDocMap.get("DocType");
			DomainObject domObject = null;
			
   		// domObject is always null here, so the kind-of check depends only on docType and the
   		// expandable type list.
   		if (SimulationUIUtil.checkifBOisKindOF(context, domObject, slExpandTypes, docType)) {
				String modifieddocId = (String) modifiedDocMap.get("DocID");
				// Expandable objects are kept, then the documents under them are added after them
				// with the same folder path. Entries whose DocType is null are dropped.
				docListWithPlmDoc.add(modifiedDocMap);   // add the expandable object itself
				recurseThroughBOandAddDocs(context, docListWithPlmDoc, modifieddocId, projectID, (StringList) modifiedDocMap.get("FolderIDs"),
						(StringList) modifiedDocMap.get("FolderNames"));
    		} else {
	    		if (docType != null) {
		    		docListWithPlmDoc.add(modifiedDocMap);	
	    		}
    		}
        }
		return docListWithPlmDoc;
   }
	
}
