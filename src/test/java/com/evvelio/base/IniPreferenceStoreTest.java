/*
 * Checks IniPreferenceStore on an ini file. Typed values that are set and saved are read back by a
 * new store with the same name on the same file, and each name keeps its own section. Property
 * listeners get old and new values until they are removed. Missing or unparsable keys give 0 or
 * false, and a failed save throws an IOException naming the file.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The app preferences, an IniPreferenceStore over library/SsIni. */
public class IniPreferenceStoreTest {
	/**
	 * Each test gets its own folder, which is deleted afterwards, so ini files never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void valueSetAndSavedIsReadBackByANewStore() throws Exception {
		String file = new File(tmp.getRoot(), "A.ini").getPath();
		IniPreferenceStore store = new IniPreferenceStore("A", file);
		store.setValue("k", 3);
		store.setValue("Language", "English");
		store.setValue("b", true);
		store.setValue("d", 1.5);
		// 1L << 40 is past the int range, which checks that longs are stored without truncation.
		store.setValue("l", 1L << 40);
		// The default is set after the value, yet the stored 3 stays, and a new store on the file
		// still reports 7 as the default.
		store.setDefault("k", 7);
		store.save();

		IniPreferenceStore back = new IniPreferenceStore("A", file);
		assertEquals(3, back.getInt("k"));
		assertEquals("English", back.getString("Language"));
		assertTrue(back.getBoolean("b"));
		assertEquals(1.5, back.getDouble("d"), 0);
		assertEquals(1L << 40, back.getLong("l"));
		assertEquals(7, back.getDefaultInt("k"));
		assertTrue(back.contains("k"));
		assertFalse(new IniPreferenceStore("B", file).contains("k")); // values live in the app's own section
	}

	@Test
	public void listenersHearEveryChangeUntilRemoved() {
		IniPreferenceStore store = new IniPreferenceStore("A", new File(tmp.getRoot(), "A.ini").getPath());
		List<String> heard = new ArrayList<>();
		// Each event records the property with its old and new value; the first has a null old
		// value because k was absent.
		IPropertyChangeListener listener = e -> heard.add(e.getProperty() + ":" + e.getOldValue() + ">" + e.getNewValue());
		store.addPropertyChangeListener(listener);
		store.setValue("k", 1);
		store.setValue("k", 2);
		store.removePropertyChangeListener(listener);
		// This is set after removal, so 3 must not be heard.
		store.setValue("k", 3);
		assertEquals("[k:null>1, k:1>2]", heard.toString());
	}

	/** Missing or unreadable keys give the default-default 0 like every other typed getter; setToDefault puts the
	 * default back; a failed write is reported. */
	@Test
	public void missingKeysDefaultsAndFailedSave() throws Exception {
		// A plain file is created here so that an ini path below it can't be written.
		File notADir = tmp.newFile("file");
		IniPreferenceStore store = new IniPreferenceStore("A", new File(notADir, "A.ini").getPath());
		assertEquals(0, store.getInt("none"));
		assertEquals(0L, store.getLong("none"));
		assertEquals(0.0, store.getDouble("none"), 0);
		assertFalse(store.getBoolean("none"));
		store.setValue("n", "n/a");
		// "n/a" does not parse as an int, so getInt gives 0.
		assertEquals(0, store.getInt("n"));

		store.setDefault("k", 7);
		store.setValue("k", 3);
		store.setToDefault("k");
		assertEquals(7, store.getInt("k"));

		try {
			store.save();
			fail("saving into a path below a file must fail");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("A.ini"));
		}
	}
}
