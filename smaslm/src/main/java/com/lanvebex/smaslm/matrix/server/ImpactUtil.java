/*
 * Tracks the up-to-date state of simulation objects, folders and their input/output connections,
 * spreads changes of that state, and builds the entries of an impact graph. Changes enter through
 * setObjectUpToDate, which writes a status connection, a status attribute or the content of a
 * folder, and then hands the object to propagateObjImpact. That method walks the impact
 * relationships and stamps their up-to-date attribute through setRelOutOfDate; further requests go
 * into a per-thread list and are handled in a loop rather than by recursion. Input/output status
 * is set through setInputOutput, which checks each child against its containing folders and makes
 * all changes inside one transaction. The expand methods read one level of the graph around an
 * object and return MapLists tagged with parent, purpose, lock and up-to-date keys.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.RelatedObjects;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

/**
 * This library serves to support the Up To Date and Input/Output functionality.
 */

public class ImpactUtil {
    /**
     * Direction codes for expandObject and the methods it calls; the switch statements put
     * DIRECTION_OUTPUT together with default, so any value other than DIRECTION_INPUT takes the
     * output branch.
     */
    private static final int DIRECTION_INPUT = 0;
    private static final int DIRECTION_OUTPUT = 1;

    /**
     * Default parameter string in the "symbolicRel:Direction" form that getParameterMap parses;
     * the symbolic names are resolved to schema names there, and In/Out decide which end of each
     * connection receives the impact in propagateObjImpact.
     */
    private static final String IMPACT_RELS_IN = "relationship_SimulationActivity:In,relationship_SimulationInput:In,relationship_SimulationOutput:Out";

    /**
     * Sets an object as out of date, and recursively propagates impact to related objects
     *
     * @param context
     * @param objectId
     * @throws Exception
     * @throws MatrixException
     */
    public static void setObjectOutOfDate(Context context, String objectId) throws MatrixException, Exception {
        setObjectUpToDate(context, objectId, false);
    }

    /**
     * Sets an object as up-to-date, and recursively propagates impact to related objects
     *
     * @param context
     * @param objectId
     * @throws Exception
     * @throws MatrixException
     */
    public static void setObjectUpToDate(Context context, String objectId) throws MatrixException, Exception {
        setObjectUpToDate(context, objectId, true);
    }

    /**
     * Set Up To Date status
     *
     * @param context
     * @param objectId
     * @param value
     * @throws Exception
     */
    public static void setObjectUpToDate(Context context, String objectId, boolean value) throws Exception {
        // Simulations are handled through their status connection and return here; folders first
        // update every entry of an all-level content expansion and then themselves; any other
        // object only updates its own attribute. A simulation propagates only when
        // setUpToDateStatus reports a change, so setting its current state again does nothing.
        DomainObject obj = new DomainObject(objectId);

        if (Boolean.parseBoolean(obj.getInfo(context, SimulationConstants.SELECT_IS_KIND_OF_SIMULATIONS))) {
            if (setUpToDateStatus(context, objectId, value)) {
                propagateObjImpact(context, objectId, value ? "True" : "False", IMPACT_RELS_IN);
            }
            return;
        }

        // Folders: update all descendant content as well
        if (Boolean.valueOf(obj.getInfo(context, SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS))) {
            // Level 0 expands the whole content tree below the folder; each entry is updated on
            // its own, and each of those calls can also start or queue propagation for that entry.
            for (Iterator iter = (Iterator) getDescendantSimulationContent(context, objectId, (short) 0)
                    .iterator(); iter.hasNext();) {
                Map map = (Map) iter.next();
                String id = (String) map.get("id");
                BusinessObject obj2 = new BusinessObject(id);

                setObjectUpToDateNoRecurse(context, obj2, value);
            }
        }

        setObjectUpToDateNoRecurse(context, obj, value);
    }

    /**
     * A failed read, a missing attribute and an empty value all count as no value. Example: stored
     * "True" with value false writes "False" and propagates; stored "False" with value false does
     * nothing; an empty stored value writes nothing but still propagates the flag, whichever it
     * is.
     */
    private static void setObjectUpToDateNoRecurse(Context context, BusinessObject obj, boolean value)
            throws MatrixException, Exception {

        String attrName = SimulationUtil.getSchemaProperty(context, "attribute_UpToDate");

        AttributeList currentAttrList = null;
        Attribute attr = null;

        try {
            StringList select = new StringList(1);

            select.addElement(attrName);
            // The returned list is kept so that the edited Attribute can be written back through
            // the same list further down.
            currentAttrList = obj.getAttributeValues(context, select, true);

            if (null != currentAttrList && 1 == currentAttrList.size()) {
                attr = (Attribute) currentAttrList.get(0);
            }
        } catch (MatrixException ex) {
            // ...ignore, treated as no value
        }

        String oldUpToDate = null;

        if (null != attr) {
            oldUpToDate = attr.getValue();

            // Resetting an empty value to null sends it to the no-value branch, which skips the
            // write.
            if (null != oldUpToDate && 0 == oldUpToDate.length()) {
                oldUpToDate = null;
                attr = null;
            }
        }

        String upToDateFlag = value ? "True" : "False";

        // An object with an existing value is rewritten and impact propagated only if the value
        // changes. An object without a value propagates the flag to its related objects.
        if (null != oldUpToDate) {
            if (!upToDateFlag.equals(oldUpToDate)) {
                // Changing the Attribute held inside currentAttrList is what the next call stores.
                attr.setValue(upToDateFlag);
                obj.setAttributeValues(context, currentAttrList);
                propagateObjImpact(context, obj.getObjectId(), upToDateFlag, IMPACT_RELS_IN);
            }
        } else {
            // no stored value: propagate the flag to related objects
            propagateObjImpact(context, obj.getObjectId(), upToDateFlag, IMPACT_RELS_IN);
        }
    }

    /**
     * Set Nodes as Input and/or Output
     *
     * @param context
     * @param parentId
     * @param childArray
     * @param isInput
     * @param isOutput
     * @throws FrameworkException
     * @throws Exception
     */
    public static void setInputOutput(Context context, String parentId, String[] childArray, boolean isInput,
            boolean isOutput) throws FrameworkException, Exception {
        // The parent's content is expanded once, before the loop, and every child is checked
        // against that snapshot. All changes share one transaction, so a failure on any child
        // aborts the changes already made for earlier children. The error is not rethrown
        // directly: its text goes into a FrameworkException (toString for a MatrixException,
        // getMessage otherwise), which is thrown after the abort.
        DomainObject parent = new DomainObject(parentId);
        RelationshipType simulationInput = new RelationshipType(SimulationConstants.RELATIONSHIP_SIMULATION_INPUT);
        RelationshipType simulationOutput = new RelationshipType(SimulationConstants.RELATIONSHIP_SIMULATION_OUTPUT);
        // Created up front only to collect messages; it is thrown only when the catch block has
        // added one.
        FrameworkException e = new FrameworkException();
        String selectKindOfSimulationFolders = SlmUtil.getKindOfString(SimulationConstants.TYPE_SIMULATION_FOLDERS);
        DomainObject child;
        // Expands from the parent on the from side at all levels, with the parent itself included,
        // giving the container tree that verifyValidInputOutputStatus walks.
        RelatedObjects content = expandSimulationContent(context, parentId);
        // Example: isInput true and isOutput false give "Input"; both false give the empty string,
        // which folders then store as their status.
        String inputOutputStatus = getInputOutputStatusString(isInput, isOutput);

        try {
            ContextUtil.startTransaction(context, true);
            for (int i = 0; i < childArray.length; i++) {
                String childId = childArray[i];

                // First, verify valid input/output status, as sub-folders may not carry conflicting status
                verifyValidInputOutputStatus(context, childId, inputOutputStatus, content);

                child = new DomainObject(childId);

                // Check for and process categories
                if (Boolean.valueOf(child.getInfo(context, selectKindOfSimulationFolders))) {
                    child.setAttributeValue(context, SimulationConstants.ATTRIBUTE_INPUT_OUTPUT_STATUS,
                            inputOutputStatus);
                    continue;
                }

                setInputOutput(context, parent, child, isInput, simulationInput, isOutput, simulationOutput);

            }
            ContextUtil.commitTransaction(context);
        } catch (Exception ex) {
            ContextUtil.abortTransaction(context);
            if (ex instanceof MatrixException) {
                e.addMessage(ex.toString());
            } else {
                e.addMessage(ex.getMessage());
            }
        }
        if (e.getMessages().size() > 0) {
            throw e;
        }
    }

    /**
     * Wraps the single-entry info list of objectId for the expansion; includeObjects set to true
     * puts the object's own map at the start of the result.
     */
    private static RelatedObjects expandSimulationContent(Context context, String objectId) throws MatrixException {
        MapList contentMapList = expandSimulationContent(context, getObjectInfo(context, objectId), true, false, true,
                (short) 0);

        return new RelatedObjects(contentMapList);
    }

