package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaexe.common.SMAExeXmlStationInfoValue;
import com.lanvebex.smaexe.common.SMAExeXmlStationInfoValues;
import com.lanvebex.smaexe.common.SMAExeXmlWorkItemInfoValue;
import com.lanvebex.smaexe.common.SMAExeXmlWorkItemInfoValues;
import com.lanvebex.smaexe.plm.services.SMAExePlmServices;
import com.lanvebex.smaslm.common.SMAExeCOSConfiguration;
import com.lanvebex.smaslm.common.util.MessageServices;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jdom.Attribute;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.util.StringList;
import matrix.util.StringResource;

public class SimulationHost extends DomainObject implements SimulationConstants {


	/**
	 * Constructor.
	 */
	public SimulationHost() {
		super();
	}

	/**
	 * Constructor.
	 * @param String objectId the Host Id
	 * @exception FrameworkException if the operation fails
	 */
	public SimulationHost(String objectId) throws FrameworkException {
		super();
		super.setId(objectId);
		
	}

	/**
	 * Gtes the GeneralInfor Element
	 * @param context the user context
	 * @return the GeneralInfo as JDOM Element
	 * @throws FrameworkException
	 */
	public Element getGeneralInfo(Context context) throws FrameworkException{
		Element definitionRoot = null;
		
		XmlDescriptor xml = new XmlDescriptor(context, super.getId(context));
		Element root = xml.getRootElement();
		
		if(root!=null){
			definitionRoot = root.getChild("GeneralInfo");
		}
		
		return definitionRoot;
	}

	/**
	 * Gets the shell command to be used
	 * @param context the user context
	 * @return The start command
	 * @throws FrameworkException
	 */
	public String getStartCmd(Context context) throws FrameworkException{
		String startCmd = "";

		XmlDescriptor xml = new XmlDescriptor(context, super.getId(context));
		Element root = xml.getRootElement();
		
		if(root!=null){
			Element definitionRoot = root.getChild("GeneralInfo");
			if(definitionRoot!=null){
				startCmd = definitionRoot.getAttributeValue("ExecutionStartCmd");
			}
		}
		return startCmd;
	}

	/**
	 * Gets the Execution Engine Directory
	 * @param context the user context
	 * @return the Execution Engine Directory
	 * @throws FrameworkException
	 */
	public String getExecutionDir(Context context) throws FrameworkException{
		String executionDir = "";

		XmlDescriptor xml = new XmlDescriptor(context, super.getId(context));
		Element root = xml.getRootElement();
		
		if(root!=null){
			Element definitionRoot = root.getChild("GeneralInfo");
			if(definitionRoot!=null){
				executionDir = definitionRoot.getAttributeValue("ExecutionEngineDirectory");
			}
		}
		return executionDir;
	}

	/**
	 * Gets the Execution Engine Base Directory
	 * @param context the user context
	 * @return the Execution Engine Base Directory
	 * @throws FrameworkException
	 */
	public String getBaseDir(Context context) throws FrameworkException{
		String baseDir = "";

		XmlDescriptor xml = new XmlDescriptor(context, super.getId(context));
		Element root = xml.getRootElement();
		
		if(root!=null){
			Element definitionRoot = root.getChild("GeneralInfo");
			if(definitionRoot!=null){
				baseDir = definitionRoot.getAttributeValue("BaseDirectory");
			}
		}

		if(baseDir==null)
			baseDir = "";
		
		return baseDir;
	}

	/**
	 * Gets the Execution Engine Staging Directory
	 * @param context the user context
	 * @return the Execution Engine Staging Directory
	 * @throws FrameworkException
	 */
	public String getStageDir(Context context) throws FrameworkException{
		String baseDir = "";

		XmlDescriptor xml = new XmlDescriptor(context, super.getId(context));
		Element root = xml.getRootElement();
		
		if(root!=null){
			Element definitionRoot = root.getChild("GeneralInfo");
			if(definitionRoot!=null){
				baseDir = definitionRoot.getAttributeValue("StagingDirectory");
			}
		}
		return baseDir;
	}

