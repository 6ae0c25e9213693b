/*
 * Integer codes for syntax categories, NONE (0) through ARGUMENT_LIST (6), kept as plain int
 * constants.
 */
package com.evvelio.base.parser;

public class SyntaxType
{
	public static final int NONE			 = 0;
	public static final int SYMBOL			 = 1;
	public static final int STRING_LITERAL	 = 2;
	public static final int INTEGER_LITERAL	 = 3;
	public static final int CHARACTER_LITERAL = 4;
	public static final int DECLARE_CALL      = 5;
	public static final int ARGUMENT_LIST     = 6;
}
