/*
 * Runs decay-line searches against the local ENDF tables and lists the libraries and materials
 * that have decay lines. Each search path first builds the same filtered query through buildQuery,
 * then binds its parameters in order and runs the select, count or page form of that query on a
 * JDBC connection taken from the shared LocalConnection. The full search hands the open
 * connection, statement and result set to ENDFLinesSearchResults, which reads rows one at a time,
 * while the count and page paths read what they need and close everything before returning. A
 * schema check through ENDFSchema decides both which columns are selected and how result rows are
 * read.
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
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.LinesSearch;
import org.brametro.janis.database.endf.LinesSearchParameters;
import org.brametro.janis.database.endf.LinesSearchResult;
import org.brametro.janis.database.endf.LinesSearchResults;
import org.brametro.janis.database.endf.LinesSearchResultsPage;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalSearch;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;

/**
 * ENDFLinesSearch is specialization for search on a DECAY database
 * 
 */
public class ENDFLinesSearch extends LinesSearch {

	private static final Logger logger = Logger.getLogger(ENDFLinesSearch.class);
	
	/**
	 * Shared by all queries here; each query takes a JDBC connection from it and gives it back
	 * through closeSQL.
	 */
	private final LocalConnection connection;
	
	/**
	 * Constructor of ENDFLinesSearch for the given connection
	 * 
	 * @param connection the connection
	 */
	public ENDFLinesSearch(LocalConnection connection) {
		this.connection  = connection;
	}

