package com.evvelio.base.editor;

import com.evvelio.base.Debug;
import com.evvelio.base.Message;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * CellEditor for IP format.
 */
public class SsCellEditorIp extends TextCellEditor {

    /**
     * Its length (8) is the only accepted hex input length, and half of it gives the four octets.
     */
    private static final String FORMAT_HEX = "00000000";
    private static final String FORMAT_DEC = "0.0.0.0";

    /**
     * Initialize constructor.
     *
     * @param parent
     *            Composite
     */
    public SsCellEditorIp(Composite parent) {
        super(parent);
    }

    /**
     * Return textField for the CellText.
     *
     * @param parent
     *            Composite
     *
     * @return Control
     */
    @Override
    protected Control createControl(Composite parent) {
        Text text = (Text) super.createControl(parent);

        text.setText(FORMAT_DEC);

        text.addFocusListener(new FocusAdapter() {
            // Each text control gets its own listener, so this value is per control. It is filled
            // in focusGained, so focusLost relies on a focus gain having come first.
            String oldString = null;

            @Override
            public void focusGained(FocusEvent e) {
                oldString = ((Text) e.getSource()).getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                Text text = (Text) e.getSource();

                if (!ipIsValid(text.getText())) {
                    Ui.showMessage(Message.SsCellEditorIp_fail_ip_addr);
                    text.setText(oldString);
                }
            }
        });

        return text;
    }

    /**
     * Translate hex IP address to dec format ex: hexIp = "c0a80102" return
     * "192.168.1.2".
     *
     * @param hexIp
     *            String
     *
     * @return String
     */
    public static String ipDecFromHex(String hexIp) {
        if (hexIp == null || hexIp.length() != FORMAT_HEX.length()) {
            return "";
        } else {
            String[] data = new String[FORMAT_HEX.length() / 2];
            String strIp = "";

            for (int i = 0; i < data.length; i++) {
                data[i] = hexIp.substring(i * 2, i * 2 + 2);

                if (!data[i].isEmpty()) {
                    data[i] = Integer.toString(Util.hexVal(data[i]));
                }

                // A dot goes after every octet except the last.
                strIp += (data[i] + (i < data.length - 1 ? "." : ""));
            }

            return strIp;
        }
    }

    /**
     * Translate dec IP address to Hex format ex: decIp = "192.168.1.4" return
     * "c0a80104"
     *
     * @param decIp
     *            String
     *
     * @return String
     */
    public static String ipHexFromDec(final String decIp) {
        if (decIp == null) {
            return "";
        }

        // The dot is escaped because split takes a regex. Trailing empty parts are dropped, so
        // "1.2.3." gives three parts and returns "".
        String[] data = decIp.split("\\.");
        String hexIp = "";

        if (data.length != 4) {
            return "";
        } else {
            for (String element : data) {
                int ipVal = Util.val(element.trim());
                hexIp += Util.hexString(ipVal, 2, 0);
            }
        }

        return hexIp.toLowerCase();
    }

    /**
     * Check input ip format is correct or not.
     *
     * @param ip
     *            String
     *
     * @return boolean
     */
    public static boolean ipIsValid(String ip) {
        // The ip argument must not be null, because split is called on it straight away.
        String[] data = ip.split("\\.");

        if (data.length != 4) {
            Debug.showDebugInfo("Invalid IP format! " + ip);
            return false;
        } else {
            for (int i = 0; i < data.length; i++) {
                // An octet that is blank after trimming skips both checks, so "1..2.3" passes.
                if (!data[i].trim().isEmpty()) {
                    // Only digits are allowed, so a sign or a hex letter fails here before the 255
                    // limit is checked.
                    if (!data[i].matches("^[0-9]+$")) {
                        return false;
                    }
                    if (Util.val(data[i].trim()) > 255) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
