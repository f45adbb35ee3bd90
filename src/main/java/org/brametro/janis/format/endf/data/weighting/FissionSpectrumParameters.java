/*
 * Holds the validated constant C and temperature theta of a fission spectrum and builds
 * FissionSpectrum functions from them for a given definition range. Equality and hashing use both
 * values, while the name and the data pane show only theta.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.math.DoubleRange;
import org.brametro.tools.Java18Helper;

/**
 * Parameters of a fission spectrum C sqrt(E) exp(-E/theta).
 */
public class FissionSpectrumParameters extends SpectrumParameters<FissionSpectrum>
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double c;
    private final double theta;


    public FissionSpectrumParameters(double c, double theta) throws BadSpectrumException
    {
        // C is checked first, so when both values are invalid the message is about C.
        if (c <= 0)
        {
            throw new BadSpectrumException("The constant must be strictly positive.", 5);
        }
        if (theta <= 0.0)
        {
            // theta must be positive as well, since zero would divide by zero in exp(-E/theta).
            throw new BadSpectrumException("\u03B8fis must be strictly positive.", 8);
        }
        this.c = c;
        this.theta = theta;
    }

    @Override
    public SpectrumType getType()
    {
        return SpectrumType.FISSION;
    }

    public double getC()
    {
        return c;
    }

    public double getTheta()
    {
        return theta;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FissionSpectrumParameters))
        {
            return false;
        }
        FissionSpectrumParameters other = (FissionSpectrumParameters) o;
        // Exact comparison of both fields, consistent with hashCode, which mixes the same two
        // fields.
        return Double.compare(c, other.c) == 0 && Double.compare(theta, other.theta) == 0;
    }

    @Override
    public int hashCode()
    {
        return Java18Helper.Double_hashCode(c) + 89 * Java18Helper.Double_hashCode(theta);
    }

    @Override
    public String getTypeLabel()
    {
        return "Fission";
    }

    @Override
    public String buildName()
    {
        // Prints theta as a raw double in eV, e.g. "1.3E7", while the data pane formats it in its
        // best unit.
        return "Fission spectrum (\u03B8=" + theta + ")";
    }

    @Override
    public FissionSpectrum buildSpectrumFunction(DoubleRange definitionRange)
    {
        return new FissionSpectrum(definitionRange, this);
    }

    @Override
    public List<DataPaneElement> getDataPaneElements()
    {
        List<DataPaneElement> result = new ArrayList<DataPaneElement>(super.getDataPaneElements());
        result.add(new DataPaneText("Parameters", "\u03B8=" + formatEnergy(theta)));
        return result;
    }
}
