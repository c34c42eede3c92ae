package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaexe.shared.util.SMAExeBase64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA key helpers that convert keys to and from base64 strings; failures return null.
 */
public final class SMAExePKIKey
{
	//	constants
	private static final	String 	ALGORITHM	= "RSA";
	
	/** Prevent instantiation. */
	private SMAExePKIKey()
	{
		return;
	}
	
	/** Generate a 1024bit key pair. */
	public static KeyPair generateKeyPair()
	{
		KeyPair keys = null;
		
		try 
		{ 
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALGORITHM);
			// A fixed 1024-bit key size.
			keyGen.initialize(1024);
			keys = keyGen.generateKeyPair(); 
		} 
		catch (Exception e)
		{
			//	upon an error just return null
		}
		
		return keys;
	}
	
	/** Encode the provided public key to a base64 key string. */
	public static String encodePublicKey(PublicKey key)
	{
		// A null key or a failed encoding returns null.
		try { return SMAExeBase64.encode(key.getEncoded()); } catch (Exception e) { return null; }
	}
	
	
	/** Decode the provided base64 public key string to the public key object. */
	public static PublicKey decodePublicKey(String keyBaseStr)
	{
		return decodePublicKey(SMAExeBase64.decode(keyBaseStr));
	}
	
	/** Decode the provided public key byte array to the public key object. */
	public static PublicKey decodePublicKey(byte[] keyBytes)
	{
		try 
		{
			// Expects the X.509 form that getEncoded() returns for RSA public keys.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			return KeyFactory.getInstance(ALGORITHM).generatePublic(keySpec);
		} 
		catch (Exception e) 
		{
			return null;
		}
	}

	/** Encode the provided private key to a base64 key string. */
	public static String encodePrivateKey(PrivateKey key)
	{
		try { return SMAExeBase64.encode(key.getEncoded()); } catch (Exception e) { return null; }
	}
	
	
	/** Decode the provided base64 private key string to the private key object. */
	public static PrivateKey decodePrivateKey(String keyBaseStr)
	{
		return decodePrivateKey(SMAExeBase64.decode(keyBaseStr));
	}
	
	/** Decode the provided private key byte array to the private key object. */
	public static PrivateKey decodePrivateKey(byte[] keyBytes)
	{
		try 
		{
			// Expects the PKCS#8 form that getEncoded() returns for RSA private keys.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			return KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
		} 
		catch (Exception e) 
		{
			return null;
		}
	}
}
