/*
 * Computes lowercase hex MD5 digests of UTF-8 text and builds a request auth code by hashing the
 * concatenated check, user, token and hashed password. A null string is hashed as "", so md5(null)
 * equals md5("").
 */
package com.alvenix.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Utils {

	/**
	 * 字符串(UTF-8)的MD5值，32位小写十六进制
	 */
	public static String md5(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff treats the byte as unsigned, so -1 becomes "ff" rather than
				// "ffffffff".
				String hex = Integer.toHexString(b & 0xff);
				// Single-digit values are padded, e.g. 0x0a gives "0a", so the result is always 32
				// characters.
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 请求鉴权码 AUTH = md5(CHECK + USER + TOKEN + md5(pwd))，参数为空时按""处理
	 */
	public static String getAUTH(String check, String user, int token, String pwd) {
		if (check == null) {
			check = "";
		}
		if (user == null) {
			user = "";
		}
		if (pwd == null) {
			pwd = "";
		}
		// The int token is appended as decimal text. For check "a", user "b" and token 7, this
		// hashes "ab7" followed by the 32-character hash of pwd.
		return md5(check + user + token + md5(pwd));
	}
}
