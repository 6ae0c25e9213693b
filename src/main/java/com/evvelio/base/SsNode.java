/*
 * Represents a named tree node with an ordered child list, a back link to its parent, an
 * insertion-ordered keyed data map, several side datasets and optional template line and offset
 * positions. setParent, addChild and removeChild keep parent and child links consistent. They also
 * fire the childrenAdded and childrenRemoving events and recompute each node's depth level. Keyed
 * values go in through setData, come out through getData and are turned into text by
 * getStringAuto; most find* queries walk the subtree recursively with those accessors and the
 * ACT_* match modes. clone and copyFrom duplicate a subtree, while dispose tears a node and its
 * descendants down and leaves their data map and child list null.
 */
package com.evvelio.base;

import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.BaseLinkedList;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.GenericDataSet;
import com.evvelio.base.sharp.SequentialDictionary;
import com.evvelio.base.sharp.coroutine.Coroutine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * SsNode is a data structure class <br>
 */
public class SsNode {
	/**
	 * When false, dispose and setParent return at once, and a parent's removeChild refuses this
	 * node, so it can be neither torn down nor moved.
	 */
	transient boolean disposable = true;

	public void setDisposable(boolean bEnable) {
		this.disposable = bEnable;
	}

	/**
	 * Passed to childrenRemoving handlers. removeChildren reads cancelled after each invocation,
	 * so a handler can veto removing all children (no-argument form) or a single child
	 * (one-argument form).
	 */
	static public class ChildrenRemovingEventArgs extends //
			INotificationEventArgs.INotificationEventArg1<SsNode> {
		public boolean cancelled;

		public ChildrenRemovingEventArgs() {
			super();
		}

		public ChildrenRemovingEventArgs(SsNode arg1) {
			super(arg1);
		}
	}

	/**
	 * Passed to childrenAdded handlers with the newly added child; addChild never reads cancelled
	 * after firing.
	 */
	static public class ChildrenAddedEventArgs extends //
			INotificationEventArgs.INotificationEventArg1<SsNode> {
		public boolean cancelled;

		public ChildrenAddedEventArgs() {
			super();
		}

		public ChildrenAddedEventArgs(SsNode arg1) {
			super(arg1);
		}
	}

	public boolean skipOnSave = false;
	/**
	 * Match modes for compareState and compareNameState. ACT_EQUAL_IGNORECASE is handled only by
	 * compareState, so compareNameState returns false for it.
	 */
	public static int ACT_EQUAL = 0;
	public static int ACT_CONTAIN = 1;
	public static int ACT_STARTS = 2;
	public static int ACT_ENDS = 3;
	public static int ACT_EQUAL_IGNORECASE = 4;

	/**
	 * Kept in name order by addChild while isSort is true; dispose sets it to null.
	 */
	protected ArrayList<SsNode> children;
	protected String name;
	private transient SsNode parent;
	private String textContent;
	/**
	 * Depth below the topmost ancestor, recomputed by adjustLevel as parent.level + 1; a node
	 * without a parent keeps whatever level it already had.
	 */
	private int level;

	public static class Filters {

		/**
		 * The filter is true only when the node holds dataField under that exact spelling and its
		 * string form equals value exactly. A missing key gives false instead of being compared as
		 * an empty string.
		 */
		static public Filter DataMatches(final String dataField, final String value) {
			return x -> {
				if (x.doesDataContainsKey(dataField)) {
					return x.getDataStringAuto(dataField).equals(value);
				}
				return false;
			};
		}

		static public final Filter TRUE = x -> true;
		static public final Filter FALSE = x -> false;

		static public interface Filter extends Delegates.Func1<SsNode, Boolean> {
		}

		/**
		 * Evaluates filters in order and stops at the first false one; with no filters the
		 * combined filter returns true.
		 */
		@SafeVarargs
		static public Filter AND(Filter... filters) {
			return x -> {
				boolean res = true;
				for (int i = 0; i < filters.length; i++) {
					Filter fnc = filters[i];
					res = res && fnc.Invoke(x);
					if (res == false) {
						return false;
					}
				}
				return true;
			};
		}

		/**
		 * Stops at the first filter that returns true; with no filters the combined filter returns
		 * false.
		 */
		@SafeVarargs
		static public Filter OR(Filter... filters) {
			return x -> {
				boolean res = false;
				for (int i = 0; i < filters.length; i++) {
					Filter fnc = filters[i];
					res = res || fnc.Invoke(x);
					if (res == true) {
						return true;
					}
				}
				return res;
			};
		}

		/**
		 * Inverts a single filter; combine it with AND or OR to build compound conditions.
		 */
		public static Filter NOT(Filter filter) {
			return x -> {
				return !filter.Invoke(x);
			};
		}
	}

	/**
	 * Contract for richer values stored in mapData. copyFrom clones them instead of sharing them,
	 * getStringAuto reads them through getValue, and lookDownKeyword collects those whose keyword
	 * is non-null.
	 */
	public interface INodeData {
		Object clone();

		void setValue(String value);

		void setValue(String value, boolean silent);

		/**
		 * @return value string
		 */
		String getValue();

		String getKeyword();
	}

	/**
	 * Handlers receive the data key, the old value and the new value. The key is null when the
	 * untyped payload changes through setData(boolean, Object).
	 */
	static public interface DataChangedEventHandler //
	extends INotification<INotificationEventArgs.INotificationEventArg3<String, Object, Object>> {
	}

	/**
	 * Reorders this node's mapData so keys it shares with that come first, in that's sequence,
	 * followed by keys only this node has. Example: this holds c, a, x and that holds a, b, c; a
	 * and c move into the new map as a, c, and x is then merged in through mergeReplace.
	 */
	public void inheritMapDataOrderFrom(SsNode that) {
		// Does nothing unless the Debug.InheritSsNodeAttributeOrderOnMerge switch is on.
		if (Debug.InheritSsNodeAttributeOrderOnMerge == false) {
			return;
		}
		if (that == null) {
			return;
		}
		SequentialDictionary<String, Object> map = (SequentialDictionary<String, Object>) //
				new SequentialDictionary<String, Object>().dropCallbacks();
		// That's keys are snapshotted into a list first. Values always come from this node, so
		// only the order is inherited; keys this node lacks are skipped.
		for (String key : Delegates.forall(that.mapData.getSequentialKey()).toArrayList()) {
			if (mapData.containsKey(key) == false) {
				continue;
			}
			map.set(key, mapData.get(key));
			// Removing each moved key leaves mapData holding only this node's extra keys for the
			// merge below.
			mapData.Remove(key);
		}
		map.mergeReplace(mapData);
		// The map object is replaced rather than mutated, so a reference taken earlier from
		// getInternalDataMap keeps pointing at the old map.
		mapData = map;
	}

	/**
	 * Line info is valid only in loaded template <br>
	 */
	private int startLine = -1;
	/**
	 * -1 in these fields means no line info; hasLineInfo looks only at startLine.
	 */
	private int endLine = -1;
	private int startOffset = -1;
	private int endOffset = -1;
	/**
	 * Per-attribute tokens from the parsed template. copyLineInfoFrom and copyFrom assign this
	 * dictionary by reference, so nodes that received it share one instance.
	 */
	public BaseDictionary<String, de.pdark.decentxml.Token> attributeToken = new BaseDictionary<>();
	/**
	 * Copied from the parent in the constructor. It decides insertion order in addChild, and
	 * insertChild is refused while it is set.
	 */
	private boolean isSort = true;
	private boolean reverseOrder = false;
	private transient Image image;
	/**
	 * Untyped payload kept apart from mapData; copyFrom shares the reference with the copy.
	 */
	private transient Object data;
	/**
	 * Check if this node is created from template<br>
	 * Line info of such a node is not copied by copyFrom
	 */
	public boolean isFromTemplate = false;
	/**
	 * Support sequential map<br>
	 */
	private SequentialDictionary<String, Object> mapData = new SequentialDictionary<String, Object>().dropCallbacks();


	/**
	 * Provide a convenient way to manage user defined data <br>
	 */
	public GenericDataSet dataset = new GenericDataSet();

	/**
	 * Caches name-match results under keys such as "[Equals]ITEM" or "[StartsWith]ab". setName
	 * clears it so cached answers never outlive a rename.
	 */
	public GenericDataSet nodeNameAttribute = new GenericDataSet();

	/**
	 * Disposed and nulled first in dispose; copyFrom does not copy it.
	 */
	public GenericDataSet volatileDataset = new GenericDataSet();

	// <editor-fold defaultstate="collapsed" desc="Events">
	private transient boolean disposed = false;
	private transient boolean enabled = true;
	private transient EventDelegate<DataChangedEventHandler> dataChanged;

	/**
	 * Creates the event on first request. Firing sites test the field for null instead of calling
	 * this, so nothing is invoked until someone subscribes.
	 */
	public EventDelegate<DataChangedEventHandler> onDataChanged() {
		if (dataChanged == null) {
			dataChanged = new EventDelegate<>();
		}
		return dataChanged;
	}

	public Iterable<SsNode> foreachRecursive() {
		return foreachRecursive(false);
	}

