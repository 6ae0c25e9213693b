/*
 * Parses a dotted version string into a fixed number of integer parts, compares versions part by
 * part and prints them back. The constructor leaves missing parts at 0. compare treats parts past
 * the end of a shorter array as 0. toString can strip trailing ".0" groups.
 */
package com.evvelio.base;

import com.evvelio.base.sharp.Delegates;

public class Version {
	private static final String DOT_ZERO = ".0";
	Integer[] digits;
	boolean trimZeroTail = true;

	public Version(String verString) {
		this(verString, 4, true);
	}

	public Version(String verString, int digit, boolean trimZeroTail) {
		// Every part starts at 0, so a null string gives an all-zero version.
		digits = new Integer[digit];
		this.trimZeroTail = trimZeroTail;
		for (int i = 0; i < digits.length; i++) {
			digits[i] = 0;
		}
		if (verString == null)
			return;

		// The trailing dot lets the last segment be found like the others; each pass consumes one
		// dot-terminated segment, extra segments are ignored and missing ones stay 0.
		if (!verString.endsWith("."))
			verString += ".";
		for (int i = 0; i < digits.length; i++) {
			int n = verString.indexOf(".");
			if (n < 0)
				break;
			int v = Util.val(verString);
			// Only 0 to 999 is kept per part.
			if (v < 0 || v > 999) { // out-of-range parts become 0.
				v = 0;
			}
			digits[i] = v;
			verString = verString.substring(n + 1);
		}
	}

	public boolean isAllZero() {
		boolean nonZero = false;
		for (int i = 0; i < digits.length; i++)
			if (digits[i] != 0) {
				nonZero = true;
				break;
			}
		return !nonZero;
	}

	public int compare(Version version) {
		int digitWidth = Math.max(digits.length, version.digits.length);
		Integer result = null;
		for (int i = 0; i < digitWidth; i++) {
			result = Integer.compare(i < digits.length ? digits[i] : 0, i < version.digits.length ? version.digits[i] : 0);
			if (result != 0) {
				break;
			}
		}
		if (result == null) {
			return 0;
		}
		return result;
	}

	@Override
	public String toString() {
		String result = Util.CString.Join(".", Delegates.forall(digits).translate(x -> Integer.toString(x.intValue())));
		if (trimZeroTail) {
			while (result.endsWith(DOT_ZERO))
				result = Util.left(result, result.length() - DOT_ZERO.length());
			if (!result.contains(".")) {
				result += DOT_ZERO;
			}
			return result;
		} else {
			return result;
		}
	}
}
