/*
 * Runs resonance searches against the local ENDF tables. buildQuery turns search parameters into a
 * parameterized query builder. The full search, the count and the page search then bind the
 * builder's parameters in order and execute the query on a connection taken from the shared
 * LocalConnection. The full search hands its open connection, statement and result set to a
 * results object that the caller iterates and must release. The count and page methods read
 * everything they need and close the resources in finally. Three further queries list the
 * datatypes, libraries and materials that have resonance data, converting stored ENDF numbers into
 * identifiers.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.UnknownJanisIdException;
import org.brametro.janis.database.endf.ResonancesSearch;
import org.brametro.janis.database.endf.ResonancesSearchParameters;
import org.brametro.janis.database.endf.ResonancesSearchResult;
import org.brametro.janis.database.endf.ResonancesSearchResults;
import org.brametro.janis.database.endf.ResonancesSearchResultsPage;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalSearch;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;

public class ENDFResonancesSearch extends ResonancesSearch {
    private final static Logger logger = Logger.getLogger(
            ENDFResonancesSearch.class);
    /**
     * Source of JDBC connections and of the database policy; each query takes a connection from it
     * and gives it back through closeSQL.
     */
    private final LocalConnection connection;

    public ENDFResonancesSearch(LocalConnection connection) {
        this.connection = connection;
    }
    
    @Override
    protected ResonancesSearchResults search(
            ResonancesSearchParameters parameters) throws SearchException {
        QueryBuilder builder = buildQuery(parameters);
        String sql = builder.buildSelectSQL();
        logger.debug(sql);
        
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        // Resources are closed here only on failure. On success they pass to the returned results
        // object, which then owns them.
        try {
            conn = connection.takeConnection();
            long t0 = System.currentTimeMillis();
            pst = conn.prepareStatement(sql);
            long t1 = System.currentTimeMillis();
            // JDBC parameters are 1-based, hence i + 1. Values come in the order the conditions
            // were added to the builder in buildQuery.
            for (int i = 0; i < builder.getParametersCount(); i++) {
                pst.setObject(i + 1, builder.getParameterValue(i));
                logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" +
                             builder.getParameterValue(i));
            }
            rs = pst.executeQuery();
            long t2 = System.currentTimeMillis();
            logger.debug(
                "prepare=" + (t1 - t0) + "ms" + " , execute=" + (t2 - t1) +
                "ms" );
            // The result set is returned still open, so the caller reads rows lazily through the
            // results object.
            return new ENDFResonancesSearchResults(connection, conn, pst, rs);
        } catch (SQLException e) {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
            throw new SearchException(e);
        }
    }

    @Override
    protected int count(ResonancesSearchParameters parameters) throws SearchException {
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
                logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" +
                             builder.getParameterValue(i));
            }
            rs = pst.executeQuery();
            // The count is read from the first column of the first row.
            rs.next();
            int result = rs.getInt(1);
            return result;
        } catch (SQLException e) {
            throw new SearchException(e);
        } finally {
            // Unlike the full search, count always releases its connection, whether it succeeds or
            // fails.
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
    }

    @Override
    protected ResonancesSearchResultsPage search(
            ResonancesSearchParameters parameters, int offset, int pageSize)
            throws SearchException {
        QueryBuilder builder = buildQuery(parameters);
        
        // The page limits are written into the SQL text by the builder; the bound parameters are
        // the same as for the full search.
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
                logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" +
                             builder.getParameterValue(i));
            }
            rs = pst.executeQuery();
            long t2 = System.currentTimeMillis();
            // The results object serves only as a row iterator here. The finally block closes the
            // resources it wraps, so the whole page is read before returning.
            ENDFResonancesSearchResults searchResults =
                    new ENDFResonancesSearchResults(connection, conn, pst, rs);
            // pageSize only sets the initial capacity; the page holds however many rows the query
            // returned.
            List<ResonancesSearchResult> rows = new ArrayList<>(pageSize);
            while (searchResults.hasNext()) {
                rows.add(searchResults.next());
            }
            long t3 = System.currentTimeMillis();
            logger.debug(
                    "prepare=" + (t1 - t0) + "ms" + " , execute=" + (t2 - t1) +
                    "ms" + " , iterate=" + (t3 - t2) + "ms");
            return new ResonancesSearchResultsPage(rows);
        } catch (SQLException e) {
            throw new SearchException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
    }

    private QueryBuilder buildQuery(ResonancesSearchParameters parameters) throws SearchException {
        try {
            // The column order here is the order in which ENDFResonancesSearchResults.next reads
            // columns 1 to 7, so the two must change together.
            ENDFQueryBuilder builder = new ENDFQueryBuilder(connection.getPolicy(), "endf_search_resonances, endf_materials, endf_libraries", new String[] {
                    "lib_name", "nsub", "z", "a", "state", "isotope_a", "energy"
            });
            // The joins link each resonance row to its material and each material to its library.
            builder.addJoin("endf_materials.mat_key = endf_search_resonances.mat_key");
            builder.addJoin("endf_libraries.lib_key = endf_materials.lib_key");
            // Conditions are added in this order, which fixes the order of the bound parameters.
            builder.buildSQLDatatypeCriteria(null, parameters.getDatatypeCriteria());
            builder.buildSQL(parameters.getDatasetCriteria(), "lib_name");
            // isotope_a is passed as the second mass column, so integer A values match either a or
            // isotope_a.
            builder.buildSQL(parameters.getMaterialCriteria(), "z", "a", "isotope_a", "state");
            builder.buildSQL(parameters.getEnergyCriteria(), "energy");
            return builder;
        } catch (UnknownJanisIdException e) {
            throw new SearchException(e);
        } catch (BaseException e) {
            throw new SearchException(e);
        }
    }

    @Override
    protected Set<DataTypeId> getDatatypes() throws BaseException {
        String sql = "SELECT nsub from endf_resonances_nsub";
        Set<DataTypeId> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                int nsub = rs.getInt(1);
                // Each stored nsub number is converted to a datatype identifier; the set drops
                // duplicates.
                DataTypeId datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub);
                result.add(datatypeId);
            }            
            return result;
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        } finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }
    }

    @Override
    protected Set<DataSetId> getLibraries() throws BaseException {
        // Only libraries listed in endf_resonances_libraries are returned, resolved to their names
        // through lib_key.
        String sql = "SELECT lib_name FROM endf_resonances_libraries rlibs, endf_libraries libs WHERE rlibs.lib_key = libs.lib_key";
        Set<DataSetId> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                result.add(DataSetId.of(rs.getString(1)));
            }            
            return result;
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        } finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }
    }

    @Override
    protected Set<MaterialId> getMaterials() throws BaseException {
        String sql = "SELECT z, a, state, isotope_a FROM endf_resonances_materials";
        Set<MaterialId> result = new HashSet<>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                int z = rs.getInt(1);
                int a = rs.getInt(2);
                int state = rs.getInt(3);
                int isotopeA = rs.getInt(4);
                // A NULL isotope_a becomes -1, so only the material itself is added. For example,
                // z=92, a=235, state=0 with NULL adds one id, while the same row with
                // isotope_a=238 also adds the id built from (92, 238, 0).
                if (rs.wasNull()) {
                    isotopeA = -1;
                }
                MaterialId matId = ENDF_DatabaseIdConverter.ZA2MaterialId(z, a, state);
                result.add(matId);
                // The test is >= 0, so a stored isotope_a of 0 still adds a second id.
                if (isotopeA >= 0) {
                    MaterialId isoId = ENDF_DatabaseIdConverter.ZA2MaterialId(z, isotopeA, state);
                    result.add(isoId);
                }
            }
            return result;
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        } finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }
    }
}
