/*
 * Keeps undo and redo stacks of grouped cell changes for one PropertyViewer. markCellChange
 * gathers single changes in a pending list, and addUndoTask moves that whole list into one task on
 * the undo stack and clears redo. doUndo and doRedo replay the top task backwards, writing values
 * back to the cells, to the template of "Value" cells and through the viewer's modify event, then
 * move the task to the other stack. changeStatus refreshes the tree, selects the last touched
 * entry and enables the toolbar items by stack size.
 */
package com.evvelio.base.editor;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Debug;
import com.evvelio.base.Message;
import com.evvelio.base.Ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This class used to process Undo/Redo operation in SwitchSettings
 *
 */
class SsCellUndo {
  private class CellEvent {
    private SsCell cell = null;
    private String oldValue, newValue;
    private CellEvent(SsCell cell, String oldValue, String newValue) {
      this.cell = cell;
      this.oldValue = oldValue;
      this.newValue = newValue;
    };

    @Override
    public String toString() {
      return cell.parent + " --> " +
          String.format(Message.SsCellUndo_cdll_chg,
              cell.getLabelText(),
              oldValue,
              newValue);
    }
    
    /**
     * Compares the parent entry and both values, not the cell, so two cells of one entry with
     * identical old and new values count as one change.
     */
    @Override
    public boolean equals(Object o) {
      boolean ret = false;
      if (o instanceof CellEvent) {
        CellEvent e = (CellEvent)o;
        if (cell.parent.equals(e.cell.parent)          &&
            newValue.equals(e.newValue)                &&
            oldValue.equals(e.oldValue)                   ) {
          ret = true;
        }
      }

      return ret;
    }
  }

  private class TaskEvent {
    private ArrayList<CellEvent> cells;
    /**
     * Copies the pending changes and then empties the list, so every construction consumes the
     * pending list.
     */
    private TaskEvent() {
      cells = new ArrayList<CellEvent>();
      for (CellEvent ce : cellChangeHistory) {
        cells.add(ce);
      }
      cellChangeHistory.clear();
    }
  }

  /**
   * Static, so a replay in any instance suppresses recording in every viewer.
   */
  private static boolean canRecord = true;
  private boolean             enableDebugMessage  = false;
  private ArrayList<TaskEvent> undos;
  private ArrayList<TaskEvent> redos;
  private ArrayList<CellEvent> cellChangeHistory  = new ArrayList<CellEvent>();
  private ToolItem tiUndo;
  private ToolItem tiRedo;

  private PropertyViewer viewer;

  /**
   * A null viewer only reports an error; it is still stored, and changeStatus then returns early.
   */
  SsCellUndo(PropertyViewer viewer) {
    if (viewer == null) {
      Ui.showInternalError(Message.SsCellUndo_null_obj);
    }

    this.viewer = viewer;
    this.undos = new ArrayList<TaskEvent>();
    this.redos = new ArrayList<TaskEvent>();
  }

  protected void clear() {
    undos.clear();
    redos.clear();
    cellChangeHistory.clear();
    changeStatus(null);
  }

  protected void markCellChange(SsCell cell, String oldValue, String newValue) {
    // Nothing is recorded during doUndo or doRedo, or when the cell already equals its original
    // value.
    if (!canRecord || cell.getOriginalValue().equals(cell.getValue())) {
      return;
    }

    boolean add = true;
    CellEvent ce = new CellEvent(cell, oldValue, newValue);
    for (CellEvent e : cellChangeHistory) {
      if (e.equals(ce)) {
        add = false;
        break;
      }
    }

    if (add == true) {
      cellChangeHistory.add(ce);
      
      if (enableDebugMessage) Debug.showDebugInfo("Marked: " + ce);
    }
  }

  protected void addUndoTask() {
    final int changes = cellChangeHistory.size();

    if (enableDebugMessage) Debug.showDebugInfo("New Undo Task: " + changes);
    // An empty pending list adds no task and leaves the redo stack untouched.
    if (changes == 0) {
      return;
    }

    undos.add(new TaskEvent());
    // A new task makes the redo history invalid.
    redos.clear();
    changeStatus(null);
  }

  protected void doUndo() {
    int size = undos.size();
    if (size == 0) {
      return;
    }

    canRecord = false;

    TaskEvent t = undos.get(size - 1);
    redos.add(t);
    SsCell cell = null;
    String currentVal;
    // Walks events last to first; for changes A 1→2 then A 2→3, undo restores 2 and then 1.
    for (int i = t.cells.size() - 1; i >= 0; i--) {
      cell = t.cells.get(i).cell;
      currentVal = t.cells.get(i).newValue;
      cell.setValue(t.cells.get(i).oldValue);

      // Only cells attached to an entry with a viewer also update the template and fire the event.
      if (cell.parent != null &&
          cell.parent.parentViewer != null) {
        
        // Set value to template if match condition
        if(cell.getColumnTitle().equals("Value")) {
          CommonTemplateEntry et = cell.parent.getTemplate();
          if(et != null) {
            et.setValue(t.cells.get(i).oldValue);
          }
        }
        
        // The event reports the value being undone as old and the restored value as new.
        cell.parent.parentViewer.triggerModifyEvent(
            cell.parent,
            cell.parent.getCellColumn(cell.getColumnIndex()).getTitle(),
            currentVal,
            t.cells.get(i).oldValue);
      }
    }

    undos.remove(size - 1);
    canRecord = true;
    // After the loop, cell is the event at index 0, the last one replayed, and its entry gets
    // selected.
    changeStatus(cell);
  }

  protected void doRedo() {
    int size = redos.size();
    if (size == 0) {
      return;
    }

    canRecord = false;

    TaskEvent t = redos.get(size - 1);
    undos.add(t);
    SsCell cell = null;
    String currentVal;
    // Same last-to-first walk as doUndo, so the event at index 0 is applied last.
    for (int i = t.cells.size() - 1; i >= 0; i--) {
      cell = t.cells.get(i).cell;
      currentVal = t.cells.get(i).oldValue;
      cell.setValue(t.cells.get(i).newValue);

      if (cell.parent != null &&
          cell.parent.parentViewer != null) {
        
        // Set value to template if match condition
        if(cell.getColumnTitle().equals("Value")) {
          CommonTemplateEntry et = cell.parent.getTemplate();
          if(et != null) {
            et.setValue(t.cells.get(i).newValue);
          }
        }
        
        cell.parent.parentViewer.triggerModifyEvent(
            cell.parent,
            cell.parent.getCellColumn(cell.getColumnIndex()).getTitle(),
            currentVal,
            t.cells.get(i).newValue);
      }
    }

    redos.remove(size - 1);
    canRecord = true;
    changeStatus(cell);
  }

  protected void setToolItem(ToolItem undoItem, ToolItem redoItem) {
    tiUndo = undoItem;
    tiRedo = redoItem;
  }

  private void changeStatus(SsCell item) {
    if ((viewer == null) || viewer.getTree().isDisposed()) {
      return;
    }
    
    TreeViewer tv = viewer.getTreeViewer();
    tv.refresh();
    
    // A null item, as from clear or addUndoTask, refreshes without changing the selection.
    if (item != null) {
      SsEntry p = item.parent;
      if (p != null) {
        tv.setSelection(new StructuredSelection(p));
      }
    }

    // Tool items are optional and stay null until setToolItem is called.
    if ((tiUndo != null) && !tiUndo.isDisposed()) {
      tiUndo.setEnabled(undos.size() > 0);
    }

    if ((tiRedo != null) && !tiRedo.isDisposed()) {
      tiRedo.setEnabled(redos.size() > 0); 
    }
  }
}
