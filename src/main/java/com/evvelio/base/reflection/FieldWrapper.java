package com.evvelio.base.reflection;

import com.evvelio.base.Ui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Provides field access facility.
 * 
 */
public class FieldWrapper {
    /**
     * The target object on which field locates. 
     */
    public Object targetObject;

    /**
     * The field object.
     */
    public Field field;

    /**
     * Construct an instance of {@link FieldWrapper}.
     * 
     * @param targetObject The target object.
     * @param field The field.
     */
    public FieldWrapper(Object targetObject, Field field) {
	this.targetObject = targetObject;
	this.field = field;
    }

    /**
     * Get the field value. 
     * 
     * @return The field value.
     */
    public Object get() {
	try {
	    // Reads without calling setAccessible, unlike set, so a non-public field reads only if
	    // access was already granted. A null target reads a static field.
	    return this.field.get(this.targetObject);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
	// A failed read is reported through Ui.showException and yields null, which looks the same as
	// a field holding null.
	return null;
    }

    /**
     * Set the field to designated value.
     * 
     * @param value The value.
     */
    public void set(Object value) {
	try {
	    // Access is opened first so non-public fields can also be written. An access failure is
	    // reported, not thrown.
	    this.field.setAccessible(true);
	    this.field.set(this.targetObject, value);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
    }

    /**
     * Get the field double value. 
     * 
     * @return The field value.
     */
    public double getDouble() {
	try {
	    // The typed getters follow reflection widening rules: getLong works on an int field, but
	    // getInt on a long field throws IllegalArgumentException, which is not caught.
	    return this.field.getDouble(this.targetObject);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
	// As in the other typed getters, a failed read returns zero, which cannot be told apart from a
	// stored zero.
	return 0.0;
    }

    /**
     * Get the field float value. 
     * 
     * @return The field value.
     */
    public float getFloat() {
	try {
	    return this.field.getFloat(this.targetObject);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
	return 0.0f;
    }

    /**
     * Get the field int value. 
     * 
     * @return The field value.
     */
    public int getInt() {
	try {
	    return this.field.getInt(this.targetObject);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
	return 0;
    }

    /**
     * Get the field short value. 
     * 
     * @return The field value.
     */
    public short getShort() {
	try {
	    return this.field.getShort(this.targetObject);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
	return 0;
    }

    /**
     * Get the field long value. 
     * 
     * @return The field value.
     */
    public long getLong() {
	try {
	    return this.field.getLong(this.targetObject);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
	return 0L;
    }

    /**
     * Get the field char value. 
     * 
     * @return The field value.
     */
    public char getChar() {
	try {
	    return this.field.getChar(this.targetObject);
	} catch (IllegalAccessException e) {
	    Ui.showException(e);
	}
	return '\0';
    }

    /**
     * Determine whether the field is public.
     * 
     * @return True if it is public.
     */
    public boolean isPublic() {
	final int modifiers = this.field.getModifiers();
	return Modifier.isPublic(modifiers);
    }
}
