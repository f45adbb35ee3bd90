package org.brametro.janis.format.endf.data.fission;

import org.brametro.janis.data.DataId;

/**
 * Mass distribution of the fission yields at every incident energy: one row per A, one column per energy.
 */
public class ParentFissionYieldsAllEnergiesDistribA extends ParentFissionYieldsAllEnergiesDistrib
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DistribId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * The constructor is private, so ID is the only instance. Because DistribId compares by
         * class, decode's result equals it.
         */
        private Id()
        {
            super(Mode.ISOBARIC, true);
        }

        /**
         * Reads back "fy_all_distrib_a".
         */
        public static DataId decode(String code)
        {
            // This matches only "fy_all_distrib_a", which DistribId builds from ISOBARIC with
            // allEnergies true.
            return ID.code().equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public ParentFissionYieldsAllEnergiesDistribA(ParentFissionYields[] yields)
    {
        super(ID, Mode.ISOBARIC, yields);
    }
}
