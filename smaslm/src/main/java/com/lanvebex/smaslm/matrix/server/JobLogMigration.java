/*
 * Builds a self-contained HTML page that shows a simulation job's log, and checks that page into
 * the job object as a file, once for each requested locale. createJobLogHTMLAndCheckin parses each
 * locale string and sets it on the context. It then calls createJobLog and, unless repeatCall is
 * set, passes the page to checkinFile, which writes it to a fresh temporary directory and checks
 * it in with the "generic" format. createJobLog puts the page together from fixed HTML and
 * JavaScript strings plus a header, a status summary and one collapsible div for each activity and
 * each step. It gets its data through the small get helpers, each of which builds a
 * LogDescriptorMigration or SimulationJobMigration for the job id in args[0]. Several helpers also
 * set the locale from args[1] on the shared context, so rendering changes the context's locale as
 * a side effect.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.Text;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The <code>JobLogMigration</code> creates the job log for a
 * simulation job and returns the log
 * to be rendered in a HTML Document.
 */
public class JobLogMigration
{

        /**
         * Renders the log once for each locale string, such as "en_US", and checks the result in
         * as JobLogHTML_<jobId>_<locale>.html. When repeatCall is true the page is still built but
         * is then discarded. An exception for one locale is printed, and the loop goes on with the
         * next locale.
         */
        public void createJobLogHTMLAndCheckin(matrix.db.Context context, String jobId, List<String> locales,boolean repeatCall) {
        for(String oneLocale: locales) {
          try {

        	// Splitting on "_" gives one to three parts. "de" becomes Locale("de"), "en_US"
        	// becomes language plus country, and "ja_JP_JP" becomes language, country and variant.
        	// Any other part count, such as "a_b_c_d", leaves locale null, and the context keeps
        	// whatever locale it had before.
        	String[] localeCode = oneLocale.split("_");
        	Locale locale = null;

        	// The two ifs are not chained with else, but their conditions exclude each other, so
        	// at most one of the three assignments runs.
        	if(localeCode.length == 1) {
        		locale = new Locale(localeCode[0]);
        	}
        	if(localeCode.length == 2) {
        		locale = new Locale(localeCode[0], localeCode[1]);
        	} else if(localeCode.length == 3) {
        		locale = new Locale(localeCode[0], localeCode[1], localeCode[2]);
        	}
        	if(locale != null) {
        		// The context is shared with every later call in this iteration, so all of them
        		// see this locale until the next iteration or a helper sets it again.
        		context.setLocale(locale);
        	}

        	String htmltext = createJobLog(context,jobId,locale);
        	// The file name uses the raw locale string, not the parsed Locale. For example, job id
        	// "1234.5" with "en_US" gives "JobLogHTML_1234.5_en_US.html".
        	String htmlFileName = "JobLogHTML_" + jobId + "_" + oneLocale + ".html";
        	
        	if(!repeatCall) {
        	 // The job id doubles as the id of the object that receives the file.
        	 checkinFile(context, jobId,"generic",htmlFileName ,htmltext);
        	}
        	
                      } catch(Exception e) {
                    	  // Failures are only printed to standard output. The caller gets no sign
                    	  // that a locale was skipped.
                    	  System.out.println(e);
           }
          
          
        }

        return ;
    }

