/*
 * Runs Plugin.main in a separate JVM whose main method first starts a daemon thread that plays the
 * user. That thread waits for the UI thread's Display, waits until the progress dialog's list
 * shows TimeElapsed:2, clicks Cancel, answers No, clicks Cancel again and answers Yes. The test
 * waits up to 60 seconds, expects exit code 0, and checks that the SupervyseIDE.ini written in the
 * process's working folder has its section and a Language key.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Plugin.main in its own JVM, driven like a user: wait for the count, Cancel, No, Cancel, then Yes. */
public class PluginMainTest {

	/** The program's start with a watcher thread that plays the user. */
	public static class Driver {
		/**
		 * The watcher thread sets this and main reads it after Plugin.main returns, hence
		 * volatile.
		 */
		static volatile Shell progress;

		public static void main(String[] args) {
			Thread user = new Thread(() -> {
				try {
					// uiThread stays null until Plugin.main has started the UI thread, so the
					// watcher polls.
					while (UtilSys.uiThread.get() == null) {
						Thread.sleep(100);
					}
					Display d = Display.findDisplay(UtilSys.uiThread.get());
					progress = waitForShell(d, "Cancel");
					while (UtilSwt.findControl(d, progress, c -> c instanceof List
							&& String.join(",", ((List) c).getItems()).contains("TimeElapsed:2")) == null) {
						Thread.sleep(200);
					}
					UtilSwt.findButtonAndClick(d, progress, "Cancel");
					UtilSwt.findButtonAndClick(d, waitForShell(d, "&No"), "&No");
					// counting goes on and Cancel is given back: it asks again
					UtilSwt.findButtonAndClick(d, waitForShell(d, "Cancel"), "Cancel");
					UtilSwt.findButtonAndClick(d, waitForShell(d, "&Yes"), "&Yes");
				} catch (InterruptedException e) {
					return;
				}
			});
			// As a daemon, the watcher does not keep the JVM alive after main ends, even while it
			// is still waiting.
			user.setDaemon(true);
			user.start();
			Plugin.main(args);
			// the run has ended: a dialog left open must be closable
			if (!progress.isDisposed() && UtilSwt.findControl(Display.getCurrent(), progress,
					c -> c instanceof org.eclipse.swt.widgets.Button && !c.getEnabled()) != null) {
				// Exit code 3 tells the test that a disabled button was left on the still-open
				// progress dialog.
				System.exit(3);
			}
		}

		/**
		 * Polls the current modal shells until one holds an enabled button with exactly this text,
		 * mnemonic included, as in &No.
		 */
		static Shell waitForShell(Display d, String button) throws InterruptedException {
			while (true) {
				for (Shell s : UtilSwt.getCurrentModalShells(d)) {
					if (UtilSwt.findControl(d, s, c -> c instanceof org.eclipse.swt.widgets.Button
							&& button.equals(((org.eclipse.swt.widgets.Button) c).getText()) && c.getEnabled()) != null) {
						return s;
					}
				}
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void mainCountsUntilCancelConfirmedAndSavesIni() throws Exception {
		File dir = Files.createTempDirectory("plugin-main").toFile();
		// The child JVM uses the same class path and a fresh temporary working folder, so the ini
		// lands there; inheritIO shows its output in the test log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Driver.class.getName()).directory(dir).inheritIO().start();
		// waitFor returns false on timeout, which fails the test with this message.
		assertTrue("Plugin.main did not end after Cancel, No, Cancel and Yes", p.waitFor(60, TimeUnit.SECONDS));
		assertEquals("a dialog was left that can't be closed", 0, p.exitValue());
		String ini = new String(Files.readAllBytes(new File(dir, "SupervyseIDE.ini").toPath()));
		assertTrue(ini, ini.contains("[SupervyseIDE]") && ini.contains("Language"));
	}
}
