package org.brametro.janis.format.endf.data.cross.activation;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * Radioactive nuclide production of a material (MF8 sections other than decay and fission
 * yields): one RadioNuclideProductionReaction per reaction MT.
 */
public class RadioNuclideProduction extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // All Ids are equal, so instances for different targets share one identity. ZA, LIS
            // and LISO are kept on the node and take no part in equals or hashCode.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 157;
        }

        @Override
        public String toString()
        {
            return "Radioactive nuclide production";
        }

        @Override
        public String code()
        {
            return "radionuclide_production";
        }

        public static DataId decode(String code)
        {
            // Gives the shared ID only for the exact text returned by code(). Any other string,
            // null included, gives null.
            return "radionuclide_production".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final int ZA;
    private final int LIS;
    private final int LISO;

    /**
     * @param ZA ZA of the target
     * @param LIS state number of the target
     * @param LISO isomeric state number of the target
     */
    public RadioNuclideProduction(int ZA, int LIS, int LISO)
    {
        super(ID);
        this.ZA = ZA;
        this.LIS = LIS;
        this.LISO = LISO;
    }

    public int getZA()
    {
        return ZA;
    }

    public int getLISO()
    {
        return LISO;
    }
}
