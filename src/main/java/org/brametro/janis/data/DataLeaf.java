/*
 * Data with no children: it builds a tree node for itself alone, reports an empty set of child ids
 * and never reports another data as present.
 */
package org.brametro.janis.data;

import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.tools.StringToolbox;

public abstract class DataLeaf
	extends
		Data
{

	/**
	 * long                      serialVersionUID
	 */
	public static final long		serialVersionUID	= 5350643909130537284L;

	public				DataLeaf				(DataLeafId id)
	{
		super(id);
	}

	public DataIdTreeNode buildDataIdTreeNode()
	{
		return new DataIdTreeNode(this);
	}

	public JanisIdSet getChildrenIds()
	{
		return new JanisIdHashSet();
	}

	/**
	 * Any lookup below a leaf is an error and throws, naming the requested ids and this leaf's id.
	 */
	public Data getData(DataId[] requestedDataId)
	{
		throw new IllegalStateException("Request for Data [" + StringToolbox.join(",", requestedDataId) + "] in dataleaf [" + id + "]");
	}

	public boolean isDataPresent(DataId dataId)
	{
		return false;
	}

}
