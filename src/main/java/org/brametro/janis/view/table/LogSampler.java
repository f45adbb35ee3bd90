/*
 * Produces sorted X sample values for a strictly positive range, with a fixed density per power of
 * ten. Two layouts exist: when logEquidistant is set, points sit at 10^(i/nbPerDecade); otherwise
 * each decade 10^d..10^(d+1) is cut into nbPerDecade equal linear steps. estimateNumberOfSamples
 * repeats the counting arithmetic of getSamples on a unit-bearing range without building any
 * array, so the two must be changed together. In both layouts a range bound that falls off the
 * grid is added as an extra sample, and going over LIMIT raises a TooManySamplesException.
 */
package org.brametro.janis.view.table;

import org.brametro.math.DoubleRange;
import org.brametro.math.JMath;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

public class LogSampler implements Sampler {

  // -----------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  public static final long serialVersionUID = 5350643909130537284L;

  // -----------------------------------------------------------------------------------------------
  // INSTANCE DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  private final int nbPerDecade;
  private final boolean logEquidistant;

  // -----------------------------------------------------------------------------------------------
  // CONSTRUCTORS
  // -----------------------------------------------------------------------------------------------

  /**
   * Log constructor.<br>
   * <code>nbPerDecade</code>: the number of values per decade.<br>
   * <code>logEquidistant</code> specifies how the values are computed:<br>
   * - true: linearly equidistant, in log space,<br>
   * - false: harmonically equidistant,
   */
  public LogSampler(int nbPerDecade, boolean logEquidistant) {
    super();
    // Zero or negative counts are refused because nbPerDecade is a divisor in both layouts: 1.0 /
    // nbPerDecade gives the log step and 10.0 / nbPerDecade gives the harmonic multiplier.
    if (nbPerDecade > 0) {
      this.nbPerDecade = nbPerDecade;
    } else {
      throw new IllegalArgumentException("nbPerDecade must be strictly positive");
    }
    this.logEquidistant = logEquidistant;
  }

  public LogSampler(LogSampler lg) {
    // Copies both settings through the main constructor, so the copy passes the same positivity
    // check.
    this(lg.nbPerDecade, lg.logEquidistant);
  }

  // -----------------------------------------------------------------------------------------------
  // ACCESS
  // -----------------------------------------------------------------------------------------------

  @Override
  public Type getType() {
    return Type.LOG;
  }

  /**
   * Return false if the X values must be strictly positive.
   * 
   * @see #getSamples(DoubleRange, Unit)
   */
  public boolean allowNegatives() {
    // Always false, since every sample path takes Math.log10 of the bounds, which needs values
    // above zero.
    return false;
  }

  @Override
  public Sampler newInstance() {
    // Returns a fresh sampler with equal settings rather than this object.
    return new LogSampler(this);
  }

