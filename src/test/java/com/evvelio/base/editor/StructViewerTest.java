/*
 * Tests StructViewer over records built from SsNode fields: each record has a byte offset and
 * size, and subfields name bits; rows are found by label, "1" and "2" for byte offsets and "0",
 * "3-2" or "31" for bits. Edits go through EditorKit and are read back with getCellValue and
 * getByteArrayText. A fresh shell is opened before each test and disposed after it. Other tests
 * cover row deletion through the property menu, the 16-key bit editor on a hex cell, and the row
 * limits of DialogArrayEdit.
 */
package com.evvelio.base.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.SsNode;
import com.evvelio.base.ui.DialogArrayEdit;
import com.evvelio.base.ui.StructViewer;
import com.evvelio.base.ui.UiKit;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Struct records with bit fields, the byte-array dialog, the row menu and the bit editor. */
public class StructViewerTest {
	Shell shell;

	@Before
	public void open() {
		shell = EditorKit.shell();
	}

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * keyValues must come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	static SsNode field(SsNode parent, String name, String... keyValues) {
		SsNode node = new SsNode(parent, name);
		for (int i = 0; i < keyValues.length; i += 2)
			node.setData(keyValues[i], keyValues[i + 1]);
		return node;
	}

	StructViewer struct;
	PropertyViewer viewer;

	/** A one-byte field with bit 0 and bits 3:2, and a two-byte field. */
	void showStruct() {
		SsNode flags = field(null, "recfield", "byte", "1", "size", "1", "name", "Flags", "desc", "flag byte");
		field(flags, "subfield", "bit", "0", "size", "1", "desc", "Enable");
		field(flags, "subfield", "bit", "3:2", "size", "2", "desc", "Mode");
		SsNode count = field(null, "recfield", "byte", "2", "size", "2", "name", "Count");
		ArrayList<SsEntry> input = new ArrayList<>();
		input.add(StructViewer.parseNodeToEntry(flags));
		input.add(StructViewer.parseNodeToEntry(count));
		struct = new StructViewer(shell, 3, 1, false);
		shell.layout();
		viewer = struct.getViewer();
		viewer.setPropertyInput(input);
	}

	@Test
	public void structBitsEditedAndReadBack() {
		showStruct();
		EditorKit.edit(viewer, EditorKit.row(viewer, "0"), StructViewer.INDEX_VALUE); // 1-bit field: a checkbox
		EditorKit.type(viewer, EditorKit.row(viewer, "3-2"), StructViewer.INDEX_VALUE, "3");
		// Cell values are hex, so "234" is 0x0234.
		EditorKit.type(viewer, EditorKit.row(viewer, "2"), StructViewer.INDEX_VALUE, "234");
		assertEquals("D", EditorKit.row(viewer, "1").getCellValue(StructViewer.INDEX_VALUE));
		// Flags is 0x0D: bit 0 gives 1 and the value 3 in bits 3:2 gives 0xC. Count 0x0234 is
		// written low byte first as 0x34 0x02.
		assertEquals("0x0D 0x34 0x02", struct.getByteArrayText());
	}

	@Test
	public void deletedRowsLeaveTheViewer() {
		showStruct();
		viewer.setSelection(EditorKit.row(viewer, "0"));
		// Pre-answers the confirmation dialog titled "?" with Yes, so deleteRow runs without
		// anyone clicking.
		UiKit.answer("?", IDialogConstants.YES_LABEL);
		viewer.getPropertyMenu().deleteRow();
		// Only the bits 3:2 row remains under Flags.
		assertEquals(1, EditorKit.row(viewer, "1").getChildren().length);
		assertNull(EditorKit.row(viewer, "0"));
		viewer.setSelection(EditorKit.row(viewer, "2"));
		UiKit.answer("?", IDialogConstants.YES_LABEL);
		viewer.getPropertyMenu().deleteRow();
		assertNull(EditorKit.row(viewer, "2"));
		// With Count gone, Flags is the only top-level row.
		assertEquals(1, viewer.getTree().getItemCount());
	}

