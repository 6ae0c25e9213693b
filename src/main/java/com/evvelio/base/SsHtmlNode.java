/*
 * Builds an HTML document as a tree of SsNode elements under a root "html" node. The head, title,
 * style and body elements are created on first access and cached in fields, so repeated calls
 * return the same node. Factory methods create headings, paragraphs, spans, divs, line breaks,
 * rules and tables under a given parent, and each text overload builds the bare element and then
 * sets its text. The test method assembles a sample page with a stylesheet and a captioned table
 * and writes it out through SsXml.xmlOutput.
 */
package com.evvelio.base;

/**
 * HTML template.
 */
public class SsHtmlNode extends SsNode {	
	/**
	 * Each factory passes the parent straight to the SsNode constructor with the tag name, so the
	 * new element belongs to whatever node the caller supplies, not necessarily the body.
	 */
	public SsNode newH1(SsNode part) { return new SsNode(part, "h1"); }
	public SsNode newH1(SsNode part, String content) {
		SsNode ret = newH1(part);
		ret.setTextContent(content);
		return ret;
	}
	public SsNode newH2(SsNode part) { return new SsNode(part, "h2"); }
	public SsNode newH2(SsNode part, String content) {
		SsNode ret = newH2(part);
		ret.setTextContent(content);
		return ret;
	}
	public SsNode newH3(SsNode part) { return new SsNode(part, "h3"); }
	public SsNode newH3(SsNode part, String content) {
		SsNode ret = newH3(part);
		ret.setTextContent(content);
		return ret;
	}
	public SsNode newParagraph(SsNode part) { return new SsNode(part, "p"); }
	public SsNode newParagraph(SsNode part, String content) {
		SsNode ret = newParagraph(part);
		ret.setTextContent(content);
		return ret;
	}
	public SsNode newSpan(SsNode part) { return new SsNode(part, "span"); }
	public SsNode newSpan(SsNode part, String content) {
		SsNode ret = newSpan(part);
		ret.setTextContent(content);
		return ret;
	}
	public SsNode newDiv(SsNode part) { return new SsNode(part, "div"); }
	public SsNode newDiv(SsNode part, String content) {
		SsNode ret = newDiv(part);
		ret.setTextContent(content);
		return ret;
	}
	/**
	 * The br and hr elements carry no text, so they have no content overload.
	 */
	public SsNode newLine(SsNode part) { return new SsNode(part, "br"); }
	public SsNode newHorizonLine(SsNode part) { return new SsNode(part, "hr"); }
	public SsHtmlTableNode newTable(SsNode part) { return new SsHtmlTableNode(part); }
	/**
	 * Without a parent, the table goes under body(), which creates the body element first if it
	 * does not exist yet.
	 */
	public SsHtmlTableNode newTable() { return newTable(body()); }
	
	// helper.
	protected SsNode headNode;
	/**
	 * Together with headNode, these stay null until their accessor first runs; afterwards the
	 * accessor returns the cached node instead of adding a duplicate element.
	 */
	protected SsNode titleNode;
	protected SsNode bodyNode;
	protected SsNode stylesNode;
	/**
	 * The parent may be null, as in test, which makes this html node the root of its own tree.
	 */
	public SsHtmlNode(SsNode parent) {
		super(parent, "html");
		enableSort(false);
	}
	public SsNode head() {
		if (headNode == null) {
			headNode = new SsNode(this, "head");
		}
		return headNode;
	}
	/**
	 * Title and style live inside head, so calling either one also creates the head element if
	 * needed.
	 */
	public SsNode title() {
		if (titleNode == null) {
			titleNode = new SsNode(head(), "title");
		}
		return titleNode;
	}
	public SsNode styles() {
		if (stylesNode == null) {
			stylesNode = new SsNode(head(), "style");
		}
		return stylesNode;
	}
	public SsNode body() {
		if (bodyNode == null) {
			bodyNode = new SsNode(this, "body");
		}
		return bodyNode;
	}
	
	// debug.
	public static void test() {
		// A null parent makes this page a standalone tree; setting the title here also creates
		// head as a side effect.
		SsHtmlNode html = new SsHtmlNode(null);
		html.title().setTextContent("Test");
		html.styles().setTextContent(
				"thead,\n" + 
				"tfoot {\n" + 
				"  background-color: #2c5e77;\n" + 
				"  color: #fff;\n" + 
				"}\n" + 
				"\n" + 
				"tbody {\n" + 
				"  background-color: #e4f0f5;\n" + 
				"}\n" + 
				"\n" + 
				"table {\n" + 
				"  border-collapse: collapse;\n" + 
				"  border: 2px solid rgb(140 140 140);\n" + 
				"  font-family: sans-serif;\n" + 
				"  font-size: 0.8rem;\n" + 
				"  letter-spacing: 1px;\n" + 
				"}\n" + 
				"\n" + 
				"caption {\n" + 
				"  caption-side: bottom;\n" + 
				"  padding: 10px;\n" + 
				"}\n" + 
				"\n" + 
				"th,\n" + 
				"td {\n" + 
				"  border: 1px solid rgb(160 160 160);\n" + 
				"  padding: 8px 10px;\n" + 
				"}\n" + 
				"\n" + 
				"td {\n" + 
				"  text-align: center;\n" + 
				"}\n"
		);
		// The table lands in body, with one header row in thead, two data rows in tbody and a
		// totals row in tfoot; each row gets a th label cell followed by a td value cell.
		SsHtmlTableNode tbl = html.newTable();
		tbl.setCaption("Concil budget 2018");
		SsNode headRow = tbl.addHeadRow();
			tbl.newHeadCell(headRow, "Items");
			tbl.newCell(headRow, "Expenditure");
		SsNode bodyRow0 = tbl.addBodyRow();
		SsNode bodyRow1 = tbl.addBodyRow();
			tbl.newHeadCell(bodyRow0, "Donuts");
			tbl.newCell(bodyRow0, "3,000");
			tbl.newHeadCell(bodyRow1, "Stationery");
			tbl.newCell(bodyRow1, "18,000");
		SsNode footRow = tbl.addFootRow();
			tbl.newHeadCell(footRow, "Totals");
			tbl.newCell(footRow, "21,000");
		// Serialises the whole tree, starting at the html root, to the given file path.
		SsXml.xmlOutput(html, "/tmp/test.html", false);
	}

}
