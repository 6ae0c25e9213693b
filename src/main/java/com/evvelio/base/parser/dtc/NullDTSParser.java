/*
 * Null-object IDTSParser. With no wrapped parser, setters and configuration calls do nothing,
 * parse returns an empty NullDTS, preprocessing returns null and isNull reports true. With a
 * wrapped parser, every call is forwarded unchanged, so this class can stand in wherever a parser
 * may be absent.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.preprocessor.StatementSerializer;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;

import java.io.InputStream;

class NullDTSParser implements IDTSParser {

	public NullDTSParser() { }

	public NullDTSParser(IDTSParser that) {
		this.that = that;
	}

	/**
	 * Optional delegate, set only through the one-argument constructor. Every method checks it for
	 * null before use.
	 */
	IDTSParser that;

	@Override
	public void setFileProvider(Delegates.Func1<String, InputStream> provider) {
		if(that != null) that.setFileProvider(provider);
	}

	@Override
	public IDTS parse(String filename) {
		// Without a delegate, the result is a NullDTS that has no delegate of its own, so its
		// queries all give neutral values.
		return that != null ? that.parse(filename) : new NullDTS();
	}

	@Override
	public boolean isNull() {
		// Wrapping a real parser makes this report that parser's answer, so isNull is true only
		// for an empty wrapper or a wrapped null parser.
		return that != null ? that.isNull() : true;
	}
	@Override
	public void setDebugLexer(boolean b) {
		if(that != null) that.setDebugLexer(b);
	}
	@Override
	public void setDebugYacc(boolean b) {
		if(that != null) that.setDebugYacc(b);
	}
	@Override
	public void setOnPropertyOverride(Delegates.Func2<IDTSProperty, IDTSProperty, Boolean> onOverride) {
		if(that != null) that.setOnPropertyOverride(onOverride);
	}
	@Override
	public void setOnNodeOverride(Delegates.Func2<IDeviceTree, IDeviceTree, Boolean> onOverride) {
		if(that != null) that.setOnNodeOverride(onOverride);
	}
	@Override
	public void setIncbinAsMarker(boolean b) {
		if(that != null) that.setIncbinAsMarker(b);
	}
	@Override
	public void setErrorCallBack(Delegates.Action2<String, ISrcPos> errorAction) {
		if(that != null) that.setErrorCallBack(errorAction);
	}
	@Override
	public StatementSerializer preprocessFileWithMap(String absPath, String[] defaultSearchFolders) {
		// Both preprocessing overloads return null without a delegate, so callers that pass the
		// result on, for example to getErrorMessage, must check it first.
		return that != null ? that.preprocessFileWithMap(absPath, defaultSearchFolders) : null;
	}
	@Override
	public void setFileProvider(Delegates.Func1<String, String> preprocessor, String[] defaultSearchFolders, BaseDictionary<String, StatementSerializer> statmentSerializer) {
		if(that != null) that.setFileProvider(preprocessor, defaultSearchFolders, statmentSerializer);
	}
	@Override
	public StatementSerializer preprocessFileWithMap(String absPath, String[] searchFolders, String unsavedContent,
			BaseDictionary<String, String> unsavedContentMap) {
		return that != null ? that.preprocessFileWithMap(absPath, searchFolders, unsavedContent, unsavedContentMap) : null;
	}
	@Override
	public void setDefaultSearchFolder(String[] searchFolders) {
		if(that != null)  that.setDefaultSearchFolder(searchFolders);
		
	}
	@Override
	public void setDtsTemplateProvider(Delegates.Func<SsNode> func) {
		if(that != null)  that.setDtsTemplateProvider(func);
	}

}
