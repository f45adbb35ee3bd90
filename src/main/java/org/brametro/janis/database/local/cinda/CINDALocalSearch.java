/*
 * Runs CINDA searches and lookup-list queries against a local SQL database. A schema check in the
 * constructor decides whether the database uses the legacy layout or the current one, and that
 * flag chooses the table names, column lists and criteria columns in most methods. The three
 * search methods all go through buildQuery, which returns a QueryBuilder; its 0-based parameter
 * values are then bound to the prepared statement. The full-result search hands its open
 * connection, statement and result set on to a results object, while count and page searches close
 * them before returning. Most lookup methods map each database code through a dictionary from the
 * provider and log unknown codes instead of failing; the institute set is cached in a field that
 * the country lookups also fill.
 */
package org.brametro.janis.database.local.cinda;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.data.dictionaries.cinda.DicNewCindaQuantityCodes;
import org.brametro.janis.data.dictionaries.cinda.DicWorkTypes;
import org.brametro.janis.data.dictionaries.cinda.NewCindaQuantityCode;
import org.brametro.janis.data.dictionaries.cinda.WorkType;
import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.references.BookCode;
import org.brametro.janis.data.dictionaries.references.ConferenceCode;
import org.brametro.janis.data.dictionaries.references.DicBookCodes;
import org.brametro.janis.data.dictionaries.references.DicConferenceCodes;
import org.brametro.janis.data.dictionaries.references.DicJournalCodes;
import org.brametro.janis.data.dictionaries.references.DicReferenceTypes;
import org.brametro.janis.data.dictionaries.references.DicReportCodes;
import org.brametro.janis.data.dictionaries.references.JournalCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.data.dictionaries.references.ReportCode;
import org.brametro.janis.data.labs.AreaId;
import org.brametro.janis.data.labs.CountryId;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.cinda.CINDA_Search;
import org.brametro.janis.database.cinda.CINDA_SearchParameters;
import org.brametro.janis.database.cinda.CINDA_SearchResult;
import org.brametro.janis.database.cinda.CINDA_SearchResults;
import org.brametro.janis.database.cinda.CINDA_SearchResultsPage;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.LocalSearch;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.cinda.CINDA_DatabaseIdConverter;
import org.brametro.janis.format.cinda.CINDA_Exception;

/**
 * CINDA database search engine implementation.
 */
public class CINDALocalSearch extends CINDA_Search {

	/**
	 * Receives the generated SQL, every bound parameter value, the prepare/execute/iterate timings
	 * and each unknown dictionary code, all at debug level; only material conversion failures are
	 * logged as errors.
	 */
	private static final Logger logger = Logger.getLogger(CINDALocalSearch.class);

	private final LocalConnection connection;
	private final LocalDicProvider dicProvider;

	/**
	 * Fixed once in the constructor. When true, the code uses the cinda2002 tables, books,
	 * journals, reports and cindaq; otherwise it uses cinda_lines, the cinda_lookups_ tables and
	 * dic_3.
	 */
	private final boolean isLegacySchema;

	/**
	 * Institute cache: null until the first getInstitutes or getCountries call, then reused by
	 * later calls. It is never cleared, so rows added to the database afterwards are not seen by
	 * this instance.
	 */
	private Set<InstituteCode> institutes = null;

	/**
	 * The schema check runs a database query right away, so a connection problem surfaces here as
	 * a CINDABaseException wrapping the SQLException, not later during a search.
	 */
	public CINDALocalSearch(LocalConnection connection, LocalDicProvider dicProvider) throws BaseException {
		this.connection = connection;
		this.dicProvider = dicProvider;

		try {
			isLegacySchema = CINDASchema.isLegacySchema(connection);

		} catch (SQLException e) {
			throw new CINDABaseException(e);
		}
	}

