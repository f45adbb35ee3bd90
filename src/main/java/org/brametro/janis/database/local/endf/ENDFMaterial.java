/*
 * Represents one material of an ENDF category in a local SQL database, keyed by its mat_key row
 * together with its nsub and MAT numbers. It lists and builds the material's data blocks by
 * querying endf_sections, endf_covariances joined to endf_materials, and endf_inter. Each method
 * reads from the base whether covariance rows carry their own nsub; when they don't, covariances
 * are considered only for materials with nsub 10. Every query takes a connection from connection
 * and hands it back through closeSQL in a finally block, so a failing statement still releases it.
 * The static helpers convert between the z, a and state columns and material ids.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.database.local.endf.ENDFDatablock.DatabaseCovariance;
import org.brametro.janis.database.local.endf.ENDFDatablock.DatabaseSection;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

public class ENDFMaterial extends LocalDatabaseLevel implements Material {
	private static final Logger logger = Logger
			.getLogger(ENDFMaterial.class);
	/**
	 * Row key of the material in endf_materials; every query in this class filters on it, directly
	 * or through the joined m.mat_key.
	 */
	private final int mat_key;
	/**
	 * Sublibrary number, copied into each DatabaseSection; when covariances lack an nsub column it
	 * decides whether covariances apply at all (only for 10).
	 */
	private final int nsub;
	/**
	 * ENDF MAT number, copied into each DatabaseSection built from endf_sections.
	 */
	private final int mat;

	public ENDFMaterial(ENDFCategory parent, MaterialId materialId,
			int mat_key, int nsub, int mat) {
		super(materialId, parent);
		this.mat_key = mat_key;
		this.nsub = nsub;
		this.mat = mat;
	}

	@Override
	public MaterialId getMaterialId() {
		return (MaterialId) id;
	}

	private ENDFCategory getCategory() {
		return (ENDFCategory) parent;
	}

	/** Convert the database z, a and state columns to a material id.
	 * An "a" of "0" denotes a natural element, a non-numeric "a" a compound code.
	 */
	public static ChartableMaterialId dbZAStateToMaterialId(int z, String aStr, int state) {
		// Example: z=26, aStr="56", state=0 gives IsotopeMaterialId(26, 30, 0), since a - z is
		// passed. Any string that Integer.parseInt rejects, null included, becomes the compound
		// code as it stands.
		if ("0".equals(aStr)) {
			return new NaturalMaterialId(z);
		} else {
			try {
				int a = Integer.parseInt(aStr);
				return new IsotopeMaterialId(z, a - z, state);
			} catch (NumberFormatException e) {
				return new CompoundMaterialId(z, aStr);
			}
		}
	}

	/**
	 * Returns an SQL fragment with placeholders plus its values in bind order. The a column is
	 * textual, so an isotope's a is bound as a string; natural elements match the text '0'.
	 */
	static PreparedStatementPart buildMaterialCondition(
			MaterialId materialId) throws ENDFBaseException {
		switch (materialId.getType()) {
		case MaterialId.NATURAL: {
			NaturalMaterialId natId = (NaturalMaterialId) materialId;
			return new PreparedStatementPart("(z=? AND a='0')", natId
					.getZ());
		}
		case MaterialId.ENDF_MAT: {
			MATMaterialId matId = (MATMaterialId) materialId;
			return new PreparedStatementPart("mat=?", matId.getMAT());
		}
		case MaterialId.ISOTOPIC: {
			IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
			return new PreparedStatementPart("(z=? AND a=? AND state=?)",
					isoId.getZ(), Integer.toString(isoId.getA()), isoId
							.getState());
		}
		case MaterialId.COMPOUND: {
			CompoundMaterialId compId = (CompoundMaterialId) materialId;
			return new PreparedStatementPart("(z=? AND a=?)", compId.getZ(),
					compId.getCompoundCode());
		}
		}
		// Reached for any id type the switch doesn't handle, since each handled case returns.
		throw new ENDFBaseException("Unexpected MaterialId : "
				+ materialId);
	}

	/**
	 * Throws BaseException rather than returning an empty block when nothing is found. For general
	 * information in the CROSS category, integral data from endf_inter also counts, and it is
	 * appended after the sections and covariances.
	 */
	@Override
	public DataBlock getDatablock(DataBlockId blockId) throws BaseException {
		if (blockId.equals(MaterialDatablockId.GENERAL_INFORMATION)
				&& getCategory().getCategoryId().equals(
						CategoryId.CROSS)) {
			List<DatabaseSection> datablockEndf = getDatablockSections(blockId);
			List<DatabaseCovariance> datablockCovs = getDatablockCovariances(blockId);
			// Queried once so the same answer drives both the emptiness test and the addData step.
			boolean integralDataPresent = isIntegralDataPresent();
			if (datablockEndf.isEmpty() && datablockCovs.isEmpty()
					&& !integralDataPresent)
				throw new BaseException("No " + blockId + " in " + id);
			ENDFDatablock result = new ENDFDatablock(blockId, this,
					datablockEndf, datablockCovs);
			if (integralDataPresent) {
				result.addData(ENDFMaterialIntegralData
						.buildMaterialIntegralData(this));
			}
			return result;
		} else {
			List<DatabaseSection> datablockEndf = getDatablockSections(blockId);
			List<DatabaseCovariance> datablockCovs = getDatablockCovariances(blockId);
			if (datablockEndf.isEmpty() && datablockCovs.isEmpty())
				throw new BaseException("No " + blockId + " in " + id);
			return new ENDFDatablock(blockId, this,
					datablockEndf, datablockCovs);
		}
	}

	/**
	 * Returns one DatabaseSection per matching endf_sections row, tagged with this material's nsub
	 * and MAT.
	 */
	private List<DatabaseSection> getDatablockSections(DataBlockId id)
			throws BaseException {
		PreparedStatementPart psDatablock = ENDFDatablock
				.buildDatablockCondition("mf", "mt", getCategory()
						.getCategoryId(), id, true);

		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT sec_key, mf, mt FROM endf_sections \n");
		sbSql.append("WHERE mat_key=? \n");
		sbSql.append(" AND ").append(psDatablock.getSQL());

		List<DatabaseSection> result = new ArrayList<DatabaseSection>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			// mat_key takes the first placeholder because "mat_key=?" precedes the datablock
			// fragment in the SQL; the fragment's values follow in their own order.
			pst.setInt(iParam++, mat_key);
			for (Object val : psDatablock.getValues()) {
				pst.setObject(iParam++, val);
			}
			rs = pst.executeQuery();
			while (rs.next()) {
				int sec_key = rs.getInt(1);
				int mf = rs.getInt(2);
				int mt = rs.getInt(3);

				result.add(new DatabaseSection(sec_key, nsub, mat, mf, mt));
			}
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns covariance rows in which this material is on either side (mat1 or mat2). Without an
	 * nsub column and with nsub other than 10, it returns an empty list without querying. General
	 * information keeps only group-content rows matching the category; any other block keeps
	 * non-group rows whose block matches on either side.
	 */
	private List<DatabaseCovariance> getDatablockCovariances(
			DataBlockId blockId) throws BaseException {
		boolean tableCovariancesStoreNSUB = getCategory().getDataset()
				.getDatatype().getBase().isTableCovariancesStoreNSUB();
		if (!tableCovariancesStoreNSUB && this.nsub != 10)
			return Collections.emptyList();

		CategoryId categoryId = getCategory().getCategoryId();

		PreparedStatementPart psCategory1 = null;
		PreparedStatementPart psCategory2 = null;
		PreparedStatementPart psDatablock1 = null;
		PreparedStatementPart psDatablock2 = null;
		StringBuilder sbSql = new StringBuilder();
		if (tableCovariancesStoreNSUB) {
			sbSql.append("SELECT cov_key, c.nsub, format, content, mat1, mf1, mt1, mat2, mf2, mt2 \n");
			sbSql.append("FROM endf_covariances c \n");
			sbSql.append("  INNER JOIN endf_materials m ON (m.mat = c.mat1 OR m.mat = c.mat2) AND c.nsub = m.nsub AND c.lib_key = m.lib_key \n");
		} else {
			sbSql.append("SELECT cov_key, format, content, mat1, mf1, mt1, mat2, mf2, mt2 \n");
			sbSql.append("FROM endf_covariances c \n");
			sbSql.append("  INNER JOIN endf_materials m ON (m.mat = c.mat1 OR m.mat = c.mat2) AND m.nsub=10 AND c.lib_key = m.lib_key \n");
		}
		sbSql.append("WHERE \n");
		sbSql.append("  m.mat_key = ? \n");

		if (MaterialDatablockId.GENERAL_INFORMATION.equals(blockId)) {
			psCategory1 = getCategory().buildCategoryCondition("c.mf1",
					"c.mt1");
			psCategory2 = getCategory().buildCategoryCondition("c.mf2",
					"c.mt2");

			// The content code is written into the SQL text, not bound, so it adds no placeholder
			// to the bind order below.
			sbSql.append("  AND content = ").append(
					ENDFSchema.COVARIANCES_CONTENT_GROUPS).append(
					" \n");

			sbSql.append("  AND (").append(psCategory1.getSQL()).append(" OR ")
					.append(psCategory2.getSQL()).append(')');
		} else {
			psDatablock1 = ENDFDatablock.buildDatablockCondition("mf1", "mt1",
					categoryId, blockId, false);
			psDatablock2 = ENDFDatablock.buildDatablockCondition("mf2", "mt2",
					categoryId, blockId, false);
			sbSql.append("  AND content <> ").append(
					ENDFSchema.COVARIANCES_CONTENT_GROUPS).append(
					" \n");

			sbSql.append("  AND (").append(psDatablock1.getSQL()).append(" OR ")
					.append(psDatablock2.getSQL()).append(')');
		}

		List<DatabaseCovariance> result = new ArrayList<DatabaseCovariance>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			pst.setInt(iParam++, mat_key);
			// Repeats the test used to build the SQL, because only the parts of that branch were
			// created; the other pair is still null.
			if (MaterialDatablockId.GENERAL_INFORMATION.equals(blockId)) {
				for (Object val : psCategory1.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psCategory2.getValues()) {
					pst.setObject(iParam++, val);
				}
			} else {
				for (Object val : psDatablock1.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psDatablock2.getValues()) {
					pst.setObject(iParam++, val);
				}
			}
			rs = pst.executeQuery();
			while (rs.next()) {
				int i = 1;
				int cov_key = rs.getInt(i++);
				// Without the nsub column every later column shifts left by one, which the running
				// index i absorbs; nsub then defaults to 10, matching the join's m.nsub=10.
				int nsub = tableCovariancesStoreNSUB ? rs.getInt(i++) : 10;
				CovariancesFormat format = CovariancesFormat
						.valueOfDb(rs.getInt(i++));
				int content = rs.getInt(i++);
				int mat1 = rs.getInt(i++);
				int mf1 = rs.getInt(i++);
				int mt1 = rs.getInt(i++);
				int mat2 = rs.getInt(i++);
				int mf2 = rs.getInt(i++);
				int mt2 = rs.getInt(i++);

				result.add(new DatabaseCovariance(cov_key, nsub, format,
						content, mat1, mf1, mt1, mat2, mf2, mt2));
			}
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * The TreeSet keeps ids sorted and collapses the same block found by several queries. Sections
	 * are listed first; general information is then added for integral data or, when covariances
	 * apply, for group covariances, and the contains checks skip those existence queries once it
	 * is already present.
	 */
	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		boolean tableCovariancesStoreNSUB = getCategory().getDataset()
				.getDatatype().getBase().isTableCovariancesStoreNSUB();
		SortedSet<DataBlockId> result = new TreeSet<DataBlockId>();

		getDatablocksIdsImplENDF(result);

		// Add GENERAL_INFORMATION if present
		if (!result.contains(MaterialDatablockId.GENERAL_INFORMATION)) {
			if (isIntegralDataPresent()) {
				result.add(MaterialDatablockId.GENERAL_INFORMATION);
			}
		}

		if (tableCovariancesStoreNSUB || nsub == 10) {
			// Add GENERAL_INFORMATION if present
			if (!result.contains(MaterialDatablockId.GENERAL_INFORMATION)) {
				if (isCovariancesGroupsPresent()) {
					result.add(MaterialDatablockId.GENERAL_INFORMATION);
				}
			}

			getDatablocksIdsImplCovariances(result);
		}

		return result;
	}

	/**
	 * One placeholder, so mat_key is bound once.
	 */
	private void getDatablocksIdsImplENDF(SortedSet<DataBlockId> set)
			throws BaseException {
		String sql = "SELECT mf, mt FROM endf_sections WHERE mat_key=?";
		getDatablocksIdsImpl(set, sql, 1);
	}

	/**
	 * Block ids from both sides of non-group covariances; UNION ALL joins the two sides (the set
	 * drops the repeats; Mckoi has no UNION), and mat_key is bound twice, once per side.
	 */
	private void getDatablocksIdsImplCovariances(SortedSet<DataBlockId> set)
			throws BaseException {
		boolean tableCovariancesStoreNSUB = getCategory().getDataset()
				.getDatatype().getBase().isTableCovariancesStoreNSUB();
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT mf1, mt1 \n");
		sbSql.append("FROM endf_covariances c \n");
		if (tableCovariancesStoreNSUB) {
			sbSql.append("  INNER JOIN endf_materials m ON c.mat1 = m.mat AND c.nsub = m.nsub AND c.lib_key = m.lib_key \n");
		} else {
			sbSql.append("  INNER JOIN endf_materials m ON c.mat1 = m.mat AND m.nsub = 10 AND c.lib_key = m.lib_key \n");
		}
		sbSql.append("WHERE \n");
		sbSql.append("  m.mat_key = ? \n");
		sbSql.append("  AND c.content <> "
				+ ENDFSchema.COVARIANCES_CONTENT_GROUPS + "\n");
		sbSql.append("UNION ALL \n");
		sbSql.append("SELECT mf2, mt2 \n");
		sbSql.append("FROM endf_covariances c \n");
		if (tableCovariancesStoreNSUB) {
			sbSql.append("  INNER JOIN endf_materials m ON c.mat2 = m.mat AND c.nsub = m.nsub AND c.lib_key = m.lib_key \n");
		} else {
			sbSql.append("  INNER JOIN endf_materials m ON c.mat2 = m.mat AND m.nsub = 10 AND c.lib_key = m.lib_key \n");
		}
		sbSql.append("WHERE \n");
		sbSql.append("  m.mat_key = ? \n");
		sbSql.append("  AND c.content <> "
				+ ENDFSchema.COVARIANCES_CONTENT_GROUPS + "\n");
		getDatablocksIdsImpl(set, sbSql.toString(), 2);
	}

	/**
	 * Binds mat_key to placeholders 1..nbMatKeyBindings, so the SQL must contain exactly that
	 * many, all for mat_key. Each (mf, mt) row may convert to several category and block pairs;
	 * only those of this material's category are kept.
	 */
	private void getDatablocksIdsImpl(SortedSet<DataBlockId> set, String sql,
			int nbMatKeyBindings) throws BaseException {
		CategoryId categoryId = getCategory().getCategoryId();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sql);
			for (int i = 1; i <= nbMatKeyBindings; ++i)
				pst.setInt(i, mat_key);
			rs = pst.executeQuery();
			while (rs.next()) {
				int mf = rs.getInt(1);
				int mt = rs.getInt(2);
				try {
					ENDF_DatabaseIdConverter.CategoryIdDatablockId[] converted = ENDF_DatabaseIdConverter
							.MfMt2CategoryIdDatablockId(mf, mt, true);
					for (int i = 0; i < converted.length; ++i) {
						if (categoryId.equals(converted[i].getCategoryId())) {
							set.add(converted[i].getDatablockId());
						}
					}
				} catch (ENDF_Exception e) {
					// An unconvertible pair is logged and skipped so the rest of the listing still
					// completes.
					logger.debug("Cannot convert (MF=" + mf + ",MT=" + mt + ")");
				}
			}
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Checks sources in turn and returns at the first hit: sections, then integral data and group
	 * covariances for general information, then non-group covariances for ENDF ids.
	 */
	@Override
	public boolean isDatablockPresent(DataBlockId datablockId)
			throws BaseException {
		// Only ENDF ids and these four material blocks are looked up in endf_sections (general
		// information is MF1/MT451, as getDatablocksIds lists it).
		if (datablockId.getType() == DataBlockId.Type.ENDF
				|| MaterialDatablockId.GENERAL_INFORMATION.equals(datablockId)
				|| MaterialDatablockId.DECAY.equals(datablockId)
				|| MaterialDatablockId.FISSION_YIELDS.equals(datablockId)
				|| MaterialDatablockId.RESONANCES.equals(datablockId)) {
			PreparedStatementPart psMaterial = new PreparedStatementPart(
					"mat_key=?", mat_key);
			PreparedStatementPart psDatablock = ENDFDatablock
					.buildDatablockCondition("mf", "mt", getCategory()
							.getCategoryId(), datablockId, true);
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT 1 FROM endf_sections WHERE ");
			sbSql.append(psMaterial.getSQL());
			sbSql.append(" AND ").append(psDatablock.getSQL());
			// The parts are passed in the same order as their fragments appear in the SQL text.
			if (safeExistQuery(sbSql.toString(), psMaterial, psDatablock))
				return true;
		}

		boolean tableCovariancesStoreNSUB = getCategory().getDataset()
				.getDatatype().getBase().isTableCovariancesStoreNSUB();
		if (MaterialDatablockId.GENERAL_INFORMATION.equals(datablockId)) {
			if (isIntegralDataPresent())
				return true;
			// As in getDatablocksIds, the groups of the covariances also make general information
			// (without an nsub column, only for nsub 10).
			if ((tableCovariancesStoreNSUB || nsub == 10) && isCovariancesGroupsPresent())
				return true;
		}

		// Only ENDF-type ids are checked against non-group covariances; other material blocks
		// never come from covariances here.
		if (datablockId.getType() == DataBlockId.Type.ENDF
				&& (tableCovariancesStoreNSUB || nsub == 10)) {
			if (isCovariancesDataPresent(datablockId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when endf_inter has at least one row for this material.
	 */
	private boolean isIntegralDataPresent() throws BaseException {
		PreparedStatementPart psMaterial = new PreparedStatementPart(
				"mat_key=?", mat_key);
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT 1 FROM endf_inter WHERE ").append(
				psMaterial.getSQL());
		return safeExistQuery(sbSql.toString(), psMaterial);
	}

	/**
	 * The material may sit on either side (mat1 or mat2), and the category condition is accepted
	 * on either side independently of which side holds the material.
	 */
	private boolean isCovariancesGroupsPresent() throws BaseException {
		boolean tableCovariancesStoreNSUB = getCategory().getDataset()
				.getDatatype().getBase().isTableCovariancesStoreNSUB();
		PreparedStatementPart psMaterial = new PreparedStatementPart(
				"mat_key=?", mat_key);
		PreparedStatementPart psCategory1 = getCategory()
				.buildCategoryCondition("c.mf1", "c.mt1");
		PreparedStatementPart psCategory2 = getCategory()
				.buildCategoryCondition("c.mf2", "c.mt2");
		StringBuilder sbSql = new StringBuilder();
		if (tableCovariancesStoreNSUB) {
			sbSql
					.append("SELECT 1 FROM endf_covariances c INNER JOIN endf_materials m ON m.nsub=c.nsub AND m.lib_key=c.lib_key ");
		} else {
			sbSql
					.append("SELECT 1 FROM endf_covariances c INNER JOIN endf_materials m ON m.nsub=10 AND m.lib_key=c.lib_key ");
		}
		sbSql.append("WHERE ").append(psMaterial.getSQL());
		sbSql.append(" AND (m.mat=c.mat1 OR m.mat=c.mat2)");
		sbSql.append(" AND c.content=").append(
				ENDFSchema.COVARIANCES_CONTENT_GROUPS);
		sbSql.append(" AND (").append(psCategory1.getSQL()).append(" OR ")
				.append(psCategory2.getSQL()).append(')');
		return safeExistQuery(sbSql.toString(), psMaterial, psCategory1,
				psCategory2);
	}

	/**
	 * Uses two queries instead of one OR, so the block condition on side 1 applies only when this
	 * material is mat1, and side 2 only when it is mat2; the second query runs only if the first
	 * finds nothing.
	 */
	@SuppressWarnings("deprecation")
	private boolean isCovariancesDataPresent(DataBlockId datablockId)
			throws BaseException {
		boolean tableCovariancesStoreNSUB = getCategory().getDataset()
				.getDatatype().getBase().isTableCovariancesStoreNSUB();
		PreparedStatementPart psMaterial = new PreparedStatementPart(
				"mat_key=?", mat_key);
		PreparedStatementPart psDatablock1 = ENDFDatablock
				.buildDatablockCondition("mf1", "mt1", getCategory()
						.getCategoryId(), datablockId, false);
		StringBuilder sbSql1 = new StringBuilder();
		if (tableCovariancesStoreNSUB) {
			sbSql1
					.append("SELECT 1 FROM endf_covariances c INNER JOIN endf_materials m ON m.nsub=c.nsub AND m.lib_key=c.lib_key ");
		} else {
			sbSql1
					.append("SELECT 1 FROM endf_covariances c INNER JOIN endf_materials m ON m.nsub=10 AND m.lib_key=c.lib_key ");
		}
		sbSql1.append("WHERE ").append(psMaterial.getSQL());
		sbSql1.append(" AND m.mat=c.mat1 ");
		sbSql1.append(" AND ").append(psDatablock1.getSQL());
		if (safeExistQuery(sbSql1.toString(), psMaterial, psDatablock1))
			return true;

		PreparedStatementPart psDatablock2 = ENDFDatablock
				.buildDatablockCondition("mf2", "mt2", getCategory()
						.getCategoryId(), datablockId, false);
		StringBuilder sbSql2 = new StringBuilder();
		if (tableCovariancesStoreNSUB) {
			sbSql2
					.append("SELECT 1 FROM endf_covariances c INNER JOIN endf_materials m ON m.nsub=c.nsub AND m.lib_key=c.lib_key ");
		} else {
			sbSql2
					.append("SELECT 1 FROM endf_covariances c INNER JOIN endf_materials m ON m.nsub=10 AND m.lib_key=c.lib_key ");
		}
		sbSql2.append("WHERE ").append(psMaterial.getSQL());
		sbSql2.append(" AND m.mat=c.mat2 ");
		sbSql2.append(" AND ").append(psDatablock2.getSQL());
		if (safeExistQuery(sbSql2.toString(), psMaterial, psDatablock2))
			return true;

		return false;
	}
}
