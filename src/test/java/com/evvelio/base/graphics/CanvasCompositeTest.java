/*
 * Tests the canvas composite that OnCanvas provides, together with its shell. Drawing calls are
 * queued and appear only after flush and a pump of UI events, which the test checks by grabbing
 * pixels. It also covers zoom and offset scaling, mouse event delegates, text measuring, and the
 * stepped zoom and move calls.
 */
package com.evvelio.base.graphics;

import static com.evvelio.base.graphics.SwtTestKit.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import com.evvelio.base.Plugin;
import org.junit.Test;
import org.eclipse.swt.graphics.Font;

public class CanvasCompositeTest extends OnCanvas {

	@Test
	public void queuedDrawingIsFlushedToTheScreen() {
		open(shell);
		Image blue = new Image(Plugin.getDisplay(), 10, 10);
		GC igc = new GC(blue);
		igc.setBackground(Plugin.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		igc.fillRectangle(0, 0, 10, 10);
		igc.dispose();

		// Colours are given as 0xAARRGGBB, while the pixel checks compare only 0xRRGGBB.
		canvas.clear(canvas.COLOR(0xFFFFFFFF));
		canvas.fillRectangle(10, 10, 40, 30, canvas.COLOR(0xFFFF0000));
		canvas.fillCircle(150, 50, 20, canvas.COLOR(0xFF00FF00));
		canvas.drawImage(blue, 150, 100, 20, 20);
		canvas.drawString("Hello", 100, 140, canvas.COLOR(0xFF000000), canvas.getFont());
		// The clip is 30 wide, so the 60-wide fill is red at x 20 but leaves x 45 white.
		canvas.setRectClip(new Rectangle(0, 100, 30, 30));
		canvas.fillRectangle(0, 100, 60, 30, canvas.COLOR(0xFFFF0000));
		canvas.unsetClip();
		// The returned token is handed back to releaseTransform; the square drawn at x 0 lands at
		// 170..180 and is checked at (175, 15).
		Object tr = canvas.setTransformTranslate(170, 0);
		canvas.fillRectangle(0, 10, 10, 10, canvas.COLOR(0xFF0000FF));
		canvas.releaseTransform(tr);
		// Nothing reaches the screen before flush, and pump lets the paint run.
		canvas.flush();
		pump(200);

		ImageData px = grab(canvas);
		assertEquals(0xFF0000, rgb(px, 20, 20));
		assertEquals(0x00FF00, rgb(px, 150, 50));
		assertEquals(0x0000FF, rgb(px, 160, 110));
		assertEquals(0xFF0000, rgb(px, 20, 110));
		assertEquals("outside the clip", 0xFFFFFF, rgb(px, 45, 110));
		assertEquals("translated", 0x0000FF, rgb(px, 175, 15));
		// Text pixels depend on the font, so the check only looks for some non-white pixel in the
		// text box.
		boolean inked = false;
		for (int x = 100; x < 140; x++)
			for (int y = 140; y < 155; y++)
				inked |= rgb(px, x, y) != 0xFFFFFF;
		assertTrue("text drawn", inked);

		// zoom and offset scale every queued draw
		List<Object> zooms = new ArrayList<>();
		canvas.ZoomValueChanged.addDelegate((s, e) -> zooms.add(e.get_1()));
		// With offset (5, 0) and zoom 2, the corner (10, 10) maps to (30, 20) and the size doubles
		// to 80 by 60; mapping (30, 20) back gives (10, 10).
		canvas.setScaleMetrics(5, 0, 2.0);
		assertEquals(new Rectangle(30, 20, 80, 60), canvas.toScaledOffsetRectangle(new Rectangle(10, 10, 40, 30)));
		assertEquals(new Point(10, 10), canvas.toScaledOffsetPoint(new Point(30, 20)));
		canvas.clear(canvas.COLOR(0xFFFFFFFF));
		canvas.fillRectangle(10, 10, 40, 30, canvas.COLOR(0xFFFF0000));
		canvas.flush();
		pump(200);
		px = grab(canvas);
		// The scaled red fill now covers (100, 70) and no longer (25, 15).
		assertEquals(0xFF0000, rgb(px, 100, 70));
		assertEquals(0xFFFFFF, rgb(px, 25, 15));
		canvas.setScaleMetrics(0, 0, 1.0);
		// The delegate saw both zoom changes, in order.
		assertEquals(List.of(2.0, 1.0), zooms);
		assertEquals(1.0, canvas.getZoom(), 0);

		blue.dispose();
	}

	@Test
	public void measureTextGrowsWithTheText() {
		Point one = canvas.measureText("Hello");
		Point two = canvas.measureText("Hello Hello");
		assertTrue(one.x > 0 && one.y > 0);
		assertTrue(two.x > one.x);
		// Both strings are one line, so only the width grows.
		assertEquals(one.y, two.y);
	}

	@Test
	public void mouseEventsReachTheCanvasListeners() {
		open(shell);
		List<String> seen = new ArrayList<>();
		canvas.MouseDown.addDelegate((s, e) -> seen.add("down"));
		canvas.MouseUp.addDelegate((s, e) -> seen.add("up"));
		canvas.MouseClicked.addDelegate((s, e) -> seen.add("click"));
		canvas.MouseMoved.addDelegate((s, e) -> seen.add("move"));
		click(canvas, 5, 5);
		mouse(canvas, SWT.MouseMove, 9, 9, 0, 0);
		assertEquals(List.of("down", "up", "click", "move"), seen);
	}

	@Test
	public void zoomMoveToStepsTheScaleAndRunsAfterAtTheEnd() {
		List<Object> steps = new ArrayList<>();
		int[] after = { 0 };
		// Five steps come back; the last lands exactly on 2.0 and the after callback runs once.
		for (Object zoom : canvas.zoomMoveTo(-10, -20, 2.0, 5, () -> after[0]++))
			steps.add(zoom);
		assertEquals(5, steps.size());
		assertEquals(1.0, (Double) steps.get(0), 1e-9);
		assertEquals(1.6, (Double) steps.get(3), 1e-9);
		assertEquals(2.0, (Double) steps.get(4), 1e-9);
		assertEquals(1, after[0]);
		assertEquals(2.0, canvas.getZoom(), 0);
		assertEquals(new Point(-10, -20), canvas.getOffset());

		// zoomTo changes only the zoom and moveTo only the offset, as the messages below check.
		for (Object zoom : canvas.zoomTo(1.5, 2))
			assertNotNull(zoom);
		assertEquals(1.5, canvas.getZoom(), 0);
		assertEquals("zoomTo keeps the offset", new Point(-10, -20), canvas.getOffset());
		for (Object zoom : canvas.moveTo(4, 6, 3))
			assertNotNull(zoom);
		assertEquals(new Point(4, 6), canvas.getOffset());
		assertEquals("moveTo keeps the zoom", 1.5, canvas.getZoom(), 0);
	}

	@Test
	public void zoomedTextLeavesTheCallersFontAlive() {
		open(shell);
		assertEquals(new Point(3, 4), canvas.getScaleOffsetPoint(3, 4));
		Font font = new Font(Plugin.getDisplay(), "Sans", 10, SWT.NORMAL);
		canvas.setScaleMetrics(0, 0, 2.0);
		// The canvas scales text at zoom 2, yet the caller's font must not be disposed by flush or
		// flushToImage.
		canvas.drawString("Hello", 10, 10, canvas.COLOR(0xFF000000), font);
		canvas.flush();
		// flushToImage returns a new Image, which the caller disposes.
		canvas.flushToImage().dispose();
		assertFalse(font.isDisposed());
		font.dispose();
	}
}
