package org.brametro.janis.format.endf.data.fission;

import org.brametro.janis.data.DataId;

/**
 * Mass distribution of the fission yields at one incident energy: the yields summed over the products of
 * each A.
 */
public class ParentFissionYieldsDistribA extends ParentFissionYieldsDistrib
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
            super(Mode.ISOBARIC, false);
        }

        /**
         * Reads back "fy_distrib_a".
         */
        public static DataId decode(String code)
        {
            // This matches only "fy_distrib_a"; any other string or null gives null.
            return ID.code().equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public ParentFissionYieldsDistribA(ParentFissionYields yields)
    {
        super(ID, Mode.ISOBARIC, yields);
    }
}
