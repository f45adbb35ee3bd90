/*
 * Adapts the generic database policy to databases reached through jdbc:db2j: URLs, building the
 * SQL text for outer joins, tables, indexes and column types. The database location is read from
 * the JDBC URL, so the existence check and the log directory work on the file system rather than
 * through a connection. Auto-increment values are kept in memory: each table gets a counter seeded
 * from its current column maximum and held in a map on the shared singleton instance. Several
 * operations delegate to SQL92Policy, while user management and pagination throw instead of
 * returning a result.
 */
package org.brametro.jdbc.policies;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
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
import org.brametro.jdbc.OuterJoinCondition;
import org.brametro.jdbc.SQLType;

public class Cloudscape51Policy extends AbstractDatabasePolicy {

	/**
	 * In-memory counter for one table; nextVal holds the value the next call will hand out.
	 */
	public static class TableSequence {

		int nextVal;

		public TableSequence(int firstVal) {
			this.nextVal = firstVal;
		}

		public int nextVal() {
			// Post-increment returns the current value and then advances it: a sequence built with
			// 42 gives 42, then 43.
			return this.nextVal++;
		}

	}

	public static final DatabasePolicy instance = new Cloudscape51Policy();

	/**
	 * Counters keyed by the table name exactly as passed, so names that differ only in case get
	 * separate counters; lives as long as the singleton above.
	 */
	private Map<String, TableSequence> sequencesMap = new HashMap<>();

	@Override
	public String buildConcatClause(String[] columns) {
		return SQL92Policy.buildConcatClause(columns);
	}

	@Override
	public String buildRightOuterJoinFromClause(String tableLeft,
			String tableRight, OuterJoinCondition[] conditions) {
		// Conditions are joined with AND inside one ON clause: A RIGHT OUTER JOIN B ON a.x = b.x
		// AND a.y = b.y for two conditions.
		StringBuffer sb = new StringBuffer();
		sb.append(tableLeft);
		sb.append(" RIGHT OUTER JOIN ");
		sb.append(tableRight);
		sb.append(" ON ");
		for (int i = 0; i < conditions.length; i++) {
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(conditions[i].expressionLeft);
			sb.append(" ");
			sb.append(conditions[i].expressionMiddle);
			sb.append(" ");
			sb.append(conditions[i].expressionRight);
		}
		return sb.toString();
	}

	@Override
	public String buildRightOuterJoinWhereClause(String tableLeft,
			String tableRight, OuterJoinCondition[] conditions) {
		// All join conditions already sit in the FROM clause built above, so no WHERE fragment is
		// returned.
		return null;
	}

	@Override
	public JDBCConnectionProperties createDatabase(String jdbcUrl,
			String adminUser,
			String adminPassword) throws IOException, SQLException {

		try {
			// Loads the driver so DriverManager can resolve the URL; a missing class is rethrown
			// as SQLException so callers handle a single exception type.
			Class.forName(getDriverClassName());
		}
		catch (java.lang.ClassNotFoundException ce) {
			throw new SQLException("ClassNotFound : " + ce);
		}

		// The create=true attribute is appended to the given URL, so the database is created if
		// absent and the same URL, without the attribute, is returned below for later connections.
		Connection jdbcConnection =
				DriverManager.getConnection(jdbcUrl + ";create=true",
						adminUser,
						adminPassword);

		Statement jdbcStatement = jdbcConnection.createStatement();

		jdbcStatement.execute("CALL PropertyInfo::setDatabaseProperty('db2j.storage.rowLocking', 'false')");
		jdbcStatement.execute("CALL PropertyInfo::setDatabaseProperty('db2j.storage.rowLocking', 'false')");
		jdbcStatement.close();
		jdbcConnection.close();

		// The returned properties carry the admin credentials as the connection user and password.
		JDBCConnectionProperties result = new JDBCConnectionProperties();
		result.setProperty("label", "Cloudscape51");
		result.setProperty("url", jdbcUrl);
		result.setProperty("user", adminUser);
		result.setProperty("password", adminPassword);
		return result;
	}

	private TableSequence createSequenceForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException {
		Statement st = null;
		ResultSet rs = null;
		int maxVal;
		try {
			st = jdbcConnection.createStatement();
			// On an empty table MAX yields one row holding SQL NULL, and getInt reads NULL as 0,
			// so the counter then starts at 1.
			rs = st.executeQuery("SELECT MAX("+columnName+") FROM "+tableName);
			boolean exist = rs.next();
			if (exist) {
				maxVal = rs.getInt(1);
			}
			else {
				maxVal = 0;
			}
			// Closing here and nulling the references keeps the finally block from closing them a
			// second time; it only closes what an exception left open.
			rs.close();
			rs = null;
			st.close();
			st = null;
		}
		finally {
			if(rs != null) {
				rs.close();
			}
			if(st != null) {
				st.close();
			}
		}
		// If the table holds ids 1..41, the counter starts at 42.
		TableSequence result = new TableSequence(maxVal + 1);
		// Replaces any earlier counter for this table, discarding values it had already handed
		// out.
		this.sequencesMap.put(tableName,result);
		return result;
	}

