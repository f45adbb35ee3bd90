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
 * Read access to the node tree of one connection: connection, data types, data sets, categories,
 * materials, data blocks and data.
 */
public interface JanisReadConnection {

	/**
	 * Decorators return the id of the connection they wrap.
	 */
	public JanisConnectionId getConnectionId();

	/**
	 * First call on a new connection: tells the ids the connection knows and its message.
	 */
	public HelloAnswer hello() throws JanisConnectionException;

	/**
	 * @return the ids of the children of the node at refs; for empty refs, the connection id
	 */
	public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException;

	/**
	 * @return the refs of every node under refs, with the producers of their data
	 */
	public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException;

	/**
	 * HttpConnection gives a Data node this connection as its origin before returning it.
	 */
	public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException;

	public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException;

	public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException;

	public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException;

	public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException;

	public SearchResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException;

	/**
	 * Number of rows search(searchParameters) gives. HttpConnection reads this count before the
	 * first page and stops there.
	 */
	public int count(SearchParameters searchParameters) throws JanisConnectionException, SearchException;

	/**
	 * offset is the index of the first row in the whole results, counted from 0. A page may hold
	 * fewer than pageSize rows.
	 */
	public SearchResultsPage<?> search(SearchParameters searchParameters, int offset, int pageSize)
			throws JanisConnectionException, SearchException;

	/**
	 * Drops what the connection keeps in memory; later reads go to the source again.
	 */
	public void flushCaches();

	/**
	 * Connections from JanisConnectionId.openConnection are shut down by their caller. After this,
	 * HttpConnection refuses every call.
	 */
	public void shutdown() throws JanisConnectionException;

	public void accept(JanisReadConnectionVisitor visitor);

}
