package com.evvelio.base.editor;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Message;
import com.evvelio.base.Util;
import com.evvelio.base.events.GlobalEvents;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * This is the super class of the SSCell items that which have different data style.
 * And the subclass which extend this class need override and implement the clone() method.
 * To facilitate you understand this class easily, the subclass SSCellBasic is provided as reference.
 */
public abstract class SsCell implements ICellEditorValidator {
	/**
	 * Subclasses must implement clone(SsEntry) and should pass the new cell through commonClone.
	 */
	protected SsEntry parent; //Current Entry
	protected SsColumn column; //Current Column
	protected String value; //The value of this cell
	private String orgValue; // The original value of this cell.
	protected String type; //The type of current SSCell, default type is "Caption".
	private CellEditor cellEditor; //The custom cell editor which be used to modify the data.
	private boolean enabled; //Disable will set this cell uneditable.
	private Object object; //Specific data of this cell, self defined.
	private String tooltip; //Tips of current cell.
	private Color background; //Custom background color.
	private Color foreground; //Custom foreground color.
	private Control control; //Custom control to represent current cell.
	protected boolean misOptional; //This attribute marks if this cell is optional.
	public static final int SIZE_DEFAULT = -1;

	/**
	 * Setter and getter of the optional flag.
	 *
	 * @param bOptional
	 * @return this cell
	 */
	@SuppressWarnings("unchecked")
	public <T extends SsCell> T setOptional(boolean bOptional) {
		// Returns this, cast to the caller's type for chaining. A wrong target type fails with
		// ClassCastException at the call site.
		misOptional = bOptional;
		return (T) this;
	}

	public boolean isOptional() {
		return misOptional;
	}

	/**
	 * Constructor.
	 * Set the parent Entry, type, value and the column of this cell.
	 *
	 * @param parent
	 * @param type
	 * @param value
	 * @param column
	 */
	public SsCell(SsEntry parent, String type, String value, SsColumn column) {
		this.parent = parent;
		//Sets the type of this cell. "Caption" will be set instead when there is no type defined.
		this.type = type == null || type.isEmpty() ? "Caption" : type;
		// The original value is set only here and in setOriginalValue; setValue never changes it.
		this.orgValue = value;
		this.value = value;
		this.column = column;
		enabled = true; //Default is editable
		control = null;
	}

	/**
	 * Setter and getter of this cell.
	 *
	 * @param control
	 */
	public void setControl(Control control) {
		this.control = control;
	}

	public Control getControl() {
		return control;
	}

	/**
	 * Process the enabled action for this cell.
	 * Enabled will change the Control to editable or uneditable according to the given param "enabled".
	 *
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (getControl() != null) {
			getControl().setEnabled(enabled);
		}
	}

	/**
	 * Getter of the enable status for this cell.
	 * If the control is not null and can be found, return the enabled status of this cell.
	 *
	 * @return enabled status
	 */
	public boolean getEnabled() {
		// The live control's state wins over the stored flag. After the control is disposed, the
		// flag is used instead.
		if (getControl() != null && !getControl().isDisposed()) {
			return getControl().getEnabled();
		}
		return enabled;
	}

	/**
	 * Setter and getter of the type property.
	 *
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Setter and getter of the CELLEDITOR.
	 *
	 * @param cellEditor
	 */
	public void setCellEditor(CellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}

	public CellEditor getCellEditor() {
		return cellEditor;
	}

	/**
	 * Setter and getter of the COLUMN.
	 *
	 * @param column
	 */
	public void setColumn(SsColumn column) {
		this.column = column;
	}

	public SsColumn getColumn() {
		return column;
	}

	/**
	 * Use to add custom handler for the cell value.
	 * e.g. to remove HEX prefix string if it is "0x".
	 * Default return given value without no handler on it.
	 *
	 * @param newValue
	 * @return return value after process
	 */
	public String valuePreprocess(String newValue) {
		return newValue;
	}

	/**
	 * Setter and getter of the cell value:
	 * Call setter will update value of this cell and pass the old value along the process path to trigger model changed event.
	 * Call getter will simply return the value stored in this class.
	 *
	 * @param newValue
	 */
	public final void setValue(String newValue) {
		String oldValue = value;
		// The old value is captured before preprocessing, and both undo and the event get the
		// preprocessed new value.
		newValue = valuePreprocess(newValue);
		value = newValue;
		// A cell without a parent entry only stores the value: no refresh, undo record or event.
		if (parent == null)
			return;
		PropertyViewer parentViewer = parent.getParentViewer();
		if (parentViewer != null) {
			parentViewer.getTreeViewer().update(parent, null);
			SsCellUndo undo = parentViewer.getUndo();
			if (undo != null) {
				undo.markCellChange(this, oldValue, newValue);
			}
			// column must be non-null here, as in toString and the column getters.
			GlobalEvents.OnPropertyViewerValueModified.invoke(parentViewer, parent, column.getTitle(), newValue, oldValue);
		}
	}

	public String getValue() {
		return value;
	}

	/**
	 * Get the cell value at the first time.
	 *
	 * @return orgValue
	 */
	public String getOriginalValue() {
		return orgValue;
	}

	/**
	 * Set the original value for this cell
	 *
	 * @param orgValue
	 */
	public void setOriginalValue(String orgValue) {
		this.orgValue = orgValue;
	}

	/**
	 * Setter and getter of the DATA for this cell.
	 *
	 * @param object
	 */
	public void setData(Object object) {
		this.object = object;
	}