	@Override
	public void createTable(DBConnection connection,
			String tableName,
			Column[] columns,
			String[] constraints) throws SQLException {

		// The existence check compares against the upper-cased name, so nothing is created when
		// the table is already there.
		boolean tableExist = connection.safeExecuteExistsQuery("sys.systables", "tablename = '" + tableName.toUpperCase() +"'");

		if (! tableExist) {

			StringBuilder sbTable = new StringBuilder();
			sbTable.append("CREATE TABLE " + tableName + " (\n");
			for (int i = 0; i < columns.length; i++) {
				Column col = columns[i];
				sbTable.append("  " + col.getName() + " " + getDatabaseType(col.getSqlType()));
				// A comma follows every column except the last one when there are no constraints,
				// because then nothing follows it: two columns and no constraints give a comma
				// only after the first.
				if ((constraints.length > 0) || ((constraints.length == 0) && (i != columns.length - 1))) {
					sbTable.append(",");
				}
				sbTable.append("\n");
			}
			for (int i = 0; i < constraints.length; i++) {
				sbTable.append("  " + constraints[i]);
				if (i < constraints.length - 1) {
					sbTable.append(",");
				}
				sbTable.append("\n");
			}
			sbTable.append(")");
			connection.safeExecuteUpdate(sbTable.toString());

			// A sorted set yields each index group once, in ascending order; columns with a
			// negative group take part in no index.
			SortedSet<Integer> toCreate = new TreeSet<>();
			for (int i = 0; i < columns.length; i++) {
				Column col = columns[i];
				if (col.getIndexGroup() >= 0) {
					toCreate.add(col.getIndexGroup());
				}
			}
			for (Integer indexI:toCreate) {

				// Columns in groups 0, 0 and 1 of table T give index T_0 on the first two columns
				// and T_1 on the third.
				String indexName = tableName + "_" + indexI;

				StringBuilder sb = new StringBuilder();
				sb.append("CREATE INDEX " + indexName + " ON " + tableName + " (\n");
				boolean firstColumn = true;
				for (int i = 0; i < columns.length; i++) {
					Column col = columns[i];
					if (col.getIndexGroup() == indexI) {
						if (! firstColumn) {
							sb.append(",");
						}
						sb.append("\n  " + col.getName());
						firstColumn = false;
					}
				}
				sb.append(")");
				connection.safeExecuteUpdate(sb.toString());
			}

		}

	}

	@Override
	public void createUser(DBConnection connection,
			String userName,
			String userPassword) throws SQLException {
		// Throws on every call, so callers get no user creation from this policy.
		throw new SQLException(Cloudscape51Policy.class.toString() + ".createUser : not implemented");
	}

	@Override
	public boolean databaseExists(String jdbcUrl) throws IOException, SQLException {

		File rootDir = extractDatabaseRootDirFromJdbcURL(jdbcUrl);

		// Existence is judged only by a directory at the path in the URL; no connection is opened.
		return rootDir.exists() && rootDir.isDirectory();

	}

	@Override
	public void deleteTable(DBConnection connection, String tableName) throws SQLException {
		SQL92Policy.deleteTable(connection, tableName);
	}

	private File extractDatabaseRootDirFromJdbcURL(String jdbcUrl) throws SQLException {
		// Example: jdbc:db2j:/data/db;create=true becomes /data/db, with URL attributes after the
		// first semicolon cut away.
		String s = jdbcUrl.trim();
		String urlPrefix = this.getUrlPrefix();
		if (s.startsWith(urlPrefix)) {
			s = s.substring(urlPrefix.length());
			int iAttributeBegin = s.indexOf(";");
			// A semicolon right after the prefix (index 0) is not cut, so the string keeps it.
			if (iAttributeBegin > 0) {
				s = s.substring(0,iAttributeBegin);
			}
			return new File(s);
		}
		else {
			throw new SQLException("JDBC URL don't start with " + urlPrefix + " [" + jdbcUrl + "]");
		}
	}

	@Override
	public String getDatabaseType(SQLType sqlType) throws SQLException {
		Integer precision = sqlType.getPrecision();
		switch (sqlType.getSqlType()) {
		case Types.BIT:
			return "BIT";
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
		case Types.CHAR:
			// CHAR and VARCHAR need a length, so a missing precision is an error rather than a
			// default.
			if (precision == null) {
				throw new SQLException("Provide a precision for CHAR");
			}
			return "CHAR(" + precision + ")";
		case Types.VARCHAR:
			if (precision == null) {
				throw new SQLException("Provide a precision for VARCHAR");
			}
			return "VARCHAR(" + precision + ")";
		case Types.DATE:
			return "DATE";
		// NUMERIC maps by precision: 0 gives DECIMAL, 1-2 TINYINT, 3-4 SMALLINT, up to 9 INTEGER,
		// up to 18 BIGINT (e.g. precision 12 gives BIGINT), and anything larger DECIMAL(p).
		case Types.NUMERIC:
			if (precision == null) {
				throw new SQLException("Provide a precision for NUMERIC");
			}
			else if (precision == 0) {
				return "DECIMAL";
			}
			else if (precision <= 2) {
				return "TINYINT";
			}
			else if (precision <= 4) {
				return "SMALLINT";
			}
			else if (precision <= 9) {
				return "INTEGER";
			}
			else if (precision <= 18) {
				return "BIGINT";
			}
			else {
				return "DECIMAL(" + precision + ")";
			}
		case Types.DECIMAL:
			// DECIMAL ignores any precision on the type and always maps to plain DECIMAL.
			return "DECIMAL";
		default:
			throw new SQLException("Unexpected sql type : " + sqlType);
		}
	}

