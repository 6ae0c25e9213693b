/*
 * Tests the shell, git, diff and ssh helpers of SystemCommands and Util, and OS details from
 * UtilSys, by running real commands in folders from the ProjectFolder rule. stdout and stderr are
 * kept apart, WritableValue holders receive them, and expected text ends with the OS line feed.
 * The ssh test is skipped through Assume unless sshReady finds the local server, sshpass and the
 * test account. The program-check test answers a modal prompt through a display timer.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.events.WritableValue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

/** The shell, ssh, git and diff toolbox (SystemCommands) and the OS info of UtilSys. The ssh cases
 * need sshpass and an sshd on 127.0.0.1:22 with user basetest / basetest-pw (set up by .ci/run), else they skip. */
public class SystemCommandsTest {
	/**
	 * The line feed every expected command output ends with.
	 */
	static final String LF = Def.OS_LINEFEED;
	/**
	 * One SystemCommands instance serves all tests.
	 */
	static final SystemCommands sys = SystemCommands.getDefault();

	/**
	 * Folder rule from ProjectDataTest; its project(...) method returns an SDK path set up from
	 * the given project info JSON.
	 */
	@Rule
	public ProjectDataTest.ProjectFolder tmp = new ProjectDataTest.ProjectFolder();

	@Test
	public void localCommandsGiveOutputErrorExitCodeAndFiles() throws Exception {
		String dir = tmp.getRoot().getPath();
		// The command writes o to stdout and e to stderr, showing which stream each call returns;
		// the array form gives both, output first.
		assertEquals("o" + LF, Util.linuxCommandReturn("echo o; echo e >&2", "/tmp", true));
		assertEquals("e" + LF, Util.linuxCommandReturnError("echo o; echo e >&2", "/tmp", true));
		assertEquals(List.of("o" + LF, "e" + LF), sys.linuxCommandReturnArray("echo o; echo e >&2", "/tmp", true, null));
		WritableValue<String> out = new WritableValue<>(), err = new WritableValue<>();
		// The exit code 4 is returned, and pwd shows that the command runs in the given directory.
		assertEquals(4, sys.linuxCommand("pwd; echo e >&2; exit 4", dir, true, out, err));
		assertEquals(dir + LF, out.get());
		assertEquals("e" + LF, err.get());
		File log = new File(dir, "log");
		// With a log path, the output goes to that file.
		assertTrue(Util.linuxCommand("echo logged", "/tmp", log.getPath(), true));
		assertEquals("logged" + LF, Files.readString(log.toPath()));

		sys.createLink(log.getPath(), dir + "/link");
		assertEquals(log.toPath(), Files.readSymbolicLink(Paths.get(dir, "link")));
		// 0 means success; the listing, read in UTC, must show the file with the fixed timestamp
		// the archive is expected to store.
		assertEquals(0, sys.tarCompressFile("a.tar", "log", dir));
		assertTrue(Util.linuxCommandReturn("TZ=UTC tar tvf a.tar", dir, true).contains("2019-01-01 00:00 log"));
	}

	@Test
	public void buildConsoleSourcesThePlatformEnvironment() throws Exception {
		String sdk = tmp.project("{}");
		Files.writeString(Paths.get(sdk, "envsetup.sh"), "PLT=plt-$1\n");
		WritableValue<String> out = new WritableValue<>();
		// The console sources envsetup.sh from the SDK with x as its argument before running the
		// command, so $PLT expands to plt-x.
		assertEquals(0, sys.linuxLocalBuildConsoleCommand("/tmp", "x", "echo $PLT", true, out, null));
		assertEquals("plt-x" + LF, out.get());
	}

	/** git init + add (in the background), then commits that add what git status lists. */
	@Test
	public void gitAddAndCommit() throws Exception {
		String dir = tmp.newFolder("repo").getPath();
		Files.writeString(Paths.get(dir, "a.txt"), "a");
		// gitAdd works in the background, so the loop waits up to about 10 seconds for .git/index
		// to appear.
		sys.gitAdd(dir);
		for (int i = 0; i < 100 && !new File(dir, ".git/index").exists(); i++)
			Thread.sleep(100);
		// A local identity lets the commits work without a global git config.
		Util.linuxCommand("git config user.name t && git config user.email t@example.invalid", dir, null, true);
		// The apostrophe checks that the message reaches git quoted correctly.
		sys.gitCommit(dir, "it's first", false);
		Files.writeString(Paths.get(dir, "a.txt"), "b");
		Files.writeString(Paths.get(dir, "c.txt"), "c");
		// With true, changed and new files are added before the commit, so git status is empty
		// afterwards.
		sys.gitCommit(dir, "second", true);
		assertEquals("second" + LF + "it's first" + LF, Util.linuxCommandReturn("git log --format=%s", dir, true));
		assertEquals("", Util.linuxCommandReturn("git status --porcelain", dir, true));
	}

	@Test
	public void diffContentAndFiles() throws Exception {
		String sdk = tmp.project("{}");
		// Quote, $ and backquote in the content must reach diff unchanged; the expected outputs
		// show that the third flag gives full context and the fourth drops the @@ header.
		assertEquals(" a" + LF + "-b\"$HOME`" + LF + "+c" + LF, sys.diffContent("a\nb\"$HOME`", "a\nc", false, true));
		String lines = "1\n2\n3\n4\n5\n6\n7\n";
		assertEquals("@@ -5,4 +5,4 @@" + LF, sys.diffContent(lines + "x", lines + "y", false, false).lines().findFirst()
				.get() + LF);
		assertTrue(sys.diffContent(lines + "x", lines + "y", true, true).startsWith(" 1" + LF + " 2" + LF));
		assertEquals("", sys.diffContent("same", "same", false, true));
		Path f1 = Files.writeString(Paths.get(sdk, "f1"), "x\n"), f2 = Files.writeString(Paths.get(sdk, "f2"), "y\n");
		assertEquals("@@ -1 +1 @@" + LF + "-x" + LF + "+y" + LF, sys.diffFile(f1.toString(), f2.toString(), false));
		// A missing second file gives empty output, not an exception.
		assertEquals("", sys.diffFile(f1.toString(), sdk + "/none", false));
	}

