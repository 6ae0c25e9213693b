/*
 * Converts between JSON text and SsNode trees and wraps common org.json calls. Reading parses a
 * JSON object into a "DUMMY" root node, storing arrays as lists of child nodes and other values as
 * text data entries. It can optionally reparse string values that are themselves JSON objects into
 * nested nodes. Writing walks a node's data entries, converts CommonTemplateEntry values by their
 * type code, then appends each child node under its name. Most remaining helpers catch
 * JSONException, report it through Ui and fall back to null, 0, false or an empty list, and
 * several rely on entries holding an integer "order" field for sequencing.
 */
package com.evvelio.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsJson  {
	/**
	 * Prefix for messages about unreadable files; the path is appended after it.
	 */
	private static final String CANT_FIND_FILE = Message.SsJson_not_find_file;
	
	/**
	 * Unlike the two-argument overload, this one parses recursively and gives back the original
	 * text rather than an error message on failure.
	 */
	public static Object readJsonStringToNode(String jsonStr) {
		return readJsonStringToNode(jsonStr, true, true);
	}
	
	/**
	 * @param recursive If it's true, processing JSON object data recursively.
	 * @return A SsNode object, or an error message String if parsing fails.
	 */
	public static Object readJsonStringToNode(String jsonStr, boolean recursive) {
		return readJsonStringToNode(jsonStr, recursive, false);
	}
	
	/**
	 * @param recursive If it's true, processing JSON object data recursively.
	 * @param returnStringIfFail If it's true, return the original String if fail to parse.
	 * @return A SsNode object, or a String (the original text or an error message) if parsing fails.
	 */
	public static Object readJsonStringToNode(String jsonStr, boolean recursive, boolean returnStringIfFail) {
		JSONObject topJson;
		try {
			// Only a JSON object is accepted at the top level; input such as a bare array or
			// number fails here.
			topJson = new JSONObject(jsonStr);
		} catch (JSONException e) {
			if (returnStringIfFail == false) {
				String err = "JSON error: " + e.getMessage();
				return err;
			} else {
				return jsonStr;
			}
		}
		
		// Parsed values are stored as data on this unnamed root, which is what the caller
		// receives.
		SsNode result = new SsNode(null, "DUMMY");
		try {
			// A failure while walking the object, such as an array element that is not an object,
			// makes the whole parse fail with no partial result.
			subReadJson(result, topJson, recursive);
		} catch (JSONException e) {
			if (returnStringIfFail == false) {
				return Message.SsJson_fail_parse;
			} else {
				return jsonStr;
			}
		}
		return result;
	}
	
	/**
	 * Reads a JSON file and parses it without recursion into nested JSON strings.
	 */
	public static Object readJsonToNode(String jsonPath) {
		// A null read result is treated as an I/O failure; string values stay as plain text
		// because recursion is off.
		String jsonStr = UtilFile.fileReadToString(jsonPath);
		if (jsonStr == null) return Message.SsJson_io_err;
		return readJsonStringToNode(jsonStr, false);
	}
	
	private static void subReadJson(SsNode thisNode, JSONObject jsonObject, boolean recursive) throws JSONException {
	    String[] jsonNames = JSONObject.getNames(jsonObject);
	    // An empty object has no names.
	    if (jsonNames == null) return;
	    for (String jsonName : jsonNames) {
	        Object object = jsonObject.get(jsonName);
	        // Every array element must be a JSON object, since getJSONObject throws otherwise.
	        // {"rows":[{"a":1},{"a":2}]} stores under "rows" a list of two detached nodes named
	        // "rows", each holding data "a" = "1" or "2".
	        if (object instanceof JSONArray) {
	                JSONArray jsonArray = (JSONArray) object;
	                ArrayList<SsNode> arrayData = new ArrayList<SsNode>();
	                for (int i = 0; i < jsonArray.length(); i++) {
	                        JSONObject childObject = jsonArray.getJSONObject(i);
	                        SsNode childNode = new SsNode(null, jsonName);
	                        subReadJson(childNode, childObject, recursive);
	                        arrayData.add(childNode);
	                }
	                thisNode.setData(jsonName, arrayData);
	        } else {
	                // Numbers, booleans and nested objects are all turned into text here: 1
	                // becomes "1", and a nested object becomes its JSON text.
	                String value = String.valueOf(object);
	                if (recursive) {
	                	// Non-JSON text comes back unchanged because returnStringIfFail is true. A
	                	// nested object comes back as a node renamed "SsNode#" plus the key and is
	                	// stored as a data value, not as a child; {"cfg":{"x":1}} stores a node
	                	// "SsNode#cfg" holding "x" = "1".
	                	Object nextValue = readJsonStringToNode(value, recursive, true);
	                	if (nextValue != null) {
	                		if (nextValue instanceof SsNode) {
	                			((SsNode)nextValue).setName("SsNode#" + jsonName);
	                		}
	                		thisNode.setData(jsonName, nextValue);
	                	} else {
	                		thisNode.setData(jsonName, value);
	                	}
	                } else {
	                	thisNode.setData(jsonName, value);
	                }
	        }
	    }
	}
	
	/**
	 * Function: Output JSON file to a location, the JSON content is from a node.
	 * @param jsonPath: Output a JSON file's location to write a JSON data.
	 * @param jsonNode: It's a node to store a JSON's data. A CommonTemplateEntry contributes its typed value, any other data is written as it is.
	 * @return If it returns a JSONObject, it means successful, otherwise, fail.
	 */
	public static JSONObject writeJsonFromNode(String jsonPath, SsNode jsonNode) {
		// The text is written only when conversion succeeds; the filled object is returned so the
		// caller also has the structured data.
		JSONObject jsonObject = new JSONObject();
		String stringValue = jsonNodeToString(jsonNode, jsonObject);
		if (stringValue == null) return null;
		UtilFile.fileWriteFromString(jsonPath, stringValue);
		return jsonObject;
	}
	
	public static String jsonNodeToString(SsNode jsonNode) {
		return jsonNodeToString(jsonNode, null);
	}
	
	/**
	 * @param jsonObject An object to store the JSON's data; a null creates a new one, a non-null object is filled further.
	 * @return The JSON text if successful, otherwise null.
	 */
	public static String jsonNodeToString(SsNode jsonNode, JSONObject jsonObject) {
		// toString(4) pretty-prints with four-space indentation; any JSONException during the walk
		// turns the whole result into null.
		if (jsonObject == null) jsonObject = new JSONObject();
		try {
			subWriteJson(jsonObject, jsonNode);
			return jsonObject.toString(4);
		} catch (JSONException e) {
			return null;
		}
	}
	
	private static void subWriteJson(JSONObject thisObject, SsNode thisNode) throws JSONException {
		for (Map.Entry<String, Object> entry : thisNode.getInternalDataMap().getSequentialEntrySet()) {
			// Convert CommonTemplateEntry to JSON's data.
			String key = entry.getKey();
			Object val = entry.getValue();
			String stringValue = "";
			Object objectValue = null;
			// Type 'b' uses Boolean.valueOf, so any text other than "true" (case ignored) gives
			// false. Type 'd' needs decimal integer text for Integer.valueOf. Any other code shows
			// debug info and leaves the value null, which drops the key from the output.
			if (val instanceof CommonTemplateEntry) {
				CommonTemplateEntry template = (CommonTemplateEntry) entry.getValue();
				stringValue = template.getValue();
				// Depend on CommonTemplateEntry's data type.
				switch (template.getType()) {
				case 'b':
					objectValue = Boolean.valueOf(stringValue);
					break;
				case 'd':
					objectValue = Integer.valueOf(stringValue);
					break;
				case 's':
					objectValue = stringValue;
					break;
				default:
					Debug.showDebugInfo(Message.SsJson_un_data_type, true);
					break;
				}
			} else {
				// Other values are put as they are; a null value is skipped by the check below.
				objectValue = val;
			}
			if (objectValue != null) {
				thisObject.put(key, objectValue);
			}
		}
		// Prepare next object node as a child.
		for (SsNode childNode : thisNode.getChildrenList()) {
			// append always produces an array under the child's name, so one child "item" yields
			// "item":[{...}] and two yield "item":[{...},{...}]. A data key of the same name with
			// a non-array value would make append throw.
			JSONObject childObject = new JSONObject();
			subWriteJson(childObject, childNode);
			thisObject.append(childNode.getName(), childObject);
		}
	}
	
	/**
	 * Reports a failed conversion to the user and returns false; nothing is written in that case.
	 */
	public static boolean writeJson(String jsonPath, JSONObject object) {
		try {
			UtilFile.fileWriteFromString(jsonPath, object.toString(4));
			return true;
		} catch (JSONException e) {
			Ui.showMessage(Message.SsJson_not_write + jsonPath + Message.SsJson_due_to + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Reports both a missing file and a parse error and returns null in either case.
	 */
	public static JSONObject readJson(String path) {
		String jsonStr = UtilFile.fileReadToString(path);
		if (jsonStr == null) {
			Ui.showMessage(CANT_FIND_FILE + path);
			return null;
		}
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			Ui.showMessage(Message.SsJson_not_open + path + Message.SsJson_due_to + e.getMessage());
		}
		return obj;
	}
	
	/**
	 * Scans the file line by line instead of parsing JSON. A line whose first colon is past
	 * position 0 yields a key from the text before the colon and a value from the text after it,
	 * both cut out by getTextInBetween with a double-quote delimiter. Lines without a colon, such
	 * as lone braces, are skipped. put replaces an existing key, so a repeated key keeps the last
	 * line's value where JSONObject parsing would fail.
	 */
	public static JSONObject readJsonSkipKeyDuplication(String path) {
		if ( !UtilFile.fileExist(path) ) {
			Ui.showMessage(CANT_FIND_FILE + path);
			return null;
		}
		JSONObject obj = new JSONObject();
		
		for ( String line : UtilFile.fileReadToList(path, "UTF-8") ) {
			int loc = line.indexOf(":");
			
			if ( loc > 0) {
				String key = Util.getTextInBetween(line.substring(0, loc), "\"");
				String val = Util.getTextInBetween(line.substring(loc),    "\"");
				
				try {
					obj.put(key, val);
				} catch (JSONException e) {
					Ui.showException(e);
				}
			}
		}
		
		return obj;
	}
	
	/**
	 * These accessors report a missing or mistyped key and return null instead of throwing.
	 */
	public static JSONObject getJsonObj(JSONObject obj, String key) {
		try {
			return obj.getJSONObject(key);
		} catch (JSONException e) {
			Ui.showException(e);
		}
		return null;
	}
	
	public static JSONArray getJsonArray(JSONObject obj, String key) {
		try {
			return obj.getJSONArray(key);
		} catch (JSONException e) {
			Ui.showException(e);
		}
		return null;
	}
	
	public static JSONObject getJsonArrObj(JSONArray obj, int idx) {
		try {
			return obj.getJSONObject(idx);
		} catch (JSONException e) {
			Ui.showException(e);
		}
		return null;
	}
	
	public static void addJsonObj(JSONObject obj, String key, JSONObject obj2) {
		try {
			obj.put(key, obj2);
		} catch (JSONException e) {
			Ui.showException(e);
		}
	}
	
	public static void addJsonObj(JSONObject obj, String key, JSONArray obj2) {
		try {
			obj.put(key, obj2);
		} catch (JSONException e) {
			Ui.showException(e);
		}
	}
	
	public static void setJsonVal(JSONObject obj, String key, int val) {
		try {
			obj.put(key, val);
		} catch (JSONException e) {
			Ui.showException(e);
		}
	}
	
	public static void setJsonVal(JSONObject obj, String key, String val) {
		try {
			obj.put(key, val);
		} catch (JSONException e) {
			Ui.showException(e);
		}
	}
	
	public static void setJsonVal(JSONObject obj, String key, boolean val) {
		try {
			obj.put(key, val);
		} catch (JSONException e) {
			Ui.showException(e);
		}
	}
	
	public static void setJsonVal(JSONObject obj, String key, JSONObject val) {
		try {
			obj.put(key, val);
		} catch (JSONException e) {
			Ui.showException(e);
		}
	}
	
	/**
	 * Returns the largest "order" among the entries, each of which must be an object. For orders
	 * 3, 7 and 5 it returns 7; an empty object, or orders that are all 0 or below, give 0.
	 */
	public static int getLastOrder(JSONObject obj) {
		int val = 0;
		
		Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			String      key  = it.next();
			JSONObject  item = getJsonObj(obj, key);
			int         order =  getJsonInt(item, "order");
			
			if (order > val) {
				val = order;
			}
		}
		
		return val;
	}
	
	/**
	 * Checks key membership with a linear scan over keys().
	 */
	public static boolean isKeyExisted(JSONObject obj, String key) {
		Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			String skey = it.next();
			
			if ( skey.equals(key) ) return true;
		}
		return false;
	}
	
	public static ArrayList<String> getJsonKeys(JSONObject obj) {
		ArrayList<String> arr = new ArrayList<String>();
		
		Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			String skey = it.next();
			arr.add(skey);
		}
		
		return arr;
	}
	
	/**
	 * Sorts the keys by ascending "order". Equal orders are never swapped, so such keys keep their
	 * keys() order.
	 */
	public static ArrayList<String> getJsonKeysOrder(JSONObject obj) {
		ArrayList<String> arr   = getJsonKeys(obj);
		int               count = arr.size();
		for (int i=0; i<count-1; i++) {
			JSONObject obj1   = getJsonObj(obj, arr.get(i));
			int        order1 = getJsonInt(obj1, "order");
			
			for (int j=i+1; j<count; j++) {
				JSONObject obj2   = getJsonObj(obj, arr.get(j));
				int        order2 = getJsonInt(obj2, "order");
				
				// When a later key has a smaller order it moves to position i and the scan
				// restarts there. For orders [3,1,2]: the swap at i=0 gives [1,3,2], then the swap
				// at i=1 gives [1,2,3], and re-checks find nothing more.
				if (order1 > order2) {
					String tmp = arr.get(j);
					arr.set(j, arr.get(i));
					arr.set(i, tmp);
					
					// Re-check the same position with the smaller order.
					i--;
					break;
				}
			}
		}
		
		return arr;
	}
	
	/**
	 * Returns the first key in keys() order whose string value equals val; entries for which
	 * getJsonStr yields null never match, and no match gives null.
	 */
	public static String getJsonKeyByVal(JSONObject obj, String val) {
		String ans = null;
		
		Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			String key  = it.next();
			String nval = getJsonStr(obj, key); 
			
			if ( nval != null && nval.equals(val) ) {
				ans = key;
				break;
			}
		}
		
		return ans;
	}
	
	/**
	 * A missing key or non-array value is reported and gives an empty list, never null.
	 */
	public static ArrayList<Object> getJsonArr(JSONObject obj, String key) {
		ArrayList<Object> ans = new ArrayList<Object>();
		
		try {
			JSONArray arr = obj.getJSONArray(key);
			for (int i=0; i<arr.length(); i++) {
				ans.add(arr.get(i));
			}
			return ans;
		} catch (JSONException e) {
			Ui.showException(e);
		}
		
		return ans;
	}
	
	/**
	 * Exchanges the two entries' "order" values, not their keys. With a:1 and b:4 the result is
	 * a:4 and b:1, so getJsonKeysOrder then lists b before a.
	 */
	public static void swapJson(JSONObject obj, String key, String key2) {
		JSONObject obj1  = getJsonObj(obj, key);
		JSONObject obj2  = getJsonObj(obj, key2);
		int        od1   = getJsonInt(obj1, "order");
		int        od2   = getJsonInt(obj2, "order");
		
		setJsonVal(obj1, "order", od2);
		setJsonVal(obj2, "order", od1);
	}
	
	/**
	 * Returns null without reporting anything, unlike the int and boolean getters.
	 */
	public static String getJsonStr(JSONObject obj, String key) {
		String tmp;
		try {
			tmp = obj.getString(key);
		} catch (JSONException e) {
			tmp = null;
		}
		return tmp;
	}
	
	/**
	 * Falls back to 0 after reporting, which callers cannot tell apart from a stored 0.
	 */
	public static int getJsonInt(JSONObject obj, String key) {
		try {
			return obj.getInt(key);
		} catch (JSONException e) {
			Ui.showException(e);
		}
		return 0;
	}
	
	/**
	 * Falls back to false after reporting the failure.
	 */
	public static boolean getJsonBool(JSONObject obj, String key) {
		try {
			return obj.getBoolean(key);
		} catch (JSONException e) {
			Ui.showException(e);
		}
		return false;
	}

	
}
