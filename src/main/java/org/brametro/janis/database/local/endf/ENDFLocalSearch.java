/*
 * Runs ENDF searches against a local SQL database. Every search method gets a QueryBuilder from
 * buildQuery, which joins the materials, libraries and sections tables and adds WHERE criteria.
 * The method then binds the builder's positional values to a PreparedStatement and executes it.
 * The streaming search hands the open connection, statement and result set to
 * ENDFLocalSearchResults, which keeps them open for iteration, while count and the paged search
 * release them in finally. The get* methods list the distinct datatypes, libraries, materials, MF
 * and MT codes present, turning raw column values into identifier objects.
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
import org.brametro.janis.database.endf.ENDFSearch;
import org.brametro.janis.database.endf.ENDFSearchParameters;
import org.brametro.janis.database.endf.ENDFSearchResult;
import org.brametro.janis.database.endf.ENDFSearchResults;
import org.brametro.janis.database.endf.ENDFSearchResultsPage;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalSearch;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;

/**
 * Implementation of database search function for ENDF databases in local databases.
 */
public class ENDFLocalSearch extends ENDFSearch {
    private static final Logger logger = Logger.getLogger(ENDFLocalSearch.class);
    /**
     * Supplies JDBC connections for every query and the policy handed to the query builder.
     */
    private final LocalConnection connection;

    public ENDFLocalSearch(LocalConnection connection) {
        this.connection = connection;
    }

