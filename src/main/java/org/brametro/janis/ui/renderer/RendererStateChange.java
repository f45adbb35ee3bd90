package org.brametro.janis.ui.renderer;

/**
 * What a RendererState did when a producer was shown or hidden: which viewer (by its key) and
 * whether that viewer was created, changed or deleted.
 */
public class RendererStateChange {

    public enum Type {
        /** A new viewer was created for the producer. */
        ADD_PRODUCER_CREATE_VIEWER,
        /** The producer was added to an existing viewer (or it already showed it). */
        ADD_PRODUCER_CHANGE_VIEWER,
        /** The producer was removed from a viewer that still shows other data. */
        REMOVE_PRODUCER_CHANGE_VIEWER,
        /** The producer was the last one of its viewer, which was deleted. */
        REMOVE_PRODUCER_DELETE_VIEWER
    }

    private final Type type;
    private final String viewerKey;

    /**
     * After REMOVE_PRODUCER_DELETE_VIEWER the key names a viewer that no longer exists.
     */
    public RendererStateChange(Type type, String viewerKey) {
        this.type = type;
        this.viewerKey = viewerKey;
    }

    public Type getType() {
        return type;
    }

    public String getViewerKey() {
        return viewerKey;
    }

    @Override
    public String toString() {
        return type + " " + viewerKey;
    }
}
