/*
 * Stands for a connection with an empty tree, so that its id can still appear among the
 * connections. The only refs it accepts as present is the one-level refs of its own id, and the
 * root lists that id as its single child. Node, category and search requests always end in
 * JanisConnectionException, and hello names no datatype or category.
 */
package org.brametro.janis.connection;

import java.util.Collections;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.view.ProducerBits;

/**
 * A connection with nothing under it: only the connection itself is present.
 */
public class DummyReadConnection implements JanisReadConnection {

	private final JanisConnectionId connectionId;

	public DummyReadConnection(JanisConnectionId connectionId) {
		this.connectionId = connectionId;
	}

	@Override
	public JanisConnectionId getConnectionId() {
		return connectionId;
	}

	@Override
	public HelloAnswer hello() {
		// Empty sets mean a client has no ids to register; the null message means nothing is shown
		// to the user.
		return new HelloAnswer(Collections.<DataTypeId> emptySet(), Collections.<CategoryId> emptySet(), null);
	}

	@Override
	public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException {
		// The root gives the set holding this id, the connection refs gives an empty set, and any
		// other refs throws.
		JanisIdSet result = new JanisIdHashSet();
		if (refs.length() == 0) {
			result.add(connectionId);
		} else if (!isJanisNodePresent(refs)) {
			throw new JanisConnectionException("No node at " + refs.toCodeString());
		}
		return result;
	}

	@Override
	public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException {
		AbsoluteRefsProducerBitsSet result = new AbsoluteRefsProducerBitsSet();
		// The root and the connection refs give the same single entry, the connection refs with
		// empty producer bits; any other refs gives an empty set instead of an exception.
		if (refs.length() == 0 || isJanisNodePresent(refs)) {
			result.add(new AbsoluteRefsProducerBits(new AbsoluteRefs(connectionId), ProducerBits.EMPTY));
		}
		return result;
	}

	@Override
	public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException {
		// No node object is held, so this throws for every refs, the connection refs included.
		throw new JanisConnectionException("No node at " + refs.toCodeString() + " in " + connectionId);
	}

	/**
	 * Only the refs of the connection itself are present.
	 */
	@Override
	public boolean isJanisNodePresent(AbsoluteRefs refs) {
		// A length of 1 is the connection level alone: a refs of another connection, or any deeper
		// refs, is not present.
		return refs.length() == 1 && connectionId.equals(refs.getConnectionId());
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException {
		throw new JanisConnectionException("No category at " + categoryRefs.toCodeString() + " in " + connectionId);
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) {
		// No search type is present, which matches the search methods below, each of which always
		// throws.
		return false;
	}

	@Override
	public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException {
		throw new JanisConnectionException("No " + searchType + " search in " + connectionId);
	}

	@Override
	public SearchResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		throw new JanisConnectionException("No " + searchParameters.getSearchType() + " search in " + connectionId);
	}

	@Override
	public int count(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		throw new JanisConnectionException("No " + searchParameters.getSearchType() + " search in " + connectionId);
	}

	@Override
	public SearchResultsPage<?> search(SearchParameters searchParameters, int offset, int pageSize)
			throws JanisConnectionException, SearchException {
		throw new JanisConnectionException("No " + searchParameters.getSearchType() + " search in " + connectionId);
	}

	/**
	 * Nothing is kept.
	 */
	@Override
	public void flushCaches() {
		// no cache
	}

	/**
	 * Nothing is held open.
	 */
	@Override
	public void shutdown() {
		// nothing to release
	}

	@Override
	public void accept(JanisReadConnectionVisitor visitor) {
		// The visitor is given this connection as its concrete type, so it can treat the dummy
		// case apart from the others.
		visitor.visitDummyReadConnection(this);
	}

}
