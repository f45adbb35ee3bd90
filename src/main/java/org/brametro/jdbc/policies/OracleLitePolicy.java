/*
 * Connects OracleLite to the shared JDBC layer. It creates and finds the .odb file named by a
 * jdbc:polite: URL, maps JDBC type codes to OracleLite column types, and sends CREATE TABLE,
 * CREATE INDEX and sequence statements through a DBConnection. createDatabase, databaseExists and
 * getLogDirectory all get the file location from extractOdbPathFromJdbcUrl, so all three accept
 * and reject the same URLs.
 */
package org.brametro.jdbc.policies;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.lite.jac.POLDatabase;

import org.apache.log4j.Logger;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.jdbc.JDBCUrlParser;
import org.brametro.jdbc.SQLType;

/**
 * OracleLite database policy.
 */
public class OracleLitePolicy extends OracleAbstractPolicy {

	private static final Logger logger = Logger.getLogger(OracleLitePolicy.class);
	
	public static final DatabasePolicy instance = new OracleLitePolicy();
	
	private OracleLitePolicy() {
		//
	}
	
	/**
	 * Creates the .odb file through the native OracleLite library. It then returns connection
	 * properties holding a label, the unchanged URL and the admin credentials.
	 */
	@Override
	public JDBCConnectionProperties createDatabase(String jdbcUrl, String adminUser, String adminPassword) throws SQLException {
		try {
			final Path odbFile = extractOdbPathFromJdbcUrl(jdbcUrl);
			POLDatabase.createNewDatabase(odbFile.toAbsolutePath().toString(), (short) 1234, 0);
			JDBCConnectionProperties result = new JDBCConnectionProperties();
			result.setProperty("label", "OracleLite (" + odbFile + ")");
			result.setProperty("url", jdbcUrl);
			result.setProperty("user", adminUser);
			result.setProperty("password", adminPassword);
			return result;
		} catch (IllegalArgumentException e) {
			// A URL that extractOdbPathFromJdbcUrl rejects becomes an SQLException, matching the
			// method's declared exception.
			throw new SQLException("Cannot determine location of database to create", e);
		} catch (UnsatisfiedLinkError e) {
			// Logging java.library.path shows where the JVM searched for the native library before
			// the Error is rethrown as an SQLException.
			logger.error("Native library not found, java.library.path=" + System.getProperty("java.library.path"), e);
			throw new SQLException("Native library not found", e);
		}
	}
	
