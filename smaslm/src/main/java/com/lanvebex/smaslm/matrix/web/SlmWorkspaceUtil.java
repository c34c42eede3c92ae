/*
 * Deletes workspaces and workspace folders after checking that each one may go, and provides the
 * lookups those checks use. Both delete methods run every check over all given ids before removing
 * anything. When any check fails, they throw a FrameworkException carrying a localized heading and
 * the names of the blocking objects. Workspace deletion removes the members and folders reached
 * from each workspace, then the workspace itself. Folder deletion finds the shared parent with
 * getFolderParent, switches to the owning project via getProjectId when that parent is a folder,
 * and guards with isLinkedFolder and canFolderDeleted. It then removes subfolders before each
 * folder. Both methods end by passing the ids to
 * SlmUIUtil.cleanupWorkingFolderHomeFolderLastOpenedItem.
 */
package com.lanvebex.smaslm.matrix.web;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.common.SubscriptionManager;
import com.matrixone.apps.common.Workspace;
import com.matrixone.apps.common.WorkspaceVault;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.AccessUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.team.TeamUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Access;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ExpansionWithSelect;
import matrix.db.RelationshipWithSelectItr;
import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.SelectList;
import matrix.util.StringList;

public class SlmWorkspaceUtil
{
    /**
     * Takes workspace ids. With an empty array no check fails and nothing is removed; only the
     * final cleanup call runs.
     */
    public static void deleteWorkspaces(Context context, String[] objectIds) throws FrameworkException, Exception
    {
        context.getSession().getLanguage();
        String message;

        // This heading starts the first failure message; the name of each blocked workspace is
        // appended after it on its own line.
        message = EnoviaResourceBundle.getProperty(context, "emxTeamCentralStringResource", context.getLocale(),
                "emxTeamCentral.WorkspaceDelete.MsgConnected");

        boolean canDelete = true;
        // First pass: a workspace is blocked when TeamUtil.canProjectDeleted rejects it or
        // TeamWorkspace.containsContent reports content. Every id is checked, so the message lists
        // all blocked names, not just the first.
        for (String objToDel : objectIds) {
            if (!TeamUtil.canProjectDeleted(context, null, objToDel)
                    || TeamWorkspace.containsContent(context, objToDel)) {
                canDelete = false;
                // The object is opened only to read its name for the message, and is closed
                // straight after.
                BusinessObject obj = new BusinessObject(objToDel);
                obj.open(context);
                message += "\n" + obj.getName();
                obj.close(context);
            }
        }

        // The ownership pass runs only when no workspace was blocked, and it replaces the heading.
        // A thrown message therefore never mixes the two reasons.
        if (canDelete) {
            message = EnoviaResourceBundle.getProperty(context, "emxTeamCentralStringResource", context.getLocale(),
                    "emxTeamCentral.WorkspaceDelete.MsgOwner");
            for (String objToDel : objectIds) {
                matrix.db.BusinessObject obj = new matrix.db.BusinessObject(objToDel);
                obj.open(context);
                // Only the owner may delete a workspace. The context user must equal the owner
                // name exactly, with no allowance for leads or remove access as in folder
                // deletion.
                if (!(context.getUser()).equals(obj.getOwner(context).getName())) {
                    canDelete = false;
                    message += "\n" + obj.getName();
                }
                obj.close(context);
            }
        }
        // Thrown before any removal, so a failing check leaves every workspace in the list in
        // place.
        if (!canDelete) {
            throw new FrameworkException(message);
        }

        // Resolves symbolic schema names to the actual type and relationship names used in the
        // expansion patterns below.
        String STRING_TYPE_PROJECT_MEMBER = SimulationUtil.getSchemaProperty(context, "type_ProjectMember");
        String STRING_RELATIONSHIP_PROJECT_MEMBERS = SimulationUtil.getSchemaProperty(context,
                "relationship_ProjectMembers");
        String STRING_TYPE_PROJECT_VAULT = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
        String STRING_RELATIONSHIP_PROJECT_VAULTS = SimulationUtil.getSchemaProperty(context,
                "relationship_ProjectVaults");
        String STRING_RELATIONSHIP_SUBVAULTS = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");

        // The expansion follows ProjectMembers, ProjectVaults and SubVaults relationships. It
        // keeps ProjectMember and ProjectVault objects, so members, top folders and the subfolders
        // beneath them are all reached.
        Pattern REL_PATTERN = new Pattern(STRING_RELATIONSHIP_PROJECT_MEMBERS);
        REL_PATTERN.addPattern(STRING_RELATIONSHIP_PROJECT_VAULTS);
        REL_PATTERN.addPattern(STRING_RELATIONSHIP_SUBVAULTS);

        Pattern TYPE_PATTERN = new Pattern(STRING_TYPE_PROJECT_MEMBER);
        TYPE_PATTERN.addPattern(STRING_TYPE_PROJECT_VAULT);

        SelectList OBJ_SELECTS = new SelectList();
        SelectList REL_SELECTS = new SelectList();

        for (String objToDel : objectIds) {
            BusinessObject myObject = new BusinessObject(objToDel);
            myObject.open(context);
            // Expands in the from direction only (to false, from true) at recursion level 0, which
            // expands all levels. The empty select lists request no extra data.
            ExpansionWithSelect exp = myObject.expandSelect(context, REL_PATTERN.getPattern(), TYPE_PATTERN
                    .getPattern(), OBJ_SELECTS, REL_SELECTS, false, true, (short) 0);
            myObject.close(context);

            // Remove the members and vaults connected to the workspace
            RelationshipWithSelectItr relationshipWithSelectItr = new RelationshipWithSelectItr(exp.getRelationships());
            // Walks every relationship found by the expansion of this workspace.
            while (relationshipWithSelectItr != null && relationshipWithSelectItr.next()) {
                matrix.db.RelationshipWithSelect relWithSelect = (matrix.db.RelationshipWithSelect) relationshipWithSelectItr
                        .obj();
                // The object at the far end of each relationship is removed, not just the link, so
                // members and folders do not outlive the workspace.
                BusinessObject toObject = relWithSelect.getTo();
                toObject.open(context);
                toObject.remove(context);
                toObject.close(context);
            }

            // The workspace goes last. Its relationships were followed while it still existed, so
            // everything reached from it is already gone.
            myObject.remove(context);
            myObject.close(context);
        }

        // workingfolder
        SlmUIUtil.cleanupWorkingFolderHomeFolderLastOpenedItem(context, objectIds);
    }

