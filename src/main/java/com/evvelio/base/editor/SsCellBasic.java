/*
 * A concrete cell with no behaviour of its own beyond the base cell; it only defines how to copy
 * itself.
 */
package com.evvelio.base.editor;

/**
 * Basic SSCell implementation.
 */
public class SsCellBasic extends SsCell {
	public SsCellBasic(SsEntry parent, String type, String value, SsColumn column) {
		super(parent, type, value, column);
	}

	@Override
	public Object clone(SsEntry parent) {
		// The copy's original value becomes this cell's current value; commonClone then copies the
		// remaining settings such as editor, colours and length limits.
		SsCell cell = new SsCellBasic(parent, type, value, column);
		return commonClone(cell);
	}
}
