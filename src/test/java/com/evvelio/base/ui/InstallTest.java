/*
 * Tests package installation and the progress helpers. setup writes shell scripts of its own into
 * the user's setup script folder, and each one appends its arguments to a marker file, so reading
 * the marker shows which script ran with what. UiKit drives the SWT side by queueing answers for
 * message boxes, hooking dialogs as they open and pressing buttons. Class setup skips everything
 * if an installer folder already exists, and points ReqPkg's lock list at a temp file. Each test
 * starts with an empty marker and no package lists.
 */
package com.evvelio.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.Def;
import com.evvelio.base.Message;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Package installation with the test's own scripts (pkexec stand-in src/test/bin on PATH)
 * and the progress helpers. */
public class InstallTest {
	/**
	 * These fields are shared by every test: inst is the script folder, pkgs holds the package
	 * list files, marker records script calls, and lock is the file ReqPkg checks as a package
	 * lock.
	 */
	static Path inst, pkgs, marker, lock;

	/**
	 * Without the exec bit the script could not be run directly.
	 */
	static void script(Path file, String body) throws Exception {
		Files.writeString(file, "#!/bin/sh\n" + body + "\n");
		file.toFile().setExecutable(true);
	}

	@BeforeClass
	public static void start() throws Exception {
		UiKit.start();
		inst = Paths.get(Def.USER_HOME, Def.FOLDER_LOCAL_IDE, ".setup", "script", "inst_pkg");
		// Skipping here keeps an existing installer's scripts from being overwritten, and cleanUp
		// from deleting them.
		Assume.assumeFalse("a real installer is present in " + inst, Files.exists(inst));
		pkgs = Files.createDirectories(inst.resolve("pkgs"));
		marker = Files.createTempFile("install", ".log");
		lock = Files.createTempFile("dpkg", ".lock");
		// The one-second sleep keeps the script running while the dialog shows its INFO line.
		script(inst.resolve("instPkgs.sh"), "echo \"[INFO] installing $1\"; sleep 1; echo \"$1\" >> " + marker);
		script(inst.resolve("instPkg.sh"), "echo \"$2\" >> " + marker);
		script(inst.resolve("keepUnInstPkgs.sh"), "echo \"keep $1\" >> " + marker);
		// Deleting the lock lets a test check that clearing was requested.
		script(inst.resolve("dpkg_clear.sh"), "rm -f " + lock);
		// the lock files ReqPkg looks for: this test's own
		Field locks = ReqPkg.class.getDeclaredField("arrLock");
		// arrLock is a private static array, filled in place so every entry names this test's lock
		// file.
		locks.setAccessible(true);
		String[] arr = (String[]) locks.get(null);
		Arrays.fill(arr, lock.toString());
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		UiKit.stop();
		// pkgs stays null when setup was skipped, so inst is left untouched.
		if (pkgs == null)
			return;
		try (var files = Files.walk(inst)) {
			// Reverse order lists children before their parents, so each folder is empty by the
			// time it is deleted.
			files.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		}
		Files.deleteIfExists(marker);
	}

