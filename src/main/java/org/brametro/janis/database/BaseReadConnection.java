/*
 * Serves a base opened in this process as a read connection, resolving absolute refs level by
 * level: base, datatype, dataset, category, material, datablock, then nested data. getJanisNode is
 * the core, and getChildren, getTree and isJanisNodePresent all go through it, so each step
 * resolves its refs again from the base. BaseException from the base is wrapped in
 * JanisConnectionException, while SearchException from searches passes through unchanged. The base
 * is opened in the constructor and closed by shutdown, with no cache held in between.
 */
package org.brametro.janis.database;

import org.brametro.janis.connection.HelloAnswer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.JanisReadConnectionVisitor;
import org.brametro.janis.connection.pool.JanisReadConnectionsAdapter;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataIdTreeNode;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchResultsPage;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.view.ProducerBits;

/**
 * Connection to a base opened in this process: every read walks the levels of the base from the
 * top.
 */
public class BaseReadConnection implements JanisReadConnection {

	private final BaseId baseId;

	private final Base base;

	/**
	 * Adapter around this connection, handed to each returned data and datablock through
	 * setOrigin.
	 */
	private final JanisReadConnectionsAdapter rConnsAdapter;

	/**
	 * Opens the base at once; a BaseException from openBase leaves no connection built.
	 */
	public BaseReadConnection(BaseId baseId) throws BaseException {
		this.baseId = baseId;
		this.base = baseId.openBase();
		this.rConnsAdapter = new JanisReadConnectionsAdapter(this);
	}

	public Base getBase() {
		return base;
	}

	@Override
	public JanisConnectionId getConnectionId() {
		return baseId;
	}

