package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for WindowBuilder's org.eclipse.wb.swt.SWTResourceManager (a helper WindowBuilder generates into
 * projects; not served as a package): the colours and fonts the code asks for, cached and shared.
 */
public class SWTResourceManager {

	private static final Map<Integer, Color> colors = new HashMap<>();
	private static final Map<String, Font> fonts = new HashMap<>();

	/** @return the system colour SWT.COLOR_* of the current (UI thread's) display */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		return colors.computeIfAbsent((r << 16) | (g << 8) | b, k -> new Color(r, g, b));
	}

	/** @param style SWT.NORMAL, SWT.BOLD and/or SWT.ITALIC */
	public static Font getFont(String name, int size, int style) {
		return fonts.computeIfAbsent(name + '|' + size + '|' + style, k -> new Font(Display.getCurrent(), name, size, style));
	}
}
