/*
 * Edits a MAC address in a table cell against a fixed 17-character mask of six two-character
 * groups split by colons. The MacVerify listener cancels every native edit and inserts its own
 * rewritten text over the same span. This keeps the text length fixed and the colons at positions
 * 2, 5, 8, 11 and 14. doSetValue stores the incoming value. doGetValue puts that value back, with
 * a message, when the text is not six groups of two non-space characters. The static helpers
 * convert between the colon form and the 12-character form without colons.
 */
package com.evvelio.base.editor;

import com.evvelio.base.Debug;
import com.evvelio.base.Message;
import com.evvelio.base.Ui;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * CellEditor for MAC addresses.
 */
public class SsCellEditorMac extends TextCellEditor {

    /**
     * Set by doSetValue and used by doGetValue to undo an invalid edit.
     */
    private String oldValue;

    /**
     * These style selectors for isValidMac pick the 17-character colon form (ADDRS) or the
     * 12-character form (CODE).
     */
    private static final int ADDRS = 0;
    private static final int CODE = 1;
    /**
     * The mask is 17 characters with 5 colons, so the colon-free form is 12 characters long.
     */
    private static final String FORMAT_ADDS = "  :  :  :  :  :  ";

    private static final int COLON_SIZE_OF_ADDS = 5;

    /**
     * Constructor.
     *
     * @param parent
     *            Composite
     */
    public SsCellEditorMac(Composite parent) {
        super(parent);
    }

    /**
     * Return MAC textField for the CellText.
     *
     * @param parent
     *            Composite
     *
     * @return Control
     */
    @Override
    protected Control createControl(Composite parent) {
        Text text = (Text) super.createControl(parent);

        text.setText(FORMAT_ADDS);

        text.addListener(SWT.Verify, new MacVerify());

        return text;
    }

