/*
 * Maps string keys to objects in insertion order, and lets a key hold null while still counting as
 * present. A null value is stored as a shared sentinel, and get turns it back into null. set
 * removes the key before putting it, so setting a key again moves it to the end of the iteration
 * order. Iteration yields the values as stored, sentinel included.
 */
package com.evvelio.base.parser.dtc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClosureDictionary implements Iterable<java.util.Map.Entry<String, Object>> {
	/**
	 * Marker stored in place of null; its single instance is compared by type in get.
	 */
	public static class ObjectValueNullable {
		public final static ObjectValueNullable instance = new ObjectValueNullable();
	}
	LinkedHashMap<String, Object> tbl = new LinkedHashMap<>();

	/**
	 * Removing first places the key last: set("a",1), set("b",2), set("a",3) iterates as b, a.
	 */
	public <T> void set(String key, T value) {
		remove(key);
		if (value == null) {
			tbl.put(key, ObjectValueNullable.instance);
		} else {
			tbl.put(key, value);
		}
	}

	/**
	 * Returns null both for a missing key and for a key set to null; use containsKey to tell them
	 * apart. The cast is unchecked, so a wrong type fails at the caller.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		if (!tbl.containsKey(key)) {
			return null;
		}
		Object ret = tbl.get(key);
		if (ret instanceof ObjectValueNullable) {
			return null;
		}
		return (T) ret;
	}

	public boolean remove(String key) {
		if (tbl.containsKey(key)) {
			tbl.remove(key);
			return true;
		}
		return false;
	}

	public boolean containsKey(String key) {
		return tbl.containsKey(key);
	}

	public boolean isEmpty() {
		return tbl.isEmpty();
	}

	public int size() {
		return tbl.size();
	}

	public void clear() {
		tbl.clear();
	}

	/**
	 * Each entry captures its value when next() runs. setValue writes through to the table for an
	 * existing key, which keeps the order, but that entry's getValue still returns the captured
	 * value. Calling set or remove on the dictionary during iteration makes the key iterator throw
	 * ConcurrentModificationException.
	 */
	@Override
	public Iterator<Map.Entry<String, Object>> iterator() {
		return new Iterator<Map.Entry<String, Object>>() {
			Iterator<String> key = tbl.keySet().iterator();
			@Override
			public boolean hasNext() {
				return key.hasNext();
			}

			@Override
			public Map.Entry<String, Object> next() {
				String keyString = key.next();
				Object value = tbl.get(keyString);
				return new Map.Entry<String, Object>() {
					@Override
					public String getKey() {
						return keyString;
					}
					@Override
					public Object getValue() {
						return value;
					}
					@Override
					public Object setValue(Object newValue) {
						tbl.put(keyString, newValue);
						return newValue;
					}
				};
			}
		};
	}
}
