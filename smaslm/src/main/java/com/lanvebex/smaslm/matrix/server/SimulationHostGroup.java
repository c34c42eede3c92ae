/*
 * Lists simulation host groups, their member hosts and the applications installed on hosts as row
 * maps for emxTable pages, and maintains the XML stored in each host's Definition attribute.
 * Groups and hosts are linked by the relationship_SimulationHostGroup relationship, with the host
 * on the from side and the group on the to side. Group-centred queries therefore expand in the to
 * direction, and host-centred ones in the from direction. Database names carry a server suffix
 * after "@@", and the group and application tables keep only objects whose suffix matches the
 * current server name. Per-host settings live as named tables (GeneralInfo, ApplicationList,
 * SharedFSList, PropertyList, properties) inside the Definition XML, which is read and written
 * through XmlTableUtil.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaexe.common.SMAExeXmlStationInfoValue;
import com.lanvebex.smaexe.common.SMAExeXmlStationInfoValues;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.web.ErrorUtil;
import com.matrixone.apps.domain.DomainAccess;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Domain object for a host group; apart from the constructors, every member is static and takes
 * the context and object ids as parameters.
 */
public class SimulationHostGroup extends DomainObject implements SimulationConstants {

    public SimulationHostGroup() {
        super();
    }

    /**
     * Binds the instance to the given object id.
     */
    public SimulationHostGroup(String sOID) throws FrameworkException {
        super.setId(sOID);
    }

