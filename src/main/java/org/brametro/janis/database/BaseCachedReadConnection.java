/*
 * Read connection that resolves a reference path into a node level by level and caches each result
 * keyed by its AbsoluteRefs. getJanisNode first recurses to the parent refs, so resolving a deep
 * reference also caches each ancestor, then asks the parent for the child at the deepest level.
 * isJanisNodePresent follows the same path but asks the parent whether the child exists. Both
 * share nodeCache, which flushCaches and shutdown empty before the superclass does its own work.
 */
package org.brametro.janis.database;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.connection.store.Cache;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisNode;

public class BaseCachedReadConnection extends BaseReadConnection {

	private final static Logger logger = Logger.getLogger(BaseCachedReadConnection.class);

	/**
	 * Holds resolved nodes, and a null value for refs that isJanisNodePresent found present.
	 */
	private final Cache<AbsoluteRefs, JanisNode> nodeCache = new Cache<>(0);

	/**
	 * Passed to each resolved Data and DataBlock through setOrigin; built once around this
	 * connection.
	 */
	private final JanisReadConnectionsAdapter rConnsAdapter; 
	
	public BaseCachedReadConnection(BaseId baseId) throws BaseException {
		super(baseId);
		rConnsAdapter = new JanisReadConnectionsAdapter(this);
	}