    /**
     * Walks the branch iterator of the expanded content in reverse. The first loop advances to the
     * entry of objectId, which supplies the label for the error message and stays null if no entry
     * matches. The second loop visits the rest of that branch, which the code treats as the
     * object's containers.
     */
    private static void verifyValidInputOutputStatus(Context context, String objectId, String inputOutputStatus,
            RelatedObjects content) throws MatrixException {

        Map objectInfo = null;
        Map info = null;
        RelatedObjects.BranchIterator iter = content.getBranchReverseIterator();

        while (iter.hasNext()) {
            info = (Map) iter.next();
            if (objectId.equals(info.get("id"))) {
                objectInfo = info;
                break;
            }
        }

        // Walk the containers of the object
        while (iter.branchHasNext()) {
            info = (Map) iter.branchNext();
            // Status as read during the expansion; it is checked against the request below.
            String ios = (String) info.get(SimulationConstants.SELECT_ATTRIBUTE_IO_STATUS);
            String id = (String) info.get("id");

            // Stop once a container already carries the requested status
            String checkIO = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;",
                    new String[] { id, "attribute[Input/Output Status]" });

            // checkIO is the live value of the attribute named literally Input/Output Status, read
            // by MQL. Once a container already holds the requested value the walk stops, so
            // containers above it are never checked.
            if (checkIO.equals(inputOutputStatus)) {
                break;
            }

            // A container whose status is set and differs from the request blocks the change.
            // Example: asking for "Output" under a folder stored as "Input" throws with the
            // object's label; a folder with an empty status is passed over.
            if (ios != null && ios.length() != 0 && !"".equals(ios)
                    && !ios.equals(inputOutputStatus)) {
                String errMsg = StringResource.format(
                        SimulationUtil.getI18NString(context,
                                "smaSimulationCentral.Content.ErrMsg.invalidChildInputOutputStatus"),
                        "OBJECT_NAME", SlmUtil.getObjectLabel(objectInfo));

                throw new MatrixException(errMsg);
            }
        }

    }

    /**
     * Makes the input and output connections from parent to child match the two flags and changes
     * only what differs: an existing connection is removed when its flag is false, a missing one
     * is created when its flag is true, and nothing else happens, so repeating a call with the
     * same flags changes nothing.
     */
    private static void setInputOutput(Context context, DomainObject parent, DomainObject child, boolean isInput,
            RelationshipType simulationInput, boolean isOutput, RelationshipType simulationOutput) throws Exception {
        // Input/Output status
        String parentId = parent.getId(context);
        String inputName = simulationInput.getName();
        String outputName = simulationOutput.getName();
        StringList objectSelectList = new StringList(1);

        objectSelectList.addElement(DomainConstants.SELECT_ID);

        // Limits the lookup to the parent, so connections from other objects to the child are
        // neither found nor touched.
        String objectWhere = DomainConstants.SELECT_ID + " == " + parentId;
        // Expands one level from the child on the to side over the input relationship; a non-empty
        // result means the parent already has an input connection to this child.
        MapList isInputRelList = child.getRelatedObjects(context, inputName, DomainConstants.QUERY_WILDCARD,
                objectSelectList, null, true, false, (short) 1, objectWhere, null, 0, null, null, null);

        if (isInputRelList != null && isInputRelList.size() > 0) {
            // Relationship exists
            if (!isInput) {
                // The false argument puts the child on the to end, which matches the connect below
                // where the parent is the from end.
                child.disconnect(context, simulationInput, false, parent);
            }
        } else {
            // Relationship does not exist
            if (isInput) {
                parent.connect(context, simulationInput, true, child);
            }
        }

        MapList isOutputRelList = child.getRelatedObjects(context, outputName, DomainConstants.QUERY_WILDCARD,
                objectSelectList, null, true, false, (short) 1, objectWhere, null, 0, null, null, null);

        if (isOutputRelList != null && isOutputRelList.size() > 0) {
            // Relationship exists
            if (!isOutput) {
                child.disconnect(context, simulationOutput, false, parent);
            }
        } else {
            // Relationship does not exist
            if (isOutput) {
                parent.connect(context, simulationOutput, true, child);
            }
        }
    }

    /**
     * Return relevant input/output status
     *
     * @param isInput
     * @param isOutput
     * @return
     */
    private static String getInputOutputStatusString(boolean isInput, boolean isOutput) {
        // Maps the flag pair to the status text that isInputStatus and isOutputStatus read back;
        // both false give the empty string, which both of those methods treat as neither.
        if (isInput) {
            if (isOutput) {
                return "Input/Output";
            }
            return "Input";
        }
        if (isOutput) {
            return "Output";
        }
        return "";
    }

    /**
     * Update Up To Date Relationship Status
     *
     * @param context
     * @param _relationship
     * @param _fromDate
     * @throws MatrixException
     */
    public static void setRelOutOfDate(Context context, Relationship _relationship, String _fromDate)
            throws MatrixException {
        // _fromDate is the new flag, "True" or "False" when called from propagateObjImpact, and
        // toDate is the stored value. On Simulation Input connections the stored value can also be
        // the update stamp of the to object: a true flag is replaced by the current stamp, and a
        // false flag leaves a stored value alone when it is neither that stamp nor "true". The
        // attribute is written only if the result differs from what is stored.
        String utdAttribute = SimulationUtil.getSchemaProperty(context, "attribute_UpToDateRelationship");

        StringList selects = new StringList(1);

        selects.addElement(utdAttribute);

        AttributeList relAttrList = _relationship.getAttributeValues(context, selects, true);
        // Assumes the attribute exists on the connection, so the list has one entry.
        Attribute utdAttr = (Attribute) relAttrList.get(0);
        String toDate = utdAttr.getValue();
        String relInputType = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        if (relInputType.equals(_relationship.getTypeName())) {
            String mql = "print connection $1 select $2 dump";
            // to.updatestamp changes when the to object is modified; isInputUpToDate treats a
            // stored stamp that equals the current one as up to date.
            String toObjLastModifiedDate = MqlUtil.mqlCommand(context, mql,
                    new String[] { _relationship.getName(), "to.updatestamp" });

            // Example: a "True" flag with current stamp "42" is stored as "42", recording the
            // state of the to object it was confirmed against.
            if ("true".equalsIgnoreCase(_fromDate)) {
                _fromDate = toObjLastModifiedDate;
            } else if ("false".equalsIgnoreCase(_fromDate)) {
                // If the stored value neither matches the stamp of the to object nor is "true", use the from date
                if (! toDate.equals(toObjLastModifiedDate) && !toDate.equalsIgnoreCase("true")){
                  // Setting toDate to the flag makes the comparison below equal and skips the
                  // write. Example: stored "False" with stamp "42" is kept; stored "42" with stamp
                  // "42" is replaced by "False".
                  toDate = _fromDate;
                } 
            }
        }

        if (!_fromDate.equals(toDate)) {
            utdAttr.setValue(_fromDate);
            // The write runs in a pushed context; the finally block pops it even when the write
            // throws, so the caller's context comes back.
            pushContext(context);
            try {
                _relationship.setAttributeValues(context, relAttrList);
            } finally {
                ContextUtil.popContext(context);
            }
        }
    }

    /**
     * Per-thread queue of pending propagation, three entries per request in the order objectId,
     * parameter string, flag. It is non-null only while an outermost propagateObjImpact is running
     * on the thread, and any call that finds it set only appends.
     */
    protected static ThreadLocal<List> propagateObjectList = new ThreadLocal<List>();

    /**
     * Propagates impact from a BusinessObject to related objects based on a list of relationships.
     *
     * @param context matrix context of session
     * @param objectId the source of the impact
     * @param upToDate Tells whether the object should be marked up to date or not.
     * @param paramListString A String formatted as "<codeRel> ":" ("IN" | "OUT" | "NONE"),+" Where codeRel is
     *            the relationship internal name.
     *            Example of String: "relationship_SimulationInput:In,relationship_SimulationOutput:Out"
     * @return 0
     * @throws MatrixException
     */
    public static int propagateObjImpact(Context context, String objectId, String upToDate, String paramListString)
            throws MatrixException {
        String nextParamListString;
        BusinessObject fromObject;
        BusinessObject toObject;
        // A non-null list means an outer call on this thread is running; this call only appends
        // its triple and returns, and the outer call pops it later. The outer call is thus a loop
        // over a stack instead of a recursion: entries come off the end, so the request queued
        // last runs first.
        List propagateList = propagateObjectList.get();
        int listsize;

        if (propagateList != null) {
            // Defer execution
            propagateList.add(objectId);
            propagateList.add(paramListString);
            propagateList.add(upToDate);

            return 0;
        }

        // outOfDate is true when upToDate is "false", meaning the call marks
        // objects out of date. Queued entries are re-evaluated the same way when they are popped.
        boolean outOfDate = "false".equalsIgnoreCase(upToDate);
        boolean nextOutOfDate;
        Map paramsMap = null;

        // The whole walk runs in the pushed context. The finally block pops it and also clears the
        // thread's queue when this call created it, so a later call starts as an outermost call
        // again, even after an exception.
        pushContext(context);
        try {
            while (objectId != null) {
                // The map is rebuilt only when a popped request carries a different parameter
                // string; paramsMap is set back to null for that below.
                if (paramsMap == null) {
                    paramsMap = getParameterMap(context, paramListString);
                }
                StringList selectStmts = new StringList(DomainRelationship.SELECT_ID);
                DomainObject object = new DomainObject();

                object.setId(objectId);

                Iterator paramsIt = paramsMap.keySet().iterator();
                String rels = "";

                // Joins the resolved relationship names into one comma list for the expansion;
                // with the default string this is the three resolved names it lists.
                while (paramsIt.hasNext()) {
                    if (rels.equalsIgnoreCase("")) {
                        rels = (String) paramsIt.next();
                    } else {
                        rels += "," + (String) paramsIt.next();
                    }
                }

                // Expands one level in both directions and selects only the connection id; each
                // connection is opened below to read its type and ends.
                MapList objList = object.getRelatedObjects(context, rels, DomainConstants.QUERY_WILDCARD, null,
                        selectStmts, true, true, (short) 1, "", "", 0);

                for (int i = 0; i < objList.size(); i++) {
                    Map map = (Map) objList.get(i);

                    DomainRelationship relation = new DomainRelationship((String) map.get(DomainRelationship.SELECT_ID));
                    relation.open(context);

                    // Direction code for the connection's type; types missing from the map are
                    // skipped.
                    String relationship = (String) paramsMap.get(relation.getTypeName());

                    if (relationship != null) {
                        // Traced from the flags: when marking out of date, "In" carries impact
                        // from the to end to the from end and "Out" from the from end to the to
                        // end; when marking up to date both flags flip, so each relationship is
                        // followed the other way. Any other code leaves both flags false when
                        // marking out of date, so the connection is skipped, and makes both true
                        // when marking up to date, taking the first branch.
                        nextOutOfDate = outOfDate;

                        boolean fromFlag = "In".equalsIgnoreCase(relationship);
                        boolean toFlag = "Out".equalsIgnoreCase(relationship);

                        if (!nextOutOfDate) {
                            fromFlag = !fromFlag;
                            toFlag = !toFlag;
                        }

                        if (fromFlag) {
                            fromObject = relation.getTo();
                            toObject = relation.getFrom();
                        } else if (toFlag) {
                            fromObject = relation.getFrom();
                            toObject = relation.getTo();
                        } else {
                            fromObject = null;
                            toObject = null;
                        }

                        boolean testObjRel = false;
                        // Only connections whose source end is the current object carry impact; a
                        // connection reached from its other end is passed over.
                        if (fromObject != null) {
                            try {
                                // the objectId may be a physical id, impact relationships use the object id
                                objectId = SlmUtil.getObjectId(context, objectId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // objectId has been replaced by the converted id, so later comparisons
                            // in the same loop use that form; if conversion fails the trace is
                            // printed and the id is compared as it was.
                            testObjRel = fromObject.getObjectId().equals(objectId);
                        }
                        if (testObjRel) {
                            // These checks run only when marking out of date: targets in an ignore
                            // state are passed over, and a target the owner cannot modify in any
                            // security context stops the whole propagation with an error.
                            if (nextOutOfDate) {
                                String toObjId = toObject.getObjectId();

                                if (SlmUtil.inIgnoreState(context, toObjId)) {
                                    continue;
                                }

                                // Access
                                if (!AccessUtil.hasAccessInAnySecCtx(context, toObject.getOwner(context).getName(),
                                        toObjId, "modify")) {
                                    // The EVENT environment value marks a check-in; it decides
                                    // whether the message names the source object or ends with the
                                    // check-in hint instead.
                                    boolean objectEditEvent = "Checkin"
                                            .equalsIgnoreCase(MqlUtil.mqlCommand(context, "get env $1", new String[] { "EVENT" }));
                                    // Visibility is checked for the logged-in user named in the
                                    // environment, which can differ from the user of the pushed
                                    // context.
                                    boolean canViewTo = AccessUtil.hasAccessInAnySecCtx(context,
                                            MqlUtil.mqlCommand(context, "get env $1", new String[] { "MX_LOGGED_IN_USER_NAME" }),
                                            toObjId, "show");
                                    StringBuilder messageSB = new StringBuilder();

                                    if (canViewTo) {
                                        // Do not divulge information if user cannot see the to object, which may be hidden
                                        messageSB.append("\n");
                                        messageSB.append(SimulationUtil.formatTNRMessage(context, toObject,
                                                "Error.PropagateImpact.FinalState.2"));
                                    }

                                    if (!objectEditEvent) {
                                        messageSB.append("\n");
                                        messageSB.append(SimulationUtil.formatTNRMessage(context, fromObject,
                                                "Error.PropagateImpact.FinalState.3"));
                                    }

                                    // Resulting state should be prevented, so inform client
                                    String i18nMessage = SimulationUtil.getI18NString(context,
                                            "Error.PropagateImpact.FinalState");
                                    String errorMessage = i18nMessage + messageSB.toString();
                                    if (objectEditEvent) {
                                        errorMessage += "\n \n" + SimulationUtil.getI18NString(context,
                                                "Error.PropagateImpact.FinalState.4");
                                    }

                                    // The connection is closed before the throw; the finally block
                                    // then pops the context and clears the queue, so any requests
                                    // still queued are dropped.
                                    relation.close(context);
                                    throw new MatrixException(errorMessage);
                                }
                            }

                            // The queue is created just before the first connection is stamped, so
                            // from then on any propagateObjImpact call on this thread is queued
                            // instead of running nested.
                            if (propagateList == null) {
                                propagateList = new ArrayList();
                                propagateObjectList.set(propagateList);
                            }

                            setRelOutOfDate(context, relation, upToDate);
                        }
                        relation.close(context);
                    }
                }
                // Pops the next triple from the end. Example: a list [o, p, u] of size 3 gives u
                // from index 2, then p from index 1, then o from index 0; with two triples queued
                // the later one runs first. An empty or absent queue leaves objectId null and ends
                // the loop.
                objectId = null;
                listsize = propagateList == null ? 0 : propagateList.size();
                if (listsize > 0) {
                    upToDate = (String) propagateList.remove(listsize - 1);
                    outOfDate = "false".equalsIgnoreCase(upToDate);
                    listsize -= 2;
                    nextParamListString = (String) propagateList.remove(listsize);
                    // A different parameter string invalidates the cached map, which the next pass
                    // rebuilds.
                    if (!nextParamListString.equals(paramListString)) {
                        paramListString = nextParamListString;
                        paramsMap = null;
                    }
                    listsize--;
                    objectId = (String) propagateList.remove(listsize);
                }
            }
        } finally {
            ContextUtil.popContext(context);
            if (propagateList != null) {
                propagateObjectList.set(null);
            }
        }

        return 0;
    }

    /**
     * Maps each resolved relationship name to its direction code. Tokens are split on commas and
     * trimmed; each needs a colon, the part before it is resolved through getSchemaProperty and
     * the part after is kept as it is. Example: "relationship_SimulationInput:In" maps the
     * resolved name to "In". A null string gives an empty map, and a relationship named twice
     * keeps its last code.
     */
    private static Map getParameterMap(Context context, String paramListString) {
        Map parameterMap = new HashMap();

        if (paramListString == null) {
            return parameterMap;
        }
        StringTokenizer paramTokens = new StringTokenizer(paramListString, ",");
        int pos;

        while (paramTokens.hasMoreTokens()) {
            String param = paramTokens.nextToken().trim();

            pos = param.indexOf(':');
            parameterMap.put(SimulationUtil.getSchemaProperty(context, param.substring(0, pos)), param.substring(pos + 1));
        }
        return parameterMap;
    }

    /**
     * Expands the impact graph of an object in input direction
     *
     * @param context
     * @param objectId
     * @param simulationId
     * @param nodePurpose
     * @param utdAttr
     * @param isFromUer
     * @return mapList
     * @throws MatrixException
     */
    public static MapList expandObjectInput(Context context, String objectId, String simulationId, String nodePurpose,
            String utdAttr, String isFromUer) throws MatrixException {
        // isFromUer is read with equals in the simulation and input/output branches, so it must
        // not be null there; "true" returns the raw input or output objects instead of mapping
        // them onto folders.
        return expandObject(context, objectId, DIRECTION_INPUT, simulationId, nodePurpose, utdAttr, isFromUer);
    }

    /**
     * Output counterpart of expandObjectInput, passing DIRECTION_OUTPUT.
     */
    public static MapList expandObjectOutput(Context context, String objectId, String simulationId, String nodePurpose,
            String utdAttr, String isFromUer) throws MatrixException {
        return expandObject(context, objectId, DIRECTION_OUTPUT, simulationId, nodePurpose, utdAttr, isFromUer);
    }

    private static MapList expandObject(Context context, String objectId, int direction, String simulationId, String nodePurpose,
            String utdAttr, String isFromUer) throws MatrixException {

        // One builder makes both selects, with delete clearing it in between; each select reads
        // back as true/false text telling whether the object is the to end of such a connection.
        StringBuilder buffer = new StringBuilder();

        String inputRel = buffer.append("to[").append(SimulationConstants.RELATIONSHIP_SIMULATION_INPUT).append(']')
                .toString();
        String outputRel = buffer.delete(0, buffer.length()).append("to[")
                .append(SimulationConstants.RELATIONSHIP_SIMULATION_OUTPUT).append(']').toString();

        StringList selectList = new StringList(4);
        selectList.add(inputRel);
        selectList.add(outputRel);
        selectList.add(SimulationConstants.SELECT_IS_KIND_OF_SIMULATIONS);
        selectList.add(SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS);

        DomainObject object = new DomainObject();

        object.setId(objectId);

        // The branches are tried in order, so a simulation or folder is never expanded as a plain
        // input/output even when it is connected as one, and an object that matches none gets an
        // empty list.
        Map objectInfo = object.getInfo(context, selectList);
        MapList result = null;

        // If type is a Simulation
        if (getBooleanInfo(objectInfo, SimulationConstants.SELECT_IS_KIND_OF_SIMULATIONS)) {
            // Get ancestors or descendants based on connection direction
            result = expandSimulation(context, objectId, direction, isFromUer);
        }
        // If type is a simulation folder
        else if (getBooleanInfo(objectInfo, SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS)) {
            result = expandSimulationFolders(context, objectId, direction, simulationId, nodePurpose, utdAttr);
        }
        // If object is connected as input and/or output, then fetch simulation
        else if (getBooleanInfo(objectInfo, inputRel) || getBooleanInfo(objectInfo, outputRel)) {
            // Simulation (fetch descendants/ancestors)
            result = expandInputOutput(context, objectId, direction, simulationId, isFromUer);
        }
        // No Input or Output, and not a simulation folder or simulation
        else {
            result = new MapList();
        }

        // Store kind of simulation folders as a dedicated property so that it can be optionally evaluated by Tree Structure
        for (Iterator i = result.iterator(); i.hasNext();) {
            // Copies the folder flag under a fixed key on every entry; entries without that select
            // get null.
            Map map = (Map) i.next();
            map.put("KindofSimulationFolders", map.get(SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS));
        }
        return result;
    }

    private static MapList expandSimulation(Context context, String simulation, int direction, String isFromUer)
            throws MatrixException {
        // The simulation's activity connections come first, sorted by Sequence, followed by its
        // inputs or outputs, which are mapped onto its folders unless isFromUer is "true", in
        // which case the raw objects are appended with only ParentSimulation set.
        MapList ioList = null; // holds input or output objects
        MapList contentList = null; // holds recursive simulation content

        // 1. Get Simulation inputs and/or outputs
        switch (direction) {
            case DIRECTION_INPUT:
                ioList = getActivityInputs(context, simulation);
                if (isFromUer.equals("true"))
                    contentList = getInputDescendants2(context, simulation, simulation);
                else
                    contentList = getInputDescendants(context, simulation, simulation);
                break;
            case DIRECTION_OUTPUT:
            default:
                ioList = getActivityOutputs(context, simulation);
                if (isFromUer.equals("true"))
                    contentList = getOutputDescendants2(context, simulation, simulation);
                else
                    contentList = getOutputDescendants(context, simulation, simulation);
                break;
        }
        sortSimulationMapListForImpactGraph(context, ioList);
        String selectStatementForLocked = getSelectSlmLocked(context);

        for (Iterator i = ioList.iterator(); i.hasNext();) {
            Map map = (Map) i.next();

            // Moves the lock flag from the user-specific evaluate key to the fixed key "locked".
            map.put("locked", map.remove(selectStatementForLocked));
        }
        ioList.addAll(contentList);
        return ioList;
    }

    private static MapList getInputDescendants(Context context, String propagateObjectId, String simulation)
            throws MatrixException {
        // Inputs are Simulation Input connections from the simulation and Simulation Output
        // connections to it, as built in getSimulationInputsOrOutputs.
        MapList recurse = getSimulationInputs(context, simulation);

        return getInputOutputDescendants(context, propagateObjectId, simulation, recurse, "InputNode");
    }

    private static MapList getInputDescendants2(Context context, String propagateObjectId, String simulation)
            throws MatrixException {
        // Unlike getInputDescendants, returns the input objects themselves without mapping them
        // onto folders, only tagging each with ParentSimulation.
        MapList recurse = getSimulationInputs(context, simulation);

        for (Iterator i = recurse.iterator(); i.hasNext();) {
            Map map = (Map) i.next();

            map.put("ParentSimulation", simulation);
        }
        return recurse;
    }

    // INPUT --> OUTPUT
    private static MapList getOutputDescendants(Context context, String propagateObjectId, String simulation)
            throws MatrixException {
        // Outputs are Simulation Input connections to the simulation and Simulation Output
        // connections from it.
        MapList recurse = getSimulationOutputs(context, simulation);

        return getInputOutputDescendants(context, propagateObjectId, simulation, recurse, "OutputNode");
    }

    private static MapList getOutputDescendants2(Context context, String propagateObjectId, String simulation)
            throws MatrixException {
        // Output counterpart of getInputDescendants2.
        MapList recurse = getSimulationOutputs(context, simulation);

        for (Iterator i = recurse.iterator(); i.hasNext();) {
            Map map = (Map) i.next();

            map.put("ParentSimulation", simulation);
        }
        return recurse;
    }

    // I < I > --> O < O
    private static MapList getInputOutputDescendants(Context context, String propagateObjectId, String simulation,
            MapList recurse, String nodePurpose) throws MatrixException {

        // Expands every input or output object up through its ancestor folders at all levels,
        // keeping the objects themselves, and keeps only entries that are also direct content of
        // propagateObjectId. Up-to-date values on folders in this expansion are the ones
        // expandSimulationContent copied from the object each folder was reached from; the maps of
        // the direct content are changed in place and returned.
        MapList categoryList = getAncestorSimulationFolders(context, recurse, true, (short) 0);
        // Keyed by id; level 1 limits the filter to direct content.
        Map oidContent = getOidToObjectMap(getDescendantSimulationContent(context, propagateObjectId, (short) 1));
        String utdSelect = SimulationUtil.getUpToDateSelect();
        String lockedSelect = getSelectSlmLocked(context);
        String utdRelSelect = SimulationUtil.getUpToDateRelationshipSelect();
        Map combinedMap = new LinkedHashMap();

        for (Iterator iter = categoryList.iterator(); iter.hasNext();) {
            Map map = (Map) iter.next();
            String oid = (String) map.get("id");
            Map mapObject = (Map) oidContent.get(oid);

            if (mapObject != null) {
                // The first occurrence of an id supplies the entry; later occurrences can only
                // lower its values. Example: a folder reached from one input as "True" and from
                // another as "False" ends as "False", and a later "True" never replaces an earlier
                // "False".
                if (!combinedMap.containsKey(oid)) {
                    mapObject.put(utdSelect, map.get(utdSelect));
                    mapObject.put(utdRelSelect, map.get(utdRelSelect));
                    mapObject.put("ParentSimulation", simulation);
                    mapObject.put("NodePurpose", nodePurpose);
                    mapObject.put("locked", map.get(lockedSelect));
                    combinedMap.put(oid, mapObject);
                } else {
                    // keep any value that is not "true"
                    String obj_utd = (String) map.get(utdSelect);
                    // Boolean.valueOf is false for null, empty text and anything other than true
                    // in any case, so a missing value also overwrites a stored one.
                    String obj_utd_rel = (String) map.get(utdRelSelect);

                    if (!Boolean.valueOf(obj_utd)) {
                        ((Map) combinedMap.get(oid)).put(utdSelect, obj_utd);
                    }
                    if (!Boolean.valueOf(obj_utd_rel)) {
                        ((Map) combinedMap.get(oid)).put(utdRelSelect, obj_utd_rel);
                    }
                }
            }
        }
        // LinkedHashMap keeps first-seen order, but the title sort below sets the final order.
        MapList theList = new MapList();

        theList.addAll(combinedMap.values());
        sortMapListForImpactGraphByTitle(context, theList);

        return theList;
    }

    /**
     * Maps id to entry; a repeated id keeps its first position but holds its last map.
     */
    private static Map getOidToObjectMap(MapList objectList) {
        Map map = new LinkedHashMap();

        for (Iterator iter = objectList.iterator(); iter.hasNext();) {
            Map map2 = (Map) iter.next();

            map.put(map2.get("id"), map2);
        }
        return map;
    }

    /**
     * fastTrack carries the node's up-to-date value, passed in as utdAttr. Expanding in the node's
     * own direction returns the simulation's inputs or outputs that are direct content of the
     * folder; expanding the other way lists the folders directly holding it, tagged with the
     * opposite purpose, and either forces them to that value when it is "false" in any case or
     * checks their content.
     */
    private static MapList expandSimulationFolders(Context context, String objectId, int direction, String propagateObjectId,
            String nodePurpose, String fastTrack) throws MatrixException {
        MapList sfRelatedList = null;

        switch (direction) {
            case DIRECTION_INPUT:
                if ("InputNode".equals(nodePurpose)) {
                    sfRelatedList = getInputDescendants(context, objectId, propagateObjectId);
                } else {
                    sfRelatedList = getSimulationFolderParents(context, objectId, propagateObjectId, "OutputNode");
                    if ("false".equalsIgnoreCase(fastTrack)) {
                        setSimulationFoldersUpToDate(sfRelatedList, fastTrack);
                    }
                    // otherwise check the folder content for out of date objects
                    else {
                        markIfOutOfDate(context, sfRelatedList);
                    }
                }
                break;
            case DIRECTION_OUTPUT:
            default:
                if ("OutputNode".equals(nodePurpose)) {
                    sfRelatedList = getOutputDescendants(context, objectId, propagateObjectId);
                } else {
                    sfRelatedList = getSimulationFolderParents(context, objectId, propagateObjectId, "InputNode");
                    if ("false".equalsIgnoreCase(fastTrack)) {
                        setSimulationFoldersUpToDate(sfRelatedList, fastTrack);
                    } else {
                        markIfOutOfDate(context, sfRelatedList);
                    }
                }
                break;
        }
        return sfRelatedList;
    }

    /**
     * Given a MapList derived from an inherently non-uptodate input object, set all folder-related up-to-date values accordingly
     *
     * @param folderList
     * @param fastTrack
     */
    private static void setSimulationFoldersUpToDate(MapList folderList, String fastTrack) {
        // Writes fastTrack as given into each folder entry; entries that are not folders keep
        // their own value, and the walk order has no effect.
        String utdSelect = SimulationUtil.getUpToDateSelect();
        int iCount = folderList.size();
        Map map;

        for (int outerIndex = iCount - 1; 0 <= outerIndex; outerIndex--) {
            map = (Map) folderList.get(outerIndex);

            if (getBooleanInfo(map, SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS)) {
                map.put(utdSelect, fastTrack);
            }
        }
    }

    /**
     * @param context
     * @param objectId
     * @param propagateObjectId
     * @param nodePurpose
     * @return
     * @throws MatrixException
     */
    private static MapList getSimulationFolderParents(Context context, String objectId, String propagateObjectId,
            String nodePurpose) throws MatrixException {
        // Level 1 on the to side only gives the folders that directly hold objectId; the object
        // itself is not included.
        MapList theList = getAncestorSimulationFolders(context, objectId, (short) 1);

        sortMapListForImpactGraphByTitle(context, theList);

        String lockedSelect = getSelectSlmLocked(context);

        for (Iterator iter = theList.iterator(); iter.hasNext();) {
            Map map = (Map) iter.next();

            map.put("ParentSimulation", propagateObjectId);
            map.put("NodePurpose", nodePurpose);
            map.put("locked", map.remove(lockedSelect));
        }

        return theList;
    }

    private static MapList expandInputOutput(Context context, String objectId, int direction, String propagateObjectId,
            String isFromUser) throws MatrixException {
        // For input direction the related objects are those with a Simulation Output connection to
        // the object, tagged OutputNode; for output direction those with a Simulation Input
        // connection to it, tagged InputNode. Unless isFromUser is "true", these objects are not
        // returned themselves; the direct parent folders of objectId that lie in each one's
        // content tree are returned on its behalf.
        MapList inoutList = null;
        String nodePurpose = null;

        // 1. Get next level ancestor/descendant, based on direction
        switch (direction) {
            case DIRECTION_INPUT:
                inoutList = getOutputFrom(context, objectId);
                nodePurpose = "OutputNode";
                break;
            case DIRECTION_OUTPUT:
            default:
                inoutList = getInputTo(context, objectId); // Get input's ancestors
                nodePurpose = "InputNode";
                break;
        }
        // 2. Get all ancestor Simulation Folders from Simulation object
        MapList categoryList = getAncestorSimulationFolders(context, objectId, (short) 1);

        // 3. Compare inout objects in Category on ancestor Simulation Folder
        MapList resultList = new MapList();
        Map map;
        String inoutId;
        int categoryListSize;
        Iterator iter = inoutList.iterator();

        // The loop stops once every parent folder has been claimed and never runs when objectId
        // has no parent folder, which then gives an empty result even when isFromUser is "true".
        while (iter.hasNext() && (categoryListSize = categoryList.size()) != 0) {
            map = (Map) iter.next();
            inoutId = (String) map.get("id");

            // Skip if associated with Simulation = Propagate Object
            if (inoutId.equals(propagateObjectId)) {
                continue;
            }

            if (isFromUser.equals("true")) {
                resultList.add(map);
            } else {
                MapList contentList = null;
                Set contentSet = null;

                contentList = getDescendantSimulationContent(context, inoutId, (short) 0);
                contentSet = getObjectIdSet(contentList);

                // Walks backward so that removing index i leaves the indexes still to visit
                // unchanged. A claimed folder is removed, so a folder lying in the content of two
                // related objects goes only to the first one iterated; map is reused here for the
                // folder entry.
                for (int i = categoryListSize - 1; i >= 0; i--) {
                    map = (Map) categoryList.get(i);
                    if (contentSet.contains(map.get("id"))) {
                        map.put("ParentSimulation", inoutId);
                        map.put("NodePurpose", nodePurpose);
                        // A folder reported up to date is checked against its own content before
                        // it is added.
                        markIfOutOfDate(context, map);
                        resultList.add(map);
                        categoryList.remove(i);
                    }
                }
            }
        }

        sortMapListForImpactGraphByTitle(context, resultList);

        return resultList;
    }

    /**
     * If based upon the existing up-to-date values, we may set whatever the current folder state is to out-of-date, set the folder accordingly
     *
     * If considered as-is will report up-to-date, make sure that is actually the case by examining subfolder content. At the first indication that the
     * subfolder contents are out of date, can set this particular folder to out-of-date.
     *
     * @param context from current session
     * @param outputFolderOutOfDate folder information map
     * @throws MatrixException
     */
    private static void markIfOutOfDate(Context context, Map outputFolderOutOfDate) throws MatrixException {
        // Wraps the single map so that the list form can update it in place.
        MapList nodeItems = new MapList();

        nodeItems.add(outputFolderOutOfDate);
        markIfOutOfDate(context, nodeItems);
    }

    private static void markIfOutOfDate(Context context, MapList nodeItems) throws MatrixException {
        // Only entries that read up to date (a missing or blank value counts as up to date) and
        // are folders are examined; the first content entry with a non-blank value that is not
        // true is copied onto the folder and ends the scan. Example: content values "True", "" and
        // "False" give the folder "False"; all "True" leave it unchanged.
        String upToDateSelect = SimulationUtil.getUpToDateSelect();
        String selectSimulationFolders = SlmUtil
                .getKindOfString(SimulationUtil.getSchemaProperty(context, "type_SimulationFolders"));
        String outputRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
        Iterator itr;

        for (int nodeIndex = 0, iCount = nodeItems != null ? nodeItems.size() : 0; nodeIndex < iCount; nodeIndex++) {
            Map map = (Map) nodeItems.get(nodeIndex);
            boolean isUpToDate = getBooleanInfo(map, upToDateSelect, true);

            if (isUpToDate && getBooleanInfo(map, selectSimulationFolders)) {
                // Fetch why objects are marked up to date, as subfolders may be out of date
                MapList contentList = getDescendantSimulationContent(context, map, (short) 0);

                // sub-folders that are directly rooted to simulation output nodes need to be double-
                // checked since the impact graph can stop mid-query
                doubleCheckForeignObjects(context, contentList, outputRel);

                for (itr = contentList.iterator(); itr.hasNext();) {
                    String objUpToDateStr = (String) ((Map) itr.next()).get(upToDateSelect);

                    if (null != objUpToDateStr && 0 != objUpToDateStr.trim().length()) {
                        boolean objUpToDate = Boolean.valueOf(objUpToDateStr);

                        // Folder impact state set to match first item found in subfolder tree
                        if (!objUpToDate) {
                            map.put(upToDateSelect, objUpToDateStr);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts a MapList according to attribute order
     *
     * @param context
     * @param list
     * @throws MatrixException
     */
    private static void sortSimulationMapListForImpactGraph(Context context, MapList list) throws MatrixException {
        // Integer comparison, so "10" sorts after "9"; any sort failure comes out as a
        // MatrixException.
        try {
            list.sort(
                    SimulationUtil.getAttributeSelect(context, "attribute_Sequence"),
                    "ascending", "integer");
        } catch (Exception e) {
            throw new MatrixException(e);
        }
    }

    /**
     * Sorts Simulations and Simulation Folders by title
     *
     * @param context
     * @param list
     * @throws MatrixException
     */
    private static void sortMapListForImpactGraphByTitle(Context context, MapList list) throws MatrixException {
        // The second sort decides the order by title; the name sort only matters among equal
        // titles, and only if the sort keeps the order of equal entries.
        try {
            list.sort("name", "ascending", "string");
            list.sort(SimulationUtil.getSelectAttributeTitleString(), "ascending", "string");
        } catch (Exception e) {
            throw new MatrixException(e);
        }
    }

    private static boolean getBooleanInfo(Map map, String key) {
        return getBooleanInfo(map, key, false);
    }

    /**
     * Absent or blank text gives the default; other text is true only when it equals true ignoring
     * case, so "TRUE" and "True" count but "yes" does not.
     */
    private static boolean getBooleanInfo(Map map, String key, boolean defaultValue) {
        String info = (String) map.get(key);

        if (info == null || info.trim().length() == 0) {
            return defaultValue;
        }
        return Boolean.valueOf(info).booleanValue();
    }

    private static MapList getActivityInputs(Context context, String simulation) throws MatrixException {
        return getActivityInputsOrOutputs(context, simulation, "from");
    }

    private static MapList getActivityOutputs(Context context, String simulation) throws MatrixException {
        return getActivityInputsOrOutputs(context, simulation, "to");
    }

    private static MapList getActivityInputsOrOutputs(Context context, String simulation, String direction)
            throws MatrixException {
        String activityRelationship = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
        String relPattern = DomainConstants.QUERY_WILDCARD;
        String typePattern = DomainConstants.QUERY_WILDCARD;
        // Despite its name this string is passed in the relationship where position of the
        // expansion below, so type, from.id and to.id refer to each connection: only Simulation
        // Activity connections with the simulation on the given end are kept, from a one-level
        // expansion in both directions.
        String objectWhere = "(type == \"" + activityRelationship + "\" && " + direction + ".id == " + simulation + ')';
        DomainObject object = new DomainObject();

        object.setId(simulation);

        MapList mapList = object.getRelatedObjects(context, relPattern, typePattern,
                getImpactGraphObjectSelects(context), getImpactGraphRelationshipSelects(), true, true, (short) 1, null,
                objectWhere, 0, null, null, null);

        return mapList;
    }

    private static MapList getSimulationInputs(Context context, String simulation) throws MatrixException {
        return getSimulationInputsOrOutputs(context, simulation, "from", "to");
    }

    private static MapList getSimulationOutputs(Context context, String simulation) throws MatrixException {
        return getSimulationInputsOrOutputs(context, simulation, "to", "from");
    }

    private static MapList getSimulationInputsOrOutputs(Context context, String simulation, String inDirection, String outDirection)
            throws MatrixException {
        String inputRelationship = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        String outputRelationship = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");

        String relPattern = DomainConstants.QUERY_WILDCARD;
        String typePattern = DomainConstants.QUERY_WILDCARD;
        // Also passed as the relationship where clause. For inputs it keeps Simulation Input
        // connections from the simulation and Simulation Output connections to it; for outputs the
        // ends are swapped.
        String objectWhere = "(type == \"" + inputRelationship + "\" && " + inDirection + ".id == " + simulation + ')'
                + " || (type == \"" + outputRelationship + "\" && " + outDirection + ".id == " + simulation + ')';
        DomainObject object = new DomainObject();

        object.setId(simulation);

        MapList list = object.getRelatedObjects(context, relPattern, typePattern, getImpactGraphObjectSelects(context),
                getImpactGraphRelationshipSelects(), true, true, (short) 1, null, objectWhere, 0, null, null, null);

        // Fills in up-to-date values for returned objects that have none, from their incoming
        // Simulation Output connections.
        doubleCheckForeignObjects(context, list, outputRelationship);

        return list;
    }

    private static MapList getInputTo(Context context, String input) throws MatrixException {
        String relationshipName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");

        return getInputToOrOutputFrom(context, input, relationshipName);
    }

    private static MapList getOutputFrom(Context context, String output) throws MatrixException {
        String relationshipName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");

        return getInputToOrOutputFrom(context, output, relationshipName);
    }

    private static MapList getInputToOrOutputFrom(Context context, String objectId, String relationshipName)
            throws MatrixException {
        DomainObject object = new DomainObject();

        object.setId(objectId);

        // Expands one level on the to side only, returning the objects at the from end of
        // connections of the given type that end at objectId.
        MapList mapList = object.getRelatedObjects(context, relationshipName, DomainConstants.QUERY_WILDCARD,
                getImpactGraphObjectSelects(context), getImpactGraphRelationshipSelects(), true, false, (short) 1, null,
                null, 0, null, null, null);

        return mapList;
    }

    private static MapList getAncestorSimulationFolders(Context context, String objectId, short recurseLevels) throws MatrixException {
        // Get Simulation folders
        return getAncestorSimulationFolders(context, getObjectInfo(context, objectId), false, recurseLevels);
    }

    /**
     * Expands toward containers only (to side), optionally keeping the starting entries.
     */
    private static MapList getAncestorSimulationFolders(Context context, MapList mapList, boolean includeObjects,
            short recurseLevels) throws MatrixException {
        return expandSimulationContent(context, mapList, includeObjects, true, false, recurseLevels);
    }

    private static MapList getDescendantSimulationContent(Context context, String objectId, short recurseLevels) throws MatrixException {
        return expandSimulationContent(context, getObjectInfo(context, objectId), false, false, true, recurseLevels);
    }

    private static MapList getDescendantSimulationContent(Context context, Map map, short recurseLevels) throws MatrixException {
        MapList mapList = new MapList();

        mapList.add(map);

        return expandSimulationContent(context, mapList, false, false, true, recurseLevels);
    }

    /**
     * Wraps the impact-graph selects of one object in a single-entry list, the input form the
     * expansion methods take.
     */
    private static MapList getObjectInfo(Context context, String objectId) throws MatrixException {
        DomainObject obj = new DomainObject();

        obj.setId(objectId);

        Map map = obj.getInfo(context, getImpactGraphObjectSelects(context));
        MapList mapList = new MapList();

        mapList.add(map);

        return mapList;
    }

    /**
     * Expands each entry of mapList over the folder and content relationships, reusing one
     * DomainObject by resetting its id. With includeObjects the starting entry comes before what
     * it reaches. On a to-side expansion from an entry that has an up-to-date value, every folder
     * reached takes that value, and its relationship value too when the entry has one, so
     * containers inherit the state of the object they were reached from; other results are
     * appended unchanged.
     */
    private static MapList expandSimulationContent(Context context, MapList mapList, boolean includeObjects, boolean toSide,
            boolean fromSide, short recurseLevels) throws MatrixException {
        String upToDateAttr = SimulationUtil.getUpToDateSelect();
        String utdRelAttr = SimulationUtil.getUpToDateRelationshipSelect();
        MapList content = new MapList();
        DomainObject object = new DomainObject();
        String relPattern = getSimulationContentRelationshipPattern(context);
        StringList objectSelects = getImpactGraphObjectSelects(context);
        StringList relationshipSelects = getImpactGraphRelationshipSelects();
        Map map;
        String objectId;

        for (Iterator iter = mapList.iterator(); iter.hasNext();) {
            map = (Map) iter.next();

            objectId = (String) map.get("id");
            object.setId(objectId);

            MapList relatedObjects = object.getRelatedObjects(context, relPattern, DomainConstants.QUERY_WILDCARD,
                    objectSelects, relationshipSelects, toSide, fromSide, recurseLevels, null, null, 0, null, null,
                    null);

            if (includeObjects) {
                content.add(map);
            }

            Object parentUpToDate = map.get(upToDateAttr);
            String parentUtdRel = (String) map.get(utdRelAttr);

            if (toSide && null != parentUpToDate) {
                for (Iterator iter2 = relatedObjects.iterator(); iter2.hasNext();) {
                    Map map2 = (Map) iter2.next();

                    // If a folder, update out-of-date tag to match the parent
                    if (getBooleanInfo(map2, SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS)) {
                        map2.put(upToDateAttr, parentUpToDate);
                        if(parentUtdRel!=null){
                          map2.put(utdRelAttr, parentUtdRel);
                        }
                    }
                    content.add(map2);
                }
            } else {
                content.addAll(relatedObjects);
            }
        }
        return content;
    }

    /**
     * Comma list of four resolved names: category, subfolder, owned content and referenced
     * content.
     */
    private static String getSimulationContentRelationshipPattern(Context context) {
        String contentRelMatcher = SimulationUtil.getSchemaProperty(context,
                "relationship_SimulationContent_Owned");
        String contentRefMatcher = SimulationUtil.getSchemaProperty(context,
                "relationship_SimulationContent_Referenced");
        String relPattern = new StringBuffer().append(getSimulationFoldersRelationshipPattern(context)).append(',')
                .append(contentRelMatcher).append(',').append(contentRefMatcher).toString();

        return relPattern;
    }

    private static String getSimulationFoldersRelationshipPattern(Context context) {
        String categoryRel = SimulationUtil.getSchemaProperty(context,
                "relationship_SimulationCategory");
        String subFolderRel = SimulationUtil.getSchemaProperty(context,
                "relationship_SimulationSubFolder");

        return new StringBuffer().append(categoryRel).append(',').append(subFolderRel).toString();
    }

    /**
     * Duplicate ids collapse into one; the set is used only for membership checks.
     */
    private static Set getObjectIdSet(MapList objectList) {
        Set set = new HashSet();
        Iterator iter;
        Map map;

        for (iter = objectList.iterator(); iter.hasNext();) {
            map = (Map) iter.next();
            set.add(map.get("id"));
        }
        return set;
    }

    /**
     * Performs a double-check of the internal impact state, in order to ensure all upstream operations have been
     * examined. This is necessary in order to determine the impact flag matches any foreign object state that
     * directly attaches to a simulation folder.
     *
     * @param context
     * @param objectList
     * @param relName
     * @throws FrameworkException
     */
    public static void doubleCheckForeignObjects(Context context, MapList objectList, String relName)
            throws FrameworkException {
        // Select for the up-to-date relationship attribute on incoming connections of relName.
        String selectable = "to[" + relName + "]."
                + SimulationUtil.getAttributeSelect(context, "attribute_UpToDateRelationship");
        StringList fetchRel = new StringList();

        fetchRel.add(selectable);
        String utdSelect = SimulationUtil.getUpToDateSelect();

        for (Iterator<?> iterator = objectList.iterator(); iterator.hasNext();) {
            Map item = (Map) iterator.next();
            String objectUtd = (String) item.get(utdSelect);
            String oid;
            Map<?, ?> infoMap;
            String relValue;
            boolean utd;

            // Only objects without an up-to-date value are checked
            if (null == objectUtd || 0 == objectUtd.length()) {
                // One database read per entry that lacks a value; entries that already have one
                // are left as they are.
                oid = (String) item.get("id");
                infoMap = (Map<?, ?>) DomainObject.getInfo(context, new String[] { oid }, fetchRel).get(0);
                relValue = (String) infoMap.get(selectable);

                // Any occurrence of false, in any case, marks the entry "false", otherwise "true".
                // Example: "True" gives "true" and "False" gives "false"; an empty or absent value
                // leaves the entry without a value.
                if (null != relValue && 0 < relValue.length()) {
                    utd = 0 > relValue.toLowerCase().indexOf("false");

                    item.put(utdSelect, utd ? "true" : "false");
                }
            }
        }
    }

    /**
     * Gets all the object selects necessary for impact graph processing
     *
     * @param context
     * @return
     */
    public static StringList getImpactGraphObjectSelects(Context context) {
        // getObjectSelects builds a new list on each call, so appending here does not affect other
        // callers.
        StringList selects = getObjectSelects();

        selects.addElement("level");
        selects.addElement(getSelectSlmLocked(context));
        selects.addElement(SimulationConstants.SELECT_ATTRIBUTE_IO_STATUS);
        selects.addElement(SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS);
        selects.addElement(SimulationConstants.SELECT_IS_KIND_OF_SIMULATIONS);

        return selects;
    }

    /**
     * Gets all the object selects necessary for fastTrack processing
     *
     * @return
     */
    public static StringList getObjectSelects() {
        StringList objectSelects = new StringList();

        objectSelects.addElement(DomainObject.SELECT_ID);
        objectSelects.addElement(DomainObject.SELECT_TYPE);
        objectSelects.addElement(DomainObject.SELECT_NAME);
        objectSelects.addElement(DomainObject.SELECT_REVISION);
        objectSelects.addElement(SimulationUtil.getSelectAttributeTitleString());
        objectSelects.addElement(SimulationUtil.getUpToDateSelect());
        objectSelects.addElement("locker");

        return objectSelects;
    }

    private static StringList getImpactGraphRelationshipSelects() {
        StringList relSelects = getRelSelects();

        // Adds the Sequence attribute select of each connection to the base relationship selects.
        relSelects.add(SimulationUtil.getAttributeSelect("attribute_Sequence"));

        return relSelects;
    }

    public static StringList getRelSelects() {
        StringList relSelects = new StringList();

        relSelects.addElement(DomainRelationship.SELECT_TYPE);
        relSelects.addElement(DomainRelationship.SELECT_NAME);
        relSelects.addElement(DomainRelationship.SELECT_ID);
        relSelects.addElement(SimulationUtil.getUpToDateRelationshipSelect());

        return relSelects;
    }

    /**
     * Evaluates true only when the object is locked by a user other than the context's user.
     * Example: for user u1 the select reads evaluate[locked && locker!='u1'].
     */
    public static String getSelectSlmLocked(Context context) {
        return new StringBuilder().append("evaluate[locked && ").append("locker").append("!='")
                .append(context.getUser()).append("']").toString();
    }

    /**
     * Retrieves the fully qualified Input/Output Status attribute
     * 
     * @return
     * @deprecated Utility now provided by SlmUtil
     */
    @Deprecated
    public static String getSelectInputOutputStatus() {
        return SlmUtil.getSelectAttributeString(SimulationConstants.ATTRIBUTE_INPUT_OUTPUT_STATUS);
    }

    /**
     * Set input/output status for all subfolders contained within simulation folder
     * 
     * @param context
     * @param folderOid
     * @param statusString
     * @throws Exception
     */
    public static void setSimulationFoldersInputOutputStatus(Context context, String folderOid, String statusString)
            throws Exception {
        setSimulationFoldersInputOutputStatus(context, folderOid,
                SlmUtil.getAncestorSimulationObjectId(context, folderOid), statusString);
    }

    public static void setSimulationFoldersInputOutputStatus(Context context, String folderOid, String simulationOid,
            String statusString) throws Exception {
        // Text other than the three known values sets neither flag and ends the method without
        // change.
        boolean inputStatus = isInputStatus(statusString);
        boolean outputStatus = isOutputStatus(statusString);

        if (!(inputStatus || outputStatus)) {
            // No input/output setting to propagate
            return;
        }

        DomainObject folderObject = DomainObject.newInstance(context, folderOid);
        StringList objSelects = new StringList();
        StringList relSelects = new StringList();

        objSelects.add(DomainConstants.SELECT_TYPE);
        objSelects.add(DomainConstants.SELECT_ID);
        relSelects.add("type[connection]");

        // One level on the from side over subfolder, owned and referenced content, selecting the
        // connection type of each entry.
        MapList subFolders = folderObject.getRelatedObjects(context,
                SimulationConstants.RELATIONSHIP_SIMULATION_SUB_FOLDER + ","
                        + SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_OWNED + ","
                        + SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_REFERENCED, "*", objSelects, relSelects,
                false, true, (short) 1, "", "", 0);

        // Streamline list hierarchy to set IO status
        Set theSet = new HashSet();

        for (Iterator iter = subFolders.iterator(); iter.hasNext();) {
            Map map = (Map) iter.next();
            boolean exclude = false;
            String objType = (String) map.get(DomainConstants.SELECT_TYPE);

            // Workspace vaults are never passed on, and a simulation folder is passed on only when
            // reached through a subfolder or owned connection; all other objects are passed on,
            // and the set removes duplicate ids.
            if (objType.equals(DomainConstants.TYPE_WORKSPACE_VAULT)) {
                // Non-simulation objects are not related to impact graph
                exclude = true;
            } else if (objType.equals(SimulationConstants.TYPE_SIMULATION_FOLDER)) {
                String relType = (String) map.get("type[connection]");

                if (relType.equals(SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_REFERENCED)) {
                    exclude = true;
                }
            }
            if (!exclude) {
                Object objectId = map.get(DomainConstants.SELECT_ID);

                theSet.add(objectId);
            }
        }

        // The folder's ancestor simulation becomes the parent, so the checks and single
        // transaction of setInputOutput apply: folders among the entries get the status attribute
        // and other objects get connections from the simulation.
        setInputOutput(context, simulationOid, (String[]) theSet
                .toArray(new String[theSet.size()]), inputStatus, outputStatus);
    }

    /**
     * Test string to determine if is an inputStatus
     * 
     * @param statusString
     * @return
     */
    public static boolean isInputStatus(String statusString) {
        // Exact, case-sensitive match; null gives false.
        return "Input/Output".equals(statusString)
                || "Input".equals(statusString);
    }

    /**
     * Test string to determine if is an outputStatus
     * 
     * @param statusString
     * @return
     */
    public static boolean isOutputStatus(String statusString) {
        return "Input/Output".equals(statusString)
                || "Output".equals(statusString);
    }

    /**
     * Copy input/output status to related Simulation object
     * 
     * @param context
     * @param inOutSource to copy from
     * @param inOutTarget to copy to
     * @throws Exception
     */
    public static void copyInputOutputStatus(Context context, String inOutSource, String inOutTarget) throws Exception {
        DomainObject objSource = new DomainObject(inOutSource);
        StringList selects = new StringList();

        selects.add(SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS);
        selects.add(SimulationConstants.SELECT_ATTRIBUTE_IO_STATUS);

        Map map = objSource.getInfo(context, selects);

        // Only a folder source is copied; any other source returns without change, as does a
        // folder whose status is empty or unknown.
        if (!getBooleanInfo(map, SimulationConstants.SELECT_IS_KIND_OF_SIMULATION_FOLDERS)) {
            return;
        }
        String inputOutputStatus = (String) map.get(SimulationConstants.SELECT_ATTRIBUTE_IO_STATUS);

        boolean isInput = isInputStatus(inputOutputStatus);
        boolean isOutput = isOutputStatus(inputOutputStatus);

        if (isInput || isOutput) {
            String simulationOid = SlmUtil.getAncestorSimulationObjectId(context, inOutSource);

            // The target gets the status or connections under the source's ancestor simulation,
            // with the same checks as any other status change.
            setInputOutput(context, simulationOid, new String[] { inOutTarget }, isInput, isOutput);
        }
    }

    /**
     * Set Up To Date Status
     * 
     * @param context
     * @param objectId
     * @param statusFlag
     * @return true if the status was changed
     * @throws MatrixException
     */
    private static boolean setUpToDateStatus(Context context, String objectId, boolean statusFlag) throws MatrixException {
        // Constants
        String attrUpToDate = SimulationUtil.getSchemaProperty(context, "attribute_UpToDate");
        // Reads the UpToDate attribute plus the id and status of the Simulation Status connection
        // in one MQL dump, and takes the last comma-separated field as the current state. Example:
        // "True,r1,false" has three fields, so the state is false and r1 is the connection to
        // modify; a single field is treated as no connection, and the attribute value is then the
        // state.
        String attrUpToDateStatus = SimulationUtil.getSchemaProperty(context, "attribute_UpToDateStatus");
        String relStatusSchemaName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationStatus");
        String mqlCommand = "print bus $1 select $2 $3 $4 dump";
        String[] argKeys = new String[] { objectId,
                SimulationUtil.getAttributeSelect(context, attrUpToDate),
                SimulationUtil.getFromSelect(relStatusSchemaName) + ".id",
                SimulationUtil.getFromSelect(relStatusSchemaName) + "." + SimulationUtil.getAttributeSelect(context, attrUpToDateStatus) };
        String result = MqlUtil.mqlCommand(context, mqlCommand, argKeys);
        String[] resultArray = result.split(",");
        int arrayLen = resultArray.length;
        // parseBoolean is false for anything other than true in any case, so an empty dump counts
        // as out of date.
        boolean startingUpToDate = Boolean.parseBoolean(resultArray[arrayLen - 1]);

        // With no change there is no write and no event, and the false result makes the caller
        // skip propagation.
        if (startingUpToDate == statusFlag) {
            return false;
        }

        String transformIdtoPhysId = null;

        if (arrayLen == 1) {
            // No status connection yet, create one
            mqlCommand = "add connection '%s' from %s to %s '%s' %s";
            // The new status connection runs from the object to itself and is created with the
            // status attribute already set to the flag.
            transformIdtoPhysId = String.format(mqlCommand, relStatusSchemaName, objectId, objectId, attrUpToDateStatus,
                    Boolean.toString(statusFlag));
            MqlUtil.mqlCommand(context, true, transformIdtoPhysId, true);
        } else {
            // Update the existing status connection
            mqlCommand = "modify connection $1 $2 $3";
            // resultArray[1] is the connection id from the second select.
            argKeys = new String[] { resultArray[1], attrUpToDateStatus, Boolean.toString(statusFlag) };
            MqlUtil.mqlCommand(context, mqlCommand, argKeys);
        }
        SlmUtil.logObjectEvent(context, objectId);
        return true;
    }

    /**
     * Marks the given object out of date when isInputUpToDate finds a stale input connection on
     * it, then does the same for each Simulation Activity object reached from it on the from side
     * through Simulation Activity connections, checking each on its own input connections.
     */
    public static void checkInputRelationships(Context context, String upToDateId) throws Exception {
        String relInput = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
        String kindActivities = SimulationUtil.getSchemaProperty(context, "type_SimulationActivity");

        if (!isInputUpToDate(context, upToDateId)) {
            setObjectOutOfDate(context, upToDateId);
        }
        DomainObject doInput = new DomainObject(upToDateId);

        // Each object found is checked separately, and each stale one starts its own propagation.
        List activities = doInput.getRelatedObjects(context, relInput, kindActivities, false, true, 0, null, null, null, null, 0, null, null, null);

        for (Iterator i = activities.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            String activityId = (String) map.get("id");

            if (!isInputUpToDate(context, activityId)) {
                setObjectOutOfDate(context, activityId);
            }
        }
    }

    /**
     * An input connection counts as stale when its up-to-date attribute is neither True nor equal
     * to the current update stamp of its to object; the MQL expansion stops at the first match,
     * and an empty result means none is stale. Example: a connection storing "42" whose to object
     * now has stamp "43" makes the result non-empty and returns false.
     */
    public static boolean isInputUpToDate(Context context, String activityOid) throws MatrixException {
        String inputName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        String attrUpToDate = SimulationUtil.getSchemaProperty(context, "attribute_UpToDateRelationship");
        StringBuilder builder = new StringBuilder(128);

        String whereClause = builder.append("attribute[").append(attrUpToDate).append("]!=True").append(" && attribute[")
                .append(attrUpToDate).append("]!=to.updatestamp").toString();
        String mqlCommand = "expand bus $1 rel $2 from select rel where $3 limit 1";
        String result = MqlUtil.mqlCommand(context, mqlCommand, new String[] { activityOid, inputName, whereClause });

        return result == null || result.isEmpty();
    }

    /**
     * Each call here is paired with ContextUtil.popContext in a finally block.
     */
    private static void pushContext(Context context) throws FrameworkException {
        ContextUtil.pushContext(context);
    }

    /**
     * Program form of setObjectUpToDate: args[0] is the object id.
     */
    public static void setObjectUpToDate(Context context, String[] args) throws Exception {
        // Always passes true; entries of args beyond the first are ignored.
        setObjectUpToDate(context, args[0]);
    }

    /**
     * Program form: the impact graph entry of the object args[0].
     */
    public static Map getObjectEntry(Context context, String[] args) throws MatrixException {
        // Returns the same map the expansions start from, carrying the impact-graph selects.
        return (Map) getObjectInfo(context, args[0]).get(0);
    }

    /**
     * Program form: the relationship type (type[connection]) and the up-to-date flag of the
     * connection args[0].
     */
    public static Map getConnection(Context context, String[] args) throws Exception {
        String upToDateSelect = SimulationUtil.getUpToDateRelationshipSelect();
        // Dumps with "|" and splits with limit -1 so that an empty trailing value still yields a
        // field. Example: "T|False" gives type "T" and flag "False"; output without a separator
        // gives an empty flag.
        String[] values = MqlUtil.mqlCommand(context, "print connection $1 select $2 $3 dump $4", args[0], "type", upToDateSelect, "|")
                .split("\\|", -1);
        Map connection = new HashMap();
        connection.put("type[connection]", values[0]);
        connection.put(upToDateSelect, values.length > 1 ? values[1] : "");
        return connection;
    }

    /**
     * Program form of the impact graph expansion, with the packed "objectId", "simulationOid",
     * "expandDir" (Input or Output), "nodePurpose" and "nodeUpToDate".
     */
    public static MapList expandObject2(Context context, String[] args) throws Exception {
        // expandDir must equal "Input" exactly for an input expansion; any other value, null
        // included, expands outputs. nodeUpToDate reaches expandSimulationFolders as fastTrack,
        // and isFromUer is always "false" here, so inputs and outputs are mapped onto folders.
        Map map = (Map) matrix.db.JPO.unpackArgs(args);
        String objectId = (String) map.get("objectId");
        String simulationId = (String) map.get("simulationOid");
        String nodePurpose = (String) map.get("nodePurpose");
        String upToDate = (String) map.get("nodeUpToDate");
        if ("Input".equals(map.get("expandDir"))) {
            return expandObjectInput(context, objectId, simulationId, nodePurpose, upToDate, "false");
        }
        return expandObjectOutput(context, objectId, simulationId, nodePurpose, upToDate, "false");
    }
}
