package org.brametro.janis.database.local.nubase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalFileEntry;
import org.brametro.janis.database.local.LocalFileManager;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DatabasePolicy;

/**
 * Manages the NUBASE part of a local base. Its libraries are the NUBASE versions; the lines are
 * stored whole in the database, so no file is kept.
 */
public class NUBASEFileManager extends LocalFileManager
{
	private static final Logger logger = Logger.getLogger(NUBASEFileManager.class);

	public NUBASEFileManager(NUBASEBase parentBase)
	{
		super("NUBASE", parentBase);
	}

	@Override
	public List<String> getLibrariesList() throws LocalBaseException
	{
		// Sorted by name. Every row of nubase_versions is listed, with or without materials.
		return getLibrariesListImpl("SELECT version_name FROM nubase_versions ORDER BY version_name");
	}

	/**
	 * Deletes the lines of the version, then the version; both are committed at once.
	 */
	@Override
	public void deleteLibrary(String libraryName) throws LocalBaseException
	{
		logger.debug("Delete NUBASE version [" + libraryName + "]");
		Connection conn = null;
		try
		{
			conn = connection.takeConnection();
			// Materials are deleted first because their foreign key references nubase_versions. An
			// unknown name matches no rows, and the commit still runs.
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM nubase_materials WHERE version_key IN "
					+ "(SELECT version_key FROM nubase_versions WHERE version_name=?)", new Object[] {libraryName});
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM nubase_versions WHERE version_name=?",
					new Object[] {libraryName});
			conn.commit();
		}
		catch (SQLException e)
		{
			throw new LocalBaseException(e);
		}
		finally
		{
			LocalDatabaseLevel.closeSQL(connection, conn, null, null);
		}
	}

	/**
	 * NUBASE lines are stored in the database, not in files.
	 */
	@Override
	public List<LocalFileEntry> getFilesList() throws LocalBaseException
	{
		return Collections.emptyList();
	}

	@Override
	public void deleteFile(LocalFileEntry fe) throws LocalBaseException
	{
		// Any entry is refused, since getFilesList always returns an empty list.
		throw new LocalBaseException("No file [" + fe + "] in NUBASE : NUBASE keeps no file");
	}

	@Override
	public void deleteFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException
	{
		// An empty set is accepted and does nothing, which matches the empty files list.
		if (!fileEntries.isEmpty())
		{
			throw new LocalBaseException("No file in NUBASE : NUBASE keeps no file");
		}
	}

	/**
	 * Empties the NUBASE tables and resets their key sequences.
	 */
	@Override
	public void clearTables() throws LocalBaseException
	{
		logger.debug("Clear NUBASE tables");
		Connection conn = null;
		try
		{
			conn = connection.takeConnection();
			DatabasePolicy policy = connection.getPolicy();
			NUBASESchema schema = new NUBASESchema(connection);
			// The foreign key stays off while the tables are emptied. nubase_materials, which
			// references nubase_versions, is truncated first.
			schema.toggleConstraints(false);
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE nubase_materials");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE nubase_versions");
			policy.resetSequenceForTable(connection, "NUBASE_VERSIONS", "VERSION_KEY");
			schema.toggleConstraints(true);
		}
		catch (SQLException e)
		{
			throw new LocalBaseException(e);
		}
		finally
		{
			LocalDatabaseLevel.closeSQL(connection, conn, null, null);
		}
	}

	/**
	 * No file, so no length to check.
	 */
	@Override
	protected long getFileExpectedLength(LocalFileEntry fe) throws LocalBaseException
	{
		// -1 means there is no expected length.
		return -1;
	}
}
