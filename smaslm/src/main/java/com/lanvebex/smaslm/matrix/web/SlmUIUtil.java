package com.lanvebex.smaslm.matrix.web;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.framework.ui.UICache;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Utility methods for SMA UI classes/JSPs.
 */
public class SlmUIUtil
{
    /**
     * Gets the href for a given command, for a given object.
     * @param context the ENOVIA <code>Context</code> object.
     * @param commandName the command name.
     * @param objectId the object id.  May be <code>null</code>, in which case the
     * objectID will not be added to the href.
     * @param params map of request parameters used for the access check of the command settings.
     * @return the href.  Returns <code>null</code> on an access failure.
     * @throws MatrixException if an error occurs.
     */
    public static String getCommandHref(Context context, String commandName, String objectId, Map params)
        throws MatrixException, Exception
    {
        return getCommandHref(context, commandName, objectId, null, params);
    }

    /**
     * Gets the href for a given command, for a given object.
     * @param context the ENOVIA <code>Context</code> object.
     * @param commandName the command name.
     * @param objectId the object id.  May be <code>null</code>, in which case the
     * objectID will not be added to the href.
     * @param parentOid the parent OID.  May be <code>null</code>, in which case the
     * parent OID will not be added to the href.
     * @param params map of request parameters used for the access check of the command settings.
     * @return the href.  Returns <code>null</code> on an access failure.
     * @throws MatrixException if an error occurs.
     */
    public static String getCommandHref(Context context, String commandName, String objectId, String parentOid, Map params)
        throws MatrixException, Exception
    {
        StringBuilder href = null;

        HashMap command = getCommand(context, commandName);
        HashMap settings = getCommandSettings(command);

        //peform user access check
        boolean hasAccess = UICache.checkAccess(command, PersonUtil.getAssignments(context));

        if (hasAccess && objectId != null)
        {
            // The caller's map is copied before "objectId" is added, so the caller's map never
            // gains that key.
            params = new HashMap(params);
            params.put("objectId", objectId);

            BusinessObject obj = new BusinessObject(objectId);
            // Only reached when the command-level check passed and an object id exists; without an
            // object id the settings-based access check is skipped and the command check alone
            // decides.
            hasAccess = UINavigatorUtil.checkAccessForSettings(context, obj, params, settings);
        }

        //build href if allowed
        if (hasAccess)
        {
            href = new StringBuilder();

            //add url in href
            String suiteKey = (String)settings.get("Registered Suite");
			String hrefStr = UINavigatorUtil.parseHREF(context, (String)command.get("href"), suiteKey);
			href.append(hrefStr);

            // A javascript href takes its fixed arguments spliced in after the first '(' rather
            // than as query parameters.
            if (href.toString().toLowerCase().startsWith("javascript:"))
            {
                //javascript format: javascript:doABC(<objectId>,<parentOid>,<suite>, ...));
                StringBuilder args = new StringBuilder();
                appendJavaScriptStringArg(args, objectId);
                args.append(", ");
                appendJavaScriptStringArg(args, parentOid);
                args.append(", ");
                appendJavaScriptStringArg(args, suiteKey);

                //insert the fixed args right after the opening parenthesis
                int i = href.indexOf("(") + 1;
                href.insert(i, args.toString());
            }
            else
            {
                //
                //http client regular cgi parameter format: <url>?objectId=<objectId>&parentOID=<parentOid>&suiteKey=<suite>
                //

                boolean delim = (href.indexOf("?") == -1) ? true : false;

                if (objectId != null)
                {
                    href.append(delim ? '?' : '&');
                    delim = false;
                    href.append("objectId").append('=').append(objectId);
                }
                if (parentOid != null)
                {
                    href.append(delim ? '?' : '&');
                    delim = false;
                    href.append("parentOID").append('=').append(parentOid);
                }

                // suiteKey is always appended, even when the setting is missing, giving
                // "suiteKey=null".
                href.append(delim ? '?' : '&');
                delim = false;
                href.append("suiteKey").append('=').append(suiteKey);
            }
        }

        // A null result means one of the access checks failed, not that the href was empty.
        return (href == null) ? null : href.toString();
    }

    /**
     * Gets a command's settings map.
     * @param context the ENOVIA <code>Context</code> object.
     * @param commandName the command name.
     * @return the settings <code>HashMap</code>.
     * @throws MatrixException if an error occurs.
     */
    public static HashMap getCommandSettings(Context context, String commandName)
        throws MatrixException, Exception
    {
        HashMap command = getCommand(context, commandName);
        HashMap settings = getCommandSettings(command);
        return settings;
    }

    /**
     * Returns the "settings" entry of an already fetched command map; null if the map has no such
     * entry.
     */
    public static HashMap getCommandSettings(Map command)
    {
        return (HashMap)command.get("settings");
    }

    /**
     * Gets a command's map.
     * @param context the ENOVIA <code>Context</code> object.
     * @param commandName the command name.
     * @return the command <code>HashMap</code>.
     * @throws MatrixException if an error occurs.
     */
    public static HashMap getCommand(Context context, String commandName)
        throws MatrixException, Exception
    {
        // A missing command is turned into an exception here, so callers of getCommand never
        // receive null.
        HashMap command = UICache.getCommand(context, commandName);
        if (command == null)
        {
            throw new Exception("SlmUIUtil: Internal Error: failure retrieving command " + commandName + ".");
        }

        return command;
    }

