/*
 * Represents a one-variable polynomial defined only on a closed x range, as used in ENDF data. The
 * coefficients are kept both in their given basis and as canonical power coefficients. Evaluation
 * uses a backward recurrence for the two Legendre bases and Horner's scheme otherwise. Value
 * ranges, integrals and local extrema all work on the canonical coefficients, and extrema come
 * from the static root finder. The interpolated* methods combine two such polynomials given at
 * parameters z1 and z2 to answer queries at an intermediate zValue, following the interpolation
 * type of the INT code.
 */
package org.brametro.janis.format.endf.data;

import java.util.Arrays;

import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.math.DoubleRange;
import org.brametro.math.JMath;
import org.brametro.tools.ArraysToolbox;

public class ENDF_Polynomial extends SingleVarFunction implements ENDF_TabulableFunction {

  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * the coefficients of the polynoomial, sorted by increasing rank c0*x^0 + c1*x + c2*x^2 + ...
   */
  private final double canonicalCoeffs[];

  /**
   * the coefficients of the polynoomial, in specific base
   */
  private final double specificCoeffs[];

  /**
   * basis for specific expression
   */
  private final PolynomialBase specificBase;

  /**
   * Closed x range of definition: getY returns NaN outside it, and integrals, value ranges and
   * extrema searches are clipped to it.
   */
  private final DoubleRange definitionRange;

  /**
   * precision of algorithms that are not computed exactly
   */
  private static final double PRECISION = 1e-6;

  /**
   * cache of extrema
   */
  private double cachedExtrema[] = null;

  public ENDF_Polynomial(Variable variable, ENDF_LIST records, PolynomialBase base, DoubleRange range) {
    // The record's data array is taken as the coefficients in the given base.
    this(variable, records.getData(), base, range);
  }

  /**
   * construct a polynomial from coefficients in specific base
   * 
   * @param specificCoeffs
   * @param base
   */
  public ENDF_Polynomial(Variable variable, double specificCoeffs[], PolynomialBase base,
      DoubleRange range) {
    super(variable);
    definitionRange = range;
    // Copying the caller's array means later writes to that array cannot change this polynomial or
    // make the canonical form stale.
    this.specificCoeffs = new double[specificCoeffs.length];
    System.arraycopy(specificCoeffs, 0, this.specificCoeffs, 0, specificCoeffs.length);
    this.specificBase = base;
    // The canonical form is computed once here; non-Legendre evaluation, integration, extrema and
    // toString all rely on it.
    canonicalCoeffs = base.toCanonicalCoeffs(this.specificCoeffs);
  }

  /**
   * Returns the field itself, not a copy, so callers must treat it as read-only; cachedExtrema was
   * derived from it.
   */
  public double[] getCanonicalCoeffs() {
    return canonicalCoeffs;
  }

  public double[] getSpecificCoeffs() {
    return specificCoeffs;
  }

  public PolynomialBase getSpecificBase() {
    return specificBase;
  }

  @Override
  public boolean isDefined(double xValue) {
    return definitionRange.isInRange(xValue);
  }

  @Override
  public double getY(double xValue) {
    if (!isDefined(xValue)) {
      return Double.NaN;
    }
    double result = 0.0;
    // Bases are compared by identity with their singleton instances; any other base falls through
    // to Horner evaluation of the canonical coefficients.
    if (specificBase == LegendreBase.INSTANCE) {
      // TODO check that
      double b1 = 0.0; // b_{i+1}
      double b2 = 0.0;// b_{i+2}
      // Clenshaw-style backward recurrence with the Legendre three-term coefficients (2i+1)x/(i+1)
      // and -(i+1)/(i+2); b1 and b2 hold the two previous terms, and the final result is b_0,
      // which equals the series value since P_0 = 1.
      for (int i = specificCoeffs.length - 1; i >= 0; i--) {
        result = ((2 * i + 1) * xValue * b1) / (i + 1) - ((i + 1) * b2 / (i + 2)) + specificCoeffs[i];
        b2 = b1;
        b1 = result;
      }
    } else if (specificBase == LegendreBaseNormalized.INSTANCE) {
      // Shifts every coefficient up one rank, scales it by (2i+1)/2 and puts 0.5 at rank 0; e.g.
      // specificCoeffs {a} gives tmp {0.5, 1.5a}, and the recurrence then yields 0.5 + 1.5a*x.
      double tmp[] = new double[specificCoeffs.length + 1];
      tmp[0] = 0.5;
      for (int i = 1; i < tmp.length; i++) {
        tmp[i] = (2 * i + 1) / 2.0 * specificCoeffs[i - 1];
      }

      double b1 = 0.0; // b_{i+1}
      double b2 = 0.0;// b_{i+2}
      for (int i = tmp.length - 1; i >= 0; i--) {
        result = ((2 * i + 1) * xValue * b1) / (i + 1) - ((i + 1) * b2 / (i + 2)) + tmp[i];
        b2 = b1;
        b1 = result;
      }
    } else {
      // Horner's scheme from the highest rank down: {1, 2, 3} at x = 2 gives (3*2+2)*2+1 = 17.
      for (int i = canonicalCoeffs.length - 1; i >= 0; i--) {
        result = result * xValue + canonicalCoeffs[i];
      }
    }
    return result;
  }

