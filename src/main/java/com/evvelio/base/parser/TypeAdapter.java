/*
 * Reads an interface as a concrete class: deserialize hands the element back to Gson typed as the
 * class given at construction, which bypasses this adapter registered for the interface.
 */
package com.evvelio.base.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class TypeAdapter<T> implements JsonDeserializer<T> {
	private Class<T> classOfT = null;

	public TypeAdapter(Class<T> classOfT)
	{
		this.classOfT = classOfT;
	}
	
	@Override
	public T deserialize(JsonElement jsonElement,
			Type type, JsonDeserializationContext context) throws JsonParseException {
		return context.deserialize(jsonElement, this.classOfT);
	}
}
