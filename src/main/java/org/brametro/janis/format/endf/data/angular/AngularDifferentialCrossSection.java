package org.brametro.janis.format.endf.data.angular;

import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionVirtual;

/**
 * The angular distribution times the cross section of the reaction: d(sigma)/d(mu) (barn per unit cosine).
 */
public class AngularDifferentialCrossSection extends DataFunctionProduct {
    public static final long serialVersionUID = 5350643909130537284L;

    public static final String NAME = "Angular differential cross section";

    /**
     * @param operands links to the angular distribution and to the data it multiplies
     */
    public AngularDifferentialCrossSection(DataFunctionVirtual[] operands) {
        // The distribution is per unit cosine and dimensionless, so the product has the cross
        // section's unit per unit cosine.
        super(NAME, operands, 1.0);
    }
}
