/*
 * Draws one red rectangle shape through two canvas wrappers and reads the pixels back to check
 * them. NullableCanvas over null ignores drawing, reports an empty client area and still measures
 * text. Over a live CanvasComposite it forwards drawing, and once its shell is gone it falls back
 * to the null behaviour. AbstractCanvas draws into a GC the test attaches to an Image.
 */
package com.evvelio.base.graphics;

import static com.evvelio.base.graphics.SwtTestKit.*;
import static org.junit.Assert.*;

import com.evvelio.base.graphics.shapes.RectangleShape;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import com.evvelio.base.Plugin;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class CanvasWrappersTest {

	@Test
	public void nullableCanvasForwardsToALiveCanvasAndIsANoOpOtherwise() {
		RectangleShape shape = new RectangleShape(new Rectangle(10, 10, 20, 20));
		shape.BackColor.set(0xFFFF0000);
		shape.StrokeWidth.set(1);

		NullableCanvas none = new NullableCanvas(null);
		shape.draw(none);
		// With no canvas the client area is all zeros, so the draw on the line above has to return
		// without painting or throwing.
		assertEquals(new Rectangle(0, 0, 0, 0), none.getClientArea());
		// Text is still measured without a canvas; the test expects 30 by 10 for the three
		// characters of "abc".
		assertEquals(new Point(30, 10), none.measureText("abc"));

		Shell shell = shell(100, 100);
		CanvasComposite canvas = new CanvasComposite(shell, SWT.NONE);
		open(shell);
		NullableCanvas live = new NullableCanvas(canvas);
		live.clear(live.COLOR(0xFFFFFFFF));
		shape.draw(live);
		Image img = live.flushToImage();
		// Pixel (15, 15) lies inside the rectangle's 10..30 span on both axes, so it shows the red
		// fill.
		assertEquals(0xFF0000, rgb(img.getImageData(), 15, 15));
		img.dispose();

		shell.dispose();
		// After the shell is disposed the wrapper acts as if it had no canvas: it returns no image
		// and an empty area.
		assertNull(live.flushToImage());
		assertEquals(new Rectangle(0, 0, 0, 0), live.getClientArea());
	}

	@Test
	public void abstractCanvasPaintsIntoItsAttachedGC() throws Exception {
		Image img = new Image(Plugin.getDisplay(), 50, 50);
		GC gc = new GC(img);
		try (AbstractCanvas canvas = new AbstractCanvas(gc)) {
			canvas.fillRectangle(0, 0, 50, 50, canvas.COLOR(0xFFFFFFFF));
			canvas.fillRectangle(5, 5, 20, 20, canvas.COLOR(0xFF0000FF));
			// The false flag leaves the inside unfilled, which the white pixel at (35, 35)
			// confirms, while the edge at y = 30 is drawn red.
			canvas.drawRectangle(new Rectangle(30, 30, 10, 10), canvas.COLOR(0xFFFF0000), 1, false, new int[] { 1, 1 });
			canvas.flush();
		}
		// The GC is disposed before the image is read, after the canvas has been flushed and
		// closed.
		gc.dispose();
		ImageData px = img.getImageData();
		assertEquals(0x0000FF, rgb(px, 10, 10));
		assertEquals(0xFF0000, rgb(px, 35, 30));
		assertEquals(0xFFFFFF, rgb(px, 35, 35));
		img.dispose();
	}
}
