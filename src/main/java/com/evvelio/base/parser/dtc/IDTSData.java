/*
 * Defines a property value in several views: raw bytes with a length, a type string, markers,
 * plain and string-list text, and key-value data. It also looks up template entries for a key with
 * an optional full name and source position.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.sharp.BaseDictionary;

public interface     IDTSData {

    byte[] getRawData();

    // For property assign data type
    String getType();
    
    BaseDictionary<String, String> getMarkers();
    
    /**
     * Returns null unless an implementation overrides it.
     */
    default IDTSMarker getDTSMarker() {
    	return null;
    }

    boolean isStringWithBracket();

    // For Registry preference data concept
    Object getData(String gpioTemplate);
    
    // For String List  parse use
    String getDataString();

    void setData(String key, Object value);

    void dispose();

    void setBytes(byte[] data);

    void setLength(int propertySize);

    int getLength();


    public String getStringValue();


    CommonTemplateEntry getTemplate(String key, ISrcPos srcPos);


    CommonTemplateEntry getTemplate(String key, String fullName, ISrcPos srcPos);
}