    /**
     * Expects at least one folder id; an empty array fails at objectIds[0]. All ids are treated as
     * children of the first folder's parent.
     */
    public static void deleteWorkspaceFolders(Context context, String[] objectIds) throws FrameworkException, Exception
    {
        context.getSession().getLanguage();

        // A reused handle: its id is set to the parent, then to each deleted folder in turn, then
        // back to the parent for the final event.
        WorkspaceVault emxWorkspace = (WorkspaceVault) DomainObject.newInstance(context,
                DomainConstants.TYPE_WORKSPACE_VAULT, "Team");

        // Only the first folder's parent is looked up. The linked-folder test and the event
        // publishing both use it for every id.
        String sParentFolder = getFolderParent(context, objectIds[0]);

        Workspace workspace = (Workspace) DomainObject.newInstance(context, DomainConstants.TYPE_WORKSPACE, "Team");
        workspace.setId(sParentFolder);
        boolean isProjectVault = false;
        // The parent is either a workspace or a folder. For a folder, the handle is moved to the
        // enclosing project found by getProjectId, so the lead check and the workspace event both
        // target that project.
        if (workspace.getType(context).equals(DomainConstants.TYPE_PROJECT_VAULT)) {
            isProjectVault = true;
            workspace.setId(getProjectId(context, sParentFolder));
        }

        boolean _noErrors = true;
        String message;
        String memberDelMessage;
        // Lead status is read once against the project. It later lets a lead delete folders they
        // neither own nor hold remove access on.
        boolean isProjectLead = workspace.isProjectLead(context, Person.getPerson(context));
        boolean canDel = true;

        // Headings for the content failure and the linked-folder failure. Only one of them ends up
        // in a thrown message.
        message = EnoviaResourceBundle.getProperty(context, "emxTeamCentralStringResource", context.getLocale(),
                "emxTeamCentral.FolderDelete.MsgConnected");
        memberDelMessage = EnoviaResourceBundle.getProperty(context, "emxTeamCentralStringResource",
                context.getLocale(), "emxTeamCentral.FolderDelete.MsgLinkedFolder");

        // Check one: a folder linked from the parent through LinkedFolders blocks the whole
        // request. Blocked names are appended with a comma after each.
        for (String strFolder : objectIds) {
            if (isLinkedFolder(context, sParentFolder, strFolder)) {
                canDel = false;
                BusinessObject objFolder = new BusinessObject(strFolder);
                objFolder.open(context);
                memberDelMessage += objFolder.getName() + ",";
                objFolder.close(context);
            }
        }

        // When linked folders exist, their message replaces the content heading and the next two
        // checks are skipped.
        if (canDel == false) {
            message = memberDelMessage;
        }

        if (canDel) {
            // check if the contents are linked to other objects
            for (String strFolder : objectIds) {
                // Check two: a folder is blocked when canFolderDeleted finds messages, routes or
                // documents, or when TeamWorkspace.containsContent reports content.
                if (!canFolderDeleted(context, strFolder) || TeamWorkspace.containsContent(context, strFolder)) {
                    canDel = false;
                    BusinessObject objFolder = new BusinessObject(strFolder);
                    objFolder.open(context);
                    message += objFolder.getName() + ",";
                    objFolder.close(context);
                }
            }
        }

        if (canDel) {
            String owner = "";
            Access accessMask = null;

            // The ownership heading replaces the earlier ones, since this check runs only after
            // the first two passed.
            message = EnoviaResourceBundle.getProperty(context, "emxTeamCentralStringResource", context.getLocale(),
                    "emxTeamCentral.FolderDelete.MsgOwner");
            for (String strFolder : objectIds) {
                matrix.db.BusinessObject obj = new matrix.db.BusinessObject(strFolder);
                obj.open(context);
                accessMask = obj.getAccessMask(context);
                owner = obj.getOwner(context).getName();
                // A folder may go when the user owns it, the access mask grants remove, or the
                // user leads the project. For example, a project lead who is not the owner and
                // lacks remove access still passes.
                if (!((context.getUser()).equals(owner) || (AccessUtil.hasRemoveAccess(accessMask) || isProjectLead))) {
                    canDel = false;
                }
                if (canDel == false) {
                    message += obj.getName() + ",";
                }
                obj.close(context);
            }

        }
        // Every name is appended with a trailing comma, so the last comma is cut. For example, a
        // heading plus "A,B," becomes the heading plus "A,B".
        if (message.endsWith(",")) {
            message = message.substring(0, message.length() - 1);
        }
        // Thrown before any removal, so nothing is deleted when any folder fails a check.
        if (canDel == false) {
            throw new FrameworkException(message);
        }

        // Both subscription managers are taken before the loop repoints emxWorkspace at each
        // deleted folder.
        SubscriptionManager contextsubscriptionManager = workspace.getSubscriptionManager();
        emxWorkspace.setId(sParentFolder);
        SubscriptionManager foldersubscriptionManager = emxWorkspace.getSubscriptionManager();

        StringList objOwnerSelects = new StringList();
        // Only the id of each subfolder is needed to remove it.
        objOwnerSelects.add("id");

        String STRING_RELATIONSHIP_Vaulted_Folders = SimulationUtil.getSchemaProperty(context,
                "relationship_SubVaults");
        String STRING_TYPE_VaultedFolder = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");

        for (String strFolder : objectIds) {
            BusinessObject objFolder = new BusinessObject(strFolder);
            objFolder.open(context);

            MapList relBusObjPageList = null;
            MapList tempAllelesList = null;
            Pattern WorkspaceRelationshipPattern = new Pattern(STRING_RELATIONSHIP_Vaulted_Folders);
            Pattern WorkspaceTypePattern = new Pattern(STRING_TYPE_VaultedFolder);

            emxWorkspace.setId(strFolder);
            // Collects every subfolder below the current folder through SubVaults. It goes
            // downward only (from direction) at recursion level 0, so nested levels are included.
            tempAllelesList = emxWorkspace.getRelatedObjects(context, // context
                    WorkspaceRelationshipPattern.getPattern(), // relationship pattern
                    WorkspaceTypePattern.getPattern(), // object pattern
                    objOwnerSelects, // object selects
                    new SelectList(), // relationship selects
                    false, // to direction
                    true, // from direction
                    (short) 0, // recursion level
                    null, // object where clause
                    "", // relationship where clause
                    0, null, null, null);
            if (tempAllelesList != null) {
                relBusObjPageList = tempAllelesList;
            }

            // Remove the sub folders before the folder itself
            for (int iFolderCount = 0; iFolderCount < relBusObjPageList.size(); iFolderCount++) {
                // The "id" of each row names a subfolder object, which is removed outright rather
                // than just unlinked.
                Map relBusObjPage = (Map) relBusObjPageList.get(iFolderCount);
                String objectId = (String) relBusObjPage.get("id");
                BusinessObject deleteRel = new BusinessObject(objectId);
                deleteRel.open(context);
                deleteRel.remove(context);
                deleteRel.close(context);
            }

            // Removed only after all its subfolders are gone.
            objFolder.remove(context);
            objFolder.close(context);
        }

        // One "Folder Deleted" event goes to the workspace or project subscribers for the whole
        // batch, not one event per folder.
        contextsubscriptionManager.publishEvent(context, "Folder Deleted", "");

        // When the parent is a folder, its own subscribers are notified as well. The id is reset
        // because the loop left the handle on the last deleted folder.
        if (isProjectVault) {
            emxWorkspace.setId(sParentFolder);
            foldersubscriptionManager.publishEvent(context, "Folder Deleted", "");
        }

        // workingfolder
        SlmUIUtil.cleanupWorkingFolderHomeFolderLastOpenedItem(context, objectIds);

    }

