/*
 * Builds an SWT panel for setting up a Doxygen run: a title, two check boxes and two sections. One
 * section picks a Doxyfile; the other holds settings such as output type, language, recursive
 * search and directories. The check boxes switch which section is enabled: the configuration
 * section is usable while "Apply Doxyfile" is off, or while it is on and "Override Doxyfile" is
 * also checked. All enabling and disabling goes through recursiveSetEnabled, so nested groups
 * follow their section.
 */
package com.evvelio.base.doxygen.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DoxygenUi {
	
	Composite doxyfileComposite;
	Composite configComposite;
	Button doxyfileButton;
	Button overrideConfigButton;
	
	protected DoxygenUi(final Composite parentComposite) {
		
		// Two columns: the title and both sections span both, while the two check boxes share one
		// row.
		parentComposite.setLayout(new GridLayout(2, false));
		
		// Here is title
		Label titleLabel = new Label(parentComposite, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		titleLabel.setText("Generate doc by Doxygen: ");
		FontData fontData[] = titleLabel.getFont().getFontData();
		fontData[0].setHeight(16);
		// Copies the current font data with only the height changed to 16.
		titleLabel.setFont(new Font(Display.getDefault(), fontData[0]));
		
		//  top buttons of the first section check boxes
		doxyfileButton = new Button(parentComposite, SWT.CHECK);
		doxyfileButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		doxyfileButton.setText("Apply Doxyfile"); // This button commands other composites
		// The listener reads fields assigned further down; this works because it runs only on user
		// events, after the constructor has finished.
		doxyfileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				recursiveSetEnabled(doxyfileComposite, doxyfileButton.getSelection());
				overrideConfigButton.setEnabled(doxyfileButton.getSelection());
				// Clearing the override when the Doxyfile is turned off means that turning it back
				// on starts with the configuration section disabled.
				if(!doxyfileButton.getSelection()) {
					overrideConfigButton.setSelection(false);
				}
				// Because override is always unchecked when Doxyfile turns on, this keeps the
				// configuration section enabled exactly when Doxyfile is off or override is on.
				recursiveSetEnabled(configComposite, !doxyfileButton.getSelection());
			}
		});
		
		// top buttons of the second section checkboxes
		overrideConfigButton = new Button(parentComposite, SWT.CHECK);
		overrideConfigButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		overrideConfigButton.setText("Override Doxyfile");
		overrideConfigButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only reachable while Doxyfile is on, since the box is disabled otherwise.
				recursiveSetEnabled(configComposite, overrideConfigButton.getSelection());
			}
		});
		
		// First section composite with layout and data
		doxyfileComposite = new Composite(parentComposite, SWT.NONE);
		doxyfileComposite.setLayout(new GridLayout());
		doxyfileComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		
		// Second section composite with layout and data
		configComposite = new Composite(parentComposite, SWT.NONE);
		configComposite.setLayout(new GridLayout());
		configComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		
		// Each section method replaces the layout just set with a three-column grid.
		doxyFileSection(doxyfileComposite);
		configureSection(configComposite);
		// Runs after the sections are filled so that disabling reaches their children; the
		// configuration section stays enabled, matching Doxyfile off.
		defaultSetup();
	}
	
	private void defaultSetup() {
		doxyfileButton.setSelection(false);
		overrideConfigButton.setEnabled(false);
		recursiveSetEnabled(doxyfileComposite, false);
	}
	
	private void doxyFileSection(Composite parentComposite){
		
		// Three columns fit the label, text field and Browse button of one file row.
		parentComposite.setLayout(new GridLayout(3, false));
		
		String fileExtensions[] = new String[]{"*"};
		String fileNames[] = new String[]{"Doxyfile (*)"};
		fileBrowseWidget(parentComposite, "Doxyfile:", fileNames, fileExtensions, false);
		
	}
	
	private void configureSection(Composite parentComposite){
		
		parentComposite.setLayout(new GridLayout(3, false));
		
		String fileExtensions[] = new String[]{"*"};
		String fileNames[] = new String[]{"Doxyfile (*)"};
		
		//Choose output file composite setup
		Group outputTypeGroup = new Group(parentComposite, SWT.SHADOW_NONE);
		outputTypeGroup.setText("Output Type");
		outputTypeGroup.setLayoutData(new GridData());
		outputTypeGroup.setLayout(new GridLayout(2, false));
		
		// Radio buttons sharing a parent are mutually exclusive in SWT, so Html and Xml form one
		// choice and the three language buttons another.
		Button htmlOutputButton = new Button(outputTypeGroup, SWT.RADIO);
		htmlOutputButton.setText("Html");
		htmlOutputButton.setSelection(true);
		
		Button xmlOutputButton = new Button(outputTypeGroup, SWT.RADIO);
		xmlOutputButton.setText("Xml");
		
		Group languageGroup = new Group(parentComposite, SWT.SHADOW_NONE);
		languageGroup.setText("Programming Language");
		languageGroup.setLayoutData(new GridData());
		languageGroup.setLayout(new GridLayout(3, false));
		
		Button cLanguageButton = new Button(languageGroup, SWT.RADIO);
		cLanguageButton.setText("C");
		
		Button javaLanguageButton = new Button(languageGroup, SWT.RADIO);
		javaLanguageButton.setText("Java / Python");
		
		Button defaultLanguageButton = new Button(languageGroup, SWT.RADIO);
		defaultLanguageButton.setText("Default");
		defaultLanguageButton.setSelection(true);
		
		Button recursiveSearchbButton = new Button(parentComposite, SWT.CHECK);
		recursiveSearchbButton.setText("Recursive search");
		recursiveSearchbButton.setSelection(true);
		
		
		// Spans all three columns and gets its own three-column grid, so the three file rows line
		// up beneath the option row.
		Composite fileSelectionComposite = new Composite(parentComposite, SWT.NONE);
		fileSelectionComposite.setLayout(new GridLayout(3,false));
		fileSelectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

		fileBrowseWidget(fileSelectionComposite, "Output dir:", fileNames, fileExtensions, false);
		fileBrowseWidget(fileSelectionComposite, "Input dir:", fileNames, fileExtensions, true);
		fileBrowseWidget(fileSelectionComposite, "Include dir:", fileNames, fileExtensions, true);
	
	}
	
	/**
	 * Adds one row of three widgets: a label, a text field that takes the spare width, and a
	 * Browse button; the parent needs a three-column grid for the row to line up.
	 */
	private void fileBrowseWidget(Composite parentComposite, String labelString, String []filterName, String []fileExts, boolean multiSelection) {

		Label label = new Label(parentComposite, SWT.NONE);
		label.setText(labelString);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Text text = new Text(parentComposite, SWT.NONE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button button = new Button(parentComposite, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
	}

	/**
	 * Sets the state on the composite and every descendant; Group is a Composite, so buttons
	 * inside the option groups are reached too.
	 */
	private void recursiveSetEnabled(Composite composite, final boolean enablement) {
		composite.setEnabled(enablement);
		for(Control childControl : composite.getChildren()) {
			if(childControl instanceof Composite) {
				recursiveSetEnabled((Composite)childControl, enablement);
			} else {
				childControl.setEnabled(enablement);
			}
		}
	}
}
