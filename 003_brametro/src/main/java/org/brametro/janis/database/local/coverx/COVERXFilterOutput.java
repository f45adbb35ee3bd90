/*
 * Indexes COVERX records into a local SQL database by writing rows that describe libraries, source
 * files, byte locations, materials, and cross-section uncertainty or matrix entries. putImpl
 * accepts only COVERX_Refs and hands them to putCOVERX. putCOVERX resolves a library key and a
 * file key, each answered from an in-memory cache after its first lookup or insert. It then
 * records a location and, depending on the record kind, registers header materials, adds a
 * coverx_xsuncs row or adds a coverx_matrices row. The constructor creates the schema, so the
 * tables exist before any put, and new keys come from nextvalForTable.
 */
package org.brametro.janis.database.local.coverx;

import java.nio.file.Path;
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

public class COVERXFilterOutput extends AbstractLocalFilterOutput {
	private static final Logger logger=Logger.getLogger(COVERXFilterOutput.class);

	private final COVERXSchema schemaCreator;
	
	/**
	 * Map key for libKeyCache; two entries are equal exactly when their library names are equal.
	 */
	private static class LibKeyCacheEntry {
		private final String libName;
		
		public LibKeyCacheEntry(String libName) {
			this.libName=libName;
		}
		@Override
		public boolean equals(Object o) {
			if(o==this) return true;
			if(!(o instanceof LibKeyCacheEntry)) return false;
			LibKeyCacheEntry other=(LibKeyCacheEntry)o;
			return libName.equals(other.libName);
		}
		@Override
		public int hashCode() {
			return libName.hashCode();
		}
	};
	
	/**
	 * Library name to lib_key, so the coverx_libraries table is queried at most once per library
	 * for the life of this object.
	 */
	private final Map<LibKeyCacheEntry,Integer> libKeyCache=new HashMap<>();
	
	/**
	 * SMAT numbers already confirmed present in, or just inserted into, coverx_materials, so later
	 * headers skip the SELECT for them.
	 */
	private final Set<Integer> smatCache=new HashSet<>(); 
	
	/**
	 * Map key for fileKeyCache, made of the relative file name and an optional zip entry name; two
	 * null zip entries count as equal.
	 */
	private static class FileKeyCacheEntry {
		private final String file_name;
		private final String zip_entry;
		
		public FileKeyCacheEntry(String file_name,String zip_entry) {
			this.file_name=file_name;
			this.zip_entry=zip_entry;
		}
		@Override
		public boolean equals(Object o) {
			if(o==this) return true;
			if(!(o instanceof FileKeyCacheEntry)) return false;
			FileKeyCacheEntry other=(FileKeyCacheEntry)o;
			return file_name.equals(other.file_name) && 
					(zip_entry==null?other.zip_entry==null:zip_entry.equals(other.zip_entry));
		}
		
		/**
		 * Without a zip entry the hash is the file name's hash; with one it is
		 * nameHash*37+entryHash, e.g. name hash 10 and entry hash 3 give 373.
		 */
		@Override
		public int hashCode() {
			int result=file_name.hashCode();
			if(zip_entry!=null) {
				result*=37;
				result+=zip_entry.hashCode();
			}
			return result;
		}
	}
	
	/**
	 * Holds the raw name pair as given, before separator normalisation, mapped to the file_key
	 * found or inserted for it.
	 */
	private final Map<FileKeyCacheEntry,Integer> fileKeyCache=new HashMap<>();

	/**
	 * Creates the schema before any put, since every later statement reads or writes the coverx_*
	 * tables.
	 */
	public COVERXFilterOutput(LocalConnection connection,Path logDirectory)throws BaseException {
		super(connection,logDirectory);
		
		schemaCreator=new COVERXSchema(connection);
		schemaCreator.createSchema();
	}
	
	/**
	 * Nothing to flush here: each row is written by executeUpdate inside putImpl.
	 */
	@Override
	public void doCommitOperations()throws BaseException {
	}
	
	@Override
	public void putImpl(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
		logger.debug("format=["+formatRefs+"] location=["+location+"]");

		// Any other format refs type is rejected rather than ignored.
		if(formatRefs instanceof COVERX_Refs) {
			putCOVERX(refs,data, (COVERX_Refs)formatRefs, location);
		} else {
			throw new FormatFilterOutputException("Can't handle "+formatRefs.getClass());
		}		
	}

	@Override
	public ArcDicProvider getDicProvider()throws FormatFilterOutputException {
		return ArcDicResourceProvider.INSTANCE;
	}
	
