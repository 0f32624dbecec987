/*
 * Encrypts and decrypts strings with DES, using a key derived from the caller's key. The caller's
 * key is suffixed with "firstboard" and encoded as UTF-8 bytes, then Base64. The first 8
 * characters of that encoding become the DES key. Both methods derive the key the same way, so
 * data decrypts only when the same key is given.
 */
package com.tortemex.mu.util;

public class Crypt
{

	public static String encrypt(String key, String data) throws Exception
	{
		String des_key = key+"firstboard";
		byte[] secretBytes = (des_key).getBytes("UTF-8");
		String encodedKey = Base64.encode(secretBytes);
		return DES.encryptDES(data, encodedKey.substring(0, 8));
	}
	
	public static String decrypt(String key, String data) throws Exception
	{
		String des_key = key+"firstboard";
		byte[] secretBytes = (des_key).getBytes("UTF-8");
		String encodedKey = Base64.encode(secretBytes);
		return DES.decryptDES(data, encodedKey.substring(0, 8));
	}
}
