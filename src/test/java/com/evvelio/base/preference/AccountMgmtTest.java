/*
 * Tests the AccountMgmt account store, which is saved and restored with a key made from the Plugin
 * master password. It also tests the trial expiry of UserAccountInfo and PreferencePageFlags
 * reading the plugin preference store. The class rule brings up UiKit for the whole class. Plugin
 * and AccountMgmt state is static, so values set in one test stay set for the next.
 */
package com.evvelio.base.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.Plugin;
import com.evvelio.base.preference.account.AccountMgmt;
import com.evvelio.base.preference.account.AccountMgmt.UserAccountInfo;
import com.evvelio.base.ui.UiKit;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** The master password key and the account store, the trial rule, and the preference flags. */
public class AccountMgmtTest {
	static final String MAIL = "user@customer.example";

	@ClassRule
	public static final ExternalResource uiKit = UiKit.classRule();

	/**
	 * Formats a date the given number of days before now, using the same dateFormat that
	 * UserAccountInfo uses, so a negative count gives a future date.
	 */
	public static String daysAgo(int days) {
		return UserAccountInfo.dateFormat.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
	}

	static UserAccountInfo dated(String date) {
		UserAccountInfo info = new UserAccountInfo();
		info.activateDate = date;
		return info;
	}

	@Test
	public void masterPasswordKeyOpensTheStoredAccount() {
		// The master password is turned into an AES key, and storeAccountInfo saves the mail and
		// date under it.
		Plugin.setMasterPassword("pw1");
		assertEquals("AES", Plugin.getSecretKey().getAlgorithm());
		AccountMgmt.setMail(MAIL);
		AccountMgmt.setActivationDate(daysAgo(1));
		AccountMgmt.storeAccountInfo();
		// Restoring needs both the stored mail and the matching password; a different password or
		// a different mail returns null.
		assertEquals(daysAgo(1), AccountMgmt.getRestoreAccountInfo(MAIL, "pw1").activateDate);
		assertNull(AccountMgmt.getRestoreAccountInfo(MAIL, "pw2"));
		assertNull(AccountMgmt.getRestoreAccountInfo("other@customer.example", "pw1"));

		// stored info that does not open counts as expired, whatever the plain date
		Plugin.setMasterPassword("pw2");
		AccountMgmt.setActivationDate(daysAgo(40));
		assertTrue(UserAccountInfo.getDecodedInstance().isExpired());
		AccountMgmt.setActivationDate("");
		assertTrue(UserAccountInfo.getDecodedInstance().isExpired());

		// clearSetting drops the stored account but keeps the mail; the decoded activation date is
		// then empty.
		AccountMgmt.clearSetting();
		assertNull(AccountMgmt.getRestoreAccountInfo(MAIL, "pw1"));
		assertEquals(MAIL, AccountMgmt.getMail());
		assertEquals("", UserAccountInfo.getDecodedInstance().activateDate);
	}

	@Test
	public void trialLastsThirtyDays() {
		// Today and 29 days back are inside the trial. 31 days back, a future date, an empty
		// string and an impossible calendar date all count as expired.
		assertFalse(dated(daysAgo(0)).isExpired());
		assertFalse(dated(daysAgo(29)).isExpired());
		assertTrue(dated(daysAgo(31)).isExpired());
		assertTrue(dated(daysAgo(-2)).isExpired());
		assertTrue(dated("").isExpired());
		assertTrue(dated("2024-02-30").isExpired());
	}

	@Test
	public void flagsFollowTheStore() {
		// isExpertModeEnable reads the store on each call, so a change shows at once.
		Plugin.getPluginStore().setValue(PreferencePageFlags.KEY_EXPERT_MODE, true);
		assertTrue(PreferencePageFlags.isExpertModeEnable());
		Plugin.getPluginStore().setValue(PreferencePageFlags.KEY_EXPERT_MODE, false);
		assertFalse(PreferencePageFlags.isExpertModeEnable());
		// Saved so that the Language preference can be put back afterwards.
		String lang = Plugin.getPluginStore().getString("Language");
		Plugin.getPluginStore().setValue("Language", "zh_CN");
		// With Language set to zh_CN, autoSpace is empty; with the saved value back, it is a
		// single space.
		assertEquals("", PreferencePageFlags.autoSpace());
		Plugin.getPluginStore().setValue("Language", lang);
		assertEquals(" ", PreferencePageFlags.autoSpace());
	}
}
