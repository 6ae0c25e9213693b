/*
 * Builds a preference dialog whose editors write each change straight into the plugin's preference
 * store and then either keep or undo it. Subclasses override createEditors to call the
 * addXxxEditor factories. Each editor registers itself in editors and wraps a typed value store
 * for one key. On every widget change it writes the new value and calls onEditorValueChanged. OK
 * runs each editor's isValid in creation order, stops at the first message, and otherwise saves
 * the store to disk. Cancel makes each editor restore the value its key held when the editor was
 * built.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Plugin;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PreferenceConfigureDialog extends DialogStatusLine {

	/**
	 * Preference store shared by every editor; assigned in the constructor before setDefaults
	 * runs, and read by each editor's constructor.
	 */
	protected IPreferenceStore store = null;

	/**
	 * Binds one key of a preference store to a typed value, chosen by the type token, and keeps
	 * the key's value at construction so it can be put back later.
	 */
	public static class AbstractPreferenceValueStore<T> {
		protected String key;
		protected T value;
		/**
		 * Snapshot of the stored value taken in the constructor, not the store's default; stays
		 * null when the key was absent, so restore then resets the key to the store default.
		 */
		protected T defaultValue;
		protected IPreferenceStore store;

		/**
		 * Chooses which store getter and setter are used; only String, Boolean, Integer, Long,
		 * Double and Float are handled.
		 */
		protected Class<T> type;

		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}

		public T getValue() {
			return value;
		}

		/**
		 * Writes through to the store at once. Null resets the key to the store default and leaves
		 * the cached value as it was; a type outside the six handled ones is cached but not
		 * written.
		 */
		@SuppressWarnings("unchecked")
		public void setValue(T value) {
			if (value == null) {
				store.setToDefault(key);
				return;
			}
			this.value = value;
			if (type == String.class)
				store.setValue(key, (String) value);
			else if (type == Boolean.class)
				store.setValue(key, (Boolean) value);
			else if (type == Integer.class)
				store.setValue(key, (Integer) value);
			else if (type == Long.class)
				store.setValue(key, (Long) value);
			else if (type == Double.class)
				store.setValue(key, (Double) value);
			else if (type == Float.class)
				store.setValue(key, (Float) value);
		}

		/**
		 * Puts back the constructor's snapshot; when the key was absent the snapshot is null, so
		 * the key returns to its store default.
		 */
		public void restore() {
			setValue(defaultValue);
		}

		@SuppressWarnings("unchecked")
		public AbstractPreferenceValueStore(IPreferenceStore store, String key, Class<T> type) {
			this.store = store;
			this.key = key;
			this.type = type;
			// An absent key leaves defaultValue null, which restore treats as reset-to-default.
			if (!store.contains(key))
				return;
			this.type = type;
			if (type == String.class)
				defaultValue = (T) store.getString(key);
			else if (type == Boolean.class)
				defaultValue = (T) (Boolean) store.getBoolean(key);
			else if (type == Integer.class)
				defaultValue = (T) Integer.valueOf(store.getString(key));
			else if (type == Long.class)
				defaultValue = (T) (Long) store.getLong(key);
			else if (type == Double.class)
				defaultValue = (T) (Double) store.getDouble(key);
			else if (type == Float.class)
				defaultValue = (T) (Float) store.getFloat(key);
		}
	};

	public static class StringPreferenceValueStore extends AbstractPreferenceValueStore<String> {

		public StringPreferenceValueStore(IPreferenceStore store, String key) {
			super(store, key, String.class);
		}
	};

	public static class BooleanPreferenceValueStore extends AbstractPreferenceValueStore<Boolean> {
		public BooleanPreferenceValueStore(IPreferenceStore store, String key) {
			super(store, key, Boolean.class);
		}
	};

	public static class IntegerPreferenceValueStore extends AbstractPreferenceValueStore<Integer> {
		public IntegerPreferenceValueStore(IPreferenceStore store, String key) {
			super(store, key, Integer.class);
		}
	};

	public static class LongPreferenceValueStore extends AbstractPreferenceValueStore<Long> {
		public LongPreferenceValueStore(IPreferenceStore store, String key) {
			super(store, key, Long.class);
		}
	};

	public static class DoublePreferenceValueStore extends AbstractPreferenceValueStore<Double> {
		public DoublePreferenceValueStore(IPreferenceStore store, String key) {
			super(store, key, Double.class);
		}
	};

	public static class FloatPreferenceValueStore extends AbstractPreferenceValueStore<Float> {
		public FloatPreferenceValueStore(IPreferenceStore store, String key) {
			super(store, key, Float.class);
		}
	};

	/**
	 * Base for one on-screen editor of one key: forwards value access to its value store, and adds
	 * itself to the owner's editors list on construction.
	 */
	public static abstract class AbstractPreferenceFieldEditor<T> {
		PreferenceConfigureDialog owner;
		Object defaultValue;

		AbstractPreferenceValueStore<T> valueStore;

		public void restore() {
			valueStore.restore();
		}

		public T getValue() {
			return valueStore.getValue();
		}

		public void setValue(T value) {
			valueStore.setValue(value);
		}

		public String getKey() {
			return valueStore.getKey();
		}

		/**
		 * Null means the current input is acceptable; any other string is the message okPressed
		 * shows.
		 */
		public String isValid() {
			return null;
		}

		boolean mDisposed = false;

		public boolean isDisposed() {
			return false;
		}

		public void dispose() {
			if (isDisposed())
				return;
			mDisposed = true;
		}

		public AbstractPreferenceFieldEditor(PreferenceConfigureDialog owner,
				AbstractPreferenceValueStore<T> valueStore) {
			this.owner = owner;
			this.valueStore = valueStore;
			// Registration here is what lets okPressed validate and cancelPressed restore this
			// editor.
			owner.editors.add(this);
		}
	}

	/**
	 * Label plus single-line text box for a String key, laid out as two cells of the owner's
	 * two-column grid.
	 */
	public static class TextBoxPreferenceFieldEditor extends AbstractPreferenceFieldEditor<String> {

		public String label;

		Label labelWidget;
		Text textWidget;

		/**
		 * Changes the label caption only while the label widget still exists.
		 */
		public void setText(String text) {
			if (labelWidget.isDisposed())
				return;
			labelWidget.setText(text);
		}

		protected IInputValidator validator = null;

		/**
		 * Runs the optional validator on the text box contents; an exception from the validator is
		 * traced and the input then counts as valid.
		 */
		public String isValid() {
			if (validator != null) {
				try {
					return validator.isValid(textWidget.getText());
				} catch (Exception ee) {
					Tracer.D(ee);
				}
			}
			return null;
		}

		public TextBoxPreferenceFieldEditor(Composite parent, final PreferenceConfigureDialog owner, String key,
				String label, boolean isPassword, int style) {
			this(parent, owner, key, label, isPassword, style, null);
		}

		public TextBoxPreferenceFieldEditor(Composite parent, final PreferenceConfigureDialog owner, String key,
				String label, boolean isPassword, int style, IInputValidator validator) {
			super(owner, new StringPreferenceValueStore(owner.store, key));
			this.label = label;
			this.validator = validator;
			labelWidget = new Label(parent, SWT.WRAP);
			labelWidget.setText(label);
			// Password masking is added to the caller's style bits, so SWT.BORDER becomes
			// SWT.BORDER | SWT.PASSWORD.
			if (isPassword)
				style = style | SWT.PASSWORD;
			textWidget = new Text(parent, style);
			// Every edit is written to the store at once, then the owner is told. Because this
			// listener is attached before the initial setText below, that setText also fires it,
			// writing the loaded value back and notifying the owner during construction.
			textWidget.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setValue(textWidget.getText());
					owner.onEditorValueChanged(TextBoxPreferenceFieldEditor.this);
				}
			});
			labelWidget.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			textWidget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// Shows the stored value when the key exists, otherwise the store's default for it.
			if (owner.store.contains(key))
				textWidget.setText(owner.store.getString(key));
			else
				textWidget.setText(owner.store.getDefaultString(key));
		}
	};

	/**
	 * Check box for a Boolean key; it spans both grid columns since it carries its own label.
	 */
	public static class BooleanPreferenceFieldEditor extends AbstractPreferenceFieldEditor<Boolean> {

		public String label;

		Button btnCheckBox;

		public BooleanPreferenceFieldEditor(Composite parent, final PreferenceConfigureDialog owner, String key,
				String label) {
			super(owner, new BooleanPreferenceValueStore(owner.store, key));
			this.label = label;
			btnCheckBox = new Button(parent, SWT.CHECK);
			btnCheckBox.setText(label);
			btnCheckBox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
			btnCheckBox.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					setValue(btnCheckBox.getSelection());
					owner.onEditorValueChanged(BooleanPreferenceFieldEditor.this);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			// SWT fires no selection event for setSelection, so loading the initial state writes
			// nothing to the store.
			if (owner.store.contains(key))
				btnCheckBox.setSelection(owner.store.getBoolean(key));
			else
				btnCheckBox.setSelection(owner.store.getDefaultBoolean(key));
		}
	};

	/**
	 * Label plus editable drop-down for a String key; the items are suggestions and typed text is
	 * accepted too.
	 */
	public static class ComboPreferenceFieldEditor extends AbstractPreferenceFieldEditor<String> {

		public String label;

		Label labelWidget;
		Combo combo;

		public ComboPreferenceFieldEditor(Composite parent, final PreferenceConfigureDialog owner, String key,
				String label, String[] items) {
			super(owner, new StringPreferenceValueStore(owner.store, key));
			this.label = label;
			labelWidget = new Label(parent, SWT.WRAP);
			labelWidget.setText(label);

			combo = new Combo(parent, SWT.DROP_DOWN);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Picking an item writes its text and notifies the owner.
			combo.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					setValue(combo.getText());
					owner.onEditorValueChanged(ComboPreferenceFieldEditor.this);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			combo.setItems(items);

			// The initial text is set before the modify listener below is added, so loading
			// neither writes back to the store nor notifies the owner.
			if (owner.store.contains(key))
				combo.setText(owner.store.getString(key));
			else
				combo.setText(owner.store.getDefaultString(key));

			// From here on, typed edits reach the store through this listener.
			combo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setValue(combo.getText());
					owner.onEditorValueChanged(ComboPreferenceFieldEditor.this);
				}
			});
		}
	};

	/**
	 * Filled by each editor's constructor in creation order, which is the order okPressed
	 * validates them.
	 */
	protected ArrayList<AbstractPreferenceFieldEditor> editors = new ArrayList<AbstractPreferenceFieldEditor>();

	/**
	 * Called after an editor has written a new value to the store; the base does nothing.
	 */
	protected void onEditorValueChanged(AbstractPreferenceFieldEditor editor) {
		// to be overridden in concrete class
	}

	/**
	 * setDefaults runs here, before any subclass field initializers, so overrides must not rely on
	 * the subclass's own fields.
	 */
	public PreferenceConfigureDialog(String title) {
		super(title);
		store = Plugin.getPluginStore();
		setDefaults();
	}

	public BooleanPreferenceFieldEditor addBooleanEditor(Composite parent, String key, String label) {
		return new BooleanPreferenceFieldEditor(parent, this, key, label);
	}

	public TextBoxPreferenceFieldEditor addTextEditor(Composite parent, String key, String label, boolean ispassword,
			int style) {
		return addTextEditor(parent, key, label, ispassword, style, null);
	}

	public TextBoxPreferenceFieldEditor addTextEditor(Composite parent, String key, String label, boolean ispassword,
			int style, IInputValidator validator) {
		return new TextBoxPreferenceFieldEditor(parent, this, key, label, ispassword, style, validator);
	}

	/**
	 * Plain style 0 and no validator.
	 */
	public TextBoxPreferenceFieldEditor addTextEditor(Composite parent, String key, String label, boolean ispassword) {
		return new TextBoxPreferenceFieldEditor(parent, this, key, label, ispassword, 0);
	}

	public TextBoxPreferenceFieldEditor addTextEditor(Composite parent, String key, String label) {
		return addTextEditor(parent, key, label, false);
	}

	/**
	 * Not a password field; the style is passed through.
	 */
	public TextBoxPreferenceFieldEditor addTextEditor(Composite parent, String key, String label, int style) {
		return addTextEditor(parent, key, label, false, style);
	}

	public ComboPreferenceFieldEditor addComboEditor(Composite parent, String key, String label, String[] items) {
		return new ComboPreferenceFieldEditor(parent, this, key, label, items);
	}

	/**
	 * Hook for subclasses, run once from the constructor after store is assigned.
	 */
	protected void setDefaults() {
		//TODO: implement in concrete class
	}

	/**
	 * Validates editors in creation order and keeps the dialog open at the first message, shown as
	 * a tooltip. An exception thrown while validating is traced, and that editor is passed over.
	 * Values are already in the store, so only saving remains.
	 */
	@Override
	protected void okPressed() {
		for (AbstractPreferenceFieldEditor editor : editors) {
			try {
				String err = editor.isValid();
				if (err != null) {
					Ui.showTooltip(err);
					return;
				}
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}

		// This will flush the store into the file
		if (Plugin.getPluginStore().needsSaving()) {
			// Saving needs the plugin store to be persistent; a failed save is printed and the
			// dialog still closes.
			try {
				((IPersistentPreferenceStore) Plugin.getPluginStore()).save();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.okPressed();
	}

	/**
	 * Undoes in-dialog edits: each editor puts its key back to the value read when the editor was
	 * built, before the dialog closes.
	 */
	@Override
	protected void cancelPressed() {
		for (AbstractPreferenceFieldEditor editor : editors) {
			editor.restore();
		}
		super.cancelPressed();
	}

	/**
	 * Builds a two-column grid and lets createEditors fill it, then the superclass adds its own
	 * area under the same parent, and that area's control is what gets returned.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		comp.setLayout(new GridLayout(2, false));

		createEditors(comp);

		return super.createDialogArea(parent);
	}

	/**
	 * Subclasses add their editors to the two-column parent here. Each label-plus-field editor
	 * takes two cells, and a check box takes one whole row.
	 */
	protected void createEditors(Composite parent) {
		//TODO: implement by invoking addXXXEditor() in UI thread context of the dialog's creation.
	}
}
