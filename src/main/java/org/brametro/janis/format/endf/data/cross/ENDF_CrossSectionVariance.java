package org.brametro.janis.format.endf.data.cross;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.data.cross.covariances.DataPlusVariancesRuntime;
import org.brametro.math.units.NuclearUnit;

/**
 * Standard deviation of the cross section of the section, from its MF33 variance matrix.
 */
public class ENDF_CrossSectionVariance extends DataPlusVariancesRuntime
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
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            // This hash is distinct from those of the cross section ids (101, 103, 107).
            return 109;
        }

        @Override
        public String toString()
        {
            return "Cross section standard deviation";
        }

        @Override
        public String code()
        {
            return "cross_section_sd";
        }

        public static DataId decode(String code)
        {
            return "cross_section_sd".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * @param dataRelRefs refs of the data, relative to this one
     * @param covariancesRelRefs refs of the variance matrix, relative to this one
     */
    public ENDF_CrossSectionVariance(RelativesRefs dataRelRefs, RelativesRefs covariancesRelRefs)
    {
        // The standard deviation is in barn, like the cross section. The refs are relative to this
        // data, not absolute. "crossSectionStdDev" names its y dimension.
        super(ID, dataRelRefs, covariancesRelRefs, NuclearUnit.BARN, "crossSectionStdDev");
    }
}
