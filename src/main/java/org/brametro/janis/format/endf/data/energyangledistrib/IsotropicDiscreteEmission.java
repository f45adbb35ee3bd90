package org.brametro.janis.format.endf.data.energyangledistrib;

import org.brametro.janis.data.VariableDimension;

/**
 * Isotropic discrete emission representation : function is null.
 */
public class IsotropicDiscreteEmission extends AbstractEnergyAngleDistribution {

    /** Serial version UID */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Main constructor for the IsotropicDiscreteEmission.
     * 
     * @param LCT frames of reference
     * @param A ratio of the mass of nucleus of interest
     */
    public IsotropicDiscreteEmission(final int LCT, final int A) {
        // There are no variables: an isotropic discrete emission has no tabulated energy or angle
        // dependence.
        super(new VariableDimension[] {}, LCT, A);
        // function is always null here, so code that uses function must check for null before
        // calling it on this class.
        function = null;
    }

    /** {@inheritDoc} */
    @Override
    public int getNbVariables() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public String getRepresentationName() {
        return "Isotropic Discrete Emission";
    }
}
