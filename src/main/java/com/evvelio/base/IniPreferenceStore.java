/*
 * Implements the JFace persistent preference store on top of an INI tree loaded through SsIni. The
 * tree's DEFAULT section holds defaults, and a section named after the application holds current
 * values. Each typed getter reads the application section first and falls back to DEFAULT, parsing
 * the stored text into the wanted type. Writes go to the application section, whose data-changed
 * event sets the dirty flag and sends a PropertyChangeEvent to registered listeners. save() writes
 * the whole tree back to the file given at construction.
 */
package com.evvelio.base;

import com.evvelio.base.events.WritableValue;
import com.evvelio.base.library.SsIni;
import com.evvelio.base.sharp.BaseLinkedList;
import com.evvelio.base.sharp.Delegates;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Preference store backed by an INI file. Default values are kept in the "DEFAULT" section,
 * current values in the section named after the application.
 */
public class IniPreferenceStore implements IPersistentPreferenceStore {

	// object that coordinates all property change listeners
	BaseLinkedList<IPropertyChangeListener> propertyChangeListeners = new BaseLinkedList<IPropertyChangeListener>();
	/**
	 * Root of the INI tree. It is never null once the constructor ends, because a fresh empty root
	 * replaces a missing or unreadable file.
	 */
	SsNode iniDataModel;
	SsNode defaultValueSection = null;
	SsNode settingValueSection = null;
	/**
	 * Set by each data change in the application section and cleared only by a successful save().
	 */
	boolean bNeedSave = false;
	String fileName = "";

	/**
	 * When a file is loaded, both sections are looked up in it, and any section not found is
	 * created with the root as parent. The change handler is attached only to the application
	 * section, so setDefault calls neither set the dirty flag nor notify listeners.
	 */
	public IniPreferenceStore(String appName, String fileName) {

		this.fileName = fileName;
		
		if(UtilFile.fileExist(fileName)) {
			try
			{		
				Object ret = SsIni.open(fileName);
		
				// SsIni.open returns either the parsed tree or some other object. Any other object
				// is only logged, and a blank tree is then used below.
				if(ret instanceof SsNode) {
					iniDataModel = (SsNode)ret;
				} else {
					Tracer.D(String.valueOf(ret));
				}				
			}
			catch(Exception ee)
			{
				Tracer.D(ee);
			}
		}
		
		if(iniDataModel == null) {
			iniDataModel = new SsNode(null, "");
		} else {
			defaultValueSection = iniDataModel.findChildByName("DEFAULT");
			settingValueSection = iniDataModel.findChildByName(appName);
		}

		if(defaultValueSection == null) {
			defaultValueSection = new SsNode(iniDataModel, "DEFAULT");
		}
		
		if(settingValueSection == null) {
			settingValueSection = new SsNode(iniDataModel, appName);
		}		
		
		// The event carries the key, the old value and the new value as its first, second and
		// third items.
		settingValueSection.addDataChangedHandler((s, e) -> settingValueSection_DataChangedHandler((String)e.get_1(), e.get_2(), e.get_3()));
		
	}

	
	protected void settingValueSection_DataChangedHandler(String prop, Object oldVal, Object newVal) {
		bNeedSave = true;
		// An exception from a listener is swallowed here, so it never reaches the code that
		// changed the value. Listeners after the failing one are not called for this event.
		try
		{
			firePropertyChangeEvent(prop, oldVal, newVal);
		}
		catch(Exception ee)
		{

		}
	}
	
	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	@Override
	public boolean contains(String key) {
		// Only the application section is checked. A key present only in DEFAULT reports false,
		// and the getters then fall back to the default.
		return settingValueSection.doesDataContainsKey(key);
	}

