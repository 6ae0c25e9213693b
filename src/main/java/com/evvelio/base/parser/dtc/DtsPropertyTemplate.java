/*
 * Describes one property in a node template: its title, type, help text, allowed values, default
 * value and whether it is read-only. The owning node template is passed to SsNode as the parent,
 * and the values list is kept as the same reference.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;

import java.util.ArrayList;

public class DtsPropertyTemplate extends SsNode {
	public String title;
	public String type;
	public String help;
	public ArrayList<String> values;
	public String defaultValue;//null means default value  not be defined
	public boolean readonly = false;

	public DtsPropertyTemplate(DtsTemplate.DtsNodeTemplate dtsNodeTemplate, String name, String title, String type, String help, boolean readonly, String defaultValue, ArrayList<String> values) {
		super(dtsNodeTemplate, name);
		this.name = name;
		this.title = title;
		this.type = type;
		this.help = help;
		this.values = values;
		this.defaultValue = defaultValue;
		this.readonly = readonly;


	}
}
