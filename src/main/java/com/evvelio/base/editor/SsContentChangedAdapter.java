/*
 * Subclasses override only the hooks they need: addCategory and addEntry return null, null from
 * beforeDelete lets the delete go on, null from deleteConfirmMessage keeps the default text, null
 * from delete runs the default delete, and edit reports are dropped.
 */
package com.evvelio.base.editor;

import java.util.ArrayList;

/**
 * {@link SsInterface.SsIContentChangedListener} with no-op defaults: nothing added, default delete.
 */
public class SsContentChangedAdapter implements SsInterface.SsIContentChangedListener {

	@Override
	public SsEntry addCategory(SsEntry current) {
		return null;
	}

	@Override
	public SsEntry addEntry(SsColumn[] columns, SsEntry parent) {
		return null;
	}

	@Override
	public Boolean beforeDelete(Object[] selection, ArrayList<SsEntry> lstEntry) {
		return null;
	}

	@Override
	public String deleteConfirmMessage(SsEntry entry, ArrayList<SsEntry> lstEntry) {
		return null;
	}

	@Override
	public Boolean delete(SsEntry entry, ArrayList<SsEntry> lstEntry) {
		return null;
	}

	@Override
	public void hasEdited(String key, String action) {
	}

	@Override
	public void setEditedProperty(String name, Object value) {
	}
}
