package com.evvelio.base.reflection;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/**
 * Collects and provides accessing facility to the fields of a class and its parents,
 * private ones included; a field hides a parent's field of the same name.
 *
 */
public class FieldCollector {
    /**
     * The fields by name.
     */
    public LinkedHashMap<String, FieldWrapper> fields = new LinkedHashMap<>();

    /**
     * Construct an instance of {@link FieldCollector}.
     * 
     * @param targetObject The target object.
     * @param clz The reference Class.
     */
    public FieldCollector(Object targetObject, Class clz) {
	for (Class c = clz; c != null; c = c.getSuperclass()) {
	    for (Field f : c.getDeclaredFields()) {
		this.fields.putIfAbsent(f.getName(), new FieldWrapper(targetObject, f));
	    }
	}
    }

    public boolean containsField(String name) {
	return this.fields.containsKey(name);
    }

    /**
     * Get the field value. 
     * 
     * @param name The field name.
     * @return The field value.
     */
    public Object get(String name) {
	FieldWrapper wrapper = this.fields.get(name);
	wrapper.field.setAccessible(true);
	return wrapper.get();
    }

    /**
     * Set the field to designated value.
     * 
     * @param name The field name.
     * @param value The value.
     */
    public void set(String name, Object value) {
	this.fields.get(name).set(value);
    }
}
