/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lower-case hex characters; the test helpers use
 * it to hash the password before registering and logging in.
 */
package com.hs8090.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具: 32位小写十六进制
 */
public class Md5Util {

	public static String getMD5String(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// The mask yields 0..255, and %02x pads to two digits so a byte 0x0a prints as
				// "0a", keeping the result at exactly 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this checked exception is only rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}
}
