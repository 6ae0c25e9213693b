/*
 * Builds binary digit strings for the extreme values of a bit width and parses decimal or hex text
 * into BigInteger.
 */
package com.evvelio.base.editor;

import com.evvelio.base.Util;

import java.math.BigInteger;

public class NumericBaseUtil {
	/**
	 * Signed 8 gives "01111111", and unsigned 8 gives "0" followed by eight ones. A width of zero
	 * or less gives null.
	 */
	public static String getMaxBitRepresentation(final int bitLength, final boolean signed) {
		if(bitLength > 0) {
			return "0" +
					"1".repeat( !signed? bitLength: bitLength - 1);
		}
		return null;
	}
	/**
	 * Signed output is ones followed by bitLength - 1 zeros. There is bitComplement[0] - bitLength
	 * + 1 ones when that width is at least bitLength, otherwise one: 8 gives "10000000", and 8
	 * with 16 gives nine ones then seven zeros.
	 */
	public static String getMinBitRepresentation(final int bitLength, final boolean signed, int... bitComplement) {
		if(bitLength > 0) {
			boolean doComplement = (bitComplement.length > 0 && bitComplement[0] >= bitLength);
			int complementWidth = (doComplement? bitComplement[0] - bitLength + 1: 1);
			if(signed) {
				return "1".repeat(complementWidth) +
					"0".repeat((bitLength - 1));
			}
			else {
				return "0";
			}
		}
		return null;
	}
	public static BigInteger toBigInteger(String input) {
		BigInteger x = null;
		boolean hexValue = false;
		// Text changed by hexSymbolRemove is parsed as base 16, any other text as base 10.
		String trim = Util.hexSymbolRemove(input);
		if (!trim.equals(input)) {
			input = trim;
			hexValue = true;
		}
		try {
			if (hexValue) x = new BigInteger(input, 16);
			else x = new BigInteger(input, 10);
		}
		catch (Exception ex) {
			// Poison the return to be null so we don't have to ponder booleans or exceptions
		}
		return x;
	}
}
