package org.brametro.janis.format.endf.data.fission;

/**
 * The fission yields of a fissioning material, one ParentFissionYields per incident energy, and
 * the distributions over all energies when there are several.
 */
public class ENDF_ParentFissionYields extends ENDF_FissionYields
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final ParentFissionYields[] parentFissionYields;

    public ENDF_ParentFissionYields(ENDF_FissionYields.Id id, ParentFissionYields[] parentFissionYields)
    {
        super(id);
        // The array is kept and returned as given, not copied.
        this.parentFissionYields = parentFissionYields;
        for (ParentFissionYields yields : parentFissionYields)
        {
            addData(yields);
        }
        // A combined all-energies node is added only with two or more energies, after the
        // per-energy nodes.
        if (parentFissionYields.length > 1)
        {
            addData(new ParentFissionYieldsAllEnergies(parentFissionYields));
        }
    }

    public ParentFissionYields[] getParentFissionYields()
    {
        return parentFissionYields;
    }
}
