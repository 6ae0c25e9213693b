/*
 * Wraps an org.json JSONArray behind IJsonArray, optionally tied to an owning document, a
 * slash-separated path and a key name given to the constructor or setters. Reads and searches go
 * straight to the wrapped array, and failures are caught so that get returns null and indexOf
 * returns -1 instead of throwing. SsJsonDocument builds these arrays while reading parsed text: it
 * fills them with put and stores each one under its key in the parent node.
 */
package com.evvelio.base.json.v2;

import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.sharp.BaseDictionary;

import org.json.JSONArray;

public class SsJsonArray implements IJsonArray {
    protected JSONArray instance ;
    String path;
    IJsonDocument document;
    String name;
    BaseDictionary<Integer, Integer> deleted = new BaseDictionary<>();

    public SsJsonArray(){
        instance =  new JSONArray();
    }

    public SsJsonArray(IJsonDocument document){
        instance =  new JSONArray();
        this.document = document;
    }

    public SsJsonArray(IJsonDocument document, String path, String name){
        instance =  new JSONArray();
        this.document = document;
        this.path = path;
        this.name = name;
    }
    @Override
    public Object get(int index){
        try{
            // An out-of-range index makes org.json throw; the exception is swallowed and null is
            // returned.
            return instance.get(index);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public boolean isDeleted(int index) {
        return false;
    }

    @Override
    public void remove(int index){
        instance.remove(index);
    }

    @Override
    public void remove(Object object){
        // Removes only the first element equal to the argument; nothing happens when there is no
        // match.
        int index = indexOf(object);
        if(index>=0) {
            try {
                instance.remove(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getPath(int index){
        // Element paths append the index, e.g. path "/items" with index 2 gives "/items/2"; a null
        // path gives "null/2".
        return path + "/" + index;
    }

    @Override
    public void setPath(String path){
        this.path = path;
    }

    @Override
    public void put(Object object) {
        instance.put(object);
    }

    /**
     * The import flag is ignored, so this overload behaves the same as put(Object).
     */
    public void put(Object object, boolean isImport) {
        instance.put(object);
    }

    @Override
    public void set(int index, Object object) {
        try {
            // org.json replaces the element at index and pads with JSONObject.NULL when index is
            // past the end; a negative index throws, and that exception is printed and ignored.
            instance.put(index,object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int size(){
        return instance.length();
    }

    @Override
    public String getName(){
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IJsonDocument getDocument(){
        return document;
    }

    @Override
    public int indexOf(Object object) {
        int size = instance.length();
        try{
            for (int i=0;i<size;i++){
                // Equality uses the argument's equals, so a null argument throws
                // NullPointerException, which is caught and gives -1.
                if (object.equals(instance.get(i))){
                    return i;
                }
            }
            return -1;
        }catch (Exception e){
        e.printStackTrace();}
        return -1;

    }


    @Override
    public Object[] getObjects() {
        int len =instance.length();
        Object[] ret = new Object[len];
        for (int i =0;i<len;i++){
            try {
                // A slot whose read fails stays null in the returned array, which always has the
                // wrapped array's length.
                ret[i]=instance.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        try {
            // Nested values are indented by three spaces; an empty string is returned if
            // serialising fails.
            return instance.toString(3);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
