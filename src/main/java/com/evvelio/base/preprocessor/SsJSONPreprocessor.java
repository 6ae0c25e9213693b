/*
 * Reads a file line by line into a flat list of Statements under one root CompoundStatement,
 * recording the file name and line number on each. Lines whose text starts with "//" after leading
 * whitespace are replaced by commentTransformer's result. parse must run before evaluateResult,
 * which writes every statement into a StatementSerializer. preprocessFileToNode then parses that
 * text as JSON into an SsNode.
 */
package com.evvelio.base.preprocessor;

import com.evvelio.base.SsJson;
import com.evvelio.base.SsNode;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.sharp.Delegates;

public class SsJSONPreprocessor  {
	
	public String filename;
	public CompoundStatement children = new CompoundStatement(false, null,null);
	// Applied to lines starting with "//"; by default such lines become empty
	protected transient Delegates.Func1<String,String> commentTransformer = (x)-> "";

	public SsJSONPreprocessor(String filename)
	{
		this.filename = filename;
	}
	
	
	public static String preprocessFile(String filename)
	{
		StatementSerializer ret = preprocessFileWithMap(filename,null);
		return ret.toString();
	}
	
	public static StatementSerializer preprocessFileWithMap(String filename, Delegates.Func1<String,String> transform)
	{
		SsJSONPreprocessor preprocess = new SsJSONPreprocessor(filename);
		// A null transform keeps the default that blanks comment lines.
		if (transform != null)
			preprocess.commentTransformer = transform;
		
		preprocess.parse();
		return preprocess.evaluateResult();
	}
	
	public static SsNode preprocessFileToNode(String filename, Delegates.Func1<String,String> transform)
	{
		
		StatementSerializer strb = preprocessFileWithMap(filename,transform);
		// The cast throws ClassCastException if the parsed JSON is not an SsNode.
		SsNode node = (SsNode) SsJson.readJsonStringToNode( strb.toString());
		return node;
		
	}
	private StatementSerializer evaluateResult() {
		StatementSerializer strb = new StatementSerializer();
		try {
			for (Statement s : children.children) {
				strb.appendLine(s);
			}
			return strb;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return strb;
	}
	
	private void parse()
	{
		// Line numbers are 1-based, matching the file.
		int num = 1;
		for(String statement : UtilFile.readlines(this.filename) )
		{
			String statement2 = statement;
			String trimStatament = Util.CString.TrimStart(statement);
			if (trimStatament.startsWith("//") && this.commentTransformer != null)
			{
				// The full untrimmed line is passed in, and its replacement still becomes a
				// Statement, so a blanked comment keeps later statements on their original line
				// numbers.
				statement2 = this.commentTransformer.Invoke(statement);
			}
			Statement state = children.append(statement2);
			state.lineNumber = num;
			state.posInfo.setLineNumber(state.lineNumber);
			state.posInfo.setFileName(this.filename);
			num ++;
		}
	}
}
