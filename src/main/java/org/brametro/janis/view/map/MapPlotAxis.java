package org.brametro.janis.view.map;

import java.io.Serializable;

/**
 * A single axis of a MapPlot.
 */
public interface MapPlotAxis extends Serializable {

  /**
   * Interface fields are implicitly public, static and final.
   */
  static final long serialVersionUID = 5350643909130537284L;

  /**
   * Returns a short descriptive string.
   */
  String getShortString();

  /**
   * Returns a long descriptive string.
   */
  String getLongString();
  
}
