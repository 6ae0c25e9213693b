/*
 * Declares a model whose change records hang off an SsNode tree, with dirty, expiry and reset
 * operations, a tri-state enum, and the data tag keys used on nodes.
 */
package com.evvelio.base.shortcut;

import com.evvelio.base.SsNode;
import com.evvelio.base.sharp.Delegates;

public interface IDataChangeModel {

	public String getModelName();
	public String getStorePath();

	public boolean isDirty();
	public SsNode getDataChangeRoot();

	public void deprecate(SsNode node);

	public void resetChangeRecord();

	public boolean isExpired();

	/**
	 * A node counts as deprecated only when its TAG_TRISTATE data is TriState.Disabled; a node
	 * without that tag gives false.
	 */
	default boolean isNodeDeprecated(SsNode node) {
		if (node.doesDataContainsKey(TAG_TRISTATE)) {
			if (TriState.Disabled == (TriState) node.getData(TAG_TRISTATE)) {
				return true;
			}
		}
		return false;
	}

	static interface DataChangeCallback extends Delegates.Func1<SsNode, String> {
	};

	public enum TriState {
		Enabled, Indeterminate, Disabled, Error,
	}

	String TAG_TRISTATE = "TAG_TRISTATE";
	String TAG_DATA_CHANGES = "TAG_DATA_CHANGES";
	String TAG_DATA_CHANGES_CALLBACK = "TAG_DATA_CHANGES_CALLBACK";
	String TAG_SUB_MODULE_NAME = "TAG_SUB_MODULE_NAME";
}
