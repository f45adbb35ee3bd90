/*
 * Lists and loads the materials of one data category of an ENDF dataset by querying endf_sections
 * joined with endf_materials and, for some bases, endf_covariances. buildCategoryConditionFor
 * turns the category into an SQL fragment on MF/MT columns, and every query joins it to the
 * datatype and dataset conditions, then binds their values in the order the SQL was appended.
 * getMaterialListCommon fills two lazy caches and matMaterialsMap, which getMaterial checks before
 * it falls back to direct queries. MAT numbers found only in covariance rows become
 * ENDFMaterialCovAlone, the rest ENDFMaterial.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.minimaterials.GenericMiniMaterialState;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorModeGeneric;

public class ENDFCategory extends LocalDatabaseLevel implements Category {

	/**
	 * Immutable triple of database key, nsub and mat for a section material, which is all
	 * getMaterial needs to build an ENDFMaterial without querying again.
	 */
	protected static class CacheEntry {
		private final int mat_key, nsub, mat;

		public CacheEntry(int mat_key, int nsub, int mat) {
			this.mat_key = mat_key;
			this.nsub = nsub;
			this.mat = mat;
		}

		public int getMat_key() {
			return mat_key;
		}

		public int getNsub() {
			return nsub;
		}

		public int getMat() {
			return mat;
		}

	}

	/**
	 * Stays null until the first listing and is set back to null on an SQL failure, so the next
	 * call runs the query again.
	 */
	private Map<MaterialId, CacheEntry> cacheMaterials = null;
	/**
	 * MAT numbers that appear in covariance rows but have no section material. It stays an empty
	 * set when the covariance lookup does not apply to this base and datatype.
	 */
	private Set<MATMaterialId> cacheCovariancesAloneMaterials = null;
	/**
	 * Maps a MAT number to the material id found for it in sections. It is filled both by the
	 * listing and by getMaterial, and is created here so getMaterial can use it before any listing
	 * has run.
	 */
	private Map<MATMaterialId, MaterialId> matMaterialsMap = null;

	public ENDFCategory(ENDFDataset parent, CategoryId id) {
		super(id, parent);
		matMaterialsMap = new HashMap<>();
	}

	@Override
	public CategoryId getCategoryId() {
		return (CategoryId) id;
	}

	protected ENDFDataset getDataset() {
		return (ENDFDataset) parent;
	}

	protected LocalDatabaseLevel getParent() {
		return parent;
	}

	/**
	 * Uses the unqualified endf_sections columns, which fits queries that join that table without
	 * an alias.
	 */
	PreparedStatementPart buildCategoryCondition()
			throws BaseException {
		return buildCategoryConditionFor("endf_sections.mf", "endf_sections.mt", getCategoryId());
	}

	PreparedStatementPart buildCategoryCondition(String mfColumn, String mtColumn)
			throws BaseException {
		return buildCategoryConditionFor(mfColumn, mtColumn, getCategoryId());
	}

	/**
	 * Builds one parenthesized OR of MF/MT tests with the numbers written into the text, so it
	 * adds no bind values of its own. For example, DECAY with columns "mf1" and "mt1" yields
	 * "((mf1=8 AND mt1=457))". Column names are concatenated as given, and any category not
	 * handled below raises BaseException.
	 */
	static PreparedStatementPart buildCategoryConditionFor(String mfColumn, String mtColumn, CategoryId categoryId)
			throws BaseException {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append('(');
		// CROSS is the only category that joins three alternatives: plain MF values, and two MF
		// groups that are limited to certain MT values.
		if (categoryId.equals(CategoryId.CROSS)) {
			sbSql.append(mfColumn).append(" IN (3,9,10,12,13,23,33)");
			sbSql.append(" OR (").append(mfColumn).append(" IN (1,31) AND ").append(mtColumn).append(" IN (452,455,456,458))");
			sbSql.append(" OR (").append(mfColumn).append(" IN (2,32) AND ").append(mtColumn).append("=151)");
		} else if (categoryId.equals(CategoryId.ANGULAR)) {
			sbSql.append(mfColumn).append(" IN (4,14,34)");
		} else if (categoryId.equals(CategoryId.ENERGETIC)) {
			sbSql.append(mfColumn).append(" IN (5,15,35)");
		} else if (categoryId.equals(CategoryId.ENERGYANGLE)) {
			sbSql.append(mfColumn).append("=6");
		} else if (categoryId.equals(CategoryId.DECAY)) {
			sbSql.append('(').append(mfColumn).append("=8 AND ").append(mtColumn).append("=457)");
		} else if (categoryId.equals(CategoryId.FISSION)) {
			sbSql.append('(').append(mfColumn).append("=8 AND ").append(mtColumn).append(" IN (454,459))");
		} else {
			throw new BaseException("Unexpected CategoryId : " + categoryId);
		}
		// The outer parentheses keep the inner ORs together once callers append this fragment
		// after AND.
		sbSql.append(')');
		return new PreparedStatementPart(sbSql.toString());
	}

	@Override
	public Set<MaterialId> getMaterialsIds() throws BaseException {
		return getMaterialListCommon();
	}

	/**
	 * The method is synchronized, so the caches and matMaterialsMap are filled by one caller at a
	 * time, and other callers wait and then reuse them. Each call returns a new sorted TreeSet
	 * that merges both caches, so callers can change it without touching the caches.
	 */
	protected synchronized Set<MaterialId> getMaterialListCommon() throws BaseException {
		// Section materials
		if (cacheMaterials == null) {
			cacheMaterials = new HashMap<>();

			// The argument matches the table alias in use. It is null here, where columns are
			// unqualified, and "m" in isMaterialPresentENDF, where the table is aliased.
			PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition(null);
			PreparedStatementPart psDataset = getDataset().buildDatasetCondition(null);
			PreparedStatementPart psCategory = buildCategoryCondition();

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT nsub, mat, z, a, state, endf_materials.mat_key \n");
			sbSql.append("FROM endf_materials INNER JOIN endf_sections ON endf_materials.mat_key=endf_sections.mat_key \n");
			sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
			sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
			sbSql.append(" AND ").append(psCategory.getSQL()).append('\n');

			// GROUP BY turns the many section rows of one material into a single row.
			sbSql.append("GROUP BY nsub, mat, z, a, state, endf_materials.mat_key");

			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {
				conn = connection.takeConnection();
				pst = conn.prepareStatement(sbSql.toString());
				// Parameters must be bound in the same order the fragments were appended
				// (datatype, dataset, category), or values land on the wrong placeholders.
				int iParam = 1;
				for (Object val : psDatatype.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psDataset.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psCategory.getValues()) {
					pst.setObject(iParam++, val);
				}
				rs = pst.executeQuery();
				while (rs.next()) {
					int nsub = rs.getInt(1);
					int mat = rs.getInt(2);
					int z = rs.getInt(3);
					String aStr = rs.getString(4);
					int state = rs.getInt(5);
					int mat_key = rs.getInt(6);
					// If two rows give the same MaterialId, the later row replaces the earlier
					// cache entry.
					MaterialId materialId = ENDFMaterial.dbZAStateToMaterialId(z, aStr, state);
					cacheMaterials.put(materialId, new CacheEntry(mat_key, nsub, mat));
					// Records each MAT that has section data. The covariance pass below reads this
					// map, so this block must run first.
					matMaterialsMap.put(MATMaterialId.of(mat), materialId);
				}
			} catch (SQLException e) {
				cacheMaterials = null;
				throw new ENDFBaseException(e);
			} finally {
				closeSQL(connection, conn, pst, rs);
			}
		}

		// Covariance-alone materials
		if (cacheCovariancesAloneMaterials == null) {
			boolean tableCovariancesStoreNSUB = getDataset().getDatatype().getBase().isTableCovariancesStoreNSUB();

			cacheCovariancesAloneMaterials = new HashSet<>();

			// When neither condition holds, the set stays empty and the result holds only section
			// materials.
			if (tableCovariancesStoreNSUB || DataTypeId.INTER_NEUTRON.equals(getDataset().getDatatype().getDatatypeId())) {

				PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition(null);
				PreparedStatementPart psDataset = getDataset().buildDatasetCondition(null);
				PreparedStatementPart psCategory1 = buildCategoryCondition("mf1", "mt1");
				PreparedStatementPart psCategory2 = buildCategoryCondition("mf2", "mt2");

				StringBuilder sbSql = new StringBuilder();
				// Only bases that store NSUB in the covariance table get the datatype filter.
				// Otherwise only the dataset filter applies.
				if (tableCovariancesStoreNSUB) {
					sbSql.append("SELECT mat1, mat2 \n");
					sbSql.append("FROM endf_covariances \n");
					sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
					sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
					// A covariance row counts when either of its two MF/MT pairs falls in this
					// category.
					sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(") \n");
					sbSql.append("GROUP BY mat1, mat2");
				} else {
					sbSql.append("SELECT mat1, mat2 \n");
					sbSql.append("FROM endf_covariances \n");
					sbSql.append("WHERE ").append(psDataset.getSQL()).append('\n');
					sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(") \n");
					sbSql.append("GROUP BY mat1, mat2");
				}

				Connection conn = null;
				PreparedStatement pst = null;
				ResultSet rs = null;
				try {
					conn = connection.takeConnection();
					pst = conn.prepareStatement(sbSql.toString());
					int iParam = 1;
					// Datatype values are bound only when their fragment was appended. Binding
					// them in the other branch would shift every later parameter.
					if (tableCovariancesStoreNSUB) {
						for (Object val : psDatatype.getValues()) {
							pst.setObject(iParam++, val);
						}
					}
					for (Object val : psDataset.getValues()) {
						pst.setObject(iParam++, val);
					}
					for (Object val : psCategory1.getValues()) {
						pst.setObject(iParam++, val);
					}
					for (Object val : psCategory2.getValues()) {
						pst.setObject(iParam++, val);
					}
					rs = pst.executeQuery();
					while (rs.next()) {
						MATMaterialId mat1 = MATMaterialId.of(rs.getInt(1));
						MATMaterialId mat2 = MATMaterialId.of(rs.getInt(2));
						// Only if there were no section materials for this MAT
						if (!matMaterialsMap.containsKey(mat1)) {
							cacheCovariancesAloneMaterials.add(mat1);
						}
						if (!matMaterialsMap.containsKey(mat2)) {
							cacheCovariancesAloneMaterials.add(mat2);
						}
					}
				} catch (SQLException e) {
					cacheCovariancesAloneMaterials = null;
					throw new ENDFBaseException(e);
				} finally {
					closeSQL(connection, conn, pst, rs);
				}
			}
		}

		Set<MaterialId> result = new TreeSet<MaterialId>();
		result.addAll(cacheMaterials.keySet());
		// MAT ids from covariance rows are added to the same sorted set as the section material
		// ids.
		result.addAll(cacheCovariancesAloneMaterials);
		return result;
	}

	@Override
	public boolean isMaterialPresent(MaterialId materialId) throws BaseException {
		// Queries the database directly instead of using the caches. Sections are checked first,
		// and covariances only when sections give no match.
		boolean exists = isMaterialPresentENDF(materialId);
		if (!exists) {
			exists = isMaterialPresentCov(materialId);
		}
		return exists;
	}

	/**
	 * Aliases s and m qualify the columns. The material condition comes from ENDFMaterial.
	 */
	private boolean isMaterialPresentENDF(MaterialId materialId) throws BaseException {
		PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition("m");
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition("m");
		PreparedStatementPart psCategory = buildCategoryCondition("s.mf", "s.mt");
		PreparedStatementPart psMaterial = ENDFMaterial.buildMaterialCondition(materialId);

		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT 1 FROM endf_sections s INNER JOIN endf_materials m ON m.mat_key=s.mat_key ");
		sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
		sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
		sbSql.append(" AND ").append(psCategory.getSQL()).append('\n');
		sbSql.append(" AND ").append(psMaterial.getSQL());

		// The parts are passed in the same order as their SQL, which matches the order of the
		// placeholders.
		return safeExistQuery(sbSql.toString(), psDatatype, psDataset, psCategory, psMaterial);
	}

	private boolean isMaterialPresentCov(MaterialId materialId) throws BaseException {
		boolean tableCovariancesStoreNSUB = getDataset().getDatatype().getBase().isTableCovariancesStoreNSUB();
		// Applies the same gate as the listing, so both agree on whether covariance-only materials
		// can exist.
		if (!tableCovariancesStoreNSUB && !DataTypeId.INTER_NEUTRON.equals(getDataset().getDatatype().getDatatypeId())) {
			return false;
		}
		// Only MAT-type ids can name a covariance-only material. Any other id type returns false.
		if (materialId.getType() != MaterialId.Type.ENDF_MAT) {
			return false;
		}
		MATMaterialId matMaterialId = (MATMaterialId) materialId;

		PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition(null);
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition(null);
		PreparedStatementPart psCategory1 = buildCategoryConditionFor("mf1", "mt1", getCategoryId());
		PreparedStatementPart psCategory2 = buildCategoryConditionFor("mf2", "mt2", getCategoryId());
		// The MAT number is a bind value, checked against both sides of the covariance pair.
		PreparedStatementPart psMaterial1 = new PreparedStatementPart("mat1=?", matMaterialId.getMAT());
		PreparedStatementPart psMaterial2 = new PreparedStatementPart("mat2=?", matMaterialId.getMAT());

		if (tableCovariancesStoreNSUB) {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT 1 FROM endf_covariances ");
			sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
			sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
			sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(")\n");
			sbSql.append(" AND (").append(psMaterial1.getSQL()).append(" OR ").append(psMaterial2.getSQL()).append(')');
			return safeExistQuery(sbSql.toString(), psDatatype, psDataset, psCategory1, psCategory2, psMaterial1, psMaterial2);
		} else {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT 1 FROM endf_covariances ");
			sbSql.append("WHERE ").append(psDataset.getSQL()).append('\n');
			sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(")\n");
			sbSql.append(" AND (").append(psMaterial1.getSQL()).append(" OR ").append(psMaterial2.getSQL()).append(')');
			// The datatype part is left out of both the SQL text and the parameter list, which
			// keeps the placeholders aligned.
			return safeExistQuery(sbSql.toString(), psDataset, psCategory1, psCategory2, psMaterial1, psMaterial2);
		}
	}

	@Override
	public synchronized Material getMaterial(MaterialId materialId) throws BaseException {
		MaterialId matId = materialId;
		boolean isMATMaterial = false; // true when the requested MAT has no known section material yet
		if (materialId.getType() == MaterialId.Type.ENDF_MAT) {
			matId = matMaterialsMap.get(materialId);
			if (matId == null) {
				isMATMaterial = true;
				matId = materialId; // replace with the requested key
			}
		}
		// The caches are used only once a listing has filled them. If an id is missing or the
		// caches are null, the database queries below run.
		if (!isMATMaterial && cacheMaterials != null) {
			CacheEntry entry = cacheMaterials.get(matId);
			if (entry != null) {
				return new ENDFMaterial(this, matId, entry.getMat_key(), entry.getNsub(), entry.getMat());
			}
			// If not found in the cache, query the database below
		} else if (isMATMaterial && cacheCovariancesAloneMaterials != null && cacheCovariancesAloneMaterials.contains(matId)) {
			return new ENDFMaterialCovAlone(this, (MATMaterialId) matId);
		}

		PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition(null);
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition(null);
		PreparedStatementPart psCategory = buildCategoryCondition();
		PreparedStatementPart psMaterial = ENDFMaterial.buildMaterialCondition(matId);

		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT endf_materials.mat_key, nsub, mat, z, a, state \n");
		sbSql.append("FROM endf_sections INNER JOIN endf_materials ON endf_materials.mat_key=endf_sections.mat_key \n");
		sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
		sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
		sbSql.append(" AND ").append(psCategory.getSQL()).append('\n');
		sbSql.append(" AND ").append(psMaterial.getSQL());

		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (Object val : psDatatype.getValues()) {
				pst.setObject(iParam++, val);
			}
			for (Object val : psDataset.getValues()) {
				pst.setObject(iParam++, val);
			}
			for (Object val : psCategory.getValues()) {
				pst.setObject(iParam++, val);
			}
			for (Object val : psMaterial.getValues()) {
				pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			CacheEntry ce = null;
			// Only the first row is used, because this query has no GROUP BY and may return one
			// row for each section.
			if (rs.next()) {
				int i = 1;
				int mat_key = rs.getInt(i++);
				int nsub = rs.getInt(i++);
				int mat = rs.getInt(i++);
				ce = new CacheEntry(mat_key, nsub, mat);
				// For a MAT request, z, a and state are read to build the section-based id, so the
				// returned material carries that id and not the MAT id.
				if (isMATMaterial) {
					int z = rs.getInt(i++);
					String aStr = rs.getString(i++);
					int state = rs.getInt(i++);
					matId = ENDFMaterial.dbZAStateToMaterialId(z, aStr, state);
					// Found in sections, no need to look in covariances
					isMATMaterial = false;
				}
				// Records the mapping so the next request for this MAT resolves through
				// matMaterialsMap. cacheMaterials is not updated here.
				matMaterialsMap.put(MATMaterialId.of(mat), matId);
			}
			if (ce != null) {
				return new ENDFMaterial(this, matId, ce.getMat_key(), ce.getNsub(), ce.getMat());
			}
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}

		boolean tableCovariancesStoreNSUB = getDataset().getDatatype().getBase().isTableCovariancesStoreNSUB();

		// Reached only when sections had no match for a MAT request and the base or datatype
		// allows covariance-only materials.
		if (isMATMaterial && (tableCovariancesStoreNSUB || DataTypeId.INTER_NEUTRON.equals(getDataset().getDatatype().getDatatypeId()))) {
			//  check if it's in covariances-alone materials
			MATMaterialId matMatId = (MATMaterialId) matId;
			int mat = matMatId.getMAT();
			PreparedStatementPart psCategoryCov1 = buildCategoryConditionFor("mf1", "mt1", getCategoryId());
			PreparedStatementPart psCategoryCov2 = buildCategoryConditionFor("mf2", "mt2", getCategoryId());
			// The same MAT number is bound twice, once for each placeholder.
			PreparedStatementPart psMaterialCov = new PreparedStatementPart("(mat1=? OR mat2=?)", mat, mat);

			boolean exists;
			if (tableCovariancesStoreNSUB) {
				StringBuilder sbSqlCov = new StringBuilder();
				sbSqlCov.append("SELECT 1 FROM endf_covariances ");
				sbSqlCov.append("WHERE ").append(psDatatype.getSQL()).append('\n');
				sbSqlCov.append(" AND ").append(psDataset.getSQL()).append('\n');
				sbSqlCov.append(" AND (").append(psCategoryCov1.getSQL()).append(" OR ").append(psCategoryCov2.getSQL()).append(")\n");
				sbSqlCov.append(" AND ").append(psMaterialCov.getSQL()).append('\n');

				exists = safeExistQuery(sbSqlCov.toString(), psDatatype, psDataset, psCategoryCov1, psCategoryCov2, psMaterialCov);
			} else {
				StringBuilder sbSqlCov = new StringBuilder();
				sbSqlCov.append("SELECT 1 FROM endf_covariances ");
				sbSqlCov.append("WHERE ").append(psDataset.getSQL()).append('\n');
				sbSqlCov.append(" AND (").append(psCategoryCov1.getSQL()).append(" OR ").append(psCategoryCov2.getSQL()).append(")\n");
				sbSqlCov.append(" AND ").append(psMaterialCov.getSQL()).append('\n');
				exists = safeExistQuery(sbSqlCov.toString(), psDataset, psCategoryCov1, psCategoryCov2, psMaterialCov);
			}
			if (exists) {
				return new ENDFMaterialCovAlone(this, matMatId);
			}
		}

		// Also reached for non-MAT ids that matched no section row.
		throw new BaseException("No " + materialId + " in " + id);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {
		// These three categories are rejected with IllegalStateException. Only the other
		// categories get the generic matrix below.
		if (CategoryId.FISSION.equals(id) || CategoryId.DECAY.equals(id) || CategoryId.CROSS.equals(id)) {
			// unsupported
			throw new IllegalStateException("getMiniMaterialMatrix() should be overidden for category "
					+ id.toShortString());
		}

		MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ColorModeGeneric(getCategoryId()));
		// Calling getMaterialsIds may run the listing queries. Only NATURAL and ISOTOPIC ids are
		// placed on the chart, and every other type is skipped.
		for (MaterialId materialId : getMaterialsIds()) {
			switch (materialId.getType()) {
				case NATURAL:
				case ISOTOPIC:
					ChartableMaterialId chartMatId = (ChartableMaterialId) materialId;
					MiniMaterialState minimaterialState = new GenericMiniMaterialState(chartMatId);
					matrix.setMiniMaterialState(minimaterialState);
					break;
				default:
				// not used
			}
		}
		return matrix;
	}

}
