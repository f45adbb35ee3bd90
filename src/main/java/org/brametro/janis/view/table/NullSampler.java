/*
 * Sampler that yields no samples: it reports type NULL, allows negative values, estimates zero for
 * any range and returns an empty array. It has no state, so one shared instance serves every
 * caller.
 */
package org.brametro.janis.view.table;

import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

public class NullSampler implements Sampler {

  // -----------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  public static final long serialVersionUID = 5350643909130537284L;
  
  /**
   * Sole instance; the constructor is private, so every reference points here.
   */
  public static final NullSampler INSTANCE = new NullSampler();

  // -----------------------------------------------------------------------------------------------
  // CONSTRUCTORS
  // -----------------------------------------------------------------------------------------------

  private NullSampler() {
    super();
  }

  // -----------------------------------------------------------------------------------------------
  // ACCESS
  // -----------------------------------------------------------------------------------------------

  @Override
  public Type getType() {
    return Type.NULL;
  }

  public boolean allowNegatives() {
    return true;
  }

  @Override
  public Sampler newInstance() {
    // Returns the shared instance instead of a copy, since there is no state to duplicate; copies
    // are therefore the same object.
    return INSTANCE;
  }

  @Override
  public int estimateNumberOfSamples(ValueRange xvr) {
    return 0;
  }

  /**
   * No check on the range, unlike LogSampler, so an empty or non-positive range gives an empty
   * result instead of an exception.
   */
  public double[] getSamples(DoubleRange dr, Unit unit) {
    return new double[0];
  }

  // -----------------------------------------------------------------------------------------------
  // OBJECT
  // -----------------------------------------------------------------------------------------------

  public String toString() {
    return "NullSampler";
  }

}
