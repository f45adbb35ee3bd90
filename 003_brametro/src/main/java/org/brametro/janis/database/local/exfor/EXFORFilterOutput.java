/*
 * Stores parsed EXFOR subentries and data sets into the local relational EXFOR tables. putImpl
 * sends each item to one of two put overloads. A subentry registers its accession, file and byte
 * location, then per-pointer keyword rows and its column headings. A data item updates the already
 * stored reaction rows with a point count and an energy range. Lookup rows (files, pointers, codes
 * and similar) are found through a get-or-create chain: an in-memory map, then a SELECT, then an
 * INSERT whose key comes from nextvalForTable. The data update expects the reaction rows to exist
 * already, so the subentry holding the REACTION keyword must be stored before its data.
 */
package org.brametro.janis.database.local.exfor;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.data.references.DicReferenceTWX;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.local.AbstractLocalFilterOutput;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.exfor.EXFOR_Refs;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBInformationLine;
import org.brametro.janis.format.exfor.data.EXFOR_BIBKeyword;
import org.brametro.janis.format.exfor.data.EXFOR_BIBPointer;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_NumericalTable;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
import org.brametro.janis.format.exfor.data.codes.EXFOR_IncSource;
import org.brametro.janis.format.exfor.data.decay.EXFOR_PartDet;
import org.brametro.janis.format.exfor.data.decay.EXFOR_RadDet;
import org.brametro.janis.format.exfor.data.history.EXFOR_History;
import org.brametro.janis.format.exfor.data.history.EXFOR_Status;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_FacilityInstitute;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reference.EXFOR_AbstractReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_MonitorReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_RelatedReference;
import org.brametro.jdbc.ObjectPreparedStatement;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.SoftHashMap;

/**
 * Output filter for the EXFOR format. It writes through the inherited prepared-statement helpers
 * and rebuilds lookup tables at commit time.
 */
public class EXFORFilterOutput extends AbstractLocalFilterOutput {

	/** Logger */
	private static final Logger logger = Logger.getLogger(EXFORFilterOutput.class);

	/** If true, reaction SF values are stored in lookup tables. */
	public static final boolean storeReactionsSFInLookupTables = false;

	/** If true, columns data headings and units are stored in lookup tables exfor_headings and exfor_units. */
	public static final boolean storeColumnsDataHeadingAndUnitInLookupTables = false;

	/** True if history should be stored in database. */
	public static final boolean storeHistory = false;

	/** True if status should be stored in database. */
	public static final boolean storeStatuses = false;

	/** True if related references should be stored in database. */
	public static final boolean storeRelatedReferences = true;

	/** True if monitor references should be stored in database. */
	public static final boolean storeMonitorReferences = true;

	/** Indicates what keywords should have their freetexts stored as is. */
	public static final Map<String, Boolean> storeKeywordFreetexts;
	static {
		// Keys are keyword names. A true value means addKeyword writes that keyword's free-text
		// lines to exfor_freetexts. Only TITLE is true, so only titles keep their free text. The
		// map is wrapped as unmodifiable, so the choice is fixed when the class loads.
		Map<String, Boolean> map = new HashMap<>(64);
		map.put("TITLE", true);
		map.put("AUTHOR", false);
		map.put("INSTITUTE", false);
		map.put("EXP-YEAR", false);
		map.put("REFERENCE", false);
		map.put("METHOD", false);
		map.put("FACILITY", false);
		map.put("DETECTOR", false);
		map.put("ANALYSIS", false);
		map.put("INC-SOURCE", false);
		map.put("INC-SPECT", false);
		map.put("SAMPLE", false);
		map.put("CORRECTION", false);
		map.put("COVARIANCE", false);
		map.put("STATUS", false);
		map.put("HISTORY", false);
		map.put("PART-DET", false);
		map.put("REACTION", false);
		map.put("MONITOR", false);
		map.put("ASSUMED", false);
		map.put("DECAY-DATA", false);
		map.put("DECAY-MON", false);
		map.put("RAD-DET", false);
		map.put("ADD-RES", false);
		map.put("MONIT-REF", false);
		map.put("REL-REF", false);
		map.put("RESULT", false);
		map.put("COMMENT", false);
		map.put("CRITIQUE", false);
		map.put("SUPPL-INF", false);
		storeKeywordFreetexts = Collections.unmodifiableMap(map);
	}

	/**
	 * Supplies the keyword dictionary that addKeyword checks for obsolete or extended status; it
	 * is also returned by getDicProvider.
	 */
	private final EXFORDicProvider dicProvider;

	/**
	 * Created and brought up to date in the constructor, and asked again at commit time to rebuild
	 * lookup tables.
	 */
	private final EXFORSchema schema;

	/**
	 * Read once from the schema. It chooses whether state columns get string values or SMALLINT
	 * values in setMaterialIdColumns, addReaction and the typed nulls they write.
	 */
	private final boolean isReactionsProductStateColumnVarchar;

	/**
	 * Cache key.
	 */
	private static class FileKeyCacheEntry {

		/**
		 * Relative path from the root path, kept exactly as passed in. Backslashes are not
		 * normalized here, although the database columns are.
		 */
		private final String filename;

		/**
		 * Null when the subentry was not read from inside a zip archive.
		 */
		private final String zipEntry;

