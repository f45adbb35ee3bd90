/*
 * Runs resonance searches against the local ENDF tables and lists which data types, libraries and
 * materials have resonance data. Each search method gets a parameterized query from buildQuery,
 * binds its values in order and executes it on a connection taken from the LocalConnection. The
 * unpaged search hands the open connection, statement and result set to an
 * ENDFResonancesSearchResults, which then owns them. The count and paged search close them in
 * finally. The three lookup methods read small summary tables and convert raw column values into
 * Janis ids collected in sets.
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
	private static final Logger logger = Logger.getLogger(ENDFResonancesSearch.class);
	/**
	 * Supplies the pooled JDBC connections and the policy given to the query builder; each
	 * connection taken is returned through closeSQL, or later by the results object in the unpaged
	 * search.
	 */
	private final LocalConnection	connection;

	public ENDFResonancesSearch(LocalConnection connection) {
		super();
		this.connection = connection;
	}

	@Override
	protected ResonancesSearchResults search(ResonancesSearchParameters parameters) throws SearchException {
		QueryBuilder builder = buildQuery(parameters);
		final String sql = builder.buildSelectSQL();
		logger.debug(sql);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			long t1 = System.currentTimeMillis();
			// JDBC parameter indexes start at 1, so builder value i is bound to placeholder i + 1;
			// this relies on the builder listing values in the same order as their placeholders in
			// the SQL.
			for (int i = 0; i < builder.getParametersCount(); ++i) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}
			rs = pst.executeQuery();
			long t2 = System.currentTimeMillis();
			logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms");
			// the returned results keep the connection, statement and result set open
			return new ENDFResonancesSearchResults(connection, conn, pst, rs);
		} catch (SQLException e) {
			// Only the failure path closes here, because on success the results object returned
			// above owns the resources.
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
			throw new SearchException(e);
		}
	}

	@Override
	protected int count(ResonancesSearchParameters parameters) throws SearchException {
		QueryBuilder builder = buildQuery(parameters);
		final String sql = builder.buildCountSQL();
		logger.debug(sql);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			for (int i = 0; i < builder.getParametersCount(); ++i) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}
			rs = pst.executeQuery();
			// The count query yields one row whose first column is the total; the boolean from
			// next() is not checked before reading it.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	@Override
	protected ResonancesSearchResultsPage search(ResonancesSearchParameters parameters, int offset, int pageSize)
			throws SearchException {
		QueryBuilder builder = buildQuery(parameters);
		final String sql = builder.buildSelectPageSQL(offset, pageSize);
		logger.debug(sql);
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			long t0 = System.currentTimeMillis();
			pst = conn.prepareStatement(sql);
			long t1 = System.currentTimeMillis();
			for (int i = 0; i < builder.getParametersCount(); ++i) {
				pst.setObject(i + 1, builder.getParameterValue(i));
				logger.debug("Parameter #" + String.valueOf(i + 1) + ", value=" + builder.getParameterValue(i));
			}
			rs = pst.executeQuery();
			long t2 = System.currentTimeMillis();
			// The results class is reused only to convert rows; it is drained into a list so the
			// resources can be closed in finally before the page is returned.
			ENDFResonancesSearchResults searchResults = new ENDFResonancesSearchResults(connection, conn, pst, rs);
			// The initial capacity is sized for one page of rows.
			List<ResonancesSearchResult> rows = new ArrayList<ResonancesSearchResult>(pageSize);
			while (searchResults.hasNext()) {
				rows.add(searchResults.next());
			}
			long t3 = System.currentTimeMillis();
			logger.debug("prepare=" + (t1 - t0) + "ms , execute=" + (t2 - t1) + "ms , iterate=" + (t3 - t2) + "ms");
			return new ResonancesSearchResultsPage(rows);
		} catch (SQLException e) {
			throw new SearchException(e);
		} finally {
			LocalSearch.closeSQL(logger, connection, conn, pst, rs);
		}
	}

	private QueryBuilder buildQuery(ResonancesSearchParameters parameters) throws SearchException {
		try {
			// The column order here is the contract with ENDFResonancesSearchResults.next(), which
			// reads positions 1 to 7 as lib_name, nsub, z, a, state, isotope_a, energy; reordering
			// this array breaks that mapping.
			final ENDFQueryBuilder builder = new ENDFQueryBuilder(connection.getPolicy(),
					"endf_search_resonances, endf_materials, endf_libraries", new String[] { "lib_name", "nsub", "z",
							"a", "state", "isotope_a", "energy" });
			// These joins tie each resonance row to its material and that material's library, so
			// lib_name can be selected and filtered on.
			builder.addJoin("endf_materials.mat_key = endf_search_resonances.mat_key");
			builder.addJoin("endf_libraries.lib_key = endf_materials.lib_key");
			// Each criteria call appends conditions and their bound values, so the final parameter
			// count and order follow these calls: data type, library name, the four material
			// columns, then energy.
			builder.buildSQLDatatypeCriteria(null, parameters.getDatatypeCriteria());
			builder.buildSQL(parameters.getDatasetCriteria(), "lib_name");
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
		final String sql = "SELECT nsub from endf_resonances_nsub";
		final Set<DataTypeId> result = new HashSet<DataTypeId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				int nsub = rs.getInt(1);
				// Distinct nsub values that convert to the same DataTypeId collapse into one entry
				// because the result is a HashSet.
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
		final String sql = "SELECT lib_name FROM endf_resonances_libraries rlibs, endf_libraries libs "
				+ "WHERE rlibs.lib_key = libs.lib_key";
		final Set<DataSetId> result = new HashSet<DataSetId>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();
			while (rs.next()) {
				final String libName = rs.getString(1);
				// Each library name becomes a DataSetId; duplicate names collapse in the set.
				result.add(new DataSetId(libName));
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
		final String sql = "SELECT z, a, state, isotope_a FROM endf_resonances_materials";
		final Set<MaterialId> result = new HashSet<MaterialId>();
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
				// getInt returns 0 for SQL NULL, so wasNull must be checked right after this last
				// read to tell NULL from a real 0. For example, z, a and state read normally and
				// isotope_a NULL gives 0, wasNull is true, isotopeA becomes -1, and only the base
				// material id is added.
				int isotopeA = rs.getInt(4);
				// a NULL isotope_a means the material has no separate isotope entry
				if (rs.wasNull()) {
					isotopeA = -1;
				}
				MaterialId matId = ENDF_DatabaseIdConverter.ZA2MaterialId(z, a, state);
				result.add(matId);
				// When isotope_a is present, the isotope id is added alongside the material, using
				// the same z and state but isotope_a in place of a.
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
