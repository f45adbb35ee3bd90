/*
 * Lists GENDF libraries and files and removes GENDF data from the local base at three scopes: one
 * library by name, a set of file entries, or every GENDF table. Library and file deletions run on
 * one taken connection and commit once, after all their statements. They walk the tables
 * child-first (locations, then sections, then the rows left unreferenced), so each subquery still
 * finds the rows it joins through. File deletions go by batches of BATCH_SIZE keys, and then
 * materials and libraries left empty are pruned.
 */
package org.brametro.janis.database.local.gendf;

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
 * Manages the GENDF libraries and files of a local base: listing, deleting, checking.
 */
public class GENDFFileManager extends LocalFileManager
{
	private static final Logger logger = Logger.getLogger(GENDFFileManager.class);

	public GENDFFileManager(LocalDatabaseLevel parentBase)
	{
		super("GENDF", parentBase);
	}

	@Override
	public List<String> getLibrariesList() throws LocalBaseException
	{
		// Sorted by name, unlike the unordered set from GENDFDatatype.
		return getLibrariesListImpl("SELECT lib_name FROM gendf_libraries ORDER BY lib_name");
	}

	/**
	 * Deletes the sections of the library and their locations, then the materials, files and
	 * library left without rows; everything is committed at once.
	 */
	@Override
	public void deleteLibrary(String libraryName) throws LocalBaseException
	{
		logger.debug("Delete GENDF library [" + libraryName + "]");
		Connection conn = null;
		try
		{
			conn = connection.takeConnection();
			// Subquery for the section keys of the library. It is reused as text in the two first
			// deletes, and each use binds libraryName once, which matches the one-element
			// parameter array.
			String secKeys = "SELECT s.sec_key FROM gendf_sections s INNER JOIN gendf_materials m ON m.mat_key=s.mat_key "
					+ "INNER JOIN gendf_libraries l ON l.lib_key=m.lib_key WHERE l.lib_name=?";
			// Locations go first because they are found through the sections; deleting the
			// sections first would leave these locations out of reach of the subquery.
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_locations WHERE sec_key IN (" + secKeys + ")",
					new Object[] {libraryName});
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_sections WHERE sec_key IN (" + secKeys + ")",
					new Object[] {libraryName});
			// Materials come after the sections, since the section subquery joins through
			// gendf_materials.
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_materials WHERE lib_key IN "
					+ "(SELECT lib_key FROM gendf_libraries WHERE lib_name=?)", new Object[] {libraryName});
			// File pruning is not limited to this library: any file with no location left is
			// removed.
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_files f WHERE NOT EXISTS "
					+ "(SELECT 1 FROM gendf_locations t WHERE t.file_key=f.file_key)");
			// The library row goes last, because the material delete above finds its lib_key by
			// name.
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_libraries WHERE lib_name=?", new Object[] {libraryName});
			// One commit covers all five deletes.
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

	@Override
	public List<LocalFileEntry> getFilesList() throws LocalBaseException
	{
		return getFilesList("gendf_files");
	}

	@Override
	public void deleteFile(LocalFileEntry fe) throws LocalBaseException
	{
		deleteFiles(Collections.singleton(fe));
	}

	/**
	 * Deletes the sections and locations of the files, by batches of file keys, then the files,
	 * and the materials and libraries left without section.
	 */
	@Override
	public void deleteFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException
	{
		logger.debug("Delete " + fileEntries.size() + " GENDF file entry(ies)");
		Connection conn = null;
		try
		{
			conn = connection.takeConnection();
			StringBuilder sbIn = new StringBuilder();
			int i = 0;
			for (LocalFileEntry fe : fileEntries)
			{
				i++;
				// A comma is added only when the builder already holds a key, so each batch
				// restarts cleanly after setLength(0).
				sbIn.append(sbIn.length() > 0 ? "," : "");
				sbIn.append(fe.getFileKey());
				// Flush every BATCH_SIZE keys. For example, with 2*BATCH_SIZE+1 entries there are
				// two full batches here, and one key is left for the call after the loop.
				if (i % BATCH_SIZE == 0)
				{
					deleteFilesBatch(conn, sbIn.toString());
					sbIn.setLength(0);
				}
			}
			// Sends the remaining keys as a last batch. With an empty set the builder stays empty,
			// so no IN () is ever sent.
			if (sbIn.length() > 0)
			{
				deleteFilesBatch(conn, sbIn.toString());
			}
			// Runs once, after all batches. First it removes materials with no section left
			// anywhere, then libraries with no material; in the other order, a library would not
			// yet look empty.
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_materials m WHERE NOT EXISTS "
					+ "(SELECT 1 FROM gendf_sections s WHERE s.mat_key=m.mat_key)");
			DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_libraries l WHERE NOT EXISTS "
					+ "(SELECT 1 FROM gendf_materials m WHERE m.lib_key=l.lib_key)");
			// All batches and both prunes are committed together.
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
	 * @param strIn file keys (integers read from the base) separated by commas
	 */
	private void deleteFilesBatch(Connection conn, String strIn) throws SQLException
	{
		logger.debug("DELETE : " + strIn);
		// Sections first, found through the locations of these files; deleting the locations first
		// would lose that link.
		DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_sections WHERE sec_key IN "
				+ "(SELECT sec_key FROM gendf_locations WHERE file_key IN (" + strIn + "))");
		DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_locations WHERE file_key IN (" + strIn + ")");
		// Files last, once nothing in gendf_locations points to them.
		DBConnection.safeExecuteUpdate(conn, "DELETE FROM gendf_files WHERE file_key IN (" + strIn + ")");
	}

	@Override
	public void clearTables() throws LocalBaseException
	{
		logger.debug("Clear GENDF tables");
		Connection conn = null;
		try
		{
			conn = connection.takeConnection();
			DatabasePolicy policy = connection.getPolicy();
			GENDFSchema schema = new GENDFSchema(connection);
			// Constraints are switched off so the five tables can be truncated in this order, and
			// switched back on after the sequence resets.
			schema.toggleConstraints(false);
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE gendf_locations");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE gendf_sections");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE gendf_files");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE gendf_materials");
			DBConnection.safeExecuteUpdate(conn, "TRUNCATE TABLE gendf_libraries");
			// The key sequences of the four keyed tables are restarted, so new rows are numbered
			// from the start again.
			policy.resetSequenceForTable(connection, "gendf_files", "file_key");
			policy.resetSequenceForTable(connection, "gendf_libraries", "lib_key");
			policy.resetSequenceForTable(connection, "gendf_materials", "mat_key");
			policy.resetSequenceForTable(connection, "gendf_sections", "sec_key");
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
	protected long getFileExpectedLength(LocalFileEntry fileEntry) throws LocalBaseException
	{
		// The expected length comes from the gendf_locations rows of this file key.
		return getFileExpectedLength("gendf_locations", fileEntry.getFileKey());
	}
}
