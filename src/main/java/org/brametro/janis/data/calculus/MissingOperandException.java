package org.brametro.janis.data.calculus;

/**
 * Thrown when the function of a computed data cannot be built because one of its operands
 * cannot be reached (for now).
 */
public class MissingOperandException extends RuntimeException {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Unchecked, so it can leave the function-building code without being declared.
     */
    public MissingOperandException(String message) {
        super(message);
    }

    public MissingOperandException(String message, Throwable cause) {
        super(message, cause);
    }
}
