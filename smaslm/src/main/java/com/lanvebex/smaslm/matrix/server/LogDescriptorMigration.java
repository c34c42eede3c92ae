/*
 * Reads a job's execution log XML, by default from the attribute_ExecutionLog attribute, and turns
 * its header, activities and entries into display text. Log strings hold a message key plus
 * arguments joined by a separator, and formatLogMsg resolves the key to a localized message and
 * fills in up to four arguments. For logs whose LogVersion is above 2.0, getActivitiesWithTime
 * rewrites the entry text in the loaded elements, giving the first entry of each log a formatted
 * timestamp and the rest an indent. The Activities and Header elements are cached after the first
 * lookup.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.jdom.Element;

import java.util.Iterator;
import java.util.List;

import matrix.db.Context;
import matrix.util.StringResource;

/**
 * Specific XML Descriptor Wrapper for Job Work Flow Log.
 */
public class LogDescriptorMigration extends XmlDescriptor {

	
    public LogDescriptorMigration(Context context, String jobId) throws FrameworkException {
        super(context, jobId, "attribute_ExecutionLog");
    }
    
    public LogDescriptorMigration(Context context, String jobId, String xmlAttr) throws FrameworkException {
    	super(context, jobId, xmlAttr);
    }

    //~ Element and Element Lists.
    
    protected Element activitiesElem = null;
    protected Element activityElem = null;
    protected Element logElem = null;
    protected Element headerElem = null;

    //~  Activities
    private void resetActivityElem() {
        activityElem = null;
        resetLogElem();
    }

    private void resetLogElem() {
        logElem = null;
    }

    /**
     * Returns the children of the root's Activities element, or null when the root or the
     * Activities element is missing; the element is cached after the first lookup.
     */
    public List getActivities() {
        if (activitiesElem == null){
            Element root = getRootElement();
            if (root == null)
                return null;
            activitiesElem = root.getChild("Activities");
            if (activitiesElem == null)
                return null;
        }
        return activitiesElem.getChildren();
    }
    
    public List getActivitiesWithTime(Context context) {
    	
    	List activities = getActivities();
    	
    	String s_LogVersion = getVersion();
    	// Without a LogVersion the activities are returned unchanged, and versions of 2.0 or below
    	// also skip the rewrite.
    	if(s_LogVersion == null || s_LogVersion.length() == 0) {
    		return activities;
    	}
    	
    	if(activities == null) {
    		return activities;
    	}
    	
    	// A non-numeric LogVersion makes parseFloat throw NumberFormatException; a version such as
    	// "2.1" passes the check and triggers the rewrite.
    	Float f_LogVersion = Float.parseFloat(s_LogVersion);
    	if(f_LogVersion <= 2.0) {
    		return activities;
    	} else {
    		int index = 0;
    		Iterator it = activities.iterator();
        	while(it.hasNext()){
        		Element elem = (Element)it.next();
        		// Each child of an activity is treated as a log whose content nodes are its
        		// entries, and empty logs are skipped.
        		Iterator logIt = elem.getContent().iterator();
        		while(logIt.hasNext()){
        			Element log = (Element)logIt.next();
        			List logEntries = log.getContent();
        			if(logEntries.isEmpty()) {
        				continue;
        			}
        			Iterator logEntryIt = logEntries.iterator();
        			// The index restarts for every log and counts every content node, elements or
        			// not. Only a log's first node, if it is an element, gets the timestamped,
        			// unindented form.
        			index = 0;
        			while(logEntryIt.hasNext()) {
        				Object obj = logEntryIt.next();
                		if(obj instanceof Element) {
                			Element logEntry = (Element)obj;
         	        		//update the text with timestamp and format the text
                			String text = formatContentInfo(logEntry, context, index);
                			// The entry's text is replaced in place, so the returned list holds
                			// the same elements with formatted text.
                			logEntry.setText(text);
                		}
         	        	index++;
        			}
        		}
        	}
        	
    	}
    	return activities;
    }
    
