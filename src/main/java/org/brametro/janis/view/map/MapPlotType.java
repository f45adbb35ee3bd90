/*
 * Describes a kind of map plot: the X and Y axes, the physical dimensions of X, Y and the colored
 * Z values, an optional scale type per axis, and which scale types X and Y may take. Scale types
 * start as null, which toString shows as auto, and can be set later. The allowed sets start as
 * linear plus logarithmic and are refilled in place by their setters. equals and hashCode cover
 * the superclass state and every field, so two types match only when all axes, dimensions and
 * scale settings match.
 */
package org.brametro.janis.view.map;

import java.util.EnumSet;
import java.util.Set;

import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.view.RenderType;
import org.brametro.janis.view.plot.ScaleType;

public class MapPlotType extends RenderType {

  public static final long serialVersionUID = 5350643909130537284L;

  private final MapPlotAxis xAxis;
  private final MapPlotAxis yAxis;
  private final PhysDimension xDimension;
  private final PhysDimension yDimension;
  private final PhysDimension zDimension;
  private ScaleType xScaleType;
  private ScaleType yScaleType;
  private ScaleType zScaleType;
  /**
   * Final but mutable: the setters below clear and refill these same sets, so a set obtained
   * earlier from a getter sees later changes.
   */
  private final EnumSet<ScaleType> allowedXScaleTypes;
  private final EnumSet<ScaleType> allowedYScaleTypes;

  public MapPlotType(
      MapPlotAxis xAxis,
      PhysDimension xDimension,
      MapPlotAxis yAxis,
      PhysDimension yDimension,
      PhysDimension zDimension) {
    this.xAxis = xAxis;
    this.yAxis = yAxis;
    this.xDimension = xDimension;
    this.yDimension = yDimension;
    this.zDimension = zDimension;
    // Null here is printed as auto by toString; a caller picks a scale later through the setters.
    this.xScaleType = null;
    this.yScaleType = null;
    this.zScaleType = null;
    this.allowedXScaleTypes = EnumSet.of(ScaleType.LIN_SCALE,
        ScaleType.LOG_SCALE);
    this.allowedYScaleTypes = EnumSet.of(ScaleType.LIN_SCALE,
        ScaleType.LOG_SCALE);
  }

  /**
   * The instanceof test also rejects null before the cast. The axes and dimensions are compared
   * without null checks, so they must be non-null in this object or a NullPointerException
   * follows.
   */
  public boolean equals(Object o) {
    if (!(o instanceof MapPlotType))
      return false;

    MapPlotType other = (MapPlotType) o;

    if (!super.equals(o))
      return false;
    return this.allowedXScaleTypes.equals(other.allowedXScaleTypes)
        && this.allowedYScaleTypes.equals(other.allowedYScaleTypes)
        && (this.xScaleType == null ? other.xScaleType == null : this.xScaleType
            .equals(other.xScaleType))
        && (this.yScaleType == null ? other.yScaleType == null : this.yScaleType
            .equals(other.yScaleType))
        && (this.zScaleType == null ? other.zScaleType == null : this.zScaleType
            .equals(other.zScaleType))
        && this.xAxis.equals(other.xAxis)
        && this.yAxis.equals(other.yAxis)
        && this.xDimension.equals(other.xDimension)
        && this.yDimension.equals(other.yDimension)
        && this.zDimension.equals(other.zDimension);
  }

  /**
   * Combines the same fields as equals, each folded in as 37 * result + hash, with a null scale
   * type counted as 0. The scale types and allowed sets are mutable, so changing them alters the
   * hash of an object already stored in a hash-based collection.
   */
  public int hashCode() {
    int result = super.hashCode();
    result = 37 * result + this.allowedXScaleTypes.hashCode();
    result = 37 * result + this.allowedYScaleTypes.hashCode();
    result = 37 * result
        + (this.xScaleType == null ? 0 : this.xScaleType.hashCode());
    result = 37 * result
        + (this.yScaleType == null ? 0 : this.yScaleType.hashCode());
    result = 37 * result
        + (this.zScaleType == null ? 0 : this.zScaleType.hashCode());
    result = 37 * result + this.xAxis.hashCode();
    result = 37 * result + this.yAxis.hashCode();
    result = 37 * result + this.xDimension.hashCode();
    result = 37 * result + this.yDimension.hashCode();
    result = 37 * result + this.zDimension.hashCode();
    return result;
  }

  public Set<ScaleType> getAllowedXScaleTypes() {
    return allowedXScaleTypes;
  }

  public Set<ScaleType> getAllowedYScaleTypes() {
    return allowedYScaleTypes;
  }

  public ScaleType getXScaleType() {
    return this.xScaleType;
  }

  public ScaleType getYScaleType() {
    return this.yScaleType;
  }
  
  public ScaleType getZScaleType() {
    return this.zScaleType;
  }

  public MapPlotAxis getXAxis() {
    return xAxis;
  }

  public MapPlotAxis getYAxis() {
    return yAxis;
  }

  public PhysDimension getXDimension() {
    return this.xDimension;
  }

  public PhysDimension getYDimension() {
    return this.yDimension;
  }
  
  public PhysDimension getZDimension() {
    return this.zDimension;
  }

  public void setAllowedXScaleTypes(
      ScaleType[] newAllowedXScaleTypes) {
    // An empty array leaves no X scale type allowed; duplicates in the array collapse into one
    // entry because the target is a set.
    allowedXScaleTypes.clear();
    for (ScaleType st : newAllowedXScaleTypes)
      allowedXScaleTypes.add(st);
  }

  public void setAllowedYScaleTypes(
      ScaleType[] newAllowedYScaleTypes) {
    allowedYScaleTypes.clear();
    for (ScaleType st : newAllowedYScaleTypes)
      allowedYScaleTypes.add(st);
  }
  
  public void setXScaleType(ScaleType newXScaleType) {
    this.xScaleType = newXScaleType;
  }

  public void setYScaleType(ScaleType newYScaleType) {
    this.yScaleType = newYScaleType;
  }
  
  public void setZScaleType(ScaleType newZScaleType) {
    this.zScaleType = newZScaleType;
  }

  /**
   * Writes one field per line after the superclass text.
   */
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("MapPlotType\n");
    buffer.append(super.toString());
    buffer.append("xScaleType : "
        + (xScaleType == null ? "auto" : xScaleType) + '\n');
    buffer.append("yScaleType : "
        + (yScaleType == null ? "auto" : yScaleType) + '\n');
    buffer.append("zScaleType : "
        + (zScaleType == null ? "auto" : zScaleType) + '\n');
    buffer.append("xAxis : " + xAxis + '\n');
    buffer.append("yAxis : " + yAxis + '\n');
    buffer.append("xDimension : " + xDimension + '\n');
    buffer.append("yDimension : " + yDimension + '\n');
    buffer.append("zDimension : " + zDimension + '\n');
    return buffer.toString();
  }
}
