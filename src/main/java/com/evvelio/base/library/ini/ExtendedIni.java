package com.evvelio.base.library.ini;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Set;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * An ini4j {@link Ini} that keeps comments and values as written, and whose add() updates an option
 * unless multi-option is on. The Ini is held, not subclassed: ini4j 0.5.4's Profile.remove(Object, Object)
 * returns String, which a subclass cannot inherit beside Map.remove(Object, Object) on javac 8 and later.
 */
public class ExtendedIni {
	private final Ini ini = new Ini();

	public ExtendedIni() {
		ini.getConfig().setComment(true);
		ini.getConfig().setEscape(false);
	}

	public Config getConfig() {
		return ini.getConfig();
	}

	public void load(File input) throws IOException {
		ini.load(input);
	}

	public void store(Writer output) throws IOException {
		ini.store(output);
	}

	public Set<String> keySet() {
		return ini.keySet();
	}

	public Profile.Section get(String sectionName) {
		return ini.get(sectionName);
	}

	public String get(String sectionName, String optionName) {
		return ini.get(sectionName, optionName);
	}

	public void add(String sectionName, String optionName, String value) {
		if (getConfig().isMultiOption()) {
			ini.add(sectionName, optionName, value);
		} else {
			ini.put(sectionName, optionName, value);
		}
	}
}
