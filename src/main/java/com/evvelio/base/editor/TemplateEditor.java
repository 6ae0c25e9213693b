/*
 * Shows configuration templates (CommonTemplateEntry objects held as data on SsNode trees) as a
 * two-column editable tree with an optional help pane, and writes the edited values back.
 * setTemplateInput deep-clones the input nodes and records each source on its clone.
 * parseTemplateEx then walks the clones, filling lstTemplate, nodeMap and templateMap.
 * setTemplateInputToCommonUi turns each template into an SsEntry via convertTemplateToEntry and
 * hangs the entries under generated group title rows. getTemplateOutput copies cell values back
 * into the templates and the cloned nodes, so input must be set before output is read. A static
 * display key filter lets the space key start editing in whichever editor was last registered with
 * setActEditor.
 */
package com.evvelio.base.editor;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.JSON;
import com.evvelio.base.Message;
import com.evvelio.base.Plugin;
import com.evvelio.base.SsNode;
import com.evvelio.base.SsNodeEx;
import com.evvelio.base.SsValidator;
import com.evvelio.base.Token;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.UtilSecurity;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.helper.HelperEvents;
import com.evvelio.base.helper.ITemplateEditorViewFilter;
import com.evvelio.base.preference.PreferencePageFlags;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.GenericDataSet;
import com.evvelio.base.sharp.KeyValuePair;
import com.evvelio.base.ui.DialogArrayEdit;
import com.evvelio.base.ui.DialogListEdit;
import com.evvelio.base.ui.TemplateEditorBrowserHelp;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Holds the viewer and the optional help composite as the two sash children, in that order, so the
 * constructor's setWeights pair maps to viewer and help. The clipboard owner callback is empty.
 */
public class TemplateEditor extends SashForm implements ClipboardOwner  {
	/**
	 * 是否启用用于signoff或客制化的编辑模式，主要影响data和token的处理
	 */
	public boolean IsCustomizedMode = false;
	
	/**
	 * Data key looked up on an entry's node when a PASSHASH cell is edited; MASTER_KEY is used
	 * when that lookup yields an empty string.
	 */
	private static final String ATTR_MASTER = "u8MasterKey";
	private static final String MASTER_KEY = "<MASTER_KEY>";
	/**
	 * 当前激活的数据编辑器，用于处理空格键编辑
	 */
	private static TemplateEditor actEditor = null;
	/**
	 * Display-wide KeyDown filter shared by all editors. It acts only on actEditor and only while
	 * that editor's tree has focus. A disposed tree clears actEditor, and the key press is then
	 * ignored.
	 */
	private static Listener keyListener = new Listener(){

		@Override
		public void handleEvent(Event e) {
			if(actEditor != null) {
				Tree tree = actEditor.viewer.getTree();
				if(tree.isDisposed()) {
					actEditor = null; 
				}
				else {
					if(!tree.isFocusControl()) {
						return;
					}
					// Space starts editing column 1 of the selected entry, but only for rows
					// backed by a template; the generated group title rows also carry templates.
					if(e.keyCode == SWT.SPACE) {
						SsEntry entry = actEditor.viewer.getSelectedEntry();
						if(entry != null && entry.getTemplate()!=null) {
							actEditor.viewer.editEntry(entry, 1);
						}
					}
				}
			}
		}
		
	};
	/**
	 * Registers the shared filter on the display of the active shell each time it is called.
	 * TemplateViewer.dispose removes it again and clears actEditor.
	 */
	public static void setActEditor(TemplateEditor editor) {
		actEditor = editor;
		UtilSwt.getActiveShell().getDisplay().addFilter(SWT.KeyDown, keyListener);
	}
	
	
	/**
	 * 获取内部的Help编辑器或html渲染控件
	 * @return
	 */
	public ITemplateEditorHelpControl getHelpControl() {
		// Null while the help pane is hidden. In HTML mode it also stays null until the task that
		// showHelp passes to UtilSys.runOnUi has run.
		return txtHelp;
	}
	/**
	 * 全局变量，控制帮助页面是否基于html。
	 */
	public static final Var<Boolean> IsHtmlBasedHelp = Debug.enableTemplateEditorHTMLHelp;
	private TemplateViewer viewer;
	private ITemplateEditorHelpControl txtHelp = null;
	private boolean helpTextWrapping = true ;
	private boolean helpTextLinkFeature = false;
	/**
	 * Flat list of templates built by parseTemplateEx, parent node templates before child node
	 * templates. It is cleared and refilled on every setTemplateInput.
	 */
	private ArrayList<CommonTemplateEntry> lstTemplate = new ArrayList<CommonTemplateEntry>();
	/**
	 * Deep clones of the input nodes. The templates being edited live on these clones, not on the
	 * caller's nodes.
	 */
	private SsNode[] dataNode;
	/**
	 * Optional hook called by convertTemplateToEntry with dataNode, the template and its current
	 * range; whatever it returns becomes the range.
	 */
	private Delegates.Func3<SsNode[], CommonTemplateEntry, String[], String[]> rangeCustomization = null;
	public void addRangeCustomizeFunction(Delegates.Func3<SsNode[], CommonTemplateEntry, String[], String[]> function) {
		// Only one hook is kept, so a later call replaces the earlier function.
		this.rangeCustomization = function;
	}
	
	public TemplateViewer getViewer() {
		return viewer;
	}
	/**
	 * 清除帮助栏内容
	 */
	public void clearHelpText() {
		// Goes through setHelpText, so the wrapping and entity handling also apply to the empty
		// string.
		setHelpText("");
	}
	/**
	 * 获取当前选择的数据项目的帮助信息。
	 * @return
	 */
	public String getHelpText() {
		// Reads the help straight from the selected entry, independent of what the help pane
		// currently shows. It returns an empty string when there is no viewer, no selection, or a
		// disposed selection.
		if(viewer == null) {
			return "";
		}
		SsEntry selection = viewer.getSelectedEntry();
		if(selection == null) {
			return "";
		}
		if(selection.isDisposed()) {
			return "";
		}
		return selection.getHelpText();
	}
	/**
	 * 当txtHelp不为空时，设置帮助栏文本
	 * @param help
	 */
	public void setHelpText(String help) {
		if(isDisposed()) {
			return;
		}
		if(txtHelp != null) {
			if(!txtHelp.isDisposed()) {
				String textContent;
				// Wrapping is applied before the entity replacement, so Util.wrapHelpText still
				// sees the escaped forms.
				textContent = (helpTextWrapping ? Util.wrapHelpText(help) : help);
				// Without HTML rendering the four entities are turned back into plain characters.
				// For example, "a &lt;b&gt;" is shown as "a <b>". None of the patterns contain
				// regex metacharacters, so replaceAll matches them literally.
				if(!Debug.enableTemplateEditorHTMLHelp.get()) {
					textContent = textContent.replaceAll("&quot;", "\"");
					textContent = textContent.replaceAll("&lt;", "<");
					textContent = textContent.replaceAll("&gt;", ">");
					textContent = textContent.replaceAll("&nbsp;", " ");
				}
				txtHelp.setText(textContent, helpTextLinkFeature);
			}
		}
	}
	/**
	 * 帮助信息是否自动换行
	 * @param wrapped
	 */
	public void setHelpTextWrapped(boolean wrapped) {
		// Takes effect on the next setHelpText call. Text already shown is not rewrapped.
		helpTextWrapping = wrapped;
	}
	
	public void setHelpTextLinkFeature(boolean flag) {
		this.helpTextLinkFeature = flag;
	}

	/**
	 * 解析模板，将解析到node和template放入key-value中，并递归处理child
	 * @param nodeMap 默认为formal parameter方向，如果template non-formal就是reverse
	 * @param lstTemplate 将解析的到的template加入到此数组
	 * @param node 传入的模板节点
	 * @param isRecursion 是否递归处理节点
	 */
	public static void parseTemplateEx(
			LinkedHashMap<CommonTemplateEntry, SsNode> nodeMap, 
			ArrayList<CommonTemplateEntry> lstTemplate, 
			SsNode node,
			boolean isRecursion) {
		// This and the next two overloads fill in defaults, in order: templateMap null,
		// autoClassifyGroup false, filter null.
		parseTemplateEx(nodeMap, lstTemplate, node, isRecursion, null);
	}
	
