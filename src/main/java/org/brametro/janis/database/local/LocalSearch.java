package org.brametro.janis.database.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.jdbc.DBConnection;

/**
 * Helpers of the searches of the local bases.
 */
public final class LocalSearch {
	private LocalSearch() {
	}

	/**
	 * Closes the result set and the statement of a search, then gives the JDBC connection back.
	 * Each step is done even if an earlier one fails; failures go to the given logger, so that the
	 * exception that ended the search is the one reported.
	 */
	public static void closeSQL(Logger logger, DBConnection connection, Connection conn, PreparedStatement pst,
			ResultSet rs) {
		// Unlike LocalDatabaseLevel.closeSQL, this never throws; every failure is only logged.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error("Cannot close result set", e);
			}
		}
		if (pst != null) {
			try {
				pst.close();
			} catch (SQLException e) {
				logger.error("Cannot close statement", e);
			}
		}
		if (conn != null && connection != null) {
			try {
				connection.releaseConnection(conn);
			} catch (SQLException e) {
				logger.error("Cannot release connection", e);
			}
		}
	}
}
