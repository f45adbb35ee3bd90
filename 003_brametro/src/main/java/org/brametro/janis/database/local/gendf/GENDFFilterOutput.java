/*
 * Stores GENDF section records in a local database, turning each put into a library key, a
 * material key, a file key, a section row and a location row. The constructor creates any missing
 * tables, so rows can be inserted right after construction. Library, material and file keys are
 * resolved first through per-instance caches, then through a SELECT, and are inserted with a fresh
 * sequence value when absent. The last section key is kept between calls, so consecutive puts with
 * the same material, MF and MT add only one section and one location.
 */
package org.brametro.janis.database.local.gendf;

import java.nio.file.Path;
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

public class GENDFFilterOutput extends AbstractLocalFilterOutput
{
	private static final Logger logger = Logger.getLogger(GENDFFilterOutput.class);

	private final GENDFSchema schemaCreator;

	public GENDFFilterOutput(LocalConnection connection, Path logDirectory) throws BaseException
	{
		super(connection,logDirectory);

		// The schema must exist before any put, because every insert below targets the gendf_
		// tables and their sequences.
		schemaCreator=new GENDFSchema(connection);
		schemaCreator.createSchema();
	}

	/**
	 * Identifies a stored file by its relative name plus an optional zip entry; a null zip entry
	 * is equal only to another null zip entry.
	 */
	private static class FileKeyCacheEntry
	{
		private final String file_name;
		private final String zip_entry;

