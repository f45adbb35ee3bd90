package org.brametro.janis.database.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.janis.format.packed.PackedPath;
import org.brametro.jdbc.DBConnection;
import org.brametro.jdbc.DBConnectionProperties;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Connection to the database of a local base, with the root path of the files it was imported
 * from: the data are read again from those files, at the locations the base stores.
 */
public class LocalConnection extends DBConnection {
	private final DBConnectionProperties dbConnectionProperties;
	private final File rootPath;

	public LocalConnection(DBConnectionProperties dbConnectionProperties, File rootPath) throws SQLException {
		super(dbConnectionProperties);
		this.dbConnectionProperties = dbConnectionProperties;
		this.rootPath = rootPath;
	}

	/**
	 * Opens a new connection to the database of a local base.
	 */
	public static LocalConnection open(AbstractLocalBaseId id) throws BaseException {
		try {
			return new LocalConnection(id.getDBConnectionProperties(), id.getRootPath());
		} catch (SQLException e) {
			throw new LocalBaseException("Cannot connect to base [" + id.getLabel() + "]", e);
		}
	}

	/**
	 * @return the folder of the import logs: the log folder of the database, or else the root path
	 */
	public File getLogDirectory() {
		if (dbConnectionProperties instanceof JDBCConnectionProperties) {
			// Only JDBC properties can name a log folder; a null from the policy falls back to the
			// root path.
			Path logPath = getPolicy().getLogDirectory(((JDBCConnectionProperties) dbConnectionProperties).getJdbcURL());
			if (logPath != null) {
				return logPath.toFile();
			}
		}
		return rootPath;
	}

	/**
	 * @return the folder the file names of the base are relative to
	 */
	public File getRootPath() {
		return rootPath;
	}

	/**
	 * Opens the bytes of a record, as the base locates it.
	 * 
	 * @param fileName
	 *            path of the file, relative to the root path (or absolute)
	 * @param zipEntry
	 *            entry of the ZIP file holding the record, or null
	 * @param packedPath
	 *            for a packed (jpk) file, the entry of the record; the whole unpacked entry is the
	 *            record, so offset and length are not used then
	 * @param offset
	 *            offset of the record in the file (or entry, or uncompressed gzip file)
	 * @param length
	 *            length of the record
	 * @return a stream of the record; closing it closes the file
	 * @exception LocalBaseException
	 *                if the file cannot be read
	 */
	public InputStream openStream(String fileName, String zipEntry, PackedPath packedPath, long offset, long length)
			throws LocalBaseException {
		try {
			return openStreamImpl(fileName, zipEntry, packedPath, offset, length);
		} catch (IOException e) {
			throw new LocalBaseException("Cannot open [" + fileName + (zipEntry != null ? "[" + zipEntry + "]" : "")
					+ "] at " + offset, e);
		}
	}

	private InputStream openStreamImpl(String fileName, String zipEntry, PackedPath packedPath, long offset,
			long length) throws IOException {
		// Absolute names are used as they are; relative ones are resolved against the root path
		// and normalized.
		File file = new File(fileName).isAbsolute() ? new File(fileName)
				: new File(rootPath, fileName).toPath().normalize().toFile();
		// A packed path is used only when the name has the packed extension; otherwise the record
		// is read as a ZIP entry, gzip or plain file.
		if (packedPath != null && fileName.toLowerCase().endsWith("." + PackedFile.EXTENSION)) {
			return openPackedEntry(new PackedFile(file), packedPath);
		}
		InputStream in;
		if (zipEntry != null) {
			// The ZipFile stays open as long as the returned stream and is closed with it.
			final ZipFile zipFile = new ZipFile(file);
			ZipEntry entry = zipFile.getEntry(zipEntry);
			if (entry == null) {
				// Closed here because no stream will own it.
				zipFile.close();
				throw new IOException("Entry [" + zipEntry + "] not found in " + file);
			}
			in = new FilterInputStream(zipFile.getInputStream(entry)) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						zipFile.close();
					}
				}
			};
		} else if (fileName.toLowerCase().endsWith(".gz")) {
			in = new GZIPInputStream(new FileInputStream(file));
		} else {
			in = new FileInputStream(file);
		}
		try {
			skipFully(in, offset);
		} catch (IOException e) {
			// The stream is closed on failure so that the file is not left open.
			in.close();
			throw e;
		}
		return new BoundedInputStream(in, length);
	}

	/**
	 * Skips exactly n bytes, or fails if the stream ends first.
	 */
	private static void skipFully(InputStream in, long n) throws IOException {
		long remaining = n;
		while (remaining > 0) {
			long skipped = in.skip(remaining);
			// skip may return 0 without being at the end, so one byte is read to tell a stall from
			// the end of the stream.
			if (skipped <= 0) {
				if (in.read() < 0) {
					throw new IOException("Offset " + n + " beyond the end of the file");
				}
				skipped = 1;
			}
			remaining -= skipped;
		}
	}

	/**
	 * The parts are searched in order and the first one holding the entry is used. Parts without
	 * it are closed at once. The stream is not bounded, because the whole unpacked entry is the
	 * record.
	 */
	private static InputStream openPackedEntry(PackedFile packedFile, PackedPath packedPath) throws IOException {
		String entryName = packedPath.pathToZipEntry();
		for (File part : packedFile.getParts()) {
			final ZipFile zipFile = new ZipFile(part);
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry == null) {
				zipFile.close();
				continue;
			}
			InputStream unpacked = packedPath.createUnpackInputStream(zipFile.getInputStream(entry));
			return new FilterInputStream(unpacked) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						zipFile.close();
					}
				}
			};
		}
		throw new IOException("Entry [" + entryName + "] not found in " + packedFile);
	}

	/**
	 * Reads no more than a given number of bytes of another stream.
	 */
	private static class BoundedInputStream extends FilterInputStream {
		private long remaining;

		BoundedInputStream(InputStream in, long length) {
			super(in);
			this.remaining = length;
		}

		@Override
		public int read() throws IOException {
			// A length of 0 or less gives an empty stream.
			if (remaining <= 0) {
				return -1;
			}
			int b = super.read();
			if (b >= 0) {
				remaining--;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (remaining <= 0) {
				return -1;
			}
			// Never asks for more than the remaining bytes, e.g. 100 left and a 4096 buffer reads
			// at most 100.
			int n = super.read(b, off, (int) Math.min(len, remaining));
			if (n > 0) {
				remaining -= n;
			}
			return n;
		}

		@Override
		public long skip(long n) throws IOException {
			long skipped = super.skip(Math.min(n, remaining));
			remaining -= skipped;
			return skipped;
		}

		@Override
		public int available() throws IOException {
			return (int) Math.min(super.available(), remaining);
		}

		@Override
		public boolean markSupported() {
			// Marks are refused because a reset would not restore the remaining count.
			return false;
		}
	}
}
