/*
 * Drives RegisterDialog and RegisterDialogFreeware through UiKit handlers that type into their
 * fields and press buttons while the test's call blocks. The static seen array carries what
 * handlers observe back to the asserts, and clean() resets UiKit and clears the stored mail and
 * account settings before each test. storeAccount seeds a stored account under a master password,
 * and openFreeware runs the freeware dialog with a given password and returns its result. Cases
 * cover skipping the dialog when a mail is stored, password checks with refused activation, a
 * staff address, restoring a stored account, and the 30-day trial start and expiry.
 */
package com.evvelio.base.ui;

import static com.evvelio.base.preference.AccountMgmtTest.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.Def;
import com.evvelio.base.Plugin;
import com.evvelio.base.preference.account.AccountMgmt;
import com.evvelio.base.preference.account.AccountMgmt.UserAccountInfo;
import com.evvelio.base.preference.account.message.AccMessage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** Registration, activation (refused by the licence stand-ins) and the 30-day trial. */
public class RegisterDialogTest {
	static final String MAIL = "user@customer.example";
	/**
	 * Three slots written by handlers during a dialog and read after it returns.
	 */
	static final String[] seen = new String[3];

	@ClassRule
	public static final ExternalResource uiKit = UiKit.classRule();

	@Before
	public void clean() {
		UiKit.reset();
		AccountMgmt.setMail("");
		AccountMgmt.clearSetting();
	}

	/**
	 * The master password is set first, so the account info stored afterwards belongs to that
	 * password.
	 */
	static void storeAccount(String pwd, String date) {
		Plugin.setMasterPassword(pwd);
		AccountMgmt.setMail(MAIL);
		AccountMgmt.setActivationDate(date);
		AccountMgmt.storeAccountInfo();
	}

	static void typePasswords(RegisterDialog dlg, String pwd, String confirm) {
		dlg.txtPwd.setText(pwd);
		dlg.txtConfirm.setText(confirm);
	}

	@Test
	public void storedMailPassesWithoutDialog() {
		AccountMgmt.setMail(MAIL);
		UiKit.onDialog(RegisterDialog.class, dlg -> {
			seen[0] = "opened";
			dlg.close();
		});
		// Cleared after registering the handler, so a non-null value later would prove the dialog
		// opened.
		seen[0] = null;
		assertEquals(IDialogConstants.OK_ID, RegisterDialog.showAccountValidateDialog(false, true));
		// Pumps 300 ms to give a dialog the chance to appear before checking it did not.
		UiKit.pump(300);
		assertNull(seen[0]);
	}

	@Test
	public void passwordChecksAndRefusedActivation() {
		UiKit.onDialog(RegisterDialog.class, dlg -> {
			dlg.txtEmail.setText(MAIL);
			// Before any password is typed, the error label shows the empty-password message.
			seen[0] = dlg.lblError.getText();
			typePasswords(dlg, "pw", "px");
			seen[1] = dlg.lblError.getText() + "|" + dlg.btnSend.getEnabled();
			typePasswords(dlg, "pw", "pw");
			assertTrue(dlg.btnSend.getEnabled());
			UiKit.select(dlg.btnSend);
			// Waits until UiKit has recorded more than one closed message box, i.e. the answer to
			// sending.
			UiKit.pumpUntil(() -> UiKit.closed.size() > 1, 10000);
			dlg.txtActive.setText("123456");
			UiKit.select(dlg.btnActive);
			// After the refused activation the verify group is visible and no Save button exists.
			seen[2] = String.valueOf(dlg.grpVerify.isVisible() && UiKit.button(dlg.getShell(), RegisterDialog.SAVE_ID) == null);
			UiKit.select(UiKit.button(dlg.getShell(), IDialogConstants.CANCEL_ID));
		});
		assertEquals(IDialogConstants.CANCEL_ID, RegisterDialog.showAccountValidateDialog(false, true));
		assertTrue(UiKit.closed.get(0).contains(AccMessage.Pref_Acc_TitleAccountNotSet));
		assertEquals(String.format(AccMessage.Pref_Acc_ErrorMasterPwdEmpty, Def.getAppTitle()), seen[0]);
		assertEquals(AccMessage.Pref_Acc_ErrorMasterPwdNotMatch + "|false", seen[1]);
		assertTrue(UiKit.closed.get(1).contains(AccMessage.Pref_Acc_Error_InvalidAccount));
		assertTrue(UiKit.closed.get(2).contains(AccMessage.Pref_Acc_DescActiveWarning));
		assertEquals("true", seen[2]);
		// Cancelling leaves no mail stored.
		assertEquals("", AccountMgmt.getMail());
	}

