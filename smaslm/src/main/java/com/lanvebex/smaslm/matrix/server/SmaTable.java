package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Holds table rows as maps in a MapList. Named columns map positional row data to keys, and any
 * extra values are stored under keys of the form "[n]".
 */
public class SmaTable implements SimulationConstants
{
    /*
     * Table Data Model
     */
    // Recognized keys in the data map for each row
    public static final String KEY_OBJECT_ID = "id";            // Object id for businobjects in the row
    /**
     * Set by addRow to the row count before insertion, so rows added through addRow are numbered
     * 0, 1, 2 and so on.
     */
    public static final String KEY_ROW_ID = "rowId";            // Row id in the table values list map.
    public static final String KEY_TYPE_ICON = "icon";          // type icon, or null if not defined
    public static final String KEY_LEVEL = "level";             // relative indent level (numeric string)
    // Non mandatory
    public static final String KEY_TITLE = "title";             // Row Element Name
    public static final String KEY_TITLE_DISPLAY = "title_display";//Row Element Name Localized Display
    public static final String KEY_DATATYPE = "datatype";       //data type for input fields.
    public static final String KEY_VALUETYPE = "valuetype";     //value type for input fields.
    public static final String KEY_VALUE = "value";             // Row Element Value
    public static final String KEY_ACTION = "action";           // Row Action
    public static final String KEY_EDITABLE = "RowEditable";    //Is the Row editable
    public static final String KEY_MODIFIED = "modified";       //Is the Row modified
    public static final String KEY_DESCRIPTION = "description"; //Row Value Description
    public static final String KEY_CHOICES = "choices";         //Row value choice values.
    public static final String KEY_CHOICES_LIST = "choicesList"; //value choice values.
    public static final String KEY_CHOICES_DISPLAY = "choicesDisplayList";  //Row value choice localized display values.

    /*
     * Other Variables
     */
    private MapList tableData;
    private String[] columns;

    /**
     * Constructor - create an SMATable with empty data.
     */
    public SmaTable()
    {
        // Starts with no named columns, so all data passed to addRow is stored under positional
        // keys.
        this(new String[0]);
    }

    /**
     * Creates an SMATable object for data with the specified columns.
     */
    public SmaTable(String... columnIds)
    {
        // A null argument is treated as no columns. The array is copied, so later changes to the
        // caller's array do not affect this table.
        int columnCount = (columnIds!=null) ? columnIds.length : 0;
        columns = new String[columnCount];
        if (columnCount != 0) {
            System.arraycopy(columnIds, 0, columns, 0, columnCount);
        }

        tableData = new MapList();
    }

    /**
     * Create an SMATable with a given data.
     * Note that the returned table's mapList model is the same as the given mapList.
     * @param mapList is the data of the table.
     */
    public SmaTable(MapList mapList)
    {
        // The given MapList is shared, not copied, so changes made through either reference show
        // up in both.
        this.columns = new String[0];
        if (mapList!=null) {
            this.tableData = mapList;
        } else {
            this.tableData = new MapList();
        }
    }

    public int getRowCount()
    {
        return tableData.size();
    }

    public Map getRow(int rowIndex) throws IndexOutOfBoundsException
    {
        return (Map) tableData.get(rowIndex);
    }

    public Object getCellData(int rowIndex, String colKey) throws IndexOutOfBoundsException
    {
        return getData(getRow(rowIndex), colKey);
    }

    /**
     * Row access goes through these two methods, so a subclass can change how cells are read and
     * written.
     */
    protected Object getData(Map row, String key) throws NullPointerException {
        return row.get(key);
    }
    protected Object setData(Map row, String key, Object value) throws NullPointerException {
        return row.put(key, value);
    }

    public List getColumn(String colKey)
    {
        int rc = getRowCount();
        List col = new Vector(rc);
        for (int i=0; i<rc; i++) {
            col.add(getCellData(i, colKey));
        }
        return col;
    }

    public List getHTMLColumnData(Context context, String colKey)
    {
        return getHTMLColumnData(context, colKey, false, false);
    }

