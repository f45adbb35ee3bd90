/*
 * Plain holder for the seven CacheStatistics snapshots that
 * JanisCachedReadConnection.getCacheStatistics gathers, one per cache plus one for its
 * isJanisNodePresent counters. Each getter returns the object it was given, and a field never set
 * stays null.
 */
package org.brametro.janis.connection.store;

public class JanisCachedReadconnectionStatistics {
    /**
     * Each snapshot is a separate object taken by its own synchronized getStatistics call, so the
     * seven need not reflect one single moment.
     */
    private CacheStatistics childrenCS;
    private CacheStatistics treeCS;
    private CacheStatistics matrixCS;
    private CacheStatistics nodeCS;
    private CacheStatistics searchLookupValuesCS;
    private CacheStatistics searchPresentCS;
    /**
     * Unlike the others this snapshot is not built by a Cache: its reload and size fields hold -1,
     * so only hits and misses carry meaning.
     */
    private CacheStatistics isJanisNodePresentCS;
    
    public JanisCachedReadconnectionStatistics() {
    }
    public CacheStatistics getChildrenCacheStatistics() {
        return childrenCS;
    }
    public CacheStatistics getTreeCacheStatistics() {
        return treeCS;
    }
    public CacheStatistics getIsJanisNodePresentCacheStatistics() {
        return isJanisNodePresentCS;
    }
    public CacheStatistics getMatrixCacheStatistics() {
        return matrixCS;
    }
    public CacheStatistics getNodeCacheStatistics() {
        return nodeCS;
    }
    public CacheStatistics getSearchLookupValuesCacheStatistics() {
        return searchLookupValuesCS;
    }
    public CacheStatistics getSearchPresentCacheStatistics() {
        return searchPresentCS;
    }
    public void setChildrenCacheStatistics(CacheStatistics cs) {
        this.childrenCS = cs;
    }
    public void setTreeCacheStatistics(CacheStatistics cs) {
        this.treeCS = cs;
    }
    public void setIsJanisNodePresentCacheStatistics(CacheStatistics cs) {
        this.isJanisNodePresentCS = cs;
    }
    public void setMatrixCacheStatistics(CacheStatistics cs) {
        this.matrixCS = cs;
    }
    public void setNodeCacheStatistics(CacheStatistics cs) {
        this.nodeCS = cs;
    }
    public void setSearchLookupValuesCacheStatistics(CacheStatistics newSearchLookupValuesCacheStatistics) {
        this.searchLookupValuesCS = newSearchLookupValuesCacheStatistics;
    }
    public void setSearchPresentCacheStatistics(CacheStatistics newSearchPresentCacheStatistics) {
        this.searchPresentCS = newSearchPresentCacheStatistics;
    }
}
