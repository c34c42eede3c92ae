package com.lanvebex.smaslm.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Encrypts and decrypts SMAExeAccessTicket objects using PKI cryptography.
 */
public final class SMAExePKITicket
{
	/**
	 * Prevent instantiation.
	 */
	private SMAExePKITicket()
    {
    }

	/**
	 * Encrypt and sign ticket data to a string made of printable characters using PKI cryptography.
	 *
	 * @param ticket
	 *            the ticket
	 * @param targetPublicKey
	 *            the public key
	 * @param sourcePrivatekey
	 *            the private key
	 * @return a printable character string
	 */
	public static String encryptTicket(SMAExeAccessTicket ticket, PublicKey targetPublicKey, PrivateKey sourcePrivatekey)
	{
		try
		{
			// Read the ticket to a byte[] output stream.
			//
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(8192);
			DataOutputStream dataStream = new DataOutputStream(bufferStream);
			// The ticket is written with stream, and decryptTicket reads it back with unstream, so
			// both must keep the same field order.
			SMAExeAccessTicket.stream(dataStream, ticket);
			dataStream.flush();

			byte[] ticketData = bufferStream.toByteArray();

			// Add the sender id in the header (not encrypted)
			//
			String senderId = ticket.getSenderId();
			// The sender id is prepended in clear. decrypt skips everything before the first '|',
			// so the prefix does not need to be stripped.
			return senderId + SMAExePKIMessage.encrypt(ticketData, targetPublicKey, sourcePrivatekey);
		}
		catch (Exception ie)
		{
			// Any failure returns null instead of throwing.
			return null;
		}
	}

	/**
	 * Decrypt and authenticate a string made of printable characters into a
	 * SMAExeAccessTicket.
	 *
	 * @param ticketInBuffer
	 *            ticket in encrypted form
	 * @param sourcePublicKey
	 *            the public key
	 * @param targetPrivateKey
	 *            the private key
	 * @return the SMAExeAccessTicket made of the retrieved information
	 */
	public static SMAExeAccessTicket decryptTicket(String ticketInBuffer, PublicKey sourcePublicKey, PrivateKey targetPrivateKey)
	{
		try
		{
			// Note the argument order here: private key before public key, the reverse of this
			// method's parameters. A null result means decryption failed or the signature did not
			// match.
			byte[] ticketData = SMAExePKIMessage.decrypt(ticketInBuffer,targetPrivateKey, sourcePublicKey);

			// check result
			//
			if (ticketData == null)
				return null;

			// Read the ticket from the byte[] input stream.
			//
			ByteArrayInputStream bufferStream = new ByteArrayInputStream(ticketData);
			DataInputStream dataStream = new DataInputStream(bufferStream);

			return SMAExeAccessTicket.unstream(dataStream);

		}
		catch (Exception ie)
		{
			return null;
		}
	}
	
}
