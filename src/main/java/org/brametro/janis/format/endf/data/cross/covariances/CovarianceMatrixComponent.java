package org.brametro.janis.format.endf.data.cross.covariances;

import java.io.Serializable;
import java.util.Set;

import org.brametro.janis.data.DataException;
import org.brametro.math.DoubleRange;

/**
 * One component (sub-subsection) of an ENDF covariance matrix. The x axis is the second section
 * (MT1), the y axis the first (MT). A relative component gives covariances relative to the
 * product of the two cross sections, an absolute one covariances in barn^2.
 */
public abstract class CovarianceMatrixComponent implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * @return true if the covariances are relative
     */
    public abstract boolean isRelative();

    /**
     * @return a short description, e.g. "LB=1 (NE=12)"
     */
    public abstract String getRepresentation();

    /**
     * @return the energies bounding the intervals of the x axis, ascending
     */
    public abstract double[] getXBounds() throws DataException;

    /**
     * @return the energies bounding the intervals of the y axis, ascending
     */
    public abstract double[] getYBounds() throws DataException;

    public DoubleRange getXRange()
    {
        try
        {
            return range(getXBounds());
        }
        catch (DataException e)
        {
            // Unreadable bounds are reported as an empty range, the same as no bounds.
            return DoubleRange.EMPTY;
        }
    }

    public DoubleRange getYRange()
    {
        try
        {
            return range(getYBounds());
        }
        catch (DataException e)
        {
            return DoubleRange.EMPTY;
        }
    }

    private static DoubleRange range(double[] bounds)
    {
        if (bounds.length == 0)
        {
            return DoubleRange.EMPTY;
        }
        // This relies on the bounds being ascending, so the first and last values are the minimum
        // and maximum.
        return new DoubleRange(bounds[0], bounds[bounds.length - 1]);
    }

    /**
     * Covariance (in barn^2) between the x group [xMin, xMax] and the y group [yMin, yMax] of the
     * flat-weighted group averages. A relative component is scaled by the averaged cross sections
     * of the two groups.
     */
    public abstract double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
        throws DataException;

    /**
     * Variance (in barn^2) of the cross section at energy E, sigmaE being its value there; 0
     * outside the component's energies, NaN if the component cannot give one.
     */
    public abstract double getVariance(double sigmaE, double E) throws DataException;

    // ----------------------------------------------------------------------------------------
    // Tools shared by the components
    // ----------------------------------------------------------------------------------------

    /**
     * Length of [a, b] inside [lo, hi].
     */
    protected static double overlap(double a, double b, double lo, double hi)
    {
        // Disjoint intervals give 0, not a negative length. For example, [1, 2] against [3, 4]
        // gives 2 - 3 = -1, which becomes 0.
        return Math.max(0, Math.min(b, hi) - Math.max(a, lo));
    }

    /**
     * Fractions of the group [lo, hi] falling in each interval of the grid: result[k] for
     * [grid[k], grid[k+1]]. All zero for an empty group.
     */
    protected static double[] groupWeights(double[] grid, double lo, double hi)
    {
        // Math.max keeps an empty grid from asking for a negative array size.
        final double[] result = new double[Math.max(grid.length - 1, 0)];
        final double width = hi - lo;
        // A zero or reversed group would divide by zero or give negative weights, so it returns
        // all zeros.
        if (width <= 0)
        {
            return result;
        }
        for (int k = 0; k < result.length; k++)
        {
            // Example: grid {1, 2, 4} and group [1.5, 3] has width 1.5 and gives weights {0.5/1.5,
            // 1/1.5} = {1/3, 2/3}. Parts of the group outside the grid get no weight, so the sum
            // can be below 1.
            result[k] = overlap(grid[k], grid[k + 1], lo, hi) / width;
        }
        return result;
    }

    /**
     * @return the interval k of the grid holding E ([grid[k], grid[k+1]), the last one closed),
     *         or -1 outside the grid
     */
    protected static int intervalOf(double[] grid, double E)
    {
        for (int k = 0; k < grid.length - 1; k++)
        {
            // The last interval is closed, so E equal to the top bound still falls in it rather
            // than returning -1. A grid with fewer than two points has no interval and always
            // gives -1.
            if (E >= grid[k] && (E < grid[k + 1] || (k == grid.length - 2 && E == grid[k + 1])))
            {
                return k;
            }
        }
        return -1;
    }

    protected static double scale(boolean relative, double value, double averagedXSection, double averagedYSection)
    {
        // Relative values become barn^2 by the two averages, e.g. 0.01 * 2 * 3 = 0.06.
        return relative ? value * averagedXSection * averagedYSection : value;
    }

    @Override
    public String toString()
    {
        return getRepresentation();
    }

    /**
     * @return the reasons why the component cannot be displayed, empty if it can
     */
    protected static Set<String> noReason()
    {
        // Each call returns a new set, so callers can add reasons without sharing one set.
        return new java.util.HashSet<String>();
    }
}
