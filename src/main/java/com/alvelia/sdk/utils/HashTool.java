/*
 * Turns a string into the lowercase hex text of its MD5 digest, and returns an empty string if the
 * platform has no MD5.
 */
package com.alvelia.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashTool {

    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte b : digest) {
                // Masking with 0xFF turns negative bytes positive, and a one-digit result such as
                // "a" gets a leading zero so that every byte gives two characters.
                String s = Integer.toHexString(0xFF & b);
                if (s.length() == 1)
                    hexString.append("0");
                hexString.append(s);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
