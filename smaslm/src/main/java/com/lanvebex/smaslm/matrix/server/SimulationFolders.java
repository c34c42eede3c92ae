package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.Workspace;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * <code>SimulationFolders</code> class represents the SimulationFolder type in ENOVIA
 * SLM. This class handles 1. Creating individual folder(s) 2. Retrieving specific folder
 * (or creating a new if not found).
 */
public class SimulationFolders extends DomainObject implements SimulationConstants {

    protected String parentRelationshipID = null;

    /**
     * Default Constructor.
     */
    public SimulationFolders() {
        super();
    }

    /**
     * Constructor.
     * @param id The <code>String</code> representing the object id of the
     * <code>SimulationFolder</code> to construct.
     * @throws FrameworkException if operation fails.
     */
    public SimulationFolders(String id) throws FrameworkException {
        super();
        super.setId(id);
    }

    /**
     * Gets the sub folder with the given name.
     * @param context the eMatrix <code>Context</code> object.
     * @param folderName the sub folder name.
     * @returns <code>String</code>the object id.
     * @throws FrameworkException if operation fails.
     */
    public String getSubFolder(Context context, String folderName)
            throws FrameworkException {
        return getSubFolder(context, folderName, false);
    }

    /**
     * Gets the sub folder with the given name. If the subfolder is not found and the <code>createIfNotFound</code> flag is true then a new subfolder with the given
     * name will be created.
     * @param context the eMatrix <code>Context</code> object.
     * @param folderName the sub folder name.
     * @param createIfNotFound flag to indicate whether a new sub folder should be
     * created if not found.
     * @returns <code>String</code> the object id.
     * @throws FrameworkException if operation fails.
     */
    public String getSubFolder(Context context, String folderName,
            boolean createIfNotFound) throws FrameworkException {

        String relPattern =
                SimulationUtil.getSchemaProperty(context,
                        "relationship_SimulationSubFolder");
        String typePattern =
                SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
        String vaultTypePattern =
                SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
        StringList busSelects = new StringList(2);
        busSelects.add("id");
        busSelects.add("name");

        String strRelSimulationContentReferenced =
                SimulationUtil.getSchemaProperty(context,
                        "relationship_SimulationContent_Referenced");
        String strRelSubVaults =
                SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
        String strRelVaultedDocuments =
                SimulationUtil.getSchemaProperty(context,
                        "relationship_VaultedDocuments");
        String strRelLinkedFolders =
                SimulationUtil.getSchemaProperty(context, "relationship_LinkedFolders");

        // Besides sub folders, vault relationships and types are included, so both Simulation
        // Folders and Project Vault children are searched for the name.
        String realrel =
                relPattern + "," + strRelSimulationContentReferenced + ","
                        + strRelSubVaults + "," + strRelVaultedDocuments + ","
                        + strRelLinkedFolders;
        String realtype = typePattern + "," + vaultTypePattern;
        Iterator iter =
                super.getRelatedObjects(context, realrel, realtype, busSelects, null,
                        false, true, (short) 1, null, null, 0, null, null, null)
                        .iterator();
        Map info = null;

        // the first folder with a matching name wins
        while (iter.hasNext()) {
            info = (Map) iter.next();
            // The match is exact and case-sensitive on the name. If no child matches, the method
            // returns null unless creation is requested.
            if (folderName.equals(info.get("name")))
                return (String) info.get("id");
        }

        if (!createIfNotFound)
            return null;

        // The internal creator is called directly because createFolder would redo the name lookup
        // that has just failed.
        return ((DomainObject) this.createFolder_internal(context, folderName, null))
                .getObjectId();
    }

    /**
     * Creates a single sub folder with specified folder name and folder description.
     * @param context the eMatrix <code>Context</code> object.
     * @param folderName the sub folder name.
     * @param folderDescription the sub folder description.
     * @returns <code>SimulationFolders</code> representing the object id of the newly
     * created folder.
     * @throws FrameworkException if operation fails.
     */
    public SimulationFolders createFolder(Context context, String folderName,
            String folderDescription) throws FrameworkException {

        // Duplicate names among first-level children are rejected before anything is created.
        if (this.getSubFolder(context, folderName, false) != null) {
            String errorMsg =
                    SimulationUtil.getI18NString(context, "Error.CreateFolder.Dup");
            throw new FrameworkException(errorMsg);
        }

        return createFolder_internal(context, folderName, folderDescription);
    }

