/*
 * Signals a license failure under ERROR_CODE_LICENSE; the public constructor reports status 402
 * through HTTP_FORBIDDEN_ERROR.
 */
package com.lanvebex.smaslm.unification.foundation.exception;

import java.util.Map;

/**
 * 
 * This Exception signifies the HTTP status code 402
 *
 */
public class LicenseException extends SMASLMWebException {

	/**
	 * Ignores its int argument and passes 0, which the base class maps to status 500.
	 */
	private LicenseException(Map<String, Object> fieldMap, int HTTP_LICENSE_ERROR){
		super(ERROR_CODE_LICENSE, fieldMap, 0);
	}
	
	public LicenseException( Map<String, Object> fieldMap){
		super(ERROR_CODE_LICENSE, fieldMap, HTTP_FORBIDDEN_ERROR);
	}
}
