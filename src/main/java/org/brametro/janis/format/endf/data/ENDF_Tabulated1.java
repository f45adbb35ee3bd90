/*
 * Wraps a tabulated one-variable function made from a TAB1 record: sorted abscissas X, ordinates
 * Y, and interpolation regions given by NBT boundaries with an INT code each. Point queries locate
 * the bracketing pair of points, treat a repeated X as a jump that takes the right-hand value, and
 * pass the segment to the interpolator that ENDF_InterpolatorChooser picks for the INT code found
 * by getINTforIndex. Range queries (Y range, integral, extrema, discontinuities, defined Xs) all
 * start by finding the first tabulated index inside the requested x range with the same
 * binary-search step. The interpolated* methods combine two such tables f1 at z1 and f2 at z2 to
 * answer the same questions at an intermediate zValue, branching on the interpolation type (1, 2
 * or 3) that getType derives from the INT code.
 */
package org.brametro.janis.format.endf.data;

import java.util.Arrays;

import org.brametro.janis.data.FunctionVariableValues;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.math.DoubleRange;
import org.brametro.tools.ArraysToolbox;
import org.brametro.tools.Stats;

/**
 * Immutable after construction; every query reads the four parallel arrays and the cached
 * definition range, so X must be sorted ascending for Arrays.binarySearch to work.
 */
public class ENDF_Tabulated1 extends SingleVarFunction implements ENDF_TabulableFunction {

  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * One-based boundaries of the interpolation regions; region j covers segments NBT[j-1]-1 up to
   * NBT[j]-2, where segment i joins X[i] and X[i+1]. With NBT={3,5}, segments 0 and 1 are in
   * region 0 and segments 2 and 3 are in region 1.
   */
  private final int[] NBT;
  /**
   * Interpolation code of each region, parallel to NBT.
   */
  private final int[] INT;
  /**
   * Ascending abscissas; two equal consecutive values mark a discontinuity, the first carrying the
   * left value and the second the right value.
   */
  private final double[] X;
  private final double[] Y;

  /**
   * Closed range [X[0], X[last]], computed once; isDefined and most range queries test against it.
   */
  private final DoubleRange definitionRange;

  /**
   * creates a TABLE for the given variable <code>variable</code> from the data contained in
   * <code>newData</code>.
   *
   * @param variable the variable this table depends on
   * @param newData  tabulated data
   * @throws NullPointerException if <code>newData</code> is <code>null</code>
   */
  public ENDF_Tabulated1(Variable variable, ENDF_TAB1 newData) {
    super(variable);
    INT = newData.getINT();
    NBT = newData.getNBT();
    X = newData.getX();
    Y = newData.getY();
    // A record with no points makes X[0] throw here, so every table holds at least one point.
    definitionRange = new DoubleRange(X[0], X[X.length - 1]);
  }


