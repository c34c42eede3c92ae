/*
 * Manages a simulation template: it builds the rows of the template's instantiation options table,
 * saves edits to those options, and creates new simulations or documents from the template. The
 * template's definition attribute holds an XML document whose root is "template". Under it sit an
 * "options" table of object, step and option elements, an access list, source details and dummy
 * document markers; most methods read this document, change it in memory and write it back through
 * XmlTableUtil. The row builders share a running row index, which each one advances and returns to
 * the next. Instantiation reads the rows at the positions getOptions gave them, title at index 2
 * and policy at index 4. It then copies the content, applies the entered values and rewires data
 * connections inside one transaction.
 */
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
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.common.Route;
import java.io.IOException;
import java.util.HashMap;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import matrix.db.BusinessObject;
import org.xml.sax.SAXException;
import com.lanvebex.smaslm.common.util.SimulationStructure;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import java.util.List;
import matrix.db.BusinessType;
import matrix.db.Policy;
import matrix.db.PolicyList;
import matrix.db.Vault;
import java.util.ArrayList;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.Image;
import com.lanvebex.smaslm.common.util.MessageServices;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.web.ErrorUtil;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.JPO;
import java.util.Set;
import org.w3c.dom.Node;
import java.util.ListIterator;
import matrix.db.MQLCommand;
import com.matrixone.apps.common.DocumentHolder;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jdom.CDATA;
import matrix.db.FileList;
import com.lanvebex.plmsecurity.ticket.LoginTicket;
import com.lanvebex.plmsecurity.ticket.LoginTicketServices;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import org.w3c.dom.NodeList;

