/*
 * Abstract data node for a material's fission yields, identified by one of exactly two Id
 * constants, independent or cumulative. The Id constructor is private, so decode maps each code
 * string back to its constant and returns null for any other string.
 */
package org.brametro.janis.format.endf.data.fission;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * Fission product yields of a material (MF8, MT 454 independent, MT 459 cumulative).
 */
public abstract class ENDF_FissionYields extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the independent or the cumulative yields.
     */
    public static final class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Equality and hashCode use only code; name is display text returned by toString.
         */
        private final String code;
        private final String name;

        private Id(String code, String name)
        {
            this.code = code;
            this.name = name;
        }

        @Override
        public boolean equals(Object o)
        {
            return o == this || ((o instanceof Id) && ((Id) o).code.equals(code));
        }

        @Override
        public int hashCode()
        {
            return code.hashCode();
        }

        @Override
        public String toString()
        {
            return name;
        }

        @Override
        public String code()
        {
            return code;
        }

        public static DataId decode(String str)
        {
            // Comparing from the constant side makes null input give null instead of an exception.
            if (PARENT_INDEPENDANT.code.equals(str))
            {
                return PARENT_INDEPENDANT;
            }
            if (PARENT_CUMULATIVE.code.equals(str))
            {
                return PARENT_CUMULATIVE;
            }
            return null;
        }
    }

    /** Independent yields (MT 454) */
    public static final Id PARENT_INDEPENDANT = new Id("fy_independent", "Independent fission yields");

    /** Cumulative yields (MT 459) */
    public static final Id PARENT_CUMULATIVE = new Id("fy_cumulative", "Cumulative fission yields");

    protected ENDF_FissionYields(Id id)
    {
        super(id);
    }
}