  @Override
  public double[] getYs(double xValues[]) {
    double result[] = new double[xValues.length];
    if (specificBase == LegendreBase.INSTANCE) {
      // TODO check that
      for (int iPt = 0; iPt < result.length; iPt++) {
        double b1 = 0.0; // b_{i+1}
        double b2 = 0.0;// b_{i+2}
        for (int i = specificCoeffs.length - 1; i >= 0; i--) {
          result[iPt] =
              ((2 * i + 1) * xValues[iPt] * b1) / (i + 1) - ((i + 1) * b2 / (i + 2)) + specificCoeffs[i];
          b2 = b1;
          b1 = result[iPt];
        }
      }
    } else if (specificBase == LegendreBaseNormalized.INSTANCE) {
      // The rescaled coefficients do not depend on x, so they are built once and shared by all
      // points.
      double tmp[] = new double[specificCoeffs.length + 1];
      tmp[0] = 0.5;
      for (int i = 1; i < tmp.length; i++) {
        tmp[i] = (2 * i + 1) / 2.0 * specificCoeffs[i - 1];
      }

      for (int iPt = 0; iPt < result.length; iPt++) {
        double b1 = 0.0; // b_{i+1}
        double b2 = 0.0;// b_{i+2}
        for (int i = tmp.length - 1; i >= 0; i--) {
          result[iPt] = ((2 * i + 1) * xValues[iPt] * b1) / (i + 1) - ((i + 1) * b2 / (i + 2)) + tmp[i];
          b2 = b1;
          b1 = result[iPt];
        }
      }
    } else {
      for (int iPt = 0; iPt < result.length; iPt++) {
        // Each point starts its Horner accumulation from zero in the shared result array.
        result[iPt] = 0;
        for (int i = canonicalCoeffs.length - 1; i >= 0; i--) {
          result[iPt] = result[iPt] * xValues[iPt] + canonicalCoeffs[i];
        }
      }
    }
    return result;
  }

  @Override
  public DoubleRange getXRange(boolean onlyPositiveValues) {
    if (onlyPositiveValues) {
      // Restricts the definition range to its positive part when only positive values are asked
      // for.
      return definitionRange.positivePart();
    }
    return definitionRange;
  }

  @Override
  public FunctionVariableValues getXAvailableValues() {
    return new FunctionVariableValues(definitionRange);
  }

  /**
   * returns the range of possible values.
   * 
   * @param onlyPositiveValues if true the range returned will consist only of positive values
   * 
   * @return the range of possible values or DoubleRange.EMPTY
   */
  @Override
  public DoubleRange getYRange(DoubleRange xRange, boolean onlyPositiveValues) {
    // Only x values inside both the requested range and the definition range count.
    DoubleRange r = xRange.intersection(definitionRange);
    if (r.isEmpty()) {
      return DoubleRange.EMPTY;
    }
    if (r.isPoint()) {
      double y = getY(r.getMin());
      // The negated comparison also rejects a NaN value, not just y <= 0.
      if (onlyPositiveValues && !(y > 0.0)) {
        return DoubleRange.EMPTY;
      }
      return new DoubleRange(y);
    }

    // A polynomial is continuous, so on a closed interval its minimum and maximum occur at an
    // endpoint or at a zero of the derivative; these are the only points sampled.
    DoubleRange.Builder builder = new DoubleRange.Builder();
    // add endpoints values
    double yLeft = getY(r.getMin());
    builder.addInRange(yLeft);
    double yRight = getY(r.getMax());
    builder.addInRange(yRight);

    // add maximum and minimum value of polynomial
    double localExtrema[] = getLocalExtrema(xRange);
    for (int i = 0; i < localExtrema.length; i++) {
      double y = getY(localExtrema[i]);
      builder.addInRange(y);
    }
    DoubleRange result = builder.getResult();
    if (onlyPositiveValues) {
      result = result.positivePart();
    }
    return result;
  }

