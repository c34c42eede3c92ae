package com.lanvebex.smaslm.matrix.web;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UIComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringResource;

public class ImpactGraphUI {

    public static final int EXPAND_INPUT = 1;
    public static final int EXPAND_OUTPUT = 2;

    public static String getTimeStamp() {
        return UIComponent.getTimeStamp();
    }

    public static ImpactGraphUI getImpactGraph(Context context, String rootObjectId) throws FrameworkException {

        Map localMap = new HashMap();
        // One graph is cached per root object id in the "SMA_activeGraphs" cache map, so repeated
        // calls for the same root return the same instance with its expansion state.
        Map cacheMap = CacheUtil.getCacheMap(context, "SMA_activeGraphs");

        ImpactGraphUI graph = (ImpactGraphUI) cacheMap.get(rootObjectId);
        if (graph == null) {
            graph = new ImpactGraphUI();
            cacheMap.put(rootObjectId, graph);
            // The map is written back after the put so the new graph is stored in the cache.
            CacheUtil.setCacheMap(context, "SMA_activeGraphs", cacheMap);
        }
        return graph;
    }

    public static void removeGraph(Context context, String rootObjectId) throws FrameworkException {
        // Removing an id that was never cached leaves the map unchanged apart from being written
        // back.
        Map cacheMap = CacheUtil.getCacheMap(context, "SMA_activeGraphs");
        cacheMap.remove(rootObjectId);
        CacheUtil.setCacheMap(context, "SMA_activeGraphs", cacheMap);
    }

    /**
     * A class to help build graph
     */
    static class GraphLayout {
        private static final int SIDE_INPUT = 1;
        private static final int SIDE_OUTPUT = 2;
        private ArrayList table;
        private ArrayList curRow;
        private int rowIdx;
        /**
         * Index of the root cell within a row. It is -1 until the first cell is added on the input
         * side, and it only grows.
         */
        private int rootColumn; // column of the root in each row
        /**
         * Offset from rootColumn: negative on the input side, positive on the output side, and 0
         * at the root.
         */
        private int curColumn;
        private int side;

        GraphLayout() {
            table = new ArrayList();
            curRow = new ArrayList();
            table.add(curRow);

            rowIdx = 0;
            rootColumn = -1; // nothing yet
            curColumn = 0;
            side = SIDE_INPUT;
        }

        /**
         * add the branch (unless it is the root) and then the object to the current row
         *
         * @param object
         */
        void addObject(Map object, Map branch, int branchType) {
            // Branch type 0 is the root, which has no incoming connector cell.
            if (branchType != 0) {
                addBranch(branch);
            }
            addColumn(object);
        }

        /**
         * add a branch entry to the current row
         *
         * @param branchMap
         */
        void addBranch(Map branchMap) {
            addColumn(branchMap);
        }

        /**
         * @param object
         */
        private void addColumn(Map object) {
            // On the input side, columns grow leftwards from the root. Until the root is placed
            // (rootColumn is -1), every cell is inserted at the front and rootColumn is
            // incremented, so the root keeps its index as the row grows to the left.
            if (side == SIDE_INPUT) {
                int idx = -1;
                if (rootColumn > -1) {
                    // Input cells sit left of the root, so curColumn goes negative. With
                    // rootColumn 3 and curColumn now -2, the cell is at index 1.
                    curColumn--;
                    idx = rootColumn + curColumn;
                }

                // A negative index means the row has no room to the left, so the cell is inserted
                // at index 0. Incrementing rootColumn then shifts the root's recorded position,
                // but only in this row; padCurRow realigns other rows when they are visited.
                if (idx < 0) {
                    curRow.add(0, object); // in front
                    rootColumn++;
                } else {
                    curRow.set(idx, object); // replace
                }

            } else {
                // defaulted to SIDE_OUTPUT
                curColumn++;
                int idx = rootColumn + curColumn;
                if (curRow.size() <= idx) {
                    curRow.add(object); // append

                } else {
                    curRow.set(idx, object); // replace
                }
            }
        }

        /**
         * go to next row, pad empty entry as needed
         *
         */
        void nextRow() {
            // Past the last row a new empty row is appended; padding then fills it up to the root
            // and current column.
            rowIdx++;
            if (rowIdx < table.size()) {
                curRow = (ArrayList) table.get(rowIdx);
            } else {
                curRow = new ArrayList();
                table.add(curRow);
            }
            padCurRow();
        }

        private void padCurRow() {
            int i;
            // Number of nulls to insert in front so the root column exists in this row: with
            // rootColumn 2 and an empty row, c = 3, giving cells 0..2.
            int c = rootColumn - curRow.size() + 1;
            for (i = 0; i < c; i++) {
                curRow.add(0, null); // in front
            }
            // Number of nulls to append so the cell at rootColumn + curColumn exists; any cell at
            // that index is then overwritten rather than inserted.
            c = (rootColumn + curColumn) - curRow.size() + 1;
            for (i = 0; i < c; i++) {
                curRow.add(null); // append
            }
        }

