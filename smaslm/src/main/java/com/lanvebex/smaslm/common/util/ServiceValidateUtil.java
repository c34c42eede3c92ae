package com.lanvebex.smaslm.common.util;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.ContextUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.CSRFToken;
import com.lanvebex.enovia.e6wv2.foundation.util.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ServiceValidateUtil {
	/**
	 * Utility method to get CSRF Key
	 * 
	 * @param context
	 * @param request
	 * @return String
	 * @throws MatrixException 
	 */
	public static String getCsrf(Context context, HttpServletRequest request) throws MatrixException {
		CSRFToken token = null;
		try
		{
			token = ContextUtil.getCSRFKey(context, request);
		}
		catch (FoundationException e)
		{
			// The FoundationException is replaced by a bare MatrixException, so its message and
			// cause do not reach the caller.
			throw new MatrixException();
		}
		return token.getValue();
	}
	
	/**
	 * Utility method to get CSRF JSON
	 * 
	 * @param context
	 * @param request
	 * @param withProperty
	 * @return JSONObject
	 * @throws MatrixException 
	 */
	public static JSONObject getCsrfJSON(Context context, HttpServletRequest request, boolean withProperty) throws MatrixException {
		CSRFToken token = null;
		
		try
		{
			token = ContextUtil.getCSRFKey(context, request);
		}
		catch (FoundationException e)
		{
			throw new MatrixException();
		}
		
		JSONObject jsonReturn = new JSONObject();

		// This name must match the token name built in verifyCSRF.
		jsonReturn.put("name", "ENO_CSRF_TOKEN");
		jsonReturn.put("CSRFToken", token.getValue());
		// With withProperty the token object is nested under the "csrf" key.
		if (withProperty)
		{
			JSONObject jsonReturnCSRF = new JSONObject();
			jsonReturnCSRF.put("csrf", jsonReturn);
			return jsonReturnCSRF;
		}
		else
		{
			return jsonReturn;
		}
	}
	
	/**
	 * Utility method to verify CSRF (only on cloud)
	 * 
	 * @param context
	 * @param request
	 * @throws MatrixException
	 */
	public static void verifyCSRF(Context context, HttpServletRequest request)
			throws MatrixException {
		CSRFToken csrfToken = new CSRFToken();
		csrfToken.setName("ENO_CSRF_TOKEN");
		csrfToken.setValue(SimulationUtil.getCSRFTkFromHeader(request));
		try
		{
			// The header is always read, but validation happens only on cloud; on premise the
			// token is not checked.
			if (SimulationUtil.isCloud(context)) {
					ContextUtil.validateCSRFKey(context, request, csrfToken);
			}
		}
		catch (FoundationException e)
		{
			throw new MatrixException();
		}
	}
	
	/**
	 * Builds the CSRF token from the request header; no validation is performed.
	 * 
	 * @param context
	 * @param request
	 * @throws MatrixException
	 */
	public static void verifyCSRFCheckCloud(Context context, HttpServletRequest request)
			throws MatrixException {
		CSRFToken csrfToken = new CSRFToken();
		csrfToken.setName("ENO_CSRF_TOKEN");
		csrfToken.setValue(SimulationUtil.getCSRFTkFromHeader(request));
	}
	
	/**
	 * Utility method to check licensing; always granted on premise when a
	 * request is given
	 * 
	 * @param context
	 * @param role comma separated list of licenses
	 * @param request
	 */
	public static boolean verifyLicense(Context context, String role, HttpServletRequest request) {

		boolean hasRole = false;

		try {

			// The license is checked on cloud, or whenever no request is given. On premise with a
			// request it is always granted.
			if(SimulationUtil.isCloud(context) || request == null) {

				// Roles are split on commas without trimming, so "A, B" yields " B".
				String[] roles = role.split(",");
				
				hasRole = LicenseUtil.hasLicense(context, roles, request);
			} else {
				hasRole = true;
			}

		} catch (Exception e) {
			// Any failure, including a null role, denies the license.
			hasRole = false;
		}

		return hasRole;
	}


	/**
	 * Utility method to check licensing, and CSRF verification
	 * 
	 * @param context
	 * @throws MatrixException
	 */
	public static boolean verifyLicenseCSRF(Context context, String role, HttpServletRequest request)
			throws MatrixException {
		// CSRF is checked first; a failed check throws before the license is checked.
		verifyCSRF(context, request);
		
		return verifyLicense(context, role, request);
	}

	/**
	 * Utility method to read request content
	 * 
	 * @param request
	 * @throws IOException
	 */
	public static String readContent(HttpServletRequest request) throws IOException {
		String jsonString = "";
		String newLine = System.getProperty("line.separator");
		BufferedReader reader;
		StringBuilder sbuf = new StringBuilder();
		// The body is read only when Content-Length is positive. An unknown length (-1) returns
		// "".
		if (request.getContentLength() > 0) {
			// The body is decoded with the platform default charset.
			InputStreamReader inputStreamReader = new InputStreamReader(request.getInputStream());
			reader = new BufferedReader(inputStreamReader);
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				sbuf.append(line);
				// Each line is followed by the platform line separator, so original line endings
				// are not kept and the result ends with a separator.
				sbuf.append(newLine);
		}
			jsonString = sbuf.toString();
	}
		return jsonString != null ? jsonString : "";
	}
}
