/*
 * Exercises ExprNode parsing and evaluation of C-like preprocessor expressions, and MacroExpr
 * parsing of #define lines. Symbols are resolved through a Delegates.Func1 from a name to its
 * value text; symbols builds one from alternating key and value arguments. Evaluation returns
 * text: comparisons and logic give "true" or "false", arithmetic gives decimal, and a ternary
 * returns the chosen branch's text as written, so "0x10" stays hex. Text that does not parse makes
 * parse and evaluate return null.
 */
package com.evvelio.base.parser;

import static org.junit.Assert.*;

import com.evvelio.base.sharp.Delegates;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExprNodeTest {

	/**
	 * Maps kv[0] to kv[1], kv[2] to kv[3], and so on; an odd count throws on the last key.
	 * map::get returns null for names it lacks.
	 */
	static Delegates.Func1<String, String> symbols(String... kv) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map::get;
	}

	/** A condition string is parsed through ExprParserKernel and evaluated with a symbol provider. */
	@Test
	public void conditionWithSymbols() {
		Delegates.Func1<String, String> sym = symbols("BOARD_REV", "2", "BASE", "0x10");
		// BOARD_REV resolves to 2 and BASE to 0x10, and 0x10 compares equal to 16, so hex symbol
		// values are read as numbers.
		assertEquals("true", ExprNode.evaluate("BOARD_REV > 1 && BASE == 16", sym));
		ExprNode node = ExprNode.parse("!(BOARD_REV >= 3) || UNKNOWN");
		assertEquals(ExprNode.NodeType.OP_OR, node.nodeType);
		assertTrue(node.getBoolean(sym));
		assertFalse(ExprNode.parse("UNKNOWN").getBoolean(sym)); // an unknown symbol stands for itself
	}

	@Test
	public void precedenceAndAssociativity() {
		// Each row is an input and its expected text. For example, "1 << 2 + 1" is 1 << 3 = 8
		// because + binds tighter than <<, and "1 | 2 ^ 3" is 1 | 1 = 1 because ^ binds tighter
		// than |.
		String[][] cases = { { "1 + 2 * 3", "7" }, { "(1 + 2) * 3", "9" }, { "1 << 2 + 1", "8" }, { "10 - 4 - 3", "3" },
				{ "7 % 4 * 2", "6" }, { "1 | 2 ^ 3", "1" }, { "6 & 3 | 8", "10" }, { "8 >> 1 + 1", "2" },
				{ "-3 * 2", "-6" }, { "~5 & 0xF", "10" }, { "1 + 1 == 2", "true" }, { "0 && 1 || 1", "true" },
				{ "1 || 0 && 0", "true" }, { "!(1 > 2)", "true" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], ExprNode.evaluate(c[0]));
		}
		// OR is the root and AND is its right child, so && binds tighter than || and both bind
		// looser than ==.
		ExprNode tree = ExprNode.parse("a || b && c == d + e * f");
		assertEquals(ExprNode.NodeType.OP_OR, tree.nodeType);
		assertEquals(ExprNode.NodeType.OP_AND, ((ExprNode) tree.getChildren()[1]).nodeType);
	}

	@Test
	public void numbersLiteralsAndTernary() {
		assertEquals("17", ExprNode.evaluate("0x10 + 0X01"));
		assertEquals(ExprNode.NodeType.LITERAL, ExprNode.parse("0xAb").nodeType);
		assertEquals("0x10", ExprNode.evaluate("A ? 0x10 : 2", symbols("A", "1")));
		assertEquals("2", ExprNode.evaluate("A ? 0x10 : 2", symbols("A", "0")));
		// The ternary groups to the right: 0 ? 1 : (0 ? 2 : 3) gives 3.
		assertEquals("3", ExprNode.evaluate("0 ? 1 : 0 ? 2 : 3"));
		assertEquals("true", ExprNode.evaluate("'a' == 'a'"));
		assertEquals("true", ExprNode.evaluate("MODE != \"evb\"", symbols("MODE", "ast")));
		assertEquals(ExprNode.NodeType.STRING, ExprNode.parse("\"a \\\" + b\"").nodeType);
		// symbols that start with digits only when asked for
		assertTrue(ExprNode.parse("1V8_EN", true).isSymbol());
		// Without the flag, a token that starts with a digit is not read as a symbol, and the
		// whole text fails to parse.
		assertNull(ExprNode.parse("1V8_EN"));
	}

	@Test
	public void textThatDoesNotParse() {
		// Each input fails a different way: empty text, a dangling operator, an unclosed
		// parenthesis, two operands in a row, an unknown character, a ternary without a colon, a
		// hex prefix without digits, an unclosed quote, and a lone closing parenthesis.
		for (String bad : Arrays.asList("", "1 +", "(1", "1 2", "a $ b", "A ? 1", "0x", "'a", ")")) {
			assertNull(bad, ExprNode.parse(bad));
		}
		assertNull(ExprNode.evaluate("1 +"));
	}

	/** #define lines to macro name, arguments and value. */
	@Test
	public void defineParsing() {
		MacroExpr f = MacroExpr.parse("#define ADD(a, b) ((a)+(b))");
		assertTrue(f.isFunction);
		assertEquals("ADD", f.name);
		assertEquals(Arrays.asList("a", "b"), f.args);
		assertEquals("((a)+(b))", f.value);
		MacroExpr v = MacroExpr.parse("#define BASE 0x1e780000");
		assertFalse(v.isFunction);
		assertEquals("BASE", v.name);
		assertEquals("0x1e780000", v.value);
		// "ONE(1)" is not taken as a function macro; the parenthesized text becomes its value.
		MacroExpr p = MacroExpr.parse("#define ONE(1)");
		assertFalse(p.isFunction);
		assertEquals("(1)", p.value);
		MacroExpr e = MacroExpr.parse("#  define EMPTY");
		assertEquals("EMPTY", e.name);
		assertEquals("", e.value);
	}

	@Test
	public void trueWordsAndNonZeroIntegers() {
		// 6 & 4 is 4, which is non-zero, so the condition picks 1. A symbol valued "true" counts
		// as 1 in arithmetic, giving 2.
		assertEquals("1", ExprNode.evaluate("M & 4 ? 1 : 2", symbols("M", "6")));
		assertEquals("2", ExprNode.evaluate("A + 1", symbols("A", "true")));
	}
}
