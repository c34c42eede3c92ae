package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.web.ErrorUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;
import com.matrixone.jdom.filter.ElementFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.AttributeTypeList;
import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.FindLikeInfo;
import matrix.db.Query;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

/**
 * A class of utilities supporting Attribute groups, and attributes within them.
 */
public final class AttributeGroupsUtil extends AttributeUtil {

    public final static String KEY_ID                       = "id";
    public final static String KEY_NAME                     = "name";
    public final static String KEY_VALUE                    = "value";
    public final static String KEY_CHOICES                  = "choices";
    public final static String KEY_CHOICES_LIST             = "choicesList";
    public final static String KEY_DEFAULT_VALUE            = "default";

    public final static String KEY_DESCRIPTION              = "description";
    public final static String ATTRIBUTE_NAME               = "attributeName";
    public final static String KEY_TYPE                     = "type";
    public final static String KEY_VALUETYPE                = "valuetype";
    public final static String KEY_ATTRIBUTE_ID             = "attributeId";
    public final static String KEY_ATTRIBUTE_MANDATORY      = "mandatory";
    public final static String KEY_ATTRIBUTE_MAXIMUM        = "maximum";
    public final static String KEY_ATTRIBUTE_MINIMUM        = "minimum";
    public final static String KEY_ATTRIBUTE_INPUTOUTPUT    = "inputoutput";

    /**
     * Several unified keys repeat the KEY_* values, for example "attributeId" and "type", so a put
     * under either name updates the same map entry.
     */
    public final static String KEY_UNIFIED_ID           = "attributeId";
    public final static String KEY_UNIFIED_TYPE         = "type";
    public final static String KEY_UNIFIED_VALUE_TYPE   = "valuetype";
    public final static String KEY_UNIFIED_DESCRIPTION  = "description";
    public final static String KEY_UNIFIED_CHOICES      = "choices";
    public final static String KEY_UNIFIED_DEFAULT      = "default";

    public final static String KEY_UNIFIED_MULTILINE = "multiline";
    /**
     * These keys come from the property selects of the parent class, so they match the property
     * names that getAttributeInfo stores from the dump.
     */
    public final static String KEY_UNIFIED_IO        = getPropertyName(ATTR_SELECT_PROPERTY_IO);
    public final static String KEY_UNIFIED_MIN       = getPropertyName(ATTR_SELECT_PROPERTY_MIN);
    public final static String KEY_UNIFIED_MAX       = getPropertyName(ATTR_SELECT_PROPERTY_MAX);
    public final static String KEY_UNIFIED_MANDATORY = getPropertyName(ATTR_SELECT_PROPERTY_MANDATORY);

    private AttributeGroupsUtil() {
        // prohibit instantiation
    }

    /**
     * Gets the attribute group title of a domain object (e.g. Simulation).
     * @param   inContext for accessing the database.
     * @param   inDomainObject the item having the attribute group
     *          associated with it.
     * @return  the associated group title.
     * @throws  FrameworkException if the query fails.
     */
    public static String getAttributeGroupName(final Context inContext, final AttrGroupsAssignableDomainObject inDomainObject)
                   throws FrameworkException {

        String relationship                = getSimulationAttributeGroupRelationshipType(inContext);
        String attributeNameForAttrGroup   = SimulationUtil.getSelectAttributeTitleString();
        String name = inDomainObject.getInfo(inContext, "from[" + relationship + "]" + ".to."
                + attributeNameForAttrGroup);
        return name;
    }

    /**
     * This method returns a list of all attribute group objects in the database
     * with their name, title and OID.
     * @param  context representing the user's login session.
     * @return a list of attribute group objects.
     * @throws MatrixException if anything goes wrong in the operation.
     */
    private static BusinessObjectWithSelectList getAttributeGroupsList(Context context) throws MatrixException {
        Query query = new Query("");
        query.setBusinessObjectType(SimulationConstants.TYPE_SIMULATION_ATTRIBUTE_GROUP);
        query.setBusinessObjectName("*");
        query.setBusinessObjectRevision("*");
        query.setOwnerPattern("*");
        StringList selectList = new StringList();
        selectList.add("name");
        selectList.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
        selectList.add("id");
        BusinessObjectWithSelectList result = query.select(context, selectList);
        return result;
    }

    /**
     * Gets the attribute group ids from a given attribute group title.
     * @param inContext a matrix context object that this wraps into its
     *        methods.
     * @param inAttributeTitle a String that is the attribute group's title.
     * @return the corresponding attribute group OIDs (non-unique titles), separated by semi-colons.
     * @throws MatrixException if anything goes wrong in the operation.
     */
    public static String getAttributeGroupIdFromTitle(Context inContext, String inAttributeTitle)
            throws MatrixException {
        String attributeTitleSelect = SimulationUtil.getAttributeSelect(inContext, "attribute_Title");
        StringBuffer attributeBuss = new StringBuffer();
        BusinessObjectWithSelectList attributeGroupList = getAttributeGroupsList(inContext);
        for(int i = 0; i < attributeGroupList.size(); i++){
            BusinessObjectWithSelect busObjWithSelect = (BusinessObjectWithSelect)attributeGroupList.getElement(i);
            String title = busObjWithSelect.getSelectData(attributeTitleSelect);
            // Titles are not unique, so every matching group id is collected. Example result:
            // "1.2.3; 4.5.6".
            if (title.equals(inAttributeTitle)) {
                if(attributeBuss.length() == 0){ // first
                    attributeBuss.append(busObjWithSelect.getSelectData("id"));
                } else { // not first
                    attributeBuss.append("; " + busObjWithSelect.getSelectData("id"));
                }
            }
        }
        return attributeBuss.toString();
    }

    /**
     * Gets the attribute group's OID associated with a particular domain object
     * (e.g. Simulation).
     * @param inContext the context on which to perform queries on behalf of.
     * @param inDomainObject the domain Object associated with the attribute group.
     * @return the attribute group OID, null if nonexistent.
     * @throws FrameworkException
     */
    public static String getAttributeGroupId(final Context inContext, final AttrGroupsAssignableDomainObject inDomainObject)
            throws FrameworkException {
        String relationship  = getSimulationAttributeGroupRelationshipType(inContext);

        Map result = inDomainObject.getRelatedObject(inContext,
                                                relationship,
                                                true,
                                                new StringList("id"),
                                                null);
        String id = null;
        if(result != null) {
            id = (String)result.get("id");
        }
        return id;
    }

    /**
     * Sets an attribute group to a domain object and updates its interfaces.
     * @param inContext
     * @param inDomainObject a simulation domain object to update
     * @param inAttributeGroupId an OID of an attribute group object to connect
     *        to the simulation
     * @return true if the interface was modified; false otherwise
     * @throws FrameworkException
     */
    public static boolean setAttributeGroup(Context inContext, AttrGroupsAssignableDomainObject inDomainObject, String inAttributeGroupId)
            throws FrameworkException {
        String relationship   = getSimulationAttributeGroupRelationshipType(inContext);

        // get old interface to subtract off later
        String oldInterface = getAttributeGroupInterface(inContext, inDomainObject);
        // Null becomes empty so that the equals comparison and the length checks below work when
        // no group was connected before or after.
        if (oldInterface==null) oldInterface="";

        // connect the new attribute group
        inDomainObject.setRelatedObject(inContext,
                                        relationship,
                                        true,
                                        inAttributeGroupId);

        // modify the interface on the simulation
        String newInterface = getAttributeGroupInterface(inContext, inDomainObject);
        if (newInterface==null)
            newInterface="";

        // Is the interface changed?
        if (oldInterface.equals(newInterface))
            return false;

        StringBuffer mqlCommand = new StringBuffer();

        // Get current list of interfaces
        mqlCommand.append("print bus $1");
        mqlCommand.append(" select $2 dump");
        String interfaceList = MqlUtil.mqlCommand(inContext, mqlCommand.toString(),
                                                     new String[]{inDomainObject.getId(inContext),"interface"});

        // tolerance for null list
        if (interfaceList==null)
            interfaceList="";
        List currentInterfaces = Arrays.asList(interfaceList.split(","));

        mqlCommand = new StringBuffer();

        mqlCommand.append("modify bus $1");
        // Only add interface if required
        if ((newInterface.length() > 0) && !currentInterfaces.contains(newInterface)) {
            // The add runs before the remove, so at no point is the object left with neither
            // interface.
            mqlCommand.append(" add interface $2");
            MqlUtil.mqlCommand(inContext, mqlCommand.toString(),
                        new String[]{inDomainObject.getId(inContext), newInterface});
        }


        // Only remove interface if required
        if (oldInterface.length() > 0 && currentInterfaces.contains(oldInterface)) {
            // The buffer is reset because it may already hold the add command.
            mqlCommand.setLength(0);
            mqlCommand.append("modify bus $1");
            mqlCommand.append(" remove interface $2");
            MqlUtil.mqlCommand(inContext, mqlCommand.toString(),
                    new String[]{inDomainObject.getId(inContext), oldInterface});
        }

        return true;
    }

    /**
     * Gets the MX Interface for the attribute group associated with a domain
     * object (e.g. Simulation).
     * @param inContext
     * @param inDomainObject a simulation domain object to obtain the simulation
     *        attribute group interface.
     * @return the name of the interface associated with the attribute
     *         group.  If no attribute group is defined, null is returned.
     * @throws FrameworkException
     */
    public static String getAttributeGroupInterface(final Context inContext, final AttrGroupsAssignableDomainObject inDomainObject)
            throws FrameworkException {
        String relationship                 = getSimulationAttributeGroupRelationshipType(inContext);
        String attributeNameForInterfaceName= getSimulationAttributeGroupInterfaceNameAttributeSelect();

        Map result = inDomainObject.getRelatedObject(inContext,
                                                relationship,
                                                true,
                                                new StringList(attributeNameForInterfaceName),
                                                null);
        String interfaceName = null;
        if(result != null) {
            interfaceName = (String)result.get(attributeNameForInterfaceName);
        }
        return interfaceName;
    }

    /**
     * Gets the MapList of attribute info prepared for table use.  The argument is either
     * INTERFACE_SIMULATION_ATTRIBUTES (all simulation attributes, sorted by name), the id of
     * an attribute group object, or the id of an object whose simulation attributes are listed.
     * @param inInterfaceName the interface name or an object id
     * @return List of maps as returned by getAttributeInfo
     * @throws Exception
     */
    public static MapList getAttributesTable(Context inContext, String inInterfaceName)
                          throws Exception {
        if (SimulationConstants.INTERFACE_SIMULATION_ATTRIBUTES.equals(inInterfaceName)) {
            BusinessInterface sourceInterface = new BusinessInterface(SimulationConstants.INTERFACE_SIMULATION_ATTRIBUTES, inContext.getVault());
            sourceInterface.open(inContext, false);

            FindLikeInfo findLikeInfo = sourceInterface.getFindLikeInfo(inContext);

            sourceInterface.close(inContext);

            AttributeList list = findLikeInfo.getAttributes();

            // initialize the return list with the size of the iterated attributes
            MapList globalAttributesList = new MapList(list.size());

            for(Iterator iter = list.iterator(); iter.hasNext();) {
                Attribute attribute = (Attribute)iter.next();
                globalAttributesList.add(getAttributeInfo(inContext, attribute));
            }

            // Sort the attributes alphabetically
            globalAttributesList.sort(KEY_NAME, "ascending", "string");
            return globalAttributesList;
        } else {
            DomainObject attributeGroup = new DomainObject(inInterfaceName);
            if (attributeGroup.isKindOf(inContext, SimulationConstants.TYPE_SIMULATION_ATTRIBUTE_GROUP)) {
                return getAttributesTableFromAttributeGroup(inContext, attributeGroup);
            } else {
                DomainObject simulation = attributeGroup; // more expressive name
                return getSimulationAttributesTable(inContext, simulation);
            }
        }
    }


    /**
     * Gets a "&lt;BR&gt;"-separated list of the first attribute names in an attribute group.
     * @param  inContext the context object.
     * @param  inGroup the attribute group object
     * @return a "&lt;BR&gt;"-separated list of attribute names, followed by "...".
     * @throws Exception if the operation fails.
     */

    public static String getAttributeNamesFromAttributeGroup(Context inContext, DomainObject inGroup)
            throws FrameworkException, Exception {

        List allAttributes = getAttributeNamesFromInterface(inContext, inGroup);
        Collections.sort(allAttributes);

        // The display limit is a property translated through the I18N bundle. A value that is not
        // numeric makes Integer.valueOf throw.
        int maxNumberAttributes = Integer.valueOf(SimulationUtil.getI18NString(inContext, SimulationUtil.getProperty(inContext, "smaSimulationCentral.AttributesGroup.NumberAttributes")));
        int maxAttributesToDisplay =  maxNumberAttributes <= allAttributes.size() ? maxNumberAttributes : allAttributes.size();
        int lastAttribute = maxAttributesToDisplay - 1 ;

        StringBuffer result = new StringBuffer(100);
        for (int i=0; i < maxAttributesToDisplay ; i++) {
            result.append((String)allAttributes.get(i)).append("<BR>");
            // "..." is always added after the last shown name, even when every attribute fits
            // within the limit.
            if (i == lastAttribute)
                result.append("...");
        }

        return result.toString();
    }

    /**
     * Gets a list of attribute names from an attribute group MX interface.
     * @param  inContext the context object.
     * @param  domainObject the attribute group object
     * @return a list of attribute names.
     * @throws Exception if the operation fails.
     */

    private static List<String> getAttributeNamesFromInterface(Context inContext, DomainObject domainObject)
    throws FrameworkException, Exception {

        List attributeNames = new ArrayList<String>();

        String interfaceName = domainObject.getAttributeValue(inContext, SimulationConstants.ATTRIBUTE_MXSYSINTERFACE);
        BusinessInterface businessInterface = new BusinessInterface(interfaceName, inContext.getVault());
        AttributeTypeList attributeTypes = businessInterface.getAttributeTypes(inContext);

        for(Iterator attrIter = attributeTypes.iterator(); attrIter.hasNext();){
            AttributeType attrType = (AttributeType)attrIter.next();
            attributeNames.add(attrType.getName());
        }
        return attributeNames;
    }

