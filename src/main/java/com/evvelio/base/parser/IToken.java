/*
 * Exposes a token's text, its line and column, and whether it is ASCII.
 */
package com.evvelio.base.parser;

public interface IToken {
	int getColumn();
	int getLine();
	String getTokenText();
	boolean isAsciiToken();
}
