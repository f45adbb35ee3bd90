package org.brametro.janis.format.endf.data.energydistrib;

import org.brametro.janis.data.calculus.DataFunctionProduct;
import org.brametro.janis.data.calculus.DataFunctionVirtual;

/**
 * The energy distribution times the cross section of the reaction: d(sigma)/dE' (barn/eV).
 */
public class EnergyDifferentialCrossSection extends DataFunctionProduct {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The label handed to the product through the super constructor, kept public for other code to
     * use.
     */
    public static final String NAME = "Energy differential cross section";

    /**
     * @param operands links to the energy distribution (and its fractional probability) and to
     *        the data it multiplies
     */
    public EnergyDifferentialCrossSection(DataFunctionVirtual[] operands) {
        super(NAME, operands, 1.0);
    }
}
