package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaexe.shared.util.SMAExeStreamUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Utility map class to store a set of credential parameters in.
 */
public final class SMAExeCredentialParameters
{
	//	attributes
	private Map<String, byte[]> parameters = new HashMap<String, byte[]>();
	
	/** Construct an empty parameter instance. */
	public SMAExeCredentialParameters()
	{
		return;
	}
	
	/** Overridden from <code>Object</code> to clear the parameters map before releasing the object. */
	protected void finalize() throws Throwable
	{
		// Zeroes the stored arrays when the object is collected; when that happens is up to the
		// garbage collector.
		try { clear(); } finally { super.finalize(); }
		
		return;
	}
	
	/** Get the list of keys. */
	public List<String> keys()
	{
		return new ArrayList<String>(parameters.keySet());
	}
	
	/**
	 * Get the parameter bytes associated to the given key.
	 * @param key the key used to access the parameter
	 * @return the parameter bytes attached to the given key or null if the key could not be found
	 */
	public byte[] get(String key)
	{
		// Returns a copy, so callers can't change or zero the stored bytes.
		byte[] parameter = parameters.get(key);
		
		if (parameter != null)
			parameter = Arrays.copyOf(parameter, parameter.length);
		
		return parameter;
	}
	
	/**
	 * Add or set a parameter for the given key.
	 * @param key the key to use for accessing the parameter
	 * @param parameter the parameter bytes to attach to the given key
	 */
	public void add(String key, byte[] parameter)
	{
		//	copy the parameter bytes and save the original byte array
		//	object to later clear it
		if (parameter != null)
			parameter = Arrays.copyOf(parameter, parameter.length);
		
		// The stored array is a private copy and the caller's array is left alone; a null
		// parameter is stored as null. Any array that was replaced is zeroed because no caller
		// holds it.
		byte[] orgParameter = parameters.put(key, parameter);
		
		//	clear the original parameter
		if (orgParameter != null)
			Arrays.fill(orgParameter, (byte)0);
		
		return;
	}
	
	/**
	 * Remove a parameter for the given key.
	 * @param key the key used to access the parameter
	 */
	public void remove(String key)
	{
		// Callers only ever received copies, so zeroing here affects only the internal array.
		byte[] orgParameter = parameters.remove(key);
		
		if (orgParameter != null)
			Arrays.fill(orgParameter, (byte)0);
		
		return;
	}
	
	/** Clear the parameter map. */
	public void clear()
	{
		// Zero before clearing, since clear() drops the only references to the arrays.
		for (byte[] parameter : parameters.values())
		{
			if (parameter != null)
				Arrays.fill(parameter, (byte)0);
		}
		
		parameters.clear();
		
		return;
	}
	
	//	stream methods
	/**
	 * Stream an existing credential parameters object to the given binary output stream.
	 * @param out the binary output stream to which the object will be written
	 * @param credentials the credential object to stream to the binary output stream
	 * @throws IOException in case of an I/O error
	 */
	public static void stream(DataOutput out, SMAExeCredentialParameters credentials)
		throws IOException
	{
		//	write the count of parameters
		out.writeInt(credentials.parameters.size());
		
		//	write the different parameters
		for (Entry<String, byte[]> parameter : credentials.parameters.entrySet())
		{
			SMAExeStreamUtils.writeString(out, parameter.getKey());
			SMAExeStreamUtils.writeBinary(out, parameter.getValue());
		}
		
		return;
	}
	
	/**
	 * Unstream a credential parameter object from the given binary input stream.
	 * @param in the binary input stream
	 * @return the credential parameters instance
	 * @throws IOException in case of an I/O error
	 */
	public static SMAExeCredentialParameters unstream(DataInput in)
		throws IOException
	{
		//	create a new credential parameters object
		SMAExeCredentialParameters credentials = new SMAExeCredentialParameters();
		
		//	read the complete credential parameters stream in
		int numParameters = in.readInt();
		
		// Arrays read from the stream are stored directly, which makes the map their only holder,
		// as with add.
		for (int parameter = 0; parameter < numParameters; ++parameter)
			credentials.parameters.put(SMAExeStreamUtils.readString(in), SMAExeStreamUtils.readBinary(in));
		
		return credentials;
	}
}
