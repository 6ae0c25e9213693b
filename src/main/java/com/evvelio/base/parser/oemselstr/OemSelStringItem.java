/*
 * Entry with raw source text, name and value, plus a flag marking it as changed; toString shows
 * the raw text with its offset and line range.
 */
package com.evvelio.base.parser.oemselstr;

public class OemSelStringItem extends  IOemSelString.SourcePosInfo {
  public String		raw="";
  public String		name;
  public String val;
  boolean updated=false;
  public  void	markUpdated(boolean update){
	  updated=update;
  }
  public boolean	isUpdated(){
	  return updated;
  }
  public  String getName() {
	  return name;
  }
	@Override
	public  String toString(){
		return String.format("%s (offset:%d-%d) (line:%d-%d)", raw, startOffset, endOffset,startLine,endLine);
	}
}
