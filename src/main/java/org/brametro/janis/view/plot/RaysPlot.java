/*
 * Holds ray data as parallel arrays: X positions, Y values giving the length of each ray, and
 * optional X and Y errors. accept passes the plot to a visitor's visitRaysPlot. normalize builds a
 * new plot with the Y values and Y errors scaled by a coefficient, keeping the X data as they are.
 * A deprecated static helper widens a DoubleRange by a tenth of its span.
 */
package org.brametro.janis.view.plot;

import org.brametro.math.DoubleRange;
import org.brametro.math.units.Value;

public class RaysPlot extends Plot
{
    /**
     * The arrays are stored as given, and the getters return them directly. The two error arrays
     * may be null.
     */
    private Value[] yValues;
    private Value[] yErrors;
    private Value[] xPositions;
    private Value[] xErrors;

    /**
     * Constructeur par defaut - valeurs réservées à la fonction normalize()
     */
    private RaysPlot()
    {
    }

    /**
     * Constructeur
     * @param yValues longueurs des rayons
     * @param xPositions positions en X
     */
    public RaysPlot(Value[] yValues, Value[] xPositions)
    {
        // Both error arrays are null on this path, so toString prints "no" for them.
        this(yValues, null, xPositions, null);
    }

    /**
     * Constructeur
     * @param yValues longueurs des rayons
     * @param yErrors erreurs sur les longueurs des rayons
     * @param xPositions positions en X
     * @param xErrors erreurs sur les positions en X
     */
    public RaysPlot(Value[] yValues, Value[] yErrors, Value[] xPositions, Value[] xErrors)
    {
        this.yValues = yValues;
        this.yErrors = yErrors;
        this.xPositions = xPositions;
        this.xErrors = xErrors;
    }

    @Override
    public int getType()
    {
        // Reports LINES, a constant from Plot, as the type of this plot.
        return LINES;
    }

    @Override
    public void accept(PlotVisitor visitor)
    {
        visitor.visitRaysPlot(this);
    }

    /**
     * Enlarge for scale.
     */
    @Deprecated
    public static DoubleRange enlargeXRange(DoubleRange dr, boolean withoutNegatives)
    {
        double v;
        double enlargement;

        // A single-point range has zero span, so the margin is taken as 10% of the value's
        // magnitude. The point 5 gives a margin of 0.5, and the result is [4.5, 5.5].
        if (dr.isPoint())
        {
            v = dr.getMin();
            enlargement = 0.1 * Math.abs(v);
        }
        else
        {
            // A span of zero is handled above. For [2, 12] the span is 10 and the margin is 1, so
            // the result is [1, 13].
            v = (dr.getMax() - dr.getMin());
            enlargement = 0.1 * v;
        }
        // With withoutNegatives set, the lower bound becomes 75% of min instead of min minus the
        // margin. For [2, 12] this gives [1.5, 13].
        return new DoubleRange(withoutNegatives ? dr.getMin() * 0.75 : dr.getMin() - enlargement, dr.getMax()
                + enlargement);
    }

    public Value[] getXErrors()
    {
        return xErrors;
    }

    public Value[] getXPositions()
    {
        return xPositions;
    }

    public Value[] getYErrors()
    {
        return yErrors;
    }

    public Value[] getYValues()
    {
        return yValues;
    }

    @Override
    public boolean isEmpty()
    {
        // Only xPositions is checked here; the length of yValues does not affect the result.
        if (xPositions.length <= 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public Plot normalize(double coeff)
    {
        // The private constructor lets the fields be set directly below, and this plot is not
        // modified.
        RaysPlot result = new RaysPlot();
        // x : aucune normalisation
        result.xPositions = new Value[xPositions.length];
        for (int i = 0; i < xPositions.length; i++)
        {
            result.xPositions[i] = xPositions[i];
        }
        // y : normalisation
        result.yValues = new Value[yValues.length];
        for (int i = 0; i < yValues.length; i++)
        {
            // Each ray length is scaled by coeff. The X positions above go into a new array that
            // holds the same objects.
            result.yValues[i] = yValues[i].multiply(coeff);
        }

        // xError : aucune normalisation
        if (xErrors != null)
        {
            // Null stays null, at both the array level and the entry level. The X error objects
            // are shared with this plot.
            result.xErrors = new Value[xErrors.length];
            for (int i = 0; i < xErrors.length; i++)
            {
                if (xErrors[i] != null)
                {
                    result.xErrors[i] = xErrors[i];
                }
                else
                {
                    result.xErrors[i] = null;
                }
            }
        }
        else
        {
            result.xErrors = null;
        }

        // yError : normalisation
        if (yErrors != null)
        {
            result.yErrors = new Value[yErrors.length];
            for (int i = 0; i < yErrors.length; i++)
            {
                if (yErrors[i] != null)
                {
                    // The Y errors are scaled with the same coeff as the Y values, so each error
                    // bar stays in proportion to its ray.
                    result.yErrors[i] = yErrors[i].multiply(coeff);
                }
                else
                {
                    result.yErrors[i] = null;
                }
            }
        }
        else
        {
            result.yErrors = null;
        }
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("RaysPlot[");
        // Only counts are printed. A null error array prints as "no".
        sb.append(xPositions.length + " xPositions, ");
        sb.append(yValues.length + " yValues, ");
        sb.append(((xErrors == null) ? "no" : Integer.toString(xErrors.length)) + " xErrors, ");
        sb.append(((yErrors == null) ? "no" : Integer.toString(yErrors.length)) + " yErrors");
        sb.append(']');
        return sb.toString();
    }
}
