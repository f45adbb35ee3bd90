/*
 * Merges one data block from several bases of a union. Listings are gathered from every child
 * block, while a read is handed whole to the first child that holds the first requested id. The
 * child list is kept as given, so its order decides which base wins when a data is held by
 * several.
 */
package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataIdTreeNode;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;

/**
 * A data block found in several bases of a union: its data are those of all of them, each read
 * from the base holding it (the first one for a data held by several).
 */
public class UnionDatablock extends DataBlock
{
	private final List<DataBlock> datablockList;

	public UnionDatablock(DataBlockId id, UnionMaterial parent, List<DataBlock> datablockList)
	{
		super(id, parent);
		this.datablockList = datablockList;
	}

	@Override
	public DataIdTreeNode[] getDataIdTreeNodes() throws BaseException
	{
		// Nodes are appended block by block with no merging, so each child contributes all of its
		// nodes.
		List<DataIdTreeNode> result = new ArrayList<DataIdTreeNode>();
		for (DataBlock datablock : datablockList)
			for (DataIdTreeNode node : datablock.getDataIdTreeNodes())
				result.add(node);
		return result.toArray(new DataIdTreeNode[result.size()]);
	}

	@Override
	public JanisIdSet getDatasIds() throws BaseException
	{
		// A set, so an id held by several blocks is counted once.
		JanisIdSet result = new JanisIdHashSet();
		for (DataBlock datablock : datablockList)
			result.addAll(datablock.getDatasIds());
		return result;
	}

	@Override
	public boolean isDataPresent(DataId dataId) throws BaseException
	{
		for (DataBlock datablock : datablockList)
			if (datablock.isDataPresent(dataId))
				return true;
		return false;
	}

	@Override
	public Data getData(DataId[] dataIds) throws BaseException
	{
		if (dataIds == null || dataIds.length == 0)
			throw new BaseException("No data id given in " + id);
		// Only the first id picks the block; the whole path is then read from that block.
		for (DataBlock datablock : datablockList)
			if (datablock.isDataPresent(dataIds[0]))
				return datablock.getData(dataIds);
		throw new BaseException("Data [" + dataIds[0] + "] not present in " + id);
	}

	@Override
	public void setOrigin(JanisReadConnectionsAdapter rConnsAdapter)
	{
		// Each child gets the same origin, since any of them may serve a read.
		for (DataBlock datablock : datablockList)
			datablock.setOrigin(rConnsAdapter);
	}
}
