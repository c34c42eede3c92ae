package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.SMASLMXmlSimulationAttributes;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.util.StringList;

public class SimulationAttibutesWUtil implements SimulationConstants {

    /**
     * Get the attribute values.
     *
     * @param context {@link Context}
     * @param inXmlFile input xml stream
     * @return String the serialized result
     * @throws Exception if the operation fails
     */
    public static String getSimulationAttributes(Context context, InputStream inXmlFile) throws Exception {
        // read input xml stream
        SMASLMXmlSimulationAttributes smaSimulationAttribs = SMASLMXmlSimulationAttributes
            .getSimulationAttributesFromXML(inXmlFile);
        Iterator oe = smaSimulationAttribs.getObjectList()
            .iterator();
        boolean hasErrors = false;
        List errorList = new ArrayList();

        while (oe.hasNext()) {
            SMASLMXmlSimulationAttributes.Object e = (SMASLMXmlSimulationAttributes.Object) oe.next();
            String objectId = e.getId();
            String isProcess = e.getIsProcess();

            // VP Level
            if ("true".equalsIgnoreCase(isProcess)) {
                SimulationActivity smaSimulationCmd = new SimulationActivity(objectId);
                String vpId = smaSimulationCmd.getAbsoluteParentSimulationOid(context);
                objectId = (vpId != null && !"".equals(vpId)) ? vpId : objectId;
            }

            DomainObject dobj = DomainObject.newInstance(context, objectId);
            String title = dobj.getInfo(context, "attribute[Title]");
            Map allAttribsMap = dobj.getAttributeDetails(context);

            Iterator ie = e.getAttributeList()
                .iterator();

            while (ie.hasNext()) {
                SMASLMXmlSimulationAttributes.Object.Attribute attr = (SMASLMXmlSimulationAttributes.Object.Attribute) ie
                    .next();
                String attName = attr.getName();
                Map attInfo = (Map) allAttribsMap.get(attName);
                String value;
                String type;
                String multiline;

                if (attInfo != null) {
                    if (!hasErrors) {
                        value = (String) attInfo.get("value");
                        type = (String) attInfo.get("type");
                        multiline = (String) attInfo.get("multiline");

                        // to support retrieving multi value attribute
                        if (value.contains("\u0007")) {
                            String[] attValues = value.split("\u0007");
                            String subString = "";

                            for (int i = 0; i < attValues.length - 1; i++) {
                                subString = subString + attValues[i] + "@@##";
                            }
                            value = subString + attValues[attValues.length - 1];
                        }

                        // changing the date format
                        if (type != null && !"".equals(type) && type.equals("timestamp")) {
                            value = DateUtil.formatTimestamp(context, value);
                        }

                        // In String attributes, changing the multi-lines value
                        if (type != null && !"".equals(type) && (type.equals("string") && multiline.equals("true"))) {
                            value = value.replaceAll("\\n", "\\@\\@\\#\\#\\$\\$");
                        }

                        attr.setType(type);
                        attr.setMultiline(multiline);
                        attr.setValue(value);
                    }
                }
                else {
                    String isBasicProperty = attr.getIsBasicProperty();
                    if (isBasicProperty != null && isBasicProperty.equals(TRUE)) {
                        value = "";
                        try {
                            value = getBasicProperty(context, dobj, attName);
                        }
                        catch (Exception exe) {
                            String errMsg = "";
                            if (exe.getMessage()
                                .equals("Basic.Property.NotSupported")) {
                                errMsg = "Attribute " + "\'" + attName + "\'" + " is not Basic Property";
                            }
                            else {
                                errMsg = exe.getMessage();
                            }
                            SMASLMXmlSimulationAttributes.Error error = new SMASLMXmlSimulationAttributes.Error();
                            error.setMessage(errMsg);
                            errorList.add(error);
                            hasErrors = true;
                            continue;
                        }

                        attr.setType("String");
                        if (attName.toLowerCase()
                            .equals("description")) {
                            attr.setMultiline("true");
                        }
                        else {
                            attr.setMultiline("false");
                        }
                        attr.setValue(value);
                    }
                    else {
                        SMASLMXmlSimulationAttributes.Error error = new SMASLMXmlSimulationAttributes.Error();
                        error.setMessage("Attribute " + "\'" + attName + "\'" + " does not exist in " + "\'" + title + "\'");
                        errorList.add(error);
                        if (!hasErrors) {
                          hasErrors = true;
                        }
                        continue;
                  }
               }               
            }
        }
        if (hasErrors) {
          smaSimulationAttribs.setErrorList(errorList);
          smaSimulationAttribs.setObjectList(new ArrayList());
        }else {
          smaSimulationAttribs.setErrorList(new ArrayList());
        }
       
        return smaSimulationAttribs.toString();
    }

