package org.brametro.janis.view.map;

import org.brametro.janis.view.Producer3D;
import org.brametro.janis.view.RenderingDataParameters;

/**
 * Interface for any map plot producers.
 */
public interface MapPlotProducer extends Producer3D {
  
  /**
   * Returns what kind of {@link MapPlot} this renderer can create.
   * 
   */
  MapPlotType getMapPlotTypeNeeded();
  
  /**
   * Returns the default color mode for this renderer.
   * 
   */
  MapPlotProperty getDefaultMapPlotProperty();

  /**
   * Creates and returns a {@link MapPlot} for the specified parameters and
   * rendering.
   * 
   * @param plotterParameters
   * @param renderingDataParameters
   */
  MapPlot getMapPlot(
      MapPlottingPlotterParameters plotterParameters,
      RenderingDataParameters renderingDataParameters)
      throws MapPlottingException;
  
}
