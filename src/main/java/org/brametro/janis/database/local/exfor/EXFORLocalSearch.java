/*
 * Runs EXFOR searches and lookup-list queries against a local relational database through JDBC.
 * buildQuery turns EXFOR_SearchParameters into an ExforQueryBuilder. The builder holds a join over
 * reaction, pointer, institute and reference tables, plus WHERE conditions and bind values. The
 * full search, the count and the paged search each run that builder's SQL in their own way. Lookup
 * methods each run one fixed SELECT, map the raw codes to dictionary objects from the
 * LocalDicProvider, and log and skip codes that do not map. Institutes and coded keywords are
 * loaded together by one query into two cached fields, and getCountries reads the institute cache.
 */
package org.brametro.janis.database.local.exfor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.BasicStringCode;
import org.brametro.janis.data.StringCode;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntryStatus;
import org.brametro.janis.data.dictionaries.codes.DicKeywordCodes;
import org.brametro.janis.data.dictionaries.codes.KeywordCode;
import org.brametro.janis.data.dictionaries.institutes.DicInstituteCodes;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.quantities.DicNewQuantityCodes;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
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
import org.brametro.janis.database.exfor.EXFOR_Search;
import org.brametro.janis.database.exfor.EXFOR_SearchLookupValues;
import org.brametro.janis.database.exfor.EXFOR_SearchParameters;
import org.brametro.janis.database.exfor.EXFOR_SearchResult;
import org.brametro.janis.database.exfor.EXFOR_SearchResults;
import org.brametro.janis.database.exfor.EXFOR_SearchResultsPage;
import org.brametro.janis.database.exfor.IncidentProjectileCode;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.janis.database.local.LocalSearch;
import org.brametro.janis.database.search.BooleanCriteria;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.ReferenceCriteria;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.reaction.SF3Process;
import org.brametro.janis.format.exfor.data.reaction.SF3ProcessParser;

/**
 * Supplies the local-database versions of EXFOR_Search's protected search, count and lookup hooks.
 * Every method takes a connection from the LocalConnection and returns it through
 * LocalSearch.closeSQL, except when the full-result search succeeds and hands the open objects on.
 */
public class EXFORLocalSearch extends EXFOR_Search {

    /**
     * SQL text, bind values and prepare/execute timings go to this logger at debug level, and
     * unmappable lookup codes are logged here too.
     */
    private static final Logger logger = Logger.getLogger(EXFORLocalSearch.class);

    /**
     * Supplies JDBC connections for every query, and the policy passed into each
     * ExforQueryBuilder.
     */
    private final LocalConnection connection;
    /**
     * Dictionaries that turn raw database codes (quantities, references, SF1/SF2/SF4, keywords,
     * institutes) into typed objects.
     */
    private final LocalDicProvider dicProvider;
    /**
     * Describes schema variants: whether the energy range columns come with scale columns, and
     * whether the product state column is a string.
     */
    private final EXFORSchema schema;

    // cache of values:
    private Set<InstituteCode> institutes = null;
    /**
     * Together with institutes, this stays null until loadKeywordCodes fills both in one pass.
     * Each getter triggers the load on first use, so the first call of either getter also fills
     * the other cache.
     */
    private Map<KeywordCode, Set<StringCode>> codedKeywords = null;

    /**
     * Only stores the collaborators; no query runs until a search or lookup method is called.
     */
    public EXFORLocalSearch( LocalConnection connection, LocalDicProvider dicProvider, EXFORSchema schema ) {
        this.connection = connection;
        this.dicProvider = dicProvider;
        this.schema = schema;
    }

