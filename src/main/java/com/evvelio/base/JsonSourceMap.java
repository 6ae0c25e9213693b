/*
 * Gets position information for a JSON file by running a bundled Node script on it and parsing the
 * script's JSON output into an SsNode tree. The constructor copies the script into the temporary
 * folder unless it is already there. parseFile or parseJsonString must run before
 * getSourceMapByPath. That method reads the tree kept in ssNodeJson and returns the start and end
 * locations of the key and the value for one path.
 */
package com.evvelio.base;

public class JsonSourceMap {

	public static class Location {
		public int pos;
		public int line;
		public int column;
	}
	
	public static class SourcePos {
		public Location key;
		public Location keyEnd;
		public Location value;
		public Location valueEnd;
	}
	
	String scriptPath;
	
	private void extractResource() {
		String dir = UtilFile.getTemporarilyFolder();

		scriptPath = UtilFile.dirPathJoin(dir, "resource", "json-source-map", "run-json-source-map.js");

	    if(UtilFile.fileExist(scriptPath)) {
	    	return;
	    }
		
        UtilFile.copyResourceFiles(Def.PLUGIN_ID_SIDE, "/resource/json-source-map", dir);

	}

	public JsonSourceMap() {
		extractResource();
	}
	
	protected SsNode ssNodeJson = null;
	
	protected SsNode parseSourceMap(String sourceMap) {
		ssNodeJson = (SsNode)SsJson.readJsonStringToNode(sourceMap);
		return ssNodeJson;
	}
	
	protected Location getLocation(SsNode dataNode, String locationKey) {
		if(!dataNode.doesDataContainsKey(locationKey)) {
			return null;
		}
		Location ret = new Location();
		SsNode loc = (SsNode)dataNode.getData(locationKey);
		
		ret.column = loc.getDataInt("column");
		ret.line = loc.getDataInt("line");
		ret.pos = loc.getDataInt("pos");
		
		return ret;
	}
	
	public SourcePos getSourceMapByPath(String path) {
		SourcePos ret = new SourcePos();
				
		// Before any successful parse, or for an unknown path, every field of the result stays
		// null.
		if(ssNodeJson == null) {
			return ret;
		}
		
		if(!ssNodeJson.doesDataContainsKey(path)) {
			return ret;
		}
		
		SsNode dataNode = (SsNode)ssNodeJson.getData(path);

		if(dataNode.doesDataContainsKey("key")) {
			ret.key = getLocation(dataNode, "key");
		}

		if(dataNode.doesDataContainsKey("keyEnd")) {
			ret.keyEnd = getLocation(dataNode, "keyEnd");
		}

		if(dataNode.doesDataContainsKey("value")) {
			ret.value = getLocation(dataNode, "value");
		}

		if(dataNode.doesDataContainsKey("valueEnd")) {
			ret.valueEnd = getLocation(dataNode, "valueEnd");
		}
		
		return ret;
	}

	public SsNode parseJsonString(String json) {
		// The script takes a file path, so the text is written to a temporary file named with the
		// current time, which is deleted afterwards.
		String tempFileName = UtilFile.dirPathJoin(UtilFile.getTemporarilyFolder(), "parseJsonString-" + Debug.getDateTime() + ".json");
		UtilFile.fileWriteFromString(tempFileName, json);
		
		SsNode ret = parseFile(tempFileName);
		
		UtilFile.fileDelete(tempFileName, true);
		
		return ret;
	}
	
	
	
	public SsNode parseFile(String jsonFile) {
                        
        // arguments are passed directly so paths are never interpreted by a shell
        SsExec exec = new SsExec(new String[] { "node", scriptPath, jsonFile }, true);
        int res = exec.execute();
        
        // On a non-zero exit an empty node is returned, and ssNodeJson keeps the result of any
        // earlier parse.
        if(res!=0) {
        	return new SsNode(null, "");
        }
        
        String sourceMap = exec.getOutput();
        return parseSourceMap(sourceMap);
	}

}
