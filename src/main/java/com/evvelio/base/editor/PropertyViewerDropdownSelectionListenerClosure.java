package com.evvelio.base.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The {@link SelectionAdapter} which be used to update the {@link DropdownSelectionListener#dropdown}'s text and
 * invoke the adapter's {@link DropdownSelectionListener#adapterSelectionListener#widgetSelected()} if it is available.</br>
 * The old text is restored when the adapter's listener cancels the event.</br>
 */
class PropertyViewerDropdownSelectionListenerClosure extends SelectionAdapter {
	final PropertyViewer.DropdownSelectionListener listener;

	PropertyViewerDropdownSelectionListenerClosure(final PropertyViewer.DropdownSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		MenuItem selected = (MenuItem) event.widget;
		// Remember the current text so a listener that cancels the event can roll the dropdown
		// back.
		String orig = listener.dropdown.getText();
		// The text is changed before the adapter listener runs, so that listener already sees the
		// new selection.
		listener.dropdown.setText(selected.getText());
		if (listener.adapterSelectionListener != null) {
			listener.adapterSelectionListener.widgetSelected(event);
		}
		// The old text comes back only when the adapter listener has set doit to false.
		if (!event.doit) {
			listener.dropdown.setText(orig);
		}
	}
}
