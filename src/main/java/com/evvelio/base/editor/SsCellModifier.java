/*
 * Connects JFace cell editing to SsEntry rows. canModify and getValue find the entry's SsCell
 * whose column title equals the edited property, and modify writes the converted value into that
 * cell. A real change on a hex sub-entry is pushed up to its parent hex entry; any other entry
 * fires the viewer's modify event, notifies the content-changed listener and recomputes its own
 * hex sub-entries. The tree is then refreshed, and only an edit the modify event accepted closes
 * an undo task.
 */
package com.evvelio.base.editor;

import com.evvelio.base.ui.StructViewer;

import java.util.Iterator;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TreeItem;

class SsCellModifier implements ICellModifier {
  private PropertyViewer viewer;

  SsCellModifier(PropertyViewer ideTableCursor) {
    viewer = ideTableCursor;
  }

  @Override
  public boolean canModify(Object element, String property) {
    // A disabled entry refuses editing in every column, whatever its cells say.
    if (!((SsEntry) element).isEnabled()) {
      return false;
    }

    SsCell cell;
    for (Iterator<SsCell> iterator = ((SsEntry) element).getCells().iterator(); iterator.hasNext();) {
      cell = iterator.next();
      // The first cell with a matching title decides; an unknown property falls through to false.
      if (cell.getColumnTitle().equals(property)) {
        return cell.getEnabled();
      }
    }

    return false;
  }

  @Override
  public Object getValue(Object element, String property) {
    SsCell cell;

    for (Iterator<SsCell> iterator = ((SsEntry) element).getCells().iterator(); iterator.hasNext();) {
      cell = iterator.next();
      if (cell.getColumnTitle().equals(property)) {
        return cell.getPropertyValue();
      }
    }

    return null;
  }

  @Override
  public void modify(Object element, String property, Object value) {
    // JFace hands modify the tree item rather than the model element, so the entry is read from
    // its data.
    Object elementData = ((TreeItem) element).getData();
    String oldValue, newValue;

    // boolean to prevent that followed functions triggered unexpectly.
    boolean modifySuccess = false;

    if ((null == elementData) || !(elementData instanceof SsEntry)) {
      return;
    }

    SsEntry entry = (SsEntry) elementData;

    // Both start empty, so if no cell matches the equality check below ends the edit silently.
    newValue = "";
    oldValue = "";
    for (SsCell cell : entry.getCells()) {
      if (cell.getColumnTitle().equals(property)) {
        oldValue = cell.getValue();
        // A null stored value compares as "", so setting an unset cell to "" counts as no change.
        if (oldValue == null) {
          oldValue = "";
        }

        // Change new value
        newValue = cell.valueFromObject(value);
        cell.setValue(newValue);

        break;
      }
    }

    // Unchanged text stops here, with no event, no refresh and no undo task.
    if (oldValue.equals(newValue)) {
      return;
    }

    if (entry.isHexSubEntry()) {
      // This path leaves modifySuccess false, so sub-entry edits add no undo task.
      modifyHexSubEntry(viewer, entry, property, oldValue, newValue);
    } else {
      if (viewer.triggerModifyEvent(entry, property, oldValue, newValue)) {
         modifySuccess = true;
         SsInterface.SsIContentChangedListener l = viewer.getContentChangedListener();
         if (l != null) {
           l.setEditedProperty("entry", entry);
           l.setEditedProperty("property", property);
           l.setEditedProperty("oldString", oldValue);
           l.setEditedProperty("newString", newValue);
           l.hasEdited(entry.getName(), "MOD");
         }
      }
      // Runs even when the modify event was rejected, keeping the sub-entries in step with the
      // cell's hex value.
      updateHexSubEntry(entry);
    }

    if (!viewer.getTreeViewer().getControl().isDisposed()) {
      viewer.getTreeViewer().refresh();
    }

    if (modifySuccess) {
      // The undo task goes to the entry's own parent viewer, not necessarily this modifier's
      // viewer.
      PropertyViewer v = entry.getParentViewer();
      if (v != null) {
        SsCellUndo undo = v.getUndo();
        if (undo != null) {
          undo.addUndoTask();
        }
      }
    }
  }

  /**
   * Column 3 holds the hex value and column 0 of each child its bit range. Length is the byte
   * count, two hex digits per byte, so an original value "00FF" gives 2.
   */
  protected static void updateHexSubEntry(SsEntry hexEntry) {
    if (hexEntry.hasHexSubEntry()) {
      SsCell cell = hexEntry.getCell(3);
      String hexValue = cell.getValue();
      String hexOriginalValue = cell.getOriginalValue();
      int length = hexOriginalValue.length() / 2;

      for (SsEntry sub : hexEntry.getChildren()) {
        String range = sub.getCellValue(0);
        String subValue = StructViewer.getBitValueFromRange(range, hexValue, length);
        sub.setCellValue(3, subValue);
      }
    }
  }

  /**
   * Nothing happens when the rebuilt parent hex is null or unchanged. The parent row is redrawn
   * only when its modify event is accepted.
   */
  protected static void modifyHexSubEntry(PropertyViewer viewer, SsEntry subEntry, String property, String oldValue, String newValue) {
    SsEntry hexEntry = (SsEntry) subEntry.getParent();
    String oldHex = hexEntry.getCellValue(3);
    String newHex = StructViewer.updateParentHexEntry(subEntry, oldValue, newValue);

    if ((newHex != null) && !oldHex.equals(newHex)) {
      SsInterface.SsIContentChangedListener l = viewer.getContentChangedListener();
      if (l != null) {
        l.hasEdited(subEntry.getName(), "MOD");
      }

      if (viewer.triggerModifyEvent(hexEntry, property, oldHex, newHex)) {
        viewer.getTreeViewer().update(hexEntry, null);
      }
    }
  }
}
