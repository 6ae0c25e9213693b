package com.evvelio.base.sharp;

import java.util.Map;

/**
 * A dictionary that keeps the order in which keys were added.
 */
public class SequentialDictionary<K, V> extends Dictionary<K, V> {
	private static final long serialVersionUID = 1L;

	public Delegates.IterableEx<K> getSequentialKey() {
		return Delegates.forall(keys());
	}

	public Iterable<Map.Entry<K, V>> getSequentialEntrySet() {
		return entrySet();
	}

	@Override
	public SequentialDictionary<K, V> dropCallbacks() {
		super.dropCallbacks();
		return this;
	}
}
