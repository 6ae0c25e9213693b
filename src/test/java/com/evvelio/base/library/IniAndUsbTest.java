/*
 * Writes INI files into a temporary folder and reads them with SsIni and SuperIni, each returning
 * an SsNode tree. The tests check a round trip, the comments ini4j keeps, and the error string
 * returned for a bad file. They also check that the USB inventory returns a non-null string.
 */
package com.evvelio.base.library;

import static org.junit.Assert.*;

import com.evvelio.base.SsNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniAndUsbTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the lines to a file under the temporary root and returns its path for the INI
	 * readers.
	 */
	String write(String name, String... lines) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getPath();
	}

	/** A simple INI opened to an SsNode and saved back. */
	@Test
	public void ssIniRoundTrip() throws Exception {
		// "top" comes before any section, so it becomes data on the root. Each section becomes a
		// child in file order, General first and then Net.
		String path = write("pref.ini", "; settings", "top = 1", "[General]", "lang = English", "base = 1fh",
				"name = \"my board\"", "", "[Net]", "host=127.0.0.1");
		SsNode node = (SsNode) SsIni.open(path);
		assertEquals("1", node.getDataStringAuto("top"));
		SsNode general = node.getChildrenList().get(0);
		assertEquals("General", general.getName());
		// The surrounding quotes are removed from the value.
		assertEquals("my board", general.getDataStringAuto("name"));
		assertEquals("127.0.0.1", node.getChildrenList().get(1).getDataStringAuto("host"));

		String saved = new File(tmp.getRoot(), "saved.ini").getPath();
		// A null return from save means success.
		assertNull(SsIni.save(node, saved, "make all", false));
		SsNode back = (SsNode) SsIni.open(saved);
		general = back.getChildrenList().get(0);
		assertEquals("English", general.getDataStringAuto("lang"));
		// The value "1fh" is written back as "0x1F".
		assertEquals("0x1F", general.getDataStringAuto("base"));
		assertEquals("1", back.getDataStringAuto("top"));
		// For an unclosed section header, open returns a String instead of a node.
		assertTrue(SsIni.open(write("bad.ini", "[General", "a=1")) instanceof String);
	}

	/** An INI saved through ini4j keeps its comments and the trailing comments of changed values. */
	@Test
	public void superIniKeepsComments() throws Exception {
		String path = write("board.ini", "; board settings", "", "[Main]", "; the clock", "clock = 100 ; MHz", "mode = fast",
				"url = http://127.0.0.1:8080/a");
		SsNode node = (SsNode) SuperIni.open(path);
		SsNode main = node.getChildrenList().get(0);
		assertEquals("100", main.getDataStringAuto("clock"));
		// Only "clock" changes; the other lines have to survive the save as they were.
		main.setData("clock", "200");
		assertNull(SuperIni.save(node, path, null));
		List<String> lines = Files.readAllLines(new File(path).toPath());
		// The trailing comment of the changed value is kept, and the key appears only once
		// afterwards.
		assertTrue(lines.toString(), lines.contains("clock = 200 ; MHz"));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.endsWith("board settings")));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.endsWith("the clock")));
		assertTrue(lines.contains("mode = fast") && lines.contains("url = http://127.0.0.1:8080/a"));
		assertEquals(1, lines.stream().filter(l -> l.startsWith("clock")).count());
		// the hidden command goes into the header comment, so the file opens again
		assertNull(SuperIni.save(node, path, "make all"));
		assertTrue(Files.readAllLines(new File(path).toPath()).contains("; make all"));
		assertEquals("200", ((SsNode) SuperIni.open(path)).getChildrenList().get(0).getDataStringAuto("clock"));
	}

	/** USB inventory through usb4java; with no USB device the answer is empty, not an exception. */
	@Test
	public void usbInventory() {
		// The answer may be empty when no device is present, but it must never be null.
		String usb = Usb.getUsb();
		assertNotNull(usb);
		assertTrue(usb.isEmpty() || usb.contains("Device Descriptor"));
	}
}
