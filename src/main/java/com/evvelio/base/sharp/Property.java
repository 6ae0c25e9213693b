package com.evvelio.base.sharp;

import com.evvelio.base.events.WritableValue;

/**
 * A value whose get and set a subclass may override.
 */
public class Property<T> extends WritableValue<T> {
	public Property() {
	}

	public Property(T value) {
		super(value);
	}
}
