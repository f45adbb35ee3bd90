package org.brametro.janis.database.local.gendf;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.gendf.GENDF_Refs;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.tools.FileToolbox;

/**
 * Stores GENDF sections into the local database as rows in gendf_libraries, gendf_materials,
 * gendf_files, gendf_sections and gendf_locations, with in-memory key caches so each library,
 * material and file is looked up or inserted once per instance.
 */
public class GENDFFilterOutput extends AbstractLocalFilterOutput
{
	private static final Logger logger = Logger
			.getLogger(GENDFFilterOutput.class);

	private final GENDFSchema schemaCreator;

	private static class FileKeyCacheEntry
	{
		private final String file_name;
		private final String zip_entry;

		public FileKeyCacheEntry(String file_name, String zip_entry)
		{
			this.file_name = file_name;
			this.zip_entry = zip_entry;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof FileKeyCacheEntry))
				return false;
			FileKeyCacheEntry other = (FileKeyCacheEntry) o;
			// A null zip entry matches only another null entry; file_name must not be null.
			return file_name.equals(other.file_name)
					&& (zip_entry == null ? other.zip_entry == null : zip_entry
							.equals(other.zip_entry));
		}

		@Override
		public int hashCode()
		{
			// The zip entry adds nothing when null, so a plain file and its null-entry key hash
			// the same, which equals requires.
			int result = 27 * file_name.hashCode();
			if (zip_entry != null)
				result += zip_entry.hashCode();
			return result;
		}
	}

	/**
	 * Keys are the raw file name and zip entry, while the database stores them with backslashes
	 * turned into slashes, so two spellings of one path share a row but take separate cache
	 * entries.
	 */
	private final Map<FileKeyCacheEntry, Integer> fileKeyCache = new HashMap<FileKeyCacheEntry, Integer>();

	private static class SecKeyCacheEntry
	{
		private final int mat_key;
		private final int mf;
		private final int mt;

		public SecKeyCacheEntry(int mat_key, int mf, int mt)
		{
			this.mat_key = mat_key;
			this.mf = mf;
			this.mt = mt;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof SecKeyCacheEntry))
				return false;
			SecKeyCacheEntry other = (SecKeyCacheEntry) o;
			return mat_key == other.mat_key && mf == other.mf && mt == other.mt;
		}

		@Override
		public int hashCode()
		{
			return 27 * mat_key + 37 * mf + 47 * mt;
		}
	}

	/**
	 * Starts at -1 for all fields so the first section never matches and is always stored.
	 */
	private SecKeyCacheEntry previousSecKey = new SecKeyCacheEntry(-1, -1, -1);

	private static class MatKeyCacheEntry
	{
		private final int lib_key;
		private final int MAT;
		private final int Z;
		private final int A;
		private final int State;

		public MatKeyCacheEntry(int lib_key, int MAT, int Z, int A, int State)
		{
			this.lib_key = lib_key;
			this.MAT = MAT;
			this.Z = Z;
			this.A = A;
			this.State = State;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof MatKeyCacheEntry))
				return false;
			MatKeyCacheEntry other = (MatKeyCacheEntry) o;
			return lib_key == other.lib_key && MAT == other.MAT && Z == other.Z
					&& A == other.A && State == other.State;
		}

		@Override
		public int hashCode()
		{
			// All fields share the factor 17, so fields that trade values hash alike; equals still
			// tells them apart, so only spread suffers.
			return 17 * MAT + 17 * Z + 17 * A + 17 * State + 17 * lib_key;
		}
	}

	private final Map<MatKeyCacheEntry, Integer> matKeyCache = new HashMap<MatKeyCacheEntry, Integer>();

	private static class LibKeyCacheEntry
	{
		private final String NLIB_NVER;

		public LibKeyCacheEntry(String NLIB_NVER)
		{
			this.NLIB_NVER = NLIB_NVER;
		}

		@Override
		public int hashCode()
		{
			return NLIB_NVER.hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof LibKeyCacheEntry))
				return false;
			LibKeyCacheEntry other = (LibKeyCacheEntry) o;
			return NLIB_NVER.equals(other.NLIB_NVER);
		}
	}

	private final Map<LibKeyCacheEntry, Integer> libKeyCache = new HashMap<LibKeyCacheEntry, Integer>();

	/**
	 * Build an instance connected to the given local connection.
	 * 
	 * @param connection
	 *            the connection which will be used by this instance.
	 * @param logDirectory
	 *            the optional directory to write feedback logs (null allowed :
	 *            no log, only StdOut)
	 * @throws BaseException
	 */
	public GENDFFilterOutput(
			LocalConnection connection,
			File logDirectory) throws BaseException
	{
		super(connection, logDirectory);
		schemaCreator = new GENDFSchema(connection);

		// The schema is created at construction, so every later lookup and insert can assume the
		// tables exist.
		schemaCreator.createSchema();
	}

	/**
	 * No particular commit operation is required.
	 */
	@Override
	public void doCommitOperations() throws BaseException
	{
	}

	/**
	 * Only {@link GENDF_Refs} format references are accepted, any other kind
	 * is rejected.
	 */
	@Override
	public void putImpl(
			AbsoluteRefs refs,
			Data data,
			FormatRefs formatRefs,
			Location location) throws FormatFilterOutputException
	{
		logger.debug("format=[" + formatRefs + "] location=[" + location + "]");

		if (formatRefs instanceof GENDF_Refs)
			put(refs, data, (GENDF_Refs) formatRefs, location);
		else
			throw new FormatFilterOutputException("Can't handle "
					+ formatRefs.getClass());
	}

	/**
	 * Get the resource provider for GENDF dictionaries.
	 */
	@Override
	public ArcDicProvider getDicProvider()
	{
		return ArcDicResourceProvider.INSTANCE;
	}

	/**
	 * Check if the transmitted block of data is already in the database, and
	 * add it otherwise.
	 * 
	 * @param refs
	 *            the data location (library, material...)
	 * @param data
	 *            the data MF-MT
	 * @param gendfRefs
	 *            a GENDF reference, part of refs
	 * @param location
	 *            the original location of the data
	 * @throws FormatFilterOutputException
	 */
	private void put(
			AbsoluteRefs refs,
			Data data,
			GENDF_Refs gendfRefs,
			Location location) throws FormatFilterOutputException
	{
		// Check Z, A, state, MF, MT are known
		if (gendfRefs.getZ() == null)
			throw new FormatFilterOutputException("Z unknown");
		// Each check runs before its unboxing below, which would otherwise throw
		// NullPointerException. MAT and TEMP are not checked and unbox without a guard.
		if (gendfRefs.getA() == null)
			throw new FormatFilterOutputException("A unknown");
		if (gendfRefs.getState() == null)
			throw new FormatFilterOutputException("state unknown");
		if (gendfRefs.getMF() == null)
			throw new FormatFilterOutputException("MF unknown");
		if (gendfRefs.getMT() == null)
			throw new FormatFilterOutputException("MT unknown");

		String libraryName = refs.getDatasetId().getName();
		int MAT = gendfRefs.getMAT();
		int Z = gendfRefs.getZ();
		int A = gendfRefs.getA();
		int State = gendfRefs.getState();
		int MF = gendfRefs.getMF();
		int MT = gendfRefs.getMT();
		double TEMP = gendfRefs.getTEMP().doubleValue();

		if (location.getFile() == null)
			throw new FormatFilterOutputException(
					"Cannot store result in database : no filename");

		// The stored name is relative to the root path, so the database does not depend on where
		// the root sits.
		String file_name = FileToolbox.getRelativePath(getRootPath(), location
				.getFile());
		String zip_entry = location.getZipEntry() != null ? location
				.getZipEntry().getName() : null;
		long offset = location.getOffset();
		long length = location.getLength();

		try
		{
			// Retrieve the key for the library
			int lib_key = getLibKey(libraryName);

			// Retrieve the MAT key
			int mat_key = getMatKey(lib_key, MAT, Z, A, State);

			// Retrieve the file key (add it otherwise)
			int file_key = getFileKey(file_name, zip_entry);

			// Add the section unless it is the same as the previous one
			SecKeyCacheEntry secKey = new SecKeyCacheEntry(mat_key, MF, MT);
			// Only consecutive duplicates are skipped: the same mat_key, MF and MT arriving again
			// after a different section is inserted again. TEMP is not part of the key, so a
			// repeat at another temperature right after the first is dropped.
			if (!secKey.equals(previousSecKey))
			{
				// The section row must exist before its location, which refers to its sec_key.
				int sec_key = addSection(mat_key, MF, MT, TEMP);

				// Add the location of the data
				addLocation(sec_key, file_key, offset, length);
				// Updated only after both inserts succeed, so a failed insert leaves the previous
				// key in place and the section is tried again next time.
				previousSecKey = secKey;
			}

		} catch (SQLException e)
		{
			// SQL failures are wrapped so callers see only the format-output exception type.
			throw new FormatFilterOutputException(e);
		}
	}

	/**
	 * Get the lib_key in the gendf_libraries table, add it if not present.
	 */
	private int getLibKey(String NLIB_NVER) throws SQLException
	{
		LibKeyCacheEntry cacheKey = new LibKeyCacheEntry(NLIB_NVER);
		Integer cached = libKeyCache.get(cacheKey);
		if (cached != null)
			return cached;

		String sql = "SELECT lib_key FROM gendf_libraries WHERE lib_name=?";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setString(1, NLIB_NVER);
		ResultSet rs = null;
		try
		{
			rs = pst.executeQuery();
			boolean exist = rs.next();

			int lib_key;
			if (exist)
			{
				// lib_key exists for this library
				lib_key = rs.getInt(1);
				rs.close();
				rs = null;
			} else
			{
				// Unexisting library, add it
				rs.close();
				rs = null;
				// The result set is closed and nulled before the insert so the finally block does
				// not close it twice.
				lib_key = addLibrary(NLIB_NVER);
			}
			libKeyCache.put(cacheKey, lib_key);
			return lib_key;
		} finally
		{
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * Get the material key (mat_key) in the gendf_materials table for the
	 * corresponding lib_key x MAT x ZA.
	 * <p>
	 * If it is not present, it is added into the table.
	 * 
	 * @param lib_key
	 *            the library key
	 * @param MAT
	 *            the MAT-number
	 * @param Z
	 *            the Z (atomic number)
	 * @param A
	 *            the A (atomic mass)
	 * @param State
	 *            the state
	 * @return the mat_key
	 * @throws SQLException
	 */
	private int getMatKey(
			int lib_key,
			int MAT,
			int Z,
			int A,
			int State) throws SQLException
	{
		MatKeyCacheEntry cacheKey = new MatKeyCacheEntry(lib_key, MAT, Z, A,
				State);
		Integer cached = matKeyCache.get(cacheKey);
		if (cached != null)
			return cached;

		// Retrieve the mat_key for the given material
		String sql = "SELECT mat_key FROM gendf_materials WHERE "
				+ "lib_key=? AND mat=? AND z=? AND a=? AND state=?";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, lib_key);
		pst.setInt(2, MAT);
		pst.setInt(3, Z);
		pst.setInt(4, A);
		pst.setInt(5, State);
		ResultSet rs = null;
		try
		{
			rs = pst.executeQuery();
			boolean exist = rs.next();

			int mat_key;
			if (exist)
			{
				// mat_key exists for this material
				mat_key = rs.getInt(1);
				// rs is not nulled here, so the finally block closes it a second time.
				rs.close();
			} else
			{
				// Unexisting
				rs.close();
				mat_key = addMaterial(lib_key, MAT, Z, A, State);
			}

			matKeyCache.put(cacheKey, mat_key);
			return mat_key;
		} finally
		{
			if (rs != null)
				rs.close();
		}
	}

	private int getFileKey(String file_name, String zip_entry)
			throws SQLException
	{
		FileKeyCacheEntry cacheKey = new FileKeyCacheEntry(file_name, zip_entry);
		Integer cached = fileKeyCache.get(cacheKey);
		if (cached != null)
			return cached;

		String sqlFileKeyFlat = "SELECT file_key FROM gendf_files WHERE "
				+ "file_name=?  AND zip_entry IS NULL";
		String sqlFileKeyZip = "SELECT file_key FROM gendf_files WHERE "
				+ "file_name=?  AND zip_entry=?";

		ObjectPreparedStatement pst;
		// A null entry needs IS NULL in SQL, since "zip_entry=?" with a null parameter matches no
		// row.
		if (zip_entry == null)
		{
			// Retrieve the file_key for a plain file
			pst = getOrCreatePreparedStatement(sqlFileKeyFlat);
			// Backslashes become slashes to match how addFile stores names, so lookups agree
			// across platforms.
			pst.setString(1, file_name.replace('\\', '/'));
		} else
		{
			// Retrieve the file_key for a zip entry
			pst = getOrCreatePreparedStatement(sqlFileKeyZip);
			pst.setString(1, file_name.replace('\\', '/'));
			pst.setString(2, zip_entry.replace('\\', '/'));
		}
		ResultSet rs = null;
		try
		{
			rs = pst.executeQuery();
			boolean exist = rs.next();

			int file_key;
			if (exist)
			{
				// file_key exists for this file
				file_key = rs.getInt(1);
				rs.close();
				rs = null;
			} else
			{
				// Unexisting file, add it
				rs.close();
				rs = null;
				file_key = addFile(file_name, zip_entry);
			}
			fileKeyCache.put(cacheKey, file_key);
			return file_key;
		} finally
		{
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * Add a section without check
	 * 
	 * @param mat_key
	 * @param mf
	 * @param mt
	 * @param temp
	 * @return the new sec_key
	 * @throws SQLException
	 */
	private int addSection(
			int mat_key,
			int mf,
			int mt,
			double temp) throws SQLException
	{
		// The key is taken from nextvalForTable before the insert, so the caller gets the new key
		// without reading it back.
		int sec_key = nextvalForTable("gendf_sections", "sec_key");
		String sql = "INSERT INTO gendf_sections (sec_key, mat_key, mf, mt, temp) VALUES (?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, sec_key);
		pst.setInt(2, mat_key);
		pst.setInt(3, mf);
		pst.setInt(4, mt);
		pst.setDouble(5, temp);
		pst.executeUpdate();
		return sec_key;
	}

	/**
	 * Add a location.
	 * 
	 * @param sec_key
	 * @param file_key
	 * @param offset
	 * @param length
	 * @throws SQLException
	 */
	private void addLocation(int sec_key, int file_key, long offset, long length)
			throws SQLException
	{
		String sql = "INSERT INTO gendf_locations (sec_key, file_key, loc_offset, loc_length) VALUES (?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, sec_key);
		pst.setInt(2, file_key);
		pst.setLong(3, offset);
		pst.setLong(4, length);
		pst.executeUpdate();
	}

	/**
	 * Add a library in the database.
	 * 
	 * @param libraryName
	 * @return the new lib_key
	 * @throws SQLException
	 */
	private int addLibrary(String libraryName) throws SQLException
	{
		int lib_key = nextvalForTable("gendf_libraries", "lib_key");
		String sql = "INSERT INTO gendf_libraries (lib_key, lib_name) VALUES (?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, lib_key);
		pst.setString(2, libraryName);
		pst.executeUpdate();
		return lib_key;
	}

	/**
	 * Add a file in the database.
	 * 
	 * @param file_name
	 * @param zip_entry
	 * @return the new file_key
	 * @throws SQLException
	 */
	private int addFile(String file_name, String zip_entry) throws SQLException
	{
		int file_key = nextvalForTable("gendf_files", "file_key");
		String sql = "INSERT INTO gendf_files (file_key, file_name, zip_entry) VALUES (?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, file_key);
		pst.setString(2, file_name.replace('\\', '/'));
		if (zip_entry != null)
			pst.setString(3, zip_entry.replace('\\', '/'));
		else
			pst.setNull(3, Types.VARCHAR);
		pst.executeUpdate();
		return file_key;
	}

	/**
	 * Add a material x library to the database.
	 * 
	 * @param lib_key
	 * @param MAT
	 * @param Z
	 * @param A
	 * @param State
	 * @return the new mat_key
	 * @throws SQLException
	 */
	private int addMaterial(
			int lib_key,
			int MAT,
			int Z,
			int A,
			int State) throws SQLException
	{
		int mat_key = nextvalForTable("gendf_materials", "mat_key");
		String sql = "INSERT INTO gendf_materials (mat_key, lib_key, mat, z, a, state) VALUES (?,?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, mat_key);
		pst.setInt(2, lib_key);
		pst.setInt(3, MAT);
		pst.setInt(4, Z);
		pst.setInt(5, A);
		pst.setInt(6, State);
		pst.executeUpdate();
		return mat_key;
	}
}
