/*
 * Checked exception that carries only a message text.
 */
package org.brametro.janis.format.tools;

public class ImportException extends Exception {
  public static final long serialVersionUID = 5350643909130537284L;

  public ImportException(String s) {
    super(s);
  }
}
