/*
 * Connects an Oracle server to the shared JDBC layer. It maps JDBC type codes to Oracle column
 * types and creates tables, indexes and sequences only when Oracle's catalog views show them
 * missing. It also wraps queries in ROWNUM selects for paging. Database creation throws, and the
 * database is always reported as existing, so the URL must point at a schema that is already
 * there.
 */
package org.brametro.jdbc.policies;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.jdbc.SQLType;

/**
 * Oracle database policy.<br>
 */
public class OraclePolicy extends OracleAbstractPolicy {
	
	public static final DatabasePolicy instance = new OraclePolicy();
	
	private OraclePolicy() {
		//
	}

	@Override
	public void accept(DatabasePolicyVisitor visitor) {
		visitor.visitOracle();
	}
	
	@Override
	public String getDriverClassName() {
		return "oracle.jdbc.driver.OracleDriver";
	}
	
	@Override
	public String getPolicyName() {
		return "Oracle";
	}
	
	@Override
	public String getDatabaseProductName() {
		return "Oracle";
	}
	
	@Override
	public String getUrlPrefix() {
		return "jdbc:oracle:thin:";
	}
	
	@Override
	public Path getLogDirectory(String jdbcUrl) {
		return null; // No known log directory for this database
	}
	
	@Override
	public int getTransactionIsolationForImport() {
		return Connection.TRANSACTION_READ_COMMITTED;
	}
	
	/**
	 * Returns true without reading the URL or checking anything.
	 */
	@Override
	public boolean databaseExists(String jdbcUrl) throws IOException, SQLException {
		return true;
	}
	
	@Override
	public JDBCConnectionProperties createDatabase(
			String jdbcUrl, 
			String adminUser,
			String adminPassword) throws SQLException {
		throw new UnsupportedOperationException("createDatabase");
	}
	
	@Override
	public void shutdown(DBConnection connection) throws SQLException {
		
	}

	@Override
	public void createTable(DBConnection connection, String tableName, Column[] columns, String[] constraints) throws SQLException {
		// Both sides of the USER_TABLES comparison are lower-cased, so Orders and ORDERS match the
		// same table. Only tables owned by the connected user are seen.
		final boolean tableExist = connection.safeExecuteExistsQuery("USER_TABLES", "lower(table_name) = '" + tableName.toLowerCase() + "'");
		if (!tableExist) {
			StringBuilder sbTable = new StringBuilder();
			sbTable.append("CREATE TABLE ").append(tableName).append(" (\n");
			for (int i = 0; i < columns.length; i++) {
				Column col = columns[i];
				sbTable.append("  ").append(col.getName()).append(' ').append(getDatabaseType(col.getSqlType()));
				// When constraints follow, every column ends in a comma; otherwise every column
				// but the last does.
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
			// Small initial extent for the table segment
			sbTable.append(" STORAGE (INITIAL 100K)");
			connection.safeExecuteUpdate(sbTable.toString());
			// Create indexes
			SortedSet<Integer> toCreate = new TreeSet<>();
			// Each distinct non-negative index group, in ascending order, becomes an index named
			// table_group (group 1 on table T gives T_1), listing its columns one per line in
			// array order.
			for (int i = 0; i < columns.length; i++) {
				final Column col = columns[i];
				if (col.getIndexGroup() >= 0) {
					toCreate.add(col.getIndexGroup());
				}
			}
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
	public String getDatabaseType(SQLType sqlType) throws SQLException {
		Integer precision = sqlType.getPrecision();
		switch (sqlType.getSqlType()) {
			// BIT is stored as CHAR(1), while BOOLEAN maps to NUMBER(1,0).
			case Types.BIT : return "CHAR(1)";
			case Types.TINYINT : return "NUMBER(3)";
			case Types.SMALLINT : return "NUMBER(5)";
			case Types.INTEGER : return "NUMBER(10)";
			case Types.FLOAT : return "FLOAT(10)";
			case Types.DOUBLE : return "FLOAT(20)";
			case Types.DECIMAL : return "NUMBER";
			// NUMERIC needs a precision, and 0 gives an unbounded NUMBER. Otherwise the scale is
			// added when present: precision 10 with scale 2 gives NUMBER(10,2), and precision 10
			// with no scale gives NUMBER(10).
			case Types.NUMERIC : {
				if (precision == null) {
					throw new SQLException("Provide a precision for NUMERIC");
				} else if (precision == 0) {
					return "NUMBER";
				} else if (sqlType.getScale() == null) {
					return "NUMBER(" + precision + ")";
				} else {
					return "NUMBER(" + precision + "," + sqlType.getScale() + ")";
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
			case Types.TIMESTAMP : return "TIMESTAMP";
			case Types.LONGVARCHAR : return "CLOB";
			case Types.BOOLEAN : return "NUMBER(1,0)";
			default :
				throw new SQLException("Unexpected sql type : " + sqlType);
		}
	}	
	
	@Override
	public void initSequenceForTable(DBConnection connection, String tableName, String columnName)
			throws SQLException {

		String seqName = tableName + "_seq";
		// Oracle stores unquoted names in upper case, so orders_seq is looked up as ORDERS_SEQ in
		// user_sequences. The sequence is created only when missing, and NOCACHE stops values from
		// being allocated ahead of use.
		boolean sequenceExist = connection.safeExecuteExistsQuery("user_sequences", "sequence_name = '" + seqName.toUpperCase() + "'");
		if (!sequenceExist) {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("CREATE SEQUENCE ").append(seqName);
			sbSql.append(" INCREMENT BY 1");
			sbSql.append(" NOMAXVALUE");
			sbSql.append(" NOCACHE");
			connection.safeExecuteUpdate(sbSql.toString());
		}
	}
	
	@Override
	public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException {
		// Drop then create
		String sequenceName = tableName + "_seq";
		String sql = new StringBuilder("DROP SEQUENCE ").append(sequenceName).toString();
		// Dropping first means the existence check in initSequenceForTable finds nothing, so a new
		// sequence is created and numbering starts again.
		connection.safeExecuteUpdate(sql);
		initSequenceForTable(connection, tableName, columnName);
	}
	
	@Override
	public String paginationProlog() {
		 return "SELECT b.* FROM (SELECT a.*, ROWNUM myrownum FROM (\n";
	}

	@Override
	public String paginationEpilog(int offset, int pageSize) {
		 // The prolog, the query and this epilog nest as three selects. ROWNUM limits the inner
		 // rows to offset plus pageSize, and myrownum skips the first offset rows. So offset 20
		 // with pageSize 10 returns rows 21 to 30 in the query's order.
		 return ") a WHERE ROWNUM <= " + (offset + pageSize) + " ) b WHERE b.myrownum > " + offset;
	}

}
