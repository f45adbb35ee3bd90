package org.brametro.janis.connection.pool;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.RelativesRefs;

/**
 * Finds where relative refs lead in a set of connections.
 */
public final class GetAllMatchingRoots
{
    /**
     * Static helper only; never instantiated.
     */
    private GetAllMatchingRoots()
    {
    }

    /**
     * @param relRefs
     *            refs whose connection may be unset
     * @return the absolute refs made of the relative refs and each connection (or the connection
     *         given) where a node is present at those refs
     */
    public static AbsoluteRefsSet getAllRoots(JanisReadConnections connections, RelativesRefs relRefs)
            throws JanisConnectionException
    {
        AbsoluteRefsSet result = new AbsoluteRefsHashSet();
        // When the refs already name a connection, only that connection is tried, so the result
        // holds at most one refs.
        if (relRefs.getConnectionId() != null) {
            AbsoluteRefs refs = new AbsoluteRefs(relRefs.getConnectionId(), relRefs);
            if (connections.isJanisNodePresent(refs)) {
                result.add(refs);
            }
            return result;
        }
        // Otherwise every id the connections report is tried. A node found in several connections
        // gives one entry per connection.
        for (JanisConnectionId connId : connections.getConnectionsIds()) {
            AbsoluteRefs refs = new AbsoluteRefs(connId, relRefs);
            if (connections.isJanisNodePresent(refs)) {
                result.add(refs);
            }
        }
        return result;
    }
}
