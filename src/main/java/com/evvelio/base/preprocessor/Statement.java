/*
 * A single source line in the preprocessor's tree, tagged with its absolute line number and its
 * file position.
 */
package com.evvelio.base.preprocessor;

import com.evvelio.base.Util;

public class Statement
{
	/**
	 * Shared by every statement in the JVM; each constructor takes the current value and
	 * increments it.
	 */
	public static long SeriesNo = 0;

	public long Id;

	public String getUniqueId()
	{
		return "Statement~" + this.Id;
	}

	public Statement()
	{
		Id = SeriesNo++;
	}

	public SrcPosInfo posInfo = new SrcPosInfo();
	public boolean isCondition;
	public String line;
	public String origLine;

	public int lineNumber = 0;
	public boolean isEmptyIncludeLine;

	@Override
	public String toString()
	{
		if (posInfo != null)
		{
			return String.format("[%s:%d(%d)]%s", posInfo.getFileName(), posInfo.getLineNumber(), lineNumber,
					line);
		}
		else if (!Util.CString.IsNullOrEmpty(line))
		{
			return line;
		}
		else
		{
			return super.toString();
		}
	}
}