  @Override
  public int estimateNumberOfSamples(ValueRange range) throws TooManySamplesException {
    // Same preconditions as getSamples: an empty range or a minimum at or below zero is rejected
    // before any logarithm is taken.
    if (range.isEmpty()) {
      throw new IllegalArgumentException("range is empty");
    }
    if (range.getMin().getSign() <= 0) {
      throw new IllegalArgumentException("range must be strictly positive");
    }

    // Both bounds are read in the unit of the minimum, so the decade arithmetic below runs on
    // numbers in one unit.
    Unit unit = range.getMin().getUnit();
    double min = range.getMin().doubleValue(unit);
    double max = range.getMax().doubleValue(unit);
    // A single-point range counts as one sample; getSamples also returns just that value, either
    // as a grid point or as the added minimum.
    if (min == max) {
      return 1;
    } else {
      double logMin = Math.log10(min);
      double logMax = Math.log10(max);
      int nbSamples;
      double ticMin, ticMax;
      if (logEquidistant) {
        // Grid indices i keep logStep * i inside [logMin, logMax]; for nbPerDecade = 2 and range
        // 2..50, logMin ≈ 0.301 and logMax ≈ 1.699 give iMin = 1 and iMax = 3, that is 3.16, 10
        // and 31.6.
        double logStep = 1.0 / nbPerDecade;
        int iMin = (int) Math.ceil(logMin / logStep);
        int iMax = (int) Math.floor(logMax / logStep);
        if (iMax >= iMin) {
          nbSamples = iMax - iMin + 1;
          ticMin = JMath.pow10(logStep * iMin);
          ticMax = JMath.pow10(logStep * iMax);
        } else {
          // No grid point lies inside the range: these sentinels make both bound checks below
          // succeed, so only min and max are counted; for nbPerDecade = 1 and range 2..5 the
          // result is 2.
          ticMin = Double.MAX_VALUE;
          ticMax = -Double.MAX_VALUE;
          nbSamples = 0;
        }
      } else {
        // HARMONIC EQUIDISTANT
        int firstDecade = (int) Math.floor(logMin);
        int lastDecade = (int) Math.floor(logMax);
        // Tics in decade d are 10^d * i * multiplier; with nbPerDecade = 5 the multiplier is 2, so
        // a full decade holds 2, 4, 6, 8 and 10 times 10^d, the last one being the start of the
        // next decade.
        double multiplier = 10.0 / nbPerDecade;
        if (lastDecade == firstDecade) {
          // min & max are in the same decade
          int decade = firstDecade;
          double step = JMath.pow10(decade) * multiplier;
          // from and to are the first and last tic indices inside [min, max]; when no tic falls
          // inside, to equals from - 1 and the count is zero, leaving only the bounds.
          int from = (int) Math.ceil(min / step);
          int to = (int) Math.floor(max / step);
          ticMin = step * from;
          ticMax = step * to;
          nbSamples = to - from + 1;
        } else {
          // min & max are not in the same decade
          double stepFirstDecade = JMath.pow10(firstDecade) * multiplier;
          double stepLastDecade = JMath.pow10(lastDecade) * multiplier;
          int from = (int) Math.ceil(min / stepFirstDecade);
          int to = (int) Math.floor(max / stepLastDecade);
          // Later decades must start above 10^d, which the previous decade already ended on: for
          // nbPerDecade = 5 index 1 gives 2 * 10^d and is kept, for nbPerDecade = 10 index 1 gives
          // exactly 10^d and is bumped to 2.
          int fromFullDecade = (int) Math.ceil(nbPerDecade / 10.0);
          if (multiplier * fromFullDecade <= 1.0) {
            fromFullDecade++;
          }
          // Number of tics in each decade lying strictly between the first and the last decade.
          int nbPerFullDecade = nbPerDecade - fromFullDecade + 1;
          ticMin = from == 0 ? JMath.pow10(firstDecade) : stepFirstDecade * from;
          ticMax = to == 0 ? JMath.pow10(lastDecade) : stepLastDecade * to;
          // First-decade tics, plus last-decade tics, plus full decades in between; for
          // nbPerDecade = 5 and range 3..250 this is 4 (4 to 10) + 1 (200) + 5 (20 to 100) = 10.
          nbSamples =
              (nbPerDecade - from + 1) + (to - fromFullDecade + 1)
                  + ((lastDecade - firstDecade) > 1 ? nbPerFullDecade
                      * (lastDecade - firstDecade - 1) : 0);
        }
      }
      // A bound lying off the grid is counted as an extra sample; the min < max test keeps a
      // single-point range from counting its value twice.
      if (min < ticMin) {
        nbSamples++;
      }
      if (ticMax < max && min < max) {
        nbSamples++;
      }

      // The cap applies to the final count, added bounds included.
      if (nbSamples > LIMIT) {
        throw new TooManySamplesException(LIMIT);
      } else {
        return nbSamples;
      }
    }
  }

  public double[] getSamples(DoubleRange range, Unit unit) throws TooManySamplesException {
    if (range.isEmpty()) {
      throw new IllegalArgumentException("range is empty");
    }
    if (range.getMin() <= 0.0) {
      throw new IllegalArgumentException("range must be strictly positive");
    }

    // Only the layout flag picks the algorithm; both helpers receive the bare numeric bounds.
    if (logEquidistant) {
      return getSamplesLogEquidistant(range.getMin(), range.getMax());
    } else {
      // HARMONIC EQUIDISTANT
      return getSamplesLinEquidistant(range.getMin(), range.getMax());
    }
  }

  private double[] getSamplesLogEquidistant(double min, double max) throws TooManySamplesException {
    double logMin = Math.log10(min);
    double logMax = Math.log10(max);

    double logStep = 1.0 / nbPerDecade;
    int iMin = (int) Math.ceil(logMin / logStep);
    int iMax = (int) Math.floor(logMax / logStep);
    // Checked before allocation so an oversized grid fails without building the array; the bounds
    // are not yet included in this count.
    int nbSamples = iMax - iMin + 1;
    if (nbSamples > LIMIT) {
      throw new TooManySamplesException(LIMIT, nbSamples);
    }
    // Bounds are added only when they are not grid points themselves; with nbPerDecade = 2 and
    // range 2..50 both are added, giving 2, 3.16, 10, 31.6 and 50.
    boolean addMin = logMin < (logStep * iMin);
    boolean addMax = (logStep * iMax) < logMax && min < max;
    double[] result = new double[nbSamples + (addMin ? 1 : 0) + (addMax ? 1 : 0)];
    int iResult = 0;
    if (addMin) {
      result[iResult++] = min;
    }
    // Each point is recomputed from its index rather than by repeated multiplication, so rounding
    // does not build up along the grid.
    for (int i = iMin; i <= iMax; i++) {
      result[iResult++] = JMath.pow10(i * logStep);
    }
    if (addMax) {
      result[iResult++] = max;
    }
    return result;
  }

