/*
 * Encrypts UTF-8 text with DES/ECB/PKCS5Padding and returns the result as Base64 text, and
 * reverses that path for decryption. Each call builds a fresh Cipher through cipher().
 */
package com.tortemex.mu.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（DES/ECB/PKCS5Padding），密文为 Base64
 */
public class DES {

	public static String encryptDES(String data, String key) throws Exception {
		return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(
				data.getBytes("UTF-8")));
	}

	public static String decryptDES(String data, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(
				Base64.decode(data)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are used as the DES key as they are. Failures from getInstance,
		// init or doFinal all reach the caller as a checked Exception.
		c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
		return c;
	}
}
