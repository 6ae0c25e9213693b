package com.evvelio.base.editor;

import com.evvelio.base.ui.UiKit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Cell editing as a click on a cell, typing and Enter do it. */
final class EditorKit {

	static {
		// Any use of this helper starts the UI first.
		UiKit.start();
	}

	static Shell shell() {
		UiKit.reset();
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(800, 500);
		shell.open();
		return shell;
	}

	/** Starts editing the entry's cell in column col; returns the control of the cell's editor (null: none). */
	static Control edit(PropertyViewer viewer, SsEntry entry, int col) {
		viewer.editEntry(entry, col);
		return viewer.getTreeViewer().getCellEditors()[col].getControl();
	}

	/** Types text into the cell and presses Enter; returns the text's background just before Enter. */
	static Color type(PropertyViewer viewer, SsEntry entry, int col, String text) {
		Text control = (Text) edit(viewer, entry, col);
		control.setText(text);
		// Read before Enter, which commits the edit. Callers compare it with the fail colour.
		Color background = control.getBackground();
		// DefaultSelection is the event Enter raises in a Text.
		control.notifyListeners(SWT.DefaultSelection, new Event());
		return background;
	}

	/**
	 * Finds a row by its column-0 caption. Returns null when no row matches.
	 */
	static SsEntry row(PropertyViewer viewer, String name) {
		for (SsEntry entry : viewer.getPropertyOutput())
			if (name.equals(entry.getCellValue(0)))
				return entry;
		return null;
	}
}
