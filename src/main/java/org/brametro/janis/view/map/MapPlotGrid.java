package org.brametro.janis.view.map;

import org.brametro.math.units.Unit;

/**
 * Representation of a map plot as data for colored rectangles.
 */
public class MapPlotGrid extends MapPlot {

  /**
   * Stores and returns all arrays by reference, so callers share the grid data.
   */
  private final Unit xUnit;
  private final Unit yUnit;
  private final Unit zUnit;
  /**
   * Nothing here checks that xBounds, yBounds and zValues have matching lengths, and any shapes
   * are accepted.
   */
  private final double[] xBounds;
  private final double[] yBounds;
  private final double[][] zValues;

  public MapPlotGrid(
      Unit xUnit,
      Unit yUnit,
      Unit zUnit,
      double[] xBounds,
      double[] yBounds,
      double[][] zValues) {
    this.xUnit = xUnit;
    this.yUnit = yUnit;
    this.zUnit = zUnit;
    this.xBounds = xBounds;
    this.yBounds = yBounds;
    this.zValues = zValues;
  }

  @Override
  public void accept(MapPlotVisitor visitor) {
    visitor.visitMapPlotGrid(this);
  }

  /**
   * Returns the Unit for the X axis.
   */
  public Unit getXUnit() {
    return this.xUnit;
  }

  /**
   * Returns the Unit for the Y axis.
   */
  public Unit getYUnit() {
    return this.yUnit;
  }

  /**
   * Returns the Unit for the Z axis (color legend).
   */
  public Unit getZUnit() {
    return this.zUnit;
  }

  /**
   * Returns the bounds for the X axis.
   */
  public double[] getXBounds() {
    return this.xBounds;
  }

  /**
   * Returns the bounds for the Y axis.
   */
  public double[] getYBounds() {
    return this.yBounds;
  }

  /**
   * Returns the values for the Z axis (color legend).
   */
  public double[][] getZValues() {
    return this.zValues;
  }
}
