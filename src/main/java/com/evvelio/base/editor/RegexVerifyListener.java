package com.evvelio.base.editor;

import com.evvelio.base.Debug;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * The class provide the special character check support, and can filter unexpected character input.
 * To facilitate use, could define a default value and length.
 */
public class RegexVerifyListener implements VerifyListener {
	private String regex; //Regular expression.
	private String def = ""; //Default value, default is EMPTY.
	private int maxLength = 0; //Maximum length of input, default is 0 and means not need check.

	/**
	 * Constructor.</br>
	 * Set the regular expression.
	 *
	 * @param regex
	 */
	public RegexVerifyListener(String regex) {
		this.regex = regex;
	}

	/**
	 * Constructor.</br>
	 * Set the regular expression and maximum length of input.
	 *
	 * @param regex
	 * @param maxLength
	 */
	public RegexVerifyListener(String regex, int maxLength) {
		this(regex);
		this.maxLength = maxLength;
	}

	/**
	 * Setter and getter of maximum length of input.
	 *
	 * @param maxLength
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Setter and getter of defaut value.
	 *
	 * @param def
	 */
	public void setDefault(String def) {
		this.def = def;
	}

	public String getDefault() {
		return def;
	}

	@Override
	public void verifyText(VerifyEvent e) {
		// Without a pattern the event is left untouched, so every input passes.
		if (regex == null || regex.isEmpty()) {
			Debug.showDebugInfo("Unable to find the regular expression string!");
			return;
		}
		char myChar = e.character;
		boolean isMatch = e.text.matches(regex);
		// Backspace (char 8) and '-' always go on to the length check, even when the text does not
		// match.
		if (!isMatch && myChar != 8 && myChar != '-') { //Do not need do some check.
			// Only a single non-matching character is refused. Deletions with empty text and
			// multi-character pastes keep their current doit value.
			if (!e.text.isEmpty() && e.text.length() == 1) {
				e.doit = false; //Not allow to do some input.
			}
		} else { //Need do some check!
			e.doit = true; //Allow some input.
			// This tests the insert position, not the resulting length. With maxLength 4, input
			// starting at offset 4 or later is refused.
			if (getMaxLength() != 0 && e.start + 1 > getMaxLength()) { //Need check the maximum length of input.
				e.doit = false;
			}
		}
	}
}