    private String formatContentInfo(Element logEntry, Context context, int index) {
    	
    	String text = logEntry.getText();
    	String timeStamp = "";
    	try {
    		// If date formatting throws, the exception is swallowed and the raw T attribute value
    		// stays as the timestamp.
    		timeStamp = logEntry.getAttributeValue("T");
    		if(timeStamp != null && timeStamp.length() > 0) {
    			timeStamp = DateUtil.formatDisplayDateForExecutionLog(context, timeStamp);
    		}	
    	}catch(Exception exp) {
    		//do nothing
    	}
    	if(text != null && text.length() > 0) {
    		text = formatLogMsg(context, text);
    	}
    	//for first entry dont append space
    	if(index == 0) {
    		return timeStamp + " " + text;
    	} else {
    		//indent the entry with spaces 
    		return "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp "
    		+ text;
    	}
    }
    
    public String getHeaderWithResource(Context context) {
    	
    	//find header
    	String header = getHeader();
    	
    	if(header != null && header.length() > 0) {
    		header = formatLogMsg(context, header);
    	}
    	
    	return header;
    }

    /**
     * Returns null when there is no root, and an empty string when the root has no Header child;
     * in that case nothing is cached and the lookup repeats on the next call.
     */
    public String getHeader() {
    	if (headerElem == null){
    		Element root = getRootElement();
    		if (root == null)
    			return null;
    		headerElem = root.getChild("Header");
    		if (headerElem == null)
    			return "";
    	}
    	return headerElem.getText();
    }
    
    /**
     * Returns an empty string when there is no root; otherwise returns the LogVersion attribute,
     * which is null when the attribute is absent.
     */
    public String getVersion() {
    	
    	String s_LogVersion = "";

        Element root = getRootElement();
        if (root == null)
            return s_LogVersion;
        
        return root.getAttributeValue("LogVersion");
    }

    /**
     * Format XML Log Message
     *
     * @param context the eMatrix Context object
     * @param logMsg hold the keys separated by 6 ';' Eg: smaSimulationCentral.JobController.arg0;;;;;;arg1;;;;;;arg2
     * 
     */
    public static String formatLogMsg(Context context, String logMsg) {
    	return formatLogMsg(context, logMsg, ";;;;;;");
    }
    
    public static String formatLogMsg(Context context, String logMsg, String argsSeparator) {
		// split treats the separator as a regular expression and drops trailing empty tokens. For
		// example, "key;;;;;;a;;;;;;b" gives [key, a, b], so P1=a and P2=b are filled into the
		// message for key.
		String[] tokens = logMsg.split(argsSeparator);
		String jobMsg = SimulationUtil.getI18NString(context, tokens[0]);
		if (tokens.length == 2) {
			jobMsg = StringResource.format(jobMsg, "P1", tokens[1]);
		}
		if (tokens.length == 3) {
			jobMsg = StringResource.format(jobMsg, "P1", tokens[1], "P2", tokens[2]);
		}
		if (tokens.length == 4) {
			jobMsg = StringResource.format(jobMsg, "P1", tokens[1], "P2", tokens[2], "P3", tokens[3]);
		}
		if (tokens.length == 5) {
			jobMsg = StringResource.format(jobMsg, "P1", tokens[1], "P2", tokens[2], "P3", tokens[3], "P4", tokens[4]);
		}
		// After the first four arguments are formatted, a localized too-many-arguments note is
		// appended on a new line.
		if (tokens.length > 5) {
		  //only the first four arguments are passed to the message
			jobMsg = StringResource.format(jobMsg, "P1", tokens[1], "P2", tokens[2], "P3", tokens[3], "P4", tokens[4]);
			jobMsg = jobMsg.concat("\n" + SimulationUtil.getI18NString(context, "smaSimulationCentral.JobController.arg2many"));
		}
		return jobMsg;
    }
    
    public String getJobDisplayLog() {
		
    	//find header
    	String logText = getHeader();
    	
        // Clears the selected activity, then appends each activity's Log child text and a newline
        // to the unformatted header text.
        resetActivityElem();
        List activitiesElem = getActivities();
        if (activitiesElem == null) return logText; //~ no activities yet?

    	Iterator it = activitiesElem.iterator();
        Element elem;
        while (it.hasNext()) {
            elem = (Element) it.next();
            logText += elem.getChildText("Log")+"\n";
        }
    	
		return logText;
    }
}
