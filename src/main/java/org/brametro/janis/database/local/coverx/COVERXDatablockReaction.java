/*
 * Loads the data of one SCALE reaction of one COVERX material when the block is built. parse asks
 * getStoredBlocks for the stored cross section rows on smat/smt and the matrix rows on smat1/smt1.
 * It then reparses each block's file location with the matching COVERX filter. Parsed data come
 * back through put, which keeps the first data node of this material and moves the children of
 * every later one into it, so the block ends with a single node.
 */
package org.brametro.janis.database.local.coverx;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.coverx.COVERX_Exception;
import org.brametro.janis.format.coverx.COVERX_FilterContext;
import org.brametro.janis.format.coverx.data.COVERX_DataNode;
import org.brametro.janis.format.coverx.data.COVERX_DataType;
import org.brametro.janis.format.coverx.data.COVERX_WeightingOption;
import org.brametro.janis.format.coverx.filters.COVERX_CrossSectionFilter;
import org.brametro.janis.format.coverx.filters.COVERX_MatrixFilter;

/**
 * The data of one SCALE reaction of a COVERX material: its cross sections and standard deviations,
 * and the matrices whose first side is this reaction, read again from the file. All of them are
 * gathered under one COVERX data node.
 */
public class COVERXDatablockReaction extends COVERXDatablockAbstract {

	/**
	 * Bound as the last query parameter, so it must be set before parse runs.
	 */
	private final int scaleMt;

	/** The node the data read are gathered in, null until the first one */
	private COVERX_DataNode datanode = null;

	/**
	 * One row of coverx_xsuncs or coverx_matrices: the location key, group count and NTYPE, plus
	 * the weighting option for cross sections only (null for matrices).
	 */
	private static class StoredBlock {
		final int locKey;
		final int nbGroups;
		final int ntype;
		final Integer weighting;

		StoredBlock(int locKey, int nbGroups, int ntype, Integer weighting) {
			this.locKey = locKey;
			this.nbGroups = nbGroups;
			this.ntype = ntype;
			this.weighting = weighting;
		}
	}

	public COVERXDatablockReaction(DataBlockId id, COVERXMaterial parent, int scaleMt) throws BaseException {
		super(id, parent);
		this.scaleMt = scaleMt;
		// Runs after scaleMt is set, since each query of parse binds it.
		parse();
	}

	/**
	 * @param table coverx_xsuncs (with weighting) or coverx_matrices
	 */
	private List<StoredBlock> getStoredBlocks(String table, String smatColumn, String smtColumn, boolean withWeighting)
			throws BaseException {
		PreparedStatementPart psDataset = getCOVERXMaterial().getCategory().getDataset().buildDatasetCondition();
		PreparedStatementPart psMaterial = getCOVERXMaterial().buildMaterialCondition(smatColumn);
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT loc_key, nb_groups, ntype");
		if (withWeighting) {
			sbSql.append(", weighting");
		}
		sbSql.append(" FROM ").append(table);
		sbSql.append(" WHERE ").append(psDataset.getSQL());
		sbSql.append(" AND ").append(psMaterial.getSQL());
		// The SQL reads e.g. "SELECT loc_key, nb_groups, ntype, weighting FROM coverx_xsuncs WHERE
		// <dataset> AND <material on smat> AND smt=?"; placeholders are then bound in this same
		// order: dataset values, material values, scaleMt.
		sbSql.append(" AND ").append(smtColumn).append("=?");
		List<StoredBlock> result = new ArrayList<StoredBlock>();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (Object val : psDataset.getValues()) {
				pst.setObject(iParam++, val);
			}
			for (Object val : psMaterial.getValues()) {
				pst.setObject(iParam++, val);
			}
			pst.setInt(iParam++, scaleMt);
			rs = pst.executeQuery();
			while (rs.next()) {
				result.add(new StoredBlock(rs.getInt(1), rs.getInt(2), rs.getInt(3),
						withWeighting ? Integer.valueOf(rs.getInt(4)) : null));
			}
			return result;
		} catch (SQLException e) {
			throw new COVERXBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	private void parse() throws BaseException {
		final int scaleMat = getCOVERXMaterial().getScaleMat();
		// Cross sections are parsed first, then the matrices whose first side is this reaction.
		for (final StoredBlock block : getStoredBlocks("coverx_xsuncs", "smat", "smt", true)) {
			parseLocation(block.locKey, new ParseFilter() {
				@Override
				public void parseImpl(COVERX_FilterContext ctx) throws IOException, COVERX_Exception, FormatFilterOutputException {
					// block and scaleMat are final so the anonymous filter can read them.
					COVERX_CrossSectionFilter.parseCrossSection(ctx, block.nbGroups, toDataType(block.ntype), scaleMat,
							scaleMt, COVERX_WeightingOption.valueOf(block.weighting));
				}
			});
		}
		for (final StoredBlock block : getStoredBlocks("coverx_matrices", "smat1", "smt1", false)) {
			parseLocation(block.locKey, new ParseFilter() {
				@Override
				public void parseImpl(COVERX_FilterContext ctx) throws IOException, COVERX_Exception, FormatFilterOutputException {
					COVERX_MatrixFilter.parseMatrix(ctx, block.nbGroups, toDataType(block.ntype));
				}
			});
		}
	}

	private static COVERX_DataType toDataType(int ntype) throws COVERX_Exception {
		try {
			return COVERX_DataType.valueOf(ntype);
		} catch (IllegalArgumentException e) {
			// Turning the unknown value into a COVERX_Exception, which carries the raw NTYPE, lets
			// it pass through parseImpl's declared exceptions.
			throw new COVERX_Exception("Unexpected COVERX NTYPE", Integer.toString(ntype), e);
		}
	}

	/**
	 * The first data node read is kept; the children of the next ones are moved into it, so the
	 * cross sections and the matrices share the one node of the block.
	 */
	@Override
	public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location)
			throws FormatFilterOutputException {
		// Any data that is not a node, and any node while none is kept yet, goes to the parent's
		// put unchanged.
		if (!(data instanceof COVERX_DataNode) || datanode == null) {
			super.put(refs, data, formatRefs, location);
			// Only a node of this block's material becomes the kept node; a node of another
			// material passed earlier does not.
			if (data instanceof COVERX_DataNode && datanode == null
					&& getCOVERXMaterial().getMaterialId().equals(refs.getMaterialId())) {
				datanode = (COVERX_DataNode) data;
			}
			return;
		}
		// Later nodes of another material are dropped.
		if (!getCOVERXMaterial().getMaterialId().equals(refs.getMaterialId())) {
			return;
		}
		// Each child is fetched from the incoming node by its one-level id path and added to the
		// kept node.
		for (Iterator<JanisId> it = data.getChildrenIds().iterator(); it.hasNext();) {
			DataId childId = (DataId) it.next();
			datanode.addData(((COVERX_DataNode) data).getData(new DataId[] {childId}));
		}
	}
}
