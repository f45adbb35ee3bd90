/*
 * Represents one material under an EXFOR category and turns its MaterialId into SF1 filter
 * conditions for SQL. getDatablocksIds combines the datatype, category and material conditions
 * from the parent chain into one DISTINCT query. That query yields SF3/SF4 pairs, and the set is
 * cached after the first successful run. getDatablock and isDatablockPresent both check that
 * cached set before an EXFORDatablock is created.
 */
package org.brametro.janis.database.local.exfor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.exfor.EXFORDatablockId;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.janis.format.exfor.EXFOR_Exception;

public class EXFORMaterial
	extends
		EXFORDatabaseLevel
	implements
		Material
{
	/**
	 * Stays null until a query succeeds and is never cleared afterwards, so later database changes
	 * are not seen through this instance.
	 */
	private Set<DataBlockId> datablocksIds;

	public EXFORMaterial(EXFORCategory parent, MaterialId id) {
		super(id, parent);
	}

	public EXFORCategory getCategory() {
		return (EXFORCategory)parent;
	}

	@Override
	public MaterialId getMaterialId() {
		return (MaterialId)id;
	}

	PreparedStatementPart buildMaterialCondition() throws BaseException {
		return buildMaterialCondition(dicProvider, getMaterialId());
	}


	/**
	 * A single SF1 code gives "sf1=?". Several codes give an IN list with one placeholder per code
	 * and the values in the same order, so three codes give "sf1 IN (?,?,?)". A conversion failure
	 * or an empty array raises EXFORBaseException.
	 */
	static PreparedStatementPart buildMaterialCondition(ArcDicProvider dicProvider, MaterialId materialId) throws EXFORBaseException {
		String[] sf1s;
		try {
			sf1s = EXFOR_DatabaseIdConverter.materialIdtoSF1(dicProvider, materialId);
		} catch (EXFOR_Exception e) {
			throw new EXFORBaseException("Cannot convert materialId " + materialId + " into SF1");				
		}
		if (sf1s.length<=0) { throw new EXFORBaseException("Cannot convert materialId " + materialId + " into SF1"); }
		if (sf1s.length == 1)
		{
			return new PreparedStatementPart("sf1=?", sf1s[0]);
		}
		else {
			StringBuilder sb = new StringBuilder();
			List<Object> values = new ArrayList<>(sf1s.length);
			sb.append("sf1 IN (");
			for (int i=0; i<sf1s.length; i++) {
				sb.append(i>0 ? ",?" : "?");
				values.add(sf1s[i]);
			}
			sb.append(')');
			return new PreparedStatementPart(sb.toString(), values.toArray());
		}
	}
	
	@Override
	public DataBlock getDatablock(DataBlockId datablockId) throws BaseException {
		if (this.isDatablockPresent(datablockId)) {
			// Only ids found in the cached set reach this cast; any other id raises BaseException.
			return new EXFORDatablock(this, (EXFORDatablockId)datablockId);
		} else {
			throw new BaseException("No " + datablockId + " in " + id);
		}
	}

	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		if (datablocksIds == null) {
			PreparedStatementPart psDatatype = getCategory().getDataset().getDatatype().buildDatatypeCondition();
			PreparedStatementPart psCategory = getCategory().buildCategoryCondition();
			PreparedStatementPart psMaterial = buildMaterialCondition();
			
			// distinct SF3/SF4 pairs available for this datatype, category and material
			StringBuilder sbSql = new StringBuilder();
	        sbSql.append("SELECT DISTINCT sf3,sf4 FROM dic_213 \n");
	        sbSql.append("  INNER JOIN dic_236 ON dic_213.reaction_type = dic_236.reaction_type \n");
	        sbSql.append("  INNER JOIN exfor_reactions ON dic_236.quantity = exfor_reactions.quantity \n");
	        sbSql.append("WHERE ").append(psDatatype.getSQL()).append(" \n");
			sbSql.append("  AND ").append(psCategory.getSQL()).append(" \n");
			sbSql.append("  AND ").append(psMaterial.getSQL());

			Set<DataBlockId> ids = new HashSet<>();
			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try
			{
				conn = connection.takeConnection();
				pst = conn.prepareStatement(sbSql.toString());
				// Parameters are bound in the same order as the fragments appear in the SQL text:
				// datatype, then category, then material.
				int iParam = 1;
				for (Object val : psDatatype.getValues()) { pst.setObject(iParam++, val); }
				for (Object val : psCategory.getValues()) { pst.setObject(iParam++, val); }
				for (Object val : psMaterial.getValues()) { pst.setObject(iParam++, val); }

				rs = pst.executeQuery();
				while (rs.next())
				{
					String sf3 = rs.getString(1);
					String sf4 = rs.getString(2);

					EXFORDatablockId datablockId = new EXFORDatablockId(sf3, sf4);
					ids.add(datablockId);
				}
				// The set is assigned only after all rows are read, so a failed query leaves the
				// field null and the next call runs the query again.
				datablocksIds = ids;
			} catch (SQLException e) {
				throw new EXFORBaseException(e);
			}
			finally
			{
				// closeSQL runs on both success and failure, and it receives the DBConnection
				// together with the connection that was taken from it.
				closeSQL(connection, conn, pst, rs);
			}
		}
		return datablocksIds;
	}

	@Override
	public boolean isDatablockPresent(DataBlockId id) throws BaseException {
		// The first call runs the SQL query; later calls use the cached set.
		return this.getDatablocksIds().contains(id);
	}

}