	/**
	 * Dispatches on the record kind; library and file keys are resolved first because all three
	 * branches need file_key, and the two non-header branches also need lib_key.
	 */
	private void putCOVERX(AbsoluteRefs refs,Data data, COVERX_Refs coverxRefs,Location location) throws FormatFilterOutputException {
		final String libraryName=refs.getDatasetId().getName();
		if(location.getFile()==null) {
			throw new FormatFilterOutputException("Cannot store result in database : no filename");
		}
		// Stored relative to getRootPath(), so the index does not depend on where the root sits on
		// disk.
		String file_name=FileToolbox.getRelativePath(this.getRootPath(), location.getFile());
		// Null for a plain file; getFileKey then matches rows whose zip_entry IS NULL.
		String zip_entry=location.getZipEntry()!=null?location.getZipEntry().getName():null;
		long offset=location.getOffset();
		long length=location.getLength();
		try {
			final int lib_key=getLibKey(libraryName);
			final int file_key=getFileKey(file_name,zip_entry);
			if(coverxRefs.isHeader()) {
				// check header not already inserted
				if(!isLocationPresent(file_key,offset,length,true)) {
					addLocation(file_key,offset,length,true);
					registerMaterials((COVERX_DataNode)data);
				}
			} else if(coverxRefs.isCrossSection()) {
				// Unlike the header branch, this adds a new location row on each call without
				// checking for an existing one.
				int loc_key=addLocation(file_key,offset,length,false);
				addXsUnc(lib_key,loc_key,coverxRefs,coverxRefs.getNbGroups(),coverxRefs.getCoverxDataType(),coverxRefs.getWeightingOption());
			} else  {
				int loc_key=addLocation(file_key,offset,length,false);
				addMatrix(lib_key,loc_key,coverxRefs,coverxRefs.getNbGroups(),coverxRefs.getCoverxDataType());
			}
		} catch (SQLException e) {
			// Also carries material conversion failures, which addMaterial rethrows as
			// SQLException.
			throw new FormatFilterOutputException(e);
		}
	}

	/**
	 * Checks the cache first, then the table, and inserts the library only when no row exists;
	 * whichever key results is cached.
	 */
	private int getLibKey(String libraryName) throws SQLException {
		LibKeyCacheEntry cacheKey=new LibKeyCacheEntry(libraryName);
		Integer cached=libKeyCache.get(cacheKey);
		if(cached!=null) return cached;
		final String sql="SELECT lib_key FROM coverx_libraries WHERE lib_name=?";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setString(1, libraryName);
		try(ResultSet rs= pst.executeQuery()){
			final boolean exist=rs.next();
			final int lib_key;
			if(exist) {
				lib_key=rs.getInt(1);
			} else {
				lib_key=addLibrary(libraryName);
			}
			libKeyCache.put(cacheKey, lib_key);
			return lib_key;
		}
	}

