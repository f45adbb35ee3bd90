/*
 * Holds a tabulated spectrum as parallel X and Y arrays plus an ENDF interpolation code, and the
 * constructor requires the arrays to have equal length and X to be sorted. Both
 * buildSpectrumFunction variants wrap these parameters in a new XYSpectrum, and the definition
 * range is taken from the first and last X rather than from any caller's range. equals and
 * hashCode compare array contents and the code. getDataPaneElements adds the point count, the
 * interpolation name and the integral of the built spectrum, showing "?" when that integral does
 * not converge.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.data.calculus.NonConvergentIntegralException;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.janis.data.datapane.DataPaneValue;
import org.brametro.janis.format.endf.data.ENDF_InterpolatorChooser;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.DoubleValue;
import org.brametro.tools.ArraysToolbox;

/**
 * Represents a simple spectrum defined by an X,Y array
 */
public class XYSpectrumParameters extends SpectrumParameters<XYSpectrum> {

    public static final long serialVersionUID = 5350643909130537284L;

    /** Value of X axis */
    private final double[] xs;
    /** Value of Y axis */
    private final double[] ys;

    /** Type of interpolation to use on spectrum, coming from ENDF (INT) */
    private final int endfInterpolationINTcode;

    /**
     * Constructor
     *
     * @param xs
     * @param ys
     * @param endfInterpolationINTcode
     * @throws BadSpectrumException
     */
    public XYSpectrumParameters(double[] xs, double[] ys, int endfInterpolationINTcode)
            throws BadSpectrumException {
        // The length check runs before the sort check, so mismatched arrays raise
        // IllegalArgumentException, not BadSpectrumException.
        if (xs.length != ys.length) {
            throw new IllegalArgumentException("xs.length != ys.length");
        }
        if (!ArraysToolbox.isSorted(xs)) {
            throw new BadSpectrumException("X are not sorted", 6);
        }
        // The caller's arrays are kept by reference, so later changes to them also change what
        // getXs, getYs, equals and hashCode see.
        this.xs = xs;
        this.ys = ys;
        this.endfInterpolationINTcode = endfInterpolationINTcode;
    }

    @Override
    public SpectrumType getType() {
        return SpectrumType.XY;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XYSpectrumParameters)) {
            return false;
        }
        XYSpectrumParameters other = (XYSpectrumParameters) o;
        // Arrays.equals compares element by element, so two instances built from distinct arrays
        // with equal contents are equal, matching the content-based hashCode.
        return Arrays.equals(xs, other.xs)
               && Arrays.equals(ys, other.ys)
               && endfInterpolationINTcode == other.endfInterpolationINTcode;
    }

    @Override
    public int hashCode() {
        // Sums the xs hash, 97 times the ys hash and 103 times the code; int overflow wraps, which
        // Java defines, so no exception can occur.
        return Arrays.hashCode(xs) + 97 * Arrays.hashCode(ys) + 103 * endfInterpolationINTcode;
    }

    /**
     * @return the X array
     */
    public double[] getXs() {
        // Returns the internal array itself, so writes by the caller alter this object.
        return this.xs;
    }

    /**
     * @return the Y array
     */
    public double[] getYs() {
        return this.ys;
    }

    /**
     * @return the interpolation type used by the spectrum, coming from ENDF (INT)
     */
    public int getEndfInterpolationINTcode() {
        return this.endfInterpolationINTcode;
    }

    /**
     * @return the range of definition of the spectrum
     */
    public DoubleRange getDefinitionRange() {
        // Needs at least one point: an empty xs throws ArrayIndexOutOfBoundsException. For xs =
        // {1, 2, 5} the range is [1, 5].
        return new DoubleRange(xs[0], xs[xs.length - 1]);
    }

    @Override
    public String getTypeLabel() {
        return "XY";
    }

    @Override
    public String buildName() {
        return "XY spectrum";
    }

    @Override
    public XYSpectrum buildSpectrumFunction(DoubleRange definitionRange) {
        // The definitionRange argument is ignored, so the result is the same as the no-argument
        // overload.
        return new XYSpectrum(this);
    }

    /**
     * @return The interpolated function which represents the required spectrum.
     */
    public XYSpectrum buildSpectrumFunction() {
        return new XYSpectrum(this);
    }

    @Override
    public List<DataPaneElement> getDataPaneElements() {
        // Copies the parent's list so the rows added below do not modify it.
        List<DataPaneElement> result = new ArrayList<DataPaneElement>(super.getDataPaneElements());
        result.add(new DataPaneText("# points", Integer.toString(this.xs.length)));
        result.add(new DataPaneText("Interpolation",
                                    ENDF_InterpolatorChooser.choose(this.endfInterpolationINTcode).toString()));
        try {
            XYSpectrum spc = buildSpectrumFunction();
            // Integrates over the spectrum's own X range with tolerance 1e-6, rebuilding the
            // spectrum on each call.
            double integral = spc.getIntegral(spc.getXRange(false), 1e-6);
            result.add(new DataPaneValue("Integral", new DoubleValue(integral)));
        } catch (NonConvergentIntegralException e) {
            // Catching non-convergence keeps the rest of the pane intact, showing only this entry
            // as unknown.
            result.add(new DataPaneText("Integral", "?"));
        }
        return result;
    }
}
