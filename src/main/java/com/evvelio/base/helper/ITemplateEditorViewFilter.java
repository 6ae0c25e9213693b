/*
 * Defines the per-entry visibility test for the template editor and chooses an implementation from
 * a filter string.
 */
package com.evvelio.base.helper;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.JSON;
import com.evvelio.base.Util;

public interface ITemplateEditorViewFilter {
	boolean accept(CommonTemplateEntry entry);
	
	public static ITemplateEditorViewFilter getDefault(){
		return DefaultTemplateEditorViewFilter.getInstance();
	}

	public static ITemplateEditorViewFilter fromFilterString(String dataViewFilter) {
		ITemplateEditorViewFilter templateEditorViewFilter = getDefault();
		// The string is first read as JSON. If that throws, yields null or sets no criteria, a
		// non-empty string becomes a comma-separated key filter, and a null or empty one keeps the
		// accept-all default.
		try {
			JsonStyleFilter jsonStyleFilter = (JsonStyleFilter) JSON.deserialize(dataViewFilter, JsonStyleFilter.class);

			if (jsonStyleFilter != null && jsonStyleFilter.isValid()) {
				templateEditorViewFilter = jsonStyleFilter;
			} else {
				throw new Exception("invalid filter string.");
			}
		} catch (Exception ee) {
			if (!Util.CString.IsNullOrEmpty(dataViewFilter)) {
				templateEditorViewFilter = new FieldTemplateEditorViewFilter(dataViewFilter);
			}
		}
		return templateEditorViewFilter;
	}
}