  private double[] getSamplesLinEquidistant(double min, double max) throws TooManySamplesException {
    double logMin = Math.log10(min);
    double logMax = Math.log10(max);

    // HARMONIC EQUIDISTANT
    int firstDecade = (int) Math.floor(logMin);
    int lastDecade = (int) Math.floor(logMax);
    double multiplier = 10.0 / nbPerDecade;
    double ticMin, ticMax;
    int nbSamples;
    // This count mirrors estimateNumberOfSamples and must match the filling loop below, which
    // writes exactly nbSamples tics into the array sized from it.
    if (lastDecade == firstDecade) {
      // min & max are in the same decade
      int decade = firstDecade;
      double step = JMath.pow10(decade) * multiplier;
      int from = (int) Math.ceil(min / step);
      int to = (int) Math.floor(max / step);
      ticMin = step * from;
      ticMax = step * to;
      nbSamples = to - from + 1;
    } else {
      // min & max are not in the same decade
      double stepFirstDecade = JMath.pow10(firstDecade) * multiplier;
      double stepLastDecade = JMath.pow10(lastDecade) * multiplier;
      int from = (int) Math.ceil(min / stepFirstDecade);
      int to = (int) Math.floor(max / stepLastDecade);
      int fromFullDecade = (int) Math.ceil(nbPerDecade / 10.0);
      if (multiplier * fromFullDecade <= 1.0) {
        fromFullDecade++;
      }
      int nbPerFullDecade = nbPerDecade - fromFullDecade + 1;
      ticMin = from == 0 ? JMath.pow10(firstDecade) : stepFirstDecade * from;
      ticMax = to == 0 ? JMath.pow10(lastDecade) : stepLastDecade * to;
      nbSamples =
          (nbPerDecade - from + 1) + (to - fromFullDecade + 1)
              + ((lastDecade - firstDecade) > 1 ? nbPerFullDecade * (lastDecade - firstDecade - 1)
                  : 0);
    }

    if (nbSamples > LIMIT) {
      throw new TooManySamplesException(LIMIT, nbSamples);
    }

    // For range 3..250 with nbPerDecade = 5, ticMin is 4 and ticMax is 200, so both 3 and 250 are
    // added and the result holds 12 values.
    boolean addMin = min < ticMin;
    boolean addMax = (ticMax < max && min < max);
    double[] result = new double[nbSamples + (addMin ? 1 : 0) + (addMax ? 1 : 0)];
    int iResult = 0;
    if (addMin) {
      result[iResult++] = min;
    }
    // Decades are walked in increasing order, so the output is sorted without a final sort.
    for (int decade = firstDecade; decade <= lastDecade; decade++) {
      int from, to;
      if (decade == firstDecade) {
        // The first decade starts at the first tic not below min, the same index used for the
        // count.
        from = (int) Math.ceil(min / (JMath.pow10(firstDecade) * multiplier));
      } else {
        // Other decades skip the index whose tic equals 10^decade, already written as the previous
        // decade's last tic.
        from = (int) Math.ceil(nbPerDecade / 10.0);
        if (multiplier * from <= 1.0) {
          from++;
        }
      }
      if (decade == lastDecade) {
        to = (int) Math.floor(max / (JMath.pow10(lastDecade) * multiplier));
      } else {
        // Non-final decades run up to nbPerDecade, whose tic is 10^(decade+1).
        to = nbPerDecade;
      }
      for (int i = from; i <= to; i++) {
        double tic = JMath.pow10(decade) * i * multiplier;
        result[iResult++] = tic;
      }
    }
    if (addMax) {
      result[iResult++] = max;
    }

    return result;
  }

  public int getNbPerDecade() {
    return nbPerDecade;
  }

  public boolean isLogEquidistant() {
    return logEquidistant;
  }

  // -----------------------------------------------------------------------------------------------
  // OBJECT
  // -----------------------------------------------------------------------------------------------

  public String toString() {
    return new StringBuilder("Log[").append(nbPerDecade).append(",equi=").append(logEquidistant)
        .append(']').toString();
  }

}
