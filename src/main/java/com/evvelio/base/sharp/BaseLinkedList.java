/*
 * Doubly linked list whose AddLast returns the new node, so a caller can later unlink it directly
 * through BaseLinkedListNode.Remove. linkAfter and unlink are the only places that change head,
 * tail, count and each node's owning list, and every add and removal goes through them.
 */
package com.evvelio.base.sharp;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list that hands out its nodes, C# style.
 */
public class BaseLinkedList<T> extends AbstractCollection<T> {
	protected BaseLinkedListNode<T> head;
	protected BaseLinkedListNode<T> tail;
	protected int count;

	public final IGetter<BaseLinkedListNode<T>> First = () -> head;
	public final IGetter<Boolean> IsEmpty = () -> count == 0;

	protected BaseLinkedListNode<T> newNode(T value) {
		return new BaseLinkedListNode<T>(value);
	}

	public BaseLinkedListNode<T> AddLast(T value) {
		BaseLinkedListNode<T> node = newNode(value);
		linkAfter(tail, node);
		return node;
	}

	void linkAfter(BaseLinkedListNode<T> prev, BaseLinkedListNode<T> node) {
		node.list = this;
		node.Previous = prev;
		// A null prev inserts at the head, and a null Next means the node becomes the new tail.
		node.Next = prev == null ? head : prev.Next;
		if (node.Next != null) {
			node.Next.Previous = node;
		} else {
			tail = node;
		}
		if (prev != null) {
			prev.Next = node;
		} else {
			head = node;
		}
		count++;
	}

	void unlink(BaseLinkedListNode<T> node) {
		// Nodes of another list, and already unlinked nodes whose list is null, are ignored, so
		// removing a node twice does nothing.
		if (node.list != this) {
			return;
		}
		if (node.Previous != null) {
			node.Previous.Next = node.Next;
		} else {
			head = node.Next;
		}
		if (node.Next != null) {
			node.Next.Previous = node.Previous;
		} else {
			tail = node.Previous;
		}
		node.Next = null;
		node.Previous = null;
		node.list = null;
		count--;
	}

	public BaseLinkedListNode<T> RemoveFirst() {
		BaseLinkedListNode<T> node = head;
		if (node != null) {
			unlink(node);
		}
		return node;
	}

	public BaseLinkedListNode<T> RemoveLast() {
		BaseLinkedListNode<T> node = tail;
		if (node != null) {
			unlink(node);
		}
		return node;
	}

	@Override
	public boolean add(T value) {
		AddLast(value);
		return true;
	}

	@Override
	public boolean remove(Object value) {
		for (BaseLinkedListNode<T> n = head; n != null; n = n.Next) {
			// Removes only the first match, comparing with equals and treating null as equal to
			// null.
			if (value == null ? n.Value == null : value.equals(n.Value)) {
				unlink(n);
				return true;
			}
		}
		return false;
	}

	@Override
	public int size() {
		return count;
	}

	@Override
	public void clear() {
		// Unlinking each node clears its owner, so calling Remove on an old node afterwards does
		// nothing.
		while (head != null) {
			unlink(head);
		}
	}

	public void Clear() {
		clear();
	}

	public void dispose() {
		clear();
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			BaseLinkedListNode<T> next = head;

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public T next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				T v = next.Value;
				// Steps past the node before returning its value, so unlinking the returned node
				// keeps the walk going.
				next = next.Next;
				return v;
			}
		};
	}
}
