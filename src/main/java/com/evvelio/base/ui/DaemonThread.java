/*
 * Runs a runnable on a daemon thread, named after this class when no name is given, and keeps the
 * runnable so its error message can be read.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;

public class DaemonThread extends Thread {

	private Runnable runable = null;

	public DaemonThread(String name, Runnable runable) {
		super(runable);
		setDaemon(true);
		setName(name == null ? DaemonThread.class.getName() : name);
		this.runable = runable;
	}

	public String getErrorMessage() {
		String error_message = "";

		// Any other runnable yields an empty message and a debug notice.
		if (this.runable instanceof ReturnRunnable) {
			error_message = ((ReturnRunnable) this.runable).getErrorMessage();
		} else {
			Debug.showDebugInfo("Please used '''ReturnRunnable'''", true);
		}

		return error_message;
	}

}
