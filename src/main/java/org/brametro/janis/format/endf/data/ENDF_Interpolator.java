package org.brametro.janis.format.endf.data;

import java.io.Serializable;

import org.brametro.math.DoubleRange;

/**
 * An ENDF interpolation law between two points (x1, y1) and (x2, y2).
 */
public interface ENDF_Interpolator extends Serializable
{
    /**
     * @return the ENDF INT code of the law (1 to 6)
     */
    int getINTCode();

    /**
     * x is not checked against [x1, x2]; the laws shown extrapolate outside it.
     */
    double interpolate(double x1, double y1, double x2, double y2, double x);

    /**
     * @return the integral over [a, b] (inside [x1, x2]) of the interpolated function
     */
    double integral(double x1, double y1, double x2, double y2, double a, double b);

    /**
     * @return the x values of [x1, x2] where the interpolated function equals y (a point, the
     *         whole interval for a constant equal to y, or empty)
     */
    DoubleRange intersection(double x1, double y1, double x2, double y2, double y);
}
