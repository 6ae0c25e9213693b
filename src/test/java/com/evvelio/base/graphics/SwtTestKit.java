package com.evvelio.base.graphics;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import com.evvelio.base.Plugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;

/** Shell, event pump, mouse and pixel read-back for the graphics tests (run under Xvfb). */
public final class SwtTestKit {

	/** Base of the tests that draw on a CanvasComposite in a 300 x 240 shell, made for each test and disposed after it. */
	public abstract static class OnCanvas {
		/**
		 * JUnit makes a new instance for each test, so these initialisers give every test its own
		 * shell and canvas.
		 */
		protected final Shell shell = shell(300, 240);
		protected final CanvasComposite canvas = new CanvasComposite(shell, org.eclipse.swt.SWT.NONE);

		@After
		public void close() {
			shell.dispose();
		}
	}

	public static Shell shell(int w, int h) {
		Shell shell = new Shell(Plugin.getDisplay());
		shell.setLayout(new FillLayout());
		shell.setSize(w, h);
		return shell;
	}

	/** Opens the shell and waits until it has its size (the display has no window manager). */
	public static void open(Shell shell) {
		org.eclipse.swt.graphics.Point size = shell.getSize();
		shell.open();
		shell.forceActive();
		// With no window manager a size may not take at once. This retries up to 50 times at 20
		// ms, about one second, until the width is within 10 pixels of the size asked for.
		for (int i = 0; i < 50 && shell.getClientArea().width < size.x - 10; i++) {
			shell.setSize(size);
			pump(20);
		}
		shell.layout();
		// The last pump lets the layout and the first paint through before the test draws or reads
		// pixels.
		pump(150);
	}

	public static void pump(long ms) {
		Display d = Plugin.getDisplay();
		long end = System.currentTimeMillis() + ms;
		// When no event is waiting it sleeps 5 ms rather than spin. An interrupt ends the pump
		// early.
		while (System.currentTimeMillis() < end)
			if (!d.readAndDispatch())
				try { Thread.sleep(5); } catch (InterruptedException e) { return; }
	}

	/** Pumps events until the condition holds, at most ms milliseconds. */
	public static void pumpUntil(java.util.function.BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			pump(10);
	}

	public static void mouse(Control c, int type, int x, int y, int button, int stateMask) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		e.stateMask = stateMask;
		// notifyListeners calls the listeners directly. No OS event is made, so coordinates are
		// relative to the control and the real pointer never moves.
		c.notifyListeners(type, e);
	}

	public static void click(Control c, int x, int y) {
		mouse(c, org.eclipse.swt.SWT.MouseDown, x, y, 1, 0);
		mouse(c, org.eclipse.swt.SWT.MouseUp, x, y, 1, 0);
	}

	/** The control's pixels as shown on the screen. */
	public static ImageData grab(Control c) {
		// copyArea reads what is on screen, so the control must be open and painted first.
		Image img = new Image(c.getDisplay(), c.getSize().x, c.getSize().y);
		GC gc = new GC(c);
		gc.copyArea(img, 0, 0);
		gc.dispose();
		ImageData data = img.getImageData();
		img.dispose();
		return data;
	}

	public static int rgb(ImageData data, int x, int y) {
		RGB c = data.palette.getRGB(data.getPixel(x, y));
		// Packs the colour as 0xRRGGBB with no alpha; pure red reads 0xFF0000.
		return (c.red << 16) | (c.green << 8) | c.blue;
	}
}
