package com.evvelio.base.events;

import java.util.ArrayList;
import java.util.List;

import com.evvelio.base.events.INotificationEventArgs.INotificationEventArg1;
import com.evvelio.base.events.INotificationEventArgs.INotificationEventArg3;

/**
 * A multicast event: handlers are called in the order they were added.
 */
public class EventDelegate<H extends INotification<?>> {
	private final List<H> handlers = new ArrayList<H>();
	private final List<H> once = new ArrayList<H>();

	public static class Event1<T> extends EventDelegate<INotification<INotificationEventArg1<T>>> {
	}

	public static class Event3<A, B, C> extends EventDelegate<INotification<INotificationEventArg3<A, B, C>>> {
	}

	public interface Handler1<T> extends INotification<INotificationEventArg1<T>> {
	}

	public static <T> Event1<T> create(Class<T> type) {
		return new Event1<T>();
	}

	public static <A, B, C> Event3<A, B, C> create(Class<A> a, Class<B> b, Class<C> c) {
		return new Event3<A, B, C>();
	}

	public static <T> INotificationEventArg1<T> args(T value) {
		return new INotificationEventArg1<T>(value);
	}

	public synchronized void addDelegate(H handler) {
		handlers.add(handler);
	}

	/** With once=true the handler is removed after its first call. */
	public synchronized void addDelegate(H handler, boolean once) {
		handlers.add(handler);
		if (once) {
			this.once.add(handler);
		}
	}

	/** Adds the handler unless it is there already. */
	public synchronized void addDelegateOnce(H handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeDelegate(H handler) {
		handlers.remove(handler);
		once.remove(handler);
	}

	public synchronized List<H> getInvocationList() {
		return new ArrayList<H>(handlers);
	}

	public synchronized boolean isEmpty() {
		return handlers.isEmpty();
	}

	public synchronized void clear() {
		handlers.clear();
		once.clear();
	}

	public void dispose() {
		clear();
	}

	/**
	 * Calls every handler. One INotificationEventArgs argument is handed on as it is; plain values are
	 * wrapped into INotificationEventArg1..4.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void invoke(Object sender, Object... args) {
		INotificationEventArgs e = args.length == 1 && args[0] instanceof INotificationEventArgs
				? (INotificationEventArgs) args[0]
				: INotificationEventArgs.wrap(args);
		List<H> current;
		synchronized (this) {
			current = new ArrayList<H>(handlers);
			handlers.removeAll(once);
			once.clear();
		}
		for (H h : current) {
			((INotification) h).perform(sender, e);
		}
	}
}
