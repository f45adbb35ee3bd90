/*
 * Computes the group averages of a one-variable function against a spectrum that is built over the
 * group set's definition range, and returns them as a histogram over the weighting variable. The
 * main entry turns the input into a single-variable function and wraps it with the spectrum in a
 * ProductFunction. For each group clipped to the spectrum range, it divides the integral of the
 * product, split at the function's own points, by the integral of the spectrum. The group edges
 * gathered along the way must stay contiguous. The node overload only wraps the histogram.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.SingleVarFunctionAdapter;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.data.calculus.Integral;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.data.calculus.NonConvergentIntegralException;
import org.brametro.math.DoubleRange;

/**
 * Group averages of a function over a weighting spectrum: for each group g,
 * integral over g of f(E) phi(E) dE / integral over g of phi(E) dE. The spectrum is taken as 0
 * outside its definition range, so groups outside it are left out; the function is taken as 0
 * outside its own range.
 */
public final class Weighting
{
    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private Weighting()
    {
    }

    /**
     * The product f(E) phi(E), f being 0 where it is not defined.
     */
    private static class ProductFunction extends SingleVarFunction
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * The function being averaged; it is read as 0 wherever it is not defined.
         */
        private final SingleVarFunction f;
        /**
         * The spectrum; its definition range alone decides where the product is defined.
         */
        private final SingleVarFunction phi;

        ProductFunction(SingleVarFunction f, SingleVarFunction phi)
        {
            super(f.getVariable());
            this.f = f;
            this.phi = phi;
        }

        @Override
        public boolean isDefined(double x)
        {
            // Definition follows phi only, so integrals over the spectrum range carry on past the
            // end of f, which getY treats as 0 there.
            return phi.isDefined(x);
        }

        @Override
        public double getY(double x)
        {
            double y = f.isDefined(x) ? f.getY(x) : 0;
            // A NaN from f gives 0 instead of spreading into the integral; phi is not read in that
            // case. For example, if f is undefined at x, y is 0 and the result is 0 * phi(x).
            return Double.isNaN(y) ? 0 : y * phi.getY(x);
        }

        @Override
        public DoubleRange getXRange(boolean onlyPositiveValues)
        {
            return phi.getXRange(onlyPositiveValues);
        }

