/*
 * Filters template entries by criteria filled in from JSON: key lists, group lists, or regular
 * expressions on keys or groups. accept tries the key list, the group list, the key regex and the
 * group regex in that order, and the first one that applies decides the result. An entry that none
 * of them decides is rejected. The token map and the compiled patterns are built lazily on first
 * use and then kept on the instance.
 */
package com.evvelio.base.helper;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Util;
import com.evvelio.base.sharp.Dictionary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//***********************************
//
//JsonStyleFilter
//Json Style Filter.
//
//***********************************
public class JsonStyleFilter implements ITemplateEditorViewFilter {

	public String fields;
	public String groups;
	public String fieldRegex;
	public String groupRegex;
	
	/**
	 * True when at least one of the four criteria is non-empty; fromFilterString uses this to
	 * reject JSON that set nothing.
	 */
	public boolean isValid(){
		if (Util.CString.IsNullOrEmpty(fields)
				&& Util.CString.IsNullOrEmpty(groups)
				&& Util.CString.IsNullOrEmpty(fieldRegex)
				&& Util.CString.IsNullOrEmpty(groupRegex)) {
			return false;
		}
		
		return true;
	}

	private Dictionary<String, String> filterMap = new Dictionary<String, String>();
	private Pattern patternField;
	private Pattern patternGroup;

	public JsonStyleFilter() {
	}

	@Override
	public boolean accept(CommonTemplateEntry entry) {
		if (!Util.CString.IsNullOrEmpty(fields)) {
			if (filterMap.IsEmpty.get().booleanValue()) {
				filterMap = Util.tokenMap(fields, ",");
			}
			
			if (!filterMap.IsEmpty.get().booleanValue()) {
				return filterMap.ContainsKey(entry.getXmlKey());
			}
		} 
		
		if (!Util.CString.IsNullOrEmpty(groups)){
			if (filterMap.IsEmpty.get().booleanValue()) {
				filterMap = Util.tokenMap(groups, ",");
			}
			
			if (!filterMap.IsEmpty.get().booleanValue()) {
				// A plain group node is matched by its title, any other entry by the group it
				// belongs to.
				if (entry.isPlainGroupNode) {
					return filterMap.ContainsKey(entry.getTitle());
				} else {
					return filterMap.ContainsKey(entry.getGroup());
				}
			}
		}
		
		if (!Util.CString.IsNullOrEmpty(fieldRegex)){
			// Compiled once and reused. matches() must cover the whole key, so the regex "u8" does
			// not accept "u8RouteMode" but "u8.*" does.
			if (patternField == null) {
				patternField = Pattern.compile(fieldRegex);
			}

			Matcher matcher = patternField.matcher(entry.getXmlKey());

			if (matcher.matches()) {
				return true;
			} else {
				return false;
			}
		} else if(!Util.CString.IsNullOrEmpty(groupRegex)) {
			// Compiled on first use; Pattern.compile throws PatternSyntaxException for a malformed
			// expression.
			if (patternGroup == null) {
				patternGroup = Pattern.compile(groupRegex);
			}
			
			Matcher matcher = null;
			
			if (entry.isPlainGroupNode) {
				matcher = patternGroup.matcher(entry.getTitle());
			} else {
				matcher = patternGroup.matcher(entry.getGroup());
			}
			
			if (matcher.matches()) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}

}
