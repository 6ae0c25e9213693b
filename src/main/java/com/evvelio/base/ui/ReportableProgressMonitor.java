package com.evvelio.base.ui;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress monitor of a DialogProgress task that can also report lines into the dialog's detail list.
 * Progress calls go to the dialog's own monitor.
 */
public class ReportableProgressMonitor implements IProgressMonitor, IReportable {

	private final IReportable reporter;
	private final IProgressMonitor monitor;
	/** The dialog showing the progress. */
	protected final DialogProgress dialog;

	public ReportableProgressMonitor(IReportable reporter, IProgressMonitor monitor, DialogProgress dialog) {
		this.reporter = reporter;
		this.monitor = monitor;
		this.dialog = dialog;
	}

	@Override
	public void report(String msg) {
		reporter.report(msg);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		monitor.beginTask(name, totalWork);
	}

	@Override
	public void done() {
		monitor.done();
	}

	@Override
	public void internalWorked(double work) {
		monitor.internalWorked(work);
	}

	@Override
	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	@Override
	public void setCanceled(boolean value) {
		monitor.setCanceled(value);
		if (!value)
			dialog.setCancelButtonEnabled(true);
	}

	@Override
	public void setTaskName(String name) {
		monitor.setTaskName(name);
	}

	@Override
	public void subTask(String name) {
		monitor.subTask(name);
	}

	@Override
	public void worked(int work) {
		monitor.worked(work);
	}
}