  @Override
  public double getIntegral(DoubleRange integrationRange, double precision) {
    // Disjoint ranges give NaN; a single point gives an integral of zero.
    DoubleRange r = definitionRange.intersection(integrationRange);
    if (r.isEmpty()) {
      return Double.NaN;
    }
    if (r.isPoint()) {
      return 0.0;
    }
    // the new polynomial deriving the primitve has on more coefficient than
    // this
    double integratedCoeffs[] = new double[canonicalCoeffs.length + 1];
    integratedCoeffs[0] = 0.0;
    for (int i = 0; i < canonicalCoeffs.length; i++) {
      integratedCoeffs[i + 1] = canonicalCoeffs[i] / (i + 1);
    }
    double a = r.getMin();
    double b = r.getMax();
    double pa = 0.0;
    double pb = 0.0;
    // Both endpoints of the primitive are evaluated together with Horner's scheme.
    for (int i = integratedCoeffs.length - 1; i >= 0; i--) {
      pa = pa * a + integratedCoeffs[i];
      pb = pb * b + integratedCoeffs[i];
    }
    return (pb - pa);
  }

  @Override
  public double[] getLocalExtrema(DoubleRange xRange) {
    // A constant or empty polynomial has no local extrema.
    if (canonicalCoeffs.length <= 1) {
      // constant
      return new double[0];
    }
    // Derivative coefficients, e.g. {1, 2, 3} gives {2, 6}; their roots over the full definition
    // range are cached once and reused for any xRange.
    if (cachedExtrema == null) {
      double differentiatedCoeffs[] = new double[canonicalCoeffs.length - 1];
      for (int i = 1; i < canonicalCoeffs.length; i++) {
        differentiatedCoeffs[i - 1] = canonicalCoeffs[i] * i;
      }
      cachedExtrema = getPolynomialRoots(definitionRange, differentiatedCoeffs);
    }
    // Keeps only cached extrema inside xRange and compacts them into an exact-length array,
    // preserving their order.
    double tmp[] = new double[cachedExtrema.length];
    int iTmp = 0;
    for (int i = 0; i < tmp.length; i++) {
      if (xRange.isInRange(cachedExtrema[i])) {
        tmp[iTmp++] = cachedExtrema[i];
      }
    }
    double result[] = new double[iTmp];
    System.arraycopy(tmp, 0, result, 0, iTmp);
    return result;
  }

  /**
   * Horner evaluation of coefficients sorted by increasing rank; an empty array gives 0.0.
   */
  public static double evaluate(double x, double coeffs[]) {
    double result = 0.0;
    for (int i = (coeffs.length - 1); i >= 0; i--) {
      result = result * x + coeffs[i];
    }
    return result;
  }