	@Test
	public void staffMailSkipsLookupButSendingIsRefused() {
		UiKit.onDialog(RegisterDialog.class, dlg -> {
			dlg.txtEmail.setText("first.last@company.example");
			typePasswords(dlg, "pw", "pw");
			UiKit.select(dlg.btnSend);
			// seen[0] is set by the error-shell handler registered below; both handlers are in
			// place before the call.
			UiKit.pumpUntil(() -> seen[0] != null, 10000);
			dlg.close();
		});
		UiKit.onShell(s -> s.getText().endsWith(" - Error"), s -> {
			seen[0] = String.join("|", UiKit.texts(s));
			s.close();
		});
		seen[0] = null;
		RegisterDialog.showAccountValidateDialog("", true, true);
		assertTrue(seen[0].contains(AccMessage.Pref_Acc_ErrorActiveSent));
	}

	@Test
	public void storedAccountIsRestoredWithItsMasterPassword() {
		String date = daysAgo(3);
		storeAccount("secret", date);
		// Clears the date in memory after storing, so the final assert proves it was restored from
		// the stored account.
		AccountMgmt.setActivationDate("");
		UiKit.onDialog(RegisterDialog.class, dlg -> {
			typePasswords(dlg, "other", "other");
			// With the wrong password there is no Save button, so button returns null and "null"
			// is recorded.
			seen[0] = String.valueOf(UiKit.button(dlg.getShell(), RegisterDialog.SAVE_ID));
			typePasswords(dlg, "secret", "secret");
			assertFalse(dlg.grpVerify.isVisible());
			UiKit.select(UiKit.button(dlg.getShell(), RegisterDialog.SAVE_ID));
		});
		assertEquals(RegisterDialog.SAVE_ID, RegisterDialog.showAccountValidateDialog(MAIL, true, false));
		assertEquals("null", seen[0]);
		assertEquals("secret", Plugin.getMasterPassword());
		assertEquals(MAIL, AccountMgmt.getMail());
		assertEquals(date, UserAccountInfo.getDecodedInstance().activateDate);
	}

	static int openFreeware(String pwd) {
		RegisterDialogFreeware dlg = new RegisterDialogFreeware();
		dlg.setEmail(MAIL);
		UiKit.onDialog(RegisterDialogFreeware.class, d -> {
			typePasswords(d, pwd, pwd);
			UiKit.select(UiKit.button(d.getShell(), RegisterDialog.SAVE_ID));
			UiKit.pump(300);
			// Records whether the dialog stayed open after Save and, if so, cancels it.
			seen[0] = String.valueOf(d.getShell() != null);
			if (d.getShell() != null)
				UiKit.select(UiKit.button(d.getShell(), IDialogConstants.CANCEL_ID));
		});
		return dlg.open();
	}

	@Test
	public void freewareFirstSaveStampsTheTrialStart() {
		assertEquals(RegisterDialog.SAVE_ID, openFreeware("pw"));
		UserAccountInfo info = AccountMgmt.getRestoreAccountInfo(MAIL, "pw");
		assertNotNull(info);
		// The first save stamps today's date as the trial start.
		assertEquals(daysAgo(0), info.activateDate);
	}

	@Test
	public void freewareRefusesAnExpiredTrialWithAnyPassword() {
		// 40 days ago is past the 30-day trial; both the right and a wrong password are refused.
		storeAccount("pw", daysAgo(40));
		for (String pwd : new String[] { "pw", "another" }) {
			UiKit.closed.clear();
			assertEquals(IDialogConstants.CANCEL_ID, openFreeware(pwd));
			assertEquals("true", seen[0]);
			assertTrue(UiKit.closed.get(0).contains("30-day trial"));
		}
		// Setting only the plain activation date to today does not reopen the trial: the dialog
		// still returns Cancel.
		AccountMgmt.setActivationDate(daysAgo(0)); // the plain date edited in the .ini
		assertEquals(IDialogConstants.CANCEL_ID, openFreeware("another"));
	}
}
