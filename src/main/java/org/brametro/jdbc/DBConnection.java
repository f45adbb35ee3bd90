/*
 * Wraps database access in one of two modes, chosen by the properties passed in: a single JDBC
 * connection held for the object's life, or a DataSource that hands out a new connection on each
 * call. Callers pair takeConnection with releaseConnection, which closes the connection only in
 * DataSource mode, so the same calling code works in both modes. The constructor opens the
 * connection or data source and then resolves the DatabasePolicy from the connection's URL.
 * shutdown lets that policy run its own shutdown before closing. Static helpers run updates and
 * existence queries on a given connection, and instance overloads wrap them in take and release.
 */
package org.brametro.jdbc;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBConnection {

	private static final Logger logger = Logger.getLogger(DBConnection.class);

	private DatabasePolicy policy;

	/**
	 * From construction until shutdown, exactly one of this field and dataSource is non-null. When
	 * both are null, the object is closed.
	 */
	private Connection jdbcConnection;

	private DataSource dataSource;

	public DBConnection(DBConnectionProperties dbConnectionProperties) throws SQLException {
		if (dbConnectionProperties == null) {
			throw new IllegalArgumentException("dbConnectionProperties is null");
		} else if (dbConnectionProperties instanceof JDBCConnectionProperties) {
			logger.debug("Get JDBC Connection");
			JDBCConnectionProperties jdbcProps = (JDBCConnectionProperties) dbConnectionProperties;
			jdbcConnection = jdbcProps.createJdbcConnection();
			dataSource = null;
		} else if (dbConnectionProperties instanceof DataSourceConnectionProperties) {
			logger.debug("Get JDBC DataSource");
			DataSourceConnectionProperties dsProps = (DataSourceConnectionProperties) dbConnectionProperties;
			jdbcConnection = null;
			dataSource = dsProps.createDataSource();
		} else {
			throw new IllegalArgumentException(
					"Unsupported DBConnectionProperties : " + dbConnectionProperties.getClass().getName());
		}
		// This must run after a field is set, because it borrows a connection through
		// takeConnection.
		initPolicy();
	}

	public java.sql.Connection takeConnection() throws SQLException {
		logger.debug("takeConnection");
		if (jdbcConnection != null) {
			// In JDBC mode every caller gets the same shared connection.
			return jdbcConnection;
		}
		return dataSource.getConnection();
	}

	public void releaseConnection(Connection conn) throws SQLException {
		logger.debug("releaseConnection");
		// In JDBC mode closing is skipped, because the held connection has to stay open for later
		// calls.
		if (jdbcConnection == null) {
			conn.close();
		}
	}

	public void shutdown() throws SQLException {
		if (jdbcConnection == null && dataSource == null) {
			logger.debug("shutdown -> already closed");
			return;
		}
		logger.debug("shutdown");
		// The policy runs before the connection or data source is closed, because it receives this
		// object and may still draw a connection from it.
		policy.shutdown(this);
		if (jdbcConnection != null) {
			closeJDBCConnection(true);
		} else {
			closeDataSource(true);
		}
	}

	private void closeJDBCConnection(boolean log4j) {
		try {
			if (log4j) {
				logger.debug("Close JDBC Connection");
			}
			jdbcConnection.close();
		} catch (SQLException e) {
			logger.error("Cannot close JDBC connection", e);
		}
		// The field is cleared even when close fails, so a later shutdown or the finalizer does
		// not try to close it again.
		jdbcConnection = null;
	}

	private void closeDataSource(boolean log4j) {
		try {
			if (log4j) {
				logger.debug("Close JDBC DataSource");
			}
			// getMethod finds only a public no-argument close(). DataSource itself declares none,
			// so data sources that have one are closed and others are left as they are.
			Method closeMethod = dataSource.getClass().getMethod("close");
			closeMethod.invoke(dataSource);
		} catch (java.lang.NoSuchMethodException e) {
			if (log4j) {
				logger.info("No close() method in datasource of class " + dataSource.getClass().getName());
			}
		} catch (Throwable t) {
			if (log4j) {
				logger.error("Cannot call datasource.close()", t);
			} else {
				// When log4j is false, nothing goes through the logger, and only unexpected
				// failures are printed to System.err.
				t.printStackTrace(System.err);
			}
		}
		dataSource = null;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		// This is reached only when shutdown was not called. Passing false keeps these closes off
		// the logger.
		if (jdbcConnection != null) {
			System.err.println("JDBC connection not closed explicitely, closed by finalizer");
			closeJDBCConnection(false);
		}
		if (dataSource != null) {
			System.err.println("DataSource not closed explicitely, closed by finalizer");
			closeDataSource(false);
		}
	}

	public DatabasePolicy getPolicy() {
		return policy;
	}

	private void initPolicy() throws SQLException {
		Connection conn = null;
		try {
			conn = takeConnection();
			// The policy is chosen from the URL the driver reports rather than from configuration,
			// which also covers DataSource mode, where no URL is configured.
			String url = conn.getMetaData().getURL();
			if (url == null) {
				throw new SQLException("Cannot retrieve JDBC url from connection");
			}
			logger.debug("url=[" + url + "]");
			// The driver name is only logged.
			String driverName = conn.getMetaData().getDriverName();
			logger.debug("driverName=[" + driverName + "]");
			policy = DatabasePolicyFactory.getPolicyFromJdbcUrl(url);
		} finally {
			if (conn != null) {
				releaseConnection(conn);
			}
		}
	}

	public static int safeExecuteUpdate(Connection conn, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// Arguments bind to placeholders in order and 1-based, so args[0] fills the first
				// "?". An empty args array binds nothing.
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		}
	}

	public static int safeExecuteUpdate(Connection conn, String sql) throws SQLException {
		try (Statement statement = conn.createStatement()) {
			return statement.executeUpdate(sql);
		}
	}

	public int safeExecuteUpdate(String sql) throws SQLException {
		Connection conn = null;
		try {
			conn = takeConnection();
			return safeExecuteUpdate(conn, sql);
		} finally {
			if (conn != null) {
				releaseConnection(conn);
			}
		}
	}

	/**
	 * The single table and clause are wrapped in one-element arrays.
	 */
	public static boolean safeExecuteExistsQuery(Connection conn, String fromTable, String whereClause)
			throws SQLException {
		return safeExecuteExistsQuery(conn, new String[] { fromTable }, new String[] { whereClause });
	}

	public static boolean safeExecuteExistsQuery(Connection conn, String[] fromTables, String[] whereClauses)
			throws SQLException {
		long t0 = System.nanoTime();
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT 1 FROM ");
		for (int i = 0; i < fromTables.length; i++) {
			if (i > 0) {
				sbSql.append(',');
			}
			sbSql.append(fromTables[i]);
		}
		// For tables {"a","b"} and clauses {"a.id = b.id","b.x = 1"} this builds "SELECT 1 FROM
		// a,b WHERE a.id = b.id AND b.x = 1". Fragments are inserted as given, and with no clauses
		// the WHERE is left out.
		if (whereClauses.length > 0) {
			sbSql.append(" WHERE ");
			for (int i = 0; i < whereClauses.length; i++) {
				if (i > 0) {
					sbSql.append(" AND ");
				}
				sbSql.append(whereClauses[i]);
			}
		}
		String sql = sbSql.toString();
		long t1 = System.nanoTime();
		boolean exists;
		try (Statement statement = conn.createStatement()) {
			// Only whether a row exists matters, so at most one row is fetched.
			statement.setMaxRows(1);
			try (ResultSet resultSet = statement.executeQuery(sql)) {
				exists = resultSet.next();
			}
		}
		long t2 = System.nanoTime();
		if (logger.isDebugEnabled()) {
			// Durations are converted from nanoseconds to milliseconds, so 2,500,000 ns prints as
			// " 2.500 ms". The total includes building the SQL, while the jdbc figure covers only
			// running it.
			logger.debug(String.format("total=(%6.3f ms) jdbc=(%6.3f ms) %s", (t2 - t0) / 1e6, (t2 - t1) / 1e6, sql));
		}
		return exists;
	}

	public boolean safeExecuteExistsQuery(String fromTable, String whereClause) throws SQLException {
		Connection conn = null;
		try {
			conn = takeConnection();
			return safeExecuteExistsQuery(conn, new String[] { fromTable }, new String[] { whereClause });
		} finally {
			if (conn != null) {
				releaseConnection(conn);
			}
		}
	}

	public boolean safeExecuteExistsQuery(String[] fromTables, String[] whereClauses) throws SQLException {
		Connection conn = null;
		try {
			conn = takeConnection();
			return safeExecuteExistsQuery(conn, fromTables, whereClauses);
		} finally {
			if (conn != null) {
				releaseConnection(conn);
			}
		}
	}

}
