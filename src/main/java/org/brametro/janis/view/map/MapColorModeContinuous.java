package org.brametro.janis.view.map;

import java.awt.Color;

import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.tools.ColorToolbox;

/**
 * This kind of {@link MapColorMode} is based on continuous color scales to
 * associate a color to a given field value.
 * 
 */
public class MapColorModeContinuous extends MapColorMode {

  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * Holds the bound values in the unit below, one entry per color at the same index.
   */
  private final double[] bounds;
  private final Unit unit;
  private final Color[] colors;

  /**
   * 
   * @param lower
   *          the color to associate to values which are lower than the lower
   *          bound
   * @param bounds
   *          the bounds of the color scale, the length is
   *          <code>bounds.length</code>
   *          (<code>bounds.length == colors.length</code>)
   * @param colors
   *          the colors to associate to each bound, the length is
   *          <code>colors.length</code> (<code>bounds.length ==
   *          colors.length</code>)
   * @param higher
   *          the color to associate to values which are higher than the higher
   *          bound
   * @param empty
   *          the color to associate to missing values
   */
  public MapColorModeContinuous(Color lower, Value[] bounds, Color[] colors,
      Color higher, Color empty) {
    super(lower, higher, empty);
    if (bounds.length < 2)
      throw new IllegalArgumentException("Need at least two bounds");
    if (colors.length < 2)
      throw new IllegalArgumentException("Need at least two colors");
    if (bounds.length != colors.length)
      throw new IllegalArgumentException(
          "Bounds and colors arrays length mismatch, bounds.length="
              + bounds.length + " colors.length=" + colors.length);

    // Every bound is converted to the unscaled unit of the first bound, and colorFor converts
    // incoming values to the same unit. Bounds written in different scalings of one unit therefore
    // compare on one scale.
    unit = bounds[0].getUnit().getUnscaledUnit();
    this.bounds = new double[bounds.length];
    for (int i = 0; i < bounds.length; i++)
      this.bounds[i] = bounds[i].doubleValue(unit);
    this.colors = colors;
  }

  /**
   * Same scale as the two-argument form, with dimensionless bounds.
   */
  public static MapColorModeContinuous defaultMatrixColorMode(double extent) {
    return defaultMatrixColorMode(extent, Unit.DIMENSIONLESS);
  }

  public static MapColorModeContinuous defaultMatrixColorMode(double extent,
      Unit unit) {
    // Nine bounds, symmetric around zero, with white at zero. With extent 2 they are -20, -2,
    // -1.6, -0.2, 0, 0.2, 1.6, 2, 20. Values under the first bound get magenta, values over the
    // last get yellow, and missing values get gray. Extent must be positive for the bounds to
    // ascend.
    return new MapColorModeContinuous(Color.magenta, new Value[] {
        new DoubleValue(-10d * extent, unit),
        new DoubleValue(-1d * extent, unit),
        new DoubleValue(-0.8d * extent, unit),
        new DoubleValue(-0.1d * extent, unit),
        new DoubleValue(0d, unit),
        new DoubleValue(0.1d * extent, unit),
        new DoubleValue(0.8d * extent, unit),
        new DoubleValue(1.0d * extent, unit),
        new DoubleValue(10d * extent, unit) },
        new Color[] { Color.cyan, new Color(100, 0, 0), Color.red,
            new Color(255, 200, 80), Color.white, new Color(200, 255, 80),
            Color.green, new Color(0, 100, 0), Color.cyan }, Color.yellow,
        Color.gray);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.brametro.janis.view.map.MapColorMode#colorFor(org.brametro.math.units.Value)
   */
  @Override
  public Color colorFor(Value value) {
    // A null value throws here. Only values strictly outside the first and last bound get the
    // lower or higher color, so a value equal to an end bound goes to the gradient.
    double v = value.doubleValue(unit);
    if (v < bounds[0])
      return this.colorLower;
    if (v > bounds[bounds.length - 1])
      return this.colorHigher;
    return ColorToolbox.rgbGradient(bounds, colors, this.colorEmpty, v, false);
  }
}
