package com.evvelio.base.editor;

import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Resource;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * The class define the basic UI style and logic for Bit editor. And an bit editor look like on the chart below.</br>
 * ______________________________________________________________</br>
 * |__15__|__14__|__13__|__12__|__11__|__10__|__9__|__8__|__X__|</br>
 * |__00__|__00__|__00__|__00__|__01__|__01__|__00__|__00__|__X__|</br>
 * |===Orange===|</br>
 * It is composed by three lines (controls). What we need to do is calculate the position and size of
 * these controls one by one, then place them in the correct position.</br>
 */
class SsBitEditor {
	private static final int GROUP_HEIGHT = 5; //Default height of the group message.
	private static final int GROUP_GAP = 3; //Default gap of the group message and Bit value.
	private static final int BORDER_GAP = 4; //Default gap of the border.
	private static final int KEY_WIDTH = 15; //The default width of bit key.
	private static final int KEY_HEIGHT = 36; //The default height of bit key.
	private static final String FORMAT = "%02d"; //Bit serial number, 2-digits, start with 0
	private static final String ESC = "X"; //Bit editor closing control.

	/**
	 * All state is static, so only one bit editor exists at a time, and every hex cell editor
	 * shares it.
	 */
	private static Composite container = null; //The container of bit editor.
	private static boolean activing = false; //This state will be changed when the mouse enters or leaves a bit key.
	private static int bitSize; //How long is the Bit message.
	private static Color COLOR_ON, COLOR_OFF; //The custom Color of user click.
	private static boolean pianoPainted;

	/**
	 * Get the {@link #activing} value.
	 *
	 * @return activing, default return false
	 */
	protected static boolean isActive() {
		// Drop a stale active flag once the container is gone; otherwise a closed editor would
		// still count as in use.
		if (activing && (container == null || container.isDisposed())) {
			activing = false;
		}
		return activing;
	}

	/**
	 * Hide the {@link #container} and all of the children.</br>
	 */
	protected static void dispose() {
		// The reference is cleared only when clearing succeeds. Later calls also treat a disposed
		// container as absent.
		if (UtilSwt.clearComposite(container, true)) {
			container = null;
		}
	}

