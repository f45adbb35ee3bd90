/*
 * Records where each COVERX data record sits in its source files, storing that location in local
 * database tables. Each put turns the library name and the file or zip entry into integer keys,
 * fetching an existing row or inserting one. It then adds a location row (offset, length) and,
 * depending on the refs, either registers the header's SCALE materials, inserts a cross-section
 * uncertainty row or inserts a matrix row. Library keys, file keys and known SMATs are cached in
 * this instance's maps and set, so repeated puts skip the lookup queries. The constructor creates
 * the schema, so tables exist before the first put.
 */
package org.brametro.janis.database.local.coverx;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.coverx.COVERX_Refs;
import org.brametro.janis.format.coverx.data.COVERX_DataNode;
import org.brametro.janis.format.coverx.data.COVERX_DataType;
import org.brametro.janis.format.coverx.data.COVERX_Header;
import org.brametro.janis.format.coverx.data.COVERX_WeightingOption;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.tools.FileToolbox;

/**
 * Database FilterOutput COVERX.
 * 
 */
public class COVERXFilterOutput extends AbstractLocalFilterOutput {

	private static final Logger logger = 
		Logger.getLogger(COVERXFilterOutput.class);
	//---------------------------------------------------------------------
	
	/** Utilitaire de gestion du schéma de la base. */
	private final COVERXSchema schemaCreator;
	
	/**
	 * Value key for the library cache: equality and hash both come from the library name alone, so
	 * two entries built from equal names find the same cached key; the name must be non-null
	 * because both methods dereference it.
	 */
	private static class LibKeyCacheEntry {
		private final String libName;
		
		/**
		 * @param libName
		 */
		public LibKeyCacheEntry(final String libName) {
			this.libName = libName;
		}
		
		@Override
		public boolean equals(final Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof LibKeyCacheEntry)) {
				return false;
			}
			
