package unnamed;

/**
 * Base64 decoding that reports bad input as a checked exception.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String s) throws Base64DecodeException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodeException(e.getMessage());
        }
    }
}
