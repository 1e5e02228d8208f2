/*
 * Caps the map at maxSize entries. Because the default insertion-ordered constructor is used, the
 * 101st distinct key put into a 100-entry map drops the first one inserted, and re-putting an
 * existing key does not refresh its position.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap<K,V> extends LinkedHashMap<K,V> {
    private int maxSize = 100;

    public LruMap(final int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        return size() > maxSize;
    }
}
