/*
 * Marks an N-body phase-space energy/angle distribution that has no tabulated data: it declares no
 * variables and no function, and keeps only LCT and A in the superclass.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.format.endf.records.ENDF_CONT;

/**
 * N-body phase-space representation of energy/angle distributions
 *
 */
public class NBodyPhaseSpace extends AbstractEnergyAngleDistribution {
    public static final long serialVersionUID = 5350643909130537284L;
    
    public NBodyPhaseSpace(int LCT, int A, ENDF_CONT cont) {
        super(new VariableDimension[0], LCT, A);
        function = null;
    }
    
    @Override
    public int getNbVariables() {
        return 0;
    }

    @Override
    public String getRepresentationName() {
        return "N body phase space";
    }
}
