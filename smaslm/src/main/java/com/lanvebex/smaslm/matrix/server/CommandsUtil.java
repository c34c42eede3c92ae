package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.common.DocumentHolder;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.common.util.ObjectAccess;
import com.matrixone.apps.domain.DomainAccess;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.AccessUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.AccessList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.Context;
import matrix.db.Group;
import matrix.db.GroupList;
import matrix.db.Role;
import matrix.db.RoleList;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

public class CommandsUtil {

    /**
     * @about Method to run when copy command is run
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param type
     *            id of the object to copy
     * @param name
     *            name of the object
     * @param revision
     *            revision of the object
     * @param vault
     *            ignored, the object is cloned to the user vault
     * @param title
     *            title of the new object
     * @param policy
     *            policy of the object
     * @param description
     *            description of the object
     * @return
     * @throws MatrixException
     */
    public static BusinessObject cloneObject(Context context, String type, String name, String revision, String vault, String title, String policy, String description) throws MatrixException {
        return cloneObject(context, type, name, revision, vault, title, policy, description, true);
    }

    /**
     * Clones the object given by id into the caller's vault inside one transaction. Any passed
     * vault is overridden. Document types use the document clone, which ignores name and revision.
     * A MatrixException aborts the whole transaction. The copyFiles flag is not used here.
     */
    public static BusinessObject cloneObject(Context context, String type, String name, String revision, String vault, String title, String policy, String description, boolean copyFiles) throws MatrixException {
        vault = context.getVault().getName(); // templates will be cloned to the
        // user vault
        DomainObject typeObj = DomainObject.newInstance(context, type, "Simulation");
        // With no name but a title, a unique name is derived from the title, with "-" as
        // separator.
        if ((name == null || name.length() == 0) && title != null) {
            name = SimulationUtil.getUniqueName(title, "-");
        }
        ContextUtil.startTransaction(context, true);
        try {
            DomainObject cloneObj;
            BusinessObject clone2 = null;
            if (typeObj instanceof CommonDocument) {
                clone2 = ((CommonDocument) typeObj).clone(context, (DocumentHolder) null, (Map) null);
            } else {
                clone2 = typeObj.clone(context, name, revision, vault);
            }
            cloneObj = new DomainObject(clone2);
            // A template's definition XML is updated on the copy. A failure there is only printed,
            // so the clone is still committed.
            if (typeObj.isKindOf(context, SimulationConstants.TYPE_SIMULATION_TEMPLATE)) {
                try {
                    cloneObj = Template.updateDefinitionXMLAfterCopying(context, typeObj, cloneObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // update description
            if (description != null) {
                cloneObj.setDescription(context, description);
            }

            // update title
            if (title != null && title.length() > 0) {
                cloneObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, DomainConstants.ATTRIBUTE_TITLE), title);
            }

            // update policy
            if (policy != null && policy.length() > 0) {
                cloneObj.setPolicy(context, policy);
            }
            ContextUtil.commitTransaction(context);
            // Returns the cloned BusinessObject. Any object returned by the template update is not
            // what is returned.
            return clone2;
        } catch (MatrixException me) {
            ContextUtil.abortTransaction(context);
            throw me;
        }
    }

    /**
     * with id, update the internal id filed
     * 
     * @param context
     * @param objectId
     * @param name
     * @param revision
     * @param vault
     * @param title
     * @param policy
     * @param description
     * @return
     * @throws MatrixException
     */
    public static BusinessObject cloneActivityInSim(Context context, String objectId, String name, String revision, String vault, String title, String policy, String description) throws MatrixException {
        BusinessObject clone2 = cloneObject(context, objectId, name, revision, vault, title, policy, description);
        DomainObject domObj = new DomainObject();
        domObj.setId(objectId);
        String connType = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
        String idSelect = "id";
        StringList sl = new StringList(1);
        sl.add(idSelect);

        MapList ml = domObj.getRelatedObjects(context, connType, "*", sl, null, true, false, (short) 1, null, null, 0, null, null, null);

        if (ml != null && ml.size() == 1) {
            Map tmp = (Map) ml.get(0);
            String id = (String) tmp.get(idSelect);
            if (id != null && id.length() > 0) {
                Simulation sim = new Simulation(id);
                SimulationActivity act = new SimulationActivity(clone2.getObjectId());
                try {
                    // A failure to set the internal id is ignored, and the activity is still
                    // added.
                    sim.setActId(act.getInternalId(context));
                } catch (Exception e) {
                    // exception, do nothing.
                }
                sim.addActivity(context, clone2.getObjectId());
            }
        }
        return clone2;

    }

    /**
     * @about Method to run when Copy Connector machine is run
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param type
     *            id of the object to copy
     * @param name
     *            name of the object
     * @param revision
     *            revision of the object
     * @param vault
     *            ignored, the object is cloned to the user vault
     * @param title
     *            title of the new object
     * @param policy
     *            policy of the object
     * @param description
     *            description of the object
     * @param applicationName
     *            application to be used
     * @param applicationVersion
     *            application to be used
     * @param machineType
     *            Local or Remote
     * @return
     * @throws MatrixException
     */
    public static BusinessObject cloneConnectorObject(Context context, String type, String name, String revision, String vault, String title, String policy, String description, String applicationName, String applicationVersion, String machineType) throws MatrixException {
        vault = context.getVault().getName(); // templates will be cloned to the
        // user vault

        DomainObject typeObj = DomainObject.newInstance(context, type, "Simulation");
        ContextUtil.startTransaction(context, true);
        try {
            BusinessObject clone2 = typeObj.clone(context, name, revision, vault);
            DomainObject cloneObj = new DomainObject(clone2);

            // update description
            cloneObj.setDescription(context, description);

            // update title
            if (title != null && title.length() > 0) {
                cloneObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, DomainConstants.ATTRIBUTE_TITLE), title);
            }

            // update machine type
            if (machineType != null && machineType.length() > 0) {
                cloneObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_ConnectorKind"), machineType);
            }

            // update applicationName
            if (applicationName != null && applicationName.length() > 0) {
                cloneObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_ApplicationName"), applicationName);
            }

            // update applicationVersion
            if (applicationVersion != null && applicationVersion.length() > 0) {
                cloneObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_ApplicationVersion"), applicationVersion);
            }

            // update policy
            if (policy != null && policy.length() > 0) {
                cloneObj.setPolicy(context, policy);
            }
            // Host links are made inside the same transaction, so a failure to link aborts the
            // clone too.
            ConnectConnectorHost(context, cloneObj.getId(context), applicationName, applicationVersion);
            ContextUtil.commitTransaction(context);
            return clone2;
        } catch (MatrixException me) {
            ContextUtil.abortTransaction(context);
            throw me;
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw new MatrixException(e);
        }
    }

    /**
     * @about method that only creates the new revision and does not check the
     *        xmls
     * @param context
     *            eMatrix context
     * @param objId
     *            ID of the object
     * @param nextRev
     *            next revision of the object
     * @param title
     *            title of the object
     * @param desc
     *            description of the object
     * @param policy
     *            policy of the new revision
     * @param comments
     *            revision comments for templates
     * @return BusinessObject - returns new object
     */
    public static BusinessObject reviseObject(Context context, String objId, String nextRev, String title, String desc, String policy, String comments) throws Exception {
        return reviseObject(context, objId, nextRev, title, desc, policy, comments, true);
    }

    /**
     * Creates the next revision and sets its description, comments, definition XML, title and
     * policy in one transaction. Any failure aborts and is rethrown. Here a template XML failure
     * is not swallowed, unlike in cloneObject.
     */
    public static BusinessObject reviseObject(Context context, String objId, String nextRev, String title, String desc, String policy, String comments, boolean copyFiles) throws Exception {
        BusinessObject cloneObj = null;
        DomainObject dm = DomainObject.newInstance(context, objId);

        ContextUtil.startTransaction(context, true);
        try {
            DomainObject cloneObj1;
            BusinessObject tmp = null;
            if (dm instanceof CommonDocument) {
                tmp = ((CommonDocument) dm).revise(context, nextRev, copyFiles);
            } else {
                tmp = dm.reviseObject(context, nextRev, copyFiles);
            }
            cloneObj1 = new DomainObject(tmp);
            // update description
            cloneObj1.setDescription(context, desc);

            if (dm.isKindOf(context, SimulationConstants.TYPE_SIMULATION_TEMPLATE)) {
                // update comments
                cloneObj1.setAttributeValue(context, "Revision Comments", comments);

                cloneObj1 = Template.updateDefinitionXMLAfterCopying(context, dm, cloneObj1);
            }

            // update title
            if (title != null && title.length() > 0) {
                cloneObj1.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, DomainConstants.ATTRIBUTE_TITLE), title);
            }

            // update policy
            if (policy != null && policy.length() > 0) {
                cloneObj1.setPolicy(context, policy);
            }
            ContextUtil.commitTransaction(context);
            cloneObj = tmp;
        } catch (MatrixException me) {
            ContextUtil.abortTransaction(context);
            throw me;
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
        return cloneObj;
    }

    /**
     * this method connects the machine connector to the host
     * 
     * @param context
     * @param objId
     * @param appName
     * @param appVersion
     * @throws Exception
     */
    public static void ConnectConnectorHost(Context context, String objId, String appName, String appVersion) throws Exception {

        // disconnect existing relations
        disconnectConnectorHosts(context, objId);

        DomainObject cloneObj = new DomainObject();
        cloneObj.setId(objId);

        StringList selects = new StringList(3);
        selects.add(DomainConstants.SELECT_ID);
        selects.add(DomainConstants.SELECT_NAME);
        selects.add(DomainConstants.SELECT_CURRENT);

        // Every Simulation Host in the database is scanned, with no where clause.
        MapList hostObjs = DomainObject.findObjects(context, SimulationUtil.getSchemaProperty(context, "type_SimulationHost"), DomainConstants.QUERY_WILDCARD, DomainConstants.QUERY_WILDCARD, DomainConstants.QUERY_WILDCARD, null, "", true, selects);

        String relConnHost = SimulationUtil.getSchemaProperty(context, "relationship_SimulationConnectorHost");
        String attExecPath = SimulationUtil.getSchemaProperty(context, "attribute_ExecutablePath");
        String attWorkingDir = SimulationUtil.getSchemaProperty(context, "attribute_WorkingDirectory");
        String attDefinition = SimulationUtil.getSchemaProperty(context, "attribute_Definition");

        // Iterate over hosts
        Iterator iter = hostObjs.iterator();
        while (iter.hasNext()) {

            Map hostMap = (Map) iter.next();

            // get data from host
            String hostId = (String) hostMap.get(DomainConstants.SELECT_ID);
            String hostName = (String) hostMap.get(DomainConstants.SELECT_NAME);

            Document hostXml = XmlTableUtil.getDocument(context, hostId, "attribute_Definition");
            Element hostGeneral = XmlTableUtil.getTable(hostXml, "GeneralInfo");

            // hostGeneral is used without a null check, so a host whose definition lacks
            // GeneralInfo throws here.
            String baseDir = hostGeneral.getAttributeValue("BaseDirectory");

            // get application list table
            Element hostAppList = XmlTableUtil.getTable(hostXml, "ApplicationList");

            if (hostAppList != null) {

                List rows = hostAppList.getChildren();

                // iterate over application
                Iterator rowsIt = rows.iterator();
                while (rowsIt.hasNext()) {

                    Element row = (Element) rowsIt.next();

                    String hostAppName = ((String) row.getAttributeValue("Name")).trim();
                    String hostAppVersion = ((String) row.getAttributeValue("Version")).trim();

                    // should these port be connected?
                    if (appName != null && appVersion != null && hostAppName.equals(appName.trim()) && hostAppVersion.equals(appVersion.trim())) {

                        DomainObject connectorObj = new DomainObject();
                        connectorObj.setId(hostId);
                        DomainRelationship con = DomainRelationship.connect(context, cloneObj, relConnHost, connectorObj);

                        if (con != null) {

                            // store data
                            String execPath = row.getAttributeValue("ExecPath");
                            String subDir = row.getAttributeValue("WorkingDirectory");
                            // The two directories are joined with no separator. Example: "/opt/" +
                            // "run1" gives "/opt/run1", while "/opt" + "run1" gives "/optrun1".
                            String workingDir = baseDir + subDir;

                            String fiperData = SimulationHost.createFiperDataString(context, row.getChild("ServerData"), hostAppName, hostAppVersion);
                            con.setAttributeValue(context, attExecPath, execPath);

                            // For Hybride scenario - attribute working
                            // directory is "N/A"
                            if (SlmUtil.isFiperHost(context, hostName)) {
                                con.setAttributeValue(context, attWorkingDir, "N/A");
                            } else {
                                con.setAttributeValue(context, attWorkingDir, workingDir);
                            }
                            con.setAttributeValue(context, attDefinition, fiperData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Disconnect connector from all hosts
     * 
     * @param objId
     */
    private static void disconnectConnectorHosts(Context context, String objId) throws Exception {

        DomainObject cloneObj = new DomainObject();
        cloneObj.setId(objId);

        StringList slSelect = new StringList(2);
        slSelect.add("id[connection]");

        String relConnHost = SimulationUtil.getSchemaProperty(context, "relationship_SimulationConnectorHost");
        MapList mpListConnector = cloneObj.getRelatedObjects(context, relConnHost, "*", null, slSelect, false, true, (short) 1, null, null, 0, null, null, null);

        for (int i = 0; i < mpListConnector.size(); i++) {
            Map curMap = (Map) mpListConnector.get(i);
            String connectionID = (String) curMap.get("id[connection]");
            DomainRelationship.disconnect(context, connectionID);
        }
    }

    /**
     * Finds Multi-Ownership Access Rights from Template and applies them to the
     * Foundation Object
     * 
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param template
     *            the simulation template from which these data should be
     *            collected
     * @param objectId
     *            String holds ObjectId on which Multi-Ownership is to be
     *            applied
     */
    public static void applyMultiOwnershipAccess(Context context, Template template, String objectId) {
        MapList mapAccess = null;
        try {
            // Get Multiownership access list of template
            mapAccess = template.getAccessMap(context);
            applyMultiOwnershipAccess(context, mapAccess, objectId);
        } catch (FrameworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds Multi-Ownership Access Rights and applies them to the Foundation
     * Object
     * 
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param mapAccess
     *            list of ownership access records to apply
     * @param objectId
     *            String holds ObjectId on which Multi-Ownership is to be
     *            applied
     */

    public static void applyMultiOwnershipAccess(Context context, MapList mapAccess, String objectId) {

        java.util.Map access;
        String organization = "";
        String project = "";
        String accessLevel = "";
        String usage = "";
        String name = "";
        String referenceId = "";
        boolean isPersonal = false;
        try {

            for (Iterator iter = mapAccess.iterator(); iter.hasNext();) {
                access = (java.util.Map) iter.next();

                organization = (String) access.get("organization");

                // Records may use either "organization" or "org", and either "accessLevel" or
                // "access". The first key wins when it is present.
                if (null == organization) {
                    organization = (String) access.get("org");
                }
                project = (String) access.get("project");
                usage = (String) access.get("comment");
                name = (String) access.get("name");
                isPersonal = (name != null && !"".equals(name)) ? SimulationUtil.isPersonalProj(context, name) : false;
                // For a personal project the name becomes the project and the organization is
                // cleared, so the ownership is tied to the project alone.
                if (isPersonal) {
                    organization = null;
                    project = name;
                }
                accessLevel = (String) access.get("accessLevel");

                if (null == accessLevel) {
                    accessLevel = (String) access.get("access");
                }
                // skip primary and inherited ownerships
                referenceId = (String) access.get("inheritedId");
                // A "Primary" usage or a non-empty inheritedId means the ownership is not created
                // here.
                if ((usage != null && usage.equals("Primary")) || (referenceId != null && !"".equals(referenceId))) {
                    continue;
                }
                try {
                    DomainAccess.createObjectOwnership(context, objectId, organization, project, accessLevel, usage);
                } catch (Exception dae) {
                    dae.printStackTrace();
                }
            }
        } catch (FrameworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants the access rights of the Template's users, roles and groups on
     * the business object
     * 
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param template
     *            the simulation template from which these data should be
     *            collected
     * @param busObjectId
     *            String holds ObjectId on which the access is to be granted
     */
    public static void applyAccess(Context context, Template template, String busObjectId) {
        try {
            java.util.List curList = template.getAccessMap(context);
            Iterator iter = curList.iterator();

            String userId;
            String userAccess;
            AccessUtil util = new AccessUtil();

            BusinessObject busObj = new BusinessObject(busObjectId);
            String grantor = PropertyUtil.getSchemaProperty(context, "person_CommonAccessGrantor");

            RoleList roleList = Role.getRoles(context);
            GroupList groupList = Group.getGroups(context);

            while (iter.hasNext()) {
                boolean isPerson = false;
                boolean isRole = false;
                boolean isGroup = false;
                Map record = (Map) iter.next();
                userId = (String) record.get("user");
                userAccess = (String) record.get("level");

                try {

                    Iterator itr;

                    itr = roleList.iterator();
                    while (itr.hasNext()) {
                        Role role = (Role) itr.next();
                        if (role.getName().equalsIgnoreCase(userId)) {
                            isRole = true;
                        }
                    }
                    if (!isRole) {
                        itr = groupList.iterator();
                        while (itr.hasNext()) {
                            Group group = (Group) itr.next();
                            if (group.getName().equalsIgnoreCase(userId)) {
                                isGroup = true;
                            }
                        }
                    }

                    if (!isRole && !isGroup) {
                        isPerson = Person.doesPersonExists(context, userId);
                        // getPerson throws for an unknown name, and the catch below skips that
                        // record, so only resolvable persons are granted access.
                        Person.getPerson(context, userId);
                    }

                } catch (Exception e) {
                    // unknown user, skip it
                    continue;
                }

                if (isPerson || isRole || isGroup) {
                    String ownerPersonName = busObj.getOwner(context).getName();
                    // The object's owner already holds owner access and is never added as a
                    // grantee.
                    if (userId.equals(ownerPersonName)) {
                        continue;
                    }
                    // convert the access level to access rights
                    userAccess = ObjectAccess.setAccessRight(context, userAccess, context.getSession().getLanguage());

                    util.setAccess(userId, grantor, userAccess);
                }
            }
            AccessList objList = util.getAccessList();
            BusinessObjectList objBOL = new BusinessObjectList();
            objBOL.add(busObj);
            // Grants run as the grantor user; popContext in finally restores the caller's user
            // even when granting fails.
            ContextUtil.pushContext(context, grantor, null, null);
            try {
                // With no collected rights, grantAccessRights is not called at all.
                if (objList.size() > 0) {
                    try {
                        BusinessObject.grantAccessRights(context, objBOL, objList);
                    } catch (Exception e) {

                    }
                }
            } finally {
                ContextUtil.popContext(context);
            }
        } catch (Exception ee) {

        }
    }

    /**
     * Sets the user access data and user name to format it properly
     * 
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param curList
     *            is the list of ownership access records
     * @param errorList
     *            is the list of error messages
     * @return HashMap with following keys:
     *         <ul>
     *         <li>UserName:String with user name
     *         <li>UserAccess:String with user access data
     *         <li>UserType:String with member type
     *         <li>UserOrganization:String with member affiliation
     *         </ul>
     */

    public static HashMap fillContentMapMOA(Context context, MapList curList, StringList errorList) throws Exception {
        // Builds four parallel lists with exactly one entry per input record, in input order.
        // Callers rely on equal list lengths to render rows by index.
        HashMap hashMap = new HashMap();
        StringList userName = new StringList();
        StringList userAccess = new StringList();
        StringList userType = new StringList();
        StringList userAffiliation = new StringList();
        String query = "";
        String param = "";
        Iterator iter = curList.iterator();
        while (iter.hasNext()) {
            String name = "";
            StringBuilder msg = new StringBuilder();
            try {
                boolean isPerson = false;
                boolean isOrganization = false;
                boolean isProject = false;
                boolean isContext = false;

                Map record = (Map) iter.next();
                name = (String) record.get("name");
                String pnoUsage = (String) record.get("accessLevel");

                // Condition to identify the Member Type is Personal ----
                if (SimulationUtil.isPersonalProj(context, name)) {
                    isPerson = true;
                    userName.add((String) record.get("project"));
                    userAccess.add(pnoUsage);
                    userType.add("Person");
                    userAffiliation.add("");
                } else // Condition to identify the Member Type is
                       // COMPANY(ORGANIZATION)
                if (record.get("organization") != null && name.equals(record.get("organization"))) {
                    query = "temp query bus $1 $2 $3 select $4 dump";
                    param = new String("Organization");
                    String itemQuery = MqlUtil.mqlCommand(context, query, new String[] { param, name, "*", "name" });
                    if (itemQuery != null && itemQuery.length() > 1) {
                        isOrganization = true;
                        userName.add(name);
                        userAccess.add(pnoUsage);
                        userType.add("Organization");
                        userAffiliation.add("");
                    }
                } else // Condition to identify the Member Type is PROJECT
                       // (Company DEPARTMENT)
                if (record.get("project") != null && name.equals(record.get("project"))) {
                    query = "temp query bus $1 $2 $3 select $4 dump";
                    param = new String("PnOProject");
                    String itemQuery = MqlUtil.mqlCommand(context, query, new String[] { param, name, "*", "name" });
                    if (itemQuery != null && itemQuery.length() > 1) {
                        isProject = true;
                        userName.add(name);
                        userAccess.add(pnoUsage);
                        userType.add("Project");
                        userAffiliation.add("");
                    }
                } else // Condition to identify the Member Type is CONTEXT
                {
                    query = "temp query bus $1 $2 $3 select $4 dump";
                    param = new String("Security Context");
                    // A security context is searched with a "*." prefix on the name, so it matches
                    // any context name that ends with "." followed by this member name.
                    String itemQuery = MqlUtil.mqlCommand(context, query, new String[] { param, "*." + name, "*", "name" });
                    if (itemQuery != null && itemQuery.length() > 1) {
                        isContext = true;
                        userName.add(name);
                        userAccess.add(pnoUsage);
                        userType.add("Security Context");
                        userAffiliation.add("");
                    }
                }
                // --- check if the member is not among the list of person or
                // organization or project or context
                // if so, add there errors to the final list

                if (!isOrganization && !isProject && !isContext && !isPerson) {
                    msg = new StringBuilder(StringResource.format(SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.ObjectAccessError"), "P1", name));
                    errorList.add(msg.toString());
                    // The error row still adds one entry to each of the four lists, so index i
                    // always refers to the same record in UserName, UserAccess, UserType and
                    // UserOrganization.
                    userName.add("<span style=\"color: red\"><b>" + escapeHtml(msg.toString()) + "</b></span>");
                    userAccess.add("");
                    userType.add("");
                    userAffiliation.add("");
                }
            } catch (Exception e) {
                // Any failure while classifying a record becomes an error row rather than stopping
                // the loop, so one bad record never hides the others.
                msg = new StringBuilder(StringResource.format(SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.ObjectAccessError"), "P1", name));
                errorList.add(msg.toString());
                userName.add("<span style=\"color: red\"><b>" + escapeHtml(msg.toString()) + "</b></span>");
                userAccess.add("");
                userType.add("");
                userAffiliation.add("");
            }

        }
        hashMap.put("UserName", userName);
        hashMap.put("UserAccess", userAccess);
        hashMap.put("UserType", userType);
        hashMap.put("UserOrganization", userAffiliation);

        return hashMap;
    }

    /**
     * Sets the user access data and user name to format it properly
     * 
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param curList
     *            is the list of user access records
     * @param errorList
     *            is the list of error messages
     * @return HashMap with following keys:
     *         <ul>
     *         <li>UserName:String with user name
     *         <li>UserAccess:String with user access data
     *         <li>UserType:String with member type
     *         <li>UserOrganization:String with member affiliation
     *         </ul>
     */

    public static HashMap fillContentMap(Context context, MapList curList, StringList errorList) throws Exception {
        HashMap hashMap = new HashMap();
        StringList userName = new StringList();
        StringList userAccess = new StringList();
        StringList userType = new StringList();
        StringList userAffiliation = new StringList();

        String employeeRel = SimulationUtil.getSchemaProperty(context, "relationship_Employee");

        Iterator iter = curList.iterator();

        RoleList roleList = Role.getRoles(context);
        GroupList groupList = Group.getGroups(context);
        while (iter.hasNext()) {
            String name = "";
            StringBuilder msg = new StringBuilder();
            try {
                Map record = (Map) iter.next();
                name = (String) record.get("user");
                String level = (String) record.get("level");
                boolean isPerson = false;
                boolean isRole = false;
                boolean isGroup = false;
                String str = "";

                Iterator itr;

                itr = roleList.iterator();
                while (itr.hasNext()) {
                    Role role = (Role) itr.next();
                    if (role.getName().equalsIgnoreCase(name)) {
                        isRole = true;
                    }
                }
                // Groups are searched only when no role matched, so a name shared by a role and a
                // group is always typed as Role.
                if (!isRole) {
                    itr = groupList.iterator();
                    while (itr.hasNext()) {
                        Group group = (Group) itr.next();
                        if (group.getName().equalsIgnoreCase(name)) {
                            isGroup = true;
                        }
                    }
                }

                if (!isRole && !isGroup) {
                    isPerson = Person.doesPersonExists(context, name);
                    if (!isPerson) {
                        msg = new StringBuilder(StringResource.format(SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.ObjectAccessError"), "P1", name));
                        errorList.add(msg.toString());
                        userName.add("<span style=\"color: red\"><b>" + escapeHtml(msg.toString()) + "</b></span>");
                        userAccess.add("");
                        userType.add("");
                        userAffiliation.add("");
                        continue;
                    }
                }

                if (isPerson) {
                    Person p = Person.getPerson(context, name);

                    String firstNameKey = "attribute[" + DomainConstants.ATTRIBUTE_FIRST_NAME + "]";
                    String lastNameKey = "attribute[" + DomainConstants.ATTRIBUTE_LAST_NAME + "]";

                    String fname = p.getInfo(context, firstNameKey);
                    String lname = p.getInfo(context, lastNameKey);
                    // Persons are displayed as "last, first". Later rows show this display name,
                    // not the login name.
                    name = lname + ", " + fname;
                    // company the person is employed by
                    str = p.getInfo(context, "to[" + employeeRel + "]" + ".from.name");
                    // if the given person is not associated with company
                    // through the employee relationship
                    // the info method returns null string
                    if (str == null || "null".equals(str)) {
                        str = "";
                    }
                    userType.add("Person");
                    userAffiliation.add(str);

                } else {
                    // Roles and groups have no affiliation, and str is still empty here.
                    userAffiliation.add(str);
                    if (isRole) {
                        userType.add("Role");
                    } else if (isGroup) {
                        userType.add("Group");
                    }
                }
                userName.add(name);
                userAccess.add(level);
            } catch (Exception e) {
                msg = new StringBuilder(StringResource.format(SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.ObjectAccessError"), "P1", name));
                errorList.add(msg.toString());
                userName.add("<span style=\"color: red\"><b>" + escapeHtml(msg.toString()) + "</b></span>");
                userAccess.add("");
                userType.add("");
                userAffiliation.add("");
            }

        }
        hashMap.put("UserName", userName);
        hashMap.put("UserAccess", userAccess);
        hashMap.put("UserType", userType);
        hashMap.put("UserOrganization", userAffiliation);

        return hashMap;
    }

    /**
     * Escapes the five characters that are special in HTML text and attribute values, so a user or
     * member name placed inside the red error span cannot change the markup. A null input gives an
     * empty string. Example: "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
