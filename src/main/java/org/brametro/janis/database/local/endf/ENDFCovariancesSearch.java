/*
 * Runs covariance searches against the local ENDF tables. buildQuery turns the search parameters
 * into one parameterized query, and the search, count and page methods make it a select, count or
 * paged select, bind its values in order and read the rows. Each row pairs two materials with
 * their MAT, MF and MT codes, joined through endf_materials and endf_libraries. When the table
 * stores no NSUB, searches that are not for incident neutrons return empty without taking a
 * connection, and the nsub column becomes a constant. The get methods list the distinct formats,
 * data types, libraries, materials, MF and MT codes in endf_covariances.
 */
package org.brametro.janis.database.local.endf;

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
import org.brametro.janis.database.UnknownJanisIdException;
import org.brametro.janis.database.endf.CovariancesSearch;
import org.brametro.janis.database.endf.CovariancesSearchParameters;
import org.brametro.janis.database.endf.CovariancesSearchResult;
import org.brametro.janis.database.endf.CovariancesSearchResults;
import org.brametro.janis.database.endf.CovariancesSearchResultsPage;
import org.brametro.janis.database.endf.EmptyCovariancesSearchResults;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.LocalSearch;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.QueryBuilder;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;

public class ENDFCovariancesSearch extends CovariancesSearch {
	private static final Logger logger = Logger.getLogger(ENDFCovariancesSearch.class);
	
	private final LocalConnection connection;
	/**
	 * When false, queries select a literal in place of nsub, join both materials on a fixed nsub,
	 * and run only for incident-neutron searches.
	 */
	private final boolean tableCovariancesStoreNSUB;

	public ENDFCovariancesSearch(LocalConnection connection, boolean tableCovariancesStoreNSUB) {
		this.connection = connection;
		this.tableCovariancesStoreNSUB = tableCovariancesStoreNSUB;
	}

