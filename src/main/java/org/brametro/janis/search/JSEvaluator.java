package org.brametro.janis.search;

/**
 * Turns one grouped search phrase into its results.
 */
public interface JSEvaluator
{
  /**
   * Evaluate search phrase to produce result(s).
   * 
   * @param phrase
   *          the grouped phrase to evaluate
   * @return results
   */
  public JSResults evaluate(JSPhraseGrouped phrase);
}
