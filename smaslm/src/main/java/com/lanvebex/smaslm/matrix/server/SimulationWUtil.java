/*
 * Server-side helpers for simulation web services that read, create, edit and delete simulations
 * and their documents, folders, activities and referenced content, returning JSON text or JSON
 * objects. The listing calls share one path: getSimulationIdByRange runs a bus query for physical
 * ids, getSelects builds the select list, DomainObject.getInfo fetches the rows, and
 * getSimulationsDetails turns each row into a JSON object. Many failures are rethrown as a
 * MatrixException whose message is itself a JSON error object. Removing referenced content first
 * deletes the activity rules and simulation data connections that point at it, and only then
 * removes the referenced connections.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.web.SlmUIUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A stateless holder of static helpers. The unqualified constants used below, such as
 * TYPE_SIMULATION_FOLDERS or RELATIONSHIP_SIMULATION_TEMPLATE, are not declared here and come
 * through inheritance.
 */
public class SimulationWUtil extends WUtil {

	/**
	 * Empty constructor
	 */
	public SimulationWUtil() {
		super();
	}

	/**
	 * Constructor, create based on java.util.HashMap
	 * 
	 * @param request HttpServletRequest object.
	 * @param mPS     java.util.HashMap object.
	 */
	public SimulationWUtil(HttpServletRequest request, HashMap mPS) {
	}

	/**
	 * This method returns String which contains JSON Object of Extension Descriptor
	 * i.e. JSON TreeNode of XML Descriptor
	 * 
	 * @param extensionName
	 * @return
	 * @throws MatrixException
	 */
	public static synchronized String getExtensionDescriptor(String extensionName) throws MatrixException {
		String exceptionDesc;
		try {
			// The descriptor DOM is fetched from ExtensionLibrary.getUpdatedInstance() on every
			// call and converted to a JSON tree. Because the method is synchronized, concurrent
			// callers load descriptors one at a time.
			Document doc = ExtensionLibrary.getUpdatedInstance().getExtDescriptorDocument(extensionName);
			JSONObject extJSONObj = JSONUtil.getJSONObject(doc);
			return extJSONObj.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			// A random UUID links the logged stack trace to the error sent back, so a uuid
			// reported by a user can be matched to its SMASLM_Logger entry.
			String uuid = UUID.randomUUID().toString();
			String exceptionMessage = "Error getting descriptor";
			exceptionDesc = "Failure while getting descriptor" + " UUID : " + uuid;
			StringBuilder exceptionString = new StringBuilder();
			exceptionString.append(exceptionDesc).append("\n");
			StackTraceElement[] stackTrace = ex.getStackTrace();
			for (int i = 0, j = stackTrace.length; i < j; i++) {
				exceptionString.append(stackTrace[i].toString()).append("\n");
			}
			XLoggerFactory.getXLogger("SMASLM_Logger").error(exceptionString.toString());
			// The thrown message is JSON of the form {"error":{"code":"","message":"Error getting
			// descriptor : <cause>","uuid":"<uuid>"}}. The stack trace goes only to the log.
			JSONObject ErrorDetailsJSON = new JSONObject();
			ErrorDetailsJSON.put("code", "");
			ErrorDetailsJSON.put("message", exceptionMessage + " : " + ex.getMessage());
			ErrorDetailsJSON.put("uuid", uuid);
			JSONObject ErrorJSON = new JSONObject();
			ErrorJSON.put("error", ErrorDetailsJSON);
			throw new MatrixException(ErrorJSON.toString());
		}
	}

	/**
	 * This method is used to save Simulation Object Attributes and Execution
	 * Options
	 * 
	 * @param context, Context
	 * @param param,   Map
	 * @return String representing JSON string
	 * @throws MatrixException
	 */
	public static String saveSimulation(Context context, Map param) throws MatrixException {
		try {
			// Execution options are written before the attributes, so a failure in
			// editExecutionOptions means editAttributes never runs. On success, editAttributes
			// returns the input jsonObjectString unchanged.
			editExecutionOptions(context, param);
			return editAttributes(context, param);
		} catch (Exception ex) {
			// Every failure, including the MatrixException from editAttributes, is wrapped again
			// as {"errorID":"","errorMessage":...}.
			JSONObject errorJSONObject = new JSONObject();
			errorJSONObject.put("errorID", "");
			errorJSONObject.put("errorMessage", ex.getMessage());
			throw new MatrixException(errorJSONObject.toString());
		}

	}
	public static JSONArray getSimulationsFromIds(Context context, Map params) throws Exception{
		try {
		JSONArray simArray = new JSONArray();
		String inputJSON = (String) params.get("jsonObjectString");
		HashMap reqHeadersMap = (HashMap) params.get("reqHeadersMap");
		// jsonObjectString holds a JSON array of id strings. Each id is resolved separately, so
		// one unknown id adds an error entry instead of failing the whole request.
		JSONArray ids = new JSONArray(inputJSON);
		List<String> validSIDS = new ArrayList<String>();
		for(int i = 0; i < ids.length();i++) {
			DomainObject dobj = new DomainObject(ids.getString(i));
			try {
				String id = dobj.getId(context);
				if(!(id.isEmpty()) && id != null) {
					validSIDS.add(id);
				}
			}catch(FrameworkException e) {
				// The entry keeps the id exactly as supplied, for example
				// {"id":"abc","error":"invalid simulation id"}.
				JSONObject sJSON = new JSONObject();
				sJSON.put("id", ids.getString(i));
				sJSON.put("error" , "invalid simulation id");
				simArray.put(sJSON);
			}
		}
		// All resolved ids are fetched in one getInfo call with the shared select list. Rows that
		// are template content are dropped later, inside getSimulationsDetails.
		MapList sObjs = DomainObject.getInfo(context, (String[])validSIDS.toArray(new String[validSIDS.size()]), getSelects(context, null));
		// Detail objects come first and error entries are appended after them. For example, input
		// [a, bad, b] yields the details for a and b followed by the error entry for bad.
		return addToFirstJArray(getSimulationsDetails(context, sObjs, reqHeadersMap), simArray);
		}catch(Exception e) {
			throw e;
		}
	}
	/**
	 * Appends each element of second to first, in order, and returns first itself, so the first
	 * array is changed in place. An empty second returns first unchanged.
	 */
	private static JSONArray addToFirstJArray(JSONArray first, JSONArray second) throws Exception{
		for(int i = 0; i < second.length(); i++) {
			first.put(second.get(i));
		}
		return first;
	}
	public static synchronized HashMap deleteSimulation(Context context, String SimulationPID) throws Exception {
		// The single id is wrapped in a one-element array because removeTOCReferences takes a list
		// of object ids. The flag passed with it is true.
		String simulationObjectId[] = {SimulationPID};
		HashMap deleteTOCReturnVal = SlmUIUtil.removeTOCReferences(context, simulationObjectId, true);
		String warningMsg = "";
		// A message is built only when a map comes back and it holds warningmsgkey. The map's
		// domainObj entry supplies the object that SimulationUtil.formatTNRMessage formats the key
		// against.
		if ((null != deleteTOCReturnVal) && ((String) deleteTOCReturnVal.get("warningmsgkey") != null)) {
			String errorKey = (String) deleteTOCReturnVal.get("warningmsgkey");
			DomainObject domainObject = (DomainObject) deleteTOCReturnVal.get("domainObj");
			warningMsg = SimulationUtil.formatTNRMessage(context, domainObject, errorKey);
		}
		// The result always contains errorMessage, and an empty string there means no warning was
		// reported.
		HashMap resultMap = new HashMap();
		resultMap.put("errorMessage", warningMsg);
		return resultMap;
	}

	public static boolean isSimulationValidToDelete(Context context, String objectId) throws Exception {
		Simulation simObj = new Simulation(objectId);
		String runStatus = simObj.getRunStatus(context);
		// Deletion is allowed only for the run statuses Completed, Failed, Aborted, NotStarted and
		// NoJob, compared case-sensitively. A null status, or any other value, gives false.
		if (runStatus != null
				&& ("Completed".equals(runStatus) || "Failed".equals(runStatus) || "Aborted".equals(runStatus) || "NotStarted".equals(runStatus) || "NoJob".equals(runStatus))) {
			return true;
		}
		return false;
	}

	/*
	 * This API creates the Simulation Document and prepares a JSONObject
	 */
	public static String createAndInitiateCheckin(Context context, Map<String, String> params, HttpServletRequest request) throws MatrixException {
		try {
			String emptyString = "";
	
			String documentTitle = (String) params.get("documentTitle");
			
			// createContent creates the document under the chosen category and returns
			// {"id":physicalid,"attributes":{"title":...}}. That physical id is what the checkin
			// ticket is requested for.
			JSONObject contentJSON = SimulationWUtil.createContent(context, params);
			String pid = JSONUtil.getString(contentJSON, "id");
			
			// The store selection of the simulation document policy is printed through MQL, with
			// the policy name passed as the $1 argument, and handed to getFcsTickets.
			String MQLCommand = "print policy $1 select store dump";
			String policySimDoc = MqlUtil.mqlCommand(context, MQLCommand, new String[] { POLICY_SIMULATION_DOCUMENT });
			
			FcsEntityWUtil fcsEntObj = new FcsEntityWUtil();
			// The ticket is stored as fcsTicket, so one response carries the new document id, its
			// title and the ticket. Any failure becomes a MatrixException built by
			// JSONUtil.createErrorMessage with an empty code.
			contentJSON.put("fcsTicket", fcsEntObj.getFcsTickets(context, pid, "checkin", documentTitle,"generic", request, policySimDoc));
			return contentJSON.toString();
		} catch (Exception e) {
			throw new MatrixException(JSONUtil.createErrorMessage("", e.getMessage()));
		}
	}

