package org.brametro.janis.connection.pool;

import java.util.Collection;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.Data;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisNode;

/**
 * A set of connections where nodes made at run time (computations, own data, data restored from
 * a session) can be added beside the nodes read from the connections.
 */
public interface JanisReadWriteConnections extends JanisReadConnections
{
    /**
     * Adds a data at the given refs, with every data under it.
     */
    public void addAndExploreJanisNode(AbsoluteRefs refs, Data data) throws JanisConnectionException;

    /**
     * Adds nodes at their own refs, with every data under them.
     */
    public void addJanisNodes(Collection<JanisNode> nodes) throws JanisConnectionException;

    /**
     * @return the nodes added (not those found under them)
     */
    public Collection<JanisNode> getJanisNodes();
}
