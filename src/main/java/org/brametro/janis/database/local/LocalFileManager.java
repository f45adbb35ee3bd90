package org.brametro.janis.database.local;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.endf.PackedENDFInputStream;
import org.brametro.tools.FileToolbox;

/**
 * Abstract manager for physical files of a format.
 * 
 */
public abstract class LocalFileManager {

	/**
	 * Rows per batch for subclasses writing in bulk.
	 */
	protected static final int BATCH_SIZE = 1000;

	private final String label;
	/**
	 * Taken from the parent level at construction; later changes of the parent connection are not
	 * seen.
	 */
	protected LocalConnection connection;

	/**
	 * Constructor
	 * 
	 * @param label
	 *            the label of the manager. It is used as a label for actions whose names are the
	 *            same.
	 * @param parentBase
	 *            the parent database level
	 */
	public LocalFileManager(String label, LocalDatabaseLevel parentBase) {
		this.label = label;
		this.connection = parentBase.getConnection();
	}

	/**
	 * @return the label of the manager. It is used as a label for actions whose names are the
	 *         same.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the root path of the base
	 */
	public File getBaseRootPath() {
		return connection.getRootPath();
	}

	/**
	 * @return the list of available actions
	 */
	public List<String> getActions() {
		// No actions by default; subclasses that add some should also handle them in execute().
		return new ArrayList<String>();
	}

	/**
	 * execute an action by its label
	 * 
	 * @param actionLabel
	 *            the label of the action
	 * @throws LocalBaseException
	 */
	@SuppressWarnings("static-method")
	public void execute(String actionLabel) throws LocalBaseException {
	}

	/**
	 * @return the list of all present libraries IDS
	 */
	public abstract List<String> getLibrariesList() throws LocalBaseException;

	/**
	 * delete a library in database
	 */
	public abstract void deleteLibrary(String libraryName) throws LocalBaseException;

	/**
	 * implementation of {@link #getLibrariesList()} using a SQL query whose first column holds
	 * the libraries IDS.
	 * 
	 * @param sql
	 *            the SQL query whose first column is the libraries IDS.
	 * @return the list of libraries IDS
	 * @throws LocalBaseException
	 */
	protected List<String> getLibrariesListImpl(String sql) throws LocalBaseException {
		List<String> result = new ArrayList<>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
	
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				String libName = rs.getString(1);
				result.add(libName);
			}
	
