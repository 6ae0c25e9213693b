/*
 * Loads the account-preference UI strings for one language into the public static String fields
 * below, using Eclipse NLS. initMessage builds the bundle name by appending the language code to
 * BUNDLE_PREFIX, and NLS then assigns each bundle key to the field of the same name. currLanguage
 * is the only shared state besides those fields: it lets repeat calls for the same language skip
 * reloading unless forceReload is set. No static initializer fills the fields, so callers must run
 * initMessage before reading any of them.
 */
package com.evvelio.base.preference.account.message;

import org.eclipse.osgi.util.NLS;

public class AccMessage extends NLS {
	/**
	 * Holds the language code of the last load; because it starts empty, a first call passing ""
	 * without forceReload returns false and loads nothing.
	 */
	private static String currLanguage = ""; //$NON-NLS-1$
	/**
	 * Language code goes right after the trailing underscore, so "en" selects the bundle
	 * messages_en in this package.
	 */
	private static final String BUNDLE_PREFIX = "com.evvelio.base.preference.account.message.messages_"; //$NON-NLS-1$
	
	/**
	 * Returns true when the bundle was (re)loaded and false when it was skipped; a null
	 * languageCode throws NullPointerException at equals.
	 */
	public static boolean initMessage(String languageCode, boolean forceReload) {
		if (languageCode.equals(currLanguage) && !forceReload)
			return false;

		// Set before loading, so the next call with this code is skipped even if no bundle matches
		// it.
		currLanguage = languageCode;
		String bundleName = new StringBuilder(BUNDLE_PREFIX).append(languageCode).toString();
		// NLS matches bundle keys to this class's public static fields by name.
		NLS.initializeMessages(bundleName, AccMessage.class);
		return true;
	}
	/**
	 * Each field name must equal a key in every messages_ bundle, so renaming one means renaming
	 * the key in each bundle too.
	 */
	public static String Master_TitleDialog; 
	public static String Master_TitleReset;  
	public static String Master_TitleSignIn;  
	public static String Master_DescDialog;
	public static String Master_DescForget;
	public static String Master_DescReset; 
	public static String Master_ErrorPwdInvalid;
	
	
	public static String Pref_Acc_DescAccountSet;
	public static String Pref_Acc_DescActive;
	public static String Pref_Acc_DescActiveSent;
	public static String Pref_Acc_DescActiveSuccess;
	public static String Pref_Acc_DescActiveWarning;
	public static String Pref_Acc_DescBitbucket;
	public static String Pref_Acc_DescConnFail;
	public static String Pref_Acc_DescConnOk;
	public static String Pref_Acc_DescDomain;
	public static String Pref_Acc_DescEasPwd;
	public static String Pref_Acc_DescEEvvelioPwd;
	public static String Pref_Acc_DescItsPwd;
	public static String Pref_Acc_DescMDaemon;
	public static String Pref_Acc_DescMail;
	public static String Pref_Acc_DescMailPwd;
	public static String Pref_Acc_DescMailSend;
	public static String Pref_Acc_Error_InvalidAccount;
	public static String Pref_Acc_Error_InvalidMail;
	public static String Pref_Acc_ErrorActive;
	public static String Pref_Acc_ErrorActiveSent;
	public static String Pref_Acc_ErrorMasterPwdConfirm;
	public static String Pref_Acc_ErrorMasterPwdEmpty;
	public static String Pref_Acc_ErrorMasterPwdNotMatch;
	public static String Pref_Acc_TitleAccessibilityEvvelio;
	public static String Pref_Acc_TitleAccessibilityService;
	public static String Pref_Acc_TitleAccount;
	public static String Pref_Acc_TitleAccountNotSet;
	public static String Pref_Acc_TitleBitbucket;
	public static String Pref_Acc_TitleCodeActive;
	public static String Pref_Acc_TitleCodeActiveCode;
	public static String Pref_Acc_TitleCodeSend;
	public static String Pref_Acc_TitleConfirm;
	public static String Pref_Acc_TitleConnStatus;
	public static String Pref_Acc_TitleDomain;
	public static String Pref_Acc_TitleRegistered;
	public static String Pref_Acc_TitleMail;
	public static String Pref_Acc_TitleHelpDeskReport;
	public static String Pref_Acc_TitleMailVerify;
	public static String Pref_Acc_TitleMasterPwdNotMatch;
	public static String Pref_Acc_TitleName;
	public static String Pref_Acc_TitleMasterPwd;
	public static String Pref_Acc_TitlePwd;
	public static String Pref_Acc_TitleSave;
	public static String Pref_Acc_TitleUserInfo;
	public static String Pref_Acc_TitleVpn;
	public static String Pref_Acc_TitleVpnConn;
	public static String Pref_Acc_TitleVpnSignOut;
	public static String Pref_Acc_TitleLang;
	
	
}
