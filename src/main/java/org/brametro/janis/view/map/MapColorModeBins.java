package org.brametro.janis.view.map;

import java.awt.Color;

import org.brametro.math.units.Value;
import org.brametro.tools.ColorToolbox;

/**
 * This kind of {@link MapColorMode} is based on a discrete set of bins or
 * clusters to associate a color to a given field value.
 * 
 */
public class MapColorModeBins extends MapColorMode {

  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * Bounds stay as Value objects here, unlike the continuous mode, which converts them to doubles
   * in one unit.
   */
  private final Value[] bounds;
  private final Color[] colors;

  /**
   * 
   * @param lower
   *          the color to associate to values which are lower than the lower
   *          bound
   * @param bounds
   *          the bounds to use to sort the values thanks to bins, the length is
   *          <code>bounds.length</code>
   *          (<code>bounds.length + 1 == colors.length</code>)
   * @param colors
   *          the colors to associate to each value, the length is
   *          <code>colors.length</code> (<code>bounds.length + 1 ==
   *          colors.length</code>)
   * @param higher
   *          the color to associate to values which are higher than the higher
   *          bound
   * @param empty
   *          the color to associate to missing values
   */
  public MapColorModeBins(Color lower, Value[] bounds, Color[] colors,
      Color higher, Color empty) {
    super(lower, higher, empty);

    // Together these checks require at least two bounds and exactly bounds.length + 1 colors, e.g.
    // 3 bounds need 4 colors.
    if (bounds.length < 2)
      throw new IllegalArgumentException("Need at least two bounds");
    if (colors.length < 1)
      throw new IllegalArgumentException("Need at least one color");
    if (bounds.length + 1 != colors.length)
      throw new IllegalArgumentException(
          "Bounds and colors arrays length mismatch, bounds.length="
              + bounds.length + " colors.length=" + colors.length);

    // Arrays are kept by reference, so later changes by the caller to either array are seen by
    // this mode.
    this.bounds = bounds;
    this.colors = colors;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.brametro.janis.view.map.MapColorMode#colorFor(org.brametro.math.units.Value)
   */
  @Override
  public Color colorFor(Value value) {
    // Placeholder: ignores the bins and returns a random blue-to-red color
    return ColorToolbox.rgbGradient(0d, Color.blue, 1d, Color.red, Math.random());
  }
}