    /**
     * Set the attribute values.
     *
     * @param context {@link Context}
     * @param inXmlFile input xml stream
     * @return String the serialized result
     * @throws Exception if the operation fails
     */
    public static String setSimulationAttributes(Context context, InputStream inXmlFile) throws Exception {
        // read input xml stream
        SMASLMXmlSimulationAttributes smaSimulationAttribs = SMASLMXmlSimulationAttributes
            .getSimulationAttributesFromXML(inXmlFile);
        List errorList = smaSimulationAttribs.getErrorList();
        Iterator oe = smaSimulationAttribs.getObjectList()
            .iterator();
        ContextUtil.startTransaction(context, true);
        boolean hasErrors = false;

        while (oe.hasNext()) {
            try {
                SMASLMXmlSimulationAttributes.Object e = (SMASLMXmlSimulationAttributes.Object) oe.next();
                String id = e.getId();
                String isProcess = e.getIsProcess();

                if ("true".equalsIgnoreCase(isProcess)) {
                    SimulationActivity smaSimulationCmd = new SimulationActivity(id);
                    String vpId = smaSimulationCmd.getAbsoluteParentSimulationOid(context);
                    id = (vpId != null && !"".equals(vpId)) ? vpId : id;
                }

                MapList allAttribsMapList = new MapList();
                DomainObject dobj = new DomainObject(id);
                String title = dobj.getInfo(context, "attribute[Title]");

                if (null == title || title.equals("") || title.isEmpty()) {
                    title = dobj.getInfo(context, "attribute[PLMEntity.V_Name]");
                }

                Map allAttribsMap = dobj.getAttributeDetails(context);

                // Collect the attributes of all attribute groups of the object
                AttributeGroupEntity attGroupEntity = new AttributeGroupEntity(id);
                String[] attGroupNames = attGroupEntity.getAttributeGroupIds(context);
                String attGroupName;

                for (int i = 0, len = attGroupNames.length; i < len; i++) {
                    attGroupName = attGroupNames[i];
                    DomainObject dobjAtt = DomainObject.newInstance(context, attGroupName);
                    MapList attribList = AttributeGroupsUtil.getAttributesTableFromAttributeGroup(context, dobjAtt);

                    for (Object object : attribList) {
                        allAttribsMapList.add(object);
                    }
                }

                AttributeList attributeList = new AttributeList();
                Iterator ie = e.getAttributeList()
                    .iterator();

                while (ie.hasNext()) {
                    String attVal;
                    StringList attValues = new StringList();
                    SMASLMXmlSimulationAttributes.Object.Attribute attr = (SMASLMXmlSimulationAttributes.Object.Attribute) ie
                        .next();

                    String attName = attr.getName();
                    attVal = attr.getValue();
                    String multiLine = attr.getMultiline();
                    String minVal = null;
                    String maxVal = null;
                    String attType = null;
                    String isBasicProperty = attr.getIsBasicProperty();

                    StringList choicesList = new StringList();

                    if (attName.equalsIgnoreCase("description") && isBasicProperty != null
                        && isBasicProperty.equalsIgnoreCase(TRUE) && !hasErrors) {
                        // Update the description field
                        attVal = attVal.replaceAll("\\@\\@\\#\\#\\$\\$", "\n");
                        dobj.setDescription(context, attVal);
                        continue;
                    }
                    else {
                        boolean flag = false;
                        boolean value = false;

                        for (Iterator iterator = allAttribsMapList.iterator(); iterator.hasNext();) {
                            Map attInfo = (Map) iterator.next();
                            if (((String) attInfo.get("name")).equals(attName)) {

                                minVal = (String) attInfo.get("minimum");
                                maxVal = (String) attInfo.get("maximum");
                                attType = (String) attInfo.get("type");
                                choicesList = (StringList) attInfo.get("choicesList");

                                // In String attributes, changing the multi-lines value
                                String multiLineAtt = (String) ((Map) allAttribsMap.get(attName)).get("multiline");
                                if (multiLineAtt != null && multiLineAtt.equals("true")) {
                                    attVal = attVal.replaceAll("\\@\\@\\#\\#\\$\\$", "\n");
                                }

                                flag = true;
                                break;
                            }
                        }

                        if (!flag) {
                            // if map not found check for hard coded attributes/object generic attributes
                            Map object = (Map) allAttribsMap.get(attName);
                            if (object != null) {
                                value = true;
                                flag = true;
                                // In multi-line attributes, changing the multi-lines value
                                if ("true".equals(object.get("multiline"))) {
                                    attVal = attVal.replaceAll("\\@\\@\\#\\#\\$\\$", "\n");
                                }
                                // to support updating multi value attribute
                                for (String part : attVal.split("\\@\\@\\#\\#")) {
                                    attValues.add(part);
                                }
                            }
                            else if (attName.equals("SIMObjSimulationObjectGeneric.V_BatchID") || attName.equals("SIMObjSimulationObjectGeneric.V_HostID")) {
                                String type = dobj.getInfo(context, DomainConstants.SELECT_TYPE);
                                if (dobj.isKindOf(context, "SIMObjSimulationObjectGeneric")) {
                                    value = true;
                                    flag = true;
                                    attValues.add(attVal);
                                }
                            }
                        }

                        if (flag && !value) {
                            // Validate single value attribute
                            AttributeGroupsUtil.validateSingleValAttribute(context, attVal, attType, attName, minVal, maxVal, attValues);

                            // Frame the message if the value is not in select list
                            if (choicesList != null && !choicesList.contains(attVal)) {
                                if (!hasErrors) {
                                    hasErrors = true;
                                }
                                SMASLMXmlSimulationAttributes.Error error = new SMASLMXmlSimulationAttributes.Error();
                                error.setMessage(
                                    "\'" + attVal + "\'" + " is out of range of Attribute " + "'" + attName + "'" + " for " + "'" + title + "'" + " object");
                                errorList.add(error);
                                continue;
                            }
                        }
                        else if (!value) {
                            if (!hasErrors) {
                                hasErrors = true;
                            }
                            SMASLMXmlSimulationAttributes.Error error = new SMASLMXmlSimulationAttributes.Error();
                            error.setMessage(attName + " is not found in " + "'" + title + "'");
                            errorList.add(error);
                            continue;
                        }

                    }

                    // Prepare the attribute list to update the attribute.
                    if (!hasErrors) {
                        AttributeType attrType = new AttributeType(attName);
                        Attribute odAttrib = new Attribute(attrType, attValues);
                        attributeList.addElement(odAttrib);
                    }
                }

                // Update the attribute
                if (!hasErrors) {
                    dobj.setAttributeValues(context, attributeList);
                }
            }
            catch (Exception exe) {
                if (!hasErrors) {
                    hasErrors = true;
                }
                SMASLMXmlSimulationAttributes.Error error = new SMASLMXmlSimulationAttributes.Error();
                error.setMessage(exe.getMessage());
                errorList.add(error);
            }

        }
        if (!hasErrors) {
            ContextUtil.commitTransaction(context);
            smaSimulationAttribs.setErrorList(new ArrayList());
            return smaSimulationAttribs.toString();
        }
        else {
            ContextUtil.abortTransaction(context);
            smaSimulationAttribs.setErrorList(errorList);
            smaSimulationAttribs.setObjectList(new ArrayList());
            throw new Exception(smaSimulationAttribs.toString());
        }
    }

