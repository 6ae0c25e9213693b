/*
 * Progress monitor dialog with a Details button that shows or hides a scrolling message list below
 * the progress area. The list's composite starts hidden and left out of layout. Each toggle flips
 * that exclusion and the visibility, then resizes the shell from its initial height. setMessage
 * appends lines from any thread.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Message;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class InstallDialog extends ProgressMonitorDialog implements IDialogConstants{

	private String title = null;
	private Composite comp = null;
	private List lstDetail = null;

	public InstallDialog(String title, Shell parent) {
		super(parent);
		this.title = title;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText((title == null)? Message.InstallDialog_install : title);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		super.createDialogArea(parent);

		comp = new Composite(parent, SWT.NONE);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.heightHint = 200;
		comp.setLayoutData(data);
		comp.setLayout(new GridLayout(1, false));

		lstDetail = new List(comp, SWT.BORDER|SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL);
		lstDetail.setLayoutData(new GridData(GridData.FILL_BOTH));
		lstDetail.setVisible(false);

		// GridData.exclude starts false, so this keeps the hidden composite from taking layout
		// space until Details is pressed.
		data.exclude = !data.exclude;
		comp.setVisible(false);

		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.DETAILS_ID, SHOW_DETAILS_LABEL, false);
		super.createButtonsForButtonBar(parent);
	}

	private int high = 0;
	@Override
	protected Point getInitialSize() {
		Point point = super.getInitialSize();
		// Records the initial height so detailPressed can set the shell to this height, plus 220
		// while details show.
		this.high = point.y;
		return point;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		if(buttonId == IDialogConstants.DETAILS_ID) {
			detailPressed();
		}
	}

	protected void detailPressed() {
		Button btn = getButton(IDialogConstants.DETAILS_ID);
		// The button label holds the state: the "show" label means details are hidden now and this
		// press reveals them.
		boolean isShow = btn.getText().equals(SHOW_DETAILS_LABEL);

		btn.setText(isShow? HIDE_DETAILS_LABEL : SHOW_DETAILS_LABEL);
		GridData data = (GridData)comp.getLayoutData();
		data.exclude = !data.exclude;

		comp.setVisible(isShow);
		lstDetail.setVisible(isShow);

		getShell().setSize(getShell().getSize().x, high + (isShow ? 220 : 0));
	}

	public void setMessage(String message) {
		// Posted to the UI thread asynchronously, so worker threads may call it. Messages that
		// arrive before the list exists are dropped, and selecting the last item keeps the newest
		// line in view.
		Display.getDefault().asyncExec(() -> {
			if (lstDetail != null) {
				lstDetail.add(message);
				lstDetail.setSelection(lstDetail.getItemCount() - 1);
			}
		});
	}
}
