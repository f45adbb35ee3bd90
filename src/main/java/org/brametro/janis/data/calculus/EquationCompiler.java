/*
 * Parses an arithmetic equation string into a tree by recursive descent and lets visitors walk
 * that tree in infix or postfix order. evaluate starts at evalPlusMinus, which descends through
 * evalMultDivide, evalExponent and evalUnary to evalTerm. evalTerm reads a number, a sin/cos call
 * or a symbol, or it handles a parenthesised group by recursing back into evalPlusMinus. Every
 * eval method shares the character array bits and the cursor pos: it reads from pos and leaves pos
 * just past what it consumed, and the nesting of these calls sets operator precedence. Nodes are
 * created only through a NodeFactory, so a caller can substitute its own tree types;
 * DefaultNodeFactory builds the Node subclasses defined here, and each of them calls a
 * NodeVisitor's enter, visit and leave during a walk.
 */
package org.brametro.janis.data.calculus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * An instance holds one input string plus a cursor, so each equation needs its own instance;
 * evaluate resets the cursor and can be called again on the same input.
 */
public class EquationCompiler
{
  /**
   * The input equation as characters, fixed at construction; pos indexes into it.
   */
  private final char[] bits;

  /**
   * Visitor Support for the Compiler Tree
   */
  public static abstract class NodeVisitor
  {
    public NodeVisitor()
    {

    }

    /**
     * enter and leave default to no-ops, so a subclass overrides only the hooks it needs; visit is
     * abstract for each of the ten node types, so every concrete visitor must implement all ten.
     */
    public void enter(final Constant aNode)
            throws NodeVisitorException
    {
    }

    /**
     * For leaf nodes, visit is called between enter and leave in both traversal orders.
     */
    public abstract void visit(final Constant aNode)
            throws NodeVisitorException;

    public void leave(final Constant aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Symbol aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Symbol aNode)
            throws NodeVisitorException;

    public void leave(final Symbol aNode)
            throws NodeVisitorException
    {
    }

    /**
     * For binary nodes, enter fires before either operand is walked and leave fires after both, so
     * the pair brackets the whole subtree in both orders.
     */
    public void enter(final Plus aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Plus aNode)
            throws NodeVisitorException;

    public void leave(final Plus aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Minus aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Minus aNode)
            throws NodeVisitorException;

    public void leave(final Minus aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Mult aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Mult aNode)
            throws NodeVisitorException;

    public void leave(final Mult aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Divide aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Divide aNode)
            throws NodeVisitorException;

    public void leave(final Divide aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Pow aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Pow aNode)
            throws NodeVisitorException;

    public void leave(final Pow aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Neg aNode)
            throws NodeVisitorException
    {
    }

    /**
     * For unary nodes, visit fires before the operand in an infix walk and after it in a postfix
     * walk.
     */
    public abstract void visit(final Neg aNode)
            throws NodeVisitorException;

    public void leave(final Neg aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Sin aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Sin aNode)
            throws NodeVisitorException;

    public void leave(final Sin aNode)
            throws NodeVisitorException
    {
    }

    public void enter(final Cos aNode)
            throws NodeVisitorException
    {
    }

    public abstract void visit(final Cos aNode)
            throws NodeVisitorException;

    public void leave(final Cos aNode)
            throws NodeVisitorException
    {
    }

  }

  /**
   * NodeVisitorException
   */
  public static class NodeVisitorException
          extends Exception
  {
    /**
     * Kept only in this field and returned by getNested; it is not handed to the Exception
     * constructor, so getCause does not return it.
     */
    private final Throwable nested;
    public static final long serialVersionUID = 5350643909130537284L;

    public NodeVisitorException(final Throwable aNested)
    {
      this.nested = aNested;
    }

    public Throwable getNested()
    {
      return this.nested;
    }

  }

  /**
   * A Factory to build individual AST from parsing the literal equation
   */
  public interface NodeFactory
  {

    /**
     * Operands arrive as whatever this factory returned for the subexpressions, so a factory must
     * accept its own results as inputs.
     */
    Object buildMinusNode(Object lhs, Object rhs);

    Object buildPlusNode(Object lhs, Object rhs);

    Object buildMultNode(Object lhs, Object rhs);

    Object buildPowNode(Object lhs, Object rhs);

