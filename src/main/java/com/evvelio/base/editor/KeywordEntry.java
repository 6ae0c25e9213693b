package com.evvelio.base.editor;

/**
 * Stored the information for a key/value pair of keyword.
 */
public class KeywordEntry {

	/********************************************************************************/
	// Field
	/********************************************************************************/
	/** The key */
	public String key;

	/** The replacement text, or here called the 'value' */
	public String replacementText;

	/**
	 * Boolean indicating if can or shall not change the 'value' in the keyword
	 * editor
	 */
	public boolean readOnly;

	/********************************************************************************/
	// Constructor
	/********************************************************************************/

	/**
	 * Instantiates a new keyword entry.
	 *
	 * @param key             the key
	 * @param replacementText the replacement text
	 * @param readOnly        the read only
	 */
	public KeywordEntry(String key, String replacementText, boolean readOnly) {
		super();
		// All three values are stored as given, with no null checks. The fields are public, so
		// callers may change them later.
		this.key = key;
		this.replacementText = replacementText;
		this.readOnly = readOnly;
	}

}
