/*
 * Contract for a keyed JSON object tied to a document. Typed getters read values by key; append,
 * remove and modify change them; findObjectWithPath resolves a path from this object; getSsNode
 * and setDataSet expose the backing SsNode and its data sets.
 */
package com.evvelio.base.json;

import com.evvelio.base.SsNode;

public interface IJsonObject {
		
	public IJsonObject getJsonObject(String key);
    
    public IJsonArray getJsonArray(String key) ;

    public Object getValue(String key);
    public int getInt(String key);
    public long getLong(String key);
    public Number getNumber(String key);
    
    public String getString(String key);
    
    public boolean getBoolean(String key);
    
    public float getFloat(String key);
    
    public double getDouble(String key);
    
    public Object get(String key);
    
	public String[] getKeys();
	
	public boolean isNull(String key);
	
	public String getPath();
	
	public void append(String key,Object jsonObject);
	
	public void remove(String key);
	
	public void modify(String key,Object newValue);
	
	public IJsonDocument getDocument();

	public Object findObjectWithPath(String path);
	
	public void setData(String name, Object data);
	
	public boolean doesDataContainsKey(String name);
	
	public SsNode getSsNode();
	
	public <T> void setDataSet(String key,T value);
}