  /**
   * 
   * @param xRange
   * @param coeffs
   * @return an array (possibly empty) containing the roots of the polynomial inside the range
   */
  public static double[] getPolynomialRoots(DoubleRange xRange, double coeffs[]) {
    // A constant or empty polynomial yields no roots.
    if (coeffs.length <= 1) {
      return new double[0];
    }
    if (coeffs.length == 2) {
      // affine
      double root = -coeffs[0] / coeffs[1];
      if (xRange.isInRange(root)) {
        return new double[] {root};
      }
      return new double[0];
    }
    if (coeffs.length == 3) {
      // quadratic : use closed form
      double delta = JMath.sqr(coeffs[1]) - 4.0 * coeffs[0] * coeffs[2];
      if (!(delta >= 0.0)) {
        return new double[0];
      }
      double root1 = (-coeffs[1] + Math.sqrt(delta)) / (2.0 * coeffs[2]);
      double root2 = (-coeffs[1] - Math.sqrt(delta)) / (2.0 * coeffs[2]);
      if (xRange.isInRange(root1)) {
        if (xRange.isInRange(root2)) {
          return new double[] {Math.min(root1, root2), Math.max(root1, root2)};
        }
        return new double[] {root1};
      }
      if (xRange.isInRange(root2)) {
        return new double[] {root2};
      }
      return new double[0];
    }
    // A polynomial of degree n has at most n real roots, which bounds the capacity; a full table
    // stops the search early.
    double roots[] = new double[coeffs.length - 1]; // max number of roots
    Arrays.fill(roots, Double.NaN);
    int iRoot = 0;

    int nbValues = 100;

    // search for y value at evenly spaced sample points across the range
    double xs[] = xRange.buildLinSpacedValues(nbValues);
    search: for (int i = 1; i < xs.length; i++) {
      int nbIterations = 0;
      double xLeft = xs[i - 1];
      double xRight = xs[i];
      boolean found = false;
      do {
        double yLeft = evaluate(xLeft, coeffs);
        double yRight = evaluate(xRight, coeffs);
        // Both ends strictly on the same side of zero means no sign change, so the interval is
        // skipped.
        if (yLeft > 0.0 && yRight > 0.0 || yLeft < 0.0 && yRight < 0.0) {
          // no zero
          break;
        }
        // An exact zero at a sample point is recorded as is; the neighbouring interval sharing
        // that point can record it again, which is why duplicates are removed at the end.
        if (yLeft == 0.0) {
          // add the point
          roots[iRoot++] = xLeft;
          if (iRoot == roots.length) {
            // table full, exit
            break search;
          } else {
            break;
          }
        } else if (yRight == 0.0) {
          roots[iRoot++] = xRight;
          if (iRoot == roots.length) {
            // table full, exit
            break search;
          } else {
            break;
          }
        }

        // value is in between of interval
        if (xRight - xLeft < PRECISION) {
          found = true;
          break;
        }
        // iterative dichotomic search
        double xMiddle = (xLeft + xRight) / 2.0;
        double yMiddle = evaluate(xMiddle, coeffs);
        if (yMiddle == 0.0) {
          roots[iRoot++] = xMiddle;
          if (iRoot == roots.length) {
            // table full, exit
            break search;
          }
          break;
        }
        // The branches keep the half where the sign changes, e.g. yMiddle < 0 and yRight > 0 means
        // the root lies in [xMiddle, xRight].
        if (yMiddle < 0.0 && yRight > 0.0) {
          xLeft = xMiddle;
        } else if (yMiddle < 0.0 && yLeft > 0.0) {
          xRight = xMiddle;
        } else if (yMiddle > 0.0 && yRight > 0.0) {
          xRight = xMiddle;
        } else if (yMiddle > 0.0 && yLeft > 0.0) {
          xLeft = xMiddle;
        }
        if (xLeft > xRight) {
          throw new IllegalArgumentException("xLeft > xRight");
        }
        // After 1000 halvings the current midpoint is accepted even if PRECISION was not reached.
        nbIterations++;
        if (nbIterations >= 1000) {
          found = true;
          break;
        }
      } while (!found);
      if (found) {
        roots[iRoot++] = (xRight + xLeft) / 2.0;
        if (iRoot == roots.length) {
          // table full, exit
          break;
        }
      }
    }
    if (iRoot == 0) {
      return new double[0];
    }
    double result[] = new double[iRoot];
    System.arraycopy(roots, 0, result, 0, iRoot);
    // Removes roots found twice at a shared sample point.
    return ArraysToolbox.removeDuplicates(result);
  }

  @Override
  public String toString() {
    // An empty coefficient array prints as the zero polynomial.
    if (canonicalCoeffs.length < 1) {
      return "Polynomial : 0.0";
    }
    return toString(canonicalCoeffs);
  }

