/*
 * File name and line number stored in a two-item tuple and printed as [file:line].
 */
package com.evvelio.base.preprocessor;

import com.evvelio.base.sharp.Tuples;

public class SrcPosInfo  extends Tuples.Tuple2<String,Integer>{

	public void setFileName(String value)
	{
		item1 = value;
	}

	public String getFileName()
	{
		return item1;
	}

	public void setLineNumber(int value)
	{
		item2 = value;
	}

	public int getLineNumber()
	{
		// An unset line number is reported as -1.
		if (item2 == null)
			return -1;
		return item2;
	}
	public String toString()
	{
		return String.format("[%s:%d]", getFileName(), getLineNumber());
	}
}
