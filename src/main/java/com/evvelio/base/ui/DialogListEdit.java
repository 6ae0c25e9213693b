/*
 * Dialog that splits a delimited string into items and lets the user add, delete and reorder them
 * within the count and read-only rules of a LIST feature, then joins them back on OK. The items
 * field is the model and the SWT list mirrors it; each edit changes both in step. getArrayText
 * returns the joined result only after an accepted OK, otherwise the text given at construction,
 * with null turned into "".
 */
package com.evvelio.base.ui;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.JSON;
import com.evvelio.base.Message;
import com.evvelio.base.Util;
import com.evvelio.base.editor.SsEntry;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Edits a delimited list of values (template feature LIST{type, fixed, max, min, delimiter, readOnly[], combo[]}).
 */
public class DialogListEdit extends DialogStatusLine {
	private String arrayText;
	private final CommonTemplateEntry.FeatureListJson feature;
	private final String delimiter;
	private final String helpMessage;
	private final ArrayList<String> items = new ArrayList<>();
	private List list;
	private Combo cboItem;

	public DialogListEdit(String title, String currentText, String featureJson, SsEntry entry) {
		super(title);
		// Without feature JSON a new FeatureListJson is used, and an empty delimiter falls back to
		// a comma.
		CommonTemplateEntry.FeatureListJson json = Util.CString.IsNullOrEmpty(featureJson) ? null
				: JSON.deserialize(featureJson, CommonTemplateEntry.FeatureListJson.class);
		feature = json == null ? new CommonTemplateEntry.FeatureListJson() : json;
		delimiter = Util.CString.IsNullOrEmpty(feature.delimiter) ? "," : feature.delimiter;
		helpMessage = entry == null ? null : entry.getHelpText();
		arrayText = currentText == null ? "" : currentText;
		// Pattern.quote makes the delimiter literal, so "|" or "." split as plain text; items are
		// trimmed and blank ones dropped, e.g. "a, ,b" gives [a, b].
		for (String item : arrayText.split(java.util.regex.Pattern.quote(delimiter)))
			if (!item.trim().isEmpty())
				items.add(item.trim());
	}

	public String getArrayText() {
		return arrayText;
	}

	private boolean isReadOnly(int index) {
		// readOnly holds positions, so protection belongs to an index, not to the text that sits
		// there.
		return feature.readOnly != null && Arrays.stream(feature.readOnly).anyMatch(i -> i == index);
	}

	private int maxCount() {
		// A fixed value above 0 sets both bounds; otherwise a null or 0 max means no upper limit.
		// E.g. fixed 3 gives max 3 and min 3.
		return feature.fixed != null && feature.fixed > 0 ? feature.fixed : feature.max == null || feature.max == 0 ? Integer.MAX_VALUE : feature.max;
	}

	private int minCount() {
		// A null min means no lower bound.
		return feature.fixed != null && feature.fixed > 0 ? feature.fixed : feature.min == null ? 0 : feature.min;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		if (!Util.CString.IsNullOrEmpty(helpMessage)) {
			Label lblHelp = new Label(area, SWT.WRAP);
			lblHelp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			lblHelp.setText(helpMessage);
		}

		list = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		gd.heightHint = 150;
		list.setLayoutData(gd);
		list.setItems(items.toArray(new String[0]));

		Composite buttons = new Composite(area, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 2));
		newButton(buttons, Message.Common_Delete, () -> deleteItem(list.getSelectionIndex()));
		newButton(buttons, "Up", () -> moveItem(list.getSelectionIndex(), -1));
		newButton(buttons, "Down", () -> moveItem(list.getSelectionIndex(), 1));

		cboItem = new Combo(area, feature.combo != null ? SWT.READ_ONLY | SWT.DROP_DOWN : SWT.DROP_DOWN);
		cboItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (feature.combo != null)
			cboItem.setItems(feature.combo);
		newButton(area, Message.Common_Add, () -> addItem(cboItem.getText()));
		return area;
	}

	private void newButton(Composite parent, String text, Runnable action) {
		Button btn = new Button(parent, SWT.PUSH);
		btn.setText(text);
		btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		btn.addListener(SWT.Selection, e -> action.run());
	}

	// Adds an item after the selection (or at the end), within the count limit
	boolean addItem(String text) {
		text = text == null ? "" : text.trim();
		// Text containing the delimiter is refused because, once joined, it would split into
		// several items when parsed again.
		if (text.isEmpty() || text.contains(delimiter) || items.size() >= maxCount()) {
			setErrorStatus(text.isEmpty() || text.contains(delimiter) ? "Invalid item: " + Util.quote(text)
					: Message.DialogArrayEdit_too_many_entry + maxCount());
			return false;
		}
		// With no selection the item goes to the end; with index 1 of [a, b, c] selected, x is
		// inserted at 2, giving [a, b, x, c], and becomes the selection.
		int index = list.getSelectionIndex() < 0 ? items.size() : list.getSelectionIndex() + 1;
		items.add(index, text);
		list.add(text, index);
		list.setSelection(index);
		setStatus("");
		return true;
	}

	boolean deleteItem(int index) {
		// getSelectionIndex gives -1 when nothing is selected. The message names the count limit
		// when the list is at its minimum, otherwise the read-only rule.
		if (index < 0 || isReadOnly(index) || items.size() <= minCount()) {
			setErrorStatus(items.size() <= minCount() ? Message.DialogArrayEdit_too_few_entry + minCount() : "Read-only item");
			return false;
		}
		items.remove(index);
		list.remove(index);
		setStatus("");
		return true;
	}

	boolean moveItem(int index, int offset) {
		int target = index + offset;
		// Both the moving item and its neighbour must be writable, so the text at a read-only
		// index never changes. Moves past either end fail without a status message.
		if (index < 0 || target < 0 || target >= items.size() || isReadOnly(index) || isReadOnly(target))
			return false;
		// Since offset is ±1, removing and reinserting swaps neighbours: moving index 1 down in
		// [a, b, c] gives [a, c, b]. The whole widget is then reloaded from items.
		items.add(target, items.remove(index));
		list.setItems(items.toArray(new String[0]));
		list.setSelection(target);
		return true;
	}

	@Override
	protected void okPressed() {
		// The starting text may already hold fewer than min items, so the count is checked again
		// before accepting.
		if (items.size() < minCount()) {
			setErrorStatus(Message.DialogArrayEdit_too_few_entry + minCount());
			return;
		}
		// Items are joined with the bare delimiter, so any spacing the input had after a delimiter
		// is not kept.
		arrayText = String.join(delimiter, items);
		super.okPressed();
	}
}