	@Test
	public void bitEditorOnHexCell() {
		showStruct();
		SsEntry count = EditorKit.row(viewer, "2");
		EditorKit.edit(viewer, count, StructViewer.INDEX_VALUE);
		Composite piano = null;
		// The bit editor is found as the tree's child composite with 17 controls.
		for (Control c : viewer.getTree().getChildren())
			if (c instanceof Composite && ((Composite) c).getChildren().length == 17)
				piano = (Composite) c;
		assertNotNull(piano); // 16 bits and the close key
		Control[] keys = piano.getChildren();
		keys[15].notifyListeners(SWT.MouseEnter, new Event()); // the mouse is on the bit editor
		keys[15].notifyListeners(SWT.MouseUp, new Event()); // bit 0
		assertEquals("1", count.getCellValue(StructViewer.INDEX_VALUE));
		keys[0].notifyListeners(SWT.MouseUp, new Event()); // bit 15, after the viewer refresh ended the text edit
		// Keys run from bit 15 at index 0 down to bit 0 at index 15, so bit 15 plus bit 0 gives
		// 0x8001.
		assertEquals("8001", count.getCellValue(StructViewer.INDEX_VALUE));
		keys[0].notifyListeners(SWT.MouseExit, new Event());
		keys[16].notifyListeners(SWT.MouseUp, new Event()); // close key
		assertTrue(piano.isDisposed());
	}

	@Test
	public void arrayDialogAddsAndDeletesWithinLimits() {
		// Starts with two bytes; the 3 and 2 act as the largest and smallest row counts, as the
		// refused fourth row and refused deletion show.
		DialogArrayEdit dialog = new DialogArrayEdit("Bytes", "0x01 0x02", null, 3, 2, null, null, null, new SsEntry(null));
		// The callback runs once the dialog is showing and drives it to OK, so open() returns
		// without anyone clicking.
		UiKit.onDialog(DialogArrayEdit.class, d -> {
			PropertyViewer viewer = UiKit.find(d.getShell(), StructViewer.class).getViewer();
			PropertyMenu menu = viewer.getPropertyMenu();
			viewer.setSelection(viewer.getPropertyOutput().get(1));
			// The new row goes in before the selected row, with value 0x00.
			menu.addRow(viewer.getMenuEntryName());
			menu.addRow(viewer.getMenuEntryName()); // a fourth row is refused
			viewer.setSelection(viewer.getPropertyOutput().get(0));
			UiKit.answer("WARNING", IDialogConstants.YES_LABEL);
			menu.deleteRow();
			viewer.setSelection(viewer.getPropertyOutput().get(0));
			menu.deleteRow(); // fewer than two rows are refused
			UiKit.select(UiKit.button(d.getShell(), IDialogConstants.OK_LABEL));
		});
		assertEquals(0, dialog.open());
		// Trace: 0x01 0x02, an added row before index 1 gives 0x01 0x00 0x02, deleting row 0 gives
		// 0x00 0x02, the second delete is refused, and OK makes open() return 0.
		assertEquals("0x00 0x02", dialog.getArrayText());
	}

	@Test
	public void fourByteFieldTakesItsTopBit() {
		SsNode reg = field(null, "recfield", "byte", "1", "size", "4", "name", "Reg");
		field(reg, "subfield", "bit", "31", "size", "1", "desc", "Top");
		field(reg, "subfield", "bit", "0", "size", "1_", "desc", "Low");
		ArrayList<SsEntry> input = new ArrayList<>();
		input.add(StructViewer.parseNodeToEntry(reg));
		struct = new StructViewer(shell, 3, 1, false);
		shell.layout();
		viewer = struct.getViewer();
		viewer.setPropertyInput(input);
		EditorKit.edit(viewer, EditorKit.row(viewer, "31"), StructViewer.INDEX_VALUE);
		EditorKit.edit(viewer, EditorKit.row(viewer, "0"), StructViewer.INDEX_VALUE);
		// Bits 31 and 0 of the four-byte field give 0x80000001.
		assertEquals("80000001", EditorKit.row(viewer, "1").getCellValue(StructViewer.INDEX_VALUE));
	}
}
