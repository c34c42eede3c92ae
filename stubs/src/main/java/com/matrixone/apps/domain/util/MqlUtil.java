// Stand-in for the host platform: runs MQL commands through the store's interpreter.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MqlUtil {
	/** Runs a command whose $1, $2, ... stand for the args; returns the result without its trailing line break. */
	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		MQLCommand mql = new MQLCommand();
		try {
			if (!mql.executeCommand(context, command, args)) throw new FrameworkException(mql.getError());
		} catch (MatrixException e) {
			throw e instanceof FrameworkException ? (FrameworkException) e : new FrameworkException(e);
		}
		String r = mql.getResult();
		return r.endsWith("\n") ? r.substring(0, r.length() - 1) : r;
	}

	/** The flag (history off) is not modelled. */
	public static String mqlCommand(Context context, String command, boolean unused, String... args) throws FrameworkException {
		return mqlCommand(context, command, args);
	}

	public static String mqlCommand(Context context, boolean unused, String command, boolean unused2) throws FrameworkException {
		return mqlCommand(context, command);
	}
}
