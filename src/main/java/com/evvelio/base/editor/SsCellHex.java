package com.evvelio.base.editor;

import com.evvelio.base.Util;

import java.math.BigInteger;

/**
 * Hex number cell.
 */
public class SsCellHex extends SsCellNumericBase {

    public static String formatString(String value) {
        String val = Util.hexSymbolRemove(value).toUpperCase();
        // Leading zeros are removed but one is kept: "0000" gives "0" and "00A" gives "A".
        val = val.replaceFirst("^0+(?!$)", "");
        return val;
    }

    private String bitGroup;
    private boolean isAsmStyle = true;
    private boolean isCStyle = false;

    /**
     * Constructor.
     *
     * @param sheetEntry
     *            The owner (SsEntry).
     * @param value
     *            The value of this cell.
     * @param sheetColumn
     *            The column information.
     * @param bit
     *            The bit info.
     */
    public SsCellHex(SsEntry sheetEntry, String value, SsColumn sheetColumn, String bit) {
        super(sheetEntry, "HexNumber", value, sheetColumn);
        setBitGroup(bit);
    }

    public String getBitGroup() {
        return bitGroup;
    }

    /**
     * Set bit group.
     *
     * @param bit
     *            String
     */
    public void setBitGroup(String bit) {
        bitGroup = bit;
    }

    /**
     * Set whether append 'h' charactor to this value.
     *
     * @param isEnable
     */
    public void setAsmStyle(boolean isEnable) {
        isAsmStyle = isEnable;
    }

    /**
     * @return return whether append 'h' charactor.
     */
    public boolean getAsmStyle() {
        return isAsmStyle;
    }

    /**
     * Set whether prepend "0x" to this value.
     *
     * @param isEnable
     */
    public void setCStyle(boolean isEnable) {
        isCStyle = isEnable;
    }

    /**
     * @return return whether prepend "0x".
     */
    public boolean getCStyle() {
        return isCStyle;
    }

    /**
     * Get the value without a trailing 'h'.
     *
     * @return The value.
     */
    @Override
    public String getValue() {
        String value = super.getValue();

        // Only one trailing lowercase 'h' is removed, and a lone "h" is kept.
        if (value.length() > 1 && value.charAt(value.length() - 1) == 'h') {
            return value.substring(0, value.length() - 1);
        }

        return value;
    }

    /**
     * Clone a new object.
     *
     * @param newParent
     *            The owner.
     *
     * @return An new object.
     */
    @Override
    public SsCellHex clone(SsEntry newParent) {
        SsCellHex c = new SsCellHex(newParent, getValue(), getColumn(), bitGroup);
        commonClone(c);
        c.max = max;
        c.min = min;
        c.setRange(getRange());
        c.isAsmStyle = isAsmStyle;
        c.isCStyle = isCStyle;
        return c;
    }

    /**
     * @return the property value, prefixed with "0x" if isCStyle is true and
     *         suffixed with 'h' if isAsmStyle is true.
     */
    @Override
    public String getLabelText() {
        // With both styles on, "1F" is shown as "0x1Fh". With the defaults it is "1Fh".
        return ((getCStyle()) ? "0x" : "") + getPropertyValue() + ((getAsmStyle()) ? "h" : "");
    }

    @Override
    public Object setPropertyValue(Object value) {
        return formatString((String) value);
    }

    /**
     * Check if new text is valid or not.
     *
     * @param newText
     *            The new text value for checking.
     *
     * @return Error description or null if value is valid.
     */
    @Override
    public String isValid(String newText) {
        if (Util.isHex(newText)) {
            BigInteger value;

            // Util.isHex has already accepted the text, and formatString strips the symbols before
            // parsing in base 16.
            value = new BigInteger(formatString(newText), 16);

            return isInRange(value);
        }

        return "Must be hex value";
    }

    /**
     * Validate input data.
     *
     * @param value
     *            Input data in object type.
     */
    @Override
    public String isValid(Object value) {
        return super.isValid(value);
    }

    /**
     * Set max value.
     *
     * @param newMax
     *            The new max value.
     */
    @Override
    public void setMax(long newMax) {
        super.setMax(newMax);

        // With -1 the current value is not reformatted.
        if (newMax == -1) {
            return;
        }

        // The hex width of the max sets the digit count. A max of 255 ("FF") rewrites the value
        // with 2 hex digits.
        int hexDigit = String.format("%X", newMax).length();
        String value = Util.hexString(Util.longVal(getValue()), hexDigit, 0);
        super.setValue(value);
        // The original value is set too, so both hold the same reformatted text.
        super.setOriginalValue(value);
    }

    /**
     * Get property Value, for property view display value.
     *
     * @return Object
     */
    @Override
    public Object getPropertyValue() {
        return formatString(getValue());
    }

    @Override
    public String valuePreprocess(String newValue) {
        if (newValue != null) {
            newValue = formatString(newValue);
            // formatString has already uppercased the value and trimmed its zeros before this
            // second pass.
            return Util.removeNumericLeadingZeros(newValue);
        }

        return super.valuePreprocess(newValue);
    }
}
