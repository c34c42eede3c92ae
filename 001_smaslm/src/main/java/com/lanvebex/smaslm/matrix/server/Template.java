package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainAccess;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.Iterator;
import java.util.Map;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Класс для работы с Шаблонами симуляции.
 */
public class Template extends DomainObject implements SimulationConstants {

    public static final String KEY_LEVEL = "level";
    /**
     * KEY_ROWID, KEY_OPT_ID and the XML id attribute names all share the value "id".
     */
    public static final String KEY_ROWID = "id";
    public static final String KEY_OPT_ID = "id";
    public static final String KEY_WORKFLOW_ID = "workflowid";
    public static final String KEY_DOC_MATCHED = "DocMatched";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TITLE_DISPLAY = "title_display";
    public static final String KEY_DATATYPE = "datatype";
    public static final String KEY_VALUETYPE = "valuetype";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VALUE_DISPLAY = "value_display";
    public static final String KEY_CHOOSER_VALUE_ORIG = "chooser_value_orig";
    public static final String KEY_CHOOSER_PHYSICALID = "chooser_physicalid";
    public static final String KEY_CHOOSER_DOCTYPE = "chooser_doc_type";
    public static final String KEY_IMAGE_PHYSICALID = "image_physicalid";
    public static final String KEY_IMAGE_NAME = "image_name";
    public static final String KEY_CHOOSER_VPM_USAGE = "chooser_vpm_usage";
    public static final String KEY_CHOOSER_VPM_TYPE = "chooser_vpm_type";
    public static final String KEY_CHOOSER_MODELER_TYPE = "chooser_modeler_type";
    public static final String KEY_CHOOSER_CORE_TYPE = "chooser_core_type";
    public static final String KEY_CHOOSER_VPM_DISCIPLINE = "chooser_vpm_discipline";
    public static final String ENOVIA_SETTING_FOR_TABLE_ROW_VISIBILITY_KEY = "RowEditable";
    public static final String ENOVIA_SETTING_FOR_TABLE_ROW_VISIBILITY_VALUE_HIDE = "hide";
    public static final String KEY_INSTANTIAION_OPTIONS_ACTION = "action";
    public static final String KEY_INSTANTIAION_OPTIONS_EDITABLE_IN_PS = "editableInPS";
    public static final String KEY_INSTANTIAION_OPTIONS_VALUE = "value";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_HIDE = "hide";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_VIEW = "view";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_EDIT = "edit";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_EDIT_COMPULSORY = "edit compulsory";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_CLONE = "clone";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_PREFIX = "smaSimulationCentral.Template.InstantiationOptions.";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_DELIMITER = ".";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_TYPE_SIMULATION = "Simulation";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_TYPE_ACTIVITY = "Activity";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_ALL = "*";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_BASIC = "Basic";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_PARAMETER = "Parameter";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_ATTRIBUTE = "Attribute";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_CONTENT = "Content";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_EXECUTION_OPTIONS = "ExecutionOptions";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_INSTANTIATION_ACCESS = "InstantiationAccess";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_GEN_FIELD_ROUTE_OPTIONS = "RouteOptions";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_VALUE_DELIMETER = "_";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_VALUE_DELIMETER = ",";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_VALUE_PREFIX_ACTION = "mode";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_VALUE_PREFIX_EDITABLE_IN_PS = "editableInPS";
    /**
     * The choices line up by index with DISPLAY_MODE_ICONS. The clone option comes last, so the
     * list without clone is the same array with its final entry dropped.
     */
    public static final String[] DISPLAY_MODE_CHOICES_CLONE_ACTION_EXCLUDED = {"hide", "view", "edit",
            "edit compulsory"};
    public static final String[] DISPLAY_MODE_CHOICES_CLONE_ACTION_INCLUDED = {"hide", "view", "edit",
            "edit compulsory", "clone"};
    public static final String[] DISPLAY_MODE_ICONS = {"../simulationcentral/images/smaIconActionHide.gif",
            "../simulationcentral/images/smaIconActionView.gif", "../simulationcentral/images/smaIconActionEdit.gif",
            "../simulationcentral/images/mandatory_input.jpg", "../common/images/iconActionCopy.gif"};
    public static final String KEY_MODIFIED = "modified";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CHOOSER = "chooser";
    public static final String KEY_OWNED_CHOOSER = "owned_chooser";
    public static final String KEY_UPDATE_VERSIONED = "updateVersionedFile";
    public static final String KEY_CHOICES = "choices";
    public static final String KEY_CHOICES_DISPLAY = "choices_display";
    public static final String KEY_ACCESS = "Access";
    public static final String FIELD_TITLE = "Title";
    /**
     * The single-letter keys tag the sections of a template. KEY_DOCUMENT_ATTR and
     * KEY_DATA_CONTENT share "D", so a lookup by letter cannot tell those two apart.
     */
    public static final String KEY_BASIC = "B";
    public static final String KEY_PARAM = "P";
    public static final String KEY_EXEC = "E";
    public static final String KEY_ATTR = "A";
    public static final String KEY_DOCUMENT_ATTR = "D";
    public static final String KEY_CONTENT = "C";
    public static final String KEY_OWNED_CONTENT = "O";
    public static final String KEY_DATA_CONTENT = "D";
    public static final String KEY_ROUTE = "R";
    public static final String KEY_ICON = "icon";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_DOCUMENT_ID = "documentId";
    public static final String KEY_DUMMY_OWNEDDOCID = "DummyDoc";
    public static final String KEY_DUMMY_OWNEDDOCTYPE = "DummyDocType";
    public static final String KEY_TARGET_LOCATION = "TargetLocation";
    public static final String KEY_ATTRIBUTE_MANDATORY = "mandatory";
    public static final String KEY_MINIMUM = "minimum";
    public static final String KEY_MAXIMUM = "maximum";
    public static final String KEY_FILEOPTS = "F";
    public static final String XML_LEVEL = "level";
    public static final String XML_USER = "user";
    public static final String XML_PROJECT = "project";
    public static final String XML_ORGANIZATION = "organization";
    public static final String XML_ACCESS_LEVEL = "accessLevel";
    public static final String XML_COMMENT = "comment";
    public static final String XML_NAME = "name";
    public static final String XML_ACCESS = "access";
    public static final String XML_ACCESS_LIST = "accessList";
    public static final String XML_ATTR_DEF_ELEM_SIMULATION = "Simulation";
    public static final String XML_ATTR_DEF_ELEM_SIM_ACTIVITY = "SimulationActivity";
    public static final String XML_ATTR_DEF_ELEM_SIM_DOC_VER = "SimulationDocumentVersioned";
    public static final String XML_ATTR_DEF_ELEM_SIM_DOC_NON_VER = "SimulationDocumentNonVersioned";
    public static final String XML_ATTR_DEF_ELEM_OPTIONS = "options";
    public static final String XML_ATTR_DEF_ELEM_OBJECT = "object";
    public static final String XML_ATTR_DEF_ELEM_STEP = "step";
    public static final String XML_ATTR_DEF_ELEM_OPTION = "option";
    public static final String XML_ATTR_DEF_ATTR_POLICY = "policy";
    public static final String XML_ATTR_DEF_ATTR_ID = "id";
    public static final String XML_ATTR_DEF_ATTR_WORKFLOW_ID = "id";
    public static final String XML_ATTR_DEF_ATTR_STEP_ID = "id";
    public static final String XML_ATTR_DEF_ATTR_OPTION_NAME = "name";
    public static final String XML_ATTR_DEF_ATTR_OPTION_TYPE = "type";
    public static final String XML_SIMULATIONDOC_VER = "SimulationDocumentVersioned";
    public static final String XML_SIMULATIONDOC_NV = "SimulationDocumentNonVersioned";
    public static final String XML_ROOT_TEMPLATE = "template";
    public static final String XML_DUMMY_DOC = "dummyDoc";
    public static final String RANGE_OWNER_BASED = "ownerBased";
    public static final String RANGE_OBJECT_BASED = "objectBased";
    public static final String RANGE_TEMPLATE_ACCESS = "TemplateAccess";
    public static final String ACCESS_TABLE_USER_NAME = "UserName";
    public static final String ACCESS_TABLE_USER_TYPE = "UserType";
    public static final String ACCESS_TABLE_USER_ACCESS = "UserAccess";
    public static final String ACCESS_TABLE_USER_ORGANIZATION = "UserOrganization";
    public static final String State_Define = "Define";
    public static final String ROUTE_STATUS = "Route Status";
    public static final String ROUTE_STATUS_NOT = "Not Started";
    public static final String INPROCESS_STATE = "In Process";
    public static final String SYNC_ASSIST_KEY = "syncAssist";
    public static final String SYNC_ASSIST_VALUE_BASIC = "basic";
    public static final String SYNC_ASSIST_VALUE_ATTRIBUTE = "Attribute";
    public static final String SYNC_ASSIST_VALUE_PARAMETER = "Parameter";
    public static final String SYNC_ASSIST_VALUE_EXECUTION_OPTIONS = "ExecOpt";
    public static final String SYNC_ASSIST_VALUE_INSTANTIATION_ACCESS = "Access";
    public static final String SYNC_ASSIST_VALUE_ROUTE = "Route";
    public static final String SYNC_ASSIST_VALUE_CONTENT = "content";
    public static final String SYNC_ASSIST_VALUE_SIMULATION_GROUP = "simGroup";
    public static final String HEADER_BASICS = "Basic Information";
    public static final String HEADER_ATTRIBUTES = "Attributes";
    public static final String HEADER_PARAMETERS = "Parameters";
    public static final String HEADER_EXECOPTS = "Execution";
    public static final String HEADER_DATA_CONTENT = "DataContent";
    public static final String HEADER_CONTENT = "Content";
    public static final String HEADER_OWNED_CONTENT = "OwnedContent";
    public static final String HEADER_DOCUMENT_ATTRIBUTES = "DocumentAttributes";
    public static final String SCE_SYSTEM_GENERATED = "SCE_SYSTEM_GENERATED";
    public static final String IS_MODIFIED_INST_OPT_ACTION = "actionModified";
    public static final String IS_MODIFIED_INST_OPT_EDITABLE_IN_PS = "isEditableInPSFlagModified";
    public static final String IS_MODIFIED_INST_OPT_VALUE = "valueModified";
    String dummyDOCid = "";
    public static String drm = "<Drms><Drm name=\"fiper\"/></Drms>";
    private String parentOID = "";
    public static final String EXEOPT = "smaSimulationCentral.ExecutionOptions.";
    public String templateId;

