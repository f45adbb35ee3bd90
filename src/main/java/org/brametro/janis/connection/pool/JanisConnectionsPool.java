/*
 * Keeps one process-wide registry of database connections, keyed by connection id, with a small
 * state record for each (disconnected, connecting, connected, error). It presents the connected
 * ones as a single read connection, either by routing a call to the connection that owns the given
 * refs or by merging results over every connected entry. A connection is opened on a daemon thread
 * that opens it, wraps it in a cache, registers the ids from the hello answer and preloads the top
 * level, then marks the entry connected. Every read and write of the map and its entries happens
 * under the map's monitor, and listener events are posted to the Swing event thread with
 * invokeLater. Adding, connecting, disconnecting and removing can rewrite the saved connection
 * list and load flags, which initFromSettings reads back to rebuild the pool.
 */
package org.brametro.janis.connection.pool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.connection.HelloAnswer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.store.JanisCachedReadConnection;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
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
 * Instances come only from getInstance, since the constructor is private; the read-connection
 * interface methods below delegate to the per-connection objects held in the map.
 */
public class JanisConnectionsPool implements JanisReadConnections
{
    private static final Logger logger = Logger.getLogger(JanisConnectionsPool.class);

    /**
     * Created on the first getInstance call; the static synchronized getInstance guards it, so two
     * threads cannot create two pools.
     */
    private static JanisConnectionsPool lazyPool = null;

    private final JanisConnectionsPoolEventSender eventSender;
    /**
     * A TreeMap with no comparator, so ids are ordered by their own compareTo, and that order is
     * the order of saved settings and merged results. The map object is also the lock that guards
     * every Entry field, not just the map structure.
     */
    private final SortedMap<JanisConnectionId, Entry> connectionsMap = new TreeMap<JanisConnectionId, Entry>();

    /**
     * Mutable record for one connection; each setter writes all four fields, so no state keeps a
     * connection, error or thread left over from an earlier state. Fields are touched only while
     * holding the connectionsMap lock.
     */
    private static class Entry
    {
        int state = STATE_DISCONNECTED;
        JanisReadConnection connection = null;
        Throwable throwable = null;
        /**
         * Non-null only while CONNECTING; connectImpl reuses it to join an attempt already in
         * progress instead of starting a second one.
         */
        ConnectingThread thread = null;
        
        public Entry()
        {
        }
        
        public void setConnecting(ConnectingThread thread)
        {
            state = STATE_CONNECTING;
            connection = null;
            throwable = null;
            this.thread = thread;
        }
        
        public void setConnected(JanisReadConnection connection)
        {
            state = STATE_CONNECTED;
            this.connection = connection;
            throwable = null;
            thread = null;
        }
        
        public void setError(Throwable throwable)
        {
            state = STATE_ERROR;
            connection = null;
            this.throwable = throwable;
            thread = null;
        }
        
        public void setDisconnected()
        {
            state = STATE_DISCONNECTED;
            connection = null;
            throwable = null;
            thread = null;
        }
    }
    
    /**
     * One thread per connection attempt; saveSettings is passed through from the caller so that
     * attempts started from initFromSettings do not rewrite the settings being read.
     */
    private class ConnectingThread extends Thread
    {
        private final JanisConnectionId connectionId;
        private final boolean saveSettings;
        
        public ConnectingThread(JanisConnectionId connectionId, boolean saveSettings)
        {
            super("ConnectingThread["+connectionId+"]");
            this.connectionId = connectionId;
            this.saveSettings = saveSettings;
            // Daemon, so a connection attempt still pending does not keep the JVM alive at exit.
            setDaemon(true);
        }
        