	/**
	 * Gets the SSH Command Path
	 * @param context the user context
	 * @return the SSH command  full path 
	 * @throws FrameworkException
	 */
	public String getSshCommand(Context context) throws FrameworkException{
		String sshCommand = "";

		XmlDescriptor xml = new XmlDescriptor(context, super.getId(context));
		Element root = xml.getRootElement();
		
		if(root!=null){
			Element definitionRoot = root.getChild("GeneralInfo");
			if(definitionRoot!=null){
			sshCommand = definitionRoot.getAttributeValue("SSHCommand");
			}
		}
		return sshCommand;
	}
/**
 * Returns the map of all execution host objects (Business objects) in the data base
 * @param context The user context
 * @return The map (Attributes and value) of host objects 
 * @throws Exception
 */
	public static MapList getAllHosts(Context context) throws Exception {

		StringList busList = new StringList(5);
		String attHostOS = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem") + "]";
		String attHostPlatform = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform") + "]";
		busList.add(DomainObject.SELECT_NAME);
		busList.add(DomainObject.SELECT_ID);
		busList.add(DomainObject.SELECT_DESCRIPTION);
		busList.add(attHostOS);
		busList.add(attHostPlatform);
		MapList allHosts = DomainObject.findObjects(context, SimulationUtil.getSchemaProperty(context, "type_SimulationHost"), "*", "*", "*", null, "", true, busList);
		return allHosts;
	}

	/**
	 * Gets the Execution Host Id for a given host name
	 * @param context The user context
	 * @param hostName The Execution host name
	 * @return The host object Id
	 * @throws Exception
	 */
	public static String getHostIdFromName(Context context, String hostName) throws Exception {
		hostName = addServerToHostName(context, hostName);
		String hostId = SimulationUtil.getIdFromName(context, hostName, SimulationUtil.getSchemaProperty(context, "type_SimulationHost"), "*");
		return hostId;
	}

	/**
	 * Gets the first existing build in host in the database
	 * @param context The user context
	 * @return The Host Information
	 * @throws Exception
	 */
	public static HashMap getDefaultHost(Context context) throws Exception {
		StringList selectables = new StringList(3);
		selectables.add(DomainObject.SELECT_ID);
		selectables.add(DomainObject.SELECT_NAME);
		selectables.add(DomainObject.SELECT_CURRENT);

		String hostType = SimulationUtil.getSchemaProperty(context, "type_SimulationHost");

		MapList hostList = DomainObject.findObjects(context, hostType, "*", "*", "*", null, "", true, selectables);
		Iterator iHosts = hostList.iterator();
		while (iHosts.hasNext()) {
			Map hostMap = (Map) iHosts.next();
			String current = (String) hostMap.get(DomainObject.SELECT_CURRENT);
			// Inactive hosts are dropped, so the first active host is the default; with none an
			// empty map is returned.
			if (current.equalsIgnoreCase("Inactive")) {
				iHosts.remove();
			}
		}
		HashMap map = new HashMap();
		if (hostList.size()>0) {
			Map hostMap = (Map) hostList.get(0);
			String hostName = (String) hostMap.get(DomainObject.SELECT_NAME);
			map.put("id", (String) hostMap.get(DomainObject.SELECT_ID));
			map.put("name", hostName);
		}
		return map;
	}

	/**
	 * Creates a new Execution Host object from Execution Host creation panel
	 * @param context The user context
	 * @param args the argument passed from the form
	 * @param hostType The Execution Host Type name
	 * @param fieldMap the form fields to store in the host definition
	 * @return the map with the new object id and relationship id
	 * @throws Exception
	 */
	public static Map postCreate(Context context, String[] args, String hostType, HashMap<String, String> fieldMap)
			throws Exception {
		// Program map comming from the cmp mechanism
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		HashMap hashParameters = (HashMap) programMap.get("paramMap");
		Map results = new HashMap(1);
		// Get the object ID given by the CMP creation mechanism
		String objectId = (String) hashParameters.get("objectId");
		String hostName = (String) hashParameters.get("Name");
		String realHostName = addServerToHostName(context, hostName);
		
		Document hostDefinition = new Document();
		Element rootElement = new Element(hostType);
		hostDefinition.setRootElement(rootElement);

		Element generalInfoElem = new Element("GeneralInfo");
		// get number of processors, for the maxParallel
		String maxParallel = fieldMap.get("concurrency");
		// When no concurrency is given, default to twice the processor count of this JVM's
		// machine, at least 1, and write it back so processFieldMap stores it.
		if (null == maxParallel || maxParallel.isEmpty()) {

			int max = 2;
			{
				try {
					max = 2 * Runtime.getRuntime().availableProcessors();
					// Guards a zero processor count; 2 stays the value if the runtime query
					// throws.
					if (max < 1) max = 1;
				} catch (Throwable t) {
				}
			}
			maxParallel = Integer.toString(max);
			fieldMap.put("concurrency", maxParallel);
		}

		// Other texts added to the form are treated as attributes for the GeneralInfo XML element
		processFieldMap(context, fieldMap, objectId, rootElement, generalInfoElem);

		rootElement.addContent(generalInfoElem);
		// The definition is saved under the creation-time name; a "@@server" rename happens
		// afterwards.
		XmlTableUtil.setDocument(context, objectId, "attribute_Definition", hostDefinition);
		Map packedAnswers = SimulationUIUtil.connectWithVaultedObject(context, programMap);

		String relId = (String) packedAnswers.get("relId");

		results.put("objectId", objectId);
		results.put("relId", relId);

		// check to see if we should change the name
		if (! realHostName.equals(hostName)){
			try{
				// The transaction is opened here but only aborted on failure; commit is left to
				// the caller's transaction handling.
				ContextUtil.startTransaction(context, true);
				StringBuilder command = new StringBuilder();
				command.append("mod bus $1 name $2 ");
				MqlUtil.mqlCommand(context, command.toString(), true, objectId, realHostName );
			}
			catch (Exception e){
				ContextUtil.abortTransaction(context);
				throw e;
			}
		}

		return results;
	}

	/**
	 * Checks if the given string contains any of the characters defined for type names in Matrix Administrative command
	 * @param context The user context
	 * @param name The variable to check
	 * @return An error if is the case
	 * @throws Exception
	 */
	public static String checkHostBadChars(Context context, String name) throws Exception {

		String badChars = FrameworkProperties.getProperty(context, "emxFramework.Javascript.NameBadChars");
		// drop single escaping backslashes, keep the escaped backslashes
		badChars = badChars.replace("\\\\", "xx");
		badChars = badChars.replace("\\", "");
		badChars = badChars.replace("xx", "\\\\");
		
		// The property is a space-separated list; only the first character of each entry is
		// tested.
		String[] badCharList = badChars.split(" ");
		
		if (name != null) {
			// Names longer than 127 characters are rejected before any other check.
			if (name.length() > 127) {
				return SimulationUtil.getI18NString(context, "Error.Host.NameTooLong");
			} else {
				// Host name can not be a number
				try {
					Integer.parseInt(name);
					return SimulationUtil.getI18NString(context, "Error.Host.NameIsNum");
				} catch (Exception ex) {
					// do nothing
				}
				try {
					Double.parseDouble(name);
					return SimulationUtil.getI18NString(context, "Error.Host.NameIsNum");
				} catch (Exception ex) {
					// do nothing
				}
			}

		}
		
		// A single quote is always rejected in addition to the configured characters.
		boolean ok = name.indexOf('\'') < 0;
		for (int i = 0; ok && (i < badCharList.length); i++) {
			ok = name.indexOf(badCharList[i].charAt(0)) < 0;
		}
		if (!ok) {
			StringBuffer e=new StringBuffer(64);
			e.append(SimulationUtil.getI18NString(context, "Error.Host.BadChars"));
			e.append(badChars);
			e.append(" '");
			return e.toString();
		}
		return null;
	}

	/**
	 * Registers a new COS server configuration
	 * @param context The user context
	 * @param fieldMap the fields passed from the form
	 * @return always null
	 * @throws Exception
	 */
	public static Map registerServer(Context context, Map fieldMap)
			throws Exception {
		
		Map valueMap = null;

		String appName = (String) fieldMap.get("Name");

		// The server with the global EED id cannot be registered through this form.
		if(SMAExePlmServices.getEEDId().equals(appName)){
			
			String m="" ;
			m=SimulationUtil.getI18NString(context, "smaSimulationCentral.COSServer.RegisterGlobal");
			throw new IllegalArgumentException(m);
		}

		String appDefaultWS    = (String)fieldMap.get("COSWebServiceUri");
		String appDefaultProxy = "";
		String appServantUri   = (String)fieldMap.get("ServantUri");
		String appEedUri	   = (String)fieldMap.get("COSServerUri");
		String appEedPublicKey = (String)fieldMap.get("COSServerPublicKey");
		String protocol   = (String)fieldMap.get("Method");
		String hostName = (String)fieldMap.get("Domain");
		String hostPort = (String)fieldMap.get("Port");
		
		// Only a space after the first character is rejected; a leading space passes this check.
		if (appName.indexOf(" ")>0 ){
			String m="" ;
			m=SimulationUtil.getI18NString(context, "smaSimulationCentral.COSServer.BadName");
			throw new IllegalArgumentException(m);
		}
		
		// check to see if URL is valid 
		
		String appDefaultURL = protocol + "://" + hostName + ":" + hostPort+"/"+appDefaultWS;
		
		if (appServantUri == null){
			appServantUri = "";
		}
		
		if (appEedUri == null){
			appEedUri = "";
		}
		
		if(appEedPublicKey == null) {
			appEedPublicKey = "";
		}
		
		if (appDefaultWS == null){
			appDefaultWS = "";
		}

		// Always true, since the literal "://" is part of the string; the URL is always validated.
		if (appDefaultURL.length()>0){
			try {
				new URL(appDefaultURL);
			} catch(Exception e){
				String m="" ;
				m=SimulationUtil.getI18NString(context, "Error.URL.MalFormed");
				throw new IllegalArgumentException(StringResource.format(m,"P1",appDefaultURL));
			}
		}

		SMAExeCOSConfiguration cosConfiguration = new SMAExeCOSConfiguration();
		
		cosConfiguration.setId(appName);
		cosConfiguration.setEedUrl(appDefaultURL);
		cosConfiguration.setEedwsUri(appDefaultWS);
		cosConfiguration.setServantUri(appServantUri);
		cosConfiguration.setEedUri(appEedUri);
		cosConfiguration.setProxyServerUrl(appDefaultProxy);
		cosConfiguration.setEedPublicKey(appEedPublicKey);
		
		SMAExePlmServices.registerServer(context, cosConfiguration.toString());

		return valueMap;
	}


	/**
     * This method is used to process the data input in the form.
     * @param context the eMatrix context
     * @param fieldMap the form fields
     * @param parentObjectId
	 * @param rootElement
	 * @param generalInfoElem
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public static void processFieldMap(Context context,
    		HashMap<String, String> fieldMap, String parentObjectId, Element rootElement,
			Element generalInfoElem) throws Exception {

		// Does nothing unless every argument is present and the parent id is non-empty.
		if (rootElement != null && generalInfoElem != null && parentObjectId != null && !parentObjectId.isEmpty() && fieldMap != null) {
			String attHostOS = SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem");
			// Fill the General Info element
			for (String property : fieldMap.keySet()) {
				String value = fieldMap.get(property);
				// "os" goes to the object attribute and "properties" to root children; every other
				// field becomes a GeneralInfo attribute.
				if ("os".equalsIgnoreCase(property)) {
					// object property
					(new DomainObject(parentObjectId)).setAttributeValue(context, attHostOS, value);
				} else if("properties".equalsIgnoreCase(property)) {
					// Replaces any previous "properties" text element so it is not duplicated.
					rootElement.removeChild("properties");
					Element propListNode = new Element("properties");
					// "properties" element is just the string in text form
					propListNode.setText(value);
					rootElement.addContent(propListNode);
					Element pprops = processProps(context, value, rootElement);
					DomainObject obj = new DomainObject(parentObjectId);
					// Only host groups push their property list down to member hosts.
					if (obj.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_SimulationHostGroup"))){
						SimulationHostGroup.addPropsToHost(context,parentObjectId, pprops, propListNode);
					}
				} else {
					generalInfoElem.setAttribute(property, value);
				}
			}
		    // Any edit through the form marks the definition as not synced with the server.
		    generalInfoElem.setAttribute("synced", "false");
		}
    }



	/**
	 * Removes a registered COS server
	 * @param context The user context
	 * @param serverName The name to be removed
	 * @throws Exception
	 */
	public static void removeServer(Context context, String serverName) throws Exception  {

		SMAExePlmServices.removeServer(context, serverName);
	}

	/**
     * This method is used to process the <b>properties</b> input, which is in text form.
     * On error, it throws an IllegalArgumentException.
     * @param context the eMatrix context
     * @param props the properties text
     * @param rootElement the root element
     * @return the PropertyList element
     */
    private static Element processProps(Context context, String props, Element rootElement)
 throws Exception
    {
		// Replaces any previous PropertyList, so it always reflects the latest text.
		rootElement.removeChild("PropertyList");

		Element propListNode = new Element("PropertyList");
		rootElement.addContent(propListNode);

		if (null != props && props.length() > 0) {
			// Strips carriage returns so CRLF input splits into the same lines.
			props = props.replaceAll("\r", ""); // remove extra returns on some OS's

			String pairs[] = props.split("\n");

			for (String pair : pairs) {
				// Each line must be exactly name=value; an empty line, a line without '=' or a
				// value containing '=' throws. Trailing empty lines are dropped by split.
				String propArr[] = pair.split("=");
				if (propArr.length != 2) {
					String m="" ;
					m=SimulationUtil.getI18NString(context, "smaSimulationCentral.HostGroup.BadProp");
					throw new IllegalArgumentException(m);
				}
				Element propElem = new Element("Property");
				propElem.setAttribute("name",propArr[0].trim());
				propElem.setAttribute("value",propArr[1].trim());
				propListNode.addContent(propElem);

			}
		}
		return propListNode;
	}

	/**
	 * Gets the XML for an execution host
	 * @param context The user context
	 * @param hostIdString the Execution Host id (ids separated by "," for a list)
	 * @return the XML string corresponding to the host in  raw form (no executions)
	 * @throws Exception if the operation fails
	 */
    @SuppressWarnings("unchecked")
	public static String getHostXml(Context context, String hostIdString) throws Exception {

		String attHostOS = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem") + "]";
		String attHostPlatform = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform") + "]";


		Document xmlDoc = XmlTableUtil.createDocument("ROOT");
		Element rootElement = new Element("ROOT");

		Element stationListElem = new Element("StationList");

		List<String> contexts = new ArrayList<String>();
		// An empty id string yields an empty station list.
		if (hostIdString.length() > 0) {
			contexts = Arrays.asList(hostIdString.split(","));
		}

		for (String hostId : contexts) {
			Document doc = XmlTableUtil.getDocument(context, hostId, "attribute_Definition");
			StringList selectables = new StringList(5);
			selectables.addElement(DomainObject.SELECT_NAME);
			selectables.add(DomainObject.SELECT_DESCRIPTION);
			selectables.add(DomainObject.SELECT_VAULT);
			selectables.add(attHostOS);
			selectables.add(attHostPlatform);
			DomainObject hostObj = new SimulationHost(hostId);
			Map hostMap = hostObj.getInfo(context, selectables);

			Element generalInfoElem = XmlTableUtil.getTable(doc, "GeneralInfo");
			if(generalInfoElem == null) {
				String m="" ;
				m=SimulationUtil.getI18NString(context, "smaSimulation.Host.ExportMissingInfo");
			    m= StringResource.format (m,"P1", (String)hostMap.get(DomainObject.SELECT_NAME));
			    throw new Exception(m);
			}
			String execDir = generalInfoElem.getAttributeValue("ExecutionEngineDirectory");
			String baseDir = generalInfoElem.getAttributeValue("BaseDirectory");
			String stageDir = generalInfoElem.getAttributeValue("StagingDirectory");
			// The staging directory is exported relative to the base directory, e.g. base "/data"
			// and stage "/data/stage" give "/stage". Every occurrence of the base text is removed,
			// not only a prefix.
			stageDir = stageDir.replace(baseDir, "");
			String sshCmd = generalInfoElem.getAttributeValue("SSHCommand");
			String serviceUrl = generalInfoElem.getAttributeValue("ServiceUrl");
			String mcsUrl = generalInfoElem.getAttributeValue("McsUrl");
			String modelName = generalInfoElem.getAttributeValue("ModelName");
			String modelVersion = generalInfoElem.getAttributeValue("ModelVersion");

			Element stationElem = new Element("Station");
			stationElem.setAttribute("MachineName",(String)hostMap.get(DomainObject.SELECT_NAME));
			stationElem.setAttribute("ExecutionEngineDirectory", execDir);
			stationElem.setAttribute("BaseDirectory", baseDir);
			stationElem.setAttribute("StagingDirectory", stageDir);
			stationElem.setAttribute("SSHCommand", sshCmd);
			stationElem.setAttribute("platform",(String)hostMap.get(attHostPlatform));
			stationElem.setAttribute("operatingSystem",(String) hostMap.get(attHostOS));
			stationElem.setAttribute("description", (String) hostMap.get(DomainObject.SELECT_DESCRIPTION));
			stationElem.setAttribute("Vault",(String) hostMap.get(DomainObject.SELECT_VAULT));

			if (serviceUrl != null) {
				stationElem.setAttribute("ServiceUrl", serviceUrl);
			}

			if (mcsUrl != null) {
				stationElem.setAttribute("McsUrl", mcsUrl);
			}

			if (modelName != null) {
				stationElem.setAttribute("ModelName", modelName);
			}

			if (modelVersion != null) {
				stationElem.setAttribute("ModelVersion", modelVersion);
			}

			Element appDefListElements = XmlTableUtil.getTable(doc, "ApplicationList");
			if(appDefListElements != null){
				Element addElem = new Element("Add");
				// The application list is cloned because a JDOM element can have only one parent.
				addElem.addContent((Element)(appDefListElements.clone()));
				stationElem.addContent(addElem);
			}
			stationListElem.addContent(stationElem);
		}
		rootElement.addContent(stationListElem);
		xmlDoc.setRootElement(rootElement);
		String xmlString = XMLUtil.toIndentedXML(xmlDoc, (String) null);
		// Collapses blank lines repeatedly until none remain. The CRLF pass then removes "\n\r\n"
		// entirely, joining those lines.
		while (xmlString.indexOf("\n\n") != -1) {
			xmlString = xmlString.replaceAll("\n\n", "\n");
		}
		while (xmlString.indexOf("\r\n\r\n") != -1) {
			xmlString = xmlString.replaceAll("\r\n\r\n", "\r\n");
		}
		while (xmlString.indexOf("\n\r\n") != -1) {
			xmlString = xmlString.replaceAll("\n\r\n", "");
		}
		return xmlString;
	}

	/**
	 * Creates the ServerData XML for the given Execution Application Information
	 * @param context The user context
	 * @param aServerData the application ServerData element
	 * @param appName the application name
	 * @param appVersion the application version
	 * @return the ServerData XML string, empty if there is no ServerData element
	 * @throws Exception if the operation fails
	 */
	public static String createFiperDataString(Context context, Element aServerData, String appName, String appVersion)
			throws Exception {

		String result = "";
		if(aServerData!=null){
			String station = aServerData.getAttributeValue("Station");
			String os = aServerData.getAttributeValue("OS");
			String osname = aServerData.getAttributeValue("OSName");
			String osarch = aServerData.getAttributeValue("OSArch");
			String osver = aServerData.getAttributeValue("OSVer");
			String others = aServerData.getAttributeValue("Others");
			String maxTime = aServerData.getAttributeValue("MaxTime");
			String logStdOut = aServerData.getAttributeValue("LogStdOut");
			String logStdErr = aServerData.getAttributeValue("LogStdErr");
			String logLevel = aServerData.getAttributeValue("LogLevel");
			String returnCodes = aServerData.getAttributeValue("ReturnCodes");

			Document xmlDoc = XmlTableUtil.createDocument("ROOT");
			Element serverDataElem = new Element("ServerData");
			xmlDoc.setRootElement(serverDataElem);
			if (station != null) {
				// Descriptive attributes are trimmed; MaxTime, ReturnCodes and the log settings
				// are copied as-is.
				serverDataElem.setAttribute("Station", station.trim());
			}
			if (os != null) {
				serverDataElem.setAttribute("OS", os.trim());
			}
			if (osname != null) {
				serverDataElem.setAttribute("OSName", osname.trim());
			}
			if (osarch != null) {
				serverDataElem.setAttribute("OSArch", osarch.trim());
			}
			if (osver != null) {
				serverDataElem.setAttribute("OSVer", osver.trim());
			}
			if (others != null) {
				serverDataElem.setAttribute("Others", others.trim());
			}
			if (maxTime != null) {
				serverDataElem.setAttribute("MaxTime", maxTime);
			}
			// Log settings are copied only when non-empty; the other attributes are copied when
			// present, even if empty.
			if (logStdOut != null && logStdOut.length() > 0) {
				serverDataElem.setAttribute("LogStdOut", logStdOut);
			}
			if (logStdErr != null && logStdErr.length() > 0) {
				serverDataElem.setAttribute("LogStdErr", logStdErr);
			}
			if (logLevel != null && logLevel.length() > 0) {
				serverDataElem.setAttribute("LogLevel", logLevel);
			}
			if (returnCodes != null) {
				serverDataElem.setAttribute("ReturnCodes", returnCodes);
			}

			result = XMLUtil.toXML(xmlDoc);
		}
		return result;
	}

	/**
	 * Gets the eed URL and ticket for the requested connection
	 * @param context The user context
	 * @param m1Ids the arguments, the first one being the server id
	 * @return The HasMap containing the URL and the ticket
	 * @throws Exception if the operation fails
	 */
	public static HashMap<String, String> getEEDData(Context context, String[] m1Ids)
	throws Exception {


		String serverId = "";
		// Only the first element is used, as the server id; with none the default server is used.
		if (null != m1Ids && m1Ids.length > 0)
			serverId = m1Ids[0];

		HashMap<String, String> eedData = getEEDData(context, new ArrayList<String>(),new ArrayList<String>(),serverId);
		return eedData;
	}

		/**
		 * Gets the eed URL and ticket for the requested connection
		 * @param context The user context
		 * @param m1Ids An array of M1 Ids
		 * @param m1Values An array of M1 values, same size as array of Ids
		 * @return The HasMap containing the URL and the ticket
		 * @throws Exception if the operation fails
		 */
		public static HashMap<String, String> getEEDData(Context context, List<String> m1Ids, List<String>m1Values)
		throws Exception {

			HashMap<String, String> eedData = getEEDData(context, m1Ids,m1Values,"");
			return eedData;
		}

	/**
	 * Gets the eed URL and ticket for the requested connection
	 * @param context The user context
	 * @param m1Ids An array of M1 Ids
	 * @param m1Values An array of M1 values, same size as array of Ids
	 * @param serverId the COS server
	 * @return The HasMap containing the URL and the ticket
	 * @throws Exception if the operation fails
	 */
	public static HashMap<String, String> getEEDData(Context context, List<String> m1Ids, List<String>m1Values, String serverId)
			throws Exception {

		HashMap<String, String> fiperData = new HashMap<String, String>();
		String ticket = "";

		fiperData.put("eedURL",SMAExePlmServices.getCOSUrl(context, serverId));
		String[] ids = new String[0];
		String[] values = new String[0];
		// M1 ids are passed only when both lists are non-empty and of equal size; otherwise the
		// ticket is requested with no ids.
		if (m1Ids != null && m1Values != null && m1Ids.size() > 0 && m1Ids.size() == m1Values.size()) {
			ids = new String[m1Ids.size()];
			values = new String[m1Ids.size()];
			for (int i = 0; i < m1Ids.size(); i++) {
				ids[i] = m1Ids.get(i);
				values[i] = m1Values.get(i);
			}
		}
		ticket = SMAExePlmServices.getTicketUsingM1Ids(ids,values, context, serverId);

		fiperData.put("ticket",ticket);
		return fiperData;
	}

	/**
	 * Gets the eed informations for the COS server
	 * @param context The user context
	 * @param serverId Name of the server
	 * @return The HashMap containing the server configuration values
	 * @throws Exception if the operation fails
	 */
	public static HashMap<String, String> getEEDInfoMap(Context context, String serverId) throws Exception {

		HashMap<String, String> eedInfo = new HashMap<String, String>();


		String proxy="";
		String uri="";
		String wsUri="";
		String servantUri="";
		String eedUrl="";
		String eedId="";
		String eedPublicKey = "";

		SMAExeCOSConfiguration cosConfiguration = SMAExePlmServices.getServerConfig(context,serverId);
		if (cosConfiguration!=null){
			proxy = cosConfiguration.getProxyServerUrl();
			uri = cosConfiguration.getEedUri();
			wsUri = cosConfiguration.getEedwsUri();
			servantUri = cosConfiguration.getServantUri();
			eedUrl = cosConfiguration.getEedUrl();
			eedId = cosConfiguration.getId();
			eedPublicKey = cosConfiguration.getEedPublicKey();
		}

		// Every value is non-null in the result; a missing configuration gives all-empty strings.
		if (null==proxy) proxy="";
		if (null==uri) uri="";
		if (null==wsUri) wsUri="";
		if (null==servantUri) servantUri="";
		if (null==eedUrl) eedUrl="";
		if (null==eedId) eedId="";
		if (null==eedPublicKey) eedPublicKey="";

		// Falls back to the COS URL when the configuration has no EED URL.
		if (eedUrl.length() == 0 && cosConfiguration != null) {
			eedUrl = cosConfiguration.getCosUrl();
		}

		eedInfo.put("proxyserver",proxy);
		eedInfo.put("eedURI",uri);
		eedInfo.put("eedWsURI",wsUri);
		eedInfo.put("servantURI",servantUri);
		eedInfo.put("eedWsURL",eedUrl);
		eedInfo.put("eedID",eedId);
		eedInfo.put("eedPublicKey",eedPublicKey);

		return eedInfo;
	}

	/**
	 * get the list of definied COS servers in the PLM database
	 * @param context The user context
	 * @param params not used
	 * @return the list of server names
	 */
	public static MapList getCosServerList(Context context, Map<String,String> params) {
		MapList serverList2 = new MapList();

		List<String> ids = (List<String>) (List) SMAExePlmServices.getServerIds(context);

		for (String id : ids) {

			HashMap<String,String> lineHash = new HashMap<String,String>();
			StringBuilder link = new StringBuilder();
			// The id is escaped for the JavaScript call and for the HTML link text.
			link.append("<a href=\"JavaScript:emxTableColumnLinkClick('../simulationcentral/smaCosServerGetData.jsp?");
			link.append("objectAction=COSServerEdit&amp;PrinterFriendly=false");
			link.append("&amp;HelpMarker=SMACOSServer_Details&amp;Export=false");
			link.append("&amp;suiteKey=SimulationCentral&amp;serverName="+encodeScriptString(id));
			link.append("', '', '', 'false', 'content', '', '" + encodeScriptString(id) + "', 'false')\" class=\"object\">");
			link.append(encodeHtmlText(id));
			link.append("</a>");

			lineHash.put("Name", link.toString());
			lineHash.put("id", id);
			lineHash.put("objectId", id);
			// Overwrites the "id" put two lines above with id|id.
			lineHash.put("id", id + "|" + id);
			serverList2.add(lineHash);
		}

		return serverList2;
	}

	/**
	 * Gets the list of HOSTS from the database as well as for the active rull
	 * @param context The user context
	 * @param params the list of "stationData" expressed as XML
	 * @return The list of all hosts with various attributes
	 * @throws Exception
	 */
	public static MapList getStationList(Context context, Map<String,String> params) throws Exception{

		MapList serverList = new MapList();
		List<String> stationsProcessed = new ArrayList<String>();

		String attHostOS = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem") + "]";
		String attHostPlatform = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform") + "]";

		String stationDataInput = params.get("stationData");

		Collection<SMAExeXmlStationInfoValue> eedStations = null;
		try {
			if (null != stationDataInput && stationDataInput.length() > 0) {
				// undo the escaping used to pass the XML through the page

				stationDataInput = stationDataInput.replace("&*LT*&", "<");
				stationDataInput = stationDataInput.replace("&*GT*&", ">");
				stationDataInput = stationDataInput.replace("$$$$****", "'");
				stationDataInput = stationDataInput.replace("\"", "'");
				stationDataInput = stationDataInput.replace("%%%%####", "\"");
				stationDataInput = stationDataInput.replace("*+*", "%");
				// All ampersands are escaped last so that bare '&' in values parse; any entity
				// already in the text is double-escaped.
				stationDataInput = stationDataInput.replaceAll("&", "&amp;");
			}
			eedStations = (Collection<SMAExeXmlStationInfoValue>) (Collection) SMAExeXmlStationInfoValues.fromXml(stationDataInput).getStations();
		} catch (Exception e) {
			// Unparsable or empty station data falls back to an empty station list, so only
			// database hosts are listed.
			eedStations = (Collection<SMAExeXmlStationInfoValue>) (Collection) SMAExeXmlStationInfoValues.fromXml("").getStations();
		}

		HashMap<String, String> eedStationsMap = new HashMap<String, String>();
		HashMap<String, String> eedStationsInUseMap = new HashMap<String, String>();
		for (SMAExeXmlStationInfoValue station : eedStations) {

			String name = station.getName();
			if(name!=null && name.length()>0){
				String status = station.getStatus();
				SMAExeXmlStationInfoValue.GeneralInfo ginfo = station.getGeneralInfo();
				int usageCount = ginfo.getUseCount();
				if (null!=status && status.length()>0) eedStationsMap.put(name, status);
				// A negative use count is treated as absent and not recorded.
				if (usageCount>=0) eedStationsInUseMap.put(name, Integer.toString(usageCount));
			}
		}

		String appName = getCosServerName(context, "");

		MapList allHosts = getAllHosts(context);
		for (Iterator<?> i = allHosts.iterator(); i.hasNext();) {
			Map<?,?> host = (Map<?,?>) i.next();
			String execHostName = (String) host.get(DomainObject.SELECT_NAME);
			String execHostId = (String) host.get(DomainObject.SELECT_ID);

			if (null == execHostId || execHostId.length() == 0 || null == execHostName || execHostName.length() == 0) continue;

			//Check App Name (Station Name @@ Application Name
			String[] tempTokens = execHostName.split("@@");

			String eedStationName = null;
			String eedAppName = "";
			if (tempTokens.length > 1)
				eedAppName = tempTokens[1];
			eedStationName = tempTokens[0];

			// Name is differentiated by the Appname
			if (!eedAppName.equals(appName)) continue;

			Element definitionRoot = null;

			Document doc = XmlTableUtil.getDocument(context, execHostId, "attribute_Definition");
			definitionRoot = doc.getRootElement();
			if(definitionRoot != null){
				SMAExeXmlStationInfoValue station = SMAExeXmlStationInfoValue.fromXML(XMLUtil.toXML(definitionRoot));
				station.setName(eedStationName);
				String tmp = (String)host.get(DomainObject.SELECT_DESCRIPTION);
				if (null!=tmp && tmp.length()>0)
					station.setDescription(tmp);

				tmp = (String) host.get(attHostOS);
				if (null!=tmp && tmp.length()>0)
					station.getGeneralInfo().setOs(tmp);

				tmp = (String) host.get(attHostPlatform);
				if (null!=tmp && tmp.length()>0)
					station.getGeneralInfo().setOsName(tmp);

				Element generalInfoElem = definitionRoot.getChild("GeneralInfo");
				if(generalInfoElem != null){
					// Status reported by the server wins; the status stored in the definition is
					// used only when the server reports none.
					String eedStatus = (null != eedStationsMap)?eedStationsMap.get(eedStationName):null;
					if(null == eedStatus || (eedStatus.length() == 0)){
						eedStatus = generalInfoElem.getAttributeValue("status");
					}

					if (null!=eedStatus && eedStatus.length()>0)
						station.setStatus(eedStatus);

					String inUse = (String) eedStationsInUseMap.get(eedStationName);
					if (inUse!=null) {
						// count of job running on host
						station.getGeneralInfo().setUseCount(Integer.parseInt(inUse));
					}
				}
				processStation( context,  eedStationName, station, execHostId, serverList);
				stationsProcessed.add(eedStationName);
			}
		}

		// some hosts are not created in Smaexe but they do exist in execution engine
		// read them from the xml
		for (Iterator<SMAExeXmlStationInfoValue> i = eedStations.iterator(); i.hasNext();) {
			SMAExeXmlStationInfoValue station = i.next();
			String eedStationName = station.getName();

			if(eedStationName==null || stationsProcessed.contains(eedStationName)) continue;

			SMAExeXmlStationInfoValue.GeneralInfo generalInfo = station.getGeneralInfo();
			// Group stations (DRM mode fiperGrp, LsfGrp or Lsf) and stations whose source is ADMIN
			// are skipped.
			if (generalInfo != null && (("fiperGrp".equalsIgnoreCase(generalInfo.getDrmMode())
					|| "LsfGrp".equalsIgnoreCase(generalInfo.getDrmMode())
					|| "Lsf".equalsIgnoreCase(generalInfo.getDrmMode()))
					|| "ADMIN".equalsIgnoreCase(station.getSource()))) {
				// group stations and stations from the admin source are not listed
				continue;
			}

			// don't modify, don't have path to disk.
			processStation( context,  eedStationName, station, "", serverList);
		}

		return serverList;
	}

