/*
 * Lists the eight kinds of weighting spectrum, each with a display label returned by toString, so
 * SLOWING shows as "Slowing down (1/E)".
 */
package org.brametro.janis.format.endf.data.weighting;

/**
 * The kinds of weighting spectra.
 */
public enum SpectrumType
{
    CONSTANT("Constant"),
    XY("Tabulated (XY file)"),
    PWR("PWR"),
    GENERAL("General"),
    MAXWELL("Maxwell"),
    FISSION("Fission"),
    SLOWING("Slowing down (1/E)"),
    FUSION("Fusion");

    private final String label;

    private SpectrumType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