    /** internal method for creating a 1st-level only sub-folder */
    private SimulationFolders createFolder_internal(Context context, String folderName,
            String folderDescription) throws FrameworkException {

        // The folder's own type decides whether the child becomes a workspace vault under the Team
        // workspace's vault or a Simulation Folder.
        boolean fIsType_WorkspaceVault =
                super.isKindOf(context, DomainConstants.TYPE_WORKSPACE_VAULT);

        ContextUtil.startTransaction(context, true);

        try {
            // create the sub folder
            SimulationFolders subfolder = new SimulationFolders();
            DomainRelationship rel = null;

            try {
                // A failure to open aborts the transaction but does not stop the method, so later
                // steps run outside the aborted transaction.
                open(context);
            } catch (Exception e) {
                ContextUtil.abortTransaction(context);
            }

            if (fIsType_WorkspaceVault) {
                // the vault of the team workspace is used for the new sub folder
                Workspace wsp =
                        (Workspace) DomainObject.newInstance(context,
                                DomainConstants.TYPE_WORKSPACE, "Team");
                String wspVault = wsp.getVault();

                // create the sub folder
                rel =
                        subfolder
                                .createAndConnect(
                                        context,
                                        DomainConstants.TYPE_WORKSPACE_VAULT,
                                        folderName,
                                        SimulationUtil.getUniqueName(null),
                                        Workspace.POLICY_WORKSPACE_VAULT,
                                        wspVault,
                                        DomainConstants.RELATIONSHIP_SUB_VAULTS,
                                        this, true);
            }
            else {
                // create the sub folder
                rel =
                        subfolder
                                .createAndConnect(context, TYPE_SIMULATION_FOLDER,
                                        folderName,
                                        SimulationUtil.getUniqueName(null), null, null,
                                        RELATIONSHIP_SIMULATION_SUB_FOLDER, this, true);
            }

            try {
                close(context);
            } catch (Exception e) {
                ContextUtil.abortTransaction(context);
            }

            // well, the relationship is available
            subfolder.setParentRelationshipID(rel.getName());

            // set folder description if passed one.
            if (folderDescription != null && folderDescription.length() > 0) {
                subfolder.setDescription(context, folderDescription);
            }

            ContextUtil.commitTransaction(context);

            return subfolder;
        } catch (FrameworkException e) {
            // Only FrameworkException triggers a rollback here. Other runtime exceptions leave the
            // transaction open.
            ContextUtil.abortTransaction(context);
            throw e;
        }

    }

    /**
     * Gets the Parent relationship between this object and Simulation object.
     * @param context the eMatrix <code>Context</code> object.
     * @return <code>String</code> representing the relationship id.
     * @throws FrameworkException if operation fails.
     */
    public String getParentRelationshipID(Context context) throws FrameworkException {
        // The id is looked up only when nothing has been cached yet, and the result is cached
        // afterwards.
        if (parentRelationshipID == null || parentRelationshipID.length() == 0) {
            StringList sl = new StringList(1);
            sl.add("id[connection]");
            Map map =
                    this.getRelatedObject(context, RELATIONSHIP_SIMULATION_SUB_FOLDER,
                            false, null, sl);
            parentRelationshipID = (String) map.get("id[connection]");
        }
        return parentRelationshipID;
    }

    // this should be set by the factory method
    private void setParentRelationshipID(String parentRelationshipID) {
        this.parentRelationshipID = parentRelationshipID;
    }

    /**
     * Returns the relationship pattern used to find the owners of a simulation folder.
     * @return a <code>String</code> object containing the pattern relationship
     * name(s).
     */
    private static String getSimulationFolderOwnerRelationshipsPattern() {
        return RELATIONSHIP_SIMULATION_CATEGORY // owner of folder (packet)
        + ',' + RELATIONSHIP_SIMULATION_SUB_FOLDER; // owner of sub folder
    }

    /**
     * Returns the types pattern used to find the owners of a simulation folder.
     * @return a <code>String</code> object containing the pattern type name(s).
     */
    private static String getSimulationFolderOwnerTypesPattern() {
        return TYPE_SIMULATION + ',' + TYPE_SIMULATION_ACTIVITY + ','
                + TYPE_SIMULATION_CATEGORY // category can be owner of folder
        + ',' + TYPE_SIMULATION_FOLDER; // folder can be owner of sub folder
    }

    /**
     * @param context the eMatrix <code>Context</code> object.
     * @param simulationTemplateOid OID of Simulation Object
     * @return boolean true if this folder is owned by the given simulation object
     * @throws Exception if operation fails.
     */
    public boolean isOwnedBySimulation(Context context, String simulationTemplateOid)
            throws Exception {

        DomainObject templateObj = new DomainObject(simulationTemplateOid);
        // Anything that is not a kind of the Simulations type is treated as not owning the folder.
        if (!templateObj.isKindOf(context, TYPE_SIMULATIONS)) {
            return false;
        }

        String simulationId = templateObj.getInfo(context, "id");

        if (simulationId != null && simulationId.trim().length() != 0) {

            // get owner simulation
            MapList listConnectedTemplates =
                    this.getRelatedObjects(context,
                            getSimulationFolderOwnerRelationshipsPattern(),
                            getSimulationFolderOwnerTypesPattern(), new StringList(
                                    "id"), null, true, false,
                            (short) 0, null, null, 0);

            if (listConnectedTemplates == null)
                return false;

            Iterator itrTemplates = listConnectedTemplates.iterator();
            while (itrTemplates.hasNext()) {
                Map connectedTemplate = (Map) itrTemplates.next();

                if (connectedTemplate == null)
                    continue;

                String connectedTemplateId =
                        (String) connectedTemplate.get("id");
                if (simulationId.equals(connectedTemplateId)) {
                    return true;
                }
            }
        }

        return false;
    }

}