	public static void parseTemplateEx(
			LinkedHashMap<CommonTemplateEntry, SsNode> nodeMap, 
			ArrayList<CommonTemplateEntry> lstTemplate, 
			SsNode node,
			boolean isRecursion,
			Dictionary<String, CommonTemplateEntry> templateMap) {
		parseTemplateEx(nodeMap, lstTemplate, node, isRecursion, templateMap, false);
	}

	
	public static void parseTemplateEx(
			LinkedHashMap<CommonTemplateEntry, SsNode> nodeMap, 
			ArrayList<CommonTemplateEntry> lstTemplate, 
			SsNode node,
			boolean isRecursion,
			Dictionary<String, CommonTemplateEntry> templateMap,
			boolean autoClassifyGroup) {
		parseTemplateEx(nodeMap, lstTemplate, node, isRecursion, templateMap, autoClassifyGroup, null);
	}
	
	/**
	 * 处理template，支持nested的处理。递归处理，对SsNode支持，递归过程中把ArrayList<CommonTemplateEntry>加入在所扫描到的当前层级。
	 * 
	 * @param nodeMap 在template中，这个map为forward，非template中反向。例如在template编辑器中，一个template entry和他所在的SsNode对应；在模板之外的时候，模板和真正的callinfo对应
	 * @param lstTemplate 加入到这个template集合中
	 * @param node 输入的template。
	 * @param isRecursion 是否递归处理chlidren
	 * @param templateMap 模板数据集合，非null时会放入此处。
	 * @param autoClassifyGroup 自动分类结构
	 * @param filter 非null时，只保留过滤结果为true的模板
	 */
	public static void parseTemplateEx(
			LinkedHashMap<CommonTemplateEntry, SsNode> nodeMap, 
			ArrayList<CommonTemplateEntry> lstTemplate, 
			SsNode node,
			boolean isRecursion,
			Dictionary<String, CommonTemplateEntry> templateMap,
			boolean autoClassifyGroup,
			final Delegates.Func2<SsNode, String, Boolean> filter) {
		// Becomes true only when this node itself contributes at least one template that passes
		// the filter.
		boolean found = false;
		ArrayList<CommonTemplateEntry> tempList = new ArrayList<CommonTemplateEntry>();
		for (String key : node.getDataKeys()) {
			try {
				Object object = node.getData(key);
				if(object instanceof CommonTemplateEntry) {
					CommonTemplateEntry template = (CommonTemplateEntry) object;
					// Templates without a title are skipped entirely: they are not mapped, not
					// registered and not listed.
					if(template == null || Util.CString.IsNullOrEmpty(template.getTitle())) {
						continue;
					}
					// nodeMap, the group fallback, templateMap and the xml key are all set before
					// the filter runs. A template rejected by the filter is therefore still mapped
					// and registered by title.
					nodeMap.put(template, node);
					// For example, on a node named "Motor", a template with an empty group is
					// given the group "Motor".
					if(autoClassifyGroup && Util.CString.IsNullOrEmpty(template.getGroup())) {
						template.setGroup(node.getName());
					}
					if(templateMap != null) {
						templateMap.set(template.getTitle(), template);
					}
					template.setXmlKey(key);
					if(filter != null) {
						if(!filter.Invoke(node, key)) {
							continue;
						}
					}
					tempList.add(template);
					found = true;
					// Lets getTemplateMappedNode find the node this template was read from.
					template.setData("#TemplateEditor.MappedNode", node);
					// Nested templates are collected into a fresh nestedTemplateEntries list on
					// the parent template, not into lstTemplate. convertTemplateToEntry later
					// turns them into child rows of the parent entry.
					if (!template.nestedTemplate.isEmpty()) {
						// 如果子template存在，则优先处理子模板
						// 根据参数是否递归处理子模板内容
						template.nestedTemplateEntries = new ArrayList<CommonTemplateEntry>();
						for (SsNode nestNode : template.nestedTemplate) {
							parseTemplateEx(nodeMap, template.nestedTemplateEntries, nestNode, isRecursion, templateMap, autoClassifyGroup, filter);
						}
					}
				}
				
			}
			catch(Exception ee) {
				ee.printStackTrace();
			}
		}
		// Sorting covers only this node's own templates. List.sort is stable, so orders 3,1,1
		// become 1,1,3 with the two 1s kept in data-key order.
		tempList.sort((t1, t2) -> Integer.compare(t1.getShowingOrder(), t2.getShowingOrder()));
		lstTemplate.addAll(tempList);
		
		// Reports nodes that hold data but contributed no template, including nodes whose
		// templates were all filtered out.
		if(node.getInternalDataCount() > 0 && found==false) {
			Debug.showDebugInfo(new StringBuilder("non template found - ").append(node.getName()).toString());
		}

		// Children are handled depth-first after the node's own templates, so lstTemplate ends up
		// in pre-order.
		if (isRecursion) {// 递归处理children
			ArrayList<SsNode> children = node.getChildrenList();
			
			if (autoClassifyGroup) {
				// With auto grouping, children with identical data signatures are visited only
				// once; see eliminateDuplicated.
				children = eliminateDuplicated(node.getChildrenList());
			}
			for (SsNode childNode : children) {
				// tempList can be reused because its contents were already copied into
				// lstTemplate. Each child's result is appended as soon as that child's recursion
				// returns.
				tempList.clear();
				parseTemplateEx(nodeMap, tempList, childNode, isRecursion, templateMap, autoClassifyGroup, filter);
				lstTemplate.addAll(tempList);
			}
		}
		
	}

	/**
	 * <pre>
	 * 获取当前的Template children集合，或者单个的Template
	 * </pre>
	 * @param rootNode
	 * @return
	 */
	public static SsNode[] getTemplateNodes(Object rootNode) {
		// An SsNodeEx is unwrapped first. Arrays, single nodes and Iterables are all normalised to
		// an array, and any other object yields an empty array.
		if(rootNode instanceof SsNodeEx) {
			rootNode = ((SsNodeEx)rootNode).getNode();
		}
		SsNode[] result;
		if(rootNode instanceof SsNode[]){
			result = (SsNode[]) rootNode;
		}
		else if(rootNode instanceof SsNode) {
			result = new SsNode[] {(SsNode) rootNode};
		}
		else if(rootNode instanceof Iterable) {
			result = Delegates.<SsNode>forall((Iterable<SsNode>) rootNode).toArray();
		}
		else {
			result = new SsNode[] {};
		}
		return result;
	}

	
	/**
	 * 获取模板集合，接受root节点，即使没有template也可以
	 * @param rootNode
	 * @return
	 */
	public static ArrayList<CommonTemplateEntry> getTemplatesFromNode(Object rootNode) {
		// Parses deep clones, so setGroup, setXmlKey and setData never touch the caller's nodes.
		// Parsing is always recursive with auto grouping on. The node map is local and discarded,
		// and null slots are skipped.
		ArrayList<CommonTemplateEntry> ret = new ArrayList<CommonTemplateEntry>();
		LinkedHashMap<CommonTemplateEntry, SsNode> nodeMap = new LinkedHashMap<CommonTemplateEntry, SsNode>();
		ArrayList<CommonTemplateEntry> lstTemplate = ret;
		if(rootNode == null) {
			return ret;
		}
		SsNode[] templateNodes = getTemplateNodes(rootNode);
		if(templateNodes.length==0) {
			return ret;
		}
		int n = templateNodes.length;
		SsNode[] dataNode = new SsNode[n];
		for (int i=0;i<n;i++) {
			if(templateNodes[i]==null) {continue;}
			dataNode[i] = templateNodes[i].clone(true, null);
			parseTemplateEx(nodeMap, lstTemplate, dataNode[i], true, null, true);
		}
		return ret;

	}
	
