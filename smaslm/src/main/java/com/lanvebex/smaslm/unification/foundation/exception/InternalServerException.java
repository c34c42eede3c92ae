package com.lanvebex.smaslm.unification.foundation.exception;

import java.util.Map;

/**
 * This Exception signifies the HTTP status code 500
 *
 */
public class InternalServerException extends SMASLMWebException {

	/**
	 * The int parameter is ignored; passing 0 makes the base class fall back to status 500.
	 */
	private InternalServerException(Map<String, Object> fieldMap, int HTTP_INTERNAL_SERVER_ERROR){
		super(ERROR_CODE_INTERNAL_SERVER_ERROR, fieldMap, 0);
	}
	
	/**
	 * Pairs ERROR_CODE_INTERNAL_SERVER_ERROR with status 500.
	 */
	public InternalServerException( Map<String, Object> fieldMap){
		super(ERROR_CODE_INTERNAL_SERVER_ERROR, fieldMap, HTTP_INTERNAL_SERVER_ERROR);
	}
}
