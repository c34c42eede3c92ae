package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.WorkflowOrder;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.simulationNav.service.VPLMCommonNavService;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.AccessUtil;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.RegistrationUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import matrix.db.Access;
import matrix.db.AccessList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.util.DateFormatUtil;
import matrix.util.ErrorMessage;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

/**
 * Static helpers for the simulation server: owned-object deletion with revisions and folder links,
 * connector and UUID lookups, kind-of and state checks, attribute registration and MQL-based
 * queries. All members are static and the only shared mutable state is the icon map and the two
 * reusable select buffers.
 */
public class SlmUtil implements SimulationConstants {

    /**
     * Each entry of the map is a pair container-tree-name , nav-icon-oid;
     */
    private static Map<String, String> alternateNavigatorIconOidPairs = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The tree name for which the icon is defined, along with the icon oid.
     * @param name  The name of the tree
     * @param navigatorIconOid The icon oid of the tree icon
     * @throws MatrixException
     */
    public static void setAlternateIconForTree(String name, String navigatorIconOid) throws MatrixException{
        try{
            synchronized(alternateNavigatorIconOidPairs){
                alternateNavigatorIconOidPairs.put(name, navigatorIconOid);
            }
        } catch (Exception e) { throw new MatrixException("Failed setting alternative icons"); }

    }

    /**
     * Gets the icon of the tree.
     * @param treeName  The tree name for which the icon is to be returned
     * @return  Icon object Id for the given tree
     */
    public static String getAlternativeIconForTree(String treeName){
        try{
            synchronized(alternateNavigatorIconOidPairs){
                return alternateNavigatorIconOidPairs.get(treeName);
            }
        } catch (Exception e) { return ""; }
    }

    /**
     * Removes the alternate icon from the given tree
     * @param treeName The name of the tree for removing the icon for it
     * @throws MatrixException
     */
    public static void removeAlternateIconForTree(String treeName) throws MatrixException{
        try{
            synchronized (alternateNavigatorIconOidPairs) {
                alternateNavigatorIconOidPairs.remove(treeName);
            }
        } catch (Exception e) { throw new MatrixException("Failed removing alternative icons"); }
    }

    public static void deleteOwnedObject(Context context,
                                         String businessObjectID,
                                         boolean isMetaOwnedObject)
        throws MatrixException
    {
        BusinessObject bo = new BusinessObject(businessObjectID);
        deleteOwnedObject(context, bo, isMetaOwnedObject);
    }


    /**
     * Delete a "Meta" object and all it's associated versions.
     * @param context  The eMatrix user context
     * @param businessObject  The object to be deleted
     * @throws MatrixException
     */
    public static void deleteOwnedObject(Context context,
                                         BusinessObject businessObject,
                                         boolean isMetaOwnedObject)
        throws MatrixException {
        BusinessObjectList revisionList = businessObject.getRevisions(context);
        BusinessObject lastBusinessObject = null;
        try {
            ContextUtil.startTransaction(context, true);    
            businessObject.open(context);

            /* Delete the versions of the Identity object */
            Iterator revisionItr = revisionList.iterator();
            while(revisionItr.hasNext()){
                lastBusinessObject = (BusinessObject) revisionItr.next();
                // Every revision other than the given object is deleted first.
                if(lastBusinessObject.getObjectId(context).equals(businessObject.getObjectId(context)) == false) {
                    deleteObject(context, lastBusinessObject);
                }
            }    
    
            // remove the connections between template and identity created when expanding the template
            removeTemplateInstantiationOptions(context, businessObject.getObjectId());
            // lastBusinessObject must point at the object being deleted when deleteObject fails,
            // because the error handler names that object in the user message.
            lastBusinessObject = businessObject;
            deleteObject(context, lastBusinessObject);
            ContextUtil.commitTransaction(context);
    
        } catch (MatrixException e) {
            ContextUtil.abortTransaction(context);
            if(!isMetaOwnedObject){
                int errorCode = 0;
                Vector messageList = e.getMessages();
                if(messageList != null){
                    // Only the first message is inspected. A non-null but empty message vector
                    // would throw IndexOutOfBoundsException here and hide the original exception.
                    ErrorMessage errorMessage = (ErrorMessage)messageList.get(0);
                    if(errorMessage != null){
                        errorCode = errorMessage.getErrorCode();
                    }
                }
                // Replace the technical "has reference" error with a concise message for the user.
                if (errorCode == 1500028) {
                    String customMessage = SimulationUtil.formatTNRMessage(context, lastBusinessObject, "Error.DeleteOwned.HasReference");
                    // The original first message is dropped and the localized one is added, so the
                    // rethrown exception carries the replacement in place of the raw error.
                    messageList.remove(0);
                    e.addMessage(customMessage);
                }
            } 
            throw e;
        } 
    }
    
