/*
 * Represents a parsed expression as a tree of ExprNode objects and evaluates it to a string. The
 * static parse methods hand text to ExprParserKernel, and evaluate passes the resulting tree to
 * ExprExecutionEngine. The engine reads operands by child position and recurses through
 * getInteger, getBoolean and getLiteral on each child. Symbols are looked up through a
 * caller-supplied function and fall back to their own text. Every result, numeric or boolean,
 * travels between levels as a string that the next level converts again.
 */
package com.evvelio.base.parser;

import com.evvelio.base.Debug;
import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.sharp.Delegates;

public class ExprNode extends SsNode {
  /**
   * Shared by all instances and incremented once per construction, so each node's Id is one higher
   * than that of the node built before it.
   */
  static long SerialId = 0;
  long Id = ++SerialId;

  private static final long serialVersionUID = 2808179737761957181L;

  public String expv;
  public NodeType nodeType = NodeType.NONE;

  /** 
   * Constructor.
   */
  public ExprNode() {
    this("", NodeType.NONE);
  }

  /**
   * Attaches every non-null child to this node through setParent and skips null entries;
   * evaluation takes operands by child index, so callers pass them in operand order (left then
   * right, or condition then the two branches).
   */
  public ExprNode(String expv, NodeType nodeType, ExprNode... children) {
    super(null, expv);
    // Sorting is switched off so children stay at the positions evaluation reads them from.
    super.enableSort(false);
    
    this.expv = expv;
    this.nodeType = nodeType;

    if (children.length <= 0) {
      return;
    }

    for (ExprNode child : children) {
      if (child==null) {
        continue;
      }

      child.setParent(this);
    }
  }

  /**
   * Builds the node with its children first and only then attaches it to the given parent.
   */
  public ExprNode(ExprNode parent, String expv, NodeType nodeType, ExprNode... children) {
    this(expv, nodeType, children);
    setParent(parent);
  }

  @Override
  public String toString() {
    if (expv == null) {
      return "";
    }

    // Gives the expression text and the type name joined with a space through Util.CString.Join; a
    // node with null text prints as empty.
    return Util.CString.Join(" ", expv, nodeType.toString());
  }

  public boolean isSymbol() {
    return NodeType.SYMBOL == nodeType;
  }

  /**
   * For a terminal this is the raw or resolved text, and for an operator it is the computed result
   * string.
   */
  public String getLiteral(Delegates.Func1<String, String> symbolValueProvider) {
    return ExprExecutionEngine.evaluate(this, symbolValueProvider);
  }

  /**
   * Terminals are resolved without evaluation and lowercased so the keyword table matches in any
   * case; operator nodes are evaluated instead, and comparison or logical results already come
   * back as lowercase true or false, which the table maps to 1 or 0.
   */
  public int getInteger(Delegates.Func1<String, String> symbolValueProvider) {
    String result = "";

    if (isTerminal()) {
      result = ExprExecutionEngine.resolve(this, symbolValueProvider).toLowerCase();
    } else {
      result = ExprExecutionEngine.evaluate(this, symbolValueProvider);
    }

    // Keywords map to 0 or 1 before any numeric parse; for example a symbol resolving to Yes
    // becomes yes and returns 1, and an empty result returns 0.
    switch (result) {
      case "":
      case "0":
      case "false":
      case "n":
      case "no":
      case "f":
      case "disabled":
        return 0;
      case "true":
      case "t":
      case "y":
      case "yes":
      case "ok":
      case "okay":
      case "enabled":
        return 1;
    }

    // Text containing 0x goes to Util.val because Integer.parseInt rejects it; other text is
    // parsed as decimal, so a non-numeric value such as abc throws NumberFormatException to the
    // caller, and evaluate relies on that to fall back to literal comparison.
    return result.indexOf("0x") > -1 ? Util.val(result) : Integer.parseInt(result);
  }

