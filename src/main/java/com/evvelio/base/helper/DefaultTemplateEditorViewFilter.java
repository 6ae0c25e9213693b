/*
 * Provides a filter that accepts every template entry; ITemplateEditorViewFilter.getDefault
 * returns it as the fallback.
 */
package com.evvelio.base.helper;

import com.evvelio.base.CommonTemplateEntry;

class DefaultTemplateEditorViewFilter implements ITemplateEditorViewFilter {
	static DefaultTemplateEditorViewFilter instance;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static DefaultTemplateEditorViewFilter getInstance() {
		if (instance == null) {
			instance = new DefaultTemplateEditorViewFilter();
		}
		return instance;
	}

	public DefaultTemplateEditorViewFilter() {
	}

	@Override
	public boolean accept(CommonTemplateEntry entry) {
		return true;
	}
	
}
