/*
 * Describes a direct JDBC connection by URL, user and password, and opens it.
 * buildJDBCFromProperties accepts a Properties set only when all three keys are present.
 * createJdbcConnection finds the policy for the URL and loads its driver. It then connects through
 * DriverManager with every stored key as connection info and sets the transaction mode before
 * returning the connection.
 */
package org.brametro.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

public final class JDBCConnectionProperties extends DBConnectionProperties {

	public static final long serialVersionUID = 1L;

	public static final String KEY_URL = "url";
	public static final String KEY_USER = "user";
	public static final String KEY_PASSWORD = "password";

	static JDBCConnectionProperties buildJDBCFromProperties(Properties props) {
		// Returns null when any of the three keys is missing, so the caller can try another kind
		// of properties.
		if (!hasProperty(props, KEY_URL)
				|| !hasProperty(props, KEY_USER) || !hasProperty(props, KEY_PASSWORD)) {
			return null;
		}
		JDBCConnectionProperties result = new JDBCConnectionProperties();
		result.setProperty(KEY_URL, props.getProperty(KEY_URL));
		result.setProperty(KEY_USER, props.getProperty(KEY_USER));
		result.setProperty(KEY_PASSWORD, props.getProperty(KEY_PASSWORD));
		return result;
	}

	Connection createJdbcConnection() throws SQLException {
		String driverClassName;
		// Throws SQLException before any driver is loaded when no policy recognises the URL.
		DatabasePolicy policy = DatabasePolicyFactory.getPolicyFromJdbcUrl(getJdbcURL());
		driverClassName = policy.getDriverClassName();
		try {
			// A new instance registers the driver with DriverManager, again after a shutdown of the
			// Derby engine deregistered it; the lock serialises this with other registrations.
			synchronized (DriverManager.class) {
				Class.forName(driverClassName).getDeclaredConstructor().newInstance();
			}
		} catch (ReflectiveOperationException e) {
			throw new SQLException("JDBC driver [" + driverClassName + "] not found", e);
		}
		// Each stored key and its value, user and password included, is passed to the driver as
		// connection info.
		Properties copy = new Properties();
		for (Iterator<Object> it = keySet().iterator(); it.hasNext();) {
			String key = String.valueOf(it.next());
			String value = getProperty(key);
			copy.put(key, value);
		}
		Connection jdbcConnection = DriverManager.getConnection(getJdbcURL(), copy);
		// Auto-commit is off, so callers must commit their own work. The isolation level comes
		// from the policy.
		jdbcConnection.setAutoCommit(false);
		jdbcConnection.setTransactionIsolation(policy.getTransactionIsolationForImport());

		DatabaseMetaData dbMetaData = jdbcConnection.getMetaData();

		// Connection details are printed to standard error rather than sent to the logger.
		System.err.println("Connected to " + dbMetaData.getDatabaseProductName() + " "
				+ dbMetaData.getDatabaseProductVersion());
		System.err.println("Using driver " + dbMetaData.getDriverName() + "(" + dbMetaData.getDriverVersion() + ")");
		return jdbcConnection;
	}

	public String getJdbcURL() {
		return getProperty(KEY_URL);
	}

	public String getUser() {
		return getProperty(KEY_USER);
	}

	public String getPassword() {
		return getProperty(KEY_PASSWORD);
	}

}
