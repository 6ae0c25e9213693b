/*
 * Parses a condition expression by recursive descent. next() lexes one token ahead into tok, and
 * each grammar method consumes tokens through accept or expect and returns a subtree. binary walks
 * the LEVELS table from lowest to highest precedence, so one method covers every binary operator.
 * unary handles prefix operators, parentheses and operands. Syntax errors surface as
 * IllegalArgumentException, which parseExpr turns into null.
 */
package com.evvelio.base.parser;

import java.util.Arrays;

/**
 * Hand-written parser of C-style condition expressions into an {@link ExprNode} tree,
 * with C precedence: ?:, ||, &&, |, ^, &, == !=, < <= > >=, << >>, + -, * / %, unary ! - ~.
 * Tokens are kept in {@link ExprParserVal} (codes 257-267, or the ASCII code of a single character, 0 at end).
 */
public class ExprParserKernel {

  /**
   * The row index is the precedence, lowest first, and each row runs parallel to the same row of
   * TYPES.
   */
  static final String[][] LEVELS = { { "||" }, { "&&" }, { "|" }, { "^" }, { "&" }, { "==", "!=" },
          { "<", "<=", ">", ">=" }, { "<<", ">>" }, { "+", "-" }, { "*", "/", "%" } };
  static final ExprNode.NodeType[][] TYPES = { { ExprNode.NodeType.OP_OR }, { ExprNode.NodeType.OP_AND },
          { ExprNode.NodeType.OP_BITOR }, { ExprNode.NodeType.OP_BITXOR }, { ExprNode.NodeType.OP_BITAND },
          { ExprNode.NodeType.OP_EQ, ExprNode.NodeType.OP_NEQ },
          { ExprNode.NodeType.OP_LT, ExprNode.NodeType.OP_LE, ExprNode.NodeType.OP_GT, ExprNode.NodeType.OP_GE },
          { ExprNode.NodeType.OP_LSHIFT, ExprNode.NodeType.OP_RSHIFT },
          { ExprNode.NodeType.OP_ADD, ExprNode.NodeType.OP_MINUS },
          { ExprNode.NodeType.OP_MUL, ExprNode.NodeType.OP_DIV, ExprNode.NodeType.OP_MOD } };
  /**
   * Matched before single characters, so "<<" is one token rather than two '<'.
   */
  static final String[] TWO_CHAR_OPS = { "<<", ">>", "<=", ">=", "==", "!=", "&&", "||" }; // codes 257..264

  final String text;
  final boolean withNumberPrefixSymbol;
  int pos = 0;
  ExprParserVal tok;

  ExprParserKernel(String text, boolean withNumberPrefixSymbol) {
    this.text = text;
    this.withNumberPrefixSymbol = withNumberPrefixSymbol;
  }

