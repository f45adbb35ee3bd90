/*
 * An exception for data that cannot become column points; it carries the reason as its message and
 * a value string with context such as units or heading group.
 */
package org.brametro.janis.format.exfor.helpers;

import org.brametro.janis.JanisException;

public class NotConvertibleException extends JanisException {
  public static final long serialVersionUID = 5350643909130537284L;
  private final String value;

  public NotConvertibleException(String reason, String value) {
    super(reason);
    this.value = value;
  }

  public NotConvertibleException(String reason, String value, Throwable cause) {
    super(reason, cause);
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
