/*
 * Runnable that stores whatever exectue returns; only a String result is also kept as the error
 * message, so other results leave it null.
 */
package com.evvelio.base.ui;

public abstract class ReturnRunnable implements Runnable {
	private Object obj = null;
	private String error_message = null;

	public abstract Object exectue();

	@Override
	public void run() {
		obj = exectue();
		if (obj instanceof String)
			error_message = (String) obj;
	}

	public Object getObject() {
		return obj;
	}

	public String getErrorMessage() {
		return error_message;
	}
}
