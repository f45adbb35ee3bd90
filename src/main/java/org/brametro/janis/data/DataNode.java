/*
 * Data holding children keyed by DataId in a map; all access to the map synchronizes on the map
 * itself. Children take on this node's origin, with refs made of this node's refs followed by the
 * child's id. Adding a child whose id is already present merges the two, recursively, when both
 * are nodes.
 */
package org.brametro.janis.data;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;

abstract public class DataNode
	extends
		Data
{

	/**
	 * long                      serialVersionUID
	 */
	public static final long			serialVersionUID	= 5350643909130537284L;

	/**
	 * HashMap                   subDatas
	 */
	private final Map<DataId, Data>		subDatas = new HashMap<DataId, Data>();

	public					DataNode				(DataNodeId id)
	{
		super(id);
	}

	/**
	 * Passes the origin on to every current child, so children added before the origin was known
	 * also get it.
	 */
	public void setOrigin(JanisReadConnections connections, AbsoluteRefs refs)
	{
		super.setOrigin(connections, refs);
		synchronized (subDatas)
		{
			for (Map.Entry<DataId, Data> en : subDatas.entrySet())
			{
				DataId childId = en.getKey();
				Data child = en.getValue();
				child.setOrigin(getOrigin(), new AbsoluteRefs(getOriginRefs(), childId));
			}
		}
	}

	public void	addData(Data dataToAdd)
	{
		DataId dataToAddId = dataToAdd.getDataId();
		synchronized (subDatas)
		{
			Data dataPresent = subDatas.get(dataToAddId);
			if (dataPresent != null)
			{
				// A duplicate id is accepted only when both sides are nodes; the new node's
				// children are then added into the present node, which may merge further down.
				if (		!(dataPresent instanceof DataNode)
						||	!(dataToAdd instanceof DataNode))
					throw new RuntimeException("Can't add [" + dataToAddId + "], already present and cannot merge");

				DataNode datanodePresent = (DataNode) dataPresent;
				DataNode datanodeToAdd = (DataNode) dataToAdd;
				Data[] datasToAdd = datanodeToAdd.getDatas();

				for (int i = 0; i < datasToAdd.length; i++)
					datanodePresent.addData(datasToAdd[i]);
			}
			else
			{
				// Without an origin, the child is stored as it is and gets one when setOrigin is
				// later called on this node.
				if (getOrigin() != null)
					dataToAdd.setOrigin(getOrigin(), new AbsoluteRefs(getOriginRefs(), dataToAdd.getId()));
				subDatas.put(dataToAddId, dataToAdd);
			}
		}
	}

	public DataIdTreeNode buildDataIdTreeNode()
	{
		return new DataIdTreeNode(this);
	}

	public JanisIdSet getChildrenIds()
	{
		synchronized (subDatas)
		{
			return new JanisIdHashSet(subDatas.keySet());
		}
	}

	/**
	 * Resolves the first id here and passes the rest of the path to that child: [a,b] finds child
	 * a, then asks it for [b]. An unknown id throws.
	 */
	public Data getData(DataId[] dataIds)
	{
		Data d;
		synchronized (subDatas)
		{
			d = subDatas.get(dataIds[0]);
		}
		if (d == null)
			throw new RuntimeException("Can't find data [" + dataIds[0] + "] in [" + getId() + "]");

		if (dataIds.length == 1)
			return d;

		DataId[] requestIds = new DataId[dataIds.length - 1];
		System.arraycopy(dataIds, 1, requestIds, 0, requestIds.length);

		return d.getData(requestIds);
	}

	public Data[] getDatas()
	{
		synchronized (subDatas)
		{
			return subDatas.values().toArray(new Data[0]);
		}
	}

	public boolean isDataPresent(DataId dataId)
	{
		synchronized (subDatas)
		{
			return subDatas.containsKey(dataId);
		}
	}

}
