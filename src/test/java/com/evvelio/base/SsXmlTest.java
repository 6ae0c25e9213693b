/*
 * Tests XML parsing into SsNode trees and writing them back through SsXml, both as strings and as
 * files in a temporary folder, plus in-place file edits through XmlWriter and the HTML report
 * classes. The assertions fix details such as the _COND_ prefix being dropped from attribute
 * names, entity handling, disabled nodes surviving a round trip, line and offset info, and the
 * exact text XmlWriter leaves in the file. Each test uses its own input, except the HTML test,
 * which reads the file that SsHtmlNode.test() writes to a fixed path.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.parser.XmlWriter;
import com.evvelio.base.sharp.Dictionary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XML text and files to SsNode and back, and the HTML report written through SsXml. */
public class SsXmlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parses the bytes of a string with no file name and the flag set to true; the tests below
	 * rely on it for text content and line info.
	 */
	private static SsNode parse(String xml) {
		return SsXml.xmlParseToNode(new ByteArrayInputStream(xml.getBytes()), null, true);
	}

	@Test
	public void xmlStringToNodeAndBack() {
		// The parsed node comes back under a parent, which shows in the dumped path; the _COND_
		// prefix is dropped from the attribute name and &apos; is decoded to an apostrophe.
		SsNode a = SsXml.xmlParseStringToNode("<a x=\"1\" _COND_y=\"&apos;q\"><b/></a>");
		assertEquals("a (" + a.getParent().getName() + "/a) x=\"1\" y=\"'q\"", a.dumpToString(false));
		// Detached from that parent so that the output below starts at <a>.
		a.getParent().removeChild(a);
		a.setData("n", "007");
		// Later attributes go on their own lines, aligned under the first, and the child is
		// indented by four spaces.
		assertEquals("<a x=\"1\"\n   y=\"&amp;apos;q\"\n   n=\"007\">\n    <b/>\n</a>\n", SsXml.xmlStringOutput(a, false));
		// With true, the number-like "007" is written as 7.
		assertTrue(SsXml.xmlStringOutput(a, true).contains("n=\"7\""));
	}

	@Test
	public void fileRoundTripKeepsDisabledNodesTextAndSpecialCharacters() throws Exception {
		SsNode root = new SsNode(null, "root");
		// Sorting off, so children are written in creation order.
		root.enableSort(false);
		SsNode b = new SsNode(root, "bnode");
		// Quote, apostrophe, ampersand and angle brackets, in an attribute and in text, must
		// survive the write and read unchanged.
		b.setData("q", "a\"b'c&d<e>");
		b.setTextContent("t<1>");
		SsNode c = new SsNode(root, "cnode");
		c.setData("k", "v");
		new SsNode(c, "leaf").setData("z", "1");
		// Disabled nodes, one of them with a child, must come back disabled with their subtree.
		c.setEnabled(false, false);
		new SsNode(root, "off").setEnabled(false, false);
		String file = new File(tmp.getRoot(), "r.xml").getPath();
		assertTrue(SsXml.xmlOutput(root, file, false, "<?xml version=\"1.0\"?>"));
		SsNode back = SsXml.xmlParseToNode(file, "r.xml", true);
		List<String> seen = new ArrayList<>();
		for (SsNode n : back.foreachRecursive())
			seen.add(n.getName() + (n.isEnabled() ? "" : "(off)"));
		// Both disabled nodes read back with isEnabled() false, and leaf is still found under
		// cnode.
		assertEquals("[root, bnode, cnode(off), off(off), leaf]", seen.toString());
		assertEquals("a\"b'c&d<e>", back.findFirstChild("bnode").getData("q"));
		assertEquals("t<1>", back.findFirstChild("bnode").getTextContent());
		assertEquals("1", back.findChildByName("leaf").getData("z"));
	}

	@Test
	public void textWithAmpersandIsWrittenBackReadable() {
		String file = new File(tmp.getRoot(), "n.xml").getPath();
		// The &amp; entity must be decoded on parse and escaped again on write, so the second
		// parse gives a single &.
		SsXml.xmlOutput(parse("<pc><note>salt &amp; pepper</note><board>t &amp; u<fan/></board></pc>"), file, false);
		SsNode back = SsXml.xmlParseToNode(file, null, true);
		assertEquals("salt & pepper", back.findFirstChild("note").getTextContent());
		// Text next to a child element can pick up whitespace on the round trip, hence trim().
		assertEquals("t & u", back.findFirstChild("board").getTextContent().trim());
	}

	@Test
	public void locationsAndCommentsWhenAsked() {
		SsNode root = parse("<a>\n <b/>\n <!-- plain note -->\n <c>t</c>\n</a>");
		SsNode c = root.findFirstChild("c");
		assertEquals(4, c.getStartLine());
		assertEquals("<a>\n <b/>\n <!-- plain note -->\n ".length(), c.getStartOffset());
		assertEquals("t", c.getTextContent());
		// Comments are collected under the "comments" key of the dataset, with their inner spaces
		// kept.
		assertEquals("[ plain note ]", root.dataset.get("comments").toString());
		SsNode noLoc = SsXml.xmlParseToNode(new ByteArrayInputStream("<a><b/></a>".getBytes()), null,
				new SsXml.LoadOptions().getBuilder().setRequireTextContent(false).build());
		assertFalse(noLoc.findFirstChild("b").hasLineInfo());
		// Mismatched tags: with false the parse yields null and the error is kept for
		// getLastError().
		assertNull(SsXml.xmlParseToNode(new ByteArrayInputStream("<a><b></a>".getBytes()), null, false));
		assertTrue(SsXml.getLastError() != null);
	}

	@Test
	public void parentTextIsOnlyItsOwnText() {
		SsNode board = parse("<pc><board><name>x</name><fan>1</fan></board></pc>").findFirstChild("board");
		// A parent whose only content is elements has empty text; its children's text is not
		// merged in.
		assertEquals("", board.getTextContent());
		assertEquals("x", board.findFirstChild("name").getTextContent());
	}

	@Test
	public void writerRemovesAndFillsEmptyElementsWhole() {
		String file = new File(tmp.getRoot(), "w.xml").getPath();
		UtilFile.fileWriteFromString(file, "<pc>\n    <!-- parts -->\n    <psu watts=\"650\"/>\n    <fan/>\n</pc>\n");
		SsNode pc = SsXml.xmlParseToNode(file, null, true);
		XmlWriter writer = new XmlWriter(pc, file);
		writer.removeNode(pc, pc.findFirstChild("psu"));
		writer.addNode(pc.findFirstChild("fan"), new SsNode(null, "rpm"));
		writer.exportUpdate();
		// The removed element leaves its indent and a space on its line, and the empty <fan/> is
		// opened into start and end tags around the new child; the comment and the other lines
		// stay as they were.
		assertEquals("<pc>\n    <!-- parts -->\n     \n    <fan >\n<rpm/>\n    </fan>\n</pc>\n", UtilFile.fileReadToString(file));
	}

	@Test
	public void saveSkipsIgnoredKeysAndWritesTemplateValues() throws Exception {
		SsNode root = new SsNode(null, "cfg");
		root.setData("secret", "s");
		CommonTemplateEntry flag = new CommonTemplateEntry("b:OFF,ON:0:Flag");
		flag.setValue("true"); // boolean text is written as the range value
		root.setData("flag", flag);
		root.setData("mode", new CommonTemplateEntry("c:A,B:1:Mode"));
		// Keys present in this dictionary are left out of the saved file, so secret is not
		// written.
		Dictionary<String, String> ignore = new Dictionary<>();
		ignore.set("secret", "");
		String file = new File(tmp.getRoot(), "c.xml").getPath();
		assertTrue(SsXml.saveNodeToXml(root, file, false, ignore));
		// Template entries are written by their value: the boolean as "ON" and the combo as item
		// 1, "B".
		assertEquals("<cfg flag=\"ON\"\n     mode=\"B\"/>\n", UtilFile.fileReadToString(file));
	}

	@Test
	public void htmlReportKeepsTheOrderItWasBuiltIn() {
		// Writes its sample report to a fixed file, read back below with all whitespace removed,
		// so only tags and text are compared.
		SsHtmlNode.test();
		String html = UtilFile.fileReadToString("/tmp/test.html").replaceAll("\\s+", "");
		assertTrue(html, html.startsWith("<html><head><title>Test</title><style>"));
		assertTrue(html, html.contains("</head><body><table><caption>Concilbudget2018</caption>"
				+ "<thead><tr><th>Items</th><td>Expenditure</td></tr></thead>"
				+ "<tbody><tr><th>Donuts</th><td>3,000</td></tr><tr><th>Stationery</th><td>18,000</td></tr></tbody>"
				+ "<tfoot><tr><th>Totals</th><td>21,000</td></tr></tfoot></table></body></html>"));
		SsHtmlTableNode table = new SsHtmlTableNode(null);
		// The first row stays empty and is then removed, so the second row, which holds the cell,
		// moves to index 0.
		table.addBodyRow();
		table.newCell(table.addBodyRow(), "x");
		table.removeBodyRow(0);
		assertEquals(1, table.getBodyRows().length);
		assertEquals("x", table.getCells(table.getBodyRow(0))[0].getTextContent());
	}

	@Test
	public void writerEscapesAttributeValues() {
		String file = new File(tmp.getRoot(), "q.xml").getPath();
		UtilFile.fileWriteFromString(file, "<pc>\n    <psu name=\"a\"/>\n    <fan/>\n</pc>\n");
		SsNode pc = SsXml.xmlParseToNode(file, null, true);
		XmlWriter writer = new XmlWriter(pc, file);
		// The new attribute value and the added node's attribute must be escaped by the writer,
		// because the file is parsed again and must give back the exact strings.
		writer.modifyProperty(pc.findFirstChild("psu"), "name", "5\" & <6");
		SsNode rpm = new SsNode(null, "rpm");
		rpm.setData("max", "a\"b");
		writer.addNode(pc.findFirstChild("fan"), rpm);
		writer.exportUpdate();
		SsNode back = SsXml.xmlParseToNode(file, null, true);
		assertEquals("5\" & <6", back.findFirstChild("psu").getData("name"));
		assertEquals("a\"b", back.findChildByName("rpm").getData("max"));
	}
}
