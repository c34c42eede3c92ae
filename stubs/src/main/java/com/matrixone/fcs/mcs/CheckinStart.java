// Stand-in for the host platform: the start of a file server checkin.
package com.matrixone.fcs.mcs;

import java.util.List;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class CheckinStart {
	public static TicketWrapper doIt(Context context, String mcsUrl, String store, String comment, List<BusinessObjectProxy> proxies) throws MatrixException {
		return FcsArea.startCheckin(proxies);
	}
}
