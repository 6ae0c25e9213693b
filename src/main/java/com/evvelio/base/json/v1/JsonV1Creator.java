package com.evvelio.base.json.v1;

import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonCreator;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;

public class JsonV1Creator implements IJsonCreator{

	/**
	 * Create a new empty json document
	 */
	@Override
	public IJsonDocument newJsonDocument() {
		// The document has no file path. It must be given a target before save can write anywhere.
		return new SsJsonDocument();
	}
	/**
	 * Create a json document with specific path
	 * @param filePath  for example C:\\test.json
	 */
	@Override
	public IJsonDocument newJsonDocument(String filePath) {
		return new SsJsonDocument(filePath);
	}
	
	/**
	 * Create a json document with specific path and json document
	 * @param filePath    C:\\test.json
	 * @param json Json Document Content
	 */
	@Override
	public IJsonDocument newJsonDocument(String filePath,String json) {
		// The arguments reach SsJsonDocument in content-then-path order, the reverse of this
		// method's parameters.
		return new SsJsonDocument(json,filePath);
	}
    /**
     * Create a json object with specific name and json document
     * @param doc   Target Back Json Document
     * @param name  name of the new object
     */
	@Override
	public IJsonObject newJsonObject(IJsonDocument doc, String name) {
		// name becomes the node name only. The object reports no changes to doc until its
		// "json_path" data set is given.
		return new SsJsonObject(doc,name);
	}

	/**
	 * Create a new empty json array
	 */
	@Override
	public IJsonArray newJsonArray() {
		// This array has no document. Give it no path, because a pathed array reports every change
		// to its document.
		return new SsJsonArray();
	}
	/**
	 * Create a empty json array with json document
	 * @param doc
	 */
	@Override
	public IJsonArray newJsonArray(IJsonDocument doc) {
		return new SsJsonArray(doc);
	}
	/**  
	 * Create a empty json array with json document , specific path and named
	 * @param doc    Back Json Document
	 * @param path   Target set jsonPath for current array
	 * @param name   Target set name for current array
	 */
	@Override
	public IJsonArray newJsonArray(IJsonDocument doc, String path, String name) {
		return new SsJsonArray(doc,path,name);
	}

	
	
}
