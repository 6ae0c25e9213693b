/*
 * Filters template entries by a comma-separated list of XML keys. The constructor turns the string
 * into a key map once, and accept then checks each entry's key against that map.
 */
package com.evvelio.base.helper;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Util;
import com.evvelio.base.sharp.Dictionary;

//***********************************
//
//FieldTemplateEditorViewFilter
//XML Style Filter.
//
//***********************************
public class FieldTemplateEditorViewFilter implements ITemplateEditorViewFilter {

	Dictionary<String, String> filterMap = new Dictionary<String, String>();
	String dataViewFilter = null;

	public FieldTemplateEditorViewFilter(String viewFilter) {
		this.dataViewFilter = viewFilter;
		if (Util.CString.IsNullOrEmpty(viewFilter)) {
			filterMap.Clear();
		} else {
			filterMap = Util.tokenMap(viewFilter, ",");
		}
	}
	
	@Override
	public boolean accept(CommonTemplateEntry entry) {
		String xmlKey = entry.getXmlKey();

		// Entries with a null or empty XML key pass whatever the filter holds.
		if (Util.CString.IsNullOrEmpty(xmlKey)) {
			return true;
		}
		
		// An empty map, such as the one left by a null or empty filter string, lets every entry
		// through.
		if (filterMap.IsEmpty.get().booleanValue()) {
			return true;
		}
		
		return filterMap.ContainsKey(xmlKey);
	}

}
