/*
 * Signals rejected input, carrying ERROR_CODE_FORBIDDEN in its JSON body; the one-argument
 * constructor reports status 400.
 */
package com.lanvebex.smaslm.unification.foundation.exception;

import java.util.Map;

/**
 * Thie Exception signifies the HTTP status code 400
 *
 */
public class PreValidationException extends SMASLMWebException {
	
	/**
	 * Public, but it ignores its int argument and passes 0, so the status is 500.
	 */
	public PreValidationException(Map<String, Object> fieldMap, int HTTP_CLIENT_ERROR){
		super(ERROR_CODE_FORBIDDEN, fieldMap, 0);
	}
	
	public PreValidationException( Map<String, Object> fieldMap){
		super(ERROR_CODE_FORBIDDEN, fieldMap, HTTP_CLIENT_ERROR);
	}
}
