/*
 * Read-through caching decorator over a JanisReadConnection: each read first asks its own Cache
 * and, when that returns null, calls the wrapped connection and stores the answer under the same
 * key. Node, children, tree and matrix results are keyed by AbsoluteRefs, search lookup values and
 * search presence by SearchType, and the hello answer is held in one field. isJanisNodePresent
 * shares nodeCache with getJanisNode by marking known nodes with a null entry, and flushCaches
 * empties every cache before handing on to the superclass. Search, count and paged search are
 * passed straight through.
 */
package org.brametro.janis.connection.store;

import org.brametro.janis.connection.HelloAnswer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.JanisReadConnectionDecorator;
import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.data.Data;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;

public class JanisCachedReadConnection extends JanisReadConnectionDecorator {
    /**
     * Null until the first hello(); a null answer from the wrapped connection is not kept, so the
     * next call asks again.
     */
    private HelloAnswer helloAnswerCache = null;

    private final Cache<AbsoluteRefs, JanisNode> nodeCache;

    private final Cache<AbsoluteRefs, JanisIdSet> childrenCache;

    private final Cache<AbsoluteRefs, AbsoluteRefsProducerBitsSet> treeCache;

    private final Cache<AbsoluteRefs, MiniMaterialMatrix> matrixCache;

    private final Cache<SearchType, SearchLookupValues> searchLookupValuesCache;

    private final Cache<SearchType, Boolean> searchPresentCache;

    private final JanisReadConnectionsAdapter rConnsAdapter;

    private long isJanisNodePresentHit;

    private long isJanisNodePresentMiss;

    public JanisCachedReadConnection(JanisReadConnection rConnection) {
        super(rConnection);
        // The hard sizes, 0 here and 10 for the two search caches, are passed unchanged to each
        // Cache's SoftHashMap.
        this.nodeCache = new Cache<AbsoluteRefs, JanisNode>(0);
        this.childrenCache = new Cache<AbsoluteRefs, JanisIdSet>(0);
        this.treeCache = new Cache<AbsoluteRefs, AbsoluteRefsProducerBitsSet>(0);
        this.matrixCache = new Cache<AbsoluteRefs, MiniMaterialMatrix>(0);
        this.searchLookupValuesCache = new Cache<SearchType, SearchLookupValues>(10);
        this.searchPresentCache = new Cache<SearchType, Boolean>(10);
        // Built around this decorator rather than the wrapped connection; getJanisNode hands it to
        // every Data node as its origin.
        this.rConnsAdapter = new JanisReadConnectionsAdapter(this);
        this.isJanisNodePresentHit = 0L;
        this.isJanisNodePresentMiss = 0L;
    }

    @Override
    public void flushCaches() {
        this.helloAnswerCache = null;
        this.nodeCache.flush();
        this.childrenCache.flush();
        this.treeCache.flush();
        this.matrixCache.flush();
        this.searchLookupValuesCache.flush();
        this.searchPresentCache.flush();
        super.flushCaches();
    }

    public JanisReadConnection getCachedConnection() {
        return rConnection;
    }

    public JanisCachedReadconnectionStatistics getCacheStatistics() {
        JanisCachedReadconnectionStatistics result = new JanisCachedReadconnectionStatistics();
        result.setChildrenCacheStatistics(this.childrenCache.getStatistics());
        result.setTreeCacheStatistics(this.treeCache.getStatistics());
        result.setMatrixCacheStatistics(this.matrixCache.getStatistics());
        result.setNodeCacheStatistics(this.nodeCache.getStatistics());
        result.setSearchLookupValuesCacheStatistics(this.searchLookupValuesCache.getStatistics());
        result.setSearchPresentCacheStatistics(this.searchPresentCache.getStatistics());
        CacheStatistics cs = new CacheStatistics();
        cs.setCacheHit(this.isJanisNodePresentHit);
        cs.setCacheMiss(this.isJanisNodePresentMiss);
        // isJanisNodePresent has no map of its own, so reload and size are reported as -1; only
        // its hit and miss counters are real.
        cs.setCacheReload(-1L);
        cs.setCacheSize(-1);
        result.setIsJanisNodePresentCacheStatistics(cs);
        return result;
    }

