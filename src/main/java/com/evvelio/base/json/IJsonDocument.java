/*
 * Declares a document that records edits by path, plus static helpers that build JSON objects from
 * SsNode templates. Templates carry per-key SsNodePropertyAttribute records, which
 * getPropertyAttribute finds. initJsonData walks a template's data keys and appends child objects,
 * arrays or values made by convertJsonDataValue. createJsonDataFromTemplate links a new object to
 * its parent, fills it, and stores the template under "templateNode".
 */
package com.evvelio.base.json;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.JSON;
import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.GenericDataSet;

import java.util.Vector;

public interface IJsonDocument {
	
	/**
	 * Three string-keyed maps of updated, removed and inserted properties. After dispose the maps
	 * are null: reset and isEmpty check for that, but copyTo and clone must not be used.
	 */
	public static class JsonDocumentContext{
		public BaseDictionary<String,Object> propertyUpdatedContent=new BaseDictionary<>();
		public BaseDictionary<String,String> removedProperty=new BaseDictionary<>();
		public BaseDictionary<String, Object> insertProperty=new BaseDictionary<>();
		
		/**
		 * Clears each target map before merging, so keys found only in the target are dropped.
		 */
		public void copyTo(JsonDocumentContext ret) {
			ret.propertyUpdatedContent.clear();
			ret.propertyUpdatedContent.mergeReplace(this.propertyUpdatedContent);
			ret.removedProperty.clear();
			ret.removedProperty.mergeReplace(this.removedProperty);
			ret.insertProperty.clear();
			ret.insertProperty.mergeReplace(this.insertProperty);
		}
		
		public JsonDocumentContext clone() {
			JsonDocumentContext ret=new JsonDocumentContext();
			copyTo(ret);
			return ret;
		}
		
		public void reset() {
			if (propertyUpdatedContent !=null&&!propertyUpdatedContent.isEmpty()) {
				propertyUpdatedContent.clear();
			}
			if (removedProperty !=null&&!removedProperty.isEmpty()) {
				removedProperty.clear();
			}
			if (insertProperty !=null&&!insertProperty.isEmpty()) {
				insertProperty.clear();
			}
		}
		
		/**
		 * Releases each map and nulls it; afterwards isEmpty reports true.
		 */
		public void dispose() {
			if (propertyUpdatedContent !=null) {
				propertyUpdatedContent.dispose();
				propertyUpdatedContent=null;
			}
			if (removedProperty !=null) {
				removedProperty.dispose();
				removedProperty=null;
			}
			if (insertProperty !=null) {
				insertProperty.dispose();
				insertProperty=null;
			}
		}
		
		public boolean isEmpty() {
			if (propertyUpdatedContent !=null&&!propertyUpdatedContent.isEmpty()) {
				return false;
			}
			if (removedProperty !=null&&!removedProperty.isEmpty()) {
				return false;
			}
			if (insertProperty !=null&&!insertProperty.isEmpty()) {
				return false;
			}
			return true;
		}
	}
	
	default public void reset() {
		
	}
	
	public void parse(String jsonText);

	public void parseText(String jsonText, String targetFile);
	
	default public String getFilePath() {
		return "";
	}

	public void save();

	public void save(String targetFile);
	
	public String getUpdateText();
	
	public IJsonObject findObjectWithName(String key);
	
	public IJsonObject getRootObject();

	public Object findObjectWithPath(String path);
	
	public void addProperty(String path,Object value);
	
	public void removeProperty(String path);
	
	public void updateProperty(String path,Object value);
	
	/**
	 * Per-key template metadata; valueType names such as "Boolean", "Numeric", "JsonObject" or an
	 * array type steer initJsonData and convertJsonDataValue.
	 */
	public static class SsNodePropertyAttribute{

		public boolean isArray;
		public boolean isOptional;
		public String valueType;
		public int maxArraySize;
		public SsNode template;
		public boolean isDialog;
		public String objectNamingRegex;
		public String TargetFile;
		
	}

