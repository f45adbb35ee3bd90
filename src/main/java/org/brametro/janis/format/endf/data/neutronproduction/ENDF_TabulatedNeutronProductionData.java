package org.brametro.janis.format.endf.data.neutronproduction;

import org.brametro.janis.format.endf.data.ENDF_Tabulated1;

/**
 * Neutrons per fission given as a table (LNU=2).
 */
public class ENDF_TabulatedNeutronProductionData extends NeutronProductionData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Same as the polynomial form; only the kind of function held by the base class differs.
     */
    public ENDF_TabulatedNeutronProductionData(ENDF_Tabulated1 nu)
    {
        super(nu);
    }
}
