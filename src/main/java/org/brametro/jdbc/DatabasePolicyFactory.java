/*
 * Picks the DatabasePolicy that accepts a JDBC URL.
 */
package org.brametro.jdbc;

import java.sql.SQLException;

import org.brametro.jdbc.policies.AllPolicies;

public class DatabasePolicyFactory {

	private DatabasePolicyFactory() {
		// forbidden
	}

	public static DatabasePolicy getPolicyFromJdbcUrl(String jdbcUrl) throws SQLException {
		if (jdbcUrl.startsWith("jdbc:p6spy:")) {
			// A p6spy-wrapped URL such as "jdbc:p6spy:derby:x" is matched as "jdbc:derby:x".
			jdbcUrl = "jdbc:" + jdbcUrl.substring("jdbc:p6spy:".length());
		}
		// The first policy in AllPolicies order that accepts the URL wins.
		for (DatabasePolicy policy : AllPolicies.getInstance()) {
			if (policy.isKnownUrl(jdbcUrl)) {
				return policy;
			}
		}
		throw new SQLException("No DBPolicy for [" + jdbcUrl + "] (" + jdbcUrl.startsWith("jdbc:atinav:") + ","
				+ jdbcUrl.indexOf("Microsoft Access Driver (*.mdb)") + ")");
	}

}