    private static String getBasicProperty(Context context, DomainObject dObj, String prop) throws Exception {
        String value = "";
        switch (prop.toLowerCase()) {
            case "revision":
                value = dObj.getInfo(context, DomainConstants.SELECT_REVISION);
                break;
            case "modified":
                value = dObj.getInfo(context, DomainConstants.SELECT_MODIFIED);
                break;
            case "description":
                value = dObj.getDescription(context);
                value = value.replaceAll("\\n", "\\@\\@\\#\\#\\$\\$");
                break;
            case "policy":
                value = dObj.getInfo(context, DomainConstants.SELECT_POLICY);
                break;
            case "state":
                value = dObj.getInfo(context, DomainConstants.SELECT_CURRENT);
                break;
            case "owner":
                value = dObj.getInfo(context, DomainConstants.SELECT_OWNER);
                break;
            case "collaborative space":
                value = dObj.getInfo(context, "project");
                break;
            case "organization":
                value = dObj.getInfo(context, "organization");
                break;
            case "originator":
                value = dObj.getInfo(context, DomainConstants.SELECT_ORIGINATOR);
                break;
            case "originated":
                value = dObj.getInfo(context, DomainConstants.SELECT_ORIGINATED);
                break;
            case "vault":
                value = dObj.getInfo(context, DomainConstants.SELECT_VAULT);
                break;
            case "name":
                value = dObj.getInfo(context, DomainConstants.SELECT_NAME);
                break;
            default:
                if (SimulationUtil.isVpmObject(context, dObj.getId())) {
                    value = dObj.getAttribute(context, prop)
                        .getValue();
                    break;
                }
                else {
                    throw new Exception("Basic.Property.NotSupported");
                }
        }
        return value;
    }
}
