/*
 * Base for iterators that return themselves as their Iterable, so one instance can drive a
 * for-each loop.
 */
package com.evvelio.base.graphics;

import com.evvelio.base.sharp.Delegates;

import java.util.Iterator;

public abstract class EaseIterator<T>  implements Iterator<T>, java.lang.Iterable<T> {
	 
	public T current; 
	public boolean skipToEnd = false;
	public Delegates.Action afterActions;
	
	@Override
	public Iterator<T> iterator() {
		return this;
	}
	
}
