package org.brametro.janis.view;

import java.io.Serializable;

/**
 * Parameters that a viewer gives to a producer to render its data (axes variables, scales,
 * ranges...). Subclasses must copy themselves through newInstance().
 */
public abstract class RenderingViewerParameters implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    protected RenderingViewerParameters() {
    }

    protected RenderingViewerParameters(RenderingViewerParameters toCopy) {
    }

    /** Returns a copy of these parameters, of the same class. */
    public abstract RenderingViewerParameters newInstance();

    @Override
    public boolean equals(Object o) {
        // Any two parameters objects are equal at this level; subclasses compare their own fields.
        return (o instanceof RenderingViewerParameters);
    }

    @Override
    public int hashCode() {
        // Constant, which agrees with equals being true for any two parameters objects.
        return 17;
    }
}
