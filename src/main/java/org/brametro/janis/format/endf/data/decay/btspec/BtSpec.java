/*
 * Computes beta-particle energy spectra for decay lines. getBetaLines turns the lines of a
 * discrete decay spectrum into BetaLine records, canCompute checks them, and the public compute
 * methods derive a per-line shape, an intensity-weighted spectrum, the integrals above each
 * energy, or a mean energy. Each compute method first derives nz, r0 and v0 from STYP, Z and A,
 * then maps energies to a reduced scale W = E/511.0E+03 + 1 - v0 and samples the integrand through
 * eval, which calls shape and, through it, gmma, logam, hypg and sval. Integrals over a line use a
 * 10-point Gaussian rule built from variab and gauss.
 */
package org.brametro.janis.format.endf.data.decay.btspec;

import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.floor;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.brametro.janis.format.endf.data.decay.DecayDiscreteSpectrum;
import org.brametro.janis.format.endf.data.decay.DecayLine;
import org.brametro.math.JMath;

/**
 * Methods for computing a beta line spectrum shape using the BTSPEC model
 */
public class BtSpec {

    private static final Logger logger = Logger.getLogger(BtSpec.class);
    public static final String COPYRIGHT = "Based on nuclear code BTSPEC written by J.Doe,\n"
            + "Example Power Authority (EPA) Sample Energy Demo Utilities plc Demo Utilities Limited Demo Region";

    /**
     * Multiplied by nz to form y0 in eval and the x term in sval; shape uses the same value
     * written inline as a literal.
     */
    private static final double ALPHA = 0.0072971395213076475;

    /**
     * Mutable pair of doubles returned by hypg, sval and logam, read field by field by shape; for
     * sval the pair is a modulus times the cosine and sine of a phase.
     */
    public static class Complex {
        double real, imaginary;

        Complex(double real, double imaginary) {
            this.real = real;
            this.imaginary = imaginary;
        }
    }

    /**
     * Formatter for debug logs only; the Locale.US symbols keep a dot as the decimal separator
     * whatever the default locale is.
     */
    private static DecimalFormat dfDebug =
            new DecimalFormat("#.000000000E0", new DecimalFormatSymbols(Locale.US));

    /**
     * Extract a list of beta lines from a decay radiation spectrum
     * <p>
     * This uses data contained in the ER, RI, RIS and TYPE columns.
     * The positron intensity (RIS) is only read when the decay radiation type is 2;
     * in that case, lines with an energy of at most 1.022 MeV are skipped.
     */
    public static BetaLines getBetaLines(DecayDiscreteSpectrum discreteSpectrum) {
        int styp = discreteSpectrum.getDecayRadiationType();
        DecayLine[] decayLines = discreteSpectrum.getDecayLines();
        List<BetaLine> betaLines = new ArrayList<>();
        for (int i = 0; i < decayLines.length; i++) {
            double lineEnergy = decayLines[i].getER().doubleValue();
            double lineIntensity = decayLines[i].getRI().doubleValue();
            // For any STYP other than 2 the positron intensity is NaN, so later tests such as > 0
            // on it are false.
            double positronIntensity = discreteSpectrum.getDecayRadiationType() == 2 ? decayLines[i].getRIS().doubleValue() : Double.NaN;
            int typeOfTransition = decayLines[i].getTYPE();
            // 1.022E6 equals 2 × 511.0E+03, the amount computeLineSpectrumShape subtracts from a
            // positron line, so a kept STYP 2 line keeps a positive remainder; a 1.5E6 line is
            // kept and a 1.0E6 line is dropped.
            if (styp == 2 && (lineEnergy <= 1.022E6)) {
                continue;
            }
            betaLines.add(new BetaLine(lineEnergy, lineIntensity, positronIntensity, typeOfTransition));
        }
        BetaLine[] arr = betaLines.toArray(new BetaLine[0]);
        return new BetaLines(styp, arr);
    }

    /**
     * Return true if the beta line spectrum is able to be calculated by this algorithm.
     * <p>
     * This determines if all the requirements for the calculation are met:
     * - the transition type of every line is between 0 and 9
     * - the intensity of every line is > 0
     * - for STYP 2, at least one line has a positron intensity > 0
     */
    public static boolean canCompute(DecayDiscreteSpectrum discreteSpectrum) {
        return canComputeImpl(getBetaLines(discreteSpectrum));
    }