	@Override
	public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException {
		// A null from the cache counts as a miss, including the null stored by isJanisNodePresent,
		// so such refs are resolved here and their entry is replaced with the node.
		JanisNode result = nodeCache.get(refs);
		if (result != null) {
			logger.debug("getJanisNode(" + refs + ") -> cached");
			return result;
		}
		logger.debug("getJanisNode(" + refs + ")");
		try {
			// A one-element reference names the base itself and is served only when its connection
			// id equals this connection's; otherwise a JanisConnectionException is thrown.
			if (refs.length() == 1) {
				if (!refs.getConnectionId().equals(getConnectionId())) {
					throw new JanisConnectionException("getJanisNode(" + refs.toCodeString() + ") in " + getConnectionId().toShortString());
				}
				result = getBase();
			} else {
				// Branches run from the deepest id to the shallowest; the first match fixes both
				// the type the parent must have and the lookup made on it, and any other parent
				// type throws.
				JanisNode parentNode = getJanisNode(refs.getParentAbsoluteRefs());
				if (refs.getDataIds().length > 1) {
					if (!(parentNode instanceof Data)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Data.class + "]");
					}
					Data parent = (Data) parentNode;
					// For nested data only the last data id is looked up, on the Data resolved for
					// the parent refs.
					result = parent.getData(new DataId[] { refs.getDataId(refs.getDataIds().length-1) });
					((Data) result).setOrigin(rConnsAdapter, refs);
				} else if (refs.getDataIds().length == 1) {
					if (!(parentNode instanceof DataBlock)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + DataBlock.class + "]");
					}
					DataBlock parent = (DataBlock) parentNode;
					result = parent.getData(new DataId[] { refs.getDataId() });
					((Data) result).setOrigin(rConnsAdapter, refs);
				} else if (refs.getDatablockId() != null) {
					if (!(parentNode instanceof Material)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Material.class + "]");
					}
					Material parent = (Material) parentNode;
					result = parent.getDatablock(refs.getDatablockId());
					((DataBlock) result).setOrigin(rConnsAdapter);
				} else if (refs.getMaterialId() != null) {
					if (!(parentNode instanceof Category)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Category.class + "]");
					}
					Category parent = (Category) parentNode;
					result = parent.getMaterial(refs.getMaterialId());
				} else if (refs.getCategoryId() != null) {
					if (!(parentNode instanceof DataSet)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + DataSet.class + "]");
					}
					DataSet parent = (DataSet) parentNode;
					result = parent.getCategory(refs.getCategoryId());
				} else if (refs.getDatasetId() != null) {
					if (!(parentNode instanceof DataType)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + DataType.class + "]");
					}
					DataType parent = (DataType) parentNode;
					result = parent.getDataset(refs.getDatasetId());
				} else if (refs.getDatatypeId() != null) {
					if (!(parentNode instanceof Base)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Base.class + "]");
					}
					Base parent = (Base) parentNode;
					result = parent.getDataType(refs.getDatatypeId());
				} else {
					// Reached when the refs have more than one element but no level id is set.
					throw new IllegalStateException("isJanisNode recursivity");
				}
			}
		} catch (BaseException e) {
			// Lookup failures leave as JanisConnectionException, the only checked type this method
			// declares.
			throw new JanisConnectionException(e);
		}

		nodeCache.put(refs, result);
		return result;
	}

	@Override
	public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException {
		if (refs.length() == 1) {
			// The base level is answered from ids alone, compared with the base's own BaseId
			// rather than getConnectionId, and is not cached.
			return refs.getConnectionId().equals(getBase().getBaseId());
		}
		if (nodeCache.containsKey(refs)) {
			logger.debug("isJanisNodePresent(" + refs + ") -> cached");
			return true;
		}
		logger.debug("isJanisNodePresent(" + refs + ")");

		boolean result;
		try {
			AbsoluteRefs parentRefs = refs.getParentAbsoluteRefs();
			// When the parent is the base, the connection has to match.
			if (parentRefs.length() == 1 && !parentRefs.getConnectionId().equals(getConnectionId())) {
				result = false;
			} else if (parentRefs.length() > 1 && !isJanisNodePresent(parentRefs)) { 
				result = false;
			} else {
				// The parent is known to exist here, so getJanisNode loads and caches it, and it
				// is then asked only whether the child id is present.
				JanisNode parentNode = getJanisNode(parentRefs);
				if (refs.getDataIds().length > 1) {
					if (!(parentNode instanceof Data)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Data.class + "]");
					}
					Data parent = (Data) parentNode;
					result = parent.isDataPresent(refs.getDataId(refs.getDataIds().length-1));
				} else if (refs.getDataIds().length == 1) {
					if (!(parentNode instanceof DataBlock)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + DataBlock.class + "]");
					}
					DataBlock parent = (DataBlock) parentNode;
					result = parent.isDataPresent(refs.getDataId());
				} else if (refs.getDatablockId() != null) {
					if (!(parentNode instanceof Material)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Material.class + "]");
					}
					Material parent = (Material) parentNode;
					result = parent.isDatablockPresent(refs.getDatablockId());
				} else if (refs.getMaterialId() != null) {
					if (!(parentNode instanceof Category)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Category.class + "]");
					}
					Category parent = (Category) parentNode;
					result = parent.isMaterialPresent(refs.getMaterialId());
				} else if (refs.getCategoryId() != null) {
					if (!(parentNode instanceof DataSet)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + DataSet.class + "]");
					}
					DataSet parent = (DataSet) parentNode;
					result = parent.isCategoryPresent(refs.getCategoryId());
				} else if (refs.getDatasetId() != null) {
					if (!(parentNode instanceof DataType)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + DataType.class + "]");
					}
					DataType parent = (DataType) parentNode;
					result = parent.isDatasetPresent(refs.getDatasetId());
				} else if (refs.getDatatypeId() != null) {
					if (!(parentNode instanceof Base)) {
						throw new JanisConnectionException("Found a [" + parentNode.getClass() + "], expect [" + Base.class + "]");
					}
					Base parent = (Base) parentNode;
					result = parent.isDatatypePresent(refs.getDatatypeId());
				} else {
					throw new IllegalStateException("isJanisNode recursivity");
				}
			}
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}

		// Only positive answers are cached, as a null value; a false result asks the parent again
		// on each call.
		if (result) {
			nodeCache.put(refs, null);
		}

		return result;
	}

	@Override
	public void flushCaches() {
		// The node cache is emptied before the superclass flushes its own caches.
		nodeCache.flush();
		super.flushCaches();
	}

	@Override
	public void shutdown() throws JanisConnectionException {
		nodeCache.flush();
		super.shutdown();
	}

}
