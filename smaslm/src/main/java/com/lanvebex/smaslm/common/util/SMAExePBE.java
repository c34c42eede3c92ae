package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaexe.shared.util.SMAExeBase64;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Static password-based encryption helpers that exchange ciphertext as base64 text; failures give
 * null instead of throwing.
 */
public final class SMAExePBE
{
	//	constants
	private static final String			ALGORITHM	= "PBEWithMD5AndDES";
	/**
	 * One shared generator for all random data.
	 */
	private static final SecureRandom	RNG			= new SecureRandom();
	
	/** Prevent instantiation of the encryption/decryption utility. */
	private SMAExePBE()
	{
		return;
	}
	
	/**
	 * Generate random data according to the given size.
	 * @param size the number of random bytes to create
	 * @return the byte array containing the generated random data
	 */
	public static byte[] generateRandomData(int size)
	{
		// A negative size throws NegativeArraySizeException, which is not caught here.
		byte[] dst = new byte[size];
		RNG.nextBytes(dst);
		
		return dst;
	}
	
	/**
	 * Encrypt the source data to the base64 encoded destination string.
	 * In case of an error, the destination string will be null.
	 * @param src the source data byte array
	 * @param password the secret password character array
	 * @param salt the data salt byte array
	 * @param numIterations the number of iterations
	 */
	public static String encrypt(byte[] src, char[] password, byte[] salt, int numIterations)
	{
		String id	= null;
		
		try 
		{
			//	prepare the source data buffer
			if (src == null)
				src = new byte[0];
			
			//	create PBE spec and secret key
			PBEKeySpec 		pbeSpec = new PBEKeySpec(password, salt, numIterations);
			// The same salt and iteration count feed both the key spec and the cipher parameters;
			// decrypt must be given the same values to recover the data.
			SecretKeyFactory keyFac	= SecretKeyFactory.getInstance(ALGORITHM);
			SecretKey		secret	= keyFac.generateSecret(pbeSpec);
			
			//	create algorithm parameter spec
			AlgorithmParameterSpec
				paramSpec = new PBEParameterSpec(salt, numIterations);
			
			//	create the cipher
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			//	initialize for encryption
			cipher.init(Cipher.ENCRYPT_MODE, secret, paramSpec);
			//	encrypt the source data
			id = SMAExeBase64.encode(cipher.doFinal(src));
		} 
		catch (Exception e) 
		{
			//	on error - nothing to do
		}
		
		// Any exception is swallowed and leaves this null, so callers must check the result.
		return id;
	}
	
	/**
	 * Decrypt the base64 encoded source string to the destination byte array.
	 * @param src the source base 64 encoded string
	 * @param password the secret password character array
	 * @param salt the data salt byte array
	 * @param numIterations the number of iterations
	 * @returns the destination byte array or null if an error occured during the decryption
	 */
	public static byte[] decrypt(String src, char[] password, byte[] salt, int numIterations)
	{
		byte[] dst	= null;
		
		try 
		{
			//	create PBE spec and secret key
			PBEKeySpec 		pbeSpec = new PBEKeySpec(password, salt, numIterations);
			SecretKeyFactory keyFac	= SecretKeyFactory.getInstance(ALGORITHM);
			SecretKey		secret	= 
				keyFac.generateSecret(pbeSpec);
			
			//	create algorithm parameter spec
			AlgorithmParameterSpec 
				paramSpec = new PBEParameterSpec(salt, numIterations);
			
			//	create the cipher
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			//	initialize for decryption
			cipher.init(Cipher.DECRYPT_MODE, secret, paramSpec);
			//	decrypt and return the source data
			dst = cipher.doFinal(SMAExeBase64.decode(src));
		} 
		catch (Exception e) 
		{
			//	on error - nothing to do
		}
		
		return dst;
	}
	
	/**
	 * Encrypt the given source data byte array.
	 * @param src the source data byte array
	 * @returns the destination string, it will be null in case of an error
	 */
	public static String encrypt(byte[] src)
	{
		return encrypt(src, pw());
	}
	
	/**
	 * Encrypt the given source data byte array.
	 * @param src the source data byte array
	 * @param password the secret password character array
	 * @returns the destination string, it will be null in case of an error
	 */
	public static String encrypt(byte[] src, char[] password)
	{
		// This fixes the salt and uses 12 iterations. decrypt(String, char[]) uses the same pair,
		// so these two overloads round-trip.
		return encrypt(src, password, salt(), 12);
	}
	
	/**
	 * Decrypt the given source data string.
	 * @param src the source data string
	 * @returns the destination byte array, it will be null in case of an error
	 */
	public static byte[] decrypt(String src)
	{
		return decrypt(src, pw());
	}
	
	/**
	 * Decrypt the given source data string with the provided password.
	 * @param src the source data string
	 * @param password the secret password character array
	 * @returns the destination byte array, it will be null in case of an error
	 */
	public static byte[] decrypt(String src, char[] password)
	{
		return decrypt(src, password, salt(), 12);
	}
	
	/** Get the default password for the encryption/decryption. */
	private static char[] pw()
	{
		// Built on each call, so every caller gets a fresh array.
		byte[] pwBytes =
		{
			 80, 76, 65, 67, 69, 72, 79, 76, 
			 68, 69, 82, 95, 80, 65, 83, 83
		};
		
		char[] pwChars = new char[pwBytes.length];
		
		for (int pos = 0; pos < pwBytes.length; ++pos)
			pwChars[pos] = (char)pwBytes[pos];
		
		return pwChars;
	}
	
	/** Get the default salt for the encryption/decryption. */
	private static byte[] salt()
	{
		// Eight bytes, the salt length this algorithm requires. A new array is created on each
		// call, so changing it does not affect later calls.
		return new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };
	}
}
