/*
 * Runs DialogTemplate.main twice. The first time a dialog handler types values into four rows and
 * presses OK, and the test reads back what was written to the plugin's preference store; the
 * second time the handler only collects the shown values and cancels, showing the saved values are
 * loaded at the next start.
 */
package com.evvelio.base.editor;

import static org.junit.Assert.assertEquals;

import com.evvelio.base.Plugin;
import com.evvelio.base.ui.DialogTemplate;
import com.evvelio.base.ui.UiKit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

/** The template dialog's own start, DialogTemplate.main. */
public class DialogTemplateTest {

	@Test
	public void mainSavesTypedValuesAndShowsThemAtNextStart() {
		UiKit.start();
		UiKit.reset();
		// The handler is registered before main, because main opens the dialog and the handler
		// acts on it.
		UiKit.onDialog(DialogTemplate.class, d -> {
			PropertyViewer v = d.getTemplateViewer().getViewer();
			EditorKit.type(v, EditorKit.row(v, "string"), 1, "hello");
			// Toggles the boolean only when it is not already true, so the test works whatever a
			// previous run saved.
			if (!"true".equals(EditorKit.row(v, "boolean").getCellValue(1)))
				EditorKit.edit(v, EditorKit.row(v, "boolean"), 1);
			EditorKit.type(v, EditorKit.row(v, "decimal 32bit"), 1, "42");
			CCombo combo = (CCombo) EditorKit.edit(v, EditorKit.row(v, "combo"), 1);
			combo.select(3);
			combo.notifyListeners(SWT.DefaultSelection, new Event());
			UiKit.select(UiKit.button(d.getShell(), IDialogConstants.OK_LABEL));
		});
		DialogTemplate.main(new String[0]);
		IPreferenceStore store = Plugin.getPluginStore();
		// The boolean is stored as "yes", while the cell later shows "true".
		assertEquals("hello|yes|42|three", store.getString("Demo_s_Value") + "|" + store.getString("Demo_b_Value") + "|"
				+ store.getString("Demo_d32_value") + "|" + store.getString("Demo_c_value"));

		List<String> shown = new ArrayList<>();
		UiKit.onDialog(DialogTemplate.class, d -> {
			for (SsEntry entry : d.getTemplateViewer().getViewer().getPropertyOutput())
				shown.add(entry.getCellValue(1));
			UiKit.select(UiKit.button(d.getShell(), IDialogConstants.CANCEL_LABEL));
		});
		DialogTemplate.main(new String[0]);
		assertEquals("[hello, true, 42, three]", shown.toString());
	}
}
