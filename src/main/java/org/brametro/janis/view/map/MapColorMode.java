package org.brametro.janis.view.map;

import java.awt.Color;
import java.io.Serializable;

import org.brametro.math.units.Value;

/**
 * This classes associate a color to a data-point thanks to its value, so that
 * we can easily plot maps.
 * 
 */
public abstract class MapColorMode implements Serializable {

  /**
   * Serial version shared with the other map classes, so changing the fields below affects
   * deserialization of saved instances.
   */
  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * Protected so subclasses read these directly in colorFor; they are stored as given, and a null
   * color is passed on unchanged.
   */
  protected Color colorEmpty;
  protected Color colorLower;
  protected Color colorHigher;

  /**
   * General constructor for {@link MapColorMode}.
   * 
   * @param lower
   *          the color to associate to values lower than the lower bound
   * @param higher
   *          the color to associate to values higher than the higher bound
   * @param empty
   *          the color to associate to missing values
   */
  public MapColorMode(Color lower, Color higher, Color empty) {
    colorLower = lower;
    colorHigher = higher;
    colorEmpty = empty;
  }

  /**
   * This method associates a color to field values.
   * 
   * @param value
   *          the value of a field
   * @return the color associated to <code>value</code> in our color mode.
   */
  public abstract Color colorFor(Value value);

  public Color getColorEmpty() {
    return colorEmpty;
  }

  public Color getColorLower() {
    return colorLower;
  }

  public Color getColorHigher() {
    return colorHigher;
  }
}