	/**
	 * Null until the first setTemplateInput call with an explicit recursion flag. After that, the
	 * one-argument overload reuses the last flag.
	 */
	Boolean autoRecursion = null;
	/**
	 * Both columns are created in the constructor and shared by every entry and group title row.
	 */
	private SsColumn colDesc;
	private SsColumn colValue;
	/**
	 * 更新TemplateInput，沿用上一次的递归设置，默认递归整个node的结构
	 * @param rootNode a node tree with some or many template definitions
	 */
	public void setTemplateInput(Object rootNode) {
		// Before any explicit flag has been given, the whole node tree is searched recursively.
		if(autoRecursion == null) {
			setTemplateInput(rootNode, true);
		}
		else {
			setTemplateInput(rootNode, autoRecursion);
		}
	}
	/**
	 * 更新DataInput
	 * @param rootNode 一个含有多个template的node或者单个的template
	 * @param recursion 是否递归查找
	 */
	public void setTemplateInput(Object rootNode, boolean recursion) {
		setTemplateInput(rootNode, recursion, false, null);
	}
	/**
	 * Returns the live list, which later inputs clear and refill.
	 */
	public ArrayList<CommonTemplateEntry> getListTemplate() {
		return lstTemplate;
	}
	/**
	 * Keeps the first node for each data signature. The signature is "key=value;" over every data
	 * key except "lotus_key", in key order. For example, {a=1, lotus_key=x} and {a=1, lotus_key=y}
	 * both give "a=1;", so only the first survives. Nodes without data keys all share one
	 * signature.
	 */
	public static ArrayList<SsNode> eliminateDuplicated(Iterable<SsNode> children) {
		ArrayList<SsNode> ret = new ArrayList<SsNode>();
		Dictionary<String, SsNode> childKeyMap = new Dictionary<String, SsNode>();
		for(SsNode node : children) {
			StringBuilder strb = new StringBuilder();
			for(String k : node.getDataKeys()) {
				if("lotus_key".equals(k)) {continue;}
				String v = node.getDataStringAuto(k);
				strb.append(new StringBuilder(String.valueOf(k)).append("=").append(v).append(";").toString());
			}
			String key = strb.toString();
			if(!childKeyMap.ContainsKey(key)) {
				ret.add(node);
				childKeyMap.set(key, node);
			}
		}
		return ret;
	}
	public SsNode getTemplateMappedNode(CommonTemplateEntry template) {
		return this.getTemplateMappedNode(template, false);
	}
	/**
	 * 获取一个模板的底层节点
	 * @param template
	 * @param origNode 是否获取克隆之前的源
	 * @return
	 */
	public SsNode getTemplateMappedNode(CommonTemplateEntry template, boolean origNode) {
		// The mapped node is the clone that parseTemplateEx stored on the template. With origNode
		// true, the OriginalNode link is followed back to the caller's node.
		SsNode node = (SsNode) template.getData("#TemplateEditor.MappedNode");
		if(node == null) {return null;}
		if(origNode) {
			return getTemplateMappedNode(node);
		}
		else {
			return node;
		}
	}
	public SsNode getTemplateMappedNode(SsNode node) {
		// Only clones made by setTemplateInput carry OriginalNode. Any other node, such as clones
		// from getTemplatesFromNode, is returned as is.
		if(node.dataset.containsKey("OriginalNode")) {
			return (SsNode) node.dataset.get("OriginalNode");
		}
		else {
			return node;
		}
	}
	public void setTemplateInput(
			Object rootNode, 
			boolean recursion, 
			boolean autoClassifyGroup,
			Delegates.Action1<TemplateEditor> onListTemplateReady) {
		this.setTemplateInput(rootNode, recursion, autoClassifyGroup, onListTemplateReady, null);
	}
	public void setTemplateInput(
			Object rootNode,
			boolean recursion,
			boolean autoClassifyGroup,
			Delegates.Action1<TemplateEditor> onListTemplateReady,
			Delegates.Func2<SsNode, String, Boolean> filter) {
		// A null input clears the viewer but leaves lstTemplate, nodeMap, dataNode and dataContent
		// unchanged.
		if(rootNode == null) {
			viewer.setPropertyInput(null);
			return;
		}
		// 设置DataInputFilter
		if(filter == null) {
			// Without an explicit filter, one stored as widget data under "TemplateInputFilter" is
			// used. It must be a Func2 of node and data key.
			Object templateInputFilter = this.getData("TemplateInputFilter");
			if(templateInputFilter != null) {
				filter = (Delegates.Func2<SsNode, String, Boolean>) templateInputFilter;
			}
		}
		
		//保存滚动条的位置
		ScrollBar vBar = this.getViewer().getTree().getVerticalBar();
		int maxScrollY = 0, vBarPos = 0;
		if(vBar!=null) {
			maxScrollY = vBar.getMaximum() - vBar.getThumb();
			vBarPos = vBar.getSelection();
		}
		
		// The recursion flag is remembered even if this input turns out to be empty.
		autoRecursion = recursion;
		SsNode[] templateNodes = getTemplateNodes(rootNode);
		if(templateNodes == null || templateNodes.length==0) {
			viewer.setPropertyInput(null);
			return;
		}
		// With auto grouping, top-level nodes are deduplicated by the same data signature used for
		// children.
		if(autoClassifyGroup) {
			templateNodes = Delegates.<SsNode>forall(
					TemplateEditor.eliminateDuplicated(
						Delegates.forall(templateNodes)
					)
			).toArray();
		}
		// templateMap is not cleared here, so titles registered by earlier inputs stay in it.
		lstTemplate.clear();
		nodeMap.clear();
		int n = templateNodes.length;
		// Slots for null input nodes stay null; getTemplateOutput and findAndSetValue skip them.
		dataNode = new SsNode[n];

		for (int i=0;i<n;i++) {
			if(templateNodes[i] == null) {continue;}
			// The clone callback stores each source node on its copy under OriginalNode, which
			// getTemplateMappedNode(SsNode) reads back.
			dataNode[i] = templateNodes[i].clone(true, null, (SsNode src, SsNode dst) -> dst.dataset.set("OriginalNode", src));
			parseTemplateEx(nodeMap, lstTemplate,dataNode[i], recursion, templateMap, autoClassifyGroup, filter);
		}

		// The callback runs after lstTemplate is filled but before the UI is built, so it can
		// still reshape the list. Its exceptions are logged and swallowed.
		if(onListTemplateReady != null) {
			try {
				onListTemplateReady.Invoke(this);
			}
			catch(Exception ee) {
				Tracer.D(ee);
			}
		}
		this.setTemplateInputToCommonUi(lstTemplate, autoClassifyGroup);
		
		//恢复滚动条的位置
		if(vBar!=null) {
			maxScrollY = vBar.getMaximum() - vBar.getThumb();
			if(vBarPos < maxScrollY) {
				vBar.setSelection(vBarPos);
			}
		}
	}




