/*
 * Holds one file entry of a trace, read from a JSON object. It stores the file's name, receipt,
 * operation and version. All four are copied once in the constructor and are then only read
 * through the getters.
 */
package com.lanvebex.smaslm.matrix.server.traceability.model;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;

import matrix.util.MatrixException;

public class FileModel
{
    public static final String JSON_TAG_RECEIPT =  "receipt";
    
    public static final String JSON_TAG_FILE_NAME =  "fileName";
    
    public static final String JSON_TAG_OPERATION =  "operation";
    public static final String JSON_TAG_FILE_VERSION =  "fileVersion";

    
    private String receipt;
    private String fileName;
    private String fileExeOperation;
    private String fileVersion;
    
    public FileModel(JSONObject fileIns) throws MatrixException{    	
        // Only fileName is read unconditionally. Receipt, operation and version become null when
        // their tag is absent, so callers must allow null for those three getters.
        receipt     = (fileIns.contains(JSON_TAG_RECEIPT))    ?     fileIns.getString(JSON_TAG_RECEIPT) : null ;
        fileName    = fileIns.getString(JSON_TAG_FILE_NAME);
        fileExeOperation = (fileIns.contains(JSON_TAG_OPERATION))     ?     fileIns.getString(JSON_TAG_OPERATION) : null ;        
        fileVersion    = (fileIns.contains(JSON_TAG_FILE_VERSION))    ?     fileIns.getString(JSON_TAG_FILE_VERSION) : null ;
    }

	public String getFileName() {
		return this.fileName;
	}
	
	public String getReceipt() {
		return this.receipt;
	}  
	
	public String getFileExeOperation() {
		return this.fileExeOperation;
	}
	
	public String getFileVersion() {
		return this.fileVersion;
	}
}
