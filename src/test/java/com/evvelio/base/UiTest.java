/*
 * Drives real SWT dialogs on the test thread, which owns the Display, while worker threads started
 * by user() play the person at the screen. Each worker polls for a modal shell showing a given
 * button, records that shell's texts in seen, clicks the buttons in turn and waits until the
 * dialog closes. The blocking Ui call on the test thread returns the answer. noDialog guards calls
 * that must show nothing by closing any modal shell after 5 s and failing. The static seen, users
 * and main are shared across tests: seen is cleared before each test, and leftover workers are
 * interrupted after each test.
 */
package com.evvelio.base;

import static com.evvelio.base.ui.UiKit.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.sharp.Delegates.Action1;
import com.evvelio.base.sharp.Delegates.Func;
import com.evvelio.base.ui.UiKit;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Message, question, confirm, generic, toggle, number, file and internal-error dialogs, tooltips, the
 * desktop notification, SilentMode; the tree, menu and widget helpers of Ui. */
public class UiTest {
	/** Texts of the dialogs the played user answered. */
	static final List<String> seen = Collections.synchronizedList(new ArrayList<>());

	/** The test thread owns the Display and is the UI thread, as after the program's start. */
	public static Display startUi() {
		// startPlugin creates the Display on this thread, and the assertion checks that UtilSys
		// takes this thread to be the UI thread.
		Display display = UiKit.startPlugin();
		assertSame(Thread.currentThread(), UtilSys.uiThread.get());
		return display;
	}

	@BeforeClass
	public static void start() {
		startUi();
	}

	@Before
	public void clean() {
		seen.clear();
	}

	/**
	 * Texts are joined depth-first with "|" and the shell title comes first, so a dialog titled M
	 * reads "M|..." followed by its labels and buttons.
	 */
	static String texts(Control c) {
		String s = c instanceof Shell ? ((Shell) c).getText() : c instanceof Label ? ((Label) c).getText()
				: c instanceof Button ? ((Button) c).getText() : c instanceof CLabel ? ((CLabel) c).getText() : "";
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				s += "|" + texts(child);
		return s;
	}

	/** Plays the user from a worker thread with the program's own automation (UtilSwt): waits for a modal dialog
	 * that has the first button, records its texts, clicks the buttons in turn and waits until it closes. */
	public static Thread user(String... buttons) {
		return user(null, buttons);
	}

