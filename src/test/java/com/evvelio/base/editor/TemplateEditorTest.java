/*
 * Tests TemplateEditor on templates built from CommonTemplateEntry pattern strings. Each test gets
 * a new shell and editor, feeds in an SsNode whose data keys hold patterns, edits rows through
 * EditorKit, and reads results from the rows' cells or from getTemplateOutput. Covered are each
 * value type, undo and redo, refusal of invalid values, view filters, a change handler that vetoes
 * a value, dialog-backed cells and column sizing.
 */
package com.evvelio.base.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.SsNode;
import com.evvelio.base.UtilSecurity;
import com.evvelio.base.UtilSys;
import com.evvelio.base.helper.FieldTemplateEditorViewFilter;
import com.evvelio.base.helper.HelperEvents;
import com.evvelio.base.helper.ITemplateEditorViewFilter;
import com.evvelio.base.helper.JsonStyleFilter;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.ui.DialogArrayEdit;
import com.evvelio.base.ui.DialogListEdit;
import com.evvelio.base.ui.UiKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Template editing, undo, view filters, dialog cells, and the refusal of invalid values. */
public class TemplateEditorTest {
	Shell shell;
	TemplateEditor editor;
	TemplateEditor.TemplateViewer viewer;

	@Before
	public void open() {
		shell = EditorKit.shell();
		editor = new TemplateEditor(shell, 150, 150, 200);
		shell.layout();
		viewer = editor.getViewer();
	}

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * Arguments alternate key and pattern; as the assertions show, a pattern such as
	 * "d8:1~10:5:Count" holds type, range, default value and row title, separated by colons.
	 */
	static SsNode node(String... keyPatterns) {
		SsNode node = new SsNode(null, "Cfg");
		for (int i = 0; i < keyPatterns.length; i += 2)
			node.setData(keyPatterns[i], new CommonTemplateEntry(keyPatterns[i + 1]));
		return node;
	}

	/**
	 * Reads each key's current value from an output node and joins them with "|".
	 */
	static String values(SsNode node, String... keys) {
		List<String> out = new ArrayList<>();
		for (String key : keys)
			out.add(((CommonTemplateEntry) node.getData(key)).getValue());
		return String.join("|", out);
	}

	SsEntry row(String title) {
		return EditorKit.row(viewer, title);
	}

	@Test
	public void editEachTypeGetOutputUndoRedo() {
		SsNode input = node("name", "s:::Name:the name", "on", "b:no,yes:no:Enabled:switch", "count",
				"d8:1~10:5:Count:a count", "mode", "c:a,b,c:b:Mode:the mode", "ratio", "f::1.5:Ratio:a ratio");
		editor.setTemplateInput(input);
		EditorKit.type(viewer, row("Name"), 1, "abc");
		// Toggles Enabled from its default no to yes.
		EditorKit.edit(viewer, row("Enabled"), 1); // a check cell toggles
		EditorKit.type(viewer, row("Count"), 1, "7");
		// ".25" is stored as "0.25".
		EditorKit.type(viewer, row("Ratio"), 1, ".25");
		CCombo combo = (CCombo) EditorKit.edit(viewer, row("Mode"), 1);
		combo.select(2);
		combo.notifyListeners(SWT.DefaultSelection, new Event());

		SsNode out = editor.getTemplateOutput()[0];
		assertEquals("abc|yes|7|c|0.25", values(out, "name", "on", "count", "mode", "ratio"));
		// The output is a separate node, so the input's count keeps its default 5.
		assertEquals("5", ((CommonTemplateEntry) input.getData("count")).getValue()); // the input is not touched

		// The last two edits were the ratio and then the combo; two undos restore b and 1.5, and
		// one redo reapplies only the ratio.
		viewer.doUndo();
		viewer.doUndo();
		assertEquals("b|1.5", row("Mode").getCellValue(1) + "|" + row("Ratio").getCellValue(1));
		viewer.doRedo();
		assertEquals("b|0.25", row("Mode").getCellValue(1) + "|" + row("Ratio").getCellValue(1));
	}

	@Test
	public void invalidValueIsMarkedAndRefused() {
		editor.setTemplateInput(node("count", "d8:1~10:5:Count:a count", "level", "z8:::Level:signed"));
		// type returns the background before Enter: 42 lies outside 1~10, so the cell shows the
		// fail colour and keeps 5.
		assertEquals(SsCellEditor.COLOR_CELL_FAIL, EditorKit.type(viewer, row("Count"), 1, "42"));
		assertEquals("5", row("Count").getCellValue(1));
		EditorKit.type(viewer, row("Level"), 1, "-128");
		// Level accepts -128 but marks -129 as failed and keeps the previous value.
		assertEquals(SsCellEditor.COLOR_CELL_FAIL, EditorKit.type(viewer, row("Level"), 1, "-129"));
		assertEquals("-128", row("Level").getCellValue(1));
	}

	/**
	 * The first-column text of each top-level tree item, that is, the rows actually shown.
	 */
	List<String> shownRows() {
		List<String> out = new ArrayList<>();
		for (TreeItem item : viewer.getTree().getItems())
			out.add(item.getText(0));
		return out;
	}