    /**
     * Конструктор Шаблона Симуляции.
     *
     * @param tId OID Шаблона
     * @throws FrameworkException the framework exception
     */
    public Template(String tId) throws FrameworkException {
        // The id is stored both on the domain object and in templateId. The XML definition calls
        // use templateId directly.
        super.setId(tId);
        this.templateId = tId;
    }

    public String getParentOID() {
        return parentOID;
    }

    public void setParentOID(String parentOID) {
        this.parentOID = parentOID;
    }


    /**
     * Возвращает OID объекта Контента данного Шаблона.
     *
     * @param context    the eMatrix Context object
     * @return OID Контента данного Шаблона
     * @throws FrameworkException the framework exception
     */
    public String getContentId(Context context) throws FrameworkException {
        StringList objectSelects = new StringList(1);
        objectSelects.add(DomainConstants.SELECT_ID);
        // getRelatedObject expects at most one content connected over this relationship.
        Map mapContent = getRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT,
                true,
                objectSelects,
                null);
        // Returns null when the template has no content connected. Callers must handle null, not
        // just an empty string.
        return ((mapContent != null) ? (String) mapContent.get(DomainConstants.SELECT_ID) : null);
    }

    /**
     * Возвращает объект представления данного Шаблона.
     *
     * @param context    the eMatrix <code>Context</code>
     * @return View данного Шаблона
     * @throws FrameworkException the framework exception
     */
    public Map getViewInfo(Context context)
            throws FrameworkException {
        StringList objectSelects = new StringList();
        objectSelects.add(SELECT_IS_KIND_OF_SIMULATION);
        objectSelects.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
        objectSelects.add("physicalid");
        objectSelects.add(DomainConstants.SELECT_ID);
        objectSelects.add(SELECT_ATTRIBUTE_DEFINITION);
        // May return null when no view is connected to the template.
        return getRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_VIEW,
                true,
                objectSelects,
                null);
    }


    /**
     * Retrieves all content objects and view object of the current template object.
     *
     * @param context    the eMatrix Context object
     * @return MapList of Objects
     * @throws FrameworkException the framework exception
     */
    public MapList getContentAndViewInfo(Context context)
            throws FrameworkException {
        StringList objectSelects = new StringList(1);
        objectSelects.add(SELECT_IS_KIND_OF_SIMULATION);
        objectSelects.add("attribute[Title]");
        objectSelects.add("physicalid");
        objectSelects.add(DomainConstants.SELECT_ID);
        objectSelects.add(DomainConstants.SELECT_TYPE);

        String objectWhere = null;
        String relationshipPattern = StringUtil.concat(RELATIONSHIP_SIMULATION_TEMPLATE_VIEW,
                ',',
                RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT);
        String objectPattern = DomainConstants.QUERY_WILDCARD;
        MapList relatedObjects = new MapList();

        // Both the view and content relationships are followed in one level, toward "to" objects
        // only. The result mixes the view object and content objects, which the type select lets
        // callers tell apart.
        relatedObjects = super.getRelatedObjects(context,
                relationshipPattern,
                objectPattern,
                objectSelects,
                null,
                false,
                true,
                (short) 1,
                objectWhere,
                null,
                0,
                null,
                null,
                null);
        return relatedObjects;
    }


    /**
     * Создает новый обект View, и соединяет его с указанным объектом
     *
     * @param sourceId   OID объекта, к которому подключается View
     * @return physical id созданного объекта View
     */

    public static String createAndConnectView(Context context, String sourceId) throws Exception {
        String vaultName = SimulationUIUtil.getUserDefaultVault(context);

        // The name comes from the current time in milliseconds. Two views created in the same
        // millisecond would get the same name.
        String viewName = "SimulationTemplateView-" + System.currentTimeMillis();
        String viewDefinition = "";
        String viewObjectId;

        RelationshipType relView = new RelationshipType(RELATIONSHIP_SIMULATION_TEMPLATE_VIEW);

        DomainObject viewObject = new DomainObject();
        viewObject.createObject(context,
                TYPE_SIMULATION_TEMPLATE_VIEW,
                viewName,
                null,
                POLICY_SIMULATION_TEMPLATE_VIEW,
                vaultName);

        viewObject.open(context);

        // The physical id is returned rather than the object id. Callers must treat it as a
        // physicalid.
        viewObjectId = (String) viewObject.getInfo(context, "physicalid");

        viewObject.setAttributeValue(context, ATTRIBUTE_TITLE, viewName);
        viewObject.setAttributeValue(context, ATTRIBUTE_DEFINITION, viewDefinition);

        // The new view is connected as the "to" side, with the source object as "from". The view
        // starts with an empty definition.
        viewObject.addFromObject(context, relView, sourceId);

        return viewObjectId;
    }


    /**
     * Добавляет для Шаблона указанные Инструкции.
     * Единственный пустой элемент удаляет связь с Инструкциями.
     *
     * @param context    the eMatrix Context
     * @param sourceIds  Список Инструкций
     * @throws MatrixException в случае ошибки добавления
     */
    public void addInstructions(Context context, String[] sourceIds)
            throws MatrixException {
        try {
            // All clearing and adding happens in one transaction. A FrameworkException aborts the
            // whole batch, so no partial set of links is kept. Other MatrixException types leave
            // the catch without an abort.
            ContextUtil.startTransaction(context, true);
            RelationshipType relType = new RelationshipType(RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS);

            // A single empty string means "clear": it removes every instruction link and adds
            // nothing. Any other array, including one holding an empty entry among others, goes
            // through the add path.
            if ((sourceIds.length == 1) && sourceIds[0].equals("")) {
                setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS, true,
                        null);
            } else {
                StringList objectSelect = new StringList();
                objectSelect.addElement(SELECT_ID);
                MapList mlInstructions = new MapList();

                mlInstructions = super.getRelatedObjects(context,
                        RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS,
                        "*",
                        objectSelect,
                        null,
                        false,
                        true,
                        (short) 1,
                        null,
                        null,
                        0,
                        null,
                        null,
                        null);
                Iterator iter;
                for (int i = 0; i < sourceIds.length; i++) {
                    String sourceId = sourceIds[i];
                    boolean toAdd = true;
                    Map mapTemp;
                    String curInstructionId;
                    // Ids are compared ignoring case against the instructions already connected.
                    // Only new ones are connected, so repeated calls do not create duplicate
                    // links. The list of existing instructions is read once before the loop, so a
                    // duplicate id inside the same array is connected twice.
                    for (iter = mlInstructions.iterator(); iter.hasNext();) {
                        mapTemp = (Map) iter.next();
                        curInstructionId = mapTemp.get(SELECT_ID).toString();
                        if (curInstructionId.equalsIgnoreCase(sourceId)) {
                            toAdd = false;
                            break;
                        }
                    }

                    if (toAdd)
                        addRelatedObject(context, relType, false, sourceId);
                }
            }
            ContextUtil.commitTransaction(context);
        } catch (FrameworkException e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }

    }

    /**
     * Assigns/Removes the Содержание Шаблона.
     * Will replace the existing Содержание with a clone of the given source Содержание.
     *
     * @param context      the eMatrix Context
     * @param sourceId     the Content id to be assign. Can be null or empty string.
     * @throws java.lang.Exception the matrix exception
     */
    public void assignContent(Context context, String sourceId)
            throws Exception {
        String oldISRefId = this.getContentId(context);


        // The previous content object is deleted outright rather than just disconnected. Assigning
        // new content therefore discards the old clone and everything stored on it.
        if (oldISRefId != null && !oldISRefId.isEmpty()) {
            SlmUtil.deleteObjects(context, new String[]{oldISRefId});
        }

        // The template definition is cleaned before any new content is attached. Simulation data
        // links to the old content are dropped, and the options and access tables, which described
        // the old content, are removed.
        Document dom = XmlTableUtil.getDocument(context, templateId, null);
        if (dom != null) {
            // disconnect simulation data connections with the referenced content
            disconnectSimDataConnsWithRefContent(context,dom);

            // remove options table from Шаблон
            XmlTableUtil.deleteTable(dom, XML_ATTR_DEF_ELEM_OPTIONS);

            //remove Список Доступов from Шаблон
            XmlTableUtil.deleteTable(dom, XML_ACCESS_LIST);

            XmlTableUtil.setDocument(context, templateId, null, dom);
        }


        // A null or empty source makes this call a pure removal. The old content, the options
        // table and the access list are already gone at this point, and nothing new is attached.
        if (sourceId == null || sourceId.length() == 0) return;

        Element  rootElemnet = getAccessListXml(context, true);


        // use domain object
        DomainObject contentDO = new DomainObject(sourceId);
        String oid = contentDO.getInfo(context, DomainConstants.SELECT_ID);

        // The slots are project, access level, comment and organization, in that order. They are
        // overwritten for every copied entry, so no value carries over from a skipped map.
        String[] currentAccessArr = new String[] {"", "", "", ""};


        MapList userAccessMapList = DomainAccess.getAccessSummaryList(context,oid);

        Map singleMap;

        for (int j = 0; j < userAccessMapList.size(); j++ ) {

            singleMap = (Map) userAccessMapList.get(j);
            String userProperties = (String) singleMap.get("comment");
            String  inheritedId = (String) singleMap.get("inheritedId");

            // Entries with the comment "Primary" are the originator and are not copied. Entries
            // carrying a non-empty inheritedId come from a parent object and are skipped too. Only
            // directly granted, non-originator access ends up in the template's access list.
            if((userProperties != null) && (userProperties.equals("Primary"))) {
                // it is an originator - skip
                continue;
            } else if (inheritedId != null && !"".equals(inheritedId)){
                //This access have been inherited - skip
                continue;
            }
            //for all other users, add information in access list.
            currentAccessArr[0] = (String)singleMap.get("project");
            currentAccessArr[1] = (String)singleMap.get("access");
            currentAccessArr[2] = (String)singleMap.get("comment");
            currentAccessArr[3] = (String)singleMap.get("org");

            // Get User name to be added to the xml.
            String userName = (String) singleMap.get("name");

            Element accessElement = new Element (XML_ACCESS);
            accessElement.setAttribute(XML_NAME,userName);
            accessElement.setAttribute(XML_ORGANIZATION,currentAccessArr[3]);
            accessElement.setAttribute(XML_PROJECT,currentAccessArr[0]);
            accessElement.setAttribute(XML_ACCESS_LEVEL,currentAccessArr[1]);
            accessElement.setAttribute(XML_COMMENT,currentAccessArr[2]);
            rootElemnet.addContent(accessElement);
        }


        // This writes the access list built from the source object's direct grants. It happens
        // before the clone so that the stored definition reflects the source content even if
        // cloning later fails.
        XmlTableUtil.setDocument(context, templateId, ATTRIBUTE_DEFINITION, rootElemnet.getDocument());

            // The access check runs only after the old content has been deleted, the options and
            // access-list tables removed, and the new access list written. A refusal here
            // therefore leaves the template with no content but with the new access list already
            // stored.
            if (!AccessUtil.canCopyOrRevise(context, oid)) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Template.Assign.NoAccessRef"));
            }

            // One default revision for the content policy is computed here. It is applied both to
            // the cloned content and to every activity under it.
            String newVersion = getDefaultRevision(context, POLICY_SIMULATION_TEMPLATE_CONTENT);

            String nMVaultName = context.getVault().getName();

            String nMName = contentDO.getInfo(context, SimulationConstants.SELECT_ATTRIBUTE_TITLE);
            // The clone's name is made unique from the source title with "-" as a separator. The
            // plain title is passed separately as well.
            String nMTitle = SimulationUtil.getUniqueName(nMName, "-");

            String nMDescription = contentDO.getInfo(context, SELECT_DESCRIPTION);
            String nMPolicy = POLICY_SIMULATION_TEMPLATE_CONTENT;

            String cloneId = CommandsUtil.cloneObject(context,
                    oid,
                    nMTitle,
                    newVersion,
                    nMVaultName,
                    nMName,
                    nMPolicy,
                    nMDescription);

            DomainObject cloneObj = new DomainObject(cloneId);
            String cloneOid = (String)cloneObj.getInfo(context, DomainConstants.SELECT_ID);

            //We are recording the assignment operation in the XML.
            Element assignmentElement = setSourceDetailsXml(context, true,oid,cloneOid);
            XmlTableUtil.setDocument(context, templateId, ATTRIBUTE_DEFINITION,assignmentElement.getDocument());


            // Now to get the related объекты for the clone, do get related objects.

            StringBuilder fromExistIdSelect = new StringBuilder();
            fromExistIdSelect.append("from[");
            fromExistIdSelect.append(RELATIONSHIP_SIMULATION_TEMPLATE);
            fromExistIdSelect.append("].");
            fromExistIdSelect.append(SELECT_ID);
            String templateExistISSelect = fromExistIdSelect.toString();

            // Passing null clears any template relationship the fresh clone carries from its
            // source. The clone must not stay attached to the source's template.
            cloneObj.setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE, true, null);

            StringList objectSelect = new StringList();
            objectSelect.add(SELECT_ID);
            objectSelect.add(SELECT_NAME);
            objectSelect.add(templateExistISSelect);

            StringList relSelect = new StringList();
            relSelect.add(SELECT_ATTRIBUTE_SEQUENCE);

            // A recursion level of 0 walks every activity level below the clone. Each activity
            // returned is renamed to its own name and revision under the content policy. Any link
            // from the activity to a template is disconnected, so inherited links do not survive
            // the clone.
            MapList mlSim = cloneObj.getRelatedObjects(context,
                    RELATIONSHIP_SIMULATION_ACTIVITY,
                    "*",
                    objectSelect,
                    relSelect,
                    false,
                    true,
                    (short) 0,
                    null,
                    null, 0);
            int size = mlSim.size();
            for(int i=0; i<size; i++) {
                Map mSim = (Map)mlSim.get(i);
                String id = (String)mSim.get(SELECT_ID);
                String name = (String)mSim.get(SELECT_NAME);

                StringBuilder sbCommand = new StringBuilder();

                // Positional parameters $1..$4 are bound from the array in the same order: id,
                // name, revision, policy. Reordering either side changes which value lands where.
                sbCommand.append("mod bus $1");
                sbCommand.append(" name $2");
                sbCommand.append(" revision $3");
                sbCommand.append(" policy $4");

                MqlUtil.mqlCommand(context,
                        sbCommand.toString(),
                        true,
                        new String[]{id, name,
                                newVersion, POLICY_SIMULATION_TEMPLATE_CONTENT});

                // The select string is built as "from[<template rel>].id" and used as the map key.
                // A missing or empty value means the activity had no such link, so nothing is
                // disconnected.
                String fromConnId = (String)mSim.get((String)templateExistISSelect);
                if (fromConnId != null && fromConnId.length() > 0)
                    DomainRelationship.disconnect(context, fromConnId);
            }
            // The clone, never the source, becomes this template's content. The source object is
            // left untouched apart from being read.
            super.setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT,
                    true,
                    cloneObj.getObjectId());

            // Routes are carried from the source to the clone after the activities have been
            // renamed and unlinked.
            assignRoutes(context, contentDO, cloneObj, mlSim, Boolean.FALSE, null, Boolean.FALSE);

    }




}
