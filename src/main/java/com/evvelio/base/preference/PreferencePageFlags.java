package com.evvelio.base.preference;

import com.evvelio.base.Plugin;

public class PreferencePageFlags {
	public static final String KEY_EXPERT_MODE = "ExpertMode";

	// Separator between a verb and its object in menu texts: none for Chinese and Japanese
	public static String autoSpace() {
		String lang = Plugin.getPluginStore().getString("Language");
		return lang != null && (lang.startsWith("zh") || lang.equals("ja")) ? "" : " ";
	}

	public static boolean isExpertModeEnable() {
		return Plugin.getPluginStore().getBoolean(KEY_EXPERT_MODE);
	}
}