	/** As {@link #user(String...)}; first acts on the dialog (from the worker) before the clicks. */
	public static Thread user(Action1<Shell> first, String... buttons) {
		// The Display is fetched on the calling thread, before the worker starts.
		Display d = Plugin.getDisplay();
		Thread t = new Thread(() -> {
			Shell shell = null;
			// Polls every 200 ms for up to 60 s; sleep returns false once the worker is
			// interrupted, which ends the loop early.
			for (long end = System.currentTimeMillis() + 60000; shell == null && System.currentTimeMillis() < end
					&& sleep(200);)
				for (Shell s : UtilSwt.getCurrentModalShells(d))
					if (UtilSwt.findControl(d, s, c -> c instanceof Button && buttons[0].equals(((Button) c).getText())) != null)
						shell = s;
			// If no dialog appeared, nothing is recorded, so a test indexing seen fails instead of
			// the worker clicking elsewhere.
			if (shell == null)
				return;
			Shell found = shell;
			// Widget texts are read through runOnUiSync because SWT widgets may only be touched on
			// the UI thread.
			seen.add(UtilSys.runOnUiSync(() -> texts(found)));
			if (first != null)
				first.Invoke(found);
			// Buttons are clicked in the given order, for example a toggle box first and then OK.
			for (String b : buttons)
				UtilSwt.findButtonAndClick(d, found, b);
			// Waits up to 300 × 100 ms = 30 s for the dialog to be disposed.
			for (int i = 0; i < 300 && !UtilSys.runOnUiSync(() -> found.isDisposed()) && sleep(100); i++)
				;
			// A dialog still open is recorded as "still open" and closed, so the test's blocking
			// call returns instead of hanging.
			UtilSys.runOnUiSync(() -> {
				if (!found.isDisposed()) {
					seen.add("still open");
					found.close();
				}
			});
		});
		// Recorded so that stopUsers can interrupt workers whose dialog never came.
		users.add(t);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static final List<Thread> users = new ArrayList<>();

	@After
	public void stopUsers() {
		for (Thread t : users)
			t.interrupt();
		users.clear();
	}

	/**
	 * Returns false on interrupt so the polling loops above can stop.
	 */
	static boolean sleep(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	private static Shell main;

	/** The program's main window, active, as the parent of the next dialog. */
	public static Shell activateMain() {
		// The main shell is reused across tests and recreated only after it has been disposed.
		if (main == null || main.isDisposed()) {
			main = new Shell(Plugin.getDisplay());
			main.setSize(1000, 700);
			main.open();
		}
		main.forceActive();
		// Pumps events for up to 3 s until the window manager reports main as active, so the next
		// dialog gets it as parent.
		pumpUntil(() -> main.getDisplay().getActiveShell() == main, 3000);
		return main;
	}

	/** Runs call; a dialog it opens anyway is closed after 5 s and makes the test fail instead of hang. */
	static <T> T noDialog(Func<T> call) {
		Display d = Plugin.getDisplay();
		List<String> opened = new ArrayList<>();
		// Runs on the UI thread inside the event loop of any dialog the call opens; it records and
		// closes every visible application-modal shell.
		Runnable closer = () -> {
			for (Shell s : d.getShells())
				if (s.isVisible() && (s.getStyle() & SWT.APPLICATION_MODAL) != 0) {
					opened.add(texts(s));
					s.close();
				}
		};
		d.timerExec(5000, closer);
		T result = call.Invoke();
		// A delay of -1 cancels the pending timer, so it cannot fire during a later test.
		d.timerExec(-1, closer);
		// Any recorded dialog text makes this fail and shows which dialog appeared.
		assertEquals("no dialog expected", "[]", opened.toString());
		return result;
	}

	@Test
	public void dialogsAnswerWithTheButtonPressed() throws Exception {
		// The worker has to start before the call, because showQuestion blocks the test thread
		// until a button is pressed.
		user("&Yes");
		assertTrue(Ui.showQuestion(null, "Go on"));
		assertTrue(seen.get(0), seen.get(0).startsWith("WARNING!!!|") && seen.get(0).contains("Go on?"));
		user("Cancel");
		assertFalse(Ui.showConfirm("C", "Sure"));
		user("b");
		// The result is the index of the pressed label: "b" is 1.
		assertEquals(1, Ui.showGenericDialog("G", null, MessageDialog.WARNING, "pick", new String[] { "a", "b", "c" }));
		user("OK");
		Ui.showMessage("hello", "M");
		// Index 3 is the fourth dialog answered in this test.
		assertTrue(seen.get(3), seen.get(3).startsWith("M|") && seen.get(3).contains("hello"));

		// from a worker: the dialog opens on the UI thread, the answer comes back to the worker
		List<Boolean> answer = new ArrayList<>();
		new Thread(() -> answer.add(Ui.showQuestion("Q", "From worker", true))).start();
		Display d = Plugin.getDisplay();
		// The timer runs on the UI thread and re-arms every 200 ms until the worker's dialog has
		// appeared.
		d.timerExec(500, new Runnable() {
			public void run() {
				Shell s = UtilSwt.getCurrentModalShell(d);
				if (s == null)
					d.timerExec(200, this);
				else
					seen.add("clicked " + UtilSwt.findButtonAndClick(d, s, "&No"));
			}
		});
		// pumpUntil keeps this UI thread dispatching; without that the worker's dialog could never
		// open.
		assertTrue(pumpUntil(() -> answer.size() == 1, 60000));
		assertEquals(false, answer.get(0));
		assertTrue(pumpUntil(() -> seen.contains("clicked true"), 5000));
	}

	@Test
	public void infoWindowAndAnimatedPointer() {
		activateMain();
		Ui.showInfo("Loading");
		Shell info = SsInfo.getActiveInfo();
		// The first message gets ", please wait..." appended; the second call reuses the same
		// shell and adds its text as a separate control.
		assertTrue(texts(info), texts(info).contains("Loading, please wait..."));
		Ui.showInfo("Still loading...");
		assertSame(info, SsInfo.getActiveInfo());
		assertTrue(texts(info), texts(info).contains("|Still loading..."));
		Ui.closeInfo();
		assertTrue(info.isDisposed() && SsInfo.getActiveInfo() == null);

		boolean[] done = { false };
		// The pointer moves to the rectangle's centre, (100 + 40/2, 100 + 20/2) = (120, 110), and
		// then the callback runs.
		Ui.aniMouseMove(new Rectangle(100, 100, 40, 20), () -> done[0] = true);
		assertTrue(pumpUntil(() -> done[0], 10000));
		assertTrue(pumpUntil(() -> new Point(120, 110).equals(Plugin.getDisplay().getCursorLocation()), 3000));
	}

	@Test
	public void messageKindsTitlesAndSilentMode() {
		user("OK");
		Ui.showErrorMessage("broken");
		user("OK");
		Ui.showInformationMessage("note");
		user("OK");
		Ui.showWarningMessage("careful", "Own title");
		assertTrue(seen.toString(), seen.get(0).startsWith("Error|") && seen.get(0).contains("broken"));
		// Without a title argument the information dialog uses Message.Ui_info, whereas the
		// warning below keeps the title it is given.
		assertTrue(seen.toString(), seen.get(1).startsWith(Message.Ui_info + "|"));
		assertTrue(seen.toString(), seen.get(2).startsWith("Own title|"));

		// Reset in finally so that later tests still see dialogs.
		Ui.SilentMode.set(true);
		try {
			noDialog(() -> {
				Ui.showMessage("quiet");
				Ui.showErrorMessage("quiet");
				return null;
			});
		} finally {
			Ui.SilentMode.set(false);
		}
		Ui.setShowDialog(false);
		try {
			// With dialogs switched off, the question with toggle answers false.
			assertFalse(noDialog(() -> {
				Ui.showWarningMessage("hidden");
				Ui.showMessageWithToggle("T", "hidden", "ui.hidden");
				return Ui.showQuestionWithToggle("T", "hidden", "ui.hidden");
			}));
		} finally {
			Ui.setShowDialog(true);
		}
	}

	@Test
	public void toggleDialogsRememberTheChoice() {
		IPreferenceStore store = Plugin.getPluginStore();
		// Clears stored choices so that values left by earlier runs cannot answer for the dialog.
		for (String key : new String[] { "ui.ok", "ui.cancel", "ui.no", "ui.info" })
			store.setValue(key, "");

		// Ticks "ask again" and presses OK: the choice is stored, and the next call answers true
		// without a dialog.
		user(Message.Ui_ask_again, "OK");
		assertTrue(Ui.showConfirmWithToggle("T", "Sure", "ui.ok"));
		assertTrue(noDialog(() -> Ui.showConfirmWithToggle("T", "Sure", "ui.ok")));

		// ticked and cancelled: the next call asks again
		user(Message.Ui_ask_again, "Cancel");
		assertFalse(Ui.showConfirmWithToggle("T", "Sure", "ui.cancel"));
		user("Cancel");
		// Here the worker presses only Cancel, which proves that the dialog showed again.
		assertFalse(Ui.showConfirmWithToggle("T", "Sure", "ui.cancel"));

		user(Message.Ui_not_ask_again, "&No");
		assertFalse(Ui.showQuestionWithToggle("T", "Again", "ui.no"));
		// "No" with "not ask again" stores never; storing Ui.ALWAYS afterwards turns the silent
		// answer into true.
		assertEquals("never", store.getString("ui.no"));
		assertFalse(noDialog(() -> Ui.showQuestionWithToggle("T", "Again", "ui.no")));
		store.setValue("ui.no", Ui.ALWAYS);
		assertTrue(noDialog(() -> Ui.showQuestionWithToggle("T", "Again", "ui.no")));

		user(Message.Ui_not_inform_again, "OK");
		Ui.showMessageWithToggle("T", "Info", "ui.info");
		noDialog(() -> {
			Ui.showMessageWithToggle("T", "Info", "ui.info");
			return null;
		});

		// temp: the choice lives in the active project's memory store
		BaseGProject project = new BaseGProject("/tmp", "p");
		Plugin.setActiveGProject(project);
		try {
			project.MemStore.setValue("ui.temp", "1");
			// Reset in finally so that no later test sees this project as active.
			assertTrue(noDialog(() -> Ui.showToggleDialog(MessageDialog.WARNING, "T", "W", "ui.temp", true)));
		} finally {
			Plugin.setActiveGProject(null);
		}
	}

	@Test
	public void numberOfEntriesAndInternalErrorReport() {
		// Selects the second combo entry and fires Modify so the dialog picks up the choice; the
		// call then returns 2, so the count is one more than the index.
		user(s -> UtilSys.runOnUiSync(() -> {
			Combo combo = (Combo) UtilSwt.findControls(s.getDisplay(), s, c -> c instanceof Combo).get(0);
			combo.select(1);
			combo.notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
		}), "OK");
		activateMain();
		assertEquals(2, Ui.selectNumberOfEntry(3));
		assertEquals(-1, Ui.selectNumberOfEntry(0));

		// the internal error's report button raises the help-desk command on the bus
		List<String> commands = new ArrayList<>();
		// The previous delegate is returned and restored in finally, so the capturing delegate
		// does not leak into other tests.
		var old = UtilSys.registerSystemCommandDelegate((id, e) -> commands.add(id));
		try {
			// Cleared because the combo dialog above was recorded first.
			seen.clear();
			user(Message.DialogInternalError_rep_help_desk);
			activateMain();
			Ui.showInternalError("disk full");
			assertTrue(seen.get(0), seen.get(0).contains("disk full"));
			assertEquals("[" + Def.COMMAND_ID_HELP_DESK + "]", commands.toString());
		} finally {
			UtilSys.registerSystemCommandDelegate(old);
		}
	}

	@Test
	public void imageDialogTakesTheTypedPath() throws Exception {
		File png = File.createTempFile("pic", ".png");
		png.deleteOnExit();
		// the native GTK chooser, driven with xdotool: wait for it, type the path, Enter; Escape if it stays open
		Thread typist = new Thread(() -> {
			try {
				new ProcessBuilder("xdotool", "search", "--sync", "--onlyvisible", "--name", Message.Ui_sel_img).start()
						.waitFor(60, TimeUnit.SECONDS);
				sleep(1000);
				new ProcessBuilder("xdotool", "type", "--delay", "20", png.getPath()).start().waitFor();
				sleep(1000);
				new ProcessBuilder("xdotool", "key", "Return").start().waitFor();
				// The 10 s pause lets Return take effect; the Escape that follows then cancels the
				// chooser still open with that title, which is how the second call at the end
				// returns null.
				sleep(10000);
				new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", Message.Ui_sel_img, "key", "Escape")
						.start().waitFor();
			} catch (Exception e) {
			}
		});
		typist.setDaemon(true);
		activateMain();
		typist.start();
		assertEquals(png.getPath(), Ui.showImageDialog(null, png.getParent(), "png"));
		assertNull(Ui.showImageDialog(null, null, "tiff"));
	}

	@Test
	public void notificationRunsNotifySend() throws Exception {
		File dir = Files.createTempDirectory("notify").toFile();
		File script = new File(dir, "notify-send");
		// The fake notify-send writes its arguments to a file named args beside itself.
		Files.writeString(script.toPath(), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/args\"\n");
		script.setExecutable(true);
		// A child JVM is needed because a running JVM cannot change its own PATH, and the fake
		// must come first on it.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Notify.class.getName()).inheritIO();
		pb.environment().put("PATH", dir + ":" + System.getenv("PATH"));
		Process p = pb.start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		File args = new File(dir, "args");
		// The file is polled for up to 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && !args.exists(); i++)
			Thread.sleep(100);
		// Expected: icon info, the title, the message and a 2000 ms timeout.
		assertEquals("-i info Build done finished -t 2000\n", Files.readString(args.toPath()));
	}

	public static class Notify {
		public static void main(String[] args) {
			// Entry point of the child JVM; it sends one notification and exits.
			Ui.notification("finished", "Build done");
		}
	}

	@Test
	public void treeMenuAndWidgetHelpers() {
		Shell shell = new Shell(Plugin.getDisplay());
		shell.setLayout(new org.eclipse.swt.layout.FillLayout());
		SsNode root = new SsNode(null, "root");
		SsNode a = new SsNode(root, "a");
		SsNode leaf = new SsNode(a, "leaf");
		SsNode b = new SsNode(root, "b");
		TreeViewer viewer = new TreeViewer(shell, SWT.MULTI);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			public Object[] getChildren(Object e) {
				return ((SsNode) e).getChildren();
			}

			public Object getParent(Object e) {
				return ((SsNode) e).getParent();
			}

			public boolean hasChildren(Object e) {
				return ((SsNode) e).hasChildren();
			}
		});
		viewer.setInput(List.of(root));
		shell.setSize(300, 300);
		shell.open();
		assertSame(root, Ui.getRootNodeFromViewer(viewer));
		// The first leaf is found depth-first, root → a → leaf, before b is reached.
		assertSame(leaf, Ui.getFirstLeaf(viewer));
		Ui.focusFirstLeaf(viewer);
		assertSame(leaf, Ui.getSelectedNode(viewer));
		Ui.focusOnRoot(viewer);
		assertSame(root, Ui.getSelectedNode(viewer));
		viewer.setSelection(new StructuredSelection(new Object[] { a, b }));
		assertEquals(List.of(a, b), Ui.getSelectedNodes(viewer));

		Menu menu = new Menu(shell);
		// The SEPARATOR bit adds a separator item before the item, hence two items.
		MenuItem item = Ui.createMenuItem(menu, "Open", Resource.imageLogo16, null, SWT.SEPARATOR | SWT.CHECK);
		assertEquals(2, menu.getItemCount());
		assertTrue((menu.getItem(0).getStyle() & SWT.SEPARATOR) != 0 && (item.getStyle() & SWT.CHECK) != 0);

		Composite radios = new Composite(shell, SWT.NONE);
		Button r1 = new Button(radios, SWT.RADIO), r2 = new Button(radios, SWT.RADIO);
		r1.setSelection(true);
		// Selecting r2 clears the other radio in the same composite.
		Ui.selectRadioButton(r2);
		assertTrue(!r1.getSelection() && r2.getSelection());

		Combo combo = new Combo(shell, SWT.NONE);
		combo.setItems("alpha", "beta", "ALPHABET");
		IContentProposal[] found = new Ui.StringArrayContentProposalProvider(combo).getProposals("alp", 3);
		// "alp" matches alpha and ALPHABET regardless of case, but not beta.
		assertEquals(2, found.length);
		// With no match, the typed text itself is offered, labelled "(User Input)".
		assertEquals("zz (User Input)", new Ui.StringArrayContentProposalProvider(combo).getProposals("zz", 2)[0].getLabel());

		Ui.setEvvelioTitle(shell, "Title");
		assertEquals("Title", shell.getText());
		assertSame(Resource.imageLogo16, shell.getImage());
		assertNotNull(Ui.getMonitorFromShell(shell));
		// Without the flag the call answers true at once; with it the call asks, and "No" gives
		// false.
		assertTrue(Ui.sureToAbort(false));
		user("&No");
		assertFalse(Ui.sureToAbort(true));

		shell.forceActive();
		pumpUntil(() -> Plugin.getDisplay().getActiveShell() == shell, 3000);
		// The active shell is returned as the parent for new dialogs.
		assertSame(shell, Ui.getProperParentShell());
		ToolTip tip = Ui.createTooltip(shell, "tip", false);
		assertEquals("tip", tip.getMessage());
		assertTrue(tip.getAutoHide());
		shell.dispose();
	}
}
