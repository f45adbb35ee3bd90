/*
 * Lays in-memory nodes over a read-only set of connections. Adding a Data walks its tree of ids
 * and stores the data and each data below it by refs in nodes, with their producer bits in
 * producerBits; addedNodes keeps only the top nodes given. Reads merge both sources: connection
 * ids, children and trees are unions, while getJanisNode and isJanisNodePresent check memory
 * first. Matrices and searches go only to the read connections. The three collections are guarded
 * by this object's monitor, and reads call the read connections outside it.
 */
package org.brametro.janis.connection.pool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataIdTreeNode;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.view.ProducerBits;

/**
 * A set of connections (read through another one) with, in memory, the nodes added at run time.
 * An added node hides a node of the same refs in the connections.
 */
public class JanisWritableConnectionsPool implements JanisReadWriteConnections
{
    /**
     * Reads of anything not held in memory go here; this class never shuts it down.
     */
    private final JanisReadConnections readConnections;

    /** The nodes added, with every data found under them, by refs */
    private final Map<AbsoluteRefs, JanisNode> nodes = new LinkedHashMap<AbsoluteRefs, JanisNode>();

    /** The producers of the data of {@link #nodes} */
    private final Map<AbsoluteRefs, ProducerBits> producerBits = new LinkedHashMap<AbsoluteRefs, ProducerBits>();

    /** The nodes added themselves */
    private final List<JanisNode> addedNodes = new ArrayList<JanisNode>();

    public JanisWritableConnectionsPool(JanisReadConnections readConnections)
    {
        this.readConnections = readConnections;
    }

    //--- writes --------------------------------------------------------------------------------------------------------

    @Override
    public synchronized void addAndExploreJanisNode(AbsoluteRefs refs, Data data) throws JanisConnectionException
    {
        // Checked before anything is stored, so a refused call changes nothing.
        if (refs == null || refs.getConnectionId() == null) {
            throw new JanisConnectionException("Cannot add a data without connection in its refs : " + refs);
        }
        // Added before exploring, so if exploring fails part way, this data stays listed along
        // with the nodes stored up to the failure.
        addedNodes.add(data);
        explore(refs, data, data.buildDataIdTreeNode());
    }

    /**
     * Registers a data and, following its tree of ids, the data under it.
     */
    private void explore(AbsoluteRefs refs, Data data, DataIdTreeNode treeNode) throws JanisConnectionException
    {
        // Each data is given this pool and its refs as its origin before it is stored.
        data.setOrigin(this, refs);
        nodes.put(refs, data);
        // Producer bits come from the tree node, not from the data, and are stored under the same
        // refs, so the keys of the two maps stay equal.
        producerBits.put(refs, treeNode.getProducerBits());
        for (DataIdTreeNode child : treeNode.getChildren()) {
            DataId childId = child.getDataId();
            // The child is looked up by a one-id path from this data. A tree node naming a child
            // the data lacks makes the whole add fail with JanisConnectionException.
            Data childData = data.getData(new DataId[] { childId });
            if (childData == null) {
                throw new JanisConnectionException("Data [" + childId + "] not found under " + refs.toCodeString());
            }
            // Child refs are the parent refs extended by the child id, so the tree is stored one
            // refs per data, at every depth.
            explore(new AbsoluteRefs(refs, childId), childData, child);
        }
    }

    @Override
    public synchronized void addJanisNodes(Collection<JanisNode> nodesToAdd) throws JanisConnectionException
    {
        for (JanisNode node : nodesToAdd) {
            // Data goes through the same exploring path as addAndExploreJanisNode; the nested
            // synchronized call re-enters the monitor already held.
            if (node instanceof Data) {
                addAndExploreJanisNode(node.getRefs(), (Data) node);
            } else {
                addedNodes.add(node);
                nodes.put(node.getRefs(), node);
                // Other nodes have nothing stored below them and get empty producer bits.
                producerBits.put(node.getRefs(), ProducerBits.EMPTY);
            }
        }
    }

    @Override
    public synchronized Collection<JanisNode> getJanisNodes()
    {
        // A copy, wrapped read-only, so callers get a snapshot they cannot change.
        return Collections.unmodifiableList(new ArrayList<JanisNode>(addedNodes));
    }

    //--- reads ---------------------------------------------------------------------------------------------------------

