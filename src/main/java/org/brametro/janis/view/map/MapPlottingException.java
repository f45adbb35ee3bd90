/*
 * Signals a failure while building a map plot; its three constructors pass a message, a cause, or
 * both straight to the rendering exception it extends.
 */
package org.brametro.janis.view.map;

import org.brametro.janis.view.RenderingException;

/**
 * Exception while plotting a map.
 */
public class MapPlottingException extends RenderingException {

  public static final long serialVersionUID = 5350643909130537284L;

  public MapPlottingException(String message) {
    super(message);
  }

  public MapPlottingException(String message, Throwable cause) {
    super(message, cause);
  }

  public MapPlottingException(Throwable cause) {
    super(cause);
  }

}
