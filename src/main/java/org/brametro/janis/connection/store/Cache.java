/*
 * Every public method is synchronized on the instance, so the lookup counters and the SoftHashMap
 * change together. get sorts each lookup into a hit, a reload (key present but mapped to null) or
 * a miss, and getStatistics copies those counters along with the current map size.
 */
package org.brametro.janis.connection.store;

import org.brametro.tools.SoftHashMap;

public class Cache<K, V> {
    private long cacheHit;
    private long cacheReload;

    private long cacheMiss;

    private SoftHashMap<K, V> softMap;
    public Cache(int hardSize) {
        this.cacheHit = 0L;
        this.cacheReload = 0L;
        this.cacheMiss = 0L;
        this.softMap = new SoftHashMap<K, V>(hardSize);
    }
    public synchronized boolean containsKey(Object key) {
        return softMap.containsKey(key);
    }
    /**
     * Replaces the map with an empty one of the same hard size; the hit, reload and miss counters
     * are kept, so they add up across flushes.
     */
    public synchronized void flush() {
        this.softMap = new SoftHashMap<K, V>(softMap.getHardSize());
    }
    public synchronized V get(Object key) {
        V mapping;
        if (softMap.containsKey(key)) {
            mapping = softMap.get(key);
            if (mapping == null) {
                this.cacheReload++;

            } else {
                this.cacheHit++;

            }
            return mapping;
        } else {
            this.cacheMiss++;

            return null;
        }
    }
    public synchronized void put(K key, V value) {
        this.softMap.put(key, value);
    }

    public synchronized CacheStatistics getStatistics() {
        CacheStatistics result = new CacheStatistics();
        result.setCacheHit(this.cacheHit);
        result.setCacheMiss(this.cacheMiss);
        result.setCacheReload(this.cacheReload);
        result.setCacheSize(this.softMap.size());
        return result;
    }
    
}
