/*
 * Shows a small "please wait" window centred over the active application shell. A static field
 * tracks the one registered instance: building a new window closes the previous one, and dispose
 * clears the field, so the static helpers act on whatever is currently shown. The window opens at
 * once and is shown again above the active shell whenever it loses focus or its message changes.
 */
package com.evvelio.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class SsInfo extends Shell {
	
	/**
	 * Set by the constructor and cleared by dispose and closeActiveInfo; null means no info window
	 * is registered.
	 */
	private static SsInfo activeInfo = null;

	protected static SsInfo getActiveInfo() {
		return activeInfo;
	}
	
	protected static void refreshActiveInfo() {
		if (activeInfo != null) {
			activeInfo.refresh();
		}
	}
	
	protected static void closeActiveInfo() {
		if (activeInfo != null) {
			activeInfo.close();
			activeInfo = null;
		}
	}
	
	private final int WIDTH = 500;
	private final int HEIGHT = 300;
	private Label lblMessage;
	private String message;
	
	@Override
	public void dispose() {
		super.dispose();
		activeInfo = null;
	}
	
	SsInfo(String msg) {
		super(UtilSwt.getActiveShell());
		
		setImage(Resource.imageApp16);
		// Closing the previous window before registering this one keeps at most one info window
		// registered.
		if (activeInfo != null) {
			activeInfo.close();
		}
		activeInfo = this;
		// The message must be prepared before the label is built, because the label takes its
		// first text from it.
		adjustMessage(msg);
		
		setText(Def.getAppTitle());
		setSize(WIDTH, HEIGHT);
		setLayout(new GridLayout(1, false));
		
		lblMessage = new Label(this, SWT.NONE);
		lblMessage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		lblMessage.setAlignment(SWT.CENTER);
		lblMessage.setText(message);
		
		Rectangle rect = UtilSwt.getActiveShell().getBounds();
		// Centres the window on the active shell: a shell at x=100 with width 1300 gives x = 100 +
		// (1300 - 500) / 2 = 500.
		super.setLocation(rect.x + (rect.width - WIDTH) / 2, rect.y + (rect.height - HEIGHT) / 2);
		// Losing focus calls refresh, which makes the window visible again and moves it above the
		// active shell.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				refresh();
			}
		});
		
		open();
		refresh();
	}
	
	/**
	 * A null message becomes the wait text plus "...". Other text gets ", please wait..." appended
	 * unless it already ends in "...", so "Saving" becomes "Saving, please wait..." and
	 * "Loading..." stays unchanged.
	 */
	private void adjustMessage(String msg) {
		if (msg == null) {
			message = Message.SsInfo_wait + "...";
		} else {
			message = msg;
			if (!message.endsWith("...")) message = message + ", please wait...";
		}
	}
	
	/**
	 * Left empty so SWT allows Shell to be subclassed; its default check rejects subclasses.
	 */
	@Override
	protected void checkSubclass() {
		
	}
	
	protected void setMessage(String msg) {
		adjustMessage(msg);
		refresh();
	}
	
	private void refresh() {
		lblMessage.setText(message);
		setVisible(true);
		moveAbove(UtilSwt.getActiveShell());
		layout();
		update();
	}
	
	/**
	 * Skips closing a shell that is already disposed, because SWT widgets throw when used after
	 * disposal.
	 */
	@Override
	public void close() {
		if (isDisposed() == false) {
			super.close();
		}
	}



}