	/**
	 * Walks this node and every descendant lazily through a coroutine: each step takes one node
	 * from the work list, yields it, then appends its children. Taking from the front gives
	 * breadth-first order; taking from the back gives depth-first order with later siblings first.
	 * Example: root with children A (child a1) and B gives root, A, B, a1, or root, B, A, a1 when
	 * dfs is true.
	 */
	public Iterable<SsNode> foreachRecursive(boolean dfs) {
		Coroutine cor = new Coroutine();
		BaseLinkedList<SsNode> task = new BaseLinkedList<SsNode>();
		cor.setName("SsNode.foreachChildrenRecursive");
		task.AddLast(this);
		cor.While(() -> !task.isEmpty()).run(body -> {
			SsNode node = null;
			if (dfs) {
				node = task.RemoveLast().Value;
			} else {
				node = task.RemoveFirst().Value;
			}
			if (node == null) {
				return;
			}
			body.yield(node);
			// A disposed node, whose children list is null, is still yielded but not expanded.
			if ((node.children == null) || node.children.isEmpty()) {
				return;
			}
			for (SsNode subChild : node.children) {
				task.AddLast(subChild);
			}
		});
		return cor.iterable();
	}

	/**
	 * Record the line number where a template output starts <br>
	 */
	public void setStartLine(int line) {
		startLine = line;
	}

	/**
	 * Record the line number where a template output ends <br>
	 */
	public void setEndLine(int line) {
		endLine = line;
	}

	/**
	 * Record the character where a template output starts <br>
	 */
	public void setStartOffset(int offset) {
		startOffset = offset;
	}

	/**
	 * Record the character where a template output ends <br>
	 */
	public void setEndOffset(int offset) {
		endOffset = offset;
	}

	/**
	 * Get the line number in the template
	 * 
	 * @return Line number in template, start from zero
	 */
	public int getStartLine() {
		return startLine;
	}

	/**
	 * Get the end line number in the template
	 * 
	 * @return End line number in template
	 */
	public int getEndLine() {
		return endLine;
	}

	/**
	 * Get the character in that line in the template
	 * 
	 * @return Character, start from zero
	 */
	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	/**
	 * If the source template is changed, template info such as startOffset is
	 * invalid, need to reset <br>
	 */
	public void resetLineInfo() {
		startLine = -1;
		endLine = -1;
		startOffset = -1;
		endOffset = -1;
		// Clears the dictionary in place, so every node sharing it through copyLineInfoFrom or
		// copyFrom loses those tokens as well.
		attributeToken.clear();
	}

	public void copyLineInfoFrom(SsNode that) {
		// Copies only when this node has no line info yet and the other node has some.
		copyLineInfoFrom(that, false);
	}

