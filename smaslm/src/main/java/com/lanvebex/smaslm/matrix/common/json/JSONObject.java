package com.lanvebex.smaslm.matrix.common.json;

import java.util.Iterator;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * JSON object of the project. Parsing and printing are handed on to org.json; values read back are
 * the project's JSONObject and JSONArray, sharing the content they were read from. Access errors
 * (missing key, wrong type, bad JSON text) are thrown as MatrixException.
 */
public class JSONObject
{
	/**
	 * Package-visible so that JSONArray and unwrap can reach the org.json object directly.
	 */
	final org.json.JSONObject json;

	public JSONObject()
	{
		this.json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws MatrixException
	{
		try {
			this.json = new org.json.JSONObject(source);
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
	}

	/**
	 * Null keys and null values of the map are left out.
	 */
	public JSONObject(Map<?, ?> map)
	{
		this.json = new org.json.JSONObject();
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					// Keys are turned into text with toString, so an Integer key 7 is stored as
					// "7".
					this.json.put(entry.getKey().toString(), unwrap(entry.getValue()));
				}
			}
		}
	}

	/**
	 * Wraps the given org.json object without copying it, so changes are shared with whoever else
	 * holds it.
	 */
	JSONObject(org.json.JSONObject json)
	{
		this.json = json;
	}

	/**
	 * A null value removes the key.
	 */
	public JSONObject put(String key, Object value) throws MatrixException
	{
		try {
			json.put(key, unwrap(value));
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
		return this;
	}

	public Object get(String key) throws MatrixException
	{
		try {
			return wrap(json.get(key));
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
	}

	/**
	 * Any value is given as its text; a JSON null gives "null".
	 */
	public String getString(String key) throws MatrixException
	{
		return get(key).toString();
	}

	public JSONObject getJSONObject(String key) throws MatrixException
	{
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws MatrixException
	{
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
	}

	/**
	 * Also true for a key that holds a JSON null, unlike isNull.
	 */
	public boolean contains(String key)
	{
		return json.has(key);
	}

	/**
	 * True when the key is missing or holds a JSON null.
	 */
	public boolean isNull(String key)
	{
		return json.isNull(key);
	}

	public Iterator<String> keys()
	{
		return json.keys();
	}

	/**
	 * A missing key gives null. A removed nested object or array comes back wrapped.
	 */
	public Object remove(String key)
	{
		return wrap(json.remove(key));
	}

	@Override
	public String toString()
	{
		return json.toString();
	}

	/**
	 * Only org.json objects and arrays are wrapped. Every other value, null included, passes
	 * through unchanged.
	 */
	static Object wrap(Object value)
	{
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	/**
	 * The reverse of wrap, applied to every value before it is handed to org.json.
	 */
	static Object unwrap(Object value)
	{
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).json;
		}
		return value;
	}
}
