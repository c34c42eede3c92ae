package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.SimulationStructure;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Element;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class Template extends DomainObject implements SimulationConstants {
  public String templateId;

  public MapList getOwnedDocsOptions(Context context, boolean resetContent, String filter)
      throws FrameworkException, MatrixException, Exception {
    String SELECT_RELATIONSHIP_SIMULATION_ACTIVITY =
        SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
    String ATTRIBUTE_SYS_INTERFACE =
        SimulationUtil.getAttributeSelect(context, "attribute_Parameters");
    String ATTRIBUTE_SEQUENCE = SimulationUtil.getAttributeSelect(context, "attribute_Sequence");
    String SELECT_ATTRIBUTE_SYS_INTERFACE =
        "from[" + SimulationUtil.getSchemaProperty(context, "relationship_SimulationAttributeGroup")
            + "].to." + SELECT_ATTRIBUTE_MXSYS_INTERFACE;
    String SIMULATION_ACTIVITY =
        SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_SimulationActivity"));
    String SIMULATION_DOC_VERSIONED = SlmUtil.getKindOfString(TYPE_SIMULATION_DOC_VERSIONED);
    String SIMULATION_DOC_NON_VERSIONED = SlmUtil.getKindOfString(TYPE_SIMULATION_DOC_NON_VERSIONED);

    MapList detailsMapList = new MapList();

    // select for objects
    StringBuilder busRelPattern = new StringBuilder();
    busRelPattern.append(RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT);
    busRelPattern.append(",");
    busRelPattern.append(SELECT_RELATIONSHIP_SIMULATION_ACTIVITY);
    StringList objectSelect = new StringList();
    objectSelect.add(DomainConstants.SELECT_TYPE);
    objectSelect.add(DomainConstants.SELECT_NAME);
    objectSelect.add(DomainConstants.SELECT_REVISION);
    objectSelect.add(DomainConstants.SELECT_ID);
    objectSelect.add(DomainConstants.SELECT_DESCRIPTION);
    objectSelect.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
    objectSelect.add(ATTRIBUTE_SYS_INTERFACE);
    objectSelect.add(SELECT_ATTRIBUTE_SYS_INTERFACE);
    objectSelect.add("attribute.value");
    objectSelect.add(SIMULATION_ACTIVITY);
    objectSelect.add(SIMULATION_DOC_NON_VERSIONED);
    objectSelect.add(SIMULATION_DOC_VERSIONED);
    objectSelect.add(DomainConstants.SELECT_POLICY);

    // select for relationships
    StringList relSelect = new StringList();
    relSelect.add(ATTRIBUTE_SEQUENCE);

    MapList relatedTemplateContent;

    // Without content, or with a Simulation as content, the structure is read from the simulation structure.
    String actualContentId = getContentId(context);
    // A null content id means the template has no content; both that case and a Simulation content
    // are read through SimulationStructure, while any other content is expanded through the
    // template's own relationships.
    boolean selIsStudy = (actualContentId == null);
    boolean templateIsStudy = false;
    if (!selIsStudy) {
      DomainObject content = new DomainObject(actualContentId);
      if (content.isKindOf(context, SimulationConstants.TYPE_SIMULATION)) {
        templateIsStudy = true;
      }
    } else {
      // SimulationStructure is given an empty id rather than null when the template has no
      // content.
      actualContentId = "";
    }
    if (selIsStudy || templateIsStudy) {
      SimulationStructure simSt = new SimulationStructure(actualContentId, true);
      simSt.setSelects(relSelect, objectSelect);
      relatedTemplateContent = simSt.getsortedList(context);
    } else {
      // Only from-side connections are expanded, to all levels (recurse level 0), with no object
      // or relationship filter and no row limit.
      relatedTemplateContent =
          super.getRelatedObjects(context, busRelPattern.toString(), // String relPattern,
              "*", // String objPattern,
              objectSelect, // StringList objSelects,
              relSelect, // StringList relSelects,
              false, // boolean getTo,
              true, // boolean getFrom,
              (short) 0, // short recurseToLevel,
              null, // String objectWhere,
              null, // String relationshipWhere,
              0); // int limit
    }

    Element xmlAttrDef = getXmlOptions(context, false);
    if (resetContent) {
      deleteDocForTemplateInstantiate(context, true);
      // Whitespace is stripped from the user name before it is passed on, so a name such as "John
      // Smith" is given as "JohnSmith".
      deleteSimDocTemplateDummyDoc(context, context.getSession().getUserName().replaceAll("\\s+", ""), false);
    }
    int maxLevel = 0;
    // Counts the content objects handled so far; the first one is the template content itself.
    int activityIndex = 0;
    MapList relatedToDocMapList = null;
    // Get all DocId's corresponding to Content Objects object_id->relatedDocId map is prepared.
    Map<String, MapList> objectToAllDocId2FolderDocListMap = new HashMap<String, MapList>();
    // The referenced-folder map passed here is a throwaway, and resetContent is false, so owned
    // docs are only collected and no forceReadOnly flag is set.
    fillContentsInMap(context, relatedTemplateContent, objectToAllDocId2FolderDocListMap,
        new HashMap<String, HashMap>(), false);

    // Keyed by data object id, so an object attached to several activities appears once, with the
    // details of the first activity that listed it.
    Map actDataMap = getActDataMap(context, relatedTemplateContent); // Map to store the Details of Act Data
                                                                     // connections.

    // Loops through all the objects connected to current Template.
    for (Iterator objItr = relatedTemplateContent.iterator(); objItr.hasNext();) {
      Map toContent = (Map) objItr.next();
      String sequenceNumber = "0";

      // The first row is the template content itself and keeps sequence "0"; every later row takes
      // its sequence from the "workflowid" entry of the structure row, which is null when the row
      // has none.
      if (activityIndex != 0) {
        sequenceNumber = (String) toContent.get("workflowid");
      }

      Element node = getXmlObject(xmlAttrDef, sequenceNumber, false);

      Map mpObject = new HashMap();
      String title = (String) toContent.get(DomainConstants.SELECT_TYPE);
      String title_display = (String) toContent.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
      String id = (String) toContent.get(DomainConstants.SELECT_ID);

      // Get all DocId's corresponding to Content Objects object_id->relatedDocId map is prepared.
      // e.g, ObjId1 => DocID1,DocId2,DocId3 ObjId2 => DocID4,DocId5
      relatedToDocMapList = (MapList) objectToAllDocId2FolderDocListMap.get(id);

      mpObject.put("objectId", id);
      mpObject.put("sequence", sequenceNumber);

      // The content row keeps its type as title; activities are numbered from 1, so the third row
      // handled is titled "Activity 2".
      if (activityIndex == 0) {
        mpObject.put("title", title);
      } else {
        mpObject.put("title", "Activity " + activityIndex);
      }
      mpObject.put("title_display", title_display);
      detailsMapList.add(mpObject);

      // The version is read again on every pass, using the templateId field, which must be set
      // before this method is called.
      String smaTemplateVersion = getVersion(context, templateId);
      // Prepare activity data rows from act data map and one of the activity objects.
      if (activityIndex == 0) {
        maxLevel = addActDataContent(context, actDataMap, maxLevel, node, detailsMapList, resetContent, title,
            smaTemplateVersion);
      }
      // Adds the owned content rows.
      maxLevel = addOwnedContentRows(context, toContent, relatedToDocMapList, maxLevel, node, detailsMapList,
          resetContent);

      activityIndex++;
    }
    return detailsMapList;
  }

  // Builds a map of id to policy for the root element of the template's XML definition and for the
  // SimulationActivity children directly under it; the mapTemp argument is not read.
  private HashMap<String, String> initMapForTempContentIdsWithPolicy(Context context, HashMap<String, String> mapTemp) {
    HashMap<String, String> expandObjectsMapTemp = new HashMap<String, String>();
    Element root = null;
    Element eleActivity = null;
    try {
      root = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION).getRootElement();
      Element activity = null;
      // The root child is looked up in a fixed order: Simulation, SimulationActivity,
      // SimulationDocumentVersioned, then SimulationDocumentNonVersioned, and the first one
      // present is used.
      activity = root.getChild("Simulation");
      if (activity != null) {
        eleActivity = activity;
        expandObjectsMapTemp.put(activity.getAttributeValue("id"), activity.getAttributeValue("policy"));
      }
      if (null == activity) {
        activity = root.getChild("SimulationActivity");
        if (activity != null) {
          eleActivity = activity;
          expandObjectsMapTemp.put(activity.getAttributeValue("id"), activity.getAttributeValue("policy"));
        }
      }
      if (null == activity) {
        activity = root.getChild("SimulationDocumentVersioned");
        if (activity != null) {
          eleActivity = activity;
          expandObjectsMapTemp.put(activity.getAttributeValue("id"), activity.getAttributeValue("policy"));
        }
      }
      // If none of the four children exists, activity is null here and the call below throws; the
      // catch blocks print the stack trace and whatever was collected so far is returned.
      if (null == activity) {
        activity = root.getChild("SimulationDocumentNonVersioned");
        eleActivity = activity;
        expandObjectsMapTemp.put(activity.getAttributeValue("id"), activity.getAttributeValue("policy"));
      }
      for (Element simActEle : (List<Element>) eleActivity.getChildren("SimulationActivity")) {
        expandObjectsMapTemp.put(simActEle.getAttributeValue("id"), simActEle.getAttributeValue("policy"));
      }
    } catch (FrameworkException fe) {
      fe.printStackTrace();
    } catch (Exception fe) {
      fe.printStackTrace();
    }

    return expandObjectsMapTemp;
  }

  // Appends a level 1 "simGroup" header and a level 2 string row below it; each row takes the
  // current maxLevel as its id and raises it by one, so the value returned is two higher.
  private int addSimulationGroup(Context context, int maxLevel, MapList listToStoreData) {
    Map mpObject = new HashMap();
    mpObject.put("id", Integer.toString(maxLevel++));
    mpObject.put("level", "1");
    mpObject.put("title", "simGroup");
    mpObject.put("title_display", SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy"));
    mpObject.put("syncAssist", "simGroup");
    listToStoreData.add(mpObject);

    mpObject = new HashMap();
    mpObject.put("id", Integer.toString(maxLevel++));
    mpObject.put("level", "2");
    mpObject.put("title", SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy"));
    mpObject.put("title_display", SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy"));
    mpObject.put("syncAssist", "simGroup");
    mpObject.put("datatype", "string");
    listToStoreData.add(mpObject);
    return maxLevel;
  }

  // Appends a level 0 header and a level 2 RadioButton row; it returns maxLevel plus two, in the
  // same way as addSimulationGroup.
  private int addTargetLocation(Context context, int maxLevel, MapList listToStoreData) {
    Map mpObject = new HashMap();
    mpObject.put("id", Integer.toString(maxLevel++));
    mpObject.put("level", "0");
    mpObject.put("title", "Target Location");
    mpObject.put("title_display", "Target Location");
    listToStoreData.add(mpObject);

    mpObject = new HashMap();

    mpObject.put("id", Integer.toString(maxLevel++));
    mpObject.put("level", "2");
    mpObject.put("title", "Select");
    mpObject.put("title_display", "Target Location");
    mpObject.put("datatype", "RadioButton");
    listToStoreData.add(mpObject);
    return maxLevel;
  }

  /**
   * Collects all docs and referenced folders of each content object and fills the given maps.
   *
   * @param context
   * @param relatedTemplateContent
   *        MapList of Template contents
   * @param objectToAllDocId2FolderDocListMap
   *        Map filled with the docs and folders of each content object
   * @param objectId2FolderDocMap
   *        Map of doc id to the referenced doc details
   * @param resetContent
   *        Flag for reset content
   * @throws Exception
   */
  static void fillContentsInMap(Context context, MapList relatedTemplateContent,
      Map<String, MapList> objectToAllDocId2FolderDocListMap, Map<String, HashMap> objectId2FolderDocMap,
      boolean resetContent) throws Exception {
    // Holds the ids of docs already seen as owned; a doc reached through an owned connection is
    // never added later as referenced content.
    StringList listForDeleteDocFolderId = new StringList();
    // Get all DocId's corresponding to Content Objects object_id->relatedDocId map is prepared.
    // e.g, ObjId1 => DocID1,DocId2,DocId3 ObjId2 => DocID4,DocId5
    for (Iterator iter = relatedTemplateContent.iterator(); iter.hasNext();) {
      Map mapTemp = (Map) iter.next();
      // Rows are keyed by "id" here, so relatedTemplateContent must carry that key; the caller's
      // select list only asks for SELECT_ID.
      String objectId = (String) mapTemp.get("id");

      MapList docFolderMapList = new MapList();
      docFolderMapList.addAll(ImportExportServices.getAllDocs(context, objectId));
      docFolderMapList.addAll(ImportExportServices.getAllReferancedFolder(context, objectId));

      objectToAllDocId2FolderDocListMap.put(objectId, docFolderMapList);
      for (Iterator refFolderItr = docFolderMapList.listIterator(); refFolderItr.hasNext();) {
        HashMap mapTemp1 = (HashMap) refFolderItr.next();
        // Get DocId and its content relationship
        String DocID = (String) mapTemp1.get("DocID");
        String docContentRel = (String) mapTemp1.get("DocContentRel");
        // With resetContent an owned doc already collected as referenced is kept but flagged
        // forceReadOnly; without it, the entry is dropped.
        if (RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(docContentRel)) {
          // in case if reset content is true then mark the already collected doc as readonly
          if (resetContent) {
            if (objectId2FolderDocMap.get(DocID) != null) {
              objectId2FolderDocMap.get(DocID).put("forceReadOnly", true);
            }
          } else {
            objectId2FolderDocMap.remove(DocID);
          }
          listForDeleteDocFolderId.add(DocID);
        } else if (!listForDeleteDocFolderId.contains(DocID)
            && RELATIONSHIP_SIMULATION_CONTENT_REFERENCED.equals(docContentRel)) {
          // The first referenced entry for a doc id wins; later duplicates are ignored.
          if (!objectId2FolderDocMap.containsKey(DocID))
            objectId2FolderDocMap.put(DocID, mapTemp1);
        }
      }

    }
  }

  Map<String, HashMap> getActDataMap(Context context, MapList relatedTemplateContent) throws Exception {
    String id;
    Map<String, HashMap> allDataContentMap = new HashMap<String, HashMap>();
    for (Iterator iter = relatedTemplateContent.iterator(); iter.hasNext();) {
      Map mapTemp = (Map) iter.next();
      // only simulation activities carry activity data
      String objType = (String) mapTemp.get(DomainConstants.SELECT_TYPE);
      // Only exact TYPE_SIMULATION_ACTIVITY matches are taken, not subtypes, and a row without a
      // type throws NullPointerException here.
      if (objType.equals(TYPE_SIMULATION_ACTIVITY)) {
        id = (String) mapTemp.get(DomainConstants.SELECT_ID);

        String SIMULATION_PLMReference = SimulationUtil.getSchemaProperty(context, "type_PLMReference");
        String SIMULATION_PLMCoreRepReference = SimulationUtil.getSchemaProperty(context, "type_PLMCoreRepReference");
        String SIMULATION_VPMReference = SimulationUtil.getSchemaProperty(context, "type_VPMReference");
        String SIMULATION_SimObjectGeneric =
            SimulationUtil.getSchemaProperty(context, "type_SIMObjSimulationObjectGeneric");
        String SIMULATION_VPMusage = SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_usage");
        String SIMULATION_VPMDiscipline =
            SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_discipline");

        DomainObject simDomObject = new DomainObject(id);

        StringList objSelects = new StringList();
        objSelects.add(DomainConstants.SELECT_NAME);
        objSelects.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
        objSelects.add(DomainConstants.SELECT_DESCRIPTION);
        objSelects.add("physicalid");
        objSelects.add(DomainConstants.SELECT_ID);
        objSelects.add(DomainConstants.SELECT_TYPE);
        objSelects.add(SELECT_IS_KIND_OF_VPM);

        String objDocType = new String(SIMULATION_PLMReference);

        // Get all the data objects connected to the activity
        MapList docMapList =
            simDomObject.getRelatedObjects(context, new String(RELATIONSHIP_SIMULATION_ACTIVITY_DATA), // String relPattern,
                objDocType, // String objPattern,
                objSelects, // StringList objSelects,
                null, // StringList relSelects,
                false, // boolean getTo,
                true, // boolean getFrom,
                (short) 0, // short recurseToLevel,
                null, // String objectWhere,
                null, // String relationshipWhere,
                0); // int limit

        String objectId = "";

        for (Iterator contentItr = docMapList.listIterator(); contentItr.hasNext();) {
          Map mapTemp1 = (Map) contentItr.next();
          HashMap tempMap = new HashMap();
          objectId = (String) mapTemp1.get(DomainConstants.SELECT_ID);
          if (!allDataContentMap.containsKey(objectId)) {
            String DocTitle = (String) mapTemp1.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
            String DocName = (String) mapTemp1.get(DomainConstants.SELECT_NAME);
            String DocType = (String) mapTemp1.get(DomainConstants.SELECT_TYPE);
            String DocDescription = (String) mapTemp1.get(DomainConstants.SELECT_DESCRIPTION);

            String DocPhysicalId = (String) mapTemp1.get("physicalid");

            tempMap.put("DocTitle", DocTitle);
            tempMap.put("DocName", DocName);
            tempMap.put("DocType", DocType);
            tempMap.put("DocDescription", DocDescription);
            tempMap.put("physicalid", DocPhysicalId);

            boolean isVPM = Boolean.parseBoolean((String) mapTemp1.get(SELECT_IS_KIND_OF_VPM));
            if (isVPM) {
              tempMap.put("isVPMObject", TRUE);

              DomainObject docObj = new DomainObject(objectId);
              String vpmUsage = docObj.getAttributeValue(context, SIMULATION_VPMusage);
              String vpmDiscipline = docObj.getAttributeValue(context, SIMULATION_VPMDiscipline);

              tempMap.put("DocVpmUsage", vpmUsage);
              tempMap.put("DocVpmDiscipline", vpmDiscipline);

              // The checks run from the most specific type to the most general, and the first
              // match sets DocVpmType; a VPM object matching none of them gets no DocVpmType.
              if (docObj.isKindOf(context, SIMULATION_SimObjectGeneric)) {
                tempMap.put("DocVpmType", "Simulation");
              } else if (docObj.isKindOf(context, SIMULATION_VPMReference)) {
                tempMap.put("DocVpmType", "Product");
              } else if (docObj.isKindOf(context, SIMULATION_PLMCoreRepReference)) {
                tempMap.put("DocVpmType", "Representation");
              } else if (docObj.isKindOf(context, SIMULATION_PLMReference)) {
                tempMap.put("DocVpmType", "Reference");
              }
            }
            allDataContentMap.put(objectId, tempMap);
          }

        }
      }

    }
    return allDataContentMap;
  }

  /**
   * Replaces the referenced source doc by the target doc and rebuilds the related connections.
   *
   * @param context
   * @param objectToProccess
   *        object whose data connection is recreated, may be null
   * @param sourceDocId
   *        id of source
   * @param targetDocId
   *        id of the doc replacing the source
   * @param dummyTemplateDoc
   *        object used to compute the simulation ids when none are given
   * @param simGroupsMapList
   *        SyncAssist map
   * @param newSimObjsMapList
   *        ids of the simulation objects created thus far, may be null
   * @throws Exception
   */
  public static void replaceContent(Context context, Map objectToProccess, String sourceDocId, String targetDocId,

      DomainObject dummyTemplateDoc, MapList simGroupsMapList, ArrayList<String> newSimObjsMapList) throws Exception {
    // With no list given, the simulation ids are taken from the keys of the map built from the
    // dummy doc and the sync-assist map.
    if (newSimObjsMapList == null) {
      newSimObjsMapList = new ArrayList<String>(getSIMIdNWFIdMap(dummyTemplateDoc.getId(context), simGroupsMapList)
          .keySet());
    }

    DomainObject slmDocSource = new DomainObject(sourceDocId);
    DomainObject slmDocTarget = new DomainObject(targetDocId);
    // The target must exist; otherwise a localized RefContentInvalid error naming the source is
    // thrown before anything is changed.
    if (!slmDocTarget.exists(context)) {
      String info = SimulationUtil.getI18NString(context, "Error.Template.Instantiate.RefContentInvalid", "P1",
          SimulationUtil.getObjectDisplayName(context, sourceDocId));
      throw new IllegalArgumentException(info);
    }
    String strDocIdSource = SlmUtil.getObjectId(context, targetDocId);
    String SELECT_IS_KIND_OF_DOCUMENTS = SlmUtil.getKindOfString(TYPE_DOCUMENTS);
    String SELECT_USAGE =
        SimulationUtil.getAttributeSelect(context, SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_usage"));
    String SELECT_DISCIPLINE =
        SimulationUtil.getAttributeSelect(context, SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_discipline"));
    StringList strListKind = new StringList();
    strListKind.add(SELECT_IS_KIND_OF_DOCUMENTS);
    strListKind.add(SELECT_DISCIPLINE);
    strListKind.add(SELECT_USAGE);
    Map sourceInfo = slmDocSource.getInfo(context, strListKind);
    Map targetInfo = slmDocTarget.getInfo(context, strListKind);
    // Source and target must agree on being a kind of Documents; for VPM sources, usage and
    // discipline must also match exactly. Any mismatch throws before any connection is touched.
    if (!sourceInfo.get(SELECT_IS_KIND_OF_DOCUMENTS).equals(targetInfo.get(SELECT_IS_KIND_OF_DOCUMENTS))) {
      String info = SimulationUtil.getI18NString(context, "Error.Template.Instantiate.RefContentMismatch", "P1",
          SimulationUtil.getObjectDisplayName(context, sourceDocId));

      throw new IllegalArgumentException(info);
    } else if (SimulationUtil.isVpmObject(context, sourceDocId)) {
      if (!sourceInfo.get(SELECT_USAGE).equals(targetInfo.get(SELECT_USAGE))) {
        String info = SimulationUtil.getI18NString(context, "Error.Template.Instantiate.RefContentMismatch", "P1",
            SimulationUtil.getObjectDisplayName(context, sourceDocId));

        throw new IllegalArgumentException(info);
      } else if (!sourceInfo.get(SELECT_DISCIPLINE).equals(targetInfo.get(SELECT_DISCIPLINE))) {
        String info = SimulationUtil.getI18NString(context, "Error.Template.Instantiate.RefContentMismatch", "P1",
            SimulationUtil.getObjectDisplayName(context, sourceDocId));

        throw new IllegalArgumentException(info);
      }
    }

    ArrayList<String> listOfContainerIds = getContainerIdsInEachSIMULATION(context, newSimObjsMapList);

    String busPattern =
        SlmUtil.getCommaSeparatedStringForStringArray(new String[] { RELATIONSHIP_SIMULATION_INPUT,
            RELATIONSHIP_SIMULATION_OUTPUT, RELATIONSHIP_SIMULATION_CONTENT_REFERENCED });
    StringList busSelects = new StringList();
    busSelects.add(DomainConstants.SELECT_ID);
    StringList connSelects = new StringList();
    connSelects.add("id[connection]");
    connSelects.add("name[connection]");

    // Only one level of to-side Input, Output and referenced-content connections on the source doc
    // is read.
    MapList mapListToProcess =
        slmDocSource.getRelatedObjects(context, busPattern, // pattern to match relationships
            DomainConstants.QUERY_WILDCARD, // pattern to match types
            busSelects, // the eMatrix StringList object that holds the list of select
            // statements
            connSelects, // the emxStringList object that holds the list of select statements
            // for relationships
            true, // get To relationships
            false, // get From relationships
            (short) 1, // the number of levels to expand, 0 equals expand all.
            null, // where clause to apply to objects, can be empty ""
            null, 0);

    for (Iterator mapIterDummyContentDoc = mapListToProcess.iterator(); mapIterDummyContentDoc.hasNext();) {
      Map busMap = (Map) mapIterDummyContentDoc.next();
      String objectId = (String) busMap.get(DomainConstants.SELECT_ID);
      String relationShip = (String) busMap.get("name[connection]");

      // Referenced-content links from containers of the new simulations are moved to the target:
      // the old connection is removed, then an equal one is made to the target.
      if ((listOfContainerIds.contains(objectId)) && (RELATIONSHIP_SIMULATION_CONTENT_REFERENCED.equals(relationShip))) {
        // reconnect the container to the new doc
        DomainRelationship.disconnect(context, (String) busMap.get("id[connection]"));

        StringBuilder refCmd = new StringBuilder();
        refCmd.setLength(0);
        refCmd.append("connect bus " + "$1").append(" relationship " + "$2").append(" to " + "$3").append(" preserve ");
        MqlUtil.mqlCommand(context, refCmd.toString(), new String[] { objectId, relationShip, strDocIdSource });
      }
      // Input and output links held by the new simulation objects are copied to the target; unlike
      // the branch above, the old connection is kept.
      if (newSimObjsMapList.contains(objectId)
          && (RELATIONSHIP_SIMULATION_OUTPUT.equals(relationShip) || RELATIONSHIP_SIMULATION_INPUT.equals(relationShip))) {
        // connecting all object Ids with simulation Doc
        StringBuilder datCmd = new StringBuilder();
        datCmd.setLength(0);
        datCmd.append("connect bus " + "$1").append(" relationship " + "$2").append(" to " + "$3").append(" preserve ");
        MqlUtil.mqlCommand(context, datCmd.toString(), new String[] { objectId, relationShip, strDocIdSource });
      }
    }

    // When an existing data connection is found it is rebuilt on the target with its UUID;
    // otherwise the activity-data connection UUID is looked up, and if there is none, no
    // connection is made.
    if (objectToProccess != null) {
      String processObjectId = (String) objectToProccess.get(DomainConstants.SELECT_ID);
      String connId = (String) objectToProccess.get("id[connection]");

      String existingConnectionId = null;
      ArrayList alExistingDataConns =
          SimulationDataUtil.getAllSimDataConnsBetnGivenConnAndBus(context, connId, sourceDocId, StringList.create(
              new String[] { SELECT_ATTRIBUTE_RELATIONSHIP_UUID, "id[connection]" }));
      if (!alExistingDataConns.isEmpty()) {
        HashMap mpExistingConn = (HashMap) alExistingDataConns.get(0); // only the first data connection is used
        existingConnectionId = (String) mpExistingConn.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
        DomainRelationship.disconnect(context, (String) mpExistingConn.get("id[connection]"));
        SimulationDataUtil.createConnFromSimTemplateConn(context, connId, strDocIdSource, existingConnectionId);
      }
      if (existingConnectionId == null) {

        String actDataConnUUID =
            SlmUtil.getConnUUIDUsingObjId(context, processObjectId, sourceDocId, RELATIONSHIP_SIMULATION_DATA,
                DomainConstants.QUERY_WILDCARD);
        if (actDataConnUUID != null) {
          SimulationDataUtil.createConnFromSimTemplateConn(context, connId, strDocIdSource, actDataConnUUID);
        }
      }
    }

    // Map the source doc to the new doc and update the data connections.
    HashMap workFIDNSIMIDmap = new HashMap();
    workFIDNSIMIDmap.put(sourceDocId, strDocIdSource);

    updateSimDataConnections(context, simGroupsMapList, workFIDNSIMIDmap);
  }

  /**
   * Finds the ids of all sub-folders and categories below the given simulation objects.
   *
   * @param context
   * @param newSimIds
   *        ids of the simulation objects
   * @return list of container ids
   */
  private static ArrayList<String> getContainerIdsInEachSIMULATION(Context context, ArrayList<String> newSimIds)
      throws Exception {
    // Collects the ids of sub-folders and categories below each simulation, to all levels; an id
    // reached from two simulations is listed twice.
    ArrayList<String> containerListId = new ArrayList<String>();
    String busPattern = SlmUtil.getCommaSeparatedStringForStringArray(new String[] { RELATIONSHIP_SIMULATION_SUB_FOLDER,
        RELATIONSHIP_SIMULATION_CATEGORY });
    StringList busSelects = new StringList();
    busSelects.add(SELECT_ID);
    for (String simObjId : newSimIds) {
      DomainObject simObj = new DomainObject(simObjId);
      MapList mapListToProcess =
          simObj.getRelatedObjects(context, busPattern, // pattern to match relationships
              DomainConstants.QUERY_WILDCARD, // pattern to match types
              busSelects, // the eMatrix StringList object that holds the list of select
              // statements
              null, // the emxStringList object that holds the list of select statements // for
              // relationships
              false, // get To relationships
              true, // get From relationships
              (short) 0, // the number of levels to expand, 0 equals expand all.
              null, // where clause to apply to objects, can be empty ""
              null, 0);

      for (Iterator itr = mapListToProcess.iterator(); itr.hasNext();) {
        Map busMap = (Map) itr.next();
        String objectIdinSIM = (String) busMap.get(SELECT_ID);
        containerListId.add(objectIdinSIM);
      }
    }

    return containerListId;
  }

  private int addRefContent(Context context, Map objectToProccess, int maxLevel, Element node, MapList listToStoreData,
      boolean resetContent, String strTemplateName, String strSimulationTemplateVerson) throws Exception {

    // The "Content" header row is added only when there is something to list, but the rows below
    // are always built from the same map.
    if (objectToProccess.size() > 0) {
      String contentLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.ContentLabel");
      Map mpObject = new HashMap();
      mpObject.put("id", Integer.toString(maxLevel++));
      mpObject.put("level", "1");
      mpObject.put("title", "Content");
      mpObject.put("title_display", contentLabel);
      listToStoreData.add(mpObject);
    }

    return addExternalContentRows(context, objectToProccess, maxLevel, node, listToStoreData, resetContent, true,
        strTemplateName, strSimulationTemplateVerson);
  }

  private int addActDataContent(Context context, Map allDataContentMap, int maxLevel, Element node,
      MapList listToStoreData, boolean resetContent, String strTemplateName, String strSimulationTemplateVerson)
      throws Exception {

    // The "DataContent" header is added only for a non-empty map; the false argument below sets
    // this call apart from the referenced-content path in addRefContent.
    if (allDataContentMap.size() > 0) {
      String contentLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.DataContentLabel");
      Map mpObject = new HashMap();
      mpObject.put("id", Integer.toString(maxLevel++));
      mpObject.put("level", "1");
      mpObject.put("title", "DataContent");
      mpObject.put("title_display", contentLabel);
      listToStoreData.add(mpObject);
    }

    return addExternalContentRows(context, allDataContentMap, maxLevel, node, listToStoreData, resetContent, false,
        strTemplateName, strSimulationTemplateVerson);
  }
}
