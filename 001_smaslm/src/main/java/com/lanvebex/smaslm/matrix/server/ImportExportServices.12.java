package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

public class ImportExportServices implements SimulationConstants {

    public static MapList getAllDocsWithoutObjectParam(Context context, String objectId, StringList selects) throws Exception {
        MapList localMapList = new MapList();
        MapList  localImpactList         = new MapList();
        int     previousFolderDepth      = 0;
        String  previousFolderDepthType  = "";
        String  docId                    = "";
        String  docConnId                = "";


        StringList  previousFolderIds    = new StringList();
        StringList  previousFolderNames  = new StringList();
        Map         docMap = null;

        // most items local to this fn that are used for lookups or checks
        String folderType                  = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
        String foldersType                 = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
        String categoryRel                 = SimulationUtil.getSchemaProperty(context, "relationship_SimulationCategory");
        String subFolderRel                = SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder");
        String objectProtectedInputRel     = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        String simulationOutputRel         = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
        String relSimDatRel                = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
        String relRefDoc                   = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
        String plmRefType                  = SimulationUtil.getSchemaProperty(context, "type_PLMReference");
        String simDataRel                  = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
        String plmCoreRepRefType           = SimulationUtil.getSchemaProperty(context, "type_PLMCoreRepReference");
        String vpmRefType                  = SimulationUtil.getSchemaProperty(context, "type_VPMReference");
        String simObjectGenericType        = SimulationUtil.getSchemaProperty(context, "type_SIMObjSimulationObjectGeneric");
        String projectVaultType            = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
        String subVaultRel                 = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
        String vaultedDocRel               = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");
        String folderRel                   = SimulationUtil.getSchemaProperty(context, "relationship_LinkedFolders");

        // list of custom types/rels
        String rsCustomProp = SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Content.Custom.Relationships");
        String typesCustomProp =SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Export.Custom.ObjectTypes");
        // done here because we use it in an optimum select list
        String fullAttrUuidName = SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_Name");
        String vPMFileNameAttr = SimulationUtil.getAttributeSelect(context, fullAttrUuidName);

        // Get the CI Type.
        String requirementType          = SimulationUtil.getSchemaProperty(context, "type_Requirement");
        String testCaseType             = SimulationUtil.getSchemaProperty(context, "type_TestCase");
        String useCaseType              = SimulationUtil.getSchemaProperty(context, "type_UseCase");
        String chapterType              = SimulationUtil.getSchemaProperty(context, "type_Chapter");
        //CAD changes - start
        String MCADModelType             = SimulationUtil.getSchemaProperty(context, "type_MCADModel");
        String MCADDrawingType           = SimulationUtil.getSchemaProperty(context, "type_MCADDrawing");
        //CAD changes - end
        String testExecutionType             = SimulationUtil.getSchemaProperty(context, "Test Execution");

        //Optimization parametrics - Start - Get type Approximation
        final String TYPE_APPROXIMATION = SimulationUtil.getSchemaProperty(context, "type_Approximation");

        String typesToExpand = foldersType + "," + CommonDocument.TYPE_DOCUMENTS + "," + plmRefType + "," + projectVaultType;
        String typesToDisplay = typesToExpand.concat( "," + requirementType + "," + testCaseType + "," + useCaseType + "," + chapterType + "," +TYPE_APPROXIMATION + "," +testExecutionType);

        DomainObject dObj = new DomainObject();
        dObj.setId(objectId);

        StringList queryBusinessObjectSelects = new StringList(2);
        queryBusinessObjectSelects.add("type");
        queryBusinessObjectSelects.add("revision");
        queryBusinessObjectSelects.add("name");
        queryBusinessObjectSelects.add("physicalid");
        queryBusinessObjectSelects.add(vPMFileNameAttr);
        queryBusinessObjectSelects.add("attribute[Title]");
        queryBusinessObjectSelects.add("format.file.name");

        // Add the following properties for resolving relationships to active version
        queryBusinessObjectSelects.add("locker");
        queryBusinessObjectSelects.add("locked");
        queryBusinessObjectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);

