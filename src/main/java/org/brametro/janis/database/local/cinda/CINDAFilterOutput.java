/*
 * Stores parsed CINDA lines in local database tables and records where each line came from.
 * putImpl passes each CINDA line to put, which checks the block number, sequence number and source
 * file. put then inserts the line into CINDA_LINES, resolves a CINDA_FILES key through a cache, a
 * SELECT and finally an insert, and links the two through a CINDA_LOCATIONS row. The constructor
 * ensures the schema exists and reads once whether it is the legacy layout, which decides how the
 * material STATE column is bound. doCommitOperations rebuilds the lookup tables.
 */
package org.brametro.janis.database.local.cinda;

import java.io.File;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.cinda.CindaReaderCode;
import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.OldNewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.WorkType;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.cinda.CINDA_Refs;
import org.brametro.janis.format.cinda.data.CINDA_Energy;
import org.brametro.janis.format.cinda.data.CINDA_Line;
import org.brametro.janis.format.cinda.data.reference.CINDA_Reference;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceDate;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.SoftHashMap;

public class CINDAFilterOutput extends AbstractLocalFilterOutput
{
	private static final Logger logger = Logger.getLogger(CINDAFilterOutput.class);

	private final CINDADicProvider dicProvider;
	private final CINDASchema schemaCreator;
	/**
	 * Set once in the constructor. When true, STATE is bound as a one-character string; otherwise
	 * it is bound as an integer.
	 */
	private final boolean isLegacySchema;

	/**
	 * Cache key pairing a file name with an optional zip entry name. A null zip entry equals only
	 * another null zip entry.
	 */
	private static class FileKeyCacheEntry
	{
		private final String filename;
		private final String zipEntry;

		public FileKeyCacheEntry(String filename, String zipEntry)
		{
			this.filename = filename;
			this.zipEntry = zipEntry;
		}

		@Override public boolean equals(Object o)
		{
			if (!(o instanceof FileKeyCacheEntry))
			{
				return false;
			}
			FileKeyCacheEntry other = (FileKeyCacheEntry)o;
			return filename.equals(other.filename)
					&& (zipEntry == null ? other.zipEntry == null
							: zipEntry.equals(other.zipEntry));
		}

		@Override public int hashCode()
		{
			// A null zip entry adds nothing to the hash, so equal entries always hash alike. The
			// same file name with and without a zip entry usually differs by the zip entry's hash.
			int result = 27 * filename.hashCode();
			if (zipEntry != null)
			{
				result += zipEntry.hashCode();
			}
			return result;
		}
	}

	/**
	 * Maps file/zip pairs to FILE_KEY values so that many lines from one file need only one
	 * SELECT. A cache miss simply falls back to the database lookup in getOrCreateFileKey.
	 */
	private final SoftHashMap<FileKeyCacheEntry, Integer> fileKeyCache = new SoftHashMap<FileKeyCacheEntry, Integer>(0);

	public CINDAFilterOutput(LocalConnection connection, File logDirectory) throws BaseException
	{
		super(connection, logDirectory);
		schemaCreator = new CINDASchema(connection);
		// The schema is ensured first, and only then is the connection queried for the legacy
		// layout and the dictionary provider built.
		schemaCreator.createSchema(false);
		try
		{
			isLegacySchema = CINDASchema.isLegacySchema(connection);
		}
		catch (SQLException e)
		{
			throw new CINDABaseException(e);
		}
		dicProvider = new CINDADicProvider(connection);
	}

	private void put(AbsoluteRefs refs, CINDA_Line cindaLine, CINDA_Refs cindaRefs, Location location) throws FormatFilterOutputException
	{

		// A null or empty block number and a sequence number of -1 are all rejected before
		// anything is written, so no partial rows are left behind.
		if (cindaRefs.getBlockNumber() == null)
		{
			throw new FormatFilterOutputException("Block Number unknown");
		}
		if (cindaRefs.getBlockNumber().length() <= 0)
		{
			throw new FormatFilterOutputException("Block Number empty");
		}
		if (cindaRefs.getSequenceNumber() == -1)
		{
			throw new FormatFilterOutputException("Sequence Number unknown");
		}
		String blockNumber = cindaRefs.getBlockNumber();
		int sequenceNumber = cindaRefs.getSequenceNumber();
		if (location.getFile() == null)
		{
			throw new FormatFilterOutputException("Cannot store result in database : no filename");
		}
		// The stored name is relative to getRootPath(). Offset and length give the byte span of
		// the line within the file or zip entry.
		String filename = FileToolbox.getRelativePath(getRootPath(), location.getFile());
		String zipEntry = location.getZipEntry() != null ? location.getZipEntry().getName() : null;
		long offset = location.getOffset();
		long length = location.getLength();

		try
		{
			// The line is inserted first because its generated ID becomes the ID of the location
			// row. Any SQLException from the three steps is wrapped in a
			// FormatFilterOutputException.
			int lineKey = addLine(blockNumber, sequenceNumber, cindaLine);
			int fileKey = getOrCreateFileKey(filename, zipEntry);
			addLocation(lineKey, fileKey, offset, length);
		}
		catch (SQLException e)
		{
			throw new FormatFilterOutputException(e);
		}
	}

