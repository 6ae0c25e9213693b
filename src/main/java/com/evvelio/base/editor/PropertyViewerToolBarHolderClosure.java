package com.evvelio.base.editor;

import com.evvelio.base.sharp.Delegates;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * An {@link SelectionAdapter} which lets the invoker decide whether the selection goes on.</br>
 * The result of {@link #action.Invoke()} is stored in the event's doit flag.
 */
class PropertyViewerToolBarHolderClosure extends SelectionAdapter {
	final PropertyViewer.ToolBarHolder holder;
	private final Delegates.Func action;

	PropertyViewerToolBarHolderClosure(final PropertyViewer.ToolBarHolder holder, final Delegates.Func action) {
		this.holder = holder;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The Func must return a Boolean. A null result throws on unboxing, and any other type
		// throws ClassCastException.
		e.doit = (Boolean) action.Invoke();
		super.widgetSelected(e);
	}
}
