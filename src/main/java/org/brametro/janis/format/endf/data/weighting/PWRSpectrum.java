package org.brametro.janis.format.endf.data.weighting;

import org.brametro.math.DoubleRange;

/**
 * PWR spectrum: a general spectrum (Maxwell, slowing-down, fission) without fusion part.
 */
public class PWRSpectrum extends GeneralSpectrum
{
    public static final long serialVersionUID = 5350643909130537284L;

    public PWRSpectrum(DoubleRange definitionRange, PWRSpectrumParameters parameters)
    {
        // The PWR values map to general ones with an infinite fission boundary and infinite fusion
        // values.
        super(definitionRange, parameters.buildGeneralSpectrumParameters());
    }
}