        /**
         * Visits every existing row once so each is padded to the final rootColumn, and all rows
         * line up on the root column before output cells are placed. The pass then starts again at
         * row 0, the root's row.
         */
        void switchToOutput() {
            // Starting at -1 makes the first nextRow() land on row 0, so exactly table.size() rows
            // are visited.
            rowIdx = -1;
            for (int i = 0; i < table.size(); i++) {
                nextRow(); // allocate
            }
            setRowIndex(0);
            side = SIDE_OUTPUT;
        }

        int getColumnIndex() {
            return curColumn;
        }

        void setColumnIndex(int i) {
            curColumn = i;
        }

        int getRowIndex() {
            return rowIdx;
        }

        /**
         * Moving to the current row is a no-op and skips padding. Any other row is padded on
         * entry, because rootColumn may have grown since that row was last touched.
         */
        void setRowIndex(int index) {
            if (index != rowIdx) {
                curRow = (ArrayList) table.get(index);
                rowIdx = index;
                padCurRow();
            }
        }
    }

    private String rootId = null;
    private Map<String, Map> nodeTrackMap = new HashMap(); // track node
    private Map objectListMap = new HashMap();

    // keys

    public static final String NODE_ID_KEY = "NodeId"; // generated key to identify node
    public static final String OBJECT_ID_KEY = "id";
    public static final String OBJECT_TYPE_KEY = "type";
    public static final String OBJECT_NAME_KEY = "name";
    public static final String OBJECT_REV_KEY = "revision";
    public static final String OBJECT_LOCKED_KEY = "locked";
    public String OBJECT_TITLE_KEY = SimulationUtil.getAttributeSelect("attribute_Title");

    public String OBJECT_INSYNC_KEY = SimulationUtil.getUpToDateSelect();

    public static final String OBJECT_ROOT_KEY = "Root"; // true for ROOT node
    public static final String OBJECT_INPUTS_KEY = "InputState";
    public static final String OBJECT_OUTPUTS_KEY = "OutputState";
    public static final String OBJECT_NOINPUTS_KEY = "NoInputs";
    public static final String OBJECT_NOOUTPUTS_KEY = "NoOutputs";
    public static final String OBJECT_DUPLICATE_NODE_KEY = "IsDuplicate"; // true/false
    public static final String IO_STATE_NOTEXPANDED = "NotExpanded";
    public static final String IO_STATE_EXPANDED = "Expanded";

    public static final String REL_NAME_KEY = "type[connection]";

    public String REL_INSYNC_KEY = SimulationUtil.getUpToDateRelationshipSelect();

    public static final String BRANCH_TYPE_KEY = "BranchType";

    public static final String PARENT_SIMULATION_KEY = "ParentSimulation"; // for kindOFSimulation

    public static final String NODE_PURPOSE_KEY = "NodePurpose"; // to indicate personal node and purpose
    public static final String NODE_PURPOSE_INPUT = "InputNode";
    public static final String NODE_PURPOSE_OUTPUT = "OutputNode";

    public static final String KINDOF_SIMULATION_FOLDERS_KEY = "KindofSimulationFolders";

    private static final String REL_ID_KEY = "id[connection]";

    private static final String REL_INOUT_KEY = "RelInOutKey"; // inputList or outputList
    private static final String INPUT_LIST_KEY = "InputList";
    private static final String OUTPUT_LIST_KEY = "OutputList";
    private static final String PARENT_NODE_ID_KEY = "ParentNodeID";

    /**
     * Get rotated graph width
     *
     * @return
     */
    public int getGraphWidth() {
        // go down inputs and determine an approximate width

        int result = 0;
        Map root = getNodeById(rootId);
        if (root != null) {
            result = 1 + getNodeWidth(root);
        }
        return result;
    }

    /**
     * @param node
     * @return
     */
    private int getNodeWidth(Map node) {
        // A node with no INPUT_LIST_KEY has never been input-expanded and counts as width 0. An
        // expanded node counts 1 plus its widest input. For example, a root whose input has its
        // own single input gives 1 + (1 + (1 + 0)) = 3.
        int width = 0;
        List inputList = (MapList) node.get(INPUT_LIST_KEY);

        if (inputList != null) {
            int max = 0;
            int localwidth = 1; // reserve room for the all inputs and OUTPUT (inout, so no node)

            Iterator iter = inputList.iterator();
            while (iter.hasNext()) {
                Map nm = (Map) iter.next();
                int childWidth = getNodeWidth(nm);
                if (childWidth > max) {
                    max = childWidth;
                }
            }
            width = localwidth + max;
        }
        return width;
    }

