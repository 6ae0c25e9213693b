/*
 * Null-object wrapper for a status line. Each call goes to the wrapped instance when there is one;
 * with none, getters return null, setters do nothing and isNull reports true.
 */
package com.evvelio.base.ui;

import org.eclipse.swt.widgets.Shell;

public class NullableDialogStatusLine implements IDialogStatusLine {
	IDialogStatusLine instance ;
	/**
	 * Returns the wrapped instance, which may be null.
	 */
	public IDialogStatusLine getInstance(){
		return instance;
	}

	public NullableDialogStatusLine(IDialogStatusLine statusLine){
		this.instance = statusLine;
	}
	@Override
	public Shell getShell(){
		if(instance == null)
			return null;
		return instance.getShell();
	}

	@Override
	public void setStatus(final String msg) {
		if(instance == null)
			return;
		instance.setStatus(msg);
	}

	@Override
	public void setParentDialog(IDialogStatusLine activeStatusDialog) {
		if(instance == null)
			return;
		instance.setParentDialog(activeStatusDialog);
	}
	@Override
	public IDialogStatusLine getParentDialog(){
		if(instance == null)
			return null;
		return instance.getParentDialog();
	}
	@Override
	public boolean isNull() {
		if(instance == null)
			return true;
		return false;
	}

}