  /**
   * Static converter that the instance getBoolean uses: null or empty is false, the listed words
   * are true, and anything else is read as an integer and is true when non-zero.
   */
  public static boolean getBoolean(String result) {
    if (Util.CString.IsNullOrEmpty(result)) {
      return false;
    }

    switch (result.toLowerCase()) {
      case "1":
      case "true":
      case "t":
      case "y":
      case "yes":
      case "ok":
      case "okay":
      case "enabled":
        return true;
    }

    // Unknown words and unparsable text end up here; for example 2 gives true and 0 gives false,
    // while no is not in the true list, so parseInt throws and the result is false.
    try {
      String lower = result.toLowerCase();
      return (lower.indexOf("0x") > -1 ? Util.val(lower) : Integer.parseInt(lower)) != 0;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /**
   * Uses the same resolve-or-evaluate split as getInteger and then passes the result to the static
   * getBoolean.
   */
  public boolean getBoolean(Delegates.Func1<String, String> symbolValueProvider) {
    String result = "";

    if (isTerminal()) {
      result = ExprExecutionEngine.resolve(this, symbolValueProvider).toLowerCase();
    } else {
      result = ExprExecutionEngine.evaluate(this, symbolValueProvider);
    }

    return getBoolean(result);
  }
  
  /**
   * Terminal types are resolved directly instead of being evaluated; NONE and every operator type
   * count as non-terminal.
   */
  public boolean isTerminal() {
      switch (nodeType) {
         case SYMBOL:
         case LITERAL:
         case CHAR_LITERAL:
         case STRING:
              return true;
      }
    
      return false;
  }

  public static ExprNode parse(String expr) {
     return parse(expr, false);
  }

  /**
   * The flag is passed unchanged to ExprParserKernel.parseExpr.
   */
  public static ExprNode parse(String expr, boolean withNumberPrefixSymbol) {
    return ExprParserKernel.parseExpr(expr, withNumberPrefixSymbol);
  }

  
  /**
   * With no provider, each symbol evaluates to its own name.
   */
  public static String evaluate(String expr){
    return evaluate(expr, null);
  }
  
  public static String evaluate(String expr, Delegates.Func1<String, String> symbolValueProvider) {
     return evaluate(expr, symbolValueProvider, false);
  }
  
  public static String evaluate(String expr, Delegates.Func1<String, String> symbolValueProvider,
          boolean withNumberPrefixSymbol) {

    // A null parse result is returned as null instead of being evaluated.
    ExprNode node = parse(expr, withNumberPrefixSymbol);
    if (node == null) { 
        return null;
    }
    
    return ExprExecutionEngine.evaluate(node, symbolValueProvider);
  }

  /**
   * evaluate groups these into integer binary operators, comparisons, and logical AND and OR, then
   * handles terminals, unary operators and the ternary one by one; NONE evaluates to an empty
   * string.
   */
  public static enum NodeType {
    NONE, // default value
    SYMBOL,
    LITERAL, // numbers, eg. 1234, 0xABCD
    CHAR_LITERAL,
    STRING,
    OP_AND, // &&
    OP_OR, // ||
    OP_GT, // >
    OP_GE, // >=
    OP_NOT, // !( ExprNode )

    OP_EQ, // ==
    OP_NEQ, // !=
    OP_LT, // <
    OP_LE, // <=

    OP_BITAND, // &
    OP_BITOR, // |
    OP_BITINV, // ~
    OP_BITXOR, // ^

    OP_LSHIFT, // <<
    OP_RSHIFT, // >>

    OP_ADD, // +
    OP_MINUS, // -
    OP_MUL, // *
    OP_DIV, // /
    OP_MOD, // %
    OP_NEG, // -(ExprNode)

    OP_TRINARY, // conditionExpr ? ExprNode1 : ExprNode2

  }

  /**
   * A stateless static evaluator: evaluate is the entry point, and each handle method applies one
   * operator to operands that are already converted.
   */
  public static class ExprExecutionEngine {

    public static boolean isIntBinaryOp(NodeType type) {
      switch (type) {
        case OP_BITAND:
        case OP_BITOR:
        case OP_BITXOR:
        case OP_LSHIFT:
        case OP_RSHIFT:
        case OP_ADD:
        case OP_MINUS:
        case OP_MUL:
        case OP_DIV:
        case OP_MOD:
          return true;
      }

      return false;
    }

    public static boolean isBooleanCompareBinaryOp(NodeType type) {
      switch (type) {
        case OP_GT:
        case OP_GE:
        case OP_EQ:
        case OP_NEQ:
        case OP_LT:
        case OP_LE:
          return true;
      }

      return false;
    }

    public static boolean isBooleanBinaryOp(NodeType type) {
      switch (type) {
        case OP_AND:
        case OP_OR:
          return true;
      }

      return false;
    }

    /**
     * Both operands are computed before this call, so neither side short-circuits; any type other
     * than AND and OR yields false.
     */
    static boolean handleBooleanBinaryOperator(NodeType type, boolean x, boolean y) {
      switch (type) {
        case OP_AND:
          return x && y ? true : false;
        case OP_OR:
          return x || y ? true : false;
      }

      return false;
    }

    /**
     * Uses Java int arithmetic: overflow wraps, a shift uses only the low five bits of its count,
     * and division truncates toward zero. A zero divisor in DIV or MOD throws ArithmeticException.
     * For example, OP_RSHIFT with -8 and 1 gives -4.
     */
    static int handleIntBinaryOperator(NodeType type, int x, int y) {
      switch (type) {
        case OP_BITAND:
          return x & y;
        case OP_BITOR:
          return x | y;
        case OP_BITXOR:
          return x ^ y;
        case OP_LSHIFT:
          return x << y;
        case OP_RSHIFT:
          return x >> y;
        case OP_ADD:
          return x + y;
        case OP_MINUS:
          return x - y;
        case OP_MUL:
          return x * y;
        case OP_DIV:
          return x / y;
        case OP_MOD:
          return x % y;
      }

      return 0;
    }

    /**
     * Returns false for any type that is not a comparison.
     */
    public static boolean handleBooleanCompareBinaryOperator(
            NodeType type, int x, int y) {
      switch (type) {
        case OP_GT:
          return x > y ? true : false;
        case OP_GE:
          return x >= y ? true : false;
        case OP_EQ:
          return x == y ? true : false;
        case OP_NEQ:
          return x != y ? true : false;
        case OP_LT:
          return x < y ? true : false;
        case OP_LE:
          return x <= y ? true : false;
      }

      return false;
    }

    /**
     * Used as the fallback when an operand is not an integer: only EQ and NEQ are supported, and
     * every other comparison is logged and returns false.
     */
    public static boolean handleBooleanCompareBinaryOperator(
            NodeType type, String x, String y) {
      // Each non-null side is passed through Util.unQuote with the quote pair before the
      // comparison; null stays null.
      x = x != null ? Util.unQuote(x, "''") : x;
      y = y != null ? Util.unQuote(y, "''") : y;

      switch (type) {
        case OP_EQ:
          return Util.compareString(x, y, false, true);
        case OP_NEQ:
          return !Util.compareString(x, y, false, true);
        default:
          Tracer.D("Operator type doesn't support string literal comparison.");
      }

      return false;
    }

    static String resolve(ExprNode node, Delegates.Func1<String, String> symbolValueProvider) {
      if (node.isSymbol()) {
        return resolveSymbol(node.expv, symbolValueProvider);
      } else {
        return node.expv;
      }

    }

    /**
     * A missing provider, or a null or empty answer from it, makes the symbol stand for its own
     * name; for example an unknown symbol DEBUG resolves to DEBUG, which then fails integer
     * parsing.
     */
    static String resolveSymbol(String symbolLiteral,
            Delegates.Func1<String, String> symbolValueProvider) {
      String result = null;

      if (symbolValueProvider != null) {
        result = symbolValueProvider.Invoke(symbolLiteral);
      }

      if (result == null || result.isEmpty())
        result = symbolLiteral;

      return result;
    }

    /**
     * Dispatches on node type and recurses through the child accessors; results are strings such
     * as 7, true or false, or a terminal's text.
     */
    public static String evaluate(ExprNode node, Delegates.Func1<String, String> symbolValueProvider) {
      if (isIntBinaryOp(node.nodeType)) {
        ExprNode left = (ExprNode) node.getChildren()[0];
        ExprNode right = (ExprNode) node.getChildren()[1];

        // For example, a + 3 with a resolving to 4: the left child gives 4 and the right gives 3,
        // OP_ADD yields 7, and the result is returned as the string 7.
        return Integer.toString(
                handleIntBinaryOperator(node.nodeType,
                        left.getInteger(symbolValueProvider),
                        right.getInteger(symbolValueProvider)));
      } else if (isBooleanCompareBinaryOp(node.nodeType)) {
        ExprNode left = (ExprNode) node.getChildren()[0];
        ExprNode right = (ExprNode) node.getChildren()[1];
        
        // Stays false if both the integer comparison and the literal comparison throw.
        String result = Boolean.toString(false);

        // The integer comparison is tried first; when an operand such as a quoted word cannot be
        // parsed, parseInt throws and the literal path compares the evaluated texts instead.
        try {
          result = Boolean.toString(handleBooleanCompareBinaryOperator(node.nodeType,
                  left.getInteger(symbolValueProvider),
                  right.getInteger(symbolValueProvider)));
        } catch (Exception e) {
          try {
             Debug.showDebugInfo("Unable to evaluate binary relation with integer comparison, falling to literal comparison.", true);
            result = Boolean.toString(handleBooleanCompareBinaryOperator(node.nodeType,
                    left.getLiteral(symbolValueProvider),
                    right.getLiteral(symbolValueProvider)));
          } catch (Exception e2) {
              Debug.showDebugInfo("Unable to evaluate binary relation with literal comparison, returning false.");
          }
        }
        
        return result ;

      } else if (isBooleanBinaryOp(node.nodeType)) {
        ExprNode left = (ExprNode) node.getChildren()[0];
        ExprNode right = (ExprNode) node.getChildren()[1];

        // Both operands are converted before the operator runs, so the right side is resolved even
        // when the left side already decides the result.
        return Boolean.toString(handleBooleanBinaryOperator(node.nodeType,
                left.getBoolean(symbolValueProvider),
                right.getBoolean(symbolValueProvider)));
      }

      switch (node.nodeType) {
        case SYMBOL:
          return resolveSymbol(node.expv, symbolValueProvider);
        case LITERAL:
        case CHAR_LITERAL:
        case STRING:
          return node.expv;
        case OP_NOT:
          // Unary operators read their single operand from child index 0.
          ExprNode notOperand = (ExprNode) node.getChildren()[0];
          return Boolean.toString(!notOperand.getBoolean(symbolValueProvider));
        case OP_NEG:
          ExprNode negOperand = (ExprNode) node.getChildren()[0];
          return Integer.toString(-negOperand.getInteger(symbolValueProvider));
        case OP_BITINV:
          return Integer.toString(~((ExprNode) node.getChildren()[0]).getInteger(symbolValueProvider));
        // Only the chosen branch is evaluated, and its string is returned without further
        // conversion.
        case OP_TRINARY:
          ExprNode condition = (ExprNode) node.getChildren()[0];
          return condition.getBoolean(symbolValueProvider) ? evaluate((ExprNode) node.getChildren()[1], symbolValueProvider) : evaluate((ExprNode) node.getChildren()[2], symbolValueProvider);
      }

      // NONE and any other type not handled above evaluate to an empty string, which getInteger
      // and getBoolean read as 0 and false.
      return "";

    }
  }

}