    /**
     * Returns the id of the object directly above the folder through ProjectVaults or SubVaults.
     * That object is either a Project or a parent ProjectVault.
     */
    public static String getFolderParent(Context context, String strFolder) throws MatrixException
    {
        String STRING_RELATIONSHIP_PROJECT_VAULTS = SimulationUtil.getSchemaProperty(context,
                "relationship_ProjectVaults");
        String STRING_TYPE_PROJECT = SimulationUtil.getSchemaProperty(context, "type_Project");
        String STRING_RELATIONSHIP_SUBVAULTS = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
        String STRING_PROJECT_VAULT = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");

        DomainObject domParentObject = DomainObject.newInstance(context);
        domParentObject.setId(strFolder);

        // Level 1 with the to direction only gives the direct parent, not any further ancestors.
        short recursionLevel = 1;
        Pattern relPattern = new Pattern(STRING_RELATIONSHIP_PROJECT_VAULTS);
        relPattern.addPattern(STRING_RELATIONSHIP_SUBVAULTS);

        Pattern typePattern = new Pattern(STRING_TYPE_PROJECT);
        typePattern.addPattern(STRING_PROJECT_VAULT);

        StringList OBJ_SELECTS = new StringList();
        OBJ_SELECTS.addElement("id");

        domParentObject.open(context);
        MapList list = domParentObject.getRelatedObjects(context, // context
                relPattern.getPattern(), // relationship pattern
                typePattern.getPattern(), // object pattern
                OBJ_SELECTS, // object selects
                null, // relationship selects
                true, // to direction
                false, // from direction
                recursionLevel, // recursion level
                null, // object where clause
                null, // relationship where clause
                0, null, null, null);
        domParentObject.close(context);
        // Takes the first row, so the folder must have a parent. With several matches, the order
        // of the query result decides which one is used.
        Map mapIds = (Map) list.get(0);
        return ((String) mapIds.get("id"));
    }

