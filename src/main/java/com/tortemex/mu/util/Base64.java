/*
 * Encodes bytes as padded Base64 text using the standard 64-symbol alphabet, and decodes such text
 * back to bytes. A character's index in CHARS is its 6-bit value.
 */
package com.tortemex.mu.util;

import java.io.ByteArrayOutputStream;

/**
 * Base64 编解码
 */
public class Base64 {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		// Each group of three bytes is packed into one 24-bit value, first byte highest. A missing
		// second or third byte stays zero, and its symbol becomes '='. For example, two input
		// bytes give three symbols and one '='.
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				b |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				b |= data[i + 2] & 0xff;
			sb.append(CHARS.charAt(b >> 18 & 63)).append(CHARS.charAt(b >> 12 & 63));
			sb.append(i + 1 < data.length ? CHARS.charAt(b >> 6 & 63) : '=');
			sb.append(i + 2 < data.length ? CHARS.charAt(b & 63) : '=');
		}
		return sb.toString();
	}

	// 忽略 '=' 及其他非编码字符
	public static byte[] decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b = 0, n = 0;
		for (char c : s.toCharArray()) {
			int v = CHARS.indexOf(c);
			if (v < 0)
				continue;
			b = b << 6 | v;
			// Every fourth symbol completes 24 bits, which are written as three bytes.
			// ByteArrayOutputStream.write keeps only the low 8 bits, so no masking is needed.
			if (++n % 4 == 0) {
				out.write(b >> 16);
				out.write(b >> 8);
				out.write(b);
				b = 0;
			}
		}
		// Three leftover symbols hold 18 bits; the top 16 of them are two bytes. Two leftover
		// symbols hold 12 bits; the top 8 are one byte. A single leftover symbol is dropped.
		if (n % 4 == 3) {
			out.write(b >> 10);
			out.write(b >> 2);
		} else if (n % 4 == 2) {
			out.write(b >> 4);
		}
		return out.toByteArray();
	}
}
