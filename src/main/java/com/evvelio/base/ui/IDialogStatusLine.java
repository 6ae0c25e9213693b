/*
 * Status line contract for dialogs that may have a parent dialog; Nullable wraps an instance in a
 * null-tolerant forwarder.
 */
package com.evvelio.base.ui;

import org.eclipse.swt.widgets.Shell;

public interface IDialogStatusLine {
	default boolean isNull(){return false;}
	Shell getShell();
	void setStatus(final String msg);
	void setParentDialog(IDialogStatusLine dialog);
	IDialogStatusLine getParentDialog();
	static IDialogStatusLine Nullable(IDialogStatusLine statusLine){
		return new NullableDialogStatusLine(statusLine);
	}
}
