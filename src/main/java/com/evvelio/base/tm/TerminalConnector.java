package com.evvelio.base.tm;

/** Connector that makes its implementation ({@link ProcessConnector}) lazily through a factory. */
public class TerminalConnector extends org.eclipse.tm.internal.terminal.connector.TerminalConnector implements ITerminalConnector {

	public interface Factory extends org.eclipse.tm.internal.terminal.connector.TerminalConnector.Factory {
	}

	public TerminalConnector(Factory factory, String id, String name, boolean hidden) {
		super(factory, id, name, hidden);
	}
}
