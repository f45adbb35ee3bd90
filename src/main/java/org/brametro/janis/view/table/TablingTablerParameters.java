/*
 * Holds the tabling settings for the X axis: a sampler, user-chosen X values and the range the
 * sampler and custom values apply to. getAllXValues joins three sources into one sorted array in a
 * target unit: the X values coming from the table data, the sampler's output over the range, and
 * the custom values that lie in range with a homogeneous unit. Changing the X variable drops the
 * custom values, since they were chosen for the old one.
 */
package org.brametro.janis.view.table;

import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.data.Variable;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.RenderingViewerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.ArraysToolbox;

public class TablingTablerParameters extends RenderingViewer2DParameters {

  // -----------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  public static final long serialVersionUID = 5350643909130537284L;

  // -----------------------------------------------------------------------------------------------
  // INSTANCE DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  private Sampler xSampler;
  private SortedSet<Value> customXValues;
  private ValueRange range;

  // -----------------------------------------------------------------------------------------------
  // CONSTRUCTORS AND DESTRUCTORS
  // -----------------------------------------------------------------------------------------------

  public TablingTablerParameters() {
    super();
    this.xSampler = NullSampler.INSTANCE;
    this.customXValues = new TreeSet<Value>();
    // With these defaults NullSampler produces nothing for any range, including this empty one,
    // and no custom values exist yet.
    this.range = ValueRange.EMPTY;
  }

  public TablingTablerParameters(TablingTablerParameters toCopy) {
    super(toCopy);
    // The copy gets its own sampler and its own set of custom values, so adding or removing values
    // on one side does not show on the other; the range is shared by reference.
    this.xSampler = toCopy.xSampler.newInstance();
    this.customXValues = new TreeSet<Value>(toCopy.customXValues);
    this.range = toCopy.range;
  }

  @Override
  public RenderingViewerParameters newInstance() {
    return new TablingTablerParameters(this);
  }

  // -----------------------------------------------------------------------------------------------
  // BOOLEAN METHODS
  // -----------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o) {
    if (! (o instanceof TablingTablerParameters)) {
      return false;
    }

    TablingTablerParameters other = (TablingTablerParameters) o;
    // Samplers are compared by identity, not by equals.
    return super.equals(o) &&
        (xSampler == other.xSampler) &&
        customXValues.equals(other.customXValues) &&
        range.equals(other.range);
  }

  @Override
  public int hashCode() {
    int result = 37 * super.hashCode();
    result += xSampler.hashCode();
    result += customXValues.hashCode();
    result += range.hashCode();
    return result;
  }

  // -----------------------------------------------------------------------------------------------
  // OBJECT INTERFACE
  // -----------------------------------------------------------------------------------------------

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("xSampler=").append(xSampler);
    if (!customXValues.isEmpty()) {
      sb.append(" custom=").append(customXValues.size()).append(" values");
    }
    sb.append(" range=").append(range);
    return sb.toString();
  }

  // -----------------------------------------------------------------------------------------------
  // COMMAND
  // -----------------------------------------------------------------------------------------------

  @Override
  public void setXVariable(Variable newXVariable) {
    // Custom values are cleared whenever no X variable was set before or the new one differs;
    // setting the same variable again keeps them.
    if (getXVariable() == null || !getXVariable().equals(newXVariable)) {
      customXValues = new TreeSet<Value>();
    }
    super.setXVariable(newXVariable);
  }

  public Sampler getXSampler() {
    return xSampler;
  }

  public void setXSampler(Sampler xSampler) {
    this.xSampler = xSampler;
  }

  public SortedSet<Value> getCustomXValues() {
    return customXValues;
  }

  public void setCustomXValues(SortedSet<Value> customXValues) {
    this.customXValues = customXValues;
  }

  public ValueRange getRange() {
    return range;
  }

  public void setRange(ValueRange range) {
    this.range = range;
  }

  /**
   * Return a sorted array merging the table X values, the samples and the custom values lying
   * in the range. The returned values are in the given unit.
   * 
   * @param xUnit the unit in which the X are expressed.
   * @throws TooManySamplesException if the number of samples would exceed a limit.
   */
  public double[] getAllXValues(AbstractValue[] tablerXValues, Unit xUnit)
      throws TooManySamplesException {

    // Add the Values contained in the Table
    // ---------------------------------------------
    double tmp[] = new double[tablerXValues.length];
    int iTmp = 0;
    for (int i = 0; i < tmp.length; i++) {
      if (!tablerXValues[i].isEmpty()) {
        // Empty table values and those whose conversion gives NaN are skipped; the rest are packed
        // at the front of tmp and trimmed below.
        double v = tablerXValues[i].getValue().doubleValue(xUnit);
        if (!Double.isNaN(v)) {
          tmp[iTmp++] = v;
        }
      }
    }
    // Trimmed copy of the data values; the sampler then runs on the range converted to xUnit and
    // may throw TooManySamplesException, or IllegalArgumentException for a LogSampler given an
    // empty or non-positive range.
    double[] dataXValuesDouble = new double[iTmp];
    System.arraycopy(tmp, 0, dataXValuesDouble, 0, iTmp);

    // Add the samples
    // ---------------------------------------------
    double samplerXValues[] = xSampler.getSamples(range.doubleRange(xUnit), xUnit);

    // Add the custom X values
    // ---------------------------------------------
    double tmpCustomXs[] = new double[customXValues.size()];
    int iCustom = 0;
    for (Value v : customXValues) {
      // A custom value is kept only when its unit is homogeneous with the range's and it lies
      // inside the range; TreeSet iteration yields them in the set's order.
      if (range.getMin().getUnit().isHomogeneous(v.getUnit())
          && range.isInRange(v)) {
        tmpCustomXs[iCustom++] = v.doubleValue(xUnit);
      }
    }
    double[] customXs = new double[iCustom];
    System.arraycopy(tmpCustomXs, 0, customXs, 0, iCustom);

    // Merge the values
    // ---------------------------------------------
    double[] xs = ArraysToolbox.mergeSortedArrays(dataXValuesDouble, samplerXValues);
    // Two pairwise merges combine the data values with the samples, then that result with the
    // custom values; each input array is expected in ascending order.
    return ArraysToolbox.mergeSortedArrays(xs, customXs);
  }

}
