package com.lanvebex.smaslm.unification.foundation.exception;

import java.util.Map;

/**
 * This Exception signifies the HTTP status code 402
 *
 */
public class ForbiddenException extends SMASLMWebException {

	/**
	 * The int parameter is ignored; passing 0 makes the base class fall back to status 500.
	 */
	private ForbiddenException(Map<String, Object> fieldMap, int HTTP_FORBIDDEN_ERROR){
		super(ERROR_CODE_FORBIDDEN, fieldMap, 0);
	}
	
	/**
	 * Pairs ERROR_CODE_FORBIDDEN with status 402.
	 */
	public ForbiddenException( Map<String, Object> fieldMap){
		super(ERROR_CODE_FORBIDDEN, fieldMap, HTTP_FORBIDDEN_ERROR);
	}
}
