/*
 * Exercises the base dialogs through UiKit: a handler registered with onDialog or onShell runs
 * once a matching dialog opens, reads or edits its widgets and presses a button, while the test's
 * own call blocks until the dialog ends. Handlers pass what they saw back through the static seen
 * list, which clean() empties together with UiKit.reset before each test. Dialogs that do not need
 * a blocking caller are opened with setBlockOnOpen(false) and driven directly by the test. The
 * cases cover status-line dialogs and their builder, validated input and combo dialogs, preference
 * editors and the store, page switching and the search shell, the internal-error and help-desk
 * dialogs, and the limits of the list editor.
 */
package com.evvelio.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.Plugin;
import com.evvelio.base.Ui;
import com.evvelio.base.preference.account.AccountMgmt;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** Status-line dialogs, input dialogs, preference dialog, page switching and search, error and
 * help-desk dialogs; the list editor of template LIST cells. */
public class DialogsTest {
	/**
	 * Handlers cannot assign locals, so they append here; asserts compare seen.toString(), so the
	 * order of appends matters.
	 */
	static final List<String> seen = new ArrayList<>();

	@ClassRule
	public static final ExternalResource uiKit = UiKit.classRule();

	@Before
	public void clean() {
		UiKit.reset();
		seen.clear();
	}

	@Test
	public void statusLineDialogAndBuilder() {
		// Runs when showTextDialog opens: captures the text shown, sets and reads back a status,
		// then presses OK so the blocking call returns.
		UiKit.onDialog(DialogStatusLine.class, dlg -> {
			seen.add(UiKit.find(dlg.getShell(), Text.class).getText());
			dlg.setStatus("ready");
			seen.add(dlg.getStatus());
			UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		});
		Ui.showTextDialog("hello text", 300, 200);
		assertEquals("[hello text, ready]", seen.toString());

		// The custom button 7 only sets the result to 7; the asserts below show it sets the return
		// code without closing the shell.
		DialogStatusLine dlg = new DialogStatusLine.Builder().title("Built").okBtn("Go", true)
				.createButton(7, "Seven", (d, res) -> res.set(7))
				.initContent((d, parent) -> new Label(parent, SWT.NONE).setText("content")).build();
		dlg.setBlockOnOpen(false);
		dlg.open();
		assertTrue(UiKit.texts(dlg.getShell()).containsAll(List.of("Built", "content", "Go", "Seven")));
		// getActiveStatusDialog returns a wrapper whose getInstance is the dialog opened above.
		assertEquals(dlg, ((NullableDialogStatusLine) DialogStatusLine.getActiveStatusDialog()).getInstance());
		UiKit.select(UiKit.button(dlg.getShell(), 7));
		assertEquals(7, dlg.getReturnCode());
		assertFalse(dlg.getShell().isDisposed());
		dlg.setErrorStatus("bad");
		assertEquals("bad", dlg.getStatus());
		dlg.close();
	}

	@Test
	public void inputDialogsRefuseWhatTheValidatorRefuses() {
		UiKit.onDialog(InputDialog.class, dlg -> {
			Text text = UiKit.find(dlg.getShell(), Text.class);
			text.setText("no");
			// With "no" the validator returns an error, so OK is disabled and "false" is recorded.
			seen.add(String.valueOf(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID).isEnabled()));
			text.setText(" yes ");
			UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		});
		// The validator accepts " yes " because it trims, and the expected "yes" shows the value
		// comes back trimmed.
		assertEquals("yes", Ui.inputBox("T", "Enter", "", s -> s.trim().equals("yes") ? null : "say yes"));
		assertEquals("[false]", seen.toString());

