package com.evvelio.base.editor;

import com.evvelio.base.Debug;
import com.evvelio.base.Message;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.sharp.KeyValuePair;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Cell holding a floating point number.
 */
public class SsCellFloat extends SsCell implements IInputValidator {

    /**
     * Maximum value.
     */
    BigDecimal max = BigDecimal.valueOf(Double.MAX_VALUE);

    /**
     * Minimum value.
     */
    BigDecimal min = BigDecimal.valueOf(Double.MAX_VALUE).negate();
    /**
     * The raw range text is kept for clone and for the out-of-range message. rangeList holds the
     * parsed form.
     */
    private String range = null;

    /**
     * Range list item.
     */
    private ArrayList<KeyValuePair<BigDecimal, BigDecimal>> rangeList = new ArrayList<KeyValuePair<BigDecimal, BigDecimal>>();

    protected boolean signed = false;

    /**
     * @param iffrEntry
     *            - The owner of this cell.
     * @param cellType
     *            - The cell type.
     * @param value
     *            - The value of this cell.
     * @param sourceColumn
     *            - It's column information.
     */
    public SsCellFloat(SsEntry iffrEntry, String cellType, String value, SsColumn sourceColumn) {
        super(iffrEntry, cellType, value, sourceColumn);

    }

    /**
     * Add a cell to entry.
     *
     * @param iffrEntry
     *            - The entry which contain this cell.
     * @param value
     *            - The value of this cell.
     * @param column
     *            - The column info.
     *
     * @return - New cell.
     */
    public static SsCellFloat addFloatCell(SsEntry iffrEntry, String value, SsColumn column) {
        // This uses the constructor that fixes the cell type to "FloatNumber" and registers the
        // cell with its entry.
        SsCellFloat ssCellInteger = new SsCellFloat(iffrEntry, value, column);
        iffrEntry.addCell(ssCellInteger);

        return ssCellInteger;
    }

    /**
     * Setting cell info for minima and maxima.
     *
     * @param bitWidth
     *            - Number of bits.
     * @param signed
     *            - This number is signed or unsigned.
     */
    public void setMinMaxWithWidth(final int bitWidth, final boolean signed) {

    }

    /**
     * Constructor.
     *
     * @param iffrEntry
     *            - The owner of this cell.
     * @param value
     *            - The value of this cell.
     * @param sourceColumn
     *            - It's column information.
     */
    public SsCellFloat(SsEntry iffrEntry, String value, SsColumn sourceColumn) {
        super(iffrEntry, "FloatNumber", value, sourceColumn);
    }

    /**
     * Clone an object.
     *
     * @param newParent
     *            - The owner of it.
     *
     * @return - New created cell
     */
    @Override
    public SsCellFloat clone(SsEntry newParent) {
        SsCellFloat c = new SsCellFloat(newParent, getValue(), getColumn());
        c.setOptional(isOptional());
        // BigDecimal is immutable, so the clone can share the bounds. setRange parses again into
        // the clone's own list.
        c.max = max;
        c.min = min;
        c.setRange(range);
        commonClone(c);

        return c;
    }

    /**
     * This function removes leading zeros and prefixes a leading '.' with 0.
     *
     * @param value
     *            current cell value
     *
     * @return formated cell value
     */
    protected String normalizeValue(String value) {
        // Examples: ".04" gives "0.04" and "-.5" gives "-0.5".
        String ret = Util.removeNumericLeadingZeros(value);

        // Replace '.' in value header with 0., like .04 --> 0.04
        if (ret.startsWith(".")) {
            ret = "0" + ret;
        } else if (ret.startsWith("-.")) {
            ret = ret.replace("-.", "");
            ret = "-0." + ret;
        }

        return ret;
    }

    // Returns the normalized value for the property view.
    @Override
    public Object getPropertyValue() {
        String value = getValue();

        if (value != null) {
            return normalizeValue(value);
        }

        return super.getLabelText();
    }

    // Normalizes the value entered in the property view.
    @Override
    public Object setPropertyValue(Object value) {
        return normalizeValue((String) value);
    }

    /**
     * Get display text: the normalized value, or the default label text when
     * there is no value.
     *
     * @return String
     */
    @Override
    public String getLabelText() {
        String value = getValue();

        if (value != null) {
            return normalizeValue(value);
        }

        return super.getLabelText();
    }

    // Normalizes the user input 'newValue'.
    @Override
    public String valuePreprocess(String newValue) {
        if (newValue != null) {
            return normalizeValue(newValue);
        }

        return super.valuePreprocess(newValue);
    }

    /**
     * Get the minimum value of this number.
     *
     * @return The minimum value.
     */
    public BigDecimal getMin() {
        return min;
    }

    /**
     * Set the minimum value.
     *
     * @param value
     *            - The minimum value.
     */
    public void setMin(double value) {
        // BigDecimal.valueOf goes through Double.toString, so setMin(0.1) stores exactly 0.1.
        min = BigDecimal.valueOf(value);
    }

    /**
     * Get the maximum value of this number.
     *
     * @return The maximum value.
     */
    public BigDecimal getMax() {
        return max;
    }