		public FileKeyCacheEntry(String file_name, String zip_entry)
		{
			this.file_name=file_name;
			this.zip_entry=zip_entry;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof FileKeyCacheEntry)) return false;
			FileKeyCacheEntry other=(FileKeyCacheEntry)o;
			return (file_name.equals(other.file_name)) &&
				((zip_entry==null)?(other.zip_entry==null):zip_entry.equals(other.zip_entry));
		}

		@Override
		public int hashCode()
		{
			// A null zip entry adds nothing to the hash, so equal entries, null or not, always
			// hash the same.
			int result=27*file_name.hashCode();
			if (zip_entry!=null) result+=zip_entry.hashCode();
			return result;
		}
	}

	/**
	 * Maps each file identity to its file_key; entries are never removed, so each file hits the
	 * database at most once per instance.
	 */
	private final Map<FileKeyCacheEntry,Integer> fileKeyCache=new HashMap<>();

	/**
	 * Identifies a section by material key, MF and MT only; temperature plays no part in it.
	 */
	private static class SecKeyCacheEntry
	{
		private final int mat_key;
		private final int mf;
		private final int mt;

		public SecKeyCacheEntry(int mat_key, int mf, int mt)
		{
			this.mat_key=mat_key;
			this.mf=mf;
			this.mt=mt;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof SecKeyCacheEntry)) return false;
			SecKeyCacheEntry other=(SecKeyCacheEntry)o;
			return (mat_key==other.mat_key) && (mf==other.mf) && (mt==other.mt);
		}

		@Override
		public int hashCode()
		{
			return 27*mat_key + 37*mf + 47*mt;
		}
	}

	/**
	 * The -1 sentinel makes the first put add a section unless its material key, MF and MT are all
	 * -1. Only the immediately previous put is compared, so a key that comes back after a
	 * different one inserts a further section.
	 */
	private SecKeyCacheEntry previousSecKey=new SecKeyCacheEntry(-1,-1,-1);

	/**
	 * A material is distinct per library: the same MAT, Z, A and State under two lib_key values
	 * give two entries.
	 */
	private static class MatKeyCacheEntry
	{
		private final int lib_key;
		private final int MAT;
		private final int Z;
		private final int A;
		private final int State;

		public MatKeyCacheEntry(int lib_key, int MAT, int Z, int A, int State)
		{
			this.lib_key=lib_key;
			this.MAT=MAT;
			this.Z=Z;
			this.A=A;
			this.State=State;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof MatKeyCacheEntry)) return false;
			MatKeyCacheEntry other=(MatKeyCacheEntry)o;
			return (lib_key==other.lib_key) && (MAT==other.MAT) && (Z==other.Z) && (A==other.A) && (State==other.State);
		}

		@Override
		public int hashCode()
		{
			// Every field has the same weight, so the hash is 17 times their sum: Z=26, A=56 and
			// Z=56, A=26 hash alike, and equals still tells them apart.
			return 17*MAT + 17*Z + 17*A + 17*State + 17*lib_key;
		}
	}

	private final Map<MatKeyCacheEntry,Integer> matKeyCache=new HashMap<>();

	/**
	 * Libraries are identified only by their name string, the dataset name passed in from put.
	 */
	private static class LibKeyCacheEntry
	{
		private final String NLIB_NVER;
		public LibKeyCacheEntry(String NLIB_NVER)
		{
			this.NLIB_NVER=NLIB_NVER;
		}

		@Override
		public int hashCode()
		{
			return NLIB_NVER.hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof LibKeyCacheEntry)) return false;
			LibKeyCacheEntry other=(LibKeyCacheEntry)o;
			return (NLIB_NVER.equals(other.NLIB_NVER));
		}
	}

	private final Map<LibKeyCacheEntry,Integer> libKeyCache=new HashMap<>();


	@Override
	public void doCommitOperations() throws BaseException
	{

	}

	@Override
	public void putImpl(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException
	{
		logger.debug("format=["+formatRefs+"] location=["+location+"]");

		// Only GENDF references are accepted; any other format reference raises an exception
		// naming its class.
		if (formatRefs instanceof GENDF_Refs)
			put(refs, data, (GENDF_Refs)formatRefs, location);
		else
			throw new FormatFilterOutputException("Can't handle "+formatRefs.getClass());
	}

	@Override
	public ArcDicProvider getDicProvider()
	{
		return ArcDicResourceProvider.INSTANCE;
	}

	/**
	 * Required fields are checked before any database work, so a rejected put writes nothing.
	 */
	private void put(AbsoluteRefs refs, Data data, GENDF_Refs gendfRefs, Location location) throws FormatFilterOutputException
	{
		if (gendfRefs.getZ()==null) throw new FormatFilterOutputException("Z unknown");
		if (gendfRefs.getA()==null) throw new FormatFilterOutputException("A unknown");
		if (gendfRefs.getState()==null) throw new FormatFilterOutputException("state unknown");
		if (gendfRefs.getMF()==null) throw new FormatFilterOutputException("MF unknown");
		if (gendfRefs.getMT()==null) throw new FormatFilterOutputException("MT unknown");

		String libraryName=refs.getDatasetId().getName();
		int MAT=gendfRefs.getMAT();
		int Z=gendfRefs.getZ();
		int A=gendfRefs.getA();
		int State=gendfRefs.getState();
		int MF=gendfRefs.getMF();
		int MT=gendfRefs.getMT();
		double TEMP=gendfRefs.getTEMP().doubleValue();
		if (location.getFile()==null) throw new FormatFilterOutputException("Cannot store result in database : no filename");
		// The stored file name is computed relative to getRootPath(), and a missing file is
		// rejected just above.
		String file_name=FileToolbox.getRelativePath(getRootPath(),location.getFile());
		String zip_entry=(location.getZipEntry()!=null) ? location.getZipEntry().getName() : null;
		// Offset and length locate the section inside the file or zip entry and end up in
		// gendf_locations.
		long offset=location.getOffset();
		long length=location.getLength();

		try
		{
			// The library is resolved first because its key is part of the material lookup; the
			// file key is independent of both.
			int lib_key=getLibKey(libraryName);
			int mat_key=getMatKey(lib_key,MAT,Z,A,State);
			int file_key=getFileKey(file_name,zip_entry);

			SecKeyCacheEntry secKey=new SecKeyCacheEntry(mat_key,MF,MT);
			if (!secKey.equals(previousSecKey))
			{
				// The section is inserted before its location, since the location row uses the new
				// sec_key as its own key.
				int sec_key=addSection(mat_key,MF,MT,TEMP);
				addLocation(sec_key,file_key,offset,length);

				previousSecKey=secKey;
			}

		} catch (SQLException e)
		{
			// Any database failure during lookup or insert surfaces as the format exception
			// declared by put.
			throw new FormatFilterOutputException(e);
		}
	}

	/**
	 * The name is looked up in the cache, then in gendf_libraries, and inserted if still missing;
	 * the key is cached in both cases.
	 */
	private int getLibKey(String NLIB_NVER) throws SQLException
	{
		LibKeyCacheEntry cacheKey=new LibKeyCacheEntry(NLIB_NVER);
		Integer cached=libKeyCache.get(cacheKey);
		if (cached!=null) return cached;

		String sql="SELECT lib_key FROM gendf_libraries WHERE lib_name=?";
		ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setString(1,NLIB_NVER);
		try (ResultSet rs=pst.executeQuery())
		{
			int lib_key;

			boolean exist=rs.next();
			if (exist)
				lib_key=rs.getInt(1);
			else
				lib_key=addLibrary(NLIB_NVER);

			libKeyCache.put(cacheKey,lib_key);
			return lib_key;
		}
	}

	private int getMatKey(int lib_key, int MAT, int Z, int A, int State) throws SQLException
	{
		MatKeyCacheEntry cacheKey=new MatKeyCacheEntry(lib_key,MAT,Z,A,State);
		Integer cached=matKeyCache.get(cacheKey);
		if (cached!=null) return cached;

		// All five values must match; a material with the same MAT but another state gets a key of
		// its own.
		String sql="SELECT mat_key FROM gendf_materials WHERE lib_key=? AND mat=? AND z=? AND a=? AND state=?";
		ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1,lib_key);
		pst.setInt(2,MAT);
		pst.setInt(3,Z);
		pst.setInt(4,A);
		pst.setInt(5,State);
		try (ResultSet rs=pst.executeQuery())
		{
			int mat_key;

			boolean exist=rs.next();
			if (exist)
				mat_key=rs.getInt(1);
			else
				mat_key=addMaterial(lib_key,MAT,Z,A,State);

			matKeyCache.put(cacheKey,mat_key);
			return mat_key;
		}
	}

	/**
	 * Two queries are needed because SQL "=" never matches NULL, so a file outside a zip is found
	 * with IS NULL instead.
	 */
	private int getFileKey(String file_name, String zip_entry) throws SQLException
	{
		FileKeyCacheEntry cacheKey=new FileKeyCacheEntry(file_name,zip_entry);
		Integer cached=fileKeyCache.get(cacheKey);
		if (cached!=null) return cached;

		String sqlFileKeyFlat="SELECT file_key FROM gendf_files WHERE file_name=?  AND zip_entry IS NULL";
		String sqlFileKeyZip="SELECT file_key FROM gendf_files WHERE file_name=?  AND zip_entry=?";

		ObjectPreparedStatement pst;
		if (zip_entry==null)
		{
			pst=getOrCreatePreparedStatement(sqlFileKeyFlat);
			// Backslashes become forward slashes in the query, as they do in addFile, so
			// "lib\fe56.gendf" matches a row stored as "lib/fe56.gendf"; the cache key keeps the
			// unconverted name.
			pst.setString(1,file_name.replace('\\','/'));
		} else
		{
			pst=getOrCreatePreparedStatement(sqlFileKeyZip);
			pst.setString(1,file_name.replace('\\','/'));
			pst.setString(2,zip_entry.replace('\\','/'));
		}
		try (ResultSet rs=pst.executeQuery())
		{
			int file_key;

			boolean exist=rs.next();
			if (exist)
				file_key=rs.getInt(1);
			else
				file_key=addFile(file_name,zip_entry);

			fileKeyCache.put(cacheKey,file_key);
			return file_key;
		}
	}


	/**
	 * The section key comes from the gendf_sections sequence, and the temperature is stored per
	 * section.
	 */
	private int addSection(int mat_key, int mf, int mt, double temp) throws SQLException
	{
		int sec_key=nextvalForTable("gendf_sections","sec_key");

		String sql="INSERT INTO gendf_sections (sec_key, mat_key, mf, mt, temp) VALUES (?,?,?,?,?)";
		ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1,sec_key);
		pst.setInt(2,mat_key);
		pst.setInt(3,mf);
		pst.setInt(4,mt);
		pst.setDouble(5,temp);
		pst.executeUpdate();
		return sec_key;
	}
	/**
	 * No key is drawn here: the location reuses sec_key, which is its primary key, so each section
	 * has one location row.
	 */
	private void addLocation(int sec_key, int file_key, long offset, long length) throws SQLException
	{
		String sql="INSERT INTO gendf_locations (sec_key, file_key, loc_offset, loc_length) VALUES (?,?,?,?)";
		ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1,sec_key);
		pst.setInt(2,file_key);
		pst.setLong(3,offset);
		pst.setLong(4,length);
		pst.executeUpdate();
	}

	/**
	 * The library key comes from the gendf_libraries sequence and is returned for caching by
	 * getLibKey.
	 */
	private int addLibrary(String libraryName) throws SQLException
	{
		int lib_key=nextvalForTable("gendf_libraries","lib_key");

		String sql="INSERT INTO gendf_libraries (lib_key, lib_name) VALUES (?,?)";
		ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1,lib_key);
		pst.setString(2,libraryName);
		pst.executeUpdate();
		return lib_key;
	}

	private int addFile(String file_name, String zip_entry) throws SQLException
	{
		int file_key=nextvalForTable("gendf_files","file_key");

		String sql="INSERT INTO gendf_files (file_key, file_name, zip_entry) VALUES (?,?,?)";
		ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1,file_key);
		pst.setString(2,file_name.replace('\\','/'));
		// A flat file stores NULL in zip_entry, which is what the IS NULL query in getFileKey
		// looks for.
		if (zip_entry!=null)
			pst.setString(3,zip_entry.replace('\\','/'));
		else
			pst.setNull(3,Types.VARCHAR);
		pst.executeUpdate();
		return file_key;
	}

	/**
	 * The material key comes from the gendf_materials sequence; the row keeps all five identifying
	 * values for later lookups.
	 */
	private int addMaterial(int lib_key, int MAT, int Z, int A, int State) throws SQLException
	{
		int mat_key=nextvalForTable("gendf_materials","mat_key");

		String sql="INSERT INTO gendf_materials (mat_key, lib_key, mat, z, a, state) VALUES (?,?,?,?,?,?)";
		ObjectPreparedStatement pst=getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1,mat_key);
		pst.setInt(2,lib_key);
		pst.setInt(3,MAT);
		pst.setInt(4,Z);
		pst.setInt(5,A);
		pst.setInt(6,State);
		pst.executeUpdate();
		return mat_key;
	}
}
