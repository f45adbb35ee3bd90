package org.brametro.janis.format.endf.data.weighting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueFormat;

/**
 * The parameters of a weighting spectrum, from which its function is built.
 *
 * @param <T> the class of the spectrum function
 */
public abstract class SpectrumParameters<T extends SpectrumFunction> implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    public abstract SpectrumType getType();

    /**
     * @return a short label of the kind of spectrum, e.g. "Maxwell"
     */
    public abstract String getTypeLabel();

    /**
     * @return the name of the spectrum with its main parameters
     */
    public abstract String buildName();

    /**
     * @param definitionRange the range wanted (spectra defined everywhere are restricted to it)
     */
    public abstract T buildSpectrumFunction(DoubleRange definitionRange);

    /**
     * @return the lines describing the spectrum in the data pane
     */
    public List<DataPaneElement> getDataPaneElements()
    {
        // A new mutable list, so subclasses can call this and append their own parameter lines.
        List<DataPaneElement> result = new ArrayList<DataPaneElement>();
        result.add(new DataPaneText("Spectrum", getTypeLabel()));
        return result;
    }

    /**
     * @return the energy in its best unit, e.g. "1.2 MeV"
     */
    protected static String formatEnergy(double value)
    {
        // The value is taken in eV.
        return ValueFormat.formatBestUnitStripTrailingZeroes(new DoubleValue(value, NuclearUnit.ELECTRONVOLT));
    }

    @Override
    public String toString()
    {
        // The text shown for a set of parameters is the spectrum name.
        return buildName();
    }
}