        @Override
        public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues)
        {
            DoubleRange.Builder builder = new DoubleRange.Builder();
            // The requested range is clipped to phi's full range before sampling; an empty clip
            // yields the empty range.
            DoubleRange r = phi.getXRange(false).intersection(xRange);
            if (r.isEmpty())
            {
                return DoubleRange.EMPTY;
            }
            // The y range comes from 100 evenly spaced samples, so it covers only the values seen
            // at those points.
            for (double x : r.buildLinSpacedValues(100))
            {
                double y = getY(x);
                if (!onlyPositiveValues || y > 0)
                {
                    builder.addInRange(y);
                }
            }
            return builder.getResult();
        }

        @Override
        public double getIntegral(DoubleRange integrationRange, double precision)
        {
            // The product has no points of its own, so its integral is always left to the
            // numerical integrator.
            return Integral.nonMonotonousFunction(this, integrationRange, Integral.DEFAULT_METHOD, precision);
        }

        @Override
        public FunctionVariableValues getXAvailableValues()
        {
            return phi.getXAvailableValues();
        }
    }

    /**
     * @return the function as a function of the weighting variable alone
     */
    private static SingleVarFunction asSingleVarFunction(Function function, WeightingParameters parameters)
    {
        // A single-variable function already over the weighting variable is used as it is.
        if (function instanceof SingleVarFunction && parameters.getVariable().equals(((SingleVarFunction) function).getVariable()))
        {
            return (SingleVarFunction) function;
        }
        // Otherwise the function must have exactly one variable, and it must be the weighting
        // variable; a single-variable function over any other variable also ends here and throws.
        if (function.getNbVariables() != 1 || !function.hasVariable(parameters.getVariable()))
        {
            throw new MissingOperandException("Only functions of the single variable " + parameters.getVariable() + " can be weighted");
        }
        VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(function.getVariables());
        query.setRequestedVariable(parameters.getVariable());
        return new SingleVarFunctionAdapter(function, query);
    }

    /**
     * Integral of f phi over [a, b], split at the tabulated points of f.
     */
    private static double integrateProduct(SingleVarFunction f, SingleVarFunction product, double a, double b, double precision)
    {
        // Splitting at f's points puts any kink or jump of f at the end of a piece. For example,
        // a=1, b=10 and xs={1,4,7,10} give [1,4], [4,7] and [7,10]; the points 1 and 10 fail the
        // test below.
        double[] xs = f.getDefinedXs(new DoubleRange(a, b));
        double result = 0;
        double previous = a;
        for (double x : xs)
        {
            // Because x must be greater than previous, every piece has a positive width, and
            // repeated or out-of-order points are skipped.
            if (x > previous && x < b)
            {
                result += Integral.nonMonotonousFunction(product, new DoubleRange(previous, x), Integral.DEFAULT_METHOD, precision);
                previous = x;
            }
        }
        // The last piece is always added, so with no split points the whole of [a, b] is
        // integrated at once.
        result += Integral.nonMonotonousFunction(product, new DoubleRange(previous, b), Integral.DEFAULT_METHOD, precision);
        return result;
    }

    /**
     * @param progressMonitor told of the progress group after group, may be null; cancelling it
     *        stops the weighting
     * @return the group averages as a histogram (the groups outside the spectrum range left out)
     * @throws InterruptedException if the thread is interrupted or the monitor cancelled
     */
    public static HistogramFunction weigth(Function function, WeightingParameters parameters, ProgressMonitor progressMonitor)
        throws NonConvergentIntegralException, BadSpectrumException, BadGroupException, InterruptedException
    {
        final GroupSet groupSet = parameters.getGroupSet();
        final Group[] groups = groupSet.getGroups();
        if (groups.length == 0)
        {
            // An empty group set is rejected before any spectrum is built.
            throw new BadGroupException("The group set " + groupSet.getName() + " has no group.", 3);
        }
        final SpectrumFunction phi = parameters.getSpectrumParameters().buildSpectrumFunction(groupSet.getDefinitionRange());
        final SingleVarFunction f = asSingleVarFunction(function, parameters);
        final ProductFunction product = new ProductFunction(f, phi);
        // All x values are taken, not only the positive ones; this range clips every group.
        final DoubleRange spectrumRange = phi.getXRange(false);
        final double precision = parameters.getPrecision();

        List<Double> bounds = new ArrayList<Double>();
        List<Double> values = new ArrayList<Double>();
        if (progressMonitor != null)
        {
            // Progress runs from 0 to the number of groups and is set to i+1 only after a kept
            // group.
            progressMonitor.setMaximum(groups.length);
        }
        for (int i = 0; i < groups.length; i++)
        {
            // The check runs before each group, so a cancel takes effect between groups and never
            // inside an integral.
            if (Thread.currentThread().isInterrupted() || (progressMonitor != null && progressMonitor.isCanceled()))
            {
                throw new InterruptedException("Weighting cancelled");
            }
            DoubleRange r = groups[i].getRange().intersection(spectrumRange);
            // A group lying outside the spectrum, or touching it at a single point, is left out of
            // the histogram.
            if (r.isEmpty() || r.isPoint())
            {
                continue;
            }
            double weight = phi.getIntegral(r, precision);
            // A zero or NaN weight would make the average undefined, so an exception is thrown
            // instead of dividing.
            if (weight == 0 || Double.isNaN(weight))
            {
                throw new BadSpectrumException("The spectrum integral is " + weight + " over the group " + groups[i], 0);
            }
            double integral = integrateProduct(f, product, r.getMin(), r.getMax(), precision);
            // The bounds list keeps one more entry than values: the first kept group adds both of
            // its ends, and each later group adds only its max and must start exactly where the
            // last one ended. For example, [1,2] then [2,5] give bounds {1,2,5}; [1,2] then [3,5]
            // throw.
            if (bounds.isEmpty() || bounds.get(bounds.size() - 1).doubleValue() != r.getMin())
            {
                if (!bounds.isEmpty())
                {
                    throw new BadGroupException("The groups must be contiguous (gap before " + groups[i] + ").", 5);
                }
                bounds.add(r.getMin());
            }
            bounds.add(r.getMax());
            values.add(integral / weight);
            if (progressMonitor != null)
            {
                progressMonitor.setProgress(i + 1);
            }
        }
        // If every group was skipped, there is no histogram to build.
        if (values.isEmpty())
        {
            throw new BadGroupException("No group intersects the spectrum definition range " + spectrumRange, 3);
        }
        double[] xBounds = new double[bounds.size()];
        for (int i = 0; i < xBounds.length; i++)
        {
            xBounds[i] = bounds.get(i);
        }
        double[] yValues = new double[values.size()];
        for (int i = 0; i < yValues.length; i++)
        {
            yValues[i] = values.get(i);
        }
        return new HistogramFunction(parameters.getVariable(), xBounds, yValues);
    }

    /**
     * Weights a data function and keeps the result with the data, the parameters and the
     * spectrum in a WeightingDataNode.
     *
     * @param label name of the weighting node
     */
    public static WeightingDataNode weigth(DataFunction data, WeightingParameters parameters, String label, ProgressMonitor progressMonitor)
        throws NonConvergentIntegralException, BadSpectrumException, BadGroupException, InterruptedException
    {
        // The node receives the computed averages, so it does not compute them again.
        HistogramFunction result = weigth(data.getFunction(), parameters, progressMonitor);
        return new WeightingDataNode(label, data, parameters, result);
    }
}
