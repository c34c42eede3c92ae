package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.SimulationStructure;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.jdom.Element;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Policy;
import matrix.db.PolicyList;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Template extends DomainObject implements SimulationConstants
{
    public String templateId;

    /**
     * Collects the option rows shown for a template: basic fields, policy, access,
     * parameters, routes and execution options of each of its contents.
     */
    public MapList getOptions(Context context, boolean bInst, String policy) throws
            FrameworkException, MatrixException, Exception {
        String strVersion = getVersion(context, this.templateId);
        String strAttribInterface = "from[" + RELATIONSHIP_SIMULATION_ATTRIBUTE_GROUP + "].to." + SELECT_ATTRIBUTE_MXSYS_INTERFACE;
        String strIsFolder = SlmUtil.getKindOfString(TYPE_WORKSPACE_VAULT);
        String strLanguage  = context.getSession().getLanguage();

        StringList objectSelect = new StringList();
        objectSelect.add(DomainConstants.SELECT_TYPE);
        objectSelect.add(DomainConstants.SELECT_NAME);
        objectSelect.add(DomainConstants.SELECT_REVISION);
        objectSelect.add(DomainConstants.SELECT_ID);
        objectSelect.add(DomainConstants.SELECT_DESCRIPTION);
        objectSelect.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
        objectSelect.add(SELECT_ATTRIBUTE_PARAMETERS);
        objectSelect.add(strAttribInterface);
        objectSelect.add("attribute.value");
        objectSelect.add(SELECT_IS_KIND_OF_SIMULATION_ACTIVITY);
        objectSelect.add(SELECT_IS_KIND_OF_SIMULATION_DOC_NON_VERSIONED);
        objectSelect.add(SELECT_IS_KIND_OF_SIMULATION_DOC_VERSIONED);
        objectSelect.add(DomainConstants.SELECT_POLICY);
        objectSelect.add(ATTRIBUTE_DEFINITION);

        StringList relSelect = new StringList();
        relSelect.add(SELECT_ATTRIBUTE_SEQUENCE);

        StringBuilder busParam = new StringBuilder();
        busParam.append(RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT);
        busParam.append(",");
        busParam.append(RELATIONSHIP_SIMULATION_ACTIVITY);
        busParam.append(",");
        busParam.append(RELATIONSHIP_SIMULATION_CONTENT_REFERENCED);

        boolean bStdTemplate = false;
        boolean bXmlTemplate = false;

        MapList sortName1;

        String strContentId = getContentId(context);

        // With no content object the template is treated as a standard one, and the structure is
        // built from an empty content id.
        if (strContentId == null) {
            bStdTemplate = true;
            strContentId = "";
        } else {
            DomainObject domTemplate = new DomainObject(strContentId);
            bXmlTemplate = domTemplate.isKindOf(context, TYPE_SIMULATION);
        }

        // Only when the content is neither standard nor a Simulation kind are related objects
        // expanded directly through the three content relationships; the other cases use the
        // sorted structure so the row order follows the template sequence.
        if (!bStdTemplate && !bXmlTemplate) {
            sortName1 = (MapList) super.getRelatedObjects(context, busParam.toString(), "*",
                    objectSelect, relSelect, false, true, (short) 0, null, null, 0);
        } else {
            SimulationStructure structureTemplate = new SimulationStructure(strContentId, true);
            structureTemplate.setSelects(relSelect, objectSelect);
            sortName1 = structureTemplate.getsortedList(context);
        }

        // Option settings already saved for the template are read from this XML root; each
        // object's node is looked up by its sequence, and each row looks up its own option inside
        // that node.
        Element root = this.getXmlOptions(context, false);

        int cnt = 0;
        String tname = "";

        // During instantiation, documents left from an earlier template instantiation and the
        // dummy document are deleted before any rows are built.
        if (bInst) {
            deleteDocForTemplateInstantiate(context, true);
            deleteSimDocTemplateDummyDoc(context, "dummyDoc", false);
        }

        MapList Maptable = new MapList();

        // Also filled by fillContentsInMap; on the first object only, addRefContent turns it into
        // rows for referenced documents.
        HashMap multipleRefDocIds = new HashMap();
        // Row ids increase by one for each row added across all objects, and the helper methods
        // return the next free id, so the returned value must always be assigned back to rowId.
        int rowId = 0;

        // Loaded lazily on the first object that has no saved policy, then reused for the rest of
        // the loop.
        HashMap tempPolicy   = null;

        String col_value   = "";

        // Filled by fillContentsInMap with each object's owned content, keyed by object id; it is
        // read below for the owned content and document attribute rows.
        Map<String, MapList> objectId2OwnedContentNameListMap = new HashMap<String, MapList>();
        Map<String, HashMap> actDataMap = getActDataMap(context, sortName1);
        boolean updateAccess = false;

        fillContentsInMap(context, sortName1, objectId2OwnedContentNameListMap, multipleRefDocIds, updateAccess);

        // The policies open to the person for the activity type are looked up only once and shared
        // by every activity row.
        StringList activityPolicyChoices = null;

        Iterator it1 = sortName1.iterator();
        while (it1.hasNext()) {

            Map obj1 = (Map) it1.next();
            String sid = (String) obj1.get("id");
            String stitle = (String) obj1.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
            tname = (String) obj1.get("type");
            String desc = (String) obj1.get("description");

            MapList listAllContentObjects = (MapList) objectId2OwnedContentNameListMap.get(sid);

            String sequence = "0";
            // The first object in the list is the template root and always uses sequence "0";
            // every later object uses its "workflowid" value, which selects its node in the saved
            // option XML.
            if (cnt != 0) {
                sequence = (String) obj1.get("workflowid");
            }

            Element objXML1 = getXmlObject(root, sequence, false);

            Map xmlMap = null;
            Map groupMap = new HashMap();
            groupMap.put("id", Integer.toString(rowId++));
            groupMap.put("level", "0");

            String strIsSimActivity = (String) obj1.get(SELECT_IS_KIND_OF_SIMULATION_ACTIVITY);

            String strIsVersionedDoc = (String) obj1.get(SELECT_IS_KIND_OF_SIMULATION_DOC_VERSIONED);
            String strIsNonVersionedDoc = (String) obj1
                    .get(SELECT_IS_KIND_OF_SIMULATION_DOC_NON_VERSIONED);

            String strIsSimFolder = (String) obj1.get(strIsFolder);

            // The icon checks run in a fixed order, so an object matching more than one kind gets
            // the first matching icon; anything that matches none is shown as a simulation.
            if (Boolean.parseBoolean(strIsSimActivity)) {
                groupMap.put("icon", "../common/images/smaIconActivity.gif");
            } else if (Boolean.parseBoolean(strIsSimFolder)) {
                groupMap.put("icon", "../common/images/iconSmallFolder.gif");
            } else if (Boolean.parseBoolean(strIsVersionedDoc)) {
                groupMap.put("icon", "../common/images/smaIconSimDocVer.gif");
            } else if (Boolean.parseBoolean(strIsNonVersionedDoc)) {
                groupMap.put("icon", "../common/images/smaIconSimDocNV.gif");
            } else {
                groupMap.put("icon", "../common/images/smaIconSimulation.gif");
            }

            groupMap.put("objectId", sid);
            groupMap.put("sequence", sequence);

            // The root row's title is its type name; every later object is titled "Activity n",
            // where n counts objects from 1, so the third object in the list is "Activity 2".
            if (cnt == 0) {
                groupMap.put("title", tname);
            } else {
                SimulationUtil.getI18NString(context,
                        "smaSimulationCentral.Activity.Name");
                groupMap.put("title", "Activity " + cnt);
            }
            groupMap.put("title_display", stitle);
            Maptable.add(groupMap);

            String strbi = SimulationUtil.getI18NString(context,
                    "smaSimulationCentral.Template.BasicInformation");
            groupMap = new HashMap();
            groupMap.put("id", Integer.toString(rowId++));
            groupMap.put("level", "1");
            groupMap.put("title", "Basic Information");
            groupMap.put("title_display", strbi);
            Maptable.add(groupMap);

            String strTi = SimulationUtil.getI18NString(context, "smaSimulationCentral.Title");
            xmlMap = new HashMap();
            xmlMap.put("id", Integer.toString(rowId++));
            xmlMap.put("level", "2");
            xmlMap.put("title", "Title");
            xmlMap.put("title_display", strTi);
            xmlMap.put("datatype", "string");
            xmlMap.put("syncAssist", "basic");
            Element constObj = SimulationUtil.getXmlOption(objXML1, "B", "Title", false);

            populateRow(context, xmlMap, stitle, constObj, bInst, false, tname, false, false,
                    strVersion);
            Maptable.add(xmlMap);

            String strDE = SimulationUtil.getI18NString(context,
                    "smaSimulationCentral.summary.Description");
            xmlMap = new HashMap();
            xmlMap.put("id", Integer.toString(rowId++));
            xmlMap.put("level", "2");
            xmlMap.put("title", "Description");
            xmlMap.put("title_display", strDE);
            xmlMap.put("datatype", "multiline");
            xmlMap.put("syncAssist", "basic");
            constObj = SimulationUtil.getXmlOption(objXML1, "B", "Description", false);

            populateRow(context, xmlMap, desc, constObj, bInst, false, tname, false, false,
                    strVersion);
            Maptable.add(xmlMap);

            String strPolicy = SimulationUtil.getI18NString(context,
                    "smaSimulationCentral.summary.Policy");
            xmlMap = new HashMap();
            xmlMap.put("id", Integer.toString(rowId++));
            xmlMap.put("level", "2");
            xmlMap.put("title", "Policy");
            xmlMap.put("title_display", strPolicy);
            xmlMap.put("datatype", "string");
            xmlMap.put("syncAssist", "basic");

            StringList choices;
            StringList choices_display ;

            String defPolicy = null;
            boolean chkDefpolicy = false;

            // A policy passed in by the caller fixes the value: it becomes the only choice, the
            // row is shown read-only, and it is flagged as modified without calling populateRow.
            if (policy != null && policy.length() > 0) {
                defPolicy = policy;
                choices = new StringList(1);
                choices.addElement(policy);
                xmlMap.put("action", "view");
                xmlMap.put("editableInPS", false);
                xmlMap.put("value", defPolicy);
                xmlMap.put("modified", TRUE);

            } else {
                chkDefpolicy = false;
                constObj = SimulationUtil.getXmlOption(objXML1, "B", "Policy", false);
                if (constObj != null) {
                    defPolicy = constObj.getChildTextTrim("value");
                }
                // If there is no saved policy, the policy mapped to this content id is used
                // instead; when that is also missing, the first allowed choice becomes the default
                // below.
                if (defPolicy == null) {
                    if (tempPolicy == null)
                        tempPolicy = initMapForTempContentIdsWithPolicy(context, tempPolicy);
                    defPolicy = (String) tempPolicy.get(sid);
                    if (defPolicy == null)
                        chkDefpolicy = true;
                }

                // Policy choices of activities are computed once and reused
                if (!tname.equals(TYPE_SIMULATION_ACTIVITY)
                        || (tname.equals(TYPE_SIMULATION_ACTIVITY) && activityPolicyChoices == null)) {
                    choices = new StringList();
                    BusinessType type = new BusinessType(tname, context.getVault());
                    PolicyList policies = type.getPoliciesForPerson(context, false);
                    Iterator icp = policies.iterator();
                    while (icp.hasNext()) {
                        Policy pIter = (Policy) icp.next();
                        choices.addElement(pIter.getName());
                    }
                    if (tname.equals(TYPE_SIMULATION_ACTIVITY)) {
                        activityPolicyChoices = choices;
                    }
                } else {
                    choices = activityPolicyChoices;
                }
                // This assumes the person has at least one policy for the type; get(0) throws if
                // the choice list is empty.
                if (chkDefpolicy)
                    defPolicy = (String) choices.get(0);
                populateRow(context, xmlMap, defPolicy, constObj, bInst, true, tname, false, false,
                        strVersion);
            }
            choices_display = UINavigatorUtil.getAdminI18NStringList("Policy",
                    choices, strLanguage);

            xmlMap.put("choices", choices);
            xmlMap.put("choices_display", choices_display);

            Maptable.add(xmlMap);

            // The first object is the process itself, so the access, activity data and referenced
            // content rows are added only once.
            if (cnt == 0) { // For process only

                MapList accessMap = getAccessMap(context);
                boolean addAccessTag = false;
                if (accessMap.size() > 0)
                    addAccessTag = true;

                if (addAccessTag) {
                    String strAccess = SimulationUtil.getI18NString(context,
                            "smaSimulationCentral.Access");
                    xmlMap = new HashMap();
                    xmlMap.put("id", Integer.toString(rowId++));
                    xmlMap.put("level", "2");
                    xmlMap.put("title", "Access");

                    xmlMap.put("syncAssist", "Access");

                    xmlMap.put("title_display", strAccess);
                    xmlMap.put("datatype", "string");
                    choices = SimulationUtil.getRangeList(context, "TemplateAccess");
                    choices_display = SimulationUtil.getI18NRangeList(context, choices,
                            "TemplateAccess");
                    xmlMap.put("choices", choices);
                    xmlMap.put("choices_display", choices_display);
                    constObj = SimulationUtil.getXmlOption(objXML1, "B", "Access", false);

                    // The first entry in the TemplateAccess range is the default access value.
                    populateRow(context, xmlMap, (String) choices.get(0), constObj, bInst, true,
                            tname, false, false, strVersion);
                    Maptable.add(xmlMap);
                }

                rowId = addActDataContent(context, actDataMap, rowId, objXML1, Maptable, bInst,
                        tname, strVersion);
                rowId = addRefContent(context, multipleRefDocIds, rowId, objXML1, Maptable, bInst,
                        tname, strVersion);
            }

            SimulationUtil.getI18NString(context,
                    "smaSimulationCentral.template.SimulationGroup");

            // The simulation group row is only added when instantiating, and only for objects
            // whose type name is exactly "Simulation".
            if (bInst && "Simulation".equals(tname)) {
                rowId = addSimulationGroup(context, rowId, Maptable);
            }

            rowId = addAttributeInfoRows(context, rowId, (String) obj1.get("id"), null, objXML1,
                    Maptable, bInst, strVersion);

            rowId = addOwnedContentRows(context, obj1, listAllContentObjects, rowId, objXML1,
                    Maptable, bInst);

            rowId = addDocumentAttributeRows(context, listAllContentObjects, rowId, objXML1,
                    Maptable, bInst, strVersion);

            String paramValue = (String) obj1.get(SELECT_ATTRIBUTE_PARAMETERS);
            MapList paramstable = XmlTableUtil.getTableObjectList(
                    XmlTableUtil.getTable(XmlTableUtil.toDocument(paramValue), "ParameterList"));
            // The Parameters header is added only when the table has rows, but a non-null empty
            // table still goes through the loop below, which does nothing.
            if (paramstable != null) {
                if (!paramstable.isEmpty()) {
                    String strParam = SimulationUtil.getI18NString(context,
                            "smaSimulationCentral.ParameterNavTree.Command");
                    xmlMap = new HashMap();
                    xmlMap.put("id", Integer.toString(rowId++));
                    xmlMap.put("level", "1");
                    xmlMap.put("title", "Parameters");
                    xmlMap.put("title_display", strParam);
                    Maptable.add(xmlMap);
                }

                Vault v = context.getVault();

                Iterator itParamTable = paramstable.iterator();
                while (itParamTable.hasNext()) {
                    Map pm = (Map) itParamTable.next();

                    String stPtype = (String) pm.get("valuetype");
                    // File and array parameters get no option row
                    if ("file".equalsIgnoreCase((String) pm.get("type")) || "array".equalsIgnoreCase(stPtype))
                        continue;

                    String stPname = (String) pm.get("name");

                    String stPmode = (String) pm.get("mode");
                    String stPtype1 = (String) pm.get("type");
                    String stExpression = (String) pm.get("Expression");
                    String stPvalue = (String) pm.get("Value");
                    String stPdescr = (String) pm.get("Description");
                    String stPlimit = (String) pm.get("Limit");

                    xmlMap = new HashMap();
                    xmlMap.put("id", Integer.toString(rowId++));
                    xmlMap.put("level", "2");
                    xmlMap.put("title", stPname);

                    xmlMap.put("syncAssist", "Parameter");
                    xmlMap.put("ioMode", getUniformIOMode(stPmode));

                    // A value given as an expression starting with "${" is used in place of the
                    // plain value. For example, if Expression is "${x}" and Value is "3", the row
                    // value is "${x}".
                    if (stExpression != null && stExpression.startsWith("${")) {
                        paramValue = stExpression;
                    } else {
                        paramValue = stPvalue;
                    }

                    String chooser_value = "";

                    if (stPtype1 != null && (stPtype1.length() > 0)) {
                        // For object parameters the stored value is resolved to the connected
                        // object; the row then carries its id, and the stored text is kept in
                        // chooser_value_orig.
                        if (stPtype1.equalsIgnoreCase("plmobject")) {
                            xmlMap.put("datatype", "chooser");
                            xmlMap.put("description", "Object Parameter");
                            Map toSideObjInfo = new HashMap();
                            if (paramValue != null && paramValue.length() > 0) {
                                StringList selectStmts1 = new StringList();
                                selectStmts1.add(DomainObject.SELECT_ID);
                                selectStmts1.add("physicalid");
                                selectStmts1.add(DomainConstants.SELECT_TYPE);
                                selectStmts1.add(SELECT_IS_KIND_OF_VPM);

                                toSideObjInfo = SimulationDataUtil.getToSideObjInfo(context, sid,
                                        selectStmts1, paramValue);
                            }
                            if (!toSideObjInfo.isEmpty()) {
                                chooser_value = (String) toSideObjInfo.get(DomainObject.SELECT_ID);
                                String chooser_physicalid = (String) toSideObjInfo
                                        .get("physicalid");
                                String chooser_type = (String) toSideObjInfo
                                        .get(DomainConstants.SELECT_TYPE);
                                boolean isVPMObjVal = false;
                                String isKIndOfVPM = (String) toSideObjInfo
                                        .get(SELECT_IS_KIND_OF_VPM);
                                chooser_type = FrameworkUtil.getBaseType(context, chooser_type, v);
                                if (isKIndOfVPM != null) {
                                    isVPMObjVal = Boolean.parseBoolean(isKIndOfVPM);
                                }

                                xmlMap.put("value", chooser_value);
                                // For a VPM kind of object the usage and discipline attribute
                                // names and a coarse kind are stored; a non-VPM object stores its
                                // base type and physical id instead.
                                if (isVPMObjVal) {
                                    String attribute_PLMEntity_V_usage = SimulationUtil
                                            .getSchemaProperty(context,
                                                    "attribute_PLMEntity.V_usage");
                                    String attribute_PLMEntity_V_discipline = SimulationUtil
                                            .getSchemaProperty(context,
                                                    "attribute_PLMEntity.V_discipline");
                                    xmlMap.put("chooser_vpm_usage", attribute_PLMEntity_V_usage);
                                    xmlMap.put("chooser_vpm_discipline",
                                            attribute_PLMEntity_V_discipline);

                                    String strRefTypeName = SimulationUtil.getSchemaProperty(
                                            context, "type_PLMReference");
                                    String strRppRefTypeName = SimulationUtil.getSchemaProperty(
                                            context, "type_PLMCoreRepReference");
                                    String strPRODUCTNODETypeName = SimulationUtil.getSchemaProperty(
                                            context, "type_VPMReference");
                                    String SimObjSimulationObjectGeneric = SimulationUtil
                                            .getSchemaProperty(context,
                                                    "type_SIMObjSimulationObjectGeneric");
                                    DomainObject domVpmObj = new DomainObject(chooser_value);
                                    // These isKindOf checks run from the most specific type to the
                                    // most generic one, so only the first match sets the kind.
                                    if (domVpmObj.isKindOf(context,
                                            SimObjSimulationObjectGeneric)) {
                                        xmlMap.put("chooser_vpm_type", "Simulation");
                                    } else if (domVpmObj
                                            .isKindOf(context, strPRODUCTNODETypeName)) {
                                        xmlMap.put("chooser_vpm_type", "Product");
                                    } else if (domVpmObj.isKindOf(context, strRppRefTypeName)) {
                                        xmlMap.put("chooser_vpm_type", "Representation");
                                    } else if (domVpmObj.isKindOf(context, strRefTypeName)) {
                                        xmlMap.put("chooser_vpm_type", "Reference");
                                    }

                                    List retTypeLst = SlmUtil.getDicoModelerTypeAndCoreType(chooser_type);
                                    // The modeler type and core type are set only when the lookup
                                    // returns exactly two entries.
                                    if (retTypeLst != null && retTypeLst.size() == 2) {
                                        xmlMap.put("chooser_modeler_type", retTypeLst.get(0));
                                        xmlMap.put("chooser_core_type", retTypeLst.get(1));
                                    }

                                } else {
                                    xmlMap.put("type", chooser_type);
                                    xmlMap.put("chooser_physicalid", chooser_physicalid);
                                }

                                col_value =  SimulationUIUtil.getTitle(context, chooser_value, false);
                                xmlMap.put("value_display", col_value);

                                xmlMap.put("description", "Object Parameter");
                                xmlMap.put("chooser_value_orig", paramValue);
                                paramValue = chooser_value;

                            } else {
                                xmlMap.put("value_display", "");
                                xmlMap.put("type", "plmObjectChooser");
                                xmlMap.put("description", "Object Parameter");
                                xmlMap.put("chooser_value_orig", "");
                            }

                        } else {
                            xmlMap.put("datatype", stPtype1);
                        }
                    } else {
                        xmlMap.put("datatype", "string");
                    }
                    // This overwrites the "Object Parameter" description set above, even when the
                    // parameter has no description.
                    xmlMap.put("description", stPdescr);

                    // Limit holds one allowed value per line. For example, "a\n b" gives the
                    // choices "a" and "b".
                    if (stPlimit != null && stPlimit.trim().length() > 0) {
                        String limit[] = stPlimit.split("\n");
                        choices = new StringList(limit.length);
                        for (int i = 0; i < limit.length; i++) {
                            choices.add(limit[i].trim());
                        }
                        xmlMap.put("choices", choices);
                    }

                    constObj = SimulationUtil.getXmlOption(objXML1, "P", stPname, false);

                    populateRow(context, xmlMap, paramValue, constObj, bInst, false, tname, false,
                            false, strVersion);

                    xmlMap.put("objectId", sid);
                    Maptable.add(xmlMap);
                }
            }

            String strRouteOpt = SimulationUtil.getI18NString(context,
                    "smaSimulationCentral.Route.RouteOptions");

            // If the lookup returns the key itself because no translation was found, a fixed
            // English label is shown instead.
            if ("smaSimulationCentral.Route.RouteOptions".equalsIgnoreCase(strRouteOpt)) {
                strRouteOpt = "Route Options";
            }

            xmlMap = new HashMap();
            xmlMap.put("id", Integer.toString(rowId++));
            xmlMap.put("level", "1");
            xmlMap.put("title", "Route Selection");
            xmlMap.put("title_display", strRouteOpt);
            Maptable.add(xmlMap);

            // This condition is always true for a non-null id, so routes are always looked up;
            // when the id is null, calling equals throws instead.
            if (!sid.equals(null) || !sid.equals("")) {
                DomainObject procDom = new DomainObject(sid);
                DomainObject routObj = new DomainObject();
                StringBuilder relPattern = new StringBuilder();
                relPattern.append(SimulationUtil.getSchemaProperty(context,
                        RELATIONSHIP_OBJECT_ROUTE));
                StringBuilder typePattern = new StringBuilder();
                typePattern.append(SimulationUtil.getSchemaProperty(context,
                        TYPE_ROUTE));

                StringList objectSelects = new StringList();
                objectSelects.add(DomainObject.SELECT_ID);

                // Routes connected in either direction through the object-route relationship are
                // listed, and each route's name is used as its row title, its value and its option
                // key.
                MapList routeIds = procDom.getRelatedObjects(context, relPattern.toString(),
                        typePattern.toString(), objectSelects, null, true, true, (short) 0, null,
                        null, 0);

                if (!routeIds.isEmpty()) {
                    for (int index1 = 0; index1 < routeIds.size(); index1++) {
                        xmlMap = new HashMap();
                        routObj.setId((String) ((Map) routeIds.get(index1)).get(DomainObject.SELECT_ID));
                        StringList errSelect = new StringList();
                        errSelect.add(DomainObject.SELECT_NAME);
                        String lError = (String) routObj.getInfo(context, errSelect).get(
                                DomainObject.SELECT_NAME);

                        xmlMap.put("id", Integer.toString(rowId++));
                        xmlMap.put("level", "2");
                        xmlMap.put("syncAssist", "Route");
                        xmlMap.put("title", lError);
                        xmlMap.put("title_display", lError);
                        xmlMap.put("datatype", "string");
                        xmlMap.put("value", lError);

                        constObj = SimulationUtil.getXmlOption(objXML1, "R", lError, false);

                        populateRow(context, xmlMap, lError, constObj, bInst, false, tname, false,
                                false, strVersion);
                        Maptable.add(xmlMap);
                    }
                }
            }

            // The kind flags are checked in this order: versioned document, then activity;
            // anything that is not a non-versioned document is treated as a process.
            if (Boolean.parseBoolean(strIsVersionedDoc)) { // Versioned document: file update options
                rowId = addFileUpdateOptions(context, sid, Maptable, rowId, objXML1, bInst, defPolicy);
            } else if (Boolean.parseBoolean(strIsSimActivity)) { // Simulation activity
                String activityId = (String) obj1.get("id");
                SimulationActivity simActivity = new SimulationActivity(activityId);
                rowId = addActivityExecutionOptions(context, Maptable, rowId, objXML1, bInst,
                        simActivity);
                rowId = addStepsExecutionOptions(context, Maptable, rowId, objXML1, bInst,
                        simActivity);
            } else if (!Boolean.parseBoolean(strIsNonVersionedDoc)) { // Process
                Simulation simRefDoc = new Simulation(sid);
                rowId = addProcessExecutionOptions(context, Maptable, rowId, objXML1, bInst,
                        simRefDoc, strVersion);
            }

            String sTCForActivity = "";
            cnt++;
        }

        SimulationUtil.getI18NString(context,
                "smaSimulationCentral.template.TargetLocation");

        // The target location row is only added when instantiating a template whose content is a
        // Simulation kind.
        if (bInst && bXmlTemplate) {
            rowId = addTargetLocation(context, rowId, Maptable);
        }
        return Maptable;

    }

}