    /**
     * Check if there are any relationships where the selecte BO is "To" side, where the connector is
     *  a state-dependant one (Simulation Content Referenced, Simulation Content Owned, Simulation Category, 
     *  Simulation Sub-folder), and the "from" side is a simulation in lock state - which is not In-Process or proposed
     * @param context
     * @param bo
     * @return
     * @throws MatrixException
     */
    private static boolean isReferencedByLockedSimulation(Context context, BusinessObject bo) throws MatrixException{

        String simulationParents = getCommaSeparatedString(RELATIONSHIP_SIMULATION_CONTENT_REFERENCED,
                RELATIONSHIP_SIMULATION_CONTENT_OWNED,
                RELATIONSHIP_SIMULATION_CATEGORY,
                RELATIONSHIP_SIMULATION_SUB_FOLDER);
        
        StringList sl = StringList.create("current", SELECT_IS_KIND_OF_SIMULATIONS);
        DomainObject domObject = new DomainObject(bo);
        // Walks "to" relationships with unlimited recursion (level 0), so a locked simulation any
        // number of folder levels above the object is found.
        MapList infoList = domObject.getRelatedObjects(context,
                simulationParents,
                "*",
                sl, 
                null,
                true,
                false,
                (short)0,
                null,
                null,
                0);
        // states which are not considered to be a lock state.
        Set<String> nonLockStates = new HashSet<String>();
        nonLockStates.add("In Process");
        nonLockStates.add("Proposed");

        // A parent counts as locked when it is a kind of Simulations and its current state is
        // anything other than "In Process" or "Proposed". Non-simulation parents never lock the
        // object.
        for(int i=0; i<infoList.size(); i++){
            Map objMap = (Map) infoList.get(i);
            boolean isSimulation = Boolean.parseBoolean((String) objMap.get(SELECT_IS_KIND_OF_SIMULATIONS));
            if(isSimulation && !nonLockStates.contains(objMap.get("current"))) {
                // simulation in lock state, we will not cascade delete to it.
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes a standalone Business Object, one with no relationship through Simulation Content Owned,
     * Simulation Activity or Simulation Content Referenced.
     * @param context  The eMatrix user context
     * @param businessObject  The identity Object that is to be deleted
     * @throws MatrixException
     */  
    private static void deleteStandaloneObject(Context context, BusinessObject businessObject) throws MatrixException {
        deleteObject(context, businessObject);
    }
    
    /**
     * Removing the object after disconnecting the folder connections
     * @param context
     * @param businessObject
     * @throws MatrixException
     */
    private static void deleteObject(Context context, BusinessObject businessObject) throws MatrixException {
        ContextUtil.startTransaction(context, true);

        try {
            // The elevated-context path is taken only when the caller owns the object and passes
            // the access check. Every other caller removes the object directly with its own rights
            // and skips the folder disconnects.
            if (context.getUser().equals(businessObject.getOwner(context).getName())
                    && businessObject.checkAccess(context, (short) 2)) {

                // the disconnects below run with an elevated context
                ContextUtil.pushContext(context);
                try {
                    disconnectFromWorkspaceFolders(context,businessObject);
                    
                    // disconnect the connectors if this object is not referenced by some locked Simulation
                    if(!isReferencedByLockedSimulation(context, businessObject)){
                        disconnectFromSimulationFolders(context,businessObject);
                    }

                    // The template's dummy document is deleted before the template itself, inside
                    // the same transaction, so a failure rolls both back together.
                    deleteDummyDocForTemplate(context, businessObject);
            
                    businessObject.remove(context);
                } finally {
                    ContextUtil.popContext(context);
                }
            }
            else {
                deleteDummyDocForTemplate(context, businessObject);
                businessObject.remove(context);
            }
            ContextUtil.commitTransaction(context);
            
        } catch(Exception exception){
            ContextUtil.abortTransaction(context);
            if(exception instanceof MatrixException) {
                throw (MatrixException)exception;
            } else {
                throw new MatrixException(exception);
            }
        }
    }
    
    /**
     * Disconnects the folder connections of the object to the project and any sub vaults
     * 
     * @param context
     *            The eMatrix user context
     * @param businessObject
     *            The identity Object that is to be deleted
     * @throws MatrixException
     */
    private static void disconnectFromWorkspaceFolders(Context context, BusinessObject businessObject) throws MatrixException {
        // Phase 1 : disconnect the workspace folders if any.
        StringList workspaceConnectors = StringList.create(RELATIONSHIP_PROJECT_VAULTS, RELATIONSHIP_SUB_VAULTS, RELATIONSHIP_VAULTED_DOCUMENTS);
        disconnectRelationships(context, businessObject, workspaceConnectors);
    }

    /**
     * Disconnects the Simulation Content Referenced connections of the object.
     * @param context
     * @param businessObject
     * @throws MatrixException
     */
    private static void disconnectFromSimulationFolders(Context context, BusinessObject businessObject) throws MatrixException {
        // disconnect the simulation folders if any.
        StringList workspaceConnectors = StringList.create(RELATIONSHIP_SIMULATION_CONTENT_REFERENCED);
        disconnectRelationships(context, businessObject, workspaceConnectors);
    }

    /**
     * @param context The eMatrix user context
     * @param businessObject The identity Object that is to be checked
     * @param relationshipNamesList Only these relationships will be disconnected if 'from' or 'to' side connection is found. used to disconnect folder connections
     * @throws MatrixException
     */
    private static void disconnectRelationships(Context context, BusinessObject businessObject, StringList relationshipNamesList) throws MatrixException {

        Iterator relationshipListItr = businessObject.getAllRelationship(context).iterator();
        while(relationshipListItr.hasNext()) {
            Relationship relationship = (Relationship)relationshipListItr.next();
            // Relationships are matched by exact type name against the given list. Types not in
            // the list are never touched.
            if(relationshipNamesList.contains(relationship.getTypeName())) {
                businessObject.disconnect(context, relationship);
            }
        }
    }

    /**
     * this API is used to disconnect specific connectors based on its UUID.
     * @param context
     * @param fromObjId
     * @param relationshipUUID
     * @throws Exception
     */
    public static void disconnectConnector(Context context, String fromObjId, String relationshipUUID) throws Exception {
        String connId = getConnectionIDfromUUID(context, fromObjId, relationshipUUID, RELATIONSHIP_SIMULATION_CONNECTOR, "*", true);
        DomainRelationship.disconnect(context, connId);
    }

    public static void disconnectRelationships(Context context, DomainObject fromObject, DomainObject toObject, String... relationships) throws MatrixException {
        for(String relationship : relationships){
            // Each entry is a symbolic name and is resolved to the actual relationship name before
            // use.
            relationship = SimulationUtil.getSchemaProperty(context, relationship);
            RelationshipType fromToRelType = new RelationshipType(relationship);
            // A disconnect is attempted only when the objects are connected, so a missing
            // relationship of one of the named types is skipped rather than raising an error.
            if(areObjectsConnected(context, fromObject, toObject, relationship)) {
                toObject.disconnect(context, fromToRelType, true, fromObject);
            }
        }
    }
    /**
    *
    * @param context
    * @param objectPattern
    * @param toObj
    * @return true if dObject is connected to toObj with the relationship
    * @throws MatrixException
    */
    public static boolean areObjectsConnected(Context context, DomainObject objectPattern, DomainObject toObj, String relationship) throws MatrixException{
        MapList ml = null;
        ml = getObjectsConnected(context, objectPattern, toObj, relationship );
        // True when at least one object matching objectPattern's id is reached from toObj through
        // the relationship at depth 1.
        if(ml.size() >= 1) { return true; } else { return false; }
    }
    /**
     *
     * @param context
     * @param objectPattern
     * @param toObj
     * @return Return the connectable objects which are connected to toObj with the relationship
     * @throws MatrixException
     */
    public static MapList getObjectsConnected(Context context, DomainObject objectPattern, DomainObject toObj, String relationship ) throws MatrixException{
        StringBuffer strRel =  new StringBuffer();
        strRel.append(relationship);

        String id = (String)objectPattern.getInfo(context, "id");

        StringList selects = new StringList(1);
        selects.add("id");

        StringList relSelectsList = null;
        relSelectsList = new StringList(1);
        relSelectsList.add("id[connection]");
        relSelectsList.add("type[connection]");

        // This where expression filteres only those objects from cache maps which are connected with given relationship.
        String busWhere = "id"+"==\""+id+"\"";

        MapList ml = toObj.getRelatedObjects(context,   strRel.toString(), //relationship pattern
                                                        "*", //object pattern
                                                        selects, //identity selects;
                                                        relSelectsList, //relationship selects;
                                                        false, //to direction
                                                        true, //from direction
                                                        (short)1, //recursion level;
                                                        busWhere, //objectwhere clause;
                                                        null);

      return ml;
    }

    private static boolean removeTemplateInstantiationOptions(Context context, String parentObjectId) throws MatrixException{
        
        String rel_simulationActivity = SimulationUtil.getSchemaProperty("relationship_SimulationActivity");
        String rel_simulationTemplateContent = SimulationUtil.getSchemaProperty("relationship_SimulationTemplateContent");

        StringBuilder sb = new StringBuilder();
        String selTemContById = StringUtil.concat(sb,new Object[]{"to[",rel_simulationTemplateContent,"]"});
        String selTemplateId = StringUtil.concat(sb,new Object[]{selTemContById,".from.id"});
        String selActToTemContById = StringUtil.concat(sb,new Object[]{"to[", rel_simulationActivity, "].from.to[",rel_simulationTemplateContent,"]"});
        String selActToTemplateId = StringUtil.concat(sb,new Object[]{selActToTemContById,".from.id"});
        String selActivitySeq = getSelectAttributeString(sb, SimulationUtil.getSchemaProperty("attribute_Sequence"));
        String selAttrActivitySeq = StringUtil.concat(sb,new Object[]{"to[", rel_simulationActivity, "].", selActivitySeq});
        StringList slSelect = getStringList(selTemContById, selTemplateId, selActToTemContById,
                                                               selActToTemplateId, selAttrActivitySeq);
        String templateId = null;
        try {
            Map<String, String> infoMap = new DomainObject(parentObjectId).getInfo(context,slSelect);
            // The "to[...]" select without a further path evaluates to the string "True" or
            // "False", so parseBoolean gives whether the object is template content directly.
            boolean isTemplateContent = Boolean.parseBoolean((String)infoMap.get(selTemContById));
            
            if( isTemplateContent == true ) {
                templateId = (String)infoMap.get(selTemplateId);
            }
            else {
                // When the object is not itself template content, the template is looked up one
                // step higher, through the activity that owns it.
                boolean isSimulationActivity  = Boolean.parseBoolean((String)infoMap.get(selActToTemContById));
                if(isSimulationActivity) {
                    templateId = (String)infoMap.get(selActToTemplateId);
                }
            }
            // Objects not derived from a template have nothing to clean up, and false is returned.
            if(templateId == null)
            {
                return false;
            }
            WorkflowOrder wfo = new WorkflowOrder(parentObjectId, true);
            // we need to include the activities in the list, also we need child info.
            wfo.setAddChild(true);
            wfo.populateOrderedList(context, false);  
            String childId = wfo.getchildId();
            Template instantiationTemplate = new Template(templateId);
            
            return instantiationTemplate.removeOptionsObject(context, childId);
        } catch(MatrixException me) {
            throw me;
        } catch(Exception e) {
            throw new MatrixException(e);
        }
       
    }

    /**
     * Delete a list of "Meta" object and all it's associated versions.
     * @param context  The eMatrix user context
     * @param objectIds  An array of BusinessObjectIDs of the objects to be deleted
     * @throws MatrixException
     */
    public static void deleteObjects(Context context, String[] objectIds) throws MatrixException {
        StringList sl = new StringList();
        sl.add(SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_CONTENT_OWNED);
        sl.add(SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_ACTIVITY);
        sl.add(SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_CONTENT_REFERENCED);
        // The select data is requested in the same order as objectIds. The loop relies on element
        // i matching objectIds[i].
        BusinessObjectWithSelectList boList = BusinessObject.getSelectBusinessObjectData(context, objectIds, sl);
        boolean simConOwned, simActivity, simConRef;
        for(int i=0; i< objectIds.length; i++) {
            BusinessObjectWithSelect bo = (BusinessObjectWithSelect) boList.getElement(i);
            simConOwned = Boolean.parseBoolean(bo.getSelectData(SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_CONTENT_OWNED));
            simActivity = Boolean.parseBoolean(bo.getSelectData(SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_ACTIVITY));
            simConRef = Boolean.parseBoolean(bo.getSelectData(SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_CONTENT_REFERENCED));
            // Objects on the to side of any owning or referencing relationship go through the
            // revision-aware owned delete. Everything else is removed as a single standalone
            // object.
            if(simConOwned || simActivity || simConRef) {
                deleteOwnedObject(context, bo, false);
            }
            else {
               // Each object is deleted in its own transaction, so a failure partway through
               // leaves the earlier objects already deleted.
               deleteStandaloneObject(context, bo);
            }
        }
    }

    // call FIPER DELETE JOB method
    public static void processJobDelete(Context context, String template) {
        try {
            Document doc = XmlTableUtil.getDocument(context, template,
                    SimulationUtil.getSchemaProperty("attribute_Definition"));
            if (doc == null)
                return;

            Element rootEl = doc.getRootElement();
            if (rootEl == null)
                return;

            Element activities = rootEl.getChild("Activities");
            if (activities == null)
                return;

            List<Element> tasks = (List<Element>) activities.getChildren();
            Iterator<Element> iter = tasks.iterator();

            Element task = null;
            while (iter.hasNext()) {
                task = iter.next();
                Element serverData = task.getChild("ServerData");
                if (serverData == null)
                    continue;

                String jobId = serverData.getAttributeValue("ServerJobId");
                // Job ids of six characters or fewer are skipped, as is a missing id.
                if (jobId == null || jobId.length() <= 6)
                    continue;

                Element host = task.getChild("Host");
                // A task that has ServerData but no Host element causes a NullPointerException
                // here. The catch below then logs the error and stops processing the remaining
                // tasks.
                String serviceURL = host.getChildText("ServiceUrl");
                if (serviceURL == null || serviceURL.length() <= 0)
                    continue;
                 
                FiperServiceClient fiperClient = FiperServiceClient.getInstance(serviceURL); 
                fiperClient.deleteJob(context, jobId);
            }

        } catch (Exception e) {
            String langStr = SimulationUtil.getI18NString(context, "smaSimulationCentral.JobController.FiperDeleteJobError");
            System.out.println(langStr);
        }

        return;
    }
     
    /**
     * Retrieves a cached map of objects from statesToIgnore.
     * Compares with statesToIgnore with the current object's state map to determine whether to ignore it.
     * @param context to retrieve the unique ID of the object
     * @param objectId is the object to get states for
     * @return true if the object's policy and current state are among the states to ignore
     * @throws FrameworkException
     */
    public static synchronized boolean inIgnoreState(Context context, String objectId) throws FrameworkException {
        String SMA_CACHE = "SMA_statesToIgnore";
        boolean ignore = false;
        
        Map<?, ?> statesToIgnoreMap = CacheUtil.getCacheMap(context, SMA_CACHE);
        
        // Cache Map is not populated yet
        if ( statesToIgnoreMap == null ) {
            Map<String, String> objectStatesToIgnoreMap = new HashMap<String, String>();
            final String  propKey = "smaSimulationCentral.Impact.Add.DoNotProcessStates";

            String statesToIgnore = SimulationUtil.getProperty(context, propKey);
                      
            // no properties in the .properties file
            if ( statesToIgnore == null || statesToIgnore.length() == 0 ) {
                // When the property is empty nothing is cached, so the property is read again on
                // every call.
                return ignore;
            }
                                
            // The property format is TYPE:STATE,TYPE:STATE. An entry without ':' is skipped, and
            // only the first two ':' parts of an entry are used.
            String[] states = statesToIgnore.split(",");
            
            //format of properties is TYPE:STATE,TYPE:STATE,...
            for(int i=0; i < states.length; i++)
            {
                String typeStatePair = states[i].trim();
                int pos = typeStatePair.indexOf(':');
                if (pos!=-1) 
                {
                    String[] typeState = typeStatePair.split(":");
                    String type = SimulationUtil.getSchemaProperty(typeState[0]);
                    String state = SimulationUtil.getSchemaProperty(context, "policy", type, typeState[1]);
                
                    // Keys are stored as "<resolved type>:<resolved state>" and looked up below as
                    // "<policy name>:<current state>". A match therefore needs the resolved type
                    // name to equal the policy name.
                    objectStatesToIgnoreMap.put(type +":"+ state, null);
                }
            }     
            
            // set the cache key:value pair
            CacheUtil.setCacheObject(context, SMA_CACHE, objectStatesToIgnoreMap);
            statesToIgnoreMap = objectStatesToIgnoreMap;
        }
        
        DomainObject dObj  = new DomainObject();
        dObj.setId(objectId);

        StringList slSel = new StringList(1);
        slSel.addElement("current");
        slSel.addElement("policy.name");

        Map<?, ?> infoMap = dObj.getInfo(context, slSel);       
        String currState = (String)infoMap.get("current");
        String currPolicy = (String)infoMap.get("policy.name");
        ignore = statesToIgnoreMap.containsKey(currPolicy+":"+currState);
                        
        return ignore;
    }
    
    /**
     * A shared buffer is reused to build select strings. Every use must hold its lock and copy the
     * result with toString before releasing it.
     */
    private static final StringBuilder KINDOF_BUF = new StringBuilder();
    public static String getKindOfString(String typeName)
    {
        synchronized (KINDOF_BUF) {
            deleteBufferContents(KINDOF_BUF).append("type.kindof[").append(typeName).append(']');
            // toString copies the text while the lock is held, so the returned string is not
            // affected by later reuse of the buffer.
            return checkBufferSize(KINDOF_BUF).toString();
        }
        
    }
    public static int getObjectLevel(Map infoMap) 
        throws NullPointerException, NumberFormatException
    {
        // Expects the "level" entry produced by an expansion. A missing key throws
        // NullPointerException and non-numeric text throws NumberFormatException, as declared.
        return Integer.parseInt(((String)infoMap.get("level") ));
    }
    public static String getObjectLabel(Map infoMap)
    {
        // The label falls back from Title to name to id. A null map, or a map without any of the
        // three keys, gives null.
        String label = null;
        if (infoMap != null)
        {
            label = (String) infoMap.get(ATTRIBUTE_TITLE);
            if (label == null )
            {
                label = (String) infoMap.get("name");
                if (label == null)
                {
                    label = (String) infoMap.get("id");
                }
            }        
        }
        return label;
    }
    private static final StringBuilder SEL_ATTR_BUF = new StringBuilder();
    public static String getSelectAttributeString(String attrName)
    {
        synchronized (SEL_ATTR_BUF) {
            getSelectAttributeString(SEL_ATTR_BUF, attrName);
            return checkBufferSize(SEL_ATTR_BUF).toString();
        }
    }

    /**
     * This overload clears and reuses the caller's buffer, so the caller's earlier contents are
     * lost. Example: "Sequence" gives "attribute[Sequence]".
     */
    public static String getSelectAttributeString(StringBuilder buf, String attrName)
    {
        return setSelectAttributeString(buf, attrName).toString();
    }

    public static String getSelectAttributeValueString(StringBuilder buf, String attrName)
    {
        return setSelectAttributeString(buf, attrName).append(".value").toString();
    }

    private static StringBuilder setSelectAttributeString(StringBuilder buf, String attrName)
    {
        deleteBufferContents(buf)
            .append("attribute[").append(attrName)
            .append(']');
        return buf;
    }
    public static StringBuilder deleteBufferContents(StringBuilder buf)
    {
        return buf.delete(0, buf.length());
    }
    private static StringBuilder checkBufferSize(StringBuilder buf)
    {
        // The buffer is trimmed when its capacity is at least twice the current length, so one
        // long select does not keep a large buffer alive. For example, capacity 64 with length 20
        // is trimmed to 20.
        if (buf.capacity() >= (buf.length()*2))
        {
            buf.trimToSize();
        }
        return buf;
    }
    
    public static boolean isFiperHost (Context context, String hostName) {
        // The "SSH Server" host name, null and empty names are never treated as FIPER hosts. The
        // null check comes after equals, which is safe because the literal is the receiver.
        if ("SSH Server".equals(hostName) || null == hostName || hostName.length() == 0) return false;
        String typeHost = SimulationUtil.getSchemaProperty("type_SimulationHost");
        String servUrl = "";
        String result = "";
        try {
            String mql = "print bus $1 $2 $3 select $4 dump"; 
            result = MqlUtil.mqlCommand(context, mql, new String[] {typeHost, hostName, "-", "id"});
            // An empty print result means no host object exists with that name and the "-"
            // revision.
            if (result.length() <= 0) return false;
            
            Document doc = XmlTableUtil.getDocument(context, result, "attribute_Definition");
            Element ge = XmlTableUtil.getTable(doc, "GeneralInfo");
            if (ge == null) return false; 
            
            servUrl = ge.getAttributeValue("ServiceUrl");
            if (servUrl == null || servUrl.length() <= 0) return false;
        }  catch (Exception ex) {
            // Any MQL or XML failure is reported as "not a FIPER host" rather than thrown.
            return false;
        }
        
        return true;
    }
    
    public static String getSimulationsOidFromSimulationFoldersOid(Context context, String folderOid) throws MatrixException {
        DomainObject object = DomainObject.newInstance(context, folderOid);

        // If provided oid is a Simulations object, then simply return it
        if (Boolean.parseBoolean(object.getInfo(context, SELECT_IS_KIND_OF_SIMULATIONS))) {
            return folderOid;
        }

        // Get the Oid of nearest ancestor of the input object which is a kind type of Simulations
        final String FOLDER_TO_SIMULATION_REL = RELATIONSHIP_SIMULATION_CATEGORY + ',' + RELATIONSHIP_SIMULATION_SUB_FOLDER;
        StringList slSelect = new StringList();
        slSelect.add("id");
        slSelect.add(SELECT_IS_KIND_OF_SIMULATIONS);
        MapList mlResult = object.getRelatedObjects(
            context,                    // context
            FOLDER_TO_SIMULATION_REL,   // relationship pattern
            "*",                        // object pattern
            slSelect,                   // object selects
            null,                       // relationship selects
            true,                       // parent direction
            false,                      // child direction
            (short)0,                   // recursion levels - unlimited, only way directly to the root
            null,                       // object where clause
            null,                       // relationship where clause
            0);                         // limit of 0 means there are no limits on the number of returned objects

        // Loop backwards over the MapList to look for Simulation objects.
        for (int i = mlResult.size() - 1; i >= 0; --i) {
            Map objData = (Map) mlResult.get(i);
            if (Boolean.parseBoolean((String) objData.get(SELECT_IS_KIND_OF_SIMULATIONS))) {
                return (String) objData.get("id");
            }
        }

        // Null means the folder has no Simulations ancestor.
        return null;
    }
    
    /**
    * Function does a lookup of an object by oid and gets the values of the specified kindof types
    * This function does not check for existence of objid or kindof type
    * @param context the eMatrix Context object
    * @param objId Id of the object to be checked
    * @param jpoNameArray String array of jponames
    * @return Map with the kindof type as the key and result gets returned as the value
    */
    @SuppressWarnings("rawtypes")
    public static Map getKindOfMap(Context context, String objId, String[] jpoNameArray) throws MatrixException {
        DomainObject dObj  = new DomainObject();
        dObj.setId(objId);
        return getKindOfMap(context, dObj, jpoNameArray);
    }

    /**
    * Function does a lookup of an object by oid and gets the values of the specified kindof types
    * This function does not check for existence of objid or kindof type
    * @param context the eMatrix Context object
    * @param dObj domain object
    * @param jpoNameArray String array of jponames
    * @return Map with the kindof type as the key and result gets returned as the value
    */
    @SuppressWarnings("rawtypes")
    public static Map getKindOfMap(Context context, DomainObject dObj,
                                   String[] jpoNameArray)                          
        throws MatrixException
    {
        if (jpoNameArray == null) {
            return null;
        }
        String[] kindOfArray = new String[jpoNameArray.length];
        StringList slSelect = new StringList(jpoNameArray.length);
        for(int i=0; i< jpoNameArray.length; i++) {
            String typekindof = SimulationUtil.getSchemaProperty(jpoNameArray[i]);
            // When a name does not resolve as a symbolic property, it is used as the actual type
            // name.
            if (typekindof == null) {
                typekindof = jpoNameArray[i];
            }
            kindOfArray[i] = getKindOfString(typekindof);
            slSelect.add(kindOfArray[i]);
        }
        Map infoMap = dObj.getInfo(context,slSelect);
        Map<String, Boolean> resultMap = new HashMap<String, Boolean>();
        for(int i=0; i <jpoNameArray.length; i++ ) {
            String result = (String)infoMap.get(kindOfArray[i]);
            // Keys are the caller's original names, not the resolved type names. A missing select
            // value maps to false.
            resultMap.put(jpoNameArray[i], Boolean.valueOf(result));
        }
        return resultMap;
    }
    /**
     * A function to check if an object is versioned or not.
     */
    public static boolean isVersionedObject(Context context, String objectId) 
        throws FrameworkException{
        DomainObject dObj = new DomainObject();
        dObj.setId(objectId);
        return isVersionedObject(context, dObj);
    }

    /**
     * A function to check if an object is versioned or not.
     */
    public static boolean isVersionedObject(Context context, DomainObject dObj) 
        throws FrameworkException
    {
        String type = dObj.getInfo(context, "type");
        return isVersionedType(context, type);
    }
    
    /**
     * A function to check if an object is versioned or not.
     */
    public static boolean isVersionedType(Context context, String type) throws FrameworkException{
        // Types are versioned unless the admin property DISALLOW_VERSIONING is "true". A missing
        // property counts as versioned.
        return ! Boolean.parseBoolean(PropertyUtil.getAdminProperty(context, "Type", type, "DISALLOW_VERSIONING"));
    }
    
    public static StringList getStringList(String... listElements) {
        StringList strList = null;
        // A null varargs array gives null, not an empty list.
        if(listElements != null) {
          strList = new StringList(listElements.length);
          for(String element : listElements) {
              strList.add(element);
          }
        }
        return strList;
    }
    
    public static boolean removeNonexistentObjectsFromList(Context context, List mapList) throws FrameworkException {
        if ((mapList == null) || (mapList.size() == 0)) {
            return false;
        }
        List existingIds = getExistingObjectIDsList(context, getObjectIds(mapList));
        boolean result = false;
        // The loop runs backward so that removing index i does not shift entries not yet visited.
        // The return value is true when anything was removed.
        for (int i = mapList.size()-1; i >= 0; --i) {
            if (!existingIds.contains(getObjectId((Map) mapList.get(i)))) {
                mapList.remove(i);
                result = true;
            }
        }
        return result;
    }
    
    public static String[] getObjectIds(List mapList) {
        int size = mapList != null ? mapList.size() : 0;
        List list = new ArrayList(size);
        for (int i = 0; i < size; ++i) {
            list.add(getObjectId((Map) mapList.get(i)));
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
    
    private static String getObjectId(Map dataMap) {
        if (dataMap != null) {
            return (String) dataMap.get("id");
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    private static List<String> getExistingObjectIDsList(Context context, String[] oidList) throws FrameworkException {
        if ((oidList == null) || (oidList.length == 0)) {
            return new ArrayList<String>(0);
        }
        MapList mlInfo = DomainObject.getInfo(context, oidList, new StringList("exists"));
        List<String> result = new ArrayList<String>(oidList.length);
        for (int i = 0; i < oidList.length; ++i) {
            // Relies on DomainObject.getInfo returning one map per id in the same order as
            // oidList.
            if (Boolean.parseBoolean((String) ((Map) mlInfo.get(i)).get("exists"))) {
                result.add(oidList[i]);
            }
        }
        return result;
    }

    public static void validateIsKindOf(Context context, String objectId, String type) throws MatrixException {
        boolean isOfType = false;
        try {
            isOfType = new DomainObject(objectId).isKindOf(context, type);
        } catch (Exception ex) {
            isOfType = false;
        }

        if (!isOfType) {
            String errMsg = SimulationUtil.getI18NString(context, "Error.SlmUtil.InvalidKindOfId");
            errMsg = StringResource.format(errMsg, "P1", objectId, "P2", type);
            throw new MatrixException(errMsg);
        }
    }

    /**
     * The simulationId argument is ignored. Only the connector is checked.
     */
    public static Map checkForObsoleteConnector (Context context, String simulationId, String connectorId) throws MatrixException {
        return checkForObsoleteConnector(context, connectorId);
    }

    public static Map checkForObsoleteConnector (Context context, String connectorId) throws MatrixException {
        Map infoMap = null;

        // A null or empty connector id returns null without any error.
        if (connectorId == null || connectorId.length() == 0) {
            return infoMap;
        }

        String selectTitle = SimulationUtil.getSelectAttributeTitleString();
        String connectorKindProp = SimulationUtil.getSchemaProperty("attribute_ConnectorKind");
        String selectConnectorKind = "attribute[" + connectorKindProp + "]";
        String connectorType = SimulationUtil.getSchemaProperty("type_SimulationConnector");
        String selectKindOf = SlmUtil.getKindOfString(connectorType);
        final String selectState = "state[Obsolete]";
        boolean nonExistenceObject = false;
        try {
            DomainObject dom = new DomainObject(connectorId);
            infoMap = dom.getInfo(context, getStringList("name", selectTitle, selectKindOf, selectConnectorKind, selectState));
        } catch (Exception exObject) {
            nonExistenceObject = true;
        }

        // the following two conditions need to be handled separately because non existent objects may still pass the kindOf test and result in error
        // while showing the obsolete error.
        if (nonExistenceObject || infoMap == null) {
            String i18nString1 = SimulationUtil.getI18NString(context, "Error.SlmUtil.InvalidKindOfId");
            throw new MatrixException(StringResource.format(i18nString1, "P1", connectorId, "P2", connectorType));
        }

        boolean isObsolete = Boolean.parseBoolean((String)infoMap.get(selectState));
        if(isObsolete) {
            String connTitle = (String)infoMap.get(selectTitle);
            if(connTitle == null || connTitle.length() == 0) {
                connTitle = (String)infoMap.get("name");
            }
            // The kind-of test runs only for obsolete objects. A non-obsolete object of any type
            // is returned without the connector check.
            boolean isConnector = "TRUE".equalsIgnoreCase((String)infoMap.get(selectKindOf));
            if(!isConnector) {
                String i18nString1 = SimulationUtil.getI18NString(context, "Error.SlmUtil.InvalidKindOfId");
                throw new MatrixException(StringResource.format(i18nString1, "P1", connTitle, "P2", connectorType));
            }
            String errMsg = SimulationUtil.getI18NString(context, "Error.Connector.CannotAssign.Obsolete");
            errMsg = StringResource.format(errMsg, "P1", connTitle);
            throw new MatrixException(errMsg);
        }

        return infoMap;
    }
    
    public static boolean isObsoleteSIMULATIONS (Context context, String objId) {
        String typeSimulations = SimulationUtil.getSchemaProperty("type_SIMULATIONS");
        String selectKindOfSims = SlmUtil.getKindOfString(typeSimulations);
        final String selectCompleted = "state[Obsolete]";
        Map infoMap = null;
        try {
            DomainObject dom = new DomainObject(objId);
            infoMap = dom.getInfo (context, SlmUtil.getStringList(selectKindOfSims, selectCompleted));
        } catch (Exception exObject) {
            // Lookup failures are reported as "not obsolete".
            return false;
        }

        // True only for objects that are a kind of Simulations and also in the Obsolete state.
        return Boolean.parseBoolean((String)infoMap.get(selectKindOfSims)) && Boolean.parseBoolean((String)infoMap.get(selectCompleted));
    }

    /**
     * Grant the remove access so that the user in eMatrix session can remove the object.
     * @param context
     * @param objectId
     * @throws MatrixException
     */
    public static void grantRemoveAccess(Context context, String objectId) throws MatrixException{
        BusinessObject bo = new BusinessObject(objectId);
        grantRemoveAccess(context, bo);
    }
    
    /**
     * Grant the remove access so that the user in eMatrix session can remove the object bo.
     * @param context
     * @param bo
     * @throws MatrixException
     */
    public static void grantRemoveAccess(Context context, BusinessObject bo) throws MatrixException{
        try {
            Access acs = (new AccessUtil()).getRemoveAccess();
            acs.setUser(context.getUser());
            BusinessObjectList boList = new BusinessObjectList(1);
            boList.add(bo);
            AccessList acsList = new AccessList(1);
            acsList.add(acs);
            // Remove access is granted to the current session user on this one object only.
            AccessUtil.grantAccess(context, boList, acsList, null);
        } catch (MatrixException e) {
            throw e;
        } catch (Exception e) {
            throw new MatrixException(e);
        }
    }

    public static <E> Set<E> asSet(final E[] elements) {
        Set<E> s = null;
        if (elements != null) {
            // A LinkedHashSet keeps the first-seen order and drops duplicates. A null array
            // returns null.
            s = new LinkedHashSet<E>();
            for(E e : elements) {
                s.add(e);
            }
        }
        return s;
    }


    /**
     * This method performs the register operation for a Simulation Attibute
     * @param context
     * @param strName - Simulation Attribute Name
     * @param strOperation - register ot unregister
     * @throws Exception
     */
    public static void attributeRegService (Context context, String strName, String strOperation ) throws Exception {
        String strSymbolicnm = getSymbolicName(context, strName);
       
        String strVersion = "1.0";
        String strApplication = "SLM";
        String strInstaller = "SIMULIA-Client";
        // Only the "register" operation does anything. Any other value, including "unregister", is
        // a no-op.
        if (strOperation.equals("register")){
        createRegistrationforAttribute(context, strName, strSymbolicnm, strApplication, strVersion, strInstaller);
        }

    }

    /**
     * This method would return Symbolic Name for Simulation Attribute
     * @param context
     * @param strName
     * @return String
     * @throws Exception
     */
    public static String getSymbolicName (Context context, String strName) throws Exception {

        String badCharMsg = checkBadChars(context,strName);
        if(badCharMsg != null){
            throw new Exception(badCharMsg);
        }

        String commonString     = "attribute_SCEATT_";
        // Spaces become '@' after trimming. Example: " Max Load " becomes
        // "attribute_SCEATT_Max@Load".
        return commonString + strName.trim().replaceAll(" ", "@");

    }
    
    /**
     * To find whether symbolic name exists before registering it or not
     * @param context
     * @param strSymbolicName
     * @return
     * @throws MatrixException
     */
    public static boolean symbolicNameExists (Context context, String strSymbolicName) throws MatrixException {
    	
    	boolean returnValue = false;
    	StringBuffer mqlCmd = new StringBuffer();
    	mqlCmd.append("list property name $1");
    	String symbName = MqlUtil.mqlCommand(context, mqlCmd.toString(), strSymbolicName);
    	
    	// The match is a substring test against the MQL listing, so a symbolic name that contains
    	// the requested one also counts as existing.
    	if(symbName != null && symbName.contains(strSymbolicName))
    		returnValue =true;
    	
    	return returnValue;
    }
    /**
     * This method provide functionality for performing batch operation[register Simulation Attribute].
     * @param context
     * @throws Exception
     */
    public static void registerUnregisterdSimAttributes(Context context, String application) throws Exception {
        ArrayList<String> reglist = getSimRegisteredList(context, application);
        String strOutput ="";
        StringBuffer mqlCmd = new StringBuffer();
        mqlCmd.append("list attribute $1 " +
                        "where $2 $3 $4$5");
        strOutput = MqlUtil.mqlCommand(context, mqlCmd.toString(),
        		new String[] { "*", "[ property[uiform_Category].value", "==", "Simulation Attributes", "]" });
        
        StringTokenizer sta = new StringTokenizer(strOutput, "\n");
        ArrayList<String> attrlist = new ArrayList<String>();
        ArrayList<String> recdlist = new ArrayList<String>();
        while (sta.hasMoreTokens()) {
            String temp = sta.nextToken().trim();
            attrlist.add(temp);
        }

        // Attributes already registered for the application are removed by exact name match
        // against the registered list.
        attrlist.removeAll(reglist);
        
        boolean flag = true; 
        for (String attrName : attrlist) {
        	flag =true;
            // getSymbolicName throws on an attribute with bad characters, which stops the whole
            // batch, including the remaining unregistered attributes.
            String symbName = getSymbolicName(context, attrName);
            //Will not register attribute if symbolic name exist for any other attribute
            if(symbolicNameExists(context, symbName) != true )
            	SlmUtil.attributeRegService(context, attrName, "register");     
            else{
            	recdlist.add(attrName);
            	continue;
            }
        }
        
        // Attributes skipped because of symbolic-name clashes are reported together in one
        // exception only after all other registrations have run. Those registrations are not
        // rolled back.
        if(!recdlist.isEmpty()){
    		Iterator<String> itrecdlist = recdlist.iterator();
    		StringBuffer sSymbName = new StringBuffer();
    		while(itrecdlist.hasNext()) {
    		    sSymbName.append(itrecdlist.next());
    		    sSymbName.append(", ");
    		}

    		String errMsg = SimulationUtil.getI18NString(context, "Error.SimAttribute.Register",  new Object[]{new String(sSymbName)});
    		throw new MatrixException(errMsg);
        }    
    }

    /**
     * This method populate all eSCE registered Simulation Attribute Names.
     * @param context
     * @param application
     * @return ArrayList
     * @throws MatrixException
     */
    public static ArrayList<String> getSimRegisteredList(Context context,String application) throws MatrixException {
        ArrayList<String> simRegisteredList =  new ArrayList<String>();
        try {
            String mqlCommand = "print program $1 select $2 dump $3";
            String strProgramOutput = MqlUtil.mqlCommand(context, mqlCommand, 
            		new String[] { "eServiceSchemaVariableMapping.tcl", "property[]", "|" });


            StringTokenizer stproperty = new StringTokenizer(strProgramOutput,"|");
            while(stproperty.hasMoreTokens()) {
                String token = stproperty.nextToken();
                // Each property token is expected to read "... to <application> <symbolic name>".
                // The text after the first space following " to " is taken as the registered name.
                int index = token.indexOf(" to ");
                if ( index > -1 ){
                String sub = token.substring(index+4,token.length());

                    if(sub != null) {
                        if (sub.indexOf(" ") > -1){
                        String strApp = sub.substring(0,sub.indexOf(" "));
                            if (application.equalsIgnoreCase(strApp)) {
                                 if (sub.indexOf(" ") > -1){
                                 String strSymbName = sub.substring(sub.indexOf(" ")+1,sub.length());
                                  simRegisteredList.add(strSymbName);
                                 }
                            }
                        }
                
                    }
                }
            }
     } catch (Exception e) {
            e.printStackTrace();
            throw new MatrixException(e);
        }
    return simRegisteredList;
    }

    /**
     *  This method registered Simulation Attibute
     * @param context
     * @param strName
     * @param application
     * @param version
     * @param installer
     * @throws MatrixException
     */
    public static void createRegistrationforAttribute(Context context, String strName, String symbolicNm, String application, String version, String installer) throws MatrixException {

        // The installed date is the server's current time in Date.toString format.
        final String installedDate = new Date().toString();
        HashMap<String, String> registrationMap = new HashMap<String, String>();
        registrationMap.put("lstAdminType", "attribute");
        registrationMap.put("lstunregisteredadmins", strName);
        registrationMap.put("txtSymbolicName", symbolicNm);
        registrationMap.put("txtApplication", application);
        registrationMap.put("txtVersion", version);
        registrationMap.put("txtInstaller", installer);
        registrationMap.put("txtInstalledDate", installedDate);
        registrationMap.put("txtOriginalName", strName);

        // Push an elevated context before registering
        RegistrationUtil registrationUtil = new RegistrationUtil();
        // Registration runs under an elevated context, and the finally block always pops it, even
        // when createRegistration fails.
        ContextUtil.pushContext(context);
        try {
            registrationUtil.createRegistration(context, registrationMap);
        } finally {
            ContextUtil.popContext(context);
        }
    }   
    
    /**
     * Deletes the dummy document created for Simulation Document Template
     * @param context
     * @param businessObject
     * @throws FrameworkException 
     * @throws Exception 
     */
    private static void deleteDummyDocForTemplate(Context context,
            BusinessObject businessObject) throws FrameworkException, Exception {
        String type = new DomainObject(businessObject).getInfo(context,
                "type");
        // Only objects whose type exactly equals TYPE_SIMULATION_TEMPLATE have a dummy document.
        // Subtypes are not matched.
        if (TYPE_SIMULATION_TEMPLATE.equals(type)) {
            String templateID = new DomainObject(businessObject).getId(context);
            Template template = new Template(templateID);
            template.deleteSimDocTemplateDummyDoc(context, "dummyDoc", false);
        }
    }
    
    public static boolean isVPMDocument (Context context, String id) {
        String strDocType = SimulationUtil.getSchemaProperty("type_PLMDMTDocument");
        String strType = "";
        try {
            strType = new DomainObject(id).getType(context);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        
        return strType.equalsIgnoreCase(strDocType);
    }
    public static String getEnggDocFileName (Context context, String id) throws Exception {
        DomainObject vpmDoc = new DomainObject(id);
        String filepath = vpmDoc.getAttributeValue(context, ATTRIBUTE_VPM_FILE_NAME);
        return getEnggDocFileName(filepath);
    }
    public static String getEnggDocFileName (String filepath) {
        java.nio.file.Path path = Paths.get(filepath);
        String filename = path.getFileName().toString();
        // Splits on backslash as well, so a Windows-style path on a non-Windows server still
        // yields the last name. Example: "C:\\dir\\a.txt" gives "a.txt".
        String[] token = filename.split("\\\\");
        return token[token.length - 1];     
    }
    public static String getVPMDocumentStreamName (Context context, String id) {
        String strFileName = "";
        try {
            DomainObject doc = new DomainObject(id);
            strFileName = doc.getInfo(context, "format.file.path");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        
        return strFileName == null ? "" : strFileName;
    }

    public static String getConnectionIDfromUUID (Context context, String sourceObjId, 
            String relationshipUUID, String relationshipPattern, String otherSidePattern, boolean bFrom) {
        StringList slSelect = new StringList();
        slSelect.add("id");
        StringList slRelSelect = new StringList();
        slRelSelect.add("id[connection]");
        // The UUID is placed in quotes inside the relationship where clause. A value that itself
        // contains a quote changes the expression.
        String where = SELECT_ATTRIBUTE_RELATIONSHIP_UUID + "==\"" + relationshipUUID + "\"";
        String relPatt = "*";
        String typePatt = "*";
        if(relationshipPattern != null && !"".equals(relationshipPattern)) { relPatt = relationshipPattern; }
        if(otherSidePattern != null && !"".equals(otherSidePattern)) { typePatt = otherSidePattern; }
        DomainObject srcObj = null;
        MapList mlResult;
        try {
            srcObj = new DomainObject(sourceObjId);
            // Searches one level only. With bFrom true the source is on the from side, otherwise
            // on the to side.
            mlResult = srcObj.getRelatedObjects(context, relPatt, typePatt, slSelect, slRelSelect, 
                                            !bFrom, bFrom, (short)1, null, where, 0);
        } catch (Exception ex) {
            // Failure and "not found" both return the empty string.
            return "";
        }

        String connId = "";
        // When several connections match the UUID, the first one returned wins.
        if(!mlResult.isEmpty() ) {
            connId = (String)((Map)mlResult.get(0)).get("id[connection]");
        }
        return connId;
    }

    /**
     * Delegates to SimulationDataUtil.getConnectionId.
     * @deprecated
     */
    @Deprecated
    public static String getConnIdFromLinkIdForSimDataRel(Context context, boolean fromLink,
            String objId, String toObjId) {
        return SimulationDataUtil.getConnectionId(context, fromLink, objId, toObjId);
    }

    
    /**
     * Delegates to SimulationDataUtil.getConnectionId.
     * @deprecated
     */
    @Deprecated
    public static String getConnIdFromRelUUIDForSimDataRel(Context context, boolean fromLink,
            String objId, String relUUID) {
        return SimulationDataUtil.getConnectionId(context, fromLink, objId, relUUID);
    }

    public static String getV2ID (Context context, String dmtDocId) throws Exception {
        // The VPLM application is set before the modeler session is opened.
        setVPLMApplication(context);
        PLMCoreModelerSession modelerSession = VPLMCommonNavService.getSession(context);
        String plmID = "";
        try {
            modelerSession.openSession();
            plmID = VPLMCommonNavService.getCommonNav(modelerSession).getPlmId(dmtDocId);
        } finally {
            // The session is always closed, even when the lookup throws.
            modelerSession.closeSession(true);
        }

        return plmID;

    }

    public static Map getPLMObjectInfoFromUUID (Context context, String sourceObjId, 
            String relationshipUUID, String relationshipPattern, String otherSidePattern,
            StringList slSelect, boolean bFrom) {
        Map objMap = new HashMap();
        String where = SELECT_ATTRIBUTE_RELATIONSHIP_UUID + "==\"" + relationshipUUID + "\"";
        String relPatt = "*";
        String typePatt = "*";
        if(relationshipPattern != null && !"".equals(relationshipPattern)) { relPatt = relationshipPattern; }
        if(otherSidePattern != null && !"".equals(otherSidePattern)) { typePatt = otherSidePattern; }
        DomainObject srcObj = null;
        MapList mlResult;
        try {
            srcObj = new DomainObject(sourceObjId);
            mlResult = srcObj.getRelatedObjects(context, relPatt, typePatt, 
                    slSelect, null, !bFrom, bFrom, (short)1, null, where, 0);
        } catch (Exception ex) { return objMap; }

        if(!mlResult.isEmpty() ) {
            objMap = (Map)mlResult.get(0);
        }
        return objMap;
    }
    /**
     * Delegates to SimulationDataUtil.getToSideObjInfo.
     * @deprecated
     */
    @Deprecated
    public static Map getToSideObjInfoOfSimDataRelFromUUID(Context context, String linkId,
            StringList objSelects, String relUUID) {
        return SimulationDataUtil.getToSideObjInfo(context, linkId, objSelects, relUUID);
    }

    public static String getPLMObjectIDfromUUID (Context context, String linkId, 
            String relationshipUUID, String relationshipPattern, String otherSidePattern, boolean bFrom) {
        DomainObject srcObj = null;
        try {
            srcObj = new DomainObject(linkId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return getPLMObjectIDfromUUID(context, srcObj, relationshipUUID, relationshipPattern, otherSidePattern, bFrom);
    }
    
    public static String getPLMObjectIDfromUUID (Context context, DomainObject srcObj, 
            String relationshipUUID, String relationshipPattern, String otherSidePattern, boolean bFrom) {
        String plmObjId = "";
        StringList slSelect = new StringList();
        slSelect.add("id");
        String where = SELECT_ATTRIBUTE_RELATIONSHIP_UUID + "==\"" + relationshipUUID + "\"";
        String relPatt = "*";
        String typePatt = "*";
        if(relationshipPattern != null && !"".equals(relationshipPattern)) { relPatt = relationshipPattern; }
        if(otherSidePattern != null && !"".equals(otherSidePattern)) { typePatt = otherSidePattern; }
        
        MapList mlResult;
        try {
            mlResult = srcObj.getRelatedObjects(context, relPatt, typePatt, 
                    slSelect, null, !bFrom, bFrom, (short)1, null, where, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return plmObjId;
        }

        if(!mlResult.isEmpty() ) {
            plmObjId = (String)((Map)mlResult.get(0)).get("id");
        }
        return plmObjId;
    }
          
    /**
     * Returns the to side object id of the Simulation Data relationship with the given UUID.
     * @deprecated
     */
    @Deprecated
    public static String getToSideObjIdOfSimDataRelFromUUID(Context context,
            String linkId, String relUUID) {
        return getPLMObjectIDfromUUID(context, linkId, relUUID, RELATIONSHIP_SIMULATION_DATA,
                                                null, true);
    }

    /**
     * Delegates to SimulationDataUtil.getToSideObjId.
     * @deprecated
     */
    @Deprecated
    public static String getToSideIdFromLinkIdForSimDataRel(Context context, String objId, String toObjId) {
        return SimulationDataUtil.getToSideObjId(context, objId, toObjId);
    }
    
    /**
     * Delegates to getConnUUIDUsingObjId.
     * @deprecated
     */
    @Deprecated
    public static String getUUIDfromPLMObjectID (Context context, String connectableId, String sourceObjId, String relationshipPattern, String otherSidePattern) throws Exception {
       return getConnUUIDUsingObjId(context, connectableId, sourceObjId, relationshipPattern, otherSidePattern);
    }

    /**
     * Delegates to getConnUUIDUsingObjId.
     * @deprecated
     */
    @Deprecated
    public static String getUUIDfromPLMObjectId (Context context, String connectableId, String sourceObjId, String relationshipPattern, String otherSidePattern) throws Exception {
       return getConnUUIDUsingObjId(context, connectableId, sourceObjId, relationshipPattern, otherSidePattern);
    }
    
    /**
     * this method returns relationship UUID of the relationship between connectable and source object.
     * @param context
     * @param connectableId
     * @param sourceObjId
     * @param relationshipPattern
     * @param otherSidePattern
     * @return single relationship uuid values for the given pattern between source and connectable object
     * @throws Exception
     */
    public static String getConnUUIDUsingObjId (Context context, String connectableId, String sourceObjId, String relationshipPattern, String otherSidePattern) throws Exception {
        String relUUID = null;
        ArrayList<String> uuidList= getConnUUIDsUsingObjId(context, connectableId, sourceObjId, relationshipPattern,
                        otherSidePattern) ;
        // Null when no relationship matches. Otherwise the first UUID, in query order.
        if(!uuidList.isEmpty()){
            relUUID = (String)uuidList.get(0);
        }
        return relUUID;
    }

    private static ArrayList<String> getConnUUIDs(Context context, String connectableId, String fieldName, String fieldValue,
                                                  String relationshipPattern, String otherSidePattern)  throws Exception{

        ArrayList<String> relUUID = new ArrayList<String>();        
        StringList slSelect = StringList.create("id[connection]", SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
        String where = fieldName + "==\"" + fieldValue + "\"";
        String relPatt = "*";
        if(relationshipPattern != null && !"".equals(relationshipPattern)) {
            relPatt = relationshipPattern;
        }
        String typePatt = "*";
        if(otherSidePattern != null && !"".equals(otherSidePattern)) {
            typePatt = otherSidePattern;
        }
        DomainObject connectableObj = new DomainObject(connectableId);
        MapList relatedObjectsList = connectableObj.getRelatedObjects(context, relPatt, typePatt, 
                null, slSelect, false, true, (short)1, where, null, 0);
        
        for(Iterator<?> relatedObjectListItr = relatedObjectsList.iterator();relatedObjectListItr.hasNext();){
            Map<?, ?> infoMap = (Map<?, ?>)relatedObjectListItr.next();
            relUUID.add((String)infoMap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID));
        }
        return relUUID;
    } 
    /**
     * Returns the UUID of the Simulation Connector relationship between connectable and simulation.
     * @deprecated
     */
    @Deprecated
    public static String getUUIDConnectorID (Context context, String connectableId, String simulationId) throws Exception {
        return getConnUUIDUsingObjId(context, connectableId, simulationId, RELATIONSHIP_SIMULATION_CONNECTOR, "*");
    }
    
    
    /**
     * This method returns list of relationship UUID of the relationship between connectable and source object.
     * @param context
     * @param connectableId
     * @param sourceObjId
     * @param relationshipPattern
     * @param otherSidePattern
     * @return list of relationship uuid values for the given pattern between source and connectable object
     * @throws Exception
     */
    public static ArrayList<String> getConnUUIDsUsingObjId (Context context, String connectableId, String sourceObjId, String relationshipPattern, String otherSidePattern) throws Exception{
        // The source id is resolved to the object id first, so any form accepted by DomainObject
        // can be passed.
        String sourceObjectId = getObjectId(context, sourceObjId);
        return getConnUUIDs(context, connectableId, "id", sourceObjectId, relationshipPattern, otherSidePattern);
    }


    /**
     * This method returns list of relationship UUID of the relationship between connectable and the object with the given physical id.
     * @param context
     * @param connectableId
     * @param physicalId
     * @param relationshipPattern
     * @param otherSidePattern
     * @return list of relationship uuid values
     * @throws Exception
     */
    public static ArrayList<String> getConnUUIDsUsingObjPhyId (Context context, String connectableId, String physicalId, String relationshipPattern, String otherSidePattern) throws Exception{
        return getConnUUIDs(context, connectableId, "physicalid", physicalId, relationshipPattern, otherSidePattern);
    }
    
    public static String getVaults(Context context) throws FrameworkException {
        String vaultOption = PersonUtil.getSearchDefaultSelection(context);
        // Falls back to the framework default vaults when the user has no search default.
        if(vaultOption == null || vaultOption.equals("")) {
            vaultOption = FrameworkProperties.getProperty(context, "emxFramework.DefaultSearchVaults");
        }
        return PersonUtil.getSearchVaults(context, false, vaultOption);
    }

    public static void setVPLMApplication (Context context) {
        try {
            if(!"VPLM".equals(context.getApplication())) {
                String role = context.getRole();
                // The application is switched only for roles that start with "ctx::". Errors are
                // silently ignored.
                if (role != null && role.startsWith("ctx::")) {
                    context.setApplication("VPLM");
                }
            }
        } catch (matrix.util.MatrixException e) {
        }
    }

    // Sets the modified timestamp on a IdentityItem by forcing a modify operation
    public static void touchObject(Context context, String objectId) throws MatrixException {
        String now = DateFormatUtil.formatDate(context, new Date());
        String mql = "mod bus $1 modified $2";
        // The modified date is set to the current time formatted for the context.
        MqlUtil.mqlCommand(context, mql, true, objectId, now);
    }

    public static void logObjectEvent(Context context, String objectId) throws MatrixException {
        // A null or empty id is ignored without an error.
        if(objectId == null || objectId.isEmpty()) {
            return;
        }
        String mql = "log bus $1 event bus custom";
        MqlUtil.mqlCommand(context, mql, true, objectId);
    }

    public static String getAncestorSimulationObjectId(Context context, String objectId) throws FrameworkException {
        MapList mlResult = getOwnedAncestor(context, objectId);
        String kindOfSimulations = getKindOfString(TYPE_SIMULATIONS);
        // The result of getOwnedAncestor is scanned in returned order. The first entry that is a
        // kind of Simulations wins.
        for (Iterator i = mlResult.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            if (Boolean.parseBoolean((String) map.get(kindOfSimulations))) {
                return (String) map.get("id");
            }
        }
        return null;
    }
    
    /**
     * This method finds the parent Simulation from the Activity
     * @param context
     * @param activityId
     * @return parentSimId
     * @throws Exception
     */
    public static String getParentSimulationIdFromActivity(Context context, String activityId) throws Exception {

        DomainObject activity = new DomainObject(activityId);
        StringList objSelects = new StringList();
        objSelects.add("physicalid");
        objSelects.add("type");

        MapList parents = activity.getRelatedObjects(context,  // context
                SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY,    // relationship pattern
                SimulationConstants.TYPE_SIMULATIONS,          // object pattern
                true,                   // get To relationships
                false,                   // get From relationships
                0,                      // object level
                objSelects,                  // object selects
                null,                   // relationship selects
                null,                   // object where clause
                null,                   // relationship where clause
                0,                      // fetch limit
                null,                   // rel post-pattern
                null,                   // object post-pattern
                null);                  // accum filters

        String parentSimId = null;
        for (Iterator itParent = parents.iterator(); itParent.hasNext();) {
            Map parentObj = (Map)itParent.next();
            String type = (String)parentObj.get("type");
            // The match is on the exact type TYPE_SIMULATION, not its subtypes. A parent map
            // without "type" throws NullPointerException.
            if(type.equals(TYPE_SIMULATION)) {
                parentSimId = (String)parentObj.get("physicalid");
                break;
           
            }
        }

        return parentSimId;
    }
    
    private static MapList getOwnedAncestor(Context context, String objectId) throws FrameworkException {
        String ownerRelationships = RELATIONSHIP_SIMULATION_CATEGORY
        + "," + RELATIONSHIP_SIMULATION_SUB_FOLDER
        + "," + RELATIONSHIP_SIMULATION_CONTENT_OWNED;
        String kindOfSimulations = getKindOfString(TYPE_SIMULATIONS);

        DomainObject domObject = DomainObject.newInstance(context, objectId);
        MapList mlResult;
        // When the object is already a Simulations, the result is a single synthetic entry for the
        // object itself, so callers return its own id.
        if (!Boolean.parseBoolean(domObject.getInfo(context, kindOfSimulations))) {
            StringList slSelect = new StringList();
            slSelect.add("id");
            slSelect.add(kindOfSimulations);
            mlResult = domObject.getRelatedObjects(
                    context,
                    ownerRelationships,
                    "*", // object pattern
                    slSelect,
                    null,
                    true,
                    false,
                    (short) 0,      // recursion level
                    "", // object where clause
                    "", // relationship where clause
                    0  );
        } else {
            mlResult = new MapList();
            Map map = new HashMap();
            map.put("id", objectId);
            map.put(kindOfSimulations, TRUE);
            mlResult.add(map);
        }
        return mlResult;

    }
    public static String getCommaSeparatedStringForStringArray (String[] strings) {
        StringBuilder sbCommaSeparatedString = new StringBuilder("");
        // A null array throws NullPointerException, and an empty array gives "".
        for (int i = 0; i< strings.length; i++) {
            sbCommaSeparatedString = sbCommaSeparatedString.append(strings[i]);
            if(i != strings.length -1)
                sbCommaSeparatedString = sbCommaSeparatedString.append(",");
        }
        return sbCommaSeparatedString.toString();
    }
    
    
    public static String getCommaSeparatedString (String... strings) {
        StringBuilder sbCommaSeparatedString = new StringBuilder("");
        String result = "";
        for(String s: strings) {
            sbCommaSeparatedString = sbCommaSeparatedString.append(s).append(",");
        }
        // The trailing comma is stripped. Zero arguments give "", and ("a","b") gives "a,b".
        if(strings.length != 0) 
            result = sbCommaSeparatedString.substring(0, sbCommaSeparatedString.length() - 1);
        return result;
    }
    
    public static String getCommaSeparatedString (StringList sl) {
        StringBuilder sbCommaSeparatedString = new StringBuilder("");
        String result = "";
        for(Iterator itr = sl.iterator(); itr.hasNext();) {
            String s = (String)itr.next();
            sbCommaSeparatedString = sbCommaSeparatedString.append(s).append(",");
        }
        if(!sl.isEmpty()) 
            result = sbCommaSeparatedString.substring(0, sbCommaSeparatedString.length() - 1);
        return result;
    }
    
    @SuppressWarnings("rawtypes")
    public static MapList getConnectionDetails (Context context, String obj1, String obj2, String[] relNames) throws FrameworkException {
        return getConnectionDetails(context, DomainObject.newInstance(context, obj1), DomainObject.newInstance(context, obj2), relNames);
    }
    
    @SuppressWarnings("rawtypes")
    public static MapList getConnectionDetails (Context context, DomainObject obj1, DomainObject obj2, String[] relNames) throws FrameworkException {
        String relPatt = getCommaSeparatedStringForStringArray(relNames);
        String objectId = (String)obj2.getInfo(context, "id");
        // The where clause keeps only the related objects whose id equals obj2's id, so the result
        // lists each direct connection from obj1 to obj2.
        String where    = "id" + "==\"" + objectId + "\"";
        StringList relSelects = new  StringList();
        String[] strArr = new String[] { "name[connection]", "id[connection]" };
        relSelects =  new StringList(strArr);
        MapList ml = obj1.getRelatedObjects(context, relPatt, "*",
                                            null, // identity selects;
                                            relSelects, // relationship selects;
                                            false, // to direction
                                            true, // from direction
                                            (short)1, // recursion level;
                                            where,
                                            "",
                                            0);
        return ml;
    }
    
    @SuppressWarnings("rawtypes")
    public static boolean areTheseObjectsConnectedByGivenRelationships(Context context, String obj1, String obj2, String[] relNames) throws FrameworkException {
        MapList ml = getConnectionDetails(context, obj1, obj2, relNames);
        return ml.size() > 0 ? true : false;
    }
    
    @SuppressWarnings("rawtypes")
    public static boolean areTheseObjectsConnectedByGivenRelationships(Context context, DomainObject obj1, DomainObject obj2, String[] relNames) throws FrameworkException {
        MapList ml = getConnectionDetails(context, obj1, obj2, relNames);
        return ml.size() > 0 ? true : false;
    }
    
    /*
     * checkBadChars
     * Check for invalid characters
     * SimulationUtil.getI18NString(context,"Error.SimAttr.TitleTooLong");    
     * SimulationUtil.getI18NString(context,"Error.SimAttr.TitleIsNum");    
     * Error.Parameter.TitleIsNum 
     * */
    public static String checkBadChars(Context context, String value)throws Exception {
        String badChars = FrameworkProperties.getProperty(context, "emxFramework.Javascript.NameBadChars");
        //\ is escape character, in mql print command we have to use \\ instead of \ as for mql \ is also a escape character
        //So process the string as , first switch \\ to xx and then remove all \ then switch xx to \\ , it is ugly, but will make it work.
        badChars = badChars.replace("\\\\", "xx");
        badChars = badChars.replace("\\","");
        badChars = badChars.replace("xx", "\\\\");
        String[] listBadChars = badChars.split( " ");
        if (value !=null) {
            // Values longer than 127 characters are rejected before the character checks.
            if (value.length() > 127) {
                return SimulationUtil.getI18NString(context,"Error.SimAttr.TitleTooLong");    
            }
            try { //not numeric
                // Values that parse as an int or a double are rejected as numeric names.
                Integer.parseInt(value);
                return SimulationUtil.getI18NString(context,"Error.SimAttr.TitleIsNum");    
            } catch (Exception ex1) {   
                try { //not numeric
                    Double.parseDouble(value);
                    return SimulationUtil.getI18NString(context,"Error.Parameter.TitleIsNum");    
               } catch (Exception ex2) {
                   //not numeric
              }   
            }   
        }   
 
        // A null value passes the checks above but throws NullPointerException here. The single
        // quote is always treated as a bad character.
        boolean isNameOk = (value.indexOf('\'') < 0);
        for(int i=0; isNameOk == true && i<listBadChars.length; i++) { 
            // Only the first character of each space-separated entry is tested. An empty entry
            // from a double space would make charAt(0) throw.
            isNameOk = (value.indexOf(listBadChars[i].charAt(0)) < 0);
        }
        if(!isNameOk) {        
            StringBuffer sb = new StringBuffer(64);
            sb.append(SimulationUtil.getI18NString(context,"Error.SimAttr.BadChars"));    
            sb.append(badChars);   
            sb.append(" '");
            return sb.toString();
        } else {        
            return null;
        }
    }

    /**
     * This method fetches the Dictionary Modeler name and Type for given short type name
     *
     */
    public static List<String> getDicoModelerTypeAndCoreType(String sShortTypeName){
        
        List<String> listDicoModelerAndType = null;
        String sDicoModelerAndType = getDicoModelerAndTypeAsString(sShortTypeName);
        // getDicoType can return null for an unknown or extension type, in which case the core
        // type stays null.
        IVPLMCoreDictionaryType dicoType = getDicoType(sShortTypeName);
        String sCoreType = null != dicoType ? dicoType.getCoreType() : null;
        
        if(null != sDicoModelerAndType && null != sCoreType){
            listDicoModelerAndType = new Vector<String>(2);
            listDicoModelerAndType.add(sDicoModelerAndType);
            listDicoModelerAndType.add(sCoreType);
        }
        return listDicoModelerAndType;
    }
        
    private static IVPLMCoreDictionaryType getDicoType(String sShortTypeName){
        // makes a soft dependency to get the modeler outside dico modeler
        
        String sCleanShortName = sShortTypeName;
        
        // case of a qualified type name (std for exemple)
        if(sCleanShortName.startsWith("VPLMtyp")){
            int index = sShortTypeName.lastIndexOf('/');
            sCleanShortName=sCleanShortName.substring(index+1);
        }
        VPLMCoreDictionaryFactory factory      = VPLMCoreDictionaryFactory.createInstance();
        IVPLMCoreDictionaryModeler dico        = factory.getDictionary();
        IVPLMCoreDictionaryType    typeInfo    = dico.getType(sCleanShortName);
        return typeInfo;
    }
    
    /**
     * This method fetches the Dictionary Modeler name for given short type name
     *
     */
    private static String getDicoModelerAndTypeAsString(String sShortTypeName){
        // makes a soft dependency to get the modeler outside dico modeler
        
        String sCleanShortName = sShortTypeName;
        
        // case of a qualified type name (std for exemple)
        if(sCleanShortName.startsWith("VPLMtyp")){
            int index = sShortTypeName.lastIndexOf('/');
            sCleanShortName=sCleanShortName.substring(index+1);
        }
        IVPLMCoreDictionaryType    pTypeDefinition      = null;
        IVPLMCoreDictionaryModeler pDicoModelerDefine   = null;
        String sTypeName = "";
        
        pTypeDefinition = getDicoType(sCleanShortName);
        // Regular types are tried first, then extension types. The result is "<modeler>/<type>",
        // or null when neither is found.
        if (pTypeDefinition != null){
            pDicoModelerDefine = pTypeDefinition.getModeler();
            sTypeName = pTypeDefinition.getName();
        } else {
            // Checks if a extension type
            
            VPLMCoreDictionaryFactory oCoreDictionnaryFactory = VPLMCoreDictionaryFactory.createInstance();
            IVPLMCoreDictionaryModeler pDicoModeler = oCoreDictionnaryFactory.getDictionary();
            IVPLMCoreDictionaryExtensionType pExtensionType = pDicoModeler.getExtensionType(sCleanShortName);
            if (pExtensionType != null){
                pDicoModelerDefine = pExtensionType.getModeler();
                sTypeName = pExtensionType.getName();
            }
        }
        String sRetour = null;
        if (pDicoModelerDefine != null) {
            StringBuffer oStringBuffer = new StringBuffer(pDicoModelerDefine.getName());
            oStringBuffer.append('/');
            oStringBuffer.append(sTypeName);
            sRetour = oStringBuffer.toString();
        }
        return sRetour;
    }

    /**
     * This method fetches the object id for given cid,vid,logicalid
     * @param context -TCLContext
     * @param logicalid-cid,vid,logicalid of an object
     * @return objectId - ID of the object
     * @throws Exception
     */
    public static String getObjectId(Context context, String logicalid) throws Exception {
        String objectID = null;
        if ((logicalid != null) && (!logicalid.isEmpty())) {
            DomainObject objectInfo = null;
            objectInfo = new DomainObject(logicalid);
            objectID = objectInfo.getInfo(context, "id");
        }
        return objectID;
    }
    
    public static String getObjectId (Context context, String type, String name, String rev) throws MatrixException{
        // Open the object by type, name and revision in the context vault
        BusinessObject reqObject = new BusinessObject (type, name, rev, context.getVault().getName());
        reqObject.open(context);
        
        String objectId = reqObject.getObjectId();
        reqObject.close(context);
        
        return objectId;
    }
    
    /**
     * This method fetches the object physical id for given cid,vid,logicalid
     * @param context -TCLContext
     * @param logicalid-cid,vid,logicalidof an object
     * @return objects physical id
     * @throws Exception
     */
    public static String getPhysicalId(Context context, String logicalid) throws Exception {
        String physicalId = null;
                if ((logicalid != null) && (!logicalid.isEmpty())) {
                DomainObject sourceObject = new DomainObject(logicalid);
                physicalId = sourceObject.getInfo(context, "physicalid");
                }
                return physicalId;
                }
    
    /**
     * Queries the objects matching the given patterns in the search vaults and returns their
     * type, physical id, originated and modified dates.
     * 
     * @param context
     *            eMatrix <code>Context</code> object
     * @return MapList with one map per found object
     * @throws Exception
     */

    public static MapList getbjectsBasics(Context context, String typePattern, String namePattern, String revPattern, String ownerPattern, String whereClause,
            short numberofobjectstoreturn, String orderBy) throws Exception {

        MapList resultList = new MapList();
        MQLCommand mql = new MQLCommand();
        // A type pattern is required, and "*" is rejected. Empty name and revision patterns become
        // "*", and a null owner becomes the current user.
        if (typePattern == null || typePattern.equals("*")) {
            throw new Exception("typePattern can not be null or wildcard");
        } else {
            if (namePattern == null || namePattern.equals("")) {
                namePattern = "*";
            }
            if (revPattern == null || revPattern.equals("")) {
                revPattern = "*";
            }
            if (ownerPattern == null) {
                ownerPattern = context.getUser();
            }
        }
        boolean isCommandExecute = mql.executeCommand(context, "temp query bus $1 $2 $3 owner $4 vault $5 where $6 orderby $7 $8 $9 select $10 $11 $12 dump $13",new String[] {typePattern,
                namePattern, revPattern, ownerPattern, getVaults(context), whereClause, orderBy, "limit", String.valueOf(numberofobjectstoreturn), "physicalid", "originated", "modified", "|" });
        // Dump output has type, name and revision followed by the selects. Indexes 1 and 2 are
        // skipped below, so each map holds type, physicalid, originated and modified.
        String[] objectselects = {"type", "", "", "physicalid", "originated", "modified" };

        if (isCommandExecute) {
            String result = mql.getResult();
            if (result != null && !result.isEmpty()) {
                String[] roleList = result.split("\\n");
                for (String role : roleList) {
                    String[] selectValues = role.split("\\|");
                    int selectValuesLength = selectValues.length;
                    Map infoMap = new HashMap();
                    // Lines with more than six fields overrun objectselects. A '|' inside a value
                    // would cause this.
                    for (int i = 0; i < selectValuesLength; i++) {
                        if (i == 1 || i == 2)
                            continue;
                        else
                            infoMap.put(objectselects[i], selectValues[i]);
                    }
                    resultList.add(infoMap);
                }
            }
        }
        return resultList;
    }
    
    /**
     * 
     * @param context
     * @param selectlist - selectable field
     * @param objectId - Meta Identity oid
     * @return infoMap - selectlist and value 
     * @throws MatrixException
     */
    public static LinkedHashMap<String, HashMap<String, String>> getAllRevisionsInfo(Context context, StringList selectlist, String objectId) throws MatrixException{
        LinkedHashMap<String, HashMap<String, String>> revisionInfoMap = new LinkedHashMap<String, HashMap<String, String>>();
        HashMap<String, String> infoMap = new HashMap<String, String>();
        BusinessObject identityBO = new BusinessObject(objectId);
        BusinessObjectList instanceList = identityBO.getRevisions(context);       
        BusinessObjectWithSelectList objList;
        if(!instanceList.isEmpty()){
            String[] identityPhyIds = new String[instanceList.size()];
            for(int i=0; i<identityPhyIds.length;i++){
                identityPhyIds[i]=((BusinessObject)instanceList.get(i)).getObjectId();
            }
            // "revision" is added to the caller's list, which is modified in place. It is needed
            // because results are keyed by revision.
            if(!selectlist.contains("revision"))
                selectlist.add("revision");

            objList = BusinessObject.getSelectBusinessObjectData(context,identityPhyIds, selectlist, false);
            infoMap = new HashMap<String, String>();
            for(Iterator boListItr = objList.iterator(); boListItr.hasNext();) {
                BusinessObjectWithSelect bows = (BusinessObjectWithSelect) boListItr.next();
                infoMap = new HashMap<String, String>();
                for(Iterator iter =selectlist.iterator(); iter.hasNext();) {
                    String selectName = (String) iter.next(); 
                    infoMap.put(selectName, bows.getSelectData(selectName));
                }
                // The map is keyed by revision in the order the select data was returned.
                // Duplicate revision labels overwrite earlier entries.
                revisionInfoMap.put(bows.getSelectData("revision"), infoMap);
            }
        }
        return revisionInfoMap;
    }
    
    
    
    /** 
     * 
     * @param context - context object
     * @param requestedSelects - list of fields that are being required
     * @param objectPhysicalId - physical id of the object 
     * @return - infoMap - with the values corresponding to the fields requested
     * @throws FrameworkException
     */
    public static HashMap<String, String> getObjectInfo(Context context, StringList requestedSelects, String objectPhysicalId) throws FrameworkException {
        
        HashMap<String, String > map = new HashMap<String, String>();
        // Parameter layout: index 0 is the physical id ($1), indexes 1..n are the selects
        // ($2..$n+1), and the last slot is the "@@" dump separator. With two selects the array has
        // 4 entries and the command ends "dump $4".
        String[] selects = new String[2 + requestedSelects.size()];
        selects[0] = objectPhysicalId;
        selects[selects.length-1] = "@@";
        int j = 1;
        StringBuilder dollarSelects = new StringBuilder("select ");
        for (Iterator iterator = requestedSelects.iterator(); iterator.hasNext();) {
            selects[j] = (String) iterator.next();
            // The select placeholders start at $2 because $1 is reserved for the object id.
            dollarSelects.append("$" + (j+1)+" ");
            j++;
        }
        
        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("print bus $1 ").append(dollarSelects).append("dump $").append(selects.length);
        String result = MqlUtil.mqlCommand(context, mqlCommand.toString(), selects);
        if(result != null && ! result.trim().isEmpty()) {
            // The limit passed to split is the number of requested selects, so the last element
            // keeps any trailing text, including the final "@@" that dump appends after the last
            // value. With selects "name","type" and output "A@@B@@", the pieces are "A" and "B@@".
            String[] mqlOutput = result.split("@@", requestedSelects.size());
            int index = 0;
            for (Iterator iterator = requestedSelects.iterator(); iterator.hasNext();) {
                String requestedSelect = (String)iterator.next();
                map.put(requestedSelect, mqlOutput[index]);
                index++;
            }
        }
        return map;
    }
    
    public static StringList removeDuplicates(StringList sl) {
        // Duplicates are dropped through a HashSet, so the original order is not kept.
        HashSet<String> hs = new HashSet<String>(sl);
        return new StringList(new ArrayList<String>(hs));
    }

    public static String concatElementList(List<Element> els, String concatWith) {
        // An empty list gives null, not "".
        if(els.isEmpty()) { return null; }
        StringBuilder result = new StringBuilder();
        for(Iterator<Element> iter = els.iterator(); iter.hasNext();) {
            Element grp = iter.next();
            result.append(grp.getTextTrim());
            if(iter.hasNext()) {
                result.append(concatWith);
            }
        }
        return result.toString();
    }
}
