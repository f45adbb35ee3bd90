/*
 * Builds the data blocks of a material known only by its MAT number from the rows of
 * endf_covariances. getCovariances is the single query path. It filters rows by the dataset, by
 * this MAT on either side of the pair and, when the base stores a sublibrary number, by the
 * datatype, then adds an optional extra condition whose parameters are bound last.
 * getDatablocksIds maps the MF/MT on this MAT's side of each row to the block ids of the parent
 * category, or to general information for group rows. getDatablock reruns the query restricted to
 * one block and hands the rows to ENDFDatablock.
 */
package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * A material known only by its MAT number, because the library holds covariances of it (e.g.
 * BOXER or ERRORR files) but no ENDF section. Its data blocks are made of those covariances.
 */
public class ENDFMaterialCovAlone extends LocalDatabaseLevel implements Material {
	/**
	 * Content code of the covariance rows holding groups, which belong to the general information
	 * block.
	 */
	private static final int CONTENT_GROUPS = 1;

	public ENDFMaterialCovAlone(ENDFCategory parent, MATMaterialId materialId) {
		super(materialId, parent);
	}

	@Override
	public MaterialId getMaterialId() {
		return (MaterialId) id;
	}

	/**
	 * The parent given to the constructor is an ENDFCategory, so this cast holds for every
	 * instance.
	 */
	ENDFCategory getCategory() {
		return (ENDFCategory) parent;
	}

	private int getMAT() {
		return ((MATMaterialId) id).getMAT();
	}

	/**
	 * @return the covariance rows of this library with this MAT on either side, keeping those of
	 *         the given condition (none if null)
	 */
	private List<ENDFDatablock.DatabaseCovariance> getCovariances(String condition, PreparedStatementPart... parts)
		throws BaseException {
		// Whether the table has an nsub column decides the selected columns and whether a datatype
		// condition is added; the reading loop below shifts its column index the same way.
		boolean tableCovariancesStoreNSUB = getCategory().getDataset().getDatatype().getBase().isTableCovariancesStoreNSUB();
		PreparedStatementPart psDataset = getCategory().getDataset().buildDatasetCondition("c");
		StringBuilder sbSql = new StringBuilder();
		if (tableCovariancesStoreNSUB)
			sbSql.append("SELECT cov_key, c.nsub, format, content, mat1, mf1, mt1, mat2, mf2, mt2 FROM endf_covariances c ");
		else
			sbSql.append("SELECT cov_key, format, content, mat1, mf1, mt1, mat2, mf2, mt2 FROM endf_covariances c ");
		// The dataset condition is appended first, so its values are bound first; each later bind
		// follows the order in which its SQL fragment is appended.
		sbSql.append("WHERE ").append(psDataset.getSQL());
		// A row counts when this MAT is on either side, so a covariance between two materials is
		// found from both of them.
		sbSql.append(" AND (c.mat1=? OR c.mat2=?)");
		PreparedStatementPart psDatatype = null;
		if (tableCovariancesStoreNSUB) {
			psDatatype = getCategory().getDataset().getDatatype().buildDatatypeCondition("c");
			sbSql.append(" AND ").append(psDatatype.getSQL());
		}
		// The raw condition text comes after the datatype condition, so any placeholders in it are
		// filled from parts, which are bound last.
		if (condition != null)
			sbSql.append(" AND ").append(condition);

		List<ENDFDatablock.DatabaseCovariance> result = new ArrayList<ENDFDatablock.DatabaseCovariance>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (Object val : psDataset.getValues())
				pst.setObject(iParam++, val);
			// Two binds for the two placeholders of the MAT test, after the dataset values and
			// before the datatype values.
			pst.setInt(iParam++, getMAT());
			pst.setInt(iParam++, getMAT());
			if (psDatatype != null)
				for (Object val : psDatatype.getValues())
					pst.setObject(iParam++, val);
			for (PreparedStatementPart part : parts)
				for (Object val : part.getValues())
					pst.setObject(iParam++, val);
			rs = pst.executeQuery();
			while (rs.next()) {
				int i = 1;
				int cov_key = rs.getInt(i++);
				// Without a stored nsub column, every row gets 10 as its sublibrary number.
				int nsub = tableCovariancesStoreNSUB ? rs.getInt(i++) : 10;
				CovariancesFormat format = CovariancesFormat.valueOfDb(rs.getInt(i++));
				int content = rs.getInt(i++);
				int mat1 = rs.getInt(i++);
				int mf1 = rs.getInt(i++);
				int mt1 = rs.getInt(i++);
				int mat2 = rs.getInt(i++);
				int mf2 = rs.getInt(i++);
				int mt2 = rs.getInt(i++);
				result.add(new ENDFDatablock.DatabaseCovariance(cov_key, nsub, format, content, mat1, mf1, mt1, mat2,
						mf2, mt2));
			}
			return result;
		} catch (SQLException e) {
			throw new ENDFBaseException(e);
		} finally {
			// Runs on both the success path and the SQLException path.
			closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * The blocks of the reactions of the covariances of the category (this MAT side only), and
	 * general information when groups are given.
	 */
	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		// The sorted set removes duplicates, for example when several rows map to the same block
		// or both sides of a row are this MAT, and returns the ids in order.
		SortedSet<DataBlockId> result = new TreeSet<DataBlockId>();
		CategoryId categoryId = getCategory().getCategoryId();
		for (ENDFDatablock.DatabaseCovariance cov : getCovariances(null)) {
			// Group rows only signal general information; their MF/MT pairs are not mapped.
			if (cov.getContent() == CONTENT_GROUPS) {
				result.add(MaterialDatablockId.GENERAL_INFORMATION);
				continue;
			}
			// Each side is checked on its own. A row pairing this MAT with itself maps both of its
			// MF/MT pairs, while a row pairing it with another MAT maps only this MAT's side.
			if (cov.getMat1() == getMAT())
				addDatablockIds(result, categoryId, cov.getMf1(), cov.getMt1());
			if (cov.getMat2() == getMAT())
				addDatablockIds(result, categoryId, cov.getMf2(), cov.getMt2());
		}
		return result;
	}

