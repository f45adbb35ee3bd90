/*
 * Adapts the generic database policy to Access databases reached through a JDBC-ODBC driver. It
 * writes CREATE TABLE and CREATE INDEX statements, maps JDBC type codes to Access column types,
 * and checks whether a table exists by reading the MSysObjects catalog. It also finds the database
 * file from the DBQ property of the JDBC URL. Id sequences are kept in memory: each table gets a
 * counter seeded from MAX of its id column, stored in a map keyed by table name and reused by
 * later nextvalForTable calls.
 */
package org.brametro.jdbc.policies;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.jdbc.AbstractDatabasePolicy;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.jdbc.JDBCUrlParser;
import org.brametro.jdbc.OuterJoinCondition;
import org.brametro.jdbc.SQLType;

/**
 * The single shared instance holds the sequence map, so every caller that uses it sees the same
 * counters.
 */
public class AccessPolicy extends AbstractDatabasePolicy {

	/**
	 * Une instance unique de {@linkplain AccessPolicy}.
	 */
	public static final DatabasePolicy instance = new AccessPolicy();

	/**
	 * In-memory counter that hands out consecutive ints, starting from a fixed first value that
	 * reset returns to.
	 */
	public static class TableSequence {

		private final int firstVal;
		private int nextVal;

		public TableSequence(int firstVal) {
			super();
			this.firstVal = firstVal;
			this.nextVal = firstVal;
		}

		public int nextVal() {
			// Post-increment returns the current value and then advances it, so a sequence built
			// with 42 yields 42, then 43.
			return nextVal++;
		}

		public void reset() {
			this.nextVal = firstVal;
		}

	}

	/**
	 * Keyed only by the table name string as passed, so the column name does not affect the lookup
	 * and the same table written in a different case gets a separate counter.
	 */
	private final Map<String, TableSequence> sequencesMap = new HashMap<>();

	@Override
	public String buildConcatClause(String[] columns) {
		return SQL92Policy.buildConcatClause(columns);
	}

