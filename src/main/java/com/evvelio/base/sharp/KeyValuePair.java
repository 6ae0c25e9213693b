/*
 * Mutable pair with public Key and Value fields. pair and newInstance both just construct one, and
 * toString prints key=value, showing a null side as "null".
 */
package com.evvelio.base.sharp;

public class KeyValuePair<K, V> {
	public K Key;
	public V Value;

	public KeyValuePair() {
	}

	public KeyValuePair(K key, V value) {
		this.Key = key;
		this.Value = value;
	}

	public static <K, V> KeyValuePair<K, V> pair(K key, V value) {
		return new KeyValuePair<K, V>(key, value);
	}

	public static <K, V> KeyValuePair<K, V> newInstance(K key, V value) {
		return new KeyValuePair<K, V>(key, value);
	}

	public K getKey() {
		return Key;
	}

	public V getValue() {
		return Value;
	}

	@Override
	public String toString() {
		return Key + "=" + Value;
	}
}
