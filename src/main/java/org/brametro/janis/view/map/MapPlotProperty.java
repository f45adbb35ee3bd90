/*
 * Carries the color mode that a map plot is drawn with, on top of the shared render properties.
 */
package org.brametro.janis.view.map;

import org.brametro.janis.view.RenderProperty;

/**
 * Holds properties for a {@link MapPlotType}.
 *  
 */
public class MapPlotProperty extends RenderProperty {

  public static final long serialVersionUID = 5350643909130537284L;

  private final MapColorMode colorMode;

  public MapPlotProperty(MapColorMode mode) {
    this.colorMode = mode;
  }

  public MapPlotProperty(MapPlotProperty toCopy) {
    super(toCopy);

    // The copy holds the same color mode object as the original, not a new one.
    this.colorMode = toCopy.colorMode;
  }

  @Override
  public RenderProperty newInstance() {
    return new MapPlotProperty(this);
  }

  public MapColorMode getColorMode() {
    return colorMode;
  }

}
