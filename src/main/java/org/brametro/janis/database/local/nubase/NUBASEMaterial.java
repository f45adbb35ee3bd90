/*
 * Represents one NUBASE material under a category and builds the SQL condition that selects its
 * rows from nubase_materials. The id's Z, NUBASE a and NUBASE state are converted and bound as
 * prepared-statement parameters, and states 3 to 6 also get a counting subquery. Only the
 * NUBASE_INFO data block is offered, and each request for it builds a new NUBASEDatablock on this
 * material.
 */
package org.brametro.janis.database.local.nubase;

import java.util.Collections;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.nubase.NUBASE_DatabaseIdConverter;
import org.brametro.janis.format.nubase.NUBASE_Exception;

public class NUBASEMaterial extends LocalDatabaseLevel implements Material {

	/**
	 * Create the NUBASE material. 
	 * 
	 * @param parent the parent category
	 * @param id the nubase id
	 */
	public NUBASEMaterial(NUBASECategory parent, MaterialId id) {
		super(id, parent);
	}
	
	protected PreparedStatementPart buildMaterialCondition(String mainTable) throws BaseException {
		return buildMaterialCondition(mainTable, (MaterialId) id);
	}
	
	/**
	 * Any id that is not chartable is rejected, and a conversion failure becomes a BaseException.
	 * mainTable must be the name or alias of the outer query's table, since the subquery compares
	 * its columns against it.
	 */
	static PreparedStatementPart buildMaterialCondition(String mainTable, MaterialId id) throws BaseException {
		if((id instanceof ChartableMaterialId) == false) throw new BaseException("Unexpected MaterialId : " + id);
		try {
			ChartableMaterialId cid = (ChartableMaterialId) id;
			int z = cid.getZ();
			int a = NUBASE_DatabaseIdConverter.materialIdToNUBASEa(cid);
			int state = NUBASE_DatabaseIdConverter.materialIdToNUBASEstate(cid);
			boolean isomer = cid instanceof IsomereCodesMaterialId;
			// Example: a non-isomer id with state 4 binds z, a, 4, 4, 5, so a row matches only
			// when exactly five rows of that nuclide and version have state at most 4. For an
			// isomer-code id the count must be below 5.
			if(state >= 3 && state <= 6) {
				//Hard case where we want to test state like 3+, 4+, etc
				String mainTable2 = mainTable + "2";
				String isoC = isomer ? "<" : "=";
				//In this case we also count the states of the same nuclide up to this state
				//and compare that count with state+1
				String condition = String.format("(z=? AND a=? AND state=? AND (SELECT COUNT(1) FROM nubase_materials %2$s WHERE %2$s.version_key=%1$s.version_key AND %2$s.z=%1$s.z AND %2$s.a=%1$s.a AND %2$s.state <= ?) %3$s ?)", mainTable, mainTable2, isoC);
				//Arguments are:
				//z=?, a=?, state=?, state <= ? => sub_condition, state+1 => limit
				return new PreparedStatementPart(condition, z, a, state, state, state+1); 
			} else {
				//Easy case where we just test state
				String condition = "(z=? AND a=? AND state=?)";
				return new PreparedStatementPart(condition, z, a, state);
			}
		} catch (NUBASE_Exception e) {
			throw new BaseException("Unexpected MaterialId : " + id);
		}
	}
	
	@Override
	public MaterialId getMaterialId() {
		return (MaterialId) id;
	}

	protected ChartableMaterialId getChartableMaterialId() {
		return (ChartableMaterialId) id;
	}

	protected NUBASECategory getCategory() {
		return (NUBASECategory) parent;
	}
	
	@Override
	public boolean isDatablockPresent(DataBlockId datablockId) throws BaseException {
		// Only NUBASE_INFO is reported present; any other id gives false rather than an exception.
		return datablockId.equals(MaterialDatablockId.NUBASE_INFO);
	}
	
	@Override
	public DataBlock getDatablock(DataBlockId id) throws BaseException {
		if(id.equals(MaterialDatablockId.NUBASE_INFO)) return new NUBASEDatablock(this);
		throw new BaseException("No " + id + " in " + this.id);
	}

	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException {
		return Collections.singleton(MaterialDatablockId.NUBASE_INFO);
	}
}
