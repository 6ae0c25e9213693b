package com.evvelio.base.editor;

import com.evvelio.base.Def;
import com.evvelio.base.Ui;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * The cell editor of one {@link PropertyViewer} column. Each time a cell is edited it makes the editor of the
 * cell's type (Text, DecNumber, FloatNumber, HexNumber, Ip, Mac, Port, Combo, Dialog); a Check cell toggles, a
 * Caption (or WButton) cell is not edited. Typed values are validated by the cell, a refused value is marked with
 * {@link #COLOR_CELL_FAIL} and is not kept.
 */
public class SsCellEditor extends CellEditor {
	/** Background of a value the cell refuses. */
	public static final Color COLOR_CELL_FAIL = Def.COLOR_LIGHT_RED;

	private PropertyViewer viewer;
	private SsColumn column;
	private SsEntry entry; // row being edited
	private SsCell cell; // its cell in this column
	private CellEditor editor; // editor of the cell's type, null when the cell has none
	private Object value;

	public SsCellEditor(PropertyViewer viewer, SsColumn column) {
		super(viewer.getTree());
		this.viewer = viewer;
		this.column = column;
		// the row is known before the viewer hands over its value
		viewer.getTreeViewer().getColumnViewerEditor().addEditorActivationListener(new ColumnViewerEditorActivationListener() {
			@Override
			public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
				ViewerCell viewerCell = (ViewerCell) event.getSource();
				if (viewerCell.getColumnIndex() == column.getIndex() && viewerCell.getElement() instanceof SsEntry) {
					entry = (SsEntry) viewerCell.getElement();
					cell = entry.getCell(entry.getCellIndex(column.getTitle()));
				}
			}

			@Override
			public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
			}

			@Override
			public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
			}

			@Override
			public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
			}
		});
	}

	@Override
	protected Control createControl(Composite parent) {
		return null; // made per cell in doSetValue
	}

	@Override
	public Control getControl() {
		return editor == null ? null : editor.getControl();
	}

	@Override
	public LayoutData getLayoutData() {
		return editor == null ? super.getLayoutData() : editor.getLayoutData();
	}

	@Override
	protected void doSetValue(Object value) {
		this.value = value;
		deactivate();
		editor = cell == null ? null : newEditor(cell.getType());
		if (editor == null) {
			return;
		}
		if (editor instanceof ComboBoxCellEditor) {
			editor.setValue(Arrays.asList(((SsCellCombo) cell).getItems()).indexOf(value));
			((CCombo) editor.getControl()).setText(String.valueOf(value));
		} else {
			editor.setValidator(cell);
			editor.setValue(value);
		}
		editor.addListener(new ICellEditorListener() {
			@Override
			public void applyEditorValue() {
				fireApplyEditorValue();
			}

			@Override
			public void cancelEditor() {
				fireCancelEditor();
			}

			@Override
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				markValidity();
				Ui.showStatus(editor.getErrorMessage());
				valueChanged(oldValidState, newValidState);
			}
		});
		if (viewer.getCellEditorListener() != null) {
			addListener(viewer.getCellEditorListener());
		}
		for (PropertyViewer.PropertyViewerEvent event : viewer.getViewerEvents()) {
			for (int type : event.eventTypes) {
				editor.getControl().addListener(type, event.listener);
			}
		}
		markValidity();
	}

	private CellEditor newEditor(String type) {
		Composite tree = viewer.getTree();
		switch (type) {
		case Def.CELL_TEXT:
			return new SsCellEditorText(tree);
		case Def.CELL_DEC:
			return verified(new SsCellEditorText(tree), "[0-9]");
		case Def.CELL_FLOAT:
			return verified(new SsCellEditorText(tree), "[0-9.]");
		case Def.CELL_HEX:
			return verified(new SsCellEditorHex(tree, viewer, (SsCellHex) cell), "[0-9a-fA-F]");
		case Def.CELL_IP:
			return new SsCellEditorIp(tree);
		case Def.CELL_MAC:
			return new SsCellEditorMac(tree);
		case Def.CELL_PORT:
			return new SsCellEditorPort(tree);
		case Def.CELL_COMBO:
			return new ComboBoxCellEditor(tree, ((SsCellCombo) cell).getItems(),
					((SsCellCombo) cell).isEditable() ? SWT.NONE : SWT.READ_ONLY);
		case Def.CELL_DIALOG:
			SsInterface.SsIDialogCellEditorListener listener = viewer.getDialogCellEditorListener();
			return listener == null ? null : new DialogCellEditor(tree) {
				@Override
				protected Object openDialogBox(Control window) {
					return listener.openDialogBox(entry, column);
				}

				@Override
				protected Control createContents(Composite parent) {
					Control label = super.createContents(parent);
					label.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseDoubleClick(MouseEvent e) {
							String newValue = listener.handleDoubleClick(e, entry, column);
							if (newValue != null) {
								doSetValue(newValue);
								fireApplyEditorValue();
							}
						}
					});
					return label;
				}
			};
		default: // Caption, Check, WButton
			return null;
		}
	}

	private static CellEditor verified(CellEditor editor, String regex) {
		((Text) editor.getControl()).addVerifyListener(new RegexVerifyListener(regex));
		return editor;
	}

	private void markValidity() {
		editor.getControl().setBackground(editor.isValueValid() ? viewer.getTree().getBackground() : COLOR_CELL_FAIL);
		setErrorMessage(editor.getErrorMessage());
		setValueValid(editor.isValueValid());
	}

	/** A Check cell toggles at once, a cell without an editor is not edited. */
	@Override
	public void activate() {
		if (editor != null) {
			editor.activate();
		} else if (value instanceof Boolean) {
			value = !(Boolean) value;
			fireApplyEditorValue();
		} else {
			fireCancelEditor();
		}
	}

	@Override
	public void deactivate() {
		if (editor != null) {
			editor.deactivate();
			editor.dispose();
			editor = null;
		}
	}

	@Override
	protected void doSetFocus() {
		if (editor != null) {
			editor.setFocus();
		}
	}

	@Override
	protected Object doGetValue() {
		if (editor instanceof ComboBoxCellEditor) {
			return ((CCombo) editor.getControl()).getText();
		}
		return editor == null ? value : editor.getValue();
	}

	/** The editors of the cell types apply their value when they lose focus. */
	@Override
	protected boolean dependsOnExternalFocusListener() {
		return false;
	}
}
