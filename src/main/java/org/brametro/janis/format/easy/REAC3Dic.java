package org.brametro.janis.format.easy;

import java.util.HashMap;
import java.util.Map;

/**
 * The REAC3 dictionary of the EASY conversion: for a short EXFOR reaction, e.g.
 * "(N,P),,SIG", its 3-character EASY reaction code.
 */
public class REAC3Dic
{
  /**
   * Keys are matched exactly, with no trimming or case folding, so lookups must use the same form
   * as the file.
   */
  private final Map<String, String> reac3ByReaction = new HashMap<String, String>();

  /**
   * @throws IllegalArgumentException if the reaction is already given another code
   */
  public void put(String x4ReactionShort, String reac3)
  {
    final String previous = reac3ByReaction.get(x4ReactionShort);
    // The same pair given twice is accepted; only a second, different code for a reaction is
    // rejected.
    if (previous != null && !previous.equals(reac3))
    {
      throw new IllegalArgumentException("Reaction " + x4ReactionShort + " given both " + previous + " and " + reac3);
    }
    reac3ByReaction.put(x4ReactionShort, reac3);
  }

  /**
   * @return the code of the reaction, null if the dictionary does not give it
   */
  public String getREAC3(String x4ReactionShort)
  {
    return reac3ByReaction.get(x4ReactionShort);
  }

  public int size()
  {
    return reac3ByReaction.size();
  }
}