	@Override
	public String buildRightOuterJoinFromClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions) {
		// Each condition becomes "left middle right" and conditions are joined with AND, e.g. two
		// conditions give "A RIGHT OUTER JOIN B ON a.x = b.x AND a.y = b.y".
		StringBuilder sb = new StringBuilder();
		sb.append(tableLeft);
		sb.append(" RIGHT OUTER JOIN ");
		sb.append(tableRight);
		sb.append(" ON ");
		for (int i = 0; i < conditions.length; i++) {
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(conditions[i].expressionLeft).append(' ').append(conditions[i].expressionMiddle).append(
					' ').append(conditions[i].expressionRight);
		}
		return sb.toString();
	}

	@Override
	public String buildRightOuterJoinWhereClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions) {
		// The whole join is expressed in the FROM clause, so there is nothing to add to WHERE and
		// null is returned.
		return null;
	}

	@Override
	public JDBCConnectionProperties createDatabase(String jdbcUrl, String adminUser, String adminPassword) throws SQLException {
		throw new SQLException("createDatabase Unsupported");
	}

	private TableSequence createSequenceForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException {
		try (Statement st = jdbcConnection.createStatement()) {
			// On an empty table MAX gives SQL NULL, which getInt reads as 0, so the counter starts
			// at 1.
			try (ResultSet rs = st.executeQuery("SELECT MAX(" + quoteColumnName(columnName) + ") FROM " + tableName)) {
				int maxVal = rs.next() ? rs.getInt(1) : 0;
				// The sequence starts just above the current maximum, so the first nextVal() returns
				// maximum plus one; with MAX = 41 the first value handed out is 42.
				TableSequence result = new TableSequence(maxVal + 1);
				// Replaces any counter already stored for the table, so a later call starts again
				// from the current maximum.
				sequencesMap.put(tableName, result);
				return result;
			}
		}
	}

	@Override
	public void createTable(DBConnection connection, String tableName, DatabasePolicy.Column[] columns, String[] constraints) throws SQLException {
		if (!tableExist(connection, tableName)) {
			StringBuilder sbTable = new StringBuilder();
			sbTable.append("CREATE TABLE ").append(tableName).append(" (\n");
			for (int i = 0; i < columns.length; i++) {
				DatabasePolicy.Column col = columns[i];
				sbTable.append("  ").append(col.getName()).append(' ').append(getDatabaseType(col.getSqlType()));
				// Every column gets a trailing comma when constraints follow; otherwise all but
				// the last do, e.g. three columns and no constraints give commas after the first
				// two only.
				if (constraints.length > 0 || constraints.length == 0 && i != columns.length - 1) {
					sbTable.append(',');
				}
				sbTable.append('\n');
			}
			for (int i = 0; i < constraints.length; i++) {
				sbTable.append("  ").append(constraints[i]);
				if (i < constraints.length - 1) {
					sbTable.append(',');
				}
				sbTable.append('\n');
			}
			sbTable.append(')');
			connection.safeExecuteUpdate(sbTable.toString());

			// handle the index groups
			SortedSet<Integer> toCreate = new TreeSet<>();
			for (int i = 0; i < columns.length; i++) {
				DatabasePolicy.Column col = columns[i];
				if (col.getIndexGroup() >= 0) {
					toCreate.add(col.getIndexGroup());
				}
			}
			for (Integer indexI : toCreate) {
				// Names the index after the table and group number, e.g. group 2 of ORDERS gives
				// ORDERS_2, and it lists every column carrying that group in array order.
				String indexName = tableName + "_" + indexI;
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE INDEX ").append(indexName).append(" ON ").append(tableName).append(" (\n");
				boolean firstColumn = true;
				for (int i = 0; i < columns.length; i++) {
					DatabasePolicy.Column col = columns[i];
					if (col.getIndexGroup() == indexI) {
						if (!firstColumn) {
							sb.append(',');
						}
						sb.append("\n  ").append(col.getName());
						firstColumn = false;
					}
				}
				sb.append(')');
				connection.safeExecuteUpdate(sb.toString());
			}
		}
	}

	@Override
	public void createUser(DBConnection connection, String userName, String userPassword) throws SQLException {
		throw new SQLException(AccessPolicy.class.toString() + ".createUser : not implemented");
	}

	@Override
	public boolean databaseExists(String jdbcUrl) throws IOException, SQLException {
		try {
			// A malformed URL surfaces as SQLException rather than IllegalArgumentException, to
			// fit this method's declared exceptions.
			Path mdbFile = extractMDBPathFromJdbcURL(jdbcUrl);
			return Files.exists(mdbFile);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Cannot determine if database exists", e);
		}
	}

	@Override
	public void deleteTable(DBConnection connection, String tableName) throws SQLException {
		SQL92Policy.deleteTable(connection, tableName);
	}

	private Path extractMDBPathFromJdbcURL(String jdbcUrl) throws IllegalArgumentException {
		JDBCUrlParser.Result r = JDBCUrlParser.parseSemicolonForm(jdbcUrl);
		// The URL must use the odbc protocol and carry a DBQ property, matched regardless of case;
		// the value is trimmed, so " base.mdb " becomes the path base.mdb, and an empty value is
		// rejected.
		if (!"odbc".equals(r.getProtocol())) {
			throw new IllegalArgumentException("Unexpected protocol in JDBC URL [" + jdbcUrl + "]");
		}
		String dbq = r.getPropertyCaseInsensitive("dbq");
		if (dbq == null) {
			throw new IllegalArgumentException("Miss 'DBQ' property in JDBC URL [" + jdbcUrl + "]");
		}
		dbq = dbq.trim();
		if (dbq.isEmpty()) {
			throw new IllegalArgumentException("Empty 'DBQ' property in JDBC URL [" + jdbcUrl + "]");
		}
		return Paths.get(dbq);
	}

	@Override
	public String getDatabaseType(SQLType sqlType) throws SQLException {
		// For NUMERIC the precision picks the narrowest integer type: 2 gives TINYINT, 4 gives
		// SMALLINT, 9 gives INTEGER. Both 0 and 10 or more give NUMERIC.
		Integer precision = sqlType.getPrecision();
		switch (sqlType.getSqlType()) {
			case Types.TINYINT:
				return "TINYINT";
			case Types.SMALLINT:
				return "SMALLINT";
			case Types.INTEGER:
				return "INTEGER";
			case Types.FLOAT:
				return "FLOAT";
			case Types.DOUBLE:
				return "DOUBLE";
			case Types.NUMERIC:
				if (precision == null)
					throw new SQLException("Provide a precision for NUMERIC");
				if (precision == 0)
					return "NUMERIC";
				if (precision <= 2)
					return "TINYINT";
				if (precision <= 4)
					return "SMALLINT";
				if (precision <= 9)
					return "INTEGER";
				return "NUMERIC";
			case Types.DECIMAL:
				return "NUMERIC";
			case Types.VARCHAR:
				if (precision == null) {
					throw new SQLException("Provide a precision for VARCHAR");
				}
				// Up to 255 the length is kept as a fixed CHAR, so 255 gives CHAR(255) while 256
				// gives TEXT.
				if (precision < 256) {
					return "CHAR(" + precision + ")";
				}
				// longueurs supérieures à 255 : type TEXT
				return "TEXT";
			case Types.CHAR:
				if (precision == null) {
					throw new SQLException("Provide a precision for CHAR");
				}
				return "CHAR(" + precision + ")";
			case Types.DATE:
				return "DATE";
			case Types.BIT:
				return "BIT";
			default:
				throw new SQLException("Unexpected sql type : " + sqlType);
		}
	}

	@Override
	public String getDriverClassName() {
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

	@Override
	public Path getLogDirectory(String jdbcUrl) {
		try {
			Path mdbFile = extractMDBPathFromJdbcURL(jdbcUrl);
			// Logs go next to the database file: the parent of its absolute path. When the URL
			// cannot be parsed the result is null instead of an exception.
			return mdbFile.toAbsolutePath().getParent();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public String getPolicyName() {
		return "Access";
	}

	@Override
	public String getDatabaseProductName() {
		return "Access";
	}

	@Override
	public String getUrlPrefix() {
		return "jdbc:odbc";
	}

	@Override
	public int getTransactionIsolationForImport() {
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public void initSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		Connection conn = null;
		try {
			// The pooled connection is used only for the MAX query and is handed back in finally,
			// even when that query fails.
			conn = connection.takeConnection();
			createSequenceForTable(conn, tableName, columnName);
		} finally {
			connection.releaseConnection(conn);
		}
	}

	@Override
	public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		// Resetting only rewinds an existing sequence to its starting value; the table is not
		// queried again.
		TableSequence seq = sequencesMap.get(tableName);
		if (seq != null) {
			seq.reset();
		}
	}

	@Override
	public int nextvalForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException {
		// When initSequenceForTable was never called, the counter is built on demand from the
		// caller's connection and the given column.
		TableSequence seq = sequencesMap.get(tableName);
		if (seq == null) {
			System.out.println("Recreate seq for table " + tableName);
			seq = createSequenceForTable(jdbcConnection, tableName, columnName);
		}
		return seq.nextVal();
	}

	@Override
	public void shutdown(DBConnection connection) throws SQLException {
	}

	@Override
	public boolean tableExist(DBConnection connection, String tableName) throws SQLException {
		// Access keeps table names in MSysObjects, where type 1 marks local tables. Both sides are
		// uppercased and single quotes doubled, so O'Brien is compared as 'O''BRIEN'.
		return connection.safeExecuteExistsQuery(new String[] { "MSysObjects" }, //
				new String[] { "UCASE(MSysObjects.Name) = '" + tableName.toUpperCase().replace("'", "''") + "'", "type = 1" });
	}

	@Override
	public boolean userExist(DBConnection connection, String userName) throws SQLException {
		throw new RuntimeException("TODO");
	}

	@Override
	public String quoteColumnName(String columnName) {
		// Square brackets are Access's identifier quoting; the MAX query in createSequenceForTable
		// uses this for the id column.
		return "[" + columnName + "]";
	}

	@Override
	public String quoteTableName(String tableName) {
		return "[" + tableName + "]";
	}

	@Override
	public void setClob(Connection jdbcConnection, String tableName, String columnName, Object[][] whereColumns, String longString) throws SQLException {
		SQL92Policy.setClobAsString(jdbcConnection, tableName, columnName, whereColumns, longString);
	}

	@Override
	public void accept(DatabasePolicyVisitor visitor) {
		visitor.visitAccess();
	}

	@Override
	public void dropIndex(DBConnection connection, String tableName, String indexName) throws SQLException {
		SQL92Policy.dropIndex(connection, tableName, indexName);
	}

	@Override
	public String paginationProlog() {
		throw new UnsupportedOperationException("pagination");
	}

	@Override
	public String paginationEpilog(int offset, int pageSize) {
		throw new UnsupportedOperationException("pagination");
	}
}
