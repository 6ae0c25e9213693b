/*
 * Runs IViewBmcTools terminals inside a real SWT shell. Each test opens a fresh 900×600 shell
 * holding one composite, opens a terminal in it, and polls the console text until a prompt or an
 * expected line shows. waitUntil pumps the SWT event loop while it waits and gives up after 30
 * seconds. Commands use shell arithmetic such as $((2+3)), so the checked text, pasted5, appears
 * only in the output and never in the echoed command. The automation tests chain waitFor, emit and
 * runIfFindText steps and time the result.
 */
package com.evvelio.base.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.events.WritableValue;
import com.evvelio.base.ui.UiKit;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The embedded terminal: a local bash in a pseudo-terminal shown by the VT100 widget (needs Xvfb). */
public class IViewBmcToolsTest {
	/**
	 * One display for the whole class, from UiKit.startPlugin.
	 */
	static Display display;
	Shell shell;
	Composite composite;

	@BeforeClass
	public static void startUi() {
		display = UiKit.startPlugin();
	}

	@Before
	public void openShell() {
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(900, 600);
		composite = new Composite(shell, SWT.NONE);
		shell.open();
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/**
	 * Returns false on timeout instead of failing, so callers wrap it in assertTrue. It sleeps 20
	 * ms only when no event was waiting to be dispatched.
	 */
	static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		return true;
	}

	/**
	 * Matches whole trimmed lines, so the echoed command "echo hi" does not count as the line
	 * "hi".
	 */
	static boolean hasLine(AbstractTerminalControl terminal, String line) {
		return Arrays.stream(terminal.getConsoleLines().split("\n")).anyMatch(l -> l.trim().equals(line));
	}

	static boolean hasPrompt(AbstractTerminalControl terminal) {
		// Looks for a line ending in $ or # plus optional spaces, followed by a newline; (?s) lets
		// the dots span lines.
		return terminal.getConsoleLines().matches("(?s).*[$#] *\n.*");
	}

	@Test
	public void shellRunsTypedCommandAndReopensOnExit() throws InterruptedException {
		// The WritableValue changes when its terminal is replaced, so the test reads it again
		// later.
		WritableValue<AbstractTerminalControl> terminal = IViewBmcTools.openNewTerminal(composite);
		AbstractTerminalControl first = terminal.get();
		assertTrue("bash prompt", waitUntil(() -> hasPrompt(first)));

		first.sendString("echo hi\n");
		assertTrue(waitUntil(() -> hasLine(first, "hi")));

		first.sendString("exit\n");
		Thread.sleep(1000); // the shell has ended; no event has closed its terminal yet, which is resized
		// A resize follows the shell's exit, and after it a new terminal is expected.
		shell.setSize(800, 500);
		assertTrue("a new shell replaces the ended one", waitUntil(() -> terminal.get() != first));
		assertTrue(waitUntil(() -> hasPrompt(terminal.get())));
		// After the replacement the composite holds only one child.
		assertEquals(1, composite.getChildren().length);
	}

	@Test
	public void contextMenuCopiesAndPastes() throws InterruptedException {
		AbstractTerminalControl terminal = IViewBmcTools.openNewTerminal(composite).get();
		assertTrue(waitUntil(() -> hasPrompt(terminal)));
		Menu menu = terminal.getControl().getMenu();
		Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.setContents(new Object[] { "echo pasted$((2+3))\n" }, new Transfer[] { TextTransfer.getInstance() });
			// Item 1 of the context menu types the clipboard text into the terminal, which runs
			// it.
			menu.getItem(1).notifyListeners(SWT.Selection, new Event());
			assertTrue("pasted text is typed", waitUntil(() -> hasLine(terminal, "pasted5")));

			((IViewBmcTools.TerminalControlAgent) terminal).control.selectAll();
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			assertTrue(String.valueOf(clipboard.getContents(TextTransfer.getInstance())).contains("\npasted5\n"));
		} finally {
			// Runs even when an assertion fails, so the clipboard is always disposed.
			clipboard.dispose();
		}
	}

	@Test
	public void initialCommandRunsAtStartAndTheShellEndsWithItsTerminal() throws InterruptedException {
		// $$ prints the shell's process id, so the bash process can be found afterwards.
		AbstractTerminalControl terminal = IViewBmcTools.openNewTerminal(composite, "echo start$((6*7)) $$\n").get();
		// Made once and reset with the current console text on each poll.
		Matcher started = Pattern.compile("(?m)^start42 (\\d+)").matcher("");
		assertTrue(waitUntil(() -> started.reset(terminal.getConsoleLines()).find()));
		// group(1) comes from the last poll, where find succeeded.
		ProcessHandle bash = ProcessHandle.of(Long.parseLong(started.group(1))).get();
		// Disposing the shell disposes the terminal; one second later, its bash must have ended.
		shell.dispose();
		Thread.sleep(1000);
		assertFalse("the shell ends with its terminal", bash.isAlive());
	}

	@Test
	public void automationWaitsEmitsAndRunsOnText() throws InterruptedException {
		AbstractTerminalControl terminal = IViewBmcTools.openNewTerminal(composite).get();
		assertTrue(waitUntil(() -> hasPrompt(terminal)));
		AtomicBoolean ranOnAbsentText = new AtomicBoolean();
		AtomicLong ranAfter = new AtomicLong(-1);
		long start = System.currentTimeMillis();

		// The steps are: wait 1 s for text that never appears, emit a command that sleeps 1 s and
		// then prints auto42, wait for auto42, search 1 s for absent text, then record the elapsed
		// time once auto42 is found. Three one-second holds run in sequence, so the time is at
		// least 3000 ms.
		terminal.getAutomation().waitFor("never-shown", 1)
				.emit("sleep 1; echo auto$((6*7))\n")
				.waitFor("auto42", 10)
				.runIfFindText(t -> ranOnAbsentText.set(true), "not-on-screen", 1)
				.runIfFindText(t -> ranAfter.set(System.currentTimeMillis() - start), "auto42", 10)
				.run();

		assertTrue(waitUntil(() -> ranAfter.get() >= 0));
		assertTrue("both waits and the search for absent text held the script", ranAfter.get() >= 3000);
		assertTrue("the second waitFor saw its text before its timeout", ranAfter.get() < 10000);
		// runIfFindText runs its action only when its text is found.
		assertFalse(ranOnAbsentText.get());
	}

	@Test
	public void runAgainDropsTheRunningScript() throws InterruptedException {
		AbstractTerminalControl terminal = IViewBmcTools.openNewTerminal(composite).get();
		assertTrue(waitUntil(() -> hasPrompt(terminal)));
		// The first script waits 1 s before emitting. A second run replaces it before then, so
		// old2 never appears while new4 does.
		terminal.getAutomation().waitFor(1).emit("echo old$((1+1))\n").run();
		terminal.getAutomation().emit("echo new$((2+2))\n").run();
		long end = System.currentTimeMillis() + 3000;
		// Waits up to 3 s for old2, well past the first script's 1 s wait.
		assertTrue(waitUntil(() -> hasLine(terminal, "old2") || System.currentTimeMillis() > end));
		assertTrue(hasLine(terminal, "new4"));
		assertFalse("the replaced script sends nothing more", hasLine(terminal, "old2"));
	}
}
