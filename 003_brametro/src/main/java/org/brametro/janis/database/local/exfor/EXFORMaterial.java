/*
 * Represents one material under an EXFOR category and finds which datablock ids exist for it,
 * using one SQL query. The material id is turned into one or more SF1 codes by a dictionary
 * converter. That gives a parameterised condition, which is ANDed with the datatype condition from
 * the dataset and the category condition from the parent. The resulting set of sf3/sf4 id pairs is
 * cached after the first successful query, and both getDatablock and isDatablockPresent check
 * against that cache.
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

public class EXFORMaterial extends EXFORDatabaseLevel implements Material {
	
	/**
	 * Lazy cache of the query result: null until the first successful getDatablocksIds call, and
	 * put back to null when the query fails so a later call retries.
	 */
	private Set<DataBlockId> datablocksIds;
	
	public EXFORMaterial(EXFORCategory parent, MaterialId id) {
		super(id, parent);
	}
	
	public EXFORCategory getCategory() {
		return (EXFORCategory) parent;
	}
	
	@Override
	public MaterialId getMaterialId() {
		return (MaterialId) id;
	}
	
	PreparedStatementPart buildMaterialCondition() throws BaseException {
		return buildMaterialConditionFor(dicProvider, getMaterialId());
	}
	
	/**
	 * One SF1 code gives "sf1=?" with one value. Several codes give an IN list with one
	 * placeholder per code, in the same order as the values; for example, three codes give "sf1 IN
	 * (?,?,?)". A converter exception and an empty code array both end in EXFORBaseException.
	 */
	static PreparedStatementPart buildMaterialConditionFor(ArcDicProvider dicProvider, MaterialId materialId) throws EXFORBaseException {
		String[] sf1s;
		try {
			sf1s = EXFOR_DatabaseIdConverter.materialIdtoSF1(dicProvider, materialId);
		} catch (EXFOR_Exception e) {
			throw new EXFORBaseException("Cannot convert materialId " + materialId + " into SF1", e);
		}
		if (sf1s.length <= 0) {
			throw new EXFORBaseException("Cannot convert materialId " + materialId + " into SF1");
		}
		if (sf1s.length == 1) {
			return new PreparedStatementPart("sf1=?", sf1s[0]);
		}
		
		StringBuilder sb = new StringBuilder();
		List<Object> values = new ArrayList<>(sf1s.length);
		sb.append("sf1 IN (");
		for (int i = 0 ; i<sf1s.length ; i++) {
			// A comma goes before every placeholder except the first, so there is no leading or
			// trailing separator.
			sb.append(i>0 ? ",?" : "?");
			values.add(sf1s[i]);
		}
		sb.append(')');
		
		return new PreparedStatementPart(sb.toString(), values.toArray());
	}
	
	@Override
	public DataBlock getDatablock(DataBlockId datablockId) throws BaseException {
		// The presence check may run the database query on first use, and the cast requires the id
		// to be an EXFORDatablockId.
		if(isDatablockPresent(datablockId)) {
			return new EXFORDatablock(this, (EXFORDatablockId) datablockId);
		} else {
			throw new BaseException("No "+datablockId+" in "+id);
		}
	}
	
	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		// The query runs only on the first call, or on the first call after a failed attempt.
		if (datablocksIds == null) {
			
			
			// The three conditions are written into the WHERE clause in this order: datatype,
			// category, material. Their values must be bound in the same order below.
			PreparedStatementPart psDatatype = getCategory().getDataset().getDatatype().buildDatatypeCondition();
			PreparedStatementPart psCategory = getCategory().buildCategoryCondition();
			PreparedStatementPart psMaterial = buildMaterialCondition();
			
			StringBuilder sbSql = new StringBuilder();
			// DISTINCT returns each sf3/sf4 pair once, even if the joins produce it several times.
			sbSql.append("SELECT DISTINCT sf3,sf4 FROM dic_213 \n");
			sbSql.append("  INNER JOIN dic_236 ON dic_213.reaction_type = dic_236.reaction_type \n");
			sbSql.append("  INNER JOIN exfor_reactions ON dic_236.quantity = exfor_reactions.quantity \n");
			sbSql.append("WHERE ").append(psDatatype.getSQL()).append(" \n");
			sbSql.append("  AND ").append(psCategory.getSQL()).append(" \n");
			sbSql.append("  AND ").append(psMaterial.getSQL());
			
			// The field is assigned before the query runs; the catch block clears it so a partly
			// filled set is never kept as the cache.
			datablocksIds = new HashSet<>();
			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {
				conn = connection.takeConnection();
				pst = conn.prepareStatement(sbSql.toString());
				// JDBC parameter indexes start at 1. One counter runs across all three value
				// lists, so the indexes match the placeholder order in the SQL.
				int iParam = 1;
				for(Object val : psDatatype.getValues()) {
					pst.setObject(iParam++, val);
				}
				for(Object val : psCategory.getValues()) {
					pst.setObject(iParam++, val);
				}
				for(Object val : psMaterial.getValues()) {
					pst.setObject(iParam++, val);
				}
				
				rs = pst.executeQuery();
				while(rs.next()) {
					String sf3 = rs.getString(1);
					String sf4 = rs.getString(2);
					
					EXFORDatablockId datablockId = new EXFORDatablockId(sf3,sf4);
					datablocksIds.add(datablockId);
				}
			} catch (SQLException e) {
				datablocksIds = null;
				throw new EXFORBaseException(e);
			} finally {
				// closeSQL gets the connection, statement and result set after both successful and
				// failed queries.
				closeSQL(connection, conn, pst, rs);
			}
		}
		return datablocksIds;
	}
	
	@Override
	public boolean isDatablockPresent(DataBlockId id) throws BaseException {
		// The lookup depends on the equals and hashCode of the id objects stored in the cached
		// set.
		return getDatablocksIds().contains(id);
	}
	
}
