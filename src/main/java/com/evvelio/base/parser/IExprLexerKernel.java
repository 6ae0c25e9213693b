/*
 * Declares the expression lexer's contract: setReader supplies the input, yylex reads from it and
 * may throw IOException, and the remaining methods control debugging and error output.
 */
package com.evvelio.base.parser;

import com.evvelio.base.parser.dtc.printer.IPrinter;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;

public interface IExprLexerKernel {
 
  public abstract int yylex() throws IOException ;

	void setDebugFlag(boolean b);
	
	boolean getDebugFlag();

	void setReader(Reader in);

	void setErrorPrinter(PrintStream setErrorPrinter);

	IPrinter getPrinter();
}
