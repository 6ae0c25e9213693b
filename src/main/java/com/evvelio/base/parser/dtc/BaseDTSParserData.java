/*
 * Holds the state kept after parsing a device tree source: the parsed tree, its statement
 * serializer, lookup maps keyed by label, name, pin function and function group, and caches built
 * from them. refreshLastWriteTime records each source file's modification time, and fileUpdated
 * compares against that record, so refresh must run after a parse for fileUpdated to report false.
 * getDTSPinctrls builds a tag-to-node map once from the function-group map and reuses it.
 * restoreReplacedMacro puts the text written before macro expansion back into property values
 * across a whole tree. dispose releases the parts it owns and nulls those fields.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.preprocessor.SrcPosInfo;
import com.evvelio.base.preprocessor.SrcRange;
import com.evvelio.base.preprocessor.Statement;
import com.evvelio.base.preprocessor.StatementSerializer;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.GenericDataSet;
import com.evvelio.base.sharp.SequentialDictionary;
import com.evvelio.base.sharp.Tuples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Vector;

public class BaseDTSParserData {

	/**
	 * The base definition of dts AST data structure
	 */
	protected IDTS dts;
	/**
	 * The definition of source file data structure.
	 */
	protected StatementSerializer srcInfo;
	
	/**
	 * Any object a caller stores; nothing here reads it except the getters below.
	 */
	protected Object fileUpdateSender;
	public void setFileUpdateSender(java.lang.Object obj) {
		this.fileUpdateSender = obj;
	}
	/**
	 * The cast is unchecked, so a wrong type fails at the caller's assignment rather than here;
	 * passing reset=true makes the read one-shot by clearing the stored object.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getFileUpdateSender(boolean reset) {
		T t = (T)fileUpdateSender;
		if(reset) {
			this.fileUpdateSender = null;
		}
		return t;
	}
	/**
	 * Reads without clearing.
	 */
	public <T> T getFileUpdateSender() {
		return getFileUpdateSender(false);
	}
	/**
	 * The map that records the last write time.
	 */
	public BaseDictionary<String, Long> lastWriteTime = new BaseDictionary<String, Long>();
	/**
	 * The map that records all dts pinctrls.
	 */
	protected BaseDictionary<String, IDeviceTree> dtsPinCtrls;

	/**
	 * The map that records the relationship in each function and rooted tree map.
	 */
	public BaseDictionary<String, IDeviceTree> functionNameToTree = new BaseDictionary<String, IDeviceTree>();

	/**
	 * The reference to writer object.
	 */
	protected IDTSWriter writer = null;

	/**
	 * Lookups by node label and by node name, taken as given from the constructor or setters;
	 * dispose disposes and nulls both.
	 */
	protected BaseDictionary<String, IDeviceTree> labelMap;
	protected BaseDictionary<String, IDeviceTree> nameMap;
	/**
	 * Exposed through getPinFunctionToPinctrl and setPinFunctionToPinctrl; dispose disposes and
	 * nulls it.
	 */
	protected BaseDictionary<String, String> pinfuncToPinCtrl;

	protected BaseDictionary<String, Tuples.Tuple2<String, String>> functionGrpMap;
	/**
	 * Function-group name to an ordered node dictionary; getDTSPinctrlsImpl reads only the keys of
	 * each inner dictionary, in their stored order.
	 */
	protected BaseDictionary<String, SequentialDictionary<IDeviceTree, IDeviceTree>> functionGrpToDeviceTreeMap;

	/**
	 * For each property with a source position, gathers the original text of every macro-expanded
	 * line in its last position's line range, splits it at '=', and if the left side equals the
	 * property name, stores the right side (with ';' trimmed) as both the node's data and the
	 * property's original data. For example, the original line `clock = MY_CLK;` gives "clock "
	 * and " MY_CLK;", the left side matches "clock", and the right side is written back. It then
	 * recurses into child nodes and returns the tree it was given.
	 */
	public static IDeviceTree restoreReplacedMacro(IDTS dts, IDeviceTree tree) {
		// Assumes every IDeviceTree is also an SsNode; any other type fails with
		// ClassCastException.
		SsNode node = (SsNode) tree;
		StatementSerializer serializer = dts.getStatementSerializer();
		for(String propKey : node.getDataKeys()) {
			if(Util.CString.IsNullOrEmpty(propKey)) {
				continue;
			}
			IDTSProperty prop = tree.getProperty(propKey);
			if(prop.getSrcPos() != null) {
				StringBuilder origBuf = new StringBuilder();
				ISrcPos pos = IDTSWriter.getLastSrcPos(prop.getSrcPos());
				for(int i = pos.getFirstLine(); i <= pos.getLastLine(); ++i) {
					SrcPosInfo info = serializer.lookupFilePosition(i);
					// Lines with no position info, or that were not macro-expanded, add nothing,
					// so a property whose lines held no macro gets empty text and is skipped
					// below.
					if(info != null && serializer.expandMacroLine.ContainsKey(info.getLineNumber())) {
						Statement stat = serializer.expandMacroLine.get(info.getLineNumber());
						origBuf.append(stat.origLine);
					}
				}
				String origStr = origBuf.toString();
				/**
				   do we consider some case? like A  = 5; (a single space) or " = 8 8 8 9"...(malformed)
				   if str == propname 
				*/
				if (Util.tokenize(origStr, "=").isEmpty()) {
					continue;
				}
				if (Util.CString.Trim(Util.tokenize(origStr, "=").get(0)).trim().equals(prop.getName())) {
					// The second token is read only when the text holds '='.
					if (origStr.indexOf('=') > -1) {
						String value = Util.CString.Trim(Util.tokenize(origStr, "=").get(1), ';');
						node.setDataStringAuto(propKey, value);
						prop.setOrigData(value);
					}
				}
			}
		}

		// A leaf ends the recursion.
		if(!node.hasChildren()) {
			return tree;
		}
		
		// Children that are not IDeviceTree are skipped.
		for(SsNode subTree : node.getChildren()) {
			if(subTree != null && subTree instanceof IDeviceTree) {
				restoreReplacedMacro(dts, ((IDeviceTree) subTree));
			}
		}
		
		return tree;
	}

	public String getCurrentVersion() {
		// Returns an empty string until a tree is set, rather than failing.
		if (dts == null) {
			return "";
		}

		return dts.getVersion();
	}

	/**
	 * Returns false here without reading either argument.
	 */
	protected boolean setBallToSignalByFunctionGrp(Iterable<String> tokens, GenericDataSet dataset) {
		return false;
	}

	/**
	 * Returns true on the first source file that has no recorded time or whose modification time
	 * differs from the record; for example, a recorded 1000 ms against a current 1500 ms gives
	 * true. Files with an empty name or that do not exist are skipped. A file whose attributes
	 * cannot be read has its stack trace printed and is skipped. Returns false when no serializer
	 * is set or every file matches.
	 */
	public boolean fileUpdated() {
		if(srcInfo == null) {
			return false;
		}

		for(SrcRange r : srcInfo.srcMap) {
			String fileName = r.getFileName();
			try {
				if(Util.CString.IsNullOrEmpty(fileName) || !UtilFile.fileExist(fileName)) {
					continue;
				}
				
				// Attributes are read before the record is checked, so an unreadable file lands in
				// the catch and is skipped even if it was never recorded.
				BasicFileAttributes attr = Files.readAttributes(new File(fileName).toPath(), BasicFileAttributes.class);
				if(!lastWriteTime.ContainsKey(fileName)) {
					return true;
				}

				Long tm = lastWriteTime.get(fileName);
				// Comparing Long with long unboxes, so this compares values, not references.
				if(tm == attr.lastModifiedTime().toMillis()) {
					continue;
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Walks the function groups in sorted key order and, within each group, its nodes in stored
	 * order. Each distinct node is added once, keyed by its label, or by its name when the label
	 * is empty. If node N labelled "uart0" sits in groups "a" and "b", the result has one entry
	 * uart0 -> N, taken while walking "a". Two different nodes with the same tag leave the later
	 * one in the map. The function-group map must be set, or this fails with NullPointerException.
	 */
	protected BaseDictionary<String, IDeviceTree> getDTSPinctrlsImpl() {
		BaseDTSParserData data = this;
		BaseDictionary<String, IDeviceTree> ret = new BaseDictionary<String, IDeviceTree>();
		// Used only as a set of nodes already handled.
		BaseDictionary<IDeviceTree, IDeviceTree> targetMap = new BaseDictionary<IDeviceTree, IDeviceTree>();
		Vector<String> treeKeys = data.getFunctionGrpToDeviceTreeMap().Keys();
		// Sorting fixes the walk order, so which node wins a tag collision does not depend on the
		// map's internal order.
		Util.sortArrayList(treeKeys);
		for(String treeKey : treeKeys) {
			SequentialDictionary<IDeviceTree, IDeviceTree> trees = data.getFunctionGrpToDeviceTreeMap().get(treeKey);
			for(IDeviceTree tree: trees.Keys()) {
				if(targetMap.ContainsKey(tree)) {
					continue;
				}
				
				String tag = tree.getLabel();
				if(Util.CString.IsNullOrEmpty(tag)) {
					tag = tree.getName();
				}				
				targetMap.set(tree, tree);
				ret.set(tag, tree);
			}
		}		
		return ret;
	}


	public BaseDictionary<String, IDeviceTree> getDTSPinctrls() {
		// The cache is rebuilt when it is null and also when it is empty, so an empty result is
		// recomputed on every call.
		if(this.dtsPinCtrls == null || this.dtsPinCtrls.isEmpty()) {
			this.dtsPinCtrls = getDTSPinctrlsImpl();
		}
		return this.dtsPinCtrls;
	}

	/**
	 * Stores each source file's current modification time in milliseconds as the baseline for
	 * fileUpdated. Unlike fileUpdated, it does not skip empty or missing names; those fail inside
	 * the try, have their stack trace printed and are skipped. Does nothing when no serializer is
	 * set.
	 */
	public void refreshLastWriteTime() {
		if(srcInfo == null) {
			return;
		}

		for(SrcRange r : srcInfo.srcMap) {
			String fileName = r.getFileName();
			try {
				BasicFileAttributes attr = Files.readAttributes(new File(fileName).toPath(), BasicFileAttributes.class);
				this.lastWriteTime.set(fileName, attr.lastModifiedTime().toMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public IDTSWriter getWriter() {
			// Fetched from the tree on first use and then reused; the tree must be set before the
			// first call, and a later setDts does not replace a writer already cached.
			if(this.writer == null) {
				this.writer = this.getDts().getWriter();
			}
			return this.writer;
		}
	public IDTS getDts() {
		return dts;
	}
	public void setDts(IDTS dts) {
		this.dts = dts;
	}
	public StatementSerializer getSrcInfo() {
		return srcInfo;
	}
	public void setSrcInfo(StatementSerializer srcInfo) {
		this.srcInfo = srcInfo;
	}
	public BaseDictionary<String, IDeviceTree> getLabelMap() {
		return labelMap;
	}
	public void setLabelMap(BaseDictionary<String, IDeviceTree> labelMap) {
		this.labelMap = labelMap;
	}
	public BaseDictionary<String, IDeviceTree> getNameMap() {
		return nameMap;
	}
	public void setNameMap(BaseDictionary<String, IDeviceTree> nameMap) {
		this.nameMap = nameMap;
	}

	public BaseDictionary<String, String> getPinFunctionToPinctrl() {
		return this.pinfuncToPinCtrl;
	}

	public void setPinFunctionToPinctrl(BaseDictionary<String, String> pinctrlMapFunc) {
		this.pinfuncToPinCtrl = pinctrlMapFunc;
	}

	public BaseDictionary<String, Tuples.Tuple2<String, String>> getFunctionGrpMap() {
		return functionGrpMap;
	}
	public void setFunctionGrpMap(BaseDictionary<String, Tuples.Tuple2<String, String>> functionGrpMap) {
		this.functionGrpMap = functionGrpMap;
	}
	public BaseDictionary<String, SequentialDictionary<IDeviceTree, IDeviceTree>> getFunctionGrpToDeviceTreeMap() {
		return functionGrpToDeviceTreeMap;
	}
	public void setFunctionGrpToDeviceTreeMap(BaseDictionary<String, SequentialDictionary<IDeviceTree, IDeviceTree>> functionGrpToDeviceTreeMap) {
		this.functionGrpToDeviceTreeMap = functionGrpToDeviceTreeMap;
	}

	/**
	 * Stores the given map references directly; the tree, serializer and writer stay null until
	 * set.
	 */
	public BaseDTSParserData(BaseDictionary<String, IDeviceTree> labelMap, BaseDictionary<String, IDeviceTree> nameMap,
			BaseDictionary<String, String> pinctrlMapFunc, BaseDictionary<String, Tuples.Tuple2<String, String>> functionGrpMap,
			BaseDictionary<String, SequentialDictionary<IDeviceTree, IDeviceTree>> functionGrpToDeviceTreeMap) {
		super();
		this.labelMap = labelMap;
		this.nameMap = nameMap;

		this.pinfuncToPinCtrl = pinctrlMapFunc;
		this.functionGrpMap = functionGrpMap;
		this.functionGrpToDeviceTreeMap = functionGrpToDeviceTreeMap;
	}

	/**
	 * Leaves every map null except lastWriteTime and functionNameToTree, which their declarations
	 * create.
	 */
	public BaseDTSParserData() {
	}

	/**
	 * Disposes and nulls the name, pin-function, write-time, serializer, label, pinctrl cache,
	 * writer and tree fields, with the tree last. Once the serializer is null, fileUpdated returns
	 * false and refreshLastWriteTime does nothing.
	 */
	public void dispose() {
		if(nameMap != null) {
			nameMap.dispose();
		}
		this.nameMap = null;

		if(pinfuncToPinCtrl != null) {
			pinfuncToPinCtrl.dispose();
		}
		this.pinfuncToPinCtrl = null;
		
			if(lastWriteTime != null) {
				lastWriteTime.dispose();
			}
			this.lastWriteTime = null;
		
		if(srcInfo != null) {
			srcInfo.dispose();
		}
		this.srcInfo = null;

		if(labelMap != null) {
			labelMap.dispose();
		}
		this.labelMap = null;
	
		if(dtsPinCtrls != null) {
			dtsPinCtrls.dispose();
		}
		this.dtsPinCtrls = null;
	
			if(writer != null) {
				writer.dispose();
			}
			this.writer = null;
		
		if(dts != null) {
			dts.dispose();
		}
		this.dts = null;
	}
 }
