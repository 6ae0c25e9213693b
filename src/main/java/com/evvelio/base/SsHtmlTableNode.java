/*
 * Models an HTML table as an SsNode tree rooted at a "table" node, with caption, thead, tbody and
 * tfoot children created on first use and cached in fields. Rows are "tr" nodes added to one of
 * those sections. They are looked up again by scanning that section's "tr" children, so a row
 * index is a position within a single section. Cells are "th" or "td" nodes placed under a row.
 */
package com.evvelio.base;

import java.util.ArrayList;

public class SsHtmlTableNode extends SsNode {
	
	public SsNode addRow(SsNode part) {
		return new SsNode(part, "tr");
	}
	
	public SsNode addHeadRow() { return addRow(head()); }
	public SsNode addBodyRow() { return addRow(body()); }
	public SsNode addFootRow() { return addRow(foot()); }
	
	public SsNode[] getRows(SsNode part) { return part.findAllChildren("tr"); }
	
	/**
	 * Any index outside 0 to length-1 gives null instead of an exception; with two body rows,
	 * index 2 or -1 both return null.
	 */
	public SsNode getRow(SsNode part, int index) {
		SsNode[] trNodes = getRows(part);
		if (index >= trNodes.length) return null;
		if (index < 0) return null;
		return trNodes[index];
	}
	
	/**
	 * The row is detached by clearing its parent; an out-of-range index leaves the table
	 * unchanged.
	 */
	public void removeRow(SsNode part, int index) {
		SsNode row = getRow(part, index);
		if (row == null) return;
		row.setParent(null);
	}
	
	/**
	 * These go through head(), body() and foot(), so even reading rows creates an empty section
	 * element if none existed.
	 */
	public SsNode[] getHeadRows() { return getRows(head()); }
	public SsNode[] getBodyRows() { return getRows(body()); }
	public SsNode[] getFootRows() { return getRows(foot()); }
	
	public SsNode getHeadRow(int index) { return getRow(head(), index); }
	public SsNode getBodyRow(int index) { return getRow(body(), index); }
	public SsNode getFootRow(int index) { return getRow(foot(), index); }
	
	public void removeHeadRow(int index) { removeRow(head(), index); }
	public void removeBodyRow(int index) { removeRow(body(), index); }
	public void removeFootRow(int index) { removeRow(foot(), index); }
	
	public SsNode newHeadCell(SsNode row) {
		return new SsNode(row, "th");
	}

	public SsNode newHeadCell(SsNode row, String content) {
		SsNode ret = newHeadCell(row);
		ret.setTextContent(content);
		return ret;
	}
	
	public SsNode newCell(SsNode row) {
		return new SsNode(row, "td");
	}

	public SsNode newCell(SsNode row, String content) {
		SsNode ret = newCell(row);
		ret.setTextContent(content);
		return ret;
	}
	
	/**
	 * The caption node is made only once; later calls replace its text instead of adding a second
	 * caption.
	 */
	public void setCaption(String txt) {
		if (captionNode == null) {
			captionNode = new SsNode(this, "caption");
		}
		captionNode.setTextContent(txt);
	}
	
	/**
	 * Header and data cells are gathered together in a single pass by filtering the row's children
	 * on either tag name.
	 */
	public SsNode[] getCells(SsNode part) {
		ArrayList<SsNode> nodes = part.findAllChildrenByFilter(x -> SsNode.isSsNodeNameEquals(x, "th", true) || SsNode.isSsNodeNameEquals(x, "td", true));
		return nodes.toArray(new SsNode[0]);
	}
	
	// helper.
	protected SsNode captionNode;
	/**
	 * Each section field stays null until its accessor first runs.
	 */
	protected SsNode theadNode;
	protected SsNode tbodyNode;
	protected SsNode tfootNode;
	public SsHtmlTableNode(SsNode parent) {
		super(parent, "table");
		enableSort(false);
	}
	public SsNode head() {
		if (theadNode == null) {
			theadNode = new SsNode(this, "thead");
		}
		return theadNode;
	}
	public SsNode body() {
		if (tbodyNode == null) {
			tbodyNode = new SsNode(this, "tbody");
		}
		return tbodyNode;
	}
	public SsNode foot() {
		if (tfootNode == null) {
			tfootNode = new SsNode(this, "tfoot");
		}
		return tfootNode;
	}
	
}
