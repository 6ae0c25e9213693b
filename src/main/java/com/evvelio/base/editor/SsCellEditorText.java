package com.evvelio.base.editor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Class for CellEditor text.
 */
public class SsCellEditorText extends TextCellEditor {

    /**
     * Constructor.
     *
     * @param composite
     *            Composite
     */
    public SsCellEditorText(Composite composite) {
        super(composite);
    }

    @Override
    protected boolean dependsOnExternalFocusListener() {
        // Always true for this class and its subclasses, so focus-loss handling is left to the
        // external listener.
        return SsCellEditorText.class.isInstance(this);
    }

    /**
     * Invoke doSetvalue.
     *
     * @param value
     *            Object
     */
    public void invokeDoSetValue(Object value) {
        // Exposes the protected doSetValue and doGetValue to callers outside the editor hierarchy.
        doSetValue(value);
    }

    /**
     * Invoke doGetValue.
     *
     * @return Object
     */
    public Object invokeDoGetValue() {
        return doGetValue();
    }
}
