package org.brametro.janis.app.gui.search;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisException;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchesResults;

/**
 * Runs a search on the connected bases; the results (or the failure) are read once the thread has
 * ended.
 */
public class SearchThread extends Thread {

	private static final Logger logger = Logger.getLogger(SearchThread.class);

	private final SearchType searchType;
	private final SearchParameters searchParameters;
	private final JanisReadConnections readConnections;

	/**
	 * Volatile because only the search thread writes these and another thread reads them. After
	 * run, exactly one of the two is set; both stay null before.
	 */
	private volatile SearchesResults searchesResults = null;
	private volatile JanisException exception = null;

	/**
	 * Searches the bases of the connections pool.
	 */
	public SearchThread(SearchType searchType, SearchParameters searchParameters) {
		this(searchType, searchParameters, JanisConnectionsPool.getInstance());
	}

	public SearchThread(SearchType searchType, SearchParameters searchParameters, JanisReadConnections readConnections) {
		// The search type in the thread name tells searches apart in logs and thread dumps.
		super("SearchThread[" + searchType + "]");
		this.searchType = searchType;
		this.searchParameters = searchParameters;
		this.readConnections = readConnections;
	}

	@Override
	public void run() {
		try {
			long start = System.currentTimeMillis();
			searchesResults = readConnections.search(searchParameters);
			logger.debug(searchType + " search done in " + (System.currentTimeMillis() - start) + " ms");
		} catch (JanisException e) {
			exception = e;
		} catch (RuntimeException e) {
			logger.error("run", e);
			exception = new JanisException("Search failed : " + e, e);
		}
	}

	public SearchParameters getSearchParameters() {
		return searchParameters;
	}

	/**
	 * @return the results, null if the search failed or is not ended
	 */
	public SearchesResults getSearchesResults() {
		return searchesResults;
	}

	/**
	 * @return the failure, null if none
	 */
	public JanisException getException() {
		return exception;
	}
}
