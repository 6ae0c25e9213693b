package com.evvelio.base.editor;

import com.evvelio.base.Resource;
import com.evvelio.base.Util;

import org.eclipse.swt.graphics.Image;

/**
 * The {@link SsCell} implementation for Check-{@link Button} displaying.</br>
 * To handle Check-Button more easily, we add a group of Label which used to describe the corresponding Check-Button's state.
 */
public class SsCellCheck extends SsCell {
	private String strEnable; // The Label display when the Check-Button is checked.
	private String strDisable; // The Label display when the Check-Button is unchecked.
	private String strLabel;

	/**
	 * Create check cell and add to entry.
	 *
	 * @param entry
	 * @param value
	 * @param column
	 * @param desc
	 * @return cell
	 */
	public static SsCellCheck addCheckBoxCell(SsEntry entry, String value, SsColumn column, String... desc) {
		SsCellCheck cell = new SsCellCheck(entry, value, column, desc);
		entry.addCell(cell);
		return cell;
	}

	/**
	 * Constructor.
	 *
	 * @param parent
	 * @param value
	 * @param column
	 * @param desc
	 */
	public SsCellCheck(SsEntry parent, String value, SsColumn column, String... desc) {
		super(parent, "Check", value, column);
		// desc must hold exactly two entries, unchecked text first and checked text second. Any
		// other count leaves both empty; null entries become "".
		if (desc.length == 2) {
			strDisable = stringFromDesc(desc[0]);
			strEnable = stringFromDesc(desc[1]);
		} else {
			strDisable = "";
			strEnable = "";
		}
	}

	/**
	 * Generate the null object to empty string.
	 *
	 * @param desc the check text, maybe as null.
	 * @return "" if desc is null, or desc
	 */
	private String stringFromDesc(String desc) {
		return desc == null ? "" : desc;
	}

	/**
	 * Get the image from the value, which conforms it to the relevant image resource.
	 *
	 * @return Image
	 */
	public Image getImageFromValue() {
		String value = getValue();
		Image result;
		if (Boolean.valueOf(value)) {
			result = Resource.imageCheck16;
		} else {
			result = Resource.imageUncheck16;
		}
		return result;
	}

	/**
	 * Setter and getter for {@link #strLabel}.
	 *
	 * @param strLabel
	 */
	public void setLabel(String strLabel) {
		this.strLabel = strLabel;
	}

	public String getLabel() {
		return strLabel;
	}

	@Override
	public String getValue() {
		String value = super.getValue();
		//Changing different number value into boolean format.
		//True format: Caption[ = true] ; False format: Caption[ = false] or Caption[ = 0]
		if (Boolean.parseBoolean(value)) { //Value is "true" in any case.
			value = value.toLowerCase();
		} else if (Util.isNumeric(value)) { //Value is a number, non-zero means true.
			value = String.valueOf(Util.val(value) != 0);
		} else { //Other conditions like "enabled" or "disabled". strValue = true if strings are equal
			value = Boolean.toString(strEnable.equals(value));
		}
		return value;
	}

	/**
	 * Use enable string when cell value is true while disable string when cell value is false.
	 */
	@Override
	public String getLabelText() {
		// An explicit label overrides the enable and disable texts.
		if (getLabel() != null) {
			return getLabel();
		}
		return Boolean.valueOf(getValue()) ? strEnable : strDisable;
	}

	@Override
	public SsCellCheck clone(SsEntry parent) {
		// The copy receives the normalised "true"/"false", not the raw stored text. The texts are
		// copied after construction because no desc is passed.
		SsCellCheck cell = new SsCellCheck(parent, getValue(), getColumn());
		cell.strEnable = new String(strEnable);
		cell.strDisable = new String(strDisable);
		cell.setLabel(strLabel == null ? null : new String(strLabel));
		return (SsCellCheck) commonClone(cell);
	}

	/**
	 * Override super toString() method
	 */
	@Override
	public String toString() {
		String result = super.toString();
		return String.format("%s, Label = %s, Enable = %s, Disable = %s", result, getLabel(), strEnable, strDisable);
	}

	@Override
	public Object getPropertyValue() { 
		return Boolean.valueOf(getValue()); 
	} 

	/** 
	* Convert boolean value into corresponding enable or disable string.  
	* 
	* @param value 
	* @return enable or disable string, null if value is neither Boolean nor String
	*/ 
	@Override
	public String valueFromObject(Object value) { 
		if (value instanceof Boolean) { 
			return Boolean.valueOf((Boolean) value) ? strEnable : strDisable; 
		} else if (value instanceof String){ 
			// Either a case-insensitive "true" or the enable text itself maps to the enable text,
			// so values keep round-tripping through getValue.
			return Boolean.valueOf((String)value) || strEnable.equals(value) ? strEnable : strDisable; 
		} else { 
			// Unlike the base class, which returns "", other types give null.
			return null; 
		} 
	} 
}
