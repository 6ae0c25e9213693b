/*
 * Writes timestamped trace lines to stderr and appends them to one log file in the temporary
 * folder, opened on the first message. The String, format and Throwable overloads of D all end in
 * the synchronized D(String), so lines from different threads do not interleave and the file is
 * opened only once. Also saves screenshots under the same temporary folder.
 */
package com.evvelio.base;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Trace log: written to stderr and to a log file in the temporary folder.
 */
@SuppressWarnings("nls")
public class Tracer {
	private static PrintStream logFile;

	public static String getLogFileName() {
		return UtilFile.dirPathJoin(UtilFile.getTemporarilyFolder(), "com.evvelio.base.log");
	}

	/** Time stamp usable in file names */
	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * Each line is printed to stderr before the file is tried, so a message is still seen when the
	 * log file cannot be written.
	 */
	public static synchronized void D(String message) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ").format(new Date()) + message;
		System.err.println(line);
		try {
			// Opened in append mode with auto-flush, so entries survive a crash; if opening
			// throws, logFile stays null and the next call tries again.
			if (logFile == null)
				logFile = new PrintStream(new FileOutputStream(getLogFileName(), true), true, StandardCharsets.UTF_8);
			logFile.println(line);
		} catch (Exception e) {
			System.err.println("Log file not written: " + e);
		}
	}

	/**
	 * A call with a lone string selects D(String) instead, so text containing '%' is only
	 * formatted when arguments follow.
	 */
	public static void D(String format, Object... args) {
		D(String.format(format, args));
	}

	public static void D(Throwable e) {
		StringBuilder builder = new StringBuilder(e.toString());
		for (StackTraceElement element : e.getStackTrace())
			builder.append("\n\tat ").append(element);
		// Causes add only their toString line, not their own stack frames.
		for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
			builder.append("\nCaused by: ").append(cause);
		D(builder.toString());
	}

	/** Logs the stack of the calling thread */
	public static void LogStackTrace() {
		D(new Throwable("Stack trace"));
	}

	/** Saves a picture of the screen, returns its path (null if it failed) */
	public static String getScreenShot() {
		// The Image and GC are SWT resources and are disposed explicitly once the copy and save
		// are done.
		return UtilSys.uiSafeInvoke(() -> {
			Display display = Plugin.getDisplay();
			Rectangle bounds = display.getBounds();
			Image image = new Image(display, bounds.width, bounds.height);
			GC gc = new GC(display);
			gc.copyArea(image, bounds.x, bounds.y);
			gc.dispose();
			String path = UtilFile.dirPathJoin(UtilFile.getTemporarilyFolder(), "screenshot-" + now() + ".png");
			UtilSwt.saveImage(image, path, SWT.IMAGE_PNG);
			image.dispose();
			return path;
		});
	}
}
