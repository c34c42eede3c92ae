/*
 * Supports the import/export rule screens of simulation activities. It builds table cell text for
 * a rule's results, and it supplies choice lists for document types, export sources, import
 * categories and document policies. It also climbs the folder and category tree to find a
 * document's category and activity, and it reports how a document is linked to an activity, either
 * owned or referenced as content and as input, output, both or none. The wizard helpers call the
 * "jpo.simulation.ImportExport" program and turn its "field_choices" and "field_display_choices"
 * lists into value/display maps. The String[] overloads at the end build maps with those same two
 * keys from the categories of a "parentOID".
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.RelatedObjects;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.mxType;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Utils for Import and Export {@code Rule} management
 */
public final class ImportExportUtil
implements SimulationConstants
{
    /* Factory method, returns a new instance on each call */
    public static ImportExportUtil getInstance()
    {
        // The class keeps no state, so every instance behaves the same and only the static methods
        // do any work.
        return new ImportExportUtil();
    }
    
    
    /* Needed no actual instantiation */
    private ImportExportUtil()
    {
        /* Nothing here */
    }
    
    
    /**
     * <pre>
     * Utility that returns the value of the specified alias (row field).
     * 
     * @param
     * Alias, the desired alias (i.e. relationship, title etc.).
     * </pre>
     */
    public static String getCellValue(final Context context,
                                      final String lastResults,
                                      final String alias,
                                      final String language,
                                      final boolean friendlyMode,
                                      final MapList docList)
    {
        // The cell text is built from lastResults, a comma-separated list of object ids, and blank
        // entries are skipped. If the alias contains "Title", each id adds a label, joined by ",
        // ". Otherwise the ids fold into one impact relationship value, which is then normalized
        // and localized at the end.
        String cellValue = "";
        
        // The raw, untrimmed entry is used as the object id. Only the blank check trims it, so
        // "id1,,id2" visits id1 and id2.
        String[] results = lastResults.split(",");
        StringBuilder sb = null;
        
        // Any alias containing "Title" selects title mode. Every other alias, for example a
        // relationship alias, selects connectivity mode (index == -1).
        final int index = alias.indexOf("Title");

        for (int i = 0; i < results.length; i++) {
            String result = results[i];
            if (result.trim().length() != 0) {
                // In title mode the separator goes in before each new label once the cell is
                // non-empty, giving "T1, T2". Connectivity mode never concatenates, so it needs no
                // separator.
                if (cellValue.length() > 0 && index != -1)
                                                          cellValue = cellValue.concat(", ");
                try {
                    // Read access is checked before the object is read. An exception here or in
                    // any later read goes to the catch block below, which decides the cell for
                    // that id.
                    final boolean hasAccess = AccessUtil.hasAccess(context, null, result, "read");
                    if (index != -1) { // Title case
                        // if user doesnt have access, never display title
                        if (!hasAccess) {
                            // This marker is appended rather than assigned, so titles of readable
                            // ids stay visible, for example "T1, #DENIED, T3".
                            cellValue = cellValue.concat("#DENIED");
                        } else {
                            final String selectTitle = SimulationUtil.getSelectAttributeTitleString();
                            final String selectAttributeVName = SimulationUtil
                                    .getSchemaProperty(context, "attribute_PLMEntity.V_Name");
                            
                            // The four selects are the keys read back from objInfo just below. A
                            // StringList grows past its initial size, so adding four entries is
                            // fine.
                            final StringList listSelect = new StringList(2);
                            listSelect.add(selectTitle);
                            listSelect.add("name");
                            listSelect.add("type");
                            listSelect.add("id");
                            
                            final DomainObject domObj = new DomainObject(result);
                            final Map objInfo = domObj.getInfo(context, listSelect);
                            String title = (String) objInfo.get(selectTitle);
                            String name = (String) objInfo.get("name");
                            
                            // With friendlyMode false the label is prefixed with the document's
                            // category and folder path. With friendlyMode true the code skips to
                            // the plain title-or-name append below, and the VPM V_Name fallback is
                            // not applied.
                            if (!friendlyMode) {
                                final String objectId = (String) objInfo.get("id");
                                final String type = (String) objInfo.get("type");
                                // For VPM objects an empty title is replaced first by the V_Name
                                // attribute, then by the object name. So a VPM object with no
                                // title and no V_Name shows its name.
                                if (SimulationUtil.isVpmObject(context, objectId)) {
                                    // for VPM objects without title, fall back to V_Name, then to name
                                    if (title == null || title.length() == 0) {
                                        final String V_Name = domObj.getAttributeValue(context, selectAttributeVName);
                                        if (V_Name == null || V_Name.length() == 0) {
                                            title = name;
                                        } else {
                                            title = V_Name;
                                        }
                                    }
                                } else {
                                    // for Simulation Category objects, don't display name
                                    if (type.startsWith("Simulation Category")) {
                                        // Blanking the name means a category with an empty title
                                        // ends with just its path prefix, because the name
                                        // fallback below appends "".
                                        name = "";
                                    }
                                }
                                sb = new StringBuilder();
                                
                                // Prefix the cell with the Category and Folder names
                                Iterator docIter = docList.iterator();
                                // The first docList entry whose "DocID" equals this id supplies
                                // the category and folder names. If nothing matches, the empty
                                // category and empty folder list add no prefix.
                                String categoryName = "";
                                StringList folderNames = new StringList();
                                while(docIter.hasNext()){
                            	  Map<String, Object> docMap = (Map<String, Object>) docIter.next();
                            	  
                            	  if(result.equals(docMap.get("DocID"))){
                            		  categoryName = (String) docMap.get("CategoryName");
                            		  folderNames = (StringList) docMap.get("FolderNames");
                            		  break;
                            	  }
                                }
                                // The category is localized and followed by "/ ". For category
                                // "Results" and folders ["F1", "F2"], the prefix is "<localized
                                // Results>/ F1/ F2/ ".
                                if(categoryName != null && !"".equals(categoryName) && categoryName.length() > 0){
                            	  sb = sb.append(SimulationUIUtil.getLocalizedValues(context, categoryName));
                            	  sb = sb.append("/ ");
                                }
                                
                                // A docMap without "FolderNames" yields null and is skipped here.
                                // Empty folder names are skipped inside the loop, so they never
                                // produce a bare "/ ".
                                if(null != folderNames){
                            	  for(int j=0;j<folderNames.size();j++){
                            	      String folderName = (String) folderNames.get(j);
                            	      if(!"".equals(folderName) && folderName.length() > 0){
                            		      sb = sb.append(folderName);
                            		      sb = sb.append("/ ");
                            	      }
                            	  }
                                }
                                // Traced example: the prefix above plus title "Mesh" gives
                                // "<localized Results>/ F1/ F2/ Mesh". With an empty title and
                                // name "doc-1", it ends in "doc-1" instead.
                                if (title != null && title.length() > 0) {
                                    sb = sb.append(title);
                                } else {
                                    sb = sb.append(name);
                                }
                                cellValue = cellValue.concat(sb.toString());
                                // The continue is required. Without it, the plain title-or-name
                                // append below would add the label a second time.
                                continue;
                            }
                            
                            
                            // Reached only in friendly mode: the title, or the name when the title
                            // is empty, with no path prefix.
                            if (title != null && title.length() > 0) {
                                cellValue = cellValue.concat(title);
                            } else {
                                // If title is empty, display the value under the "name" attribute instead
                                cellValue = cellValue.concat(name);
                            }
                        }
                    } else { // Relationship Case
                        if (hasAccess == false) { // show only if has read access
                            // Unlike title mode, a denied id in connectivity mode replaces the
                            // whole cell with "#DENIED". A later readable id can then fold that
                            // into "all".
                            cellValue = "#DENIED";
                        } else {
                            String currentRel = "";
                            boolean found = false;
                            Iterator docIter = docList.iterator();
                            while(docIter.hasNext()){
                                Map<String, Object> docMap = (Map<String, Object>) docIter.next();
                                // The id is compared with the physical id that SlmUtil derives
                                // from each entry's "DocID", not with the DocID itself. The first
                                // matching entry ends the search.
                                if (result.equals(SlmUtil.getPhysicalId(context, (String)docMap.get("DocID"))))
                                {
                                    // Folding rule: the first relationship found becomes the cell,
                                    // and a differing one turns it into "all". For example, ids
                                    // linked by the input and output relationships give "all", and
                                    // two input ids keep the input relationship name.
                                    currentRel = (String) docMap.get("DocImpactRel");
                                    if (cellValue.length() == 0)
                                        cellValue = currentRel;
                                    else if (!cellValue.equals(currentRel))
                                        cellValue = "all";
                                    found = true;
                                    break;
                                }
                            }
                            // No docList entry matched, so the object's type is looked up to
                            // decide whether it counts as "none" or is a container that adds
                            // nothing.
                            if (!found) {
                                // This means that this result is either a container or the selection
                                // happened only on the container (Categories/Folders)
                                final DomainObject domObj = new DomainObject(result);
                                final StringList listSelect = new StringList(1);
                                listSelect.add("type");
                                final Map objInfo = domObj.getInfo(context, listSelect);
                                final String type = (String) objInfo.get("type");
                                // Containers add nothing to the cell so they do not show "none";
                                // earlier values from other ids are kept.
                                if (!type.startsWith("Simulation Category")) {
                                    // "none" joins the same fold. An empty cell becomes "none",
                                    // and a cell already holding a relationship name becomes
                                    // "all".
                                    if (cellValue.length() == 0)
                                        cellValue = "none";
                                    else if (!cellValue.equals("none"))
                                        cellValue = "all";
                                }
                            } // if found == false
                        } // read access
                    } // if/else index == -1
                    
                } catch (Exception e) {
                    // something went wrong, react accordingly
                    if (index == -1) {
                        // Connectivity case, only needs a cell value of none
                        cellValue = "none";
                    } else {
                        // In connectivity mode the catch block resets the whole cell to "none",
                        // dropping values from earlier ids. In title mode a localized "document
                        // missing" text is appended instead, wrapped in red bold HTML when
                        // friendlyMode is false.
                        sb = new StringBuilder();
                        if (!friendlyMode)
                                          sb.append("<span style=\"color: red\"><b>");
                        sb.append(SimulationUtil.getI18NString(context, "smaSimulationCentral.ImportExportRule.Results.DocMissing"));
                        if (!friendlyMode)
                                          sb.append("</b></span><br>");
                        cellValue = cellValue.concat(sb.toString());
                    }
                }
            }
        } // end for
        
        // If we have connectivity alias, normalize the aliases
        if (index == -1) {
            // Only an exact whole-cell match is renamed: the input relationship name becomes
            // "input" and the output one becomes "output". Values such as "all", "none" or
            // "#DENIED" pass through unchanged. The result is then localized through the
            // "ExportImpactRel" range.
            final String relInput = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
            final String relOutput = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
            
            if (relInput.equals(cellValue)) {
                cellValue = "input";
            } else if (relOutput.equals(cellValue)) {
                cellValue = "output";
            }
            
            cellValue = SimulationUtil.getI18NRangeValue(context, cellValue, "ExportImpactRel");
        }
        
        return cellValue;
    }
    
    
    /**
     * Order is fixed: "All", versioned type, non-versioned type, then "VPM" only when
     * excludeVPMValues is false. getExportDocTypeDisplayValues relies on these positions.
     */
    public static StringList getExportDocTypeValues(final boolean excludeVPMValues)
    {
        final String[] values;
        if (excludeVPMValues) {
            values = new String[]{"All",
                                  TYPE_SIMULATION_DOC_VERSIONED,
                                  TYPE_SIMULATION_DOC_NON_VERSIONED};
        } else {
            values = new String[]{"All",
                                  TYPE_SIMULATION_DOC_VERSIONED,
                                  TYPE_SIMULATION_DOC_NON_VERSIONED,
                                  "VPM",};
        }
        
        return new StringList(values);
    }
    
    
    public static StringList getExportDocTypeDisplayValues(final Context context,
                                                           final String language)
    {
        // The full four-entry list is requested so that indexes 0 to 3 exist. The display list
        // starts as a copy, so any entry not replaced keeps its raw value.
        final StringList choices = ImportExportUtil.getExportDocTypeValues(false);
        final StringList display = new StringList(choices);
        
        try {
            final String typeVPM = EnoviaResourceBundle.getProperty(context,
                                                                    "SimulationCentral",
                                                                    "smaSimulationCentral.Range.ExportDocType.VPM",
                                                                    language);
            String typeAll = EnoviaResourceBundle.getProperty(context,
                                                                    "SimulationCentral",
                                                                    "smaSimulationCentral.Range.ExportDocType.All",
                                                                    language);
            // A missing "All" resource leaves the raw "All" in place. The same rule applies to
            // "VPM" at index 3.
            if (typeAll != null) {
                display.set(0, typeAll);
            }
            // The two document types are shown by their localized admin type names, looked up
            // under the "Type" category.
            display.set(1, UINavigatorUtil.getAdminI18NString("Type", (String) choices.get(1), language));
            display.set(2, UINavigatorUtil.getAdminI18NString("Type", (String) choices.get(2), language));
            if (typeVPM != null) {
                display.set(3, typeVPM);
            }
        } catch (final MatrixException me) {
            // After a MatrixException, entries not yet replaced keep their raw values and the
            // partly localized list is still returned.
            me.printStackTrace();
        }
        
        return display;
    }
    
    
    /**
     * Take the wizard action to get sources that the user can export
     */
    public static MapList getExportSourceValues(final Context context,
                                                final String objectId)
    throws MatrixException, Exception
    {
        // The nesting mirrors what the program reads: a packed map whose "requestMap" holds
        // "parentOID". The program method is called through JPO.invoke and its result is cast to
        // Map.
        final Map map = new HashMap();
        final Map requestMap = new HashMap();
        requestMap.put("parentOID", objectId);
        map.put("requestMap", requestMap);
        
        final Map result = (Map) JPO.invoke(context,
                                            "jpo.simulation.ImportExport",
                                            null,
                                            "getExportSourceValues",
                                            JPO.packArgs(map),
                                            Map.class);
        
        // Both lists come from the program result. Entry i of the display list labels entry i of
        // the value list.
        final StringList returnList = (StringList) result.get("field_choices");
        final StringList displayReturnList = (StringList) result.get("field_display_choices");
        
        final MapList mapList = new MapList();
        int count = 0;
        // count advances in the loop update, so it always equals the iterator's position. For
        // values ["All", "C1"] and displays ["All", "Cat 1"], the result is two maps, {value:All,
        // display:All} and {value:C1, display:Cat 1}.
        for (final Iterator iterator = returnList.iterator(); iterator.hasNext(); count++) {
            final String returnValue = (String) iterator.next();
            
            final Map pertinentInfo = new HashMap();
            pertinentInfo.put("value", returnValue);
            pertinentInfo.put("display", displayReturnList.get(count));
            
            mapList.add(pertinentInfo);
        }
        
        return mapList;
    }
    
    
    /**
     * Take the wizard action to get categories that the user can import into
     */
    public static MapList getImportCategories(final Context context,
                                              final String objectId)
    throws MatrixException, Exception
    {
        // Same packing as the export sources, but it calls the program's "getImportCategories" and
        // expects a HashMap back.
        final Map map = new HashMap();
        final Map requestMap = new HashMap();
        requestMap.put("parentOID", objectId);
        map.put("requestMap", requestMap);
        
        final Map result = (HashMap) JPO.invoke(context,
                                                "jpo.simulation.ImportExport",
                                                null,
                                                "getImportCategories",
                                                JPO.packArgs(map),
                                                HashMap.class);
        
        final StringList returnList = (StringList) result.get("field_choices");
        final StringList displayReturnList = (StringList) result.get("field_display_choices");
        
        final MapList mapList = new MapList();
        int count = 0;
        // Values and displays are paired by position, exactly as in getExportSourceValues.
        for (final Iterator iterator = returnList.iterator(); iterator.hasNext(); count++) {
            final String returnValue = (String) iterator.next();
            
            final Map pertinentInfo = new HashMap();
            pertinentInfo.put("value", returnValue);
            pertinentInfo.put("display", displayReturnList.get(count));
            
            mapList.add(pertinentInfo);
        }
        
        return mapList;
    }
    
    
    public static StringList getDocPolicyValues(final Context context)
    throws MatrixException
    {
        // One policy name is added per map returned for the simulation document type, in the order
        // mxType returns them.
        final MapList polMapList = mxType.getPolicies(context, TYPE_SIMULATION_DOCUMENT, true);
        final StringList values = new StringList(polMapList.size());
        for (final Iterator iterator = polMapList.iterator(); iterator.hasNext();) {
            final HashMap polMap = (HashMap) iterator.next();
            values.add((String) polMap.get("name"));
        }
        
        return values;
    }
    
    
    /**
     * Walks up the folders until a category is reached
     * @return the categoryId above the specified object
     */
    public static String getParentCategory(final Context context,
                                           final String activityId,
                                           final String objectId)
    throws Exception
    {
        // The method climbs recursively. A category returns itself, a folder climbs through its
        // parent folder, and any other object first locates its folder within the activity's
        // content tree.
        String categoryId = null;
        
        final DomainObject dObj = new DomainObject(objectId);
        // If we've reached a category, return it, otherwise continue searching
        if (dObj.isKindOf(context, TYPE_SIMULATION_CATEGORY)) {
            // Base case: the only branch that ends the recursion without another lookup.
            categoryId = objectId;
            
        } else if (dObj.isKindOf(context, TYPE_SIMULATION_FOLDER)) {
            // Still in a folder, continue with its parent folder
            final String parentFolderId = getParentFolder(context, objectId);
            // A folder's parent is read through the sub-folder relationship, and the search
            // continues from there.
            categoryId = getParentCategory(context, activityId, parentFolderId);
            
        } else {
            // If we're still not in a category or folder, they go through the content rel path
            final String parentFolderId = findParentFolder(context, activityId, objectId);
            
            // findParentFolder returns null when either id is null or the object is not found
            // under the activity, so such input ends in this exception.
            if (parentFolderId == null) {
                // Something went wrong, we've encountered an invalid type
                throw new Exception("Invalid object type");
            }
            
            categoryId = getParentCategory(context, activityId, parentFolderId);
        }
        
        return categoryId;
    }
    
    
    /**
     * Gets the parent folder of an Object
     * @param objectId
     */
    public static String getParentFolder(final Context context,
                                         final String objectId)
    throws Exception
    {
        // this additional relationship attribute is required for get the parent folder above a doc
        final DomainObject dObj = new DomainObject(objectId);
        // For sub-folder relationship name R, this builds the select "to[R].from.id", the id of
        // the object on the from side of the R connection that points to this object.
        final StringBuffer sb = new StringBuffer(64);
        sb.append("to[").append(RELATIONSHIP_SIMULATION_SUB_FOLDER).append("].from.")
          .append("id");
        return dObj.getInfo(context, sb.toString());
    }
    
    
    /**
     * Finds the parent folder of a given doc using related object expand
     * @param activityId
     * @param objectId
     */
    public static String findParentFolder(final Context context,
                                          final String activityId,
                                          final String objectId)
    throws Exception
    {
        // Null activityId or objectId returns null without any database call.
        String result = null;
        
        if ((activityId == null) || (objectId == null)) {
            result = null;
        } else {
            final DomainObject dObj = new DomainObject(activityId);
            
            final StringList objSelects = new StringList();
            objSelects.add("id");
            final StringList relSelects = new StringList();
            
            // The pattern joins the category, sub-folder and content relationships, so the
            // expansion follows the whole Category/Folder/Content tree. The "*" type pattern
            // admits any object type.
            final String typePattern = getSimulationContentRelationshipPattern();
            final String objectWhere = null;
            final String relWhere = null;
            // The expansion runs from the activity in the from direction, with recursion level 0
            // and no object or relationship filters.
            final short recurseToLevel = 0;
            
            final MapList mapList = dObj
                                        .getRelatedObjects(context,
                                                           typePattern,
                                                           "*",
                                                           objSelects,
                                                           relSelects,
                                                           false,
                                                           true,
                                                           recurseToLevel,
                                                           objectWhere,
                                                           relWhere,
                                                           0,
                                                           null,
                                                           null,
                                                           null);
            
            final RelatedObjects relObjs = new RelatedObjects(mapList);
            final Iterator readerIter = relObjs.getBranchReverseIterator();
            
            // Nodes are visited through RelatedObjects' branch-reverse iterator, and the first
            // node whose id equals objectId triggers the step to its neighbour.
            while (readerIter.hasNext()) {
                Map nodeData = (Map) readerIter.next();
                final boolean found = objectId.equals(nodeData.get("id"));
                
                if (found) {
                    // the next node in reverse branch order is the parent
                    nodeData = (Map) readerIter.next();
                    // The id of the node that follows the match is returned. If no node matches,
                    // result stays null.
                    result = (String) nodeData.get("id");
                    break;
                }
            }
        }
        
        return result;
    }
    
    
    /**
     * Returns the Simulation Content relationship pattern: Category/Folder/(Content)
     */
    static String getSimulationContentRelationshipPattern()
    {
        // The relationship names are joined in this order: category, sub-folder, owned content,
        // referenced content.
        final String[] relNames = new String[]{RELATIONSHIP_SIMULATION_CATEGORY,
                                               RELATIONSHIP_SIMULATION_SUB_FOLDER,
                                               RELATIONSHIP_SIMULATION_CONTENT_OWNED,
                                               RELATIONSHIP_SIMULATION_CONTENT_REFERENCED};
        return SlmUtil.getCommaSeparatedStringForStringArray(relNames);
    }
    
    
    /**
     * Returns relationship type between activity and document: "owned" if the
     * document is owned content of the activity, "referenced" otherwise
     * @param activityId
     * @param docId
     */
    public static String getContentRel(final Context context,
                                       final String activityId,
                                       final String docId)
    throws Exception
    {
        // Any document without an owned-content link from this activity counts as "referenced".
        String rel = "referenced"; // default
        
        final StringList objSelects = new StringList(1);
        objSelects.addElement(DomainObject.SELECT_ID);
        // With DomainObject.SELECT_ID being "id", the clause reads "id == <activityId>", so only
        // the given activity can match.
        final String objectWhere = DomainObject.SELECT_ID + " == " + activityId;
        
        final DomainObject dObj = new DomainObject(docId);
        // The expansion goes one level from the document toward the from side of owned-content
        // connections, so it finds activities that own the document.
        final MapList relatedObjectsList = dObj.getRelatedObjects(context,
                                                                  RELATIONSHIP_SIMULATION_CONTENT_OWNED,
                                                                  DomainObject.QUERY_WILDCARD,
                                                                  objSelects,
                                                                  null,
                                                                  true,
                                                                  false,
                                                                  (short) 1,
                                                                  objectWhere,
                                                                  null,
                                                                  0,
                                                                  null,
                                                                  null,
                                                                  null);
        
        // A single matching row is enough to report "owned".
        if ((relatedObjectsList != null) && (relatedObjectsList.size() > 0)) {
            rel = "owned";
        }
        
        return rel;
    }
    
    
    public static String getActivityID(final Context context,
                                       final String objectId)
    throws Exception
    {
        // the activity is the object above the category relationship
        final DomainObject dObj = new DomainObject(objectId);
        // The select "to[<category rel>].from.id" gives the id of the object that holds the given
        // object through the category relationship.
        final StringBuffer sb = new StringBuffer(64);
        sb.append("to[").append(RELATIONSHIP_SIMULATION_CATEGORY).append("].from.")
          .append("id");
        return dObj.getInfo(context, sb.toString());
    }
    
    
    /**
     * Returns the impact relationship between activity and document
     * @param categoryId
     * @param docId
     */
    public static String getImpactRel(final Context context,
                                      final String categoryId,
                                      final String docId)
    throws Exception
    {
        // categoryId is an object id, here expected to be a category whose parent is the
        // activity.
        final String activityID = getActivityID(context, categoryId);
        
        // returns the impact rel from given activityID and document
        final String impactInput = getImpactRelFromAct(context, activityID, docId);
        // The activity is resolved from the category first, so the result is one of "both",
        // "input", "output" or "none" for that activity.
        return impactInput;
    }
    
    
    public static StringList getImportDocTypeValues()
    {
        // Import offers only the two document types, with no "All" or "VPM" entry.
        return new StringList(new String[]{TYPE_SIMULATION_DOC_VERSIONED,
                                           TYPE_SIMULATION_DOC_NON_VERSIONED});
    }
    
    
    /**
     * Returns the impact relationship between activity and document
     * @param activityId
     * @param docId
     */
    public static String getImpactRelFromAct(final Context context,
                                             final String activityId,
                                             final String docId)
    throws Exception
    {
        // "none" is kept when neither query finds the activity.
        String impactRel = "none";
        
        final String inputRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        final String outputRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
        
        final StringList objList = new StringList(1);
        objList.addElement(DomainObject.SELECT_ID);
        // Both queries share this filter, so only links to the given activity count.
        final String objectWhere = DomainObject.SELECT_ID + " == " + activityId;
        final DomainObject dObj = new DomainObject(docId);
        
        // This query finds the activity among objects linked to the document by the input
        // relationship, one level deep.
        final MapList relatedObjectsList = dObj.getRelatedObjects(context,
                                                                  inputRel,
                                                                  DomainObject.QUERY_WILDCARD,
                                                                  objList,
                                                                  null,
                                                                  true,
                                                                  false,
                                                                  (short) 1,
                                                                  objectWhere,
                                                                  null,
                                                                  0,
                                                                  null,
                                                                  null,
                                                                  null);
        
        // This is the same query over the output relationship. Both queries always run, because
        // the result needs both answers.
        final MapList relatedObjectsList2 = dObj.getRelatedObjects(context,
                                                                   outputRel,
                                                                   DomainObject.QUERY_WILDCARD,
                                                                   objList,
                                                                   null,
                                                                   true,
                                                                   false,
                                                                   (short) 1,
                                                                   objectWhere,
                                                                   null,
                                                                   0,
                                                                   null,
                                                                   null,
                                                                   null);
        
        // Truth table: input and output found gives "both", only input gives "input", only output
        // gives "output", and neither leaves "none".
        if ((relatedObjectsList != null) && (relatedObjectsList.size() > 0) && (relatedObjectsList2 != null) && (relatedObjectsList2.size() > 0)) {
            impactRel = "both";
        } else if ((relatedObjectsList != null) && (relatedObjectsList.size() > 0)) {
            impactRel = "input";
        } else if ((relatedObjectsList2 != null) && (relatedObjectsList2.size() > 0)) {
            impactRel = "output";
        }
        return impactRel;
    }

    /**
     * Program form of the export sources: "All", then the names of the categories of the object
     * given as "parentOID" in the packed "requestMap".
     */
    public static Map getExportSourceValues(final Context context, final String[] args)
    throws Exception
    {
        // The choices begin with "All", followed by one name per category. For categories A and B
        // the result is ["All", "A", "B"].
        return getCategoryChoices(context, args, "All", null);
    }
    
    
    /**
     * Program form of the import categories: the names of the categories of the object given as
     * "parentOID" in the packed "requestMap", then "Included in Source Path".
     */
    public static HashMap getImportCategories(final Context context, final String[] args)
    throws Exception
    {
        // The category names come first, with "Included in Source Path" last. For categories A and
        // B the result is ["A", "B", "Included in Source Path"].
        return getCategoryChoices(context, args, null, "Included in Source Path");
    }
    
    
    /**
     * Program hook run on each document an import creates, with the packed "newDocumentId" and
     * "activityId": the place for a site to customize the new document. By default the document
     * stays as the import created it.
     */
    public static int customizeNewImportDoc(final Context context, final String[] args)
    throws Exception
    {
        // Returns 0 and changes nothing. A site customization would replace this body.
        return 0;
    }
    
    
    private static HashMap getCategoryChoices(final Context context, final String[] args, final String first, final String last)
    throws Exception
    {
        // The packed args must hold a "requestMap" map. Its "parentOID" names the object whose
        // categories are listed.
        final Map requestMap = (Map) ((Map) JPO.unpackArgs(args)).get("requestMap");
        final StringList choices = new StringList();
        if (first != null) {
            choices.add(first);
        }
        // Each element returned by getCategories is read as a Map, and its "name" value becomes
        // one choice, in the order returned.
        for (final Object category : new SIMULATIONS((String) requestMap.get("parentOID")).getCategories(context)) {
            choices.add((String) ((Map) category).get("name"));
        }
        if (last != null) {
            choices.add(last);
        }
        final HashMap result = new HashMap();
        result.put("field_choices", choices);
        // The display list is a copy of the choices, so the value and display lists have the same
        // entries in the same order.
        result.put("field_display_choices", new StringList(choices));
        return result;
    }
}
