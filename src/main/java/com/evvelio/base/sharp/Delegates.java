/*
 * Provides single-method callback interfaces named after C# delegates, and IterableEx, a lazy
 * wrapper that chains filter, translate and merge over any Iterable and ends in a list, vector,
 * array or dictionary. The forall overloads are the entry points: they turn arrays, iterables,
 * iterators and enumerations into an IterableEx, and give an empty one for null input. Chained
 * calls only build new IterableEx objects whose iterator() opens a fresh iterator on the wrapped
 * source, so nothing is read until iteration or a to... or map call walks the chain.
 */
package com.evvelio.base.sharp;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * C#-style delegates and LINQ-like helpers over iterables.
 */
public final class Delegates {

	private Delegates() {
	}

	public interface Action {
		void Invoke();
	}

	public interface Action1<A> {
		void Invoke(A a);
	}

	public interface Action2<A, B> {
		void Invoke(A a, B b);
	}

	public interface Func<R> {
		R Invoke();
	}

	public interface Func1<A, R> {
		R Invoke(A a);
	}

	public interface Func2<A, B, R> {
		R Invoke(A a, B b);
	}

	public interface Func3<A, B, C, R> {
		R Invoke(A a, B b, C c);
	}

	public interface Func4<A, B, C, D, R> {
		R Invoke(A a, B b, C c, D d);
	}

	/**
	 * An iterable with chained filter / translate / collect operations.
	 */
	public static class IterableEx<T> implements Iterable<T> {
		/**
		 * The wrapped iterable; every chained operation and every collect call iterates it again,
		 * so a one-shot source from forall(Iterator) yields its items only the first time.
		 */
		private final Iterable<T> source;

		public IterableEx(Iterable<T> source) {
			this.source = source;
		}

		@Override
		public Iterator<T> iterator() {
			return source.iterator();
		}

		/**
		 * Lazy: an item is kept when the predicate returns true, and a null result counts as
		 * false. Each iterator() call on the result starts a new pass over source.
		 */
		public IterableEx<T> filter(Func1<T, Boolean> predicate) {
			return new IterableEx<T>(() -> new Iterator<T>() {
				private final Iterator<T> it = source.iterator();
				private T next;
				private boolean ready;

				@Override
				public boolean hasNext() {
					// Pulls items until one passes or the source ends; ready stays true until
					// next() takes the buffered item, so repeated hasNext() calls never skip an
					// element.
					while (!ready && it.hasNext()) {
						T t = it.next();
						Boolean ok = predicate.Invoke(t);
						if (ok != null && ok) {
							next = t;
							ready = true;
						}
					}
					return ready;
				}

				@Override
				public T next() {
					if (!hasNext()) {
						throw new NoSuchElementException();
					}
					// Clearing the flag lets the following hasNext() fetch a new item.
					ready = false;
					return next;
				}
			});
		}

		public <R> IterableEx<R> translate(Func1<T, R> func) {
			// The lambda calls Delegates.iterator on each pass, so every pass gets its own source
			// iterator and func runs once per item read.
			return new IterableEx<R>(() -> Delegates.iterator(source, func));
		}

		/**
		 * Items of source come first, then those of other; a null other adds nothing.
		 */
		public IterableEx<T> merge(Iterable<T> other) {
			return forall(source, other);
		}

		public ArrayList<T> toArrayList() {
			ArrayList<T> list = new ArrayList<T>();
			for (T t : source) {
				list.add(t);
			}
			return list;
		}

		public Vector<T> toVector() {
			return new Vector<T>(toArrayList());
		}

		/**
		 * An array whose component type is the common class of the elements; with none to tell, the caller's
		 * element type, from the empty array Java passes for {@code elementType}.
		 */
		@SafeVarargs
		@SuppressWarnings("unchecked")
		public final T[] toArray(T... elementType) {
			ArrayList<T> list = toArrayList();
			Class<?> type = null;
			for (T t : list) {
				if (t == null) {
					continue;
				}
				Class<?> c = t.getClass();
				if (type == null) {
					type = c;
				}
				// Climbs the superclass chain until the type covers every non-null element seen so
				// far; an Integer then a Double moves it from Integer to Number. Object covers any
				// class, so the climb always stops.
				while (!type.isAssignableFrom(c)) {
					type = type.getSuperclass();
				}
			}
			// With no non-null element the type comes from the wrapped array when this directly
			// wraps forall(T[]), otherwise from the component type of the elementType array.
			if (type == null) {
				type = source instanceof ArrayIterable ? ((ArrayIterable<T>) source).componentType : elementType.getClass().getComponentType();
			}
			return list.toArray((T[]) Array.newInstance(type, list.size()));
		}

