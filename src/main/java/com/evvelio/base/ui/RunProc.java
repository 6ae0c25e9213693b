/*
 * Base for one step of monitored work that reports its own size; calTotalWork adds these sizes,
 * e.g. steps of 10 and 5 give 15.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Message;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class RunProc {

	public static final String PROC_CANCEL = Message.RunProc_cancel_proc;

	public abstract String run(IProgressMonitor monitor) throws InterruptedException;

	public abstract int getTotalWork();

	public static int calTotalWork(RunProc[] array) {
		int sum = 0;
		for (RunProc proc : array)
			sum += proc.getTotalWork();
		return sum;
	}
}
