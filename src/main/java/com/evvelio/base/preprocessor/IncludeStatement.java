/*
 * Statement carrying a parameter, whose unique id is prefixed with its own type name.
 */
package com.evvelio.base.preprocessor;

public class IncludeStatement extends Statement {
	@Override
	public String getUniqueId() {
		return "IncludeStatement~" + Id;
	}

	public IncludeStatement() {
	}

	public String param;

}
