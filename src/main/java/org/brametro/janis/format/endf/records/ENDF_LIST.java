package org.brametro.janis.format.endf.records;

import java.math.BigDecimal;

/**
 * LIST record: a CONT header (C1, C2, L1, L2, NPL, N2) followed by NPL values, six per line.
 */
public class ENDF_LIST extends ENDF_TabulableRecord {
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal[] values;

    public ENDF_LIST(ENDF_CONT header, BigDecimal[] values) {
        super(header);
        this.values = values;
    }

    public BigDecimal[] getDataBD() {
        // Returns the array itself, not a copy.
        return values;
    }

    public double[] getData() {
        final double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            // Every value must be non-null; doubleValue rounds values with more digits than a
            // double holds.
            result[i] = values[i].doubleValue();
        }
        return result;
    }

}
