package org.brametro.janis.view.table;

import org.brametro.janis.view.RenderingException;

/**
 * Raised when a table cannot be built from the data.
 */
public class TablingException extends RenderingException {

    public static final long serialVersionUID = 5350643909130537284L;

    public TablingException(String message) {
        super(message);
    }

    /**
     * Wraps the exception that stopped the table from being built, keeping it as the cause.
     */
    public TablingException(Throwable cause) {
        super(cause);
    }
}