  /**
   * Ignores a leading or trailing zero-width step (X[0]==X[1] or equal last two X) so a jump at an
   * edge does not break constancy. With X={1,1,2} and Y={0,5,5}, the check starts at index 1 and
   * compares 5 with 5, so the table counts as constant.
   */
  public boolean isConstant() {
    if(X.length == 1) {
      return true;
    }
    int firstMeaningful = X[0] == X[1] ? 1 : 0;
    int lastMeaningful = X[X.length - 1] == X[X.length - 2] ? (X.length - 2) : (X.length - 1);
    for(int i = firstMeaningful; i <= lastMeaningful; i++) {
      if(Y[i] != Y[firstMeaningful]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Skips the same leading duplicate as isConstant so that it returns the value the rest of the
   * table holds, not the left value of an edge jump.
   */
  public double getConstantValue() {
    if(!isConstant()) {
      throw new IllegalStateException("getConstantValue called but isConstant returned false");
    }
    if(X.length == 1) {
      return Y[0];
    }
    int firstMeaningful = X[0] == X[1] ? 1 : 0;
    return Y[firstMeaningful];
  }



  /**
   * returns the X values of this TABLE1
   */
  public double[] getX(){
    // Returns the field itself, so writes by the caller change this table.
    return X;
  }

  /**
   * returns the Y values of this TABLE1
   */
  public double[] getY(){
    // Returns the field itself, so writes by the caller change this table.
    return Y;
  }

  /**
   * Maps a segment index to its region's INT code by a linear scan over NBT. Valid indices run
   * from 0 to NBT[last]-2, one less than the number of points; anything else throws.
   */
  private int getINTforIndex(int i){
    if (i<0 || i>=NBT[NBT.length-1]-1){
      throw new IllegalArgumentException("iX out of [0,"+NBT[NBT.length-1]+"]");
    }
    for (int j=0; j<NBT.length;j++){
      int firstIncludedIndex=j==0 ? 0 : NBT[j-1]-1;
      int firstExcludedIndex=NBT[j]-1;
      if (firstIncludedIndex<=i && i<firstExcludedIndex){
        return INT[j];
      }
    }
    throw new IllegalStateException("interpolation range not found for i="+i+"(last NBT value="+NBT[NBT.length-1]+")");
  }

  @Override
  public boolean isDefined(double xValue) {
    return definitionRange.isInRange(xValue);
  }


  @Override
  public double getY(double xValue){
    if (!this.isDefined(xValue)){
      return Double.NaN;
    }
    // On an exact hit binarySearch may land on any of several equal X values, which is why the
    // code first walks left to the first of them.
    int i=Arrays.binarySearch(X, xValue);
    if (i>=0){//exact X found in the X values
      while (i>0 && X[i-1]==xValue){//going left to find the first X=xValue
        i--;
      }
      // A repeated X is a jump; the right-hand value Y[i+1] is returned.
      if (i<X.length-1 && X[i+1]==xValue){//yes, a DISCONTINUITY
        return Y[i+1];
      } else {
        return Y[i];
      }
    } else {// we are between values
      // Turns the negative result into the insertion point, so X[i-1] < xValue < X[i]. Both
      // indices exist because xValue passed isDefined and was not an exact hit. With X={1,2,4} and
      // xValue=3, binarySearch gives -3, i becomes 2, and segment 1 from (2,Y[1]) to (4,Y[2]) is
      // interpolated.
      i=(-i-1);
      double x1=X[i-1];
      double y1=Y[i-1];
      double x2=X[i];
      double y2=Y[i];
      int INTvalue=getINTforIndex(i-1);
      return ENDF_InterpolatorChooser.choose(INTvalue).interpolate(x1, y1, x2, y2, xValue);
    }
  }

  /**
   * Assumes xValues is sorted ascending: iX only moves forward, so one pass over X serves all
   * queries. Values outside [X[0], X[last]] come out as NaN.
   */
  @Override
  public double[] getYs(double[] xValues) {
    double[] result = new double[xValues.length];
    int iValues = 0;
    // Leading queries below the table get NaN before the sweep starts.
    while(iValues < result.length && xValues[iValues] < X[0]) {
      result[iValues] = Double.NaN;
      iValues++;
    }
    int lastINTvalue = -1;
    ENDF_Interpolator interpolator = null;
    int iX = 0;
    while(iX < X.length && iValues < result.length) {
      double x = xValues[iValues];
      // Advances iX to the first tabulated X that is not below the query.
      while(iX < X.length && X[iX] < x) {
        iX++;
      }
      // Past the last point: the outer loop condition now fails, and the trailing loop fills the
      // remaining results with NaN.
      if(iX >= X.length) {
        continue;
      }
      if(x == X[iX]) {
        if((iX < X.length - 1) && (X[iX] == X[iX + 1])) {
          result[iValues] = Y[iX + 1];
        } else {
          result[iValues] = Y[iX];
        }
      } else {
        // Steps back to the lower end of the bracketing segment. iX is at least 1 here because the
        // query is above X[0]. The next query restarts the forward scan from this index.
        iX--;
        double x1 = X[iX];
        double y1 = Y[iX];
        double x2 = X[iX + 1];
        double y2 = Y[iX + 1];
        int INTvalue = getINTforIndex(iX);
        // Reuses the previous interpolator while consecutive queries stay in segments with the
        // same INT code.
        if((INTvalue != lastINTvalue) || (interpolator == null)) {
          interpolator = ENDF_InterpolatorChooser.choose(INTvalue);
          lastINTvalue = INTvalue;
        }
        double y = interpolator.interpolate(x1, y1, x2, y2, x);
        result[iValues] = y;
      }
      iValues++;
    }
    while(iValues < result.length) {
      result[iValues] = Double.NaN;
      iValues++;
    }
    return result;
  }

  /**
   * returns the range on which this function is defined.
   *
   * @param onlyStrictlyPositiveValues if <code>true</code>, returns the range for which the x
   *                                   values are strictly positive
   * @return the range on which this function is defined
   */
  @Override
  public DoubleRange getXRange(boolean onlyStrictlyPositiveValues) {
    // In the positive case, the first strictly positive X starts the range. If no X is positive,
    // the result is DoubleRange.EMPTY.
    if(onlyStrictlyPositiveValues) {
      int i = 0;
      while(i < X.length && X[i] <= 0) {
        i++;
      }
      if(i < X.length) {
        return new DoubleRange(X[i], X[X.length - 1]);
      } else {
        return DoubleRange.EMPTY;
      }
    } else {
      return definitionRange;
    }
  }

  /**
   * returns all the X values for which there is some tabulated data in this table
   *
   * @return all the X values for which there is some tabulated data in this table
   */
  @Override
  public FunctionVariableValues getXAvailableValues() {
    // Duplicates in X are passed on as they are, so a discontinuity appears twice.
    return new FunctionVariableValues(X[0], X[X.length - 1], X);
  }

  /**
   * Collects tabulated Y values inside xRange, plus the interpolated values at the range ends when
   * those fall between points. With X={0,10}, Y={0,100} and linear interpolation, xRange [2,5]
   * gives y(2)=20 from the start step and y(5)=50 from the end step, so the result is [20,50].
   */
  @Override
  public DoubleRange getYRange(DoubleRange xRange, boolean onlyStrictlyPositiveValues) {
    if(definitionRange.intersection(xRange).isEmpty()) {
      return DoubleRange.EMPTY;
    }
    DoubleRange.Builder builder = new DoubleRange.Builder();
    double y;
    int i = Arrays.binarySearch(X, xRange.getMin());
    // Exact hit on the minimum: step left over equal X values so that the left value of a jump is
    // included.
    if(i >= 0) {
      while((i > 0) && (X[i - 1] >= xRange.getMin())) {
        i--;
      }
    } else {
      i = -i - 1;
      // Insertion point 0 means the minimum lies below X[0], so the scan starts at the first point
      // with nothing to interpolate.
      if(i < 1) {
        i = 0;
      } else {
        double x1 = X[i - 1];
        double y1 = Y[i - 1];
        double x2 = X[i];
        double y2 = Y[i];
        int INTvalue = getINTforIndex(i - 1);
        y = ENDF_InterpolatorChooser.choose(INTvalue).interpolate(x1, y1, x2, y2, xRange.getMin());
        if(!onlyStrictlyPositiveValues || (y > 0)) {
          builder.addInRange(y);
        }
      }
    }
    while(i < X.length && xRange.isInRange(X[i])) {
      if(!onlyStrictlyPositiveValues || (Y[i] > 0)) {
        builder.addInRange(Y[i]);
      }
      i++;
    }
    // After the scan, i is the first point beyond the range; if xRange.getMax() lies in segment
    // i-1, its interpolated value is added as well.
    boolean minInterpolated =
        (i < X.length) && (xRange.getMax() >= X[i - 1]) && (xRange.getMax() <= X[i]);
    if(minInterpolated) {
      double x1 = X[i - 1];
      double y1 = Y[i - 1];
      double x2 = X[i];
      double y2 = Y[i];
      int INTvalue = getINTforIndex(i - 1);
      y = ENDF_InterpolatorChooser.choose(INTvalue).interpolate(x1, y1, x2, y2, xRange.getMax());
      if(!onlyStrictlyPositiveValues || (y > 0)) {
        builder.addInRange(y);
      }
    }
    return builder.getResult();
  }


  /**
   * Sums per-segment integrals from each interpolator over the overlap of the table and the range.
   * The result is NaN when they do not overlap and 0 when the overlap is a single point.
   */
  @Override
  public double getIntegral(DoubleRange integrationRange, double precision) {
    DoubleRange r = definitionRange.intersection(integrationRange);
    if(r.isEmpty()) {
      return Double.NaN;
    }
    if(r.isPoint()) {
      return 0;
    }
    // At most one partial leading segment plus one term per segment, so X.length slots always
    // suffice; unused slots stay 0 and do not change the sum.
    double[] terms = new double[X.length]; // ample size to store the terms of the sum to compute
    int iTerm = 0;
    double d = r.getMin();
    int i = Arrays.binarySearch(X, d);
    if(i >= 0) {
      // On an exact hit, move to the last of equal X values so that the zero-width jump segment is
      // not integrated.
      while((i < X.length - 1) && (X[i + 1] == d)) {
        i++;
      }
    } else {
      i = -i - 1;
      // The range starts inside segment i-1; it is integrated from the minimum to X[i], or only to
      // the maximum when the range ends within that same segment.
      int INTvalue = getINTforIndex(i - 1);
      if(r.isInRange(X[i])) {
        terms[iTerm++] = ENDF_InterpolatorChooser.choose(INTvalue)
                             .integral(X[i - 1], Y[i - 1], X[i], Y[i], r.getMin(), X[i]);
      } else {
        terms[iTerm++] = ENDF_InterpolatorChooser.choose(INTvalue)
                             .integral(X[i - 1], Y[i - 1], X[i], Y[i], r.getMin(), r.getMax());
      }
    }
    // Each remaining segment that starts at or below the maximum is integrated fully, or cut at
    // the maximum. With X={0,2,4}, Y={1,1,3}, linear segments and range [1,3], the terms are 1
    // (from 1 to 2) and 1.5 (from 2 to 3), giving 2.5.
    while((i < X.length - 1) && (X[i] <= r.getMax())) {
      int INTvalue = getINTforIndex(i);
      if(r.isInRange(X[i + 1])) {
        terms[iTerm++] = ENDF_InterpolatorChooser.choose(INTvalue)
                             .integral(X[i], Y[i], X[i + 1], Y[i + 1], X[i], X[i + 1]);
      } else {
        terms[iTerm++] = ENDF_InterpolatorChooser.choose(INTvalue)
                             .integral(X[i], Y[i], X[i + 1], Y[i + 1], X[i], r.getMax());
      }
      i++;
    }
    return Stats.sum(terms);
  }

  /**
   * Returns, in ascending order, the tabulated X values in xRange that are strict peaks or
   * troughs, edges of a flat stretch, or the first or last point of the table.
   */
  @Override
  public double[] getLocalExtrema(DoubleRange xRange) {
    if(definitionRange.intersection(xRange).isEmpty()) {
      return new double[0];
    }
    int i = Arrays.binarySearch(X, xRange.getMin());
    if(i >= 0) {
      while((i > 0) && (X[i - 1] >= xRange.getMin())) {
        i--;
      }
    } else {
      i = -i - 1;
      if(i < 1) {
        i = 0;
      }
    }
    // Sized for every remaining point, then trimmed to the count found.
    double[] tmp = new double[X.length - i];
    int iResult = 0;
    while(i < X.length && xRange.isInRange(X[i])) {
      if(i >= 1 && i < X.length - 1) {
        if((Y[i - 1] > Y[i]) && Y[i] < Y[i + 1] ||
           (Y[i - 1] < Y[i]) && Y[i] > Y[i + 1]) {
          tmp[iResult++] = X[i];
        } else if(((Y[i - 1] != Y[i]) && Y[i] == Y[i + 1]) ||
                  ((Y[i - 1] == Y[i]) && Y[i] != Y[i + 1])) {
          tmp[iResult++] = X[i];
        }
      } else {
        // extremity
        tmp[iResult++] = X[i];
      }
      i++;
    }
    double[] result = new double[iResult];
    System.arraycopy(tmp, 0, result, 0, iResult);
    return result;
  }

  /**
   * Reports X positions where the value jumps: either at the end of a segment with INT code 1
   * whose end values differ, or at a repeated X with different Y values.
   */
  @Override
  public double[] getDiscontinuities(DoubleRange xRange) {
    if(definitionRange.intersection(xRange).isEmpty()) {
      return new double[0];
    }
    int i = Arrays.binarySearch(X, xRange.getMin());
    if(i >= 0) {
      while((i > 0) && (X[i - 1] >= xRange.getMin())) {
        i--;
      }
    } else {
      i = -i - 1;
      if(i < 1) {
        i = 0;
      }
    }
    // Finds the region that holds segment i and remembers where that region ends, so that the scan
    // below can step through regions without calling getINTforIndex for each segment.
    int iINT;
    int firstINTExcludedIndex = 0;
    for(iINT = 0; iINT < NBT.length; iINT++) {
      int firstINTIncludedIndex = iINT == 0 ? 0 : NBT[iINT - 1] - 1;
      firstINTExcludedIndex = NBT[iINT] - 1;
      if(firstINTIncludedIndex <= i && i < firstINTExcludedIndex) {
        break;
      }
    }
    // One more slot than the remaining points, to leave room for the extra jump recorded just
    // below.
    double[] tmp = new double[X.length - i + 1];
    int iResult = 0;
    // When the scan starts mid-table, a jump at the end of the INT-1 segment that leads into X[i]
    // would otherwise be missed.
    if(i > 0 && Y[i - 1] != Y[i] && getINTforIndex(i - 1) == 1 && xRange.isInRange(X[i])) {
      tmp[iResult++] = X[i];
    }
    while(i < X.length - 1 && xRange.isInRange(X[i])) {
      if(INT[iINT] == 1 && (Y[i + 1] != Y[i]) && xRange.isInRange(X[i + 1])) {
        tmp[iResult++] = X[i + 1];
      } else if(X[i + 1] == X[i] && Y[i + 1] != Y[i]) {
        tmp[iResult++] = X[i];
      }
      i++;
      // When i reaches the region end, move on to the next region. With NBT={2,4}, i=1 reaches end
      // 1, so iINT becomes 1 and the new end is 3.
      if(i < X.length - 1 && i >= firstINTExcludedIndex) {
        int firstINTIncludedIndex = firstINTExcludedIndex;
        iINT++;
        firstINTExcludedIndex = NBT[iINT] - 1;
      }
    }
    double[] result = new double[iResult];
    System.arraycopy(tmp, 0, result, 0, iResult);
    // Both rules can record the same X, so results are sorted and deduplicated.
    Arrays.sort(result);
    return ArraysToolbox.removeDuplicates(result);
  }


  @Override
  public double[] getDefinedXs(DoubleRange xRange) {
    if(definitionRange.intersection(xRange).isEmpty()) {
      return new double[0];
    }
    int i = Arrays.binarySearch(X, xRange.getMin());
    if(i >= 0) {
      while((i > 0) && (X[i - 1] >= xRange.getMin())) {
        i--;
      }
    } else {
      i = -i - 1;
      if(i < 1) {
        i = 0;
      }
    }
    double[] tmp = new double[X.length - i];
    int iResult = 0;
    while(i < X.length && xRange.isInRange(X[i])) {
      tmp[iResult++] = X[i];
      i++;
    }
    double[] result = new double[iResult];
    System.arraycopy(tmp, 0, result, 0, iResult);
    return result;
  }

  // --------------------------------------------------------------------------
  // TABULABLE FUNCTION METHODS
  // --------------------------------------------------------------------------

  @Override
  public boolean interpolatedIsDefined(double z1,
                                       ENDF_TabulableFunction f1,
                                       double z2,
                                       ENDF_TabulableFunction f2,
                                       double zValue,
                                       int INTcode,
                                       Parameters p) {
    // Every interpolated* method requires z1 <= zValue <= z2, and f1 and f2 must be
    // ENDF_Tabulated1, or the casts throw ClassCastException.
    if(zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    ENDF_Tabulated1 f1t1 = (ENDF_Tabulated1)f1;
    ENDF_Tabulated1 f2t1 = (ENDF_Tabulated1)f2;
    switch(ENDF_InterpolatorChooser.getType(INTcode)) {
      // Type 1 combines values at the same x, so at an end parameter only that table matters; in
      // between, both tables must be defined at the point.
      case 1:
      {
        if(zValue == z1) {
          return f1t1.isDefined(p);
        } else if(zValue == z2) {
          return f2t1.isDefined(p);
        } else {
          return f1t1.isDefined(p) && f2t1.isDefined(p);
        }
      }
      case 2:
      {
        if(zValue == z1) {
          return f1t1.isDefined(p);
        } else if(zValue == z2) {
          return f2t1.isDefined(p);
        }

        // Weights for pairing points of equal index. With z1=0, z2=10 and zValue=2.5, bary1=0.75
        // and bary2=0.25; if the first X values are 0 and 2, low is 0.5.
        double bary1 = (z2 - zValue) / (z2 - z1);
        double bary2 = (zValue - z1) / (z2 - z1);

        double low = (bary1 * f1t1.X[0] + bary2 * f2t1.X[0]);
        // Index pairing stops at the shorter table, so its last point sets the upper bound.
        int iUpr = Math.min(f1t1.X.length, f2t1.X.length) - 1;
        double upr = (bary1 * f1t1.X[iUpr] + bary2 * f2t1.X[iUpr]);

        double v = p.getValue(f1t1.variables[0]);

        return (v >= low) && (v <= upr);
      }

      case 3:
      {
        // Type 3 moves both ends of the definition range linearly in z, and the point must lie
        // inside the moved range.
        DoubleRange range1 = f1t1.definitionRange;
        DoubleRange range2 = f2t1.definitionRange;

        double low = (range1.getMin() +
                      ((zValue - z1) / (z2 - z1)) * (range2.getMin() - range1.getMin()));
        double upr = (range1.getMax() +
                      ((zValue - z1) / (z2 - z1)) * (range2.getMax() - range1.getMax()));

        double v = p.getValue(f1t1.variables[0]);

        return (v >= low) && (v <= upr);
      }

      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }

  @Override
  public double interpolatedGetY(double z1,
                                 ENDF_TabulableFunction f1,
                                 double z2,
                                 ENDF_TabulableFunction f2,
                                 double zValue,
                                 int INTcode,
                                 Parameters p) {
    if(zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    ENDF_Tabulated1 f1t1 = (ENDF_Tabulated1)f1;
    ENDF_Tabulated1 f2t1 = (ENDF_Tabulated1)f2;
    switch(ENDF_InterpolatorChooser.getType(INTcode)) {
      // Evaluates each table at the same parameters and interpolates the two values in z with
      // INTcode itself. At z1, f2 is never evaluated.
      case 1:
      {
        double v1 = f1t1.getY(p);
        if(zValue == z1) {
          return v1;
        }
        double v2 = f2t1.getY(p);
        return ENDF_InterpolatorChooser.choose(INTcode).interpolate(z1, v1, z2, v2, zValue);
      }

      case 2:
      {
        double v = p.getValue(f1t1.variables[0]);

        if(zValue == z1) {
          return f1t1.getY(v);
        }
        if(zValue == z2) {
          // At z2 with a constant interpolation code, the held value from f1 is used.
          return ENDF_InterpolatorChooser.isConstant(INTcode) ? f1t1.getY(v) : f2t1.getY(v);
        }

        // Computing barycentric ratios
        double bary1 = (z2 - zValue) / (z2 - z1);
        double bary2 = (zValue - z1) / (z2 - z1);

        // Looking for the index of the upper bound
        int kMax = Math.min(f1t1.X.length, f2t1.X.length);
        int k = -1;
        double yk = Double.NaN;
        // Walks the blended abscissas (points of equal index weighted by z) to find the first one
        // at or above v.
        for(int ik = 0; ik < kMax; ik++) {
          yk = bary1 * f1t1.X[ik] + bary2 * f2t1.X[ik];
          if(yk >= v) {
            k = ik;
            break;
          }
        }

        // v lies above every blended point, or below the first one, so the function is undefined
        // there.
        if(k < 0) {
          return Double.NaN; // If the position is out of bound
        }
        if((k == 0) && (yk > v)) {
          return Double.NaN; // If the position is not defined
        }

        // Interpolating function
        ENDF_Interpolator interpolator = ENDF_InterpolatorChooser.choose(INTcode - 10);


        // v falls exactly on blended point k, so the Y values at index k of both tables are
        // combined directly.
        if(yk == v) {
          //
          // Special case: the upper bound is lucky (it is the asked position exactly)
          //
          double y1 = f1t1.Y[k];
          double y2 = f2t1.Y[k];
          return interpolator.interpolate(z1, y1, z2, y2, zValue);
        } else {
          if(k <= 0) {
            throw new IllegalStateException("k <= 0 !");
          }
          //
          // General case, interpolating on two sides
          //

          // x is between x(k-1) and x(k)
          // we take the abscissa of a bounding point (or its projection)
          double yk_m1 = (bary1 * f1t1.X[k - 1] + bary2 * f2t1.X[k - 1]);

          // v's fractional position between blended points k-1 and k is carried over to each
          // table's own segment [X[k-1], X[k]]. With f1.X={0,2}, f2.X={4,6} and zValue halfway,
          // the blended points are {2,4}; v=3 gives fraction 0.5, so f1 is read at 1 and f2 at 5.
          double bary_k = (v - yk_m1) / (yk - yk_m1);
          double bary_k_m1 = (yk - v) / (yk - yk_m1);

          double y_x1 = bary_k * f1t1.X[k] + bary_k_m1 * f1t1.X[k - 1];
          double y_x2 = bary_k * f2t1.X[k] + bary_k_m1 * f2t1.X[k - 1];

          double bp1 = f1t1.getY(y_x1);
          double bp2 = f2t1.getY(y_x2);

          return interpolator.interpolate(z1, bp1, z2, bp2, zValue);
        }
      }

      case 3:
      {
        // Type 3 finds v's fractional position in the z-interpolated range, maps it into each
        // table's own range, evaluates there, and interpolates in z with code INTcode-20. With
        // ranges [0,10] and [10,30] halfway, the range is [5,20]; v=8 gives fraction 0.2, read at
        // 2 and at 14.
        DoubleRange range1 = f1t1.definitionRange;
        DoubleRange range2 = f2t1.definitionRange;

        double low = (range1.getMin() +
                      ((zValue - z1) / (z2 - z1)) * (range2.getMin() - range1.getMin()));
        double upr = (range1.getMax() +
                      ((zValue - z1) / (z2 - z1)) * (range2.getMax() - range1.getMax()));

        double v = p.getValue(f1t1.variables[0]);

        // Computes the x for variable=v
        double x = (v - low) / (upr - low);

        // Computes the y for variable=v
        double v1l = range1.getMin() + x * range1.length();
        double v2l = range2.getMin() + x * range2.length();

        Parameters p1 = new Parameters(p);
        p1.setValue(f1t1.variables[0], v1l);

        double y1 = f1t1.getY(p1);

        Parameters p2 = new Parameters(p);
        p2.setValue(f2t1.variables[0], v2l);

        double y2 = f2t1.getY(p2);

        return ENDF_InterpolatorChooser.choose(INTcode - 20).interpolate(z1, y1, z2, y2, zValue);
      }

      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }


  @Override
  public DoubleRange interpolatedGetVariableRange(double z1,
                                                  ENDF_TabulableFunction f1,
                                                  double z2,
                                                  ENDF_TabulableFunction f2,
                                                  double zValue,
                                                  int INTcode,
                                                  VariableValuesFunctionQuery query) {
    if(zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    // A query for another variable is unbounded, unless x is fixed at a value outside this table,
    // which makes it empty.
    if(!query.getRequestedVariable().equals(xVariable)) {
      if(query.isFixed(xVariable)) {
        double xValue = query.getFixedValue(xVariable);
        if(this.isDefined(xValue)) {
          return DoubleRange.INFINITY;
        } else {
          return DoubleRange.EMPTY;
        }
      } else {
        return DoubleRange.INFINITY;
      }
    }

    ENDF_Tabulated1 f1t1 = (ENDF_Tabulated1)f1;
    ENDF_Tabulated1 f2t1 = (ENDF_Tabulated1)f2;

    switch(ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1:
      {
        // Type 1 needs both tables at the same x, so the range is their intersection, whatever
        // zValue is.
        DoubleRange dr1 = f1t1.getXRange(false);
        DoubleRange dr2 = f2t1.getXRange(false);
        return dr1.intersection(dr2);
      }

      case 2:
      {
        // Moves the first point and the last index-paired point linearly from f1 to f2.
        double low = f1t1.X[0] + ((zValue - z1) / (z2 - z1)) * (f2t1.X[0] - f1t1.X[0]);
        int iUpr = Math.min(f1t1.X.length, f2t1.X.length) - 1;
        double upr = f1t1.X[iUpr] + ((zValue - z1) / (z2 - z1)) * (f2t1.X[iUpr] - f1t1.X[iUpr]);

        return new DoubleRange(low, upr);
      }

      case 3:
      {
        DoubleRange dr1 = f1t1.definitionRange;
        DoubleRange dr2 = f2t1.definitionRange;

        // Moves the ends of the two definition ranges linearly to zValue.
        double low = (dr1.getMin() + ((zValue - z1) / (z2 - z1)) * (dr2.getMin() - dr1.getMin()));
        double upr = (dr1.getMax() + ((zValue - z1) / (z2 - z1)) * (dr2.getMax() - dr1.getMax()));

        return new DoubleRange(low, upr);
      }

      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }


  /**
   * computes the range of parameter values of a TAB2 interpolating two TAB1 functions
   * for which the fixed X value is defined
   * @param z1 parameter value for function <code>f1</code>
   * @param f1 function at parameter <code>z1</code>
   * @param z2 parameter value for function <code>f2</code>
   * @param f2 function at parameter <code>z2</code>
   * @param INTCode TAB2 INT code
   * @param fixedValues the fixed values of the variables requested for the future TAB1
   *
   * @return the region covered by a TAB2 interpolating function <code>f1</code> and <code>f2</code>
   */
  @Override
  public DoubleRange interpolatedGetTAB2Range(double z1,
                                                    ENDF_TabulableFunction f1,
                                                    double z2,
                                                    ENDF_TabulableFunction f2,
                                                    int INTCode,
                                                    Parameters fixedValues) {
    ENDF_Tabulated1 f1t1 = (ENDF_Tabulated1)f1;
    ENDF_Tabulated1 f2t1 = (ENDF_Tabulated1)f2;
    // Reports which z values keep the fixed x inside the interpolated domain.
    double x = fixedValues.getValue(xVariable);
    switch(ENDF_InterpolatorChooser.getType(INTCode)) {
      // Type 1: both tables defined gives [z1,z2], one gives only its own z, none gives EMPTY.
      case 1:
        if(f1t1.isDefined(x)) {
          if(f2t1.isDefined(x)) {
            return new DoubleRange(z1, z2);
          } else {
            return new DoubleRange(z1);
          }
        } else {
          if(f2t1.isDefined(x)) {
            return new DoubleRange(z2);
          }
        }
        return DoubleRange.EMPTY;

      case 2:
      {
        // Type 2 bounds each table by its first point and the last index-paired point, then
        // delegates the z solving to ENDF_Tabulated2.
        int iUpr = Math.min(f1t1.X.length, f2t1.X.length) - 1;
        DoubleRange xRangeLeft = new DoubleRange(f1t1.X[0], f1t1.X[iUpr]);
        DoubleRange xRangeRight = new DoubleRange(f2t1.X[0], f2t1.X[iUpr]);
        return ENDF_Tabulated2.interpolatedGetTAB2RangeNonCartesian(z1, xRangeLeft, z2, xRangeRight,
                                                                    x);
      }

      case 3:
      {
        // Type 3 uses each table's full X span.
        DoubleRange xRangeLeft = new DoubleRange(f1t1.X[0], f1t1.X[f1t1.X.length - 1]);
        DoubleRange xRangeRight = new DoubleRange(f2t1.X[0], f2t1.X[f2t1.X.length - 1]);
        return ENDF_Tabulated2.interpolatedGetTAB2RangeNonCartesian(z1, xRangeLeft, z2, xRangeRight,
                                                                    x);
      }

      default:
        throw new IllegalStateException("Unexpected INT code : " + INTCode);
    }
  }


  @Override
  public DoubleRange interpolatedGetYRange(double z1,
                                           ENDF_TabulableFunction f1,
                                           double z2,
                                           ENDF_TabulableFunction f2,
                                           double zValue,
                                           int INTcode,
                                           VariableValuesFunctionQuery query,
                                           DoubleRange xRange) {
    if(zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    if(!query.getRequestedVariable().equals(xVariable)) {
      throw new IllegalArgumentException("query.requestedVariable=" + query.getRequestedVariable() +
                                         ", xVariable=" + xVariable);
    }

    ENDF_Tabulated1 f1t1 = (ENDF_Tabulated1)f1;
    ENDF_Tabulated1 f2t1 = (ENDF_Tabulated1)f2;

    // The union of the Y ranges of the two tables over xRange does not depend on zValue. For raw
    // INT code 1, only f1's range is used.
    DoubleRange yRange1 = f1t1.getYRange(xRange, false);
    if(INTcode == 1) {
      return yRange1;
    }

    DoubleRange yRange2 = f2t1.getYRange(xRange, false);
    return yRange1.union(yRange2);
  }


  @Override
  public FunctionVariableValues
  interpolatedGetVariableAvailableValues(double z1,
                                         ENDF_TabulableFunction f1,
                                         double z2,
                                         ENDF_TabulableFunction f2,
                                         double zValue,
                                         int INTcode,
                                         VariableValuesFunctionQuery query) {
    if(zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    if(!query.getRequestedVariable().equals(xVariable)) {
      throw new IllegalArgumentException("query.requestedVariable=" + query.getRequestedVariable() +
                                         ", xVariable=" + xVariable);
    }
    ENDF_Tabulated1 f1t1 = (ENDF_Tabulated1)f1;
    ENDF_Tabulated1 f2t1 = (ENDF_Tabulated1)f2;

    switch(ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1:
      {
        // Type 1 keeps only the X values that both tables tabulate.
        FunctionVariableValues vv1 = f1t1.getXAvailableValues();
        FunctionVariableValues vv2 = f2t1.getXAvailableValues();
        return vv1.intersection(vv2);
      }

      case 2:
      {
        int iUpr = Math.min(f1t1.X.length, f2t1.X.length) - 1;
        double[] points = new double[iUpr + 1];

        for(int i = 0; i < points.length; i++) {
          // Type 2: each index-paired pair of points is moved linearly to zValue.
          points[i] = f1t1.X[i] + ((zValue - z1) / (z2 - z1)) * (f2t1.X[i] - f1t1.X[i]);
        }

        return new FunctionVariableValues(points[0], points[points.length - 1], points);
      }

      case 3:
      {
        DoubleRange dr1 = f1t1.definitionRange;
        DoubleRange dr2 = f2t1.definitionRange;

        double low = (dr1.getMin() + ((zValue - z1) / (z2 - z1)) * (dr2.getMin() - dr1.getMin()));
        double upr = (dr1.getMax() + ((zValue - z1) / (z2 - z1)) * (dr2.getMax() - dr1.getMax()));

        // Type 3 gives only bounds, with no tabulated points.
        return new FunctionVariableValues(low, upr);
      }

      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }


  @Override
  public double[] interpolatedGetDefinedXs(double z1,
                                           ENDF_TabulableFunction f1,
                                           double z2,
                                           ENDF_TabulableFunction f2,
                                           double zValue,
                                           int INTcode,
                                           VariableValuesFunctionQuery query,
                                           DoubleRange range) {
    if(zValue < z1 || zValue > z2) {
      throw new IllegalArgumentException("z=" + zValue + " must be in [" + z1 + "," + z2 + "]");
    }
    if(!query.getRequestedVariable().equals(xVariable)) {
      throw new IllegalArgumentException("query.requestedVariable=" + query.getRequestedVariable() +
                                         ", xVariable=" + xVariable);
    }
    ENDF_Tabulated1 f1t1 = (ENDF_Tabulated1)f1;
    ENDF_Tabulated1 f2t1 = (ENDF_Tabulated1)f2;

    switch(ENDF_InterpolatorChooser.getType(INTcode)) {
      case 1:
      {
        // Type 1 at an end parameter returns that table's Xs; in between, it returns the sorted
        // merge of both lists.
        if(zValue == z1) {
          return f1t1.getDefinedXs(range);
        } else if(zValue == z2) {
          return f2t1.getDefinedXs(range);
        } else {
          double[] f1Xs = f1t1.getDefinedXs(range);
          double[] f2Xs = f2t1.getDefinedXs(range);
          return ArraysToolbox.mergeSortedArrays(f1Xs, f2Xs);
        }
      }

      case 2:
      {
        int iUpr = Math.min(f1t1.X.length, f2t1.X.length) - 1;
        double[] points = new double[iUpr + 1];
        int iPoints = 0;

        for(int i = 0; i < points.length; i++) {
          // Type 2 keeps the moved index-paired points that fall inside range.
          double x = f1t1.X[i] + ((zValue - z1) / (z2 - z1)) * (f2t1.X[i] - f1t1.X[i]);
          if(range.isInRange(x)) {
            points[iPoints++] = x;
          }
        }
        double[] result = new double[iPoints];
        System.arraycopy(points, 0, result, 0, iPoints);
        return result;
      }

      case 3:
        // Type 3 has no fixed tabulated points at an intermediate z.
        return new double[0];

      default:
        throw new IllegalStateException("Unexpected interpolation : " + INTcode);
    }
  }




  // ----------------------------------------------------------------------
  // MISC
  // ----------------------------------------------------------------------

  public DoubleRange getXRangeForYRange(DoubleRange yRange, int iRangeToInspect){
    // Returns the hull of all x where the curve's y lies in yRange, over every segment or only
    // segment iRangeToInspect when that is not negative. Zero-width jump segments are skipped. The
    // builder keeps only the overall min and max, so gaps between matching pieces are filled. For
    // a linear segment (0,0)-(10,100) and yRange [20,50], crossings at 2 and 5 give [2,5].
    double yMin=yRange.getMin();
    double yMax=yRange.getMax();
    DoubleRange.Builder builder=new DoubleRange.Builder();
    for (int i=0;i<X.length-1;i++){
      double x1=X[i];
      double x2=X[i+1];
      double y1=Y[i];
      double y2=Y[i+1];
      if ((iRangeToInspect<0 || i==iRangeToInspect) && x1!=x2){// ranges we are interested in
        int INTCode=getINTforIndex(i);
        // Cases are picked by where each end value lies relative to [yMin,yMax]. A bound that is
        // crossed adds the x of the crossing found by the interpolator's intersection, and an end
        // inside the band adds its own x.
        if (y1<yMin){
          if (y2<yMin){
            // no y in [y1,y2]
          } else if (yMin<=y2 && y2<=yMax){
            // y2 included in range. Only one intersection
            DoubleRange inter=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMin);
            builder.addInRange(inter);
            builder.addInRange(x2);
          } else {// y2>yMax
            // two or four intersections
            DoubleRange interMin=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMin);
            DoubleRange interMax=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMax);
            builder.addInRange(interMin);
            builder.addInRange(interMax);
          }
        } else if (yMin<=y1 && y1<= yMax){
          if (y2<yMin){
            // one intersection
            DoubleRange inter=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMin);
            builder.addInRange(x1);
            builder.addInRange(inter);
          } else if (yMin<=y2 && y2<=yMax){
            // it's simple
            builder.addInRange(x1);
            builder.addInRange(x2);
          } else {
            DoubleRange inter=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMax);
            // one intersection
            builder.addInRange(x1);
            builder.addInRange(inter);
          }
        } else { // y1>yMax
          if (y2<yMin){ // two or four intersections
            DoubleRange interMax=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMax);
            DoubleRange interMin=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMin);
            builder.addInRange(interMax);
            builder.addInRange(interMin);
          } else if (yMin<=y2 && y2<=yMax){ // one intersection
            DoubleRange inter=ENDF_InterpolatorChooser.choose(INTCode).intersection(x1,y1,x2,y2,yMax);
            builder.addInRange(inter);
            builder.addInRange(x2);
          } else {// no y in [y1,y2]
          }
        }
      }
    }
    return builder.getResult();
  }

}
