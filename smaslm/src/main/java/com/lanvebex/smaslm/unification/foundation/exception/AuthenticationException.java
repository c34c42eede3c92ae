/*
 * Signals a failed authentication with ERROR_CODE_AUTHENTICATION; the public constructor sets
 * status 401.
 */
package com.lanvebex.smaslm.unification.foundation.exception;

import java.util.Map;

/**
 * This Exception signifies the HTTP status code 401
 *
 */
public class AuthenticationException extends SMASLMWebException {

	public AuthenticationException( Map<String, Object> fieldMap){
		super(ERROR_CODE_AUTHENTICATION, fieldMap, HTTP_AUTHENTICATION_ERROR);
	}
	
	/**
	 * The int parameter shadows the 401 constant, so its value becomes the status, and 0 turns
	 * into 500.
	 */
	private AuthenticationException(Map<String, Object> fieldMap, int HTTP_AUTHENTICATION_ERROR){
		super(ERROR_CODE_AUTHENTICATION, fieldMap, HTTP_AUTHENTICATION_ERROR);
	}
}
