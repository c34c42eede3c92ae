package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.util.StringResource;

/**
 * Specific XML Descriptor Wrapper for Job Work Flow Log.
 */
public class LogDescriptor extends XmlDescriptor {

    /**
     * @param jobId id of job to load descriptor.
     */
    public LogDescriptor(Context context, String jobId) throws FrameworkException {
        // By default the log XML is read from the ExecutionLog attribute.
        super(context, jobId, "attribute_ExecutionLog");
    }

    /**
     * @param xmlAttr attribute holding the descriptor xml
     */
    public LogDescriptor(Context context, String jobId, String xmlAttr) throws FrameworkException {
        super(context, jobId, xmlAttr);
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
		// The separator is treated as a regular expression. Token 0 is the message key and later
		// tokens fill the P1 to P4 placeholders. For example "key;;;;;;x" sets P1 to x.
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
		// For more than four arguments, only the first four are applied and a localized "too many
		// arguments" line is appended.
		if (tokens.length > 5) {
		  //only the first four arguments are passed to the message
			jobMsg = StringResource.format(jobMsg, "P1", tokens[1], "P2", tokens[2], "P3", tokens[3], "P4", tokens[4]);
			jobMsg = jobMsg.concat("\n" + SimulationUtil.getI18NString(context, "smaSimulationCentral.JobController.arg2many"));
		}
		return jobMsg;
    }
}
