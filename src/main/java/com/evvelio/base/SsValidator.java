/*
 * JFace input validators: returning null accepts the text, and any other string, even an empty
 * one, rejects it.
 */
package com.evvelio.base;

import org.eclipse.jface.dialogs.IInputValidator;

public class SsValidator {
	public static EmptyValidator emptyValidator = new EmptyValidator();

	/**
	 * Empty text is rejected with "", which blocks input without a visible message; HexValidator
	 * does the same.
	 */
	public static class EmptyValidator implements IInputValidator {

		@Override
		public String isValid(String newText) {
			if (newText.isEmpty()) {
				return "";
			} else {
				return null;
			}

		}
	}

	public static class NumberValidator implements IInputValidator {
		private int min, max;

		public NumberValidator(int min, int max) {
			this.min = min;
			this.max = max;
		}

		/**
		 * The range is inclusive: with min 1 and max 10, "10" passes, "11" gets the range message
		 * and "1.5" fails to parse.
		 */
		@Override
		public String isValid(String newText) {
			if (newText.isEmpty()) {
				return Message.SsValidator_not_empty;
			}
			try {
				int i = Integer.parseInt(newText);
				if (i >= min && i <= max) {
					return null;
				} else {
					return Message.SsValidator_must_num + min + Message.SsValidator_to + max;
				}
			} catch (Exception e) {
				return Message.SsValidator_num_between;
			}

		}

	}

	/**
	 * digit is the maximum length, checked before the hex format.
	 */
	public static class HexValidator implements IInputValidator {
		private int digit;

		public HexValidator(int digit) {
			this.digit = digit;
		}

		@Override
		
			public String isValid(String newText) {
				if (newText.isEmpty()) {
					return "";
				}
				if (newText.length() > digit) {
					return Message.SsValidator_many_dig;
				}
				if (!Util.isHex(newText)) {
					return Message.SsValidator_hex_format;
				}
				return null;
			}
		}
	
	/**
	 * Lowercase letters are checked first, so "a," gets the uppercase message. The comma test sits
	 * inside the loop and so runs only on non-empty text, and spaces are checked last.
	 */
	public static class PortTypeValidator implements IInputValidator {

		@Override
		public String isValid(String newText) {
			for (char c : newText.toCharArray()) {
				if(Character.isLowerCase(c)) {
					return Message.SsValidator_upper_case;
				}
				if(newText.startsWith(",")||newText.endsWith(",")) {
					return Message.SsValidator_no_empty;
				}
			}
			if(newText.isEmpty()) {
				return Message.SsValidator_least_one_val;
			}
			if(newText.indexOf(" ")>=0) {
				return Message.SsValidator_space_not_allow;
			}
			
			return null;
		}
		
	}
}
