/*
 * Serializes the calls to one shared connection by making each overridden forwarding method
 * synchronized on this wrapper, so at most one thread at a time is inside the wrapped connection
 * through it. The lock is this wrapper object, so calls that reach the wrapped connection by
 * another path are not serialized with these.
 */
package org.brametro.janis.connection;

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

/**
 * Lets several threads share one connection: the calls to the wrapped connection are made one at
 * a time.
 */
public class JanisThreadSafeReadConnection extends JanisReadConnectionDecorator {

	/**
	 * All threads must use this same wrapper for the lock to work; wrapping one connection twice
	 * gives two separate locks. getConnectionId and accept are inherited without the lock.
	 */
	public JanisThreadSafeReadConnection(JanisReadConnection rConnection) {
		super(rConnection);
	}

	@Override
	public synchronized HelloAnswer hello() throws JanisConnectionException {
		return super.hello();
	}

	@Override
	public synchronized JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException {
		return super.getChildren(refs);
	}

	@Override
	public synchronized AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException {
		return super.getTree(refs);
	}

	@Override
	public synchronized JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException {
		return super.getJanisNode(refs);
	}

	@Override
	public synchronized boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException {
		return super.isJanisNodePresent(refs);
	}

	@Override
	public synchronized MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException {
		return super.getMiniMaterialMatrix(categoryRefs);
	}

	@Override
	public synchronized boolean isSearchPresent(SearchType searchType) throws JanisConnectionException {
		return super.isSearchPresent(searchType);
	}

	@Override
	public synchronized SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException {
		return super.getSearchLookupValues(searchType);
	}

	/**
	 * With HttpConnection, the returned results read later pages by calling that connection
	 * directly, so those reads happen outside this lock.
	 */
	@Override
	public synchronized SearchResults search(SearchParameters searchParameters) throws JanisConnectionException,
			SearchException {
		return super.search(searchParameters);
	}

	@Override
	public synchronized int count(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		return super.count(searchParameters);
	}

	@Override
	public synchronized SearchResultsPage<?> search(SearchParameters searchParameters, int offset, int pageSize)
			throws JanisConnectionException, SearchException {
		return super.search(searchParameters, offset, pageSize);
	}

	@Override
	public synchronized void flushCaches() {
		super.flushCaches();
	}

	@Override
	public synchronized void shutdown() throws JanisConnectionException {
		// Because shutdown is synchronized, it waits for a call already under way through this
		// wrapper to return before the wrapped connection is shut down.
		super.shutdown();
	}

}
