package com.evvelio.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonCreator;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;
import com.evvelio.base.json.v2.JsonV2Creator;

import java.io.Reader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * JSON Utility
 * <li>JSON methods including creation of JSON objects and arrays and serialize/deserialize  json object.</li>
 * <li>Constants used to store some information in the json objects.</li>
 *
 */
public class JSON {
	
	protected static IJsonCreator jsonCreator;
	
	/**
	 * JSON file path.
	 * <li>used as key of JSON object, store the file path of the JSON file.</li>
	 */
	public static final	String JSON_PATH="json_path";
	
	/**
	 * Original JSON file path.
	 */
	public static final String JSON_ORIGINAL_PATH="json_original_path";
	
	/**
	 * JSON object.
	 * <li> Used to store the JSON object of the node in tree.</li>
	 */
	public static final String JSON_OBJECT="json_object";
	
	/** get the json creator, creating a JsonV2Creator on first use
	 * @return json creator
	 */
	public static IJsonCreator getJsonCreator() {
		// The creator is built on first call, and assigning the protected field earlier
		// substitutes another creator.
		if(jsonCreator==null){
			jsonCreator = new JsonV2Creator();
		}
		return jsonCreator;
	}
	
	/** create a json document in memory
	 * @return json document
	 */
	public static IJsonDocument newJsonDocument() {
		return getJsonCreator().newJsonDocument();
	}
	
	/**create a json document in memory,default file name is filePath
	 * @param filePath
	 * @return json document
	 */
	public static IJsonDocument newJsonDocument(String filePath) {
		return getJsonCreator().newJsonDocument(filePath);
	}
	
	/**
	 * create a Json Document with text json and default filename filePath.
	 * @param filePath
	 * @param text json text
	 * @return json document
	 */
	public static IJsonDocument newJsonDocument(String filePath,String text){
		// The creator takes the text first and the path second, the reverse order of this method's
		// parameters.
		return getJsonCreator().newJsonDocument(text,filePath);
	}
	
	/** create a json object of the document and name
	 * @param doc
	 * @param name
	 * @return json object
	 */
	public static IJsonObject newJsonObject(IJsonDocument doc,String name){
		return getJsonCreator().newJsonObject(doc, name);
	}
	
	/** create a json array
	 * @return json array
	 */
	public static IJsonArray newJsonArray(){
		return getJsonCreator().newJsonArray();
	}
	
	/** create a json array
	 * @param document
	 * @return json array
	 */
	public static IJsonArray newJsonArray(IJsonDocument document){
		return getJsonCreator().newJsonArray(document);
	}
	
	/**create a json array in document and name
	 * @param document
	 * @param path
	 * @param name
	 * @return json array
	 */
	public static IJsonArray newJsonArray(IJsonDocument document,String path,String name){
		return getJsonCreator().newJsonArray(document,path,name);
	}
	
	
	/***********************************************************
	 * REFLECTION TOOLS
	 ***********************************************************/

	static Gson createGson(boolean beautyPrint) {
		Gson gson = null;
		if (beautyPrint) {
			// Private, protected, transient and static fields are all skipped. A class holding
			// only private fields serializes as {} and reads back with those fields unset.
			gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.PROTECTED, Modifier.TRANSIENT, Modifier.STATIC)
					.setPrettyPrinting()
					.create();
		}
		else {
			gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.PROTECTED, Modifier.TRANSIENT, Modifier.STATIC)
					.create();
		}
		return gson;
	}


	/**
	 * Serialize object to a JSON string
	 * @param o
	 * @return JSON string
	 */
	public static String serialize(Object o) {
		return serialize(o, false);		
	}
	
	public static String serialize(Object o, boolean beautyPrint) {
		Gson gson = JSON.createGson(beautyPrint);
		return gson.toJson(o);
	}
	
	/**
	 * Serialize JSON element to Appendable
	 * @param element
	 * @param append
	 */
	public static void serializeAppendable(JsonElement element, Appendable append) {
		serializeAppendable(element, append, false);
	}
	
	/**
	 * Serialize JSON element to Appendable
	 * @param element
	 * @param append
	 * @param beautyPrint
	 */
	public static void serializeAppendable(JsonElement element, Appendable append, boolean beautyPrint) {
		Gson gson = JSON.createGson(beautyPrint);
		gson.toJson(element, append);
	}
	
	
	/**
	 * javabean from json
	 * @param str
	 * @param clz
	 * @return
	 */
	public static <T> T deserialize(String str, Type clz) {
		return deserialize(str, clz, false);
	}
	
	/**
	 * beautyPrint only changes output formatting, so it has no effect when reading.
	 */
	public static <T> T deserialize(String str, Type clz, boolean beautyPrint) {
		return JSON.createGson(beautyPrint).fromJson(str, clz);
	}
	
	public static <T> T deserialize(Reader json, Type typeOfT) {
		return deserialize(json, typeOfT, false);
	}
	
	public static <T> T deserialize(Reader json, Type typeOfT, boolean beautyPrint) {
		return JSON.createGson(beautyPrint).fromJson(json, typeOfT);
	}

	
	/**
	 * Get compound generic type such as Hashmap<String, String>
	 * 
	 * @param rawType
	 * @param types
	 * @return parameterized type
	 */
	public static Type getCompoundGenericType(Type rawType, Type... types) {

		// For example, (HashMap.class, String.class, Integer.class) gives HashMap<String,
		// Integer>.
		return TypeToken.getParameterized(rawType, types).getType();

	}

	public static interface ITypedSerializer<T> {
		
		void setGenericType(Type rawType, Type... typeArguments);
		T deserialize(String str);
		T deserialize(Reader str);
		void serialize(Object o, Appendable append);
	}
	
	public static <T> ITypedSerializer<T> getTypedDeserializer() {
		return new ITypedSerializer<T>() {

			// Until setGenericType is called, Gson reads into its generic forms: objects become
			// maps and numbers become Double, so "1" reads back as 1.0.
			Type type = Object.class;
			
			@Override
			public T deserialize(String str) {
				return JSON.deserialize(str, type);
			}

			@Override
			public void serialize(Object o, Appendable append) {
				// Output is always pretty-printed, with the same field exclusions as createGson.
				JsonElement element = JSON.createGson(true).toJsonTree(o, type);
				JSON.serializeAppendable(element, append, true);
			}

			@Override
			public void setGenericType(Type rawType, Type... typeArguments) {
				type = JSON.getCompoundGenericType(rawType, typeArguments);
			}

			@Override
			public T deserialize(Reader str) {
				return JSON.deserialize(str, type);
			}
		};
	}

}
