/*
 * Root node of a material's resonance parameters. It keeps the material id and the non-null
 * isotope nodes, and adds each of those nodes as a child, so the children and the array stay in
 * the same file order. Its id is the shared singleton ID, so the id marks only the kind of node;
 * the materialId field tells which material it is.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.database.MaterialId;

/**
 * The resonance parameters of a material (MF2/MT151): one IsotopeResonancesData per isotope.
 */
public class MaterialResonancesData extends DataNode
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
            // Any Id counts as equal, so a copy made by deserialization still matches ID even
            // though it is a different object.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 181;
        }

        @Override
        public String toString()
        {
            return "Resonance parameters";
        }

        @Override
        public String code()
        {
            return "resonances";
        }

        public static DataId decode(String code)
        {
            // Only "resonances" gives back ID; any other string, null included, gives null.
            return "resonances".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final MaterialId materialId;
    private final IsotopeResonancesData[] isotopesDatas;

    /**
     * @param isotopesDatas the isotopes in file order; null slots (isotopes without parameters)
     *        are left out
     */
    public MaterialResonancesData(MaterialId materialId, IsotopeResonancesData[] isotopesDatas)
    {
        super(ID);
        this.materialId = materialId;
        // Null slots are dropped from both the array and the children. For example, {A, null, B}
        // gives the two-element array {A, B}, so array indices no longer match the positions that
        // were passed in.
        List<IsotopeResonancesData> isotopes = new ArrayList<IsotopeResonancesData>();
        for (IsotopeResonancesData isotope : isotopesDatas)
        {
            if (isotope != null)
            {
                isotopes.add(isotope);
                addData(isotope);
            }
        }
        this.isotopesDatas = isotopes.toArray(new IsotopeResonancesData[isotopes.size()]);
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    public IsotopeResonancesData[] getIsotopesResonancesDatas()
    {
        return isotopesDatas;
    }
}
