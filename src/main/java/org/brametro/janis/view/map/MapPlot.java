package org.brametro.janis.view.map;

/**
 * Representation of a map plot as an abstract data type.
 */
public abstract class MapPlot {

  /**
   * Dispatches to the visitor method matching this concrete plot type.
   */
  public abstract void accept(MapPlotVisitor visitor);
  
}
