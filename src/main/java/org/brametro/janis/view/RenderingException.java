package org.brametro.janis.view;

/**
 * Raised when a producer cannot render its data (plot, table, map, decay path, info) for the
 * given parameters.
 */
public class RenderingException extends Exception {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * A checked exception: callers of a producer must catch or declare it.
     */
    public RenderingException(String message) {
        super(message);
    }

    public RenderingException(String message, Throwable cause) {
        super(message, cause);
    }

    public RenderingException(Throwable cause) {
        super(cause);
    }
}
