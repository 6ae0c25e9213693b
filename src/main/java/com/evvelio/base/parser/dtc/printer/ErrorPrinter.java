/*
 * Sends printf-style output to a PrintStream, standard error by default; passing null to
 * setPrintWriter restores standard error.
 */
package com.evvelio.base.parser.dtc.printer;

import java.io.PrintStream;

public class ErrorPrinter implements IPrinter {
	PrintStream writer = System.err;

	@Override 
	public void invoke(String fmt,Object... argv)
	{
		writer.printf(fmt, argv);
	}
	@Override
	public void setPrintWriter(PrintStream writer){
		if(writer==null) {
			this.writer = System.err;
		}
		else {
			this.writer = writer;
		}
	}

}
