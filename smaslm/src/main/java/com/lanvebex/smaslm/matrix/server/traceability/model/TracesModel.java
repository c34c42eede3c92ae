/*
 * Parses a batch of traces from JSON. A "CommonInfo" object holds the purpose, step, job, activity
 * and run details shared by all traces. A "Traces" array gives one TraceModel per element. The
 * constructor resolves the job and activity ids through SlmUtil.getPhysicalId and passes the same
 * context on to every TraceModel. Callers then read the traces by index, up to
 * getNumberOfModels().
 */
package com.lanvebex.smaslm.matrix.server.traceability.model;

import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.SlmUtil;

import java.util.ArrayList;

import matrix.db.Context;

public class TracesModel
{
    public static final String JSON_TAG_COMMON_INFO =  "CommonInfo";
    public static final String JSON_TAG_TRACES =  "Traces";
    public static final String JSON_TAG_PURPOSE =  "purpose";
    public static final String JSON_TAG_STEP_NAME =  "stepName";
    public static final String JSON_TAG_STEP_ID =  "stepId";
    public static final String JSON_TAG_JOB_ID =  "jobId";
    public static final String JSON_TAG_SIMULATIONS_ID =  "activityId";
    public static final String JSON_TAG_RUN_NUMBER =  "runNumber";
    
    private String purpose;
    private String stepName;
    private String stepId;
    private String jobId;
 
	private String SIMId;
	private String runNumber;
   
    ArrayList<TraceModel> traceModelList;
    
    public TracesModel(Context context, JSONObject commonInfoListIns)throws Exception {
    	traceModelList  = new ArrayList<TraceModel>();
    	
    	// Both the "Traces" array and the "CommonInfo" object are read before any field is set.
    	JSONArray traceList = commonInfoListIns.getJSONArray(JSON_TAG_TRACES);
    	JSONObject commonInfo = commonInfoListIns.getJSONObject(JSON_TAG_COMMON_INFO);
    	
        // Purpose, jobId and the activity id are read unconditionally. StepName, stepId and
        // runNumber become null when their tag is absent.
        purpose     = commonInfo.getString(JSON_TAG_PURPOSE);
        stepName     = (commonInfo.contains(JSON_TAG_STEP_NAME))     ?     commonInfo.getString(JSON_TAG_STEP_NAME) : null ;
        stepId     = (commonInfo.contains(JSON_TAG_STEP_ID))     ?     commonInfo.getString(JSON_TAG_STEP_ID) : null ;
        jobId     =    commonInfo.getString(JSON_TAG_JOB_ID);
        SIMId =  commonInfo.getString(JSON_TAG_SIMULATIONS_ID);
        runNumber     =  (commonInfo.contains(JSON_TAG_RUN_NUMBER))     ?     commonInfo.getString(JSON_TAG_RUN_NUMBER) : null ;
       
        // The job and activity getters return what getPhysicalId produced, not the raw strings
        // from the JSON.
        jobId  = SlmUtil.getPhysicalId(context,jobId);
        SIMId  = SlmUtil.getPhysicalId(context,SIMId);
        
    	int nCount = traceList.length();
    	// Traces keep their array order, so getTraceModel(i) matches the i-th element of "Traces".
    	// An exception from any element aborts the whole constructor.
    	for (int ii = 0; ii < nCount; ii++) {
        	JSONObject jsonObject = (JSONObject)traceList.get(ii);
        	TraceModel traceModel = new TraceModel (context, jsonObject);
        	traceModelList .add(traceModel);
        }
    }
    
    public int getNumberOfModels() {
    	return traceModelList.size();
    }
     
    public TraceModel getTraceModel(int index) {
    	return traceModelList.get(index);
    }
    
    public String getPurpose() {
        return purpose;
    }
    public String getStepName() {
        return stepName;
    }
    
    public String getStepId() {
        return stepId;
    }
    
    public String getJobId() {
        return jobId;
    }
    
    /**
     * Returns the value read from the "activityId" tag, after physical id resolution.
     */
    public String getSIMULATIONId() {
        return SIMId;
    }
    public String getRunNumber() {
        return runNumber;
    }
    
   
}
