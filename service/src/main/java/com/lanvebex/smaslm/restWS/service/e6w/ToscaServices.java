package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.smaslm.matrix.server.ToscaE6WServices;

import java.util.HashMap;

import matrix.db.Context;

/**
 * Class represents functionality related to Tosca Web Services.
 * 
 */
public class ToscaServices implements ServiceConstants {
	/**
	 * Update Tosca Process
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            Datagroup to update
	 * @throws Exception
	 *             if operation fails
	 */
	public Datagroup createToscaProcess(Context context, String[] args)
			throws Exception {
		Datagroup retObject = null;
		try {
			HashMap paramMap = ServiceUtil.unpackArgs(args);
			Datagroup dataObj = (Datagroup) paramMap.get("JPO_OBJECT_MAP");
			// The method is named create, but it hands the whole Datagroup to updateTosca, so the
			// Datagroup's own update action decides the outcome.
			retObject = ToscaE6WServices.updateTosca(context, dataObj);

		} catch (FoundationException e) {
			e.printStackTrace();
			throw e;
		}

		return retObject;

	}

}
