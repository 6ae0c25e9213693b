/*
 * Modal dialog that puts a TemplateEditor over the input nodes, with OK and Cancel buttons and an
 * optional read-only description above the editor, and returns the edited nodes through getOutput.
 * createDialogArea and getInitialSize read the description, group sorting and minimum size, so set
 * them before open. Methods that use the editor work only after the dialog area exists. Editor
 * status messages go to the dialog's status line.
 */
package com.evvelio.base.ui;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Plugin;
import com.evvelio.base.SsNode;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.editor.SsInterface;
import com.evvelio.base.editor.TemplateEditor;
import com.evvelio.base.events.Var;
import com.evvelio.base.sharp.KeyValuePair;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog which allows for edit templatized SsNod objects for maintaining data
 * in HashTable vs. editing with StructFields in TreeView
 */
public class DialogTemplate extends DialogStatusLine {
	//region private vars
	/**
	 * Object for editing
	 */
	private TemplateEditor viewer;

	/**
	 * W/H of Columns
	 */
	private int widthDesc, widthValue, widthHelp;

	/**
	 * Set by createButtonsForButtonBar so setButtonOKEnabled can reach the OK button; null until
	 * the button bar is built.
	 */
	Button btnOK;
	Button btnCancel;

	private Object input;
	private boolean iniStyle;

	//endregion

	//region public methods

	public void addModifyListener(SsInterface.SsIModifyListener listener) {
		// The viewer is created in createDialogArea, so this only works after the dialog area has
		// been built.
		viewer.getViewer().addModifyListener(listener);
	}

	public void setButtonOKEnabled(boolean bEnable) {
		// Callable from any thread: off the UI thread it runs itself again synchronously on the UI
		// thread and returns. On the UI thread it does nothing while the button is not yet created
		// or already disposed.
		if (UtilSys.isInvokeRequired()) {
			UtilSys.runOnUiSync(() -> setButtonOKEnabled(bEnable));
			return;
		}
		if (btnOK == null || btnOK.isDisposed())
			return;
		btnOK.setEnabled(bEnable);
	}

	public TemplateEditor getTemplateViewer(){

		return this.viewer;
	}

	/**
	 * C-Tor
	 *
	 * @param wDesc  Width of Description
	 * @param wValue Width of Value
	 * @param wHelp  Width of Help
	 */
	public DialogTemplate(String title, Object input, int wDesc, int wValue,
			int wHelp, boolean iniStyle) {
		// Constructors without a shell pass a null parent, and the overloads without column titles
		// pass empty strings for both titles.
		this((Shell) null, title, input, wDesc, wValue, wHelp, iniStyle);

	}

	public DialogTemplate(Shell shell, String title, Object input, int wDesc, int wValue,
			int wHelp, boolean iniStyle) {
		this(shell, title, input, wDesc, wValue, wHelp, iniStyle, "", "");
	}

	public DialogTemplate(String title, Object input, int wDesc, int wValue,
			int wHelp, boolean iniStyle, String colDesc, String colVal) {
		this((Shell) null, title, input, wDesc, wValue, wHelp, iniStyle, colDesc, colVal);
	}

	public DialogTemplate(Shell shell, String title, Object input, int wDesc, int wValue,
			int wHelp, boolean iniStyle, String colDesc, String colVal) {
		super(shell, title);
		this.widthDesc = wDesc;
		this.widthValue = wValue;
		this.widthHelp = wHelp;
		this.input = input;
		this.iniStyle = iniStyle;
		// Key holds the description column title and Value the value column title; the pair goes
		// to the TemplateEditor in createDialogArea.
		this.overrideColumnTitle.Key = colDesc;
		this.overrideColumnTitle.Value = colVal;
	}

	/**
	 * Applied to the editor only in createDialogArea, so changing it after the dialog opens has no
	 * effect.
	 */
	protected boolean templateEditorIsGroupOrdered = true;

	public void setTemplateEditorGroupSorted(boolean bOrdered) {

		templateEditorIsGroupOrdered = bOrdered;
	}



	KeyValuePair<String, String> overrideColumnTitle = new KeyValuePair<>();

	/**
	 * Retrieve Dialog output
	 */
	public SsNode[] getOutput() {
		return viewer.getTemplateOutput();
	}