    /**
     * Streams results: on success nothing is closed here, because the returned iterator still
     * reads from the open result set; resources are released only when an SQLException occurs.
     */
    @Override
    protected ENDFSearchResults search(ENDFSearchParameters parameters) throws SearchException {
        QueryBuilder builder = buildQuery(parameters);
        String sql = builder.buildSelectSQL();
        logger.debug(sql);

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // get connection
            conn = connection.takeConnection();
            // perform query
            long t0 = System.currentTimeMillis();
            pst = conn.prepareStatement(sql);
            long t1 = System.currentTimeMillis();
            // Builder values are indexed from 0 but JDBC placeholders from 1, so builder value 0
            // binds to the first '?', value 1 to the second, and so on.
            for (int i = 0; i < builder.getParametersCount(); i++) {
                pst.setObject(i + 1, builder.getParameterValue(i));
                logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
            }
            rs = pst.executeQuery();
            long t2 = System.currentTimeMillis();
            logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms");
            // Ownership of conn, pst and rs passes to the results object; closing any of them here
            // would break later calls to next().
            return new ENDFLocalSearchResults(connection, conn, pst, rs);
        } catch (SQLException e) {
            // if error
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
            throw new SearchException(e);
        }
    }

    /**
     * Runs the same criteria as the select, but through the builder's count SQL, so the total
     * matches what search would return.
     */
    @Override
    protected int count(ENDFSearchParameters parameters) throws SearchException {
        QueryBuilder builder=buildQuery(parameters);
        String sql = builder.buildCountSQL();
        logger.debug(sql);

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // get connection
            conn = connection.takeConnection();
            // perform query
            pst = conn.prepareStatement(sql);
            for (int i = 0; i < builder.getParametersCount(); i++) {
                pst.setObject(i + 1, builder.getParameterValue(i));
                logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
            }
            rs = pst.executeQuery();
            // The count query yields a single row, and the cursor must first be moved onto it
            // before column 1 can be read.
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            // if error
            throw new SearchException(e);
        } finally {
            // Releases the connection, statement and result set on both success and failure, since
            // only the integer escapes this method.
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
    }

    /**
     * Unlike the streaming search, this drains the page rows into a list and closes everything in
     * finally, so the returned page no longer depends on the database.
     */
    @Override
    protected ENDFSearchResultsPage search(ENDFSearchParameters parameters, int offset, int pageSize) throws SearchException {
        QueryBuilder builder =buildQuery(parameters);
        String sql = builder.buildSelectPageSQL(offset, pageSize);
        logger.debug(sql);

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // get connection
            conn = connection.takeConnection();
            // perform query
            long t0 = System.currentTimeMillis();
            pst = conn.prepareStatement(sql);
            long t1 = System.currentTimeMillis();
            for (int i = 0; i < builder.getParametersCount(); i++) {
                pst.setObject(i + 1, builder.getParameterValue(i));
                logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
            }
            rs = pst.executeQuery();
            long t2 = System.currentTimeMillis();
            // extract page rows
            ENDFLocalSearchResults searchResults = new ENDFLocalSearchResults(connection, conn, pst, rs);
            // pageSize only presizes the list; the number of rows actually comes from the
            // page-limited SQL.
            List<ENDFSearchResult> rows = new ArrayList<ENDFSearchResult>(pageSize);
            // Relies on the wrapper's hasNext flag, which each next() call updates after reading
            // the current row.
            while (searchResults.hasNext()) {
                rows.add(searchResults.next());
            }
            long t3 = System.currentTimeMillis();
            logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms , iterate=" + (t3 - t2) + "ms");
            return new ENDFSearchResultsPage(rows);
        } catch (SQLException e) {
            // if error
            throw new SearchException(e);
        } finally {
            LocalSearch.closeSQL(logger, connection, conn, pst, rs);
        }
    }

    /**
     * The SELECT column order here (lib_name, nsub, z, a, state, mf, mt) must match the 1-based
     * indexes read in ENDFLocalSearchResults.next, where lib_name is column 1 and mt is column 7.
     */
    private QueryBuilder buildQuery(ENDFSearchParameters parameters) throws SearchException {
    	try {
    		ENDFQueryBuilder builder=new ENDFQueryBuilder(connection.getPolicy(),
    				// FROM
                    "endf_materials, endf_libraries, endf_sections",
                    // SELECT
                    new String[]{"lib_name", "nsub", "z", "a", "state", "mf", "mt"});
            // JOIN
            builder.addJoin("endf_materials.mat_key = endf_sections.mat_key");
            builder.addJoin("endf_libraries.lib_key = endf_materials.lib_key");
            // WHERE
            builder.buildSQLDatatypeCriteria(null, parameters.getDatatypeCriteria());
            // Each criteria set is mapped onto its own columns: datasets to lib_name, materials to
            // the z/a/state triple, MF codes to mf and MT codes to mt.
            builder.buildSQL(parameters.getDatasetCriteria(), "lib_name");
            builder.buildSQL(parameters.getMaterialCriteria(), "z", "a", "state");
            builder.buildSQL(parameters.getMfCriteria(), "mf");
            builder.buildSQL(parameters.getMtCriteria(), "mt");
            return builder; 
    	} catch (UnknownJanisIdException e) {
    		throw new SearchException(e);
    	} catch (BaseException e) {
    		throw new SearchException(e);
    	}
    }
    
    @Override
    protected Set<DataTypeId> getDatatypes() throws BaseException {
        // DISTINCT keeps one row per nsub value, and each value is then converted to a DataTypeId;
        // the HashSet removes any equal ids.
        String sql = "SELECT DISTINCT nsub FROM endf_materials";
        
        Set<DataTypeId> result=new HashSet<DataTypeId> ();

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // get connection
            conn = connection.takeConnection();
            // perform query
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                int nsub = rs.getInt("nsub");
                DataTypeId datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub);
                result.add(datatypeId);
            }
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        } finally {
            // Unlike the search methods, these lookups close through LocalDatabaseLevel, which
            // takes no logger.
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }
        return result;
    }

    @Override
    protected Set<DataSetId> getLibraries() throws BaseException {
        // Every library row becomes a DataSetId built from its name.
        String sql = "SELECT lib_name FROM endf_libraries";
        
        Set<DataSetId> result=new HashSet<DataSetId>();

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // get connection
            conn = connection.takeConnection();
            // perform query
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                String libName = rs.getString(1);
                
                result.add(new DataSetId(libName));
            }
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        } finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }        
        return result;
    }

    @Override
    protected Set<MaterialId> getMaterials() throws BaseException {
        String sql = "SELECT DISTINCT z, a, state FROM endf_materials";
        
        Set<MaterialId> result = new HashSet<MaterialId>();

        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // get connection
            conn = connection.takeConnection();
            // perform query
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                int z = rs.getInt(1);
                // a is read as a string, as in ENDFLocalSearchResults.next, because the material
                // converter takes it in that form.
                String aStr = rs.getString(2);
                int state = rs.getInt(3);
                MaterialId matId=ENDFMaterial.dbZAStateToMaterialId(z, aStr, state);

                result.add(matId);
            }
        } catch (SQLException e) {
            throw new ENDFBaseException(e);
        } finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }        
        return result;
    }
    
    @Override
    protected Set<MFCode> getMFs() throws BaseException {
    	String sql="SELECT DISTINCT mf FROM endf_sections";
    	
    	Set<MFCode> result=new HashSet<MFCode>();
    	
    	Connection conn=null;
    	PreparedStatement pst=null;
    	ResultSet rs=null;
    	try {
			// get connection
			conn=connection.takeConnection();
			// perform query
			pst=conn.prepareStatement(sql);
			rs=pst.executeQuery();
			while (rs.next()) {
				int mf=rs.getInt(1);
				
				result.add(new MFCode(mf));
			}
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);			
		}
    	return result;
    }

    @Override
    protected Set<MTCode> getMTs() throws BaseException {
    	String sql="SELECT DISTINCT mt FROM endf_sections";
    	
    	Set<MTCode> result=new HashSet<MTCode>();
    	
    	Connection conn=null;
    	PreparedStatement pst=null;
    	ResultSet rs=null;
    	try {
			// get connection
			conn=connection.takeConnection();
			// perform query
			pst=conn.prepareStatement(sql);
			rs=pst.executeQuery();
			while (rs.next()) {
				int mt=rs.getInt(1);
				
				// MT codes are obtained through the MTCode.get factory, whereas MF codes are built
				// with a constructor.
				result.add(MTCode.get(mt));
			}
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
            LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);			
		}
    	return result;
    }
}
