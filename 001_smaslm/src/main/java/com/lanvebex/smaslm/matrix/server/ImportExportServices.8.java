package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Element;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The <code>ImportExportServices</code> class represents import related services.
 */
public class ImportExportServices  implements SimulationConstants {

	/** Get the Logger instance. */
	private static XLogger _logger = XLoggerFactory.getXLogger("SMASLM_Logger");

	/**
	 * Applies the import rules to the import files: each file is matched to an existing document,
	 * or gets a placeholder or a newly created document.
	 *
	 * @param context The context of the user invoking this function.
	 * @param simulationId The id of current activity
	 * @param lstRules MapList of import rules to be processed.
	 * @param newDocuments MapList of the known documents; newly created documents are added to it.
	 * @param lstImportFiles MapList of import files to be processed.
	 * @param createpFlag Indicates whether placeholder documents are to be created when no document exists.
	 * @param listWarningMsg list of warning messages to be returned to the client.
	 * @param listErrorMsg list of error messages to be returned to the client.
	 * @param inputMap parameter values given by the caller, keyed by parameter name.
	 * @throws Exception if the operation fails.
	 */
	private static void applyImportRules(Context context, String simulationId, MapList lstRules, MapList newDocuments, MapList lstImportFiles, boolean createpFlag,
			Element listWarningMsg, Element listErrorMsg, Map<String, String> inputMap) throws Exception {
		// Runs every import file through the rules in list order. The first enabled rule that
		// claims a file wins, and later rules never see it. Documents created here are appended to
		// newDocuments, so later files can match them.
		_logger.entry();

		HashMap rule = null;
		ListIterator importFilesIterator = lstImportFiles.listIterator();
		StringList ruleUsedList = new StringList();
		StringList errorMsgPostedRulesReference = new StringList();
		StringList errorMsgPostedRulesCommentEval = new StringList();
		
		// Collects the impact value of each document created in this call. They are all applied
		// together after the file loop.
		HashMap newDocsImpactRelMap = new HashMap(); //Map to hold relationship between newly created docs and their ImpactRel


		String refTitleRelId = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
		String attGrp = SimulationUtil.getSchemaProperty(context, "type_SimulationAttributeGroup");
		
		// A companion simulation whose only rule has a reference id is handed off whole and
		// returns at once. That path skips the impact update and the unused-rule warnings at the
		// end.
		if(checkIfCompanionSimulation(context, simulationId)) {
			_logger.debug("Processing following rules defined on Simulation: "+lstRules.toString());
			if (lstRules.size() == 1) {
				String refId = (String) ((HashMap) lstRules.get(0)).get("referenceId");
				if(refId != null && refId.trim().length() > 0) {
					processCompanionReferencedRules(context, simulationId, lstRules, newDocuments, lstImportFiles);
					return;
				}
			}
		}

		// Cached information of referenced objects, keyed by reference id
		HashMap typeToTitleMap = new HashMap();
		// Cached results of evaluated expressions, keyed by the raw expression
		HashMap rulesArgsMap = new HashMap();

		String simulationFolderKindof = SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_SimulationFolder"));
		String projVaultKindof 		= SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_ProjectVault"));
		String simulationFoldersKindof  = SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_SimulationFolders"));
		ParameterDataAdapter pda = ParameterUtil.getParameterData(context, simulationId);

		// Iterate through the import files
		while (importFilesIterator.hasNext()) {
			boolean bFileRemoved = false;
			HashMap importFile = (HashMap) importFilesIterator.next();
			_logger.debug(importFile.toString());


			String fileModified = (String) importFile.get("isModified");
			String fileName = (String) importFile.get("FileName");

			// A file with an invalid extension gets one warning and is not matched. It stays in
			// lstImportFiles unchanged.
			if(!isfileExtensionValid(context, fileName)){
				Element elemDoc = new Element("warningMsg");
				String strMessage = SimulationUtil.getI18NString(context, "smaSimulationCentral.Import.Warning.FileExtensionInvalid", context.getSession().getLanguage());
				strMessage = strMessage+" "+fileName;
				elemDoc.setText(strMessage);
				listWarningMsg.addContent(elemDoc);
				_logger.warn(strMessage);
				continue;
			}

			// Only files not yet claimed are matched. Every file map must hold a "processed"
			// value, or this throws.
			if ((((String)importFile.get("processed")).equalsIgnoreCase("false"))){
				// Iterate through the import rules
				ListIterator rulesIterator = lstRules.listIterator();
				while (rulesIterator.hasNext()) {
					rule = (HashMap) rulesIterator.next();

					_logger.debug("Current rule under consideration: " + rule.toString());

					String paramName = (String)rule.get("parameterName");
					// A rule naming a parameter only applies to files at the import root, with an
					// empty pathList.
					boolean paramReferenceMatch = paramName != null ? true : false;
					
					// Works on a copy, because the category step may drop the first folder. The
					// file's own pathList stays intact for the next rule.
					StringList folderNamesptr = new StringList((StringList)importFile.get("pathList"));
					
					boolean importRuleFolderMatch = true;
					if (paramReferenceMatch) {  //parameter
						importRuleFolderMatch = folderNamesptr.isEmpty();
					}

					if (!importRuleFolderMatch)
						continue;

					// check for referenced folder && unpack if necessary
					String referenceId = (String)rule.get("referenceId");

					String referencedId = "";
					String refFolderId = null;
					if (referenceId != null && referenceId.length() != 0) {
						Map<String, String> refData = (Map<String, String>)typeToTitleMap.get(referenceId);
						String refKindof = "";
						String refVaultKindof = "";
						String refFolderKindof = "";
						String refTitle;
						if (refData != null) {
							refTitle = refData.get("name");
							refFolderKindof = refData.get(simulationFolderKindof);
							refVaultKindof=  refData.get(projVaultKindof);
							refKindof = refData.get(simulationFoldersKindof);
						} else {
							// The reference is first resolved as a UUID through the
							// simulation-data relationship. Otherwise it is used as an object id,
							// and the rule is skipped if no such object exists.
							referencedId = SlmUtil.getPLMObjectIDfromUUID(context, simulationId, referenceId, refTitleRelId, "*", true);
							if (referencedId == null || referencedId.equals("")) {
								BusinessObject refBO = new BusinessObject(referenceId);
								if (!refBO.exists(context)) {
									continue;
								}
								referencedId = refBO.getObjectId(context);
							}
							DomainObject refDO = new DomainObject(referencedId);
							StringList refSelects = new StringList();
							refSelects.add("name");
							refSelects.add("id");
							String simFolderType = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
							refSelects.add(SlmUtil.getKindOfString(simFolderType));
							String projVaultType = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
							refSelects.add(SlmUtil.getKindOfString(projVaultType));
							String simulationFoldersType = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
							refSelects.add(SlmUtil.getKindOfString(simulationFoldersType));
							Map refMap = refDO.getInfo(context, refSelects);
							typeToTitleMap.put(referenceId, refMap);
							refTitle = (String) refMap.get("name");
							refFolderKindof = (String) refMap.get(simulationFolderKindof);
							refVaultKindof =(String) refMap.get(projVaultKindof);
							refKindof = (String) refMap.get(simulationFoldersKindof);
						}

						// A reference to a folder, folders object or project vault acts as a
						// folder rule. The reference id is cleared, and the file's first path
						// element must equal the folder's name.
						if (Boolean.parseBoolean(refFolderKindof) || Boolean.parseBoolean(refKindof) || Boolean.parseBoolean(refVaultKindof)) {
							refFolderId = referencedId;

							referenceId = null;
							List pathList = (List) importFile.get("pathList");
							if (pathList.size() == 0 || !((String)pathList.get(0)).equals(refTitle)) {
								continue;
							}
						}
					}

					String importer = (String)rule.get("Method");
					if ((importer != null) && importer.equals("importer")) {
					}
					String docOwner = null;
					String comment = (String)rule.get("docDescription");
					if (comment == null) {
						comment = SimulationUtil.getI18NString(context, "smaSimulationCentral.ImportService.DefaultComment");
					}
					int filePatternMatch = 0;
					int rulePatternMatch = 0;
					String pattern = "";
					try {
						pattern = (String)(String)rule.get("sourceFileName");
					} catch (Exception e) {
						pattern = "*";	
					}
					if (pattern==null || "".equals(pattern)) 
						pattern ="*";
					// Drops blanks around commas, so "a.txt , b.txt" becomes "a.txt,b.txt" before
					// matching.
					pattern = pattern.replaceAll(",   |,  |, |   ,|  ,| ,", ",");
					String title = (String)rule.get("titleUserDefined");
					
					String evalPatternFileName="";
					// If the comment can't be evaluated, the rule still applies with the default
					// comment. One warning is posted per rule.
					try{
						if (((String)rulesArgsMap.get(comment)) != null) {
							comment = (String)rulesArgsMap.get(comment);	
						} else {
							String backupPattern = comment;
							comment = ExpressionUtil.evaluate(context, simulationId, comment);
							rulesArgsMap.put(backupPattern, comment);
						}

					} catch (IllegalArgumentException e) {
						String stRule = (String)rule.get("name");
						if (!errorMsgPostedRulesCommentEval.contains(stRule)) {
							errorMsgPostedRulesCommentEval.add(stRule);
							String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.CommentEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", comment);
							Element elemDoc = new Element("warningMsg");
							elemDoc.setText(strMessage);
							listWarningMsg.addContent(elemDoc);
						}
						comment = SimulationUtil.getI18NString(context, "smaSimulationCentral.ImportService.DefaultComment");
					}

					// If the file pattern can't be evaluated, the rule is skipped. The error is
					// posted once per rule name.
					try{
						if (((String)rulesArgsMap.get(pattern)) != null) {
							evalPatternFileName = (String)rulesArgsMap.get(pattern);	
						} else {
							String backupPattern = pattern;
							evalPatternFileName = ExpressionUtil.evaluate(context, simulationId, pattern);
							rulesArgsMap.put(backupPattern, evalPatternFileName);
						}
						pattern = evalPatternFileName;
					} catch (IllegalArgumentException e) {
						String stRule = (String)rule.get("name");
						if (!errorMsgPostedRulesReference.contains(stRule)) {
							errorMsgPostedRulesReference.add(stRule);
							String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.TitleEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", rule.get("sourceFileName"));
							Element elemDoc = new Element("errorMsg");
							elemDoc.setText(strMessage);
							listErrorMsg.addContent(elemDoc);
						}
						continue;
					}
					
					// Title and pattern errors share one posted-rules list. A rule that already
					// failed on one does not report the other.
					try{
						if (((String)rulesArgsMap.get(title)) != null) {
							title = (String)rulesArgsMap.get(title);	
						} else {
							String backupTitle = title;
							title = ExpressionUtil.evaluate(context, simulationId, title);
							rulesArgsMap.put(backupTitle, title);
						}
					} catch (IllegalArgumentException e) {
						String stRule = (String)rule.get("name");
						if (!errorMsgPostedRulesReference.contains(stRule)) {
							errorMsgPostedRulesReference.add(stRule);
							String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.UserTitleEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", rule.get("titleUserDefined"));
							Element elemDoc = new Element("errorMsg");
							elemDoc.setText(strMessage);
							listErrorMsg.addContent(elemDoc);
						}
						continue;
					}

					String compamd = (String)rule.get("preProcessCmd");
					String preprocessCmd = "";
					// A null command is cached under a null key. A later null command therefore
					// reuses that result.
					try{
						if (((String)rulesArgsMap.get(compamd)) != null) {
							preprocessCmd = (String)rulesArgsMap.get(compamd);	
						} else {
							preprocessCmd = ExpressionUtil.evaluate(context, simulationId, compamd);
							rulesArgsMap.put(compamd, preprocessCmd);
						}    
					} catch (IllegalArgumentException e) {
						// Skip this rule if the preprocessing command cannot be evaluated.
						if (listErrorMsg != null) {
							String stRule = (String)rule.get("name");
							if (!errorMsgPostedRulesReference.contains(stRule)) {
								errorMsgPostedRulesReference.add(stRule);
								String strMessage =  StringUtil.concat("smaSimulationCentral.Import.Error.PreCommandEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", rule.get("preProcessCmd"));
								Element elemDoc = new Element("errorMsg");
								elemDoc.setText(strMessage);
								listErrorMsg.addContent(elemDoc);
							}
						}
						continue;
					}

					boolean docExists = false;
					// The enabled flag must be present. Only an enabled rule whose evaluated
					// pattern matches the file's relative path counts as used.
					if (((String)rule.get("enabled")).equalsIgnoreCase("TRUE") && DirectoryServices.arePatternsMatch(getImportFileRelativePath(importFile), DirectoryServices.replacePathSeparators(pattern))) {
						ruleUsedList.add((String)rule.get("name"));
						ListIterator docIter = newDocuments.listIterator();

						String sUserCatName = (String)rule.get("importCategory");
						if(sUserCatName == null) sUserCatName = "";
						String categoryName = "";
						// The first folder of the path names the category. It is removed so only
						// the remaining folders are compared with the document's folders.
						if (sUserCatName.equals("Included in Source Path")) {
							try {
								if (folderNamesptr.size() > 0) {
									categoryName = (String) folderNamesptr.get(0);
									folderNamesptr.remove(0);
								}
							} catch (ClassCastException cce) {
							}
						}
						String ToId = null;
						String ToObject = null;
						ParameterAdapter pa = null;
						// A value given in inputMap for the parameter wins. Otherwise the
						// parameter's stored value is turned into an object id. An unknown
						// parameter skips the rule with an error posted once.
						if (paramName != null && paramName.length() > 0) {
							if (inputMap != null) {
								ToId = inputMap.get(paramName);
							}
							if ((null == ToId) || (ToId.isEmpty())) {
								pa = pda.getParameterByName(paramName);

								if (pa == null) {
									if (listErrorMsg != null) {
										String stRule = (String)rule.get("name");
										if (!errorMsgPostedRulesReference.contains(stRule)) {
											errorMsgPostedRulesReference.add(stRule);

											String strMessage = SimulationUtil.getI18NString(context, "smaSimulationCentral.Import.Error.ObjectParameterNotFound",
													"P1", paramName, "P2", stRule);
											Element elemDoc = new Element("errorMsg");
											elemDoc.setText(strMessage);
											listErrorMsg.addContent(elemDoc);
										}
									}
									continue;
								}
								ToObject = pa.getValue();
							}
						}
						if (ToObject != null && !"".equals(ToObject)) {
							ToId = ParameterUtil.getToObjectId(context, simulationId, ToObject);
						}
						// True when the rule points at one explicit target object. Documents are
						// then matched by DocID or physical id.
						boolean targetDocIsSame = ToId != null && !"".equals(ToId);

						while (docIter.hasNext()) {
							HashMap doc = (HashMap)docIter.next();
							// Match state is reset for every candidate document.
							filePatternMatch = 0;
							String docId = null;
							boolean pathSuccess = false;
							boolean sameRef = false;
							boolean sameToIdId = false;
							if (referenceId != null && referenceId.length() > 0) {
								docId = (String)((Map)typeToTitleMap.get(referenceId)).get("id");
								sameRef = DirectoryServices.arePatternsMatch((String)doc.get("DocID"), docId);
							}
							String tempDocId = (String)doc.get("DocID");

							boolean idMatch = false;
							if (targetDocIsSame) {
								String docPhysicalId = (String)doc.get("physicalid");
								if (tempDocId.equals(ToId)) {  
									sameToIdId = true;
								} else if (docPhysicalId.equals(ToId)) {
									sameToIdId = true;
								} else {
									sameToIdId = false;
								}
							}
							if (sameToIdId) {
								filePatternMatch = 1;
								idMatch = true;
							}
							if (sameRef) {
								filePatternMatch = 1;
								idMatch = true;
							}
							// A title matches on DocTitle. For the plain document type it can also
							// match on DocName.
							if (title != null && !"".equalsIgnoreCase(title)) {
								if (doc.get("DocTitle").equals(title)) {
									idMatch = true;
								} else {
									if (doc.get("DocType").equals(TYPE_PLMDMT_DOCUMENT)) {
										if (doc.get("DocName").equals(title))
											idMatch = true;
									}
								}
							}
							boolean sameCatName = false;
							if (categoryName.equals((String)doc.get("CategoryName")))
								sameCatName = true;
							// A document is only considered when its category matches the rule's
							// category or the path category, or it is the explicit target.
							// Otherwise the next document is tried.
							if (((doc.get("CategoryName") != null) &&
									(((String)doc.get("CategoryName")).equals((String)rule.get("importCategory")))) ||
									sameCatName || sameToIdId) {
								// Without a reference, the file name is matched against the title
								// or the document's files when the title follows the file name or
								// a reference folder is used. Otherwise the rule title must equal
								// DocTitle.
								if ((filePatternMatch == 0) && ((referenceId == null) || referenceId.length() == 0)) {
									if ((((String)rule.get("titleSpecification") != null) && ((String)rule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName")) || (refFolderId != null)) {
										if (((String)doc.get("DocTitle")).equals(importFile.get("FileName"))) {
											filePatternMatch = 1;
											idMatch = true;
										}
										if (filePatternMatch == 0) {
											StringList titleList = (StringList)doc.get("DocFiles");
											if ((titleList != null) && titleList.contains(importFile.get("FileName"))) {
												filePatternMatch = 1;
											}
										}
									} else {
										if (((String)doc.get("DocTitle")).equals(title)) {
											filePatternMatch = 1;
										}
									}
								}

								if ((filePatternMatch == 0) && (referenceId != null)) {
									if (filePatternMatch == 0) {
										StringList titleList = (StringList)doc.get("DocFiles");
										if ((titleList != null) && titleList.contains(importFile.get("FileName"))) {
											filePatternMatch = 1;
										}
									}
									if (filePatternMatch != 0) {
										if (refFolderId == null && title == null)
											idMatch = true;
									}
								}

								// Folder paths match when both are empty, or when both have the
								// same length and every element is equal. If only one is empty,
								// they never match.
								if (!pathSuccess) {
									boolean mismatch = false;
									StringList folderNamesList = new StringList();
									try {
										folderNamesList = (StringList)doc.get("FolderNames");
									} catch (ClassCastException cce) {
									}
									Iterator fsIter = folderNamesList.iterator();
									Iterator ffIter = folderNamesptr.iterator();
									if (folderNamesList.size() == 0 && folderNamesptr.size() == 0) {
										pathSuccess = true;
									} else if (folderNamesList.size() == 0 || folderNamesptr.size() == 0) {
									} else if (folderNamesList.size() == folderNamesptr.size()) {
										while (fsIter.hasNext() && ffIter.hasNext()) {
											String stringFolder = (String)fsIter.next();
											String stringSearchForFolder = (String)ffIter.next();
											if (stringFolder.equals(stringSearchForFolder)) {
												pathSuccess = true;
											} else {
												mismatch = true;
												break;
											}
										}
										if (mismatch) {
											pathSuccess = false;
										}
									}
								}

								// A reference-folder rule needs no id or title match. Any other
								// rule needs a file match, a path match and an id match.
								if (((filePatternMatch != 0) && pathSuccess && idMatch) || ((refFolderId != null) && (filePatternMatch != 0) && pathSuccess)) {
									// Copy the matched document's information to the import file
									String currId = (String)doc.get("DocID");
									importFile.put("processed", "true");
									importFile.put("DocID", currId);
									importFile.put("DocName", doc.get("DocName"));
									importFile.put("DocTitle", doc.get("DocTitle"));
									importFile.put("CategoryName", doc.get("CategoryName"));
									String rev = (String)doc.get("revision");

									// An unmodified file that matches an existing document marks
									// that document up to date.
									if ("false".equalsIgnoreCase(fileModified)) {
										ImpactUtil.setObjectUpToDate(context, currId);
									}

									if (rev != null) {
										importFile.put("revision", rev);
									} else {
										importFile.put("revision", "-");
									}

									importFile.put("UseCatName", categoryName);
									importFile.put("RuleName", (String)rule.get("name"));
									
									// Check for bad docs
									StringList titleList = (StringList)doc.get("DocFiles");
									if ((titleList != null) && titleList.contains(fileName)) {
										/*
										 * This file has already been imported. Copy the checkin information from the business object
										 * to the rule map.
										 */
										StringList lockerList = (StringList)doc.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
										StringList fileList = (StringList)doc.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
										boolean versionAllowed = CommonDocument.allowFileVersioning(context, currId);
										// First check if there are any files in this Document
										if (lockerList != null) {
											int iPos = -1;
											// The next version number is the active version at the
											// file's last position plus one, e.g. "3" gives "4".
											// It is set only when the version list lines up
											// one-to-one with the file list.
											Boolean moveToVersion = new Boolean((String)doc.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION));
											if (moveToVersion.booleanValue()) {
												if (fileList != null) {
													iPos = fileList.lastIndexOf(fileName);
												}
											} else {
												if (versionAllowed && fileList != null) {
													iPos = fileList.lastIndexOf(fileName);
												}
												if (! versionAllowed && titleList!= null) {
													iPos = titleList.lastIndexOf(fileName);
												}
											}

											if (iPos != -1){
												StringList list = (StringList) doc.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
												// Check if Version field applicable for the same.
												if(list != null && list.size() == fileList.size())
													importFile.put("FileVersion",Integer.toString(Integer.parseInt((String)list.get(iPos))+1));
											}
										}

										// An unmodified file already held by the document has its
										// checkout undone and is removed from the import list. The
										// flag prevents a second remove on the iterator for the
										// same file.
										if ("false".equalsIgnoreCase(fileModified) && !bFileRemoved) {
											//Do Undo for this document and remove this file from this list.
											undoCheckout(context, (String) importFile.get("DocID"), fileName);
											importFilesIterator.remove();
											bFileRemoved = true;
										}
									} else {
										importFile.put("FileVersion", "1");
									}

									if (preprocessCmd != null) {
										importFile.put("preProcessCmd", preprocessCmd);
									}

									// For unmodified files, the description and attributes are
									// left alone, and the next document is checked.
									if (!(("true".equalsIgnoreCase(fileModified)))) {
										continue;
									}

									importFile.put("DocDescription", comment);
									// Document encountered matches file encountered
									docExists = true;

									//If rule has Attributes
									String selectedAttributes = (String) rule.get("attributeGroups");

									//Add attributes to the document
									if(currId != null && selectedAttributes != null){
										String[] attArray = selectedAttributes.split(";");

										int attsize = attArray.length;		
										SIMULATIONS childContext = new SIMULATIONS(simulationId);
										StringList docObjectSelects = new StringList("id");
										StringList relSelects = new StringList(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
										MapList mapList1 = childContext.getRelatedObjects(context, RELATIONSHIP_SIMULATION_DATA, TYPE_SIMULATION_ATTRIBUTE_GROUP,
												docObjectSelects, relSelects, false, true, (short)1, "", "",0);
										for(int i =0; i< attsize; i++){//For Each AttGrp
											// Each attribute group UUID becomes its relationship
											// object id when one resolves. Otherwise the UUID is
											// passed on as given.
											String OID, UUID = attArray[i].toString().trim();
											String relId = SlmUtil.getPLMObjectIDfromUUID(context, simulationId, UUID, refTitleRelId, attGrp, true);
											OID = (relId != null && !"".equals(relId)) ? relId : UUID ;
											attArray[i] = OID;
										}

										//addAttributeGroups
										HashMap progJPOargs = new HashMap();
										progJPOargs.put("objectId", currId);
										progJPOargs.put("attributeGroupsOIDs",attArray);	
										JPO.invoke(context,"jpo.simulation.AttributeGroup", null,"addAttributeGroups",JPO.packArgs(progJPOargs), Boolean.class);
									}

									//Set attributes from the import file
									String importDocContentString = (String) importFile.get("DocumentAttributesInString");

									if(importDocContentString != null){
										Element contentRoots = XmlTableUtil.toDocument(importDocContentString).getRootElement();
										SimulationActivity simAct = new SimulationActivity(simulationId);
										simAct.updateAttributesForNewDocuments(context, currId, contentRoots);
									}
									rulePatternMatch = 1;
								} else {
									/*
									 * This document may have been already imported in different relationship or from different source Path/folder.
									 * This is to avoid importing the document twice
									 */
									if (referenceId == null || referenceId.length() <= 0 || filePatternMatch == 0 || pathSuccess) {
										continue;
									}
									docExists = true;
								}
								// Only the first document that passes the category test is decided
								// on. Later documents are not checked for this rule.
								break;
							} else {
								continue;
							}
						}
						// A reference rule with no matching file creates nothing and posts an
						// error, except for the "wsvault" importer.
						if (filePatternMatch == 0 && referenceId != null && referenceId.length() > 0 && !"wsvault".equals(importer)) {							
							if (listErrorMsg != null) {
								String stRule = (String)rule.get("name");
								if (!errorMsgPostedRulesReference.contains(stRule)) {
									errorMsgPostedRulesReference.add(stRule);
								}
								String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.NotCreatingFile", ";;;;;;", stRule);
								Element elemDoc = new Element("errorMsg");
								elemDoc.setText(strMessage);
								listErrorMsg.addContent(elemDoc);
							}
						} else if (!docExists && createpFlag) {
							importFile.put("processed", "true");
							importFile.put("DocName", "-");
							importFile.put("DocID", "");
							importFile.put("UseCatName", categoryName);
							if (((String)rule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName"))
								importFile.put("DocTitle", importFile.get("FileName"));
							else
								importFile.put("DocTitle", title);

							if (!categoryName.equals("")) 
								importFile.put("CategoryName", categoryName);
							else
								importFile.put("CategoryName", rule.get("importCategory"));
							importFile.put("RuleName", (String)rule.get("name"));
							importFile.put("revision", "-");
							if (preprocessCmd != null) {
								importFile.put("preProcessCmd", preprocessCmd);
							}
							importFile.put("DocDescription", comment);							
							rulePatternMatch = 1;

						} else if ((!docExists && ((referenceId == null) || (referenceId.length() == 0)) && ("true".equalsIgnoreCase(fileModified)))
								|| (referenceId != null && "wsvault".equals(importer))) {
							String docType = (String)rule.get("importDocType_C");
							String docName = null;
							String rev = null;
							String policyName = (String)rule.get("importDocPolicy_C");
							String desc = (String)rule.get("docDescription");
							if ((desc == null) || desc.length() <= 0) {
								desc = "Created by Simulation Import";
							}
							String vaultName = null;
							String title2 = title;
							String docTitle = null;
							if(refFolderId != null)
								title2 = (String)importFile.get("FileName"); 
							else if (((String)rule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName"))
								title2 = (String)importFile.get("FileName");
							String docContentRel_a = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
							String docContentRel = SimulationUtil.getSchemaProperty(context,"relationship_SimulationContent_Owned");
							String includeSubfolders = (String)rule.get("contentRel_C");
							// Non-parameter rules whose content setting is "Referenced" connect by
							// the referenced relationship instead of the owned one. That setting
							// must be present for such rules.
							if((paramReferenceMatch != true) && (includeSubfolders.equalsIgnoreCase("Referenced"))){
								docContentRel = docContentRel_a;
							}

							String docImpactRel = "true";
							Map docAttributes = null;
							String category = null;
							String categoryName1 = null;
							Simulation siml = new Simulation(simulationId);
							if (!categoryName.equals("")) {
								categoryName1 = categoryName;
								category = siml.getCategoryByName(context, categoryName1, false);
							} else {
								categoryName1 = (String)rule.get("importCategory");
								category = siml.getCategoryByName(context, categoryName1, true);
							}

							// A category taken from the path and one taken from the rule are
							// looked up with different flags. Parameter rules proceed even without
							// a category.
							if((paramReferenceMatch == true) || ((category != null) && (!"".equals(category)) && (!("null".equals(category))))){	
								String sCategoryId = category; 
								SimulationFolders categoryObj = new SimulationFolders(category);
								ListIterator folderIterator = folderNamesptr.listIterator();
								StringList folderNames =  new StringList(folderNamesptr.size());
								boolean foundExistingFolder = false;
								// Walks down the category one remaining path folder at a time. The
								// getSubFolder call receives true for each level, and the deepest
								// folder becomes the document's parent.
								while (folderIterator.hasNext()) {
									String currFolderName = (String)(String)folderIterator.next();
									folderNames.add(currFolderName);
									if (!foundExistingFolder) {
										category = categoryObj.getSubFolder(context, currFolderName, true);
										categoryObj = new SimulationFolders(category);
										foundExistingFolder = true;
									} else {
										category = categoryObj.getSubFolder(context, currFolderName, true);
										categoryObj = new SimulationFolders(category);
									}
								}
								DomainObject docFolder = new DomainObject();
								docFolder.setId(category);								
								CommonDocument doc = (CommonDocument)DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
								String docVersionable = null;

								// A document filed under a project vault uses the
								// vaulted-documents relationship instead.
								if (paramReferenceMatch != true && docFolder.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_ProjectVault"))){
									docContentRel = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");	
								}

								// Creating and connecting the document is done in one transaction.
								// For parameter rules, the parameter's new connection value is
								// stored in the same transaction.
								ContextUtil.startTransaction(context, true); //start Transaction
								if (paramReferenceMatch == true) {
									if (!(targetDocIsSame)) {
										doc.createObject(context, docType, SimulationUtil.getUniqueName(title2), rev, policyName, vaultName);
										doc.setAttributeValue(context, ATTRIBUTE_TITLE, title2);
										// The parameter now points at a connection to the new
										// document, and the parameter data is saved.
										pa.setValue(new SIMULATIONS(simulationId).createSimulationDataConnection(context, doc.getId(context)));
										ParameterUtil.setParameterData(context, simulationId, pda);
									} else 
										doc = new CommonDocument(ToId);
								} else {
									doc.createAndConnect(context, docType, docName, rev, policyName, desc, vaultName, title2, docTitle, docFolder, docContentRel,
											docImpactRel, docAttributes, docOwner);
								}
								ContextUtil.commitTransaction(context);
								
								// Call the customizeNewImportDoc JPO method for the new document.
								HashMap programMap = new HashMap();
								String docId = doc.getId(context);
								programMap.put("newDocumentId", docId);
								programMap.put("activityId", simulationId);
								JPO.invoke(context, "jpo.simulation.ImportExport",  null, "customizeNewImportDoc", JPO.packArgs(programMap));

								String objTitle = SimulationUtil.getObjectName(context, doc);
								String docImpactRel_a = (String)rule.get("impactRel_C");
								StringList select1 = new StringList(1);
								select1.addElement("id");
								select1.addElement("revision");

								MapList tempMapList = null;
								Map tempMap = null;
								// A document imported through a reference folder takes its impact
								// from that folder's input and output relations, giving "both",
								// "Input" or "Output". Otherwise the rule's value is kept.
								if (refFolderId != null) {
									DomainObject preDoc = new DomainObject(refFolderId);
									Map relatedObjectMap = preDoc.getRelatedObject(context, "Simulation Input", false, select1, select1);
									Map relatedObjectMap1 = preDoc.getRelatedObject(context, "Simulation Output", false, select1, select1);
									if ((relatedObjectMap != null) && (relatedObjectMap1 != null) && (!relatedObjectMap.isEmpty() && !relatedObjectMap1.isEmpty())) {
										docImpactRel_a = "both";
									} else if ((relatedObjectMap != null) && (!relatedObjectMap.isEmpty())) {
										docImpactRel_a = "Input";
									} else if ((relatedObjectMap1 != null) && (!relatedObjectMap1.isEmpty())) {
										docImpactRel_a = "Output";
									}
								}
								
								// update the hashmap with impactRel value
								updateNewDocumentsListImpactRelMap(newDocsImpactRelMap,docImpactRel_a,docId);

								// Add attributes to document
								//If rule has Attributes
								String selectedAttributes = (String) rule.get("attributeGroups");
								//Add attributes to the document
								if(docId != null && selectedAttributes != null){
									String[] attArray = selectedAttributes.split(";");

									int attsize = attArray.length;		
									for(int i =0; i< attsize; i++){//For Each AttGrp
										String UUID = attArray[i].toString().trim();
										String relId = SlmUtil.getPLMObjectIDfromUUID(context, simulationId, UUID, refTitleRelId, attGrp, true);
										UUID = (relId != null && !"".equals(relId)) ? relId : UUID ;
										attArray[i] = UUID;
									}
									//addAttributeGroups
									HashMap progJPOargs = new HashMap();
									progJPOargs.put("objectId", docId);
									progJPOargs.put("attributeGroupsOIDs",attArray);	
									JPO.invoke(context,"jpo.simulation.AttributeGroup", null,"addAttributeGroups",JPO.packArgs(progJPOargs), Boolean.class);
								}

								//Set attributes from the import file
								String importDocContentString = (String) importFile.get("DocumentAttributesInString");

								if(importDocContentString != null){
									Element contentRoots = XmlTableUtil.toDocument(importDocContentString).getRootElement();				
									SimulationActivity simAct = new SimulationActivity(simulationId);
									simAct.updateAttributesForNewDocuments(context, docId, contentRoots);
								}
								
								// get the created document name and versionable attribute
								StringList docSelect = new StringList(2);
								docSelect.add(DomainObject.SELECT_NAME);
								docSelect.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
								Map docInfo = doc.getInfo(context, docSelect);
								String docName1="", docVersionable1 ;
								docName = (String)docInfo.get(DomainObject.SELECT_NAME);
								docVersionable = (String)docInfo.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
								HashMap data1 = new HashMap();   
								docName1 = docName;
								docVersionable1 = docVersionable;

								// populate the hashmap and add it to the MapList newDocuments
								data1.put("CategoryID", sCategoryId);
								if (!categoryName.equals("")) 
									data1.put("CategoryName", categoryName);
								else
									data1.put("CategoryName", (String)rule.get("importCategory"));
								data1.put("DocTitle", objTitle);
								data1.put("DocID", docId);

								data1.put("DocContentRel", docContentRel);
								data1.put("DocImpactRel", docImpactRel_a);
								data1.put("DocType", docType);
								data1.put("DocName", docName1);
								data1.put("DocVersionable", docVersionable1);
								data1.put("FolderNames", folderNames);

								StringList files = new StringList(1);
								files.add((String)importFile.get("FileName"));

								data1.put("DocFiles", files);

								//Add the new doc to newly created doc List
								newDocuments.add(data1);

								importFile.put("processed", "true");
								importFile.put("DocID", docId);
								importFile.put("DocName", docName1);
								importFile.put("revision", "-");

								if (docType.equals(SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_Versioned")))
									importFile.put("FileVersion", "1");

								importFile.put("DocTitle", objTitle);
								importFile.put("UseCatName", categoryName);
								if (!categoryName.equals(""))
									importFile.put("CategoryName", categoryName);
								else
									importFile.put("CategoryName", (String)rule.get("importCategory"));
								importFile.put("RuleName", (String)rule.get("name"));

								if (preprocessCmd != null) {
									importFile.put("preProcessCmd", preprocessCmd);
								}
								importFile.put("DocDescription", comment);
							}
							rulePatternMatch = 1;
						}
						// Once a rule has claimed or created a document for the file, no further
						// rules are tried.
						if (rulePatternMatch != 0)
							break;
					} 
				}
			}	
		}
		// Input and output relationships of all new documents are set only after every file is
		// processed.
		setInputOutPutForNewlyCreatedDocs(context, newDocsImpactRelMap,simulationId);
		
		// Every rule never used gets a warning. The message says "not enabled" or "not used",
		// depending on the rule's enabled flag.
		ListIterator rulesIterator = lstRules.listIterator();
		while (rulesIterator.hasNext()) {
			rule = (HashMap) rulesIterator.next();
			String stRule = (String) rule.get("name");

			if (!ruleUsedList.contains(stRule)) {
				String strMessage="smaSimulationCentral.Import.Warning.ruleNotEnabled";
				if (((String)rule.get("enabled")).equalsIgnoreCase("TRUE"))
					strMessage="smaSimulationCentral.Import.Warning.ruleNotUsed";
				strMessage = StringUtil.concat(strMessage, ";;;;;;", stRule);
				Element elemDoc = new Element("warningMsg");
				elemDoc.setText(strMessage);
				if (listWarningMsg != null) {
					listWarningMsg.addContent(elemDoc);
				}
				_logger.warn("Following rule is not used for import: "+ strMessage);
			}
		}
	}
}
