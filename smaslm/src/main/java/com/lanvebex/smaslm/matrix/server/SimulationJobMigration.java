package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class SimulationJobMigration extends DomainObject implements
		SimulationConstants {

	/**
	 * Default constructor
	 */
	public SimulationJobMigration() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param jobId
	 *            Internal Id of the job.
	 */
	public SimulationJobMigration(String jobId) throws FrameworkException {
		super();
		super.setId(jobId);
	}

	/**
	 * get the current activity based on the job
	 * 
	 * @param context
	 * @return String
	 * @throws Exception
	 */
	public String getCurrentActivity(Context context) throws Exception {
		String activityOid = null;
		// Each getter in this class builds its own JobDescriptorMigration, re-reading the job on
		// every call.
		JobDescriptorMigration jobDescr = new JobDescriptorMigration(context, getId(context));
		// getActivityByName selects the current activity in the descriptor; getActivityOid reads
		// from that selection.
		if (jobDescr.getActivityByName(jobDescr
				.getJobCurrentActivityName()) != null) {
			activityOid = jobDescr.getActivityOid();
		}
		return activityOid;
	}

	/**
	 * get Status of the job
	 * 
	 * @param context
	 * @return String
	 * @throws Exception
	 */
	public String getStatus(Context context) throws Exception {
		String status = null;
		String jobStatus = new JobDescriptorMigration(context, getId(context))
				.getRunStatus();
		if (jobStatus != null) {
			status = jobStatus;
		}
		return status;
	}

	/**
	 * Get the start time of the job
	 * 
	 * @param context
	 * @return String
	 * @throws Exception
	 */
	public String getStartTime(Context context) throws Exception {
		String startTime = null;
		String jobStartTime = new JobDescriptorMigration(context, getId(context))
				.getJobStartTime();
		if (jobStartTime != null) {
			// "~~" is passed through unformatted as a marker value instead of being treated as a
			// date.
			if (jobStartTime.equals("~~")) {
				return jobStartTime;
			}
			startTime = DateUtil.formatDisplayDateForExecutionLog(context,
					jobStartTime);
		}
		return startTime;
	}

	/**
	 * Get the end time of the job
	 * 
	 * @param context
	 * @return String
	 * @throws Exception
	 */
	public String getEndTime(Context context) throws Exception {
		String endTime = null;
		String jobEndTime = new JobDescriptorMigration(context, getId(context))
				.getJobEndTime();
		if (jobEndTime != null) {
			// "~~" is returned as is, like in getStartTime.
			if (jobEndTime.equals("~~")) {
				return jobEndTime;
			}
			endTime = DateUtil
					.formatDisplayDateForExecutionLog(context, jobEndTime);
		}
		return endTime;
	}

	/**
	 * Get the activity status from an activity name
	 * 
	 * @param context
	 *            The eMatrix <code>Context</code> object.
	 * @param activityName
	 *            a String representing the activity name
	 * @return The status of the activity
	 * @throws Exception
	 *             if operation fails
	 */
	public String getActivityStatus(Context context, String activityName)
			throws Exception {
		String activityStatus = null;
		JobDescriptorMigration jobDescriptor = new JobDescriptorMigration(context, getId(context));
		// getActivity must find the activity first; the status getter reads the selected activity,
		// otherwise null is returned.
		if (jobDescriptor.getActivity(activityName) != null) {
			activityStatus = jobDescriptor.getActivityStatus();
		}
		return activityStatus;
	}

	/**
	 * Get the activity execution directory this activity name
	 * 
	 * @param context
	 *            The eMatrix <code>Context</code> object.
	 * @param activityName
	 *            a String representing the activity name
	 * @return The executionDirectory of the activity
	 * @throws Exception
	 *             if operation fails
	 */
	public String getActivityExecutionDirectory(Context context,
			String activityName) throws Exception {
		String activityExecutionDirectory = null;
		JobDescriptorMigration jobDescriptor = new JobDescriptorMigration(
				context, getId(context));
		if (jobDescriptor.getActivity(activityName) != null) {
			activityExecutionDirectory = jobDescriptor
					.getActivityExecutionDirectory();
		}
		return activityExecutionDirectory;
	}

	/**
	 * Get host name
	 * 
	 * @param context
	 *            The eMatrix context
	 * @return String The host name
	 * @throws FrameworkException
	 */
	public String getHostName(Context context, String activityName)
			throws FrameworkException {
		String hostName = null;
		JobDescriptorMigration jobDescriptor = new JobDescriptorMigration(
				context, getId(context));
		// Null when the activity name is unknown to the descriptor.
		if (jobDescriptor.getActivity(activityName) != null) {
			hostName = jobDescriptor.getHostName();
		}
		return hostName;
	}

	/**
	 * Get the working directory of the activity
	 * 
	 * @param context
	 *            The eMatrix <code>Context</code> object
	 * @return The working directory
	 * @throws FrameworkException
	 */
	public String getWorkingDirectory(Context context, String activityName)
			throws FrameworkException {
		String workingDir = null;
		JobDescriptorMigration jobDescriptor = new JobDescriptorMigration(
				context, getId(context));
		if (jobDescriptor.getActivity(activityName) != null) {
			workingDir = jobDescriptor.getWorkingDirectory();
		}
		return workingDir;
	}

}
