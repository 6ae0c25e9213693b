/*
 * Keeps JSON members in an org.json JSONObject and mirrors each write into the inherited SsNode
 * data. Reads go through get, which asks the JSONObject and turns a missing key into null. The
 * typed getters then check the value's class and fall back to null, 0 or false. setData, append
 * and modify put into the JSONObject first and then into SsNode, and remove deletes from both.
 * findObjectWithPath walks slash-separated paths through nested containers, and toString renders
 * the JSONObject with the recursive getJsonObjectText.
 */
package com.evvelio.base.json.v2;

import com.evvelio.base.SsNode;
import com.evvelio.base.Util;
import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;
import com.evvelio.base.sharp.Delegates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsJsonObject extends SsNode implements IJsonObject 
{


	JSONObject instance;
	IJsonDocument document;
	public SsJsonObject(IJsonDocument document, String name) 
	{
		super(null, name);
		this.document = document;
		this.instance = new JSONObject();

	}
	public IJsonObject getJsonObject(String name)
	{
		Object obj = getData(name);
		if(obj!=null && obj instanceof IJsonObject)
			return ( IJsonObject) obj;
		return null;
	}
	public IJsonArray getJsonArray(String name)
	{
		Object obj = getData(name);
		if(obj!=null && obj instanceof IJsonArray)
			return (IJsonArray) obj;
		return null;
	}
	
	public Object getValue(String name)
	{
		Object obj = getData(name);
		if(obj!=null )
			return obj;
		return null;
	}
	
	
	/**
	 * Only a value stored as Integer is returned. A Long or Double under the same key gives 0, so
	 * use getLong or getNumber for those.
	 */
	public int getInt(String name)
	{
		Object obj = getData(name);
		if(obj!=null && obj instanceof Integer)
			return (int) obj;
		return 0;
	}
	/**
	 * Any Number is converted, so a stored Double 2.9 comes back as 2 and an Integer 3 as 3L.
	 * Absent or non-numeric values give 0.
	 */
	public long getLong(String name)
	{
		Object obj = getData(name);
		if(obj instanceof Number)
			return ((Number) obj).longValue();
		return 0L;
	}
	public Number getNumber(String name) 
	{
		Object obj = this.getData(name);
		if(obj!=null && obj instanceof Number)
			return (Number)obj;
		return null;
	}
	public String getString(String name)
	{
		Object obj = getData(name);
		if(obj!=null && obj instanceof String)
			return (String) obj;
		return null;
	}
	
	public boolean getBoolean(String name)
	{
		Object obj = getData(name);
		if(obj!=null && obj instanceof Boolean)
			return (boolean) obj;
		return false;
	}
	
	

	@Override
	public float getFloat(String name)
	{
		Object obj = getData(name);
		if(obj instanceof Number)
			return ((Number) obj).floatValue();
		return 0.0f;
	}
	
	
	@Override
	public double getDouble(String name) 
	{
		Object obj = getData(name);
		if(obj instanceof Number)
			return ((Number) obj).doubleValue();
		return 0;
	}
	public Object getData(String name)
	{
		return this.get(name);
	}
	
	/**
	 * The JSONObject is written before the SsNode copy. If put throws, for instance on a NaN or
	 * infinite double, the trace is printed and the SsNode copy is still written.
	 */
	public void setData(String key, Object data)
	{
		try
		{
	
			this.instance.put(key,data);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		super.setData(key, data,true);
	}

	@Override
	public String[] getKeys()
	{
		// Keys come from the JSONObject, not from SsNode data, and each is passed through
		// String.valueOf.
		Delegates.IterableEx keysIter = Delegates.forall(instance.keys());
		Delegates.IterableEx<String> stringKeysIter = keysIter.translate(x -> String.valueOf(x));
		
		return stringKeysIter.toArray();
	}
	@Override
	public void setDataSet(String key, Object value) 
	{
		
		dataset.set(key, value);
	}
	@Override
	public Object getDataSet(String key) 
	{
		return dataset.get(key);
	}
	@Override
	public void removeDataSet(String key)
	{
		dataset.Remove(key);
	}
	@Override
	public boolean isNull(String name)
	{
		// org.json reports true both for an absent key and for a key holding JSONObject.NULL.
		return instance.isNull(name);
	}
	
	

	@Override
	public String getPath() 
	{
		return (String) getDataSet("json_path");
	}
	@Override
	public void append(String key, Object value)
	{
		try
		{
			instance.put(key,value);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		super.setData(key, value);
	}
	@Override
	public void remove(String key)
	{
		instance.remove(key);
		super.removeData(key);
	}
	@Override
	public void modify(String key, Object value)
	{
		try
		{
			instance.put(key,value);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		super.setData(key, value);
	}
	@Override
	public IJsonDocument getDocument()
	{
		return this.document;
	}
	@Override
	public Object findObjectWithPath(String jsonPath) 
	{
		Object obj = this;
		try
		{
			// A null or empty path returns this object itself.
			if(Util.CString.IsNullOrEmpty(jsonPath))
				return obj;
			if( jsonPath.startsWith("/"))
				jsonPath = jsonPath.substring(1);
			// Empty segments are dropped, so "/a//0/b" yields keys a, 0 and b. a is looked up
			// here, 0 is parsed as an index into the array found there, and b is looked up in that
			// element.
			ArrayList<String> keyList =Delegates.forall(jsonPath.split("/")).filter(str->Util.CString.IsNullOrEmpty(str)==false).toArrayList();
			
			
			for(String key : keyList)
			{
				if(obj instanceof IJsonArray)
				{
					IJsonArray array = (IJsonArray)obj;
					int idx = Integer.parseInt(key);
					obj = array.get(idx);
				}
				else
				if(obj instanceof IJsonObject)
				{
					
					IJsonObject jsonObj = (IJsonObject)obj;
					obj = jsonObj.get(key);
				}
				else
				{
					// A value that is neither IJsonObject nor IJsonArray ends the walk, and obj
					// stays null for the remaining segments.
					obj = null;
				}
			}
		}
		catch (Exception e) 
		{
			// A non-numeric array segment or any other failure during lookup makes the whole
			// result null.
			e.printStackTrace();
			obj = null;
		}
		
		return obj;
	}
	@Override
	public Object get(String name)
	{
		try
		{
			// org.json get throws JSONException for a missing key, and the catch turns that into
			// null.
			return instance.get(name);
		}
		catch (Exception e) 
		{
			return null;
		}
		
	}
	
	
	/**
	 * Four spaces per level, so times 2 gives 8 spaces; zero or negative gives "".
	 */
	private static String getBlanks(int times)
	{
		if(times<=0)
			return "";
		String ret="";
		for(int i=0;i<times;i++)
		{
			ret+="    ";
		}
		return ret;
	}
	
	/**
	 * Pretty-prints org.json and IJson containers recursively. Member values are rendered one
	 * level deeper and then left-trimmed so they sit right after "key: ", while array elements
	 * keep their indentation. An org.json object {"a":1} at depth 0 becomes "{", a line of four
	 * spaces, the key as quoted by Util.quote, ": 1", then "}" at column zero. An empty container
	 * still leaves an empty line between its brackets.
	 */
	public static String getJsonObjectText(Object object,int depth)
	{
		String text = "";
		if(object instanceof JSONObject)
		{
			text += getBlanks(depth-1)+"{\n";
			JSONObject jObject = (JSONObject) object;
			Vector<String> pros = new Vector<String>();
			Iterator iterKeys = jObject.keys();
			while(iterKeys.hasNext())
			{
				String key = String.valueOf(iterKeys.next());
				
				
				try
				{
					Object value =  jObject.get(key);
					pros.add(getBlanks(depth+1)+Util.quote(key, "\"\"") + ": "+
							 Util.CString.TrimStart(getJsonObjectText(value, depth+1)));
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			if(pros.size()>0)
			{
				text += String.join(",\n", pros.toArray(new String[0]));
			}
			text+="\n"+getBlanks(depth)+"}";
		}
		else 
		if(object instanceof JSONArray)
		{
			JSONArray jArray = (JSONArray)object;
			text += getBlanks(depth-1)+"[\n";
			Vector<String> pros = new Vector<String>();
			int len = jArray.length();
			for(int i=0;i<len;i++)
			{
				try
				{
					Object value =  jArray.get(i);
					
					pros.add(getJsonObjectText(value, depth+1));
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			if(pros.size()>0)
			{
				text += String.join(",\n", pros.toArray(new String[0]));
			}
			text+="\n"+getBlanks(depth)+ "]"+getBlanks(depth-1);
		}
		else if(object instanceof IJsonObject )
		{
			text += getBlanks(depth)+"{\n";
			IJsonObject jObject = (IJsonObject) object;
			Vector<String> pros = new Vector<String>();
			Iterable<String> iterKeys =Delegates.forall(jObject.getKeys());
			for(String key : iterKeys)
			{
				Object value = jObject.get(key);
				pros.add(
						getBlanks(depth+1)+
						Util.quote(key, "\"\"")+": "+
						Util.CString.TrimStart(getJsonObjectText(value, depth+1)));
			}
			if(pros.size()>0)
			{
				
				text += String.join(",\n", pros.toArray(new String[0]));
			}
			text+="\n"+getBlanks(depth)+ "}";
		}
		else if(object instanceof IJsonArray)
		{
			IJsonArray jArray = (IJsonArray)object;
			text += getBlanks(depth)+"[\n";
			Vector<String> pros = new Vector<String>();
			for(int i=0;i<jArray.size();i++)  
			{
				// skip deleted items
				if(jArray.isDeleted(i))
					continue;
				Object value = jArray.get(i);
				pros.add(getJsonObjectText(value, depth+1));
			}
			if(pros.size()>0)
			{
				text += String.join(",\n", pros.toArray(new String[0]));
			}
			text+="\n"+getBlanks(depth)+ "]"+getBlanks(depth-1);
		}
		else //基本变量类型
		{
			if(object instanceof String)
			{
				String val = String.valueOf(object);
				 text =getBlanks(depth) + JSONObject.quote(val); // escapes quotes, backslashes and control characters
			}
			else
			{
				String val = String.valueOf(object);
				// Non-string leaves such as numbers and booleans print through String.valueOf, so
				// a null prints as the word null.
				text =getBlanks(depth) +val;
			}
			
		}
		
		return  text;
		
	}

	@Override
	public SsNode getSsNode() 
	{
		return this;
	}	
	@Override
	public String toString() 
	{
		try
		{
			return getJsonObjectText(instance, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	

}
