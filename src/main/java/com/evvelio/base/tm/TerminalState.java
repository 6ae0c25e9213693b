package com.evvelio.base.tm;

/** Connection state of an embedded terminal (names as in Eclipse TM Terminal). */
public enum TerminalState {
	CONNECTING, CONNECTED, CLOSED
}
