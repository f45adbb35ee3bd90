package org.brametro.janis.connection.pool;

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
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;

/**
 * Read access to the node trees of several connections; each call goes to the connection of the
 * refs it is given.
 */
public interface JanisReadConnections
{
    /**
     * @return the ids of the connections that can be read
     */
    public Set<JanisConnectionId> getConnectionsIds();

    /**
     * Throws JanisConnectionException for an id not among getConnectionsIds().
     */
    public JanisReadConnection getConnection(JanisConnectionId connectionId) throws JanisConnectionException;

    /**
     * @return the children of the node at refs; for empty refs, the ids of the connections
     */
    public JanisIdSet getChildren(AbsoluteRefs refs) throws JanisConnectionException;

    /**
     * For empty refs, the union of the trees of every connection, each taken from its own root.
     */
    public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs refs) throws JanisConnectionException;

    /**
     * The refs must carry the id of a connection in this set.
     */
    public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException;

    /**
     * Unlike getJanisNode, refs of a connection outside the set give false rather than an
     * exception.
     */
    public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException;

    public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException;

    /**
     * @return true if one of the connections offers this search
     */
    public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException;

    /**
     * @return the union of the lookup values of the connections offering this search
     */
    public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException;

    /**
     * Runs the search on each connection offering it.
     */
    public SearchesResults search(SearchParameters searchParameters) throws JanisConnectionException, SearchException;

    /**
     * What is shut down depends on the implementation: the adapter shuts its connection, the mux
     * only the connections added to it alone.
     */
    public void shutdown() throws JanisConnectionException;
}