    /**
     * Check input is valid or not.
     *
     * @param mac
     *            String mac address
     * @param style
     *            int
     *
     * @return boolean
     */
    public static boolean isValidMac(String mac, int style) {
        if (mac == null) {
            return false;
        } else {
            // Only the length is compared: 17 for ADDRS, 12 for any other style. The characters
            // themselves are not checked.
            if (style == ADDRS) {
                if (mac.length() == FORMAT_ADDS.length()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (mac.length() == FORMAT_ADDS.length() - COLON_SIZE_OF_ADDS) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Convert input string from address to code.
     *
     * @param address
     *            String
     *
     * @return String
     */
    public static String codeFromAddress(String address) {
        // Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; any input not 17 long gives twelve
        // zeros.
        if (!isValidMac(address, ADDRS)) {
            return "000000000000";
        }

        String macCode = "";
        String[] values = address.split(":");

        for (String value : values) {
            macCode += value;
        }

        return macCode;
    }

    /**
     * Convert input string from code to address.
     *
     * @param code
     *            String
     *
     * @return String
     */
    public static String addressFromCode(String code) {
        if (!isValidMac(code, CODE)) {
            return "00:00:00:00:00:00";
        }

        String address = "";
        int spacing = 2;

        // Example: for "AABBCCDDEEFF", i runs 0, 2, …, 10. A colon follows every pair except the
        // one at i = 10, giving "AA:BB:CC:DD:EE:FF".
        for (int i = 0; i < code.length(); i += spacing) {
            address += code.substring(i, i + spacing);

            if (i != code.length() - spacing) {
                address += ":";
            }
        }

        return address;
    }

    /**
     * Check the validate input data.
     *
     * @return Object
     */
    @Override
    protected Object doGetValue() {
        // Do not allow invalid input.
        if (!this.inputIsValid(text.getText())) {
            text.setText(oldValue);

            Ui.showMessage(Message.SsCellEditorMac_val_invalid);
        }

        return text.getText();
    }

    /**
     * Get initial value.
     *
     * @param value
     *            Object
     */
    @Override
    protected void doSetValue(Object value) {
        // The cast expects a String value; any other non-null type would throw ClassCastException.
        oldValue = (String) value;
        super.doSetValue(oldValue);
    }

    /**
     * Check input data is valid to address format or not.
     *
     * @param input
     *            String
     *
     * @return boolean
     */
    private boolean inputIsValid(String input) {
        // The untouched mask splits into six parts of two spaces each, so it is rejected by the
        // space check below.
        String[] values = input.split(":");

        if (values.length != 6) {
            return false;
        }

        for (String value : values) {
            if (value.length() != 2 || value.indexOf(' ') != -1) {
                return false;
            }
        }

        return true;
    }

    private class MacVerify implements Listener {

        /**
         * insert() fires Verify again, so this flag is set around each of the listener's own
         * inserts to let them through unchanged.
         */
        boolean ignore;

        @Override
        public void handleEvent(Event e) {
            if (ignore) {
                return;
            }

            // Every user edit is cancelled; the listener makes the change itself by selecting a
            // span and inserting over it.
            e.doit = false;

            Text txtMacAdds = (Text) e.widget;
            StringBuffer buffer = new StringBuffer(e.text);
            char[] chars = new char[buffer.length()];

            buffer.getChars(0, chars.length, chars, 0);

            // e.text is empty on deletion, so the buffer is built from the deleted range. Colon
            // positions get ':' and all others get ' '. Example: deleting 1..3 builds " :".
            if (e.character == SWT.BS) {
                // backspace
                for (int i = e.start; i < e.end; i++) {
                    if (isColonIndex(i)) {
                        buffer.append(':');
                    } else {
                        buffer.append(' ');
                    }
                }

                // Selecting exactly as many characters as the buffer holds makes insert overwrite
                // in place, so the length stays 17.
                txtMacAdds.setSelection(e.start, e.start + buffer.length());

                ignore = true;
                txtMacAdds.insert(buffer.toString());
                ignore = false;
                txtMacAdds.setSelection(e.start, e.start);

                return;
            }

            // constant e.start is the index of newly inputted char
            if (e.start > FORMAT_ADDS.length() - 1) {
                Debug.showDebugInfo("string length is invalid");

                return;
            }

            String newText;

            // Typing one character: colons are removed before the hex check, so a lone ':' passes
            // and is written like any other character.
            if (e.text.length() < 2) {
                String input = e.text.replace(":", "");

                if (input.length() == 1 && !input.matches("^[0-9a-fA-F]+$")) {
                    e.doit = false;
                    Debug.showDebugInfo("string is not hex");

                    return;
                }

                int index = 0;

                // chars is a copy, so inserting into the buffer does not change the loop. Example:
                // typing 'A' at index 2 turns the buffer into ":A", which then overwrites
                // positions 2 and 3.
                for (char c : chars) {
                    if (isColonIndex(e.start + index)) {
                        if (c == ':') {
                            index++;

                            continue;
                        } else {
                            buffer.insert(index++, ':');
                        }
                    }

                    index++;
                }

                newText = buffer.toString();
            } else {
                // Longer input, such as a paste, is replaced by a whole address.
                newText = getInputString(e.text.trim());
            }

            int length = newText.length();

            // The new text overwrites the same number of characters starting at e.start.
            txtMacAdds.setSelection(e.start, e.start + length);
            ignore = true;
            txtMacAdds.insert(newText);
            ignore = false;
        }

        /**
         * Get string input. Available string: AA:BB:CC:DD:EE:FF or
         * AABBCCDDEEFF
         *
         * @param input
         *            String
         *
         * @return String
         */
        private String getInputString(String input) {
            // A 17-character input is kept as it is, a 12-character input gets colons added, and
            // anything else resets to the blank mask.
            if (isValidMac(input, ADDRS)) {
                return input;
            }

            if (isValidMac(input, CODE)) {
                input = addressFromCode(input);
            } else {
                Debug.showDebugInfo("Failed to parse input string [" + input + "]");
                input = FORMAT_ADDS;
            }

            return input;
        }

        /**
         * Check input index is equal ":" or not.
         *
         * @param index
         *            int
         *
         * @return boolean
         */
        private boolean isColonIndex(int index) {
            // These are the colon positions in the 17-character mask.
            return (index == 2 || index == 5 || index == 8 || index == 11 || index == 14);
        }
    }
}
