/*
 * Reads a job's migration descriptor XML, which the XmlDescriptor base loads from the context, the
 * job id and optionally an attribute name, and returns selected values as strings. Callers first
 * pick an activity with getActivity or getActivityByName. That choice is held in activityElem, and
 * the activity-level getters (id, status, execution directory, host name, working directory) read
 * from it, returning null until an activity is picked. Child elements are looked up lazily and
 * cached in the protected fields. Picking an activity clears the activity, host and step caches,
 * while the Activities and RunData caches last for the object's lifetime.
 */
package com.lanvebex.smaslm.matrix.server;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.jdom.Element;

import java.util.Iterator;
import java.util.List;

import matrix.db.Context;

public class JobDescriptorMigration extends XmlDescriptor {
	
	public JobDescriptorMigration(Context context, String jobId) throws FrameworkException {
		super(context, jobId);
	}
	
    public JobDescriptorMigration(Context context, String jobId, String xmlAttr) throws FrameworkException {
    	super(context, jobId, xmlAttr);
    }
    
	//~ Element and Element Lists.

    protected Element activitiesElem = null;
    /**
     * The currently selected activity. Only getActivity and getActivityByName set it, and each
     * clears it first, so a lookup that finds nothing leaves it null.
     */
    protected Element activityElem = null;
    protected Element hostElement = null;
    protected Element runData = null;
    protected Element stepsElement = null;
    protected Element stepElement = null;
    protected Element executeStepElem = null;

    //~  Activities
    private void resetActivityElem() {
        // Clearing the activity also clears everything cached beneath it, so getHost re-reads Host
        // from the newly selected activity instead of returning the previous activity's host.
        activityElem = null;
        resetHostElem();
        resetStepsElem();
    }
    private void resetHostElem() {
        hostElement = null;        
    }
    private void resetStepsElem() {
        stepsElement = null;
        resetStepElem();
    }
    private void resetStepElem() {
        stepElement = null;
        executeStepElem = null;
    }

    /**
     * Returns the direct children of the root's Activities element, or null when there is no root
     * or no Activities element. The Activities element is cached in the field after the first
     * successful lookup, and resetActivityElem does not clear it.
     */
    private List getActivities() {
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
    /**
     * Return Activity Element with specific OID.
     * 
     * @param activityId
     * @return Activity Element. If no Id passed then return the 1st one.
     */
    public Element getActivity(String activityId) {
        // Clear the previous selection first so that a miss returns null rather than the last
        // activity found.
        resetActivityElem();
        // This local list shadows the field of the same name; it holds the Activities children,
        // not the Activities element itself.
        List activitiesElem = getActivities();
        if (activitiesElem == null) return null; //~ no activities yet?

        // Each child's id attribute is compared in order and the first match wins. A null id takes
        // the first child, so getActivity(null) selects the first activity.
        if (activityId != null){
            Iterator it = activitiesElem.iterator();
            Element elem;
            while (it.hasNext()) {
                elem = (Element) it.next();
                if (elem.getAttributeValue("id").equals(activityId)) {
                    activityElem = elem;
                    break;
                }
            }
        } else {
            //~ return 1st one
            activityElem = (Element) activitiesElem.get(0);
        }
        return activityElem;
    }
    public Element getActivityByName(String activityName) {
        resetActivityElem();
        List activitiesElem = getActivities();
        if (activitiesElem == null) return null; //~ no activities yet?

        // Matches on the text of the Title child rather than on an attribute. A null or empty name
        // selects the first activity, so getActivityByName("") behaves like getActivity(null).
        if (activityName != null && !activityName.equals("")){
            Iterator it = activitiesElem.iterator();
            Element elem;
            while (it.hasNext()) {
                elem = (Element) it.next();
                if (activityName.equals(elem.getChildText("Title"))) {
                    activityElem = elem;
                    break;
                }
            }
        } else {
            //~ return 1st one
            activityElem = (Element) activitiesElem.get(0);
        }
        return activityElem;
    }


    public String getActivityOid() {
    	String activityId = null;
    	if (activityElem != null) {
    		activityId = activityElem.getAttributeValue("id");
        }
        return activityId;
    }

    //~ Host
    public Element getHost() {
        // Host is cached per selected activity. It stays null while no activity is selected and is
        // looked up again after the next selection resets it.
        if (hostElement == null && activityElem != null){
            hostElement = (Element) activityElem.getChild("Host");
        }
        return hostElement;
    }

    public String getHostName() {
    	String hostName = null;
        // Called for its side effect of filling hostElement from the selected activity.
        getHost();
        if (hostElement != null) {
        	hostName = hostElement.getChildText("HostName");
        }
        return hostName;
    }
      
    public String getWorkingDirectory() {
    	String workingDirectory = null;
        getHost();
        if (hostElement != null) {
        	workingDirectory = hostElement.getChildText("WorkingDirectory");
        }
        return workingDirectory;
    }

    public String getActivityStatus () {
    	String activityStatus = null;
        if (activityElem != null) {
        	activityStatus = activityElem.getChildText("Status");
        }
        return activityStatus;
    }

    public String getActivityExecutionDirectory () {
    	String activityExecutionDirectory = null;
        if (activityElem != null) {
        	activityExecutionDirectory = activityElem.getChildText("ExecutionDirectory");
        }
        return activityExecutionDirectory;
    }


    //~ RunData
    public Element getRunData() {
        // RunData is read once from the root and cached, and changing the activity does not reset
        // it because it describes the whole job. A missing RunData child leaves the cache null, so
        // the lookup is repeated on each call.
        if (runData == null ) {
            Element root = getRootElement();
            if (root == null )
                return null;
            runData = root.getChild("RunData");
        }
        return runData;
    }

    public String getRunStatus() {
    	String runStatus = null;
        getRunData();
        if (runData != null) {
        	runStatus = runData.getChildText("JobStatus");
        }
        return runStatus;
    }    
    public String getJobStartTime() {
    	String jobStartTime = null;
        getRunData();
        if (runData != null) {
        	jobStartTime = runData.getChildText("JobStartTime");
        }
        return jobStartTime;
    }    
    public String getJobEndTime() {
    	String jobEndTime = null;
        getRunData();
        if (runData != null) {
        	jobEndTime = runData.getChildText("JobEndTime");
        }
        return jobEndTime;
    }

    // reads the CurrentActivityId entry of the run data
    public String getJobCurrentActivityName() {
    	String activityName = null;
        getRunData();
        if (runData != null) {
            activityName = runData.getChildText("CurrentActivityId");
        }
		return activityName;
    }
}
