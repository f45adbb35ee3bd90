package org.brametro.janis.format.endf.data.energyangledistrib;

import org.brametro.janis.data.VariableDimension;

/**
 * Discrete two-body recoils (LAW=4): the distribution follows from that of the other particle of the two-body reaction, no data of its own.
 */
public class DiscreteTwoBodyRecoils extends AbstractEnergyAngleDistribution {
    public static final long serialVersionUID = 5350643909130537284L;

    public DiscreteTwoBodyRecoils(final int LCT, final int A) {
        super(new VariableDimension[] {}, LCT, A);
        // No function is built for recoils, so function stays null and the class only carries LCT
        // and A.
        function = null;
    }

    @Override
    public int getNbVariables() {
        return 0;
    }

    @Override
    public String getRepresentationName() {
        return "Discrete two-body recoils";
    }
}