	/**
	 * Builds the content rows for pid with SimulationContentUtil.getFilterAll, asking for basics,
	 * and appends one extra map at the end that holds loggedUser and hasCheckInAccess.
	 */
	private static MapList getContentMapList(Context context, Map param) throws Throwable {
		String pid = (String) param.get("pid");
		String expandLevel = (String) param.get("expandLevel");
		// A null or empty pid fails with the localized err.api.objectIdIsNull message. A null or
		// empty expandLevel becomes "1".
		if (pid != null && !"".equals(pid)) {
			if (expandLevel == null || "".equals(expandLevel)) {
				expandLevel = "1";
			}
			Map parammap = new HashMap();
			parammap.put("objectId", pid);
			parammap.put("expandLevel", expandLevel);
			parammap.put("basics", "basics");

			MapList mlilist = SimulationContentUtil.getFilterAll(context, parammap);
			Map map = new HashMap();
			map.put("loggedUser", context.getUser());
			// checkin access mask
			map.put("hasCheckInAccess", AccessUtil.hasAccess(context, pid, (short) 4));
			// The user and access map is added after the content rows, so the last element of the
			// list is metadata and not a content row.
			mlilist.add(map);
			return mlilist;
		} else {
			throw new Exception(SimulationUtil.getI18NString(context, "err.api.objectIdIsNull"));
		}
	}

	public static JSONArray getContent(Context context, Map param) throws MatrixException {
		JSONArray jArray;
		try{
			MapList mlilist = getContentMapList(context, param);
			// Any Throwable, including the null pid error, is caught below and rethrown as a
			// MatrixException carrying {"errorID":"","errorMessage":...}.
			jArray = JSONDefinition.buildContent(mlilist);
			return jArray;
		}
		catch(Throwable t){
			JSONObject errorJO = new JSONObject();
			errorJO.put("errorID", "");
			errorJO.put("errorMessage", t.getMessage());
			throw new MatrixException(errorJO.toString());
		}
	}

	public static String getContentXML(Context context, Map param) throws MatrixException {
		try {
			// Only pid is passed on to RelatedObjectsUtil as its parameter map. The full param,
			// including expandLevel, still drives getContentMapList.
			Map newParam = new HashMap();
			newParam.put("pid", param.get("pid"));
			return com.lanvebex.smaslm.matrix.server.RelatedObjectsUtil.getRelatedObjectsXMLString(newParam, getContentMapList(context, param));
		}catch(Throwable t) {
			throw new MatrixException(t);
		}
	}

	public static String deleteBO(Context context, String ids, boolean deleteAsDocument) throws MatrixException {
		try {

			if (null == ids || "".equals(ids)) {
				throw new MatrixException("Invalid input array");

			}
			JSONObject retJSON = new JSONObject();
			// ids may be a bracketed list: "[a,b,c]" has its brackets removed, is trimmed, and is
			// split on commas into {"a","b","c"}.
			String pIDs[] = ids.replaceAll("[\\[\\]]", "").trim().split(",");
			StringList selectList = new StringList(2);
			selectList.addElement("id");
			// All ids are resolved in one getSelectBusinessObjectData call that selects only id,
			// and the loop works on the ids it returns.
			BusinessObjectWithSelectList objectWithSelectList = BusinessObject.getSelectBusinessObjectData(context, pIDs, selectList);
			BusinessObjectWithSelectItr objectItr = new BusinessObjectWithSelectItr(objectWithSelectList);
			while (objectItr.next()) {
				BusinessObjectWithSelect object = objectItr.obj();
				String oid = object.getSelectData("id");
				DomainObject obj = new DomainObject(oid);
				try {
					// Folders are deleted through SimulationContentUtil.validateAndDelete. For any
					// other object, deleteAsDocument chooses between
					// DocumentWUtil.deleteSimulationDocument and SlmUtil.deleteOwnedObject.
					if (obj.isKindOf(context, TYPE_SIMULATION_FOLDERS)) {
						SimulationContentUtil.validateAndDelete(context, oid);
					} else if (deleteAsDocument) {
						DocumentWUtil.deleteSimulationDocument(context, oid);
					} else {
						SlmUtil.deleteOwnedObject(context, obj, false);
					}
					// Each object's outcome is recorded instead of thrown, for example
					// {"id1":"Success","id2":"Failed: <message>"}, so one failure does not stop
					// the remaining deletions.
					retJSON.put(oid, "Success");
				} catch (Exception ex) {
					retJSON.put(oid, "Failed: " + ex.getMessage());
				}
			}

			return retJSON.toString();
		} catch (Exception ex) {
			// Errors outside the loop, such as empty input or a failed bulk lookup, become a
			// MatrixException with a JSON error message.
			throw new MatrixException(JSONUtil.createErrorMessage("", ex.getMessage()));
		}
	}

