package org.brametro.janis.view.decaypath;

import org.brametro.janis.view.RenderingException;

/**
 * Raised when the decay path of a nuclide cannot be built.
 */
public class DecayPathException extends RenderingException {

    /**
     * The same value is used by the other serializable classes of the view shown here.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public DecayPathException(String message) {
        super(message);
    }

    public DecayPathException(Throwable cause) {
        super(cause);
    }
}
