package com.evvelio.base.editor;

import com.evvelio.base.Debug;
import com.evvelio.base.Message;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;

import java.math.BigInteger;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * CellEditor for ports.
 */
public class SsCellEditorPort extends TextCellEditor {

    private String oldValue;

    /**
     * Style selectors for isValid.
     */
    private static final int HEX = 0;
    private static final int DEC = 1;

    /**
     * Initialize constructor.
     *
     * @param parent
     *            Composite
     */
    public SsCellEditorPort(Composite parent) {
        super(parent);
    }

    /**
     * Return port textField for the CellText.
     *
     * @param parent
     *            Composite
     *
     * @return Control
     */
    @Override
    protected Control createControl(Composite parent) {
        Text text = (Text) super.createControl(parent);

        text.setText("");

        text.addListener(SWT.Verify, new PortVerify());

        return text;
    }

    /**
     * Check port value is valid or not.
     *
     * @param port
     *            String
     * @param style
     *            int
     *
     * @return boolean
     */
    public static boolean isValid(String port, int style) {
        if (port == null) {
            return false;
        }

        // An empty string is valid, so a cleared cell passes.
        if (port.isEmpty()) {
            return true;
        }

        if (style == HEX) {
            if (!port.matches("^[0-9a-fA-F]+$")) {
                // isValid shows a message on every failure, including each keystroke rejected by
                // PortVerify.
                Ui.showMessage(Message.SsCellEditorPort_not_hex);

                return false;
            }

            // BigInteger compares long digit strings against FFFF (65535) without overflow.
            if (new BigInteger(port, 16).compareTo(BigInteger.valueOf(65535)) > 0 || new BigInteger(port, 16).signum() < 0) {
                Ui.showMessage(Message.SsCellEditorPort_out_range_ff);

                return false;
            }
        }

        if (style == DEC) {
            if (!port.matches("^[0-9]+$")) {
                Ui.showMessage(Message.SsCellEditorPort_not_dec);

                return false;
            }

            if (new BigInteger(port).compareTo(BigInteger.valueOf(65535)) > 0 || new BigInteger(port).signum() < 0) {
                Ui.showMessage(Message.SsCellEditorPort_out_range_65535);

                return false;
            }
        }

        return true;
    }

    /**
     * Translate port value from decimal to hex.
     *
     * @param dec
     *            String
     *
     * @return String
     */
    public static String hexFromDec(String dec) {
        // Remove unnecessary characters.
        dec = (dec == null) ? null : dec.trim();

        // Only empty input or digit strings up to 65535 reach the conversion.
        if (!isValid(dec, DEC)) {
            return "";
        }

        return Util.hexString(Util.val(dec), 1, 0);
    }

    /**
     * Translate port value from hex to decimal.
     *
     * @param hex
     *            String
     *
     * @return String
     */
    public static String decFromHex(String hex) {
        hex = (hex == null) ? null : hex.trim();

        if (!isValid(hex, HEX)) {
            return "";
        }

        return Integer.toString(Util.hexVal(hex), 10);
    }

    /**
     * Check the validate input data.
     *
     * @return Object
     */
    @Override
    protected Object doGetValue() {
        // Do not allow invalid input.
        if (!isValid(text.getText().trim(), DEC)) {
            text.setText(oldValue);

            Ui.showMessage(Message.SsCellEditorPort_val_invalid);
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
        oldValue = (String) value;
        super.doSetValue(oldValue);
    }

    private class PortVerify implements Listener {

        @Override
        public void handleEvent(Event e) {
            // e.text holds only the inserted fragment, so each keystroke or paste is checked on
            // its own.
            String input = e.text.trim();

            // Deletions are always allowed.
            if (e.character == SWT.BS) {
                // backspace
                e.doit = true;

                return;
            }

            // constant e.start is the index of newly inputted char
            if (e.start > 4 && !input.isEmpty()) {
                Debug.showDebugInfo("string length is invalid");
                e.doit = false;

                return;
            }

            if (!isValid(input, DEC)) {
                Debug.showDebugInfo("Input data is invalid");
                e.doit = false;

                return;
            }
        }
    }
}