  /**
   * @param withNumberPrefixSymbol true: a word that starts with digits (e.g. 1V8_EN) is a symbol
   * @return the tree, or null when the text does not parse
   */
  public static ExprNode parseExpr(String expr, boolean withNumberPrefixSymbol) {
    if (expr == null) {
      return null;
    }
    try {
      ExprParserKernel parser = new ExprParserKernel(expr, withNumberPrefixSymbol);
      parser.next();
      ExprNode node = parser.ternary();
      // Text left over after a full expression, as in "a b", also gives null.
      return parser.tok.tokenType == 0 ? node : null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  ExprNode ternary() {
    ExprNode cond = binary(0);
    if (!accept("?")) {
      return cond;
    }
    ExprNode first = ternary();
    expect(":");
    // The else branch is itself a ternary, so a ? b : c ? d : e groups as a ? b : (c ? d : e).
    return new ExprNode("?:", ExprNode.NodeType.OP_TRINARY, cond, first, ternary());
  }

  ExprNode binary(int level) {
    if (level == LEVELS.length) {
      return unary();
    }
    ExprNode left = binary(level + 1);
    // The loop keeps operators left-associative, so 1 - 2 - 3 builds (1 - 2) - 3. The index that
    // acceptAny returns picks both the operator text and its node type.
    for (int i = acceptAny(LEVELS[level]); i >= 0; i = acceptAny(LEVELS[level])) {
      left = new ExprNode(LEVELS[level][i], TYPES[level][i], left, binary(level + 1));
    }
    return left;
  }

  ExprNode unary() {
    if (accept("!")) {
      // Prefix operators recurse, so !!x and - -1 nest.
      return new ExprNode("!", ExprNode.NodeType.OP_NOT, unary());
    } else if (accept("-")) {
      return new ExprNode("-", ExprNode.NodeType.OP_NEG, unary());
    } else if (accept("~")) {
      return new ExprNode("~", ExprNode.NodeType.OP_BITINV, unary());
    } else if (accept("(")) {
      ExprNode node = ternary();
      expect(")");
      return node;
    }
    ExprParserVal val = tok;
    if (val.isLITERAL()) {
      val.node = new ExprNode(val.tokenText, ExprNode.NodeType.LITERAL);
    } else if (val.isCHAR_LITERAL()) {
      val.node = new ExprNode(val.tokenText, ExprNode.NodeType.CHAR_LITERAL);
    } else if (val.isLABEL_MACRO_IDENTIFIER()) {
      val.node = new ExprNode(val.tokenText, ExprNode.NodeType.SYMBOL);
    } else if (val.tokenType == '"') {
      val.node = new ExprNode(val.tokenText, ExprNode.NodeType.STRING);
    } else {
      throw new IllegalArgumentException("unexpected token at " + pos + " in " + text);
    }
    next();
    return val.node;
  }

  boolean accept(String op) {
    // For example, "<=" is TWO_CHAR_OPS[2] and so gets code 259, while "?" gets its character
    // code, 63.
    int code = op.length() == 1 ? op.charAt(0) : 257 + Arrays.asList(TWO_CHAR_OPS).indexOf(op);
    if (tok.tokenType == code) {
      next();
      return true;
    }
    return false;
  }

  int acceptAny(String[] ops) {
    for (int i = 0; i < ops.length; i++) {
      if (accept(ops[i])) {
        return i;
      }
    }
    return -1;
  }

  void expect(String op) {
    if (!accept(op)) {
      throw new IllegalArgumentException("'" + op + "' expected at " + pos + " in " + text);
    }
  }

  /** Lexer: reads the next token into tok. */
  void next() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
    tok = new ExprParserVal();
    int start = pos;
    // End of text gives token 0 with empty text, which parseExpr checks for.
    if (pos >= text.length()) {
      tok.tokenType = 0;
      tok.tokenText = "";
      return;
    }
    char c = text.charAt(pos);
    for (int i = 0; i < TWO_CHAR_OPS.length; i++) {
      if (text.startsWith(TWO_CHAR_OPS[i], pos)) {
        tok.tokenType = 257 + i;
        pos += 2;
        tok.tokenText = TWO_CHAR_OPS[i];
        return;
      }
    }
    if (Character.isDigit(c)) {
      // Hex reads the digits after 0x or 0X in base 16, so 0x1F gives a number token.
      boolean hex = text.startsWith("0x", pos) || text.startsWith("0X", pos);
      pos += hex ? 2 : 0;
      while (pos < text.length() && Character.digit(text.charAt(pos), hex ? 16 : 10) >= 0) {
        pos++;
      }
      int end = pos;
      // Word characters right after the digits make the whole word a symbol. For 1V8_EN the digits
      // stop after 1 and V8_EN follows, giving 267 when withNumberPrefixSymbol is set and an error
      // otherwise. A bare 0x is also an error.
      while (pos < text.length() && isWordChar(text.charAt(pos))) {
        pos++;
      }
      if (pos > end && !withNumberPrefixSymbol || hex && end == start + 2) {
        throw new IllegalArgumentException("bad number at " + start + " in " + text);
      }
      // 265 is a number and 267 is a symbol.
      tok.tokenType = pos > end ? 267 : 265;
      tok.tokenText = text.substring(start, pos);
    } else if (Character.isLetter(c) || c == '_') {
      while (pos < text.length() && isWordChar(text.charAt(pos))) {
        pos++;
      }
      tok.tokenType = 267;
      tok.tokenText = text.substring(start, pos);
    } else if (c == '\'' || c == '"') {
      int end = text.indexOf(c, pos + 1);
      // A quote preceded by a backslash does not close the literal. For "a\"b" the string token
      // text is a\"b, with escapes left as written.
      while (end > 0 && text.charAt(end - 1) == '\\') {
        end = text.indexOf(c, end + 1);
      }
      if (end < 0) {
        throw new IllegalArgumentException("unterminated quote at " + start + " in " + text);
      }
      pos = end + 1;
      // a char literal keeps its quotes (the engine unquotes ''), a string holds its content
      tok.tokenType = c == '\'' ? 266 : '"';
      tok.tokenText = c == '\'' ? text.substring(start, pos) : text.substring(start + 1, end);
    } else if ("()?:!~-+*/%&|^<>".indexOf(c) >= 0) {
      tok.tokenType = c;
      tok.tokenText = String.valueOf(c);
      pos++;
    } else {
      throw new IllegalArgumentException("unexpected character '" + c + "' at " + start + " in " + text);
    }
  }

  /**
   * Letters and digits as Character defines them, so non-ASCII letters count, plus underscore.
   */
  static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
