/*
 * Checks copying plugin bundle files to disk. exportSingleBundleFile copies one named file, makes
 * the copy executable and returns null when the file is absent. exportBundleFiles copies the files
 * of a bundle folder that match a pattern and returns their count.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Files shipped with the plugin (class path folder resource/, test copy under src/test/resources). */
public class PluginBundleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Display and the UiTest bundle are started once for the class, before any bundle lookup.
	 */
	@BeforeClass
	public static void start() {
		Plugin.getDisplay();
		Plugin.start("UiTest");
	}

	@Test
	public void exportSingleBundleFileGivesAnExecutableCopy() throws Exception {
		File out = Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", tmp.getRoot().getPath(), "libpty.so");
		assertEquals(new File(tmp.getRoot(), "libpty.so"), out);
		assertEquals("pty\n", Files.readString(out.toPath()));
		assertTrue(out.canExecute());
		// Repeated getBundle calls return the same object.
		assertSame(Plugin.getBundle(Def.PLUGIN_ID_SIDE), Plugin.getBundle(Def.PLUGIN_ID_SIDE));
		assertNull(Plugin.getSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", "none.so"));
		assertNull(Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", tmp.getRoot().getPath(), "none.so"));
	}

	/** Every file of a bundle folder, also one whose name starts with the folder's name; the pattern filters. */
	@Test
	public void exportBundleFilesCopiesTheFolder() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// "*" takes every file of libs, here two.
		assertEquals(2, Plugin.exportBundleFiles(Def.PLUGIN_ID_SIDE, "libs", out.getPath(), "*"));
		String[] names = out.list();
		Arrays.sort(names);
		assertEquals("[libpty.so, libspawner.so]", Arrays.toString(names));
		assertEquals("spawner\n", Files.readString(new File(out, "libspawner.so").toPath()));
		// ".*pty.*" selects only libpty.so, copied into a fresh folder.
		assertEquals(1, Plugin.exportBundleFiles(Def.PLUGIN_ID_SIDE, "libs", tmp.newFolder().getPath(), ".*pty.*"));
	}
}
