package org.brametro.janis.format.exfor.data.decay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.database.MaterialId;

/**
 * The part shared by DECAY-DATA and DECAY-MON: nuclide, half-life and radiations.
 */
public class EXFOR_DecayCommon implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final MaterialId nuclide;
    private final String halfLife;
    private final List<EXFOR_DecayRadiation> radiations;

    public EXFOR_DecayCommon(MaterialId nuclide, String halfLife, List<EXFOR_DecayRadiation> radiations)
    {
        this.nuclide = nuclide;
        this.halfLife = halfLife;
        // Copied so that later changes to the caller's list do not reach this object.
        this.radiations = new ArrayList<>(radiations);
    }

    public MaterialId getNuclide()
    {
        return nuclide;
    }

    /**
     * @return the half-life with its unit as coded, e.g. "5.27YR", <code>null</code> when not
     *         given
     */
    public String getHalfLife()
    {
        return halfLife;
    }

    public List<EXFOR_DecayRadiation> getRadiationsList()
    {
        // Read-only view of the internal list; callers cannot add or remove radiations.
        return Collections.unmodifiableList(radiations);
    }
}