    public List getHTMLColumnData(Context context, String colKey, boolean useLevel, boolean useIcon)
    {
        int rc = getRowCount();
        String strType = "emxFramework.Attribute.";
        List col = new Vector(rc);
        StringBuilder htmlSB = new StringBuilder();
        for (int i=0; i<rc; i++) {
            Map row = getRow(i);
            Object val = getData(row, colKey);

            /* If we are in japanese mode and token is an attribute, then output internationalized value */
            String language = context.getLocale().getLanguage();
            // Only in Japanese, the value is looked up as "emxFramework.Attribute." plus the
            // value. If no translation exists the lookup returns the key itself, and the raw value
            // is kept.
            if (((context.getLocale().getLanguage()).equals(Locale.JAPANESE.getLanguage())))
            {
                //It is an object so translate the range value
                String attrName = strType + val;
                String i18NStringValue = UINavigatorUtil.getI18nString(attrName,"emxFrameworkStringResource",language);
                // Is there an equivalent I18n value that exist?
                if (i18NStringValue.equals(attrName))
                {
                    i18NStringValue = (val != null) ? val.toString() : null;
                }
                val = i18NStringValue;
            }

            // The builder is reused for every row and cleared here. A null value therefore yields
            // an empty string, which keeps one entry per row.
            htmlSB.delete(0, htmlSB.length());
            if (val != null) {
                if (useLevel) {
                    int level = 0;
                    try {
                        // The level is a numeric string. If it is missing or malformed it counts
                        // as 0, and levels 0 and 1 get no indent. For example, level 3 gives two
                        // "&nbsp;&nbsp;" pairs.
                        level = Integer.parseInt((String) getData(row, KEY_LEVEL));
                    } catch (Exception e) {
                        // ignore
                    }
                    for (int indent=1; indent<level; indent++) {
                        htmlSB.append("&nbsp;&nbsp;");
                    }
                }
                if (useIcon) {
                    String icon = (String) getData(row, KEY_TYPE_ICON);
                    if (icon != null) {
                        htmlSB.append("<img src=\"").append(StringUtil.htmlEncode(icon)).append("\"/>");
                    } else {
                        // Rows without an icon get a blank of about the same width, so text lines
                        // up with rows that have an icon.
                        htmlSB.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                }
                htmlSB.append(StringUtil.htmlEncode(val.toString()));
                //Convert timestamp in server format to user format
                try {
                    // Timestamp values that start with a digit and contain "/" are reformatted to
                    // the user format. On success this output replaces the indent, icon and
                    // encoded text built above.
                    if("timestamp".equalsIgnoreCase((String)row.get(KEY_DATATYPE))&& val.toString().contains("/") && Character.isDigit(val.toString().charAt(0))) {
                        String executionValue = DateUtil.formatTimestampForExecution(context, val.toString());
                        htmlSB.delete(0, htmlSB.length());
                        String userFormatValue = DateUtil.formatDisplayDateForExecution(context, executionValue);
                        htmlSB.append(userFormatValue);
                    }
                } catch(Exception exp) {
                    // If that conversion fails, Chinese and Japanese locales try a second path
                    // that parses the value with the context locale. If that also fails, the
                    // escaped text built above is kept.
                    if("timestamp".equalsIgnoreCase((String)row.get(KEY_DATATYPE))) {
                        if((context.getLocale().getLanguage()).equals(Locale.CHINESE.getLanguage()) ||
                                ((context.getLocale().getLanguage()).equals(Locale.JAPANESE.getLanguage()))){
                            Map tempMap = new HashMap<Object,Object>();
                            tempMap.put("localeObj", context.getLocale());
                            String dataObj = null;
                            try {
                                dataObj = DateUtil.formatDisplayDateForExecution(context,
                                        DateUtil.formatTimestampForExecution(context,
                                        DateUtil.formatServerDate(context,
                                        DateUtil.parseDate(context, val.toString(), tempMap))));
                            } catch(Exception coe) {
                                dataObj = null;
                            }
                            if(dataObj != null) {
                                htmlSB.delete(0, htmlSB.length());
                                htmlSB.append(dataObj);
                            }
                        }
                    }
                }
            }
            col.add(htmlSB.toString());
        }
        return col;
    }
    /**
     * Renders an edit element for the value of each row. Rows without a data type
     * mark the start of an attribute group and yield an empty string.
     *
     * @param context The ematrix context of the request.
     * @param requestMap The request hashmap, holding the locale under "localeObj".
     * @param fieldMap The field hashmap.
     * @return a list of HTML strings, one per row
     * @throws Exception if the operation fails
     */
    @SuppressWarnings("unchecked")
    public List getHTMLEditableValueColumn(Context context, HashMap requestMap, Map fieldMap)
            throws Exception {

        int rc = getRowCount();
        List col = new Vector(rc);
        // Rows without a datatype open an attribute group. Their object id is kept here and passed
        // with every later multi-value row until the next group row appears.
        String attributeGroupObjId = null;
        Locale locale = (Locale)requestMap.get("localeObj");
        for (int i=0; i<rc; i++) {
            Map row = getRow(i);
            String datatype = (String)getData(row, KEY_DATATYPE);
            String valuetype = (String)getData(row, KEY_VALUETYPE);
            String strRow = "";
            final String attributeValue;
            attributeValue = (String)getData(row, KEY_VALUE);
            final String attributeDBValue = (String)getData(row, "DB_VALUE");
            if (datatype != null) {
                if("singleval".equalsIgnoreCase(valuetype)){
                    String strReturnVal = attributeValue;
                    // In Chinese and Japanese, timestamp rows show the stored "DB_VALUE" when one
                    // is present, instead of the display value.
                    if((attributeDBValue != null) && "timestamp".equals(datatype) && ((locale.getLanguage()).equals(Locale.CHINESE.getLanguage()) || (locale.getLanguage()).equals(Locale.JAPANESE.getLanguage()))) {
                        strReturnVal = attributeDBValue;
                    }

                    strRow = getFormEditElement(context,requestMap,fieldMap,i,datatype,(StringList)getData(row, KEY_CHOICES_LIST),(StringList)getData(row, KEY_CHOICES_DISPLAY),strReturnVal);
                }

                if ("multival".equalsIgnoreCase(valuetype)) {
                    String attributeName = (String) row.get(KEY_OBJECT_ID);
                    StringList attributeChoicesList = (StringList)row.get(KEY_CHOICES_LIST);
                    // These entries are written into the caller's request map and overwrite any
                    // earlier values for each multi-value row.
                    requestMap.put("attributeName", attributeName);
                    requestMap.put("attributeGroupObjId",attributeGroupObjId);
                    strRow = XmlTableUtil.getHTMLElementForMVAttribute(context, requestMap, fieldMap,i,
                              datatype, attributeChoicesList, null, attributeValue, "value");
                }
            } else {
                attributeGroupObjId = (String)getData(row, KEY_OBJECT_ID);
                strRow = "";
            }
            col.add(strRow);
        }
        return col;
    }

    /**
     * Return the complete table data as a MapList.
     */
    public MapList getTableData()
    {
        return tableData;
    }

    /**
     * Add a row to the table with no icon.
     */
    public Map addRow(String id, int level, Object... data)
    {
        return addRow(id, null, level, data);
    }

    /**
     * Add a row to the table, and return the row map
     */
    public Map addRow(String id, String icon, int level, Object... data)
    {
        Map row = new HashMap();
        setData(row, KEY_ROW_ID, Integer.toString(tableData.size()));
        setData(row, KEY_LEVEL, Integer.toString(level));
        if (id != null) {
            setData(row, KEY_OBJECT_ID, id);
        }
        if (icon != null) {
            setData(row, KEY_TYPE_ICON, icon);
        }

        int dataLen = (data!=null) ? data.length : 0;

        int i;

        // Values up to the number of named columns fill those columns in order. Any further value
        // at index i goes to "[i]"; for example, with 2 columns the third value is stored under
        // "[2]".
        int flen = Math.min(dataLen, columns.length);
        for (i=0; i<flen; i++) {
            setData(row, columns[i], data[i]);
        }
        if (i<dataLen) {
            StringBuilder strBuf = new StringBuilder();
            for (; i<dataLen; i++) {
                String columnKey = getPositionalColumnKey(i, strBuf);
                // A positional key that is already set, such as a column literally named "[2]", is
                // not overwritten.
                if (!row.containsKey(columnKey)) {
                    setData(row, columnKey, data[i]);
                }
            }
        }
        tableData.add(row);
        return row;
    }

    public static String getPositionalColumnKey(int index)
    {
        return getPositionalColumnKey(index, new StringBuilder());
    }
    public static String getPositionalColumnKey(int index, StringBuilder strBuf)
    {
        // The shared buffer is cleared first, so a single builder can be reused across calls.
        strBuf.delete(0, strBuf.length()).append('[').append(Integer.toString(index)).append(']');
        return strBuf.toString();
    }

    public static String getFormEditElement(Context context, HashMap requestMap, Map fieldMap, int rowIdValue, String strDataType, StringList choicesList, StringList choicesDisplayList, String value) throws Exception
    {
        return XmlTableUtil.getFormEditElement(context, requestMap, fieldMap,rowIdValue,strDataType, choicesList,choicesDisplayList, value, "");
    }
}
