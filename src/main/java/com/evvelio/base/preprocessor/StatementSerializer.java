/*
 * Accumulates preprocessed output text and a map from output lines back to source file lines.
 * appendLine(Statement) writes a statement's text after padding with blank lines up to its source
 * line, and appendLine(String) writes marker or comment lines. Both advance num, the next expected
 * source line, and overallLineNumber, the output lines so far. updateSrcMap groups consecutive
 * output lines from one file into SrcRange entries, which lookupFilePosition reads back.
 */
package com.evvelio.base.preprocessor;

import com.evvelio.base.Util;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.GenericDataSet;

import java.util.ArrayList;

public class StatementSerializer
{
	public int num = 0;

	/**
	 * Holds flags such as IsIf0, which SsPreprocessor.evaluate sets.
	 */
	protected transient GenericDataSet dataset;

	public GenericDataSet getDataSet()
	{
		return dataset;
	}

	protected transient int overallLineNumber = 0;

	public StatementSerializer()
	{
		dataset = new GenericDataSet();
	}

	public BaseDictionary<Integer, Statement> expandMacroLine = new BaseDictionary<>();
	public ArrayList<SrcRange> srcMap = new ArrayList<>();
	public StringBuilder strb = new StringBuilder();

	public ArrayList<String> includes = new ArrayList<>();
	public ArrayList<String> includedDtsi = new ArrayList<>();
	public ArrayList<IncludeStatement> includedDtsiStatement = new ArrayList<>();
	public ArrayList<String> includeNotFound = new ArrayList<>();

	/**
	 * Empties and nulls the buffers but keeps srcMap; afterwards toString and the append methods
	 * fail on the null strb.
	 */
	public void canonicalize()
	{
		StatementSerializer srcInfo = this;
		srcInfo.expandMacroLine.clear();
		srcInfo.includedDtsi.clear();
		srcInfo.includeNotFound.clear();
		srcInfo.includes.clear();

		srcInfo.expandMacroLine = null;
		srcInfo.includes = null;
		srcInfo.includeNotFound = null;
		srcInfo.includes = null;

		srcInfo.strb.setLength(0);
		srcInfo.strb = null;
	}

	public ArrayList<String> getIncludes()
	{
		return this.includes;
	}

	public ArrayList<String> getIncludedDtsi()
	{
		return this.includedDtsi;
	}

	public void dispose()
	{
		// Returns early when strb is already null, as after canonicalize or an earlier dispose.
		if (strb == null)
			return;
		if (srcMap != null)
			srcMap.clear();
		srcMap = null;

		strb = null;

	}

	public SrcPosInfo lookupFilePosition(int line)
	{
		SrcPosInfo ret = new SrcPosInfo();
		if (srcMap.size() >= 1)
		{
			for (SrcRange r : srcMap)
			{
				if (line >= r.getStartLineNumber() && line <= r.getEndLineNumber())
				{
					int offset = (line - r.getStartLineNumber()) + r.getSrcStartLineNumber();
					ret.setFileName(r.getFileName());
					ret.setLineNumber(offset);
				}
			}
			return ret;
		}
		else
		{
			ret.setLineNumber(line);

			return ret;
		}
	}

	protected String numberOwnedFile;

	public void appendNewLineto(Statement stat)
	{
		if ((stat.lineNumber - this.num) >= 1)
		{
			if (!Util.CString.IsNullOrEmpty(this.numberOwnedFile) && this.numberOwnedFile.equals(stat.posInfo.getFileName()))
			{
				for (int i = 0; i < (stat.posInfo.getLineNumber() - this.num); i++)
				{
					updateSrcMap(stat);

					this.strb.append("\n");
					overallLineNumber++;
				}
				this.num += (stat.posInfo.getLineNumber() - this.num);

			}
		}
	}

	public void appendLine(Statement stat)
	{
		this.appendNewLineto(stat);

		this.strb.append(stat.line + "\n");

		updateSrcMap(stat);

		// num becomes the line after this one, so an immediately following line needs no padding.
		this.num = stat.posInfo.getLineNumber() + 1;
		this.numberOwnedFile = stat.posInfo.getFileName();
		overallLineNumber++;
	}

	private void updateSrcMap(Statement stat)
	{
		if (stat.posInfo == null)
		{
			return;
		}
		if (this.srcMap.isEmpty())
		{
			this.srcMap.add(new SrcRange(stat.posInfo.getFileName(), overallLineNumber, overallLineNumber,
					stat.posInfo.getLineNumber(), stat.posInfo.getLineNumber()));
		}
		else
		{
			SrcRange last = this.srcMap.get(this.srcMap.size() - 1);

			// A change of file name, compared by reference, starts a new range; otherwise the last
			// range grows to this output line.
			if (stat.posInfo.getFileName() != last.getFileName())
			{
				this.srcMap.add(new SrcRange(stat.posInfo.getFileName(), overallLineNumber, overallLineNumber,
						stat.posInfo.getLineNumber(), stat.posInfo.getLineNumber()));
			}
			else
			{
				last.setEndLineNumber(overallLineNumber);
				last.setSrcEndLineNumber(stat.posInfo.getLineNumber());
			}
		}
	}

	public void appendLine(String content)
	{
		if (Util.CString.IsNullOrEmpty(content))
		{
			this.strb.append("\n");
		}
		else
		{
			this.strb.append(content + "\n");
		}

		// Marker lines extend the last range's output end but not its source end, so they count as
		// part of the previous file's range.
		if (!this.srcMap.isEmpty())
		{
			SrcRange last = this.srcMap.get(this.srcMap.size() - 1);
			last.setEndLineNumber(overallLineNumber);
		}

		this.num++;
		overallLineNumber++;

	}

	public void appendLine()
	{
		this.appendLine("");
	}

	@Override
	public String toString()
	{
		return this.strb.toString();
	}

}
