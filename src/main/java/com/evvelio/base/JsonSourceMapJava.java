/*
 * Walks a JSON text with one character cursor, recursing into objects and arrays, and records a
 * SourcePos per JSON pointer in an SsNode keyed by pointer text. parseJsonString resets all state,
 * so a single instance can parse several texts in turn, though not from two threads at once.
 * Values are only scanned, not built or validated: bare tokens such as numbers or true run up to
 * the next delimiter.
 */
package com.evvelio.base;

import com.evvelio.base.JsonSourceMap.Location;
import com.evvelio.base.JsonSourceMap.SourcePos;

/**
 * Pure-Java twin of JsonSourceMap (no node script): maps each JSON pointer of a JSON text
 * ("" for the root, "/a", "/a/0/b") to the start and end {pos, line, column} (0-based) of its
 * key and value, ends being just after the last character.
 */
public class JsonSourceMapJava {

	/** Data key: JSON pointer, value: its SourcePos. */
	protected SsNode map;

	/**
	 * Cursor state shared by every parse step: pos indexes text, and line and column follow it
	 * through next().
	 */
	private String text;
	private int pos, line, column;

	public SsNode parseFile(String jsonFile) {
		return parseJsonString(UtilFile.fileReadToString(jsonFile));
	}

	public SsNode parseJsonString(String json) {
		map = new SsNode(null, "");
		text = json;
		// Reset here so a second parse starts at 0,0 instead of where the last one stopped.
		pos = line = column = 0;
		try {
			skipBlanks();
			parseValue("", new SourcePos());
		} catch (RuntimeException e) {
			Tracer.D("[JsonSourceMapJava] not valid JSON at " + pos + ": " + e);
		}
		return map;
	}

	public SourcePos getSourceMapByPath(String path) {
		Object ret = map == null ? null : map.getData(path);
		// Unknown pointers give an empty SourcePos rather than null.
		return ret instanceof SourcePos ? (SourcePos) ret : new SourcePos();
	}

	private Location location() {
		Location ret = new Location();
		ret.pos = pos;
		ret.line = line;
		ret.column = column;
		return ret;
	}

	private char current() {
		return text.charAt(pos);
	}

	private void next() {
		// Only '\n' starts a new line, so in CRLF text the '\r' counts as one more column.
		if (text.charAt(pos++) == '\n') {
			line++;
			column = 0;
		} else {
			column++;
		}
	}

	private void skipBlanks() {
		while (pos < text.length() && Character.isWhitespace(current())) {
			next();
		}
	}

	/** Skips a ',' and the blanks around it. */
	private void skipComma() {
		skipBlanks();
		if (current() == ',') {
			next();
			skipBlanks();
		}
	}

	private void parseValue(String pointer, SourcePos sp) {
		// Stored before its locations are filled in; the map holds this same object, so the later
		// assignments to value and valueEnd show through it.
		map.setData(pointer, sp);
		sp.value = location();
		char c = current();
		if (c == '{') {
			next();
			skipBlanks();
			while (current() != '}') {
				SourcePos child = new SourcePos();
				child.key = location();
				String key = parseString();
				child.keyEnd = location();
				skipBlanks();
				next(); // ':'
				skipBlanks();
				// '~' is escaped before '/', as the JSON pointer form needs: key "a/b" gives
				// "/a~1b"; the other order would turn the new "~1" into "~01".
				parseValue(pointer + "/" + key.replace("~", "~0").replace("/", "~1"), child);
				skipComma();
			}
			next();
		} else if (c == '[') {
			next();
			skipBlanks();
			for (int i = 0; current() != ']'; i++) {
				parseValue(pointer + "/" + i, new SourcePos());
				skipComma();
			}
			next();
		} else if (c == '"') {
			parseString();
		} else {
			// A bare value ends at a comma, closing bracket, brace or blank, or at the end of the
			// text.
			while (pos < text.length() && ",]} \t\r\n".indexOf(current()) < 0) {
				next();
			}
		}
		sp.valueEnd = location();
	}

	private String parseString() {
		StringBuilder ret = new StringBuilder();
		next();
		while (current() != '"') {
			char c = current();
			if (c == '\\') {
				next();
				c = current();
				if (c == 'u') {
					// The cursor is on 'u' with the four hex digits after it; the loop moves onto
					// the last digit, and the append and next() below consume it.
					c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
					for (int i = 0; i < 4; i++) {
						next();
					}
				} else if ("bfnrt".indexOf(c) >= 0) {
					c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
			}
			ret.append(c);
			next();
		}
		next();
		return ret.toString();
	}
}
