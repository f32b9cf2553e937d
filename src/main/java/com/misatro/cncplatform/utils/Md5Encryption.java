/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * if MD5 is unavailable.
 */
package com.misatro.cncplatform.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encryption {
	/**
	 * Md5 암호화   
	 * @param plainText // 암호화될 내용
	 * @return md5    // 변경된 암호화 내용
	 */
	public String getMd5(String plainText) {
		String md5 = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// where that charset differs.
			md.update(plainText.getBytes());
			byte[] md5hash = md.digest();

			StringBuffer md5buf = new StringBuffer();

			for (int i = 0; i < md5hash.length; i++) {
				// Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
				// 0x0A gives 266, "10a", then "0a".
				md5buf.append(Integer.toString((md5hash[i] & 0xFF) + 0x100, 16).substring(1));
			}

			md5 = md5buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			md5 = null;
		}

		return md5;
	}
	//End Md5Encryption
}
