/*
 * Routes each call on refs to the connection named in the refs. It looks first at the connections
 * added alone, kept by id, and then at each added set in order. Calls over all connections (root
 * children, whole tree, search checks, lookup values, search) loop over the union of ids and look
 * each one up again through getConnection. Membership is guarded by this object's monitor, while
 * calls into connections run outside it. Shutdown reaches only the connections added alone.
 */
package org.brametro.janis.connection.pool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;

/**
 * Gathers single connections and sets of connections (such as the connections pool) as one set of
 * connections. A connection added alone hides one of the same id in a set.
 */
public class JanisReadConnectionsMux implements JanisReadConnections
{
    /**
     * Connections added alone, by id, in adding order. Because they are looked up before the sets,
     * they hide a connection of the same id in a set.
     */
    private final Map<JanisConnectionId, JanisReadConnection> connections = new LinkedHashMap<JanisConnectionId, JanisReadConnection>();

    /**
     * Sets in adding order; when two sets hold the same id, findSet returns the first one.
     */
    private final List<JanisReadConnections> connectionsSets = new ArrayList<JanisReadConnections>();

    public JanisReadConnectionsMux()
    {
    }

    public JanisReadConnectionsMux(JanisReadConnection connection)
    {
        addReadConnection(connection);
    }

    public synchronized void addReadConnection(JanisReadConnection connection)
    {
        // Replaces any connection already kept under this id.
        connections.put(connection.getConnectionId(), connection);
    }

    public synchronized void addReadConnections(JanisReadConnections connectionsSet) throws JanisConnectionException
    {
        connectionsSets.add(connectionsSet);
    }

    @Override
    public synchronized Set<JanisConnectionId> getConnectionsIds()
    {
        // A HashSet, so an id found both alone and in a set appears once, and the order of ids is
        // not kept.
        Set<JanisConnectionId> result = new HashSet<JanisConnectionId>(connections.keySet());
        for (JanisReadConnections set : connectionsSets) {
            // Each set is asked for its ids on every call, so a set whose contents change is seen
            // as it is now.
            result.addAll(set.getConnectionsIds());
        }
        return result;
    }

    /**
     * @return the set of connections that holds this one, or null
     */
    private synchronized JanisReadConnections findSet(JanisConnectionId connectionId)
    {
        for (JanisReadConnections set : connectionsSets) {
            // Asks each set for its full id set in turn until one matches, so each lookup costs up
            // to one getConnectionsIds call per set.
            if (set.getConnectionsIds().contains(connectionId)) {
                return set;
            }
        }
        return null;
    }

    @Override
    public JanisReadConnection getConnection(JanisConnectionId connectionId) throws JanisConnectionException
    {
        JanisReadConnection connection;
        // Only the map read holds the lock; findSet takes it again, and the set's getConnection
        // runs without it.
        synchronized (this) {
            connection = connections.get(connectionId);
        }
        if (connection != null) {
            return connection;
        }
        JanisReadConnections set = findSet(connectionId);
        if (set == null) {
            throw new JanisConnectionException("Unknown connection [" + connectionId + "]");
        }
        return set.getConnection(connectionId);
    }

    private JanisConnectionId getConnectionId(AbsoluteRefs refs)
    {
        JanisConnectionId connId = refs.getConnectionId();
        if (connId == null) {
            // Refs with no connection cannot be routed. This throws an unchecked exception, unlike
            // the JanisConnectionException for an unknown connection.
            throw new IllegalArgumentException("Refs without connection [" + refs.toCodeString() + "]");
        }
        return connId;
    }

    @Override
    public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException
    {
        if (refs.length() == 0) {
            // Root children are the ids of all connections, whether added alone or in sets.
            return new JanisIdHashSet(getConnectionsIds());
        }
        return getConnection(getConnectionId(refs)).getChildren(refs);
    }

    @Override
    public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException
    {
        if (refs.length() == 0) {
            AbsoluteRefsProducerBitsSet result = new AbsoluteRefsProducerBitsSet();
            for (JanisConnectionId connId : getConnectionsIds()) {
                // The whole tree is the union of the connections' trees, each read from refs made
                // of that connection's id alone.
                result.addAll(getConnection(connId).getTree(new AbsoluteRefs(connId)));
            }
            return result;
        }
        return getConnection(getConnectionId(refs)).getTree(refs);
    }

    @Override
    public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException
    {
        return getConnection(getConnectionId(refs)).getJanisNode(refs);
    }

    /**
     * Refs of an unknown connection are just not present.
     */
    @Override
    public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException
    {
        JanisConnectionId connId = getConnectionId(refs);
        // Checked first, so an unknown connection gives false instead of the exception
        // getConnection would throw; refs without a connection still throw from getConnectionId.
        if (!getConnectionsIds().contains(connId)) {
            return false;
        }
        return getConnection(connId).isJanisNodePresent(refs);
    }

    @Override
    public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException
    {
        return getConnection(getConnectionId(categoryRefs)).getMiniMaterialMatrix(categoryRefs);
    }

    @Override
    public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException
    {
        for (JanisConnectionId connId : getConnectionsIds()) {
            // Stops at the first connection that offers the search.
            if (getConnection(connId).isSearchPresent(searchType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @exception JanisConnectionException
     *                if no connection offers the search
     */
    @Override
    public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException
    {
        SearchLookupValues result = null;
        for (JanisConnectionId connId : getConnectionsIds()) {
            JanisReadConnection connection = getConnection(connId);
            if (connection.isSearchPresent(searchType)) {
                SearchLookupValues slv = connection.getSearchLookupValues(searchType);
                // The first offering connection's values are kept as they are, and later ones are
                // merged with unionWith. Example: if connections A and B both offer the search,
                // the result is A's values, then A's values united with B's.
                result = result == null ? slv : result.unionWith(slv);
            }
        }
        if (result == null) {
            // result is still null only when no connection offers the search, which includes the
            // case of no connections at all.
            throw new JanisConnectionException("No connection implements " + searchType.getLabel() + " search");
        }
        return result;
    }

    @Override
    public SearchesResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException
    {
        SearchesResults result = new SearchesResults();
        SearchType searchType = searchParameters.getSearchType();
        for (JanisConnectionId connId : getConnectionsIds()) {
            JanisReadConnection connection = getConnection(connId);
            if (connection.isSearchPresent(searchType)) {
                // A SearchException from any connection ends the loop and is thrown, so the
                // results gathered so far are dropped.
                SearchResults sr = connection.search(searchParameters);
                result.addResults(connId, sr);
            }
        }
        return result;
    }

    /**
     * Shuts down the connections added alone; the sets of connections (the pool) are left as they
     * are, as they are shared.
     */
    @Override
    public void shutdown() throws JanisConnectionException
    {
        List<JanisReadConnection> toShutdown;
        synchronized (this) {
            // Copied while holding the lock, so the shutdowns themselves run without it.
            toShutdown = new ArrayList<JanisReadConnection>(connections.values());
        }
        // Every connection is shut down even if an earlier one fails. Only the last failure is
        // thrown, and earlier ones are lost.
        JanisConnectionException last = null;
        for (JanisReadConnection connection : toShutdown) {
            try {
                connection.shutdown();
            } catch (JanisConnectionException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
    }
}
