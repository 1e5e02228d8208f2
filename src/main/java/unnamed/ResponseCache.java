/*
 * Keeps response bytes in named buckets, each an LruMap of 100 entries keyed by request key, with
 * expiry checked lazily on read. ApiRequest reads through the static instance, CacheControlHandler
 * writes through it, and initialize replaces it. All public methods synchronize on the instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ResponseCache {

    public static ResponseCache instance;
    private Map<String, Map<String, CacheEntry>> cache = new HashMap<String, Map<String, CacheEntry>>();

    /**
     * Returns null for a null key, an unknown bucket, or a missing or expired entry. It never
     * creates a bucket, since containsKey is checked first. A hit returns a copy, so callers
     * cannot change the stored bytes.
     */
    public synchronized byte[] get(final String bucketKey, final String key) {
        byte[] result = null;
        if (key != null && cache.containsKey(bucketKey)) {
            final Map<String, CacheEntry> bucket = getOrCreateBucket(bucketKey);
            CacheEntry e = bucket.get(key);
            // An entry expires at its expiry time: expiry 1000 read at time 1000 is removed and
            // yields null.
            if (e != null && e.expiryMillis <= System.currentTimeMillis()) {
                bucket.remove(key);
                e = null;
            }
            if (e != null) {
                result = new byte[e.data.length];
                System.arraycopy(e.data, 0, result, 0, e.data.length);
            }
        }
        return result;
    }

    /**
     * Stores a copy, so later edits to the caller's array do not reach the entry. The same key
     * replaces the older entry.
     */
    public synchronized void put(final String bucketKey, final String key, final byte[] value, final long expiry) {
        byte[] d = new byte[value.length];
        System.arraycopy(value, 0, d, 0, value.length);
        getOrCreateBucket(bucketKey).put(key, new CacheEntry(d, expiry));
    }

    public synchronized void remove(final String bucketKey) {
        cache.remove(bucketKey);
    }

    public synchronized void clear() {
        cache.clear();
    }

    /**
     * Lazily creates a 100-entry bucket. It is called only from synchronized methods, which guard
     * the unsynchronized HashMap.
     */
    private Map<String, CacheEntry> getOrCreateBucket(final String bucketKey) {
        Map<String, CacheEntry> result = cache.get(bucketKey);
        if (result == null) {
            result = new LruMap<String, CacheEntry>(100);
            cache.put(bucketKey, result);
        }
        return result;
    }
}
