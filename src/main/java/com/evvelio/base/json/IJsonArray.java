/*
 * Contract for an indexed list of JSON values that has a path and name and belongs to a document,
 * with reads, appends, replacements and removals by index or value.
 */
package com.evvelio.base.json;

public interface IJsonArray {
	
	public Object get(int index);

	public boolean isDeleted(int index);

	public void remove(int index);

	public void remove(Object object);

	public String getPath();

	public String getPath(int index);

	public void setPath(String path);

	public void put(Object object);
	
	public void set(int index,Object object);

	public int size();

	public String getName();

	public void setName(String name);
	
	public IJsonDocument getDocument();

	public int indexOf(Object o);
	
	public Object[] getObjects();
}
