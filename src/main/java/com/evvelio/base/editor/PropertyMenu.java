/*
 * Builds and runs the right-click menu of a property tree. Each time the menu opens it is cleared
 * and rebuilt from the menu listener's answers for the current selection. Its items call addRow or
 * deleteRow, and those edit the viewer's output list. Changes are handed to the viewer's
 * content-changed listener, which can supply new entries, veto or perform deletes and receive edit
 * notices. After a change the tree is refreshed and a cell editor may be opened.
 */
package com.evvelio.base.editor;

import com.evvelio.base.Debug;
import com.evvelio.base.Message;
import com.evvelio.base.Resource;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.preference.PreferencePageFlags;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 属性栏的菜单
 */
public class PropertyMenu {
	/** 用来添加监听器 */
	private PropertyViewer viewer;

	/** 是否可以添加新的Entry */
	private Boolean supportMenuEntry = false;

	/** 是否可以添加新的Category */
	private Boolean supportMenuCategory = false;

	/** 是否可以删除当前选中的Entry, 或者整个Category */
	private Boolean supportMenuDelete = false;

	/*****************************************************************/
	// Method : Construction.
	/***************************************************************/
	public PropertyMenu(PropertyViewer viewer) {
		// The viewer supplies the tree, selection, listeners and entry lists that every method
		// below relies on.
		this.viewer = viewer;
	}

