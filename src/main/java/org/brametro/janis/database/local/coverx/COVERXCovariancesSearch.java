/*
 * Answers covariance searches from the COVERX tables of a local base. Each query form (full
 * results, count, page) first checks with canMatch that the parameters allow incident neutron data
 * in COVERX format. It then builds the same joined query through buildQuery, binds its parameters
 * with prepare and runs it on a connection taken from the shared local connection. The full search
 * hands the open resources to the results object, while count and page close them before
 * returning. The listing methods feed the criteria choices with distinct values read through
 * queryColumn.
 */
package org.brametro.janis.database.local.coverx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.CovariancesSearch;
import org.brametro.janis.database.endf.CovariancesSearchParameters;
import org.brametro.janis.database.endf.CovariancesSearchResult;
import org.brametro.janis.database.endf.CovariancesSearchResults;
import org.brametro.janis.database.endf.CovariancesSearchResultsPage;
import org.brametro.janis.database.endf.EmptyCovariancesSearchResults;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalSearch;
import org.brametro.janis.database.local.endf.ENDFQueryBuilder;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;

/**
 * Covariances search in the COVERX libraries of a local base. COVERX data are incident neutron
 * data of the COVERX format: a search for other data types or formats gives no row.
 */
public class COVERXCovariancesSearch extends CovariancesSearch {
	private static final Logger logger = Logger.getLogger(COVERXCovariancesSearch.class);

	private final LocalConnection connection;

	public COVERXCovariancesSearch(LocalConnection connection) {
		this.connection = connection;
	}

	/**
	 * @return false if no COVERX row can match the parameters
	 */
	private static boolean canMatch(CovariancesSearchParameters parameters) {
		// Both conditions must hold; when either fails the search methods return an empty result
		// or zero without running a query.
		return parameters.isSearchingForIncidentNeutron()
				&& parameters.getFormatCriteria().match(CovariancesFormat.COVERX);
	}

	/**
	 * The select columns must stay in this order (lib_name, smat1, smt1, smat2, smt2), as
	 * COVERXCovariancesSearchResults reads them by position.
	 */
	private QueryBuilder buildQuery(CovariancesSearchParameters parameters) {
		// Matrices, aliased x, are joined with their library and with the material row of each
		// side, aliased m1 and m2, so each side's material criteria apply to its own SCALE
		// material.
		ENDFQueryBuilder builder = new ENDFQueryBuilder(connection.getPolicy(),
				"coverx_matrices x, coverx_libraries, coverx_materials m1, coverx_materials m2",
				new String[] {"lib_name", "smat1", "smt1", "smat2", "smt2"});
		builder.addJoin("coverx_libraries.lib_key = x.lib_key");
		builder.addJoin("m1.smat = x.smat1");
		builder.addJoin("m2.smat = x.smat2");
		builder.buildSQL(parameters.getDatasetCriteria(), "lib_name");
		builder.buildSQL(parameters.getMaterialCriteria1(), "m1.z", "m1.a", "m1.state");
		builder.buildSQL(parameters.getMaterialCriteria2(), "m2.z", "m2.a", "m2.state");
		// When only one MT list is given it may match either side of the pair
		if (parameters.getMtCriteria1().isEmpty())
			builder.buildSQLOr(parameters.getMtCriteria2(), "smt1", "smt2");
		else if (parameters.getMtCriteria2().isEmpty())
			builder.buildSQLOr(parameters.getMtCriteria1(), "smt1", "smt2");
		else {
			// With both lists given, each list constrains its own side only: with list 1 {1} and
			// list 2 {2}, a row smt1=1, smt2=2 matches but smt1=2, smt2=1 does not.
			builder.buildSQL(parameters.getMtCriteria1(), "smt1");
			builder.buildSQL(parameters.getMtCriteria2(), "smt2");
		}
		return builder;
	}

	private PreparedStatement prepare(Connection conn, QueryBuilder builder, String sql) throws SQLException {
		logger.debug(sql);
		PreparedStatement pst = conn.prepareStatement(sql);
		// Placeholder indexes start at 1 while the builder's values start at 0, so value i goes to
		// placeholder i + 1, in the order the builder added them.
		for (int i = 0; i < builder.getParametersCount(); i++) {
			pst.setObject(i + 1, builder.getParameterValue(i));
		}
		return pst;
	}