	@Before
	public void clean() throws Exception {
		UiKit.reset();
		Files.writeString(marker, "");
		try (var files = Files.list(pkgs)) {
			files.map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void requiredPackagesAreInstalledWhenTheirListIsPresent() throws Exception {
		// With no list file, chkInstall reports true and runs no script; an unknown key reports
		// false.
		assertTrue(ReqPkg.chkInstall(ReqPkg.KEY_DOXYGEN));
		assertEquals("", Files.readString(marker));
		assertFalse(ReqPkg.chkInstall("KEY_UNKNOWN"));

		Path list = Files.writeString(pkgs.resolve("DPKG_Doxygen"), "doxygen graphviz");
		// The owner file is preset to another owner, so the test can see installation rewrite it.
		Path owner = Files.writeString(Paths.get("/tmp/setup_own.txt"), "someone:else"); // left by an earlier run
		List<String> details = new ArrayList<>();
		// The queued answers agree to the package prompt, which shows the list's text, and then to
		// the lock question that the existing lock file raises.
		UiKit.answer("doxygen graphviz", IDialogConstants.YES_LABEL);
		UiKit.answer(Message.ReqPkg_apt_lock, IDialogConstants.YES_LABEL);
		// When the install dialog opens, this waits up to five seconds for its detail list to get
		// a line, then keeps the lines unless the dialog has already closed.
		UiKit.onDialog(InstallDialog.class, dlg -> {
			org.eclipse.swt.widgets.List detail = UiKit.find(dlg.getShell(), org.eclipse.swt.widgets.List.class);
			UiKit.pumpUntil(() -> detail.isDisposed() || detail.getItemCount() > 0, 5000);
			if (!detail.isDisposed())
				details.addAll(Arrays.asList(detail.getItems()));
		});
		assertTrue(ReqPkg.chkInstall(ReqPkg.KEY_DOXYGEN));
		// The keep script receives the pkgs folder first, then instPkgs.sh receives the list's
		// path.
		assertEquals("keep " + pkgs + "\n" + list + "\n", Files.readString(marker));
		assertFalse(Files.exists(lock));
		assertEquals(List.of("[INFO] installing " + list), details);
		assertEquals(Def.USER_NAME + ":" + Def.USER_NAME, Files.readString(owner));

		Files.writeString(marker, "");
		// The lock is gone by now, so only the package prompt is asked; declining makes chkInstall
		// false, and only the keep script runs.
		UiKit.answer("doxygen graphviz", IDialogConstants.NO_LABEL);
		assertFalse(ReqPkg.chkInstall(ReqPkg.KEY_DOXYGEN));
		assertEquals("keep " + pkgs + "\n", Files.readString(marker));
	}

	@Test
	public void packageDialogInstallsTheCheckedPackages() throws Exception {
		Files.writeString(pkgs.resolve("DPKG_Doxygen"), "doxygen");
		Files.writeString(pkgs.resolve("SH_Qemu"), "echo qemu");
		InstallPackageDialog dlg = new InstallPackageDialog();
		dlg.setBlockOnOpen(false);
		dlg.open();
		Tree tree = UiKit.find(dlg.getShell(), Tree.class);
		List<String> titles = new ArrayList<>();
		for (TreeItem item : tree.getItems())
			titles.add(item.getText());
		// The order of tree items is not fixed by the test, so the titles are sorted first.
		titles.sort(null);
		// The DPKG_ and SH_ file prefixes are dropped from the titles.
		assertEquals(List.of("Doxygen", "Qemu"), titles);
		for (TreeItem item : tree.getItems())
			if (item.getText().equals("Qemu")) {
				item.setChecked(true);
				tree.setSelection(item);
			}
		// setChecked and setSelection fire no events, so the listener that enables OK and shows
		// the description is triggered by hand.
		tree.notifyListeners(SWT.Selection, new Event());
		assertTrue(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID).isEnabled());
		assertTrue(UiKit.texts(dlg.getShell()).contains(Message.PkgDescQemu));
		Path owner = Files.writeString(Paths.get("/tmp/setup_own.txt"), "someone:else"); // left by an earlier run
		UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.OK_ID));
		assertNull(dlg.getShell());
		// instPkg.sh records its second argument, the list name; Doxygen was left unchecked, so it
		// was not installed.
		assertEquals("SH_Qemu\n", Files.readString(marker));
		assertEquals(Def.USER_NAME + ":" + Def.USER_NAME, Files.readString(owner));
	}

	@Test
	public void progressHelpers() throws Exception {
		DialogProgress dlg = new DialogProgress(null, new ReturnRunableWithProgress() {
			@Override
			public String run_proc(IProgressMonitor monitor) {
				monitor.beginTask("task", 2);
				DialogProgress.print("half way");
				monitor.worked(2);
				return "step failed";
			}
		});
		// The message returned by run_proc can be read straight after construction.
		assertEquals("step failed", dlg.getRunnable().getErrorMessage());
		assertEquals(dlg, DialogProgress.getInstance());

		DaemonThread thread = new DaemonThread(null, new ReturnRunnable() {
			@Override
			public Object exectue() {
				return "bad input";
			}
		});
		thread.start();
		thread.join();
		assertTrue(thread.isDaemon());
		// A String returned by exectue is read back as the error message.
		assertEquals("bad input", thread.getErrorMessage());
		ReturnRunnable value = new ReturnRunnable() {
			@Override
			public Object exectue() {
				return 42;
			}
		};
		// run is called directly, so the work happens on this thread, and a non-string result is
		// stored as the object with no error.
		new DaemonThread("value", value).run();
		assertEquals(42, value.getObject());
		assertNull(value.getErrorMessage());

		RunProc proc = new RunProc() {
			@Override
			public String run(IProgressMonitor monitor) {
				return null;
			}

			@Override
			public int getTotalWork() {
				return 3;
			}
		};
		// The total is the sum over the array, 3 + 3 = 6.
		assertEquals(6, RunProc.calTotalWork(new RunProc[] { proc, proc }));
	}
}
