package com.evvelio.base.editor;

import java.util.ArrayList;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener interfaces of the {@link PropertyViewer}.
 */
public class SsInterface {

	/** Called before an edited value is kept; returning false rejects the change. */
	public interface SsIModifyListener {
		boolean modify(SsEntry entry, String property, String oldString, String newString);
	}

	/** Adds, deletes and reports edited rows (see {@link PropertyMenu}). */
	public interface SsIContentChangedListener {
		SsEntry addCategory(SsEntry current);

		SsEntry addEntry(SsColumn[] columns, SsEntry parent);

		/** false cancels the delete, null or true goes on. */
		Boolean beforeDelete(Object[] selection, ArrayList<SsEntry> lstEntry);

		/** null uses the default confirmation text. */
		String deleteConfirmMessage(SsEntry entry, ArrayList<SsEntry> lstEntry);

		/** null uses the default delete. */
		Boolean delete(SsEntry entry, ArrayList<SsEntry> lstEntry);

		/** action is "ADD", "DEL" or "MOD". */
		void hasEdited(String key, String action);

		void setEditedProperty(String name, Object value);
	}

	/** Compares two cells of a column when sorting. */
	public interface SsICompareListener {
		int compare(SsColumn[] columns, SsCell cell1, SsCell cell2);
	}

	/** Supplies the value of a "Dialog" cell. */
	public interface SsIDialogCellEditorListener {
		String openDialogBox(SsEntry entry, SsColumn column);

		String handleDoubleClick(MouseEvent event, SsEntry entry, SsColumn column);
	}

	/** Selection of a widget ("WButton") cell. */
	public interface SsIWidgetListener {
		void selected(SelectionEvent event, Object element, SsColumn column, int row);
	}
}