	/**
	 * Title-to-template registry filled by parseTemplateEx during setTemplateInput.
	 */
	Dictionary<String, CommonTemplateEntry> templateMap = new Dictionary<String, CommonTemplateEntry>();
	/**
	 * Depth-first search for the first template that isSameTemplate matches. It checks each
	 * template stored as data on the node, then the nested nodes of non-matching templates, then
	 * child nodes. The first match takes entryRef's value and stops the search.
	 */
	private boolean findAndSetValue(SsNode node, CommonTemplateEntry entryRef) {
		for(Map.Entry<String, Object> entry : node.getInternalDataMap().entrySet()) {
			Object theValue = entry.getValue();
			if(theValue instanceof CommonTemplateEntry) {
				CommonTemplateEntry tEntry = (CommonTemplateEntry) theValue;
				if(entryRef.isSameTemplate(tEntry)) {
					tEntry.setValue(entryRef.getValue());
					return true;
				}
				else {
					for(SsNode nestedNode : tEntry.nestedTemplate) {
						if(findAndSetValue(nestedNode, entryRef)) {
							return true;
						}
					}
				}
			}
		}
		for(SsNode child : node.getChildrenList()) {
			if(findAndSetValue(child, entryRef)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取设置好的数据输出节点
	 * @return
	 */
	public SsNode[] getTemplateOutput() {
		// The cell values are first copied into the templates of dataContent. It returns null when
		// no content was ever set.
		ArrayList<CommonTemplateEntry> superOutput = getTemplateOutputFromCommonUi();
		if(superOutput == null) {
			return null;
		}
		ArrayList<SsNode> newNodes = new ArrayList<SsNode>();
		for (CommonTemplateEntry tEntry : superOutput) {
			String help = tEntry.getTitle();
			String value = tEntry.getValue();
			boolean found = false;
			if(this.dataNode != null) {
				// Each template's value is pushed into the first data-node tree that holds a
				// matching template.
				for(SsNode workNode : this.dataNode) {
					if(workNode==null){continue;}
					found = findAndSetValue(workNode, tEntry);
					if(found) {
						break;
					}
				}
				// Missing matches are only reported when cloned data nodes exist.
				if(!found) {
					Debug.showDebugInfo(new StringBuilder(String.valueOf(help)).append(" not found in sensor dialog!").toString());
				}
			}
			if(IsCustomizedMode) {
				SsNode newNode = new SsNode(null, help);
				newNode.setData("Key", help);
				newNode.setData("Value", value);
				newNode.setData("template", tEntry);
				newNodes.add(newNode);
			}
		}
		if(IsCustomizedMode) {
			SsNode[] ret = new SsNode[newNodes.size()];
			return newNodes.toArray(ret);
		}
		else {
			// Outside customized mode the cloned trees are returned, not the caller's original
			// nodes.
			return this.dataNode;
		}
	}
	
	
	@Override
	public void dispose() {
		// The viewer's dispose also removes the shared key filter and clears actEditor.
		this.viewer.dispose();
		super.dispose();
	}

	/**
	 * One entry per top-level template. Nested entries hang under their parent entry and are not
	 * listed here.
	 */
	protected ArrayList<SsEntry> lstEntry = new ArrayList<SsEntry>();
	/**
	 * Templates last handed to setTemplateInputToCommonUi. Output, setSpecialData and the clear
	 * path all work on this list.
	 */
	protected ArrayList<CommonTemplateEntry> dataContent;
	/**
	 * Plugin id of the creating caller, used to find the token manager in convertTemplateToEntry.
	 */
	private String pluginId;
	/**
	 * When true, the status line shows values without the added quoting.
	 */
	private boolean iniStyle = false;
	/**
	 * Maps each parsed template to the cloned node it came from. convertTemplateToEntry uses it to
	 * set the entry node.
	 */
	private LinkedHashMap<CommonTemplateEntry, SsNode> nodeMap = new LinkedHashMap<CommonTemplateEntry, SsNode>();
	
	public void setIniStyle(boolean state) {
		iniStyle = state;
	}
	
	public TemplateEditor(Composite parent, int widthDesc, int widthValue, int widthHelp) {
		// Overloads default to no title override, no icon, text style 0 and the built-in viewer.
		this(parent, widthDesc, widthValue, widthHelp, null, null, 0);
	}
	/**
	 * If anything is subscribed, the expert-mode "key=value" status goes to the subscribers
	 * instead of Ui.showStatus.
	 */
	public final EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<String>>> statusLineChanged = new EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<String>>>();
	private Image icon;
	/**
	 * Consulted first by setSpecialData with title and new data. Returning true ends the call as
	 * handled.
	 */
	public Delegates.Func2<String,String,Boolean> OnHandleSetSpecialData;
	public TemplateEditor(
			Composite parent, int widthDesc, int widthValue, int widthHelp,
			KeyValuePair<String, String> titleOverride) {
		this(parent, widthDesc, widthValue, widthHelp, titleOverride, null, 0);
	}
	
	public TemplateEditor(
			Composite parent, int widthDesc, int widthValue, int widthHelp,
			KeyValuePair<String, String> titleOverride,
			Image icon) {
		this(parent, widthDesc, widthValue, widthHelp, titleOverride, icon, 0);
	}
	
	public TemplateEditor(Composite parent, int widthDesc, int widthValue, int widthHelp, KeyValuePair<String, String> titleOverride,
			Image icon, int textStyle) {
		this(parent, widthDesc, widthValue, widthHelp, titleOverride, icon, textStyle, null);
	}
	/**
	 * When false, selection changes no longer update the help pane.
	 */
	boolean bAutoHelp = true;
	Composite compHelp;
	public void setAutoHelp(boolean bEnable) {
		this.bAutoHelp = bEnable;
	}
	public void setOnHandleSetSpecialData(Delegates.Func2<String,String, Boolean> handler) {
		OnHandleSetSpecialData = handler;
	}
	/**
	 * A flag captured by each HTML help creation task. Hiding the help sets the current flag and
	 * swaps in a fresh one, so a pending creation is skipped while later creations check the new
	 * flag.
	 */
	WritableValue<Boolean> browserAboutToDispose = WritableValue.<Boolean>create(false);
	/**
	 * 显示或隐藏帮助面板。widthHelp为0时释放帮助面板
	 * @param widthHelp
	 * @param textStyle
	 */
	public void showHelp(int widthHelp, int textStyle) {
		// A negative width means the same as its absolute value. Zero hides and disposes the help
		// pane.
		if(this.isDisposed()) {return;}
		if(widthHelp < 0) {
			widthHelp = -widthHelp;
		}
		if(widthHelp > 0) {
			// Help Viewer 
			if(compHelp == null || compHelp.isDisposed()) {
				compHelp = new Composite(this, SWT.BORDER);
				FillLayout fl_compHelp = new FillLayout(SWT.HORIZONTAL);
				fl_compHelp.marginHeight = 5;
				fl_compHelp.marginWidth = 5;
				compHelp.setLayout(fl_compHelp);
				// Style 0 selects a multi-line, read-only, wrapping, vertically scrolling text.
				textStyle = textStyle == 0?
						(      SWT.MULTI
							| SWT.V_SCROLL
							| SWT.READ_ONLY
							| SWT.WRAP): textStyle;
				if(Debug.enableTemplateEditorHTMLHelp.get()) {
					WritableValue<Integer> iTextStyle = WritableValue.create(textStyle);
					WritableValue<Boolean> aboutToDispose = this.browserAboutToDispose;
					// The browser control is created inside UtilSys.runOnUi. It is skipped if the
					// help was hidden before the task ran or compHelp is already disposed.
					UtilSys.runOnUi(() -> {
						if(aboutToDispose.get()) {return;}
						if(!compHelp.isDisposed()) {
							txtHelp = new TemplateEditorBrowserHelp(compHelp, iTextStyle.get());
							txtHelp.setFont(UtilSwt.getFont(10, "Monospace", SWT.NORMAL));
							compHelp.layout(true);
						}
					});
				}
				else {
					txtHelp = new SsStyledText(compHelp, textStyle);
					txtHelp.setFont(UtilSwt.getFont(10, "Monospace", SWT.NORMAL));
				}
			}
		}
		else {
			// Marks any pending browser creation as stale before disposing the help control and
			// its composite.
			browserAboutToDispose.set(true);
			browserAboutToDispose = WritableValue.<Boolean>create(false);
			if(txtHelp!=null && !txtHelp.isDisposed()) {
				txtHelp.dispose();
				txtHelp = null;
			}
			if(compHelp != null && !compHelp.isDisposed()) {
				compHelp.dispose();
				compHelp = null;
			}
		}
		
	}
	
	/**
	 * 当Selection更新时的主处理
	 * @param event
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		// Updates the help pane and, in expert mode, shows the selected template's key and value
		// on the status line.
		SsEntry entry = viewer.getSelectedEntry();
		if(entry != null) {
			String help = entry.getHelpText();
			if(bAutoHelp && txtHelp != null) {
				setHelpText(help);
			}
			if (PreferencePageFlags.isExpertModeEnable()) {
				CommonTemplateEntry entryTemplate = entry.getTemplate();
				if(entryTemplate == null) {
					return;
				}
				String xmlKey = entryTemplate.getXmlKey();
				if(xmlKey == null) {return;}
				// Column 1 text is preferred. The template's stored value is used only when the
				// cell gives null.
				String value = entry.getCellValue(1);
				if(value == null) {
					value = entryTemplate.getValue();
				}
				// 非ini风格时为value加上双引号
				if(!this.iniStyle) {
					value = Util.quote(value, "\"\"");
				}
				String statusXmlKey = xmlKey;
				// For templates stored under the "template" data key, an optional KeyConfigId map
				// on the template, keyed by title, supplies the name shown.
				if("template".equals(xmlKey) && entry.getEntryNode() != null) {
					SsNode entryNode = entry.getEntryNode();
					//KeyConfigId
					if(entryNode.doesDataContainsKey("template")) {
						Object keyConfigId = entryTemplate.getData("KeyConfigId");
						if(keyConfigId != null) {
							@SuppressWarnings("unchecked")
							Map<String, String> map = (Map<String, String>) keyConfigId;
							if(map.containsKey(entryTemplate.getTitle())) {
								statusXmlKey = map.get(entryTemplate.getTitle());
							}
						}
					}
				}
				// An unmapped "template" key falls back to the title. For example, title "Gain"
				// with cell value 3 shows "Gain=" followed by the quoted 3.
				if("template".equals(statusXmlKey)) {
					statusXmlKey = entryTemplate.getTitle();
				}
				String status = new StringBuilder(String.valueOf(statusXmlKey)).append("=").append(value).toString();
				if(!statusLineChanged.isEmpty()) {
					statusLineChanged.invoke(this, status);
				}
				else {
					Ui.showStatus(status);
				}	
			}
		}
	}
	/**
	 * Viewer中Dialog类型单元格的编辑处理，根据feature key打开对应的对话框
	 * @param entry
	 * @param column
	 * @return
	 */
	protected String handleOnViewerOpenDialogBox(SsEntry entry, SsColumn column) {
		// Handles edits of 's' cells that convertTemplateToEntry made into Dialog cells; the
		// cell's data holds the feature key. The prefix of that key picks the dialog. The result
		// is the cell value after editing, except FILEINPUT with JSON, which returns the file
		// dialog result and may be null.
		SsCell cell = entry.getCell(1);
		String desc = entry.getCellValue(0);
		String featureKey = (String) cell.getData();
		// 如果是ARRAY类型
		if(featureKey.startsWith("ARRAY")) {
			Integer fixed = null;
			Integer max = null;
			Integer min = null;
			int[] readOnly = null;
			String[] callBack = null;
			String[] combo = null;
			// Any text after "ARRAY" is parsed as JSON for fixed, max and min counts, read-only
			// indexes, callbacks and combo items. Bare "ARRAY" opens the dialog with no limits.
			String arrayInfo = featureKey.substring("ARRAY".length());
			if(!Util.CString.IsNullOrEmpty(arrayInfo)) {
				CommonTemplateEntry.FeatureArrayJson json;
				json = JSON.deserialize(arrayInfo, CommonTemplateEntry.FeatureArrayJson.class);
				fixed = json.fixed;
				max = json.max;
				min = json.min;
				callBack = json.callBack != null ? Arrays.copyOf(json.callBack, json.callBack.length) : null;
				readOnly = json.readOnly != null ? Arrays.copyOf(json.readOnly, json.readOnly.length) : null;
				combo = json.combo != null ? Arrays.copyOf(json.combo, json.combo.length) : null;
			}
			DialogArrayEdit dialog = new DialogArrayEdit(desc, cell.getValue(), fixed, max, min, readOnly, callBack, combo, entry);
			int result = dialog.open();
			// A dialog result of 0 is treated as acceptance. Any other result leaves the cell
			// unchanged.
			if(result == 0) {
				cell.setValue(dialog.getArrayText());
			}
		}
		// LIST类型
		else if(featureKey.startsWith("LIST")) {
			// Text after "LIST" is passed unparsed to the list dialog.
			String featureJsonLiteral = featureKey.substring("LIST".length());
			DialogListEdit dialog = new DialogListEdit(desc, cell.getValue(), featureJsonLiteral, entry);
			int result = dialog.open();
			if(result ==0) {
				cell.setValue(dialog.getArrayText());
			}
		}
		// PassHash类型
		else if("PASSHASH".equals(featureKey)) {
			String passcode = Ui.inputBox(null, String.format("Enter %s to hash", desc), "",
					SsValidator.emptyValidator);
			if(passcode != null) {
				// The HMAC key comes from the entry node's u8MasterKey data. The cell stores the
				// HMAC-SHA256 of the entered passcode, and a cancelled prompt leaves the cell
				// unchanged.
				String masterKey = entry.getEntryNode().getDataStringAuto(ATTR_MASTER);
				if(masterKey.isEmpty()) {
					masterKey = MASTER_KEY;
				}
				cell.setValue(UtilSecurity.hmacHashSha256(masterKey, passcode));
			}
		}
		else if(featureKey.startsWith("FILEINPUT")) {
			String fileinputInfo = featureKey.substring("FILEINPUT".length());
			// get file type
			String[] fileTypeName = new String[]{ Message.FileBrowserView_SUBTITLE_ALL };
			String[] fileTypeExt = new String[]{ "*.*" };
			if(!Util.CString.IsNullOrEmpty(fileinputInfo)) {
				CommonTemplateEntry.FeatureFileInputJson json = JSON.deserialize(fileinputInfo, CommonTemplateEntry.FeatureFileInputJson.class);
				// "$(SDKROOT)" in copyto is replaced with the active project's SDK root before the
				// path is used.
				json.copyto = json.copyto.replace("$(SDKROOT)", Plugin.getActiveGProject().getSdkRoot());
				// 分割extinfo, 两两一组，分成description和file type
				Vector<String> extInfo = Util.tokenize(json.extinfo, ";");
				// extinfo alternates name and pattern. For example, "Text;*.txt;Bin;*.bin" gives
				// names [Text, Bin] and patterns [*.txt, *.bin]. An odd item count keeps the
				// default all-files filter.
				if(extInfo.size() % 2 == 0) {
					int len = extInfo.size()/2;
					fileTypeName = new String[len];
					fileTypeExt = new String[len];
					for(int i=0; i<len; i++) {
						fileTypeName[i] = extInfo.get(i*2);
						fileTypeExt[i] = extInfo.get(i*2+1);
					}
				}
				String val = Ui.showFileDialog(SWT.OPEN, desc, fileTypeName, fileTypeExt, json.copyto, cell.getValue());
				// 判断是否需要只保留文件名
				if(val != null) {
					String filename = new File(val).getName();
					// The chosen file is copied into copyto only when that directory exists.
					// onlyFileName then stores just the name, such as "a.txt" instead of its full
					// path.
					if(!Util.CString.IsNullOrEmpty(json.copyto) && UtilFile.dirExist(json.copyto)) {
						UtilFile.fileCopy(val, UtilFile.dirPathJoin(json.copyto, filename));
					}
					if(json.onlyFileName) {
						val = filename;
					}
					cell.setValue(val);
				}
				return val;
			}
			else {
				String val = Ui.showFileDialog(SWT.OPEN, desc, fileTypeName, fileTypeExt, null, cell.getValue());
				if(val != null) {
					cell.setValue(val);
				}
			}
		}
		// BUTTON
		else if(featureKey.startsWith("BUTTON")) {
			// The command id is the text inside the parentheses. The command receives the current
			// value under "value", and its result is stored as text.
			String commId = Util.getTextInBetweenFromLeft(featureKey, "(", ")");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("value", cell.getValue());
			Object ret = "";
			try {
				ret = UtilSys.executeSystemCommandForResult(commId, map);
			}
			catch(Exception ee) {
				// On a command failure, ret keeps its initial empty string and that becomes the
				// cell value.
				Tracer.D(ee);
			}
			cell.setValue(String.valueOf(ret));
		}
		else {
			Ui.showMessage(Message.TemplateEditor_un_feature_key + featureKey);
		}
		return cell.getValue();
	}
	public TemplateEditor(
			Composite parent, 
			int widthDesc, 
			int widthValue, 
			int widthHelp,
			KeyValuePair<String, String> titleOverride,
			Image icon, int textStyle,
			Delegates.Func3<Composite, Image, TemplateEditor, TemplateViewer> templateViewerCreator) {
		// Help width zero or negative gives a vertical sash; a positive width gives a horizontal
		// one. For example, -200 gives a vertical sash that still shows a help pane of weight 200.
		super(parent, widthHelp <= 0 ? SWT.VERTICAL : 0);
		this.icon = icon;
		if(widthHelp < 0) {
			widthHelp = 0 - widthHelp;
		}
		Composite compViewer = new Composite(this, SWT.NONE);
		FillLayout fl_compTemplateView = new FillLayout(SWT.HORIZONTAL);
		compViewer.setLayout(fl_compTemplateView);
		if(templateViewerCreator == null) {
			// A custom creator can supply a TemplateViewer subclass. It receives the viewer
			// composite, the icon and this editor.
			viewer = new TemplateViewer(compViewer, icon, this);
		}
		else {
			viewer = templateViewerCreator.Invoke(compViewer, icon, this);
		}
		
		// The help pane is created after the viewer composite, so it becomes the second sash
		// child.
		showHelp(widthHelp, textStyle);
		pluginId = Debug.getCallerPluginId();
		// The plugin id is resolved here from the constructor's caller and handed to the viewer.
		viewer.updatePluginId(pluginId);

		// A non-empty Key or Value in titleOverride replaces the "Description" or "Value" column
		// caption on its own.
		if(titleOverride != null && !Util.CString.IsNullOrEmpty(titleOverride.Key)) {
			colDesc = new SsColumn(titleOverride.Key, widthDesc);
		}
		else {
			colDesc = new SsColumn("Description", widthDesc);
		}
		
		if(titleOverride != null && !Util.CString.IsNullOrEmpty(titleOverride.Value)) {
			colValue = new SsColumn(titleOverride.Value, widthValue);
		}
		else {
			colValue = new SsColumn("Value", widthValue);
		}
		viewer.setColumns(new SsColumn[] { colDesc, colValue });
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		
		// Viewer的Dialog Editor侦听器
		viewer.addDialogCellEditorListener(new SsInterface.SsIDialogCellEditorListener() {

			@Override
			public String openDialogBox(SsEntry entry, SsColumn column) {
				return TemplateEditor.this.handleOnViewerOpenDialogBox(entry, column);
			}

			@Override
			public String handleDoubleClick(MouseEvent event, SsEntry entry, SsColumn column) {
				return this.openDialogBox(entry, column);
			}
			
		});
		// The weights are set only when a help pane exists, with the two columns' widths together
		// weighed against the help width.
		if(widthHelp > 0) {
			setWeights(new int[] {widthDesc + widthValue, widthHelp});
		}
		setHelpTextLinkFeature(true);
		
	}
	
	/**
	 * dataChangeHandlerId, 如果检查到对应的数据处理，就把数据结构作为上下文参数，进行事件处理
	 */
	String dataChangeHandlerId;
	/**
	 * dataInputedHandlerId, 如果检查到对应的数据处理，则在数据输入后进行事件处理
	 */
	String dataInputedHandlerId;
	
	
	/**
	 * Does nothing unless an id is set and HelperEvents has a handler registered for it. The
	 * handler receives this editor and the entry list.
	 */
	void notifyHandlerInputed(ArrayList<SsEntry> dataInput) {
		if(Util.CString.IsNullOrEmpty(dataInputedHandlerId)) {
			return;
		}
		if(!HelperEvents.getInstance().containsEventHandler(dataInputedHandlerId)) {
			return;
		}
		// 将dataInput作为参数传递给eventHandler
		GenericDataSet data = new GenericDataSet();
		data.set("TemplateEditor", this);
		data.set("dataInput", dataInput);
		
		HelperEvents.getInstance().invoke(this, dataInputedHandlerId, data);
	}

	/**
	 * Returns true, allowing the edit, when no handler is configured. A configured handler must
	 * set "Result" to true in the data set, since it starts as false and is returned as the
	 * decision.
	 */
	boolean notifyHandlerModify(SsEntry entry, String property, String oldString, String newString){
		if(Util.CString.IsNullOrEmpty(dataChangeHandlerId)) {
			return true;
		}
		else {
			if(!HelperEvents.getInstance().containsEventHandler(dataChangeHandlerId)) {
				return true;
			}
		}
		// prepare data set
		GenericDataSet data = new GenericDataSet();
		data.set("Result", false);
		data.set("TemplateEditor", this);
		data.set("entry", entry);
		data.set("property", property);
		data.set("oldString", oldString);
		data.set("newString", newString);
		
		HelperEvents.getInstance().invoke(this, dataChangeHandlerId, data);
		
		return (Boolean) data.get("Result");
	}
	
	/**
	 * Adds a modify listener that keeps paired $SIGID$ and $OFS$ consumer fields in step. The
	 * listener always returns true, so it never blocks an edit.
	 */
	public void enableTokenManager(Token tokenManager) {
		if(tokenManager == null) {
			Debug.showDebugInfo("Null token manager!", true);
			return;
		}
		viewer.addModifyListener(new SsInterface.SsIModifyListener() {

			/**
			 * 处理token的修改，并在editor中触发相应的修改
			 * @param entry
			 * @param property
			 * @param oldString
			 * @param newString
			 * @return
			 */
			@Override
			public boolean modify(SsEntry entry, String property, String oldString, String newString) {
				CommonTemplateEntry template = entry.getTemplate();
				if(template == null) {return true;}
				if(template.isConsumer()) {
					// 根据mapping机制更新相关联的token输入对象
					String key = template.getKeyword();
					if(key == null) {return true;}
					if(key.equals("$SIGID$") || key.equals("$OFS$")) {
						String title = template.getTitle();
						// The title is cut where the token's replacement text starts. For example,
						// if that text starts at index 6 of the title, the first six characters
						// form the prefix.
						int n = title.indexOf(Token.getReplacementText(key));
						if(n < 0) {return true;}
						title = Util.left(title, n);
						String crossKey = key.equals("$SIGID$") ? "$OFS$" : "$SIGID$";
						// Now get the correspondant token and perform "auto" mapping
						for(SsEntry crossEntry : viewer.getPropertyOutput()) {
							template = crossEntry.getTemplate();
							if(template == null) {continue;}
							if(template.isConsumer()) {
								String tempKey = template.getKeyword();
								if(tempKey == null) {continue;}
								if(tempKey.equals(crossKey)) {
									if(template.getTitle().startsWith(title)) {
										// Use token manager to obtain final value
										String crossValue = tokenManager.getAutoMapValue(key, newString);
										if(crossValue != null) {
											crossEntry.setCellValue("Value", crossValue);
											viewer.indicateDataChange(crossEntry, oldString, newString);
											viewer.getTreeViewer().refresh();
										}
									}
								}
							}
						}
						return true;
					}
				}
				return true;
			}
			
		});
	}
	
	private void expandTemplatesToEntry(ArrayList<SsEntry> ret, CommonTemplateEntry template) {
		// Hidden templates get no row, and therefore no stored SsEntry, so output reading skips
		// them.
		if(template.isHidden()) {
			return;
		}
		SsEntry entry = this.convertTemplateToEntry(template);
		if(entry != null) {
			// The stored entry is how getTemplateOutputFromCommonUi finds the cell to read back.
			template.setData("SsEntry", entry);
			ret.add(entry);
		}
	}
	
	/**
	 * Non-entry elements and rows without a template always pass. Hidden templates never pass, and
	 * everything else goes to the configured view filter.
	 */
	private boolean onFilterField(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof SsEntry) {
			SsEntry entry = (SsEntry) element;
			CommonTemplateEntry template = entry.getTemplate();
			if (template == null) {
				return true;
			}
			if (template.isHidden()) {
				return false;
			}
			return templateEditorFilter.accept(template);
		}
		return true;
	}

	public void setTemplateInputToCommonUi(ArrayList<CommonTemplateEntry> input) {
		setTemplateInputToCommonUi(input, false);
	}
	
	
	/**
	 * Viewer's filter
	 */
	ViewerFilter viewerFilter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return onFilterField(viewer, parentElement, element);
		}
	};
	
