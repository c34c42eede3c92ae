package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaexe.shared.util.SMAExeStreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Utility class to pass access information with a normal SMAExe request.
 */
public final class SMAExeAccessTicket
{
	//	attributes	
	private	String					senderId;
	private	String					targetId;
	private String					tenantId;
	private	String					userId;
	private	long					timestamp;
	/**
	 * A HashMap, so the order of resources in getResources and in the stream is unspecified.
	 */
	private	Map<String, Boolean>	resourceMap	= new HashMap<String, Boolean>();
	
	/** Construct an empty access ticket (used for unstreaming). */
	private SMAExeAccessTicket()
	{
		return;
	}
	
	/**
	 * Construct a new access ticket instance without a tenant id.
	 * @param senderId the sender ID
	 * @param targetId the target ID
	 * @param userId the user ID
	 */
	public SMAExeAccessTicket(String senderId, String targetId, String userId)
	{
		this(senderId, targetId, null, userId);
		
		return;
	}
	
	/**
	 * Construct a new access ticket instance.
	 * @param senderId the sender ID
	 * @param targetId the target ID
	 * @param tenantId the tenant ID
	 * @param userId the user ID
	 */
	public SMAExeAccessTicket(String senderId, String targetId, String tenantId, String userId)
	{
		// Null arguments become empty strings, so getRemoteId and stream never see a null id.
		this.senderId	= (senderId != null)? senderId: "";
		this.targetId	= (targetId != null)? targetId: "";
		this.tenantId	= (tenantId != null)? tenantId: "";
		this.userId		= (userId	!= null)? userId: "";
		// Set at construction; unstream replaces it with the streamed value.
		this.timestamp	= System.currentTimeMillis();
		
		return;
	}
	
	/** Get the sender ID. */
	public String getSenderId()
	{
		return senderId;
	}
	
	/** Get the target ID. */
	public String getTargetId()
	{
		return targetId;
	}
	
	/** Get the tenant ID. */
	public String getTenantId()
	{
		return tenantId;
	}
	
	/** Get the user id. */
	public String getUserId()
	{
		return userId;
	}
	
	/** Get the timestamp. */
	public long getTimestamp()
	{
		return timestamp;
	}
	
	/** 
	 * Get the remote ID of the ticket.
	 * The remote ID will be the sender ID in case no tenant ID is applied or
	 * the sender ID + "|" + the tenant ID.
	 * @return the remote ID
	 */
	public String getRemoteId()
	{
		// With tenant "t1" and sender "s1" this gives "s1|t1". With no tenant it gives "s1" alone.
		return (tenantId.length() == 0)? senderId: senderId + "|" + tenantId;
	}
	
	/**
	 * Add an access resource.
	 * @param resourceName the resource name
	 * @param granted determine wether access to the resource was granted or not
	 */
	public void addResource(String resourceName, boolean granted)
	{
		// Null names are ignored, and adding a name again overwrites its earlier granted flag.
		Boolean access = (granted)? Boolean.TRUE: Boolean.FALSE;
		
		if (resourceName != null)
			resourceMap.put(resourceName, access);
		
		return;
	}
	
	/**
	 * Add a set of access resources.
	 * @param resources a <code>Collection</code> containing <code>String</code> objects
	 * 					with the resource names
	 * @param granted determine wether access to the resource was granted or not
	 */
	public void addResources(Collection<String> resources, boolean granted)
	{
		//	create a "boolean" object to put into the resource map
		Boolean access = (granted)? Boolean.TRUE: Boolean.FALSE;
		
		//	add all resources to the resource map
		for (String resourceName : resources)
		{
			// Null names are skipped, but the collection itself must not be null or the loop
			// throws.
			if (resourceName != null)
				resourceMap.put(resourceName, access);
		}
		
		return;
	}
	
	/**
	 * Remove an access resource.
	 * If the provided resource name isn't contained in the resource map then nothing happens.
	 * @param resourceName the resource name
	 */
	public void removeResource(String resourceName)
	{
		resourceMap.remove(resourceName);
		
		return;
	}
	
	/**
	 * Remove a set of access resources.
	 * @param resources a <code>Collection</code> containing <code>String</code> objects
	 * 					with the resource names
	 */
	public void removeResources(Collection<String> resources)
	{
		for (String resourceName : resources)
			resourceMap.remove(resourceName);
		
		return;
	}
	
