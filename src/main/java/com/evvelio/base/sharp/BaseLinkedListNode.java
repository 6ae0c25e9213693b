/*
 * List node that knows its owning list, so Remove unlinks it directly; list is null once the node
 * is detached.
 */
package com.evvelio.base.sharp;

public class BaseLinkedListNode<T> {
	public T Value;
	public BaseLinkedListNode<T> Next;
	public BaseLinkedListNode<T> Previous;
	BaseLinkedList<T> list;

	protected BaseLinkedListNode(T value) {
		this.Value = value;
	}

	/** Unlinks this node from its list. */
	public void Remove() {
		if (list != null) {
			list.unlink(this);
		}
	}
}
