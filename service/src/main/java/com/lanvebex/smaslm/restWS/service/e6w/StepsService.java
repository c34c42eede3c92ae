package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceBase;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.smaslm.matrix.server.StepE6WServices;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

/**
 * This class contains operations related to step objects.
 * 
 */
public class StepsService implements ServiceConstants {
	/**
	 * To get step details
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            containing objectId and stepId parameter values
	 * @throws Exception
	 *             if operation fails
	 */

	public MapList getStepInfo(Context context, String[] args)
			throws Exception {
		MapList retList = null;
		try {

			HashMap inputMap = ServiceUtil.unpackArgs(args);

			Map paramMap = (Map) inputMap.get("JPO_WIDGET_ARGS");
			// The "stepId" parameter is passed on as the job id.
			String jobId = ServiceBase.getArgStr(paramMap, "stepId");
			String objectId = ServiceBase.getArgStr(paramMap, "objectId");
			retList = StepE6WServices.getStepInfo(context, objectId, jobId);

		} catch (FoundationException e) {
			e.printStackTrace();
			throw e;
		}

		return retList;

	}

	/**
	 * Update step object information
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            step datagroup object
	 * @returns <code>Datagroup</code>
	 * @throws Exception
	 *             if operation fails
	 */
	public Datagroup updateStep(Context context, String[] args)
			throws Exception {
		Datagroup retObject = null;
		try {
			// Now unpack the data
			HashMap paramMap = ServiceUtil.unpackArgs(args);
			Datagroup dataObj = (Datagroup) paramMap.get("JPO_OBJECT_MAP");

			retObject = StepE6WServices.updateStep(context, dataObj);


		}
		catch (Exception e) {
			e.printStackTrace();
			// Every failure reaches the caller wrapped as a FoundationUserException.
			throw new FoundationUserException(e);
		}
		return retObject;
	}

	


}
