/*
 * Forwards each JanisReadConnection call unchanged to the one connection held in rConnection, so a
 * subclass overrides only the calls it changes and inherits the rest, as JanisSortedReadConnection
 * does with getChildren. Wrappers can be stacked: each forwards to the next until a connection
 * that does the work, and accept and toString pass through the whole chain.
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
 * Base of the connections that wrap another one: every call goes to the wrapped connection;
 * subclasses override what they change.
 */
public abstract class JanisReadConnectionDecorator implements JanisReadConnection {

	/**
	 * Set once and never null, so every forwarding method calls it without a check; shutdown on
	 * the decorator shuts it down as well.
	 */
	protected final JanisReadConnection rConnection;

	protected JanisReadConnectionDecorator(JanisReadConnection rConnection) {
		// A null is refused here rather than at the first forwarded call, where it would fail far
		// from where the wrapper was built.
		if (rConnection == null) {
			throw new IllegalArgumentException("rConnection is null");
		}
		this.rConnection = rConnection;
	}

	/**
	 * The id is the wrapped connection's, so a wrapped connection is found and coded under the
	 * same id as the bare one.
	 */
	@Override
	public JanisConnectionId getConnectionId() {
		return rConnection.getConnectionId();
	}

	@Override
	public HelloAnswer hello() throws JanisConnectionException {
		return rConnection.hello();
	}

	@Override
	public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException {
		return rConnection.getChildren(refs);
	}

	@Override
	public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException {
		return rConnection.getTree(refs);
	}

	@Override
	public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException {
		return rConnection.getJanisNode(refs);
	}

	@Override
	public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException {
		return rConnection.isJanisNodePresent(refs);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException {
		return rConnection.getMiniMaterialMatrix(categoryRefs);
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException {
		return rConnection.isSearchPresent(searchType);
	}

	@Override
	public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException {
		return rConnection.getSearchLookupValues(searchType);
	}

	@Override
	public SearchResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		return rConnection.search(searchParameters);
	}

	@Override
	public int count(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		return rConnection.count(searchParameters);
	}

	/**
	 * The offset and page size go through as given; the decorator neither checks nor changes them.
	 */
	@Override
	public SearchResultsPage<?> search(SearchParameters searchParameters, int offset, int pageSize)
			throws JanisConnectionException, SearchException {
		return rConnection.search(searchParameters, offset, pageSize);
	}

	@Override
	public void flushCaches() {
		rConnection.flushCaches();
	}

	@Override
	public void shutdown() throws JanisConnectionException {
		rConnection.shutdown();
	}

	/**
	 * The visitor sees the wrapped connection.
	 */
	@Override
	public void accept(JanisReadConnectionVisitor visitor) {
		// The decorator has no visit method of its own, so through a stack of wrappers the visit
		// reaches the innermost connection, e.g. visitHttpConnection for an HttpConnection.
		rConnection.accept(visitor);
	}

	@Override
	public String toString() {
		// Nested names show the whole chain, e.g.
		// JanisThreadSafeReadConnection[JanisSortedReadConnection[HttpConnection[url]]].
		return getClass().getSimpleName() + "[" + rConnection + "]";
	}

}
