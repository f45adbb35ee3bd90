package org.brametro.janis.format.endf.data.decay;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * One discrete line of a decay spectrum: LIST (ER, dER, 0, 0, NT, 0) with RTYP, TYPE, RI, dRI,
 * RIS, dRIS (NT=6), then for electromagnetic lines RICC, dRICC (NT=8), RICK, dRICK, RICL, dRICL
 * (NT=12). Missing values are zero.
 */
public class DecayLine implements Serializable {
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal ER;
    private final BigDecimal deltaER;
    private final BigDecimal[] values;

    public DecayLine(ENDF_LIST list) throws ENDF_Exception {
        this.ER = list.getC1();
        this.deltaER = list.getC2();
        final BigDecimal[] data = list.getDataBD();
        // RI and dRI at indexes 2 and 3 are needed for the line intensity, so a list shorter than
        // four numbers is rejected.
        if (data.length < 4) {
            throw new ENDF_Exception("MF8 decay line : at least RTYP, TYPE, RI and dRI expected", "NT=" + data.length);
        }
        // There are always twelve slots, so every accessor index is in range. Numbers beyond
        // twelve are dropped.
        values = new BigDecimal[12];
        for (int i = 0; i < values.length; i++) {
            values[i] = i < data.length ? data[i] : BigDecimal.ZERO;
        }
    }

    private BigDecimal value(int i) {
        return values[i];
    }

    /** Energy of the line (eV) */
    public BigDecimal getER() {
        return ER;
    }

    public BigDecimal getDeltaER() {
        return deltaER;
    }

    /** Decay mode of the parent giving the line */
    public BigDecimal getRTYP() {
        return value(0);
    }

    /** Type of beta or electron capture transition (1 allowed, 2 first forbidden...) */
    public int getTYPE() {
        // intValue truncates any fractional part instead of throwing.
        return value(1).intValue();
    }

    /** Relative intensity, to be multiplied by the normalization factor of the spectrum */
    public BigDecimal getRI() {
        return value(2);
    }

    public BigDecimal getDeltaRI() {
        return value(3);
    }

    /** Relative intensity of positrons (beta+) or internal pair formation */
    public BigDecimal getRIS() {
        return value(4);
    }
}
