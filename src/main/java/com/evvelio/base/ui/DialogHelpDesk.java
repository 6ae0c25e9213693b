/*
 * Builds a modal feedback form with a painted banner, a scrollable three-column grid of labelled
 * inputs, and a Send button that is enabled only while every required field holds non-blank text.
 * Each input is wrapped in a CtrlInfo that adds its title label, the control and a status icon as
 * one grid row, and is registered in the static MAP_CTRL under a fixed key. Modify listeners on
 * the text fields rerun verification(), which refreshes every icon and the button. Confirming Send
 * copies each registered field's text into an ordered map that callers read with getOutput() after
 * the dialog closes.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.Resource;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.preference.account.AccountMgmt;
import com.evvelio.base.sharp.Delegates;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DialogHelpDesk extends DialogStatusLine {
	/**
	 * Pixel offset used for two things: moving the banner title up and the description down from
	 * centre, and as the left and right margin of the field grid.
	 */
	private static final int SIZE_SHIFT = 20;

	public enum INDEX {
		SOURCE, PLATFORM, BUILD_KEY, SDR_CALC, SDR, FRU, DTS, XML, VPN, LIVEUPDATE,INSTALLER, ACTIVATE, OTHER
	}
	/**
	 * Both fonts are built once, when the class loads, on the display current at that moment, and
	 * every dialog instance shares them.
	 */
	private static final Font FONT_TITLE = new Font(Display.getCurrent(), "Arabic Transparent", 30, SWT.NORMAL);
	private static final Font FONT_DESC = new Font(Display.getCurrent(), "Arabic Transparent", 14, SWT.NORMAL);
	public static final String TITLE = Message.Menu_Server_HelpDesk;
	private static final String KEY_TYPE = "Feedback Type:";
	private static final String KEY_CAT = "Service Category:";
	private static final String KEY_VER = "SupervyseIDE Version:";
	private static final String KEY_STEP = "Steps to Duplicate the Issue:";
	private static final String KEY_OTHER = "Other feedback/suggestion:";
	private static final String KEY_NAME = "Your Name:";
	private static final String KEY_COMPANY = "Company:";
	private static final String KEY_MAIL = "Company e-mail:";

	/**
	 * Static, so one map serves all instances. Each createDialogArea puts under the same eight
	 * keys, which replaces earlier entries but keeps the first insertion order. That order sets
	 * the order of verification and of the output map.
	 */
	private static final Map<String, CtrlInfo> MAP_CTRL = new LinkedHashMap<>();

	/**
	 * Public, and keyed by the same strings that appear as keys in the map genData returns.
	 */
	public static final Map<String, String> MAP_MARKDOWN_COLOR = new HashMap<>();
	static {
		MAP_MARKDOWN_COLOR.put(KEY_TYPE, "info");
		MAP_MARKDOWN_COLOR.put(KEY_CAT, "info");
		MAP_MARKDOWN_COLOR.put(KEY_VER, "info");
		MAP_MARKDOWN_COLOR.put(KEY_STEP, "warning");
		MAP_MARKDOWN_COLOR.put(KEY_OTHER, "warning");
		MAP_MARKDOWN_COLOR.put(KEY_NAME, "comment");
		MAP_MARKDOWN_COLOR.put(KEY_COMPANY, "comment");
		MAP_MARKDOWN_COLOR.put(KEY_MAIL, "comment");
	}

	/**
	 * Insertion order here, not the enum order, decides the order of the category combo items; for
	 * example DTS and XML come before SDR_CALC.
	 */
	private static final Map<INDEX, String> MAP_CAT;

	static {
		MAP_CAT = new LinkedHashMap<>();
		MAP_CAT.put(INDEX.SOURCE, Message.HelpDesk_Category_Source_Control);
		MAP_CAT.put(INDEX.PLATFORM, Message.HelpDesk_Category_Platform_Mgnt);
		MAP_CAT.put(INDEX.BUILD_KEY, Message.HelpDesk_Category_Process_Build_Key);
		MAP_CAT.put(INDEX.DTS, Message.HelpDesk_Category_Editor_DTS);
		MAP_CAT.put(INDEX.XML, Message.HelpDesk_Category_Editor_XML);
		MAP_CAT.put(INDEX.SDR_CALC, Message.HelpDesk_Category_Editor_SDR_CALC);
		MAP_CAT.put(INDEX.SDR, Message.HelpDesk_Category_Editor_SDR);
		MAP_CAT.put(INDEX.FRU, Message.HelpDesk_Category_Editor_FRU);
		MAP_CAT.put(INDEX.VPN, Message.HelpDesk_Category_Conn_VPN);
		MAP_CAT.put(INDEX.LIVEUPDATE, Message.HelpDesk_Category_Live_Update);
		MAP_CAT.put(INDEX.INSTALLER, Message.HelpDesk_Category_Installer);
		MAP_CAT.put(INDEX.ACTIVATE, Message.HelpDesk_Activate);
		MAP_CAT.put(INDEX.OTHER, Message.HelpDesk_Category_Others);
	}

	private ScrolledComposite sc;
	/**
	 * A per-instance copy, so the no-argument constructor can drop entries without changing
	 * MAP_CAT for other dialogs.
	 */
	private final Map<INDEX, String> categories = new LinkedHashMap<>(MAP_CAT);
	/**
	 * Stays null unless the user confirms Send, so a null from getOutput means the dialog closed
	 * without sending.
	 */
	private Map<String, String> output = null;
	private INDEX index;
	private Button btnSend;

	/**
	 * Preselects PLATFORM and trims the list to SOURCE, PLATFORM, DTS, LIVEUPDATE, INSTALLER,
	 * ACTIVATE and OTHER. The removals run before the dialog area is built, so the combo sees the
	 * shorter list.
	 */
	public DialogHelpDesk() {
		this(INDEX.PLATFORM);
		categories.remove(INDEX.BUILD_KEY);
		categories.remove(INDEX.XML);
		categories.remove(INDEX.SDR_CALC);
		categories.remove(INDEX.SDR);
		categories.remove(INDEX.FRU);
		categories.remove(INDEX.VPN);

	}

	/**
	 * The category combo is later set to this index's label looked up in categories.
	 */
	public DialogHelpDesk(INDEX index) {
		super(TITLE);
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.index = index;
	}

	/**
	 * Centres text in the control, then moves it vertically by shift. For example, a 400x200
	 * control and 120x30 text give x=140 and y=85+shift, so the title lands at 65 and the
	 * description at 105.
	 */
	private void drawText(GC gc, Control control, String text, Font font, int shift) {
		gc.setFont(font);
		gc.setForeground(Def.COLOR_WHITE);
		Point sizeText = gc.textExtent(text);
		gc.drawText(text, (control.getSize().x - sizeText.x) / 2, (control.getSize().y - sizeText.y) / 2 + shift, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Zeroing the inherited layout's margins lets the banner and the scrolled area reach the
		// dialog edges.
		Composite container = (Composite) super.createDialogArea(parent);
		((GridLayout) container.getLayout()).marginHeight = 0;
		((GridLayout) container.getLayout()).marginWidth = 0;
		Composite compBanner = new Composite(container, SWT.NONE);
		compBanner.setLayout(new GridLayout(1, false));
		compBanner.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label lblBanner = new Label(compBanner, SWT.BORDER);
		lblBanner.setLayoutData(new GridData(GridData.FILL_BOTH));
		lblBanner.setImage(Resource.imageBanner);
		// The text is drawn over the banner image on every paint rather than being stored in the
		// label.
		lblBanner.addPaintListener(e -> {
			drawText(e.gc, lblBanner, Message.HelpDesk_Title, FONT_TITLE, -SIZE_SHIFT);
			drawText(e.gc, lblBanner, Message.HelpDesk_Desc, FONT_DESC, SIZE_SHIFT);
		});

		sc = new ScrolledComposite(container, SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite comp = new Composite(sc, SWT.NONE);
		// The three columns match the three cells that each CtrlInfo.createControl adds: title,
		// control and status icon.
		GridLayout layoutRow = new GridLayout(3, false);
		layoutRow.marginLeft = SIZE_SHIFT;
		layoutRow.marginRight = SIZE_SHIFT;
		comp.setLayout(layoutRow);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));


		CtrlInfo infoType = new CtrlInfo(Message.HelpDesk_Type, comp);
		infoType.createControl(() -> {
			Combo cboType = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
			String[] types = new String[] { Message.HelpDesk_Type_Bug, Message.HelpDesk_Type_Suggest,
					Message.HelpDesk_Type_QA };
			cboType.setItems(types);
			// The first type is preselected, so this read-only required combo always has a
			// selection.
			cboType.setText(types[0]);
			return cboType;
		});
		MAP_CTRL.put(KEY_TYPE, infoType);
		CtrlInfo infoCat = new CtrlInfo(Message.HelpDesk_Category, comp);
		infoCat.createControl(() -> {
			Combo cboCat = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
			cboCat.setItems(categories.values().toArray(i -> new String[i]));
			cboCat.setText(categories.get(index));
			return cboCat;
		});
		MAP_CTRL.put(KEY_CAT, infoCat);

		// Not registered in MAP_CTRL, so this explanatory label row takes no part in verification
		// or output. Because required is false, its icon cell stays empty.
		new CtrlInfo("", comp, false).createControl(() -> {
			Label lbl = new Label(comp, SWT.WRAP);
			lbl.setText(Message.HelpDesk_Detail);
			return lbl;
		});
		
		CtrlInfo infoVersion = new CtrlInfo(Message.HelpDesk_Version, comp);
		infoVersion.createControl(() -> {
			Text txtVersion = new Text(comp, SWT.BORDER);
			txtVersion.setText(UtilSys.getIdeVersion());
			return txtVersion;
		});
		// Only Text controls get a modify listener, so the combos are checked only when another
		// field triggers verification.
		infoVersion.verification(() -> verification());
		MAP_CTRL.put(KEY_VER, infoVersion);
		
		CtrlInfo infoStep = new CtrlInfo(Message.HelpDesk_Steps, comp);
		((GridData) infoStep.createControl(() -> {
			Text txtStep = new Text(comp, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			txtStep.setText("");
			return txtStep;
		}).getLayoutData()).heightHint = 60;
		infoStep.verification(() -> verification());
		MAP_CTRL.put(KEY_STEP, infoStep);

		// Optional, so its icon starts empty and blank text still passes isValid.
		CtrlInfo infoOther = new CtrlInfo(Message.HelpDesk_Other, comp, false);
		((GridData) infoOther.createControl(() -> {
			Text txtStep = new Text(comp, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			txtStep.setText("");
			return txtStep;
		}).getLayoutData()).heightHint = 60;
		MAP_CTRL.put(KEY_OTHER, infoOther);


		new CtrlInfo("", comp, false).createControl(() -> {
			Label lbl = new Label(comp, SWT.WRAP);
			lbl.setText(Message.HelpDesk_Contact);
			return lbl;
		});

		CtrlInfo infoName = new CtrlInfo(Message.HelpDesk_Name, comp);
		infoName.createControl(() -> {
			Text txtName = new Text(comp, SWT.BORDER);
			txtName.setText(AccountMgmt.getAccount());
			return txtName;
		});
		infoName.verification(() -> verification());
		MAP_CTRL.put(KEY_NAME, infoName);
		
		CtrlInfo infoCompany = new CtrlInfo(Message.HelpDesk_Company, comp, false);
		infoCompany.createControl(() -> {
			Text txtCompany = new Text(comp, SWT.BORDER);
			// Prefill the company with the first label of the mail domain
			String mail = AccountMgmt.getMail();
			if (!Util.CString.IsNullOrEmpty(mail)) {
				String[] arr = AccountMgmt.getMail().split("@");
				if (arr != null && arr.length > 1) {
					String domain = arr[1];
					if (!Util.CString.IsNullOrEmpty(domain)&&arr != null && arr.length > 1) {
						arr = domain.split("\\.");
						txtCompany.setText(arr[0]);
					}
				}
			}
			
			return txtCompany;
		});
		MAP_CTRL.put(KEY_COMPANY, infoCompany);

		CtrlInfo infoMail = new CtrlInfo(Message.HelpDesk_Mail, comp);
		infoMail.createControl(() -> {
			Text txtMail = new Text(comp, SWT.BORDER);
			txtMail.setText(AccountMgmt.getMail());
			return txtMail;
		});
		infoMail.verification(() -> verification());
		MAP_CTRL.put(KEY_MAIL, infoMail);
		
		// Empty filler that takes the title column, so the Send button lands in the control
		// column.
		new Label(comp, SWT.NONE);
		btnSend = new Button(comp, SWT.BORDER);
		btnSend.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
		btnSend.setText(Message.HelpDesk_Feedback);
		// Starts disabled; the verification() call below enables it if the prefilled values
		// already satisfy every required field.
		btnSend.setEnabled(false);
		btnSend.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If the user declines, nothing is collected or closed. Output is captured before
				// okPressed so the values survive disposal of the widgets.
				boolean result = Ui.showQuestion(Message.HelpDesk_Feedback,
						Message.HelpDesk_Send_Feedback);
				if (result) {
					output = genData();
					okPressed();
				}
			}
		});
		// Runs after btnSend exists, so this first check sets both the icons and the button state.
		verification();
		sc.setContent(comp);
		
		return container;
	}

	/**
	 * Checks every registered field, updates each status icon and tooltip, and enables Send only
	 * when no field fails. Returns true when at least one field is invalid, so true means an error
	 * was found.
	 */
	public boolean verification() {
		boolean hasError = false;
		for (Map.Entry<String, CtrlInfo> entry : MAP_CTRL.entrySet()) {
			CtrlInfo info = entry.getValue(); 
			if(!info.isValid()) {
				hasError = true;
			}
			// Colons are stripped from the title; for example, a title 'Name:' appears as 'Name'
			// in the tooltip.
			String message = String.format("'%s' %s", info.getTitle().replace(":", ""),
					Message.HelpDesk_Require_Field);
			info.setError(!info.isValid(), message);
		}
		// btnSend is null until createDialogArea reaches the button.
		if(btnSend != null)
			btnSend.setEnabled(!hasError);
		return hasError;
	}

	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		// The minimum content size is the dialog's initial size less the banner image height and
		// 50 pixels. For example, a dialog 600 high with a 150-pixel banner gives 400.
		sc.setMinSize(size.x, size.y - Resource.imageBanner.getBounds().height - 50);
		return size;
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		UtilSwt.setDialogCenter(this.getShell());
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// No standard button bar is built; the Send button closes the dialog itself through
		// okPressed.
		return null;
	}

	/**
	 * Keys follow MAP_CTRL order: type, category, version, steps, other, name, company, mail.
	 * Values are each control's current text.
	 */
	private Map<String, String> genData() {
		Map<String, String> map = new LinkedHashMap<>();
		for (Map.Entry<String, CtrlInfo> entry : MAP_CTRL.entrySet()) {
			map.put(entry.getKey(), entry.getValue().getText());
		}
		return map;
	}

	public Map<String, String> getOutput() {
		return output;
	}

	/**
	 * Owns one grid row (title label, input control and status icon label) and records whether the
	 * field is required.
	 */
	class CtrlInfo {
		String title;
		String fontColor;
		Composite parent;
		Control control;
		boolean required;
		Label lblImage;

		public CtrlInfo(String title, Composite parent) {
			this(title, parent, true);
		}

		public CtrlInfo(String title, Composite parent, boolean required) {
			this.title = title;
			this.parent = parent;
			this.required = required;
		}

		private void createTitleLabel() {
			Label lblType = new Label(parent, SWT.RIGHT | SWT.WRAP);
			lblType.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			((GridData) lblType.getLayoutData()).widthHint = 250;
			lblType.setText(title);
		}

		private void createImageLabel() {
			lblImage = new Label(parent, SWT.RIGHT | SWT.WRAP);
			lblImage.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			((GridData) lblImage.getLayoutData()).widthHint = 20;
			lblImage.setImage(required ? Resource.imageExclamationMark16 : null);
		}

		/**
		 * The supplier has to create its control in parent after the title label is added, so the
		 * grid cells stay in order. The image label is added last. When ctrl is null, only the
		 * title cell is added and null is returned.
		 */
		public Control createControl(Delegates.Func<Control> ctrl) {
			createTitleLabel();
			if (ctrl != null) {
				control = ctrl.Invoke();
				control.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				((GridData) control.getLayoutData()).widthHint = 350;
				createImageLabel();
				return control;
			}
			return null;
		}

		/**
		 * The action runs on each text modification; other control types are ignored.
		 */
		public void verification(Delegates.Action action) {
			if (control instanceof Text) {
				((Text) control).addModifyListener(e -> {
					if (action != null)
						action.Invoke();
				});
			}
		}
		
		/**
		 * Relies on lblImage, so createControl must already have run with a non-null supplier.
		 */
		public void setError(boolean error, String message) {
			lblImage.setImage(error ? Resource.imageExclamationMark16 : null);
			lblImage.setToolTipText(error ? message : null);
		}
		
		/**
		 * Only Combo and Text controls yield text; any other control gives null.
		 */
		public String getText() {
			if(control instanceof Combo) {
				return ((Combo)control).getText();
			} else if (control instanceof Text) {
				return ((Text)control).getText();
			}
			return null;
		}

		public Control getControl() {
			return control;
		}
		
		public boolean isRequired() {
			return required;
		}
		
		/**
		 * Blank or whitespace-only text fails a required field; optional fields always pass.
		 */
		public boolean isValid(){
			if(required)
				return !getText().trim().isEmpty();
			return true;
		}

		public String getTitle() {
			return title;
		}
	}
}
