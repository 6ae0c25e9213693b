/*
 * Tests shapes drawn on the test canvas from OnCanvas: fill and stroke colours, rounded corners, a
 * circled label background, clipping to a circle, hit tests, and export of a rectangle into an
 * SsNode tree. Colours are set as 0xAARRGGBB ints, and the flushed image is read back pixel by
 * pixel through rgb().
 */
package com.evvelio.base.graphics.shapes;

import static com.evvelio.base.graphics.SwtTestKit.*;
import static org.junit.Assert.*;

import com.evvelio.base.SsNode;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.Test;

public class ShapesTest extends OnCanvas {

	@Test
	public void shapesDrawHitAndClip() {
		open(shell);
		RectangleShape rect = new RectangleShape(new Rectangle(10, 10, 40, 30));
		rect.BackColor.set(0xFFFF0000);
		rect.StrokeWidth.set(1);
		CircleShape circle = new CircleShape(100, 40, 20);
		circle.BackColor.set(0xFF00FF00);
		RoundRectangleShape round = new RoundRectangleShape(new Rectangle(140, 10, 50, 40), 20);
		round.BackColor.set(0xFF0000FF);
		LabelShape label = new LabelShape("Hi");
		label.rect.set(new Rectangle(10, 60, 40, 40));
		label.BackColor.set(0xFFFFFF00);
		label.circledBackground.set(true);
		CircleShape clip = new CircleShape(130, 150, 30);

		// Everything starts white, so untouched pixels read 0xFFFFFF.
		canvas.clear(canvas.COLOR(0xFFFFFFFF));
		for (IShape s : new IShape[] { rect, circle, round, label })
			s.draw(canvas);
		canvas.setClip(clip);
		canvas.fillRectangle(90, 110, 100, 90, canvas.COLOR(0xFF000000));
		// The cast picks the IClip overload, clearing the clip.
		canvas.setClip((IClip) null);
		Image img = canvas.flushToImage();
		ImageData px = img.getImageData();
		img.dispose();

		// (10,20) lies on the rectangle's left edge, where the one-pixel stroke in the default
		// black foreground covers the red fill.
		assertEquals(0x000000, rgb(px, 10, 20));
		assertEquals(0xFF0000, rgb(px, 30, 25));
		assertEquals(0x00FF00, rgb(px, 100, 40));
		// (83,23) is about 24 pixels from the centre (100,40), outside radius 20.
		assertEquals("outside the circle", 0xFFFFFF, rgb(px, 83, 23));
		assertEquals(0x0000FF, rgb(px, 165, 30));
		assertEquals("rounded corner", 0xFFFFFF, rgb(px, 141, 11));
		assertEquals("label's circled background", 0xFFFF00, rgb(px, 30, 95));
		assertEquals("inside the clip", 0x000000, rgb(px, 130, 150));
		// (102,122) is about 40 pixels from the clip centre (130,150), beyond radius 30, though
		// inside the black fill rectangle.
		assertEquals("outside the clip", 0xFFFFFF, rgb(px, 102, 122));

		assertTrue(rect.isHit(49, 39));
		// Hits cover x 10 to 49 and y 10 to 39: the right and bottom edges at 50 and 40 are
		// outside.
		assertFalse(rect.isHit(50, 40));
		assertTrue(circle.isHit(100, 40));
		assertTrue(label.isHit(30, 80));
		assertFalse(label.isHit(5, 5));
	}

	@Test
	public void rectangleExportsItsJsonNode() {
		RectangleShape rect = new RectangleShape(new Rectangle(1, 2, 3, 4));
		rect.StrokeWidth.set(2);
		rect.ForeColor.set(0x80102030);
		rect.BackColor.set(0xFFFFFFFF);
		SsNode root = new SsNode(null, "");
		rect.outputShapeJsonSsNode(canvas, root);

		SsNode node = root.getChildren()[0];
		assertEquals("RectangleShape", node.getData("Type"));
		SsNode shape = (SsNode) node.getData("Shape");
		SsNode r = (SsNode) shape.getData("Rectangle");
		assertEquals(java.util.List.of(1, 2, 3, 4),
				java.util.List.of(r.getData("X"), r.getData("Y"), r.getData("Width"), r.getData("Height")));
		assertEquals(2, shape.getData("StrokeWidth"));
		// Exported colours are "#RRGGBBAA" in lower case: 0x80102030 moves its alpha 0x80 to the
		// end.
		assertEquals("#10203080", shape.getData("ForegroundColor"));
		assertEquals("#ffffffff", shape.getData("BackgroundColor"));
	}

	@Test
	public void labelCircledBackgroundCanBeTurnedOffAndSetAfterEmptyText() {
		LabelShape label = new LabelShape("Hi");
		label.circledBackground.set(true);
		label.circledBackground.set(false);
		label.rect.set(new Rectangle(0, 0, 20, 20));
		label.BackColor.set(0xFF00FF00);
		// Turning circledBackground off again leaves no circle shape.
		assertNull(label.getCircleShape());
		LabelShape empty = new LabelShape("");
		empty.circledBackground.set(true);
		assertNotNull(empty.getCircleShape());
		LabelShape pictured = new LabelShape("Hi");
		pictured.BackgroundImage = new Image(shell.getDisplay(), 4, 4);
		pictured.circledBackground.set(true);
		pictured.getCircleShape().dispose(); // as when the circle is dropped and finalized
		// Disposing the circle leaves the label's own image alive.
		assertFalse(pictured.BackgroundImage.isDisposed());
		pictured.BackgroundImage.dispose();
	}

	@Test
	public void rectangleWithoutBackColorExportsItsJsonNode() {
		RectangleShape rect = new RectangleShape(new Rectangle(1, 2, 3, 4));
		SsNode root = new SsNode(null, "");
		rect.outputShapeJsonSsNode(canvas, root);
		SsNode shape = (SsNode) root.getChildren()[0].getData("Shape");
		assertEquals("#000000ff", shape.getData("ForegroundColor"));
		// Without a BackColor no BackgroundColor entry is written, and the foreground defaults to
		// opaque black.
		assertNull(shape.getData("BackgroundColor"));
	}
}