	/** 弹出菜单并添加事件 */
	public Menu getPopupMenu() {
		Menu menuPopup = new Menu(viewer.getTree());
		menuPopup.addMenuListener(new MenuAdapter() {
			// Items are disposed and recreated on every showing, so the choices always match the
			// selection at that moment. Without a menu listener the three flags keep their
			// previous values, which start as false.
			public void menuShown(MenuEvent e) {
				Menu menu = (Menu) e.getSource();
				for (MenuItem item : menu.getItems())
					item.dispose();
				IPropertyMenuListener listener = viewer.getMenuListener();
				if (listener != null) {
					SsEntry selected = viewer.getSelectedEntry();
					supportMenuEntry = listener.addMenuEntry(selected);
					supportMenuCategory = listener.addMenuCategory(selected);
					// Delete is offered only when something is selected; the listener is not asked
					// about a null selection.
					supportMenuDelete = selected == null ? false : listener.addMenuDelete(selected);
				}
				String strAdd = Message.Common_Add + PreferencePageFlags.autoSpace();
				String strDel = Message.Common_Delete + PreferencePageFlags.autoSpace();

				// 添加 Entry 项.
				if (supportMenuEntry) {
					Ui.createMenuItem(menuPopup, strAdd + viewer.getMenuEntryName(), Resource.imageAdd16, new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							addRow(viewer.getMenuEntryName());
						}
					});
				}
				// 添加 Category 项
				if (supportMenuCategory) {
					Ui.createMenuItem(menuPopup, strAdd + viewer.getMenuCategoryName(), Resource.imageAdd16, new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							addRow(viewer.getMenuCategoryName());
						}
					});
				}
				// 删除 Entry 或者 Category 项
				if (supportMenuDelete) {
					Ui.createMenuItem(menuPopup, strDel + viewer.getMenuDeleteName(), Resource.imageDelete16,
							new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									deleteRow();
								}
							});
				}
			};
		});
		return menuPopup;
	}

	/**
	 * 手动添加Entry 或者 Category
	 * 
	 * @param objectName 可以是Entry. 可以使Category.
	 */
	public boolean addRow(String objectName) {
		SsEntry current = viewer.getSelectedEntry();
		SsEntry target = null;

		// The output list is the live top-level list; new rows are inserted into it directly.
		ArrayList<SsEntry> lstEntry = viewer.getPropertyOutput();
		SsEntry[] arrInput = Util.listToArray(lstEntry);
		String entryName = viewer.getMenuEntryName();
		String categoryName = viewer.getMenuCategoryName();
		// objectName is matched against the viewer's entry and category labels. Any other text
		// leaves target null, so nothing is added and false is returned.
		if (objectName.equals(entryName)) {
			// If an unfinished entry exists, the check focuses it and the add is refused, so at
			// most one blank entry is pending at a time.
			if (hasEntryNotComplete(arrInput))
				return false;
			target = createNewEntry(current);
		} else if (objectName.equals(categoryName)) {
			if (hasCategoryNotComplete(Util.listToArray(lstEntry)))
				return false;
			target = createNewCategory(current);
		}
		// A non-null target means the listener created a row. The listeners are told "ADD", the
		// tree is refreshed, and editing starts on the new row.
		if (target != null) {
			fireEdited(entryName, "ADD");
			viewer.refreshProperty();
			focusFistCellEditor(target);
			return true;
		}
		return false;
	}

	/**
	 * 添加一个新的Category项
	 */
	private SsEntry createNewCategory(SsEntry current) {
		SsEntry newCat = null;
		SsInterface.SsIContentChangedListener listener = viewer.getContentChangedListener();
		if (listener != null) {
			newCat = listener.addCategory(current);
			if (newCat != null) {
				ArrayList<SsEntry> lstEntry = viewer.getPropertyOutput();
				int index = lstEntry.indexOf(current);
				// The new category goes in front of the current row, or at the top when there is
				// no current row in the list. For example, with current at index 3 the category
				// takes index 3 and current moves to 4.
				index = index == -1 ? 0 : index;
				lstEntry.add(index, newCat);
			}
		} else {
			Debug.showDebugInfo("Failed to add category\nPlease used SsICellEditorListener add new Category!!");
		}
		return newCat;
	}

	/**
	 * 是否存在未完成的 Category (true - 有未完成的项)
	 */
	private boolean hasCategoryNotComplete(SsEntry[] input) {
		// Only top-level rows are checked; an empty row that is a category is treated as
		// unfinished.
		for (SsEntry entry : input) {
			if (entry.isVlaueEmpty() && entry.isCategoryEnable()) {
				focusFistCellEditor(entry);
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加一个新的Entry.
	 */
	private SsEntry createNewEntry(SsEntry current) {
		SsEntry newEntry = null;
		SsEntry parent = null;
		// A selected category becomes the parent; a selected plain entry hands over its own
		// parent, so the new entry becomes its sibling.
		if (current != null) {
			if (current.isCategoryEnable())
				parent = current;
			else
				parent = (SsEntry) current.getParent();
		}

		SsInterface.SsIContentChangedListener listener = viewer.getContentChangedListener();
		if (listener != null) {
			newEntry = listener.addEntry(viewer.getColumns(), parent);
			// Only a top-level entry (no parent) is inserted into the output list here, before the
			// current row or at index 0.
			if (newEntry != null && parent == null) {
				ArrayList<SsEntry> lstEntry = viewer.getPropertyOutput();
				int index = -1;
				if (current != null)
					index = lstEntry.indexOf(current);
				index = index == -1 ? 0 : index;
				lstEntry.add(index, newEntry);
			}
		} else {
			Debug.showDebugInfo("Failed to add entry\nPlease used SsICellEditorListener add new Entry!!");
		}
		return newEntry;
	}

	/*****************************************************************/
	// Method : Delete Row.
	/***************************************************************/
	/**
	 * 删除 Entry Or Category
	 */
	public void deleteRow() {
		ITreeSelection selection = viewer.getTreeViewer().getStructuredSelection();
		if (selection == null)
			return;
		Object[] objects = selection.toArray();
		int n = objects.length;
		if (objects == null || n == 0)
			return;
		ArrayList<SsEntry> lstEntry = viewer.getPropertyOutput();

		SsInterface.SsIContentChangedListener listener = viewer.getContentChangedListener();
		if (listener != null) {
			Boolean result = listener.beforeDelete(objects, lstEntry);
			// Only an explicit FALSE from beforeDelete cancels the delete; null or TRUE lets it go
			// on.
			if (result != null && result == false)
				return;
		}
		SsEntry firstEntry = (SsEntry) objects[0];
		String message = null;
		if (listener != null)
			message = listener.deleteConfirmMessage(firstEntry, lstEntry);
		if (message == null) {
			int index = lstEntry.indexOf(firstEntry) + 1;
			// The default message shows 1-based positions taken from the first selected row. With
			// that row at index 2 and three rows selected, index is 3 and the range reads "3-5".
			String range = index + (n == 1 ? "" : "-" + (index + n - 1));
			message = String.format(Message.PropertyMenu_associ_entry + "%s ", range);
		}
		if (!Ui.showQuestion(null, Message.are_you_sure_del + message + "?"))
			return;

		Boolean status = null;
		for (Object object : objects) {
			SsEntry entry = (SsEntry) object;
			status = null;
			if (listener == null)
				status = defaultDelete(entry, viewer.getPropertyInput());
			else {
				status = listener.delete(entry, lstEntry);
				// A null result from the listener means it left the job undone, so the built-in
				// delete runs instead.
				if (status == null)
					status = defaultDelete(entry, viewer.getPropertyInput());
			}
			// The first failed delete stops the loop before the refresh and the "DEL" notice; rows
			// already removed stay removed.
			if (status == false)
				return;
		}
		viewer.refreshProperty();
		fireEdited("", "DEL");
	}

	private boolean defaultDelete(SsEntry selected, ArrayList<SsEntry> lstEntry) {
		boolean result;
		// A row with children is removed straight from the given list; a leaf is searched for
		// through the tree.
		if (selected.hasChildren())
			result = lstEntry.remove(selected);
		else
			result = deleteEntry(selected, lstEntry);
		return result;
	}

	private boolean deleteEntry(SsEntry entry, ArrayList<SsEntry> input) {
		boolean status = false;
		// For each row that has children, the leaf is first tried as a direct child and then
		// searched for among that row's children. A leaf row is removed from this list. The loop
		// breaks after the first success, so removing from the list during iteration is never
		// followed by another step.
		for (SsEntry cat : input) {
			if (cat.hasChildren()) {
				if (!cat.removeChild(entry) && !deleteEntry(entry, new ArrayList<>(Arrays.asList(cat.getChildren()))))
					continue;
				else
					status = true;
			} else if (!input.remove(entry))
				continue;
			else
				status = true;
			break;
		}
		return status;
	}

	private boolean hasEntryNotComplete(SsEntry[] input) {
		if (input == null)
			return false;
		// Depth-first search through the children; the first empty non-category leaf is focused
		// and reported.
		for (SsEntry entry : input) {
			if (entry.hasChildren()) {
				if (hasEntryNotComplete(entry.getChildren()))
					return true;
			} else if (entry.isVlaueEmpty() && !entry.isCategoryEnable()) {
				focusFistCellEditor(entry);
				return true;
			}
		}
		return false;
	}

	private void focusFistCellEditor(SsEntry entry) {
		if (entry == null) {
			Ui.showMessage(Message.PropertyMenu_un_find_element);
			return;
		}
		this.viewer.setSelection(entry);
		ArrayList<SsCell> cells = entry.getCells();
		// Only the first enabled cell is opened for editing. If no cell is enabled, the row is
		// just selected.
		for (SsCell cell : cells) {
			if (cell.getEnabled()) {
				viewer.editEntry(entry, cell.getColumnIndex());
				break;
			}
		}
	}

	// 通知内容已被编辑
	protected void fireEdited(String key, final String Action) {
		// Without a content-changed listener the notice is dropped.
		SsInterface.SsIContentChangedListener listener = viewer.getContentChangedListener();
		if (listener != null) {
			listener.hasEdited(key, Action);
		}
	}

	/*****************************************************************/
	// Interface : IPropertyMenuListener
	/***************************************************************/

	/**
	 * 属性菜单监听器
	 */
	public interface IPropertyMenuListener {
		/**
		 * 是否添加新的缺省Entry项
		 */
		boolean addMenuEntry(SsEntry selected);

		/**
		 * 是否添加新的Category项
		 */
		boolean addMenuCategory(SsEntry selected);

		/**
		 * 是否删除Entry 或者Category项
		 */
		boolean addMenuDelete(SsEntry selected);
	}
}
