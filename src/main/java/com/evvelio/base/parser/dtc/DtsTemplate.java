/*
 * Forms a template tree: a root template holds named node templates, each node holds property
 * templates keyed by a lookup name, and a separate map holds editor info per node name.
 * getPropertyTemplateNode finds a property by matching any node-template key that is a substring
 * of a real node name, so one template can serve many concrete nodes.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Dictionary;

import java.util.ArrayList;

public class DtsTemplate extends SsNode {
	/**
	 * Keyed by template node name; the constructor fills it with an empty Dictionary.
	 */
	public BaseDictionary<String, DtsNodeTemplate> nodeMap;
	public BaseDictionary<String, DtsTemplateEditorInfo> editorMap = new BaseDictionary<String, DtsTemplateEditorInfo>();
	public boolean containsEditor(String key) {
		return this.editorMap.containsKey(key);
	}
	public DtsTemplateEditorInfo getEditor(String key) {
		return this.editorMap.get(key);
	}
	/**
	 * set overwrites any editor already stored under the same node name.
	 */
	public void addEditorMap(String nodeName,DtsTemplateEditorInfo editor) {
		this.editorMap.set(nodeName, editor);
	}
	public DtsTemplate(String name) {
		super(null, name);
		this.nodeMap = new Dictionary<String, DtsNodeTemplate>();
	}

	// 建立树的每一个节点
	public DtsNodeTemplate addTemplateNode(String name) {
		DtsNodeTemplate node = new DtsNodeTemplate(this, name);
		this.nodeMap.put(name, node);
		return node;
	}
	public DtsPropertyTemplate getPropertyTemplateNode(String nodeName, String propertyName) {
		// Stops at the first key, in the order Keys() yields, that appears anywhere inside
		// nodeName; key "uart" matches both "uart@1000" and "serial-uart0". A later matching key
		// is never consulted, even when the first match lacks the property. Returns null when no
		// key matches, and nodeName must not be null.
		for (String key : nodeMap.Keys()) {
			if (nodeName.contains(key)) {
				return nodeMap.get(key).properties.get(propertyName);
			}
		}
		return null;
	}

	/**
	 * An inner (non-static) class, so each node template is tied to the DtsTemplate that created
	 * it.
	 */
	public class DtsNodeTemplate extends SsNode {
		public BaseDictionary<String, DtsPropertyTemplate> properties = new BaseDictionary<String, DtsPropertyTemplate>();

		public DtsNodeTemplate(DtsTemplate parent, String name) {
			super(parent, name);
		}

		/**
		 * propertyName is the key for later lookup, while name is what the property template
		 * stores; the two may differ.
		 */
		public void addProperty(String propertyName,
				String name, String title, String type, String help, boolean readonly, String defaultValue,ArrayList<String> values) {
			this.properties.Add(propertyName, new DtsPropertyTemplate(this, name, title, type, help, readonly, defaultValue, values));
		}
	}
}
