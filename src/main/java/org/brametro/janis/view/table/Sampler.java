package org.brametro.janis.view.table;

import java.io.Serializable;

import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

public interface Sampler extends Serializable {

  // -----------------------------------------------------------------------------------------------
  // PUBLIC TYPES
  // -----------------------------------------------------------------------------------------------

  public enum Type {
      NULL, LIN, LOG;
  }

  // -----------------------------------------------------------------------------------------------
  // CLASS DATA MEMBERS
  // -----------------------------------------------------------------------------------------------

  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * Upper bound on the number of samples. A larger count raises TooManySamplesException.
   */
  public static final int LIMIT = 100000;

  // -----------------------------------------------------------------------------------------------
  // ACCESS
  // -----------------------------------------------------------------------------------------------

  /**
   * Estimates the number of samples that will be created for the given range.
   * 
   * @throws TooManySamplesException if the values were to be computed and the number of
   *           samples would exceed a limit.
   */
  int estimateNumberOfSamples(ValueRange range) throws TooManySamplesException;

  /**
   * Returns the nature of the values: NULL, LIN or LOG.
   * LOG means the values cannot cross or touch 0.
   */
  Type getType();

  /**
   * Return false if the X values must be strictly positive.
   * 
   * @see #getSamples(DoubleRange, Unit)
   */
  boolean allowNegatives();

  /**
   * Called when a parameter set is copied, so the copy gets its own sampler.
   */
  Sampler newInstance();

  /**
   * Return a sorted array containing all the samples within the given boundary.
   * The two bounds (min and max) should be included as possible values. But there is no guarantee
   * that they will effectively be included.<br>
   * If range.isEmpty() || range.getMin() <= 0 : should throw an
   * IllegalArgumentException()
   * 
   * @throws TooManySamplesException if the number of samples would exceed a limit.
   */
  double[] getSamples(DoubleRange range, Unit xUnit) throws TooManySamplesException;
}
