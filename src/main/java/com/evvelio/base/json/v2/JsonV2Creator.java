/*
 * Factory for the v2 JSON types: each method constructs a new SsJsonDocument, SsJsonObject or
 * SsJsonArray from its arguments and returns it through the shared IJsonDocument, IJsonObject or
 * IJsonArray interfaces, so callers depend only on those interfaces.
 */
package com.evvelio.base.json.v2;

import com.evvelio.base.json.IJsonArray;
import com.evvelio.base.json.IJsonCreator;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;

public class JsonV2Creator implements IJsonCreator {
    public JsonV2Creator(){

    }

    @Override
    public IJsonDocument newJsonDocument() {
        // The no-argument document is not parsed, so its root object stays null until parse or
        // parseText runs.
        return new SsJsonDocument();
    }

    @Override
    public IJsonDocument newJsonDocument(String filePath) {
        return new SsJsonDocument(filePath);
    }

    @Override
    public IJsonDocument newJsonDocument(String filePath, String text) {
        return  new SsJsonDocument(text,filePath);
    }

    @Override
    public IJsonObject newJsonObject(IJsonDocument doc, String name) {
        return new SsJsonObject(doc,name);
    }

    @Override
    public IJsonArray newJsonArray() {
        return new SsJsonArray();
    }

    @Override
    public IJsonArray newJsonArray(IJsonDocument document) {
        return new SsJsonArray(document);
    }

    @Override
    public IJsonArray newJsonArray(IJsonDocument document, String path, String name) {
        return new SsJsonArray(document, path, name);
    }
}
