package org.brametro.janis.format.endf.data.cross.activation;

import org.brametro.janis.data.DataId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.math.units.Unit;

/**
 * Multiplicity of one radioactive product of the reaction (MF9), as a function of the incident energy.
 */
public class ActivationYield extends AbstractActivationData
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
        private static final String CODE_NAME = "activation_yield";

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
            return "Production yield";
        }

        /**
         * Reads back "activation_yield(FE56)"; null for any other string.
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
    public ActivationYield(MaterialId productId, ENDF_TAB1 tab1)
    {
        // Yields are multiplicities, so they carry no unit. The cross section counterpart uses
        // barns.
        super(new Id(productId), tab1, Unit.DIMENSIONLESS, "productionYield");
    }
}
