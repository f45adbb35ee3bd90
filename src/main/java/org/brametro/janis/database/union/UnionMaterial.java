/*
 * Merges one material from several bases of a union. Data block ids are pooled, and presence is
 * true if any child has the block. A block held by several children comes back as a UnionDatablock
 * over the matching blocks, in the order of the child list.
 */
package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;

/**
 * A material found in several bases of a union: its data blocks are those of all of them, a data
 * block found in several bases being their union too.
 */
public class UnionMaterial extends UnionDatabaseLevel implements Material
{
	private final List<Material> materialList;

	public UnionMaterial(UnionDatabaseLevel parent, MaterialId id, List<Material> materialList)
	{
		super(id, parent);
		this.materialList = materialList;
	}

	@Override
	public MaterialId getMaterialId()
	{
		return (MaterialId) id;
	}

	@Override
	public Set<DataBlockId> getDatablocksIds() throws BaseException
	{
		// A set, so a block id found in several bases is listed once.
		Set<DataBlockId> result = new HashSet<DataBlockId>();
		for (Material material : materialList)
			result.addAll(material.getDatablocksIds());
		return result;
	}

	@Override
	public boolean isDatablockPresent(DataBlockId datablockId) throws BaseException
	{
		for (Material material : materialList)
			if (material.isDatablockPresent(datablockId))
				return true;
		return false;
	}

	@Override
	public DataBlock getDatablock(DataBlockId datablockId) throws BaseException
	{
		List<DataBlock> datablockList = new ArrayList<DataBlock>();
		// Each child is asked for presence first, so getDatablock is only called where the block
		// exists.
		for (Material material : materialList)
			if (material.isDatablockPresent(datablockId))
				datablockList.add(material.getDatablock(datablockId));
		if (datablockList.isEmpty())
			throw new BaseException("Datablock [" + datablockId + "] not present in " + id);
		// One holder means no wrapping; the empty case above has already thrown.
		if (datablockList.size() == 1)
			return datablockList.get(0);
		return new UnionDatablock(datablockId, this, datablockList);
	}
}
