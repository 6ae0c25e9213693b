/*
 * Printer that discards all output and ignores stream changes; use the shared instance, as the
 * constructor is protected.
 */
package com.evvelio.base.parser.dtc.printer;

import java.io.PrintStream;

public class NullPrinter implements IPrinter{
  public static final NullPrinter instance=new NullPrinter();
  @Override
  public void invoke(String fmt,Object... argv)
  {
	  return;
  }
  @Override
  public void setPrintWriter(PrintStream writer){
	  return;
  }
  protected NullPrinter(){
	  
  }
}