	@Override
	public HelloAnswer hello() throws JanisConnectionException {
		try {
			return new HelloAnswer(base.getDatatypesIds(), base.getKnownCategoryIds(), null);
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException {
		JanisIdSet result = new JanisIdHashSet();
		// Empty refs stand for the root above every base: its only child is this base's id.
		if (refs.length() == 0) {
			result.add(baseId);
			return result;
		}
		// Dispatches on the node kind to list the ids one level down; a data lists its nested
		// data.
		JanisNode node = getJanisNode(refs);
		try {
			if (node instanceof Base) {
				result.addAll(((Base) node).getDatatypesIds());
			} else if (node instanceof DataType) {
				result.addAll(((DataType) node).getDatasetsIds());
			} else if (node instanceof DataSet) {
				result.addAll(((DataSet) node).getCategoriesIds());
			} else if (node instanceof Category) {
				result.addAll(((Category) node).getMaterialsIds());
			} else if (node instanceof Material) {
				result.addAll(((Material) node).getDatablocksIds());
			} else if (node instanceof DataBlock) {
				result.addAll(((DataBlock) node).getDatasIds());
			} else if (node instanceof Data) {
				result.addAll(((Data) node).getChildrenIds());
			} else {
				// A node of any other class has no known children here and is reported with its
				// refs.
				throw new JanisConnectionException("Unexpected node [" + node.getClass() + "] at " + refs.toCodeString());
			}
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
		return result;
	}

	/**
	 * The refs of every node under refs (refs included); the levels above the data have no
	 * producer.
	 */
	@Override
	public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException {
		AbsoluteRefsProducerBitsSet result = new AbsoluteRefsProducerBitsSet();
		// Empty refs mean the whole base, walked from the refs made of just its id.
		if (refs.length() == 0) {
			addTree(result, new AbsoluteRefs(baseId));
			return result;
		}
		JanisNode node = getJanisNode(refs);
		// A data node is rebuilt from its own id tree; the parent refs are passed because
		// addDataTree appends each node's id, so passing refs would repeat the last id.
		if (node instanceof Data) {
			addDataTree(result, refs.getParentAbsoluteRefs(), ((Data) node).buildDataIdTreeNode());
		} else {
			addTree(result, refs);
		}
		return result;
	}

	/**
	 * Adds refs with empty producer bits, then recurses through getChildren down to the
	 * datablocks. Each call resolves refs again and getChildren resolves them once more, so a deep
	 * tree costs several walks per node.
	 */
	private void addTree(AbsoluteRefsProducerBitsSet result, AbsoluteRefs refs) throws JanisConnectionException {
		JanisNode node = getJanisNode(refs);
		// At a datablock the walk switches to the data id trees, which carry each data's producer
		// bits that getChildren would not give.
		if (node instanceof DataBlock) {
			result.add(new AbsoluteRefsProducerBits(refs, ProducerBits.EMPTY));
			try {
				for (DataIdTreeNode treeNode : ((DataBlock) node).getDataIdTreeNodes()) {
					addDataTree(result, refs, treeNode);
				}
			} catch (BaseException e) {
				throw new JanisConnectionException(e);
			}
			return;
		}
		result.add(new AbsoluteRefsProducerBits(refs, ProducerBits.EMPTY));
		for (JanisId childId : getChildren(refs)) {
			addTree(result, new AbsoluteRefs(refs, childId));
		}
	}

	/**
	 * Depth first over a data id tree: each node's refs are its parent's refs plus its data id,
	 * kept with that node's producer bits.
	 */
	private void addDataTree(AbsoluteRefsProducerBitsSet result, AbsoluteRefs parentRefs, DataIdTreeNode treeNode) {
		AbsoluteRefs refs = new AbsoluteRefs(parentRefs, treeNode.getDataId());
		result.add(new AbsoluteRefsProducerBits(refs, treeNode.getProducerBits()));
		for (DataIdTreeNode child : treeNode.getChildren()) {
			addDataTree(result, refs, child);
		}
	}

	/**
	 * Builds but does not throw, so callers write throw unexpected(...); a null node prints as
	 * [null], e.g. Found a [null], expect [class ...Category].
	 */
	private static JanisConnectionException unexpected(JanisNode parentNode, Class<?> expected) {
		return new JanisConnectionException("Found a [" + (parentNode == null ? null : parentNode.getClass())
				+ "], expect [" + expected + "]");
	}

	@Override
	public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException {
		// Unlike isJanisNodePresent, empty refs or refs of another connection are errors here.
		if (refs.length() == 0) {
			throw new JanisConnectionException("getJanisNode with empty refs");
		}
		if (!baseId.equals(refs.getConnectionId())) {
			throw new JanisConnectionException("getJanisNode(" + refs.toCodeString() + ") in " + baseId.toShortString());
		}
		// Refs holding only the connection id name the base itself, which ends the recursion.
		if (refs.length() == 1) {
			return base;
		}
		// Resolves every level above first, so a node at depth d costs d nested lookups.
		JanisNode parentNode = getJanisNode(refs.getParentAbsoluteRefs());
		try {
			// Tests run from the deepest level up, so the first id found set decides what to fetch
			// from the parent; the datatype id, last, is taken without a test.
			int nbDataIds = refs.getDataIds().length;
			// Two or more data ids name a nested data, fetched from the parent data by its last
			// id; e.g. ids [a, b] fetch b from data a.
			if (nbDataIds > 1) {
				if (!(parentNode instanceof Data)) {
					throw unexpected(parentNode, Data.class);
				}
				Data result = ((Data) parentNode).getData(new DataId[] { refs.getDataId(nbDataIds - 1) });
				if (result == null) {
					throw new JanisConnectionException("No data at " + refs.toCodeString());
				}
				// setOrigin ties the data to this connection's adapter and to its refs; datablocks
				// get the adapter only, higher levels nothing.
				result.setOrigin(rConnsAdapter, refs);
				return result;
			}
			if (nbDataIds == 1) {
				if (!(parentNode instanceof DataBlock)) {
					throw unexpected(parentNode, DataBlock.class);
				}
				Data result = ((DataBlock) parentNode).getData(new DataId[] { refs.getDataId() });
				result.setOrigin(rConnsAdapter, refs);
				return result;
			}
			if (refs.getDatablockId() != null) {
				if (!(parentNode instanceof Material)) {
					throw unexpected(parentNode, Material.class);
				}
				DataBlock result = ((Material) parentNode).getDatablock(refs.getDatablockId());
				result.setOrigin(rConnsAdapter);
				return result;
			}
			if (refs.getMaterialId() != null) {
				if (!(parentNode instanceof Category)) {
					throw unexpected(parentNode, Category.class);
				}
				return ((Category) parentNode).getMaterial(refs.getMaterialId());
			}
			if (refs.getCategoryId() != null) {
				if (!(parentNode instanceof DataSet)) {
					throw unexpected(parentNode, DataSet.class);
				}
				return ((DataSet) parentNode).getCategory(refs.getCategoryId());
			}
			if (refs.getDatasetId() != null) {
				if (!(parentNode instanceof DataType)) {
					throw unexpected(parentNode, DataType.class);
				}
				return ((DataType) parentNode).getDataset(refs.getDatasetId());
			}
			if (!(parentNode instanceof Base)) {
				throw unexpected(parentNode, Base.class);
			}
			return ((Base) parentNode).getDataType(refs.getDatatypeId());
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException {
		// Answers false rather than throwing for empty refs or refs of another connection.
		if (refs.length() == 0 || !baseId.equals(refs.getConnectionId())) {
			return false;
		}
		if (refs.length() == 1) {
			return true;
		}
		AbsoluteRefs parentRefs = refs.getParentAbsoluteRefs();
		// Checking the parent first keeps the getJanisNode below from failing on a missing level;
		// each level is thus resolved twice.
		if (!isJanisNodePresent(parentRefs)) {
			return false;
		}
		JanisNode parentNode = getJanisNode(parentRefs);
		try {
			int nbDataIds = refs.getDataIds().length;
			// A parent of the wrong kind gives false through the instanceof test instead of the
			// exception getJanisNode would throw.
			if (nbDataIds > 1) {
				return (parentNode instanceof Data) && ((Data) parentNode).isDataPresent(refs.getDataId(nbDataIds - 1));
			}
			if (nbDataIds == 1) {
				return (parentNode instanceof DataBlock) && ((DataBlock) parentNode).isDataPresent(refs.getDataId());
			}
			if (refs.getDatablockId() != null) {
				return (parentNode instanceof Material) && ((Material) parentNode).isDatablockPresent(refs.getDatablockId());
			}
			if (refs.getMaterialId() != null) {
				return (parentNode instanceof Category) && ((Category) parentNode).isMaterialPresent(refs.getMaterialId());
			}
			if (refs.getCategoryId() != null) {
				return (parentNode instanceof DataSet) && ((DataSet) parentNode).isCategoryPresent(refs.getCategoryId());
			}
			if (refs.getDatasetId() != null) {
				return (parentNode instanceof DataType) && ((DataType) parentNode).isDatasetPresent(refs.getDatasetId());
			}
			return (parentNode instanceof Base) && ((Base) parentNode).isDatatypePresent(refs.getDatatypeId());
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException {
		// Only category refs are valid; any other node is reported with unexpected.
		JanisNode node = getJanisNode(categoryRefs);
		if (!(node instanceof Category)) {
			throw unexpected(node, Category.class);
		}
		try {
			return ((Category) node).getMiniMaterialMatrix();
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException {
		try {
			return base.isSearchPresent(searchType);
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	/**
	 * Wraps the base's BaseException so the search methods below throw only connection or search
	 * exceptions.
	 */
	private Search<?> getSearch(SearchType searchType) throws JanisConnectionException {
		try {
			return base.getSearch(searchType);
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException {
		// The outer catch covers BaseException from the search itself, since getSearch already
		// wraps its own.
		try {
			return getSearch(searchType).getLookupValues();
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public SearchResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		try {
			return getSearch(searchParameters.getSearchType()).search(searchParameters);
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public int count(SearchParameters searchParameters) throws JanisConnectionException, SearchException {
		try {
			return getSearch(searchParameters.getSearchType()).count(searchParameters);
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public SearchResultsPage<?> search(SearchParameters searchParameters, int offset, int pageSize)
			throws JanisConnectionException, SearchException {
		try {
			// offset and pageSize go to the search unchanged; this class checks neither.
			return getSearch(searchParameters.getSearchType()).search(searchParameters, offset, pageSize);
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	/**
	 * Nothing is kept at this level: every read goes to the base.
	 */
	@Override
	public void flushCaches() {
		// no cache here
	}

	@Override
	public void shutdown() throws JanisConnectionException {
		// Shuts the base opened in the constructor; this connection owns it.
		try {
			base.shutdown();
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

	@Override
	public void accept(JanisReadConnectionVisitor visitor) {
		base.accept(visitor);
	}

	@Override
	public String toString() {
		// getSimpleName keeps subclass names, e.g. BaseReadConnection[...] with the base id's
		// toString inside.
		return getClass().getSimpleName() + "[" + baseId + "]";
	}

}
