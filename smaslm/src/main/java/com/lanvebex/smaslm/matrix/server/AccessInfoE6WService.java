package com.lanvebex.smaslm.matrix.server;

import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.apache.axis.utils.StringUtils;

/**
 * Service to retrieve the list of System access verbs are allowed on an object.
 *
 */
public class AccessInfoE6WService  {

	/**
	 * Get the user access list for the given Object id.
	 * 
	 * @param context
	 *            the Matrix {@link Context} object
	 * @param objectId
	 *            the business Object Id
	 * @return String [] containing the list of access masks
	 * @throws MatrixException
	 *             if the operation fails
	 */
	public static String[] getAccessMask(Context context, String objectId) throws MatrixException {
		// The object id and the seven access selects go in as $1..$8 parameters, not spliced into
		// the command text. "dump" prints the values comma-separated with no labels.
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("print bus $1");
		mqlCommand.append(" select $2");
		mqlCommand.append(" $3");
		mqlCommand.append(" $4");
		mqlCommand.append(" $5");
		mqlCommand.append(" $6");
		mqlCommand.append(" $7");
		mqlCommand.append(" $8 dump");

		String accessList = MqlUtil.mqlCommand(context, mqlCommand.toString(), new String[] { objectId, "current.access[read]", 
				"current.access[show]", "current.access[modify]", "current.access[delete]", "current.access[fromconnect]", "current.access[fromdisconnect]", "current.access[locked]" });

		// There is one entry per select, in the order given: read, show, modify, delete,
		// fromconnect, fromdisconnect, locked. An entry is "TRUE" or "FALSE".
		return StringUtils.split(accessList, ',');
	}
}
