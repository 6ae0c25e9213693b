/*
 * Turns ini files into editor template input and writes edited values back to those files.
 * getIniEditorNodeFromFile reads one file into one node per section. Each section node is tagged
 * with a "FilePath" data entry and holds one CommonTemplateEntry per key, grouped by the section
 * name. The set* and getExpand* methods flatten these section nodes from one or more files and
 * pass them to the base setTemplateInput. save() groups the template output by the same "FilePath"
 * tag and writes one ini file per path, so that tag is what routes each section back to its file.
 */
package com.evvelio.base.editor;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.SsNode;
import com.evvelio.base.Token;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.library.SsIni;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.KeyValuePair;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class IniTemplateEditor extends TemplateEditor implements Token.ITokenConsumer
{
	/**
	 * Instantiates a new ini template editor
	 * @param parent
	 * @param width1
	 * @param width2
	 */
	public IniTemplateEditor(Composite parent, int width1, int width2, int width3) {
		super(parent, width1, width2, width3);
		// Help text is shown unwrapped, and every constructor sets this after the base constructor
		// has run.
		this.setHelpTextWrapped(false);
	}
	
	/**
	 * Instantiates a new ini template editor
	 * @param parent
	 */
	public IniTemplateEditor(Composite parent, int width1, int width2, int width3, KeyValuePair<String, String> ttLeft) {
		super(parent, width1, width2, width3, ttLeft);
		this.setHelpTextWrapped(false);
	}
	
	/**
	 * Instantiates a new ini template editor
	 * @param parent
	 */
	public IniTemplateEditor(Composite parent, int width1, int width2, int width3, KeyValuePair<String, String> ttLeft, Image img) {
		super(parent, width1, width2, width3, ttLeft, img);
		this.setHelpTextWrapped(false);
	}

	/**
	 * Instantiates a new ini template editor
	 * @param parent
	 */
	public IniTemplateEditor(Composite parent, int width1, int width2, int width3, KeyValuePair<String, String> ttLeft, Image img, int style) {
		super(parent, width1, width2, width3, ttLeft, img, style);
		this.setHelpTextWrapped(false);
	}

	/**
	 * Instantiates a new ini template editor
	 * @param parent
	 * @param width1
	 * @param width2
	 * @param width3
	 * @param ttLeft
	 * @param img
	 * @param style
	 * @param templateViewerCreator
	 */
	public IniTemplateEditor(Composite parent, int width1, int width2, int width3, KeyValuePair<String, String> ttLeft, Image img, int style, Delegates.Func3<Composite, Image, TemplateEditor, TemplateViewer> templateViewerCreator) {
		super(parent, width1, width2, width3, ttLeft, img, style, templateViewerCreator);
		this.setHelpTextWrapped(false);
	}
	
	/**
	 * Pairs files with templates by position. "Files" (an iterable) is used before a single
	 * "File", and "Templates" before a single "Template". A file past the end of the templates
	 * gets a null template and extra templates are dropped: Files [a, b, c] with Templates [t1]
	 * gives (a, t1), (b, null), (c, null). A null dictionary gives an empty list.
	 */
	public ArrayList<KeyValuePair<String, SsNode>> getInputPairsFromDictionary(BaseDictionary<String, Object> additionParam) {
		ArrayList<KeyValuePair<String, SsNode>> pairs = new ArrayList<>();
		if(additionParam == null) return pairs;
		Iterable<String> files = null;
		Iterable<SsNode> templates = null;
		if(additionParam.containsKey("Files"))
			files = (Iterable)additionParam.get("Files");
		else if(additionParam.containsKey("File"))
			files = Delegates.forall(Util.list((String)additionParam.get("File")));
		
		if(additionParam.containsKey("Templates"))
			templates = (Iterable)additionParam.get("Templates");
		else if(additionParam.containsKey("Template"))
			templates = Delegates.forall(Util.list((SsNode)additionParam.get("Template")));
		
		if(files == null) files= Delegates.NullIterable();
		if(templates == null) templates= Delegates.NullIterable();
		Iterator<SsNode> iterTemplate = templates.iterator();
		
		for(String file:files) {
			SsNode template = null;
			if(iterTemplate.hasNext())
				template = iterTemplate.next();
			pairs.add(KeyValuePair.pair(file, template));
		}
		
		return pairs;
	}	
	/**
	 * Reads every paired file and returns the flattened section nodes without setting them as the
	 * editor input.
	 */
	public ArrayList<SsNode> getExpandTemplateNodesFromDictionary(BaseDictionary<String, Object> additionParam){
		return getExpandTemplateNodesFromInputPairs(getInputPairsFromDictionary(additionParam));
	}
	public void setInputFromDictionary(BaseDictionary<String, Object> additionParam) {
		ArrayList<KeyValuePair<String, SsNode>> pairs = getInputPairsFromDictionary(additionParam);
		setIniFileInputFromFileInputPairs(pairs);
	}
	/**
	 * Actual saving, to each file
	 * @return a list of saved files
	 */
	public ArrayList<String> save() {
		ArrayList<String> ret = new ArrayList<>();
		// Output nodes are regrouped under one unsorted DUMMY root per "FilePath" value, so all
		// sections of one file are written in a single SsIni.save call. Nodes without that key are
		// not saved.
		SsNode[] output = getTemplateOutput();
		BaseDictionary<String, SsNode> nodeByFile = new BaseDictionary<String, SsNode>();
		for (SsNode node : Delegates.forall(output)) {
			if (node.dataset.containsKey("FilePath")) {
				String fileName = (String) node.dataset.get("FilePath");
				SsNode target = null;
				if (nodeByFile.containsKey(fileName))
					target = nodeByFile.get(fileName);
				else {
					target = new SsNode(null, "DUMMY");
					target.enableSort(false);
					nodeByFile.set(fileName, target);
				}
				// The output node itself is attached to the per-file root.
				node.setParent(target);
			}
		}
		for (String fileName : nodeByFile.keys()) {
			ret.add(fileName);
			SsNode target = nodeByFile.get(fileName);
			SsIni.save(target, fileName, null);
		}

		return ret;
	}

	@Override
	public void setTemplateInput(Object rootNode) {
		super.setTemplateInput(rootNode);
	}

	@Override
	public void setTemplateInput(Object rootNode, boolean recursion) {
		super.setTemplateInput(rootNode, recursion);
	}

	@Override
	public void setTemplateInput(Object rootNode, boolean recursion, boolean autoClassifyGroup,
			Delegates.Action1<TemplateEditor> onListTemplateReady) {
		super.setTemplateInput(rootNode, recursion, autoClassifyGroup, onListTemplateReady);
	}

	@Override
	public void setTemplateInput(Object rootNode, boolean recursion, boolean autoClassifyGroup,
			Delegates.Action1<TemplateEditor> onListTemplateReady, Delegates.Func2<SsNode, String, Boolean> filter) {
		super.setTemplateInput(rootNode, recursion, autoClassifyGroup, onListTemplateReady, filter);
	}

	/**
	 * Returns null when the path is null or empty or the file does not exist. With a template, a
	 * section is kept only if the template has a child of the same name, and that child is cloned
	 * and merged with the section's data. Without a template, a bare node named after the section
	 * is made and every value becomes a string entry.
	 */
	public SsNode getIniEditorNodeFromFile(String iniFile, SsNode template) {
		// option flags for SsIni.open
		int style= 26;
		if(Util.CString.IsNullOrEmpty(iniFile)) return null;
		if(!UtilFile.fileExist(iniFile)) return null;
		// The style flags go to SsIni.open unchanged, and the opened node's children are handled
		// as sections.
		SsNode iniSrcNode = (SsNode)SsIni.open(iniFile, style);
		SsNode editorNode = null;
		BaseDictionary<String, String> unionKeys = new BaseDictionary<String, String>();
		SsNode retNode = new SsNode(null, "DUMMY");
		retNode.enableSort(false);
		for(SsNode iniNode:iniSrcNode.getChildren()) {
			if(template != null) {
				// Keys are recomputed for each section: the section's keys, plus the template
				// root's data keys when a template is given. They are mapped key to key, so each
				// name is visited once.
				unionKeys = iniNode.getDataKeys().merge(template.getDataKeys()).translate((s)->KeyValuePair.pair(s,s)).map();
			}
			else {
				unionKeys = iniNode.getDataKeys().translate((s)->KeyValuePair.pair(s,s)).map();
			}

			if(template != null) {
				SsNode targetEditorNode = template.findChildByName(iniNode.getName());
				if(targetEditorNode == null) continue;
				editorNode = targetEditorNode.clone(true, null);
				editorNode.mergeDataWith(iniNode, null, this.bGroupSorted, this.bAutoHelp, this.IsCustomizedMode);
			}
			else {
				editorNode = new SsNode(null, iniNode.getName());
			}
			// save() uses this tag to write the section back to this file.
			editorNode.dataset.set("FilePath", iniFile);
			
			for(String unionKey:unionKeys.values()) {
				// A key that already holds a CommonTemplateEntry, for example from the cloned
				// template, keeps it and only gets its group set to the section name. Any other
				// key gets a new string entry carrying the ini value.
				if(editorNode.doesDataContainsKey(unionKey)) {
					CommonTemplateEntry entry = CommonTemplateEntry.cast(editorNode.getData(unionKey));
					if(entry != null) {
						entry.setGroup(iniNode.getName());
						continue;
					}
				}
				String value = iniNode.getDataStringAuto(unionKey);
				CommonTemplateEntry stringValueEntry = CommonTemplateEntry.createStringCommonTemplate(unionKey, value);
				stringValueEntry.setValue(value);
				stringValueEntry.setGroup(iniNode.getName());
				editorNode.setData(unionKey, stringValueEntry);
			}
			editorNode.setParent(retNode);
		}
		return retNode;
	}
	public void setIniFileInput(String iniFile, SsNode template) {
		SsNode iniEditorNode = getIniEditorNodeFromFile(iniFile, template);
		// Recursion and automatic group classification are turned on, and no ready callback is
		// given.
		setTemplateInput(iniEditorNode, true, true, null);
	}
	/**
	 * A root's section nodes are collected, and a root with no sections is added itself. A file
	 * that throws while being read is logged with Tracer.D and skipped, as is one that yields
	 * null.
	 */
	public ArrayList<SsNode> getExpandTemplateNodesFromInputPairs(Iterable<KeyValuePair<String, SsNode>> pairs){
		ArrayList<SsNode> templateNodes = new ArrayList<>();
		for(KeyValuePair<String, SsNode> item : pairs) {
			SsNode node = null;
			try {
				node = getIniEditorNodeFromFile(item.Key, item.Value);
			}
			catch(Exception ee) {
				Tracer.D(ee);
			}
			if(node == null) continue;
			if(node.hasChildren()) {
				for(SsNode child:node.getChildren()) {
					templateNodes.add(child);
				}
			}
			else {
				templateNodes.add(node);
			}
		}
		return templateNodes;
	}
	public void setIniFileInputFromFileInputPairs(Iterable<KeyValuePair<String, SsNode>> pairs) {
		ArrayList<SsNode> templateNodes = getExpandTemplateNodesFromInputPairs(pairs);
		setTemplateInput(templateNodes);
	}
	/**
	 * Same flattening without templates, so every key loads as a string entry; exceptions from
	 * reading a file are not caught here.
	 */
	protected void setIniFileInputFromFiles(Iterable<String> fileAndTemplates) {
		ArrayList<SsNode> templateNodes = new ArrayList<>();
		for(String item:fileAndTemplates) {
			SsNode node = this.getIniEditorNodeFromFile(item, null);
			if(node == null) continue;
			if(node.hasChildren()) {
				for(SsNode child:node.getChildren()) {
					templateNodes.add(child);
				}
			}
			else {
				templateNodes.add(node);
			}
		}
		setTemplateInput(templateNodes);
	}
	@Override
	public String getObjectName() {
		return null;
	}
	/**
	 * Collects the entry node of each entry whose template keyword is "$HELPER$", once per node,
	 * and stores the entry under "Entry" in that node's volatile data.
	 */
	@Override
	public SsNode[] getTokenNodes() {
		ArrayList<SsNode> ret = new ArrayList<>();
		BaseDictionary<SsNode, SsNode> added = new BaseDictionary<>();
		for(SsEntry entry: this.lstEntry) {
			if(entry.getTemplate() == null) continue;
			if(Util.CString.IsNullOrEmpty(entry.getTemplate().getKeyword())) continue;
			if(!entry.getTemplate().getKeyword().equals("$HELPER$")) continue;
			SsNode entryNode = entry.getEntryNode();
			if(added.containsKey(entryNode)) continue;
			added.set(entryNode, entryNode);
			entryNode.volatileDataset.set("Entry", entry);
			// On a data change the event carries key, old value and new value. The first
			// "$HELPER$" entry whose trimmed first cell equals the key gets the new value, cast to
			// String, in its second cell; a key of "PATH" updates the helper row whose column 0
			// reads " PATH ".
			entryNode.addDataChangedHandler((s, e)->{
				for(SsEntry boundEntry:this.lstEntry) {
					if(boundEntry.getTemplate() == null) continue;
					if(Util.CString.IsNullOrEmpty(boundEntry.getTemplate().getKeyword())) continue;
					if(!boundEntry.getTemplate().getKeyword().equals("$HELPER$")) continue;
					String key = e.get_1();
					Object oldVal = e.get_2();
					Object newVal = e.get_3();
					if(Util.CString.Trim(boundEntry.getCellValue(0)).equals(key)) {
						boundEntry.setCellValue(1, (String)newVal);
						break;
					}
				}
			});
			ret.add(entryNode);
		}
		return Delegates.forall(ret).toArray();
	}
}
