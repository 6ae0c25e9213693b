/*
 * Keeps event arguments in one positional array; each subclass adds one typed getter on top of its
 * parent's, so an INotificationEventArg3 also answers get_1 and get_2. Every getter reads through
 * at.
 */
package com.evvelio.base.events;

/**
 * The arguments an event hands to its handlers; get_1 .. get_4 read them by position.
 */
public class INotificationEventArgs {
	protected Object[] object = new Object[0];

	public INotificationEventArgs() {
	}

	protected INotificationEventArgs(Object... values) {
		this.object = values;
	}

	@SuppressWarnings("unchecked")
	protected <T> T at(int index) {
		// A position past the end or a null array gives null; the cast is unchecked, so a wrong
		// type surfaces only where the caller uses the value.
		return object != null && index < object.length ? (T) object[index] : null;
	}

	public static class INotificationEventArg1<T1> extends INotificationEventArgs {
		public INotificationEventArg1() {
		}

		public INotificationEventArg1(T1 v1) {
			super(v1);
		}

		protected INotificationEventArg1(Object... values) {
			super(values);
		}

		public T1 get_1() {
			return at(0);
		}
	}

	public static class INotificationEventArg2<T1, T2> extends INotificationEventArg1<T1> {
		public INotificationEventArg2() {
		}

		public INotificationEventArg2(T1 v1, T2 v2) {
			// An explicit array reaches the varargs constructor as the whole argument list, giving
			// v1 at position 0 and v2 at position 1.
			super(new Object[] { v1, v2 });
		}

		protected INotificationEventArg2(Object... values) {
			super(values);
		}

		public T2 get_2() {
			return at(1);
		}
	}

	public static class INotificationEventArg3<T1, T2, T3> extends INotificationEventArg2<T1, T2> {
		public INotificationEventArg3() {
		}

		public INotificationEventArg3(T1 v1, T2 v2, T3 v3) {
			super(new Object[] { v1, v2, v3 });
		}

		protected INotificationEventArg3(Object... values) {
			super(values);
		}

		public T3 get_3() {
			return at(2);
		}
	}

	public static class INotificationEventArg4<T1, T2, T3, T4> extends INotificationEventArg3<T1, T2, T3> {
		public INotificationEventArg4() {
		}

		public INotificationEventArg4(T1 v1, T2 v2, T3 v3, T4 v4) {
			super(new Object[] { v1, v2, v3, v4 });
		}

		public T4 get_4() {
			return at(3);
		}
	}

	/** Wraps plain values into the argument class of their count. */
	static INotificationEventArgs wrap(Object... values) {
		// Chooses by count, e.g. three values give an INotificationEventArg3; five or more keep
		// only the first four, so a fifth value is dropped.
		switch (values.length) {
		case 0:
			return new INotificationEventArgs();
		case 1:
			return new INotificationEventArg1<Object>(values[0]);
		case 2:
			return new INotificationEventArg2<Object, Object>(values[0], values[1]);
		case 3:
			return new INotificationEventArg3<Object, Object, Object>(values[0], values[1], values[2]);
		default:
			return new INotificationEventArg4<Object, Object, Object, Object>(values[0], values[1], values[2], values[3]);
		}
	}
}
