/*
 * Factory contract for documents, objects and arrays; the overloads differ in whether a file path,
 * JSON text, owning document, path or name is bound at creation.
 */
package com.evvelio.base.json;

public interface IJsonCreator {
	
	public IJsonDocument newJsonDocument();
	public IJsonDocument newJsonDocument(String filePath);
	public IJsonDocument newJsonDocument(String filePath,String json);
	
	public IJsonObject newJsonObject(IJsonDocument doc,String path);
    public IJsonArray newJsonArray();
    public IJsonArray newJsonArray(IJsonDocument doc);
    public IJsonArray newJsonArray(IJsonDocument doc, String path, String name);
    
}