		public FileKeyCacheEntry(final String filename, final String zipEntry) {
			this.filename = filename;
			this.zipEntry = zipEntry;
		}

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof FileKeyCacheEntry)) {
				return false;
			}

			final FileKeyCacheEntry other = (FileKeyCacheEntry) o;
			// filename must be non-null. zipEntry is compared null-aware, so two keys that both
			// lack a zip entry are equal.
			return filename.equals(other.filename) && (zipEntry == null ? other.zipEntry == null : zipEntry.equals(other.zipEntry));
		}

		@Override
		public int hashCode() {
			// Multiplying the filename hash by 27 before adding the zip-entry hash makes the two
			// fields contribute differently. A null zipEntry simply adds nothing.
			int result = 27 * filename.hashCode();
			if (zipEntry != null) {
				result += zipEntry.hashCode();
			}

			return result;
		}
	}

	/**
	 * Maps a (file, zip entry) pair to its exfor_files key. On a miss, getOrCreateFileKey falls
	 * back to a SELECT, so a dropped entry costs only one query.
	 */
	private final SoftHashMap<FileKeyCacheEntry, Integer> fileKeyCache = new SoftHashMap<FileKeyCacheEntry, Integer>(0);

	/**
	 * Used as a set of accession numbers already inserted into exfor_entries. Values are always
	 * null, so membership is tested with containsKey and never with get.
	 */
	private final SoftHashMap<String, Object> accCache = new SoftHashMap<String, Object>(0);

	/**
	 * Cache key.
	 */
	private static class PtrCacheEntry {

		/**
		 * Accession number. It must be non-null because equals and hashCode call methods on it
		 * directly.
		 */
		private final String acc;

		private final int subacc;

		/**
		 * Null stands for an entry that has no pointer. That case is distinct from every pointer
		 * character.
		 */
		private final Character ptr;

		public PtrCacheEntry(final String acc, final int subacc, final Character ptr) {
			this.acc = acc;
			this.subacc = subacc;
			this.ptr = ptr;
		}

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof PtrCacheEntry)) {
				return false;
			}

			final PtrCacheEntry other = (PtrCacheEntry) o;
			// The int subaccession is compared first because it is the cheapest test. A null ptr
			// equals only another null ptr.
			return subacc == other.subacc && (ptr == null ? other.ptr == null : ptr.equals(other.ptr)) && acc.equals(other.acc);
		}

		@Override
		public int hashCode() {
			// The three hash parts are summed, and a null pointer contributes 0.
			int result = acc.hashCode();
			result += subacc;
			result += ptr == null ? 0 : ptr.hashCode();
			return result;
		}
	}

	/**
	 * Maps (accession, subaccession, pointer) to the ptr_key of exfor_ptrs. Every keyword,
	 * reaction and reference row hangs off that key.
	 */
	private final SoftHashMap<PtrCacheEntry, Integer> ptrCache = new SoftHashMap<PtrCacheEntry, Integer>(0);

	/**
	 * Cache key.
	 */
	private static class SFCacheEntry {

		/**
		 * Selects the table exfor_sfN and the column sfN, where N is this number.
		 */
		private final int sfNumber;

		private final String sf;

		public SFCacheEntry(final int sfNumber, final String sf) {
			this.sfNumber = sfNumber;
			this.sf = sf;
		}

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof SFCacheEntry)) {
				return false;
			}

			final SFCacheEntry other = (SFCacheEntry) o;
			// sf may be null. A null value matches only another null value with the same number.
			return sfNumber == other.sfNumber && (sf == null ? other.sf == null : sf.equals(other.sf));
		}

		@Override
		public int hashCode() {
			// Same scheme as FileKeyCacheEntry: 27 times the number, plus the string hash when the
			// string is present.
			int result = 27 * sfNumber;
			if (sf != null) {
				result += sf.hashCode();
			}

			return result;
		}
	}

	/**
	 * Maps (SF number, SF value) to the key in the exfor_sfN table. Filled by getOrCreateSFKey.
	 */
	private final SoftHashMap<SFCacheEntry, Integer> sfCache = new SoftHashMap<SFCacheEntry, Integer>(0);

	/**
	 * Keyword name to its intern key in dic_2. Unknown keywords are never cached, so each lookup
	 * of one repeats the query.
	 */
	private final SoftHashMap<String, Integer> keywordKeyCache = new SoftHashMap<String, Integer>(0);

	/**
	 * Code text to code_value_key in exfor_code_values. This lets exfor_codes rows point at shared
	 * code strings.
	 */
	private final SoftHashMap<String, Integer> codeValueKeyCache = new SoftHashMap<String, Integer>(0);

	/**
	 * Heading text to heading_key; filled by getOrCreateHeadingKey.
	 */
	private final SoftHashMap<String, Integer> headingKeyCache = new SoftHashMap<String, Integer>(0);

	/**
	 * Unit text to unit_key; filled by getOrCreateUnitKey.
	 */
	private final SoftHashMap<String, Integer> unitKeyCache = new SoftHashMap<String, Integer>(0);

	/**
	 * Prepares the schema before any put runs. An SQLException while inspecting the product-state
	 * column type is wrapped in EXFORBaseException.
	 */
	public EXFORFilterOutput(final LocalConnection connection, final Path logDirectory) throws BaseException {
		super(connection, logDirectory);

		schema = new EXFORSchema(connection);
		// The schema must exist before its column types can be read on the next call.
		schema.createSchema(false);
		try {
			// Decided once here. Every reaction insert then uses the same parameter types for the
			// state columns.
			isReactionsProductStateColumnVarchar = schema.isReactionsProductStateColumnVarchar();
		} catch (final SQLException e) {
			throw new EXFORBaseException(e);
		}

		dicProvider = new EXFORDicProvider(connection);
	}

	/**
	 * Returns the key of a given keyword, or -1 if the keyword is unknown.
	 */
	private int getKeywordKey(final String keyword) throws SQLException {
		// Lookup order is the map first, then the dic_2 table.
		final Integer cached = keywordKeyCache.get(keyword);
		if (cached != null) {
			return cached;
		}

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("SELECT intern FROM dic_2 WHERE keyword=?");
		pst.setString(1, keyword);
		// Only the first match is needed, so at most one row is fetched.
		pst.setMaxRows(1);
		try (final ResultSet rs = pst.executeQuery()) {
			final boolean exists = rs.next();

			if (exists) {
				final int keywordKey = rs.getInt(1);
				keywordKeyCache.put(keyword, keywordKey);
				return keywordKey;
			}

			// An unknown keyword is logged, and -1 is returned to the caller as the keyword key.
			logger.error("Bad keyword [" + keyword + "]");
		}

		return -1;
	}

	/**
	 * Returns the cached index of a given pointer, creating the record if necessary.
	 */
	private int getOrCreatePtrKey(final String acc, final int subacc, final Character pointer) throws SQLException {
		// Get-or-create: the map first, then the SELECT, then addPtr. The key found or created is
		// cached in both of the last two cases.
		final PtrCacheEntry key = new PtrCacheEntry(acc, subacc, pointer);
		final Integer cached = ptrCache.get(key);
		if (cached != null) {
			return cached;
		}

		final StringBuilder sbSql = new StringBuilder("SELECT ptr_key FROM exfor_ptrs WHERE acc=? AND subacc=?");
		// A null pointer needs IS NULL because "ptr = NULL" matches no row. This gives two
		// distinct SQL texts, with two and three parameters.
		sbSql.append(pointer == null ? " AND ptr IS NULL" : " AND ptr=?");
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(sbSql.toString());

		pst.setString(1, acc);
		pst.setInt(2, subacc);
		if (pointer != null) {
			// The third parameter exists only in the non-null variant of the query.
			pst.setString(3, pointer.toString());
		}
		pst.setMaxRows(1);
		try (final ResultSet rs = pst.executeQuery()) {
			final boolean exists = rs.next();

			int ptrKey;
			if (exists) {
				ptrKey = rs.getInt(1);
			} else {
				// No row was found, so a new row is inserted and its fresh key is cached just like
				// a found one.
				ptrKey = addPtr(acc, subacc, pointer);
			}
			ptrCache.put(key, ptrKey);

			return ptrKey;
		}
	}

	/**
	 * Adds an entry in the exfor_ptrs table and returns its index.
	 */
	private int addPtr(final String acc, final int subacc, final Character pointer) throws SQLException {
		// Inserts one exfor_ptrs row and returns its new key. Only getOrCreatePtrKey calls it,
		// after confirming that no such row exists.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_ptrs (ptr_key, acc, subacc, ptr) VALUES (?, ?, ?, ?)");
		// The key is taken from the table's sequence helper before the insert, so the returned
		// value is known without reading it back.
		final int ptrKey = nextvalForTable("exfor_ptrs", "ptr_key");

		pst.clearParameters();
		int i = 1;
		pst.setInt(i++, ptrKey);
		pst.setString(i++, acc);
		pst.setInt(i++, subacc);
		// setCharacter receives the pointer as it is, null included, which stores a null ptr for
		// entries without a pointer.
		pst.setCharacter(i++, pointer);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_ptrs table failed [" + nbRows + " rows updated] (1 expected)");
		}
		return ptrKey;
	}

	/**
	 * Adds an entry in the EXFOR_ENTRIES table.
	 */
	private void addAcc(final String acc) throws SQLException {
		// The first call for an accession inserts the exfor_entries row. Later calls return at
		// once. A miss in the map leads straight to an INSERT with no SELECT first.
		if (accCache.containsKey(acc)) {
			return;
		}

		addEntry(acc);
		accCache.put(acc, null);
	}

	/**
	 * Stores one subentry. Both accession numbers and the source file are required. Each
	 * SQLException is wrapped in FormatFilterOutputException.
	 */
	private void put(final AbsoluteRefs refs, final EXFOR_Subentry subEntry, final EXFOR_Refs exforRefs, final Location location) throws FormatFilterOutputException {

		if (exforRefs.getAccessionNumber() == null) {
			throw new FormatFilterOutputException("Accession Number unknown");
		}

		if (exforRefs.getSubaccessionNumber() == null) {
			throw new FormatFilterOutputException("Subaccession Number unknown");
		}

		final String accessionNumber = exforRefs.getAccessionNumber();
		final int subAccessionNumber = exforRefs.getSubaccessionNumber();

		if (location.getFile() == null) {
			throw new FormatFilterOutputException("Cannot store result in database : no filename");
		}
		// Stored paths are relative to the root path, so the same tree loaded from another
		// directory gives the same file rows.
		final String filename = FileToolbox.getRelativePath(getRootPath(), location.getFile());
		final String zipEntry = location.getZipEntry() != null ? location.getZipEntry().getName() : null;
		final long offset = location.getOffset();
		final long length = location.getLength();

		try {
			// The entry row comes first, followed by the file key, the location, the keywords and
			// then the column layout.
			addAcc(accessionNumber);

			final int fileKey = getOrCreateFileKey(filename, zipEntry);
			// One location row is written per stored subentry, and no existence check is made
			// here.
			addLocation(accessionNumber, subAccessionNumber, fileKey, offset, length);

			final List<EXFOR_BIBKeyword> keywords = subEntry.getBibSection().getKeywordsList();
			// Each keyword is stored once for each of its pointers. A keyword with pointers 'A'
			// and 'B' yields rows under two different ptr keys of the same subentry.
			for (final EXFOR_BIBKeyword keyword : keywords) {
				for (final EXFOR_BIBPointer pointer : keyword.getPointers()) {
					final Character pointerChar = pointer.getPointer();
					final int ptrKey = getOrCreatePtrKey(accessionNumber, subAccessionNumber, pointerChar);
					addKeyword(ptrKey, accessionNumber, pointer, keyword);
				}
			}

			// The common section is written with section "C" and the data section with "D", so
			// both tables of one subentry share acc and subacc without clashing.
			addColumns(accessionNumber, subAccessionNumber, subEntry.getCommonSection().getNumericalTable(), true);
			addColumns(accessionNumber, subAccessionNumber, subEntry.getDataSection().getNumericalTable(), false);

		} catch (final SQLException e) {
			throw new FormatFilterOutputException(e);
		}
	}

	/**
	 * Sets the nb_pts, e_min and e_max columns in the exfor_reactions table for the reaction of the given data.
	 */
	private void put(final AbsoluteRefs refs, final EXFOR_Data data, final EXFOR_Refs exforRefs) throws FormatFilterOutputException {

		// Accession and subaccession are checked on the refs. The values actually used below come
		// from the data id.
		if (exforRefs.getAccessionNumber() == null) {
			throw new FormatFilterOutputException("Accession Number unknown");
		}

		if (exforRefs.getSubaccessionNumber() == null) {
			throw new FormatFilterOutputException("Subaccession Number unknown");
		}

		// The cast assumes every EXFOR_Data carries an EXFOR_DataId.
		final EXFOR_DataId dataId = (EXFOR_DataId) data.getDataId();
		final String accessionNumber = dataId.getAccessionNumber();
		final int subAccessionNumber = dataId.getSubaccessionNumber();
		final Character pointer = dataId.getPointer();

		try {

			// Even when the REACTION keyword comes from subentry 001, this call still creates or
			// finds the key for the data's own subaccession first.
			int ptrKey = getOrCreatePtrKey(accessionNumber, subAccessionNumber, pointer);

			final int nbPoints = data.getNbPoints();
			final ValueRange energyRange = data.getEnergyRange();

			final EXFOR_Subentry subentry001 = data.getSubentry001();
			final EXFOR_Subentry subentry = data.getSubentry();

			// Looks up the REACTION for this pointer in either the data subentry or the common
			// subentry 001. When no reaction is found, nothing is updated.
			final EXFOR_Reaction reaction = EXFOR_Subentry.getReaction("REACTION", null, pointer, subentry001, subentry);
			if (reaction != null) {
				// Example: data from subaccession 3 with pointer null and no REACTION keyword of
				// its own. The reaction rows were written under the key of (acc, 1, null), so the
				// update targets that key.
				if (!subentry.getBibSection().isKeywordPresent("REACTION")) {
					// the reaction is defined in the common subentry 001
					ptrKey = getOrCreatePtrKey(accessionNumber, 1, pointer);
				}
				// Passes the component count so updateReaction can check that one row per
				// component was updated.
				updateReaction(ptrKey, reaction.getComponents().size(), nbPoints, energyRange);
			}

		} catch (final SQLException e) {
			throw new FormatFilterOutputException(e);
		}
	}

	/**
	 * Only EXFOR refs are handled. Any other format passes through silently. Null data only logs a
	 * warning, and any other data type is rejected.
	 */
	@Override
	public void putImpl(final AbsoluteRefs refs, final Data data, final FormatRefs formatRefs, final Location location) throws FormatFilterOutputException {
		logger.debug("format=[" + formatRefs + "] location=[" + location + "]");

		if (formatRefs instanceof EXFOR_Refs) {
			if (data instanceof EXFOR_Subentry) {
				put(refs, (EXFOR_Subentry) data, (EXFOR_Refs) formatRefs, location);
			} else if (data instanceof EXFOR_Data) {
				put(refs, (EXFOR_Data) data, (EXFOR_Refs) formatRefs);
			} else if (data == null) {
				logger.warn("format=[" + formatRefs + "] -> data is null");
			} else {
				throw new FormatFilterOutputException("Can't handle " + formatRefs.getClass());
			}
		}
	}

	@Override
	public ArcDicProvider getDicProvider() {
		return dicProvider;
	}

	@Override
	public void doCommitOperations() throws BaseException {
		try {
			// Runs at commit, after all puts, so the lookup tables reflect every row inserted in
			// this session.
			schema.rebuildLookupTables();
		} catch (final SQLException e) {
			throw new EXFORBaseException(e);
		}
	}

	/**
	 * Adds an entry in the EXFOR_FILES table.
	 */
	private int addFile(final String filename, String zipEntry) throws SQLException {
		// The key is taken before the statement is prepared, and the insert must affect exactly
		// one row.
		final int fileKey = nextvalForTable("exfor_files", "file_key");

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_files (file_key, file_name, zip_entry) VALUES (?, ?, ?)");
		int i = 1;
		pst.clearParameters();
		pst.setInt(i++, fileKey);
		// Backslashes become forward slashes. This keeps Windows-style and Unix-style relative
		// paths identical in the table and matches the normalized SELECT in getOrCreateFileKey.
		pst.setString(i++, filename.replace('\\', '/'));
		// A null zip entry stays null, so the row can match the IS NULL query later.
		if (zipEntry != null) {
			zipEntry = zipEntry.replace('\\', '/');
		}
		pst.setString(i++, zipEntry);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_files table failed [" + nbRows + " rows updated] (1 expected)");
		}

		return fileKey;
	}

	/**
	 * Adds an entry in the EXFOR_LOCATIONS table.
	 */
	private void addLocation(final String acc, final int subacc, final int fileKey, final long offset, final long length) throws SQLException {
		// Records where this subentry's text lies in the file: the offset and length come from the
		// parser's Location.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO EXFOR_LOCATIONS (ACC, SUBACC, FILE_KEY, LOC_OFFSET, LOC_LENGTH) VALUES (?, ?, ?, ?, ?)");
		int i = 1;
		pst.clearParameters();
		pst.setString(i++, acc);
		pst.setInt(i++, subacc);
		pst.setInt(i++, fileKey);
		pst.setLong(i++, offset);
		pst.setLong(i++, length);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_locations table failed [" + nbRows + " rows updated] (1 expected)");
		}
	}

	/**
	 * Adds an entry in the EXFOR_ENTRIES table.
	 */
	private void addEntry(final String acc) throws SQLException {
		// Called only through addAcc, which keeps any accession from being inserted twice in one
		// session.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_entries (acc) VALUES (?)");
		pst.clearParameters();
		pst.setString(1, acc);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_entries table failed [" + nbRows + " rows updated] (1 expected)");
		}
	}

	/**
	 * Adds an entry in the exfor_code_values table and returns its index.
	 */
	private int addCodeValue(final String code) throws SQLException {
		// Inserts a new code text and returns its key. Only getOrCreateCodeValueKey calls it,
		// after a failed lookup.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_code_values (code_value_key, code) VALUES (?, ?)");

		// Codes must be non-null and at most 55 characters long. Otherwise an SQLException is
		// thrown before any key is allocated.
		if (code == null || code.length() > 55) {
			throw new SQLException("Bad length for Code");
		}
		// Rejects a trailing space. Example: "ABC " would fail while "ABC" is accepted, so the
		// same code cannot be stored under two spellings.
		if (code.endsWith(" ")) {
			throw new SQLException("Code not trimmed");
		}

		// insert code
		final int codeValueKey = nextvalForTable("exfor_code_values", "code_value_key");

		int i = 1;
		pst.clearParameters();
		pst.setInt(i++, codeValueKey);
		pst.setString(i++, code);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_code_values table failed [" + nbRows + " rows updated] (1 expected)");
		}

		return codeValueKey;
	}

	/**
	 * Returns the cached index of a given code, creating the record if necessary.
	 */
	private int getOrCreateCodeValueKey(final String code) throws SQLException {
		// Get-or-create for code texts: the map, then a SELECT on the code text, then
		// addCodeValue. The result is cached either way.
		final Integer cached = codeValueKeyCache.get(code);
		if (cached != null) {
			return cached;
		}

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("SELECT code_value_key FROM exfor_code_values WHERE code=?");
		pst.setString(1, code);
		pst.setMaxRows(1);
		try (final ResultSet rs = pst.executeQuery()) {
			final boolean exists = rs.next();

			int codeValueKey;
			if (exists) {
				codeValueKey = rs.getInt(1);
			} else {
				codeValueKey = addCodeValue(code);
			}
			codeValueKeyCache.put(code, codeValueKey);

			return codeValueKey;
		}
	}

	/**
	 * Stores the coded information and free texts of a keyword pointer.
	 */
	private void addKeyword(final int ptrKey, final String acc, final EXFOR_BIBPointer pointer, final EXFOR_BIBKeyword keyword) throws FormatFilterOutputException, SQLException {

		// The keyword key is resolved once and shared by every information line of this pointer.
		final String keywordStr = keyword.getKeyword();
		final int keywordKey = getKeywordKey(keywordStr);
		// An extended (EXT) or obsolete (OBS) keyword is only warned about; its data is still
		// stored below.
		if (dicProvider.getKeywordCodes().containsKey(keywordStr)) {
			final ArcDicEntry keywordCode = dicProvider.getKeywordCodes().getEntry(keywordStr);
			if (ArcDicEntryStatus.EXT.equals(keywordCode.getEntryStatusCode()) || ArcDicEntryStatus.OBS.equals(keywordCode.getEntryStatusCode())) {
				logger.warn("Obsolete keyword [" + keywordStr + "]");
			}
		}

		int fromCodeIndex = 0;

		// Counts every line, including empty or unparsed ones, so stored indices stay equal to
		// line positions within the pointer.
		int infoLineIndex = 0;
		for (final EXFOR_BIBInformationLine line : pointer.getInformationLines()) {

			final EXFOR_BIBAbstractCodedInformation codedInformation = line.getCodedInformation();
			// Coded parts that are empty or failed to parse are skipped. The free-text step
			// further down still runs for that line.
			if (!codedInformation.isEmpty() && !codedInformation.isNotParsed()) {

				// Branch order matters. Keyword names are tested first. The FacilityInstitute type
				// test comes before the generic coded-information branch, so FACILITY or INSTITUTE
				// lines that parse as a facility/institute pair are stored as two codes.
				if ("REACTION".equals(keywordStr)) {
					// Reaction components go to exfor_reactions. addKeywordReaction throws if this
					// is not the first line.
					addKeywordReaction(acc, ptrKey, infoLineIndex, (EXFOR_Reaction) codedInformation);

				} else if ("STATUS".equals(keywordStr)) {
					// The flag is false, so status lines are not written at present.
					if (storeStatuses) {
						addKeywordStatus(ptrKey, infoLineIndex, (EXFOR_Status) codedInformation);
					}

				} else if ("HISTORY".equals(keywordStr)) {
					// The flag is false, so history lines are not written at present.
					if (storeHistory) {
						addKeywordHistory(ptrKey, infoLineIndex, (EXFOR_History) codedInformation);
					}

				} else if ("REFERENCE".equals(keywordStr)) {
					addKeywordReference(ptrKey, infoLineIndex, (EXFOR_AbstractReference) codedInformation);

				} else if ("REL-REF".equals(keywordStr)) {
					if (storeRelatedReferences) {
						addKeywordRelReference(ptrKey, infoLineIndex, (EXFOR_RelatedReference) codedInformation);
					}

				} else if ("MONIT-REF".equals(keywordStr)) {
					if (storeMonitorReferences) {
						addKeywordMonitReference(ptrKey, infoLineIndex, (EXFOR_MonitorReference) codedInformation);
					}

				} else if ("AUTHOR".equals(keywordStr)) {
					final EXFOR_BIBCodedInformation authorCodedInfo = (EXFOR_BIBCodedInformation) codedInformation;
					// The count is advanced after the call, so the next line's authors continue
					// the numbering.
					addKeywordAuthor(ptrKey, authorCodedInfo, fromCodeIndex);
					fromCodeIndex += authorCodedInfo.getCodes().size();

				} else if (codedInformation instanceof EXFOR_FacilityInstitute) {
					final EXFOR_FacilityInstitute facilityInstitute = (EXFOR_FacilityInstitute) codedInformation;
					final List<EXFOR_BIBAbstractCode> codes = new ArrayList<EXFOR_BIBAbstractCode>();
					codes.add(facilityInstitute.getFacility());
					codes.add(facilityInstitute.getInstitute());
					// Code index 0 holds the facility and index 1 the institute, whatever order
					// they appear in the text.
					addKeywordCodes(ptrKey, keywordKey, infoLineIndex, codes);

				} else if ("PART-DET".equals(keywordStr)) {
					final EXFOR_PartDet partDet = (EXFOR_PartDet) codedInformation;
					addKeywordCodes(ptrKey, keywordKey, infoLineIndex, partDet.getCodesList());

				} else if ("RAD-DET".equals(keywordStr)) {
					final EXFOR_RadDet radDet = (EXFOR_RadDet) codedInformation;
					addKeywordCodes(ptrKey, keywordKey, infoLineIndex, radDet.getCodesList());

				} else if ("INC-SOURCE".equals(keywordStr)) {
					final EXFOR_IncSource incSource = (EXFOR_IncSource) codedInformation;
					addKeywordCodes(ptrKey, keywordKey, infoLineIndex, incSource.getCodesList());

				} else if (codedInformation instanceof EXFOR_BIBCodedInformation
						&& ("INSTITUTE".equals(keywordStr) || "EXP-YEAR".equals(keywordStr) || "RESULT".equals(keywordStr)
								|| "METHOD".equals(keywordStr) || "FACILITY".equals(keywordStr) || "ANALYSIS".equals(keywordStr)
								|| "DETECTOR".equals(keywordStr) || "ADD-RES".equals(keywordStr) || "SUPPL-INF".equals(keywordStr))) {

					// For these keywords, every parsed code goes to exfor_codes in list order.
					addKeywordCodes(ptrKey, keywordKey, infoLineIndex, ((EXFOR_BIBCodedInformation) codedInformation).getCodes());
				}
			}

			// Only the keywords listed here are looked up in storeKeywordFreetexts. Any other
			// keyword's free text is skipped without a log message.
			if ("REACTION".equals(keywordStr) || "HISTORY".equals(keywordStr) || "REFERENCE".equals(keywordStr)
					|| "AUTHOR".equals(keywordStr) || "REL-REF".equals(keywordStr) || "STATUS".equals(keywordStr)
					|| "INSTITUTE".equals(keywordStr) || "EXP-YEAR".equals(keywordStr) || "RESULT".equals(keywordStr)
					|| "PART-DET".equals(keywordStr) || "INC-SOURCE".equals(keywordStr) || "METHOD".equals(keywordStr)
					|| "FACILITY".equals(keywordStr) || "ANALYSIS".equals(keywordStr) || "DETECTOR".equals(keywordStr)
					|| "ADD-RES".equals(keywordStr) || "TITLE".equals(keywordStr) || "INC-SPECT".equals(keywordStr)
					|| "CORRECTION".equals(keywordStr) || "COMMENT".equals(keywordStr) || "CRITIQUE".equals(keywordStr)
					|| "SUPPL-INF".equals(keywordStr)) {

				final Boolean store = storeKeywordFreetexts.get(keywordStr);
				// Every keyword in the list above has a map entry, so this error is logged only if
				// the list and the map drift apart.
				if (store == null) {
					logger.error("Unknown storeKeywordFreetexts for [" + keywordStr + "]");
				} else if (store) {
					addKeywordFreeTexts(ptrKey, keywordKey, infoLineIndex, line.getFreeText());
				}
			}

			infoLineIndex++;
		}
	}

	private void addKeywordReaction(final String acc, final int ptrKey, final int infoLineIndex, final EXFOR_Reaction reaction) throws FormatFilterOutputException, SQLException {

		// A REACTION pointer may carry only one coded line. A parsed second line aborts the store
		// with FormatFilterOutputException.
		if (infoLineIndex != 0) {
			throw new FormatFilterOutputException("REACTION keyword with more than one information line");
		}

		// Components are numbered 0, 1, and so on, in the order of the combination. Each one
		// becomes a row under the same ptr key.
		int componentIndex = 0;
		for (final EXFOR_ReactionImpl component : reaction.getComponents()) {
			addReaction(acc, ptrKey, componentIndex, component);
			componentIndex++;
		}
	}

	private void addKeywordHistory(int ptrKey, int infoLineIndex, final EXFOR_History history) throws SQLException {
		// One history row per information line, keyed by ptr key and line index.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_history (ptr_key, info_line_index, history_code, history_date) VALUES (?, ?, ?, ?)");
		int i = 1;
		pst.setInt(i++, ptrKey);
		pst.setInt(i++, infoLineIndex);
		pst.setString(i++, history.getHistoryCode().getKey());
		// The history date is converted through its millisecond value to java.sql.Date for the
		// DATE column.
		pst.setDate(i++, new Date(history.getDate().getTime()));

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_history table failed [" + nbRows + " rows updated] (1 expected)");
		}
	}

	private void addKeywordReference(int ptrKey, int infoLineIndex, final EXFOR_AbstractReference reference) throws SQLException {
		// A combined reference gives one row per component. All of them share this line index, and
		// they are told apart by the component index.
		int componentIndex = 0;
		for (final EXFOR_Reference component : reference.getComponents()) {
			addReference(ptrKey, infoLineIndex, componentIndex, component);
			componentIndex++;
		}
	}

	private void addReference(int ptrKey, int infoLineIndex, int componentIndex, final EXFOR_Reference component) throws SQLException {
		// Parameters 1 to 3 are set here. fillReferenceStatement fills parameters 4 to 10.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(
				"INSERT INTO exfor_references (ptr_key, info_line_index, component, reference, reference_type, reference_code, reference_date_year, reference_date_month, reference_date_day, reference_author) "
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		int i = 1;
		pst.setInt(i++, ptrKey);
		pst.setInt(i++, infoLineIndex);
		pst.setInt(i++, componentIndex);

		fillReferenceStatement(pst, i++, ptrKey, infoLineIndex, component);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_references table failed [" + nbRows + " rows updated] (1 expected)");
		}
	}

	private void addKeywordRelReference(int ptrKey, int infoLineIndex, final EXFOR_RelatedReference relatedReference) throws SQLException {
		// Parameters 1 to 6 are set here. fillReferenceStatement fills 7 to 13.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(
				"INSERT INTO exfor_rel_references (ptr_key, info_line_index, code, author, acc, subacc, reference, reference_type, reference_code, reference_date_year, reference_date_month, reference_date_day, reference_author) "
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		int i = 1;
		pst.setInt(i++, ptrKey);
		pst.setInt(i++, infoLineIndex);
		pst.setString(i++, relatedReference.getCode().getRelatedReferenceCode());
		final EXFOR_Author author = relatedReference.getAuthor();
		// A related reference without an author stores a VARCHAR null in the author column.
		if (author != null) {
			pst.setString(i++, author.getCode());
		} else {
			pst.setNull(i++, Types.VARCHAR);
		}
		pst.setString(i++, relatedReference.getAccessionNumber());
		pst.setIntObj(i++, relatedReference.getSubaccessionNumber());

		final EXFOR_AbstractReference references = relatedReference.getReference();
		// Only a single reference is accepted here. This throws IllegalArgumentException, which is
		// unchecked and is not wrapped by put's SQLException handler. An empty component list
		// makes get(0) throw IndexOutOfBoundsException.
		if (references.getComponents().size() > 1) {
			throw new IllegalArgumentException("REL_REF with a combination reference");
		}
		final EXFOR_Reference reference = references.getComponents().get(0);

		fillReferenceStatement(pst, i++, ptrKey, infoLineIndex, reference);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_rel_references table failed [" + nbRows + " rows updated] (1 expected)");
		}
	}

	private void addKeywordMonitReference(int ptrKey, int infoLineIndex, final EXFOR_MonitorReference monitorReference) throws SQLException {

		// Same layout as exfor_rel_references, except that column 3 holds the monitor heading
		// instead of a relation code.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(
				"INSERT INTO exfor_monit_references (ptr_key, info_line_index, heading, author, acc, subacc, reference, reference_type, reference_code, reference_date_year, reference_date_month, reference_date_day, reference_author)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		int i = 1;
		pst.setInt(i++, ptrKey);
		pst.setInt(i++, infoLineIndex);
		pst.setString(i++, monitorReference.getHeading());
		final EXFOR_Author author = monitorReference.getAuthor();
		if (author != null) {
			pst.setString(i++, author.getCode());
		} else {
			pst.setNull(i++, Types.VARCHAR);
		}
		pst.setString(i++, monitorReference.getAccessionNumber());
		pst.setIntObj(i++, monitorReference.getSubaccessionNumber());

		final EXFOR_AbstractReference references = monitorReference.getReference();
		// The same single-reference rule applies here, with the same unchecked exception.
		if (references.getComponents().size() > 1) {
			throw new IllegalArgumentException("MONIT_REF with a combination reference");
		}
		final EXFOR_Reference reference = references.getComponents().get(0);

		fillReferenceStatement(pst, i++, ptrKey, infoLineIndex, reference);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_monit_references table failed [" + nbRows + " rows updated] (1 expected)");
		}
	}

	/**
	 * Fills the reference columns of a statement, starting at parameter index i.
	 */
	private void fillReferenceStatement(ObjectPreparedStatement pst, int i, int ptrKey, int infoLineIndex, final EXFOR_Reference component) throws SQLException {
		// Writes seven consecutive parameters starting at i: the combined string, type, code,
		// year, month, day and author.
		final StringBuilder sbReferenceStr = new StringBuilder();
		sbReferenceStr.append(component.getReferenceString());
		sbReferenceStr.append(',');
		// The combined column is the reference string, a comma, then the formatted date. Example:
		// reference text R and formatted date D give "R,D".
		sbReferenceStr.append(component.getReferenceDate().getFormatString());
		pst.setString(i++, sbReferenceStr.toString());
		pst.setString(i++, component.getReferenceType().getKey());
		pst.setString(i++, component.getReferenceCodeString());
		pst.setInt(i++, component.getReferenceDate().getYear());
		// Month and day go through setIntObj and may be null. The year is always set as an int.
		pst.setIntObj(i++, component.getReferenceDate().getMonth());
		pst.setIntObj(i++, component.getReferenceDate().getDay());

		String author;
		final char referenceType = component.getReferenceType().getReferenceTypeCode();
		// Only for type codes T, W and X does the cast to DicReferenceTWX run. Every other type
		// stores a null author.
		if (referenceType == 'T' || referenceType == 'W' || referenceType == 'X') {
			// For reference types T, W and X, the author is stored with the reference
			final DicReferenceTWX thesis = (DicReferenceTWX) component.getDicReference();
			author = thesis.getAuthor();
		} else {
			author = null;
		}
		pst.setString(i++, author);
	}

	/**
	 * Writes one exfor_authors row per author code, starting the index at fromAuthorIndex.
	 */
	private void addKeywordAuthor(int ptrKey, final EXFOR_BIBCodedInformation authorsCodes, int fromAuthorIndex) throws FormatFilterOutputException, SQLException {
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_authors (ptr_key, author, author_index) VALUES (?, ?, ?)");

		// An AUTHOR line with no codes is rejected. It would otherwise leave a gap in nothing, but
		// it also signals a broken parse.
		if (authorsCodes.getCodes().isEmpty()) {
			throw new FormatFilterOutputException("Empty AUTHOR keyword");
		}

		// Example: fromAuthorIndex 3 with two codes writes indices 3 and 4, and the caller then
		// adds 2.
		int authorIndex = fromAuthorIndex;
		for (final EXFOR_BIBAbstractCode author : authorsCodes.getCodes()) {
			int i = 1;
			pst.setInt(i++, ptrKey);
			pst.setString(i++, author.getCode());
			pst.setInt(i++, authorIndex);

			final int nbRows = pst.executeUpdate();
			if (nbRows != 1) {
				throw new SQLException("Insert into exfor_authors table failed [" + nbRows + " rows updated] (1 expected)");
			}
			authorIndex++;
		}
	}

	private void addKeywordStatus(int ptrKey, int infoLineIndex, final EXFOR_Status status) throws FormatFilterOutputException, SQLException {
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_statuses (ptr_key, info_line_index, status_code_index, status_code, acc, subacc) VALUES (?, ?, ?, ?, ?, ?)");

		// A cross-reference status stores only its first status code, at index 0.
		if (status.isCrossReference()) {
			// cross-reference
			int i = 1;
			pst.setInt(i++, ptrKey);
			pst.setInt(i++, infoLineIndex);
			pst.setInt(i++, 0);
			pst.setString(i++, status.getFirstStatusCode().getStatusCode());
			// The acc and subacc columns are written as null in both branches.
			pst.setString(i++, null);
			pst.setIntObj(i++, null);

			final int nbRows = pst.executeUpdate();
			if (nbRows != 1) {
				throw new SQLException("Insert into exfor_statuses table failed [" + nbRows + " rows updated] (1 expected)");
			}

		} else {
			// For a plain status, every code becomes a row numbered in list order.
			int statusIndex = 0;
			for (final StatusCode statusCode : status.getStatusCodesList()) {

				int i = 1;
				pst.setInt(i++, ptrKey);
				pst.setInt(i++, infoLineIndex);
				pst.setInt(i++, statusIndex);
				pst.setString(i++, statusCode.getStatusCode());
				pst.setString(i++, null);
				pst.setIntObj(i++, null);

				final int nbRows = pst.executeUpdate();
				if (nbRows != 1) {
					throw new SQLException("Insert into exfor_statuses table failed [" + nbRows + " rows updated] (1 expected)");
				}

				statusIndex++;
			}

		}
	}

	/**
	 * Returns the cached index of a given SF value, creating the record if necessary.
	 */
	private int getOrCreateSFKey(final int sfNumber, final String sf) throws SQLException {
		// Get-or-create for SF values. The map key includes the SF number, so the same text under
		// sf2 and sf5 maps to two different keys.
		final SFCacheEntry key = new SFCacheEntry(sfNumber, sf);
		final Integer cached = sfCache.get(key);
		if (cached != null) {
			return cached;
		}

		// Example: sfNumber 3 queries table exfor_sf3 for sf3_key where sf3 matches.
		final String sfColumnName = "sf" + sfNumber;
		final String sfTableName = "exfor_" + sfColumnName;

		String sql;
		// A null SF value needs IS NULL, which also drops the bind parameter.
		if (sf != null) {
			sql = "SELECT " + sfColumnName + "_key FROM " + sfTableName + " WHERE " + sfColumnName + "=?";
		} else {
			sql = "SELECT " + sfColumnName + "_key FROM " + sfTableName + " WHERE " + sfColumnName + " IS NULL";
		}
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);

		if (sf != null) {
			pst.setString(1, sf);
		}

		pst.setMaxRows(1);
		try (final ResultSet rs = pst.executeQuery()) {
			final boolean exists = rs.next();

			int sfKey;
			if (exists) {
				sfKey = rs.getInt(1);
			} else {
				// No row was found, so addSF inserts one and its key is cached like a found one.
				sfKey = addSF(sfNumber, sf);
			}
			sfCache.put(key, sfKey);

			return sfKey;
		} finally {
			if (pst != null) {
				pst.close();
			}
		}
	}

	private int addSF(int sfNumber, String sf) throws SQLException {
		// The names are upper-case here. Unquoted SQL identifiers are case-insensitive, so these
		// refer to the same table and columns as the lower-case query.
		final String sfColumnName = "SF" + sfNumber;
		final String sfTableName = "EXFOR_" + sfColumnName;

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO " + sfTableName + " (" + sfColumnName + "_key, " + sfColumnName + ") VALUES (?, ?)");
		// The sequence helper gets the table and key column names built from the same SF number.
		final int sfKey = nextvalForTable(sfTableName, sfColumnName + "_KEY");

		int i = 1;
		pst.setInt(i++, sfKey);
		pst.setString(i++, sf);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into " + sfTableName + " table failed [" + nbRows + " rows updated] (1 expected)");
		}

		return sfKey;
	}

	/**
	 * Sets the z, a and state columns of a material, starting at parameter index i, and returns the next parameter index.
	 */
	private int setMaterialIdColumns(final ObjectPreparedStatement pst, int i, final MaterialId materialId, String exceptionLabel) throws SQLException, FormatFilterOutputException {
		// Writes exactly three parameters (Z, A column, state column) and returns i + 3. Both
		// target and product use this layout.
		switch (materialId.getType()) {
		case NATURAL:
			final NaturalMaterialId natMatId = (NaturalMaterialId) materialId;
			// A natural element stores its Z, "0" in the A column, and a null state typed to match
			// the state column.
			pst.setInt(i++, natMatId.getZ());
			pst.setString(i++, "0");
			pst.setNull(i++, isReactionsProductStateColumnVarchar ? Types.VARCHAR : Types.SMALLINT);
			break;

		case ISOTOPIC:
			final IsotopeMaterialId isoMatId = (IsotopeMaterialId) materialId;
			pst.setInt(i++, isoMatId.getZ());
			// Example: Z 26, A 56, state 0 are written as 26, "56", and "0" or 0 depending on the
			// state column type.
			pst.setString(i++, Integer.toString(isoMatId.getA()));
			if (isReactionsProductStateColumnVarchar) {
				pst.setString(i++, Integer.toString(isoMatId.getState()));
			} else {
				pst.setInt(i++, isoMatId.getState());
			}
			break;

		case COMPOUND:
			final CompoundMaterialId compoundMatId = (CompoundMaterialId) materialId;
			pst.setInt(i++, compoundMatId.getZ());
			// For a compound, the A column holds the compound code in place of a mass number.
			pst.setString(i++, compoundMatId.getCompoundCode());
			pst.setNull(i++, isReactionsProductStateColumnVarchar ? Types.VARCHAR : Types.SMALLINT);
			break;

		case SPECIAL:
			// A special material has no Z, A or state, so all three columns are null with matching
			// SQL types.
			pst.setNull(i++, Types.SMALLINT);
			pst.setNull(i++, Types.VARCHAR);
			pst.setNull(i++, isReactionsProductStateColumnVarchar ? Types.VARCHAR : Types.SMALLINT);
			break;

		case ISOMERECODES:
			final IsomereCodesMaterialId isoCodesMatId = (IsomereCodesMaterialId) materialId;
			pst.setInt(i++, isoCodesMatId.getZ());
			pst.setString(i++, Integer.toString(isoCodesMatId.getA()));
			// Isomeric codes are text. They are stored only when the state column is VARCHAR; a
			// SMALLINT column gets null instead.
			if (isReactionsProductStateColumnVarchar) {
				pst.setString(i++, isoCodesMatId.getIsomericCodes());
			} else {
				pst.setNull(i++, Types.SMALLINT);
			}
			break;

		default:
			// The label ("target" or "product") makes the message show which side of the reaction
			// failed.
			throw new FormatFilterOutputException("Unexpected " + exceptionLabel + " material : [" + materialId + "], " + materialId.getClass());
		}

		return i;
	}

	private void addReaction(String acc, int ptrKey, int iComponent, EXFOR_ReactionImpl reaction) throws FormatFilterOutputException, SQLException {

		// Nineteen parameters: the ptr key, the component, 3 target columns, 3 product columns,
		// SF1 to SF9, the quantity and the general modifiers.
		final String sql = "INSERT INTO exfor_reactions (ptr_key, component, target_z, target_a, target_state, product_z, product_a, product_state, sf1, sf2, sf3, sf4, sf5, sf6, sf7, sf8, sf9, quantity, general_modifiers) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);

		pst.clearParameters();

		int i = 1;

		pst.setInt(i++, ptrKey);
		pst.setInt(i++, iComponent);
		final MaterialId targetMaterialId = reaction.getTargetMaterialId();
		i = setMaterialIdColumns(pst, i, targetMaterialId, "target");

		// product
		final MaterialId productMaterialId = reaction.getProductMaterialId();
		// A reaction with no product writes three typed nulls. This keeps the parameter count at 3
		// so the SF columns still start at parameter 9.
		if (productMaterialId == null) {
			pst.setNull(i++, Types.SMALLINT);
			pst.setNull(i++, Types.VARCHAR);
			pst.setNull(i++, isReactionsProductStateColumnVarchar ? Types.VARCHAR : Types.SMALLINT);
		} else {
			i = setMaterialIdColumns(pst, i, productMaterialId, "product");
		}

		// SF1 to SF9 fill parameters 9 to 17, with null for any empty field.
		for (int j = 1; j <= 9; j++) {
			pst.setString(i++, reaction.getSF(j));
		}

		// The quantity is written as a dictionary code when the reaction resolved one. Otherwise
		// the expanded text is written.
		if (reaction.getDic236Quantity() != null) {
			pst.setString(i++, reaction.getDic236Quantity().getQuantityCode());
		} else {
			pst.setString(i++, reaction.getDic236QuantityExpandedStr());
		}
		pst.setString(i++, reaction.getGeneralModifiers());

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_reactions table failed [" + nbRows + " rows updated] (1 expected)");
		}
	}

	private void updateReaction(final int ptrKey, final int nbComponents, final int nbPoints, final ValueRange energyRange) throws FormatFilterOutputException, SQLException {
		// Updates every exfor_reactions row under this ptr key, one per component. There are six
		// parameters in total.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(
				"UPDATE exfor_reactions SET nb_pts = ?, e_min = ?, e_min_scale = ?, e_max = ?, e_max_scale = ? WHERE ptr_key = ?");

		pst.clearParameters();

		int i = 1;

		pst.setInt(i++, nbPoints);

		// A null or empty range leaves the energy and scale columns null.
		if (energyRange != null && !energyRange.isEmpty()) {
			final Value min = energyRange.getMin();
			final Value max = energyRange.getMax();
			// Both bounds must convert to electronvolts. If either one cannot, all four energy
			// columns are null.
			if (min.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT) && max.getUnit().isHomogeneous(NuclearUnit.ELECTRONVOLT)) {
				final BigDecimal eMin = energyRange.getMin().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
				// Writes the eV value into parameter i and its scale into i + 1, matching the
				// e_min and e_min_scale column pair.
				pst.setBigDecimalAndScale(i, i + 1, eMin);
				i += 2;

				final BigDecimal eMax = energyRange.getMax().bigDecimalValue(NuclearUnit.ELECTRONVOLT);
				pst.setBigDecimalAndScale(i, i + 1, eMax);
				i += 2;

			} else {
				// energy range not convertible to eV
				pst.setNull(i++, Types.DECIMAL);
				pst.setNull(i++, Types.SMALLINT);
				pst.setNull(i++, Types.DECIMAL);
				pst.setNull(i++, Types.SMALLINT);
			}
		} else {
			pst.setNull(i++, Types.DECIMAL);
			pst.setNull(i++, Types.SMALLINT);
			pst.setNull(i++, Types.DECIMAL);
			pst.setNull(i++, Types.SMALLINT);
		}

		pst.setInt(i++, ptrKey);

		final int nbRows = pst.executeUpdate();
		// Compares the updated row count with the component count. Example: a two-component
		// reaction must update two rows, and none at all means its subentry was not stored first.
		if (nbRows != nbComponents) {
			throw new SQLException("Update of nb_pts column in exfor_reactions table failed [" + nbRows + " rows updated] (" + nbComponents + " expected)");
		}
	}

	private void addKeywordCodes(int ptrKey, int keywordKey, int infoLineIndex, final List<EXFOR_BIBAbstractCode> codes) throws SQLException {
		// Rows are keyed by pointer, keyword, line and position. code_index restarts at 0 for each
		// call.
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_codes (ptr_key, kw_key, info_line_index, code_index, code_value_key) VALUES (?, ?, ?, ?, ?)");

		int codeIndex = 0;
		for (final EXFOR_BIBAbstractCode code : codes) {
			int i = 1;

			// Resolves or creates the shared code text before the row that points at it is
			// inserted.
			final int codeValueKey = getOrCreateCodeValueKey(code.getCode());

			pst.clearParameters();
			pst.setInt(i++, ptrKey);
			pst.setInt(i++, keywordKey);
			pst.setInt(i++, infoLineIndex);
			pst.setInt(i++, codeIndex);
			pst.setInt(i++, codeValueKey);

			final int nbRows = pst.executeUpdate();
			if (nbRows != 1) {
				throw new SQLException("Insert into exfor_codes table failed [" + nbRows + " rows updated] (1 expected)");
			}
			codeIndex++;
		}
	}

	private void addKeywordFreeTexts(int ptrKey, int keywordKey, int infoLineIndex, final List<String> freeTexts) throws SQLException {
		// An empty list returns before any statement is prepared.
		if (freeTexts.isEmpty()) {
			return;
		}

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_freetexts (ptr_key, kw_key, info_line_index, freetext_index, freetext) VALUES (?, ?, ?, ?, ?)");

		// Free-text lines are numbered from 0 in order, so a title spread over several lines can
		// be read back in sequence.
		int freetextIndex = 0;
		for (java.lang.String freeTextLine : freeTexts) {
			int i = 1;

			pst.clearParameters();
			pst.setInt(i++, ptrKey);
			pst.setInt(i++, keywordKey);
			pst.setInt(i++, infoLineIndex);
			pst.setInt(i++, freetextIndex);
			pst.setString(i++, freeTextLine);

			final int nbRows = pst.executeUpdate();
			if (nbRows != 1) {
				throw new SQLException("Insert into exfor_freetexts table failed [" + nbRows + " rows updated] (1 expected)");
			}

			freetextIndex++;
		}
	}

	/**
	 * Returns the cached index of a given filename/zipEntry, creating the record if necessary.
	 */
	private int getOrCreateFileKey(final String filename, final String zipEntry) throws SQLException {
		// The map key uses the raw strings, while the SQL below uses slash-normalized ones. Two
		// spellings of one path share a row but fill separate map entries.
		final FileKeyCacheEntry cacheKey = new FileKeyCacheEntry(filename, zipEntry);
		final Integer cached = fileKeyCache.get(cacheKey);
		if (cached != null) {
			return cached;
		}

		ObjectPreparedStatement pst;
		// A null zip entry selects the IS NULL variant, which has only one parameter.
		if (zipEntry != null) {
			pst = getOrCreatePreparedStatement("SELECT file_key FROM exfor_files WHERE file_name=? AND zip_entry=?");
		} else {
			pst = getOrCreatePreparedStatement("SELECT file_key FROM exfor_files WHERE file_name=? AND zip_entry IS NULL");
		}
		pst.clearParameters();
		pst.setString(1, filename.replace('\\', '/'));
		if (zipEntry != null) {
			pst.setString(2, zipEntry.replace('\\', '/'));
		}
		pst.setMaxRows(1);
		try (final ResultSet rs = pst.executeQuery()) {
			final boolean exists = rs.next();

			int fileKey;
			if (exists) {
				fileKey = rs.getInt(1);
			} else {
				// No matching row exists, so addFile inserts one. It normalizes slashes the same
				// way as this query.
				fileKey = addFile(filename, zipEntry);
			}
			fileKeyCache.put(cacheKey, fileKey);

			return fileKey;
		}
	}

	/**
	 * Inserts a heading text under a new sequence key and returns that key.
	 */
	private int addHeading(String heading) throws SQLException {
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_headings (heading_key, heading) VALUES (?, ?)");
		final int headingKey = nextvalForTable("exfor_headings", "heading_key");

		int i = 1;
		pst.clearParameters();
		pst.setInt(i++, headingKey);
		pst.setString(i++, heading);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_headings table failed [" + nbRows + " rows updated] (1 expected)");
		}

		return headingKey;
	}

	/**
	 * Returns the cached index of a given heading, creating the record if necessary.
	 */
	private int getOrCreateHeadingKey(final String heading) throws SQLException {
		// Get-or-create for headings: the map, then a SELECT, then addHeading. The key is cached
		// either way.
		final Integer cached = headingKeyCache.get(heading);
		if (cached != null) {
			return cached;
		}

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("SELECT heading_key FROM exfor_headings WHERE heading = ?");
		pst.setString(1, heading);
		pst.setMaxRows(1);
		try (final ResultSet rs = pst.executeQuery()) {
			final boolean exists = rs.next();

			int headingKey;
			if (exists) {
				headingKey = rs.getInt(1);
			} else {
				headingKey = addHeading(heading);
			}
			headingKeyCache.put(heading, headingKey);

			return headingKey;
		}
	}

	/**
	 * Inserts a unit text under a new sequence key and returns that key.
	 */
	private int addUnit(final String unit) throws SQLException {
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("INSERT INTO exfor_units (unit_key, unit) VALUES (?, ?)");
		final int unitKey = nextvalForTable("exfor_units", "unit_key");

		int i = 1;
		pst.clearParameters();
		pst.setInt(i++, unitKey);
		pst.setString(i++, unit);

		final int nbRows = pst.executeUpdate();
		if (nbRows != 1) {
			throw new SQLException("Insert into exfor_units table failed [" + nbRows + " rows updated] (1 expected)");
		}

		return unitKey;
	}

	/**
	 * Returns the cached index of a given unit, creating the record if necessary.
	 */
	private int getOrCreateUnitKey(final String unit) throws SQLException {
		// Get-or-create for units: the map, then a SELECT, then addUnit. The key is cached either
		// way.
		final Integer cached = unitKeyCache.get(unit);
		if (cached != null) {
			return cached;
		}
		final ObjectPreparedStatement pst = getOrCreatePreparedStatement("SELECT unit_key FROM exfor_units WHERE unit=?");
		pst.setString(1, unit);
		pst.setMaxRows(1);
		try (final ResultSet rs = pst.executeQuery()) {

			final boolean exists = rs.next();

			int unitKey;
			if (exists) {
				unitKey = rs.getInt(1);
			} else {
				unitKey = addUnit(unit);
			}
			unitKeyCache.put(unit, unitKey);

			return unitKey;
		}
	}

	private void addColumns(String acc, int subacc, EXFOR_NumericalTable table, boolean isCommonSection) throws SQLException {
		// One row per column of the table, with a 0-based col_index. A table with no columns
		// writes nothing.
		final String sql = "INSERT INTO exfor_columns (acc, subacc, section, col_index, heading, ptr, unit) VALUES (?, ?, ?, ?, ?, ?, ?)";

		final ObjectPreparedStatement pst = getOrCreatePreparedStatement(sql);

		for (int iColumn = 0; iColumn < table.getNbColumns(); iColumn++) {
			int i = 1;
			pst.setString(i++, acc);
			pst.setInt(i++, subacc);
			pst.setString(i++, isCommonSection ? "C" : "D");
			pst.setInt(i++, iColumn);
			// The heading and unit are stored as their code text directly in exfor_columns.
			pst.setString(i++, table.getDataHeading(iColumn).getDataHeadingCode());
			// A column without a pointer stores a null ptr.
			pst.setCharacter(i++, table.getPointer(iColumn));
			pst.setString(i++, table.getDataUnit(iColumn).getDataUnitCode());

			final int nbRows = pst.executeUpdate();
			if (nbRows != 1) {
				throw new SQLException("Insert into exfor_columns table failed [" + nbRows + " rows updated] (1 expected)");
			}
		}
	}
}
