/*
 * Holds one editor row as a tree node whose cells are found by position or by column title, and
 * the viewer's cell editors read and write values through getCell, getCellIndex and setCellValue.
 * Cells added here get this row as parent. A row without its own name takes it from cell 0, and
 * hex bit rows are recognised through cell 3 of their parent.
 */
package com.evvelio.base.editor;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.SsNode;
import com.evvelio.base.Util;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * One row of a {@link PropertyViewer}: its cells (cell i is shown in column i), the template it edits,
 * help text, colours, font and group. Child rows are the node's children.
 */
public class SsEntry extends SsNode {
	PropertyViewer parentViewer;
	private ArrayList<SsCell> cells = new ArrayList<SsCell>();
	private CommonTemplateEntry template;
	private String helpText;
	private String group;
	private Color background;
	private Color foreground;
	private Font font;
	private SsNode entryNode;
	private boolean visible = true;

	public SsEntry(SsNode parent) {
		super(parent, null);
	}

	/** Rows are built without a name: the first cell names the row. */
	@Override
	public String getName() {
		String name = super.getName();
		// cells is still null if this runs from the SsNode constructor, because field initializers
		// run after it, so the null name is then returned without reading a cell.
		return name != null || cells == null ? name : getCellValue(0);
	}

	@Override
	public SsEntry[] getChildren() {
		return getChildrenList().toArray(new SsEntry[0]);
	}

	public PropertyViewer getParentViewer() {
		return parentViewer;
	}

	public void setParentViewer(PropertyViewer viewer) {
		parentViewer = viewer;
	}

	public ArrayList<SsCell> getCells() {
		return cells;
	}

	public SsCell getCell(int index) {
		// Any index outside the list, including -1 from getCellIndex, gives null rather than an
		// exception.
		return index >= 0 && index < cells.size() ? cells.get(index) : null;
	}

	public String getCellValue(int index) {
		SsCell cell = getCell(index);
		return cell == null ? null : cell.getValue();
	}

	public int getCellIndex(String columnTitle) {
		// Linear search that returns the first cell with an equal title, so with duplicate titles
		// the later cells are never found; -1 when none matches.
		for (int i = 0; i < cells.size(); i++) {
			if (cells.get(i).getColumnTitle().equals(columnTitle)) {
				return i;
			}
		}
		return -1;
	}

	public boolean setCellValue(String columnTitle, String value) {
		int index = getCellIndex(columnTitle);
		// An unknown title leaves the row unchanged and reports false.
		if (index < 0) {
			return false;
		}
		setCellValue(index, value);
		return true;
	}

	public void setCellValue(int index, String value) {
		// Unlike the title overload, the index must name an existing cell: getCell returns null
		// otherwise and the call fails.
		getCell(index).setValue(value);
	}

	public SsColumn getCellColumn(int index) {
		return getCell(index).getColumn();
	}

	public void removeCell(int index) {
		// Later cells shift down by one, so their indexes no longer match the columns they were
		// shown in.
		cells.remove(index);
	}

	public void setCellEnable(int index, boolean enabled) {
		getCell(index).setEnabled(enabled);
	}

	public <T extends SsCell> T addCell(T cell) {
		// The cell is re-parented to this row even if it was built for another; the generic return
		// keeps the caller's cell type without a cast.
		cell.parent = this;
		cells.add(cell);
		return cell;
	}

	public SsCell addBasicCell(String type, String value, SsColumn column) {
		return addCell(new SsCellBasic(this, type, value, column));
	}

	public SsCellHex addHexCell(String value, SsColumn column, String bitGroup) {
		return addCell(new SsCellHex(this, value, column, bitGroup));
	}

	public SsCellCombo addComboCell(String value, SsColumn column, String[] items) {
		return SsCellCombo.addComboBoxCell(this, value, column, items);
	}

	public CommonTemplateEntry getTemplate() {
		return template;
	}

	public void setTemplate(CommonTemplateEntry template) {
		this.template = template;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public String getToolTip() {
		return helpText;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color color) {
		background = color;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color color) {
		foreground = color;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public SsNode getEntryNode() {
		return entryNode;
	}

	public void setEntryNode(SsNode node) {
		entryNode = node;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A category row holds other rows. */
	public boolean isCategoryEnable() {
		return hasChildren();
	}

	/** A row is incomplete while one of its cells is empty. */
	public boolean isVlaueEmpty() {
		for (SsCell cell : cells) {
			// Stops at the first null or empty value; a row with no cells counts as complete.
			if (Util.CString.IsNullOrEmpty(cell.getValue())) {
				return true;
			}
		}
		return false;
	}

	/** A struct field whose hex value (cell 3) is split into bit rows. */
	public boolean hasHexSubEntry() {
		// True only for a row with children whose fourth cell is an SsCellHex; a leaf row is never
		// split.
		return hasChildren() && getCell(3) instanceof SsCellHex;
	}

	public boolean isHexSubEntry() {
		return getParent() instanceof SsEntry && ((SsEntry) getParent()).hasHexSubEntry();
	}
}
