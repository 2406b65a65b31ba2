/*
 * Hex-encodes a SHA-256 digest; AccountJobsTest expects the stored account password to equal this
 * hash of the typed one.
 */
package com.cydavo.ttutil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * hash(s) is the SHA-256 digest of s's UTF-8 bytes as 64 lower-case hex digits.
 */
public class HashUtil {

    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints a negative byte unsigned, so 5 gives 05 and
                // -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
