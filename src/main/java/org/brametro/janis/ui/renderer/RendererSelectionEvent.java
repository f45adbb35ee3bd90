/*
 * Event raised when the data of a tree node is shown or hidden in the renderer. It carries the
 * node's AbsoluteRefs as the event message, plus a BitSet of the producers whose data changed. The
 * event type is one of the two constants, DATA_SHOWED or DATA_UNSHOWED.
 */
package org.brametro.janis.ui.renderer;

import java.util.BitSet;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.events.JanisEvent;

public class RendererSelectionEvent extends JanisEvent {

    // =========================================================================
    // CONSTANTS AND STATIC VALUES
    // =========================================================================

    public static final int DATA_SHOWED = 2;

    /**
     * These values are passed as eventType to the JanisEvent constructor, and listeners tell
     * showing and hiding apart by them.
     */
    public static final int DATA_UNSHOWED = 3;

    // =========================================================================
    // INSTANCE VALUES
    // =========================================================================

    /** l'ensemble des Producers pour lesquels les data sont ré-ouvertes */
    private final BitSet producerBits;

    // =========================================================================
    // CONSTRUCTORS AND UTILITIES
    // =========================================================================

    /**
     * Construit un événement sans ProducerBit.
     * 
     * @param source
     * @param eventType
     * @param refs
     */
    public RendererSelectionEvent(Object source, int eventType, AbsoluteRefs refs) {
        super(source, eventType, refs);
        // Starting with an empty set means getProducerBits never returns null, even for events
        // built without bits.
        this.producerBits = new BitSet();
    }
    
    public RendererSelectionEvent(Object source, int eventType, AbsoluteRefs refs, BitSet producerBits) {
        super(source, eventType, refs);
        // The clone keeps later changes to the caller's BitSet from reaching the event. A null
        // producerBits throws a NullPointerException here.
        this.producerBits = (BitSet) producerBits.clone();
    }

    // =========================================================================
    // INSTANCE PUBLIC API
    // =========================================================================
    public BitSet getProducerBits() {
        // Returns the stored set itself, not a copy, so a listener that changes it changes it for
        // every listener called after it.
        return producerBits;
    }

    public AbsoluteRefs getReferences() {
        // Casts the event message back to AbsoluteRefs, the type that both constructors pass as
        // their third argument.
        return (AbsoluteRefs) getMessage();
    }
}
