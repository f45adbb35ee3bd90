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

	protected static class CacheEntry {
		private final int mat_key;

		private final int nsub;

		private final int mat;

		public CacheEntry(int mat_key, int nsub, int mat) {
			this.mat_key = mat_key;
			this.nsub = nsub;
			this.mat = mat;
		}

		/**
		 * @return the mat_key
		 */
		public int getMat_key() {
			return mat_key;
		}

		/**
		 * @return the nsub
		 */
		public int getNsub() {
			return nsub;
		}

		/**
		 * @return the mat
		 */
		public int getMat() {
			return mat;
		}
	}

	private Map<MaterialId, CacheEntry> cacheMaterials = null;

	private Set<MATMaterialId> cacheCovariancesAloneMaterials = null;

	/**
	 * Correspondance entre les matériaux spécifiés par type Z/A/s et les matériaux
	 * spécifiés par type MAT
	 */
	private Map<MATMaterialId, MaterialId> matMaterialsMap = null;

	public ENDFCategory(ENDFDataset parent, CategoryId id) {
		super(id, parent);
		this.matMaterialsMap = new HashMap<>();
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

	PreparedStatementPart buildCategoryCondition() throws BaseException {
		return buildCategoryCondition("endf_sections.mf", "endf_sections.mt", getCategoryId());
	}

	PreparedStatementPart buildCategoryCondition(String mfColumn, String mtColumn)
			throws BaseException {
		return buildCategoryCondition(mfColumn, mtColumn, getCategoryId());
	}

	/**
	 * Builds a parenthesised SQL condition on the given MF and MT column names that keeps only the
	 * sections of one category. For example, CROSS with "mf" and "mt" gives "(mf IN (3,...) OR (mf
	 * IN (1,31) AND mt IN (...)) OR (mf IN (2,32) AND mt=151))". Column names are pasted in as
	 * given, and the part has no bind values. Any other CategoryId throws.
	 */
	static PreparedStatementPart buildCategoryCondition(String mfColumn, String mtColumn, CategoryId categoryId)
			throws BaseException {
		StringBuilder sbSql = new StringBuilder();

		sbSql.append('(');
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
			// DECAY and FISSION both use MF 8 but are told apart by MT.
			sbSql.append('(').append(mfColumn).append("=8 AND ").append(mtColumn).append("=457)");
		} else if (categoryId.equals(CategoryId.FISSION)) {
			sbSql.append('(').append(mfColumn).append("=8 AND ").append(mtColumn).append(" IN (454,459))");
		} else {
			throw new BaseException("Unexpected CategoryId : " + categoryId);
		}

		sbSql.append(')');

		return new PreparedStatementPart(sbSql.toString());
	}

	@Override
	public Set<MaterialId> getMaterialsIds() throws BaseException {
		return getMaterialListCommon();
	}

	/**
	 * Both caches are filled lazily on the first call, and the method is synchronized so two
	 * callers cannot fill them at once. The result is a fresh TreeSet on each call, so callers can
	 * change it without touching the caches. If a query throws, the cache it was filling is
	 * dropped, and it is reloaded on a later call.
	 */
	protected synchronized Set<MaterialId> getMaterialListCommon() throws BaseException {
		if (this.cacheMaterials == null) {

			this.cacheMaterials = new HashMap<>();

			/*
			 * Préparation de la requête SQL suivant ce qui est demandé
			 */
			PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition(null);
			PreparedStatementPart psDataset = getDataset().buildDatasetCondition(null);
			PreparedStatementPart psCategory = buildCategoryCondition();

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT nsub, mat, z, a, state, endf_materials.mat_key \n");
			sbSql.append("FROM endf_materials INNER JOIN endf_sections ON endf_materials.mat_key=endf_sections.mat_key \n");
			sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
			sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
			sbSql.append(" AND ").append(psCategory.getSQL()).append('\n');
			// GROUP BY removes the duplicate rows produced by a material having many matching
			// sections.
			sbSql.append("GROUP BY nsub, mat, z, a, state, endf_materials.mat_key");

			/*
			 * Exécution de la requête
			 */
			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {
				conn = this.connection.takeConnection();

				pst = conn.prepareStatement(sbSql.toString());
				int iParam = 1;
				for (Object val : psDatatype.getValues())
					pst.setObject(iParam++, val);
				for (Object val : psDataset.getValues())
					pst.setObject(iParam++, val);
				for (Object val : psCategory.getValues())
					pst.setObject(iParam++, val);

				rs = pst.executeQuery();
				while (rs.next()) {
					int nsub = rs.getInt(1);
					int mat = rs.getInt(2);
					int z = rs.getInt(3);
					String aStr = rs.getString(4);
					int state = rs.getInt(5);
					int mat_key = rs.getInt(6);

					MaterialId materialId = ENDFMaterial.dbZAStateToMaterialId(z, aStr, state);

					// A material id that appears in several rows keeps only the last CacheEntry
					// read.
					this.cacheMaterials.put(materialId, new CacheEntry(mat_key, nsub, mat));

					// Mémorisation de la correspondance entre matériau spécifié par MAT et par Z/A/s
					this.matMaterialsMap.put(new MATMaterialId(mat), materialId);
				}

			} catch (SQLException e) {
				this.cacheMaterials = null;
				throw new ENDFBaseException(e);
			} finally {
				closeSQL(this.connection, conn, pst, rs);
			}

		}

		// This check is separate from the cacheMaterials check above. If the covariance query
		// failed on an earlier call, only this part is tried again.
		if (this.cacheCovariancesAloneMaterials == null) {
			boolean tableCovariancesStoreNSUB = getDataset().getDatatype().getBase().isTableCovariancesStoreNSUB();
			this.cacheCovariancesAloneMaterials = new HashSet<>();

			// Covariance-only materials are looked up only when the covariance table stores NSUB
			// or the datatype is INTER_NEUTRON. Otherwise the set stays empty and the list holds
			// only materials found in endf_materials.
			if (tableCovariancesStoreNSUB || DataTypeId.INTER_NEUTRON.equals(getDataset().getDatatype().getDatatypeId())) {

				/*
				 * Préparation de la requête SQL suivant ce qui est demandé
				 */
				PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition(null);
				PreparedStatementPart psDataset = getDataset().buildDatasetCondition(null);
				PreparedStatementPart psCategory1 = buildCategoryCondition("mf1", "mt1");
				PreparedStatementPart psCategory2 = buildCategoryCondition("mf2", "mt2");

				StringBuilder sbSql = new StringBuilder();
				// Without NSUB in the covariance table, the datatype condition is left out. Rows
				// are then filtered only by dataset, category and material.
				if (tableCovariancesStoreNSUB) {
					sbSql.append("SELECT mat1, mat2 \n");
					sbSql.append("FROM endf_covariances \n");
					sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
					sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
					// A covariance row links two sections, (mf1, mt1) and (mf2, mt2). It counts
					// for this category if either side matches.
					sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(") \n");
					sbSql.append("GROUP BY mat1, mat2");
				} else {
					sbSql.append("SELECT mat1, mat2 \n");
					sbSql.append("FROM endf_covariances \n");
					sbSql.append("WHERE ").append(psDataset.getSQL()).append('\n');
					sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(") \n");
					sbSql.append("GROUP BY mat1, mat2");
				}

				/*
				 * Exécution de la requête
				 */
				Connection conn = null;
				PreparedStatement pst = null;
				ResultSet rs = null;
				try {
					conn = this.connection.takeConnection();

					pst = conn.prepareStatement(sbSql.toString());
					int iParam = 1;
					// The bind order must follow the placeholder order of the SQL built above. The
					// datatype condition is only in the NSUB variant of the query, so its values
					// are bound only in that case.
					if (tableCovariancesStoreNSUB) {
						for (Object val : psDatatype.getValues())
							pst.setObject(iParam++, val);
					}
					for (Object val : psDataset.getValues())
						pst.setObject(iParam++, val);
					for (Object val : psCategory1.getValues())
						pst.setObject(iParam++, val);
					for (Object val : psCategory2.getValues())
						pst.setObject(iParam++, val);

					rs = pst.executeQuery();
					while (rs.next()) {
						MATMaterialId mat1 = new MATMaterialId(rs.getInt(1));
						MATMaterialId mat2 = new MATMaterialId(rs.getInt(2));

						// Only MAT numbers with no Z/A/s entry in matMaterialsMap are kept here.
						// This relies on the first query having filled matMaterialsMap before this
						// block runs, so the two query blocks must keep their order.
						if (!this.matMaterialsMap.containsKey(mat1))
							this.cacheCovariancesAloneMaterials.add(mat1);
						if (!this.matMaterialsMap.containsKey(mat2))
							this.cacheCovariancesAloneMaterials.add(mat2);
					}

				} catch (SQLException e) {
					this.cacheCovariancesAloneMaterials = null;
					throw new ENDFBaseException(e);
				} finally {
					closeSQL(this.connection, conn, pst, rs);
				}

			}

		}

		/*
		 * Construction de la liste résultante à partir des différents cache
		 */
		Set<MaterialId> result = new TreeSet<>();

		result.addAll(this.cacheMaterials.keySet());

		result.addAll(this.cacheCovariancesAloneMaterials);

		return result;
	}

	@Override
	public boolean isMaterialPresent(MaterialId materialId) throws BaseException {
		/*
		 * Tentative de trouver le matériau à partir de la table "endf_materials",
		 * c'est-à-dire dans les fichiers pleines neutronique
		 */
		boolean exists = isMaterialPresentENDF(materialId);

		if (!exists) {

			/*
			 * Tentative de trouver le matériau à partir de la table "endf_covariances",
			 * c'est-à-dire dans les fichiers de covariance uniquement
			 */
			exists = isMaterialPresentCov(materialId);

		}

		return exists;
	}

	/**
	 * Vérifie si le matériau spécifié est présent dans les fichiers pleines
	 * neutronique
	 */
	private boolean isMaterialPresentENDF(MaterialId materialId) throws BaseException {
		PreparedStatementPart psDatatype = this.getDataset().getDatatype().buildDatatypeCondition("m");
		PreparedStatementPart psDataset = this.getDataset().buildDatasetCondition("m");
		PreparedStatementPart psCategory = buildCategoryCondition("s.mf", "s.mt");
		PreparedStatementPart psMaterial = ENDFMaterial.buildMaterialCondition(materialId);

		/*
		 * Préparation de la requête SQL
		 */
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT 1 FROM endf_sections s INNER JOIN endf_materials m ON m.mat_key=s.mat_key ");
		sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
		sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
		sbSql.append(" AND ").append(psCategory.getSQL()).append('\n');
		sbSql.append(" AND ").append(psMaterial.getSQL());

		return this.safeExistQuery(sbSql.toString(), psDatatype, psDataset, psCategory, psMaterial);
	}

	/**
	 * Vérifie si le matériau spécifié est présent dans les fichiers de covariance
	 */
	private boolean isMaterialPresentCov(MaterialId materialId) throws BaseException {
		boolean tableCovariancesStoreNSUB = getDataset().getDatatype().getBase().isTableCovariancesStoreNSUB();
		if (!tableCovariancesStoreNSUB && !DataTypeId.INTER_NEUTRON.equals(getDataset().getDatatype().getDatatypeId()))
			return false;

		/*
		 * Vérification du type d'identifiant matériau : seul l'identifiant MAT est
		 * présent dans les covariances !
		 */
		if (materialId.getType() != MaterialId.ENDF_MAT)
			return false;
		MATMaterialId matMaterialId = (MATMaterialId) materialId;

		/*
		 * Préparation de la requête SQL suivant ce qui est demandé
		 */
		PreparedStatementPart psDatatype = getDataset().getDatatype().buildDatatypeCondition(null);
		PreparedStatementPart psDataset = getDataset().buildDatasetCondition(null);
		PreparedStatementPart psCategory1 = buildCategoryCondition("mf1", "mt1", getCategoryId());
		PreparedStatementPart psCategory2 = buildCategoryCondition("mf2", "mt2", getCategoryId());
		// The bind values are passed to safeExistQuery in the same order as their conditions
		// appear in the SQL.
		PreparedStatementPart psMaterial1 = new PreparedStatementPart("mat1=?", matMaterialId.getMAT());
		PreparedStatementPart psMaterial2 = new PreparedStatementPart("mat2=?", matMaterialId.getMAT());

		if (tableCovariancesStoreNSUB) {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT 1 FROM endf_covariances ");
			sbSql.append("WHERE ").append(psDatatype.getSQL()).append('\n');
			sbSql.append(" AND ").append(psDataset.getSQL()).append('\n');
			sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(")\n");
			sbSql.append(" AND (").append(psMaterial1.getSQL()).append(" OR ").append(psMaterial2.getSQL()).append(')');
			return this.safeExistQuery(sbSql.toString(), psDatatype, psDataset, psCategory1, psCategory2, psMaterial1, psMaterial2);
		} else {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT 1 FROM endf_covariances ");
			sbSql.append("WHERE ").append(psDataset.getSQL()).append('\n');
			sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ").append(psCategory2.getSQL()).append(")\n");
			sbSql.append(" AND (").append(psMaterial1.getSQL()).append(" OR ").append(psMaterial2.getSQL()).append(')');
			return this.safeExistQuery(sbSql.toString(), psDataset, psCategory1, psCategory2, psMaterial1, psMaterial2);
		}
	}

	@Override
	public synchronized Material getMaterial(MaterialId materialId) throws BaseException {
		MaterialId matId = materialId;
		boolean isMATMaterial = false;

		/*
		 * Tentative de convertir l'identifiant du matériau s'il s'agit d'un identifiant
		 * MAT
		 */
		if (materialId.getType() == MaterialId.ENDF_MAT) {
			matId = this.matMaterialsMap.get(materialId);
			if (matId == null) {
				isMATMaterial = true;
				matId = materialId;
			}
		}

		/*
		 * Utilisation du cache quand cela est possible
		 */
		if (!isMATMaterial && this.cacheMaterials != null) {
			/*
			 * Vérification dans le cache de matériau
			 */
			CacheEntry entry = this.cacheMaterials.get(matId);
			if (entry != null)
				return new ENDFMaterial(this, matId, entry.getMat_key(), entry.getNsub(), entry.getMat());
		} else if (isMATMaterial && this.cacheCovariancesAloneMaterials != null
				&& this.cacheCovariancesAloneMaterials.contains(matId)) {
			/*
			 * Vérification dans le cache de matériau des matériaux spécifiés en covariance
			 * uniquement
			 */
			return new ENDFMaterialCovAlone(this, (MATMaterialId) matId);
		}

		/*
		 * Cache de matériau non utilisé ou matériau non présent dans le cache
		 */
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

		/*
		 * Exécution de la requête pour vérifier si on trouve le matériau parmi les
		 * matériaux de neutronique
		 */
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = this.connection.takeConnection();

			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (Object val : psDatatype.getValues())
				pst.setObject(iParam++, val);
			for (Object val : psDataset.getValues())
				pst.setObject(iParam++, val);
			for (Object val : psCategory.getValues())
				pst.setObject(iParam++, val);
			for (Object val : psMaterial.getValues())
				pst.setObject(iParam++, val);

			rs = pst.executeQuery();
			CacheEntry ce = null;
			// Only the first row is used. When the lookup was by MAT, the row's Z/A/s replaces
			// matId, so the returned material is always keyed by Z/A/s.
			if (rs.next()) {
				int i = 1;
				int mat_key = rs.getInt(i++);
				int nsub = rs.getInt(i++);
				int mat = rs.getInt(i++);
				ce = new CacheEntry(mat_key, nsub, mat);

				/*
				 * Si le matériau spécifié au moyen de son MAT, le convertir en type Z/A/s
				 */
				if (isMATMaterial) {
					// The column index keeps counting from 4 here. This depends on the SELECT
					// listing z, a and state right after mat_key, nsub and mat.
					int z = rs.getInt(i++);
					String aStr = rs.getString(i++);
					int state = rs.getInt(i++);

					matId = ENDFMaterial.dbZAStateToMaterialId(z, aStr, state);

					isMATMaterial = false;
				}

				/*
				 * Mémorisation de la correspondance entre matériau spécifié par MAT et par
				 * Z/A/s
				 */
				this.matMaterialsMap.put(new MATMaterialId(mat), matId);
			}

			if (ce != null)
				return new ENDFMaterial(this, matId, ce.getMat_key(), ce.getNsub(), ce.getMat());

		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(this.connection, conn, pst, rs);
		}

		/*
		 * Si le matériau n'a pas été trouvé, essayer de le chercher aussi dans les
		 * matériaux des fichiers de covariance
		 */
		boolean tableCovariancesStoreNSUB = getDataset().getDatatype().getBase().isTableCovariancesStoreNSUB();
		// The covariance fallback applies only to a MAT id that found no full neutron data. A
		// Z/A/s id that is not found goes straight to the exception.
		if (isMATMaterial
				&& (tableCovariancesStoreNSUB || DataTypeId.INTER_NEUTRON.equals(getDataset().getDatatype().getDatatypeId()))) {
			MATMaterialId matMatId = (MATMaterialId) matId;

			/*
			 * Extraire le MAT du matériau
			 */
			int mat = matMatId.getMAT();

			/*
			 * Préparation de la requête SQL suivant ce qui est demandé par ailleurs, par
			 * référence à la méthode isMaterialPresentCov()
			 */
			PreparedStatementPart psCategoryCov1 = buildCategoryCondition("mf1", "mt1", getCategoryId());
			PreparedStatementPart psCategoryCov2 = buildCategoryCondition("mf2", "mt2", getCategoryId());
			// The same MAT value is bound twice, once for each placeholder.
			PreparedStatementPart psMaterialCov = new PreparedStatementPart("(mat1=? OR mat2=?)", mat, mat);

			/*
			 * Exécution de la requête pour vérifier si on trouve le matériau parmi les fichiers
			 * de covariance
			 */
			boolean exists;
			if (tableCovariancesStoreNSUB) {
				StringBuilder sbSqlCov = new StringBuilder();
				sbSqlCov.append("SELECT 1 FROM endf_covariances ");
				sbSqlCov.append("WHERE ").append(psDatatype.getSQL()).append('\n');
				sbSqlCov.append(" AND ").append(psDataset.getSQL()).append('\n');
				sbSqlCov.append(" AND (").append(psCategoryCov1.getSQL()).append(" OR ").append(psCategoryCov2.getSQL())
						.append(")\n");
				sbSqlCov.append(" AND ").append(psMaterialCov.getSQL()).append('\n');
				exists = this.safeExistQuery(sbSqlCov.toString(), psDatatype, psDataset, psCategoryCov1, psCategoryCov2,
						psMaterialCov);
			} else {
				StringBuilder sbSqlCov = new StringBuilder();
				sbSqlCov.append("SELECT 1 FROM endf_covariances ");
				sbSqlCov.append("WHERE ").append(psDataset.getSQL()).append('\n');
				sbSqlCov.append(" AND (").append(psCategoryCov1.getSQL()).append(" OR ").append(psCategoryCov2.getSQL())
						.append(")\n");
				sbSqlCov.append(" AND ").append(psMaterialCov.getSQL()).append('\n');
				exists = this.safeExistQuery(sbSqlCov.toString(), psDataset, psCategoryCov1, psCategoryCov2, psMaterialCov);
			}

			/*
			 * Si le matériau a été trouvé, l'extraire des fichiers de covariance
			 */
			if (exists)
				return new ENDFMaterialCovAlone(this, matMatId);
		}

		throw new BaseException("No " + materialId + " in " + id);
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {

		// These three categories must provide their own matrix, so reaching this base version for
		// them is treated as a programming error.
		if (CategoryId.FISSION.equals(this.id) || CategoryId.DECAY.equals(this.id) || CategoryId.CROSS.equals(this.id))
			throw new IllegalStateException(
					"getMiniMaterialMatrix() should be overidden for category " + this.id.toShortString());

		final MiniMaterialMatrix matrix = new MiniMaterialMatrix(new ColorModeGeneric(getCategoryId()));

		for (final MaterialId materialId : getMaterialsIds()) {

			// Only identifiers of type 1 and 2 are chartable. Other types, such as covariance-only
			// MAT ids, are left out of the matrix.
			switch (materialId.getType()) {

			case MaterialId.NATURAL:
			case MaterialId.ISOTOPIC:
				final ChartableMaterialId chartMatId = (ChartableMaterialId) materialId;
				final MiniMaterialState minimaterialState = new GenericMiniMaterialState(chartMatId);
				matrix.setMiniMaterialState(minimaterialState);
				break;

			default:

				break;
			}
		}

		return matrix;
	}
}
