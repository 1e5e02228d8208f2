/*
 * Holds one cached response body and the wall-clock millisecond time it expires.
 */
package unnamed;

public final class CacheEntry {

    byte[] data;
    long expiryMillis;

    public CacheEntry(final byte[] data, final long expiryMillis) {
        this.data = data;
        this.expiryMillis = expiryMillis;
    }
}
