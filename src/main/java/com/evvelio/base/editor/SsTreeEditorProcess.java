/*
 * Places SWT push buttons into the cells of a PropertyViewer's tree and later wires a widget
 * listener to them. Both entry points recursively walk every tree item and share the action field
 * to decide what each visit does. parseTree disposes the tree's child controls, then creates a
 * Button for each cell typed "WButton" and stores its editor and column on the item under
 * per-column keys. addListener reads those keys back and attaches a selection adapter, so it only
 * finds buttons made by an earlier parseTree call.
 */
package com.evvelio.base.editor;

import com.evvelio.base.Tracer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * SsTreeEditorProcess gets this instance of the attached tree
 * and creates {@link Control}s by walking through the tree.
 */
class SsTreeEditorProcess {

  private Tree tree;
  private PropertyViewer ppeViewer;
  /**
   * Set by parseTree or addListener just before walking; walkTree reads it on every item to choose
   * between creating controls and attaching listeners.
   */
  private String action;
  private SsInterface.SsIWidgetListener swListener;

  private static final String ACTION_CREATE_CONTROL = "CreateControl";
  private static final String ACTION_ADD_LISTENER = "AddListener";

  /**
   * Item data key prefixes with the column index appended, so a cell in column 2 is stored under
   * "TreeEditor2" and "Column2".
   */
  private static final String KEY_COLUMN = "Column";
  private static final String KEY_EDITOR = "TreeEditor";

  SsTreeEditorProcess(final PropertyViewer treeViewer) {
    this.ppeViewer = treeViewer;
    this.tree = ppeViewer.getTree();
    this.swListener = null;
  }

  void parseTree() {
    // Dispose all of the controls in the tree
    for(final Control c : tree.getChildren()) {
      // Buttons are created with the tree as parent, so this removes those from a previous parse
      // before new ones are made.
      c.dispose();
    }

    action = ACTION_CREATE_CONTROL;
    // Start the parsing for element data to create and
    // manage controls to them.
    walkTree(tree.getItems());
  }

  /**
   * Walk through the tree widget
   */
  private void walkTree(TreeItem[] items) {
    // rowIndex is the position among siblings at the current level, not a flat count over the
    // whole tree, so the first child of any parent gets 0.
    for(int rowIndex = 0; rowIndex < items.length; rowIndex++) {
      if (action.equals(ACTION_CREATE_CONTROL)) {
        parseData(items[rowIndex]);
      }
      else if (action.equals(ACTION_ADD_LISTENER)) {
        parseEditor(items[rowIndex], rowIndex);
      }

      // Recurses depth first after handling the item itself, so every nested level is visited.
      if (items[rowIndex].getItems().length > 0) {
        walkTree(items[rowIndex].getItems());
      }
    }
  }

  private void parseData(TreeItem item) {
    // Items with null data are skipped; non-null data is cast to SsEntry.
    final SsEntry entry = (SsEntry) item.getData();

    if (entry != null) {
      for(final SsCell cell : entry.getCells()) {
        parseWidgets(item, cell);
      }
    }
  }

  private void parseWidgets(TreeItem item, SsCell cell)
  {
    String type  = "";
    String name  = "";
    boolean enabled   = cell.getEnabled();
    final SsColumn[] columns = ppeViewer.getColumns();
    SsColumn column = columns[0];
    int columnIndex = -1;

    name        = cell.getValue();
    type        = cell.getType();
    column      = cell.getColumn();
    columnIndex = cell.getColumnIndex();

    // Only cells of type "WButton" get a control; any other type returns here with nothing created
    // or disposed.
    if (!type.equals("WButton"))
      return;

    Control control = null;
    if (type.equals("WButton")) {
      final Button btn = new Button(tree, SWT.NONE);
      btn.setText(name);
      control = btn;
    }

    if (control != null) {
      // An editor left on this item and column by an earlier parse is disposed first so the new
      // one replaces it.
      if (item.getData(KEY_EDITOR + columnIndex) != null)
        if (item.getData(KEY_EDITOR + columnIndex) instanceof TreeEditor) {
          final TreeEditor oldEditor = (TreeEditor)item.getData(KEY_EDITOR + columnIndex);
          oldEditor.dispose();
        }

      // SsTreeEditor is used so that its layout is guarded against re-entry.
      final TreeEditor editor = new SsTreeEditor(tree);
      // Sizes the button to the full width of its cell.
      editor.grabHorizontal = true;
      editor.setEditor(control, item, columnIndex);
      // Keeps the editor and column on the item so parseEditor can look them up later with the
      // same column index.
      item.setData(KEY_EDITOR + columnIndex, editor);
      item.setData(KEY_COLUMN + columnIndex, column);
      control.setEnabled(enabled);
      cell.setControl(control);
    }
  }

  /**
   * addListener()
   *
   * @param swListener
   */
  void addListener(SsInterface.SsIWidgetListener swListener) {
    // A null listener is ignored, leaving the stored listener and any attached adapters unchanged.
    if (swListener == null)
      return;

    this.swListener = swListener;
    action = ACTION_ADD_LISTENER;

    walkTree(tree.getItems());
  }

  private void parseEditor(TreeItem item, int rowIndex)
  {
    final SsEntry entry = (SsEntry) item.getData();

    if (entry == null)
      return;

    for(final SsCell cell : entry.getCells()) {
      // Cells with no stored editor, such as non-button cells, are skipped.
      final TreeEditor editor = (TreeEditor)item.getData(KEY_EDITOR + cell.getColumnIndex());

      if (editor == null)
        continue;

      final SsColumn column = (SsColumn)item.getData(KEY_COLUMN + cell.getColumnIndex());
      final Control control = editor.getEditor();

      if (control instanceof Button) {
        Button btn = (Button) control;
        // A button that already has any selection listener gets none added, so repeated
        // addListener calls do not stack adapters; a later listener is then not attached to these
        // buttons.
        if (btn.getListeners(SWT.Selection).length == 0) {
          // The adapter captures the listener, the item's data, the column and the sibling row
          // index as they are at attach time.
          btn.addSelectionListener(new SsSelectionAdapter(swListener, item.getData(), column, rowIndex));
        }
      }
    }
  }

  /**
   * Selection adapter for injecting the {@link SsInterface.SsIWidgetListener} event.
   */
  public class SsSelectionAdapter extends SelectionAdapter {
    private Object element              = null;
    private int rowIndex                = -1;
    private SsColumn column             = null;
    private SsInterface.SsIWidgetListener swListener = null;

    public SsSelectionAdapter(SsInterface.SsIWidgetListener swListener, Object element, SsColumn column, int rowIndex) {
      this.element    = element;
      this.rowIndex   = rowIndex;
      this.column     = column;
      this.swListener = swListener;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
      // Forwards the click with the captured element, column and row; with a null listener the
      // click does nothing.
      if (swListener != null)
        swListener.selected(e, element, column, rowIndex);
    }
  }

  /**
   * TreeEditor whose layout ignores calls made while a layout of the same editor is already
   * running.
   */
  private static class SsTreeEditor extends TreeEditor {

    public SsTreeEditor(Tree tree) {
      super(tree);
    }

    boolean layoutInvocationGuard = false; // prevents re-entrant layout calls

    @Override
    public void layout() {
      if (layoutInvocationGuard) {
        return;
      }
      layoutInvocationGuard = true;
       // Any exception from the base layout is passed to Tracer.D and not rethrown, so the guard
       // below is always cleared.
       try {
         super.layout();
      } catch (Exception e) {
          Tracer.D(e);
      }
      layoutInvocationGuard = false;
    }
  }
}