	/**
	 * 更新Filter的过滤器
	 */
	private void updateDataViewFilter() {
		// With a null view filter nothing changes, and a filter added earlier stays in place.
		if (templateEditorFilter != null) {
			viewer.getTreeViewer().removeFilter(viewerFilter);
			viewer.getTreeViewer().addFilter(viewerFilter);
		}
	}
	boolean bGroupSorted =  true;
	/**
	 * 获取是否对group进行排序
	 * @return
	 */
	public boolean isGroupSorted() {
		return bGroupSorted;
	}
	/**
	 * 设置是否对group进行排序
	 * @param bSorted
	 */
	public void setGroupSorted(boolean bSorted) {
		bGroupSorted = bSorted;
	}
	public void setTemplateInputToCommonUi(ArrayList<CommonTemplateEntry> input, boolean autogroup) {
		// dataContent is replaced even with null, which is how clear() makes later output calls
		// return null.
		this.dataContent = input;
		/** 将dataInput数据用addFieldInput方式加入字段，并更新viewer **/
		
		this.lstEntry.clear();
		
		updateDataViewFilter();

		if(input != null) {
			// A caller's list is copied into lstTemplate so both stay aligned. When the argument
			// is lstTemplate itself, no copy is made.
			if(input != lstTemplate) {
				lstTemplate.clear();
				lstTemplate.addAll(input);
			}
			for (CommonTemplateEntry template : input) {
				this.expandTemplatesToEntry(lstEntry, template);
			}
		}
		// Viewer的group model部分
		// 根据group属性建立分组，然后给对应的属性添加parent指向
		Dictionary<String, Vector<SsEntry>> knownGroup = new Dictionary<String, Vector<SsEntry>>();
		Dictionary<String, String> originalGroupName = new Dictionary<String, String>();
		Vector<String> groups = new Vector<String>();
		for(SsEntry entry : this.lstEntry) {
			// TODO: 需要再确认下group key是否大小写敏感
			String grp = entry.getGroup();
			if(Util.CString.IsNullOrEmpty(grp)) {
				grp = "";
			}
			
			// Auto grouping prefixes the node name to the key while keeping a display name. For
			// example, node "Motor" with group "Speed" gives key "MotorSpeed" shown as "Speed". An
			// empty group gives key "Motor" shown as "Motor".
			if(autogroup) {
				String origGrp = grp;
				if(entry.getEntryNode() != null) {
					grp = new StringBuilder(String.valueOf(entry.getEntryNode().getName())).append(grp).toString();
				}
				
				if(Util.CString.IsNullOrEmpty(origGrp) && entry.getEntryNode() != null) {
					origGrp = entry.getEntryNode().getName();
				}
				originalGroupName.set(grp, origGrp);
			}
			Vector<SsEntry> groupOfEntry = null;
			if(!knownGroup.ContainsKey(grp)) {
				groupOfEntry = new Vector<SsEntry>();
				knownGroup.set(grp, groupOfEntry);
				groups.add(grp);
			}
			else {
				groupOfEntry = knownGroup.get(grp);
			}
			groupOfEntry.add(entry);
		}
		
		// 对grouplist进行排序
		if(groups.size() > 1) {
			if(this.bGroupSorted) {
				Util.sortArrayList(groups);
			}
			// 创建新的实体
			ArrayList<SsEntry> entries = new ArrayList<SsEntry>();
			// uncategoried至于最前
			if(knownGroup.ContainsKey("")) {
				SsEntry titleEntry = new SsEntry(null);
				CommonTemplateEntry template = new CommonTemplateEntry("s:::Uncategoried group");
				template.isPlainGroupNode=true;
				titleEntry.setTemplate(template);

				titleEntry.addBasicCell("Caption", "Uncategoried", colDesc);
				titleEntry.addBasicCell("Caption", "", colValue);
				titleEntry.setBackground(Def.COLOR_LIGHT_GRAY);
				titleEntry.setHelpText("Uncategoried group");
				titleEntry.setFont(UtilSwt.getFont(10, false, SWT.BOLD));
				entries.add(titleEntry);
				Vector<SsEntry> grouped = knownGroup.get("");
				for(SsEntry entry : grouped) {
					entry.setParent(titleEntry);
				}
			}
			//对每一个group创建parent
			for(String grp : groups) {
				if(Util.CString.IsNullOrEmpty(grp)) {
					continue;
				}
				SsEntry titleEntry = new SsEntry(null);
				titleEntry.enableSort(false);
				String origGrp = grp;
				if(autogroup && originalGroupName.ContainsKey(grp)) {
					origGrp = originalGroupName.get(grp);
				}
				titleEntry.addBasicCell("Caption", origGrp, colDesc);
				titleEntry.addBasicCell("Caption", "", colValue);
				CommonTemplateEntry template = new CommonTemplateEntry(
						new StringBuilder("s:::").append(origGrp).toString());
				template.isPlainGroupNode=true;
				titleEntry.setTemplate(template);
				titleEntry.setFont(UtilSwt.getFont(10, false, SWT.BOLD));
				// 奇偶行交替背景色
				if(entries.size() % 2==0) {
					titleEntry.setBackground(Def.COLOR_LIGHT_GRAY);
				}
				else {
					titleEntry.setBackground(Def.COLOR_LIGHTER_GRAY);
				}
				entries.add(titleEntry);
				titleEntry.setHelpText(new StringBuilder(grp).append(" group").toString());
				Vector<SsEntry> grouped = knownGroup.get(grp);
				for(SsEntry entry : grouped) {
					entry.setParent(titleEntry);
				}
			}
			// Only title rows go in as input; the entries hang under them through setParent.
			viewer.setPropertyInput(entries);
		}
		else {
			viewer.setPropertyInput(lstEntry);
		}
		// The inputed handler sees the flat entry list, not the title rows.
		notifyHandlerInputed(lstEntry);
		
	}
	public void clear() {
		// Empties the viewer and sets dataContent to null. lstTemplate is left as it was, because
		// the input is null.
		this.setTemplateInputToCommonUi(null, false);
	}
	
