package org.brametro.janis.data.calculus;

/**
 * A construction to recognize the symbols MT<int> as valid and build a basic
 * Symbol instance for the AST.
 */
class TestCaseNodeFactory
        extends EquationCompiler.DefaultNodeFactory
{
  @Override
  public boolean understandSymbol(final String symbol)
  {
    // Only "MT" followed by at least one digit, e.g. MT12, is accepted; anything else becomes an
    // unknown-symbol error.
    return symbol.matches("MT[0-9]+");
  }

  @Override
  public Object buildSymbolNode(final String symbol)
  {
    return new EquationCompiler.Symbol(symbol);
  }

}
