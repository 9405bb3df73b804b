/*
 * Encodes a string's UTF-8 bytes as standard Base64. Each 3-byte group becomes 4 characters, and a
 * trailing partial group is padded with '='. Null input encodes the same as "", producing an empty
 * string.
 */
package com.alvenix.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码（标准字母表，带填充，不换行）
 */
public class MyBase64 {

	private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * 字符串(UTF-8)的Base64编码
	 */
	public static String encode(String s) {
		if (s == null) {
			s = "";
		}
		byte[] data;
		try {
			data = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// Rounds the byte count up to whole groups, e.g. 5 bytes → 2 groups → 8 characters.
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			// Missing bytes read as 0 so the shifts stay valid, then their output characters are
			// replaced below.
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			sb.append(CHARS[b0 >> 2]);
			sb.append(CHARS[((b0 & 0x03) << 4) | (b1 >> 4)]);
			// With 1 leftover byte the group ends in "==", and with 2 it ends in one "=". For
			// example, "a" encodes to "YQ==".
			sb.append(i + 1 < data.length ? CHARS[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			sb.append(i + 2 < data.length ? CHARS[b2 & 0x3f] : '=');
		}
		return sb.toString();
	}
}
