/*
 * Returns the SHA-1 digest of a string as lowercase hex, or an empty string if SHA-1 is
 * unavailable.
 */
package com.obtarel.denarangers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestInterface {
    public static String getSha1Hex(String src) {
        String result = "";
        try {
            MessageDigest transformer = MessageDigest.getInstance("SHA-1");
            // Encodes with the platform default charset; a null src throws NullPointerException.
            transformer.update(src.getBytes());
            byte[] digest = transformer.digest();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            PrintStream           ps     = new PrintStream(output);
            for (int i = 0; i < digest.length; ++i) {
                // %02x prints each signed byte as two hex digits, e.g. -1 becomes ff, so the
                // 20-byte digest gives 40 characters.
                ps.printf("%02x", digest[i]);
            }
            result = output.toString();
        }
        catch (NoSuchAlgorithmException e) {
            // nop
        }
        return result;
    }
}
