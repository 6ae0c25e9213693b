package com.evvelio.base.parser;

import java.util.ArrayList;

public interface ITokenizer {
	
	ArrayList<IToken> getTokens();

	boolean isNull();

	ArrayList<IToken> tokenize(String line);

	/**
	 * tokenizer can have multiple state
	 */
	default int getCurrentState(){
		// Single-state tokenizers keep these defaults: state is always 0 and setCurrentState does
		// nothing.
		return 0;
	}

	/**
	 * set the current state to new state
	 */
	default void setCurrentState(int state){}
}
