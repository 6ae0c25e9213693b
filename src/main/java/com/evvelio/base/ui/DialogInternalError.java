/*
 * Shows a modal error window with an image, a title and a message inside a bordered scrolled area,
 * plus Report Help Desk and OK buttons. open() builds the shell, then runs its own event loop
 * until the shell is disposed. The Image, Title and ErrorMessage properties store their values and
 * push them into the widgets once those exist; createContents reads the stored values, so they can
 * be set before or after open. The buttons only raise the OKClicked and ReportHelpDeskClicked
 * events, so a handler has to call close() to end the loop.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.graphics.controls.BaseCanvasWidgetComposite;
import com.evvelio.base.graphics.controls.LabelWidget;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class DialogInternalError extends Dialog {
	protected Object result;
	protected Shell shlSupervyseideError;
	BaseCanvasWidgetComposite lblImage;
	CLabel lblOopsTitle;
	CLabel lblErrorMessage;
	Button btnReportHelpDesk;
	Button btnOK;

	/**
	 * Create the dialog.
	 */
	public DialogInternalError(Shell parent, int style) {
		super(parent, style);
		// The shell built in createContents takes its title from the application title, not from
		// this text.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Blocks the caller: the loop dispatches events until the shell is disposed, which close()
		// brings about by closing it.
		createContents();
		shlSupervyseideError.open();
		shlSupervyseideError.layout();
		Display display = getParent().getDisplay();
		while (!shlSupervyseideError.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	public interface ButtonClickedEventHandler
			extends INotification<INotificationEventArgs.INotificationEventArg1<Button>> {

	}
	
	/**
	 * Each event is invoked with this dialog and the clicked button; neither closes the shell on
	 * its own.
	 */
	public EventDelegate<ButtonClickedEventHandler> OKClicked = new EventDelegate<>();
	public EventDelegate<ButtonClickedEventHandler> ReportHelpDeskClicked = new EventDelegate<>();
	
	public void close() {
		shlSupervyseideError.close();
	}
	
	/**
	 * set() always stores the value, but the image reaches the widget only after createContents
	 * has created lblImage.
	 */
	public Property<Image> Image = new Property<Image>() {
		@Override
		public void set(Image value) {
			super.set(value);
			if(lblImage != null) {
				LabelWidget lblWidget = (LabelWidget) lblImage.baseCanvasWidget;
				lblWidget.setBackgroundImage(value);
				lblImage.invalidate();
			}
		}
		
		@Override
		public Image get() {
			return super.get();
		}
	};
	
	/**
	 * Stores the text, and copies it into the label only once the label exists.
	 */
	public Property<String> ErrorMessage = new Property<String>() {
		@Override
		public void set(String value) {
			super.set(value);
			if(lblErrorMessage != null) {
				lblErrorMessage.setText(value);
			}
		}
		
		@Override
		public String get() {
			return super.get();
		}
	};
	
	public Property<String> Title = new Property<String>() {
		@Override
		public void set(String value) {
			super.set(value);
			if(lblOopsTitle != null) {
				lblOopsTitle.setText(value);
			}
		}
		
		@Override
		public String get() {
			return super.get();
		}
	};
	
	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlSupervyseideError = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shlSupervyseideError.setSize(558, 318);
		shlSupervyseideError.setText(String.format("%1$s - Error", Def.getAppTitle()));
		shlSupervyseideError.setLayout(new FormLayout());

		ScrolledComposite scrolledComposite = new ScrolledComposite(shlSupervyseideError, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_scrolledComposite = new FormData();
		// The scrolled area sits 35 pixels in from each side and runs from 30 to a fixed 229
		// pixels from the top. This leaves the bottom of the 318-pixel shell for the buttons.
		fd_scrolledComposite.top = new FormAttachment(0, 30);
		fd_scrolledComposite.right = new FormAttachment(100, -35);
		fd_scrolledComposite.left = new FormAttachment(0, 35);
		fd_scrolledComposite.bottom = new FormAttachment(0, 229);
		scrolledComposite.setLayoutData(fd_scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// No layout is set, so the children below are placed by absolute bounds.
		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		lblImage = (BaseCanvasWidgetComposite)LabelWidget.newComposite(composite, SWT.NONE);
		lblImage.setBounds(10, 10, 64, 59);
		if(Image.get() != null) {
			LabelWidget lblWidget = (LabelWidget) lblImage.baseCanvasWidget;
			// The widget rect is sized to the 64x59 bounds before the stored image is applied.
			lblWidget.rect.set(new Rectangle(0, 0, 64, 59));
			lblWidget.setBackgroundImage(Image.get());
			lblImage.invalidate();
		}
		
		Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBounds(20, 75, 445, 1);

		lblOopsTitle = new CLabel(composite, SWT.NONE);
		lblOopsTitle.setFont(UtilSwt.getFont(24, true, SWT.NONE));
		lblOopsTitle.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblOopsTitle.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblOopsTitle.setBounds(91, 20, 374, 45);
		// The default text is set first and replaced only by a non-null property value; the
		// message label below follows the same rule.
		lblOopsTitle.setText(Message.DialogInternalError_oops);
		if(Title.get() != null) {
			lblOopsTitle.setText(Title.get());
		}
		
		lblErrorMessage = new CLabel(composite, SWT.NONE);
		lblErrorMessage.setFont(UtilSwt.getFont(12, true, SWT.NONE));
		lblErrorMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblErrorMessage.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblErrorMessage.setBounds(10, 82, 455, 107);
		lblErrorMessage.setText(Message.DialogInternalError_enc_err);
		if(ErrorMessage.get() != null) {
			lblErrorMessage.setText(ErrorMessage.get());
		}
		
		scrolledComposite.setContent(composite);
		// Sizes the scrollable content from the composite's computed size, so scrollbars appear
		// when the fixed-bounds children exceed the viewport.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		btnReportHelpDesk = new Button(shlSupervyseideError, SWT.NONE);
		btnReportHelpDesk.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.bottom = new FormAttachment(100, -10);
		fd_btnNewButton.left = new FormAttachment(0, 31);
		btnReportHelpDesk.setLayoutData(fd_btnNewButton);
		btnReportHelpDesk.setText(Message.DialogInternalError_rep_help_desk);
		btnReportHelpDesk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				ReportHelpDeskClicked.invoke(DialogInternalError.this, btnReportHelpDesk);
			}
		});

		btnOK = new Button(shlSupervyseideError, SWT.NONE);
		btnOK.setSelection(true);
		btnOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				OKClicked.invoke(DialogInternalError.this, btnOK);
			}
		});
		FormData fd_btnNewButton_1 = new FormData();
		// Left at 101 pixels and right at 35 pixels from the right edge make the OK button 66
		// pixels wide, with its right side aligned to the scrolled area.
		fd_btnNewButton_1.left = new FormAttachment(100, -101);
		fd_btnNewButton_1.bottom = new FormAttachment(100, -10);
		fd_btnNewButton_1.right = new FormAttachment(100, -35);
		btnOK.setLayoutData(fd_btnNewButton_1);
		btnOK.setText(Message.DialogInternalError_ok);

	}

}