	/**
	 * Takes the key from nextvalForTable before inserting, so the caller gets it without reading
	 * it back.
	 */
	private int addLibrary(String libraryName)throws SQLException {
		int lib_key=nextvalForTable("coverx_libraries","lib_key");
		final String sql="INSERT INTO coverx_libraries (lib_key, lib_name) VALUES (?,?)";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, lib_key);
		pst.setString(2, libraryName);
		pst.executeUpdate();
		return lib_key;
	}

	/**
	 * Reads the header block under COVERX_Header.ID and registers each SMAT listed by its
	 * MatMtControl.
	 */
	private void registerMaterials(COVERX_DataNode datanode) throws SQLException {
		final COVERX_Header header= (COVERX_Header) datanode.getData(new DataId[]{COVERX_Header.ID});
		for(int scaleMat:header.getMatMtControl().getScaleMATs()) {
			registerMaterial(scaleMat);
		}
	}
	
	private void registerMaterial(int scaleMat) throws SQLException {
		if(smatCache.contains(scaleMat)) return;
		
		final String sql="SELECT smat FROM coverx_materials WHERE smat=?";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, scaleMat);
		try(ResultSet rs= pst.executeQuery()){
			final boolean exist=rs.next();
			if(!exist) {
				addMaterial(scaleMat);
			}
			// Cached whether found or inserted, so each SMAT reaches the database at most once per
			// instance.
			smatCache.add(scaleMat);
		}
	}

	/**
	 * Splits the SMAT into z, a and state; a is stored as text so it can hold a compound code as
	 * well as a mass number.
	 */
	private void addMaterial(int scaleMat)throws SQLException  {
		final MaterialId matId;
		try {
			matId=COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(scaleMat);
		} catch (COVERX_Exception e) {
			// Rethrown as SQLException so putCOVERX wraps it like any other storage failure.
			throw new SQLException("Cannot convert SMAT="+scaleMat+" to Z,A,State", e);
		}
		
		final int z;
		final String a;
		final int state;
		
		if(matId instanceof IsotopeMaterialId) {
			IsotopeMaterialId isoId=(IsotopeMaterialId)matId;
			z=isoId.getZ();
			a=Integer.toString(isoId.getA());
			state=isoId.getState();
		} else if(matId instanceof NaturalMaterialId) {
			NaturalMaterialId natId=(NaturalMaterialId)matId;
			z=natId.getZ();
			// Natural elements have no single mass number, so a is "0" and state 0.
			a="0";
			state=0;
		} else if(matId instanceof CompoundMaterialId) {
			CompoundMaterialId compId=(CompoundMaterialId)matId;
			z=compId.getZ();
			a=compId.getCompoundCode();
			state=0;
		} else {
			throw new SQLException("Unexpected MaterialId : "+matId.getClass().getName());
		}
		
		final String sql="INSERT INTO coverx_materials (smat, z, a, state) VALUES (?,?,?,?)";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, scaleMat);
		pst.setInt(2, z);
		pst.setString(3, a);
		pst.setInt(4, state);
		pst.executeUpdate();
	}
	
	/**
	 * Backslashes become slashes before querying, so a path written with either separator matches
	 * the same row; the cache key keeps the raw strings.
	 */
	private int getFileKey(String file_name, String zip_entry) throws SQLException {
		FileKeyCacheEntry cacheKey=new FileKeyCacheEntry(file_name,zip_entry);
		Integer cached=fileKeyCache.get(cacheKey);
		if(cached!=null) return cached;
		
		final String sqlFileKeyFlat="SELECT file_key FROM coverx_files WHERE file_name=?  AND zip_entry IS NULL";
		final String sqlFileKeyZip ="SELECT file_key FROM coverx_files WHERE file_name=?  AND zip_entry=?";
		final ObjectPreparedStatement pst;
		// A separate IS NULL query is needed because zip_entry=? never matches a NULL column in
		// SQL.
		if(zip_entry==null) {
			pst=getOrCreatePreparedStatement(sqlFileKeyFlat);
			pst.setString(1, file_name.replace('\\','/'));
		} else {
			pst=getOrCreatePreparedStatement(sqlFileKeyZip);
			pst.setString(1, file_name.replace('\\','/'));
			pst.setString(2, zip_entry.replace('\\','/'));
		}
		try(ResultSet rs= pst.executeQuery()){
			final boolean exist=rs.next();
			final int file_key;
			if(exist) {
				file_key=rs.getInt(1);
			} else {
				file_key=addFile(file_name,zip_entry);
			}
			fileKeyCache.put(cacheKey, file_key);
			return file_key;
		}
	}

	/**
	 * Stores separator-normalised names, matching the form getFileKey queries with; a missing zip
	 * entry is written as SQL NULL.
	 */
	private int addFile(String file_name, String zip_entry)throws SQLException {
		final int file_key=nextvalForTable("coverx_files","file_key");
		
		String sql="INSERT INTO coverx_files (file_key, file_name, zip_entry) VALUES (?,?,?)";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, file_key);
		pst.setString(2, file_name.replace('\\','/'));
		if(zip_entry!=null) {
			pst.setString(3, zip_entry.replace('\\','/'));
		} else {
			pst.setNull(3, Types.VARCHAR);
		}
		pst.executeUpdate();
		return file_key;
	}

	/**
	 * Returns true when at least one location row matches all four values.
	 */
	private boolean isLocationPresent(int file_key, long offset,long length, boolean isHeader) throws SQLException {
		String sql="SELECT loc_key FROM coverx_locations WHERE file_key=? AND is_header=? AND loc_offset=? AND loc_length=?";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, file_key);
		pst.setBoolean(2, isHeader);
		pst.setLong(3, offset);
		pst.setLong(4, length);
		try(ResultSet rs= pst.executeQuery()){
			return rs.next();
		}
	}

	/**
	 * Returns the new loc_key so the caller can link the xsunc or matrix row to it.
	 */
	private int addLocation(int file_key, long offset,long length,boolean isHeader) throws SQLException {
		final int loc_key=nextvalForTable("coverx_locations","loc_key");
		String sql="INSERT INTO coverx_locations (loc_key, file_key, is_header, loc_offset, loc_length) VALUES (?,?,?,?,?)";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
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
	 * Only the first material/reaction pair of the refs is stored; ntype and weighting are the
	 * numeric codes from getNtype and getMwgt.
	 */
	private void addXsUnc(int lib_key,int loc_key, COVERX_Refs coverxRefs,int nbGroups, COVERX_DataType coverxType, 
			COVERX_WeightingOption weightingOption) throws SQLException {
		final String sql="INSERT INTO coverx_xsuncs (lib_key, loc_key, smat, smt, nb_groups, ntype, weighting) VALUES (?,?,?,?,?,?,?)";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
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
	 * Stores both material/reaction pairs; matrices have no weighting column.
	 */
	private void addMatrix(int lib_key, int loc_key, COVERX_Refs coverxRefs, int nbGroups, COVERX_DataType coverxType) throws SQLException {
		final String sql="INSERT INTO coverx_matrices (lib_key, loc_key, smat1, smt1, smat2, smt2, nb_groups, ntype) VALUES (?,?,?,?,?,?,?,?)";
		final ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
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
}
