package org.brametro.janis.format.endf.data.cross.activation;

import org.brametro.janis.data.DataId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.math.units.NuclearUnit;

/**
 * Cross section producing one radioactive product (MF10), as a function of the incident energy.
 */
public class ActivationCrossSection extends AbstractActivationData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the data of one product material.
     */
    public static class Id extends ProductId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * decode matches against this same constant, so changing it changes both the codes written
         * and the codes accepted.
         */
        private static final String CODE_NAME = "activation_xs";

        public Id(MaterialId productId)
        {
            super(productId);
        }

        @Override
        protected String codeName()
        {
            return CODE_NAME;
        }

        @Override
        protected String label()
        {
            return "Production cross section";
        }

        /**
         * Reads back "activation_xs(FE56)"; null for any other string.
         */
        public static DataId decode(String str)
        {
            MaterialId productId = decodeProduct(CODE_NAME, str);
            return productId == null ? null : new Id(productId);
        }
    }

    /**
     * @param tab1 TAB1 record (QM, QI, IZAP, LFS, NR, NP)
     */
    public ActivationCrossSection(MaterialId productId, ENDF_TAB1 tab1)
    {
        // Cross sections carry barns. ActivationYield shares the base class but is dimensionless.
        super(new Id(productId), tab1, NuclearUnit.BARN, "crossSection");
    }
}