        @Override
        public void run()
        {
            try {
                // Opening, hello and preload run without the map lock, so slow network work does
                // not block other pool calls; the entry stays CONNECTING throughout.
                JanisReadConnection conn = connectionId.openConnection();
                JanisCachedReadConnection cachedConn = new JanisCachedReadConnection(conn);
                final HelloAnswer helloAnswer = cachedConn.hello();
                // Ids are registered before the entry becomes CONNECTED, so any caller that sees
                // the connection as usable finds the datatype and category ids already registered.
                DataTypeId.register(helloAnswer.getDatatypeIds());
                CategoryId.register(helloAnswer.getCategoryIds());
                // The server's hello message is shown only when non-null, and through invokeLater
                // because this code runs on the worker thread, not the Swing thread.
                if (helloAnswer.getMessage() != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run()
                        {
                            JOptionPane.showMessageDialog(null, helloAnswer.getMessage());
                        }
                    });
                }
                // preload the top-level children of the connection
                cachedConn.getChildren(new AbsoluteRefs(connectionId));
                // The entry is fetched again under the lock rather than kept from before, because
                // it may have been removed or replaced while this thread ran unlocked.
                synchronized (connectionsMap) {
                    // Throws IllegalStateException if the id was removed from the pool while
                    // connecting; it is caught below, where the same lookup throws again and ends
                    // this thread.
                    Entry e = checkedGetEntry(connectionId);
                    e.setConnected(cachedConn);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        eventSender.fireConnectionStateChanged(connectionId);
                    }
                });
                // Saving after the entry is CONNECTED records its load flag as true.
                if (saveSettings) saveSettings();
            } catch (Exception t) {
                // Any Exception from open, hello, id registration or preload ends up here; the
                // entry moves to ERROR holding the exception, which getError then returns.
                logger.error("ConnectingThread.run", t);
                synchronized (connectionsMap) {
                    Entry e = checkedGetEntry(connectionId);
                    e.setError(t);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        eventSender.fireConnectionStateChanged(connectionId);
                    }
                });
                // Saved now that the entry is ERROR, so its load flag is written as false.
                if (saveSettings) saveSettings();
            }
        }
    }
    
    private JanisConnectionsPool()
    {
        // The event sender is given this pool, the only instance, as the source of its events.
        eventSender = new JanisConnectionsPoolEventSender(this);
    }
    
    public static synchronized JanisConnectionsPool getInstance()
    {
        if (lazyPool == null) {
            lazyPool = new JanisConnectionsPool();
        }
        return lazyPool;
    }
    
    //--- connections pool management ---------------------------------------------------------------------------------
    
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_ERROR = 4;
    /**
     * Never stored in an Entry; only getState returns it, for an id that is not in the pool.
     */
    public static final int STATE_UNKNOWN = 5;
    
    /**
     * A wildcard that only getConnectionsIds(int) accepts; -1 matches none of the state values 1
     * to 5.
     */
    public static final int ANY_STATE = -1;
    
    /**
     * Returns a new HashSet filled under the lock, so the caller can iterate it without holding
     * the lock. ANY_STATE returns every id; STATE_UNKNOWN returns an empty set, since no entry
     * holds it.
     */
    public Set<JanisConnectionId> getConnectionsIds(int state)
    {
        Set<JanisConnectionId> result = new HashSet<JanisConnectionId>();
        synchronized (connectionsMap) {
            for (Map.Entry<JanisConnectionId, Entry> en : connectionsMap.entrySet()) {
                JanisConnectionId connId = en.getKey();
                Entry entry = en.getValue();
                if (state == ANY_STATE || entry.state == state) {
                    result.add(connId);
                }
            }
        }
        return result;
    }
    
    /**
     * Collects the connection objects of CONNECTED entries, which are the cached wrappers that
     * ConnectingThread stores; the list is a snapshot taken under the lock.
     */
    public Collection<JanisReadConnection> getReadConnections()
    {
        Collection<JanisReadConnection> result = new ArrayList<JanisReadConnection>();
        synchronized (connectionsMap) {
            for (Entry entry : connectionsMap.values()) {
                if (entry.state == STATE_CONNECTED) {
                    result.add(entry.connection);
                }
            }
        }
        return result;
    }
    
    /**
     * The given label is trimmed but the stored labels are not, so " base " matches a stored
     * "base" while a stored " base" matches nothing. A null label throws NullPointerException from
     * trim.
     */
    public boolean isConnectionLabelAlreadyPresent(String label)
    {
        synchronized (connectionsMap) {
            for (JanisConnectionId connId : connectionsMap.keySet()) {
                if (label.trim().equals(connId.getLabel())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Same matching as above; if several ids share a label, the first in the map's sort order is
     * returned, and null if none matches.
     */
    public JanisConnectionId getConnectionId(String label)
    {
        synchronized (connectionsMap) {
            for (JanisConnectionId connId : connectionsMap.keySet()) {
                if (label.trim().equals(connId.getLabel())) {
                    return connId;
                }
            }
        }
        return null;
    }
    
    /**
     * Callers must already hold the connectionsMap lock; this method does not lock. For a missing
     * id it logs each key's hash and both equals results next to containsKey and get, which in a
     * TreeMap go through compareTo. It then throws IllegalStateException, so callers never get a
     * null entry.
     */
    private Entry checkedGetEntry(JanisConnectionId connectionId)
    {
        Entry r = connectionsMap.get(connectionId);
        if (r == null) {
            logger.error("=============================================");
            logger.error("Pool : connectionId [" + connectionId + "] hash=" + connectionId.hashCode());
            logger.error("  containsKey->" + connectionsMap.containsKey(connectionId));
            logger.error("  get->" + connectionsMap.get(connectionId));
            for (JanisConnectionId id : connectionsMap.keySet()) {
                logger.error("  ["+ id + "] hash=" + id.hashCode()
                        + " equals1=" + id.equals(connectionId)
                        + " equals2=" + connectionId.equals(id));
            }
            logger.error("=============================================");
            throw new IllegalStateException("Connection [" + connectionId + "] not found in pool "
                    + connectionsMap.keySet());
        }
        return r;
    }

    /**
     * Polls every 100 ms and releases the lock between checks, so connecting threads can finish.
     * It returns at once when no entry is CONNECTING. Interrupts are ignored and polling goes on,
     * and there is no upper bound on the wait.
     */
    public void waitForConnections()
    {
        boolean connecting = false;
        do {
            connecting = false;
            synchronized (connectionsMap) {
                for (Entry entry : connectionsMap.values()) {
                    if (entry.state == STATE_CONNECTING) {
                        connecting = true;
                        break;
                    }
                }
            }
            if (connecting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        } while (connecting);
    }
        
    /**
     * Persists the settings after adding, unlike addUnsaved.
     */
    public static void add(JanisConnectionId connectionId, boolean connect, boolean threaded) 
        throws JanisConnectionException
    {
        getInstance().addImpl(connectionId, connect, threaded, true);
    }

    /**
     * Adds a connection for this run only: the connections saved in the settings are left as
     * they are (a command-line tool working on the bases of its arguments).
     */
    public static void addUnsaved(JanisConnectionId connectionId, boolean connect, boolean threaded)
        throws JanisConnectionException
    {
        getInstance().addImpl(connectionId, connect, threaded, false);
    }
        
    /**
     * A duplicate id only logs a warning and returns: no event, no connect and no save. The entry
     * is inserted under the lock before any event is queued, so listeners handling the added event
     * already find the id in the pool.
     */
    private void addImpl(final JanisConnectionId connectionId, boolean connect, boolean threaded, boolean saveSettings) 
        throws JanisConnectionException
    {
        synchronized (connectionsMap) {
            if (connectionsMap.containsKey(connectionId)) {
                logger.warn("addImpl : connection [" + connectionId + "] already registered");
                return;
            }
            connectionsMap.put(connectionId, new Entry());
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                // invokeLater keeps order, so this added event always reaches listeners before any
                // state-changed event queued later by connectImpl.
                eventSender.fireConnectionAdded(connectionId);
            }
        });
        // connectImpl runs outside the lock taken above; it looks the id up again and can throw if
        // a concurrent remove happened in between.
        if (connect) {
            connectImpl(connectionId, threaded, saveSettings);
        }
        // Runs after connectImpl, so a threaded connect is saved while CONNECTING, which counts as
        // load flag true.
        if (saveSettings) saveSettings();
    }

    /**
     * The id must already be in the pool; otherwise checkedGetEntry throws IllegalStateException.
     */
    public static void connect(final JanisConnectionId connectionId, boolean threaded)
        throws JanisConnectionException
    {
        getInstance().connectImpl(connectionId, threaded, true);
    }
    
    /**
     * The switch either reuses the running thread (CONNECTING) or starts a new one (DISCONNECTED
     * or ERROR), so one id never has two attempts at once. CONNECTED returns early with no event
     * and no save.
     */
    private void connectImpl(final JanisConnectionId connectionId, boolean threaded, boolean saveSettings)
        throws JanisConnectionException
    {
        ConnectingThread thread;
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connectionId);
            switch (e.state) {
            case STATE_CONNECTING:
                logger.debug("connectImpl : connection [" + connectionId + "] already connecting");
                thread = e.thread;
                break;

            case STATE_DISCONNECTED:
            case STATE_ERROR:
                thread = new ConnectingThread(connectionId, saveSettings);
                e.setConnecting(thread);
                // Started while this method still holds the lock; the thread's own synchronized
                // blocks wait until the lock is released here.
                thread.start();
                break;

            case STATE_CONNECTED:
                logger.warn("connectImpl : connection [" + connectionId + "] already connected");
                return;
                
            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
        // Without threading, the caller joins the new or reused thread, so on return the entry is
        // CONNECTED or ERROR. An interrupt becomes a JanisConnectionException while the attempt
        // goes on in the background.
        if (!threaded) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new JanisConnectionException("Wait for connection to " + connectionId
                        + " was interrupted");
            }
        }
        // Fired in both modes: when threaded it reports the CONNECTING state, and ConnectingThread
        // later fires again for the final state, so listeners get two change events for one
        // connect.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                eventSender.fireConnectionStateChanged(connectionId);
            }
        });
        if (saveSettings) saveSettings();
    }

    public static void disconnect(JanisConnectionId connectionId)
        throws JanisConnectionException
    {
        getInstance().disconnectImpl(connectionId);
    }
    
    /**
     * CONNECTING is refused because the running thread would later call setConnected and undo the
     * disconnect. Both ERROR and DISCONNECTED end as DISCONNECTED; the latter only logs.
     */
    private void disconnectImpl(final JanisConnectionId connectionId)
        throws JanisConnectionException
    {
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connectionId);
            switch (e.state) {
            case STATE_CONNECTING:
                throw new IllegalStateException("Cannot disconnect a connection in 'CONNECTING' state");

            case STATE_CONNECTED:
                // Shut down under the lock before the state changes; if shutdown throws, the
                // exception propagates, the entry stays CONNECTED and no event or save follows.
                e.connection.shutdown();
                e.setDisconnected();
                break;
                
            case STATE_DISCONNECTED:
                logger.warn("disconnectImpl : connection [" + connectionId + "] already disconnected");
                break;

            case STATE_ERROR:
                e.setDisconnected();
                break;
                
            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                eventSender.fireConnectionStateChanged(connectionId);
            }
        });
        // Saved on every path that reaches here, including an entry that was already disconnected.
        saveSettings();
    }

    public static void remove(JanisConnectionId connectionId)
        throws JanisConnectionException
    {
        getInstance().removeImpl(connectionId);
    }
    
    /**
     * Removes the entry whatever its state. If a ConnectingThread is still running for the id, its
     * later lookup throws IllegalStateException. An unknown id raises JanisConnectionException,
     * not IllegalStateException.
     */
    private void removeImpl(final JanisConnectionId connectionId)
        throws JanisConnectionException
    {
        synchronized (connectionsMap) {
            Entry removed = connectionsMap.remove(connectionId);
            if (removed == null) {
                throw new JanisConnectionException("Connection [" + connectionId
                        + "] not found in pool (" + connectionsMap.keySet() + ")");
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                eventSender.fireConnectionRemoved(connectionId);
            }
        });
        saveSettings();
    }
    
    public static Throwable getError(JanisConnectionId connectionId)
    {
        return getInstance().getErrorImpl(connectionId);
    }
    
    /**
     * The throwable is non-null only in ERROR, because every other setter clears it. An id not in
     * the pool throws IllegalStateException.
     */
    private Throwable getErrorImpl(JanisConnectionId connectionId)
    {
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connectionId);
            return e.throwable;
        }
    }
    
    public static int getState(final JanisConnectionId connectionId)
    {
        return getInstance().getStateImpl(connectionId);
    }
    
    /**
     * Unlike most lookups here, an unknown id yields STATE_UNKNOWN instead of an exception, so it
     * can be called for ids that were just removed.
     */
    private int getStateImpl(final JanisConnectionId connectionId)
    {
        synchronized (connectionsMap) {
            Entry e = connectionsMap.get(connectionId);
            if (e == null) return STATE_UNKNOWN;
            return e.state;
        }
    }
    
    //--- listeners ---------------------------------------------------------------------------------------------------

    public static void addListener(JanisConnectionsPoolListener listener)
    {
        getInstance().addListenerImpl(listener);
    }

    /**
     * The listener count is logged after registration; the event sender holds the listener list.
     */
    private void addListenerImpl(JanisConnectionsPoolListener listener)
    {
        eventSender.addListener(listener);
        logger.debug("Add listener " + listener.getClass() + " -> " + eventSender.getListenersCount()
            + " listeners");
    }
    
    public static void removeListener(JanisConnectionsPoolListener listener)
    {
        getInstance().removeListenerImpl(listener);
    }

    private void removeListenerImpl(JanisConnectionsPoolListener listener)
    {
        eventSender.removeListener(listener);
        logger.debug("Remove listener " + listener.getClass() + " -> " + eventSender.getListenersCount()
            + " listeners");
    }
    
    //--- settings management -----------------------------------------------------------------------------------------

    private void saveSettings()
    {
        // Builds two parallel lists in map order, holding each id's external form and whether to
        // load it at next start. CONNECTING and CONNECTED give true; DISCONNECTED and ERROR give
        // false. For example, A connected and B in error give urls [A, B] and flags [true, false].
        List<String> listConnId = new ArrayList<String>(connectionsMap.size());
        List<Boolean> listLoadFlag = new ArrayList<Boolean>(connectionsMap.size());
        synchronized (connectionsMap) {
            for (Map.Entry<JanisConnectionId, Entry> en : connectionsMap.entrySet()) {
                JanisConnectionId connId = en.getKey();
                Entry e = en.getValue();
                switch (e.state) {
                    case STATE_DISCONNECTED:
                    case STATE_ERROR:
                        listConnId.add(connId.toExternalForm());
                        listLoadFlag.add(Boolean.FALSE);
                        break;
                    case STATE_CONNECTING:
                    case STATE_CONNECTED:
                        listConnId.add(connId.toExternalForm());
                        listLoadFlag.add(Boolean.TRUE);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
                }
            }
        }
        // Written under the two keys that initFromSettings reads, then persisted; these settings
        // calls run after the lock is released.
        JanisSettings.getInstance().setStringList("basespool.url", listConnId);
        JanisSettings.getInstance().setBooleanList("basespool.load", listLoadFlag);
        JanisSettings.getInstance().save();
    }
    
    /**
     * A flag list shorter than the url list is padded with false; three urls and one flag give
     * flags [f0, false, false]. A longer flag list has its extra flags ignored, because the loop
     * is bounded by the url count.
     */
    public void initFromSettings(boolean applyLoadFlags)
    {
        try {
            List<String> listConnId = JanisSettings.getInstance().getStringList("basespool.url");
            List<Boolean> listLoadFlag = JanisSettings.getInstance().getBooleanList("basespool.load");
            if (listLoadFlag.size() != listConnId.size()) {
                logger.warn("Settings vectors basespool.url and basespool.load have different sizes !");
                for (int i = listLoadFlag.size(); i < listConnId.size(); i++) {
                    listLoadFlag.add(Boolean.FALSE);
                }
            }
            for (int i = 0; i < listConnId.size(); i++) {
                String connIdStr = listConnId.get(i);
                boolean loadIt = listLoadFlag.get(i).booleanValue();
                logger.debug("initialSettings : entry=" + connIdStr + ", loadIt=" + loadIt);
                // A null result marks a malformed string; that entry is logged and skipped while
                // later entries still load.
                JanisConnectionId connId = JanisConnectionIdFactory.buildFromString(connIdStr);
                if (connId == null) {
                    logger.error("Settings key basespool.url contains a malformed ConnectionId : [" + connIdStr
                            + "], this entry will be discarded.");
                } else {
                    // Threaded and unsaved, so startup does not block on the network or rewrite
                    // the settings it is reading. With applyLoadFlags false every entry is only
                    // added, never connected. Ids already in the pool are skipped by addImpl.
                    addImpl(connId, applyLoadFlags && loadIt, true, false);
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including one from the settings reads, is logged and stops processing
            // the remaining entries.
            logger.error("initialSettings", t);
        }
    }
    
    //--- JanisConnection methods -------------------------------------------------------------------------------------
    
    @Override
    public Set<JanisConnectionId> getConnectionsIds()
    {
        // Through the interface only CONNECTED ids are visible, so callers of the combined
        // connection never see ids they cannot query.
        return getConnectionsIds(STATE_CONNECTED);
    }
    
    @Override
    public JanisReadConnection getConnection(JanisConnectionId connId) throws JanisConnectionException
    {
        // Null is rejected before the lookup. An unknown id throws IllegalStateException; each
        // state other than CONNECTED throws a JanisConnectionException naming that state.
        if (connId == null) throw new IllegalArgumentException("connId");
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connId);
            switch (e.state) {
            case STATE_CONNECTING:
                throw new JanisConnectionException("getConnection called too early, " + connId
                        + " still connecting");

            case STATE_CONNECTED:
                return e.connection;
                
            case STATE_DISCONNECTED:
                throw new JanisConnectionException("getConnection : " + connId + " disconnected");

            case STATE_ERROR:
                throw new JanisConnectionException("getConnection : " + connId + " error");
                
            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
    }
    
    @Override
    public JanisIdSet getChildren(AbsoluteRefs levelRefs) throws JanisConnectionException
    {
        // An empty refs means the root level, whose children are the ids of CONNECTED connections.
        if (levelRefs.length() == 0) {
            return new JanisIdHashSet(getConnectionsIds());
        }
        JanisConnectionId connId = levelRefs.getConnectionId();
        if (connId == null) {
            throw new IllegalArgumentException("getChildren with null connectionId and not empty refs ! ["
                    + levelRefs.toCodeString() + "]");
        }
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connId);
            // Unlike getJanisNode, states other than CONNECTED give an empty set rather than an
            // exception; only an id missing from the pool throws.
            switch (e.state) {
            case STATE_CONNECTING:
                logger.debug("getChildren called too early, " + connId + " still connecting");
                return new JanisIdHashSet();

            case STATE_CONNECTED:
                // The delegate call runs while holding the map lock, so a slow query blocks every
                // other pool operation, including a ConnectingThread trying to finish.
                return e.connection.getChildren(levelRefs);
                
            case STATE_DISCONNECTED:
                logger.debug("getChildren : " + connId + " disconnected");
                return new JanisIdHashSet(); // disconnected, will be empty

            case STATE_ERROR:
                logger.debug("getChildren : " + connId + " error");
                return new JanisIdHashSet();
                
            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
    }
    
    @Override
    public AbsoluteRefsProducerBitsSet getTree(AbsoluteRefs levelRefs) throws JanisConnectionException
    {
        // With empty refs the trees of every CONNECTED entry are merged into one set, in map
        // order; entries in other states are skipped with a debug log.
        if (levelRefs.isEmpty()) {
            AbsoluteRefsProducerBitsSet result = new AbsoluteRefsProducerBitsSet();
            synchronized (connectionsMap) {
                for (Map.Entry<JanisConnectionId, Entry> en : connectionsMap.entrySet()) {
                    JanisConnectionId connId = en.getKey();
                    Entry e = en.getValue();
                    switch (e.state) {
                    case STATE_CONNECTING:
                        logger.debug("getTree called too early, " + connId + " still connecting");
                        break;
        
                    case STATE_CONNECTED:
                        result.addAll(e.connection.getTree(levelRefs));
                        break;
                        
                    case STATE_DISCONNECTED:
                        logger.debug("getTree : " + connId + " disconnected");
                        break;
        
                    case STATE_ERROR:
                        logger.debug("getTree : " + connId + " error");
                        break;
                        
                    default:
                        throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
                    }
                }
            }
            return result;
        }
        JanisConnectionId connId = levelRefs.getConnectionId();
        if (connId == null) {
            throw new IllegalArgumentException("getTree with null connectionId and not empty refs ! ["
                    + levelRefs.toCodeString() + "]");
        }
        // A non-empty refs is routed to its own connection, with the same lenient empty result as
        // getChildren for states other than CONNECTED.
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connId);
            switch (e.state) {
            case STATE_CONNECTING:
                logger.debug("getTree called too early, " + connId + " still connecting");
                return new AbsoluteRefsProducerBitsSet();

            case STATE_CONNECTED:
                return e.connection.getTree(levelRefs);

            case STATE_DISCONNECTED:
                logger.debug("getTree : " + connId + " disconnected");
                return new AbsoluteRefsProducerBitsSet(); // disconnected, will be empty

            case STATE_ERROR:
                logger.debug("getTree : " + connId + " error");
                return new AbsoluteRefsProducerBitsSet();
                
            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
    }
    
    @Override
    public JanisNode getJanisNode(AbsoluteRefs refs) throws JanisConnectionException
    {
        // Strict lookup: any state other than CONNECTED throws a JanisConnectionException, and an
        // id missing from the pool throws IllegalStateException.
        JanisConnectionId connId = refs.getConnectionId();
        if (connId == null) {
            throw new IllegalArgumentException("getJanisNode with null connectionId");
        }
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connId);
            switch (e.state) {
            case STATE_CONNECTING:
                throw new JanisConnectionException("getJanisNode called too early, " + connId + " still connecting");

            case STATE_CONNECTED:
                return e.connection.getJanisNode(refs);
                
            case STATE_DISCONNECTED:
                throw new JanisConnectionException("getJanisNode : " + connId + " disconnected");

            case STATE_ERROR:
                throw new JanisConnectionException("getJanisNode : " + connId + " error");

            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
    }
    
    @Override
    public MiniMaterialMatrix getMiniMaterialMatrix(AbsoluteRefs categoryRefs) throws JanisConnectionException
    {
        // Routed like getJanisNode: only a CONNECTED owner answers, and every other state throws.
        JanisConnectionId connId = categoryRefs.getConnectionId();
        if (connId == null) {
            throw new IllegalArgumentException("getMiniMaterialMatrix with null connectionId");
        }
        synchronized (connectionsMap) {
            Entry e = checkedGetEntry(connId);
            switch (e.state) {
            case STATE_CONNECTING:
                throw new JanisConnectionException("getMiniMaterialMatrix called too early, " + connId
                        + " still connecting");

            case STATE_CONNECTED:
                return e.connection.getMiniMaterialMatrix(categoryRefs);
                
            case STATE_DISCONNECTED:
                throw new JanisConnectionException("getMiniMaterialMatrix : " + connId
                        + " disconnected");

            case STATE_ERROR:
                throw new JanisConnectionException("getMiniMaterialMatrix : " + connId + " error");

            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
    }
    
    @Override
    public SearchLookupValues getSearchLookupValues(SearchType searchType) throws JanisConnectionException
    {
        // Stays null until a CONNECTED connection supports the search type. The first such result
        // is taken as is, and later ones are folded in with unionWith; with A and B supporting it,
        // the result is A's values unionWith B's.
        SearchLookupValues result = null;
        synchronized (connectionsMap) {
            for (Map.Entry<JanisConnectionId, Entry> en : connectionsMap.entrySet()) {
                JanisConnectionId connId = en.getKey();
                Entry e = en.getValue();
                switch (e.state) {
                    case STATE_CONNECTING:
                        logger.debug("getSearchLookupValues called too early, " + connId + " still connecting");
                        break;
        
                    case STATE_CONNECTED:
                        if (e.connection.isSearchPresent(searchType)) {
                            SearchLookupValues slv = e.connection.getSearchLookupValues(searchType);
                            result = result == null ? slv : result.unionWith(slv);
                        }
                        break;
                        
                    case STATE_DISCONNECTED:
                        logger.debug("getSearchLookupValues : " + connId + " disconnected");
                        break;
        
                    case STATE_ERROR:
                        logger.debug("getSearchLookupValues : " + connId + " error");
                        break;
                        
                    default:
                        throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
                }
            }
        }
        // No supporting connection gives an exception rather than a null result, so callers can
        // use the returned value directly.
        if (result == null) {
            throw new JanisConnectionException("No CONNECTED connections implements " + searchType.getLabel()
                    + " search");
        }
        return result;
    }
    
    @Override
    public boolean isJanisNodePresent(AbsoluteRefs refs) throws JanisConnectionException
    {
        JanisConnectionId connId = refs.getConnectionId();
        if (connId == null) {
            throw new IllegalArgumentException("isJanisNodePresent with null connectionId");
        }
        synchronized (connectionsMap) {
            // Uses get directly instead of checkedGetEntry, so an id missing from the pool gives
            // false rather than IllegalStateException.
            Entry e = connectionsMap.get(connId);
            if (e == null) return false;
            switch (e.state) {
            case STATE_CONNECTING:
                logger.debug("isJanisNodePresent called too early, " + connId + " still connecting");
                return false;

            case STATE_CONNECTED:
                return e.connection.isJanisNodePresent(refs);
                
            case STATE_DISCONNECTED:
                logger.debug("isJanisNodePresent : " + connId + " disconnected");
                return false;

            case STATE_ERROR:
                logger.debug("isJanisNodePresent : " + connId + " error");
                return false;
                
            default:
                throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
            }
        }
    }
    
    @Override
    public boolean isSearchPresent(SearchType searchType) throws JanisConnectionException
    {
        // Stops and returns true at the first CONNECTED connection that supports the type;
        // connections in other states never count.
        synchronized (connectionsMap) {
            for (Map.Entry<JanisConnectionId, Entry> en : connectionsMap.entrySet()) {
                JanisConnectionId connId = en.getKey();
                Entry e = en.getValue();
                switch (e.state) {
                    case STATE_CONNECTING:
                        logger.debug("isSearchPresent called too early, " + connId + " still connecting");
                        break;
        
                    case STATE_CONNECTED:
                        if (e.connection.isSearchPresent(searchType)) {
                            return true;
                        }
                        break;
                        
                    case STATE_DISCONNECTED:
                        break;
        
                    case STATE_ERROR:
                        break;
                        
                    default:
                        throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
                }
            }
        }
        return false;
    }
    
    @Override
    public SearchesResults search(SearchParameters searchParameters) throws JanisConnectionException,
            SearchException
    {
        // Results are stored per connection id, and connections lacking the search type are
        // skipped. A SearchException from any connection propagates out of the loop and the
        // results gathered so far are not returned.
        SearchesResults result = new SearchesResults();
        SearchType searchType = searchParameters.getSearchType();
        synchronized (connectionsMap) {
            for (Map.Entry<JanisConnectionId, Entry> en : connectionsMap.entrySet()) {
                JanisConnectionId connId = en.getKey();
                Entry e = en.getValue();
                switch (e.state) {
                    case STATE_CONNECTING:
                        logger.debug("search called too early, " + connId + " still connecting");
                        break;
        
                    case STATE_CONNECTED:
                        if (e.connection.isSearchPresent(searchType)) {
                            SearchResults sr = e.connection.search(searchParameters);
                            result.addResults(connId, sr);
                        }
                        break;
                        
                    case STATE_DISCONNECTED:
                        break;
        
                    case STATE_ERROR:
                        break;
                        
                    default:
                        throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
                }
            }
        }
        return result;
    }
    
    @Override
    public void shutdown() throws JanisConnectionException
    {
        // Failures are counted so that one failing connection does not stop the others from being
        // shut down. Entries keep their CONNECTED state, and no events or settings saves happen
        // here.
        JanisConnectionException lastExceptionCaught = null;
        int nbExceptions = 0;
        synchronized (connectionsMap) {
            for (Map.Entry<JanisConnectionId, Entry> en : connectionsMap.entrySet()) {
                JanisConnectionId connId = en.getKey();
                Entry e = en.getValue();
                switch (e.state) {
                    case STATE_CONNECTING:
                        logger.warn("shutdown while [" + connId + "] still in CONNECTING state");
                        break;
        
                    case STATE_CONNECTED:
                        try {
                            e.connection.shutdown();
                        } catch (JanisConnectionException jce) {
                            lastExceptionCaught = jce;
                            nbExceptions++;
                        }
                        break;
                        
                    case STATE_DISCONNECTED:
                        break;
        
                    case STATE_ERROR:
                        break;
                        
                    default:
                        throw new IllegalStateException("Unexpected state in connectionsMap : [" + e.state + "]");
                }
            }
        }
        // Zero failures return normally, and one is wrapped as the cause. With several, only the
        // count and the last exception are kept; three failures give "shutdown failed : 3
        // exceptions, last one:" with the third as the cause.
        switch (nbExceptions) {
        case 0: 
            return;
        case 1:
            throw new JanisConnectionException("shutdown failed", lastExceptionCaught);
        default:
            throw new JanisConnectionException("shutdown failed : " + nbExceptions + " exceptions, last one:",
                    lastExceptionCaught);
        }
    }
}
