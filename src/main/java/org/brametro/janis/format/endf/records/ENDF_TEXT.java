package org.brametro.janis.format.endf.records;

import java.io.Serializable;

/**
 * TEXT record: the 66 data characters of one line (HL), blanks included.
 */
public class ENDF_TEXT implements Serializable {
    public static final long serialVersionUID = 5350643909130537284L;

    private final String HL;

    /**
     * HL is stored as given; trailing blanks are kept.
     */
    public ENDF_TEXT(String HL) {
        this.HL = HL;
    }

    public String getHL() {
        return HL;
    }

    @Override
    public String toString() {
        return HL;
    }
}
