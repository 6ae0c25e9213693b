package com.evvelio.base.sharp;

public class LinkedListNode<T> extends BaseLinkedListNode<T> {
	protected LinkedListNode(T value) {
		super(value);
	}

	@SuppressWarnings("unchecked")
	public LinkedList<T> getParent() {
		return (LinkedList<T>) list;
	}

	/** Moves this node to stand right after the given node, in that node's list. */
	public void MoveAfter(LinkedListNode<T> prev) {
		if (prev == null || prev == this || prev.list == null) {
			return;
		}
		BaseLinkedList<T> target = prev.list;
		Remove();
		target.linkAfter(prev, this);
	}
}
