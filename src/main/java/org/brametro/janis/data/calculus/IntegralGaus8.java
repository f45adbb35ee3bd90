package org.brametro.janis.data.calculus;

import org.brametro.janis.data.SingleVarFunction;

/**
 * Adaptive 8-point Gauss-Legendre integration (after the SLATEC routine GAUS8): an interval is
 * halved until the 8-point rule on it and the sum of the rules on its two halves agree within
 * the requested error.
 */
public class IntegralGaus8 {

    /** Abscissas of the 8-point Gauss-Legendre rule on [-1,1] (positive half) */
    private static final double[] X = {
        0.18343464249564980494, 0.52553240991632898582, 0.79666647741362673959, 0.96028985649753623168 };
    /** Weights of the 8-point Gauss-Legendre rule */
    private static final double[] W = {
        0.36268378337836198297, 0.31370664587788728734, 0.22238103445337447054, 0.10122853629037625915 };

    /** Maximum depth of the halving */
    private static final int MAX_LEVEL = 30;

    private IntegralGaus8() {
    }

    /**
     * Maps [a,b] onto [-1,1] through the centre c and half-width h. Each abscissa is used at ±x,
     * which gives 8 points from 4 values.
     */
    private static double rule(SingleVarFunction f, double a, double b) {
        double c = 0.5 * (a + b);
        double h = 0.5 * (b - a);
        double sum = 0.0;
        for (int i = 0; i < X.length; i++) {
            double dx = h * X[i];
            sum += W[i] * (f.getY(c - dx) + f.getY(c + dx));
        }
        return h * sum;
    }

    /**
     * Integral of f from a to b.
     *
     * @param err in: the requested relative error; out: the estimated absolute error
     * @param ierr out: 1 if the requested error is reached, -1 if not (result less precise), 2
     *            for an empty interval
     * @return the integral, NaN if the function is not defined on the interval
     */
    public static double gaus8(SingleVarFunction f, double a, double b, double[] err, int[] ierr) {
        // An empty interval returns 0 with code 2. Reversed bounds make h negative, so the
        // integral comes out negated.
        if (a == b) {
            err[0] = 0.0;
            ierr[0] = 2;
            return 0.0;
        }
        // The requested error is used as a relative tolerance, and its sign is ignored.
        double tolerance = Math.abs(err[0]);
        double whole = rule(f, a, b);
        double[] estimatedError = new double[] { 0.0 };
        boolean[] converged = new boolean[] { true };
        double result = adapt(f, a, b, whole, tolerance, 0, estimatedError, converged);
        err[0] = estimatedError[0];
        ierr[0] = converged[0] ? 1 : -1;
        return result;
    }

    private static double adapt(SingleVarFunction f, double a, double b, double whole, double tolerance,
            int level, double[] estimatedError, boolean[] converged) {
        double m = 0.5 * (a + b);
        double left = rule(f, a, m);
        double right = rule(f, m, b);
        double halves = left + right;
        // A NaN from any sub-interval propagates up through the sums, so the whole integral
        // becomes NaN.
        if (Double.isNaN(halves)) {
            return Double.NaN;
        }
        double diff = Math.abs(halves - whole);
        // Accepts when the halves agree with the whole within tolerance relative to the halves.
        // The diff == 0.0 test also accepts an exact zero integral with zero tolerance.
        if (diff <= tolerance * Math.abs(halves) || diff == 0.0) {
            estimatedError[0] += diff;
            return halves;
        }
        // Halving stops at depth 30, about 2^-30 of the width, or when the midpoint no longer
        // separates a and b as doubles. The less precise value is then kept and convergence is
        // reported as not reached.
        if (level >= MAX_LEVEL || m <= a || m >= b) {
            converged[0] = false;
            estimatedError[0] += diff;
            return halves;
        }
        // Each half reuses its own rule value as its whole, so nothing is recomputed. The
        // estimated error is the sum of the diffs of the accepted intervals.
        return adapt(f, a, m, left, tolerance, level + 1, estimatedError, converged)
                + adapt(f, m, b, right, tolerance, level + 1, estimatedError, converged);
    }
}