    /**
     * Walks upward from the folder through the vault relationships at all levels, since recursion
     * is 0 and only the to direction is followed. Returns the id from the last row seen, or an
     * empty string when nothing matches.
     */
    public static String getProjectId(Context context, String strFolder) throws MatrixException
    {
        String STRING_RELATIONSHIP_PROJECT_VAULTS = SimulationUtil.getSchemaProperty(context,
                "relationship_ProjectVaults");
        String STRING_TYPE_PROJECT = SimulationUtil.getSchemaProperty(context, "type_Project");
        String STRING_RELATIONSHIP_SUBVAULTS = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
        String STRING_PROJECT_VAULT = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");

        DomainObject domParentObject = DomainObject.newInstance(context);
        domParentObject.setId(strFolder);
        String returnStr = "";

        short recursionLevel = 0;
        Pattern relPattern = new Pattern(STRING_RELATIONSHIP_PROJECT_VAULTS);
        relPattern.addPattern(STRING_RELATIONSHIP_SUBVAULTS);

        Pattern typePattern = new Pattern(STRING_TYPE_PROJECT);
        typePattern.addPattern(STRING_PROJECT_VAULT);

        // A Project-only pattern, passed as the extra type filter of the query so that project
        // objects are picked out of the upward walk.
        Pattern recursePattern = new Pattern(STRING_TYPE_PROJECT);

        StringList OBJ_SELECTS = new StringList();
        OBJ_SELECTS.addElement("id");
        OBJ_SELECTS.addElement("type");

        domParentObject.open(context);
        MapList list = domParentObject.getRelatedObjects(context, // context
                relPattern.getPattern(), // relationship pattern
                typePattern.getPattern(), // object pattern
                OBJ_SELECTS, // object selects
                null, // relationship selects
                true, // to direction
                false, // from direction
                recursionLevel, // recursion level
                "", // object where clause
                "", // relationship where clause
                0, recursePattern, null, null);

        // There is no break, so with several rows the last one wins.
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Map mapIds = (Map) iter.next();
            returnStr = (String) mapIds.get("id");
        }
        return returnStr;
    }

    /**
     * Returns false as soon as a Message, RouteScope or VaultedDocuments relationship is found
     * below the folder, and true otherwise. It runs three separate expansions, one per kind, each
     * stopping at its first hit.
     */
    public static boolean canFolderDeleted(Context context, String strFolder) throws MatrixException
    {
        String STRING_RELATIONSHIP_Vaulted_Folders = SimulationUtil.getSchemaProperty(context,
                "relationship_SubVaults");
        String STRING_RELATIONSHIP_VAULTED_DOCUMENTS = SimulationUtil.getSchemaProperty(context,
                "relationship_VaultedDocuments");
        String STRING_RELATIONSHIP_ROUTESCOPE = SimulationUtil.getSchemaProperty(context, "relationship_RouteScope");
        String STRING_RELATIONSHIP_MESSAGES = SimulationUtil.getSchemaProperty(context, "relationship_Message");
        String STRING_RELATIONSHIP_THREADS = SimulationUtil.getSchemaProperty(context, "relationship_Thread");
        String STRING_TYPE_VAULT = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
        String STRING_TYPE_DOCUMENT = SimulationUtil.getSchemaProperty(context, "type_Document");
        String STRING_TYPE_ROUTES = SimulationUtil.getSchemaProperty(context, "type_Route");
        String STRING_TYPE_MESSAGES = SimulationUtil.getSchemaProperty(context, "type_Message");
        String STRING_TYPE_THREADS = SimulationUtil.getSchemaProperty(context, "type_Thread");

        boolean hasContentLinks = false;
        Pattern relPattern = null;
        Pattern typePattern = null;
        ExpansionWithSelect expWithSelect = null;
        RelationshipWithSelectItr relItr = null;
        matrix.db.RelationshipWithSelect relation = null;

        BusinessObject folderObject = new BusinessObject(strFolder);

        folderObject.open(context);

        // SubVaults and Thread sit in the pattern alongside Message. At recursion level 0 this
        // also reaches messages below subfolders or threads.
        relPattern = new Pattern(STRING_RELATIONSHIP_Vaulted_Folders);
        relPattern.addPattern(STRING_RELATIONSHIP_THREADS);
        relPattern.addPattern(STRING_RELATIONSHIP_MESSAGES);
        typePattern = new Pattern(STRING_TYPE_VAULT);
        typePattern.addPattern(STRING_TYPE_THREADS);
        typePattern.addPattern(STRING_TYPE_MESSAGES);

        expWithSelect = folderObject.expandSelect(context, relPattern.getPattern(), typePattern.getPattern(),
                new SelectList(), new SelectList(), false, true, (short) 0);

        relItr = new RelationshipWithSelectItr(expWithSelect.getRelationships());

        while (relItr.next()) {
            relation = (matrix.db.RelationshipWithSelect) relItr.obj();
            // Only the relationship type decides; subfolder and thread links met on the way are
            // skipped.
            if (relation.getTypeName().equals(STRING_RELATIONSHIP_MESSAGES)) {
                hasContentLinks = true;
                // The folder is closed before each early return, as well as at the normal end.
                folderObject.close(context);
                return false; // Message relationship exists
            }
        }

        // Second expansion: route scopes on the folder or on any subfolder.
        relPattern = new Pattern(STRING_RELATIONSHIP_Vaulted_Folders);
        relPattern.addPattern(STRING_RELATIONSHIP_ROUTESCOPE);
        typePattern = new Pattern(STRING_TYPE_VAULT);
        typePattern.addPattern(STRING_TYPE_ROUTES);

        expWithSelect = folderObject.expandSelect(context, relPattern.getPattern(), typePattern.getPattern(),
                new SelectList(), new SelectList(), false, true, (short) 0);

        relItr = new RelationshipWithSelectItr(expWithSelect.getRelationships());

        while (relItr.next()) {
            relation = (matrix.db.RelationshipWithSelect) relItr.obj();
            if (relation.getTypeName().equals(STRING_RELATIONSHIP_ROUTESCOPE)) {
                hasContentLinks = true;
                folderObject.close(context);
                return false; // Routescope exists
            }
        }

        // Third expansion: vaulted documents on the folder or on any subfolder.
        relPattern = new Pattern(STRING_RELATIONSHIP_Vaulted_Folders);
        relPattern.addPattern(STRING_RELATIONSHIP_VAULTED_DOCUMENTS);
        typePattern = new Pattern(STRING_TYPE_VAULT);
        typePattern.addPattern(STRING_TYPE_DOCUMENT);

        expWithSelect = folderObject.expandSelect(context, relPattern.getPattern(), typePattern.getPattern(),
                new SelectList(), new SelectList(), false, true, (short) 0);

        relItr = new RelationshipWithSelectItr(expWithSelect.getRelationships());

        while (relItr.next()) {
            relation = (matrix.db.RelationshipWithSelect) relItr.obj();
            if (relation.getTypeName().equals(STRING_RELATIONSHIP_VAULTED_DOCUMENTS)) {
                hasContentLinks = true;
                folderObject.close(context);
                return false; // VaultedDocuments exists
            }
        }

        folderObject.close(context);
        return true;

    }

    /**
     * Checks whether the folder is linked from the given parent object
     * @param context Matrix Context
     * @param projectId Parent Id
     * @param folderId Folder Id
     * @return boolean 
     * @throws Exception
     */

    public static boolean isLinkedFolder(Context context, String projectId, String folderId) throws Exception
    {

        // Null or blank ids throw an exception instead of returning false, so callers get an error
        // for a bad parent or folder id.
        if (context == null) {
            throw new Exception("invalid context " + context);
        }
        if (projectId == null || "".equals(projectId.trim())) {
            throw new Exception("invalid parent id " + projectId);
        }

        if (folderId == null || "".equals(folderId.trim())) {
            throw new Exception("invalid folder id " + folderId);
        }

        // Trimmed so surrounding spaces cannot defeat the exact equality test below.
        projectId = projectId.trim();
        folderId = folderId.trim();

        boolean isProvided = false;
        String linkedFolders = PropertyUtil.getSchemaProperty(context, "relationship_LinkedFolders");
        // A select expression for the ids of the objects on the to side of LinkedFolders
        // relationships that leave the parent.
        String linkedFolderId = "from[" + linkedFolders + "].to.id";

        DomainObject projectObj = DomainObject.newInstance(context, projectId);

        List<String> linkedFoldersIds = (List<String>) projectObj.getInfoList(context, linkedFolderId);

        // A linear scan with exact, case-sensitive comparison. For example, linked ids [a, b] and
        // folder id " b " give true once the id is trimmed.
        for (String linkedFolderId1 : linkedFoldersIds) {
            if (folderId.equals(linkedFolderId1)) {
                isProvided = true;
                break;
            }
        }

        return isProvided;

    }
}
