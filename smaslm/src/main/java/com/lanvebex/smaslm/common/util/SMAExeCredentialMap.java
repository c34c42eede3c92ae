package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaexe.shared.util.SMAExeStreamUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Utility class to hold sets of credential parameters by key.
 */
public final class SMAExeCredentialMap
{
	//	attributes
	private Map<String, SMAExeCredentialParameters> credentials	= new HashMap<String, SMAExeCredentialParameters>();
	
	/** Construct an empty credential map. */
	public SMAExeCredentialMap()
	{
		return;
	}
	
	/** Get the keys in the credential map. */
	public List<String> keys()
	{
		// Returns a copy of the keys; their order is unspecified.
		return new ArrayList<String>(credentials.keySet());
	}
	
	/**
	 * Get the credential parameter object attached to the given key.
	 * @param key the key used to retrieve the associated credentials
	 * @return the <code>SMAExeCredentialParameters</code> instance or null if no credentials could be found
	 */
	public SMAExeCredentialParameters get(String key)
	{
		return credentials.get(key);
	}
	
	/**
	 * Set the credential parameter object to the given key.
	 * If the credential parameters are null then the key will be removed.
	 * @param key the key to which the parameters will be attached
	 * @param params the credential parameters instance to be set
	 */
	public void set(String key, SMAExeCredentialParameters params)
	{
		// A null params value removes the key, so set never stores a null value.
		if (params != null)
			credentials.put(key, params);
		else 
			credentials.remove(key);
		
		return;
	}
	
	/** Remove the given key with the associated credential parameters from the credential map. */
	public void remove(String key)
	{
		credentials.remove(key);
		
		return;
	}
	
	/** Clear the complete credential map. */
	public void clear()
	{
		credentials.clear();
		
		return;
	}
	
	//	stream methods
	/**
	 * Stream the credential map instance.
	 * @param out the binary output stream
	 * @param credentials the credential map to be streamed
	 * @throws IOException in case of an I/O error
	 */
	public static void stream(DataOutput out, SMAExeCredentialMap credentials)
		throws IOException
	{
		//	write the number of entries
		out.writeInt(credentials.credentials.size());
		
		//	write all entries, one after the other
		for (Entry<String, SMAExeCredentialParameters> entry : credentials.credentials.entrySet())
		{
			SMAExeStreamUtils.writeString(out, entry.getKey());
			// Each key is followed by its complete parameter block, and unstream reads in the same
			// order.
			SMAExeCredentialParameters.stream(out, entry.getValue());
		}
		
		return;
	}
	
	/**
	 * Unstream the credential map instance.
	 * @param in the binary input stream
	 * @return the credential map instance
	 * @throws IOException in case of I/O errors
	 */
	public static SMAExeCredentialMap unstream(DataInput in)
		throws IOException
	{
		//	create the credential map object to work with
		SMAExeCredentialMap credentials = new SMAExeCredentialMap();
		
		// A zero or negative count yields an empty map.
		int numEntries = in.readInt();
		
		//	read all entries, one after the other
		for (int pos = 0; pos < numEntries; ++pos)
			credentials.credentials.put(SMAExeStreamUtils.readString(in), SMAExeCredentialParameters.unstream(in));
		
		return credentials;
	}
}
