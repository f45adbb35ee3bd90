/*
 * Represents one material of a COVERX dataset in the local database, identified by its SMAT
 * number. It lists the datablocks available for that material from coverx_xsuncs rows of the
 * parent dataset and builds header or reaction datablock objects on request.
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

public class COVERXMaterial extends LocalDatabaseLevel implements Material {
	private final int scaleMat;
	
	public COVERXMaterial(COVERXCategory parent,MaterialId materialId,int scaleMat) {
		super(materialId, parent);
		this.scaleMat=scaleMat;
	}
	
	PreparedStatementPart buildMaterialCondition() {
		return buildMaterialCondition("smat");
	}
	
	/**
	 * Produces the SQL fragment with this SMAT as its bound value; the overload lets callers name
	 * a column other than smat.
	 */
	PreparedStatementPart buildMaterialCondition(String columnName) {
		return new PreparedStatementPart(columnName+"=?",scaleMat);
	}
	
	int getScaleMat() {
		return this.scaleMat;
	}
	
	@Override
	public MaterialId getMaterialId() {
		return (MaterialId) id;
	}

	COVERXCategory getCategory() {
		return (COVERXCategory)parent;
	}
	
	/**
	 * GENERAL_INFORMATION is always included; each smt found is converted to a block id, and the
	 * TreeSet merges repeated smt values across rows.
	 */
	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		final PreparedStatementPart psDataset=getCategory().getDataset().buildDatasetCondition();
		final PreparedStatementPart psMaterial=buildMaterialCondition();
		final StringBuilder sbSql=new StringBuilder();
		sbSql.append("SELECT smt FROM coverx_xsuncs ");
		sbSql.append("WHERE ").append(psDataset.getSQL());
		sbSql.append(" AND ").append(psMaterial.getSQL());
		final Set<DataBlockId> set=new TreeSet<>();
		set.add(MaterialDatablockId.GENERAL_INFORMATION);
		
		Connection conn=null;
		PreparedStatement pst=null;
		ResultSet rs=null;
		try {
			conn=connection.takeConnection();
			pst=conn.prepareStatement(sbSql.toString());
			// Values are bound dataset first, then material, matching the order the two conditions
			// appear in the SQL.
			int iParam=1;
			for(Object val:psDataset.getValues()) {
				pst.setObject(iParam++,val);
			}
			for(Object val:psMaterial.getValues()) {
				pst.setObject(iParam++,val);
			}
			rs=pst.executeQuery();
			while(rs.next()) {
				int scaleMt=rs.getInt(1);
				final DataBlockId dataBlockId=COVERX_DatabaseIdConverter.scaleMtToDataBlockId(scaleMt);
				set.add(dataBlockId);
			}
		} catch (SQLException e) {
			throw new COVERXBaseException(e);
		} catch (COVERX_Exception e) {
			throw new COVERXBaseException(e);
		} finally {
			// Runs on success and on both failure paths, so the connection is always handed back.
			closeSQL(connection,conn, pst, rs);
		}
		return set;
	}

	@Override
	public DataBlock getDatablock(DataBlockId blockId) throws BaseException {
		if(MaterialDatablockId.GENERAL_INFORMATION.equals(blockId)) {
			return new COVERXDatablockHeader(blockId, this);
		}
		if(isDatablockPresent(blockId)) {
			try {
				int scaleMt=COVERX_DatabaseIdConverter.dataBlockIdtoScaleMt(blockId);
				return new COVERXDatablockReaction(blockId, this, scaleMt);
			} catch (COVERX_Exception e) {
				throw new COVERXBaseException("Incoherence in COVERX_DatabaseIdConverter.dataBlockIdtoScaleMt", e);
			}
		}
		throw new BaseException("No "+blockId+" in "+id);
	}

	/**
	 * Runs the full query on each call, so getDatablock queries the database once per non-header
	 * request.
	 */
	@Override
	public boolean isDatablockPresent(DataBlockId id) throws BaseException {
		return getDatablocksIds().contains(id);
	}
}