	/**
	 * True only for a non-null template whose attribute for key has isArray set and which has a
	 * child named key + ".Content", e.g. "Items" needs "Items.Content".
	 */
	public static boolean isCustomArray(SsNode template,String key) {

		if (template==null) {
			return false;
		}
		
		if (getPropertyAttribute(template, key)!=null&&getPropertyAttribute(template, key).isArray) {
			
			if (template.findChildByName(key+".Content")!=null) {
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * A single "Attribute" data set on the node answers for every name; otherwise name is looked
	 * up in the "AttributeTable" GenericDataSet. A missing table or entry, a value of another
	 * type, or any exception, such as a null node, gives null.
	 */
	public static SsNodePropertyAttribute getPropertyAttribute(SsNode node,String name) {
		try {
			if (node.getDataSet("Attribute") !=null) {
				return (SsNodePropertyAttribute) node.getDataSet("Attribute");
			}
			Object table=node.getDataSet("AttributeTable");
			if (table==null) {
				return null;
			}
			GenericDataSet attrMap=(GenericDataSet) table;
			Object attr=attrMap.get(name);
			if (attr==null) {
				return null;
			}
			if (!(attr instanceof SsNodePropertyAttribute)) {
				return null;
			}
			return (SsNodePropertyAttribute) attr;
		}catch(Exception e) {
			Tracer.D(e);
			return null;
		}
	}


	/**
	 * An object parent gets the new object as a keyed child, an array parent gets it appended, and
	 * any other parent leaves it unlinked; filling happens after linking. The final cast requires
	 * the object to be an SsNode.
	 */
	public static IJsonObject createJsonDataFromTemplate(SsNode template, Object parentContainer, String nameOrIndex,
			IJsonDocument document){
		
		IJsonObject newObject = JSON.newJsonObject(document, nameOrIndex);
		
		if (parentContainer instanceof IJsonObject ) {
			IJsonObject parentJsonObject=(IJsonObject)parentContainer;
			
			newObject.getSsNode().setName(nameOrIndex);
			
			
			parentJsonObject.append(nameOrIndex, newObject);
			
		}else if(parentContainer instanceof IJsonArray){
			IJsonArray jsonArray=(IJsonArray)parentContainer;
			jsonArray.put(newObject);
		}
		
			initJsonData(newObject,template,document);
		 
			((SsNode) newObject).setDataSet("templateNode", template);
			return newObject;
	}

	/**
	 * A null object or template does nothing, and keys without an attribute are skipped. Each
	 * remaining key takes the first matching branch, in order: included template, naming regex,
	 * nested JsonObject, LIST feature, else a plain value.
	 */
	public static void initJsonData(IJsonObject jsonObject,SsNode template,IJsonDocument document) {
		
		if (jsonObject==null) {
			return;
		}
		
		if (template==null) {
			return;
		}
		
		
			for (String key : template.getDataKeys()) {
				
				String value =  template.getDataStringAuto(key);
				
					if (IJsonDocument.getPropertyAttribute(template, key)==null) {
						continue;
					}
					
					
						CommonTemplateEntry templateEntry=CommonTemplateEntry.cast(template.getData(key));
						
						if (templateEntry.getDataSet().get("include") != null ) {  //Embedded Format Template

							Vector<SsNode> templates = (Vector) templateEntry.getDataSet().get("include");
							
							// Only the first included template is read, and only its first child
							// ending in ".Content" is built, under ownerKey.
							for (SsNode c : templates.get(0).getChildren()) {
								
								if (!c.getName().endsWith(".Content")) {
									continue;
								}
								
								IJsonObject child= createJsonDataFromTemplate(c, jsonObject,templateEntry.ownerKey, document);
								jsonObject.append(templateEntry.ownerKey,child);
								break;
							}

						}else if( templateEntry.getDataSet().get("ObjectNamingRegex") != null ) {

							IJsonObject child=JSON.newJsonObject(document,templateEntry.ownerKey);
							jsonObject.append(templateEntry.ownerKey, child);
							
						}else if("JsonObject".equals(IJsonDocument.getPropertyAttribute(template, key).valueType) && templateEntry !=null && !templateEntry.nestedTemplate.isEmpty()) {
							
							IJsonObject nestedJsonObject=JSON.newJsonObject(document,key);
							initJsonData(nestedJsonObject, templateEntry.nestedTemplate.get(0), document);
							jsonObject.append(key, nestedJsonObject);
							
						}else if(!Util.CString.IsNullOrEmpty(templateEntry.getFeatureKey()) && templateEntry.getFeatureKey().trim().startsWith("LIST")) {
							
							IJsonArray array=JSON.newJsonArray(document);
							jsonObject.append(key, array);
							
						}else {
							
							// Optional keys with empty values are omitted; required empty values
							// still go through conversion and get defaults.
							if (IJsonDocument.getPropertyAttribute(template, key).isOptional && Util.CString.IsNullOrEmpty(value)){
								continue;
							}else{
								Object objValue=IJsonDocument.convertJsonDataValue(template,key,value);
								jsonObject.append(key,objValue);	
							}
						}

					
			}
		
	}
	
	/**
	 * With no attribute, or with an array valueType, the string comes back unchanged. An empty
	 * valueType gives null, other unknown types return the string, and exceptions are logged,
	 * returning whatever result was set.
	 */
	public static Object convertJsonDataValue(SsNode templateNode,String key,String value) {
		if (templateNode==null||IJsonDocument.getPropertyAttribute(templateNode, key)==null) {
			return value;
		}
		SsNodePropertyAttribute prop=IJsonDocument.getPropertyAttribute(templateNode, key);
		if (prop==null) {
			return value;
		}
		Object result=null;
		if ("StringArray".equals(prop.valueType) || "NumericArray".equals(prop.valueType) ||  "IntArray".equals(prop.valueType)) {
			return value;

		}
		
		// Defaults for required empty values: Boolean gets "false", Numeric "0", and other types
		// the text "null", which comes back as that string, not a Java null.
		if (!prop.isOptional && Util.CString.IsNullOrEmpty(value) && prop.valueType != null) { 
			switch (prop.valueType) { // setting default value
			case "Boolean":
				value = "false";
				break;
			case "Numeric":
				value = "0";
				break;
			default:
				value = "null";
				break;
			}
		}
		
		try {
			if (prop==null||Util.CString.IsNullOrEmpty(prop.valueType)) {
				return result;
			}
			switch (prop.valueType) {
			case "Boolean":
				result = Boolean.valueOf(value);
				break;
			case "Numeric":
				// Only unsigned digits-dot-digits becomes a Float, e.g. "2.5" gives 2.5f; "-2.5"
				// falls through to the hex and integer paths.
				if (value.matches("\\d+\\.\\d+")) {
					result = Float.valueOf(value);
				}else {
					CommonTemplateEntry templateEntry=CommonTemplateEntry.cast(templateNode.getData(key));
					// Hex when the entry type is 'h', or when Util.isDec rejects the value and
					// Util.isHex accepts it; && binds before ||.
					if ((templateEntry!=null&&templateEntry.getType()=='h')||!Util.isDec(value) && Util.isHex(value)) {
						String hexDigits=Util.hexSymbolRemove(value);
						result = Integer.valueOf(hexDigits, 16);
					}else {
						if ("NULL_ID".equals(value)) {
							value = "0";
						}
						// Type 'f' parses as Double and any other type as Integer; a failed parse
						// leaves result null.
						if (templateEntry.getType()=='f') {
							WritableValue<Double> val=new WritableValue<>();
							if (Util.tryParseDouble(value,val)) {
								result = val.get();
							}
						}else {
							WritableValue<Integer> val=new WritableValue<>();
							if (Util.tryParseInt(value,val)) {
								result = val.get();
							}	
						}
						
					}
				}
				break;
			default:
				result = value;
				break;
			}
		}catch(Exception ee) {
			Tracer.D(ee);
		}
		return result;
	}
	
	
}
