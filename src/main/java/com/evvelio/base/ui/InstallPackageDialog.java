/*
 * Shows a checkable list of install scripts found in the user's local setup folder and runs the
 * checked ones with elevated rights in the background. The tree is filled from file names in the
 * pkgs folder, each shown under a readable title that also keys the description map. Checking
 * items enables OK. On OK, the checked file names are collected, the dialog closes, and a
 * background task runs one command per script, stopping at the first failure.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.Resource;
import com.evvelio.base.SsExec;
import com.evvelio.base.Tracer;
import com.evvelio.base.UtilFile;
import com.evvelio.base.UtilSwt;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InstallPackageDialog extends DialogStatusLine {

	private static final String TITLE = "Install Software";
	private Tree tree;
	private Label lbTitle;
	private Label lbDesc;
	private Button btnOk = null;

	private String FOLDER_PKGS = "pkgs";
	private String FOLDER_SCRIPT_INST = "inst_pkg";
	private String PATH_SCRIPT = Paths.get(Def.USER_HOME, Def.FOLDER_LOCAL_IDE, ".setup", "script", FOLDER_SCRIPT_INST).toString();

	/**
	 * Folder whose file names become the tree items; an SH_ prefix picks which installer runs
	 * them.
	 */
	private String PATH_SCRIPT_PKGS =  Paths.get(PATH_SCRIPT, FOLDER_PKGS).toString();
	private File FILE_SCRIPT_INSTALL = Paths.get(PATH_SCRIPT, "instPkgs.sh").toFile();
	private File FILE_SH_INSTALL = Paths.get(PATH_SCRIPT, "instPkg.sh").toFile();


	/**
	 * Keys must equal the titles getTitle produces, such as "Git Client". A title with no entry
	 * leaves the description label unchanged.
	 */
	public static final LinkedHashMap<String , String> DESC_MAP = new LinkedHashMap<>();
	static{
		DESC_MAP.put("Menuconfig", Message.PkgDescMenuconfig);
		DESC_MAP.put("Support AST2605", Message.PkgDescAst2605);
		DESC_MAP.put("OPF YAML and XML processor", Message.PkgDescYamlXml);
		DESC_MAP.put("Security Boot Sign tool", Message.PkgDescSecBoot);
		DESC_MAP.put("Compiling", Message.PkgDescCompile);
		DESC_MAP.put("Doxygen", Message.PkgDescDoxygen);
		DESC_MAP.put("Git Client", Message.PkgDescGit);
		DESC_MAP.put("OPF environment", Message.PkgDescOpfEnv);
		DESC_MAP.put("Remote Debug", Message.PkgDescRemoteDbg);
		DESC_MAP.put("Visual Diff and Merge Tool", Message.PkgDescDiffMerge);
		DESC_MAP.put("Inflection", Message.PkgDescInflection);
		DESC_MAP.put("Ncurses", Message.PkgDescNcurses);
		DESC_MAP.put("Cmake 3.13.1", Message.PkgDescCmake3131);
		DESC_MAP.put("Qemu", Message.PkgDescQemu);
	}

	/**
	 * Strips known prefixes and turns underscores into spaces, so "DPKG_Git_Client" becomes "Git
	 * Client". replace acts on every occurrence, not just a leading one.
	 */
	private String getTitle(String file) {

		file = file.replace("DPKG_", "");
		file = file.replace("PIP3_", "");
		// Packages installed by running a shell script
		file = file.replace("SH_", "");

		file = file.replace("_", " ");

		return file;
	}
	public InstallPackageDialog() {
		super(TITLE);
	}

	/**
	 * Wraps the argument in single quotes and turns each inner quote into '\'' (close, escaped
	 * quote, reopen), so it's becomes 'it'\''s' and the shell reads it as one word.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600,400);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Only OK stays visible; its reference is kept so the tree listener can enable it.
		getButton(IDialogConstants.CANCEL_ID).setVisible(false);
		btnOk = getButton(IDialogConstants.OK_ID);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite)super.createDialogArea(parent);
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite titlebox = new Composite(comp, SWT.NONE);
		titlebox.setLayout(new GridLayout(2, false));
		titlebox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		lbTitle = new Label(titlebox, SWT.NONE);
		lbTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lbTitle.setText("Please select the package you want to install.");

		Label lbImage = new Label(titlebox, SWT.NONE);
		lbImage.setImage(Resource.imageInstall_48);

		Composite box = new Composite(comp, SWT.NONE);
		box.setLayout(new GridLayout(2, true));
		box.setLayoutData(new GridData(GridData.FILL_BOTH));

		tree = new Tree(box, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// SWT check trees also fire this event when a box is toggled, so the OK state is
		// recomputed on every check change as well as on row selection.
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (tree.getSelectionCount() > 0) {
					TreeItem item = tree.getSelection()[0];
					String desc = DESC_MAP.get(item.getText());
					if (desc != null) {
						lbDesc.setText(desc);
					}
				}

				boolean isCheck = false;
				for (TreeItem item : tree.getItems()) {
					if (item.getChecked()) {
						isCheck = true;
						break;
					}
				}

				// OK is enabled only while at least one item is checked.
				btnOk.setEnabled(isCheck);
			}
		});

		lbDesc = new Label(box, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
		lbDesc.setLayoutData(new GridData(GridData.FILL_BOTH));

		refresh();
		return comp;
	}

	private void refresh() {

		ArrayList<String> files =  UtilFile.dirListFile(PATH_SCRIPT_PKGS);
		// With no scripts, the tree is disabled and the title tells the user there is nothing to
		// install.
		if (files.size() == 0) {
			lbTitle.setText("All required packages are installed.");
			tree.setEnabled(false);
			return;
		}
		for (String file : files) {
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(getTitle(file));
			// The raw file name is kept as item data, because the shown title has lost the prefix
			// that okPressed needs.
			item.setData(file);
		}
	}

	@Override
	protected void okPressed() {

		// Names are read from the tree now, because close() below disposes the widgets before the
		// background task runs.
		final ArrayList<String> files = new ArrayList<>();
		for (TreeItem item : tree.getItems()) {
			if (item.getChecked()) {
				files.add(item.getData().toString());
			}
		}

		if (files.size() > 0) {

			UtilSwt.runAsyncProgressive(monitor -> {
				monitor.beginTask(Message.ReqPkg_install_pkg, IProgressMonitor.UNKNOWN);

				// Owner (user:group) used by the install scripts: written each time, never one left by another user
				if (!UtilFile.fileWriteFromString("/tmp/setup_own.txt", Def.USER_NAME + ":" + Def.USER_NAME)) {
					Tracer.D("Failed to write /tmp/setup_own.txt");
					return;
				}

				SsExec exec = null;
				for(String file: files) {
					// Ordinary packages are passed as a path to instPkgs.sh run through bash. SH_
					// packages instead run instPkg.sh directly, with the file name as an extra
					// argument.
					String cmd = String.format("pkexec bash %s %s", shellQuote(FILE_SCRIPT_INSTALL.toString()), shellQuote(PATH_SCRIPT_PKGS + "/"+ file));
					if (file.startsWith("SH_")) {
						// Run the package's own shell script
						cmd = String.format("pkexec %s %s %s", shellQuote(FILE_SH_INSTALL.toString()), shellQuote(PATH_SCRIPT_PKGS + "/"+ file), shellQuote(file));
					}
					Tracer.D("Run CMD: " + cmd);

					// One SsExec is reused, with only its command swapped for each later script.
					if (exec != null) {
						exec.setCommand(new String[] { "bash", "-c", cmd });
					} else {
						exec = new SsExec(new String[] { "bash", "-c", cmd }, true, null);
					}
					int code = exec.execute();
					// A nonzero exit logs the command and its error output, then skips all
					// remaining scripts.
					if (code != 0) {
						Tracer.D("Failed to run: " + cmd);
						Tracer.D("Error: " + exec.getError());
						break;
					}
				}
			});
		}
		// Runs whether or not anything was checked; with nothing checked the dialog just closes.
		close();
	}
}
