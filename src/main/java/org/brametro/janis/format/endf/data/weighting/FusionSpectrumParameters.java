/*
 * Holds the validated C, theta and EFus of a fusion spectrum and builds FusionSpectrum functions
 * from them. Equality and hashing use all three values, while the name and the data pane show only
 * EFus and theta.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.math.DoubleRange;
import org.brametro.tools.Java18Helper;

/**
 * Parameters of a fusion spectrum C exp(-(sqrt(E) - sqrt(EFus))^2 / theta).
 */
public class FusionSpectrumParameters extends SpectrumParameters<FusionSpectrum>
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double c;
    private final double theta;
    private final double eFus;


    public FusionSpectrumParameters(double c, double theta, double eFus) throws BadSpectrumException
    {
        // Checks run in the order C, theta, EFus, so only the first failing value is reported.
        if (c <= 0)
        {
            throw new BadSpectrumException("The constant must be strictly positive.", 5);
        }
        // Only a zero theta is rejected here; an infinite theta or EFus passes and makes the built
        // FusionSpectrum vanish.
        if (theta == 0.0)
        {
            throw new BadSpectrumException("\u03B8fus must not be zero.", 9);
        }
        // Zero is allowed and puts the peak at E = 0.
        if (eFus < 0)
        {
            throw new BadSpectrumException("E(fus) must not be negative.", 4);
        }
        this.c = c;
        this.theta = theta;
        this.eFus = eFus;
    }

    @Override
    public SpectrumType getType()
    {
        return SpectrumType.FUSION;
    }

    public double getC()
    {
        return c;
    }

    public double getTheta()
    {
        return theta;
    }

    public double getEFus()
    {
        return eFus;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FusionSpectrumParameters))
        {
            return false;
        }
        FusionSpectrumParameters other = (FusionSpectrumParameters) o;
        return Double.compare(c, other.c) == 0 && Double.compare(theta, other.theta) == 0 && Double.compare(eFus, other.eFus) == 0;
    }

    @Override
    public int hashCode()
    {
        // Mixes all three fields compared in equals, so equal parameters share a hash code.
        return Java18Helper.Double_hashCode(c) + 97 * Java18Helper.Double_hashCode(theta) + 101 * Java18Helper.Double_hashCode(eFus);
    }

    @Override
    public String getTypeLabel()
    {
        return "Fusion";
    }

    @Override
    public String buildName()
    {
        // Raw double text, e.g. EFus 1.4E7 and theta 20000 give "Fusion spectrum (E=1.4E7,
        // θ=20000.0)".
        return "Fusion spectrum (E=" + eFus + ", \u03B8=" + theta + ")";
    }

    @Override
    public FusionSpectrum buildSpectrumFunction(DoubleRange definitionRange)
    {
        return new FusionSpectrum(definitionRange, this);
    }

    @Override
    public List<DataPaneElement> getDataPaneElements()
    {
        List<DataPaneElement> result = new ArrayList<DataPaneElement>(super.getDataPaneElements());
        // Both values go into one text element, separated by a line break.
        result.add(new DataPaneText("Parameters", "E(fus)=" + formatEnergy(eFus) + "\n\u03B8=" + formatEnergy(theta)));
        return result;
    }
}
