/*
 * Signals that a sampler would exceed its sample limit, optionally reporting the count it would
 * have produced.
 */
package org.brametro.janis.view.table;

public class TooManySamplesException extends TablingException {

  public static final long serialVersionUID = 5350643909130537284L;

  public TooManySamplesException(int limit, int nbSamples) {
    super("More than " + limit + " samples [" + nbSamples + "]");
  }

  public TooManySamplesException(int limit) {
    super("More than " + limit + " samples");
  }
}
