/*
 * Static helpers that read the cestamp value of a Simulation object by id and check it against a
 * stamp supplied by the caller, turning framework lookup failures into FoundationException.
 */
package com.lanvebex.smaslm.v2.util;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class SLMV2ServiceUtil {
	
	public static boolean isValidCeStamp(Context ctx, String ceStamp, String objectId) throws FoundationException {
		return getCeStamp(ctx, objectId).equals(ceStamp);
	}

	public static String getCeStamp(Context ctx, String objectId) throws FoundationException {
		String ceStamp = null;
		try {
			ceStamp = new Simulation(objectId).getInfo(ctx, "cestamp");
		} catch (FrameworkException e) {
			// Any FrameworkException from the lookup is reported with this fixed message, whatever
			// its actual cause.
			throw new FoundationException("Invalid Object Id provided");
		}
		return ceStamp;
	}
}
