package com.evvelio.base.editor;

/**
 * Cell choosing its value from a list of items (type "Combo"); an editable combo also takes typed values.
 */
public class SsCellCombo extends SsCell {
	private String[] items;
	private boolean editable;

	public static SsCellCombo addComboBoxCell(SsEntry entry, String value, SsColumn column, String[] items) {
		return addComboBoxCell(entry, value, column, items, false);
	}

	/**
	 * @param editable true lets the user type a value that is not in the items (token consumers)
	 */
	public static SsCellCombo addComboBoxCell(SsEntry entry, String value, SsColumn column, String[] items,
			boolean editable) {
		return entry.addCell(new SsCellCombo(entry, value, column, items, editable));
	}

	public SsCellCombo(SsEntry parent, String value, SsColumn column, String[] items, boolean editable) {
		super(parent, "Combo", value, column);
		this.items = items == null ? new String[0] : items;
		this.editable = editable;
	}

	public String[] getItems() {
		return items;
	}

	public boolean isEditable() {
		return editable;
	}

	@Override
	public SsCellCombo clone(SsEntry entry) {
		return (SsCellCombo) commonClone(new SsCellCombo(entry, value, column, items, editable));
	}
}
