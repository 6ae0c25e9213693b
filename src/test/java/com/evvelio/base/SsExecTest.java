package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Running an outside program (SsExec); the async pid/exit/output case is in StartResourcesTest. */
public class SsExecTest {
	static final String LF = Def.OS_LINEFEED;

	@BeforeClass
	public static void display() {
		Plugin.getDisplay(); // Def (and the Display) on the test thread, not on an output reader
	}

	static SsExec.IExecCallback recorder(List<String> lines, List<String> finished) {
		return new SsExec.IExecCallback() {
			@Override
			public void receive(String line) {
				lines.add(line);
			}

			@Override
			public void onFinished(SsExec me) {
				finished.add(me.getOutput());
			}
		};
	}

	@Test
	public void executeGivesExitCodeOutputErrorAndReadsStdin() {
		// output and error are read on two threads
		List<String> lines = new java.util.concurrent.CopyOnWriteArrayList<>(), finished = new ArrayList<>();
		SsExec exec = new SsExec(new String[] { "bash", "-c", "read x; echo out-$x; echo err >&2; pwd; exit 3" }, true,
				recorder(lines, finished));
		exec.setInputStreamInput("in\n");
		assertEquals(3, exec.execute(null, new File("/tmp")));
		assertEquals("out-in" + LF + "/tmp" + LF, exec.getOutput());
		assertEquals("err" + LF, exec.getError());
		assertTrue(lines.containsAll(List.of("out-in", "err", "/tmp")));
		assertEquals(List.of(exec.getOutput()), finished);
		assertEquals(0, new SsExec("test -n x", true).execute()); // the one-string form
	}

	/** The callback's onFinished comes once, when the program has ended and its output is read. */
	@Test
	public void asyncCallbackFinishesOnceWithTheWholeOutput() throws Exception {
		List<String> lines = new ArrayList<>(), finished = new ArrayList<>();
		SsExec exec = new SsExec(new String[] { "bash", "-c", "sleep 0.3; echo done" }, true, recorder(lines, finished));
		assertEquals(0, (int) exec.asyncExec().get(10, TimeUnit.SECONDS));
		assertEquals(List.of("done" + LF), finished);
	}

	@Test
	public void programThatCannotStartOrWaitInterrupted() {
		Ui.SilentMode.set(true);
		try {
			assertEquals(-1, new SsExec("/no/such/program", true).execute());
		} finally {
			Ui.SilentMode.set(false);
		}
		Thread.currentThread().interrupt();
		assertEquals(130, new SsExec(new String[] { "sleep", "1" }, true).execute());
		Thread.interrupted();
	}

	/** A program that echoes a large input while still reading it: its output is read while the input is written. */
	@Test(timeout = 30000)
	public void largeInputToAnEchoingProgramDoesNotBlock() {
		String input = ("x".repeat(1023) + "\n").repeat(256); // 256 KiB, well past a pipe's buffer
		SsExec exec = new SsExec(new String[] { "cat" }, true);
		exec.setInputStreamInput(input);
		assertEquals(0, exec.execute());
		assertEquals(input.length(), exec.getOutput().length());
	}

	@Test
	public void asyncProgramThatCannotStartGivesMinusOne() throws Exception {
		Ui.SilentMode.set(true);
		try {
			assertEquals(-1, (int) new SsExec("/no/such/program", false).asyncExec().get(10, TimeUnit.SECONDS));
		} finally {
			Ui.SilentMode.set(false);
		}
	}
}
