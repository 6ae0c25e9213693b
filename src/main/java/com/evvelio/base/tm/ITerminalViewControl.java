package com.evvelio.base.tm;

/** The embedded VT100 terminal widget (Eclipse TM Terminal view control). */
public interface ITerminalViewControl extends org.eclipse.tm.internal.terminal.control.ITerminalViewControl {
}
