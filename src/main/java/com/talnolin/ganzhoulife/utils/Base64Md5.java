package com.talnolin.ganzhoulife.utils;

import android.util.Base64;

import java.security.MessageDigest;

public class Base64Md5 {

	/** Base64 of the MD5 digest of s's UTF-8 bytes (with the line break that Base64.DEFAULT adds). */
	public static String md5AndBase64(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return Base64.encodeToString(digest, Base64.DEFAULT);
	}
}
