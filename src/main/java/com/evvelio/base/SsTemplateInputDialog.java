/*
 * Builds a form from CommonTemplateEntry items, with one input widget per entry chosen by its type
 * letter and an error line under the fields. Each widget keeps its entry and its last accepted
 * text in SWT widget data. Every edit goes through modify, which checks the number format, then
 * token validity, then the validation hook, and writes the text back into the entry only when all
 * of them pass. setErrMesg applies the result: while an error stands, OK and every other field are
 * disabled. On OK, okToLeave blocks closing while any field's last accepted text is blank.
 */
package com.evvelio.base;

import com.evvelio.base.ui.DialogStatusLine;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SsTemplateInputDialog extends DialogStatusLine {
	/**
	 * Widget data keys: KEY_TEXT holds a control's last accepted text and KEY_TEMPLATE holds its
	 * source entry.
	 */
	private static final String KEY_TEXT = "Text";
	private static final String KEY_TEMPLATE = "Template";

	private String mesg;
	/**
	 * Parallel to entrys: controls[i] is built from entrys[i] in createDialogArea and stays null
	 * for a null entry or an unknown type.
	 */
	private CommonTemplateEntry[] entrys = new CommonTemplateEntry[0];
	private Control[] controls = new Control[0];
	private Text txtErrMesg;
	private Token tokenMgr;

	private boolean enableOkByDefault = false;
	private boolean forbidCancel = false;

	public SsTemplateInputDialog(String title, String message, CommonTemplateEntry... args) {
		super(title);
		if (title == null) {
			title = Def.getAppTitle();
		}
		this.mesg = message;
		String pluginId = Debug.getCallerPluginId();
		this.tokenMgr = Token.getTokenManagerByPlugin(pluginId);
		int argLen = args.length;
		if (argLen > 0) {
			entrys = args;
			controls = new Control[argLen];
		}
	}

	/**
	 * Protected hook called by modify and validateAllField: text that is blank or only whitespace
	 * yields the entry title followed by the not-empty message, and null accepts the text.
	 */
	protected String validation(String newText, CommonTemplateEntry template) {
		if (newText.trim().isEmpty()) {
			return template.getTitle() + Message.SsTemplateInputDialog_not_empty;
		}
		return null;
	}

	public void enableOkByDefault() {
		enableOkByDefault = true;
	}

	/**
	 * Closing the shell is refused at any time, but the Cancel button is only left out if this is
	 * called before the button bar is built.
	 */
	public void forbidCancel() {
		this.forbidCancel = true;
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		if (forbidCancel) {
			Ui.showMessage(Message.SsTemplateInputDialog_not_allow);
			return false;
		} else {
			return super.canHandleShellCloseEvent();
		}
	}

	protected CommonTemplateEntry[] getEntries() {
		return entrys;
	}

	@Override
	protected void okPressed() {
		if (okToLeave()) {
			super.okPressed();
		}

	}

	/**
	 * Reads the text stored under KEY_TEXT, not the live widget text, so a field whose latest edit
	 * failed is judged by its previous accepted value; the first blank field gets a message and
	 * the focus.
	 */
	protected boolean okToLeave() {
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] != null) {
					String text = ((String) controls[i].getData(KEY_TEXT)).trim();
					if (text.isEmpty()) {
						Ui.showMessage(entrys[i].getTitle() + Message.SsTemplateInputDialog_not_empty);
						controls[i].setFocus();
						return false;
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Before the OK button exists the request is kept in enableOkByDefault, and
	 * createButtonsForButtonBar applies it once the button is built.
	 */
	public void setOKEnable(boolean bEnable) {
		Button btnOk = super.getButton(IDialogConstants.OK_ID);
		if ((btnOk == null) || btnOk.isDisposed()) {
			enableOkByDefault = bEnable;
			return;
		}
		btnOk.setEnabled(bEnable);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		if (!forbidCancel) {
			super.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
		// OK is set three times in a row: from the stored default, then from validate, and last
		// through setErrMesg in validateAllField, so the per-field check decides the starting
		// state.
		setOKEnable(enableOkByDefault);
		String err = validate();
		if (err == null) {
			setOKEnable(true);
		} else {
			setOKEnable(false);
		}
		validateAllField();
	}

	private void validateAllField() {
		for (Control control : controls) {
			if (control != null) {
				Object object = control.getData(KEY_TEMPLATE);
				if ((object != null) && (object instanceof CommonTemplateEntry)) {
					CommonTemplateEntry templateEntry = (CommonTemplateEntry) object;
					final String text = getWidgetText(control);
					String errMesg = validation(text, templateEntry);
					if (errMesg != null) {
						setErrMesg(errMesg, control);
						return;
					}
				}
			}
		}
		setErrMesg(null, null);
	}

	/**
	 * Only a Text in the first position is checked; any other setup counts as valid.
	 */
	protected String validate() {
		if ((controls != null) && (controls.length > 0) && (controls[0] instanceof Text)) {
			Text txt = (Text) controls[0];
			txt.selectAll();
			if (txt.getText().isEmpty()) {
				return "Text Cannot be null";
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		if (mesg != null) {
			Label lblMessage = new Label(composite, SWT.WRAP);
			lblMessage.setText(mesg + Util.space(20));
		}

		for (int i = 0; i < entrys.length; i++) {
			CommonTemplateEntry entry = entrys[i];
			if (entry != null) {
				controls[i] = getControlFromTemplate(composite, entry);
			}

		}
		txtErrMesg = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		txtErrMesg.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtErrMesg.setBackground(txtErrMesg.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Adds an empty spacer label, a title label and one input widget, then stores the entry, its
	 * initial value and the token tag on the widget.
	 */
	private Control getControlFromTemplate(Composite parent, CommonTemplateEntry template) {
		char type = template.getType();
		String[] range = template.getRange();
		String desc = template.getTitle();
		boolean enabled = !template.isReadOnly();
		boolean visible = !template.isHidden();
		String keyword = template.getKeyword();
		String keyType = template.getKeyType();
		boolean isProvider = template.isProvider();
		String defValue = template.getValue();

		new Label(parent, SWT.NONE);
		Label lblTile = new Label(parent, SWT.WRAP);
		lblTile.setText(desc);

		// do we have token info?
		boolean tokenMode = false;
		String tokenValue = null;
		// When the token manager has items for the keyword, those items replace range and the
		// field is forced enabled. A provider becomes an editable text field ('s') and a consumer
		// becomes a read-only combo ('c'), and the "Provider:" or "Consumer:" tag is later handed
		// to the token check.
		if ((keyword != null) && (tokenMgr != null)) {
			range = tokenMgr.getTokenItems(keyword, keyType);
			if (range.length > 0) {
				tokenMode = true;
				enabled = true;
				if (isProvider) {
					type = 's';
					tokenValue = "Provider:" + keyword;
				} else {
					type = 'c';
					tokenValue = "Consumer:" + keyword;
				}
			}
		}

		Control control = null;
		switch (type) {
		case 'd': // decimal
		case 'h': // hexadecimal
		case 'z': // decimal
		case 'f': // Float
		case 's': {
			int style = SWT.BORDER | SWT.SINGLE;
			// A plain 's' entry with a range is read-only, but in token mode it stays editable.
			if ((type == 's') && !tokenMode && (range != null)) {
				style |= SWT.READ_ONLY;
			}
			control = new Text(parent, style);
			((Text) control).setText(defValue);
			((Text) control).addModifyListener(e -> {
				modify(e);
			});
			break;
		}
		case 'c': {
			control = new Combo(parent, SWT.READ_ONLY);
			((Combo) control).setItems(range);
			((Combo) control).setText(defValue);
			((Combo) control).addModifyListener(e -> {
				modify(e);
			});
			((Combo) control).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					modify(e);
				}
			});
			break;
		}
		// Editable drop-down that offers the range items as proposals; accepting a proposal
		// replaces the typed text.
		case 'C': {
			ComboViewer combo_viewer = new ComboViewer(parent, SWT.BORDER | SWT.DROP_DOWN);
			combo_viewer.setLabelProvider(new LabelProvider());
			combo_viewer.setContentProvider(ArrayContentProvider.getInstance());
			combo_viewer.setInput(range);
			ContentProposalAdapter adapter = new ContentProposalAdapter(combo_viewer.getCombo(),
					new ComboContentAdapter(), new Ui.StringArrayContentProposalProvider(combo_viewer.getCombo()), null,
					null);
			adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
			adapter.setFilterStyle(ContentProposalAdapter.FILTER_NONE);

			combo_viewer.setSelection(new StructuredSelection(defValue));
			control = combo_viewer.getCombo();
			if (control != null) {
				((Combo) control).addModifyListener(e -> {
					modify(e);
				});
				((Combo) control).addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						modify(e);
					}
				});
			}
			break;
		}
		// Checkbox labelled with the default value; getWidgetText reports its state as "true" or
		// "false".
		case 'b': {
			control = new Button(parent, SWT.CHECK);
			((Button) control).setText(defValue);
			((Button) control).addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					modify(e);
				}
			});
			break;
		}
		// An unknown type letter creates no control, which is reported below and leaves
		// controls[i] null.
		default:
			Debug.showDebugInfo("Failed to parse type: '" + type + "'!");
			break;
		}

		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		if (control == null) {
			Ui.showInternalError(Message.SsTemplateInputDialog_null_ctl);
		} else {
			control.setLayoutData(gridData);
			control.setVisible(visible);
			control.setEnabled(enabled);
			control.setData(KEY_TEMPLATE, template);
			control.setData(KEY_TEXT, template.getValue());
			control.setData("TokenMode", tokenValue);
		}
		return control;
	}

	private String getWidgetText(Control control) {
		String text = "";
		if (control != null) {
			if (control instanceof Text) {
				text = ((Text) control).getText();
			} else if (control instanceof Combo) {
				text = ((Combo) control).getText();
			} else if (control instanceof Button) {
				text = Boolean.toString(((Button) control).getSelection());
			} else {
				Debug.showDebugInfo("Failed to parse text for Control/Widget: " + control.getClass());
			}
		}
		return text;
	}

	/**
	 * The checks stop at the first message. Only when all of them pass does the text go into the
	 * entry and KEY_TEXT; a rejected edit leaves both at their previous values.
	 */
	protected void modify(TypedEvent e) {
		Control control = (Control) e.widget;
		CommonTemplateEntry entry = (CommonTemplateEntry) control.getData(KEY_TEMPLATE);
		String newText = getWidgetText(control);
		String errMesg = checkNumberIsValid(entry, newText);
		if (errMesg == null) {
			errMesg = checkTokenIsVaild(control, newText, true, true);
			if (errMesg == null) {
				errMesg = validation(newText, (CommonTemplateEntry) control.getData(KEY_TEMPLATE));
			}
		}

		if (errMesg != null) {
			setErrMesg(errMesg, control);
			return;
		}
		// we assume modification text is success.
		entry.setValue(newText);
		control.setData(KEY_TEXT, newText);
		setErrMesg(null, control);
	}

	/**
	 * Only types d, z, h and f are checked, and empty text is rejected first. For 'f', digits and
	 * dots are enough and there is no size check. For 'h', "0x" is stripped, so "0x1F" becomes
	 * "1F", parses as 31 and is compared with the maximum derived from the entry width; a maximum
	 * of -1 skips that comparison.
	 */
	protected String checkNumberIsValid(CommonTemplateEntry entry, String newText) {
		char entryType = entry.getType();
		if ((entryType == 'd') || (entryType == 'h') || (entryType == 'z') || (entryType == 'f')) {
			long curr = 0;
			long max;
			if (newText.isEmpty()) {
				return Message.SsTemplateInputDialog_input_any_num + "...";
			}

			// check dec number
			if (((entryType == 'd') || (entryType == 'z')) && (!newText.matches("^[0-9]+$"))) {
				return Message.SsTemplateInputDialog_input_dec_num + "...";
			} else if (entryType == 'f') { // float number
				if (!newText.matches("^[0-9.]+$")) {
					return Message.SsTemplateInputDialog_input_dec_num + "...";
				}
				return null;
			}

			// check hex number
			if (entryType == 'h') {
				if (newText.contains("0x")) {
					newText = newText.replace("0x", "");
				}
				if (!newText.matches("^[0-9a-fA-F]+$")) {
					return Message.SsTemplateInputDialog_input_hex_mum + "...";
				}
				curr = Long.parseLong(newText, 16);
			} else {
				curr = Long.parseLong(newText);
			}

			max = Util.getMaxFromBit(entry.getWidth());
			if ((max != -1) && (curr > max)) {
				return Message.SsTemplateInputDialog_out_max_size;
			}
		}
		return null;

	}

	private String checkTokenIsVaild(Control control, String newText, boolean silent, boolean updatePrevText) {
		String tokenValue = (String) control.getData("TokenMode");
		if ((tokenValue != null) && (tokenMgr != null)) {
			return tokenMgr.isValid(tokenValue, newText, silent, updatePrevText);
		}
		return null;
	}

	/**
	 * A null message shows a blank two-line placeholder and hides the line. A whitespace-only
	 * message is hidden too but still disables OK, because OK is enabled only for null. An error
	 * disables every control except the one at fault, and clearing it re-enables them all.
	 */
	private void setErrMesg(String errMesg, Control control) {
		if ((txtErrMesg == null) || txtErrMesg.isDisposed()) {
			return;
		}
		txtErrMesg.setText(errMesg == null ? " \n " : errMesg);
		txtErrMesg.setForeground(txtErrMesg.getDisplay().getSystemColor(SWT.COLOR_RED));
		boolean hasError = ((errMesg == null) ? false : StringConverter.removeWhiteSpaces(errMesg).length() > 0);
		txtErrMesg.setEnabled(hasError);
		txtErrMesg.setVisible(hasError);

		Composite parent = txtErrMesg.getParent();
		parent.update();
		Control button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			button.setEnabled(errMesg == null ? true : false);
		}
		for (Control c : controls) {
			if (c != null) {
				if (errMesg == null) {
					c.setEnabled(true);
				} else if (!c.equals(control)) {
					c.setEnabled(false);
				}
			}
		}

	}

	protected Control[] getControls() {
		return controls;
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		Shell shell = getShell();
		int style = 33024;
		UtilSwt.setDialogBound(shell, style);

		txtErrMesg.setForeground(txtErrMesg.getDisplay().getSystemColor(SWT.COLOR_RED));
	}
}
