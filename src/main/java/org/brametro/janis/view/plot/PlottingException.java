package org.brametro.janis.view.plot;

import org.brametro.janis.view.RenderingException;

/**
 * Raised when a plot cannot be built from the data.
 */
public class PlottingException extends RenderingException {

    public static final long serialVersionUID = 5350643909130537284L;

    public PlottingException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying failure; callers catching RenderingException also catch this.
     */
    public PlottingException(Throwable cause) {
        super(cause);
    }
}
