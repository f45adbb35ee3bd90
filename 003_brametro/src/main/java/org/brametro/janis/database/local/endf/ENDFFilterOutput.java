/*
 * Indexes parsed nuclear-data records into a local relational database so they can be searched and
 * later read back from their source files. putImpl dispatches on the kind of format refs (ENDF,
 * INTER, BOXER, ERRORR) to a put method. Each put method checks the refs it needs and makes the
 * record's file path relative to the root path. It then resolves library, material, file, section
 * or covariance keys, each found by natural key or inserted, and adds location and search rows.
 * Library, material and file keys are cached for the instance's lifetime, section keys only in a
 * soft cache, and covariance keys not at all. The constructor creates the schema and probes two
 * column layouts, which then decide the INSERT forms used by addMatrixDecay and indexSpectrum.
 */
package org.brametro.janis.database.local.endf;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.boxer.BOXER_DatabaseIdConverter;
import org.brametro.janis.format.boxer.BOXER_Refs;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceAxis;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrix;
import org.brametro.janis.format.endf.data.cross.covariances.ENDF_CovariancesData;
import org.brametro.janis.format.endf.data.decay.DecayDiscreteSpectrum;
import org.brametro.janis.format.endf.data.decay.DecayGeneralInfo;
import org.brametro.janis.format.endf.data.decay.DecayLine;
import org.brametro.janis.format.endf.data.decay.DecayMode;
import org.brametro.janis.format.endf.data.decay.RadiationSpectra;
import org.brametro.janis.format.endf.data.fission.ENDF_FissionYields;
import org.brametro.janis.format.endf.data.fission.ENDF_ParentFissionYields;
import org.brametro.janis.format.endf.data.fission.ParentFissionYields;
import org.brametro.janis.format.endf.data.resonances.IsotopeResonancesData;
import org.brametro.janis.format.endf.data.resonances.MaterialResonancesData;
import org.brametro.janis.format.endf.data.resonances.RangeResonancesData;
import org.brametro.janis.format.errorr.ERRORR_Refs;
import org.brametro.janis.format.errorr.data.ERRORR_AveragedSection;
import org.brametro.janis.format.errorr.data.ERRORR_DataNode;
import org.brametro.janis.format.errorr.data.ERRORR_GroupsData;
import org.brametro.janis.format.errorr.data.ERRORR_Matrices;
import org.brametro.janis.format.errorr.data.ERRORR_MatrixAxis;
import org.brametro.janis.format.inter.INTER_Refs;
import org.brametro.janis.format.inter.data.INTER_Line;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.math.JMath;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.SoftHashMap;

/**
 * Extract data from read objects and store it in local database
 */
public class ENDFFilterOutput extends AbstractLocalFilterOutput {

	//////////////////////////////////////////////////
	// CONSTANTS
	//////////////////////////////////////////////////
	
	private static final Logger logger = Logger.getLogger(ENDFFilterOutput.class);
	
	/**
	 * Minimum value for products in order to insert a minimaterial for them
	 */
	private static final Double FISSION_YIELDS_PRODUCT_CUTOFF = new Double(0.0);
	
	//////////////////////////////////////////////////
	// VARIABLES
	//////////////////////////////////////////////////

	/**	Creator for ENDF database schema */
	private final ENDFSchema schemaCreator;
	
	/**
	 * Indicates if matrix_decay modes columns accept floating point values (new style) or integer values (old style)
	 */
	private final boolean isTableMatrixDecayModesColumnsAcceptFloats;

	/**
	 * Indicates if search_decaylines error columns are present in connection
	 */
	private final boolean isTableSearchDecayLinesErrorColumnsPresent;
	
	/////////////////////////////////////////////////////////////
	// Cache for Keys
	/////////////////////////////////////////////////////////////
	
	private static class FileKeyCacheEntry {
		/**
		 * file_name must be non-null because equals and hashCode dereference it; a null zip_entry
		 * stands for a plain file outside any archive.
		 */
		private final String file_name;
		private final String zip_entry;
		public FileKeyCacheEntry(String file_name, String zip_entry) {
			this.file_name = file_name;
			this.zip_entry = zip_entry;
		}
		/**
		 * Entries are equal when file names match and the zip entries are either both null or
		 * equal strings.
		 */
		public boolean equals(Object o) {
			if (o==this)
				return true;
			if (!(o instanceof FileKeyCacheEntry))
				return false;
			FileKeyCacheEntry other = (FileKeyCacheEntry)o;
			return this.file_name.equals(other.file_name)
			&& (this.zip_entry==null ? (other.zip_entry==null) : this.zip_entry.equals(other.zip_entry));
		}
		/**
		 * A null zip entry adds nothing, so a plain file hashes to its file name's hash alone;
		 * otherwise the entry's hash is folded in with the usual 37 multiplier.
		 */
		public int hashCode() {
			int result=file_name.hashCode();
			if (zip_entry!=null)
				result=37*result+zip_entry.hashCode();
			return result;
		}
	}
	/**
	 * Maps the raw, unconverted path pair to file_key; entries are never removed, so it grows with
	 * the number of distinct files seen.
	 */
	private final Map<FileKeyCacheEntry, Integer> fileKeyCache=new HashMap<FileKeyCacheEntry, Integer>();
	
