/*
 * Keeps entries in insertion order, or in access order through the protected constructor. While
 * callbacks stays on, it raises added after each put and removed after removing a key that was
 * present; clear raises no removed events. The event delegates are made on first request from
 * onAdded or onRemoved, so a map nobody listens to carries none. set, Add and Builder.map all go
 * through put and so raise added.
 */
package com.evvelio.base.sharp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs.INotificationEventArg2;

/**
 * A map in insertion order with C#-style members and add / remove events.
 */
public class BaseDictionary<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	/**
	 * Live views: each get reads the current state.
	 */
	public final transient IGetter<Boolean> IsEmpty = () -> isEmpty();
	public final transient IGetter<Integer> Count = () -> size();

	private transient boolean callbacks = true;
	private transient EventDelegate<INotification<INotificationEventArg2<K, V>>> added;
	private transient EventDelegate<INotification<INotificationEventArg2<K, V>>> removed;

	public BaseDictionary() {
	}

	protected BaseDictionary(int capacity, boolean accessOrder) {
		super(capacity, 0.75f, accessOrder);
	}

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		// Also fires when an existing key is replaced, with the new value.
		if (callbacks && added != null) {
			added.invoke(this, key, value);
		}
		return old;
	}

	@Override
	public V remove(Object key) {
		// Checked first because remove returns null both for a missing key and for a key mapped to
		// null.
		boolean had = containsKey(key);
		V old = super.remove(key);
		if (had && callbacks && removed != null) {
			removed.invoke(this, key, old);
		}
		return old;
	}

	public void set(K key, V value) {
		put(key, value);
	}

	public void Add(K key, V value) {
		put(key, value);
	}

	public V Remove(K key) {
		return remove(key);
	}

	public void Clear() {
		clear();
	}

	public boolean ContainsKey(K key) {
		return containsKey(key);
	}

	/**
	 * Copies taken now, so later changes to the map do not show in them.
	 */
	public Vector<K> Keys() {
		return new Vector<K>(keySet());
	}

	public Vector<V> Values() {
		return new Vector<V>(values());
	}

	/** A snapshot of the keys, safe to iterate while the map changes. */
	public List<K> keys() {
		return new ArrayList<K>(keySet());
	}

	public BaseDictionary<K, V> mergeReplace(Map<? extends K, ? extends V> other) {
		if (other != null) {
			putAll(other);
		}
		return this;
	}

	@Override
	public BaseDictionary<K, V> clone() {
		// A plain BaseDictionary with no listeners and callbacks on, whatever this one's order
		// mode is.
		BaseDictionary<K, V> copy = new BaseDictionary<K, V>();
		copy.putAll(this);
		return copy;
	}

	/**
	 * Also drops the listeners, so later onAdded or onRemoved calls make new, empty delegates.
	 */
	public void dispose() {
		clear();
		added = null;
		removed = null;
	}

	/** Turns the add and remove events off. */
	public BaseDictionary<K, V> dropCallbacks() {
		callbacks = false;
		return this;
	}

	public EventDelegate<INotification<INotificationEventArg2<K, V>>> onAdded() {
		if (added == null) {
			added = new EventDelegate<>();
		}
		return added;
	}

	public EventDelegate<INotification<INotificationEventArg2<K, V>>> onRemoved() {
		if (removed == null) {
			removed = new EventDelegate<>();
		}
		return removed;
	}

	public Builder getBuilder() {
		return new Builder();
	}

	/** Fills this dictionary in a chain and hands it back. */
	public class Builder {
		public Builder map(K key, V value) {
			put(key, value);
			return this;
		}

		public BaseDictionary<K, V> build() {
			return BaseDictionary.this;
		}
	}
}