    /**
     * Gets the title of the attribute group to which a particular attribute is assigned.
     *
     * @param  inContext the context object.
     * @param  inAttributeName attribute name
     * @param  inSimulation domain object where attribute groups are applied
     *
     * @return the attribute group title, or an empty string.
     * @throws Exception if the operation fails.
     */
    private static String getAttrGroupNameFromAttr(Context inContext, String inAttributeName, AttrGroupsAssignableDomainObject inSimulation)
    throws Exception {
        String[] attributeGroupIds = getAttributeGroupIds(inContext, inSimulation);
        DomainObject attrGroupObj = new DomainObject();
        for (String attributeGroupId : attributeGroupIds) {
            attrGroupObj.setId(attributeGroupId);
            List attrList = getAttributeNamesFromInterface(inContext, attrGroupObj);
            // The membership test uses exact attribute names.
            Set attrGroupAttrNames = SlmUtil.asSet((String[]) attrList.toArray(new String[attrList.size()]));
            if (attrGroupAttrNames.contains(inAttributeName)) {
                try {
                    // If the title lookup fails, an empty title is returned rather than the next
                    // group being tried.
                    return SimulationUIUtil.getTitle(inContext, attributeGroupId, false);
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * This is a helper method that gets the {@link MapList} of attributes
     * defined by a Simulation Attribute Group.
     * @param  inContext the context object.
     * @param  inAttributeGroup an attribute group object
     * @return a map list
     * @throws Exception
     */
    static MapList getAttributesTableFromAttributeGroup(Context inContext, DomainObject inAttributeGroup ) throws Exception {
        MapList result = new MapList();

        String definition = inAttributeGroup.getAttributeValue(inContext, SimulationConstants.ATTRIBUTE_DEFINITION);

        List<String> attributeNames;
        // A stored definition gives the group's own attribute order. Without a definition, the
        // order comes from the interface.
        if (!definition.isEmpty()) {
            attributeNames = new ArrayList<String>();
            Element table = XMLUtil.parseXML(definition).getRootElement().getChild("Attributes");
            List rows = (List)table.getChildren();
            for (Object row : rows) {
                Element rowElement = (Element)row;
                attributeNames.add(rowElement.getAttributeValue(AttributeGroupsUtil.ATTRIBUTE_NAME));
            }
        } else {
            attributeNames = getAttributeNamesFromInterface(inContext, inAttributeGroup);
        }

        for (String name : attributeNames) {
            HashMap globalMap = getAttributeInfo(inContext, name);
            Map wholeMap = getAttributeInfoInGroup(inContext,inAttributeGroup,name,globalMap);
            result.add(wholeMap);
        }

        return result;
    }

    /**
     * Gets a Map of attribute info pertinent to use in a table.
     * @param attributeName the name of the attribute
     * @return a Map containing the values:
     *                "attributeId"           - the id associated with this attribute
     *                "id"                    - the name of the Attribute,
     *                "name"                  - the name of the Attribute,
     *                "description"           - the description of the Attribute,
     *                "type"                  - the type of the Attribute,
     *                "valuetype"             - the value type of the attribute
     *                "default"               - the default value of the Attribute,
     *                "choices"               - null if none, or a newline-separated list of values to present as selections,
     *                "choicesList"           - null if none, or a List of the values which pertain to "choices"
     *                "&lt;property&gt;"            - properties of this Attribute.
     * @throws Exception
     */
    public static HashMap getAttributeInfo(Context inContext, String attributeName) throws Exception {
        final String MQL_PROGRAM = "print attribute $1" +
            " select $2 $3 $4 $5 $6 $7 $8 $9 $10 $11 $12" +
            " dump $13";

        String results = MqlUtil.mqlCommand(inContext, MQL_PROGRAM,
                new String[]{
                    attributeName,
                    "id",
                    "multiline",
                    "type",
                    "valuetype",
                    "description",
                    "default",
                    "range",
                    "property[mandatory]",
                    "property[inputoutput]",
                    "property[minimum]",
                    "property[maximum]",
                    "@~@~@~@"
                });


        // The MQL dump puts the separator between the twelve selected values, so resultArray[0] is
        // id, [1] multiline, [2] type, [3] valuetype, [4] description, [5] default, and [6] onward
        // hold range entries and properties. Trailing empty fields are dropped by split, which is
        // why the array can be shorter than twelve.
        String[] resultArray = results.split("@~@~@~@");

        HashMap info = new HashMap();
        info.put(KEY_ID, attributeName); // the key of the row for the attribute
        info.put(KEY_NAME, attributeName); // the name and label of the attribute

        // The array length says how many leading fields came back non-empty. Cases 2 to 6 copy
        // only the fields that exist; the default case has all six fixed fields plus range and
        // property lines.
        switch ( resultArray.length ) {
            case 0: // nothing returned
                return info;
            case 1: // only the id returned
                info.put(KEY_UNIFIED_ID, resultArray[0]);
                return info;

            case 2:
                break;
            case 3:
                info.put(KEY_UNIFIED_TYPE, resultArray[2]);
                break;

            case 4:
                info.put(KEY_UNIFIED_VALUE_TYPE, resultArray[3]);
                info.put(KEY_UNIFIED_TYPE, resultArray[2]);
                break;

            case 5:
                info.put(KEY_UNIFIED_DESCRIPTION, resultArray[4]);
                info.put(KEY_UNIFIED_VALUE_TYPE, resultArray[3]);
                info.put(KEY_UNIFIED_TYPE, resultArray[2]);
                break;

            case 6:
                info.put(KEY_UNIFIED_DEFAULT, resultArray[5]);
                info.put(KEY_UNIFIED_DESCRIPTION,resultArray[4]);
                info.put(KEY_UNIFIED_VALUE_TYPE, resultArray[3]);
                info.put(KEY_UNIFIED_TYPE, resultArray[2]);
                break;

            default:

                // manage the choices and properties lists
                StringBuilder choices = new StringBuilder();
                StringList choicesList = new StringList();
                // Range entries come back as "= value" and properties as "name value text".
                // Example: "= 10" becomes choice "10", and "mandatory value true" becomes the
                // entry mandatory -> true.
                for ( int i = 6; i < resultArray.length; i++) {
                    if (resultArray[i].startsWith("= ")) {
                        String thisChoice = resultArray[i].substring(2);
                        choices.append(thisChoice).append("\n");
                        choicesList.add(thisChoice);

                    } else if (resultArray[i].contains(" value ")) {
                        String[] thisDict = resultArray[i].split(" value ");
                        // A property whose text itself contains " value " splits into more than
                        // two parts and is skipped.
                        if (thisDict.length == 2) { // just ignore if not what we expected
                             info.put(thisDict[0], thisDict[1]);
                        }
                    }
                }

                // set it all
                if (choices.length() > 0) {
                    choices.deleteCharAt(choices.length() - 1); // delete newline at end
                }

                if (choices.length() > 0) {
                    String choicesString = choices.toString();
                    // Choices are sorted by the attribute's own type, so integer choices 10, 2, 1
                    // become 1, 2, 10 rather than string order.
                    String choicesType =  resultArray[2];

                    String sortedChoicesString = sortAttributeChoicesString(choicesString, attributeName, choicesType);
                    StringList sortedStringList = sortAttributeChoicesStringList(choicesList, attributeName, choicesType);

                    info.put(KEY_CHOICES, sortedChoicesString);
                    info.put(KEY_CHOICES_LIST, sortedStringList);
                    info.put(KEY_DEFAULT_VALUE, resultArray[5]);
                    info.put(KEY_DESCRIPTION, resultArray[4]);
                    info.put(KEY_VALUETYPE, resultArray[3]);
                    info.put(KEY_TYPE, resultArray[2]);
                } else {
                    info.put(KEY_CHOICES, null);
                    info.put(KEY_CHOICES_LIST, null);
                    info.put(KEY_DEFAULT_VALUE, resultArray[5]);
                    info.put(KEY_DESCRIPTION, resultArray[4]);
                    info.put(KEY_VALUETYPE, resultArray[3]);
                    info.put(KEY_TYPE, resultArray[2]);
                }
                break;

        }

        // multiline strings are reported with their own type
        if("string".equalsIgnoreCase(resultArray[2]) && "TRUE".equalsIgnoreCase(resultArray[1])) {
            info.put(KEY_UNIFIED_TYPE, KEY_UNIFIED_MULTILINE);
        }

        // This overwrites any attributeId set in case 1 with the same value; KEY_ATTRIBUTE_ID and
        // KEY_UNIFIED_ID are the same key.
        info.put(KEY_ATTRIBUTE_ID, resultArray[0]);
        return info;
    }


    /**
     * Gets a Map of attribute info pertinent to use in a table, while adding the
     * definition info specific to the attribute group (e.g. min/max).
     *
     * @param  inContext the context object.
     * @param inAttributeGroup an attribute group object
     * @param attributeName the name of the Attribute to get definition info for
     * @param globalMap the Attribute info from the interface
     * @return a Map containing the information
     * @throws Exception if the operation fails.
     */
    public static Map getAttributeInfoInGroup(Context inContext, DomainObject inAttributeGroup, String attributeName, Map globalMap) throws Exception {
        if (inAttributeGroup == null) {
            return globalMap;
        }

        if ( attributeName == null || attributeName.length() == 0 ) {
            return globalMap;
        }

        Document doc = XmlTableUtil.getDocument(inContext, inAttributeGroup.getId(inContext), SimulationConstants.ATTRIBUTE_DEFINITION);
        if (doc == null) {
            return globalMap;
        }

        Element table = XmlTableUtil.getTable(doc, "Attributes", false);
        if (table == null) {
            return globalMap;
        }

        Map row = null;
        Iterator entries = table.getChildren().iterator();
        // Rows are matched by the symbolic attributeId from the global info, not by display name,
        // so globalMap must already contain "attributeId".
        String attributeSymbolicName = (String)globalMap.get("attributeId");
        while ( entries.hasNext() ) {
            Element entry = (Element)entries.next();
            if ( attributeSymbolicName.equals(entry.getAttributeValue("attributeId")) ) {
                row = XmlTableUtil.getRowObjectMap(entry);
                break;
            }
        }

        if ( row == null ) {
            return globalMap;
        }

        String mandatory = (String)row.get("mandatory");
        String inputOutput = (String)row.get("inputoutput");
        String min = (String)row.get("minimum");
        String max = (String)row.get("maximum");
        String choices = (String) row.get("choices");

        if(mandatory != null) {
            globalMap.put("mandatory", mandatory);
        }
        if(inputOutput != null) {
            globalMap.put("inputoutput", inputOutput);
        }
        if(min != null) {
            globalMap.put("minimum", min);
        }
        if(max != null) {
            globalMap.put("maximum", max);
        }

        if (row.get("default") != null) {
            String defaultValue = "";
            if (row.get("default") instanceof  StringList) {
                // A multi-valued default is joined with newlines and the leading newline is
                // dropped. Example: [a, b] becomes "a\nb".
                for (Iterator i = ((StringList)row.get("default")).iterator();i.hasNext();) defaultValue += "\n" + (String)i.next();
                defaultValue = defaultValue.replaceFirst("\n","");
            } else {
                defaultValue = row.get("default").toString();
            }

            globalMap.put("default", defaultValue);
        }

        // For attribute groups, choices is a String with choices separated by newline
        if (choices != null && choices.length() > 0) {
            globalMap.put("choices", choices);
            String[] choicesArray = choices.split("\n");
            StringList choicesList = new StringList(choicesArray.length);
            for ( int i = 0; i < choicesArray.length; i++) {
               choicesList.add(choicesArray[i].trim());
            }
            globalMap.put("choicesList", choicesList);
        }
        return globalMap;
    }


    /**
     * Gets an array of titles for all attribute groups associated with a particular
     * domain object (e.g. Simulation).
     *
     * @param  inContext the context object.
     * @param  inDomainObject simulation object
     * @return an array of titles for the attribute groups, possibly zero length.
     */
    public static String[]getAttributeGroupNames(Context inContext, AttrGroupsAssignableDomainObject inDomainObject)
        throws FrameworkException {
        return getAttributeGroupsInfo(inContext, inDomainObject, SimulationUtil.getSelectAttributeTitleString());
    }

    /**
     * Gets an array of ids for all the attribute groups associated with a
     * particular domain object (e.g. Simulation).
     *
     * @param  inContext the context object.
     * @param  inDomainObject simulation object
     * @return an array of ids for the attribute groups, possibly zero length.
     */
    public static String[]getAttributeGroupIds(Context inContext, AttrGroupsAssignableDomainObject inDomainObject)
        throws FrameworkException {
        return getAttributeGroupsInfo(inContext, inDomainObject, "id");
    }

    /**
     * Returns a list of MX interface names for all the attribute groups
     * associated with a particular domain object (e.g. Simulation).
     *
     * @param  inContext the context object.
     * @param  inDomainObject simulation object
     * @return a list of interface names for attribute groups.
     */
    public static String[]getAttributeGroupInterfaces(Context inContext, AttrGroupsAssignableDomainObject inDomainObject)
        throws FrameworkException {
        return getAttributeGroupsInfo(inContext, inDomainObject, getSimulationAttributeGroupInterfaceNameAttributeSelect());
    }

    /**
     * Adds the specified attribute groups to the attribute groups
     * of a particular domain object (e.g. Simulation).
     *
     * @param  inContext the context object.
     * @param inDomainObject domain object where attribute groups are applied
     * @param inAttributeGroupIds ids of attribute groups to be applied to simulation
     * @return true
     */
    public static boolean addAttributeGroups(Context inContext, AttrGroupsAssignableDomainObject inDomainObject, String[] inAttributeGroupIds)
           throws Exception {
        String attributeNameForTitle = SimulationUtil.getSelectAttributeTitleString();
        // get set of unapplied attribute groups to be applied to this simulation
        ContextUtil.startTransaction(inContext, true); // operation modifies objects, so need transaction
        try {
            String [] inAttributeGroupOids = getUnappliedAttributeGroupOids(inContext, inDomainObject, inAttributeGroupIds);
            // obsolete attribute groups cannot be added
            for (int i=0;i<inAttributeGroupOids.length;i++) {
                Map result = null;
                try {
                    // The lookup fails for a deleted object, so result stays null and that id is
                    // not treated as obsolete.
                    result = new DomainObject(inAttributeGroupOids[i]).getInfo(inContext,
                                                          SlmUtil.getStringList("name", attributeNameForTitle, "state[Obsolete]"));
                } catch (Exception e) {
                    // attempting to add a deleted object
                }
                if (result != null && Boolean.parseBoolean((String)result.get("state[Obsolete]"))) {
                    String title = (String)result.get(attributeNameForTitle);
                    if (title==null || title.length() == 0) {
                        title = (String)result.get("name");
                    }
                    String errorMessage = SimulationUtil.getI18NString(inContext, "Error.SimAttrGroup.CannotAdd.Obsolete");
                    errorMessage = StringResource.format(errorMessage,
                            "P1", title);
                    throw new FrameworkException(errorMessage);
                }
            }

            // make sure no duplicate attributes are added via multiple interfaces or attribute groups
            validateNoDuplicateAttributes(inContext, inDomainObject, inAttributeGroupOids);

            String[] interfaceNames = getAttributeGroupInterfaceNames(inContext, inAttributeGroupOids);
            String   relationship   = getSimulationAttributeGroupRelationshipType(inContext);

            RelationshipType relationshipType = new RelationshipType(relationship);
            String attributeSequenceSelect     = SimulationUtil.getAttributeSelect(inContext, "attribute_Sequence");
            String attributeSequenceSchemaName = SimulationUtil.getSchemaProperty(inContext, "attribute_Sequence");

            // Get last sequence number allocated so far and add one
            MapList attributeGroups = getInfo(inContext, inDomainObject,
                                             new StringList("id"),
                                             new StringList("id[connection]"));
            // Groups are sorted by sequence, so the last entry holds the highest number. New
            // groups continue from it; for example, with 3 existing the new ones get 4, 5 and so
            // on.
            int lastSequenceNumber = 0;
            int size = attributeGroups.size();
            if (size > 0) {
                Map attributesMap = (Map) attributeGroups.get(size-1);
                lastSequenceNumber = Integer.parseInt((String)attributesMap.get(attributeSequenceSelect));
            }

            // The interfaces must be added before setAttributeValues below, or the object would
            // not have those attributes to set.
            addInterfaces(inContext, inDomainObject.getId(inContext), interfaceNames);

            for (int i = 0; i < inAttributeGroupOids.length; ++i) {
                lastSequenceNumber++;

                DomainRelationship relationshipObject =
                    inDomainObject.addToObject(inContext,
                                               relationshipType,
                                               inAttributeGroupOids[i]);
                relationshipObject.setAttributeValue(inContext,
                                                     attributeSequenceSchemaName,
                                                     Integer.toString(lastSequenceNumber));
                // get the attributes from the group and apply their defaults to the object
                MapList attributesList = getAttributesTable(inContext, inAttributeGroupOids[i]);
                Iterator partAttrList = attributesList.iterator();
                AttributeList attributeList = new AttributeList();
                while(partAttrList.hasNext()) {
                     Map thisAttr = (Map)partAttrList.next();
                     String name = (String)thisAttr.get(KEY_NAME);
                     String defaultVal = (String)thisAttr.get(KEY_DEFAULT_VALUE);
                     String valueType = (String)thisAttr.get(KEY_VALUETYPE);
                     AttributeType type = new AttributeType(name);
                     StringList valueList = new StringList();
                     // Multi-valued defaults are stored one per line; carriage returns are removed
                     // first so that CRLF input splits cleanly.
                     if ("multival".equalsIgnoreCase(valueType) && !defaultVal.equals("")) {
                         defaultVal = defaultVal.replaceAll("\r","");
                         String[] defaultValArray = defaultVal.split("\n");
                         for (int j=0;j<defaultValArray.length;j++) {
                             valueList.addElement(defaultValArray[j]);
                         }
                     }
                     if ("singleval".equalsIgnoreCase(valueType)) {
                         valueList.addElement(defaultVal);
                     }
                     attributeList.addElement(new Attribute(type,valueList));
                }
                (new BusinessObject(inDomainObject.getId(inContext))).setAttributeValues(inContext, attributeList);
            }
            ContextUtil.commitTransaction(inContext);
        } catch (Exception e) {
            ContextUtil.abortTransaction(inContext);
            throw(e);
        }

        return(true);
    }

    /**
     * Gets the attribute group OIDs declared in argument that are not already
     * bound to the object.
     *
     * @param   inContext the context object.
     * @param   inSimulation simulation object
     * @param   inAttributeGroupIds group ids
     * @return  list of group ids in inAttributeGroupIds separate from already-bound attribute groups
     */
    private static String[] getUnappliedAttributeGroupOids(Context inContext,
                                                           AttrGroupsAssignableDomainObject inSimulation,
                                                           String[] inAttributeGroupIds)
            throws Exception {
        Set set = SlmUtil.asSet(inAttributeGroupIds);
        // Ids that are already connected are dropped, so adding a group twice does not create a
        // second connection. The order of the result follows the set, not the order of the input.
        set.removeAll(Arrays.asList(getAttributeGroupIds(inContext, inSimulation)));
        return (String[])set.toArray(new String[set.size()]);
    }

    /**
     * Ensure no duplicate attributes will result from application of the specified
     * attribute groups.
     *
     * @param   inContext the context object.
     * @param   inSimulation simulation object
     * @param   inAttributeGroupIds group ids
     * @throws  Exception if a duplicate attribute is found
     */
    private static void validateNoDuplicateAttributes(Context inContext,
                                                      AttrGroupsAssignableDomainObject inSimulation,
                                                      String[] inAttributeGroupIds)
            throws Exception {
        String[] simulationAttrNames = getSimulationAttributeNames(inContext, inSimulation);
        Set attribNames = SlmUtil.asSet(simulationAttrNames);
        Map toAddAttribNames = new HashMap(); // stores name->id

        DomainObject attrGroupObj = new DomainObject();
        int numToAdd = inAttributeGroupIds.length;
        for (int i = 0; i < numToAdd; ++i) {
            // check attribute groups to add...
            // check against simulation attributes
            // check against other attribute groups
            String groupId = inAttributeGroupIds[i];
            attrGroupObj.setId(groupId);
            List attrList = getAttributeNamesFromInterface(inContext, attrGroupObj);
            String[] groupAttributes = (String[]) attrList.toArray(new String[attrList.size()]);
            int numAttributes = groupAttributes.length;
            for (int j = 0; j < numAttributes; ++j) {
                String attrName = groupAttributes[j];
                // An attribute the object already has as a simulation attribute cannot come in
                // through a group.
                if (attribNames.contains(attrName)) {
                    String groupTitle = SimulationUIUtil.getTitle(inContext, groupId, false);
                    String attrMsg = SimulationUtil.getI18NString(inContext, "Error.SimAttrGroup.CannotAdd.AttributeExists");
                    String attrGroupName = getAttrGroupNameFromAttr(inContext,attrName,inSimulation);
                    attrMsg = StringResource.format(attrMsg,"P1", groupTitle, "P2", attrName, "P3", attrGroupName);
                    throw new FrameworkException(attrMsg);
                }
                // An attribute may appear in only one of the groups being added in the same call.
                if (toAddAttribNames.containsKey(attrName)) {
                    // already exists in another attribute group
                    String id = (String) toAddAttribNames.get(attrName);
                    String groupTitle = SimulationUIUtil.getTitle(inContext, groupId, false);
                    String previousTitle = SimulationUIUtil.getTitle(inContext, id, false);
                    String attrMsg = SimulationUtil.getI18NString(inContext, "Error.SimAttrGroup.CannotAdd.AttributeIntersect");
                    attrMsg = StringResource.format(attrMsg,"P1", groupTitle, "P2", attrName, "P3", previousTitle);
                    throw new FrameworkException(attrMsg);
                }
                toAddAttribNames.put(attrName, groupId);
            }
        }
    }

    /**
     * Removes all attribute groups from the domain object
     *
     * @param  inContext the context object.
     * @param inDomainObject object from which to remove attribute groups
     * @return true
     * @throws FrameworkException
     */
    public static boolean clearAttributeGroups(Context inContext, AttrGroupsAssignableDomainObject inDomainObject)
        throws FrameworkException {
        return(removeAttributeGroups(inContext, inDomainObject, getAttributeGroupIds(inContext, inDomainObject)));
    }

    /**
     * Removes a set of attribute groups from the domain object
     *
     * @param  inContext the context object.
     * @param inDomainObject object from which to remove attribute groups
     * @param inAttributeGroupOids group ids to be removed from simulation
     * @return true
     * @throws FrameworkException
     */
    public static boolean removeAttributeGroups(Context inContext, AttrGroupsAssignableDomainObject inDomainObject, String[] inAttributeGroupOids)
            throws FrameworkException {
        validateAreAttributeGroups(inContext, inAttributeGroupOids);
        // Find connection ids corresponding to attrGroup ids
        MapList mapList = getInfo(inContext, inDomainObject,
                new StringList("id"),
                new StringList("id[connection]"));
        Set inGroupSet = SlmUtil.asSet(inAttributeGroupOids);
        List groupToConnectionIds = new ArrayList(inGroupSet.size());
        for (Iterator i = mapList.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            Object groupId = map.get("id");
            if (inGroupSet.contains(groupId)) {
                groupToConnectionIds.add(map.get("id[connection]"));
            }
        }
        String[] connectionIds = (String[])groupToConnectionIds.toArray(new String[groupToConnectionIds.size()]);

        String[] interfaceNames = getAttributeGroupInterfaceNames(inContext, inAttributeGroupOids);

        try {
            ContextUtil.startTransaction(inContext, true);
            DomainRelationship.disconnect(inContext, connectionIds);
            removeInterfaces(inContext, inDomainObject.getId(inContext), interfaceNames);
            ContextUtil.commitTransaction(inContext);
        } catch (FrameworkException e) {
            ContextUtil.abortTransaction(inContext);
            throw(e);
        }

        return(true);
    }

    /**
     * Reorders the specified attribute group for a particular domain object.
     *
     * @param  inContext the context object.
     * @param  inDomainObject simulation object
     * @param  inAttributeGroupIds an array of group ids
     * @param  inAction a String that is either "moveUp" or "moveDown" which
     *                  identifies the action to be performed relative to
     *                  the first element of inAttributeGroupIds
     * @return true
     * @throws FrameworkException
     */
    public static boolean moveAttributeGroups(Context inContext, AttrGroupsAssignableDomainObject inDomainObject, String[] inAttributeGroupIds, String inAction)
            throws FrameworkException {
        validateAreAttributeGroups(inContext, inAttributeGroupIds);

        // Find connection ids corresponding to attrGroup ids
        MapList mapList = getInfo(inContext, inDomainObject,
                new StringList("id"),
                new StringList("id[connection]"));

        // Only the first id is moved, by one position, by swapping Sequence values with its
        // neighbour. Moving the first group up, or the last group down, does nothing.
        String idToFind = inAttributeGroupIds[0];
        Map oneBefore = null;
        Iterator i = mapList.iterator();
        while (i.hasNext()) {
            Map currentGroup = (Map) i.next();
            String id = (String)currentGroup.get("id");
            if (!idToFind.equals(id)) {
                oneBefore = currentGroup;
                continue;
            }

            // Swap if possible
            String attributeSequenceSelect     = SimulationUtil.getAttributeSelect(inContext, "attribute_Sequence");
            String attributeSequenceSchemaName = SimulationUtil.getSchemaProperty(inContext, "attribute_Sequence");
            if ("moveUp".equals(inAction) && oneBefore != null) {
                String sequence1 = (String)oneBefore.get(attributeSequenceSelect);
                String sequence2 = (String)currentGroup.get(attributeSequenceSelect);
                String connectionId1 = (String)oneBefore.get("id[connection]");
                String connectionId2 = (String)currentGroup.get("id[connection]");
                DomainRelationship.setAttributeValue(inContext, connectionId1, attributeSequenceSchemaName, sequence2);
                DomainRelationship.setAttributeValue(inContext, connectionId2, attributeSequenceSchemaName, sequence1);
            } else if ("moveDown".equals(inAction) && i.hasNext()) {
                Map oneAfter = (Map) i.next();
                String sequence1 = (String)currentGroup.get(attributeSequenceSelect);
                String sequence2 = (String)oneAfter.get(attributeSequenceSelect);
                String connectionId1 = (String)currentGroup.get("id[connection]");
                String connectionId2 = (String)oneAfter.get("id[connection]");
                DomainRelationship.setAttributeValue(inContext, connectionId2, attributeSequenceSchemaName, sequence1);
                DomainRelationship.setAttributeValue(inContext, connectionId1, attributeSequenceSchemaName, sequence2);
            }
            break;
        }

        return(true);
    }

    /**
     * Checks to ensure each specified attribute group is valid.
     *
     * @param  inContext the context object.
     * @param  inAttributeGroupOids an array of group ids to check for validity.
     * @throws FrameworkException
     */
    private static void validateAreAttributeGroups(Context inContext, String[] inAttributeGroupOids)
           throws FrameworkException {
        boolean isValid = true;
        // Validate each object is an attribute group object
        String IS_KIND_OF_QUERY = SlmUtil.getKindOfString(getSimulationAttributeGroupType(inContext));
        // A null array is treated as empty and passes the check.
        int inAttributeGroupOidsLength = inAttributeGroupOids!=null?inAttributeGroupOids.length:0;
        String currentGid = null;

        try {
            DomainObject object = new DomainObject();
            for (int i = 0; i < inAttributeGroupOidsLength; ++i) {
                currentGid = inAttributeGroupOids[i];
                object.setId(currentGid);
                String isAttributeGroup = object.getInfo(inContext, IS_KIND_OF_QUERY);
                isValid = Boolean.parseBoolean(isAttributeGroup);
                if (!isValid) {
                    break;
                }
            }
        } catch (Throwable e) { // in case currentGid is null or is not attribute group type
            isValid = false;
        }
        if (!isValid) {
            String message = SimulationUtil.getI18NString(inContext, "Error.SimAttrGroup.CannotRemove.NotAnAttributeGroup");
            try {
                String title = SimulationUIUtil.getTitle(inContext, currentGid, false);
                message = StringResource.format(message, "P1", title);
            } catch(Throwable t) {
                message = StringResource.format(message, "P1", currentGid);
            }
            throw(new FrameworkException(message));
        }
    }


    /**
     * Gets array of specific info requested for each attribute group
     * associated with a particular domain object (e.g. Simulation).
     *
     * @param  inContext the context object.
     * @param  inDomainObject simulation object
     * @param  inSelectable the selectable to retrieve for each group
     * @return an array of the selected values, possibly zero length
     */
    private static String[]getAttributeGroupsInfo(Context inContext, AttrGroupsAssignableDomainObject inDomainObject, String inSelectable)
            throws FrameworkException {
        MapList attributeGroups = getInfo(inContext, inDomainObject, new StringList(inSelectable));
        int size = attributeGroups.size();
        List selectedInfo = new ArrayList(size);
        for (int i = 0; i < size; ++i) {
            Map map = (Map) attributeGroups.get(i);
            Object selected = map.get(inSelectable);
            // The selectable may be null
            selectedInfo.add(selected);
        }

        return((String[]) selectedInfo.toArray(new String[selectedInfo.size()]));
    }

    /**
     * Gets the attribute groups connected to the domain object, sorted by sequence.
     *
     * @param  inContext
     * @param  inDomainObject
     * @param  selectBusStmts
     * @return MapList of the attribute groups
     * @throws FrameworkException
     */
    public static MapList getInfo(Context inContext, AttrGroupsAssignableDomainObject inDomainObject, StringList selectBusStmts)
                throws FrameworkException {
        return(getInfo(inContext, inDomainObject, selectBusStmts, new StringList()));
    }

    /**
     * Gets the attribute groups connected to the domain object, sorted by sequence.
     *
     * @param  inContext
     * @param  inDomainObject
     * @param  selectBusStmts
     * @param  selectRelStmts the sequence selectable is added to this list
     * @return MapList of the attribute groups
     * @throws FrameworkException
     */
    public static MapList getInfo(Context inContext, AttrGroupsAssignableDomainObject inDomainObject, StringList selectBusStmts, StringList selectRelStmts)
                throws FrameworkException {

        // This mutates the caller's list by adding the sequence select, which the sort below
        // needs.
        selectRelStmts.add(SELECT_ATTRIBUTE_SEQUENCE);
        MapList attributeGroups = inDomainObject.getRelatedObjects(
            inContext,
            RELATIONSHIP_SIMULATION_ATTRIBUTE_GROUP,
            TYPE_SIMULATION_ATTRIBUTE_GROUP,
            selectBusStmts,
            selectRelStmts,
            false,  // getTo
            true, // getFrom
            (short)1, // recurse count
            null, // object where clause
            null, // relationship where clause
            0); // limit

        // order by sequence
        attributeGroups.sort(SELECT_ATTRIBUTE_SEQUENCE, "ascending","integer");

        return(attributeGroups);
    }

    /**
     * Gets array of MX interfaces of the given attribute groups.
     *
     * @param  inContext
     * @param  inAttributeGroupIds
     * @return String []
     * @throws FrameworkException
     */
    public static String[] getAttributeGroupInterfaceNames(Context inContext, String[] inAttributeGroupIds)
           throws FrameworkException {
        Map id2Interface = getAttributeGroupOIDsToInterfaceNamesMap(inContext, inAttributeGroupIds);

        Collection interfaces = id2Interface.values();

        return((String[])interfaces.toArray(new String[interfaces.size()]));
    }

    /**
     * Gets a {@link MapList} of the simulation attributes of an object.
     *
     * @param            context the context object.
     * @param            domObj domain object such as a part, or document revision
     * @return           a MapList of maps as returned by getAttributeInfo,
     *                   each also containing "value" - the value of the attribute
     * @throws           Exception if the operation fails
     */

    private static MapList getSimulationAttributesTable(Context context, DomainObject domObj)
                 throws Exception {

        AttributeList simAttrList = getSimulationAttributes(context, domObj);

        // initialize the return list with the size of the iterated attributes
        MapList result = new MapList(simAttrList.size());

        for (Iterator iter = simAttrList.iterator(); iter.hasNext();) {
            Attribute attribute = (Attribute) iter.next();
            result.add(getAttributeInfo(context, attribute));
        }
        return result;
    }

    private static String[] getSimulationAttributeNames(Context context, DomainObject domObj)
             throws MatrixException {
        AttributeList attrList = getSimulationAttributes(context, domObj);
        int numAttr = attrList != null ? attrList.size() : 0;
        String[] attrNames = new String[numAttr];
        for (int i = 0; i < numAttr; ++i) {
            Attribute attribute = (Attribute) attrList.get(i);
            attrNames[i] = attribute.getName();
        }

        return attrNames;
    }

    // returns the attributes of the object whose category is "Simulation Attributes"
    private static AttributeList getSimulationAttributes(Context context, DomainObject domObj) throws MatrixException {
        AttributeList attributes = domObj.getAttributes(context, false).getAttributes();
        AttributeList result = new AttributeList(attributes.size());
        StringBuilder muqlBuffer = new StringBuilder();
        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
            Attribute attr = (Attribute) iterator.next();
            if (isSimulationAttribute(context, attr, muqlBuffer)) {
                result.add(attr);
            }
        }
        return result;
    }

    public static boolean isSimulationAttribute(Context context, Attribute attr) throws FrameworkException {
        return isSimulationAttribute(context, attr, new StringBuilder());
    }

    private static boolean isSimulationAttribute(Context context, Attribute attr, StringBuilder muqlBuffer)
            throws FrameworkException {
        final String MQL_ATTR_GET_CATEGORY = "print attr $1"
                + " select $2"
                + " dump"; //$NON-NLS-1$

        // The buffer is cleared before each use so that one builder can be reused across every
        // attribute in getSimulationAttributes.
        String value = MqlUtil.mqlCommand(context, muqlBuffer.delete(0, muqlBuffer.length()).append(MQL_ATTR_GET_CATEGORY).toString(),
                new String[] {
                        attr.getName(),
                        "property[uiform_Category]" });
        String strAttCategory = muqlBuffer.delete(0, muqlBuffer.length()).append("uiform_Category")
                .append(" value ")
                .append("Simulation Attributes").toString();
        // The dump of the property comes back as "uiform_Category value Simulation Attributes";
        // only an exact match counts.
        return strAttCategory.equals(value);
    }
    /**
     * Gets a {@link Map} of attribute info pertinent to use in a table.
     *
     * @param            context the context object.
     * @param            attr the attribute to map
     * @return           a Map as returned by getAttributeInfo(Context, String),
     *                   also containing "value" - the value of the attribute.
     * @throws           Exception if the operation fails
     */
    public static Map getAttributeInfo(Context context, Attribute attr)
                   throws Exception {
        Map result = getAttributeInfo(context, attr.getName());
        result.put(KEY_VALUE, attr.getValue());
        return result;
    }

    /**
     * Gets the type of connection between a domain object and a
     * Simulation Attribute Group.
     * @param inContext the context to use.
     * @return a String containing the value of the relationship name.
     */
    public static String getSimulationAttributeGroupRelationshipType(Context inContext) {
        return(SimulationUtil.getSchemaProperty(inContext,  "relationship_SimulationAttributeGroup"));
    }

    /**
     * Gets the type of the Simulation Attribute Group object.
     * @param inContext the context to use.
     * @return a String containing the value of the type name.
     */
    public static String getSimulationAttributeGroupType(Context inContext) {
        return(SimulationUtil.getSchemaProperty(inContext,  "type_SimulationAttributeGroup"));
    }

    /**
     * Gets the select statement for obtaining the interface name of an
     * object of type Simulation Attribute Group.
     * @return the select statement
     */
    public static String getSimulationAttributeGroupInterfaceNameAttributeSelect() {
        return SimulationConstants.SELECT_ATTRIBUTE_MXSYS_INTERFACE;
    }

    /**
     * Gets a {@link Map} of attribute group OIDs to interface names
     * for bulk operations.
     * @param inGroupIds group ids
     * @return the associated map
     * @throws FrameworkException
     */
    private static Map getAttributeGroupOIDsToInterfaceNamesMap(Context inContext, String[] inGroupIds)
            throws FrameworkException {

        String attributeNameForInterfaceName= getSimulationAttributeGroupInterfaceNameAttributeSelect();
        MapList groups = DomainObject.getInfo(inContext, inGroupIds,
                                    new StringList(
                                            new String[] { "id",
                                                           attributeNameForInterfaceName } ));

        // The map is keyed by id, so duplicate ids in the input give a single interface entry.
        Map map = new LinkedHashMap(); // preserves order of group ids
        for (Iterator i = groups.iterator(); i.hasNext();) {
            Map oneAfter = (Map) i.next();
            String id = (String)oneAfter.get("id");
            map.put(id, oneAfter.get(attributeNameForInterfaceName));
        }

        return(map);
    }

    /**
     * Gets all Group objects for a simulation.
     *
     * @return a List containing all Groups associated with the Simulation
     * @throws FrameworkException
     */
    public static MapList getAttributeGroups(Context inContext, AttrGroupsAssignableDomainObject inSimulation) throws FrameworkException {
        return getInfo(inContext, inSimulation,
                 new StringList(
                        new String[] {
                                        "id",
                                        "type",
                                        "name",
                                        "revision",
                                        SimulationConstants.SELECT_ATTRIBUTE_TITLE,
                                        SimulationConstants.SELECT_ATTRIBUTE_MXSYS_INTERFACE,
                                    } ));
    }

    private static void addInterfaces(Context inContext, String inId, String[] interfaceNames)
            throws FrameworkException {
        modifyInterfaces("add", inContext, inId, interfaceNames);
    }

    private static void removeInterfaces(Context inContext, String inId, String[] interfaceNames)
            throws FrameworkException {
        modifyInterfaces("remove", inContext, inId, interfaceNames);
    }

    /**
     * Modify the interfaces of a Business Object with a certain action.
     *
     * @param inAction "add" or "remove"
     * @param inContext
     * @param inId
     * @param interfaceNames
     * @throws FrameworkException
     */
    static void modifyInterfaces(String inAction, Context inContext, String inId, String[] interfaceNames) throws FrameworkException {
        StringBuilder mqlCommand = new StringBuilder();
        for (int i = 0; i < interfaceNames.length; ++i) {
            // A group without an interface name is skipped.
            if (interfaceNames[i] != null) {
                mqlCommand.append("modify bus $1 ");
                mqlCommand.append(inAction).append(" interface $2");
                MqlUtil.mqlCommand(inContext, mqlCommand.toString(),
                    new String[]{inId, interfaceNames[i]});
            }
            mqlCommand.setLength(0);
        }
    }

    /**
     * Gets the list of attribute groups and their attributes that are connected
     * to the target object.
     *
     * @param inContext matrix context with which to perform queries.
     * @param inSimulation object to which the attribute groups are applied.
     * @return the table data, ready for use on a form.
     * @throws Exception
     */
    public static MapList getAttributeGroupsTable(Context inContext, AttrGroupsAssignableDomainObject inSimulation)
               throws Exception {
        MapList groups = getAttributeGroups(inContext, inSimulation);

        String[] headings = new String[] {
                "title",
                "value",
                "description",
                "datatype",
                "valuetype",
                "default",
                "choices",
                "choicesList",
                "choicesDisplayList",
                "mandatory",
                "inputoutput",
                "minimum",
                "maximum"};

        SmaTable table = new SmaTable(headings);

        addAttributeGroupRows(inContext, table, inSimulation, groups);

        return(table.getTableData());
    }


    /**
     * Adds all groups and their attributes to a table.
     *
     * @param inContext matrix context with which to perform queries.
     * @param inTable the table to add attribute groups and attributes to.
     * @param inSimulation the object to which the groups are applied.
     * @param inAttributeGroups the attribute groups to operate on.
     * @throws Exception
     */
    private static void addAttributeGroupRows(Context inContext, SmaTable inTable, AttrGroupsAssignableDomainObject inSimulation, List inAttributeGroups)
            throws Exception {
        for (Iterator i = inAttributeGroups.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            String rowId = (String)map.get("id"); // the attribute group identifier
            String title = (String)map.get(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
            String groupRevision = (String)map.get("revision");

            // group row: the Attribute Group's title and revision
            inTable.addRow(rowId, "../common/images/smaIconSimType.gif", 1,
                            new Object[] {StringUtil.concat(title, "(", groupRevision, ")")});

            MapList attributeGroupAttributes = getAttributesTableFromAttributeGroup(inContext, new DomainObject(rowId));
            addAttributeRows(inContext, inTable, inSimulation, attributeGroupAttributes);
        }
    }

   /**
     * Adds all attributes <b>assigned</b> to the object into the table.
     *
     * @param inContext matrix context with which to perform queries.
     * @param inTable the table to add attributes to.
     * @param inSimulation the object holding the attribute values.
     * @param inAttributes the attributes of the attribute group.
     * @throws Exception
     */
    private static void addAttributeRows(Context inContext, SmaTable inTable, AttrGroupsAssignableDomainObject inSimulation, MapList inAttributes)
            throws Exception {

        // gather the attribute names once
        StringList attributeNames = new StringList();
        for (Iterator i = inAttributes.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            String name = (String)map.get(KEY_NAME);
            attributeNames.add(name);
        }

        // Get all the values of the attributes at once
        AttributeList attributeValues = inSimulation.getAttributeValues(inContext, attributeNames);

        int getterIndex = 0;
        for (Iterator i = inAttributes.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            String rowId = (String)map.get(KEY_ID);
            String name = (String)map.get(KEY_NAME); // attribute name
            String valueType = (String)map.get(KEY_VALUETYPE);

            String value = "";
            // The values are read back by position, which relies on getAttributeValues returning
            // them in the order the names were requested.
            Attribute attribute = (Attribute) attributeValues.get(getterIndex++);

            if("multival".equalsIgnoreCase(valueType)) {
                StringList valueList = attribute.getValueList();
                for (int j = 0; j < valueList.size(); j++) {
                    value += "\n" + (String)valueList.get(j);
                }
                // The leading newline added before the first value is removed, so [a, b] becomes
                // "a\nb".
                value = value.replaceFirst("\n",""); // drop the leading newline
            }

            if("singleval".equalsIgnoreCase(valueType)) {
                value = attribute.getValue();
            }

            // records row with all the attribute properties
            inTable.addRow(rowId, 2, // 2 = "records row"
                            new Object[] { name,
                                           value,
                                           map.get(KEY_DESCRIPTION),
                                           map.get(KEY_TYPE),
                                           map.get(KEY_VALUETYPE),
                                           map.get(KEY_DEFAULT_VALUE),
                                           map.get(KEY_CHOICES),
                                           map.get(KEY_CHOICES_LIST),
                                           null,
                                           map.get(KEY_ATTRIBUTE_MANDATORY),
                                           map.get(KEY_ATTRIBUTE_INPUTOUTPUT),
                                           map.get(KEY_ATTRIBUTE_MINIMUM),
                                           map.get(KEY_ATTRIBUTE_MAXIMUM)});
        }
    }

    public static void createDefinitionXml(Context inContext, String inSimulationAttrGroupObjectId) throws FrameworkException, Exception {
        String definitionAttrName = SimulationUtil.getSchemaProperty(inContext, "attribute_Definition");
        Document doc = XmlTableUtil.getDocument(inContext, inSimulationAttrGroupObjectId, definitionAttrName);
        // An existing definition is never overwritten.
        if (doc != null) {
            return;
        }
        String interfaceName = new DomainObject(inSimulationAttrGroupObjectId).getAttributeValue(inContext, SimulationConstants.ATTRIBUTE_MXSYSINTERFACE);
        BusinessInterface businessInterface = new BusinessInterface(interfaceName, inContext.getVault());
        AttributeTypeList attributeTypes = businessInterface.getAttributeTypes(inContext);

        int numberOfAttrs = attributeTypes.size();
        // A group whose interface has no attributes gets no definition.
        if (numberOfAttrs == 0) {
            return;
        }

        doc = XmlTableUtil.createDocument("AttributeGroup");
        Element table = XmlTableUtil.getTable(doc, "Attributes", true);

        for (int i = 0; i < numberOfAttrs; ++i) {
            AttributeType at = (AttributeType)attributeTypes.get(i);
            String name = at.getName();
            Map info = getAttributeInfo(inContext, name);
            String attributeId = (String)info.get(KEY_ATTRIBUTE_ID);
            if (attributeId == null || attributeId.length() == 0) {
                attributeId = "";
            }
            Element row = new Element("Attribute");
            row.setAttribute(KEY_ATTRIBUTE_MANDATORY, "false");
            row.setAttribute(KEY_ATTRIBUTE_INPUTOUTPUT, "none");
            row.setAttribute(KEY_ATTRIBUTE_MINIMUM, "");
            row.setAttribute(KEY_ATTRIBUTE_MAXIMUM, "");
            row.setAttribute(KEY_ATTRIBUTE_ID, attributeId);
            row.setAttribute(ATTRIBUTE_NAME, name);
            row.setAttribute(KEY_NAME, name);
            XmlTableUtil.createRow(table, "Attribute", KEY_NAME, row);
        }

        XmlTableUtil.setDocument(inContext, inSimulationAttrGroupObjectId, definitionAttrName, doc);
    }

    /*
        Adds the mandatory and inputoutput properties to the attributes of the
        simulation attributes interface that do not have them yet.
    */
    public static void migrateAttributes(Context inContext) throws Exception {
        String interfaceName = SimulationUtil.getSchemaProperty(inContext,"interface_SimulationAttributes");
        BusinessInterface businessInterface = new BusinessInterface(interfaceName, inContext.getVault());
        Iterator attributeTypes = businessInterface.getAttributeTypes(inContext).iterator();
        StringBuffer buf = new StringBuffer();
        while (attributeTypes.hasNext()) {
            AttributeType at = (AttributeType)attributeTypes.next();
            String name = at.getName();
            Map info = getAttributeInfo(inContext, name);
            String mandatory = (String)info.get(KEY_ATTRIBUTE_MANDATORY);
            // Only attributes without a mandatory property are changed, so running this again
            // leaves migrated attributes alone.
            if (mandatory == null || mandatory.length() == 0) {
                // mandatory does not exist, migrate the attribute
                buf.setLength(0);
                buf.append("modify attribute $1");
                buf.append(" property $2 value $3");
                buf.append(" property $4 value $5");

                String[] args = new String[] {name, KEY_ATTRIBUTE_MANDATORY, "false", KEY_ATTRIBUTE_INPUTOUTPUT, "none"};
                MqlUtil.mqlCommand(inContext, buf.toString(), true, args);
            }
        }
    }

    /**
     * Deletes attributes from given AttributeGroup object.
     *
     * @param  inContext the context object.
     * @param  inAttributeNames attribute names to be deleted.
     * @param  inAttributeGroupId AttributeGroup object id to be updated.
     * @throws FrameworkException
     *
     */
    public static void deleteAttributesFromGroup(Context inContext, StringList inAttributeNames, String inAttributeGroupId) throws FrameworkException, Exception {
        Set attributeGroups = new HashSet(1);
        attributeGroups.add(inAttributeGroupId);
        deleteAttributesFromGroups(inContext, inAttributeNames, attributeGroups);
    }

    /**
     * Deletes attributes from the "Definition" of given AttributeGroup object(s).
     * Processing stops at the first group without a definition table.
     *
     * @param  inContext the context object.
     * @param  inAttributeNames a list of attribute names to remove.
     * @param  inAttributeGroupIds the ids of the attribute group objects.
     * @throws Exception if the operation fails
     */
    public static void deleteAttributesFromGroups(Context inContext,
                                                  StringList inAttributeNames,
                                                  Set<String> inAttributeGroupIds)
                throws FrameworkException, Exception {
        String definitionAttrName = SimulationUtil.getSchemaProperty(inContext, "attribute_Definition");
        for (Iterator i = inAttributeGroupIds.iterator(); i.hasNext();) {
            String groupId = (String) i.next();
            Document doc = XmlTableUtil.getDocument(inContext, groupId, definitionAttrName);
            // Returning here also skips any groups that remain in the set, not just this one.
            if (doc == null) {
                return;
            }

            Element table = XmlTableUtil.getTable(doc, "Attributes", false);
            if (table == null) {
                return;
            }

            List rowIdsToDelete = new ArrayList(inAttributeNames.size());
            Map attrInfo = null;
            String attrSymbolicName = null;

            boolean hasFound = false;
            for (Iterator j = inAttributeNames.iterator(); j.hasNext();) {
                String name = (String) j.next();
                attrInfo = getAttributeInfo(inContext, name);
                attrSymbolicName = (String) attrInfo.get(AttributeGroupsUtil.KEY_ATTRIBUTE_ID);

                List children = (List) table.getChildren();
                for (Iterator k = children.iterator(); k.hasNext();) {
                    Element child = (Element) k.next();
                    String curSymbolicName = child.getAttributeValue("attributeId");
                    // Rows are matched by symbolic id; every matching row is collected.
                    if (attrSymbolicName.equals(curSymbolicName)) {
                        rowIdsToDelete.add(child.getAttributeValue("id"));
                        hasFound = true;
                    }
                }
            }

            if (hasFound) {
                String[] rowIds = new String[rowIdsToDelete.size()];
                for (int j = 0; j < rowIds.length; j++) {
                    rowIds[j] = (String) rowIdsToDelete.get(j);
                }

                if (XmlTableUtil.deleteRows(table, rowIds)) {
                    XmlTableUtil.setDocument(inContext, groupId, definitionAttrName, doc);
                }
            }
        }
    }

    /**
     * Validate minimum and maximum values are permissible for a given attribute type.  If an error is encountered,
     * the key to a localized message is returned.
     *
     *
     * @param inContext Context used for application, client context.
     * @param inAttributeName for which the min and max values are to be
     *        validated.
     * @param inAttrType min and max values are to be validated.
     * @param inMinStr for validation.
     * @param inMaxStr for validation
     * @param inChoiceStr for validation
     * @return empty string for success; populated with error message key for failure, though the message is not
     *         itself in the returned message key.
     */
    public static String validateAttrMinMaxValues(Context inContext, String inAttributeName, String inAttrType, String inMinStr, String inMaxStr, String inChoiceStr) {

        // integer  = min and max must be integers, min not greater than max
        // real     = min and max must be numbers, min not greater than max
        // choices cannot be combined with min or max
        // other types do not support min and max

        String errorMsg = "";

        if (inAttrType.equals("integer")) {
            try {
                if(inMinStr != null && inMinStr.length() > 0) {
                    int minVal = Integer.parseInt(inMinStr);
                    // These bound checks never fire, because parseInt already throws on overflow
                    // and that case goes to the catch below.
                    if(minVal > Integer.MAX_VALUE) {
                        throw new Exception("Bad Value");
                    }
                    if(minVal < Integer.MIN_VALUE) {
                        throw new Exception("Bad Value");
                    }
                }
                else if(inMaxStr != null && inMaxStr.length() > 0) {
                    int maxVal = Integer.parseInt(inMaxStr);
                    if(maxVal > Integer.MAX_VALUE) {
                        throw new Exception("Bad Value");
                    }
                    if(maxVal < Integer.MIN_VALUE) {
                        throw new Exception("Bad Value");
                    }
                }
                if(inChoiceStr != null && inChoiceStr.length() > 0
                   && ((inMinStr != null && inMinStr.length() > 0) ||
                       (inMaxStr != null && inMaxStr.length() > 0))) {
                    // Choices cannot be combined with a minimum or a maximum.
                    errorMsg = StringUtil.concat("Error.Attr.InvalidChoiceMinMaxValue", ";;;;;;", inAttributeName);
                } else if(inMinStr != null && inMinStr.length() > 0 &&
                        inMaxStr != null && inMaxStr.length() > 0) {
                    int minVal = Integer.parseInt(inMinStr);
                    int maxVal = Integer.parseInt(inMaxStr);
                    if(minVal > maxVal) {
                        errorMsg = StringUtil.concat("Error.Attr.MinGreaterThanMax", ";;;;;;", inAttributeName);
                    }
                }
            } catch (Exception e) {
                // Integer min/max not correct
                String integerMax = Integer.toString(Integer.MAX_VALUE);
                String integerMin = Integer.toString(Integer.MIN_VALUE);

                errorMsg = StringUtil.concat("Error.Attr.InvalidIntegerMinMaxValue", ";;;;;;", inAttributeName, ";;;;;;", integerMin, ";;;;;;", integerMax);
            }
        } else if ("real".equals(inAttrType)) {

            try {
                if(inMinStr != null && inMinStr.length() > 0) {
                    double minVal = Double.parseDouble(inMinStr);
                }
                else if(inMaxStr != null && inMaxStr.length() > 0) {
                    double maxVal = Double.parseDouble(inMaxStr);
                }

                if(inMinStr != null && inMinStr.length() > 0 &&
                   inMaxStr != null && inMaxStr.length() > 0) {
                    double minVal = Double.parseDouble(inMinStr);
                    double maxVal = Double.parseDouble(inMaxStr);
                    if(minVal > maxVal) {
                        errorMsg = StringUtil.concat("Error.Attr.MinGreaterThanMax", ";;;;;;", inAttributeName);
                    }
                }

                if (inChoiceStr != null && inChoiceStr.length() > 0
                    && ((inMinStr != null && inMinStr.length() > 0) ||
                        (inMaxStr != null && inMaxStr.length() > 0))) {
                    errorMsg = StringUtil.concat("Error.Attr.InvalidChoiceMinMaxValue", ";;;;;;", inAttributeName);
                }
            } catch (Exception e) {
                // Min/max not correct
                errorMsg = StringUtil.concat("Error.Attr.InvalidRealMinMaxValue", ";;;;;;", inAttributeName);
            }
        } else {

            if ((inMinStr != null && inMinStr.length() > 0) ||
                (inMaxStr != null && inMaxStr.length() > 0)) {
                errorMsg = StringUtil.concat("Error.SimAttr.MinMaxNotSupported", ";;;;;;", inAttributeName);
            }
        }

        return errorMsg;
    }

    /**
     * Validate the default value is acceptable for a given attribute
     * type.  If an error is encountered, the key to a localized
     * message is returned.
     *
     * @param inContext Context used for application, client context.
     * @param inAttributeName is the attribute name for which the
     *        default value is to be validated.
     * @param inAttrType is the type of attribute for which the min and
     *        max values are to be validated.
     * @param inDefStr is the default string for validation.
     * @param inMinStr is the min string for validation using the
     *        attribute min and max string against the default param.
     * @param inMaxStr is the max string for validation using the min
     *        and attribute max string against the default param.
     * @param inSaveAttr is a boolean about whether validation is for
     *        a saved or a to be saved attribute.
     * @return empty string for success; populated with error message key for failure, though the message is not
     *         itself in the returned message key.
     */
    public static String validateAttrDefault(Context inContext, String inAttributeName, String inAttrType, String inDefStr, String inMinStr, String inMaxStr, boolean inSaveAttr) {
        // A quote in the value fails before any type check.
        String errorMsg = checkForSingleandDoubleQuotes(inContext,inDefStr,"Value");
        if (errorMsg != null && !"".equals(errorMsg) ) {
            return errorMsg;
        }
        errorMsg = "";

        boolean defaultNotSet = false;
        if(inDefStr == null || inDefStr.length() == 0) {
            defaultNotSet = true;
            // An empty default is checked as "0". With a min or a max set, it reports
            // DefaultNotSet, or Value* when inSaveAttr is true.
            inDefStr = "0";
        }

        if (inAttrType.equals("integer")) {
            int defVal = 0;

            try {

                // Example: "1e3" parses to 1000.0, which has no fractional part, so it becomes
                // "1000". "1.5e0" stays as it is and fails parseInt.
                if(inDefStr.contains("e")) {
                    // accept e-notation when the number has no fractional part
                    double value = Double.valueOf(inDefStr);
                    if ((value % 1) == 0) {
                        inDefStr = "" + (int) value;
                    }
                }
                defVal = Integer.parseInt(inDefStr);

            } catch (Exception e) {

                // Default value must be an integer
                String integerMax = Integer.toString(Integer.MAX_VALUE);
                String integerMin = Integer.toString(Integer.MIN_VALUE);

                errorMsg = StringUtil.concat("Error.Attr.InvalidIntegerValue", ";;;;;;", inAttributeName, ";;;;;;", integerMin, ";;;;;;", integerMax);
                return errorMsg;

            }

            if(inMinStr != null && inMinStr.length() > 0
               && (defVal < Integer.parseInt(inMinStr) || defaultNotSet)) {
                String defMinErrorMsg;
                if(inSaveAttr) {
                    defMinErrorMsg = "Error.Attr.ValueLessThanMin";
                } else if(defaultNotSet) {
                    defMinErrorMsg = "Error.Attr.DefaultNotSet";
                } else {
                    defMinErrorMsg = "Error.Attr.DefaultLessThanMin";
                }
                errorMsg = StringUtil.concat(defMinErrorMsg, ";;;;;;", inAttributeName);
                return errorMsg;
            }

            if(inMaxStr != null && inMaxStr.length() > 0
               && (defVal > Integer.parseInt(inMaxStr) || defaultNotSet)) {
                String defMaxErrorMsg;
                if(inSaveAttr) {
                    defMaxErrorMsg = "Error.Attr.ValueGreaterThanMax";
                } else if(defaultNotSet) {
                    defMaxErrorMsg = "Error.Attr.DefaultNotSet";
                } else {
                    defMaxErrorMsg = "Error.Attr.DefaultGreaterThanMax";
                }
                errorMsg = StringUtil.concat(defMaxErrorMsg, ";;;;;;", inAttributeName);
                return errorMsg;
            }
        } else if ("real".equals(inAttrType)) {

            double defVal = 0;

            try {
                defVal = Double.parseDouble(inDefStr);
            } catch (Exception e) {

                // Default value must be a number
                errorMsg = StringUtil.concat("Error.Attr.InvalidRealValue", ";;;;;;", inAttributeName);
                return errorMsg;
            }

            if(inMinStr != null && inMinStr.length() > 0) {

                double minVal = Double.parseDouble(inMinStr);

                // Unlike the integer branch, this does not return at once, so a max error found
                // below can overwrite a min error.
                if((minVal >  defVal) || (defaultNotSet)) {
                    if(inSaveAttr) {
                        errorMsg = StringUtil.concat("Error.Attr.ValueLessThanMin", ";;;;;;", inAttributeName);
                    } else if(defaultNotSet) {
                        errorMsg = StringUtil.concat("Error.Attr.DefaultNotSet", ";;;;;;", inAttributeName);
                    } else {
                        errorMsg = StringUtil.concat("Error.Attr.DefaultLessThanMin", ";;;;;;", inAttributeName);
                    }
                }
            }

            if(inMaxStr != null && inMaxStr.length() > 0) {

                double maxVal = Double.parseDouble(inMaxStr);

                if((maxVal <  defVal) || (defaultNotSet)) {
                    if(inSaveAttr) {
                        errorMsg = StringUtil.concat("Error.Attr.ValueGreaterThanMax", ";;;;;;", inAttributeName);
                    } else if(defaultNotSet) {
                        errorMsg = StringUtil.concat("Error.Attr.DefaultNotSet", ";;;;;;", inAttributeName);
                    } else {
                        errorMsg = StringUtil.concat("Error.Attr.DefaultGreaterThanMax", ";;;;;;", inAttributeName);
                    }
                }
            }
        } else {
            // No checking for default for other types
        }

        return errorMsg;
    }

    /**
     * Validate the default value is acceptable for a given attribute type.
     *
     * @param inContext Context used for application, client context.
     * @param inAttributeName for which the default value is to be validated.
     * @param inAttributeType for which the default value is to be validated.
     * @param inDefaultValue for validation
     * @return the validated default string, normalized for timestamps and booleans
     * @throws IllegalArgumentException for an invalid value.
     */
    public static String validateModifiedDefault(Context inContext,
                                                 String inAttributeName,
                                                 String inAttributeType,
                                                 String inDefaultValue) throws Exception {
        String modifiedDefault = inDefaultValue;
        if (inDefaultValue != null
            && inDefaultValue.length() != 0) {


            ParameterUtil.validateValue(inContext,
                                        inAttributeType,
                                        modifiedDefault,
                                        inAttributeName,
                                        true);

            if ("timestamp".equals(inAttributeType)) {
                Date date = DateUtil.parseDate(inContext, modifiedDefault);
                modifiedDefault = DateUtil.formatServerDate(inContext, date);
            } else  if (inAttributeType.equals("boolean")) {
                if(modifiedDefault.equalsIgnoreCase("TRUE")) {
                    modifiedDefault = "TRUE";
                } else if(modifiedDefault.equalsIgnoreCase("FALSE")) {
                    modifiedDefault = "FALSE";
                } else {
                    String errorMsg = StringUtil.concat("Error.Attr.InvalidBooleanValue", ";;;;;;", inAttributeName);
                    throw new IllegalArgumentException(errorMsg);
                }
            }
        }
        return modifiedDefault;
    }

    /**
     * Validate the default value is acceptable for a given attribute type.
     *
     * @param inContext Context used for application, client context.
     * @param inAttributeName for which the default value is to be validated.
     * @param inAttributeType for which the default value is to be validated.
     * @param inDefaultValue for validation
     * @param inAttributeNameToValueMap passed to the value validation and date parsing
     * @return the validated default string, normalized for timestamps and booleans
     * @throws IllegalArgumentException for an invalid value.
     */
    public static String validateModifiedDefault(Context inContext,
                                                 String inAttributeName,
                                                 String inAttributeType,
                                                 String inDefaultValue,
                                                 Map inAttributeNameToValueMap) throws Exception {
        String modifiedDefault = inDefaultValue;
        if (inDefaultValue != null
            && inDefaultValue.length() != 0) {


            ParameterUtil.validateValue(inContext,
                                        inAttributeType,
                                        modifiedDefault,
                                        inAttributeName,
                                        inAttributeNameToValueMap,
                                        true);

            if ("timestamp".equals(inAttributeType)) {
                Date date = DateUtil.parseDate(inContext, modifiedDefault, inAttributeNameToValueMap);
                modifiedDefault = DateUtil.formatServerDate(inContext, date);
            } else  if (inAttributeType.equals("boolean")) {
                if(modifiedDefault.equalsIgnoreCase("TRUE")) {
                    modifiedDefault = "TRUE";
                } else if(modifiedDefault.equalsIgnoreCase("FALSE")) {
                    modifiedDefault = "FALSE";
                } else {
                    String errorMsg = StringUtil.concat("Error.Attr.InvalidBooleanValue", ";;;;;;", inAttributeName);
                    throw new IllegalArgumentException(errorMsg);
                }
            }
        }
        return modifiedDefault;
    }

    /**
     * Validate the default value is acceptable for a given choices set.
     *
     * @param inContext Context used for application, client context.
     * @param inAttributeName for which the default value is to be validated.
     * @param inAttributeType for which the default value is to be validated.
     * @param inDefaultValue for validation
     * @param inNcUserChoicesString for validation
     * @throws IllegalArgumentException for invalid choices or default.
     */
    public static void validateChoices(Context inContext,
                                       String inAttributeName,
                                       String inAttributeType,
                                       String inDefaultValue,
                                       String inNcUserChoicesString) throws Exception {
        if (inNcUserChoicesString == null
            || inNcUserChoicesString.length() == 0) {
            return;
        }
        // A missing default (no default element in an imported file) is checked as an empty one.
        if (inDefaultValue == null) {
            inDefaultValue = "";
        }
        if (!inAttributeType.equals("string") &&
            !inAttributeType.equals("integer") &&
            !inAttributeType.equals("real")) {
            String errorMsg = StringUtil.concat("Error.SimAttr.ChoicesNotSupportedForAttr", ";;;;;;", inAttributeName);
            throw new IllegalArgumentException(errorMsg);
        }

        String[] choicesList = inNcUserChoicesString.split("\n");
        StringList nonEmptyChoicesList = new StringList(choicesList.length);
        ArrayList totalNonEmptyChoicesListForINtReal = new ArrayList(choicesList.length);
        for (int i = 0; i < choicesList.length; i++) {
            String choice = choicesList[i].trim();
            if (choice.length() > 0) {
                if (inAttributeType.equals("integer")) {
                    int choiceInt = 0;
                    try {
                        choiceInt = Integer.parseInt(choice);
                    } catch (Exception e) {
                        String errorMsg = StringUtil.concat("Error.SimAttr.ChoicesNotIntegerForAttr", ";;;;;;", inAttributeName);
                        throw new IllegalArgumentException(errorMsg);
                    }

                    // An Integer is autoboxed into the list, so duplicates such as "01" and "1"
                    // are detected by numeric equality.
                    if (totalNonEmptyChoicesListForINtReal.contains(choiceInt)) {
                        String errorMsg = StringUtil.concat("Error.SimAttr.DuplicateChoicesForAttr", ";;;;;;", inAttributeName);
                        throw new IllegalArgumentException(errorMsg);
                    }
                    // update the total nonEmptyChoices list here
                    totalNonEmptyChoicesListForINtReal.add(choiceInt);

                } else if (inAttributeType.equals("real")) {

                    double choiceReal = 0;
                    try {
                        choiceReal = Double.parseDouble(choice);

                    } catch (Exception e) {
                        String errorMsg = StringUtil.concat("Error.SimAttr.ChoicesNotNumberForAttr", ";;;;;;", inAttributeName);
                        throw new IllegalArgumentException(errorMsg);
                    }

                    // A Double is autoboxed, so "1.0" and "1" count as duplicates.
                    if (totalNonEmptyChoicesListForINtReal.contains(choiceReal)) {
                        String errorMsg = StringUtil.concat("Error.SimAttr.DuplicateChoicesForAttr", ";;;;;;", inAttributeName);
                        throw new IllegalArgumentException(errorMsg);
                    }
                    // update the total nonEmptyChoices list here
                    totalNonEmptyChoicesListForINtReal.add(choiceReal);
                } else {

                    if (nonEmptyChoicesList.contains(choice)) {
                        String errorMsg = StringUtil.concat("Error.SimAttr.DuplicateChoicesForAttr", ";;;;;;", inAttributeName);
                        throw new IllegalArgumentException(errorMsg);
                    }
                }
                // update non empty list
                nonEmptyChoicesList.add(choice);
            }
        }

        if (inAttributeType.equals("string")) {
            if (nonEmptyChoicesList.contains(inDefaultValue) == false && inDefaultValue.length() > 0) {
                String errorMsg = StringUtil.concat("Error.SimAttr.InvalidDefaultForChoiceForAttr", ";;;;;;", inAttributeName);
                throw new IllegalArgumentException(errorMsg);
            }
        } else if (inAttributeType.equals("integer")) {

            int intDefaultValue = 0;

            if (inDefaultValue.length() > 0) {
                intDefaultValue = Integer.parseInt(inDefaultValue);
            }

            // For integer and real types, an empty default is itself rejected, whereas string
            // choices accept an empty default.
            if (((totalNonEmptyChoicesListForINtReal.contains(intDefaultValue) == false)
                 && (inDefaultValue.length() > 0)) || inDefaultValue.length() == 0) {
                String errorMsg = StringUtil.concat("Error.SimAttr.InvalidDefaultForChoiceForAttr", ";;;;;;", inAttributeName);
                throw new IllegalArgumentException(errorMsg);
            }

        } else if (inAttributeType.equals("real")) {

            double realDefaultValue = 0;

            if (inDefaultValue.length() > 0) {
                realDefaultValue = Double.parseDouble(inDefaultValue);
            }


            if (((totalNonEmptyChoicesListForINtReal.contains(realDefaultValue) == false) &&
                 (inDefaultValue.length() > 0)) || inDefaultValue.length() == 0) {
                String errorMsg = StringUtil.concat("Error.SimAttr.InvalidDefaultForChoiceForAttr", ";;;;;;", inAttributeName);
                throw new IllegalArgumentException(errorMsg);
            }
        }
    }

    /**
     * This method validates the min, max, choices, default value for a given multi valued attribute.
     * For multi value attr the data type can be String,Integer or Real.
     * All the choices,default should be valid for that data type.
     * @param context client context
     * @param attrName
     * @param dataType
     * @param attrValType
     * @param defaultValue
     * @param choices
     * @param min
     * @param max
     * @param operation "create", "edit" or "ADD"
     * @return an empty string, or an error message key
     * @throws IllegalArgumentException
     * @throws Exception
     */
    public static String validateMultivalueAttribute(Context context,String attrName,String dataType,String attrValType,String defaultValue,String choices,String min,String max,String operation) throws IllegalArgumentException, Exception
    {
        String errorMsg = "";
        // choices may come as null on file import
        if(choices == null) {
            choices = "";
        }

        if(dataType != null && ("multiline".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType))) {
            return "Error.SimAttr.TypeNotSupported";
        }

        // On create, a multi-valued attribute must not carry a default.
        if(!"".equalsIgnoreCase(defaultValue) && "create".equalsIgnoreCase(operation)) {
            return "Error.SimAttr.DefaultNotSupportedForMultivalueAttribute";
        }

        if("ADD".equalsIgnoreCase(operation)) {
            String[] defaultArray;
            defaultValue = defaultValue.replaceAll("\r","");
            defaultArray = defaultValue.split("\n");
            // Each newline-separated default is checked on its own against the choices and the min
            // and max.
            for(String indDefaultValue : defaultArray) {

                if ((choices != null && choices.length() > 0) || (defaultValue != null && defaultValue.length()>0)) {
                    try {

                        indDefaultValue = validateModifiedDefault(context, attrName, dataType,indDefaultValue);
                        if (!"".equals(defaultValue)) {
                            validateChoices(context,
                                    attrName,
                                    dataType,
                                    indDefaultValue,
                                    choices);
                        }
                        errorMsg = checkForSingleandDoubleQuotes(context, indDefaultValue,"Default Value");
                        if (errorMsg != null && !"".equals(errorMsg)) {
                            throw new Exception(errorMsg);
                        }
                        errorMsg = checkForSingleandDoubleQuotes(context, choices,"Choice");
                        if (errorMsg != null && !"".equals(errorMsg)) {
                            throw new Exception(errorMsg);
                        }

                    } catch (Exception ex) {
                        errorMsg = ErrorUtil.getMessage(ex);
                        errorMsg = LogDescriptor.formatLogMsg(context,
                                errorMsg, ";;;;;;");
                        throw new IllegalArgumentException(errorMsg);
                    }
                }
                errorMsg = AttributeGroupsUtil.validateAttrMinMaxValues(context,
                        attrName,
                        dataType,
                        min,
                        max,
                        choices);

                if (errorMsg == null || (errorMsg.length() == 0 )) {

                    if(!"".equals(indDefaultValue)) {
                        errorMsg = AttributeGroupsUtil.validateAttrDefault(context,
                                attrName,
                                dataType,
                                indDefaultValue,
                                min,
                                max,
                                false);
                    }
                }
                if (errorMsg != null && errorMsg.length() > 0) {
                    errorMsg = LogDescriptor.formatLogMsg(context,
                            errorMsg, ";;;;;;");
                    throw new IllegalArgumentException(errorMsg);
                }
            }
        }

        if (!"string".equals(dataType) && !"integer".equals(dataType) && !"real".equals(dataType)) {
            if(choices.length()>0) {
                return "Error.SimAttr.ChoicesNotSupportedForAttrValueType";
            }
        }

        if(operation.equalsIgnoreCase("create") || operation.equalsIgnoreCase("edit")) {
            if(choices != null && choices.length()>0) {
                String [] choicesList = choices.split("\n");
                StringList choicesAllowed = new StringList(choicesList.length);
                for (int i = 0; i < choicesList.length; i++) {
                    String indChoiceVal = choicesList[i].trim();
                    if (indChoiceVal.length() > 0) {
                        try {
                            ParameterUtil.validateValue(context,
                                    dataType,
                                    indChoiceVal,
                                    attrName,
                                    true,
                                    true);
                        } catch(Exception ex) {
                            errorMsg = ErrorUtil.getMessage(ex);
                            errorMsg = LogDescriptor.formatLogMsg(context, errorMsg,";;;;;;");
                            return errorMsg;
                        }
                        if(choicesAllowed.contains(indChoiceVal)) {
                            return "Error.SimAttr.DuplicateChoices";
                        }
                        choicesAllowed.add(indChoiceVal);
                    }
                }
            }
        }
        return errorMsg;
    }

    public static String importAttributesFromFile(Context inContext, String inContents, String inFileName, String inImportType)
            throws FrameworkException, Exception {
        // Blank content is rejected before any database access. inFileName is used as the id of
        // the group object.
        if(inContents.trim().length() == 0) {
            return "Error.Attr.ImportEmptyFile";
        }

        String errorMsg = "Error.Attr.ImportNewAttrEmpty";
        String definitionAttrName = SimulationUtil.getSchemaProperty(inContext, "attribute_Definition");
        Document doc = XmlTableUtil.getDocument(inContext, inFileName, definitionAttrName);
        if (doc == null) {
            return errorMsg;
        }

        Element objTable = XmlTableUtil.getTable(doc, "Attributes", false);
        if (objTable == null) {
            return errorMsg;
        }

        List objAttrs = objTable.getChildren();
        Iterator objAttrIter = objAttrs.iterator();
        int objNumAttrs = objAttrs.size();

        Document fileDoc = XMLUtil.parseXML(inContents);
        Element fileTable = XmlTableUtil.getTable(fileDoc, "Attributes", false);
        List fileAttrs = fileTable.getChildren();
        Iterator fileNewAttrIter = fileAttrs.iterator();

        // the file must contain as many attributes as the attribute group
        int numOfAttr = fileAttrs.size();
        // The attribute counts must match exactly; adding or removing attributes through import is
        // not allowed.
        if(objNumAttrs != numOfAttr) {
            errorMsg = "Error.Attr.ImportDifferent";
            throw new IllegalArgumentException(errorMsg);
        }

        Map objAttrsMap = new HashMap(objNumAttrs);
        while ( objAttrIter.hasNext() ) {
            Element entry = (Element)objAttrIter.next();
            // The entries are cloned so that they can be moved into the new document without
            // detaching them from the document that was read.
            entry = (Element)entry.clone();
            objAttrsMap.put(entry.getAttributeValue("attributeName"), entry);
        }

        StringList newAttr = new StringList(objNumAttrs);
        while (fileNewAttrIter.hasNext()) {
            Element curEntry = (Element)fileNewAttrIter.next();
            String attrName = curEntry.getAttributeValue("attributeName");
            newAttr.add(attrName);

            Element objEntry = (Element)objAttrsMap.get(attrName);
            if(objEntry == null) {
                // the attribute must exist in the attribute group
                String newErrorMsg = StringUtil.concat("Error.Attr.ImportNewAttr", ";;;;;;", attrName);
                throw new IllegalArgumentException(newErrorMsg);
            }

            Map attrInfo = getAttributeInfo(inContext,attrName);
            String type = (String)attrInfo.get("type");
            String valueType = (String)attrInfo.get("valuetype");
            String choices = (String)attrInfo.get("choices");
            String min = curEntry.getAttributeValue("minimum");
            String max = curEntry.getAttributeValue("maximum");

            String mandatory = curEntry.getAttributeValue("mandatory");
            String inputOutput = curEntry.getAttributeValue("inputoutput");
            String choiceStr  = (String)curEntry.getChildText("choices");

            if(null != choiceStr) {
                String tempStr = "";
                String[] choicesList = choiceStr.split("\n");
                for (int i = 0; i < choicesList.length; i++) {
                    String choice = choicesList[i].trim();
                    tempStr = tempStr + "\n" + choice;
                }
                choiceStr = tempStr.trim();
            }

            // The imported choices are sorted the same way getAttributeInfo sorts them, so the
            // equality check below compares like with like.
            choiceStr = sortAttributeChoicesString(choiceStr,attrName,type);


            List defaultElements = null;
            StringList defaultStringList = null;
            String defaultElement = null;

            if(valueType != null && "multival".equalsIgnoreCase(valueType)) {
                defaultElements = curEntry.getChildren("default");
                defaultStringList = new StringList(defaultElements.size());

                for(Iterator defaultElesIter = defaultElements.iterator(); defaultElesIter.hasNext();) {
                    Element defaultEleVal = (Element)defaultElesIter.next();
                    String defaultVal = defaultEleVal.getText().trim();
                    // a single default value cannot span lines
                    if(defaultVal.contains("\n")) {
                        String newErrorMsg = StringUtil.concat("Error.SimAttr.InvalidForMultivalueAttribute", ";;;;;;", attrName);
                        throw new IllegalArgumentException(newErrorMsg);
                    }
                    if ("boolean".equals(type)) {
                        defaultEleVal.setText(defaultVal.toUpperCase());
                    }
                    defaultStringList.addElement(defaultVal);
                }

            }

            if(valueType != null && "singleval".equalsIgnoreCase(valueType)) {
                defaultElement = curEntry.getChildTextTrim("default");
            }

            if(valueType != null && "multival".equalsIgnoreCase(valueType)) {
                // newline-separated form of the default values
                String defaultElemStr = defaultStringList.toString();
                // StringList.toString is taken to give "[a, b]". The brackets are cut off and the
                // list is split on commas, so a default value that contains a comma is split into
                // two.
                defaultElemStr = defaultElemStr.substring(1, defaultElemStr.length()-1);
                if(type.equalsIgnoreCase("string")) {
                    String[] defaultElementArray = defaultElemStr.split(",");
                    defaultElement = "";
                    for(int i=0;i<defaultElementArray.length;i++) {
                        String defaultVal = defaultElementArray[i].trim();
                        defaultElement += "\n"+defaultVal;
                    }
                    defaultElement = defaultElement.trim();
                } else {
                    defaultElement = defaultElemStr.replaceAll(" ", "");
                    defaultElement = defaultElement.replaceAll(",", "\n");
                }
            }


            // if choices originally exist, they cannot be changed
            if(choices != null && choices.length() >0 &&
                    (choiceStr == null || choiceStr.length() == 0 ||
                      choiceStr.length() > 0 && !choiceStr.equals(choices))) {
                String newErrorMsg = StringUtil.concat("Error.SimAttrGroup.ModifyOrigChoices", ";;;;;;", attrName);
                throw new IllegalArgumentException(newErrorMsg);
            }


            if(valueType != null && "singleval".equalsIgnoreCase(valueType)) {

                if(choiceStr != null && choiceStr.length() >0) {
                    // the default value must be one of the choices
                    validateChoices(inContext,
                                   attrName,
                                   type,
                                   defaultElement,
                                   choiceStr);
                }
                else if(choiceStr == null && (choices != null && choices.length() >0)) {
                    // the default value must be one of the original choices
                    validateChoices(inContext,
                                       attrName,
                                       type,
                                       defaultElement,
                                       choices);
                }

                defaultElement = validateModifiedDefault(inContext,
                                   attrName,
                                   type,
                                   defaultElement);

                // only validated when min or max is given
                if (( min != null && min.length()>0) || (max != null && max.length()>0)) {
                    errorMsg = AttributeGroupsUtil.validateAttrMinMaxValues(inContext,
                            attrName,
                            type,
                            min,
                            max,
                            choiceStr);

                    if (errorMsg != null && errorMsg.length() > 0) {
                        return errorMsg;
                    }
                    errorMsg = AttributeGroupsUtil.validateAttrDefault(inContext,
                            attrName,
                            type,
                            defaultElement,
                            min,
                            max,
                            false);

                    if (errorMsg != null && errorMsg.length() > 0) {
                        return errorMsg;
                    }
                }
            }

            if(valueType != null && "multival".equalsIgnoreCase(valueType)) {
                // newline-separated form of the default values
                String defaultElemStr = defaultStringList.toString();
                defaultElemStr = defaultElemStr.substring(1, defaultElemStr.length()-1);
                if(type.equalsIgnoreCase("string")) {
                    String[] defaultElementArray = defaultElemStr.split(",");
                    defaultElemStr = "";
                    for(int i=0;i<defaultElementArray.length;i++) {
                        String defaultVal = defaultElementArray[i].trim();
                        defaultElemStr += "\n"+defaultVal;
                    }
                    defaultElemStr = defaultElemStr.trim();
                } else {
                    defaultElemStr = defaultElemStr.replaceAll(" ", "");
                    defaultElemStr = defaultElemStr.replaceAll(",", "\n");
                }

                //MultiValued attribute validation for choices ,for each default value
                if(choiceStr==null) {
                    choiceStr="";
                }

                try {
                    errorMsg = validateMultivalueAttribute(inContext,
                                      attrName,
                                      type,
                                      valueType,
                                      defaultElemStr,
                                      choiceStr,
                                      min,
                                      max,
                                      "ADD");
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                }

                if (!"".equals(errorMsg)) {
                    throw new IllegalArgumentException(StringUtil.concat(errorMsg, ";;;;;;", attrName));
                }

            }
            if (mandatory!=null && mandatory.length()>0) {
                if (mandatory.equalsIgnoreCase("true")) {
                    mandatory = "true";
                } else if(mandatory.equalsIgnoreCase("false")) {
                    mandatory = "false";
                } else {
                    String newErrorMsg = StringUtil.concat("Error.Attr.ImportNoMandatory", ";;;;;;", attrName);
                    throw new IllegalArgumentException(newErrorMsg);
                }
            }

            // an empty inputoutput value keeps the current one
            if(inputOutput!=null && inputOutput.length()>0) {
                List defList = SimulationUtil.getRangeList(inContext,"SimAttrInputOutput");
                int index = defList.indexOf(inputOutput);
                if(index == -1) {
                    String newErrorMsg = StringUtil.concat("Error.Attr.ImportNoInOut", ";;;;;;", attrName);
                    throw new IllegalArgumentException(newErrorMsg);
                }
            }

            // update the attribute group entry
            if (mandatory!=null) {
                objEntry.setAttribute("mandatory",mandatory);
            }

            if (inputOutput!=null) {
                objEntry.setAttribute("inputoutput",inputOutput);
            }

            if (min!=null) {
                objEntry.setAttribute("minimum",min);

            }

            if (max!=null) {
                objEntry.setAttribute("maximum",max);
            }

            if(defaultStringList != null && valueType != null && valueType.equalsIgnoreCase("multival")) {
                objEntry.removeChildren("default");
                for(Iterator defaultElesIter = defaultElements.iterator(); defaultElesIter.hasNext();) {
                    Element defaultEleVal = (Element)defaultElesIter.next();
                    Element newElement = new Element("default");
                    newElement.setText(defaultEleVal.getText());
                    objEntry.addContent(newElement);
                }
            }


            if(defaultElement != null && valueType != null && valueType.equalsIgnoreCase("singleval")) {
                Element tempDefaultElement = objEntry.getChild("default");
                if(tempDefaultElement == null) {
                    tempDefaultElement = new Element("default");
                    objEntry.addContent(tempDefaultElement);
                }
                tempDefaultElement.setText(defaultElement);
            }


            if (choiceStr!=null) {
                Element tempChoiceElement = objEntry.getChild("choices");
                if(tempChoiceElement == null) {
                    tempChoiceElement = new Element("choices");
                    objEntry.addContent(tempChoiceElement);
                }
                tempChoiceElement.setText(choiceStr);
            }
        }
        if(newAttr.size() == 0) {
            return "Error.Attr.ImportEmptyFile";
        }

        // no errors encountered, build the attribute group "Definition" in file order
        Document resultDoc = XmlTableUtil.createDocument("AttributeGroup");
        Element resultTable = XmlTableUtil.getTable(resultDoc, "Attributes", true);

        for (Iterator ni = newAttr.iterator(); ni.hasNext(); ) {
            String curName = (String)ni.next();

            // Removing the entry from the map makes a repeated name in the file fail as a
            // duplicate.
            Element entry = (Element)objAttrsMap.remove(curName);
            if ( entry == null ) {
                String newErrorMsg = StringUtil.concat("Error.Attr.ImportDupAttr", ";;;;;;", curName);
                throw new IllegalArgumentException(newErrorMsg);
            }

            resultTable.addContent(entry);
        }
        // Any group attribute left in the map was not named in the file.
        if(objAttrsMap.keySet().size() > 0) {
            throw new IllegalArgumentException("Error.Attr.ImportTooFew");
        }


        XmlTableUtil.setDocument(inContext, inFileName, definitionAttrName, resultDoc);

        return StringUtil.concat("smaSimulationCentral.AttributeImport.NumAttrs", ";;;;;;",Integer.toString(newAttr.size()));
    }

    public static String exportAttributesToFile(Context inContext, String inId) throws Exception {

        Document doc = XmlTableUtil.createDocument("AttributeGroup");
        Element table = XmlTableUtil.getTable(doc, "Attributes", true);

        addExportedAttributes(inContext, inId, table, false);
        return XMLUtil.toIndentedXML(doc, "  ");
    }

    private static void addExportedAttributes(Context inContext, String inId, Element inEntry, boolean isFunction) throws Exception{
        MapList attrTable = getAttributesTable(inContext,inId);
        if (attrTable.size()==0) {
            throw new IllegalArgumentException("Error.Attr.ExportEmptyFile");
        }

        for (Iterator i = attrTable.iterator(); i.hasNext(); ) {
            Map attr = (Map)i.next();
            String name = (String)attr.get("name");
            String mandatory = (String)attr.get("mandatory");
            String inputoutput = (String)attr.get("inputoutput");
            String minimum = (String)attr.get("minimum");
            String maximum = (String)attr.get("maximum");
            String type = (String)attr.get("type");
            String valuetype = (String)attr.get("valuetype");
            String def = (String)attr.get(AttributeGroupsUtil.KEY_DEFAULT_VALUE);
            String choices = (String)attr.get("choices");

            Element row = new Element("Attribute");
            row.setAttribute("attributeName",name);
            row.setAttribute("valuetype",valuetype);
            if (isFunction) {
                row.setAttribute("type",type);
            }
            if (mandatory!=null && !isFunction) {
                row.setAttribute("mandatory",mandatory);
            }
            String io = "inputoutput";
            if (isFunction) {
                io = "mode";
            }
            if (inputoutput!=null) {
                row.setAttribute(io,inputoutput);
            }
            if (minimum!=null) {
                row.setAttribute("minimum",minimum);
            }
            if (maximum!=null) {
                row.setAttribute("maximum",maximum);
            }

            String defStr = KEY_DEFAULT_VALUE;
            if (isFunction) {
                defStr = "Value";
            }

            if("singleval".equalsIgnoreCase(valuetype) && def != null) {
                defStr = "default";
                if (isFunction) {
                    defStr = "Value";
                }
                Element defVal = new Element(defStr);
                defVal.setText(def);
                row.addContent(defVal);
            }

            // A multi-valued default with newlines is written as one element per value. Example:
            // "a\nb" gives two default elements.
            if("multival".equalsIgnoreCase(valuetype) && def != null && def.indexOf("\n")!=-1) {
                String[] defArray = def.split("\n");

                int length = defArray.length;
                Element newElement = null;
                for(int j=0;j<length;j++) {
                    newElement = new Element(defStr);
                    newElement.setText(defArray[j]);
                    row.addContent(newElement);
                }
            } else if("multival".equalsIgnoreCase(valuetype) && def != null) {
                // a single value without newline is exported as is
                Element defVal = new Element(defStr);
                defVal.setText(def);
                row.addContent(defVal);
            }
            if(choices != null) {
                Element choice = new Element("choices");
                choice.setText(choices);
                row.addContent(choice);
            }
            inEntry.addContent(row);
        }
    }


    public static void addAttributesToReferenceSection(Context inContext, String inId, Element inEntry, boolean isFunction) throws Exception{
        MapList attrTable = getAttributesTable(inContext,inId);
        for (Iterator i = attrTable.iterator(); i.hasNext(); ) {
            Map attr = (Map)i.next();
            String name = (String)attr.get("name");
            String valuetype = (String)attr.get("valuetype");
            String mandatory = (String)attr.get("mandatory");
            String inputoutput = (String)attr.get("inputoutput");
            String minimum = (String)attr.get("minimum");
            String maximum = (String)attr.get("maximum");
            String type = (String)attr.get("type");
            String def = (String)attr.get(AttributeGroupsUtil.KEY_DEFAULT_VALUE);
            String choices = (String)attr.get("choices");

            Element row = new Element("Attribute");
            row.setAttribute("name",name);

            if (isFunction) {
                row.setAttribute("type",type);
                // This second setAttribute overwrites the type set on the line before, so only
                // valuetype remains under "type".
                row.setAttribute("type",valuetype);
            }

            if (mandatory!=null && !isFunction) {
                row.setAttribute("mandatory",mandatory);
            }
            String io = "inputoutput";
            if (isFunction) {
                io = "mode";
            }
            if (inputoutput!=null) {
                row.setAttribute(io,inputoutput);
            }
            if (minimum!=null) {
                row.setAttribute("minimum",minimum);
            }
            if (maximum!=null) {
                row.setAttribute("maximum",maximum);
            }
            if("singleval".equalsIgnoreCase(valuetype)) {
                if(def != null) {
                    String defStr = KEY_DEFAULT_VALUE;
                    if (isFunction) defStr = "Value";
                    Element defVal = new Element(defStr);
                    defVal.setText(def);
                    row.addContent(defVal);
                }

                if(choices != null) {
                    Element choice = new Element("choices");
                    choice.setText(choices);
                    row.addContent(choice);
                }
            }
            else {
                if(def != null) {
                    String defStr = KEY_DEFAULT_VALUE;
                    if (isFunction) defStr = "Value";
                    def = def.replaceAll("\r","");
                    String[] defArray = def.split("\n");

                    int length = defArray.length;
                    Element newElement = null;
                    for(int j=0;j<length;j++) {
                        newElement = new Element(defStr);
                        newElement.setText(defArray[j]);
                        row.addContent(newElement);
                    }
                }
                if(choices != null) {
                    Element choice = new Element("choices");
                    choice.setText(choices);
                    row.addContent(choice);
                }
            }
            inEntry.addContent(row);
        }
    }

    /**
     * Reassigns the sequences of the attribute group connections of each given object.
     *
     * @param  context representing the user's login session.
     * @param  simulationObjectIDs maps which contain the "id" of each object
     * @throws Exception
     */
    public static void assignSequences(Context context, MapList simulationObjectIDs) throws Exception {
        String attributeSequenceKey = SimulationUtil.getAttributeSelect(context, "attribute_Sequence");
        String attributeSequenceSchemaName = SimulationUtil.getSchemaProperty(context, "attribute_Sequence");

        for (Iterator i = simulationObjectIDs.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            String id = (String)map.get("id");

            AttributeGroupEntity attributeEntity = new AttributeGroupEntity(id);
            DomainObject simulationObj = attributeEntity.getDomainObject();
            String relationship = getSimulationAttributeGroupRelationshipType(context);

            MapList relationshipList = simulationObj.getRelatedObjects(context,
                  relationship,
                  "*",
                  new StringList("id"),
                  new StringList(new String[] {
                          "id[connection]",
                          attributeSequenceKey
                  }),
                  false, true, (short)1,
                  null, null, 0, null, null, null);

            // Now that we know the relationships reset the attributes
            int sequenceNumber = 0;
            // Sequences are renumbered 1, 2, 3 and so on in the order returned, without sorting.
            for (Iterator j = relationshipList.iterator(); j.hasNext();) {
                sequenceNumber++;
                Map entry = (Map) j.next();
                String connectionId = (String) entry.get("id[connection]");
                DomainRelationship.setAttributeValue(context, connectionId,
                        attributeSequenceSchemaName, Integer.toString(sequenceNumber));
            }
        }
    }

    /**
     * For validating the Default Value entered.
     *
     *
     * @param context Context used for application, client context.
     * @param TestString value to be validated.
     * @param labelStr label appended to the error message
     * @return error message if contains single or double quotes else null
     */
      public static String checkForSingleandDoubleQuotes(Context context, String TestString,String labelStr) {
            String errorMsg = null;
            if(TestString != null) {
                     int charPos1 = TestString.indexOf("'");
                     int charPos2 = TestString.indexOf("\"");
                     // The value is valid only if it contains neither ' nor ".
                     boolean validString = charPos1 < 0 && charPos2 < 0;
                     if(!validString) {
                           StringBuffer buf = new StringBuffer(64);
                           buf.append(labelStr);
                           buf.append(" ");
                           buf.append(SimulationUtil.getI18NString(context,"Error.SimAttr.defaultValue.conatins.singlequotes"));
                           buf.append("\' or \"");
                           errorMsg = buf.toString();
                     }
             }
             return errorMsg;
      }
      /**
       * This method gives the sorted StringList.
       *
       * @param inputStringList the list to be sorted.
       * @param flagForAscOrDsc true for dsc, false for asc order.
       * @return sorted StringList with respect to given order.
       */
      public static StringList sortStringList(StringList inputStringList,
          boolean flagForAscOrDsc) {
        String[] strNumLessArray = new String[0];
        strNumLessArray = (String[]) inputStringList.toArray(strNumLessArray);

        Arrays.sort(strNumLessArray);
        StringList sortedStrNumListLess = new StringList(
            strNumLessArray);

        if (flagForAscOrDsc) {
          // A true flag gives descending order by reversing the ascending sort.
          Collections.reverse(sortedStrNumListLess);//This is used for descending order
        }

        return sortedStrNumListLess;
      }

      /**
       *
       * This method will sort the attribute choices in the StringFormat
       * Input is the newline-separated choices value
       * @param inputChoiceString
       * @param attributeName
       * @param attributeType
       * @return String of sorted choices
       * @throws IllegalArgumentException
       */

      public static String sortAttributeChoicesString(String inputChoiceString,String attributeName,String attributeType) throws IllegalArgumentException {

          String sortedString = inputChoiceString;

          if(inputChoiceString == null || (inputChoiceString.equals("")) ) {
              return sortedString;
          }

          String choiceRegx = "\n";

          // A single choice with no newline is returned unchanged.
          if(inputChoiceString!= null && inputChoiceString.contains(choiceRegx)) {
              sortedString = "";

              String[] stringArray = inputChoiceString.split(choiceRegx);

              StringList stringList = new StringList(stringArray);
              stringList = sortAttributeChoicesStringList(stringList,attributeName,attributeType);
              Object []objArray = stringList.toArray();
              for(int i =0 ; i< objArray.length;i++) {
                  sortedString += (String)objArray[i];
                  if(i != objArray.length -1) {
                      sortedString  +=choiceRegx;
                  }
              }
          }
          return sortedString;
       }

      /**
       * This method will sort the given StringList. If the StringList
       * contains String/Integer/Float valueType, then this method will
       * sort the stringList in respective ValueType and returns as stringList.
       *
       * @param inputList
       * @param attributeName
       * @param dataType
       * @return sorted StringList
       * @throws IllegalArgumentException
       */
      public static StringList sortAttributeChoicesStringList(StringList inputList, String attributeName,String dataType) throws IllegalArgumentException {
          StringList sortedStringList = null;
          if(dataType.equals("string")) {
              sortedStringList = sortStringList(inputList,false);
          } else {
              String[] strVals = new String[0];
              strVals = (String[]) inputList.toArray(strVals);
              if(dataType.equals("integer")) {
                  int[] intVal = new int[strVals.length];
                  for(int i=0;i<intVal.length;i++) {
                      try{
                          intVal[i] = Integer.parseInt(strVals[i]);
                      } catch(NumberFormatException nfe) {
                          String strError = StringUtil.concat("Error.SimAttr.ChoicesNotIntegerForAttr", ";;;;;;", attributeName);
                          throw new IllegalArgumentException(strError);
                      }
                  }
                  Arrays.sort(intVal);
                  for(int i=0;i<intVal.length;i++) {
                      strVals[i] = intVal[i] + "";
                  }
              } else if (dataType.equals("real")) {
                  float[] floatVal = new float[strVals.length];
                  for(int i=0;i<floatVal.length;i++) {
                      try{
                          floatVal[i] = Float.parseFloat(strVals[i]);
                      } catch(NumberFormatException nfe) {
                          String strError = StringUtil.concat("Error.SimAttr.ChoicesNotNumberForAttr", ";;;;;;", attributeName);
                          throw new IllegalArgumentException(strError);
                      }
                  }
                  Arrays.sort(floatVal);
                  for(int i=0;i<floatVal.length;i++) {
                      // Float parsing can change the text. Example: "1" becomes "1.0", and values
                      // beyond float precision are rounded.
                      strVals[i] = floatVal[i] + "";
                  }
              }
              sortedStringList = new StringList(strVals);
          }
          return sortedStringList;
      }

      /**
       * This method validates a single value of an attribute for the
       * corresponding data type and range, and adds it to the list of values.
       * @param context
       * @param value
       * @param dataType
       * @param attrName
       * @param minVal
       * @param maxVal
       * @param valuesList
       * @throws Exception
       */
      public static void validateSingleValAttribute(Context context, String value,String dataType, String attrName, String minVal, String maxVal, StringList valuesList) throws Exception {
          try {
              //Checking if it is not timestamp type/value is not empty
              if (!("".equalsIgnoreCase(value) && dataType.equalsIgnoreCase("timestamp"))) {
                  ParameterUtil.validateValue(context,dataType,value,attrName);
              }
          } catch (IllegalArgumentException ex) {
              String errorMsg = ErrorUtil.getMessage(ex);
              errorMsg = LogDescriptor.formatLogMsg(context,errorMsg,";;;;;;");
              throw new IllegalArgumentException(errorMsg);
          }

          String errorMsg = AttributeGroupsUtil.validateAttrDefault(context,
                  attrName,
                  dataType,
                  value,
                  minVal,
                  maxVal,
                  true);
          if(errorMsg != null && errorMsg.length() > 0) {
              errorMsg = LogDescriptor.formatLogMsg(context,errorMsg,";;;;;;");
              throw new IllegalArgumentException(errorMsg);
          }

          if ("timestamp".equals(dataType)) {
              Date date = DateUtil.parseDate(context, value);
              value = DateUtil.formatServerDate(context, date);
          }

          valuesList.addElement(value);

      }

      /**
       * This method returns the given date formatted in english locale.
       * @param context client context
       * @param date
       * @return the formatted date
       * @throws MatrixException
       */
      public static String getDateInEnglishLocale(Context context,Date date) throws MatrixException {
          String dateInEnglishLocale = "";
          Locale previousLocale = context.getLocale();
          // The locale is restored only if the format call returns normally; an exception leaves
          // ENGLISH set on the context.
          context.setLocale(Locale.ENGLISH);
          dateInEnglishLocale = DateUtil.formatServerDate(context, date);
          context.setLocale(previousLocale);
          return dateInEnglishLocale;
      }

        /**
         * Generates a Map of attribute names to base information contained within its element
         * interior.  The attributes pertain to a specific attribute group.
         * @param inDefinitionXml the definition XML of the attribute group
         * @return LinkedHashMap in order of the attributes...
         *         key - is attribute name
         *         value - the base information of properties pertinent to this
         *                 attribute pertaining to a specific attribute group
         *         choices (if exist) are encoded as a String into the map corresponding to key "choices"
         */
        public static LinkedHashMap<String, HashMap<String, String>> parseDefinition(String inDefinitionXml)
                throws IOException, JDOMException {
            LinkedHashMap attributes = new LinkedHashMap();
            Element root = XMLUtil.parseXML(inDefinitionXml).getRootElement();
            Element attrsList = root.getChild("Attributes");
            Iterator i = attrsList.getChildren().iterator();
            for (; i.hasNext();) {
                Element elem = (Element) i.next();
                HashMap curAttrHash = parseAttributeElement(elem);

                String id = (String)curAttrHash.get(ATTRIBUTE_NAME);

                attributes.put(id, curAttrHash);

            }
            return attributes;
        }

        /**
         * Puts the attributes and the "choices" and "default" child elements of a particular
         * "Attribute" element into a HashMap.
         * @param inElement the element to parse
         * @return the associated hash table
         */
        private static HashMap<String, String> parseAttributeElement(Element inElement) {
            HashMap map = new HashMap();

            List attrs = inElement.getAttributes();
            for (Object object : attrs) {
                com.matrixone.jdom.Attribute attr = (com.matrixone.jdom.Attribute) object;
                String name = attr.getName();
                Object value = attr.getValue();
                map.put(name, value);
            }

            String choices = SlmUtil.concatElementList(inElement.getChildren("choices"), "\n");
            if (choices != null) {
                map.put("choices", choices);
            }

            final String defaultVal = SlmUtil.concatElementList(inElement.getChildren("default"), "\n");
            map.put(KEY_DEFAULT_VALUE, defaultVal);
            return map;
        }

      /**
       * Gets the attribute information stored in the definition of an object.
       * @param inContext the context
       * @param inId the object id
       * @return A map of attribute names to their information.
       * @throws Exception
       */
      public static LinkedHashMap<String, HashMap<String, String>> getAttributesInfo(Context inContext, String inId)
                throws Exception {
            DomainObject simulation = new DomainObject(inId);
            String definitionXml = simulation.getAttributeValue(inContext, ATTRIBUTE_DEFINITION);
            return parseDefinition(definitionXml);
        }



      /**
       * Merges the value of an attribute, its properties in an attribute group
       * and its global properties.  Earlier sources take precedence.
       *
       * @param inAttributeName Name of the Attribute in question
       * @param inAttributeValues attribute values by attribute name
       * @param inInterfaceProperties properties of the attribute in the attribute group
       * @param attrMap global attribute properties; its keys are unified in place
       * @return the merged information
       */
      public static HashMap<String, String> mergeAttributeInfo(String inAttributeName,
                                                    Map<String, String> inAttributeValues,
                                                    HashMap<String, String> inInterfaceProperties,
                                                    HashMap<String, String> attrMap) {
        HashMap allAttributeData = new HashMap();

        // The value is put first and then the group properties, so a group property named "value"
        // would replace it. Global keys are only added when absent.
        allAttributeData.put("value", inAttributeValues.get(inAttributeName));

        allAttributeData.putAll(inInterfaceProperties);

        unifyInfoKeysForGlobalAttrMap(attrMap);

        for (Iterator it = attrMap.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (!allAttributeData.containsKey(key)) {
                allAttributeData.put(key, attrMap.get(key));
            }
        }
        return allAttributeData;
    }

    /**
     * Renames the keys of the global attribute info map to the unified keys:
     * "id" to "attributeId", "range" to "choices" and "property..." keys
     * to their property names.
     *
     * @param inAttrMap the map to update in place.
     */
    private static void unifyInfoKeysForGlobalAttrMap(HashMap<String, String> inAttrMap) {

        String id= "id";
        String range= "range";
        String property= "property";

        // The renames are collected first and applied afterwards, because changing inAttrMap while
        // iterating its key set would fail.
        HashMap map = new HashMap();

        for (Iterator it = inAttrMap.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String newValue = null;
            if (id.equals(key)) {
                newValue = KEY_UNIFIED_ID;
            } else if (range.equals(key)) {
                newValue = KEY_UNIFIED_CHOICES;
            } else if (key.startsWith(property)) {
                // A property key such as "property[mandatory]" becomes its bare property name.
                newValue = AttributeGroupsUtil.getPropertyName(key);
            }
            // other keys are not renamed
            if (newValue != null) {
                map.put(key, newValue);
            }
        }

        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            String oldKey = (String) it.next();
            String newKey = (String) map.get(oldKey);
            ((HashMap)inAttrMap).put(newKey, inAttrMap.remove(oldKey));
        }
    }

    /**
     * Program form of addAttributeGroups, with the packed "objectId" and "attributeGroupsOIDs".
     */
    public static Boolean addAttributeGroups(Context inContext, String[] inArgs) throws Exception {
        Map args = (Map) matrix.db.JPO.unpackArgs(inArgs);
        return addAttributeGroups(inContext, new AttrGroupsAssignableDomainObject((String) args.get("objectId")),
                (String[]) args.get("attributeGroupsOIDs"));
    }

    /**
     * Program form of getAttributeGroupsTable, with the packed "objectId".
     */
    public static MapList getAttributeGroupsTable(Context inContext, String[] inArgs) throws Exception {
        Map args = (Map) matrix.db.JPO.unpackArgs(inArgs);
        return getAttributeGroupsTable(inContext, new AttrGroupsAssignableDomainObject((String) args.get("objectId")));
    }

    /**
     * Program form that adds translation data to the attribute XML built for an execution (the
     * packed "attrXml"): each Attribute element gets a "displayName", the attribute name as shown
     * in the language of the CreationInfo locale. An empty XML (no attributes) is returned as is.
     */
    public static String addTranslationData(Context inContext, String[] inArgs) throws Exception {
        String attrXml = (String) ((Map) matrix.db.JPO.unpackArgs(inArgs)).get("attrXml");
        Document doc = XMLUtil.getDOMDocument(attrXml);
        if (doc == null) {
            return attrXml;
        }
        Element createInfo = doc.getRootElement().getChild("CreationInfo");
        String language = createInfo != null ? createInfo.getAttributeValue("locale") : null;
        if (language == null) {
            language = inContext.getSession().getLanguage();
        }
        for (Iterator it = doc.getDescendants(new ElementFilter("Attribute")); it.hasNext();) {
            Element attribute = (Element) it.next();
            String name = attribute.getAttributeValue("name");
            if (name != null) {
                attribute.setAttribute("displayName", UINavigatorUtil.getAdminI18NString("Attribute", name, language));
            }
        }
        return XMLUtil.toIndentedXML(doc, (String) null);
    }
}
