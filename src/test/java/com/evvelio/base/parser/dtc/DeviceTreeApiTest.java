/*
 * Tests for the device-tree parser API. They cover the factory's fallback to Null parser and tree
 * objects, splitting of string-list properties, and include-file lookup relative to the file on
 * top of the source-file stack. They also cover source positions over pushed files, file-change
 * detection in parser data, pinctrl lookup by label, and template property defaults. Include tests
 * share state only through a SrcFileStateManager, whose push and pop must pair up. The factory
 * test changes the static DTSParserImpl, which unregister clears after every test.
 */
package com.evvelio.base.parser.dtc;

import static org.junit.Assert.*;

import com.evvelio.base.preprocessor.SrcRange;
import com.evvelio.base.preprocessor.StatementSerializer;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.SequentialDictionary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceTreeApiTest {
	/**
	 * A fresh folder is made for each test and deleted after it, so include lookups see only the
	 * files the test writes there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void unregister() {
		// DTSParserImpl is static, so a supplier left by one test would reach the next; clearing
		// it brings back the Null fallback.
		DTSParserFactory.DTSParserImpl = null;
	}

	/** The factory hands back the parser a caller registers, else a Null parser whose tree is empty. */
	@Test
	public void factoryHandsBackRegisteredParser() {
		// With no supplier registered, the factory returns a Null parser, and each result checked
		// below is empty or null rather than an exception.
		IDTSParser none = DTSParserFactory.getDTSParser();
		assertTrue(none.isNull());
		IDTS dts = none.parse("board.dts");
		assertFalse(dts.getDeviceTree().hasChildren());
		assertTrue(dts.getNodes().isEmpty());
		assertTrue(dts.getWriter().isUpdateRequestsEmpty());
		assertFalse(dts.foreachSubNodes(dts.getIDeviceTree(), true).iterator().hasNext());
		assertNull(none.preprocessFileWithMap("board.dts", null));

		IDTSParser mine = new NullDTSParser() {
			@Override
			public boolean isNull() {
				return false;
			}
		};
		// Once a supplier is registered its parser comes back unchanged, and Null passes a
		// non-null argument straight through.
		DTSParserFactory.DTSParserImpl = () -> mine;
		assertSame(mine, DTSParserFactory.getDTSParser());
		assertSame(mine, DTSParserFactory.Null(mine));
		// A supplier that yields null still ends in a Null parser, so the factory checks the
		// supplier's result as well.
		DTSParserFactory.DTSParserImpl = () -> null;
		assertTrue(DTSParserFactory.getDTSParser().isNull());

		// A Null tree answers a string property with an empty string, not null.
		IDeviceTree tree = DTSParserFactory.Null((IDeviceTree) null);
		assertTrue(tree.isNull());
		assertNull(tree.getParentDTSNode());
		assertEquals("", tree.getDataStringValue("status"));
		// The brackets and & prefixes are stripped, so "<&i2c1 &i2c2>" gives the keys i2c1 and
		// i2c2 in that order.
		assertEquals(Arrays.asList("i2c1", "i2c2"),
				IDeviceTree.getPinctrlsFromString("<&i2c1 &i2c2>").Keys());
	}

	@Test
	public void stringListSplitsAtTheQuotedCommas() {
		// Only the raw value is overridden, so the split is done by getDataStringList itself,
		// which cuts only between quoted items and keeps the comma inside the first one.
		IDeviceTree node = new NullDeviceTree() {
			@Override
			public String getDataStringValue(String propName) {
				return "\"aspeed,ast2600-i2c-bus\",\"simple-bus\"";
			}
		};
		assertEquals(Arrays.asList("aspeed,ast2600-i2c-bus", "simple-bus"), node.getDataStringList("compatible"));
	}

	@Test
	public void includeSearchFromCurrentFile() throws Exception {
		File main = tmp.newFile("main.dts");
		Files.write(tmp.newFile("b.dtsi").toPath(), "b".getBytes());
		SrcFileStateManager man = new SrcFileStateManager();
		// The directory of the pushed file is the base for relative include names.
		man.srcfile_push(main.getAbsolutePath());
		// This one-element array is an out parameter that receives the resolved name.
		String[] fullname = new String[1];
		try (InputStream in = SrcPos.srcfile_relative_open(man, "b.dtsi", fullname)) {
			assertEquals(new File(tmp.getRoot(), "b.dtsi").getAbsolutePath(), fullname[0]);
			assertEquals('b', in.read());
		}
		// A name found nowhere yields null instead of throwing.
		assertNull(SrcPos.srcfile_relative_open(man, "none.dtsi", fullname));
		tmp.newFolder("inc");
		Files.write(tmp.newFile("inc/d.dtsi").toPath(), "d".getBytes());
		// d.dtsi exists only in the inc folder beside main.dts, yet it is still found.
		try (InputStream in = SrcPos.srcfile_relative_open(man, "d.dtsi", fullname)) {
			assertEquals(new File(tmp.getRoot(), "inc/d.dtsi").getAbsolutePath(), fullname[0]);
		}

		// The provider supplies a file that is not on disk, and fullname then holds the bare name
		// rather than a path.
		man.fileProvider = name -> name.equals("mem.dtsi") ? new ByteArrayInputStream(new byte[1]) : null;
		assertNotNull(SrcPos.srcfile_relative_open(man, "mem.dtsi", fullname));
		assertEquals("mem.dtsi", fullname[0]);

		// The pushed file need not exist, since the sub folder is never created.
		man.srcfile_push(new File(tmp.getRoot(), "sub/c.dtsi").getAbsolutePath());
		assertEquals(2, man.srcfile_depth);
		SrcPos pos = new SrcPos(man);
		pos.srcpos_update("ab\ncd", 5);
		// The path is shortened relative to the directory of the first pushed file.
		assertEquals("sub/c.dtsi", pos.getShortenToInitialPath());
		assertTrue(pos.toString(), pos.toString().endsWith("/sub/c.dtsi:1.1-2.3"));
		// The first pop returns to main.dts and reports true; popping main.dts itself reports
		// false.
		assertTrue(man.srcfile_pop());
		assertFalse(man.srcfile_pop());
	}

	@Test
	public void parserDataOnGivenData() throws Exception {
		File dts = tmp.newFile("board.dts");
		BaseDTSParserData data = new BaseDTSParserData();
		StatementSerializer src = new StatementSerializer();
		src.srcMap.add(new SrcRange(dts.getAbsolutePath(), 0, 3, 0, 3));
		data.setSrcInfo(src);
		// No write time has been recorded yet, so the file counts as changed.
		assertTrue(data.fileUpdated());
		data.refreshLastWriteTime();
		assertFalse(data.fileUpdated());
		// Moving the time back five seconds still counts as a change, so any difference is
		// detected, not just a newer time.
		dts.setLastModified(dts.lastModified() - 5000);
		assertTrue(data.fileUpdated());

		NullDeviceTree uart = new NullDeviceTree() {
			@Override
			public String getLabel() {
				return "uart1";
			}
		};
		SequentialDictionary<IDeviceTree, IDeviceTree> trees = new SequentialDictionary<>();
		trees.set(uart, uart);
		BaseDictionary<String, SequentialDictionary<IDeviceTree, IDeviceTree>> grp = new BaseDictionary<>();
		grp.set("UART1", trees);
		data.setFunctionGrpToDeviceTreeMap(grp);
		// The pinctrl map is keyed by the node's label uart1, not by the group name UART1.
		assertSame(uart, data.getDTSPinctrls().get("uart1"));

		DtsTemplate template = new DtsTemplate("evb");
		template.addTemplateNode("uart").addProperty("status", "status", "Status", "enum", "", false, "okay", null);
		// The template node uart matches uart@1e783000 by the part before the @; there is no i2c
		// template, so the next lookup gives null.
		assertEquals("okay", template.getPropertyTemplateNode("uart@1e783000", "status").defaultValue);
		assertNull(template.getPropertyTemplateNode("i2c@0", "status"));
	}

	@Test
	public void includeFromAFileWithoutDirectory() throws Exception {
		// The absolute include name resolves as given, even though main.dts has no directory; a
		// relative name is then not found.
		File inc = tmp.newFile("abs.dtsi");
		SrcFileStateManager man = new SrcFileStateManager();
		man.srcfile_push("main.dts");
		String[] fullname = new String[1];
		try (InputStream in = SrcPos.srcfile_relative_open(man, inc.getAbsolutePath(), fullname)) {
			assertEquals(inc.getAbsolutePath(), fullname[0]);
		}
		assertNull(SrcPos.srcfile_relative_open(man, "none.dtsi", fullname));
	}

	@Test
	public void disposedTokenPositionLeavesTheIncludeStack() {
		SrcFileStateManager man = new SrcFileStateManager();
		man.srcfile_push("main.dts");
		man.srcfile_push("inc.dtsi");
		SrcPos pos = new SrcPos(man);
		// "a;\n" ends after the newline, so the last line is 2.
		pos.srcpos_update("a;\n", 3);
		assertEquals(2, pos.getData("last_line"));
		// After dispose, inc.dtsi pops and main.dts is the current file again.
		pos.dispose();
		assertTrue(man.srcfile_pop());
		assertEquals("main.dts", man.current_srcfile.name);
	}
}
