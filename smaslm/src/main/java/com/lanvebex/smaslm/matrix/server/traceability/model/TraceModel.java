/*
 * Parses one trace entry from JSON. It reads the object id, resolved through
 * SlmUtil.getPhysicalId. It then reads either a list of FileModel entries from the "Files" array
 * or, when that array is absent, the object's operation string. Callers read the files by index,
 * up to getNumberOfFiles().
 */
package com.lanvebex.smaslm.matrix.server.traceability.model;

import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.SlmUtil;

import java.util.ArrayList;

import matrix.db.Context;

public class TraceModel
{
    public static final String JSON_TAG_OBJECT_ID  =  "ObjectId";	
    public static final String JSON_TAG_OPERATION =  "operation";
    public static final String JSON_TAG_FILES =  "Files";
   
    
    private String objectId;
    private String objectExeOperation;
    ArrayList<FileModel> fileModelList;
    
  
    public TraceModel(Context context, JSONObject traceIns)throws Exception {
    	fileModelList  = new ArrayList<FileModel>();
    	objectId =    traceIns.getString(JSON_TAG_OBJECT_ID);
    	objectId  = SlmUtil.getPhysicalId(context,objectId);

    	// Files take precedence. When the array is present the operation tag is never read, and
    	// getObjectExeOperation returns null.
    	if(traceIns.contains(JSON_TAG_FILES)){
	    	JSONArray files = traceIns.getJSONArray(JSON_TAG_FILES);
	       int nCount = files.length();

	        for (int ii = 0; ii < nCount; ii++) {
	        	JSONObject jsonObject = (JSONObject)files.get(ii);
	        	FileModel fileModel = new FileModel (jsonObject);
	        	fileModelList .add(fileModel);
	        }
    	}  else  if(traceIns.contains(JSON_TAG_OPERATION))   {
    		// A failure while reading or casting the operation is printed to standard output. It
    		// leaves the operation null instead of failing the whole trace.
    		try {
    			//no trace information was collected
    			objectExeOperation =  (String)traceIns.get(JSON_TAG_OPERATION);
    		}catch(Exception e){
    			System.out.println("Operation tag is null");
    		}
    	
      	
    	}
        
        
    }
    
    public int getNumberOfFiles() {
    	return fileModelList.size();
    }
     
    public FileModel getFileModel(int index) {
    	// The index must lie between 0 and getNumberOfFiles() minus one.
    	return fileModelList.get(index);
    }
    
    public String getObjectId() {
        return objectId;
    }
    
    public String getObjectExeOperation() {
        return objectExeOperation;
    }
    
   
}
