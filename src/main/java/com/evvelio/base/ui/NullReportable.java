/*
 * Reporter that passes messages to a wrapped reporter, or shows them as debug info when none is
 * wrapped.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;

class NullReportable implements IReportable{

	IReportable reportable ;
	@Override
	public void report(String msg) {
		if(reportable != null)
			reportable.report(msg);
		else
			Debug.showDebugInfo(msg, true);
	}
	public NullReportable() {
		this(null);
	}
	public NullReportable(IReportable reportable) {
		super();
		this.reportable = reportable;
	}


}
