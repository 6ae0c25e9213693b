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

/** Plugin.main in its own JVM, driven like a user: wait for the count, Cancel, then Yes. */
public class PluginMainTest {

	/** The program's start with a watcher thread that plays the user. */
	public static class Driver {
		public static void main(String[] args) {
			Thread user = new Thread(() -> {
				try {
					while (UtilSys.uiThread.get() == null) {
						Thread.sleep(100);
					}
					Display d = Display.findDisplay(UtilSys.uiThread.get());
					Shell progress = waitForShell(d, "Cancel");
					while (UtilSwt.findControl(d, progress, c -> c instanceof List
							&& String.join(",", ((List) c).getItems()).contains("TimeElapsed:2")) == null) {
						Thread.sleep(200);
					}
					UtilSwt.findButtonAndClick(d, progress, "Cancel");
					UtilSwt.findButtonAndClick(d, waitForShell(d, "&Yes"), "&Yes");
				} catch (InterruptedException e) {
					return;
				}
			});
			user.setDaemon(true);
			user.start();
			Plugin.main(args);
		}

		static Shell waitForShell(Display d, String button) throws InterruptedException {
			while (true) {
				for (Shell s : UtilSwt.getCurrentModalShells(d)) {
					if (UtilSwt.findControl(d, s, c -> c instanceof org.eclipse.swt.widgets.Button
							&& button.equals(((org.eclipse.swt.widgets.Button) c).getText())) != null) {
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
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Driver.class.getName()).directory(dir).inheritIO().start();
		assertTrue("Plugin.main did not end after Cancel and Yes", p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String ini = new String(Files.readAllBytes(new File(dir, "SupervyseIDE.ini").toPath()));
		assertTrue(ini, ini.contains("[SupervyseIDE]") && ini.contains("Language"));
	}
}
