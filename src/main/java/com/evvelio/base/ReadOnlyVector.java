/*
 * Presents an existing Vector as read-only by keeping a reference to it in instance and forwarding
 * reads such as get, size, contains and iterator to it. Mutating methods such as add, addAll,
 * remove(Object), retainAll and clear do nothing and report false or return nothing, so a caller
 * gets no error when a change is ignored. The wrapped vector is held by reference, so changes made
 * through the original Vector show up through this view.
 */
package com.evvelio.base;

import com.evvelio.base.sharp.Delegates;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class ReadOnlyVector<E> extends Vector<E> {
	/**
	 * The backing vector that the read methods delegate to; it is the caller's object, not a copy,
	 * and must be non-null for those reads.
	 */
	Vector<E> instance;
	private static final long serialVersionUID = 1194290183507045495L;

	@SafeVarargs
	public ReadOnlyVector(E...that) {
		// Turns the varargs array into a Vector through Delegates and passes it to the wrapping
		// constructor.
		this(Delegates.forall(that).toVector());
	}

	public ReadOnlyVector(Vector<E> that) {
		instance = that;
	}

	/**
	 * Factory form of the Vector constructor; the same vector is wrapped, not copied.
	 */
	public static <T> ReadOnlyVector<T> from(Vector<T> that){
		return new ReadOnlyVector<T>(that);
	}

	@SafeVarargs
	public static <T> ReadOnlyVector<T> from(T...that){
		return new ReadOnlyVector<T>(that);
	}

	/**
	 * Ignored; returning false tells Collection callers that nothing was added, instead of
	 * throwing UnsupportedOperationException.
	 */
	@Override
	public synchronized boolean add(E e) {
		return false;
	}

	@Override
	public void add(int index, E element) {
		return;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return false;
	}

	@Override
	public synchronized boolean addAll(int index, Collection<? extends E> c) {
		return false;
	}

	@Override
	public synchronized void addElement(E obj) {
	}

	@Override
	public void clear() {
		return;
	}

	/**
	 * Returns the element at index from the wrapped vector without removing it, so the size stays
	 * the same.
	 */
	@Override
	public synchronized E remove(int index) { return get(index); }

	@Override
	public boolean remove(Object o) { return false; }

	@Override
	public boolean removeAll(Collection<?> c) { return false; }

	@Override
	public synchronized void removeAllElements() { }

	@Override
	public synchronized boolean removeElement(Object obj) { return false; }

	@Override
	public synchronized void removeElementAt(int index) {  }

	@Override
	public boolean removeIf(Predicate<? super E> filter) { return false; }

	@Override
	protected synchronized void removeRange(int fromIndex, int toIndex) { }

	@Override
	public synchronized void replaceAll(UnaryOperator<E> operator) { }

	@Override
	public synchronized E set(int index, E element) { return super.set(index, element); }

	@Override
	public synchronized void setElementAt(E obj, int index) { }

	@Override
	public synchronized void setSize(int size) { }

	@Override
	public synchronized void sort(Comparator<? super E> c) { }

	@Override
	public synchronized void trimToSize() { }

	@Override
	public synchronized int capacity() { return super.capacity(); }

	@Override
	public synchronized Object clone() { return super.clone(); }

	/**
	 * Read methods like this one forward to instance, so their results follow the wrapped vector's
	 * current contents.
	 */
	@Override
	public boolean contains(Object o) { return instance.contains(o); }

	@Override
	public synchronized boolean containsAll(Collection<?> c) { return instance.containsAll(c); }

	@Override
	public synchronized void copyInto(Object[] anArray) { instance.copyInto(anArray); }

	@Override
	public synchronized E elementAt(int index) { return instance.elementAt(index); }

	@Override
	public Enumeration<E> elements() { return instance.elements(); }

	@Override
	public synchronized void ensureCapacity(int minCapacity) { }

	/**
	 * Equality and hashCode both come from the wrapped vector, so this view equals any List
	 * holding the same elements in the same order.
	 */
	@Override
	public synchronized boolean equals(Object o) { return instance.equals(o); }

	@Override
	public synchronized E firstElement() { return instance.firstElement(); }

	@Override
	public synchronized void forEach(Consumer<? super E> action) { instance.forEach(action); }

	@Override
	public synchronized E get(int index) { return instance.get(index); }

	@Override
	public synchronized int hashCode() { return instance.hashCode(); }

	@Override
	public synchronized int indexOf(Object o, int index) { return instance.indexOf(o, index); }

	@Override
	public int indexOf(Object o) { return instance.indexOf(o); }

	@Override
	public synchronized void insertElementAt(E obj, int index) { }

	@Override
	public synchronized boolean isEmpty() { return instance.isEmpty(); }

	@Override
	public synchronized Iterator<E> iterator() { return instance.iterator(); }

	@Override
	public synchronized E lastElement() { return instance.lastElement(); }

	@Override
	public synchronized int lastIndexOf(Object o, int index) { return instance.lastIndexOf(o, index); }

	@Override
	public synchronized int lastIndexOf(Object o) { return instance.lastIndexOf(o); }

	@Override
	public synchronized ListIterator<E> listIterator() { return instance.listIterator(); }

	@Override
	public synchronized ListIterator<E> listIterator(int index) { return instance.listIterator(index); }

	/**
	 * Reports no change and leaves the wrapped vector untouched.
	 */
	@Override
	public boolean retainAll(Collection<?> c) { return false; }

	@Override
	public synchronized int size() { return instance.size(); }

	@Override
	public Spliterator <E> spliterator() { return instance.spliterator(); }

	/**
	 * The sublist is wrapped with Collections.unmodifiableList, so writes through it throw
	 * UnsupportedOperationException rather than being silently ignored.
	 */
	@Override
	public synchronized List<E> subList(int fromIndex, int toIndex) { return Collections.unmodifiableList(instance.subList(fromIndex, toIndex)); }

	@Override
	public synchronized Object[] toArray() { return instance.toArray(); }

	@Override
	public synchronized <T> T[] toArray(T[] a) { return instance.toArray(a); }

	@Override
	public synchronized String toString() { return instance.toString(); }

}
