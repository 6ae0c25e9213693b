/*
 * Loads a JSON file or string into a tree of SsJsonObject and SsJsonArray nodes, and builds a
 * source map of where each path sits in the text. Edits made through addProperty, removeProperty
 * and updateProperty are not applied to the tree. They are kept as pending entries in context,
 * keyed by slash path. On save, getRequests turns each entry into a splice on the original text,
 * located through the source map, so untouched formatting survives. A text whose top level is not
 * an object is wrapped under a virtual root key while parsing and editing, and the wrapper is
 * stripped again on output.
 */
package com.evvelio.base.json.v1;

import com.evvelio.base.JsonSourceMap;
import com.evvelio.base.JsonSourceMapJava;
import com.evvelio.base.Message;
import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;
import com.evvelio.base.sharp.Delegates;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsJsonDocument implements IJsonDocument{
	
	@Override
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Top node named "DUMMY" with an empty json_path; null when the text could not be parsed.
	 */
	private IJsonObject root;
	/**
	 * Maps a slash path to text positions (key, value, valueEnd) inside text; for wrapped
	 * documents the paths begin with /VIRTUALROOT.
	 */
	JsonSourceMapJava sourceMap;
	/**
	 * Path tree from the source map, used by removeProperty and updateProperty only to test
	 * whether a path exists in the text.
	 */
	private SsNode map;
	private String filePath;
	
	public SsJsonDocument () {
		
	}
	
	public SsJsonDocument(String filePath) {
		parse (filePath);
	}
	
	public SsJsonDocument(String filePath, String text) {
		parseText(text, filePath);
	}
	
	/**
	 * if empty, create inner root
	 */
	private void checkEmptyInit() {
		// An empty root is created only when no text was loaded; text that fails to parse leaves
		// root null.
		if (root == null && text == null) {
			root = new SsJsonObject(this,null);
		}
	}
	
	@Override
	public void parse(String filePath)
	{
		sourceMap = new JsonSourceMapJava();
		// The source map is built from the raw file here and rebuilt below if the text needed
		// wrapping.
		this.map = sourceMap.parseFile(filePath);
		this.filePath = filePath;
		this.text = UtilFile.fileReadToString(filePath);
		WritableValue<String> jsonText = WritableValue.create(text);
		nonStandardObject = false;
		// Passing jsonText lets readJsonStringToNode hand back the wrapped text when the top level
		// is not an object.
		this.root = (text != null) ? readJsonStringToNode(jsonText,false) : null;
		if(nonStandardObject)
		{
			try {
				text = jsonText.get();
				// Source positions must refer to the wrapped text, because updateFileText splices
				// into that text.
				map = sourceMap.parseJsonString(text);
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}
		
		checkEmptyInit();
	}
	
	@Override
	public void parseText(String text, String filePath) {
		this.sourceMap = new JsonSourceMapJava();
		this.map = sourceMap.parseJsonString(text);
		this.filePath = filePath;
		this.text = text;
		
		WritableValue<String> jsonText = WritableValue.create(text);
		// readJsonStringToNode resets nonStandardObject itself, so the flag read below reflects
		// this text.
		this.root = readJsonStringToNode(jsonText,false);
		if(nonStandardObject)
		{
			this.text = jsonText.get();
			// As in parse, offsets are recomputed against the wrapped text that later edits are
			// spliced into.
			this.map = sourceMap.parseJsonString(this.text);
		}
		checkEmptyInit();
	}

	
	
	@Override
	public void save() {
		try {
			if(Util.CString.IsNullOrEmpty(filePath))
				return;
			String folder = UtilFile.dirGetPath(filePath);
			// A missing folder aborts this save, while save(String) creates it instead.
			if(!UtilFile.dirExist(folder))
			{
				Tracer.D("[ERROR][SsJsonDocument][Save]Save to file " + filePath + " will happens error");
				return;
			}
			
		}catch(Exception ee) {
			Tracer.D("[ERROR][SsJsonDocument][Save]Save to file " + filePath + " happens error");
			Tracer.D(ee);
		}
		try
		{
			final String bak = filePath + ".bak";
			// The edited text goes to a sibling .bak file first, so a bad write cannot destroy the
			// original.
			UtilFile.fileWriteFromString(bak, updateFileText());
			
			//make sure file write successfully
			SsJsonDocument otherDoc = new SsJsonDocument();
			// Re-reading the backup checks that it loads; the original is replaced only if it
			// produced text and a root, or if this document had no map or text to protect.
			// Otherwise the .bak file is left in place.
			otherDoc.parse(bak);
			boolean shouldWrite = false;
			if(otherDoc.root != null && otherDoc.text != null)
				shouldWrite = true;
			if(map == null || text == null)
				shouldWrite = true;
			if(shouldWrite)
			{
				UtilFile.fileDelete(filePath, true);
				UtilFile.fileRename(bak, filePath);
			}
		}catch(Exception ee)
		{
			Tracer.D(ee);
		}
	}
	
	@Override
	public void save(String filePath)
	{
		try {
			if(Util.CString.IsNullOrEmpty(filePath))
				return;
			String folder = UtilFile.dirGetPath(filePath);
			// Unlike save(), this overload creates the folder and writes straight to the target
			// with no backup check.
			if(!UtilFile.dirExist(folder))
				UtilFile.dirCreate(folder);
			UtilFile.fileWriteFromString(filePath, updateFileText());
		}catch(Exception ee) {
			Tracer.D("[ERROR][SsJsonDocument][Save]Save to file " + filePath + " happens error");
			Tracer.D(ee);
		}
		
	}
	
	@Override
	public String getUpdateText()
	{
		return updateFileText();
	}
	
	@Override
	public void reset()
	{
		context.reset();
	}
	
	@Override
	public IJsonObject findObjectWithName(String name) {
		//TODO
		return null;
	}


	@Override
	public IJsonObject getRootObject() {
		return root;
	}
	
	@Override
	public Object findObjectWithPath(String jsonPath) {
		
		if(root != null)
			return root.findObjectWithPath(jsonPath);
		return null;
	}
	
	/**
	 * Set when the top level of the text is not a JSON object; it switches on the /0 path prefix
	 * and the VIRTUALROOT search prefix used by every edit method.
	 */
	boolean nonStandardObject = false;
	
	/**
	 * Returns null when the text cannot be parsed even after wrapping; otherwise a DUMMY node
	 * filled by subReadJson.
	 */
	private SsJsonObject readJsonStringToNode(WritableValue<String> jsonStr, boolean returnStringIfFail)
	{
		JSONObject topJson = null;
		nonStandardObject = false;
		Exception firstException = null;
		try {
			
			// 根节点不是对象{ sdfsfd }
			
			topJson = new JSONObject(jsonStr.get());
		}catch(JSONException e)
		{
			firstException = e;
			// Only this org.json message marks a wrapped retry; other parse errors are logged and
			// the method returns null below.
			if(e.getMessage().startsWith("A JSONObject text must begin with '{'"))
				nonStandardObject = true;
		}
		if(!nonStandardObject  && firstException!=null)
			Tracer.D(firstException);
		if(topJson == null && nonStandardObject)
		{
			try {
				// Wraps the text as {"VIRTUALROOT": ...} and writes the wrapped text back through
				// jsonStr for the caller.
				String newString = encapsulateNonStandardJsonText(jsonStr.get());
				topJson = new JSONObject(newString);
				jsonStr.set(newString);
				Object top = topJson.get(NonStandardVirtualRoot);
				if(top instanceof JSONArray)
				{
					JSONArray arr = (JSONArray)top;
					// For a top-level array only element 0 becomes the tree, which is why edit
					// paths get the /0 prefix; an empty array or a non-object first element throws
					// and ends in null.
					topJson = arr.getJSONObject(0);
				}else
					topJson = (JSONObject)topJson.get(NonStandardVirtualRoot);
			}catch(JSONException e) {
				Tracer.D(e);
				//maybe this should throw a Exception to tips this file is wrong
				return null;
			}
		}
		
		
		
		if(topJson == null)
			return null;
		SsJsonObject result = new SsJsonObject(this, "DUMMY");
		// An empty json_path on the root makes every child path start with "/", e.g. "/a", then
		// "/a/list/1".
		result.setDataSet("json_path", "");
		try {
			subReadJson(result, topJson);
		} catch (JSONException e) {
			Tracer.D(e);
			return null;
		}
			
		return result;
		
	}

	/**
	 * Returns null after logging when the file cannot be read.
	 */
	private SsJsonObject readJsonToNode(String jsonPath) 
	{
		String jsonStr = UtilFile.fileReadToString(jsonPath);
		if(jsonStr == null)  {
			Tracer.D(Message.SsJson_io_err);
			return null;
		}
		
		return readJsonStringToNode(WritableValue.create(jsonStr),false);
		
	}
	
	/**
	 * recursive read json object to node
	 * @param thisNode
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void subReadJson(SsJsonObject thisNode, JSONObject jsonObject) throws JSONException {
		
		String[] jsonNames = JSONObject.getNames(jsonObject);
		
		// org.json returns null names for an empty object, so such a node simply gets no children.
		if (jsonNames == null || jsonNames.length <= 0) {
			return;
		}
		
		for (String name : jsonNames) 
		{
			Object object = jsonObject.get(name);
			if(object instanceof JSONArray)
			{
				JSONArray jsonArray = (JSONArray)object;
				// The array node carries its own path, e.g. "/a/list" for key list under "/a".
				SsJsonArray arrayData = new SsJsonArray(this,thisNode.getDataSet("json_path") + "/" + name, name);
				for(int elementIndex= 0; elementIndex < jsonArray.length(); elementIndex++) {
					Object obj = jsonArray.get(elementIndex);
					if(obj instanceof JSONObject)
					{
						JSONObject childObject = (JSONObject) obj;
						SsJsonObject childNode = new SsJsonObject(this,name);
						// Object elements are named after the array key, and their path ends in
						// the element index.
						childNode.setDataSet("json_path", thisNode.getDataSet("json_path") + "/" + name + "/" + String.valueOf(elementIndex));
						childNode.setDataSet("json_original_path", thisNode.getDataSet("json_path") + "/" + name + "/" + String.valueOf(elementIndex));
						childNode.setDataSet("json_object", childObject);
						subReadJson(childNode, childObject);
						arrayData.put(childNode, true);
					}else
					{
						// Scalar elements are stored as the raw org.json values, unconverted.
						arrayData.put(obj,true);
					}
				}
				thisNode.setData(name, arrayData);
			}else if(object instanceof JSONObject)
			{
				JSONObject childObject = (JSONObject) object;
				SsJsonObject childNode = new SsJsonObject(this, name);
				childNode.setDataSet("json_path", thisNode.getDataSet("json_path") + "/" + name);
				childNode.setDataSet("json_original_path", thisNode.getDataSet("json_path") + "/" + name);
				childNode.setDataSet("json_object", childObject);
				
				//recursive add json object
				subReadJson(childNode, childObject);
				thisNode.setData(name, childNode);
			} else if (object instanceof Number 
					||object instanceof Double 
					|| object instanceof Float 
					|| object instanceof Boolean
					|| object instanceof BigDecimal
					)
			{
				// Numbers and booleans keep their Java types in the tree.
				thisNode.setData(name, object);
			} else {
				// Everything else, including strings and JSON null, is stored as its string form,
				// so null becomes "null".
				String value = String.valueOf(object);
				
				thisNode.setData(name, value );
			}
		}
		
	}
	
	/**
	 * Result of checkPathInclusion: LeftInclude means the left path is an ancestor of the right
	 * one, and RightInclude means the reverse.
	 */
	public enum IncludeState
	{
		NotRelated,
		Matched,
		LeftInclude,
		RightInclude
	}
	
	/**
	 * Holds the three pending-edit collections (insertProperty, removedProperty,
	 * propertyUpdatedContent) that getRequests reads.
	 */
	JsonDocumentContext context = new JsonDocumentContext();
	
	public static final String NonStandardVirtualRoot = "VIRTUALROOT";
	public static final String NonStandardPathPrefix = "/0";
	/**
	 * The wrapper prefix; uncapsulateNonStandardJsonText strips exactly this many characters, so
	 * edits must not touch it.
	 */
	public static final String NonStandardCapsulateBegin = "{\n\"" + NonStandardVirtualRoot + "\":";
	public static final String NonStandardCapsulateEnd = "}\n";
	
	/**
	 * not compare property value, only compare path
	 * @param leftPath
	 * @param rightPath
	 * @return how the two paths include each other
	 */
	public static IncludeState checkPathInclusion(String leftPath, String rightPath) {
		if(leftPath.equals(rightPath))
			return IncludeState.Matched;
		// Only whole segments are compared, so "/a" and "/ab" are NotRelated, while "/a/b" against
		// "/a/b/c" stops with the left side used up and gives LeftInclude.
		String[] tokLeft = Delegates.forall(Util.tokenize(leftPath, "/")).toArray();
		String[] tokRight = Delegates.forall(Util.tokenize(rightPath, "/")).toArray();
		
		int idxLeft = 0;
		int idxRight = 0;
		
		while (idxLeft < tokLeft.length && idxRight < tokRight.length) {
			String left = tokLeft[idxLeft];
			String right = tokRight[idxRight];
			if (!left.equals(right)) {
				break;
			}
			idxLeft++;
			idxRight++;
		}

	    // The left side is tested first, so paths that are equal only after tokenizing count as
	    // LeftInclude.
	    if (idxLeft >= tokLeft.length) return IncludeState.LeftInclude;
	    if (idxRight >= tokRight.length) return IncludeState.RightInclude;
	    
		return IncludeState.NotRelated;
	}
	
	protected String encapsulatePropertyPath(String path)
	{
		// Turns "/name" into "/0/name" for wrapped documents; paths already prefixed are returned
		// unchanged, so calling it twice is harmless.
		if(nonStandardObject)
		{
			if(!path.startsWith(NonStandardPathPrefix))
				return NonStandardPathPrefix + path;
		}
		return path;
	}
	
	/**
	 * if already modify by ui, return true
	 * @param ipath
	 * @return
	 */
	private boolean checkDuplicatedPath(String ipath) {
		boolean ret = false;
		String path = encapsulatePropertyPath(ipath);
		// A pending edit on a descendant of the new path is dropped, because the edit on the
		// ancestor supersedes it. An edit under a path that already has a pending edit on an
		// ancestor is reported as duplicate and ignored by the caller.
		for(String key : context.insertProperty.keys()) {
			IncludeState result = checkPathInclusion(path, key);
			if(result == IncludeState.LeftInclude) {//left include can override by ui change
				context.insertProperty.remove(key);
				continue;
			}
			if(result == IncludeState.RightInclude)
				ret = true;
		}
		
		for(String key : context.removedProperty.keys()) {
			IncludeState result = checkPathInclusion(path, key);
			if(result == IncludeState.LeftInclude) {
				context.removedProperty.remove(key);
				continue;
			}
			if(result == IncludeState.RightInclude)
				ret = true;
		}
		
		for(String key : context.propertyUpdatedContent.keys()) {
			IncludeState result = checkPathInclusion(path, key);
			if(result == IncludeState.LeftInclude) {
				context.propertyUpdatedContent.remove(key);
				continue;
			}
			if(result == IncludeState.RightInclude)
				ret = true;
		}
		return ret;
	}
	
	@Override
	public void addProperty(String ipath, Object content) {
		String path = encapsulatePropertyPath(ipath);
		
		if(checkDuplicatedPath(path))
			return;
		
		String searchPath = path;
		if(nonStandardObject)
		{
			if(!path.startsWith("/" + NonStandardVirtualRoot)) {
				// Source-map paths for wrapped text carry the virtual root, e.g. "/0/name" becomes
				// "/VIRTUALROOT/0/name".
				searchPath = "/" + NonStandardVirtualRoot + "/" + Util.CString.TrimStart(searchPath,'/');
			}
		}
		
		// Re-adding a removed path becomes an update of the existing text, not a second insertion.
		if(context.removedProperty.get(path) != null)
		{
			context.removedProperty.remove(path);
			context.propertyUpdatedContent.put(path, content);
			return;
		}
		if(context.propertyUpdatedContent.get(path) != null)
		{
			context.propertyUpdatedContent.put(path, content);
			return;
		}

		
		// A path whose key and value already exist in the text is not inserted again.
		JsonSourceMap.SourcePos pos = sourceMap.getSourceMapByPath(searchPath);
		if(pos != null)
		{
			// if already have success return
			if(pos.key != null && pos.value != null)
				return;
		}
		context.insertProperty.put(path, content);
	}
	
	@Override
	public void removeProperty(String ipath) {
		String path = encapsulatePropertyPath(ipath);
		if(checkDuplicatedPath(path))
			return;
		
		String searchPath = path;
		if(nonStandardObject)
		{
			if(!path.startsWith("/" + NonStandardVirtualRoot)) {
				searchPath = "/" + NonStandardVirtualRoot + "/" + Util.CString.TrimStart(searchPath,'/');
			}
		}
		
		/*////////////////////////////////////////////////////////////////////////////////////
		 * 1. never exist 
		 * not add also not remove 
		 * 
		 * 2. add by user 
		 * just remove add, no need to insert remove
		 * 
		 * 3. modify by user 
		 * remove modified
		 * 
		 * 4. exist 
		 * need remove, point out start and end pos in text
		 */////////////////////////////////////////////////////////////////////////////////////
		
		if(context.insertProperty.get(path) != null)
		{
			// A property that was only added is forgotten outright, so nothing is written for it.
			context.insertProperty.remove(path);
			return;
		}
		if(context.propertyUpdatedContent.get(path) != null)
			context.propertyUpdatedContent.remove(path);
		
		// An empty string marks a deletion; updateFileText treats empty request text as
		// remove-with-comma.
		if(map!=null && map.getData(searchPath) != null)
		{
			//find pair JsonSourceMap object get start and end at text
			context.removedProperty.put(path, "");
			return;
		}
		
		
	}
	
	@Override
	public void updateProperty(String ipath, Object content) {
		
		String path = encapsulatePropertyPath(ipath);
		if(checkDuplicatedPath(path))
			return;
		if(context.insertProperty.get(path) != null)
		{
			// A pending insert only gets new content, so no update request is ever made for text
			// that does not yet exist.
			context.insertProperty.put(path, content);
			return;
		}
		if(context.removedProperty.get(path) != null)
			context.removedProperty.remove(path);
		
		String searchPath = path;
		if(nonStandardObject)
		{
			if(!path.startsWith("/" + NonStandardVirtualRoot)) {
				searchPath = "/" + NonStandardVirtualRoot + "/" + Util.CString.TrimStart(searchPath,'/');
			}
		}
		
		if(map!=null && map.getData(searchPath) != null)
		{
			// data both in map and memory. 
			Object obj = findObjectWithPath(ipath);
			// The current value is looked up with the unprefixed ipath, since the tree is
			// addressed without /0; unchanged values add no request.
			if(obj!=null && obj.equals(content))
				return;
			context.propertyUpdatedContent.put(path,content);
			return;
		}else
		{
			// Paths missing from the text fall through to an insertion.
			addProperty(path,content);
		}
		
	}
	
	/**
	 * The slash count of the prefixed path is used as indent depth, e.g. "/a/b" gives 2 and, when
	 * wrapped, "/0/a/b" gives 3.
	 */
	private int depthCountOnPath(String ipath) {
		String path = encapsulatePropertyPath(ipath);
		int i =0;
		for(char c : path.toCharArray()) {
			if(c == '/')
				i++;
		}
		
		return i;
	}
	
	/**
	 * Returns that many tab characters; zero or a negative count gives an empty string.
	 */
	private static String getBlanks(int times) {
		String ret = "";
		for(int i =0 ; i < times; i++) {
			ret += "\t";
		}
		return ret;
	}
	
	/**
	 * A splice on text: the characters from start up to end are replaced with text, start equal to
	 * end means insertion, and empty text means deletion.
	 */
	public static class JsonUpdateRequest{
		public int start;
		public int end;
		public String text;
		
		public JsonUpdateRequest(){}	;
	
		public JsonUpdateRequest(int start, int end, String text)
		{
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}
	
	/**
	 * The document text edits are spliced into; for wrapped documents this is the wrapped form.
	 */
	private String text;
	
	private Vector<JsonUpdateRequest> getRequests() {
		Vector<JsonUpdateRequest> requests = new Vector<>();
		for(String path : context.propertyUpdatedContent.keys()) {
			
			String searchPath = path;
			if(nonStandardObject)
			{
				if(!path.startsWith("/" + NonStandardVirtualRoot)) {
					searchPath = "/" + NonStandardVirtualRoot + "/" + Util.CString.TrimStart(searchPath,'/');
				}
			}
			
			JsonSourceMap.SourcePos pos = sourceMap.getSourceMapByPath(searchPath);
			if(pos == null)
				continue;
			// An update replaces only the value span, leaving the key and the surrounding layout
			// as they were.
			requests.add(new JsonUpdateRequest(pos.value.pos, pos.valueEnd.pos, getJsonObjectText(context.propertyUpdatedContent.get(path), depthCountOnPath(path))));
		}
		
		for(String path : context.insertProperty.keys()) {
			
			String searchPath = path;
			if(nonStandardObject)
			{
				if(!path.startsWith("/" + NonStandardVirtualRoot)) {
					searchPath = "/" + NonStandardVirtualRoot + "/" + Util.CString.TrimStart(searchPath,'/');
				}
			}
			
			// The existence check is repeated here, so an insert that now matches the text yields
			// no request.
			JsonSourceMap.SourcePos propPos = sourceMap.getSourceMapByPath(searchPath);
			if(propPos != null) 
				if (propPos.key != null && propPos.value != null)
					continue;
			
			String parentPath = getParentPath(searchPath);
			
			JsonSourceMap.SourcePos pos = sourceMap.getSourceMapByPath(parentPath);
			// Insertions are placed inside the parent's span, so the parent must have a value
			// position.
			if(pos.value == null)
				continue;
			int depth = depthCountOnPath(path);
			/*
			 * { "JSON": { "CHANNEL_NAME":[ 
			 * 		{"CHANNEL_NAME":"ZSBNET" }, 
			 * 		{"CHANNEL_NAME":"PIT_COM2","CHANNEL_ATTRIBUTE":"COM","PASSWORD_HASH_ALGORITHM":""} 
			 * 			]}}
			 */
			
			if(nonStandardObject)
			{
				// Strips the source-map prefixes so the tree can be queried, e.g.
				// "/VIRTUALROOT/0/list" becomes "/list".
				if(parentPath.startsWith("/" + NonStandardVirtualRoot + NonStandardPathPrefix)) {
					parentPath = parentPath.substring(("/" + NonStandardVirtualRoot).length());
				}
				if(parentPath.startsWith(NonStandardPathPrefix))
					parentPath = parentPath.substring(NonStandardPathPrefix.length());
			}
			
			// Array parents take a bare value; object parents need a tab-indented quoted key
			// first.
			String key = (findObjectWithPath(parentPath) instanceof IJsonArray)? "" : getBlanks(depth) + Util.quote(getKeyNameByPath(path),"\"\"") + ":" ;
			// The leading comma assumes the parent already has members; for an empty parent it
			// yields "[," or "{,", which updateFileText cleans up.
			String content = ",\n" + key 
							 + getJsonObjectText(context.insertProperty.get(path), depth);
			// insert after the last non-blank character before the parent's closing bracket
			requests.add(new JsonUpdateRequest(getFirstCharForwardIndex(pos.valueEnd.pos - 2)+1, getFirstCharForwardIndex(pos.valueEnd.pos - 2)+1, 
					content));
		}
		
		for(String path : context.removedProperty.keys()) {
			
			String searchPath = path;
			if(nonStandardObject)
			{
				if(!path.startsWith("/" + NonStandardVirtualRoot)) {
					searchPath = "/" + NonStandardVirtualRoot + "/" + Util.CString.TrimStart(searchPath,'/');
				}
			}
			
			JsonSourceMap.SourcePos pos = sourceMap.getSourceMapByPath(searchPath);
			if(pos == null)
				continue;
			// Object members are cut from their key, array elements from their value.
			int start = (pos.key!=null)?pos.key.pos:pos.value.pos;
			int end = pos.valueEnd.pos;
					
			requests.add(new JsonUpdateRequest(start, end,  context.removedProperty.get(path)));
		}
		return requests;
	}
	
	private String getSurroundingStringDebug(int position) {
		
		if(position < 0 || position > (text.length() - 1) )
			return "";
		
		int backAndForth = 20;
		// Wraps the character at position as "=>c<="; the later shift by 2 points at that
		// character in the longer string, and about 20 characters are kept on each side.
		String result = new StringBuilder(text).insert(position+1, "<=").toString();
		result = new StringBuilder(result).insert(position, "=>").toString();
		position += 2;
		int forwardPivot = (position - backAndForth) >= 0 ?  (position - backAndForth) : 0;
		int backPivot = (position + backAndForth + 1) < result.length() ? 
						(position + backAndForth + 1) : result.length();
		return result.substring(forwardPivot, backPivot);
	}
	
	private String getFirstCharForward(int position) {
		// Walks toward the start of the text over whitespace and stops at index 0; returns the
		// character it lands on.
		int pos = position;
		String s = text.substring(pos, pos+1);
		while(pos>0 && pos < text.length() && Util.CString.IsNullOrWhiteSpace(s))
		{
			pos--;
			s = text.substring(pos, pos+1);
		}
		return s;
	}
	
	/**
	 * Same walk as getFirstCharForward, but returns the index.
	 */
	private int getFirstCharForwardIndex(int position) {
		int pos = position;
		String s = text.substring(pos, pos+1);
		while(pos>0 && pos < text.length() && Util.CString.IsNullOrWhiteSpace(s))
		{
			pos--;
			s = text.substring(pos, pos+1);
		}
		return pos;
	}
	
	/**
	 * Scans toward the end of the text from position over whitespace; if a comma is found it
	 * returns the index just past it, otherwise position unchanged.
	 */
	private int findCommaBackwards(int position, String text) {
		int pos = position+1;
		String s = text.substring(pos-1, pos);
		while(pos>0 && pos < text.length() && Util.CString.IsNullOrWhiteSpace(s))
		{
			pos++;
			s = text.substring(pos-1, pos);
		}
		if(",".equals(s))
			return pos;
		return position;
	}
	
	
	/**
	 * Scans toward the start of the text from position-1 over whitespace; returns the comma's
	 * index if one is found, otherwise position unchanged.
	 */
	private int findCommaForwards(int position, String text) {
		int pos = position - 1;
		String s = text.substring(pos, pos+1);
		while(pos>0 && pos < text.length() && Util.CString.IsNullOrWhiteSpace(s))
		{
			pos--;
			s = text.substring(pos, pos+1);
		}
		if(",".equals(s))
			return pos;
		return position;
	}
	
	
	//serializes a JSON value as indented text
	public static String getJsonObjectText(Object object, int depth) {
		// Serializes org.json values and this library's tree nodes as tab-indented text; strings
		// are escaped, and other values use String.valueOf.
		String text = "";
		if(object instanceof JSONObject)
			{
			text += getBlanks(depth-1) + "{\n";
			JSONObject jObject = (JSONObject)object;
			Vector<String> pros = new Vector<>();
			Iterator iterKeys = jObject.keys();
			while(iterKeys.hasNext()) {
				String key = String.valueOf(iterKeys.next());
				try
				{
					Object value = jObject.get(key);
					// A child's text is left-trimmed so it sits after ": ", e.g. key a with value
					// 1 at depth 1 gives a member line of two tabs, the quoted key, ": 1".
					pros.add( getBlanks(depth+1) 
								+ Util.quote(key,"\"\"") 
								+ ": "
								+ Util.CString.TrimStart(getJsonObjectText(value, depth+1)));
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			if(pros.size() > 0)
				text += String.join(",\n", pros.toArray(new String[0]));
			text += "\n" + getBlanks(depth) + "}";
			return text;
	      }
		else if(object instanceof JSONArray) {
			
			JSONArray jArray = (JSONArray)object;
			text += getBlanks(depth-1) + "[\n";
			Vector<String> pros = new Vector<>();
			int len = jArray.length();
			for(int i=0; i < len; i++) {
				try {
					Object value = jArray.get(i);
					pros.add(getJsonObjectText(value,depth+1));
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
			if(pros.size() > 0)
				text += String.join(",\n", pros.toArray(new String[0]));
			// Arrays keep each element's own leading indent and are followed by depth-1 tabs.
			text += "\n" + getBlanks(depth) + "]" + getBlanks(depth-1);
	      }else if(object instanceof IJsonObject) {
	    	text += getBlanks(depth) + "{\n";
			IJsonObject jObject = (IJsonObject)object;
			Vector<String> pros = new Vector<>();
			for(String key : Delegates.forall(jObject.getKeys())) {
				
				Object value = jObject.get(key);
				pros.add( getBlanks(depth+1) 
							+ Util.quote(key,"\"\"") 
							+ ": "
							+ Util.CString.TrimStart(getJsonObjectText(value, depth+1)));
			}
			if(pros.size() > 0)
				text += String.join(",\n", pros.toArray(new String[0]));
			text += "\n" + getBlanks(depth) + "}";
			return text;
	      }else if(object instanceof IJsonArray) {
			IJsonArray jArray = (IJsonArray)object;
			text += getBlanks(depth) + "[\n";
			Vector<String> pros = new Vector<>();
			for(int i=0; i < jArray.size(); i++) {
				// Elements marked deleted in the tree are left out of the output.
				if(jArray.isDeleted(i))
					continue;
				
				Object value = jArray.get(i);
				pros.add(getJsonObjectText(value,depth+1));
			}
			if(pros.size() > 0)
				text += String.join(",\n", pros.toArray(new String[0]));
			text += "\n" + getBlanks(depth) + "]" + getBlanks(depth-1);
		}else if(object instanceof String){ 
			text += getBlanks(depth) + JSONObject.quote(String.valueOf(object)); // escapes quotes, backslashes and control characters
		}else {
			text += getBlanks(depth) + String.valueOf(object);
		}	
	
		return text;
	}
	
	private String updateFileText () {
		String refText = text;
		try {
			StringBuilder builder = new StringBuilder(refText);
			
			Vector<JsonUpdateRequest> requests = getRequests();
			// Splices run from the highest start down, so later offsets change without moving
			// earlier ones.
			requests.sort((a, b) -> Integer.compare(a.start, b.start));
			for(int i = requests.size() - 1; i>=0; i--) 
			{
				JsonUpdateRequest req = requests.get(i);
				if(Util.CString.IsNullOrEmpty(req.text)) //delete content
				{
					int end = req.end;
					int start = req.start;
					// When both neighbours are commas only the trailing one goes; the last element
					// takes its preceding comma; a lone member takes none. E.g. removing 3 from
					// "[1, 2, 3]" finds no trailing comma, so start moves back to the comma,
					// giving "[1, 2]".
					int commaBack = findCommaBackwards(end,builder.toString());
					int commaForward= findCommaForwards(start, builder.toString());
					if(commaBack == end || commaForward == start)
					{
						if(commaBack != end)
							end = commaBack;
						else if(commaForward != start)
							start = commaForward;
					}
					else
					{
						end = commaBack;
					}
					
					builder = builder.replace(start, end, req.text);
				}else {
					builder = builder.replace(req.start, req.end, req.text);
				}
			}
			refText = builder.toString();
			
			// Removes the stray comma left by inserting into an empty array or object.
			if(refText.contains("[,"))
				refText = refText.replaceAll("\\[,","[");
			if(refText.contains("{,"))
				refText = refText.replaceAll("\\{,", "{");
		}catch(Exception e)
		{
			Tracer.D(e);
			// As a fallback, the whole text is regenerated from the tree, which drops the original
			// formatting.
			if(refText == null || !nonStandardObject) // rebuilt from the edited tree; a top-level array's root is only its first element
				if(root!=null)
				{
					SsJsonObject rootObject = (SsJsonObject)root;
					if(rootObject.getInternalDataCount() > 0)
						return getJsonObjectText(rootObject,0);
				}
		}
		
		String textRet = (refText != null)?refText:"";
		// The wrapper is removed by fixed length, so the result is the top-level text only.
		if(nonStandardObject)
			textRet = uncapsulateNonStandardJsonText(refText);
		
		//remove all blank line for line output
		Vector<String> lines = Util.tokenize(textRet, "\n");
		StringBuilder strb = new StringBuilder();
		for(String line : lines)
		{
			if(Util.CString.IsNullOrWhiteSpace(line))
				continue;
			strb.append(line + "\n");
		}
		
		return strb.toString();
	}
	
	protected String encapsulateNonStandardJsonText(String jsonStr)
	{
		// For example, "[1]" becomes the wrapper prefix, then "[1]", then "}" and a newline.
		return NonStandardCapsulateBegin  + jsonStr + NonStandardCapsulateEnd;
	}
	
	protected String uncapsulateNonStandardJsonText(String text)
	{
		// Removes exactly the fixed-length prefix and suffix, so the text must still begin and end
		// with the wrapper.
		return text.substring(NonStandardCapsulateBegin.length(),text.length()- NonStandardCapsulateEnd.length()) ;
	}
	
	public static String getParentPath(String path) {
		// "/a/b" gives "/a" and "/a" gives ""; null or empty gives null, and a path without "/"
		// throws.
		return Util.CString.IsNullOrEmpty(path)? null: path.substring(0, path.lastIndexOf("/"));
	}
	
	public static String getKeyNameByPath(String path) {
		// "/a/b" gives "b"; a path without "/" is returned whole.
		return Util.CString.IsNullOrEmpty(path)? null: path.substring(path.lastIndexOf("/") + 1);
	}
}
