package org.brametro.math.units;

/**
 * Thrown when a unit symbol cannot be read.
 */
public class UnknowUnitException extends UnitException {

    private static final long serialVersionUID = 1L;

    public UnknowUnitException(String message) {
        super(message);
    }
}
