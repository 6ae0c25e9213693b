/*
 * Static helpers for an SWT desktop application: they run work on the UI thread, send named system
 * commands to replaceable handler delegates, escape paths for a shell, and report OS and language
 * details. The UI helpers depend on uiThread. isInvokeRequired compares the calling thread with
 * it, and runOnUiSync(Action) waits until it is set. Command execution goes through the shared
 * systemCommandHandlers object. Its two delegates start as defaults that return null, and the
 * register methods swap them in place, each returning the delegate it replaced.
 */
package com.evvelio.base;

import com.evvelio.base.events.Var;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.sharp.Delegates.Action;
import com.evvelio.base.sharp.Delegates.Action1;
import com.evvelio.base.sharp.Delegates.Func;
import com.evvelio.base.sharp.Delegates.Func2;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class UtilSys {
	/**
	 * Pairs a method name with an invoke implementation that a subclass supplies.
	 */
	public static abstract class MethodOverridable {
		public MethodOverridable(String method) {
			this.methodName = method;
		}

		public String methodName;

		public abstract Object invoke(Object... args);
	}

	/**
	 * @param handler
	 * @return the old handler.
	 */
	public static Func2<String, Event, Boolean> registerSystemCommandDelegate(Func2<String, Event, Boolean> handler) {
		// With a null handler, a later executeSystemCommandWithEvent throws a NullPointerException
		// inside its try, logs it and returns false.
		Func2<String, Event, Boolean> ret = systemCommandHandlers.handleSystemCommand;
		systemCommandHandlers.handleSystemCommand = handler;
		return ret;
	}

	public static Func2<String, Map<String, Object>, Object> registerSystemCommandForResultDelegate(Func2<String, Map<String, Object>, Object> handler) {
		Func2<String, Map<String, Object>, Object> ret = systemCommandHandlers.handleSystemCommandForResult;
		systemCommandHandlers.handleSystemCommandForResult = handler;
		return ret;
	}

	public static String getConsolePath(String path) {
		String result = path;
		if (isWindows()) {
			// On Windows only a path with a space is changed, and it is passed to Util.quote with
			// a pair of double quotes.
			if (path.indexOf(" ") >= 0) {
				result = Util.quote(path, "\"\"");
			}
		} else if (isLinux()) {
			// On Linux every character except letters, digits, '/', '_' and '.' gets a preceding
			// backslash, so "/my dir/a-b" becomes "/my\ dir/a\-b"; on any other OS the path comes
			// back unchanged after the error is shown.
			result = "";
			for (char c : path.toCharArray()) {
				if (!isValidPathChar(c)) {
					result += '\\';
				}
				result += c;
			}
		} else {
			Ui.showInternalError(Message.UtilSys_un_os);
		}
		return result;
	}

	private static boolean isValidPathChar(char c) {
		boolean result = false;
		if (Character.isLetterOrDigit(c)) {
			result = true;
		} else if ("/_.".indexOf(c) >= 0) {
			result = true;
		}
		return result;
	}

	public static boolean isLinux() {
		return org.eclipse.jface.util.Util.isLinux();
	}

	public static boolean isWindows() {
		return org.eclipse.jface.util.Util.isWindows();
	}

	public static <T> Action1<T> asUiRunnable(Action1<T> runnable) {
		// Each call of the wrapper blocks in syncExec until the runnable has run on the UI thread;
		// exceptions are logged and not rethrown.
		return x -> {
			Display.getDefault().syncExec(() -> {
				try {
					runnable.Invoke(x);
				} catch (Exception ee) {
					Tracer.D(ee);
				}
			});
		};
	}

	public static Action asUiRunnable(Action runnable) {
		return () -> {
			Display.getDefault().syncExec(() -> {
				try {
					runnable.Invoke();
				} catch (Exception ee) {
					Tracer.D(ee);
				}
			});
		};
	}

	public static void runOnUiSync(Action runnable) {
		// Before uiThread is known, the action is not run now: a listener on the value re-enters
		// this method once it changes, and the caller returns at once.
		if (uiThread.get() == null) {
			uiThread.onValueChanged.addDelegate((s, e) -> {
				try {
					runOnUiSync(runnable);
				} catch (Exception ee) {
					Tracer.D(ee);
				}
			}, true);
			return;
		}
		// The flag is set after the catch, so the wait loop ends even if the runnable throws.
		WritableValue<Boolean> done = new WritableValue<>(false);

		if (isInvokeRequired()) {
			Display.getDefault().syncExec(() -> {
				try {
					runnable.Invoke();
				} catch (Exception ee) {
					Tracer.D(ee);
				}
				done.set(true);
			});
			while (!done.get()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			done.dispose();
		} else {
			try {
				runnable.Invoke();
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}
	}

	/**
	 * 
	 * @param action
	 * @return will return null if ex happen in action.
	 */
	public static <T> T uiSafeInvoke(Func<T> action) {
		// Off the UI thread this re-enters itself through runOnUiSync(Func), where
		// isInvokeRequired is false, so the try block below runs on the UI thread; any exception
		// yields null.
		if (isInvokeRequired()) {
			return runOnUiSync(() -> {
				return uiSafeInvoke(action);
			});
		} else {
			try {
				return action.Invoke();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * While uiThread holds no thread, isInvokeRequired is false and the synchronous helpers run
	 * work on the caller, except runOnUiSync(Action), which waits for a value.
	 */
	public static Var<Thread> uiThread = new Var<>();
	public static Var<Shell> uiRootShell = new Var<>();

	public static boolean isInvokeRequired() {
		Thread current = Thread.currentThread();
		// True only when a UI thread is recorded and the caller is a different thread.
		if (current != null && uiThread.get() != null && !current.equals(uiThread.get())) {
			return true;
		}
		return false;
	}

	public static <T> T runOnUiSyncCallMethod(Object composite, String method, Object... args) {
		// The reflection result is returned as T without a check, so a wrong T fails at the
		// caller's assignment.
		return runOnUiSync(() -> {
			return Util.reflectionCall(composite, method, args);
		});
	}

	/**
	 * Unlike the Action overload this does not wait for uiThread. The result travels through ret
	 * because the lambda cannot assign a local, and if the function throws, ret is left unset.
	 */
	public static <T> T runOnUiSync(Func<T> runnable) {
		WritableValue<T> ret = new WritableValue<>();
		WritableValue<Boolean> done = new WritableValue<>(false);

		if (isInvokeRequired()) {
			Display.getDefault().syncExec(() -> {
				try {
					T value = runnable.Invoke();
					ret.set(value);
				} catch (Exception ee) {
					Tracer.D(ee);
				}
				done.set(true);
			});
			while (!done.get()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			done.dispose();
		} else {
			try {
				T value = runnable.Invoke();
				ret.set(value);
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}
		T retVal = ret.get();
		ret.dispose();
		return retVal;
	}

	/**
	 * @param commandId
	 * @return true if success.
	 */
	public static boolean executeSystemCommand(String commandId) {
		return executeSystemCommandWithEvent(commandId, null);
	}

	/**
	 * The default returns null, so executeSystemCommandWithEvent fails on booleanValue, catches
	 * the exception and returns false for every command until a handler is registered.
	 */
	protected static Boolean defaultHandleSystemCommand(String command, Event dataset) {
		return null;
	}

	protected static Object defaultHandleSystemCommandForResult(String command, Map<String, Object> params) {
		return null;
	}

	public static class DelegateHandlers {
		public Func2<String, Event, Boolean> handleSystemCommand;
		public Func2<String, Map<String, Object>, Object> handleSystemCommandForResult;
	}

	protected static DelegateHandlers newHandleSystemCommandHandlers() {
		DelegateHandlers ret = new DelegateHandlers();
		ret.handleSystemCommand = (s, e) -> {
			return defaultHandleSystemCommand(s, e);
		};
		ret.handleSystemCommandForResult = (s, e) -> {
			return defaultHandleSystemCommandForResult(s, e);
		};
		return ret;
	}

	/**
	 * Both execute methods read this one shared object; the register methods replace its fields
	 * rather than the object.
	 */
	protected static DelegateHandlers systemCommandHandlers = newHandleSystemCommandHandlers();

	/**
	 * @param commandId
	 * @param event
	 * @return true if success.
	 */
	public static boolean executeSystemCommandWithEvent(String commandId, Event event) {
		if (systemCommandHandlers != null) {
			try {
				return systemCommandHandlers.handleSystemCommand.Invoke(commandId, event).booleanValue();
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}
		return false;
	}

	/**
	 * 
	 * @param commandId
	 * @param params
	 * @return null if failed.
	 */
	@SafeVarargs
	public static Object executeSystemCommandForResult(String commandId, Map.Entry<String, Object>... params) {
		// Later entries with the same key win: ("a",1) then ("a",2) leave a=2.
		HashMap<String, Object> map = new HashMap<>();
		for (Map.Entry<String, Object> param : params) {
			if (map.containsKey(param.getKey())) {
				map.remove(param.getKey());
			}
			map.put(param.getKey(), param.getValue());
		}
		return executeSystemCommandForResult(commandId, map);
	}

	public static Object executeSystemCommandForResult(String commandId, Map<String, Object> params) {
		if (systemCommandHandlers != null) {
			try {
				return systemCommandHandlers.handleSystemCommandForResult.Invoke(commandId, params);
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}
		return null;
	}

	public static void runOnUiCallMethod(Object composite, String method, Object... args) {
		// Queued asynchronously; the caller returns before the call runs and its result is
		// discarded.
		runOnUi(() -> {
			Util.reflectionCall(composite, method, args);
		});
	}

	public static void runOnUi(Runnable runnable) {
		Display.getDefault().asyncExec(() -> {
			try {
				runnable.run();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		});
	}

	/**
	 * Only zh_CN, zh_TW and ja survive; zh with country HK gives "zh_HK" and falls to "en", as
	 * does "fr".
	 */
	public static String getLanguageCode() {
		String code = Locale.getDefault().getLanguage();
		if (code.equals("zh")) {
			code += "_" + Locale.getDefault().getCountry();
		}
		if (!code.equals("zh_CN") && !code.equals("zh_TW") && !code.equals("ja")) {
			code = "en";
		}
		return code;
	}

	/**
	 * Filled by showComPortWarningMessage and read later by the queued dialog; on an OS that is
	 * neither Linux nor Windows they keep their previous values.
	 */
	private static String WARN_TITLE = "";
	private static String WARM_MESG = "";

	private static void showComPortWarningMessage() {
		// On Linux a missing script ends the method with no dialog; the script's exit code picks
		// the message, nonzero giving the permission message and zero the log-in-again one.
		if (isLinux()) {
			// add join group to avoid using sudo for serial
			File script = Paths.get(Def.USER_HOME, Def.FOLDER_LOCAL_IDE, ".setup", "script",
					"serial", "joinGroup.sh").toFile();
			if (script == null || !script.isFile() || !script.exists()) {
				Tracer.D("[Join Group 'dialout' Failed] Script not found! " + script);
				return;
			} else {
				String cmd = String.format("bash %s", script);
				Tracer.D("Run CMD: " + cmd);
				SsExec exec = new SsExec(cmd, true);
				int code = exec.execute();
				if (code != 0) {
					Tracer.D("[Join Group 'dialout' Failed] Failed to run script: " + script);
					Tracer.D("[Join Group 'dialout' Failed]" + exec.getError());
					WARN_TITLE = Message.UtilSys_permission_denied;
					WARM_MESG = Message.UtilSys_add_acc;
				} else {
					WARN_TITLE = Message.UtilSys_login_again;
					WARM_MESG = Message.UtilSys_close_ide;
				}
			}
		} else if (isWindows()) {
			WARN_TITLE = Message.UtilSys_dev_nfound;
			WARM_MESG = Message.UtilSys_driver_install;
		}
		// open a warning dialog on the UI thread
		runOnUi(() -> {
			// show warning message
			Ui.showWarningMessage(WARM_MESG, WARN_TITLE);
		});

	}

	static String ideVersion = "";

	public static String getLocalPath(String homePath) {
		// "/home/u" gives "/home/u/.local/" + Def.AppProductFolderName + "/"; a home path ending
		// in '/' yields a doubled slash.
		return homePath + "/.local/" + Def.AppProductFolderName + "/";
	}

	public static String getOsVersion() {
		// The second tab-separated field of "lsb_release -r" is the release number.
		if (!UtilSys.isLinux()) {
			return "non Linux OS";
		}
		// distribution release number
		String osLabel = Util.linuxCommandReturn("lsb_release -r | cut -f2", "/tmp", true)
				.trim();
		return osLabel;
	}

	public static String getIdeVersion() {
		// Returns the same constant whatever the environment; getPluginVersion likewise ignores
		// pluginId.
		return "0.0.0.0";
	}

	public static String getPluginVersion(String pluginId) {
		return "0.0.0.0";
	}
}
