package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;

/**
 * One library of the ENDF part of a local base, for one data type.
 */
public class ENDFDataset extends LocalDatabaseLevel implements DataSet {
	/**
	 * The categories an ENDF library may hold, in the order they are looked for.
	 */
	private static final List<CategoryId> ENDF_CATEGORIES = Arrays.asList(CategoryId.CROSS, CategoryId.ANGULAR,
			CategoryId.ENERGETIC, CategoryId.ENERGYANGLE, CategoryId.DECAY, CategoryId.FISSION);

	/** Row key of the library in endf_libraries */
	private final int lib_key;

	/**
	 * Null until the first getCategoriesIds call. It is filled once under the object's lock and
	 * never reset, so later changes to the base are not seen by this instance.
	 */
	private Set<CategoryId> lazyCategoriesIds = null;

	public ENDFDataset(ENDFDatatype parent, DataSetId id, int lib_key) {
		super(id, parent);
		this.lib_key = lib_key;
	}

	@Override
	public DataSetId getDatasetId() {
		return (DataSetId) id;
	}

	ENDFDatatype getDatatype() {
		return (ENDFDatatype) parent;
	}

	int getLibKey() {
		return lib_key;
	}

	/**
	 * @param tableName the table whose lib_key column is meant, null for an unqualified column
	 * @return the condition keeping the rows of this library
	 */
	PreparedStatementPart buildDatasetCondition(String tableName) {
		// Only the key is bound, so the SQL text is the same for every library.
		return new PreparedStatementPart((tableName != null ? tableName + "." : "") + "lib_key=?", lib_key);
	}

	/**
	 * @param tableName the table whose lib_name column is meant, null for an unqualified column
	 * @return the condition keeping the rows of the named library
	 */
	static PreparedStatementPart buildDatasetCondition(String tableName, DataSetId datasetId) {
		return new PreparedStatementPart((tableName != null ? tableName + "." : "") + "lib_name=?", datasetId.getName());
	}

	/**
	 * @return the categories of the sections of endf_sections, kept to the given data type and
	 *         library conditions on endf_materials when they are not null
	 */
	static Set<CategoryId> getCategoriesIdsENDF(LocalConnection connection, PreparedStatementPart psDatatype,
			PreparedStatementPart psDataset) throws BaseException {
		Set<CategoryId> result = new HashSet<CategoryId>();
		for (CategoryId categoryId : ENDF_CATEGORIES) {
			PreparedStatementPart psCategory = ENDFCategory.buildCategoryCondition("s.mf", "s.mt", categoryId);
			StringBuilder sbSql = new StringBuilder();
			// The join to endf_materials lets the data type and library conditions, which name
			// endf_materials columns, filter the sections.
			sbSql.append("SELECT 1 FROM endf_sections s INNER JOIN endf_materials ON endf_materials.mat_key=s.mat_key ");
			sbSql.append("WHERE ").append(psCategory.getSQL());
			if (psDatatype != null)
				sbSql.append(" AND ").append(psDatatype.getSQL());
			if (psDataset != null)
				sbSql.append(" AND ").append(psDataset.getSQL());
			// Parts must be passed in the order their SQL appears (category, data type, library),
			// because existQuery binds their values in argument order.
			if (existQuery(connection, sbSql.toString(), psCategory, psDatatype, psDataset))
				result.add(categoryId);
		}
		return result;
	}

	/**
	 * @return the categories of the covariances of endf_covariances (either side of the matrix),
	 *         kept to the given data type and library conditions when they are not null
	 */
	static Set<CategoryId> getCategoriesIdsCovariance(LocalConnection connection, PreparedStatementPart psDatatype,
			PreparedStatementPart psDataset) throws BaseException {
		Set<CategoryId> result = new HashSet<CategoryId>();
		for (CategoryId categoryId : ENDF_CATEGORIES) {
			PreparedStatementPart psCategory1 = ENDFCategory.buildCategoryCondition("c.mf1", "c.mt1", categoryId);
			PreparedStatementPart psCategory2 = ENDFCategory.buildCategoryCondition("c.mf2", "c.mt2", categoryId);
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT 1 FROM endf_covariances c INNER JOIN endf_libraries ON endf_libraries.lib_key=c.lib_key ");
			// The parentheses keep the OR from swallowing the AND conditions added after it.
			sbSql.append("WHERE (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(')');
			if (psDatatype != null)
				sbSql.append(" AND ").append(psDatatype.getSQL());
			if (psDataset != null)
				sbSql.append(" AND ").append(psDataset.getSQL());
			// psCategory1 is bound before psCategory2, following their order in the WHERE clause.
			if (existQuery(connection, sbSql.toString(), psCategory1, psCategory2, psDatatype, psDataset))
				result.add(categoryId);
		}
		return result;
	}

	/**
	 * Runs a query and tells whether it gives a row; null parts are skipped when binding.
	 */
	private static boolean existQuery(LocalConnection connection, String sql, PreparedStatementPart... parts)
		throws BaseException {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			// Only whether a row exists matters, so at most one row is fetched.
			pst.setMaxRows(1);
			int iParam = 1;
			for (PreparedStatementPart part : parts) {
				// A null part contributed no SQL text, so skipping it keeps the parameter indexes
				// in step with the placeholders.
				if (part == null)
					continue;
				for (Object val : part.getValues())
					pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Categories of the sections of this library and data type, then of its covariances (which
	 * are only kept for incident neutrons when the covariance table has no nsub column).
	 */
	@Override
	public synchronized Set<CategoryId> getCategoriesIds() throws BaseException {
		if (lazyCategoriesIds == null) {
			Set<CategoryId> result = new HashSet<CategoryId>();
			PreparedStatementPart psDataset = buildDatasetCondition("endf_materials");
			result.addAll(getCategoriesIdsENDF(connection, getDatatype().buildDatatypeCondition("endf_materials"), psDataset));
			// With an nsub column, covariances can be filtered by data type. Without it,
			// covariances are assigned to incident neutrons only, and other data types get no
			// covariance categories.
			boolean tableCovariancesStoreNSUB = getDatatype().getBase().isTableCovariancesStoreNSUB();
			if (tableCovariancesStoreNSUB) {
				result.addAll(getCategoriesIdsCovariance(connection, getDatatype().buildDatatypeCondition("c"),
						buildDatasetCondition("c")));
			} else if (DataTypeId.INTER_NEUTRON.equals(getDatatype().getDatatypeId())) {
				result.addAll(getCategoriesIdsCovariance(connection, null, buildDatasetCondition("c")));
			}
			// The cache is set only after every query succeeded, so an exception leaves it null
			// and the next call queries again.
			lazyCategoriesIds = result;
		}
		return lazyCategoriesIds;
	}

	@Override
	public boolean isCategoryPresent(CategoryId categoryId) throws BaseException {
		return getCategoriesIds().contains(categoryId);
	}

	@Override
	public Category getCategory(CategoryId categoryId) throws BaseException {
		// The first call may run all the category queries.
		if (isCategoryPresent(categoryId)) {
			// these three categories chart more than the list of their materials
			if (CategoryId.CROSS.equals(categoryId))
				return new ENDFCategoryCross(this);
			if (CategoryId.FISSION.equals(categoryId))
				return new ENDFCategoryFission(this);
			if (CategoryId.DECAY.equals(categoryId))
				return new ENDFCategoryDecay(this);
			// Categories other than the three above are charted through the generic ENDFCategory.
			return new ENDFCategory(this, categoryId);
		}
		// An absent category is an error rather than a null result.
		throw new BaseException("No " + categoryId + " in " + id);
	}
}
