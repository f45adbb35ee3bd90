package org.brametro.math.units;

/**
 * Thrown when units do not fit: a conversion between units that are not homogeneous, or a unit
 * that cannot be read.
 */
public class UnitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so unit mismatches need no throws clause.
     */
    public UnitException(String message) {
        super(message);
    }
}
