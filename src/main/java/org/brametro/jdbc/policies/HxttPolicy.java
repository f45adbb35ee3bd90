/*
 * Supplies Access settings for the JDBC driver whose class name it reports, through one shared
 * instance. It decides whether a database exists by treating the text after the URL prefix as a
 * file path and checking that the file is there.
 */
package org.brametro.jdbc.policies;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.brametro.jdbc.DatabasePolicy;

public class HxttPolicy extends AccessPolicy {
	
	public static final DatabasePolicy instance = new HxttPolicy();

	private HxttPolicy() {
	}

	@Override
	public String getDriverClassName() {
		return "com.hxtt.sql.access.AccessDriver";
	}

	@Override
	public String getPolicyName() {
		return "Hxtt";
	}

	@Override
	public String getUrlPrefix() {
		return "jdbc:access:/";
	}

	private File extractMDBPathFromJdbcURL(String jdbcUrl) throws SQLException {
		// Everything after the 13-character prefix is taken as the path, e.g.
		// jdbc:access:/C:/data/app.mdb gives C:/data/app.mdb; a URL no longer than the prefix
		// throws.
		int iBegin = getUrlPrefix().length();
		if (iBegin >= jdbcUrl.length()) {
			throw new SQLException("JDBC url should start with jdbc:access:/ ["+jdbcUrl+"]");
		}
		String filePath = jdbcUrl.substring(iBegin);
		return new File(filePath);
	}

	@Override
	public boolean databaseExists(String jdbcUrl) throws IOException, SQLException {
		File mdbFile = extractMDBPathFromJdbcURL(jdbcUrl);
		System.out.println("MDBFile = [" + mdbFile.getAbsolutePath() + "]");
		return mdbFile.exists();
	}
}