/**
 * Класс для работы с Шаблонами симуляции.
 * Class implementation for template object
 * Class that allows manipulation of the Simulation Template item.
 * Builds plays from simulation templates and clones routes attached to template content and
 * activities.
 * Builds XmlTable rows (maps with "id", "level", "title" and similar keys) for a simulation
 * template. Row ids come from a running index that each add method advances and returns.
 * Template instantiation service. The field templateId must be set before instantiate is called,
 * because the new object is connected to it and history is written on it.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Template extends DomainObject implements SimulationConstants {

    // Keys of the row maps built by getOptions and the other row builders. Some share a value,
    // such as KEY_ROWID and KEY_OPT_ID, which are both "id", so they always address the same entry
    // of a row.
    public static final String KEY_LEVEL = "level";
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
    // Row setting that populateRow fills with the row's action, or with "hide", when the overwrite
    // column is shown.
    public static final String ENOVIA_SETTING_FOR_TABLE_ROW_VISIBILITY_KEY = "RowEditable";
    public static final String ENOVIA_SETTING_FOR_TABLE_ROW_VISIBILITY_VALUE_HIDE = "hide";
    // Names used on option elements of the definition XML: populateRow reads the "action" and
    // "editableInPS" attributes and the "value" child, and editOptions writes them when the
    // matching modified flags are set.
    public static final String KEY_INSTANTIAION_OPTIONS_ACTION = "action";
    public static final String KEY_INSTANTIAION_OPTIONS_EDITABLE_IN_PS = "editableInPS";
    public static final String KEY_INSTANTIAION_OPTIONS_VALUE = "value";
    // Action values of an option. doesThisActionCorrespondsToEdit accepts only "edit" and "edit
    // compulsory", and that decides whether owned content and file options get a dummy document.
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_HIDE = "hide";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_VIEW = "view";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_EDIT = "edit";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_EDIT_COMPULSORY = "edit compulsory";
    public static final String INSTANTIATION_OPTION_ACTION_VALUE_CLONE = "clone";
    // Start of the property keys that populateRow builds to find the default action and
    // editableInPS of an option. For example, the basic Title row of a Simulation reads the key
    // that continues with Simulation.Basic.Title.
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
    // The property value is a comma-separated list of name_value pairs, such as
    // mode_edit,editableInPS_true. populateRow splits it first on the comma and then on the
    // underscore.
    public static final String DEFAULT_INSTANTIATION_OPTIONS_KEY_VALUE_DELIMETER = "_";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_VALUE_DELIMETER = ",";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_VALUE_PREFIX_ACTION = "mode";
    public static final String DEFAULT_INSTANTIATION_OPTIONS_VALUE_PREFIX_EDITABLE_IN_PS = "editableInPS";
    // The two choice lists share their first four entries. Index i of DISPLAY_MODE_ICONS, of
    // getDislayModeLabels and of getDislayModeToolTips belongs to choice i of the longer list,
    // with clone last.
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
    // One-letter option types, stored as the type attribute of option elements. editOptions
    // derives them from the first letter of a section header title: "Parameters" gives P,
    // "Execution" gives E, "OwnedContent" gives O. KEY_DOCUMENT_ATTR and KEY_DATA_CONTENT share
    // "D".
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
    // Element and attribute names of the access list that assignContent copies from the source
    // content into the definition.
    public static final String XML_LEVEL = "level";
    public static final String XML_USER = "user";
    public static final String XML_PROJECT = "project";
    public static final String XML_ORGANIZATION = "organization";
    public static final String XML_ACCESS_LEVEL = "accessLevel";
    public static final String XML_COMMENT = "comment";
    public static final String XML_NAME = "name";
    public static final String XML_ACCESS = "access";
    public static final String XML_ACCESS_LIST = "accessList";
    // Element names under the template root that record the assigned content and its policy.
    // initMapForTempContentIdsWithPolicy and updateDefinitionXMLAfterCopying look for them in this
    // order and use the first one present.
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
    // Choices of the Access row. instantiate applies multi-ownership access to the new object only
    // when the chosen value is objectBased, compared ignoring case.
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
    // syncAssist tags each row with its kind. populateRow turns the tag into a part of the
    // property key, and instantiateForDocTemplates branches on it.
    public static final String SYNC_ASSIST_KEY = "syncAssist";
    public static final String SYNC_ASSIST_VALUE_BASIC = "basic";
    public static final String SYNC_ASSIST_VALUE_ATTRIBUTE = "Attribute";
    public static final String SYNC_ASSIST_VALUE_PARAMETER = "Parameter";
    public static final String SYNC_ASSIST_VALUE_EXECUTION_OPTIONS = "ExecOpt";
    public static final String SYNC_ASSIST_VALUE_INSTANTIATION_ACCESS = "Access";
    public static final String SYNC_ASSIST_VALUE_ROUTE = "Route";
    public static final String SYNC_ASSIST_VALUE_CONTENT = "content";
    public static final String SYNC_ASSIST_VALUE_SIMULATION_GROUP = "simGroup";
    // Section header titles. instantiate uses these exact strings as the group of the rows that
    // follow, so renaming one changes which code applies the values.
    public static final String HEADER_BASICS = "Basic Information";
    public static final String HEADER_ATTRIBUTES = "Attributes";
    public static final String HEADER_PARAMETERS = "Parameters";
    public static final String HEADER_EXECOPTS = "Execution";
    public static final String HEADER_DATA_CONTENT = "DataContent";
    public static final String HEADER_CONTENT = "Content";
    public static final String HEADER_OWNED_CONTENT = "OwnedContent";
    public static final String HEADER_DOCUMENT_ATTRIBUTES = "DocumentAttributes";
    public static final String SCE_SYSTEM_GENERATED = "SCE_SYSTEM_GENERATED";
    // Per-row flags that editOptions reads to decide which parts of an option element it writes:
    // the action, editableInPS, or the value child.
    public static final String IS_MODIFIED_INST_OPT_ACTION = "actionModified";
    public static final String IS_MODIFIED_INST_OPT_EDITABLE_IN_PS = "isEditableInPSFlagModified";
    public static final String IS_MODIFIED_INST_OPT_VALUE = "valueModified";
    // Id of the dummy versioned document that addFileUpdateOptions cloned last; an empty string
    // until then.
    String dummyDOCid = "";
    /*
     * Default DRM list handed to addDRMs
     */
    public static String drm = "<Drms><Drm name=\"fiper\"/></Drms>";
    // Parent object that executeRefDocCloneOperation passes to connectClonedDocToFolder. When it
    // is empty, getNewParentFolder chooses the folder for each cloned referenced document.
    private String parentOID = "";
    public static final String EXEOPT = "smaSimulationCentral.ExecutionOptions.";
    /**
     * The id of the template
     * Id of the template object that new objects are connected to through the Simulation Template
     * relationship.
     * Read by createPlay and disconnectSimDataConnsWithRefContent as the id whose to-side
     * connections are listed or removed.
     */
    public String templateId;

    /**
     * Конструктор Шаблона Симуляции.
     *
     * @param tId OID Шаблона
     * @throws FrameworkException the framework exception
     */
    public Template(String tId) throws FrameworkException {
        // The object id and templateId are set to the same value, so inherited DomainObject calls
        // and the templateId-based XML helpers act on this template.
        super.setId(tId);
        this.templateId = tId;
    }

    public String getParentOID() {
        return parentOID;
    }

    // Set before instantiate when cloned referenced documents should be placed relative to a given
    // parent object rather than a default folder.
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
        // Follows the Simulation Template Content relationship from this template and selects only
        // the id. A template without content yields null, which getOptions and getOwnedDocsOptions
        // treat as a template without a content structure of its own.
        StringList objectSelects = new StringList(1);
        objectSelects.add(DomainConstants.SELECT_ID);
        Map mapContent = getRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT,
                true,
                objectSelects,
                null);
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
        // Title, kind, physical id and definition of the view connected to this template.
        // updateDefinitionXMLAfterCopying skips the view update when this returns null.
        StringList objectSelects = new StringList();
        objectSelects.add(SELECT_IS_KIND_OF_SIMULATION);
        objectSelects.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
        objectSelects.add("physicalid");
        objectSelects.add(DomainConstants.SELECT_ID);
        objectSelects.add(SELECT_ATTRIBUTE_DEFINITION);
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

        // Both relationships are expanded one level on the from side, so the result can hold the
        // view and the content object together. Callers tell them apart by the type or kind-of
        // selects.
        String objectWhere = null;
        String relationshipPattern = StringUtil.concat(RELATIONSHIP_SIMULATION_TEMPLATE_VIEW,
                ',',
                RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT);
        String objectPattern = DomainConstants.QUERY_WILDCARD;
        MapList relatedObjects = new MapList();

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
        // The view's name is made unique by the current time in milliseconds, and its definition
        // starts empty. The view is connected from sourceId, and its physical id is returned
        // rather than its object id.
        String vaultName = SimulationUIUtil.getUserDefaultVault(context);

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

        viewObjectId = (String) viewObject.getInfo(context, "physicalid");

        viewObject.setAttributeValue(context, ATTRIBUTE_TITLE, viewName);
        viewObject.setAttributeValue(context, ATTRIBUTE_DEFINITION, viewDefinition);

        // sourceId becomes the from side of the View relationship, the direction in which
        // getViewInfo expands from a template.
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
        // All changes run in one transaction. A FrameworkException aborts it, so a partly
        // processed list leaves no new connections behind.
        try {
            ContextUtil.startTransaction(context, true);
            RelationshipType relType = new RelationshipType(RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS);

            // A single empty id means clear: setRelatedObject with null removes the instruction
            // connections and adds nothing.
            if ((sourceIds.length == 1) && sourceIds[0].equals("")) {
                setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS, true,
                        null);
            } else {
                StringList objectSelect = new StringList();
                objectSelect.addElement(SELECT_ID);
                MapList mlInstructions = new MapList();

                // The instructions already connected are read once, before the loop, so the ones
                // already present can be skipped.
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
                // Each id is added only if no connected instruction has the same id, compared
                // ignoring case. For example, ids {a, b} with a already connected add only b.
                for (int i = 0; i < sourceIds.length; i++) {
                    String sourceId = sourceIds[i];
                    boolean toAdd = true;
                    Map mapTemp;
                    String curInstructionId;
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
        // The old content is deleted first. This method opens no transaction of its own, so a
        // later failure leaves the template without content unless the caller wraps the call in
        // one.
        String oldISRefId = this.getContentId(context);


        if (oldISRefId != null && !oldISRefId.isEmpty()) {
            SlmUtil.deleteObjects(context, new String[]{oldISRefId});
        }

        // Everything tied to the old content is cleaned from the definition: its reference-content
        // data connections, the options table and the access list. The document is written back
        // before the new content is read.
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


        // With no source id the call only removes the old content, which matches the javadoc's
        // allowance for null or empty.
        if (sourceId == null || sourceId.length() == 0) return;

        // Read after the cleaned document was saved, so the access list starts empty. createNew
        // builds a template root when the definition is empty.
        Element  rootElemnet = getAccessListXml(context, true);


        // use domain object
        DomainObject contentDO = new DomainObject(sourceId);
        String oid = contentDO.getInfo(context, DomainConstants.SELECT_ID);

        // Reused for every access entry, holding project, access, comment and organization at
        // indexes 0 to 3, which map to the XML attributes below.
        String[] currentAccessArr = new String[] {"", "", "", ""};


        MapList userAccessMapList = DomainAccess.getAccessSummaryList(context,oid);

        Map singleMap;

        // Copies each access granted directly on the source into the template's access list. The
        // originator entry, marked Primary, and any access inherited from elsewhere are skipped.
        for (int j = 0; j < userAccessMapList.size(); j++ ) {

            singleMap = (Map) userAccessMapList.get(j);
            String userProperties = (String) singleMap.get("comment");
            String  inheritedId = (String) singleMap.get("inheritedId");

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


        // Saved before setSourceDetailsXml, which reads the document again from the attribute;
        // saving in the other order would drop the access entries.
        XmlTableUtil.setDocument(context, templateId, ATTRIBUTE_DEFINITION, rootElemnet.getDocument());

            // The user must be able to copy or revise the source. Otherwise a localized error is
            // thrown, after the access list has already been stored.
            if (!AccessUtil.canCopyOrRevise(context, oid)) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Template.Assign.NoAccessRef"));
            }

            // The clone and every activity under it get the default revision of the template
            // content policy, and that policy.
            String newVersion = getDefaultRevision(context, POLICY_SIMULATION_TEMPLATE_CONTENT);

            String nMVaultName = context.getVault().getName();

            String nMName = contentDO.getInfo(context, SimulationConstants.SELECT_ATTRIBUTE_TITLE);
            String nMTitle = SimulationUtil.getUniqueName(nMName, "-");

            String nMDescription = contentDO.getInfo(context, SELECT_DESCRIPTION);
            String nMPolicy = POLICY_SIMULATION_TEMPLATE_CONTENT;

            BusinessObject cloneId = CommandsUtil.cloneObject(context,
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

            // Removes any template relationship the clone inherited from the source, so the clone
            // is not tied to another template.
            cloneObj.setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE, true, null);

            StringList objectSelect = new StringList();
            objectSelect.add(SELECT_ID);
            objectSelect.add(SELECT_NAME);
            objectSelect.add(templateExistISSelect);

            StringList relSelect = new StringList();
            relSelect.add(SELECT_ATTRIBUTE_SEQUENCE);

            // Expands every level of activities under the clone. Each row also carries the id of
            // that activity's own template connection, through the from[...] select built above.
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
            // Each activity keeps its name but moves to the content revision and policy, and loses
            // its template connection if it has one.
            for(int i=0; i<size; i++) {
                Map mSim = (Map)mlSim.get(i);
                String id = (String)mSim.get(SELECT_ID);
                String name = (String)mSim.get(SELECT_NAME);

                StringBuilder sbCommand = new StringBuilder();

                sbCommand.append("mod bus $1");
                sbCommand.append(" name $2");
                sbCommand.append(" revision $3");
                sbCommand.append(" policy $4");

                MqlUtil.mqlCommand(context,
                        sbCommand.toString(),
                        true,
                        new String[]{id, name,
                                newVersion, POLICY_SIMULATION_TEMPLATE_CONTENT});

                String fromConnId = (String)mSim.get((String)templateExistISSelect);
                if (fromConnId != null && fromConnId.length() > 0)
                    DomainRelationship.disconnect(context, fromConnId);
            }
            // Only now is the clone connected as this template's content, which replaces any
            // earlier content connection.
            super.setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT,
                    true,
                    cloneObj.getObjectId());

            // Clones the routes of the source and of its activities onto the new content. bClone
            // is false, so the activity list expanded above is used as it is.
            assignRoutes(context, contentDO, cloneObj, mlSim, Boolean.FALSE, null, Boolean.FALSE);

    }


	/**
	 * disconnects all connections created for all references passed in defDoc
	 * @param context
	 * @param defDoc
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws XPathExpressionException 
	 * @throws FrameworkException 
	 */
    private void disconnectSimDataConnsWithRefContent(Context context, Document defDoc) throws IOException, ParserConfigurationException, SAXException, XPathExpressionException, FrameworkException {
	    	// The JDOM document is serialized and reparsed as a DOM document so that W3CUtil can
	    	// query it with XPath.
	    	String strDefnDoc = XMLUtil.toXML(defDoc);
	    	org.w3c.dom.Document w3cDoc = W3CUtil.loadXml(strDefnDoc);
	    	//get all references
	    	String exprFindFormatReferencesInOption = "//option[@type=\"C\"]";
	    	//for each connection, disconnect
	    	for (org.w3c.dom.Element ele : W3CUtil.findElements(w3cDoc, exprFindFormatReferencesInOption)) {
	    		String val = ele.getAttribute("name");
	    		String connId = SimulationDataUtil.getConnectionId(context, true, templateId, val);
	    		DomainRelationship.disconnect(context, connId);
	    	}
		
	}
	

	/**
	 * construct play from template type.
	 * The vault of the play defaults to the vault of the context
	 * @param context
	 * @param simTemplateId
	 * @return physical id of the newly created play, or an empty string when no template id is given
	 * @throws Exception when input parameters are incorrect or copy command encouters an error
	 */
    public String createPlay(Context context, String simTemplateId) throws Exception {
    	// Returns an empty string instead of failing when no template simulation id is given.
    	if(simTemplateId == null || simTemplateId.isEmpty()) return "";
    	Simulation templateSimulation = new Simulation(simTemplateId);
    	// The play gets the default revision of the template content policy, the context vault,
    	// and a title made unique from the template simulation's title.
    	String revision = templateSimulation.getDefaultRevision(context, POLICY_SIMULATION_TEMPLATE_CONTENT);
    	String vault = context.getVault().getName();
    	String template_title = templateSimulation.getInfo(context, SimulationConstants.SELECT_ATTRIBUTE_TITLE);
    	String title = SimulationUtil.getUniqueName(template_title, "-");
    	String description = templateSimulation.getInfo(context, "description");
    		// MQL copy with positional arguments: $1 source, $2 new name, $3 revision, $4 title,
    		// $5 policy, $6 description, $7 vault. "select id dump" makes the command return only
    		// the new object's id.
    		StringBuilder str2 = new StringBuilder();
    		str2.append("copy bus $1 to $2 $3 ");
    		str2.append(ATTRIBUTE_TITLE).append(" $4 ");
    		str2.append("policy").append(" $5 ");
    		str2.append("description").append(" $6 ").append("vault").append(" $7 ").append("select $8 dump");
    	String simId = MqlUtil.mqlCommand(context, str2.toString(), 
    			new String[] {simTemplateId, title, revision, template_title, POLICY_SIMULATION_TEMPLATE_CONTENT, description, vault, "id"});
    	Simulation simulation = new Simulation(simId);
    	// Both ordered structures are read before anything changes, so positions line up;
    	// constructMappingDoc pairs template and copy entries by position.
    	MapList simTemplateMapList = templateSimulation.getOrderedStructure(context);
    	MapList simMapList = simulation.getOrderedStructure(context);
    	org.w3c.dom.Document templateDocument =  getRawTemplateConnDefinitionDoc();
    	//will contain mapping between content objects of simulation template and its clone 
    	Map<String,String> contentMap = constructMappingDoc(context, simTemplateMapList, simMapList, templateDocument);
    	HashMap<String,String> mapSimTSIdNWFId = getSIMIdNWFIdMap(simTemplateId,simTemplateMapList);
    	HashMap<String,String> mapSimIdNWFId = getSIMIdNWFIdMap(simId,simMapList);
    	// Owned documents of the template structure and of the copy, keyed by document id and
    	// tagged with their owner's workflow id, for getMatchingClonedDoc to compare.
    	Map<String, HashMap>  mapSimTempOwnedContent = getSIMULATIONOwnedContentInfo(context,mapSimTSIdNWFId);
    	Map<String, HashMap>  mapSimOwnedContent = getSIMULATIONOwnedContentInfo(context,mapSimIdNWFId);
    	//set the name, the template revision and the template content policy on each content object of the play
    	for (Iterator iterator = simMapList.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			String contentTempId = (String) map.get("id");
			String strName = new DomainObject(contentTempId).getInfo(context, "name");
			StringBuilder str3 = new StringBuilder();
    		str3.append("mod bus $1 name $2 revision $3 policy $4");
    		MqlUtil.mqlCommand(context, str3.toString(), true, new String[] {contentTempId,strName,revision,POLICY_SIMULATION_TEMPLATE_CONTENT});  		
		}
    	// Links this template and the play through the Template Transition relationship. The id of
    	// that connection then owns the data connections recreated below.
    	DomainRelationship simTemplateRel = setRelatedObject(context, RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION, false, simId);
    	//copy all the connections from the simtemplateObj to the newly created object. Ie loop through all connections from simtemplate of type Templateconnection,simtemplatedata
    	StringList slList = StringList.create(new String[] {"id[connection]"});
    	String relId = (String) ((StringList)simTemplateRel.getRelationshipData(context, slList).get("id[connection]")).get(0);
    	// Every to-side object of the template's data connections gets a matching connection from
    	// the transition. Documents owned in the template are redirected to their matched copy,
    	// and any other object is kept as it is.
    	HashMap<String, String> mapSimTempTsibdOwner = SimulationDataUtil.getAllToSideObjects(context, templateId, "id");
    	for (String strFrom : mapSimTempTsibdOwner.keySet()) {
    		String strOption = mapSimTempTsibdOwner.get(strFrom);
    		String strTo;
    		if(mapSimTempOwnedContent.containsKey(strFrom)){
    			strTo=getMatchingClonedDoc(mapSimTempOwnedContent.get(strFrom),mapSimOwnedContent,contentMap);
			}else{
				strTo=strFrom;
			}
    		SimulationDataUtil.createConnFromSimTemplateConn(context, relId, strTo, strOption);
    	}
    	
    	//Saving attribute Mapping Document
    	createTemplateContentMapping(context, simTemplateRel, templateDocument);
    	
        return SlmUtil.getPhysicalId(context, simId);
    }
    
	
	// Clones the routes attached to payload and attaches each clone to the activity object; for
	// process payloads, routes of the payload's activities go to the matching activities of the
	// copy. When mlMSAList is used, it holds maps from old route name to new name; otherwise
	// doRouteProcessing builds a clone name. Documents, attribute groups and templates take the
	// first branch; every other type takes the second, which also pairs source and copied
	// activities by Sequence.
	public static final void assignRoutes( Context context, DomainObject payload, DomainObject activity, MapList activities, Boolean bClone, MapList mlMSAList, Boolean bClonedMSA) throws FrameworkException, Exception{
		String 			sTemplateRel 	= "from["+ RELATIONSHIP_SIMULATION_TEMPLATE+"].id";
    	StringBuilder sbRels = new StringBuilder();
		sbRels.append( RELATIONSHIP_OBJECT_ROUTE );
		StringBuilder sbTypes = new StringBuilder();
		sbTypes.append( TYPE_ROUTE );
		StringList objectSelects = new StringList();
		objectSelects.add("id");
		objectSelects.add("name");
		StringList relationshipSelects = new StringList();
		relationshipSelects.add("id");
		relationshipSelects.add("name");
		relationshipSelects.add(sTemplateRel);
		StringList actSelect = new StringList();
		actSelect.add(SELECT_ATTRIBUTE_SEQUENCE);

		MapList leafRouteRels = new MapList();
    	
		// The payload's type picks the branch. The checks use equals for the attribute group type
		// but contains for the document and template types, so any type name containing those
		// names also takes the first branch.
		String strType = payload.getInfo(context, "type");
		if( strType.equals(TYPE_SIMULATION_ATTRIBUTE_GROUP) || strType.contains(TYPE_SIMULATION_DOCUMENT) || strType.contains(TYPE_SIMULATION_TEMPLATE)){
			// Routes of the payload itself, found over the Object Route relationship in both
			// directions and at all levels.
			leafRouteRels = searchRelated(context, payload, sbTypes.toString(), sbRels.toString(), objectSelects, true, true, null);
			if( !leafRouteRels.isEmpty() ){
				Route    route     = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
				for( int j = 0; j < leafRouteRels.size(); j++ ){
			        Map<String, String> oldObject = new HashMap<String, String>();
			        Map<String, String> newObject = new HashMap<String, String>();
					Map tmpLeaf = (Map)leafRouteRels.get( j );
					if (tmpLeaf != null) {
						//Id of Route Object
						String routeId = (String) tmpLeaf.get("id");
						route.setId(routeId);
						String routeName = (String) tmpLeaf.get("name");
						String newRouteName = "";
						// In this branch renaming depends on bClonedMSA. The first map in
						// mlMSAList that gives a non-empty name different from the old one wins;
						// for example, [{R1=R1}, {R1=R1-new}] renames R1 to R1-new.
						if ( bClonedMSA.booleanValue() && (mlMSAList != null) && (!mlMSAList.isEmpty()) ) {
							for (int i = 0; (i < mlMSAList.size()) && (newRouteName.equals("")); i++) {
								Map mapMSA = (Map) mlMSAList.get(i);
								String mapName = (String) mapMSA.get(routeName);
			    				if( mapName != null && !("").equals(mapName) && !mapName.equals(routeName) )
			    					newRouteName = mapName;
							}
					    	if( !("").equals(newRouteName)){
					    		routeName = newRouteName;
					    	}
						}
				    	// Each cloned route gets the activity object as its only content, with
				    	// that content marked In Process.
				    	String[] oid = new String[] { activity.getId(context) };
				    	doRouteProcessing( context, route, routeName, oid, newRouteName);
						String ext = "";
					}
				}
			}
		}
		else{
	    	// When bClone is set, the activities are read again from the copied activity object
	    	// and the caller's list is replaced; instantiate relies on this by passing null.
	    	if( bClone.booleanValue()){
	    		activities = searchRelated(context, activity, "*", RELATIONSHIP_SIMULATION_ACTIVITY, relationshipSelects, false, true,  actSelect);
	    	}
			leafRouteRels = searchRelated(context, payload, sbTypes.toString(), sbRels.toString(), objectSelects, true, true, null);
			if( !leafRouteRels.isEmpty() ){
				Route    route     = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
				for( int j = 0; j < leafRouteRels.size(); j++ ){
			        Map<String, String> oldObject = new HashMap<String, String>();
			        Map<String, String> newObject = new HashMap<String, String>();
					Map tmpLeaf = (Map)leafRouteRels.get( j );
					if (tmpLeaf != null) {
						//Id of Route Object
						String routeId = (String) tmpLeaf.get("id");
						route.setId(routeId);
						String routeName = (String) tmpLeaf.get("name");
						String newRouteName = "";
						// In this branch renaming depends on bClone rather than bClonedMSA.
						if ( bClone.booleanValue() && (mlMSAList != null) && (!mlMSAList.isEmpty()) ) {
							for (int i = 0; (i < mlMSAList.size()) && (newRouteName.equals("")); i++) {
								Map mapMSA = (Map) mlMSAList.get(i);
								String mapName = (String) mapMSA.get(routeName);
			    				if( mapName != null && !("").equals(mapName) && !mapName.equals(routeName) )
			    					newRouteName = mapName;
							}
						}
				    	if( !("").equals(newRouteName)){
				    		routeName = newRouteName;
				    	}
				    	String[] oid = new String[] { activity.getId(context) };
				    	doRouteProcessing( context, route, routeName, oid, newRouteName);
						String ext = "";
					}
				}
			}
	    	// The payload's activities and the copied activities are each sorted by Sequence and
	    	// paired by position, so the routes of the i-th source activity go to the i-th copy.
	    	// The copy list needs at least as many entries as the source list.
	    	if( !( activities.isEmpty()) ){
	    		MapList relationshipMaps = searchRelated(context, payload, "*", RELATIONSHIP_SIMULATION_ACTIVITY, relationshipSelects, false, true,  actSelect);
	    	   	MapList sOrderedAClonedList = sortForRoutes(activities);
	    	   	MapList sOrderedAList = sortForRoutes(relationshipMaps);
	    	   	
				DomainObject activitynew = new DomainObject();
				for( int i = 0; i < sOrderedAList.size(); i++ ) 		
				{ 
					Map tmp = (Map)sOrderedAList.get( i );
					String activityId = (String) tmp.get("id");

					Map tmpActivity = (Map)sOrderedAClonedList.get( i );
					String leafId = (String) tmpActivity.get("id");
					if (activityId != null && leafId != null) {
						activitynew.setId(activityId);	
						leafRouteRels = searchRelated(context, activitynew, sbTypes.toString(), sbRels.toString(), objectSelects, true, true, null);
						if( !leafRouteRels.isEmpty() ){
							Route    route     = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
							for( int j = 0; j < leafRouteRels.size(); j++ ){
							    Map<String, String> oldObject = new HashMap<String, String>();
							    Map<String, String> newObject = new HashMap<String, String>();
								Map tmpLeaf = (Map)leafRouteRels.get( j );
								if (tmpLeaf != null) {
									//Id of Route Object
									String routeId = (String) tmpLeaf.get("id");
									route.setId(routeId);
									String routeName = (String) tmpLeaf.get("name");
									String newRouteName = "";
									if ( bClone.booleanValue() && (mlMSAList != null) && (!mlMSAList.isEmpty()) ) {
										for (int i1 = 0; (i1 < mlMSAList.size()) && (newRouteName.equals("")); i1++) {
											Map mapMSA = (Map) mlMSAList.get(i1);
											String mapName = (String) mapMSA.get(routeName);
						    				if( mapName != null && !("").equals(mapName) && !mapName.equals(routeName) )
						    					newRouteName = mapName;
										}
									}
							    	if( !("").equals(newRouteName)){
							    		routeName = newRouteName;
							    	}
							    	String[] oid = new String[] { leafId };
							    	doRouteProcessing( context, route, routeName, oid, newRouteName );
							    	String ext = "";
								}
							}
						}
					}
				}
			}
		}
	}
	
	// An empty or missing new name is replaced by getCloneName of the original route name before
	// cloning.
	private static void doRouteProcessing( Context context, Route route, String routeName, String[] oid, String newRouteName) throws FrameworkException, Exception{
		if( ("").equals(newRouteName) || newRouteName == null )		
			newRouteName = SimulationUtil.getCloneName(routeName);
			// The clone is connected to the current person over Project Route, given the target
			// object as content in the In Process state, then set to the Define state with Route
			// Status Not Started.
			BusinessObject clonedRoute   = route.cloneObject( context, newRouteName );
			Route          clonedroute   = (Route)DomainObject.newInstance( context, TYPE_ROUTE);
			clonedroute.setId( clonedRoute.getObjectId( context ) );
			Person person = Person.getPerson(context);
			clonedroute.connect( context, new RelationshipType(DomainObject.RELATIONSHIP_PROJECT_ROUTE), true, person );
		    HashMap map = new HashMap();
		    map.put(oid[0], "In Process");
			clonedroute.AddContent(context,oid,map);
		    clonedroute.setState(context, SimulationUtil.getSchemaProperty(context, "Define"));
		    clonedroute.setAttributeValue(context, "Route Status", "Not Started");
		    
		    StringList sl = new StringList();
		    sl.add("physicalid");
		    // Route node relationships from the cloned route to persons, read in both directions
		    // at all levels; only their physicalid is selected.
		    MapList cloneRouteNodes = clonedroute.getRelatedObjects(context,
	                DomainObject.RELATIONSHIP_ROUTE_NODE,    // Pattern to match relationships
	                DomainObject.TYPE_PERSON,  	                          // Pattern to match types
	                null,                                 // No business object selects
	                sl,                                 // Relationship selects
	                true,                               // Get To Relationships
	                true,                               // Get From Relationships
	                (short)0,                           // Recursion Level
	                null,                               // Object where
	                null,                               // Relationship where
	                0,
	                null,
	                null,
	                null);
	        // Each route node relationship receives its own physical id as its Route Node ID, so
	        // every node id in the cloned route names a relationship of the clone.
	        for (Iterator routeNodesIter = cloneRouteNodes.listIterator(); routeNodesIter.hasNext();) {
	            Map routeMap = (Map)routeNodesIter.next();
	            String objectId= (String)routeMap.get("physicalid");
	 
	            DomainRelationship rel = DomainRelationship.newInstance(context, objectId);
	            rel.setAttributeValue(context, DomainObject.ATTRIBUTE_ROUTE_NODE_ID, objectId);
	        }
		    
	}
	
	// Expands all levels (0) with no where clauses and no limit. The argument order differs from
	// getRelatedObjects: types come before relationships here.
	private static MapList searchRelated(Context context, DomainObject contentStructure, String types, String rels, StringList objects, Boolean to, Boolean from, StringList rel) throws FrameworkException, Exception{
		return contentStructure.getRelatedObjects( context, 
				rels,
				types,             
				objects,         
				rel, 	     
				to, 	            
				from,                 
				(short)0,
				null,                   
				null,
				0,
				null,
				null,
				null );
	}

	// Sorts in place by the Sequence attribute as integers, so 10 comes after 9, and returns the
	// same list.
	private static MapList sortForRoutes(MapList list){
		//Sort based on Sequence Order
		list.sort(SimulationUtil.getAttributeSelect("attribute_Sequence"), "ascending", "integer");
		return list;
	}

    /**
     * Collects the option rows shown for a template: basic fields, policy, access,
     * parameters, routes and execution options of each of its contents.
     */
    public MapList getOptions(Context context, boolean bInst, String policy) throws
            FrameworkException, MatrixException, Exception {
        // The definition version decides how populateRow picks defaults: "0" for definitions
        // without a version attribute, otherwise the value that setSourceDetailsXml stamped.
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
        objectSelect.add(SELECT_ATTRIBUTE_DEFINITION);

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

        // No content makes bStdTemplate true, and content that is a Simulation makes bXmlTemplate
        // true; both read the structure through SimulationStructure. Any other content is expanded
        // through the template content, activity and referenced content relationships.
        String strContentId = getContentId(context);

        if (strContentId == null) {
            bStdTemplate = true;
            strContentId = "";
        } else {
            DomainObject domTemplate = new DomainObject(strContentId);
            bXmlTemplate = domTemplate.isKindOf(context, TYPE_SIMULATION);
        }

        if (!bStdTemplate && !bXmlTemplate) {
            sortName1 = (MapList) super.getRelatedObjects(context, busParam.toString(), "*",
                    objectSelect, relSelect, false, true, (short) 0, null, null, 0);
        } else {
            SimulationStructure structureTemplate = new SimulationStructure(strContentId, true);
            structureTemplate.setSelects(relSelect, objectSelect);
            sortName1 = structureTemplate.getsortedList(context);
        }

        // Options table of the definition, created only in memory if missing; getXmlObject returns
        // null when it is null, and rows then take their defaults.
        Element root = this.getXmlOptions(context, false);

        int cnt = 0;
        String tname = "";

        // When building rows for instantiation, dummy documents left by an earlier session are
        // deleted first: those listed in the admin property and the one named by the dummyDoc
        // element.
        if (bInst) {
            deleteDocForTemplateInstantiate(context, true);
            deleteSimDocTemplateDummyDoc(context, "dummyDoc", false);
        }

        MapList Maptable = new MapList();

        // fillContentsInMap fills this with the referenced documents of all contents, keyed by
        // document id. They are shown once, as the Content section of the first object.
        HashMap multipleRefDocIds = new HashMap();
        int rowId = 0;

        HashMap tempPolicy   = null;

        String col_value   = "";

        Map<String, MapList> objectId2OwnedContentNameListMap = new HashMap<String, MapList>();
        // Activity data objects of all activities, keyed by object id, shown as the DataContent
        // section of the first object.
        Map<String, HashMap> actDataMap = getActDataMap(context, sortName1);
        boolean updateAccess = false;

        fillContentsInMap(context, sortName1, objectId2OwnedContentNameListMap, multipleRefDocIds, updateAccess);

        StringList activityPolicyChoices = null;

        // One block of rows per content object, in structure order. The first block (cnt 0) is the
        // template content itself and keeps its options under object id "0"; the others use their
        // workflow id.
        Iterator it1 = sortName1.iterator();
        while (it1.hasNext()) {

            Map obj1 = (Map) it1.next();
            String sid = (String) obj1.get("id");
            String stitle = (String) obj1.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
            tname = (String) obj1.get("type");
            String desc = (String) obj1.get("description");

            MapList listAllContentObjects = (MapList) objectId2OwnedContentNameListMap.get(sid);

            // The sequence "0" matches an object element with id 0, or one with no id, through the
            // fallback in getXmlObject.
            String sequence = "0";
            if (cnt != 0) {
                sequence = (String) obj1.get("workflowid");
            }

            Element objXML1 = getXmlObject(root, sequence, false);

            Map xmlMap = null;
            Map groupMap = new HashMap();
            // rowId grows by one for every row added. The first object's group, Basic Information,
            // Title, Description and Policy rows therefore get ids 0 to 4, the positions where
            // instantiate reads the title (2) and the policy (4).
            groupMap.put("id", Integer.toString(rowId++));
            groupMap.put("level", "0");

            String strIsSimActivity = (String) obj1.get(SELECT_IS_KIND_OF_SIMULATION_ACTIVITY);

            String strIsVersionedDoc = (String) obj1.get(SELECT_IS_KIND_OF_SIMULATION_DOC_VERSIONED);
            String strIsNonVersionedDoc = (String) obj1
                    .get(SELECT_IS_KIND_OF_SIMULATION_DOC_NON_VERSIONED);

            String strIsSimFolder = (String) obj1.get(strIsFolder);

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

            // The first object's row is titled with its type, and the others "Activity n" by
            // position; title_display always shows the object's own Title attribute.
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

            // A policy given by the caller fixes the choice: the row becomes view-only and not
            // editable in PS, is marked modified, and populateRow is not called for it.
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
                // Otherwise the default comes from the stored B/Policy option, then from the
                // policies recorded by setSourceDetailsXml (read once into tempPolicy), then from
                // the first policy the user may use for the type.
                constObj = SimulationUtil.getXmlOption(objXML1, "B", "Policy", false);
                if (constObj != null) {
                    defPolicy = constObj.getChildTextTrim("value");
                }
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
                if (chkDefpolicy)
                    defPolicy = (String) choices.get(0);
                populateRow(context, xmlMap, defPolicy, constObj, bInst, true, tname, false, false,
                        strVersion);
            }
            // The display names are admin translations of the policy names in the session
            // language, in the same order as the choices.
            choices_display = UINavigatorUtil.getAdminI18NStringList("Policy",
                    choices, strLanguage);

            xmlMap.put("choices", choices);
            xmlMap.put("choices_display", choices_display);

            Maptable.add(xmlMap);

            // Access, activity data and referenced content rows are built only under the first
            // object.
            if (cnt == 0) { // For process only

                // The Access row appears only when assignContent stored access entries. Its
                // default is the first value of the TemplateAccess range, and it gets the row id
                // that comes next.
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

            // Simulation group rows are added only when instantiating and the object's type is
            // exactly "Simulation".
            if (bInst && "Simulation".equals(tname)) {
                rowId = addSimulationGroup(context, rowId, Maptable);
            }

            // Next come the object's attribute group rows, then its owned content rows, then the
            // attribute rows of each owned document.
            rowId = addAttributeInfoRows(context, rowId, (String) obj1.get("id"), null, objXML1,
                    Maptable, bInst, strVersion);

            rowId = addOwnedContentRows(context, obj1, listAllContentObjects, rowId, objXML1,
                    Maptable, bInst);

            rowId = addDocumentAttributeRows(context, listAllContentObjects, rowId, objXML1,
                    Maptable, bInst, strVersion);

            // Parameters are stored as XML in the Parameters attribute, and the ParameterList
            // table yields one map per parameter.
            String paramValue = (String) obj1.get(SELECT_ATTRIBUTE_PARAMETERS);
            MapList paramstable = XmlTableUtil.getTableObjectList(
                    XmlTableUtil.getTable(XmlTableUtil.toDocument(paramValue), "ParameterList"));
            // The Parameters header is added only if the list is non-empty.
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
                    // ioMode normalizes the parameter mode, for example both becomes InputOutput,
                    // and populateRow uses it as the last part of the property key.
                    xmlMap.put("ioMode", getUniformIOMode(stPmode));

                    // A value written as an expression starting with ${ is shown as the expression
                    // instead of the stored value.
                    if (stExpression != null && stExpression.startsWith("${")) {
                        paramValue = stExpression;
                    } else {
                        paramValue = stPvalue;
                    }

                    String chooser_value = "";

                    if (stPtype1 != null && (stPtype1.length() > 0)) {
                        // Object parameters become chooser rows. The stored value is passed to
                        // getToSideObjInfo, which yields the connected object's id, physical id,
                        // type and VPM kind.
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
                                // Objects of VPM kind get usage, discipline, and a category
                                // (Simulation, Product, Representation or Reference), tested in
                                // that order with the first kind that matches winning, plus
                                // modeler and core types. Other objects get their base type and
                                // physical id.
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
                                // chooser_value_orig keeps the stored value, while the row value,
                                // and the value passed to populateRow, becomes the resolved object
                                // id.
                                xmlMap.put("chooser_value_orig", paramValue);
                                paramValue = chooser_value;

                            } else {
                                // When no object can be resolved, the row shows an empty chooser.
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
                    // The parameter's own description replaces the one set for chooser rows.
                    xmlMap.put("description", stPdescr);

                    // Limit lists the allowed values, one per line; for example "a\n b " gives the
                    // choices [a, b].
                    if (stPlimit != null && stPlimit.trim().length() > 0) {
                        String limit[] = stPlimit.split("\n");
                        choices = new StringList(limit.length);
                        for (int i = 0; i < limit.length; i++) {
                            choices.add(limit[i].trim());
                        }
                        xmlMap.put("choices", choices);
                    }

                    // Parameter options are looked up by type P and the parameter name.
                    constObj = SimulationUtil.getXmlOption(objXML1, "P", stPname, false);

                    populateRow(context, xmlMap, paramValue, constObj, bInst, false, tname, false,
                            false, strVersion);

                    xmlMap.put("objectId", sid);
                    Maptable.add(xmlMap);
                }
            }

            String strRouteOpt = SimulationUtil.getI18NString(context,
                    "smaSimulationCentral.Route.RouteOptions");

            // If the message key has no translation, the key itself comes back, so a fixed English
            // label is used instead.
            if ("smaSimulationCentral.Route.RouteOptions".equalsIgnoreCase(strRouteOpt)) {
                strRouteOpt = "Route Options";
            }

            xmlMap = new HashMap();
            xmlMap.put("id", Integer.toString(rowId++));
            xmlMap.put("level", "1");
            xmlMap.put("title", "Route Selection");
            xmlMap.put("title_display", strRouteOpt);
            Maptable.add(xmlMap);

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

                // Each route connected to the object in either direction gets one row named after
                // the route, with option type R.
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

            // Execution rows depend on the object's kind: file update options for versioned
            // documents, activity and per-step options for activities, and process options for
            // anything that is neither kind of document.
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

        // Target Location rows are added only when instantiating from a template whose content is
        // a Simulation.
        if (bInst && bXmlTemplate) {
            rowId = addTargetLocation(context, rowId, Maptable);
        }
        return Maptable;

    }

  // Builds only the object rows, the first object's activity data rows and the owned content rows,
  // using the same structure source as getOptions. resetContent also removes leftover dummy
  // documents.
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
    boolean selIsStudy = (actualContentId == null);
    boolean templateIsStudy = false;
    if (!selIsStudy) {
      DomainObject content = new DomainObject(actualContentId);
      if (content.isKindOf(context, SimulationConstants.TYPE_SIMULATION)) {
        templateIsStudy = true;
      }
    } else {
      actualContentId = "";
    }
    if (selIsStudy || templateIsStudy) {
      SimulationStructure simSt = new SimulationStructure(actualContentId, true);
      simSt.setSelects(relSelect, objectSelect);
      relatedTemplateContent = simSt.getsortedList(context);
    } else {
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
      // Here the dummy element's name is the user name with whitespace removed, while getOptions
      // passes dummyDoc.
      deleteSimDocTemplateDummyDoc(context, context.getSession().getUserName().replaceAll("\\s+", ""), false);
    }
    // maxLevel is the running row id, passed through addActDataContent and addOwnedContentRows and
    // returned by each.
    int maxLevel = 0;
    // Counts the content objects handled so far; the first one is the template content itself.
    int activityIndex = 0;
    MapList relatedToDocMapList = null;
    // Get all DocId's corresponding to Content Objects object_id->relatedDocId map is prepared.
    Map<String, MapList> objectToAllDocId2FolderDocListMap = new HashMap<String, MapList>();
    fillContentsInMap(context, relatedTemplateContent, objectToAllDocId2FolderDocListMap,
        new HashMap<String, HashMap>(), false);

    Map actDataMap = getActDataMap(context, relatedTemplateContent); // Map to store the Details of Act Data
                                                                     // connections.

    // Loops through all the objects connected to current Template.
    for (Iterator objItr = relatedTemplateContent.iterator(); objItr.hasNext();) {
      Map toContent = (Map) objItr.next();
      String sequenceNumber = "0";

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

      if (activityIndex == 0) {
        mpObject.put("title", title);
      } else {
        mpObject.put("title", "Activity " + activityIndex);
      }
      mpObject.put("title_display", title_display);
      detailsMapList.add(mpObject);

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

  // Reads back what setSourceDetailsXml stored. The first present of Simulation,
  // SimulationActivity, SimulationDocumentVersioned or SimulationDocumentNonVersioned gives one
  // id-to-policy entry, and each of its SimulationActivity children adds another. Errors are
  // printed, and the entries gathered so far are returned.
  private HashMap<String, String> initMapForTempContentIdsWithPolicy(Context context, HashMap<String, String> mapTemp) {
    HashMap<String, String> expandObjectsMapTemp = new HashMap<String, String>();
    Element root = null;
    Element eleActivity = null;
    try {
      root = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION).getRootElement();
      Element activity = null;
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

  // Adds a level 1 simGroup header and one level 2 row titled with the Simulation Study
  // attribute's name. instantiate writes that row's value into the attribute. Returns the next row
  // id.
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

  // Adds a level 0 Target Location row followed by a radio button row titled Select, and returns
  // the next row id.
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
    // Ids of documents already found as owned. Once a document is owned by one content object, a
    // later content object does not add it as referenced.
    StringList listForDeleteDocFolderId = new StringList();
    // Get all DocId's corresponding to Content Objects object_id->relatedDocId map is prepared.
    // e.g, ObjId1 => DocID1,DocId2,DocId3 ObjId2 => DocID4,DocId5
    for (Iterator iter = relatedTemplateContent.iterator(); iter.hasNext();) {
      Map mapTemp = (Map) iter.next();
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
        // For an owned document, resetContent keeps the referenced entry collected earlier but
        // marks it forceReadOnly; otherwise that entry is dropped. For example, a document
        // referenced under A and then owned under B ends up read-only or removed.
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
      if (objType.equals(TYPE_SIMULATION_ACTIVITY)) {
        id = (String) mapTemp.get(DomainConstants.SELECT_ID);

        // The schema names are resolved for each activity. Only objects of the PLMReference type
        // pattern connected through Activity Data are collected.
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
          // An object shared by several activities is described once, from the first activity that
          // reaches it.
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

            // Objects of VPM kind also get usage, discipline, and a category tested from the most
            // specific kind down to the plain reference.
            boolean isVPM = Boolean.parseBoolean((String) mapTemp1.get(SELECT_IS_KIND_OF_VPM));
            if (isVPM) {
              tempMap.put("isVPMObject", TRUE);

              DomainObject docObj = new DomainObject(objectId);
              String vpmUsage = docObj.getAttributeValue(context, SIMULATION_VPMusage);
              String vpmDiscipline = docObj.getAttributeValue(context, SIMULATION_VPMDiscipline);

              tempMap.put("DocVpmUsage", vpmUsage);
              tempMap.put("DocVpmDiscipline", vpmDiscipline);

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
    // Without a list of new simulation objects, the ids come from the structure list: the dummy
    // template document's id plus the id of each entry.
    if (newSimObjsMapList == null) {
      newSimObjsMapList = new ArrayList<String>(getSIMIdNWFIdMap(dummyTemplateDoc.getId(context), simGroupsMapList)
          .keySet());
    }

    DomainObject slmDocSource = new DomainObject(sourceDocId);
    DomainObject slmDocTarget = new DomainObject(targetDocId);
    // The replacement must exist and be the same kind of document as the source. For VPM sources,
    // usage and discipline must also match; otherwise a localized mismatch error is thrown.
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

    // Sub-folders and categories under the new simulation objects; only their referenced content
    // connections are moved.
    ArrayList<String> listOfContainerIds = getContainerIdsInEachSIMULATION(context, newSimObjsMapList);

    String busPattern =
        SlmUtil.getCommaSeparatedStringForStringArray(new String[] { RELATIONSHIP_SIMULATION_INPUT,
            RELATIONSHIP_SIMULATION_OUTPUT, RELATIONSHIP_SIMULATION_CONTENT_REFERENCED });
    StringList busSelects = new StringList();
    busSelects.add(DomainConstants.SELECT_ID);
    StringList connSelects = new StringList();
    connSelects.add("id[connection]");
    connSelects.add("name[connection]");

    // Objects that point at the source document over input, output or referenced content, one
    // level on the to side, with each connection's id and name.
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

      // Referenced content from a container is moved: the old connection is removed and a new one
      // made to the target. Input and output connections from new simulation objects get an extra
      // connection to the target, and the old one is kept.
      if ((listOfContainerIds.contains(objectId)) && (RELATIONSHIP_SIMULATION_CONTENT_REFERENCED.equals(relationShip))) {
        // reconnect the container to the new doc
        DomainRelationship.disconnect(context, (String) busMap.get("id[connection]"));

        StringBuilder refCmd = new StringBuilder();
        refCmd.setLength(0);
        refCmd.append("connect bus " + "$1").append(" relationship " + "$2").append(" to " + "$3").append(" preserve ");
        // strDocIdSource holds the target document's object id, as SlmUtil returns it.
        MqlUtil.mqlCommand(context, refCmd.toString(), new String[] { objectId, relationShip, strDocIdSource });
      }
      if (newSimObjsMapList.contains(objectId)
          && (RELATIONSHIP_SIMULATION_OUTPUT.equals(relationShip) || RELATIONSHIP_SIMULATION_INPUT.equals(relationShip))) {
        // connecting all object Ids with simulation Doc
        StringBuilder datCmd = new StringBuilder();
        datCmd.setLength(0);
        datCmd.append("connect bus " + "$1").append(" relationship " + "$2").append(" to " + "$3").append(" preserve ");
        MqlUtil.mqlCommand(context, datCmd.toString(), new String[] { objectId, relationShip, strDocIdSource });
      }
    }

    // For a given owner connection, the first data connection to the source is replaced by one to
    // the target that keeps the same relationship UUID. If there is none, the UUID of the process
    // object's Simulation Data connection to the source is used.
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
    ArrayList<String> containerListId = new ArrayList<String>();
    String busPattern = SlmUtil.getCommaSeparatedStringForStringArray(new String[] { RELATIONSHIP_SIMULATION_SUB_FOLDER,
        RELATIONSHIP_SIMULATION_CATEGORY });
    StringList busSelects = new StringList();
    busSelects.add(SELECT_ID);
    // All levels below each object are expanded, so nested sub-folders and categories are
    // included.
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

    // The Content header is added only when there are referenced documents. Their rows use option
    // type C and look options up by data connection UUID.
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

    // The DataContent header is added only when there is activity data. Its rows use option type D
    // and skip the UUID lookup.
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

	/**
	 * Using XmlTable format builds the list of Business document contexts.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param contexts
	 *            Map of Business objectsL Key is the document's OID, Value is
	 *            the map of the document's properties.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            Document's xml options.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @param bSync
	 *            Flag that tells if we are supposed to do Business Objects
	 *            sync-up.
	 * @return The updated row index within the xml table.
	 * @throws Exception
	 */
	private int addExternalContentRows(Context context, Map contexts, int idx, Element xmlOptions, MapList dataList,
			boolean bEditData, boolean bSync, String strImageMap, String strTemplateId) throws Exception {
		Vault vault = context.getVault();

		String docID = null, name = null, title = null, description = null, type = null;

		// for each document, create a row in a Map.
		for (Iterator i = contexts.keySet().iterator(); i.hasNext();) {
			Map contextData = new HashMap();
			HashMap allData = (HashMap) contexts.get(docID = (String) i.next());

			contextData.put("id", Integer.toString(idx++));
			contextData.put("level", "2");
			title = (String) allData.get("DocTitle");
			name = (String) allData.get("DocName");
			type = (String) allData.get("DocType");
			String physicalId = (String) allData.get("physicalid");
			description = (String) allData.get("DocDescription");

			// set base type
			String baseType = FrameworkUtil.getBaseType(context, type, vault);

			contextData.put("datatype", "chooser");

			// store all attribute values
			contextData.put("description", description);
			contextData.put("value", docID);
			contextData.put("type", baseType);
			contextData.put("chooser_physicalid", allData.get("physicalid"));
			contextData.put("name", allData.get("name"));
			contextData.put("revision", allData.get("revision"));

			// store VPM extra attributes if exists
			if (Boolean.parseBoolean((String) allData.get("isVPMObject"))) {
				if (title == null || title.length() == 0) {
					String externalId = (String) allData.get("externalID");
					if (externalId != null && externalId.length() > 0) {
						title = externalId;
					}
				}

				String usageType = (String) allData.get("DocVpmUsage");
				String discipline = (String) allData.get("DocVpmDiscipline");

				contextData.put("chooser_vpm_type", (String) allData.get("DocVpmType"));
				contextData.put("chooser_vpm_usage", usageType);
				contextData.put("chooser_vpm_discipline", discipline);

				List modelerAndCoreType = SlmUtil.getDicoModelerTypeAndCoreType(type);
				if (modelerAndCoreType != null && modelerAndCoreType.size()  == 2){
					contextData.put("chooser_modeler_type",  modelerAndCoreType.get(0));
					contextData.put("chooser_core_type", modelerAndCoreType.get(1));
				}
			}

			// The row title falls back to the document name and is also the last key used to look
			// up the option.
			String label = title;
			if (label == null || label.length() == 0) {
				label = name;
			}
			contextData.put("title", label);
			contextData.put("syncAssist", "content");

			// get impact relationship type
			String impactType = (String) allData.get("DocImpactRel");

			// Option type C for referenced content and D for activity data, chosen by bSync.
			String ioMode = (bSync) ? "C" : "D";

			// ioMode is set only when the document data has an impact relationship, and then feeds
			// the property key in populateRow.
			if (impactType != null) {
				contextData.put("ioMode", getUniformIOMode(impactType));
			}

			// xmlOptions cannot be used to identify multiple same name external
			// content.
			Element option = null;
			// Lookup order: the data connection UUIDs between the template and the document
			// (referenced content only), then the physical id, then the title; the first hit wins.
			if (bSync) {
				Iterator itr = SlmUtil.getConnUUIDsUsingObjId(context, templateId, docID,
						RELATIONSHIP_SIMULATION_DATA, null).iterator();
				while (itr.hasNext()) {
					String connid = (String) itr.next();
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, connid, false);
					if (option != null) 
						break;
				}
			}
			if (option == null) {
				option = SimulationUtil.getXmlOption(xmlOptions, ioMode, physicalId, false); 
			}
			if (option == null) { 
				option = SimulationUtil.getXmlOption(xmlOptions, ioMode, title, false);
			}

			// strImageMap carries the template type and strTemplateId the definition version, as
			// addRefContent and addActDataContent pass them.
			populateRow(context, contextData, docID, option, bEditData, false, strImageMap, false,
					false,strTemplateId);

			// Rows with an id show the title or the object's display name and keep the id as
			// chooser_value_orig. instantiate compares that with the entered value to detect a
			// replacement.
			if (docID.length() > 0) {
				String t = (title != null && title.length() > 0) ? title : SimulationUtil.getObjectDisplayName(context, docID);
				
				contextData.put("value_display",t);
				contextData.put("description", description);
				contextData.put("chooser_value_orig", docID);
			}

			dataList.add(contextData);
		}

		return idx;
	}

	/**
	 * Using XmlTable format builds the list of Document Attributes contexts.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param contexts
	 *            List of the documents whose owned contents are taken.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            Document's xml options.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @return The updated row index within the xml table.
	 * @throws Exception
	 */
	private int addDocumentAttributeRows(Context context, MapList contexts, int idx, Element xmlOptions,MapList dataList, boolean bEditData, String strTemplateId) throws Exception {
		String docID = null;
		String docTitle = null;
		// filterOwnedContents gives a map from document id to title. Passing the title makes
		// addAttributeInfoRows label the groups DocumentAttributes.
		Map filteredContext = SimulationUtil.filterOwnedContents(contexts);
		for (Iterator iter = filteredContext.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			docID = (String) entry.getKey();
			docTitle = (String) entry.getValue();
			idx = addAttributeInfoRows(context, idx, docID, docTitle, xmlOptions, dataList, bEditData, strTemplateId);
		}
		return idx;
	}

	/**
	 * Adds a section row per attribute group of the object and a row per
	 * attribute of these groups.
	 */
	private int addAttributeInfoRows(Context context, int idx, String objectId, String title, Element xmlOptions,
			MapList dataList, boolean bEditData, String imageMapString) throws FrameworkException, Exception {
		String type;
		
		DomainObject object = new DomainObject();
		object.setId(objectId);
		type = object.getType(context);

		// AttributeGroupEntity yields a flat table in which level 1 rows are attribute groups and
		// level 2 rows are their attributes.
		AttributeGroupEntity entity = new AttributeGroupEntity(objectId);
		MapList list = entity.getAttributeGroupsTable(context);

		for (int i = 0, c = list.size(); i < c; i++) {
			Map map = (Map) list.get(i);
			String level = (String) map.get("level");

			if ("1".equals(level)) {
				// Group rows keep the id from the table instead of a running number, but idx is
				// still advanced for them.
				String id = (String) map.get("id");
				String group = (String) map.get("title");
				Map contextData = new HashMap();
				contextData.put("id", id);
				idx++;
				contextData.put("level", "1");
				contextData.put("icon", "../common/images/smaIconSimType.gif");
				// With a document title, the group shows as title:group under DocumentAttributes,
				// otherwise as Attributes. instantiate uses these titles as the group that decides
				// where values go.
				if (title != null && title.length() > 0) {
					contextData.put("title_display", title + ":" + group);
					contextData.put("title", "DocumentAttributes");
				} else {
					contextData.put("title_display", group);
					contextData.put("title", "Attributes");
				}
				// An image attached to the group, if any, is passed on by physical id and name.
				StringList physicalIdName = SimulationUtil.getImageIdName(context, id);
				if (physicalIdName != null) {
					String physicalid = (String) physicalIdName.get(0);
					String name = (String) physicalIdName.get(1);
					contextData.put("image_physicalid", physicalid);
					contextData.put("image_name", name);
				}
				dataList.add(contextData);
			}

			if ("2".equals(level)) {
				Map dynamic = new HashMap();
				dynamic.put("id", Integer.toString(idx++));
				dynamic.put("level", "2");
				dynamic.put("ioMode", getUniformIOMode((String) map.get("inputoutput")));

				String name = (String) map.get("title");

				dynamic.put("title", name);
				dynamic.put("syncAssist", "Attribute");

				String dataType = (String) map.get("datatype");
				String valueType = (String) map.get("valuetype");

				dynamic.put("datatype", dataType);
				dynamic.put("valuetype", valueType);
				// documentId tells editOptions and instantiate which owned document an attribute
				// belongs to.
				if (title != null && title.length() > 0) {
					dynamic.put("documentId", objectId);
				}
				dynamic.put("description", (String) map.get("description"));

				// Choices and their display values arrive newline-separated and are trimmed one by
				// one.
				String choices = (String) map.get("choices");
				if (choices != null) {
					String[] strValues = choices.split("\n");
					StringList choiceStringList = new StringList(strValues.length);
					for (int strIndx = 0; strIndx < strValues.length; strIndx++) {
						choiceStringList.add(strValues[strIndx].trim());
					}
					dynamic.put("choices", choiceStringList);
				}

				String choicesDisplay = (String) map.get("choicesDisplayList");
				if (choicesDisplay != null) {
					String[] choicesDisplayStrValues = choicesDisplay.split("\n");
					StringList choicesDisplayStringList = new StringList(choicesDisplayStrValues.length);
					for (int strIndx = 0; strIndx < choicesDisplayStrValues.length; strIndx++) {
						choicesDisplayStringList.add(choicesDisplayStrValues[strIndx].trim());
					}
					dynamic.put("choices_display", choicesDisplayStringList);
				}

				// A missing mandatory flag becomes false. In version-0 definitions populateRow
				// reads "true" to force edit compulsory.
				String isMandatory = (String) map.get("mandatory");
				if (isMandatory == null || isMandatory.length() == 0) {
					isMandatory = FALSE;
				}

				dynamic.put("mandatory", isMandatory);

				String minimum = (String) map.get("minimum");
				String maximum = (String) map.get("maximum");
				minimum = (minimum == null) ? "" : minimum;
				maximum = (maximum == null) ? "" : maximum;
				dynamic.put("minimum", minimum);
				dynamic.put("maximum", maximum);

				String value = (String) map.get("value");

				// Object attributes use option type A. For document attributes, each data
				// connection UUID to the document is tried as the option type. After the loop,
				// ioMode holds the last UUID tried, or A if there was none, and that value is used
				// for the name lookup.
				String ioMode = "A";
				Element option = null;
				if (title != null && title.length() > 0) {
					Iterator itr = SlmUtil.getConnUUIDsUsingObjId(context, templateId, objectId,
							RELATIONSHIP_SIMULATION_DATA, null).iterator();
					while (itr.hasNext()) {
						String connid = (String) itr.next();
						ioMode = connid;
						option = SimulationUtil.getXmlOption(xmlOptions, ioMode, name, false);
						if (option != null) {
							break;
						}
					}
				}
				if (option == null)
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, name, false);

				populateRow(context, dynamic, value, option, bEditData, false, type, false, false,
						imageMapString);

				dataList.add(dynamic);
			}

		}

		return idx;
	}

	/**
	 * Using XmlTable format builds the list of Owned Document contexts of the
	 * simulation template.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param attachmentDefinitions
	 *            The attachments definitions from the Templates-Attrs object.
	 * @param contexts
	 *            List of owned-document's id's.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            Document's xml options.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @return The updated row index within the xml table.
	 * @throws Exception
	 */
	private int addOwnedContentRows(Context context, Map attachmentDefinitions, MapList contexts, int idx,
			Element xmlOptions, MapList dataList, boolean bEditData) throws Exception, FrameworkException {
		boolean isOwnedContentShown = false;

		// build this section.

		String objectId = (String) attachmentDefinitions.get("id");

		DomainObject owner = DomainObject.newInstance(context, objectId);

		String docID = null, title = null, type = null, description = null, physicalId = null, docContentRel = null;

		// Owned content options use type O. The header is added once, before the first owned
		// document.
		String ioMode = "O";

		for (Iterator itr = contexts.listIterator(); itr.hasNext();) {
			HashMap allData = (HashMap) itr.next();
			docID = (String) allData.get("DocID");
			docContentRel = (String) allData.get("DocContentRel");
			String docImpactRel = (String) allData.get("DocImpactRel");

			if (RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(docContentRel)) {
				// we want to show the header the FIRST time we find the
				// relationship
				if (!isOwnedContentShown) {
					isOwnedContentShown = true;
					// get the section name
					String section = SimulationUtil.getI18NString(context,
							"smaSimulationCentral.Template.OwnedContentLabel");
					Map sectionHeaderMap = new HashMap();
					sectionHeaderMap.put("id", Integer.toString(idx++));
					sectionHeaderMap.put("level", "1");
					sectionHeaderMap.put("title", "OwnedContent");
					sectionHeaderMap.put("title_display", section);
					dataList.add(sectionHeaderMap);
				}

				// store the document information
				Map contextData = new HashMap();
				contextData.put("id", Integer.toString(idx++));
				contextData.put("level", "2");
				title = (String) allData.get("DocTitle");
				type = (String) allData.get("DocType");
				description = (String) allData.get("DocDescription");
				physicalId = (String) allData.get("physicalid");
				contextData.put("datatype", "owned_chooser");
				contextData.put("description", description); // store
																// the
																// description
																// for
																// edit
																// mode.
				contextData.put("value", docID);
				contextData.put("ioMode", getUniformIOMode(docImpactRel));
				contextData.put("chooser_doc_type", type);
				contextData.put("chooser_physicalid", allData.get("physicalid"));

				// The title falls back to the document name and is the last lookup key.
				if (title == null || title.length() == 0) {
					title = (String) allData.get("DocName");
				}

				contextData.put("title", title);

				Element option = null;

				// find the translation
				Iterator connIds = SlmUtil.getConnUUIDsUsingObjId(context, templateId, docID,
						RELATIONSHIP_SIMULATION_DATA, null).iterator();
				while (connIds.hasNext()) {
					String connid = (String) connIds.next();
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, connid, false);
					if (option != null) 
						break;
				}

				if (option == null) {
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, physicalId, false);
				}

				// if unable to find the translation, try with the title.
				if (option == null) {
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, title, false);
				}
				contextData.put("syncAssist", "content");
				
				// getVersion is called for each document row, so the definition attribute is read
				// and parsed each time.
				String strTemplateId = getVersion(context, templateId);

				populateRow(context, contextData, docID, option, bEditData, false,owner.getType(context), 
						false, false,strTemplateId);
				
				contextData.put("chooser_value_orig", docID);

				String action = (String) contextData.get("action");
				// An editable owned document gets a dummy copy whose id is recorded in the admin
				// property. instantiate takes DummyDoc from this row as the document edited during
				// instantiation.
				if (bEditData && doesThisActionCorrespondsToEdit(action)) {
					Map dummyDoc = createDummyDocForTempInstantiation(context, docID, title);
					contextData.put("DummyDoc", dummyDoc.get("id"));
					contextData.put("DummyDocType", dummyDoc.get("type"));
				}

				dataList.add(contextData);
			}
		}

		return idx;
	}

	/**
	 * Using XmlTable format builds the list of File execution options for the
	 * simulation template.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param strAttributes
	 *            Id of the object whose latest versioned documents are listed.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            File's xml options.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @return The updated row index within the xml table.
	 */
	private int addFileUpdateOptions(Context context, String strAttributes, MapList dataList, int idx, Element xmlOptions, boolean bEditData, String strTemplateId) {
		try {

			String tempValue = "";
			String finalAMStr = "";

			DomainObject objVPLM = new DomainObject();
			HashMap finalVPLMMap = null;
			String displayName = "File Options";
			Map contextData = new HashMap();
			// The File Update header (option type F) is added even when the object has no
			// versioned documents.
			contextData.put("id", Integer.toString(idx++));
			contextData.put("level", "1");
			contextData.put("title", "File Update");
			contextData.put("title_display", displayName);
			dataList.add(contextData);
			if (strAttributes != null && !"".equals(strAttributes)) {
				objVPLM.setId(strAttributes);
				StringList sList1 = new StringList();
				sList1.add("id");
				sList1.add("attribute[Description]");
				sList1.add("attribute[Title]");
				String strRelType = SimulationUtil.getSchemaProperty(context, "relationship_LatestVersion");
				// Versioned documents reached over Latest Version, one row each, with view as the
				// starting action.
				MapList finalAMLList = objVPLM.getRelatedObjects(context, strRelType,
						TYPE_SIMULATION_DOC_VERSIONED, sList1, null, false, true, (short) 0, null, null, 0,
						null, null, null);
				for (Iterator iterator = finalAMLList.iterator(); iterator.hasNext();) {
					finalVPLMMap = new HashMap();
					Map relatedMap = (Map) iterator.next();
					if (!relatedMap.isEmpty()) {
						contextData = new HashMap();
						String objectId = (String) relatedMap.get("id");
						String configRespName = (String) relatedMap.get("attribute[Title]");
						String strConfigRespDescription = (String) relatedMap.get("attribute[Description]");
						contextData.put("id", Integer.toString(idx++));
						contextData.put("level", "2");
						contextData.put("datatype", "updateVersionedFile");
						contextData.put("action", "view");
						contextData.put("value_display", configRespName);
						contextData.put("value", "");
						contextData.put("chooser_value_orig", configRespName);
						contextData.put("type", TYPE_SIMULATION_DOC_VERSIONED);
						contextData.put("title", configRespName);
						contextData.put("description", strConfigRespDescription);
						Element file = SimulationUtil.getXmlOption(xmlOptions, "F", configRespName, false);
						String strEmxId = getVersion(context, templateId);
						// populateRow runs only when an F option exists; otherwise the row keeps
						// the view action and an empty value.
						if (file != null)
							populateRow(context, contextData, objectId, file, bEditData, false,
									TYPE_SIMULATION_DOC_VERSIONED, false, false,strEmxId);

						tempValue = (String) contextData.get("value");

						// If the stored option gave a value, the row shows that object's
						// description and keeps the document id as chooser_value_orig.
						if (null != tempValue && tempValue.length() > 0) {
							StringList slBusSelects1 = new StringList(1);
							slBusSelects1.add("description");
							objVPLM = new DomainObject(tempValue);
							Map modelObjectInfo = objVPLM.getInfo(context, slBusSelects1);
							contextData.put("value", finalAMStr);
							contextData.put("value_display", finalAMStr);
							contextData.put("description",
									modelObjectInfo.get("description"));
							contextData.put("chooser_value_orig", objectId);
						}

						dataList.add(contextData);
					}
				}
				// contextData is the last row built, so the edit decision uses the last document's
				// action.
				String action = (String) contextData.get("action");
				// Check if the datalist is not empty and edit mode is true than
				// create a dummy doc and Add the dummy doc
				if (!finalAMLList.isEmpty() && bEditData && doesThisActionCorrespondsToEdit(action)) {
					dummyDOCid = cloneSimulationVersionedDocument(context, strAttributes, strTemplateId);
					// getting xml definition
					Document modelDefinition = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
					if(modelDefinition != null) {
						Element dummyDocElement = new Element("dummyDoc");
						dummyDocElement.addContent(dummyDOCid);
						modelDefinition.getRootElement().addContent(dummyDocElement);
					} else {
						Element dummyDocElement = new Element("dummyDoc");
						dummyDocElement.addContent(dummyDOCid);
						dummyDocElement.addContent(dummyDocElement);
					}
					// now commit this change.
					XmlTableUtil.setDocument(context, templateId, ATTRIBUTE_DEFINITION, modelDefinition);
				}
			}
		} catch (Exception e) {
			// Any failure is printed, and the row id reached so far is returned.
			System.out.println("ERROR :In retrieving Template File Options");
			e.printStackTrace();
		}
		return idx;

	}

	/**
	 * add range-based execution option row to the model defintion Xml Datama.
	 * 
	 * @param context
	 *            . The context.
	 * @param dataList
	 *            . The xml option list.
	 * @param count
	 *            . the new row's id.
	 * @param strOptions
	 *            . the execution options xml var-exp.
	 * @param bEditData
	 *            . Flag that tells whether this is edit mode or not.
	 * @param id
	 *            . the option unique xml value.
	 * @param label
	 *            . the option label for this value.
	 * @param imgId
	 *            . name of the range whose values are the option's choices.
	 * @param imgName
	 *            . the value passed on to the row.
	 * @param optionsDisplayName
	 *            . the type passed on to the row.
	 * @return the updated row id.
	 */
	public static int addRangeExecuteOptions(Context context, MapList dataList, int count, Element strOptions,
			boolean bEditData, String id, String label, String imgId, String imgName, String optionsDisplayName,
			boolean isParallelStep, String strAttribStep, int StepItrator, String strTemplateId) throws Exception {
		// Adds one level 2 ExecOpt row whose choices are the values of the range named by imgId,
		// with their translations, and returns the next row id.
		Map contextData = new HashMap();

		contextData.put("id", Integer.toString(count++));
		contextData.put("level", "2");
		contextData.put("title", id);
		contextData.put("title_display", label);
		contextData.put("datatype", "string");
		contextData.put("syncAssist", "ExecOpt");
		StringList range = new StringList(); 
		range = SimulationUtil.getRangeList(context, imgId);
		StringList i18nRange = new StringList();
		i18nRange = SimulationUtil.getI18NRangeList(context, range, imgId);
		contextData.put("choices", range);
		contextData.put("choices_display", i18nRange);
		contextData.put("syncAssist", "ExecOpt");
		Element data = null;
		// Step options sit under the step element with the step id. In edit mode, stepIndex lets
		// instantiate find the same step in the copy by position.
		if (isParallelStep) {
			if (bEditData) {
				contextData.put("stepIndex", StepItrator);
			}

			data = getStepXmlOption(strOptions, strAttribStep, "E", id, false);
		} else {
			data = SimulationUtil.getXmlOption(strOptions, "E", id, false);
		}
		populateRow(context, contextData, imgName, data,
				bEditData, false, optionsDisplayName,
				false, false,strTemplateId);

		dataList.add(contextData);

		return count;
	}
	
	public static int addDRMs(Context context, MapList dataList, int count, Element strOptions,
			boolean bEditData, String id, String label, String imgId, String imgName, String optionsDisplayName,
			boolean isParallelStep, String strAttribStep, int StepItrator, String strDrmXml, String strTemplateId) throws Exception {
		Map contextData = new HashMap();

		contextData.put("id", Integer.toString(count++));
		contextData.put("level", "2");
		contextData.put("title", id);
		contextData.put("title_display", label);
		contextData.put("datatype", "string");
		contextData.put("syncAssist", "ExecOpt");
		StringList range = new StringList(); 
		StringList i18nRange = new StringList();
		
		// use the range of choices defined in the model definition
		try {
			// The choices come from the Drm elements of strDrmXml; the default drm string yields
			// the single entry fiper.
			Document d = XmlTableUtil.toDocument(strDrmXml);
			List c = d.getRootElement().getChildren("Drm");
			for (int drmIndx = 0; drmIndx < c.size(); drmIndx++) {
				Element drmElement = (Element) c.get(drmIndx);
				range.add(drmElement.getAttributeValue("name"));
				i18nRange.add(drmElement.getAttributeValue("name"));
			}
		}  
		catch (Exception exception)  {
			// no usable definition: the default range is used below
		}
		
		// If nothing could be parsed, the DRM range list and its translations are used instead.
		if(i18nRange.isEmpty()){
			range = SimulationUtil.getRangeList(context, "DRM");
			i18nRange = SimulationUtil.getI18NRangeList(context, range, "DRM");
		}
		else {
			// Known DRM names get translated labels, while the value list keeps the raw names.
			if (i18nRange.contains("fiper")) {
				i18nRange.set(i18nRange.indexOf("fiper"), SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.DRM.fiper"));
			}
			if (i18nRange.contains("Lsf")) {
				i18nRange.set(i18nRange.indexOf("Lsf"), SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.DRM.Lsf"));
			}
		}
		
		contextData.put("choices", range);
		contextData.put("choices_display", i18nRange);
		
		contextData.put("syncAssist", "ExecOpt");
		Element data = null;
		if (isParallelStep) {
			if (bEditData) {
				contextData.put("stepIndex", StepItrator);
			}
			data = getStepXmlOption(strOptions, strAttribStep, "E", id, false);
		} else {
			data = SimulationUtil.getXmlOption(strOptions, "E", id, false);
		}
		populateRow(context, contextData, imgName, data,
				bEditData, false, optionsDisplayName,
				false, false, strTemplateId);
		dataList.add(contextData);
		return count;
	}

	/**
	 * add execution option's row to the model defintion Xml Datama.
	 * 
	 * @param context
	 *            . The context.
	 * @param count
	 *            . the new row's id.
	 * @param sID
	 *            . the option unique xml value.
	 * @param sAttribute
	 *            . the option label for this value.
	 * @param xmlOption
	 *            . the execution options xml var-exp.
	 * @param bEditMode
	 *            . Flag that tells whether this is edit mode or not.
	 * @param dataList
	 *            . The xml option list.
	 * @param attrValue
	 *            . the value passed on to the row.
	 * @param imgName
	 *            . the type passed on to the row.
	 * @return the updated row id.
	 */

	private int addTextOptionRow(Context context, int count, String sID, String sAttribute, Element xmlOption,
			boolean bEditMode, MapList dataList, String attrValue, String imgName, boolean isParallelStep,
			String strAttribStep, int StepItrator, String strTemplateId) throws Exception {
		// Same row layout as addRangeExecuteOptions but without choices, so the value is edited as
		// free text.
		Map map = new HashMap();
		Element option = null;

		map.put("id", Integer.toString(count++));
		map.put("level", "2");
		map.put("title", sID);
		map.put("title_display", sAttribute);
		map.put("datatype", "string");
		map.put("syncAssist", "ExecOpt");
		if (isParallelStep) {
			if (bEditMode) {
				map.put("stepIndex", StepItrator);
			}

			option = getStepXmlOption(xmlOption, strAttribStep, "E", sID, false);
		} else {
			option = SimulationUtil.getXmlOption(xmlOption, "E", sID, false);
		}
		populateRow(context, map,
				attrValue,
				option,
				bEditMode,
				false,
				imgName, false,
				false,
				strTemplateId);
		dataList.add(map);
		return count;
	}

	/**
	 * add an Activity execution types (FE,IR, Post, etc) to the xml rows.
	 * 
	 * @param context
	 *            The context.
	 * @param dataList
	 *            The list of rows.
	 * @param row
	 *            The next row index to add.
	 * @param xmlDefinition
	 *            The model/simulations xml definition.
	 * @param bEditData
	 *            Flag that tells whether the manager is in edit mode or not.
	 * @param activity
	 *            The activity whose execution will be added to the rows.
	 * @return the updated row id.
	 * @exception Exception
	 */

	private int addActivityExecutionOptions(Context context, MapList dataList, int row, Element xmlDefinition,
			boolean bEditData, SimulationActivity activity) throws Exception {
		// Delegates with isTemplate false and step lookup tied to bEditData. The template id, not
		// the definition version, is forwarded as the last argument.
		String strTemplateId = templateId;
		return addActExeOptHelper(context, dataList, row, activity, false, xmlDefinition, bEditData, false, strTemplateId);
	}

	private int addStepsExecutionOptions(Context context, MapList list, int rowId, Element srcElem, boolean remove, SimulationActivity instance) throws Exception {

		String skipDirection = SimulationUtil.getI18NString(context,	"smaSimulationCentral.Range.StepsExeOptAdvance.Skip");
		String pauseDirection = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.StepsExeOptAdvance.PauseBefore");
		String pauseDirection2 = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.StepsExeOptAdvance.PauseAfter");
		String timeoutTitle = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.Timeout");

		String sshContrl = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.SshControl");

		final String defaultIsExecutable = "true";
		final String defaultPauseBefore = "false";
		final String defaultPauseAfter = "false";
		final String defaultTimeout = "0";

		// iSeq is the step's position. It is stored as stepIndex so instantiate can find the same
		// step in the copy.
		int iSeq = -1;
		
		for (Iterator itr = instance.getStepsInfo(context).iterator(); itr.hasNext();) {
			iSeq++;

			Map workMap = (Map)itr.next();
			String stepId = (String)workMap.get("id");
			String stepName = (String)workMap.get("name");
			String extension = (String)workMap.get("extensionName");
			String logoName = SimulationUtil.getProperty(context, "emxFramework.smallIcon." + extension);

			// Missing step flags default to executable, no pauses, and a timeout of 0.
			String isExecutable = (String)workMap.get("isExecutable");
			if(isExecutable == null)
				isExecutable = defaultIsExecutable;

			String pauseBefore = (String)workMap.get("pauseBefore");
			if(pauseBefore == null)
				pauseBefore = defaultPauseBefore;

			String pauseAfter = (String)workMap.get("pauseAfter");
			if(pauseAfter == null)
				pauseAfter = defaultPauseAfter;

			String timeout = (String)workMap.get("timeout");
			if(timeout == null)
				timeout = defaultTimeout;

			{
				//Step
				Map aMap = new HashMap();
				aMap.put("id", Integer.toString(rowId++));
				aMap.put("level", "0");
				aMap.put("icon", "../common/images/" + logoName);
				aMap.put("title", "Step");
				aMap.put("title_display", stepName);
				// The Step row's id is the step id rather than a row number; editOptions reads it
				// back to locate the step element.
				aMap.put("id", stepId);  // override
				list.add(aMap);
			}
			{
				//Execution
				Map aMap;
				aMap = new HashMap();
				aMap.put("id", Integer.toString(rowId++));
				aMap.put("level", "1");
				aMap.put("title", "Execution");
				aMap.put("title_display", sshContrl);
				list.add(aMap);
			}

			HashMap optionMap = new HashMap();

			optionMap.put("isExecutable", isExecutable);
			optionMap.put("pauseBefore", pauseBefore);
			optionMap.put("pauseAfter", pauseAfter);
			optionMap.put("timeout", timeout);
			{
				StringList optionKeys = new StringList();
				optionKeys.add("isExecutable");
				optionKeys.add("pauseBefore");
				optionKeys.add("pauseAfter");
				optionKeys.add("timeout");

				Iterator optionItr = optionKeys.iterator();

				// Values stored under the step in the definition override the step's own values.
				while(optionItr.hasNext()) {
					String key = (String)optionItr.next();
					String value = null;
					Element aelem = getStepXmlOption(srcElem, stepId, "E", key, false);
					if(aelem != null) {
						Element bElem = aelem.getChild("value");
						if(bElem != null) {
							value = bElem.getText();
							optionMap.put(key, value);
						}
					}
				}
			}

			String version = getVersion(context, templateId);

			// The nested calls run innermost first, each returning the next row id: isExecutable,
			// pauseBefore and pauseAfter as range rows, then timeout as a text row. For example,
			// starting at 7 the rows get ids 7 to 10, and 11 is returned.
			rowId = addTextOptionRow(context, 
							addRangeExecuteOptions(context, list,
							  addRangeExecuteOptions(context, list,
							    addRangeExecuteOptions(context, list,
							      rowId, srcElem, remove, "isExecutable", skipDirection, "Disable", (String)optionMap.get("isExecutable"), instance.getTypeName(), true, stepId, iSeq, version),
							      srcElem, remove, "pauseBefore", pauseDirection, "PauseBefore", (String)optionMap.get("pauseBefore"), instance.getTypeName(), true, stepId, iSeq, version),
							      srcElem, remove, "pauseAfter", pauseDirection2, "PauseAfter", (String)optionMap.get("pauseAfter"), instance.getTypeName(), true, stepId, iSeq, version),
							      "timeout", timeoutTitle, srcElem, remove, list, (String)optionMap.get("timeout"), instance.getTypeName(), true, stepId, iSeq, version);

		}

		return rowId;
	}

	private int addProcessExecutionOptions(Context context, MapList list, int rowId, Element srcElem, boolean remove, Simulation instance, String version) throws Exception {
		
		String sshContrl = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.SshControl");
		{
			//Execution
			Map aMap;
			aMap = new HashMap();
			aMap.put("id", Integer.toString(rowId++));
			aMap.put("level", "1");
			aMap.put("title", "Execution");
			aMap.put("title_display", sshContrl);
			list.add(aMap);
		}

		String jobTitle = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.JobTitle");
		String jobDescription = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.JobDescription");
		String logLevel = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.LogLevel");
		String useFixedSeed = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.UseFixedSeed");
		String useFixedSeedVale = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.UseFixedSeedVale");

		String jobTitleValue = instance.getJobTitle(context);
		String jobDescriptionValue = instance.getJobDescription(context);
		// Defaults when the simulation has no setting: LogLevel Information, fixed seed false, and
		// an empty seed value.
		String logLevelValue = instance.getExecutionOptionFieldValue(context, "LogLevel", "", "Information");
		String useFixedSeedValue = instance.getExecutionOptionFieldValue(context, "modelUseFixedSeed", "", "false");
		String useFixedSeedValeValue = instance.getExecutionOptionFieldValue(context, "modelSeedValue", "", "");

		HashMap optionMap = new HashMap();

		optionMap.put("JobTitle", jobTitleValue);
		optionMap.put("JobDescription", jobDescriptionValue);
		optionMap.put("LogLevel", logLevelValue);
		optionMap.put("modelUseFixedSeed", useFixedSeedValue);
		optionMap.put("modelSeedValue", useFixedSeedValeValue);


		StringList optionKeys = new StringList();
		optionKeys.add("JobTitle");
		optionKeys.add("JobDescription");
		optionKeys.add("LogLevel");
		optionKeys.add("modelUseFixedSeed");
		optionKeys.add("modelSeedValue");

		Iterator optionItr = optionKeys.iterator();

		// Values stored under the object in the definition override the instance values.
		while(optionItr.hasNext()) {
			String key = (String)optionItr.next();
			Element aelem = SimulationUtil.getXmlOption(srcElem, "E", key, true);
			if(aelem != null) {
				Element bElem = aelem.getChild("value");
				if(bElem != null)
					optionMap.put(key, bElem.getText());
			}
		}

		// Nested calls, innermost first: JobTitle and JobDescription as text rows, LogLevel and
		// modelUseFixedSeed as range rows, then modelSeedValue as a text row.
		rowId = addTextOptionRow(context, 
						addRangeExecuteOptions(context, list,
						  addRangeExecuteOptions(context, list,
						    addTextOptionRow(context,
							  addTextOptionRow(context, 
								rowId, "JobTitle", jobTitle, srcElem, remove, list, (String)optionMap.get("JobTitle"), instance.getTypeName(), false, null, 0, version),
								"JobDescription", jobDescription, srcElem, remove, list, (String)optionMap.get("JobDescription"), instance.getTypeName(), false, null, 0, version),
							    srcElem, remove, "LogLevel", logLevel, "LogLevel", (String)optionMap.get("LogLevel"), instance.getTypeName(), false, null, 0, version),
							srcElem, remove, "modelUseFixedSeed", useFixedSeed, "ModelSeed", (String)optionMap.get("modelUseFixedSeed"), instance.getTypeName(), false, null, 0, version),
						"modelSeedValue", useFixedSeedVale, srcElem, remove, list, (String)optionMap.get("modelSeedValue"), instance.getTypeName(), false, null, 0, version);

		return rowId;
	}

    // Turns an index above 1024 back into its sequence number; other values are returned unchanged.
	static String getSequenceNumberString(String seq) {
		
		// A null or empty sequence reads as "0".
		if(seq == null || seq.length() == 0)
			return "0";
			
		try {
			int i = Integer.parseInt(seq);

			// Values above 1024 keep only their low ten bits: 2053 >> 10 is 2, and 2053 - 2048
			// gives "5". Values of 1024 or less, and non-numbers, come back unchanged.
			if(i > 1024)	// adhoc value
				i = i - ((i >> 10) * 1024); // index => seq. number
			else
			    return seq;

			return Integer.toString(i);
		}
		catch(Exception e) {}

		return seq;
	}
	
	public boolean removeOptionsObject(Context context, String aFromId) throws Exception {

		// Returns false when there is no options table or no object element for the id; otherwise
		// it detaches that element and saves the definition.
		Element elem = getXmlOptions(context, false);

		if(elem == null)
			return false;

		Element objectElm = getXmlObject(elem, aFromId, false);

		if(objectElm == null)
			return false;

		objectElm.detach();

		saveOptions(context, elem);

		return true;
	}

	public String editOptions(Context context, MapList tableData) throws Exception {
		String sequence = null;
		String type = null;
		String strStepId =  "";
		String strStepSequence =  "";
		Element objectEle = null;
		boolean changed = false;

		// The options table is created if missing, since modified rows must be written somewhere.
		Element elem = getXmlOptions(context, true);

		int i = 0;
		int max = (tableData != null) ? tableData.size() : 0;

		// Rows are read in table order, and state carries from row to row. A level 0 row sets the
		// object sequence or step id, a level 1 header sets the option type from its first letter,
		// and deeper rows are options of that object and type.
		for(i = 0; i < max; i++) {

			Map workMap = (Map)tableData.get(i);
			String level = (String)workMap.get("level");

			if("0".equals(level)) {	// Step or ...
				String title = (String)workMap.get("title");

				// For a Step row, the step id is kept and the current object sequence is saved as
				// the step's owner. sequence then becomes null, because Step rows have no
				// sequence, so later options go through getStepXmlObject.
				if(title!= null && "Step".equals(title)) {
					strStepId = (String)workMap.get("id");
					strStepSequence = (sequence == null) ? strStepSequence : sequence;
				}
				sequence = (String)workMap.get("sequence");
				
				objectEle = null;
			}
			else if("1".equals(level)) { // Execution or Content or DataContent
				String title = (String)workMap.get("title");

				// Content and DataContent sections belong to the first object, whose options are
				// kept under id 0.
				if("Content".equals(title) || "DataContent".equals(title)) 
					sequence = "0";

				// For example, Execution gives E, Parameters P, OwnedContent O, and Route
				// Selection R.
				type = title.substring(0, 1);
			}
			else {	// Option

				boolean fModified = Boolean.parseBoolean((String)workMap.get("modified"));

				boolean actionModified = Boolean.parseBoolean((String)workMap.get("actionModified"));
				boolean isEditableInPSFlagModified = Boolean.parseBoolean((String)workMap.get("isEditableInPSFlagModified"));
				boolean valueModified =  Boolean.parseBoolean((String)workMap.get("valueModified"));

				// Only rows flagged modified are written.
				if(!fModified)
					continue;

				Element optionElem = null;

				// The object element is found once, at the first modified option after a level 0
				// row, and reused until the next one.
				if(objectEle == null && sequence != null) {
					objectEle = getXmlObject(elem, sequence, true);
				}
				else if(objectEle == null && sequence == null) {
					objectEle = getStepXmlObject(elem, strStepSequence, strStepId, true);
				}

				// Document attribute rows use the document id in place of the section type.
				String attribute = (String)workMap.get("documentId");

				if(attribute != null)
					type = attribute;

				//Document Chooser
				if((workMap.get("chooser_physicalid") != null) && (type.equals("C") || type.equals("O"))) {

					if (type.equals("O") || type.equals("C")) {
						attribute = (String)workMap.get("chooser_value_orig");
					}

					boolean find = false;

					//Check if the option is already there and created

					ArrayList connectionUUIDlist = SlmUtil.getConnUUIDsUsingObjId(context, templateId, attribute, RELATIONSHIP_SIMULATION_DATA, null);
					java.util.Iterator connectionUUIDitr = connectionUUIDlist.iterator();

					while(connectionUUIDitr.hasNext())
					{
						String aConnUUID = (String)connectionUUIDitr.next();
						optionElem = SimulationUtil.getXmlOption(objectEle, type, aConnUUID, false);
						if(optionElem != null) {
							find = true;
							break;
						}
					}

					if(!find)
					{
						optionElem = SimulationUtil.getXmlOption(objectEle, type, (String)workMap.get("title"), false);

						if(optionElem == null) {

							optionElem = SimulationUtil.getXmlOption(objectEle, type, (String)workMap.get("chooser_physicalid"), false);
						}

						SIMULATIONS process = new SIMULATIONS(templateId);
					    String connectionName = process.createSimulationDataConnection(context, attribute);


						if(optionElem != null)
						{
							find = true;
							optionElem.setAttribute("name", connectionName);
						}
						else {
							  optionElem = SimulationUtil.getXmlOption(objectEle, type, connectionName, true);

						}
					}


				}
				else {	// text / selectlist / check box
					// Change attribute to connection
					if(workMap.get("syncAssist").equals("Attribute") && attribute != null)	{

						ArrayList connectionUUIDlist = SlmUtil.getConnUUIDsUsingObjId(context, templateId, attribute, RELATIONSHIP_SIMULATION_DATA, null);
						java.util.Iterator connectionUUIDitr = connectionUUIDlist.iterator();
						String connectionName = null;

						while(connectionUUIDitr.hasNext())
						{
							String aConnUUID = (String)connectionUUIDitr.next();
							optionElem = SimulationUtil.getXmlOption(objectEle, aConnUUID, null, false);
							if(optionElem != null) {
								connectionName = aConnUUID;
								break;
							}
						}

						if(connectionName == null)
							connectionName = SimulationDataUtil.setSimutionData(context, templateId, attribute, "");

						type = connectionName;
					}

					// All other options are found or created by type and title.
					optionElem = SimulationUtil.getXmlOption(objectEle, type, (String)workMap.get("title"), true);
				}


				if(actionModified) {
					optionElem.setAttribute("action", (String)workMap.get("action"));

					changed = true;
				}

				if(isEditableInPSFlagModified) {
					optionElem.setAttribute("editableInPS", (String)workMap.get("editableInPS"));

					changed = true;
				}

				if(valueModified) {
					Element bElem = optionElem.getChild("value");
					if(bElem == null) {
						bElem = new Element("value");
						optionElem.addContent(bElem);
					}
					String value = (String)workMap.get("value");
					String name = (String)workMap.get("title");

					// A timeout must parse as an integer, so "abc" is rejected with an exception.
					if("timeout".equals(name)) {
						try {
							Integer.parseInt(value);
						}
						catch(Exception e) {
							throw new Exception("Incorrect value for TimeOut");
						}
					}

					// A station name of localhost is stored as {localhost}.
					if("stationName".equalsIgnoreCase(name) && value.equalsIgnoreCase("localhost"))
						value = "{localhost}";

					bElem.setText(value);

					changed = true;
				}
			}
		}

		// The definition is saved and a history entry added only when something changed; the
		// method returns null in every case.
		if(changed) {
			saveOptions(context, elem);
			updateHistory(context, templateId);
		}

		return null;
	}

	/**
	 * Adds a history entry noting that the instantiation options were modified.
	 */
	private void updateHistory(Context context, String aId)
	{
		// A failure to add history is ignored, so saved options are not undone.
		try
		{
			MqlUtil.mqlCommand(context, "modify bus $1 add history $2 comment $3", 
					new String[] {aId, "modify", " Instantiation options are modified "});
		}
		catch(FrameworkException e)
		{
		}
	}
	
	private void saveOptions(Context context, Element subElem) throws Exception	{
	
		// Writes the whole document that owns the element back to the definition attribute.
		XmlTableUtil.setDocument(context, templateId, ATTRIBUTE_DEFINITION, subElem.getDocument());		
	}
	
	public void removeOutputFiles(Context context) throws MatrixException {

		// Works from the template's content; with no content nothing is removed.
		final String refHead = "from[" + RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT + "].to.id";
		
		String idRefTop = getInfo(context, refHead);

		if(idRefTop == null || idRefTop.length() == 0)
			return;

		// First pass: everything reachable through activity and output relationships, with their
		// file names and formats.
		StringBuilder relationshipPattern = new StringBuilder(70);
		relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY).append(",").append(RELATIONSHIP_SIMULATION_OUTPUT);

		StringList idList = new StringList(4);
		idList.add(SELECT_ID);
		idList.add("format.file.name");
		idList.add("format.file.format");
		idList.add(SELECT_IS_KIND_OF_SIMULATIONS);
		
		DomainObject dobj = new DomainObject();
		dobj.setId(idRefTop);
		MapList relList = dobj.getRelatedObjects(context, 
						relationshipPattern.toString(),
						"*",
						idList,
						null,
						false,
						true,
						(short)0,
						null,
						null,
						0,						
						null,
						null,
						null);
		
		if(relList == null || relList.size() == 0)
			return;

		// Collect the step content
		relationshipPattern.setLength(0);
		// Second pass: objects inside the content through activity, category, sub-folder and owned
		// content. Only outputs that are also found here are removed.
		relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY).append(",")
		 .append(RELATIONSHIP_SIMULATION_CATEGORY).append(",")
		 .append(RELATIONSHIP_SIMULATION_SUB_FOLDER).append(",")
		 .append(RELATIONSHIP_SIMULATION_CONTENT_OWNED);

		idList.setSize(0);
		idList.add(SELECT_ID);

		MapList stepContentList = dobj.getRelatedObjects(context, 
						relationshipPattern.toString(),
						"*",
						idList,
						null,
						false,
						true,
						(short)0,
						null,
						null,
						0,						
						null,
						null,
						null);

		if(stepContentList == null || stepContentList.size() == 0)
			return;

		HashMap mapWork = new HashMap(stepContentList.size());

		for(int i = 0; i < stepContentList.size(); i++) {

			Map sourceMap = (Map)stepContentList.get(i);

			if(sourceMap == null)
				continue;

			mapWork.put(sourceMap.get("id"), null);
		}
		
		String fileName = "";
		String fileFormat = "";
		
		for(int i = 0; i < relList.size(); i++) {

			Map sourceMap = (Map)relList.get(i);

			// Simulation objects among the outputs are kept.
			if("TRUE".equalsIgnoreCase((String)sourceMap.get(SELECT_IS_KIND_OF_SIMULATIONS)))
				continue;
			
			String targetId = (String)sourceMap.get(SELECT_ID);

			if(!mapWork.containsKey(targetId))
				continue;

			// Removing the id also stops a document reached twice from being handled again.
			mapWork.remove(targetId);	// Free
			// Remove & delete object
			try
			{
				// The document is purged, then each file deleted. A single file comes back as a
				// String, several as a StringList, with each format at the same index as its name.
				CommonDocument commonDocument= (CommonDocument)DomainObject.newInstance(context, targetId);
				commonDocument.purge(context, null);
				
				Object objFileName = sourceMap.get("format.file.name");
				Object objFileFormat = sourceMap.get("format.file.format");
				
				if(objFileName != null && (objFileName instanceof String)) {
					fileName = (String)objFileName;
					fileFormat = (String)objFileFormat;
					if (fileName != null && (fileName.length() != 0) && fileFormat != null && (fileFormat.length() != 0))
						commonDocument.deleteFile(context, fileName, fileFormat);
				}
				else if(objFileName != null && (objFileName instanceof StringList)) {
					java.util.List fileList = (StringList)objFileName;
					java.util.List formatList = (StringList)objFileFormat;
					
					for (int j = 0; (fileList != null) && (j < fileList.size()); j++) {

						fileName = (String)fileList.get(j);
						fileFormat = (String)formatList.get(j);
					
						if (fileName.isEmpty())
							continue; // skip entries without a file name

						commonDocument.deleteFile(context, fileName, fileFormat);
					}
				}
				
			}
			catch (ClassCastException cce)
			{
				// Objects that are not documents are skipped.
			}
		}

		 // Refresh the impact status and remove the images
		 updateImpactGraph(context, getInfo(context, refHead));

		 // The content's and activities' images are deleted after the impact status was refreshed.
		 deleteImages(context, getInfo(context, refHead));
	}

	private void deleteImages(Context context, String aId)
	{
		try
		{
			// The object is repointed at the image holder, and every generic-format file of it is
			// deleted; all errors in this method are ignored.
			DomainObject topObj = DomainObject.newInstance(context, aId);
			
			Image img = topObj.getImageObject(context);
			
			topObj.setId(img.getId());
			
			StringList busSelects = new StringList(1);
			
			busSelects.add(Image.SELECT_FORMAT_GENERIC);
			
			StringList format_file_name = (StringList)topObj.getInfo(context, busSelects).get("format[generic].file.name");
			
			String[] format_file_name_toString = new String[format_file_name.size()];
			
			for (int i = 0; i < format_file_name_toString.length; i++)
			{
				format_file_name_toString[i] = (String)format_file_name.get(i);
			}
			
			//format[generic].file.name
			StringList format_file_name1 = (StringList)topObj.getInfo(context, busSelects).get("format[generic].file.name");
			
			String[] format_file_name_toString1 = new String[format_file_name1.size()];
			
			for (int i = 0; i < format_file_name1.size(); i++)
			{
				format_file_name_toString1[i] = (String)format_file_name1.get(i);
			}
			
			img.deleteImages(context, format_file_name_toString1);
			
			StringBuilder relationshipPattern = new StringBuilder(70);
			relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY);
			
			StringList idList = new StringList(1);
			idList.add(SELECT_ID);
			
			DomainObject dobj = DomainObject.newInstance(context, aId);

			MapList stepList = dobj.getRelatedObjects(context, 
							relationshipPattern.toString(),
							"*",
							idList,
							null,
							false,
							true,
							(short)0,
							null,
							null,
							0,						
							null,
							null,
							null);
			
			StringList idCollection = new StringList();
			
			for (int i = 0; i < stepList.size(); i++) 
			{
				String okId = (String)((Map)stepList.get(i)).get(SELECT_ID);
				idCollection.add(okId);
			}
			
			// The same is done for the image holder of each activity.
			for (int i = 0; i < idCollection.size(); i++)
			{
				DomainObject stepObj = DomainObject.newInstance(context, (String)idCollection.get(i));
				Image stepImg = stepObj.getImageObject(context);
				stepObj.setId(stepImg.getId());
				
				StringList stepBusSelects = new StringList(1);
				
				stepBusSelects.add(Image.SELECT_FORMAT_GENERIC);
				
				StringList step_file_name = (StringList)stepObj.getInfo(context, stepBusSelects).get("format[generic].file.name");
				
				String[] step_file_name_toString = new String[step_file_name.size()];
				
				for (int i1 = 0; i1 < step_file_name.size(); i1++)
				{
					step_file_name_toString[i1] = (String)step_file_name.get(i1);
				}
				
				stepImg.deleteImages(context, step_file_name_toString);
			}

		}
		catch (Exception e)
		{
		}
	}
	
	private void updateImpactGraph(Context context, String idRefTop) {

		try {
		
			StringBuilder relationshipPattern = new StringBuilder(70);
			// Marks the content, and everything under it through activity, category, sub-folder,
			// owned content and output relationships, as up to date; errors are ignored.
			ImpactUtil.setObjectUpToDate(context, idRefTop);
			
			relationshipPattern.setLength(0);
			relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY).append(",")
			 .append(RELATIONSHIP_SIMULATION_CATEGORY).append(",")
			 .append(RELATIONSHIP_SIMULATION_SUB_FOLDER).append(",")
			 .append(RELATIONSHIP_SIMULATION_CONTENT_OWNED).append(",")
			 .append(RELATIONSHIP_SIMULATION_OUTPUT);

			StringList idList = new StringList(1);
			idList.setSize(0);
			idList.add(SELECT_ID);
			
			String id = getInfo(context, "from[" + RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT + "].to.id");
			
			DomainObject dobj = new DomainObject();
			
			dobj.setId(id);
		
			MapList stepContentList = dobj.getRelatedObjects(context, 
							relationshipPattern.toString(),
							"*",
							idList,
							null,
							false,
							true,
							(short)0,
							null,
							null,
							0,						
							null,
							null,
							null);
			
			for(int i = 0; i < stepContentList.size(); i++) {

				Map sourceMap = (Map)stepContentList.get(i);
				ImpactUtil.setObjectUpToDate(context, (String)sourceMap.get(SELECT_ID));
			}

		}
		catch (Exception e)
		{
		}
	}
	
	public String instantiate(Context context, MapList list) throws IllegalArgumentException, FrameworkException, Exception
    {
		// By default the dummy documents edited during instantiation become the new owned
		// documents instead of being cloned.
		return instantiate(context, list, false);
	}

	/******************************************************************************
	 * instantiate
	 * <p>
	 * Instantiates the selected template: copies the object, applies the entered
	 * values, clones or reconnects content and documents, and rewires the related
	 * data connections.
	 *
	 * @return the id of the newly instantiated object.
	 * @throws Exception if operation fails
	 ******************************************************************************/
	public String instantiate(Context context,MapList instantiateData,boolean cloneDummyDoc ) throws IllegalArgumentException, FrameworkException, Exception
	{
		// Rows are read at the positions getOptions gave them: 0 is the object row, 2 the title
		// and 4 the policy.
		Map policyData = (Map)instantiateData.get(4);
		Map objectData = (Map)instantiateData.get(0);
		String objectId = (String)objectData.get("objectId");
		DomainObject domObj = DomainObject.newInstance(context,objectId);
		domObj.open(context);
		// Document templates go through instantiateForDocTemplates; everything else is copied and
		// configured below in one transaction.
		boolean isDocTemplate = domObj.isKindOf(context,TYPE_SIMULATION_DOCUMENT);
		domObj.close(context);
		String policyName = (String)policyData.get("value");
		
		if (isDocTemplate) {
			return instantiateForDocTemplates(context,instantiateData,policyName);	
		}
		
		else {
		String mqlCommand =  "";
		boolean objectBased = false;
		String accessValue = null;
		ContextUtil.startTransaction(context, true);
		DomainRelationship dr = null;
		String newSimId;
		try {
		
		Map nameData = (Map)instantiateData.get(2);
		
		String title = (String)nameData.get("value");
		// A modified title is evaluated as an expression against the template object. The flag is
		// removed so the value loop does not evaluate it a second time.
		if(Boolean.parseBoolean((String)nameData.get("modified")))
		{
			title = ExpressionUtil.evaluate(context,objectId, title);
			nameData.remove("modified");
		}
		
		validateTitle(context,title);
		// The name is the title made unique, and the title itself is set on the copy separately.
		String newSimObjectName = SimulationUtil.getUniqueName(title, "-");
   		
   		((Map)instantiateData.get(4)).remove("modified"); 
   		String simPolicy = policyName;
   		
    	String revision = domObj.getDefaultRevision(context, simPolicy);
    	String vaultName = context.getVault().getName();
    	// arguments of the document attribute modification, shared by all document attributes
    	String[] docAttrArgs = new String[3];
    	// MQL copy with $1 source, $2 name, $3 revision, $4 vault; "select id dump" returns the
    	// new id.
    	StringBuilder sb = new StringBuilder();
    	sb.append("copy bus $1").append(" to $2 $3").append(" vault $4").append(" select $5 dump");
    	newSimId = MqlUtil.mqlCommand(context, sb.toString(), new String[]{objectId,newSimObjectName,revision,vaultName,"id"});
    	Simulation newSimulation = new Simulation(newSimId);
    	
    	//set the title on the new copied Simulation
    	newSimulation.setAttributeValue(context, ATTRIBUTE_TITLE, title);
    	
    	sb.setLength(0);
    	sb.append("mod bus $1").append(" policy $2");
    	MqlUtil.mqlCommand(context,sb.toString(),true,new String[]{newSimId, simPolicy});
    	
    	// autoPromoteToShared runs on the copy right after its policy is set.
    	JPO.invoke(context,"jpo.simulation.AccessUtil",null,"autoPromoteToShared",new String[]{newSimId},null);

		// Source and copy structures are read in the same order and paired by position from here
		// on.
		MapList sourceStepsInfo = new Simulation(objectId).getOrderedStructure(context);
		MapList copySourceStepsInfo = new Simulation(newSimId).getOrderedStructure(context);
		org.w3c.dom.Document templateMappingDoc = getRawTemplateConnDefinitionDoc();
		Map sourceToClonedDocID = constructMappingDoc(context, sourceStepsInfo, copySourceStepsInfo, templateMappingDoc);
		HashMap<String, String> sourceSimIdMap = getSIMIdNWFIdMap(objectId, sourceStepsInfo);
		Map<String, String> copySimIdMap = getSIMIdNWFIdMap(newSimId, copySourceStepsInfo);
		// Owned documents of both structures, keyed by document id. getMatchingClonedDoc marks
		// copies as matched, so each copy is paired only once.
		Map<String, HashMap> attributesInfo = getSIMULATIONOwnedContentInfo(context, sourceSimIdMap);
		Map<String, HashMap> copySinOwnedContentInfo = getSIMULATIONOwnedContentInfo(context, copySimIdMap);
		// Ids of the copy's structure objects plus the new root, used to decide which connections
		// to move.
		ArrayList addClnContentList = new ArrayList<>(copySimIdMap.keySet());
		DomainObject clonedSimObject = new DomainObject(newSimId);
		
        // Map to keep track of routes to be added
        MapList routeList = new MapList();
        // Map to keep track of content objects to be cloned under the new object
        MapList addContentList = new MapList();

				// First pass over the rows: collects route renames, the Access value, and the rows
				// whose action is clone.
				int size = instantiateData != null ? instantiateData.size() : 0;
				for (int g = 1; g < size; g++)
				{
					 Map iData = (Map)instantiateData.get(g);
					 String tempSyncAssist =(String)iData.get("syncAssist");
					//SYNCASSIST FOR ROUTE 
					if(tempSyncAssist!=null && tempSyncAssist.equals("Route")){
							 Map titleValue = new HashMap();
							 titleValue.put(iData.get("title"),iData.get("value"));
							 routeList.add(titleValue);
						 }
					 String chkVal = (String)iData.get("action");
					 if("Access".equalsIgnoreCase((String)iData.get("title")))
					 {
						 accessValue = (String)iData.get("value");
					 }
					if(chkVal != null &&  chkVal.equals("clone")) {
						addContentList.add(iData);
					}
				}
				
				// Referenced documents marked clone are cloned into the context vault, placed in
				// folders and rewired; an objectBased Access is passed as the last argument.
				executeRefDocCloneOperation(context, addContentList, newSimId, vaultName, addClnContentList, copySourceStepsInfo,
						"objectBased".equalsIgnoreCase(accessValue));
				// The template content's routes are cloned onto the copy, named from the Route
				// rows' values.
				assignRoutes(context, domObj, clonedSimObject, null, true, routeList, false);

        Map cloneDocMap = new HashMap();
        Map dummyDocMap = new HashMap();
        Map replacedRefDocMap = new HashMap();

        // Object of the copied structure the following values apply to
        String currentObjId = newSimId;

        // keep track of the ordering of the occurrences within the step node
        int index = -1;
        String group = null;
        String attrName = "";
        String attrValue = "";
        String attrDataType = "";
        String attrValueType = "";
        String attrDocumentId = "";
				
				// Second pass applies the values: level 0 rows move to the next copied object,
				// level 1 rows set the group, and other rows hold values of the current object and
				// group.
				for (int g = 1; g < size; g++)
				{
					 Map iData = (Map)instantiateData.get(g);
					 String level = (String)iData.get("level");
					 String dataTitle = (String)iData.get("title");
                
					 if(dataTitle.equals("Target Location"))
					 {
						 continue;
					 }

					  // Object[level] information found
                    if("0".equals(level) && !"Step".equals(dataTitle) && !"Simulation Study".equals(dataTitle) )
					{
                        currentObjId = (String)((Map)copySourceStepsInfo.get(index+1)).get("id");
                        index++;
                    }
                    else
					 if("1".equals(level))
                     {
                    	 group = dataTitle;
                    	 continue;
                     }
                     else
					 { 
                         attrName = dataTitle;
                         attrValue = (String)iData.get("value");
                         String mandatory = (String)iData.get("mandatory");
                         boolean isMandatory = Boolean.parseBoolean(mandatory);
                         // A mandatory row with an empty value stops the whole instantiation, and
                         // the transaction is aborted.
                         if(isMandatory && (null==attrValue || attrValue.length()==0)){
                             String arg2 = "P1";
                             String arg3 = attrName;
                             String key = "Error.Template.Instantiate.MissingMandatory";
                             String message = SimulationUtil.getI18NString(context,key,arg2,arg3);
                             throw new IllegalArgumentException(message);
                         }
                         boolean evaluateExpression = false;
                         evaluateExpression = Boolean.parseBoolean((String)iData.get("modified"));
                         // Unmodified rows are skipped. Owned documents are still matched here so
                         // that document attributes can find their copy.
                         if(!evaluateExpression)
                         {
                        	 if(group.equals("OwnedContent"))
                        		 cloneDocMap.put( attrValue,getMatchingClonedDoc((HashMap)attributesInfo.get(attrValue),copySinOwnedContentInfo,sourceToClonedDocID));
                          continue;
                         }
						

						if ("Title".equals(attrName)) {
							validateTitle(context, attrValue);
						}
                         // Basic rows: policy may change the revision to the policy's default.
                         // Other values are evaluated as expressions against the current object;
                         // description is set directly, the rest goes through mod bus, and Access
                         // only records objectBased.
                         if("Basic Information".equals(group)) {
                             
                        	 boolean isPolicy = "policy".equalsIgnoreCase(attrName);
                             boolean isAccess = "Access".equalsIgnoreCase(attrName);
                             if(!isPolicy)
                             {
                             	attrValue = ExpressionUtil.evaluate(context, currentObjId, attrValue);
                             }
                          	 else
                          	 {
	                        		 String targetRev = DomainObject.newInstance(context,currentObjId).getDefaultRevision(context,attrValue);
	                        		 // The print returns name|revision; for example "Sim-1|A"
	                        		 // splits into name Sim-1 and revision A, and a different
	                        		 // default revision renames the object.
	                        		 String revName = MqlUtil.mqlCommand(context, "print bus $1 select $2 revision dump $3",new String[]{currentObjId,"name","|"});
	                        		 int pipeIndex = revName.indexOf("|");
	                        		 String name = revName.substring(0,pipeIndex);
	                        		 revName = revName.substring(pipeIndex+1);
	                        		 if(!targetRev.equals(revName))
	                        			 MqlUtil.mqlCommand(context, "mod bus $1 name $2 revision $3",new String[]{currentObjId,name,targetRev});
                          	 }
                             if(!isAccess)
                             {
								if("description".equalsIgnoreCase(attrName)){
									
									DomainObject newSimDomObject = new DomainObject();
									newSimDomObject.setId(currentObjId);
									newSimDomObject.setDescription(context,attrValue);
									
								} else {
									MqlUtil.mqlCommand(context,"mod bus $1 $2 $3",isPolicy,new String[]{currentObjId,attrName,attrValue} );
								}
                            }
                            else
                            {
								if("objectBased".equalsIgnoreCase(attrValue))
								{
									objectBased = true;
								}
                            }
                         } else if("Attributes".equals(group)) {
                             
                            // Attribute values are evaluated, validated against type, minimum and
                            // maximum, and written as one Attribute. Single values may be
                            // converted to the server date format; multi values are split on
                            // newlines after carriage returns are removed.
                            attrValue = ExpressionUtil.evaluate(context, currentObjId, attrValue);
                            attrDataType = (String)iData.get("datatype");
                            attrValueType = (String)iData.get("valuetype");
                            attrValueType = (attrValueType==null)?"":attrValueType;
                            String attrMin = (String)iData.get("minimum"); 
                            String attrMax = (String)iData.get("maximum");
                            try
                            {
	    					 	String validationResult="";
	    					 	AttributeGroupEntity newSimObject = new AttributeGroupEntity(currentObjId);
	    						AttributeList al = new AttributeList();
	    						AttributeType attrTypeNew = new AttributeType(attrName);
	    						StringList strList = new StringList();
	    						if(attrValueType!=null && "singleval".equalsIgnoreCase(attrValueType))
	    						{	
	    							if(isMandatory){
	    								ParameterUtil.validateValue(context, attrDataType, attrValue, attrName);
	    							}
	    							validationResult = AttributeGroupsUtil.validateAttrDefault(context,attrName, attrDataType, attrValue, attrMin, attrMax,true);
	    							if(validationResult!=null && validationResult.length()>0)
	    								 throw new IllegalArgumentException(validationResult);
	    							
	    							// convert the date/time to the server format
	    							if("timestamp".equals(attrDataType) && attrValue != null && !attrValue.isEmpty()) {
	    								Date d = DateUtil.parseDate(context, attrValue);
										attrValue = DateUtil.formatServerDate(context,d);
										
										// For Chinese and Japanese sessions the date is written in
										// English locale form instead.
										if (context.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage()) || context.getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
		   			    				    attrValue = AttributeGroupsUtil.getDateInEnglishLocale(context, d);
		   		                        }
	    							}
										
									strList.addElement(attrValue);
	    						}
	    						if(attrValueType!=null && "multival".equalsIgnoreCase(attrValueType))
	    						{
	    							attrValue = attrValue.replaceAll("\r", "");
	    						  validationResult = AttributeGroupsUtil.validateMultivalueAttribute(context,attrName, attrDataType, attrValueType, attrValue, "", attrMin, attrMax,"ADD");
	    						  String[] values = attrValue.split("\n");
								  for (String value : values) {

									  strList.addElement(value);
								   }
	    						}
	    						
	    						if(validationResult!=null && validationResult.length()>0)
	    							 throw new IllegalArgumentException(validationResult);
	    						
	        					al.addElement(new Attribute(attrTypeNew, strList));	
	        					newSimObject.setAttributeValues(context,al);
                            
                        	}catch(IllegalArgumentException iae)
	                        	{
	                        		// Validation errors are reformatted for logging with the
	                        		// ;;;;;; separator and thrown again.
	                        		String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
	                        		throw new IllegalArgumentException(message);
	                        	}
		           }else  if("DocumentAttributes".equals(group)) {
                        attrValue = ExpressionUtil.evaluate(context, currentObjId, attrValue);
                        attrDataType = (String)iData.get("datatype");
                        attrValueType = (String)iData.get("valuetype");
                        String attrMax = (String)iData.get("maximum");
                        String attrMin = (String)iData.get("minimum");
                        
                        attrDocumentId = (String)iData.get("documentId");
                       
                        // Document attributes go to the document that replaces their owned
                        // document: the one recorded earlier, otherwise the matching copied
                        // document; no match is an error.
                        String dummyDocId = (String) cloneDocMap.get(attrDocumentId);
                        if(dummyDocId == null)
                        {
                        	Map stdDocInfo = attributesInfo.get(attrDocumentId);
                        	dummyDocId = getMatchingClonedDoc(stdDocInfo,copySinOwnedContentInfo,sourceToClonedDocID);
                        	if(dummyDocId == null)
                        	{
	                          String arg2 = "P1";
	                          String arg3 = (String)stdDocInfo.get("DocTitle");
	                          String key = "Error.Template.Instantiate.DocAttrDocInvalid";
	                          String message = SimulationUtil.getI18NString(context,key,arg2,arg3);
	                          throw new IllegalArgumentException(message);
                        	}
                        }
                        
                        sb.setLength(0);
                        sb.append("mod bus $1 $2 $3");
                        docAttrArgs[0] = dummyDocId;
                        docAttrArgs[1] = attrName;
                        if(attrValueType!=null && "singleval".equalsIgnoreCase(attrValueType))
                        {
                        	try{
            					 ParameterUtil.validateValue(context, attrDataType, attrValue, attrName);
            				}catch(IllegalArgumentException iae)
                        	{
                        		String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                        		throw new IllegalArgumentException(message);
                        	}
    						// convert timestamp values to the server date format
    						if("timestamp".equals(attrDataType)) {
    							Date d = DateUtil.parseDate(context, attrValue);
								attrValue = DateUtil.formatServerDate(context, d);
    						}
    						
                        	docAttrArgs[2] = attrValue;
        				}
                        if(attrValueType!=null && "multival".equalsIgnoreCase(attrValueType))
                        {
                        	try{
                        		String validationResult="";
                        		attrValue = attrValue.replaceAll("\r", "");
                        		validationResult = AttributeGroupsUtil.validateMultivalueAttribute(context,attrName, attrDataType, attrValueType, attrValue, "", attrMin, attrMax,"ADD");
                        		String[] values = attrValue.split("\n");
                        		String str="";
 							   // Multiple values become one comma-joined string; for example
 							   // "a\nb" gives "a,b".
 							   for (String value : values) {

 								   str+=","+value;
 							   }
 							  str = str.replaceFirst(",", "");
                        		if(validationResult!=null && validationResult.length()>0)
                        			throw new IllegalArgumentException(validationResult);
                        		docAttrArgs[2] = str;
                        	}catch(Exception iae)
                        	{
                        		String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                        		throw new IllegalArgumentException(message);
                        	}
        				}
                        MqlUtil.mqlCommand(context, sb.toString(), docAttrArgs);
                    } else  if("Parameters".equals(group)) {
                            
                        try{
                            SIMULATIONS idd = new SIMULATIONS(currentObjId);
            	            idd.setParameterValue(context, attrName, attrValue);
                        }catch(IllegalArgumentException iae){
                            String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                            throw new IllegalArgumentException(message);
                        }
                    } else if("simGroup".equals(group)){
                        try{
                            SIMULATIONS newSim = new SIMULATIONS(currentObjId);
                            newSim.setAttributeValue(context, ATTRIBUTE_SIMULATION_STUDY,attrValue);
                        }catch(IllegalArgumentException iae){
                            String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                            throw new IllegalArgumentException(message);
                        }
                    }else if("Execution".equals(group)){
                        // Execution options go straight to Simulation objects. For activities, the
                        // four step options are written to the step at stepIndex through the Steps
                        // JPO under mapped names, for example isExecutable becomes skipStep and
                        // timeout becomes timeOut.
                        if(new DomainObject(currentObjId).isKindOf(context, TYPE_SIMULATION)){
                            Simulation newSim = new Simulation(currentObjId);
                            newSim.setExecutionOptions(context, attrName, attrValue);
                        }
                        else{
							String[] actOptions = {"isExecutable","pauseBefore","pauseAfter","timeout"};
							if(Arrays.asList(actOptions).contains(attrName) ){
								Map programMap = new HashMap();
								Map paramMap = new HashMap();
								Map columnMap = new HashMap();
								Map settings = new HashMap();
								Map requestMap = new HashMap();
								if("isExecutable".equals(attrName)){
									attrName = "skipStep";
								}else if("pauseBefore".equals(attrName)){
									attrName = "PauseBefore";
								}else if("pauseAfter".equals(attrName)){
									attrName = "PauseAfter";
								}else if("timeout".equals(attrName)){
									attrName = "timeOut";
									// timeout must be an integer and must still fit when three
									// zeros are appended. For example, 3000000 fails, since
									// 3000000000 exceeds Integer.MAX_VALUE.
									try{
			               		        Integer.parseInt(attrValue);
				                    }catch(Exception e){
										String 
										message = StringUtil.concat("Error.Parameter.InvalidIntegerValue",";;;;;;", "MaxRunTime",";;;;;;", Integer.toString(Integer.MIN_VALUE),";;;;;;", Integer.toString(Integer.MAX_VALUE));
										IllegalArgumentException invalidIntegerValueException =
	           		                        new IllegalArgumentException(message);
	           		                throw new IllegalArgumentException(LogDescriptor.formatLogMsg(context,ErrorUtil.getMessage(invalidIntegerValueException),";;;;;;"));
		                            }
									// the timeout is also stored in milliseconds
									try{
			               		        Integer.parseInt(attrValue+"000");
				                    }catch(Exception e){
										throw new Exception("Incorrect value for Timeout option");
		                            }
								}
								
								int stepIndex = (Integer)iData.get("stepIndex");
                                
                                SimulationActivity acti = new SimulationActivity(currentObjId);
       	 	                    MapList steps = acti.getStepsInfo(context);
								String stepId  = (String)((Map)steps.get(stepIndex)).get("id");
								// The step id is repeated three times, joined by ~, to form the
								// JPO's object id.
								String stepCompositeId = stepId+"~"+stepId+"~"+stepId;
								paramMap.put("objectId", stepCompositeId);
								paramMap.put("New Value", attrValue);
								programMap.put("paramMap", paramMap);
								settings.put("xmlKey",attrName);
								columnMap.put("settings",settings);
								programMap.put("columnMap", columnMap);
								requestMap.put("parentOID",currentObjId);
								programMap.put("requestMap", requestMap);
								JPO.invoke(context, "jpo.simulation.Steps", null, "updateStep", JPO.packArgs(programMap),null);
							}
							else{
								SimulationActivity newSimAct = new SimulationActivity(currentObjId);
								newSimAct.setExecutionOptions(context, attrName, attrValue);
							}
                        }
					 
					} else if("Content".equals(group)){

							// A changed reference is replaced in the copy by replaceContent and
							// recorded as old to new.
							String orignalValue = (String)iData.get("chooser_value_orig");
							if(!orignalValue.equalsIgnoreCase(attrValue)){
								replaceContent(context,null,orignalValue,attrValue,clonedSimObject,copySourceStepsInfo,addClnContentList);
								 replacedRefDocMap.put(orignalValue,attrValue );
							}
							
						}
							else if("DataContent".equals(group)){
							// Data content must exist. Activity data connections from copied
							// objects are moved to it, one per object.
							DomainObject dobNewObj = new DomainObject(attrValue);
							String orginalAttrValue = (String)iData.get("chooser_value_orig");
							if (!dobNewObj.exists(context)) {

								String arg2 = "P1";
								String arg3 = SimulationUtil.getObjectDisplayName(context, orginalAttrValue);
								String key = "Error.Template.Instantiate.DataContentInvalid";
								String message = SimulationUtil.getI18NString(context, key, arg2, arg3);
								throw new IllegalArgumentException(message);

							} else {
								StringList slContentNewVals = new StringList();
								DomainObject dobOrginalObj = new DomainObject(orginalAttrValue);
								StringList slBusSelects = new StringList();
								slBusSelects.add(DomainObject.SELECT_ID);

								StringList slRelSelects = new StringList();
								slRelSelects.add("id[connection]");
								slRelSelects.add("name[connection]");

								MapList mlDataContentRels = dobOrginalObj.getRelatedObjects(context,
										RELATIONSHIP_SIMULATION_ACTIVITY_DATA, "*", slBusSelects, slRelSelects, true, false,
										(short) 0, null, null, 0);
								Map mapObjRlProps;
								String strConnId;
								// move the relationship ends of the copied objects to the new obj

								for (int iCnt = 0, iSize = mlDataContentRels.size(); iCnt < iSize; iCnt++) {
									mapObjRlProps = (Map) mlDataContentRels.get(iCnt);
									String strObjId = (String) mapObjRlProps.get(DomainObject.SELECT_ID);
									String strRltnshp = (String) mapObjRlProps.get("relationship");
									strConnId = (String) mapObjRlProps
											.get("id[connection]");
									if (addClnContentList.contains(strObjId) && !slContentNewVals.contains(strObjId)) {

										DomainRelationship.disconnect(context, strConnId);
										MqlUtil.mqlCommand(context,
												"connect bus $1 relationship $2 to $3 preserve",
												new String[] { strObjId, strRltnshp, attrValue });

										slContentNewVals.add(strObjId);

									}
								}
							}
						 }
							 else if("OwnedContent".equals(group))
							 {
							   // Owned content: the copy matching the template document is found,
							   // and the dummy document edited during instantiation, or its clone
							   // when cloneDummyDoc is set, takes over its connections.
							   String orignalValue = (String)iData.get("chooser_value_orig");
							   String clonedDocID = getMatchingClonedDoc((Map)attributesInfo.get(orignalValue),copySinOwnedContentInfo,sourceToClonedDocID);
							   if(clonedDocID == null)
                             	{
	                                  
	                                  String arg2 = "P1";
	                                  
	                                  String arg3 = (String)iData.get("title");
	                                  
	                                  String key = "Error.Template.Instantiate.OwnedContentInvalid";
	                                  
	                                  String message = SimulationUtil.getI18NString(context,key,arg2,arg3);
	                                  
	                                  throw new IllegalArgumentException(message);
                             	}
								 CommonDocument clonedDoc = (CommonDocument)DomainObject.newInstance(context, clonedDocID);
								 String dummyDocId = (String)iData.get("DummyDoc");
								 CommonDocument newObj = (CommonDocument)DomainObject.newInstance(context,dummyDocId);
								 DomainObject domClonedObj = null;
								 String newDocId = null;
								 
								 if(!cloneDummyDoc)
								 {
									 domClonedObj = newObj;
									 newDocId = dummyDocId;
								 }
								 else
								 {
									 StringList slSelects = new StringList();
									 slSelects.add("revision");
									 slSelects.add("vault");
									 slSelects.add(CommonDocument.SELECT_TITLE);
									 slSelects.add("policy");
									 slSelects.add("description");
									 
									 Map mapInfo = newObj.getInfo(context,slSelects);
									 
									 BusinessObject busClonedObj = CommandsUtil.cloneObject(context,dummyDocId,null,(String)mapInfo.get("revision"),
											 (String)mapInfo.get("vault"),(String)mapInfo.get(CommonDocument.SELECT_TITLE),
											 (String)mapInfo.get("policy"),(String)mapInfo.get("description"));
									 domClonedObj = new DomainObject(busClonedObj);
									 newDocId = domClonedObj.getId(context);
								 }
									 cloneDocMap.put(orignalValue,newDocId);
									 dummyDocMap.put(clonedDocID,newDocId);

									 // Selects on the copied document. In the loop below only
									 // entries 0 (owned connection moved), 2 (latest version
									 // object deleted) and 4 (referenced connections moved) are
									 // acted on.
									 StringList slConnectionLogicalNames = new StringList();
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_CONTENT_OWNED+"].id");
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_INPUT+"].id");
									 slConnectionLogicalNames.addElement("from["+RELATIONSHIP_LATEST_VERSION+"].to.id");
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_CONTENT_OWNED+"].from.attribute["+ATTRIBUTE_INPUT_OUTPUT_STATUS+"]");
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_CONTENT_REFERENCED+"].id");
									 Map docMap = clonedDoc.getInfo(context,slConnectionLogicalNames);
									 // Referenced connections are read as a list because there can
									 // be several.
									 StringList referenceDocs = clonedDoc.getInfoList(context,"to["+RELATIONSHIP_SIMULATION_CONTENT_REFERENCED+"].id");
									 docMap.put("to["+RELATIONSHIP_SIMULATION_CONTENT_REFERENCED+"].id", referenceDocs);
									// move the input and output connections to the new document
									 
									 try {
										 StringList objectSelects = new StringList();
										 objectSelects.addElement("to["+RELATIONSHIP_SIMULATION_INPUT+"].id");
										 objectSelects.addElement("to["+RELATIONSHIP_SIMULATION_OUTPUT+"].id");
										 
										 BusinessObjectWithSelect busObjWithSelect = clonedDoc.select(context, objectSelects, false);
										 StringList clonedInputs = busObjWithSelect.getSelectDataList("to["+RELATIONSHIP_SIMULATION_INPUT+"].id");
										 StringList clonedOutputs = busObjWithSelect.getSelectDataList("to["+RELATIONSHIP_SIMULATION_OUTPUT+"].id");
											
											 if (null!=clonedInputs && clonedInputs.size()>0){
											  for(int inputCount=0; inputCount<clonedInputs.size();inputCount++)
											   {
												  DomainRelationship.setToObject(context, (String)clonedInputs.get(inputCount), domClonedObj);
										       }
										      } 
											 if (null!=clonedOutputs && clonedOutputs.size()>0){
											  for(int inputCount=0; inputCount<clonedOutputs.size();inputCount++)
											   {
												  DomainRelationship.setToObject(context, (String)clonedOutputs.get(inputCount), domClonedObj);
										       }
										  	}
									      }catch(Exception ex){
										  }
									 
									 
									 for(int attrCount=0;attrCount<slConnectionLogicalNames.size(); attrCount++)
									 {
										 String clonedAttr = (String)slConnectionLogicalNames.get(attrCount);
										 if(docMap.containsKey(clonedAttr)) {
										 if(attrCount == 0)
										 {
											 DomainRelationship.setToObject(context, (String)docMap.get(clonedAttr), domClonedObj);
										 }
										 else
										 if(attrCount == 2)
										 {
											 String value = (String)docMap.get(clonedAttr);
											 new DomainObject(value).deleteObject(context);
										 }
										 else
										 if (attrCount == 4)
										 {
											 StringList slToConnectionIds = (StringList)docMap.get(clonedAttr);
											 for(int cntr = 0; cntr < slToConnectionIds.size(); cntr++)
											 {
												 DomainRelationship.setToObject(context, (String)slToConnectionIds.get(cntr), domClonedObj);
											 }
										 }
								    }
									 } 
							}
							 
						}

                    }

				// connect the new Simulation to the Template
				MqlUtil.mqlCommand(context,"connect bus $1 relationship $2 to $3 preserve",new String[]{newSimId,RELATIONSHIP_SIMULATION_TEMPLATE,templateId});
				
				// The template connection just made stores the mapping document in its definition.
				String simTemplateConnId = (String)((Map) SlmUtil.getConnectionDetails(context, newSimId, templateId, new String[]{RELATIONSHIP_SIMULATION_TEMPLATE}).get(0)).get("id[connection]");
				createTemplateContentMapping(context, simTemplateConnId, templateMappingDoc);
				
				// allReplacedMap maps template documents to their replacements and is appended to
				// instantiateData for the caller. relClonedMap maps copied documents to
				// replacements and drives the data connection update.
				HashMap allReplacedMap = new HashMap();
                HashMap relClonedMap = new HashMap();
		    	allReplacedMap.putAll(cloneDocMap);
		    	allReplacedMap.putAll(replacedRefDocMap);
		    	relClonedMap.putAll(dummyDocMap);
		    	relClonedMap.putAll(replacedRefDocMap );
			 instantiateData.add(allReplacedMap);
				// Each data connection the template had to a replaced document is recreated from
				// the new template connection to the replacement.
				createClonedCntntDocsToTemplateRel(context, simTemplateConnId, clonedSimObject, allReplacedMap);

				//update input/output values for full steps cloning under the simulation
				updateSimDataConnections(context, copySourceStepsInfo, relClonedMap);
				
				// delete all dummy documents at once
				if(!dummyDocMap.isEmpty()){
					try {
						DomainObject.deleteObjects(context,(String[])dummyDocMap.keySet().toArray(new String[dummyDocMap.size()]));
					}catch(Exception e){
						System.out.println("Dummy Document Deletion Failed");
						System.out.println(e.getMessage());
					}
				}
				
				// Without cloning, the dummy documents have become the real ones, so only the
				// admin property listing them is cleared.
				if (!cloneDummyDoc)
				{
				deleteDocForTemplateInstantiate(context,false);
                }
				
                
				String history = SimulationUtil.getProperty(context, "smaSimulationCentral.SCEHistory.logInstantiate");
				boolean createHistoryNeeded = Boolean.parseBoolean(history);
				
				if(createHistoryNeeded) {
					MqlUtil.mqlCommand(context, "modify bus $1 add history $2 comment $3",
							new String[] {templateId,"Instantiate",title + " was instantiated from the template"});
				}
				// Up-to-date flags are set after the commit, copying each source object's flag to
				// the copy at the same position.
				ContextUtil.commitTransaction(context);
            
				ImpactUtil.setObjectUpToDate(context, newSimId, new SIMULATIONS(objectId).isUpToDate(context));
				Iterator copyItr = copySourceStepsInfo.listIterator();
				Iterator sourceItr = sourceStepsInfo.listIterator();
				while(copyItr.hasNext() && sourceItr.hasNext()) {
					Map map = (Map) copyItr.next();
					Map sourceMap = (Map) sourceItr.next();
					ImpactUtil.setObjectUpToDate(context, (String)map.get("id"), Boolean.parseBoolean((String)sourceMap.get(SELECT_ATTRIBUTE_UP_TO_DATE)));
				}
      
			}
			catch(Exception e)
			{
				// Any failure aborts the transaction and is thrown again.
				ContextUtil.abortTransaction(context);
        		throw e;
			}
			// Multi-ownership access for objectBased is applied after the commit.
			if(objectBased)
			{
				CommandsUtil.applyMultiOwnershipAccess(context, this, newSimId);
			}
			return newSimId;
			}
	}
	
	/**
	 * Connect copied references docs to new template
	 * 
	 * @param context
	 * @param newTemplate
	 * @param sim
	 * @param newRefDocs
	 * @throws Exception
	 */
	private void createClonedCntntDocsToTemplateRel(Context context,
			String newTemplate, DomainObject sim,
			HashMap<String, String> newRefDocs) throws Exception {
		// For each template document, every data connection UUID the template had to it is
		// recreated from newTemplate to the replacement.
		Set<String> sourceContentReference = newRefDocs.keySet();

		for (String sCEGCODReferenceId : sourceContentReference) {
			String refDocId = newRefDocs.get(sCEGCODReferenceId);
			List<String> simTemplateConn = SlmUtil
					.getConnUUIDsUsingObjId(context, templateId,
							sCEGCODReferenceId, RELATIONSHIP_SIMULATION_DATA,
							null);		
			for (String simTemplateInfo : simTemplateConn) {
				// Setting the newCADRefs value in MappingAttr value and
				// creating a connection
				SimulationDataUtil.createConnFromSimTemplateConn(context,
						newTemplate, refDocId, simTemplateInfo);
			}
		}
	}
	
	private static void updateSimDataConnections(Context context,
			MapList copyObjSelectables,
			HashMap<String, String> newRefDocs) throws Exception {
		// A copied object's definition attribute text is searched for the relationship UUID to
		// decide whether a connection belongs to it.
		String attributeSelect = "attribute[" + ATTRIBUTE_DEFINITION + "].value";
		StringList attrRelSelectList = new StringList();
		attrRelSelectList.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
		attrRelSelectList.add("id[connection]");
		String whereClause = "physicalid==";
		for (Iterator iterator = copyObjSelectables.iterator(); iterator
				.hasNext();) {
			Map objSelectables = (Map) iterator.next();
			String copyMappedStep = (String) objSelectables.get("id");
			SimulationActivity copyAct = new SimulationActivity(copyMappedStep);
			String copyMappingAttr = (String) objSelectables.get(attributeSelect);

			for (String oldId : newRefDocs.keySet()) {
				DomainObject simTemplateDO = new DomainObject(oldId);
				String simTemplatePhysicalId = simTemplateDO.getInfo(context, "physicalid");
				// The where clause is rebuilt for each old id as physicalid== plus that document's
				// physical id, and reset after the query.
				whereClause = whereClause + simTemplatePhysicalId;
				MapList newCntntDocs = copyAct.getRelatedObjects(context,
						RELATIONSHIP_SIMULATION_DATA, "*", null,
						attrRelSelectList, false, true, (short) 1, whereClause, null, 0);
				whereClause = "physicalid==";
				for (Iterator iterator1 = newCntntDocs.iterator(); iterator1
						.hasNext();) {
					Map newCntntDocsInfoMap = (Map) iterator1.next();
					String newCntntDocUUID = (String) newCntntDocsInfoMap
							.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
					// Connections whose UUID appears in the copied object's definition are moved
					// to the new document.
					if (copyMappingAttr.contains(newCntntDocUUID)) {
						String conntionId = (String) newCntntDocsInfoMap.get("id[connection]");
						// Change the relationship to the new cloned document
						DomainRelationship.setToObject(context, conntionId,
								new DomainObject(newRefDocs.get(oldId)));
					}
				}
			}
		}
	}

	/**
	 * Instantiate a CAE Simulation Template: create a CAE Simulation object from
	 * its template
	 * 
	 * @param context
	 *            A Context object to be used for MQL commands
	 * @param args
	 *            A Map containing the required arguments
	 * 
	 * @return an oid of the created object its template
	 * @throws IllegalArgumentException
	 * @throws FrameworkException
	 * @throws Exception
	 */
	public String instantiateSimulationCompanion(Context context, Map args) throws IllegalArgumentException,
			FrameworkException, Exception {

		// Get the oid of the object from the arguments
		String objectId = getContentId(context);
		// Copies the content with the given policy, title and description, links it to the
		// template with a mapping of activities and steps, and connects it to a parent if one is
		// given.
		String newSimulationId = null;

		// Get the policy from the arguments
		String policyName = (String) args.get("policy");

		// Get the title from the arguments.
		String title = (String) args.get("Title");
		// If no title was supplied, build the instance title based on the Bypass simulation Title rule
		if (title == null || title.equals("")) {
			// An empty title falls back to the content's own title.
			title = SimulationUIUtil.getTitle(context, objectId, false);
		}

		// Get the description from the arguments
		String description = (String) args.get("Description");
		if (description == null)
			description = "";

		// Get the parent OID from the arguments
		String parentOID = (String) args.get("parentOID");

		try {
			// Validate and process the Title
			String expandedTitle = ExpressionUtil.evaluate(context,
					objectId, title);
			// The title is evaluated and validated before the transaction starts, so a bad title
			// changes nothing.
			validateTitle(context, expandedTitle);

			String simulationName = SimulationUtil.getUniqueName(expandedTitle, "-");

			// Default revision
			String revision = getDefaultRevision(context, policyName);

			// Get the current vault
			String vault = context.getVault().getName();
			// Start transaction
			ContextUtil.startTransaction(context, true);

			// Copy the simulation template
			String[] instancedObjArgs = new String[] { objectId,
					simulationName, revision, vault, expandedTitle, description, DomainObject.SELECT_ID };

			// MQL copy with $1 source, $2 name, $3 revision, $4 vault, $5 title, $6 description;
			// the select returns the new id.
			String INSTANTIATE_COMMAND = "copy bus $1 to $2 $3 vault $4 Title $5 Description $6 select $7 dump";
			String instanceId = MqlUtil.mqlCommand(context,INSTANTIATE_COMMAND, instancedObjArgs);
			newSimulationId = instanceId;
			
			// Apply the requested policy to the copy
			String MOD_BUS_PROMOTE_COMMAND = "mod bus $1 policy $2";
			String[] promoteArgs = new String[] { instanceId, policyName };
			MqlUtil.mqlCommand(context, MOD_BUS_PROMOTE_COMMAND, true, promoteArgs);

			// Automatically promote from policy State Creation to state Shared
			JPO.invoke(context, "jpo.simulation.AccessUtil", null,
					"autoPromoteToShared", new String[] { instanceId }, null);

			// Get the ordered structure of the source and of the copy
			MapList srcSimulationStructMapList = new Simulation(objectId)
					.getOrderedStructure(context);
			MapList copySimulationStructMapList = new Simulation(instanceId)
					.getOrderedStructure(context);

			// Get copy CAE simulation obj
			final DomainObject copyObjSimulationInstance = new DomainObject(
					instanceId);

			String connectTemplateToSimulationCmd = "connect bus $1 relationship $2 to $3 preserve";

			String[] argsTemplateSimulationConn = new String[] { instanceId,
					RELATIONSHIP_SIMULATION_TEMPLATE, templateId, };

			// connect the new simulation to its template
			MqlUtil.mqlCommand(context, connectTemplateToSimulationCmd,
					argsTemplateSimulationConn);

			MapList relATList = SlmUtil.getConnectionDetails(context,
					instanceId, templateId, new String[] { RELATIONSHIP_SIMULATION_TEMPLATE });
			// get the connection id for simulation and simulation template
			// rel.
			String relId = (String) ((Map) relATList.get(0)).get("id[connection]");
			// now update the steps and respective cntnt/ref doc
			// mapping in sim and template rel
			DomainRelationship simTemplateRel = new DomainRelationship(relId);
			// Activities and their steps are paired by position and stored on the template
			// connection.
			createTemplateContentMapping(context, simTemplateRel,
					srcSimulationStructMapList, copySimulationStructMapList);

			// Only the admin property listing dummy documents is cleared.
			deleteDocForTemplateInstantiate(context, false);

			String instantiateHistoryTrace = SimulationUtil
					.getProperty(
							context,
							"smaSimulationCentral.SCEHistory.logInstantiate");
			//
			// Add history to the Simulation Template.
			//
			if (Boolean.parseBoolean(instantiateHistoryTrace)) {
				String HISTORY_INFO_COMMAND = "modify bus $1 add history $2 comment $3";
				String projectTemplateHistoryTrace = expandedTitle 
						+ " was instantiated from the template";
				MqlUtil.mqlCommand(context,
						HISTORY_INFO_COMMAND, new String[] {
								templateId, "Instantiate",
								projectTemplateHistoryTrace });

			}

			//Set the up to date impact status
			ImpactUtil.setObjectUpToDate(context, instanceId, new SIMULATIONS(objectId).isUpToDate(context));
			
			// Since the clone object will inherit the value up-to-data
			Iterator copySimObjListItr = copySimulationStructMapList.listIterator();
			// from source simulation object, we need to reset the value based
			// on the source steps's value
			Iterator srcSimObjListItr = srcSimulationStructMapList.listIterator();
			while (copySimObjListItr.hasNext() && srcSimObjListItr.hasNext()) {
				Map copySimObjListItrmap = (Map) copySimObjListItr.next();
				Map srcSimObjListItrmap = (Map) srcSimObjListItr.next();
				String copySimWorkFlowId = (String) copySimObjListItrmap.get("id");

				ImpactUtil.setObjectUpToDate(context, copySimWorkFlowId, Boolean.parseBoolean(
						(String) srcSimObjListItrmap.get(SELECT_ATTRIBUTE_UP_TO_DATE)));
			}
			
			ContextUtil.commitTransaction(context);

		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			throw e;
		}
		// Connect to the dropped one connecting there Parent
		if (parentOID != null && parentOID.length() > 0) {
			String[] connectParams = new String[2];
			connectParams[0] = parentOID;
			connectParams[1] = newSimulationId;
			JPO.invoke(context, "jpo.simulation.SimulationUI", null, "connect",
					connectParams, Map.class);
		}
		
		return newSimulationId;

	}

	/**
	 * clone referenced document when activity is pasted
	 * 
	 * @param context
	 * @param refDocs
	 * @param objectId
	 * @param autoCheckInCADDocs
	 * @param actIds
	 * @param copyObjSelectables
	 * @param upToDate
	 */
	@SuppressWarnings("unchecked")
	private void executeRefDocCloneOperation(Context context, MapList refDocs,
			String objectId, String autoCheckInCADDocs,
			ArrayList<String> actIds, MapList copyObjSelectables,
			boolean upToDate) throws Exception {
			
		// Does nothing without rows to clone. objectId is added to actIds so its input and output
		// connections also get connections to the clones.
		if (refDocs != null && !refDocs.isEmpty() && refDocs.size() > 0) {
			if (actIds !=null){
				if(!actIds.contains(objectId)){
					actIds.add(objectId);
				}	
			}
			
			List<String> allActIds = null;
			StringBuilder cmdBuilder = new StringBuilder();
			Map<String, String> newReferences = new HashMap<String, String>();

			// allActIds collects all sub-folders and categories below those objects; their
			// referenced content connections move to the clone.
			if (null == allActIds) {
				allActIds = new ArrayList<String>();
				StringBuilder relPatternStr = new StringBuilder();
				relPatternStr.append(RELATIONSHIP_SIMULATION_SUB_FOLDER);
				relPatternStr.append(",");
				relPatternStr.append(RELATIONSHIP_SIMULATION_CATEGORY);

				StringList localActSelects = new StringList();
				localActSelects.add(DomainObject.SELECT_ID);

				for (String actId : actIds) {
					DomainObject actDO = new DomainObject(actId);
					MapList expActMapList = actDO.getRelatedObjects(context,
							relPatternStr.toString(),
							DomainConstants.QUERY_WILDCARD, localActSelects,
							null, false, true, (short) 0, null, null, 0, null, null, null);
					int size = expActMapList.size();
					for (int i = 0; i < size; i++) {
						allActIds.add((String) ((Map) expActMapList.get(i))
								.get(DomainObject.SELECT_ID));
					}
				}
			}
			

			Map<String, String> origRefIdsToClonedRefIds = new HashMap<String, String>();
			if (refDocs != null) {
				String[] refDocIds = new String[refDocs.size()];

				String clonedObjIds = null;


				int size = refDocs != null ? refDocs.size() : 0;

				// clone content document and connected documents
				for (int i = 0; i < size; ++i) {
					Map<String, String> refIdsToClonedRefIds = new HashMap<String, String>();
					Map<?, ?> obj = (Map<?, ?>) refDocs.get(i);
					String refDocId = (String) obj.get("chooser_value_orig");
					String refDocTitle = (String) obj.get("title");

					// Each clone is named from the row's title, which is validated and made
					// unique, and placed in a folder according to parentOID.
					validateTitle(context, refDocTitle);
					refDocTitle = SimulationUtil.getUniqueName(refDocTitle, "-");
					clonedObjIds = cloneSimulationReferencedDocument(context,
							refDocId, autoCheckInCADDocs,
							refDocTitle);
					connectClonedDocToFolder(context, parentOID, clonedObjIds);
					refDocIds[i] = clonedObjIds;
					origRefIdsToClonedRefIds.put(refDocId, refDocIds[i]);

					String oid = refDocId;
					String newOID = refDocIds[i];

					DomainObject refDoc = new DomainObject(oid);
					DomainObject clnRefDoc = new DomainObject(newOID);

					// The clone must exist and be the same kind of document as the original.
					if (!clnRefDoc.exists(context)) {
						String message = SimulationUtil
								.getI18NString(
										context,
										"Error.Template.Instantiate.RefContentInvalid",
										"P1", SimulationUtil.getObjectDisplayName(
												context, oid));
						throw new IllegalArgumentException(message);
					}

					StringList objectSelects = new StringList(1);
					objectSelects.add(DomainObject.SELECT_ID);

					Map<?, ?> info = clnRefDoc.getInfo(context, objectSelects);
					newOID = (String) info.get(DomainObject.SELECT_ID);

					String SELECT_KIND_OF_DOC = SlmUtil.getKindOfString(
							SimulationUtil.getSchemaProperty(context,
									"type_DOCUMENTS"));

					String SELECT_ATTRIBUTE_USAGE = SimulationUtil
							.getAttributeSelect(
									context,
									SimulationUtil.getSchemaProperty(context,
											"attribute_PLMEntity.V_usage"));

					String SELECT_ATTRIBUTE_DISCIPLINE = SimulationUtil
							.getAttributeSelect(
									context,
									SimulationUtil.getSchemaProperty(context,
											"attribute_PLMEntity.V_discipline"));

					objectSelects = new StringList(4);
					objectSelects.add(SELECT_KIND_OF_DOC);
					objectSelects.add(DomainConstants.SELECT_TYPE);
					objectSelects.add(SELECT_ATTRIBUTE_DISCIPLINE);
					objectSelects.add(SELECT_ATTRIBUTE_USAGE);
					objectSelects.add(DomainObject.SELECT_ID);

					Map<?, ?> refDocInfo = refDoc.getInfo(context,
							objectSelects);
					Map<?, ?> newRefDocInfo = clnRefDoc.getInfo(context,
							objectSelects);

					if (!refDocInfo.get(SELECT_KIND_OF_DOC).equals(
							newRefDocInfo.get(SELECT_KIND_OF_DOC))) {
						String message = SimulationUtil
								.getI18NString(
										context,
										"Error.Template.Instantiate.RefContentMismatch",
										"P1", SimulationUtil.getObjectDisplayName(
												context, oid));
						throw new IllegalArgumentException(message);
					}

					// connected documents as content references, need to
					// disconnect them
					// from the cloned source one and reconnected to the cloned
					// reference one
					StringBuilder objSelectables = new StringBuilder();
					objSelectables.append(RELATIONSHIP_SIMULATION_INPUT);
					objSelectables.append(",");
					objSelectables.append(RELATIONSHIP_SIMULATION_OUTPUT);
					objSelectables.append(",");
					objSelectables
							.append(RELATIONSHIP_SIMULATION_CONTENT_REFERENCED);

					StringList selectables = new StringList();
					selectables.add(DomainConstants.SELECT_ID);
					selectables.add(DomainConstants.SELECT_NAME);
					selectables.add(DomainConstants.SELECT_TYPE);
					String ATTRIBUTE_TITLE = SimulationConstants.SELECT_ATTRIBUTE_TITLE;
					selectables.add(ATTRIBUTE_TITLE);
					StringList relSelect = new StringList();
					relSelect.add("id[connection]");
					relSelect.add("name[connection]");
					// cache the value for simTemplateCADDocs for later use
					newReferences.put(refDocId, newOID);

					// get all connected document objects based on the
					// selectables
					MapList ReltArrayList = refDoc.getRelatedObjects(context,
							objSelectables.toString(),
							DomainConstants.QUERY_WILDCARD, selectables,
							relSelect, true, false, (short) 0, null, null, 0, null,
							null, null);

					// disconnected cloned cadRefDoc from cloned cad doc and all
					// of its
					// connected references
					for (int j = 0, jsize = ReltArrayList.size(); j < jsize; j++) {
						Map<?, ?> relatedObjMap = (Map<?, ?>) ReltArrayList
								.get(j);

						String relObjId = (String) relatedObjMap.get("id");
						String relObjRel = (String) relatedObjMap
								.get("relationship");

						// reconnect content reference document relationship
						if (allActIds.contains(relObjId)
								&& RELATIONSHIP_SIMULATION_CONTENT_REFERENCED
										.equals(relObjRel)) {
							DomainRelationship.disconnect(context,
									(String) relatedObjMap
											.get("id[connection]"));
							cmdBuilder.setLength(0);
							cmdBuilder
									.append("connect bus $1")
									.append(" relationship $2")
									.append(" to $3")
									.append(" preserve ");

							MqlUtil.mqlCommand(context,
									cmdBuilder.toString(),
									new String[] { relObjId,
											relObjRel, newOID });
						}

						// reconnect simulation input or output document
						// relationship
						if (actIds.contains(relObjId)
								&& (RELATIONSHIP_SIMULATION_OUTPUT
										.equals(relObjRel) || RELATIONSHIP_SIMULATION_INPUT
										.equals(relObjRel))) {
							cmdBuilder.setLength(0);
							cmdBuilder
									.append("connect bus $1")
									.append(" relationship $2")
									.append(" to $3")
									.append(" preserve ");

							MqlUtil.mqlCommand(context,
									cmdBuilder.toString(),
									new String[] { relObjId,
											relObjRel, newOID });
						}
					}

				}

				// Reference ids inside the activities are pointed at the clones. Activities that
				// were up to date are marked so again, and a Simulation root keeps its flag.
				if (newReferences.size() > 0) {
					if (actIds.size() > 0) {
						DomainObject simDO = new DomainObject(objectId);
						boolean isSimUpToDate = false;
						if (Boolean.parseBoolean(simDO
								.getInfo(context,
										SELECT_IS_KIND_OF_SIMULATION))) {
							isSimUpToDate = new Simulation(objectId)
									.isUpToDate(context);
							// The Simulation root is taken out of actIds so only activities are
							// updated.
							if (actIds.contains(objectId)) {
								actIds.remove(objectId);
							}
						}

						for (Iterator iterator = actIds.listIterator(); iterator
								.hasNext();) {
							String cmplObjId = (String) iterator.next();
							SimulationActivity cmplObj = new SimulationActivity(
									cmplObjId);
							boolean isActUpToDate = cmplObj.isUpToDate(context);
							ImportExportServices
									.updateRefIds(context, cmplObj,
											newReferences);
							if (isActUpToDate) {
								ImpactUtil.setObjectUpToDate(context,
										cmplObjId);
							}
						}

						if (isSimUpToDate) {
							ImpactUtil.setObjectUpToDate(context, objectId);
						}
					} else {
						SimulationActivity cmplObj = new SimulationActivity(
								objectId);
						boolean isActUpToDate = cmplObj.isUpToDate(context);
						ImportExportServices.updateRefIds(context, cmplObj,
								newReferences);
						if (isActUpToDate) {
							ImpactUtil.setObjectUpToDate(context, objectId);
						}
					}
				}
			}
		}
	}


	/**
	 * Connects cloned referenced document from the source reference document
	 * 
	 * @param context
	 * @param parentId
	 *            (parent's objectId)
	 * @param clonedReferenceDocumentId
	 *            (cloned document's objectId)
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void connectClonedDocToFolder(Context context, String parentId,
			String clonedReferenceDocumentId) throws Exception {

		boolean isSCE = false;
		boolean isProject = false;
		String sAction = "";
		StringList parentIdList = new StringList();
				
		String parentFolderId = "";
	
		// If parentId is not null and it is SCE folder , get Action and parent
		// id from getNewParentFolder method
		// and connect the cloned document to folder.
		if (null != parentId && !"".equalsIgnoreCase(parentId)
				&& parentId.length() > 0) {
			// A Simulation parent asks getNewParentFolder, with action clone, for a list of
			// folders. A project vault parent is used directly. Any other parent, or none, leaves
			// the choice to getNewParentFolder with null.
			DomainObject parentObj = new DomainObject(parentId);

			isSCE = Boolean.parseBoolean(parentObj
					.getInfo(context, SELECT_IS_KIND_OF_SIMULATION));

			if (isSCE) {
				String[] context_parent = new String[4];
				context_parent[0] = null;
				context_parent[1] = null;
				context_parent[2] = parentId;
				context_parent[3] = "clone";
	
				Map map = SimulationUIUtil.getNewParentFolder(context,
						context_parent);

				sAction = (String) map.get("Action");
				parentIdList = (StringList) map.get("parentId");

			} else { // If parentId is not SCE folder

				String whereClause = "type.kindof["
						+ SimulationUtil.getSchemaProperty(context, "type_ProjectVault") + "]";
				isProject = Boolean.parseBoolean(parentObj.getInfo(context,
						whereClause));

				if (isProject) {
					sAction = "CONTINUE";
					parentFolderId = parentId;
				}
			}

			if (!isSCE && !isProject) {
				Map map = SimulationUIUtil.getNewParentFolder(context, null);
				sAction = (String) map.get("Action");
				parentFolderId = (String) map.get("parentId");
			}
			
		} else { // If parentId is null to get folder id from getNewParentFolder
					// method. and connect the clonedcontentdocument to folder
			Map map = SimulationUIUtil.getNewParentFolder(context, null);
			sAction = (String) map.get("Action");
			parentFolderId = (String) map.get("parentId");
		}

		// A CONTINUE action with a folder connects the clone there; otherwise, for a Simulation
		// parent, it is connected to each folder in the list.
		if ("CONTINUE".equalsIgnoreCase(sAction) && null != parentFolderId
				&& !"".equalsIgnoreCase(parentFolderId)
				&& parentFolderId.length() > 0) {
			Map connect = SimulationUIUtil.connect(context, parentFolderId,
					clonedReferenceDocumentId);

			if (connect != null) {
				sAction = (String) connect.get("Action");
			}

		} else {
			if (isSCE && parentIdList.size() > 0) {
				for (int i = 0; i < parentIdList.size(); i++) {
					Map connect = SimulationUIUtil.connect(context,
							(String) parentIdList.get(i),
							clonedReferenceDocumentId);
					if (connect != null) {
						sAction = (String) connect.get("Action");
					}
				}
			}
		}

	}

	/**
	 * Save the cloned content to the template
	 * 
	 * @param context
	 * @param relId
	 * @param mappedRefDocDoc
	 * @throws Exception
	 */
	private static void createTemplateContentMapping(Context context,
			String relId, org.w3c.dom.Document mappedRefDocDoc)
			throws Exception {

		DomainRelationship rel = new DomainRelationship(relId);
		createTemplateContentMapping(context, rel, mappedRefDocDoc);

	}

	/**
	 * Save the cloned content to the template
	 * 
	 * @param context
	 * @param rel
	 * @param mappedRefDocDoc
	 * @throws Exception
	 */
	private static void createTemplateContentMapping(Context context,
			DomainRelationship rel, org.w3c.dom.Document mappedRefDocDoc)
			throws Exception {

		// Serializes the DOM document into the relationship's definition attribute.
		W3CUtil.saveXMLIntoAttribute(context, rel, ATTRIBUTE_DEFINITION,
				mappedRefDocDoc);
	}

	/**
	 * Save the Mapping between source activities and created activities into
	 * the definition attribute of the relationship.
	 * 
	 * @param context
	 * @param rel
	 * @param actMapList
	 * @param copyActMapList
	 * @throws Exception
	 */
	private static void createTemplateContentMapping(Context context,
			DomainRelationship rel, MapList actMapList, MapList copyActMapList)
			throws Exception {
		// Builds a fresh Mapping document and fills it before saving it.
		org.w3c.dom.Document doc = getRawTemplateConnDefinitionDoc();

		// construct the mapping definition document
		constructMappingDoc(context, actMapList, copyActMapList, doc);

		W3CUtil.saveXMLIntoAttribute(context, rel, ATTRIBUTE_DEFINITION, doc);
	}

	/**
	 * Returns the raw version of the Mapping document
	 */
	private static org.w3c.dom.Document getRawTemplateConnDefinitionDoc()
			throws IOException, ParserConfigurationException, SAXException {
		// An empty Mapping root; constructMappingDoc appends its Option elements to the document's
		// first child.
		org.w3c.dom.Document doc = XmlTableUtil
				.parseattributeXML("<Mapping></Mapping>");
		return doc;
	}

	/**
	 * Adds one Option element per pair of source and copied activities to the
	 * Mapping document and returns the map of source to new workflow ids
	 * 
	 * @param context
	 * @param actMapList
	 * @param copyActMapList
	 * @param doc
	 * @throws Exception
	 */
	private static Map<String, String> constructMappingDoc(Context context,
			MapList actMapList, MapList copyActMapList, org.w3c.dom.Document doc)
			throws Exception {
		Map<String, String> mapInstMap = new HashMap<String, String>();

		// The "" entry pairs the root ids, which getSIMIdNWFIdMap maps to "".
		mapInstMap.put("", "");
		org.w3c.dom.Element elem = null;

		// root Mapping node
		Node nd = doc.getFirstChild();

		Iterator iterator = actMapList.iterator();

		Iterator copyIterator = copyActMapList.iterator();

		// Pairing stops at the shorter list; for example, 3 source and 2 copy entries give 2
		// Option elements holding the old and new workflow ids.
		while (iterator.hasNext() && copyIterator.hasNext()) {
			elem = doc.createElement("Option");
			Map actMap = (Map) iterator.next();
			Map copyActMap = (Map) copyIterator.next();
			String srcActWFId = (String) actMap.get("workflowid");
			String newActWFId = (String) copyActMap.get("workflowid");
			mapInstMap.put(srcActWFId, newActWFId);
			elem.setAttribute("oldID", srcActWFId);
			elem.setAttribute("newID", newActWFId);

			// add the element to the Content document
			String cmplObjId = (String) actMap.get("id");
			String newCmplObjId = (String) copyActMap.get("id");

			mapStepsToAttributeDefinition(context, newCmplObjId, cmplObjId,
					elem, doc);
			nd.appendChild(elem);
		}

		return mapInstMap;
	}

	/**
	 * @param context
	 * @param newCmplObjId
	 * @param cmplObjId
	 * @param actDefOptElem
	 * @param doc
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private static void mapStepsToAttributeDefinition(Context context,
			String newCmplObjId, String cmplObjId, org.w3c.dom.Element actDefOptElem,
			org.w3c.dom.Document doc) throws Exception {

		// Steps of the source and copied activity are paired by position, each pair becoming a
		// StepOption child with oldID and newID.
		SimulationActivity actObj = new SimulationActivity(cmplObjId);

		SimulationActivity copyActObj = new SimulationActivity(newCmplObjId);

		MapList stepMapList = actObj.getStepsInfo(context);

		MapList copyStepMapList = copyActObj.getStepsInfo(context);

		Iterator iterator = stepMapList.iterator();

		Iterator copyIterator = copyStepMapList.iterator();

		while (copyIterator.hasNext() && iterator.hasNext()) {
			// craete element
			org.w3c.dom.Element stepOptElem = doc.createElement("StepOption");
			Map stepMap = (Map) iterator.next();
			Map copyStepMap = (Map) copyIterator.next();

			String stepId = (String) stepMap.get("id");
			String copyStepId = (String) copyStepMap.get("id");

			stepOptElem.setAttribute("oldID", stepId);
			stepOptElem.setAttribute("newID", copyStepId);
			actDefOptElem.appendChild(stepOptElem);
		}
	}
	private String instantiateForDocTemplates(Context context, MapList mapTableData, String policyName) throws FrameworkException {

    	// The dummy document prepared while editing becomes the instance. flag records an
    	// objectBased Access choice.
    	String dummyOid = null;
        String templateStatus = "";
        int flag = 0;
        ContextUtil.startTransaction(context, true);
    	DomainObject instantiatedObj = new DomainObject();
    	Object obj = null; 
    	DomainObject templateObj = null;
    	DomainObject instanceObj = null;
    	
        try {
        	String templateid = (String)((Map)mapTableData.get(0)).get("objectId");
            // A dummyDoc element written by addFileUpdateOptions names the prepared clone. The
            // element is removed, but the object is kept.
            Document document = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
            if(document != null)
            {
                Element root = document.getRootElement();
            	if(root != null)
            	{
            		try{
	            		Element dummy = root.getChild("dummyDoc");
	            		dummyOid = dummy.getText();
            		}catch(Exception e) {
            			//do nothing
            		}
            	}
            	deleteSimDocTemplateDummyDoc(context, "dummyDoc",  true);
            }
            // Without a prepared clone, the document is cloned now.
            if(dummyOid == null)
            {
            	dummyOid = cloneSimulationVersionedDocument(context, templateid, policyName);
            }
            // The new name, title and policy are applied, and the instance is connected to the
            // template.
            if(dummyOid != null && !"".equals(dummyOid))
            {
                instantiatedObj.setId(dummyOid);
                applyNewValuesFromInstantiationPage(context, templateStatus, mapTableData, instantiatedObj, templateid);
                connectToTemplate(context, instantiatedObj);

                if (flag != 0) {
                    CommandsUtil.applyAccess(context, this, dummyOid);
                }
            }
            templateObj = new DomainObject(templateid);
            instanceObj = new DomainObject(dummyOid);
        }
        catch (Exception e) {
            e.printStackTrace();
            ContextUtil.abortTransaction(context);

        }
        //Below sections allow user specify the activity route members
        Map routeAsigneeMap = null;
        Map routeappData = null;
        MapList routeAssigneeList = new MapList();
        String attributesGroupId=null,title_display=null; 
        try{	
        	
        	// Second pass over the rows: collects route member names and applies modified basic
        	// and attribute values to the instance. attributesGroupId comes from the last
        	// Attributes header seen.
        	int rowCount = mapTableData!=null?mapTableData.size():0;
        	for(int i=1; i<rowCount; i++){
        		routeAsigneeMap = new HashMap();
        		routeappData = (Map)mapTableData.get(i);
        		boolean isRouteMember = Boolean.parseBoolean((String)routeappData.get("modified"));
        		String routeRootTitle = (String)routeappData.get("title");
        		String routeRootSyncAssist = (String)routeappData.get("syncAssist");
        		String routeTitle = (String)routeappData.get("value");
        		String rId = dummyOid;
        		if(notNullOREmptycheck(routeRootTitle)&&notNullOREmptycheck(routeTitle)&&(routeRootSyncAssist!=null)&&routeRootSyncAssist.equals("Route")&&isRouteMember){
        			routeAsigneeMap.put(routeRootTitle, routeTitle);
        			routeAssigneeList.add(routeAsigneeMap);
                }
        			
        		
                Map appdata = (Map)mapTableData.get(i);
    		    String optionKey = (String)appdata.get("level");
                if("1".equals(optionKey))
                {	title_display = (String)appdata.get("title_display");
                	if("Attributes".equals((String)appdata.get("title")))
                	{
                		attributesGroupId = (String)appdata.get("id");
                	}
                    continue;
                }
                
                String isMandatory = (String)appdata.get("mandatory");
                boolean isMandator = Boolean.parseBoolean(isMandatory);
                String title = (String)appdata.get("title");
                String value = (String)appdata.get("value");
                String ioMode = (String)appdata.get("syncAssist");
                if (isMandator && (null == value || value.length() == 0)) {
                    String eMsg  = SimulationUtil.getI18NString(context, "Error.Template.Instantiate.MissingMandatory", "P1", title );

                    throw new IllegalArgumentException(eMsg);
                }

                // The Title row is applied to the instance whether or not it was modified.
                if ("Title".equals(title)) {

                    validateTitle(context, value);
                    instanceObj.setAttributeValue(context, "Title", value);
                }

                boolean isModified = "true".equals(appdata.get("modified"));
                if (isModified) {                	
                	if("Basic Information".equals(title_display)){
                		value = ExpressionUtil.evaluate(context, rId, value);
                		if("Description".equals(title) && "true".equals((String)appdata.get("modified"))){
                			instanceObj.setDescription(context, value);

                		}
                	}                	
                    if("Attribute".equals((String)appdata.get("syncAssist"))){
                		value = ExpressionUtil.evaluate(context, rId, value);

                    	String datatype = (String)appdata.get("datatype");
                    	String valuetype = (String)appdata.get("valuetype");
                    	if(valuetype==null) valuetype = "";
                    	String min = (String)appdata.get("minimum");
                    	String max = (String)appdata.get("maximum");
                    	List choices = (List)appdata.get("choices");
                    	String vals = "";
                		if(choices!=null){
                			for (Iterator iterator = choices.iterator(); iterator.hasNext();) {
                				String choice = (String) iterator.next();
                				vals+=choice+"\n";
                			}
                		}
                		String eMsg = "";
                		AttributeGroupEntity entity = new AttributeGroupEntity(attributesGroupId);
                		entity.open(context);    
                		AttributeList attList = new AttributeList(); 
                 		AttributeType attType = new AttributeType(title);
                 		StringList sl = new StringList();
                 		// Single values are validated and dates converted to the server format;
                 		// multi values are split on newlines.
                 		if(valuetype!=null && "singleval".equalsIgnoreCase(valuetype) ){
                 			ParameterUtil.validateValue(context, datatype, value, title);
                 			eMsg = AttributeGroupsUtil.validateAttrDefault(context, title, datatype, value, min, max, true);
                 			if(eMsg!=null && eMsg.length()>0){
                 				throw new IllegalArgumentException(eMsg);
                 			}
                 			if ("timestamp".equals(datatype)) {
                 				value = DateUtil.formatServerDate(context, DateUtil.parseDate(context, value));
                 			}
                 			sl.addElement(value);
                 		}
                 		if(valuetype!=null && "multival".equalsIgnoreCase(valuetype)){
                 			value = value.replaceAll("\r", "");
                 			eMsg = AttributeGroupsUtil.validateMultivalueAttribute(context, title, datatype, valuetype, value, vals, min, max, "ADD");
	                 		String[] vls = value.split("\n");
	                 		for(String vl: vls)
	                 			sl.addElement(vl);
                 		}
                 		if(eMsg!=null && eMsg.length()>0){
             				throw new IllegalArgumentException(eMsg);
             			}
                 		attList.addElement(new Attribute(attType, sl));    
                 		instanceObj.setAttributeValues(context, attList);
                	}

                	if("Basic Information".equals(title_display)){
                		getDefaultRevision(context, policyName);
                		boolean isPolicy = "policy".equalsIgnoreCase(title);
                		boolean isAccess = "Access".equalsIgnoreCase(title);
                		if(isPolicy){
                			getDefaultRevision(context, value);
                		}else{
                			value = ExpressionUtil.evaluate(context, rId, value);
                		}
                		if(!isAccess){
                			if("description".equalsIgnoreCase(title)){
                				DomainObject doObj = new DomainObject();
                				doObj.setId(rId);
                				doObj.setDescription(context, value);
                			}
                		}else{
                			if("objectBased".equalsIgnoreCase(value)){
                				flag=1;
                			}
                		}
                	}
                }
            }
            
    		// The template's routes are cloned onto the instance, named from the route rows marked
    		// modified.
    		assignRoutes(context, templateObj,instanceObj,null,true,routeAssigneeList,true);
    		
    		String newName = (String)(((Map)mapTableData.get(2)).get("value"));
            MQLCommand command = new MQLCommand();
            
            // The history entry on the template records the new name.
            command.executeCommand(context,"modify bus $1 add history $2 comment $3",new String[]{templateId,"Instantiate",newName+" was instantiated from the template"});

            ContextUtil.commitTransaction(context);
        }  catch(IllegalArgumentException iae)
        {
        	String logMsg = "";
        	logMsg = MessageServices.massageMessage(iae.getMessage());
        	logMsg = LogDescriptor.formatLogMsg(context, logMsg,";;;;;;");
        	throw new IllegalArgumentException(logMsg);
        } catch (MatrixException mxe)
        {    
        	MessageServices.massageMessage(mxe.getMessage());
        }  
        catch (Exception e) {
        	MessageServices.massageMessage(e.getMessage());
        }
        
        // Multi-ownership access is applied only when flag is set.
        if (flag != 0) {
            CommandsUtil.applyMultiOwnershipAccess(context, this, dummyOid);
        }
		return dummyOid;

    }
    
	private static HashMap<String,String> getSIMIdNWFIdMap(String templateId, MapList mlInfoList) {

		// The root id maps to "" and the other ids to their workflow ids. For example, root R with
		// activities A (workflow 2) and B (workflow 3) gives {R="", A=2, B=3}.
		HashMap<String,String> hmRet = new HashMap<String,String>();
		hmRet.put(templateId, "");
		
		for (Iterator iterator = mlInfoList.iterator(); iterator.hasNext();) {
			Map mInfoMap = (Map) iterator.next();
			String simId = (String)mInfoMap.get("id");
			String wfId = (String)mInfoMap.get("workflowid");
			hmRet.put(simId, wfId);		
		}

		return hmRet;
	}

	private static Map<String, HashMap> getSIMULATIONOwnedContentInfo(Context context, Map<String,String> simIdNWFIdMap) throws Exception {

		HashMap hmRet = new HashMap();
		
		// Each owned document's info is tagged with its owner's workflow id so docMatches can
		// compare positions.
		Iterator iterator = simIdNWFIdMap.keySet().iterator();
        while(iterator.hasNext())
        {
        	String objectId = (String)iterator.next();
            MapList allDocs = ImportExportServices.getAllDocs(context, objectId);
            ListIterator iter = allDocs.listIterator();          
            while(iter.hasNext())
            {
        		HashMap docInfo = (HashMap)iter.next();				
                String docID = (String)docInfo.get("DocID");
                String docRel = (String)docInfo.get("DocContentRel");
                
        		if(RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(docRel))
        		{
                    docInfo.put("workflowid", simIdNWFIdMap.get(objectId));

        			hmRet.put(docID,docInfo);
        		}      
            }
        }
		
		return hmRet;
	}

	private static Map<String, HashMap> getActivityOwnedContent(Context context, Map<String, HashMap> simOwnedContentInfo,ArrayList<String> clonedWFList) throws Exception {
		
		Map hmRet = null;
		
		// A null map is rebuilt from the given object ids, without workflow ids; a given map is
		// returned as it is.
		if(simOwnedContentInfo==null)
		{
			hmRet = new HashMap();
			Iterator iterator = clonedWFList.iterator();
	        while(iterator.hasNext())
	        {
	        	String objectId = (String)iterator.next();
	            MapList allDocs = ImportExportServices.getAllDocs(context, objectId);
	            ListIterator iter = allDocs.listIterator();          
	            while(iter.hasNext())
	            {
            		HashMap docInfo = (HashMap)iter.next();				
	                String docID = (String)docInfo.get("DocID");
	                String docRel = (String)docInfo.get("DocContentRel");
	                
            		if(RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(docRel))
            		{
            			hmRet.put(docID,docInfo);
            		}
	            }
	        }
		}
		else
		{
			hmRet = simOwnedContentInfo;
		}
		
		return hmRet;
	}

	private static String getMatchingClonedDoc(Map tDoc,Map<String, HashMap> cloneWFDocs,Map<String,String> simIdNWFIdMap) 
	{
		/* This function checks the given documents properties like Files, Title, Description etc. 
		 *  and see if they match with one of the documents in cloned workflow  
		 */
		
        String result = null;
        Map cDoc = null;

        boolean isMatch = false;
        // Scans the copied documents in map order and skips those already matched. The first match
        // is marked DocMatched so later calls cannot pick it; null means no match.
        Iterator iterator = cloneWFDocs.keySet().iterator();
        while(iterator.hasNext())
        {
            String key =  (String)iterator.next();
            cDoc =  cloneWFDocs.get(key);
            isMatch = Boolean.parseBoolean((String)cDoc.get("DocMatched"));
            if(isMatch)
        		continue;
            isMatch = docMatches(tDoc,cDoc,simIdNWFIdMap);
            if(isMatch)
            {
                cDoc.put("DocMatched", TRUE);
                result = ((String)cDoc.get("DocID"));
        		break;
            }

        }
        
		return result;
	}

	private static boolean docMatches(Map tDoc, Map cDoc, Map<String,String> simIdNWFIdMap) {
		

		String tWfId = (String)tDoc.get("workflowid");
		String cWfId = (String)cDoc.get("workflowid");
		
		// The copy's workflow id must equal the template document's workflow id as mapped through
		// simIdNWFIdMap; for example, template workflow 3 mapped to 7 matches only copies owned by
		// workflow 7.
		if(!cWfId.equals(simIdNWFIdMap.get(tWfId))) return false;

		String tTitle = (String)tDoc.get("DocTitle");
		String cTitle = (String)cDoc.get("DocTitle");
		
		if(!tTitle.equals(cTitle)) return false;

		String tImpactRel = (String)tDoc.get("DocImpactRel");
		String cImpactRel = (String)cDoc.get("DocImpactRel");
		
		if(!tImpactRel.equals(cImpactRel)) return false;
		
		String tCategory = (String)tDoc.get("CategoryName");
		String cCategory = (String)cDoc.get("CategoryName");
		
		if(!tCategory.equals(cCategory)) return false;
		
		String tType = (String)tDoc.get("DocType");
		String cType = (String)cDoc.get("DocType");
		
		if(!tType.equals(cType)) return false;
		
		String tDescription = (String)tDoc.get("DocDescription");
		String cDescription = (String)cDoc.get("DocDescription");
		
		if(!tDescription.equals(cDescription)) return false;
		
		StringList tFiles = (StringList)tDoc.get("DocFiles");
		StringList cFiles = (StringList)cDoc.get("DocFiles");
		
		
		// Files must match as sets of names: the same count, and each template name present in the
		// copy.
		if(tFiles.size()!= cFiles.size()) return false;
		
		for (Iterator iterator = tFiles.iterator(); iterator.hasNext();) {
			String tFiile = (String) iterator.next();
			
			if(!cFiles.contains(tFiile)) return false;
		}
		
		// Folder names are compared as an ordered list, or as one string when stored as a String,
		// a case detected by the ClassCastException.
		try{
			
			StringList tFolderNames = (StringList)tDoc.get("FolderNames");

			StringList cFolderNames = (StringList)cDoc.get("FolderNames");
			
			if(tFolderNames.size()!=cFolderNames.size()) return false;
			for(int i = 0 ; i < tFolderNames.size() ; i++){
				if(!((String)tFolderNames.get(i)).equals(((String)cFolderNames.get(i)))){
					return false;
				}
			}
			
		}
		catch(ClassCastException e)
		{
			String tFolderNames = (String)tDoc.get("FolderNames");
			String cFolderNames = (String)cDoc.get("FolderNames");
			
			if(!tFolderNames.equals(cFolderNames)) return false;
			
		}
		
		return true;		
	}

		private static void validateTitle(Context context,String title) throws IllegalArgumentException {

        boolean amp = false;
        String alertMessage = "";
        // Rejects null, blank, or names with characters SimulationUtil flags, with a localized
        // message followed by the list of bad characters.
        amp = SimulationUtil.checkForNameBadChars(context,title);
        if(title==null||title.trim().length()==0||amp){
        	alertMessage = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.NameBadChars", context.getSession().getLanguage());
            alertMessage = alertMessage+" : "+SimulationUtil.getProperty(context, "emxFramework.Javascript.NameBadChars");

        	throw new IllegalArgumentException(alertMessage);
        }
    }

	private Element getXmlOptions(Context context, boolean createNew) throws FrameworkException, Exception{
        // Reads the definition; when it is missing and createNew is set, a template root is made
        // in memory. Returns the options table.
        Document options = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
        if(options==null){
            if(createNew){
                Element root = new Element("template");
                options = new Document(root);
            }
        }
        return XmlTableUtil.getTable(options, "options", createNew);
    }
        
    private Element getXmlObject(Element options,String objectId,boolean createNew){
        if(options==null) return null;
        // Returns the object element whose id equals objectId. An object element without an id is
        // used for id "0" only, and createNew appends a new element when nothing matches.
        List objects = options.getChildren("object");
        Element defaultOption = null;
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Element object = (Element) iterator.next();
            String id = object.getAttributeValue("id");
            if(objectId!=null&&objectId.equals(id)){
                return object;
            }
            if(id==null||id.length()==0){
                defaultOption = object;
            }
        }
        if(defaultOption!=null&&objectId.equals("0")) return defaultOption;
        if(createNew){
            Element object = new Element("object");
            object.setAttribute("id", objectId);
            options.addContent(object);
            return object;
        }
        return null;
    }

    private Element getStepXmlObject(Element options,String objectId,String step,boolean createNew){
        if(options==null) return null;
        List objects = options.getChildren("object");
        // Finds the step element with the step id inside the object. A missing step, or a missing
        // object with its step, is created when createNew is set.
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Element object = (Element) iterator.next();
            String id = object.getAttributeValue("id");
            if(objectId.equals(id)){
                List steps = object.getChildren("step");
                for (Iterator iterator1 = steps.iterator(); iterator1.hasNext();) {
                    Element stepElement = (Element) iterator1.next();
                    String stepIdElement = stepElement.getAttributeValue("id");
                    if(step.equals(stepIdElement)){
                        return stepElement;
                    }
                }
                if(createNew){
                    Element stepObject = new Element("step");
                    stepObject.setAttribute("id", step);
                    object.addContent(stepObject);
                    return stepObject;
                }
            }
        }
        if(createNew){
            Element objectElm = new Element("object");
            objectElm.setAttribute("id", objectId);
            Element stepObject = new Element("step");
            stepObject.setAttribute("id", step);
            objectElm.addContent(stepObject);
            options.addContent(objectElm);
            return stepObject;
        }
        return null;
    }

    private Element getAccessListXml(Context context,boolean createNew)throws FrameworkException, Exception{
        // Same lookup as getXmlOptions, returning the accessList table instead.
        Document accesss = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
        if(accesss==null){
            if(createNew){
                Element root = new Element("template");
                accesss = new Document(root);
            }
        }
        return XmlTableUtil.getTable(accesss, "accessList", createNew);
    }
    
    private Element setSourceDetailsXml(Context context, boolean createNew, String sourceId, String objectIdTo)throws FrameworkException, Exception{
        Document document = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
        if(document==null){
            if(createNew){
                Element root = new Element("template");
                document = new Document(root);
            }
        }

        Element accesss = null;
        // Marks the definition as version 1, which getVersion then reports.
        document.getRootElement().setAttribute("version", "1");

        DomainObject sourceObject = new DomainObject(sourceId);
    	String sType = sourceObject.getInfo(context, "type");
        String sPolicy = sourceObject.getInfo(context, "policy");

    	// The element named after the source type records the clone id and the source policy. For
    	// a Simulation, each activity of the copy gets a SimulationActivity child with the source
    	// activity's policy, paired by position.
    	if(sType.equalsIgnoreCase(TYPE_SIMULATION_ACTIVITY)){
    		accesss = XmlTableUtil.getTable(document, "SimulationActivity", createNew);
    		accesss.setAttribute("id", objectIdTo);
            accesss.setAttribute("policy", sPolicy);


    	}else if(sType.equalsIgnoreCase(TYPE_SIMULATION)){
    		accesss = XmlTableUtil.getTable(document, "Simulation", createNew);
    		accesss.setAttribute("id", objectIdTo);
    		accesss.setAttribute("policy", sPolicy);
    		
    		Simulation sim = new Simulation(sourceId);
        	Simulation nSim = new Simulation(objectIdTo);
        	nSim.open(context);
            MapList orderedStructureList = sim.getOrderedStructure(context);
            MapList norderedStructureList = nSim.getOrderedStructure(context);
            int count = orderedStructureList.size();
            for(int i=0; i<count; i++){
              Map info = (Map)orderedStructureList.get(i);
              String nAId = (String)((Map)norderedStructureList.get(i)).get("id");
              String docPolicy = (String)info.get("policy");
              Element docAccess = new Element("SimulationActivity");
              docAccess.setAttribute("id", nAId);
              docAccess.setAttribute("policy", docPolicy);
              accesss.addContent(docAccess);              
            }

    	}else if(sType.equalsIgnoreCase(TYPE_SIMULATION_DOC_VERSIONED)){
    		accesss = XmlTableUtil.getTable(document, "SimulationDocumentVersioned", createNew);
    		accesss.setAttribute("id", objectIdTo);
    		accesss.setAttribute("policy", sPolicy);
    	}else if(sType.equalsIgnoreCase(TYPE_SIMULATION_DOC_NON_VERSIONED)){
    		accesss = XmlTableUtil.getTable(document, "SimulationDocumentNonVersioned", createNew);
    		accesss.setAttribute("id", objectIdTo);
    		accesss.setAttribute("policy", sPolicy);
    	}
        return accesss;
    }
       
    public MapList getAccessMap(Context context)throws FrameworkException, Exception{
        // An empty list when no access list is stored; otherwise one map per access element.
        MapList aMap = new MapList();
        Element accessList = getAccessListXml(context, false);
        if(accessList!=null){
            aMap = XmlTableUtil.getTableObjectList(accessList);
        }
        return aMap;
    }
    
    // Fills action, editableInPS and value on a row from its stored option element, plus
    // RowEditable and modified when showOverwriteColumn is set. optionKey is the definition
    // version: "0" uses the version-0 rules, a preset row (isPS and not instantiable) becomes
    // editable, and all other rows take missing parts from properties.
    static void populateRow(Context context, Map row, String value, Element optionElement, 
            boolean showOverwriteColumn, boolean modifiedRow, String type,boolean isPS,boolean isInstantiable,String optionKey)
    {
        if(value==null) value = "";
        boolean rowEditable;
        String mode,editableValue, override;
        // Version 0: a missing action means edit compulsory for mandatory rows and view otherwise,
        // and both edit modes force editableInPS true.
        if ("0".equals(optionKey))
        {
        	mode = editableValue = null;
            if (optionElement != null) {
                mode = optionElement.getAttributeValue("action");
                editableValue = optionElement.getChildTextTrim("value");
                override = optionElement.getAttributeValue("editableInPS");
            }
            else {
                override = null;
            }
            if (mode == null) {
                if ("true".equals((String)row.get("mandatory"))) {
        			mode = "edit compulsory";
        			override = TRUE;
                }
                else {
                	mode = "view";
                }
            }
            rowEditable = mode.equals("edit compulsory") || mode.equals("edit");
            if (rowEditable) {
            	override = TRUE;
            }
            row.put("action", mode);          
            // Access rows show the stored value instead of the value passed in.
            if ("Access".equals(row.get("title_display")))
            {
            	if(editableValue != null){
            		value = editableValue;
            	}
            }
            // With the overwrite column, RowEditable is the mode, and the row is marked modified
            // when a value is stored or modifiedRow is set.
            if (showOverwriteColumn) {
        		row.put("RowEditable", mode);
                if (editableValue != null || modifiedRow) {
                    row.put("modified", "true");
                }
            }
            row.put("value", value);
    		if (override==null) {
    			override=FALSE;
    		}
    		row.put("editableInPS", override);
        }	
        else if(isPS&&!isInstantiable){
            row.put("action", "edit");
            row.put("editableInPS",TRUE);
            row.put("value", value);
        }
        else
        {
        	mode = override = null;
			editableValue = null;

        	if(optionElement!=null){
        		mode = optionElement.getAttributeValue("action");
        		override = optionElement.getAttributeValue("editableInPS");
        		String evalue = optionElement.getChildTextTrim("value");
        	    	editableValue = evalue;
        	}
            // A missing action or editableInPS comes from a property whose key encodes type,
            // section and ioMode. A Simulation Parameter row with ioMode Input reads
            // ...Simulation.Parameter.Input, an activity content row ...Activity.Content.<ioMode>,
            // and any other activity row ...Activity.*.
            if(mode==null||override==null)
            {
        		String rowSyncAssist = (String)row.get("syncAssist");
            	StringBuilder editableInStolere = new StringBuilder("smaSimulationCentral.Template.InstantiationOptions.");
            	if (type.equals(TYPE_SIMULATION_ACTIVITY))
            	{
                    if ("content".equals(rowSyncAssist)) {
                            editableInStolere.append("Activity").append(".").append("Content").append(".").append((String)row.get("ioMode"));
                    } 
                    else {
                            editableInStolere.append("Activity").append(".").append("*");
                    }
            	}
            	else {
                    editableInStolere.append("Simulation").append(".");
                    if(rowSyncAssist==null){
                            editableInStolere.append(row.get("title"));
                    }else if(rowSyncAssist.equals("basic")){
                            editableInStolere.append("Basic").append(".").append(row.get("title"));
                    }else if(rowSyncAssist.equals("Parameter")){
                            editableInStolere.append("Parameter").append(".").append((String)row.get("ioMode"));
                    }else if(rowSyncAssist.equals("Attribute")){
            			editableInStolere.append("Attribute").append(".").append((String)row.get("ioMode"));
                    }else if(rowSyncAssist.equals("content")){
                            editableInStolere.append("Content").append(".").append((String)row.get("ioMode"));
                    }else if(rowSyncAssist.equals("ExecOpt")){
                            editableInStolere.append("ExecutionOptions");
                    }else if(rowSyncAssist.equals("Access")){
                            editableInStolere.append("InstantiationAccess");
                    }else if(rowSyncAssist.equals("Route")){
                            editableInStolere.append("RouteOptions");
                    }
            	}                

        		// A value such as "mode_edit, editableInPS_true" gives mode edit and editableInPS
        		// true; missing parts default to view and false.
        		String control = SimulationUtil.getProperty(context, editableInStolere.toString());
        		// property format: "mode_<value>,editableInPS_<value>"
        		String controlMode = null;
        		String overrideEditable = null;
        		if(control!=null&&!control.equals("")){
        			String[] controls = control.split(",");
        			for (int j = 0; j < controls.length; j++) {
        				String[] cP = controls[j].trim().split("_");
        				String controlname = cP[0];
        				String controlval = cP[1];
        				if(controlname.equals("mode")){
        					controlMode = controlval;
        				}else if(controlname.equals("editableInPS")){
        					overrideEditable = controlval;
        				}
        			}
        		}
    			if(controlMode==null) controlMode = "view";//default
    			if(overrideEditable==null) overrideEditable = FALSE;//default
    			
        		if(mode==null)mode=controlMode;
        		if(override==null) override=overrideEditable;
            }

            row.put("action", mode);

            row.put("editableInPS",override);

            // Stored values replace the value passed in only for Access and Attribute rows.
            if(editableValue != null){
            	if ("Access".equals(row.get("title_display")) || "Attribute".equals(row.get("syncAssist"))) {
            		value = editableValue;
            	}
            }

            
            if(showOverwriteColumn){
            	// hide sets RowEditable to hide unless the row is a PS row that is editable in PS.
            	if (mode.equals("hide")) {
					if (!isPS || (isPS && FALSE.equals(override))) {
	            		row.put("RowEditable", "hide");
					}
            	}            		
                if(editableValue!=null||modifiedRow){
                	row.put("modified", TRUE);
            	}
            }
            row.put("value", value);
        }
    }

	public static String getUniformIOMode(String pStrIOMode) {
		// Null or none gives None, input forms give Input, output forms give Output, and both
		// gives InputOutput. Anything else comes back unchanged, so InputOutput stays as it is.
		String strNewIntputOutputMode = pStrIOMode;
		if (pStrIOMode == null || pStrIOMode.equalsIgnoreCase("none"))
			strNewIntputOutputMode = "None";
		else if (pStrIOMode.equals("input") || pStrIOMode.equals("Simulation Input"))
			strNewIntputOutputMode = "Input";
		else if (pStrIOMode.equals("output") || pStrIOMode.equals("Simulation Output"))
			strNewIntputOutputMode = "Output";
		else if (pStrIOMode.equals("both"))
			strNewIntputOutputMode = "InputOutput";

		return strNewIntputOutputMode;
	}

	private StringList getDummyDocIdsFromAdminProp(Context iContext) throws Exception {
		StringList lDummyDocIdList = new StringList();
		// A template's dummy document ids are kept as a comma-separated admin property named
		// OwnedDoc followed by the template id.
		String sDummyDocIdList = PropertyUtil.getAdminProperty(iContext, null, null, "OwnedDoc" + this.templateId);
		if (sDummyDocIdList != null && sDummyDocIdList.length() > 0) {
			lDummyDocIdList = FrameworkUtil.split(sDummyDocIdList, ",");
		}
		return lDummyDocIdList;
	}

	private void setDummyDocIdsToAdminProp(Context iContext, StringList ilDummyDocIdList) throws Exception {
		StringBuilder sbDummyDocIdList = new StringBuilder();
		try {
			for (Iterator iterator = ilDummyDocIdList.iterator(); iterator.hasNext();) {
				String string = (String) iterator.next();
				sbDummyDocIdList.append(string);
				if (iterator.hasNext()) {
					sbDummyDocIdList.append(",");
				}
			}
			// An empty list leaves the property as it was.
			if (sbDummyDocIdList.length() > 0) {
				PropertyUtil.setAdminProperty(iContext, null, null, "OwnedDoc" + this.templateId, sbDummyDocIdList.toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map createDummyDocForTempInstantiation(Context iContext, String pSimIntDocType, String pSimIntDocName) throws Exception {
		CommonDocument lSCE_SimIntermediateDoc = null;
		Map lDummyDocInfo = new HashMap();
		String sObjectDummy = null;
		boolean bIsTransActionActive = false;
		try {
			// pSimIntDocType receives the owned document's id, which is opened and cloned.
			lSCE_SimIntermediateDoc = (CommonDocument) newInstance(iContext, pSimIntDocType);
			lSCE_SimIntermediateDoc.open(iContext);
			// A running transaction is committed before cloning, and the property update is
			// committed afterwards. A new transaction is then started so the caller still has one,
			// so the dummy survives a later abort.
			bIsTransActionActive = iContext.isTransactionActive();
			if (bIsTransActionActive)
				iContext.commit();

			DomainObject doObjectDummy = lSCE_SimIntermediateDoc.clone(iContext, (DocumentHolder) null, (Map) null);

			lSCE_SimIntermediateDoc.close(iContext);

			sObjectDummy = doObjectDummy.getId(iContext);
			String sDTypeDummy = doObjectDummy.getTypeName();
			lDummyDocInfo.put("id", sObjectDummy);
			lDummyDocInfo.put("type", sDTypeDummy);

			StringList lDummyDocIds = getDummyDocIdsFromAdminProp(iContext);

			// The clone's id is appended to the admin property so that
			// deleteDocForTemplateInstantiate can find it.
			lDummyDocIds.add(sObjectDummy);

			setDummyDocIdsToAdminProp(iContext, lDummyDocIds);
			if (iContext.isTransactionActive())
				iContext.commit();
			if (bIsTransActionActive)
				iContext.start(false);
		} catch (Exception ex) {
			throw ex;
		}
		return lDummyDocInfo;
	}

	public void updateDocIds(Context iContext, Map iResultsInfo) throws Exception {
		Element eleTemplate = getXmlOptions(iContext, false);
		if (eleTemplate == null)
			return;

		boolean isModified = false;
		// Option types longer than one character are ids. Those found as keys in iResultsInfo are
		// replaced by the mapped id; one-letter section types are skipped.
		List lsObject = eleTemplate.getChildren("object");

		for (Iterator iterator = lsObject.iterator(); iterator.hasNext();) {
			Element eleObject = (Element) iterator.next();
			List lsOption = eleObject.getChildren("option");

			for (Iterator iterator1 = lsOption.iterator(); iterator1.hasNext();) {
				Element eleOption = (Element) iterator1.next();
				String strDummyDocId = eleOption.getAttributeValue("type");
				if (strDummyDocId == null || strDummyDocId.length() <= 1) {
					continue;
				}

				String strActualDocId = (String) iResultsInfo.get(strDummyDocId);
				if (strActualDocId == null)
					continue;

				eleOption.setAttribute("type", strActualDocId);
				isModified = true;
			}
		}

		if (isModified)
			saveOptions(iContext, eleTemplate);
	}

	private void deleteDocForTemplateInstantiate(Context iContext, boolean bFailIfExists) throws Exception {
		StringList lDummyDocIds = null;
		try {
			lDummyDocIds = getDummyDocIdsFromAdminProp(iContext);
			String[] lstrIdsToDelete = new String[lDummyDocIds.size()];
			// With bFailIfExists the listed dummy documents are deleted. The property is removed
			// in both cases, and errors during that removal are ignored.
			if (bFailIfExists) {
				for (int i = 0; i < lstrIdsToDelete.length; i++) {
					String lIdTodelete = (String) lDummyDocIds.get(i);
					lstrIdsToDelete[i] = lIdTodelete;
				}
				SlmUtil.deleteObjects(iContext, lstrIdsToDelete);
			}
			try {
				PropertyUtil.removeAdminProperty(iContext, null, null, "OwnedDoc" + this.templateId);
			} catch (Exception e) {}
		} catch (Exception e) {
			throw e;
		}
	}

	private String cloneSimulationReferencedDocument(Context pContext, String pSimDocId, String pVault, String pSimDocName) throws Exception {
		String sClonedDocId = "";
		try {
			// The revision comes from CloneNameGenerator, the name is made unique from
			// pSimDocName, and the vault is the one given. Failures are printed, and "" is
			// returned.
			String[] newNameRev = CloneNameGenerator.getNameAndRevision(pContext, pSimDocId);
			DomainObject doObjectToBeCloned = new DomainObject(pSimDocId);
			BusinessObject boNewObject = new BusinessObject();
			String sNewName = SimulationUtil.getUniqueName(pSimDocName, "-");
			String sNewRev = newNameRev[1];
			boNewObject = CommandsUtil.cloneObject(pContext, pSimDocId, sNewName, sNewRev, pVault, null, null, doObjectToBeCloned.getInfo(pContext, "description"));

			boNewObject.open(pContext);
			boNewObject.close(pContext);

			DomainObject doObjClonedDoc = new DomainObject(boNewObject);
			sClonedDocId = doObjClonedDoc.getId(pContext);
		} catch (Exception ex) {
			System.out.println("ERROR: Cloning SImulation Document for Template failed");
			ex.printStackTrace();
		}
		return sClonedDocId;
	}

	public MapList getDummyFiles(Context iContext) throws Exception {
		String sOwnedDocId = "";
		Document docDocFiles = XmlTableUtil.getDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION);
		MapList mlSimIntFileList = new MapList();
		if (docDocFiles != null) {
			Element eleRootDocument = docDocFiles.getRootElement();
			if (eleRootDocument != null) {
				try {
					// Lists the versioned documents reached over Latest Version from the dummyDoc
					// object; empty when there is none.
					Element eleDummyDocsInfo = eleRootDocument.getChild("dummyDoc");
					if (eleDummyDocsInfo == null)
						return new MapList();
					sOwnedDocId = eleDummyDocsInfo.getText();
					StringList selectsDummyDoc = new StringList();
					selectsDummyDoc.add("id");
					selectsDummyDoc.add("attribute[Description]");
					selectsDummyDoc.add("attribute[Title]");
					if (notNullOREmptycheck(sOwnedDocId).booleanValue()) {
						mlSimIntFileList = new DomainObject(sOwnedDocId).getRelatedObjects(iContext, SimulationUtil.getSchemaProperty(iContext, "relationship_LatestVersion"), TYPE_SIMULATION_DOC_VERSIONED, selectsDummyDoc, null, false, true, (short) 0, null, null, 0, null, null, null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("ERROR: Internal Server Error while trying to instantiate Template. Please contact Administrator.");
				}
			}
		}
		return mlSimIntFileList;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String findInMapList(String searchValue, MapList inputMapList) throws Exception {
		String title = "";

		// Returns the id of the first map whose Title equals searchValue, or "" when there is none
		// or searchValue is empty.
		for (Iterator iterator = inputMapList.iterator(); iterator.hasNext();) {
			Map maplist = new HashMap();
			maplist = (Map) iterator.next();
			title = (String) maplist.get("attribute[Title]");
			if (notNullOREmptycheck(searchValue).booleanValue() && searchValue.equals(title)) {
				return (String) maplist.get("id");
			}
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	protected Boolean deleteSimDocTemplateDummyDoc(Context pContext, String pProperty, Boolean keepObject) throws Exception {
		try {
			String sDummyDocId = "";
			Document docDummyFiles = XmlTableUtil.getDocument(pContext, this.templateId, ATTRIBUTE_DEFINITION);

			DomainObject doObjectDummy = new DomainObject();

			if (docDummyFiles != null) {
				Element eleRootDocument = docDummyFiles.getRootElement();
				if (eleRootDocument != null) {
					try {
						// Reads the element named pProperty; a missing element counts as success.
						Element eleDummyDocInfo = eleRootDocument.getChild(pProperty);
						if (eleDummyDocInfo == null)
							return Boolean.valueOf(true);
						sDummyDocId = eleDummyDocInfo.getText();
						if (sDummyDocId != null && !"".equals(sDummyDocId))
							if (!keepObject.booleanValue()) {
								try {
									doObjectDummy.setId(sDummyDocId);
									ContextUtil.pushContext(pContext);
									doObjectDummy.deleteObject(pContext);
									ContextUtil.popContext(pContext);
								} catch (Exception ex) {
									ex.printStackTrace();
								} finally {
									eleRootDocument.removeContent(eleDummyDocInfo);

									XmlTableUtil.setDocument(pContext, this.templateId, ATTRIBUTE_DEFINITION, docDummyFiles);
								}
							}
						eleRootDocument.removeContent(eleDummyDocInfo);

						XmlTableUtil.setDocument(pContext, this.templateId, ATTRIBUTE_DEFINITION, docDummyFiles);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("ERROR: Deleting SImulation Document for Template failed");
			ex.printStackTrace();
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(true);
	}

	private String cloneSimulationVersionedDocument(Context pContext, String pSimDocId, String pSimDocName) throws Exception {
		String sClonedDocId = "";
		try {
			String[] newNameRev = CloneNameGenerator.getNameAndRevision(pContext, pSimDocId);
			DomainObject doObjectToBeCloned = new DomainObject(pSimDocId);
			BusinessObject boNewObject = new BusinessObject();
			// The clone's name starts with SCE_SYSTEM_GENERATED, marking it as a system-made
			// dummy, and it reuses the source's vault and description; "" is returned on failure.
			String sNewName = "SCE_SYSTEM_GENERATED" + SimulationUtil.getUniqueName("_DUMMY", "-");
			String sNewRev = newNameRev[1];
			String sVaultToBeApplied = doObjectToBeCloned.getVault();
			boNewObject = CommandsUtil.cloneObject(pContext, pSimDocId, sNewName, sNewRev, sVaultToBeApplied, "SCE_SYSTEM_GENERATED", pSimDocName, doObjectToBeCloned.getAttributeValue(pContext, "description"));
			boNewObject.open(pContext);
			boNewObject.close(pContext);
			DomainObject doObjClonedDoc = new DomainObject(boNewObject);
			sClonedDocId = doObjClonedDoc.getId(pContext);
		} catch (Exception ex) {
			return "";
		}
		return sClonedDocId;
	}

	private void applyNewValuesFromInstantiationPage(Context iContext, String strObjectType, MapList mlDataFromTable, DomainObject dsNewDoc, String pStrFileId) throws Exception {
		// Row 2 gives the name, and row 4 the policy, which is applied only when modified.
		namingBusiness(iContext, strObjectType, mlDataFromTable, dsNewDoc, pStrFileId);

		Map mPolicyInfo = (Map) mlDataFromTable.get(4);

		boolean isModified = Boolean.parseBoolean((String) mPolicyInfo.get("modified"));
		if (isModified) {
			String sPolicy = (String) mPolicyInfo.get("value");

			dsNewDoc.setPolicy(iContext, sPolicy);
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private void namingBusiness(Context iContext, String strObjectType, MapList mlDataFromTable, DomainObject dsNewDoc, String pStrFileId) throws FrameworkException, Exception {
		Map mTitleInfo = (Map) mlDataFromTable.get(2);
		String sTitle = (String) mTitleInfo.get("value");

		// A modified title is evaluated against this template. The name is the title made unique,
		// and the Title attribute is copied from pStrFileId.
		boolean isModified = "true".equals(mTitleInfo.get("modified"));
		if (isModified) {
			sTitle = ExpressionUtil.evaluate(iContext, super.getId(iContext), sTitle);
			mTitleInfo.remove("modified");
		}
		validateTitle(iContext, sTitle);

		String strName = SimulationUtil.getUniqueName(sTitle, "-");

		dsNewDoc.setName(iContext, strName);

		if (notNullOREmptycheck(pStrFileId).booleanValue()) {
			String strTitle = new DomainObject(pStrFileId).getInfo(iContext, "Title");

			dsNewDoc.setAttributeValue(iContext, "Title", strTitle);
		}
	}

	private void connectToTemplate(Context iContext, DomainObject dsNewDoc) {
		try {
			// Connects from the template to the document over the Simulation Template
			// relationship; errors are only printed.
			BusinessObject doTemp = new BusinessObject(getId(iContext));
			doTemp.connect(iContext, new RelationshipType(RELATIONSHIP_SIMULATION_TEMPLATE), false, dsNewDoc);
		} catch (Exception e) {
			System.out.println("ERROR : Failed connecting instantiateddocument to the template");
			e.printStackTrace();
		}
	}

	private Boolean notNullOREmptycheck(String property) {
		if (property != null && !"".equals(property)) {
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	public void cancelInstantiate(Context iContext) throws Exception {
		// Deletes all dummy documents listed in the admin property and the one named by the
		// dummyDoc element.
		deleteDocForTemplateInstantiate(iContext, true);

		deleteSimDocTemplateDummyDoc(iContext, "dummyDoc", Boolean.valueOf(false));
	}

	public boolean isActivityBeingInstantiated(Context iContext) throws Exception {
		try {
			// True when the content's type equals Simulation Activity, ignoring case.
			String strChildType = getChildType(iContext);
			if (strChildType.equalsIgnoreCase(TYPE_SIMULATION_ACTIVITY))
				return true;
		} catch (Exception ex) {
			throw ex;
		}
		return false;
	}

	private String getChildType(Context iContext) throws Exception {
		String strChildType = "";
		StringList slSelects = new StringList("type");
		// Gives an empty string when no content is connected.
		Map mChildInfo = getRelatedObject(iContext, RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT, true, slSelects, null);
		if (mChildInfo != null) {
			strChildType = (String) mChildInfo.get("type");
			strChildType = strChildType == null ? "" : strChildType;
		}
		return strChildType;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MapList getDocumentList(Context iContext) throws FrameworkException {
		MapList lDocList = new MapList();

		StringList slSelect = new StringList();
		slSelect.addElement("id");
		slSelect.addElement("name");
		slSelect.addElement("modified");
		slSelect.addElement("description");

		MapList mlAllDocument = new MapList();

		// Instructions one level from this template, each with a numberFiles count of its files.
		mlAllDocument = super.getRelatedObjects(iContext, RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS, "*", slSelect, null, false, true, (short) 1, null, null, 0, null, null, null);

		for (Iterator itrAllDocument = mlAllDocument.iterator(); itrAllDocument.hasNext();) {
			Map<String, Object> mDocMap = (Map) itrAllDocument.next();
			String strDocId = mDocMap.get("id").toString();
			DomainObject doDoc = new DomainObject();
			doDoc.setId(strDocId);

			FileList flAllFile = null;
			try {
				flAllFile = doDoc.getFiles(iContext);
			} catch (MatrixException e) {}
			mDocMap.put("numberFiles", new Integer(flAllFile.size()));

			lDocList.add(mDocMap);
		}
		return lDocList;
	}

	public static boolean doesThisActionCorrespondsToEdit(String strActionToTake) {
		// Only edit and edit compulsory count; null or any other value gives false.
		StringList lActionsCorrespondingToEdit = new StringList();
		lActionsCorrespondingToEdit.addElement("edit");
		lActionsCorrespondingToEdit.addElement("edit compulsory");
		return lActionsCorrespondingToEdit.contains(strActionToTake);
	}

	public static String[] getDislayModeToolTips(Context iContext) {
		String sBundle = "Template.Options.tooltip";
		// The order matches DISPLAY_MODE_CHOICES_CLONE_ACTION_INCLUDED and DISPLAY_MODE_ICONS.
		String[] sOptions = { SimulationUtil.getI18NString(iContext, "hide", sBundle), SimulationUtil.getI18NString(iContext, "view", sBundle), SimulationUtil.getI18NString(iContext, "edit", sBundle), SimulationUtil.getI18NString(iContext, "editcompulsory", sBundle), SimulationUtil.getI18NString(iContext, "clone", sBundle) };

		return sOptions;
	}

	public static String[] getDislayModeLabels(Context iContext) {
		String sBundle = "Template.Options.label";
		String[] sOptions = { SimulationUtil.getI18NString(iContext, "hide", sBundle), SimulationUtil.getI18NString(iContext, "view", sBundle), SimulationUtil.getI18NString(iContext, "edit", sBundle), SimulationUtil.getI18NString(iContext, "editcompulsory", sBundle), SimulationUtil.getI18NString(iContext, "clone", sBundle) };

		return sOptions;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static DomainObject updateDefinitionXMLAfterCopying(Context context, DomainObject source, DomainObject clonedDocument) throws Exception {
		// After a template is copied, ids in the copy's definition still name the source's
		// objects; this method rewrites them, pairing objects by position.
		String templateId = clonedDocument.getId(context);
		Document document = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
		if (document == null)
			return clonedDocument;

		HashMap mContIds = new HashMap();
		HashMap mWfIds = new HashMap();
		HashMap mStepIds = new HashMap();

		Template sourceTemplate = new Template(source.getId(context));
		Template templateClon = new Template(clonedDocument.getId(context));
		String itemIdFather = sourceTemplate.getContentId(context);
		String cloneIdFather = templateClon.getContentId(context);
		MapList mlStrBasic = new Simulation(itemIdFather).getOrderedStructure(context);
		MapList mlStrBasicClone = new Simulation(cloneIdFather).getOrderedStructure(context);
		mContIds.put(itemIdFather, cloneIdFather);
		Iterator itrClone = mlStrBasicClone.iterator();
		// Source and clone structures, and each activity's steps, are paired by position into maps
		// of object ids, workflow ids and step ids.
		for (Iterator itr = mlStrBasic.iterator(); itr.hasNext() && itrClone.hasNext();) {
			Map mObjActivity = (Map) itr.next();
			Map mObjActivityClone = (Map) itrClone.next();

			String id = (String) mObjActivity.get("id");
			String idClone = (String) mObjActivityClone.get("id");
			mContIds.put(id, idClone);
			mWfIds.put((String) mObjActivity.get("workflowid"), (String) mObjActivityClone.get("workflowid"));

			SimulationActivity actSource = new SimulationActivity(id);
			SimulationActivity actDest = new SimulationActivity(idClone);

			MapList mlSteps = actSource.getStepsInfo(context);
			MapList mlStepsClon = actDest.getStepsInfo(context);

			Iterator itrStepsAux = mlStepsClon.iterator();
			for (Iterator itrSteps = mlSteps.iterator(); itrSteps.hasNext() && itrStepsAux.hasNext();) {
				Map mStep = (Map) itrSteps.next();
				Map mStepClone = (Map) itrStepsAux.next();
				mStepIds.put((String) mStep.get("id"), (String) mStepClone.get("id"));
			}
		}

		Element eleTemplate = document.getRootElement();

		// The first of Simulation, SimulationActivity or the two document elements gets the
		// clone's content id, and its SimulationActivity children get the clone's activity ids.
		Element eleFatherChild = eleTemplate.getChild("Simulation");
		Element eleOptions = eleTemplate.getChild("options");
		if (eleFatherChild != null) {
			String fatherId = eleFatherChild.getAttributeValue("id");
			fatherId = (String) mContIds.get(fatherId);
			eleFatherChild.setAttribute("id", fatherId);
		} else {
			eleFatherChild = eleTemplate.getChild("SimulationActivity");
			if (eleFatherChild != null) {
				String fatherId = eleFatherChild.getAttributeValue("id");
				fatherId = (String) mContIds.get(fatherId);
				eleFatherChild.setAttribute("id", fatherId);
			} else {
				eleFatherChild = eleTemplate.getChild("SimulationDocumentVersioned");
				if (eleFatherChild != null) {
					String fatherId = eleFatherChild.getAttributeValue("id");
					fatherId = (String) mContIds.get(fatherId);
					eleFatherChild.setAttribute("id", fatherId);
				} else {
					eleFatherChild = eleTemplate.getChild("SimulationDocumentNonVersioned");
					String fatherId = eleFatherChild.getAttributeValue("id");
					fatherId = (String) mContIds.get(fatherId);
					eleFatherChild.setAttribute("id", fatherId);
				}
			}
		}

		List lstObject = eleFatherChild.getChildren("SimulationActivity");
		for (Iterator itr = lstObject.iterator(); itr.hasNext();) {
			Element eleSimulationActivity = (Element) itr.next();
			String fatherId = eleSimulationActivity.getAttributeValue("id");
			fatherId = (String) mContIds.get(fatherId);
			eleSimulationActivity.setAttribute("id", fatherId);
		}

		if (eleOptions != null) {
			List lstObjects = eleOptions.getChildren("object");
			for (Iterator itr = lstObjects.iterator(); itr.hasNext();) {
				Element eleObject = (Element) itr.next();
				String WfId = eleObject.getAttributeValue("id");
				// Object elements other than 0 get the clone's workflow id, and their steps the
				// clone's step ids.
				if (!WfId.equals("0")) {
					WfId = (String) mWfIds.get(WfId);
					eleObject.setAttribute("id", WfId);

					List lstSteps = eleObject.getChildren("step");
					for (Iterator itr1 = lstSteps.iterator(); itr1.hasNext();) {
						Element eleStep = (Element) itr1.next();
						String strStep = eleStep.getAttributeValue("id");
						strStep = (String) mStepIds.get(strStep);
						eleStep.setAttribute("id", strStep);
					}
				}

			}

		}

		XmlTableUtil.setDocument(context, clonedDocument.getId(context), ATTRIBUTE_DEFINITION, document);

		// The view definition is updated by text replacement of every old workflow and step id;
		// replaceAll treats each key as a regular expression.
		Map templateViewINFO = templateClon.getViewInfo(context);
		if (templateViewINFO != null) {
			String strDefinition = (String) templateViewINFO.get(SELECT_ATTRIBUTE_DEFINITION);

			HashMap mAux = new HashMap();
			mAux.putAll(mWfIds);
			mAux.putAll(mStepIds);
			Set keys = mAux.keySet();
			for (Iterator itKeys = keys.iterator(); itKeys.hasNext();) {
				String key = (String) itKeys.next();
				strDefinition = strDefinition.replaceAll(key, (String) mAux.get(key));
			}

			new DomainObject((String) templateViewINFO.get("id")).setAttributeValue(context, ATTRIBUTE_DEFINITION, strDefinition);
		}

		return clonedDocument;
	}

	public static String getVersion(Context context, String templateOid) throws Exception {
		String version = "0";
		String id = templateOid;
		// An empty definition, or one without a version attribute, gives "0"; assignContent stamps
		// "1" through setSourceDetailsXml.
		String attributeDefinitionXML = new DomainObject(id).getAttributeValue(context, ATTRIBUTE_DEFINITION);
		Document document = null;
		if (!"".equals(attributeDefinitionXML)) {
			String xmlVersion = XmlTableUtil.parseattributeXML(attributeDefinitionXML).getDocumentElement().getAttribute("version");
			if (!"".equals(xmlVersion))
				version = xmlVersion;
		}
		return version;
	}

	public String getSimActUIConnector(Context iContext) {
		try {
			String sDoXmlAttributeValue = this.templateId;
			// The Connector element's id names the connector object, whose Title is returned; ""
			// when either is missing or on any error.
			Document template = XmlTableUtil.getDocument(iContext, sDoXmlAttributeValue, ATTRIBUTE_DEFINITION);
			Element eleTemplate = template.getRootElement();
			Element eleConnector = eleTemplate.getChild("Connector");
			if (eleConnector == null)
				return "";
			sDoXmlAttributeValue = eleConnector.getAttributeValue("id");
			if (sDoXmlAttributeValue == null)
				return "";
			DomainObject connDo = DomainObject.newInstance(iContext, sDoXmlAttributeValue);
			String connectionName = connDo.getAttributeValue(iContext, ATTRIBUTE_TITLE);
			return connectionName;
		} catch (Exception ex) {}
		return "";
	}

	public boolean isSimActUIEnabledToConfigure(Context iContext) {
		return SimulationUtil.getBooleanProperty(iContext, "smaSimulationCentral.template.SimActUI.Launch.Enabled");
	}

	public boolean isSimActUIEnabledToLaunch(Context iContext) {
		try {
			// Launching needs the feature property, a connector title and a document id.
			if (!isSimActUIEnabledToConfigure(iContext))
				return false;
			String connectionName = getSimActUIConnector(iContext);
			String documentName = getSimActUIDocument(iContext, null);
			if (connectionName == null || "".equals(connectionName) || documentName == null || "".equals(documentName))
				return false;
			return true;
		} catch (Exception ex) {}
		return false;
	}

	public void updateSimActUIConnector(Context iContext, String connectorId) {
		try {
			// Stores the connector's physical id, or an empty string to clear it, in one
			// transaction; errors are ignored.
			connectorId = connectorId != null && !"".equals(connectorId) ? SlmUtil.getPhysicalId(iContext, connectorId) : "";
			ContextUtil.startTransaction(iContext, true);
			Document document = XmlTableUtil.getDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION);
			Element eleTemplate = document.getRootElement();
			Element eleConnector = eleTemplate.getChild("Connector");
			if (eleConnector == null) {
				eleConnector = new Element("Connector");
				eleTemplate.addContent(eleConnector);
			}

			eleConnector.setAttribute("id", connectorId);

			XmlTableUtil.setDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION, document);
			ContextUtil.commitTransaction(iContext);
		} catch (Exception ex) {}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String getSimActUIModelXML(Context iContext, String pContextObjId) throws Exception {
		String sDoXmlAttributeValue = "";
		Document template = XmlTableUtil.getDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION);
		Element eleTemplate = template.getRootElement();
		Element eleConnector = eleTemplate.getChild("Connector");
		if (eleConnector == null)
			return "";
		sDoXmlAttributeValue = eleConnector.getAttributeValue("id");

		// Loads the packaged model, finds its command options variable, and fills affinities from
		// the connector. An Application document holding the connector's options and metadata is
		// then embedded as CDATA in that variable's Value.
		Document modelDoc = getSimActUIModelStream(iContext);

		Map connMap = getConnectorInfo(iContext, sDoXmlAttributeValue);

		Element eleOption = getPredefinedCommandOptionsFromSimActUIModelEXML(modelDoc, connMap);

		Document coDoc = XmlTableUtil.toDocument((String) connMap.get(SELECT_ATTRIBUTE_DEFINITION));

		Element eleApp = new Element("Application");
		Document appDoc = new Document(eleApp);

		Element applnNode = buildApplicationDoc(eleApp, connMap);

		new SimulationActivity().buildConnectorOptionsValueEXML(iContext, applnNode, coDoc);

		buildConnectorOptionsValueWithMetaData(iContext, applnNode, pContextObjId);

		Element eleValue = eleOption.getChild("Value");
		eleValue.addContent(new CDATA(XmlTableUtil.toString(appDoc)));

		return replaceAppID(iContext, modelDoc);
	}

	private String replaceAppID(Context xctx, Document xmldoc) throws Exception {
		String s = XmlTableUtil.toString(xmldoc);
		// Two fixed identifiers in the serialized model are replaced by this template's physical
		// id.
		String deftemplateid = getInfo(xctx, "physicalid");
		s = s.replace("F4E986E00000115854744F860000005B", deftemplateid);
		s = s.replace("F4E986E00000115854744FB300000110", deftemplateid);
		return s;
	}

	private Document getSimActUIModelStream(Context xctx) throws Exception {
		// Reads the model resource fully in chunks of 4096 bytes and parses it as UTF-8.
		InputStream	is = Template.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/model/SimActUIModel.xml");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		int cc = 0;
		while ( 0 < (cc = is.read(buffer))) {
			bos.write(buffer,0,cc);
		}
		bos.close();
		Document doc = XmlTableUtil.toDocument(new String(bos.toByteArray(),"UTF-8"));
		return doc;
	}
	
	private Element getPredefinedCommandOptionsFromSimActUIModelEXML(Document simActUIModelDoc, Map m)
	
	{
		List stepList = null;
		Iterator itr;
		Element eleStep = new Element("Component");
		
		// Finds the component with the given id. Among its Variables, Affinities gets
		// ApplicationName and ApplicationVersion from m, and the PredefinedCommandOptions variable
		// is returned.
		Element root = simActUIModelDoc.getRootElement();
		// get the step list
		stepList = root.getChildren("Component");
		itr = stepList.iterator();

		// navigate to the function step
		while (itr.hasNext()) {
			eleStep = (Element) itr.next();

			String attr = eleStep.getAttributeValue("id");

			if (attr.equals("FunctionStep5169d563-6872-4da1-866d-beee0e762108")) {
				break;
			}
		}

		// find the command options variable, filling in the application affinities on the way
		Element eleActionList = new Element("Variable");
		List listVar = eleStep.getChildren("Variable");
		Iterator itrVal = listVar.iterator();
		
		while (itrVal.hasNext()){
			eleActionList = (Element)itrVal.next();
			String attrVar = eleActionList.getAttributeValue("name");
			
			if (attrVar.equals("Affinities"))
			{
				List listVarVal = eleActionList.getChildren("Variable");
				Iterator itrvarVal = listVarVal.iterator();
				Element eleActionListVal = new Element("Variable");
				
				while (itrvarVal.hasNext()){ 
					eleActionListVal = (Element)itrvarVal.next();
					String attrVal = eleActionListVal.getAttributeValue("name");
					
					if (attrVal.equals("ApplicationName"))
					{
						eleActionListVal.getChild("Value").setText((String)m.get(SELECT_ATTRIBUTE_APPLICATION_NAME));
					}
					else if (attrVal.equals("ApplicationVersion")) 
					{
						eleActionListVal.getChild("Value").setText((String)m.get(SELECT_ATTRIBUTE_APPLICATION_VERSION));
					}
				}
				
			} else if (attrVar.equals("PredefinedCommandOptions"))
			{
				break;
			}
		}

		return eleActionList;

	}
		
	
	private Map getConnectorInfo(Context xctx, String deftemplateid) throws Exception {
		// Definition, application name and version, name and revision of the connector object.
		DomainObject dobj = DomainObject.newInstance(xctx, deftemplateid);
		StringList infoList = new StringList();
		infoList.add( SELECT_ATTRIBUTE_DEFINITION);
		infoList.add( SELECT_ATTRIBUTE_APPLICATION_NAME);
		infoList.add( SELECT_ATTRIBUTE_APPLICATION_VERSION);
		infoList.add( "revision");
		infoList.add( "name");
		return dobj.getInfo(xctx, infoList);
	}
	
	private Element buildApplicationDoc(Element root, Map m) throws Exception {
		// Sets the connector's attributes on the root and returns a new Values child that receives
		// the option values.
		root.setAttribute("appName",(String)m.get(SELECT_ATTRIBUTE_APPLICATION_NAME));
		root.setAttribute("appVersion",(String)m.get(SELECT_ATTRIBUTE_APPLICATION_VERSION));
		root.setAttribute("name",(String)m.get("name"));
		root.setAttribute("revision",(String)m.get("revision"));
		Element list = new Element("Values");
		root.addContent(list);
		return list;
	}
	
	private void buildConnectorOptionsValueWithMetaData(Context xctx, Element list, String mcsurl) throws Exception {
		// Ids continue after the existing Value elements: with 3 present, TemplateID gets 3,
		// MCSURL 4 and the login ticket 5, although they are appended ticket first.
		Integer lastID = list.getChildren("Value").size();
		
		Element eOID = new Element("Value");
		Element eMCS = new Element("Value");
		Element eTicket = new Element("Value");
		
		list.addContent(eTicket);
		list.addContent(eMCS);
		list.addContent(eOID);
		
		eOID.setAttribute("id",lastID.toString());
		eOID.setAttribute("name","TemplateID");
		eOID.setAttribute("value",getInfo(xctx, "physicalid"));		
		lastID = lastID + 1;
		eMCS.setAttribute("id",lastID.toString());
		eMCS.setAttribute("name","MCSURL");
		eMCS.setAttribute("value",mcsurl);	
		lastID = lastID + 1;
		eTicket.setAttribute("id",lastID.toString());
		eTicket.setAttribute("name","EnoviaLogInTicket");
		// A login ticket is requested for the context's role, if any; its token, or an empty
		// string, becomes the ticket value.
		LoginTicket logTicket = LoginTicketServices.requireLoginTicket(xctx, null, (xctx.getRole() == null) ? null : PLMUtil.M1RoleToContext(xctx.getRole()), null, null, 0, null);
        String pswd = "";
        if ( logTicket.getToken() != null) {
            pswd = logTicket.getToken();
        }
		eTicket.setAttribute("value",pswd);	
		
        // check for presence of Option-Values flag
    	String sStepSCOptionsType = SimulationUtil.getProperty(xctx, "smaSimulationCentral.template.SimActUI.ConnectorOptions.Type");
		if (sStepSCOptionsType == null) {
			sStepSCOptionsType = "Standalone-Value";
		} 
    	 if (sStepSCOptionsType.equals("Option-Value"))
		 {
			String sStepSCSeparator = SimulationUtil.getProperty(xctx, "smaSimulationCentral.template.SimActUI.ConnectorOptions.Separator");
			eOID.setAttribute("separator", sStepSCSeparator);
		    eMCS.setAttribute("separator", sStepSCSeparator);
		    eTicket.setAttribute("separator", sStepSCSeparator);
		 }
    	 eOID.setAttribute("optionType", sStepSCOptionsType);
    	 eMCS.setAttribute("optionType", sStepSCOptionsType);
    	 eTicket.setAttribute("optionType", sStepSCOptionsType);
	}
	
    public String getSimActUIDocument(Context xctx, String docIndex)
    {
    	String sDoc = "";
    	try
    	{
	    	Document xmlDoc = XmlTableUtil.getDocument(xctx, this.templateId,
	    			SimulationConstants.ATTRIBUTE_DEFINITION);
	    	Element root = xmlDoc.getRootElement();
	    	Element child = root.getChild("Document");
	    	
	    	if (child == null)
	    	{
	    		return "";
	    	}
	    	
	    	String id = "";
	    	
	    	// Without an index, the first non-empty of id1 to id5 on the Document element is
	    	// returned as an id. With an index, the Title of the object in id<index> is returned.
	    	// Errors give "".
	    	if (docIndex == null || docIndex.equals(""))
	    	{
		    	for (int i = 1; i <= 5; i++)
		    	{
		    		id = child.getAttributeValue("id" + Integer.toString(i));
		    		
		    		if (id != null && !"".equals(id))
		    		{
		    			break;
		    		}
		    	}
		    	
		    	sDoc = id;
	    	}
	    	else
	    	{
	    		id = child.getAttributeValue("id" + docIndex);
	    		if (id == null)
	    		{
	    			return "";
	    		}
	    		
	    		DomainObject dbObj = DomainObject.newInstance(xctx, id);
	    		String title = dbObj.getAttributeValue(xctx, SimulationConstants.ATTRIBUTE_TITLE);
		    	
		    	sDoc = title;
	    	}
    	}
    	catch (Exception e)
    	{
    		return "";
    	}
    	
    	return sDoc;
    }

    public StringList getSimActUIDocumentIDs(Context xctx)
    {
    	StringList docIDs = null;
    	
    	try
    	{
    		docIDs = new StringList();
	    	Document xmlDoc = XmlTableUtil.getDocument(xctx, this.templateId,
	    			SimulationConstants.ATTRIBUTE_DEFINITION);
	    	Element root = xmlDoc.getRootElement();
	    	Element child = root.getChild("Document");
	    	
	    	if (child == null)
	    	{
	    		return null;
	    	}
	    		
	    	// Every non-empty attribute value of the Document element; null when there is no such
	    	// element or on error.
	    	List attributes = child.getAttributes();
	    	for (Object a : attributes)
	    	{
	    		com.matrixone.jdom.Attribute attribute = (com.matrixone.jdom.Attribute) a;
	    		
	    		String objectID = attribute.getValue();
	    		if (objectID != null && !"".equals(objectID))
	    		{
	    			docIDs.add(attribute.getValue());
	    		}
	    	}

    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    	
    	return docIDs;
    }

    
    public void updateSimActUIDocument(Context xctx, String sDocId, String docIndex)
    {
    	try
    	{
	    	String id = "";
	
	    	if (sDocId != null && !"".equals(sDocId))
	    	{
	    		// Stores the physical id, or an empty string to clear it, as attribute
	    		// id<docIndex> in one transaction; errors are ignored.
	    		id = SlmUtil.getPhysicalId(xctx, sDocId);
	    	}
	    	
    		
	    	ContextUtil.startTransaction(xctx, true);
	    	
	    	Document xmlDoc = XmlTableUtil.getDocument(xctx, this.templateId,
	    			SimulationConstants.ATTRIBUTE_DEFINITION);
	    	Element root = xmlDoc.getRootElement();
	    	Element child = root.getChild("Document");
	    	
	    	if (child == null)
	    	{
	    		child = new Element("Document");
				root.addContent(child);
	    	}
	    	
	    	child.setAttribute("id" + docIndex, id);
	
			XmlTableUtil.setDocument(xctx, this.templateId,
					SimulationConstants.ATTRIBUTE_DEFINITION, xmlDoc);

			ContextUtil.commitTransaction(xctx);
    	}
    	catch (Exception exp)
    	{
    		return;
    	}
    }    

    public static Element getStepXmlOption(
            Element definition,
            String definitionId,
            String optionType,
            String optionName,
            boolean createNew
            )
    {
        // Looks for the step child with the id, then an option matching both name and type. With
        // createNew, the option is added to the first matching step, or a new step holding it is
        // appended.
        if (definition == null)
        {
            return null;
        }

//        Get the definition element

        List stepList = definition.getChildren("step");
        Element definitionElement = null;
        for (Object s : stepList)
        {
            Element step = (Element) s;

            String attrID = step.getAttributeValue("id");

            if (attrID == null || !definitionId.equals(attrID))
            {
                continue;
            }

//            Get the option element

            definitionElement = step;

            List optionList = definitionElement.getChildren("option");
            for (Object o : optionList)
            {
                Element option = (Element) o;

                if (optionName.equals(option.getAttributeValue("name"))
                        && optionType.equals(option.getAttributeValue("type")))
                {
                    return option;
                }
            }

//            Add the option if not present but requested

            if (createNew)
            {
                Element option = new Element("option");
                option.setAttribute("type", optionType);
                option.setAttribute("name", optionName);
                definitionElement.addContent(option);

                return option;
            }
        }

//        Add the definition element and option element if not present but requested

        if (createNew)
        {
            definitionElement = new Element("step");
            definitionElement.setAttribute("id", definitionId);

            Element option = new Element("option");
            option.setAttribute("type", optionType);
            option.setAttribute("name", optionName);
            definitionElement.addContent(option);
            definition.addContent(definitionElement);

            return option;
        }

        return null;
    }

    private static String updateMaxRunTime(String maxScr)
    {
        int max = 0;
        String maxTime = null;

        // Converts milliseconds to whole seconds: "90500" gives "90", and null, empty or
        // non-numeric input gives "0".
        if (maxScr==null) { maxScr=""; }

        try {
                max = Integer.parseInt(maxScr);
                max = max/1000;
            }
        catch (Exception ex)
        {
            max = 0;
        }

        maxTime = Integer.toString(max);

        return maxTime;
    }
    

	private static int addRangeExecuteOptAct(
		Context xctx,
		MapList actMapList,
		int level,
		Element simulationTemplateXML,
	    boolean isTemplate,
		String key,
	    String keyDisplay,
	    String rangeKey,
	    String value,
	    String typeName,
	    boolean addStepXmlOption,
	    String stepXmlDefinitionId,
	    int stepIndex,
	    boolean isForTemplate,
	    String cmdOptStepId,
	    boolean templateRow,
	    String drmKey
	    
 ) {
		Map actExeopt = new HashMap();

		// Store the information in the activity execution optios map
		actExeopt.put("id", Integer.toString(level++));
		actExeopt.put("level", "2");
		actExeopt.put("title", key);
		actExeopt.put("title_display",keyDisplay);
		// MaxRunTime and maxbatchsize become integer rows; all other options are string rows.
		if (key.equals("MaxRunTime") || key.equals("maxbatchsize"))
		{
			actExeopt.put("datatype", "integer");
		}
		else {
			actExeopt.put("datatype", "string");		
		}
		actExeopt.put("syncAssist", "ExecOpt");
		StringList valsList = SimulationUtil.getRangeList(xctx, rangeKey);
		StringList disValsList = SimulationUtil.getI18NRangeList(xctx, valsList,rangeKey);
		// drm records which DRM a configuration row belongs to.
		if(drmKey != null && !drmKey.isEmpty()) {
			actExeopt.put("drm", drmKey);
		}
		// Choices and display choices are set only when the range has values.
		if(valsList != null && !valsList.isEmpty()) {
			actExeopt.put("choices", valsList);
		}
		if(disValsList != null && !disValsList.isEmpty()) {
			actExeopt.put("choices_display", disValsList);
			actExeopt.put("syncAssist", "ExecOpt");
		}

		Element xmlOption = null;

		if (addStepXmlOption)
		{
			// Execute options float throughout the stuff for each step

			if (isTemplate)
			{
				actExeopt.put("stepIndex", stepIndex);
			}

			xmlOption = getStepXmlOption(simulationTemplateXML, stepXmlDefinitionId, "E", key, false);
		}
		else
		{
			// These are the old 4 categories now rolled into one.

			xmlOption = SimulationUtil.getXmlOption(simulationTemplateXML, "E", key, false);
		}
		
		// templateRow makes populateRow treat the row as a PS row, with isForTemplate passed as
		// isInstantiable.
		if (templateRow)
		{
			populateRow(xctx, actExeopt, value, xmlOption, isTemplate, false, typeName, true,
					isForTemplate, cmdOptStepId);			
		}
		else {
			populateRow(xctx, actExeopt, value, xmlOption, isTemplate, false, typeName, false,
					false, cmdOptStepId);
		}


		actMapList.add(actExeopt);
		return level;
	}

	public static int addActExeOptHelper(Context xctx, MapList resultList, int level,
		SimulationActivity simAct, boolean isTemplate, Element definitionXml, boolean addStepXmlOption, boolean isForTemplate, String cmdOptStepId) {
		
		// Adds the Execution header and one row per execution option of the activity, reading
		// current values from the ExecutionConfig properties of its definition.
		String execString = SimulationUtil.getI18NString(xctx,"smaSimulationCentral.Job.Create.SshControl");

		Map retMap = new HashMap();
		String drmModeValue = new String();
		retMap.put("id", Integer.toString(level++));
		retMap.put("level", "1");
		retMap.put("title", "Execution");
		retMap.put("title_display", execString);

		resultList.add(retMap);
		// exeLabelList, its translated labels and the entries of exeMapList are walked together by
		// index below, so their orders must agree.
		List exeLabelList = SimulationUtil.createExeLabel(xctx);
		List exeLabelListi18 = SimulationUtil.createi18ExeLabels(xctx);
		Map exeMapList = SimulationUtil.createXMLExeLabels(xctx);
		List i18ExeLabelList = new ArrayList();
		Iterator xr = exeLabelListi18.iterator();

		while (xr.hasNext()){
			String cliString = (String) xr.next();
			i18ExeLabelList.add(SimulationUtil.getI18NString(xctx, "smaSimulationCentral.ExecutionOptions." + cliString));
		}

		try {
			org.w3c.dom.Document rootdoc = XmlTableUtil.parseattributeXML(simAct
					.getAttributeDefinition(xctx));

			org.w3c.dom.Element root_el = W3CUtil.findElement(
					rootdoc,
					"/"
							+ "FlowItem" + "/"
							+ "ExecutionConfig");

			if (root_el != null && root_el.getChildNodes().item(0) != null) {
                                org.w3c.dom.Element rootX2 = W3CUtil.findElement(rootdoc.getDocumentElement(), "/FlowItem/ExecutionConfig");
                                for (Object key : exeMapList.entrySet())
                                {

                                    Map.Entry keyEntry = (Map.Entry) key;

                                    // Others comes from an Expression evaluated against the
                                    // activity, or its raw text when evaluation rejects it, and
                                    // otherwise from a Value element.
                                    if ("Others".equals(keyEntry.getKey()))
                                    {
                                        org.w3c.dom.Element eleOthers = W3CUtil.findElement(rootX2, ".//Properties/Property[@name='affinities']/Property[@name='Others']/Expression");
                                        String othersValue = "";
                                        if(eleOthers != null) {
                                            try {
                                                    othersValue = ExpressionUtil.evaluate(xctx, simAct.getId(xctx), eleOthers.getTextContent());
                                            } catch (IllegalArgumentException e) { // not an expression, use the raw text
                                                    othersValue = eleOthers.getTextContent();
                                            }
                                        } else {
                                            eleOthers = W3CUtil.findElement(rootX2, ".//Properties/Property[@name='affinities']/Property[@name='Others']/Value");
                                            if (eleOthers != null) {
                                                othersValue = W3CUtil.getTextContent(eleOthers);
                                            }
                                        }
                                        exeMapList.put(keyEntry.getKey(), othersValue);
                                    }
                                    else
                                    {
                                        String value = (String)keyEntry.getKey();
                                        String path = ".//Property[@name='" + value + "']/Value";

                                        org.w3c.dom.Element eleKey = W3CUtil.findElement(rootX2, path);

                                        if(eleKey != null)
                                        {
                                            String valueString = W3CUtil.getTextContent(eleKey);

                                            // A monitorFiles value of * is shown as true.
                                            if (value.equals("monitorFiles") && valueString.equals("*"))
                                            {
                                                valueString = "true";
                                            }

                                            exeMapList.put(value, valueString);

                                            if (value.equals("drmMode"))
                                            {
                                                drmModeValue = valueString;
                                            }
                                        }
                                    }
                                }
			}
                                
                                // Slim down the timeout view value
                                String timeoutScr = (String) exeMapList.get("timeout");
                                // The timeout is stored in milliseconds and shown in seconds.
                                String timeoutMax = updateMaxRunTime(timeoutScr);
                                exeMapList.put("timeout", timeoutMax);

                                // Merge in the options stored in the definition XML when not working on a template

                                if (!isTemplate)
                                {
                                    // Outside templates, values stored in the definition XML
                                    // override the ones read above.
                                    exeMapList = SimulationUtil.updateXmlExeList(exeMapList, exeLabelList, definitionXml);
                                }

                                int i=0;
                                // Add a row for each execution option
                                for (Object key : exeMapList.entrySet())
                                {
                                    Map.Entry keyEntry = (Map.Entry) key;
                                    if (isTemplate)
                                    {
                                        // Arguments are positional: the caller's addStepXmlOption
                                        // lands in isTemplate, step lookup is off, and isTemplate
                                        // lands in templateRow.
                                        level = addRangeExecuteOptAct(xctx, resultList, level, definitionXml, addStepXmlOption,
                                                (String) exeLabelList.get(i),
                                                (String) i18ExeLabelList.get(i),
                                                (String) exeLabelList.get(i),
                                                (String) keyEntry.getValue(),
                                                simAct.getTypeName(),
                                                false,
                                                null, 0, isForTemplate,
                                                cmdOptStepId, isTemplate, "");

                                        // For a DRM other than fiper or Lsf, each element under
                                        // the <drm>Config property adds a row; for example,
                                        // drmMode Foo reads FooConfig.
                                        if (((String) exeLabelList.get(i)).equalsIgnoreCase("drmMode")
                                                && drmModeValue != null
                                                && !drmModeValue.isEmpty()
                                                && !"fiper".equals(drmModeValue) 
                                                && !"Lsf".equals(drmModeValue))
                                        {
                                            org.w3c.dom.Element eleDrmConfig = W3CUtil.findElement(
                                                    W3CUtil.findElement(rootdoc.getDocumentElement(), "/FlowItem/ExecutionConfig"),
                                                    ".//Properties/Property[@name='" + drmModeValue + "Config" + "']");
                                            NodeList nodeListDrmConfig = eleDrmConfig.getChildNodes();
                                            if (nodeListDrmConfig.item(0) != null)
                                            {
                                                for(int loop = 0; loop < nodeListDrmConfig.getLength(); loop++)
                                                {
                                                    if(nodeListDrmConfig.item(loop).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
                                                    {
                                                        org.w3c.dom.Element eleDRMConfig2 = (org.w3c.dom.Element) nodeListDrmConfig.item(loop);
                                                        org.w3c.dom.Element eleDrmLabel = W3CUtil.getChildElement(eleDRMConfig2, "Value");
                                                        String drmLabel = W3CUtil.getTextContent(eleDrmLabel);

                                                        Map drmConfigMap = W3CUtil.getAttributes (eleDRMConfig2);
                                                        String optionName = (String) drmConfigMap.get("name");
                                                        String i18next = (String) drmConfigMap.get("title");

                                                        if (i18next == null) i18next = "";

                                                        level = addRangeExecuteOptAct(xctx, resultList, level, definitionXml, addStepXmlOption,
                                                            optionName,
                                                            i18next,
                                                            optionName,
                                                            drmLabel,
                                                            simAct.getTypeName(),
                                                            false,
                                                            null, 0, isForTemplate,
                                                            cmdOptStepId, isTemplate, drmModeValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Outside templates, drmMode is shown through addDRMs with
                                        // the default drm choices.
                                        if (!((String) exeLabelList.get(i)).equalsIgnoreCase("drmMode"))
                                        {
                                            level = addRangeExecuteOptAct(
                                             xctx, 
                                             resultList,
                                             level,
                                             definitionXml,
                                             addStepXmlOption,
                                             (String) exeLabelList.get(i),
                                             (String) i18ExeLabelList.get(i),
                                             (String) exeLabelList.get(i),
                                             (String) keyEntry.getValue(),
                                             simAct.getTypeName(),
                                             false,
                                             null, 
                                             0, 
                                             false,
                                             cmdOptStepId,
                                             isTemplate,
                                             "");
									}
									// We are the drmMode
									else
									{
										level = addDRMs(xctx, resultList, level, definitionXml, addStepXmlOption, (String) exeLabelList.get(i), (String) i18ExeLabelList.get(i),
										    	(String) exeLabelList.get(i), (String) keyEntry.getValue(),
										    	simAct.getTypeName(),
										    	false,
										    	null,
										    	0,
										    	drm,
										    	cmdOptStepId);
									}

                                    }
                                    i++;
                                }

		} catch (Exception e) {
			// Errors are printed, and the rows built so far are kept.
			System.err.println("Simulation Refactor " + e.getMessage());
			e.printStackTrace();
		}
		return level;
	}

	public static Map getAssociatedTemplateInfo(Context xctx, DomainObject activity) throws FrameworkException
	{
		Map map = null;

		StringList busSelectList = null;
		StringList busRelSelectList = null;
		String busPattern = null;
		busSelectList = new StringList();
		busSelectList.add( "id");
		busRelSelectList = new StringList();
		busRelSelectList.add( "id[connection]");
		busPattern = SlmUtil.getCommaSeparatedStringForStringArray(
				new String[] {
						RELATIONSHIP_SIMULATION_TEMPLATE,
						RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION});
		// Returns the first template reached from the activity over Template or Template
		// Transition, with the connection id; null when there is none.
		MapList relatedObjects = activity.getRelatedObjects(xctx,
				busPattern, TYPE_SIMULATION_TEMPLATE, busSelectList, busRelSelectList,
				false, true, (short) 1, null, null, 0);
		
		if (!relatedObjects.isEmpty())
			map = (Map)relatedObjects.get(0);
		
		return map;
	}

	public static Map getAssociatedTemplateInfo(Context xctx, String activityId) throws FrameworkException, Exception
	{
		DomainObject dboActivity = new DomainObject(activityId);
		return getAssociatedTemplateInfo(xctx, dboActivity);
	}




}
