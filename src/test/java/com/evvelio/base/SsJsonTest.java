/*
 * Tests round trips between JSON text, the SsNode tree and JSON files through SsJson, plus the
 * field rules and typed generic decoding of the Gson-based JSON helper. Each test builds its input
 * inline or in a per-test temporary file, so the tests share no state and can run in any order.
 * The assertions fix details such as numbers read into nodes coming back as strings, and template
 * entries being written as typed values.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JSON text to SsNode and back (SsJson), and Gson (de)serialising (JSON). */
public class SsJsonTest {
	/**
	 * JUnit creates a fresh temporary directory for each test and deletes it afterwards; the
	 * file-writing test puts its output there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@SuppressWarnings("unchecked")
	public void jsonTextToNodeNestedObjectsAndArrays() {
		// Numbers in the JSON text are expected back as strings ("2", "3", "4"), and an array of
		// objects becomes a List of SsNode.
		SsNode node = (SsNode) SsJson.readJsonStringToNode("{\"a\":\"1\",\"n\":{\"b\":2},\"arr\":[{\"c\":3},{\"c\":4}]}");
		assertEquals("1", node.getData("a"));
		assertEquals("2", ((SsNode) node.getData("n")).getData("b")); // recursive: nested JSON becomes node data
		List<SsNode> arr = (List<SsNode>) node.getData("arr");
		assertEquals("4", arr.get(1).getData("c"));
		// With the second argument false, a nested object is kept as its compact JSON text instead
		// of becoming a child node.
		SsNode flat = (SsNode) SsJson.readJsonStringToNode("{\"n\":{\"b\":2}}", false);
		assertEquals("{\"b\":2}", flat.getData("n"));
		// Unparseable input: the one-argument form hands back the input text unchanged, while the
		// false form returns a message starting with "JSON error".
		assertEquals("{bad", SsJson.readJsonStringToNode("{bad"));
		assertTrue(((String) SsJson.readJsonStringToNode("{bad", false)).startsWith("JSON error"));
	}

	@Test
	public void nodeToJsonWithTypedTemplateValuesAndChildArrays() throws Exception {
		SsNode node = new SsNode(null, "w");
		node.setData("k", "v");
		// Template entries are expected to be written as typed JSON values: the assertions below
		// read back the integer 5 and the boolean true, not strings.
		node.setData("num", new CommonTemplateEntry("d32::5:Num"));
		node.setData("flag", new CommonTemplateEntry("b:false,true:1:Flag"));
		// Two children with the same name "item" are expected to be written as one JSON array
		// under that key, in creation order.
		new SsNode(node, "item").setData("i", "1");
		new SsNode(node, "item").setData("i", "2");
		String file = new File(tmp.getRoot(), "w.json").getPath();
		JSONObject written = SsJson.writeJsonFromNode(file, node);
		JSONObject back = new JSONObject(UtilFile.fileReadToString(file));
		// The returned object must equal what was read from disk, so the file holds exactly that
		// object.
		assertEquals(written.toString(), back.toString());
		assertEquals(5, back.get("num"));
		assertEquals(true, back.get("flag"));
		assertEquals("2", back.getJSONArray("item").getJSONObject(1).get("i"));
		assertEquals("v", ((SsNode) SsJson.readJsonToNode(file)).getData("k"));
	}

	@Test
	public void orderFieldsSortKeysAndSwap() {
		// Each value has an "order" field; keys are expected to be listed by ascending order (y=1,
		// z=2, x=3), and getLastOrder to give the largest, 3.
		JSONObject obj = new JSONObject("{\"x\":{\"order\":3},\"y\":{\"order\":1},\"z\":{\"order\":2}}");
		assertEquals("[y, z, x]", SsJson.getJsonKeysOrder(obj).toString());
		assertEquals(3, SsJson.getLastOrder(obj));
		// After swapping x and y, the expected order [x, z, y] shows that the two keys exchange
		// their positions.
		SsJson.swapJson(obj, "x", "y");
		assertEquals("[x, z, y]", SsJson.getJsonKeysOrder(obj).toString());
		assertTrue(SsJson.isKeyExisted(obj, "z"));
		// A missing key yields null rather than an exception.
		assertNull(SsJson.getJsonStr(obj, "none"));
	}

	@Test
	public void gsonSkipsPrivateProtectedTransientAndStaticFields() {
		CommonTemplateEntry.FeatureArrayJson f = JSON.deserialize("{\"fixed\":3,\"combo\":[\"a\"]}",
				CommonTemplateEntry.FeatureArrayJson.class);
		assertEquals(3, (int) f.fixed);
		assertEquals("a", f.combo[0]);
		// The serialised text must match the input exactly, including key order.
		assertEquals("{\"fixed\":3,\"combo\":[\"a\"]}", JSON.serialize(f));
		SsNode node = new SsNode(null, "n");
		node.setData("k", "v"); // mapData is private, the name protected, the parent transient
		// Only these fields may appear, in this order; any field added to SsNode that Gson would
		// serialise breaks this assertion.
		assertEquals("{\"skipOnSave\":false,\"attributeToken\":{},\"isFromTemplate\":false,\"dataset\":{},"
				+ "\"nodeNameAttribute\":{},\"volatileDataset\":{}}", JSON.serialize(node));
	}

	@Test
	public void typedDeserializerUsesTheGivenGenericType() {
		JSON.ITypedSerializer<Map<String, List<Integer>>> typed = JSON.getTypedDeserializer();
		// Builds the type HashMap<String, ArrayList<Integer>>, so the numbers decode as Integer
		// instead of Gson's default Double.
		typed.setGenericType(HashMap.class, String.class, JSON.getCompoundGenericType(ArrayList.class, Integer.class));
		Map<String, List<Integer>> map = typed.deserialize(new StringReader("{\"a\":[1,2]}"));
		assertEquals(Integer.valueOf(2), map.get("a").get(1));
		StringBuilder out = new StringBuilder();
		typed.serialize(map, out);
		// Round trip: the serialised text, read back with the same type, must equal the original
		// map.
		assertEquals(map, typed.deserialize(out.toString()));
		assertFalse(out.toString().isEmpty());
	}
}
