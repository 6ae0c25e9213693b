package com.evvelio.base.graphics.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Wraps a control that can be an SWT Button, an SWT Text or a
 * BaseCanvasWidgetComposite hosting a MultiStatusWidget, so callers can read
 * and set text and selection without caring about the underlying type.
 */
public class CheckableControl {

	Control ctrl;

	public CheckableControl(Control c) {
		this.ctrl = c;
	}

	/**
	 * Get the text from label
	 * 
	 * @return Current label text.
	 */
	public String getText() {
		// A null control makes every accessor in this class return its empty value (null, 0, false
		// or SWT.NONE) instead of throwing.
		if (ctrl == null)
			return null;

		// The MultiStatusWidget branch tests the hosted widget, not the composite itself, so a
		// BaseCanvasWidgetComposite hosting any other widget falls through to null.
		if (ctrl instanceof Button) {
			return ((Button) ctrl).getText();
		} else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			return ((MultiStatusWidget<?>) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget).getText();
		} else if (ctrl instanceof Text) {
			return ((Text) ctrl).getText();
		}

		return null;
	}

	public int getStyle() {
		if (ctrl == null)
			return SWT.NONE;

		return ctrl.getStyle();
	}

	public Control getControl() {
		return ctrl;
	}

	/**
	 * Set the check box's label.
	 * 
	 * @param text the text to set
	 */
	public void setText(String text) {
		if (ctrl == null)
			return;

		if (ctrl instanceof Button) {
			((Button) ctrl).setText(text);
		} else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			((MultiStatusWidget<?>) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget).setText(text);
		} else if (ctrl instanceof Text) {
			((Text) ctrl).setText(text);
		}
	}

	/**
	 * Register a selection listener on the underlying control.
	 */
	public void addSelectionListener(SelectionListener listener) {

		if (ctrl == null)
			return;

		if (ctrl instanceof Button) {
			((Button) ctrl).addSelectionListener(listener);
		} else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			((MultiStatusWidget<?>) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget).addSelectionListener(listener);
		} else if (ctrl instanceof Text) {
			((Text) ctrl).addSelectionListener(listener);
		}
	}

	/**
	 * Set the checkbox state
	 * 
	 * @param selection : boolean set
	 */
	public void setSelection(boolean selection) {
		// Defaults to applying the new state to a MultiStatusWidget too.
		setSelection(selection, true);
	}

	/**
	 * applyResult only affects a MultiStatusWidget; a Button is always set, and a Text is always
	 * ignored.
	 */
	public void setSelection(boolean selection, boolean applyResult) {
		if (ctrl == null)
			return;

		if (ctrl instanceof Button) {
			((Button) ctrl).setSelection(selection);
		} else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			if (applyResult)
				((MultiStatusWidget) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget).setSelection(Boolean.valueOf(selection));
		}
	}

	/**
	 * 
	 * 
	 * @param selection : integer number(index for imagecheckbox's internal state)
	 */
	public void setSelection(int selection) {
		if (ctrl == null)
			return;

		// For a Button any positive index checks it and zero or a negative index unchecks it; a
		// MultiStatusWidget gets the index unchanged.
		if (ctrl instanceof Button) {
			((Button) ctrl).setSelection(selection > 0);
		} else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			((MultiStatusWidget<?>) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget).setSelection(selection);
		}
	}

	/**
	 * Get the check state as an index.
	 * 
	 * @return for a Button 0 - uncheck, 1 - check; otherwise the widget's
	 *         selected status index
	 */
	public int getIntSelection() {
		if (ctrl == null)
			return 0;

		if (ctrl instanceof Button) {
			return ((Button) ctrl).getSelection() ? 1 : 0;
		} else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			// This is the raw index, so it can be above 1 for widgets with more than two statuses.
			return ((MultiStatusWidget<?>) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget).getSelectedIndex();
		}

		return 0;
	}

	/**
	 * The cast to MultiStatusWidget<T> is unchecked, so a wrong T only fails when the caller reads
	 * a value.
	 */
	@SuppressWarnings("unchecked")
	/**
	 * @return the wrapped MultiStatusWidget, or null if the control is not one
	 */
	public <T> MultiStatusWidget<T> getWidget() {
		if (ctrl instanceof Button)
			return null;
		else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			return (MultiStatusWidget<T>) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget;
		}

		return null;
	}

	/**
	 * @return true if checked (any status index other than 0), false otherwise
	 */
	public boolean getBooleanSelection() {
		if (ctrl == null)
			return false;

		if (ctrl instanceof Button) {
			return ((Button) ctrl).getSelection();
		} else if ((ctrl instanceof BaseCanvasWidgetComposite)
				&& ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget instanceof MultiStatusWidget) {
			MultiStatusWidget<?> multi = (MultiStatusWidget<?>) ((BaseCanvasWidgetComposite) ctrl).baseCanvasWidget;
			// Any non-zero index counts as checked, so third and later statuses also read as true.
			if (multi.getSelectedIndex() != 0)
				return true;
			else
				return false;
		}

		return false;
	}

}
