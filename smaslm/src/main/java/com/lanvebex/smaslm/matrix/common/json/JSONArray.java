package com.lanvebex.smaslm.matrix.common.json;

import matrix.util.MatrixException;

/**
 * JSON array of the project, the companion of JSONObject: parsing and printing are handed on to
 * org.json, values read back are the project's types, and access errors are thrown as
 * MatrixException.
 */
public class JSONArray
{
	/**
	 * The wrapped org.json array. It is package-visible so that JSONObject can unwrap it when this
	 * array is stored inside an object.
	 */
	final org.json.JSONArray json;

	public JSONArray()
	{
		this.json = new org.json.JSONArray();
	}

	public JSONArray(String source) throws MatrixException
	{
		try {
			this.json = new org.json.JSONArray(source);
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
	}

	/**
	 * Wraps the given array without copying it, so changes made through either wrapper are seen by
	 * both.
	 */
	JSONArray(org.json.JSONArray json)
	{
		this.json = json;
	}

	public int length()
	{
		return json.length();
	}

	/**
	 * Project objects and arrays are unwrapped first so that org.json holds only its own types.
	 */
	public JSONArray put(Object value)
	{
		json.put(JSONObject.unwrap(value));
		return this;
	}

	public Object get(int index) throws MatrixException
	{
		try {
			return JSONObject.wrap(json.get(index));
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
	}

	public JSONObject getJSONObject(int index) throws MatrixException
	{
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (RuntimeException e) {
			throw new MatrixException(e);
		}
	}

	/**
	 * Any value is given as its text; a JSON null gives "null".
	 */
	public String getString(int index) throws MatrixException
	{
		return get(index).toString();
	}

	@Override
	public String toString()
	{
		return json.toString();
	}
}
