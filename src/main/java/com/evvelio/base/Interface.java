/*
 * Nests the IObjectBase contract for objects that report a name.
 */
package com.evvelio.base;

public class Interface {
	public interface IObjectBase {
		String getObjectName();
	}
}
