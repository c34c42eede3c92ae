/*
 * Base of the web exceptions: it turns an error code plus a map of fields into a JSON body, a
 * message string and an HTTP status. Both constructors build the JSON from fieldMap, add the
 * errorCode key, and store its text as the message that getMessage returns. Subclasses choose the
 * code and status through the package-private constructor, while the public one always uses 500.
 * getXMLRepresentation rebuilds the same data as attributes of an Exception element, reading
 * straight from fieldMap.
 */
package com.lanvebex.smaslm.unification.foundation.exception;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.jdom.Element;

import java.util.Iterator;
import java.util.Map;

public class SMASLMWebException extends Exception {

	private  String errorCode = null;
	private  Map<String, Object> fieldMap = null;
	private String message = null;
	private JSONObject json = null;
	private int httpReturnCode;
	
	
	protected final static int HTTP_INTERNAL_SERVER_ERROR 			= 500;
	protected final static int HTTP_AUTHENTICATION_ERROR 			= 401;
	protected final static int HTTP_FORBIDDEN_ERROR 				= 402;
	protected final static int HTTP_CLIENT_ERROR 					= 400;
	protected final static int HTTP_METHOD_NOT_FOUND_ERROR 			= 404;
	
	public final static String ERROR_CODE_AUTHENTICATION 		= "0000";
	public final static String ERROR_CODE_FORBIDDEN 		= "0001";
	public final static String ERROR_CODE_LICENSE			= "0002";
	public final static String ERROR_CODE_METHOD_NOT_FOUND 			= "0003";
	public final static String ERROR_CODE_INTERNAL_SERVER_ERROR 	= "0004";
	
	/**
	 * Package-private, so only classes in this package, such as the status-specific subclasses,
	 * can pick a status; 0 means no status given and becomes 500.
	 */
	SMASLMWebException(String errorCode, Map<String, Object> fieldMap, int httpReturnCode){
		this.errorCode = errorCode;
		this.fieldMap = fieldMap;
		this.json = new JSONObject(this.fieldMap);
		try {
			// A failure here is printed and swallowed, so construction still completes.
			this.json.put("errorCode", this.errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message is a snapshot: later changes to the object returned by getJSONRepresentation
		// do not alter getMessage, though toString reads the live JSON.
		this.message = this.json.toString();
		if(httpReturnCode == 0) {
			this.httpReturnCode = HTTP_INTERNAL_SERVER_ERROR;
		}
		else {
			this.httpReturnCode = httpReturnCode;
		}
	}
	
	public SMASLMWebException(String errorCode, Map<String, Object> fieldMap){
		this.errorCode = errorCode;
		this.fieldMap = fieldMap;
		this.json = new JSONObject(this.fieldMap);
		try {
			this.json.put("errorCode", this.errorCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.message = this.json.toString();
		this.httpReturnCode = HTTP_INTERNAL_SERVER_ERROR;
	}
	
	/**
	 * This returns the Exception message
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Returns the JSON representation of the Exception message
	 * @return <code>JSONObject</code>
	 */
	public JSONObject getJSONRepresentation(){
		return this.json;
	}
	
	/**
	 * Returns the XML Representation of the Exception message
	 * @return <code>Element</code>
	 */
	public Element getXMLRepresentation(){
		Element element = new Element("Exception");
		Map.Entry<String, Object> pair;
		// A null fieldMap, or a null value in it, throws NullPointerException here or at the
		// toString call below.
		Iterator<Map.Entry<String, Object> >  iterator = fieldMap.entrySet().iterator();
		while(iterator.hasNext()){
			pair = iterator.next();
			element.setAttribute(pair.getKey(), pair.getValue().toString());
		}
		
		// Set after the fields, so errorCode replaces any field attribute of the same name.
		element.setAttribute("errorCode", this.errorCode);
		return element;
	}
	
	public String toString(){
		return this.json.toString();
	}
	
	
	/**
	 * httpReturnCode is left out of hashCode and equals, so two exceptions with the same code and
	 * fields are equal even if their statuses differ.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((errorCode == null) ? 0 : errorCode.hashCode());
		result = prime * result + ((fieldMap == null) ? 0 : fieldMap.hashCode());
		result = prime * result + ((json == null) ? 0 : json.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SMASLMWebException other = (SMASLMWebException) obj;
		if (errorCode == null) {
			if (other.errorCode != null)
				return false;
		} else if (!errorCode.equals(other.errorCode))
			return false;
		if (fieldMap == null) {
			if (other.fieldMap != null)
				return false;
		} else if (!fieldMap.equals(other.fieldMap))
			return false;
		if (json == null) {
			if (other.json != null)
				return false;
		} else if (!json.equals(other.json))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		return true;
	}

	public int getHttpReturnCode() {
		return httpReturnCode;
	}
}