	/**
	 * Get the list of resources.
	 * @param grantedOnly only add access resources to the list where user access has actually been granted
	 * @return a <code>Collection</code> containing <code>String</code> objects
	 * 		   with the resource names
	 */
	public Collection<String> getResources(boolean grantedOnly)
	{
		//	if only granted resources should be returned then the currently available
		//	map has to be cycled and the "non-granted" objects removed
		if (grantedOnly)
		{
			// A new collection is built, so later changes to the ticket don't alter what is
			// returned.
			Collection<String> tempResources = new ArrayList<String>();
			
			for (Iterator<Entry<String, Boolean> > iter = resourceMap.entrySet().iterator(); iter.hasNext();)
			{
				Entry<String, Boolean> entry = iter.next();
				
				if (entry.getValue())
					tempResources.add(entry.getKey());
			}
			
			return tempResources;
		}
		else
		{
			//	return the key set of the map
			return new ArrayList<String>(resourceMap.keySet());
		}
	}
	
	/**
	 * Determine wether the ticket contains the access resource
	 * for the specific resource name.
	 * @param resourceName the resource name
	 * @return true if the resource is listed in the resource map, otherwise false
	 */
	public boolean contains(String resourceName)
	{
		return contains(resourceName, false);
	}
	
	/**
	 * Determine wether the ticket contains the resource described
	 * by the provided resource name.
	 * This method will check the existence or the existence and non-existence
	 * of the "granted" flag, depending on the provided setting.
	 * @param resourceName the resource name
	 * @param granted determine additionally wether the resource is granted or non-granted
	 * @return true if the resource is found as described, otherwise false
	 */
	public boolean contains(String resourceName, boolean granted)
	{
		// If the name is missing and the map holds exactly one entry, an entry under the empty
		// name is tried instead, so that single entry answers for any name.
		Boolean access = resourceMap.get(resourceName);
		
		//	in case no access could be found and the resource map size is set to only one
		//	element then try to find it again without a resource
		if (access == null && resourceMap.size() == 1)
			access = resourceMap.get("");
		
		//	if the access is still null then there is no entry and the method would
		//	return false, otherwise it would depend on the "granted" flag
		//	(if the flag is set then the value has to be true
		return (access == null)? false: (granted)? access.booleanValue(): true;
	}
	
	/**
	 * Stream the access ticket instance to the binary output stream.
	 * @param out the binary output stream
	 * @param ticket the access ticket instance
	 * @throws IOException in case of I/O errors
	 */
	public static void stream(DataOutputStream out, SMAExeAccessTicket ticket)
		throws IOException
	{
		// The field order must match unstream exactly. userId uses the unicode writer, while the
		// other strings use writeString, and the reader mirrors that.
		out.writeLong(ticket.timestamp);
		SMAExeStreamUtils.writeString(out, ticket.senderId);
		SMAExeStreamUtils.writeString(out, ticket.targetId);
		SMAExeStreamUtils.writeString(out, ticket.tenantId);
		SMAExeStreamUtils.writeUnicodeString(out, ticket.userId);
		// The count comes before the entries so the reader knows how many name/flag pairs follow.
		out.writeInt(ticket.resourceMap.size());
		
		for (Entry<String, Boolean> entry : ticket.resourceMap.entrySet())
		{
			SMAExeStreamUtils.writeString(out, entry.getKey());
			out.writeBoolean(entry.getValue().booleanValue());
		}
		
		return;
	}
	

	/**
	 * Unstream the access ticket instance from the binary input stream.
	 * @param in the binary input stream
	 * @return the related access ticket instance
	 * @throws IOException in case of I/O errors
	 */
	public static SMAExeAccessTicket unstream(DataInputStream in)
		throws IOException
	{
		// The private constructor sets no ids and no timestamp; all of them come from the stream
		// below.
		SMAExeAccessTicket ticket = new SMAExeAccessTicket();
		
		ticket.timestamp = in.readLong();
		ticket.senderId	 = SMAExeStreamUtils.readString(in);
		ticket.targetId	 = SMAExeStreamUtils.readString(in);
		ticket.tenantId	 = SMAExeStreamUtils.readString(in);
		ticket.userId	 = SMAExeStreamUtils.readUnicodeString(in);
		
		// A zero or negative count reads no entries.
		int len = in.readInt();
		
		for (int i = 0; i < len; ++i)
		{
			String  resourceName = SMAExeStreamUtils.readString(in);
			Boolean access		 = (in.readBoolean())? Boolean.TRUE: Boolean.FALSE;
			
			ticket.resourceMap.put(resourceName, access);
		}
		
		return ticket;
	}
}
