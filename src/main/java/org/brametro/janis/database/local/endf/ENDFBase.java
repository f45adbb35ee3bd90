/*
 * Exposes a local ENDF database as a Base, answering which data types, categories and searches it
 * holds by running existence and DISTINCT queries on its tables. The constructor probes the schema
 * once to learn whether endf_covariances stores nsub values. That flag then decides how covariance
 * data types are detected, and it is handed to the covariances search. Data type presence checks
 * endf_materials first and falls back to endf_covariances. Search objects are built on first
 * request and then reused.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;

public class ENDFBase extends LocalDatabaseLevel implements Base {

	/**
	 * Each search field stays null until its getter first builds it; later calls return that same
	 * instance.
	 */
	private ENDFResonancesSearch resonancesSearch = null;
	private ENDFLinesSearch linesSearch = null;
	private ENDFLocalSearch endfSearch = null;
	private ENDFCovariancesSearch covariancesSearch = null;
	/**
	 * Read once in the constructor from the connection; when false, covariance rows carry no data
	 * type and can only be attributed to INTER_NEUTRON.
	 */
	private final boolean tableCovariancesStoreNSUB;

	public ENDFBase(AbstractLocalBaseId id, LocalConnection connection) throws LocalBaseException {
		// The parent receives null for its second argument, and the connection is assigned to the
		// inherited field on the next line instead.
		super(id, null);
		this.connection = connection;
		tableCovariancesStoreNSUB = ENDFSchema.isTableCovariancesStoreNSUB(connection);
	}

	@Override
	public BaseId getBaseId() {
		return (BaseId) id;
	}

	protected boolean isTableCovariancesStoreNSUB() {
		return tableCovariancesStoreNSUB;
	}

	@Override
	public boolean isDatatypePresent(DataTypeId datatypeId) throws BaseException {

		// An id that maps to no nsub values cannot match any stored row, so the answer is false
		// without touching the database.
		int[] nsubs = ENDF_DatabaseIdConverter.DatatypeId2NSUB(datatypeId);
		if (nsubs.length <= 0)
			return false;

		// The covariance query runs only when no material row matches.
		boolean isPresent = isDatatypePresentENDF(datatypeId);
		if (!isPresent)
			isPresent = isDatatypePresentCov(datatypeId);

		return isPresent;
	}

	private boolean isDatatypePresentENDF(DataTypeId datatypeId) throws BaseException {
		PreparedStatementPart psDatatype = ENDFDatatype.buildDatatypeCondition(null, datatypeId);

		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT 1 FROM endf_materials ");
		sbSql.append("WHERE ").append(psDatatype.getSQL());

		return safeExistQuery(sbSql.toString(), psDatatype);
	}

	private boolean isDatatypePresentCov(DataTypeId datatypeId) throws BaseException {
		if (this.tableCovariancesStoreNSUB) {
			PreparedStatementPart psDatatype = ENDFDatatype.buildDatatypeCondition(null, datatypeId);

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT 1 FROM endf_covariances ");
			sbSql.append("WHERE ").append(psDatatype.getSQL());

			return safeExistQuery(sbSql.toString(), psDatatype);
		} else {
			// Without an nsub column, any covariance row at all counts as INTER_NEUTRON data, and
			// every other type is reported absent from covariances.
			if (!DataTypeId.INTER_NEUTRON.equals(datatypeId))
				return false;

			return safeExistQuery("SELECT 1 FROM endf_covariances");
		}
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() throws BaseException {
		String sql;
		// With nsub stored in both tables, UNION ALL may return the same value twice; this is
		// harmless because results are collected into a set.
		if (tableCovariancesStoreNSUB)
			sql = "SELECT DISTINCT nsub FROM endf_materials UNION ALL SELECT DISTINCT nsub FROM endf_covariances";
		else
			sql = "SELECT DISTINCT nsub FROM endf_materials";

		Set<DataTypeId> set = new HashSet<DataTypeId>();

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			rs = pst.executeQuery();

			while (rs.next()) {
				int nsub = rs.getInt(1);
				// Each nsub is converted to an id, and nsub values that map to the same id
				// collapse into one set entry.
				DataTypeId datatypeId = ENDF_DatabaseIdConverter.NSUB2DatatypeId(nsub);
				set.add(datatypeId);
			}

			// Under the older layout, INTER_NEUTRON is added from covariances only when materials
			// did not already yield it and endf_covariances has at least one row.
			if (!tableCovariancesStoreNSUB&& !set.contains(DataTypeId.INTER_NEUTRON)) {
				if (safeExistQuery("SELECT 1 FROM endf_covariances")) {
					set.add(DataTypeId.INTER_NEUTRON);
				}
			}
			return set;

		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			// Runs in finally, so the statement, result set and taken connection are passed to
			// closeSQL whether the query succeeds or throws.
			closeSQL(connection, conn, pst, rs);
		}
	}

	@Override
	public DataType getDataType(DataTypeId datatypeId) throws BaseException {
		// Presence is checked first, so an ENDFDatatype is only built for a type this base holds;
		// otherwise the exception names both the type and the base id.
		if (isDatatypePresent(datatypeId))
			return new ENDFDatatype(this, datatypeId);
		else
			throw new BaseException("No " + datatypeId + " in " + id);
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException {
		Set<CategoryId> result = new HashSet<CategoryId>();
		// Categories from materials and from covariances are merged into one set, with null passed
		// for both extra arguments.
		result.addAll(ENDFDataset.getCategoriesIdsENDF(connection, null, null));
		result.addAll(ENDFDataset.getCategoriesIdsCovariance(connection, null, null));

		return result;
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws BaseException {
		// A search type counts as present when its backing table has a row; ENDF uses
		// endf_sections, and unknown types fall through to false.
		if (SearchType.RESONANCES.equals(searchType))
			return safeExistQuery("SELECT 1 FROM endf_search_resonances");

		if (SearchType.DECAYLINES.equals(searchType))
			return safeExistQuery("SELECT 1 FROM endf_search_decaylines");

		if (SearchType.ENDF.equals(searchType))
			return safeExistQuery("SELECT 1 FROM endf_sections");

		if (SearchType.COVARIANCES.equals(searchType))
			return safeExistQuery("SELECT 1 FROM endf_covariances");

		return false;
	}

	@Override
	public Search<?> getSearch(SearchType searchType) throws BaseException {
		if (SearchType.RESONANCES.equals(searchType))
			return getResonancesSearch();

		else if (SearchType.DECAYLINES.equals(searchType))
			return getLinesSearch();

		else if (SearchType.ENDF.equals(searchType))
			return getENDFSearch();

		else if (SearchType.COVARIANCES.equals(searchType))
			return getCovariancesSearch();

		// Any type not matched above, including null, ends here, since equals on a constant never
		// matches null.
		throw new BaseException("Unsupported search");
	}

	private ENDFLocalSearch getENDFSearch() {
		if (endfSearch == null)
			endfSearch = new ENDFLocalSearch(connection);
		return endfSearch;
	}

	private ENDFLinesSearch getLinesSearch() {
		if (linesSearch == null)
			linesSearch = new ENDFLinesSearch(connection);
		return linesSearch;
	}

	private ENDFResonancesSearch getResonancesSearch() {
		if (resonancesSearch == null)
			resonancesSearch = new ENDFResonancesSearch(connection);
		return resonancesSearch;
	}

	private ENDFCovariancesSearch getCovariancesSearch() {
		if (covariancesSearch == null)
			covariancesSearch = new ENDFCovariancesSearch(connection, tableCovariancesStoreNSUB);
		return covariancesSearch;
	}

	@Override
	public void shutdown() throws BaseException {
		try {
			connection.shutdown();
		} catch (SQLException e) {
			// The SQLException is wrapped with its original cause kept.
			throw new BaseException("shutdown failed", e);
		}
	}

	@Override
	public void accept(BaseVisitor visitor) {
		// Calls the visitor's ENDF-specific method with this base.
		visitor.visitENDFBase(this);
	}
}
