/*
 * A serializable, iterable link in a singly linked chain, identified by an id.
 */
package com.evvelio.base.parser.dtc;

import java.io.Serializable;

public interface IChainable<T> extends Serializable, Iterable<T> {
	T getNext();
	void setNext(T next);
	String getId();
}