    /**
     * On success nothing is closed here. The open connection, statement and result set go to
     * EXFORLocalSearchResults together with the LocalConnection, so the caller iterates rows
     * straight from the live result set. Only when an SQLException occurs are they closed here
     * before the exception is rewrapped as SearchException.
     */
    @Override
    protected EXFOR_SearchResults search( EXFOR_SearchParameters parameters ) throws SearchException {
        QueryBuilder builder = buildQuery(parameters);
        String sql = builder.buildSelectSQL();
        logger.debug(sql);

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();

            // The timings split statement preparation from execution; row iteration happens later
            // in the caller and is not measured here.
            long t0 = System.currentTimeMillis();
            pst = conn.prepareStatement(sql);
            long t1 = System.currentTimeMillis();

            // JDBC parameter positions start at 1 while the builder's values start at 0, so value
            // i is bound at position i + 1. The builder's recorded values must be in the same
            // order as the placeholders it wrote into the SQL.
            for (int i = 0; i < builder.getParametersCount(); i++) {
                pst.setObject(i + 1, builder.getParameterValue(i));
                logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
            }

            rs = pst.executeQuery();
            long t2 = System.currentTimeMillis();
            logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms");
            return new EXFORLocalSearchResults( connection, conn, pst, rs, dicProvider, schema );

        } catch( SQLException e ) {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
            throw new SearchException(e);
        }

    }

    /**
     * Uses the same criteria and bind values as the searches but the builder's count SQL. The
     * number is read from the first column of the first row, and everything is closed in finally
     * whether or not the query succeeds.
     */
    @Override
    protected int count( EXFOR_SearchParameters parameters ) throws SearchException {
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
            // Moves onto the first row, which holds the count that getInt(1) then reads.
            rs.next();

            return rs.getInt(1);

        } catch( SQLException e ) {
            throw new SearchException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
    }

    /**
     * Builds the page SQL from offset and pageSize, then drains the whole result through
     * EXFORLocalSearchResults into a list before returning. Because the rows are copied first,
     * finally can close the connection, statement and result set, and the returned page keeps no
     * open JDBC objects.
     */
    @Override
    protected EXFOR_SearchResultsPage search( EXFOR_SearchParameters parameters, int offset, int pageSize ) throws SearchException {
        QueryBuilder builder = buildQuery(parameters);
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
            EXFORLocalSearchResults searchResults = new EXFORLocalSearchResults( connection, conn, pst, rs, dicProvider, schema );
            // pageSize only sets the initial capacity; the SQL built by buildSelectPageSQL decides
            // how many rows actually arrive.
            List<EXFOR_SearchResult> rows = new ArrayList<>( pageSize );
            while( searchResults.hasNext() ) {
                rows.add( searchResults.next() );
            }
            long t3 = System.currentTimeMillis();
            logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms , iterate=" + (t3-t2) + "ms" );

            return new EXFOR_SearchResultsPage(rows);

        } catch( SQLException e ) {
            throw new SearchException(e);
        } finally {
            // Runs after the rows have been copied into the list. It closes the same connection,
            // statement and result set that were handed to EXFORLocalSearchResults.
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
    }

    /**
     * Starts from a fixed join and column list, then adds one filter per criteria group. Most
     * groups delegate to builder.buildSQL overloads, but the author and title groups also append
     * an INNER JOIN first. SQLException from the builder is rewrapped as SearchException.
     */
    private ExforQueryBuilder buildQuery( EXFOR_SearchParameters parameters ) throws SearchException {
        try {

                // Note about reaction center criteria:
                // get all the PTRs of reactions with range(s) that match one (or more) of the inspected criteria
                // e.g. PTRs with QUANTITY like '%SIG%'
                // then for each PTR, add not the range, but the entire centre

                // in range column, range may be null for de-norm information (RefNr, Institute)

            String sourceTable = "exfor_reactions reac \n" +
                    "    INNER JOIN exfor_ptrs ptr_reac ON reac.ptr_key = ptr_reac.ptr_key \n" +
                    "    INNER JOIN exfor_ptrs ptr_all ON  \n" +
                    "        ptr_all.acc = ptr_reac.acc  \n" +
                    "        AND (ptr_reac.subacc = 1 AND ptr_all.subacc > 1 OR ptr_reac.subacc > 1 AND ptr_all.subacc = ptr_reac.subacc )  \n" +
                    "        AND (ptr_reac.ptr IS NULL  \n" +
                    "            OR ptr_reac.ptr IS NOT NULL AND ptr_reac.ptr = ptr_all.ptr) \n" +
                    "\n" +
                    "    LEFT OUTER JOIN (exfor_ptrs ptr_inst  \n" +
                    "        INNER JOIN exfor_codes c_inst ON (ptr_inst.ptr_key = c_inst.ptr_key AND c_inst.kw_key = 3) \n" +
                    "        INNER JOIN exfor_code_values cv_inst ON c_inst.code_value_key = cv_inst.code_value_key \n" +
                    "    ) ON  \n" +
                    "        ptr_inst.acc = ptr_reac.acc  \n" +
                    "        AND c_inst.ptr_key IS NOT NULL \n" +
                    "        AND (ptr_reac.subacc = 1 OR ptr_inst.subacc IN (1, ptr_reac.subacc))   \n" +
                    "        AND (ptr_reac.ptr IS NULL \n" +
                    "            OR ptr_reac.ptr IS NOT NULL AND (ptr_inst.ptr = ptr_reac.ptr OR ptr_inst.ptr IS NULL)) \n" +
                    "\n" +
                    "    LEFT OUTER JOIN (exfor_ptrs ptr_ref  \n" +
                    "        INNER JOIN exfor_references ref ON ref.ptr_key = ptr_ref.ptr_key \n" +
                    "    ) ON  \n" +
                    "        ptr_ref.acc = ptr_reac.acc  \n" +
                    "        AND ref.ptr_key IS NOT NULL \n" +
                    "        AND (ptr_reac.subacc = 1 OR ptr_ref.subacc IN (1, ptr_reac.subacc))   \n" +
                    "        AND (ptr_reac.ptr IS NULL \n" +
                    "            OR ptr_reac.ptr IS NOT NULL AND (ptr_ref.ptr = ptr_reac.ptr OR ptr_ref.ptr IS NULL)) \n";

            // The join starts at the reaction's pointer row ptr_reac. ptr_all covers the same
            // accession: if the reaction sits in subaccession 1, it covers every later
            // subaccession, otherwise only the reaction's own one. A non-null reaction pointer
            // further limits ptr_all to the same pointer. Institute and reference rows are LEFT
            // OUTER joined from subaccession 1 or the reaction's own subaccession, with an equal
            // or null pointer, so one reaction can yield several rows.
            ExforQueryBuilder builder;
            // Both column lists have the same order, except that the decimal schema adds
            // e_min_scale before e_min and e_max_scale before e_max. Result reading sees the
            // columns in exactly this order.
            if( schema.isEnergyRangeColumnsDecimal() ) {
                builder = new ExforQueryBuilder(
                    connection.getPolicy(),
                    sourceTable,
                    new String[] {"ptr_reac.acc", "ptr_reac.subacc", "ptr_reac.ptr", "sf1", "sf2", "sf3", "sf4", "sf5", "sf6", "sf7", "sf8", "sf9",
                        "quantity", "general_modifiers",
                        "nb_pts",
                        "e_min_scale", "e_min", "e_max_scale", "e_max",
                        "cv_inst.code",
                        "ref.reference_type", "ref.reference"
                    }
                );
            } else {
                // no e_x_scale
                builder = new ExforQueryBuilder(
                    connection.getPolicy(),
                    sourceTable,
                    new String[] {"ptr_reac.acc", "ptr_reac.subacc", "ptr_reac.ptr", "sf1", "sf2", "sf3", "sf4", "sf5", "sf6", "sf7", "sf8", "sf9",
                        "quantity", "general_modifiers",
                        "nb_pts",
                        "e_min", "e_max",
                        "cv_inst.code",
                        "ref.reference_type", "ref.reference"
                    }
                );
            }
            // Limits ptr_all to subaccessions above 1. A reaction coded in subaccession 1
            // therefore produces rows for each later subaccession of the accession, and the
            // accession and subaccession filters below act on those rows.
            builder.addCriteria("ptr_all.subacc > 1");

            // todo: store quantity, product, sf4's, as integer?

            // "accessionNumberCriteria" can be a range

            StringCriteria accessionNumberCriteria = parameters.getAccessionNumberCriteria();
            // A single accession value is trimmed and checked by length. Exactly 5 characters
            // gives an equality test. Fewer gives a prefix match, so a 3-character value matches
            // every accession starting with those 3 characters. More than 5 throws
            // SearchException. Ranges and other multi-value criteria go to the generic buildSQL.
            if( accessionNumberCriteria.isSingleValue() ) {
                String criteria = parameters.getAccessionNumberCriteria().getSingleValue().trim();
                if( criteria.length() == 5 ) {
                    builder.addCriteria("ptr_all.acc", criteria);
                } else if( criteria.length() < 5 ) {
                    // shorter values are matched as a prefix
                    builder.buildSQLStartsWith(parameters.getAccessionNumberCriteria(), "ptr_all.acc");
                } else {
                    throw new SearchException("Accession number too long [" + criteria + "]");
                }
            } else {
                builder.buildSQL(accessionNumberCriteria, "ptr_all.acc");
            }

            // Filters on ptr_all.subacc, so it selects which data subaccession appears in the
            // rows, not where the reaction itself is coded.
            builder.buildSQL(parameters.getSubaccessionNumberCriteria(), "ptr_all.subacc");

            StringCriteria authorCriteria = parameters.getAuthorCriteria();
            BooleanCriteria firstAuthorCriteria = parameters.getFirstAuthorCriteria();

            // The author join is added only when an author filter or the first-author flag needs
            // it. It is an INNER JOIN that requires a non-null author.ptr_key, so reactions with
            // no matching author row drop out. Its subaccession and pointer rules match the
            // institute and reference joins.
            if( !authorCriteria.isEmpty() || firstAuthorCriteria.isTrue() ) {
                builder.appendTable(
                    "    INNER JOIN (exfor_ptrs ptr_author \n" +
                    "        LEFT OUTER JOIN exfor_authors author ON author.ptr_key = ptr_author.ptr_key \n" +
                    "    ) ON  \n" +
                    "        ptr_author.acc = ptr_reac.acc \n" +
                    "        AND author.ptr_key IS NOT NULL \n" +
                    "        AND (ptr_reac.subacc = 1 OR ptr_author.subacc IN (1, ptr_reac.subacc)) \n" +
                    "        AND (ptr_reac.ptr IS NULL \n" +
                    "            OR ptr_reac.ptr IS NOT NULL AND (ptr_author.ptr = ptr_reac.ptr OR ptr_author.ptr IS NULL))"
                );
                // Author text is matched with a contains test on author.author; an empty author
                // criteria adds nothing here.
                builder.buildSQLContains(authorCriteria, "author.author");
                // With the flag set, only author rows with author_index 0 qualify. When the author
                // criteria is also empty, this alone keeps only reactions that have an author at
                // index 0.
                if( firstAuthorCriteria.isTrue() ) {
                    builder.addCriteria("author.author_index", 0);
                }
            }

            StringCriteria titleCriteria = parameters.getTitleCriteria();
            // The free-text join is added only for a non-empty title criteria. It only considers
            // freetext rows with kw_key 1, and it is INNER, so reactions without such a row are
            // excluded.
            if( !titleCriteria.isEmpty() ) {
                builder.appendTable(
                    "    INNER JOIN (exfor_ptrs ptr_ft \n" +
                    "        LEFT OUTER JOIN exfor_freetexts ft ON ft.ptr_key = ptr_ft.ptr_key AND ft.kw_key = 1 \n" +
                    "    ) ON  \n" +
                    "        ptr_ft.acc = ptr_reac.acc \n" +
                    "        AND ft.ptr_key IS NOT NULL \n" +
                    "        AND (ptr_reac.subacc = 1 OR ptr_ft.subacc IN (1, ptr_reac.subacc)) \n" +
                    "        AND (ptr_reac.ptr IS NULL \n" +
                    "            OR ptr_reac.ptr IS NOT NULL AND (ptr_ft.ptr = ptr_reac.ptr OR ptr_ft.ptr IS NULL))"
                );
                // Title words are matched with a contains test against the free text.
                builder.buildSQLContains(titleCriteria, "ft.freetext");
            }

            // Target criteria go to the target Z, A and state columns with the state treated as
            // non-string, and sf1 is the last column argument.
            builder.buildSQL(parameters.getTargetMaterialCriteria(), "target_z", "target_a", "target_state", false, "sf1");
          
            // The product state column type varies by schema, so this flag tells the builder
            // whether to compare product_state as a string.
            boolean stateColumnIsString = schema.isReactionsProductStateColumnVarchar();
          
            // Product criteria use the product Z/A/state columns and sf4, with the state column
            // type taken from the schema flag above.
            builder.buildSQL(parameters.getProductMaterialCriteria(), "product_z", "product_a", "product_state", stateColumnIsString, "sf4");

            // Only the quantity column is filtered; the general modifiers are left out of the
            // test.
            builder.buildSQL(parameters.getQuantityCriteria(), "quantity");
                // note: 'general_modifiers' is an array

            builder.buildSQL( parameters.getInstituteCriteria(), "cv_inst.code" );

            // Reference columns are passed unqualified and only used when some reference criteria
            // is set.
            ReferenceCriteria referenceCriteria = parameters.getReferenceCriteria();
            if( !referenceCriteria.isEmpty() ) {
                builder.buildSQL( referenceCriteria, "reference_type", "reference_code", "reference_date_year", "reference_date_month", "reference_date_day");
            }
            // This check is made separately from the emptiness test above, so the main-reference
            // flag works even alone. The conditions sit on the LEFT OUTER joined ref columns, so
            // rows without a reference, which have nulls there, fail them and drop out.
            if( referenceCriteria.getMainReferenceCriteria().isTrue() ) {
                builder.addCriteria("ref.info_line_index", 0);
                builder.addCriteria("ref.component", 0);
            }

            // The energy criteria are compared against e_min and e_max only; the scale columns
            // take no part in the filter.
            builder.buildSQL( parameters.getEnergyRangeCriteria(), "e_min", "e_max" );

            // Keyword criteria carry their own column choice, so no column name is passed here.
            builder.buildSQL( parameters.getKeywordsCriteria() );
                // todo: check if EXFOR_CriteriaCoded/EXFOR_CriteriaIntCoded -> trimmed, uppercase, '[]' replaced by '%' (contains)

            builder.buildSQL( parameters.getNbPointsCriteria(), "nb_pts" );

            // The incident particle criteria match the sf2 column and the process criteria match
            // sf3.
            builder.buildSQL( parameters.getIncidentParticleCriteria(), "sf2" );
            builder.buildSQL( parameters.getProcessCriteria(), "sf3" );

                // todo list:
                // in_appendum_KEYW,
                // NOSORT,
                // various remaining keywords
                // EN-GROUP
            return builder;

        } catch (SQLException e) {
            // Any SQLException raised while building the query reaches callers as a
            // SearchException, the same type the search methods throw.
            throw new SearchException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // LOOKUPS

    @Override
    protected Set<AreaId> getAreas() throws BaseException {
        // Each distinct area code in dic_3 is mapped through AreaId.getFromCode, and equal AreaId
        // values collapse in the set.
        String sql = "SELECT DISTINCT area FROM dic_3";
        Set<AreaId> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while( rs.next() ) {
                result.add( AreaId.getFromCode(rs.getInt(1)) );
            }
        } catch(SQLException e) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    /**
     * Only dic_3 rows whose cinda_code equals their country code are read. A country is kept only
     * if some institute in the cached institute set has that country code. For example, a country
     * row with no institute among the lookup codes is left out. CountryId.INTERNATIONAL is always
     * included.
     */
    @Override
    protected Set<CountryId> getCountries() throws BaseException {
        String sql = "SELECT area, country, expansion, status_code FROM dic_3 WHERE cinda_code=country";
        Set<CountryId> result = new HashSet<>();
        result.add( CountryId.INTERNATIONAL );
        // Triggers loadKeywordCodes on first use and stores the shared institute cache, which the
        // loop below scans once for each country row.
        institutes = getInstitutes();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while( rs.next() ) {
                int i=1;
                AreaId areaId = AreaId.getFromCode(rs.getInt(i++));
                String countryCode = rs.getString(i++);
                String countryName = rs.getString(i++);
                // The status text must name an ArcDicEntryStatus constant; otherwise valueOf
                // throws IllegalArgumentException, which nothing here catches.
                ArcDicEntryStatus statusCode = ArcDicEntryStatus.valueOf(rs.getString(i++));
                // The country counts as obsolete when its status is EXT or OBS; every other status
                // counts as current.
                boolean obsolete = ArcDicEntryStatus.EXT.equals(statusCode) || ArcDicEntryStatus.OBS.equals(statusCode);
                CountryId countryId = new CountryId( countryCode, countryName, obsolete, areaId );
                // Skips the institute scan when an equal CountryId is already present, and stops
                // scanning at the first institute of that country.
                if( !result.contains(countryId) ) {
                    for( InstituteCode institute : institutes ) {
                        if( countryCode.equals(institute.getCountryCode()) ) {
                            result.add( countryId );
                            break;
                        }
                    }
                }
            }
        } catch(SQLException e) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    /**
     * Each stored quantity must be a key of the new-quantity dictionary and must also convert to a
     * web quantity. A code missing from the dictionary, or one whose conversion throws
     * EXFOR_Exception, is logged at debug level and skipped, so the lookup never fails on bad
     * data.
     */
    @Override
    protected Set<EXFOR_SearchLookupValues.QuantityWebQuantity> getQuantities() throws BaseException {
        String sql = "SELECT quantity FROM exfor_quantities";
        Set<EXFOR_SearchLookupValues.QuantityWebQuantity> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            DicNewQuantityCodes dicNewQuantityCodes = dicProvider.getNewQuantityCodes();
            while( rs.next() ) {
                String quantityWithoutGlModifiers = rs.getString(1);
                try {
                    // Checking the key first keeps getNewQuantityCode from being called for
                    // unknown codes; the catch below only handles failed web-quantity conversion.
                    if( dicNewQuantityCodes.containsKey(quantityWithoutGlModifiers) ) {
                        NewQuantityCode quantity = dicNewQuantityCodes.getNewQuantityCode(quantityWithoutGlModifiers);
                        WebQuantityCode webQuantity = EXFOR_DatabaseIdConverter.quantityToWebQuantity( dicProvider, quantity );
                        result.add( new EXFOR_SearchLookupValues.QuantityWebQuantity( quantity, webQuantity ) );
                    } else {
                        logger.debug( "Unknown QUANTITY: " + quantityWithoutGlModifiers);
                    }
                } catch( EXFOR_Exception e ) {
                    logger.debug( "QUANTITY " + quantityWithoutGlModifiers + " has no corresponding web quantity" );
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<ReferenceType> getReferenceTypes() throws BaseException {
        // Distinct reference type codes are kept only when the reference-type dictionary knows
        // them; unknown ones are logged at debug level.
        String sql = "SELECT DISTINCT reference_type FROM exfor_references";
        Set<ReferenceType> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            DicReferenceTypes dicReferenceTypes = dicProvider.getReferenceTypes();
            while( rs.next() ) {
                String code = rs.getString(1);
                if( dicReferenceTypes.containsKey( code ) ) {
                    ReferenceType referenceType = dicReferenceTypes.getReferenceType(code);
                    result.add( referenceType );
                } else {
                    logger.debug( "Unknown REFERENCE TYPE: " + code );
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<BookCode> getBookCodes() throws BaseException {
        // { 'B' } Book
        String sql = "SELECT reference_code FROM exfor_lookups_references WHERE reference_type = 'B'";
        // Book lookups read only reference_type 'B' rows and keep codes found in the book
        // dictionary, logging the rest at debug level.
        Set<BookCode> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            DicBookCodes dicBookCodes = dicProvider.getBookCodes();
            while( rs.next() ) {
                String code = rs.getString(1);
                if( dicBookCodes.containsKey( code ) ) {
                    BookCode bookCode = dicBookCodes.getBookCode( code );
                    result.add( bookCode );
                } else {
                    logger.debug( "Unknown BOOK: " + code );
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<ConferenceCode> getConferenceCodes() throws BaseException {
        // Conference lookups read reference types 'A' and 'C' and keep codes found in the
        // conference dictionary; the others are logged and skipped.
        String sql = "SELECT reference_code FROM exfor_lookups_references WHERE reference_type IN ('A','C')";
        Set<ConferenceCode> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            DicConferenceCodes dicConferenceCodes = dicProvider.getConferenceCodes();
            while( rs.next() ) {
                String code = rs.getString(1);
                if( dicConferenceCodes.containsKey( code ) ) {
                    ConferenceCode conferenceCode = dicConferenceCodes.getConferenceCode( code );
                    result.add( conferenceCode );
                } else {
                    logger.debug( "Unknown CONFERENCE: " + code );
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<JournalCode> getJournalCodes() throws BaseException {
        // Journal lookups read reference types 'J' and 'K' and keep codes found in the journal
        // dictionary; the others are logged and skipped.
        String sql = "SELECT reference_code FROM exfor_lookups_references WHERE reference_type IN ('J', 'K')";
        Set<JournalCode> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            DicJournalCodes dicJournalCodes = dicProvider.getJournalCodes();
            while( rs.next() ) {
                String code = rs.getString(1);
                if( dicJournalCodes.containsKey( code ) ) {
                    JournalCode journalCode = dicJournalCodes.getJournalCode( code );
                    result.add( journalCode );
                } else {
                    logger.debug( "Unknown JOURNAL: " + code );
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<ReportCode> getReportCodes() throws BaseException {
        // Report lookups read reference types 'P', 'R' and 'S' and keep codes found in the report
        // dictionary; the others are logged and skipped.
        String sql = "SELECT reference_code FROM exfor_lookups_references WHERE reference_type IN ('P', 'R', 'S')";
        Set<ReportCode> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            DicReportCodes dicReportCodes = dicProvider.getReportCodes();
            while( rs.next() ) {
                String code = rs.getString(1);
                if( dicReportCodes.containsKey( code ) ) {
                    ReportCode reportCode = dicReportCodes.getReportCode( code );
                    result.add( reportCode );
                } else {
                    logger.debug( "Unknown REPORT: " + code );
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<MaterialId> getProductMaterials() throws BaseException {
        // Each stored SF4 is converted to a MaterialId. Values the converter rejects with
        // EXFOR_Exception are logged at debug level and left out, and equal materials collapse in
        // the set.
        String sql = "SELECT sf4 FROM exfor_sf4s";
        Set<MaterialId> result = new HashSet<>();

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while( rs.next() ) {
                String sf4 = rs.getString(1);
                try {
                    MaterialId product = EXFOR_DatabaseIdConverter.SF4toMaterialId(dicProvider, sf4);
                    result.add(product);
                } catch(EXFOR_Exception e) {
                    logger.debug("Cannot convert SF4 [" + sf4 + "] to material");
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<MaterialId> getTargetMaterials() throws BaseException {
        // Same pattern as products but for SF1: convertible targets are collected, and each
        // rejected value is logged at debug level.
        String sql = "SELECT sf1 from exfor_sf1s";
        Set<MaterialId> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while( rs.next() ) {
                String sf1 = rs.getString(1);
                try {
                    MaterialId target = EXFOR_DatabaseIdConverter.SF1toMaterialId( dicProvider, sf1 );
                    result.add(target);
                } catch(EXFOR_Exception e) {
                    logger.debug("Cannot convert SF1 [" + sf1 + "] to material");
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<IncidentProjectileCode> getIncidentParticles() throws BaseException {
        // Each SF2 is converted to an incident projectile code. Unlike the material lookups, a
        // failed conversion is logged at warn level with the converter's message, and that value
        // is skipped.
        String sql = "SELECT sf2 FROM exfor_sf2s";
        Set<IncidentProjectileCode> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while( rs.next() ) {
                String sf2 = rs.getString(1);
                try {
                    IncidentProjectileCode incidentProjectileCode = EXFOR_DatabaseIdConverter.SF2toIncidentProjectileCode( dicProvider, sf2 );
                    result.add(incidentProjectileCode);
                } catch(EXFOR_Exception e) {
                    logger.warn( e.getMessage() );
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }

        return result;
    }

    /**
     * Every SF3 row is parsed and added to the result. Parser problems are gathered in one shared
     * FormatWarnings and reported once as a count after the loop, instead of once per row.
     */
    @Override
    protected Set<SF3Process> getProcesses() throws BaseException {
        String sql = "select SF3 from EXFOR_SF3S";
        Set<SF3Process> result = new HashSet<>();

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            FormatWarnings warnings = new FormatWarnings();
            while( rs.next() ) {
                int i=1;
                String sf3 = rs.getString(i++);
                SF3Process process = SF3ProcessParser.parseSF3( dicProvider, sf3, warnings );
                result.add( process );
            }
            if( !warnings.isEmpty() ) {
                logger.warn( warnings.size() + " SF3 Process codes are invalid" );
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
        return result;
    }

    /**
     * Only the first call runs loadKeywordCodes; later calls return the same cached set, which
     * getCountries also relies on.
     */
    @Override
    protected Set<InstituteCode> getInstitutes() throws BaseException {
        if( institutes == null ) {
            loadKeywordCodes();
        }
        return institutes;
    }

    /**
     * Shares its lazy load with getInstitutes, so whichever getter runs first fills both caches.
     */
    @Override
    protected Map<KeywordCode, Set<StringCode>> getCodedKeywords() throws BaseException {
        if( codedKeywords == null ) {
            loadKeywordCodes();
        }
        return codedKeywords;
    }

    /**
     * Scans the whole keyword dictionary for the entry whose internal number equals keywordKey and
     * returns the first match. It returns null when none matches. loadKeywordCodes calls it once
     * per row, so each row costs a full dictionary pass.
     */
    private KeywordCode getKeywordCodeFromKey( DicKeywordCodes dicKeywordCodes, int keywordKey ) {
        Iterator<String> it = dicKeywordCodes.keyIterator();
        while( it.hasNext() ) {
            String key = it.next();
            KeywordCode keywordCode = dicKeywordCodes.getKeywordCode(key);
            if( keywordCode.getIntern() == keywordKey ) {
                return keywordCode;
            }
        }
        return null;
    }

    /**
     * Adds code to the set stored under keywordCode, creating that set the first time the keyword
     * is seen; duplicate codes collapse in the set.
     */
    private void addCoded( Map<KeywordCode, Set<StringCode>> keywords, KeywordCode keywordCode, StringCode code ) {
        Set<StringCode> codeds = keywords.get(keywordCode);
        if( codeds == null ) {
            keywords.put( keywordCode, codeds = new HashSet<StringCode>() );
        }
        codeds.add(code);
    }

    /**
     * Both caches are replaced by empty collections before the query runs. If the query then
     * fails, the fields keep whatever was added so far and are no longer null, so the getters do
     * not reload them. Each row's kw_key is resolved to a keyword, and its code is routed by
     * keyword into the institute set or the coded-keyword map.
     */
    private void loadKeywordCodes() throws BaseException {
        DicKeywordCodes dicKeywordCodes = dicProvider.getKeywordCodes();
        codedKeywords = new HashMap<>();
        institutes = new HashSet<>();

        String sql = "SELECT kw_key, code FROM exfor_lookups_codeds";
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while( rs.next() ) {
                int i=1;
                int keywordKey = rs.getInt(i++);
                String code = rs.getString(i++);
                KeywordCode keywordCode = getKeywordCodeFromKey( dicKeywordCodes, keywordKey );
                // A kw_key with no keyword in the dictionary is logged at warn level and its row
                // is ignored.
                if( keywordCode != null ) {
                    if( keywordCode.hasDictionary() ) {
                        String keyword = keywordCode.getKeywordCode();
                        // INSTITUTE codes go only into the institutes cache and never into the
                        // coded-keyword map. A code is kept only when the institute dictionary
                        // contains it.
                        if( "INSTITUTE".equals(keyword) ) {
                            DicInstituteCodes dicInstituteCodes = dicProvider.getInstituteCodes();
                            if( dicInstituteCodes.containsKey( code ) ) {
                                InstituteCode institute = dicInstituteCodes.getInstituteCode(code);
                                institutes.add(institute);
                            } else {
                                logger.debug("Unknown institute [" + code + "]");
                            }
                        } else if( "RAD-DET".equals(keyword) || "SUPPL-INF".equals(keyword) ) {
                            // ignore
                            logger.debug( "Ignore keyword [" + keyword + "] code [" + code + "]");
                        } else {
                            // Other keywords with a dictionary are looked up in that dictionary by
                            // the keyword's dictionary code. The dictionary entry adapter is
                            // stored as the coded value; unknown codes are logged and dropped.
                            ArcDicAdapter dictionary = dicProvider.getDictionary( keywordCode.getDictionaryCode() );
                            if( dictionary.containsKey( code ) ) {
                                ArcDicEntryAdapter entry = dictionary.getEntryAdapter(code);
                                addCoded( codedKeywords, keywordCode, entry );
                            } else {
                                logger.debug("Unknown coded value [" + code + "]");
                            }
                        }
                    } else {
                        // Among keywords without a dictionary, only EXP-YEAR values are kept,
                        // stored as their raw text; every other such keyword is logged and its
                        // codes are ignored.
                        if( "EXP-YEAR".equals(keywordCode.getKeywordCode()) ) {
                            addCoded( codedKeywords, keywordCode, new BasicStringCode(code) );
                        } else {
                            logger.debug("Coded keyword [" + keywordCode.getKeywordCode() + "] has no associated dictionary");
                        }
                    }
                } else {
                    logger.warn("Unknown Keyword for internal numerical key [" + keywordKey + "]");
                }
            }
        } catch( SQLException e ) {
            throw new EXFORBaseException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
    }

}
