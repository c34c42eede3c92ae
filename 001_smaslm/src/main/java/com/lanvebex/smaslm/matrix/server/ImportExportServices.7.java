package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Element;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class is used for handling import or export data from or to server
 */
public class ImportExportServices implements SimulationConstants {

	/** logger */
	static private XLogger _logger=XLoggerFactory.getXLogger("SMASLM_Logger");

	
	/**
	 * applies export rules to docMapList and compiles and returns the list of docs to download
	 * if rules don't apply, the returned list will be empty
	 */
	private static MapList  applyExportRules_DOWNLOAD(Context context, List<? extends Map<String,String>> rulesList, 
				MapList docMapList, String currentObjectId, Element warnings, Element errors, Map parameterUploadData) throws Exception {
		_logger.entry(new Object[]{"Inside applyExportRules_DOWNLOAD() for "+currentObjectId});
		_logger.entry(new Object[]{"rulesList:"+rulesList});
		_logger.entry(new Object[]{"docMapList:"+docMapList});

		StringList rulesUsed=new StringList();
		MapList exportDocList= new MapList();

		MapList downloadDocList= new MapList();

		for (Iterator iterator = docMapList.iterator(); iterator.hasNext();) {
			HashMap docData = (HashMap) iterator.next();
			_logger.debug("Current doc for processing is: "+docData.toString());
			
			String testfolderIds = (String)docData.get("CategoryID");
			String testfolderNames = (String)docData.get("CategoryName");


			String DocID = (String) docData.get("DocID");
			String physicalId=(String)docData.get("physicalid");
			String DocTitle = (String) docData.get("DocTitle");
			String DocRel = (String) docData.get("DocContentRel");
			String DocType = (String) docData.get("DocType");
			String DocName = (String) docData.get("DocName");
			String DocImpactRel = (String) docData.get("DocImpactRel");
			String externalId = (String) docData.get("externalID");
			boolean isMCADBODocument = Boolean.parseBoolean((String) docData.get("BOdoc"));
			
			boolean isMCADDocument = false;
			if (Boolean.parseBoolean((String) docData.get("isKindOFMCADModel")) || 
                                Boolean.parseBoolean((String) docData.get("isKindOFMCADDrawing")) ||  Boolean.parseBoolean((String) docData.get("isKindOFOptParam"))){
				isMCADDocument = true;
			}
		   
			StringList folderIds = (StringList) docData.get("FolderIDs");
			
			// Iterating over the rules map 
            for(Map ruleMap: rulesList) { 
				
				_logger.debug("Current rule is: "+ruleMap.toString());
				String exportPathFromRule = (String)ruleMap.get("exportPath");
				String RuleName = (String)ruleMap.get("name");
				String ExportFilePattern = (String) ruleMap.get("sourceDocTitle");
				String ExportFileNamePattern = (String) ruleMap.get("sourceFileName");
				String dataHandler = (String) ruleMap.get("dataHandler");
				String RuleRel = (String)ruleMap.get("contentRel");
				String RuleImpactRel = (String) ruleMap.get("impactRel");
				String ReferenceObjectId = (String) ruleMap.get("referenceId"); // table name exportSource
				String ExportFolderType = (String) ruleMap.get("folderType");
				String exportDocType = (String) ruleMap.get("exportDocType");
				String exportSource = (String) ruleMap.get("exportSource");
				String Method = (String) ruleMap.get("Method");
				String exportMethod = (String) ruleMap.get("exportMethod");
				String parameterName = (String) ruleMap.get("parameterName");
				boolean isEnabled =Boolean.parseBoolean((String)ruleMap.get("enabled")); 
				// Each rule works on its own copy of the document map, so values one rule stores
				// (exportPath, RuleName, FileName) never leak into the map another rule sees; two
				// matching rules yield two separate entries.
				HashMap DocMap = (HashMap) docData.clone(); // create a copy map for any updates to docData
				// Handle BO Data
				if(isMCADBODocument && ExportFilePattern==null && Method==null && ReferenceObjectId==null){
					DocMap.put("exportPath", exportPathFromRule);
					downloadDocList.add(DocMap);
					rulesUsed.add(RuleName);
					continue;
				}

				// When the reference resolves to an object on the to side, that id replaces the
				// rule's reference before the vault and reference checks below.
				String toObjectId = SimulationDataUtil.getToSideObjId(context, currentObjectId, ReferenceObjectId);				

				if (toObjectId!=null && !"".equals(toObjectId)){
					ReferenceObjectId = toObjectId;
				}

				String vaultIdToBeCheckedWithFolderIDs = null;

				// A rule with a document type and a Method but no folder type is given a
				// placeholder folder type, so the workspace vault check below still runs for it.
				if( ExportFolderType==null  && exportDocType!=null && Method!=null){
					ExportFolderType = "pass For Simulation Folder";
				}

				if(ReferenceObjectId!=null && ExportFolderType!=null){

					// A single trailing comma is dropped, e.g. "1234," becomes "1234"; any other
					// separators are kept as they are.
					ReferenceObjectId=ReferenceObjectId.endsWith(",")?ReferenceObjectId.substring(0, ReferenceObjectId.length()-1):ReferenceObjectId;

					// A reference that is a workspace vault is moved into the vault check and
					// cleared, so this rule cannot take the reference-object branch later on.
					if(WorkSpaceVaultUtil.isWorkSpaceVault(context, ReferenceObjectId)){
						vaultIdToBeCheckedWithFolderIDs = ReferenceObjectId;
						ReferenceObjectId = null;
					}
				}

				if(vaultIdToBeCheckedWithFolderIDs != null){
					if(folderIds != null){
						if(testfolderIds != null && !"".equals(testfolderIds)){
							// This adds the category id to the document's own FolderIDs list,
							// which is shared with docData, so the list grows once for every vault
							// rule checked.
							folderIds.add(testfolderIds);								
						}
						if(!folderIds.contains(vaultIdToBeCheckedWithFolderIDs)){
							// Before the rule is dropped, the stored id is swapped for the vault's
							// id as read from the database; the document is skipped only if that
							// id is also missing from its folders.
							DomainObject vault = new DomainObject(vaultIdToBeCheckedWithFolderIDs);
							if(vault.exists(context)){
								vaultIdToBeCheckedWithFolderIDs = vault.getInfo(context, "id");

								if(!folderIds.contains(vaultIdToBeCheckedWithFolderIDs)){
									continue;
								}
							}
						}
					}else{
						// A document with no FolderIDs can never match a vault-scoped rule.
						continue;
					}
				}

				boolean exportSourceChecked=false;
				if(exportSource!=null && exportSource.equalsIgnoreCase("All")){
					exportSourceChecked=true;
				}
				boolean exportSourceMatches = false;
				if(testfolderNames!=null && testfolderNames.equals(exportSource)){
					exportSourceMatches = true;
				}

				boolean exportDocTypeChecked=false;
				if(exportDocType!=null && exportDocType.equalsIgnoreCase("All")){
					exportDocTypeChecked=true;
				}
				boolean contentRelMatches=false;

				if(RuleRel!=null && RuleRel.equalsIgnoreCase("Owned")) {
					RuleRel = SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_OWNED;
				}
				if(RuleRel!=null && RuleRel.equalsIgnoreCase("Referenced")) {
					RuleRel = SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_REFERENCED;
				}
				if(RuleRel!=null && RuleRel.equalsIgnoreCase("All")) {
					contentRelMatches=true;
				}

				boolean impactRelMatches=false;
				if(RuleImpactRel!=null && RuleImpactRel.equalsIgnoreCase("Input")) {
					RuleImpactRel = SimulationConstants.RELATIONSHIP_SIMULATION_INPUT;
				}
				if(RuleImpactRel!=null && RuleImpactRel.equalsIgnoreCase("Output")) {
					RuleImpactRel = SimulationConstants.RELATIONSHIP_SIMULATION_OUTPUT;
				}
				if(RuleImpactRel!=null && RuleImpactRel.equalsIgnoreCase("All")) {
					impactRelMatches=true;
				}

				// Now, begin matching
				String ExportFileNamePattern2 = "";
				try {
					// A title expression that fails to evaluate stops the whole pass: the error is
					// recorded and only the documents collected so far are returned, so later
					// rules and BO downloads are dropped.
					ExportFilePattern = ExpressionUtil.evaluate(context, currentObjectId, ExportFilePattern);
				} catch(IllegalArgumentException e) {
					String errorMsg = StringUtil.concat("smaSimulationCentral.Export.Error.TitleEval", 
							";;;;;;", RuleName, ";;;;;;", e.getMessage(), ": ", ruleMap.get("sourceDocTitle"));
					Element error=new Element("errorMsg");
					error.setText(errorMsg);
					errors.addContent(error);
					return exportDocList;
				}
				boolean isTitleEqual = false;
				if(DirectoryServices.arePatternsMatch(DocTitle,ExportFilePattern)){
					isTitleEqual = true;
				}

				// decExport rules only apply to MCAD documents; exportMethod must not be null
				// here, or this throws.
				if(!isMCADDocument && (exportMethod.equals("decExport"))){
					continue;
				}

				boolean isMCADExport = false;
				if(exportMethod.equals("exporter") || exportMethod.equals("decExport")){
					isMCADExport = true;
				}

				ExportFileNamePattern2 = "";
				try {
					ExportFileNamePattern = ExpressionUtil.evaluate(context, currentObjectId, ExportFileNamePattern);
				} catch(IllegalArgumentException e) {
					String errorMsg = StringUtil.concat("smaSimulationCentral.Export.Error.FileNameEval", 
							";;;;;;", RuleName, ";;;;;;", e.getMessage(), ": ", ruleMap.get("sourceFileName"));
					Element error=new Element("errorMsg");
					error.setText(errorMsg);
					errors.addContent(error);
					_logger.debug(errorMsg);
					return exportDocList;
				}

				// Parameter rules only apply to documents on the simulation data relationship, so
				// DocRel must not be null.
				if (parameterName != null && !parameterName.isEmpty()) {
					// handled only for documents connected through the simulation data relationship
					if (DocRel.equals(RELATIONSHIP_SIMULATION_DATA)) {
						String parameterSchemaType = "";
						String parameterCurValue = "";
						if (parameterUploadData != null && parameterUploadData.containsKey(parameterName)) {
							// entry format: fields separated by '|', index 1 is the value, index 2 the object id
							String[] data = ((String)parameterUploadData.get(parameterName)).split("\\|");
							parameterSchemaType = data[2];
							parameterCurValue = data[1];
						}

						// Uploaded data takes priority; the stored parameter value is read only
						// when the upload gives no value.
						if (parameterCurValue.isEmpty()) {
							parameterCurValue = ParameterUtil.getParameterValue(context, currentObjectId, parameterName);
						}
						if (parameterCurValue != null && !parameterCurValue.equalsIgnoreCase("") && parameterSchemaType.isEmpty()) {
							parameterSchemaType = SimulationDataUtil.getToSideObjId(context, currentObjectId, parameterCurValue);
						}
						String compareValue = "";
						// Upload data is matched by physical id, while without it the document's
						// DocID is used.
						if(parameterUploadData != null) {
							compareValue = physicalId;
						} else {
							compareValue = DocID;
						}

						if(isEnabled && DirectoryServices.arePatternsMatch(compareValue, parameterSchemaType)) {
							addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler, ExportFileNamePattern, rulesUsed, exportDocList);
						}
					}
				}

				// A reference-object rule matches only the document whose id equals the referenced
				// object's id; if that id cannot be read, it becomes empty and the rule matches
				// nothing here.
				if(ReferenceObjectId!=null && !ReferenceObjectId.isEmpty() && !DocRel.equals(RELATIONSHIP_SIMULATION_DATA)){

					String PCTypeOfRefObj = "";
					String refObjectId = "";
					try{
						DomainObject refObj = new DomainObject(ReferenceObjectId);
						refObjectId=refObj.getInfo(context, "id");

					}catch(Exception e){
						_logger.catching(e);
						refObjectId = "";
					}

					if(isEnabled && DirectoryServices.arePatternsMatch(DocID,refObjectId)){
						addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);								
					}

				}else if(vaultIdToBeCheckedWithFolderIDs==null && (ReferenceObjectId==null ||ReferenceObjectId.isEmpty()) && testfolderNames!=null && !isMCADDocument){
					boolean isVpmObject = SimulationUtil.isVpmObject(context, DocID);
					// VPM objects can also match by type when the rule type is "VPM" or the
					// document is a PLMDMT document, and by name or external id when the title
					// does not match. "All" document types leave VPM objects out.
					if(isEnabled &&
							(exportSourceChecked||exportSourceMatches) &&
							((exportDocTypeChecked && !isVpmObject)||DocType.equals(exportDocType)||
								(exportDocType.equals("VPM") && isVpmObject) ||
								(DocType.equals(TYPE_PLMDMT_DOCUMENT) && isVpmObject)) && 
							(isTitleEqual||
									(isVpmObject && 
											(DirectoryServices.arePatternsMatch(DocName,ExportFilePattern)||DirectoryServices.arePatternsMatch(externalId,ExportFilePattern)))) && 
									(contentRelMatches||DocRel.equalsIgnoreCase(RuleRel)) && 
									(impactRelMatches||DocImpactRel.equalsIgnoreCase(RuleImpactRel))){
						addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);
					}
				}else if(isMCADDocument && vaultIdToBeCheckedWithFolderIDs==null && (ReferenceObjectId==null ||ReferenceObjectId.isEmpty()) && testfolderNames!=null){
					if(isEnabled &&
							(exportSourceChecked||exportSourceMatches) &&
							(exportDocTypeChecked||DocType.equals(exportDocType))&& 
							isTitleEqual&& 
									(contentRelMatches||DocRel.equalsIgnoreCase(RuleRel)) && 
									(impactRelMatches||DocImpactRel.equalsIgnoreCase(RuleImpactRel)) && isMCADExport==true){
						addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);
					}

				}else if(vaultIdToBeCheckedWithFolderIDs!=null && !isMCADDocument){
					// As written, a matching document type adds the rule even when the rule is
					// disabled.
					if((isEnabled && exportDocTypeChecked && !SimulationUtil.isVpmObject(context, DocID)) || DocType.equals(exportDocType)) {
						 addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);
					}
				}
			}// rule loop
		}
		// set a warning for each rule that was not applied
		for (Map ruleMap : rulesList) {
			String ruleName = (String)ruleMap.get("name");
			if(!rulesUsed.contains(ruleName)){
				String key =  "smaSimulationCentral.Export.Warning.ruleNotEnabled";
				if(((String)ruleMap.get("enabled")).equalsIgnoreCase("TRUE")){
					key = "smaSimulationCentral.Export.Warning.ruleNotUsed";
				}
				String ruleNotUsed = StringUtil.concat(key, 
						";;;;;;", ruleName);
				Element warning=new Element("warningMsg");
				warning.setText(ruleNotUsed);
				warnings.addContent(warning);			
			}
		}
		// The output is grouped in the order the rules are listed; documents whose RuleName
		// matches no listed rule name are left out.
		MapList sortedexportDocList = new MapList();
		for (Map ruleMap : rulesList) {
			String ruleName = (String)ruleMap.get("name");
			for (Iterator iterator = exportDocList.iterator(); iterator.hasNext();) {
				Map docData = (Map) iterator.next();
				String RuleforDoc = (String) docData.get("RuleName");
				if(ruleName.equals(RuleforDoc)){
					sortedexportDocList.add(docData);
				}
			}
			
		}
		
		// BO downloads are marked with method "download" and placed after all rule-matched
		// documents.
		downloadDocList.forEach(item->{
			Map envmap=(Map) item;
			envmap.put("exportMethod", "download");
			sortedexportDocList.add(item);
		});

		return sortedexportDocList;
		
	}// end of applyExportRules_DOWNLOAD

	@Deprecated
	private static void addRuleDataForUI(HashMap DocMap, HashMap rule,String preProcess, String postProcess, String dataHandler, String commandLine, String fileName,
			StringList rulesUsed, MapList exportDocList){
		
		addRuleDataForUI(DocMap, rule, preProcess, postProcess, dataHandler, commandLine, fileName, "", rulesUsed, exportDocList);
		
	}
	
	@Deprecated
	private static void addRuleDataForUI(HashMap DocMap, HashMap rule,String preProcess, String postProcess, String dataHandler, String commandLine, String fileName, String FileVersion,
			StringList rulesUsed, MapList exportDocList){
		if(fileName == null) fileName = "*";
		// A non-empty file version adds the rule without any file name check; otherwise one of
		// DocFiles must match the pattern, which defaults to "*".
		if(!(FileVersion == null || FileVersion.equals("")) || filesMatch((List)DocMap.get("DocFiles"), fileName)) {
			DocMap.put("Method",rule.get("exportMethod"));
			DocMap.put("exportPath", rule.get("exportPath"));				
			DocMap.put("RuleName",rule.get("name"));
			if(preProcess != null)
				DocMap.put("preProcessCmd", preProcess);
			if(postProcess!= null)
				DocMap.put("postProcessCmd", postProcess);
			if(dataHandler!=null){
				DocMap.put("dataHandler",dataHandler);
				if(commandLine !=null){
				 DocMap.put("CommandLine", commandLine);	
				}
				DocMap.put("values", rule.get("values"));
				DocMap.put("optionIds", rule.get("optionIds"));
			}
			DocMap.put("FileName", fileName);
			    String sourceFileVersion=(String)rule.get("sourceFileVersion");
			if(sourceFileVersion!=null & !"".equals(sourceFileVersion)){
				
			 DocMap.put("FileVersion", sourceFileVersion);	
			}
			exportDocList.add(DocMap);
			rulesUsed.add((String)rule.get("name"));
			return;
		}
	}
	
	/**
	 * Adds DocMap to exportDocList and marks the rule as used when the evaluated source file
	 * version is non-empty or any file matches; otherwise it does nothing.
	 */
	private static void addRuleData_DOWNLOAD(Context context, String MainObjectid , HashMap DocMap, Map<String, String> rule,String dataHandler, String fileName, 
			StringList rulesUsed, MapList exportDocList) throws IllegalArgumentException, FrameworkException, Exception{
		if(fileName == null) fileName = "*";
		String sourceFileVersion=(String)rule.get("sourceFileVersion");
		 // The evaluated version only decides whether the rule applies; the stored FileVersion
		 // below is the raw, unevaluated rule value.
		 String finalSourceFileVersion=ExpressionUtil.evaluate(context,MainObjectid, sourceFileVersion);
		if(!(finalSourceFileVersion == null || finalSourceFileVersion.equals("")) || filesMatch((List)DocMap.get("DocFiles"), fileName)) {
			DocMap.put("exportMethod",rule.get("exportMethod"));
			DocMap.put("exportPath", rule.get("exportPath"));				
			DocMap.put("RuleName",rule.get("name"));
			if(dataHandler!=null){
				DocMap.put("dataHandler",dataHandler);
				DocMap.put("CommandLineForConnector",rule.get("CommandLineForConnector"));
			}
			DocMap.put("FileName", fileName);
			    String sourceFileVersion_1=(String)rule.get("sourceFileVersion");
			// The non-short-circuit & still avoids a null dereference, because "".equals(null) is
			// false.
			if(sourceFileVersion_1!=null & !"".equals(sourceFileVersion_1)){
			 DocMap.put("FileVersion", sourceFileVersion_1);	
			}
			exportDocList.add(DocMap);
			rulesUsed.add((String)rule.get("name"));
			return;
		}
	}
	
	/**
	 * Returns false for a null list, and for an empty list, since there is nothing to compare.
	 */
	private static boolean filesMatch(List files, String rulePattern) {
		if(files == null) return false;
		for(String file : (List<String>) files) {
			if(DirectoryServices.arePatternsMatch(file, rulePattern))
				return true;
		}
		return false;
	}

	private static MapList applyDeleteRules(Context context, MapList rulesList, MapList simulationDocMapList, 
			String currentObjectId, Element warnings, Element errors) throws Exception{

		String simulationContentOwnedRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
		String simulationContentRefRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
        String simulationIpRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        String simulationOpRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
		StringList rulesUsed = new StringList();
		MapList filesToDelete= new MapList();

		for(ListIterator itrDocs = simulationDocMapList.listIterator(); itrDocs.hasNext();) {
			HashMap docData = (HashMap)itrDocs.next();
			for(ListIterator itrRules = rulesList.listIterator(); itrRules.hasNext();) {
				HashMap rule= (HashMap)itrRules.next();
				String ExportFileIfPattern = "";
				try {
					// A failed title evaluation stops the whole delete pass and returns the
					// documents collected so far.
					ExportFileIfPattern = ExpressionUtil.evaluate(context, currentObjectId, (String) rule.get("sourceDocTitle"));
				} catch(IllegalArgumentException e) {
					if(errors != null) {
						String rname = (String) rule.get("name");
						String errorMsg = StringUtil.concat("smaSimulationCentral.Export.Error.TitleEval", 
								";;;;;;", rname, ";;;;;;", e.getMessage(), ": ", rule.get("sourceDocTitle"));
						Element error=new Element("errorMsg");
						error.setText(errorMsg);
						errors.addContent(error);
					}
					return filesToDelete;
				}
				String folderType = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
				String contentRel = (String) rule.get("contentRel");
				String impactType = (String) rule.get("impactRel");
				String docType = (String) docData.get("DocContentRel");
				// Folders map "Owned" to the sub-folder relationship, while other documents map it
				// to the content-owned relationship, so the same rule tests a different
				// relationship for each.
				if (((String)docData.get("DocType")).equalsIgnoreCase(folderType)) {
					if (contentRel.equalsIgnoreCase("Owned")) contentRel = RELATIONSHIP_SIMULATION_SUB_FOLDER;
					else if (contentRel.equalsIgnoreCase("Referenced")) contentRel = RELATIONSHIP_SIMULATION_CONTENT_REFERENCED;
	                if (impactType.equalsIgnoreCase("both")) impactType = "Input/Output";
				} else {
					if (contentRel.equalsIgnoreCase("Owned")) contentRel = simulationContentOwnedRel;
					if (contentRel.equalsIgnoreCase("Referenced")) contentRel = simulationContentRefRel;
					if (impactType.equalsIgnoreCase("Input")) impactType = simulationIpRel;
					if (impactType.equalsIgnoreCase("Output")) impactType = simulationOpRel;
				}
				String rimpact = (String) docData.get("DocImpactRel");
				// An empty impact relationship counts as "None", so a rule with a non-"All" impact
				// matches it only by that name.
				if (rimpact.equals("") || rimpact.length() == 0) rimpact = "None";

				if(((String)rule.get("enabled")).equalsIgnoreCase("TRUE")
						&&(((String)rule.get("deleteSource")).equalsIgnoreCase("All") || 
								((String)docData.get("CategoryName")).equals(rule.get("deleteSource")))
						&& DirectoryServices.arePatternsMatch((String)docData.get("DocTitle"), ExportFileIfPattern)
						&& (((String)rule.get("deleteDocType")).equalsIgnoreCase("All")
								||((String)docData.get("DocType")).equals(rule.get("deleteDocType")))
								&& (contentRel.equalsIgnoreCase("All")||docType.equalsIgnoreCase(contentRel))
								&& (impactType.equalsIgnoreCase("All")||rimpact.equalsIgnoreCase(impactType))
						){
					// This puts RuleName into the shared docData map, so a later matching rule
					// overwrites it; a map already in the list is not added again.
					docData.put("RuleName", rule.get("name"));	
					if(!filesToDelete.contains(docData)){
						filesToDelete.add(docData);	
					}					
					rulesUsed.add((String)rule.get("name"));

					// for a simulation folder, also collect its contents
					String last= (String) docData.get("DocID");
					DomainObject docObj = new DomainObject(last);
					if (docObj.isKindOf(context, SimulationConstants.TYPE_SIMULATION_FOLDER)) {					

						String relationship = new String(SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_OWNED + ","
								+ SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_REFERENCED + ","
								+ SimulationConstants.RELATIONSHIP_SIMULATION_SUB_FOLDER);

						StringList selects = new StringList(3);
						selects.add("name");
						selects.add("revision");
						selects.add("id");
						MapList doMapList = new MapList();
						// Follows all three relationships to every depth from the folder and adds
						// each related object that also appears in the input list; objects not in
						// that list are ignored.
						doMapList = docObj.getRelatedObjects(context, relationship, "*", false, true, (short)0, selects, (StringList) null,
								(String)null, (String)null, 0, null, null, null); 


						docObj.clear();
						for (Iterator itr = doMapList.iterator(); itr.hasNext();) {
							Map objectData = (Map) itr.next();
							String id = (String) objectData.get("id");
							HashMap SimulationMap = new HashMap();
							SimulationMap = getContentDetails(simulationDocMapList, id);
							if(!SimulationMap.isEmpty()){
								SimulationMap.put("RuleName", rule.get("name"));
								if(!filesToDelete.contains(SimulationMap)){
									filesToDelete.add(SimulationMap);	
								}								
							}
						}
						doMapList.clear();
					}

				}




			}// for loop ( itrRules )
		}// for loop ( itrDocs )

		for(ListIterator itrRules = rulesList.listIterator(); itrRules.hasNext();) {
			HashMap map = (HashMap)itrRules.next();
			String ruleNameFromList = (String)map.get("name");
			if(!rulesUsed.contains(ruleNameFromList)){
				String key = "smaSimulationCentral.Delete.Warning.ruleNotEnabled";
				if(((String)map.get("enabled")).equalsIgnoreCase("TRUE")){
					key = "smaSimulationCentral.Delete.Warning.ruleNotUsed";
				}
				String ruleNotUsedOrEnabled = StringUtil.concat(key, 
						";;;;;;", ruleNameFromList);
				Element warning=new Element("warning");
				warning.setText(ruleNotUsedOrEnabled);
				if(warnings != null) {
					warnings.addContent(warning);
				}
			}
		}
		return filesToDelete;
	}

	/**
	 * Returns the first entry whose DocID equals id, or a new empty map if there is none; the map
	 * returned is the stored entry itself, not a copy.
	 */
	private static HashMap getContentDetails(MapList contentMapList, String id){
		
		HashMap SimulationMap = new HashMap();
		for (Iterator itrFiles = contentMapList.iterator(); itrFiles.hasNext();) {
			HashMap tempMap = (HashMap) itrFiles.next();
			if(id.equals((String) tempMap.get("DocID"))){
				SimulationMap = tempMap;
				break;
			}
		}
		return SimulationMap;
	}
	
	/**
	 * Joins pathList and the file name with '/', e.g. ["a","b"] plus "f.txt" gives "a/b/f.txt";
	 * pathList must not be null.
	 */
	private static String getImportFileRelativePath(Map exportedDocData) {
		StringBuilder sb = new StringBuilder();
		List<String> subPaths = (List) exportedDocData.get("pathList");
		for(Object path : subPaths) {
			sb.append(path).append('/');
		}
		sb.append(exportedDocData.get("FileName"));
		return sb.toString();
	}

	private static void applyImportRules(Context context, String currentObjectimportNode, MapList rulesList,
			MapList simulationDocMapList, MapList updatedfileNameActualList, boolean isUpdateFlow, 
			Element warnings, Element errors) throws Exception {
		applyImportRules(context, currentObjectimportNode, rulesList, simulationDocMapList, updatedfileNameActualList, isUpdateFlow, warnings, errors, null);
	}
	
}
