/*
 * Small helpers for job log pages: the log URL, a per-job browser window name, and a sort rank for
 * job status strings.
 */
package com.lanvebex.smaslm.common.util;

public class JobUtil
{
    private static String JOB_LOG_WINDOW_NAME_PREFIX = "JobLog";
    
	public static String getJobLogUrlString(String objectId)
	{
		return getJobLogUrlString(objectId, null);
	}

	/**
	 * The prefix is prepended as is, so "/app/" and "1.2" give
	 * "/app/simulationcentral/smaRunLogFS.jsp?objectId=1.2"; a null id leaves the parameter empty.
	 */
	public static String getJobLogUrlString(String objectId, String uriPrefix)
	{
        StringBuilder sb = new StringBuilder();
        if (uriPrefix != null) sb.append(uriPrefix);
        sb.append("simulationcentral/smaRunLogFS.jsp?");
        sb.append("objectId=");
        if (objectId != null) sb.append(objectId);
        return sb.toString();
	}
    
    /**
     * Dots become underscores, so "1.2.3" gives "JobLog1_2_3"; a null id gives "_blank".
     */
    public static String getJobLogWindowName(String objectId)
    {
        if (objectId != null)
            return new StringBuilder(JOB_LOG_WINDOW_NAME_PREFIX.length() + objectId.length()).append(JOB_LOG_WINDOW_NAME_PREFIX).append(objectId.replaceAll("\\.", "_")).toString();
        return "_blank";
    }
    
    /**
     * Matching ignores case; null and unknown statuses get 999, so they come after codes 1 to 7.
     */
    public static int getCodeForJobStatusToSort(String status)
    {
        // Sort code for the job status; unknown statuses sort last.
        String strStatus = status;
        int intStatus = 999;
        if ("Running".equalsIgnoreCase(strStatus)) intStatus = 1;
        else if ("Paused".equalsIgnoreCase(strStatus)) intStatus = 2;
        else if ("Waiting".equalsIgnoreCase(strStatus)) intStatus = 3;
        else if ("Completed".equalsIgnoreCase(strStatus)) intStatus = 4;
        else if ("Aborted".equalsIgnoreCase(strStatus)) intStatus = 5;
        else if ("Failed".equalsIgnoreCase(strStatus)) intStatus = 6;
        else if ("NotStarted".equalsIgnoreCase(strStatus)) intStatus = 7;
        
        return intStatus;
    }
}