	/**
	 * Only startLine decides; the other three positions are not checked.
	 */
	public boolean hasLineInfo() {
		if (startLine >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Without forceCopy, positions are copied only when this node has none and that has some, so
	 * existing positions are never overwritten. forceCopy copies unconditionally, including -1
	 * values.
	 */
	public void copyLineInfoFrom(SsNode that, boolean forceCopy) {
		if (that == null) {
			return;
		}
		if (forceCopy == false) {
			if (hasLineInfo()) {
				return;
			}
			if (that.hasLineInfo() == false) {
				return;
			}
		}

		setStartLine(that.getStartLine());
		setEndLine(that.getEndLine());
		setStartOffset(that.getStartOffset());
		setEndOffset(that.getEndOffset());
		// The token dictionary is shared by reference, not duplicated.
		attributeToken = that.attributeToken;
	}

	/**
	 * Add a DataChanged listener event
	 * 
	 * @param handler EventHandler to add
	 */
	public void addDataChangedHandler(DataChangedEventHandler handler) {
		// Subscribing creates the event object on first use.
		onDataChanged().addDelegateOnce(handler);
	}

	/**
	 * Remove a DataChanged listener event
	 * 
	 * @param handler EventHandler to remove
	 */
	public void removeDataChangedHandler(DataChangedEventHandler handler) {
		onDataChanged().removeDelegate(handler);
	}

	public void clearDataChangedHandler() {
		// Calling this on a node with no event yet creates an empty one first.
		onDataChanged().clear();
	}

	/**
	 * The child list must exist before setParent, because addChild calls adjustLevel, which
	 * iterates this node's children. The parent's sort flags are copied only after attaching, so
	 * they govern this node's own future children, not its position among its siblings.
	 */
	public SsNode(SsNode parent, String name) {
		this.name = name;
		this.children = new ArrayList<>();
		setParent(parent);
		if (parent != null) {
			isSort = parent.isSort;
			reverseOrder = parent.reverseOrder;
		}
	}

	public boolean isSort() {
		return isSort;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Tears down this node and, recursively, its whole subtree, releasing datasets, events,
	 * template entries and references.
	 */
	public void dispose() {
		// A non-disposable node or one that is already disposed is left untouched, so repeated
		// calls are harmless.
		if (disposable == false) {
			return;
		}
		if (disposed) {
			return;
		}
		if (volatileDataset != null) {
			volatileDataset.dispose();
			volatileDataset = null;
		}
		disposed = true;
		name = null;
		image = null;
		data = null;
		if (childrenAdded != null) {
			childrenAdded.dispose();
			childrenAdded = null;
		}
		if (childrenRemoving != null) {
			childrenRemoving.dispose();
			childrenRemoving = null;
		}
		// Template entries held in the map are disposed together with the node.
		if (mapData != null) {
			for (Object val : mapData.values()) {
				if ((val instanceof CommonTemplateEntry) == false) {
					continue;
				}
				CommonTemplateEntry.cast(val).dispose();
			}
			mapData.clear();
			mapData = null;
		}
		if (dataChanged != null) {
			dataChanged.dispose();
			dataChanged = null;
		}
		if (dataset != null) {
			dataset.dispose();
			dataset = null;
		}
		if (nodeNameAttribute != null) {
			nodeNameAttribute.dispose();
		}
		nodeNameAttribute = null;
		// Detaches from the parent before the children are handled. Each child's own dispose then
		// removes it from this node's live list, which is why the loop below iterates over a
		// getChildrenList copy.
		setParent(null);
		if (children != null) {
			// An exception while disposing children is swallowed, so the child list is still
			// cleared and nulled.
			try {
				for (SsNode child : getChildrenList()) {
					child.dispose();
				}
			}
			catch (Exception ee) {
			}
			children.clear();
			children = null;
		}
	}
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Dump">
	private static String dumpString;

	/**
	 * Prints an optional banner and then the recursive dump of this subtree to standard output.
	 */
	public void dump(String whatsThis) {
		if ((whatsThis) != null) {
			System.out.println("***** " + whatsThis + " *****");
		}
		System.out.println(this.dumpToString(true));
	}

	/**
	 * Resets the static dumpString buffer, which all nodes share, before filling it. A
	 * non-recursive dump yields a single line with no trailing newline.
	 */
	public String dumpToString(boolean recursive) {
		dumpString = "";
		dumpDown(recursive);
		return dumpString;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String content) {
		this.textContent = content;
	}

	/**
	 * Appends one line per node: two dots of indentation per level (level 2 gives four), then the
	 * name, the quoted full path and each non-null data entry as key and quoted value.
	 */
	private void dumpDown(boolean recursive) {
		// convenient for output
		if (recursive && getLevel() > 0) {
			dumpString += Util.repeat('.', getLevel() * 2);
		}

		dumpString += getName() + " " + Util.quote(getFullPath(), "()");

		// dump data
		if (mapData.size() > 0) {
			for (Map.Entry<String, Object> entry : mapData.entrySet()) {
				Object data = entry.getValue();
				if (data == null) {
					continue;
				}
				String value;
				// INodeData values get a "(Node Data)" prefix so they can be told apart from plain
				// strings.
				if (data instanceof INodeData) {
					value = "(Node Data)" + ((INodeData) data).getValue();
				} else {
					value = data.toString();
				}
				dumpString += " " + entry.getKey() + "=" + Util.quote(value, "\"\"");
			}
		}

		if (recursive) {
			dumpString += "\n";
		}

		// Children are visited only in recursive mode, in the order of the live list.
		if (recursive) {
			for (SsNode childNode : getChildrenDirect()) {
				childNode.dumpDown(true);
			}
		}

	}
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Operation">

	public SsNode clone(boolean withChildren, SsNode newParent) {
		// Same as the three-argument form without a per-node callback.
		return clone(withChildren, newParent, null);
	}

	/**
	 * Clone a node
	 * 
	 * @param withChildren Clone with children?
	 * @param newParent    Set cloned node's parent<br>
	 * @param onNodeCopy   Called with each source node and its copy
	 * @return Cloned node
	 */
	public SsNode clone(boolean withChildren, SsNode newParent, Delegates.Action2<SsNode, SsNode> onNodeCopy) {
		// The copy is attached to newParent before copyFrom runs, so it lands at the parent's
		// sorted position for the source name. onNodeCopy fires for this root pair before any data
		// is copied, while copyFrom fires it for each descendant pair after that child has been
		// filled.
		SsNode result = new SsNode(newParent, name);
		if (onNodeCopy != null) {
			onNodeCopy.Invoke(this, result);
		}
		result.copyFrom(this, withChildren, onNodeCopy);
		return result;
	}

	/**
	 * Compare node structure, name and data
	 *
	 * @param anotherNode his node
	 * @param compareChild if to compare children or not
	 * @return is equal or not
	 */
	public boolean compare(SsNode anotherNode, boolean compareChild) {
		// Compares the name exactly, the child count and this node's data keys. With compareChild,
		// each child pair is also compared by position on name (case-insensitive) and data,
		// without descending into grandchildren. Example: this {a:1} against another {a:1, b:2}
		// with the same name and children counts as equal.
		if (anotherNode == null) {
			return false;
		}
		if (name.equals(anotherNode.name) == false) {
			return false;
		}
		ArrayList<SsNode> hisChildren = anotherNode.children;
		int numberOfChildren = children.size();
		if (hisChildren.size() != numberOfChildren) {
			return false;
		}
		if (compareData(anotherNode, this) == false) {
			return false;
		}
		if (compareChild == false) {
			return true;
		}
		for (int i = 0; i < numberOfChildren; i++) {
			SsNode hisChild = hisChildren.get(i);
			SsNode myChild = children.get(i);
			if (isSsNodeNameEquals(hisChild, myChild.name) == false) { // child name differed
				return false;
			}
			if (compareData(hisChild, myChild) == false) { // child data differed
				return false;
			}
		}
		return true;
	}

	/**
	 * Compare data only, for diff used
	 *
	 * @param node1 node1
	 * @param node2 node2
	 * @return is equal or not
	 */
	private boolean compareData(SsNode node1, SsNode node2) {
		// Iterates only node2's keys, so extra keys on node1 are ignored. A key missing on node1
		// reads as "" through getDataStringAuto and therefore matches an empty value on node2.
		for (String key : node2.mapData.keySet()) {
			String myValue = node2.getDataStringAuto(key);
			String hisValue = node1.getDataStringAuto(key);
			if (myValue.equals(hisValue) == false) {
				return false;
			}
		}
		return true;
	}

	public void copyFrom(SsNode source, boolean withChildren) {
		copyFrom(source, withChildren, null);
	}

	/**
	 * Overwrites this node's name, flags, datasets and data map with source's. When withChildren
	 * is true, copies of source's children are appended to the children this node already has;
	 * existing children are not removed.
	 */
	public void copyFrom(SsNode source, boolean withChildren, Delegates.Action2<SsNode, SsNode> onNodeCopy) {
		// A disposed source is ignored silently, leaving this node unchanged.
		if (source.isDisposed()) {
			return;
		}
		name = source.name;
		// Both dictionaries are merged through mergeReplace instead of being cleared first, so
		// this node's own datasets are not reset before the merge.
		this.dataset.getDictionary().mergeReplace(source.dataset.getDictionary());
		this.nodeNameAttribute.getDictionary().mergeReplace(source.nodeNameAttribute.getDictionary());
		isSort = source.isSort;
		enabled = source.enabled;
		image = source.image;
		level = source.level;
		reverseOrder = source.reverseOrder;
		textContent = source.textContent;
		skipOnSave = source.skipOnSave;
		// when copying from a template node, do not copy template line information
		if (source.isFromTemplate == false) {
			// A template source leaves this node's own positions as they were.
			this.startLine = source.startLine;
			this.startOffset = source.startOffset;
			this.endLine = source.endLine;
			this.endOffset = source.endOffset;
		}
		attributeToken = source.attributeToken;
		// The level was just copied from source and is now recomputed from this node's parent, so
		// a copy placed at another depth gets the right level. A parentless copy keeps source's
		// level.
		adjustLevel();
		data = source.data; // these data holds non-clone-able references!!
		// though mapData is a reference, do not copy mapData's reference to this
		mapData.clear();
		// The existing map was cleared in place instead of replaced, so references from
		// getInternalDataMap stay valid. Entries are put directly, bypassing setData, so no
		// dataChanged event or warning fires.
		if (source.mapData != null) {
			for (Map.Entry<String, Object> entry : source.mapData.getSequentialEntrySet()) {
				// always use a new object for node data
				Object theObject = entry.getValue();
				Object newObject;
				// INodeData values are cloned so the copies can change independently; any other
				// value object is shared with source.
				if (theObject instanceof INodeData) {
					newObject = ((INodeData) theObject).clone();
				} else {
					newObject = theObject;
				}
				this.mapData.put(entry.getKey(), newObject);
			}
		}
		if (withChildren) {
			// Each new child is constructed with this node as its parent, which inserts it into
			// this node's list before its own data and subtree are copied.
			for (SsNode sourceChild : source.children) {
				// must pass in clone parent instead of source
				SsNode newChild = new SsNode(this, sourceChild.getName());
				newChild.copyFrom(sourceChild, withChildren, onNodeCopy);
				if (onNodeCopy != null) {
					onNodeCopy.Invoke(sourceChild, newChild);
				}
			}
		}
	}

	/**
	 * Deep-clones each child of sourceNode under this node; sourceNode's own name and data are not
	 * copied. The loop runs over a snapshot, so passing this node itself ends after one copy of
	 * each original child.
	 */
	public void append(SsNode sourceNode) {
		if (sourceNode == null) {
			return;
		}
		for (SsNode childNode : sourceNode.getChildrenList()) {
			childNode.clone(true, this);
		}
	}

	/**
	 * Follows the first child repeatedly down to a node without children, and returns this node
	 * when it is already a leaf.
	 */
	public SsNode getFistLeaf() {
		SsNode result = this;
		if (this.hasChildren()) {
			result = children.get(0).getFistLeaf();
		}
		return result;
	}

	/**
	 * Builds the path by prepending ancestor names with '/' until the root; an ancestor without a
	 * name prints as "null". Example: c under b under a gives "a/b/c".
	 */
	public String getFullPath() {
		SsNode thisParent = parent;
		String result = name;
		while (thisParent != null) {
			String tempName = thisParent.name;
			if (tempName == null) {
				tempName = "null";
			}
			result = tempName + "/" + result;
			thisParent = thisParent.parent;
		}
		return result;
	}

	/**
	 * The first path segment must equal this node's name exactly. Each later segment picks the
	 * first direct child with that name, ignoring case, through findFirstChild, and the result is
	 * null at the first missing segment. Example: on root, "root/list/item" resolves root, then
	 * its child list, then list's child item.
	 */
	public SsNode findNodeByPath(String fullPath) {
		String[] paths = fullPath.split("/");
		SsNode result = null;
		if (this.name.equals(paths[0])) {
			result = this;
			for (int i = 1; i < paths.length; i++) {
				result = result.findFirstChild(paths[i]);
				if (result == null) {
					break;
				}
			}
		}
		return result;
	}
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Data">

	public void setData(Object data) {
		setData(false, data);
	}

	/**
	 * Replaces the untyped payload. An equal non-null old value returns early with no event;
	 * otherwise handlers get a null key, so they can tell this apart from keyed changes.
	 */
	public void setData(boolean showWarning, Object data) {
		if (this.data != null) {
			if (this.data.equals(data)) {
				return;
			}
			if (showWarning) {
				this.showDataWarning(null, this.data, data);
			}
		}

		Object origData = this.data;
		this.data = data;
		// Any replacement clears skipOnSave.
		this.skipOnSave = false;
		if (dataChanged != null) {
			dataChanged.invoke(this, null, origData, data);
		}
	}

	public void setDataSet(String key, Object value) {
		dataset.set(key, value);
	}

	public Object getDataSet(String key) {
		return dataset.get(key);
	}

	public void removeDataSet(String key) {
		dataset.Remove(key);
	}

	/**
	 * Defaults to silent: no warning, no equality check, and the event always fires.
	 */
	public void setData(String key, Object data) {
		setData(key, data, true);
	}

	/**
	 * Set data by key<br>
	 * 1. If not same, show warning <br>
	 * 2. If silently called by reference, do not show warning<br>
	 * 
	 * @param key
	 * @param data
	 * @param silent reference call
	 */
	public void setData(String key, Object data, boolean silent) {
		// Non-silent calls trace null values and flag strings that contain a double quote, but the
		// value is stored either way.
		if (silent == false) {
			if (data == null) {
				Tracer.D(String.format(Message.SsNode_null_val, key, name));
			} else if (data instanceof String && (getStringAuto(data)).contains("\"")) {
				Debug.showDebugInfo("Data contains " + Util.quote("\"", "<>"), true);
			}
		}
		Object oldData = getData(key);
		// Only non-silent calls skip an equal value. Silent calls always store the value and fire
		// dataChanged, even when nothing changed.
		if ((silent == false) && oldData != null) {
			if (oldData.equals(data)) {
				return;
			}
			showDataWarning(key, oldData, data);
		}
		// Template entries learn their owner node and key, which notifyDataChanged later uses to
		// report the key.
		if ((data != null) && (data instanceof CommonTemplateEntry)) {
			CommonTemplateEntry td = (CommonTemplateEntry) data;
			td.owner = this;
			td.ownerKey = key;
		}
		mapData.put(key, data);
		// A new key can change which stored spelling a lowercase lookup maps to, so the cache is
		// dropped on every write.
		dataset.Remove("IgnoreCaseKeys"); // the ignore-case key cache is rebuilt on demand
		if (dataChanged != null) {
			dataChanged.invoke(this, key, oldData, data);
		}
	}

	/**
	 * Updates an existing key only; a missing key or a null value returns false and stores
	 * nothing.
	 */
	public boolean setDataStringAuto(String key, String data) {
		Object obj = this.getData(key);
		if (obj == null) {
			return false;
		}
		// INodeData is updated in place through setValue, so this node's dataChanged does not fire
		// from here. Other values are replaced through silent setData, which does fire it.
		if (obj instanceof INodeData) {
			((INodeData) obj).setValue(data);
		} else {
			this.setData(key, data, true);
		}
		return true;
	}

	private void showDataWarning(String key, Object oldData, Object newData) {

		// Nothing is reported for an unnamed node, such as one already disposed.
		if (name != null) {
			String keyName = (key == null) ? "" : Util.quote(key) + " ";
			Debug.showDebugInfo("WARNING!!! Node " + Util.quote(name) + " data " + keyName + "changed from " + oldData
					+ " to " + newData, true);
		}
	}

	public Object getData() {
		return data;
	}

	public Object getData(String key) {
		return getData(key, false);
	}

	/**
	 * Get data by key, case sensitive or case insensitive
	 *
	 * @param ignorecase match the key ignoring case
	 * @return data, or null if not found
	 */
	public Object getData(String key, boolean ignorecase) {
		// A null key, or the null map of a disposed node, yields null.
		if (key == null) {
			return null;
		}
		if (mapData == null) {
			return null;
		}
		Object data = null;
		try {
			// The key is mapped to its stored spelling when one matches case-insensitively;
			// otherwise the key is used as given and the lookup misses.
			if (ignorecase) {
				key = getExactKeyFromIgnoreCase(key);
			}
			data = mapData.get(key);
			// attach the owner and ownerKey to a template entry
			if ((data != null) && (data instanceof CommonTemplateEntry)) {
				// The owner is refreshed on every read, so an entry shared between nodes, as
				// copyFrom does with non-INodeData values, points at whichever node read it last.
				CommonTemplateEntry td = (CommonTemplateEntry) data;
				td.owner = this;
				td.ownerKey = key;
			}
		} catch (Exception ee) {
			// Any failure during lookup is traced and null is returned.
			Tracer.D(ee);
		}
		return data;
	}

	/**
	 * Returns null, not 0, when Util.isNumeric rejects the string form of the value.
	 */
	public Integer getDataInt(String key) {
		Integer result = null;
		String value = getStringAuto(getData(key));
		if (Util.isNumeric(value)) {
			result = Util.val(value);
		}
		return result;
	}

	public String getDataStringAuto(String key) {
		return getDataStringAuto(key, false);
	}

	/**
	 * Never returns null; a missing key gives "".
	 */
	public String getDataStringAuto(String key, boolean ignorecase) {
		String ret = getStringAuto(getData(key, ignorecase));
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Get data string in multiple keys in one shot
	 * 
	 * @param keys
	 * @return Non empty string in the first keys, or empty string
	 */
	public String getDataStringAuto(String... keys) {
		// Returns the first non-empty value in key order. Example: keys ("title", "name"), with
		// title empty and name "A", return "A"; if all are empty, or no keys are given, the result
		// is "".
		String result = "";
		for (String key : keys) {
			result = getStringAuto(getData(key));
			if (result.isEmpty() == false) {
				break;
			}
		}
		return result;
	}

	/**
	 * Get data string Auto, handle all types
	 * 
	 * @param object to be check <br>
	 * @return string What ever it is, or "" if null
	 */
	public static String getStringAuto(Object object) {
		// INodeData is checked first, then String, then CommonTemplateEntry. A null from getValue,
		// or any other type, falls through to a debug notice and toString. A null argument gives
		// "".
		if (object == null) {
			return "";
		}
		String ret = null;
		if (object instanceof INodeData) {
			ret = ((INodeData) object).getValue();
		} else if (object instanceof String) {
			ret = (String) object;
		} else if (object instanceof CommonTemplateEntry) {
			ret = ((CommonTemplateEntry) object).getValue();
		}

		if (ret != null) {
			return ret;
		}
		Debug.showDebugInfo("Unsupported data type: " + object.getClass().getName());
		return object.toString();
	}

	public boolean removeData(String key) {
		return removeData(key, false);
	}

	/**
	 * Remove entry from data map.
	 * 
	 * @param key Data key
	 * @return Is key exists?
	 */
	public boolean removeData(String key, boolean ignoreCase) {
		// Fires no dataChanged event and leaves the case-insensitive key cache in place. A failure
		// to map the key is traced, and the removal then uses the key as given.
		try {
			if (ignoreCase) {
				key = getExactKeyFromIgnoreCase(key);
			}
		} catch (Exception e) {
			Tracer.D(e);
		}
		// The result is true only when remove hands back a non-null old value.
		if (mapData.remove(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Remove entry from data map and all its children
	 * 
	 * @param key Data key
	 */
	public void removeAllData(String key) {
		// Removes the key, matched exactly, from this node and every descendant.
		removeData(key);
		for (SsNode child : children) {
			child.removeAllData(key);
		}
	}

	/**
	 * Find all data key in from current node all children
	 * 
	 * @param key
	 * @return nodes having the key
	 */
	public ArrayList<SsNode> findDataKey(String key) {
		return findDataKey(key, false);
	}

	/**
	 * Collects in pre-order every node of this subtree, this one included, that holds the key
	 * exactly or ignoring case. Each node appears once, however many of its keys match.
	 */
	public ArrayList<SsNode> findDataKey(String key, boolean ignorecase) {
		ArrayList<SsNode> result = new ArrayList<>();
		lookDownData(result, this, key, ignorecase ? ACT_EQUAL_IGNORECASE : ACT_EQUAL);
		return result;
	}

	/**
	 * Indexes subtree nodes by their string value for key and skips empty values. When a value
	 * repeats, the first node in pre-order wins and a debug notice is shown. Example: nodes with
	 * values 7, 8, 7 give {7: first node, 8: second node}.
	 */
	public Map<String, SsNode> findDataValueMap(String key, boolean ignorecase) {
		Map<String, SsNode> result = new HashMap<>();
		for (SsNode node : findDataKey(key, ignorecase)) {
			String value = node.getDataStringAuto(key);
			if (value.isEmpty()) {
				continue;
			}
			if (result.get(value) == null) {
				result.put(value, node);
			} else {
				Debug.showDebugInfo("*** Duplicated '" + key + "', must check! ***", true);
			}
		}
		return result;
	}

	/**
	 * Matches on key names, not values: e.g. the text "id" matches a key named "userId".
	 */
	public ArrayList<SsNode> findDataKeyContains(String key) {
		ArrayList<SsNode> result = new ArrayList<SsNode>();
		lookDownData(result, this, key, ACT_CONTAIN);
		return result;
	}

	public ArrayList<SsNode> findDataKeyStartsWith(String key) {
		ArrayList<SsNode> result = new ArrayList<SsNode>();
		lookDownData(result, this, key, ACT_STARTS);
		return result;
	}

	public ArrayList<SsNode> findDataKeyEndsWith(String key) {
		ArrayList<SsNode> result = new ArrayList<SsNode>();
		lookDownData(result, this, key, ACT_ENDS);
		return result;
	}

	/**
	 * Pre-order walk. A node is added once, at its first matching key, and its children are
	 * searched whether or not it matched.
	 */
	private static void lookDownData(ArrayList<SsNode> list, SsNode node, String key, int action) {
		if (node.getInternalDataMap() != null) {
			Iterable<String> keys = node.getDataKeys();
			for (String nodeKey : keys) {
				if (compareState(key, nodeKey, action)) {
					list.add(node);
					break;
				}
			}
		}

		ArrayList<SsNode> children = node.getChildrenDirect();
		if (children != null) {
			for (SsNode child : children) {
				lookDownData(list, child, key, action);
			}
		}
	}

	/**
	 * value is the candidate (a name, key or data string) and key is the pattern; e.g. ACT_STARTS
	 * with key "ab" matches value "abc". A null candidate never matches, and an unknown action
	 * reports an internal error and returns false.
	 */
	private static boolean compareState(String key, String value, int action) {
		boolean result = false;
		if (value == null) {
			return false;
		}
		if (action == ACT_EQUAL) {
			result = value.equals(key);
		} else if (action == ACT_EQUAL_IGNORECASE) {
			result = value.equalsIgnoreCase(key);
		} else if (action == ACT_CONTAIN) {
			result = value.contains(key);
		} else if (action == ACT_STARTS) {
			result = value.startsWith(key);
		} else if (action == ACT_ENDS) {
			result = value.endsWith(key);
		} else {
			Ui.showInternalError(Message.SsNode_un_act);
		}
		return result;
	}

	/**
	 * Goes through the cached isSsNodeName* helpers, where equality ignores case.
	 * ACT_EQUAL_IGNORECASE and unknown actions give false without any error.
	 */
	private static boolean compareNameState(SsNode node, String key, int action) {
		boolean result = false;
		if (action == ACT_EQUAL) {
			result = isSsNodeNameEquals(node, key);
		} else if (action == ACT_CONTAIN) {
			result = isSsNodeNameContains(node, key);
		} else if (action == ACT_STARTS) {
			result = isSsNodeNameStartsWith(node, key);
		} else if (action == ACT_ENDS) {
			result = isSsNodeNameEndsWith(node, key);
		}
		return result;
	}

	/**
	 * Walks up the ancestors, optionally starting with this node, for the first name matching
	 * under the given action, or ACT_EQUAL when none is given. A node without a parent returns
	 * null immediately, even when includeMyself is true.
	 */
	public SsNode findParentByName(String name, boolean includeMyself, Integer... action) {
		if (parent == null) {
			return null;
		}
		int method;
		method = action.length > 0 ? action[0] : ACT_EQUAL;
		SsNode nodePointer = includeMyself ? this : parent;
		do {
			if (compareState(name, nodePointer.name, method)) {
				return nodePointer;
			}
			nodePointer = nodePointer.parent;
		} while (nodePointer != null);
		return null;
	}

	/**
	 * Starts at the parent, never this node, and returns the nearest ancestor value that is a
	 * plain String. INodeData and template values are passed over and the climb continues.
	 */
	public String findParentData(String key) {
		return lookUpParentData(parent, key);
	}

	private static String lookUpParentData(SsNode node, String key) {
		if (node == null) {
			return null;
		}
		Object data = node.getData(key);
		if ((data != null) && (data instanceof String)) {
			return (String) data;
		}
		return lookUpParentData(node.parent, key);
	}

	public boolean doesDataContainsKey(String key) {
		return doesDataContainsKey(key, false);
	}

	/**
	 * Builds a lowercase-to-stored-key map from mapData on first use and caches it in dataset
	 * under "IgnoreCaseKeys", which setData removes. When two keys differ only in case, the one
	 * iterated last wins. Example: keys Name and ID give name→Name and id→ID.
	 */
	private BaseDictionary<String, String> touchIgnoreCaseKeys() {
		final String IgnoreCaseKeys = "IgnoreCaseKeys";
		BaseDictionary<String, String> ignoreCaseKeys = null;
		if (dataset.containsKey(IgnoreCaseKeys) == false) {
			ignoreCaseKeys = new BaseDictionary<String, String>();
			dataset.set(IgnoreCaseKeys, ignoreCaseKeys);
			for (String realKey : mapData.Keys()) {
				String lowerCaseKey = realKey.toLowerCase();
				ignoreCaseKeys.set(lowerCaseKey, realKey);
			}
		} else {
			ignoreCaseKeys = (BaseDictionary<String, String>) dataset.get(IgnoreCaseKeys);
		}
		return ignoreCaseKeys;
	}

	/**
	 * Returns the stored spelling, or the key unchanged when nothing matches, so the exact lookup
	 * that follows simply misses.
	 */
	protected String getExactKeyFromIgnoreCase(String key) {
		BaseDictionary<String, String> ignoreCaseKeys = touchIgnoreCaseKeys();
		String lowerKey = key.toLowerCase();
		if (ignoreCaseKeys.containsKey(lowerKey)) {
			key = ignoreCaseKeys.get(lowerKey);
		}
		return key;
	}

	/**
	 * The key is translated to its stored spelling before the map is checked.
	 */
	public boolean doesDataContainsKey(String key, boolean ignoreCase) {
		if (ignoreCase) {
			key = getExactKeyFromIgnoreCase(key);
		}
		if (mapData == null) {
			return false;
		}
		return mapData.containsKey(key);
	}

	/**
	 * Checks this node, then its descendants depth-first, for an exact key; a node whose map is
	 * null ends its branch with false.
	 */
	private static boolean lookDownDataContainsKey(SsNode node, String key) {
		if (node.mapData == null) {
			return false;
		}
		if (node.mapData.containsKey(key)) {
			return true;
		} else {
			for (SsNode child : node.getChildrenDirect()) {
				if (lookDownDataContainsKey(child, key)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any value in the subtree contains the text as a substring. An empty text matches
	 * as soon as any node holds an entry.
	 */
	public boolean doesDataContains(String value) {
		return lookDownDataContains(this, value);
	}

	private static boolean lookDownDataContains(SsNode node, String value) {
		for (Object obj : node.mapData.values()) {
			String data = getStringAuto(obj);
			if (data.contains(value)) {
				return true;
			}
		}
		for (SsNode child : node.getChildrenDirect()) {
			if (lookDownDataContains(child, value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether this node or any descendant holds data equal to value
	 * 
	 * @param value data string to look for
	 * @return true if found
	 */
	public boolean isDataStringExist(String value) {
		// Requires an exact string match, checking this node's values before its children,
		// depth-first.
		for (Object obj : mapData.values()) {
			if (getStringAuto(obj).equals(value)) {
				return true;
			}
		}

		for (SsNode childNode : this.children) {
			if (childNode.isDataStringExist(value)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects the string form of key's value from each subtree node that holds a non-null value,
	 * in pre-order, keeping duplicates.
	 */
	public ArrayList<String> findDataValue(String key) {
		ArrayList<String> result = new ArrayList<>();
		lookDownDataValue(result, this, key);
		return result;
	}

	private static void lookDownDataValue(ArrayList<String> list, SsNode node, String key) {
		Object object = node.getData(key);
		if (object != null) {
			list.add(getStringAuto(object));
		}

		for (SsNode child : node.getChildrenDirect()) {
			lookDownDataValue(list, child, key);
		}
	}

	/**
	 * Matches values rather than keys. A node is added once per matching value, so it can appear
	 * several times: a node with a="x" and b="x" searched with ACT_EQUAL for "x" is added twice.
	 */
	public ArrayList<SsNode> findDataValueRegardlessKey(String key, int action) {
		ArrayList<SsNode> result = new ArrayList<>();
		lookDownValue(result, this, key, action);
		return result;
	}

	private static void lookDownValue(ArrayList<SsNode> list, SsNode node, String key, int action) {
		for (Object data : node.mapData.values()) {
			String dataValue = getStringAuto(data);
			if (compareState(key, dataValue, action)) {
				list.add(node);
			}
		}

		for (SsNode child : node.getChildrenDirect()) {
			lookDownValue(list, child, key, action);
		}
	}

	/**
	 * Returns the first key whose string value equals value, checking this node first and then its
	 * children depth-first; null when there is none.
	 */
	public String findDataKeyNameByValue(String value) {
		for (String key : mapData.keySet()) {
			if (getDataStringAuto(key).equals(value)) {
				return key;
			}
		}
		for (SsNode childNode : children) {
			String childKey = childNode.findDataKeyNameByValue(value);
			if (childKey != null) {
				return childKey;
			}
		}
		return null;
	}

	/**
	 * Exceptions during the search are traced and turn into null; findDataKeyContainsValue lets
	 * them propagate.
	 */
	public SsNode findDataKeyWithValue(String key, String value) {
		try {
			return lookDownDataKeyValue(this, key, value, false);
		} catch (Exception ee) {
			Tracer.D(ee);
		}
		return null;
	}

	public SsNode findDataKeyContainsValue(String key, String value) {
		return lookDownDataKeyValue(this, key, value, true);
	}

	/**
	 * Only String and INodeData values are compared; values of any other type never match, and the
	 * search goes on into the children.
	 */
	private SsNode lookDownDataKeyValue(SsNode node, String key, String value, boolean isContain) {
		Object object = node.getData(key);
		if (object != null) {
			String data = null;
			if (object instanceof String) {
				data = (String) object;
			} else if (object instanceof INodeData) {
				data = ((INodeData) object).getValue();
			}
			if ((data != null)
					&& ((isContain && data.contains(value)) || ((isContain == false) && data.equals(value)))) {
				return node;
			}
		}

		for (SsNode child : node.getChildrenDirect()) {
			SsNode valueNode = lookDownDataKeyValue(child, key, value, isContain);
			if (valueNode != null) {
				return valueNode;
			}
		}
		return null;
	}

	/**
	 * Find the node data with given key name and set its value <br>
	 * If the value is already the same, it is not set again
	 * 
	 * @param key
	 * @param value
	 * @return Return true if a key is found, no mater set its value or not
	 */
	public boolean findAndSetDataKeyWithValue(String key, String value) {
		return this.findSetDownDataKeyValue(this, key, value);
	}

	/**
	 * Updates only the first node in pre-order that holds the key, and writes only when the string
	 * differs. Plain values go through silent setData, which fires dataChanged; INodeData goes
	 * through setValue.
	 */
	private boolean findSetDownDataKeyValue(SsNode node, String key, String value) {
		Object object = node.getData(key);
		if (object != null) {
			String oldValue = object instanceof INodeData ? ((INodeData) object).getValue() : (String) object;
			if (oldValue.equals(value) == false) {
				// if value is the same, data changed event will not fired!!
				if (object instanceof INodeData) {
					((INodeData) object).setValue(value);
				} else {
					node.setData(key, value, true);
				}
			}
			return true;
		}
		for (SsNode child : node.getChildrenDirect()) {
			if (findSetDownDataKeyValue(child, key, value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects in pre-order every INodeData entry in the subtree whose keyword is non-null.
	 */
	public ArrayList<INodeData> findKeywords() {
		ArrayList<INodeData> result = new ArrayList<>();
		lookDownKeyword(result, this);
		return result;
	}

	/**
	 * @param list all keywords
	 * @param node from node<br>
	 *             pick up data node keyword
	 */
	private static void lookDownKeyword(ArrayList<INodeData> list, SsNode node) {
		if ((node != null) && (node.mapData != null)) {
			for (Object object : node.mapData.values()) {
				if (object instanceof INodeData) {
					INodeData entry = (INodeData) object;
					if (entry.getKeyword() != null) {
						list.add(entry);
					}
				}
			}
		}
		if ((node == null) || (node.children == null)) {
			return;
		}
		for (SsNode child : node.getChildrenDirect()) {
			lookDownKeyword(list, child);
		}
	}

	/**
	 * Get the internal data map<br>
	 * 
	 * @return SequentialDictionary<String, Object>
	 */
	public SequentialDictionary<String, Object> getInternalDataMap() {
		// Returns the live map, not a copy. inheritMapDataOrderFrom replaces it and dispose nulls
		// it, so an older reference can become detached from the node.
		return this.mapData;
	}

	/**
	 * Keys come back in the map's insertion order.
	 */
	public Delegates.IterableEx<String> getDataKeys() {
		return this.getInternalDataMap().getSequentialKey();
	}

	public int getInternalDataCount() {
		return this.mapData.size();
	}

	// </editor-fold>

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * The node is not moved within a sorted parent; it stays where its old name placed it.
	 */
	public void setName(String name) {
		this.name = name;
		this.nodeNameAttribute.clear();
	}

	public String getName() {
		return name;
	}

	/**
	 * Detaches from the current parent through removeChild, then attaches through addChild, which
	 * sets the parent, places the node in sort order, fixes levels and fires childrenAdded. A
	 * non-disposable node cannot be moved, and setting the same parent again does nothing.
	 */
	public void setParent(SsNode newParent) {
		if (disposable == false) {
			return;
		}
		if (newParent == this.parent) {
			return;
		}
		if (parent != null) {
			parent.removeChild(this);
		}
		// Covers a parent field whose list did not hold this node, since only a successful
		// removeChild clears the link.
		if (newParent == null) {
			parent = null;
		} else if (newParent.indexOf(this) < 0) {
			newParent.addChild(this);
		}
	}

	/**
	 * Detaches this node, then detaches each ancestor left without children. Example: in a/b/c
	 * where b has only c, detaching c empties b, so b leaves a, and the climb continues while
	 * nodes become empty.
	 */
	public void disconnectFromParent() {
		SsNode currentParent = parent;
		setParent(null);
		if ((currentParent != null) && (currentParent.hasChildren() == false)) {
			currentParent.disconnectFromParent();
		}
	}

	public SsNode getParent() {
		return parent;
	}

	/**
	 * Compares by identity with the last child; false when there are no children.
	 */
	public boolean endsWith(SsNode node) {
		boolean result = false;
		int childSize = children.size();
		if (childSize > 0) {
			result = node == children.get(childSize - 1);
		}
		return result;
	}

	/**
	 * Affects only later addChild calls; existing children are not re-sorted.
	 */
	public void enableSort(boolean isSort) {
		this.isSort = isSort;
	}

	public void reverseOrder(boolean enabled) {
		this.reverseOrder = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * With recursive, the same state is applied to every descendant.
	 */
	public void setEnabled(boolean state, boolean recursive) {
		enabled = state;
		if (recursive) {
			for (SsNode childNode : children) {
				childNode.setEnabled(state, true);
			}
		}
	}

	/**
	 * Inserts the child before the first existing child against which
	 * Util.stringCompareWithTailNumber gives a negative result (positive with reverseOrder), so
	 * equal names keep arrival order. Example: if the new name compares >= 0 against child 0 and <
	 * 0 against child 1, it goes in at index 1. Unsorted lists and unnamed children are appended.
	 */
	private void addChild(SsNode child) {
		// Detaches the child from any old parent, then sets the link directly, bypassing
		// setParent's checks.
		adjustParent(child);
		boolean added = false;
		if (isSort && (child.name) != null) {
			for (int i = 0; i < children.size(); i++) {
				int result = Util.stringCompareWithTailNumber(child.name, children.get(i).name);
				boolean compare;
				if (reverseOrder) {
					compare = (result > 0);
				} else {
					compare = (result < 0);
				}
				if (compare) {
					children.add(i, child);
					added = true;
					break;
				}
			}
		}
		if (added == false) {
			children.add(child);
		}
		child.adjustLevel();
		// Fires only after insertion and the level update, so handlers see the final position.
		if (childrenAdded != null) {
			childrenAdded.invoke(this, new ChildrenAddedEventArgs(child));
		}
	}

	private void adjustParent(SsNode child) {
		if (child.parent != null) {
			child.setParent(null);
		}
		child.parent = this;
	}

	/**
	 * Positional insert is allowed only while sorting is off; an index equal to the size appends.
	 * Unlike addChild, no childrenAdded event fires.
	 */
	public boolean insertChild(SsNode child, int index) {
		if (isSort) {
			Ui.showInternalError(Message.SsNode_not_insert_child);
			return false;
		} else if ((index < 0) || (index > children.size())) {
			Ui.showInternalError(Message.SsNode_inv_idx);
			return false;
		} else {
			adjustParent(child);
			children.add(index, child);
			child.adjustLevel();
			return true;
		}
	}

	/**
	 * Recomputes the level of this node and all descendants from the parent; a parentless node and
	 * its subtree are left unchanged.
	 */
	private void adjustLevel() {
		if (parent != null) {
			level = parent.level + 1;
			for (SsNode child : children) {
				child.adjustLevel();
			}
		}
	}

	/**
	 * The search includes this node itself when its name matches; with no matches, an empty array
	 * is returned instead of null.
	 */
	public SsNode[] findAllChildren(String name) {
		SsNode[] result = Util.listToArray(findAllChildrenList(name));
		if (result == null) {
			result = new SsNode[0];
		}
		return result;
	}

	/**
	 * These searches start at and include this node. The equality searches use compareState, so
	 * ACT_EQUAL here is case-sensitive, while the Contains, StartsWith and EndsWith searches go
	 * through the cached name helpers.
	 */
	public ArrayList<SsNode> findAllChildrenListIgnoreCase(String name) {
		ArrayList<SsNode> result = new ArrayList<>();
		subFindAllChildren(result, name, this, ACT_EQUAL_IGNORECASE);
		return result;
	}

	public ArrayList<SsNode> findAllChildrenList(String name) {
		ArrayList<SsNode> result = new ArrayList<>();
		subFindAllChildren(result, name, this, ACT_EQUAL);
		return result;
	}

	public ArrayList<SsNode> findAllChildrenContains(String name) {
		ArrayList<SsNode> result = new ArrayList<SsNode>();
		subFindAllChildrenName(result, name, this, ACT_CONTAIN);
		return result;
	}

	public ArrayList<SsNode> findAllChildrenStartsWith(String name) {
		ArrayList<SsNode> result = new ArrayList<SsNode>();
		subFindAllChildrenName(result, name, this, ACT_STARTS);
		return result;
	}

	public ArrayList<SsNode> findAllChildrenEndsWith(String name) {
		ArrayList<SsNode> result = new ArrayList<SsNode>();
		subFindAllChildrenName(result, name, this, ACT_ENDS);
		return result;
	}

	/**
	 * Pre-order walk; a node whose children list is null is matched but not descended into.
	 */
	private void subFindAllChildren(ArrayList<SsNode> nodeList, String name, SsNode startNode, int action) {
		if (compareState(name, startNode.name, action)) {
			nodeList.add(startNode);
		}
		if (startNode.children != null) {
			for (SsNode i : startNode.children) {
				subFindAllChildren(nodeList, name, i, action);
			}
		}
	}

	/**
	 * Pre-order walk whose matches are cached per node in nodeNameAttribute.
	 */
	private void subFindAllChildrenName(ArrayList<SsNode> nodeList, String name, SsNode startNode, int action) {
		if (compareNameState(startNode, name, action)) {
			nodeList.add(startNode);
		}
		for (SsNode i : startNode.children) {
			subFindAllChildrenName(nodeList, name, i, action);
		}
	}

	private void subFindAllChildrenFilter(ArrayList<SsNode> nodeList, SsNode startNode,
			Delegates.Func1<SsNode, Boolean> filter) {
		// by default filter set to null<br>
		// it means take all nodes regardless filter<br>
		if (filter == null || filter.Invoke(startNode)) {
			nodeList.add(startNode);
		}
		for (SsNode i : startNode.children) {
			subFindAllChildrenFilter(nodeList, i, filter);
		}
	}

	/**
	 * A null filter returns every node of the subtree, this one first, in pre-order. Filters
	 * helpers can be passed because Filter extends Func1.
	 */
	public ArrayList<SsNode> findAllChildrenByFilter(Delegates.Func1<SsNode, Boolean> filter) {
		ArrayList<SsNode> result = new ArrayList<>();
		subFindAllChildrenFilter(result, this, filter);
		return result;
	}

	public SsNode findChildByName(String name) {
		return findChildByName(name, true);
	}

	/**
	 * Checks this node first, ignoring case. Recursive mode calls the one-argument overload, which
	 * recurses again, giving a depth-first search. Non-recursive mode checks only direct children,
	 * though this node is still returned when it matches.
	 */
	public SsNode findChildByName(String name, boolean recursive) {
		if (name != null) {
			// it's possible that a node already has {name}, so check myself at first
			if (isSsNodeNameEquals(this, name)) {
				return this;
			}
			for (SsNode i : children) {
				if (recursive) {
					SsNode result = i.findChildByName(name);
					if (result != null) {
						return result;
					}
				} else {
					if (isSsNodeNameEquals(i, name)) {
						return i;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses isSsNodeNameEquals, which ignores case by default and caches the result; a null name or
	 * disposed child simply does not match.
	 */
	public SsNode findFirstChild(String name) {
		for (SsNode i : children) {
			if (isSsNodeNameEquals(i, name)) {
				return i;
			}
		}
		return null;
	}

	public SsNode findFirstChildIgnoreCase(String name) {
		for (SsNode i : children) {
			if (i.name.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Find direct children whose names start with name
	 * 
	 * @param name start string
	 * @return all children start with name
	 */
	public ArrayList<SsNode> findFirstChildrenStartsWith(String name) {
		// Checks direct children only, case-sensitively, through the cached starts-with helper.
		ArrayList<SsNode> result = new ArrayList<>();
		for (SsNode i : children) {
			if (isSsNodeNameStartsWith(i, name)) {
				result.add(i);
			}
		}
		return result;
	}

	/**
	 * Returns the first direct child with the same name, compared case-sensitively, that holds
	 * every key of targetNode with an equal object (equals, not string form). Extra keys on the
	 * child are allowed.
	 */
	public SsNode findSimilarChild(SsNode targetNode) {
		if (targetNode == null) {
			return null;
		}
		for (SsNode i : children) {
			if (i.name.equals(targetNode.name)) {
				boolean match = true;
				for (Map.Entry<String, Object> entry : targetNode.mapData.entrySet()) {
					Object data = i.getData(entry.getKey());
					if (data == null || !data.equals(entry.getValue())) {
						match = false;
						break;
					}
				}
				if (match) {
					return i;
				}
			}
		}
		return null;
	}

	/**
	 * Counts direct children whose names are exactly equal.
	 */
	public int countFirstChildrenWithSameName(String name) {
		int result = 0;
		for (SsNode i : children) {
			if (i.name.equals(name)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Sorts once; later addChild calls still place new children by name when isSort is set.
	 */
	public void setChildSort(Comparator<? super SsNode> c) {
		children.sort(c);
	}

	/**
	 * Refuses non-disposable children. The parent link is cleared before childrenRemoving fires,
	 * and the event fires only when it has handlers. cancelled is not read here; only
	 * removeChildren honours it.
	 */
	public boolean removeChild(SsNode child) {
		if (children.indexOf(child) >= 0) {
			if (child.disposable == false) {
				return false;
			}
			child.parent = null;
			if (childrenRemoving != null && childrenRemoving.getInvocationList().size() != 0) {
				childrenRemoving.invoke(this, new ChildrenRemovingEventArgs(child));
			}
			return children.remove(child);
		}
		return false;
	}

	/**
	 * An out-of-range index throws from ArrayList.get.
	 */
	public boolean removeChild(int index) {
		SsNode node = children.get(index);
		return removeChild(node);
	}

	private transient EventDelegate<INotification<ChildrenRemovingEventArgs>> childrenRemoving;

	/**
	 * Created on first request; firing sites check the field for null.
	 */
	public EventDelegate<INotification<ChildrenRemovingEventArgs>> onChildrenRemoving() {
		if (childrenRemoving == null) {
			childrenRemoving = new EventDelegate<>();
		}
		return childrenRemoving;
	}

	public EventDelegate<INotification<ChildrenAddedEventArgs>> onChildrenAdded() {
		if (childrenAdded == null) {
			childrenAdded = new EventDelegate<>();
		}
		return childrenAdded;
	}

	private transient EventDelegate<INotification<ChildrenAddedEventArgs>> childrenAdded;

	/**
	 * Ready-made handlers that print a debug line with the sender; attach them to the matching
	 * events to trace changes.
	 */
	public static final DataChangedEventHandler SsNodeDataChangeHandler = (sender, args) -> {
		Debug.showDebugInfo("Debug [SsNode.DataChanged]:" + sender, true);
	};

	public static final INotification<ChildrenAddedEventArgs> SsNodeChildrenAddedHandler = (sender, args) -> {
		Debug.showDebugInfo("Debug [SsNode.ChildrenAdded]:" + sender, true);
	};

	public static final INotification<ChildrenRemovingEventArgs> SsNodeChildrenRemovedHandler = (sender, args) -> {
		Debug.showDebugInfo("Debug [SsNode.ChildrenRemoved]:" + sender, true);
	};

	/**
	 * Fires childrenRemoving once with no child, so a handler can cancel everything, then once per
	 * child, where a cancelled child is kept. Each removed child is emptied recursively first.
	 * Handlers see each removed child twice: once here and once in removeChild.
	 */
	public void removeChildren() {
		if (this.hasChildren()) {
			ChildrenRemovingEventArgs args = new ChildrenRemovingEventArgs();
			if (childrenRemoving != null) {
				childrenRemoving.invoke(this, args);
			}
			if (args.cancelled) {
				return;
			}
			// Iterates a copy, since removeChild changes the live list.
			for (SsNode node : this.getChildrenList()) {
				args = new ChildrenRemovingEventArgs(node);
				if (childrenRemoving != null) {
					childrenRemoving.invoke(this, args);
				}
				if (args.cancelled) {
					continue;
				}
				node.removeChildren();
				node.parent.removeChild(node);
			}
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Tree">
	public boolean hasParent() {
		if (parent != null) {
			return true;
		}
		return false;
	}

	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Throws on an empty list; check hasChildren first.
	 */
	public SsNode getFirstChild() {
		return children.get(0);
	}

	public SsNode getLastChild() {
		return children.get(children.size() - 1);
	}

	/**
	 * Returns an array snapshot; changing it does not affect the tree.
	 */
	public SsNode[] getChildren() {
		return children.toArray(new SsNode[children.size()]);
	}

	/**
	 * A copy that is safe to iterate while children are added or removed.
	 */
	public ArrayList<SsNode> getChildrenList() {
		return new ArrayList<SsNode>(children);
	}

	/**
	 * Get children directly
	 * 
	 * @return All children
	 */
	public ArrayList<SsNode> getChildrenDirect() {
		// Returns the live list; changes made through it skip sorting, level updates and events.
		return children;
	}

	public int getChildrenSize() {
		return children.size();
	}

	/**
	 * Swaps two positions regardless of sort order and fires no events. Example: [a, b, c] with
	 * (0, 2) becomes [c, b, a]. Equal indexes or no children return false without a message.
	 */
	public boolean swapChildren(int fromIndex, int toIndex) {
		if (!this.hasChildren()) {
			return false;
		}
		if (fromIndex == toIndex) {
			return false;
		}
		if ((fromIndex < 0) || (fromIndex >= this.getChildrenSize())) {
			Debug.showDebugInfo("Failed to set index [from " + fromIndex + "]", true);
			return false;
		}
		if ((toIndex < 0) || (toIndex >= this.getChildrenSize())) {
			Debug.showDebugInfo("Failed to set index [to " + toIndex + "]", true);
			return false;
		}

		SsNode oldFromNode = children.get(fromIndex);
		SsNode oldToNode = children.set(toIndex, oldFromNode);
		children.set(fromIndex, oldToNode);
		return true;
	}

	public int indexOf(SsNode child) {
		return children.indexOf(child);
	}

	/**
	 * A node without a parent counts as both first and last.
	 */
	public boolean isFirst() {
		boolean result = true;
		if (parent != null) {
			result = (parent.indexOf(this) == 0);
		}
		return result;
	}

	public boolean isLast() {
		boolean result = true;
		if (parent != null) {
			int index = parent.indexOf(this);
			result = (index == parent.children.size() - 1);
		}
		return result;
	}

	public boolean isLeaf() {
		if (hasChildren()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * For a non-leaf, the answer is its own first leaf. For a leaf, climbs until some node has a
	 * next sibling, asked in simple mode, and descends to that sibling's first leaf. Example:
	 * root(A(a1, a2), B(b1)) from a2 finds A's sibling B and returns b1. Reaching the root prints
	 * the orphan notice and gives null.
	 */
	public SsNode getNextLeaf() {
		SsNode pivot = null;
		SsNode result = null;

		if (isLeaf()) {
			SsNode nextSibling;
			SsNode refNode = this;
			do {
				nextSibling = refNode.getNextSibling(false);
				if (nextSibling != null) {
					pivot = nextSibling;
					break;
				}
				refNode = refNode.getParent();
			} while (refNode != null);
		} else
			pivot = this;

		if (pivot != null) {
			// descend to the first leaf under the pivot
			for (result = pivot; result != null && result.hasChildren(); result = result.getChildrenDirect().get(0))
				;
		}
		return result;
	}

	/**
	 * Null for the first child and for a node without a parent.
	 */
	public SsNode getPreviousSibling() {
		SsNode result = null;
		if (!isFirst()) {
			result = parent.children.get(parent.indexOf(this) - 1);
		}
		return result;
	}

	/**
	 * Any argument, even false, selects simple mode, since only the varargs length is checked.
	 * Without arguments, a last child continues into the parent's next sibling and returns its
	 * first child only if that child is a leaf, otherwise null. Example: a2 as A's last child
	 * returns b1 when B's first child b1 is a leaf.
	 */
	public SsNode getNextSibling(Boolean... simpleMode) {
		SsNode result = null;
		if (parent == null) {
			Debug.showDebugInfo("Get next sibling on orphan node: " + getName(), true);
			return result;
		}
		if (isLast()) {
			if (simpleMode.length == 0) {
				// must continue new found next sibling's first child
				SsNode parentSibling = parent.getNextSibling(true);
				if (parentSibling != null && parentSibling.hasChildren()) {
					SsNode tNode = parentSibling.children.get(0);
					if (tNode.hasChildren() == false) {
						result = tNode;
					}
				}
			}
		} else {
			result = parent.children.get(parent.indexOf(this) + 1);
		}
		return result;
	}

	/**
	 * Set by adjustLevel as the parent's level plus one.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Sync data from other node<br>
	 * 
	 * @param anotherNode which node is syncing data from
	 * @param skipWarning if warning is showing for same data key will changed value
	 * @return messages for keys not found in the other node
	 */
	public String mergeDataWith(SsNode anotherNode, boolean skipWarning) {
		return mergeDataWith(anotherNode, null, skipWarning, false, true);
	}

	public String mergeDataWith(SsNode anotherNode, boolean skipWarning, boolean skipNullId) {
		return mergeDataWith(anotherNode, null, skipWarning, skipNullId, true);
	}

	/**
	 * For each of this node's keys in order, skipping those rejected by filter, looks for holders
	 * of the key in anotherNode's subtree, ignoring case. The first holder's value is copied here,
	 * and each key without a holder adds a line to the returned text. Template entries are updated
	 * in place together with their timestamp; other values go through setData, which defaults to
	 * silent.
	 */
	public String mergeDataWith(SsNode anotherNode, Delegates.Func1<String, Boolean> filter, boolean skipWarning,
			boolean skipNullId, boolean copyLineInfo) {
		String result = "";
		String anotherName = anotherNode.getName();
		for (Map.Entry<String, Object> entry : mapData.getSequentialEntrySet()) {
			String key = entry.getKey();
			if (filter != null && !filter.Invoke(key)) {
				continue;
			}
			// The search covers anotherNode itself and all its descendants.
			ArrayList<SsNode> dataNames = anotherNode.findDataKey(key, true);
			if (dataNames == null || dataNames.isEmpty()) {
				String err = Util.quote(key) + Message.SsNode_not_fnd + Util.quote(anotherName);
				if (result.isEmpty() == false) {
					result += "\n";
				}
				result += err;
			} else {
				if ((skipWarning == false) && dataNames.size() > 1) {
					Debug.showDebugInfo(Util.quote(key) + " has multiple instances, " + //
							"only the first one will be handled!");
				}
				Object object = dataNames.get(0).getData(key, true);
				// Non-template values are read through toString rather than getStringAuto.
				String value = (object instanceof CommonTemplateEntry) //
						? ((CommonTemplateEntry) object).getValue()
						: object.toString();
				Object data = entry.getValue();
				boolean doIt = true;
				// With skipNullId, a value that is null, "NULL_ID" or "DUMMY" leaves this node's
				// value untouched.
				if (skipNullId && ((value == null) || "NULL_ID".equals(value) || "DUMMY".equals(value))) {
					doIt = false;
				}
				if (doIt) {
					if (data instanceof CommonTemplateEntry) {
						((CommonTemplateEntry) data).setValue(value);
						if (object instanceof CommonTemplateEntry) {
							((CommonTemplateEntry) data).timestamp = ((CommonTemplateEntry) object).timestamp;
						}
					} else {
						setData(key, value);
					}
				}
			}
		}
		// Line info is force-copied, overwriting this node's positions even with -1.
		if (copyLineInfo) {
			copyLineInfoFrom(anotherNode, true);
		}
		return result;
	}
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="ToString">

	@Override
	public String toString() {
		// A disposed node has no name, so a fixed marker is returned instead.
		if (disposed) {
			return "SsNode(*DISPOSED*)";
		}
		return getName() + (enabled ? "" : "(*Disabled*)");
	}
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="IsEquals">

	public static boolean isSsNodeNameEndsWith(SsNode node, String key) {
		// Caches results per key in nodeNameAttribute under a mode prefix, such as
		// "[EndsWith]Item", so the modes cannot collide; setName clears the cache. The comparison
		// is case-sensitive.
		String cacheKey = "[EndsWith]" + key;
		if (node.nodeNameAttribute.containsKey(cacheKey)) {
			return (Boolean) node.nodeNameAttribute.get(cacheKey);
		}
		boolean result = node.getName().endsWith(key);
		node.nodeNameAttribute.set(cacheKey, result);
		return result;
	}

	public static boolean isSsNodeNameStartsWith(SsNode node, String key) {
		String cacheKey = "[StartsWith]" + key;
		if (node.nodeNameAttribute.containsKey(cacheKey)) {
			return (Boolean) node.nodeNameAttribute.get(cacheKey);
		}
		boolean result = node.getName().startsWith(key);
		node.nodeNameAttribute.set(cacheKey, result);
		return result;
	}

	public static boolean isSsNodeNameEquals(SsNode node, String key) {
		return isSsNodeNameEquals(node, key, true);
	}

	/**
	 * When ignoring case the cache key holds the uppercased key, so "item" and "ITEM" share one
	 * entry; case-sensitive checks use the key as given. Example: node "Item" with key "item"
	 * stores "[Equals]ITEM" as true.
	 */
	public static boolean isSsNodeNameEquals(SsNode node, String key, boolean ignoreCase) {
		String attrKey = key;
		if (ignoreCase) {
			attrKey = key.toUpperCase();
		}
		String cacheKey = "[Equals]" + attrKey;

		if (node == null) {
			return false;
		}

		// Disposed nodes never match; their cache has already been released.
		if (node.isDisposed()) {
			return false;
		}

		if (node.nodeNameAttribute.containsKey(cacheKey)) {
			return (Boolean) node.nodeNameAttribute.get(cacheKey);
		}
		String nodeName = node.getName();
		if (nodeName == null) {
			return false;
		}

		boolean result = false;
		if (ignoreCase) {
			result = nodeName.equalsIgnoreCase(key);
		} else {
			result = nodeName.equals(key);
		}
		node.nodeNameAttribute.set(cacheKey, result);
		return result;
	}

	/**
	 * Cached like the other name helpers; the comparison is case-sensitive.
	 */
	public static boolean isSsNodeNameContains(SsNode node, String key) {
		String cacheKey = "[Contains]" + key;
		if (node.nodeNameAttribute.containsKey(cacheKey)) {
			return (Boolean) node.nodeNameAttribute.get(cacheKey);
		}
		boolean result = node.getName().contains(key);
		node.nodeNameAttribute.set(cacheKey, result);
		return result;
	}
	// </editor-fold>

	/**
	 * Fire the data changed event for a template entry
	 * 
	 * @param commonTemplateEntry changed entry
	 * @param oldValue            value before the change
	 * @param newValue            value after the change
	 */
	public void notifyDataChanged(CommonTemplateEntry commonTemplateEntry, String oldValue, String newValue) {
		// Fires this node's dataChanged with the ownerKey that setData or getData recorded on the
		// entry, passing the old and new values as strings.
		if (dataChanged != null) {
			dataChanged.invoke(this, commonTemplateEntry.ownerKey, oldValue, newValue);
		}
	}

	/**
	 * Runs dispose when the collector finalizes the node; an earlier explicit dispose, or a
	 * non-disposable flag, makes it do nothing.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		// call the super class' finalize method
		super.finalize();
	}

	/**
	 * set time of ct entry to 0, recursively<br>
	 */
	public void resetTemplateTimeStamp() {
		// Zeroes the timestamp of every template entry in this node and all descendants, recursing
		// over an array snapshot of the children.
		for (String key : this.mapData.Keys()) {
			Object value = this.mapData.get(key);
			if (value == null || !(value instanceof CommonTemplateEntry)) {
				continue;
			}
			CommonTemplateEntry entry = (CommonTemplateEntry) value;
			entry.timestamp = 0;
		}
		if (this.hasChildren()) {
			for (SsNode child : this.getChildren()) {
				child.resetTemplateTimeStamp();
			}
		}
	}

}