    Object buildDivideNode(Object lhs, Object rhs);

    Object buildNegNode(Object rhs);

    Object buildCosNode(Object rhs);

    Object buildSinNode(Object rhs);

    /**
     * Receives each numeric literal and also the built-in pi and e values.
     */
    Object buildConstantNode(Double aValue);

    /**
     * Consulted by evalSymbol for any name other than pi and e; buildSymbolNode is called only
     * when this returns true, otherwise parsing fails with InvalidEquationException.
     */
    boolean understandSymbol(String symbol);

    /**
     * Receives the name exactly as scanned, including the angle brackets for the <...> form.
     */
    Object buildSymbolNode(String symbol);
  }

  /**
   * Base Class for the Nodes in the AST
   */
  public static abstract class Node
          implements Serializable
  {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * In-order walk: a binary node walks its left operand, visits itself, then walks its right
     * operand, so for 1+2*3 the visit calls run 1, +, 2, *, 3.
     */
    public abstract void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException;

    /**
     * Operands come before their operator, so 1+2*3 yields visits 1, 2, 3, *, +; enter and leave
     * still bracket each node.
     */
    public abstract void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException;
  }

  /**
   * Implementation of a constant number in the AST
   */
  public static class Constant
          extends Node
  {
    public static final long serialVersionUID = 5350643909130537284L;
    private final double value;

    public Constant(final double aValue)
    {
      super();
      this.value = aValue;
    }

    public double getValue()
    {
      return value;
    }

    @Override
    public String toString()
    {
      // Double.toString always shows a fraction part, so the literal 2 prints as 2.0.
      return Double.toString(this.value);
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      // A leaf has no children, so infix and postfix walks are identical.
      aVisitor.enter(this);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * Implementation of a symbol in the AST. Note that symbols might require some
   * more storage then only some name.
   */
  public static class Symbol
          extends Node
  {
    public static final long serialVersionUID = 5350643909130537284L;
    /**
     * Holds whatever the factory supplied; DefaultNodeFactory never creates a Symbol, because its
     * buildSymbolNode throws instead.
     */
    protected Object userObject;

    public Symbol(final Object anObject)
    {
      super();
      this.userObject = anObject;
    }

    public Object getUserObject()
    {
      return this.userObject;
    }

    @Override
    public String toString()
    {
      // Throws NullPointerException if the user object is null.
      return this.userObject.toString();
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * Base class of any binary operators. Subclasses like Divide only need to
   * implement a constructor and the symbol to be printed.
   */
  public static abstract class BinaryOperation
          extends Node
  {
    public static final long serialVersionUID = 5350643909130537284L;
    /**
     * Set once by the constructor; the traversals dereference both children, so a null child fails
     * there with a NullPointerException.
     */
    protected Node lhs;
    protected Node rhs;

    public BinaryOperation(final Node aLeft, final Node aRight)
    {
      super();
      this.lhs = aLeft;
      this.rhs = aRight;
    }

    public abstract String getSymbol();

    @Override
    public String toString()
    {
      // Prints the operator first, as (op,left,right) nested for each child: 1+2*3 gives
      // (+,1.0,(*,2.0,3.0)).
      final StringBuilder sb = new StringBuilder();
      sb.append('(');
      sb.append(this.getSymbol());
      sb.append(',');
      sb.append(this.lhs);
      sb.append(',');
      sb.append(this.rhs);
      sb.append(')');
      return sb.toString();
    }

  }

  /**
   * A node representing an addition in the AST
   */
  public static class Plus
          extends BinaryOperation
  {
    public static final long serialVersionUID = 5350643909130537284L;

    public Plus(final Node aLeft, final Node aRight)
    {
      super(aLeft, aRight);
    }

    @Override
    public String getSymbol()
    {
      return "+";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptInfix(aVisitor);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptPostfix(aVisitor);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * A node representing a substraction in the AST
   */
  public static class Minus
          extends BinaryOperation
  {

    public static final long serialVersionUID = 5350643909130537284L;

    public Minus(final Node aLeft, final Node aRight)
    {
      super(aLeft, aRight);
    }

    @Override
    public String getSymbol()
    {
      return "-";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      // Walking the left operand first keeps the source order, which matters because the parser
      // builds a-b-c as Minus(Minus(a,b),c).
      aVisitor.enter(this);
      this.lhs.acceptInfix(aVisitor);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptPostfix(aVisitor);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * A node representing a multiplication in the AST
   */
  public static class Mult
          extends BinaryOperation
  {
    public static final long serialVersionUID = 5350643909130537284L;

    public Mult(final Node aLeft, final Node aRight)
    {
      super(aLeft, aRight);
    }

    @Override
    public String getSymbol()
    {
      return "*";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptInfix(aVisitor);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptPostfix(aVisitor);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * A node representing a division in the AST
   */
  public static class Divide
          extends BinaryOperation
  {
    public static final long serialVersionUID = 5350643909130537284L;

    public Divide(final Node aLeft, final Node aRight)
    {
      super(aLeft, aRight);
    }

    @Override
    public String getSymbol()
    {
      return "/";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptInfix(aVisitor);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptPostfix(aVisitor);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * A node representing the power of in the AST
   */
  public static class Pow
          extends BinaryOperation
  {
    public static final long serialVersionUID = 5350643909130537284L;

    public Pow(final Node aLeft, final Node aRight)
    {
      super(aLeft, aRight);
    }

    @Override
    public String getSymbol()
    {
      return "^";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptInfix(aVisitor);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.lhs.acceptPostfix(aVisitor);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * Base class for Any Unary operation. Subclasses need to implement a
   * constructor and the getSymbol method
   */
  public static abstract class UnaryOperation
          extends Node
  {
    public static final long serialVersionUID = 5350643909130537284L;
    protected Node rhs;

    public UnaryOperation(final Node aRight)
    {
      super();
      this.rhs = aRight;
    }

    public abstract String getSymbol();

    @Override
    public String toString()
    {
      // Prints as (op,operand), for example -3 gives (-,3.0); Neg and Minus share the symbol '-'
      // and are told apart only by how many operands they print.
      final StringBuilder sb = new StringBuilder();
      sb.append('(');
      sb.append(this.getSymbol());
      sb.append(',');
      sb.append(this.rhs);
      sb.append(')');
      return sb.toString();
    }

  }

  /**
   * Implementation of a numeric negation node.
   */
  public static class Neg
          extends UnaryOperation
  {
    public static final long serialVersionUID = 5350643909130537284L;

    public Neg(final Node aRight)
    {
      super(aRight);
    }

    @Override
    public String getSymbol()
    {
      return "-";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      // Unary nodes come out in prefix order in an infix walk: for -3 the visits are neg, then 3.
      aVisitor.enter(this);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * Function to calculate the sin() of a given angle.
   */
  public static class Sin
          extends UnaryOperation
  {
    public static final long serialVersionUID = 5350643909130537284L;

    public Sin(final Node aRight)
    {
      super(aRight);
    }

    @Override
    public String getSymbol()
    {
      return "sin";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * Function to calculate the cos() of a given angle.
   */
  public static class Cos
          extends UnaryOperation
  {
    public static final long serialVersionUID = 5350643909130537284L;

    public Cos(final Node aRight)
    {
      super(aRight);
    }

    @Override
    public String getSymbol()
    {
      return "cos";
    }

    @Override
    public void acceptInfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      aVisitor.visit(this);
      this.rhs.acceptInfix(aVisitor);
      aVisitor.leave(this);
    }

    @Override
    public void acceptPostfix(final NodeVisitor aVisitor)
            throws NodeVisitorException
    {
      aVisitor.enter(this);
      this.rhs.acceptPostfix(aVisitor);
      aVisitor.visit(this);
      aVisitor.leave(this);
    }

  }

  /**
   * Default implementation of a factory to generate the AST
   */
  public static class DefaultNodeFactory
          implements NodeFactory
  {

    @Override
    public Object buildConstantNode(final Double aValue)
    {
      // Unboxes the Double, so a null value would throw NullPointerException; the compiler passes
      // only parsed literals or the pi and e constants.
      return new Constant(aValue);
    }

    @Override
    public Object buildCosNode(final Object rhs)
    {
      // The casts assume every operand was built by this factory; an operand of any other type
      // throws ClassCastException.
      return new Cos((Node)rhs);
    }

    @Override
    public Object buildDivideNode(final Object lhs, final Object rhs)
    {
      return new Divide((Node)lhs, (Node)rhs);
    }

    @Override
    public Object buildMinusNode(final Object lhs, final Object rhs)
    {
      return new Minus((Node)lhs, (Node)rhs);
    }

    @Override
    public Object buildMultNode(final Object lhs, final Object rhs)
    {
      return new Mult((Node)lhs, (Node)rhs);
    }

    @Override
    public Object buildNegNode(final Object rhs)
    {
      return new Neg((Node)rhs);
    }

    @Override
    public Object buildPlusNode(final Object lhs, final Object rhs)
    {
      return new Plus((Node)lhs, (Node)rhs);
    }

    @Override
    public Object buildPowNode(final Object lhs, final Object rhs)
    {
      return new Pow((Node)lhs, (Node)rhs);
    }

    @Override
    public Object buildSinNode(final Object rhs)
    {
      return new Sin((Node)rhs);
    }

    /**
     * Base implementation to provide symbolic values
     */
    @Override
    public boolean understandSymbol(final String symbol)
    {
      // Returning false here makes evalSymbol reject every name except pi and e, so the parser
      // reaches buildSymbolNode below only when a subclass overrides this method.
      return false;
    }

    /**
     * Base implementation to throw an exception for unknown symbols
     */
    @Override
    public Object buildSymbolNode(final String symbol)
    {
      // This is an unchecked RuntimeException, unlike the parser's InvalidEquationException, so a
      // caller that catches only the latter will not catch it.
      throw new RuntimeException("Don't known symbol [" + symbol + "]");
    }

  }

  /**
   * Position within the bits string
   */
  private int pos = 0;

  /**
   * A node factory
   */
  private final NodeFactory nodeFactory;

  /**
   * Construct a new equation compiler instance using a given nodeFactory to
   * build the AST
   *
   * @param data the equation to be parsed
   * @param anNodeFactory the builder for the AST
   */
  public EquationCompiler(String data, final NodeFactory anNodeFactory)
  {
    // Parsing is deferred to evaluate; the constructor only stores the input.
    this.bits = data.toCharArray();
    this.nodeFactory = anNodeFactory;
  }

  /**
   * Evaluate a "lhs ^ rhs" expression
   *
   * @return the node representing the expression. Eventually a real Node
   * instance.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalExponent()
          throws InvalidEquationException
  {
    // Both operands of ^ come from evalUnary, so unary minus binds tighter than ^: -2^2 parses as
    // Pow(Neg(2),2), and 2^-1 parses as Pow(2,Neg(1)).
    Object lhs = evalUnary();
    boolean need_more = true;
    // evalUnary can leave pos on trailing whitespace, so it is skipped before looking for '^'; the
    // same holds after each right operand inside the loop.
    skipWS();
    // The loop continues only while the next character is '^'; any other character ends the level
    // and is left for the callers. Whitespace after each right operand is skipped inside the loop.
    while (pos < bits.length && need_more) {
      switch (bits[pos]) {
        case '^':
          pos++;
          if (lhs == null) {
            throw new InvalidEquationException("Expression missing before '^'");
          }
          // Left-associative: each new operand wraps the tree built so far, so 2^3^2 gives
          // Pow(Pow(2,3),2).
          lhs = nodeFactory.buildPowNode(lhs, evalUnary());
          skipWS();
          break;
        default:
          need_more = false;
          break;
      }
    }
    return lhs;
  }

  /**
   * Evaluate a function node. Currently implemented are only cos() and sin()
   *
   * @return a node representing the function.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalFunction()
          throws InvalidEquationException
  {
    Object lhs = null;
    int skip = pos;
    // The function argument is a single term, not a full expression: sin 1+2 parses as
    // Plus(Sin(1),2), sin 2^2 parses as Pow(Sin(2),2), and sin(1+2) needs the parentheses.
    while (skip < bits.length && Character.isLetterOrDigit(this.bits[skip])) {
      skip++;
    }
    if (skip > pos) {
      final String symbol = new String(this.bits, pos, skip - pos);
      pos = skip;
      if ("sin".equals(symbol)) {
        lhs = nodeFactory.buildSinNode(evalTerm());
      }
      else if ("cos".equals(symbol)) {
        lhs = nodeFactory.buildCosNode(evalTerm());
      }
      else {
        throw new InvalidEquationException("Expecting function");
      }
    }
    return lhs;
  }

  /**
   * Evaluate a "lhs * rhs" or "lhs / rhs" expression.
   *
   * @return the node representing the expression. Eventually a real Node
   * instance.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalMultDivide()
          throws InvalidEquationException
  {
    // Operands come from evalExponent, so ^ binds tighter than * and /; the loop makes * and /
    // left-associative, so 8/4/2 is Divide(Divide(8,4),2).
    Object lhs = evalExponent();
    boolean need_more = true;
    skipWS();
    while (pos < bits.length && need_more) {
      switch (bits[pos]) {
        case '*':
          pos++;
          if (lhs == null) {
            throw new InvalidEquationException("Expression missing before '*'");
          }
          // No whitespace skip is needed after the right operand because evalExponent returns only
          // after skipping whitespace.
          lhs = nodeFactory.buildMultNode(lhs, evalExponent());
          break;
        case '/':
          pos++;
          if (lhs == null) {
            throw new InvalidEquationException("Expression missing before '/'");
          }
          lhs = nodeFactory.buildDivideNode(lhs, evalExponent());
          break;
        default:
          need_more = false;
          break;
      }
    }
    return lhs;
  }

  /**
   * Evaluate a "lhs - rhs" or "lhs + rhs" expression.
   *
   * @return the node representing the expression. Eventually a real Node
   * instance.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalPlusMinus()
          throws InvalidEquationException
  {
    // This is the lowest precedence level: 1+2*3 becomes Plus(1,Mult(2,3)) because evalMultDivide
    // consumes all of 2*3 before this loop sees another operator.
    Object lhs = evalMultDivide();
    boolean need_more = true;
    skipWS();
    while (pos < bits.length && need_more) {
      switch (bits[pos]) {
        case '+':
          pos++;
          if (lhs == null) {
            throw new InvalidEquationException("Expression missing before '+'");
          }
          lhs = nodeFactory.buildPlusNode(lhs, evalMultDivide());
          break;
        // A '-' found here is binary; a '-' at the start of an operand is handled by evalUnary
        // instead, so 1--2 parses as Minus(1,Neg(2)).
        case '-':
          pos++;
          if (lhs == null) {
            throw new InvalidEquationException("Expression missing before '-'");
          }
          lhs = nodeFactory.buildMinusNode(lhs, evalMultDivide());
          break;
        default:
          need_more = false;
          break;
      }
    }
    return lhs;
  }

  /**
   * Evaluate a "real" number.
   *
   * @return the node representing the numeric value. Eventually a real Node
   * instance.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalReal()
          throws InvalidEquationException
  {
    skipWS();
    int skip = pos;
    // Accepts digits, then optionally '.' followed by at least one digit: 12, 12.5 and .5 pass,
    // while 12. and a lone '.' fail; there is no exponent form, so in 1e5 only 1 is read and
    // evaluate then rejects the leftover e5.
    while (skip < bits.length && Character.isDigit(this.bits[skip])) {
      skip++;
    }
    // evalTerm calls this only when bits[pos] is a digit or '.', so bits[skip] is in range here.
    if (skip == pos && bits[skip] != '.') {
      throw new InvalidEquationException("skip != pos");
    }
    if (skip < bits.length && bits[skip] == '.') {
      skip++;
      final int saved = skip;
      while (skip < bits.length && Character.isDigit(this.bits[skip])) {
        skip++;
      }
      if (skip == saved) {
        throw new InvalidEquationException("Invalid numeric literal");
      }
    }
    final Object result = nodeFactory.buildConstantNode(Double.valueOf(new String(this.bits, pos, skip - pos)));
    pos = skip;
    return result;
  }

  /**
   * Evaluate a symbolic value.
   *
   * @return the node representing the symbol value. Eventually a real Node
   * instance.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalSymbol()
          throws InvalidEquationException
  {
    Object lhs = null;
    int skip = pos;
    // There are two forms: <...> takes everything up to and including the next '>', so spaces and
    // operators may appear inside; otherwise the name is a run of letters and digits.
    if (bits[skip] == '<') {
      while (skip < bits.length && bits[skip] != '>') {
        skip++;
      }
      skip++;
    }
    else {
      while (skip < bits.length && Character.isLetterOrDigit(bits[skip])) {
        skip++;
      }
    }
    // If no character qualifies, null is returned without moving pos, and evalTerm then reports
    // "Expecting term".
    if (skip > pos) {
      final String symbol = new String(bits, pos, skip - pos);
      // pi and e are checked before the factory, so a factory cannot redefine them; the match is
      // case-sensitive, so PI goes to the factory.
      if ("pi".equals(symbol)) {
        lhs = nodeFactory.buildConstantNode(new Double(Math.PI));
      }
      else if ("e".equals(symbol)) {
        lhs = nodeFactory.buildConstantNode(new Double(Math.E));
      }
      else if (nodeFactory.understandSymbol(symbol)) {
        lhs = nodeFactory.buildSymbolNode(symbol);
      }
      else {
        throw new InvalidEquationException("Unknown symbol: " + symbol);
      }
      pos = skip;
    }
    return lhs;
  }

  /**
   * Evaluate a "term" (aka atomic value like symbol or number) or recursively
   * call the parser for "(" [whole expression] ")"
   *
   * @return the node representing the expression. Eventually a real Node
   * instance.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalTerm()
          throws InvalidEquationException
  {
    Object lhs = null;
    skipWS();
    switch (bits[pos]) {
      case '(':
        pos++;
        // A parenthesised group restarts at the lowest precedence level, so (1+2)*3 keeps the sum
        // as one operand of the multiplication.
        lhs = evalPlusMinus();
        skipWS();
        if (pos >= bits.length || bits[pos] != ')') {
          throw new InvalidEquationException("Missing ')' in expression");
        }
        pos++;
        break;
      default:
        // Dispatch order matters: numbers first, then sin/cos, then any other name; input starting
        // with a digit is read as a number, so 2x yields the constant 2 and the leftover x is
        // rejected afterwards.
        if (Character.isDigit(bits[pos]) || bits[pos] == '.') {
          lhs = evalReal();
        }
        else if (peekFunction()) {
          lhs = evalFunction();
        }
        else {
          lhs = evalSymbol();
          if (lhs == null) {
            throw new InvalidEquationException("Expecting term");
          }
        }
        break;
    }
    return lhs;
  }

  /**
   * Parse the equation given to the compiler
   *
   * @return an Node presenting the AST. Could be null in case of an empty
   * equation.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  public Object evaluate()
          throws InvalidEquationException
  {
    // Resetting pos lets evaluate run again on the same instance, and each run builds a fresh
    // tree.
    this.pos = 0;
    // Empty or whitespace-only input reaches evalUnary with pos at the end and throws there.
    final Object ret = evalPlusMinus();
    // Each level stops at the first character it cannot use, so leftovers such as the second
    // number in "1 2" or an unmatched ')' are caught here; evalExponent has already consumed any
    // trailing whitespace.
    if (pos != bits.length) {
      throw new InvalidEquationException("Invalid equation (unexpected content, missing operator?)");
    }
    return ret;
  }

  /**
   * Evaluate a singular operation (like -1 or +SYMBOL). Could be also a
   * function or just standard term.
   *
   * @return the node representing the expression. Eventually a real Node
   * instance.
   * @throws org.brametro.janis.data.calculus.InvalidEquationException
   */
  private Object evalUnary()
          throws InvalidEquationException
  {
    skipWS();
    // Catches input that ends where an operand is required, such as 1+ or a bare -.
    if (pos >= bits.length) {
      throw new InvalidEquationException("Invalid equation (Premature expression end)");
    }
    Object lhs;
    switch (bits[pos]) {
      // Unary plus gets no node; signs may repeat, so --3 gives Neg(Neg(3)) and +-3 gives Neg(3).
      case '+':
        pos++;
        lhs = evalUnary();
        break;
      case '-':
        pos++;
        lhs = nodeFactory.buildNegNode(evalUnary());
        break;
      default:
        lhs = evalTerm();
        break;
    }
    return lhs;
  }

  /**
   * Interactive check: reads one equation per line from standard input until end of input or QUIT
   * (in any case), then prints the toString form followed by the infix and postfix visitor output.
   */
  public static void main(String args[])
  {
    class TestVisitor
            extends NodeVisitor
    {

      TestVisitor()
      {
      }

      @Override
      public void visit(final Constant aNode)
      {
        System.out.print(aNode.getValue() + " ");
      }

      @Override
      public void visit(final Symbol aNode)
      {
        System.out.print(aNode.getUserObject() + " ");
      }

      @Override
      public void visit(final Plus aNode)
      {
        System.out.print("+ ");
      }

      @Override
      public void visit(final Minus aNode)
      {
        System.out.print("- ");
      }

      @Override
      public void visit(final Mult aNode)
      {
        System.out.print("* ");
      }

      @Override
      public void visit(final Divide aNode)
      {
        System.out.print("/ ");
      }

      @Override
      public void visit(final Pow aNode)
      {
        System.out.print("pow ");
      }

      @Override
      public void visit(final Neg aNode)
      {
        System.out.print("neg ");
      }

      @Override
      public void visit(final Sin aNode)
      {
        System.out.print("sin ");
      }

      @Override
      public void visit(final Cos aNode)
      {
        System.out.print("cos ");
      }

    }
    final TestVisitor aVisitor = new TestVisitor();
    class TestNodeFactory
            extends DefaultNodeFactory
    {

      @Override
      public boolean understandSymbol(final String symbol)
      {
        // Accepts nan in any case and maps it to a NaN constant, so the demo knows one symbol
        // beyond pi and e.
        return "nan".equalsIgnoreCase(symbol);
      }

      @Override
      public Object buildSymbolNode(final String symbol)
      {
        // The name is ignored, since this runs only after understandSymbol has accepted it.
        return new Constant(Double.NaN);
      }

    }
    final TestNodeFactory aNodeFactory = new TestNodeFactory();
    LineNumberReader lnr = null;
    try {
      lnr = new LineNumberReader(new InputStreamReader(System.in, Charset.defaultCharset()));
      do {
        final String eq = lnr.readLine();
        if (eq == null || "QUIT".equalsIgnoreCase(eq)) {
          System.exit(0);
        }
        // Each line gets a new compiler; any failure is printed and the loop moves on to the next
        // line.
        try {
          final EquationCompiler compiler = new EquationCompiler(eq, aNodeFactory);
          // The cast holds because TestNodeFactory inherits the Node-building methods and its own
          // symbol method also returns a Node.
          final Node result = (Node)compiler.evaluate();
          System.out.println("=" + result);
          System.out.print("INFIX: ");
          result.acceptInfix(aVisitor);
          System.out.println();
          System.out.print("POSTFIX: ");
          result.acceptPostfix(aVisitor);
          System.out.println();
        }
        catch (Throwable t) {
          t.printStackTrace();
        }
      }
      while (true);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (lnr != null) {
          lnr.close();
        }
      }
      catch (IOException e) {
        ;
      }
    }
  }

  /**
   * Helper method to peek forward and see if we are reading a complex function
   *
   * @return true if the current position seems to be a function
   */
  private boolean peekFunction()
  {
    final String sym = peekSymbol();
    // Exact match only, so names such as sine or sin2 fall through to evalSymbol as ordinary
    // symbols; a space or '(' must separate sin or cos from its argument.
    return "sin".equals(sym) || "cos".equals(sym);
  }

  /**
   * Helper function to extract out values and symbols
   *
   * @return a string representation of the part from the current position to
   * the first non-alpha/num character.
   */
  private String peekSymbol()
  {
    // Reads ahead without moving pos, and returns an empty string when the current character is
    // not a letter or digit, which peekFunction treats as no function.
    int skip = pos;
    while (skip < bits.length && Character.isLetterOrDigit(this.bits[skip])) {
      skip++;
    }
    final String lhs;
    if (skip > pos) {
      lhs = new String(bits, pos, skip - pos);
    }
    else {
      lhs = "";
    }
    return lhs;
  }

  /**
   * Helper function to move the position forward. Skipping any whitespaces
   */
  private void skipWS()
  {
    // Callers skip whitespace before reading an operator or operand, so spaces may appear between
    // any tokens but not inside a number or a name.
    while (pos < bits.length && Character.isWhitespace(this.bits[pos])) {
      pos++;
    }
  }

}
