package org.brametro.janis.format.endf.data.weighting;

import java.io.Serializable;

import org.brametro.janis.data.Variable;

/**
 * What a weighting needs: the spectrum, the groups, the variable of the data averaged over the
 * groups, the variable of the spectrum and the relative precision of the integrals.
 */
public class WeightingParameters implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The fields are final, and the spectrum parameters and group set are held by reference, not
     * copied.
     */
    private final SpectrumParameters<?> spectrumParameters;
    private final GroupSet groupSet;
    private final Variable variable;
    private final Variable spectrumVariable;
    private final double precision;

    public WeightingParameters(SpectrumParameters<?> spectrumParameters, GroupSet groupSet, Variable variable, Variable spectrumVariable, double precision)
    {
        this.spectrumParameters = spectrumParameters;
        this.groupSet = groupSet;
        this.variable = variable;
        this.spectrumVariable = spectrumVariable;
        this.precision = precision;
    }

    public SpectrumParameters<?> getSpectrumParameters()
    {
        return spectrumParameters;
    }

    public GroupSet getGroupSet()
    {
        return groupSet;
    }

    /**
     * @return the variable of the data the groups apply to
     */
    public Variable getVariable()
    {
        return variable;
    }

    /**
     * @return the variable the spectrum is given against
     */
    public Variable getSpectrumVariable()
    {
        // Weighting reads getVariable only. This value is kept and saved with the weighting.
        return spectrumVariable;
    }

    public double getPrecision()
    {
        // Passed to every integral of a weighting.
        return precision;
    }
}
