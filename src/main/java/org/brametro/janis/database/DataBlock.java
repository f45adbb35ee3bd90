package org.brametro.janis.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataIdTreeNode;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;

/**
 * A data block of a material: the top data of a reaction, of a decay... kept by their ids.
 * Subclasses fill it with {@link #addData(Data)}, or override the lookups when they read the data
 * on demand.
 */
public abstract class DataBlock implements DatabaseLevel {

	private static final Logger logger = Logger.getLogger(DataBlock.class);

	protected final DataBlockId id;

	protected final DatabaseLevel parent;

	/** The top data of the block, by id, in the order they were added */
	protected final Map<DataId, Data> datas = new LinkedHashMap<DataId, Data>();

	/**
	 * True when the tree of the data ids is built from the data held; a subclass that stores the
	 * tree on its own sets it to false.
	 */
	protected boolean useRuntimeDatas = true;

	protected DataBlock(DataBlockId id, DatabaseLevel parent) {
		this.id = id;
		this.parent = parent;
	}

	public DataBlockId getDatablockId() {
		return id;
	}

	/**
	 * @return the material the block belongs to
	 */
	public Material getMaterial() {
		// The parent must be a Material; any other level fails this cast with a
		// ClassCastException.
		return (Material) parent;
	}

	@Override
	public JanisId getId() {
		return id;
	}

	@Override
	public AbsoluteRefs getRefs() {
		return new AbsoluteRefs(parent.getRefs(), id);
	}

	/**
	 * Adds a top data. When a node with the same id is held and the new data is a node too, the
	 * children of the new one are added to the held one (e.g. the tables of one reaction read one
	 * by one); otherwise the held data is replaced.
	 */
	public void addData(Data data) throws BaseException {
		if (data == null) {
			throw new BaseException("Null data in " + id);
		}
		synchronized (datas) {
			Data present = datas.get(data.getDataId());
			// A node already held under this id takes the children of a new node with that id
			// instead of being replaced. The same instance added again is not merged into itself;
			// it goes on to the put below.
			if (present instanceof DataNode && data instanceof DataNode && present != data) {
				for (Data child : ((DataNode) data).getDatas()) {
					((DataNode) present).addData(child);
				}
				return;
			}
			if (present != null) {
				// The replaced data is only logged. The put keeps the key's first insertion
				// position, since a LinkedHashMap does not reorder on replacement.
				logger.warn("addData : " + data.getDataId() + " replaced in " + id);
			}
			datas.put(data.getDataId(), data);
		}
	}

	/**
	 * @return the tree of the ids of the data, one root per top data
	 */
	public DataIdTreeNode[] getDataIdTreeNodes() throws BaseException {
		// One root per top data, in the order they were first added.
		List<DataIdTreeNode> result = new ArrayList<DataIdTreeNode>();
		synchronized (datas) {
			for (Data data : datas.values()) {
				result.add(data.buildDataIdTreeNode());
			}
		}
		return result.toArray(new DataIdTreeNode[result.size()]);
	}

	/**
	 * @return the ids of the top data
	 */
	public JanisIdSet getDatasIds() throws BaseException {
		synchronized (datas) {
			return new JanisIdHashSet(datas.keySet());
		}
	}

	public boolean isDataPresent(DataId dataId) throws BaseException {
		synchronized (datas) {
			return datas.containsKey(dataId);
		}
	}

	/**
	 * @param dataIds
	 *            the path of ids from a top data down to the one wanted
	 */
	public Data getData(DataId[] dataIds) throws BaseException {
		if (dataIds == null || dataIds.length == 0) {
			throw new BaseException("No data id given in " + id);
		}
		Data top;
		// Only the lookup of the top data is locked; the descent below it runs unlocked.
		synchronized (datas) {
			top = datas.get(dataIds[0]);
		}
		if (top == null) {
			throw new BaseException("Data [" + dataIds[0] + "] not present in " + id);
		}
		if (dataIds.length == 1) {
			return top;
		}
		// The rest of the path, without the top id: {a, b, c} gives {b, c}.
		DataId[] rest = new DataId[dataIds.length - 1];
		System.arraycopy(dataIds, 1, rest, 0, rest.length);
		Data result = top.getData(rest);
		if (result == null) {
			// The message names the last id of the path, whichever step of the descent failed.
			throw new BaseException("Data [" + dataIds[dataIds.length - 1] + "] not present in " + id);
		}
		return result;
	}

	/**
	 * Tells the top data which connections they come from, so that the data they link can be
	 * found.
	 */
	public void setOrigin(JanisReadConnectionsAdapter rConnsAdapter) {
		AbsoluteRefs refs = getRefs();
		synchronized (datas) {
			for (Data data : datas.values()) {
				// Each top data gets the refs of this block followed by its own id.
				data.setOrigin(rConnsAdapter, new AbsoluteRefs(refs, data.getDataId()));
			}
		}
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

}
