/*
 * Signals an unknown method under ERROR_CODE_METHOD_NOT_FOUND; the public constructor reports
 * status 404.
 */
package com.lanvebex.smaslm.unification.foundation.exception;

import java.util.Map;

/**
 * Thie Exception signifies the HTTP status code 404
 *
 */
public class MethodNotFoundException extends SMASLMWebException {

	/**
	 * The int argument is unused; passing 0 makes the base class choose status 500.
	 */
	private MethodNotFoundException(Map<String, Object> fieldMap, int HTTP_METHOD_NOT_FOUND_ERROR){
		super(ERROR_CODE_METHOD_NOT_FOUND, fieldMap, 0);
	}
	
	public MethodNotFoundException( Map<String, Object> fieldMap){
		super(ERROR_CODE_METHOD_NOT_FOUND, fieldMap, HTTP_METHOD_NOT_FOUND_ERROR);
	}
}
