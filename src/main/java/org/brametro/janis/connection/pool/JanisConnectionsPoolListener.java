package org.brametro.janis.connection.pool;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.events.JanisListener;

/**
 * Told of the changes of the connections pool; called on the Swing event thread.
 */
public interface JanisConnectionsPoolListener extends JanisListener
{
    /**
     * Like the other methods, this runs on the Swing event thread, so long work here holds up the
     * user interface.
     */
    public void connectionAdded(JanisConnectionId connectionId);

    public void connectionRemoved(JanisConnectionId connectionId);

    /**
     * The connection is connecting, connected, disconnected or in error; see
     * {@link JanisConnectionsPool#getState(JanisConnectionId)}.
     */
    public void connectionStateChanged(JanisConnectionId connectionId);
}
