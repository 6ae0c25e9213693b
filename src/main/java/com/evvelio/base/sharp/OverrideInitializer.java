package com.evvelio.base.sharp;

/**
 * Runs an override while a field initializer runs, so a subclass can replace inherited fields.
 */
public class OverrideInitializer {
	public OverrideInitializer(IOverride override) {
		override.override();
	}
}
