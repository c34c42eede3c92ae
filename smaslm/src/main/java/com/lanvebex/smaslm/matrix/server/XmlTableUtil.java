package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.UIForm;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.jdom.Attribute;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import matrix.db.Context;
import matrix.db.File;
import matrix.db.FileList;
import matrix.db.JPO;
import matrix.util.StringList;
import matrix.util.StringResource;

import org.w3c.dom.CDATASection;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static utility methods for managing XML table data.
 *
 * This class provide methods for working with table data that is stored in the XML attribute that contains model
 * definition.
 * It includes methods for manipulating the table data (create, edit and delete) and saving the data back into the
 * XML attribute.
 */
public class XmlTableUtil {

    public static final String ROW_ID = "id";
    public static final String CONTENT = "content";
    public static final String LAST_ID = "lastId";
    public static final String XML_KEY = "xmlKey";
    public static final String XML_REQUIRED_FIELD = "RequiredField";
    public static final String XML_ICON = "xmlIcon";
    public static final String XML_ATTRIBUTE = "xmlAttribute";
    public static final String XML_ROOT_TAG = "xmlRootTag";
    public static final String XML_TABLE_TAG = "xmlTableTag";
    public static final String XML_ROW_TAG = "xmlRowTag";
    public static final String XML_ROW_ISIGHT="xmlIsight";
	public static final String XML_ROW_TAG_BusinessObjectExport = "BOExportRules";

    public static final String ATTRIBUTE_VALUE = "value";

    /**
     * Convert an XML string to an XML Document object.
     * Return null if the string is null or empty.
     *
     * @param xml the XML string to be parsed
     * @return the XML document
     */
    public static Document toDocument(String xml) throws Exception {
        Document doc = null;
        if (xml != null && xml.length() != 0) {
            doc = XMLUtil.parseXML(xml);
        }
        return doc;
    }

    /**
     * Convert an XML document to a string.
     * This method returns null if the given object is null.
     *
     * @param xmlDoc the XML document object
     * @return the string
     */
    public static String toString(Document xmlDoc) {
        String strXML = null;
        if (xmlDoc != null) {
            strXML = XMLUtil.toXML(xmlDoc, true);
        }
        return strXML;
    }

    /**
     * Get the value of the definition attribute as an XML Document.
     * @param context
     * @param modelObjectId
     * @return
     * @throws FrameworkException
     * @throws Exception
     */
    public static Document getDefAttrValueAsXMLDoc(Context context, String modelObjectId) throws FrameworkException, Exception {
    	return getAttrValueAsXMLDoc(context, modelObjectId, SimulationConstants.ATTRIBUTE_DEFINITION);
    }

    /**
     * Get the value of the specified attribute as an XML Document.
     * @param context
     * @param modelObjectId
     * @param attrName
     * @return
     * @throws FrameworkException
     * @throws Exception
     */
    public static Document getAttrValueAsXMLDoc(Context context, String modelObjectId, String attrName) throws FrameworkException, Exception {
    	Document attrDoc = null;
        DomainObject modelObject = new DomainObject(modelObjectId);
        String attrValue = modelObject.getAttributeValue(context, attrName);
        // An empty attribute value gives a null document rather than a parse error.
        if(attrValue.isEmpty()){
        }else{
        	attrDoc = XMLUtil.parseXML(attrValue);
        }
        return attrDoc;
    }

    /**
     * Load and parse the contents of an XML string attribute from a business object.
     *
     * @param context the eMatrix Context object
     * @param objectId the object Id
     * @param attribute the attribute name
     * @return the document or null if the attribute contains no data
     */
    public static Document getDocument(Context context, String objectId, String attribute) throws Exception {
        if (attribute == null || attribute.length() == 0) {
            // An empty attribute name defaults to the definition attribute.
            attribute = "attribute_Definition";
        }
        // Symbolic names starting with "attribute_" are resolved to real attribute names through
        // the schema.
        if (attribute.startsWith("attribute_")) {
            attribute = SimulationUtil.getSchemaProperty(context, attribute);
        }
        DomainObject obj = new DomainObject(objectId);
        String attrValue = obj.getAttributeValue(context, attribute);
        if (attrValue != null && attrValue.length() != 0) {
            return toDocument(attrValue);
        }else
        return null;
    }

    /**
     * Set the value of an XML string attribute.
     * History will be disabled during the update.
     *
     * @param context the eMatrix Context object
     * @param objectId the object Id
     * @param attribute the attribute name
     * @param xmlDoc the XML document
     */
    public static void setDocument(Context context, String objectId, String attribute, Document xmlDoc)
            throws FrameworkException,
                   Exception {
        if (attribute == null || attribute.length() == 0) {
            attribute = "attribute_Definition";
        }
        if (attribute.startsWith("attribute_")) {
            attribute = SimulationUtil.getSchemaProperty(context, attribute);
        }
        String strXML = toString(xmlDoc);

        // Remove encoded carriage returns from the string
        if (strXML != null) {
            // Encoded carriage returns are stripped so saved values do not gain CR characters from
            // line ends.
            strXML = strXML.replaceAll("&#xD;", "");
        }

        // History is turned off only for this attribute update and turned back on in the finally
        // block, even if the update fails.
        MqlUtil.mqlCommand(context, "history $1", true, new String[] { "off" });
        //Modify object in try.
        try {
            DomainObject obj = new DomainObject(objectId);
            obj.setAttributeValue(context, attribute, strXML);
        }
        finally {
            // execute history on after the object is modified
            try {
                // A failure to re-enable history is ignored so it cannot hide a successful save.
                MqlUtil.mqlCommand(context, "history $1", true, new String[] { "on" });
            }
            catch (Exception e) {
                // don't throw an exception here - the new value was saved
                // successfully
            }
        }
    }

    /**
     * Create a new document
     *
     * @param rootTag the the root tag
     * @return the document
     */
    public static Document createDocument(String rootTag) {
        Document xmlDoc = new Document();
        xmlDoc.setRootElement(new Element(rootTag));
        return xmlDoc;
    }

    /**
     * Get the specified table element.
     * If the table element is not given or the document is null the
     * document root element is returned.
     * Otherwise a child plement with the given name is returned
     * (or null if if child element is not found).
     *
     * @param xmlDoc the document
     * @param tableTag the table tag
     * @return the table element
     */
    public static Element getTable(Document xmlDoc, String tableTag) {
        return getTable(xmlDoc, tableTag, false);
    }

    /**
     * Get the specified table element.
     * If the table element is not given or the document is null the
     * document root element is returned.
     * Otherwise a child plement with the given name is returned
     * (or null if if child element is not found).
     * <br/>
     * If the get is supposed to create a new table if it doesn't exist, the create flag is set to true.
     *
     * @param xmlDoc the document
     * @param tableTag the table tag
     * @param toCreate flag to indicate if the table will be created if it doesn't exist.
     * @return the table element
     */
    public static Element getTable(Document xmlDoc, String tableTag, boolean toCreate) {
        // A null document gives a null table even when toCreate is set.
        Element parent = (xmlDoc != null) ? xmlDoc.getRootElement() : null;
        // With no table tag the root element itself is used as the table.
        Element table = (parent != null && tableTag != null) ? parent.getChild(tableTag) : parent;
        if (table == null && toCreate) {
            // A new table is appended as the last child of the root; the caller must save the
            // document to keep it.
            table = new Element(tableTag);
            parent.addContent(table);
        }
        return table;
    }

    /**
     * Delete the specified table element.
     *
     * @param xmlDoc the document
     * @param tableTag the table tag
     * @return a boolean flag, whether the delete was successful or not.
     */
    public static boolean deleteTable(Document xmlDoc, String tableTag) {
        boolean isSuccess = false;
        Element parent = (xmlDoc != null) ? xmlDoc.getRootElement() : null;
        if (parent != null) {
             // Only the first child with this tag is removed; false if none exists.
             isSuccess = parent.removeChild(tableTag);
        }
        return isSuccess;
    }

    /**
     * Get the next row id (highest existing row id + 1) and record it as lastId on the table.
     *
     * @param table the table element
     * @return the next row id
     */
    public static String getNextRowId(Element table) {
    		// With no rows the result is "1"; with rows carrying ids 2, 7 and 4 it is "8".
    		int maxId = 0;
    		Element tbleElem = table;
            List<Element> rowList = tbleElem.getChildren();
            List<Integer> idList = new ArrayList<Integer>();

            //Getting all list of ID's
            for(int i = 0;i < rowList.size(); i++) {
                // Every child must carry a numeric id attribute; a missing or non-numeric id
                // throws NumberFormatException.
                idList.add(Integer.parseInt(rowList.get(i).getAttributeValue(ROW_ID)));
            }

            // Getting max ID
            if(rowList.size() != 0) {
                maxId = Collections.max(idList);
            }

            // The stored lastId is read but never used for the result; the next id comes only from
            // the ids of existing rows.
            String strLastid  = tbleElem.getAttributeValue(LAST_ID);
            if(strLastid == null) {
                strLastid="0";
            }

            // Record the next id as lastId
            String strNextid = Integer.toString(maxId + 1);
            // Calling this again without adding a row gives the same id, because it depends on the
            // rows, not on lastId.
            tbleElem.setAttribute(LAST_ID, strNextid);

            return strNextid;
    }