	/**
	 * Natural key of a section row: the owning material key plus the MF and MT numbers.
	 */
	private static class SecKeyCacheEntry {
		private final int mat_key;
		private final int mf;
		private final int mt;
		public SecKeyCacheEntry(int mat_key, int mf, int mt) {
			this.mat_key=mat_key;
			this.mf=mf;
			this.mt=mt;
		}
		public boolean equals(Object o) {
			if (o==this)
				return true;
			if (!(o instanceof SecKeyCacheEntry))
				return false;
			SecKeyCacheEntry other = (SecKeyCacheEntry)o;
			return this.mat_key==other.mat_key
			&& this.mf==other.mf
			&& this.mt==other.mt;
		}
		/**
		 * Example: mat_key 5, mf 3, mt 102 gives (5*37+3)*37+102 = 188*37+102 = 7058.
		 */
		public int hashCode() {
			int result=mat_key;
			result=37*result+mf;
			result=37*result+mt;
			return result;
		}
	}
	/**
	 * NB this cache uses Soft references
	 */
	private final SoftHashMap<SecKeyCacheEntry, Integer> secKeyCache=new SoftHashMap<SecKeyCacheEntry, Integer>(0);

	
	/**
	 * Cache key for getMatKey. It includes mat, although the database lookup in getMatKey ignores
	 * mat, so two calls differing only in mat miss separately but resolve to the same row. a must
	 * be non-null.
	 */
	private static class MatKeyCacheEntry {
		private final int lib_key;
		private final int nsub;
		private final Integer mat;
		private final int z;
		private final String a;
		private final int state;
		public MatKeyCacheEntry(int lib_key, int nsub, Integer mat, int z, String a, int state) {
			this.lib_key=lib_key;
			this.nsub=nsub;
			this.mat=mat;
			this.z=z;
			this.a=a;
			this.state=state;
		}
		public boolean equals(Object o) {
			if (o==this)
				return true;
			if (!(o instanceof MatKeyCacheEntry))
				return false;
			MatKeyCacheEntry other = (MatKeyCacheEntry)o;
			return this.lib_key==other.lib_key
			&& this.nsub==other.nsub
			&& (this.mat==null ? (other.mat==null) : this.mat.equals(other.mat))
			&& this.z==other.z 
			&& this.a.equals(other.a)
			&& this.state==other.state;
		}
		public int hashCode() {
			int result=lib_key;
			result=37*result+nsub;
			// A null mat hashes as 0, the same as a mat value of 0, which equals still tells
			// apart.
			result=37*result+(mat==null ? 0 : mat.intValue());
			result=37*result+z;
			result=37*result+a.hashCode();
			result=37*result+state;
			return result;
		}
	}
	/**
	 * Maps the full material identity to mat_key for the life of the instance.
	 */
	private final Map<MatKeyCacheEntry, Integer> matKeyCache=new HashMap<MatKeyCacheEntry, Integer>();
	
	
	/**
	 * Wraps the library name used as lib_name in endf_libraries; the name must be non-null because
	 * equals and hashCode dereference it.
	 */
	private static class LibKeyCacheEntry {
		private final String nlib_nver;
		public LibKeyCacheEntry(String nlib_nver) {
			this.nlib_nver=nlib_nver;
		}
		public boolean equals(Object o) {
			if (o==this)
				return true;
			if (!(o instanceof LibKeyCacheEntry))
				return false;
			LibKeyCacheEntry other = (LibKeyCacheEntry)o;
			return this.nlib_nver.equals(other.nlib_nver);
		}
		public int hashCode() {
			return nlib_nver.hashCode();
		}
	}
	/**
	 * Maps the library name to lib_key for the life of the instance.
	 */
	private final Map<LibKeyCacheEntry, Integer> libKeyCache=new HashMap<LibKeyCacheEntry, Integer>();

	/////////////////////////////////////////////////////////////
	// Methods
	/////////////////////////////////////////////////////////////
	
	public ENDFFilterOutput(LocalConnection connection, Path logDirectory) throws BaseException {
		// The schema is created before the two probes, because the probes inspect tables that
		// createSchema makes when they are absent.
		super(connection, logDirectory);
		schemaCreator=new ENDFSchema(connection);
		// Helper object creates ENDF schema if absent in database
		schemaCreator.createSchema();
		// test if matrix_decay modes columns accept floats (new style) or not (old style)
		try {
			// Both flags are final and assigned only here, so a failing probe must abort
			// construction; the SQLException is rethrown as an ENDFBaseException instead of
			// leaving the flags unset.
			isTableMatrixDecayModesColumnsAcceptFloats=ENDFSchema.isTableMatrixDecayModesColumnsAcceptFloats(connection);
			// test if search_decaylines has error columns
			isTableSearchDecayLinesErrorColumnsPresent=ENDFSchema.isTableSearchDecayLinesErrorColumnsPresent(connection);
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		}
	}

	/**
	 * Always returns the shared resource-backed dictionary provider instance.
	 */
	public ArcDicProvider getDicProvider() {
		return ArcDicResourceProvider.INSTANCE;
	}
	
	/**
	 * Dispatch follows the runtime class of formatRefs. With null refs every instanceof test is
	 * false, and the final branch's getClass call throws NullPointerException.
	 */
	public void putImpl(AbsoluteRefs refs,
			Data data,
			FormatRefs formatRefs,
			Location location) throws FormatFilterOutputException {
		logger.debug("format=["+formatRefs+"] location=["+location+"]");
		if (formatRefs instanceof ENDF_Refs) {
			putENDF(refs, data, (ENDF_Refs)formatRefs, location);
		}
		else if (formatRefs instanceof INTER_Refs) {
			putINTER(refs, data, (INTER_Refs)formatRefs, location);
		}
		else if (formatRefs instanceof BOXER_Refs) {
			putBOXER(refs, data, (BOXER_Refs)formatRefs, location);
		}
		else if (formatRefs instanceof ERRORR_Refs) {
			putERRORR(refs, data, (ERRORR_Refs)formatRefs, location);
		}
		else {
			throw new FormatFilterOutputException("Can't handle "+formatRefs.getClass());
		}	
	}

	////////////////////////////////////////////////////
	
	/**
	 * Make database-specific operations before commit
	 */
	public void doCommitOperations() throws BaseException {
		try {
			schemaCreator.rebuildLookupTables();
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		}
	}
	
	/**
	 * Stores one ENDF record: the section's first location, plus search rows chosen by the data
	 * type. NSUB, Z, A, state, MF and MT are all required; each missing one raises a
	 * FormatFilterOutputException before anything is written.
	 */
	private void putENDF(AbsoluteRefs refs, Data data, ENDF_Refs endfRefs, Location location) throws FormatFilterOutputException  {
		if (endfRefs.getNSUB()==null)
			throw new FormatFilterOutputException("NSUB unknown");
		if (endfRefs.getZ()==null)
			throw new FormatFilterOutputException("Z unknown");
		if (endfRefs.getA()==null)
			throw new FormatFilterOutputException("A unknown");
		if (endfRefs.getState()==null)
			throw new FormatFilterOutputException("state unknown");
		if (endfRefs.getMF()==null)
			throw new FormatFilterOutputException("MF unknown");
		if (endfRefs.getMT()==null)
			throw new FormatFilterOutputException("MT unknown");
		
		String libraryName = refs.getDatasetId().getName();
		int NSUB = endfRefs.getNSUB().intValue();
		int MAT = endfRefs.getMAT();
		int Z = endfRefs.getZ().intValue();
		String A = endfRefs.getA();
		int State = endfRefs.getState().intValue();
		int MF = endfRefs.getMF().intValue();
		int MT = endfRefs.getMT().intValue();
		
		// location management
		if (location.getFile()==null)
			throw new FormatFilterOutputException("Cannot store result in database : no filename");
		
		// The stored file name is relative to the root path; backslashes are turned into slashes
		// later, in getFileKey and addFile.
		String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile()); 
		String zip_entry = (location.getZipEntry()!=null) ? location.getZipEntry().getName() : null;
		long offset=location.getOffset();
		long length=location.getLength();

