/*
 * Builds a JNDI-based connection description and turns it into a DataSource.
 * buildDataSourceFromProperties keeps only the jndi key. createDataSource looks that name up,
 * checks that one connection can be opened and closed, and returns the DataSource for DBConnection
 * to draw connections from.
 */
package org.brametro.jdbc;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public final class DataSourceConnectionProperties extends DBConnectionProperties {

	public static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(DataSourceConnectionProperties.class);

	public static final String KEY_JNDI_NAME = "jndi";

	static DataSourceConnectionProperties buildDataSourceFromProperties(Properties props) {
		if (!hasProperty(props, KEY_JNDI_NAME)) {
			// Null tells the caller that these properties do not describe a data source.
			return null;
		}
		DataSourceConnectionProperties result = new DataSourceConnectionProperties();
		result.setProperty(KEY_JNDI_NAME, props.getProperty(KEY_JNDI_NAME));
		return result;
	}

	DataSource createDataSource() throws SQLException {
		try {
			Context ctx = new InitialContext();
			String jndiName = getProperty(KEY_JNDI_NAME);
			DataSource ds = (DataSource) ctx.lookup(jndiName);
			if (ds == null) {
				throw new SQLException("Can't find datasource [" + jndiName + "]");
			}
			// The DataSource's log output goes to standard output in the platform charset.
			ds.setLogWriter(new PrintWriter(new OutputStreamWriter(System.out, Charset.defaultCharset())));
			// A test connection proves the data source works, and it is closed again before
			// returning.
			Connection jdbcConnection = ds.getConnection();
			if (jdbcConnection.isClosed()) {
				throw new SQLException("Datasource " + jndiName + " has returned a close connection");
			}
			logger.debug("Connected to " + jdbcConnection.getMetaData().getDatabaseProductName() + " "
					+ jdbcConnection.getMetaData().getDatabaseProductVersion());
			jdbcConnection.close();
			return ds;
		} catch (NamingException e) {
			// Naming failures reach callers as an SQLException that keeps the original cause.
			throw new SQLException(e.toString(), e);
		}

	}

}