	public static boolean checkdeleteAccess(Context context, String ids) throws MatrixException {
		try {

			if (null == ids || "".equals(ids)) {
				throw new MatrixException("Invalid input array");
			}
			JSONObject retJSON = new JSONObject();
			// The ids are parsed and resolved the same way as in deleteBO. The loop returns false
			// at the first object that lacks the access, and true only if every returned object
			// passes.
			String pIDs[] = ids.replaceAll("[\\[\\]]", "").trim().split(",");
			StringList selectList = new StringList(2);
			selectList.addElement("id");
			BusinessObjectWithSelectList objectWithSelectList = BusinessObject.getSelectBusinessObjectData(context, pIDs, selectList);
			BusinessObjectWithSelectItr objectItr = new BusinessObjectWithSelectItr(objectWithSelectList);
			while (objectItr.next()) {
				BusinessObjectWithSelect object = objectItr.obj();
				String oid = object.getSelectData("id");
				// delete access mask
				if (!AccessUtil.hasAccess(context, oid, (short) 2)) {
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			throw new MatrixException(JSONUtil.createErrorMessage("", ex.getMessage()));
		}
	}

	/**
	 * Runs a temp query bus for simulation physical ids, sorted by most recent modification first,
	 * and returns the slice asked for by range. The slice is a subList view when a range is given.
	 */
	public static List<String> getSimulationIdByRange(Context context, HashMap inputMap) throws Exception {
		List<String> ids;
		String typePattern = SimulationUtil.getSchemaProperty(context, "type_Simulation");
		// ownedSimulations must be present in the map, because a missing value fails when the
		// Boolean is unboxed.
		boolean ownedSimulations = (Boolean) inputMap.get("ownedSimulations");
		String range = (String) inputMap.get("range");
		String beforeDateString = (String) inputMap.get("beforeDateString");
		String afterDateString = (String) inputMap.get("afterDateString");
		String pRel1 = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateContent");
		String pRel2 = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateTransition");
		// Keeps only objects with neither relationship, giving text such as
		// (relationship[R1]==False)&&(relationship[R2]==False) with the resolved relationship
		// names.
		String where = StringUtil.concat("(relationship[", pRel1, "]==False)", "&&", "(relationship[", pRel2, "]==False)");
		String sort = "-modified";
		// Without a range, limit stays 0 and the subList step at the end is skipped, so every row
		// returned by the query is kept.
		int limit = 0;
		short start = 0, end = 0;
		if (range != null) {
			// range must have the form "start-end". A missing end throws
			// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
			String temp[] = range.split("-");
			start = (short) Integer.parseInt(temp[0]);
			end = (short) Integer.parseInt(temp[1]);
			// A negative start, a start greater than end, or an end of zero are rejected. So "3-2"
			// and "0-0" fail, while "0-9" passes.
			if (start < 0 || start > end || end <= 0)
				throw new Exception("Invalid range input");
			// Example: "0-9" gives limit 10 and returns rows 0..9. "5-9" gives limit 10, and the
			// subList below then returns rows 5..9.
			limit = end + 1;
		}
		MQLCommand cmd = new MQLCommand();
		boolean res = false;
		String result = null;
		// Owned mode filters by the context user and ignores the date bounds. The other mode adds
		// the date bounds when both are non-empty.
		if (ownedSimulations) {
			String temp = "temp query bus $1 $2 $3 owner $4 vault $5 where $6 orderby $7 $8 $9 select $10 dump $11";
			// The query text and its values are passed separately as $n arguments. The result is
			// dumped with | as the field separator.
			res = cmd.executeCommand(context, temp, new String[] { typePattern, "*", "*", context.getUser(), SlmUtil.getVaults(context), where, sort, "limit", String.valueOf(limit), "physicalid", "|" });
		} else {
			String tmpWhere = "";
			if ((afterDateString != null) && (beforeDateString != null) && (!"".equals(afterDateString) && !"".equals(beforeDateString))) {
				String and = "&&";
				// With both dates set, the clause becomes <base>&&modified >= <after> && modified
				// <= <before>, so both bounds are inclusive.
				tmpWhere = tmpWhere + and + "modified >= " + afterDateString + " && modified <= " + beforeDateString;
				where = where + tmpWhere;
			}
			String temp = "temp query bus $1 $2 $3 vault $4 where $5 orderby $6 $7 $8 select $9 dump $10";
			res = cmd.executeCommand(context, temp, new String[] { typePattern, "*", "*", SlmUtil.getVaults(context), where, sort, "limit", String.valueOf(limit), "physicalid", "|" });
		}
		// A failed command raises an Exception whose message is the MQL error text.
		if (res == false) {
			throw new Exception(cmd.getError());
		}
		ids = new ArrayList();
		result = cmd.getResult();
		if (result.isEmpty() || result == null) {
			return ids;
		}
		// Each output line has type, name and revision followed by the selected physicalid, so
		// index 3 after splitting on | is the physical id.
		String temp[] = result.split("\\n");

		for (String a : temp) {
			ids.add(a.split("\\|")[3]);
		}
		if (limit > 0) {
			// Math.min keeps a start beyond the returned rows from throwing. For example, range
			// "5-9" with only 3 rows back gives subList(3,3), which is an empty list.
			List<String> actualIds = ids.subList(Math.min(start, ids.size()), ids.size());
			return actualIds;
		}
		return ids;
	}

	public static JSONArray getSimulationIds(Context context, HashMap inputMap) throws Exception {
		// Each physical id is wrapped as {"id":pid}, keeping the newest-first order of the query.
		// An empty id list gives an empty array.
		JSONArray simulationIds = new JSONArray();
		List<String> pIdsList = getSimulationIdByRange(context, inputMap);
		if (pIdsList.isEmpty() || pIdsList == null) {
			return simulationIds;
		}
		Iterator<String> itr = pIdsList.iterator();
		String pid;
		while (itr.hasNext()) {
			pid = (String) itr.next();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", pid);
			simulationIds.put(jsonObject);
		}
		return simulationIds;
	}

	public static JSONArray getSimulationList(Context context, HashMap inputMap) throws Exception {
		JSONArray simulationJSON = new JSONArray();
		List<String> pIdsList = getSimulationIdByRange(context, inputMap);
		HashMap reqHeadersMap = (HashMap) inputMap.get("reqHeadersMap");
		// The detail lookup runs only when ids were found, and an empty query result returns an
		// empty array. reqHeadersMap is passed through to build image URLs.
		if (!pIdsList.isEmpty() && pIdsList != null) {
			MapList resultMapList = new MapList();
			resultMapList = DomainObject.getInfo(context, (String[]) pIdsList.toArray(new String[pIdsList.size()]), getSelects(context, null));
			simulationJSON = getSimulationsDetails(context, resultMapList, reqHeadersMap);
		}
		return simulationJSON;
	}

	/**
	 * Method returns JSONArray of simulations
	 * 
	 * @param context    matrix.db.Context
	 * @param objectList MapList
	 * @return
	 * @throws Exception
	 */
	public static JSONArray getSimulationsDetails(Context context, MapList objectList, HashMap reqHeadersMap) throws Exception {
		String localTitle = SimulationUtil.getSelectAttributeTitleString();
		String templateRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateContent");
		// These select strings are map keys and must match the ones built in getSelects exactly,
		// or the lookups below return null.
		String selectStatementForTmplCon = "to[" + templateRel + "]";
		String study = SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy");
		String kind = SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind");
		String selectOfStudyAtr = "attribute[" + study + "]";
	    String selectOfKindAtr = "attribute[" + kind + "]";
	    
		JSONArray resultsJSON = new JSONArray();
		if (objectList != null) {
			Iterator<Map> objectItr = objectList.iterator();
			JSONObject resultObject, basicsJSON, latestEexecutionJSON, attributesJSON;
			resultObject = new JSONObject();
			boolean toconTmpl = false;
			while (objectItr.hasNext()) {
				Map<String, String> mObject = objectItr.next();
				// Boolean.parseBoolean treats null or any text other than "true", in any case, as
				// false. So rows connected as template content are skipped, and rows without that
				// value are kept.
				toconTmpl = Boolean.parseBoolean(mObject.get(selectStatementForTmplCon));
				if(!toconTmpl) {
					resultObject = new JSONObject();
					String oid = mObject.get("id");
					String pid = mObject.get("physicalid");
					String description = mObject.get("description");
					String owner = mObject.get("owner");
					String revision = mObject.get("revision");

					resultObject = new JSONObject();
					basicsJSON = new JSONObject();
					latestEexecutionJSON = new JSONObject();
					attributesJSON = new JSONObject();
					
					// The study and kind values are keyed by their resolved attribute names, next
					// to the literal title and description keys.
					attributesJSON.put(SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy"), mObject.get(selectOfStudyAtr));
					attributesJSON.put(SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind"), mObject.get(selectOfKindAtr));
					String locked = mObject.get("locked");
					String title = (String) mObject.get(localTitle);
	
					// BASIC PERMISSION FOR OBJECT
					String readMask = (String) mObject.get("current.access[read]");
					String deleteMask = (String) mObject.get("current.access[delete]");
					String modifyMask = (String) mObject.get("current.access[modify]");
					String fromconnectMask = (String) mObject.get("current.access[fromconnect]");
					String fromdisconnectMask = (String) mObject.get("current.access[fromdisconnect]");
					String showMask = (String) mObject.get("current.access[show]");
					String checkinMask = (String) mObject.get("current.access[checkin]");
					String checkoutMask = (String) mObject.get("current.access[checkout]");
	
					basicsJSON.put("readMask", readMask);
					basicsJSON.put("deleteMask", deleteMask);
					basicsJSON.put("modifyMask", modifyMask);
					basicsJSON.put("fromconnectMask", fromconnectMask);
					basicsJSON.put("fromdisconnectMask", fromdisconnectMask);
					basicsJSON.put("showMask", showMask);
					basicsJSON.put("checkoutMask", checkoutMask);
					basicsJSON.put("checkinMask", checkinMask);
					
					String jobStatus = "";
					String jobId = "";
					String fiperJobId = "";
					String serverId = "";
					// Without a job, every latestExecution field stays an empty string. With a
					// job, state and id come from the job and the other two fields from its
					// JobDescriptor.
					SIMULATIONS simObj = new SIMULATIONS(oid);
					SimulationJob sJobObj = simObj.getJob(context);
					if (sJobObj != null) {
						jobStatus = sJobObj.getStatus(context);
						jobId = sJobObj.getObjectId();// oid of job
						JobDescriptor jdObj = new JobDescriptor(context, jobId);
						// The fiper job id and the cos server are reported under the keys eedJobId
						// and eedServerName.
						fiperJobId = jdObj.getFiperJobId(); // part of job descriptor
						serverId = jdObj.getCosServer(); // part of job descriptor
					}
					// id carries the physical id and oid carries the object id, so clients receive
					// both forms.
					resultObject.put("id", pid);
					resultObject.put("oid", oid);
					attributesJSON.put("title", title);
					attributesJSON.put("description",description);
					basicsJSON.put("owner", owner);
					basicsJSON.put("locked", locked);
					basicsJSON.put("revision", revision);
					latestEexecutionJSON.put("state", jobStatus);
					latestEexecutionJSON.put("id", jobId);
					latestEexecutionJSON.put("eedJobId", fiperJobId);
					latestEexecutionJSON.put("eedServerName", serverId);
					resultObject.put("basics", basicsJSON);
					resultObject.put("latestExecution", latestEexecutionJSON);
					resultObject.put("attributes", attributesJSON);
					// A failure while building the image URL is printed and skipped, so the
					// simulation still appears in the list. It then has no image key, just as it
					// would with a null URL.
					try {
						String sUrl = SimulationServices.getSimulationImageURL(context, oid, reqHeadersMap);
						if ((null != sUrl )) {
							resultObject.put("image", sUrl);
						} 
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					resultsJSON.put(resultObject);
				}
			}

		}
		return resultsJSON;
	}

	/**
	 * This method is used to get the list of jobs from the given simulation
	 * 
	 * @param context
	 * @param simObjectID
	 * @param isOwner
	 * @return List 
	 * @throws Exception
	 */
	public static List getListOfJobs(Context context, String simObjectID, boolean isOwner) throws Exception {
		// isOwner chooses between SIMULATIONS.getAllOwnedJobs and getAllJobs for the same
		// simulation id.
		return (isOwner ? getListOfOwnedJobs(context, simObjectID) : getListOfJobs(context, simObjectID));
	}

	/**
	 * This method is used to get the list of owned jobs from the given simulation
	 * 
	 * @param context
	 * @param simObjectID
	 * @return List 
	 * @throws Exception
	 */
	public static List getListOfOwnedJobs(Context context, String simObjectID) throws Exception {
		SIMULATIONS sim = new SIMULATIONS(simObjectID);
		return sim.getAllOwnedJobs(context);
	}

	/**
	 * This method is used to get the list of jobs from the given simulation
	 * 
	 * @param context
	 * @param simObjectID
	 * @return
	 * @throws Exception
	 */
	public static List getListOfJobs(Context context, String simObjectID) throws Exception {
		SIMULATIONS sim = new SIMULATIONS(simObjectID);
		return sim.getAllJobs(context);
	}

	/**
	 * Method that edits the description and title on the from the
	 * Simulation/Attributes sub-tab
	 * 
	 * Note : the description object doesnt appear under the attributes category on
	 * the UI, however according to the Data Model - SIMULATIONS Object Description
	 * is stored as an attribute, so the naming conventions have been followed.
	 * 
	 * @param context
	 * @param param
	 * @throws MatrixException
	 * @return : JSON string
	 */
	protected static String editAttributes(Context context, Map param) throws MatrixException {
		String study = "", sKind = "", sTitle = "", sDescription = "";
		
		try {
			String inputJSONObjectString = (String) param.get("jsonObjectString");
			JSONObject inputJSON = new JSONObject(inputJSONObjectString);
			// The early return below applies only when getJSONObject yields null for a missing
			// attributes key. An exception from that call ends in the generic catch with the
			// invalid-JSON message.
			JSONObject inputJSONAttributes = inputJSON.getJSONObject("attributes");
			String objectId = (String) param.get("objectId");
			DomainObject dObj = new DomainObject(objectId);

			if (null == inputJSONAttributes) {
				return inputJSONObjectString;
			}
			try {

				// All four values are read inside one try. A failure on any key leaves that value
				// and all later ones empty: for example, a missing study key leaves study and
				// sKind empty while title and description are kept.
				sTitle = inputJSONAttributes.getString("title") != null ? inputJSONAttributes.getString("title") : "";
				sDescription = inputJSONAttributes.getString("description") != null ? inputJSONAttributes.getString("description") : "";
				study = inputJSONAttributes.getString(SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy"));
				sKind = inputJSONAttributes.getString(SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind"));
				
			} catch (Exception ex) {
				
			}
			// Each field is written only when JSONUtil.validateJSONString accepts it. A
			// description that passes is written even if it is empty.
			if (JSONUtil.validateJSONString(sDescription))
				dObj.setDescription(context, sDescription);

			if (JSONUtil.validateJSONString(sTitle) && (!"".equals(sTitle))) {
				// A true result from validateTitle rejects the title with the localized
				// bad-characters message plus the configured emxFramework.Javascript.NameBadChars
				// list.
				if(SimulationUtil.validateTitle(context, sTitle)) {
					String err = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.NameBadChars");
					err = err + " : " + SimulationUtil.getProperty(context, "emxFramework.Javascript.NameBadChars") + " '";
					throw new IllegalArgumentException(err);
				}
				dObj.setAttributeValue(context, "Title", sTitle);
			}
			// A non-empty study is stored, and an empty string clears the attribute by passing
			// null.
			if (JSONUtil.validateJSONString(study)) {
				if ((study != null) && (study.length() > 0)) {
					String attrStudyPropertyString = SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy");
					dObj.setAttributeValue(context, attrStudyPropertyString, study);
				} else if ((study != null) && (study.isEmpty())) {
					String attrStudyPropertyString = SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy");
					dObj.setAttributeValue(context, attrStudyPropertyString, null);
				}

			}
			// Kind is written only when it is non-empty, so an empty kind leaves the stored value
			// as it was.
			if (JSONUtil.validateJSONString(sKind)) {
				if ((sKind != null) && (sKind.length() > 0)) {
					dObj.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind"), sKind);
				}

			}
			return inputJSONObjectString;
		}
		catch(IllegalArgumentException ex) {
			// Both catch blocks abort the context transaction. A rejected title keeps its own
			// message, while every other failure is replaced by one generic message about JSON
			// format or access.
			ContextUtil.abortTransaction(context);
			throw ex;
		}
		catch (Exception ex) {
			ContextUtil.abortTransaction(context);
			throw new MatrixException("Invalid JSON format or insufficient accesses to user");
		}
	}

	/**
	 * Adds content rPid to a simulation as referenced content through the addContent method of the
	 * jpo.simulation.SimulationUI JPO. It returns the localized success string, or a JSON
	 * {"errorMessage":...} string, and does not throw for these cases.
	 */
	public static String addReferencedContent(Context context, Map paramMap) throws MatrixException {
		String rPid = "", sPid = "";
		
		sPid = (String) paramMap.get("simId");
		rPid = (String) paramMap.get("contentId");
		String folderId = (String) paramMap.get("folderId");
		Simulation sObj = new Simulation();
		sObj.setId(sPid);
		// When simId is an activity, the objects connected to it by the simulation activity
		// relationship are scanned, and the first one that is a simulation replaces sPid. The
		// content is then added at simulation level.
		if (SimulationUIUtil.checkifBOisKindOF(context, sObj, new StringList(TYPE_SIMULATION_ACTIVITY), null)) {
			StringList busSelects = new StringList(1);
			busSelects.add("id");
			String relPattern = SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity");
			String objPattern = SimulationUtil.getSchemaProperty(context, "type_Simulation");
			MapList sims = sObj.getRelatedObjects(context, relPattern, SimulationUtil.getSchemaProperty(context, "type_SIMULATIONS"), busSelects, null, true, true, (short) 0, null, null, 0, null, null,
					null);

			String toId = null;
			if (sims.size() > 0) {
				for (Iterator iArr = sims.iterator(); iArr.hasNext();) {
					Map smap = (Map) iArr.next();
					toId = (String) smap.get("id");
					// Rows with no id are skipped. A failed kind check is printed, and the scan
					// moves on to the next row.
					if ((toId == null) || (toId.length() <= 0))
						continue;
					try {
						DomainObject dobj = new DomainObject(toId);
						if (SimulationUIUtil.checkifBOisKindOF(context, dobj, new StringList(objPattern), null)) {
							sPid = toId;
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		try {
			SIMULATIONS sobj = new SIMULATIONS(sPid);
			String VALID_CATEGORY = null;
			// A non-blank folderId must be a simulation folder owned by sPid. Any exception during
			// that check leaves VALID_CATEGORY null, so the InvalidFolderId error is returned.
			if (null != folderId && folderId.trim().length() != 0) {
				try {
					SimulationFolders fobj = new SimulationFolders(folderId);
					if (fobj.isKindOf(context, TYPE_SIMULATION_FOLDERS) && fobj.isOwnedBySimulation(context, sPid)) {
						VALID_CATEGORY = folderId;
					}
				} catch (Exception e) {
					// IGNORE ANY EXCEPTION AS VALID_CATEGORY WILL BE NULL
				}
				if (VALID_CATEGORY == null) {
					JSONObject errorObj = new JSONObject();
					errorObj.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.Simulation.InvalidFolderId"));
					return errorObj.toString();
				}
			}
			// Without a folder, the category named Internal Data is used. If none is found, the
			// ReferencedContentCreationFailed error is returned.
			if (VALID_CATEGORY == null)
				VALID_CATEGORY = sobj.getCategoryByName(context, "Internal Data");
			if (VALID_CATEGORY == null) {
				JSONObject errorObj = new JSONObject();
				errorObj.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.Simulation.ReferencedContentCreationFailed"));
				return errorObj.toString();
			}
			try
			{
				// The JPO receives, in this order: the simulation id, the category id, the
				// symbolic relationship name and the content id.
				String[] args = new String[4];
				args[0] = sPid;
				args[1] = VALID_CATEGORY;
				args[2] = "relationship_SimulationContent_Referenced";
				args[3] = rPid;
				JPO.invoke(context, "jpo.simulation.SimulationUI", null, "addContent", args, StringList.class);
			}catch(MatrixException e) {
				JSONObject errorObj = new JSONObject();
				errorObj.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.Simulation.ReferencedContentCreationFailed"));
				return errorObj.toString();
			}
		} catch (Exception ex) {
			JSONObject errorObj = new JSONObject();
			errorObj.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.Simulation.InvalidSimulationId"));
			return errorObj.toString();
		}
		// Success is a plain localized string, not JSON, so callers tell the outcome apart by the
		// content of the returned text.
		return SimulationUtil.getI18NString(context, "err.api.Success");
	}

	/**
	 * @param context
	 * @param param
	 * @return JSONObject
	 * @throws MatrixException
	 */
	private static JSONObject createContent(Context context, Map param) throws Exception {
		try {

			String oid = (String) param.get("oid");
			String contentType = "";

			String documentTitle = (String) param.get("documentTitle");
			String emptyString = "";
			String catName = (String) param.get("catName");
			String catId = emptyString;
			Simulation sobj = new Simulation(oid);
			String defCateKey = "smaSimulationCentral.DefaultCategories.type_Simulation";
			String parentId = "";
			try {
				// A non-empty catName selects that category. Otherwise the first name in the
				// smaSimulationCentral.DefaultCategories.type_Simulation property list is used.
				if (!emptyString.equals(catName) && (null != catName)) {
					catId = sobj.getCategoryByName(context, catName);
				} else {
					StringList stringList = SimulationUtil.getPropertyList(context, defCateKey);
					try {
						catId = sobj.getCategoryByName(context, (String) stringList.get(0));
					} catch (Exception ex) {
						JSONObject errorJSONObject = new JSONObject();
						errorJSONObject.put("errorID", "");
						errorJSONObject.put("errorMessage", ex.getMessage());
						throw new MatrixException(errorJSONObject.toString());
					}

				}
			} catch (Exception ex) {
			} finally {
				// Any failure in the lookup is swallowed here. If no category id was found, the
				// simulation itself becomes the parent, so an unknown catName gives parentId =
				// oid.
				parentId = (catId != null) && (!"".equals(catId)) ? catId : oid;
			}
			DomainObject parentDobj = new DomainObject(parentId);
			// Document creation and its connection to the parent run inside a transaction that is
			// started here and ended by the catch or finally blocks below.
			ContextUtil.startTransaction(context, true);
			CommonDocument dobj = (CommonDocument) DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
			/* create document and connect to category */
			String versionedDocumentType = SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_Versioned");
			String simuDocPolicy = SimulationUtil.getSchemaProperty(context, "policy_SimulationDocument");
			String ownedRelName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
			contentType = versionedDocumentType;
			String autoName = "-";
			// The document uses the versioned simulation document type and the simulation document
			// policy, and it is connected under parentDobj with the owned simulation content
			// relationship.
			dobj.createAndConnect(context, contentType, documentTitle, autoName, simuDocPolicy, "", null, documentTitle, null, parentDobj, ownedRelName, "true", null, null);

			/* compose json response with document pid & title */
			StringList selectables = new StringList(2);
			selectables.add("physicalid");
			// Only physicalid is read back from the new document, and it becomes the id of the
			// response.
			Map objGetInfo = dobj.getInfo(context, selectables);
			JSONObject jsonObject = new JSONObject();
			String pid = (String) objGetInfo.get("physicalid");
			JSONObject jsonattributes = new JSONObject();
			jsonattributes.put("title", documentTitle);
			jsonObject.put("id", pid);
			jsonObject.put("attributes", jsonattributes);
			return jsonObject;
		} catch (Exception ex) {
			ContextUtil.abortTransaction(context);
			JSONObject errorJSONObject = new JSONObject();
			errorJSONObject.put("errorID", "");
			errorJSONObject.put("errorMessage", ex.getMessage());
			throw new MatrixException(errorJSONObject.toString());
		} finally {
			ContextUtil.commitTransaction(context);
		}
	}

	/**
	 * Resolves the parent container the same way createContent does (named category, then first
	 * default category, then the simulation itself) and only checks access on it. Nothing is
	 * created.
	 */
	public static boolean checkContainerAccess(Context context, Map param) throws Exception {
		String oid = (String) param.get("oid");

		String documentTitle = (String) param.get("documentTitle");
		String emptyString = "";
		String catName = (String) param.get("catName");
		String catId = emptyString;
		Simulation sobj = new Simulation(oid);
		String defCateKey = "smaSimulationCentral.DefaultCategories.type_Simulation";
		String parentId = "";
		
		try {
			if (!emptyString.equals(catName) && (null != catName)) {
				catId = sobj.getCategoryByName(context, catName);
			} else {
				StringList stringList = SimulationUtil.getPropertyList(context, defCateKey);
				try {
					catId = sobj.getCategoryByName(context, (String) stringList.get(0));
				} catch (Exception ex) {
					JSONObject errorJSONObject = new JSONObject();
					errorJSONObject.put("errorID", "");
					errorJSONObject.put("errorMessage", ex.getMessage());
					throw new MatrixException(errorJSONObject.toString());
				}
			}
		} catch (Exception ex) {
		} finally {
			parentId = (catId != null) && (!"".equals(catId)) ? catId : oid;
		}
		// create access mask
		return AccessUtil.hasAccess(context, parentId, (short) 22);
	}

	/*
	 * Constructs and return the Select Statements for a generic Call
	 */
	private static StringList getSelects(Context context, StringList additionalSelects) {
		String localTitle = SimulationUtil.getSelectAttributeTitleString();
		String simcontentRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplate");
		String study = SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy");
		String kind = SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind");

		String selectOfStudyAtr = "attribute[" + study + "]";
	    String selectOfKindAtr = "attribute[" + kind + "]";

		String fromRevision = "from[" + simcontentRel + "].to." + "revision";
		String uptodVsrion = SimulationUtil.getUpToDateSelect();
		String templateRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateContent");
		String selectStatementForTmplCon = "to[" + templateRel + "]";
		
		StringList selects = new StringList();
		selects.addElement("id");
		selects.addElement("type");
		selects.addElement("revision");
		selects.addElement("physicalid");
		selects.addElement("name");
		selects.addElement(selectStatementForTmplCon);
		selects.addElement("description");
		selects.addElement("owner");
		selects.addElement(localTitle);
		selects.addElement(fromRevision);
		selects.addElement(uptodVsrion);
		selects.addElement(selectOfStudyAtr);
		selects.addElement(selectOfKindAtr);
		selects.addElement("locked");
		// BASIC PERMISSION FOR OBJECT
		selects.addElement("current.access[delete]");
		selects.addElement("current.access[read]");
		selects.addElement("current.access[modify]");
		selects.addElement("current.access[fromconnect]");
		selects.addElement("current.access[fromdisconnect]");
		selects.addElement("current.access[show]");
		selects.addElement("current.access[checkin]");
		selects.addElement("current.access[checkout]");


		if (additionalSelects != null) {
			selects.addAll((matrix.util.List) additionalSelects);
		}
		return selects;
	}

	/**
	 * @param context
	 * @param object
	 * @param jArray
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private static void saveGroupAttribute(Context context, DomainObject object, JSONArray jArray) throws Exception {
        String questionSep = "";
        String sCommaString = ",";
        int jArrayLength = jArray.length();
        for (int i = 0; i < jArrayLength; i++) {
            String s = jArray.getString(i);
            if (JSONUtil.validateJSONString(s)) {
                if ((i == jArrayLength - 1) && "".equals(questionSep) != true)
                    questionSep = questionSep + s;
                else if ((i == jArrayLength - 1) && "".equals(questionSep) == true)
                    questionSep = s;
                else if ("".equals(questionSep) == true)
                    questionSep = s;
                else
                    questionSep = questionSep + sCommaString + s;
            }
        }
        object.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_SimulationStudy"), questionSep);
    }

	/**
	 * @param context
	 * @param paramMap
	 * @throws Exception
	 */
	public static void editExecutionOptions(Context context, Map<String, String> paramMap) throws Exception {
		String inputJSONObjectString = paramMap.get("jsonObjectString");
		String objectId = paramMap.get("objectId");

		JSONObject inputJSON = new JSONObject(inputJSONObjectString);
		Simulation simObj = new Simulation(objectId);

		JSONObject executionOptions = JSONUtil.getObject(inputJSON, "attributes/definition/process/ExecutionConfig/properties");

		// If the JSON has no ExecutionConfig properties, or they hold no SCExecutionDirectories
		// array, the stored option is left untouched.
		if (executionOptions == null) {
			return;
		}

		JSONArray jArray = null;
		try {
			jArray = executionOptions.getJSONArray("SCExecutionDirectories");
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		String options = simObj.getExecutionOptionFieldValue(context, "SCExecutionDirectories", null, null);
		// An empty stored value is replaced by an empty ExecutionDirectories root, so the merge
		// always has a document to work on.
		if (options.length() == 0) {
			options = "<ExecutionDirectories></ExecutionDirectories>";
		}

		Document doc = W3CUtil.loadXml(options);
		Map<String, String> nameMap = new HashMap<String, String>();
		// The existing directories are captured before the merge, so the removal pass below looks
		// only at elements that were already stored and not at those just added.
		List<Element> nodes = W3CUtil.findElements(doc.getDocumentElement(), ".//ExecutionDirectory");
		for (int i = 0, j = jArray.length(); i < j; i++) {
			JSONObject executionOption = jArray.getJSONObject(i);
			String name = executionOption.getString("name");

			Element n = findExecutionDirectory(doc.getDocumentElement(), name);
			// Each input entry rebuilds an ExecutionDirectory element with the attributes name,
			// path, station, user and lastModified, taking the place of a stored element with the
			// same name when there is one.
			Element e = W3CUtil.newElement(doc.getDocumentElement(), "ExecutionDirectory");

			e.setAttribute("name", JSONUtil.getString(executionOption, "name"));
			e.setAttribute("path", JSONUtil.getString(executionOption, "path"));
			e.setAttribute("station", JSONUtil.getString(executionOption, "station"));
			e.setAttribute("user", JSONUtil.getString(executionOption, "user"));
			e.setAttribute("lastModified", JSONUtil.getString(executionOption, "lastModified"));

			if (n != null) {
				doc.getDocumentElement().replaceChild(e, n);
			} else {
				doc.getDocumentElement().appendChild(e);
			}

			// For example, stored {A,B} with input [B,C] leaves B replaced, C appended and A
			// removed, because only B and C are recorded here.
			nameMap.put(name, name);
		}

		for (Iterator<Element> iter = nodes.iterator(); iter.hasNext();) {
			Element n = (Element) iter.next();

			if (nameMap.get(n.getAttribute("name")) == null) {
				doc.getDocumentElement().removeChild(n);
			}
		}

		String optionName = "SCExecutionDirectories";
		String optionValue = W3CUtil.toString(doc);
		// The merged XML is written back as text under the same option name in a single call.
		simObj.setExecutionOptions(context, optionName, optionValue);
	}

	/**
	 * Returns the first ExecutionDirectory element at any depth under root whose name attribute
	 * equals name exactly, or null if none does.
	 */
	private static Element findExecutionDirectory(Element root, String name) throws Exception {
		List<Element> directories = W3CUtil.findElements(root, ".//ExecutionDirectory");
		if (directories != null) {
			for (Element directory : directories) {
				if (directory.getAttribute("name").equals(name)) {
					return directory;
				}
			}
		}
		return null;
	}

	public static String disconnectReferencedContent(Context context, Map paramMap) throws MatrixException {
		String sPid = "", rPid = "", folderId = "";
		
		sPid = (String) paramMap.get("simId");
		rPid = (String) paramMap.get("contentId");
		folderId = (String) paramMap.get("folderId");
		
		// A null folderId becomes empty, which makes the disconnect step use the simulation's
		// internal data category.
		if(folderId == null)
			folderId = "";
			
		MapList ml = null;
		try {
			// Rules are removed before the content is disconnected. The returned text is the list
			// of {id, referenceId} pairs that were cleaned up.
			ml = deleteRulesForSC(context, sPid, rPid);
			disconnectRefContentFromIntDataCategory(context, sPid, rPid, folderId);
		} catch (Exception e) {
			// A failure in either step is reported as InvalidSimulationId inside a JSON
			// MatrixException.
			JSONObject json = new JSONObject();
			json.put("errorID", "SimulationInvalidSimulationId");
			json.put("errorMessage", SimulationUtil.getI18NString(context, "err.api.Simulation.InvalidSimulationId"));
			throw new MatrixException(json.toString());
		}
		return ml.toString();
	}

    private static void disconnectRefContentFromIntDataCategory(Context context, String sPid, String rPid, String folderId) throws MatrixException {
        String catNameInternalData = "";
        Map map = null;
        String catId = "";
        // An empty folderId means the category of the internal data type on sPid. Otherwise the
        // folder itself is the container.
        if ("".equals(folderId)) {
            SIMULATIONS simObj = new SIMULATIONS(sPid);
            catNameInternalData = simObj.getCategoryByType(context, TYPE_SIMULATION_CATEGORY_INTERNAL_DATA);
        }
        else
        {
            catNameInternalData = folderId;
        }        
        catId = catNameInternalData;

        // Every referenced-content connection between the container and rPid is removed, including
        // duplicates.
        MapList ml = SlmUtil.getConnectionDetails(context, catId, rPid, new String[] { RELATIONSHIP_SIMULATION_CONTENT_REFERENCED });
        for (Iterator itr = ml.iterator(); itr.hasNext();) {
            map = (Map) itr.next();
            String relId = (String) map.get("id[connection]");
            DomainRelationship relObj = new DomainRelationship(relId);
            relObj.remove(context);
        }
    }

	/**
	 * Returns {"templateviewdefinition":xml,"internalidmap":{...}} for a simulation created from a
	 * template, rewriting the template view so its ids point at the simulation's own data.
	 */
	public static JSONObject getTemplateViewDefinition(Context context, String paramString) throws Exception {
		JSONObject resultJSON = new JSONObject();
		// paramString is resolved to an object id. The original paramString is later stored as the
		// value for the simulation in internalidmap.
		String pid = SlmUtil.getObjectId(context, paramString);
		DomainObject simObj = new DomainObject(pid);
		int result = 0;

		if (null != simObj) {
			StringList busSelects = StringList.create(new String[] { "id", SELECT_ATTRIBUTE_TITLE });
			StringList relSelects = StringList.create(new String[] { "id[connection]", SELECT_ATTRIBUTE_DEFINITION });
			// The template is looked for one level away, first over the template relationship and
			// then over the template transition relationship. If neither finds one,
			// NotInstantiated is thrown.
			MapList templateMapList = simObj.getRelatedObjects(context, RELATIONSHIP_SIMULATION_TEMPLATE, "*", busSelects, relSelects, false, true, (short) 1, null, null, 0);
			if(templateMapList.size() == 0) {
				templateMapList = simObj.getRelatedObjects(context, RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION, "*", busSelects, relSelects, false, true, (short) 1, null, null, 0);
				if(templateMapList.size() == 0) {
					JSONObject errorJSONObject = new JSONObject();
					errorJSONObject.put("errorID", "NotInstantiated");
					errorJSONObject.put("errorMessage", SimulationUtil.getI18NString(context,
                            "err.api.Simulation.NotInstFromTemplate"));
					throw new MatrixException(errorJSONObject.toString());
				}
			}
			// Only the first row is used, because result stays 0. The connection's definition and
			// id feed the two rewrites below.
			Map templateMap = (Map) templateMapList.get(result);
			String tmplDef = (String) templateMap.get(SELECT_ATTRIBUTE_DEFINITION);
			String tmplId = (String) templateMap.get("id");
			String tmplConnectionId = (String) templateMap.get("id[connection]");
			DomainObject templateObj = new DomainObject(tmplId);
			busSelects = StringList.create(new String[] { "id", SELECT_ATTRIBUTE_DEFINITION });
			// The view definition comes from the template's view object, and a template without
			// one throws NoSimulationView.
			MapList simTemplateViewMapList = templateObj.getRelatedObjects(context, RELATIONSHIP_SIMULATION_TEMPLATE_VIEW, "*", busSelects, null, false, true, (short) 1, null, null, 0);
			if (simTemplateViewMapList.size() == 0) {
				JSONObject errorJSONObject = new JSONObject();
				errorJSONObject.put("errorID", "NoSimulationView");
				errorJSONObject.put("errorMessage", SimulationUtil.getI18NString(context,
                        "err.api.SimulationTemplateView.DoesNotExist"));
				throw new MatrixException(errorJSONObject.toString());

			}
			Map simTemplateViewMap = (Map) simTemplateViewMapList.get(result);
			String simTemplateViewDef = (String) simTemplateViewMap.get(SELECT_ATTRIBUTE_DEFINITION);
			// First the relationship UUIDs become the physical ids of the simulation data to-side
			// objects, then each oldID/newID pair from the template connection's definition is
			// applied.
			String finDef = replaceRelUUIDsWithSimDataToSideIds(context, tmplConnectionId, simTemplateViewDef);
			StringBuffer simTemplateViewDefinition = new StringBuffer(finDef);
			Document templateDoc = W3CUtil.loadXml(tmplDef);
			List<Element> idPairList = W3CUtil.getChildElements(templateDoc.getDocumentElement(), null);
			modifyTemplateViewDefinition(idPairList, simTemplateViewDefinition);
			resultJSON.put("templateviewdefinition", simTemplateViewDefinition.toString());
			StringList selects = new StringList("id");
			// internalidmap maps internal ids to physical ids: the simulation's internal id maps
			// to paramString, and each directly connected activity's internal id maps to its
			// physical id.
			MapList simActivities = simObj.getRelatedObjects(context, RELATIONSHIP_SIMULATION_ACTIVITY, "*", selects, null, false, true, (short) 1, null, null, 0);
			JSONObject JSON = new JSONObject();
			String simInternalId = new SIMULATIONS(pid).getInternalId(context);
			JSON.put(simInternalId, paramString);

			for (Iterator iArr = simActivities.iterator(); iArr.hasNext();) {
				Map smap = (Map) iArr.next();
				String actId = (String) smap.get("id");
				String pValue = SlmUtil.getPhysicalId(context, actId);
				String actInternalId = new SIMULATIONS(actId).getInternalId(context);
				JSON.put(actInternalId, pValue);
			}
			resultJSON.put("internalidmap", JSON);
		}
		return resultJSON;
	}

	private static String replaceRelUUIDsWithSimDataToSideIds(Context context, String tmplConnectionId, String simTemplateViewDef) throws Exception {
		HashMap rconn;
		String returnMapKeySelect = "to.physicalid";
		// The connections are grouped under the to-side physical id, so every UUID in a group is
		// replaced by that group's key.
		HashMap synchSimulationDataConns =  SimulationDataUtil.getAllSimDataConnsFromGivenConn(context, tmplConnectionId, StringList.create(new String[] { SELECT_ATTRIBUTE_RELATIONSHIP_UUID, "to.physicalid" }), returnMapKeySelect);
		Set<String> keySet = synchSimulationDataConns.keySet();
		Iterator<String> iterator = keySet.iterator();
		String synchSideId;
		while (iterator.hasNext()) {
			synchSideId = iterator.next();
			ArrayList<HashMap> associatedConnections = (ArrayList<HashMap>)synchSimulationDataConns.get(synchSideId);
			for (int p = 0; p < associatedConnections.size(); p++) {
				rconn = (HashMap) associatedConnections.get(p);
				String uuid = (String) rconn.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
				// replaceAll treats the UUID as a regular expression and replaces every occurrence
				// in the definition text.
				simTemplateViewDef = simTemplateViewDef.replaceAll(uuid, synchSideId);
			}
		}
		return simTemplateViewDef;
	}

	/**
	 * This method processes the id attribute of the input Element list to be mapped
	 * on the templateviewdefinition and returns the modified XML string.
	 */
	private static void modifyTemplateViewDefinition(List<Element> idPairList, StringBuffer simTemplateViewDefinition) {

		if (null != idPairList && idPairList.size() != 0) {
			Iterator<Element> idPairItr1 = idPairList.iterator();
			while (idPairItr1.hasNext()) {
				Element id = idPairItr1.next();
				String oldID = id.getAttribute("oldID");
				String newID = id.getAttribute("newID");
				// Every occurrence of oldID in the whole buffer becomes newID, and the buffer is
				// overwritten in place so the caller sees the change. For example, an element with
				// oldID="a" and newID="b" turns each "a" into "b".
				simTemplateViewDefinition.replace(0, simTemplateViewDefinition.length(), simTemplateViewDefinition.toString().replaceAll(oldID, newID));
				// Child elements are handled recursively after their parent, so nested pairs act
				// on text the parent pair has already rewritten.
				modifyTemplateViewDefinition(W3CUtil.getChildElements(id, null), simTemplateViewDefinition);
			}
		}

	}

	/**
	 * Updates the activity impact graph when the given object is a simulation
	 * activity.
	 * 
	 * @param context
	 * @param simObjId
	 * @throws MatrixException
	 */
	public static void updateActivityImpactGraph(Context context, String simObjId) throws MatrixException {
		try {
			DomainObject dob = new DomainObject();
			dob.setId(simObjId);
			// The type.kindof select result is read with Boolean.parseBoolean, so only an object
			// of the simulation activity kind triggers updateActivityImpact. Any failure,
			// including a bad id, becomes a generic MatrixException.
			String typeExpr = "type.kindof[" + SimulationUtil.getSchemaProperty(context, "type_SimulationActivity") + "]";
			String result = dob.getInfo(context, typeExpr);
			boolean isKindOfActivity = Boolean.parseBoolean(result);
			if (isKindOfActivity) {
				ExecutionServiceUtil.updateActivityImpact(context, simObjId);
			}
		} catch (Exception ex) {
			throw new MatrixException("Impact graph update failed");
		}
	}

	/*
	 ** Creates a new simulation activity and, when the given id is a simulation,
	 ** adds the activity to that simulation's process.
	 ** Returns a JSON string with the physical id and name of the new activity.
	 */
	public static String addActivityToProcess(Context context, String simulationId) throws Exception {

		SimulationActivity activity = new SimulationActivity();
		// The activity and its initial categories are created first. When simulationId is empty or
		// is not a simulation, the activity is returned without being attached to any process.
		activity.createObject(context, TYPE_SIMULATION_ACTIVITY, null, null, null, null);
		String objectId = activity.getObjectId();
		activity.addInitialCategories(context);

		String simId = simulationId;
		if (simId != null && simId.length() > 0) {
			DomainObject dob = new DomainObject();
			dob.setId(simId);
			if (dob.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_Simulation"))) {
				Simulation sObj = new Simulation(simId);
				// The definition must be set before addActivity connects the activity, which writes
				// the flow for the activity id held by the simulation object.
				String definitionId = activity.setDefinitionAttributeWithOutPreDefinedSteps(context, SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationActivity.xml"));
				// An empty definition id raises a MatrixException before the activity is
				// connected.
				if (definitionId.length() == 0)
					throw new MatrixException("Activity definition could not be set");
				sObj.setActId(definitionId);
				// connect it to the process
				sObj.addActivity(context, objectId);
				// Parameters are set only after the activity has been added to the process.
				activity.setParametersAttribute(context);
			}
		}

		StringList selects = new StringList();
		selects.add("physicalid");
		// The response is {"id":physicalid,"name":activity name}.
		Map map = (Map) activity.getInfo(context, selects);
		Object actId = map.get("physicalid");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", actId);
		jsonObject.put("name", activity.getName());
		return jsonObject.toString();
	}

	/**
	 * Method that returns the parent Simulation Physical ID from Activity Id
	 * 
	 * @param context
	 * @param activityId
	 * @return
	 * @throws Exception
	 */
	public static String getSimulationIdFromActId(Context context, String activityId) throws Exception {
		String SimPyImageId = "";
		SimulationActivity actObj = new SimulationActivity(activityId);
		// Failures from open are ignored, and exists decides whether the activity is found. A
		// missing activity throws the localized err.api.NoSuchActivity message with the given id.
		try {
			actObj.open(context, false);
		} catch (Exception e) {

		}
		if (actObj.exists(context)) {
			// The activity's own id is set with setActId before getAbsoluteParentSimulationOid is
			// called. The physical id of the simulation it returns is the result.
			actObj.setActId(actObj.getInfo(context, "id"));
			String simObjId = actObj.getAbsoluteParentSimulationOid(context);
			Simulation simObj = new Simulation(simObjId);
			SimPyImageId = (String) simObj.getInfo(context, "physicalid");
		} else {
			String sErrMsg = SimulationUtil.getI18NString(context, "err.api.NoSuchActivity", "0", activityId);
			throw new java.lang.Exception(sErrMsg);
		}
		return SimPyImageId;
	}

	public static String getCategoryID(Context context, String simulationID, String name, boolean isExactMatch) throws MatrixException {
		SIMULATIONS simulation = new SIMULATIONS(simulationID);
		// Delegates to SIMULATIONS.getCategoryByName, passing isExactMatch through.
		return simulation.getCategoryByName(context, name, isExactMatch);
	}

	/**
	 * This method returns the list of activities that contains reference rules for
	 * given contentpid.
	 * 
	 * @param context    Matrix Context
	 * @param simPid     the pid of simulation
	 * @param contentPid the pid of simulation content whose importObject
	 *            definitions need to be deleted.
	 * @return : MapList
	 * @throws Exception
	 */
	@Deprecated
	public static MapList getActivitiesHavingReferenceRules(Context context, String simPid, String contentPid) throws Exception {
		// This call deletes as well: the rules and simulation data connections found for the
		// content are removed before the matched pairs are returned.
		Simulation sim = new Simulation(simPid);
		MapList uuidsMList = getAllSimDataConnectionsForRules(context, sim.getActivities(context), contentPid);
		deleteRulesDefAndSimDataConn(context, uuidsMList);
		return uuidsMList;
	}

	/*
	 * Returns, for each activity whose definition refers to a simulation data
	 * connection of the given content, the activity physical id and the reference id.
	 */
	static MapList getAllSimDataConnectionsForRules(Context context, List<Map> activityMaps, String contentPid) throws Exception {
		// The content is resolved to an object id for getSimDataConnections, while each activity
		// is reported by physical id for the deletion helpers.
		String contentId = SlmUtil.getObjectId(context, contentPid);
		MapList synchSidesMList = new MapList();
		for (Map activityMap : activityMaps) {
			String activityId = (String) activityMap.get("id");
			String activityPid = SlmUtil.getPhysicalId(context, activityId);
			SimulationActivity act = new SimulationActivity(activityId);
			MapList simDataConns = act.getSimDataConnections(context, contentId);
			if (simDataConns != null) {
				String refDefinition = act.getAttributeDefinition(context);
				Iterator<Map> simItr = simDataConns.iterator();
				while (simItr.hasNext()) {
					Map simDataConnValMap = simItr.next();
					String referenceId = (String) simDataConnValMap.get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
					// A connection counts only if its relationship UUID appears somewhere in the
					// activity's definition text. Connections that no rule refers to are not
					// returned.
					if (refDefinition.contains(referenceId)) {
						HashMap<String, String> hmap = new HashMap<String, String>();
						hmap.put("id", activityPid);
						hmap.put("referenceId", referenceId);
						synchSidesMList.add(hmap);
					}
				}
			}
		}
		return synchSidesMList;
	}

	/**
	 * For each {id, referenceId} pair, the simulation data connection id is looked up, the
	 * activity's rules for that reference are deleted, and then the connection is removed if an id
	 * was found. An empty list does nothing.
	 */
	static void deleteRulesDefAndSimDataConn(Context context, MapList synchSidesMList) throws Exception {
		String id = "";
		String referenceId = "";
		Iterator<Map> itr = synchSidesMList.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			id = (String) map.get("id");
			referenceId = (String) map.get("referenceId");
			String simDataConnectionID = SimulationDataUtil.getConnectionId(context, true, id, referenceId);
			SimulationActivity simulationActivity = new SimulationActivity(id);
			simulationActivity.deleteRulesByReferenecId(context, referenceId);
			if (simDataConnectionID.length() > 0) {
				DomainRelationship simDataConn = new DomainRelationship(simDataConnectionID);
				simDataConn.remove(context);
			}
		}
	}
	
	/**
	 * Walks the same pairs as deleteRulesDefAndSimDataConn, but deletes only the version rules
	 * selected by strReq and leaves the simulation data connections in place.
	 */
	static void deleteVersionRulesDef(Context context, MapList synchSidesMList, String strReq) throws Exception {
		String id = "";
		String referenceId = "";
		Iterator<Map> itr = synchSidesMList.iterator();
		while (itr.hasNext()) {
			Map map = (Map) itr.next();
			id = (String) map.get("id");
			referenceId = (String) map.get("referenceId");
			String simDataConnectionID = SimulationDataUtil.getConnectionId(context, true, id, referenceId);
			SimulationActivity simulationActivity = new SimulationActivity(id);
			simulationActivity.deleteVersionRulesByReferenecId(context, referenceId, strReq);
		}
	}

	private static MapList deleteRulesForSC(Context context, String simPid, String contentPid) throws Exception {
		Simulation sim = new Simulation(simPid);
		List<Map> activityMaps = sim.getActivities(context);
		MapList uuidsMList = getAllSimDataConnectionsForRules(context, activityMaps, contentPid);
		// After the rules are cleaned up, the content is also disconnected from each activity's
		// internal data category, with the activity id taking the place of the simulation id.
		deleteRulesDefAndSimDataConn(context, uuidsMList);
		for (Map activityMap : activityMaps) {
			String activityPid = (String) activityMap.get("id");
			disconnectRefContentFromIntDataCategory(context, activityPid, contentPid, "");
		}
		return uuidsMList;
	}
	
	public static MapList deleteVersionRulesForSC(Context context, String simPid, String contentPid, String strVersion) throws Exception {
		Simulation sim = new Simulation(simPid);
		List<Map> activityMaps = sim.getActivities(context);
		// Like deleteRulesForSC, but it deletes only the rules for strVersion and keeps both the
		// connections and the category links.
		MapList uuidsMList = getAllSimDataConnectionsForRules(context, activityMaps, contentPid);
		deleteVersionRulesDef(context, uuidsMList, strVersion);
		return uuidsMList;
	}


	/** This method is used for creating the simulation process for running only prebuild activity in it.
	 * @param context
	 * @param processName
	 * @param OSName
	 * @param hostName
	 * @return
	 * @throws Exception
	 */
	public static JSONObject createHypervisorProcess(Context context, String processName, String OSName, String hostName) throws Exception {
		JSONObject json = new JSONObject();
		Simulation sim = new Simulation();
		InputStream is = SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationProcess.xml");
		String inProcessName = processName;
		// A null or empty processName defaults to Hypervisor, which names both the process and its
		// activity.
		if(inProcessName == null || inProcessName.length() <= 0) {
			inProcessName = "Hypervisor";
		}
		String simProcessId = sim.createDefaultProcess(context, inProcessName, is);
		sim.setId(simProcessId);
		// setId runs first so that the hypervisor kind is written on the newly created process.
		sim.setAttributeValue(context, SimulationUtil.getSchemaProperty(context,"attribute_SimulationKind"), "hypervisor");
		InputStream is1 = SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationActivity_HypervisorPreBuild.xml");
		SimulationActivity act = new SimulationActivity();
		String actDefinition = act.createDefaultActivity(context, inProcessName, is1);
		String actObjId = act.getId();
		if(OSName != null && OSName.length() > 0) {
			// OS and Host execution options are set only when the value is non-empty.
			act.setExecutionOptions(context, "OS", OSName);
		}
		if(hostName != null && hostName.length() > 0) {
			act.setExecutionOptions(context, "Host", hostName);
		}
		// As in addActivityToProcess, the activity definition is set on the simulation before
		// addActivity connects the activity. Only processId is returned.
		sim.setActId(actDefinition);
		sim.addActivity(context, actObjId);
		json.put("processId", simProcessId);
		return json;
	}

	/** This method is used for creating the simulation process for running only prebuild activity in it.
	 * @param context
	 * @param simId
	 * @param processName
	 * @param OSName
	 * @param hostName
	 * @return
	 * @throws Exception
	 */
	public static JSONObject createToscaProcess(Context context, String simId, String processName, String OSName, String hostName) throws Exception {
		JSONObject json = new JSONObject();
		String kindAtrString = SimulationUtil.getSchemaProperty(context,"attribute_SimulationKind");
		DomainObject dobj = new DomainObject(simId);
		// When simId is already a simulation, nothing is created and its existing ids are
		// reported. Otherwise a new Topology Optimization process is built around simId.
		if(dobj.isKindOf(context, TYPE_SIMULATION)) {
			// get all the optimization parameters and return it
			if(dobj.getAttributeValue(context, kindAtrString).equalsIgnoreCase("Topology Optimization")) {
				String relPattern = SimulationUtil.getSchemaProperty(context,"relationship_SimulationActivity");
				StringList slSelect = new StringList();
				json.put("processId", simId);
				slSelect.add("id");
				// The SimulationInput and OptimizationResults parameters of the related activity
				// are resolved to their connected objects. simId is set to the input's physical id
				// and resultId to the result object id, each only when resolved.
				Map optData = dobj.getRelatedObject(context, relPattern, true, slSelect, null);
				if(optData != null) {
					String actID = (String) optData.get("id");
					ParameterDataAdapter paramData = ParameterUtil.getParameterData(context, actID);
					ParameterAdapter simulationParam = paramData.getParameterByName("SimulationInput");
					String simParamVal = simulationParam.getValue();
					if (simParamVal == null || "".equals(simParamVal)) {
						
					} else {
						String simulationObject = ParameterUtil.getToObjectId(context, actID, simParamVal);
						if (simulationObject == null || simulationObject.isEmpty()) {
							simulationObject = "";
						}else {
							DomainObject simobj = new DomainObject(simulationObject);
							json.put("simId",simobj.getInfo(context, "physicalid"));
						}
					}
					ParameterAdapter resultParam = paramData.getParameterByName("OptimizationResults");
					String resultParamVal = resultParam.getValue();
					if (resultParamVal == null || "".equals(resultParamVal)) {
						
					} else {
						String resultObject = ParameterUtil.getToObjectId(context, actID, resultParamVal);
						if (resultObject == null || resultObject.isEmpty()) {
							resultObject = "";
						}else {
							json.put("resultId",resultObject);
						}
					}
				}
			}else {
				// A simulation of any other kind returns an empty processId and resultId, with
				// simId echoed back.
				json.put("processId", "");
				json.put("resultId", "");
				json.put("simId", simId);
			}
		}else {
			String inProcessName = processName;
			if(inProcessName == null || inProcessName.length() <= 0) {
				inProcessName = "Tosca";
			}
			Simulation sim = new Simulation();
			InputStream is = SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationProcess_ToscaPreBuild.xml");
			InputStream is1 = SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationProcess_ToscaPreBuildParameters.xml");
			String simProcessId = sim.createDefaultProcess(context, inProcessName, is);
			sim.setId(simProcessId);
			sim.setAttributeValue(context, kindAtrString, "Topology Optimization");
			sim.setParameterAttribute(context, is1);
			// create optimization results document to store the results from tosca optimizations in it
	        String resultsCategory = sim.getCategoryByType(context, "Simulation Category - Results", true);
	        DomainObject disObj = new DomainObject(resultsCategory);
			CommonDocument dobj1 = (CommonDocument) DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
			// create non version document for optimization result & connect to the results category 
	        String versionedDocumentType = SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_NonVersioned");
	        String simuDocPolicy = SimulationUtil.getSchemaProperty(context, "policy_SimulationDocument");
	        String ownedRelName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
	        String optdocName = "optResults";
	        String autoName = "-";
	        dobj1.createAndConnect(context, versionedDocumentType, optdocName, autoName, simuDocPolicy, "", null, optdocName, null, disObj, ownedRelName, "true", null, null);
	        
	        StringList selectables = new StringList(2);
			selectables.add("physicalid");
			Map objGetInfo = dobj1.getInfo(context, selectables);
			String outDocObjectId = dobj1.getId();
			String outDocPhysicalId = (String) objGetInfo.get("physicalid");
			InputStream is2 = SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationActivity_ToscaPreBuild.xml");
			SimulationActivity act = new SimulationActivity();
			String actDefinition = act.createDefaultActivity(context, inProcessName, is2);
			String actObjId = act.getId();
			InputStream insParm1 = SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationActivity_ToscaPreBuildParameters.xml");
			act.setActivityParameterAttribute(context, insParm1);
			// The parameters are rewritten in memory with updateObjectParameter, pointing
			// SimulationInput at simId and OptimizationResults at the results document, and are
			// saved in one setParameterData call.
			ParameterDataAdapter paramData = ParameterUtil.getParameterData(context, actObjId);
			ParameterAdapter simulationParam = paramData.getParameterByName("SimulationInput");
			String simParamVal = simulationParam.getValue();
			String varValue = act.updateObjectParameter(context, simParamVal, simId);
			simulationParam.setValue(varValue);
			// update the output parameter
			ParameterAdapter redParam = paramData.getParameterByName("OptimizationResults");
			String redParamVal = redParam.getValue();
			varValue = act.updateObjectParameter(context, redParamVal, outDocPhysicalId);
			redParam.setValue(varValue);
			ParameterUtil.setParameterData(context, actObjId, paramData);
			if(OSName != null && OSName.length() > 0) {
				act.setExecutionOptions(context, "OS", OSName);
			}
			if(hostName != null && hostName.length() > 0) {
				act.setExecutionOptions(context, "Host", hostName);
			}
			sim.setActId(actDefinition);
			sim.addActivity(context, actObjId);	
			json.put("processId", simProcessId);
			// In this branch resultId is the object id of the document, whereas the
			// existing-simulation branch returns the id from getToObjectId.
			json.put("resultId", outDocObjectId);
			json.put("simId", simId);
		}
		return json;
	}

    /**
     * Builds {"ROOT":{...,"children":[...]}} from the object over category, sub folder, owned and
     * referenced content, vaulted object and subvault relationships. Each node carries its PLM
     * information, and document nodes list their files.
     */
    public static String getDetailedContents(Context iContext, String iObjectID) throws Throwable {
        DomainObject domObj = new DomainObject(iObjectID);

        String relPattern = SlmUtil.getCommaSeparatedStringForStringArray(new String[] { RELATIONSHIP_SIMULATION_CATEGORY,
                RELATIONSHIP_SIMULATION_SUB_FOLDER, RELATIONSHIP_SIMULATION_CONTENT_OWNED,
                RELATIONSHIP_SIMULATION_CONTENT_REFERENCED, RELATIONSHIP_VAULTED_OBJECTS, RELATIONSHIP_SUBVAULTS });

        StringList busSelects = getStandardBusSelectList();
        busSelects.add(SELECT_ATTRIBUTE_VPM_NAME);
        StringList relSelects = StringList.create(new String[] { "name[connection]" });

        MapList details = domObj.getRelatedObjects(	iContext,
												    relPattern,
												    "*",
												    busSelects,
												    relSelects,
												    false,
												    true,
												    (short)0,
												    "",
												    "",
												    0);

        JSONObject resultsJSON = new JSONObject();

        JSONObject rootNode = new JSONObject();
        resultsJSON.put("ROOT", rootNode);

        insertPLMInfoJSONObject(rootNode, domObj.getInfo(iContext, busSelects));

        // levelHash holds the latest node seen at each depth, and a row at level n is attached to
        // the last node at level n-1. For example, levels 1, 2, 2, 1 put both level-2 rows under
        // the first level-1 node. This relies on each row arriving after its parent.
        HashMap<Byte, JSONObject> levelHash = new HashMap<>();
        byte currentLevel = 0;
        String levelStr = "";
        levelHash.put(currentLevel, rootNode);

        Iterator<Map> objItr = details.iterator();
        Vault currentVault = iContext.getVault();
        while (objItr.hasNext()) {
            Map objMap = objItr.next();

            levelStr = (String) objMap.get("level");
            // Byte.parseByte limits the depth to 127, and the root sits at level 0.
            currentLevel = Byte.parseByte(levelStr);
            JSONObject parentJSON = levelHash.get((byte) (currentLevel - 1));
            JSONArray childrenJA = null;
            if (parentJSON.contains("children")) {
                childrenJA = (JSONArray) (parentJSON.get("children"));
            } else {
                // first child at current level
                childrenJA = new JSONArray();
                parentJSON.put("children", childrenJA);
            }

            JSONObject childJSON = new JSONObject();
            childrenJA.put(childJSON);
            levelHash.put(currentLevel, childJSON);

            insertPLMInfoJSONObject(childJSON, objMap);

            // Documents are recognised by base type. Their file list, versioned or non-versioned
            // according to CommonDocument.allowFileVersioning, is stored as the node's children.
            String baseType = FrameworkUtil.getBaseType(iContext, (String) (objMap.get("type")), currentVault);

            if (baseType.equals(TYPE_DOCUMENTS)) {
                JSONArray filesJA;
                String physicalid = (String) objMap.get("physicalid");
                boolean versioningEnabled = CommonDocument.allowFileVersioning(iContext, physicalid);
                if (versioningEnabled) {
                    filesJA = DocumentWUtil.getVersionedDocFilesJSON(iContext, physicalid);
                } else {
                    filesJA = DocumentWUtil.getNonVersionedDocFilesJSON(iContext, physicalid);
                }
                // append format/file information
                childJSON.put("children", filesJA);
            }
        }
		return resultsJSON.toString();
	}
	
}
