package com.lanvebex.smaslm.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * The SMAExePKIKeyStore class provides access to a PKIKeyStore. This class
 * wraps a KeyStore object.
 */
public final class SMAExePKIKeyStore
{
	/**
	 * The underlying KeyStore.
	 */
	private KeyStore keyStore;

	/**
	 * The password of the loaded KeyStore, which also protects its private key entries.
	 */
	private char[] keyStorePassword;

	/**
	 * Create an instance of the SMAExePKIKeyStore class backed by an empty
	 * PKCS12 keystore.
	 */
	public SMAExePKIKeyStore()
	{
		try
		{
			keyStore = KeyStore.getInstance("PKCS12");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Get a PublicKey from the KeyStore, given the alias used to store the key.
	 * 
	 * @param alias
	 *            the alias used to store the key
	 * @return The stored PublicKey
	 */
	public PublicKey getPublicKey(String alias)
	{
		PublicKey publicKey = null;
		try
		{
			Certificate certificate = keyStore.getCertificate(alias);
			if (certificate != null)
			{
				publicKey = certificate.getPublicKey();
			}
		}
		catch (KeyStoreException e)
		{
		}

		return publicKey;
	}

	/**
	 * Get a PrivateKey from the KeyStore, given the alias used to store the
	 * key.
	 * 
	 * @param alias
	 *            the alias used to store the key
	 * @return the stored Key
	 */
	public PrivateKey getPrivateKey(String alias)
	{
		PrivateKey privateKey = null;
		try
		{
			KeyStore.Entry keyEntry = keyStore.getEntry(alias, new KeyStore.PasswordProtection(keyStorePassword));
			if (keyEntry instanceof KeyStore.PrivateKeyEntry)
			{
				privateKey = ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
			}
		}
		catch (Exception e)
		{
		}

		return privateKey;
	}

	/**
	 * Set a PublicKey in the KeyStore, given an alias to store the key. The
	 * PublicKey is stored as a Certificate.
	 * 
	 * @param alias
	 *            the alias used to store the key
	 * @param publicKey
	 *            the public key
	 */
	public void setPublicKey(String alias, PublicKey publicKey)
	{
		try
		{
			Certificate certificate = getCertificate(publicKey);
			keyStore.setCertificateEntry(alias, certificate);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Set a PublicKey and a PrivateKey in the KeyStore, given an alias to store
	 * the pair.
	 * 
	 * @param alias
	 *            the alias used to store the key pair
	 * @param publicKey
	 *            the public key
	 * @param privateKey
	 *            the private key
	 */
	public void setKeyPair(String alias, PublicKey publicKey, PrivateKey privateKey)
	{
		try
		{
			Certificate certificate = getCertificate(publicKey);
			Certificate[] certificates = { certificate };
			KeyStore.PrivateKeyEntry privateKeyEntry = new KeyStore.PrivateKeyEntry(privateKey, certificates);
			keyStore.setEntry(alias, privateKeyEntry, new KeyStore.PasswordProtection(keyStorePassword));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Load the KeyStore of the specified filename.
	 * 
	 * @param filename
	 *            the keyStore filename
	 * @param keyStorePassword
	 *            the keyStore password
	 */
	public void load(String filename, char[] keyStorePassword)
	{
		File keyStoreFile = new File(filename);
		FileInputStream is = null;
		try
		{
			if (keyStoreFile.exists())
			{
				is = new FileInputStream(keyStoreFile);
			}

			load(is, keyStorePassword);
		}
		catch (Exception ex)
		{

		}
		finally
		{

			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException ioEx)
			{

			}
		}
	}

	/**
	 * Load the KeyStore of the specified inputStream.
	 * 
	 * @param inputStream
	 *            the keyStore inputStream
	 * @param keyStorePassword
	 *            the keyStore password
	 */
	public void load(InputStream inputStream, char[] keyStorePassword)
	{
		try
		{
			keyStore.load(inputStream, keyStorePassword);
			this.keyStorePassword = keyStorePassword;
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Store the KeyStore of the specified filename.
	 * 
	 * @param filename
	 *            the keyStore filename
	 * @param keyStorePassword
	 *            the keyStore password
	 */
	public void store(String filename, char[] keyStorePassword)
	{
		File keyStoreFile = new File(filename);
		FileOutputStream os = null;
		try
		{

			os = new FileOutputStream(keyStoreFile);

			store(os, keyStorePassword);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{

			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException ioEx)
			{

			}
		}
	}

	/**
	 * Store the KeyStore of the specified OutputStream.
	 * 
	 * @param outputStream
	 *            the keyStore outputStream
	 * 
	 * @param keyStorePassword
	 *            the keyStore password
	 */
	public void store(OutputStream outputStream, char[] keyStorePassword)
	{
		try
		{
			keyStore.store(outputStream, keyStorePassword);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Create a certificate from a public key.
	 * <p>
	 * 
	 * @param publicKey
	 *            the public key
	 * @return the certificate
	 */
	private Certificate getCertificate(PublicKey publicKey)
	{
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return cf.generateCertificate(new ByteArrayInputStream(publicKey.getEncoded()));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static final char[] keystorePassword = "password".toCharArray();
	private static final String keystoreFilename = "d:/users/demo/test.ks";

	public static void main(String[] args) throws Exception
	{
		SMAExePKIKeyStore keyStore = new SMAExePKIKeyStore();

		keyStore.load("d:/users/demo/test.ks", keystorePassword);
		System.out.println(keyStore.keyStore.size());
		keyStore.store("d:/users/demo/test.ks", keystorePassword);
	}
}
