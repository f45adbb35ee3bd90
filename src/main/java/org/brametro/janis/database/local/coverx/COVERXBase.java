/*
 * Exposes the COVERX tables of a local base as a base holding one data type, incident neutrons,
 * and one search, covariances. The data type and search checks run an existence query on each call
 * rather than caching: the data type needs a row in coverx_libraries, the search a row in
 * coverx_matrices. getDatatypesIds and getDataType both go through isDatatypePresent. The search
 * object is built once and then reused for the life of the base.
 */
package org.brametro.janis.database.local.coverx;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;

import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;

/**
 * The COVERX part of a local base: SCALE covariance libraries (incident neutrons), searched by
 * the covariances search.
 */
public class COVERXBase extends LocalDatabaseLevel implements Base {

	/**
	 * Created by the first getSearch call for covariances and returned to every later call.
	 */
	private COVERXCovariancesSearch covariancesSearch = null;

	public COVERXBase(AbstractLocalBaseId id, LocalConnection connection) {
		// The parent gets a null connection, so the field is set right after.
		super(id, null);
		this.connection = connection;
	}

	@Override
	public BaseId getBaseId() {
		return (BaseId) id;
	}

	/**
	 * COVERX data are incident neutron data; the data type is there once a library is stored.
	 */
	@Override
	public boolean isDatatypePresent(DataTypeId datatypeId) throws BaseException {
		// The equals test comes first, so a request for any other data type answers false without
		// a query.
		return DataTypeId.INTER_NEUTRON.equals(datatypeId) && safeExistQuery("SELECT 1 FROM coverx_libraries");
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() throws BaseException {
		if (isDatatypePresent(DataTypeId.INTER_NEUTRON)) {
			return Collections.singleton(DataTypeId.INTER_NEUTRON);
		}
		return Collections.emptySet();
	}

	@Override
	public DataType getDataType(DataTypeId datatypeId) throws BaseException {
		if (isDatatypePresent(datatypeId)) {
			// A new data type object wrapping this base is built on each call.
			return new COVERXDatatype(this);
		}
		throw new BaseException("No " + datatypeId + " in " + id);
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException {
		return Collections.singleton(CategoryId.CROSS);
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws BaseException {
		if (SearchType.COVARIANCES.equals(searchType)) {
			return safeExistQuery("SELECT 1 FROM coverx_matrices");
		}
		return false;
	}

	@Override
	public Search<?> getSearch(SearchType searchType) throws BaseException {
		if (SearchType.COVARIANCES.equals(searchType)) {
			if (covariancesSearch == null) {
				covariancesSearch = new COVERXCovariancesSearch(connection);
			}
			return covariancesSearch;
		}
		throw new BaseException("Unsupported search");
	}

	@Override
	public void shutdown() throws BaseException {
		try {
			// Shuts down the shared local connection, which the cached search also uses; an
			// SQLException is rethrown wrapped in a BaseException.
			connection.shutdown();
		} catch (SQLException e) {
			throw new BaseException("shutdown failed", e);
		}
	}

	@Override
	public void accept(BaseVisitor visitor) {
		visitor.visitCOVERXBase(this);
	}
}
