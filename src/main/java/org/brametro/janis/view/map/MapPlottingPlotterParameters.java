/*
 * Holds the settings a map viewer renders with: for each of X, Y and Z an optional scale type and
 * value range, plus the output size in pixels, on top of the 3D viewer parameters. Unset scale
 * types and ranges are null and the pixel sizes start at 0. newInstance returns a copy made by the
 * copy constructor. equals, hashCode and toString cover the fields added here together with the
 * superclass state.
 */
package org.brametro.janis.view.map;

import org.brametro.janis.view.RenderingViewer3DParameters;
import org.brametro.janis.view.RenderingViewerParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Parameters of a 2D map viewer.
 * 
 */
public class MapPlottingPlotterParameters
   extends RenderingViewer3DParameters {

  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * Null means the scale type or range for that axis has not been set.
   */
  private ScaleType xScaleType = null;
  private ValueRange xRange = null;
  private ScaleType yScaleType = null;
  private ValueRange yRange = null;
  private ScaleType zScaleType = null;
  private ValueRange zRange = null;
  /**
   * These are primitive ints, so they read 0 until set, and equals compares them exactly.
   */
  private int pixelsWidth;
  private int pixelsHeight;

  public MapPlottingPlotterParameters() {
    super();
  }

  public MapPlottingPlotterParameters(MapPlottingPlotterParameters toCopy) {
    super(toCopy);

    // Scale types and ranges are copied by reference, so the copy and the original share the same
    // range objects.
    this.xScaleType = toCopy.xScaleType;
    this.xRange = toCopy.xRange;
    this.yScaleType = toCopy.yScaleType;
    this.yRange = toCopy.yRange;
    this.zScaleType = toCopy.zScaleType;
    this.zRange = toCopy.zRange;
    this.pixelsWidth = toCopy.pixelsWidth;
    this.pixelsHeight = toCopy.pixelsHeight;
  }

  @Override
  public RenderingViewerParameters newInstance() {
    return new MapPlottingPlotterParameters(this);
  }

  @Override
  public boolean equals(
      Object obj) {
    // The same instance is equal at once; otherwise the superclass state must match first.
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    // An exact class test, so an instance of a subclass never equals an instance of this class,
    // even with identical fields.
    if (getClass() != obj.getClass())
      return false;
    MapPlottingPlotterParameters other = (MapPlottingPlotterParameters) obj;
    if (pixelsHeight != other.pixelsHeight)
      return false;
    if (pixelsWidth != other.pixelsWidth)
      return false;
    // Each range and scale type is compared null-safely: two nulls match, one null against a set
    // value does not, and otherwise equals decides.
    if (xRange == null) {
      if (other.xRange != null)
        return false;
    }
    else if (!xRange.equals(other.xRange))
      return false;
    if (xScaleType == null) {
      if (other.xScaleType != null)
        return false;
    }
    else if (!xScaleType.equals(other.xScaleType))
      return false;
    if (yRange == null) {
      if (other.yRange != null)
        return false;
    }
    else if (!yRange.equals(other.yRange))
      return false;
    if (yScaleType == null) {
      if (other.yScaleType != null)
        return false;
    }
    else if (!yScaleType.equals(other.yScaleType))
      return false;
    if (zRange == null) {
      if (other.zRange != null)
        return false;
    }
    else if (!zRange.equals(other.zRange))
      return false;
    if (zScaleType == null) {
      if (other.zScaleType != null)
        return false;
    }
    else if (!zScaleType.equals(other.zScaleType))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Folds in the same fields that equals checks, so objects that are equal give the same hash;
    // null references add 0.
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + pixelsHeight;
    result = prime * result + pixelsWidth;
    result = prime * result + ((xRange == null) ? 0 : xRange.hashCode());
    result = prime * result + ((xScaleType == null) ? 0 : xScaleType.hashCode());
    result = prime * result + ((yRange == null) ? 0 : yRange.hashCode());
    result = prime * result + ((yScaleType == null) ? 0 : yScaleType.hashCode());
    result = prime * result + ((zRange == null) ? 0 : zRange.hashCode());
    result = prime * result + ((zScaleType == null) ? 0 : zScaleType.hashCode());
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The X and Y variables come from the superclass getters; unset scale types and ranges print
    // as null.
    sb.append("xVariable=").append(getXVariable());
    sb.append(" xScaleType=").append(xScaleType);
    sb.append(" xRange=").append(xRange);
    sb.append(" yVariable=").append(getYVariable());
    sb.append(" yScaleType=").append(yScaleType);
    sb.append(" yRange=").append(yRange);
    sb.append(" zScaleType=").append(zScaleType);
    sb.append(" zRange=").append(zRange);
    sb.append(" pixelsWidth=").append(pixelsWidth);
    sb.append(" pixelsHeight=").append(pixelsHeight);
    return sb.toString();
  }

  public ScaleType getXScaleType() {
    return xScaleType;
  }

  public void setXScaleType(ScaleType scaleType) {
    this.xScaleType = scaleType;
  }

  public ValueRange getXRange() {
    return xRange;
  }

  public void setXRange(ValueRange range) {
    this.xRange = range;
  }

  public ScaleType getYScaleType() {
    return yScaleType;
  }

  public void setYScaleType(ScaleType scaleType) {
    this.yScaleType = scaleType;
  }

  public ValueRange getYRange() {
    return yRange;
  }

  public void setYRange(ValueRange range) {
    this.yRange = range;
  }

  public ScaleType getZScaleType() {
    return zScaleType;
  }

  public void setZScaleType(ScaleType scaleType) {
    this.zScaleType = scaleType;
  }

  public ValueRange getZRange() {
    return zRange;
  }

  public void setZRange(ValueRange range) {
    this.zRange = range;
  }

  public int getPixelsWidth() {
    return pixelsWidth;
  }

  /**
   * No check is made here, so zero or negative sizes are stored as given.
   */
  public void setPixelsWidth(int pixelsWidth) {
    this.pixelsWidth = pixelsWidth;
  }

  public int getPixelsHeight() {
    return pixelsHeight;
  }

  public void setPixelsHeight(int pixelsHeight) {
    this.pixelsHeight = pixelsHeight;
  }

}
