/*
 * Printf-style output sink whose target stream can be replaced.
 */
package com.evvelio.base.parser.dtc.printer;

import java.io.PrintStream;

public interface IPrinter {
  void invoke(String fmt,Object... argv);
  void setPrintWriter(PrintStream writer);
}
