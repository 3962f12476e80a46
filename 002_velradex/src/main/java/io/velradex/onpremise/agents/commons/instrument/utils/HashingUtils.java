package io.velradex.onpremise.agents.commons.instrument.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashing of method, line and source texts: 32 lowercase hex digits of the UTF-8 bytes.
 */
public class HashingUtils {
    /**
     * Lowercase digits, so equal inputs always give identical strings to compare.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public String toMD5(String text) {
        MessageDigest md5;
        try {
            // A new digest on each call: MessageDigest keeps state between updates, so one shared
            // instance could not serve concurrent calls.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform must provide MD5
            throw new IllegalStateException(e);
        }
        byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
        // MD5 gives 16 bytes, so the result has 32 characters.
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Java bytes are signed. Byte 0xA3 is -93, and -93 >> 4 is -6; & 0xF then gives 10
            // ('a') and the low nibble gives '3', so "a3".
            hex[i * 2] = HEX[(digest[i] >> 4) & 0xF];
            hex[i * 2 + 1] = HEX[digest[i] & 0xF];
        }
        return new String(hex);
    }
}
