/*
 * Registers an account email and master password in a modal SWT dialog, with an optional step that
 * verifies the email through an activation code before saving. Edits to the email and password
 * fields run checkText and onEmailModified. These look up restorable account info, show or hide
 * the verification group, and rebuild the right-hand buttons from buttonBuilders. Setter calls
 * made before the widgets exist are queued in queuedLoadAction and replayed at the end of
 * createDialogArea. showAccountValidateDialog opens the dialog; when it closes with SAVE_ID, it
 * applies the master password and email, then either restores the account info or clears the
 * settings.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Plugin;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSys;
import com.evvelio.base.net.ActivationCodeSender;
import com.evvelio.base.net.inquire.InQuireWebService;
import com.evvelio.base.preference.account.AccountMgmt;
import com.evvelio.base.preference.account.message.AccMessage;
import com.evvelio.base.sharp.Property;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegisterDialog extends DialogStatusLine {
	/**
	 * Holds the id, label and default flag for one button so the button bar can be rebuilt later;
	 * build hands these to the owning dialog's createButton.
	 */
	public static class DialogButtonBuilder {
		RegisterDialog parent;
		public DialogButtonBuilder(RegisterDialog parent) {
			this.parent = parent;
		}
		public int m_id;
		public DialogButtonBuilder id(int value) {
			m_id = value;
			return this;
		}
		public String m_label;
		public DialogButtonBuilder label(String value) {
			m_label = value;
			return this;
		}
		public boolean m_isDefault;
		public DialogButtonBuilder defaultButton(boolean value) {
			m_isDefault = value;
			return this;
		}
		/**
		 * The parameter named parent is the target composite and shadows the field; this.parent is
		 * the owning dialog.
		 */
		public Button build(Composite parent) {
			return this.parent.createButton(parent, this.m_id, this.m_label, this.m_isDefault);
		}
	}
	
	protected static final String ONE_LABEL = "1.";
	protected static final String TWO_LABEL = "2.";

	/**
	 * Custom button ids handled in buttonPressed; SAVE_ID is also the return code of open() that
	 * showAccountValidateDialog treats as a completed save.
	 */
	public static final int REPORT_ID = 99;
	public static final int SAVE_ID = 98;
	
	protected ScrolledComposite sc;
	protected Text txtEmail;
	protected Text txtPwd;
	protected Text txtConfirm;
	protected Text txtActive;
	protected Group grpVerify;
	protected Button btnSend;
	protected Button btnActive;
	protected Label lblError;

	/**
	 * Outcome of the background send: SUCCESS, a failed account lookup, or a failure to send the
	 * code.
	 */
	protected enum Action {
		SUCCESS, ERROR_ACCOUNT, ERROR_SEND
	}

	protected void storeUserInfo() {
		AccountMgmt.storeAccountInfo();
	}

	/**
	 * Setting Email also writes the value into txtEmail before storing it, or queues that write if
	 * the field does not exist yet.
	 */
	public Property<String>Email = new Property<String>(){
		@Override public String get() { return super.get(); }
		@Override public void set(String value) {
			RegisterDialog.this.setEmail(value);
			super.set(value);
		}
	};
	public Property<String>MasterPwd = new Property<String>(){
		@Override public String get() { return super.get(); }
		@Override public void set(String value) {
			super.set(value);
		}
	};

	/**
	 * Calls made before createDialogArea builds the widgets; each one is replayed once, in
	 * insertion order, and the list is then cleared.
	 */
	protected Vector<Runnable> queuedLoadAction = new Vector<Runnable> ();
	/**
	 * While txtEmail is still null, the call queues itself with the same argument, so a value set
	 * before open() appears once the field exists.
	 */
	public void setEmail(final String txt) {
		if(this.txtEmail == null) {
			queuedLoadAction.add(new Runnable() {
				@Override public void run () {
					RegisterDialog.this.setEmail(txt);
				}
			});
			return;
		}
			
		this.txtEmail.setText(txt);
	}
	public void setEmailEnabled(final boolean bEnabled) {
		if(this.txtEmail == null) {
			queuedLoadAction.add(new Runnable() {
				@Override public void run () {
					RegisterDialog.this.setEmailEnabled(bEnabled);
				}
			});
			return;
		}
			
		this.txtEmail.setEnabled(bEnabled);
	}

	public RegisterDialog() {
		super(AccMessage.Pref_Acc_TitleRegistered);
		setShellStyle(SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
	}
	
	int height=0;
	/**
	 * Returns a fixed 450x500 size but records the height the superclass would have computed; the
	 * resize listener uses that recorded height to size the scroll area.
	 */
	protected Point getInitialSize() {
		Point size = new Point(450, 500);
		height = super.getInitialSize().y;
		return size;
	}
	/**
	 * A two-column grid, so createButtonsForButtonBar can place a left composite and a
	 * right-aligned composite side by side.
	 */
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createButtonsForButtonBar(composite);
		return composite;
	}
	
	/**
	 * Right-hand buttons to show; onEmailModified fills it only when restorable account info
	 * exists, and otherwise leaves it empty.
	 */
	ArrayList<DialogButtonBuilder> buttonBuilders = new ArrayList<DialogButtonBuilder>();

	/**
	 * Account info found for the current email and password; null means there is nothing to
	 * restore, and showAccountValidateDialog then clears settings after a save.
	 */
	AccountMgmt.UserAccountInfo userinfoRestore;
	
	@Override protected void createButtonsForButtonBar(Composite parent) {
		Composite ltr = new Composite(parent, SWT.NONE);
		ltr.setLayout(new GridLayout(1, false));
		ltr.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.createButton(ltr, REPORT_ID, AccMessage.Pref_Acc_TitleHelpDeskReport, false);
		
		Composite rtl = new Composite(parent, SWT.NONE);
		rtl.setLayout(new GridLayout(2, false));
		rtl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		// An empty list is the default state: only Cancel appears, with no save button, so saving
		// has to go through activation.
		if(buttonBuilders == null || buttonBuilders.isEmpty()) {
			createButton(rtl, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			return;
		}
		
		for(DialogButtonBuilder builder: buttonBuilders) 
			builder.build(rtl);
	}
	/**
	 * Disposes every child of the bar and recreates them from buttonBuilders; the layout call is
	 * needed to position the new children.
	 */
	private void refreshButtonBar() {
		Control bar = getButtonBar();
		if(!(bar instanceof Composite))
			return;
		Composite composite = (Composite) bar;
		for(Control child: composite.getChildren()) {
			child.dispose();
		}
		this.createButtonsForButtonBar(composite);
		composite.layout();
	}
	
	/**
	 * Refresh run on every email edit and on password edits that pass checkText. Example: a
	 * non-empty email with two matching non-empty passwords enables Send. If getRestoreAccountInfo
	 * then returns info, the verification group is hidden and the bar shows OK (SAVE_ID, default)
	 * plus Cancel. If it returns nothing, the group is shown and only Cancel remains.
	 */
	protected void onEmailModified() {
		boolean isInputSatisfy=checkText();
		if(btnSend != null && !btnSend.isDisposed()) {
			btnSend.setEnabled(isInputSatisfy? checkText(): false);
		}
		if(btnActive!= null && ! btnActive.isDisposed()) {
			 btnActive.setEnabled(isActivateEnabled());
		}
		// With a preset email and a disabled email field, the group is visible only when the field
		// text differs from the preset value.
		if(grpVerify!= null && !grpVerify.isDisposed() && !Util.CString.IsNullOrEmpty(this.Email.get()) && !txtEmail.getEnabled()) {
			grpVerify.setVisible(!this.Email.get().equals(txtEmail.getText()));   
		}
		
		userinfoRestore = AccountMgmt.getRestoreAccountInfo(txtEmail.getText(), txtPwd.getText());
		
		// Rebuilt from scratch on each call, so buttons from an earlier email or password never
		// remain.
		buttonBuilders.clear();
		if( userinfoRestore != null) {
			if(grpVerify != null)
				grpVerify.setVisible(false);
			buttonBuilders.add(new DialogButtonBuilder(this).id(SAVE_ID).label(IDialogConstants.OK_LABEL).defaultButton(true));
			buttonBuilders.add(new DialogButtonBuilder(this).id(IDialogConstants.CANCEL_ID).label(IDialogConstants.CANCEL_LABEL));
		}
		else {
			if(grpVerify != null)
				grpVerify.setVisible(true);
		}
		refreshButtonBar();
		
	}
	
	@Override protected Control createDialogArea(Composite parent) {
		Composite compParent = (Composite) super.createDialogArea(parent);
		compParent.setLayout(new GridLayout(1, false));
		

		sc = new ScrolledComposite(compParent, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);
		sc.setLayout(new GridLayout());
		sc.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL|GridData.FILL_BOTH));
		
		Composite comp=new Composite(sc,SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(comp, SWT.NONE).setText(AccMessage.Pref_Acc_TitleMail);
		txtEmail = new Text(comp, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtEmail.addModifyListener(e->onEmailModified());
		
		// Shared by both password fields. While the passwords are invalid, the verification group
		// is shown and any SAVE_ID button is hidden, so no save button stays visible for an
		// incomplete form.
		ModifyListener pwdListener = e->{
			if(btnSend != null) btnSend.setEnabled(checkText());
			if(btnActive != null) btnActive.setEnabled(isActivateEnabled());
			if(checkText()) onEmailModified();
			else {
				if(grpVerify != null) grpVerify.setVisible(true);
				Button btn = this.getButton(SAVE_ID);
				if(btn != null)
					btn.setVisible(false);
			}
		};
		
		new Label(comp, SWT.NONE).setText(AccMessage.Pref_Acc_TitleMasterPwd);
		txtPwd = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		txtPwd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtPwd.addModifyListener(pwdListener);

		new Label(comp, SWT.NONE).setText(AccMessage.Pref_Acc_TitleConfirm);
		txtConfirm = new Text(comp, SWT.BORDER | SWT.PASSWORD);
		txtConfirm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtConfirm.addModifyListener(pwdListener);
		
		Label lblDesc = new Label(comp, SWT.WRAP);
		lblDesc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		lblDesc.setText(String.format(AccMessage.Pref_Acc_DescMailPwd, Def.getAppTitle()));

		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		createVerificationArea(comp);
		
		lblError = new Label(comp, SWT.NONE);
		lblError.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		lblError.setForeground(Def.COLOR_RED);

		sc.setContent(comp);
		
		// keep the scrollable area within the space left above the button bar
		sc.addListener(SWT.Resize, event -> {
			int buttonBarHeight = buttonBar.computeSize(-1, -1).y;
			// Minimum content width is 400; minimum height is the recorded height minus the bar.
			// For example, a height of 520 and a bar of 45 give 475, and scroll bars appear below
			// that size.
			sc.setMinSize(400, height - buttonBarHeight);
		});
		
		// Replays queued setEmail and setEmailEnabled calls now that txtEmail exists; setEmail
		// fires the modify listener and therefore onEmailModified.
		for(Runnable r: queuedLoadAction) {
			r.run();
		}
		queuedLoadAction.clear ();
		return comp;
	}
	
/**
 * REPORT_ID runs the help desk command with the event index set to the activation entry. SAVE_ID
 * copies the field into Email if Email was never set, then defers to savePressed. Cancel closes
 * the dialog.
 */
@Override protected void buttonPressed(int buttonId) {
	if (REPORT_ID == buttonId) {
		Event event = new Event();
		event.index = DialogHelpDesk.INDEX.ACTIVATE.ordinal();
		UtilSys.executeSystemCommandWithEvent(Def.COMMAND_ID_HELP_DESK, event);
	}
	else if (SAVE_ID == buttonId){
		if(Email.get() == null) {
			Email.set(this.txtEmail.getText());
		}
		savePressed();
	} 
	else if (IDialogConstants.CANCEL_ID == buttonId)	
		cancelPressed();
}
	
	/**
	 * Refuses to save while the verification group is visible, so either activation or restorable
	 * account info must have hidden it first; otherwise stores the password and closes with
	 * SAVE_ID.
	 */
	protected void savePressed() {
		if(grpVerify.isVisible()) {
			Ui.showWarningMessage(AccMessage.Pref_Acc_ErrorActive, "WARNING!!!");
			return;
		}
		
		this.MasterPwd.set(this.txtPwd.getText());
		this.setReturnCode(SAVE_ID);
		this.close();
	}
	/**
	 * True only when checkText passes and the activation code length equals the field's text
	 * limit, which createVerificationArea sets to 6.
	 */
	protected boolean isActivateEnabled(){
		if(checkText() && txtActive.getText().length() == txtActive.getTextLimit())
			return true;
		return false;
	}
	/**
	 * Clears the error label, then checks in order: email non-empty, password non-empty,
	 * confirmation non-empty, confirmation equal to password. The first failure writes its message
	 * and returns false; an empty email returns false with no message.
	 */
	protected boolean checkText() {
		if (lblError != null) lblError.setText ("");
		if(!Util.CString.IsNullOrEmpty(txtEmail.getText())) {
			String pwd = txtPwd.getText();
			if(pwd.isEmpty()) {
				if (lblError != null) lblError.setText (String.format(AccMessage.Pref_Acc_ErrorMasterPwdEmpty, Def.getAppTitle()));
				return false;
			}
			String confirm = txtConfirm.getText();
			if(confirm.isEmpty()) {
				if (lblError != null) lblError.setText (AccMessage.Pref_Acc_ErrorMasterPwdConfirm);
				return false;
			} else if(!confirm.equals(pwd)) {
				lblError.setText(AccMessage.Pref_Acc_ErrorMasterPwdNotMatch);
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	/**
	 * A four-column group: step 1 sends a code to the entered email, and step 2 checks the code
	 * typed into txtActive.
	 */
	protected  void createVerificationArea(Composite comp) {
		grpVerify = new Group(comp, SWT.NONE);
		grpVerify.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		grpVerify.setLayout(new GridLayout(4, false));
		grpVerify.setText(AccMessage.Pref_Acc_TitleMailVerify);
		// Verification Group
		
		Label lblStepOne = new Label(grpVerify, SWT.RIGHT);
		lblStepOne.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false, 1, 1));
		lblStepOne.setText(ONE_LABEL);
		
		Label lblDescSend = new Label(grpVerify, SWT.WRAP);
		lblDescSend.setText(String.format(AccMessage.Pref_Acc_DescMailSend, Def.getAppTitle()));
		lblDescSend.setLayoutData(new GridData(
				SWT.FILL,
				SWT.FILL,
				true,
				false,
				3,
				1));
		
		btnSend = new Button(grpVerify, SWT.NONE);
		btnSend.setLayoutData(new GridData(
				SWT.END,
				SWT.CENTER,
				false,
				false,
				4,
				1));
		
		btnSend.setText(AccMessage.Pref_Acc_TitleCodeSend);
		btnSend.setEnabled(false);
		// Network calls run on a separate thread so the UI stays responsive; Send stays disabled
		// until the result is reported back on the display thread.
		btnSend.addSelectionListener(new SelectionAdapter () {
			@Override public void widgetSelected (SelectionEvent e) {
				btnSend.setEnabled(false);
				final String email = txtEmail.getText();
				Thread thread = new Thread(new Runnable() {
					@Override public void run () {
						// Starts as ERROR_ACCOUNT, so when a check throws, the exception is shown
						// and the invalid-account warning follows.
						Action action = Action.ERROR_ACCOUNT;
						try {
							if(Plugin.isEvvelioMail(email))// internal mail bypasses server checking
								action = Action.SUCCESS;
							else// check mail in server
								action = InQuireWebService.isCustomerAvailable(email)? Action.SUCCESS: Action.ERROR_ACCOUNT;

							if(action == Action.SUCCESS)// if customer available, then send out activation code
								action = ActivationCodeSender.SendActivationCode(email, true)? Action.SUCCESS : Action.ERROR_SEND;
						}catch(Exception e) {
							Ui.showException(e);
						}
						
						final Action finalAction = action;
						// Widgets and message dialogs must be used on the display thread, hence
						// syncExec from the worker.
						Display.getDefault().syncExec(()->{
							btnSend.setEnabled(true);
							switch(finalAction) {
							case SUCCESS: Ui.showMessage(AccMessage.Pref_Acc_DescActiveSent, AccMessage.Pref_Acc_TitleCodeActiveCode); break;
							case ERROR_ACCOUNT: Ui.showWarningMessage(AccMessage.Pref_Acc_Error_InvalidAccount);break;
							case ERROR_SEND:Ui.showInternalError(AccMessage.Pref_Acc_ErrorActiveSent);break;
							}
						});
					}
				});
				thread.start();
			}
		});
		
		Label line = new Label(grpVerify, SWT.HORIZONTAL | SWT.SEPARATOR);
		line.setLayoutData(new GridData(
				SWT.FILL,
				SWT.FILL,
				false,
				false,
				4,
				1));

		Label lblStepTwo = new Label(grpVerify, SWT.RIGHT);
		lblStepTwo.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false, 1, 1));
		lblStepTwo.setText(TWO_LABEL);

		Label lblDescActive = new Label(grpVerify, SWT.WRAP);
		lblDescActive.setText(String.format(AccMessage.Pref_Acc_DescActive, Def.getAppTitle()));
		lblDescActive.setLayoutData(new GridData(
				SWT.FILL,
				SWT.FILL,
				true,
				false,
				3,
				1));

		Label lblDummy = new Label(grpVerify, SWT.RIGHT);
		lblDummy.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false, 1, 1));

		txtActive = new Text(grpVerify, SWT.BORDER);
		GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
		data.widthHint = 70;
		txtActive.setLayoutData(data);
		// Six characters, matching the exact-length check in isActivateEnabled.
		txtActive.setTextLimit(6);
		txtActive.addModifyListener(new ModifyListener() {
			@Override public void modifyText(ModifyEvent e) {
				btnActive.setEnabled(isActivateEnabled());
			}
		});

		btnActive = new Button(grpVerify, SWT.NONE);
		btnActive.setLayoutData(new GridData(
				SWT.END,
				SWT.CENTER,
				true,
				false,
				1,
				1));

		btnActive.setText(AccMessage.Pref_Acc_TitleCodeActive);
		btnActive.setEnabled(false);
		btnActive.addSelectionListener(new SelectionAdapter () {
			@Override public void widgetSelected (SelectionEvent e) {
				// On a valid code, Email is set and the group hidden before
				// buttonPressed(SAVE_ID), so savePressed passes its visibility check and closes
				// the dialog.
				if(ActivationCodeSender.IsValidActivationCode(txtActive.getText())) {
					Ui.showMessage(String.format (AccMessage.Pref_Acc_DescActiveSuccess, Def.getAppTitle()));
					Email.set(txtEmail.getText());
					grpVerify.setVisible(false);
					txtActive.setText("");
					RegisterDialog.this.buttonPressed(SAVE_ID);
				}
				else {
					Ui.showErrorMessage(AccMessage.Pref_Acc_DescActiveWarning);
				}
			}
		});
	}
	
	/**
	 * Not forced, email editable, email taken from AccountMgmt.getMail.
	 */
	public static int showAccountValidateDialog() { return showAccountValidateDialog(false, true); }
	public static int showAccountValidateDialog(boolean force, boolean emailEnabled) { return showAccountValidateDialog(AccountMgmt.getMail(), force, emailEnabled); }

	/**
	 * Shows the dialog only when forced, or when the email is empty (after a warning); otherwise
	 * returns OK_ID without showing it. Returns the result of open(). An exception is logged, and
	 * ret keeps its last value, 0 if open() threw.
	 */
	public static int showAccountValidateDialog(String email, boolean force, boolean emailEnabled) {
		boolean needShow = false;
		if (force)
			needShow = true;
		else
			if (Util.CString.IsNullOrEmpty(email)) {
				Ui.showWarningMessage(String.format(AccMessage.Pref_Acc_DescAccountSet, Def.getAppTitle()), AccMessage.Pref_Acc_TitleAccountNotSet);
				needShow = true;
			}
		if(needShow) {
			RegisterDialog info = null;
			info = new RegisterDialog ();
			// Runs before open(), so the text write is queued and replayed in createDialogArea.
			if(!Util.CString.IsNullOrEmpty(email)) info.Email.set(email);
			info.setEmailEnabled(emailEnabled);
			int ret = 0;
			try {
				ret = info.open();
				if(ret == SAVE_ID) {
					Plugin.setMasterPassword(info.MasterPwd.get());
					AccountMgmt.setMail(info.Email.get());
					// Restorable info captured by the last onEmailModified is restored; without
					// it, the account settings are cleared.
					AccountMgmt.UserAccountInfo uinfo = info.userinfoRestore;
					if(uinfo != null) {
						uinfo.restore();
					}
					else {
						AccountMgmt.clearSetting();
					}
				}
			} catch (Exception e) {
				Debug.showDebugInfo("Exception: " + e.toString());
			}
			return ret;
		}
		return IDialogConstants.OK_ID;
	}
}
