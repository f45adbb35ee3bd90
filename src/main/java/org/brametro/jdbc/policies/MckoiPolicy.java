/*
 * Adapts the generic database policy to an embedded Mckoi database whose JDBC URL points at a
 * .conf file on disk. createDatabase, databaseExists and getLogDirectory all find that file
 * through extractDatabaseConfFilePathFromJdbcUrl. Creation writes a writable and a read-only
 * configuration beside it, then has the library's default DBController build the database. The
 * other methods produce SQL for this dialect: type names, CREATE TABLE without foreign keys, right
 * outer joins and keys from UNIQUEKEY. Several operations are passed on to SQL92Policy helpers,
 * and the private constructor means callers share the single instance.
 */
package org.brametro.jdbc.policies;

import com.mckoi.database.control.DBController;
import com.mckoi.database.control.DBSystem;
import com.mckoi.database.control.DefaultDBConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.jdbc.AbstractDatabasePolicy;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;
import org.brametro.jdbc.DatabasePolicyVisitor;
import org.brametro.jdbc.JDBCConnectionProperties;
import org.brametro.jdbc.JDBCUrlParser;
import org.brametro.jdbc.OuterJoinCondition;
import org.brametro.jdbc.SQLType;

public class MckoiPolicy extends AbstractDatabasePolicy
{
	/**
	 * Shared policy object; the private constructor keeps other code from making more.
	 */
	public static final DatabasePolicy instance = new MckoiPolicy();

	private MckoiPolicy()
	{
	}

	@Override
	public String buildConcatClause(String[] columns)
	{
		// Joins the expressions with commas inside CONCAT, e.g. {"a","b"} gives "CONCAT(a,b)".
		StringBuilder sb = new StringBuilder();
		sb.append("CONCAT(");
		for (int i = 0; i < columns.length; i++)
		{
			if (i > 0)
				sb.append(',');
			sb.append(columns[i]);
		}
		sb.append(')');
		return sb.toString();
	}

