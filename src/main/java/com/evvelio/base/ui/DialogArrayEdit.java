/*
 * A dialog for editing a byte array held as text, with one viewer row per byte. The constructor
 * normalises the text: empty input becomes zero bytes, and a fixed size pads or cuts the values.
 * `createDialogArea` builds a `StructViewer` and loads rows from `arrayText`. The menu and content
 * listeners add or delete rows within the size limits, and each change goes back through
 * `arrayText` before the rows are rebuilt. `okPressed` reads the viewer back into `arrayText`,
 * which callers get from `getArrayText`.
 */
package com.evvelio.base.ui;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Message;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.editor.PropertyMenu;
import com.evvelio.base.editor.PropertyViewer;
import com.evvelio.base.editor.SsColumn;
import com.evvelio.base.editor.SsContentChangedAdapter;
import com.evvelio.base.editor.SsEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DialogArrayEdit extends DialogStatusLine {
    private static final String CALL_BACK_ON_ENTRY_MODIFY = "onEntryModify";
    /**
     * Row labels are 1-based, so the byte at position 0 shows as `1`.
     */
    private static final int BYTE_INDEX_BASE = 1;
    private static final String DEFAULT_TITLE = Message.DialogArrayEdit_hex_edit;

    private String arrayText;
    private StructViewer arrayEditor;
    private PropertyViewer theViewer;
    /**
     * A value of 0 means variable length. `maxSize` becomes 16 when it is null or 0, and `minSize`
     * defaults to 0.
     */
    private int fixedSize;
    private int maxSize;
    private int minSize;
    /**
     * Holds 0-based byte positions shown disabled, and the names of the callbacks to run.
     */
    private List<Integer> lstReadOnly = null;
    private List<String> lstCallBack = null;

    private String helpMessage;
    private String[] items;
    private CommonTemplateEntry template = null;

    public DialogArrayEdit(String title, String currentText, Integer fixedSize, Integer maxSize, Integer minSize,
	    int[] readOnly, String[] callBack, String[] items, SsEntry entry) {

	super(title == null ? DEFAULT_TITLE : title);

	this.fixedSize = fixedSize == null ? 0 : fixedSize;
	this.maxSize = maxSize == null || maxSize == 0 ? 16 : maxSize;
	this.minSize = minSize == null ? 0 : minSize;

	// `entry` and `currentText` must be non-null; both are dereferenced here.
	this.helpMessage = entry.getHelpText();
	this.template = entry.getTemplate();

	if (readOnly != null) {
	    lstReadOnly = Arrays.stream(readOnly).boxed().collect(Collectors.toList());
	}
	if (callBack != null) {
	    lstCallBack = Arrays.asList(callBack);
	}

	this.items = items;

	arrayText = Util.spaceTrim(currentText.trim());

	// With `minSize` 3, empty input becomes `0x00 0x00 0x00`; with `minSize` 0 it becomes a single
	// `0x00`.
	if (arrayText.isEmpty()) {
	    for (int i = 0; i < (this.minSize == 0 ? 1 : this.minSize); i++) {
		arrayText += "0x00 ";
	    }
	    arrayText = arrayText.trim();
	}

	// Variable-length arrays keep the text as entered.
	if (this.fixedSize <= 0) {
	    return;
	}

	ArrayList<Integer> array = Util.valueStringToArray(arrayText);
	ArrayList<Integer> fixed = new ArrayList<>();

	// For `fixedSize` 4 and input `0x01 0x02`, the values become 01, 02, 0 and 0. Extra values
	// beyond the fixed size are dropped.
	for (int i = 0; i < this.fixedSize; i++) {
	    fixed.add(i < array.size() ? array.get(i) : 0);

	}

	arrayText = arrayToText(fixed);
    }

    public String getArrayText() {
	return arrayText;
    }

    public void setArrayText(String str) {
	arrayText = str;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	Composite area = (Composite) super.createDialogArea(parent);

	String help = fixedSize == 0 ? Message.DialogArrayEdit_add_entry
		: Message.DialogArrayEdit_len_fix + fixedSize;
	new Label(area, SWT.NONE).setText(help);

	Composite container = new Composite(area, SWT.NONE);
	container.setLayoutData(new GridData(GridData.FILL_BOTH));
	container.setLayout(new FillLayout(SWT.HORIZONTAL));

	// With help text the viewer is built with a help area showing that text; otherwise without it.
	if (helpMessage != null && !helpMessage.isBlank()) {
	    arrayEditor = new StructViewer(container, 100, -30, false);
	    arrayEditor.setRefreshHelpOnSelectedEntry(false);
	    arrayEditor.setHelpText(helpMessage);

	} else {
	    arrayEditor = new StructViewer(container, 1, 0, false);
	}
	theViewer = arrayEditor.getViewer();
	initMenu();

	convertArraySetInput();

	return area;
    }

    private void initMenu() {

	// to enable add and delete.
	theViewer.addMenuListener(new PropertyMenu.IPropertyMenuListener() {

	    // Add and delete are offered only for variable-length arrays, and delete also needs at
	    // least one row.
	    boolean supported = fixedSize == 0;

	    @Override
	    public boolean addMenuEntry(SsEntry entry) {
		return supported;
	    }

	    @Override
	    public boolean addMenuDelete(SsEntry entry) {
		if (theViewer.getPropertyOutput().size() > 0) {
		    if (supported) {
			return true;
		    }
		}

		return false;

	    }

	    @Override
	    public boolean addMenuCategory(SsEntry entry) {
		return false;
	    }
	});

	theViewer.addContentChangedListener(new SsContentChangedAdapter() {

	    @Override
	    public SsEntry addEntry(SsColumn[] columns, SsEntry parent) {
		// With `maxSize` 16 and 14 rows, `remaine` is 2 and the user picks a count. At 1 a single
		// row is added. At 0 or less a message appears and nothing is added.
		int curr_size = theViewer.getPropertyOutput().size();
		int remaine = maxSize - curr_size;
		int count = 1;
		if (remaine > 1) {
		    count = Ui.selectNumberOfEntry(remaine);
		}

		else if (remaine <= 0) {
		    Ui.showMessage(Message.DialogArrayEdit_too_many_entry + maxSize);
		    return null;
		}

		// Cell 0 of the selected row, or of the last row, holds the 1-based label. For example, a
		// row labelled 3 gives 2, the 0-based index passed on to `arrayEditor`.
		int byteIndex = BYTE_INDEX_BASE - 1;
		/*
		 * has data
		 */

		if (curr_size > 0) {
		    SsEntry selection = theViewer.getSelectedEntry();
		    if (selection == null) {
			ArrayList<SsEntry> allEntries = theViewer.getPropertyOutput();
			selection = allEntries.get(allEntries.size() - 1);
		    }

		    // the first cell holds the 1-based byte index
		    byteIndex = Util.val(selection.getCellValue(0));
		    if (byteIndex > BYTE_INDEX_BASE - 1) {
			byteIndex--;
		    }
		}

		// With no rows, each pass appends one zero byte. Otherwise each pass rereads the viewer
		// with an entry at the next index. The rows are rebuilt after each pass so the next pass
		// sees them. Null is returned because the viewer is already reloaded.
		arrayText = "";

		for (int i = 0; i < count; i++) {
		    if (curr_size == 0) {
			arrayText += "0x00 ";
		    }

		    else {
			convertUiToArrayText(byteIndex + i);
		    }

		    convertArraySetInput();
		}

		return null;
	    }

	    @Override
	    public Boolean beforeDelete(Object[] objects, ArrayList<SsEntry> lstEntry) {
		// With 5 rows and `minSize` 4, deleting 2 leaves 3, so the delete is refused.
		if (lstEntry.size() - (objects.length) < minSize) {

		    Ui.showErrorMessage(
			    Message.DialogArrayEdit_too_many_delete + minSize, Message.DialogArrayEdit_delete_failed);
		    return false;
		}

		return true;
	    }

	    int select_index = -1;

	    @Override
	    public Boolean delete(SsEntry entry, ArrayList<SsEntry> lstEntry) {
		if (lstEntry.size() - 1 < minSize) {
		    Ui.showMessage(Message.DialogArrayEdit_too_few_entry + minSize);
		    return false;
		}

		// Remembers the row before the deleted one so `hasEdited` can select it after the rebuild.
		// Deleting the first row gives -1, which is not selected.
		select_index = lstEntry.indexOf(entry);

		if (lstEntry.size() - 1 > BYTE_INDEX_BASE - 1) {
		    select_index--;
		}

		boolean status = lstEntry.remove(entry);

		if (status) {

		    theViewer.setPropertyInput(lstEntry);
		}

		return status;
	    }

	    @Override
	    public void hasEdited(String key, String action) {
		// After a delete, the rows are rebuilt from the viewer's text so labels and offsets
		// renumber without gaps.
		if (action.equals("DEL")) {

		    convertUiToArrayText(null);
		    convertArraySetInput();

		    ArrayList<SsEntry> lstEntry = theViewer.getPropertyOutput();
		    if (lstEntry != null && select_index >= 0 && select_index < lstEntry.size())
			theViewer.setSelection(lstEntry.get(select_index));
		}
	    }
	});
    }

    private void onEntryModify(String xmlKey, ArrayList<SsEntry> lstEntry) {
	// For the `read_offset` template, cell 3 of the first row gets the number of rows after it; 5
	// rows give `4`.
	if (xmlKey.equals("read_offset")) {
	    int size = lstEntry.size() - 1;
	    lstEntry.get(0).setCellValue(3, String.valueOf(size));
	}
    }

    // fill the entries from arrayText
    private void convertArraySetInput() {
	ArrayList<SsEntry> lstInput = new ArrayList<>();
	int index = 0;

	// Each value becomes a row with its 1-based label, its hex offset and its hex value. A combo
	// editor is used when `items` is given, otherwise a hex-number editor.
	for (Integer thisOne : Util.valueStringToArray(arrayText)) {

	    SsEntry entry = StructViewer.buildStuctEntry(String.valueOf(index + BYTE_INDEX_BASE), "1",
		    "Offset " + Util.hexString(index, 2, 2), Util.hexString(thisOne, 2, 0),
		    items == null ? "HexNumber" : "Combo", items, "0-7", null);

	    if (lstReadOnly != null && lstReadOnly.contains(index)) {
		entry.setEnabled(false, true);
	    }

	    lstInput.add(entry);
	    index++;
	}

	// Runs before the input is set, so its changes appear in the viewer.
	if (lstCallBack != null && lstCallBack.contains(CALL_BACK_ON_ENTRY_MODIFY) && template != null) {
	    onEntryModify(template.getXmlKey(), lstInput);
	}

	theViewer.setPropertyInput(lstInput);

    }

    private String arrayToText(ArrayList<Integer> myArray) {
	String ret = "";
	for (Integer i : myArray) {

	    // Values are joined by single spaces, with no trailing space.
	    ret += (ret.isEmpty() ? "" : " ") + Util.hexString(i, 2, 2);
	}
	return ret;
    }

    private void convertUiToArrayText(Integer appendIndex) {

	arrayText = arrayEditor.getArrayText(appendIndex);

    }

    @Override
    protected void okPressed() {

	// The final text is read from the viewer before closing, so `getArrayText` returns the edited
	// bytes.
	convertUiToArrayText(null);

	super.okPressed();
    }

    /**
     * Create contents of the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
	return new Point(450, 300);
    }

    @Override
    protected void initializeBounds() {
	super.initializeBounds();
	UtilSwt.setDialogBound(this.getShell(), 512);
    }
}
