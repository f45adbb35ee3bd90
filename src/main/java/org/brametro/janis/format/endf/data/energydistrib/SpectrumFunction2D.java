/*
 * Supplies the shared machinery for analytic spectra f(E, E'): a tabulated parameter fixes the
 * valid incident energies, and each subclass gives the formula and the E' upper bound. getY checks
 * isDefined before calling value, so subclasses only see E inside the table and E' in [0,
 * getEPrimeMax(E)]; outside that getY yields NaN. Range queries report E from the table and E'
 * from 0 up to the bound, and e1 provides the exponential integral for spectra that need it.
 */
package org.brametro.janis.format.endf.data.energydistrib;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.math.DoubleRange;

/**
 * An analytic spectrum f(E, E') whose parameters are tabulated against the incident energy E:
 * defined for E inside the parameter table and 0 &lt;= E' &lt;= getEPrimeMax(E).
 */
abstract class SpectrumFunction2D extends Function {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * A parameter table giving the incident energies.
     */
    protected final ENDF_Tabulated1 parameter;

    protected SpectrumFunction2D(ENDF_Tabulated1 parameter) {
        super(new Variable[] { Variable.E, Variable.E_PRIME });
        this.parameter = parameter;
    }

    /**
     * @return f(E, E'), E being inside the parameter table and E' in [0, getEPrimeMax(E)]
     */
    protected abstract double value(double E, double EPrime);

    /**
     * @return the highest outgoing energy at incident energy E
     */
    protected abstract double getEPrimeMax(double E);

    @Override
    public boolean isDefined(Parameters parameters) {
        final double E = parameters.getValue(Variable.E);
        final double EPrime = parameters.getValue(Variable.E_PRIME);
        // The && order matters: getEPrimeMax runs only once E is inside the table and E' ≥ 0,
        // since subclasses read the parameter at E.
        return parameter.isDefined(E) && EPrime >= 0 && EPrime <= getEPrimeMax(E);
    }

    @Override
    public double getY(Parameters parameters) {
        if (!isDefined(parameters)) {
            return Double.NaN;
        }
        return value(parameters.getValue(Variable.E), parameters.getValue(Variable.E_PRIME));
    }

    private double getEPrimeMax(VariableValuesFunctionQuery query) {
        if (query.isFixed(Variable.E)) {
            return getEPrimeMax(query.getFixedValue(Variable.E));
        }
        // With E free, the bound is the largest over the tabulated energies; starting at 0 drops
        // negative bounds, so if E - U < 0 at every point the result is 0 and the E' range is
        // empty.
        double result = 0;
        for (double E : parameter.getX()) {
            result = Math.max(result, getEPrimeMax(E));
        }
        return result;
    }

    @Override
    public DoubleRange getVariableRange(VariableValuesFunctionQuery query) {
        if (Variable.E.equals(query.getRequestedVariable())) {
            return parameter.getXRange(false);
        }
        final double max = getEPrimeMax(query);
        // A bound of 0 or less gives an empty range rather than [0, 0].
        return max > 0 ? new DoubleRange(0, max) : DoubleRange.EMPTY;
    }

    @Override
    public FunctionVariableValues getVariableAvailableValues(VariableValuesFunctionQuery query) {
        if (Variable.E.equals(query.getRequestedVariable())) {
            return parameter.getXAvailableValues();
        }
        final double max = getEPrimeMax(query);
        return max > 0 ? new FunctionVariableValues(0, max) : FunctionVariableValues.EMPTY;
    }

    // ------------------------------------------------------------------------------------------
    // Special functions
    // ------------------------------------------------------------------------------------------

    /**
     * Exponential integral E1(x), x &gt; 0: its series below 1, a continued fraction above.
     */
    static double e1(double x) {
        // E1 diverges at 0, so x ≤ 0 returns +infinity.
        if (x <= 0) {
            return Double.POSITIVE_INFINITY;
        }
        if (x < 1) {
            // Series part: term holds (-x)^k/k!, so add = (-x)^k/(k k!) and E1 = -gamma - ln x -
            // sum, with gamma the Euler–Mascheroni constant; at most 99 terms, stopping once a
            // term falls below 1e-16 of the sum.
            double sum = 0;
            double term = 1;
            for (int k = 1; k < 100; k++) {
                term *= -x / k;
                final double add = term / k;
                sum += add;
                if (Math.abs(add) < 1e-16 * Math.abs(sum)) {
                    break;
                }
            }
            return -0.5772156649015329 - Math.log(x) - sum;
        }
        // Lentz's method on E1(x) = e^-x / (x + 1 / (1 + 1 / (x + 2 / (1 + 2 / (x + ...)))))
        double b = x + 1;
        // Modified Lentz: c starts huge instead of 1/0, b grows by 2 from x + 1, and the partial
        // numerators are -i²; h gathers the product of the c·d factors until one lies within 1e-15
        // of 1, or after 999 steps.
        double c = 1.0 / 1e-300;
        double d = 1.0 / b;
        double h = d;
        for (int i = 1; i < 1000; i++) {
            final double an = -(double) i * i;
            b += 2;
            d = 1.0 / (an * d + b);
            c = b + an / c;
            final double delta = c * d;
            h *= delta;
            if (Math.abs(delta - 1) < 1e-15) {
                break;
            }
        }
        return h * Math.exp(-x);
    }
}
