/*
 * Tokenizer with three lexer states (default, byte-string and property/node-name) that are
 * switched by the set methods and queried by the is methods. tokenizeDTS splits content into
 * IDTSToken lists, and getTokensDTS returns the token list.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.parser.ITokenizer;

import java.util.ArrayList;

public interface IDTSTokenizer extends ITokenizer {
    void setDefaultState();
    void setByteStringState();
    void setPropNodeState();
    boolean isDefaultState();
    boolean isByteStringState();
    boolean isPropNodeState();
    ArrayList<IDTSToken> tokenizeDTS(String content);
    ArrayList<IDTSToken> getTokensDTS();
}
