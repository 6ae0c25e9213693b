/*
 * Implements a JSON object on top of SsNode: values are stored as node data, so getters read
 * getData and mutators write it. The object's path comes from the "json_path" data set, not from
 * the constructor argument. When that path is set, append and modify report the change to the
 * document at path + "/" + key. findObjectWithPath resolves slash-separated paths through nested
 * objects and arrays.
 */
package com.evvelio.base.json.v1;

import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;
import com.evvelio.base.sharp.Delegates;

import java.util.ArrayList;

public class SsJsonObject extends SsNode implements IJsonObject {

    /**
     * The path argument is passed to the SsNode constructor; getPath does not read it.
     */
    public SsJsonObject(IJsonDocument document, String path) {
    	super(null,path);
        this.document=document;
    }

    IJsonDocument document;

    @Override
    public IJsonObject getJsonObject(String key) {
        Object obj = getData(key);
        if (obj != null && obj instanceof IJsonObject) {
            return (IJsonObject) obj;
        }
        return null;
    }

    @Override
    public IJsonArray getJsonArray(String key) {
        Object obj = getData(key);
        if (obj != null && obj instanceof IJsonArray) {
            return (IJsonArray) obj;
        }
        return null;
    }

    @Override
    public Object getValue(String key) {
        Object obj = getData(key);
        if (obj != null) {
            return obj;
        }
        return null;
    }

    @Override
    public int getInt(String key) {
        Object obj = getData(key);
        // Only a stored Integer is returned, so a Long or Double under the key gives 0, unlike
        // getLong, getFloat and getDouble, which accept any Number.
        if (obj != null && obj instanceof Integer) {
            return (int) obj;
        }
        return 0;
    }

    @Override
    public long getLong(String key) {
        Object obj = getData(key);
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        return 0L;
    }

    @Override
    public Number getNumber(String key) {
        Object obj = getData(key);
        if (obj != null && obj instanceof Number) {
            return (Number) obj;
        }
        return null;
    }

    @Override
    public String getString(String key) {
        Object obj = getData(key);
        if (obj != null && obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    @Override
    public boolean getBoolean(String key) {
        Object obj = getData(key);
        if (obj != null && obj instanceof Boolean) {
            return (boolean) obj;
        }
        return false;
    }

    @Override
    public float getFloat(String key) {
        Object obj = getData(key);
        if (obj instanceof Number) {
            return ((Number) obj).floatValue();
        }
        return 0;
    }

    @Override
    public double getDouble(String key) {
        Object obj = getData(key);
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        return 0;
    }

    @Override
    public String[] getKeys() {
        return getInternalDataMap().keys().toArray(new String[0]);
    }

    @Override
    public boolean isNull(String key) {
        // True for a missing key or a stored null, so it cannot tell them apart.
        if (getInternalDataMap().keys().size() == 0 || getData(key) == null) {
            return true;
        }

        return false;
    }

    @Override
    public void append(String key, Object object) {
    	
    	// Keys containing '@' are dropped without storing or reporting anything.
    	if (!Util.CString.IsNullOrEmpty(key)&&key.contains("@")) { // check attribute filter
    	    return;
		}

    	this.setData(key, object);
    	
        // A non-null but empty path still reports as "/" + key.
        if (this.getPath() != null) {
			document.addProperty(this.getPath()+"/"+key, object);			
		}
    }

    @Override
    public void remove(String key) {
    	removeData(key);
        // Removal is always reported: without a path the property path is "/" + key.
        if (!Util.CString.IsNullOrEmpty(this.getPath())) {
			document.removeProperty(this.getPath()+"/"+key);			
		}else {
			document.removeProperty("/"+key);		
		}
        
    }

    @Override
    public String getPath() {
    	if (getDataSet("json_path")!=null) {
    		return (String) getDataSet("json_path");
		}
        return null;
    }

    @Override
    public Object get(String key) {
        return this.getData(key);
    }

	@Override
	public void modify(String key, Object newValue) {
		// The document is notified before the value is stored; with no path only the local value
		// changes.
		if (this.getPath()!=null) {
			document.updateProperty(this.getPath()+"/"+key, newValue);	
		}

    	setData(key,newValue);
	}

	@Override
	public IJsonDocument getDocument() {
		return document;
	}

	@Override
	public Object findObjectWithPath(String path) {
		// Starts at this object, so an empty path returns this. Segments are split on '/' and
		// empty ones dropped, so "/a//b" reads a then b. Arrays take the segment as a logical
		// index via Integer.parseInt, and objects take it as a key. A non-container mid-path makes
		// the result null, and a non-numeric array segment throws, is logged and returns null.
		Object obj=this;
		try
		{
			if (!Util.CString.IsNullOrEmpty(path)) {
				
			    if(path.startsWith("/"))
	            {
	                path = path.substring(1);
	            }
			    
			    ArrayList<String> keyList=Delegates.forall(path.split("/")).filter(str->!Util.CString.IsNullOrEmpty(str)).toArrayList();
	            for (String key:keyList) {
	                if (obj instanceof IJsonArray)
	                {
	                    IJsonArray array=(IJsonArray) obj;
	                    obj= array.get(Integer.parseInt(key));
	                }
	                else if (obj instanceof IJsonObject)
	                {
	                    IJsonObject jsonObj=(IJsonObject) obj;
	                    obj= jsonObj.get(key);
	                }
	                else
	                {
	                    obj=null;
	                }
				}
			}
		}
		catch (Exception e) {
			Tracer.D(e);
			return null;
		}
		return obj;
	}
	
	@Override
	public void setData(String name, Object data) {
		// Routes every setData call, including those from append and modify, through the
		// three-argument SsNode setter with true.
		super.setData(name, data, true);
	}
	
	@Override
	public SsNode getSsNode() {
		return this;
	}
}