	/**
     * This method is called to create the HTML document that will be used to
     * render the Log file.
     *
     * @param context
     *            Matrix <code>Context</code> that provide user authentication
     *            data
     * @param jobId
     *            id of the simulation job
     * @param locale
     *            locale the log is rendered for
     *
     * @return String a log string to display to the user
     */
    public String createJobLog(matrix.db.Context context, String jobId,Locale locale) {

        // The page is put together in this order: the doctype and head opening, the opening script
        // tag, an optional closeWindow() call, the JavaScript functions, the text that ends the
        // script and opens the body, the body markup in divs, a second script that calls
        // setLogHeight, and finally the closing body and html tags.
        String strOpenLoggedString =
            "\r\n\r\n" +
            "<!DOCTYPE html>"
            +
            "\n\n<html>\n<head>\n\n";

        // This script tag stays open until strCloseBody1. The closeWindow() call added on error
        // therefore lands inside it, ahead of the function definitions.
        String strOpenScript  =
          "\n<script type=\"text/javascript\" language=\"javascript\">\n";

        // This script runs setLogHeight once, after the header and loggedData divs exist.
        // setLogHeight sets loggedData to the window height minus the header height minus 1. For
        // example, an 800 px window with a 115 px header gives 684 px. It subtracts 16 first when
        // isFirefox is truthy, and leaves the height alone if the result is not positive.
        String strCloseScript =
            "\r\n\r\n<script>\r\n" +
            "setLogHeight();\r\n" +
            "</script>\r\n\r\n";

        // The JavaScript depends on a naming rule shared with the markup built below: every
        // collapsible div has an id, and its toggle image is named "Image" plus that id. The
        // layout divs header, loggedData, spacer1 and spacer2 are skipped. go() runs on load and,
        // because dispStyle is always null, opens every other div and shows the minus icon.
        // setUpObjectAction puts objectAction first in the query: "a.jsp?x=1" becomes
        // "a.jsp?objectAction=abortJob&x=1", and "a.jsp#b" becomes
        // "a.jsp?objectAction=abortJob#b".
        String strOpenBody =
        		"\r\n\r\n\r\n"+
                "function go()\r\n" +
                "{\r\n" +
                "    var secs = document.getElementsByTagName('div');\r\n" +
                "    for(var i=0;i<secs.length;i++)\r\n" +
                "    {\r\n" +
                "        if(secs[i].id == 'header'  || secs[i].id == 'loggedData' || \r\n" +
                "           secs[i].id == 'spacer1' || secs[i].id == 'spacer2' )\r\n" +
                "            continue;\r\n" +
                "        var dispId = secs[i].id;\r\n" +
                "        var dispStyle = null; //parent.expandMap[dispId];\r\n" +
                "        var imageId = \"Image\";\r\n" +
                "        imageId = imageId + secs[i].id;\r\n" +
                "        if (dispStyle == null || dispStyle == 'undefined')\r\n" +
                "        {\r\n" +
                "            secs[i].style.display = 'block';      \r\n" +
                "            document[imageId].src = \r\n" +
                "                \"../simulationcentral/images/iconMinus.gif\";\r\n" +
                "           // parent.expandMap[dispId] = 'block';   \r\n" +
                "        }\r\n" +
                "        else if (dispStyle == 'block') \r\n" +
                "        {\r\n" +
                "            secs[i].style.display = 'block';      \r\n" +
                "            document[imageId].src = \r\n" +
                "                \"../simulationcentral/images/iconMinus.gif\";\r\n" +
                "        }\r\n" +
                "        else\r\n" +
                "        {\r\n" +
                "            secs[i].style.display = 'none';      \r\n" +
                "            document[imageId].src = \r\n" +
                "                \"../simulationcentral/images/iconPlus.gif\";\r\n" +
                "        }\r\n" +
                "    }\r\n" +
                "    //window.location='#bottom';        \r\n" +
                "} \r\n" +
                "\r\n" +
                "function toggleDiv(divid)\r\n" +
                "{\r\n" +
                "    var imgId = \"Image\" + divid;\r\n" +
                "    if(document.getElementById(divid).style.display == 'none')\r\n" +
                "    {\r\n" +
                "      document.getElementById(divid).style.display = 'block';\r\n" +
                "      document[imgId].src = \"../simulationcentral/images/iconMinus.gif\";\r\n" +
                "      //parent.expandMap[divid] = 'block';   \r\n" +
                "    }\r\n" +
                "    else\r\n" +
                "    {\r\n" +
                "      document.getElementById(divid).style.display = 'none';\r\n" +
                "      document[imgId].src = \"../simulationcentral/images/iconPlus.gif\";\r\n" +
                "      //parent.expandMap[divid] = 'none';   \r\n" +
                "    }\r\n" +
                "}\r\n" +
                "\r\n" +
                "function expandAllDivs()\r\n" +
                "{\r\n" +
                "    var secs = document.getElementsByTagName('div');\r\n" +
                "    for(var i=0;i<secs.length;i++)\r\n" +
                "    {\r\n" +
                "      if(secs[i].id == 'header'  || secs[i].id == 'loggedData' || \r\n" +
                "         secs[i].id == 'spacer1' || secs[i].id == 'spacer2' )\r\n" +
                "         continue;\r\n" +
                "      var dispId = secs[i].id;\r\n" +
                "      secs[i].style.display = 'block';\r\n" +
                "      //parent.expandMap[dispId] = 'block';   \r\n" +
                "      \r\n" +
                "      var imageId = \"Image\";\r\n" +
                "      imageId = imageId + secs[i].id;\r\n" +
                "      document[imageId].src = \"../simulationcentral/images/iconMinus.gif\";\r\n" +
                "    }\r\n" +
                "    window.location='#bottom';        \r\n" +
                "}\r\n" +
                "\r\n" +
                "function collapseAllDivs()\r\n" +
                "{\r\n" +
                "    var secs = document.getElementsByTagName('div');\r\n" +
                "    for(var i=0;i<secs.length;i++)\r\n" +
                "    {\r\n" +
                "      if(secs[i].id == 'header'  || secs[i].id == 'loggedData' || \r\n" +
                "         secs[i].id == 'spacer1' || secs[i].id == 'spacer2' )\r\n" +
                "         continue;\r\n" +
                "      var imageId = \"Image\";\r\n" +
                "      imageId = imageId + secs[i].id;\r\n" +
                "      var dispId = secs[i].id;\r\n" +
                "      document[imageId].src = \"../simulationcentral/images/iconPlus.gif\";\r\n" +
                "      secs[i].style.display = 'none';\r\n" +
                "      //parent.expandMap[dispId] = 'none';   \r\n" +
                "      \r\n" +
                "    }\r\n" +
                "}\r\n" +
                "\r\n" +
                "// function that reloads the page with the appropriate action\r\n" +
                "function setUpObjectAction( action )\r\n" +
                "{\r\n" +
                "    var hrefPrefix;\r\n" +
                "    var hrefSuffix;\r\n" +
                "\r\n" +
                "    var curHref = self.location.href;\r\n" +
                "\r\n" +
                "    var queryStart = curHref.indexOf('?');\r\n" +
                "    if (queryStart != -1)\r\n" +
                "    {\r\n" +
                "        hrefPrefix = curHref.substring(0, queryStart + 1);\r\n" +
                "        hrefSuffix = '&' + curHref.substring(queryStart + 1);\r\n" +
                "    }\r\n" +
                "    else\r\n" +
                "    {\r\n" +
                "        var anchorStart = curHref.indexOf('#');\r\n" +
                "        if (anchorStart != -1)\r\n" +
                "        {\r\n" +
                "            hrefPrefix = curHref.substring(0, anchorStart) + '?';\r\n" +
                "            hrefSuffix = curHref.substring(anchorStart);\r\n" +
                "        }\r\n" +
                "        else\r\n" +
                "        {\r\n" +
                "            hrefPrefix = curHref + '?';\r\n" +
                "            hrefSuffix = '';\r\n" +
                "        }\r\n" +
                "    }\r\n" +
                "\r\n" +
                "    self.location.href =\r\n" +
                "        hrefPrefix + 'objectAction=' + action + hrefSuffix;\r\n" +
                "}\r\n" +
                "\r\n" +
                "// reload the page with the sync action\r\n" +
                "function syncJobStatus()\r\n" +
                "{\r\n" +
                "    setUpObjectAction('syncJobStatus');\r\n" +
                "}\r\n" +
                "\r\n" +
                "//reload the page with the abort action\r\n" +
                "function abortJob()\r\n" +
                "{\r\n" +
                "    setUpObjectAction('abortJob');\r\n" +
                "}\r\n" +
                "\r\n\r\n" +
                "//reload the page with the continue action\r\n" +
                "function continueJob()\r\n" +
                "{\r\n" +
                "    setUpObjectAction('continueJob');\r\n" +
                "}\r\n" +
                "\r\n\r\n" +
                "//reload the page with the repeat action\r\n" +
                "function repeatJob()\r\n" +
                "{\r\n" +
                "    setUpObjectAction('repeatJob');\r\n" +
                "}\r\n" +
                "\r\n\r\n" +
                "//reload the page with the refresh action\r\n" +
                "function refreshJob()\r\n" +
                "{\r\n" +
                "    setUpObjectAction('refreshJob');\r\n" +
                "}\r\n" +
                "\r\n\r\n\r\n" +
                "var isFirefox; // = " +
                ";\r\n" +
                "\r\n" +
                "// Function to set the height of the log data div\r\n" +
                "function setLogHeight() {\r\n" +
                "    var windowHeight = 0;\r\n" +
                "    \r\n" +
                "    // Get the window height\r\n" +
                "    if (window.innerHeight) \r\n" +
                "    {\r\n" +
                "        windowHeight = window.innerHeight;\r\n" +
                "    }\r\n" +
                "    else if (document.documentElement &&\r\n" +
                "             document.documentElement.clientHeight) \r\n" +
                "    {\r\n" +
                "        windowHeight = document.documentElement.clientHeight;\r\n" +
                "    }\r\n" +
                "    else if (document.body && \r\n" +
                "             document.body.clientHeight) \r\n" +
                "    {\r\n" +
                "        windowHeight = document.body.clientHeight;\r\n" +
                "    }\r\n" +
                "\r\n" +
                "    var divtop = this.document.getElementById(\"header\");\r\n" +
                "    var divbot = this.document.getElementById(\"loggedData\");\r\n" +
                "\r\n" +
                "    // Set height of the header div\r\n" +
                "    var divtopheight = 115;\r\n" +
                "    if ( divtop.clientHeight )\r\n" +
                "        divtopheight = divtop.offsetHeight;\r\n" +
                "    \r\n" +
                "    if ( divtop )\r\n" +
                "        divtop.style.height = divtopheight + 'px';\r\n" +
                "    \r\n" +
                "    // Subtract height of firefox horizontal scrollbar\r\n" +
                "    if ( isFirefox )\r\n" +
                "        windowHeight -= 16;\r\n" +
                "\r\n" +
                "    // Set height of the bottom div\r\n" +
                "    if ( divbot && windowHeight-divtopheight-1 > 0 )\r\n" +
                "        divbot.style.height = windowHeight-divtopheight-1 + 'px';\r\n" +
                "\r\n" +
                "    return;\r\n";
        // The leading brace closes setLogHeight, which was left open at the end of strOpenBody, so
        // these two strings must stay next to each other. The body's onload runs go(), and its
        // onResize runs setLogHeight again.
        String strCloseBody1 =
                "}\r\n" +
                "</script>\r\n\r\n" +
                "<body style =\"margin: 0px; padding: 0px;\" onload=\"go()\" onResize=\"setLogHeight();\">\r\n";

        String strCloseBody2 =
                "</body>\r\n" +
                "</html>\r\n";

        // log holds the whole page. divs collects only the body markup and is added at the end,
        // after the closeWindow() decision has been written into the script.
        StringBuffer log = new StringBuffer();
        StringBuilder divs    = null;
        String error = null;

        // args carries only the job id. argsWithLocale also carries the locale string, for helpers
        // that set the locale on the context before they read data.
        String[] args = new String[1];
        args[0] = jobId;

        try {
            log.append(strOpenLoggedString);

            log.append(strOpenScript);

            String[] argsWithLocale = new String[2];
            argsWithLocale[0] = jobId;
            // Locale.toString() gives a string such as "en_US" or "de", which the helpers split on
            // "_" again to rebuild the same Locale.
            argsWithLocale[1] = locale.toString();

            // Get the Job Descriptor Information
            divs = new StringBuilder(100);
            String[] packed = null;
            String header = "";
            try {
                // If the header lookup fails, header stays an empty string and the title cell is
                // rendered empty.
                header = getJobLogHeader(context, argsWithLocale);
            } catch(Exception e) {
                // the log is rendered without a header
            }
            String logStatus = null;
            String logBody = "";
            // Holds the activity Elements returned by the descriptor. The loop below reads their
            // id, Name and Title attributes and their step children.
            List logActivities;
            String tclArgs = "";
            String hrShadeLine = "";

            // Set by any helper failure that is swallowed below, and forced true when error is
            // set. Only this flag decides whether the page closes its own window.
            boolean error1 = false;
            // Resources from properties

	        String ExpandAllLbl   		= SimulationUtil.getI18NString(context, "smaSimulation.Job.ExpandAll");
	        String CollapseAllLbl 		= SimulationUtil.getI18NString(context, "smaSimulation.Job.CollapseAll");
	        String StartedLbl     		= SimulationUtil.getI18NString(context, "smaSimulation.Job.Started");
	        String EndedLbl       		= SimulationUtil.getI18NString(context, "smaSimulation.Job.Ended");

	        // These labels are read with the locale already set on the context for this call.
	        String workingDirLbl   	 	= SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Results.WorkingDirectory");
	        String hostLbl   			= SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Results.Host");

	        String activityLabel     	= SimulationUtil.getI18NString(context, "smaSimulationCentral.Activity.Name");
	        String progressLabel     	= SimulationUtil.getI18NString(context, "smaSimulation.Job.Progress");
	        String statusLabel   		= SimulationUtil.getI18NString(context, "smaSimulation.Job.Status");

            // Check to see if there is a job descriptor
            if (  (jobId == null ||
                   jobId.equals("") ||
                   context == null )   )
            {
                // With no job id or no context, only this message is recorded. divs stays empty,
                // so the body has no content, and the page closes itself.
                error = SimulationUtil.getI18NString(context, "smaSimulationCentral.JobLog.ErrMsg.noLogObject");
            }
            else
            {
                try {
                    // getLogInfo returns "activity|status|host". Splitting with limit -1 keeps
                    // trailing empty fields, so "act1|Running|" still yields three parts and
                    // packed[1] is "Running". If getLogInfo throws, logStatus stays null.
                    tclArgs = getLogInfo(context, args);
                packed = tclArgs.split("\\|", -1);
                logStatus = packed[1];
                } catch(Exception e) {
                	error1 = true;
                }

                if (logStatus == null)
                {
                    // A missing status ends rendering here, with an error and an empty body.
                    error = SimulationUtil.getI18NString(context, "smaSimulationCentral.JobLog.ErrMsg.noLogStatus");
                }
                else
                {
                	  //get the version of the log to distinguish between current and legacy job log
                    String logVersionStr = getJobLogVersion(context, args);

                    // The null check runs before the equalsIgnoreCase call, so a null version
                    // takes the same branch as an empty one.
                    if(logVersionStr == null || logVersionStr.equalsIgnoreCase("")) {
                    // logs without a version are shown as stored
                    logBody = getJobDisplayLog(context, args);
                    // Logs without a version are added to the body exactly as stored, with no
                    // header, summary, escaping or bottom anchor.
                    if(logBody == null) {
                    	  error = SimulationUtil.getI18NString(context, "smaSimulationCentral.JobLog.ErrMsg.noLog");
                      } else {
                          divs.append(logBody);
                      }
                    } else {

                      // The version is parsed as a float. For example, "1.5" or "2.0" selects
                      // getJobLogActivities with the job id only, while "3.1" selects the timed
                      // variant, which also takes the locale. A version that is not numeric throws
                      // NumberFormatException to the outer catch.
                      Float logVersionNum = Float.parseFloat(logVersionStr);
                      if( logVersionNum.floatValue() <= 2.0) {
                       logActivities = getJobLogActivities(context, args);
                     } else {
                        logActivities = getJobLogActivitiesWithTime(context, argsWithLocale);
                     }

                    if (logActivities == null)
                    {
                        error = SimulationUtil.getI18NString(context, "smaSimulationCentral.JobLog.ErrMsg.noLog");
                    }
                    else
                    {
                        // The start time is fetched for every status. The end time is fetched only
                        // for Completed, Failed and Aborted, so the Ended row appears only for
                        // those three.
                        String sStartTime = getStartTime(context,argsWithLocale);
                        String sEndTime = null;

                        String statusText = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Results.Status");
                        // strTempLink is reused three times: first for the status cell text, then
                        // for the expand and collapse links, and last for the opening tag of
                        // loggedData.
                        String strTempLink = statusText + ":&nbsp;";

                        // Status strings are matched exactly and case-sensitively. Any value not
                        // listed, including a different case, shows the noLogStatus text in the
                        // status cell.
                        if (logStatus.equals("NotStarted"))
                        {
                            strTempLink += SimulationUtil.getI18NString(context, "smaSimulation.Job.NotStarted");
                        }
                        else if (logStatus.equals("WillNotStart"))
                        {
                            strTempLink += SimulationUtil.getI18NString(context, "smaSimulation.Job.WillNotStart");
                        }
                        else if (logStatus.equals("Paused"))
                        {
                            strTempLink += SimulationUtil.getI18NString(context, "smaSimulation.Job.Paused");
                        }
                        else if (logStatus.equals("Waiting"))
                        {
                            strTempLink += SimulationUtil.getI18NString(context, "smaSimulation.Job.Waiting");
                        }else if (logStatus.equals("Running"))
                        {
                            strTempLink += SimulationUtil.getI18NString(context, "smaSimulation.Job.Running");
                        }
                        else if (logStatus.equals("Completed"))
                        {
                            strTempLink += "<font color=\"#005500\"><b>" +
                                 SimulationUtil.getI18NString(context, "smaSimulation.Job.Completed") +
                                 "</b></font>";
                            sEndTime = getEndTime(context,argsWithLocale);
                        }
                        else if (logStatus.equals("Failed"))
                        {
                            strTempLink += "<font color=\"#dd0000\"><b>" +
                                SimulationUtil.getI18NString(context, "smaSimulation.Job.Failed") +
                                "</b></font>";
                            sEndTime = getEndTime(context,argsWithLocale);
                        }
                        else if (logStatus.equals("Aborted"))
                        {
                            strTempLink += "<font color=\"#D80000\"><b>" +
                                  SimulationUtil.getI18NString(context, "smaSimulation.Job.Aborted") +
                                  "</b></font>";
                            sEndTime = getEndTime(context,argsWithLocale);
                        }
                        else {
                            strTempLink += SimulationUtil.getI18NString(context, "smaSimulationCentral.JobLog.ErrMsg.noLogStatus");
                        }

                        // The header div holds the title table, the Started and Ended table with
                        // the status cell, the expand and collapse bar and spacer1. The second of
                        // the two closing div tags after spacer1 closes it. setLogHeight uses its
                        // height to size the log area.
                        StringBuilder sSummary = new StringBuilder(100);
                        sSummary.append("<div id=\"header\" style=\"min-width: 400px;\"> <TABLE bgcolor= \"#DDDECB\"");
                        sSummary.append("width=\"100%\" cellpadding=\"4\">");
                        sSummary.append("<TR> <TD><font color=\"#990000\" face=\"Arial,serif\" size = 3 ><b>");
                        // header is inserted without escaping, unlike the activity text further
                        // down.
                        sSummary.append(header).append("</b></font></TD> </TR>");

                        sSummary.append("<TR> <TD><TABLE cellpadding=\"4\">");
                        sSummary.append("<TR> <TD>" + StartedLbl + "</TD> <TD>");

                        sSummary.append(sStartTime).append("</TD>");

                        // The status cell spans two rows, so it sits beside both the Started row
                        // and the optional Ended row.
                        sSummary.append(" <TD rowspan=\"2\"><P style=\"{margin-left: 30;}\" >");
                        sSummary.append(strTempLink).append("</TD></TR>");

                        if (sEndTime != null)
                        {
                            sSummary.append("<TR> <TD>" + EndedLbl + "</TD> <TD>");
                            sSummary.append(sEndTime).append("</TD></TR>");
                        }
                        sSummary.append(" </TABLE> </TD> </TR></TABLE>");

                        // section with the expand and collapse links
                        StringBuilder sActivitySummary = new StringBuilder(100);
                        sActivitySummary.append("<TABLE bgcolor=\"#E0E0E0\" ");
                        sActivitySummary.append("border=\"1px\" borderColor=\"#CCCCCC\" ");
                        sActivitySummary.append("width=\"100%\" ");
                        sActivitySummary.append("cellspacing=\"0\" cellpadding=\"0\">");
                        sActivitySummary.append("<TR> <TD><TABLE ><TR valign=\"bottom\">");

                        // Closes, in reverse order, the row, inner table, cell, row and outer
                        // table opened by sActivitySummary.
                        String tableEndTag = "</TR></TABLE></TD></TR> </TABLE>";

                        divs.append(sSummary.toString());
                        divs.append(sActivitySummary.toString());
                        // These links call expandAllDivs and collapseAllDivs from the page script.
                        // Expanding also jumps to the bottom anchor written after the last
                        // activity.
                        strTempLink = "<TD><a href=\"javascript:;\" onclick=\"expandAllDivs()\" >"  +
                            "  <img src=\"../simulationcentral/images/iconPlus.gif\" alt=\"\" " +
                            "style=\"{margin-left: 8; margin-right: 5; border: 0; vertical-align: middle; }\">"
                            + ExpandAllLbl + "</a></TD>";

                        strTempLink += "<TD><a href=\"javascript:;\" onclick=\"collapseAllDivs()\" >"  +
                            " <img src=\"../simulationcentral/images/iconMinus.gif\" " +
                            "alt=\"\" style=\"{margin-left: 10; margin-right: 5;border: 0; vertical-align: middle; }\">"
                            + CollapseAllLbl + "</a></TD>";

                        divs.append(strTempLink);
                        divs.append(tableEndTag);
                        divs.append("<div id=\"spacer1\">");
                        divs.append("<img src=\"../common/images/utilSpacer.gif\" width=400 height=0>");

                        divs.append("<br><br>").append(hrShadeLine);
                        divs.append("</div>");
                        divs.append("</div>");

                        // loggedData is the scrolling area that setLogHeight sizes. It stays open
                        // through the activity loop and is closed together with the bottom anchor.
                        strTempLink = "<div id=\"loggedData\" style=\"overflow:auto; min-width: 400px;\">";
                        divs.append(strTempLink);

                        divs.append("<div id=\"spacer2\">");
                        divs.append("<img src=\"../common/images/utilSpacer.gif\" width=400 height=0>");
                        divs.append("</div>");

                        // Each activity becomes a clickable bar followed by a div that holds its
                        // host, its directory and one nested div for each step.
                        for (Iterator i = logActivities.iterator(); i.hasNext();)
                        {
                            Element activity = (Element) i.next();
                            // The id is inserted as-is into the div id, the toggleDiv argument and
                            // the image names. These three uses must match for toggling to work.
                            String activityId = activity.getAttributeValue("id");
                            String activityName = escapeHtml(activity.getAttributeValue("Name"));
                            String activityTitle = escapeHtml(activity.getAttributeValue("Title"));

                            String[] argsA = new String[2];
                            argsA[0] = jobId;
                            argsA[1] = activityId;
                            String currentActivityStatus = null;
                            String workingDir = "";
                            String host = "";
                            String statusIcon = null;
                            String progressIcon = null;
                            // This localized value is written as each div's CSS display value. On
                            // load, go() then sets every such div to block.
                            String none =  SimulationUtil.getI18NString(context, "smaSimulation.Job.None");
                            String minusIcon = "../simulationcentral/images/iconMinus.gif";


                            try
                            {
                            	// If the status lookup fails, currentActivityStatus stays null and
                            	// no icon is chosen.
                            	currentActivityStatus = getActivityStatus(context, argsA);
                            	} catch(Exception e) {    error1 = true; }

                            // Waiting uses the same icon as Paused. Only Running also sets a
                            // progress icon, which adds a third image to the bar.
                            if (currentActivityStatus != null)
                            {
                                //GIF icon based on current status of activity
                                if (currentActivityStatus.equals("Completed"))
                                {
                                    statusIcon =
                                      "../simulationcentral/images/smaIconJobCompleted.gif";
                                }
                                else if (currentActivityStatus.equals("NotStarted"))
                                {
                                    statusIcon = "../simulationcentral/images/smaIconRun.gif";
                                }
                                else if (currentActivityStatus.equals("WillNotStart"))
                                {
                                    statusIcon =
                                      "../simulationcentral/images/smaIconJobCancelled.gif";
                                }
                                else if (currentActivityStatus.equals("Running"))
                                {
                                    statusIcon =
                                     "../simulationcentral/images/smaIconRunning.gif";
                                    progressIcon =
                                     "../simulationcentral/images/smaRunProgress.gif";
                                }
                                else if (currentActivityStatus.equals("Failed"))
                                {
                                    statusIcon =
                                     "../simulationcentral/images/smaIconFailed.gif";
                                }
                                else if (currentActivityStatus.equals("Aborted"))
                                {
                                    statusIcon =
                                     "../simulationcentral/images/smaIconAborted.gif";
                                }
                                else if (currentActivityStatus.equals("Paused"))
                                {
                                    statusIcon =
                                     "../simulationcentral/images/smaIconJobPaused.gif";
                                }
                                else if (currentActivityStatus.equals("Waiting"))
                                {
									statusIcon =
                                     "../simulationcentral/images/smaIconJobPaused.gif";
                                }
                                }

                			// The bar is an anchor whose mousedown toggles the activity div. Its
                			// first image, named "Image" plus the activity id, is the one
                			// toggleDiv swaps between plus and minus.
                			StringBuilder sActivityLogDiv = new StringBuilder(100);
            				sActivityLogDiv.append("<br> <a href=\"javascript:;\"");

                            sActivityLogDiv.append("STYLE=\"TEXT-DECORATION: NONE;");
                            sActivityLogDiv.append("background-color: #336699; ");
                			sActivityLogDiv.append("height: 20px; width:100%; color: #FFFFFF\"");
	                		sActivityLogDiv.append("onmousedown=\"toggleDiv('");

  	            			sActivityLogDiv.append(activityId).append("');\" name=\"");
               				sActivityLogDiv.append(activityName).append("\">");

	               			sActivityLogDiv.append("<img name=\"Image");
                			sActivityLogDiv.append(activityId);
                        	sActivityLogDiv.append("\" src=\"");

                        	sActivityLogDiv.append(minusIcon);
                			sActivityLogDiv.append("\" style=\"{margin-left: 13; border: 0; vertical-align: middle; }\"/>&nbsp;&nbsp;");

			                // This image is named "Image" plus the id plus the status label, so
			                // its name differs from the toggle image's and toggleDiv leaves it
			                // alone.
			                sActivityLogDiv.append("<img name=\"Image");
            			    sActivityLogDiv.append(activityId);
                			sActivityLogDiv.append(statusLabel + "\" src=\"");

                            sActivityLogDiv.append(statusIcon);
            	   	    	sActivityLogDiv.append("\" style=\"{ border: 0; vertical-align: middle; }\"/>&nbsp;&nbsp;");

                			sActivityLogDiv.append("<strong>" + activityLabel + ":  ");
                    		sActivityLogDiv.append(activityTitle).append("</strong>");

                            // Without a progress icon the anchor closes at once. Otherwise the
                            // progress image is added before the anchor closes.
                            if (progressIcon== null) {
                            	sActivityLogDiv.append("<br></a>");
                            } else {
                               sActivityLogDiv.append("&nbsp;&nbsp;&nbsp;&nbsp;" +
                            		   "<img name=\"Image");
                               sActivityLogDiv.append(activityId);
                               sActivityLogDiv.append(progressLabel + "\" src=\"");
                               sActivityLogDiv.append(progressIcon);
                               sActivityLogDiv.append("\" border=0 valign=\"middle\"> <br></a>");

                            }


			                // The activity id is the target id that toggleDiv looks up when the
			                // bar is pressed.
			                sActivityLogDiv.append("<div id=\"");
                			sActivityLogDiv.append(activityId);
	                		sActivityLogDiv.append("\" style=\"display:");
                            sActivityLogDiv.append(none);
        	        		sActivityLogDiv.append("; \">");


                            try {
                            // The working directory is shown unless the execution directory is
                            // non-empty, in which case the execution directory replaces it. If
                            // either call throws, workingDir keeps the value it had at that point.
                            workingDir = getActivityWorkingDirectory(context, argsA);

                            String tmpExecutionDirectory = getActivityExecutionDirectory(context, argsA);

                            if(tmpExecutionDirectory != null && tmpExecutionDirectory.length() > 0) {
                            	workingDir = tmpExecutionDirectory;
                            }

                            } catch (Exception e) {    error1 = true; }
                            try {
                            	  host = getLogActivityHost(context, argsA);                            
                            } catch (Exception e) { error1 = true; }
                            
                            // A failed host lookup leaves host as "", so the Host label is shown
                            // with a blank value.
                            host = "&nbsp;&nbsp;&nbsp;&nbsp; <strong>" + hostLbl + ": </strong>" + escapeHtml(host);

                            String dir = "<br>&nbsp;&nbsp;&nbsp;&nbsp; <strong>"
                                    + workingDirLbl + ": </strong>" + escapeHtml(workingDir) + "<br><br>";

                            sActivityLogDiv.append(host);
                            sActivityLogDiv.append(dir);

                            // Every child of an activity is cast to Element, so activities are
                            // expected to hold only step elements. Any other content would throw
                            // to the outer catch.
                            for (Iterator j = activity.getContent().iterator(); j.hasNext();)
                            {

                                Element activityStep = (Element) j.next();
                                String step = activityStep.getAttributeValue("step");
                                String stepLabel;

                                // Step names are compared case-insensitively. A name not listed,
                                // such as "PostStep", gets the General label.
                                if(step.equalsIgnoreCase("ExportStep")) {
                                	stepLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.Export");
                                } else if (step.equalsIgnoreCase("DeleteStep")) {
                                	stepLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.Delete");
                                } else if (step.equalsIgnoreCase("ImportStep")) {
                                	stepLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.Import");
                                } else if (step.equalsIgnoreCase("ExecuteStep")) {
                                	stepLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.Execute");
                                } else if (step.equalsIgnoreCase("CleanupStep")) {
                                    stepLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.Cleanup");
                                } else {
                                	stepLabel = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.General");
                                }

                                
                                // Each step gets a toggle anchor and a div whose id is the
                                // activity id joined to the step name. For example, activity "A1"
                                // with step "ExecuteStep" gives div "A1ExecuteStep" and image
                                // "ImageA1ExecuteStep". If two steps share a name in one activity,
                                // both anchors toggle the first div.
                                StringBuilder sActivityStepDiv = null;

                                	sActivityStepDiv = new StringBuilder(100);

                                    sActivityStepDiv.append("&nbsp;&nbsp;&nbsp;&nbsp;");

                            		sActivityStepDiv.append("<a href=\"javascript:;\"");

             	                	sActivityStepDiv.append("STYLE=\"TEXT-DECORATION: NONE\"");
                					sActivityStepDiv.append("onmousedown=\"toggleDiv('");

                					sActivityStepDiv.append(activityId).append(step);


                					sActivityStepDiv.append("');\" name=\"");
  	             		        	sActivityStepDiv.append(step);
		             	        	sActivityStepDiv.append("\"> <img name=\"Image");
    			         			sActivityStepDiv.append(activityId).append(step);
               				    	sActivityStepDiv.append("\" src=\"");

               			 			sActivityStepDiv.append(minusIcon);
			                		sActivityStepDiv.append("\" border=0 valign=\"middle\"/> <strong>");

                                    sActivityStepDiv.append(stepLabel);
                				    sActivityStepDiv.append("</strong></a>");

            	        			sActivityStepDiv.append("<div id=\"");
                            		sActivityStepDiv.append(activityId).append(step);
			                		sActivityStepDiv.append("\" style=\"display:");
				                	sActivityStepDiv.append(none).append(";\">");

                                    boolean bText = false;
							        List content = activityStep.getContent();

                                    // steps without log content are left out
                                    if (content.isEmpty()) {
                                        // Skipping here also discards the step anchor prepared
                                        // above, so an empty step leaves no trace in the page.
                                        continue;
                                    }

                                    // A step's content mixes plain Text nodes, which are written
                                    // in black, and child Elements, which are log entries.
                                    for (Iterator k = content.iterator(); k.hasNext();)
                                    {
                                        Object currentStep = k.next();
                                        String indent = "";

                                        if (currentStep instanceof Text)
                                        {
                                            // The text is escaped first. Each newline then becomes
                                            // a line break plus eight non-breaking spaces, so
                                            // continuation lines line up with the eight spaces
                                            // added before the text.
                                            String currentContent = escapeHtml(((Text) currentStep).getText());

                                            currentContent = currentContent.replaceAll("\\n",
                        		                                "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

                                            String colorWrapperStart = "<font color=\"#000000\">";
                                            String colorWrapperEnd = "</font>";

                                        	sActivityStepDiv.append(colorWrapperStart);

							                sActivityStepDiv.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

            								sActivityStepDiv.append(currentContent);
                							sActivityStepDiv.append(colorWrapperEnd);
                                            bText = true;
                                        }
                                        else if (currentStep instanceof Element)
                                        {
                                            // Entries named E, W or I (case-insensitive) are
                                            // colored red, orange or black. Entries with any other
                                            // name are written without a color wrapper.
                                            Element elT = (Element) currentStep;
                                            String elementName = elT.getName();

                               				// The indent applies only while no Text node has
                               				// appeared earlier in this step. After one has, later
                               				// entries start at the margin.
                               				if(bText == false) {
                                				indent = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                }//if no Text

                                            String colorWrapperStart = "";
                                            String colorWrapperEnd = "";
                                            String text = elT.getText();

							// Placeholder keys in the entry text are swapped for their localized
							// True and False strings before escaping, so the translations are
							// escaped as well.
							String toReplaceTag = "smaSimulationCentral.Util.True";
							String toReplaceTag1 = "smaSimulationCentral.Util.False";

							if(text.contains(toReplaceTag))
								text = text.replaceAll(toReplaceTag,SimulationUtil.getI18NString(context, toReplaceTag));
							if(text.contains(toReplaceTag1))
								text = text.replaceAll(toReplaceTag1,SimulationUtil.getI18NString(context, toReplaceTag1));

							text = escapeHtml(text);

                                            if (elementName.equalsIgnoreCase("E")) {

                                            	   text =
                                            	   text.replaceAll("\\n", "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                                                   colorWrapperStart = "<font color=\"#FF0000\">";
                                                   colorWrapperEnd = "</font>";

                                            }
                                            else if (elementName.equalsIgnoreCase("W"))
                                            {
                                                colorWrapperStart = "<font color=\"#D55500\">";
                                                colorWrapperEnd = "</font>";
                                            }
                                            else if (elementName.equalsIgnoreCase("I"))
                                            {
                                                colorWrapperStart = "<font color=\"#000000\">";
                                                colorWrapperEnd = "</font>";
                                            }

            								sActivityStepDiv.append(colorWrapperStart);
            								sActivityStepDiv.append(indent);
          					            	sActivityStepDiv.append(text);
    						        		sActivityStepDiv.append(colorWrapperEnd);
            							    sActivityStepDiv.append("<br>");
                                        }//instance of Element
                                    }  //for list items
			                		// Closes the step div opened above, then adds the whole step
			                		// block to the activity block.
			                		sActivityStepDiv.append("</div> <br>");
        			        		sActivityLogDiv.append(sActivityStepDiv);

                            }  //for activity steps
                			// Closes the activity div whose id is the activity id.
                			sActivityLogDiv.append("</div> <br>" );

                            divs.append(sActivityLogDiv);

                        } // for activities

			            // The bottom anchor is where expandAllDivs scrolls to. The closing div
			            // ends loggedData.
			            divs.append("<a name='bottom'>&nbsp;</a></div>");
                    }//logactivities!=null
                    } //logVersion empty
                }// logstatus!=null
            }//no job id

            if (error != null)
            {
                error1 = true;
            }
            // The closeWindow() call is written into the script that is already open, so it runs
            // as the page loads.
            if (error1) {
                // close the window
                log.append("\r\n" +
                "            closeWindow();\r\n");

            }

            // The functions and the script close must come before the body, and the setLogHeight
            // call must come after divs, so that the divs it sizes already exist.
            log.append(strOpenBody);
            log.append(strCloseBody1);
            log.append(divs.toString());
            log.append(strCloseScript);
            log.append(strCloseBody2);
    }
        catch(Exception ex) {
    			 // Any exception that escapes is printed, and the page built so far is returned,
    			 // possibly without its closing tags.
    			 System.out.println("log Ex:" + ex);
        }
        return log.toString();
    }

    /**
     * args[0] is the job id and args[1] is a locale string such as "en_US". The locale is set on
     * the context before the descriptor builds its header, and the context keeps that locale
     * afterward.
     */
    public String getJobLogHeader(matrix.db.Context context, String[] args) throws Exception {
    LogDescriptorMigration logDes;
    String strJobID = args[0];
	String localeString = args[1];
	String[] localeCode = localeString.split("_");
	Locale locale = null;

	if(localeCode.length == 1) {
		locale = new Locale(localeCode[0]);
	}
	if(localeCode.length == 2) {
		locale = new Locale(localeCode[0], localeCode[1]);
	} else if(localeCode.length == 3) {
		locale = new Locale(localeCode[0], localeCode[1], localeCode[2]);
	}
	if(locale != null) {
		context.setLocale(locale);
	}
        logDes = new LogDescriptorMigration(context, strJobID);
        String headerLog = logDes.getHeaderWithResource(context);
        return headerLog;
    }

    /**
     * Returns "currentActivity|status|host". The host is looked up only when the current activity
     * is non-empty, so a job with none gives "|Completed|", for example.
     */
    public String getLogInfo(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
        SimulationJobMigration simJob;
        String status = "";
        String currentAct = "";
        String host = "";

        simJob =  new SimulationJobMigration(strJobID);
        currentAct = simJob.getCurrentActivity(context);
        status = simJob.getStatus(context);

        if(currentAct != null && currentAct.length() > 0) {
        	host = simJob.getHostName(context,currentAct);
        }

        return currentAct + "|" + status + "|" + host;

    }
    
    /**
     * The result selects how createJobLog renders: null or empty means stored display text, 2.0 or
     * lower means plain activities, and anything higher means activities with times.
     */
    public String getJobLogVersion(matrix.db.Context context, String[] args) throws Exception {
    	String strJobID = args[0];
        return (new LogDescriptorMigration(context, strJobID)).getVersion();
    }

    /**
     * Returns stored log text that createJobLog adds unescaped to the body.
     */
    public String getJobDisplayLog(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
        return (new LogDescriptorMigration(context, strJobID)).getJobDisplayLog();
    }

    /**
     * Used for logs of version 2.0 or lower. Returns the activity Elements without locale
     * handling.
     */
    public List getJobLogActivities(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
    	return (new LogDescriptorMigration(context, strJobID)).getActivities();

    }

    /**
     * Sets the locale from args[1] on the context before asking the descriptor for activities, so
     * that the descriptor can format times for that locale.
     */
    public List getJobLogActivitiesWithTime( matrix.db.Context context,String[] args) throws Exception {
        String strJobID = args[0];
		String localeString = args[1];
		String[] localeCode = localeString.split("_");
		Locale locale = null;

		if(localeCode.length == 1) {
			locale = new Locale(localeCode[0]);
		}
		if(localeCode.length == 2) {
			locale = new Locale(localeCode[0], localeCode[1]);
		} else if(localeCode.length == 3) {
			locale = new Locale(localeCode[0], localeCode[1], localeCode[2]);
		}
		if(locale != null) {
			context.setLocale(locale);
		}
    	return (new LogDescriptorMigration(context, strJobID)).getActivitiesWithTime(context);

    }

    /**
     * Sets the locale from args[1] on the context before reading the job's start time.
     */
    public String getStartTime(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
        String localeString = args[1];
		String[] localeCode = localeString.split("_");
		Locale locale = null;

		if(localeCode.length == 1) {
			locale = new Locale(localeCode[0]);
		}
		if(localeCode.length == 2) {
			locale = new Locale(localeCode[0], localeCode[1]);
		} else if(localeCode.length == 3) {
			locale = new Locale(localeCode[0], localeCode[1], localeCode[2]);
		}
		if(locale != null) {
			context.setLocale(locale);
		}

        return (new SimulationJobMigration(strJobID)).getStartTime(context);
    }

    /**
     * Sets the locale from args[1] on the context before reading the job's end time. createJobLog
     * calls this only for Completed, Failed and Aborted jobs.
     */
    public String getEndTime(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
        String localeString = args[1];
		String[] localeCode = localeString.split("_");
		Locale locale = null;

		if(localeCode.length == 1) {
			locale = new Locale(localeCode[0]);
		}
		if(localeCode.length == 2) {
			locale = new Locale(localeCode[0], localeCode[1]);
		} else if(localeCode.length == 3) {
			locale = new Locale(localeCode[0], localeCode[1], localeCode[2]);
		}
		if(locale != null) {
			context.setLocale(locale);
		}
        return (new SimulationJobMigration(strJobID)).getEndTime(context);
    }

    /**
     * Task names starting with SA-Import, SA-Export or SA-Delete return the stored directory as
     * is, even if it is null. Any other task turns null into "N/A".
     */
    public String getActivityWorkingDirectory(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
        String strActivityID = args[1];
        SimulationJobMigration simJob = null;
        String currentWD = "";

        simJob =  new SimulationJobMigration(strJobID);
        currentWD = simJob.getWorkingDirectory(context, strActivityID);
        simJob.getHostName(context, strActivityID);
        String taskName = simJob.getInfo(context, "name");
        if ( taskName.startsWith("SA-Import")||
        	 taskName.startsWith("SA-Export")||
        	 taskName.startsWith("SA-Delete")) {
        	return currentWD;
        } else {
        	if (null == currentWD) {
        		currentWD = "N/A";
        	}
        	return currentWD;
        }
     }

    /**
     * A non-empty directory is passed through ExpressionUtil.evaluate for this activity. A null or
     * empty value is returned unchanged, and createJobLog then keeps the working directory.
     */
    public String getActivityExecutionDirectory(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
        String strActivityID = args[1];
        SimulationJobMigration simJob = null;
        String currentWD = "";

        simJob =  new SimulationJobMigration(strJobID);
        currentWD = simJob.getActivityExecutionDirectory(context, strActivityID);

        if(currentWD != null && currentWD.length() > 0) {
        	currentWD = ExpressionUtil.evaluate(context, strActivityID, currentWD);
        }

        return currentWD;
     }


    /**
     * args[0] is the job id and args[1] is the activity id. Returns whatever host name the job
     * reports for that activity.
     */
    public String getLogActivityHost(matrix.db.Context context, String[] args) throws Exception {
        String strJobID = args[0];
        String strActivityID = args[1];
        SimulationJobMigration simJob = null;

        simJob =  new SimulationJobMigration(strJobID);
        String host = simJob.getHostName(context, strActivityID);
        return host;
     }

    /**
     * The "NotStarted" default is always replaced by the lookup result. If the lookup throws,
     * createJobLog treats the status as null.
     */
    public String getActivityStatus(matrix.db.Context context, String[] args) throws Exception {
        String status = "NotStarted";
        String strJobID = args[0];
        String strActivityID = args[1];
        SimulationJobMigration simJob = null;

        simJob =  new SimulationJobMigration(strJobID);
        status = simJob.getActivityStatus(context, strActivityID);
        return status;
     }

	 /**
	  * Writes the content into tmpdir/<random UUID>/fileName, then checks that file in from the
	  * directory. A failure while writing propagates to the caller. A check-in failure is printed
	  * and swallowed.
	  */
	 public void checkinFile(matrix.db.Context ctx, String objectId, String format,String fileName, String contentString ) throws Exception {

    		String tmpDir = System.getProperty("java.io.tmpdir");
    		// A new UUID directory for each call keeps check-ins of the same file name from
    		// overwriting each other's temporary file.
    		String tmpPathName  = tmpDir + File.separator + UUID.randomUUID();
    		File objTempDir = new File(tmpPathName);
    		objTempDir.mkdirs();
    		File file = new File(objTempDir, fileName);
    		
    			XMLUtil.writeXMLFile(contentString,file);


    		String reason = "";
    		DomainObject dObj = null;

    		try {

    		dObj = DomainObject.newInstance(ctx,objectId);

    		dObj.checkinFile(ctx, true, true, reason, format, fileName, tmpPathName);

            } catch(Exception ex) {
            	System.out.println(ex.getMessage());
            } finally {
            	// The file is deleted before its directory because File.delete removes only empty
            	// directories.
            	file.delete();
            	objTempDir.delete();
            }


    	 }

	 /**
	  * Escapes the five HTML-significant characters so that log text cannot add markup. For
	  * example a<b&"c' becomes a&lt;b&amp;&quot;c&#39;. Null is returned as null.
	  */
	 private static String escapeHtml(String value) {
		 if (value == null) {
			 return null;
		 }
		 // The builder starts at the input length and grows as entities lengthen the output.
		 StringBuilder sb = new StringBuilder(value.length());
		 for (int i = 0; i < value.length(); i++) {
			 char c = value.charAt(i);
			 switch (c) {
			 case '&': sb.append("&amp;"); break;
			 case '<': sb.append("&lt;"); break;
			 case '>': sb.append("&gt;"); break;
			 case '"': sb.append("&quot;"); break;
			 case '\'': sb.append("&#39;"); break;
			 default: sb.append(c);
			 }
		 }
		 return sb.toString();
	 }

	 /**
	  * Writes content to C:/Temp/<fileName>, replacing any existing content, and prints "Done". An
	  * IOException is printed and not passed on.
	  */
	 public void writeToFile(String content, String fileName) {

	    try {

	        String pathtoResult = "C:/Temp/" + fileName;
	    	File file = new File(pathtoResult);

	    	// if file does not exists, then create it
	    	if (!file.exists()) {
	    		file.createNewFile();
	    	}

	    	// Without the append flag, FileWriter truncates the file, so each call replaces the
	    	// previous content.
	    	FileWriter fw = new FileWriter(file.getAbsoluteFile());
	    	BufferedWriter bw = new BufferedWriter(fw);
	    	bw.write(content);
	    	bw.close();
	    	System.out.println("Done");

	        } catch (IOException e) {
	    	e.printStackTrace();
	        }
		}



}
