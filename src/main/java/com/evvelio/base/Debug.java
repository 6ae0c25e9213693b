package com.evvelio.base;

import com.evvelio.base.events.Var;

import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Debug switches and debug output.
 */
@SuppressWarnings("nls")
public class Debug {
	/** Help pane of the template editor as HTML (BrowserEx) instead of styled text */
	public static Var<Boolean> enableTemplateEditorHTMLHelp = new Var<>(false);
	/** SsNode.inheritMapDataOrderFrom keeps the attribute order of the node merged from */
	public static boolean InheritSsNodeAttributeOrderOnMerge = true;
	/** Log template features CommonTemplateEntry does not know */
	public static boolean CommonTemplateEntryDebugUnsupportedFeature = false;

	private static Boolean debugMode;
	private static final AtomicInteger sequence = new AtomicInteger();

	/** Running from class folders (IDE, build tree) instead of a packaged jar */
	public static boolean isDebugMode() {
		if (debugMode == null) {
			CodeSource source = Debug.class.getProtectionDomain().getCodeSource();
			debugMode = source != null && !source.getLocation().getPath().endsWith(".jar");
		}
		return debugMode;
	}

	/** Logs the message in debug mode */
	public static void showDebugInfo(String message) {
		showDebugInfo(message, false);
	}

	/** Logs the message in debug mode, or always when force */
	public static void showDebugInfo(String message, boolean force) {
		if (force || isDebugMode())
			Tracer.D("[Debug] " + message);
	}

	/** Logs the message framed so it stands out */
	public static void showObviousInfo(String message) {
		String line = "*".repeat(60);
		Tracer.D("\n" + line + "\n" + message + "\n" + line);
	}

	/** Date and time usable in file names */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
	}

	/** Local time; forFileName: file-name form, unique within the run */
	public static String getLocalTime(boolean forFileName) {
		if (!forFileName)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + "_" + sequence.incrementAndGet();
	}

	/** Plugin id (OSGi bundle name, else package) of the first caller outside this library */
	public static String getCallerPluginId() {
		CodeSource own = Debug.class.getProtectionDomain().getCodeSource();
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
				.map(StackWalker.StackFrame::getDeclaringClass)
				.filter(c -> !Objects.equals(c.getProtectionDomain().getCodeSource(), own)
						&& !c.getName().matches("(java|javax|jdk|sun|org\\.eclipse)\\..*"))
				.findFirst().map(c -> {
					Bundle bundle = FrameworkUtil.getBundle(c);
					return bundle != null ? bundle.getSymbolicName() : c.getPackageName();
				}).orElse(Debug.class.getPackageName()));
	}
}
