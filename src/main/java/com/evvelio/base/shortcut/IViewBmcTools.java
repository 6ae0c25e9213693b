/*
 * Embeds a local shell terminal in an SWT composite. Per OS, it exports the native pty files if
 * missing and picks a shell, then wires a process connector into a terminal view control and wraps
 * that control in a TerminalControlAgent. It adds a copy and paste menu. When the session closes,
 * the returned WritableValue gets a freshly opened terminal, until the terminal's widget is
 * disposed. The agent reads console text through reflection, which is what AbstractTerminalControl
 * automation polls.
 */
package com.evvelio.base.shortcut;

import com.evvelio.base.Def;
import com.evvelio.base.Plugin;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.UtilFile;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.reflection.ReflectionHelper;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.tm.ITerminalConnector;
import com.evvelio.base.tm.ITerminalListener;
import com.evvelio.base.tm.ITerminalViewControl;
import com.evvelio.base.tm.ProcessConnector;
import com.evvelio.base.tm.ProcessSettings;
import com.evvelio.base.tm.TerminalConnector;
import com.evvelio.base.tm.TerminalState;
import com.evvelio.base.tm.TerminalViewControlFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public interface IViewBmcTools {

	public static WritableValue<AbstractTerminalControl> openNewTerminal(Composite composite) {
		return openNewTerminal(composite, null);
	}

	/**
	 * Builds the argument map for a local-connector terminal that uses path as its working
	 * directory, with UTF-8 encoding and forceNew off.
	 */
	public static Map<String, Object> createShowTerminalViewArgs(String path) {
		Map<String, Object> properties = new HashMap<>();

		StructuredSelection selection = new StructuredSelection(new Path(path));
		properties.put("process.working_dir", path); //$NON-NLS-1$
		properties.put("selection", selection); //$NON-NLS-1$

		properties.put("tm.terminal.connector.id", "org.eclipse.tm.terminal.connector.local.LocalConnector"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("encoding", "UTF-8");//$NON-NLS-1$ //$NON-NLS-2$
		properties.put("terminal.forceNew", false); //$NON-NLS-1$
		return properties;
	}

	/**
	 * 清空容器后在其中创建一个新的终端, 终端关闭时会自动重新打开, 直到容器被释放
	 * 
	 * @param composite
	 * @param command
	 * @return
	 */
	public static WritableValue<AbstractTerminalControl> openNewTerminal(Composite composite, String command) {

		// Cleared by the dispose listener, so a CLOSED state after disposal does not open another
		// terminal.
		WritableValue<Boolean> doReopen = WritableValue.create(true);
		// Callers keep this holder; it receives a new agent each time the terminal is reopened.
		WritableValue<AbstractTerminalControl> ret = new WritableValue<>();

		// Removing the old children makes the control created below the composite's first child,
		// which the layout step relies on.
		for (Control ctrl : composite.getChildren()) {
			ctrl.dispose();
		}

		composite.setLayout(new GridLayout(1, false));
		String path = "";
		// The working directory stays "" when no project is active.
		if (Plugin.getActiveGProject() != null)
			path = Plugin.getActiveGProject().getPlatformPath();

		Map<String, Object> properties = createShowTerminalViewArgs(path);

		ITerminalListener terminalListener = new ITerminalListener() {
			@Override
			public void setTerminalTitle(String title) {

			}

			@Override
			public void setState(TerminalState state) {
				if (state == TerminalState.CLOSED) {
					if (doReopen.get()) {
						// The reopen uses the one-argument overload, so command is not sent again,
						// and that call clears the composite once more.
						Display.getDefault().asyncExec(() -> {
							ret.set(openNewTerminal(composite).get());
						});
					}
				}
			}
		};
		final ProcessSettings settings = new ProcessSettings();
		if (Util.isLinux()) {

			// The native files are exported into the current directory "." only when missing
			// there.
			if (!UtilFile.fileExist("libpty.so")) {
				Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", ".", "libpty.so");
			}

			if (!UtilFile.fileExist("libspawner.so")) {
				Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", ".", "libspawner.so");
			}
			settings.setImage("/bin/bash");
		} else {
			if (!UtilFile.fileExist("winpty.dll")) {

				Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", ".", "winpty.dll");
			}

			if (!UtilFile.fileExist("pty.dll")) {

				Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", ".", "pty.dll");

			}

			if (!UtilFile.fileExist("starter.exe")) {

				Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", ".", "starter.exe");

			}

			if (!UtilFile.fileExist("winpty-agent.exe")) {

				Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", ".", "winpty-agent.exe");

			}

			if (!UtilFile.fileExist("spawner.dll")) {

				Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "libs", ".", "spawner.dll");

			}

			// Git bash is expected under the temporary folder after unpacking.
			String bash = UtilFile.dirPathJoin(UtilFile.getTemporarilyFolder(), "gitbash", "bin", "bash.exe");

			try {
				if (!UtilFile.fileExist(bash)) {
					// Copies the bundled zip to the temporary folder and unzips it with two
					// progress steps. An unzip error is printed, and the monitor is still marked
					// done.
					UtilSwt.runAsyncProgressive((mon) -> {

						mon.beginTask("Export and decompress terminal", 2);
						mon.subTask("Copy Resource");
						File copiedFile = Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "resource", UtilFile.getTemporarilyFolder(), "gitbash-windows.zip");
						mon.worked(1);

						try {
							mon.subTask("Decompress");
							UtilFile.unzip(copiedFile.getAbsolutePath(), UtilFile.getTemporarilyFolder());
							mon.worked(1);

						} catch (Exception e) {
							e.printStackTrace();
						}

						mon.done();
					});
				}
			} catch (Exception ee) {
				Tracer.D(ee);
			}

			// Falls back to cmd.exe when bash.exe is not present at this point.
			if (UtilFile.fileExist(bash)) {

				settings.setImage(bash);
			} else {
				settings.setImage("cmd.exe");
			}

		}

		settings.setMergeWithNativeEnvironment(true);

		// Every connector the factory makes uses the same settings object.
		TerminalConnector.Factory factory = () -> new ProcessConnector(settings);

		ITerminalConnector connector = new TerminalConnector(factory, command, path, false);
		ITerminalViewControl terminal = TerminalViewControlFactory.makeControl(terminalListener, composite, new ITerminalConnector[] { connector }, true);

		try {
			terminal.setEncoding("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The connector is set and connected before focus is given.
		terminal.setConnector(connector);
		terminal.connectTerminal();
		terminal.setFocus();
		AbstractTerminalControl retVal = new TerminalControlAgent(terminal);
		ret.set(retVal);
		{

			// Copy puts the terminal selection on the clipboard as text. Paste types clipboard
			// text into the current agent and ignores empty or non-text content. Each clipboard is
			// disposed right after use.
			Menu menu = new Menu(terminal.getControl());
			Ui.createMenuItem(menu, "Copy    (Ctrl+Ins)", null, UtilSwt.CallBackAdapter.onSelected(e -> {
				if (ret.get() == null)
					return;
				Clipboard clipboard = new Clipboard(Display.getDefault());
				clipboard.setContents(new Object[] { terminal.getSelection() }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
			}));

			Ui.createMenuItem(menu, "Paste    (Shift+Ins)", null, UtilSwt.CallBackAdapter.onSelected(e -> {
				if (ret.get() == null)
					return;
				Clipboard clipboard = new Clipboard(Display.getDefault());
				Object content = clipboard.getContents(TextTransfer.getInstance());
				clipboard.dispose();
				if (content == null)
					return;

				if (!(content instanceof String))
					return;

				ret.get().sendString(content.toString());

			}));

			terminal.getControl().setMenu(menu);
		}

		// The terminal control fills the composite in the one-column grid.
		Control child0 = composite.getChildren()[0];
		child0.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.layout();

		// The command is typed as is; no newline is added here.
		if (!com.evvelio.base.Util.CString.IsNullOrEmpty(command)) {
			retVal.sendString(command);
		}

		// Stops reopening first, then clears, disconnects and disposes the terminal when its
		// widget goes away.
		child0.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				doReopen.set(false);

				terminal.clearTerminal();
				terminal.disconnectTerminal();
				terminal.disposeTerminal();
			}
		});

		return ret;
	}

	/**
	 * Adapts an ITerminalViewControl to AbstractTerminalControl by forwarding calls. Console text
	 * is read by reflection through getCtlText().getAllText().
	 */
	public static class TerminalControlAgent extends AbstractTerminalControl {

		public TerminalControlAgent(ITerminalViewControl ctrl) {
			control = ctrl;
			reflect = new ReflectionHelper(ctrl);
			// If either method is absent, the default delegate stays in place and getConsoleLines
			// returns "", so automation text waits never match.
			if (reflect.methods.methods.containsKey("getCtlText")) {
				Object text = reflect.methods.invoke("getCtlText");
				this.textReflect = new ReflectionHelper(text);
				if (textReflect.methods.methods.containsKey("getAllText")) {
					this.getAllTextDelegate = () -> (String) textReflect.methods.invoke("getAllText");
				}
			}
		}

		@Override
		public void disconnectTerminal() {
			control.disconnectTerminal();
		}

		@Override
		public void disposeTerminal() {
			control.disposeTerminal();

		}

		@Override
		public void clearTerminal() {
			control.clearTerminal();
		}

		@Override
		public void sendKey(char key) {
			control.sendKey(key);
		}

		@Override
		public Control getControl() {
			return control.getControl();
		}

		public ITerminalViewControl control;
		ReflectionHelper reflect;
		ReflectionHelper textReflect;

		@Override
		public void sendString(String str) {
			// Strings are sent one character at a time through sendKey.
			for (char c : str.toCharArray()) {
				sendKey(c);
			}
		}

		Delegates.Func<String> getAllTextDelegate = () -> "";

		@Override
		public String getConsoleLines() {

			return getAllTextDelegate.Invoke();
		}

		@Override
		public TerminalAutomation getAutomation() {
			return super.getAutomation();
		}

	}

}