	/**
	 * Create dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		// The description box exists only for a non-empty description; getInitialSize widens the
		// dialog only when textDescription is non-null.
		if (!Util.CString.IsNullOrEmpty(dialogDescription.get())){
			textDescription = new Text(container, 16779846);
			textDescription.setFont(UtilSwt.getFont(20, false, new Integer[0]));
			textDescription.setEditable(false);
			textDescription.setText(dialogDescription.get());
			textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		}

		viewer = new TemplateEditor(container, widthDesc, widthValue,
				widthHelp,overrideColumnTitle);
		// Passes the first item of each status event to the dialog's status line.
		viewer.statusLineChanged.addDelegate((s, e) -> notifySetStatus(e.get_1()));
		viewer.setGroupSorted(templateEditorIsGroupOrdered);
		viewer.setTemplateInput(input, false);
		viewer.setIniStyle(this.iniStyle);
		viewer.setLayoutData(new
				GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		viewer.setFocus();

		// A negative help width is turned positive for the weight, so 150, 150, 200 and 150, 150,
		// -200 both give weights {300, 200}.
		int weightHelp = widthHelp;
		if (widthHelp < 0) {
			weightHelp = -weightHelp;
		}
		viewer.setWeights(new int[] { widthDesc + widthValue, weightHelp });
		return container;
	}

	Point minSize = null;

	/**
	 * Initial size
	 */
	@Override
	protected Point getInitialSize() {
		Point point = super.getInitialSize();
		// The inherited width is replaced by the sum of the column widths, and the inherited
		// height is kept: 150 + 150 + 200 gives 500.
		point.x = widthDesc + widthValue + widthHelp;
		if (textDescription != null) {
			Point textPoint = textDescription.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// With a description, the width rises to the text width if that is larger, then grows
			// by 30 percent, and the height grows by 40. A 600 pixel text gives 600 * 130 / 100 =
			// 780.
			if(textPoint.x > point.x)
				point.x = textPoint.x;
			//plus 30%width && 40 for button
			point.x = point.x * 130 / 100;
			point.y += 40;
		}

		// A minimum size raises each dimension on its own; main's 800 by 300 lifts a width of 500
		// to 800.
		if (this.minSize != null) {
			if (point.x < this.minSize.x) {
				point.x = this.minSize.x;
			}
			if (point.y < this.minSize.y) {
				point.y = this.minSize.y;
			}
		}
		return point;
	}

	public void setMinSize(Point pt) {
		this.minSize = pt;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		btnOK = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);

		btnCancel = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	Text textDescription = null;
	Var<String> dialogDescription = new Var<>();
	public void setDialogDescription(String description){
		this.dialogDescription.set(description);
	}
//	endregion

//	region entry method

	/**
	 * Testing etc.
	 */
	public static void main(String[] argv) {
		// Demo: builds a node with four template entries and replaces their defaults with values
		// stored in the plugin store under the same keys. On OK it writes each edited value back
		// under its key, and Cancel leaves the store unchanged.
		Plugin.getDisplay();
		Plugin.start("SupervyseIDE");

		SsNode dataNode = new SsNode((SsNode) null, "Editor");
		dataNode.setData("Demo_s_Value", new CommonTemplateEntry(
				"s:::string:string value"));
		dataNode.setData("Demo_b_Value", new CommonTemplateEntry(
				"b:no,yes:no:boolean:boolean value"));
		dataNode.setData("Demo_d32_value", new CommonTemplateEntry(
				"d32:::decimal 32bit:decimal 32bit value"));
		dataNode.setData("Demo_c_value", new CommonTemplateEntry(
				"c:zero,one,two,three:one:combo:combo Value"));

		// load latest values
		for (String key : dataNode.getDataKeys()) {
			if (Plugin.getPluginStore().contains(key)) {
				dataNode.setDataStringAuto(key,
						Plugin.getPluginStore().getString(key));
			}
		}

		//region Show dialog

		DialogTemplate dialog =
				new DialogTemplate("Demo Template Dialog Editor",
						new SsNode[] { dataNode }, 150, 150, 200, true);
		dialog.setMinSize(new Point(800, 300));

		if (dialog.open() == OK) {

			SsNode[] outs = dialog.getOutput();
			if (outs != null && outs.length != 0) {

				for (SsNode output : outs) {
					for (String key : output.getDataKeys()) {
						String value = output.getDataStringAuto(key);
						Plugin.getPluginStore().setValue(key, value);
					}
				}
			}
		}

		//endregion
	}
	//endregion


}
