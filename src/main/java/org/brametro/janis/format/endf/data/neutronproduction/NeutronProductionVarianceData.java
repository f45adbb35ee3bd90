package org.brametro.janis.format.endf.data.neutronproduction;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.data.cross.covariances.DataPlusVariancesRuntime;
import org.brametro.math.units.NuclearUnit;

/**
 * Standard deviation of the number of neutrons per fission, from its MF31 variance matrix.
 */
public class NeutronProductionVarianceData extends DataPlusVariancesRuntime
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Any Id equals the shared ID; hash 113 keeps it apart from the nubar id's 127.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 113;
        }

        @Override
        public String toString()
        {
            return "Neutrons per fission standard deviation";
        }

        @Override
        public String code()
        {
            return "nubar_sd";
        }

        public static DataId decode(String code)
        {
            return "nubar_sd".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * @param dataRelRefs refs of the data, relative to this one
     * @param covariancesRelRefs refs of the variance matrix, relative to this one
     */
    public NeutronProductionVarianceData(RelativesRefs dataRelRefs, RelativesRefs covariancesRelRefs)
    {
        // A standard deviation has the unit of the value itself, neutrons per fission; the last
        // argument is the key of its physical dimension.
        super(ID, dataRelRefs, covariancesRelRefs, NuclearUnit.NEUTRONS.divide(NuclearUnit.FISSIONS), "neutronProductionStdDev");
    }
}
