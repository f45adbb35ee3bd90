package org.brametro.janis.data.calculus;

import java.util.ArrayList;
import java.util.List;

/**
 * The equations saved by the user during the session, each with its auto-apply flag (applied to
 * every new selection where it can be).
 */
public class EquationsPool {

    /**
     * A single pool is shared by the whole application.
     */
    private static final EquationsPool instance = new EquationsPool();

    /**
     * An equation of the pool and its auto-apply flag.
     */
    public static class EquationsPoolEntry {
        private final Equation equation;
        private boolean autoApply;

        public EquationsPoolEntry(Equation equation, boolean autoApply) {
            this.equation = equation;
            this.autoApply = autoApply;
        }

        public Equation getEquation() {
            return equation;
        }

        public boolean isAutoApply() {
            return autoApply;
        }
    }

    private final List<EquationsPoolEntry> entries = new ArrayList<EquationsPoolEntry>();
    private final EquationsPoolEventSender eventSender = new EquationsPoolEventSender(this);

    private EquationsPool() {
    }

    public static EquationsPool getInstance() {
        return instance;
    }

    /**
     * @return a copy of the entries, in the order they were added
     */
    public synchronized List<EquationsPoolEntry> getEquationsPoolEntries() {
        // The copy lets callers iterate without holding the pool's lock.
        return new ArrayList<EquationsPoolEntry>(entries);
    }

    private synchronized EquationsPoolEntry getEntry(String name) {
        for (EquationsPoolEntry entry : entries) {
            if (entry.getEquation().getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Adds an equation, not auto-applied; an equation of the same name is replaced.
     */
    public void addEquation(Equation equation) {
        // Events are fired outside the synchronized blocks, so listeners run without holding the
        // pool's monitor.
        EquationsPoolEntry previous = getEntry(equation.getName());
        if (previous != null) {
            synchronized (this) {
                entries.remove(previous);
            }
            // Listeners see the removal of the old entry before the addition of its replacement.
            eventSender.fireEntryRemoved(previous);
        }
        // A replacement starts with auto-apply off and goes to the end of the list, not to the old
        // position.
        EquationsPoolEntry entry = new EquationsPoolEntry(equation, false);
        synchronized (this) {
            entries.add(entry);
        }
        eventSender.fireEntryAdded(entry);
    }

    /**
     * Removes the equation of that name (none: nothing done).
     */
    public void removeEquation(String name) {
        EquationsPoolEntry entry = getEntry(name);
        if (entry == null) {
            return;
        }
        synchronized (this) {
            entries.remove(entry);
        }
        eventSender.fireEntryRemoved(entry);
    }

    /**
     * Sets the auto-apply flag of the equation of that name (none: nothing done).
     */
    public void setAutoApply(String name, boolean autoApply) {
        EquationsPoolEntry entry = getEntry(name);
        // No event is fired when the name is unknown or the flag is unchanged.
        if (entry == null || entry.autoApply == autoApply) {
            return;
        }
        entry.autoApply = autoApply;
        eventSender.fireEntryAutoApplyChanged(entry);
    }

    public void addEquationsPoolListener(EquationsPoolListener listener) {
        eventSender.addListener(listener);
    }

    public void removeEquationsPoolListener(EquationsPoolListener listener) {
        eventSender.removeListener(listener);
    }
}
