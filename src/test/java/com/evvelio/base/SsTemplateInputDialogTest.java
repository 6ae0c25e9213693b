/*
 * Drives the SWT template input dialog on the test thread: each test queues a timer callback and
 * then calls the blocking open(), and the callback finds the dialog shell, types into its fields,
 * reads the OK button state and error text, and presses OK. A main shell opened once for the class
 * is made active before each dialog, since the dialog attaches to the active shell. The entries
 * passed in are checked afterwards to see which values were stored on OK.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The template input dialog and the "please wait" popup, on the test thread's display. */
public class SsTemplateInputDialogTest {
	/**
	 * Shared by all tests: the display of the test thread and the main shell opened in start().
	 */
	static Display display;
	static Shell main;

	@BeforeClass
	public static void start() {
		display = Plugin.getDisplay();
		Plugin.start("UiTest");
		main = new Shell(display);
		main.setBounds(0, 0, 800, 600);
		main.open();
	}

	@AfterClass
	public static void stop() {
		main.dispose();
	}

	/** Dialogs take the active shell as their parent. */
	static void activateMain() throws InterruptedException {
		// Tries up to 100 times, about 2 seconds of sleeps, pumping pending events on each pass so
		// activation can take effect; the assertion fails if the shell never becomes active.
		for (int i = 0; i < 100 && display.getActiveShell() != main; i++) {
			main.forceActive();
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
		}
		assertTrue(display.getActiveShell() == main);
	}

	/**
	 * Depth-first walk of the widget tree that collects every control of the given type, including
	 * controls nested in composites.
	 */
	static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> ret = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				ret.add(type.cast(c));
			if (c instanceof Composite)
				ret.addAll(all((Composite) c, type));
		}
		return ret;
	}

	/** Acts on the first other shell that shows up while a dialog blocks. */
	static void onDialog(Consumer<Shell> act) {
		// Polls every 200 ms inside the dialog's own event loop while open() blocks: a visible
		// shell other than main that has buttons is taken as the dialog, otherwise the timer
		// re-arms itself.
		display.timerExec(200, () -> {
			for (Shell s : display.getShells())
				if (s != main && s.isVisible() && !all(s, Button.class).isEmpty()) {
					act.accept(s);
					return;
				}
			onDialog(act);
		});
	}

	/**
	 * Sends Selection to each button with exactly this label, as a click would, without the mouse.
	 */
	static void press(Shell shell, String text) {
		for (Button b : all(shell, Button.class))
			if (b.getText().equals(text))
				b.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void numberFieldsAreCheckedBeforeTheValueIsWrittenBack() throws Exception {
		activateMain();
		CommonTemplateEntry hex = new CommonTemplateEntry("h8::1f:Mask");
		CommonTemplateEntry pick = new CommonTemplateEntry("c:A,B:0:Pick");
		SsTemplateInputDialog dialog = new SsTemplateInputDialog("T", "Fill in", hex, new CommonTemplateEntry("d8::1:N"), pick);
		List<String> seen = new ArrayList<>();
		onDialog(s -> {
			List<Text> texts = all(s, Text.class);
			// The first text is the hex field and the last one is read as the error line.
			Text field = texts.get(0), error = texts.get(texts.size() - 1);
			Button ok = all(s, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get();
			// Setting the text runs the field check at once, so the OK state and error can be read
			// right after: "zz" is rejected as not hex, "1ff" as over the size limit, and "0x2a"
			// passes.
			for (String input : new String[] { "zz", "1ff", "0x2a" }) {
				field.setText(input);
				seen.add(input + ":" + (ok.isEnabled() ? "ok" : error.getText()));
			}
			// The second field gets 300, which is expected to fail the size check too, then a
			// valid 7 so that OK can be pressed.
			texts.get(1).setText("300");
			seen.add("300:" + (ok.isEnabled() ? "ok" : error.getText()));
			texts.get(1).setText("7");
			Combo combo = all(s, Combo.class).get(0);
			combo.select(1);
			// select() raises no Modify event by itself, so the event is sent by hand for the
			// dialog to pick up the choice.
			combo.notifyListeners(SWT.Modify, new Event());
			press(s, "OK");
		});
		assertEquals(Window.OK, dialog.open());
		// The hex error is expected to carry a trailing "..." after the message.
		assertEquals("[zz:" + Message.SsTemplateInputDialog_input_hex_mum + "..., 1ff:"
				+ Message.SsTemplateInputDialog_out_max_size + ", 0x2a:ok, 300:" + Message.SsTemplateInputDialog_out_max_size
				+ "]", seen.toString());
		// After OK, the hex entry holds the typed text "0x2a" and the combo entry the text of item
		// 1, "B".
		assertEquals("0x2a", hex.getValue());
		assertEquals("B", pick.getValue());
	}

	/** A dialog with no fields opens and closes; a ticked checkbox is stored on OK. */
	@Test
	public void emptyDialogOpensAndCheckboxIsStored() throws Exception {
		activateMain();
		// The callback must be queued before open(), which blocks until the dialog closes.
		onDialog(s -> press(s, "OK"));
		assertEquals(Window.OK, new SsTemplateInputDialog("T", "Nothing to fill in").open());
		// Activated again because the next dialog also attaches to the active shell.
		activateMain();
		CommonTemplateEntry flag = new CommonTemplateEntry("b::0:Flag");
		onDialog(s -> {
			Button box = all(s, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
			box.setSelection(true);
			// setSelection notifies no listeners, so Selection is sent by hand for the dialog to
			// record the tick.
			box.notifyListeners(SWT.Selection, new Event());
			press(s, "OK");
		});
		assertEquals(Window.OK, new SsTemplateInputDialog("T", "Fill in", flag).open());
		assertTrue(flag.GetBoolValue());
	}
}
