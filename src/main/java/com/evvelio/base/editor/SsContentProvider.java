package com.evvelio.base.editor;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of a {@link PropertyViewer}: the input is the list of top rows, children are the rows' children.
 */
public class SsContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
	}

	@Override
	public Object[] getChildren(Object element) {
		return ((SsEntry) element).getChildren();
	}

	@Override
	public Object getParent(Object element) {
		return ((SsEntry) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((SsEntry) element).hasChildren();
	}
}
