// Stand-in for the host platform: the preparation of a file server checkin (the files are named at commit).
package com.matrixone.fcs.mcs;

import java.util.ArrayList;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class PreCheckin {
	public static TicketWrapper doIt(Context context, String store, String mcsUrl, int fileCount) throws MatrixException {
		return FcsArea.startCheckin(new ArrayList<BusinessObjectProxy>());
	}
}