	@Override
	public String buildRightOuterJoinFromClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions)
	{
		// Builds the whole join in the FROM text, e.g. A, B and one condition (x.id, =, y.id) give
		// "A RIGHT OUTER JOIN B ON x.id = y.id"; further conditions are joined with AND.
		StringBuilder sb = new StringBuilder();
		sb.append(tableLeft);
		sb.append(" RIGHT OUTER JOIN ");
		sb.append(tableRight);
		sb.append(" ON ");
		for (int i = 0; i < conditions.length; i++)
		{
			if (i > 0)
				sb.append(" AND ");
			sb.append(conditions[i].expressionLeft);
			sb.append(' ');
			sb.append(conditions[i].expressionMiddle);
			sb.append(' ');
			sb.append(conditions[i].expressionRight);
		}
		return sb.toString();
	}

	@Override
	public String buildRightOuterJoinWhereClause(String tableLeft, String tableRight, OuterJoinCondition[] conditions)
	{
		// The FROM text already holds every join condition, so there is no WHERE part and null is
		// returned.
		return null;
	}

	@Override
	public JDBCConnectionProperties createDatabase(String jdbcUrl, String adminUser, String adminPassword) throws SQLException, IOException
	{
		// URL parsing failures come as IllegalArgumentException and are rethrown as SQLException,
		// so callers only see the declared exception types.
		try {
			Path confFile = extractDatabaseConfFilePathFromJdbcUrl(jdbcUrl);
			return createDatabaseEmbedded(confFile, adminUser, adminPassword);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Cannot determine location of database to create", e);
		}
	}

	/**
	 * Writes a fixed list of key=value lines in US-ASCII, replacing any existing file; lines
	 * starting with # are written as commented-out settings. readonly changes three things:
	 * log_path is left empty, read_only is enabled rather than commented out, and debug_level is
	 * 2000 instead of 20.
	 */
	private void createDatabaseConfFile(Path confFile, boolean readonly) throws IOException
	{
		try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(confFile, StandardCharsets.US_ASCII))) {
			writer.println("database_path=./data");
			if (readonly)
				writer.println("log_path=");
			else
				writer.println("log_path=./log");
			writer.println("root_path=configuration");

			writer.println("jdbc_server_port=9157");

			writer.println("ignore_case_for_identifiers=enabled");
			writer.println("socket_polling_frequency=3");

			writer.println("#database_services=mypackage.MyService");
			writer.println("#function_factories=mypackage.MyFunctionFactory");
			writer.println("regex_library=gnu.regexp");

			writer.println("data_cache_size=41943040");
			writer.println("max_cache_entry_size=8192");

			writer.println("lookup_comparison_list=disabled");
			writer.println("lookup_comparison_cache_size=2097152");
			writer.println("index_cache_size=20971520");

			writer.println("maximum_worker_threads=4");
			writer.println("soft_index_storage=disabled");

			writer.println("dont_synch_filesystem=enabled");

			writer.println("#transaction_error_on_dirty_select=disabled");

			if (readonly)
				writer.println("read_only=enabled");
			else
				writer.println("#read_only=enabled");

			writer.println("debug_log_file=debug.log");
			if (readonly)
				writer.println("debug_level=2000");
			else
				writer.println("debug_level=20");
			writer.println("table_lock_check=disabled");
		}
	}

	/**
	 * Both configuration files are written before the existence check, and the database is then
	 * built from the writable one. The session that creation returns is closed at once, so the
	 * caller connects later through the returned URL.
	 */
	private JDBCConnectionProperties createDatabaseEmbedded(Path mckoiConfFile, String adminUser, String adminPassword) throws IOException
	{
		createDatabaseConfFile(mckoiConfFile, false);
		Path mckoiConfFile_fileName = mckoiConfFile.getFileName();
		if (mckoiConfFile_fileName == null)
			throw new IOException("Cannot extract filename from [" + mckoiConfFile +"]");
		String confFileName = mckoiConfFile_fileName.toString();
		// The read-only file name is lowercased, then ".conf" becomes "_ro.conf", e.g. "App.conf"
		// gives the sibling "app_ro.conf".
		Path mckoiConfFileRo = mckoiConfFile.resolveSibling(confFileName.toLowerCase(Locale.ROOT).replace(".conf", "_ro.conf"));
		createDatabaseConfFile(mckoiConfFileRo, true);

	    // The configuration is built on the absolute parent folder of the .conf file; a path with
	    // no parent cannot be used and stops creation.
	    Path mckoiConfFile_parent = mckoiConfFile.toAbsolutePath().getParent();
		if (mckoiConfFile_parent == null) throw new IOException("Cannot determine parent directory of [" + mckoiConfFile +"]");
	    DefaultDBConfig config = new DefaultDBConfig(mckoiConfFile_parent.toFile());
	    config.loadFromFile(mckoiConfFile.toFile());
	    // The three location keys are set again on the loaded configuration with the same values
	    // createDatabaseConfFile wrote.
	    config.setValue("database_path", "./data");
		config.setValue("log_path", "./log");
		config.setValue("root_path", "configuration");
	
	    DBController control = DBController.getDefault();
	    // An existing database is never overwritten; the call fails with IOException.
	    if (control.databaseExists(config))
	    {
	      throw new IOException("Database already exists");
	    }

	    // This will create the database,
	    DBSystem session = control.createDatabase(config, adminUser, adminPassword);
	    // We don't keep session opened
	    session.close();

		JDBCConnectionProperties result = new JDBCConnectionProperties();
		result.setProperty("label", "McKoi++");
		// The URL is getUrlPrefix() followed by the absolute path of the writable configuration
		// file.
		result.setProperty("url", getUrlPrefix() + mckoiConfFile.toAbsolutePath());
		result.setProperty("user", adminUser);
		result.setProperty("password", adminPassword);
		return result;
	}

	@Override
	public void createTable(DBConnection connection, String tableName, DatabasePolicy.Column[] columns, String[] constraints) throws SQLException
	{
		// Foreign key constraints are left out of the table definition
		List<String> constraintsList = new ArrayList<>();
		// The filter is a case-sensitive substring test, so only constraint texts containing
		// "FOREIGN KEY" in upper case are dropped.
		for (int i = 0; i < constraints.length; i++)
		{
			if (constraints[i].indexOf("FOREIGN KEY") < 0)
				constraintsList.add(constraints[i]);
		}
		String[] constraints2 = constraintsList.toArray(new String [0]);
		StringBuilder sb = new StringBuilder();
		// With IF NOT EXISTS an existing table is left unchanged and no error is raised.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (\n");
		for (int i = 0; i < columns.length; i++)
		{
			DatabasePolicy.Column col = columns[i];
			// getDatabaseType throws for unsupported types or missing precision, which stops the
			// build before any SQL is sent.
			sb.append("  ").append(col.getName()).append(' ').append(getDatabaseType(col.getSqlType()));
			// A column gets a trailing comma when a kept constraint follows it.
			if (constraints2.length > 0 || (constraints2.length == 0 && i < columns.length - 1))
				sb.append(',');
			sb.append('\n');
		}
		for (int i = 0; i < constraints2.length; i++)
		{
			sb.append("  ").append(constraints2[i]);
			if (i < constraints2.length - 1)
				sb.append(',');
			sb.append('\n');
		}
		sb.append(')');
		connection.safeExecuteUpdate(sb.toString());
	}

	@Override
	public void createUser(DBConnection connection, String userName, String userPassword) throws SQLException
	{
		connection.safeExecuteUpdate("CREATE USER " + userName + " SET PASSWORD '" + userPassword + "'");
	}

	@Override
	public boolean databaseExists(String jdbcUrl) throws IOException, SQLException
	{
		try {
			Path confFile = extractDatabaseConfFilePathFromJdbcUrl(jdbcUrl);
			return databaseExistsEmbedded(confFile);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Cannot determine if database exists", e);
		}
	}

	/**
	 * Returns false without asking the library when the .conf file is missing or its absolute path
	 * has no parent. Unlike creation, the location keys come only from the file.
	 */
	private boolean databaseExistsEmbedded(Path mckoiConfFile) throws IOException
	{
		if (!Files.exists(mckoiConfFile))
			return false;
		Path mckoiFolder = mckoiConfFile.toAbsolutePath().getParent();
		if (mckoiFolder == null)
			return false;
		// Get the configuration object from the path and .conf file name.
	    DefaultDBConfig config = new DefaultDBConfig(mckoiFolder.toFile());
	    config.loadFromFile(mckoiConfFile.toFile());
	
	    DBController control = DBController.getDefault();
	    if (!control.databaseExists(config))
	      return false;
	    return true;
	}

	@Override
	public void deleteTable(DBConnection connection, String tableName) throws SQLException
	{
		SQL92Policy.deleteTable(connection, tableName);
	}

	/**
	 * Accepts only protocol "mckoi" with subprotocol "local" and returns the path of the .conf
	 * file; any mismatch throws IllegalArgumentException, which callers convert or turn into null.
	 */
	private Path extractDatabaseConfFilePathFromJdbcUrl(String jdbcUrl)
	{
		JDBCUrlParser.Result r = JDBCUrlParser.parseAmpersandForm(jdbcUrl);
		if (!"mckoi".equals(r.getProtocol()))
			throw new IllegalArgumentException("Unexpected protocol in JDBC URL [" + jdbcUrl + "]");
		if (!"local".equals(r.getSubprotocol()))
			throw new IllegalArgumentException("Unexpected subprotocol in JDBC URL [" + jdbcUrl + "]");
		// The path must start with "//" and end in ".conf", optionally followed by one "/segment"
		// without further slashes; e.g. "//db/app.conf/x" and "//db/app.conf" both give
		// "db/app.conf".
		Pattern pat = Pattern.compile("//(.+\\.conf)(?:(/[^/]+)|)");
		Matcher mat = pat.matcher(r.getPath());
		if (mat.matches())
		{
			String confLocation = mat.group(1);
			return Paths.get(confLocation);
		}
		else
			throw new IllegalArgumentException("Cannot parse path part of JDBC URL [" + jdbcUrl + "]");
	}

	@Override
	public String getDatabaseType(SQLType sqlType) throws SQLException
	{
        Integer precision = sqlType.getPrecision();
		// NUMERIC is picked by precision: 0 gives DECIMAL, 1–2 TINYINT, 3–4 SMALLINT, 5–9 INTEGER
		// and 10 or more DECIMAL, e.g. precision 7 gives INTEGER. CHAR and VARCHAR need a
		// precision, and any type not listed throws.
		switch (sqlType.getSqlType())
		{
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.INTEGER:
			return "INTEGER";
		case Types.TINYINT:
			return "TINYINT";
		case Types.BIT:
			return "BIT";
		case Types.CHAR:
			if (precision == null)
				throw new SQLException("Provide a precision for CHAR");
			return "CHAR(" + precision + ")";
		case Types.VARCHAR:
			if (precision == null )
				throw new SQLException("Provide a precision for VARCHAR");
			return "VARCHAR(" + precision + ")";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.NUMERIC:
			if (precision == null )
				throw new SQLException("Provide a precision for NUMERIC");
			if (precision == 0)
				return "DECIMAL";
			if (precision <= 2)
				return "TINYINT";
			if (precision <= 4)
				return "SMALLINT";
			if (precision <= 9)
				return "INTEGER";
			return "DECIMAL";
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.FLOAT:
			return "FLOAT";
		case Types.DOUBLE:
			return "DOUBLE";
		
		default:
			throw	new SQLException("Unexpected sql type : " + sqlType);
		}
	}

	@Override
	public String getDriverClassName()
	{
		return "com.mckoi.JDBCDriver";
	}

	@Override
	public Path getLogDirectory(String jdbcUrl)
	{
		// The log directory is the folder holding the .conf file; a URL that cannot be parsed
		// gives null.
		try {
			Path confFile = extractDatabaseConfFilePathFromJdbcUrl(jdbcUrl);
			return confFile.toAbsolutePath().getParent();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public String getPolicyName()
	{
		return "Mckoi";
	}

	@Override
	public String getDatabaseProductName()
	{
		return "Mckoi SQL Database";
	}

	@Override
	public String getUrlPrefix()
	{
		return "jdbc:mckoi:local://";
	}

	@Override
	public int getTransactionIsolationForImport()
	{
		return Connection.TRANSACTION_SERIALIZABLE;
	}

	@Override
	public void initSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException
	{
		// UNIQUEKEY finds the native key generator of a table only once the table is committed
		Connection conn = connection.takeConnection();
		try {
			// The commit runs on a borrowed connection, which the finally block hands back even if
			// the commit fails.
			conn.commit();
		} finally {
			connection.releaseConnection(conn);
		}
	}

	@Override
	public void resetSequenceForTable(DBConnection connection, String tableName, String columnName) throws SQLException
	{
	}

	@Override
	public int nextvalForTable(Connection jdbcConnection, String tableName, String columnName) throws SQLException
	{
		try (Statement st = jdbcConnection.createStatement()) {
			// The table name goes inside single quotes to UNIQUEKEY and the first column is read
			// as an int. An empty result throws, and the caller keeps ownership of the connection.
			try (ResultSet rs = st.executeQuery("SELECT UNIQUEKEY('" + tableName + "')")) {
				if (!rs.next())
					throw new SQLException("Can't get UNIQUEKEY for table " + tableName);
				return rs.getInt(1);
			}
		}
	}

	@Override
	public void shutdown(DBConnection connection) throws SQLException
	{
		System.out.println("SHUTDOWN");
		connection.safeExecuteUpdate("SHUTDOWN");
	}

	@Override
	public boolean tableExist(DBConnection connection, String tableName) throws SQLException
	{
		// Existence is an exact match on TABLE_NAME in the SYS_JDBC.Tables system view.
		return connection.safeExecuteExistsQuery("SYS_JDBC.Tables", "TABLE_NAME = '" + tableName + "'");
	}

	@Override
	public boolean userExist(DBConnection connection, String userName) throws SQLException
	{
		// A user exists when the SYS_INFO.sUSRUserPriv view has a row with that UserName.
		return connection.safeExecuteExistsQuery("SYS_INFO.sUSRUserPriv", "UserName = '" + userName + "'");
	}

	@Override
	public String quoteColumnName(String columnName)
	{
		return SQL92Policy.quoteColumnName(columnName);
	}

	@Override
	public String quoteTableName(String tableName)
	{
		// Table names use the same quoting helper as column names.
		return SQL92Policy.quoteColumnName(tableName);
	}

	@Override
	public void setClob(Connection jdbcConnection, String tableName, String columnName,
			Object[][] whereColumns, String longString) throws SQLException
	{
		SQL92Policy.setClobAsString(jdbcConnection, tableName, columnName, whereColumns, longString);
	}

	@Override
	public void accept(DatabasePolicyVisitor visitor)
	{
		visitor.visitMckoi();
	}

	@Override
	public void dropIndex(DBConnection connection, String tableName, String indexName) throws SQLException
	{
		SQL92Policy.dropIndex(connection, tableName, indexName);
	}

	@Override
	public String paginationProlog()
	{
		// Pagination is not supported: the prolog and the epilog both throw
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("pagination");
	}

	@Override
	public String paginationEpilog(int offset, int pageSize)
	{
		throw new UnsupportedOperationException("pagination");
	}
}
