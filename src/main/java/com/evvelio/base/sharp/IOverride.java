/*
 * A single action, which OverrideInitializer runs from its constructor.
 */
package com.evvelio.base.sharp;

public interface IOverride {
	void override();
}
