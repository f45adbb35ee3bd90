/*
 * Lists, deletes and clears the CINDA files of a local base through the connection inherited from
 * LocalFileManager. A deletion removes the locations and then the file rows, in batches of keys.
 * It then removes the lines no location points to any more, rebuilds the lookup tables and commits
 * once. Clearing truncates the CINDA tables with the constraints off and resets the key sequences.
 * CINDA has no libraries: the list is empty and deleting one throws.
 */
package org.brametro.janis.database.local.cinda;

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
 * Manages the CINDA files of a local base: listing, deleting, checking. CINDA has no library.
 */
public class CINDAFileManager extends LocalFileManager
{
	private static final Logger logger = Logger.getLogger(CINDAFileManager.class);

	public CINDAFileManager(CINDABase parentBase)
	{
		super("CINDA", parentBase);
	}

	@Override
	public List<String> getLibrariesList() throws LocalBaseException
	{
		return Collections.emptyList();
	}

	@Override
	public void deleteLibrary(String libraryName) throws LocalBaseException
	{
		// getLibrariesList is always empty, so any name passed here is one this manager never
		// listed.
		throw new IllegalStateException("No library [" + libraryName + "] in CINDA");
	}

	@Override
	public List<LocalFileEntry> getFilesList() throws LocalBaseException
	{
		return getFilesList("cinda_files");
	}

	/**
	 * Deletes the locations of the files, then the files. Every line is stored with its location,
	 * so the lines of the files are then those left without location (see
	 * {@link #deleteLinesWithoutLocation(Connection)}).
	 */
	private static void deleteFilesBatch(Connection conn, String inStr) throws SQLException
	{
		// The locations go before the files. The lines they pointed to stay for
		// deleteLinesWithoutLocation, which runs after all batches.
		DBConnection.safeExecuteUpdate(conn, "DELETE FROM cinda_locations WHERE file_key IN (" + inStr + ")");
		DBConnection.safeExecuteUpdate(conn, "DELETE FROM cinda_files WHERE file_key IN (" + inStr + ")");
	}

	private static void deleteLinesWithoutLocation(Connection conn) throws SQLException
	{
		// A line that a kept file still locates keeps a location and is not deleted; only lines
		// left with no location go.
		DBConnection.safeExecuteUpdate(conn, "DELETE FROM cinda_lines l WHERE NOT EXISTS "
				+ "(SELECT 1 FROM cinda_locations c WHERE c.id = l.id)");
	}

	@Override
	public void deleteFile(LocalFileEntry fe) throws LocalBaseException
	{
		// Goes through the batch path, so one file also gets the orphan-line cleanup, the lookup
		// rebuild and the commit.
		deleteFiles(Collections.singleton(fe));
	}

	/**
	 * Deletes the files by batches of keys, rebuilds the lookup tables, and commits everything at
	 * once.
	 */
	@Override
	public void deleteFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException
	{
		logger.debug("Delete " + fileEntries.size() + " CINDA file entry(ies)");
		Connection conn = null;
		try
		{
			conn = connection.takeConnection();
			CINDASchema schema = new CINDASchema(connection);
			StringBuilder sbIn = new StringBuilder();
			int i = 0;
			for (LocalFileEntry fe : fileEntries)
			{
				// i counts the entries so the IN list is sent and emptied every BATCH_SIZE keys.
				// With BATCH_SIZE n and 2n+k entries (0<k<n), two batches are sent in the loop and
				// the last k keys after it.
				i++;
				// The builder is emptied after each batch, so a comma goes only before the second
				// and later keys of a batch.
				sbIn.append(sbIn.length() > 0 ? "," : "");
				sbIn.append(fe.getFileKey());
				if (i % BATCH_SIZE == 0)
				{
					deleteFilesBatch(conn, sbIn.toString());
					sbIn.setLength(0);
				}
			}
			// Empty when the set is empty or its size is a multiple of BATCH_SIZE, so no empty IN
			// () is ever sent.
			if (sbIn.length() > 0)
			{
				deleteFilesBatch(conn, sbIn.toString());
			}
			// Runs even for an empty set, so the cleanup, rebuild and commit happen in any case.
			deleteLinesWithoutLocation(conn);
			schema.rebuildLookupTables();
			// The commit comes only after the lookups are rebuilt, so the deletes and the rebuild
			// are committed together.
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
	 * Empties the CINDA tables (not the dictionaries) and resets their key sequences.
	 */
	@Override
	public void clearTables() throws LocalBaseException
	{
		logger.debug("Clear CINDA tables");
		Connection conn = null;
		try
		{
			conn = connection.takeConnection();
			DatabasePolicy policy = connection.getPolicy();
			CINDASchema schema = new CINDASchema(connection);
			// The constraints are off around the truncations and back on only at the end; if any
			// step throws, toggleConstraints(true) is not reached.
			schema.toggleConstraints(false);
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_locations");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_files");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lines");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lookups_materials");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lookups_reaction_ins");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lookups_reaction_outs");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lookups_quantities");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lookups_references");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lookups_institutes");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE cinda_lookups_worktypes");
			// The key sequences of lines and files restart, so the next import numbers its keys
			// from the start again.
			policy.resetSequenceForTable(connection, "CINDA_LINES", "ID");
			policy.resetSequenceForTable(connection, "CINDA_FILES", "FILE_KEY");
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

	@Override
	protected long getFileExpectedLength(LocalFileEntry fe) throws LocalBaseException
	{
		// A file's expected length comes from its locations, looked up by its file key.
		return getFileExpectedLength("cinda_locations", fe.getFileKey());
	}
}
