package org.brametro.janis.data.calculus;

import org.brametro.janis.JanisException;

/**
 * Thrown when the text of an equation cannot be compiled.
 */
public class InvalidEquationException extends JanisException {

    /**
     * Fixed serial version; changing it makes instances serialized before the change unreadable.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public InvalidEquationException(String message) {
        super(message);
    }
}