        queryBusinessObjectSelects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
        queryBusinessObjectSelects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
        queryBusinessObjectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION);

        queryBusinessObjectSelects.add("description");
        //CAD Changes - start
        queryBusinessObjectSelects.add("type.kindof[" + MCADModelType + "]");
        queryBusinessObjectSelects.add("type.kindof[" + MCADDrawingType + "]");
        queryBusinessObjectSelects.add("type.kindof["+ testExecutionType +"]");
        queryBusinessObjectSelects.add(SELECT_ATTRIBUTE_VPM_FILE_NAME);
        queryBusinessObjectSelects.add(SELECT_IS_KIND_OF_VPM);
        //CAD Changes - end

        // Create a new list for get select so we don't corrupt the one
        // used for the expand
        StringList queryBusinessObjectSelectswithId = new StringList(queryBusinessObjectSelects);
        queryBusinessObjectSelectswithId.add("id");

        BusinessObjectWithSelectList queryResults = BusinessObject.getSelectBusinessObjectData(context, (String[]) selects.toArray(new String[0]),
        queryBusinessObjectSelectswithId);

        // perform query on the list of object ids passed in
        Iterator queryResultsIT = queryResults.iterator();
        // loop through results and store each one as a level 1 Simulation Data entry,
        // it is handled together with the expanded objects in the next loop.

        MapList simulationDocs = new MapList();
        StringList activeVersionDocs = new StringList(new String[] { "from[Active Version].to.attribute[Title]",
                "from[Active Version].to.revision", "from[Active Version].to.locker" });
        while (queryResultsIT.hasNext()) {
            Map simDataRelMap = new HashMap();
            BusinessObjectWithSelect queryResultBO = (BusinessObjectWithSelect) queryResultsIT.next();
            String type = queryResultBO.getSelectData("type");
            Iterator queryBusinessObjectSelectswithIdIT = queryBusinessObjectSelectswithId.iterator();
            while (queryBusinessObjectSelectswithIdIT.hasNext()) {
                String queryBOSelect = (String) queryBusinessObjectSelectswithIdIT.next();
                String queryBOSelectData;
                if (type.equals(TYPE_SIMULATION_DOC_NON_VERSIONED) && activeVersionDocs.contains(queryBOSelect)) {
                    continue;
                } else {
                    queryBOSelectData = queryResultBO.getSelectData(queryBOSelect);
                }
                if (queryBOSelectData != null && queryBOSelectData.contains("\u0007")) {
                    simDataRelMap.put(queryBOSelect, new StringList(queryBOSelectData.split("\u0007")));
                } else {
                    simDataRelMap.put(queryBOSelect, queryBOSelectData);
                }
            }
            simDataRelMap.put("DocContentRel", RELATIONSHIP_SIMULATION_DATA);
            simDataRelMap.put("DocID", queryResultBO.getSelectData("physicalid"));
            simDataRelMap.put("relationship", "Simulation Data");
            simDataRelMap.put("level", "1");
            simDataRelMap.put("DocID", queryResultBO.getSelectData("id"));

            simulationDocs.add(simDataRelMap);

        }

        // Get all Optimization/CAD parameter types and add them to the selects and types
        HashMap chooserMap = SimulationUtil.getChooserMap(context, false);
        Iterator chooserMapIterator = chooserMap.entrySet().iterator();
        while (chooserMapIterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) chooserMapIterator.next();
            String map_Name = (String) mapEntry.getKey();
            String map_Value = SimulationUtil.getSchemaProperty(context, map_Name);
            queryBusinessObjectSelects.add("type.kindof[" + map_Value + "]");
            //Add the type to type selects as well
            typesToDisplay = typesToDisplay.concat( "," + map_Value);
        }
        //Optimization Parametrics - End
        queryBusinessObjectSelects.add("attribute[CAD Type]");
        //Custom CI
        StringBuilder objtypesAddedToExportBO = new StringBuilder();
        StringBuilder relstypesAddedToExportBO = new StringBuilder();
        customBuilder(context, objtypesAddedToExportBO, "ExportBO.Type");
        customBuilder(context, relstypesAddedToExportBO, "ExportBO.Relationship");

        if(typesCustomProp != null){
            typesToDisplay = typesToDisplay + "," + typesCustomProp + "," + objtypesAddedToExportBO.toString();
        }
        String proposedRELTypes = new String(categoryRel + "," + subFolderRel + "," + objectProtectedInputRel + "," + simulationOutputRel + ","
        + relSimDatRel + "," + relRefDoc + "," + subVaultRel + "," + vaultedDocRel + "," + folderRel);

        if(rsCustomProp != null){
            proposedRELTypes = proposedRELTypes + "," + rsCustomProp + "," + relstypesAddedToExportBO.toString();
        }

        MapList allOwnedRels = dObj.getRelatedObjects(context, // pass in the context
        proposedRELTypes, // relationship types to expand
        typesToDisplay, // object types to include in the Expand
        false, // to-side
        true, // from-side, return to objects only
        0, // expand all levels
        queryBusinessObjectSelects, // get businessobject selectables
        new StringList(new String[] { SELECT_ATTRIBUTE_RELATIONSHIP_UUID }), // application provided relationship selectable
        null, null, 0, null, null, null);

        MapList testRels = new MapList(allOwnedRels);

        // keep one entry per object and relationship name, drop the duplicates
        Iterator allOwnedRelsIT = allOwnedRels.iterator();
        Map relationshipNames = new HashMap();

        while (allOwnedRelsIT.hasNext()) {

            Map allOwnedRelItem = (Map) allOwnedRelsIT.next();
            String objID = (String) allOwnedRelItem.get("id");
            String rel = (String) allOwnedRelItem.get("relationship");

            if (relationshipNames.get(objID) == null) {
                relationshipNames.put(objID, new ArrayList() {
                    {
                        add(rel);
                    }
                });
            } else if (relationshipNames.containsKey(objID) && !((List)relationshipNames.get(objID)).contains(rel)) {
                ((List)relationshipNames.get(objID)).add(rel);
            }
            else
                testRels.remove(allOwnedRelItem);

        }

        allOwnedRels.clear();

        MapList ownedRels = testRels;

        StringList recLevels1_n = SimulationUtil.getRangeList(context, "ExportBO.Type");

        int sz = ownedRels.size();

        String[] getObjs = new String[sz];


        for (int idObjs = 0; idObjs < sz; idObjs++) {
            Map temp = (Map) ownedRels.get(idObjs);
            getObjs[idObjs] = (String) temp.get("id[connection]");
        }

        StringList busSelectes = new StringList("from.id");
        busSelectes.addElement("name");
        busSelectes.addElement("to.id");
        busSelectes.addElement("to.name");
        RelationshipWithSelectList testRelSelResults = null; // read all connections in one call

        testRelSelResults = Relationship.getSelectRelationshipData(context, getObjs, busSelectes);

        ownedRels.addAll(simulationDocs);

        if (ownedRels != null) {

            Iterator ownedRelsIT = ownedRels.iterator();

            while (ownedRelsIT.hasNext()) {
                Map mapCompSelect = (Map) ownedRelsIT.next();
                String levelStr = (String) mapCompSelect
                        .get("level");
                int currFolderDepth = Integer.parseInt(levelStr);
                String strSubFolderType = (String) mapCompSelect
                        .get("relationship");
                String relationshipId = (String) mapCompSelect
                        .get("id[connection]");
                String simDocType = (String) mapCompSelect.get("type");
                String simDocId = (String) mapCompSelect.get("id");
                String simDocPhysicalId = (String) mapCompSelect.get("physicalid");
                String simDocRev = (String) mapCompSelect
                        .get("revision");
                String simDocName = (String) mapCompSelect.get("name");
                String simDocExternalID = (String) mapCompSelect.get(vPMFileNameAttr);
                String simDocTitle = (String) mapCompSelect.get("attribute[Title]");
                String simDocDesc = (String) mapCompSelect.get("description");
                String simDocLocker=(String) mapCompSelect.get("locker");
                String simDocLocked=(String) mapCompSelect.get("locked");
                String simDocRelId = (String) mapCompSelect
                        .get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);

                // Resolve relationship to active version
                StringList simDocActiveLockers = new StringList();
                try {
                    simDocActiveLockers=(StringList)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
                } catch (ClassCastException e) {
                    simDocActiveLockers.add((String)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
            }
                StringList simDocActiveTitles= new StringList();
                try {
                    simDocActiveTitles= (StringList)mapCompSelect.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                } catch (ClassCastException e) {
                    simDocActiveTitles.add((String)mapCompSelect.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
            }
                StringList simDocActiveVersions = new StringList();
                try {
                    simDocActiveVersions= (StringList)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
                } catch (ClassCastException e) {
                    simDocActiveVersions.add((String)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION));
                    
            }
                simDocRev = (String) mapCompSelect
                        .get("revision");
                String FlmRev = (String) mapCompSelect
                        .get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);

                StringList docFileFormat = new StringList();
                try {
                    docFileFormat = (StringList) mapCompSelect.get("format.file.name");
                } catch (ClassCastException e) {
                String fileS = (String) mapCompSelect.get("format.file.name");
                docFileFormat.add(fileS);

            }
                 //CAD Change 
                String isKindOFCADDrawing = (String)mapCompSelect.get("type.kindof[MCAD Drawing]");
                String isKindOFCADModel = (String)mapCompSelect.get("type.kindof[MCAD Model]");
                 
                 //Optimization parametrics checks to see if doc is of type Optimization object.
                String isKindOFOptParam = "FALSE";
                Iterator chooserMapIterator1 = chooserMap.entrySet().iterator();
                while (chooserMapIterator1.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) chooserMapIterator1
                            .next();
                    String map_Name = (String) mapEntry.getKey();
                    String map_Value = SimulationUtil.getSchemaProperty(
                            context, map_Name);
                    isKindOFOptParam = (String) mapCompSelect
                            .get("type.kindof[" + map_Value + "]");
                    if ("TRUE".equalsIgnoreCase(isKindOFOptParam))
                        break;
                }
                String cadType = (String) mapCompSelect.get("attribute[CAD Type]");
                switch (currFolderDepth) {
                case 1: {
                    Map categoryInfo = null;
                    Map docHM = null;
                    StringList docInfo = null;
                    previousFolderIds.clear();
                    previousFolderNames.clear();
                    previousFolderDepth = 1;
                    previousFolderDepthType = "category";

                    if (strSubFolderType.equals(simDataRel)) {
                        // simulation data is handled as a document below
                        break;
                    } else if (strSubFolderType.equals(objectProtectedInputRel)
                                || strSubFolderType.equals(simulationOutputRel)) {
                        // just push to the impact list, it is merged into the
                        // document list afterwards.
                        HashMap operationMap = new HashMap();
                        operationMap
                                .put("rel", strSubFolderType);
                        operationMap
                                        .put("type", simDocType);
                        operationMap.put("id", simDocId);
                        localImpactList.add(operationMap);
                        continue;

                    } else {

                        String currID = simDocId;
                        String currName = simDocName;
                        continue;

                    }
                }// end case 1
                default:
                    break;
                }

                // expected
                // folder
                if(simDocType.equals(folderType) ||
                        (simDocType.equals(projectVaultType))) {
                    if (currFolderDepth <= previousFolderDepth) {
                        if (currFolderDepth == previousFolderDepth) {
                            if(previousFolderDepthType.equals("folder")) {
                                previousFolderNames.remove(previousFolderNames.size()-1);
                                previousFolderIds.remove(previousFolderIds.size()-1);
                            }
                        } else {
                            int folderCount = previousFolderDepth - currFolderDepth;
                            if (previousFolderDepthType.equals("folder")) {
                                folderCount += 1;
                            }
                            for ( ; folderCount>0; folderCount--) {
                                previousFolderNames.remove(previousFolderNames.size()-1);
                                previousFolderIds.remove(previousFolderIds.size()-1);
                            }
                        }
                    }
                    previousFolderNames.add(simDocName);
                    previousFolderIds.add(simDocId);
                    previousFolderDepthType = "folder";
                }
                // expected
                // documents and data
                else
                {
                    docMap = new HashMap();

                    Map categoryInfo = getCategoryInfo(simDocId, testRelSelResults);
                    if(categoryInfo!=null){
                        docMap.put("CategoryID",categoryInfo.get("categoryId"));
                        docMap.put("CategoryName",categoryInfo.get("categoryName"));
                    }
                     
                    if (simDocRelId != null && !simDocRelId.isEmpty())
                        docMap.put(SELECT_ATTRIBUTE_RELATIONSHIP_UUID,
                                simDocRelId);

                    //CAD Changes - need PLM phys id in config file for navigation.
                    docMap.put("DocID", simDocId);
                    docMap.put("physicalid", simDocPhysicalId);
                    docMap.put("DocName", simDocName);
                    docMap.put("name", simDocName);
                    docMap.put("type",simDocType);
                    docMap.put("revision",simDocRev);
                    
                    //CAD changes - start
                    if(TYPE_PLMDMT_DOCUMENT.equalsIgnoreCase(simDocType)){
                        String fileName = docFileFormat.remove(0);
                        docMap.put("VPMDocFileStreamName", fileName);
                        //Rename the file name - start
                        String vPMFileName = (String)mapCompSelect.get(SELECT_ATTRIBUTE_VPM_FILE_NAME);
                        String enggFileName = SlmUtil.getEnggDocFileName(vPMFileName);
                        docFileFormat.add(enggFileName);
                        simDocTitle = enggFileName;
                        //rename the file name - end
                    }
                    //CAD changes - end
                    docMap.put("DocTitle", simDocTitle);

                    if (simDocExternalID != null && simDocExternalID.length() > 0)
                        docMap.put("externalID", simDocExternalID);

                    docMap.put("DocContentRel", strSubFolderType);
                    docMap.put("DocContentRelId", relationshipId);
                    docMap.put("revision", simDocRev);
                    docMap.put("DocImpactRel", "None");
                    docMap.put("DocType", simDocType);
                    docMap.put("DocVersionable", FlmRev);
                    docMap.put("DocDescription", simDocDesc);
                    docMap.put("locker", simDocLocker);
                    docMap.put("locked", simDocLocked);
   
                    // resolve relationship to active version
                    docMap.put(CommonDocument.SELECT_MOVE_FILES_TO_VERSION, FlmRev);
    
                    if(simDocActiveLockers!=null) {
                    	docMap.put(CommonDocument.SELECT_ACTIVE_FILE_LOCKER, simDocActiveLockers);
        }

        			if(simDocActiveTitles!=null) {
                    	docMap.put(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, simDocActiveTitles);
    }

                    if(simDocActiveVersions!=null) {
                    	docMap.put(CommonDocument.SELECT_ACTIVE_FILE_VERSION, simDocActiveVersions);
    }
                    //CAD changes - start
                    docMap.put("isKindOFMCADModel",isKindOFCADModel);
                    docMap.put("isKindOFMCADDrawing",isKindOFCADDrawing);
                    //CAD changes - end
                    
                    // Optimization parametrics--- Start
                    docMap.put("isKindOFOptParam", isKindOFOptParam);
                    // Optimization parametrics--- End
                    //CAD changes - start
                    docMap.put("cadtype",cadType);
                    //CAD changes - end
                    //CAD Changes - retrieving actual properties from backend and sending it down the line.
                    boolean isVPMObject = Boolean.parseBoolean((String)mapCompSelect.get(SELECT_IS_KIND_OF_VPM));
                    if(isVPMObject)
                    {
                        docMap.put("isVPMObject", SimulationConstants.TRUE);
                        final String ATTR_VPM_USAGE_NAME = SimulationUtil.getSchemaProperty(context,"attribute_PLMEntity.V_usage");
                        final String ATTR_VPM_DISCIPLINE_NAME = SimulationUtil.getSchemaProperty(context,"attribute_PLMEntity.V_discipline");
                        String docIDSelect = (String)docMap.get("DocID");
                        DomainObject plmDoc = new DomainObject();
                        plmDoc.setId(docIDSelect);
                        String vpmUsage = plmDoc.getAttributeValue(context, ATTR_VPM_USAGE_NAME);
                        String vpmDiscipline = plmDoc.getAttributeValue(context, ATTR_VPM_DISCIPLINE_NAME);
                        docMap.put("DocVpmUsage", vpmUsage);
                        docMap.put("DocVpmDiscipline", vpmDiscipline);
                        String vpmTypeStr = "";
                        if(plmDoc.isKindOf(context, simObjectGenericType))
                            vpmTypeStr = "Simulation";
                        else if(plmDoc.isKindOf(context, vpmRefType))
                            vpmTypeStr = "Product";
                        else if(plmDoc.isKindOf(context, plmCoreRepRefType))
                            vpmTypeStr = "Representation";
                        else if(plmDoc.isKindOf(context, plmRefType))
                            vpmTypeStr = "Reference";
                        if(!vpmTypeStr.isEmpty())
                            docMap.put("DocVpmType", vpmTypeStr);
                    }
                  //CAD Changes
                    StringList docFileNames = new StringList(docFileFormat.size());
                    for (Iterator it = docFileFormat.iterator(); it
                            .hasNext();) {
                        docFileNames.add((String) it.next());
                    }
                    docMap.put("DocFiles", docFileNames);

                    if (currFolderDepth <= previousFolderDepth) {
                        if (currFolderDepth == previousFolderDepth) {
                            if(previousFolderDepthType.equals("folder")) {
                                previousFolderNames.remove(previousFolderNames.size()-1);
                                previousFolderIds.remove(previousFolderIds.size()-1);
                            }
                        } else {
                            int folderCount = previousFolderDepth - currFolderDepth;
                            if (previousFolderDepthType.equals("folder")) {
                                folderCount += 1;
                            }
                            for ( ; folderCount>0; folderCount--) {
                                if(!previousFolderNames.isEmpty()) {
                                    previousFolderNames.remove(previousFolderNames.size()-1);
                                    previousFolderIds.remove(previousFolderIds.size()-1);
                                }
                            }
                        }
                    }
                    StringList folderNames = new StringList(previousFolderNames.size());
                    for (Iterator folderIterator = previousFolderNames.iterator(); folderIterator.hasNext();) {
                        folderNames.add((String) folderIterator.next());
                    }
                    docMap.put("FolderNames", folderNames);
                    
                    StringList folderIds = new StringList(previousFolderIds.size());
                    for (Iterator folderIterator = previousFolderIds.iterator(); folderIterator.hasNext();) {
                        folderIds.add((String)folderIterator.next());
                    }
                    docMap.put("FolderIDs",folderIds);

                    localMapList.add(docMap);

                    previousFolderDepthType = "document";

                }// end else
                previousFolderDepth = currFolderDepth;
            }// end while ownedRels
        } // end if ownedRels

        
        // ListIterator for the impact list. this iterator will allow us to
        // loop through and
        // set objects as both if appropriate
        ListIterator localImpactListIterator = localImpactList
                .listIterator();
        HashMap impactMap = null;
        String impactRelName = null;
        String impactDocId = null;
        ListIterator iterator = null;
        Map aDocMap = null;
        String aDocId = null;

        while (localImpactListIterator.hasNext()) {
            impactMap = (HashMap) localImpactListIterator
                    .next();
            impactRelName = (String) impactMap.get("rel");
            impactDocId = (String) impactMap.get("id");

            // iterator for maplist of main doc list
            iterator = localMapList.listIterator();

            // aDocMap = hashmap of one line, aDocId = the actual id
            while (iterator.hasNext()) {
                aDocMap = (HashMap) iterator.next();
                aDocId = (String) aDocMap
                        .get("DocID");
                if (aDocId.equals(impactDocId)) {

                    // if both input and output rels on the object
                    String docImpactRel;
                    if (((String)aDocMap
                            .get("DocImpactRel"))
                            .startsWith("Simulation")) {
                        docImpactRel = "both";
                    } else {
                        docImpactRel = impactRelName;
                    }

                    // put new data in docMap, using original key and new value.
                    aDocMap.put("DocImpactRel", docImpactRel);
                }
            }
        }



        // the document list should now contain all the documents we
        // want to display in the tree
        addToExpandList(context, localMapList, recLevels1_n);
        MapList resultsMapList = new MapList();

        // aDocMap = hashmap of one line
        Iterator expandListIterator = localMapList.iterator();
        while (expandListIterator.hasNext()) {
            aDocMap = new HashMap();
            aDocMap = (Map) expandListIterator.next();
            aDocId = (String) aDocMap.get("DocType");
            if(SimulationUIUtil.checkifBOisKindOF(context,null, recLevels1_n, aDocId)) {
                // recurse through the object to get all of its documents
                aDocId = (String)aDocMap.get("DocID");
                resultsMapList.add(aDocMap);
                StringList fldIdStrList = (StringList) aDocMap.get("FolderIDs");
                StringList fldNameStrList = (StringList) aDocMap.get("FolderNames");
                recurseThroughBOandAddDocs(context, resultsMapList, aDocId, objectId,
                		fldIdStrList, fldNameStrList);
            }
            else if(aDocId != null)
            {
                resultsMapList.add(aDocMap);
            }
        }

        return resultsMapList;
    }



}
