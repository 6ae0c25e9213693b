package com.evvelio.base.tm;

import com.pty4j.PtyProcess;
import com.pty4j.PtyProcessBuilder;
import com.pty4j.WinSize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.provider.TerminalConnectorImpl;

/** Runs {@link ProcessSettings}' program in a pseudo-terminal (pty4j) and joins it to the terminal widget. */
public class ProcessConnector extends TerminalConnectorImpl {
	private final ProcessSettings settings;
	private PtyProcess process;

	public ProcessConnector(ProcessSettings settings) {
		this.settings = settings;
	}

	@Override
	public void connect(ITerminalControl control) {
		super.connect(control);
		Map<String, String> env = settings.mergeWithNativeEnvironment ? new HashMap<>(System.getenv()) : new HashMap<>();
		env.put("TERM", "xterm");
		try {
			process = new PtyProcessBuilder(new String[] { settings.image }).setEnvironment(env).start();
		} catch (IOException e) {
			control.setMsg(e.getMessage());
			control.setState(org.eclipse.tm.internal.terminal.provisional.api.TerminalState.CLOSED);
			return;
		}
		PtyProcess proc = process;
		Display display = Display.getCurrent();
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[4096];
			try (InputStream in = proc.getInputStream()) {
				OutputStream out = control.getRemoteToTerminalOutputStream();
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				proc.waitFor(); // the pty closes with this stream: not before the shell is known to have ended
			} catch (IOException | InterruptedException e) {
				// the shell exited or was stopped
			}
			// the terminal widget is told on its own thread that the shell has ended
			if (!display.isDisposed())
				display.asyncExec(() -> {
					if (process == proc)
						disconnect();
				});
		}, "terminal " + settings.image);
		reader.setDaemon(true);
		reader.start();
		control.setState(org.eclipse.tm.internal.terminal.provisional.api.TerminalState.CONNECTED);
	}

	@Override
	protected void doDisconnect() {
		PtyProcess proc = process;
		process = null;
		if (proc != null)
			proc.destroyForcibly();
	}

	@Override
	public OutputStream getTerminalToRemoteStream() {
		return process == null ? null : process.getOutputStream();
	}

	@Override
	public String getSettingsSummary() {
		return settings.image;
	}

	@Override
	public void setTerminalSize(int newWidth, int newHeight) {
		if (process != null && process.isAlive())
			process.setWinSize(new WinSize(newWidth, newHeight));
	}
}
