package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Util {

    /**
     * Hash the sha1 of string
     * 
     * @param str Hashed target
     * @return Returns the result of SHA1 hash of the string input as a hex string. When a null is input, null is returned.
     */
    public static String sha1Hex(String str) {
        try {
            // null returns null rather than the hash of an empty input.
            return str == null ? null : sha1Hex(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Can't happen!!!
            throw new RuntimeException("Can't happen!", e);
        }
    }

    /**
     * Hash the sha1 of byte arrays
     * 
     * @param src Hashed target. When null is entered, null is returned.
     * @return Returns the SHA1 hash result of a byte array as a hex string.
     */
    public static String sha1Hex(byte[] src) {
        if (src == null) {
            return null;
        }

        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("System error", e);
        }

        byte[] output = digest.digest(src);
        StringBuilder hexString = new StringBuilder(output.length * 2);

        for (byte b : output) {
            // The mask maps signed bytes to 0..255. Without it, byte -1 would print as "-1"
            // instead of "ff".
            int value = b & 0xff;
            // Pad single digits so each byte is two characters, e.g. 10 becomes "0a". The
            // lowercase result is 40 characters.
            if (value < 16) {
                hexString.append('0');
            }
            
            hexString.append(Integer.toString(value, 16));
        }

        return hexString.toString();
    }

}