			LibKeyCacheEntry other = (LibKeyCacheEntry) o;
			return libName.equals(other.libName);
		}
		
		@Override
		public int hashCode() {
			return libName.hashCode();
		}
	} // LibKeyCacheEntry
	
	/**
	 * Library name to lib_key, filled by getLibKey after the key is found or inserted, so each
	 * name reaches the database at most once per instance.
	 */
	private final Map<LibKeyCacheEntry, Integer> libKeyCache = 
		new HashMap<LibKeyCacheEntry, Integer>();
	
	/**
	 * SCALE material numbers already known to exist in coverx_materials; a number is added only
	 * after its lookup or insert has succeeded.
	 */
	private final Set<Integer> smatCache = new HashSet<Integer>();
	
	/**
	 * Value key for the file cache: a null zip_entry equals only another null, and the hash mixes
	 * in the zip entry only when present, e.g. a flat file hashes as h(name) while the same name
	 * with an entry hashes as 37*h(name)+h(entry).
	 */
	private static class FileKeyCacheEntry {
		private final String file_name;
		private final String zip_entry;
		
		/**
		 * @param file_name
		 * @param zip_entry
		 */
		public FileKeyCacheEntry(final String file_name, final String zip_entry) {
			this.file_name = file_name;
			this.zip_entry = zip_entry;
		}
		
		@Override
		public boolean equals(final Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof FileKeyCacheEntry)) {
				return false;
			}
			FileKeyCacheEntry other = (FileKeyCacheEntry) o;
			return file_name.equals(other.file_name) &&
				(zip_entry == null ? other.zip_entry == null : zip_entry.equals(other.zip_entry));
		}
		
		@Override
		public int hashCode() {
			int result = file_name.hashCode();
			
			if (zip_entry != null) {
				result = 37*result + zip_entry.hashCode();
			}
			
			return result;
		}
	} // FileKeyCacheEntry
	
	/**
	 * Keys here are the file and zip names exactly as passed to getFileKey, before any separator
	 * replacement.
	 */
	private final Map<FileKeyCacheEntry, Integer> fileKeyCache = 
		new HashMap<FileKeyCacheEntry, Integer>();

	/** Constructeur. */
	public COVERXFilterOutput(final LocalConnection connection, 
			final File logDirectory) throws BaseException {
		super(connection, logDirectory);
		schemaCreator = new COVERXSchema(connection);

		// Runs in the constructor so the tables exist before any put writes to them.
		schemaCreator.createSchema();
	}
	
	/**
	 * Nothing is left for commit, since every put has already executed its inserts through the
	 * prepared statements.
	 */
	public void doCommitOperations() throws BaseException {
		// On ne fait rien !
	}

	/**
	 * Only COVERX_Refs is handled; any other refs type fails with an exception naming its class.
	 */
	public void putImpl(final AbsoluteRefs refs, final Data data, 
			final FormatRefs formatRefs, final Location location) 
			throws FormatFilterOutputException {
		logger.debug("format=[" + formatRefs + "] location=[" + location + "]");
	
		if (formatRefs instanceof COVERX_Refs) {
			putCOVERX(refs, data, (COVERX_Refs) formatRefs, location);
		} else {
			throw new FormatFilterOutputException("Can't handle "
							+ formatRefs.getClass());
		}
	}

	public ArcDicProvider getDicProvider() throws FormatFilterOutputException {
		return ArcDicResourceProvider.INSTANCE;
	}

	/**
	 * Stocke un jeu de données COVERX.
	 */
	private void putCOVERX(final AbsoluteRefs refs, final Data data, 
			final COVERX_Refs coverxRefs, final Location location)
			throws FormatFilterOutputException {
		String libraryName = refs.getDatasetId().getName();
		
		// A stored location needs a file path to compute file_name, so a location without a file
		// is rejected before any database work.
		if (location.getFile() == null) {
			throw new FormatFilterOutputException(
					"Cannot store result in database : no filename");
		}
		// Stored as a path relative to getRootPath() rather than absolute.
		String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile());
		// Null for a plain file; that null later selects the IS NULL lookup in getFileKey.
		final String zip_entry = location.getZipEntry() != null ? location.getZipEntry().getName() : null;
		final long offset = location.getOffset();
		final long length = location.getLength();
		
		// The library key, then the file key, are resolved before any location row, because
		// location rows need file_key and data rows need both lib_key and loc_key.
		try {
			// get/insert library
			final int lib_key = getLibKey(libraryName);
			
			// get/insert file
			final int file_key = getFileKey(file_name, zip_entry);
			
			// put data
			if (coverxRefs.isHeader()) {
				// may be present if several SMATs
				if (!isLocationPresent(file_key, offset, length, true)) {
					// A header at the same file, offset and length is stored and its materials
					// registered only the first time; later puts of that header do nothing.
					addLocation(file_key, offset, length, true);
					
					registerMaterials((COVERX_DataNode) data);
				}
			} else {
				// Non-header records always get a new location row; cross-sections go to
				// coverx_xsuncs with a weighting option, everything else to coverx_matrices with
				// two material/reaction pairs.
				if (coverxRefs.isCrossSection()) {
					final int loc_key = addLocation(file_key, offset, length, false);
					addXsUnc(lib_key, loc_key, coverxRefs, coverxRefs.getNbGroups(), coverxRefs.getCoverxDataType(), coverxRefs.getWeightingOption());
				} else {
					final int loc_key = addLocation(file_key, offset, length, false);
					addMatrix(lib_key, loc_key, coverxRefs, coverxRefs.getNbGroups(), coverxRefs.getCoverxDataType());
				}
			}
		} catch (final SQLException e) {
			// Any SQL failure, including a failed SMAT conversion rethrown as SQLException,
			// reaches the caller as a FormatFilterOutputException.
			throw new FormatFilterOutputException(e);
		}
	}
	
	/**
	 * Returns the cached key if present, otherwise selects lib_key by name and, when no row
	 * exists, inserts one through addLibrary; either result is cached.
	 */
	private int getLibKey(final String libName) throws SQLException {
		// look in cache
		final LibKeyCacheEntry cacheKey = new LibKeyCacheEntry(libName);
		final Integer cached = libKeyCache.get(cacheKey);
		if (cached != null) {
			return cached;
		}
		
		// request
		final String sql = 
			"SELECT lib_key FROM coverx_libraries WHERE lib_name=?";
		
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setString(1, libName);
		
		ResultSet rs = null;
		try {
			rs = pst.executeQuery();
			final boolean exist = rs.next();
			
			int lib_key;
			
			if (exist) {
				// already in database
				lib_key = rs.getInt(1);
				
				// Closing and nulling the result set here keeps the finally block from closing it
				// a second time.
				rs.close();
				rs = null;
			} else {
				// insert
				rs.close();
				rs = null;
				
				lib_key = addLibrary(libName);
			}
			
			libKeyCache.put(cacheKey, lib_key);
			
			return lib_key;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * The key comes from nextvalForTable on lib_key and is inserted together with the name;
	 * callers go through getLibKey so the cache stays in step.
	 */
	private int addLibrary(final String libraryName) throws SQLException {
		// get nextval
		final int lib_key = nextvalForTable("coverx_libraries", "lib_key");
		
		final String sql = 
			"INSERT INTO coverx_libraries (lib_key, lib_name) VALUES (?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			
		pst.clearParameters();
		pst.setInt(1, lib_key);
		pst.setString(2, libraryName);
		pst.executeUpdate();
			
		return lib_key;
	}
	
	private void registerMaterials(final COVERX_DataNode datanode) throws SQLException {
		// The header is pulled out of the data node under COVERX_Header.ID; its MAT-MT control
		// lists the SCALE materials present in the file.
		final COVERX_Header header = (COVERX_Header) datanode.getData(new DataId[]{COVERX_Header.ID});
		
		for (final int scaleMat : header.getMatMtControl().getScaleMATs()) {
			registerMaterial(scaleMat);
		}
	}
	
	/**
	 * Cache first, then a select on smat; only a missing row triggers addMaterial, so a SMAT
	 * repeated in a header or across headers is inserted once.
	 */
	private void registerMaterial(final int scaleMat) throws SQLException {
		// cache
		if (smatCache.contains(scaleMat)) {
			return;
		}
		
		// request
		final String sql = "SELECT smat FROM coverx_materials WHERE smat=?";
		
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, scaleMat);
		
		ResultSet rs = null;
		try {
			rs = pst.executeQuery();
			final boolean exist = rs.next();
			
			if (!exist) {
				// insert
				rs.close();
				rs = null;
				
				addMaterial(scaleMat);
			}
			
			smatCache.add(scaleMat);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * Converts the SMAT to a material id and stores Z, a text "a" column and state: an isotope
	 * with A=235 stores "235" and its own state, a natural element stores "0" and state 0, a
	 * compound stores its compound code and state 0.
	 */
	private void addMaterial(final int scaleMat) throws SQLException {
		// conversion SMAT -> MaterialId
		MaterialId matId;
		try {
			matId = COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(scaleMat);
		} catch (final COVERX_Exception e) {
			// A conversion failure becomes an SQLException so putCOVERX reports it like any
			// database error.
			throw new SQLException("Cannot convert SMAT=" + scaleMat + " to Z,A,State");
		}
		
		int z;
		String massNumber;
		int state;
		
		if (matId instanceof IsotopeMaterialId) {
			final IsotopeMaterialId isoId = (IsotopeMaterialId) matId;
			z = isoId.getZ();
			massNumber = Integer.toString(isoId.getA());
			state = isoId.getState();
		} else if (matId instanceof NaturalMaterialId) {
			final NaturalMaterialId natId = (NaturalMaterialId) matId;
			z = natId.getZ();
			massNumber = "0";
			state = 0;
		} else if (matId instanceof CompoundMaterialId) {
			final CompoundMaterialId compId = (CompoundMaterialId) matId;
			z = compId.getZ();
			massNumber = compId.getCompoundCode();
			state = 0;
		} else {
			// Any MaterialId other than isotope, natural or compound is rejected before inserting.
			throw new SQLException("Unexpected MaterialId : " + matId.getClass().getName());
		}
		
		final String sql = "INSERT INTO coverx_materials " +
			"(smat, z, a, state) VALUES (?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		
		pst.clearParameters();
		pst.setInt(1, scaleMat);
		pst.setInt(2, z);
		pst.setString(3, massNumber);
		pst.setInt(4, state);
		pst.executeUpdate();
	}
	
	/**
	 * Two queries are needed because "zip_entry=?" never matches a NULL column, so flat files use
	 * IS NULL; names are queried and stored with backslashes turned into slashes, e.g. "lib\f.dat"
	 * becomes "lib/f.dat".
	 */
	private int getFileKey(final String file_name, final String zip_entry) throws SQLException {
		// look in cache
		final FileKeyCacheEntry cacheKey = new FileKeyCacheEntry(file_name, zip_entry);
		final Integer cached = fileKeyCache.get(cacheKey);
		if (cached != null) {
			return cached;
		}
		
		// request
		final String sqlFileKeyFlat = "SELECT file_key FROM coverx_files" + 
			" WHERE file_name=? " +
			" AND zip_entry IS NULL";
		final String sqlFileKeyZip = "SELECT file_key FROM coverx_files" + 
			" WHERE file_name=? " +
			" AND zip_entry=?";
		
		ObjectPreparedStatement pst;
		if (zip_entry == null) {
			pst = getOrCreatePreparedStatement(sqlFileKeyFlat);
			pst.setString(1, file_name.replace('\\', '/'));
		} else {
			pst = getOrCreatePreparedStatement(sqlFileKeyZip);
			pst.setString(1, file_name.replace('\\', '/'));
			pst.setString(2, zip_entry.replace('\\', '/'));
		}
		
		ResultSet rs = null;
		try {
			rs = pst.executeQuery();
			final boolean exist = rs.next();
			
			int file_key;
			if (exist) {
				// already in database
				file_key = rs.getInt(1);
				
				rs.close();
				rs = null;
			} else {
				// insert
				rs.close();
				rs = null;
				
				// On a miss the file is inserted with the same separator replacement, so a later
				// lookup of the same name finds this row.
				file_key = addFile(file_name, zip_entry);
			}
			
			fileKeyCache.put(cacheKey, file_key);
			
			return file_key;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * A null zip_entry is written as a VARCHAR NULL, which is exactly what the flat-file query in
	 * getFileKey matches.
	 */
	private int addFile(final String file_name, final String zip_entry) throws SQLException {
		// get nextval
		final int file_key = nextvalForTable("coverx_files", "file_key");
		
		final String sql = 
			"INSERT INTO coverx_files " +
			"(file_key, file_name, zip_entry) " +
			"VALUES (?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			
		pst.clearParameters();
		pst.setInt(1, file_key);
		pst.setString(2, file_name.replace('\\', '/'));
		if (zip_entry != null) {
			pst.setString(3, zip_entry.replace('\\', '/'));
		} else {
			pst.setNull(3, Types.VARCHAR);
		}
		pst.executeUpdate();
			
		return file_key;
	}
	
	/**
	 * True when at least one location row matches file, header flag, offset and length all
	 * together; putCOVERX uses it only for headers.
	 */
	private boolean isLocationPresent(final int file_key, final long offset, final long length, final boolean isHeader) throws SQLException {
		final String sql = "SELECT loc_key FROM coverx_locations " +
			"WHERE file_key=? AND is_header=? AND loc_offset=? AND loc_length=?";
		
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, file_key);
		pst.setBoolean(2, isHeader);
		pst.setLong(3, offset);
		pst.setLong(4, length);
		
		ResultSet rs = null;
		try {
			rs = pst.executeQuery();
			return rs.next();
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * Inserts a fresh location with a key from nextvalForTable and returns that key for the data
	 * row that references it.
	 */
	private int addLocation(final int file_key, final long offset, final long length, final boolean isHeader) throws SQLException {
		// get nextval
		final int loc_key = nextvalForTable("coverx_locations", "loc_key");
		
		final String sql = "INSERT INTO coverx_locations " +
			"(loc_key, file_key, is_header, loc_offset, loc_length) " +
			"VALUES (?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			
		pst.clearParameters();
		pst.setInt(1, loc_key);
		pst.setInt(2, file_key);
		pst.setBoolean(3, isHeader);
		pst.setLong(4, offset);
		pst.setLong(5, length);
		pst.executeUpdate();
			
		return loc_key;
	}
	
	/**
	 * One cross-section uncertainty row: a single material/reaction pair from ScaleMAT1/ScaleMT1,
	 * the data type's ntype and the weighting option's mwgt.
	 */
	private void addXsUnc(final int lib_key, final int loc_key, final COVERX_Refs coverxRefs, final int nbGroups, 
			final COVERX_DataType coverxType, final COVERX_WeightingOption weightingOption) throws SQLException {
		final String sql = "INSERT INTO coverx_xsuncs " +
			"(lib_key, loc_key, smat, smt, nb_groups, ntype, weighting) " +
			"VALUES (?,?,?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			
		pst.clearParameters();
		pst.setInt(1, lib_key);
		pst.setInt(2, loc_key);
		pst.setInt(3, coverxRefs.getScaleMAT1());
		pst.setInt(4, coverxRefs.getScaleMT1());
		pst.setInt(5, nbGroups);
		pst.setInt(6, coverxType.getNtype());
		pst.setInt(7, weightingOption.getMwgt());
		pst.executeUpdate();
	}
	
	/**
	 * One matrix row linking two material/reaction pairs (SMAT1/SMT1 and SMAT2/SMT2) with the data
	 * type's ntype; unlike addXsUnc, no weighting is stored.
	 */
	private void addMatrix(final int lib_key, final int loc_key,
			final COVERX_Refs coverxRefs, final int nbGroups,
			final COVERX_DataType coverxType) throws SQLException {
		final String sql = "INSERT INTO coverx_matrices " +
			"(lib_key, loc_key, smat1, smt1, smat2, smt2, nb_groups, ntype) " +
			"VALUES (?,?,?,?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			
		pst.clearParameters();
		pst.setInt(1, lib_key);
		pst.setInt(2, loc_key);
		pst.setInt(3, coverxRefs.getScaleMAT1());
		pst.setInt(4, coverxRefs.getScaleMT1());
		pst.setInt(5, coverxRefs.getScaleMAT2());
		pst.setInt(6, coverxRefs.getScaleMT2());
		pst.setInt(7, nbGroups);
		pst.setInt(8, coverxType.getNtype());
		pst.executeUpdate();
	}
} // COVERXFilterOutput
