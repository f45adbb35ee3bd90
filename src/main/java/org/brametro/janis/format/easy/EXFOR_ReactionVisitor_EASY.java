package org.brametro.janis.format.easy;

import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionVisitor;

/**
 * Writes the shape of a combination of EXFOR reactions, for the statistics of the EASY conversion:
 * each reaction is given by its quantity (SF6), e.g. "(SIG/SIG)" for a ratio of cross sections.
 */
public class EXFOR_ReactionVisitor_EASY implements EXFOR_ReactionVisitor
{
  /**
   * Accumulates over every visit and is never cleared, so one visitor is needed per reaction.
   */
  private final StringBuilder sb = new StringBuilder();

  public String getDebugString()
  {
    return sb.toString();
  }

  @Override
  public void visitComponent(EXFOR_ReactionImpl reactionComponent)
  {
    // A missing SF6 is written as "?" so that the shape stays readable.
    final String sf6 = reactionComponent.getSF(6);
    sb.append(sf6 == null ? "?" : sf6);
  }

  @Override
  public void visitCombinationBegin()
  {
    sb.append('(');
  }

  @Override
  public void visitCombinationEnd()
  {
    sb.append(')');
  }

  @Override
  public void visitSum()
  {
    sb.append('+');
  }

  @Override
  public void visitDifference()
  {
    sb.append('-');
  }

  @Override
  public void visitProduct()
  {
    sb.append('*');
  }

  @Override
  public void visitRatio()
  {
    sb.append('/');
  }

  @Override
  public void visitRatioIndepVars()
  {
    // Written as two slashes so that it stays distinct from a plain ratio.
    sb.append("//");
  }

  @Override
  public void visitTautology()
  {
    sb.append('=');
  }

  @Override
  public void visitObsoleteOperator()
  {
    // The obsolete operator is kept in the shape as a comma.
    sb.append(',');
  }
}
