/*
 * Supplier of one value, produced whenever get() is called.
 */
package com.evvelio.base.sharp;

public interface IGetter<T> {
	T get();
}