		// Runs once without and once with autocomplete; seen[0] records whether the combo is
		// read-only, expected to be the opposite of autocomplete.
		for (boolean autocomplete : new boolean[] { false, true }) {
			seen.clear();
			UiKit.onDialog(DialogStatusLine.class, dlg -> {
				Combo combo = UiKit.find(dlg.getShell(), Combo.class);
				seen.add(String.valueOf((combo.getStyle() & SWT.READ_ONLY) != 0));
				combo.setText("beta");
				// The Modify event is sent by hand so the dialog's listener runs the validator on
				// the new text.
				combo.notifyListeners(SWT.Modify, new Event());
				// Expected to start with "false" (OK disabled for "beta") and to list "not beta"
				// among the visible texts.
				seen.add(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID).isEnabled() + UiKit.texts(dlg.getShell()).toString());
				combo.setText("alpha");
				combo.notifyListeners(SWT.Modify, new Event());
				UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
			});
			UiKit.activateMain();
			assertEquals("alpha", Ui.showComboDialog("T", "Pick", new String[] { "alpha", "beta" }, "beta", false, null,
					autocomplete, s -> s.equals("beta") ? "not beta" : null));
			assertEquals(String.valueOf(!autocomplete), seen.get(0));
			assertTrue(seen.get(1), seen.get(1).startsWith("false") && seen.get(1).contains("not beta"));
		}

		UiKit.onDialog(DialogStatusLine.class, dlg -> {
			Combo combo = UiKit.find(dlg.getShell(), Combo.class);
			combo.setText("3");
			combo.notifyListeners(SWT.Modify, new Event());
			UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		});
		UiKit.activateMain();
		// The handler typed 3, so selectNumberOfEntry(4) returns that number.
		assertEquals(3, Ui.selectNumberOfEntry(4));
	}

	/**
	 * Preference dialog with one text, one boolean and one combo editor on UiTest keys; the fields
	 * keep the editors so tests can reach their widgets.
	 */
	static class Prefs extends PreferenceConfigureDialog {
		TextBoxPreferenceFieldEditor text;
		BooleanPreferenceFieldEditor bool;
		ComboPreferenceFieldEditor combo;

		Prefs() {
			super("Prefs");
		}

		@Override
		protected void createEditors(Composite parent) {
			text = addTextEditor(parent, "UiTest.text", "Text");
			bool = addBooleanEditor(parent, "UiTest.bool", "Bool");
			combo = addComboEditor(parent, "UiTest.combo", "Combo", new String[] { "one", "two" });
		}
	}

	/**
	 * Opens without blocking, checks the text editor loaded "old" from the store (the caller must
	 * set it first), then changes all three editors; select sends the events the boolean and combo
	 * editors react to.
	 */
	static Prefs openPrefs() {
		Prefs dlg = new Prefs();
		dlg.setBlockOnOpen(false);
		dlg.open();
		assertEquals("old", dlg.text.textWidget.getText());
		dlg.text.textWidget.setText("new");
		dlg.bool.btnCheckBox.setSelection(true);
		UiKit.select(dlg.bool.btnCheckBox);
		dlg.combo.combo.setText("two");
		UiKit.select(dlg.combo.combo);
		return dlg;
	}

	@Test
	public void preferenceDialogSavesOnOkAndRestoresOnCancel() throws Exception {
		// The store's private fileName is read by reflection so the ini can be deleted first and
		// inspected after OK.
		IPreferenceStore store = Plugin.getPluginStore();
		Field file = store.getClass().getDeclaredField("fileName");
		file.setAccessible(true);
		Path ini = Paths.get((String) file.get(store));
		Files.deleteIfExists(ini);
		store.setValue("UiTest.text", "old");
		store.setValue("UiTest.bool", false);
		store.setValue("UiTest.combo", "one");
		Prefs dlg = openPrefs();
		// The edit already reached the store before any button is pressed, which is why Cancel has
		// to restore the old values.
		assertEquals("new", store.getString("UiTest.text"));
		UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.CANCEL_ID));
		assertEquals("old|false|one", store.getString("UiTest.text") + "|" + store.getBoolean("UiTest.bool") + "|"
				+ store.getString("UiTest.combo"));

		dlg = openPrefs();
		UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		// OK closes the dialog, so it has no shell any more.
		assertNull(dlg.getShell());
		assertEquals("new|true|two", store.getString("UiTest.text") + "|" + store.getBoolean("UiTest.bool") + "|"
				+ store.getString("UiTest.combo"));
		String saved = Files.exists(ini) ? Files.readString(ini) : "(not saved)";
		// The saved file is expected to hold "key = value" lines for the changed settings.
		assertTrue(saved, saved.contains("UiTest.text = new") && saved.contains("UiTest.combo = two"));

		dlg = new Prefs();
		dlg.setBlockOnOpen(false);
		dlg.open();
		// Text typed into the combo, not one of its items, is still saved on OK.
		dlg.combo.combo.setText("three"); // typed into the combo, not picked from its list
		UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		assertEquals("three", store.getString("UiTest.combo"));
	}

	@Test
	public void preferenceOkKeepsTheDialogWhileAValidatorRefuses() {
		// Replaces the three editors with one text editor whose validator refuses an empty value.
		Prefs dlg = new Prefs() {
			@Override
			protected void createEditors(Composite parent) {
				text = addTextEditor(parent, "UiTest.text", "Host", false, SWT.BORDER, s -> s.isEmpty() ? "no host" : null);
			}
		};
		dlg.setBlockOnOpen(false);
		dlg.open();
		dlg.text.textWidget.setText("");
		UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		// The shell is still there because the validator refused the empty host and OK did not
		// close.
		assertNotNull(dlg.getShell());
		UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.CANCEL_ID));
	}

	@Test
	public void pageSwitchingAndSearchEvent() {
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		SwitchableComposite pages = new SwitchableComposite(shell, SWT.NONE);
		pages.addComposite((p, style) -> new Composite(p, style));
		Composite second = pages.addComposite((p, style) -> new Composite(p, style));
		// The event's first element is the newly selected index, recorded as "page 1".
		pages.addSelectionChangedHandler((s, e) -> seen.add("page " + e.get_1()));
		shell.setSize(200, 200);
		shell.open();
		pages.setSelection(1);
		// Sends a Selection event by hand so the selection-changed handler records the switch.
		pages.getComposite().notifyListeners(SWT.Selection, new Event());
		assertEquals(second, pages.getItem(pages.getSelectionIndex()));
		assertEquals(2, pages.getItemCount());

		SearchShell search = new SearchShell(shell);
		// The delegate receives the search text and two flags; the expected "needle,true,false"
		// shows the case-sensitive box as the first flag and the other option left off.
		search.onSearchPerformed.addDelegate((s, e) -> seen.add(e.get_1() + "," + e.get_2() + "," + e.get_3()));
		search.open();
		search.txtSearch.setText("needle");
		search.chkSensitive.setSelection(true);
		UiKit.select(UiKit.button(search, "Search"));
		UiKit.select(UiKit.button(search, "Cancel"));
		assertTrue(search.isDisposed());
		assertEquals("[page 1, needle,true,false]", seen.toString());
		shell.dispose();
	}

	@Test
	public void internalErrorAndHelpDeskForm() {
		// Matches the shell whose title ends in " - Error"; its third child is pressed as the OK
		// button.
		UiKit.onShell(s -> s.getText().endsWith(" - Error"), s -> {
			seen.add(String.join("|", UiKit.texts(s)));
			Button ok = (Button) s.getChildren()[2];
			UiKit.select(ok);
		});
		UiKit.activateMain();
		Ui.showInternalError("disk on fire");
		assertTrue(seen.get(0), seen.get(0).contains("disk on fire"));

		// Clears the stored mail so the help-desk e-mail field starts empty.
		AccountMgmt.setMail("");
		DialogHelpDesk desk = new DialogHelpDesk(DialogHelpDesk.INDEX.INSTALLER);
		desk.setBlockOnOpen(false);
		desk.open();
		// verification() reports true while the form lacks input and false once the steps and
		// e-mail are filled in below.
		assertTrue(desk.verification());
		List<Text> texts = new ArrayList<>();
		collect(desk.getShell(), texts);
		// collect gathers Text widgets depth-first in creation order; index 1 is the steps field
		// and the last is the e-mail field.
		texts.get(1).setText("1. open 2. crash");
		texts.get(texts.size() - 1).setText("me@customer.example");
		assertFalse(desk.verification());
		// Queues a Yes answer for the confirmation that uses this message, so pressing the
		// feedback button proceeds.
		UiKit.answer(com.evvelio.base.Message.HelpDesk_Send_Feedback, IDialogConstants.YES_LABEL);
		UiKit.select(UiKit.button(desk.getShell(), com.evvelio.base.Message.HelpDesk_Feedback));
		// getOutput maps each field label to the value entered.
		assertEquals("me@customer.example", desk.getOutput().get("Company e-mail:"));
		assertEquals("1. open 2. crash", desk.getOutput().get("Steps to Duplicate the Issue:"));
		assertEquals(com.evvelio.base.Message.HelpDesk_Category_Installer, desk.getOutput().get("Service Category:"));
	}

	/**
	 * Pre-order walk: a Text is added before descending, and only Composites have children to
	 * visit.
	 */
	static void collect(Control c, List<Text> out) {
		if (c instanceof Text)
			out.add((Text) c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				collect(child, out);
	}

	@Test
	public void listEditorKeepsItsLimits() {
		// Config: at most 3 items, at least 1, ';' as delimiter, item 0 read-only. Trace from a;b:
		// add c gives a;b;c, d exceeds max, item 0 cannot be deleted or passed upward, moving item
		// 1 down gives a;c;b, two deletes at 1 leave a, deleting 0 is refused, add e gives a;e.
		DialogListEdit dlg = new DialogListEdit("List", "a;b", "{\"max\":3,\"min\":1,\"delimiter\":\";\",\"readOnly\":[0]}",
				null);
		dlg.setBlockOnOpen(false);
		dlg.open();
		assertTrue(dlg.addItem("c"));
		assertFalse(dlg.addItem("d"));
		assertFalse(dlg.deleteItem(0));
		assertFalse(dlg.moveItem(1, -1));
		assertTrue(dlg.moveItem(1, 1));
		assertTrue(dlg.deleteItem(1));
		assertTrue(dlg.deleteItem(1));
		assertFalse(dlg.deleteItem(0));
		assertTrue(dlg.addItem("e"));
		UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		// The result is the items joined with the configured ';'.
		assertEquals("a;e", dlg.getArrayText());
	}

	@Test
	public void helpDeskKeepsItsCategoriesForLaterDialogs() {
		// A default help desk is built first; the later dialog with the XML category must still
		// open and get a shell.
		new DialogHelpDesk();
		DialogHelpDesk desk = new DialogHelpDesk(DialogHelpDesk.INDEX.XML);
		desk.setBlockOnOpen(false);
		desk.open();
		assertNotNull(desk.getShell());
		desk.close();
	}
}
