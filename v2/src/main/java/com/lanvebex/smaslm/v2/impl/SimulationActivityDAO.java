/*
 * Creates a simulation activity. It first checks, through SLMV2ServiceUtil.isValidCeStamp, that
 * the parent's processCeStamp in the map is current. It then hands the whole map to
 * SimulationActivity.createActivity and returns the result map.
 */
package com.lanvebex.smaslm.v2.impl;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.smaslm.matrix.server.SimulationActivity;
import com.lanvebex.smaslm.v2.util.SLMV2ServiceUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Map;

import matrix.db.Context;

public class SimulationActivityDAO {
	public Map<String, String> createActivity(Context context, Map<String, String> attributes)
			throws FoundationException
	{
		System.out.println("Create Activity method");
		// A stale stamp throws before anything is created. FrameworkException from creation is
		// rewrapped so callers only see FoundationException.
		boolean isLatestRev = SLMV2ServiceUtil.isValidCeStamp(context, attributes.get("processCeStamp"), attributes.get("processId"));
		if (!isLatestRev) {
			throw new FoundationException("Outdated Cestamp for the given object");
		}
		SimulationActivity activityObj = new SimulationActivity();
		try
		{
			return activityObj.createActivity(context, attributes);
		}
		catch (FrameworkException fe)
		{
			throw new FoundationException(fe);
		}
	}
}
