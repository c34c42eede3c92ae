/*
 * Maps a job status string to a status icon path and a localized tooltip, then returns either the
 * plain tooltip text or an HTML link that opens the job log. Both public-facing methods go through
 * setImageNToolTip, which returns the image path and appends the tooltip to a builder supplied by
 * the caller.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.JobUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;

import matrix.db.Context;

public final class JobSummaryUtil {

	private JobSummaryUtil() {}

    

	/**
	 * Only the tooltip text is returned; the image path chosen by setImageNToolTip is discarded.
	 */
	static String getRemarksString(Context context, String jobStatus, String initialStartDate, String completionDate) throws Exception {

		StringBuilder sBTooltip = new StringBuilder(50);

		setImageNToolTip(context, jobStatus, initialStartDate, completionDate,  sBTooltip);
		String tooltip = sBTooltip.toString();

		return tooltip;
    }


    /**
     *
     * @param jobStatus
     * @param jobObjectId
     * @param width
     * @param initialStartDate
     * @param completionDate
     * @return
     * @throws Exception
     */
     public static String getRemarkIcon(Context context, String jobStatus, String jobObjectId, int width, String initialStartDate, String completionDate) throws Exception {

    	 StringBuilder sBTooltip = new StringBuilder(50);
    	 String imagePath = "";

    	 StringBuilder sB = new StringBuilder(1);

    	 //imagePath contains the image path to be displayed and sets the sBTooltip(text describing the status)
    	 imagePath = setImageNToolTip(context, jobStatus, initialStartDate, completionDate,  sBTooltip);

     	// A positive width adds an empty span of that many pixels before the link; zero or a
     	// negative width adds nothing.
     	if (width > 0) {
     		sB.append("<span style=\"width:").append(width).append("px\"></span>");
     	}

     	// The href is a javascript: URL that defines showJobLog and calls it at once. It opens an
     	// 800 by 500 pixel non-modal dialog on the job log URL, with a window name derived from
     	// the job id.
     	sB.append("<a href =\"javascript:");
     	sB.append("function showJobLog(){");
 		sB.append("showAndGetNonModalDialogWithName('")
 		  .append(JobUtil.getJobLogUrlString(jobObjectId, "../")).append("','")
 		  .append(JobUtil.getJobLogWindowName(jobObjectId)).append("',")
 		  .append(800).append(",")
 		  .append(500).append(",")
 		  .append("true); } showJobLog(); \">");

     	// The icon carries the tooltip built above, so hovering over it shows the localized status
     	// and its date.
     	sB.append(SimulationContentUtil.addIcon(context, 0, imagePath, sBTooltip.toString()));
     	sB.append("</a> ");

        return sB.toString();

     }


     /**
      *
      * @param context
      * @param jobStatus
      * @param startDate
      * @param completionDate
      * @param sBTooltip
      * @return
      * @throws Exception
      */
     private static String setImageNToolTip(Context context, String jobStatus, String startDate, String completionDate,  StringBuilder sBTooltip) throws Exception {
    	 String imagePath = "";

    	 // Completed, Failed and Aborted append the completion date to the label; Running, Waiting
    	 // and the paused branch append the start date; NotStarted and WillNotStart append no
    	 // date.
    	 if("Completed".equals(jobStatus)) {
    		 imagePath = "../simulationcentral/images/smaIconJobCompleted.gif";
    		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.CompletedJob"));
    		 sBTooltip.append(" ").append(completionDate);

    	 } else if("Failed".equals(jobStatus)) {
    		 imagePath = "../simulationcentral/images/smaIconFailed.gif";
    		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.FailedJob"));
    		 sBTooltip.append(" ").append(completionDate);

    	 } else if("Aborted".equals(jobStatus)) {
    		 imagePath = "../simulationcentral/images/smaIconAborted.gif";
    		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.AbortedJob"));
    		 sBTooltip.append(" ").append(completionDate);

    	 } else if("NotStarted".equals(jobStatus)) {
    		 imagePath = "../common/images/iconColHeadTime.gif";
    		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.NotStartedJob"));

    	 } else if("Running".equals(jobStatus)) {
    		 imagePath = "../simulationcentral/images/smaIconRunning.gif";
    		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.RunningJob"));
    		 sBTooltip.append(" ").append(startDate);

    	 } else if("WillNotStart".equals(jobStatus)) {
     		 imagePath = "../simulationcentral/images/smaIconJobCancelled.gif";
     		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.WillNotStartJob"));

     	 } else if("Waiting".equals(jobStatus)) {
     		 imagePath = "../simulationcentral/images/smaIconWaiting.gif";
     		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.WaitingJob"));
     		 sBTooltip.append(" ").append(startDate);

     	 } else if (jobStatus != null && jobStatus.length() != 0) {
     		 //paused status
     		 imagePath = "../simulationcentral/images/smaIconJobPaused.gif";
     		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.PausedJob"));
     		 sBTooltip.append(" ").append(startDate);

     	 } else {
    		 imagePath = "../common/images/iconColHeadTime.gif";
    		 sBTooltip.append(SimulationUtil.getI18NString(context,"smaSimulationCentral.JobSummary.NotStartedJob"));
    	 }

		return imagePath;
	}

}