	private static void addDatablockIds(Set<DataBlockId> result, CategoryId categoryId, int mf, int mt) {
		try {
			// One MF/MT pair can map to blocks of several categories; only those of this
			// material's category are kept.
			ENDF_DatabaseIdConverter.CategoryIdDatablockId[] ids = ENDF_DatabaseIdConverter.MfMt2CategoryIdDatablockId(mf, mt, true);
			for (ENDF_DatabaseIdConverter.CategoryIdDatablockId cd : ids) {
				if (categoryId.equals(cd.getCategoryId()))
					result.add(cd.getDatablockId());
			}
		} catch (ENDF_Exception e) {
			// A section that has no JANIS block is not offered
		}
	}

	@Override
	public boolean isDatablockPresent(DataBlockId datablockId) throws BaseException {
		// Runs the full covariance query on every call; no ids are cached.
		return getDatablocksIds().contains(datablockId);
	}

	@Override
	public DataBlock getDatablock(DataBlockId blockId) throws BaseException {
		List<ENDFDatablock.DatabaseCovariance> covariances;
		if (MaterialDatablockId.GENERAL_INFORMATION.equals(blockId)) {
			// The content code is written into the SQL text, so no extra parameters are passed.
			covariances = getCovariances("content = " + CONTENT_GROUPS);
		} else {
			CategoryId categoryId = getCategory().getCategoryId();
			// The block may match on the first or the second MF/MT pair. Both parts are passed in
			// the order their SQL appears, so their values are bound in that order.
			PreparedStatementPart ps1 = ENDFDatablock.buildDatablockCondition("mf1", "mt1", categoryId, blockId, false);
			PreparedStatementPart ps2 = ENDFDatablock.buildDatablockCondition("mf2", "mt2", categoryId, blockId, false);
			covariances = getCovariances("content <> " + CONTENT_GROUPS + " AND (" + ps1.getSQL() + " OR " + ps2.getSQL() + ")",
					ps1, ps2);
		}
		// An empty result means the block is absent; it is reported as an error rather than
		// returned as an empty block.
		if (covariances.isEmpty())
			throw new BaseException("No " + blockId + " in " + id);
		return new ENDFDatablock(blockId, this, covariances);
	}
}