	/**
	 * Searches for search parameters set
	 * 
	 * @param parameters search parameters set; if value of required parameter <code>null</code> - no criteria will be included into WHERE statement for this
	 *            parameter
	 * @return Search result
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getMaterialCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getReactionIncidentCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getReactionOutgoingCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getQuantityCriteria()
	 */
	@Override
	protected CINDA_SearchResults search(CINDA_SearchParameters parameters) throws SearchException {
		// The query is rebuilt from the parameters on each call; nothing is cached between
		// searches.
		QueryBuilder builder = buildQuery(parameters);
		String sql = builder.buildSelectSQL();
		logger.debug(sql);

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// On success the connection, statement and result set are not closed here. They are
			// passed open to CINDALocalSearchResults, so releasing them is up to that object or
			// its caller; they are closed here only when an SQLException occurs.
			conn = connection.takeConnection();
			long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			long t1 = System.currentTimeMillis();
			// JDBC placeholders are 1-based while the builder's parameter indexes are 0-based.
			// With three builder parameters, for example, i = 0, 1, 2 fills placeholders 1, 2, 3
			// in the builder's order.
			for (int i = 0; i < builder.getParametersCount(); i++) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}

			rs = pst.executeQuery();
			long t2 = System.currentTimeMillis();
			logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms");