    /**
     * Get the row element with the given rowId.
     *
     * @param table the table element
     * @param rowId the row Id
     * @return the row element if found otherwise null
     */
    public static Element getRow(Element table, String rowId) {
        // rowId must not be null; rows without an id attribute never match.
        List<Element> rowList = table.getChildren();
        for(Element row : rowList) {
            if(rowId.equals(row.getAttributeValue(ROW_ID))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Method to get the row element whose attribute key has the given value.
     * @param table
     * @param key
     * @param value
     * @return the row element if found otherwise null
     */
    public static Element getRow( Element table, String key, String value ) {
        // value must not be null; the first matching row in document order is returned.
        List<Element> rowList = table.getChildren();
        for( Element row : rowList ) {
            if ( value.equals( row.getAttributeValue( key ))) {
                return row;
            }
        }
        return null;
    }
    /**
     * Get the table as a list of row maps.
     * Each row will be represented by a map of name value pairs for each
     * attribute in the row element.
     *
     * @param contentTable the content table
     * @return the mapList, each entry representing an object in the table
     */
    public static MapList getTableObjectList(Element contentTable) {
        MapList rowObjectInfo = new MapList();
        if (contentTable != null) {
            List<Element> rowList = contentTable.getChildren();
            for(Element row : rowList) {
                rowObjectInfo.add(getRowObjectMap(row));
            }
        }
        return rowObjectInfo;
    }

    /**
     * Create an object map (list of name, value pairs)for the row element.
     *
     * @param row the row element
     * @return the object map, null if the row is null
     */
    public static Map getRowObjectMap(Element row) {
        if (row == null) {
            return null;
        }
        Map rowObjectInfo = new HashMap();

        addRowToObjectMap(rowObjectInfo, row);

        return rowObjectInfo;
    }
 /**
     * Create an object map (list of name, value pairs)for the row element.
     *
     * @param table the table element
     * @param key the key
     * @param value the value
     * @return the object map, null if no matching row is found
     */
    public static Map getRowObjectMap( Element table, String key, String value ) {
        
    		Element row = getRow( table, key, value );
    		
    		if (row == null) {
            return null;
        	}
    		
        return getRowObjectMap( row );
    }

    /**
     * Add the row to the given object map (list of name, value pairs).
     * Each attribute name and the row tag text content will be added to
     * the map using that name.
     *
     * @param rowObjectInfo the map of XML 'tag' name to the row object value
     * @param row the row element
     */
    public static void addRowToObjectMap(Map rowObjectInfo, Element row) {
        if (row != null) {
            List<Attribute> attributeList = row.getAttributes();
            for (Attribute attr : attributeList) {
                rowObjectInfo.put(attr.getName(), attr.getValue());
            }

            // Text content is stored under "content" only when it is not blank after trimming.
            String content = row.getTextTrim();
            if (content != null && content.length() > 0) {
                rowObjectInfo.put(CONTENT, content);
            }
            String valueType = row.getAttributeValue("valuetype");
            // Multi-value rows map "default" to a list of the default child texts and "choices" to
            // the choice texts joined by newlines.
            if( valueType != null && "multival".equalsIgnoreCase(valueType)) {
                List<Element> defaultElementList = row.getChildren("default");
                Iterator<Element> listItr = defaultElementList.iterator();
                StringList rightColumnValueList = new StringList(defaultElementList.size());
                while(listItr.hasNext()) {
                      Element defaultElement = listItr.next();
                      rightColumnValueList.add(defaultElement.getTextTrim());
                }

                String rightColumnValue = "";
                List<Element> choiceElementList = row.getChildren("choices");
                for(Element choiceElement : choiceElementList){
                      rightColumnValue +=  choiceElement.getTextTrim() + "\n";;
                }
                // Removes the trailing newline, for example "a\nb\n" becomes "a\nb".
                if(rightColumnValue.endsWith("\n")) {
                     rightColumnValue = rightColumnValue.substring(0, rightColumnValue.length() - 1);
                }
                rowObjectInfo.put("default", rightColumnValueList);
                rowObjectInfo.put("choices", rightColumnValue);

            } else if ( valueType != null && "array".equalsIgnoreCase(valueType)) {
                            // Array rows map "hmParamValues" to index to value text; a repeated
                            // index keeps the last value.
                            List<Element> parameterValueElementList = row.getChildren("Value");
                            Iterator<Element> listItr = parameterValueElementList.iterator();
                            Map<String, String> parameterValueList = new HashMap<String, String>();
                            while(listItr.hasNext()) {
                                Element parameterValueElement = listItr.next();
                                parameterValueList.put(parameterValueElement.getAttributeValue("index"), parameterValueElement.getText());
                           }

                           rowObjectInfo.put("hmParamValues", parameterValueList);

            } else {
                //Get children of the row [For eg: Common Simulation Data row will have a child element called AppData]

                List<Element> childElementList = row.getChildren();
                for (Element child : childElementList) {
                    // Only the upper and lower bound AppData entries are kept; other AppData keys
                    // are dropped.
                    if( child.getName().equals("AppData")) {
                        String key =  child.getAttributeValue("key");
                        if( key != null && !"".equals(key) && "Formulation.UpperBound".equals(key)) {
                            rowObjectInfo.put("Formulation.UpperBound", child.getTextTrim());
                        } else if( key != null && !"".equals(key) && "Formulation.LowerBound".equals(key)) {
                            rowObjectInfo.put("Formulation.LowerBound", child.getTextTrim());
                        }
                    } else {
                        // Other child elements are stored by tag name; this can overwrite an
                        // attribute of the same name.
                        rowObjectInfo.put(child.getName(), child.getTextTrim());
                    }
                }
            }
        }
    }

    /**
     * Get the column values from the table according to an weXML key.
     * Replace null values with an empty string.
     *
     * @param contentTableList mapLIst of data in the table.
     * @param objectMap the map containing object param.
     * @return the string list of column value, one for each row of the table(in the same order).
     */
    public static StringList getColumnValues(MapList contentTableList,
            Map objectMap) {
        Map columnDataMap = (Map) objectMap.get("settings");
        String xmlKey = (String) columnDataMap.get(XML_KEY);
        if (xmlKey == null || xmlKey.length() == 0) {
            String objectName = (String) objectMap.get("name");
            throw new IllegalArgumentException("Invalid xml key setting for column: " + objectName);
        }
        return getColumnValues(contentTableList, xmlKey);
    }

    /**
     * Method to add the Icon image to the Column values
     * @param context
     * @param contentTableList
     * @param objectMap
     * @return StringList
     */
    public static StringList getDataFlowColumnValues(Context context,
            MapList contentTableList,
            Map objectMap) {
        Map columnDataMap = (Map) objectMap.get("settings");
        // JPO call, objectMap will contain key value for xmlkey.
        String xmlKey = (String) columnDataMap.get(XML_KEY);
        if (xmlKey == null || xmlKey.length() == 0) {
            String objectName = (String) objectMap.get("name");
            throw new IllegalArgumentException("Invalid xml key setting for column: " + objectName);
        }
        int size = contentTableList != null ? contentTableList.size() : 0;
        StringList nxtcolumnvalues = new StringList(size); // one for each row
        for (int i = 0; i < size; ++i) {
            Map rowObjectMap = (Map) contentTableList.get(i);
            // get inputListMap Map value
            MapList rowObjectMapMap = (MapList) rowObjectMap.get(xmlKey);
            // id rowObjectMapMap Map exist.
            if (rowObjectMapMap != null && !rowObjectMapMap.isEmpty()) {
                nxtcolumnvalues.add(SimulationContentUtil.addIcon(context, 0, "../common/images/smaIconIO.gif", "").toString());
            } else {
                nxtcolumnvalues.add("");
            }
        }
        return nxtcolumnvalues;
    }

    /**
     * Get the column values from the table according to an weXML key.
     * Replace null values with an empty string.
     *
     * @param contentTableList mapLIst of data in the table.
     * @param xmlKey the key for the column that should be added as a StringList
     * @return the string list of column value, one for each row of the table(in the same order).
     */
    public static StringList getColumnValues(MapList contentTableList, String xmlKey) {
        int size = contentTableList != null ? contentTableList.size() : 0;
        StringList columnValues = new StringList(size); // one for each row
        for (int row = 0; row < size; ++row) {
            Map rowObjectMap = (Map) contentTableList.get(row);
            String rowValue = (String) rowObjectMap.get(xmlKey);
            if (rowValue == null) {
                rowValue = "";
            }
            
            // Convert date values to the display format of the user
            if (rowValue != null && !rowValue.toString().isEmpty() && rowValue.toString().contains("/")
            		&& Character.isDigit(rowValue.toString().trim().charAt(0))) {
				try {
					Context context = Context.getExistingContext();					
					// Non Chinese/Japanese locales or non timestamp values are formatted directly
					if (!(context.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage())
							|| context.getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage()))
							|| !("timestamp".equals(rowObjectMap.get("type")) || ("timestamp")
									.equals(rowObjectMap.get("datatype")))) {
							String serverDate = DateUtil.formatTimestampForExecution(Context.getExistingContext(), rowValue.toString());
							rowValue = DateUtil.formatDisplayDateForExecution(Context.getExistingContext(), serverDate);
						}
					else{
						// Timestamps are first parsed with the user locale and formatted as server date
						HashMap inputMap = new HashMap();
						inputMap.put("localeObj", context.getLocale());
						rowValue = DateUtil.formatServerDate(context, DateUtil.parseDate(context, rowValue, inputMap));
						
                        String serverDate = DateUtil.formatTimestampForExecution(Context.getExistingContext(),rowValue.toString());
                        rowValue = DateUtil.formatDisplayDateForExecution(Context.getExistingContext(), serverDate);
						}
					} catch (Exception e) {
				}
			}

            // Localize boolean values
            if( "default".equalsIgnoreCase(xmlKey) && rowObjectMap.containsKey("type") && "boolean".equalsIgnoreCase(rowObjectMap.get("type").toString()) || (rowObjectMap.containsKey("datatype") && "boolean".equalsIgnoreCase(rowObjectMap.get("datatype").toString()))) {
                  try {
                        if("TRUE".equalsIgnoreCase(rowValue)) {
                             rowValue = SimulationUIUtil.getLocalizedBooleanValues(Context.getExistingContext(),true);
                        } else if ("FALSE".equalsIgnoreCase(rowValue)) {
                             rowValue= SimulationUIUtil.getLocalizedBooleanValues(Context.getExistingContext(),false);
                        }
                  }
                  catch (Exception exp) {
                  }
            }
            // These rule columns hold fixed values that are shown translated.
            if(xmlKey.equalsIgnoreCase("exportSource") || xmlKey.equalsIgnoreCase("importCategory") || xmlKey.equalsIgnoreCase("deleteSource")) {                  
                  rowValue=SimulationUIUtil.getLocalizedValues(Context.getExistingContext(),rowValue);
            }    
                      
          
            columnValues.add(rowValue);
        }
        return columnValues;
    }

    /**
     * Method to updated the column value with a JSP link to navigate to another page.
     * Add the HTML content for  to the each row value in the content table.
     *
     * @param contentTableList mapLIst of data in the table.
     * @param objectMap the map containing object param.
     * @return the string list of column value, one for each row of the table(in the same order).
     */
    public static StringList getHTMLColumnValues(MapList contentTableList,
            Map objectMap) {
        Map columnDataMap = (Map) objectMap.get("settings");
        String xmlKey = (String) columnDataMap.get(XML_KEY);
        String xmlIcon = (String) columnDataMap.get(XML_ICON);
        if (xmlKey == null || xmlKey.length() == 0 || xmlIcon == null || xmlIcon.length() == 0) {
            String objectName = (String) objectMap.get("name");
            throw new IllegalArgumentException("Invalid xml key/icon setting for column: " + objectName);
        }
        return getHTMLColumnValues(contentTableList, xmlKey, xmlIcon);
    }

    /**
     * Method to populate icon for each row.
     * @param contentTableList
     * @param xmlKey
     * @param xmlIcon
     * @return
     */
    public static StringList getHTMLColumnValues(MapList contentTableList, String xmlKey, String xmlIcon) {
        int size = contentTableList != null ? contentTableList.size() : 0;
        StringList columnValues = new StringList(size); // one for each row
        for (int row = 0; row < size; ++row) {
            Map rowObjectMap = (Map) contentTableList.get(row);
            String isActiveRow = (String) rowObjectMap.get(xmlKey);
            String rowIcon = "";
            // An icon is shown only when the key value is "true" (any case); otherwise the cell is
            // empty.
            if(isActiveRow != null && isActiveRow.equalsIgnoreCase("true")) {
                // Prefer the icon given by the row itself
                String htmlIcon = (String) rowObjectMap.get("htmlIcon");
                if(htmlIcon!= null && htmlIcon.length()>0){
                    // Both icon sources are encoded because they are placed inside a quoted src
                    // attribute.
                    rowIcon = "<img src=\""+ encodeHtmlAttribute(htmlIcon) + "\" border='0'/>";
                }else
                {
                    rowIcon = "<img src=\""+ encodeHtmlAttribute(xmlIcon) + "\" border='0'/>";
                }
            }
            columnValues.add(rowIcon);
        }
        return columnValues;
    }

    /**
     * Encode a value for use inside a quoted HTML attribute.
     * @param value the value
     * @return the encoded value
     */
    private static String encodeHtmlAttribute(String value) {
        // value must not be null.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Obtain the value of the field from the object map (list of attribute
     * name/value pairs).
     * The 'xmlKey' parameter is used to specify which XML element value is mapped to
     * the objectMap entry. Replace null values with an empty string.
     *
     * @param objectMap map containing the object param.
     * @param field the object map entry for the field
     * @return the field value
     */
    public static String getFieldValue(Map objectMap, Map field) {
        Map columnDataMap = (Map) field.get("settings");
        String xmlKey = (String) columnDataMap.get(XML_KEY);
        if (xmlKey == null || xmlKey.length() == 0) {
            String objectName = (String) field.get("name");
            throw new IllegalArgumentException("Invalid Xml key setting for field: " + objectName);
        }
        return getFieldValue(objectMap, xmlKey);
    }

    /**
     * Obtain the value of the named item from the object map (list of name, value pairs).
     * Replace null values with an empty string.
     *
     * @param objectMap map containing the object param.
     * @param xmlKey the key for the required item
     * @return the field value
     */
    public static String getFieldValue(Map objectMap, String xmlKey) {
        String value = (String) objectMap.get(xmlKey);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Get the default field value for the field.
     *
     * @param context the eMatrix Context object
     * @param objectMap map containing object param.
     * @param field the object map entry for the field
     * @return the default value or null if missing
     */
    public static String getDefaultValue(Context context, Map objectMap, Map field) {
        Map columnDataMap = (Map) field.get("settings");
        // A missing Default setting gives null; a failed lookup keeps the unlocalized value.
        String defaultValue = (String) columnDataMap.get("Default");
        if (defaultValue != null) {
            try {
                String resource = (String) columnDataMap.get("Registered Suite");
                String stringResourceFileId = UINavigatorUtil.getStringResourceFileId(context, resource);
                defaultValue = EnoviaResourceBundle.getProperty(context, stringResourceFileId, context.getLocale(), defaultValue);
            }
            catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * Delete the rows for the given content table element.
     *
     * @param contentTable the content table element
     * @param selectedRows The list of selected rows (row Ids).
     * @return true if the table was modified (at least one row was deleted)
     */
    public static boolean deleteRows(Element contentTable, String selectedRows[]) {
    	boolean modified = false;
    	// Null ids and ids with no matching row are skipped; duplicate ids delete once.
    	for (int i = 0; i < selectedRows.length; i++) {
    		String rowId = selectedRows[i];
    		if( rowId != null ){
	    		Element row = getRow(contentTable, rowId);
	    		if (row != null) {
	    			contentTable.removeContent(row);
	    			modified = true;
	    		}
    		}
    	}
    	return modified;
    }

    /**
     * Move the specified row up or down in the list.
     *
     * @param contentTable the target content table
     * @param selRowId the Id of the selected row
     * @param direction the direction: "moveUp" or "moveDown"
     * @return true if the row position was changed
     */
    public static boolean moveRow(Element contentTable,
            String selRowId,
            String direction) {
        boolean modified = false;
        boolean moveup = direction.equals("moveUp");
        List rowList = contentTable.getChildren();
        int adjListSize = rowList.size();

        if (adjListSize > 1) {
            int idx = 0;
            Element row = null;
            Iterator iter = rowList.iterator();
            while (iter.hasNext()) {
                row = (Element) iter.next();
                // Rows of the Attributes table are found by attributeName instead of id.
                if (contentTable.getName().equals("Attributes")){
                    if (selRowId.equals(row.getAttributeValue("attributeName"))) {
                        break;
                    }
                } else {
                    if (selRowId.equals(row.getAttributeValue(ROW_ID))) {
                        break;
                    }
                }
                ++idx;
                // row is reset on each miss so that a missing id leaves row null after the loop.
                row = null;
            }
            if (row != null &&
                ((moveup && idx > 0) || (!moveup && idx < (adjListSize - 1)))) {
                // getContent also holds text nodes, while idx counts only elements, so the index
                // matches only when the table has no text or whitespace nodes between rows.
                List list = contentTable.getContent();
                Element element = (Element) list.remove(idx);

                if (moveup) {
                    list.add(idx - 1, element);
                }
                else {
                    list.add(idx + 1, element);
                }
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Create a new row using the given command form data.
     * The xmlKey value is used to map the name of the form field to the
     * element tag name.
     * The XML key of the column that represent the unique name of the row
     * will be given by keyName (existing value).
     * The method may throw an IllegalArgumentException if the form data
     * is not unique.
     *
     * @param context the eMatrix context object
     * @param activityId the activity Id
     * @param contentTable the content table
     * @param rowTag the tag name for the new row.
     * @param keyName the (optional) tag that represents the field that should be used to uniquely identify
     *                the table row. It will be added to the table as attribute with the same name.
     * @param listColumns the table columns
     * @param formData the form data
     * @return the new row Id
     */
    public static String createRow(Context context,
                                   String activityId,
            Element contentTable,
            String rowTag,
            String keyName,
            MapList listColumns,
                                   Map formData)
                                           throws Exception {
        // Without a key name the row is identified by its numeric id alone.
        boolean useInternalRowId = (keyName == null);
        SimulationActivity activity = new SimulationActivity();
        if (activityId != null && !"".equals(activityId)) {
            activity.setId(activityId);
        }

        Element row = new Element(rowTag);
        // The id and key attributes are added first as placeholders so they come before column
        // attributes; they are filled once the id is known.
        row.setAttribute(ROW_ID, "");
        if (keyName != null) {
            row.setAttribute(keyName, "");
        }

        // Add attributes for each table column

        for (Iterator iter = listColumns.iterator(); iter.hasNext();) {
            Map column = (Map) iter.next();
            Map columnDataMap = (Map) column.get("settings");
            String xmlKey = (String) columnDataMap.get("xmlKey");
            if (xmlKey == null) {
                continue;
            }
            // Ignore any read-only fields
            String createInitialfalse = (String) columnDataMap.get("EditableFalse Create");

            String editable = (String) columnDataMap.get("Editable");
            // A column is written if it is editable, or if it is read-only after creation but must
            // be set when the row is first created.
            if ((editable != null && editable.equals("true")) || (createInitialfalse != null && createInitialfalse.equals("true"))) {
                String name = (String) column.get("name");
                String value = (String) formData.get(name);

                if (value == null || value.length() == 0) {
                    // Handle empty values. If createInitialfalse is false then ignore, otherwise
                    // use default value for field
                    if (createInitialfalse == null || !createInitialfalse.equals("true")) // Ignore empty values
                        continue;

                    // field contains the default value for the field (option)
                    StringList field_value = (StringList) column.get("field_value");
                    // A default is taken only when exactly one field value is offered; otherwise
                    // the empty column is skipped.
                    if (field_value != null && field_value.size() == 1) {
                        value = (String) field_value.elementAt(0);
                    }
                    if (value == null || value.length() == 0) { // can't find default value for field - ignore
                        continue;
                    }
                }

                // If the tag used to determine the item name, check that the name is unique
                if (xmlKey.equals(keyName)) {
                    Element prevRow = getRow(contentTable, xmlKey, value);
                    if (prevRow != null) {
                        throw new IllegalArgumentException();
                    }
                    // Once a key value is supplied, no generated "rowTag + id" key is needed.
                    useInternalRowId = true;  // Use given key to identify row rather than internal Id
                }

                //
                // Value values for tags are stored as an element content
                // Capitalized values are stored as sub-tags (elements)
                // All other values are stored as attributes.
                //
                if (xmlKey.equals(CONTENT)) {
                    row.setText(value);
                }
                else if (Character.isUpperCase(xmlKey.charAt(0))) {
                    Element elem = new Element(xmlKey);
                    row.addContent(elem);
                    elem.setText(value);
                // If the export document type is "Parameter Rule", need to ignore parameterName since we'll be using MQL to Internal Name
                // of the Parameter name selected.
                } else if (xmlKey.equalsIgnoreCase("exportDocType") && row.getAttributeValue("parameterName") != null ) {
                	continue;
                } else if( xmlKey.equals("dataHandler")) {
                        String dfValue = value;
                        if( value != null && value.length() > 0) {
                               DomainObject connDoObject = new DomainObject(value);
                               try {
                                       value = connDoObject.getInfo(context, "physicalid");
                                       // The stored dataHandler value is the one returned by
                                       // connectConnector; a connector that fails to connect
                                       // leaves the column out entirely.
                                       dfValue = activity.connectConnector(context, value);
                               } catch(Exception e) {
                            	   // skip the connector if it can't be connected
                            	   continue;
                               }
                        }
                        row.setAttribute(xmlKey, dfValue);

                        //Code to add connector options to attribute definition
                        Element optionsElement = new Element("Values");
                        row.addContent(optionsElement);
                        ConnectorUtil.addConnectorOptionsToElement( context, optionsElement,value);
                } else if( xmlKey.equals("attributeGroups")) {
                	// The form's group list is replaced by the ids of the new simulation data
                	// connections.
                	value = addAttributeGroupsSimDataConnection(context, activity, value);
                	row.setAttribute(xmlKey, value);                  
          	  
                } else {
                    row.setAttribute(xmlKey, value);
                }
            }
        }

        // Get the id for the row
        String newRowId = getNextRowId(contentTable);
        // If we are not using the generated name for the row, create a custom unique name and set the given attribute
        if (!useInternalRowId) {
            String nextTag = rowTag + newRowId;
            // A generated key such as "Row3" may already exist if rows were renamed to that form,
            // so ids are taken again until the key is free.
            while (getRow(contentTable, keyName, nextTag) != null) {
                newRowId = Integer.toString(Integer.parseInt(newRowId) + 1);
                nextTag = rowTag + newRowId;
            }
            row.setAttribute(keyName, nextTag);
        }

        // Use with the next unique Id in the table
        row.setAttribute(ROW_ID, newRowId);
        contentTable.addContent(row);

        return newRowId;
    }

    /**
     * Create a new parameter row using the given command form data.
     * The xmlKey value is used to map the name of the form field to the
     * element tag name.
     * The XML key of the column that represent the unique name of the row
     * will be given by keyName (existing value).
     * The method may throw an IllegalArgumentException if the form data
     * is not unique.
     *
     * @param context the eMatrix context object
     * @param contentTable the content table
     * @param rowTag the tag name for the new row.
     * @param keyName the (optional) tag that represents the field that should be used to uniquely identify
     *                the table row. It will be added to the table as attribute with the same name.
     * @param listColumns the table columns
     * @param formData the form data
     * @return the new row Id
     */
    public static String createRowForParameter(Context context,
            Element contentTable,
            String rowTag,
            String keyName,
            MapList listColumns,
            Map formData)
    throws Exception {
	boolean useInternalRowId = (keyName == null);

	String valueType = (String)formData.get("ValueType");
        String paramType = (String)formData.get("Type");
	// The value type also controls which columns are skipped below: arraydim is ignored for
	// "single", and subtype is ignored for non-string parameters.
	boolean isArray = (valueType != null && "array".equalsIgnoreCase(valueType)) ? true : false;

	Element row = new Element(rowTag);
	row.setAttribute(ROW_ID, "");
	if (keyName != null) {
		row.setAttribute(keyName, "");
	}

	// Add attributes for each table column
	for (Iterator iter = listColumns.iterator(); iter.hasNext();) {
		Map column = (Map) iter.next();
		Map columnDataMap = (Map) column.get("settings");

		String xmlKey = (String) columnDataMap.get("xmlKey");
		// Dimension is never written; arraydim and subtype are skipped when they do not apply.
		if (xmlKey == null || "dimension".equals(xmlKey) || ("arraydim".equals(xmlKey) && "single".equals(valueType))
                                || ("subtype".equals(xmlKey) && !"string".equals(paramType))) {
			continue;
		}
		String name = (String) column.get("name");
		String value = (String) formData.get(name);

		// If the tag used to determine the item name, check that the name is unique
		if (xmlKey.equals(keyName)) {
			Element prevRow = getRow(contentTable, xmlKey, value);
			if (prevRow != null) {
				throw new IllegalArgumentException();
			}
			useInternalRowId = true;  // Use given key to identify row rather than internal Id
		}
		//
		// Capitalized values are stored as sub-tags (elements)
		// All other values are stored as attributes.
		//
		if (Character.isUpperCase(xmlKey.charAt(0))) {
			if (xmlKey.equals("Limit") && null != value && !"".equals(value)) {
                            Element elem = new Element("Limit");
                            elem.setAttribute("type", "choice");
                            row.addContent(elem);
                            elem.setText(value);
                        } else if (xmlKey.equals("Value") && isArray) {                            
                            // An array parameter gets one Value element per index, each holding
                            // the same default value.
                            ArrayList<String> lstArraysIndicies = (ArrayList<String>)formData.get("ArrayIndex");
                            String defaultVal = (String)formData.get("DefaultValue");
                            for(String curIndex: lstArraysIndicies) {
                                Element elem = new Element("Value");
                                elem.setAttribute("index", curIndex);
                                row.addContent(elem);
                                elem.setText(defaultVal);
                            }
			} else {
                            Element elem = new Element(xmlKey);
                            row.addContent(elem);
                            if (value != null && !"".equals(value)) {
                                elem.setText(value);
                            }
                        }
		} else {
			row.setAttribute(xmlKey, value);
		}
	}

	// Get the id for the row
	String newRowId = UUID.randomUUID().toString();
	// If we are not using the generated name for the row, create a custom unique name and set the given attribute
	if (!useInternalRowId) {
		String nextTag = rowTag + newRowId;
		while (getRow(contentTable, keyName, nextTag) != null) {
			newRowId = UUID.randomUUID().toString();
			nextTag = rowTag + newRowId;
		}
		row.setAttribute(keyName, nextTag);
	}

	// Use with the next unique Id in the table
	row.setAttribute(ROW_ID, newRowId);
	contentTable.addContent(row);

	return newRowId;
}

    /**
     * Create a new row using the XML element for a row.
     * The XML key of the column that represent the unique name of the row
     * will be given by keyName.
     * The method returns the new row Id.
     *
     * @param table the content table
     * @param rowTag the tag name for the new row.
     * @param keyName the (optional) tag that represents the field that should
     *        be used to uniquely identify the row. It will be added the table
     *        as attribute with the same name.
     * @param row the row element
     * @return the ID of the new row
     */
    public static String createRow(Element table,
                            String rowTag,
                            String keyName,
                            Element row)
                                           throws IllegalArgumentException {
        boolean useInternalRowId = (keyName == null);

        // The passed element is changed in place and attached to the table; it should not already
        // have a parent.
        row.setAttribute(ROW_ID, "");
        if (keyName != null) {
            row.setAttribute(keyName, "");
        }

        // Get the id for the row
        String newRowId = getNextRowId(table);
        // If we are not using the generated name for the row, create a custom unique name and set the given attribute
        if (!useInternalRowId) {
            String nextTag = rowTag + newRowId;
            while (getRow(table, keyName, nextTag) != null) {
                newRowId = Integer.toString(Integer.parseInt(newRowId) + 1);
                nextTag = rowTag + newRowId;
            }
            row.setAttribute(keyName, nextTag);
        }

        // Use with the next unique Id in the table
        row.setAttribute(ROW_ID, newRowId);
        table.addContent(row);

        return newRowId;
    }

    /**
     * Create a new row using the given name value map.
     * The XML key of the column that represent the unique name of the row
     * will be given by keyName (existing value).
     * The method may throw an IllegalArgumentException if the row data
     * is not unique.
     *
     * @param table the content table
     * @param rowTag the tag name for the new row.
     * @param keyName the (optional) tag that represents the field that should
     *        be used to uniquely identify the table row. It will be added as
     *        the table as attribute with the same name.
     * @param rowId the row Id to use, or null/empty to generate one
     * @param listColumns the table columns
     * @param rowData map of row data
     * @return the row Id
     */
    public static String createRow(Element table,
                            String rowTag,
                            String keyName,
                            String rowId,
                            StringList listColumns,
                            Map<String, String> rowData)
                                           throws IllegalArgumentException {
        boolean useInternalRowId = (keyName == null);

        Element row = new Element(rowTag);
        row.setAttribute(ROW_ID, "");
        if (keyName != null) {
            row.setAttribute(keyName, "");
        }

        // Add attributes for each table column

        for (Iterator iter = listColumns.iterator(); iter.hasNext();) {
            String xmlKey = (String) iter.next();

            String value = (String) rowData.get(xmlKey);
            // Empty values are skipped, so empty columns are never written.
            if (value == null || value.length() == 0) {
                continue;
            }

            // If the tag used to determine the item name, check that the name is unique
            if (xmlKey.equals(keyName)) {
                Element prevRow = getRow(table, keyName, value);
                if (prevRow != null) {
                    throw new IllegalArgumentException();
                }
                useInternalRowId = true;  // Use given key to identify row rather than internal Id
            }

            //
            // Value values for tags are stored as an element content
            // Capitalized values are stored as sub-tags (elements)
            // All other values are stored as attributes.
            //
            if (xmlKey.equals(CONTENT)) {
                row.setText(value);
            }
            else if (Character.isUpperCase(xmlKey.charAt(0))) {
                Element elem = new Element(xmlKey);
                row.addContent(elem);
                elem.setText(value);
            }
            else {
                row.setAttribute(xmlKey, value);
            }
        }

        // Get the id for the row
        if (rowId == null || rowId.length() == 0) {
            rowId = getNextRowId(table);
        }
        // If we are not using the generated name for the row, create a custom unique name and set the given attribute
        if (!useInternalRowId) {
            String nextTag = rowTag + rowId;
            while (getRow(table, keyName, nextTag) != null) {
                rowId = Integer.toString(Math.max(Integer.parseInt(rowId) + 1, Integer.parseInt(getNextRowId(table))));
                nextTag = rowTag + rowId;
            }
            row.setAttribute(keyName, nextTag);
        }

        // Use with the next unique Id in the table
        row.setAttribute(ROW_ID, rowId);
        table.addContent(row);

        return rowId;
    }

    /**
     * Edit the row for the given row Id.
     * The xmlKey value is used to map the name of the form field to the
     * element tag name.
     * The XML key of the column that represent the unique name of the
     * row will be given by keyName. If the form data for this column has
     * changed then the method will validate the change to check
     * that the key is still unique (otherwise an IllegalArgumentException)
     * will be thrown.
     * @param context the eMatrix context object
     * @param contentTable the content table
     * @param id the selected row Id.
     * @param keyName the optional tag that represents the field that should be
     *                used to uniquely identify the row. It is be added as an attribute.
     * @param listColumns the table columns
     * @param formData the form data
     * @return whether the row was changed
     */
    public static boolean editRow(Context context, Element contentTable,
                                  String id, String keyName, MapList listColumns, Map formData)
                                          throws Exception {
        return editRow(context, contentTable, id, keyName, listColumns, formData, -1, null);
    }

    /**
     * Edit the row for the given row Id.
     * The xmlKey value is used to map the name of the form field to the
     * element tag name.
     * The XML key of the column that represent the unique name of the
     * row will be given by keyName. If the form data for this column has
     * changed then the method will validate the change to check
     * that the key is still unique (otherwise an IllegalArgumentException)
     * will be thrown.
     * @param context the eMatrix context object
     * @param contentTable the content table
     * @param id the selected row Id.
     * @param keyName the optional tag that represents the field that should be
     *                used to uniquely identify the row. It is be added as an attribute.
     * @param listColumns the table columns
     * @param formData the form data
     * @param index the number of the row subjected to editing
     * @param params additional param for editing
     * @return whether the row was changed
     */
    public static boolean editRow(Context context, Element contentTable, String id,
                                            String keyName, MapList listColumns, Map formData, int index, Map params)
                                                    throws Exception {
        Element row = getRow(contentTable, id);
        if (row == null) {
            return false;
        }

        // For each column in the table, compare the form value
        // with the existing value.  If it has changed the do
        // additional checks to validate that that value is
        // required and that if it a key that the value is
        // unique.
        boolean hasChanged = false;

        // For each columns, check that the xmlKey value has changed
        Iterator iter = listColumns.iterator();
        while (iter.hasNext()) {
            Map column = (Map) iter.next();

            Map columnDataMap = (Map) column.get("settings");
            // Handle read only fields - ignore
            String editable = (String) columnDataMap.get("Editable");
            if (editable == null || !editable.equals("true")) {
                continue;
            }

            String xmlKey = (String) columnDataMap.get("xmlKey");
            if (xmlKey == null) {
                continue;
            }

            String requiredField = (String) columnDataMap.get("RequiredField");
            String name = (String) column.get("name");
            String key = name;
            
            // Check that the default value is present in the list of values
            String defaultValueCheckError = "";
            String defaultValue = "";
         
            // The "Parameter Values" column is a newline-separated list, and the default value
            // taken from params must match one of its trimmed lines exactly.
            if("Parameter Values".equalsIgnoreCase(name)) {
                    defaultValue = (String)params.get("defaultValue");
                    boolean defaultValueFlag = false;                     
                     if(defaultValue != null && !defaultValue.equals("")){
                           // With a non-negative index the form field name gets the row index
                           // appended, for example "Parameter Values" with index 2 becomes
                           // "Parameter Values2".
                           if (index >= 0) {
                                   key += Integer.toString(index);
                           }
                           String columnValue = (String) formData.get(key);
                           if( columnValue != null && !columnValue.equals("")) {
                                   String[] splitColumnValue = columnValue.split("\n");
                                   for(int i = 0; i < splitColumnValue.length; i++) {
                                       if(defaultValue.equals(splitColumnValue[i].trim())) {
                                            defaultValueFlag = true;
                                       }
                                   }
                                   if(!defaultValueFlag) {
                                           defaultValueCheckError = SimulationUtil.getI18NString(context, "Error.SimConnectorOpt.DefaultNotFound");
                                           throw new IllegalArgumentException(defaultValueCheckError);
                                   }

                           }

                     }                             
             }

            // For the importer method the source file name is never required, whatever the column
            // settings say.
            if( params != null && "importer".equals(params.get("Method")) && "Source File Name".equals(name) ) {
           	 requiredField = "false";
            }

            // A negative index (the shorter overload passes -1) means the form field name is used
            // without a suffix.
            if (index >= 0) {
                name += Integer.toString(index);
            }
            String value = (String) formData.get(name);
            if (value == null) {
                value = "";
            }

            // If the field is required, validate that it is provided
            if (value.length() == 0 && "true".equalsIgnoreCase(requiredField)) {
                // Get the label (translated name) for the column
                String label = (String) column.get("label");
                if (label == null) {
                    label = xmlKey;
                }
                label = SimulationUtil.getI18NString(context, label);
                String message = StringResource.format(
                        SimulationUtil.getI18NString(context, "Error.TableUtil.MissingKey"),
                        "P1", label);
                throw new IllegalArgumentException(message);
            }
            // Each column is edited independently, so a failure on a later column leaves earlier
            // columns already changed on the row element.
            hasChanged |= editRow(context, null, row, xmlKey, value, contentTable, keyName, params);
        }

        return hasChanged;
    }

    /**
     * Edit the value for the xml item with the specified row element.
     *
     * @param context the eMatrix context object
     * @param activityId the activity Id
     * @param rowElement the row element
     * @param xmlKey the xml key for the item to be edited
     * @param newValue the new value for the given key
     * @param contentTable the content table
     * @param keyName the optional tag that represents the field that should be
     *                used to uniquely identify the row. It is be added as an attribute.
     * @param params for editing
     * @return whether row was changed
     */
    public static boolean editRow(Context context, String activityId, Element rowElement,
            String xmlKey,
            String newValue,
            Element contentTable,
            String keyName,
            Map params)
                                         throws Exception {
    	SimulationActivity activity = new SimulationActivity();
    	if (activityId != null && !"".equals(activityId)) {
    		activity.setId(activityId);
    	}

    	// Any existing row with the new key value makes the key not unique
    	Element lastRow = null;

    	// Value values for tags are stored as an element content
    	// Capitalized values are stored as sub-tags (elements)
    	// All other values are stored as attributes.
    	String oldValue = null;
    	// The storage form follows the key: "content" is the row text, a key starting with an
    	// upper case letter is a child element, anything else is an attribute.
    	if (xmlKey.equals(CONTENT)) {
    		oldValue = rowElement.getTextTrim();
    	}
    	else if (Character.isUpperCase(xmlKey.charAt(0))) {
    		oldValue = rowElement.getChildTextTrim(xmlKey);
    	}
    	else {
    		oldValue = rowElement.getAttributeValue(xmlKey);
    	}

    	if (oldValue == null) {
    		oldValue = "";
    	}

    	// Do nothing if value has not changed
    	if (oldValue.equals(newValue)) {
    		return false;
    	}

    	// the tag is used to determine the item name, check that the name is not empty or unique
    	else if (xmlKey.equals(keyName)) {
    		// Name must not be empty
    		if( newValue.length() == 0 ) {
    			// For the "name" key the error message names the column "Title".
    			if ("name".equals(xmlKey))
    				xmlKey = "Title";
    			String message = StringResource.format(
    					SimulationUtil.getI18NString(context, "Error.TableUtil.MissingKey"),
    					"P1", xmlKey);
    			throw new IllegalArgumentException(message);
    		}

    		// Uniqueness is checked against every row in the table, which still includes this row,
    		// but this row cannot match because its old value differs from newValue.
    		lastRow = getRow(contentTable, keyName, newValue);
    		if (lastRow != null) {
    			if ("name".equals(xmlKey))
    				xmlKey = "Title";
    			// ERROR: A row with identical key was found
    			String message = StringResource.format(
    					SimulationUtil.getI18NString(context, "Error.TableUtil.KeyNotUnique"),
    					"P1", xmlKey,
    					"P2", newValue);
    			throw new IllegalArgumentException(message);
    		}
    	}

    	// If we are deleting an xml attribute value, then remove it
    	// for a tag (element), set the text to null.
    	if (newValue.length() == 0) {
    		if (xmlKey.equals(CONTENT)) {
    			rowElement.setText(null);
    		}
    		else if (Character.isUpperCase(xmlKey.charAt(0))) {
    			// A plmobject parameter keeps an empty Value child instead of losing it, so the
    			// element structure stays present for that type.
    			if(xmlKey.equals("Value") && rowElement.getName() != null
    					&& rowElement.getName().equals("Parameter") && rowElement.getAttributeValue("type") != null
    					&& rowElement.getAttributeValue("type").equals("plmobject"))
    			{
    				rowElement.getChild(xmlKey).setText("");
    			}else{
    			rowElement.removeChild(xmlKey);
    			}
    		}else {
    			rowElement.removeAttribute(xmlKey);
    		}

    		// The params map mirrors the row: removed keys are dropped and set keys are stored
    		// with the final value.
    		if (params != null) {
    			params.remove(xmlKey);
    		}
    	}
    	// Set the new value for the tag or attribute
    	else {
    		if (xmlKey.equals(CONTENT)) {
    			rowElement.setText(newValue);
    		}
    		else if (Character.isUpperCase(xmlKey.charAt(0))) {
	    		// A Limit child is always marked as type "choice" when written.
	    		if (xmlKey.equals("Limit") && null != newValue && !"".equals(newValue)) {
	    			Element elem = rowElement.getChild(xmlKey);
	    			if(elem==null){
	    				elem = new Element(xmlKey);
		    			rowElement.addContent(elem);
	    			}
	    			elem.setAttribute("type", "choice");
	    			elem.setText(newValue);
	    		} else if(!xmlKey.equals("Limit")) {
	    			Element elem = rowElement.getChild(xmlKey);
	    			if(elem==null){
		    			elem = new Element(xmlKey);
		    			rowElement.addContent(elem);
	    			}
	    			elem.setText(newValue);
	    		}
    		}  else if( xmlKey.equals("dataHandler")) {

    			// The stored dataHandler value is a connector UUID, so it is turned back into a
    			// connector id before comparing with the new form value.
    			String connectorId = ConnectorUtil.getConnectorIdFromUUID(context, activityId, oldValue);

    			// Selecting the same connector again returns false without touching the connection
    			// or its option values.
    			if( !connectorId.equals(newValue)) {
    				String dfValue = newValue;
    				if( newValue != null && newValue.length() > 0) {
    					DomainObject connDoObject = new DomainObject(newValue);
    					try {
    						newValue = connDoObject.getInfo(context, "physicalid");
    						dfValue = activity.connectConnector(context, newValue);
    					} catch(Exception e) {
    				    		 // Unlike row creation, a connector that cannot be connected
    				    		 // aborts the edit with the original message.
    				    		 throw new Exception(e.getMessage());
    					}
    				}

					// Old connector option values are removed before the new connector's options
					// are added, so the row never holds two sets of Values.
					rowElement.removeChildren("Values");

					// Disconnect the previous connector using its old UUID
					if ( null != connectorId && connectorId.length() != 0 ) {
						SlmUtil.disconnectConnector(context, activityId, oldValue);
					}

					// Code to add connector options to attribute definition
					Element optionsElement = new Element("Values");
					rowElement.addContent(optionsElement);
					ConnectorUtil.addConnectorOptionsToElement( context, optionsElement, newValue );
					// The attribute gets the value returned by connectConnector, not the object id
					// passed in.
					rowElement.setAttribute(xmlKey, dfValue);
    			} else {
        			return false;
        		}
            } else if( xmlKey.equals("attributeGroups")) {

            	// Attribute group connections are rebuilt in full: all old connections are removed
            	// before the new ones are created.
            	removeAttributeGroupsSimDataConnection(context, activityId, oldValue);
            	newValue = addAttributeGroupsSimDataConnection(context, activity, newValue);
            	rowElement.setAttribute(xmlKey, newValue);
            
            } else {
            	rowElement.setAttribute(xmlKey, newValue);
            }
    		if (params != null) {
    			params.put(xmlKey, newValue);
    		}
    	}

    	return true;
    }

    /**
     * Remove the simulation data connections of the given attribute groups.
     * @param context
     * @param activityId
     * @param oldValue the connection ids separated by ';'
     * @throws Exception
     */
    public static void removeAttributeGroupsSimDataConnection( Context context, String activityId, String oldValue	) throws Exception {
    	if( oldValue != null && oldValue.length() > 0) {
			// Stored connection ids are separated by ';' with no space.
			String connectorIds[] = oldValue.split(";");
			for(int i =0; i < connectorIds.length; i++) {
				SimulationDataUtil.removeSimutionData(context, activityId, connectorIds[i]);
			}
    	}
    }

    /**
     * Create simulation data connections for the given attribute groups.
     * @param context
     * @param activity
     * @param attributeGroups the attribute groups separated by "; "
     * @return the connection ids separated by ';'
     */
    public static String addAttributeGroupsSimDataConnection(Context context, SimulationActivity activity, String attributeGroups ) {
    	// Input groups are separated by "; " (semicolon and space), unlike the stored ids; empty
    	// pieces are skipped.
    	String groups[] = attributeGroups.split("; ");
    	StringBuffer sb = new StringBuffer();
    	for(int i =0; i < groups.length; i++) {
    		String attGroup = groups[i];
    		if( attGroup != null && !"".equals(attGroup)) {
    			sb.append(activity.createSimulationDataConnection(context, groups[i])).append(";");
    		}
    	}
    	// Drops the trailing ';', for example "a;b;" becomes "a;b"; with no groups the result is
    	// the empty string.
    	if(sb.length() != 0) {
    		sb.setLength(sb.length() - 1);
    	}
    	return sb.toString();
    }

    /**
     * Create the HTML edit element for a form field.
     *
     * @param context
     * @param attrParamList
     * @param field
     * @param index
     * @param type
     * @param choices
     * @param value
     * @param actionType
     * @return
     * @throws Exception
     */
    public static String getFormEditElement(Context context, HashMap attrParamList, Map field, int index,
            String type, StringList choices, String value, String actionType)
                								throws Exception {
    	return getFormEditElement(context, attrParamList, field, index, type, choices, null, value, actionType );
    }

    /**
     * Create the HTML edit element for a form field.
     *
     * @param context
     * @param attrParamList
     * @param field
     * @param index
     * @param type
     * @param choices
     * @param localizedValues
     * @param value
     * @param actionType
     * @return
     * @throws Exception
     */
    public static String getFormEditElement(Context context, HashMap attrParamList, Map field, int index, String type, StringList choices, StringList localizedValues, String value, String actionType)
                                                                                                          throws Exception {
        UIForm uiForm = new UIForm();
        // Add a blank choice while the string value is empty
        if (type.equalsIgnoreCase("string") && choices != null && "".equalsIgnoreCase(value)) {
            choices.add(0, "");
        }

        // Field and settings are copied so the caller's field definition is not changed.
        HashMap newfield = new HashMap(field);
        String fieldDisplayValue = (String)newfield.remove("field_display_value");// remove field_display_value to recalculate with cell value
        HashMap settings = new HashMap((Map) field.get("settings"));
        String inputType = (String) settings.remove("Field Type");
        newfield.put("settings", settings);
        settings.put("Editable", "true");

        // When expression is allowed, don't set the format value.
        String allowExpression = (String) settings.get("Allow Expression");
        boolean allowExpressionTrue = false;
        if ("true".equalsIgnoreCase(allowExpression))
            allowExpressionTrue = true;

        // Display values default to the choices
        if( localizedValues == null) {
        	// Without localized values the raw choices are shown.
        	localizedValues = choices;
        }

        if (type.equalsIgnoreCase("option") || choices != null) {
            settings.put("Input Type", "combobox");
            newfield.put("field_choices", choices);
            newfield.put("field_display_choices", localizedValues);
        } else if (type.equalsIgnoreCase("standalone")){
        	settings.put("Editable", "false");
        } else if (type.equalsIgnoreCase("boolean") && !allowExpressionTrue ) {
            settings.put("Input Type", "combobox");
            choices = new StringList(2);
            // localized true and false values
            choices.add(SimulationUIUtil.getLocalizedBooleanValues(Context.getExistingContext(),true));
            choices.add(SimulationUIUtil.getLocalizedBooleanValues(Context.getExistingContext(),false));
            newfield.put("field_choices", choices);
            // Anything other than "True" shows the localized false value.
            if(value!= null && value.equalsIgnoreCase("True")){
            	value = (String) choices.get(0);
            }else{
            	value = (String) choices.get(1);
            }
        } else if (type.equalsIgnoreCase("string")) {
            if (actionType != null && actionType.equalsIgnoreCase("multiline")) {
                settings.put("Input Type", "textarea");
                settings.put("Rows", "4");
                settings.put("Cols", "24");
           } else {
            settings.put("Input Type", "textbox");
            settings.put("Field Size", "30");
            // Inside this branch type is "string", so the integer, real, timestamp and standalone
            // tests never match and "Validate Type" applies unless expressions are allowed.
            if (type.equalsIgnoreCase("integer") && !allowExpressionTrue) {
                settings.put("format", "integer");
            } else if (type.equalsIgnoreCase("real") && !allowExpressionTrue) {
                settings.put("format", "numeric");
            } else if (type.equalsIgnoreCase("timestamp")) {
                settings.put("format", "date");
                if( allowExpressionTrue ) {
                	settings.put("Allow Manual Edit", "true");
                }
            } else if (type.equalsIgnoreCase("standalone")){
            	settings.put("Editable", "false");
            }else {
                if( !allowExpressionTrue ) {
                	settings.put("Validate Type", "Basic");
                }
            }
            }
        } else if (type.equalsIgnoreCase("multiline")) {
                settings.put("Input Type", "textarea");
                settings.put("Rows", "4");
                settings.put("Cols", "24");
        } else {
            settings.put("Input Type", "textbox");
            settings.put("Field Size", "30");
            if (type.equalsIgnoreCase("integer") && !allowExpressionTrue) {
                settings.put("format", "integer");
            } else if (type.equalsIgnoreCase("real") && !allowExpressionTrue) {
                settings.put("format", "numeric");
            } else if (type.equalsIgnoreCase("timestamp")) {
                settings.put("format", "date");
                if( allowExpressionTrue ) {
                	settings.put("Allow Manual Edit", "true");
                }
            } else if (type.equalsIgnoreCase("standalone")){
            	settings.put("Editable", "false");
            } else if (type.equalsIgnoreCase("plmobject")) {
                settings.put("Editable", "false");
                value = "";
            } else {
                if( !allowExpressionTrue ) {
                settings.put("Validate Type", "Basic");
                }
            }
        }

        newfield.put("field_value", value);
        HashMap hashMap = new HashMap();
        String timeZone = (String) attrParamList.get("timeZone");
        // Offset of the server time zone in hours
        TimeZone tz = TimeZone.getDefault();
        // Server offset in hours, for example an offset of 5400000 ms gives "1.5".
        String offset = String.valueOf((long)tz.getOffset(System.currentTimeMillis())/(1000.0 * 60 * 60 ));

        String fieldHTML = uiForm.drawFormEditElement(context, attrParamList, newfield, hashMap, offset, false, 1, index, false);
        // Remove the blank choice again
        if (type.equalsIgnoreCase("string") && choices != null && "".equalsIgnoreCase(value)) {
            choices.remove("");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(fieldHTML);

       //remove extra html elements table and td.
       int indOfStartTag = sb.indexOf("<td ");
       int indOfEndTag = sb.indexOf(">",indOfStartTag) + 1;
       //delete the start tag: <td> to get only the form input element
       sb.delete(indOfStartTag, indOfEndTag);
       //index of </td>.
       indOfStartTag = sb.indexOf("</td>");
       indOfEndTag = indOfStartTag + (new String("</td>")).length();
       //delete the end tag: </td> to get only the form input element
       sb.delete(indOfStartTag, indOfEndTag);
       
       return sb.toString();
    }

    /**
     * Create the HTML element for a cell of an attribute.
     *
     * @param context
     * @param form
     * @param attrParamList
     * @param field
     * @param rowIndex
     * @param format
     * @param choices
     * @param localizedValues
     * @param value
     * @param cellName
     * @param type
     * @return
     * @throws Exception
     */
    public static String getHTMLElementForAttribute( Context context, Map form, HashMap attrParamList,
                                                Map field, int rowIndex, String format,
                                                StringList choices, StringList localizedValues, String value,
                                                String cellName, String type) throws Exception {

        String htmlElement = "";
        if( "singleval".equalsIgnoreCase(type )) {
            //Default, Value, Minimum, Maximum, Choices
            if( "default".equalsIgnoreCase(cellName)) {
                htmlElement = getFormEditElement(context, attrParamList, field, rowIndex, format, choices, localizedValues, value, "");
            }  else if( "value".equalsIgnoreCase(cellName)) {
                htmlElement = getFormEditElement(context, attrParamList, field, rowIndex, format, choices,localizedValues, value, "");
            } else if( "minimum".equalsIgnoreCase(cellName) || "maximum".equalsIgnoreCase(cellName)) {
                UIForm uiForm = new UIForm();
                HashMap hashMap = new HashMap();
                HashMap attrParamList1 = (HashMap)form.get("paramList");
                String timeZone = (String)attrParamList1.get("timeZone");
                if(timeZone == null) {
                        timeZone = "";
                }

                HashMap newfield = new HashMap(field);
                Map settings = (Map) newfield.get("settings");
                newfield.put("field_value", value);
                settings.put("Input Type", "textbox");
                settings.put("Editable", "true");
                String fieldHTML = uiForm.drawFormEditElement(context, attrParamList1, newfield, hashMap, timeZone, false, 1, rowIndex, false);
                StringBuffer sb = new StringBuffer();
                sb.append(fieldHTML);
              //remove extra html elements table and td.
                                int indOfStartTag = sb.indexOf("<td ");
                                int indOfEndTag = sb.indexOf(">",indOfStartTag) + 1;
                                //delete the start tag: <td> to get only the form input element
                                sb.delete(indOfStartTag, indOfEndTag);
                                //index of </td>.
                                indOfStartTag = sb.indexOf("</td>");
                                indOfEndTag = indOfStartTag + (new String("</td>")).length();
                                //delete the end tag: </td> to get only the form input element
                                sb.delete(indOfStartTag, indOfEndTag);

                                htmlElement = sb.toString();
            }
            else if( "choices".equalsIgnoreCase(cellName)) {
                    UIForm uiForm = new UIForm();
                    HashMap attrParamList1 = (HashMap)form.get("paramList");
                    String timeZone = (String)attrParamList1.get("timeZone");
                    if(timeZone == null) {
                                    timeZone = "";
                    }

                    HashMap newfield = new HashMap(field);
                    Map settings = (Map) field.get("settings");
                    Map newsettings = new HashMap(settings);
                    newfield.put("field_value", value);
                    newsettings.put("Input Type", "textarea");
                    newsettings.put("Rows", "3");
                    newsettings.put("Cols", "15");
                    newsettings.put("Editable", "true");
                    newfield.put("settings", newsettings);
                    String fieldHTML = uiForm.drawFormEditElement(context, attrParamList1, newfield, new HashMap(), timeZone, false, 1, rowIndex, false);
                    StringBuffer sb = new StringBuffer();
                    sb.append(fieldHTML);
                  //remove extra html elements table and td.
                  int indOfStartTag = sb.indexOf("<td ");
                  int indOfEndTag = sb.indexOf(">",indOfStartTag) + 1;
                  //delete the start tag: <td> to get only the form input element
                  sb.delete(indOfStartTag, indOfEndTag);
                  //index of </td>.
                  indOfStartTag = sb.indexOf("</td>");
                  indOfEndTag = indOfStartTag + (new String("</td>")).length();
                 //delete the end tag: </td> to get only the form input element
                  sb.delete(indOfStartTag, indOfEndTag);

                  htmlElement = sb.toString();
            }
        }else if( "multival".equalsIgnoreCase(type) ) {
            htmlElement = getHTMLElementForMVAttribute( context, attrParamList, field, rowIndex, format, choices, null, value, cellName);
        }

        return htmlElement;
    }

	/**
	 * Create the HTML element for a cell of a multi value attribute.
	 *
	 * @param context
	 * @param attrParamList
	 * @param field
	 * @param index
	 * @param format
	 * @param choices
	 * @param display
	 * @param value
	 * @param cellValueKey
	 * @return
	 * @throws Exception
	 */
    public static String getHTMLElementForMVAttribute(Context context, HashMap attrParamList,
             Map field, int index, String format, StringList choices, StringList display, String value, String cellValueKey ) throws Exception {
        UIForm uiForm = new UIForm();

        HashMap newfield = new HashMap(field);
        String fieldDisplayValue = (String)newfield.remove("field_display_value");// remove field_display_value to recalculate with cell value
        HashMap settings = new HashMap((Map) field.get("settings"));
        String inputType = (String) settings.remove("Field Type");
        newfield.put("settings", settings);

        if("default".equalsIgnoreCase(cellValueKey) || "value".equalsIgnoreCase(cellValueKey)) {
        	settings.put("Editable", "true");
        	settings.put("Input Type", "textarea");
        	settings.put("Rows", "3");
        	settings.put("Cols", "15");
        } else if( "choices".equalsIgnoreCase(cellValueKey)) {
            settings.put("Editable", "true");
            settings.put("Input Type", "textarea");
            settings.put("Rows", "3");
            settings.put("Cols", "15");
        } else {
            settings.put("Editable", "true");
            settings.put("Input Type", "textbox");
        }

        if(value != null) {
            newfield.put("field_value", value);
        }

        String fieldHTML = uiForm.drawFormEditElement(context, attrParamList, newfield, new HashMap(), (String) attrParamList.get("timeZone"), false, 1, index, false);
        StringBuffer sb = new StringBuffer();
        sb.append(fieldHTML);
        //remove extra html elements table and td.
        int indOfStartTag = sb.indexOf("<td ");
        int indOfEndTag = sb.indexOf(">",indOfStartTag) + 1;
        //delete the start tag: <td> to get only the form input element
        sb.delete(indOfStartTag, indOfEndTag);
        //index of </td>.
        indOfStartTag = sb.indexOf("</td>");
        indOfEndTag = indOfStartTag + (new String("</td>")).length();
        //delete the end tag: </td> to get only the form input element
        sb.delete(indOfStartTag, indOfEndTag);
        // With choices, Default and Value are read only and edited through the chooser
        if (("default".equalsIgnoreCase(cellValueKey) || "value".equalsIgnoreCase(cellValueKey))&& choices !=null&& choices.get(0)!=null&& !"".equalsIgnoreCase((String)choices.get(0))) {
        	// readonly is inserted just before the first "id" in the markup; with choices the
        	// value is picked through the chooser button.
        	sb=sb.replace(sb.indexOf("id"), sb.indexOf("id"), "readonly = \"readonly\" ");
        }
        fieldHTML= sb.toString();
        
        if( "default".equalsIgnoreCase(cellValueKey)) {
        	cellValueKey = "Default";
        } else if( "value".equalsIgnoreCase(cellValueKey)) {
        	cellValueKey = "Value";
        }
        
        String attrName = (String)attrParamList.get("attributeName");
        String attrGrpObjId =   (String)attrParamList.get("attributeGroupObjId");

        if (("default".equalsIgnoreCase(cellValueKey) || "value".equalsIgnoreCase(cellValueKey))&& choices !=null&& choices.get(0)!=null&& !"".equalsIgnoreCase((String)choices.get(0))) {
            fieldHTML += "<input type=\"button\" " +
                "onclick=\"javascript:showChooser('../common/smaDefaultChooser.jsp?Export=false&form=SMASimType_EditAttributeDefault&formHeader=AttributeGroup.AttributeEdit.PageHeading&objectBased=false&suiteKey=SimulationCentral&SuiteDirectory=simulationcentral&mode=edit&rowId="
                + attrName + "&postProcessURL=../simulationcentral/smaAttributeGroupsUtil.jsp?objectAction=updateDefaultField&submitAction=doNothing&fName=editDataForm&slmmode=chooser&cellValue="
                + cellValueKey + index + "&attributeGroupId=" + attrGrpObjId + "')\" value='...' name='btnConnector'>";
        }
        return fieldHTML;
    }

   	/**
   	 * Create the HTML element for a timestamp field.
   	 * @param context
   	 * @param attrParamList
   	 * @param field
   	 * @param index
   	 * @param format
   	 * @param value
   	 * @return
   	 * @throws Exception
   	 */ 		
   	public static String getTimeStampField(Context context, HashMap attrParamList, Map field, int index, String format, String value ) throws Exception {
   		String newElement = "";
   		// Values containing "${" are expressions and are shown as given, not parsed as dates.
   		if( value != null && value.indexOf("${") != -1) {
   			newElement = getFormEditElement(context, attrParamList, field, index, format, null, "", "");
   			newElement = fixDateField(newElement, value);
   		} else {
   		   String displayValue = null;
   	        try {
		   	   displayValue = DateUtil.formatDisplayDateForExecution(context, value);
           } catch (Exception e) {
   	   	        //if we are unable to parse the date, use the original value
   	   	        displayValue = value;
   	   	      }
   	        
   	                
   	        if (displayValue == null)
   	        	displayValue = "";
   	        
   	        newElement = getFormEditElement(context, attrParamList, field, index, format, null, "", "");
   	        newElement = fixDateField(newElement, displayValue);   			
   		}   		
   		return    newElement;
   	}
   	/**
   	 * Create the HTML element for a timestamp field of a template.
   	 * @param context
   	 * @param attrParamList
   	 * @param field
   	 * @param index
   	 * @param format
   	 * @param value
   	 * @return
   	 * @throws Exception
   	 */
	public static String getTimeStampTemplate(Context context, HashMap attrParamList, Map field, int index, String format, String value ) throws Exception {
   		String newElement = "";
   		if( value != null && value.indexOf("${") != -1) {
   			newElement = getFormEditElement(context, attrParamList, field, index, format, null, "", "");
   			newElement = fixDateField(newElement, value);
   		} else {
   		   String displayValue = null;
   		   try {
   		   		   displayValue = DateUtil.formatDisplayDateForTemplate(context, value);
   	   	   } catch (Exception e) {
   	   	        	//if we are unable to parse the date, use the original value 
   	   	        	displayValue = value;
   	   	      }
   	        
         	        if (displayValue == null)
         	        	displayValue = "";
         	        newElement = getFormEditElement(context, attrParamList, field, index, format, null, "", "");
         	        newElement = fixDateField(newElement, displayValue);         			
   		}
   		return    newElement;
   	}

   	/**
   	 * Fix the date (timestamp) field.
   	 * @param fieldHTML
   	 * @param value
   	 * @return
   	 */
   	private static String fixDateField(String fieldHTML, String value)
    {
    	// The first and third value="..." in the markup are both replaced by the value; the field
    	// is assumed to contain at least three.
    	String newElement = fieldHTML;
    	
    	//start searching for the string value="
    	int idxValSt = fieldHTML.indexOf("value=");
    	
    	//index of the first "
    	int idxFirstQuote = fieldHTML.indexOf("\"", idxValSt);
    	
    	//index of the second "
    	int idxSecondQuote = fieldHTML.indexOf("\"", idxFirstQuote + 1);
    	
    	//get the substring till the first quote
    	String subStr1 = fieldHTML.substring(0, idxFirstQuote + 1);
    	
    	//get the substring from the second quote to the end of the string
    	String subStr2 = fieldHTML.substring(idxSecondQuote);
    	
    	if( value == null )
    		value = "";
    	
    	//recreate the entire field html
    	newElement = subStr1 + value + subStr2;
    	
    	// set the same value on the value=" found after the next one
    	idxValSt = newElement.indexOf("value=", newElement.indexOf("value=", idxValSt + 1) + 1);
    	
    	//index of the first "
    	idxFirstQuote = newElement.indexOf("\"", idxValSt);
    	
    	//index of the second "
    	idxSecondQuote = newElement.indexOf("\"", idxFirstQuote + 1);
    	
    	//get the substring till the first quote
    	subStr1 = newElement.substring(0, idxFirstQuote + 1);
    	
    	//get the substring from the second quote to the end of the string
    	subStr2 = newElement.substring(idxSecondQuote);
    	
    	//recreate the entire field html
    	newElement = subStr1 + value + subStr2;
    	return newElement;
    }
    
    public static String getDataProcessorRule( Context context, String dpId, org.w3c.dom.Document xmlDoc, String contentTableTag)  {
    	String instanceString = null;
    	  
    	try {
    		Node dataprossorRule = (Node)init_dataProcessor(xmlDoc, dpId);
    		  
    		// A rule with no child gives an empty root tag, for example "<Table></Table>" for tag
    		// "Table".
    		if( null == dataprossorRule.getFirstChild() ) {
    			CDATASection cs = xmlDoc.createCDATASection("<"+contentTableTag+"></"+contentTableTag+">");
    			instanceString = cs.getData();
    		} else {
    			// Check for existing CDATASection
    			Node child = null;
    			CDATASection rootNodeCDATASection = null;
    			NodeList list = dataprossorRule.getChildNodes();
    			for (int nodeCount = 0; nodeCount < list.getLength(); ++nodeCount) {
    				child = list.item(nodeCount);
    				if (Node.CDATA_SECTION_NODE == child.getNodeType()) {
    					rootNodeCDATASection = (CDATASection) list.item(nodeCount);
    				}
    			}
    			// With children but no CDATA section this throws and the method returns null.
    			instanceString = rootNodeCDATASection.getData();
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}

    	return instanceString;
    }

    public static CDATASection setNodeCDATASection(Node node, String instanceString) throws Exception {
    	CDATASection dataprossorRuleCDATASection = null;
    	Node child = null;
    	  
    	// Check for existing CDATASection
    	NodeList list = node.getChildNodes();
    	for (int nodeCount = 0; nodeCount < list.getLength(); ++nodeCount) {
    		child = list.item(nodeCount);
    		if (Node.CDATA_SECTION_NODE == child.getNodeType()) {
    			dataprossorRuleCDATASection = (CDATASection) list.item(nodeCount);
    		}
    	}
    	 
    	// An existing CDATA section is updated; if there are several, the last one is used.
    	if (dataprossorRuleCDATASection == null) {//not found createCDATASection
    		dataprossorRuleCDATASection = node.getOwnerDocument().createCDATASection(instanceString);
    		node.appendChild(dataprossorRuleCDATASection);
    	}
    	// Set CDATASection
    	dataprossorRuleCDATASection.setNodeValue(instanceString);
    	return dataprossorRuleCDATASection;
    }

    public static String getNodeCDATASectionText(Node node) throws Exception {
    	String rootNodeCDATASectionString = null;
    	  
    	CDATASection rootNodeCDATASection = null;
    	Node child = null;
    	// Find the first CDATASection
    	NodeList list = node.getChildNodes();
    	for (int nodeCount = 0; nodeCount < list.getLength(); ++nodeCount) {
    		child = list.item(nodeCount);
    		if (Node.CDATA_SECTION_NODE == child.getNodeType()) {
    			rootNodeCDATASection = (CDATASection) list.item(nodeCount);
    	        break;
    		}
    	}
    	if (rootNodeCDATASection != null) {
    		rootNodeCDATASectionString = ((CDATASection)rootNodeCDATASection).getData();
    	}
    	return rootNodeCDATASectionString;
    }

    public static Node createPropertyValueCDATAElement(org.w3c.dom.Document xmlDocument, String value, HashMap properties) throws Exception{
    	Node property = xmlDocument.createElement("Property");
    	for (String key : (Set<String>)properties.keySet()) {
    		((org.w3c.dom.Element)property).setAttribute(key, (String)properties.get(key));
    	}
    	//Create value node
    	Node valueNode = xmlDocument.createElement("Value");

    	//create data node
    	CDATASection dataNode = xmlDocument.createCDATASection(value);
    	valueNode.appendChild(dataNode);
    	property.appendChild(valueNode);
    	return property;
    }

    public static Node createPropertyValueElement(org.w3c.dom.Document xmlDocument, String value, HashMap properties) throws Exception{
    	Node property = xmlDocument.createElement("Property");
    	for (String key : (Set<String>)properties.keySet()) {
    		((org.w3c.dom.Element)property).setAttribute(key, (String)properties.get(key));
    	}
        //Create value node
        org.w3c.dom.Element valueNode = xmlDocument.createElement("Value");

    	W3CUtil.setTextContent(valueNode, value);
        property.appendChild(valueNode);
    	return property;
    }

    public static void setAttributeOnNode(Node node, String attrName, String attrValue) {
    	try {
    		org.w3c.dom.Document xmlDocument = node.getOwnerDocument();
    		NamedNodeMap map = node.getAttributes();
    		if (map.getNamedItem(attrName) != null) {
    			map.removeNamedItem(attrName);
    		}
    		Node attribute = xmlDocument.createAttribute(attrName);
    		attribute.setNodeValue(attrValue);
    		map.setNamedItem(attribute);
    	} catch (Exception e) {
    	}
    }

    public static void saveDataProcessorRule(Context context, String dataProcessor,
            String instanceString, SIMULATIONS sm, org.w3c.dom.Document xmlDoc)  {
        
    	try {        
            Node dataprossorRule = (Node)init_dataProcessor(xmlDoc, dataProcessor);
            if( null == dataprossorRule.getFirstChild() ) {
                CDATASection cs = xmlDoc.createCDATASection(instanceString);
                dataprossorRule.appendChild(cs);
            } else {
                //find the CDATASection node
                NodeList children = dataprossorRule.getChildNodes();
                Node child = null;
                CDATASection ruleCDATASection = null;
                for (int nodeCount = 0; nodeCount < children.getLength(); ++nodeCount) {
                    child = children.item(nodeCount);
                    if (Node.CDATA_SECTION_NODE == child.getNodeType()) {
                        ruleCDATASection = (CDATASection) children.item(nodeCount);
                    }
                }
                // The rules replace the last CDATA section, and the whole definition is then
                // saved.
                if (ruleCDATASection == null) {
                    ruleCDATASection = xmlDoc.createCDATASection(instanceString);
                } else {
                    ruleCDATASection.replaceWholeText(instanceString);
                }
                dataprossorRule.appendChild(ruleCDATASection);
            }
            W3CUtil.saveXMLIntoAttribute(context, sm, SimulationConstants.ATTRIBUTE_DEFINITION, xmlDoc);
        } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        
    }

    
    
    public static Node init_dataProcessor(org.w3c.dom.Document xmlDoc, String flowItemId) throws Exception{    	
    	NodeList implementationList = xmlDoc.getElementsByTagName("Implementations");
    	// Returns null when the document has no Implementations element.
    	if (null == implementationList.item(0)) {
    		return null;
    	}
    	
        // The flow item id is placed in the XPath without escaping, so a quote in it breaks the
        // expression.
        org.w3c.dom.Element flowItem = W3CUtil.findElement(implementationList.item(0), "Workflow/Children/FlowItem[@id='"+ flowItemId +"']");
        
        org.w3c.dom.Element dataProcessor = W3CUtil.findElement(flowItem, "StepConfig/Properties/Property[@name='rules']/Value");
        
       
        if( dataProcessor == null ) {
        	
            org.w3c.dom.Element properties = W3CUtil.findElement(flowItem, "StepConfig/Properties");
            org.w3c.dom.Element stepConfig = W3CUtil.findElement(flowItem, "StepConfig");
            
            if( properties != null ) {
                org.w3c.dom.Element property = xmlDoc.createElement("Property");
                // A missing rules property is created with a root tag named after the step
                // extension: Download gives ExportRules, Upload ImportRules, DeleteContent
                // DeleteRules.
                addAttributeOnNode(xmlDoc, property, "name", "rules");

                dataProcessor = xmlDoc.createElement("Value");
                Node extensionNameNode = stepConfig.getAttributes().getNamedItem("extensionName");
                String dataProcessorName = extensionNameNode.getNodeValue();
                
                if( "com.lanvebex.sma.adapter.Download".equals(dataProcessorName)) {
                	dataProcessorName = "ExportRules";
                } else if( "com.lanvebex.sma.adapter.Upload".equals(dataProcessorName)) {
                	dataProcessorName = "ImportRules";
                } else if( "com.lanvebex.sma.adapter.DeleteContent".equals(dataProcessorName)) {
                	dataProcessorName = "DeleteRules";
                }
                
                // The rules are stored as a CDATA section
                	CDATASection cs = xmlDoc.createCDATASection("<" + dataProcessorName+"></" + dataProcessorName + ">");
                dataProcessor.appendChild(cs);
                
                property.appendChild(dataProcessor);

                properties.appendChild(property);
            }
        }
        
        return dataProcessor;
                
    }
    
    public static String getAllDataProcessorRule(Context context, org.w3c.dom.Document xmlDoc, String tagName) throws Exception {

        String rules = tagName ;
        String xmlValue = "";
        StringBuffer newRulesXmlStringBuffer = null;
        String newRulesXmlString = "";
        
        // Rule tag names are mapped back to the step extension names used to find the steps.
        if( "ExportRules".equals(rules) ) {
        	rules = "com.lanvebex.sma.adapter.Download";
        } 
        if( "ImportRules".equals(rules) ) {
        	rules = "com.lanvebex.sma.adapter.Upload";
        } 
        if( "DeleteRules".equals(rules) ) {
        	rules = "com.lanvebex.sma.adapter.DeleteContent";
        }
        
        List exportStepConfigs = W3CUtil.findElements(xmlDoc.getElementsByTagName("Implementations").item(0), "Workflow/Children/FlowItem/StepConfig[@extensionName='"+ rules +"']");
   
        String rulesXmlValue = null;
        String dataProcessorName = null;
        org.w3c.dom.Document rulesXml = null;
        String xmlTagName = null;
        
        newRulesXmlStringBuffer = new StringBuffer();
        newRulesXmlStringBuffer.setLength(0);
        
        for( int i = 0; i < exportStepConfigs.size(); i++) {
        	org.w3c.dom.Element dataProcessorRules = (org.w3c.dom.Element) exportStepConfigs.get(i);
        	dataProcessorName =  dataProcessorRules.getParentNode().getAttributes().getNamedItem("name").getNodeValue();
            
        	rulesXml = W3CUtil.loadXml(W3CUtil.getTextContent(W3CUtil.findElement(dataProcessorRules, "./Properties/Property[@name='rules']/Value")));
        	xmlTagName = "." + "/" + tagName + "/Rule";
            List rulesList =  W3CUtil.findElements(rulesXml, xmlTagName);
            
            for( int j = 0; j < rulesList.size(); j++) {
            	org.w3c.dom.Element rule = (org.w3c.dom.Element) rulesList.get(j);
            	// Each rule is tagged with its step name so rules from all steps can be merged
            	// into one document.
            	rule.setAttribute("dataProcessorName", dataProcessorName );
            	String ruleString = W3CUtil.toString(rule, true, false);
            	newRulesXmlStringBuffer.append(ruleString);
            }
        }
        
        rulesXmlValue = newRulesXmlStringBuffer.toString();
        newRulesXmlString = "<" + tagName + ">" + rulesXmlValue + "</" + tagName + ">";
        
        org.w3c.dom.Document finalDoc = W3CUtil.loadXml(newRulesXmlString);
        
        xmlValue = W3CUtil.toString(finalDoc, true, false);    


        return xmlValue;
    }
    
    /**
     * get Data processor step table
     * @param context
     * @param strObjectId
     * @param dpId
     * @param tagName
     * @return
     */
    public static MapList getDataProcessorStepTable(Context context, String strObjectId,  String dpId,  String tagName) throws Exception {      
        SimulationActivity activity = new SimulationActivity();
        activity.setId(strObjectId);

        String xmlStr = getDataProcessorRule(context, dpId , W3CUtil.loadXml(activity.getAttributeDefinition(context)),null);
        if (xmlStr != null && !"".equals(xmlStr)) 
        {
            // getTable is called with an Element and a String, so it returns the rows as a map
            // list sorted by name.
            return getTable(toDocument(xmlStr).getRootElement(), tagName);
        }
        return new MapList();
    }
    /**
     * get Data processor step table element
     * @param context
     * @param strObjectId
     * @param strConnList
     * @param dpId
     * @param tagName
     * @return
     */
    public static Element getDataProcessorStepTableElement(Context context, String strObjectId, String strConnList, String dpId, String tagName) throws Exception {
        SimulationActivity activity = new SimulationActivity();
        activity.setId(strObjectId);
        String xmlStr = getDataProcessorRule(context, dpId , W3CUtil.loadXml(activity.getAttributeDefinition(context)),null);
        Element table = XmlTableUtil.toDocument(xmlStr).getRootElement();
                return table;
     }
   
    public static org.w3c.dom.Element init_oscommand_predefined(org.w3c.dom.Document xmlDoc, String flowItemId, MapList options, boolean insertCommand) throws Exception{
    	org.w3c.dom.Element implementation = W3CUtil.findElement(xmlDoc, "/FlowItem/Implementations/Workflow/Children");
        
    	// A missing PredefinedCommandOptions property is created empty under the step properties.
    	org.w3c.dom.Element predefinedCommandOptions = W3CUtil.findElement(implementation, ".//FlowItem[@id='"+ flowItemId +"']/StepConfig/Properties/Property[@name='PredefinedCommandOptions']/Value");
        if( predefinedCommandOptions == null ) {
            org.w3c.dom.Element properties = W3CUtil.findElement(implementation, ".//FlowItem[@id='"+ flowItemId +"']/StepConfig/Properties");
            org.w3c.dom.Element property = W3CUtil.newElement(properties, "Property");
            Map attributes = new HashMap();
            attributes.put("name", "PredefinedCommandOptions");
            W3CUtil.setAttributes(property, attributes);
            predefinedCommandOptions = W3CUtil.newElement(property, "Value");
        }
        
        // Marks the step as a predefined command; the command text is set only when no options are
        // passed.
        if( insertCommand ) {
            
            org.w3c.dom.Element optionStep = W3CUtil.findElement(implementation, ".//FlowItem[@id='"+ flowItemId +"']");
            
            org.w3c.dom.Element commandTypeValue = W3CUtil.findElement(optionStep,".//Property[@name='commandType']/Value");
            commandTypeValue.setTextContent("PredefinedCommand");
            
            org.w3c.dom.Element commandValue = W3CUtil.findElement(optionStep,".//Property[@name='command']/Value");
            if( options == null )
            {
                commandValue.setTextContent("PredefinedCommand");
            }
                
        }
        return predefinedCommandOptions;
    }
    
    
    
    public static void saveConnectorOptions(Context context,                                         
                                            DomainObject dataProcessorInstance,
                                            String relId,
                                            String stepId,
                                            String relationId) throws Exception {        
        try {
            MapList dataProcessorOptions = new MapList();
            // The flow item id is the third "~"-separated part of the step id, for example "a~b~c"
            // gives "c".
            String flowItemId = (String) FrameworkUtil.split(stepId, "~").get(2);
            dataProcessorOptions = ConnectorUtil.getOptions(context, relId);            
            SimulationActivity activity = new SimulationActivity(dataProcessorInstance.getId(context));
            
            String xmlStr = activity.getAttributeDefinition(context);            
            // An empty definition leaves the step unchanged.
            if ("".equals(xmlStr) || null == xmlStr)
            {
                return ;
            }
            
            org.w3c.dom.Document xmlDoc = W3CUtil.loadXml(xmlStr);
            org.w3c.dom.Element predefinedCommandOptions = init_oscommand_predefined(xmlDoc, flowItemId,  dataProcessorOptions, true);             
                        
            if (predefinedCommandOptions == null) {                
                throw new Exception("No OS Command found!");
            } 
            
            String applicationString = buildOsCommandOptionXMLString(context, xmlDoc, relId,  dataProcessorOptions,  relationId);
            W3CUtil.setTextContent(predefinedCommandOptions, applicationString, true);           
            W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", xmlDoc );
        } catch (Exception e) {
        	throw new Exception( e.getMessage());
        }        
    }
    
    @SuppressWarnings("unchecked")
    public static void addOptionToOSCommand( Context context, String modelId, String stepId, MapList selectedOptions, String optionList[])  throws Exception {
        try{                   
                SimulationActivity activity = new SimulationActivity(modelId);

        org.w3c.dom.Document xmlDoc = null;
        xmlDoc = parseattributeXML(activity.getAttributeDefinition(context));
                
            org.w3c.dom.Element predefinedCommandOptions = init_oscommand_predefined(xmlDoc, stepId, null, false);
            
            org.w3c.dom.Document docP = W3CUtil.loadXml(W3CUtil.getTextContent(predefinedCommandOptions));
            Node valuesNode = W3CUtil.findElement(docP, "/Application/Values");
            for(int i = 0; i < selectedOptions.size(); i++){
                HashMap map = (HashMap) selectedOptions.get(i);
                String strOptionId = (String) map.get("id");
                Boolean bFound = false;
                for(int j = 0; j < optionList.length; j++){
                    // Only selected options listed in optionList are added.
                    if(optionList[j].equals(strOptionId)){
                        bFound = true;
                    }
                }
                if(bFound){
                            org.w3c.dom.Element valueElement = docP.createElement("Value");
                            valueElement.setAttribute("id", (String)map.get("id"));
                            valueElement.setAttribute("value", (String)map.get("defaultValue"));
                            valueElement.setAttribute("name", (String)map.get("name"));
                            valueElement.setAttribute("optionType", (String)map.get("optionType"));
                            valueElement.setAttribute("separator", (String)map.get("separatorValue"));
                            
                            // An option with the same name already present aborts the whole change
                            // before anything is saved.
                            Node existNode = getNodeInDocUsingXPATH(docP, "Application/Values/Value[@name='" + (String)map.get("name") + "']");
                            if( existNode != null ){
                                throw new Exception("Option already exists!");
                            } 
                            valuesNode.appendChild(valueElement);
                }
        }                                                               
        W3CUtil.setTextContent(predefinedCommandOptions, W3CUtil.toString(docP, true, false), true);
        W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", xmlDoc );
        } catch(Exception e){
            throw new Exception(e.toString());
        }
        
    }

    public static String removeOptions(Context context, String modelId, String[] selOptIdList, String flowItemId) throws Exception {
    	
    	String rootNodeCDATASectionString = null;
    	SimulationActivity activity = new SimulationActivity(modelId);
    	org.w3c.dom.Document xmlDoc = parseattributeXML(activity.getAttributeDefinition(context));
    	org.w3c.dom.Element predefinedCommandOptions = init_oscommand_predefined(xmlDoc, flowItemId, null, false);
    	
    	String attrValueStr = W3CUtil.getTextContent(predefinedCommandOptions);
    	org.w3c.dom.Document valueDoc = W3CUtil.loadXml(attrValueStr);

    	List list = W3CUtil.findElements(valueDoc, "/Application/Values/Value");
    	org.w3c.dom.Element parentNode = W3CUtil.findElement(valueDoc, "/Application/Values");
    	org.w3c.dom.Document connectorOptionsDocument =  getOptionFromConnector(context, valueDoc);

    	List optionList = Arrays.asList(selOptIdList);
    		for(Node valNode : (List<Node>) list){
    			String valName = valNode.getAttributes().getNamedItem("name").getNodeValue();
    			if(optionList.contains(valName)) {
    				Node ev = getNodeInDocUsingXPATH(connectorOptionsDocument, "Connector/Options/Option[@name='" + valName + "']");
    				// Required options of the connector cannot be removed; the error comes before
    				// the definition is saved.
    				if( "true".equalsIgnoreCase(ev.getAttributes().getNamedItem("required").getNodeValue())) {
    					String msgKey = "Error.SimConnectorOpt.RequiredCanNotDeletead";
    					String errMsg = SimulationUtil.getI18NString(context, msgKey, "P1", valName);
    					throw new FrameworkException(errMsg);
    				}
    				parentNode.removeChild(valNode);
    			}
    		}
    	 String attributeValueStr = W3CUtil.toString(valueDoc, true, false);
    	 W3CUtil.setTextContent(predefinedCommandOptions, attributeValueStr, true);
    	
    	W3CUtil.saveXMLIntoAttribute(context, activity, SimulationConstants.ATTRIBUTE_DEFINITION, xmlDoc);    	
        return rootNodeCDATASectionString;
    }

    @SuppressWarnings("unchecked")
    public static void saveArgumentValue(Context context, String strObjId, String flowItemId, String optionName, String newOptionValue) throws Exception{
        SimulationActivity activity = new SimulationActivity(strObjId);
        
        org.w3c.dom.Document xmlDoc = parseattributeXML(activity.getAttributeDefinition(context));

        org.w3c.dom.Element predefinedCommandOptions = init_oscommand_predefined(xmlDoc, flowItemId, null, false);

        
        org.w3c.dom.Document docP = parseattributeXML(W3CUtil.getTextContent(predefinedCommandOptions));
        
        org.w3c.dom.Element optionNode = W3CUtil.findElement(docP, "/Application/Values/Value[@name='"+ optionName +"']");
        
        if( optionNode == null) throw new Exception("Option does not exist!");
        org.w3c.dom.Document docDef = null;

        docDef = getOptionFromConnector(context, docP);

        NamedNodeMap attrs = optionNode.getAttributes();
        
        Node optionDefn = getNodeInDocUsingXPATH(docDef, "Connector/Options/Option[@name='" + attrs.getNamedItem("name").getNodeValue() + "']");
        
        Node choicesNode = getNodeInDocUsingXPATH(optionDefn, "Option[@name='" + attrs.getNamedItem("name").getNodeValue() + "']/Choices");
        
        String choicesValueStr = (choicesNode != null ? choicesNode.getTextContent() : "");
        
        // When the connector defines choices, the new value must exactly match one
        // newline-separated choice.
        if(choicesValueStr.isEmpty() == false){
           
            String[] choices = choicesValueStr.split("\n");
            List lstChoices = (List) Arrays.asList(choices);
            if(!lstChoices.contains(newOptionValue)){
            	String msgKey = "Error.SimConnectorOpt.DefaultNotFound";
            	String errMsg = SimulationUtil.getI18NString(context, msgKey);
            	throw new FrameworkException(errMsg);
            }
        }

        String optionType = optionDefn.getAttributes().getNamedItem("optionType").getNodeValue();
        
                
        if(optionNode != null){
            modifyAttributeofNode(optionNode, "value", newOptionValue);
        }
        
        W3CUtil.setTextContent(predefinedCommandOptions, W3CUtil.toString(docP, true, false), true);
        W3CUtil.saveXMLIntoAttribute(context, activity, SimulationConstants.ATTRIBUTE_DEFINITION, xmlDoc );
        
    }
    
    public static MapList getOSCommandOptionsTable(Context context, String strConnnId, String stepId) throws Exception {
        String strTemp = null;
        Node valuesNode = null;
        MapList table = new MapList();
        Map row = null;
        
        org.w3c.dom.Document xmlDoc = parseattributeXML(new SimulationActivity(strConnnId).getAttributeDefinition(context));
        valuesNode = init_oscommand_predefined(xmlDoc,  stepId,  null, false);
        if (valuesNode == null) return table;
        
        strTemp = valuesNode.getTextContent();
        // A missing or empty options value, including a literal pair of quotes, gives an empty
        // table.
        if(strTemp == null || "\"\"".equals(strTemp) || "".equals(strTemp)) return table;
        org.w3c.dom.Document docDef = null;
        
        if(strTemp != null && strTemp.length() > 0){
            org.w3c.dom.Document docValues = parseattributeXML(strTemp);
            List values = W3CUtil.findElements(docValues, "/Application/Values/Value");
            HashMap allValuesMap = new HashMap();
            for(Node valueNode :(List<Node>) values){
                allValuesMap.put(valueNode.getAttributes().getNamedItem("id").getNodeValue(), valueNode);
            }

            docDef = getOptionFromConnector(context, docValues);      
            if(docDef == null || "".equals(docDef)) return table;
            
            // Rows follow the connector option order and only options that have a stored value
            // appear.
            for(Node option : W3CUtil.findElements(docDef, "Connector/Options/Option")){
                NamedNodeMap optionAttrs = option.getAttributes();
                Node val = (Node) allValuesMap.get(optionAttrs.getNamedItem("id").getNodeValue());
                if(val != null){
                    NamedNodeMap optionValAttrs = val.getAttributes();
                    row  = new HashMap();
                    String strOptionName = (String)optionValAttrs.getNamedItem("name").getNodeValue();
                    row.put("name", strOptionName);
                    row.put("value", optionValAttrs.getNamedItem("value").getNodeValue());
                    row.put("id", optionValAttrs.getNamedItem("name").getNodeValue());
                    row.put("osValueId", optionValAttrs.getNamedItem("id").getNodeValue());
                    row.put("optionType", optionAttrs.getNamedItem("optionType").getNodeValue());
                    row.put("required", (String)optionAttrs.getNamedItem("required").getNodeValue());
                    row.put("content", W3CUtil.getFirstLevelTextContent(option));
                    // Add the choices if the option defines them
                                                 
                    Node onChoice = getNodeInDocUsingXPATH(option,"Option[@name='" + strOptionName + "']/Choices");
                                                                
                    if(onChoice != null ){
                          row.put("Choices", onChoice.getTextContent());
                    }
                    table.add(row);              
                }
            }
        }
        
        return table;
    }
    
    
    
    private static String buildOsCommandOptionXMLString(Context context, org.w3c.dom.Document docP, 
    		String connId, MapList values, String relId ) throws Exception {
    	Node applicationNode = docP.createElement("Application");        
        Node valuesNode = docP.createElement("Values");
        //Get con basic info
        StringList l = new StringList();
        l.addElement("type");
        l.addElement("name");
        l.addElement("revision");
        l.addElement("attribute[Application Name]");
        l.addElement("attribute[Application Version]");
        Hashtable info = (Hashtable)new DomainObject(connId).getInfo(context,l);
        addAttributeOnNode(docP, applicationNode, "type", (String)info.get("type"));
        addAttributeOnNode(docP, applicationNode, "name", (String)info.get("name"));
        addAttributeOnNode(docP, applicationNode, "revision", (String)info.get("revision"));
        addAttributeOnNode(docP, applicationNode, "appName", (String)info.get("attribute[Application Name]"));
        addAttributeOnNode(docP, applicationNode, "appVersion", (String)info.get("attribute[Application Version]"));
        
        if( relId != null && relId.length() > 0 ) {
            addAttributeOnNode(docP, applicationNode, "relationId", relId);
        }
        
        applicationNode.appendChild(valuesNode);
        
        // Only required options are added to the connector option definition
        HashMap option = null;
        Iterator it = values.iterator();
        while(it.hasNext()){
            option = (HashMap) it.next();
            
            // Only required options are written; options marked "false" are skipped.
            if("false".equalsIgnoreCase((String)option.get("required"))) continue; //ignore the no required option
            Node newValueNode =  docP.createElement("Value");
            
            ((org.w3c.dom.Element) newValueNode).setAttribute("id", (String) option.get("id"));
            ((org.w3c.dom.Element) newValueNode).setAttribute("value", (String) option.get("defaultValue"));
            ((org.w3c.dom.Element) newValueNode).setAttribute("name", (String) option.get("name"));
            ((org.w3c.dom.Element) newValueNode).setAttribute("optionType",(String)  option.get("optionType"));
            ((org.w3c.dom.Element) newValueNode).setAttribute("separator", (String) option.get("separatorValue"));
            
            valuesNode.appendChild(newValueNode);            
        }
        
        return W3CUtil.toString(applicationNode, true, false);
        
    }
    
    public static void addAttributeOnNode(org.w3c.dom.Document xmlDoc, Node node, String attrName, String attrValue){
        try {            
            NamedNodeMap map = node.getAttributes();
            org.w3c.dom.Attr attribute = xmlDoc.createAttribute(attrName);
            attribute.setNodeValue(attrValue);
            map.setNamedItem(attribute);
        } catch (Exception e) {        

        }
    }

    

    /**
     * Get the specified table as a map list of row maps.
     * Each row is a map of the name value pairs for each attribute
     * in the row XML element.
     *
     * @param context the eMatrix context
     * @param nodeId the id of the object whose attribute is to be retrieved
     * @param xmlDocName the name of the attribute containing the Document
     * @param tableTag the tag name for the table within the document
     * @param sort the sort flag
     * @return the table as a MapList.
     */
    public static MapList getTable(Context context, String nodeId,
            String xmlDocName,
            String tableTag,
            String sort)
                    throws Exception {
        if( xmlDocName == null || xmlDocName.length() == 0 ) {
            throw new IllegalArgumentException("Missing parameter: xmlAttribute" );
        }
        if (tableTag == null || tableTag.length() == 0) {
            throw new IllegalArgumentException("Missing parameter: xmlTableTag");
        }

	    Document doc = XmlTableUtil.getDocument(context, nodeId, xmlDocName );
	    Element table = XmlTableUtil.getTable(doc,tableTag);
	    return getTable(table, sort);
	}

    /**
     * Get the table as a MapList.
     *
     * @param table the table element
     * @param sort the sort flag: "true" keeps the order, otherwise the rows are sorted by name
     * @return the table as a MapList.
     */
    public static MapList getTable(Element table, String sort) {
        MapList contentTableList = getTableObjectList(table);
        // Any sort flag other than "true" (including null) sorts rows by name ascending.
        if (!"true".equalsIgnoreCase(sort)) {
            contentTableList.sort("name", "ascending", "string");
        }
        return contentTableList;
    }

    public static Node getNodeInDocUsingXPATH(Node doc, String inputNodeXPath) throws Exception{
        Node retNode = null;
        XPath xpath = XPathFactory.newInstance().newXPath();
        // The path is prefixed with "//", so it matches anywhere in the document, not only below
        // the given node.
        XPathExpression expr = xpath.compile("//" + inputNodeXPath);
        retNode = (Node) expr.evaluate(doc, XPathConstants.NODE);

        return retNode;
    }

    public static NodeList getNodeListInDocUsingXPATH(Node doc, String inputNodeXPath) throws Exception{
        NodeList retNode = null;
        XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression expr = xpath.compile("//" + inputNodeXPath);
        retNode = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

        return retNode;
    }

    public static Node getChildNode(NodeList programList, String attrName, String attrVal, Boolean booNode) {
    	Node valNode = null, programNode;
		int programCnt = programList.getLength();
		
		for (int i =0; i < programCnt; i++) {
			programNode = programList.item(i);
			NamedNodeMap attrMap = programNode.getAttributes();
			
			if(attrMap != null) {
				// Every node with attributes must have attrName, otherwise this throws
				// NullPointerException.
				String nodeValue = attrMap.getNamedItem(attrName).getNodeValue();
				if(attrVal.equals(nodeValue)) {
					// booNode selects the matching node itself; otherwise its first child is
					// returned.
					if (booNode)
						valNode = programNode;
					else
						valNode = programNode.getFirstChild();
					break;
				}
			}
		}
		return valNode;
    }
    
    
    
    public static org.w3c.dom.Document parseattributeXML(String strAttributeDef) throws IOException, ParserConfigurationException, SAXException {
    	InputSource inputSource = new InputSource(new StringReader(strAttributeDef));
    	DocumentBuilder documentBuilder = W3CUtil.getDocumentBuilder();
    	org.w3c.dom.Document xmlDoc = documentBuilder.parse(inputSource);
    	return xmlDoc;
    }
    
    public static org.w3c.dom.Document parseInputStream(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        InputSource source = new InputSource(in);
        DocumentBuilder parser = W3CUtil.getDocumentBuilder();
        org.w3c.dom.Document doc = parser.parse(source);
        return doc;
    }
    
    protected static void modifyAttributeofNode(Node node, String attributeName, String newValue){
        try {
            node.getAttributes().getNamedItem(attributeName).setNodeValue(newValue);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    protected static void modifyActionsPluginNameNode(Node node, String conProperty, String matchProperty){
        try {
            // A new shared id links the action's plugin property and its match property; both
            // CDATA values are updated with it.
            String strNewId = "TPF" + UUID.randomUUID().toString();
            Node connectorProperty = getNodeInDocUsingXPATH(node, "Properties/Property[@name='" + conProperty + "']/Value");
            CDATASection cs = null;
            NodeList list = connectorProperty.getChildNodes();
            for (int nodeCount = 0; nodeCount < list.getLength(); ++nodeCount) {
                    Node child = list.item(nodeCount);
                    int type = child.getNodeType();
                    if (Node.CDATA_SECTION_NODE == type) {
                            cs = (CDATASection) list.item(nodeCount);
                            cs.setData("instantiatePI|" + strNewId);
                    }
            }
            
            connectorProperty = getNodeInDocUsingXPATH(node, "ChildConfigurations/Configuration/Properties/Property[@name='" + matchProperty + "']/Value");
            cs = null;
            list = connectorProperty.getChildNodes();
            for (int nodeCount = 0; nodeCount < list.getLength(); ++nodeCount) {
                    Node child = list.item(nodeCount);
                    int type = child.getNodeType();
                    if (Node.CDATA_SECTION_NODE == type) {
                            cs = (CDATASection) list.item(nodeCount);
                            cs.setData(strNewId);
                    }
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    /**
     * Find the attribute value as a table and create a MapList mapping to the table rows.
     *
     * @param context the eMatrix Context object
     * @param nodeId the object id
     * @param xmlDocName the attribute name: xmlAttribute
     * @param xmlTableTag table node: xmlTableTag
     * @param sort the sort flag
     * @return MapList
     * @throws Exception
     */
    public static MapList findTable(  Context context, String nodeId, String xmlDocName, 
            String xmlTableTag, String sort) throws Exception
    {
        Element rootNode = XmlTableUtil.findElement(context, nodeId, xmlDocName, xmlTableTag );
        return getTable(rootNode, sort);
    }
    
    
    public static Element findElement(Context context, String nodeId, String xmlDocName, String tagName)
    throws Exception   {

        if( xmlDocName == null || xmlDocName.length() == 0 ) {
            throw new IllegalArgumentException("Missing parameter: xmlAttribute");
        }
        if (tagName == null || tagName.length() == 0) {
            throw new IllegalArgumentException("Missing parameter: xmlTableTag");
        }
        
        Document doc = XmlTableUtil.getDocument(context, nodeId, xmlDocName);
        return findElement( doc, tagName );
    }
    
   /**
    * Find the named element within the document.
    * The method returns null if the element could not be found.
    *
    * @param doc the document
    * @param tagName the tag name
    * @return the element if found
    */
   public static Element findElement(Document doc, String tagName) {
       Element elem = null;
       Element root = doc.getRootElement();
       if (root != null) {
           elem = findElement(root, tagName);
       }
       return elem;
   }

   /**
    * Search for and return the child element with the given name taken
    * from the specified parent element. This method performs a
    * recursive search.
    *
    * @param parent the parent element
    * @param tagName the tag name for element
    * @return the element if found, otherwise null
    */
   @SuppressWarnings("unchecked")
   public static Element findElement(Element parent, String tagName)
       throws NullPointerException {
       Element elem = null;
       Iterator children = parent.getChildren().iterator();
       // Depth-first search; the first match in document order wins.
       while (elem == null && children.hasNext()) {
           Element child = (Element)children.next();
           if (tagName.equals(child.getName())) {
               elem = child;
           } else {
               // Do a deep search if this is not the element
               elem = findElement(child, tagName);
           }
       }
       return elem;
   }
    
    
   /**
    * Get the names and ids of the workflow steps of an activity.
    * @param context
    * @param activityId
    * @param selectedConfiguredString
    * @param filterSteps only return steps with the given extension name
    * @param stepsExtensionName
    * @return map with "NameList" and "IdList"
    */
   public static HashMap getStep(Context context, String activityId, String selectedConfiguredString, Boolean filterSteps, String stepsExtensionName) {
        HashMap returnMap = null;
        StringList nameList = new StringList();
        try {

            org.w3c.dom.Document xmlDoc = null;
            SimulationActivity activity = new SimulationActivity();
            activity.setId(activityId);
            xmlDoc = parseattributeXML(activity.getAttributeDefinition(context));

            NodeList programList = XmlTableUtil.getNodeListInDocUsingXPATH(xmlDoc.getFirstChild(), "FlowItem/Implementations/Workflow/Children/FlowItem");
            
            returnMap = populateSteps(context, programList, filterSteps, stepsExtensionName, nameList);
           
            
        } catch (Exception ex) {
            System.out.println("ERROR : Parsing Definition XML failed");
            ex.printStackTrace();
            return new HashMap();
        }
        
        return returnMap;

    }
   
   

    private static HashMap populateSteps(Context context, NodeList programList, Boolean filterSteps, String stepsExtensionName, StringList nameList) throws Exception
    {
        Node programNode = null, nodeAttr = null;
       
        StringList configuredStepNameList = new StringList();
        StringList configuredStepIdList = new StringList();
        HashMap returnMap = new HashMap();
        
        for (int i =0; i < programList.getLength(); i++) {
            programNode = programList.item(i);
            if( filterSteps )
            {
                // The extension name is read from the first child, or from its next sibling when
                // the first child has none, such as a text node.
                String extensionName = getNodeAttribute("extensionName", programNode.getFirstChild().getAttributes());
                if("".equals(extensionName) || null == extensionName)
                {
                    extensionName = getNodeAttribute("extensionName", programNode.getFirstChild().getNextSibling().getAttributes());
                }
                
                if (stepsExtensionName.equals(extensionName)) {
                    NamedNodeMap stepAttrs = programNode.getAttributes();
                    configuredStepNameList.addElement(getNodeAttribute("name", stepAttrs));
                    configuredStepIdList.addElement(getNodeAttribute("id", stepAttrs));
                }
            }
            else
            {
                // Without filtering, names and ids are both the local node names.
                configuredStepNameList.addElement(programNode.getLocalName());
                configuredStepIdList.addElement(programNode.getLocalName());
            }
            returnMap.put("NameList", configuredStepNameList);
            returnMap.put("IdList", configuredStepIdList);
        }
        
        return returnMap;       
    }
    
    private static String getNodeAttribute(String strTagName, NamedNodeMap attrMap) {
        try{
            if(attrMap == null) {
                return "";
            } else {
                Node nodeName = attrMap.getNamedItem(strTagName);
                if (nodeName == null) {
                    return "";
                } else {
                    return nodeName.getNodeValue();
                }
            }
        } catch(Exception ex) {
        	System.out.println("ERROR : failed getting attribute on node");
            ex.printStackTrace();
        	return "";
        }
    }

    
    /**
     * Get the job log of a job (or of the latest job of a simulation) as a table.
     *
     * @param context the eMatrix context object
     * @param objectId the job or simulation Id
     * @param fileName the end of the name of the log file
     * @return the log entries
    */
   public static MapList getJobLogTable(Context context,
                                        String objectId, String fileName)
       throws Exception
   {
       String SCHEMA_SIMULATION = SimulationUtil.getSchemaProperty(context, "type_SIMULATIONS");
       MapList jobLog = new MapList();
       if ( objectId != null) {
           DomainObject dmo = new DomainObject(objectId);
           boolean isSimulation = dmo.isKindOf(context, SCHEMA_SIMULATION);

           // if simulation id is provided, get the most recent job Id
           if (isSimulation)
           {
               SIMULATIONS simObject = new SIMULATIONS(objectId);
               SimulationJob simulationJob = simObject.getJob(context);
               if (simulationJob != null) {
                   objectId = simulationJob.getId(context);
               }
               else {
                   // A simulation without a job leaves the job id null.
                   objectId = null;
               }
           }

               SimulationJob job = new SimulationJob(objectId);
               // get the status of job before trying to checkout the file
               boolean isJobOpen = job.isOpen();
               boolean transActiveStatus = context.isTransactionActive();
               try {
            	   // A pending transaction on a closed job is committed before checkout and
            	   // restarted in finally.
            	   if(!isJobOpen&&transActiveStatus){
            		   context.commit();
            	   }
                   return getJobLogMapList(context,job, fileName);
               } catch(Exception ex) {
                   ex.printStackTrace();
               }
               finally {
                   if (!isJobOpen && transActiveStatus)
                       context.start(false);
               }
       }

       return jobLog;
   }

   /**
    * Get the contents of the specified log file
    *
    * @param context the eMatrix Context object
    * @param job the job object
    * @param fileName the file name
    * @return the log contents
    */
   private static MapList getJobLogMapList(Context context, SimulationJob job, String fileName)
       throws Exception
   {
       String fileContent = "";
       FileList files = new FileList();
       Iterator itrFiles = null;
       MapList descriptor = new MapList();

           files = job.getFiles(context);
           itrFiles = files.iterator();
           while (itrFiles.hasNext()) {
               File file = (File) itrFiles.next();
               // Files are matched by name ending; when several match, only the last one parsed is
               // returned.
               if(file.getName().endsWith(fileName)){
                   fileContent = fileContent(context, file, job);
                   // when searching for summary file, look for result by default
                   if(!fileName.contains("model.xml") && fileName.endsWith("summary")) {
                       fileName ="result";
                   }
                   descriptor = JobDescriptor.getJobLogData(fileContent, fileName);
               }
           }

       return descriptor;
   }

   /**
    * Returns file content using input stream.
    * @param context the eMatrix Context object
    * @param file the file object
    * @param job the job object
    * @return file content as a string
    */
   public static String fileContent(Context context, File file, SimulationJob job)
       throws Exception
   {
       String fileContent = "";
       ByteArrayOutputStream buffer = new ByteArrayOutputStream();

       try{
           boolean lock = false;
           job.checkoutFile(context, lock, file.getFormat(), file.getName(), buffer);
           fileContent = buffer.toString();
       }catch (Exception ex) {
           fileContent = "";
       }

       return fileContent;
   }

   /**
    * Get the data for a column from the job log table.
    *
    * @param context the eMatrix context object
    * @param args the parameter map containing
    *   "objectList" the table MapList
    *   "columnMap" the columnMap
    * @return the value for each row of the table
    */
   public static StringList getJobLogColumn(Context context, String[] args)
       throws Exception {
       Map paramMap = (Map) JPO.unpackArgs(args);
       MapList objectList = (MapList) paramMap.get("objectList");
       Map columnMap = (Map) paramMap.get("columnMap");
       Map columnDataMap  = (Map)columnMap.get("settings");
       String xmlKey = (String)columnDataMap.get("xmlKey");

       StringList columnValues = new StringList();
       // A null object list returns no values.
       if( null != objectList ) 
       if( xmlKey.equalsIgnoreCase("actId") ){
           for(Iterator it = objectList.iterator(); it.hasNext();)
           {
               Map rowMap =(Map) it.next();
               String actID =(String) rowMap.get(xmlKey);
                      
            if (actID!= null && !"".equalsIgnoreCase(actID) && SimulationUtil.exists(context, actID, true)) {
                actID= new DomainObject(actID).getInfo(context, "attribute[Title]");
            }else {
            	actID = "";
            }
            columnValues.add(actID);
           }            
       } else if( xmlKey.equalsIgnoreCase("compId") ){
            for(Iterator it = objectList.iterator(); it.hasNext();)
            {
            	Map rowMap =(Map) it.next();                
                String isStep = (String) rowMap.get("isStep");
                if (isStep!= null && !"".equalsIgnoreCase(isStep) && "true".equalsIgnoreCase(isStep)) {
                	String value = (String)rowMap.get("CompPath");
                	// The step name is the last dot-separated part of CompPath, for example
                	// "a.b.c" gives "c".
                	String values[] = value.split("\\.");
                	columnValues.add(values[values.length-1]);
                }else {
                	columnValues.add("");
                }
            }
        } else if( xmlKey.equalsIgnoreCase("Time")){
               for(Iterator it = objectList.iterator(); it.hasNext();)
               {
                 Map rowMap =(Map) it.next();
                 String timeMillis = (String)rowMap.get("timeMillis");
                 String serverTimeStampMillis = (String) DateUtil.formatTimestampForExecution( context, timeMillis);
                 String dateValue = DateUtil.formatServerDate(context, serverTimeStampMillis);
                 columnValues.add(dateValue);
             }
            }else if( xmlKey.equalsIgnoreCase("Severity")){
                for(Iterator it = objectList.iterator(); it.hasNext();)
                {
                  Map rowMap =(Map) it.next();
               String severity = (String)rowMap.get("severity");
              // Rows without a severity add no value, so the list can be shorter than the rows.
              if( null != severity){
                 if( severity.equalsIgnoreCase("Error") ){
                     severity = "<img src='../simulationcentral/images/I_SMAWflJobLogError.png' title='"+severity+"' alt='"+severity+"'/>";
                   }else if( severity.equalsIgnoreCase("Warning") ){
                      severity = "<img src='../simulationcentral/images/I_SMAWflJobLogWarning.png' title='"+severity+"' alt='"+severity+"' />";
                    }else if( severity.equalsIgnoreCase("Information") ){
                      severity = "<img src='../simulationcentral/images/I_SMAWflJobLogInfo.png' title='"+severity+"' alt='"+severity+"' />";
                    }else if( severity.equalsIgnoreCase("Debug") ){
                      severity = "<img src='../simulationcentral/images/I_SMAWflJobLogDebug.png' title='"+severity+"' alt='"+severity+"' />";
                    }else if( severity.equalsIgnoreCase("Syserror") ){
                      severity = "<img src='../simulationcentral/images/I_SMAWflJobLogSysError.png' title='"+severity+"' alt='"+severity+"' />";
                    }
                 columnValues.add(severity);
                }
              }
           } else {
                for(Iterator it = objectList.iterator(); it.hasNext();)
                {
                    Map rowMap =(Map) it.next();
                    columnValues.add((String)rowMap.get(xmlKey));
                }
            }

       return columnValues;
   }

   
    public static org.w3c.dom.Document getOptionFromConnector(Context context, org.w3c.dom.Document document) throws Exception {
        
        org.w3c.dom.Element appRoot = W3CUtil.findElement(document, "/Application");
        NamedNodeMap attr = appRoot.getAttributes();
        
        String name = attr.getNamedItem("name").getNodeValue();
        String revision = attr.getNamedItem("revision").getNodeValue();
        
        String CONNECT_TYPE_CONNECTOR = SimulationUtil.getSchemaProperty(context, "type_SimulationConnector");
        String DEFINITION_DEF = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
        
        StringList selectable = new StringList();
        selectable.add("attribute[" + DEFINITION_DEF + "]");
        selectable.add("id");
        
        
        MapList resultMapList = null;
        try {
            // The connector is found by name prefix and revision in all vaults; only the first
            // result is used.
            resultMapList = DomainObject.findObjects(context,
                    CONNECT_TYPE_CONNECTOR,
                    name + "*", // Fetch the Connector with fuzzy matching on the name
                    revision,
                    "*", //Searches through all vaults
                    null,
                    null,
                    true,
                    selectable);      
        } catch (FrameworkException e) {
            throw new Exception(SimulationUtil.getI18NString(context, "err.api.QueryFailed"), e);
        }
        
        if(resultMapList == null || resultMapList.size() == 0){            
                return null;  
        }
        
        Map connectorDoc = (Map) resultMapList.get(0);
        String docStr = (String)connectorDoc.get("attribute[" + DEFINITION_DEF + "]");
        if(docStr != null && docStr.length() > 0){
            return W3CUtil.loadXml(docStr);
        }else{
            return null;
        }
        
    }

    /**
     * Create a new row from the given map of xml keys to values.
     *
     * @param context the eMatrix context object
     * @param modelId the activity Id
     * @param table the content table
     * @param rowTag the tag name for the new row
     * @param keyName the (optional) tag that uniquely identifies the row
     * @param rowData map of row data
     * @return the new row Id
     */
    public static String createRow(Context context, String modelId, Element table, 
    String rowTag, String keyName, Map<String, String> rowData) throws Exception {
        
        boolean useInternalRowId = (keyName == null);
        SimulationActivity activity = new SimulationActivity();
        if (modelId != null && !"".equals(modelId)) {
            activity.setId(modelId);
        }

        Element row = new Element(rowTag);

        row.setAttribute(XmlTableUtil.ROW_ID, "");
        if( keyName != null ) {
            row.setAttribute(keyName, "");
        }
        
        String value = null;
        boolean	parameterNameFlag = false;
        
        // Map iteration order decides the parameterName and exportDocType handling below.
        for(Iterator iter = rowData.entrySet().iterator(); iter.hasNext();) {
        	
        	Map.Entry entry = (Map.Entry) iter.next();
        	String xmlKey = (String) entry.getKey();
        	value = (String) entry.getValue();
        	
        	if( value == null || value.length() == 0 ) {
        		continue;
        	}
        	
        	if( xmlKey.equals(keyName)) {//If the tag used to detemine the item name, check that the name is unique
                Element prevRow = getRow(table, xmlKey, value);
                if (prevRow != null) {
                        throw new IllegalArgumentException();
                }
                useInternalRowId = true;  // Use given key to identify row rather than internal Id
                    
            }
            if(xmlKey.equals(CONTENT)) {
            	row.setText(value);
            }
            else if( xmlKey.equals("dataHandler")){
                
                    String dfValue = value;
                    if( value != null && value.length() > 0) {
                           DomainObject connDoObject = new DomainObject(value);
                           try {
                                   value = connDoObject.getInfo(context, "physicalid");
                                   dfValue = activity.connectConnector(context, value);
                           } catch(Exception e) {
                                   // skip the connector if it can't be connected
                                   continue;
                           }
                    }
                    row.setAttribute(xmlKey, dfValue);
                    //Code to add connector options to attribute definition
                    Element optionsElement = new Element("Values");
                    row.addContent(optionsElement);
                    ConnectorUtil.addConnectorOptionsToElement( context, optionsElement,value);
                    
            } else if(xmlKey.equals("attributeGroups")) {
                    // Commas are accepted as separators and turned into "; ".
                    String attributeGroups = value.replaceAll(",", "; ");
                    String groups[] = attributeGroups.split("; ");
                    StringBuffer sb = new StringBuffer();
                    
                    for(int i =0; i < groups.length; i++) {
                            String attGroup = groups[i];
                            if( attGroup != null && !"".equals(attGroup)) {
                                    sb.append(activity.createSimulationDataConnection(context, groups[i])).append(";");
                            }
                    }
                    if(sb.length() != 0) {
                            sb.setLength(sb.length() - 1);
                    }
                    row.setAttribute(xmlKey, sb.toString());
                    
            } 
            else if (parameterNameFlag==false && xmlKey.equals("parameterName")){
                    parameterNameFlag = true;
                    row.setAttribute(xmlKey, value);
            }                
            // If the export document type is "Parameter Rule", need to ignore parameterName since we'll be using MQL to Internal Name
            // of the Parameter name selected.
            else if ( true == parameterNameFlag && xmlKey.equals("exportDocType")){                
                    continue;
            }
            else { 
                row.setAttribute(xmlKey, value);
            }
            
        }
        
        // Get the id for the row
        String newRowId = getNextRowId(table);                
        // If we are not using the generated name for the row, create a custom unique name and set the given attribute
        if(!useInternalRowId) {
                String nextTag = rowTag + newRowId;
                while (getRow(table, keyName, nextTag) != null) {
                     newRowId = Integer.toString(Integer.parseInt(newRowId) + 1);
                     nextTag = rowTag + newRowId;                     
                }
                row.setAttribute(keyName, nextTag);
        }
        row.setAttribute(XmlTableUtil.ROW_ID, newRowId);
        table.addContent(row);
        return newRowId;
    }
    
    /**
     * Get an HashMap of all attributes of the the element.
     * @param element the element
     * @return HashMap<String, String>
     */
    public static HashMap<String, String> getAttributesAsMap(final Element element) {
        
        final HashMap<String, String> eleAttrMap = new HashMap<>();
        
        final List<Attribute> eleAttrLs =  element.getAttributes();
        
        eleAttrLs.forEach((final Attribute attribute) -> {
            eleAttrMap.put(attribute.getName(), attribute.getValue());;
        });
        
        return eleAttrMap;
    }
    
    public static List<HashMap<String, String>> getChildrenEleAttrsAsMap(final Element parentEle) {
        final List<HashMap<String, String>> chlEleAttrsList = new ArrayList<>();
        
        final List<Element> chlEleLs = parentEle.getChildren();
        
        chlEleLs.forEach((final Element chlEle) -> {
            chlEleAttrsList.add(getAttributesAsMap(chlEle));
        });
        
        return chlEleAttrsList;
    }
}
