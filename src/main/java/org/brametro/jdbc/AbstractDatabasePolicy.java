/*
 * Looks up column metadata for subclass policies through a DBConnection, and recognises URLs by
 * the prefix each subclass supplies. Each column method borrows a connection with takeConnection
 * and converts the table and column names to the case in which the database stores identifiers. It
 * then asks DatabaseMetaData.getColumns for matching rows and hands the connection back with
 * releaseConnection in a finally block. The nested finally releases the connection even when
 * closing the result set throws.
 */
package org.brametro.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractDatabasePolicy implements DatabasePolicy {

	@Override
	public boolean isKnownUrl(String jdbcUrl) {
		// A URL matches when it begins with the subclass's prefix, and the comparison is
		// case-sensitive.
		return jdbcUrl.startsWith(getUrlPrefix());
	}

	@Override
	public boolean columnExist(DBConnection connection, String tableName, String columnName) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			DatabaseMetaData md = conn.getMetaData();
			// getColumns matches names in their stored form, so "Orders" is looked up as "orders"
			// on a lower-case store and as "ORDERS" on an upper-case one. A mixed-case store
			// leaves the names unchanged.
			if (md.storesLowerCaseIdentifiers()) {
				tableName = tableName.toLowerCase();
				columnName = columnName.toLowerCase();
			} else if (md.storesUpperCaseIdentifiers()) {
				tableName = tableName.toUpperCase();
				columnName = columnName.toUpperCase();
			}

			// A null catalog and schema do not narrow the search, so a matching column in any
			// schema counts.
			rs = md.getColumns(null, null, tableName, columnName);
			return rs.next();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				if (conn != null) {
					connection.releaseConnection(conn);
				}
			}
		}
	}

	@Override
	public int getColumnDatatype(DBConnection connection, String tableName, String columnName) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			DatabaseMetaData md = conn.getMetaData();
			if (md.storesLowerCaseIdentifiers()) {
				tableName = tableName.toLowerCase();
				columnName = columnName.toLowerCase();
			} else if (md.storesUpperCaseIdentifiers()) {
				tableName = tableName.toUpperCase();
				columnName = columnName.toUpperCase();
			}

			rs = md.getColumns(null, null, tableName, columnName);
			boolean found = rs.next();
			if (!found) {
				// The message shows the names after their case conversion.
				throw new SQLException(String.format("Cannot find column %s in table %s", columnName, tableName));
			}
			// Column 5 of the getColumns result is DATA_TYPE, a java.sql.Types code.
			return rs.getInt(5);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				if (conn != null) {
					connection.releaseConnection(conn);
				}
			}
		}
	}

	@Override
	public Integer getColumnDecimalDigits(DBConnection connection, String tableName, String columnName)
			throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			DatabaseMetaData md = conn.getMetaData();
			if (md.storesLowerCaseIdentifiers()) {
				tableName = tableName.toLowerCase();
				columnName = columnName.toLowerCase();
			} else if (md.storesUpperCaseIdentifiers()) {
				tableName = tableName.toUpperCase();
				columnName = columnName.toUpperCase();
			}

			rs = md.getColumns(null, null, tableName, columnName);
			boolean found = rs.next();
			if (!found) {
				throw new SQLException(String.format("Cannot find column %s in table %s", columnName, tableName));
			}
			int decDigits = rs.getInt(9); // DECIMAL_DIGITS
			// DECIMAL_DIGITS is SQL NULL where it does not apply, and getInt then returns 0, so
			// wasNull turns that case into null instead of 0.
			return rs.wasNull() ? null : decDigits;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				if (conn != null) {
					connection.releaseConnection(conn);
				}
			}
		}
	}

}
