/*
 * Labels a map axis from a physical dimension: the long label uses the dimension's name and the
 * short label its symbol, and both add the unit symbol in parentheses unless the unit is
 * dimensionless.
 */
package org.brametro.janis.view.map;

import org.brametro.janis.data.PhysDimension;

/**
 * A MapPlotAxis which has a physical dimension.
 */
public class MapPlotAxisPhysDimension
    implements MapPlotAxis {

  public static final long serialVersionUID = 5350643909130537284L;
  
  private final PhysDimension physDim;
  
  public MapPlotAxisPhysDimension(PhysDimension physDim) {
    this.physDim = physDim;
  }

  @Override
  public String getLongString() {
    StringBuilder sb = new StringBuilder();
    sb.append(physDim.getName());
    // A dimensionless unit gets no suffix, so the label is just the bare name.
    if (!physDim.getUnit().isDimensionLess())
      sb.append(" (").append(physDim.getUnit().getSymbol()).append(')');
    return sb.toString();
  }

  @Override
  public String getShortString() {
    StringBuilder sb = new StringBuilder();
    sb.append(physDim.getSymbol());
    if (!physDim.getUnit().isDimensionLess())
      sb.append(" (").append(physDim.getUnit().getSymbol()).append(')');
    return sb.toString();
  }
  
}
