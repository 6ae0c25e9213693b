/*
 * Describes an editor for a template node: its name, whether help is shown as HTML, and the
 * project types it works with.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.BaseGProject;
import com.evvelio.base.sharp.BaseDictionary;

public class DtsTemplateEditorInfo {
	public String editorName;
	public boolean useHTMLHelp = false;
	public BaseDictionary<BaseGProject.EnumProjectType, BaseGProject.EnumProjectType> compatible = new BaseDictionary<BaseGProject.EnumProjectType, BaseGProject.EnumProjectType>();
}
