package org.brametro.janis.database.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.database.DatabaseLevel;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.jdbc.DBConnection;

/**
 * A level of a local base: it reads its children from the database of the base, through the
 * connection it takes from its parent.
 */
public abstract class LocalDatabaseLevel implements DatabaseLevel
{
	private static final Logger logger = Logger.getLogger(LocalDatabaseLevel.class);

	protected final JanisId id;

	/** The level above, null for the base */
	protected final LocalDatabaseLevel parent;

	/** Taken from the parent; the base sets its own */
	protected LocalConnection connection;

	protected LocalDatabaseLevel(JanisId id, LocalDatabaseLevel parent)
	{
		this.id = id;
		this.parent = parent;
		this.connection = parent != null ? parent.getConnection() : null;
	}

	public LocalConnection getConnection()
	{
		return connection;
	}

	@Override
	public JanisId getId()
	{
		return id;
	}

	@Override
	public AbsoluteRefs getRefs()
	{
		if (parent == null)
		{
			return new AbsoluteRefs((JanisConnectionId) id);
		}
		return new AbsoluteRefs(parent.getRefs(), id);
	}

	/**
	 * Closes the result set and the statement, then gives the JDBC connection back. Each step is
	 * done even if an earlier one fails; failures are only logged, so that the exception that
	 * ended the query is the one reported.
	 */
	public static void closeSQL(DBConnection connection, Connection conn, PreparedStatement pst, ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (SQLException e)
			{
				logger.error("Cannot close result set", e);
			}
		}
		if (pst != null)
		{
			try
			{
				pst.close();
			}
			catch (SQLException e)
			{
				logger.error("Cannot close statement", e);
			}
		}
		if (conn != null && connection != null)
		{
			try
			{
				connection.releaseConnection(conn);
			}
			catch (SQLException e)
			{
				logger.error("Cannot release connection", e);
			}
		}
	}

	@Override
	public String toString()
	{
		return String.valueOf(id);
	}
}