  /**
   * Zero coefficients are skipped and positive ones after rank 0 get a '+', e.g. {1, 0, -3} gives
   * "Polynomial : 1.0-3.0*x^2"; all-zero coefficients leave only the prefix.
   */
  public static String toString(double coeffs[]) {
    StringBuilder sb = new StringBuilder("Polynomial : ");
    for (int i = 0; i < coeffs.length; i++) {
      if (coeffs[i] != 0) {
        if (i > 0 && coeffs[i] > 0) {
          sb.append('+');
        }
        sb.append(coeffs[i]);
        if (i == 1) {
          sb.append("*x");
        }
        if (i > 1) {
          sb.append("*x^");
          sb.append(i);
        }
      }
    }
    return sb.toString();
  }

  @Override
  public boolean interpolatedIsDefined(double z1, ENDF_TabulableFunction tf1, double z2,
      ENDF_TabulableFunction tf2, double zValue, int INTcode, Parameters p) {
    // zValue must lie between the two endpoint parameters z1 and z2.
    if (zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    ENDF_Polynomial f1 = (ENDF_Polynomial) tf1;
    ENDF_Polynomial f2 = (ENDF_Polynomial) tf2;

    switch (ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1:
        // Type 1 interpolates values at the same x, so both endpoint polynomials must be defined
        // there.
        return f1.isDefined(p) && f2.isDefined(p);
      case 3:
        // variable x within interval defined by interpolation of both
        // endpoints
        DoubleRange dr1 = f1.definitionRange;
        DoubleRange dr2 = f2.definitionRange;
        // interpolate in linear-linear scale
        double low = dr1.getMin() + ((zValue - z1) / (z2 - z1)) * (dr2.getMin() - dr1.getMin());
        double upr = dr1.getMax() + ((zValue - z1) / (z2 - z1)) * (dr2.getMax() - dr1.getMax());
        double v = p.getValue(f1.variables[0]);
        return v >= low && v <= upr;
      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }

  @Override
  public double interpolatedGetY(double z1, ENDF_TabulableFunction tf1, double z2,
      ENDF_TabulableFunction tf2, double zValue, int INTcode, Parameters p) {
    if (zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    ENDF_Polynomial f1 = (ENDF_Polynomial) tf1;
    ENDF_Polynomial f2 = (ENDF_Polynomial) tf2;
    switch (ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1: {
        // interpolate values
        double v1 = f1.getY(p);
        double v2 = f2.getY(p);
        return ENDF_InterpolatorChooser.choose(INTcode).interpolate(z1, v1, z2, v2, zValue);
      }
      case 3: {
        // variable x within interval defined by interpolation of both
        // endpoints
        DoubleRange dr1 = f1.definitionRange;
        DoubleRange dr2 = f2.definitionRange;
        // interpolate in linear-linear scale
        double low = dr1.getMin() + ((zValue - z1) / (z2 - z1)) * (dr2.getMin() - dr1.getMin());
        double upr = dr1.getMax() + ((zValue - z1) / (z2 - z1)) * (dr2.getMax() - dr1.getMax());
        double v = p.getValue(f1.variables[0]);
        // get proportional position in interpolated interval
        double x = (v - low) / (upr - low);
        // apply same position to endpoint intervals
        double v1l = dr1.getMin() + x * dr1.length();
        double v2l = dr2.getMin() + x * dr2.length();
        // now evaluate the two endpoint functions using those local variables
        Parameters p1 = new Parameters(p);
        p1.setValue(f1.variables[0], v1l);
        double y1 = f1.getY(p1);
        Parameters p2 = new Parameters(p);
        p2.setValue(f2.variables[0], v2l);
        double y2 = f2.getY(p2);
        // For type 3 codes, INTcode - 20 selects the law used to combine the two values along z.
        return ENDF_InterpolatorChooser.choose(INTcode - 20).interpolate(z1, y1, z2, y2, zValue);
      }
      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }

  @Override
  public DoubleRange interpolatedGetVariableRange(double z1, ENDF_TabulableFunction tf1, double z2,
      ENDF_TabulableFunction tf2, double zValue, int INTcode, VariableValuesFunctionQuery query) {
    if (zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    // Only a query on x is limited by the definition ranges.
    if (query.getRequestedVariable().equals(xVariable)) {
      ENDF_Polynomial f1 = (ENDF_Polynomial) tf1;
      ENDF_Polynomial f2 = (ENDF_Polynomial) tf2;
      switch (ENDF_InterpolatorChooser.getType(INTcode)) {
        case 1:
          // Type 1 needs both polynomials defined, so the x range is the intersection.
          DoubleRange dr1 = f1.getXRange(false);
          DoubleRange dr2 = f2.getXRange(false);
          return dr1.intersection(dr2);
        case 3: {
          // interpolate in linear-linear scale
          dr1 = f1.definitionRange;
          dr2 = f2.definitionRange;
          double low = dr1.getMin() + ((zValue - z1) / (z2 - z1)) * (dr2.getMin() - dr1.getMin());
          double upr = dr1.getMax() + ((zValue - z1) / (z2 - z1)) * (dr2.getMax() - dr1.getMax());
          return new DoubleRange(low, upr);
        }
        default:
          throw new IllegalStateException("Unexpected interpolation : " + INTcode);
      }
    }

    // For any other variable there is no limit, unless x is fixed at a value outside this
    // polynomial's range.
    if (query.isFixed(xVariable)) {
      double xValue = query.getFixedValue(xVariable);
      if (isDefined(xValue)) {
        return DoubleRange.INFINITY;
      }
      return DoubleRange.EMPTY;
    }

    return DoubleRange.INFINITY;
  }

  @Override
  public DoubleRange interpolatedGetTAB2Range(double z1, ENDF_TabulableFunction tf1, double z2,
      ENDF_TabulableFunction tf2, int INTCode, Parameters fixedValues) {
    ENDF_Polynomial f1 = (ENDF_Polynomial) tf1;
    ENDF_Polynomial f2 = (ENDF_Polynomial) tf2;
    // Returns the z interval over which the fixed x is usable.
    double x = fixedValues.getValue(xVariable);
    switch (ENDF_InterpolatorChooser.getType(INTCode)) {
      case 1:
        // Type 1: the interval spans z1 to z2 when both ends are defined at x, collapses to the
        // defined endpoint when only one is, and is empty when neither is.
        if (f1.isDefined(x)) {
          if (f2.isDefined(x)) {
            return new DoubleRange(z1, z2);
          }
          return new DoubleRange(z1);
        }

        if (f2.isDefined(x)) {
          return new DoubleRange(z2);
        }
        return DoubleRange.EMPTY;
      case 2:
        // Corresponding point
        throw new IllegalStateException(
            "Corresponding points interpolation method meaningless with polynomials");
      case 3:
        DoubleRange xRangeLeft = f1.definitionRange;
        DoubleRange xRangeRight = f2.definitionRange;
        // Type 3 uses the same range mapping as tabulated functions.
        return ENDF_Tabulated2.interpolatedGetTAB2RangeNonCartesian(z1, xRangeLeft, z2, xRangeRight, x);
      default:
        throw new IllegalStateException("Unexpected INT code : " + INTCode);
    }
  }

  @Override
  public DoubleRange interpolatedGetYRange(double z1, ENDF_TabulableFunction tf1, double z2,
      ENDF_TabulableFunction tf2, double zValue, int INTcode, VariableValuesFunctionQuery query,
      DoubleRange xRange) {
    if (zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    if (!query.getRequestedVariable().equals(xVariable)) {
      throw new IllegalArgumentException(
          "query.requestedVariable=" + query.getRequestedVariable() + ", xVariable=" + xVariable);
    }

    ENDF_Polynomial f1 = (ENDF_Polynomial) tf1;
    ENDF_Polynomial f2 = (ENDF_Polynomial) tf2;

    // The y range is estimated from this many evenly spaced samples rather than from exact
    // extrema.
    int nbLinSpacedXValues = 100;

    double ys[] = new double[nbLinSpacedXValues];

    switch (ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1: {
        // interpolate values at evenly spaced x values over the intersection
        DoubleRange r = f1.definitionRange.intersection(f2.definitionRange);
        r = r.intersection(xRange);
        if (r.isEmpty()) {
          return DoubleRange.EMPTY;
        }
        double xValues[] = r.buildLinSpacedValues(nbLinSpacedXValues);
        double f1ys[] = f1.getYs(xValues);
        double f2ys[] = f2.getYs(xValues);
        for (int i = 0; i < nbLinSpacedXValues; i++) {
          ys[i] = ENDF_InterpolatorChooser.choose(INTcode).interpolate(z1, f1ys[i], z2, f2ys[i], zValue);
        }
        break;
      }
      case 3: {
        DoubleRange dr1 = f1.definitionRange;
        DoubleRange dr2 = f2.definitionRange;
        double low = dr1.getMin() + ((zValue - z1) / (z2 - z1)) * (dr2.getMin() - dr1.getMin());
        double upr = dr1.getMax() + ((zValue - z1) / (z2 - z1)) * (dr2.getMax() - dr1.getMax());
        DoubleRange interpolatedXRange = new DoubleRange(low, upr);
        DoubleRange r = interpolatedXRange.intersection(xRange);
        if (r.isEmpty()) {
          return DoubleRange.EMPTY;
        }
        DoubleRange f1R;
        DoubleRange f2R;

        {
          // find the intersection to be represented
          double xLow = (r.getMin() - low) / (upr - low);
          double xUpr = (r.getMax() - low) / (upr - low);
          f1R = new DoubleRange(dr1.getMin() + xLow * dr1.length(), dr1.getMin() + xUpr * dr1.length());
          f2R = new DoubleRange(dr2.getMin() + xLow * dr2.length(), dr2.getMin() + xUpr * dr2.length());
        }
        double xValues1[] = f1R.buildLinSpacedValues(nbLinSpacedXValues);
        double xValues2[] = f2R.buildLinSpacedValues(nbLinSpacedXValues);

        double f1ys[] = f1.getYs(xValues1);
        double f2ys[] = f2.getYs(xValues2);
        for (int i = 0; i < nbLinSpacedXValues; i++) {
          ys[i] = ENDF_InterpolatorChooser.choose(INTcode - 20).interpolate(z1, f1ys[i], z2, f2ys[i], zValue);
        }
        break;
      }
      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
    // range covered by the interpolated values
    DoubleRange.Builder builder = new DoubleRange.Builder();
    for (int i = 0; i < ys.length; i++) {
      builder.addInRange(ys[i]);
    }
    return builder.getResult();
  }

  @Override
  public FunctionVariableValues interpolatedGetVariableAvailableValues(double z1, ENDF_TabulableFunction tf1,
      double z2, ENDF_TabulableFunction tf2, double zValue, int INTcode, VariableValuesFunctionQuery query) {
    if (zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    if (!query.getRequestedVariable().equals(xVariable)) {
      throw new IllegalArgumentException(
          "query.requestedVariable=" + query.getRequestedVariable() + ", xVariable=" + xVariable);
    }

    ENDF_Polynomial f1 = (ENDF_Polynomial) tf1;
    ENDF_Polynomial f2 = (ENDF_Polynomial) tf2;
    switch (ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1: {
        // intersection of both definition ranges
        DoubleRange dr1 = f1.getXRange(false);
        DoubleRange dr2 = f2.getXRange(false);
        DoubleRange dr = dr1.intersection(dr2);
        // Type 1 offers x values where both endpoints are defined.
        return new FunctionVariableValues(dr);
      }
      case 3: {
        DoubleRange dr1 = f1.definitionRange;
        DoubleRange dr2 = f2.definitionRange;
        double low = dr1.getMin() + ((zValue - z1) / (z2 - z1)) * (dr2.getMin() - dr1.getMin());
        double upr = dr1.getMax() + ((zValue - z1) / (z2 - z1)) * (dr2.getMax() - dr1.getMax());
        // Type 3 offers the linearly interpolated range of x.
        return new FunctionVariableValues(low, upr);
      }
      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }

  }

  @Override
  public double[] interpolatedGetDefinedXs(double z1, ENDF_TabulableFunction tf1, double z2,
      ENDF_TabulableFunction tf2, double zValue, int INTcode, VariableValuesFunctionQuery query,
      DoubleRange range) {
    if (zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    if (!query.getRequestedVariable().equals(xVariable)) {
      throw new IllegalArgumentException(
          "query.requestedVariable=" + query.getRequestedVariable() + ", xVariable=" + xVariable);
    }

    switch (ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1:
      case 3:
        // no known values inside interval
        return new double[0];
      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }

}