    @Override
    public HelloAnswer hello() throws JanisConnectionException {
        if (this.helloAnswerCache == null) {
            this.helloAnswerCache = this.rConnection.hello();
        }
        return helloAnswerCache;
    }

    @Override
    public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException {
        // A null from the cache covers both an absent key and a stored null; in either case the
        // wrapped connection is asked again and its answer, even null, is stored, so null results
        // are never served from the cache. getTree, getMiniMaterialMatrix and
        // getSearchLookupValues follow the same pattern.
        JanisIdSet result = this.childrenCache.get(refs);
        if (result == null) {
            result = this.rConnection.getChildren(refs);
            this.childrenCache.put(refs, result);
        }
        return result;
    }

    @Override
    public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException {
        AbsoluteRefsProducerBitsSet result = this.treeCache.get(refs);
        if (result == null) {
            result = this.rConnection.getTree(refs);
            this.treeCache.put(refs, result);
        }
        return result;
    }

    @Override
    public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException {
        // A null marker left by isJanisNodePresent reads as null here, counts as a reload and
        // triggers the real fetch, whose result then replaces the marker.
        JanisNode result = this.nodeCache.get(refs);
        if (result == null) {
            result = this.rConnection.getJanisNode(refs);
            this.nodeCache.put(refs, result);
        }
        // Runs on every call, hits included, so a cached Data object gets its origin set again to
        // the adapter and the requested refs each time it is returned.
        if (result instanceof Data) {
            ((Data) result).setOrigin(rConnsAdapter, refs);
        }

        return result;
    }

    @Override
    public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs)
            throws JanisConnectionException {
        MiniMaterialMatrix result = this.matrixCache.get(categoryRefs);
        if (result == null) {
            result = this.rConnection.getMiniMaterialMatrix(categoryRefs);
            this.matrixCache.put(categoryRefs, result);
        }
        return result;
    }

    @Override
    public SearchLookupValues getSearchLookupValues(SearchType searchType)
            throws JanisConnectionException {
        SearchLookupValues result = this.searchLookupValuesCache.get(searchType);
        if (result == null) {
            result = this.rConnection.getSearchLookupValues(searchType);
            this.searchLookupValuesCache.put(searchType, result);
        }
        return result;

    }

    @Override
    public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException {

        // A key in nodeCache, even with a null marker, or in childrenCache is taken as proof of
        // presence without asking the wrapped connection. These containsKey checks leave the
        // caches' own hit and miss counters unchanged.
        if (this.nodeCache.containsKey(refs) || this.childrenCache.containsKey(refs)) {
            this.isJanisNodePresentHit++;
            return true;
        } else {
            boolean result = this.rConnection.isJanisNodePresent(refs);
            this.isJanisNodePresentMiss++;
            // Only positive answers are remembered, so an absent node is queried again on every
            // call; the null marker lets a later getJanisNode still fetch the full node.
            if (result) {
                // Do not store the real value here.
                this.nodeCache.put(refs, null);
            }
            return result;
        }

    }

    @Override
    public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException {
        Boolean result = this.searchPresentCache.get(searchType);
        if (result == null) {
            // Boxing to Boolean.FALSE matters: a cached false is non-null, so negative answers are
            // served from the cache just like positive ones.
            result = this.rConnection.isSearchPresent(searchType) ? Boolean.TRUE : Boolean.FALSE;
            this.searchPresentCache.put(searchType, result);
        }

        return result;
    }

    @Override
    public SearchResults search(SearchParameters searchParameters)
            throws JanisConnectionException, SearchException {
        // TODO: Implement search cache.
        return this.rConnection.search(searchParameters);
    }

    @Override
    public int count(SearchParameters searchParameters) throws JanisConnectionException,
            SearchException {
        // TODO: Implement search cache.
        return this.rConnection.count(searchParameters);
    }

    @Override
    public SearchResultsPage<?> search(SearchParameters searchParameters, int offset, int pageSize)
            throws JanisConnectionException, SearchException {
        // TODO: Implement search cache.
        return this.rConnection.search(searchParameters, offset, pageSize);
    }

}
