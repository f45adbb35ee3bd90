package org.brametro.janis.format.own.filters;

/**
 * What a column of pasted data gives for its variable: the value, its error (both sides or one
 * side), or nothing (column ignored).
 */
public enum OwnDataColumnType
{
    UNASSIGNED("Unassigned"),
    VARIABLE("Value"),
    ERROR("Error (+/-)"),
    ERROR_NEG("Error (-)"),
    ERROR_POS("Error (+)");

    private final String label;

    private OwnDataColumnType(String label)
    {
        this.label = label;
    }

    /**
     * toString gives the label, so text built from a type reads "Error (+/-)" rather than the
     * constant name ERROR.
     */
    @Override
    public String toString()
    {
        return label;
    }
}
