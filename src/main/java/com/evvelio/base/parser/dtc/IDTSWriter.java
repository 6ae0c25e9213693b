/*
 * Contract for editing a parsed device tree and writing the changes back to source. Edits such as
 * setProperty, addProperty, removeProperty, renameNode, createNode and setIncludeStatement are
 * recorded as pending update requests. saveContext and loadContext snapshot and restore that
 * pending state as a DTSWriterContext. Handlers registered with addBeforePropertyChangeHandler are
 * named after the BeforePropertyChangeTypes strings. The static helpers decide whether a source
 * position belongs to a given file by following its ISrcPos chain to the last link and mapping
 * that link's line through the file's StatementSerializer.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.Util;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.preprocessor.IncludeStatement;
import com.evvelio.base.preprocessor.SrcPosInfo;
import com.evvelio.base.preprocessor.StatementSerializer;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.GenericDataSet;
import com.evvelio.base.sharp.KeyValuePair;
import com.evvelio.base.sharp.SequentialDictionary;
import com.evvelio.base.shortcut.IDataChangeModel;

import java.util.ArrayList;

public interface IDTSWriter extends IDataChangeModel {

	/**
	 * Snapshot of pending writer edits, kept as six dictionaries and one overwrite string. It can
	 * be copied, cloned, emptied through dispose and tested for emptiness.
	 */
	public static class DTSWriterContext {
		public DTSWriterContext() { }
		/**
		 * insertedNode is a SequentialDictionary, while the other maps are plain BaseDictionary
		 * instances.
		 */
		public BaseDictionary<String, KeyValuePair<String, IDeviceTree>> insertedNode = new SequentialDictionary<>();
		public BaseDictionary<String, String> renameContent = new BaseDictionary<>();
		public BaseDictionary<String, String> propertyUpdatedContent = new BaseDictionary<>();
		public BaseDictionary<String, String> includeUpdatedContent = new BaseDictionary<>();
		public BaseDictionary<String, String> removedProperty = new BaseDictionary<>();
		public BaseDictionary<String, String> insertProperty = new BaseDictionary<>();
		public String overwriteContent = "";

		/**
		 * Each target dictionary is cleared first and then filled with mergeReplace, so the target
		 * ends up holding exactly this context's entries. Neither context may have been disposed,
		 * because the dictionaries are dereferenced without null checks.
		 */
		public void copyTo(DTSWriterContext ret) {
			ret.insertedNode.clear();
			ret.insertedNode.mergeReplace(this.insertedNode);
			ret.renameContent.clear();
			ret.renameContent.mergeReplace(renameContent);
			ret.propertyUpdatedContent.clear();
			ret.propertyUpdatedContent.mergeReplace(propertyUpdatedContent);
			ret.includeUpdatedContent.clear();
			ret.includeUpdatedContent.mergeReplace(includeUpdatedContent);
			ret.removedProperty.clear();
			ret.removedProperty.mergeReplace(removedProperty);
			ret.insertProperty.clear();
			ret.insertProperty.mergeReplace(insertProperty);
			ret.overwriteContent = overwriteContent;
		}
		@Override
		public DTSWriterContext clone() {
			DTSWriterContext ret = new DTSWriterContext();
			copyTo(ret);
			return ret;
		}
		
		/**
		 * Disposes and nulls each of the six dictionaries and leaves overwriteContent untouched.
		 * The null checks make a second call do nothing.
		 */
		public void dispose() {
			if (propertyUpdatedContent != null) {
				propertyUpdatedContent.dispose();
				propertyUpdatedContent = null;
			}
			if (includeUpdatedContent != null) {
				includeUpdatedContent.dispose();
				includeUpdatedContent = null;
			}
			if (removedProperty != null) {
				removedProperty.dispose();
				removedProperty = null;
			}
			if (insertProperty != null) {
				insertProperty.dispose();
				insertProperty = null;
			}
			if (renameContent != null) {
				renameContent.dispose();
				renameContent = null;
			}
			if (insertedNode != null) {
				insertedNode.dispose();
				insertedNode = null;
			}
		}
		/**
		 * Returns false as soon as any dictionary holds an entry. A null dictionary counts as
		 * empty, so a disposed context reports true. overwriteContent is not considered.
		 */
		public boolean isEmpty() {
			if (includeUpdatedContent != null && !includeUpdatedContent.isEmpty()) {
				return false;
			}
			if (propertyUpdatedContent != null && !propertyUpdatedContent.isEmpty()) {
				return false;
			}
			if (removedProperty != null && !removedProperty.isEmpty()) {
				return false;
			}
			if (insertProperty != null && !insertProperty.isEmpty()) {
				return false;
			}
			if (renameContent != null && !renameContent.isEmpty()) {
				return false;
			}
			if (insertedNode != null && !insertedNode.isEmpty()) {
				return false;
			}
			return true;
		}
	}


	/**
	 * String names for the three kinds of property change that before-change notifications are
	 * grouped under.
	 */
	public static class BeforePropertyChangeTypes {
		public static final String   addProperty        = "addProperty";
		public static final String   setProperty        = "setProperty";
		public static final String   removeProperty     = "removeProperty";
	}

	EventDelegate onDataChangeDeprecated();
	DTSWriterContext saveContext();
    void loadContext(DTSWriterContext context);
	void addBeforePropertyChangeHandler(INotification<INotificationEventArgs.INotificationEventArg1<GenericDataSet>> before_property_change);
	void removeBeforePropertyChangeHandler(INotification<INotificationEventArgs.INotificationEventArg1<GenericDataSet>> before_property_change);
	void setProperty(IDeviceTree tree, String name, String value);
	void setIncludeStatement(IDeviceTree node, IncludeStatement supposed_include, String proposed_updated_include);
	void removeProperty(IDeviceTree node, String name);
	default void renameNode(IDeviceTree node, String new_name) { renameNode(node, new_name, null); }
	void renameNode(IDeviceTree node, String new_name, String label);
	void resetUpdateRequests();
	void setStatus(IDeviceTree node, boolean pass);
	void setUseTempFolder(boolean bool);
	void setUnsavedFileContent(String str);
	void setDTSPath(String str);
	IDTSProperty addProperty(IDeviceTree tree, String name, String value);
	void deleteProperty(IDeviceTree tree, String name);
	boolean hasProperty(IDeviceTree tree, String name);
	boolean hasProperty(IDeviceTree node, String propName, String[] valueNames);
	boolean isInCurrentDts(ISrcPos srcPos);
	String getCurrentFileName();
	String getGpioLineNameStringToWrite(ArrayList<String> gpioLineNames, Delegates.Func1<Integer,String> getNameCallBack);
	void setGpioLineName(IDeviceTree dtsNode, ArrayList<String> gpioLineNames, Delegates.Func1<Integer,String> getNameCallBack);
	IDTS getDTS();
	void save();
	void dispose();
    
	BaseDictionary<String, String> getFlushUpdateContent();
	
	default IDeviceTree createNode(IDeviceTree parent, String name) { return createNode(parent, name, null); }
	IDeviceTree createNode(IDeviceTree parent, String name, String label);
	void removeNode(IDeviceTree node);
	
	/**
	 * Returns true when the position has no usable file: null, hasFile false, or an empty name.
	 * Otherwise it checks the last position in the chain. If that position's file has a serializer
	 * in _dtsFileInfo, its first line is mapped, and the method returns false only when the mapped
	 * file name differs from fileName. For example, if the last link is in a.dts, its line maps to
	 * b.dtsi, and fileName is a.dts, the result is false. An unknown file or an unmapped line
	 * gives true.
	 */
	public static boolean isInCurrentFile(ISrcPos srcpos, BaseDictionary<String, StatementSerializer> _dtsFileInfo, String fileName) {
		if (srcpos == null) {
			return true;
		}
		if (!srcpos.hasFile()) {
			return true;
		}
		if (Util.CString.IsNullOrEmpty(srcpos.getFileName())) {
			return true;
		}
		ISrcPos pos = getLastSrcPos(srcpos);
		if (_dtsFileInfo != null && pos != null && pos.hasFile() && _dtsFileInfo.ContainsKey(pos.getFileName()) ) {
        	StatementSerializer res = _dtsFileInfo.get(pos.getFileName());
			SrcPosInfo info = res.lookupFilePosition(pos.getFirstLine());
			if (info == null || info.getFileName() == null) {
				return true;
			}
			if (!info.getFileName().equals(fileName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Follows getNext until it reaches a position whose next link is null or itself. A null input
	 * returns null.
	 */
	public static ISrcPos getLastSrcPos(ISrcPos srcpos) {
		ISrcPos pos = srcpos;
		BaseDictionary<ISrcPos, String> visited = new BaseDictionary<>();
		// The visited dictionary stops the walk on a cycle. For A→B→A, the walk visits A and then
		// B, meets A again and returns A.
		while (pos != null && pos.getNext() != null && pos.getNext() != pos) {
			if (visited.containsKey(pos)) {
				break;
			}
			visited.put(pos, "");
			pos = pos.getNext();
		}
		return pos;
	}

    void notifyBeforeSetProperty(IDeviceTree node, String name, String value);
	void notifyBeforeRemoveProperty(IDeviceTree node, String name);
	void notifyBeforeAddProperty(IDeviceTree dstNode, String lineName);
    boolean isUpdateRequestsEmpty();
}
