package org.brametro.janis.connection.http.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisObjectInputStream;
import org.brametro.janis.JanisObjectOutputStream;
import org.brametro.janis.connection.HelloAnswer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.JanisReadConnectionVisitor;
import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.data.Data;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;

/**
 * Connection to a Janis data server.
 * <p>
 * Each call is one HTTP POST to the URL of the server. The body is a Java serialized
 * {@link Request}: the name of a method of {@link JanisReadConnection} and its arguments. The
 * answer is the serialized result of the method, or the exception it raised. A search is read by
 * pages of {@link #PAGE_SIZE} rows.
 * <p>
 * Refs name the connection at their first level: the refs sent, and those of the answers, name
 * this connection (the server reads its base under them). The data nodes travel whole (they are
 * serializable) and are given this connection as their origin; the levels above the data (base
 * ... data block) stay on the server.
 */
public class HttpConnection implements JanisReadConnection {

	private static final Logger logger = Logger.getLogger(HttpConnection.class);

	/** Content type of the requests and answers */
	public static final String CONTENT_TYPE = "application/x-java-serialized-object";

	/** Rows read at once when a search is read through */
	public static final int PAGE_SIZE = 200;

	/**
	 * 30 s to connect and 10 min (600000 ms) to read an answer. A timeout surfaces as an
	 * IOException and is raised as a JanisConnectionException.
	 */
	private static final int CONNECT_TIMEOUT_MS = 30000;

	private static final int READ_TIMEOUT_MS = 600000;

	/**
	 * A call to the server: a method of {@link JanisReadConnection} and its arguments.
	 */
	public static class Request implements Serializable {

		public static final long serialVersionUID = 5350643909130537284L;

		private final String method;

		private final Object[] arguments;

		/**
		 * The arguments are kept as given and must all be serializable for the request to be
		 * written. With no arguments the array is empty, never null.
		 */
		public Request(String method, Object... arguments) {
			this.method = method;
			this.arguments = arguments;
		}

		public String getMethod() {
			return method;
		}

		public Object[] getArguments() {
			return arguments;
		}

		@Override
		public String toString() {
			// Prints only the number of arguments, never their values.
			return method + "(" + arguments.length + " args)";
		}
	}

	private final HttpConnectionId connectionId;

	/**
	 * Volatile, so a shutdown from one thread is seen by calls started later in others. A call
	 * already past the check runs to its end.
	 */
	private volatile boolean closed = false;

	/** The origin of the data read, so that they find the data they link to */
	private final JanisReadConnectionsAdapter rConnsAdapter;

	public HttpConnection(HttpConnectionId connectionId) {
		this.connectionId = connectionId;
		// One adapter serves as the origin of every Data node read through this connection.
		this.rConnsAdapter = new JanisReadConnectionsAdapter(this);
	}

