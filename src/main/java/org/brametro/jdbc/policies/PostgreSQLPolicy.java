/*
 * Connects a PostgreSQL server to the shared JDBC layer. It maps JDBC type codes to PostgreSQL
 * column types, writes right outer joins in ANSI form, and creates tables, indexes, sequences and
 * users. Tables and sequences are created only after pg_tables or pg_class shows them missing.
 * Sequences are named after their table with a _seq suffix, and initSequenceForTable,
 * resetSequenceForTable and nextvalForTable all build that same name. Concatenation, table
 * deletion, quoting, CLOB writes and index drops are passed on to SQL92Policy.
 */
package org.brametro.jdbc.policies;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.jdbc.AbstractDatabasePolicy;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.jdbc.OuterJoinCondition;
import org.brametro.jdbc.SQLType;

/**
 * PostgreSQL database policy.
 */
public class PostgreSQLPolicy extends AbstractDatabasePolicy {
	
	/**
	 * The single shared instance; the private constructor below keeps it the only one.
	 */
	public static final DatabasePolicy instance = new PostgreSQLPolicy();

	private PostgreSQLPolicy() {
		//
	}
	
	@Override
	public String buildConcatClause(String[] columns) {
		return SQL92Policy.buildConcatClause(columns);
	}

	@Override
	public String buildRightOuterJoinFromClause(
			String tableLeft, String tableRight,
			OuterJoinCondition[] conditions) {
		// Conditions follow a single ON and are joined by AND. For example, tables a and b with
		// conditions a.id = b.id and a.k = b.k give "a RIGHT OUTER JOIN b ON a.id = b.id AND a.k =
		// b.k".
		StringBuilder sb = new StringBuilder();
		sb.append(tableLeft);
		sb.append(" RIGHT OUTER JOIN ");
		sb.append(tableRight);
		sb.append(" ON ");
		for (int i = 0; i < conditions.length; i++) {
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(conditions[i].expressionLeft);
			sb.append(' ');
			sb.append(conditions[i].expressionMiddle);
			sb.append(' ');
			sb.append(conditions[i].expressionRight);
		}
		return sb.toString();
	}

