package com.evvelio.base.ui;

import com.evvelio.base.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.rules.ExternalResource;

/** Plugin start on the test thread, event pump, and a responder that handles dialogs while a blocking call runs. */
public final class UiKit {
	/** Texts of the message dialogs the responder closed. */
	public static final List<String> closed = new ArrayList<>();
	/**
	 * Each entry is {match, act}; entries are tried in the order they were added, and one is
	 * removed once used, so each act runs at most once.
	 */
	private static final List<Object[]> handlers = new ArrayList<>();
	/**
	 * Shells already given to a handler or closed here, so that a shell still open on a later tick
	 * is not acted on again.
	 */
	private static final List<Shell> handled = new ArrayList<>();
	/** When each visible shell was first seen. */
	private static final java.util.Map<Shell, Long> shown = new java.util.HashMap<>();
	/**
	 * Keeps a second call to start from starting a second polling chain; stop ends the chain at
	 * its next tick.
	 */
	private static boolean running;

	/** Starts the plugin with the test thread owning the Display, as after the program's start; no responder. */
	public static Display startPlugin() {
		// Only a display that the test thread already owns is handed to the plugin.
		Display current = Display.getCurrent();
		if (current != null)
			Plugin.display.set(current);
		Display display = Plugin.getDisplay();
		Plugin.start("UiTest");
		return display;
	}

	/**
	 * Like startPlugin, and also starts the responder, which polls the shells every 100 ms on this
	 * thread.
	 */
	public static Display start() {
		Display display = startPlugin();
		if (!running)
			display.timerExec(100, UiKit::respond);
		running = true;
		return display;
	}

	/** Stops the responder and closes the main window, leaving the display to the next test class. */
	public static void stop() {
		running = false;
		reset();
		if (main != null && !main.isDisposed())
			main.dispose();
	}

	/** For a test class's @ClassRule: {@link #start()} before its tests, {@link #stop()} after them. */
	public static ExternalResource classRule() {
		return new ExternalResource() {
			@Override
			protected void before() {
				start();
			}

			@Override
			protected void after() {
				stop();
			}
		};
	}

	/** Runs act once on the first shell that matches; message dialogs no handler takes are closed (their texts
	 * kept in {@link #closed}). */
	public static void onShell(Predicate<Shell> match, Consumer<Shell> act) {
		handlers.add(new Object[] { match, act });
	}

	/** Runs act on the first shell of a JFace window of this class. */
	public static <T> void onDialog(Class<T> type, Consumer<T> act) {
		// A JFace window keeps itself as its shell's data, which is what the match and the cast
		// rely on.
		onShell(s -> type.isInstance(s.getData()), s -> act.accept(type.cast(s.getData())));
	}

	/**
	 * Drops pending handlers and the closed texts; shells already handled stay marked.
	 */
	public static void reset() {
		handlers.clear();
		closed.clear();
	}

	@SuppressWarnings("unchecked")
	private static void respond() {
		Display display = Display.getCurrent();
		if (!running)
			return;
		// Rescheduled before any handler runs, so polling goes on even if a handler throws.
		display.timerExec(100, UiKit::respond);
		for (Shell shell : display.getShells()) {
			if (shell.isDisposed() || !shell.isVisible() || handled.contains(shell))
				continue;
			// act once the shell has been up a while, when the dialog's own open() has returned to its event loop
			if (System.currentTimeMillis() - shown.computeIfAbsent(shell, x -> System.currentTimeMillis()) < 300)
				continue;
			// The first matching handler in the order added wins. A shell that nothing matches and
			// that is not a MessageDialog is left open and looked at again on the next tick.
			Object[] taker = null;
			for (Object[] h : handlers)
				if (taker == null && ((Predicate<Shell>) h[0]).test(shell))
					taker = h;
			if (taker != null) {
				// Removed and marked before act runs. Act may pump events, which can run respond
				// again inside it, and that nested run must not use the same shell or handler a
				// second time.
				handlers.remove(taker);
				handled.add(shell);
				((Consumer<Shell>) taker[1]).accept(shell);
			} else if (shell.getData() instanceof MessageDialog) {
				handled.add(shell);
				// The shell title comes first, then the texts of its children, depth first.
				closed.add(String.join("|", texts(shell)));
				((MessageDialog) shell.getData()).close();
			}
		}
		handled.removeIf(Shell::isDisposed);
		shown.keySet().removeIf(Shell::isDisposed);
	}

	private static Shell main;

	/** Activates the program's main window (parent of the dialogs), as a window manager does once a dialog closes. */
	public static Shell activateMain() {
		if (main == null || main.isDisposed()) {
			main = new Shell();
			main.setSize(400, 300);
			main.open();
		}
		main.forceActive();
		// forceActive only asks for activation. The result of the wait is not checked, so main is
		// returned even if it never became active.
		pumpUntil(() -> main.getDisplay().getActiveShell() == main, 3000);
		return main;
	}

	/**
	 * Dispatches events on the calling thread's display until done or until ms has passed. Returns
	 * false on timeout or interrupt, and true at once if done already holds.
	 */
	public static boolean pumpUntil(BooleanSupplier done, long ms) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			if (!display.readAndDispatch())
				try {
					// A short sleep rather than Display.sleep, so that done and the deadline are
					// checked again even when no event arrives.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return false;
				}
		}
		return true;
	}

	public static void pump(long ms) {
		pumpUntil(() -> false, ms);
	}

	public static List<String> texts(Control control) {
		List<String> out = new ArrayList<>();
		if (control instanceof Label)
			out.add(((Label) control).getText());
		else if (control instanceof CLabel)
			out.add(((CLabel) control).getText());
		else if (control instanceof Text)
			out.add(((Text) control).getText());
		else if (control instanceof Button)
			out.add(((Button) control).getText());
		// Kept out of the else chain: a Shell is also a Composite, so its children are then walked
		// too.
		if (control instanceof Shell)
			out.add(((Shell) control).getText());
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				out.addAll(texts(child));
		return out;
	}

	/** The first control of this type in the tree below root, root included (null: none). */
	public static <T extends Control> T find(Control root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof Composite)
			for (Control c : ((Composite) root).getChildren()) {
				T found = find(c, type);
				if (found != null)
					return found;
			}
		return null;
	}

	public static Button button(Control control, String text) {
		// The text must equal getText exactly, including any '&' mnemonic marker; the first match
		// depth first is returned, else null.
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The button of a JFace dialog with this id (JFace keeps the id as the button's data). */
	public static Button button(Control control, int id) {
		// Only Integer data can match, and null data compares false.
		if (control instanceof Button && Integer.valueOf(id).equals(control.getData()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, id);
				if (found != null)
					return found;
			}
		return null;
	}

	public static void select(Widget widget) {
		// Only the listeners are notified; the widget's own state, such as a check button's
		// selection, is not changed.
		widget.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
	}

	/** Presses the button labelled answer on the first shell whose texts contain want. */
	public static void answer(String want, String answer) {
		// The match is a substring of the joined texts, which are recorded in closed before the
		// button is pressed.
		onShell(s -> String.join("|", texts(s)).contains(want), s -> {
			closed.add(String.join("|", texts(s)));
			select(button(s, answer));
		});
	}
}
