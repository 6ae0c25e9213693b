package com.evvelio.base.editor;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Text editor of a hex cell that shows the bit editor ({@link SsBitEditor}) below the cell while it edits.
 */
public class SsCellEditorHex extends SsCellEditorText {
	private PropertyViewer viewer;
	private SsCellHex cell;

	public SsCellEditorHex(Composite parent, PropertyViewer viewer, SsCellHex cell) {
		super(parent);
		this.viewer = viewer;
		this.cell = cell;
	}

	public PropertyViewer getPropertyViewer() {
		return viewer;
	}

	public String getBitGroup() {
		return cell.getBitGroup();
	}

	/** The cell's bit width, or 4 bits per digit of its original value when no width was given. */
	public int getBitSize() {
		int bits = cell.getBitLength();
		return bits < 63 ? bits : Math.max(4, cell.getOriginalValue().length() * 4);
	}

	/** Below the cell, or above it when there is no room below. */
	public Point getBitEditorLocation(Point size) {
		Rectangle bounds = getControl().getBounds();
		Rectangle area = getControl().getParent().getClientArea();
		int x = Math.max(0, Math.min(bounds.x, area.width - size.x));
		int y = bounds.y + bounds.height;
		if (y + size.y > area.height) {
			y = Math.max(0, bounds.y - size.y);
		}
		return new Point(x, y);
	}

	/** The text being edited, or the cell's value once the viewer has closed the text. */
	public String getText() {
		return text.isDisposed() ? cell.getValue() : text.getText();
	}

	/** Value set by the bit editor: shown in the text and kept in the cell. */
	public void setCellEditorValue(String value) {
		if (!text.isDisposed()) {
			doSetValue(value);
		}
		cell.setValue(value);
	}

	@Override
	protected void doSetFocus() {
		super.doSetFocus();
		SsBitEditor.activateBitEditor(this);
	}

	/** The bit editor stays while the mouse is on it (a key click refreshes the viewer, which ends the edit). */
	@Override
	public void deactivate() {
		if (!SsBitEditor.isActive()) {
			SsBitEditor.dispose();
		}
		super.deactivate();
	}
}
