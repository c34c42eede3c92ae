/*
 * Serves job-related requests through static helpers with no shared state. The upload and download
 * entry points both call buildModel, which picks a bundled XML template by the request's
 * model_key, checks the JSON payload, and hands a task map to Simulation.buildDataOpJob. The other
 * helpers read job status and times through SimulationJob, return the job log table, delete jobs,
 * and map job ids to their related simulation as JSON. Failures in model building and in the
 * simulation lookup reach the caller as a MatrixException whose message is a JSON error built by
 * JSONUtil.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.web.SlmUIUtil;
import com.matrixone.apps.domain.DomainObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class SimulationJobWUtil implements SimulationConstants {
	
	/**
	 * Any exception from buildModel, including its own MatrixException, is rewrapped, so the
	 * caller always gets a MatrixException whose message is the JSON error text built from the
	 * original message.
	 */
	public static String getUploadJobModel(Context context, Map requestMap)
			throws MatrixException {
		try {
			return buildModel(context, requestMap);
		} catch (Exception e) {
			throw new MatrixException(JSONUtil.createErrorMessage("", e
					.getMessage()));
		}
	}
	
	/**
	 * Same body as getUploadJobModel: the template is chosen only by the model_key entry in
	 * requestMap, not by which of the two methods is called.
	 */
	public static String getDownloadJobModel(Context context, Map requestMap)
		throws MatrixException {
		try {
			return buildModel(context, requestMap);
		} catch (Exception e) {
			throw new MatrixException(JSONUtil.createErrorMessage("", e
					.getMessage()));
		}
	}
	public static List getJobLogTable(Context context, String jobId,
			String requestingSource) throws Exception {
		// An empty id is passed on as null; a null jobId fails here on length().
		if (jobId.length() == 0) {
			jobId = null;
		}
		return XmlTableUtil.getJobLogTable(context, jobId, requestingSource);
	}

	public static boolean isJobComplete(Context context, String jobId)
			throws Exception {
		SimulationJob job = new SimulationJob(jobId);
		String status = job.getStatus(context);
		// NotStarted is treated as finished, together with Completed, Failed and Aborted; a null
		// status or any other value returns false.
		if (status != null
				&& ("Completed".equals(status)
						|| "Failed".equals(status)
						|| "Aborted".equals(status) || "NotStarted"
							.equals(status))) {
			return true;
		}
		return false;
	}

	public static void deleteJobs(Context context, JSONArray array)
			throws Exception {
		int size = array.length();
		String[] oids = new String[size];
		// Each entry is cast to String, so a non-string entry throws before
		// SlmUIUtil.deleteObjects is called and nothing is deleted.
		for (int i = 0; i < size; i++) {
			oids[i] = (String) array.get(i);
		}
		SlmUIUtil.deleteObjects(context, oids);
	}
	
	public static JSONObject getJobData(Context context, String oid)
			throws Exception {

		try {
			
			// A new SimulationJob is built for each of the three reads; if any read throws, the
			// method returns null instead of a partial object, so callers must handle null.
			String jobStatus = new SimulationJob(oid).getStatus(context);
			String startTime = new SimulationJob(oid).getStartTime(context);
			String endTime = new SimulationJob(oid).getEndTime(context);		 	
		
			JSONObject jsonData = new JSONObject();
			jsonData.put("Job_Status", jobStatus);;
			jsonData.put("Start_time", startTime);
			jsonData.put("End_time", endTime);
			return jsonData;
		}catch (Exception e) {
				return null;
			}
	
	}

	public static JSONArray getJobSimulationInfo(Context context,
			String jobIds) throws Exception {
		JSONArray jsonArray = new JSONArray();
		try {
			// For "a,b" each id is handled on its own; an id for which any step throws is skipped
			// by the inner catch, so the array can hold fewer entries than ids given.
			String[] splitJobs = jobIds.split(",");
			for (String jobId : splitJobs) {
				try {
					SimulationJob job = new SimulationJob(jobId);
					String relatedSimulation = job
							.getRelatedSimulation(context);
					String tnr[] = SimulationUtil.getTNR(context,
							relatedSimulation);
					DomainObject simObj = new DomainObject(relatedSimulation);
					String physicalId = simObj.getInfo(context, "physicalid");
					JSONObject jobJson = new JSONObject();
					jobJson.put("JobOID", jobId);
					jobJson.put("physicalid",physicalId);
					jobJson.put("SimulationName", tnr[1]);
					jsonArray.put(jobJson);
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {
			throw new MatrixException(JSONUtil.createErrorMessage("", e
					.getMessage()));
		}
		return jsonArray;
	}
	
	private static String buildModel(Context context, Map requestMap)
			throws Exception {
		Map taskMap = new HashMap();
		String model = "";
		String jsonObjectString = (String) requestMap.get("jsonObjectString");
		JSONObject jsonObject = null;
		String replaceId = "";
		String addRuleType = "";
		try {
			// If the string does not parse or either key cannot be read, the cause is dropped and
			// only "Invalid POST Entity" is thrown.
			jsonObject = new JSONObject(jsonObjectString);
			addRuleType = JSONUtil.getString(jsonObject, "ADD_RULE_TYPE");
			replaceId = JSONUtil.getString(jsonObject, "REPLACE_PROCESS_ID");
		} catch (Exception e) {
			throw new MatrixException("Invalid POST Entity");
		}
		// A model_key other than UploadModel or DownloadModel leaves model empty, which the check
		// below turns into an exception.
		if("UploadModel".equals(requestMap.get("model_key")))
			model = DirectoryServices.readFileAsString(SimulationJobWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/model/upload.xml"));
		else if("DownloadModel".equals(requestMap.get("model_key")))
			model = DirectoryServices.readFileAsString(SimulationJobWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/model/download.xml"));
		// These checks reject a null or empty model, process id or rule type.
		if (model == null || "".equals(model))
			throw new MatrixException("Failed retriving model on server");
		
		if(replaceId == null || "".equals(replaceId))
			throw new MatrixException("Invalid Simulation Process Identifier");
		if(addRuleType == null || "".equals(addRuleType))
			throw new MatrixException("Invalid Type information");
		// Reached only after the template, process id and rule type are all non-empty; this map is
		// the only input to Simulation.buildDataOpJob, and its returned string is the result of
		// both public model methods.
		taskMap.put("REPLACE_PROCESS_ID", JSONUtil.getString(jsonObject, "REPLACE_PROCESS_ID"));
		taskMap.put("model", model);
		taskMap.put("REPLACE_VERSION", JSONUtil.getString(jsonObject, "REPLACE_VERSION"));
		taskMap.put("REPLACE_DYNAMIC_ACTIVITY", JSONUtil.getString(jsonObject, "REPLACE_DYNAMIC_ACTIVITY"));
		taskMap.put("REPLACE_STEP_ID", JSONUtil.getString(jsonObject, "REPLACE_STEP_ID"));
		taskMap.put("ADD_RULE_TYPE", JSONUtil.getString(jsonObject, "ADD_RULE_TYPE"));
		taskMap.put("ADD_RULE_TITLE", JSONUtil.getString(jsonObject, "ADD_RULE_TITLE"));
		taskMap.put("ADD_RULE_VERSION", JSONUtil.getString(jsonObject, "ADD_RULE_VERSION"));
		taskMap.put("ADD_RULE_CATEGORY", JSONUtil.getString(jsonObject, "ADD_RULE_CATEGORY"));
		taskMap.put("REPLACE_WORKING_DIR", JSONUtil.getString(jsonObject, "REPLACE_WORKING_DIR"));
		taskMap.put("REPLACE_WORKING_DIR", JSONUtil.getString(jsonObject, "REPLACE_WORKING_DIR"));
		taskMap.put("REPLACE_HOST", JSONUtil.getString(jsonObject, "REPLACE_HOST"));
		taskMap.put("REPLACE_LAST_ID", JSONUtil.getString(jsonObject, "REPLACE_LAST_ID"));
		taskMap.put("Name", JSONUtil.getString(jsonObject, "Name"));
		taskMap.put("REF_ID", JSONUtil.getString(jsonObject, "REF_ID"));
		taskMap.put("McsUrl", (String)requestMap.get("McsUrl"));
		taskMap.put("model_key", (String)requestMap.get("model_key"));
		taskMap.put("appName", (String)requestMap.get("appName"));
		taskMap.put("CosServer", (String)requestMap.get("CosServer"));
		return Simulation.buildDataOpJob(context, taskMap);
	}
}
