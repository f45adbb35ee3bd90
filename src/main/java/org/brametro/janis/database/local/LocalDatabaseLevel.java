package org.brametro.janis.database.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.DatabaseLevel;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.jdbc.DBConnection;

/**
 * A level of a local base: it reads its children from the database of the base, through the
 * connection it takes from its parent.
 */
public abstract class LocalDatabaseLevel implements DatabaseLevel {
	private static final Logger logger = Logger.getLogger(LocalDatabaseLevel.class);

	protected final JanisId id;

	/** The level above, null for the base */
	protected final LocalDatabaseLevel parent;

	/** Taken from the parent; the base sets its own */
	protected LocalConnection connection;

	protected LocalDatabaseLevel(JanisId id, LocalDatabaseLevel parent) {
		this.id = id;
		this.parent = parent;
		// The connection is copied from the parent at construction, so the base must set its own
		// before any child level is created.
		this.connection = parent != null ? parent.getConnection() : null;
	}

	public LocalConnection getConnection() {
		return connection;
	}

	@Override
	public JanisId getId() {
		return id;
	}

	@Override
	public AbsoluteRefs getRefs() {
		if (parent == null) {
			// At the top, the id of the base must be a JanisConnectionId.
			return new AbsoluteRefs((JanisConnectionId) id);
		}
		return new AbsoluteRefs(parent.getRefs(), id);
	}

	/**
	 * @param sql
	 *            a query whose '?' placeholders are those of the parts, in order
	 * @param parts
	 *            the conditions of the query, their values bound in the order given
	 * @return true when the query gives at least one row
	 * @exception LocalBaseException
	 *                if the query fails
	 */
	protected boolean safeExistQuery(String sql, PreparedStatementPart... parts) throws LocalBaseException {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			bind(pst, parts);
			// Only the first row is needed, so the database may stop after one.
			pst.setMaxRows(1);
			rs = pst.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			throw new LocalBaseException("Query failed [" + sql + "]", e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * @param sql
	 *            a query whose '?' placeholders are those of the parts, in order
	 * @param parts
	 *            the conditions of the query, their values bound in the order given
	 * @return the integer of the first column of the first row, or -1 when the query gives no row
	 * @exception LocalBaseException
	 *                if the query fails
	 */
	protected int safeQueryForIntKey(String sql, PreparedStatementPart... parts) throws LocalBaseException {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			bind(pst, parts);
			pst.setMaxRows(1);
			rs = pst.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			// A SQL NULL in that column gives 0, and -1 as a key cannot be told from no row.
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new LocalBaseException("Query failed [" + sql + "]", e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Placeholders are numbered across all parts, e.g. parts with 2 and 1 values bind indexes 1, 2
	 * and 3.
	 */
	private static void bind(PreparedStatement pst, PreparedStatementPart... parts) throws SQLException {
		int iParam = 1;
		for (PreparedStatementPart part : parts) {
			for (Object value : part.getValues()) {
				pst.setObject(iParam++, value);
			}
		}
	}

	/**
	 * Closes the result set and the statement, then gives the JDBC connection back. Each step is
	 * done even if an earlier one fails.
	 * 
	 * @exception LocalBaseException
	 *                if a step failed (the first failure is the cause, the others are logged)
	 */
	public static void closeSQL(DBConnection connection, Connection conn, PreparedStatement pst, ResultSet rs)
			throws LocalBaseException {
		SQLException failure = null;
		// The order is result set, then statement, then the connection, so the connection is given
		// back last.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				failure = e;
			}
		}
		if (pst != null) {
			try {
				pst.close();
			} catch (SQLException e) {
				failure = keepFirst(failure, e);
			}
		}
		if (conn != null && connection != null) {
			try {
				connection.releaseConnection(conn);
			} catch (SQLException e) {
				failure = keepFirst(failure, e);
			}
		}
		if (failure != null) {
			throw new LocalBaseException("Cannot close the query", failure);
		}
	}

	/**
	 * Keeps the first failure as the one to report and only logs the later ones.
	 */
	private static SQLException keepFirst(SQLException first, SQLException next) {
		if (first == null) {
			return next;
		}
		logger.error("Cannot close the query", next);
		return first;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
