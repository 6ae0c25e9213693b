/*
 * Builds a tree of conditional blocks from C-style preprocessor source, then flattens it back to
 * text. parse feeds each line to handleLine, which grows the tree under the current node. #if,
 * #ifdef and #ifndef open a child block, #else if and #else attach branches, and #endif climbs
 * back up. #include either splices a file's lines in place or reads a .h file only for its #define
 * macros. evaluateResult then walks the tree with evaluate, chooses branches through
 * conditionHandler or defaultEvaluateCondition, and writes into a StatementSerializer that pads
 * skipped regions with blank lines. parse must run before evaluateResult.
 */
package com.evvelio.base.preprocessor;

import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.parser.ITokenizer;
import com.evvelio.base.parser.MacroExpr;
import com.evvelio.base.parser.dtc.IDTSToken;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class SsPreprocessor
{

	/**
	 * Path of the root source; parse reads it from disk only when neither a content string nor an
	 * unsaved-map entry is present, and top-level statements carry it as their file name.
	 */
	public String filename;

	/**
	 * Also matches #ifdef and #ifndef, because \s* lets "if" run straight into "def"; handleLine
	 * then tests patternIfDef to tell them apart. It cannot match #endif, which has "end" between
	 * # and "if".
	 */
	public static Pattern patternIf = Pattern.compile("\\#\\s*if\\s*(.*)|\\#\\s*if[n]?def\\s*(.*)",
			Pattern.CASE_INSENSITIVE);
	public static Pattern patternIfDef = Pattern.compile("\\#\\s*if[n]?def\\s*(.*)", Pattern.CASE_INSENSITIVE);

	public static Pattern patternElse = Pattern.compile("\\#\\s*else\\s*(.*)", Pattern.CASE_INSENSITIVE);
	/**
	 * Must be tested before patternElse, which would also accept "#else if X" with group "if X".
	 */
	public static Pattern patternElseIf = Pattern.compile("\\#\\s*else\\s*if\\s(.*)", Pattern.CASE_INSENSITIVE);
	public static Pattern patternEndIf = Pattern.compile("\\#\\s*endif\\s*(.*)", Pattern.CASE_INSENSITIVE);

	public static Pattern patternDefine = Pattern.compile("\\#\\s*define\\s*(.*)", Pattern.CASE_INSENSITIVE);

	public static Pattern patternInclude = Pattern.compile("\\#\\s*include\\s*(.*)", Pattern.CASE_INSENSITIVE);

	/**
	 * Absolute paths of the .h files met while parsing, in the order reached; evaluateResult
	 * copies this list to the serializer's includes.
	 */
	public ArrayList<String> includeHeaders = new ArrayList<>();

	/**
	 * Invoked with the resolved path, the including file and that file's source line number
	 * whenever an #include target does not exist.
	 */
	public EventDelegate<INotification<INotificationEventArgs.INotificationEventArg3<String, String, Integer>>> FileNotFound = new EventDelegate<>();

	public EventDelegate<INotification<INotificationEventArgs.INotificationEventArg3<String, String, Integer>>> MacroNotFound = new EventDelegate<>();

	/**
	 * With a handler installed, an empty condition is taken as true without calling it, so the
	 * handler only sees non-empty conditions; without one, the default rules apply.
	 */
	protected boolean evaluateCondition(CompoundStatement stat)
	{
		if (this.conditionHandler != null)
		{
			if (Util.CString.IsNullOrEmpty(stat.condition))
			{
				return true;
			}
			return this.conditionHandler.Invoke(stat);
		}
		else
		{
			return defaultEvaluateCondition(stat);
		}

	}

	/**
	 * Only "false" (in any case) or "0" is false; everything else counts as true, including "!X"
	 * from #ifndef and a bare name from #ifdef, because macros are not looked up. Example: "FALSE"
	 * gives false, while "1" and "x > 3" give true.
	 */
	public static boolean defaultEvaluateCondition(CompoundStatement stat)
	{
		if (Util.CString.IsNullOrEmpty(stat.condition))
		{
			return true;
		}
		String lower = stat.condition.toLowerCase();

		if (lower.contentEquals("false") || lower.equals("0"))
			return false;

		return true;
	}

	/**
	 * Strips any argument list: "MAX(a,b)" gives "MAX", and "PI", which has no '(', is returned as
	 * is.
	 */
	public static String extractTokenName(IDTSToken token)
	{
		String tokenTxt = token.getTokenText();
		int idxOfBraket = tokenTxt.indexOf('(');
		if (idxOfBraket > -1)
		{
			tokenTxt = tokenTxt.substring(0, idxOfBraket);
		}
		return tokenTxt;
	}

	/**
	 * Hook run on each plain line just before it is written; it is empty here, so lines pass
	 * through unchanged unless a subclass overrides it.
	 */
	protected void expandMacroInLine(StatementSerializer strb, Statement subStat)
	{ // nothing todo at here
	}

	/**
	 * Read only during evaluate; the static helpers set it after parse, so it may be replaced at
	 * any point before evaluateResult.
	 */
	protected Delegates.Func1<CompoundStatement, Boolean> conditionHandler;

	protected Delegates.Func<ITokenizer> tokenizerGetter;

	/**
	 * Writes each child of a block in order. outputEmptyLine is true inside branches not taken.
	 * Plain lines then go through appendNewLineto, which emits only padding newlines up to the
	 * line's source position and never its text, so later output lines stay aligned with the
	 * source. The flag is handed down to nested conditionals, so even a true #if inside a dropped
	 * branch writes no source text.
	 */
	private void expandCompondStatementBody(StatementSerializer strb, CompoundStatement stat, boolean outputEmptyLine)
	{
		// sub statements
		for (Statement subStat : stat.children)
		{
			// A null child becomes a blank line so the line count is kept.
			if (subStat == null)
			{
				strb.appendLine();
				continue;
			}

			// A .h include leaves only a comment naming the header; the header's contents never
			// reach the output.
			if (subStat.isEmptyIncludeLine)
			{
				strb.appendLine("//" + subStat.posInfo.getFileName());// tag the empty file source

				continue;
			}
			// Empty lines and lines starting with // are written behind an extra leading //.
			if (Util.CString.IsNullOrEmpty(subStat.line) || subStat.line.startsWith("//"))
			{
				strb.appendLine("//" + subStat.line);
				continue;
			}
			if (!subStat.isCondition)
			{
				expandMacroInLine(strb, subStat);
				if (outputEmptyLine)
					strb.appendNewLineto(subStat);
				else
					strb.appendLine(subStat);
			}
			else
			{
				// isCondition marks a nested block, which is cast and evaluated recursively with
				// the same outputEmptyLine.
				evaluate(strb, (CompoundStatement) subStat, outputEmptyLine);
			}

		}
	}

	/**
	 * Handed to the serializer by evaluateResult; nothing in this class adds entries to it.
	 */
	protected BaseDictionary<Integer, Statement> expandMacroLine = new BaseDictionary<>();

	/**
	 * Picks at most one branch of a conditional. If the condition holds, its body is written.
	 * Otherwise the #else if blocks are tried in order. The first true one is written and ends the
	 * scan, and each false one before it is written as padding only. If none holds, the #else
	 * block is written, and the #if body gets no output at all. With no #else, the #if body is
	 * written as padding. Returns the serializer it was given.
	 */
	protected StatementSerializer evaluate(StatementSerializer strb, CompoundStatement stat, boolean outputEmptyLine)
	{
		boolean elseIfCondtion = false;
		if (evaluateCondition(stat))
		{
			// condition holds
			if ("endif".equals(stat.condition))
			{
				strb.dataset.set("IsIf0", false);
			}
			// Each marker comment takes one output line and advances the serializer's num and
			// overall line count.
			strb.appendLine("//if" + stat.condition);
			expandCompondStatementBody(strb, stat, outputEmptyLine);

		}
		else
		{
			// handle `elif`
			if (stat.elseIfBlocks != null && stat.elseIfBlocks.size() > 0)
			{
				// A single blank line is written before the #else if chain is tried.
				strb.appendLine();

				for (CompoundStatement elifStat : stat.elseIfBlocks)
				{
					if (evaluateCondition(elifStat))
					{
						elseIfCondtion = true;
						strb.appendLine("//elif" + stat.condition);
						expandCompondStatementBody(strb, elifStat, outputEmptyLine);
						break;
					}
					else
					{
						strb.appendLine("//elif2" + stat.condition);
						// A false branch is still walked, with outputEmptyLine forced true, so its
						// lines become padding.
						expandCompondStatementBody(strb, elifStat, true);
						continue;
					}
				}
			}
			// handle `else`
			if (!elseIfCondtion)
			{
				if (stat.elseBlock != null)
				{
					strb.appendLine("//else");
					expandCompondStatementBody(strb, stat.elseBlock, outputEmptyLine);
				}
				else
				{
					// No #else: the #if body is emitted only as padding, and IsIf0 is set in the
					// serializer's dataset, where getDataSet exposes it.
					strb.appendLine("//if 0-" + stat.condition);
					strb.dataset.set("IsIf0", true);

					expandCompondStatementBody(strb, stat, true);
				}
			}
		}
		return strb;
	}

	/**
	 * Walks the tree from the root with output enabled, then attaches the include lists and the
	 * macro-line map to the result. Call it after parse.
	 */
	public StatementSerializer evaluateResult()
	{
		StatementSerializer buf = new StatementSerializer();
		buf = evaluate(buf, this.children, false);
		buf.expandMacroLine = this.expandMacroLine;
		buf.includes = this.includeHeaders;
		buf.includeNotFound = this.includeNotFound;
		return buf;
	}

	public String evaluateString()
	{
		return this.evaluateResult().toString();
	}

	public SsPreprocessor(String filename)
	{
		this.filename = filename;
	}

	/**
	 * Maps a file path to unsaved text. It is consulted before the disk for the root file, when no
	 * content string is given, and for every included file.
	 */
	protected BaseDictionary<String, String> unsavedContentMap = new BaseDictionary<>();

	/**
	 * replaceFileContent takes priority over both the map and the disk in parse, while
	 * replaceFileContentMap also supplies included files' contents by path.
	 */
	public SsPreprocessor(String filename, String replaceFileContent,
			BaseDictionary<String, String> replaceFileContentMap)
	{
		this.filename = filename;
		this.fileContent = replaceFileContent;
		this.unsavedContentMap = replaceFileContentMap;
	}

	public SsPreprocessor(String filename, String replaceFileContent)
	{
		this.filename = filename;
		this.fileContent = replaceFileContent;
	}

	/**
	 * Maps a macro name to its parsed #define; a later #define of the same name replaces the
	 * earlier one. getMacros returns this map itself.
	 */
	protected BaseDictionary<String, MacroExpr> macros = new BaseDictionary<>();

	public BaseDictionary<String, MacroExpr> getMacros()
	{
		return macros;
	}

	/**
	 * Resolved paths of #include targets that did not exist, one entry per failed directive, so
	 * duplicates are kept.
	 */
	protected ArrayList<String> includeNotFound = new ArrayList<>();

	/**
	 * Text of a backslash-continued line collected so far in handleInclude, carried with
	 * bContinueLine from one line to the next.
	 */
	protected StringBuilder strbContinue = new StringBuilder();

	protected boolean bContinueLine = false;

	/**
	 * Reads an included file line by line, from the unsaved map first, then from disk. srcNum
	 * counts this file's lines from 0, and nextNum starts at the includer's num and advances
	 * alongside it. With preprocessOnly, only #include and #define are acted on, so a header
	 * contributes macros but no statements. Otherwise each line goes to handleLine as if it stood
	 * at the including position.
	 */
	protected void handleInclude(String filename, boolean preprocessOnly, int num)
	{
		int srcNum = 0;
		int nextNum = num;
		Iterable<String> lines = null;

		if (this.unsavedContentMap.containsKey(filename))
		{
			lines = Util.tokenize(this.unsavedContentMap.get(filename), "\n");
		}
		else
		{
			lines = UtilFile.readlines(filename);
		}

		// read nested include.
		for (String curline : lines)
		{
			String line = curline;

			// trim comment
			String trimLine = Util.CString.TrimStart(line);
			// Cuts the line at its first //, wherever that appears.
			int idxOfComment = trimLine.indexOf("//");
			if (idxOfComment > -1)
			{
				trimLine = trimLine.substring(0, idxOfComment);
			}
			line = trimLine;

			// line continuation
			if (curline.endsWith("\\"))
			{
				bContinueLine = true;
				strbContinue.append(trimLine.substring(0, trimLine.length() - 1) + " ");
				srcNum++;
				nextNum++;
				continue;
			}
			else
			{
				if (bContinueLine)
				{
					strbContinue.append(trimLine.substring(0, trimLine.length()));
					line = strbContinue.toString();
					// curline is replaced as well, so handleLine below receives the joined text
					// rather than only the last physical line.
					curline = line;
					strbContinue = new StringBuilder();
				}
				bContinueLine = false;
			}

			Matcher includeMatcher = patternInclude.matcher(line);
			if (includeMatcher.matches())
			{
				String includeParm = includeMatcher.group(1);
				String includeFile = Util.CString.Trim(includeParm, '<', '>', '"');
				String absPath = UtilFile.resolveFile(includeFile, searchFolders);
				if (UtilFile.fileExist(absPath))
				{
					// need register the sub include and need push marker
					if (absPath.endsWith(".h"))
					{
						if (!includeHeaders.contains(absPath))
						{
							includeHeaders.add(absPath);
							handleInclude(absPath, true, nextNum);
						}

						Statement includeStatement = new Statement();
						includeStatement.posInfo.item1 = absPath;
						includeStatement.isEmptyIncludeLine = true;// EmptyIncludeLine
						includeStatement.posInfo.setLineNumber(srcNum);
						includeStatement.lineNumber = nextNum;
						// The marker is appended to the block being built, standing in for the
						// header's lines.
						this.current.append(includeStatement);

						srcNum++;
						nextNum++;
						continue;
					}
					// A non-header file keeps this call's preprocessOnly, so when reached from
					// inside a header it too adds only macros.
					handleInclude(absPath, preprocessOnly, nextNum);
				}
				else
				{
					// raise event of file not found
					FileNotFound.invoke(this, absPath, filename, srcNum);
					includeNotFound.add(absPath);
				}
				srcNum++;
				nextNum++;
				continue;
			}
			// Header mode: only #define lines matter, and every other line is skipped but still
			// counted.
			if (preprocessOnly)
			{
				Matcher defMatcher = patternDefine.matcher(line);
				if (defMatcher.matches())
				{
					MacroExpr expr = MacroExpr.parse(line);
					if (!Util.CString.IsNullOrEmpty(expr.name))
					{
						macros.set(expr.name, expr);

						if (expr.isFunction)
						{
						}
					}
					srcNum++;
					nextNum++;
					continue;
				}
			}
			else
			{
				handleLine(curline, nextNum, srcNum, filename);
			}
			srcNum++;
			nextNum++;
		}
	}

	/**
	 * Routes one line into the tree at current. Unlike handleInclude, it does not strip //
	 * comments or join continuations, so lines coming from parse keep both. num is the absolute
	 * line number, and srcNum is the number within srcFileName, which defaults to the root file.
	 */
	protected void handleLine(String line, int num, int srcNum, String srcFileName)
	{
		if (Util.CString.IsNullOrEmpty(srcFileName))
		{
			srcFileName = filename;
		}
		String trimLine = Util.CString.TrimStart(line);
		Matcher includeMatcher = patternInclude.matcher(trimLine);
		if (includeMatcher.matches())
		{
			String includeParm = includeMatcher.group(1);
			String includeFile = Util.CString.Trim(includeParm, '<', '>', '"');
			String absPath = UtilFile.resolveFile(includeFile, searchFolders);
			if (UtilFile.fileExist(absPath))
			{
				// A header is added to includeHeaders and read for macros on every such include,
				// then stands in the tree as a marker statement.
				if (absPath.endsWith(".h"))
				{
					includeHeaders.add(absPath);
					handleInclude(absPath, true, num);

					Statement includeStatement = new Statement();
					includeStatement.posInfo.item1 = absPath;
					includeStatement.isEmptyIncludeLine = true;// EmptyIncludeLine
					includeStatement.posInfo.setLineNumber(srcNum);
					includeStatement.lineNumber = num;
					this.current.append(includeStatement);

					return;
				}
				else
				{
					// A non-header include is expanded in place: its lines enter the tree through
					// handleLine at the same current node.
					handleInclude(absPath, false, num);
					return;
				}

			}
			else
			{
				// raise event
				FileNotFound.invoke(this, absPath, srcFileName, srcNum);

				includeNotFound.add(absPath);
			}
		}
		Matcher defMatcher = patternDefine.matcher(trimLine);
		// A #define is recorded, and because nothing returns here, the line is also kept as a
		// plain line in the tree.
		if (defMatcher.matches())
		{
			MacroExpr expr = MacroExpr.parse(trimLine);
			if (!Util.CString.IsNullOrEmpty(expr.name))
			{
				macros.set(expr.name, expr);
			}
		}

		/// if
		Matcher ifMatcher = patternIf.matcher(trimLine);
		// Opens a block: it is appended to the current node and becomes the new current, so
		// following lines nest under it until #else or #endif.
		if (ifMatcher.matches())
		{
			// Any exception while building the block is ignored, and the directive line is
			// dropped.
			try
			{
				String cond = ifMatcher.group(1);
				CompoundStatement ifStatement = new CompoundStatement(true, line, cond);
				Matcher ifDefMatcher = patternIfDef.matcher(trimLine);
				if (ifDefMatcher.matches())
				{
					// #ifdef / #ifndef: the condition is the macro name
					cond = ifDefMatcher.group(1);
					ifStatement.isIfDef = true;
					// #ifndef X gets condition "!X", and #ifdef X keeps "X".
					ifStatement.condition = trimLine.matches("(?i)\\#\\s*ifndef.*") ? "!" + cond : cond;
				}
				ifStatement.parent = current;
				ifStatement.lineNumber = num;
				this.current.append(ifStatement);
				this.current = ifStatement;
			}
			catch (Exception e)
			{
			}
			return;
		}

		Matcher elseIfMatcher = patternElseIf.matcher(trimLine);
		Matcher elseMatcher = null;
		Matcher endifMatcher = null;
		// A second #else if finds current already an ELSEIF block and attaches to that block's
		// parent. All branches therefore hang off the #if, in elseIfBlocks order.
		if (elseIfMatcher.matches())
		{
			CompoundStatement elseStatement = new CompoundStatement(true, "ELSEIF", elseIfMatcher.group(1));

			if ("ELSEIF".equals(this.current.line))
			{
				elseStatement.parent = this.current.parent;
				this.current.parent.elseIfBlocks.add(elseStatement);
			}
			else
			{
				elseStatement.parent = this.current;
				this.current.elseIfBlocks.add(elseStatement);
			}
			elseStatement.lineNumber = num;
			this.current = elseStatement;
			return;
		}
		else if ((elseMatcher = patternElse.matcher(trimLine)).matches())
		{
			CompoundStatement elseStatement = new CompoundStatement(true, "ELSE", "else");
			// After an #else if chain, the #else belongs to the #if rather than to the last ELSEIF
			// block.
			CompoundStatement owner = "ELSEIF".equals(this.current.line) ? this.current.parent : this.current;
			elseStatement.parent = owner;
			owner.elseBlock = elseStatement;

			this.current = elseStatement;
			elseStatement.lineNumber = num;
			return;
		}
		else if ((endifMatcher = patternEndIf.matcher(trimLine)).matches())
		{
			// The #endif marker goes to current's parent, and current climbs out: one level from
			// an #if body, or two from an #else or #else if block, since those hang off the #if.
			// At the root, where parent is null, the line is ignored.
			CompoundStatement endifStatement = new CompoundStatement(true, line, "endif");
			endifStatement.parent = this.current;
			endifStatement.lineNumber = num;
			if (this.current.parent != null)
			{
				if ("ELSE".equals(this.current.line) || "ELSEIF".equals(this.current.line))
				{
					this.current.parent.append(endifStatement);
					this.current = this.current.parent.parent;
				}
				else
				{
					this.current.parent.append(endifStatement);
					this.current = this.current.parent;
				}
			}
			return;
		}
		else
		{
			// Any other line becomes a statement of the current block, tagged with its absolute
			// and per-file line numbers.
			Statement appendedLine = this.current.append(line);
			appendedLine.lineNumber = num; // absolute line number
			appendedLine.posInfo.setFileName(srcFileName);
			appendedLine.posInfo.setLineNumber(srcNum);
		}
	}

	/**
	 * Root of the parse tree; current moves down from here and back up as conditionals open and
	 * close.
	 */
	public CompoundStatement children = new CompoundStatement(false, null, null);
	protected CompoundStatement current = this.children;
	/**
	 * Folders given to UtilFile.resolveFile for #include targets; the static helpers set this
	 * field directly.
	 */
	protected String[] searchFolders;
	protected String fileContent = "";

	@SneakyThrows
	public void parse()
	{
		int num = 0;
		String fileContent = this.fileContent;
		if (Util.CString.IsNullOrEmpty(fileContent)//
				&& !Util.CString.IsNullOrEmpty(this.filename)//
				&& this.unsavedContentMap.containsKey(this.filename))
		{
			fileContent = this.unsavedContentMap.get(this.filename);
		}
		if (Util.CString.IsNullOrEmpty(fileContent))
		{
			for (String line : UtilFile.readlines(this.filename))
			{
				handleLine(line, num, num, filename);
				num++;
			}
		}
		else
		{
			String line = "";
			try
			{
				try (BufferedReader reader = new BufferedReader(new StringReader(fileContent)))
				{
					while ((line = reader.readLine()) != null)
					{
						handleLine(line, num, num, filename);
						num++;
					}
				}
			}
			catch (Exception e)
			{
				Tracer.D(e);
			}
		}
	}

	public static StatementSerializer preprocessFileWithMap(//
			String filename, //
			Delegates.Func1<CompoundStatement, Boolean> conditionHandler, //
			String[] searchFolders)
	{
		return preprocessFileWithMap(filename, conditionHandler, searchFolders, null);
	}

	/**
	 * Runs parse, then installs the condition handler, then evaluates; a null handler falls back
	 * to defaultEvaluateCondition. The result carries the text, source map, includes and missing
	 * includes.
	 */
	public static StatementSerializer preprocessFileWithMap(//
			String filename, //
			Delegates.Func1<CompoundStatement, Boolean> conditionHandler, //
			String[] searchFolders, //
			String unsavedFileContent)//
	{
		SsPreprocessor preprocess = new SsPreprocessor(filename, unsavedFileContent);
		preprocess.searchFolders = searchFolders;
		preprocess.parse();
		preprocess.conditionHandler = conditionHandler;
		return preprocess.evaluateResult();
	}

	/**
	 * Same flow, except that unsavedContentMap also overrides the contents of included files.
	 */
	public static StatementSerializer preprocessFileWithMap(//
			String filename, //
			Delegates.Func1<CompoundStatement, Boolean> conditionHandler, //
			String[] searchFolders, //
			String unsavedFileContent, //
			BaseDictionary<String, String> unsavedContentMap)
	{
		SsPreprocessor preprocess = new SsPreprocessor(filename, unsavedFileContent, unsavedContentMap);
		preprocess.searchFolders = searchFolders;
		preprocess.parse();
		preprocess.conditionHandler = conditionHandler;
		return preprocess.evaluateResult();
	}

	public static String preprocessFile(//
			String filename, //
			Delegates.Func1<CompoundStatement, Boolean> conditionHandler, //
			String[] searchFolders)
	{
		// Keeps only the text, dropping the source map and include lists.
		return preprocessFileWithMap(filename, conditionHandler, searchFolders, null).toString();
	}

	/**
	 * Uses the default condition rules and no search folders.
	 */
	public static String preprocessFile(String filename)
	{
		return preprocessFile(filename, null, null);
	}
}
