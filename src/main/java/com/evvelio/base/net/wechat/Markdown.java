/*
 * Builds WeChat-style markdown fragments as plain strings: headings, bold text, links, quotes and
 * font-color tags. genHelpDeskString combines the quote and font helpers into one line per map
 * entry.
 */
package com.evvelio.base.net.wechat;

import com.evvelio.base.Def;

import java.util.Map;

public class Markdown {

	/**
	 * Color names to pass as the color argument of genFontString.
	 */
	public static final String FONT_COLOR_INFO = "info";
	public static final String FONT_COLOR_COMMENT = "comment";
	public static final String FONT_COLOR_WARNING = "warning";

	/**
	 * Entries come out in the map's iteration order. For the title "Status", value "up" and color
	 * "info", the line is >Status <font color="info">up</font> followed by the OS line feed.
	 */
	public static String genHelpDeskString(Map<String, String> content, Map<String, String> color) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : content.entrySet()) {
			String title = entry.getKey();
			// If title length > 21 then add new line to make text
			// in markdown look better.
			String isAddNewLine = (title.length() > 21) ? Def.OS_LINEFEED : "";
			String color_value = genFontString(color.get(title), entry.getValue());

			String text = String.format("%s %s", genGuote(title) + isAddNewLine, color_value);
			sb.append(text + Def.OS_LINEFEED);
		}
		return sb.toString();
	}

	public static String genTitle(int level, String text) {
		// Level 3 with "Done" gives "### Done", and level 0 gives " Done".
		return ("#".repeat(level) + " " + text);
	}

	public static String genTitle(String text) {
		return genTitle(1, text);
	}

	public static String genBoldString(String text) {
		return String.format("**%s**", text);
	}

	public static String genLink(String desc, String url) {
		return String.format("[%s](%s)", desc, url);
	}

	public static String genGuote(String text) {
		return String.format(">%s", text);
	}

	public static String genFontString(String color, String text) {
		return String.format("<font color=\"%s\">%s</font>", color, text);
	}

}
