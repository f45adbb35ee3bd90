package org.brametro.janis.format.endf.records;

/**
 * A record that can stand as one distribution of a TAB2 (LIST, TAB1 or TAB2): its C2 holds the
 * value of the TAB2 variable for that distribution.
 */
public abstract class ENDF_TabulableRecord extends ENDF_CONT {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Copies the header's six fields; each subclass holds its own data.
     */
    protected ENDF_TabulableRecord(ENDF_CONT header) {
        super(header);
    }
}
