// Stand-in for the host platform: a file server checkin of uploaded files to the objects named.
package com.matrixone.fcs.mcs;

import java.util.List;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.util.MatrixException;

public class Checkin {
	public static void doIt(Context context, String receipt, String store, List<BusinessObjectProxy> proxies) throws MatrixException {
		FcsArea.pending(receipt);
		FcsArea.checkin(context, receipt, proxies);
	}
}