    /**
     * expand single object to in and out list
     *
     * @param context
     * @param objectId
     * @param expandMode
     * @param requiredKOFFolderType
     * @return the new graph layout
     */
    public ArrayList expandObject(Context context, String objectId, int expandMode, String requiredKOFFolderType) throws FrameworkException {
        if (objectId == null || objectId.length() == 0) {
            throw new IllegalArgumentException("Invalid objectId: " + objectId);
        }

        // Nodes are tracked by node id. The root's node id is built from the object returned by
        // the lookup, so it is found here only if the caller passes a node id.
        Map targetMap = getNodeById(objectId);

        // An unknown id is accepted only as the first call, which creates the root. After a root
        // exists, an unknown id is an error.
        if (targetMap == null) {
            // we have a problem (probably it is a root)
            if (rootId == null) {
                targetMap = createRootEntry(context, objectId); // set up root
            }

            else {
                throw new FrameworkException("Unknown objectId: " + objectId);
            }
        }

        // EXPAND_INPUT and EXPAND_OUTPUT are bit flags, so mode 3 expands both sides in one call.
        if ((expandMode & EXPAND_INPUT) > 0) {
            // also request to expand input

            MapList list = doExpand(context, objectId, EXPAND_INPUT, "Error.IG.Expand", requiredKOFFolderType);
            // An empty list, rather than no list, marks the side as expanded with no entries.
            // genGraphLayout relies on this to tell "NotExpanded" apart from "NoInputs".
            if (list == null) {
                // record the fact that we checked, and there is no input
                list = new MapList(); // empty
            }

            targetMap.put(INPUT_LIST_KEY, list); // add the input list to the object

            // add parent and connection direction

            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Map sub = (Map) iter.next();
                // Each child records its parent and which list holds it before trackNode runs,
                // because the node id and later refresh and collapse all read these keys.
                sub.put(PARENT_NODE_ID_KEY, objectId);
                sub.put(REL_INOUT_KEY, INPUT_LIST_KEY);
                trackNode(sub, list); // track this
            }
        }