    @Override
    public Set<JanisConnectionId> getConnectionsIds()
    {
        Set<JanisConnectionId> result = new HashSet<JanisConnectionId>(readConnections.getConnectionsIds());
        synchronized (this) {
            for (AbsoluteRefs refs : nodes.keySet()) {
                // Connections known only through added nodes appear too, so a node added under an
                // id that no read connection has still shows at the root.
                result.add(refs.getConnectionId());
            }
        }
        return result;
    }

    @Override
    public JanisReadConnection getConnection(JanisConnectionId connectionId) throws JanisConnectionException
    {
        return readConnections.getConnection(connectionId);
    }

    private boolean isReadConnection(AbsoluteRefs refs)
    {
        // Keeps refs of a connection known only in memory from being sent to the read connections.
        return refs.getConnectionId() != null && readConnections.getConnectionsIds().contains(refs.getConnectionId());
    }

    /**
     * The children in the connections and those of the nodes added under the refs.
     */
    @Override
    public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException
    {
        if (refs.length() == 0) {
            return new JanisIdHashSet(getConnectionsIds());
        }
        JanisIdSet result = new JanisIdHashSet();
        // The read connections are asked only when the node exists there, so refs that exist only
        // in memory raise no error.
        if (isReadConnection(refs) && readConnections.isJanisNodePresent(refs)) {
            result.addAll(readConnections.getChildren(refs));
        }
        synchronized (this) {
            int depth = refs.length();
            for (AbsoluteRefs r : nodes.keySet()) {
                // Takes the id at index depth of each added refs lying under refs, which is the
                // step just below refs. For refs of length 2, that is the id at index 2. Several
                // added refs sharing that step give one child.
                if (r.isDescendantOf(refs)) {
                    result.add(r.getId(depth));
                }
            }
        }
        return result;
    }

    @Override
    public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException
    {
        AbsoluteRefsProducerBitsSet result = new AbsoluteRefsProducerBitsSet();
        // Empty refs mean the whole tree, which is always read; other refs are read only when the
        // node exists in the read connections.
        if (refs.length() == 0 || (isReadConnection(refs) && readConnections.isJanisNodePresent(refs))) {
            result.addAll(readConnections.getTree(refs));
        }
        synchronized (this) {
            for (Map.Entry<AbsoluteRefs, ProducerBits> en : producerBits.entrySet()) {
                AbsoluteRefs r = en.getKey();
                // An added entry is included when refs is the root, when it equals refs or when it
                // lies under refs.
                if (refs.length() == 0 || r.equals(refs) || r.isDescendantOf(refs)) {
                    result.add(new AbsoluteRefsProducerBits(r, en.getValue()));
                }
            }
        }
        return result;
    }

    @Override
    public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException
    {
        synchronized (this) {
            // Memory is checked first, so an added node hides a node with equal refs in the read
            // connections.
            JanisNode node = nodes.get(refs);
            if (node != null) {
                return node;
            }
        }
        return readConnections.getJanisNode(refs);
    }

    @Override
    public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException
    {
        synchronized (this) {
            if (nodes.containsKey(refs)) {
                return true;
            }
            // Refs that only lead down to added nodes count as present, so the path to those nodes
            // can be walked.
            for (AbsoluteRefs r : nodes.keySet()) {
                if (r.isDescendantOf(refs)) {
                    return true;
                }
            }
        }
        // Gives false instead of asking the read connections about a connection they do not hold.
        return isReadConnection(refs) && readConnections.isJanisNodePresent(refs);
    }

    @Override
    public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException
    {
        // Added nodes play no part in matrices.
        return readConnections.getMiniMaterialMatrix(categoryRefs);
    }

    @Override
    public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException
    {
        return readConnections.isSearchPresent(searchType);
    }

    @Override
    public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException
    {
        return readConnections.getSearchLookupValues(searchType);
    }

    @Override
    public SearchesResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException
    {
        // Searches cover only the read connections; added nodes are not searched.
        return readConnections.search(searchParameters);
    }

    /**
     * Forgets the nodes added; the connections read are not shut down, as they are shared.
     */
    @Override
    public synchronized void shutdown() throws JanisConnectionException
    {
        // The three collections are cleared together so they stay in step.
        nodes.clear();
        producerBits.clear();
        addedNodes.clear();
    }
}
