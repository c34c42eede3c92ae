/*
 * Collects trace strings for one object into an input list and an output list. It also tracks
 * whether the object was used as input, output or both.
 */
package com.lanvebex.smaslm.matrix.server.traceability.model;

import matrix.util.StringList;

public class ObjectTraceContentsModel
{
    private String purpose;
    private StringList inputContents;   
    private StringList outputContents;
    
    public ObjectTraceContentsModel() {
        inputContents = new StringList();
        outputContents = new StringList();        
    }

    public String getPurpose() {
		return this.purpose;
	}
    
    public StringList getInputContents() {
        return inputContents;
    }
    
    public StringList getOutputContents() {
        return outputContents;
    }
    
    public void addContent(String purpose, String trace) {
    	// Only the exact string "input" goes to the input list; any other purpose counts as
    	// output. The purpose must not be null, since equals is called on it.
    	if (purpose.equals("input")) {
    		inputContents.add(trace);
    	} else {
    		outputContents.add(trace);
    	}
    	setPurpose(purpose); 	
    }
    
    // A mix of different purposes becomes "both"
    private void setPurpose(String purpose) {
    	// Example: adding "input" and then "output" leaves "both", and any later add keeps "both".
    	if (this.purpose == null) {
    		this.purpose = purpose;
    	} else {
    		if (this.purpose.equals(purpose)) {
    			//do nothing
    		} else {
    			this.purpose = "both";
    		}
    	}
    }
    
}
