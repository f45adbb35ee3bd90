/*
 * Turns an analytic function of the incident energy into a SingleVarFunction limited to one energy
 * range; subclasses give only value(E). getY and isDefined answer NaN or false outside the range.
 * The y range comes from evenly spaced samples, so it is approximate. The integral comes from a
 * trapezoidal rule refined until two estimates agree.
 */
package org.brametro.janis.format.endf.data.fissionenergyrelease;

import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.Variable;
import org.brametro.math.DoubleRange;

/**
 * A component as an analytic function of the incident energy over a range, sampled for its
 * extrema and integral.
 */
abstract class EnergyDependence extends SingleVarFunction
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Number of evenly spaced energies sampled by getYRange.
     */
    private static final int NB_SAMPLES = 200;

    private final DoubleRange range;

    EnergyDependence(DoubleRange range)
    {
        super(Variable.E);
        this.range = range;
    }

    protected abstract double value(double E);

    @Override
    public boolean isDefined(double xValue)
    {
        return range.isInRange(xValue);
    }

    @Override
    public double getY(double xValue)
    {
        // Callers get NaN outside the range, so value is only ever asked for inside it through
        // this path.
        return isDefined(xValue) ? value(xValue) : Double.NaN;
    }

    @Override
    public DoubleRange getXRange(boolean onlyPositiveValues)
    {
        // A range reaching down to zero or below is cut at the smallest positive double; one lying
        // wholly at or under zero gives EMPTY.
        if (onlyPositiveValues && range.getMin() <= 0)
        {
            return range.getMax() > 0 ? new DoubleRange(Double.MIN_VALUE, range.getMax()) : DoubleRange.EMPTY;
        }
        return range;
    }

    @Override
    public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues)
    {
        // An empty intersection returns EMPTY before any sampling takes place.
        DoubleRange r = range.intersection(xRange);
        DoubleRange.Builder builder = new DoubleRange.Builder();
        if (r.isEmpty())
        {
            return DoubleRange.EMPTY;
        }
        // Extrema lying between two samples are not seen, so the result can be narrower than the
        // true range.
        for (double x : r.buildLinSpacedValues(NB_SAMPLES))
        {
            double y = value(x);
            // With onlyPositiveValues, zero and negative values are dropped, and if all are
            // dropped the builder gets no value at all.
            if (!onlyPositiveValues || y > 0)
            {
                builder.addInRange(y);
            }
        }
        return builder.getResult();
    }

    /**
     * Trapezoidal rule on evenly spaced points, doubled until two estimates agree within the
     * precision.
     */
    @Override
    public double getIntegral(DoubleRange integrationRange, double precision)
    {
        DoubleRange r = range.intersection(integrationRange);
        if (r.isEmpty())
        {
            return Double.NaN;
        }
        double previous = Double.NaN;
        // The step count doubles from 16 to 2^20, 17 passes at most, and each pass recomputes
        // every point from scratch.
        for (int n = 16; n <= (1 << 20); n *= 2)
        {
            double h = (r.getMax() - r.getMin()) / n;
            // The two end points carry half weight, as the trapezoidal rule needs.
            double sum = (value(r.getMin()) + value(r.getMax())) / 2;
            for (int i = 1; i < n; i++)
            {
                sum += value(r.getMin() + i * h);
            }
            double estimate = sum * h;
            // The test is relative to the new estimate, so an integral of exactly zero converges
            // only when two estimates are equal.
            if (!Double.isNaN(previous) && Math.abs(estimate - previous) <= precision * Math.abs(estimate))
            {
                return estimate;
            }
            previous = estimate;
        }
        // Without agreement, the 2^20 step estimate is returned as it stands.
        return previous;
    }

    @Override
    public FunctionVariableValues getXAvailableValues()
    {
        return new FunctionVariableValues(range);
    }
}