    /**
     * Finds every object of the host group type, including subtypes (the true flag), with wildcard
     * name, revision and owner, no vault and an empty where clause.
     */
    private static MapList getAllHostGroups(Context context) throws Exception {

        // Host Group select list
        StringList slHostSelect = new StringList(5);
        // Select keys take the form attribute[<name>], and the same strings are used afterwards as
        // map keys to read the values back out of each result map.
        String sAttributeOS = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem") + "]";
        String sAttributePlatform = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform") + "]";
        String sAttributeDefinition = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_Definition") + "]";

        slHostSelect.add(SELECT_NAME); // additional select
        slHostSelect.add(SELECT_ID);
        slHostSelect.add(SELECT_DESCRIPTION);
        slHostSelect.add(sAttributeOS);
        slHostSelect.add(sAttributePlatform);
        slHostSelect.add(sAttributeDefinition);

        MapList HostGroups = DomainObject.findObjects(context, SimulationUtil.getSchemaProperty(context, "type_SimulationHostGroup"), "*", // name
                "*", // revision
                "*", // owner
                null, "", true, slHostSelect);

        return HostGroups;
    }

    /**
     * Return host groups as mapList data for emxTable
     * 
     * @param context
     * @param inputMap
     * 
     * @return
     * 
     * @throws Exception
     */
    public static MapList getHostGroupTableList(Context context, Map<String, String> inputMap) throws Exception {
        // Rows come from two sources: host group objects from the database, then stations decoded
        // from the "stationData" XML in inputMap. A station is added only when no database group
        // with the same short name was already listed.
        String sAttributeOS = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem") + "]";
        String sAttributePlatform = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform") + "]";
        String sAttributeDefinition = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_Definition") + "]";
        // Database names end with "@@<server>", and this value is compared against that suffix so
        // only groups registered for this server are shown.
        String cosServer = SimulationHost.getCosServerName(context, "");

        MapList mapListDataList = new MapList();

        // Get all Host Group
        MapList HostGroupsList = getAllHostGroups(context);
        Iterator iterator = HostGroupsList.iterator();
        // Holds the short names (suffix removed) of the groups added below, used later to drop
        // duplicate stations.
        List<String> slGroupHostNames = new ArrayList<String>();

        // Iterate for all Host Group
        while (iterator.hasNext()) {
            Map objectMap = (Map) iterator.next();
            String hostName = (String) objectMap.get("name");
            String objId = (String) objectMap.get(SELECT_ID);

            // Check if valid Id
            if (null != objId && objId.length() != 0) {
                // Example: "grpA@@srv1" splits into "grpA" and "srv1". A name without "@@" yields
                // an empty server, so it is kept only when the current server name is also empty.
                String[] s = hostName.split("@@");
                hostName = s[0];
                String hostServer = "";
                if (s.length > 1) {
                    hostServer = s[1];
                }
                // Check if not on another cos server
                if (!hostServer.equals(cosServer)) {
                    continue;
                }

                HashMap<String, String> hostData = new HashMap<String, String>();
                // The Name column holds a link cell to the tree page built by getTreeHref, not the
                // plain name.
                hostData.put("Name", SimulationContentUtil.getEmxTableColumnLink(hostName, getTreeHref(hostName), "common", "Framework", objId, (Integer) null, (Integer) null, Boolean.FALSE, "popup", "", hostName, Boolean.FALSE, "object"));
                slGroupHostNames.add(hostName);

                // Host Group access
                boolean isCreate = false; // Host Group already create
                try {
                    // Any failure while checking modify access counts as no access, so the row
                    // shows the read label instead of aborting the whole table.
                    isCreate = AccessUtil.hasAccess(context, objId, "modify");
                }
                catch (Exception e) {
                    isCreate = false;
                }
                if (true == isCreate) {
                    hostData.put("modifiable", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util.Modify"));
                }
                else {
                    hostData.put("modifiable", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util.Read"));
                }

                // Host OS
                String sOsName = (String) objectMap.get(sAttributeOS);
                if (null != sOsName) {
                    hostData.put("HostOS", sOsName);
                }

                sOsName = (String) objectMap.get(sAttributePlatform);
                if (null != sOsName) {
                    hostData.put("HostOSName", sOsName);
                }

                String descrip = (String) objectMap.get("description");
                if (null != descrip) {
                    hostData.put("description", descrip);
                }

                // Get host infomation
                String xmlDef = (String) objectMap.get(sAttributeDefinition);
                // The GeneralInfo table of the Definition XML supplies the remaining columns; when
                // it is absent, the row gets no id, drmMode or synced values at all.
                Document defDoc = XmlTableUtil.toDocument(xmlDef);
                Element table = XmlTableUtil.getTable(defDoc, "GeneralInfo");
                if (null != table) {

                    // DRM mode
                    String drmMode = table.getAttributeValue("drmMode");
                    if (null != drmMode) {
                        hostData.put("drmMode", drmMode);
                        // The row id joins name, an empty field, object id and an optional DRM
                        // mode with "|". For example, name "grpA", id "1.2.3" and mode "lsf" give
                        // "grpA||1.2.3|lsf", and without a mode the result is "grpA||1.2.3".
                        hostData.put("id", hostName + "|" + "|" + objId + "|" + drmMode);
                    }
                    else {
                        hostData.put("id", hostName + "|" + "|" + objId);
                    }

                    // Allowed User
                    String allowedUsers = table.getAttributeValue("allowedUsers");
                    if (null != allowedUsers) {
                        hostData.put("allowedUsers", allowedUsers);
                    }

                    // Others affinity
                    String othersAffinity = table.getAttributeValue("othersAffinity");
                    if (null != othersAffinity) {
                        hostData.put("othersAffinity", othersAffinity);
                    }

                    // domain
                    String domain = table.getAttributeValue("domain");
                    if (null != domain) {
                        hostData.put("domain", domain);
                    }

                    // Temp dir
                    String tempDir = table.getAttributeValue("tempDir");
                    if (null != tempDir) {
                        hostData.put("tempDir", tempDir);
                    }

                    // Sync status
                    String synced = table.getAttributeValue("synced");
                    // A missing synced attribute counts as "false", so the label key resolves to
                    // smaSimulationCentral.Util.false or smaSimulationCentral.Util.true.
                    if (synced == null) {
                        synced = "false";
                    }
                    hostData.put("synced", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util." + synced));
                }

                // Add to list
                mapListDataList.add(hostData);

            }

        }

        String stationXml = (String) inputMap.get("stationData");
        SMAExeXmlStationInfoValues stationValues = null;
        try {

            // Get All STations and services
            if (null != stationXml && stationXml.length() > 0) {
                // Undoes the marker encoding of the request value in this order: markers back to
                // angle brackets, a marker to apostrophe, every literal double quote to an
                // apostrophe, then a marker to double quote and a marker to percent. Because
                // literal quotes are flattened before the double-quote marker is restored, only
                // marker-encoded quotes end up as double quotes.
                stationXml = stationXml.replace("&*LT*&", "<").replace("&*GT*&", ">").replace("$$$$****", "'").replace("\"", "'")
                        .replace("%%%%####", "\"").replace("*+*", "%");
            }
            // Runs even when the decoding above was skipped, so a null value throws here and the
            // catch below parses an empty string instead. Every ampersand is escaped, including
            // any that already begins an entity.
            stationXml = stationXml.replaceAll("&", "&amp;");
            stationValues = SMAExeXmlStationInfoValues.fromXml(stationXml);
        }
        catch (Exception e) {
            stationValues = SMAExeXmlStationInfoValues.fromXml("");
        }

        Collection<SMAExeXmlStationInfoValue> values = stationValues.getStations();

        // Process each stations.
        Iterator<SMAExeXmlStationInfoValue> objIterator = values.iterator();

        while (objIterator.hasNext()) {
            SMAExeXmlStationInfoValue hostInfoValue = objIterator.next();
            String hostName = hostInfoValue.getName();

            // Stations with no name, or whose name matches a database group listed above, produce
            // no row.
            if (null != hostName && !slGroupHostNames.contains(hostName)) {
                SMAExeXmlStationInfoValue.GeneralInfo generalInfo = hostInfoValue.getGeneralInfo();
                String drmMode = generalInfo.getDrmMode();
                // A station gets no row when its DRM mode is fiper, private or Lsf (in any case),
                // or is null or empty. Stations whose source is ADMIN are also skipped, so only
                // the remaining ones are listed.
                if (true == "fiper".equalsIgnoreCase(drmMode) || (drmMode == null || drmMode.isEmpty()) || true == "private".equalsIgnoreCase(drmMode) || true == "Lsf".equalsIgnoreCase(drmMode)) {
                    // Not listed
                }
                else if (true == "ADMIN".equalsIgnoreCase(hostInfoValue.getSource())) {
                    continue;
                }
                else {

                    HashMap<String, String> hostData = new HashMap<String, String>();

                    // Station rows hold the plain name instead of a link, since there is no object
                    // id to open.
                    hostData.put("Name", hostName);

                    // OS
                    String os = generalInfo.getOs();
                    if (null != os) {
                        hostData.put("HostOS", os);
                    }

                    // OS NAme
                    String osName = generalInfo.getOsName();
                    if (null != osName) {
                        hostData.put("HostOSName", osName);
                    }

                    // Description
                    String description = hostInfoValue.getDescription();
                    if (null != description) {
                        hostData.put("description", description);
                    }

                    // DRM mode
                    if (null != drmMode) {
                        hostData.put("drmMode", drmMode);
                        // drmMode is never null or empty in this branch because those cases were
                        // filtered above, so every station row gets an id. Its object-id slot is
                        // empty: name "st1" with mode "m1" gives "st1|||m1".
                        hostData.put("id", hostName + "|" + "|" + "|" + drmMode);
                    }

                    // Allowed user
                    String allowedUsers = generalInfo.getAllowedUsers();
                    if (null != allowedUsers) {
                        hostData.put("allowedUsers", allowedUsers);
                    }
                    // others affinety
                    String othersAffinity = generalInfo.getOthersAffinity();
                    if (null != othersAffinity) {
                        hostData.put("othersAffinity", othersAffinity);
                    }
                    // Domaine
                    String domain = generalInfo.getDomain();
                    if (null != domain) {
                        hostData.put("domain", domain);
                    }
                    // Temp Dir
                    String tempDir = generalInfo.getTempDir();
                    // Station rows always show the not-synced label, because no synced value is
                    // read from the station.
                    String synced = "false";
                    if (null != tempDir) {
                        hostData.put("tempDir", tempDir);
                    }

                    // Sync status
                    hostData.put("synced", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util." + synced));
                    mapListDataList.add(hostData);

                }

            }

        }

        // Database rows come first and station rows after, each group in the order its source
        // returned them.
        return mapListDataList;
    }

    /**
     * Return Hosts as mapList data for emxTable
     * 
     * @param context
     * @param inputMap
     * 
     * @return
     * 
     * @throws Exception
     */
    public static MapList getHosts(Context context, Map<String, String> inputMap) throws Exception {
        // Builds rows for the hosts of one group; inputMap must contain "objectId", the id of that
        // group.
        String sAttributeOS = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem") + "]";
        String sAttributePlatform = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform") + "]";
        String sAttributeDefinition = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_Definition") + "]";

        String sObjectId = inputMap.get("objectId");

        MapList mapListDataList = new MapList();

        StringList slHostSelect = new StringList(5);
        slHostSelect.add(SELECT_NAME); // additional select
        slHostSelect.add(SELECT_ID);
        slHostSelect.add(SELECT_DESCRIPTION);
        slHostSelect.add(sAttributeOS);
        slHostSelect.add(sAttributePlatform);
        slHostSelect.add(sAttributeDefinition);

        String relPattern = SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup");
        DomainObject host = new DomainObject(sObjectId);

        // Expanding one level in the to direction from the group returns the hosts connected to
        // it.
        MapList relatedHosts = host.getRelatedObjects(context, relPattern, // relationship pattern
                "*", // object pattern
                slHostSelect, // object selects
                null, // relationship selects
                true, // to direction
                false, // from direction
                (short) 1, // recursion level
                null, // object where clause
                null, 0, null, null, null);

        for (int i = 0; i < relatedHosts.size(); i++) {
            Map objectMap = (Map) relatedHosts.get(i);
            String hostName = (String) objectMap.get(SELECT_NAME);
            // Strips the server suffix so the link, id and tree label use the short host name.
            hostName = SimulationHost.removeServerFromHostName(context, hostName);
            String objId = (String) objectMap.get(SELECT_ID);
            if (null != objId && objId.length() != 0) {

                HashMap<String, String> hostData = new HashMap<String, String>();
                hostData.put("Name", SimulationContentUtil.getEmxTableColumnLink(hostName, getTreeHref(hostName), "common", "Framework", objId, (Integer) null, (Integer) null, Boolean.FALSE, "popup", "", hostName, Boolean.FALSE, "object"));
                // Uses the same id layout as group rows but never includes a DRM mode, for example
                // "host1||4.5.6".
                hostData.put("id", hostName + "|" + "|" + objId);

                // Host OS
                String sOsName = (String) objectMap.get(sAttributeOS);
                if (null != sOsName) {
                    hostData.put("HostOS", sOsName);
                }

                sOsName = (String) objectMap.get(sAttributePlatform);
                if (null != sOsName) {
                    hostData.put("HostOSName", sOsName);
                }

                String descrip = (String) objectMap.get("description");
                if (null != descrip) {
                    hostData.put("description", descrip);
                }

                String xmlDef = (String) objectMap.get(sAttributeDefinition);
                Document defDoc = XmlTableUtil.toDocument(xmlDef);
                Element table = XmlTableUtil.getTable(defDoc, "GeneralInfo");
                if (null != table) {

                    // DRM mode
                    String drmMode = table.getAttributeValue("drmMode");
                    if (null != drmMode) {
                        hostData.put("drmMode", drmMode);
                    }

                    // Allowed User
                    String allowedUsers = table.getAttributeValue("allowedUsers");
                    if (null != allowedUsers) {
                        // These column keys differ from the group table: allowed users go under
                        // "Users" and affinity goes under "Affinity".
                        hostData.put("Users", allowedUsers);
                    }

                    // Others affinity
                    String othersAffinity = table.getAttributeValue("othersAffinity");
                    if (null != othersAffinity) {
                        hostData.put("Affinity", othersAffinity);
                    }
                    String hostStatus = table.getAttributeValue("status");
                    // A missing or empty status shows the localized unknown label; hosts without a
                    // GeneralInfo table get no Status column at all.
                    if (null == hostStatus || hostStatus.length() == 0) {
                        hostStatus = SimulationUtil.getI18NString(context, "smaSimulationCentral.Host.Status.Unknown");
                    }
                    hostData.put("Status", hostStatus);

                    // Host IP
                    String hostIP = table.getAttributeValue("hostIP");
                    if (null != hostIP) {
                        hostData.put("HostIP", hostIP);
                    }

                    // OS Version
                    String osVersion = table.getAttributeValue("osVersion");
                    if (null != osVersion) {
                        hostData.put("HostOSVer", osVersion);
                    }
                }

                mapListDataList.add(hostData);
            }

        }

        return mapListDataList;
    }

    /**
     * get all installed application on all host
     * 
     * @param context
     * @param inputMap
     * @return
     * @throws Exception
     */
    public static MapList getGlobalApplicationTableList(Context context, Map<String, String> inputMap) throws Exception {

        MapList mapListDataList = new MapList();
        // Produces one row per installed application across all hosts, filtered to the current
        // server in the same way as the group table.
        MapList hostList = SimulationHost.getAllHosts(context);

        Iterator iterator = hostList.iterator();
        String cosServer = SimulationHost.getCosServerName(context, "");

        // Iterate through all Host
        while (iterator.hasNext()) {

            // get host data
            Map hostMap = (Map) iterator.next();
            String hostId = (String) (hostMap.get(SELECT_ID));
            String hostName = (String) (hostMap.get(SELECT_NAME));
            // Same suffix split and server comparison as in getHostGroupTableList: names without
            // "@@" are kept only when the server name is empty.
            String[] s = hostName.split("@@");
            hostName = s[0];
            String hostServer = "";
            if (s.length > 1) {
                hostServer = s[1];
            }
            // Check if not on another cos server
            if (!hostServer.equals(cosServer)) {
                continue;
            }
            // Unlike the group table, each host's Definition XML is read with a separate call
            // rather than taken from the initial query.
            Document defDoc = XmlTableUtil.getDocument(context, hostId, "attribute_Definition");
            Element table = XmlTableUtil.getTable(defDoc, "ApplicationList");
            // Hosts without an ApplicationList table contribute no rows.
            if (table == null) {
                continue;
            }

            // The counter starts at 0 and is incremented before use, so the first application gets
            // index 1.
            int appliIndex = 0;
            List applicationList = table.getChildren();
            Iterator it = applicationList.iterator();

            String hostHref = SimulationContentUtil.getEmxTableColumnLink(hostName, getTreeHref(hostName), "common", "Framework", hostId, (Integer) null, (Integer) null, Boolean.FALSE, "popup", "", hostName, Boolean.FALSE, "object");
            // The link to the host's group is computed once per host and shared by all its
            // application rows; it costs one relationship query per host.
            String groupHref = getGroupHref(context, hostId);

            while (it.hasNext()) {
                appliIndex++;
                Element installedApp = (Element) it.next();
                String name = installedApp.getAttributeValue("Name");
                String ver = installedApp.getAttributeValue("Version");
                String path = installedApp.getAttributeValue("ExecPath");
                String dir = installedApp.getAttributeValue("WorkingDirectory");

                Map myData = new HashMap();
                myData.put("Name", name);
                myData.put("Version", ver);
                myData.put("ExecPath", path);
                myData.put("WorkingDirectory", dir);
                // For example, the third application on host "h1" gets the id "h1|3"; ids are
                // unique only within a host name.
                myData.put("id", hostName + "|" + Integer.toString(appliIndex));
                myData.put("Host", hostHref);
                myData.put("Group", groupHref);

                mapListDataList.add(myData);
            }
        }

        return mapListDataList;
    }

    /**
     * Builds the link cell for the group a host is connected to, or returns an empty string when
     * the host has no group.
     */
    public static String getGroupHref(Context context, String hostId) throws Exception {

        StringList slHostSelect = new StringList(2); // additional select
        slHostSelect.add(SELECT_NAME); // additional select
        slHostSelect.add(SELECT_ID);
        String hostGroupHref = "";

        // Get Host Group
        String relPattern = SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup");
        DomainObject host = new DomainObject(hostId);

        // Expanding one level in the from direction from the host reaches the groups it is
        // connected to.
        MapList relatedHostsGroup = host.getRelatedObjects(context, relPattern, // relationship pattern
                "*", // object pattern
                slHostSelect, null, false, true, (short) 1, null, null, 0, null, null, null);

        // Process Result
        for (int i = 0; i < relatedHostsGroup.size(); i++) {
            Map objectMap = (Map) relatedHostsGroup.get(i);
            String hostName = (String) objectMap.get(SELECT_NAME);
            hostName = SimulationHost.removeServerFromHostName(context, hostName);
            String objId = (String) objectMap.get(SELECT_ID);

            // When several groups are connected, each one overwrites the previous link, so the
            // last one returned wins.
            if (null != hostName && hostName.length() > 0) {
                hostGroupHref = SimulationContentUtil.getEmxTableColumnLink(hostName, getTreeHref(hostName), "common", "Framework", objId, (Integer) null, (Integer) null, Boolean.FALSE, "popup", "", hostName, Boolean.FALSE, "object");
            }

        }

        return hostGroupHref;
    }

    /**
     * Build Station xml data
     * 
     * @param context
     *            : user context
     * @param hostList
     *            : list of host ids
     */
    public static void getStationJaxb(Context context, List<String> hostList, HashMap<String, String> programMap) {

        // Create Station data object
        SMAExeXmlStationInfoValues stationValues = new SMAExeXmlStationInfoValues();
        // Entries for each host are added to the collection obtained from getStations before
        // stationValues is serialised below.
        Collection<SMAExeXmlStationInfoValue> values = stationValues.getStations();

        // Precess all request
        Iterator requestIterator = hostList.iterator();
        try {

            while (requestIterator.hasNext()) {

                // get all request data
                String hostId = (String) requestIterator.next();
                // Each list entry is a host object id, and all of that host's values come from a
                // single getInfo call.
                DomainObject request = new DomainObject(hostId);
                StringList slRequestSelect = new StringList();
                slRequestSelect.add(SELECT_NAME);
                slRequestSelect.add(SELECT_DESCRIPTION);
                String sAttributeDefinition = SimulationUtil.getAttributeSelect(context, "attribute_Definition");
                slRequestSelect.add(sAttributeDefinition);

                String sAttributeOS = SimulationUtil.getAttributeSelect(context, "attribute_HostOperatingSystem");
                slRequestSelect.add(sAttributeOS);

                String sAttributePlatform = SimulationUtil.getAttributeSelect(context, "attribute_HostPlatform");
                slRequestSelect.add(sAttributePlatform);

                StringBuffer sbGroup = new StringBuffer(64);
                // Query the relationship_SimulationHostGroup relationship for the connected group name.
                sbGroup.append("from[");
                // Builds the select from[<relationship>].to.name, which reads the name of the
                // group the host is connected to; the same string is reused as the key to read the
                // value back.
                sbGroup.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup"));
                sbGroup.append("].to.");
                sbGroup.append("name");
                slRequestSelect.add(sbGroup.toString());

                Map mapRequestInfo = request.getInfo(context, slRequestSelect);
                String hostName = (String) mapRequestInfo.get(SELECT_NAME);
                // Strips the suffix so station names match the short names used in the table
                // lists.
                hostName = SimulationHost.removeServerFromHostName(context, hostName);

                String description = (String) mapRequestInfo.get(SELECT_DESCRIPTION);
                if (description != null) {
                    // Line breaks become spaces so the description stays on one line: "\n\r" pairs
                    // are replaced first, then any remaining "\n".
                    description = description.replaceAll("\n\r", " ").replaceAll("\n", " ");
                    // Descriptions longer than 256 characters are cut to their first 255, so 300
                    // characters become 255, while a description of exactly 256 is kept whole.
                    if (description.length() > 256) {
                        description = description.substring(0, 255);
                    }

                }

                // Hosts with a null or empty Definition are left out of the station XML entirely.
                String definition = (String) mapRequestInfo.get(sAttributeDefinition);
                String group = (String) mapRequestInfo.get(sbGroup.toString());
                String os = (String) mapRequestInfo.get(sAttributeOS);
                String platform = (String) mapRequestInfo.get(sAttributePlatform);

                // Access DP Xml definition
                if (definition != null && definition.length() > 0) {

                    // Cast definition to station data
                    SMAExeXmlStationInfoValue dataValue = SMAExeXmlStationInfoValue.fromXML(definition);

                    // Set Name
                    dataValue.setName(hostName);

                    // Set Description
                    dataValue.setDescription(description);
                    // The database OS and platform attributes override the values parsed from the
                    // Definition only when they are non-empty.
                    if (null != os && os.length() > 0) {
                        dataValue.getGeneralInfo().setOs(os);
                    }
                    if (null != platform && platform.length() > 0) {
                        dataValue.getGeneralInfo().setOsName(platform);
                    }
                    // Set Group
                    if (null != group && group.length() > 0) {
                        // The group name also carries the server suffix and is stripped the same
                        // way.
                        dataValue.setGroup(SimulationHost.removeServerFromHostName(context, group));
                    }

                    values.add(dataValue);
                }
            }

            // Backslashes are doubled after serialisation, so a path C:\tmp becomes C:\\tmp in the
            // stored text.
            String resultXml = stationValues.toXml(false, false);
            // Replace '\' with '\\'
            resultXml = resultXml.replace("\\", "\\\\");
            // Return result
            programMap.put("stationXml", resultXml);
        }
        catch (Exception e) {
            // Any failure, even on the first host, leaves programMap without "stationXml" and
            // stores the error message under "exception". Nothing is thrown, so callers must check
            // for that key.
            e.printStackTrace();
            programMap.put("exception", ErrorUtil.getMessage(e, false));
        }

    }

    /**
     * Send shared drive data to all host of the group.
     * 
     * @param context
     * @param sGroupId
     * @param element
     * @throws Exception
     */
    public static void addSharedDrivesToHost(Context context, String sGroupId, Element element) throws Exception {

        // Every host connected to the group gets the same update, and each host's XML is written
        // back separately.
        MapList relatedHostsGroup = SimulationHostGroup.getRelatedHosts(context, sGroupId);

        // Process Result
        for (int i = 0; i < relatedHostsGroup.size(); i++) {
            Map objectMap = (Map) relatedHostsGroup.get(i);
            String hostId = (String) objectMap.get(SELECT_ID);

            // Hosts with an empty id are skipped.
            if (hostId.length() > 0) {

                Document defDoc = XmlTableUtil.getDocument(context, hostId, "attribute_Definition");

                // set shared list info
                if (null != element) {
                    // Any existing SharedFSList table is removed before the new one is appended,
                    // so the root keeps a single copy.
                    Element table = XmlTableUtil.getTable(defDoc, "SharedFSList");
                    Element rootElement = defDoc.getRootElement();
                    if (null != table) {
                        rootElement.removeContent(table);
                    }
                    // A clone is added for each host because a JDOM element can have only one
                    // parent.
                    rootElement.addContent((Element) element.clone());
                }

                // Update synced value
                Element table = XmlTableUtil.getTable(defDoc, "GeneralInfo", true);
                // The synced flag is reset to "false" on every host, even when element is null and
                // the XML is otherwise unchanged.
                table.setAttribute("synced", "false");

                // Write back xml
                XmlTableUtil.setDocument(context, hostId, "attribute_Definition", defDoc);

            }
        }
    }

    /**
     * Send props file data to all host of the group.
     * 
     * @param context
     * @param sGroupId
     * @param propertyListElement
     * @param propertyElement
     * @throws Exception
     */
    public static void addPropsToHost(Context context, String sGroupId, Element propertyListElement, Element propertyElement) throws Exception {

        // Follows the same flow as addSharedDrivesToHost, but with two independent tables. Each
        // non-null argument replaces its table (PropertyList or properties), and a null argument
        // leaves the old table in place.
        MapList relatedHostsGroup = SimulationHostGroup.getRelatedHosts(context, sGroupId);

        // Process Result
        for (int i = 0; i < relatedHostsGroup.size(); i++) {
            Map objectMap = (Map) relatedHostsGroup.get(i);
            String hostId = (String) objectMap.get(SELECT_ID);

            if (hostId.length() > 0) {

                Document defDoc = XmlTableUtil.getDocument(context, hostId, "attribute_Definition");

                // set property list info
                if (null != propertyListElement) {
                    Element table = XmlTableUtil.getTable(defDoc, "PropertyList");
                    Element rootElement = defDoc.getRootElement();
                    if (null != table) {
                        rootElement.removeContent(table);
                    }
                    rootElement.addContent((Element) propertyListElement.clone());
                }

                // set property info
                if (null != propertyElement) {
                    Element table = XmlTableUtil.getTable(defDoc, "properties");
                    Element rootElement = defDoc.getRootElement();
                    if (null != table) {
                        rootElement.removeContent(table);
                    }
                    // Cloned for the same reason as in addSharedDrivesToHost: one element cannot
                    // be attached to several documents.
                    rootElement.addContent((Element) propertyElement.clone());
                }

                // Update synced value
                Element table = XmlTableUtil.getTable(defDoc, "GeneralInfo", true);
                // The synced flag is reset even when both elements are null.
                table.setAttribute("synced", "false");

                // Write back xml
                XmlTableUtil.setDocument(context, hostId, "attribute_Definition", defDoc);

            }
        }
    }

    /**
     * Returns the name and id of every host directly connected to the group sGroupId;
     * addSharedDrivesToHost, addPropsToHost and applyAccess all rely on it.
     */
    public static MapList getRelatedHosts(Context context, String sGroupId) throws Exception {
        // Prepare select
        StringList slHostSelect = new StringList(2); // additional select
        slHostSelect.add(SELECT_NAME); // additional select
        slHostSelect.add(SELECT_ID);

        // Prepare search
        String relPattern = SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup");

        // Get Host data
        DomainObject host = new DomainObject(sGroupId);
        MapList relatedHostsGroup = host.getRelatedObjects(context, relPattern, // relationship pattern
                "*", // object pattern
                slHostSelect, // object selects
                null, // relationship selects
                true, // to direction
                false, // from direction
                (short) 1, // recursion level
                null, // object where clause
                null, 0, null, null, null);

        return relatedHostsGroup;
    }

    /**
     * Copies the group's access entries onto each host currently in the group; hosts connected
     * later receive them only when this runs again.
     */
    public static void applyAccess(Context context, String sGroupId) throws Exception {

        // The summary is read once and applied to every host, so all hosts get the same access
        // entries.
        MapList accessSummaryList = DomainAccess.getAccessSummaryList(context, sGroupId);

        MapList relatedHostsGroup = getRelatedHosts(context, sGroupId);

        // Process Result
        for (int i = 0; i < relatedHostsGroup.size(); i++) {
            Map objectMap = (Map) relatedHostsGroup.get(i);
            String objId = (String) objectMap.get(SELECT_ID);
            if (objId.length() > 0) {
                // Hosts with an empty id are skipped.
                CommandsUtil.applyMultiOwnershipAccess(context, accessSummaryList, objId);
            }
        }
    }
    
    /**
     * The host name is appended to the query string as is, without URL encoding.
     */
    public static String getTreeHref(String hostName){
    	return "../common/emxTree.jsp?treeLabel=" + hostName;
    }

    /**
     * Program form: connects the hosts named args[1], args[2]... to the host group args[0] and
     * gives them the access of the group.
     * @return the relationship id of each connection, by host name
     */
    public static Map addHosts(Context context, String[] args) throws Exception {
        // args[0] is the group object id, and each later element is a host name resolved to an id.
        // With only one element, no connection is made but access is still applied.
        String relHostGroup = SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup");
        String hostType = SimulationUtil.getSchemaProperty(context, "type_SimulationHost");
        DomainObject group = new DomainObject(args[0]);
        Map result = new HashMap();
        for (int i = 1; i < args.length; i++) {
            DomainObject host = new DomainObject(SimulationUtil.getIdFromName(context, args[i], hostType, "*"));
            // Connects the host as the from side and the group as the to side, matching the
            // direction the other queries expect. The map is keyed by the host name given in args,
            // so a repeated name overwrites the earlier entry.
            result.put(args[i], com.matrixone.apps.domain.DomainRelationship.connect(context, host, relHostGroup, group).getName());
        }
        // Access is applied after all connections are made, so every newly connected host receives
        // the group's access entries.
        applyAccess(context, args[0]);
        return result;
    }

    /**
     * Program form: disconnects the hosts named in args from their host groups.
     */
    public static void disconnectHostsFromGroup(Context context, String[] args) throws Exception {
        // Every element of args is a host name, and no group id is passed, so each host is
        // detached from all groups it is connected to through this relationship.
        String relHostGroup = SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup");
        String hostType = SimulationUtil.getSchemaProperty(context, "type_SimulationHost");
        for (String hostName : args) {
            DomainObject host = new DomainObject(SimulationUtil.getIdFromName(context, hostName, hostType, "*"));
            // Expanding in the from direction from the host finds its groups, and the relationship
            // select id[connection] gives the id of each connection to remove.
            MapList groups = host.getRelatedObjects(context, relHostGroup, "*", new StringList(SELECT_ID), new StringList("id[connection]"),
                    false, true, (short) 1, null, null, 0);
            for (int i = 0; i < groups.size(); i++) {
                // Each connection is removed by its relationship id, so a host linked to several
                // groups loses all of those links.
                com.matrixone.apps.domain.DomainRelationship.disconnect(context, (String) ((Map) groups.get(i)).get("id[connection]"));
            }
        }
    }
}