	@Override
	public void putImpl(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException
	{
		logger.debug("format=[" + formatRefs + "] location=[" + location + "]");
		// Refs that are not CINDA_Refs are ignored without a message. Null data only logs a
		// warning, and any other data type throws.
		if (formatRefs instanceof CINDA_Refs)
		{
			if (data instanceof CINDA_Line)
			{
				put(refs, (CINDA_Line)data, (CINDA_Refs)formatRefs, location);
			}
			else if (data != null)
			{
				throw new FormatFilterOutputException("Can't handle " + formatRefs.getClass());
			}
			else
			{
				logger.warn("format=[" + formatRefs + "] -> data is null");
			}
		}
	}

	@Override
	public ArcDicProvider getDicProvider()
	{
		return dicProvider;
	}

	@Override
	public void doCommitOperations() throws BaseException
	{
		try
		{
			// Runs after the inserts so that the lookup tables reflect all rows added before
			// commit.
			schemaCreator.rebuildLookupTables();
		}
		catch (SQLException e)
		{
			throw new CINDABaseException(e);
		}
	}

	private int addFile(String filename, String zipEntry) throws SQLException
	{
		// The key comes from nextvalForTable, not from the database insert. The same value is
		// returned so the caller can use it in the location row.
		int fileKey = nextvalForTable("CINDA_FILES", "FILE_KEY");
		String sql = "INSERT INTO CINDA_FILES (FILE_KEY, FILE_NAME, ZIP_ENTRY) VALUES (?, ?, ?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		int i = 1;
		pst.clearParameters();
		pst.setInt(i++, fileKey);
		// Backslashes become slashes, so "a\b.dat" is stored as "a/b.dat". This matches the lookup
		// in getOrCreateFileKey.
		pst.setString(i++, filename.replace('\\', '/'));
		if (zipEntry != null)
		{
			pst.setString(i++, zipEntry.replace('\\', '/'));
		}
		else
		{
			// A missing zip entry is stored as SQL NULL, which the "ZIP_ENTRY IS NULL" query in
			// getOrCreateFileKey relies on.
			pst.setNull(i++, Types.VARCHAR);
		}
		pst.executeUpdate();
		return fileKey;
	}

	private void addLocation(int lineKey, int fileKey, long offset, long length) throws SQLException
	{
		// ID here is the CINDA_LINES key passed in by put, not a new sequence value.
		String sql = "INSERT INTO CINDA_LOCATIONS (ID, FILE_KEY, LOC_OFFSET, LOC_LENGTH) VALUES (?, ?, ?, ?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		int i = 1;
		pst.clearParameters();
		pst.setInt(i++, lineKey);
		pst.setInt(i++, fileKey);
		pst.setLong(i++, offset);
		pst.setLong(i++, length);
		pst.executeUpdate();
	}

	/**
	 * Binds 30 parameters in column order through the running index i. Every branch must advance i
	 * by exactly the same count, or each later value lands in the wrong column. The new line ID is
	 * returned.
	 */
	private int addLine(String blockNumber, int sequenceNumber, CINDA_Line cindaLine) throws FormatFilterOutputException, SQLException
	{
		String sql = "INSERT INTO CINDA_LINES (ID, BLOCK, SEQUENCE, Z_NO, A, STATE, "
				+ "REACTION_IN, REACTION_OUT, Q, "
				+ "AREA, COUNTRY, LAB, WORKTYPE, "
				+ "READERCODE, "
				+ "EMIN, EMAX, E_MIN, E_MAX, "
				+ "HIERARCHY, "
				+ "REFERENCE, REFTYPE, REFERENCE_CODE, REFDATEYEAR, REFDATEMONTH, "
				+ "COMMENTS, "
				+ "MODDATE, "
				+ "OLDQ, "
				+ "MORELABS, "
				+ "NUCPROD, "
				+ "X4REAC) "
				+ " VALUES ( ?,     ?,        ?,    ?, ?,     ?,           ?,            ?, ?,    ?,       ?,   ?,        ?,          ?,     ?,     ?,    ?,    ?,         ?,         ?,       ?,              ?,           ?,            ?,        ?,       ?,    ?,        ?,       ?,      ?)";
		ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);
		pst.clearParameters();
		int i = 1;

		int lineKey = nextvalForTable("CINDA_LINES", "ID");
		pst.setInt(i++, lineKey);
		pst.setString(i++, blockNumber);
		pst.setInt(i++, sequenceNumber);

		// Material Id
		MaterialId materialId = cindaLine.getMaterialId();
		int materialType = materialId.getType();
		// Each branch binds exactly three values: Z_NO, A and STATE. Natural elements use A "0".
		// Compounds put their compound code in A. Special materials use Z_NO 999 and their code in
		// A. Any other type throws.
		switch (materialType)
		{
		case MaterialId.NATURAL: // natural element
			NaturalMaterialId naturalMaterialId = (NaturalMaterialId)materialId;
			pst.setInt(i++, naturalMaterialId.getZ());
			pst.setString(i++, "0");
			if (isLegacySchema)
			{
				pst.setString(i++, " ");
			}
			else
			{
				pst.setInt(i++, 0);
			}
			break;
		case MaterialId.ISOTOPIC: // isotope
			IsotopeMaterialId isotopeMaterialId = (IsotopeMaterialId)materialId;
			pst.setInt(i++, isotopeMaterialId.getZ());
			pst.setString(i++, String.valueOf(isotopeMaterialId.getA()));
			if (isLegacySchema)
			{
				char state;
				// Legacy mapping: state 0 gives a blank, 1 gives "M" and 2 gives "N". For example,
				// an isotope in state 1 is stored with STATE "M". Any other state throws here,
				// while the non-legacy branch binds the integer unchecked.
				switch (isotopeMaterialId.getState())
				{
				case 0:
					state = ' ';
					break;
				case 1:
					state = 'M';
					break;
				case 2:
					state = 'N';
					break;
				default:
					throw new FormatFilterOutputException("Unexpected state [" + isotopeMaterialId.getState() + "]");
				}
				pst.setString(i++, Character.toString(state));
			}
			else
			{
				pst.setInt(i++, isotopeMaterialId.getState());
			}
			break;
		case MaterialId.COMPOUND: // compound
			CompoundMaterialId compoundMaterialId = (CompoundMaterialId)materialId;
			pst.setInt(i++, compoundMaterialId.getZ());
			pst.setString(i++, compoundMaterialId.getCompoundCode());
			if (isLegacySchema)
			{
				pst.setString(i++, " ");
			}
			else
			{
				pst.setInt(i++, 0);
			}
			break;
		case MaterialId.SPECIAL: // special material
			SpecialMaterialId specialMaterialId = (SpecialMaterialId)materialId;
			pst.setInt(i++, 999);
			pst.setString(i++, specialMaterialId.getCode());
			if (isLegacySchema)
			{
				pst.setString(i++, " ");
			}
			else
			{
				pst.setInt(i++, 0);
			}
			break;
		default:
			throw new FormatFilterOutputException("unexpected materialId [" + materialId + "]");
		}

		pst.setString(i++, cindaLine.getReactionIn());
		pst.setString(i++, cindaLine.getReactionOut());

		// Quantity code
		NewCindaQuantityCode quantityCode = cindaLine.getQuantityCode();
		// Optional codes become SQL NULL when absent, so a line with no quantity code still
		// inserts.
		if (quantityCode != null)
		{
			pst.setString(i++, quantityCode.getKey());
		}
		else
		{
			pst.setNull(i++, Types.VARCHAR);
		}

		// Institute Code
		InstituteCode instituteCode = cindaLine.getInstituteCode();
		if (instituteCode != null)
		{
			pst.setInt(i++, instituteCode.getAreaCode());
			pst.setString(i++, instituteCode.getCountryCode());
			pst.setString(i++, instituteCode.getCindaCode());
		}
		else
		{
			// Without an institute code, all three of AREA, COUNTRY and LAB are NULL, keeping the
			// parameter count fixed.
			pst.setNull(i++, Types.NUMERIC);
			pst.setNull(i++, Types.VARCHAR);
			pst.setNull(i++, Types.VARCHAR);
		}

		// Work Type
		WorkType workType = cindaLine.getWorkType();
		if (workType != null)
		{
			pst.setString(i++, workType.getKey());
		}
		else
		{
			pst.setNull(i++, Types.VARCHAR);
		}

		// Reader Code
		CindaReaderCode readerCode = cindaLine.getReaderCode();
		if (readerCode != null)
		{
			pst.setString(i++, readerCode.getKey());
		}
		else
		{
			pst.setNull(i++, Types.VARCHAR);
		}

		// Energy
		CINDA_Energy energyMin = cindaLine.getEnergyMin();
		CINDA_Energy energyMax = cindaLine.getEnergyMax();
		// A NaN equivalent energy is stored as NULL in EMIN/EMAX. E_MIN/E_MAX always receive the
		// CINDA text form of the energy.
		if (Double.isNaN(energyMin.getEquivalentEnergy()))
		{
			pst.setNull(i++, Types.DOUBLE);
		}
		else
		{
			pst.setDouble(i++, energyMin.getEquivalentEnergy());
		}
		if (Double.isNaN(energyMax.getEquivalentEnergy()))
		{
			pst.setNull(i++, Types.DOUBLE);
		}
		else
		{
			pst.setDouble(i++, energyMax.getEquivalentEnergy());
		}
		pst.setString(i++, energyMin.getCINDAString());
		pst.setString(i++, energyMax.getCINDAString());

		// Hierarchy
		pst.setInt(i++, cindaLine.getHierarchy());

		// Reference
		CINDA_Reference reference = cindaLine.getReference();
		pst.setString(i++, reference.getCINDAString());
		// REFTYPE stores the single code character of the reference type as a string.
		char referenceTypeChar = reference.getReferenceType().getReferenceTypeCode();
		pst.setString(i++, Character.toString(referenceTypeChar));
		pst.setString(i++, reference.getCINDAReferenceCode());
		CINDA_ReferenceDate referenceDate = reference.getReferenceDate();
		pst.setInt(i++, referenceDate.getYear());
		// The month is an Integer object and is passed as one, so it is not unboxed here.
		Integer referenceDateMonth = referenceDate.getMonth();
		pst.setIntObj(i++, referenceDateMonth);

		// Comments
		pst.setString(i++, cindaLine.getComments());

		// Modification Date
		pst.setDate(i++, new Date(cindaLine.getModificationDate().getTime()));

		// Old Quantity code
		OldNewCindaQuantityCode oldQuantityCode = cindaLine.getOldQuantityCode();
		if (oldQuantityCode != null)
		{
			pst.setString(i++, oldQuantityCode.getKey());
		}
		else
		{
			pst.setNull(i++, Types.VARCHAR);
		}

		// More Labs
		String keywordValue;
		// The additional keyword values LAB, PROD and REAC fill MORELABS, NUCPROD and X4REAC.
		// Whatever getAdditionalValue returns is bound as is.
		keywordValue = cindaLine.getAdditionalValue("LAB");
		pst.setString(i++, keywordValue);

		// Nuclide Production
		keywordValue = cindaLine.getAdditionalValue("PROD");
		pst.setString(i++, keywordValue);

		// X4 Reaction
		keywordValue = cindaLine.getAdditionalValue("REAC");
		pst.setString(i++, keywordValue);

		pst.executeUpdate();
		return lineKey;
	}

