package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Provides methods for handling Simulation Data in SLM. The simulation data is the
 * intermediate relationship that holds the link between SLM objects and PLM Business
 * Objects.
 */
public class SimulationDataUtil implements SimulationConstants {
    /**
     * Creates a Simulation Data relationship between an SLM object and a PLM object.
     * @return String - the UUID of the created Simulation Data relationship, or an
     * empty string if no PLM object was given
     */
    public static String setSimutionData(Context context, String slmObjId,
            String plmObjectToConnectIfAny, String connUUIDToUseIfAny) throws Exception {
        DomainObject slmObject = new DomainObject(slmObjId);
        // No relationship is created and no transaction is opened when the PLM id is null or
        // empty, so the caller receives "" rather than a UUID.
        if (plmObjectToConnectIfAny == null || plmObjectToConnectIfAny.equals(""))
            return "";
        // The connect and the UUID attribute are made in one transaction, so a failure between
        // them leaves no connection without a UUID. If an exception is thrown, the transaction is
        // aborted and the exception is rethrown.
        ContextUtil.startTransaction(context, true);
        try {
            DomainRelationship relSimData = slmObject.addToObject(context,
                    new RelationshipType(RELATIONSHIP_SIMULATION_DATA),
                    plmObjectToConnectIfAny);
            String strUUID = "";
            // A UUID supplied by the caller is reused as-is, so the caller is responsible for keeping
            // it unique. Otherwise a fresh random UUID is generated.
            if (connUUIDToUseIfAny != null && !"".equals(connUUIDToUseIfAny))
                strUUID = connUUIDToUseIfAny;
            else
                strUUID = UUID.randomUUID().toString();
            relSimData.setAttributeValue(context, ATTRIBUTE_RELATIONSHIP_UUID, strUUID);
            ContextUtil.commitTransaction(context);
            return strUUID;
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    /**
     * Disconnects the Simulation Data relationship between an SLM object and a PLM
     * object.
     * @return boolean
     */
    public static boolean removeSimutionData(Context context, String slmObjectId,
            String strRelUUID) throws MatrixException {
        String strSimDataRelConnId = SlmUtil.getConnectionIDfromUUID(context,
                slmObjectId, strRelUUID, RELATIONSHIP_SIMULATION_DATA, "*", true);
        DomainObject domObj = new DomainObject();
        domObj.setId(slmObjectId);
        domObj.open(context);
        // When no connection matches the UUID, nothing is disconnected and the method still
        // reports true.
        if (strSimDataRelConnId != null && strSimDataRelConnId.length() > 0) {
            try {
                ContextUtil.startTransaction(context, true);
                DomainRelationship.disconnect(context, strSimDataRelConnId);
                // The SLM object is marked out of date in the same transaction as the disconnect,
                // so both happen together or neither does.
                ImpactUtil.setObjectOutOfDate(context, domObj.getId(context));
                ContextUtil.commitTransaction(context);
                return true;
            } catch (Exception e) {
                ContextUtil.abortTransaction(context);
                return false;
            }
        }
        return true;
    }

    /**
     * @return String - representing the value of the requested object ID of the other
     * end of the simulation data relationship.
     * @deprecated Use {@link #getToSideObjId(Context, String, String)}
     */
    @Deprecated
    public static String getSimulationDataFromUUID(Context context, String slmObjId,
            String strRelUUID) {
        return getToSideObjId(context, slmObjId, strRelUUID);
    }

    /**
     * @return String - representing the value of the requested object ID of the other
     * end of the simulation data relationship.
     */
    public static String getToSideObjId(Context context, String slmObjId,
            String strRelUUID) {
        return SlmUtil.getPLMObjectIDfromUUID(context, slmObjId, strRelUUID,
                RELATIONSHIP_SIMULATION_DATA, null, true);
    }

    /**
     * @return String - representing the value of the requested object ID of the other
     * end of the simulation data relationship.
     */
    public static String getToSideObjId(Context context, DomainObject slmObject,
            String strRelUUID) {
        return SlmUtil.getPLMObjectIDfromUUID(context, slmObject, strRelUUID,
                RELATIONSHIP_SIMULATION_DATA, null, true);
    }

    /**
     * @return String - representing the value of the requested object info of the other
     * end of the simulation data relationship.
     */
    public static Map getToSideObjInfo(Context context, String slmObjId,
            StringList otherSideObjSelectables, String strRelUUID) {
        return SlmUtil.getPLMObjectInfoFromUUID(context, slmObjId, strRelUUID,
                RELATIONSHIP_SIMULATION_DATA, null, otherSideObjSelectables, true);
    }

    /**
     * @deprecated Use
     * {@link #getConnectionId(Context, boolean, String, String)}
     */
    @Deprecated
    public static String getSimDataConnIdUsingRelUUID(Context context,
            boolean andCreateEntryIfNeeded, String slmObjId, String relUUID) {
        return getConnectionId(context, andCreateEntryIfNeeded, slmObjId, relUUID);
    }

    /**
     * This routine is passed a relationship ID of type Simulation Data and will return
     * the connection object id that represents the simData relationship specified.
     * @param context the eMatrix <code>Context</code> object
     * @param andCreateEntryIfNeeded the boolean indicating whether to create cache if
     * entry is not found
     * @param strRelatedBoId String represents the ID of the related object
     * @param strIdFromConnection the Simulation Data connection rel UUID
     * @return String -- the unique plm connection id
     */
    public static String getConnectionId(Context context,
            boolean andCreateEntryIfNeeded, String strRelatedBoId,
            String strIdFromConnection) {
        return SlmUtil.getConnectionIDfromUUID(context, strRelatedBoId,
                strIdFromConnection, RELATIONSHIP_SIMULATION_DATA, "*",
                andCreateEntryIfNeeded);
    }

    @Deprecated
    public static String getSimDataRelFromSimTemplateRel(Context context,
            String fromRelId, String toId) throws Exception {
        String whereFromRel = (new StringBuilder()).append("fromrel.id==")
                .append(fromRelId).append(" && ").append("to.id==").append(toId)
                .toString();
        String cmd = (new StringBuilder())
                .append("query connection type $1 where $2 select $3 $4 dump $5")
                        .toString();
        String out = MqlUtil.mqlCommand(context, cmd, new String[] {
                RELATIONSHIP_SIMULATION_DATA, whereFromRel,
                SELECT_ATTRIBUTE_RELATIONSHIP_UUID, "id[connection]", "," });
        if (out != null && out.trim().length() > 0) {
            // The first field of each line is skipped. The return value joins the next two fields,
            // the UUID and the connection id, as "uuid,connId", and only from the first line.
            String list[] = out.split("\n")[0].split(",");
            String uuid = "";
            // When there is a single line, list.length > 0 is always true, so this check does not
            // guard list[1] or list[2].
            if (list.length > 0)
                uuid = (new StringBuilder()).append(list[1]).append(",")
                        .append(list[2]).toString();
            return uuid;
        }
        return "";
    }

    /**
     * Returns all simData connections from the specified template connection using
     * expand.
     * @param context the eMatrix <code>Context</code> object
     * @param templateRelId the template relationship id
     * @param simDataSelects the list of select expressions for each simData objects to
     * be listed out as a list in a map
     * @param returnMapKeySelect the select expressions to be made it's values keys of
     * the returning map
     * @return a Map containing lists of maps with key as the value of
     * returnMapKeySelect and values as chosen select expressions
     */
    public static HashMap<String, ArrayList<HashMap<String, String>>> getAllSimDataConnsFromGivenConn(
            Context context, String templateRelId, StringList simDataSelects,
            String returnMapKeySelect) throws Exception {
        // Each result key maps to a list, so several connections sharing the same key value are
        // kept together rather than overwritten.
        HashMap<String, ArrayList<HashMap<String, String>>> retVals =
                new HashMap<String, ArrayList<HashMap<String, String>>>();
        // The key select has to be among the requested selects, because the grouping key is read
        // back out of each parsed row.
        if (!simDataSelects.contains(returnMapKeySelect))
            throw new IllegalArgumentException(
                    "returnMapKeySelect should be contained in simDataSelects");
        // Each select is prefixed so that it is evaluated on the Simulation Data connections
        // hanging off the template connection, not on the template connection itself.
        String select = (new StringBuilder()).
                append("frommid[").append(RELATIONSHIP_SIMULATION_DATA).append("].")
                        .toString();
        // Slot 0 holds the connection id, slots 1..n the prefixed selects and the last slot the
        // dump separator. With 2 selects that gives 4 args and a command like "print connection $1
        // select $2 $3 dump $4".
        String args[] = new String[2 + simDataSelects.size()];
        args[0] = templateRelId;
        args[args.length - 1] = ",";
        StringBuilder sbSelectBuff = new StringBuilder("select ");
        int i = 1;
        for (Iterator iterator = simDataSelects.iterator(); iterator.hasNext();) {
            String sel = (String) iterator.next();
            args[i] = (new StringBuilder()).append(select).append(sel).toString();
            sbSelectBuff.append("$" + (i + 1) + " ");
            i++;
        }
        
        StringBuilder sbBuff = new StringBuilder("print connection $1 ");
        sbBuff.append(sbSelectBuff).append("dump $").append(args.length);
        String cmd = sbBuff.toString();
        String out = MqlUtil.mqlCommand(context, cmd, args);
        if (out != null && !out.trim().isEmpty()) {
            // The print output is one comma-separated line grouped by select rather than by
            // connection: all values of the first select come first, then all values of the
            // second, and so on.
            String arrInfo[] = out.split(",");
            // The number of connections is inferred from the total value count. Any value that
            // itself contains a comma shifts every later index and breaks this division.
            int numberOfConnsSpecified = arrInfo.length / simDataSelects.size();
            for (int count = 0; count < numberOfConnsSpecified; count++) {
                HashMap<String, String> connInfo = new HashMap<String, String>();
                int selectIndx = 0;
                for (Iterator iterator = simDataSelects.iterator(); iterator.hasNext();) {
                    String sel = (String) iterator.next();
                    // Values are read column-wise. With 2 selects and 3 connections (6 values),
                    // connection 1 takes arrInfo[1] and arrInfo[4].
                    connInfo.put(sel, arrInfo[count + selectIndx * numberOfConnsSpecified]);
                    selectIndx++;
                }
                String retValsKey = connInfo.get(returnMapKeySelect);
                ArrayList<HashMap<String, String>> simDataConns = retVals.get(retValsKey);
                if (simDataConns == null)
                    simDataConns = new ArrayList<HashMap<String, String>>();
                simDataConns.add(connInfo);
                retVals.put(retValsKey, simDataConns);
            }
        }
        return retVals;
    }
    
    /**
     * Returns all simData connections from the specified template connection using
     * query connection.
     * @param context the eMatrix <code>Context</code> object
     * @param templateRelId the template relationship id
     * @param simDataSelects the list of select expressions for each simData objects to
     * be listed out as a list in a map
     * @param returnMapKeySelect the select expressions to be made it's values keys of
     * the returning map
     * @return a Map containing lists of maps with key as the value of
     * returnMapKeySelect and values as chosen select expressions
     */
    public static HashMap<String, ArrayList<HashMap<String, String>>> getAllSimDataConnsFromGivenConnUsingQueryConn(
            Context context, String templateRelId, StringList simDataSelects,
            String returnMapKeySelect) throws Exception {
        HashMap<String, ArrayList<HashMap<String, String>>> retVals =
                new HashMap<String, ArrayList<HashMap<String, String>>>();
        if (!simDataSelects.contains(returnMapKeySelect))
            throw new IllegalArgumentException(
                    "returnMapKeySelect should be contained in simDataSelects");
        String whereFromRel = (new StringBuilder()).append("fromrel.id==")
                .append(templateRelId).toString();
        // Slots 0 and 1 hold the type and the where clause, slots 2..n+1 the selects and the last
        // slot the separator. With 2 selects the command reads "query connection type $1 where $2
        // select $3 $4 dump $5".
        String args[] = new String[3 + simDataSelects.size()];
        args[0] = RELATIONSHIP_SIMULATION_DATA;
        args[1] = whereFromRel;
        args[args.length - 1] = ",";
        StringBuilder sbSelectBuff = new StringBuilder("select ");
        int i = 2;
        for (Iterator iterator = simDataSelects.iterator(); iterator.hasNext();) {
            String sel = (String) iterator.next();
            args[i] = sel;
            sbSelectBuff.append("$" + (i + 1) + " ");
            i++;
        }

        
        StringBuilder sbBuff = new StringBuilder("query connection type $1 where $2 ");
        sbBuff.append(sbSelectBuff).append("dump $").append(args.length);
        String cmd = sbBuff.toString();
        String out = MqlUtil.mqlCommand(context, cmd, args);
        if (out != null && !out.trim().isEmpty()) {
            // The query returns one line per connection.
            String arrConnsInfo[] = out.split("\n");
            for (int iterate_count = 0; iterate_count < arrConnsInfo.length; iterate_count++) {
                String arrInfo[] = arrConnsInfo[iterate_count].split(",");
                HashMap<String, String> connInfo = new HashMap<String, String>();
                // Index 0 of each line is skipped because the query dump puts a leading column
                // before the selected values, so select k is read from column k.
                int selectIndx = 1;
                for (Iterator iterator = simDataSelects.iterator(); iterator.hasNext();) {
                    String sel = (String) iterator.next();

                    connInfo.put(sel, arrInfo[selectIndx]);
                    selectIndx++;
                }
                String retValsKey = connInfo.get(returnMapKeySelect);
                ArrayList<HashMap<String, String>> simDataConns = retVals.get(retValsKey);
                if (simDataConns == null)
                    simDataConns = new ArrayList<HashMap<String, String>>();
                simDataConns.add(connInfo);
                retVals.put(retValsKey, simDataConns);
            }
        }
        return retVals;
    }

    /**
     * Returns all simData connections between the specified template connection and
     * the given business object using query connection.
     * @param context the eMatrix <code>Context</code> object
     * @param templateRelId the template relationship id
     * @param plmBusOid the Oid for the PLM BUs whose connection is required.
     * @param simDataSelects the list of select expressions for each simData objects to
     * be listed out as a list in a map
     * @return a list of maps with the select expressions as keys and their values
     */
    public static ArrayList<HashMap<String, String>> getAllSimDataConnsBetnGivenConnAndBus(
            Context context, String templateRelId, String plmBusOid,
            StringList simDataSelects) throws Exception {
        ArrayList<HashMap<String, String>> retVals =
                new ArrayList<HashMap<String, String>>();
        String whereFromRel = (new StringBuilder()).append("fromrel.id==")
                .append(templateRelId).append(" && ").append("to.id==").append(plmBusOid)
                .toString();
        String args[] = new String[3 + simDataSelects.size()];
        args[0] = RELATIONSHIP_SIMULATION_DATA;
        args[1] = whereFromRel;
        args[args.length - 1] = ",";
        StringBuilder sbSelectBuff = new StringBuilder("select ");
        int i = 2;
        for (Iterator iterator = simDataSelects.iterator(); iterator.hasNext();) {
            String sel = (String) iterator.next();
            args[i] = sel;
            sbSelectBuff.append("$" + (i + 1) + " ");
            i++;
        }

        
        StringBuilder sbBuff = new StringBuilder("query connection type $1 where $2 ");
        sbBuff.append(sbSelectBuff).append("dump $").append(args.length);
        String cmd = sbBuff.toString();
        String out = MqlUtil.mqlCommand(context, cmd, args);
        if (out != null && !out.trim().isEmpty()) {
            String arrConnsInfo[] = out.split("\n");
            for (int iterate_count = 0; iterate_count < arrConnsInfo.length; iterate_count++) {
                String arrInfo[] = arrConnsInfo[iterate_count].split(",");
                HashMap<String, String> connInfo = new HashMap<String, String>();
                int selectIndx = 1;
                for (Iterator iterator = simDataSelects.iterator(); iterator.hasNext();) {
                    String sel = (String) iterator.next();
                    connInfo.put(sel, arrInfo[selectIndx]);
                    selectIndx++;
                }
                retVals.add(connInfo);
            }
        }
        return retVals;
    }
    
    /**
     * Returns all simData UUIDs between the specified template connection and the given
     * business object.
     * @param context the eMatrix <code>Context</code> object
     * @param templateRelId the template relationship id
     * @param plmBusOid the Oid for the PLM BUs whose connection is required.
     */
    public static ArrayList<String> getAllSimDataUUIDsBetnGivenConnAndBus(
            Context context, String templateRelId, String plmBusOid) throws Exception {
        ArrayList<String> retVals =
                new ArrayList<String>();
        ArrayList<HashMap<String, String>> arrAllCons =
                getAllSimDataConnsBetnGivenConnAndBus(
                        context, templateRelId, plmBusOid,
                        StringList.create(new String[] { SELECT_ATTRIBUTE_RELATIONSHIP_UUID }));
        for (HashMap<String, String> conn : arrAllCons) {
            retVals.add(conn.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID));
        }
        return retVals;
    }

    @Deprecated
    public static HashMap<String, String> getAllSimDataRelFromRelationship(Context context,
            String fromRelId) throws Exception {
        HashMap<String, String> retMap = new HashMap<String, String>();
        String whereFromRel = (new StringBuilder()).append("fromrel.id==")
                .append(fromRelId).toString();
        String cmd = (new StringBuilder())
                .append("query connection type $1 where $2 select $3 $4 dump $5")
                        .toString();
        // Newlines are turned into commas so that all rows become one flat list. This relies on
        // each row having exactly 3 fields: the leading column, the UUID and the physical id.
        String out = MqlUtil.mqlCommand(context, cmd, new String[] {
                RELATIONSHIP_SIMULATION_DATA, whereFromRel,
                SELECT_ATTRIBUTE_RELATIONSHIP_UUID, "to.physicalid", "," }).replaceAll(
                "\n", ",");
        if (out != null && out.trim().length() > 0) {
            String list[] = out.split(",");
            // The loop steps by 3 fields per row and maps each UUID to the to-side physical id.
            for (int infoCount = 0; infoCount < list.length; infoCount += 3) {
                retMap.put(list[infoCount + 1], list[infoCount + 2]);
            }

        }
        return retMap;
    }

    /**
     * @deprecated Use {@link #getAllToSideObjects(Context, String, String)}
     */
    @Deprecated
    public static HashMap<String, String> getAllSimulationDataDetails(Context context,
            String slmObjectId, String strKeySelect) throws Exception {
        return getAllToSideObjects(context, slmObjectId, strKeySelect);
    }

    /**
     * gets all the values associated with all the SimData relationship of an object.
     * @param context the eMatrix <code>Context</code> object
     * @param slmObjectId String containing the Object ID of the SLM Object
     * @param strKeySelect String containing the object selectable to return in a map
     * @return HashMap from the selected object value to the relationship UUID
     */
    public static HashMap<String, String> getAllToSideObjects(Context context,
            String slmObjectId, String strKeySelect) throws Exception {
        HashMap<String, String> hmpSimDataDetails = new HashMap<String, String>();
        StringList busSelector = new StringList();
        busSelector.add(strKeySelect);
        StringList relSelector = new StringList();
        relSelector.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);

        DomainObject boSLMObject = new DomainObject(slmObjectId);
        // Only one level of to-side objects is expanded. Two objects with the same key value
        // overwrite each other, so only the last UUID is kept for that key.
        MapList mapRelatedObjects = boSLMObject.getRelatedObjects(context,
                RELATIONSHIP_SIMULATION_DATA, "*", busSelector, relSelector, false, true,
                (short) 1, null, null, 0);
        for (Iterator itrRelatedObjects = mapRelatedObjects.iterator(); itrRelatedObjects
                .hasNext();) {
            Map mapObjectData = (Map) itrRelatedObjects.next();
            hmpSimDataDetails.put(
                    (String) mapObjectData.get(strKeySelect),
                    (String) mapObjectData.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID));
        }
        return hmpSimDataDetails;
    }

    /**
     * gets all the values associated with all the SimData relationship of an object.
     * @param context the eMatrix <code>Context</code> object
     * @param slmObject the slm object
     * @param strKeySelect String containing the object selectable to return in a map
     * @return HashMap from the relationship UUID to the selected object value
     */
    public static HashMap<String, String> getAllConnections(Context context,
            DomainObject slmObject, String strKeySelect) throws Exception {
        HashMap<String, String> hmpSimDataDetails = new HashMap<String, String>();
        StringList busSelector = new StringList();
        busSelector.add(strKeySelect);
        StringList relSelector = new StringList();
        relSelector.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
        // The map is keyed the other way round, by UUID, so each connection keeps its own entry
        // even when objects share a selected value.
        MapList mapRelatedObjects = slmObject.getRelatedObjects(context,
                RELATIONSHIP_SIMULATION_DATA, "*", busSelector, relSelector, false, true,
                (short) 1, null, null, 0);
        for (Iterator itrRelatedObjects = mapRelatedObjects.iterator(); itrRelatedObjects
                .hasNext();) {
            Map mapObjectData = (Map) itrRelatedObjects.next();
            String slmObjectSelectValue = (String) mapObjectData.get(strKeySelect);
            hmpSimDataDetails.put(
                    (String) mapObjectData.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID),
                    slmObjectSelectValue);
        }
        return hmpSimDataDetails;
    }

    /**
     * @deprecated Use
     * {@link #createConnFromSimTemplateConn(Context, String, String, String)}
     */
    @Deprecated
    public static void createSimDataRelFromSimTemplateRel(Context context,
            String fromRelId, String toId, String attrValue) throws Exception {
        createConnFromSimTemplateConn(context, fromRelId, toId, attrValue);
    }

    /**
     * Creates a simData relationship from the simData connection for a template.
     * @param context the eMatrix <code>Context</code> object
     * @param fromRelId the from relationship id
     * @param toId the To id
     * @param attrValue the attribute value is simdata relationship
     */
    public static void createConnFromSimTemplateConn(Context context, String fromRelId,
            String toId, String attrValue) throws Exception {
        String cmd = (new StringBuilder())
                .append("add connection $1 fromrel $2 to $3 $4 $5").toString();
        // No transaction is opened here, so the add runs within whatever transaction the caller
        // holds.
        MqlUtil.mqlCommand(context, cmd, new String[] { RELATIONSHIP_SIMULATION_DATA,
                fromRelId, toId, ATTRIBUTE_RELATIONSHIP_UUID, attrValue });
    }

    /**
     * Creates a simulation data connection from slm object to plm object and returns the
     * unique id for this connection.
     * @param context the eMatrix <code>Context</code> object
     * @param slmObjectId Object id of the slm object
     * @param plmObjectId Object id of the plm object
     * @param attrValue the unique id for the simulation data connection. if null, a new
     * guid is created.
     * @return String Unique connection id.
     */
    public static String createConnection(Context context, String slmObjectId,
            String plmObjectId, String attrValue) throws Exception {
        return createConnection(context, new DomainObject(slmObjectId), new DomainObject(
                plmObjectId), attrValue);
    }

    /**
     * Creates a simulation data connection from slm object to plm object and returns the
     * unique id for this connection.
     * @param context the eMatrix <code>Context</code> object
     * @param slmObjId Object id of the slm object
     * @param plmObjId Object id of the plm object
     * @param attrValue the unique id for the simulation data connection. if null, a new
     * guid is created.
     * @return String Unique connection id.
     */
    public static String createConnection(Context context, DomainObject slmObjId,
            DomainObject plmObjId, String attrValue) throws Exception {
        ContextUtil.startTransaction(context, true);
        try {
            DomainRelationship relSimData =
                    slmObjId.addToObject(context, new RelationshipType(
                            RELATIONSHIP_SIMULATION_DATA), plmObjId.getObjectId());
            // Only null triggers generation. An empty string is stored as the UUID as-is.
            if (attrValue == null)
                attrValue = UUID.randomUUID().toString();
            relSimData.setAttributeValue(context, ATTRIBUTE_RELATIONSHIP_UUID, attrValue);
            ContextUtil.commitTransaction(context);
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
        return attrValue;
    }
}
