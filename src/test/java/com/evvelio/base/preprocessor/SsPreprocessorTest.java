/*
 * Tests SsPreprocessor, which flattens a device-tree source and its #include files into one text,
 * collects #define macros, and keeps the #if/#ifdef/#ifndef branches a condition handler chooses.
 * Before each test, files writes fresh sources into a temporary folder: main.dts includes defs.h
 * and a.dtsi, a.dtsi includes b.dtsi, and main.dts holds each kind of conditional plus an include
 * that does not exist. Output comes back as a StatementSerializer. Its text is split into lines,
 * and lookupFilePosition maps an output line back to the source file and line it came from.
 * SsJSONPreprocessor is covered for JSON with // comment lines.
 */
package com.evvelio.base.preprocessor;

import static org.junit.Assert.*;

import com.evvelio.base.SsNode;
import com.evvelio.base.parser.ExprNode;
import com.evvelio.base.parser.MacroExpr;
import com.evvelio.base.sharp.Delegates;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SsPreprocessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Absolute path of the temporary folder, set in files before each test.
	 */
	String dir;

	/**
	 * Files.write ends every given line with a line separator; the absolute path is returned for
	 * use in include checks.
	 */
	String write(String name, String... lines) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getAbsolutePath();
	}

	@Before
	public void files() throws Exception {
		dir = tmp.getRoot().getAbsolutePath();
		write("defs.h", "#define HAS_X", "#define BOARD_REV 2", "#define ADD(a,b) ((a)+(b))");
		write("a.dtsi", "&a { a1; };", "#include \"b.dtsi\"", "&a { a2; };");
		write("b.dtsi", "&b { b1; };");
		write("main.dts", "/dts-v1/;", "#include \"defs.h\"", "#include \"a.dtsi\"", "/ {", //
				"#ifdef HAS_X", " x-ok;", "#endif", //
				"#ifndef HAS_X", " x-missing;", "#else", " x-else;", "#endif", //
				"#if BOARD_REV > 1", " rev2;", "#endif", //
				"#if 0", " dead;", "#endif", //
				"#include <nothere.dtsi>", " main-end;", "};");
	}

	/** #if/#ifdef/#ifndef conditions as a caller evaluates them: through ExprNode with the #define table. */
	static Delegates.Func1<CompoundStatement, Boolean> handler(SsPreprocessor p) {
		// The endif statement is let through. Any other condition is parsed by ExprNode, with
		// symbols looked up in the macros collected so far: an undefined name gives "0", a macro
		// with no value gives "1", and otherwise its value text is used.
		return stat -> "endif".equals(stat.condition) || ExprNode.parse(stat.condition).getBoolean(sym -> {
			MacroExpr m = p.getMacros().get(sym);
			return m == null ? "0" : m.value.isEmpty() ? "1" : m.value;
		});
	}

	static List<String> lines(StatementSerializer s) {
		// A limit of -1 keeps trailing empty strings, so list indexes match output line numbers.
		return Arrays.asList(s.toString().split("\n", -1));
	}

	/** A .dts with nested .dtsi and .h includes flattened, with the source map and the #define table. */
	@Test
	public void flattensIncludesWithSourceMap() throws Exception {
		String main = new File(dir, "main.dts").getAbsolutePath();
		// The folder is passed as the include search path.
		StatementSerializer out = SsPreprocessor.preprocessFileWithMap(main, null, new String[] { dir });
		List<String> text = lines(out);
		int a1 = text.indexOf("&a { a1; };"), b1 = text.indexOf("&b { b1; };"), a2 = text.indexOf("&a { a2; };");
		// Included lines appear in include order: a1, then b1 from the nested include, then a2,
		// then the rest of main.dts.
		assertTrue(text.toString(), a1 > 0 && b1 > a1 && a2 > b1 && text.indexOf(" main-end;") > a2);
		// getIncludes lists only defs.h here, although a.dtsi and b.dtsi were included too.
		assertEquals(Arrays.asList(new File(dir, "defs.h").getAbsolutePath()), out.getIncludes());
		// An include that is not found is recorded by its bare name and skipped.
		assertEquals(Arrays.asList("nothere.dtsi"), out.includeNotFound);

		SrcPosInfo posB = out.lookupFilePosition(b1);
		assertTrue(posB.getFileName().endsWith("b.dtsi"));
		// Line numbers from lookupFilePosition start at 0: b1 is the first line of b.dtsi, and a2
		// is the third line of a.dtsi.
		assertEquals(0, posB.getLineNumber());
		SrcPosInfo posA2 = out.lookupFilePosition(a2);
		assertTrue(posA2.getFileName().endsWith("a.dtsi"));
		assertEquals(2, posA2.getLineNumber());
		SrcPosInfo posEnd = out.lookupFilePosition(text.indexOf(" main-end;"));
		assertEquals(main, posEnd.getFileName());
		assertEquals(19, posEnd.getLineNumber());
		// With no source map, the lookup gives a position with a null file name rather than
		// failing.
		assertNull(new StatementSerializer().lookupFilePosition(3).getFileName());
	}

	@Test
	public void conditionalBranches() throws Exception {
		SsPreprocessor p = new SsPreprocessor(new File(dir, "main.dts").getAbsolutePath());
		p.searchFolders = new String[] { dir };
		ArrayList<String> missing = new ArrayList<>();
		// Each FileNotFound event carries the including file and the line of the include; the
		// delegate records them as file:line.
		p.FileNotFound.addDelegate((sender, e) -> missing.add(e.get_2() + ":" + e.get_3()));
		p.parse();
		assertEquals("2", p.getMacros().get("BOARD_REV").value);
		assertTrue(p.getMacros().get("ADD").isFunction);
		assertEquals(Arrays.asList(p.filename + ":18"), missing);

		// The handler reads the macros that parse collected, so it is set after parse and is used
		// by evaluateResult.
		p.conditionHandler = handler(p);
		List<String> text = lines(p.evaluateResult());
		assertTrue(text.contains(" x-ok;"));
		assertFalse(text.contains(" x-missing;"));
		assertTrue(text.contains(" x-else;"));
		assertTrue(text.contains(" rev2;"));
		assertFalse(text.contains(" dead;"));

		// without a handler every condition but 0/false holds
		String plain = SsPreprocessor.preprocessFile(p.filename, null, new String[] { dir });
		assertTrue(plain.contains(" rev2;") && !plain.contains(" dead;"));
	}

	@Test
	public void unsavedContentReplacesFiles() throws Exception {
		String main = new File(dir, "main.dts").getAbsolutePath();
		com.evvelio.base.sharp.BaseDictionary<String, String> unsaved = new com.evvelio.base.sharp.BaseDictionary<>();
		// Keyed by absolute path; this text is used instead of b.dtsi on disk.
		unsaved.set(new File(dir, "b.dtsi").getAbsolutePath(), "&b { edited; };");
		// The extra string is used as the main file's text, so main.dts on disk is not read and
		// its main-end line is absent.
		StatementSerializer out = SsPreprocessor.preprocessFileWithMap(main, null, new String[] { dir },
				"#include \"a.dtsi\"\n/ { typed; };", unsaved);
		List<String> text = lines(out);
		assertTrue(text.toString(), text.contains("&b { edited; };") && text.contains("/ { typed; };"));
		assertFalse(text.contains(" main-end;"));
	}

	/** JSON with // comment lines to text (line numbers kept) and to SsNode. */
	@Test
	public void jsonWithCommentLines() throws Exception {
		// Two lines are // comments, one of them indented.
		String json = write("c.json", "{", "// the board", "  \"name\": \"evb\",", "   // nested", "  \"uart\": {\"baud\": 115200}",
				"}");
		String text = SsJSONPreprocessor.preprocessFile(json);
		// Comment lines become empty lines, so the other lines keep their line numbers.
		assertEquals(Arrays.asList("{", "", "  \"name\": \"evb\",", "", "  \"uart\": {\"baud\": 115200}", "}"),
				Arrays.asList(text.split("\n")));
		// The WithMap form, given an identity function, keeps the comment line in its text.
		assertTrue(SsJSONPreprocessor.preprocessFileWithMap(json, x -> x).toString().contains("\n// the board\n"));
		// A nested object comes back as an SsNode, and getDataStringAuto reads a number as text.
		SsNode node = SsJSONPreprocessor.preprocessFileToNode(json, null);
		assertEquals("evb", node.getDataStringAuto("name"));
		assertEquals("115200", ((SsNode) node.getData("uart")).getDataStringAuto("baud"));
	}

	@Test
	public void elseAfterElseIfAndHeadersIncludingEachOther() throws Exception {
		// x.h and y.h include each other, and preprocessing still ends.
		write("x.h", "#include \"y.h\"", "#define X_H");
		write("y.h", "#include \"x.h\"", "#define Y_H");
		// #else if 0 acts as a false branch, so only the #else branch and the line after #endif
		// remain.
		String main = write("m.dts", "#include \"x.h\"", "/ {", "#if 0", " zero;", "#else if 0", " one;", "#else", " other;",
				"#endif", " after;", "};");
		List<String> text = lines(SsPreprocessor.preprocessFileWithMap(main, null, new String[] { dir }));
		assertFalse(text.toString(), text.contains(" zero;") || text.contains(" one;"));
		assertTrue(text.toString(), text.contains(" other;") && text.contains(" after;"));
	}
}
