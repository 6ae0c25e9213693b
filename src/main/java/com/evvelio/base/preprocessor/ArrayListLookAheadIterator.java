/*
 * Iterator over an ArrayList that can also look ahead or behind its current position without
 * moving it.
 */
package com.evvelio.base.preprocessor;

import java.util.ArrayList;
import java.util.Iterator;

public class ArrayListLookAheadIterator<T> implements Iterator<T> {
	public ArrayListLookAheadIterator(ArrayList<T> arr) {
		this.arr = arr;
	}

	ArrayList<T> arr;
	int idx = 0;

	@Override
	public boolean hasNext() {
		if (arr == null)
			return false;
		if (idx < arr.size())
			return true;
		return false;
	}

	@Override
	public T next() {
		T ret = arr.get(idx);
		idx++;
		return ret;
	}

	/**
	 * Offset 0 gives the element next() would return and -1 the one last returned; positions
	 * outside the list give null.
	 */
	public T peek(int offset) {
		int nextIdx = offset + idx;
		if (nextIdx < 0)
			return null;
		if (nextIdx >= arr.size()) {
			return null;
		}
		return arr.get(nextIdx);
	}
}
