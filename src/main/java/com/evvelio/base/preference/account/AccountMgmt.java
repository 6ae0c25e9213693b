package com.evvelio.base.preference.account;

import com.evvelio.base.AES;
import com.evvelio.base.Def;
import com.evvelio.base.Plugin;
import com.evvelio.base.Tracer;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The user's account, kept in the plugin store: mail, account name and activation date in plain settings, and the
 * same info encrypted with the AES key of the master password (see Plugin.setMasterPassword).
 */
public class AccountMgmt {
	static final String KEY_MAIL = "AccountMail";
	static final String KEY_NAME = "AccountName";
	static final String KEY_DATE = "AccountActivationDate";
	static final String KEY_INFO = "AccountInfo";

	public static class UserAccountInfo {
		public static final int TRIAL_DAYS = 30;
		public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		static {
			dateFormat.setLenient(false);
		}
		public String mail;
		public String account;
		public String activateDate;

		// Writes this info back into the account settings
		public void restore() {
			setMail(mail);
			store().setValue(KEY_NAME, account == null ? "" : account);
			setActivationDate(activateDate == null ? "" : activateDate);
		}

		// A date that can't be read or lies in the future counts as expired
		public boolean isExpired() {
			try {
				long elapsed = System.currentTimeMillis() - dateFormat.parse(activateDate).getTime();
				return elapsed < 0 || elapsed > TimeUnit.DAYS.toMillis(TRIAL_DAYS);
			} catch (Exception e) {
				return true;
			}
		}

		static UserAccountInfo fromSettings() {
			UserAccountInfo info = new UserAccountInfo();
			info.mail = getMail();
			info.account = getAccount();
			info.activateDate = get(KEY_DATE);
			return info;
		}

		/**
		 * The stored info opened with the current master password's key; when there is none, the account settings.
		 * Stored info that does not open gives an unreadable date, whatever the settings' date (so it counts as expired).
		 */
		public static UserAccountInfo getDecodedInstance() {
			UserAccountInfo info = fromSettings();
			String stored = get(KEY_INFO);
			if (stored.isEmpty())
				return info;
			UserAccountInfo decoded = decode(stored, Plugin.getSecretKey());
			if (decoded != null)
				return decoded;
			info.activateDate = "?";
			return info;
		}

		String encode(SecretKeySpec key) throws Exception {
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] data = cipher.doFinal(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
		}

		static UserAccountInfo decode(String text, SecretKeySpec key) {
			if (key == null || text == null || text.isEmpty())
				return null;
			try {
				byte[] all = Base64.getDecoder().decode(text);
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
				byte[] data = cipher.doFinal(all, 12, all.length - 12);
				return new Gson().fromJson(new String(data, StandardCharsets.UTF_8), UserAccountInfo.class);
			} catch (Exception e) {
				return null;
			}
		}
	}

	static IPreferenceStore store() {
		return Plugin.getPluginStore();
	}

	static String get(String key) {
		String value = store().getString(key);
		return value == null ? "" : value;
	}

	public static String getMail() {
		return get(KEY_MAIL);
	}

	public static void setMail(String mail) {
		store().setValue(KEY_MAIL, mail == null ? "" : mail);
	}

	// The account name, by default the user's login name
	public static String getAccount() {
		String account = get(KEY_NAME);
		return account.isEmpty() ? Def.USER_NAME : account;
	}

	public static void setActivationDate(String date) {
		store().setValue(KEY_DATE, date);
	}

	// Keeps the current account settings, encrypted with the master password's key, and saves the store
	public static void storeAccountInfo() {
		try {
			store().setValue(KEY_INFO, UserAccountInfo.fromSettings().encode(Plugin.getSecretKey()));
			if (store() instanceof IPersistentPreferenceStore)
				((IPersistentPreferenceStore) store()).save();
		} catch (Exception e) {
			Tracer.D(e);
		}
	}

	// The stored account of this mail, when it opens with this master password; else null
	public static UserAccountInfo getRestoreAccountInfo(String mail, String masterPwd) {
		if (mail == null || mail.isEmpty() || masterPwd == null || masterPwd.isEmpty())
			return null;
		try {
			UserAccountInfo info = UserAccountInfo.decode(get(KEY_INFO), AES.genSecretKey(masterPwd));
			return info != null && mail.equals(info.mail) ? info : null;
		} catch (Exception e) {
			return null;
		}
	}

	// Drops the previous account's name, activation date and stored info (the mail stays)
	public static void clearSetting() {
		store().setValue(KEY_NAME, "");
		store().setValue(KEY_DATE, "");
		store().setValue(KEY_INFO, "");
	}
}