	/**
	 * Copies column 1 of each template's stored entry into the template. Templates without a
	 * stored entry keep their current value.
	 */
	private ArrayList<CommonTemplateEntry> getTemplateOutputFromCommonUi() {
		if(dataContent == null) {return null;}
		for(int i = 0; i < dataContent.size(); i++) {
			CommonTemplateEntry dataEntry = dataContent.get(i);
			Object objEntry = dataEntry.getData("SsEntry");
			if(objEntry == null || !(objEntry instanceof SsEntry)) {continue;}
			SsEntry entry = (SsEntry) objEntry;
			String dataValue = entry.getCellValue(1);
			String[] range = dataEntry.getRange();
			if (dataEntry.getType() == 'b') {
				if(range == null || range.length < 2) {
					range = new String[] { Boolean.toString(false), Boolean.toString(true) };
				}
				// For example, range {"OFF","ON"} with cell text "true" stores "ON". Without a
				// two-item range the stored value is "true" or "false".
				dataValue = Boolean.valueOf(dataValue) ? range[1] : range[0];
			}
			else if (dataEntry.getType() == 'd'
					|| dataEntry.getType() == 'h' 
					|| dataEntry.getType() == 'z'
					|| dataEntry.getType() == 'c'
					) {
				// 这些类型不检查range
			} else {
				if(range != null) {
					Debug.showDebugInfo("Range existed but not handled", true);
				}
			}
			
			dataEntry.setValue(dataValue);
		}
		return dataContent;
	}
	/**
	 * Matches the first top-level entry whose description equals the title. Nested entries are not
	 * searched.
	 */
	public void setSelectionByTitle(String title, boolean isEdit) {
		for(SsEntry entry : lstEntry) {
			if(entry.getCellValue(0).equals(title)) {
				if(isEdit) {
					this.viewer.editEntry(entry, 1);
				}
				else {
					this.viewer.setSelection(entry);
				}
				break;
			}
		}
	}
	/**
	 * Builds one row for a template and its nested children. Token items, when the plugin's token
	 * manager has any, override the range and force the type to 's' for providers or 'C' for
	 * consumers. Then the optional range hook runs, and the type letter chooses the value cell.
	 */
	private SsEntry convertTemplateToEntry(CommonTemplateEntry template) {
		char type = template.getType();
		int width = template.getWidth();
		String[] range = template.getRange();
		String defValue = template.getValue();

		String title = template.getTitle();
		String help = template.getHelp();

		String keyword = template.getKeyword();
		String keyType = template.getKeyType();
		String featureKey = template.getFeatureKey();
		String group = template.getGroup();
		boolean isProvider = template.isProvider();
		boolean enabled = !template.isReadOnly();
		boolean visible = !template.isHidden();
		SsEntry entry = new SsEntry(null);
		entry.addBasicCell("Caption", title, colDesc);
		SsCell cell1 = null;
		entry.setTemplate(template);
		boolean tokenMode = false;
		if(keyword != null) {
			Token token = Token.getTokenManagerByPlugin(this.pluginId);
			if(token != null) {
				String [] tokenItems = token.getTokenItems(keyword, keyType);
				if(tokenItems.length > 0) {
					range = tokenItems;
					tokenMode = true;
					// 来自于token的数据，用token条目作为range
					if(isProvider) {
						type = 's';
						entry.setData("TokenMode", new StringBuilder("Provider:").append(keyword).toString());
					}
					else {
						type = 'C';
						entry.setData("TokenMode", new StringBuilder("Consumer:").append(keyword).toString());
					}
					// A $HELPER$ template with no value takes the first token item, both for
					// display and as the template's own value.
					if(!Util.CString.IsNullOrEmpty(template.getKeyword()) 
							&& Util.CString.IsNullOrEmpty(defValue)
							&& "$HELPER$".equals(template.getKeyword())) {
						defValue = tokenItems[0];
						if(Util.CString.IsNullOrEmpty(template.getValue())) {
							template.setValue(tokenItems[0]);
						}
					}
				}
			}
		}
		if(rangeCustomization != null) {
			range = rangeCustomization.Invoke(dataNode, template, range);
		}
		switch(type) {
		case 'C':// consumer of token
			// 'C' is the token-consumer combo; compared with plain 'c', it passes an extra true
			// flag.
			cell1= SsCellCombo.addComboBoxCell(entry, defValue, colValue, range, true);
			break;
		case 'L':
			// 'L' rows show only a blank caption in the value column.
			entry.addBasicCell("Caption", "", colValue);
			break;

		case 'b':
			if(range == null || range.length < 2) {
				range = new String[2];
				range[0] = Boolean.toString(false);
				range[1] = Boolean.toString(true);
			}
			cell1 = SsCellCheck.addCheckBoxCell(entry, defValue, colValue, range[0], range[1]);
			if(template.isOptional()) {
				cell1.setOptional(true);
			}
			break;
		case 'c':
			cell1 = SsCellCombo.addComboBoxCell(entry, defValue, colValue, range);
			break;
		case 'd':
		{
			SsCellDec decCell = new SsCellDec(entry, defValue, colValue);
			decCell.setMinMaxWithWidth(width , false);
			if(template.isOptional()) {
				decCell.setOptional(true);
			}
			// The numeric cells ('d', 'f', 'h', 'z') use only the first range item; 'd' and 'z'
			// differ only in the flag passed to setMinMaxWithWidth.
			if(range != null && range.length > 0) {
				decCell.setRange(range[0]);
			}
			cell1 = entry.addCell(decCell);
			break;
		}
		case 'f':
		{
			SsCellFloat floatCell = new SsCellFloat(entry, defValue, colValue);
			floatCell.setMinMaxWithWidth(width , true);
			if(template.isOptional()) {
				floatCell.setOptional(true);
			}
			if(range != null && range.length > 0) {
				floatCell.setRange(range[0]);
			}
			cell1 = entry.addCell(floatCell);
			break;
		}
		case 'h':
		{
			SsCellHex hexCell = new SsCellHex(entry, defValue, colValue, template.getBitGroup());
			hexCell.setMinMaxWithWidth(width , false);
			if(template.isOptional()) {
				hexCell.setOptional(true);
			}
			if(range != null && range.length > 0) {
				hexCell.setRange(range[0]);
			}
			cell1 = entry.addCell(hexCell);
			break;
		}
		case 's':
		{
			String cellType;
			// A valid feature key makes a Dialog cell. Token mode, no range, or a single empty
			// range item makes a Text cell, and any other range makes a Caption cell.
			if(featureKey != null && CommonTemplateEntry.isValidFeature(featureKey)) {
				cellType = "Dialog";
			}
			else if (tokenMode || range == null || (range.length == 1 && "".equals(range[0]))){
				cellType = "Text";
			}
			else {
				cellType = "Caption";
			}
			cell1 = entry.addBasicCell(cellType, defValue, colValue);
			if(width > 0) {
				cell1.setMaxLen(width);
			}
			if(cellType == "Dialog") {
				cell1.setData(featureKey);
			}
			else if(featureKey!=null) {
				
				// A feature key that is not a valid feature but that Util.val reads as a positive
				// number becomes the maximum length.
				int len = Util.val(featureKey);
				if(len > 0) {
					cell1.setMaxLen(len);
				}
			}
			
			break;
		}
		case 'z':
		{
			SsCellDec sigCell = new SsCellDec(entry, defValue, colValue);
			sigCell.setMinMaxWithWidth(width, true);
			if(template.isOptional()) {
				sigCell.setOptional(true);
			}
			if(range != null && range.length > 0) {
				sigCell.setRange(range[0]);
			}
			cell1 = entry.addCell(sigCell);
			break;
		}
		default:
			// An unknown type letter is reported and leaves the entry with only its description
			// cell.
			Debug.showDebugInfo("Failed to parse type: '" +type+"'!");
			break;
		}
		entry.setVisible(visible);
		if(cell1 != null) {
			cell1.setEnabled(enabled);
		}
		
		// Uses nodeMap from the last parse. Templates given directly to setTemplateInputToCommonUi
		// may have no node.
		entry.setEntryNode(nodeMap.get(template));
		entry.setHelpText(help);
		entry.setGroup(group);
		if(template.getFont()!=null) {
			entry.setFont(template.getFont());
		}
		// Nested rows are parented to this entry and get their own stored SsEntry, but they are
		// not added to lstEntry.
		if(template.nestedTemplateEntries!=null && !template.nestedTemplateEntries.isEmpty()) {
			for (CommonTemplateEntry nestedTemplate : template.nestedTemplateEntries) {
				SsEntry nestedEntry = this.convertTemplateToEntry(nestedTemplate);
				nestedEntry.setParent(entry);
				nestedTemplate.setData("SsEntry", nestedEntry);
			}
		}
		return entry;
	}
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {}

	
	/**
	 * 基于PropertyViewer的模板数据viewer
	 * <p>这种viewer能够显示和处理含有token机制的内容</p>
	 * @see PropertyViewer
	 * @see com.evvelio.base.editor.TemplateEditor
	 */
	public static class TemplateViewer extends PropertyViewer {
		/**
		 * The flag is only stored and returned here.
		 */
		private boolean autoToken = true;
		public TemplateEditor templateEditor;
		protected TemplateViewer(Composite parent, TemplateEditor editor) {
			super(parent, null, false, true, true);
			this.templateEditor = editor;
		}
		public TemplateEditor getTemplateEditor() {
			return templateEditor;
		}
		public TemplateViewer(Composite parent) {
			this(parent, false);
		}
		public TemplateViewer(Composite parent, boolean multiselect) {
			super(parent, null, multiselect, true, true);
		}
		protected TemplateViewer(Composite parent, Image icon, TemplateEditor editor) {
			this(parent, icon, editor, false);
			this.templateEditor = editor;
		}

		
		protected TemplateViewer(Composite parent, Image icon, TemplateEditor editor, boolean multiselect) {
			super(parent, null, multiselect, true, true, icon, null);
			this.templateEditor = editor;
		}
		public TemplateViewer(
				Composite parent, 
				Image icon, 
				TemplateEditor editor, 
				boolean multiselect,
				Delegates.Func3<Tree, SsColumn, Var<String>, SsStyledColumnLabelProvider> columnLabelProviderCreator
				) {
			super(parent, null, multiselect, true, true, icon, columnLabelProviderCreator);
			this.templateEditor = editor;
		}
		/**
		 * 设置是否适用Token机制
		 * @param state
		 */
		public void setAutoToken(boolean state) {
			autoToken = state;
		}
		/**
		 * 获取是否启用token机制
		 * @return
		 */
		public boolean getAutoToken() {
			return autoToken;
		}
		