			return result;
	
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		} finally {
			// Closes the result set and statement and returns the connection to the pool on
			// success as on failure.
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * @return the list of all entry of files table of the database
	 */
	public abstract List<LocalFileEntry> getFilesList() throws LocalBaseException;

	/**
	 * implementation of {@link #getFilesList()} in case the database as a table
	 * 'tableName' with the standard columns 'file_key', 'file_name' and 'zip_entry'.
	 * 
	 * @return the list of all entry of files table of the database
	 */
	protected List<LocalFileEntry> getFilesList(String tableName) throws LocalBaseException {
		// The table name is concatenated into the SQL, so it must be a plain table name.
		String sql = "SELECT file_key, file_name, zip_entry FROM " + tableName;

		List<LocalFileEntry> result = new ArrayList<>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
	
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				// The counter follows the SELECT column order; reordering the query needs
				// reordering these reads.
				int i = 1;
				int fileKey = rs.getInt(i++);
				String fileName = rs.getString(i++);
				String zipEntry = rs.getString(i++);
				LocalFileEntry fe = new LocalFileEntry(fileKey, fileName, zipEntry);
				result.add(fe);
			}
	
			return result;
	
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Delete a file content in database as well as its entry in files table and ensure base
	 * cleaning.
	 * 
	 * @param fileEntry
	 *            the file entry in database.
	 * @throws LocalBaseException
	 */
	public abstract void deleteFile(LocalFileEntry fileEntry) throws LocalBaseException;

	/**
	 * Delete files content in database as well as their entries in files table and ensure base
	 * cleaning.
	 * 
	 * @param fileEntries
	 *            the file entries in database.
	 * @throws LocalBaseException
	 */
	public abstract void deleteFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException;

	/**
	 * clear all tables of the database managed by the file manager
	 * 
	 * @throws LocalBaseException
	 */
	public abstract void clearTables() throws LocalBaseException;

	/**
	 * check a set of files with {@link #checkFile(LocalFileEntry)}.
	 * 
	 * @param fileEntries
	 *            the set of file entries to be checked
	 * @return the number of failed files
	 * @throws LocalBaseException
	 */
	public int checkFiles(Set<LocalFileEntry> fileEntries) throws LocalBaseException {
		int nbFailed = 0;
		for (LocalFileEntry fe : fileEntries) {
			if (!checkFile(fe)) {
				nbFailed++;
			}
		}
		return nbFailed;
	}

	/**
	 * check that a file exists, is readable and is not shorter than expected.
	 * 
	 * @param fe
	 *            the file entry to be checked
	 * @return false if there is a problem
	 * @throws LocalBaseException
	 */
	public boolean checkFile(LocalFileEntry fe) throws LocalBaseException {
		String relPath = fe.getFileRelPath();
		File path = new File(relPath).isAbsolute() ? new File(relPath) : new File(getBaseRootPath(), relPath);
		if (!path.exists()) {
			System.err.println(path + " doesn't exist");
			return false;
		}
		if (!path.canRead()) {
			System.err.println(path + " can't read");
			return false;
		}
	
		String extension = FileToolbox.getFileExtension(path);
		long fileLength = 0;
		// A file with a zip entry is measured by that entry's uncompressed size, a jpk file by
		// fully reading its decoded stream, any other by its length on disk.
		if (fe.getZipEntry() != null) {
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(path);
				ZipEntry zipEntry = zipFile.getEntry(fe.getZipEntry());
				if (zipEntry == null) {
					System.err.println(fe.getZipEntry() + " does not exist");
					return false;
				}
				// getSize returns -1 when the size is unknown, which falls into the "cannot check"
				// branch below.
				fileLength = zipEntry.getSize();
			} catch (ZipException e) {
				throw new LocalBaseException(e);
			} catch (IOException e) {
				throw new LocalBaseException(e);
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						throw new LocalBaseException(e);
					}
				}
			}
		} else if ("jpk".equalsIgnoreCase(extension)) {
			PackedENDFInputStream is = null;
			try {
				PackedFile packedFile = new PackedFile(path);
				is = new PackedENDFInputStream(packedFile);
				byte[] buffer = new byte[65535];
				int r;
				// The whole decoded content is read just to count it, so the cost grows with the
				// unpacked size.
				while ((r = is.read(buffer)) >= 0) {
					fileLength += r;
				}
	
			} catch (ZipException e) {
				throw new LocalBaseException(e);
			} catch (IOException e) {
				throw new LocalBaseException(e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						throw new LocalBaseException(e);
					}
				}
			}
		} else {
			fileLength = path.length();
		}
	
		// An unknown length is reported but the file still counts as passing.
		if (fileLength >= 0) {
			long expectedLength = getFileExpectedLength(fe);
			// A negative expected length, meaning it cannot be computed, can never exceed a known
			// length, so the file passes.
			if (fileLength < expectedLength) {
				System.err.println(path + " too short : expected at least " + expectedLength
						+ " bytes , file size : " + fileLength + " bytes");
				return false;
			}
		} else {
			System.err.println("Cannot check file " + path);
		}
	
		return true;
	}

	/**
	 * Compute the expected size for a file (maximum location of subfile in file). May return a
	 * negative value to indicate we can't compute it.
	 * 
	 * @param fileEntry
	 *            the file entry
	 * @return The expected size for a file
	 * @throws LocalBaseException
	 */
	protected abstract long getFileExpectedLength(LocalFileEntry fileEntry) throws LocalBaseException;

	/**
	 * compute the size a file (maximum location of subfile in file) in a database. implementation
	 * of {@link #getFileExpectedLength(LocalFileEntry)} when the database has a subfile table
	 * with the columns 'file_key', 'loc_offset' and 'loc_length'.
	 * 
	 * @param tableName
	 *            the name of the table
	 * @param fileKey
	 *            the key of the file
	 * @return the size a file
	 */
	protected long getFileExpectedLength(String tableName, int fileKey) throws LocalBaseException {
		long maxEnd;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();

	
			// The highest end of any subfile, e.g. offsets 0 and 800 with lengths 800 and 200 give
			// 1000 bytes.
			pst = conn.prepareStatement("SELECT MAX(loc_offset + loc_length) FROM " + tableName
					+ " WHERE file_key=?");
			pst.setInt(1, fileKey);
			rs = pst.executeQuery();
			rs.next();
			// With no rows MAX is NULL and getLong returns 0, so a file without subfiles is
			// expected to be at least 0 bytes.
			maxEnd = rs.getLong(1);
	
		} catch (SQLException e) {
			throw new LocalBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
		return maxEnd;
	}

}
