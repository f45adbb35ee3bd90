package org.brametro.janis.format.endf.records;

import java.math.BigDecimal;

/**
 * HEAD record: the first line of a section, a CONT whose C1 is ZA (kept as an int) and C2 AWR.
 */
public class ENDF_HEAD extends ENDF_CONT {
    public static final long serialVersionUID = 5350643909130537284L;

    private final int ZA;

    public ENDF_HEAD(int ZA, BigDecimal AWR, int L1, int L2, int N1, int N2) {
        // C1 also holds ZA as a BigDecimal, so getC1 and getZA agree, e.g. both give 92235.
        super(BigDecimal.valueOf(ZA), AWR, L1, L2, N1, N2);
        this.ZA = ZA;
    }

    public int getZA() {
        return ZA;
    }

    public BigDecimal getAWR() {
        return getC2();
    }
}
