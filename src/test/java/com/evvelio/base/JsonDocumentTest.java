/*
 * Tests JSON documents made by JSON.newJsonDocument under both creators: reading typed values,
 * editing, saving to a file, getting the updated text and resetting, plus two source map builders
 * agreeing on positions. JSON.jsonCreator is static and shared, so tests that set it rely on the
 * @After method putting it back to null, after which the first test expects JsonV2Creator.
 */
package com.evvelio.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;
import com.evvelio.base.json.v1.JsonV1Creator;
import com.evvelio.base.json.v2.JsonV2Creator;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import static org.junit.Assert.assertNull;
import com.evvelio.base.json.IJsonCreator;

/** Editable JSON documents (v2 wired in JSON, v1 alternative) and the JSON source map. */
public class JsonDocumentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The sample has a nested object and array for path lookups, a fraction, a number above
	 * Integer.MAX_VALUE (2147483647) so getLong is needed, and an explicit null.
	 */
	static final String TEXT = "{\n  \"a\": 1,\n  \"b\": {\"c\": [1, {\"d\": \"x\"}]},\n  \"f\": 1.5,\n  \"l\": 12345678901,\n"
			+ "  \"n\": null\n}";

	@After
	public void wiredCreator() {
		// Clears the static creator so the next test starts with the default again.
		JSON.jsonCreator = null;
	}

	@Test
	public void v2DocumentIsReadChangedAndRebuilt() throws Exception {
		File file = tmp.newFile("a.json");
		IJsonDocument doc = JSON.newJsonDocument(file.getPath(), TEXT);
		assertTrue(JSON.getJsonCreator() instanceof JsonV2Creator);
		IJsonObject root = doc.getRootObject();
		// Paths are slash separated and array indexes count from 0: /b/c/1 is the object {"d":
		// "x"}.
		assertEquals("x", doc.findObjectWithPath("/b/c/1/d"));
		assertEquals("/b/c", root.getJsonObject("b").getJsonArray("c").getPath());
		assertEquals(1.5, root.getDouble("f"), 0);
		assertEquals(1.5f, root.getFloat("f"), 0);
		assertEquals(12345678901L, root.getLong("l"));
		assertEquals(1, root.getInt("a"));
		assertTrue(root.isNull("n"));
		root.modify("a", 5);
		root.append("q", "say \"hi\"\\");
		root.remove("f");
		root.getJsonObject("b").getJsonArray("c").remove(0);
		doc.save();
		JSONObject saved = new JSONObject(UtilFile.fileReadToString(file.getPath()));
		// similar() compares content regardless of key order; the expected text has a changed to
		// 5, f removed, the first c element gone and q appended with its quotes and backslash
		// escaped.
		assertTrue(saved.toString(), saved.similar(new JSONObject(
				"{\"a\":5,\"b\":{\"c\":[{\"d\":\"x\"}]},\"l\":12345678901,\"n\":null,\"q\":\"say \\\"hi\\\"\\\\\"}")));
		IJsonDocument reread = JSON.newJsonDocument(file.getPath());
		// Reading the saved file back gives the raw string again, so the escaping round-trips.
		assertEquals("say \"hi\"\\", reread.getRootObject().getString("q"));
		IJsonDocument list = JSON.newJsonDocument("l.json", "[{\"a\":1}, {\"b\":2}]");
		list.getRootObject().modify("a", 7);
		// With an array at the top, the root object is the first element, as the expected {"a":7}
		// shows; whitespace is stripped because only content is checked.
		assertEquals("[{\"a\":7},{\"b\":2}]", list.getUpdateText().replaceAll("\\s", ""));
	}

	@Test
	public void v2DocumentOpenedByBareNameSaves() {
		File file = new File("bare-name-doc.json"); // in the working folder (user.dir)
		try {
			JSON.newJsonDocument(file.getName(), "{\"a\": 1}").save();
			assertTrue(file.exists());
		} finally {
			file.delete();
		}
	}

	@Test
	public void v1DocumentPatchesOnlyTheEditedPlaces() {
		JSON.jsonCreator = new JsonV1Creator();
		IJsonDocument doc = JSON.newJsonDocument("a.json", TEXT);
		IJsonObject root = doc.getRootObject();
		// v1 keeps keys in source order.
		assertEquals(Arrays.asList("a", "b", "f", "l", "n"), Arrays.asList(root.getKeys()));
		root.append("z", "new"); // on the root object too
		((IJsonObject) doc.findObjectWithPath("/b/c/1")).modify("d", "y");
		IJsonArray c = root.getJsonObject("b").getJsonArray("c");
		c.remove(0);
		assertEquals(1, c.size());
		assertEquals(1, c.getObjects().length);
		root.remove("n");
		String text = doc.getUpdateText();
		// v1 patches the text in place: untouched lines keep their spacing, and the removed first
		// array element leaves a space after the bracket.
		assertTrue(text, text.startsWith("{\n  \"a\": 1,\n  \"b\": {\"c\": [ {\"d\":"));
		assertTrue(text, text.contains("  \"f\": 1.5,\n  \"l\": 12345678901"));
		assertTrue(new JSONObject(text).similar(new JSONObject(
				"{\"a\":1,\"b\":{\"c\":[{\"d\":\"y\"}]},\"f\":1.5,\"l\":12345678901,\"z\":\"new\"}")));
		doc.reset();
		// reset drops every edit, and the update text is the original plus a closing newline.
		assertEquals(TEXT + "\n", doc.getUpdateText());
		IJsonDocument list = JSON.newJsonDocument("l.json", "[{\"a\":1}, {\"b\":2}]");
		list.getRootObject().modify("a", 7);
		assertEquals("[{\"a\":7},{\"b\":2}]", list.getUpdateText().replaceAll("\\s", ""));
	}

	@Test
	public void sourceMapThroughNodeMatchesTheJavaOne() {
		Plugin.isFromJar.set(false); // surefire starts its JVM with -jar: take the bundle files from the class folder
		Plugin.getDisplay();
		Plugin.start("UiTest"); // the bundle the node script is copied from
		String json = "{\"a\": 1,\n \"b\": [true, {\"c\": \"x\"}]}";
		JsonSourceMap node = new JsonSourceMap();
		node.parseJsonString(json);
		JsonSourceMapJava java = new JsonSourceMapJava();
		java.parseJsonString(json);
		for (String ptr : new String[] { "", "/a", "/b/0", "/b/1/c" }) {
			// Each pointer is compared on value start, line, column, value end, key start and key
			// end column; -1 stands for no key, as for the root and array elements.
			JsonSourceMap.SourcePos n = node.getSourceMapByPath(ptr), j = java.getSourceMapByPath(ptr);
			int[] byNode = { n.value.pos, n.value.line, n.value.column, n.valueEnd.pos, n.key == null ? -1 : n.key.pos,
					n.keyEnd == null ? -1 : n.keyEnd.column };
			int[] byJava = { j.value.pos, j.value.line, j.value.column, j.valueEnd.pos, j.key == null ? -1 : j.key.pos,
					j.keyEnd == null ? -1 : j.keyEnd.column };
			assertArrayEquals(ptr, byNode, byJava);
		}
		assertEquals(json.indexOf("\"x\""), java.getSourceMapByPath("/b/1/c").value.pos);
		// An unknown path still gives a SourcePos, with a null value.
		assertEquals(null, node.getSourceMapByPath("/none").value);
	}

	@Test
	public void missingOrBrokenFileDoesNotCrash() {
		String missing = new File(tmp.getRoot(), "none.json").getPath();
		for (IJsonCreator creator : new IJsonCreator[] { new JsonV2Creator(), new JsonV1Creator() }) {
			JSON.jsonCreator = creator;
			// For both creators a missing file yields an empty root object while unparsable text
			// yields a null root.
			assertEquals(0, JSON.newJsonDocument(missing).getRootObject().getKeys().length);
			assertNull(JSON.newJsonDocument("b.json", "{\"a\": }").getRootObject());
		}
	}

	@Test
	public void v1ArrayKeepsEqualNumbers() {
		JSON.jsonCreator = new JsonV1Creator();
		IJsonArray c = JSON.newJsonDocument("d.json", "{\"c\": [1, 1, 2]}").getRootObject().getJsonArray("c");
		// Equal values each keep their own slot, and put appends one more.
		assertEquals(3, c.size());
		c.put(2);
		assertEquals(4, c.size());
	}
}