    /**
     * Quotes are written as \' so the argument stays valid inside a string that is itself
     * single-quoted; a null argument becomes the bare JavaScript literal null.
     */
    private static StringBuilder appendJavaScriptStringArg(StringBuilder buf, String arg)
    {
        if (arg == null)
        {
            return buf.append("null");
        }
        else
        {
            // The argument is not escaped, so a quote inside it ends the JavaScript string early.
            return buf.append("\\'").append(arg).append("\\'");
        }
    }

    /**
     * Delete objects.
     * <ul><li>All ids are assumed to be valid object ids.</li>
     * <li>Clears a users current working folder and the last
     * opened items list if they refer to a deleted workspace or workspace folder.</li>
     * </ul>
     * @param context the ENOVIA <code>Context</code> object.
     * @param objectIds the object ids.
     * @throws FrameworkException if an fatal error occurs.
     * @throws Exception if any other error occurs.
     */
    public static void deleteObjects(Context context, String[] objectIds)
        throws FrameworkException, Exception
    {
        // Deletion runs in its own update transaction; any failure aborts it and rethrows the
        // original exception.
        ContextUtil.startTransaction(context, true);
        try
        {
            deleteSlmObjects(context, objectIds);
            ContextUtil.commitTransaction(context);

            //clean up
            //assume success
            cleanupWorkingFolderHomeFolderLastOpenedItem(context, objectIds);
        }
        catch (Exception e)
        {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    /**
     * Disconnect or delete Simulation Content.
     * @param context the ENOVIA <code>Context</code> object.
     * @param rowIds the table row IDs, each in the format <parentID> + "|" + <objectID>
     * @param delete set true to delete the object, false to disconnect it.
     * @return a <code>HashMap</code> containing any message keys and BusinessObjects.
     * @throws MatrixException if an error occurs.
     */
    public static HashMap removeTOCReferences(Context context, String[] rowIds, boolean delete)
        throws FrameworkException, MatrixException, Exception
    {
        HashMap msgHashMap = new HashMap();

        ContextUtil.startTransaction(context, true);
        try
        {
            // Row ids are either "<parentID>|<objectID>" or a bare object id; only the object id
            // is kept, in the same order as rowIds.
            String[] objectIDs = new String[rowIds.length];
            for (int i = 0; i < rowIds.length; i++)
            {
                objectIDs[i] = returnObjectIDForDelete(context, rowIds[i].split("\\|"));
            }

            String typeProject    = SimulationUtil.getSchemaProperty(context, "type_Project");
            String typeVault      = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");

            // The type.kindof selects return "TRUE"/"FALSE", which Boolean.parseBoolean reads
            // further down.
            String selProjectType = "type.kindof[" + typeProject + "]";
            String selVaultType   = "type.kindof[" + typeVault   + "]";

            StringList objectSelect = new StringList();
            objectSelect.add(selProjectType);
            objectSelect.add(selVaultType);

            //get project/vault info
            //will be used for later determination of object type
            BusinessObjectWithSelectList objWithSelList = BusinessObject.getSelectBusinessObjectData(
                    context, objectIDs, objectSelect);

            //pass 1: check permissions
            for (int i = 0; i < rowIds.length; i++)
            {
                String selObjId = returnObjectIDForDelete(context, rowIds[i].split("\\|"));;
                DomainObject selObj = new DomainObject();
                selObj.setId(selObjId);

                boolean hasDeleteAccess;
                if (delete)
                {
                    hasDeleteAccess = Boolean.parseBoolean(
                            selObj.getInfo(context, "current.access[delete]"));
                }
                else
                {
                    hasDeleteAccess = Boolean.parseBoolean(
                            selObj.getInfo(context, "current.access[todisconnect]"));
                }

                if (!hasDeleteAccess)
                {
                    String[] tnr    = SimulationUtil.getTNR(context, selObjId);
                    String state    = selObj.getInfo(context, "current");
                    // The lifecycle state is localized through the
                    // "smaSimulationCentral.LifeCycle." + state key before it goes into the
                    // message.
                    String l10nstate = SimulationUtil.getI18NString(context, "smaSimulationCentral.LifeCycle." + state);
                    String msg = SimulationUtil.getI18NString(
                            context, "ErrMsg.Content.noaccess", "TYPE", tnr[0], "NAME", tnr[1], "NAME2", tnr[1], "STATE", l10nstate);
                    throw new Exception(msg);
                }

                if (!delete)
                {
                    //do not allow unlink of sim host (user can delete)
                    String typeHostStr = SimulationUtil.getSchemaProperty(context, "type_SimulationHost");
                    String selObjType = selObj.getInfo(context, "type");
                    if (typeHostStr.equals(selObjType))
                    {
                        String msg = SimulationUtil.getI18NString(
                                context, "smaSimulationCentral.DeleteContent.CannotUnlinkHost");
                        throw new Exception(msg);
                    }
                }
            }

            //pass 2: do delete/disconnect
            for (int i = 0; i < rowIds.length; i++)
            {
                BusinessObjectWithSelect objWithSel = (BusinessObjectWithSelect)objWithSelList.getElement(i);

                //disconnect custom relationship object types
                disconnectCustomObjects(context, objWithSel);

                //determine object type
                boolean typeProjectBool = Boolean.parseBoolean(objWithSel.getSelectData(selProjectType));
                boolean typeVaultBool   = Boolean.parseBoolean(objWithSel.getSelectData(selVaultType));

                // Projects and vaults are only acted on when deleting; when disconnecting they are
                // skipped without an error.
                if (typeProjectBool)
                {
                    //detach and delete project
                    //(user can delete only)
                    if (delete)
                    {
                        SlmWorkspaceUtil.deleteWorkspaces(context, new String[] {objectIDs[i]});
                    }
                }
                else if (typeVaultBool)
                {
                    //detach and delete workspace folder
                    //user can delete only
                    if (delete)
                    {
                        SlmWorkspaceUtil.deleteWorkspaceFolders(context, new String[] {objectIDs[i]});
                    }
                }
                else
                {
                    // Each call returns a fresh map, so only the messages of the last ordinary row
                    // survive.
                    msgHashMap = removeTOCReferences2(context, new String[] {rowIds[i]}, delete);
                }
            }

            // Cleanup runs after the commit and is given the ids of every row, including skipped
            // projects and vaults.
            ContextUtil.commitTransaction(context);

            //clean up
            //assume success
            cleanupWorkingFolderHomeFolderLastOpenedItem(context, objectIDs);
        }
        catch (Exception e)
        {
            ContextUtil.abortTransaction(context);
            throw e;
        }

        return msgHashMap;
    }

    /**
     * Disconnect all custom relationship type connectors from an object.
     * @param context the ENOVIA <code>Context</code> object.
     * @param obj the object.
     * @throws MatrixException if an error occurs.
     */
    public static void disconnectCustomObjects(Context context, BusinessObject obj)
        throws MatrixException
    {
        // The property lists relationship type names; when it is null, nothing is disconnected.
        String propertyName = "smaSimulationCentral.Connected.Custom.Relationships";
        StringList customRels = SimulationUtil.getPropertyList(context, propertyName);

        for (Iterator iter = obj.getAllRelationship(context).iterator(); iter.hasNext();)
        {
            Relationship customRel = (Relationship) iter.next();

            if (customRels != null && customRels.contains(customRel.getTypeName())) {
                obj.disconnect(context, customRel);
            }
        }
    }

    /**
     * Returns the object id from a split row id.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param objectIdArr the parts of a row id split at "|".
     *
     * @return the second part if there is more than one, otherwise the first part.
     *
     * @throws MatrixException if the array cannot be read.
     */
    public static String returnObjectIDForDelete(Context context, String objectIdArr [])
        throws MatrixException
    {
        String objectId = "";

        // An empty array throws ArrayIndexOutOfBounds, which aborts the caller's transaction
        // before it is rethrown as MatrixException; a null array fails the same way.
        try
        {
            // row id with parent: <parentID>|<objectID>
            if (objectIdArr.length > 1)
            {
                objectId = objectIdArr[1];
            }
            else
            {
                objectId = objectIdArr[0];
            }
        }
        catch(Exception e)
        {
            ContextUtil.abortTransaction(context);
            throw new MatrixException(e.getMessage());
        }

        return objectId;
    }


    /**
     * Handles rows that are neither projects nor vaults: the parent part of the row id is read as
     * a relationship id, and the connection is deleted or disconnected depending on its type.
     */
    private static HashMap removeTOCReferences2(Context context, String[] rowIds, boolean delete)
        throws FrameworkException, MatrixException, Exception
    {
        HashMap result = new HashMap();

        String simulationTOCRelName    = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
        String simulationTemplateRelName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateContent");

        String toVaultedDocumentsRelStr = "to[" + SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments"                    ) + "]";
        String toSimConOWRelStr         = "to[" + SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned"            ) + "]";
        String toSimConRFRelStr         = "to[" + SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced"       ) + "]";
        String toSimulationTOCRelStr    = "to[" + SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity"                ) + "]";
        String toSimulationTemplateRelStr = "to[" + SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateContent") + "]";

        String vaultedDocumentsRelStr   = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments"                    );
        String selVaultedRelId          = "relationship[" + vaultedDocumentsRelStr + "].id";

        StringList vaultSelects = new StringList();
        vaultSelects.add(toVaultedDocumentsRelStr);
        vaultSelects.add(toSimConOWRelStr);
        vaultSelects.add(toSimConRFRelStr);
        vaultSelects.add(toSimulationTOCRelStr);
        vaultSelects.add(toSimulationTemplateRelStr);
        vaultSelects.add("type");
        vaultSelects.add("owner");
        String selAttrTitle = SimulationUtil.getSelectAttributeTitleString();
        vaultSelects.add(selAttrTitle);
        vaultSelects.add("name");
        vaultSelects.add("revision");
        vaultSelects.add("current");

        // Connections of these types do not count as real references when deciding whether a
        // vaulted object may be deleted.
        Set detachExceptionList = new HashSet();
        detachExceptionList.add(SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced"));
        detachExceptionList.add(SimulationUtil.getSchemaProperty(context, "relationship_SimulationConnectorHost"));
        detachExceptionList.add(SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup"));
        detachExceptionList.add(SimulationUtil.getSchemaProperty(context, "relationship_ImageHolder"));
        detachExceptionList.add(SimulationUtil.getSchemaProperty(context, "relationship_Issue"));
        detachExceptionList.add(SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput"));
        detachExceptionList.add(SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput"));

        for (int i = 0; i < rowIds.length; i++)
        {
            String objectIdArr[] = rowIds[i].split("\\|");
            String selObjId = returnObjectIDForDelete(context, objectIdArr);

            // An empty relId means no parent connection in the row id; null later means none
            // could be found.
            String relId = "";

            if (objectIdArr.length > 1)
            {
                relId = objectIdArr[0];
            }

            DomainObject selObj = new DomainObject();
            selObj.setId(selObjId);

            //get access level
            String accessLevel = delete ? "delete" : "todisconnect";
            String accessStr = selObj.getInfo(context, "current.access[" + accessLevel + "]");

            String[] tnr = SimulationUtil.getTNR(context, selObjId);
            if (!Boolean.parseBoolean(accessStr))
            {
                String msgObjState = selObj.getInfo(context, "current");
                String msg = SimulationUtil.getI18NString(
                        context, "ErrMsg.Content.noaccess", "TYPE", tnr[0], "NAME", tnr[1], "NAME2", tnr[1], "STATE", msgObjState);
                throw new Exception(msg);
            }

            //no parent in the row id: look up the vaulted documents connection
            if (relId != null && relId.length() == 0)
            {
                try
                {
                    StringList parentSelectList = new StringList();
                    parentSelectList.addElement(selVaultedRelId);

                    StringList objectSelectList = new StringList();
                    objectSelectList.addElement("id");

                    // relId here is the relationship id selected through selVaultedRelId, and
                    // the relationship is used as a DomainRelationship further down.
                    relId = (String)selObj.getRelatedObject(context,
                            vaultedDocumentsRelStr, false, parentSelectList, objectSelectList).get("id");
                }
                catch (Exception e)
                {
                    relId = null;
                }
            }

            //disconnect/delete connector
            boolean disconnect = true;
            // relId fits the row id format where the first term is the connection.
            if (relId != null)
            {
                DomainRelationship selRel = new DomainRelationship(relId);
                selRel.openRelationship(context);
                String relName = selRel.getTypeName();
                selRel.closeRelationship(context, true);
                // Activity and template connections mean the object itself is deleted and the
                // connection goes with it; other connections are removed on their own.
                if (relName.equals(simulationTOCRelName) || relName.equals(simulationTemplateRelName))
                {
                    String[] selObject = new String[1];
                    selObject[0] = selObjId;
                    deleteSlmObjects(context, selObject);
                    disconnect = false;
                }
                else
                {
                    selRel.remove(context);
                    // Removing an activity-data connection is all that happens; the object is left
                    // in place.
                    if (relName.equals(SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY_DATA))
                    {
                        disconnect = false;
                    }
                }
            }

            // Deletion of the vaulted object itself happens only when a delete was asked for and
            // no connection type above already handled it.
            if (disconnect && delete)
            {
                DomainObject vaultedObj = new DomainObject();
                vaultedObj.setId(selObjId);
                Map mapVault = null;

                // The info read runs in a pushed context so it is not limited by the user's read
                // access; popContext in finally keeps push and pop paired even on failure.
                ContextUtil_pushContext(context);
                try
                {
                    mapVault = vaultedObj.getInfo(context, vaultSelects);
                }
                finally
                {
                   ContextUtil.popContext(context);
                }


                boolean isOwned    =  Boolean.parseBoolean((String)mapVault.get(toSimConOWRelStr));
                boolean isActivity = Boolean.parseBoolean((String)mapVault.get(toSimulationTOCRelStr));
                boolean isTemplate = Boolean.parseBoolean((String)mapVault.get(toSimulationTemplateRelStr));

                if (!isOwned && !isActivity && isTemplate)
                {
                }

                String relPattern = "*";
                // Only the connection name of each incoming relationship is needed to tell real
                // references from the listed exceptions.
                StringList objectSelects = new StringList(1);

                objectSelects.add("name[connection]");

                selObj.setId(selObjId); //selObj is also setId()'ed above, redundant
                MapList relatedObjects = null;
                try {
                    // Only incoming connections one level deep count, of any relationship and
                    // object type.
                    relatedObjects = selObj.getRelatedObjects(context,
                            relPattern,  // relation pattern
                            "*",          // object pattern
                            null,         // object selects
                            objectSelects,// relationship selects
                            true,         // to direction
                            false,        // from direction
                            (short) 1,    // recursion level
                            null,         // object where clause
                            null,
                            0, null, null, null);
                } catch (Exception E) {
                    String msgObjType = (String)mapVault.get("type");
                    String msgObjState = (String)mapVault.get("current");
                    String msgObjTitle = (String)mapVault.get(selAttrTitle);
                    // Falls back to the object name when the title attribute is missing or empty.
                    if (msgObjTitle == null || msgObjTitle.length() == 0) {
                        msgObjTitle = (String)mapVault.get("name");
                    }
                    String msg = SimulationUtil.getI18NString(
                            context, "ErrMsg.Content.noaccess", "TYPE", msgObjType, "NAME", msgObjTitle, "NAME2", msgObjTitle, "STATE", msgObjState);
                    throw new Exception(msg);
                }
                // hasReference is true when every incoming connection is in the exception list,
                // and also when there are none; it turns false on the first other connection, so
                // true means the object may be deleted.
                boolean hasReference = true;
                for (int k = 0; k < relatedObjects.size(); k++)
                {
                    String connectionName = (String)((Map)relatedObjects.get(k)).get("name[connection]");
                    if (!detachExceptionList.contains(connectionName))
                    {
                        hasReference = false;
                        // Has references from real object. Cannot be deleted.
                    }
                }

                // When the object may be deleted, the delete access is checked once more on the
                // object itself.
                if (hasReference)
                {
                    accessStr = vaultedObj.getInfo(context, "current.access[delete]");
                    if (Boolean.parseBoolean(accessStr))
                    {
                        String[] deleteItem = new String[1];
                        deleteItem[0] = selObjId;
                        deleteSlmObjects(context, deleteItem);
                    }
                    else
                    {
                        String msgObjState = vaultedObj.getInfo(context, "current");
                        String msg = SimulationUtil.getI18NString(
                                context, "ErrMsg.Content.noaccess", "TYPE", tnr[0], "NAME", tnr[1], "NAME2", tnr[1], "STATE", msgObjState);
                        throw new Exception(msg);
                    }
                }
                else
                {
                    // With no parent connection at all, an object that is still referenced is
                    // reported as an error; with a parent it becomes a warning in the result map.
                    if (relId == null)
                    {
                        String msg = SimulationUtil.formatTNRMessage(
                                context, vaultedObj, "Error.Delete.FolderReference");
                        throw new Exception(msg);
                    }
                    else
                    {
                        //result for vaulted documents
                        result.put("warningmsgkey", "Error.DeleteOwned.HasReference");
                        result.put("domainObj",vaultedObj);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Calls SimulationUtil.deleteObjects() via JPO.invoke().
     * @param context the ENOVIA <code>Context</code> object.
     * @param objectIds the object ids.
     * @throws Exception if an error occurs.
     */
    private static void deleteSlmObjects(Context context, String[] objectIds)
        throws Exception
    {
        // The ids are passed directly as the JPO argument array, not packed.
        JPO.invoke(context, "jpo.simulation.SimulationUtil", null, "deleteObjects", objectIds);
    }

    /**
     * Calls SimulationUI.cleanupWorkingFolderHomeFolderLastOpenedItem() via JPO.invoke().
     * @param context the ENOVIA <code>Context</code> object.
     * @param objectIds the object ids.
     * @throws Exception if an error occurs.
     */
    public static void cleanupWorkingFolderHomeFolderLastOpenedItem(Context context, String[] objectIds)
        throws Exception
    {
        Map paramMap = new HashMap();
        paramMap.put("objectIds", objectIds);

        // Unlike deleteSlmObjects, the ids are sent as a packed map under the key "objectIds".
        JPO.invoke(context, "jpo.simulation.SimulationUI", null, "cleanupWorkingFolderHomeFolderLastOpenedItem", JPO.packArgs(paramMap));
    }

    /**
     * Parses a request's query string, and loads it into a map of name/value pairs.
     * <p>For example: query string "localeObject=manager.objectloc.markup&JPO=object&method=markup&propertyfile=loc&objectId=31603.10637.25336.14348"</p>
     * will produce a map containing 5 literal mappings:<ul>
     * <li>"localeObject" --> "manager.objectloc.markup"</li>
     * <li>"JPO" --> "object"</li>
     * <li>"method" --> "markup"</li>
     * <li>"propertyfile" --> "loc"</li>
     * <li>"objectId" --> "31603.10637.25336.14348"</li>
     * </ul>
     * @param request the request sent by the client to the server.
     * @return the query string parameter map.
     */
    public static Map getQueryStringParameterMap(HttpServletRequest request)
    {
        Map map = new HashMap();

        if (request == null)
        {
            return map;
        }

        String query = request.getQueryString();
        if (query == null)
        {
            return map;
        }

        //split query string into parts, based on '&' delim characters
        String[] parts = query.split("&");
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            // Empty parts, as from "a=1&&b=2", are skipped.
            if (part == null || part.length() == 0)
            {
                continue;
            }

            // A part without '=' maps to a null value; "a=" maps to an empty string.
            String name = part;
            String value = null;

            int idx = name.indexOf('=');
            if (idx != -1)
            {
                //name=value
                name = name.substring(0, idx);

                value = null;
                idx++;
                if (idx < part.length())
                {
                    value = part.substring(idx);
                }
                else
                {
                    value = "";
                }
            }

            //a cgi parameter can have multiple values (the "array" format: param=value1&param=value2&param=value3), add the values to a list
            String[] values = (String[])(String[])map.get(name);
            if (values == null)
            {
                values = new String[] { value };
            }
            else
            {
                String[] array2 = new String[values.length + 1];
                System.arraycopy(values, 0, array2, 0, values.length);

                array2[values.length] = value;   //append new

                values = array2;
            }
            map.put(name, values);
        }

        return map;
    }

    /**
     * Checks whether any revision of the object is connected to an activity.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     *
     * @return true if a revision has an activity connection.
     *
     * @throws MatrixException if an error occurs.
     */
    public static boolean isOwnedActivity(Context context, BusinessObjectWithSelect businessobjectselect)
        throws MatrixException
    {
        String toActivityString = getHasRelActivityString(context);
        return isOwnedContent(context, businessobjectselect, toActivityString);
    }

    /**
     * Checks whether any revision of the object is owned content.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     *
     * @return true if a revision has an owned content connection.
     *
     * @throws MatrixException if an error occurs.
     */
    public static boolean isOwnedContent(Context context, BusinessObjectWithSelect businessobjectselect)
        throws MatrixException
    {
        String contentOwnedString = getIsRelContentOwnedString(context);
        return isOwnedContent(context, businessobjectselect, contentOwnedString);
    }

    /**
     * Checks whether any revision of the object has a value for the given select.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     * @param contentOwnedString the select to check.
     *
     * @return true if a revision has a non-empty value for the select.
     *
     * @throws MatrixException if an error occurs.
     */
    private static boolean isOwnedContent(Context context, BusinessObjectWithSelect businessobjectselect, String contentOwnedString)
        throws MatrixException
    {
        // The select is read for every revision, so any revision carrying the relationship makes
        // the object count.
        BusinessObjectWithSelectList businessobjectwithselectlist = getRevisionsSelectBusinessObjectData(context, businessobjectselect, contentOwnedString);

        for (
            Iterator iterator = businessobjectwithselectlist.iterator();
            iterator.hasNext();
        )
        {
            BusinessObjectWithSelect businessobjectwithselect = (BusinessObjectWithSelect)iterator.next();

            String contentOwnedValue = businessobjectwithselect.getSelectData(contentOwnedString);
            if (contentOwnedValue != null && contentOwnedValue.length() != 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether another revision, but not this one, is connected to an activity.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     *
     * @return true if only other revisions have an activity connection.
     *
     * @throws MatrixException if an error occurs.
     */
    public static boolean isInactiveRevisionActivity(Context context, BusinessObjectWithSelect businessobjectselect)
        throws MatrixException
    {
        String toActivityString = getHasRelActivityString(context);
        return isInactiveRevisionOwnedContent(context, businessobjectselect, toActivityString) ;
    }

    /**
     * Checks whether another revision, but not this one, is owned content.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     *
     * @return true if only other revisions have an owned content connection.
     *
     * @throws MatrixException if an error occurs.
     */
    public static boolean isInactiveRevisionOwnedContent(Context context, BusinessObjectWithSelect businessobjectselect)
        throws MatrixException
    {
        String contentOwnedString = getIsRelContentOwnedString(context);
        return isInactiveRevisionOwnedContent(context, businessobjectselect, contentOwnedString);
    }

    /**
     * Checks whether another revision, but not this one, has a value for the given select.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     * @param contentOwnedString the select to check.
     *
     * @return true if only other revisions have a non-empty value for the select.
     *
     * @throws MatrixException if an error occurs.
     */
    private static boolean isInactiveRevisionOwnedContent(Context context, BusinessObjectWithSelect businessobjectselect, String contentOwnedString)
        throws MatrixException
    {
        BusinessObjectWithSelectList businessobjectwithselectlist = getRevisionsSelectBusinessObjectData(context, businessobjectselect, contentOwnedString);
        boolean relationshipPresent = false;

        for (Iterator iterator = businessobjectwithselectlist.iterator(); iterator.hasNext();)
        {
            BusinessObjectWithSelect businessobjectwithselect = (BusinessObjectWithSelect)iterator.next();
            String contentOwnedValue = businessobjectwithselect.getSelectData(contentOwnedString);
            if (contentOwnedValue != null && contentOwnedValue.length() != 0)
            {
                relationshipPresent = true;
                // If the object itself has the relationship, false is returned at once, whatever
                // other revisions hold.
                if (businessobjectwithselect.getObjectId().equals(businessobjectselect.getObjectId()))
                {
                    return false;
                }
            }
        }

        if (relationshipPresent)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Gets select data for all revisions of an object.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     * @param toContentRelString the select, may be <code>null</code>.
     *
     * @return the select data of all revisions.
     *
     * @throws MatrixException if an error occurs.
     */
    public static BusinessObjectWithSelectList getRevisionsSelectBusinessObjectData(Context context, BusinessObjectWithSelect businessobjectselect,
        String toContentRelString) throws MatrixException
    {
        return getRevisionsSelectBusinessObjectData(context, businessobjectselect, toContentRelString != null ? new String[]{toContentRelString} : null);
    }

    /**
     * Gets select data for all revisions of an object.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param businessobjectselect the object.
     * @param allItemRevisionsSelects the selects, may be <code>null</code>.
     *
     * @return the select data of all revisions.
     *
     * @throws MatrixException if an error occurs.
     */
    public static BusinessObjectWithSelectList getRevisionsSelectBusinessObjectData(
        Context context,
        BusinessObjectWithSelect businessobjectselect,
        String allItemRevisionsSelects[]) throws MatrixException
    {
        BusinessObjectList businessobjectlist = businessobjectselect.getRevisions(context);
        // Revision ids are read in list order, and the select results come back in that same
        // order.
        String tempObjectIdArray[] = new String[businessobjectlist.size()];

        for (int i = 0; i < tempObjectIdArray.length; i++)
        {
            tempObjectIdArray[i] = ((BusinessObject)businessobjectlist.get(i)).getObjectId();
        }

        StringList allRevisionsSelects = new StringList(1);
        // A null selects array produces an empty select list.
        for (int i = 0, l = allItemRevisionsSelects != null ? allItemRevisionsSelects.length : 0; i < l; i++)
        {
            allRevisionsSelects.add(allItemRevisionsSelects[i]);
        }

        return BusinessObject.getSelectBusinessObjectData(context, tempObjectIdArray, allRevisionsSelects);
    }

    /**
     * Builds the select for the "from" id of the activity relationship.
     *
     * @param context the ENOVIA <code>Context</code> object.
     *
     * @return the select string.
     */
    private static String getHasRelActivityString(Context context)
    {
        String s = null;
        String toRelType = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
        s = getToRelationString(toRelType) ;
        return s;
    }

    /**
     * Builds the select for the "from" id of the owned content relationship.
     *
     * @param context the ENOVIA <code>Context</code> object.
     *
     * @return the select string.
     */
    private static String getIsRelContentOwnedString(Context context)
    {
        String s = null;
        String toRelType = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
        s = getToRelationString(toRelType);
        return s;
    }

    // shared buffer for building relationship selects
    private static final StringBuilder TO_REL_BUF = new StringBuilder();

    private static final String DEFAULT_TYPE_AHEAD_CHAR_COUNT    = "2";
    private static final String TYPE_AHEAD_CHAR_COUNT_PROP_NAME  = "emxFramework.TypeAhead.RunProgram.CharacterCount";

    private static String getToRelationString(String sToRelType)
    {
        // For type "R" this yields "to[R].from.id"; toString copies the text out before the lock
        // is released.
        synchronized (TO_REL_BUF) {
            return TO_REL_BUF
                .delete(0, TO_REL_BUF.length())
                .append("to[").append(sToRelType)
                .append("].from.id")
                .toString();
        }
    }

    /**
     * Pushes the context via ContextUtil.
     * @param context the ENOVIA <code>Context</code> object.
     * @throws FrameworkException If a Problem Occurred
     */
    private static void ContextUtil_pushContext(Context context) throws FrameworkException
    {
        ContextUtil.pushContext(context);
    }

    /**
     * Builds the server URL from the current request, using the server's IP address
     * instead of its host name.
     *
     * @param request the current request.
     * @return      The matrix server URL, or an empty string on failure.
     */
    public static String getMatrixServerURL(HttpServletRequest request)
    {
        String sURL  = "";
        // Any failure, such as an unknown host or a malformed URL, is ignored and the empty string
        // is returned.
        try {
            // Localise address of local server
            InetAddress inetAddress = InetAddress.getByName(request.getServerName());
            // Obtain current page URL
            URL thisURL = new URL(request.getRequestURL().toString());
            // use the IP address instead of the host name
            sURL = new URL(
                thisURL.getProtocol(),
                inetAddress.getHostAddress(),
                thisURL.getPort(),
                request.getContextPath()
            ).toString();
        } catch (Exception Ex) {
        }
        return sURL;
    }

    /**
     * Get the object ids from a list of treeIds.
     *
     * @param rowIds array of row indices
     * @return An array of object ids.
     */
    public static String[] getObjectIdsFromRowIds(String[] rowIds)
    {
        List list = new ArrayList(rowIds.length);
        for (int i = 0; i < rowIds.length; i++)
        {
            //Divide the string into terms
            String[] indexTerms = rowIds[i].split("\\|");

            String id;
            if (indexTerms.length > 1)
            {
                //the first term is the parent id, the second term is the object id
                id = indexTerms[1];
            }
            else
            {
                //there are no other tree ancestors besides the root, so the object id is the first term
                id = indexTerms[0];
            }

            list.add(id);
        }

        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * Gets the type ahead character count, with the default of "2".
     * @param context the ENOVIA <code>Context</code> object.
     * @return the character count.
     * @throws Exception if an error occurs.
     */
    public static String getTypeAheadCharacterCount(Context context) throws Exception {
        return getTypeAheadCharacterCount(context, DEFAULT_TYPE_AHEAD_CHAR_COUNT);
    }

      /**
     * Gets the type ahead character count from the string resources or the system properties.
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param defaultValue the value used if no property is set.
     *
     * @return the character count.
     *
     * @throws Exception if an error occurs.
     */
    public static String getTypeAheadCharacterCount(Context context, String defaultValue)
            throws Exception
    {

        String characterCount = defaultValue;

            characterCount = EnoviaResourceBundle.getProperty(context,"emxFrameworkStringResource",
                    context.getLocale(),TYPE_AHEAD_CHAR_COUNT_PROP_NAME);
            // A lookup that returns its own key means the resource is not defined, so system
            // properties are tried next.
            if ((characterCount == null) || characterCount.equals(TYPE_AHEAD_CHAR_COUNT_PROP_NAME))
            {
            characterCount = EnoviaResourceBundle.getProperty(context,"emxSystem",
                    context.getLocale(),TYPE_AHEAD_CHAR_COUNT_PROP_NAME);
            }

        //if it does not get populated from Eservice properties use the default value
        if (characterCount == null || characterCount.equals(TYPE_AHEAD_CHAR_COUNT_PROP_NAME)) {
            characterCount = defaultValue;
        }
        return characterCount;
    }

    /**
     * Gets the step id from the expression string and returns either the object
     * id or the object title.
     *
     * @param context
     *            The eMatrix <code>Context</code> object.
     * @param strExp
     *            The expression for which the step id has to be found.
     * @param maplistExpr
     *            All the expressions in the Activity. Sorted here with
     *            "id" as the integer sort key.
     * @param returnObjId
     *            If true then return object id else return the title.
     * @return <code>java.lang.String</code> object that contains object id or
     *         object title depending the returnObjId.
     */
    public static String getReferenceStep(Context context, String strExp,
            MapList maplistExpr, Boolean returnObjId)
    {
        String strNumber;
        int i = 0;
        // Only the first comma-separated term is used, and its part before '~' is the index:
        // "3~x,y" selects entry 3.
        strNumber = (String) FrameworkUtil.split(strExp, ",").get(0);
        if (maplistExpr == null || maplistExpr.isEmpty())
        {
            return "";
        }
        else
        {
            // The list passed in is sorted in place by "id" as an integer, so the caller sees the
            // new order.
            maplistExpr.addSortKey("id", "ascending", "Integer");
            maplistExpr.sort();
            HashMap hmStateData = new HashMap();

            // The value is a zero-based index into the sorted list, not an id value; an
            // out-of-range index throws rather than returning "".
            i = Integer.parseInt(strNumber.split("\\~")[0]);

            hmStateData = (HashMap) maplistExpr.get(i);

            if (hmStateData == null)
            {
                return "";
            }
            else if (returnObjId)
            {
                return (String) hmStateData.get("oid");
            }
            else
            {
                return (String) hmStateData.get("Title");
            }
        }
    }

    //  methods for menu column handling

    /**
     * returns the suite directory name for a given suite key
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param suiteKey the inclusion name (suite key) of a tab suite.
     * @throws MatrixException if the operation fails
     */
    public static String getSuiteDir(Context context, String suiteKey) throws MatrixException {
        return EnoviaResourceBundle.getProperty(context,"eServiceSuite" + suiteKey + ".Directory" );
    }

     /**
     * returns the localized label for a given menu item in a given locale language
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param suiteKey the inclusion name (suite key) of a tab suite.
     * @param menuItemName the name (key) of the menu item.
     * @param language the given language.
     * @throws MatrixException if the operation fails
     */
    public static String getCmdLabel(Context context, String suiteKey, String menuItemName, String language) throws MatrixException {
        return EnoviaResourceBundle.getProperty(context, suiteKey, menuItemName, language);
    }

    /**
     * returns the dynamic command for a menu item
     *
     * @param context the ENOVIA <code>Context</code> object.
     * @param menuItemName the name (key) of the menu item.
     * @param isDynamic , true if the command is dynamic.
     * @throws Exception if the operation fails
     */
    public static HashMap getDynamicCommand(Context context, String menuItemName, boolean isDynamic)
    throws Exception {
        HashMap command = getCommand(context, menuItemName);
        if (isDynamic) {
            // normalize href
            HashMap settings = (HashMap)command.get("settings");
            String suiteKey = (String)settings.get("Registered Suite");
            String suiteDir = "";
            String href = (String) command.get("href");
            if (href.contains("SUITE_DIR")) {
                suiteDir = "../" + getSuiteDir(context, suiteKey);
            } else if (href.contains("COMMON_DIR")) {
                suiteDir = "../common";
            }
            // Everything before the first '/' is swapped for the resolved directory, so
            // "${SUITE_DIR}/x.jsp" becomes "../<dir>/x.jsp"; the command map is changed in place.
            command.put("href", suiteDir + href.substring(href.indexOf("/")));
            // normalize label
            command.put("label", getCmdLabel(context, suiteKey, (String)command.get("label"), context.getLocale().getLanguage()));
        }
        return command;
    }

    /**
     * constructs the sections of the jscript commands that generate the perspective specific RMB menu,
     *
     * @param context The ENOVIA <code>Context</code> object.
     * @param objectId The objectId of currently selected object
     * @param menuSection A mapList containing the menu commands
     * @param language,Currrent language
     * @return A String containing a JScript code snippet
     * @throws MatrixException if the operation fails
     */
    public static String getNavigatorRMBDataString(Context context, String objectId, MapList menuSection ,String language)
            throws MatrixException {
        StringBuffer rmbDataBuffer = new StringBuffer();

        if(null != menuSection && null != context){

            // This value is passed on as the language for label lookup when none is given.
            if(null == language || "".equals(language)){
                language = "en-US,en;q=0.8";
            }

            for (Iterator itr = menuSection.iterator(); itr.hasNext(); ) {
                HashMap cmdItem = new HashMap();
                Map item = (HashMap)itr.next();
                if("command".equals((String)item.get("type"))){

                    cmdItem = UICache.getCommand(context, (String)item.get("name"));

                    HashMap settings = (HashMap) cmdItem.get("settings");
                    String href = (String) cmdItem.get("href");
                    String suiteKey = (String)settings.get("Registered Suite");
                    String targetLocation = (String)settings.get("Target Location");
                    String actionType = (String)settings.get("Action Type");
                    String cmdName = EnoviaResourceBundle.getProperty(context, suiteKey, (String) cmdItem.get("label"), language);
                    String cmdImage = correctforMacro((String)settings.get("Image"), suiteKey, objectId, false);
                    String cmdHref = correctforMacro(href, suiteKey, objectId, true);
                    String cmdLabel = correctStringforDisplay(cmdName);
                    // The menu object is declared only once, just before the first command is
                    // written.
                    if(!rmbDataBuffer.toString().contains("new emxUIMenu")){
                        rmbDataBuffer.append("treeRMBMenu=new emxUIMenu();");
                    }
                    if("Separator".equalsIgnoreCase(actionType)){
                        rmbDataBuffer.append("treeRMBMenu.addItem(new emxUIToolbarMenuSeparator());");
                    } else {
                        rmbDataBuffer.append("treeRMBMenu.addItem(new emxUIMenuItem('").append(cmdImage);
                        // The label is escaped for double quotes; the image is written inside
                        // single quotes and the href and target inside double quotes, all without
                        // escaping.
                        rmbDataBuffer.append("',\"").append(cmdLabel).append("\",\"").append(cmdHref).append("\",\"");
                        rmbDataBuffer.append(targetLocation + "\"));");
                    }
                }
            }

        } else{
            return "";
        }
        return rmbDataBuffer.toString();
    }

    /**
     * resolves the directory macro of a given href or image path so that it can be used inside the RMB tree menu
     *
     * @param input The input String
     * @return correctedString, or an empty string on failure
     */
    private static String correctforMacro(String input, String currentSuite, String objectId, Boolean firstTime) {
        String correctedString;
        String inputSubstring = "";
        String inputSuite = "";
        try{
            // A missing '/' makes substring throw, as does a missing '{' or '_' when the suite is
            // read from the macro, and the catch turns that into an empty string.
            inputSubstring = input.substring(input.indexOf("/"), input.length());
            if(null != input && input.contains("${SUITE_DIR}")){
                // The suite key in lowercase is used as the directory name in place of the macro.
                correctedString = "../" + currentSuite.toLowerCase() + inputSubstring;
            } else if(null != input && input.contains("../")){
                correctedString = input;
            } else {
                inputSuite = input.substring(input.indexOf("{") + 1, input.indexOf("_"));
                correctedString = "../" + inputSuite.toLowerCase() + inputSubstring;
            }

            if(firstTime){
                // "objectId=" is appended with '&' when the href already carries a query, and
                // with '?' otherwise.
                correctedString = correctedString + (correctedString.contains("?") ? "&" : "?") + "objectId=" + objectId;
            }
        } catch(Exception e){
            return "";
        }
        return correctedString;
    }

    /**
     * escapes a given string so that it can be injected as attribute inside the RMB tree menu
     *
     * @param input The input String
     * @return correctedString
     */
    private static String correctStringforDisplay(String input) {
        // Backslashes are escaped first so that the backslashes added for quotes are not doubled
        // again.
        return input.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }
}
