/*
 * Tree node for conditional or plain blocks: it keeps child statements in order, a parent link, a
 * condition text and separate else and else-if branches.
 */
package com.evvelio.base.preprocessor;

import java.util.ArrayList;

public class CompoundStatement extends Statement {

	public boolean isIfDef = false;
	public CompoundStatement(boolean isCond, String statement, String cond) {
		this.line = statement;
		this.origLine = statement;
		this.isCondition = isCond;
		this.condition = cond;
	}

	public CompoundStatement parent;
	public String condition;
	public CompoundStatement elseBlock;
	public transient ArrayList<CompoundStatement> elseIfBlocks = new ArrayList<CompoundStatement>();
	public ArrayList<Statement> children = new ArrayList<Statement>();

	public Statement append(Statement statement) {
		children.add(statement);
		return statement;
	}
	
	/**
	 * Wraps raw text as a non-conditional Statement whose line and origLine both start equal, adds
	 * it after the existing children and returns it so the caller can set position data.
	 */
	public Statement append(String raw)
	{
		Statement statement = new Statement();
		statement.line = raw;
		statement.origLine = raw;
		statement.isCondition = false;
		append( statement);
		return statement;
	}
}
