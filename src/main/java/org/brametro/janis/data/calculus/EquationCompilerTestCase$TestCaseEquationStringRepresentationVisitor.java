/*
 * Test visitor that flattens a parse tree into one space-separated string, so a whole tree can be
 * checked with a single string comparison. Operator and symbol visits append their token after a
 * space, so a postfix walk of MT1+MT2*MT3 gives MT1 MT2 MT3 * +.
 */
package org.brametro.janis.data.calculus;

import org.brametro.janis.data.calculus.EquationCompiler.Constant;
import org.brametro.janis.data.calculus.EquationCompiler.Cos;
import org.brametro.janis.data.calculus.EquationCompiler.Divide;
import org.brametro.janis.data.calculus.EquationCompiler.Minus;
import org.brametro.janis.data.calculus.EquationCompiler.Mult;
import org.brametro.janis.data.calculus.EquationCompiler.Neg;
import org.brametro.janis.data.calculus.EquationCompiler.NodeVisitor;
import org.brametro.janis.data.calculus.EquationCompiler.NodeVisitorException;
import org.brametro.janis.data.calculus.EquationCompiler.Plus;
import org.brametro.janis.data.calculus.EquationCompiler.Pow;
import org.brametro.janis.data.calculus.EquationCompiler.Sin;
import org.brametro.janis.data.calculus.EquationCompiler.Symbol;

/**
 * Build a String representation from the AST to reduce the extreme amount of
 * coding for Equality tests.
 */
class TestCaseEquationStringRepresentationVisitor
        extends NodeVisitor
{
  StringBuilder sb;

  public String getResult()
  {
    // Drops the first character; when the first visited node is a symbol or an operator, that
    // character is its leading space.
    return this.sb.toString().substring(1);
  }

  public TestCaseEquationStringRepresentationVisitor()
  {
    this.sb = new StringBuilder();
  }

  @Override
  public void visit(final Constant aNode)
          throws NodeVisitorException
  {
    // Unlike every other visit here, this one prepends no space before the value.
    this.sb.append(aNode.getValue());
  }

  @Override
  public void visit(final Cos aNode)
          throws NodeVisitorException
  {
    this.sb.append(" COS");
  }

  @Override
  public void visit(final Divide aNode)
          throws NodeVisitorException
  {
    this.sb.append(" /");
  }

  @Override
  public void visit(final Minus aNode)
          throws NodeVisitorException
  {
    this.sb.append(" -");
  }

  @Override
  public void visit(final Mult aNode)
          throws NodeVisitorException
  {
    this.sb.append(" *");
  }

  @Override
  public void visit(final Neg aNode)
          throws NodeVisitorException
  {
    this.sb.append(" NEG");
  }

  @Override
  public void visit(final Plus aNode)
          throws NodeVisitorException
  {
    this.sb.append(" +");
  }

  @Override
  public void visit(final Pow aNode)
          throws NodeVisitorException
  {
    this.sb.append(" ^");
  }

  @Override
  public void visit(final Sin aNode)
          throws NodeVisitorException
  {
    this.sb.append(" SIN");
  }

  @Override
  public void visit(final Symbol aNode)
          throws NodeVisitorException
  {
    // The space keeps each symbol separated like the operator tokens, and the user object is
    // appended through its toString.
    this.sb.append(' ').append(aNode.getUserObject());
  }

}
