/*
 * Stores the new value first, then raises onValueChanged; if a handler sets cancel, value and
 * hasValue are restored and the rejection event, if it was ever requested, fires.
 */
package com.evvelio.base.events;

import com.evvelio.base.sharp.Property;

/**
 * A value that tells its listeners when it is set; a listener may refuse the change by setting cancel.
 */
public class Var<T> extends Property<T> {
	public boolean hasValue;
	public final EventDelegate<INotification<ValueChangedEventArgs<T>>> onValueChanged = new EventDelegate<>();
	private EventDelegate<INotification<ValueChangedEventArgs<T>>> valueChangeRejected;
	private boolean unsetOnNull;

	public Var() {
	}

	public Var(T value) {
		super(value);
		hasValue = true;
	}

	public static <T> Var<T> create(T value) {
		return new Var<T>(value);
	}

	@Override
	public void set(T newValue) {
		T old = value;
		boolean oldHasValue = hasValue;
		value = newValue;
		// With unsetOnNull, set(null) leaves hasValue false; without it hasValue becomes true even
		// for null.
		hasValue = !(unsetOnNull && newValue == null);
		ValueChangedEventArgs<T> e = new ValueChangedEventArgs<T>(newValue, old);
		onValueChanged.invoke(this, e);
		if (e.cancel) {
			value = old;
			hasValue = oldHasValue;
			if (valueChangeRejected != null) {
				// The arguments are swapped: the kept old value takes the new-value slot and the
				// refused value takes the old-value slot.
				valueChangeRejected.invoke(this, new ValueChangedEventArgs<T>(old, newValue));
			}
		}
	}

	public EventDelegate<INotification<ValueChangedEventArgs<T>>> onValueChangeRejected() {
		// Made on first request, so rejections before that reach no handler.
		if (valueChangeRejected == null) {
			valueChangeRejected = new EventDelegate<>();
		}
		return valueChangeRejected;
	}

	@Override
	public void dispose() {
		super.dispose();
		onValueChanged.clear();
		if (valueChangeRejected != null) {
			valueChangeRejected.clear();
		}
	}

	public static class Builder<T> {
		private boolean unsetOnNull;

		public Builder<T> unsetOnNull(boolean unset) {
			this.unsetOnNull = unset;
			return this;
		}

		public Var<T> build() {
			// Built empty, so hasValue stays false until the first set.
			Var<T> v = new Var<T>();
			v.unsetOnNull = unsetOnNull;
			return v;
		}
	}
}
