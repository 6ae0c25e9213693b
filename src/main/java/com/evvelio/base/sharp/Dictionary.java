/*
 * Dictionary over BaseDictionary with a public no-argument constructor; dropCallbacks is
 * overridden only so chained calls keep this subtype.
 */
package com.evvelio.base.sharp;

public class Dictionary<K, V> extends BaseDictionary<K, V> {
	private static final long serialVersionUID = 1L;

	public Dictionary() {
	}

	protected Dictionary(int capacity, boolean accessOrder) {
		super(capacity, accessOrder);
	}

	@Override
	public Dictionary<K, V> dropCallbacks() {
		super.dropCallbacks();
		return this;
	}
}