	@Override
	public String buildRightOuterJoinWhereClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions) {
		// Returns null, because the join conditions already sit in the FROM clause built by
		// buildRightOuterJoinFromClause.
		return null;
	}
	
	@Override
	public JDBCConnectionProperties createDatabase(String jdbcUrl, String adminUser, String adminPassword) {
		throw new UnsupportedOperationException("createDatabase");
	}

	@Override
	public void createTable(DBConnection connection, String tableName, Column[] columns, String[] constraints) throws SQLException {
		// Nothing is created when tableExist, defined below, finds the name in the current schema.
		// Columns end in a comma unless they are last and no constraints follow.
		boolean tableExist = tableExist(connection, tableName);
		if (!tableExist) {
			StringBuilder sbTable = new StringBuilder();
			sbTable.append("CREATE TABLE ").append(tableName).append(" (\n");
			for (int i = 0; i < columns.length; i++) {
				Column col = columns[i];
				sbTable.append("  ").append(col.getName()).append(' ').append(getDatabaseType(col.getSqlType()));
				if ((constraints.length > 0) || ((constraints.length == 0) && (i != (columns.length - 1)))) {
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
			// Create indexes
			SortedSet<Integer> toCreate = new TreeSet<>();
			for (int i = 0; i < columns.length; i++) {
				final Column col = columns[i];
				if (col.getIndexGroup() >= 0) {
					toCreate.add(col.getIndexGroup());
				}
			}
			// One index per distinct non-negative group, in ascending order, named table_group
			// (for example T_3). Its columns are listed one per line in array order.
			for (Integer indexI : toCreate) {
				// Manage the column of this table for this ColumnType
				String indexName = tableName + "_" + indexI;
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE INDEX ").append(indexName).append(" ON ").append(tableName).append(" (\n");
				boolean firstColumn = true;
				for (int i = 0; i < columns.length; i++) {
					final Column col = columns[i];
					if (col.getIndexGroup() == indexI) {
						// The script that generate field of this type for this table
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
		// Escape quotes inside the password literal
		String escapedPassword = userPassword == null ? null : userPassword.replace("'", "''");
		// The user name is inserted as an unquoted identifier, so PostgreSQL folds it to lower
		// case. A password a'b becomes the literal 'a''b'.
		connection.safeExecuteUpdate("CREATE USER " + userName + " WITH PASSWORD '" + escapedPassword + "'");
	}
	
	@Override
	public boolean databaseExists(String jdbcUrl) {
		// No support so far, always assume database exists
		return true;
	}
	
	@Override
	public void deleteTable(DBConnection connection, String tableName) throws SQLException {
		SQL92Policy.deleteTable(connection, tableName);
	}
	
	@Override
	public String getDatabaseType(SQLType sqlType) throws SQLException {
		Integer precision = sqlType.getPrecision();
		switch (sqlType.getSqlType()) {
			// BIT becomes BOOLEAN, and TINYINT widens to SMALLINT because PostgreSQL has no
			// one-byte integer type.
			case Types.BIT : return "BOOLEAN";
			case Types.TINYINT : return "SMALLINT";
			case Types.SMALLINT : return "SMALLINT";
			case Types.INTEGER : return "INT";
			case Types.FLOAT : return "FLOAT";
			case Types.DOUBLE : return "DOUBLE PRECISION";
			case Types.DECIMAL : return "DECIMAL";
			// Only the precision is read and the scale never reaches the result. So precision 7
			// gives INT, 12 gives BIGINT and 20 gives NUMERIC(20).
			case Types.NUMERIC : {
				if (precision == null) {
					throw new SQLException("Provide a precision for NUMERIC");
				} else if (precision == 0) {
					// A precision of 0 gives an unbounded DECIMAL. Precision up to 4 becomes
					// SMALLINT, up to 9 INT, up to 18 BIGINT, and anything larger NUMERIC(p).
					return "DECIMAL";
				} else if (precision <= 2) {
					return "SMALLINT";
				} else if (precision <= 4) {
					return "SMALLINT";
				} else if (precision <= 9) {
					return "INT";
				} else if (precision <= 18) {
					return "BIGINT";
				} else {
					return "NUMERIC(" + precision + ")";
				}
			}
			case Types.CHAR : {
				if (precision == null) {
					throw new SQLException("Provide a precision for CHAR");
				} else {
					return "CHAR(" + precision + ")";
				}
			}
			case Types.VARCHAR : {
				if (precision == null) {
					throw new SQLException("Provide a precision for VARCHAR");
				} else {
					return "VARCHAR(" + precision + ")";
				}
			}
			case Types.DATE : return "DATE";
			// Types with no case here, TIMESTAMP and LONGVARCHAR among them, are rejected.
			default :
				throw new SQLException("Unexpected sql type : " + sqlType);
		}
	}
	
	@Override
	public String getDriverClassName() {
		return "org.postgresql.Driver";
	}
	
	@Override
	public Path getLogDirectory(String jdbcUrl) {
		return null; // No known log directory for this database
	}

	@Override
	public String getPolicyName() {
		return "PostgreSQL";
	}
	
	@Override
	public String getDatabaseProductName() {
		return "PostgreSQL";
	}
	
	@Override
	public String getUrlPrefix() {
		return "jdbc:postgresql:";
	}
	
	@Override
	public int getTransactionIsolationForImport() {
		return Connection.TRANSACTION_SERIALIZABLE;
	}

	@Override
	public void initSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		String seqName = tableName + "_seq";
		// Sequences appear in pg_class; the names are compared in lower case because unquoted
		// names fold to lower case in PostgreSQL. Only the schema the statements work in counts.
		boolean sequenceExist = connection.safeExecuteExistsQuery(new String[] { "pg_class" }, new String[] {
				"LOWER(relname) = '" + seqName.toLowerCase() + "'", "relnamespace = current_schema()::regnamespace" });
		// The sequence is created only when the check finds none. It uses PostgreSQL's defaults,
		// starting at 1 and stepping by 1.
		if (!sequenceExist) {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("CREATE SEQUENCE ").append(seqName).append(" \n");
			connection.safeExecuteUpdate(sbSql.toString());
		}
	}
	
	@Override
	public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		// Restart the existing sequence
		String seqName = tableName + "_seq";
		// RESTART sets the existing sequence back to its start value without dropping it. No
		// create follows, so the sequence must already exist.
		String sql = new StringBuilder("ALTER SEQUENCE ").append(seqName).append(" RESTART").toString();
		connection.safeExecuteUpdate(sql);
	}

	@Override
	public int nextvalForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException {
		try (Statement st = jdbcConnection.createStatement()) {
			// For table orders this runs SELECT nextval('orders_seq') and returns the first column
			// of the one row. Try-with-resources closes both the ResultSet and the Statement on
			// every path.
			try (ResultSet rs = st.executeQuery("SELECT nextval('" + tableName + "_seq')")) {
				if (rs.next()) {
					return rs.getInt(1);
				} else {
					throw new SQLException("Can't get NEXTVAL");
				}
			}
		}
	}
	
	@Override
	public void shutdown(DBConnection connection) throws SQLException {
		// Nothing for PostgreSQL
	}
	
	@Override
	public boolean tableExist(DBConnection connection, String tableName) throws SQLException {
		// Only tables listed in pg_tables count, matched in lower case, in the schema the
		// statements work in (a table of another schema is not the one they would use).
		return connection.safeExecuteExistsQuery(new String[] { "pg_tables" }, new String[] {
				"LOWER(tablename) = '" + tableName.toLowerCase() + "'", "schemaname = current_schema()" });
	}	
	
	@Override
	public boolean userExist(DBConnection connection, String userName) throws SQLException {
		// Escape quotes inside the user name literal
		String escapedUserName = userName == null ? null : userName.replace("'", "''");
		// Unlike tableExist and the sequence check, usename is compared as given, without
		// lower-casing.
		return connection.safeExecuteExistsQuery("pg_user", "usename = '" + escapedUserName + "'");
	}
	
	@Override
	public String quoteColumnName(String columnName) {
		return SQL92Policy.quoteColumnName(columnName);
	}

	@Override
	public String quoteTableName(String tableName) {
		// Table names are quoted with the same helper as column names.
		return SQL92Policy.quoteColumnName(tableName);
	}

	@Override
	public void setClob(Connection jdbcConnection, String tableName, String columnName, Object[][] whereColumns, String longString) throws SQLException {
		SQL92Policy.setClobAsString(jdbcConnection, tableName, columnName, whereColumns, longString);
	}
	
	@Override
	public void accept(DatabasePolicyVisitor visitor) {
		visitor.visitPostgreSQL();
	}
	
	
	@Override
	public void dropIndex(DBConnection connection, String tableName, String indexName) throws SQLException {
		SQL92Policy.dropIndex(connection, tableName, indexName);
	}

	@Override
	public String paginationProlog() {
		// Both pagination methods throw UnsupportedOperationException, so this policy builds no
		// paged queries.
		throw new UnsupportedOperationException("pagination");
	}
	
	@Override
	public String paginationEpilog(int offset, int pageSize) {
		throw new UnsupportedOperationException("pagination");
	}
}
