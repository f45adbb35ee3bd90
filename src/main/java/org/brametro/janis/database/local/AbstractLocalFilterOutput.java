/*
 * Shared base for outputs that write data into a local database over one JDBC connection, taken
 * from a LocalConnection in the constructor. Subclasses reuse prepared statements cached by their
 * SQL text and get new keys through the connection policy. commit() runs the subclass's
 * doCommitOperations() and then commits the JDBC connection. close() closes every cached statement
 * before handing the connection back, so the output is not usable after close().
 */
package org.brametro.janis.database.local;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.database.AbstractBaseFormatFilterOutput;
import org.brametro.janis.database.BaseException;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.tools.StringToolbox;

/**
 * Abstract common class to all local database filter output.
 * 
 */
public abstract class AbstractLocalFilterOutput extends AbstractBaseFormatFilterOutput {

	private static final Logger logger = Logger.getLogger(AbstractLocalFilterOutput.class);
	private final LocalConnection connection;
	protected final File logDirectory;
	/**
	 * Taken in the constructor and given back to the LocalConnection in close(); every cached
	 * statement is prepared on it.
	 */
	protected Connection jdbcConnection;
	/**
	 * Keyed by the exact SQL text, so two strings that differ only in spacing get separate
	 * statements.
	 */
	private final Map<String, ObjectPreparedStatement> preparedStatements;

	/**
	 * Constructor
	 * 
	 * @param connection
	 *            connection to database
	 * @param logDirectory
	 *            directory of the log files
	 */
	@SuppressWarnings("resource")
	public AbstractLocalFilterOutput(LocalConnection connection, File logDirectory) throws BaseException {
		this.connection = connection;
		this.logDirectory = logDirectory;
		try {
			jdbcConnection = connection.takeConnection();
		} catch (SQLException e) {
			throw new BaseException(e);
		}
		preparedStatements = new HashMap<String, ObjectPreparedStatement>();
	}

	@Override
	public final void close() throws BaseException {
		// Statements are closed first because they were prepared on jdbcConnection; a statement
		// that fails to close is only logged, so the release below still runs.
		closePreparedStatements();

		try {
			connection.releaseConnection(jdbcConnection);
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		}
	}

	@Override
	public final void commit() throws BaseException {
		// If the subclass step throws, jdbcConnection.commit() is not reached.
		doCommitOperations();
		try {
			jdbcConnection.commit();
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		}
	}

	/**
	 * do required operations before commit
	 * 
	 * @throws BaseException
	 */
	public abstract void doCommitOperations() throws BaseException;

	@Override
	public void rollback() throws BaseException {
		try {
			jdbcConnection.rollback();
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		}
	}

	@Override
	public File getLogPath() {
		return logDirectory;
	}

	/**
	 * @return the connection root path
	 */
	protected File getRootPath() {
		return connection.getRootPath();
	}

	protected ObjectPreparedStatement getOrCreatePreparedStatement(String sql) throws SQLException {
		ObjectPreparedStatement result;
		result = preparedStatements.get(sql);
		if (result == null) {
			// The parameter count is the number of '?' characters, e.g. "UPDATE t SET a=? WHERE
			// k=?" gives 2.
			int parametersNb = StringToolbox.count(sql, '?');
			result = new ObjectPreparedStatement(jdbcConnection.prepareStatement(sql), parametersNb);
			preparedStatements.put(sql, result);
		}
		return result;
	}

	/**
	 * close all prepared statements
	 */
	private void closePreparedStatements() {
		for (ObjectPreparedStatement pst : preparedStatements.values()) {
			try {
				pst.close();
				pst = null;
			} catch (SQLException e) {
				logger.error("closePreparedStatements", e);
			}
		}
	}

	protected int nextvalForTable(String tableName, String columnName) throws SQLException {
		return connection.getPolicy().nextvalForTable(jdbcConnection, tableName, columnName);
	}

}
