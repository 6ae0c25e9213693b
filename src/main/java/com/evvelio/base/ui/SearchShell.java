/*
 * Builds a small search window on a 4-column grid: a search field, a case-sensitive checkbox, and
 * a right-aligned row with Cancel and Search buttons. The constructors call initializeComponents,
 * which calls the protected builder methods in a fixed order, so a subclass can override any of
 * them to change the layout. Search fires onSearchPerformed with the text and the checkbox states
 * and leaves the window open. Cancel disposes the window.
 */
package com.evvelio.base.ui;

import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.EventDelegate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SearchShell extends Shell {
	/**
	 * Listeners receive the sender, then the search text, the case-sensitive flag and the
	 * whole-word flag, in that order.
	 */
	public EventDelegate.Event3<String, Boolean, Boolean> onSearchPerformed = EventDelegate.create(String.class, Boolean.class, Boolean.class);
	protected Label lblSearch;
	protected Button chkSensitive;
	protected Button chkWholeWord;
	protected Text txtSearch;
	
	/**
	 * The label takes one column and the text field spans the other three, filling one full row of
	 * the 4-column grid.
	 */
	protected void addTextSearch(){
		Shell shellSearch = this;
		
		lblSearch = new Label(shellSearch, SWT.NONE);
		lblSearch.setText("Search Text:");
		GridData gdLbl = new GridData(GridData.BEGINNING, GridData.CENTER, false, true);
		lblSearch.setLayoutData(gdLbl);

		txtSearch = new Text(shellSearch, SWT.BORDER | SWT.SINGLE);
		GridData gdTxt = new GridData(SWT.FILL, GridData.CENTER, true, true);
		gdTxt.horizontalSpan = 3;
		txtSearch.setLayoutData(gdTxt);
	}
	protected void addCheckSensitive(){
		Shell shellSearch = this;
		
		chkSensitive = new Button(shellSearch, SWT.CHECK);
		chkSensitive.setText("Case Sensitive");
		GridData gdChkSensitive = new GridData(GridData.END, GridData.CENTER, false, true);
		chkSensitive.setLayoutData(gdChkSensitive);
	}
	/**
	 * initializeComponents does not call this method, so chkWholeWord stays null unless a subclass
	 * adds it, and the Search handler then reports false.
	 */
	protected void addCheckWholeWord(){
		Shell shellSearch = this;
		
		chkWholeWord = new Button(shellSearch, SWT.CHECK);
		chkWholeWord.setText("Whole Word");
		GridData gdChkWholeWord = new GridData(GridData.END, GridData.CENTER, false, true);
		chkWholeWord.setLayoutData(gdChkWholeWord);
	}
	/**
	 * Spans all four shell columns, so it always starts on a new row; its own 8-column grid is
	 * filled by a 6-column spacer and the two buttons.
	 */
	protected Composite  createButtonsComposite(){
		Shell shellSearch = this;
		Composite btnComposite = new Composite(shellSearch, SWT.NONE);
		GridData btnGd = new GridData(SWT.FILL, GridData.END, true, true);
		btnGd.horizontalSpan = 4;
		btnComposite.setLayoutData(btnGd);
		GridLayout layoutBtn = new GridLayout(8, false);

		btnComposite.setLayout(layoutBtn);
		return btnComposite;
	}
	protected void createButtons(Composite btnComposite){
		Shell shellSearch = this;
		
		// The spacer grabs the free width, which pushes Cancel and Search to the right edge.
		Label spacing = new Label(btnComposite, SWT.NONE);
		GridData gdSpacing = new GridData(SWT.FILL, GridData.CENTER, true, true);
		gdSpacing.horizontalSpan = 6;
		spacing.setLayoutData(gdSpacing);
		
		Button btnCancel = new Button(btnComposite, SWT.PUSH);
		GridData gdBtnCancel = new GridData(GridData.END, GridData.CENTER, false, true);
		btnCancel.setText("Cancel");
		btnCancel.setLayoutData(gdBtnCancel); 

		btnCancel.addSelectionListener(UtilSwt.CallBackAdapter.onSelected(x -> {
			if (!shellSearch.isDisposed()) {
				shellSearch.dispose();
			}
		}));
		
		Button btnSearch = new Button(btnComposite, SWT.PUSH);
		GridData gdBtnSearch = new GridData(GridData.END, GridData.CENTER, false, true);
		btnSearch.setText("Search");

		btnSearch.setLayoutData(gdBtnSearch);

		// Each checkbox is read only if it exists and is not disposed, and defaults to false
		// otherwise.
		btnSearch.addSelectionListener(UtilSwt.CallBackAdapter.onSelected(x -> {
			boolean sensitive = false;
			if (chkSensitive != null && !chkSensitive.isDisposed())
				sensitive = chkSensitive.getSelection();
			boolean whole_word = false;
			if (chkWholeWord != null && !chkWholeWord.isDisposed())
				whole_word = chkWholeWord.getSelection();
			boolean back = false;
			boolean wrap = true;
			String txt = txtSearch.getText();
			onSearchPerformed.invoke(this, txt, sensitive, whole_word);
		}));	
	}
	protected Button createButton(Composite composite) {
		return createButton(composite, SWT.PUSH);
	}	
	protected Button createButton(Composite composite, int sytle) {
		return new Button(composite, sytle);
	}	
	/**
	 * The layout must be set before children are added, and children are placed in grid order, so
	 * the builders run in this sequence. pack runs last, after the minimum size is set.
	 */
	protected void initializeComponents(){
		Shell shellSearch = this;
		shellSearch.setText("Search");

		GridLayout layout = new GridLayout(4, false); 
		shellSearch.setLayout(layout);


		addTextSearch();

		addCheckSensitive();

		Composite btnComposite = createButtonsComposite();

		createButtons(btnComposite);

		shellSearch.setMinimumSize(300,50);

		shellSearch.pack();

	}
	/**
	 * The default style gives a titled tool window with a close box.
	 */
	public SearchShell(Shell parentShell) {
		super(parentShell, SWT.CLOSE | SWT.TITLE | SWT.TOOL );
		initializeComponents();
	}
	public SearchShell(Shell parentShell, int style){
		super(parentShell, style);
		initializeComponents();
	}	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