	/** A program on the PATH is found; for a missing one the user is asked to install it (answered No here). */
	@Test
	public void checkProgramExist() {
		assertTrue(sys.checkProgramExist("bash"));
		Display d = Display.getCurrent();
		// The prompt is modal and blocks the call, so a timer answers it: every 300 ms it looks
		// for the modal shell's &No button and clicks it.
		d.timerExec(300, new Runnable() {
			@Override
			public void run() {
				Shell s = UtilSwt.getCurrentModalShell(d);
				Control no = s == null ? null : UtilSwt.findControl(d, s, c -> c instanceof Button && "&No".equals(((Button) c).getText()));
				if (no == null)
					d.timerExec(300, this);
				else
					no.notifyListeners(SWT.Selection, new Event());
			}
		});
		// Answering No makes the check report the program as missing.
		assertFalse(sys.checkProgramExist("no-such-program-x"));
	}

	@Test
	public void osInfo() throws Exception {
		// Spaces and parentheses are escaped with backslashes; non-ASCII letters pass unchanged.
		assertEquals("/tmp/a\\ b\\(1\\)/\u00e9t\u00e9", UtilSys.getConsolePath("/tmp/a b(1)/\u00e9t\u00e9"));
		// The expected value is VERSION_ID from /etc/os-release with its quotes removed.
		String versionId = Files.readAllLines(Paths.get("/etc/os-release")).stream()
				.filter(l -> l.startsWith("VERSION_ID=")).findFirst().orElse("=").split("=")[1].replace("\"", "");
		assertEquals(versionId, UtilSys.getOsVersion());
		Locale locale = Locale.getDefault();
		try {
			String codes = "";
			// Traditional and simplified Chinese map to zh_TW and zh_CN, Japanese to ja, while
			// Hong Kong Chinese and German get en.
			for (Locale l : new Locale[] { Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, new Locale("zh", "HK"),
					Locale.JAPAN, Locale.GERMANY }) {
				Locale.setDefault(l);
				codes += UtilSys.getLanguageCode() + " ";
			}
			assertEquals("zh_TW zh_CN en ja en ", codes);
		} finally {
			Locale.setDefault(locale);
		}
	}

	static boolean sshReady() {
		// A connection on port 22 must succeed, sshpass must be executable and the account must
		// exist in /etc/passwd; any exception counts as not ready.
		try (Socket s = new Socket("127.0.0.1", 22)) {
			return new File("/usr/bin/sshpass").canExecute()
					&& Files.readAllLines(Paths.get("/etc/passwd")).stream().anyMatch(l -> l.startsWith("basetest:"));
		} catch (Exception e) {
			return false;
		}
	}

	/** Remote commands of the active project's ssh account; the local SDK root maps to the remote /tmp. */
	@Test
	public void remoteCommandsOverSsh() throws Exception {
		Assume.assumeTrue("sshpass and sshd on 127.0.0.1:22 with user basetest", sshReady());
		// The project maps the local temporary root to /tmp on the remote side, so remote commands
		// start in /tmp.
		String sdk = tmp.project("{\"sshHost\":\"127.0.0.1\",\"sshPort\":\"22\",\"sshAccount\":\"basetest\","
				+ "\"sshPassword\":\"basetest-pw\",\"sshLocalPath\":\"" + tmp.getRoot() + "\",\"sshRemotePath\":\"/tmp\"}");
		// A marker unique to this run tells its output and files apart from earlier runs.
		String marker = "base-remote-" + System.nanoTime();
		assertEquals("basetest /tmp " + marker + LF,
				Util.remoteLinuxCommandReturn("echo $(whoami) $(pwd) " + marker, sdk, true));
		assertTrue(Util.RemoteLinuxCommand("test -d /tmp && echo '" + marker + "'", sdk, null, true));
		// Quotes inside the command must survive the trip through ssh.
		assertEquals("it's here" + LF, Util.remoteLinuxCommandReturn("echo \"it's here\"", sdk, true));
		assertFalse(Util.RemoteLinuxCommand("false " + marker, sdk, null, true));
		String dir = "/tmp/" + marker;
		try {
			assertEquals("", sys.mkdirRemote(dir + "/sub"));
			// The folder belongs to the ssh account, which shows it was created over ssh.
			assertEquals("basetest", Files.getOwner(Paths.get(dir, "sub")).getName());
		} finally {
			// The remote host is this machine, so the folder can be removed locally.
			Util.linuxCommand("rm -rf " + dir, "/tmp", null, true);
		}
		List<String> lines = new ArrayList<>();
		// Output lines reach the callback one at a time.
		Future<Integer> async = sys.createRemoteLinuxCommand("echo async-" + marker, sdk, false, lines::add).asyncExec();
		assertEquals(0, (int) async.get(20, TimeUnit.SECONDS));
		assertEquals(List.of("async-" + marker), lines);
		// the temporary scripts that held the password are gone
		try (var scripts = Files.list(Paths.get(UtilFile.getTemporarilyFolder()))) {
			// Any leftover temporary script starting with sh- that still holds the marker fails
			// the test.
			assertFalse(scripts.filter(p -> p.getFileName().toString().startsWith("sh-"))
					.anyMatch(p -> UtilFile.fileReadToString(p.toString()).contains(marker)));
		}
	}
}
