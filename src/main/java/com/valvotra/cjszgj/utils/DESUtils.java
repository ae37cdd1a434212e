/*
 * Converts strings to and from Base64 text using DES in CBC mode with PKCS5 padding. The same key
 * string supplies both the secret key and the IV. Encrypting and then decrypting with one key
 * returns the input, because both directions use the platform default charset for the plain text.
 */
package com.valvotra.cjszgj.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DESUtils {

	// 解密
	public static String DesDecrypt(String data, String key) throws Exception {

		byte[] bytesDate = Base64.decode(data, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

		// The key must encode to exactly 8 UTF-8 bytes. DESKeySpec reads the first 8 bytes and
		// rejects fewer, and the same bytes become the CBC IV, which must be 8 bytes long.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("utf-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("utf-8"));
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		byte[] doFinal = cipher.doFinal(bytesDate);
		return new String(doFinal);
	}

	// 加密
	public static String DesEncrypt(String data, String key) throws Exception {

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("utf-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("utf-8"));
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		// Base64.DEFAULT output contains line breaks, which the Base64.DEFAULT decode in
		// DesDecrypt accepts.
		byte[] doFinal = cipher.doFinal(data.getBytes());
		return Base64.encodeToString(doFinal, Base64.DEFAULT);
	}
}
