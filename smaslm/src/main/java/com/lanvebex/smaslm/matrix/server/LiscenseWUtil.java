package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;

/**
 * Util class for all license operations.
 */
public class LiscenseWUtil implements SimulationConstants{

    /**
     * Check Matrix and Job License
     *
     * @param context the eMatrix <code>Context</code> object
     * @param licenses String, Comma Seperate list of license names to be checked
     * @return com.lanvebex.smaslm.matrix.common.json.JSONObject
     * @throws Exception
     */
	public static JSONObject checkLicense(Context context,String licenses) throws Exception {

		// An empty string returns null. A null argument throws NullPointerException.
		if(licenses.length() == 0) {
			return null;
		}

		JSONObject json = new JSONObject();

		if(licenses.contains(",")) {
			// The names are not trimmed, so "a, b" checks the name " b" including its leading
			// space.
			String[] list = licenses.split(",");
			for(int i = 0; i < list.length; i++) {
				json.put(list[i], SimulationContentUtil.checkLicense(context, list[i]));
			}

		} else {
			json.put(licenses, SimulationContentUtil.checkLicense(context, licenses));
		}

		return json;
	}

	 /**
     * Check Matrix and Job License
     *
     * @param context the eMatrix <code>Context</code> object
     * @param licenses String, Comma Seperate list of license names to be checked
     * @param request the servlet request used for the csrf data
     * @return com.lanvebex.smaslm.matrix.common.json.JSONObject
     * @throws Exception
     */
	public static JSONObject checkLicense(Context context,String licenses, HttpServletRequest request) throws Exception {

		// Throws NullPointerException when licenses is empty, because the call above returns null.
		return checkLicense(context, licenses).put("csrf", ServiceValidateUtil.getCsrfJSON(context, request, false));
	}
}