	@Override
	protected LinesSearchResults search(LinesSearchParameters parameters) throws SearchException {
		// Build Query
		QueryBuilder builder = this.buildQuery(parameters);
		String sql = builder.buildSelectSQL();
		logger.debug(sql);

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			long t1 = System.currentTimeMillis();
			
			// JDBC parameters are 1-based while the builder's are 0-based, so value i binds at
			// position i+1; the order must match the placeholders the builder wrote into the SQL.
			for(int i=0;i<builder.getParametersCount(); i++) {
				pst.setObject(i+1, builder.getParameterValue(i));
				logger.debug("Parameter #"+String.valueOf(i+1)+", value="+builder.getParameterValue(i));
			}
			
			rs = pst.executeQuery();
			long t2 = System.currentTimeMillis();
			
			logger.debug("prepare="+(t1-t0)+"ms , execute="+(t2-t1)+"ms");
			
			// This flag must agree with the column list chosen in buildQuery, since the results
			// object reads columns by position and reads the two error columns only when it is
			// true.
			boolean newSchema = ENDFSchema.isTableSearchDecayLinesErrorColumnsPresent(connection);
			// On success the open connection, statement and result set pass to the results object,
			// which then owns them; they are closed here only when an SQLException is thrown,
			// which is why there is no finally block.
			return new ENDFLinesSearchResults(connection, conn, pst, rs,newSchema);
		} catch (SQLException e) {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
			throw new SearchException(e);
		}
	}

	@Override
	protected int count(LinesSearchParameters parameters) throws SearchException {
		// Build Query
		QueryBuilder builder = this.buildQuery(parameters);
		String sql = builder.buildCountSQL();
		logger.debug(sql);
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			
			for(int i=0;i<builder.getParametersCount(); i++) {
				pst.setObject(i+1, builder.getParameterValue(i));
				logger.debug("Parameter #"+String.valueOf(i+1)+", value="+builder.getParameterValue(i));
			}
			
			rs = pst.executeQuery();
			// The return value of next() is not checked; the count is read from the first column
			// of the first row.
			rs.next();
			int result = rs.getInt(1);
			
			return result;
		} catch (SQLException e) {
			throw new SearchException(e);
		}
		finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}
	
	@Override
	protected LinesSearchResultsPage search(LinesSearchParameters parameters, int offset, int pageSize) throws SearchException {
		// Build Query
		QueryBuilder builder = this.buildQuery(parameters);
		String sql = builder.buildSelectPageSQL(offset,pageSize);
		logger.debug(sql);
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			long t1 = System.currentTimeMillis();
			
			for(int i=0;i<builder.getParametersCount(); i++) {
				pst.setObject(i+1, builder.getParameterValue(i));
				logger.debug("Parameter #"+String.valueOf(i+1)+", value="+builder.getParameterValue(i));
			}
			
			rs = pst.executeQuery();
			long t2 = System.currentTimeMillis();
			
			
			boolean newSchema = ENDFSchema.isTableSearchDecayLinesErrorColumnsPresent(connection);
			
			ENDFLinesSearchResults searchResults = new ENDFLinesSearchResults(connection, conn, pst, rs,newSchema);
			// pageSize is only the initial capacity; the page holds whatever rows the paged SQL
			// returned.
			List<LinesSearchResult> rows = new ArrayList<>(pageSize);
			// All rows are copied out before returning, because the finally block closes the
			// result set that searchResults reads from.
			while(searchResults.hasNext())
				rows.add(searchResults.next());
			
			long t3 = System.currentTimeMillis();
			
			logger.debug("prepare="+(t1-t0)+"ms , execute="+(t2-t1)+"ms , iterate="+(t3-t2)+"ms");
			
			return new LinesSearchResultsPage(rows);
		} catch (SQLException e) {
			throw new SearchException(e);
		}
		finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}
	
	private QueryBuilder buildQuery(LinesSearchParameters parameters) throws SearchException {
		try {
			boolean newSchema = ENDFSchema.isTableSearchDecayLinesErrorColumnsPresent(connection);
			// Column order matters: ENDFLinesSearchResults.next reads by position, so the error
			// columns must sit between intensity and halflife, giving ten columns in the new
			// schema against eight in the old one.
			final String columns[];
			if (newSchema)
				columns = new String[]{"lib_name", "z", "a", "state", "styp", "energy", "intensity", "energy_error", "intensity_error", "halflife"};
			else
				columns = new String[]{"lib_name", "z", "a", "state", "styp", "energy", "intensity", "halflife"};
				
			// The four tables are listed in the FROM clause and linked by the three equalities
			// below, tying each decay line to its material, that material's library and its decay
			// matrix row.
			ENDFQueryBuilder builder = new ENDFQueryBuilder(this.connection.getPolicy(), "endf_search_decaylines, endf_materials, endf_libraries, endf_matrix_decay", columns);
			builder.addJoin("endf_materials.mat_key = endf_search_decaylines.mat_key");
			builder.addJoin("endf_libraries.lib_key = endf_materials.lib_key");
			builder.addJoin("endf_materials.mat_key = endf_matrix_decay.mat_key");
			
			// Search only the given datasets
			builder.buildSQL(parameters.getDatasetCriteria(), "lib_name");
			
			// Filter the styp value judging the search type / radiation type
			if(parameters.getType() == LinesSearchParameters.TYPE_ALL) {
				// TYPE_ALL accepts styp 4, 0 and 9, which is the alpha value together with the two
				// gamma/X-ray values used below.
				builder.addInCriteria("styp", new Object[]{4,0,9});
			}
			else if(parameters.getType() == LinesSearchParameters.TYPE_ALPHA) {
				builder.addCriteria("styp", 4);
			}
			else if(parameters.getType() == LinesSearchParameters.TYPE_GAMMA_XRAY) {
				builder.addInCriteria("styp", new Object[]{0,9});
			}
			else {
				// Any other type aborts with an unchecked exception rather than a SearchException.
				throw new RuntimeException("Unexpected type : " + parameters.getType());
			}

			// Select search by energy
			builder.buildSQL(parameters.getEnergyCriteria(), "energy");
			
			// Select search by half life
			builder.buildSQL(parameters.getHalfLifeCriteria(), "halflife");
			
			// Select search by intensity
			builder.buildSQL(parameters.getIntensityCriteria(), "intensity");
			
			// Select search by Z-A-STATE
			builder.buildSQL(parameters.getMaterialCriteria(), "z", "a", "state");
			
			return builder;
		} catch (SQLException e) {
			throw new SearchException(e);
		}
	}
	
	@Override 
	protected Set<DataSetId> getLibraries() throws BaseException {
		// Only libraries listed in endf_decaylines_libraries are returned, matched to their names
		// in endf_libraries through lib_key; repeated names collapse in the set.
		String sql="SELECT lib_name FROM endf_decaylines_libraries dllibs, endf_libraries libs WHERE dllibs.lib_key = libs.lib_key";
		Set<DataSetId> result = new HashSet<>();
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try{
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()){
				String libName = rs.getString(1);
				result.add(new DataSetId(libName));
			}
			return result;
		}catch (SQLException e){
			throw new ENDFBaseException(e);
		}
		finally{
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}
	
	@Override 
	protected Set<MaterialId> getMaterials() throws BaseException {
        String sql="SELECT z, a, state FROM endf_decaylines_materials";
        
        Set<MaterialId> result = new HashSet<>();
              
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        
        try{
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while (rs.next()){
                int z = rs.getInt(1);
                int a = rs.getInt(2);
                int state = rs.getInt(3);
                // Each z, a, state triple becomes a MaterialId; equal ids collapse in the set.
                MaterialId matId = ENDF_DatabaseIdConverter.ZA2MaterialId(z,a,state);
                result.add(matId);
            }
            return result;
        }
        catch(SQLException e){
            throw new ENDFBaseException(e);
        }
        finally{
        	// Runs whether the query succeeded or failed, so the JDBC connection always goes back
        	// to the shared connection.
        	LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
        }
    }
}
