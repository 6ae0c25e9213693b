package com.evvelio.base.tm;

/** Listener of an embedded terminal; receives the TM Terminal states as {@link TerminalState}. */
public interface ITerminalListener extends org.eclipse.tm.internal.terminal.control.ITerminalListener {
	void setState(TerminalState state);

	@Override
	default void setState(org.eclipse.tm.internal.terminal.provisional.api.TerminalState state) {
		setState(TerminalState.valueOf(state.toString()));
	}
}
