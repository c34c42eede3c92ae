/*
 * Serves simulation data requests that arrive as maps of string parameters. getAllSimulaionData
 * returns either the one object resolved from a relationship UUID or every object one level below
 * a data container. In both cases each row gets a "Title" key taken from the VPM name, or from the
 * Title attribute when the name is null or empty. connectSimulationData and removeSimulationData
 * delegate the link changes to SimulationDataUtil and return the resulting UUID, with the title
 * when connecting, as data elements of a Datagroup.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SimulationDataE6WServices extends E6WServicesBase {

    public static List<MapList> getAllSimulaionData(Context context, Map<String, String> attrMap) throws Exception {
        // The single-object branch wins whenever simDataRelationshipUUID is present, even if
        // getAllSimulationData is "true". When getAllSimulationData holds any other value, mapList
        // stays null and null is returned.
        String simDataRelationshipUUID = (String) attrMap.get("simDataRelationshipUUID");
        String dataContainerId = (String) attrMap.get("dataContainerId");
        String getAllSimulationData = (String) attrMap.get("getAllSimulationData");
        MapList mapList = null;
        // Both branches use these same three selects, so every returned map has the same keys plus
        // the added Title.
        StringList objSelect = new StringList();
        objSelect.add("id");
        objSelect.add(SELECT_ATTRIBUTE_TITLE);
        objSelect.add(SELECT_ATTRIBUTE_VPM_NAME);
        String dataId = null;
        String relId = null;

        if (simDataRelationshipUUID != null) {
            // Resolves the object id for this container and relationship UUID through
            // SimulationDataUtil.
            dataId = SimulationDataUtil.getToSideObjId(context, dataContainerId, simDataRelationshipUUID);

            DomainObject toObj = new DomainObject(dataId);
            toObj.open(context);
            Map<String, String> objAttrs = (Map<String, String>) toObj.getInfo(context, objSelect);
            String title = objAttrs.get(SELECT_ATTRIBUTE_VPM_NAME);
            // Example: a VPM name of "" with a Title attribute of "Run1" gives the Title "Run1".
            if (null == title || title.equals("")) {
                title = objAttrs.get(SELECT_ATTRIBUTE_TITLE);
            }
            // Stored under the plain key "Title" so callers need not know which select supplied
            // it.
            objAttrs.put("Title", title);
            mapList = new MapList();
            mapList.add(objAttrs);
            return mapList;
        }

        if (getAllSimulationData.equals("true")) {
            StringList relSelect = new StringList(2);
            relSelect.add("id[connection]");
            relSelect.add(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
            DomainObject simulationDataContainer = new DomainObject(dataContainerId);
            simulationDataContainer.open(context);

            // One level in the from direction along the simulation data relationship; each row
            // also carries the connection id and the relationship UUID attribute.
            mapList = simulationDataContainer.getRelatedObjects(context,
                                                                RELATIONSHIP_SIMULATION_DATA,
                                                                "*",
                                                                objSelect,
                                                                relSelect,
                                                                false,
                                                                true,
                                                                (short) 1,
                                                                null,
                                                                null);
            // Applies the same title fallback to every row in place.
            for (Iterator iterator = mapList.iterator(); iterator.hasNext();) {
                Map<String, String> objAttrs = (Map<String, String>) iterator.next();
                String title = objAttrs.get(SELECT_ATTRIBUTE_VPM_NAME);
                if (null == title || title.equals("")) {
                    title = objAttrs.get(SELECT_ATTRIBUTE_TITLE);
                }
                objAttrs.put("Title", title);
            }
        }
        return mapList;
    }

    /**
     * When a UUID comes back from setSimutionData, the linked object's title and that UUID are
     * returned as data elements; otherwise the returned Datagroup holds no elements.
     */
    @SuppressWarnings("null")
    public static Datagroup connectSimulationData(Context context, Map<String, String> attrMap)
        throws MatrixException, FoundationUserException {
        Datagroup datagroup = new Datagroup();
        DataelementMap dataelementMap = new DataelementMap();

        String dataContainerId = (String) attrMap.get("dataContainerId");
        String selectedSimulationData = (String) attrMap.get("simulationDataId");
        String simDataRelUUID = (String) attrMap.get("simDataRelationshipUUID");
        // An empty UUID is turned into null before the call, so SimulationDataUtil sees only null
        // or a non-empty value.
        simDataRelUUID = (null != simDataRelUUID && !simDataRelUUID.equals("")) ? simDataRelUUID : null;
        String title = null;
        String rootId = null;

        try {
            simDataRelUUID = SimulationDataUtil.setSimutionData(context, dataContainerId, selectedSimulationData, simDataRelUUID);
            if (simDataRelUUID != null) {
                rootId = SimulationDataUtil.getToSideObjId(context, dataContainerId, simDataRelUUID);
                DomainObject toObj = new DomainObject(rootId);
                toObj.open(context);
                StringList select = new StringList();
                select.add("id");
                select.add(SELECT_ATTRIBUTE_TITLE);
                select.add(SELECT_ATTRIBUTE_VPM_NAME);
                Map<String, String> objAttrs = (Map<String, String>) toObj.getInfo(context, select);
                title = objAttrs.get(SELECT_ATTRIBUTE_VPM_NAME);
                if (null == title || title.equals("")) {
                    title = (String) objAttrs.get(SELECT_ATTRIBUTE_TITLE);
                }
                dataelementMap.put("Title", createDataElement(title));
                dataelementMap.put("simDataRelationshipUUID", createDataElement(simDataRelUUID));
            }
        }
        catch (Exception e) {
            // Prints the message. It then rethrows a FoundationUserException as is, passes a
            // MatrixException through, and wraps any other exception in a new MatrixException
            // built from its toString, so only the declared exception types leave.
            System.out.println(e.getMessage());
            if (e instanceof FoundationUserException) {
                throw (FoundationUserException) e;
            }
            throw (e instanceof MatrixException) ? (MatrixException) e : new MatrixException(e.toString());
        }
        datagroup.setDataelements(dataelementMap);
        return datagroup;
    }

    /**
     * Removes the link named by the UUID from the container through SimulationDataUtil and echoes
     * that same UUID back; no title is looked up here.
     */
    public static Datagroup removeSimulationData(Context context, Map<String, String> attrMap) throws MatrixException {
        Datagroup datagroup = new Datagroup();

        DataelementMap dataelementMap = new DataelementMap();
        String simDataRelationshipUUID = (String) attrMap.get("simDataRelationshipUUID");
        String dataContainerId = (String) attrMap.get("dataContainerId");
        SimulationDataUtil.removeSimutionData(context, dataContainerId, simDataRelationshipUUID);
        dataelementMap.put("simDataRelationshipUUID", createDataElement(simDataRelationshipUUID));
        datagroup.setDataelements(dataelementMap);
        return datagroup;
    }
}
