/*
 * Assembles the colon-separated pattern text that CommonTemplateEntry parses, from a type, title
 * and help set by chained calls that each return the builder; unset parts default to STRING and
 * empty text.
 */
package com.evvelio.base;

/**
 * Builds a CommonTemplateEntry from its parts instead of a pattern text "type:range:default:title:help".
 */
public class CommonTemplateEntryBuilder {

	public enum TYPE {
		BOOLEAN('b'), STRING('s');

		final char code;

		TYPE(char code) {
			this.code = code;
		}
	}

	private TYPE type = TYPE.STRING;
	private String title = "";
	private String help = "";

	public CommonTemplateEntryBuilder type(TYPE type) {
		this.type = type;
		return this;
	}

	public CommonTemplateEntryBuilder title(String title) {
		this.title = title;
		return this;
	}

	public CommonTemplateEntryBuilder help(String help) {
		this.help = help;
		return this;
	}

	public CommonTemplateEntry build() {
		// The range and default slots stay empty, so the text is code, two empty fields, title,
		// help: a BOOLEAN titled "On" with no help gives "b:::On:".
		return new CommonTemplateEntry(type.code + ":::" + title + ":" + help);
	}
}
