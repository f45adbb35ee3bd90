package org.brametro.janis.database.endf;

import java.awt.Color;
import java.io.Serializable;

/**
 * A half-life (in seconds) shown with the colour of the band it falls in: the bands are bounded by
 * 1 minute, 1 hour, 1 day, 10 days, 100 days, 10 years and 10000 years, and the last one holds the
 * stable nuclides (infinite half-life). The colours go from black (shortest) to red (stable).
 */
public class HalfLifeBound implements Comparable<HalfLifeBound>, Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Lower bound of each band, in seconds.
     */
    private static final double[] BOUNDS = {0.0, 60.0, 3600.0, 86400.0, 864000.0, 8.64E06, 3.15569259747E08,
            3.15569259747E11, Double.POSITIVE_INFINITY};

    private final double value;

    /**
     * @param value the half-life in seconds (Double.POSITIVE_INFINITY for a stable nuclide)
     */
    public HalfLifeBound(double value)
    {
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }

    /**
     * @return the number of bands (and colours)
     */
    public static int getBoundsNumber()
    {
        return BOUNDS.length;
    }

    /**
     * @return the index of the band of a half-life: the last bound not above it (0 for a negative
     *         or NaN value)
     */
    public static int getBoundIndex(double value)
    {
        int result = 0;
        for (int i = 0; i < BOUNDS.length; i++)
        {
            // Uses >= with no early exit, so the last bound reached wins and a value equal to a
            // bound goes to the higher band: 3600.0 gives 2. Infinity matches the last bound and
            // gives 8. NaN fails every test and stays at 0.
            if (value >= BOUNDS[i])
            {
                result = i;
            }
        }
        return result;
    }

    /**
     * @return the colour of the band of a half-life, from black to red
     */
    public static Color getColor(double value)
    {
        int nb = getBoundsNumber();
        // Integer division: with 9 bands, 255 / 9 = 28, so red runs from 0 to 8 * 28 = 224 and
        // never reaches 255. A one-hour half-life is band 2, which gives red 56.
        return new Color(getBoundIndex(value) * (255 / nb), 0, 0);
    }

    public Color getColor()
    {
        return getColor(value);
    }

    @Override
    public int compareTo(HalfLifeBound o)
    {
        return Double.compare(value, o.value);
    }

    @Override
    public boolean equals(Object o)
    {
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0. This matches compareTo
        // and the Double-based hashCode.
        return (o instanceof HalfLifeBound) && Double.compare(value, ((HalfLifeBound) o).value) == 0;
    }

    @Override
    public int hashCode()
    {
        return Double.valueOf(value).hashCode();
    }

    @Override
    public String toString()
    {
        return Double.isInfinite(value) ? "infinity" : (value + " s");
    }
}
