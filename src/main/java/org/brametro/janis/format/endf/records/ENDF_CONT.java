package org.brametro.janis.format.endf.records;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * CONT record: two floating fields C1, C2 and four integer fields L1, L2, N1, N2, the six
 * 11-character fields of one ENDF line.
 */
public class ENDF_CONT implements Serializable {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * All six fields are final, so a record never changes once built; subclasses get them only
     * through the copying constructor.
     */
    private final BigDecimal C1;
    private final BigDecimal C2;
    private final int L1;
    private final int L2;
    private final int N1;
    private final int N2;

    public ENDF_CONT(BigDecimal C1, BigDecimal C2, int L1, int L2, int N1, int N2) {
        this.C1 = C1;
        this.C2 = C2;
        this.L1 = L1;
        this.L2 = L2;
        this.N1 = N1;
        this.N2 = N2;
    }

    /**
     * Copies the six fields of another record, e.g. the header of a LIST or TAB record.
     */
    protected ENDF_CONT(ENDF_CONT header) {
        this(header.C1, header.C2, header.L1, header.L2, header.N1, header.N2);
    }

    public BigDecimal getC1() {
        return C1;
    }

    public BigDecimal getC2() {
        return C2;
    }

    public int getL1() {
        return L1;
    }

    public int getL2() {
        return L2;
    }

    public int getN1() {
        return N1;
    }

    public int getN2() {
        return N2;
    }

    @Override
    public String toString() {
        // Starts with the simple class name, so a HEAD, LIST or TAB1 shows which record type it
        // is.
        return getClass().getSimpleName() + "[" + C1 + "," + C2 + "," + L1 + "," + L2 + "," + getN1() + "," + getN2() + "]";
    }
}
