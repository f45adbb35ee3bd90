package org.brametro.janis.format.endf.data.neutronproduction;

import org.brametro.janis.format.endf.data.ENDF_Polynomial;

/**
 * Neutrons per fission given as a polynomial in E (LNU=1).
 */
public class ENDF_PolynomialNeutronProductionData extends NeutronProductionData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * All plotting and tabling goes through the base class; only the kind of function held
     * differs.
     */
    public ENDF_PolynomialNeutronProductionData(ENDF_Polynomial nu)
    {
        super(nu);
    }
}
