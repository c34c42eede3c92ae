/*
 * Handles simulation category objects, building on SimulationFolders. Two static lists are filled
 * lazily from the comma-separated property smaSimulationCentral.SimulationCategory.Types: one
 * holds the resolved schema names and the other the display names. Instance methods follow
 * RELATIONSHIP_SIMULATION_CATEGORY toward the parent to find its connection and object id. The
 * static getCurrentCatgories follows it away from a given object to list connected category names.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.List;
import matrix.util.StringList;

public class SimulationCategory extends SimulationFolders implements SimulationConstants {

    /**
     * Simulation Category default constructor
     */
    public SimulationCategory() {
    }

    /**
     * Binds the instance to the given object id through the inherited setId.
     */
    public SimulationCategory(String id) throws FrameworkException {
        super.setId(id);
    }

    /**
     * Both caches are filled on first request and then shared by every caller. Nothing in this
     * class resets them, so later changes to the property are not picked up by these methods.
     */
    private static StringList categoryTypeList = null;
    private static StringList categoryNameList = null;

    /**
     * Returns the shared cached list itself, so callers must not modify it; use the clone overload
     * to get a private copy.
     */
    public static StringList getCategoryTypes(Context context) {
        return getCategoryTypes(context, false);
    }

    /**
     * Synchronized on the class so only one thread builds the cache. Each comma-separated token is
     * trimmed and resolved through getSchemaProperty; for example, the property "a, b" yields two
     * entries, one for "a" and one for "b". If the property is null, the cache becomes an empty
     * list and stays empty.
     */
    public static synchronized StringList getCategoryTypes(Context context, boolean clone) {
        if (null == categoryTypeList) {
            String tokens = SimulationUtil.getProperty(context, "smaSimulationCentral.SimulationCategory.Types");
            StringList tmpList = new StringList();
            if (null != tokens) {
                StringTokenizer stk = new StringTokenizer(tokens, ",");
                while (stk.hasMoreTokens()) {
                    String type = stk.nextToken().trim();
                    tmpList.add(SimulationUtil.getSchemaProperty(context, type));
                }
            }
            // Assigned only after the whole list is built, so callers never receive a partly
            // filled cache.
            categoryTypeList = tmpList;
        }
        StringList retList = categoryTypeList;
        // With clone true, a new list is sized to the cache and filled with its entries, so the
        // caller can change it without touching the cache.
        if (clone) {
            retList = new StringList(categoryTypeList.size());
            retList.addAll((List) categoryTypeList);
        }
        return retList;
    }

    public static StringList getCategoryNames(Context context) {
        return getCategoryNames(context, false);
    }

    /**
     * Reads the same Types property but maps each trimmed token to the property key
     * "smaSimulationCentral.Name." plus the token; for token X the key is
     * smaSimulationCentral.Name.X. Entries follow the token order.
     */
    public static synchronized StringList getCategoryNames(Context context, boolean clone) {
        if (null == categoryNameList) {
            String tokens = SimulationUtil.getProperty(context, "smaSimulationCentral.SimulationCategory.Types");
            String nameKey = "smaSimulationCentral.Name.";
            StringList tmpList = new StringList();
            if (null != tokens) {
                StringTokenizer stk = new StringTokenizer(tokens, ",");
                while (stk.hasMoreTokens()) {
                    String type = stk.nextToken().trim();
                    tmpList.add(SimulationUtil.getProperty(context, nameKey + type));
                }
            }
            categoryNameList = tmpList;
        }
        StringList retList = categoryNameList;
        if (clone) {
            retList = new StringList(categoryNameList.size());
            retList.addAll((List) categoryNameList);
        }
        return retList;
    }

    @Override
    public String getParentRelationshipID(Context context) throws FrameworkException {
        // Queries only while the inherited field is null or empty and then keeps the value for
        // later calls. Selecting id[connection] makes the map hold the relationship id rather than
        // the object id.
        if (this.parentRelationshipID == null || this.parentRelationshipID.length() == 0) {
            StringList busSelect = new StringList(1);
            busSelect.add("id[connection]");
            this.parentRelationshipID = (String) getRelatedObject(context,
                                                                  RELATIONSHIP_SIMULATION_CATEGORY,
                                                                  false,
                                                                  null,
                                                                  busSelect).get("id[connection]");
        }
        return this.parentRelationshipID;
    }

    public String getParentSimulationOid(Context context) throws FrameworkException {
        // Reads the from-side object id of the category relationship pointing to this object.
        // Unlike getParentRelationshipID, the result is not cached.
        String parentId = this.getInfo(context, "to[" + RELATIONSHIP_SIMULATION_CATEGORY + "].from.id");
        return parentId;
    }

    public static StringList getCurrentCatgories(Context context, String objectId) throws FrameworkException {
        StringList categories = new StringList();

        DomainObject dObj = DomainObject.newInstance(context, objectId);
        // Expands one level in the from direction only and reads each connected object's name; an
        // object with no such connections gives an empty list.
        MapList ml = dObj.getRelatedObjects(context,
                                            RELATIONSHIP_SIMULATION_CATEGORY, //relationship
                                            "*", //object pattern
                                            new StringList(new String[] {
                                                DomainConstants.SELECT_NAME
                                            }), //object selects
                                            null, //relationship selects
                                            false, //to direction
                                            true, //from direction
                                            (short) 1, // recursion level
                                            "", //object where clause
                                            "", // relationship where clause
                                            0);

        for (Iterator iterator = ml.iterator(); iterator.hasNext();) {
            Map category = (Map) iterator.next();
            String catName = (String) category.get(DomainConstants.SELECT_NAME);
            categories.add(catName);
        }

        return categories;
    }

}
