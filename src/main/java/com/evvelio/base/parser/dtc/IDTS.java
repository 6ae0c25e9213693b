/*
 * Defines a parsed device tree document with its tree, serializer, writer and boot flags. The
 * default methods manage a node's "pinctrl-names" and "pinctrl-N" properties through an
 * IDTSWriter. setDefaultPinctrls finds or creates the index of "default" in pinctrl-names, then
 * finds or creates "pinctrl-<index>", and writes the new value there. isFromDTSFile decides
 * whether a node comes from a .dts file and caches the answer on the node.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.Util;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.preprocessor.SrcPosInfo;
import com.evvelio.base.preprocessor.StatementSerializer;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.SequentialDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public interface IDTS {
	/**
	 * acquire starts as the constructor argument; handled starts false and reply starts null.
	 */
	public class WriteFileNotificationArg extends INotificationEventArgs.INotificationEventArg1<String> {

		public boolean handled;
		public String acquire;
		public String reply;
		public WriteFileNotificationArg(String arg0) {
			super(arg0);
			acquire = arg0;
		}
	}
	
	/**
	check device tree from file or modified/deleted/added by user
	 */
	default boolean isFromDTSFile(IDeviceTree tree) {
		// The cached "FromDTS" attribute answers later calls without looking at source positions
		// again; the node must be an SsNode.
		SsNode ssNodeTree = (SsNode)tree;
		if(ssNodeTree.nodeNameAttribute.containsKey("FromDTS")) {
			boolean fromDTS = (boolean)ssNodeTree.nodeNameAttribute.get("FromDTS");
			return fromDTS;
		}

		// Follows the srcpos chain to its last element, and the identity set stops a cycle. For A
		// -> B -> A: at A, A is added and B is unseen, so the walk moves to B; at B, B is added
		// and A is already seen, so the walk stops at B.
		ISrcPos srcPos = (ISrcPos)tree.getData("srcpos");
		Set<ISrcPos> visited = Collections.newSetFromMap(new IdentityHashMap<ISrcPos, Boolean>());
		while(null != srcPos && srcPos.getNext() != null && visited.add(srcPos) && !visited.contains(srcPos.getNext())){
			srcPos = srcPos.getNext();
		}
		
		// Returns false only when the last position maps to a known, non-empty file name that does
		// not end in ".dts", such as "board.dtsi". A missing position, missing file info or an
		// empty name all count as coming from a .dts file.
		if(null != srcPos) {
			StatementSerializer serializer =  this.getStatementSerializer();
			SrcPosInfo fileInfo = serializer.lookupFilePosition(srcPos.getFirstLine());
			if(fileInfo != null ) {
				if(!Util.CString.IsNullOrEmpty(fileInfo.getFileName()) && !fileInfo.getFileName().endsWith(".dts")) {
					ssNodeTree.nodeNameAttribute.set("FromDTS", false);
					return false;
				}
			}
		}
		
		ssNodeTree.nodeNameAttribute.set("FromDTS", true);
		return true;
	}
	
	/**
	 * Turns pinctrl node names into a phandle list: ["uart0_pins", "spi_pins"] becomes
	 * "<&uart0_pins &spi_pins>".
	 */
	default void setDefaultPinctrls(IDeviceTree treeNode, IDTSWriter writer, Iterable<String> pinctrls, boolean doCreate) {
		StringBuilder newString = new StringBuilder("<");
		Iterable<String> pinctrls_copy = Delegates.forall(pinctrls).translate(x -> "&" + x);
		newString.append(Util.CString.Join(" ", pinctrls_copy));
		newString.append(">");
		setDefaultPinctrls(treeNode, writer, newString.toString(), doCreate);
	}
	

	default void setDefaultPinctrls(IDeviceTree treeNode, IDTSWriter writer, String newString, boolean doCreate) {
		// Nothing is written when no default pinctrl property exists and none was created.
		String defaultPinctrl = getOrCreateDefaltPinctrls(treeNode, writer, doCreate);
		if(Util.CString.IsNullOrEmpty(defaultPinctrl)) {
			return;
		}
		writer.setProperty(treeNode, defaultPinctrl, newString);		
	}

	default String getOrCreateDefaltPinctrls(IDeviceTree treeNode, IDTSWriter writer, boolean doCreate) {
		// With pinctrl-names = "sleep","default" the index is 1 and the property is "pinctrl-1". A
		// missing property is added as "<>", with the writer notified first, only when doCreate is
		// true; otherwise the result is an empty string.
		int defaultIdx = getOrCreateDefaultPinctrlIdx(treeNode, writer, doCreate);
		if(defaultIdx < 0) {
			return "";
		}

		String pinctrl = String.format("pinctrl-%d", defaultIdx);
		if (!treeNode.containsProperty(pinctrl)) {
			if(!doCreate) {
				return "";
			}
			writer.notifyBeforeAddProperty(treeNode, pinctrl);
			writer.addProperty(treeNode, pinctrl, "<>");
		}		
		return pinctrl;
	}

	default BaseDictionary<String, String> getDefaultPinctrls(IDeviceTree treeNode, boolean doCreate) {
		return getDefaultPinctrls(treeNode, this.getWriter(), doCreate);
	}
	
	default BaseDictionary<String, String> getDefaultPinctrls(IDeviceTree treeNode, IDTSWriter writer, boolean doCreate) {
		String defaultPinctrl = getOrCreateDefaltPinctrls(treeNode, writer, doCreate);
		if(Util.CString.IsNullOrEmpty(defaultPinctrl)) {
			// Returns an empty dictionary instead of null when there is no default entry.
			return new SequentialDictionary<String, String>();
		}
		return treeNode.getPinctrls(defaultPinctrl);
	}

	default int getOrCreateDefaultPinctrlIdx(IDeviceTree treeNode, boolean doCreate) {
		return getOrCreateDefaultPinctrlIdx(treeNode, this.getWriter(), doCreate);
	}

	/**
	 * Returns the position of "default" in pinctrl-names. With doCreate, a missing pinctrl-names
	 * is first added holding "default". With the property absent and doCreate false, it returns 0,
	 * so the caller then checks for pinctrl-0. With "default" absent from the list and doCreate
	 * false, it returns -1. With doCreate true, "default" is appended and the list is rewritten
	 * comma-joined and quoted, so ["sleep"] becomes ["sleep", "default"] with index 1.
	 */
	default int getOrCreateDefaultPinctrlIdx(IDeviceTree treeNode, IDTSWriter writer, boolean doCreate) {
		String[] pinctrlNames = Util.list(new String[]{"default"});
		int defaultIdx = 0;
		if (doCreate && !treeNode.containsProperty("pinctrl-names")) {
			writer.notifyBeforeAddProperty(treeNode, "pinctrl-names");
			writer.addProperty(treeNode, "pinctrl-names", Util.quote("default", "\"\""));
		}

		if (treeNode.containsProperty("pinctrl-names")) {
			pinctrlNames = (String[]) Delegates.forall(treeNode.getDataStringList("pinctrl-names")).toArray();
			defaultIdx = Util.stringArrayIndexOf(pinctrlNames, "default");
			if (defaultIdx < 0 && doCreate) {
				ArrayList<String> list = Delegates.forall(pinctrlNames).toArrayList();
				list.add("default");
				// index of the appended "default" entry
				defaultIdx = list.size() - 1;
				Iterable<String> val = Delegates.forall(list).translate(x -> Util.quote(x, "\"\""));
				String value = Util.CString.Join(",", val);
				writer.setProperty(treeNode, "pinctrl-names", value);
			}
		}
		return defaultIdx;
	}

	public SsNode getDeviceTree();
	public StatementSerializer getStatementSerializer();
	public String getVersion();
	public IDTSWriter getWriter();
	public int getFlags();
	public int getBootCPUIDPhys();
	public void setBootLoaderFlag(boolean b);
	public BaseDictionary<String, IDeviceTree> getNodes();
	public IDeviceTree getIDeviceTree();
	public SsNode getReservelist();
	public void dispose();
	public boolean getBootLoaderFlag();
	public void setStatementSerializer(StatementSerializer srcInfo);
	public IDeviceTree restoreReplacedMacro(IDeviceTree tree);
	public Delegates.Func1<Var<String>, Boolean> getFileNotifier();
	public void setFileNotifier(Delegates.Func1<Var<String> , Boolean> getFileById);
	public void foreachNode(IDeviceTree tree, Delegates.Action1<IDeviceTree> dg);
	public Iterable<IDeviceTree> foreachSubNodes(IDeviceTree tree, boolean recursive);

}
