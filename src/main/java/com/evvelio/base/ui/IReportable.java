/*
 * Message sink; Nullable returns a wrapper that tolerates a null reporter.
 */
package com.evvelio.base.ui;

public interface IReportable {
	void report(String msg);
	static IReportable Nullable(IReportable reportable){return new NullReportable(reportable);}
}
