package com.evvelio.base.tm;

/** A connector of the embedded terminal (Eclipse TM Terminal connector). */
public interface ITerminalConnector extends org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector {
}
