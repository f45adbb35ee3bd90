/*
 * Plain snapshot of one cache's counters, filled through setters by whoever builds it; Cache fills
 * all four fields, while the connection's isJanisNodePresent figures use -1 for reload and size.
 * Fields left unset read as zero.
 */
package org.brametro.janis.connection.store;

public class CacheStatistics {
    private long cacheHit;

    private long cacheReload;

    private long cacheMiss;

    private int cacheSize;
    
    public CacheStatistics() {
    }

    public long getCacheHit() {
        return this.cacheHit;
    }

    public long getCacheMiss() {
        return this.cacheMiss;
    }

    public long getCacheReload() {
        return this.cacheReload;
    }

    public int getCacheSize() {
        return this.cacheSize;
    }

    public void setCacheHit(long newCacheHit) {
        this.cacheHit = newCacheHit;
    }

    public void setCacheMiss(long newCacheMiss) {
        this.cacheMiss = newCacheMiss;
    }

    public void setCacheReload(long newCacheReload) {
        this.cacheReload = newCacheReload;
    }

    public void setCacheSize(int newCacheSize) {
        this.cacheSize = newCacheSize;
    }
}
