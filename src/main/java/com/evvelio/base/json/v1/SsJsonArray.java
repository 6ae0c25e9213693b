/*
 * Stores a JSON array as an append-only list with soft deletes: removing an element marks its
 * physical slot in deleted instead of shifting the later elements, so slot numbers stay stable.
 * The get, set and remove(int) methods turn a logical position into a physical slot by counting
 * only live entries. When path is non-empty, each change is mirrored into the owning document
 * under path, a slash and the physical slot.
 */
package com.evvelio.base.json.v1;

import com.evvelio.base.Util;
import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.sharp.BaseDictionary;

import java.util.ArrayList;

public class SsJsonArray implements IJsonArray {

    /**
     * Grows only by appending, and entries are never physically removed, so a slot number keeps
     * naming the same element.
     */
    ArrayList<Object> list = new ArrayList();
    String path;
    IJsonDocument document;
    String name;

    /**
     * Keys are physical slots of list that count as removed; the value repeats the key, so only
     * whether a key is present matters.
     */
    BaseDictionary<Integer, Integer> deleted = new BaseDictionary<>();

    public SsJsonArray() {

    }
    public SsJsonArray(IJsonDocument doc) {
    	this.document=doc;
    }
    
    public SsJsonArray(IJsonDocument doc,String path,String name) {
    	this.document=doc;
    	this.path=path;
    	this.name=name;
    }

    @Override
    public boolean isDeleted(int index) {
        return deleted.containsKey(index);
    }

    @Override
    public Object get(int index) {

        int size = list.size();

        int pointer = -1;
        int exact = -1;
        
        // For example, with list [a,b,c] and slot 0 deleted, get(1) skips slot 0, counts b as 0
        // and c as 1, and returns c from slot 2.
        for (int i = 0; i < size; ++i ) {
            if (deleted.containsKey(i)) {
                continue;
            }
            if (++pointer >= index) {
                exact = i;
                break;
            }
        }

        // No live entry reaches that position, for example when index is at or past the live
        // count.
        if (exact < 0) {
            return null;
        }
        if (deleted.containsKey(exact)) {
            return null;
        }
        return list.size() > 0 && list.size() > exact ? list.get(exact) : null;
    }

    @Override
    public void remove(int index) {

        int size = list.size();

        int pointer = -1;
        int exact = -1;
        for (int i = 0; i < size; ++i) {
            if (deleted.containsKey(i)) {
                continue;
            }
            if (++pointer >= index) {
                exact = i;
                break;
            }
        }

        if (exact < 0) {
            return;
        }

        // Only the flag is set, and list keeps the element, so later slots and their document
        // paths do not shift.
        deleted.set(exact, exact);
        if (!Util.CString.IsNullOrEmpty(path)) {
        	document.removeProperty(getPath(exact));		
		}
    }

    @Override
    public void remove(Object object) {
        // Finds the first physical slot that holds an equal object.
        int index = list.indexOf(object);
        if (index < 0) {
            return;
        }

        deleted.set(index, index);
        
        if (!Util.CString.IsNullOrEmpty(path)) {
        	document.removeProperty(getPath(index));		
		}
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getPath(int index) {
        // Uses a physical slot, not a live position, so after slot 0 is removed the element at
        // get(0) is still addressed as path/1.
        return path+"/"+index;
    }

    @Override
    public void put(Object object) {
       put(object, false);
    }
    
    /**
     * When isImport is true, the document update is skipped, so the array can be filled without
     * writing back to the document.
     */
    public void put(Object object, boolean isImport) {
        int index = list.indexOf(object);

        if (index < 0) {
            list.add(object);
            if(!isImport && !Util.CString.IsNullOrEmpty(path)) {
            	document.updateProperty(getPath(list.size()-1), object);
            }
            
            return;
        }
        // Values of these types may repeat, so an equal one is appended as a new slot.
        if (object.getClass().isPrimitive() || object instanceof Number || object instanceof Boolean
                || object instanceof Character || object instanceof String) {
            list.add(object);
			if (!isImport && !Util.CString.IsNullOrEmpty(path)) {
				document.updateProperty(getPath(list.size() - 1), object);
			}
            
        } else {
            // Any other object already in list is never added twice: it is only revived if its
            // slot was deleted, and otherwise the call does nothing.
            if (deleted.containsKey(index)) {
                deleted.remove(Integer.valueOf(index));  // This object already exists somewhere, so we need to flip the deleted flag
                document.updateProperty(getPath(index), object);
            }
        }
    }

    @Override
    public void setPath(String path) {
        this.path=path;
    }

    @Override
    public int size() {
        // Each deleted key is a distinct slot of list, so this difference is the live count.
        return list.size()-deleted.size();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name=name;
    }

    @Override
    public IJsonDocument getDocument() {
        return document;
    }
	@Override
	public int indexOf(Object o) {
		// Returns the physical slot, counting deleted ones, which can differ from the logical
		// position that get and set take.
		return list.indexOf(o);
	}
	@Override
	public void set(int index, Object object) {
		
		if(index>list.size()){
			return ;
		}
		
		int size = list.size();

        int pointer = -1;
        int exact = -1;
        for (int i = 0; i < size; ++i) {
            if (deleted.containsKey(i)) {
                continue;
            }
            if (++pointer >= index) {
                exact = i;
                break;
            }
        }

        if (exact < 0) {
            return;
        }

        if (deleted.containsKey(exact)) {
            return;
        }

        if (list.size()<=0||list.size() <= exact) {
			return;
		}
        // The document is updated at the physical slot before the list entry is replaced.
        if (!Util.CString.IsNullOrEmpty(path)) {
            document.updateProperty(getPath(exact), object);
        }
        list.set(exact,object);

		return;
	}
	
	@Override
	public Object[] getObjects() {
		// Collects live elements in slot order, so their positions here match the logical indexes
		// that get uses.
		ArrayList<Object> objects = new ArrayList<>();
		for (int i = 0; i < list.size(); ++i) {
			if (!deleted.containsKey(i)) {
				objects.add(list.get(i));
			}
		}
		return objects.toArray();
	}

}