/**
 * treats the line of the station list
 * @param context the user context
 * @param eedStationName the name of the station
 * @param station host information
 * @param execHostId the host id
 * @param serverList the map list for the results
 * @throws Exception in case of problems
 */
	private static void processStation(Context context, String eedStationName, SMAExeXmlStationInfoValue station, String execHostId,
			MapList serverList) throws Exception {
		HashMap<String, String> lineHash = new HashMap<String, String>();

		String status = "";

		if (null != execHostId && execHostId.length() > 0) {
			String link = SimulationContentUtil.getEmxTableColumnLink(eedStationName, SimulationHostGroup.getTreeHref(eedStationName),
					"common", "Framework", execHostId, null, null,
					Boolean.FALSE, "popup", "", eedStationName, Boolean.FALSE, "object");
			lineHash.put("Name", link);
			// can modify ?
			try {
				if (AccessUtil.hasAccess(context, execHostId, "modify"))
					lineHash.put("modifiable", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util.Modify"));
				else
					lineHash.put("modifiable", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util.Read"));
			} catch (Exception ex) {
				lineHash.put("modifiable", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util.Read"));
			}
			Document doc = XmlTableUtil.getDocument(context, execHostId, "attribute_Definition");
			Element generalInfoElem = XmlTableUtil.getTable(doc, "GeneralInfo");
			if(generalInfoElem != null){
				String synced = generalInfoElem.getAttributeValue("synced");
				// A definition without a "synced" attribute is shown as not synced.
				if (null == synced) {
					synced = "false";
				}
				lineHash.put("synced", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util." + synced));

			}

			lineHash.put("Group", SimulationHostGroup.getGroupHref(context, execHostId));

		} else {
			lineHash.put("Name", eedStationName);
			// Stations known only to the server are always shown as not synced.
			lineHash.put("synced", SimulationUtil.getI18NString(context, "smaSimulationCentral.Util." + false));
			lineHash.put("modifiable", " ");
			execHostId = "";

			String grpName = station.getGroup();
			if (grpName != null && !grpName.isEmpty()) {
				String grpId = SimulationUtil.getIdFromName(context, grpName, SimulationUtil.getSchemaProperty(context, "type_SimulationHostGroup"), "*");
				if (grpId != null && !grpId.isEmpty()) {
					String link = SimulationContentUtil.getEmxTableColumnLink(grpName, SimulationHostGroup.getTreeHref(grpName), "common", "Framework", grpId,
							null, null, Boolean.FALSE, "popup", "", grpName, Boolean.FALSE, "object");
					lineHash.put("Group", link);
				} else {
					lineHash.put("Group", grpName);
				}
			}
		}

		status = station.getStatus();
		if (null == status || status.length() == 0) {
			status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Host.Status.Unknown");
		}
		lineHash.put("Status", status);

		SMAExeXmlStationInfoValue.GeneralInfo ginfo = station.getGeneralInfo();
		String drmMode = ginfo.getDrmMode();
		if (null != drmMode)
			lineHash.put("drmMode", drmMode);
		else
			drmMode = "fiper";

		// Row id packs name|status|hostId|drmMode; the host id part is empty for stations that
		// exist only on the server.
		lineHash.put("id", eedStationName + "|" + status + "|" + execHostId + "|" + drmMode);
		String users = ginfo.getAllowedUsers();
		if (null != users)
			lineHash.put("Users", users);
		String otherAffinity = ginfo.getOthersAffinity();
		if (null != otherAffinity)
			lineHash.put("Affinity", otherAffinity);

		String hostIP = ginfo.getHostIP();
		if (null != hostIP)
			lineHash.put("HostIP", hostIP);

		String os = ginfo.getOs();
		if (null!=os) lineHash.put("HostOS", os);

		String osName = ginfo.getOsName();
		if (null!=osName) lineHash.put("HostOSName", osName);

		String osVersion = ginfo.getOsVersion();
		if (null!=osVersion) lineHash.put("HostOSVer", osVersion);

		int usageCount = ginfo.getUseCount();
		lineHash.put("useCount", String.valueOf(usageCount));
		
		serverList.add(lineHash);
	}

	/**
	 * takes in a COS XML and returns a list of Maps with this information  (Trace, Type and Message)
	 * @param context the user context
	 * @param params the eventData
	 * @returnthe list of events stored in the COS Xml
	 * @throws Exception if the xml might be wrong
	 */
	public static MapList getEventData(Context context, Map<String,String> params) throws Exception{

		MapList eventList = new MapList();
		HashMap<String, String> eventMap;

		String errorLogLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.EventLog.Trace.Header");
		String logData = params.get("eventData");
		String logDataOutput = "";
		// No event data gives an empty list.
		if (logData == null || logData.length() == 0)
			return eventList;

		SimulationXmlEventLog eedEvents;
		try {

			logData = logData.replace("&*LT*&", "<");
			logData = logData.replace("&*GT*&", ">");
			logData = logData.replace("$$$$****", "'");
			logData = logData.replace("\"", "'");
			logData = logData.replace("%%%%####", "\"");
			logData = logData.replace("*+*", "%");

			logData = logData.replaceAll("&", "&amp;");

			eedEvents = SimulationXmlEventLog.fromXml(logData);
		} catch (Exception e) {
			// some pblm with xml, just show exception in the html page
			String errLog = SimulationUtil.getI18NString(context, "smaSimulationCentral.EventLog.Exception");
			eventMap = new HashMap<String, String>();
			// Unparsable log data is shown raw in a popup, HTML-escaped first, then
			// script-escaped.
			String tmpLogDataOutput = encodeScriptString(encodeHtmlText(logData));
			StringBuilder sb = new StringBuilder();
			sb.append("<a href =\"javascript:");
			sb.append("function showEventLog(){");
			sb.append("var win = showNonModalDialog('', 700, 300,true,true);");
			sb.append("win.moveTo(50,50);var trStr = '");
			sb.append(tmpLogDataOutput);
			sb.append("';var doc = win.document;doc.open('text/html');doc.write(trStr);doc.title='");
			sb.append(errorLogLabel);
			sb.append("';}showEventLog(); \">");
			sb.append("<img src=\"../common/images/iconSmallBug.gif\" /></a>");
			eventMap.put("Trace", sb.toString());
			eventMap.put("Message", errLog);
			eventList.add(eventMap);
			return eventList;
		}

		Iterator<?> iEvents = eedEvents.iterator();
		while (iEvents.hasNext()) {
			SimulationXmlEventLog.SimulationXmlEvent event = (SimulationXmlEventLog.SimulationXmlEvent) iEvents.next();
			eventMap = new HashMap<String, String>();

			// The null check is always true because val has ":" appended.
			String val = event.getLevel() + ":";
			if (null != val)
				eventMap.put("Type", val);
			val = DateUtil.formatTimestampForExecution(context, Long.toString(event.getMillis()));
			val = DateUtil.formatServerDate(context, val);
			eventMap.put("Time", val);
			String clazz = event.getClazz();
			String meth = event.getMethod();

			eventMap.put("Source", clazz + " " + meth);

			val = event.getMessage();
			if (null != val)
				eventMap.put("Message", val);
			
			SimulationXmlEventLog.SimulationXmlEvent.SimulationXmlException exception = event.getException();
			if (null != exception) {
				StringBuilder sb = new StringBuilder();
				logDataOutput = "";
				val = exception.getMessage();
				if (null != val)
					sb.append(encodeHtmlText(val)).append("<br>");

				List<SimulationXmlEventLog.SimulationXmlEvent.SimulationXmlException.SimulationXmlFrame> frames = exception.getFrame();

				clazz = null;
				for (SimulationXmlEventLog.SimulationXmlEvent.SimulationXmlException.SimulationXmlFrame frame : frames) {

					clazz = frame.getClazz();
					meth = frame.getMethod();
					Short num = frame.getLine();

					// Frames without a line number use a different message.
					if (null == num) { // some have no line number
						sb.append(StringResource.format(SimulationUtil.getI18NString(context, "smaSimulationCentral.EventLog.Trace.NoLine"),"CLASS", encodeHtmlText(clazz),"METHOD", encodeHtmlText(meth)));
					} else {
						sb.append(StringResource.format(SimulationUtil.getI18NString(context, "smaSimulationCentral.EventLog.Trace.Line"),"CLASS", encodeHtmlText(clazz),"METHOD", encodeHtmlText(meth),"LINE", Short.toString(num)));
					}
					sb.append("<br>");
				}
				// The trace is escaped for the single-quoted script string before it is put in the
				// link.
				logDataOutput = encodeScriptString(sb.toString());
				sb.setLength(0);
				sb.append("<a href =\"javascript:");
				sb.append("function showEventLog(){");
				sb.append("var win = showNonModalDialog('', 700, 300,true,true);win.moveTo(50,50);var trStr = '");
				sb.append(logDataOutput);
				sb.append("';var doc = win.document;doc.open('text/html');doc.write(trStr);doc.title='");
				sb.append(errorLogLabel);
				sb.append("';}showEventLog(); \">");
				sb.append("<img src=\"../common/images/iconSmallBug.gif\" /></a>");
				eventMap.put("Trace", sb.toString());

			}

			eventList.add(eventMap);
		}
		return eventList;
	}

	/**
	 * encodes text so that it is shown as is in an HTML page
	 * @param s the text
	 * @return the encoded text
	 */
	private static String encodeHtmlText(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * encodes text for a single quoted javascript string placed in an HTML attribute
	 * @param s the text
	 * @return the encoded text
	 */
	private static String encodeScriptString(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only letters, digits, space and . , : _ - pass through; quotes, backslashes, angle
			// brackets and ampersands are escaped, so the result cannot close the single-quoted
			// script string or the surrounding HTML attribute.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == ',' || c == ':' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append('\\').append('u').append(String.format("%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * transforms the work item string from the COS in to structured object
	 * @param context the user context
	 * @param params the work item list as xml string
	 * @return the work item list
	 * @throws Exception if unforseen erroe
	 */
	public static MapList getWorkItemList(Context context, Map<String,String> params) throws Exception{

		MapList workItemList = new MapList();
		HashMap<String, String> workItemMap;

		String stationDataInput = params.get("stationData");

		if (null != stationDataInput && stationDataInput.length() > 0) {
			stationDataInput = stationDataInput.replace("&*LT*&", "<");
			stationDataInput = stationDataInput.replace("&*GT*&", ">");
			stationDataInput = stationDataInput.replace("$$$$****", "'");
			stationDataInput = stationDataInput.replace("\"", "'");
			stationDataInput = stationDataInput.replace("%%%%####", "\"");
			stationDataInput = stationDataInput.replace("*+*", "%");

			stationDataInput = stationDataInput.replaceAll("&", "&amp;");

		}

		SMAExeXmlWorkItemInfoValues eedWorkItems = SMAExeXmlWorkItemInfoValues.fromXml(stationDataInput);

		for (SMAExeXmlWorkItemInfoValue workItem : (Collection<SMAExeXmlWorkItemInfoValue>) (Collection) eedWorkItems.getWorkItems()) {
			workItemMap = new HashMap<String, String>();

			String val = workItem.getUserName();
			if (null != val) workItemMap.put("UserName", val);

			val = workItem.getAdapterType();
			if (null != val) workItemMap.put("AdapterType", val);

			val = workItem.getAdapterPath();
			if (null != val) workItemMap.put("AdapterPath", val);

			val = workItem.getJobName();
			if (null != val) workItemMap.put("JobName", val);

			long dura = workItem.getDuration(); // millisec

			long sec = TimeUnit.MILLISECONDS.toSeconds(dura);
			long min = TimeUnit.MILLISECONDS.toMinutes(dura);
			long hours = TimeUnit.MILLISECONDS.toHours(dura);

			// Each field is the remainder after the larger unit, not zero-padded; e.g. 3725000 ms
			// gives hours 1, min 62, sec 3725, shown as "1:2:5".
			val = hours +":"+(min-(hours*60)) +":"+(sec-(min*60));
			workItemMap.put("Duration", val);

			val = workItem.getJobOID();
			boolean canRead = false;
			try {
				canRead = AccessUtil.hasAccess(context, val,
						"read");
			} catch (Exception ex) {
				canRead = false;
			}
			String jobOID = "";
			String simulationName = "";
			// Simulation details and the link are added only for a non-empty job id the user can
			// read; otherwise empty values are set.
			if (null != val && !val.isEmpty() && canRead) {
				workItemMap.put("JobOID", val);
				String simOID = new SimulationJob(val).getRelatedSimulation(context);
				// add the physical id of the simulation
				String[] simTnr = SimulationUtil.getTNR(context, simOID);
				simulationName = simTnr[1];
				DomainObject simBus = new DomainObject(simOID);

				String physicalId = simBus.getInfo(context, "physicalid");
				workItemMap.put("SimulationName", simulationName);
				String text = SimulationUtil.getI18NString(context, "smaSimulationCentral.OpenInDiscover");
				StringBuilder sb = new StringBuilder();
				sb.append("<a  href =\"javascript:function openInDiscover(){ var href = '../webapps/SMAProcPSUI/ps-app/ps-app.html?physicalId=");
				sb.append(physicalId);
				sb.append("';var frame = findFrame(getTopWindow().getWindowOpener().getTopWindow(),'content');");
				sb.append("frame.location.href = href;");
				sb.append("}openInDiscover(); \">");
				sb.append("<img src=\"../simulationcentral/images/SimulationOpenInDiscover.gif\" ");
				sb.append(" title = \"");
				sb.append(text);
				sb.append("\" /></a>");
				workItemMap.put("Actions", sb.toString());
			} else {
				workItemMap.put("JobOID", jobOID);
				workItemMap.put("SimulationName", simulationName);
				workItemMap.put("Actions", "");
			}

			workItemList.add(workItemMap);
		}
		return workItemList;
	}

	/**
	 * treats the given station list to update existing hosts within the PLM database
	 * @param context the user context
	 * @param stationList the string representing list of EED stations
	 * @return a string list telling of information to show
	 * @throws Exception if something went wrong
	 */
	public static String updateStations(Context context,String stationList) throws Exception {

		// Null or empty input updates nothing and returns an empty string.
		if(stationList == null || stationList.length() == 0) return "";
		String returnInfo = "";

		stationList = stationList.replace("&*LT*&", "<");
		stationList = stationList.replace("&*GT*&", ">");
		stationList = stationList.replace("$$$$****", "'");
		stationList = stationList.replace("\"", "'");
		stationList = stationList.replace("%%%%####", "\"");
		stationList = stationList.replace("*+*", "%");
		stationList = stationList.replaceAll("&", "&amp;");

		Collection<SMAExeXmlStationInfoValue> stations = (Collection<SMAExeXmlStationInfoValue>) (Collection) SMAExeXmlStationInfoValues.fromXml(stationList).getStations();

		// All updates share one transaction; any failure aborts every station's changes.
		try {
			ContextUtil.startTransaction(context, true);
			for (SMAExeXmlStationInfoValue station : stations) {

				String name = station.getName();
				if(name == null) continue;

				// Stations with no matching host, or without modify access, are skipped silently.
				String id = getHostIdFromName(context, name);
				if(id == null || id.length() == 0)
					continue;

				DomainObject execObj = new DomainObject(id);
				try {
					if (!AccessUtil.hasAccess(context, execObj,
							"modify"))
						continue;
				} catch (Exception ex) {
					continue;
				}

				Document doc = XmlTableUtil.getDocument(context, id, "attribute_Definition");

				Element generalInfo = XmlTableUtil.getTable(doc,"GeneralInfo");

				Element stationElem = XMLUtil.getDOMDocument(station.toXml(false, false)).getRootElement();
				Element generalInfoElem = stationElem.getChild("GeneralInfo");

				String status = station.getStatus();
				if(status != null && status.length() > 0)
					generalInfo.setAttribute("status", status);

				@SuppressWarnings("unchecked")
				List<Attribute> attrs = generalInfoElem.getAttributes();
				for (Attribute attr : attrs) {
					String attrName = attr.getName();
					String attrValue = attr.getValue();
					// os and osName go to object attributes; every other non-empty attribute is
					// merged into the stored GeneralInfo, and empty values never erase existing
					// ones.
					if ("os".equals(attrName) && attrValue != null && attrValue.length() > 0)
						execObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem"), attrValue);
					else if ("osName".equals(attrName) && attrValue != null && attrValue.length() > 0)
						execObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform"), attrValue);

					else if("stageDir".equals(attrName)){
						// stageDir is not copied into the definition
					}
					else {
						if(attrValue != null && attrValue.length() > 0){
							generalInfo.setAttribute(attrName, attrValue);
						}
					}
				}

				XmlTableUtil.setDocument(context, id, "attribute_Definition", doc);
			}

			ContextUtil.commitTransaction(context);
		} catch (Exception ex) {
			ContextUtil.abortTransaction(context);
			throw ex;
		}


		return returnInfo;
	}


	/**
	 * Creates host objects from XML coming from COS
	 * @param context the user context
	 * @param stationList the station information expressed as XML
	 * @param serverNames the selected server
	 * @return the message if anything went wrong
	 * @throws Exception in case of unforseen problems
	 */
	public static String createStationsFromCOS(Context context, String stationList, String serverNames) throws Exception {
		if(stationList == null || stationList.length() == 0) return "";
		if(serverNames == null || serverNames.length() == 0) return "";

		String returnInfo = "";

		// The server sends selected names separated by '|'.
		String[] serverList = serverNames.split("\\|");
		StringList list = new StringList(serverList);

		stationList = stationList.replace("&*LT*&", "<");
		stationList = stationList.replace("&*GT*&", ">");
		stationList = stationList.replace("$$$$****", "'");
		stationList = stationList.replace("\"", "'");
		stationList = stationList.replace("%%%%####", "\"");
		stationList = stationList.replace("*+*", "%");
		stationList = stationList.replaceAll("&", "&amp;");

		Collection<SMAExeXmlStationInfoValue> stations = (Collection<SMAExeXmlStationInfoValue>) (Collection) SMAExeXmlStationInfoValues.fromXml(stationList).getStations();

		SMAExeXmlStationInfoValues tmp = new SMAExeXmlStationInfoValues();
		Collection<SMAExeXmlStationInfoValue> stationsToCreate = (Collection<SMAExeXmlStationInfoValue>) (Collection) tmp.getStations();

		try {
			for (SMAExeXmlStationInfoValue station : stations) {

				String name = station.getName();
				if(name == null) continue;

				String execId = getHostIdFromName(context, name);
				// Only stations not yet in the database and among the selected names are created.
				if(execId != null && execId.length() > 0 ) continue;
				if(!list.contains(name)) continue;

				stationsToCreate.add(station);
			}

			if(stationsToCreate.size() > 0){
				returnInfo = importHostFromFile(context, tmp,"COS SERVER",false,"false");
				// The duplicate-name failure is detected from the message text of the import.
				if (returnInfo.indexOf("'type name revision' not unique") > -1) {
					// should have used a structured exception, but this will work
					returnInfo = SimulationUtil.getI18NString(context, "smaSimulationCentral.Host.NotUnique");
				}
			}
		} catch (Exception ex) {
			throw ex;
		}

		return returnInfo;
	}


	/**
	 * addes or removes the host to a group
	 * @param context the user context
	 * @param grpName the group name
	 * @param obj the host object
	 * @param hostName the host name
	 * @throws Exception in case of problems
	 */
	private static void processGroupForHost(Context context, String grpName, DomainObject obj, String hostName) throws Exception {

		String existingGrp = "";
		StringList busSelects = new StringList(2);

		busSelects.add(SELECT_NAME);
		busSelects.add(SELECT_ID);

		MapList groups = obj.getRelatedObjects(context, SimulationUtil.getSchemaProperty(context, "relationship_SimulationHostGroup"), "*", busSelects,
				null, false, true, (short) 1, null, null, 0, null, null, null);

		if (grpName != null && grpName.length() > 0) {
			String grpId = SimulationUtil.getIdFromName(context, grpName, SimulationUtil.getSchemaProperty(context, "type_SimulationHostGroup"), "*");
			if (grpId == null || grpId.length() == 0) {
				String m = SimulationUtil.getI18NString(context, "smaSimulationCentral.HostGroup.NotExists");
				m = StringResource.format(m, "P1", grpName);
				throw new Exception(m);
			}
			// disconnect from every existing group that does not match the name 
			for (int iRel = 0; iRel < groups.size(); iRel++) {

				Map relMap = (Map) groups.get(iRel);
				existingGrp = (String) relMap.get("name");
				if (null != existingGrp && existingGrp.length() > 0) {
					if (!existingGrp.equals(grpName)) {
						JPO.invoke(context, "jpo.simulation.SimulationHostGroup", null, "disconnectHostsFromGroup", new String[] { hostName }, null);
					}
				}
			}

			// no existing group, or the last one found differs, so connect
			if (null == existingGrp || existingGrp.length() == 0 || (null != existingGrp && existingGrp.length() > 0 && !existingGrp.equals(grpName)))
				JPO.invoke(context, "jpo.simulation.SimulationHostGroup", null, "addHosts", new String[] { grpId, hostName }, Map.class);
		} else {
			// An empty group name removes the host from every group it belongs to.
			for (int iRel = 0; iRel < groups.size(); iRel++) {

				Map relMap = (Map) groups.get(iRel);
				existingGrp = (String) relMap.get("name");
				// found an existing group name 
				// that must be disconnected (desired group is "")
				if (null != existingGrp && existingGrp.length() > 0) {

					JPO.invoke(context, "jpo.simulation.SimulationHostGroup", null, "disconnectHostsFromGroup", new String[] { hostName }, null);
				}
			}
		}

		return;
	}


	/**
	 * Updates the definition for a host using the host form
	 * @param context the user context
	 * @param hostName the host to modify
	 * @param fieldMap a map of all the elements to be modified
	 * @param appList the list of application
	 * @throws Exception if anything
	 */
	@SuppressWarnings("unchecked")
	public static void updateHostInfo(Context context, String hostName, HashMap<String, String> fieldMap, List<HashMap<String, String>> appList)
			throws Exception {

		// must have authorization
		if (! PersonUtil
				.hasAssignment(context, SimulationUtil
						.getSchemaProperty(context, "role_SimulationHostAdministrator")))
			return;

		String vName = context.getVault().getName();
		String policy = SimulationUtil.getSchemaProperty(context, "policy_SimulationHost");

		String hostType = SimulationUtil.getSchemaProperty(context, "type_SimulationHost");
		String platformAttr = SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform");
		String osAttr = SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem");
		String xmlAttr = SimulationUtil.getSchemaProperty(context, "attribute_Definition");

		String desc;
		String hostId = getHostIdFromName(context, hostName);

		Document definition;
		Element rootElem;
		Element generalInfoElem;

		// An existing host is edited in place; otherwise a new host is created from the fields.
		if (hostId != null && hostId.length() > 0) {

			definition = XmlTableUtil.getDocument(context, hostId, "attribute_Definition");
			if (definition == null)
				return;
			generalInfoElem = XmlTableUtil.getTable(definition, "GeneralInfo");
			if(generalInfoElem == null) return;
			if (fieldMap == null) {
				return;
			}
			DomainObject obj = new DomainObject(hostId);
			String os = obj.getInfo(context, "attribute[" + osAttr + "]");
			{
			  String fieldOS = fieldMap.get("os");
			  // A non-empty os field wins over the stored one, so directories are checked against
			  // the new OS.
			  if(fieldOS !=null && fieldOS.length() > 0) os = fieldOS; //use the os from the fields if it has been set!
			}

			for (String key : fieldMap.keySet()) {
				String value = fieldMap.get(key);
				if ("description".equalsIgnoreCase(key)) {
					obj.setDescription(context,  value);
				} 
				else if ("os".equalsIgnoreCase(key)) {
					// Only "windows" or "unix" are accepted, ignoring case.
					if (!"windows".equalsIgnoreCase(value) && !"unix".equalsIgnoreCase(value)) {
						String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadOS");
						m = StringResource.format(m, "P1", value , "P2", hostName);
						throw new Exception(m);
					}
					obj.setAttributeValue(context, osAttr, value);
				}
				else if ("osName".equalsIgnoreCase(key)) {
					obj.setAttributeValue(context, platformAttr, value);
				}
				else if (key.endsWith("Dir")) {
					if(! SimulationUtil.isAbsolutePathForOS(value, os)){
						String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadDir");
						m = StringResource.format(m, "P1", value,"P2",key,"P3",hostName);
						throw new Exception(m); // must have absolute path
					}
					generalInfoElem.setAttribute(key, value);
				}
				else if ("name".equalsIgnoreCase(key)) {
				 // the name is not stored in the definition
				}
				else {
					generalInfoElem.setAttribute(key, value);
				}
				// The definition is saved after each field, not once after the loop.
				XmlTableUtil.setDocument(context, hostId, "attribute_Definition", definition);
			}

		} else {
			desc = null;
			// A new host must have an os field; it is validated again in the loop.
			String os = (String)fieldMap.get("os");
			if(os == null) {
				String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadOS");
				m = StringResource.format(m, "P1", "NULL" , "P2", hostName);
				throw new Exception(m);
			}
			String osname = null;

			try {
				ContextUtil.startTransaction(context, true);

				rootElem = new Element("Station");
				generalInfoElem = new Element("GeneralInfo");
				rootElem.addContent(generalInfoElem);

				for (String key : fieldMap.keySet()) {
					String value = fieldMap.get(key);
					if ("description".equalsIgnoreCase(key)) {
						desc = value;
					} else if ("os".equalsIgnoreCase(key)) {
						if (!"windows".equalsIgnoreCase(value) && !"unix".equalsIgnoreCase(value)) {
							String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadOS");
							m = StringResource.format(m, "P1", value , "P2", hostName);
							throw new Exception(m);
						}
					}
					else if ("osName".equalsIgnoreCase(key)) {
						osname = value;
					}
					else if (key.endsWith("Dir")) {
					   if(! SimulationUtil.isAbsolutePathForOS(value, os)){
							String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadDir");
							m = StringResource.format(m, "P1", value,"P2",key,"P3",hostName);
							throw new Exception(m); // must have absolute path
					   }
					   generalInfoElem.setAttribute(key, value);
					}
					else if ("name".equalsIgnoreCase(key)) {
					 // the name is not stored in the definition
					}
					else {
						generalInfoElem.setAttribute(key, value);
					}
				}

				Element appListElem = new Element("ApplicationList");
				if (appList != null && appList.size() > 0) {
					rootElem.addContent(appListElem);
					for (HashMap<String, String> fields : appList) {
						Element appElem = new Element("Application");
						appListElem.addContent(appElem);

						for (String field : fields.keySet()) {
							appElem.setAttribute(field, fields.get(field));
						}
					}
				}

				String smaDef = XMLUtil.toXML(rootElem);

				MQLCommand command = new MQLCommand();

				StringBuilder smaCommand = new StringBuilder(128);
				smaCommand.append("add bus $1 $2 $3 policy $4 vault $5 ");
				smaCommand.append("$6 $7 $8 $9 $10 $11 $12 $13");

				// Arguments fill $1 to $13 in order; the definition XML becomes the Definition
				// attribute and the description starts empty.
				if (!command.executeCommand(context, smaCommand.toString(), new String[] { hostType, addServerToHostName(context, hostName), "-", policy,
						vName, platformAttr, osname , osAttr, os, xmlAttr, smaDef, "description", ""})){
					String m = SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.ErrCreateHost");
				    m = StringResource.format(m, "P1", hostName+"\n"+smaCommand.toString());
				    throw new Exception(m);
				}
				String objectId = MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select $4 dump", new String[] { hostType, addServerToHostName(context, hostName), "-", SELECT_ID });
				DomainObject obj = new DomainObject(objectId);
				if(desc != null && desc.length() > 0)
				   obj.setDescription(context, desc);

				// connect to the working folder, if any

				String workFolderId = null;
				// Failing to find a working folder or to connect to it does not stop host
				// creation.
				try{
					workFolderId = SimulationUtil.getWorkingFolderOID(context, true);
				}
				catch(Exception e){
					workFolderId = null;
				}

				if(workFolderId != null) {
					try {
						if (AccessUtil.hasAccess(context, workFolderId, "fromconnect")) {
							SimulationUtil.connectVaultedObject(context, new String[]{workFolderId,objectId});
						}
					}
					catch (Exception ex) {
					}
				}

				// Applications link to connectors with work directories relative to the new host's
				// workDir.
				processAppList(context, appListElem, "Add", hostName, generalInfoElem.getAttributeValue("workDir"), false);
				ContextUtil.commitTransaction(context);
			} catch (Exception ex) {
				ContextUtil.abortTransaction(context);
				throw ex;
			}
		}
	}

	public static BusinessObjectWithSelectList getConnectorList(Context context) throws Exception {
		// Get the related host from all the connectors
		String connectorHost = "from[" + SimulationUtil.getSchemaProperty(context, "relationship_SimulationConnectorHost") + "].to.name";
		String toolConnectorType = SimulationUtil.getSchemaProperty(context, "type_SimulationConnector");

		String appName = SimulationUtil.getSchemaProperty(context, "attribute_ApplicationName");
		String version = SimulationUtil.getSchemaProperty(context, "attribute_ApplicationVersion");

		Query query = new Query("");
		query.setBusinessObjectType(toolConnectorType);
		query.setBusinessObjectName("*");
		query.setBusinessObjectRevision("*");
		query.setOwnerPattern("*");
		StringList busSelect = new StringList();
		busSelect.add("attribute[" + appName + "].value");
		busSelect.add("attribute[" + version + "].value");
		busSelect.add("type");
		busSelect.add("name");
		busSelect.add("revision");
		busSelect.add(connectorHost);
		BusinessObjectWithSelectList connectorList = query.select(context, busSelect);
		return connectorList;

	}

	/**
	 * Updates application links according to the list of application in the host
	 * @param context the user context
	 * @param appDefListElements the list of applications
	 * @param check option or context specifier
	 * @param hostName the host to modify
	 * @param originalBaseDir the base directory
	 * @param fiperHost whether the host is a fiper host
	 * @throws Exception in case of problems
	 */
	public static void processAppList(Context context, Element appDefListElements, String check, String hostName, String originalBaseDir, boolean fiperHost)
			throws Exception {

		List<String> appNameFiPool = new ArrayList<String>();
		List<String> appVersionFiPool = new ArrayList<String>();
		List<String> appWorkDirFiPool = new ArrayList<String>();
		List<String> appExecPathFiPool = new ArrayList<String>();
		List<String> serverDataList = new ArrayList<String>();
		if (appDefListElements == null)
			return;

		BusinessObjectWithSelectList connectorList = getConnectorList(context);

		/* appDefListElem is a list of application definitions */
		for (Element appDefnElem : (List<Element>) appDefListElements.getChildren()) {

			/* extract application name */
			String appName = appDefnElem.getAttributeValue("Name");
			if (null == appName || appName.trim().length() == 0) {
				String m = SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.MissingApplicationName");
				m = StringResource.format(m, "P1", hostName, "P2", "Name");
				throw new Exception(m);
			}
			appName = appName.trim();

			/* extract application version */
			String appVersion = appDefnElem.getAttributeValue("Version");
			if (null == appVersion || appVersion.trim().length() == 0) {
				String m = SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.MissingApplicationAttribute");
				m = StringResource.format(m, "P1", hostName, "P2", "Version", "P3", appName);
				throw new Exception(m);
			}
			appVersion = appVersion.trim();

			/* extract application executable path */
			String appExecPath = appDefnElem.getAttributeValue("ExecPath");
			if (null == appExecPath || appExecPath.trim().length() == 0) {
				String m = SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.MissingApplicationAttribute");
				m = StringResource.format(m, "P1", hostName, "P2", "ExecPath", "P3", appName);
				throw new Exception(m);
			}
			appExecPath = appExecPath.trim();

			/* extract application working directory */
			String appDefnWorkDir = appDefnElem.getAttributeValue("WorkingDirectory");
			if (null == appDefnWorkDir)
				appDefnWorkDir = "";

			// relative dir to host
			if (SimulationUtil.isAbsolutePath(appDefnWorkDir ) || (appDefnWorkDir .indexOf("${")!=-1)) {
				String m = SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.WdirAbsolute");
				m = StringResource.format(m, "P1", hostName, "P2", "WorkingDirectory", "P3", appName);
				throw new Exception(m);
			}
			// Plain concatenation: base "/data/" and "run" give "/data/run"; the base needs its
			// trailing separator.
			appDefnWorkDir = originalBaseDir + appDefnWorkDir;

			appNameFiPool.add(appName);
			appVersionFiPool.add(appVersion);
			appExecPathFiPool.add(appExecPath);
			appWorkDirFiPool.add(appDefnWorkDir );

			Element serverDataElem = appDefnElem.getChild("ServerData");

			// ServerData is allowed only for fiper hosts.
			if (serverDataElem != null && !fiperHost) {
				// the message key itself is thrown, not a translated message
				String m = "smaSimulation.Host.BadFiperHost";
				serverDataList.add("");
				throw new Exception(m);
			}
			try {
				// if not fiperHost, serverData can be null, that is fine
				// will default to empty
				serverDataList.add(createFiperDataString(context, serverDataElem, appName, appVersion));
			} catch (Exception ex) {
				serverDataList.add("");
				throw new Exception(MessageServices.massageMessage(ex.getMessage()));
			}
		}

		String attConnectorHost = SimulationUtil.getSchemaProperty(context, "relationship_SimulationConnectorHost");
		String connectorHost = "from[" + attConnectorHost + "].to.name"; 
		String appName = SimulationUtil.getSchemaProperty(context, "attribute_ApplicationName");
		String version = SimulationUtil.getSchemaProperty(context, "attribute_ApplicationVersion");
		String hostType = SimulationUtil.getSchemaProperty(context, "type_SimulationHost");   
		String xmlDef = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
		String workDir = SimulationUtil.getSchemaProperty(context, "attribute_WorkingDirectory");
		String execPath = SimulationUtil.getSchemaProperty(context, "attribute_ExecutablePath");

		for (int j = 0; j < connectorList.size(); j++) {
			BusinessObjectWithSelect bws = (BusinessObjectWithSelect) connectorList.getElement(j);
			String name = bws.getSelectData("attribute[" + appName + "].value");
			String ver = bws.getSelectData("attribute[" + version + "].value");
			String type = bws.getSelectData("type");
			String objName = bws.getSelectData("name");
			String objRev = bws.getSelectData("revision");
			String hostList = bws.getSelectData(connectorHost);

			boolean found = false;
			for (int index = 0; index < appNameFiPool.size(); index++) {
				if (found)
					break;
				// A connector matches the first application with equal name and version after
				// trimming; an application with no connector is silently ignored.
				if (appNameFiPool.get(index).equals(name.trim()) && appVersionFiPool.get(index).equals(ver.trim())) {
					found = true;
					String response = "";
					// Substring test on the connector's host names, so "host1" also matches
					// "host10"; the matching host is disconnected before reconnecting.
					if (hostList.indexOf(hostName) != -1) {
						String cmdLine = "disconnect bus $1 $2 $3 relationship $4 to $5 $6 $7 preserve ";
						try {
							// Disconnect existing tool connectors
							response = MqlUtil.mqlCommand(context, cmdLine, true, new String[] { type, objName, objRev, attConnectorHost,
									hostType, hostName, "-" });
							if (null != response && response.length() > 0) {
								if (!Boolean.parseBoolean(response))
									throw new Exception("Could not disconnect");
							}
						} catch (Exception ex) {
							// The message key and values are joined with ";;;;;;" instead of being
							// translated.
							String m ="smaSimulation.RegisterHost.ErrDisconnect;;;;;;";
							m+=name;
							m+=";;;;;;"+ver+";;;;;;"+hostName ;
							throw new Exception(m);
						}
					}
					if (check.equals("Add")) {
						try {
							// Connect one tool to the execution host
							if (fiperHost) {
								// dir is set to N/A
								MqlUtil.mqlCommand(context, "connect bus $1 $2 $3 relationship $4 to $5 $6 $7 preserve $8 $9 $10 $11 $12 $13", true,
										new String[] { type, objName, objRev, attConnectorHost,
												hostType, hostName, "-", workDir, "N/A", execPath, appExecPathFiPool.get(index), xmlDef, serverDataList.get(index) });
							} else {
								MqlUtil.mqlCommand(context, "connect bus $1 $2 $3 relationship $4 to $5 $6 $7 preserve $8 $9 $10 $11 $12 $13", true,
										new String[] { type, objName, objRev, attConnectorHost,
												hostType, hostName, "-", workDir, appWorkDirFiPool.get(index), execPath, appExecPathFiPool.get(index), xmlDef, serverDataList.get(index) });
							}
						} catch (Exception ex) {
							String m =SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.ErrConnect");
							m=StringResource.format(m,"P1", name,"P2", ver,"P3", hostName);
							throw new Exception(m);
						}
					}
				}
			}
		}
	}
	/**
	 * connects the given host to the application
	 * @param context the user context
	 * @param objectId the host object
	 * @param appElement the XML description of the application
	 * @param connectorList the list of connectors
	 * @param remove whether to disconnect existing connections first
	 * @throws Exception an error
	 */
	@SuppressWarnings("unchecked")
	public static void connectOneApp(Context context, String objectId, Element appElement, BusinessObjectWithSelectList connectorList,boolean remove) throws Exception {

		String appName = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_ApplicationName") + "].value";
		String version = "attribute[" + SimulationUtil.getSchemaProperty(context, "attribute_ApplicationVersion") + "].value";

		String attConnectorHost = SimulationUtil.getSchemaProperty(context, "relationship_SimulationConnectorHost");
		String xmlDef = SimulationUtil.getSchemaProperty(context, "attribute_Definition");
		String workDir = SimulationUtil.getSchemaProperty(context, "attribute_WorkingDirectory");
		String execPath = SimulationUtil.getSchemaProperty(context, "attribute_ExecutablePath");

		// no need to check -- the caller checked it out!
		String name = appElement.getAttributeValue("Name");
		String ver = appElement.getAttributeValue("Version");
		String execPathValue = appElement.getAttributeValue("ExecPath");

		String dirValue = appElement.getAttributeValue("WorkingDirectory");

		Element serverData = appElement.getChild("ServerData");
		String serverDataString = createFiperDataString(context, serverData, name,ver);

		for (int j = 0; j < connectorList.size(); j++) {
			BusinessObjectWithSelect bws = (BusinessObjectWithSelect) connectorList.getElement(j);
			String connectorName = bws.getSelectData(appName);
			String connectorVersion = bws.getSelectData(version);
			String type = bws.getSelectData("type");
			String objName = bws.getSelectData("name");
			String objRev = bws.getSelectData("revision");

			if (connectorName.equals(name) && connectorVersion.equals(ver)) {
				String response = "";

				// Disconnect failures are ignored so connecting still goes ahead.
				if (remove) {
					String cmdLine = "disconnect bus $1 $2 $3 relationship $4 to $5 preserve ";
					try {
						// Disconnect existing tool connectors
						response = MqlUtil.mqlCommand(context, cmdLine, true, new String[] { type, objName, objRev, attConnectorHost, objectId });
					} catch (Exception ex) {

					}
				}
				SimulationHost host = new SimulationHost(objectId);
				String baseDir = host.getBaseDir(context); // base dir in the host object is != from base dir in user dir

				// hostname is used only to check if host is fiperhost -- it should not be used for essential features
				String hostName = SimulationUtil.getTNR(context, objectId)[1];

				String mql;
				// The host name only decides whether this is a fiper host.
				if (SlmUtil.isFiperHost(context,hostName)) {
					mql = "connect bus $1 $2 $3 relationship $4 to $5 preserve $6 $7 $8 $9 $10 $11";
					MqlUtil.mqlCommand(context, mql, true, new String[] { type, objName, objRev, attConnectorHost, objectId, workDir, "N/A", execPath,
							execPathValue, xmlDef, serverDataString });
				} else {
					mql = "connect bus $1 $2 $3 relationship $4 to $5 preserve $6 $7 $8 $9 $10 $11";
					// Work directory is the host's base directory plus the application directory,
					// joined without a separator.
					MqlUtil.mqlCommand(context, mql, true, new String[] { type, objName, objRev, attConnectorHost, objectId, workDir,baseDir +dirValue, execPath, execPathValue, xmlDef, serverDataString });

				}
			}
		}
	}

	/**
	 * Imports one or more doc host definitions
	 * @param context the user context
	 * @param stationList a raw xml string
	 * @param source string descripbing where the import comes from
	 * @param overwrite is overwritting allowed
	 * @return a message describing the execution host state
	 * @throws FrameworkException
	 */
	public static String importHostFromFile(Context context, String stationList, String source, String overwrite) throws FrameworkException {

		if (! PersonUtil
				.hasAssignment(context, SimulationUtil
						.getSchemaProperty(context, "role_SimulationHostAdministrator")))
			return SimulationUtil.getI18NString(context, "smaSimulation.Host.ImportWrongRole");
		// Only "yes", ignoring case, allows overwriting.
		boolean over = "yes".equalsIgnoreCase(overwrite);

		SMAExeXmlStationInfoValues fileInfo;
		try {
			fileInfo = SMAExeXmlStationInfoValues.fromXml(stationList);
			return importHostFromFile(context, fileInfo, source, over, "false");
		} catch (Exception ex) {
			String m = ex.getMessage();
			// The error message falls back to the cause's message, then to a generic message
			// naming the source.
			if (m == null || m.isEmpty()) {
				Throwable c = ex.getCause();
				m = c == null ? "" : c.getMessage();
				if (m == null || m.isEmpty()) {
					m = SimulationUtil.getI18NString(context, "smaSimulation.HostImport.Error");
					m = StringResource.format(m,"P1", source);
				}
			}
			return m;
		}
	}

	/**
	 * implements the importation from xml coming from host definitions
	 * @param context the user context
	 * @param fileInfo an object containing all the information about all host definitions to add
	 * @param source information about the origine of the definition
	 * @param overwrite option is overwritting allowe
	 * @param synced whether to set the synced flag in the definition to true
	 * @return String representing all messages string to be returned to the used
	 */
	public static String importHostFromFile(Context context, SMAExeXmlStationInfoValues fileInfo, String source, boolean overwrite, String synced) {

		String vName = context.getVault().getName();
		String policy = SimulationUtil.getSchemaProperty(context, "policy_SimulationHost");

		String hostType = SimulationUtil.getSchemaProperty(context, "type_SimulationHost");
		String grpType =  SimulationUtil.getSchemaProperty(context, "type_SimulationHostGroup");
		String platformAttr = SimulationUtil.getSchemaProperty(context, "attribute_HostPlatform");
		String osAttr = SimulationUtil.getSchemaProperty(context, "attribute_HostOperatingSystem");
		String xmlAttr = SimulationUtil.getSchemaProperty(context, "attribute_Definition");

		int count = 0; // count of host items processed
		String msg = "";
		StringBuilder sbResp = new StringBuilder(); // the new external ids
		// The whole import is one transaction; one bad station aborts all of them and the message
		// is returned, not thrown.
		try {
			ContextUtil.startTransaction(context, true);

			Collection<SMAExeXmlStationInfoValue> stations = (Collection<SMAExeXmlStationInfoValue>) (Collection) fileInfo.getStations();
			String name;

			for (SMAExeXmlStationInfoValue station : stations) {
				name = station.getName();
				if (null == name) {
					String m = SimulationUtil.getI18NString(context, "smaSimulation.Host.ImportMissingName");
					m = StringResource.format(m, "P1", source);
					throw new IllegalArgumentException(m);
				}

				Element generalInfoElem = null;

				SMAExeXmlStationInfoValue.GeneralInfo ginfo = station.getGeneralInfo(false);
				if (ginfo==null){
					String m = SimulationUtil.getI18NString(context, "smaSimulation.Host.ImportMissingInfo");
					m = StringResource.format(m, "P1", source, "P2", "GeneralInfo", "P3", name);
					throw new IllegalArgumentException(m);
				}
				
				String drmMode = "";
				drmMode = ginfo.getDrmMode();
				// Private stations are skipped and not counted.
				if ("private".equalsIgnoreCase(drmMode)) {
					continue;
					// we cannot treat the private case in host folder. 
					// Just do nothing
				} else {

					if (null==drmMode || drmMode.isEmpty()){
						drmMode = "fiper";
					}

					String type = hostType;
					// Any DRM mode other than fiper creates a host group instead of a host.
					if(!"fiper".equalsIgnoreCase(drmMode)){
						type = grpType;
					}

					String objectId = getHostIdFromName(context, name);
					// New names are created; existing ones are rewritten only when overwrite is
					// set.
					if (objectId == null || objectId.length() == 0 || overwrite) {
												
						String os = ginfo.getOs();
						if (null == os) os="";
						// Directory checks run only when an OS is given, and then only on
						// non-empty directories.
						if (os.length()>0){
							if (!"windows".equalsIgnoreCase(os) && !"unix".equalsIgnoreCase(os)) {
								String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadOS");
								m = StringResource.format(m, "P1", os , "P2", name);
								throw new IllegalArgumentException(m);
							}
							String	dirStr = ginfo.getConfigDir();
							if(dirStr!=null && dirStr.length()>0)
							if(!SimulationUtil.isAbsolutePathForOS(dirStr, os)){
								String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadDir");
								m = StringResource.format(m, "P1",dirStr,"P2",SimulationUtil.getI18NString(context, "smaSimulationCentral.Host.StationConfigDir"), "P3", name);
							    throw new IllegalArgumentException(m); // must have absolute path

							}
							dirStr = ginfo.getWorkDir();
							if(dirStr!=null && dirStr.length()>0)
							if(!SimulationUtil.isAbsolutePathForOS(dirStr, os)){
								String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadDir");
								m = StringResource.format(m, "P1", dirStr,"P2",SimulationUtil.getI18NString(context, "smaSimulationCentral.Host.StationWorkDir"),"P3",name);
							    throw new IllegalArgumentException(m); // must have absolute path
							}
							dirStr = ginfo.getTempDir();
							if(dirStr!=null && dirStr.length()>0)
							if(!SimulationUtil.isAbsolutePathForOS(dirStr, os)){
								String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadDir");
								m = StringResource.format(m, "P1", dirStr,"P2",SimulationUtil.getI18NString(context, "smaSimulationCentral.Host.StationTempDir"),"P3",name);
							    throw new IllegalArgumentException(m); // must have absolute path

							}
							dirStr = ginfo.getInstallDir();
							if(dirStr!=null && dirStr.length()>0)
							if(!SimulationUtil.isAbsolutePathForOS(dirStr, os)){
								String m = SimulationUtil.getI18NString(context, "smaSimulation.UpdateHost.BadDir");
								m = StringResource.format(m, "P1",dirStr,"P2",SimulationUtil.getI18NString(context, "smaSimulationCentral.Host.StationInstallDir"),"P3",name);
							    throw new IllegalArgumentException(m); // must have absolute path
							}
						}
						

						String osname = ginfo.getOsName();
						if (null == osname) osname="";

						Element rootElem = new Element("Station");
						Element eedRoot = XMLUtil.parseXML(station.toXml(false,false)).getRootElement();
						generalInfoElem = eedRoot.getChild("GeneralInfo");
						// synced marks the definition in sync with the server; when true, the
						// server status is copied too.
						generalInfoElem.setAttribute("synced", synced);
						
						if (Boolean.parseBoolean(synced)) {
							String newStatus = station.getStatus();
							if(newStatus != null && newStatus.length() > 0)
								generalInfoElem.setAttribute("status", newStatus);
						}
						
						Element propList = eedRoot.getChild("PropertyList");
						Element sharedFSList = eedRoot.getChild("SharedFSList");
										
						Element appDefListElem = eedRoot.getChild("ApplicationList");
						// The property list is also stored as name=value text for the form.
						if(propList != null) {
							rootElem.addContent((Element)propList.clone());
							Element newProps = new Element("properties");
							newProps.setText(processPropList(propList));
							rootElem.addContent(newProps);
						}
						
						if(sharedFSList != null)
							rootElem.addContent((Element)sharedFSList.clone());

						if(appDefListElem != null)
							rootElem.addContent((Element)appDefListElem.clone());
						rootElem.addContent((Element)generalInfoElem.clone());

						String smaDef = XMLUtil.toXML(rootElem);

						MQLCommand command = new MQLCommand();
						String fullName = addServerToHostName(context, name);
						if (objectId != null && objectId.length() > 0) {

							StringBuilder smaCommand = new StringBuilder(128);
							smaCommand.append("modify bus $1 $2 $3 $4 $5 $6 $7 $8 $9 $10 $11");

							if (!command.executeCommand(context, smaCommand.toString(), new String[] { type, fullName, "-", platformAttr, osname, 
									osAttr, os, xmlAttr, "", "description", ""})){
								String m = SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.ModifyHost");
								StringResource.format(m, "P1", fullName+"\n"+smaCommand.toString());
							}
						} else {
							StringBuilder smaCommand = new StringBuilder(128);
							smaCommand.append("add bus $1 $2 $3 policy $4 vault $5 ");
							smaCommand.append("$6 $7 $8 $9 $10 $11 $12 $13");

							if (!command.executeCommand(context, smaCommand.toString(), new String[] { type, fullName, "-", policy,
									vName, platformAttr, osname , osAttr, os, xmlAttr, "", "description", ""})){
								String m = SimulationUtil.getI18NString(context, "smaSimulation.RegisterHost.ErrCreateHost");
							    m = StringResource.format(m, "P1", fullName+"\n"+smaCommand.toString());
							    throw new IllegalArgumentException(m);
							}
   							objectId = MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select $4 dump", new String[] { type, fullName, "-", SELECT_ID });
						}

						// Each processed host adds id:fullName| to the reply.
						sbResp.append(objectId).append(':').append(fullName).append('|');
						DomainObject obj = new DomainObject(objectId);
						String descr = station.getDescription();
						if (descr != null && descr.length() > 0)
							obj.setDescription(context, descr);
						// The full definition is set separately because the add and modify
						// commands pass an empty Definition.
						obj.setAttributeValue(context, xmlAttr, smaDef);
						processAppList(context, appDefListElem, "Add", fullName, generalInfoElem.getAttributeValue("workDir"),false);
						// Reference comparison works because type is assigned from one of these
						// two strings.
						if (type == hostType) {
							// only hosts, not groups, are assigned to a group
							processGroupForHost(context, station.getGroup(), obj,fullName);							
						}
						count += 1;
					} else {
						// the station exists and cannot be overwritten
					}
				}
			}

			ContextUtil.commitTransaction(context);
		} catch (Exception ex) {
			ContextUtil.abortTransaction(context);

			ex.printStackTrace();
			msg = ex.getMessage();
			if (msg == null || msg.isEmpty()) {
				Throwable c = ex.getCause();
				msg = c == null ? "" : c.getMessage();
				if (msg == null || msg.isEmpty()) {
					msg = SimulationUtil.getI18NString(context, "smaSimulation.HostImport.Error");
					msg = StringResource.format(msg,"P1", source);
				}
			}
		}
		if (msg.length() > 0)
			return msg; // there has been an error
		if (count == 0)
			return ""; // nothing had to be imported

		msg = SimulationUtil.getI18NString(context, "smaSimulation.HostImport.Proccessed");
		msg = StringResource.format(msg,"P1", Integer.toString(count));
		// setups ids are returned after a ::: separator, if any are created
		sbResp.deleteCharAt(sbResp.length() - 1); // remove the trailing separator
		// e.g. "2 processed:::id1:a@@S|id2:b@@S".
		return msg + ":::" + sbResp.toString();
	}

	/**
	 * converts the property list into string form
	 * @param propList the XML description of the properties
	 * @return the properties as a multiline string
	 */
	private static String processPropList(Element propList) {
		StringBuilder array = new StringBuilder();

		String name;
		String value;
		for (Element prop : (List<Element>) propList.getChildren()) {
			name = prop.getAttributeValue("name");
			value = prop.getAttributeValue("value");
			if (name != null && name.length() > 0 && value != null && value.length() > 0) {
				// Properties with an empty name or value are left out; each line ends with a
				// newline.
				array.append(name).append("=").append(value).append("\n"); 
			}
		}
		return array.toString();
	}

	/**
	 * Turns a host name into the "fiper" name
	 * @param context the user context
	 * @param name the name of the station coming from the EED
	 * @return the Business Object name
	 * @throws FrameworkException if the name is not forseen
	 */
	public static String addServerToHostName(Context context, String name) throws FrameworkException{
		String result = name;
		String appName = getCosServerName(context, "");
		// With no server name the host name is used unchanged.
		if(appName == null || appName.length() == 0)
			return result;
		// Spaces in the server name become underscores, e.g. host "node1" under server "My COS" is
		// stored as "node1@@My_COS".
		result += ("@@"+appName.replaceAll(" ","_"));
		return result;
	}
	/**
	 * removes the COS suffix from the name
	 * @param context the user context
	 * @param name the business object name
	 * @return the name of the station as in the EED
	 */
	public static String removeServerFromHostName(Context context, String name) {
		// Takes the part before the first "@@"; a name without "@@" comes back whole.
		String[] names = name.split("@@");
		return names[0];
	}

	/**
	 * Gets the COS server name selected for the user, caching a given name
	 * @param context the user context
	 * @param name the server name to select, empty to use the cached one
	 * @return the COS server name
	 * @throws FrameworkException if something is wrong
	 */
	public static String getCosServerName(Context context, String name) throws FrameworkException {
		String userName = context.getUser().replaceAll(" ", "_");
		String cacheId = (String) CacheUtil.getCacheObject(context, "COS_SERVER_NAME" + userName);
		List<String> names = (List<String>) (List) SMAExePlmServices.getServerIds(context);

		// A non-empty name is cached per user as the new selection; an empty name reads the cached
		// one.
		if(null!=name && name.length()!=0)
			CacheUtil.setCacheObject(context, "COS_SERVER_NAME" + userName, name);
		else 
			name = cacheId;

		// A cached or given name that no longer matches a known server is dropped from the cache.
		if (name != null && name.length() > 0 && !names.contains(name)) {
			// name is not in the list of existing servers
			if (name.equals(cacheId)) {
				CacheUtil.removeCacheObject(context, "COS_SERVER_NAME" + userName);
			}

			// When the stale name equals the current default it falls back to the first server;
			// otherwise the stale name is returned as is.
			if (name.equals(getCosDefaultServerName(context))) {
				// if the previously selected name is the result of the the previous default, set to first found 
				name = names.get(0);
			}
		} else if (name == null || name.length() == 0) {
			name = names.get(0); // return the first server
		}

		return name;
	}
	
	/**
	 * get the default COS server name
	 * @param context the user context
	 * @return the default COS server name 
	 * @throws FrameworkException in case of problems
	 */
	public static String getCosDefaultServerName(Context context) throws FrameworkException{
		return getCosDefaultServerName(context,"");
	}	

	/**
	 * get the default COS server name
	 * @param context the user context
	 * @param name a predefined name used for default selection, ie does not appear in the list returned by COS
	 * @return the default COS server name 
	 * @throws FrameworkException in case of problems
	 */
	public static String getCosDefaultServerName(Context context, String name) throws FrameworkException{
		List<String> names = (List<String>) (List) SMAExePlmServices.getServerIds(context);
		// A given name is returned only if it is a known server; otherwise the admin property
		// default is tried, then the first server.
		if(null != name && name.length() > 0 && names.contains(name))
			return name;

		String nameProp = name;
		if(null == name || name.length() == 0)
			nameProp = PropertyUtil.getAdminProperty(context, null, null, "SMAExe.CosServerDefault");

		if (nameProp==null || nameProp.length() == 0 || (nameProp.length()>0 && !names.contains(nameProp)))
			nameProp = names.get(0);

		return nameProp;
	}

}
