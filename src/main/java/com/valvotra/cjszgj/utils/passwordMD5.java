/*
 * Hashes the string's default-charset bytes with MD5 and returns 32 lowercase hex characters, or
 * an empty string if MD5 is unavailable.
 */
package com.valvotra.cjszgj.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class passwordMD5 {

    public static String pwdMD5(String ss) {
        StringBuffer ms = new StringBuffer("");
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(ss.getBytes());
            byte[] b = messageDigest.digest();
            for (int i = 0; i < b.length; i++) {
                // Bytes are signed, so -1 becomes 255 ("ff").
                int h = b[i];
                if (h < 0) {
                    h += 256;
                }
                // A value below 16 gets a leading zero, so 10 gives "0a".
                if (h < 16) {
                    ms.append("0");
                }
                ms.append(Integer.toHexString(h));
            }
        } catch (NoSuchAlgorithmException es) {
            es.printStackTrace();
        }
        return ms.toString();
    }
}
