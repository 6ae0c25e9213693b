/*
 * Map bounded by access order. The superclass is built with accessOrder true, and
 * removeEldestEntry is the hook that drops the least recently used entry once size passes
 * capacity. Listeners are told about that entry first.
 */
package com.evvelio.base.sharp;

import java.util.Map;

import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs.INotificationEventArg2;

/**
 * A dictionary that drops its least recently used entry past its capacity.
 */
public class LRUDictionary<K, V> extends BaseDictionary<K, V> {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_CAPACITY = 100;

	private final int capacity;
	/**
	 * Listeners get the evicting dictionary plus the key and value just before the entry is
	 * dropped; transient, so Java serialization skips them.
	 */
	private final transient EventDelegate<INotification<INotificationEventArg2<K, V>>> beforeRemoved = new EventDelegate<>();

	public LRUDictionary() {
		this(DEFAULT_CAPACITY);
	}

	public LRUDictionary(int capacity) {
		// 16 is only the initial table size and true selects access order; the eviction limit is
		// the separate capacity field.
		super(16, true);
		this.capacity = capacity;
	}

	public void addKeyBeforeRemovedListener(INotification<INotificationEventArg2<K, V>> listener) {
		beforeRemoved.addDelegate(listener);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Example: with capacity 100, adding a 101st key makes size 101, so listeners see the
		// eldest entry and it is removed, leaving 100.
		if (size() <= capacity) {
			return false;
		}
		beforeRemoved.invoke(this, eldest.getKey(), eldest.getValue());
		return true;
	}
}