	/**
	 * The OBJECT(data) is a free allocate field.
	 *
	 * @return object
	 */
	public Object getData() {
		return object;
	}

	/**
	 * Setter and getter of the TIP for this cell.
	 *
	 * @param tip
	 */
	public void setToolTip(String tip) {
		tooltip = tip;
	}

	public String getToolTip() {
		return tooltip;
	}

	/**
	 * Setter and getter of the BACKGROUND color for this cell.
	 *
	 * @param color
	 */
	public void setBackground(Color color) {
		background = color;
	}

	public Color getBackground() {
		return background;
	}

	/**
	 * Setter and getter of the FOREGROUND color for this cell.
	 *
	 * @param color
	 */
	public void setForeground(Color color) {
		foreground = color;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setSupportEmpty(boolean state) {
		empty = state;
	}

	public boolean getSupportEmpty() {
		return empty;
	}

	/**
	 * Setter and getter of the MAX length property for this cell.
	 *
	 * @param max
	 */
	public void setMaxLen(int max) {
		maxLen = max;
	}

	public int getMaxLen() {
		return maxLen;
	}

	/**
	 * Setter and getter of the MIN length property for this cell.
	 *
	 * @param min
	 */
	public void setMinLen(int min) {
		minLen = min;
	}

	public int getMinLen() {
		return minLen;
	}

	/**
	 * Do some basic cloner here to copy all data to generate a new cell.
	 *
	 * @param cell
	 */
	protected final SsCell commonClone(SsCell cell) {
		cell.setOptional(isOptional());
		cell.setData(getData());
		cell.setCellEditor(getCellEditor());
		// getEnabled reads the live control, so the copy takes the current state. The copy has no
		// control, so only its flag is set.
		cell.setEnabled(getEnabled());
		cell.setToolTip(getToolTip());
		cell.setBackground(getBackground());
		cell.setForeground(getForeground());
		//Set TYPE and VALUE by constructor.
		cell.setMaxLen(getMaxLen());
		cell.setMinLen(getMinLen());
		cell.setSupportEmpty(getSupportEmpty());
		return cell;
	}

	/**
	 * Generate a new same cell of current cell.
	 *
	 * @return an new Cell
	 */
	public abstract Object clone(SsEntry entry);

	/**
	 * This is a cell property use to limit the input string length, its' default value is -1 that mean unlimited.
	 */
	private int maxLen = SIZE_DEFAULT;
	private int minLen = SIZE_DEFAULT;

	/**
	 * Print current cell to formatted string.
	 */
	@Override
	public String toString() {
		return String.format("%s='%s' (%s)", column.getTitle(), value, type);
	}

	/**
	 * Get the index of the column which current cell in it.
	 *
	 * @return column index
	 */
	public int getColumnIndex() {
		return column.getIndex();
	}

	/**
	 * Get the title of the column which current cell in it.
	 *
	 * @return column title
	 */
	public String getColumnTitle() {
		return column.getTitle();
	}

	/**
	 * This method defines the text to be displayed.
	 *
	 * @return label
	 */
	public String getLabelText() {
		return value;
	}

	/**
	 * Get/Set the property value.
	 *
	 * @return object
	 */
	public Object setPropertyValue(Object value) {
		// Returns the argument unchanged and stores nothing.
		return value;
	}

	public Object getPropertyValue() {
		return value;
	}

	/**
	 * This method return the string value of given object.
	 *
	 * @param value
	 * @return string value
	 */
	protected String valueFromObject(Object value) {
		// Any non-String, including null, becomes an empty string.
		return value instanceof String ? (String) value : "";
	}

	/**
	 * Validate the given value by the input check and then the length check.
	 */
	@Override
	public String isValid(Object value) {
		String errMesg = null;
		// The input check runs first, so an empty value reports emptiness rather than a length
		// error.
		errMesg = isInputValid(value);
		if (errMesg != null)
			return errMesg;
		errMesg = isLenValid(value);
		if (errMesg != null)
			return errMesg;
		return errMesg;
	}

	/**
	 * Length check of input string.
	 *
	 * @param value
	 * @return error string, null if pass
	 */
	protected String isLenValid(Object value) {
		if (value instanceof String) {
			int maxLen = getMaxLen();
			int minLen = getMinLen();
			int currLen = ((String) value).length();
			// Bounds are inclusive: maxLen 8 accepts 8 characters and refuses 9. Non-String values
			// pass.
			if (maxLen != SIZE_DEFAULT && currLen > maxLen) {
				return Message.SsCell_len_overflow + Util.quote(Message.SsCell_max + "" + maxLen, "()");
			} else if (minLen != SIZE_DEFAULT && currLen < minLen) {
				return Message.SsCell_not_len + Util.quote(Message.SsCell_min + "" + minLen, "()");
			}
		}
		return null;
	}

	/**
	 * Special character check of input string, it can be override.
	 *
	 * @param value
	 * @return error string, null if pass
	 */
	protected String isInputValid(Object value) {
		if (value instanceof String) {
			String strValue = (String) value;
			// Empty text is accepted unless setSupportEmpty(false) was called.
			if (!getSupportEmpty() && strValue.isEmpty()) {
				return Message.SsCell_un_empty;
			}
			if (parent != null) {
				CommonTemplateEntry template = parent.getTemplate();
				if (template != null && template.getKeyword() != null) {
					// A colon is refused only when the parent entry has a template with a keyword.
					if (strValue.contains(":")) {
						return Message.SsCell_not_contain;
					}
				}
			}
		}
		return null;
	}

	private boolean empty = true;
}
