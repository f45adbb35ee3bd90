/*
 * Represents one material of a COVERX dataset in the local database, identified by its SCALE
 * material number (SMAT). Available data blocks are found by querying coverx_xsuncs for reaction
 * numbers (SMT) under the parent dataset's condition and this material's condition. General
 * information is always included. Requested blocks become header or reaction objects, built only
 * after presence is checked.
 */
package org.brametro.janis.database.local.coverx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;

/**
 * Material dans une base COVERX.
 */
public class COVERXMaterial extends LocalDatabaseLevel implements Material {
	
	private final int scaleMat;
	
	public COVERXMaterial(final COVERXCategory parent,
						  final MaterialId materialId,
						  final int scaleMat) {
		super(materialId, parent);
		this.scaleMat = scaleMat;
	}
	
	/** Crée le morceau de requête contraignant le SMAT. */
	PreparedStatementPart buildMaterialCondition() {
		return buildMaterialCondition("smat");
	}
	
	/**
	 * Crée le morceau de requête contraignant le champ des SMAT.
	 * @param colName le nom du champ
	 */
	PreparedStatementPart buildMaterialCondition(final String colName) {
		// Builds a "column=?" fragment bound to this SMAT, e.g. "smat" with SMAT 92235 gives
		// "smat=?" with value 92235.
		return new PreparedStatementPart(colName + "=?", this.scaleMat);
	}
	
	/** @return the scaleMat */
	int getScaleMat() {
		return this.scaleMat;
	}
	
	/** @see Material#getMaterialId() */
	public MaterialId getMaterialId() {
		return (MaterialId) this.id;
	}

	/** @return the parent */
	COVERXCategory getCategory() {
		return (COVERXCategory) this.parent;
	}

	/** @see Material#getDatablocksIds() */
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		final PreparedStatementPart psDataset = 
			getCategory().getDataset().buildDatasetCondition();
		final PreparedStatementPart psMaterial = buildMaterialCondition();
		
		final StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT smt FROM coverx_xsuncs ");
		sbSql.append("WHERE ").append(psDataset.getSQL());
		sbSql.append(" AND ").append(psMaterial.getSQL());
		
		final Set<DataBlockId> set = new TreeSet<DataBlockId>();
		set.add(MaterialDatablockId.GENERAL_INFORMATION);
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			// The connection taken here is handed back together with the statement and result set
			// by closeSQL in the finally block.
			conn = this.connection.takeConnection();
			
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			for (final Object val : psDataset.getValues()) {
				pst.setObject(iParam++, val);
			}
			for (final Object val : psMaterial.getValues()) {
				pst.setObject(iParam++, val);
			}
			
			rs = pst.executeQuery();
			while (rs.next()) {
				final int scaleMt = rs.getInt(1);
				// An SMT the converter cannot map aborts the whole listing with a
				// COVERXBaseException.
				final DataBlockId dataBlockId = COVERX_DatabaseIdConverter.scaleMtToDataBlockId(scaleMt);
				set.add(dataBlockId);
			}
				
			return set;
		} catch (final SQLException e) {
			throw new COVERXBaseException(e);
		} catch (final COVERX_Exception e) {
			throw new COVERXBaseException(e);
		} finally {
			closeSQL(this.connection, conn, pst, rs);
		}
	}

	/** @see Material#getDatablock(org.brametro.janis.database.DataBlockId) */
	public DataBlock getDatablock(final DataBlockId blockId)
			throws BaseException {
		
		// General information is answered without any query; any other block is built only if it
		// appears in the listing, with its SMT recovered from the block id.
		if (MaterialDatablockId.GENERAL_INFORMATION.equals(blockId)) {
			return new COVERXDatablockHeader(blockId, this);
		} else {
			if (isDatablockPresent(blockId)) {
				try {
					final int scaleMt = COVERX_DatabaseIdConverter.dataBlockIdtoScaleMt(blockId);
					return new COVERXDatablockReaction(blockId, this, scaleMt);
				} catch (final COVERX_Exception e) {
					throw new COVERXBaseException("Incoherence in COVERX_DatabaseIdConverter.dataBlockIdtoScaleMt");
				}
			}
		}
		
		// Reached when a block is absent from the listing, so an unknown id fails with
		// BaseException instead of returning null.
		throw new BaseException("No " + blockId + " in " + this.id);
	}

	/** @see Material#isDatablockPresent(org.brametro.janis.database.DataBlockId) */
	public boolean isDatablockPresent(final DataBlockId id) throws BaseException {
		// Each call reruns the full listing query against the database.
		return getDatablocksIds().contains(id);
	}
} // COVERXMaterial
