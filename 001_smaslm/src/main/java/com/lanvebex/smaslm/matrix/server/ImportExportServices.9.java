package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Element;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ImportExportServices implements SimulationConstants {
	private static XLogger _logger = XLoggerFactory.getXLogger("SMASLM_Logger");

	/**
	 * Checks the document against companion referenced rules. If the file
	 * matches the rule, it is prepared for import into simulation central.
	 * 
	 * @param context
	 *            matrix context of user
	 * @param activityId
	 *            id of the activity
	 * @param rules
	 *            MapList containing the fields for import and export rules, one
	 *            companion referenced rule is in this collection
	 * @param newDocuments
	 *            MapList containing newly created documents
	 * @param importList
	 *            MapList containing the file list
	 * 
	 */
	private static void processCompanionReferencedRules(Context context, String activityId, MapList rules,
			MapList newDocuments, MapList importList) throws Exception {
		_logger.entry();

		// Only the first rule in the list is applied; an empty rules list throws
		// IndexOutOfBoundsException before any file is looked at.
		HashMap aRule = (HashMap) rules.get(0);
		String referenceId = (String) aRule.get("referenceId"); // This can be
																// either a doc
																// id or a
																// folder ID
		DomainObject ref = new DomainObject(referenceId);
		String rulePattern = (String) aRule.get("sourceFileName"); // The name
																	// pattern
																	// for files
																	// to apply
																	// to rule to
		boolean isDocument = (boolean) ref
				.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS"));

		context.getSession().getLanguage();
		String defaultDocComment = "";
		String aComment = (String) aRule.get("docDescription");
		if (aComment == null) {
			defaultDocComment = SimulationUtil.getI18NString(context,
					"smaSimulationCentral.ImportService.DefaultComment", "");
		} else {
			defaultDocComment = aComment;
		}

		Iterator listIterator = importList.iterator();
		while (listIterator.hasNext()) {
			HashMap fileMap = (HashMap) listIterator.next();
			String docName = (String) fileMap.get("FileName");

			String currentFilePath = ImportExportServices.getImportFileRelativePath(fileMap);
			String isModified = (String) fileMap.get("isModified");

			if (DirectoryServices.arePatternsMatch(currentFilePath,
					DirectoryServices.replacePathSeparators(rulePattern))) {
				// A document reference updates entries already in newDocuments; a folder reference
				// creates a new document per matching file.
				if (isDocument == true) {
					ListIterator listDocs = newDocuments.listIterator();
					while (listDocs.hasNext()) {
						HashMap docMap = (HashMap) listDocs.next();
						String docIDInDocList = (String) docMap.get("DocID");
						// The reference id is resolved to its database id here and compared with
						// each already created document, so only documents created from this same
						// reference are reused.
						if (DirectoryServices.arePatternsMatch(docIDInDocList, (new DomainObject(referenceId))
								.getInfo(context, DomainConstants.SELECT_ID))) {

							fileMap.put("processed", "true");
							fileMap.put("DocID", docIDInDocList);
							fileMap.put("DocName", docMap.get("DocName"));
							fileMap.put("DocTitle", docMap.get("DocTitle"));
							fileMap.put("CategoryName", docMap.get("CategoryName"));
							String docRevision = (String) docMap.get("revision");
							// An unmodified file leaves the document content as it is, so the
							// document is marked up to date here.
							if ("false".equalsIgnoreCase(isModified)) {
								ImpactUtil.setObjectUpToDate(context, docIDInDocList);
							}
							// A document without a revision is recorded as "-", the same value
							// used for newly created documents.
							if (docRevision == null) {
								docRevision = "-";
							}
							fileMap.put("revision", docRevision);
							fileMap.put("UseCatName", "");
							fileMap.put("RuleName", aRule.get("name"));
							StringList existObjects = (StringList) docMap.get("DocFiles");

							// A file name not yet on the document starts at version 1; an existing
							// name gets its version from the active-version data below.
							if ((existObjects != null) && (existObjects.contains(docName))) {
								StringList aa = (StringList) docMap.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
								StringList aAllowVersion = (StringList) docMap
										.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
								boolean aFolderVersionable = CommonDocument.allowFileVersioning(context,
										docIDInDocList);

								if (null != aa) {
									int j = -1;
									// Where the document moves files to versions, the match is
									// searched in the active-version names; otherwise the search
									// list depends on whether versioning is allowed for the
									// document.
									if ((new Boolean((String) docMap
											.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION))).booleanValue()) {
										if (null != aAllowVersion) {
											j = aAllowVersion.lastIndexOf(docName);
										}
									} else {
										if (aFolderVersionable && aAllowVersion != null) {
											j = aAllowVersion.lastIndexOf(docName);
										}

										if (!aFolderVersionable && existObjects != null) {
											j = existObjects.lastIndexOf(docName);
										}

									}

									if (j != -1) {
										// Get max version for the file from
										// selectable
										StringList aActiveFileVersion = (StringList) docMap
												.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
										// The next-version number is read from the active-version
										// list at index j, so it is only used when that list is
										// exactly as long as the list j was found in; e.g. active
										// version "3" at j gives FileVersion "4".
										if ((aActiveFileVersion != null)
												&& (aActiveFileVersion.size() == aAllowVersion.size())) {

											String aMaxVersion = Integer.toString(
													Integer.parseInt((String) aActiveFileVersion.get(j)) + 1);

											fileMap.put("FileVersion", aMaxVersion);
										}
									}
								}
							} else {
								fileMap.put("FileVersion", "1");
							}

							// Only a modified file ends the search after the first matching
							// document; an unmodified one keeps going and later matches overwrite
							// the fields set above.
							if ("true".equalsIgnoreCase(isModified)) {
								fileMap.put("DocDescription", defaultDocComment);
								break;
							}
						}
					}
				} else {
					String docID = referenceId;
					String aDocType = (String) aRule.get("importDocType_C");
					String aType = null;
					String aName = null;

					String aPolicy = (String) aRule.get("importDocPolicy_C");
					String announCement = (String) aRule.get("docDescription");
					if ((announCement == null) || (announCement.length() <= 0)) {
						announCement = "Created by Simulation Import";
					}
					String aFormat = null;

					String docTitle = "";
					// docID is set from referenceId, which reached a DomainObject above, so the
					// first branch is the one normally taken and the title is the file name.
					if (docID != null) {
						docTitle = (String) fileMap.get("FileName");
					} else {
						if (((String) aRule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName")) {
							docTitle = (String) fileMap.get("FileName");
						}
					}
					String aPhysicalid = null;
					String aRel = SimulationUtil.getSchemaProperty(context,
							"relationship_SimulationContent_Referenced");
					String bRel = SimulationUtil.getSchemaProperty(context,
							"relationship_SimulationContent_Owned");
					String contentRel = (String) aRule.get("contentRel_C");
					// contentRel_C must be present in the rule, otherwise this throws
					// NullPointerException; "Referenced" switches from the owned to the referenced
					// content relationship.
					if (contentRel.equalsIgnoreCase("Referenced")) {
						bRel = aRel;
					}
					String format = "true";
					Map map = null;
					String id = null;

					String folderId = (new Simulation(activityId)).getCategoryByName(context,
							(String) aRule.get("importCategory"), true);

					// The literal "null" is treated the same as a missing id.
					if ((docID != null) && (!"".equals(docID)) && (!"null".equals(docID))) {

						SimulationFolders simFolder = new SimulationFolders(docID);
						String useCatName = "";
						StringList folderFullPahtList = new StringList();
						StringList folderNames;
						try {
							folderFullPahtList = (StringList) fileMap.get("pathList");
							// useCatName is still empty here, so the first path element is kept.
							if (useCatName.length() > 0) {
								folderFullPahtList.remove(0);
							}
						} catch (ClassCastException e) {
							// pathList is not a StringList: keep the empty list
						}
						// Each path element is a folder name below the previous one; getSubFolder
						// with true walks down and leaves docID on the deepest folder, which
						// becomes the parent of the new document.
						Iterator aa = folderFullPahtList.iterator();

						folderNames = new StringList(folderFullPahtList.size());
						while (aa.hasNext()) {
							String fullPath = ((String) aa.next());
							folderNames.add(fullPath);
							docID = simFolder.getSubFolder(context, fullPath, true);
							simFolder = new SimulationFolders(docID);

						}

						DomainObject aDomainObject = new DomainObject();
						aDomainObject.setId(docID);

						CommonDocument commonDoc = (CommonDocument) DomainObject.newInstance(context,
								CommonDocument.TYPE_DOCUMENTS);
						// A project vault parent takes the vaulted-documents relationship in place
						// of the content relationship chosen by the rule.
						if (aDomainObject.isKindOf(context,
								SimulationUtil.getSchemaProperty(context, "type_ProjectVault"))) {
							bRel = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");
						}
						// The document is created and connected in its own committed transaction
						// before the customization JPO runs against its id.
						ContextUtil.startTransaction(context, true);
						commonDoc.createAndConnect(context, aDocType, aName, aPhysicalid, aPolicy, announCement,
								aFormat, docTitle, aType, aDomainObject, bRel, format, map, id);
						ContextUtil.commitTransaction(context);
						String oid = commonDoc.getId(context);

						Map packArgs = new HashMap();
						packArgs.put("newDocumentId", oid);
						packArgs.put("activityId", activityId);
						String customizeMethod = "customizeNewImportDoc";
						JPO.invoke(context, "jpo.simulation.ImportExport", null, customizeMethod,
								JPO.packArgs(packArgs));

						String docTitleDB = SimulationUtil.getObjectName(context, commonDoc);
						String aRelType = (String) aRule.get("impactRel_C");
						StringList selectParam = new StringList(1);
						selectParam.addElement("id");
						selectParam.addElement("revision");
						// The impact relation from the rule is replaced when the parent folder
						// already has Simulation Input or Output objects: both present gives
						// "both", only one gives "Input" or "Output", none keeps the rule value.
						if (docID != null) {
							DomainObject doc = new DomainObject(docID);
							Map usMap = doc.getRelatedObject(context, "Simulation Input", false, selectParam,
									selectParam);
							Map usMap1 = doc.getRelatedObject(context, "Simulation Output", false, selectParam,
									selectParam);
							if ((usMap != null) && (usMap1 != null) && (!usMap.isEmpty()) && (!usMap1.isEmpty())) {

								aRelType = "both";
							} else if ((usMap == null) || usMap.isEmpty()) {
								if ((usMap1 == null) || (usMap1.isEmpty())) {

								} else {

									aRelType = "Output";
								}
							} else {

								aRelType = "Input";
							}
						}

						StringList infoList = new StringList(2);
						infoList.add(DomainConstants.SELECT_NAME);
						infoList.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
						Map tempMap = commonDoc.getInfo(context, infoList);
						String docNameToSave = (String) tempMap.get(DomainConstants.SELECT_NAME);
						String docMovesFilesToVersion = (String) tempMap
								.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);

						HashMap newMap = new HashMap();
						newMap.put("CategoryID", folderId);

						if (!useCatName.equals("")) {
							newMap.put("CategoryName", useCatName);
						} else {
							newMap.put("CategoryName", aRule.get("importCategory"));
						}
						newMap.put("DocTitle", docTitleDB);
						newMap.put("DocID", oid);
						newMap.put("DocContentRel", bRel);
						newMap.put("DocImpactRel", aRelType);
						newMap.put("DocType", aDocType);
						newMap.put("DocName", docNameToSave);
						newMap.put("DocVersionable", docMovesFilesToVersion);
						newMap.put("FolderNames", folderNames);
						StringList sl = new StringList(1);
						sl.add((String) fileMap.get("FileName"));
						newMap.put("DocFiles", sl);

						// Adding the new document to newDocuments lets later files in the same
						// call be matched against it.
						newDocuments.add(newMap);
						fileMap.put("processed", "true");
						fileMap.put("DocID", oid);
						fileMap.put("DocName", docNameToSave);
						fileMap.put("revision", "-");
						// Only the versioned simulation document type gets an initial FileVersion
						// of "1".
						if (aDocType.equals(
								SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_Versioned"))) {
							fileMap.put("FileVersion", "1");
						}
						fileMap.put("DocTitle", docTitleDB);
						fileMap.put("UseCatName", useCatName);

						if (!useCatName.equals("")) {
							fileMap.put("CategoryName", useCatName);
						} else {
							fileMap.put("CategoryName", aRule.get("importCategory"));
						}
						fileMap.put("RuleName", aRule.get("name"));

						// Add document description
						fileMap.put("DocDescription", (defaultDocComment));
					}

				}
			}
		}

	} // processCompanionReferencedRules

	/**
	 * Appends anId to the ArrayList kept under key, creating the list on first use.
	 */
	private static void updateNewDocumentsListImpactRelMap(HashMap m, String key, String anId) {
		if (m.get(key) != null) {
			((ArrayList) m.get(key)).add(anId);
		} else {
			ArrayList list = new ArrayList();
			list.add(anId);
			m.put(key, list);
		}
	}

	/**
	 * Keys "input", "output" and "both" map to input only, output only and both flags; a
	 * MatrixException for one group is swallowed so the other groups are still set.
	 */
	private static void setInputOutPutForNewlyCreatedDocs(Context context, HashMap m, String id) throws Exception {
		if (!m.isEmpty()) {
			String[] inputIds;
			String[] oids;
			if (m.get("input") != null) {

				ArrayList aList = (ArrayList) m.get("input");
				inputIds = new String[aList.size()];
				for (int i = 0; i < aList.size(); i++) {
					inputIds[i] = (String) aList.get(i);
				}
				try {
					ImpactUtil.setInputOutput(context, id, inputIds, true, false);
				} catch (MatrixException ie) {
				}
			}
			if (m.get("output") != null) {
				ArrayList aList = (ArrayList) m.get("output");
				oids = new String[aList.size()];
				for (int i = 0; i < aList.size(); i++) {
					oids[i] = (String) aList.get(i);
				}
				try {
					ImpactUtil.setInputOutput(context, id, oids, false, true);
				} catch (MatrixException ie) {
				}
			}
			if (m.get("both") != null) {
				ArrayList aList = (ArrayList) m.get("both");
				oids = new String[aList.size()];
				for (int i = 0; i < aList.size(); i++) {
					oids[i] = (String) aList.get(i);
				}
				try {
					ImpactUtil.setInputOutput(context, id, oids, true, true);
				} catch (MatrixException ie) {
				}
			}
		}
	}

	/**
	 * Only enabled rules with a "titleUserSpecified" title specification are applied; a missing
	 * "enabled" value throws NullPointerException. Each file that a rule matches is added once per
	 * matching rule, and its RuleName and FileName are overwritten by that rule.
	 */
	static MapList applyImportRules(Context context, MapList rules, MapList filelist, String activityId)
			throws Exception {
		MapList docList = new MapList();
		ListIterator l = rules.listIterator();
		while (l.hasNext()) {
			HashMap aRule = (HashMap) l.next();

			String isRuleActive = (String) aRule.get("enabled");
			if (isRuleActive.equalsIgnoreCase("TRUE")) {
				if (((String) aRule.get("titleSpecification")) != null) {
					if (((String) aRule.get("titleSpecification")).equals("titleUserSpecified")) {
						String rulePattern = (String) aRule.get("sourceFileName");
						if (rulePattern != null && !("".equals(rulePattern))) {
							if (rulePattern.startsWith("${")) {
								rulePattern = ExpressionUtil.evaluate(context, activityId, rulePattern);
							}
						} else {
							// An empty or missing source pattern matches every file name.
							rulePattern = "*";
						}

						ListIterator l2 = filelist.listIterator();

						while (l2.hasNext()) {

							HashMap fileMap = (HashMap) l2.next();

							String docTitle = (String) aRule.get("titleUserDefined");

							try {
								// A title that is not an expression is kept as written.
								docTitle = ExpressionUtil.evaluate(context, activityId, docTitle);
							} catch (IllegalArgumentException e) {
								// It is not a string expression
							}

							String referenceId = (String) aRule.get("referenceId"); // This can be either a doc id or
																					// a
																					// folder ID

							if (referenceId != null && !referenceId.equalsIgnoreCase(""))// import rule is defined
																							// either on
																							// folder or a file
							{
								// A physical id resolved through the simulation data relationship
								// is preferred; otherwise the reference is used directly if it
								// exists, and an empty result matches no file.
								String id = SlmUtil.getPLMObjectIDfromUUID(context, activityId, referenceId,
										SimulationUtil.getSchemaProperty(context, "relationship_SimulationData"), "*",
										true);
								DomainObject disp = new DomainObject(referenceId);
								String companionRef = "";
								if (id != null && !"".equals(id)) {
									companionRef = id;
								} else {
									if (disp.exists(context)) {
										companionRef = disp.getId(context);
									}
								}

								if (DirectoryServices.arePatternsMatch((String) fileMap.get("DocID"), companionRef)) {
									fileMap.put("RuleName", aRule.get("name"));
									fileMap.put("FileName", rulePattern);

									if (rulePattern.startsWith("${")) {
										rulePattern = ExpressionUtil.evaluate(context, activityId, rulePattern);
									}

									// This condition is true for any non-null pattern, so only the
									// bad-character check decides inclusion.
									if (rulePattern != null || !"".equals(rulePattern)) {
										boolean isNameValid = fileNameIsValid(context, activityId, rulePattern);

										if (isNameValid) {

											docList.add(fileMap);
										}
									}
								}
							} else if (referenceId == null || referenceId.length() == 0)// import rule is defined on
																						// context
							{
								String aCategoryName = (String) fileMap.get("CategoryName");

								// category where the import will be created
								if ((aCategoryName != null) && (aCategoryName.equals(aRule.get("importCategory")))) {
									// document title
									if (((String) fileMap.get("DocTitle")).equals(docTitle)) {
										fileMap.put("RuleName", aRule.get("name"));
										fileMap.put("FileName", rulePattern);

										boolean isNameValid = fileNameIsValid(context, activityId, rulePattern);

										if (isNameValid) {

											docList.add(fileMap);
										}

									}
								}

							}
						}
					}
				}
			}
		}
		return docList;

	} // applyImportRules

	/**
	 * Returns the name of the single enabled workspace-vault rule whose reference resolves to
	 * wsObjectId, "Multiple Rules Applied" when more than one does, or null when none does.
	 */
	static String applyExportRulesWSFolder(Context context, MapList rules, MapList wsDocsList, String contextId,
			String wsObjectId) throws Exception {
		String ruleName = null;
		ListIterator l = rules.listIterator();
		int i = 0;
		String dataRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");

		while (l.hasNext()) {
			HashMap aRule = (HashMap) l.next();
			String isRuleActive = (String) aRule.get("enabled");
			String id = "";

			if (isRuleActive.equalsIgnoreCase("TRUE")) {

				String referenceId = (String) aRule.get("referenceId");
				if (referenceId != null) {
					id = SlmUtil.getPLMObjectIDfromUUID(context, contextId, referenceId, dataRel, "*", true);
					if (id != null && !"".equals(id)) {
						id = id;
					} else {
						id = (new DomainObject(referenceId)).getInfo(context, DomainConstants.SELECT_ID);
					}

					String folderType = (String) aRule.get("folderType");
					if (id != null && folderType != null && id.equalsIgnoreCase(wsObjectId)
							&& folderType.equalsIgnoreCase("Workspace Vault")) {
						ruleName = (String) aRule.get("name");
						i++;
					}
				}
			}
		}
		if (i > 1) {
			return "Multiple Rules Applied";
		} else {
			return ruleName;
		}

	} // applyExportRulesWSFolder

	/**
	 * Same counting as for export rules, but it reads the folder type from importFolderType_C and
	 * ignores resolution failures.
	 */
	static String applyImportRulesWSFolder(Context context, MapList rules, MapList filelist, String contextId,
			String wsObjectId) throws Exception {

		String ruleName = null;
		ListIterator l = rules.listIterator();
		int i = 0;
		String dataRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
		while (l.hasNext()) {

			HashMap aRule = (HashMap) l.next();

			String isRuleActive = (String) aRule.get("enabled");
			if (isRuleActive.equalsIgnoreCase("TRUE")) {

				String referenceId = (String) aRule.get("referenceId"); // This can be either a doc id or a folder
																		// ID
				String folderId = "";

				if (referenceId != null) {
					// if a physical id is available, use the physical object id
					String id = SlmUtil.getPLMObjectIDfromUUID(context, contextId, referenceId, dataRel, "*", true);

					// A reference that cannot be resolved gives an empty id, which matches no
					// workspace object.
					try {
						if (id != null && !"".equals(id)) {
							folderId = id;
						} else {
							folderId = (new DomainObject(referenceId)).getInfo(context, DomainConstants.SELECT_ID);
						}
					} catch (Exception e) {
						folderId = "";
					}
					String folderType = (String) aRule.get("importFolderType_C");
					if (folderType != null && folderId.equalsIgnoreCase(wsObjectId)
							&& folderType.equalsIgnoreCase("Workspace Vault")) {
						ruleName = (String) aRule.get("name");
						i++;
					}
				}
			}
		}
		if (i > 1) {
			return "Multiple Rules Applied";
		} else {
			return ruleName;
		}

	} // applyImportRulesWSFolder

	/**
	 * Parses the file list XML into one map per file; any parse or read failure is logged and the
	 * maps built so far are returned.
	 */
	private static MapList RemoveDuplicates(Context context, String contextId, String inputString) {
		_logger.entry("Converting file list from xml to MapList and removing duplicates.");

		MapList dedupedFileMapList = new MapList();
		Map fileMap;

		try {
			Element rootElement = XMLUtil.parseXML(inputString).getRootElement();
			List fileList = rootElement.getChildren();
			Iterator fileListIt = fileList.iterator();

			while (fileListIt.hasNext()) {
				fileMap = new HashMap();

				Element currentFileNode = (Element) fileListIt.next();

				fileMap.put("FileName", currentFileNode.getAttributeValue("FileName"));
				fileMap.put("FileSize", currentFileNode.getAttributeValue("FileSize"));

				// A file is treated as modified unless it carries a NotModified child element.
				boolean fileIsMod = (currentFileNode.getChild("NotModified") == null);
				if (checkIfImage(context, currentFileNode.getAttributeValue("FileName")) == true) {
					fileMap.put("isImage", "true");
				} else {
					fileMap.put("isImage", "false");
				}

				if (fileIsMod) {
					fileMap.put("isModified", "true");
				} else {
					fileMap.put("isModified", "false");
				}

				Element simAttrElem = currentFileNode.getChild("DocumentAttributes");
				if (simAttrElem != null) {
					String simAttrStr = XMLUtil.toXML(simAttrElem);
					fileMap.put("DocumentAttributesInString", simAttrStr);
				}

				StringList foldersList = null;

				Element folderListElem = currentFileNode.getChild("Paths");
				if (folderListElem != null) {
					List folderListChildren = folderListElem.getChildren();
					Iterator folderListIterator = folderListChildren.iterator();
					foldersList = new StringList(folderListChildren.size());
					while (folderListIterator.hasNext()) {
						Element fileElement = (Element) folderListIterator.next();
						foldersList.add(fileElement.getText());
					}
				} else// empty list so that the map never holds a null path list
				{
					foldersList = new StringList();
				}

				fileMap.put("pathList", foldersList);

				fileMap.put("processed", "false"); // processed <=> must process
													// the file to updateDB

				// If we already have a file with that name at that folder path,
				// skip it.
				if (dedupedFileMapList.contains(fileMap) == false) {
					dedupedFileMapList.add(fileMap);
				}
			}
		} catch (Exception e) {
			_logger.catching(e);
		}

		_logger.exit();

		return dedupedFileMapList;
	} // RemoveDuplicates

	/**
	 * The property holds space-separated bad strings; a missing or empty property accepts every
	 * name.
	 */
	private static boolean fileNameIsValid(Context context, String contextId, String fileName) {
		String badCharacters = SimulationUtil.getProperty(context, "emxFramework.Javascript.FileNameBadChars");
		if ((badCharacters != null) && (badCharacters.length() != 0)) {
			badCharacters = badCharacters.trim();
			String[] badChars = badCharacters.split(" ");

			for (int i = 0; i < badChars.length; i++) {
				if (fileName.indexOf(badChars[i]) > -1) {
					return false;
				}
			}
		}
		return true;

	} // fileNameIsValid

	private static boolean isfileExtensionValid(Context context, String fileName) {
		String restrictedFiles = SimulationUtil.getProperty(context,
				"emxComponents.Commondocument.RestrictedFormats");
		String[] filePath = restrictedFiles.split(",");
		// The extension is the text after the last dot, or the whole name when there is none; it
		// is compared case-sensitively with the comma-separated restricted list.
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

		if (Arrays.asList(filePath).contains(extension))
			return false;
		else
			return true;

	}

	private static void removeInvalidNameFiles(Context context, Element inputRootNode, MapList fileMapList) {
		_logger.entry();
		String badChars = SimulationUtil.getProperty(context, "smaSimulationCentral.String.BadCharList");

		MapList badFiles = new MapList();
		ListIterator l = fileMapList.listIterator();

		while (l.hasNext()) {
			HashMap fileMap = (HashMap) l.next();

			String fileName = (String) fileMap.get("FileName");

			boolean badFolderPaths = false;
			String badFolderPathToShow = "";
			List<String> pathList = (List<String>) fileMap.get("pathList");
			// badFolderPaths holds only the result for the last path, though the text shown lists
			// every bad path.
			for (String path : pathList) {
				badFolderPaths = SimulationUtil.checkForNameBadChars(context, path);
				if (badFolderPaths) {
					badFolderPathToShow = badFolderPathToShow + System.getProperty("file.separator") + path;
				}
			}

			boolean badFileName = SimulationUtil.checkForNameBadChars(context, fileName);

			// A bad folder path takes precedence over a bad file name, so each file gets at most
			// one warning.
			if (badFolderPaths) {
				Element errNode = new Element("warningMsg");
				String errMsg = SimulationUtil.getI18NString(context, "Error.ImportExportFolder.BadFileChars", "P1",
						badFolderPathToShow, "P2", badChars);
				errNode.setText(errMsg);
				inputRootNode.addContent(errNode);
				badFiles.add(fileMap);
			} else if (badFileName) {
				Element errNode = new Element("warningMsg");
				String errMsg = SimulationUtil.getI18NString(context, "Error.ImportExport.BadFileChars", "P1", fileName,
						"P2", badChars);
				inputRootNode.addContent(errNode);
				errNode.setText(errMsg);
				badFiles.add(fileMap);
			}
		}
		// Bad files are collected first and removed after the loop, since removing while iterating
		// would break the iterator.
		fileMapList.removeAll(badFiles);

		_logger.exit();
	}

	/**
	 * Returns Maplist of documents from the input xml.
	 */
	private static MapList GetDocumentsFromXML(String inputString) throws Exception {

		MapList docList = new MapList();

		Map docMap;

		Element rootElement = XMLUtil.parseXML(inputString).getRootElement();

		// The XML must have a Documents element and every document a Paths element, otherwise this
		// throws NullPointerException.
		Element docListElem = rootElement.getChild("Documents");
		List docListChildren = docListElem.getChildren();
		Iterator docListIterator = docListChildren.iterator();

		while (docListIterator.hasNext()) {
			docMap = new HashMap();

			Element docElement = (Element) docListIterator.next();
			docMap.put("DocID", docElement.getAttributeValue("DocID"));
			docMap.put("FileName", docElement.getAttributeValue("FileName"));
			docMap.put("FileFormat", docElement.getAttributeValue("FileFormat"));
			docMap.put("FileSize", docElement.getAttributeValue("FileSize"));
			docMap.put("CategoryName", docElement.getAttributeValue("CategoryName"));
			docMap.put("LockIt", docElement.getAttributeValue("LockIt"));
			docMap.put("Append", docElement.getAttributeValue("Append"));
			docMap.put("Store", docElement.getAttributeValue("Store"));
			docMap.put("LocationOverride", docElement.getAttributeValue("LocationOverride"));
			docMap.put("DocDescription", docElement.getAttributeValue("DocDescription"));

			Element pathListElem = docElement.getChild("Paths");
			List PathChildren = pathListElem.getChildren();
			Iterator pathListIterator = PathChildren.iterator();
			StringList pathList = new StringList(PathChildren.size());

			while (pathListIterator.hasNext()) {
				Element pathElement = (Element) pathListIterator.next();
				pathList.add(pathElement.getAttributeValue("path"));
			}

			docMap.put("pathList", pathList);

			docMap.put("processed", "false"); // processed <=> must process the
												// file to updateDB

			docList.add(docMap);
		}

		return docList;

	} // GetDocumentsFromXML

}