			return new CINDALocalSearchResults(connection, conn, pst, rs, dicProvider, isLegacySchema);

		} catch (SQLException e) {
			// Closes whatever was opened before the failure. If prepareStatement threw, pst and rs
			// are still null and are passed to closeSQL as null.
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
			throw new SearchException(e);
		}
	}

	/**
	 * Searches for search parameters set
	 * 
	 * @param parameters search parameters set; if value of required parameter <code>null</code> - no criteria will be included into WHERE statement for this
	 *            parameter
	 * @return Search result total rows count
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getMaterialCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getReactionIncidentCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getReactionOutgoingCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getQuantityCriteria()
	 */
	@Override
	protected int count(CINDA_SearchParameters parameters) throws SearchException {
		QueryBuilder builder = buildQuery(parameters);
		String sql = builder.buildCountSQL();
		logger.debug(sql);

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			for (int i = 0; i < builder.getParametersCount(); i++) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}

			rs = pst.executeQuery();
			// The return of next() is not checked. The count SQL is expected to yield one row
			// whose first column is the total.
			rs.next();
			return rs.getInt(1);

		} catch (SQLException e) {
			throw new SearchException(e);

		} finally {
			// The int has already been read out of the result set, so closing here in finally does
			// not affect the returned count.
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	/**
	 * Searches for search parameters set
	 * 
	 * @param parameters search parameters set; if value of required parameter <code>null</code> - no criteria will be included into WHERE statement for this
	 *            parameter
	 * @param offset Zero-based offset to perform retrieve start position
	 * @param pageSize Retrieved rows count
	 * @return Search result
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getMaterialCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getReactionIncidentCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getReactionOutgoingCriteria()
	 * @see org.brametro.janis.database.cinda.CINDA_SearchParameters#getQuantityCriteria()
	 */
	@Override
	protected CINDA_SearchResultsPage search(CINDA_SearchParameters parameters, int offset, int pageSize) throws SearchException {
		QueryBuilder builder = buildQuery(parameters);
		// The offset and page size go into the SQL text built by the builder. The loop below reads
		// every row that query returns and does not count them itself.
		String sql = builder.buildSelectPageSQL(offset, pageSize);
		logger.debug(sql);

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			long t1 = System.currentTimeMillis();
			for (int i = 0; i < builder.getParametersCount(); i++) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}

			rs = pst.executeQuery();
			long t2 = System.currentTimeMillis();
			// The wrapper is drained completely into a list before this method returns, so the
			// finally block can close the connection, statement and result set even though the
			// wrapper was given them.
			CINDALocalSearchResults searchResults = new CINDALocalSearchResults(connection, conn, pst, rs, dicProvider, isLegacySchema);
			// pageSize is only the list's initial capacity; the list grows if more rows arrive. A
			// negative value makes the ArrayList constructor throw IllegalArgumentException, which
			// is not caught as an SQLException.
			List<CINDA_SearchResult> rows = new ArrayList<CINDA_SearchResult>(pageSize);
			while (searchResults.hasNext()) {
				rows.add(searchResults.next());
			}
			long t3 = System.currentTimeMillis();
			logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms , iterate=" + (t3 - t2) + "ms");
			return new CINDA_SearchResultsPage(rows);

		} catch (SQLException e) {
			throw new SearchException(e);

		} finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	/**
	 * Builds the SELECT column list and the WHERE criteria for all three search methods. The
	 * legacy list has 25 entries: it has a single refdate column and converts moddate with
	 * TO_DATE(moddate, 'YYYYMMDD'). The current list has 26 entries: it splits the date into
	 * refdateyear and refdatemonth and reads moddate as stored. The results object receives the
	 * same schema flag, so the column order here and the flag passed there must stay consistent.
	 */
	private QueryBuilder buildQuery(CINDA_SearchParameters parameters) {
		String[] columns = null;
		if (isLegacySchema) {
			columns = new String[] {
					"block",
					"sequence",
					"z_no",
					"a",
					"state",
					"reaction_in",
					"reaction_out",
					"q",
					"oldq",
					"area",
					"country",
					"lab",
					"hierarchy",
					"worktype",
					"readercode",
					"e_min",
					"e_max",
					"reftype",
					"reference",
					"refdate",
					"comments",
					"TO_DATE(moddate, 'YYYYMMDD')",
					"morelabs",
					"nucprod",
					"x4reac"
			};
		} else {
			columns = new String[] {
					"block",
					"sequence",
					"z_no",
					"a",
					"state",
					"reaction_in",
					"reaction_out",
					"q",
					"oldq",
					"area",
					"country",
					"lab",
					"hierarchy",
					"worktype",
					"readercode",
					"e_min",
					"e_max",
					"reftype",
					"reference",
					"refdateyear",
					"refdatemonth",
					"comments",
					"moddate",
					"morelabs",
					"nucprod",
					"x4reac"
			};
		}

		// Besides the column list, the builder gets the connection's policy and the main table
		// name for the detected schema.
		CINDAQueryBuilder builder = new CINDAQueryBuilder(
				connection.getPolicy(), isLegacySchema ? "cinda2002" : "cinda_lines", columns);
		// Each criteria call adds its conditions to the same builder. Material criteria also
		// receive the schema flag because the state column differs by schema: getMaterials reads
		// it as a string in the legacy schema and as an int otherwise.
		builder.buildSQL(parameters.getMaterialCriteria(), "z_no", "a", "state", isLegacySchema);
		builder.buildSQL(parameters.getReactionIncidentCriteria(), "reaction_in");
		builder.buildSQL(parameters.getReactionOutgoingCriteria(), "reaction_out");
		builder.buildSQL(parameters.getQuantityCriteria(), "q");
		// Institute criteria also receive the dictionary provider, unlike the other criteria.
		builder.buildInstituteCriteriaSQL(parameters.getInstituteCriteria(), "area", "country", "lab", dicProvider);
		if (isLegacySchema) {
			// Reference criteria in the legacy schema use one refdate column; in the current
			// schema they use reference_code and a separate year and month column.
			builder.buildSQL(parameters.getReferenceCriteria(), "reftype", "reference", "refdate");
		} else {
			builder.buildSQL(parameters.getReferenceCriteria(), "reftype", "reference_code", "refdateyear", "refdatemonth");
		}
		builder.buildSQL(parameters.getEnergyRangeCriteria(), "emin", "emax");
		// Comments go through the builder's starts-with variant rather than the plain buildSQL
		// used for the other criteria.
		builder.buildSQLStartsWith(parameters.getCommentsCriteria(), "comments");
		builder.buildSQL(parameters.getWorkTypeCriteria(), "worktype");
		return builder;
	}

	/**
	 * Returns all available materials list
	 * 
	 * @return All available materials list
	 * @throws BaseException
	 */
	@Override
	protected Set<MaterialId> getMaterials() throws BaseException {
		// Each (z_no, a, state) row is converted into a MaterialId; the HashSet merges rows that
		// convert to equal ids.
		String sql = "SELECT z_no, a, state FROM " + (isLegacySchema ? "cinda2002_materials" : "cinda_lookups_materials");
		Set<MaterialId> result = new HashSet<MaterialId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				try {
					// i walks the columns 1, 2, 3. The third column is read as a string or as an
					// int depending on the schema, because the two converters take different state
					// types.
					int i = 1;
					int z = rs.getInt(i++);
					String a = rs.getString(i++);
					MaterialId target;
					if (isLegacySchema) {
						target = CINDA_DatabaseIdConverter.ZAStateToMaterialIdLegacy(z, a, rs.getString(i++));
					} else {
						target = CINDA_DatabaseIdConverter.ZAStateToMaterialId(z, a, rs.getInt(i++));
					}
					result.add(target);
				} catch (CINDA_Exception e) {
					// A row that cannot be converted is logged and skipped, so one bad row does
					// not abort the listing. The columns are read again by position, and getObject
					// is used for the state because its type depends on the schema.
					logger.error("Cannot convert z, a, state [" + rs.getInt(1) + ", " + rs.getString(2) + ", " + rs.getObject(3) + "] to material");
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all available quantities for this provider implementation.
	 * 
	 * @return All available quantities for this provider implementation.
	 * @throws BaseException
	 */
	@Override
	protected Set<NewCindaQuantityCode> getQuantities() throws BaseException {
		// The legacy schema keeps quantity codes in cindaq.cinda_code; the current one keeps them
		// in cinda_lookups_quantities.q.
		String sql;
		if (isLegacySchema) {
			sql = "SELECT cinda_code FROM cindaq";
		} else {
			sql = "SELECT q FROM cinda_lookups_quantities";
		}
		Set<NewCindaQuantityCode> result = new HashSet<NewCindaQuantityCode>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			// The dictionary is fetched once per call, after the query has run. Codes missing from
			// it are logged at debug and left out of the result.
			DicNewCindaQuantityCodes dicNewCindaQuantityQodes = dicProvider.getNewCindaQuantityCodes();
			while (rs.next()) {
				String quantityCodeKey = rs.getString(1);
				if (dicNewCindaQuantityQodes.containsKey(quantityCodeKey)) {
					NewCindaQuantityCode quantity = dicNewCindaQuantityQodes.getNewCindaQuantityCode(quantityCodeKey);
					result.add(quantity);

				} else {
					logger.debug("Unknown QUANTITY: " + quantityCodeKey);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all available reaction_in expressions
	 * 
	 * @return All available reaction_in expressions
	 * @throws BaseException
	 */
	@Override
	protected Set<String> getReactionIns() throws BaseException {
		// Reaction strings are returned exactly as stored, with no dictionary check. Duplicates
		// collapse in the set, and an SQL NULL becomes a null element because getString returns
		// null.
		String sql = "SELECT reaction_in FROM " + (isLegacySchema ? "cinda2002_reaction_ins" : "cinda_lookups_reaction_ins");
		Set<String> result = new HashSet<String>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				String reactionIn = rs.getString(1);
				result.add(reactionIn);
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all available reaction_out expressions
	 * 
	 * @return All available reaction_out expressions
	 * @throws BaseException
	 */
	@Override
	protected Set<String> getReactionOuts() throws BaseException {
		// Same handling as getReactionIns, applied to the outgoing reaction table for the schema.
		String sql = "SELECT reaction_out FROM " + (isLegacySchema ? "cinda2002_reaction_outs" : "cinda_lookups_reaction_outs");
		Set<String> result = new HashSet<String>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				String reactionOut = rs.getString(1);
				result.add(reactionOut);
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all available Areas list
	 * 
	 * @return All available Areas list
	 * @throws BaseException
	 */
	@Override
	protected Set<AreaId> getAreas() throws BaseException {
		// The current schema reads areas from every dic_3 row, with no cinda_code filter as in
		// getCountries. DISTINCT plus the set keep each area code once.
		String sql = "SELECT DISTINCT area FROM " + (isLegacySchema ? "cinda2002_labs" : "dic_3");
		Set<AreaId> result = new HashSet<AreaId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				result.add(AreaId.getFromCode(rs.getInt(1)));
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all available Countries list
	 * 
	 * @return All available Countries list
	 * @throws BaseException
	 */
	@Override
	protected Set<CountryId> getCountries() throws BaseException {
		// The legacy schema takes a separate query path with its own join and obsolete rule.
		if (isLegacySchema) {
			return getCountriesLegacy();
		}

		Set<CountryId> result = new HashSet<CountryId>();
		// INTERNATIONAL is always in the result, whether or not the query below returns any rows.
		result.add(CountryId.INTERNATIONAL);

		// institutes are loaded before a connection is taken for the query below
		institutes = getInstitutes();

		// Only dic_3 rows whose cinda_code equals their own country column are read. The area,
		// code, name and status of each such row form one CountryId.
		String sql = "SELECT area, country, expansion, status_code FROM dic_3 WHERE cinda_code=country";
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				int i = 1;
				AreaId areaId = AreaId.getFromCode(rs.getInt(i++));
				String countryCode = rs.getString(i++);
				String countryName = rs.getString(i++);
				// Enum valueOf throws IllegalArgumentException for a status string that is not a
				// constant name, and NullPointerException for NULL. Neither is an SQLException, so
				// it escapes to the caller; the finally block still closes the resources.
				ArcDicEntryStatus statusCode = ArcDicEntryStatus.valueOf(rs.getString(i++));
				// Only the EXT and OBS statuses mark a country obsolete; every other status gives
				// a non-obsolete country.
				boolean obsolete = ArcDicEntryStatus.EXT.equals(statusCode) || ArcDicEntryStatus.OBS.equals(statusCode);
				CountryId countryId = new CountryId(countryCode, countryName, obsolete, areaId);
				// Skips the institute scan when an equal CountryId is already present. Otherwise
				// the code scans every cached institute, so the cost is rows times institutes. A
				// country code X with no institute whose getCountryCode equals X is left out.
				if (!result.contains(countryId)) {
					for (InstituteCode institute : institutes) {
						if (countryCode.equals(institute.getCountryCode())) {
							// add only countries that have at least one known institute
							result.add(countryId);
							break;
						}
					}
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	private Set<CountryId> getCountriesLegacy() throws BaseException {
		// Inner-joining countries with cinda2002_labs on both country and area keeps only
		// countries that have at least one lab row. DISTINCT removes the repeats that several labs
		// would produce. The institute cache is loaded above but is not used to filter this
		// result.
		String sql = "SELECT DISTINCT c.country, country_name, c.area, obsolete" +
		" FROM countries c INNER JOIN cinda2002_labs c2l ON c.country = c2l.country AND c.area = c2l.area";
		Set<CountryId> result = new HashSet<CountryId>();
		result.add(CountryId.INTERNATIONAL);

		// institutes are loaded before a connection is taken for the query below
		institutes = getInstitutes();

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			while (rs.next()) {
				String countryCode = rs.getString(1);
				String countryName = rs.getString(2);
				String areaStr = rs.getString(3);
				// The legacy area column is read as text and parsed. A non-numeric or NULL value
				// throws NumberFormatException, which is not caught here.
				int areaCode = Integer.parseInt(areaStr);
				String obsoleteStr = rs.getString(4);
				// A country is obsolete only when the column holds non-blank text. For example,
				// "Y" gives obsolete, while "  " or NULL give not obsolete.
				if (rs.wasNull()) {
					obsoleteStr = null;
				}
				if (obsoleteStr != null && obsoleteStr.trim().length() == 0) {
					obsoleteStr = null;
				}
				CountryId country = new CountryId(countryCode, countryName, obsoleteStr != null, AreaId.getFromCode(areaCode));
				result.add(country);
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all Institute codes list
	 * 
	 * @return All Institute codes list
	 * @throws BaseException
	 */
	@Override
	protected Set<InstituteCode> getInstitutes() throws BaseException {
		// The first call loads the institutes and stores them; later calls return the same set
		// object without querying again.
		if (institutes == null) {
			institutes = loadInstitutes();
		}
		return institutes;
	}

	private Set<InstituteCode> loadInstitutes() throws BaseException {
		// Only the area, country and lab columns are read; each row is turned into a dictionary
		// key below.
		String sql = "SELECT area, country, lab FROM " + (isLegacySchema ? "cinda2002_labs" : "cinda_lookups_institutes");
		Set<InstituteCode> result = new HashSet<InstituteCode>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			// The dictionary is fetched once, after the query has run; rows whose key it does not
			// contain are logged at debug and dropped.
			DicInstituteCodes dicInstituteCodes = dicProvider.getInstituteCodes();

			while (rs.next()) {
				int i = 1;
				int area = rs.getInt(i++);
				String country = rs.getString(i++);
				String code = rs.getString(i++);

				// Prepare the key for InstituteCode search in the dictionary
				StringBuilder keyBuffer = new StringBuilder(7);
				// The key is the area number, then the country and the lab, each padded with one
				// space only when exactly two characters long. For example, area 1, country "XY",
				// lab "AB" gives "1XY AB " (7 characters, matching the builder's initial
				// capacity), while "XYZ" and "ABC" give "1XYZABC".
				keyBuffer.append(area);
				keyBuffer.append(country);
				if (country.length() == 2) {
					keyBuffer.append(' ');
				}
				keyBuffer.append(code);
				if (code.length() == 2) {
					keyBuffer.append(' ');
				}
				String key = keyBuffer.toString();

				if (dicInstituteCodes.containsKey(key)) {
					InstituteCode instituteCode = dicInstituteCodes.getInstituteCode(key);
					result.add(instituteCode);
				} else {
					logger.debug("Unknown Institute: " + key);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all available reference types list.
	 * 
	 * @return All available reference types list
	 * @throws BaseException
	 */
	@Override
	protected Set<ReferenceType> getReferenceTypes() throws BaseException {
		// Reference types are read as the distinct reftype values of the main data table, not from
		// a lookup table. Values missing from the dictionary are logged at debug and left out.
		String sql = "SELECT DISTINCT reftype FROM " + (isLegacySchema ? "cinda2002" : "cinda_lines");
		Set<ReferenceType> result = new HashSet<ReferenceType>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			DicReferenceTypes dicReferenceTypes = dicProvider.getReferenceTypes();

			while (rs.next()) {
				String code = rs.getString(1);
				if (dicReferenceTypes.containsKey(code)) {
					ReferenceType referenceType = dicReferenceTypes.getReferenceType(code);
					result.add(referenceType);
				} else {
					logger.debug("Unknown Reference Type: " + code);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all Book codes list
	 * 
	 * @return All Book codes list
	 * @throws BaseException
	 */
	@Override
	protected Set<BookCode> getBookCodes() throws BaseException {
		String sql;
		if (isLegacySchema) {
			sql = "SELECT bcode FROM books";
		} else {
			// In the current schema, book codes are the reference codes of reftype B in the shared
			// references lookup.
			sql = "SELECT reference_code FROM cinda_lookups_references WHERE reftype = 'B'";
		}
		Set<BookCode> result = new HashSet<BookCode>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			DicBookCodes dicBookCodes = dicProvider.getBookCodes();
			while (rs.next()) {
				String code = rs.getString(1);
				if (dicBookCodes.containsKey(code)) {
					BookCode bookCode = dicBookCodes.getBookCode(code);
					result.add(bookCode);
				} else {
					logger.debug("Unknown Book: " + code);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all Conference codes list
	 * 
	 * @return All Conference codes list
	 * @throws BaseException
	 */
	@Override
	protected Set<ConferenceCode> getConferenceCodes() throws BaseException {
		// In the current schema, conference codes are the reference codes of reftype A or C. The
		// SQL string is built before the schema check, but the legacy path returns the empty set
		// without taking a connection.
		String sql = "SELECT reference_code FROM cinda_lookups_references WHERE reftype IN ('A','C')";
		Set<ConferenceCode> result = new HashSet<ConferenceCode>();
		if (isLegacySchema) {
			// the legacy schema has no conference codes
			return result;
		}

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			DicConferenceCodes dicConferenceCodes = dicProvider.getConferenceCodes();
			while (rs.next()) {
				int i = 1;
				String code = rs.getString(i++);
				if (dicConferenceCodes.containsKey(code)) {
					ConferenceCode conferenceCode = dicConferenceCodes.getConferenceCode(code);
					result.add(conferenceCode);
				} else {
					logger.debug("Unknown Conference: " + code);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all Journal codes list
	 * 
	 * @return All Journal codes list
	 * @throws BaseException
	 */
	@Override
	protected Set<JournalCode> getJournalCodes() throws BaseException {
		String sql;
		if (isLegacySchema) {
			sql = "SELECT jcode FROM journals";
		} else {
			// In the current schema, journal codes are the reference codes of reftype J or K; the
			// legacy schema has a separate journals table.
			sql = "SELECT reference_code FROM cinda_lookups_references WHERE reftype IN ('J', 'K')";
		}
		Set<JournalCode> result = new HashSet<JournalCode>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			DicJournalCodes dicJournalCodes = dicProvider.getJournalCodes();
			while (rs.next()) {
				String code = rs.getString(1);
				if (dicJournalCodes.containsKey(code)) {
					JournalCode journalCode = dicJournalCodes.getJournalCode(code);
					result.add(journalCode);
				} else {
					logger.debug("Unknown Journal: " + code);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all Report codes list
	 * 
	 * @return All Report codes list
	 * @throws BaseException
	 */
	@Override
	protected Set<ReportCode> getReportCodes() throws BaseException {
		String sql;
		if (isLegacySchema) {
			sql = "SELECT rcode FROM reports";
		} else {
			// In the current schema, report codes are the reference codes of reftype P, R or S;
			// the legacy schema reads rcode from reports.
			sql = "SELECT reference_code FROM cinda_lookups_references WHERE reftype IN ('P', 'R', 'S')";
		}
		Set<ReportCode> result = new HashSet<ReportCode>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			DicReportCodes dicReportCodes = dicProvider.getReportCodes();
			while (rs.next()) {
				String code = rs.getString(1);
				if (dicReportCodes.containsKey(code)) {
					ReportCode reportCode = dicReportCodes.getReportCode(code);
					result.add(reportCode);
				} else {
					logger.debug("Unknown Report: " + code);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns all available work type list.
	 * 
	 * @return All available work type list
	 * @throws BaseException
	 */
	@Override
	protected Set<WorkType> getWorkTypes() throws BaseException {
		// Work type codes are read from the schema's worktypes lookup, and each one is mapped
		// through the WorkType dictionary. Unknown codes are logged at debug and dropped.
		String sql = "SELECT DISTINCT worktype FROM " + (isLegacySchema ? "cinda2002_worktypes" : "cinda_lookups_worktypes");
		Set<WorkType> result = new HashSet<WorkType>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			DicWorkTypes dicWorkTypes = dicProvider.getWorkTypes();

			while (rs.next()) {
				String code = rs.getString(1);
				if (dicWorkTypes.containsKey(code)) {
					WorkType referenceType = dicWorkTypes.getWorkType(code);
					result.add(referenceType);
				} else {
					logger.debug("Unknown WorkTypeCode: " + code);
				}
			}
			return result;

		} catch (SQLException e) {
			throw new CINDABaseException(e);

		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}
}