	/**
	 * Resolves a file key in three steps: cache, then SELECT, then insert via addFile. The result
	 * is cached in every case. The cache key holds the names before slash normalization.
	 */
	private int getOrCreateFileKey(String filename, String zipEntry) throws SQLException
	{
		// First try to get in the cache.
		FileKeyCacheEntry cacheKey = new FileKeyCacheEntry(filename, zipEntry);
		Integer cached = fileKeyCache.get(cacheKey);
		if (cached != null)
		{
			return cached.intValue();
		}

		// If not in the cache, try to find in the database.
		String sqlFilePresent = "SELECT FILE_KEY FROM CINDA_FILES WHERE FILE_NAME=? AND ZIP_ENTRY IS NULL";
		String sqlFileZipPresent = "SELECT FILE_KEY FROM CINDA_FILES WHERE FILE_NAME=? AND ZIP_ENTRY=?";
		// Two queries are needed because "ZIP_ENTRY=?" with a null parameter never matches in SQL,
		// so a null zip entry needs "IS NULL".
		ObjectPreparedStatement pst = zipEntry == null ? getOrCreatePreparedStatement(sqlFilePresent) : getOrCreatePreparedStatement(sqlFileZipPresent);
		ResultSet rs = null;
		try
		{
			pst.clearParameters();
			pst.setString(1, filename.replace('\\', '/'));
			if (zipEntry != null)
			{
				pst.setString(2, zipEntry.replace('\\', '/'));
			}
			rs = pst.executeQuery();
			boolean exist = rs.next();
			int fileKey;
			if (exist)
			{
				fileKey = rs.getInt(1);
				// The result set is closed and nulled on both branches before returning or calling
				// addFile. The finally block then closes it only if an exception occurred earlier.
				rs.close();
				rs = null;
			}
			else
			{
				// add new file to database, returns the file key.
				rs.close();
				rs = null;
				fileKey = addFile(filename, zipEntry);
			}
			// in all case, put the cache entry.
			fileKeyCache.put(cacheKey, fileKey);
			return fileKey;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}

}