		/**
		 * Collects key value pairs into a dictionary.
		 */
		@SuppressWarnings("unchecked")
		public <K, V> BaseDictionary<K, V> map() {
			BaseDictionary<K, V> dict = new Dictionary<K, V>();
			for (T t : source) {
				// KeyValuePair elements give Key and Value; every other element is cast to
				// Map.Entry, so any other type fails with ClassCastException.
				if (t instanceof KeyValuePair) {
					KeyValuePair<K, V> p = (KeyValuePair<K, V>) t;
					dict.put(p.Key, p.Value);
				} else {
					Map.Entry<K, V> e = (Map.Entry<K, V>) t;
					dict.put(e.getKey(), e.getValue());
				}
			}
			return dict;
		}
	}

	/**
	 * Keeps the array's runtime component type so toArray can rebuild that type when no element
	 * tells it: a String[] of nulls gives a String[] again.
	 */
	private static class ArrayIterable<T> implements Iterable<T> {
		final T[] array;
		final Class<?> componentType;

		ArrayIterable(T[] array) {
			this.array = array;
			this.componentType = array.getClass().getComponentType();
		}

		@Override
		public Iterator<T> iterator() {
			return new Iterator<T>() {
				int i = 0;

				@Override
				public boolean hasNext() {
					return i < array.length;
				}

				@Override
				public T next() {
					if (i >= array.length) {
						throw new NoSuchElementException();
					}
					return array[i++];
				}
			};
		}
	}

	/**
	 * A null array gives an empty IterableEx; the array itself is held, not copied, so later
	 * writes to it show in later passes.
	 */
	public static <T> IterableEx<T> forall(T[] array) {
		if (array == null) {
			return NullIterable();
		}
		return new IterableEx<T>(new ArrayIterable<T>(array));
	}

	public static <T> IterableEx<T> forall(Iterable<T> iterable) {
		if (iterable == null) {
			return NullIterable();
		}
		// An IterableEx is returned as is rather than wrapped again.
		if (iterable instanceof IterableEx) {
			return (IterableEx<T>) iterable;
		}
		return new IterableEx<T>(iterable);
	}

	/** One pass over an iterator: the result can be iterated once. */
	public static <T> IterableEx<T> forall(Iterator<T> iterator) {
		if (iterator == null) {
			return NullIterable();
		}
		// Every iterator() call returns this same iterator object, so a second pass finds it
		// already used up.
		return new IterableEx<T>(() -> iterator);
	}

	public static <T> IterableEx<T> forall(Enumeration<T> enumeration) {
		if (enumeration == null) {
			return NullIterable();
		}
		// Goes through asIterator, so the result is one pass only as well.
		return forall(enumeration.asIterator());
	}

	public static <T> IterableEx<T> forall(Iterable<T> first, Iterable<T> second) {
		return new IterableEx<T>(() -> new Iterator<T>() {
			// A null first or second is read as empty.
			private Iterator<T> it = first == null ? Collections.emptyIterator() : first.iterator();
			private boolean onSecond = false;

			@Override
			public boolean hasNext() {
				// Switches to second once, the first time first is exhausted; second.iterator() is
				// only opened then, and after that hasNext follows second alone.
				if (!it.hasNext() && !onSecond) {
					onSecond = true;
					it = second == null ? Collections.emptyIterator() : second.iterator();
				}
				return it.hasNext();
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return it.next();
			}
		});
	}

	public static <T> IterableEx<T> NullIterable() {
		return new IterableEx<T>(Collections.emptyList());
	}

	public static <T> Iterator<T> NullIterator() {
		return Collections.emptyIterator();
	}

	/**
	 * Maps lazily: map runs once per next() call, while hasNext and end-of-source behaviour come
	 * straight from the source iterator. A null source throws NullPointerException here, at call
	 * time.
	 */
	public static <A, B> Iterator<B> iterator(Iterable<A> source, Func1<A, B> map) {
		Iterator<A> it = source.iterator();
		return new Iterator<B>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public B next() {
				return map.Invoke(it.next());
			}
		};
	}

	/**
	 * Flattens the iterators that inner gives for the value of each node of outer.
	 */
	public static <A, B> Iterator<B> EnumerateNestedIterator(Iterator<? extends BaseLinkedListNode<A>> outer,
			Func1<A, Iterator<B>> inner) {
		return new Iterator<B>() {
			private Iterator<B> current = Collections.emptyIterator();

			@Override
			public boolean hasNext() {
				// Skips outer nodes that are null, whose inner result is null, or whose inner
				// iterator is empty, so when the loop ends current has an item or outer is
				// exhausted.
				while (!current.hasNext() && outer.hasNext()) {
					BaseLinkedListNode<A> node = outer.next();
					Iterator<B> next = node == null ? null : inner.Invoke(node.Value);
					current = next == null ? Collections.emptyIterator() : next;
				}
				return current.hasNext();
			}

			@Override
			public B next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return current.next();
			}
		};
	}

	/**
	 * Copies in iteration order with AddLast; a null items throws NullPointerException from the
	 * for-each.
	 */
	public static <T> BaseLinkedList<T> tolist(Iterable<T> items) {
		BaseLinkedList<T> list = new BaseLinkedList<T>();
		for (T t : items) {
			list.AddLast(t);
		}
		return list;
	}
}
