package com.evvelio.base.reflection;

import com.evvelio.base.Ui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides method invoking facility.
 * 
 */
public class MethodWrapper {
    /**
     * The target object on which the method is invoked.
     */
    public Object targetObject;

    /**
     * The method object.
     */
    public Method method;

    /**
     * Construct an instance of {@link MethodWrapper}.
     * 
     * @param targetObject The target object.
     * @param method The method.
     */
    public MethodWrapper(Object targetObject, Method method) {
	this.targetObject = targetObject;
	this.method = method;
    }

    /**
     * Invoke the method on the target object.
     * 
     * @param args The arguments.
     * @return The return value.
     */
    public Object invoke(Object... args) {
	try {
	    return this.method.invoke(this.targetObject, args);
	} catch (IllegalAccessException | InvocationTargetException e) {
	    Ui.showException(e);
	}
	return null;
    }
}
