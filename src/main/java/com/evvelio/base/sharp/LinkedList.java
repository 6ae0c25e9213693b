/*
 * Linked list whose nodes are always made as LinkedListNode, so the covariant overrides of
 * AddLast, RemoveFirst and RemoveLast can cast the base nodes they get back. A cleared event is
 * created only on first request and fires before the contents go. backiterator and backiterable
 * walk the Previous links from the tail.
 */
package com.evvelio.base.sharp;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;

public class LinkedList<T> extends BaseLinkedList<T> {
	/**
	 * The lambda reads count at each get(), so Count reports the live size, not the size at
	 * construction.
	 */
	public final IGetter<Integer> Count = () -> count;
	private EventDelegate<INotification<INotificationEventArgs>> cleared;

	@Override
	protected BaseLinkedListNode<T> newNode(T value) {
		return new LinkedListNode<T>(value);
	}

	@Override
	public LinkedListNode<T> AddLast(T value) {
		return (LinkedListNode<T>) super.AddLast(value);
	}

	@Override
	public LinkedListNode<T> RemoveFirst() {
		return (LinkedListNode<T>) super.RemoveFirst();
	}

	@Override
	public LinkedListNode<T> RemoveLast() {
		return (LinkedListNode<T>) super.RemoveLast();
	}

	public EventDelegate<INotification<INotificationEventArgs>> onCleared() {
		if (cleared == null) {
			cleared = new EventDelegate<INotification<INotificationEventArgs>>();
		}
		return cleared;
	}

	@Override
	public void clear() {
		// Listeners run before super.clear(), so they can still see the old contents; if onCleared
		// was never called no delegate exists and nothing fires.
		if (cleared != null) {
			cleared.invoke(this, new INotificationEventArgs());
		}
		super.clear();
	}

	/** The nodes from last to first. */
	public Iterator<LinkedListNode<T>> backiterator() {
		return new Iterator<LinkedListNode<T>>() {
			BaseLinkedListNode<T> next = tail;

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public LinkedListNode<T> next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				BaseLinkedListNode<T> n = next;
				// The cursor moves to the previous node before the current one is handed out, so
				// the caller may remove the returned node and the walk goes on.
				next = n.Previous;
				return (LinkedListNode<T>) n;
			}
		};
	}

	/** The values from last to first. */
	public Iterable<T> backiterable() {
		// Each iteration starts a fresh backiterator and maps each node to its Value.
		return () -> Delegates.iterator(() -> backiterator(), n -> n.Value);
	}
}