	/**
	 * Sends a call and reads its answer.
	 * 
	 * @exception JanisConnectionException
	 *                if the server cannot be reached, or the method raised it
	 * @exception SearchException
	 *                if the method raised it
	 */
	private Object call(String method, Object... arguments) throws JanisConnectionException, SearchException {
		if (closed) {
			throw new JanisConnectionException("Connection to " + connectionId + " is shut down");
		}
		Object answer;
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) connectionId.getUrl().openConnection();
			http.setConnectTimeout(CONNECT_TIMEOUT_MS);
			http.setReadTimeout(READ_TIMEOUT_MS);
			http.setRequestMethod("POST");
			// Needed before getOutputStream can be called to write the request body.
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", CONTENT_TYPE);
			OutputStream os = new BufferedOutputStream(http.getOutputStream());
			JanisObjectOutputStream out = new JanisObjectOutputStream(os);
			out.writeObject(new Request(method, arguments));
			// Closing flushes the buffered body. getResponseCode must come after this, because it
			// sends the request and waits for the answer.
			out.close();
			int status = http.getResponseCode();
			// Any status but 200, other 2xx included, is an error, and the body of such an answer
			// is not read.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new JanisConnectionException("Server " + connectionId.getUrl() + " answered " + status + " "
						+ http.getResponseMessage() + " to " + method);
			}
			InputStream is = new BufferedInputStream(http.getInputStream());
			JanisObjectInputStream in = new JanisObjectInputStream(is);
			try {
				answer = in.readObject();
			} finally {
				in.close();
			}
		} catch (ClassNotFoundException e) {
			// The answer holds a class this side cannot load.
			throw new JanisConnectionException("Unknown class in the answer of " + connectionId.getUrl() + " to " + method, e);
		} catch (IOException e) {
			throw new JanisConnectionException("Cannot call " + method + " on " + connectionId.getUrl(), e);
		} finally {
			if (http != null) {
				// Each call opens its own HttpURLConnection and disconnects it, whether it failed
				// or not, so nothing is kept between calls.
				http.disconnect();
			}
		}
		// An exception sent back as the answer is raised here. The two checked kinds are raised as
		// they are; any other throwable is wrapped, which is why they are tested first.
		if (answer instanceof JanisConnectionException) {
			throw (JanisConnectionException) answer;
		}
		if (answer instanceof SearchException) {
			throw (SearchException) answer;
		}
		if (answer instanceof Throwable) {
			throw new JanisConnectionException("Server error on " + method, (Throwable) answer);
		}
		return answer;
	}

	/**
	 * For the calls that raise no search exception.
	 */
	private Object callRead(String method, Object... arguments) throws JanisConnectionException {
		try {
			return call(method, arguments);
		} catch (SearchException e) {
			// The search exception becomes the cause.
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public JanisConnectionId getConnectionId() {
		return connectionId;
	}

	@Override
	public HelloAnswer hello() throws JanisConnectionException {
		return (HelloAnswer) callRead("hello");
	}

	/**
	 * For empty refs, this connection's id, as for every connection.
	 */
	@Override
	public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException {
		// Empty refs are answered here without a request, since at the root every connection holds
		// only its own id.
		if (refs.length() == 0) {
			JanisIdSet result = new JanisIdHashSet();
			result.add(connectionId);
			return result;
		}
		return (JanisIdSet) callRead("getChildren", refs);
	}

	@Override
	public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException {
		return (AbsoluteRefsProducerBitsSet) callRead("getTree", refs);
	}

	@Override
	public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException {
		JanisNode result = (JanisNode) callRead("getJanisNode", refs);
		// A Data node arrives without an origin. It gets this connection's adapter and the refs
		// asked, so it can read the data it links to. Other nodes are returned as received.
		if (result instanceof Data) {
			((Data) result).setOrigin(rConnsAdapter, refs);
		}
		return result;
	}

	@Override
	public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException {
		return ((Boolean) callRead("isJanisNodePresent", refs)).booleanValue();
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException {
		return (MiniMaterialMatrix) callRead("getMiniMaterialMatrix", categoryRefs);
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException {
		return ((Boolean) callRead("isSearchPresent", searchType)).booleanValue();
	}

	@Override
	public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException {
		return (SearchLookupValues) callRead("getSearchLookupValues", searchType);
	}

	/**
	 * The results are read by pages, as they are walked.
	 */
	@Override
	public SearchResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		// Two requests go out before any row is read. The row count stays fixed at this count even
		// if the server changes afterwards.
		int count = count(searchParameters);
		SearchResultsPage<?> firstPage = search(searchParameters, 0, PAGE_SIZE);
		return new PagedSearchResults(searchParameters, count, firstPage);
	}

	@Override
	public int count(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		// Uses call rather than callRead, because count may raise SearchException.
		return ((Integer) call("count", searchParameters)).intValue();
	}

	@Override
	public SearchResultsPage<?> search(SearchParameters searchParameters, int offset, int pageSize)
			throws JanisConnectionException, SearchException {
		// offset and pageSize are boxed to go into the Object[] arguments.
		return (SearchResultsPage<?>) call("search", searchParameters, Integer.valueOf(offset), Integer.valueOf(pageSize));
	}

	/**
	 * Asks the server to read its data again.
	 */
	@Override
	public void flushCaches() {
		// flushCaches declares no exception, so a failed request is only logged.
		try {
			callRead("flushCaches");
		} catch (JanisConnectionException e) {
			logger.warn("flushCaches on " + connectionId.getUrl() + " failed", e);
		}
	}

	/**
	 * The server is left running; this connection can no longer be used.
	 */
	@Override
	public void shutdown() {
		// No request is sent. Later calls, including the next page of an open PagedSearchResults,
		// throw at the closed check.
		closed = true;
	}

	@Override
	public void accept(JanisReadConnectionVisitor visitor) {
		visitor.visitHttpConnection(this);
	}

	@Override
	public String toString() {
		return "HttpConnection[" + connectionId.getUrl() + "]";
	}

	/**
	 * Cursor over the results of a search, that reads the next page when the current one is done.
	 */
	private class PagedSearchResults implements SearchResults {

		private final SearchParameters searchParameters;

		private final int count;

		private final SearchResultsPage<?> firstPage;

		/**
		 * Holds one page at a time.
		 */
		private final List<SearchResult> currentRows = new ArrayList<SearchResult>();

		/** Index of the next row, in the whole results */
		private int next = 0;

		/** Index of the first row of currentRows, in the whole results */
		private int currentOffset = 0;

		PagedSearchResults(SearchParameters searchParameters, int count, SearchResultsPage<?> firstPage) {
			this.searchParameters = searchParameters;
			this.count = count;
			this.firstPage = firstPage;
			this.currentRows.addAll(firstPage.getRows());
		}

		@Override
		public boolean hasNext() {
			return next < count;
		}

		@Override
		public SearchResult next() throws SearchException {
			if (next >= count) {
				throw new SearchException("No row #" + next);
			}
			// With count 450 and full pages of 200, rows 0-199 come from the first page, then
			// pages are read at offsets 200 and 400, the last with 50 rows. A short page makes the
			// next read start at next.
			if (next >= currentOffset + currentRows.size()) {
				SearchResultsPage<?> page;
				try {
					page = search(searchParameters, next, PAGE_SIZE);
				} catch (JanisConnectionException e) {
					throw new SearchException(e);
				}
				// An empty page while rows remain by count means the server now has fewer rows
				// than it counted. Raising here ends the loop of requests.
				if (page.getRowCount() == 0) {
					throw new SearchException("No row #" + next + " on the server");
				}
				currentRows.clear();
				currentRows.addAll(page.getRows());
				currentOffset = next;
			}
			// Index within the current page. For example, next 205 with currentOffset 200 gives
			// row 5.
			return currentRows.get(next++ - currentOffset);
		}

		/**
		 * Nothing is held on the server between pages.
		 */
		@Override
		public void close() {
			// After this, hasNext is false and no request is sent.
			next = count;
		}

		@Override
		public int getColumnCount() {
			// Column details always come from the first page, even after later pages have been
			// read.
			return firstPage.getColumnCount();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return firstPage.getColumnClass(columnIndex);
		}

		@Override
		public String getColumnName(int columnIndex) {
			return firstPage.getColumnName(columnIndex);
		}
	}
}
