package org.brametro.janis.view.tablesimple;

import org.brametro.janis.view.RenderingException;

/**
 * Raised when a simple table cannot be built from the data.
 */
public class TableSimpleException extends RenderingException {

    public static final long serialVersionUID = 5350643909130537284L;

    public TableSimpleException(String message) {
        super(message);
    }

    /**
     * Wraps the exception that stopped the simple table from being built, keeping it as cause.
     */
    public TableSimpleException(Throwable cause) {
        super(cause);
    }
}
