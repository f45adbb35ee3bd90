/*
 * Evaluates a grouped phrase by running the inherited EXFOR search for each EXFOR id token, then
 * returns what evaluateBranchEXFOR gives.
 */
package org.brametro.janis.search;

import java.util.List;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.database.search.SearchException;

public class JSEvaluatorBasic2 extends JSEvaluatorBase implements JSEvaluator
{
  /** Construct.
   */
  public JSEvaluatorBasic2(final JanisReadConnections readConnections)
  {
    super(readConnections);
  }

  /**
   * Runs an EXFOR search for each EXFOR id token; returns empty results on
   * search failure.
   */
  @SuppressWarnings("unused")
  @Override
  public JSResults evaluate(final JSPhraseGrouped phrase)
  {
    try
    {
      if(phrase.has(JSTokenType.EXFOR_ID))
      {
        final List<JSTokenEXFORId> tokens=phrase.getTokens(JSTokenType.EXFOR_ID);
        for(final JSTokenEXFORId tok: tokens)
        {
          // The first SearchException or JanisConnectionException ends the loop, and the remaining
          // tokens are not searched.
          searchEXFOR(tok);
        }
      }
    }
    catch(final SearchException e)
    {
      return JSResults.of();
    }
    catch(final JanisConnectionException e)
    {
      return JSResults.of();
    }

    return evaluateBranchEXFOR();
  }

  private JSResults evaluateBranchEXFOR()
  {
    return null;
  }
}
