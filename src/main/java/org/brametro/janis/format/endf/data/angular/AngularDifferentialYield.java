package org.brametro.janis.format.endf.data.angular;

import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionVirtual;

/**
 * The angular distribution times the number of neutrons per fission (MT 452, 455, 456).
 */
public class AngularDifferentialYield extends DataFunctionProduct {
    public static final long serialVersionUID = 5350643909130537284L;

    public static final String NAME = "Angular differential yield";

    /**
     * @param operands links to the angular distribution and to the data it multiplies
     */
    public AngularDifferentialYield(DataFunctionVirtual[] operands) {
        // The distribution is dimensionless, so the product is neutrons per fission per unit
        // cosine.
        super(NAME, operands, 1.0);
    }
}