		public boolean setSpecialData(String title, String data) {
			return setSpecialData(title, null, data);
		}
		/**
		 * With oldData null, every top-level row whose description matches the title gets the
		 * data. Otherwise only rows whose current value equals oldData and is non-empty are
		 * changed. Consumer templates also take the value directly, and the tree is refreshed only
		 * when something changed.
		 */
		public boolean setSpecialData(String title, String oldData, String data) {
			if(templateEditor == null) {return false;}
			if(templateEditor.OnHandleSetSpecialData != null) {
				if(templateEditor.OnHandleSetSpecialData.Invoke(title, data) ) {
					return true;
				}
			}
			boolean found = false;
			if(title!=null) {
				if(templateEditor.dataContent == null) {
					return found;
				}
				if(oldData == null) {
					for(CommonTemplateEntry tEntry : templateEditor.dataContent) {
						if(tEntry.getTitle().equals(title)) {
							String entryTitle = tEntry.getTitle();
							for(SsEntry entry : templateEditor.lstEntry) {
								if(entry.getCellValue(0).equals(entryTitle)) {
									entry.setCellValue(1, data);
									if(tEntry.isConsumer()) {
										tEntry.setValue(data);
									}
									found = true;
								}
							}
						}
					}
				}
				else {
					for(CommonTemplateEntry tEntry : templateEditor.dataContent) {
						if(tEntry.getTitle().equals(title)) {
							String entryTitle = tEntry.getTitle();
							for(SsEntry entry : templateEditor.lstEntry) {
								if(entry.getCellValue(0).equals(entryTitle)) {
									if(oldData!=null && entry.getCellValue(1).equals(oldData)) {
										if(!Util.CString.IsNullOrEmpty(entry.getCellValue(1))) {
											entry.setCellValue(1, data);
											if(tEntry.isConsumer()) {
												tEntry.setValue(data);
											}
											found = true;
										}
									}
								}
							}
						}
					}
				}
			}
			if(found) {
				templateEditor.viewer.getTreeViewer().refresh();
			}
			else {
				Debug.showDebugInfo(new StringBuilder(String.valueOf(Util.quote(title))).append(" for ").append(Util.quote(data)).append(" not found!").toString());
			}
			return found;
		}
		/**
		 * 释放viewer监听的KeyEvent
		 */
		@Override
		public void dispose() {
			super.dispose();
			
			UtilSwt.getActiveShell().getDisplay().removeFilter(SWT.KeyDown, TemplateEditor.keyListener);
			TemplateEditor.actEditor = null;
		}
	}
	
	
	
	
	/**
	 * Starts with the default view filter; the two setters replace it and refilter at once.
	 */
	ITemplateEditorViewFilter templateEditorFilter = ITemplateEditorViewFilter.getDefault();
	String dataViewFilter;
	public void setDataViewFilter(String dataViewFilter) {
		this.dataViewFilter = dataViewFilter;
		templateEditorFilter = ITemplateEditorViewFilter.fromFilterString(dataViewFilter);
		updateDataViewFilter();
	}
	
	public void setDataViewFilterInstance(ITemplateEditorViewFilter filter) {
		this.templateEditorFilter = filter;
		updateDataViewFilter();
	}
	/**
	 * Bridges viewer edits to the configured data-change event; it reads the handler id at the
	 * time of each edit.
	 */
	SsInterface.SsIModifyListener templateDataChangeHandler = new SsInterface.SsIModifyListener() {

		@Override
		public boolean modify(SsEntry entry, String property, String oldString, String newString) {
			return notifyHandlerModify(entry, property, oldString, newString);
		}

	};
	public void setTemplateDataChangeHandlerId(String handler) {
		this.dataChangeHandlerId = handler;
		if(this.viewer != null) {
			// The listener is registered only when the viewer already exists.
			this.viewer.addModifyListener(templateDataChangeHandler);
		}
	}
	
	public void setTemplateDataInputedHandlerId(String handler) {
		this.dataInputedHandlerId = handler;
		// If rows are already shown, the newly named handler is notified at once with the current
		// entries.
		if(!this.lstEntry.isEmpty()) {
			notifyHandlerInputed(this.lstEntry);
		}
	}
	
}
