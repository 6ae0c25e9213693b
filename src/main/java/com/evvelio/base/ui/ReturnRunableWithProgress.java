/*
 * Adapts JFace's progress runnable to a body that returns a String, and keeps that String so
 * callers can read it through getErrorMessage after run finishes.
 */
package com.evvelio.base.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class ReturnRunableWithProgress implements IRunnableWithProgress {
	private String err_message = null;

	public abstract String run_proc(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		err_message = run_proc(monitor);
	}

	public String getErrorMessage() {
		return err_message;
	}
}