	/**
	 * Activate the Bit editor, open and show the UI to handle the user modify list.
	 *
	 * @param hexCellEditor the hex cell editor
	 */
	protected static void activateBitEditor(final SsCellEditorHex hexCellEditor) {
		if (container == null || container.isDisposed()) {
			createUi(hexCellEditor);
			if (container == null) {
				return; //No parent composite to host the Bit editor.
			}
		}
		// Reset the flag so the key states are painted once more. Each call adds another listener,
		// but all of them share this flag and stop after the first paint.
		pianoPainted = false;
		//Paint piano Key.
		container.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (pianoPainted) {
					return;
				}
				pianoPainted = true;
				container.setBackground(COLOR_OFF);
				String value = (String) hexCellEditor.getValue();
				if (value == null || value.isEmpty()) {
					value = "0";
				}
				// Empty input is read as hex zero. The result is left-padded with spaces, not
				// zeros: bitSize 8 and "A" give "    1010", and a space reads as off.
				String bin = String.format("%" + bitSize + "s", Long.toBinaryString(Long.parseLong(value, 16)));
				int index = 0;
				// Children are in creation order: keys from the highest bit down, then group
				// labels with empty text, then the ESC label. Skipping the last two leaves the
				// keys in the same order as bin.
				for (Control control : container.getChildren()) {
					Label lblKey = (Label) control;
					String text = lblKey.getText();
					if (!text.isEmpty() && !text.equals(ESC)) {
						setBitColor(lblKey, bin.charAt(index++) == '1');
					}
				}
			}
		});
	}

	private static void setBitColor(Label label, boolean state) {
		label.setBackground(state ? COLOR_ON : COLOR_OFF);
		// The foreground is the inverse of the background, so the caption stays readable in either
		// state.
		label.setForeground(state ? COLOR_OFF : COLOR_ON);
	}

	private static boolean isBitOn(Label label) {
		// A bit's state lives only in its label's background colour.
		return label.getBackground().equals(COLOR_ON);
	}

	/**
	 * Create the UI objects for operator bit list easily.
	 *
	 * @param hexCellEditor - provided for get the content of bit group and operation
	 */
	private static void createUi(final SsCellEditorHex hexCellEditor) {
		Display display = UtilSwt.getWorkbenchDisplay();
		COLOR_ON = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		COLOR_OFF = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		Composite parent = hexCellEditor.getControl().getParent();
		// Climb to the first ancestor without a layout, so the absolute size and location set
		// below are not overridden by a layout.
		while (parent != null && parent.getLayout() != null) { //Looking for the topmost custom parent
			parent = parent.getParent();
		}
		if (parent == null) {
			Debug.showDebugInfo("No absolute parent composite found!", true);
			return; //Return since there are no parent yet.
		}
		container = new Composite(parent, SWT.BORDER);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		// Raise the container above its siblings so it is drawn over them.
		container.moveAbove(null);
		bitSize = hexCellEditor.getBitSize();
		// There is one key per bit plus the close label. bitSize 16 gives 17*15 = 255 wide and
		// 36+5+4 = 45 high.
		Point size = new Point(KEY_WIDTH * (bitSize + 1), KEY_HEIGHT + GROUP_HEIGHT + BORDER_GAP);
		container.setSize(size);
		container.setLocation(hexCellEditor.getBitEditorLocation(size));
		container.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				dispose();
			}
		});
		final MouseTrackAdapter activeMouseAdapter = new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) { //Prevent Bit editor from being closed when user is operating it
				activing = true;
			}

			@Override
			public void mouseExit(MouseEvent e) {
				activing = false;
			}
		};
		final MouseAdapter clickMouseAdapter = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Label label = (Label) e.getSource();
				// Group range labels have no text and are not bits.
				if (label.getText().isEmpty())
					return;
				setBitColor(label, !isBitOn(label));
				String stringBit = "";
				// Rebuild the whole bit string, most significant bit first, from the key colours.
				for (Control control : label.getParent().getChildren()) {
					Label lblBit = (Label) control;
					if (!lblBit.getText().isEmpty() && !lblBit.getText().equals(ESC)) {
						stringBit += isBitOn(lblBit) ? "1" : "0";
					}
				}
				// The digit count is only a minimum width. bitSize 12 gives "%03X", so bits
				// 000100000001 become "101"; 6 bits give "%01X", which still prints "3F".
				int nibbles = bitSize / 4; //Calculating the length of Hex string according to the Bit string's length.
				if (nibbles == 0)
					nibbles = 1;
				// Read the old text before the new value is set; the modify handling below needs
				// both.
				String oldString = hexCellEditor.getText();
				String newString = String.format("%0" + nibbles + "X", Long.parseLong(stringBit, 2));
				hexCellEditor.setCellEditorValue(newString);
				PropertyViewer viewer = hexCellEditor.getPropertyViewer();
				viewer.getTreeViewer().update(viewer.getSelectedEntry(), null);
				SsInterface.SsIContentChangedListener contentChangedListener = viewer.getContentChangedListener();
				SsEntry selectedEntry = viewer.getSelectedEntry();
				// Hex sub-entries are modified directly. For other entries the sub-entries are
				// rebuilt, and the edit is reported only if triggerModifyEvent returns true.
				if (selectedEntry.isHexSubEntry()) {
					SsCellModifier.modifyHexSubEntry(viewer, selectedEntry, null, oldString, newString);
					if (contentChangedListener != null) {
						contentChangedListener.hasEdited(selectedEntry.getName(), "MOD");
					}
				} else {
					SsCellModifier.updateHexSubEntry(selectedEntry);
					viewer.getTreeViewer().refresh();
					if (viewer.triggerModifyEvent(selectedEntry, null, oldString, newString)) {
						if (contentChangedListener != null) {
							contentChangedListener.hasEdited(selectedEntry.getName(), "MOD");
						}
					}
				}
			}
		};
		int x = 0, size2 = bitSize - 1;
		// Keys are created from the highest bit down, so bit 0 is the rightmost key, next to the
		// close label.
		for (int i = size2; i >= 0; i--) { //Create the labels to display the Bit list. Size = bitSize
			Label lblKey = new Label(container, SWT.CENTER | SWT.BORDER);
			String caption = String.format(FORMAT, i);
			// Two-line caption with the tens digit blank when zero: bit 5 gives "\n5" and bit 12
			// gives "1\n2". The text is therefore never empty.
			lblKey.setText((caption.charAt(0) == '0' ? "" : caption.charAt(0)) + "\n" + caption.charAt(1)); //Tag of one Bit
			lblKey.setSize(KEY_WIDTH, KEY_HEIGHT);
			lblKey.setLocation(x, 0);
			x += KEY_WIDTH;
			setBitColor(lblKey, false);
			lblKey.addMouseTrackListener(activeMouseAdapter);
			lblKey.addMouseListener(clickMouseAdapter);
		}
		//Create labels to declare the Bit range.
		String bitGroup = hexCellEditor.getBitGroup();
		if (bitGroup != null) {
			String[] groups = bitGroup.split(","); //Format of BitGroup: 1-0, 3-2, ...
			for (String item : groups) {
				if (item.isEmpty())
					continue;
				String items[] = item.split("-");
				int index1 = Util.val(items[0]);
				int index2 = items.length > 1 ? Util.val(items[1]) : index1;
				// With bitSize 16 and group "11-10": leftX = (16-11-1)*15+3 = 63 and rightX =
				// (16-10-1)*15+15-3 = 87, so the bar is 24 wide. Either order of the two indexes
				// works.
				int leftX = getStartX(Math.max(index1, index2)) + GROUP_GAP;
				int rightX = getStartX(Math.min(index1, index2)) + KEY_WIDTH - GROUP_GAP;
				Label lblGroup = new Label(container, SWT.NONE);
				lblGroup.setBounds(leftX, KEY_HEIGHT, rightX - leftX, GROUP_HEIGHT);
				lblGroup.addPaintListener(setRangeColor);
			}
		}
		//Create close label.
		Label lblEsc = new Label(container, SWT.CENTER | SWT.BORDER);
		lblEsc.setText(ESC);
		lblEsc.setImage(Resource.imageDelete12);
		lblEsc.setSize(KEY_WIDTH, KEY_HEIGHT);
		lblEsc.setLocation(x, 0);
		lblEsc.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				dispose();
			}
		});
		lblEsc.addPaintListener(setDefaultColor);
	}

	/**
	 * Get the x position of the target Bit group.
	 *
	 * @param index - The begin Bit string, like Bit 6 ~ Bit 5, start is Bit 6
	 */
	private static int getStartX(int index) {
		// The highest bit is at the left edge. With bitSize 16, bit 15 gives 0 and bit 0 gives
		// 225.
		return (bitSize - index - 1) * KEY_WIDTH;
	}

	private static PaintListener setRangeColor = new PaintListener() {
		@Override
		public void paintControl(PaintEvent e) {
			Label lblRange = (Label) e.getSource();
			lblRange.setBackground(Def.COLOR_ORANGE);
		}
	};
	private static PaintListener setDefaultColor = new PaintListener() {
		@Override
		public void paintControl(PaintEvent e) {
			Label lblRange = (Label) e.getSource();
			lblRange.setBackground(COLOR_OFF);
		}
	};
}