	@Test
	public void viewFiltersAndChangeHandler() {
		// A JSON object string gives a JsonStyleFilter, a comma list a field filter, and the empty
		// string the shared default filter.
		assertTrue(ITemplateEditorViewFilter.fromFilterString("{\"fields\":\"a\"}") instanceof JsonStyleFilter);
		assertTrue(ITemplateEditorViewFilter.fromFilterString("a,b") instanceof FieldTemplateEditorViewFilter);
		assertSame(ITemplateEditorViewFilter.getDefault(), ITemplateEditorViewFilter.fromFilterString(""));

		editor.setTemplateInput(node("name", "s:::Name", "count", "d8::5:Count", "mode", "c:a,b:a:Mode"));
		// The filter names keys (name, mode), while the rows show titles.
		editor.setDataViewFilter("name,mode");
		assertEquals("[Name, Mode]", shownRows().toString());
		// The regex matches only the key count.
		editor.setDataViewFilter("{\"fieldRegex\":\"c.*\"}");
		assertEquals("[Count]", shownRows().toString());
		editor.setDataViewFilter("");
		assertEquals(3, shownRows().size());

		// Returning false from the handler vetoes the change, so 9 is refused and 8 accepted.
		HelperEvents.getInstance().registerTemplateEditorValueChangedHandler("noNine",
				(entry, property, oldValue, newValue) -> !"9".equals(newValue));
		editor.setTemplateDataChangeHandlerId("noNine");
		EditorKit.type(viewer, row("Count"), 1, "9");
		assertEquals("5", row("Count").getCellValue(1));
		EditorKit.type(viewer, row("Count"), 1, "8");
		assertEquals("8", row("Count").getCellValue(1));
	}

	/** Presses the "..." button of a Dialog cell. */
	void openDialogCell(String title) {
		// The cell editor is a composite whose Button child opens the dialog.
		Composite cellEditor = (Composite) EditorKit.edit(viewer, row(title), 1);
		for (org.eclipse.swt.widgets.Control c : cellEditor.getChildren())
			if (c instanceof Button)
				UiKit.select((Button) c);
	}

	@Test
	public void dialogCells() {
		editor.setTemplateInput(node("arr", "s:ARRAY{\"fixed\":3}:0x01 0x02:Bytes", "list",
				"s:LIST{\"delimiter\":\";\"}:x;y:Items", "pass", "s:PASSHASH::Secret", "calc", "s:BUTTON(calc)::Calc"));
		// Each dialog handler is registered before the click that opens its dialog; pressing OK
		// unchanged pads the fixed three-byte array with 0x00.
		UiKit.onDialog(DialogArrayEdit.class, d -> UiKit.select(UiKit.button(d.getShell(), IDialogConstants.OK_LABEL)));
		openDialogCell("Bytes");
		// Types z and adds it, so the list becomes x;y;z joined by the ";" delimiter.
		UiKit.onDialog(DialogListEdit.class, d -> {
			UiKit.find(d.getShell(), org.eclipse.swt.widgets.List.class).deselectAll();
			UiKit.find(d.getShell(), Combo.class).setText("z");
			UiKit.select(UiKit.button(d.getShell(), com.evvelio.base.Message.Common_Add));
			UiKit.select(UiKit.button(d.getShell(), IDialogConstants.OK_LABEL));
		});
		openDialogCell("Items");
		// The text typed here is not stored as is; the output holds its HMAC-SHA256 hash.
		UiKit.onDialog(InputDialog.class, d -> {
			UiKit.find(d.getShell(), org.eclipse.swt.widgets.Text.class).setText("pw");
			UiKit.select(UiKit.button(d.getShell(), IDialogConstants.OK_LABEL));
		});
		openDialogCell("Secret");
		// The BUTTON(calc) cell sends command calc through the for-result bus; this handler
		// returns "calc=" plus the empty value plus "!", and the old handler is restored in
		// finally.
		Delegates.Func2<String, Map<String, Object>, Object> old = UtilSys
				.registerSystemCommandForResultDelegate((id, map) -> id + "=" + map.get("value") + "!");
		try {
			openDialogCell("Calc");
		} finally {
			UtilSys.registerSystemCommandForResultDelegate(old);
		}

		SsNode out = editor.getTemplateOutput()[0];
		assertEquals("0x01 0x02 0x00|x;y;z|" + UtilSecurity.hmacHashSha256("<MASTER_KEY>", "pw") + "|calc=!",
				values(out, "arr", "list", "pass", "calc"));
	}

	@Test
	public void newEditAfterUndoIsNotRedoneOver() {
		// Typing 8 after undoing 7 starts a new edit, so the later redo must not bring 7 back.
		editor.setTemplateInput(node("count", "d8:1~10:5:Count"));
		EditorKit.type(viewer, row("Count"), 1, "7");
		viewer.doUndo();
		EditorKit.type(viewer, row("Count"), 1, "8");
		viewer.doRedo();
		assertEquals("8", row("Count").getCellValue(1));
	}

	@Test
	public void booleanWithoutRangeGivesOutput() {
		// The range is cleared after parsing; the toggled cell's value must still reach the output
		// unchanged.
		SsNode input = node("on", "b::1:Enabled");
		((CommonTemplateEntry) input.getData("on")).setRange(null);
		editor.setTemplateInput(input);
		EditorKit.edit(viewer, row("Enabled"), 1); // a check cell toggles
		assertEquals(row("Enabled").getCellValue(1), values(editor.getTemplateOutput()[0], "on"));
	}

	@Test
	public void singleWideColumnFits() {
		SsColumn col = new SsColumn("Value", 100);
		SsEntry entry = new SsEntry(null);
		// The caption is 1000 characters, yet the single column must stay narrower than the tree's
		// client area.
		entry.addBasicCell("Caption", "wide ".repeat(200), col);
		ArrayList<SsEntry> input = new ArrayList<>();
		input.add(entry);
		PropertyViewer single = new PropertyViewer(shell, new SsColumn[] { col });
		shell.layout();
		single.setPropertyInput(input);
		assertTrue(single.getTree().getColumn(0).getWidth() < single.getTree().getClientArea().width);
	}
}
