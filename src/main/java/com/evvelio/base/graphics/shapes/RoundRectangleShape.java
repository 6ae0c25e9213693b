/*
 * Draws a rounded rectangle, reusing RectangleShape's rect Var, colours, image fields and overlay,
 * and adding a radius Var for the fill, border and clip. When there is a BackgroundImage, it is
 * drawn inside the rounded outline: this shape is installed as the gc clip and the previous clip
 * is restored afterwards. Without an image, BackColor is filled as a rounded rectangle. This draw
 * uses BackgroundImage directly, without the parent's resized-image cache.
 */
package com.evvelio.base.graphics.shapes;

import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.IGraphics;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;

public class RoundRectangleShape extends RectangleShape {
	public Var<Integer> radius = new Var<Integer>();
	/**
	 * The default radius is the smaller side; 100x70 gives 70.
	 */
	public RoundRectangleShape(Rectangle rect) { this(rect, Math.min(rect.width, rect.height)); }
	public RoundRectangleShape(Rectangle rect, int radius) {
		// The implicit super() has already built a default rect Var; this replaces it with a new
		// one and registers the size listener on the new Var.
		this.rect = new Var<Rectangle>();
		this.rect.set(rect);
		origRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		this.rect.onValueChanged.addDelegate(rectangleChangedEventArgs);
		this.radius.set(radius);
	}
    public RoundRectangleShape() { this(new Rectangle(0, 0, DEFAULTS.WIDTH, DEFAULTS.HEIGHT)); }
	@Override
	public void draw(IGraphics gc) {
		if (Transparent == false) {
			////////////////////////////////////////////////////////////////////////
			// Background (only when Transparent == false)
			////////////////////////////////////////////////////////////////////////
			if (BackgroundImage != null) {
				// a. Store Current Clip
				Var<IClip> clip = gc.getCurrentClip();
				// Makes gc clip with this shape's getClip, which gives the image rounded corners.
				gc.setClip(this);
				if (imageStretch)
					gc.drawImage(
							BackgroundImage,
							rect.get(),
							imageAlpha);
				else	 {
					ImageData data = BackgroundImage.getImageData();
					int x = rect.get().x;
					// 16777216: 水平方向の中央寄せ
					if (hAlign == 16777216) {
						x = rect.get().x + (rect.get().width / 2) - (data.width /2);
					}
					int y = rect.get().y;
					if (vCenter) {
						y = rect.get().y + (rect.get().height / 2) - (data.height /2);
					}
					gc.drawImage(BackgroundImage, x, y, -1, -1, imageAlpha);
				}
				//
				// b. Restore current clip
				gc.setClip(clip);
			}
			else if (BackColor.hasValue)
				gc.fillRoundedRectangle(
						rect.get(),
						radius.get(), radius.get(),
						gc.COLOR(BackColor.get()));
		}
		////////////////////////////////////////////////////////////////////////
		// Stroke : the border is drawn with the foreground color
		////////////////////////////////////////////////////////////////////////
		if (StrokeWidth.hasValue && StrokeWidth.get() > 0) {
			// Uses the same radius for both corner axes, so the corners are circular.
			gc.drawRoundedRectangle(rect.get(), radius.get(), radius.get(), gc.COLOR(ForeColor.get()), StrokeWidth.get(), Dashed);
		}
		//
		// If overlay value has a value, draw it with same clipping.
		//
		IShape overlay = this.overlay.get();
		if (overlay != null) {
			overlay.draw(gc);
		}
	}
    static public void drawRoundRectangle(
            IGraphics gc, 
            int x, int y, int w, int h, int radius,
            int borderwidth,
            int bordercolor,
            int backcolor) {
        // This uses the same alpha test as RectangleShape.drawRectangle: a top byte of 0 skips the
        // fill.
        int alphaback = (backcolor & 0xff000000) >> 24 & 0xff;
        if (alphaback > 0)
			gc.fillRoundedRectangle(x, y, w, h, radius, radius, gc.COLOR(backcolor));
		if (borderwidth > 0)
            gc.drawRoundedRectangle(x, y, w, h, radius, radius, gc.COLOR(bordercolor), 1, false);
    }
	@Override
	public boolean isHit(int x, int y) {
		return rect.get().contains(x, y);
	}
	@Override
	public Path getClip(IGraphics gc) {
		Path path = gc.getClipPath();
		Rectangle rect = this.rect.get();
		int r = radius.get();
		// Example: rect (0,0,100,70) with r=10 places the corner circles at (10,10), (10,60),
		// (90,10) and (90,60).
		CircleShape leftTopCircle = new CircleShape(rect.x + r, rect.y + r, r);
		CircleShape leftBottomCircle = new CircleShape(rect.x + r, rect.y + rect.height - r, r);
		CircleShape rightTopCircle = new CircleShape(rect.x + rect.width - r, rect.y + r, r);
		CircleShape rightBottomCircle = new CircleShape(rect.x + rect.width - r, rect.y + rect.height - r, r);
		path.addPath(leftTopCircle.getClip(gc));
		path.addPath(leftBottomCircle.getClip(gc));
		path.addPath(rightTopCircle.getClip(gc));
		path.addPath(rightBottomCircle.getClip(gc));
		// One band spans the full width, minus r at the top and bottom; the next spans the full
		// height, minus r at the left and right. Together with the circles they cover the rounded
		// outline.
		path.addRectangle(leftTopCircle.rect.get().x, rect.y + r, rect.width, rect.height - (2 * r));
		path.addRectangle(rect.x + r, rect.y, rect.width - (2 * r), rect.height);
		return path;
	}
	@Override
    public String toString() {
        // Adds the radius to the parent's output format.
        if (this.disposed) return "RoundRectangleShape(*DISPOSED*)";
        return new StringBuilder("RoundRectangleShape")
		        .append(String.format("(rect=%1$s,radius=%2$d)", rect.get(), radius.get()))
		        .toString();
    }
}
