package org.brametro.janis.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

/**
 * A data of the databases tree, below a datablock: a node holding other data or a leaf.
 * It knows the connections it was read from and its refs there (its origin).
 */
public abstract class Data implements JanisNode, Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /** State of a data that can be shown */
    public static final int STATE_AVAILABLE = 1;
    /** State of a data that cannot be shown for now (e.g. a computed data missing operands) */
    public static final int STATE_UNAVAILABLE = 3;

    protected final DataId id;

    /**
     * origin and the event sender are transient, so a data read back from a stream has neither
     * until setOrigin and addListener run again. originRefs is kept.
     */
    private transient JanisReadConnections origin;
    private transient DataEventSender eventSender;
    private AbsoluteRefs originRefs;

    public Data(DataId id) {
        this.id = id;
    }

    public DataId getId() {
        return id;
    }

    public DataId getDataId() {
        return id;
    }

    /**
     * Sets the connections this data was read from and its refs there.
     */
    public void setOrigin(JanisReadConnections connections, AbsoluteRefs refs) {
        // The state is read only when a listener could be told, so getState is not called
        // otherwise.
        boolean listened = (eventSender != null) && (eventSender.getListenersCount() > 0);
        int oldState = listened ? getState() : 0;
        this.origin = connections;
        this.originRefs = refs;
        // a data computed from others may become available (or not) in its new place
        if (listened) {
            int newState = getState();
            // Only a real change of state sends an event.
            if (newState != oldState) {
                eventSender.fireStateChanged(newState);
            }
        }
    }

    /**
     * Sends the events of a data to its listeners.
     */
    private static class DataEventSender extends JanisEventSender {
        DataEventSender(Data source) {
            super(source);
        }

        void fireStateChanged(int newState) {
            DataEvent e = new DataEvent(source, DataEvent.STATE_CHANGED, Integer.valueOf(newState));
            // Listeners are called while the sender's own lock is held.
            synchronized (this) {
                for (JanisListener listener : listeners) {
                    ((DataListener) listener).onDataEvent(e);
                }
            }
        }
    }

    /**
     * The listener is told when the state of this data changes.
     */
    public synchronized void addListener(DataListener listener) {
        // The sender is made on the first listener. addListener is synchronized on the data, so
        // two concurrent calls still make only one sender.
        if (eventSender == null) {
            eventSender = new DataEventSender(this);
        }
        eventSender.addListener(listener);
    }

    public JanisReadConnections getOrigin() {
        return origin;
    }

    public AbsoluteRefs getOriginRefs() {
        return originRefs;
    }

    /**
     * Same refs as getOriginRefs: null on a new data until setOrigin has run.
     */
    public AbsoluteRefs getRefs() {
        return originRefs;
    }

    /**
     * @return {@link #STATE_AVAILABLE}, or {@link #STATE_UNAVAILABLE} for a data that cannot be
     *         shown for now
     */
    public int getState() {
        return STATE_AVAILABLE;
    }

    /**
     * @return the lines describing this data (subclasses add theirs after these)
     */
    public List<DataPaneElement> getDataPaneElements() {
        List<DataPaneElement> result = new ArrayList<DataPaneElement>();
        result.add(new DataPaneText("Data :", id.toString()));
        // The location line is added only once an origin is set.
        if (originRefs != null) {
            result.add(new DataPaneText("Location :", originRefs.toShortString()));
        }
        return result;
    }

    public abstract DataIdTreeNode buildDataIdTreeNode();

    public abstract JanisIdSet getChildrenIds();

    /**
     * @return the data at the given path of ids below this one
     */
    public abstract Data getData(DataId[] dataIds);

    /**
     * @return the child data of that id
     */
    public Data getData(DataId dataId) {
        // A path of one id reaches the direct child.
        return getData(new DataId[] { dataId });
    }

    public abstract boolean isDataPresent(DataId dataId);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
