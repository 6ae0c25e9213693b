/*
 * Holds one mutable value that get reads and set replaces, so a method can hand a result back to
 * its caller through it.
 */
package com.evvelio.base.events;

import com.evvelio.base.sharp.IGetter;

/**
 * A holder for one value, also used as an out-parameter.
 */
public class WritableValue<T> implements IGetter<T> {
	protected T value;

	public WritableValue() {
	}

	public WritableValue(T value) {
		this.value = value;
	}

	public static <T> WritableValue<T> create(T value) {
		return new WritableValue<T>(value);
	}

	@Override
	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}

	/**
	 * Drops the reference, so a later get returns null.
	 */
	public void dispose() {
		value = null;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