    /**
     * A line passes only if its transition type is 0..9, which after the division by 2 keeps
     * shape's factorial table in range, and its intensity is positive. An empty list passes for
     * STYP 1 but fails for STYP 2, and any other STYP fails.
     */
    private static boolean canComputeImpl(BetaLines betaLines) {
        int styp = betaLines.getSTYP();
        BetaLine[] lines = betaLines.getLines();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].getTypeOfTransition() < 0) {
                return false;
            }
            if (lines[i].getTypeOfTransition() > 9) {
                return false;
            }
            if (lines[i].getLineIntensity() <= 0) {
                return false;
            }
        }
        switch (styp) {
            case 1:
                return true;
            case 2:
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].getPositronIntensity() > 0) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }


    /**
     * Compute the spectrum shape for the beta line, for just one energy value grid value
     */
    public static double computeLineSpectrumShape (BetaLine betaLine, int styp, int z, int a, double grid) {
        // Wraps the value in a one-element grid, so a value at or above the line's end point
        // yields 0.
        return computeLineSpectrumShape(betaLine, styp, z, a, new double[]{grid})[0];
    }



    /**
     *
     * Compute the spectrum shape for the beta line.
     */
    public static double[] computeLineSpectrumShape(BetaLine betaLine, int styp, int z, int a, double[] grid) {
        double eb, ei;
        int ifbd, nz;
        eb = betaLine.getLineEnergy();
        ei = betaLine.getLineIntensity();
        // Integer division maps transition types 0..9 to 0..4, and shape sums ifbd + 1 terms.
        ifbd = betaLine.getTypeOfTransition() / 2;
        // For STYP 2 the positron intensity replaces the line intensity, and the energy drops by 2
        // × 511.0E+03 only when that intensity is positive.
        if (styp == 2) {
            if (betaLine.getPositronIntensity() > 0) {
                eb -= 2.0 * 511.0E+03;
            }
            ei = betaLine.getPositronIntensity();
        }
        double emax = eb;
        // nz is positive for STYP 1 and negative for STYP 2; for Z = 26 it is 27 and -25
        // respectively.
        switch (styp) {
            case 1: // Beta-
                nz = z + 1;
                break;
            case 2: // Beta+
                nz = -(z - 1);
                break;
            default:
                throw new IllegalArgumentException("Unexpected STYP : " + styp);
        }
        // r0 grows as A^(1/3); v0 is proportional to nz·|nz|^(1/3), so it keeps nz's sign and
        // shifts every reduced energy below.
        double r0 = 0.0036485697606538237 * pow(a, 0.3333333333333333);
        double v0 = 6.01705170685759e-05 * nz * pow(abs(nz), 0.3333333333333333);
        logger.debug("nz=" + nz);
        logger.debug("emax=" + dfDebug.format(emax));
        logger.debug("r0=" + dfDebug.format(r0));
        logger.debug("v0=" + dfDebug.format(v0));
        /*
          CALCULATING SPECTRUM
         */
        int ngrid = grid.length;
        double[] f1 = new double[grid.length];
        double w1, w2;
        double[] w;
        double[] funct; // eval
        double[] betaLinesAbund  = new double[ngrid];
        double intensityIntegrated;
        // Reduced end point: with v0 = 0, a 511 keV line gives w0 = 2, and zero energy maps to 1 -
        // v0.
        double w0 = eb / 511.0E+03 + 1.0 - v0;
        /*
          Calculate the shape for each point
         */
        for (int j = 0; j < ngrid; j++) {
            double w_1 = grid[j] / 511.0E+03 + 1.0 - v0;
            // The loop stops at the first grid value at or above the end point, so the grid must
            // be ascending; every later entry keeps its initial 0. The stored values are raw eval
            // integrand values, not normalised.
            if (w_1 >= w0) break;
            double abund = eval(1, new double[]{w_1}, ifbd, styp, r0, w0, v0, nz)[0];
            betaLinesAbund[j] = abund;
        }
        /*
          "Integrated Intensity by 10-point Gaussian Method on Unsubtracted values Abundance Fixed".
         */
        w1 = 0.5 * (w0 + 1.0 - v0);
        w2 = w0 - 1.0 + v0;
        w = variab(w1, w2);
        funct = eval(10, w, ifbd, styp, r0, w0, v0, nz);
        for (int j = 0; j < 10; j++) {
            // w + v0 equals E/511.0E+03 + 1, so this weights the integrand by total energy on the
            // reduced scale.
            funct[j] = funct[j] * (w[j] + v0);
        }
        intensityIntegrated = gauss(funct);
        double a2 = 0.0;
        double b2 = 0.0;
        /*
          "Integrated Intensity by 10-Point + Trapezium method, Abundance flexible".
         */
        intensityIntegrated = 0;
        for (int i = 0; i < ngrid - 1; i++) {
            if (f1[i + 1] > 0) {
                intensityIntegrated = intensityIntegrated + 0.5 * (f1[i] + f1[i + 1]);
            }
        }
        /*
          "Normalised Shape"
         */
        for (int i = 0; i < ngrid; i++) {
            f1[i] = ei * f1[i] / intensityIntegrated;
            a2 = a2 + f1[i];
        }
        logger.debug(" Integrated Intensity   = " + intensityIntegrated);
        logger.debug(" Summed Intensity       = " + a2);
        for (int i = 0; i < ngrid - 1; i++) {
            if (f1[i + 1] > 0) {
                b2 = b2 + 0.5 * (f1[i] + f1[i + 1]);
            }
        }
        logger.debug(" Norm Intgrtd Intensity = " + b2);
        return betaLinesAbund;
    }

    /**
     * Compute the mean energy per disintegration.
     * <p>
     * The mean energy per disintegration is given
     * by summing the mean energies for each line,
     * weighted by the line intensity.
     */

    public static double computeMeanEnergyPerDisintegration(BetaLines betaLines, int styp, int z, int a) {
        logger.debug("computeMeanEnergyPerDisintegration(STYP=" + styp + " Z=" + z + " A=" + a + ")");
        if (!canComputeImpl(betaLines)) {
            throw new IllegalArgumentException("Cannot compute");
        }
        int nb = betaLines.getLinesCount();
        double[] betaEnergy = betaLines.getBetaEnergies();
        double[] intensity = betaLines.getBetaIntensities();
        int[] betaType = new int[nb];
        for (int i = 0; i < nb; i++) {
            // Same integer division as in computeLineSpectrumShape, mapping types 0..9 to shape
            // orders 0..4.
            betaType[i] = betaLines.getLines()[i].getTypeOfTransition() / 2;
        }
        int nz;
        switch (styp) {
            case 1: // Beta- case
                nz = z + 1;
                break;
            case 2: // Beta+ case
                nz = -(z - 1);
                break;
            default:
                throw new IllegalArgumentException("Unexpected STYP : " + styp);
        }
        double r0 = 0.0036485697606538237 * pow(a, 0.3333333333333333);
        double v0 = 6.01705170685759e-05 * nz * pow(abs(nz), 0.3333333333333333);
        double intensitiesSum = 0;
        double etot = 0;
        double[] emean = new double[nb];
        double w0, w1, w2;
        double[] w;
        double[] funct;
        double vint;
        double abund;
        for (int i = 0; i < nb; i++) {
            // Because && binds tighter than ||, every STYP 1 line is used, while a STYP 2 line is
            // used only when its intensity is positive.
            if ((styp == 1) || (styp == 2) && (!(intensity[i] <= 0.0))) {
                intensitiesSum = intensitiesSum + intensity[i];
                w0 = betaEnergy[i] / 511.0E+03 + 1.0 - v0;
                w1 = 0.5 * (w0 + 1.0 - v0);
                w2 = w0 - 1.0 + v0;
                w = variab(w1, w2);
                funct = eval(10, w, betaType[i], styp, r0, w0, v0, nz);
                // gauss returns a weighted mean over the interval, so abund and vint are the means
                // of f and of f·(w + v0) on the same nodes.
                abund = gauss(funct);
                for (int j = 0; j < 10; j++) {
                    funct[j] = funct[j] * (w[j] + v0);
                }
                vint = gauss(funct);
                // vint / abund is the mean of w + v0, the mean total energy in units of 511.0E+03;
                // subtracting 1 and scaling gives the mean kinetic energy in eV, e.g. a ratio of
                // 1.4 gives 0.4 × 511.0E+03 = 204.4E+03.
                emean[i] = 511.0E+03 * (vint / abund - 1.0);
                etot = etot + emean[i] * intensity[i];
            }
        }
        // Intensity-weighted average over the lines used; with none used, this is 0 / 0 and the
        // result is NaN.
        etot = etot / intensitiesSum;
        return etot;
    }


    /**
     * Compute a beta spectrum
     *
     * @param eGrid      The energy grid for the calculation
     * @return A beta spectrum normalized by the sum of the line intensities
     */
    public static double[] computeIntensitySpectrum(BetaLines betaLines, int z, int a, double[] eGrid) {
        int styp = betaLines.getSTYP();
        logger.debug("computeIntensitySpectrum(STYP=" + styp + " Z=" + z + " A=" + a + ")");
        if (!canComputeImpl(betaLines)) {
            throw new IllegalArgumentException("Cannot compute");
        }
        int nb = betaLines.getLinesCount();
        double[] betaEnergy = betaLines.getBetaEnergies();
        double[] intensity = betaLines.getBetaIntensities();
        int[] betaType = new int[nb];
        for (int i = 0; i < nb; i++) {
            betaType[i] = betaLines.getLines()[i].getTypeOfTransition() / 2;
        }
        int nz;
        switch (styp) {
            case 1: // Beta- case
                nz = z + 1;
                break;
            case 2: // Beta+ case
                nz = -(z - 1);
                break;
            default:
                throw new IllegalArgumentException("Unexpected STYP : " + styp);
        }
        double r0 = 0.0036485697606538237 * pow(a, 0.3333333333333333);
        double v0 = 6.01705170685759e-05 * nz * pow(abs(nz), 0.3333333333333333);
        double w0, w1, w2;
        double[] w;
        double[] funct;
        double vint;
        int ngrid = eGrid.length;
        double intensitiesSum = 0;
        double abund;
        double[] intensitySpectrum = new double[ngrid];
        for (int i = 0; i < nb; i++) {
            // The divisor collects every line's intensity, including a STYP 2 line that the
            // condition below skips.
            intensitiesSum = intensitiesSum + intensity[i];
            if ((styp == 1) || (styp == 2) && (!(intensity[i] <= 0.0))) {
                w0 = betaEnergy[i] / 511.0E+03 + 1.0 - v0;
                w1 = 0.5 * (1.0 - v0 + w0);
                w2 = w0 - (1.0 - v0);
                w = variab(w1, w2);
                funct = eval(10, w, betaType[i], styp, r0, w0, v0, nz);
                vint = gauss(funct);
                // Since dE = 511.0E+03 dw and the reduced interval length is betaEnergy/511.0E+03,
                // the quadrature mean vint times betaEnergy is the line's integral over energy in
                // eV.
                double lineSpectrumIntegral = vint * betaEnergy[i];
                for (int j = 0; j < ngrid; j++) {
                    double w_1 = eGrid[j] / 511.0E+03 + 1.0 - v0;
                    if (w_1 < w0) {
                        abund = eval(1, new double[] {w_1}, betaType[i], styp, r0, w0, v0, nz)[0];
                        // Dividing by that integral gives each line unit area over energy before
                        // weighting by its intensity; grid points at or above the end point get
                        // nothing from this line.
                        intensitySpectrum[j] = intensitySpectrum[j] + (abund / lineSpectrumIntegral) * intensity[i];
                    }
                }
            }
        }

        // Dividing by the intensity sum makes this a weighted average, so lines of intensity 0.3
        // and 0.1 contribute their unit-area shapes in ratio 3 : 1.
        for (int i = 0; i < ngrid; i++) {
            intensitySpectrum[i] = intensitySpectrum[i] / intensitiesSum;
        }
        double intSpecIntegral = 0.0;
        // Trapezoid integral used only for the debug log; an interval is skipped when its
        // right-hand value is 0, as happens above every end point.
        for (int i = 0; i < ngrid - 1; i++) {
            if (intensitySpectrum[i + 1] > 0) {
                intSpecIntegral = intSpecIntegral + 0.5 * (intensitySpectrum[i] + intensitySpectrum[i + 1]) * (eGrid[i + 1] - eGrid[i]);
            }
        }
        logger.debug(" Input Intensity Sum    = " + intensitiesSum);
        logger.debug(" Spectrum integral      = " + intSpecIntegral);
        return intensitySpectrum;
    }

    /**
     * Compute the intensity integrals of the beta spectrum above the energy.
     *
     * @param eGrid      The energy grid for the calculation
     * @return The intensity integrals above each grid energy, normalized by the sum of the line intensities
     */
    public static double[] computeIntensityIntegrals(BetaLines betaLines, int styp, int z, int a, double[] eGrid) {
        logger.debug("computeIntensityIntegrals(STYP=" + styp + " Z=" + z + " A=" + a + ")");
        if (!canComputeImpl(betaLines)) {
            throw new IllegalArgumentException("Cannot compute");
        }
        int nb = betaLines.getLinesCount();
        double[] betaEnergy = betaLines.getBetaEnergies();
        double[] intensity = betaLines.getBetaIntensities();
        int[] betaType = new int[nb];
        for (int i = 0; i < nb; i++) {
            betaType[i] = betaLines.getLines()[i].getTypeOfTransition() / 2;
        }
        int nz;
        switch (styp) {
            case 1: // Beta- case
                nz = z + 1;
                break;
            case 2: // Beta+ case
                nz = -(z - 1);
                break;
            default:
                throw new IllegalArgumentException("Unexpected STYP : " + styp);
        }
        double r0 = 0.0036485697606538237 * pow(a, 0.3333333333333333);
        double v0 = 6.01705170685759e-05 * nz * pow(abs(nz), 0.3333333333333333);
        double w0, w1, w2;
        double[] w;
        double[] funct;
        double vint;
        int ngrid = eGrid.length;
        double intensitiesSum = 0;
        double[] intensityIntegrals = new double[ngrid];
        for (int i = 0; i < nb; i++) {
            if ((styp == 1) || (styp == 2) && (!(intensity[i] <= 0.0))) {
                intensitiesSum = intensitiesSum + intensity[i];
                w0 = betaEnergy[i] / 511.0E+03 + 1.0 - v0;
                w1 = 0.5 * (1.0 - v0 + w0);
                w2 = w0 - (1.0 - v0);
                w = variab(w1, w2);
                funct = eval(10, w, betaType[i], styp, r0, w0, v0, nz);
                vint = gauss(funct);
                double lineSpectrumIntegral = vint * betaEnergy[i];
                double[] f2 = new double[ngrid];
                for (int j = 0; j < ngrid; j++) {
                    double w_1 = eGrid[j] / 511.0E+03 + 1.0 - v0;
                    // Lines whose end point is at or below this grid energy add nothing to this
                    // entry.
                    if (w_1 < w0) {
                        // Integrate the line shape from this grid energy up to the end point
                        w1 = 0.5 * (w_1 + w0);
                        // The sub-interval runs from w_1 to w0, so its midpoint and length replace
                        // the full-line values; its length in energy is betaEnergy - eGrid[j],
                        // which scales the quadrature mean into an area.
                        w2 = w0 - w_1;
                        w = variab(w1, w2);
                        funct = eval(10, w, betaType[i], styp, r0, w0, v0, nz);
                        vint = gauss(funct);
                        f2[j] = vint * (betaEnergy[i] - eGrid[j]);
                        // At a grid energy of 0 the sub-interval is the whole line, so f2 equals
                        // lineSpectrumIntegral and the line adds its full intensity; the ratio
                        // falls toward 0 as the grid energy nears the end point.
                        intensityIntegrals[j] = intensityIntegrals[j] + (f2[j] / lineSpectrumIntegral) * intensity[i];
                    }
                }
            }
        }

        // Only lines that were used enter intensitiesSum here, so a grid value of 0 gives 1 and
        // the values fall with rising energy.
        for (int i = 0; i < ngrid; i++) {
            intensityIntegrals[i] = intensityIntegrals[i] / intensitiesSum;
        }
        return intensityIntegrals;
    }


    /**
     * Calculate argument values for Gaussian quadrature
     */
    private static double[] variab(double w1, double w2) {
        // Each of the five t values gives a pair of nodes w1 ± t·w2, stored at indices 2i-2 and
        // 2i-1, the pairing gauss relies on. With t at most 0.487 and w2 the full interval length,
        // every node stays inside the interval.
        double[] w = new double[10];
        double[] t = new double[]{0.4869533, 0.4325317, 0.3397048, 0.2166977, 0.07443717};
        int j;
        double w3;
        for (int i = 1; i <= 5; i++) {
            j = (2 * i - 1);
            w3 = t[i - 1] * w2;
            w[(j) - 1] = w1 + w3;
            w[(j + 1) - 1] = w1 - w3;
        }
        return w;
    }

    /**
     * CALCULATE VALUES OF INTEGRAND AT NPT POINTS
     */
    private static double[] eval(int npt, double[] w, int ifbd, int styp, double r0, double w0, double v0, int nz) {
        // npt must equal w.length; the result always has 10 slots, so for npt = 1 only index 0 is
        // filled.
        if (w.length != npt) {
            throw new IllegalArgumentException("w array must be of length " + npt + " (was " + w.length + ")");
        }
        double[] funct = new double[10];
        double p, y0, sn;
        for (int i = 1; i <= npt; i++) {
            // Above 1, p is sqrt((w - 1)(w + 1)), so w = 2 gives p = sqrt(3) and y0 =
            // ALPHA·nz·2/sqrt(3). At or below 1, p is set to 1 and shape computes its own y0, so
            // the NaN is never read.
            if (w[i - 1] > 1.0) {
                double x = w[i - 1] - 1.0;
                p = sqrt(x * (x + 2.0));
                y0 = ALPHA * nz * w[i - 1] / p;
            } else {
                p = 1.0;
                y0 = Double.NaN; // Unused
            }
            sn = shape(ifbd, p, w[i - 1], y0, r0, v0, w0, styp, nz);
            // The integrand is the shape factor times (w0 - w)² · w / p, which is 0 at the end
            // point w = w0.
            funct[i - 1] = sn * (w0 - w[i - 1]) * (w0 - w[i - 1]) * w[i - 1] / p;
        }
        return funct;
    }


    /**
     * SUBROUTINE TO SET UP THE ENERGY SCALE FOR CALCULATIONS
     */
    @Deprecated
    private static double scale(double emax, int ngrid) {
        int m = (int) JMath.log10(emax) - 1;
        int max = (int) (emax / (5.0 * JMath.pow10(m))) + 1;
        double egrid = 5.0 * JMath.pow10(m) * max / 100000000.0;
        return egrid * 100 / (double) (ngrid);
    }

    /**
     * GAUSSIAN QUADRATURE ROUTINE
     */
    private static double gauss(double[] f) {
        // Exactly 10 values are needed because the weights pair up with the node layout that
        // variab produces.
        if (f.length != 10) {
            throw new IllegalArgumentException("f array must be of length 10 (was " + f.length + ")");
        }
        // The five weights sum to about 0.5, and each applies to two values, so the total weight
        // is about 1 and the result is the mean of f; callers multiply by the interval length
        // where they need an integral.
        final double[] wf = new double[]{0.03333567, 0.07472567, 0.1095432, 0.1346334, 0.1477621};
        double val = 0.0;
        int j;
        for (int i = 1; i <= 5; i++) {
            j = (2 * i - 1);
            val += wf[i - 1] * (f[(j) - 1] + f[(j + 1) - 1]);
        }
        return val;
    }


    /**
     * SHAPE CALCULATION ROUTINE
     *
     * @param n should be ifbd (= type of transition / 2)
     */
    private static double shape(int n, double p, double w, double y0, double r0, double v0, double w0, int styp, int nz) {
        double x = Double.NaN, v, gn, g, h1 = Double.NaN, h2 = Double.NaN, u, s1, s2, q;
        // Holds the factorials 0! through 9!, indexed by the number whose factorial is needed.
        final double[] fctl = new double[]{1.0, 1.0, 2.0, 6.0, 24.0, 120.0, 720.0, 5040.0, 40320.0, 362880.0};
        double pi = 3.141593;
        double sn;
        int k, i, iv;
        double gg, ff;
        sn = 0.0;
        // k = n + 1 terms; with n at most 4, the largest factorial index used below is 2k - 1 = 9,
        // the end of fctl.
        k = n + 1;
        for (i = 1; i <= k; i++) {
            // gn = sqrt(i² - (0.0072971…·nz)²); for i = 1 and nz = 27 this is about sqrt(1 -
            // 0.0388) ≈ 0.980.
            gn = sqrt((i + 0.00729713952130764746 * nz) * (i - 0.00729713952130764746 * nz));
            iv = i;
            v = 2.0 * gn + 1.0;
            // v = 2gn + 1 is at most 11 because gn ≤ i ≤ 5, well under gmma's cutoff of 57.
            g = gmma(v);
            // At or below w = 1 the term is built from closed expressions in r0, y0 and gn,
            // without hypg, logam or sval.
            if (w <= 1.0) {
                y0 = 0.00729713952130764746 * nz;
                x = 1.0 - 4.0 * y0 * r0 / v;
                q = 2.0 * pi * pow(2.0 * r0 * y0, 2.0 * gn) / (g * g * y0);
                ff = x * y0 * y0 / 2.0;
            } else {
                Complex comp1 = hypg(gn, p, y0, r0);
                h1 = comp1.real;
                h2 = comp1.imaginary;
                Complex comp2 = logam(gn, y0);
                u = comp2.real;
                v = comp2.imaginary;
                // exp(2u) is the squared modulus of the complex gamma at gn + i·y0, since logam
                // returns its logarithm with u as the real part.
                q = pow(2.0 * p * r0, 2.0 * gn) / sqrt(p * p + 1) * exp(pi * y0 + 2.0 * u) / (g * g);
                Complex comp3 = sval(gn, iv, p, y0, styp, r0, nz);
                s1 = comp3.real;
                s2 = comp3.imaginary;
                ff = pow(h1 * s2 + h2 * s1, 2) * (w - 1.0);
            }
            // The second half of each term uses the negative index -i, both in sval and in the
            // low-energy expression.
            iv = -i;
            if (w <= 1.0) {
                x = -x * (iv * (gn - iv) + y0 * y0 / 2.0);
                gg = x - 2.0 * r0 * y0 * (gn - iv) / v;
            } else {
                Complex comp1 = sval(gn, iv, p, y0, styp, r0, nz);
                s1 = comp1.real;
                s2 = comp1.imaginary;
                gg = pow(h1 * s1 - h2 * s2, 2) * (w + 1.0);
            }
            ff = q * (ff + gg);
            // Weights term i by (2i - 1)! / (4^(i-1) · ((i-1)!)² · (2k - 2i + 1)!); for k = 1 and
            // i = 1 this is 1 / 1 = 1.
            ff = ff * fctl[(2 * i - 1)] / (pow(4.0, (i - 1)) * JMath.sqr(fctl[i - 1]) * fctl[(2 * k - 2 * (i - 1) - 1)]);
            // Term i also carries (w0 - w + v0)^(2(k - i)) and r0^(-2(i - 1)); for k = 1 both
            // factors are 1, and the single term is summed unchanged.
            ff = ff * pow((w0 - w + v0), (2 * (k - i))) * pow(r0, (-2 * (i - 1)));
            sn = sn + ff;
        }
        return sn;
    }

    /**
     * Confluent hypergeometric function
     */
    private static Complex hypg(double gn, double p, double y0, double r0) {
        // Each new complex term is the previous one times x·(-y0 + i·a)/(b·i), where x = 2·p·r0
        // and a, b are raised by 1 before use, so the first term uses gn + 1 and 2gn + 1.
        double a, b, x, t1, h1, t2, h2, d1, d2;
        a = gn;
        b = 2.0 * gn;
        x = 2.0 * p * r0;
        t1 = 1.0;
        t2 = 0.0;
        h1 = 1.0;
        h2 = 0.0;
        for (int i = 1; i <= 100; i++) {
            a = a + 1.0;
            b = b + 1.0;
            d1 = t1;
            d2 = t2;
            t1 = (d1 * (-y0 * x) - d2 * a * x) / (b * i);
            t2 = (-y0 * x * d2 + a * x * d1) / (b * i);
            h1 = h1 + t1;
            h2 = h2 + t2;
            // Stops once both parts of the latest term fall below 1e-8 of the running sum; after
            // 100 terms the partial sum is returned as it stands.
            if ((abs(t1) < 0.00000001 * abs(h1)) && (abs(t2) <= 0.00000001 * abs(h2))) {
                return new Complex(h1, h2);
            }
        }
        return new Complex(h1, h2);
    }

    /**
     * WAVE FUNCTION MODULI
     */
    private static Complex sval(double gn, int n, double p, double y0, int styp, double r0, int nz) {
        // Forms fr + i·fi from gn, n, y0 and x = ALPHA·nz/p. Its modulus is sqrt(|fr +
        // i·fi|)·sqrt(d), and its phase is half the phase of that number plus the phase of gn +
        // i·y0, minus p·r0; the result is returned in Cartesian form.
        double d = gn * gn + y0 * y0;
        double x = ALPHA * nz / p;
        double fr = (gn * -n + x * y0) / d;
        double fi = (y0 * (n) + gn * x) / d;
        double r = sqrt(sqrt((fr * fr + fi * fi))) * sqrt(d);
        double a = atan2(fi, fr) / 2.0 + atan2(y0, gn) - p * r0;
        return new Complex(r * cos(a), r * sin(a));
    }

    /**
     * GAMMA FUNCTION CALCULATION SINGLE PRECISION
     */
    static double gmma(double xx) {
        // Above 57 the fixed value 1.0E30 is returned instead of a computed one.
        if ((xx - 57.0) > 0) return (1.0E30);
        double x = xx, gx, y, gy, err = 0.000001;
        gx = 1.0;
        // Arguments above 2 are lowered using Γ(x) = (x - 1)Γ(x - 1) until they lie in (1, 2],
        // then a polynomial in y = x - 1 gives Γ(1 + y); gmma(3.5) multiplies 2.5 · 1.5 = 3.75 by
        // about 0.886, giving about 3.323.
        if ((x - 2.0) > 0) {
            x = x - 1.0;
            gx = gx * x;
            while ((x - 2.0) > 0) {
                x = x - 1.0;
                gx = gx * x;
            }
            y = x - 1.0;
            gy = 1.0 + y * (-0.5771017 + y * (0.985854 + y * (-0.8764218 + y * (0.8328212 + y * (-0.5684729 + y * (0.2548205 + y * -0.0514993))))));
            gx = gx * gy;
            return gx;
        }
        if ((x - 1.0) < 0) {
            // At or below err, arguments within err of an integer return gx, still 1.0, without
            // the polynomial; the others take the same upward recurrence as larger values below 1.
            if ((x - err) <= 0) {
                y = floor(x) - x;
                if (!((abs(y) - err) <= 0.0)) {
                    if (!((1.0 - y - err) <= 0.0)) {
                        while ((x - 1.0) <= 0.0) {
                            gx = gx / x;
                            x = x + 1.0;
                        }
                        y = x - 1.0;
                        gy = 1.0 + y * (-0.5771017 + y * (0.985854 + y * (-0.8764218 + y * (0.8328212 + y * (-0.5684729 + y * (0.2548205 + y * -0.0514993))))));
                        gx = gx * gy;
                        return gx;
                    }
                    return gx;
                }
                return gx;
            }
            // Below 1, Γ(x) = Γ(x + 1)/x is applied, dividing gx by x and stepping up until x
            // exceeds 1.
            while ((x - 1.0) <= 0.0) {
                gx = gx / x;
                x = x + 1.0;
            }
            y = x - 1.0;
            gy = 1.0 + y * (-0.5771017 + y * (0.985854 + y * (-0.8764218 + y * (0.8328212 + y * (-0.5684729 + y * (0.2548205 + y * -0.0514993))))));
            gx = gx * gy;
            return gx;
        }
        // Between 1 and 2 the polynomial applies directly and gives 1 at exactly 2; at exactly 1
        // the initial gx = 1 is returned.
        if ((x - 1.0) > 0) {
            y = x - 1.0;
            gy = 1.0 + y * (-0.5771017 + y * (0.985854 + y * (-0.8764218 + y * (0.8328212 + y * (-0.5684729 + y * (0.2548205 + y * -0.0514993))))));
            gx = gx * gy;
            return gx;
        }
        return gx;
    }

    /**
     * Log complex gamma
     */
    static Complex logam(double x, double y) {

        // log Γ is exactly 0 at 1 + 0i, so that case returns at once.
        if ((x == 1.0) && (y == 0.0)) return new Complex(0.0, 0.0);
        double[] h = new double[]{2.269488974, 1.517473649, 1.011523068, 0.5256064690,
                0.2523809524, 0.033333333, 0.083333333};
        double e2 = 1.57079632679, b6, t, t1, t2, t3, t4, t5,
                u, v, e4 = 0.0, e5 = 0.0, b7, b1 = 0.0, b2 = 0.0, e8 = 3.14159265359, x2;
        int ie6, i, j = 2;
        x2 = x;
        // A negative real part is first lifted to 0 or above, summing the log modulus of each x +
        // iy into e4 and its atan angle into e5, plus π when the step count is odd; these are
        // subtracted at the end when the original x2 was negative.
        while (true) {
            if (x < 0.0) {
                ie6 = 0;
                e4 = 0.0;
                e5 = 0.0;
                while (x < 0.0) {
                    e4 = e4 + 0.5 * log(x * x + y * y);
                    e5 = e5 + atan(y / x);
                    ie6++;
                    x = x + 1.0;
                }
                if (!(ie6 % 2 == 0.0)) e5 = e5 + e8;
                continue;
            }
            // b6 is the phase of x + iy, taken as ±π/2 when x is 0; x = 0 with y = 0 returns (0,
            // 0).
            if (!(abs(x) == 0.0)) {
                b6 = atan(y / x);

                t = x * x;
            } else {
                t = 0.0;
                if (!(y < 0.0)) if (!(y > 0.0)) return new Complex(0.0, 0.0);
                else b6 = e2;
                else b6 = -e2;
            }
            b7 = y * y + t;
            t1 = 0.5 * log(b7);
            // Until x exceeds 2, the phase and log modulus of each x + iy are summed into b1 and
            // b2 and x rises by 1, with j = 1 marking the shift; starting from x = 0.98, the loop
            // shifts twice, to 2.98.
            if (!((x - 2.0) <= 0)) {
                break;
            }
            b1 = b1 + b6;
            b2 = b2 + t1;
            x = x + 1.0;
            j = 1;
        }
        // Stirling form at the shifted argument: the real part is (x - 0.5)·log|z| - x - y·arg z +
        // 0.9189385332, that constant being log(2π)/2, with the matching imaginary part beside it.
        t3 = -y * b6 + (t1 * (x - 0.5) - x + 0.9189385332);
        t2 = b6 * (x - 0.5) + y * t1 - y;
        t4 = x;
        t5 = -y;
        t1 = b7;
        // Seven steps fold the h coefficients into the complex pair (t4, t5); t1 holds the squared
        // modulus of the previous pair, starting from |z|².
        for (i = 0; i < 7; i++) {
            t = h[(i)] / t1;
            t4 = t * t4 + x;
            t5 = -(t * t5 + y);
            t1 = t4 * t4 + t5 * t5;
        }
        t3 = t4 - x + t3;
        t2 = -t5 - y + t2;
        // With j = 1, the shift sums b2 and b1 gathered above are removed, using log Γ(z) = log
        // Γ(z + 1) - log z; j = 2 means x was already above 2 and nothing is removed.
        switch (j) {
            case 1:
                t3 = t3 - b2;
                t2 = t2 - b1;
                break;
            case 2:
                break;
            default:
                throw new IllegalStateException("Unexpected value for j : " + j);
        }
        if (x2 >= 0.0) {
            u = t3;
            v = t2;
            return new Complex(u, v);
        } else {
            u = t3 - e4;
            v = t2 - e5;
            return new Complex(u, v);
        }
    }


}
