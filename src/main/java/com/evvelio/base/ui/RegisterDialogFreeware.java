/*
 * A register dialog with no verification group: form validity alone decides activation, and Save
 * applies the email and master password at once. Save then checks decoded account info, recording
 * today as the activation date when none is set, or refusing to close when the info is expired.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Plugin;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.preference.account.AccountMgmt;
import com.evvelio.base.preference.account.message.AccMessage;

import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RegisterDialogFreeware extends RegisterDialog {
	/**
	 * With no activation code field, valid email and matching passwords are enough.
	 */
	@Override protected boolean isActivateEnabled(){
		return checkText();
	}

	/**
	 * The password and email are applied before the expiry check, so an expired account keeps them
	 * even though the dialog stays open.
	 */
	@Override protected void savePressed() {
		this.Email.set(this.txtEmail.getText());
		this.MasterPwd.set (this.txtPwd.getText());
		Plugin.setMasterPassword(this.MasterPwd.get());
		userinfoRestore = AccountMgmt.UserAccountInfo.getDecodedInstance ();
		AccountMgmt.setMail(this.Email.get());
		if(userinfoRestore != null) {
			if(Util.CString.IsNullOrEmpty(userinfoRestore.activateDate)) {
				AccountMgmt.setActivationDate(AccountMgmt.UserAccountInfo.dateFormat.format(new Date()));
				this.storeUserInfo();
			}
			else {
				if(userinfoRestore.isExpired())  {
					Ui.showWarningMessage("This is a 30-day trial, please contact us for further support", "Expired");
					return;
				}
			}
		}
		this.setReturnCode(RegisterDialog.SAVE_ID);
		this.close();
	}
	
	@Override protected void createButtonsForButtonBar(Composite parent) {
		Composite ltr = new Composite(parent, SWT.NONE);
		ltr.setLayout(new GridLayout(1, false));
		ltr.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		Composite rtl = new Composite(parent, SWT.NONE);
		rtl.setLayout(new GridLayout(2, false));
		rtl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		if(buttonBuilders == null || buttonBuilders.isEmpty()) {
			// The default state shows a save button labelled for activation, plus Cancel; no help
			// desk button is added.
			createButton(rtl, RegisterDialog.SAVE_ID, AccMessage.Pref_Acc_TitleCodeActive, false);
			createButton(rtl, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			return;
		}
		
		for(DialogButtonBuilder builder:buttonBuilders) 
			builder.build(rtl);
	}
	/**
	 * Leaves grpVerify, btnSend, btnActive and txtActive null; the overrides above do not read
	 * them.
	 */
	@Override protected  void createVerificationArea(Composite comp) {}
}
