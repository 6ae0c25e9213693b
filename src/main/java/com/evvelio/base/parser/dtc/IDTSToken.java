/*
 * Lexer token for device-tree source that extends IToken with one predicate per token kind. The
 * kinds include directives, shift and comparison operators, deletion and omit directives,
 * literals, strings, labels, label and path references, and incbin, so callers test the kind
 * through these methods.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.parser.IToken;

public interface IDTSToken extends IToken {

    boolean isV1();
    boolean isPLUGIN();
    boolean isMEMRESERVE();
    boolean isLSHIFT();
    boolean isRSHIFT();
    boolean isLE();
    boolean isGE();
    boolean isEQ();
    boolean isNE();
    boolean isAND();
    boolean isOR();
    boolean isBITS();
    boolean isDEL_PROP();
    boolean isDEL_NODE();
    boolean isOMIT_NO_REF();
    boolean isPROPNODENAME();
    boolean isLITERAL();
    boolean isCHAR_LITERAL();
    boolean isBYTE();
    boolean isSTRING();
    boolean isLABEL();
    boolean isLABEL_MACRO_IDENTIFIER();
    boolean isLABEL_REF();
    boolean isPATH_REF();
    boolean isINCBIN();

}
