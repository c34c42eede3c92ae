/*
 * Converts plain values and object query results into the E6W foundation JAXB data model, and
 * gives subclasses shared lookups and validation. Values become FieldValues inside a Dataelement,
 * elements are keyed by name in a DataelementMap, and each map becomes one Datagroup appended to a
 * Datarecord. createDataGroups calls createDataElements once per map, and that method wraps each
 * String value as a one-field element. The remaining helpers read a single selectable from a
 * business object or raise localized user errors.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datarecord;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.StringList;

public class E6WServicesBase implements SimulationConstants {

    /**
     * Builds one element holding one FieldValue per list entry, in list order; an empty list gives
     * an element with no values, so a multi-valued field keeps all its entries side by side.
     */
    protected static Dataelement createDataElement(List<String> strList) {
        Dataelement data = new Dataelement();
        List fieldList = data.getValue();
        for (String str : strList) {
            FieldValue fValue = new FieldValue();

            fValue.setValue(str);
            fieldList.add(fValue);
        }

        return data;
    }

    /**
     * Array counterpart of the list overload; each string becomes its own FieldValue, so {"a","b"}
     * yields an element with two values.
     */
    protected static Dataelement createDataElement(String[] str) {
        Dataelement data = new Dataelement();
        List fieldList = data.getValue();
        for (String s : str) {
            FieldValue fValue = new FieldValue();

            fValue.setValue(s);
            fieldList.add(fValue);
        }

        return data;
    }

    /**
     * Wraps a single display string as a one-value element.
     */
    protected static Dataelement createDataElement(String text) {
        Dataelement data = new Dataelement();

        /* add val to data object */
        List fieldList = data.getValue();
        FieldValue fValue = new FieldValue();

        fValue.setValue(text);
        fieldList.add(fValue);

        return data;
    }

    /**
     * Sets both the shown text and the actual value on the same FieldValue, so a client can
     * display one string while holding the other.
     */
    protected static Dataelement createDataElement(String text, String hdnText) {
        /* using internal or actual value for element-data */
        Dataelement data = new Dataelement();
        List fieldList = data.getValue();
        FieldValue fValue = new FieldValue();
        fValue.setValue(text);
        fValue.setActualValue(hdnText);
        fieldList.add(fValue);

        return data;
    }

    /**
     * Turns one map of selected fields into a name-keyed element map; every key gets an element,
     * even when its value is not a String.
     */
    protected static DataelementMap createDataElements(Map<String, Object> map) {
        Dataelement data = null;
        DataelementMap dataelements = new DataelementMap();
        String strKey = null;
        Object strValue = null;

        Set set = map.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            data = new Dataelement();
            Map.Entry me = (Map.Entry) it.next();
            strKey = (String) me.getKey();
            System.out.println("Key = " + (String) me.getKey() + ", " + "Value = " + me.getValue());
            strValue = me.getValue();
            // Only String values are copied; any other value, including a List, leaves the element
            // empty, so the key is still present but has no field values.
            if (strValue instanceof String) {
                FieldValue fValue = new FieldValue();
                fValue.setValue((String) strValue);
                data.getValue().add(fValue);
            } else if (strValue instanceof List) {
            }

            // The map key becomes the element name.
            dataelements.put(strKey, data);
        }

        return dataelements;
    }

    /**
     * Appends one Datagroup per map to the given record, in MapList iteration order, so each
     * object becomes one row. The return value is only the last group built, or null when the list
     * is empty; callers that need every row must read them from the record.
     */
    public static Datagroup createDataGroups(MapList mapList, Datarecord datarecord) {
        Datagroup datagroup1 = null;

        Map inMap = null;

        DataelementMap dataelements = null;
        Iterator it = mapList.iterator();
        /* one object = one datagroup = one row */
        while (it.hasNext()) {
            inMap = (Map) it.next();
            dataelements = createDataElements(inMap);

            datagroup1 = new Datagroup();
            datagroup1.setDataelements(dataelements);

            datarecord.getDatagroups().add(datagroup1);
        }

        return datagroup1;
    }


    /**
     * Packs the exception message into a group with a single element named "error", giving callers
     * a row they can return in place of data.
     */
    protected static Datagroup createErrorDatagroup(Context context, Exception e) {
        Datagroup datagroupError = new Datagroup();
        DataelementMap dataelementsError = new DataelementMap();

        StringList strList = new StringList();
        // getMessage() may be null, in which case the single field value is null.
        strList.add(e.getMessage());

        dataelementsError.put("error", createDataElement(strList));
        datagroupError.setDataelements(dataelementsError);

        return datagroupError;
    }

    /**
     * Never returns normally; the key is resolved to localized text through the context before it
     * is thrown as a user exception.
     */
    protected static void throwErrorMessage(Context context, String strErrorKey) throws FoundationUserException {
        throw new FoundationUserException(SimulationUtil.getI18NString(context, strErrorKey));
    }

    /**
     * Same as above, with the varargs forwarded to the message lookup for substitution.
     */
    protected static void throwErrorMessage(Context context, String strErrorKey, String... strParms)
            throws FoundationUserException {
        throw new FoundationUserException(SimulationUtil.getI18NString(context, strErrorKey, strParms));
    }

    /**
     * Returns null for a null id without touching the database; otherwise opens the object and
     * delegates to the DomainObject overload.
     */
    protected static String getCEStamp(Context context, String sObjId) throws FrameworkException {
        String sCEStamp = null;
        if (sObjId != null) {
            sCEStamp = getCEStamp(context, DomainObject.newInstance(context, sObjId));
        }
        return (sCEStamp);
    }

    /**
     * Reads the "cestamp" selectable; the getPhysicalId and getBusId pairs below do the same for
     * "physicalid" and "id". A null object gives null.
     */
    protected static String getCEStamp(Context context, DomainObject domObject) throws FrameworkException {
        String sCEStamp = null;
        if (domObject != null)
            sCEStamp = domObject.getInfo(context, "cestamp");

        return (sCEStamp);
    }

    /**
     * Follows the same null-in, null-out rule as getCEStamp.
     */
    protected static String getPhysicalId(Context context, String sObjId) throws FrameworkException {
        String sObjPhyId = null;
        if (sObjId != null) {
            String strQuery = "physicalid";
            sObjPhyId = DomainObject.newInstance(context, sObjId).getInfo(context, strQuery);
        }
        return (sObjPhyId);
    }

    protected static String getPhysicalId(Context context, DomainObject domObject) throws FrameworkException {
        String sObjPhyId = null;
        if (domObject != null) {
            String strQuery = "physicalid";
            sObjPhyId = domObject.getInfo(context, strQuery);
        }

        return (sObjPhyId);
    }

    /**
     * Reads the "id" selectable of the object opened from sObjId; a null input returns null
     * without a lookup.
     */
    protected static String getBusId(Context context, String sObjId) throws FrameworkException {
        String sObjPhyId = null;
        if (sObjId != null) {
            String strQuery = "id";

            sObjPhyId = DomainObject.newInstance(context, sObjId).getInfo(context, strQuery);
        }
        return (sObjPhyId);
    }

    protected static String getBusId(Context context, DomainObject domObject) throws FrameworkException {
        String sObjPhyId = null;
        if (domObject != null) {
            String strQuery = "id";
            sObjPhyId = domObject.getInfo(context, strQuery);
        }

        return (sObjPhyId);
    }

    /* returns the first range value when none is given */
    protected static String validateRangeValue(Context context, String strAttrName, String strAttrVal)
            throws FoundationUserException {
        // Null or empty input is replaced by a default rather than rejected; a non-empty value
        // must appear in the attribute's range list.
        if (strAttrVal == null || strAttrVal.equals("")) {
            StringList eedSupportedStateList = SimulationUtil.getRangeList(context, strAttrName);
            // The default is the first entry of the range list as returned, e.g. ranges [Low,
            // High] give "Low".
            strAttrVal = (String) eedSupportedStateList.get(0);
        } else if (!SimulationUtil.isThisValidRangeValue(context, strAttrName, strAttrVal)) {
            // This call always throws, so the return below is reached only with a default or a
            // validated value; "P1" is paired with the attribute name as the message parameter.
            throwErrorMessage(context, "smaSimulationCentral.e6w.validation.ArgValIsInvalidRangeVal", "P1", strAttrName);
        }

        return (strAttrVal);
    }
}