		// Order matters: lib_key must exist before mat_key, and mat_key before sec_key, because
		// each lookup is keyed by the previous key.
		try {
			// ensure lib_key (adding entry in table if necessary)
			int lib_key = getLibKey(libraryName);
			// ensure mat_key
			int mat_key = getMatKey(lib_key, NSUB, MAT, Z, A, State);
			// ensure file_key (adding entry in table if necessary)
			int file_key = getFileKey(file_name, zip_entry);
			// ensure sec_key (adding entry in table if necessary)
			int sec_key = getSecKey(mat_key, MF, MT);
			// detect duplicate offset/length
			if (!isLocationPresent(sec_key)) {
				// Only the first location of a section is kept. A later record with the same
				// material, MF and MT leaves the stored offset and length unchanged.
				addLocation(sec_key, file_key, offset, length);
			}
			// With null data only the keys and the location are recorded.
			if (data!=null) {
				// extract some data for direct search
				if (data.getDataId().equals(DecayGeneralInfo.ID)) {
					// No duplicate check is made here, so every DecayGeneralInfo passed in adds
					// another endf_matrix_decay row.
					addMatrixDecay(mat_key, (DecayGeneralInfo)data);
				}
				// Cumulative and independent yields both register the parent with product flag
				// false. isMatrixFissionPresent throws if this mat_key was earlier registered as a
				// product.
				if (data.getDataId().equals(ENDF_FissionYields.PARENT_CUMULATIVE)
						|| data.getDataId().equals(ENDF_FissionYields.PARENT_INDEPENDANT)) {
					// ensure we have a matrix_fission entry for this parent product
					if (!isMatrixFissionPresent(mat_key, false))
						addMatrixFission(mat_key, false);

					// for each fp, ensure we have a material
					generateFissionProductsMinimaterials(lib_key, NSUB, (ENDF_ParentFissionYields)data);
				}
				// index resonance values
				if (data.getDataId().equals(MaterialResonancesData.ID) ) {
					indexResonances(mat_key, (MaterialResonancesData)data);
				}
				// index decay line energy and intensity
				if (data instanceof DecayDiscreteSpectrum) {
					// A lone discrete spectrum is indexed directly. A RadiationSpectra container
					// has each discrete child indexed and its other children skipped;
					// indexSpectrum applies its own type filter.
					DecayDiscreteSpectrum spectrum = (DecayDiscreteSpectrum)data;
					indexSpectrum(mat_key, spectrum);
				} else if (data instanceof RadiationSpectra) {
					RadiationSpectra spectra = (RadiationSpectra) data;
					Data[] subdatas = spectra.getDatas();
					for (int i = 0; i < subdatas.length; i++) {
						if (subdatas[i] instanceof DecayDiscreteSpectrum) {
							DecayDiscreteSpectrum spectrum = (DecayDiscreteSpectrum)subdatas[i];
							indexSpectrum(mat_key, spectrum);
						}
					}
				}
				
				// test if ENDF covariances are present
				if (data instanceof ENDF_CovariancesData) {
					// Each covariance matrix child gets its own covariance row with format ENDF
					// and content code 5. The Y axis fills the first MAT/MF/MT triple and the X
					// axis the second. Every matrix shares the offset and length of the enclosing
					// record.
					ENDF_CovariancesData covariancesData = (ENDF_CovariancesData) data;
					JanisIdSet childIds = data.getChildrenIds();
					Iterator<JanisId> it = childIds.iterator();
					while( it.hasNext() ) {
						// The cast assumes every child id is a DataId; any other JanisId would
						// raise ClassCastException.
						DataId childId = (DataId) it.next();
						Data child = covariancesData.getData(new DataId[]{childId});
						if (child instanceof CovarianceMatrix) {
							CovarianceMatrix covarianceMatrix = (CovarianceMatrix)child;
							CovarianceAxis xAxis = covarianceMatrix.getXAxis();
							CovarianceAxis yAxis = covarianceMatrix.getYAxis();
							// addCovariance inserts a new row with a fresh key on every call
							// rather than looking up an existing one as getCovKey does.
							int cov_key = addCovariance(
									NSUB, lib_key, CovariancesFormat.ENDF, 5,
									yAxis.getMAT(), yAxis.getMF(), yAxis.getMT(),
									xAxis.getMAT(), xAxis.getMF(), xAxis.getMT());
							if (!isCovLocationPresent(cov_key))
								addCovLocation(cov_key, file_key, offset, length);
						}
					}
				}
			}
		}
		catch(SQLException ex) {
			// Database failures are rethrown as FormatFilterOutputException so the caller sees a
			// single exception type.
			throw new FormatFilterOutputException(ex);
		}
		
	}

	/**
	 * Stores one INTER line. Z, A, LISO and MT are required, and LISO takes the place of the ENDF
	 * state in the material key.
	 */
	private void putINTER(AbsoluteRefs refs, Data data, INTER_Refs interRefs, Location location) throws FormatFilterOutputException  {
		if (interRefs.getZ()==null)
			throw new FormatFilterOutputException("Z unknown");
		if (interRefs.getA()==null)
			throw new FormatFilterOutputException("A unknown");
		if (interRefs.getLISO()==null)
			throw new FormatFilterOutputException("LISO unknown");
		if (interRefs.getMT()==null)
			throw new FormatFilterOutputException("MT unknown");
		
		String libraryName = refs.getDatasetId().getName();
		int NSUB = 10; // Signal that the material is stored in an INTER file
		int MAT = interRefs.getMAT();
		int Z = interRefs.getZ().intValue();
		// A is turned into text so it matches the string column written by putENDF for the same
		// kind of material.
		String A = String.valueOf(interRefs.getA());
		int LISO = interRefs.getLISO().intValue();

		// location management
		if (location.getFile()==null)
			throw new FormatFilterOutputException("Cannot store result in database : no filename");
		
		String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile()); 
		String zip_entry = (location.getZipEntry()!=null) ? location.getZipEntry().getName() : null;
		// INTER records are located by line number, not by offset and length, and no section or
		// endf_locations row is made for them.
		long line_number=location.getLineNumber();

		try {
			// ensure lib_key (adding entry in table if necessary)
			int lib_key = getLibKey(libraryName);
			// ensure mat_key
			int mat_key = getMatKey(lib_key, NSUB, MAT, Z, A, LISO);
			// ensure file_key (adding entry in table if necessary)
			int file_key = getFileKey(file_name, zip_entry);
			if (data!=null) {
				// Non-null data must be an INTER_Line, otherwise the cast throws
				// ClassCastException. Each call inserts a row with no duplicate check.
				INTER_Line interLine = (INTER_Line)data;
				addInter(interLine, mat_key, file_key, line_number);
			}
		}
		catch(SQLException ex) {
			throw new FormatFilterOutputException(ex);
		}
	}
	
	/**
	 * Insert BOXER covariances in the database 
	 */
	private void putBOXER(AbsoluteRefs refs, Data data, BOXER_Refs boxerRefs, Location location) throws FormatFilterOutputException  {
		if (boxerRefs.getITYPE() == null)
			throw new FormatFilterOutputException("TYPE unknown");
		if (boxerRefs.getMAT() == null)
			throw new FormatFilterOutputException("MAT unknown");
		if (boxerRefs.getMAT1() == null)
			throw new FormatFilterOutputException("MAT1 unknown");
		if (boxerRefs.getMT() == null)
			throw new FormatFilterOutputException("MT unknown");
		if (boxerRefs.getMT1() == null)
			throw new FormatFilterOutputException("MT1 unknown");
		
		int nsub = 10;
		String libraryName = refs.getDatasetId().getName();
		
		// location management
		if (location.getFile() == null)
			throw new FormatFilterOutputException("Cannot store result in database : no filename");
		
		String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile()); 
		String zip_entry = (location.getZipEntry() != null) ? location.getZipEntry().getName() : null;
		long offset = location.getOffset();
		long length = location.getLength();
		
		try {
			int lib_key = getLibKey(libraryName);
			CovariancesFormat format = CovariancesFormat.BOXER;
			
			// Map BOXER ITYPE to the covariance content code
			int content;
			int boxerType = boxerRefs.getITYPE();
			// Example: ITYPE 2 gives content 4. ITYPE values 0 to 4 map to codes 1, 2, 4, 6 and 7,
			// and any other value aborts the record.
			switch (boxerType) {
			case 0:	content = 1; break;
			case 1:	content = 2; break;
			case 2:	content = 4; break;
			case 3:	content = 6; break;
			case 4:	content = 7; break;
			default: throw new FormatFilterOutputException("Unexpected BOXER ITYPE : " + boxerType);
			}

			// MAT, MT and the inferred MF form the first triple; MAT1, MT1 and their inferred MF
			// form the second.
			Integer mat1 = boxerRefs.getMAT();
			Integer mat2 = boxerRefs.getMAT1();
			Integer mf1 = BOXER_DatabaseIdConverter.infer_MF_from_MT(boxerRefs.getMT());
			Integer mf2 = BOXER_DatabaseIdConverter.infer_MF_from_MT(boxerRefs.getMT1());
			Integer mt1 = boxerRefs.getMT();
			Integer mt2 = boxerRefs.getMT1();
			
			// get cov_key (adding entry in table if necessary)
			int cov_key = getCovKey(nsub, lib_key, format, content, mat1, mf1, mt1, mat2, mf2, mt2);
			// ensure file_key (adding entry in table if necessary)
			int file_key = getFileKey(file_name, zip_entry);
			// As in putENDF, only the first location seen for a cov_key is stored.
			if (!isCovLocationPresent(cov_key))
				addCovLocation(cov_key, file_key, offset, length);
		}
		catch(SQLException ex) {
			throw new FormatFilterOutputException(ex);
		}
	}
	
	/**
	 * Add data for ERRORR covariances in the database
	 */
	private void putERRORR(AbsoluteRefs refs, Data data, ERRORR_Refs errorrRefs, Location location) throws FormatFilterOutputException  {
		
		if (errorrRefs.getMat1() == null)
			throw new FormatFilterOutputException("MAT unknown");
		if (errorrRefs.getMf1() == null)
			throw new FormatFilterOutputException("MF unknown");
		if (errorrRefs.getMt1() == null)
			throw new FormatFilterOutputException("MT unknown");
		
		int nsub = 10;
		String libraryName = refs.getDatasetId().getName();
		Integer mat1 = errorrRefs.getMat1();
		Integer mf1 = errorrRefs.getMf1();
		Integer mt1 = errorrRefs.getMt1();

		// location management
		if (location.getFile()==null)
			throw new FormatFilterOutputException("Cannot store result in database : no filename");
		String file_name = FileToolbox.getRelativePath(getRootPath(), location.getFile()); 
		String zip_entry = (location.getZipEntry()!=null) ? location.getZipEntry().getName() : null;
		long offset=location.getOffset();
		long length=location.getLength();
		
		try {
			int lib_key = getLibKey(libraryName);
			CovariancesFormat format = CovariancesFormat.COVFILS;
			
			// Group data and averaged sections refer to a single reaction, so the same triple
			// fills both sides of the key. Example: mat 2631, mf 3, mt 102 gives
			// (2631,3,102,2631,3,102) with content 1, or content 2 for an averaged section.
			if (data instanceof ERRORR_GroupsData) {
				int content = 1;
				int cov_key = getCovKey(nsub, lib_key, format, content, mat1, mf1, mt1, mat1, mf1, mt1);
				int file_key = getFileKey(file_name, zip_entry);
				if (!isCovLocationPresent(cov_key))
					addCovLocation(cov_key, file_key, offset, length);
			}
			else if (data instanceof ERRORR_AveragedSection) {
				int content = 2;
				int cov_key = getCovKey(nsub, lib_key, format, content, mat1, mf1, mt1, mat1, mf1, mt1);
				int file_key = getFileKey(file_name, zip_entry);
				if (!isCovLocationPresent(cov_key))
					addCovLocation(cov_key, file_key, offset, length);
			}
			else if (data instanceof ERRORR_DataNode) {
				// Matrix children use content 5, and their axes, not the refs, supply the two
				// triples; the Y axis is first, as in putENDF.
				int content = 5;
				ERRORR_DataNode datanode = (ERRORR_DataNode) data;
				JanisIdSet childIds = data.getChildrenIds();
				Iterator<JanisId> it = childIds.iterator();
				while( it.hasNext() ) {
					DataId childId = (DataId) it.next();
					Data child = datanode.getData(new DataId[]{childId});
					if (child instanceof ERRORR_Matrices) {
						ERRORR_Matrices matrices = (ERRORR_Matrices)child;
						ERRORR_MatrixAxis xAxis = matrices.getXAxis();
						ERRORR_MatrixAxis yAxis = matrices.getYAxis();
						// As in putENDF, addCovariance always creates a new covariance row here
						// instead of reusing a matching one.
						int cov_key = addCovariance(nsub, lib_key, format, content,
								yAxis.getMAT(), yAxis.getMF(), yAxis.getMT(), 
								xAxis.getMAT(), xAxis.getMF(), xAxis.getMT());
						int file_key = getFileKey(file_name, zip_entry);
						if (!isCovLocationPresent(cov_key))
							addCovLocation(cov_key, file_key, offset, length);
					}
				}
			}
		}
		catch(SQLException ex) {
			throw new FormatFilterOutputException(ex);
		}
	}
	
	////////////////////////////////////////////////////
	// MINIMATERIALS FOR FISSION PRODUCTS
	////////////////////////////////////////////////////
	
	/**
	 * Generate a minimaterials for each fission products
	 * @throws FormatFilterOutputException 
	 */
	private void generateFissionProductsMinimaterials(int lib_key, int NSUB, ENDF_ParentFissionYields endfFissionYields) throws SQLException, FormatFilterOutputException {
		logger.info("generateFissionProductsMinimaterials("+lib_key+", "+NSUB+", FY)");
		logger.debug("get products set");
		Set<IsotopeMaterialId> productsSet = new HashSet<IsotopeMaterialId>();
		// get all parent Ys
		ParentFissionYields[] fissionYields = endfFissionYields.getParentFissionYields();
		// for each FY
		for (int i=0; i<fissionYields.length; i++) {
			// get products isotopematerialid
			Set<IsotopeMaterialId> set = fissionYields[i].getProductsIsotopeMaterialIdSet(FISSION_YIELDS_PRODUCT_CUTOFF);
			productsSet.addAll(set);
		}
		logger.debug("for each product...");
		for (IsotopeMaterialId isotopeId : productsSet) {
			// matkey ; mat is null for products
			int z=isotopeId.getZ();
			// A is stored as text to match the material rows written by putENDF.
			String a=String.valueOf(isotopeId.getA());
			int state=isotopeId.getState();
			// getMatKey matches on library, NSUB, Z, A and state only. A product identical to an
			// existing parent material therefore resolves to that parent's key, and the next check
			// then throws because the flags differ.
			int product_mat_key = getMatKey(lib_key, NSUB, null, z, a, state);
			// ensure we have a matrix_fission entry for this product
			if (!isMatrixFissionPresent(product_mat_key, true))
				addMatrixFission(product_mat_key, true);
		}
	}
	
	/**
	 * Reports whether a fission entry exists for mat_key. Only the first row is read, and it
	 * throws when that row's product flag differs from the one requested, so a material can never
	 * be both parent and product.
	 */
	private boolean isMatrixFissionPresent(int mat_key, boolean isProduct) throws SQLException, FormatFilterOutputException {
		// detect duplication
		String sql="SELECT product FROM endf_matrix_fission WHERE mat_key=?";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		// Clearing drops values left in a statement handed back again by
		// getOrCreatePreparedStatement.
		pst.clearParameters();
		pst.setInt(1, mat_key);
		pst.setMaxRows(1);
		try (ResultSet rs = pst.executeQuery()) {
			boolean present = rs.next();
			if (present) {
				boolean isProductStored = rs.getBoolean(1);
				if (isProductStored!=isProduct)
					throw new FormatFilterOutputException("mat_key ["+mat_key+"] already stored with product flag ["+isProductStored+"]");
			}
			return present;
		}
	}
		
	/**
	 * Inserts without checking, so callers test isMatrixFissionPresent first to keep one row per
	 * material.
	 */
	private void addMatrixFission(int mat_key, boolean isProduct) throws SQLException {
		logger.info("addMatrixFission("+mat_key+", "+isProduct+")");
		String sql="INSERT INTO endf_matrix_fission (mat_key, product) VALUES (?,?)";
		ObjectPreparedStatement pst= getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, mat_key);
		pst.setBoolean(2, isProduct);
		pst.executeUpdate();
	}
	
	/**
	 * Writes one decay summary row with twelve parameters: mat_key, eex fixed at 0, three
	 * mode/branching pairs, spin, parity, half-life and the stable flag.
	 */
	private void addMatrixDecay(int mat_key, DecayGeneralInfo dgi) throws SQLException {
		String sql="INSERT INTO endf_matrix_decay (mat_key, eex, decaymode1, branching1, decaymode2, branching2, decaymode3, branching3, spin, parity, halflife, stable) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		DecayMode[] decayModes = dgi.getDecayModes();
		// sort by decreasing branching
		Arrays.sort(decayModes, DecayMode.ComparatorDecreasingBranching.getInstance());
		
		pst.clearParameters();
		int iRs=1;
		// mat_key
		pst.setInt(iRs++, mat_key);
		// eex
		pst.setDouble(iRs++, 0.);
		// decay modes
		// set 3 first modes (scale column index -1 : no scale column)
		for (int i=0; i<Math.min(3, decayModes.length); i++) {
			// New-style columns take the mode's RTYP as a decimal; old-style columns take only the
			// first decay type, as a short.
			if (isTableMatrixDecayModesColumnsAcceptFloats) {
				pst.setBigDecimalAndScale(iRs++, -1, decayModes[i].getRTYP());
			} else {
				pst.setShort(iRs++, (short)decayModes[i].getDecayTypes()[0]);
			}
			pst.setBigDecimalAndScale(iRs++, -1, decayModes[i].getBR());
		}
		// set nulls for missing modes
		for (int i=Math.min(3, decayModes.length); i<3; i++) {
			pst.setNull(iRs++, (isTableMatrixDecayModesColumnsAcceptFloats?Types.NUMERIC:Types.SMALLINT));
			pst.setNull(iRs++, Types.DOUBLE);
		}
		// spin
		pst.setBigDecimalAndScale(iRs++, -1, dgi.getSpin());
		// parity
		pst.setShort(iRs++, (short)dgi.getParity());
		// halflife
		if (!dgi.isStable())
			pst.setBigDecimalAndScale(iRs++, -1, dgi.getHalfLife());
		else
			pst.setNull(iRs++, Types.DOUBLE);
		// stable
		pst.setBoolean(iRs++, dgi.isStable());
		
		pst.executeUpdate();
	}

	/**
	 * Each numeric field is unboxed with doubleValue, so a null value in the line throws
	 * NullPointerException before the insert.
	 */
	private void addInter(INTER_Line interLine, int mat_key, int file_key, long line) throws SQLException {
		String sql="INSERT INTO endf_inter (mat_key, mt, sig2200, sige0, avgsig, gfact, resinteg, sigfiss, sige14, file_key, line) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		// mat_key
		pst.setInt(1, mat_key);
		// mt
		pst.setInt(2, interLine.getMT());
		// other values
		pst.setDouble(3, interLine.getSig2200().doubleValue());
		pst.setDouble(4, interLine.getSigE0().doubleValue());
		pst.setDouble(5, interLine.getAvgSigma().doubleValue());
		pst.setDouble(6, interLine.getGFact().doubleValue());
		pst.setDouble(7, interLine.getResInteg().doubleValue());
		pst.setDouble(8, interLine.getSigFiss().doubleValue());
		pst.setDouble(9, interLine.getSigE14().doubleValue());
		pst.setInt(10, file_key);
		pst.setLong(11, line);
		
		pst.executeUpdate();
	}

	/**
	 * Insert Resonances Energies 
	 * @param mat_key
	 * @throws SQLException 
	 */
	private void indexResonances(int mat_key, MaterialResonancesData materialData) throws SQLException {
		// iterate on energies, and insert them
		String sql="INSERT INTO endf_search_resonances (mat_key, isotope_a, energy, energy_scale) VALUES (?,?,?,?)";
		// mat_key is bound once and isotope_a once per isotope. JDBC keeps bound values across
		// executeUpdate calls, so only the energy and its scale change inside the inner loop.
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, mat_key);
		IsotopeResonancesData[] isotopesDatas = materialData.getIsotopesResonancesDatas();
		for (int i=0; i<isotopesDatas.length; i++) {
			IsotopeMaterialId isotopeId = isotopesDatas[i].getIsotopeId();
			int isotope_a=isotopeId.getA();
			pst.setInt(2, isotope_a);
			RangeResonancesData[] rangesDatas = isotopesDatas[i].getRangesResonancesDatas();
			for (int j=0; j<rangesDatas.length; j++) {
				// Energies are taken from a Set, so repeats within one range give one row; an
				// energy present in two ranges is inserted twice.
				Set<BigDecimal> energies = rangesDatas[j].getEValues();
				for (BigDecimal bd : energies) {
					// energy in column 3, its scale in column 4
					pst.setBigDecimalAndScale(3, 4, bd);
					pst.executeUpdate();					
				}
			}
		}
	}
	
	/**
	 * Insert in database lines of spectrum
	 * @param mat_key mat_key for material we're inserting
	 * @param spectrum the spectrum we insert
	 * @throws SQLException 
	 */
	private void indexSpectrum(int mat_key, DecayDiscreteSpectrum spectrum) throws SQLException {
		// Indexes discrete lines of radiation types 4, 0 and 9 only; other types return before any
		// statement is prepared.
		int styp = spectrum.getDecayRadiationType();
		// only radiation types 4, 0 and 9 are indexed
		if (styp!=4 && styp!=0 && styp!=9) {
			return;
		}
		String sql;
		// The column probe from the constructor decides between the eight-parameter form with
		// energy scale and errors and the four-parameter form without them.
		if (isTableSearchDecayLinesErrorColumnsPresent) {
			sql="INSERT INTO endf_search_decaylines (mat_key, styp, energy, energy_scale, intensity, energy_error, energy_error_scale, intensity_error) VALUES (?,?,?,?,?,?,?,?)";
		} else {
			sql="INSERT INTO endf_search_decaylines (mat_key, styp, energy, intensity) VALUES (?,?,?,?)";
		}
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		// mat_key
		pst.setInt(1, mat_key);
		// styp
		pst.setInt(2, spectrum.getDecayRadiationType());
		// iterate on decay lines and extract energies and intensities
		DecayLine[] lines = spectrum.getDecayLines();
		for (int i=0; i<lines.length; i++) {
			DecayLine l = lines[i];
			BigDecimal energy = l.getER();
			// The stored intensity is the relative intensity times the spectrum's normalization
			// factor. Example: RI 0.5 with factor 2 stores 1.0.
			double ri = l.getRI().doubleValue()*spectrum.getNormalizationFactor().doubleValue();
			BigDecimal energyError = l.getDeltaER();
			// First-order error propagation of the product RI*N: sqrt((dRI*N)^2 + (dN*RI)^2).
			// Example: RI 0.5, dRI 0.01, N 2, dN 0.1 gives sqrt(0.0004+0.0025), about 0.0539.
			double riError = Math.sqrt(
					JMath.sqr(l.getDeltaRI().doubleValue())*JMath.sqr(spectrum.getNormalizationFactor().doubleValue())
					+JMath.sqr(spectrum.getDeltaNormalizationFactor().doubleValue())*JMath.sqr(l.getRI().doubleValue())
				);
				
			if (isTableSearchDecayLinesErrorColumnsPresent) {
				pst.setBigDecimalAndScale(3, 4, energy);
				pst.setDouble(5, ri);
			} else {
				// The old layout has no scale column, so -1 tells setBigDecimalAndScale to skip
				// the scale. The computed errors are not bound in this layout.
				pst.setBigDecimalAndScale(3, -1, energy);
				pst.setDouble(4, ri);
			}
			if (isTableSearchDecayLinesErrorColumnsPresent) {
				pst.setBigDecimalAndScale(6, 7, energyError);
				pst.setDouble(8, riError);
			}
			pst.executeUpdate();
		}
	}
	
	//////////////////////////////////////////////////////////////
	// Get keys
	//////////////////////////////////////////////////////////////
	
	private int getLibKey(String NLIB_NVER) throws SQLException {
		// library key
		int lib_key;
		// check cache
		LibKeyCacheEntry cacheKey = new LibKeyCacheEntry(NLIB_NVER);
		// Lookup order is cache, then the endf_libraries table, then insertion; the result is
		// cached in either database case, so later calls for the same name skip the query.
		Integer cached = libKeyCache.get(cacheKey);
		if (cached!=null) {
			// cache hit for lib_key
			lib_key = cached.intValue();
		}
		else {
			// cache miss for lib_key : get from DB
			String sql="SELECT lib_key FROM endf_libraries WHERE lib_name=?";
			ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			pst.clearParameters();
			pst.setString(1, NLIB_NVER);
			pst.setMaxRows(1);
			try (ResultSet rs = pst.executeQuery()) {
				boolean exist = rs.next();
				if (exist) {
					lib_key = rs.getInt(1);
				}
				else {
					lib_key = addLibrary(NLIB_NVER);
				}
				libKeyCache.put(cacheKey, Integer.valueOf(lib_key));
			}
		}
		return lib_key;
	}

	private int addLibrary(String NLIB_NVER) throws SQLException {
		// The new key comes from nextvalForTable for lib_key in endf_libraries and is returned, so
		// getLibKey can cache it without reading it back.
		int lib_key = nextvalForTable("endf_libraries", "lib_key");
		String sql = "INSERT INTO endf_libraries (lib_key, lib_name) VALUES (?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, lib_key);
		pst.setString(2, NLIB_NVER);
		pst.executeUpdate(); 

		return lib_key;
	}
	
	private int getMatKey(int lib_key, int NSUB, Integer MAT, int Z, String A, int State) throws SQLException {
		int mat_key;
		// check cache
		MatKeyCacheEntry cacheKey = new MatKeyCacheEntry(lib_key, NSUB, MAT, Z, A, State);
		// The cache key includes MAT, but the SELECT does not, so MAT only matters when a new row
		// is inserted.
		Integer cached = matKeyCache.get(cacheKey);
		if (cached!=null) {
			// cache hit
			mat_key = cached.intValue();
		}
		else {
			// cache miss
			String sql="SELECT mat_key FROM endf_materials WHERE lib_key=? AND nsub=? AND z=? AND a=? AND state=?";
			ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			pst.clearParameters();
			pst.setInt(1, lib_key);
			pst.setInt(2, NSUB);
			pst.setInt(3, Z);
			pst.setString(4, A);
			pst.setInt(5, State);
			pst.setMaxRows(1);
			try (ResultSet rs = pst.executeQuery()) {
				boolean exist = rs.next();
				if (exist) {
					mat_key = rs.getInt(1);
				} else {
					mat_key = addMaterial(lib_key, NSUB, MAT, Z, A, State);
				}
				matKeyCache.put(cacheKey, Integer.valueOf(mat_key));
			}
		}
		return mat_key;
	}

	/**
	 * Inserts a material with a key from nextvalForTable; a null MAT, as for fission products, is
	 * stored as SQL NULL.
	 */
	private int addMaterial(int lib_key, int NSUB, Integer MAT, int Z, String A, int State) throws SQLException {
		int mat_key = nextvalForTable("endf_materials", "mat_key");
		String sql="INSERT INTO endf_materials (mat_key, lib_key, nsub, mat, z, a, state) VALUES (?,?,?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, mat_key);
		pst.setInt(2, lib_key);
		pst.setInt(3, NSUB);
		if (MAT==null)
			pst.setNull(4, Types.SMALLINT);
		else
			pst.setInt(4, MAT.intValue());
		pst.setInt(5, Z);
		pst.setString(6, A);
		pst.setInt(7, State);
		pst.executeUpdate();

		return mat_key;
	}

	private int getSecKey(int mat_key, int mf, int mt) throws SQLException {
		int sec_key;
		// check cache
		SecKeyCacheEntry cacheKey = new SecKeyCacheEntry(mat_key, mf, mt);
		// On a miss, which can also follow a soft-cache eviction, the section is looked up again
		// or created.
		Integer cached = secKeyCache.get(cacheKey);
		if (cached!=null) {
			sec_key = cached.intValue();
		}
		else {
			// get sec_key from database
			String sql = "SELECT sec_key FROM endf_sections WHERE mat_key=? AND -mf=? AND -mt=?";
			ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
			pst.clearParameters();
			pst.setInt(1, mat_key);
			pst.setInt(2, -mf);
			pst.setInt(3, -mt);
			pst.setMaxRows(1);
			try (ResultSet rs = pst.executeQuery()) {
				boolean exist = rs.next();
				if (exist) {
					sec_key = rs.getInt(1);
				} else {
					sec_key = addSection(mat_key, mf, mt);
				}
				secKeyCache.put(cacheKey, Integer.valueOf(sec_key));
			}
		}
		return sec_key;
	}

	/**
	 * Inserts a section row with a key from nextvalForTable and returns that key to getSecKey.
	 */
	private int addSection(int mat_key, int mf, int mt) throws SQLException {
		int sec_key = nextvalForTable("endf_sections", "sec_key");
		String sql="INSERT INTO endf_sections (sec_key, mat_key, mf, mt) VALUES (?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, sec_key);
		pst.setInt(2, mat_key);
		pst.setInt(3, mf);
		pst.setInt(4, mt);
		pst.executeUpdate();
		 
		return sec_key;
	}	
	
	private int getFileKey(String file_name, String zip_entry) throws SQLException {
		int file_key;
		// check cache
		FileKeyCacheEntry cacheKey = new FileKeyCacheEntry(file_name, zip_entry);
		// The cache is keyed by the unconverted path, while the database sees it with backslashes
		// replaced by slashes.
		Integer cached = fileKeyCache.get(cacheKey);
		if (cached!=null) {
			file_key = cached.intValue();
		}
		else {
			String sqlFileKeyFlat="SELECT file_key FROM endf_files WHERE file_name=?  AND zip_entry IS NULL";
			String sqlFileKeyZip="SELECT file_key FROM endf_files WHERE file_name=?  AND zip_entry=?";
			ObjectPreparedStatement pst;
			// A plain file needs the IS NULL form because a comparison with SQL NULL never
			// matches, which would insert a duplicate file row on every miss.
			if (zip_entry==null) {
				pst = getOrCreatePreparedStatement(sqlFileKeyFlat);
				pst.setString(1, file_name.replace('\\','/'));
			}
			else {
				pst = getOrCreatePreparedStatement(sqlFileKeyZip);
				pst.setString(1, file_name.replace('\\','/'));
				pst.setString(2, zip_entry.replace('\\','/'));
			}
			// Every parameter of the chosen statement is bound just above, so no clearParameters
			// call is made.
			pst.setMaxRows(1);
			try (ResultSet rs = pst.executeQuery()) {
				boolean exist = rs.next();
				if (exist) {
					file_key = rs.getInt(1);
				} else {
					file_key = addFile(file_name, zip_entry);				
				}
				fileKeyCache.put(cacheKey, Integer.valueOf(file_key));
			}
		}
		
		return file_key;
	}
	
	/**
	 * Uses the same backslash-to-slash conversion as getFileKey, so a path stored here is found by
	 * later lookups from either path style.
	 */
	private int addFile(String file_name, String zip_entry) throws SQLException {
		int file_key = nextvalForTable("endf_files", "file_key");
		String sql="INSERT INTO endf_files (file_key, file_name, zip_entry) VALUES (?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, file_key);
		pst.setString(2, file_name.replace('\\','/'));
		// A plain file stores NULL in zip_entry, which is what the IS NULL lookup expects.
		if (zip_entry!=null)
			pst.setString(3, zip_entry.replace('\\','/'));
		else
			pst.setNull(3, Types.VARCHAR);			
		pst.executeUpdate();
		 
		return file_key;
	}	
	
	/**
	 * Returns cov_key of covariance, adding it to database if absent
	 * @throws SQLException 
	 */
	private int getCovKey(int nsub, int lib_key, CovariancesFormat format, int content,
			Integer mat1, Integer mf1, Integer mt1, Integer mat2, Integer mf2, Integer mt2)
					throws SQLException {

		// Finds a covariance by all ten identifying fields, inserting it if absent; unlike the
		// other key getters it keeps no in-memory cache, so each call queries the database.
		String sql = "SELECT cov_key FROM endf_covariances "
				+ "WHERE nsub=? AND lib_key=? AND format=? AND content=? AND "
				+ "mat1=? AND mf1=? AND mt1=? AND mat2=? AND mf2=? AND mt2=?";

		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();

		int c = 1; // jdbc counter
		// ids
		pst.setInt(c++, nsub);
		pst.setInt(c++, lib_key);
		// The format enum is stored as its database value, in the same form addCovariance writes.
		pst.setInt(c++, format.getDbValue());
		pst.setInt(c++, content);
		// refs
		pst.setIntObj(c++, mat1);
		pst.setIntObj(c++, mf1);
		pst.setIntObj(c++, mt1);
		pst.setIntObj(c++, mat2);
		pst.setIntObj(c++, mf2);
		pst.setIntObj(c++, mt2);

		pst.setMaxRows(1);

		try (ResultSet rs = pst.executeQuery()) {
			boolean exist = rs.next();
			int cov_key;
			if (exist) {
				cov_key = rs.getInt(1);
			} else {
				cov_key = addCovariance(nsub, lib_key, format, content,
						mat1, mf1, mt1, mat2, mf2, mt2);
			}
			return cov_key;
		}
	}
	
	
	//////////////////////////////////////////////////////////////
	// Locations
	//////////////////////////////////////////////////////////////
	
	private boolean isLocationPresent(int sec_key) throws SQLException {
		// Existence test only; setMaxRows(1) stops after the first matching location.
		String sql="SELECT 1 FROM endf_locations WHERE sec_key=?";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, sec_key);
		pst.setMaxRows(1);
		try (ResultSet rs = pst.executeQuery()) {
			return rs.next();
		}
	}

	/**
	 * Same existence test for covariance locations, keyed by cov_key.
	 */
	private boolean isCovLocationPresent(int cov_key) throws SQLException {
		String sql="SELECT 1 FROM endf_cov_locations WHERE cov_key=?";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		pst.setInt(1, cov_key);
		pst.setMaxRows(1);
		try (ResultSet rs = pst.executeQuery()) {
			return rs.next();
		}
	}
	
	private void addLocation(int sec_key, int file_key, long offset, long length) throws SQLException {
		String sql="INSERT INTO endf_locations (sec_key, file_key, loc_offset, loc_length) VALUES (?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		addLocationImpl(pst, sec_key, file_key, offset, length);
	}
	
	private void addCovLocation(int cov_key, int file_key, long offset, long length) throws SQLException {
		String sql="INSERT INTO endf_cov_locations (cov_key, file_key, loc_offset, loc_length) VALUES (?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		addLocationImpl(pst, cov_key, file_key, offset, length);
	}
	
	/**
	 * Shared by both location inserts, so both SQL strings must list the key, file_key, offset and
	 * length columns in this order.
	 */
	private void addLocationImpl(ObjectPreparedStatement pst, int loc_key, int file_key, long offset, long length) throws SQLException {

		pst.clearParameters();
		pst.setInt(1, loc_key);
		pst.setInt(2, file_key);
		pst.setLong(3, offset);
		pst.setLong(4, length);
		pst.executeUpdate();
	}

	//////////////////////////////////////////////////////////////
	// Covariances
	//////////////////////////////////////////////////////////////
		
	private int addCovariance(
			int nsub,
			int lib_key,
			CovariancesFormat format,
			int content,
			Integer mat1,
			Integer mf1,
			Integer mt1,
			Integer mat2,
			Integer mf2,
			Integer mt2)
					throws SQLException {

		// Always inserts with a fresh key from nextvalForTable and never checks for an existing
		// matching row; callers that need reuse go through getCovKey.
		int cov_key = nextvalForTable("endf_covariances", "cov_key");

		String sql = "INSERT INTO endf_covariances "
				+ "(cov_key, nsub, lib_key, format, content, mat1, mf1, mt1, mat2, mf2, mt2) VALUES "
				+ "(?,?,?,?,?,?,?,?,?,?,?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		int i=1;

		pst.clearParameters();
		// cov_key
		pst.setInt(i++, cov_key);
		// ids
		pst.setInt(i++, nsub);
		pst.setInt(i++, lib_key);
		pst.setInt(i++, format.getDbValue());
		pst.setInt(i++, content);
		// refs	
		pst.setIntObj(i++, mat1);
		pst.setIntObj(i++, mf1);
		pst.setIntObj(i++, mt1);
		pst.setIntObj(i++, mat2);
		pst.setIntObj(i++, mf2);
		pst.setIntObj(i++, mt2);

		pst.executeUpdate();

		return cov_key;
	}
	
}