    /**
     * Set the maximum value.
     *
     * @param max
     *            - The maximum value.
     */
    public void setMax(double max) {
        this.max = BigDecimal.valueOf(max);
    }

    /**
     * Check the input data is valid number or not.
     *
     * @param val
     *            number string.
     *
     * @return The error description or valid result that is a null value.
     */
    private String isValidNumeric(BigDecimal val) {
        BigDecimal maxVal = getMax();
        BigDecimal minVal = getMin();

        // A null bound means there is no limit on that side.
        if (maxVal != null && val.compareTo(maxVal) > 0) {
            return Message.SsCellNumericBase_val_large;
        } else if (minVal != null && val.compareTo(minVal) < 0) {
            return Message.SsCellNumericBase_val_small;
        }

        return null;
    }

    /**
     * Return numeric value.
     *
     * @param value
     *            input string
     *
     * @return the number, or null if the input is not a number
     */
    private BigDecimal val(String value) {
        BigDecimal ret = null;

        try {
            // Only an optional minus sign, digits and dots are accepted. "1.2.3" passes the
            // pattern, but BigDecimal throws, so the result is null.
            if (value != null && !value.isEmpty() && value.matches("^-?[0-9.]+$")) {
                ret = new BigDecimal(value);
            }
        }
        catch (Exception e) {
            // Not a valid number.
        }

        return ret;
    }

    // *** for string range
    public void setRange(String parameter) {
        range = parameter;

        if (range == null || range.isEmpty()) {
            return;
        }

        // Comma-separated tokens, each a single value or a pair joined by '~' or '-'. '~' lets
        // negative bounds be written, for example "-5~-1".
        String[] tokens = range.split(",");

        rangeList.clear();

        for (String token : tokens) {
            if (token.isBlank()) {
                // A blank token is only logged here. Parsing it below throws, so it is skipped.
                Tracer.D("Blank range item in parameter: \"%s\"", parameter);
            }

            String[] bounds;

            if (token.contains("~")) {
                bounds = token.split("~");
            } else {
                bounds = token.split("-");
            }

            KeyValuePair<BigDecimal, BigDecimal> rangePair = new KeyValuePair<BigDecimal, BigDecimal>();

            try {
                rangePair.Key = new BigDecimal(bounds[0]);

                if (bounds.length == 2) {
                    BigDecimal bound = new BigDecimal(bounds[1]);
                    BigDecimal max = bound;

                    // Reversed bounds are swapped, so "5~1" is stored as 1..5.
                    if (bound.compareTo(rangePair.Key) < 0) {
                        max = rangePair.Key;
                        rangePair.Key = bound;
                    }

                    // A single-value token leaves Value null and is matched by equality in
                    // isInRange.
                    rangePair.Value = max;
                } else if (bounds.length > 2) {
                    throw new Exception("The range token is incorrect: " + token);
                }

                rangeList.add(rangePair);
            }
            catch (Exception ex) {
                // A malformed token is logged and dropped, and the remaining tokens are still
                // parsed.
                Tracer.D(ex);
            }
        }
    }

    public String isInRange(double value) {
        return isInRange((BigDecimal.valueOf(value)));
    }

    /**
     * Check value is valid or not.
     *
     * @param value
     *            Input value.
     *
     * @return Error description or null if value is ok.
     */
    public String isInRange(BigDecimal value) {
        // *** for string range
        for (KeyValuePair<BigDecimal, BigDecimal> pair : rangeList) {
            if (pair.Key != null && pair.Value != null) {
                // Both bounds are inclusive.
                if (pair.Key.compareTo(value) <= 0 && pair.Value.compareTo(value) >= 0) {
                    return null;
                }
            } else if (pair.Key != null && pair.Key.compareTo(value) == 0) {
                return null;
            }
        }

        // With no ranges any value passes. Otherwise the error message quotes the range text.
        return rangeList.isEmpty() ? null : Message.Util_out_range + Util.quote(range, "()");
    }

    /**
     * Define the valid rule, subclass can override this to implement its own
     * rule.
     *
     * @param newText
     *            The new input number string.
     *
     * @return The error description or valid result that is a null value.
     */
    @Override
    public String isValid(String newText) {
        String ret = null;
        String valueString = newText;
        BigDecimal value = val(valueString);

        if (value == null) {
            // An unparsable value is an error unless the input is empty and the cell is optional.
            if (!Util.CString.IsNullOrEmpty(valueString) || !isOptional()) {
                ret = Message.SsCellNumericBase_must_val;
            }
        } else {
            ret = isValidNumeric(value);
            if (ret != null) {
                Debug.showDebugInfo("DEBUG", true);
            }

            // Ranges are checked only after min and max pass, so the min/max message takes
            // precedence.
            if (ret == null) {
                ret = isInRange(value);

                if (ret != null) {
                    Debug.showDebugInfo("DEBUG", true);
                }
            }
        }

        return ret;
    }

    /**
     * Validate input data.
     *
     * @param value
     *            Input data in object type.
     */
    @Override
    public String isValid(Object value) {
        // The superclass check runs first. The string rules apply only when it passes, and they
        // assume a String.
        String ret = super.isValid(value);

        if (ret == null) {
            ret = isValid((String) value);
        }

        return ret;
    }
}
