package org.brametro.janis.format.endf.data.fission;

import org.brametro.janis.data.DataId;

/**
 * Neutron number distribution of the fission yields at one incident energy: the yields summed over the products of
 * each N.
 */
public class ParentFissionYieldsDistribN extends ParentFissionYieldsDistrib
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DistribId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * The constructor is private, so ID is the only instance, and decode's result equals it by
         * class.
         */
        private Id()
        {
            super(Mode.ISOTONIC, false);
        }

        /**
         * Reads back "fy_distrib_n".
         */
        public static DataId decode(String code)
        {
            // This matches only "fy_distrib_n"; any other string or null gives null.
            return ID.code().equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public ParentFissionYieldsDistribN(ParentFissionYields yields)
    {
        super(ID, Mode.ISOTONIC, yields);
    }
}
