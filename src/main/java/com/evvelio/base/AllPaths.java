package com.evvelio.base;

/**
 * Folders of the operating system (same values as Def.TEMP_FOLDER and Def.USER_HOME, without loading Def).
 */
public class AllPaths {
	public static final String OS_TMPDIR = System.getProperty("java.io.tmpdir");
	public static final String OS_HOME = System.getProperty("user.home");
}
