package org.brametro.janis.view.map;

/**
 * Used by the visitor pattern.
 */
public interface MapPlotVisitor {

  /**
   * Called from MapPlotGrid.accept. Each MapPlot subclass needs its own method here.
   */
  void visitMapPlotGrid(MapPlotGrid plot);
  
}