	@Override
	protected CovariancesSearchResults search(CovariancesSearchParameters parameters) throws SearchException {
		// Without stored NSUB every row is taken as incident neutrons, so other searches get the
		// shared empty result and no connection is taken.
		if(!tableCovariancesStoreNSUB && !parameters.isSearchingForIncidentNeutron()) return EmptyCovariancesSearchResults.INSTANCE;
		QueryBuilder builder = buildQuery(parameters);
		final String sql = builder.buildSelectSQL();
		logger.debug(sql);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			final long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			final long t1 = System.currentTimeMillis();
			// The builder numbers its values from 0 and JDBC numbers parameters from 1, so value i
			// is bound at position i + 1.
			for (int i = 0; i < builder.getParametersCount(); i++) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}
			rs = pst.executeQuery();
			final long t2 = System.currentTimeMillis();
			logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms");
			// On success the connection, statement and result set pass to the returned results
			// object, which reads rows lazily, so they are not closed here.
			return new ENDFCovariancesSearchResults(connection, conn, pst, rs);
		} catch (SQLException e) {
			// something went wrong ==> we did
			// not transfer the ownership of the
			// sql connection to the search results
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
			throw new SearchException(e);
		}
	}

	@Override
	protected int count(CovariancesSearchParameters parameters) throws SearchException {
		if(!tableCovariancesStoreNSUB && !parameters.isSearchingForIncidentNeutron()) return 0;
		QueryBuilder builder = buildQuery(parameters);
		final String sql = builder.buildCountSQL();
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
			// A count query yields exactly one row, so a single next() positions on it and column
			// 1 holds the count.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	@Override
	protected CovariancesSearchResultsPage search(CovariancesSearchParameters parameters, int offset, int pageSize) throws SearchException {
		if(!tableCovariancesStoreNSUB && !parameters.isSearchingForIncidentNeutron()) return new CovariancesSearchResultsPage(Collections.emptyList());
		QueryBuilder builder = buildQuery(parameters);
		// Offset and page size go into the SQL text itself, and the builder's values are bound as
		// for a full search.
		final String sql = builder.buildSelectPageSQL(offset, pageSize);
		logger.debug(sql);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			final long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			final long t1 = System.currentTimeMillis();
			for (int i = 0; i < builder.getParametersCount(); i++) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}
			rs = pst.executeQuery();
			final long t2 = System.currentTimeMillis();
			// The results wrapper only converts rows here, and the finally block closes the SQL
			// objects, so the whole page is read into memory before returning.
			final ENDFCovariancesSearchResults searchResults = new ENDFCovariancesSearchResults(connection, conn, pst, rs);
			// pageSize only sets the initial capacity; the row count is whatever the paged SQL
			// returns.
			final List<CovariancesSearchResult> rows = new ArrayList<CovariancesSearchResult>(pageSize);
			while (searchResults.hasNext()) {
				rows.add(searchResults.next());
			}
			final long t3 = System.currentTimeMillis();
			logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms , iterate=" + (t3 - t2) + "ms");

			return new CovariancesSearchResultsPage(rows);
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	
	/**
	 * The select list order is fixed because ENDFCovariancesSearchResults.next reads columns by
	 * position, so adding or moving a column here needs the same change there.
	 */
	private QueryBuilder buildQuery(CovariancesSearchParameters parameters) throws SearchException {
		try {
			final ENDFQueryBuilder builder = new ENDFQueryBuilder(connection.getPolicy(), 
					"endf_covariances, endf_materials m1, endf_materials m2, endf_libraries", 
					tableCovariancesStoreNSUB 
					?	new String[] {"lib_name", "format", "endf_covariances.nsub", 
							"m1.z z1", "m1.a a1", "m1.state state1", "mat1", "mf1", "mt1", 
							"m2.z z2", "m2.a a2", "m2.state state2", "mat2", "mf2", "mt2"}
					: 	//fake "10" value for nsub (Inter.neutrons) if table endf_covariances doesn't store NSUB values
						new String[] {"lib_name", "format", "10", 
							"m1.z z1", "m1.a a1", "m1.state state1", "mat1", "mf1", "mt1", 
							"m2.z z2", "m2.a a2", "m2.state state2", "mat2", "mf2", "mt2"} 
						);
			
			// Each material alias is tied to its side of the pair by MAT number and by the
			// covariance row's library key, so both materials come from that row's library.
			builder.addJoin("m1.mat = endf_covariances.mat1");
			builder.addJoin("m2.mat = endf_covariances.mat2");
			builder.addJoin("m1.lib_key = endf_covariances.lib_key");
			builder.addJoin("m2.lib_key = endf_covariances.lib_key");
			// With stored NSUB, both materials must have the same nsub as the covariance row;
			// otherwise both are held to the fixed value.
			if(tableCovariancesStoreNSUB) {
				builder.addJoin("m1.nsub = endf_covariances.nsub");
				builder.addJoin("m2.nsub = endf_covariances.nsub");
			}
			else {
				// fake "10" value for nsub (Inter.neutrons) if table endf_covariances doesn't store NSUB values
				builder.addJoin("m1.nsub = 10");
				builder.addJoin("m2.nsub = 10");
			}
			builder.addJoin("endf_libraries.lib_key = endf_covariances.lib_key");
			// Only covariance rows with one of these four content codes are returned.
			builder.addJoin("endf_covariances.content IN (7,5,8,6)");
			builder.buildSQL(parameters.getFormatCriteria(), "format");
			// Datatype criteria are applied only when nsub is stored; otherwise the early returns
			// in the callers already limit the search to incident neutrons.
			if(tableCovariancesStoreNSUB) builder.buildSQLDatatypeCriteria("endf_covariances", parameters.getDatatypeCriteria());
			builder.buildSQL(parameters.getDatasetCriteria(), "lib_name");
			builder.buildSQL(parameters.getMaterialCriteria1(), "m1.z", "m1.a", "m1.state");
			builder.buildSQL(parameters.getMaterialCriteria2(), "m2.z", "m2.a", "m2.state");
			// When only one MT set is given, it goes to buildSQLOr with both the mt1 and mt2
			// columns, so the reaction can sit on either side of the pair. When both sets are
			// given, each one constrains its own column.
			if(parameters.getMtCriteria1().isEmpty())	builder.buildSQLOr(parameters.getMtCriteria2(), "mt1", "mt2");
			else if(parameters.getMtCriteria2().isEmpty())
				builder.buildSQLOr(parameters.getMtCriteria1(), "mt1", "mt2");
			else {
				builder.buildSQL(parameters.getMtCriteria1(), "mt1");
				builder.buildSQL(parameters.getMtCriteria2(), "mt2");
			}
			return builder;
		} catch (UnknownJanisIdException e) {
			throw new SearchException(e);
		} catch (BaseException e) {
			throw new SearchException(e);
		}
	}
	
	@Override
	protected EnumSet<CovariancesFormat> getFormats() throws BaseException {
		final String sql = "SELECT DISTINCT format FROM endf_covariances";
		final EnumSet<CovariancesFormat> result = EnumSet.noneOf(CovariancesFormat.class);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				final int formatCode = rs.getInt(1);
				// Each distinct stored code is mapped through valueOfDb; the EnumSet holds every
				// format once.
				result.add(CovariancesFormat.valueOfDb(formatCode));
			}
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	@Override
	protected Set<DataTypeId> getDatatypes() throws BaseException {
		if(!tableCovariancesStoreNSUB) return Collections.singleton(DataTypeId.INTER_NEUTRON); //table endf_covariances doesn't store NSUB values
		final String sql = "SELECT DISTINCT nsub FROM endf_covariances c";
		final Set<DataTypeId> result = new HashSet<>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				final int nsub = rs.getInt(1);
				result.add(ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub));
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
		final String sql = "SELECT DISTINCT lib_name FROM endf_covariances c INNER JOIN endf_libraries l ON l.lib_key = c.lib_key";
		final Set<DataSetId> result = new HashSet<>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) result.add(DataSetId.of(rs.getString(1)));
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	@Override
	protected Set<MaterialId> getMaterials() throws BaseException {
		// Materials from both sides of a pair are gathered. The join is on MAT number only,
		// without library key, and UNION ALL may repeat a material that the set then keeps once.
		final String sql =
			"SELECT DISTINCT z, a, state FROM endf_materials m INNER JOIN endf_covariances c ON c.mat1=m.mat \n" +
			"UNION ALL \n" +
			"SELECT DISTINCT z, a, state FROM endf_materials m INNER JOIN endf_covariances c ON c.mat2=m.mat";

		final Set<MaterialId> result = new HashSet<MaterialId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				final int z = rs.getInt(1);
				final String aStr = rs.getString(2);
				final int state = rs.getInt(3);
				// A is read as a string and converted, with Z and state, into a MaterialId.
				final MaterialId matId = ENDFMaterial.dbZAStateToMaterialId(z, aStr, state);
				result.add(matId);
			}
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}
	
	@Override
	protected Set<MFCode> getMFs() throws BaseException {
		// UNION ALL may give a value found in both mf1 and mf2 twice; the set keeps it once (Mckoi
		// has no UNION).
		final String sql = "SELECT DISTINCT mf1 FROM endf_covariances UNION ALL SELECT DISTINCT mf2 FROM endf_covariances";
		final Set<MFCode> result = new HashSet<>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				final int mf = rs.getInt(1);
				result.add(new MFCode(mf));
			}
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	@Override
	protected Set<MTCode> getMTs() throws BaseException {
		// Codes found in both mt1 and mt2 are collapsed by the HashSet, and MTCode.get supplies
		// the object for each code.
		final String sql = "SELECT DISTINCT mt1 FROM endf_covariances UNION ALL SELECT DISTINCT mt2 FROM endf_covariances";
		final Set<MTCode> result = new HashSet<>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				final int mt = rs.getInt(1);
				result.add(MTCode.get(mt));
			}
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}	
}