	@Override
	public String getDriverClassName() {
		return "com.ibm.db2j.jdbc.DB2jDriver";
	}

	@Override
	public Path getLogDirectory(String jdbcUrl) {
		try {
			return extractDatabaseRootDirFromJdbcURL(jdbcUrl).toPath();
		}
		catch (SQLException e) {
			// When the URL has another prefix, logging falls back to the process working
			// directory.
			File currentDir = new File(System.getProperty("user.dir"));
			System.out.println("Logging to " + currentDir);
			return currentDir.toPath();
		}
	}

	@Override
	public String getPolicyName() {
		return "Cloudscape";
	}

	@Override
	public String getDatabaseProductName() {
		return "DBMS:cloudscape";
	}

	@Override
	public String getUrlPrefix() {
		return "jdbc:db2j:";
	}

	@Override
	public int getTransactionIsolationForImport() {
		return Connection.TRANSACTION_SERIALIZABLE;
	}

	@Override
	public void initSequenceForTable(DBConnection connection,
			String tableName,
			String columnName) throws SQLException {
		Connection conn = null;
		try {
			// If takeConnection throws, conn is still null when it is handed to releaseConnection
			// in the finally block.
			conn = connection.takeConnection();
			this.createSequenceForTable(conn, tableName, columnName);
		}
		finally {
			connection.releaseConnection(conn);
		}
	}

	/**
	 * Puts the counter of the table back to 1, as DatabasePolicy asks.
	 */
	@Override
	public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		// Only a counter that already exists is changed; an unknown table is left for
		// nextvalForTable to seed from the data.
		TableSequence seq = this.sequencesMap.get(tableName);
		if (seq != null) {
			seq.nextVal = 1;
		}
	}

	@Override
	public int nextvalForTable(Connection jdbcConnection,
			String tableName,
			String columnName) throws SQLException {
		TableSequence seq = this.sequencesMap.get(tableName);
		// The first call for a table after startup, or after none was initialised, seeds the
		// counter from the column maximum using the caller's connection.
		if (seq == null) {
			System.out.println("Recreate seq for table " + tableName);
			seq = this.createSequenceForTable(jdbcConnection, tableName, columnName);
		}
		return seq.nextVal();
	}

	@Override
	public void shutdown(DBConnection connection) throws SQLException {
		try {
			// Any SQLException from the shutdown URL is discarded, so this method returns normally
			// whether or not the call fails.
			DriverManager.getConnection("jdbc:db2j:;shutdown=true");
		}
		catch (SQLException se) {
		}
	}

	@Override
	public boolean tableExist(DBConnection connection,
			String tableName
	) throws SQLException {
		// Unlike createTable, the stored name is upper-cased too, so the match ignores case on
		// both sides.
		return connection.safeExecuteExistsQuery("sys.systables",
				"UPPER(tablename) = '" + tableName.toUpperCase() + "'");
	}

	@Override
	public boolean userExist(DBConnection connection,
			String userName
	) throws SQLException {
		throw new RuntimeException("TODO");
	}

	@Override
	public String quoteColumnName(String columnName) {
		return SQL92Policy.quoteColumnName(columnName);
	}

	@Override
	public String quoteTableName(String tableName) {
		// Table names go through the same quoting rule as column names.
		return SQL92Policy.quoteColumnName(tableName);
	}

	@Override
	public void setClob(Connection jdbcConnection,
			String tableName,
			String columnName,
			Object[][] whereColumns,
			String longString) throws SQLException {
		SQL92Policy.setClobAsString(
				jdbcConnection,
				tableName,
				columnName,
				whereColumns,
				longString);
	}

	public void accept(DatabasePolicyVisitor visitor) {
		visitor.visitCloudscape51();
	}

	@Override
	public void dropIndex(DBConnection connection,
			String tableName,
			String indexName) throws SQLException {
		SQL92Policy.dropIndex(connection, tableName, indexName);
	}

	@Override
	public String paginationProlog() {
		// Pagination is unsupported; both prolog and epilog throw, so callers must page by other
		// means.
		throw new UnsupportedOperationException("pagination");
	}
	@Override
	public String paginationEpilog(int offset, int pageSize) {
		throw new UnsupportedOperationException("pagination");

	}
}
