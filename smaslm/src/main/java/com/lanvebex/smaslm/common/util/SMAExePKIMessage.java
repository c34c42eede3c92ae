package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaexe.shared.util.SMAExeBase64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The SMAExePKIMessage class provides methods to generate and parse
 * encrypted/signed messages. These methods creates public key encrypted
 * messages using a random symmetric (single key) encryption and signed
 * messages.
 */
public final class SMAExePKIMessage
{
	/**
	 * Prevent instantiation.
	 */
	private SMAExePKIMessage()
	{
	}

	/**
	 * Encrypt data bytes to a string made of printable characters using PKI
	 * cryptography.
	 * 
	 * @param data
	 *            encrypted class data array
	 * @param targetPublicKey
	 *            the public key
	 * @return a printable character string
	 */
	public static String encrypt(byte[] data, PublicKey targetPublicKey)
	{
		// Delegates with no private key, so the message carries a plain MD5 digest instead of an
		// RSA signature.
		return encrypt(data, targetPublicKey, null);
	}

	/**
	 * Encrypt and sign data bytes to a string made of printable characters
	 * using PKI cryptography.
	 * 
	 * @param data
	 *            encrypted class data array
	 * @param targetPublicKey
	 *            the public key
	 * @param sourcePrivatekey
	 *            the private key
	 * @return a printable character string
	 */
	public static String encrypt(byte[] data, PublicKey targetPublicKey, PrivateKey sourcePrivatekey)
	{
		try
		{
			// A null message is treated as empty, so an empty ciphertext is still wrapped and
			// digested or signed.
			if (data == null)
			{
				data = new byte[0];
			}

			int bufferSize = 0;

			// Generate a symmetric key.
			//
			KeyGenerator kg = KeyGenerator.getInstance("RC4");
			kg.init(128);
			SecretKey random_key = kg.generateKey();

			// RSA Encrypted random symmetric key
			//
			Cipher cipher1 = Cipher.getInstance("RSA");
			cipher1.init(Cipher.WRAP_MODE, targetPublicKey);
			byte[] wrapped_key = cipher1.wrap(random_key);

			// Base64 turns each 3 bytes into 4 characters, rounded up: a 256-byte wrapped key
			// gives ((256 + 2) / 3) * 4 = 344 characters. This only presizes the builder.
			bufferSize += (((wrapped_key.length + 2) / 3) * 4);

			// Encrypt with the random symmetric key
			//
			Cipher cipher2 = Cipher.getInstance("RC4");
			cipher2.init(Cipher.ENCRYPT_MODE, random_key);
			byte[] enc_msg = cipher2.doFinal(data);

			bufferSize += (((enc_msg.length + 2) / 3) * 4);

			// Generate signature 
			//
			byte[] signature_bytes = null;
			// With a private key the output is signed; without one it carries only an MD5 digest.
			// decrypt must use the matching mode: a public key there for signed output, none for
			// digested output.
			if (sourcePrivatekey != null)
			{
				Signature s = Signature.getInstance("MD5WithRSA");
				s.initSign(sourcePrivatekey);
				// The wrapped key and then the ciphertext are fed in this order, and decrypt feeds
				// them in the same order.
				s.update(wrapped_key);
				s.update(enc_msg);
				signature_bytes = s.sign();
			}
			else
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(wrapped_key);
				md.update(enc_msg);
				signature_bytes = md.digest();
			}

			bufferSize += (((signature_bytes.length + 2) / 3) * 4);

			// Generate a string
			// The message signature will be sent in clear (authentication)
			//
			bufferSize += 4;
			StringBuilder bufferString = new StringBuilder(bufferSize);

			// Items are enclosed by '|' separators
			//
			bufferString.append('|').append(SMAExeBase64.encode(wrapped_key));
			bufferString.append('|').append(SMAExeBase64.encode(enc_msg));
			bufferString.append('|').append(SMAExeBase64.encode(signature_bytes));
			bufferString.append('|');

			return bufferString.toString();
		}
		catch (Exception se)
		{
			// Any failure returns null instead of throwing, so callers must check for null.
			return null;
		}
	}

	/**
	 * Decrypt a string made of printable characters into a byte array.
	 * 
	 * @param buffer
	 *            a String that was returned by a call to encrypt
	 * @param targetPrivateKey
	 *            the private key
	 * @return a byte[] made of the retrieved information
	 */
	public static byte[] decrypt(String buffer, PrivateKey targetPrivateKey)
	{
		return decrypt(buffer, targetPrivateKey, null);
	}

	/**
	 * Decrypt and authenticate a string made of printable characters into a
	 * byte array.
	 * 
	 * @param buffer
	 *            a String that was returned by a call to encrypt
	 * @param targetPrivateKey
	 *            the private key
	 * @param sourcePublicKey
	 *            the public key
	 * @return a byte[] made of the retrieved information
	 */
	public static byte[] decrypt(String buffer, PrivateKey targetPrivateKey, PublicKey sourcePublicKey)
	{
		try
		{
			byte[] data = null;

			// Extract the items.
			//
			int index0 = buffer.indexOf('|');
			int index1 = buffer.indexOf('|', index0 + 1);
			int index2 = buffer.indexOf('|', index1 + 1);
			int index3 = buffer.indexOf('|', index2 + 1);

			byte[] wrapped_key = SMAExeBase64.decode(buffer.substring(index0 + 1, index1));
			byte[] enc_msg = SMAExeBase64.decode(buffer.substring(index1 + 1, index2));
			byte[] signature_bytes = SMAExeBase64.decode(buffer.substring(index2 + 1, index3));

			boolean result = false;

			// Get the RC4 Random symeteric key
			//
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.UNWRAP_MODE, targetPrivateKey);
			// The key is unwrapped as RC4 to match the generator and cipher used in encrypt.
			Key random_key = cipher.unwrap(wrapped_key, "RC4", Cipher.SECRET_KEY);

			// Decrypt the message
			//
			Cipher c2 = Cipher.getInstance("RC4");
			c2.init(Cipher.DECRYPT_MODE, random_key);
			data = c2.doFinal(enc_msg);

			// Check signature
			//
			if (sourcePublicKey != null)
			{
				Signature s = Signature.getInstance("MD5WithRSA");
				s.initVerify(sourcePublicKey);
				s.update(wrapped_key);
				s.update(enc_msg);
				result = s.verify(signature_bytes);
			}
			else
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(wrapped_key);
				md.update(enc_msg);
				result = Arrays.equals(signature_bytes, md.digest());
			}

			// The message is decrypted before the check, but it is returned only when the
			// signature or digest matches.
			return result ? data : null;
		}
		catch (Exception se)
		{
			return null;
		}
	}
}
