package org.brametro.janis.database.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.jdbc.DBConnection;

/**
 * Cursor over the rows of a search query of a local base. It holds the JDBC connection, the
 * statement and the result set until it is closed. Subclasses read a row in
 * {@link #next()} and move the result set on, setting {@link #hasNext}.
 */
public abstract class LocalSearchResults implements SearchResults {
	private static final Logger logger = Logger.getLogger(LocalSearchResults.class);

	protected final DBConnection connection;

	protected final Connection sqlConn;

	protected final PreparedStatement sqlPst;

	protected final ResultSet sqlRs;

	/** True while the result set is on a row not read yet */
	protected boolean hasNext;

	private boolean closed = false;

	protected LocalSearchResults(DBConnection connection, Connection sqlConn, PreparedStatement sqlPst,
			ResultSet sqlRs) throws SearchException {
		this.connection = connection;
		this.sqlConn = sqlConn;
		this.sqlPst = sqlPst;
		this.sqlRs = sqlRs;
		try {
			// The first row is read at once, so hasNext is right before the first call to next().
			this.hasNext = sqlRs.next();
		} catch (SQLException e) {
			// The object is never built when this fails, so no caller could close it, and the
			// resources are released here.
			LocalSearch.closeSQL(logger, connection, sqlConn, sqlPst, sqlRs);
			throw new SearchException(e);
		}
	}

	@Override
	public boolean hasNext() throws SearchException {
		// Always false once closed, even if a row was left unread.
		return hasNext && !closed;
	}

	/**
	 * Closes the result set and the statement and gives the connection back; a second call does
	 * nothing.
	 */
	@Override
	public void close() throws SearchException {
		if (closed) {
			return;
		}
		// Marked closed before releasing, so a second call never releases the connection twice.
		closed = true;
		hasNext = false;
		LocalSearch.closeSQL(logger, connection, sqlConn, sqlPst, sqlRs);
	}
}
