/*
 * Holds the single value C of a flat spectrum, validated on construction, and builds
 * ConstantSpectrum functions from it for any definition range. It also supplies the type, the
 * labels and the data pane lines, and its equals and hashCode both depend only on C.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.math.DoubleRange;
import org.brametro.tools.Java18Helper;

/**
 * Parameters of a constant spectrum.
 */
public class ConstantSpectrumParameters extends SpectrumParameters<ConstantSpectrum>
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double c;

    /**
     * A constant spectrum of value 1.
     */
    public ConstantSpectrumParameters()
    {
        // The no-argument form skips validation and fixes C at 1.
        this.c = 1.0;
    }

    public ConstantSpectrumParameters(double c) throws BadSpectrumException
    {
        // Zero and negative values are rejected before the field is set, so a failed call leaves
        // no instance.
        if (c <= 0)
        {
            throw new BadSpectrumException("The value must be strictly positive.", 1);
        }
        this.c = c;
    }

    @Override
    public SpectrumType getType()
    {
        return SpectrumType.CONSTANT;
    }

    public double getC()
    {
        return c;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ConstantSpectrumParameters))
        {
            return false;
        }
        ConstantSpectrumParameters other = (ConstantSpectrumParameters) o;
        // Exact comparison: any difference in C, however small, makes the parameters unequal.
        return Double.compare(c, other.c) == 0;
    }

    @Override
    public int hashCode()
    {
        return Java18Helper.Double_hashCode(c);
    }

    @Override
    public String getTypeLabel()
    {
        return "Constant";
    }

    @Override
    public String buildName()
    {
        // Uses the plain double text, e.g. C = 1 gives "Constant spectrum (1.0)".
        return "Constant spectrum (" + c + ")";
    }

    @Override
    public ConstantSpectrum buildSpectrumFunction(DoubleRange definitionRange)
    {
        return new ConstantSpectrum(definitionRange, this);
    }

    @Override
    public List<DataPaneElement> getDataPaneElements()
    {
        List<DataPaneElement> result = new ArrayList<DataPaneElement>(super.getDataPaneElements());
        // Appended after the base lines, so the spectrum type line comes first.
        result.add(new DataPaneText("Parameters", "C=" + c));
        return result;
    }
}
