/*
 * Wraps one read connection so it can be used where a set of connections is expected. Each call
 * taking refs checks the refs' connection id against the wrapped connection's id, then either
 * forwards the call or throws JanisConnectionException. Empty refs stand for the root above all
 * connections, whose only child is this connection. Search calls go straight to the connection,
 * and shutdown shuts the wrapped connection down.
 */
package org.brametro.janis.connection.pool;

import java.util.Collections;
import java.util.Set;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchLookupValues;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.SearchesResults;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;

/**
 * Shows one connection as a set of connections; refs of any other connection are refused.
 */
public class JanisReadConnectionsAdapter implements JanisReadConnections
{
    private final JanisReadConnection connection;

    public JanisReadConnectionsAdapter(JanisReadConnection connection)
    {
        if (connection == null) {
            throw new IllegalArgumentException("connection is null");
        }
        this.connection = connection;
    }

    private boolean isInConnection(AbsoluteRefs refs)
    {
        // Uses equals on the connection id, so refs whose connection id is null are never in the
        // connection.
        return connection.getConnectionId().equals(refs.getConnectionId());
    }

    private void checkConnection(AbsoluteRefs refs) throws JanisConnectionException
    {
        if (!isInConnection(refs)) {
            throw new JanisConnectionException("Refs [" + refs.toCodeString() + "] not in connection ["
                    + connection.getConnectionId() + "]");
        }
    }

    @Override
    public Set<JanisConnectionId> getConnectionsIds()
    {
        // A one-element set that cannot be changed, so callers cannot add ids to it.
        return Collections.singleton(connection.getConnectionId());
    }

    @Override
    public JanisReadConnection getConnection(JanisConnectionId connectionId) throws JanisConnectionException
    {
        if (!connection.getConnectionId().equals(connectionId)) {
            throw new JanisConnectionException("Unknown connection [" + connectionId + "]");
        }
        return connection;
    }

    @Override
    public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException
    {
        // Empty refs are the virtual root, and its sole child is the connection id, so a tree
        // starts from the connection itself. The connection check is skipped here because empty
        // refs carry no connection to match.
        if (refs.length() == 0) {
            JanisIdSet result = new JanisIdHashSet();
            result.add(connection.getConnectionId());
            return result;
        }
        checkConnection(refs);
        return connection.getChildren(refs);
    }

    @Override
    public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException
    {
        if (refs.length() == 0) {
            // For the root, returns the connection's whole tree, read from refs made of the
            // connection id alone.
            return connection.getTree(new AbsoluteRefs(connection.getConnectionId()));
        }
        checkConnection(refs);
        return connection.getTree(refs);
    }

    @Override
    public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException
    {
        // Unlike isJanisNodePresent, refs of another connection are an error here.
        checkConnection(refs);
        return connection.getJanisNode(refs);
    }

    /**
     * Refs of another connection are just not present.
     */
    @Override
    public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException
    {
        // isInConnection is tested first, so the wrapped connection is never asked about foreign
        // refs.
        return isInConnection(refs) && connection.isJanisNodePresent(refs);
    }

    @Override
    public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException
    {
        checkConnection(categoryRefs);
        return connection.getMiniMaterialMatrix(categoryRefs);
    }

    @Override
    public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException
    {
        // No refs are involved, so nothing is checked before forwarding.
        return connection.isSearchPresent(searchType);
    }

    @Override
    public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException
    {
        return connection.getSearchLookupValues(searchType);
    }

    @Override
    public SearchesResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException
    {
        SearchesResults result = new SearchesResults();
        // A connection without this search gives an empty result rather than an error, matching
        // the rule that a search runs only on connections offering it.
        if (connection.isSearchPresent(searchParameters.getSearchType())) {
            result.addResults(connection.getConnectionId(), connection.search(searchParameters));
        }
        return result;
    }

    @Override
    public void shutdown() throws JanisConnectionException
    {
        connection.shutdown();
    }
}
