/*
 * Holds a file name plus two line ranges in the five items of a tuple. Item2 and item3 are the
 * start and end line, and item4 and item5 are the start and end source line. For example,
 * ("a.json", 1, 3, 10, 12) prints as [a.json:1,3(10,12)].
 */
package com.evvelio.base.preprocessor;

import com.evvelio.base.sharp.Tuples;

public class SrcRange  extends Tuples.Tuple5<String, Integer,Integer,Integer,Integer> {

	public SrcRange(String fileName,int startLine,int endLine,int srcStartLine,int srcEndLine)
	{
		 this.setFileName(fileName);
		 this.setStartLineNumber(startLine);
		 this.setEndLineNumber(endLine);
		 this.setSrcStartLineNumber(srcStartLine);
		 this.setSrcEndLineNumber(srcEndLine);
	}
	/**
	 * Sets no items; each value has to be assigned through its setter before the int getters read
	 * it.
	 */
	public SrcRange()
	{
		
	}

	
	public void setFileName(String value)
	{
		this.item1 = value;
	}

	public String getFileName()
	{
		return item1;
	}

	public void setStartLineNumber(int value)
	{
		this.item2 = value;
	}
	
	public int getStartLineNumber()
	{
		return item2;
	}
	
	public void setEndLineNumber(int value)
	{
		this.item3 = value;
	}
	
	public int getEndLineNumber()
	{
		return item3;
	}
	
	public void setSrcStartLineNumber(int value)
	{
		this.item4 = value;
	}
	
	public int getSrcStartLineNumber() {
		return this.item4; 
	}
	
	public void setSrcEndLineNumber(int value) {
		this.item5 = value;
	}
	
	public int getSrcEndLineNumber()  {
		return this.item5;
	}

	public String toString()
	{
		return String.format("[%s:%d,%d(%d,%d)]", getFileName(), getStartLineNumber(), getEndLineNumber(), getSrcStartLineNumber(), getSrcEndLineNumber());
	}
}
