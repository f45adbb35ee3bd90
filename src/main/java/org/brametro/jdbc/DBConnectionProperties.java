package org.brametro.jdbc;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties that tell how to reach a database: a JDBC url with user and password
 * ({@link JDBCConnectionProperties}) or a JNDI DataSource name
 * ({@link DataSourceConnectionProperties}).
 */
public abstract class DBConnectionProperties extends Properties {

	public static final long serialVersionUID = 1L;

	/**
	 * The connection properties held in a set of properties: JDBC ones when url, user and password
	 * are given, else DataSource ones when a JNDI name is given, else null.
	 */
	public static DBConnectionProperties buildFromProperties(Properties props) {
		// The JDBC form wins when the keys of both forms are present.
		DBConnectionProperties result = JDBCConnectionProperties.buildJDBCFromProperties(props);
		if (result == null) {
			result = DataSourceConnectionProperties.buildDataSourceFromProperties(props);
		}
		return result;
	}

	/**
	 * Whether the key has a value in the properties.
	 */
	protected static boolean hasProperty(Properties props, String key) {
		// A key set to an empty string counts as present; defaults are seen too, since getProperty
		// consults them.
		return props.getProperty(key) != null;
	}

	/**
	 * "key=value" pairs sorted by key and joined by ';', without the password: one text for one
	 * set of connection properties.
	 */
	public String toExternalForm() {
		StringBuilder sb = new StringBuilder();
		// Sorting makes the text independent of hash order, so equal property sets give equal
		// texts.
		for (String key : new TreeSet<String>(stringPropertyNames())) {
			// Only the exact key "password" is left out; every other key appears with its value.
			if (JDBCConnectionProperties.KEY_PASSWORD.equals(key)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(key).append('=').append(getProperty(key));
		}
		return sb.toString();
	}
}
