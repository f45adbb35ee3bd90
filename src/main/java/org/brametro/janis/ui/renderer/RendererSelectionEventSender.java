/*
 * Broadcasts renderer selection changes. Each fire method wraps the node refs and a producer
 * BitSet into a RendererSelectionEvent of the matching type. It then hands that one event to each
 * registered listener in turn. The source and the listeners collection come from JanisEventSender.
 */
package org.brametro.janis.ui.renderer;

import java.util.BitSet;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.events.JanisEventSender;
import org.brametro.janis.events.JanisListener;

public class RendererSelectionEventSender extends JanisEventSender {

    
    // =========================================================================
    // CONSTRUCTORS AND UTILITIES
    // =========================================================================

    /**
     * Constructeur d'un RendererSelectionEventSender.
     * @param source
     */
    public RendererSelectionEventSender(Object source) {
        super(source);
    }

    // =========================================================================
    // INSTANCE PUBLIC API
    // =========================================================================
    
    /**
     * Notifie les listeners que des data sont affichées.
     * @param dataToShow
     * @param producerBits
     */
    public void fireDataShowed(AbsoluteRefs dataToShow, BitSet producerBits) {
        // The event constructor clones producerBits, so the caller may reuse or change its BitSet
        // after this returns.
        fireEvent(new RendererSelectionEvent(source, RendererSelectionEvent.DATA_SHOWED, dataToShow, producerBits));
    }
    
    public void fireDataUnShowed(AbsoluteRefs dataToMask, BitSet producerBits) {
        fireEvent(new RendererSelectionEvent(source, RendererSelectionEvent.DATA_UNSHOWED, dataToMask, producerBits));
    }

    /**
     * Notifie les listeners d'un évenement renderer
     * @param e
     */
    private void fireEvent(RendererSelectionEvent e) {
        // The loop runs while holding this sender's own lock, so every listener callback executes
        // with that lock held.
        synchronized (this) {
            // Each listener is cast to RendererSelectionListener. A listener of any other type
            // throws ClassCastException, which the catch below handles like any other failure.
            for (JanisListener listener : listeners) {
                try {
                    ((RendererSelectionListener) listener).onRendererSelectionEvent(e);
                } catch (Throwable t) {
                    // Catching Throwable passes the failure to the error handler and goes on, so
                    // one failing listener does not stop delivery to the rest.
                    JanisErrorHandler.catchError(t);
                }
            }
        }
    }

}