	@Override
	public void firePropertyChangeEvent(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, property, oldValue, newValue);
		for (IPropertyChangeListener listener : propertyChangeListeners) {
			listener.propertyChange(evt);
		}
	}
	
	/**
	 * The source argument is used only through the parser closures. When the parser throws, the
	 * error is logged and defaultVal is returned; for example, the text "abc" read by
	 * getDoubleValue gives 0.0.
	 */
	protected <T> T getFieldValue(SsNode source, String key, Delegates.Func1<String, T> parser, T defaultVal) {
		T ret = null;
		
		try
		{
			ret = parser.Invoke(key);
		}
		catch(Exception ee)
		{
			Tracer.D(ee);
			ret = defaultVal;
		}
		
		return ret;
	}
	
	protected  Double getDoubleValue(SsNode source, String key)	{
		return getFieldValue(source, key, k -> Double.valueOf(source.getDataStringAuto(k)), 0.0);		
	}
	
	protected  Boolean getBooleanValue(SsNode source, String key) {
		// Boolean.valueOf never throws. Any text other than "true", ignoring case, yields false.
		return getFieldValue(source, key, k -> Boolean.valueOf(source.getDataStringAuto(k)), false);
	}
	
	protected  Integer getIntegerValue(SsNode source, String key) {
		return getFieldValue(source, key, k -> {
			// The holder starts at 0, and its value after tryParseInt is what the lambda returns.
			WritableValue<Integer> val = new WritableValue<Integer>(0);
			Util.tryParseInt(source.getDataStringAuto(k), val);
			return val.get(); }, 0);
	}
	
	protected  Long getLongValue(SsNode source, String key) {
		return getFieldValue(source, key, k -> Long.valueOf(source.getDataStringAuto(k)), 0L); 
	}
	
	protected  Float getFloatValue(SsNode source, String key) {
		return getFieldValue(source, key, k -> Float.valueOf(source.getDataStringAuto(k)), 0.0f);
	}
	
	@Override
	public boolean getBoolean(String key) {
		// Example: when the application section lacks the key and DEFAULT holds "true", contains
		// is false and getDefaultBoolean parses "true" to true.
		return contains(key) ? getBooleanValue(settingValueSection, key) : getDefaultBoolean(key);
	}

	@Override
	public boolean getDefaultBoolean(String key) {
		return getBooleanValue(defaultValueSection, key);
	}

	@Override
	public double getDefaultDouble(String key) {
		return getDoubleValue(defaultValueSection, key);
	}

	@Override
	public float getDefaultFloat(String key) {
		return getFloatValue(defaultValueSection, key);
	}

	@Override
	public int getDefaultInt(String key) {
		return getIntegerValue(defaultValueSection, key);
	}
	@Override
	public long getDefaultLong(String key) {
		return getLongValue(defaultValueSection, key);
	}
	@Override
	public String getDefaultString(String key) {
		return defaultValueSection.getDataStringAuto(key);
	}
	@Override
	public double getDouble(String key) {
		return contains(key) ? getDoubleValue(settingValueSection, key) : getDefaultDouble(key);
	}
	
	@Override
	public float getFloat(String key) {
		return contains(key) ? getFloatValue(settingValueSection, key) : getDefaultFloat(key);
	}
	
	@Override
	public int getInt(String key) {
		return contains(key) ? getIntegerValue(settingValueSection, key) : getDefaultInt(key);
	}

	@Override
	public long getLong(String key) {
		return contains(key) ? getLongValue(settingValueSection, key) : getDefaultLong(key);
	}
	@Override
	public String getString(String key) {
		 return contains(key) ? settingValueSection.getDataStringAuto(key) : getDefaultString(key);
	}
	@Override
	public boolean isDefault(String key) {
		// Reports whether DEFAULT holds the key at all, whatever value the application section
		// has.
		return defaultValueSection.doesDataContainsKey(key);
	}

	/** @see org.eclipse.jface.preference.IPersistentPreferenceStore#needsSaving() */
	@Override
	public boolean needsSaving() {
		return bNeedSave;
	}

	@Override
	public void putValue(String key, String value) {
		settingValueSection.setData(key, value);
	}
	
	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.remove(listener);
	}
	@Override
	public void setDefault(String name, double value) {
		defaultValueSection.setData(name, Double.toString(value));
	}
	@Override
	public void setDefault(String name, float value) {
		defaultValueSection.setData(name, Float.toString(value));
	}
	@Override
	public void setDefault(String name, int value) {
		defaultValueSection.setData(name, Integer.toString(value));
	}
	@Override
	public void setDefault(String name, long value) {
		defaultValueSection.setData(name, Long.toString(value));
	}

	@Override
	public void setDefault(String name, String defaultObject) {
		defaultValueSection.setData(name, defaultObject);
	}

	@Override
	public void setDefault(String name, boolean value) {
		defaultValueSection.setData(name, Boolean.toString(value));
	}

	@Override
	public void setToDefault(String name) {
		// Copies the raw default value into the application section under the same key.
		settingValueSection.setData(name, defaultValueSection.getData(name));
	}

	@Override
	public void setValue(String name, double value) {
		settingValueSection.setData(name, Double.toString(value));
	}

	@Override
	public void setValue(String name, float value) {
		settingValueSection.setData(name, Float.toString(value));
	}

	@Override
	public void setValue(String name, int value) {
		settingValueSection.setData(name, Integer.toString(value));
	}

	@Override
	public void setValue(String name, long value) {
		settingValueSection.setData(name, Long.toString(value));
	}

	@Override
	public void setValue(String name, String value) {
		settingValueSection.setData(name, value);
	}

	@Override
	public void setValue(String name, boolean value) {
		settingValueSection.setData(name, Boolean.toString(value));
	}

	@Override
	public void save() throws IOException {
		String error = SsIni.save(iniDataModel, fileName, null, false);
		// A non-null return from SsIni.save is an error message. The flag then stays set, so
		// needsSaving keeps reporting unsaved data.
		bNeedSave = error != null;
		if (error != null)
			throw new IOException(error);
	}
}
