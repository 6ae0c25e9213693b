/*
 * Carries one token from the expression lexer, holding its numeric type code, its text, an integer
 * value, an ExprNode slot and a source position. The IDTSToken queries test the type code against
 * fixed values from 257 upward, and the queries that have no code here return false. isAsciiToken
 * reports codes below 128, which stand for single characters.
 */
package com.evvelio.base.parser;

import com.evvelio.base.parser.dtc.IDTSToken;
import com.evvelio.base.parser.dtc.SrcFileStateManager;
import com.evvelio.base.parser.dtc.SrcPos;

public class ExprParserVal implements IDTSToken {
  /** token code from the expression lexer; codes below 128 are single ASCII characters */
  public int tokenType;

  public String tokenText;
  
  public long integer;

  public ExprNode node;

  /**
   * Only the SrcFileStateManager constructor sets this, so an instance must come from that
   * constructor before getColumn or getLine is called.
   */
  SrcPos position;

  /** 
   * Constructor.
   *
   * @param sourceManager source state used for the token position, may be null
   */
  public ExprParserVal(SrcFileStateManager sourceManager) {
    // Without a source manager, the position is a plain SrcPos instead of one built from the
    // manager.
    if (sourceManager != null) {
      this.position = new SrcPos(sourceManager);
    } else {
      this.position = new SrcPos();
    }
  }

  /** 
   * Constructor.
   */
  public ExprParserVal() {
  }

  @Override
  public int getColumn() {
    return this.position.first_column;
  }

  @Override
  public int getLine() {
    return this.position.first_line;
  }

  @Override
  public boolean isV1() {
    return false;
  }

  @Override
  public boolean isPLUGIN() {
    return false;
  }

  @Override
  public boolean isMEMRESERVE() {
    return false;
  }

  /**
   * Multi-character operators use codes 257 to 264 for the shifts, comparisons and logical
   * operators, and 265 to 267 answer the literal, character literal and macro identifier queries.
   */
  @Override
  public boolean isLSHIFT() {
    return 257 == this.tokenType;
  }

  @Override
  public boolean isRSHIFT() {
    return 258 == this.tokenType;
  }

  @Override
  public boolean isLE() {
    return 259 == this.tokenType;
  }

  @Override
  public boolean isGE() {
    return 260 == this.tokenType;
  }

  @Override
  public boolean isEQ() {
    return 261 == this.tokenType;
  }

  @Override
  public boolean isNE() {
    return 262 == this.tokenType;
  }

  @Override
  public boolean isAND() {
    return 263 == this.tokenType;
  }

  @Override
  public boolean isOR() {
    return 264 == this.tokenType;
  }

  @Override
  public boolean isBITS() {
    return false;
  }

  @Override
  public boolean isDEL_PROP() {
    return false;
  }

  @Override
  public boolean isDEL_NODE() {
    return false;
  }

  @Override
  public boolean isOMIT_NO_REF() {
    return false;
  }

  @Override
  public boolean isPROPNODENAME() {
    return false;
  }

  @Override
  public boolean isLITERAL() {
    return 265 == this.tokenType;
  }

  @Override
  public boolean isCHAR_LITERAL() {
    return 266 == this.tokenType;
  }

  @Override
  public boolean isBYTE() {
    return false;
  }

  @Override
  public boolean isSTRING() {
    return false;
  }

  @Override
  public boolean isLABEL() {
    return false;
  }

  @Override
  public boolean isLABEL_MACRO_IDENTIFIER() {
    return 267 == this.tokenType;
  }

  @Override
  public boolean isLABEL_REF() {
    return false;
  }

  @Override
  public boolean isPATH_REF() {
    return false;
  }

  @Override
  public boolean isINCBIN() {
    return false;
  }

  @Override
  public boolean isAsciiToken() {
    return this.tokenType < 128;
  }

  @Override
  public String getTokenText() {
    return this.tokenText;
  }
  
}