	@Override
	protected CovariancesSearchResults search(CovariancesSearchParameters parameters) throws SearchException {
		if (!canMatch(parameters))
			return EmptyCovariancesSearchResults.INSTANCE;
		QueryBuilder builder = buildQuery(parameters);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = prepare(conn, builder, builder.buildSelectSQL());
			rs = pst.executeQuery();
			// The results own the connection, statement and result set until closed
			return new COVERXCovariancesSearchResults(connection, conn, pst, rs);
		} catch (SQLException e) {
			// Resources are closed here only on failure; on success they stay open for the results
			// object.
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
			throw new SearchException(e);
		}
	}

	@Override
	protected int count(CovariancesSearchParameters parameters) throws SearchException {
		if (!canMatch(parameters))
			return 0;
		QueryBuilder builder = buildQuery(parameters);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = prepare(conn, builder, builder.buildCountSQL());
			rs = pst.executeQuery();
			// A count query gives one row, so the result is read from its first column.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	@Override
	protected CovariancesSearchResultsPage search(CovariancesSearchParameters parameters, int offset, int pageSize)
			throws SearchException {
		if (!canMatch(parameters))
			return new CovariancesSearchResultsPage(Collections.<CovariancesSearchResult>emptyList());
		QueryBuilder builder = buildQuery(parameters);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = prepare(conn, builder, builder.buildSelectPageSQL(offset, pageSize));
			rs = pst.executeQuery();
			// The results object only converts rows here; the finally block closes the resources
			// once the page is copied into the list.
			COVERXCovariancesSearchResults results = new COVERXCovariancesSearchResults(connection, conn, pst, rs);
			// pageSize only sets the initial capacity; the number of rows comes from the query's
			// paging.
			List<CovariancesSearchResult> rows = new ArrayList<CovariancesSearchResult>(pageSize);
			while (results.hasNext()) {
				rows.add(results.next());
			}
			return new CovariancesSearchResultsPage(rows);
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	@Override
	protected EnumSet<CovariancesFormat> getFormats() throws BaseException {
		return EnumSet.of(CovariancesFormat.COVERX);
	}

	@Override
	protected Set<DataTypeId> getDatatypes() throws BaseException {
		return Collections.singleton(DataTypeId.INTER_NEUTRON);
	}

	@Override
	protected Set<DataSetId> getLibraries() throws BaseException {
		Set<DataSetId> result = new HashSet<DataSetId>();
		// Names come from coverx_libraries, so a library is listed whether or not it holds any
		// matrix.
		for (Object o : queryColumn("SELECT DISTINCT lib_name FROM coverx_libraries")) {
			result.add(new DataSetId((String) o));
		}
		return result;
	}

	@Override
	protected Set<MaterialId> getMaterials() throws BaseException {
		Set<MaterialId> result = new HashSet<MaterialId>();
		for (Object o : queryColumn("SELECT DISTINCT smat FROM coverx_materials")) {
			try {
				// A SCALE number the converter rejects aborts the whole listing with a
				// COVERXBaseException.
				result.add(COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(((Number) o).intValue()));
			} catch (COVERX_Exception e) {
				throw new COVERXBaseException(e);
			}
		}
		return result;
	}

	/**
	 * COVERX has no MF.
	 */
	@Override
	protected Set<MFCode> getMFs() throws BaseException {
		return Collections.emptySet();
	}

	/**
	 * Only the SCALE reactions that are ENDF MTs are offered.
	 */
	@Override
	protected Set<MTCode> getMTs() throws BaseException {
		Set<MTCode> result = new HashSet<MTCode>();
		// UNION ALL keeps duplicates across the two sides; the HashSet removes them.
		for (Object o : queryColumn("SELECT DISTINCT smt1 FROM coverx_matrices UNION ALL SELECT DISTINCT smt2 FROM coverx_matrices")) {
			int mt = ((Number) o).intValue();
			// Values from 1 to 999 are kept, e.g. 102 is offered; 0, negatives and 1000 or more
			// are dropped.
			if (mt > 0 && mt < 1000) {
				result.add(MTCode.get(mt));
			}
		}
		return result;
	}

	/**
	 * Returns the first column of every row as the driver's object, in row order; the resources go
	 * to closeSQL whether or not the query fails.
	 */
	private List<Object> queryColumn(String sql) throws BaseException {
		List<Object> result = new ArrayList<Object>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				result.add(rs.getObject(1));
			}
			return result;
		} catch (SQLException e) {
			throw new COVERXBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}
}