	/**
	 * Runs CREATE TABLE only when tableExist reports the table missing, then one CREATE INDEX per
	 * distinct non-negative index group. An existing table is left untouched, indexes included.
	 */
	@Override
	public void createTable(DBConnection connection, String tableName, Column[] columns, String[] constraints) throws SQLException {
		boolean exist = tableExist(connection, tableName);
		if (!exist) {
			StringBuilder sbTable = new StringBuilder();
			sbTable.append("CREATE TABLE ").append(tableName).append(" (\n");
			for (int i = 0; i < columns.length; i++) {
				final Column col = columns[i];
				sbTable.append("  ").append(col.getName()).append(' ').append(getDatabaseType(col.getSqlType()));
				// Each column ends in a comma unless it is last and no constraints follow. For
				// example, columns a and b with no constraints give "a T," then "b T"; with one
				// constraint, both columns get a comma.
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
			// The TreeSet keeps each group once, in ascending order, so groups 2, 0, 2 give
			// indexes for 0 and then 2.
			for (int i = 0; i < columns.length; i++) {
				final Column col = columns[i];
				if (col.getIndexGroup() >= 0) {
					toCreate.add(col.getIndexGroup());
				}
			}
			for (Integer indexI : toCreate) {
				// Manage the column of this table for this ColumnType
				String indexName = tableName + "_" + indexI;
				// The index is named after the table and the group, so table T with group 0 gives
				// T_0. Every column of that group joins it in array order, separated by commas.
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
						sb.append(col.getName());
						firstColumn = false;
					}
				}
				sb.append(')');
				connection.safeExecuteUpdate(sb.toString());
			}
		}
	}

	@Override
	public boolean databaseExists(String jdbcUrl) throws SQLException {
		final Path odbFile;
		try {
			odbFile = extractOdbPathFromJdbcUrl(jdbcUrl);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Cannot determine if database exists", e);
		}
		return Files.exists(odbFile);
	}

	private Path extractOdbPathFromJdbcUrl(String jdbcUrl) {
		// Example : "jdbc:polite:mydb;DATADIRECTORY=/tmp/data;PORT=1234"
		final JDBCUrlParser.Result r = JDBCUrlParser.parseSemicolonForm(jdbcUrl);
		if (!"polite".equals(r.getProtocol())) {
			throw new IllegalArgumentException("Unexpected protocol in JDBC URL [" + jdbcUrl + "]");
		}
		final String databaseName = r.getPath();
		String dataDirectory = r.getPropertyCaseInsensitive("datadirectory");
		if (dataDirectory == null) {
			throw new IllegalArgumentException("Miss 'DataDirectory' property in JDBC URL [" + jdbcUrl + "]");
		}
		// The value is trimmed first, so a DataDirectory of only spaces counts as empty and is
		// rejected.
		dataDirectory = dataDirectory.trim();
		if (dataDirectory.isEmpty()) {
			throw new IllegalArgumentException("Empty 'DataDirectory' property in JDBC URL [" + jdbcUrl + "]");
		}
		// With database name mydb and DataDirectory /tmp/data, the result is /tmp/data/mydb.odb. A
		// relative directory stays relative until a caller calls toAbsolutePath.
		return Paths.get(dataDirectory).resolve(databaseName + ".odb");
	}
	
	@Override
	public String getDatabaseType(SQLType sqlType) throws SQLException {
		Integer precision = sqlType.getPrecision();
		switch (sqlType.getSqlType()) {
			case Types.BIT : return "BIT";
			case Types.TINYINT : return "NUMBER(3)";
			case Types.SMALLINT : return "NUMBER(5)";
			case Types.INTEGER : return "NUMBER(10)";
			case Types.FLOAT : return "FLOAT(10)";
			case Types.DOUBLE : return "DOUBLE PRECISION";
			// NUMERIC needs a precision. A precision of 0 or 126 gives FLOAT; any other value is
			// capped at 38, so 50 gives NUMBER(38). The scale is never read.
			case Types.NUMERIC : {
				if (precision == null) {
					throw new SQLException("Provide a precision for NUMERIC");
				} else if (precision == 0) {
					return "FLOAT";
				} else if (precision == 126){
					return "FLOAT";
				} else {
					return "NUMBER(" + Math.min(precision, 38) + ")";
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
					return "VARCHAR2(" + precision + ")";
				}
			}
			case Types.DATE : return "DATE";
			// Types with no case here, DECIMAL and TIMESTAMP among them, are rejected with the
			// SQLType in the message.
			default :
				throw new SQLException("Unexpected sql type : " + sqlType);
		}
	}
	
	@Override
	public String getDriverClassName() {
		return "oracle.lite.poljdbc.POLJDBCDriver";
	}
	
	@Override
	public Path getLogDirectory(String jdbcUrl) {
		// Directory containing the .odb file
		try {
			final Path odbFile = extractOdbPathFromJdbcUrl(jdbcUrl);
			// Logs are looked for beside the .odb file. A URL that cannot be parsed gives null
			// instead of an exception.
			return odbFile.toAbsolutePath().getParent();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public String getPolicyName() {
		return "OracleLite";
	}
	
	@Override
	public String getDatabaseProductName() {
		return "Oracle Lite ORDBMS";
	}
	
	@Override
	public String getUrlPrefix() {
		return "jdbc:polite:";
	}
	
	@Override
	public int getTransactionIsolationForImport() {
		return Connection.TRANSACTION_SERIALIZABLE;
	}

	/**
	 * Creates table_seq (table orders gives orders_seq), stepping by 1 with no upper bound. It
	 * does not check whether the sequence already exists, and columnName is unused.
	 */
	@Override
	public void initSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		String sequenceName = tableName + "_seq";
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("CREATE SEQUENCE ").append(sequenceName).append(" \n");
		sbSql.append("  INCREMENT BY 1 \n");
		sbSql.append("  NOMAXVALUE");
		connection.safeExecuteUpdate(sbSql.toString());
	}

	@Override
	public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		// Drop then create
		String sequenceName = tableName + "_seq";
		// The drop has to come before the create, because initSequenceForTable here creates the
		// sequence without checking for it first.
		String sql = new StringBuilder("DROP SEQUENCE ").append(sequenceName).toString();
		connection.safeExecuteUpdate(sql);
		initSequenceForTable(connection, tableName, columnName);
	}
	
	@Override
	public void shutdown(DBConnection connection) throws SQLException {
		// Nothing on OracleLite
	}

	@Override
	public void accept(DatabasePolicyVisitor visitor) {
		visitor.visitOracleLite();
	}
	
	/**
	 * Both pagination methods throw UnsupportedOperationException, so paging cannot be built with
	 * this policy.
	 */
	@Override
	public String paginationProlog() {
		throw new UnsupportedOperationException("pagination");
	}
	
	@Override
	public String paginationEpilog(int offset, int pageSize) {
		throw new UnsupportedOperationException("pagination");
	}
}
