// Stand-in for the host platform: the end of a file server checkin started by CheckinStart.
package com.matrixone.fcs.mcs;

import matrix.db.Context;
import matrix.util.MatrixException;

public class CheckinEnd {
	public static void doIt(Context context, String receipt) throws MatrixException {
		FcsArea.checkin(context, receipt, FcsArea.pending(receipt));
	}

	public static void doIt(Context context, String callbackAction, String receipt) throws MatrixException {
		doIt(context, receipt);
	}
}
