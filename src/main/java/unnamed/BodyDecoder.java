/*
 * Converts between byte arrays and strings as UTF-8, passing null through unchanged, and prebuilds
 * the UTF-8 bytes of an empty JSON object.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * リクエストパラメータデータの変換ヘルパークラス.
 */
public final class BodyDecoder {

    /** UTF-8エンコーディング名. */
    private static final String UTF8 = "UTF-8";

    /** 空のJSONデータ配列. */
    public static final byte[] EMPTY_JSON_BYTES = encodeUtf8("{}");

    /**
     * バイト配列からUTF-8の文字列へ変換.
     * 
     * @param bytes バイト配列、UTF-8 の文字列へ変換される
     * @return 文字列
     */
    public static String decodeUtf8(byte[] bytes) {
        try {
            return bytes == null ? null : new String(bytes, UTF8);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so the checked exception is
            // rethrown unchecked instead of declared.
            throw new RuntimeException("Can't happen!", e); // ここは例外発生しない
        }
    }

    /**
     * 文字列からUTF-8のバイト配列に変換.
     * 
     * @param str 文字列、UTF-8のバイト配列に変換される
     * @return バイト配列
     */
    public static byte[] encodeUtf8(String str) {
        try {
            // A null string gives null bytes, so callers can pass absent text without checking it
            // first.
            return str == null ? null : str.getBytes(UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e); // ここは例外発生しない
        }
    }
}
