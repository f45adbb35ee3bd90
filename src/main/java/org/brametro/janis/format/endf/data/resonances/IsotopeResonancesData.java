/*
 * Holds one isotope's resonance ranges: it stores ABN and the non-null ranges, and also adds each
 * of those ranges as a child in file order. Its Id is keyed only by the isotope's position index.
 * code() writes that id as "res_isotope(index,materialCode)", and decode() reads that form back.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.JanisId;

/**
 * The resonance ranges of one isotope of a material (MF2/MT151), with its abundance ABN.
 */
public class IsotopeResonancesData extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of an isotope, keyed by its position in the section.
     */
    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final int index;
        private final IsotopeMaterialId isotopeId;

        public Id(int index, IsotopeMaterialId isotopeId)
        {
            this.index = index;
            this.isotopeId = isotopeId;
        }

        public IsotopeMaterialId getIsotopeId()
        {
            return isotopeId;
        }

        @Override
        public boolean equals(Object o)
        {
            // Equality, hashing and ordering use only index. Two ids with the same index but
            // different isotopes are therefore equal, and ids sort by position, so index 0 comes
            // before index 2.
            return o == this || ((o instanceof Id) && ((Id) o).index == index);
        }

        @Override
        public int hashCode()
        {
            return 179 + index;
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o instanceof Id)
            {
                return Integer.compare(index, ((Id) o).index);
            }
            // Ids of any other kind fall back to the parent ordering.
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Resonances of " + isotopeId.toShortString();
        }

        @Override
        public String code()
        {
            return "res_isotope(" + index + "," + isotopeId.code() + ")";
        }

        /**
         * Reads back "res_isotope(0,FE56)"; null for any other string.
         */
        public static DataId decode(String str)
        {
            // The prefix "res_isotope(" is 12 characters long, which is exactly what substring(12)
            // skips.
            if (!str.startsWith("res_isotope(") || !str.endsWith(")"))
            {
                return null;
            }
            // The split limit of 2 cuts at the first comma only, so the material code may itself
            // contain commas. For example, "res_isotope(0,FE56)" gives the parts "0" and "FE56".
            final String[] parts = str.substring(12, str.length() - 1).split(",", 2);
            if (parts.length != 2)
            {
                return null;
            }
            try
            {
                final MaterialId materialId = MaterialId.decode(parts[1]);
                // Any MaterialId that is not an IsotopeMaterialId gives null rather than an id.
                if (!(materialId instanceof IsotopeMaterialId))
                {
                    return null;
                }
                return new Id(Integer.parseInt(parts[0]), (IsotopeMaterialId) materialId);
            }
            catch (IllegalArgumentException e)
            {
                // Integer.parseInt throws NumberFormatException, which is an
                // IllegalArgumentException, so a non-numeric index such as "x" also gives null.
                return null;
            }
        }
    }

    private final IsotopeMaterialId isotopeId;
    private final BigDecimal ABN;
    private final RangeResonancesData[] rangesDatas;

    /**
     * @param rangesDatas the ranges of the isotope in file order; null slots (ranges without
     *        parameters) are left out
     */
    public IsotopeResonancesData(IsotopeMaterialId isotopeId, int iIsotope, BigDecimal ABN, RangeResonancesData[] rangesDatas)
    {
        super(new Id(iIsotope, isotopeId));
        this.isotopeId = isotopeId;
        this.ABN = ABN;
        // Null slots are dropped from both the stored array and the children. For example, {A,
        // null, B} gives {A, B}, so array indices no longer match the positions that were passed
        // in.
        List<RangeResonancesData> ranges = new ArrayList<RangeResonancesData>();
        for (RangeResonancesData range : rangesDatas)
        {
            if (range != null)
            {
                ranges.add(range);
                addData(range);
            }
        }
        this.rangesDatas = ranges.toArray(new RangeResonancesData[ranges.size()]);
    }

    public IsotopeMaterialId getIsotopeId()
    {
        return isotopeId;
    }

    /**
     * @return the ranges with parameters, in file order
     */
    public RangeResonancesData[] getRangesResonancesDatas()
    {
        return rangesDatas;
    }
}