        if ((expandMode & EXPAND_OUTPUT) > 0) {
            // also request to expand output

            MapList list = doExpand(context, objectId, EXPAND_OUTPUT, "Error.IG.Expand", requiredKOFFolderType);
            if (list == null) {
                // record the fact that we checked, and there is no output
                list = new MapList(); // empty
            }

            targetMap.put(OUTPUT_LIST_KEY, list); // add the output list to the object

            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Map sub = (Map) iter.next();
                sub.put(PARENT_NODE_ID_KEY, objectId);
                sub.put(REL_INOUT_KEY, OUTPUT_LIST_KEY);
                trackNode(sub, list); // track this
            }
        }

        return genGraphLayout();
    }

    /**
     * @param context
     * @param nodeId
     * @param expandDir
     * @param errorMsgKey
     * @return
     * @throws FrameworkException
     */
    private MapList doExpand(Context context, String nodeId, int expandDir, String errorMsgKey, String requiredKOFFolderType)
            throws FrameworkException {

        String expandStr = null;

        if (expandDir == EXPAND_INPUT) {
            expandStr = "Input";
        } else if (expandDir == EXPAND_OUTPUT) {
            expandStr = "Output";
        }

        if (expandStr == null) {
            throw new IllegalArgumentException("Invalid expand direction: " + expandDir);
        }

        String methodName = "expandObject2";
        MapList list = null;
        try {
            // nodeId has the form parent|objectId|relId|purpose. The object id, simulation id and
            // purpose are taken from the fields at positions 1, 0 and 3.
            String objectId = getObjectId(nodeId);

            String[] args = null;
            Map objectArgs = new HashMap();
            objectArgs.put("simulationOid", getSimulationOid(nodeId)); // this is from the request, {root}|objetId

            objectArgs.put("objectId", objectId);

            objectArgs.put("expandDir", expandStr);

            objectArgs.put("nodePurpose", getNodePurpose(nodeId));

            Map nodeEntry = getNodeById(nodeId);
            if (nodeEntry != null) {
                objectArgs.put("nodeUpToDate", nodeEntry.get(OBJECT_INSYNC_KEY));
            }

            objectArgs.put("exclFolders", requiredKOFFolderType);

            list = (MapList) JPO.invoke(context, "jpo.simulation.ImpactGraph", args, methodName, JPO.packArgs(objectArgs), MapList.class);
        } catch (Exception e) {
            String errMsg = SimulationUtil.getI18NString(context, errorMsgKey);
            FrameworkException fe = new FrameworkException();
            fe.addMessage(errMsg + " " + nodeId); //$NON-NLS-1$

            String errmsg2 = null;
            if (e instanceof MatrixException) {
                errmsg2 = ((MatrixException) e).toString();
            } else {
                errmsg2 = e.getMessage();
            }

            fe.addMessage(errmsg2);
            throw fe;
        }
        return list;
    }

    /**
     * Go over the entire graph (node ied) and refresh all
     *
     * @param context
     * @return
     * @throws FrameworkException
     */
    public ArrayList refreshGraph(Context context, String requiredKoFolderType) throws FrameworkException {

        // get root
        Map rootNodeDetail = null;
        if (rootId != null) {
            rootNodeDetail = getNodeById(this.rootId);
        }

        if (rootNodeDetail == null) {
            String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.ImpactGraph.ErrMsg.RootNotFound");
            msg = StringResource.format(msg, "ROOTID", this.rootId);

            throw new FrameworkException(msg);
        }

        String objectId = getObjectId(rootId);

        // The root's fresh attributes are copied into the existing tracked map rather than
        // replacing it, so its input and output lists and node id stay in place.
        Map rootObject = getObjectEntry(context, objectId);

        for (Iterator rootIterator = rootObject.entrySet().iterator(); rootIterator.hasNext();) {
            Map.Entry rootReNextEntry = (Map.Entry) rootIterator.next();
            Object rootReNextEntryKey = rootReNextEntry.getKey();
            Object rootReNextEntryValue = rootReNextEntry.getValue();
            rootNodeDetail.put(rootReNextEntryKey, rootReNextEntryValue);
        }
        refreshGraph(context, rootNodeDetail, true, true, requiredKoFolderType);

        return genGraphLayout();
    }

    /**
     * @param context
     * @param objectMap
     * @param refreshInput
     * @param refreshOutput
     * @throws FrameworkException
     */
    private void refreshGraph(Context context, Map objectMap, boolean refreshInput,

    boolean refreshOutput, String requiredKoFolderType) throws FrameworkException {
        // Only non-root nodes carry REL_INOUT_KEY; the root has no connection to re-read.
        String relBranchType = (String) objectMap.get(REL_INOUT_KEY); // null if root
        if (relBranchType != null) {
            // refresh the connection as well
            String relId = (String) objectMap.get(REL_ID_KEY);
            Map relRet = null;
            try {
                relRet = (Map) JPO.invoke(context, "jpo.simulation.ImpactGraph", null, "getConnection", new String[] { relId }, Map.class);
            } catch (Exception e) {
                String errMsg = SimulationUtil.getI18NString(context, "Error.IG.Refresh");
                FrameworkException fe = new FrameworkException(e);
                fe.addMessage(errMsg + " " + objectMap.get(NODE_ID_KEY)); //$NON-NLS-1$

                String errmsg2 = null;
                if (e instanceof MatrixException) {
                    errmsg2 = ((MatrixException) e).toString();
                } else {
                    errmsg2 = e.getMessage();
                }

                fe.addMessage(errmsg2);
                throw fe;
            }

            // relRet is used without a null check, so getConnection must return a map.
            objectMap.put(REL_INSYNC_KEY, relRet.get(REL_INSYNC_KEY));
            objectMap.put(REL_NAME_KEY, relRet.get(REL_NAME_KEY));
        }

        // The input and output passes are run separately so each subtree is refreshed in one
        // direction only: input children are never re-expanded on their output side, and output
        // children never on their input side.
        if (refreshInput) {
            refreshNodeInputOutput(context, objectMap, refreshInput, false, INPUT_LIST_KEY, EXPAND_INPUT, requiredKoFolderType);
        }

        if (refreshOutput) {
            refreshNodeInputOutput(context, objectMap, false, refreshOutput, OUTPUT_LIST_KEY, EXPAND_OUTPUT, requiredKoFolderType);
        }
    }

    /**
     * @param context
     * @param objectMap
     * @param refreshInput
     * @param refreshOutput
     * @throws FrameworkException
     */
    private void refreshNodeInputOutput(Context context, Map objectMap, boolean refreshInput,
            boolean refreshOutput, String listKey, int expandDir, String requiredKoFolderType) throws FrameworkException {

        String objectId = (String) objectMap.get(NODE_ID_KEY);

        // Only sides that were already expanded are refreshed. A missing list stays unexpanded.
        MapList list = (MapList) objectMap.get(listKey);
        if (list != null) {
            MapList refreshedList = doExpand(context, objectId, expandDir, "Error.IG.Refresh", requiredKoFolderType);

            if (refreshedList == null) {
                // record the fact that we checked, and there is no entry
                refreshedList = new MapList(); // empty
            }

            // Entries are merged in place, so the list identity that objectListMap and collapse
            // rely on is kept. Because append is false, objects that are new in the database are
            // not added. Only existing entries are updated or dropped.
            mergeExpands(list, refreshedList, listKey, false);
            objectMap.put(listKey, list);

            // loop to refresh

            for (int i = 0; i < list.size(); i++) {
                Map sub = (Map) list.get(i);
                refreshGraph(context, sub, refreshInput, refreshOutput, requiredKoFolderType);
            }
        }
    }

    /**
     * @param context
     * @param objectId
     * @return
     * @throws FrameworkException
     */
    private static Map getObjectEntry(Context context, String objectId) throws FrameworkException {
        try {
            return (Map) JPO.invoke(context, "jpo.simulation.ImpactGraph", null, "getObjectEntry", new String[] { objectId }, Map.class);
        } catch (Exception e) {
            String errMsg = SimulationUtil.getI18NString(context, "Error.IG.Refresh");

            FrameworkException fe = new FrameworkException(e);
            fe.addMessage(errMsg + " " + objectId); //$NON-NLS-1$

            String errmsg2 = null;
            if (e instanceof MatrixException) {
                errmsg2 = ((MatrixException) e).toString();
            } else {
                errmsg2 = e.getMessage();
            }

            fe.addMessage(errmsg2);
            throw fe;
        }
    }

    /**
     * @param list
     * @param refreshedList
     * @param append
     */
    private void mergeExpands(MapList list, MapList refreshedList, String relBranchType, boolean append) {

        HashMap processedMap = new HashMap();
        for (ListIterator entries = list.listIterator(); entries.hasNext();) {

            Map refreshedEntry = null; // refreshed entry for current

            Map listEntry = (Map) entries.next(); // current entry
            String listObjectId = (String) listEntry.get(OBJECT_ID_KEY);
            // TODO optimize this with a map?
            Iterator iter = refreshedList.iterator();
            while (iter.hasNext()) {
                refreshedEntry = (Map) iter.next();
                // Every refreshed entry must have an object id, or this comparison fails with a
                // NullPointerException.
                if (((String) refreshedEntry.get(OBJECT_ID_KEY)).equals(listObjectId)) {
                    break;
                } else {
                    refreshedEntry = null;
                }
            }

            if (refreshedEntry == null) {
                // does not exist
                entries.remove(); // remove it
            } else {
                // copy values
                Iterator iter2 = refreshedEntry.entrySet().iterator();
                while (iter2.hasNext()) {
                    Map.Entry refreshedEntry2 = (Map.Entry) iter2.next();
                    Object key2 = refreshedEntry2.getKey();
                    Object value2 = refreshedEntry2.getValue();
                    listEntry.put(key2, value2);
                }
            }
            processedMap.put(listObjectId, listObjectId);
        }
        if (append) {
            Iterator iter = refreshedList.iterator();
            while (iter.hasNext()) {
                Map entry = (Map) iter.next();
                if (processedMap.get((String) entry.get(OBJECT_ID_KEY)) == null) {
                    // the object cannot be found in input, append it
                    list.add(entry); // add to the end
                    entry.put(REL_INOUT_KEY, relBranchType);
                    trackNode(entry, list); // track this
                }
            }
        }
    }

    /**
     * @param context
     * @return
     */
    public ArrayList collapseObject(Context context, String objectId) {

        // objectListMap maps a node id to the list that holds it. Removing the node from that list
        // detaches it from its parent. The root is not in objectListMap and its tracking entry is
        // kept, so the layout can still be built from it.
        MapList workMapList = (MapList) objectListMap.remove(objectId);
        if (workMapList != null) {
            Iterator iter = workMapList.iterator();
            while (iter.hasNext()) {
                Map sub = (Map) iter.next();
                if (((String) sub.get(NODE_ID_KEY)).equals(objectId)) {
                    iter.remove(); // remove this object
                    break;
                }
            }
            // The parent's list key is removed when the list becomes empty, so the parent shows as
            // not expanded instead of expanded with no entries. The owner is found by identity
            // comparison of the list.
            if (workMapList.size() == 0) {
                // list is now empty, drop it from the node that owns it

                Iterator iter2 = nodeTrackMap.values().iterator();
                while (iter2.hasNext()) {
                    Map map = (Map) iter2.next();

                    if (map.get(INPUT_LIST_KEY) == workMapList) {
                        map.remove(INPUT_LIST_KEY);
                        break;
                    }
                    if (map.get(OUTPUT_LIST_KEY) == workMapList) {
                        map.remove(OUTPUT_LIST_KEY);
                        break;
                    }
                }

            }
        }
        if (rootId == null || !rootId.equals(objectId)) {
            nodeTrackMap.remove(objectId); // remove this tracking entry
        }
        return genGraphLayout();
    }

    /**
     * @param context
     * @return
     */
    public ArrayList collapseInputs(Context context, String objectId) {
        Map map = getNodeById(objectId);
        if (map != null) {
            // Removing the list hides the whole input subtree. The children lose their
            // objectListMap entries, but they stay in nodeTrackMap.
            MapList workMapList = (MapList) map.remove(INPUT_LIST_KEY);
            if (workMapList != null) {
                Iterator iter = workMapList.iterator();
                while (iter.hasNext()) {
                    Map sub = (Map) iter.next();
                    String subObjectId = (String) sub.get(NODE_ID_KEY);
                    objectListMap.remove(subObjectId);
                }
            }
        }
        return genGraphLayout();
    }

    /**
     * @param context
     * @return
     */
    public ArrayList collapseOutputs(Context context, String objectId) {
        Map map = getNodeById(objectId);
        if (map != null) {
            MapList workMapList = (MapList) map.remove(OUTPUT_LIST_KEY);
            if (workMapList != null) {
                Iterator iter = workMapList.iterator();
                while (iter.hasNext()) {
                    Map sub = (Map) iter.next();
                    String subObjectId = (String) sub.get(NODE_ID_KEY);
                    objectListMap.remove(subObjectId);
                }
            }
        }
        return genGraphLayout();
    }

    /**
     * create root entry for object
     *
     * @param context
     * @param objectId
     * @throws FrameworkException
     */
    private Map createRootEntry(Context context, String objectId) throws FrameworkException {
        try {
            Map map = (Map) JPO.invoke(context, "jpo.simulation.ImpactGraph", null, "getObjectEntry", new String[] { objectId }, Map.class);
            // The root's node id is computed before tracking, and the root is tracked with no list
            // because no parent list holds it.
            rootId = getNodeId(map);
            trackNode(map, null);
            return map;
        } catch (Exception e) {
            String errMsg = SimulationUtil.getI18NString(context, "Error.IG.RootEntry");
            FrameworkException fe = new FrameworkException();
            fe.addMessage(errMsg + " " + objectId); //$NON-NLS-1$

            String errmsg2 = null;
            if (e instanceof MatrixException) {
                errmsg2 = ((MatrixException) e).toString();
            } else {
                errmsg2 = e.getMessage();
            }

            fe.addMessage(errmsg2);
            throw fe;
        }
    }

    /**
     * keep track of node
     *
     * @param objectMap
     */
    private void trackNode(Map objectMap, MapList list) {
        String nodeId = getNodeId(objectMap);
        objectMap.put(NODE_ID_KEY, nodeId); // add the node id
        nodeTrackMap.put(nodeId, objectMap); // track it
        if (list != null) { // for root objects, we make an exception
            objectListMap.put(nodeId, list); // track list to lookup up object later
        }
    }

    /**
     * generate nodeId
     *
     * @param objectMap
     * @return
     */
    private static String getNodeId(Map objectMap) {

        // The node id is parent|objectId|relId|purpose, with absent parts left empty. For example,
        // "|O1||" for a root with only an object id. The same object reached through different
        // connections or parents therefore gets distinct node ids.
        String parent = (String) objectMap.get(PARENT_SIMULATION_KEY);
        String objectId = (String) objectMap.get(OBJECT_ID_KEY);
        String relId = (String) objectMap.get("id[connection]");
        String nodePurpose = (String) objectMap.get(NODE_PURPOSE_KEY);

        StringBuilder retStr = new StringBuilder();

        if (parent != null) {
            retStr.append(parent);
        }

        retStr.append('|').append(objectId).append('|');
        if (relId != null) {
            retStr.append(relId);
        }

        retStr.append('|');
        if (nodePurpose != null) {
            retStr.append(nodePurpose);
        }

        return retStr.toString();
    }

    /**
     * @param nodeId
     * @return
     */
    private String getSimulationOid(String nodeId) {
        // An id with no parent starts with '|', so keys[0] is "" for it.
        String[] keys = nodeId.split("\\|");
        return keys[0];
    }

    /**
     * @param nodeId
     * @return
     */
    private String getObjectId(String nodeId) {
        String[] keys = nodeId.split("\\|");
        // A bare object id with no '|' is returned unchanged.
        if (keys.length > 1) {
            return keys[1];
        }
        return keys[0];
    }

    private String getNodePurpose(String nodeId) {
        String purpose = null;
        String[] keys = nodeId.split("\\|");
        // split drops trailing empty strings, so an id with no purpose yields fewer than 4 fields
        // and null is returned.
        if (keys.length > 3) {
            purpose = keys[3];
        }
        return purpose;
    }

    // marker for nodes in the graph (id of nodes in the graph)

    private Map onTheGraphMap = null;

    // current node type

    public static final int BRANCH_TYPE0 = 0; // root
    public static final int BRANCH_TYPE1 = 1; // single in/out, one to one
    public static final int BRANCH_TYPE2 = 2; // in/out top
    public static final int BRANCH_TYPE3 = 3; // in mid
    public static final int BRANCH_TYPE4 = 4; // in bottom
    public static final int BRANCH_TYPE5 = 5; // link from parent level
    public static final int BRANCH_TYPE6 = 6; // out mid
    public static final int BRANCH_TYPE7 = 7; // out bottom
    public static final int BRANCH_TYPE8 = 8; // link from root to outputs
    public static final int BRANCH_TYPE9 = 9; // link from root to inputs

    /**
     * generate graph layout (list of rows, each a variable length list of cells)
     *
     * @return
     */
    public ArrayList genGraphLayout() {
        // The layout always starts at the root. Calling this before a root exists passes null into
        // buildGraph.
        Map root = getNodeById(rootId);

        // re-initialize map (we have partial results from previous graph,
        // we must clear node track info

        onTheGraphMap = new HashMap();

        GraphLayout lwL = new GraphLayout();
        buildGraph(lwL, root, 0, EXPAND_INPUT | EXPAND_OUTPUT);

        onTheGraphMap.clear();
        onTheGraphMap = null;
        return lwL.table;
    }

    /**
     * @param nodeId
     * @return
     */
    private Map getNodeById(String nodeId) {
        return (Map) nodeTrackMap.get(nodeId);
    }

    /**
     * @param lwL
     * @param node
     * @param branchType
     * @param expandFlag
     */
    private void buildGraph(GraphLayout lwL, Map node, int branchType, int expandFlag) {

        String nodeId = (String) node.get(NODE_ID_KEY); // grab from object
        String objectId = (String) node.get(OBJECT_ID_KEY); // grab from object

        Map vnode = new HashMap();

        vnode.put(NODE_ID_KEY, nodeId); // add the node id

        vnode.put(OBJECT_ID_KEY, objectId);
        vnode.put(OBJECT_TYPE_KEY, node.get(OBJECT_TYPE_KEY));
        vnode.put(OBJECT_NAME_KEY, node.get(OBJECT_NAME_KEY));
        vnode.put(OBJECT_REV_KEY, node.get(OBJECT_REV_KEY));
        vnode.put(OBJECT_TITLE_KEY, node.get(OBJECT_TITLE_KEY));

        vnode.put(OBJECT_INSYNC_KEY, node.get(OBJECT_INSYNC_KEY));
        vnode.put(OBJECT_LOCKED_KEY, node.get(OBJECT_LOCKED_KEY));
        vnode.put(PARENT_SIMULATION_KEY, node.get(PARENT_SIMULATION_KEY));
        vnode.put(KINDOF_SIMULATION_FOLDERS_KEY, node.get(KINDOF_SIMULATION_FOLDERS_KEY));

        vnode.put(NODE_PURPOSE_KEY, node.get(NODE_PURPOSE_KEY));

        if (branchType == BRANCH_TYPE0) {
            vnode.put(OBJECT_ROOT_KEY, "true"); // mark root
        }

        Map vbranch = new HashMap(2);
        vbranch.put(BRANCH_TYPE_KEY, new Integer(branchType));
        String relType = (String) node.get(REL_NAME_KEY);
        if (relType != null) {
            vbranch.put(REL_NAME_KEY, relType);
        }

        // note: we must set "root" sync state ourself
        String relSync = (String) node.get(REL_INSYNC_KEY); // we set this every time
        if (relSync != null) {
            vbranch.put(REL_INSYNC_KEY, relSync);

            // at output side, out-of-sync relation means we display
            // out-of-sync objects immediately

            if (((expandFlag & EXPAND_OUTPUT) > 0) && "false".equalsIgnoreCase(relSync)) {
                // mark the object as out of sync info
                vnode.put(OBJECT_INSYNC_KEY, relSync);
            }
        }

        // duplicate check

        String onTheGraphMapKey = "";

        // The side key is concatenated to the node's previous marks. The root marks both sides, so
        // a later appearance of the root on either side counts as a duplicate.
        if (branchType == BRANCH_TYPE0) {
            onTheGraphMapKey = INPUT_LIST_KEY + OUTPUT_LIST_KEY; // for root
        } else if ((expandFlag & EXPAND_INPUT) > 0) {
            onTheGraphMapKey = INPUT_LIST_KEY;
        } else if ((expandFlag & EXPAND_OUTPUT) > 0) {
            onTheGraphMapKey = OUTPUT_LIST_KEY;
        }

        String onTheGraphMap_NodeId_Str = (String) onTheGraphMap.get(nodeId);
        boolean duplicateNodeExpanded = false;

        // A node already drawn on the same side is drawn again but flagged as a duplicate, with no
        // inputs or outputs, and its subtree is still walked below.
        if (onTheGraphMap_NodeId_Str == null) {
            // Nothing
            onTheGraphMap_NodeId_Str = "";
        } else if (onTheGraphMap_NodeId_Str.contains(onTheGraphMapKey)) {
            // node is already placed on this side of the graph
            duplicateNodeExpanded = true;
        }

        // list and duplicate

        List workMapList = null;

        workMapList = (List) node.get(INPUT_LIST_KEY);
        if (workMapList == null) {
            vnode.put(OBJECT_INPUTS_KEY, IO_STATE_NOTEXPANDED);
        } else {
            vnode.put(OBJECT_INPUTS_KEY, IO_STATE_EXPANDED);
        }

        boolean noEntries = duplicateNodeExpanded;
        if (duplicateNodeExpanded) {
            vnode.put(OBJECT_DUPLICATE_NODE_KEY, "true");
        } else if (workMapList != null && workMapList.size() == 0) {
            // expanded but has no element
            noEntries = true;
        }

        if (noEntries) {
            vnode.put(OBJECT_NOINPUTS_KEY, "true");
        }

        workMapList = (List) node.get(OUTPUT_LIST_KEY);
        if (workMapList == null) {
            vnode.put(OBJECT_OUTPUTS_KEY, IO_STATE_NOTEXPANDED);
        } else {
            vnode.put(OBJECT_OUTPUTS_KEY, IO_STATE_EXPANDED);
        }

        noEntries = duplicateNodeExpanded;
        if (duplicateNodeExpanded) {
            vnode.put(OBJECT_DUPLICATE_NODE_KEY, "true");
        } else if (workMapList != null && workMapList.size() == 0) {
            // expanded but has no element
            noEntries = true;
        }

        if (noEntries) {
            vnode.put(OBJECT_NOOUTPUTS_KEY, "true");
        }

        // The column is saved so the caller's column position is restored after this subtree
        // shifts it.
        int leftIdx = lwL.getColumnIndex();

        lwL.addObject(vnode, vbranch, branchType);

        // mark as placed on the graph

        onTheGraphMapKey = onTheGraphMap_NodeId_Str + onTheGraphMapKey;
        onTheGraphMap.put(nodeId, onTheGraphMapKey);

        if (((expandFlag & EXPAND_INPUT) > 0) && // expand input ?
                (workMapList = (List) node.get(INPUT_LIST_KEY)) != null) {

            int inputCount = workMapList.size(); // get size of list

            int relCount = 0;
            int curRowIdx = 0;
            Iterator iter = workMapList.iterator();
            while (iter.hasNext()) {
                Map sub = (Map) iter.next();
                int curBranchType = BRANCH_TYPE1;

                // For the root's first input, a root-to-inputs link cell is placed beside the
                // root. The column is then reset and the walk moves down a row, so the first input
                // starts one row below as a mid or bottom item.
                if (branchType == BRANCH_TYPE0 && relCount == 0) {
                    // first input of the root: link the root to its inputs

                    Map linkNode = new HashMap(2);
                    linkNode.put(BRANCH_TYPE_KEY, new Integer(BRANCH_TYPE9));
                    linkNode.put(REL_NAME_KEY, sub.get(REL_NAME_KEY));

                    int topIdx = lwL.getColumnIndex(); // remember..

                    lwL.addBranch(linkNode);

                    lwL.setColumnIndex(topIdx);
                    lwL.nextRow(); // move to next row

                    if (inputCount == 1) {
                        curBranchType = BRANCH_TYPE4; // bottom of list
                    } else {
                        curBranchType = BRANCH_TYPE3; // mid of list
                    }
                } else {
                    if (relCount > 0) {

                        // link the rows used by the previous sibling to the current node

                        Map linkNode = new HashMap(2);
                        linkNode.put(BRANCH_TYPE_KEY, new Integer(BRANCH_TYPE5));
                        linkNode.put(REL_NAME_KEY, sub.get(REL_NAME_KEY));

                        // Fills connector cells in every row that the previous sibling's subtree
                        // used below its top row, so the vertical line reaches the next sibling.
                        // Each row is entered at the same column.
                        int lastRowIdx = lwL.getRowIndex(); // remember..
                        int topIdx = lwL.getColumnIndex(); // remember..

                        for (int i = lastRowIdx; i > curRowIdx; i--) {
                            lwL.setRowIndex(i);
                            lwL.addBranch(linkNode);
                            lwL.setColumnIndex(topIdx);
                        }

                        // The walk returns to the deepest row used, then steps one row below it to
                        // start the next sibling.
                        lwL.setRowIndex(lastRowIdx); // reset index
                        lwL.nextRow(); // move to next row

                    }

                    if (inputCount > 1) { // has more than one input
                        if (relCount == 0) {
                            // first one
                            curBranchType = BRANCH_TYPE2; // top of list
                        } else if (relCount == (inputCount - 1)) {
                            curBranchType = BRANCH_TYPE4; // bottom of list
                        } else {
                            curBranchType = BRANCH_TYPE3; // mid of list
                        }
                    }
                }

                // The row where this child starts is recorded so the next sibling's link knows how
                // far up to draw.
                curRowIdx = lwL.getRowIndex(); // remember.. = top y

                // next element

                buildGraph(lwL, sub, curBranchType, EXPAND_INPUT); // build the tree

                relCount++;
            }
        }

        // The output side starts only after the root's inputs are fully laid out. switchToOutput
        // realigns every row to the root's final column and returns to row 0.
        if (branchType == BRANCH_TYPE0) {
            lwL.switchToOutput(); // output side
        }

        if (((expandFlag & EXPAND_OUTPUT) > 0) && // expand output ?
                (workMapList = (List) node.get(OUTPUT_LIST_KEY)) != null) {

            int outputCount = workMapList.size(); // get size of list

            int relCount = 0;
            int curRowIdx = 0;
            Iterator iter = workMapList.iterator();
            while (iter.hasNext()) {
                Map sub = (Map) iter.next();
                int curBranchType = BRANCH_TYPE1;

                // Mirrors the input side with types 8, 6 and 7. Output children are walked with
                // EXPAND_OUTPUT only, so they never draw their inputs.
                if (branchType == BRANCH_TYPE0 && relCount == 0) {
                    // first output of the root: link the root to its outputs

                    Map linkNode = new HashMap(2);
                    linkNode.put(BRANCH_TYPE_KEY, new Integer(BRANCH_TYPE8));
                    linkNode.put(REL_NAME_KEY, sub.get(REL_NAME_KEY));

                    int topIdx = lwL.getColumnIndex(); // remember..

                    lwL.addBranch(linkNode);

                    lwL.setColumnIndex(topIdx);
                    lwL.nextRow(); // move to next row

                    if (outputCount == 1) {
                        curBranchType = BRANCH_TYPE7; // bottom of list
                    } else {
                        curBranchType = BRANCH_TYPE6; // mid of list
                    }
                } else {

                    if (relCount > 0) {

                        // link the rows used by the previous sibling to the current node

                        Map linkNode = new HashMap(2);
                        linkNode.put(BRANCH_TYPE_KEY, new Integer(BRANCH_TYPE5));

                        String relName = (String) sub.get(REL_NAME_KEY);
                        if (relName != null) {
                            linkNode.put(REL_NAME_KEY, relName);
                        }

                        int lastRowIdx = lwL.getRowIndex(); // remember..

                        int topIdx = lwL.getColumnIndex(); // remember..

                        for (int i = lastRowIdx; i > curRowIdx; i--) {
                            lwL.setRowIndex(i);
                            lwL.addBranch(linkNode);
                            lwL.setColumnIndex(topIdx);
                        }

                        lwL.setRowIndex(lastRowIdx); // reset index
                        lwL.nextRow(); // move to next row

                    }

                    if (outputCount > 1) {
                        if (relCount == 0) {
                            curBranchType = BRANCH_TYPE2; // top of list
                        } else if (relCount == (outputCount - 1)) {
                            curBranchType = BRANCH_TYPE7; // bottom of list
                        } else {
                            curBranchType = BRANCH_TYPE6; // mid of list
                        }
                    }
                }

                curRowIdx = lwL.getRowIndex(); // remember.. = top y

                // next element

                buildGraph(lwL, sub, curBranchType, EXPAND_OUTPUT); // build the tree

                relCount++;
            }
        }
        lwL.setColumnIndex(leftIdx); // restore left index
    }

    /**
     * removes entries from objectListMap and nodeTrackMap
     */
    public void reset() {
        // Clears all nodes and the root. Any cached instance is then empty, and the next
        // expandObject call creates a new root.
        objectListMap.clear();
        nodeTrackMap.clear();
        rootId = null;
    }

} // end class
