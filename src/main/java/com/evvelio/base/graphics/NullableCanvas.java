/*
 * Wraps one IGraphics target and passes each drawing, measuring, transform, clip, image and
 * event-handler call through to it, but only while the target is non-null and not disposed. Each
 * method runs the same guard first. When the guard trips, void calls do nothing and most value
 * calls return null. Some return a neutral fallback instead: the caller's own argument, a zero
 * size, an unscaled copy of the coordinates, or a rough text size. The only state is the single
 * target field, and it is read fresh on every call, so callers can draw without first checking
 * whether a live surface exists.
 */
package com.evvelio.base.graphics;

import com.evvelio.base.PointF;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.shapes.IClip;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Keeps no drawing state of its own; all state (offset, zoom, clip, cursor, fonts) lives in the
 * wrapped target.
 */
public class NullableCanvas implements IGraphics {

	/**
	 * A null argument is accepted and kept, which turns every later call into a no-op or a
	 * fallback value.
	 */
	public NullableCanvas(IGraphics gc)
	{
		this.gc = gc;
	}
	/**
	 * Package-private and not final, so code in the same package can swap the target; each call
	 * reads it again, and there is no synchronization around that read.
	 */
	IGraphics gc;
	
	@Override
	public void setAntialias(boolean bEnable) {
   	 // The null test comes first so that isDisposed is never called on a null target; once the
   	 // target reports disposed, later calls are dropped silently instead of reaching it.
   	 if(gc == null || gc.isDisposed()) return;
		 gc.setAntialias(bEnable);
 
	}

	@Override
	public Color COLOR(RGB rgb) {
   	 // Returns null when there is no live target, so a caller that keeps the colour must be able
   	 // to hold a null.
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.COLOR(rgb);
 
	}

	@Override
	public Color COLOR(RGBA rgba) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.COLOR(rgba);
 
	}

	@Override
	public void skipScaleMetrics(boolean skip) {
   	 // Does nothing when there is no live target, so the skip flag is not remembered and is not
   	 // applied to a target set later.
   	 if(gc == null || gc.isDisposed()) return;
		 gc.skipScaleMetrics(skip);
 
	}

	@Override
	public Color COLOR(int argb) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.COLOR(argb);
 
	}

	@Override
	public Color COLOR(int alpha, int rgb) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.COLOR(alpha, rgb);
 
	}

	@Override
	public Color COLOR(int alpha, Color c) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.COLOR(alpha, c);
 
	}

	@Override
	public Color COLOR(int a, int r, int g, int b) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.COLOR(a, r, g, b);
 
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c,
			int penWidth, boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 // The dashed flag goes to the target unchanged; how dashes are drawn is decided there.
		 gc.drawRectangle(x, y, w, h, c, penWidth, dashed);
 
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawRectangle(x, y, w, h, c, penWidth);
 
	}

	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth,
			boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawRectangle(rect, c, penWidth, dashed);
 
	}

	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawRectangle(rect, c, penWidth);
 
	}

	@Override
	public void fillRectangle(int x, int y, int w, int h, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.fillRectangle(x, y, w, h, c);
 
	}

	@Override
	public void fillRectangle(Rectangle rect, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.fillRectangle(rect, c);
 
	}

	@Override
	public void drawRoundedRectangle(int x, int y, int w, int h, int arcWidth,
			int arcHeight, Color c, int penWidth, boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 // Both arc sizes are forwarded as given; no scaling is done here.
		 gc.drawRoundedRectangle(x, y, w, h, arcWidth, arcHeight, c, penWidth, dashed);
 
	}

	@Override
	public void drawRoundedRectangle(int x, int y, int w, int h, int arcWidth,
			int arcHeight, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawRoundedRectangle(x, y, w, h, arcWidth, arcHeight, c, penWidth);
 
	}

	@Override
	public void drawRoundedRectangle(Rectangle r, int arcWidth, int arcHeight,
			Color c, int penWidth, boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawRoundedRectangle(r, arcWidth, arcHeight, c, penWidth, dashed);
 
	}

	@Override
	public void drawRoundedRectangle(Rectangle r, int arcWidth, int arcHeight,
			Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawRoundedRectangle(r, arcWidth, arcHeight, c, penWidth);
 
	}

	@Override
	public void fillRoundedRectangle(int x, int y, int w, int h, int arcWidth,
			int arcHeight, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.fillRoundedRectangle(x, y, w, h, arcWidth, arcHeight, c);
 
	}

	@Override
	public void fillRoundedRectangle(Rectangle r, int arcWidth, int arcHeight,
			Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.fillRoundedRectangle(r, arcWidth, arcHeight, c);
 
	}

	@Override
	public Object setTransformRotate(int angle) {
   	 if(gc == null || gc.isDisposed()) return null;
		 // Returns null as the handle when the guard trips, and no rotation is applied in that
		 // case.
		 return gc.setTransformRotate(angle);
 
	}

	@Override
	public Object setTransformRotate(Object handle, int angle) {
   	 if(gc == null || gc.isDisposed()) return null;
		 // The caller's handle goes through unchanged, so the chain of transforms lives entirely
		 // in the target.
		 return gc.setTransformRotate(handle, angle);
 
	}

	@Override
	public void releaseTransform(Object handle) {
   	 if(gc == null || gc.isDisposed()) return;
		 // A release is dropped when there is no live target, and nothing is undone here.
		 gc.releaseTransform(handle);
 
	}

	@Override
	public Object setTransformTranslate(int x, int y) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.setTransformTranslate(x, y);
 
	}

	@Override
	public Object setTransformTranslate(Object handle, int x, int y) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.setTransformTranslate(handle, x, y);
 
	}

	@Override
	public void fillEllipse(Rectangle r, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.fillEllipse(r, c);
 
	}

	@Override
	public void fillEllipse(int x, int y, int w, int h, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 // Ellipse, circle and line calls follow the same pattern: the arguments are forwarded
		 // exactly, with no clipping or scaling in this wrapper.
		 gc.fillEllipse(x, y, w, h, c);
 
	}

	@Override
	public void drawEllipse(Rectangle rect, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawEllipse(rect, c, penWidth);
 
	}

	@Override
	public void drawEllipse(Rectangle rect, Color c, int penWidth,
			boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawEllipse(rect, c, penWidth, dashed);
 
	}

	@Override
	public void drawEllipse(int x, int y, int w, int h, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawEllipse(x, y, w, h, c, penWidth);
 
	}

	@Override
	public void drawEllipse(int x, int y, int w, int h, Color c, int penWidth,
			boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawEllipse(x, y, w, h, c, penWidth, dashed);
 
	}

	@Override
	public void drawCircle(int x, int y, int r, Color c, int penWidth,
			boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawCircle(x, y, r, c, penWidth, dashed);
 
	}

	@Override
	public void drawCircle(int x, int y, int r, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawCircle(x, y, r, c, penWidth);
 
	}

	@Override
	public void drawCircle(Point pt, int r, Color c, int penWidth,
			boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawCircle(pt, r, c, penWidth, dashed);
 
	}

	@Override
	public void drawCircle(Point pt, int r, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawCircle(pt, r, c, penWidth);
 
	}

	@Override
	public void fillCircle(int x, int y, int r, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.fillCircle(x, y, r, c);
 
	}

	@Override
	public void fillCircle(Point pt, int r, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.fillCircle(pt, r, c);
 
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, Color c, int penWidth,
			boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawLine(x1, y1, x2, y2, c, penWidth, dashed);
 
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawLine(x1, y1, x2, y2, c, penWidth);
 
	}

	@Override
	public void drawLine(Point p1, Point p2, Color c, int penWidth) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawLine(p1, p2, c, penWidth);
 
	}

	@Override
	public void drawImage(Image img, int x, int y, int w, int h) {
   	 if(gc == null || gc.isDisposed()) return;
		 // The image is drawn by the target; when the guard trips the image object is not touched.
		 gc.drawImage(img, x, y, w, h);
 
	}

	@Override
	public void drawImage(Image img, Rectangle rect) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawImage(img, rect);
 
	}

	@Override
	public void drawImage(Image img, Rectangle rect, int alpha) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawImage(img, rect, alpha);
 
	}

	@Override
	public void drawImage(Image img, int x, int y, int w, int h, int alpha) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawImage(img, x, y, w, h, alpha);
 
	}

	@Override
	public void disposeImage(Image img) {
   	 if(gc == null || gc.isDisposed()) return;
		 // When there is no live target this call does not release the image, so freeing it falls
		 // to other code.
		 gc.disposeImage(img);
 
	}

	@Override
	public void drawString(String txt, Point pt, Color c, Font font) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, pt, c, font);
 
	}

	@Override
	public void drawString(String txt, Point pt, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, pt, c);
 
	}

	@Override
	public void drawString(String txt, int x, int y, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, x, y, c);
 
	}

	@Override
	public void drawString(String txt, int x, int y, Color c, Font font) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, x, y, c, font);
 
	}

	@Override
	public void drawString(String txt, int x, int y, int w, int h, Color c,
			Font font) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, x, y, w, h, c, font);
 
	}

	@Override
	public void drawString(String txt, int x, int y, int w, int h, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, x, y, w, h, c);
 
	}

	@Override
	public void drawString(String txt, Rectangle rect, Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, rect, c);
 
	}

	@Override
	public void drawString(String txt, Rectangle rect, Color c, Font font) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawString(txt, rect, c, font);
 
	}

	@Override
	public Point measureText(String txt) {
   	 // The fallback guesses 10 pixels per character and a height of 10, so "abc" gives (30, 10);
   	 // txt must be non-null here because its length is read.
   	 if(gc == null || gc.isDisposed()) return new Point( txt.length() * 10 , 10 );
		 return gc.measureText(txt);
 
	}

	@Override
	public Point measureText(String txt, Font font) {
   	 if(gc == null || gc.isDisposed()) return new Point( txt.length() * 10 , 10 );
		 return gc.measureText(txt, font);
 
	}

	@Override
	public Point measureText(String txt, int width, int height) {
   	 // In the fallback the width and height limits are ignored, so the guess does not wrap text:
   	 // "hello" with width 20 still gives (50, 10).
   	 if(gc == null || gc.isDisposed()) return new Point( txt.length() * 10 , 10 );
		 return gc.measureText(txt, width, height);
 
	}

	@Override
	public Point measureText(String txt, int width, int height, Font font) {
   	 // The font is ignored in the fallback, and the result has the same fixed 10-pixel height as
   	 // the other overloads.
   	 if(gc == null || gc.isDisposed()) return new Point( txt.length() * 10 , 10 );
		 return gc.measureText(txt, width, height, font);
 
	}

	@Override
	public Point getOffset() {
   	 if(gc == null || gc.isDisposed()) return null;
		 // Null here, while the size and client-area getters give zero-sized objects, so callers
		 // need a separate check for each.
		 return gc.getOffset();
 
	}

	@Override
	public double getZoom() {
   	 // The fallback is 0.0, not an identity factor of 1.0; a caller that divides by this value
   	 // gets infinity or NaN.
   	 if(gc == null || gc.isDisposed()) return 0.0;
		 return gc.getZoom();
 
	}

	@Override
	public void resetScaleMetrics() {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.resetScaleMetrics();
 
	}

	@Override
	public void setScaleMetrics(int x, int y, double zoom) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.setScaleMetrics(x, y, zoom);
 
	}

	@Override
	public void setOffset(int x, int y) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.setOffset(x, y);
 
	}

	@Override
	public void setZoom(double zoom) {
   	 if(gc == null || gc.isDisposed()) return;
		 // The zoom is not stored when there is no live target, so getZoom keeps returning the 0.0
		 // fallback.
		 gc.setZoom(zoom);
 
	}

	@Override
	public PointF toScaledOffsetPoint(PointF pt) {
   	 // The fallback returns the same PointF instance, unscaled and unshifted, which acts as the
   	 // identity mapping.
   	 if(gc == null || gc.isDisposed()) return pt;
		 return gc.toScaledOffsetPoint(pt);
 
	}

	@Override
	public Point toScaledOffsetPoint(Point pt) {
   	 if(gc == null || gc.isDisposed()) return null;
		 // Unlike the PointF overload just above, the fallback here is null rather than the input
		 // point.
		 return gc.toScaledOffsetPoint(pt);
 
	}

	@Override
	public Rectangle toScaledOffsetRectangle(Rectangle pt) {
   	 if(gc == null || gc.isDisposed()) return null;
		 // Returns null without a live target, so callers can't treat the result as an unscaled
		 // rectangle.
		 return gc.toScaledOffsetRectangle(pt);
 
	}

	@Override
	public void clear(Color c) {
   	 if(gc == null || gc.isDisposed()) return;
		 // Clearing does nothing without a live target; no colour is kept for later.
		 gc.clear(c);
 
	}

	@Override
	public void flush() {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.flush();
 
	}

	@Override
	public void setRectClip(Rectangle clip) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.setRectClip(clip);
 
	}

	@Override
	public void enqueue(IGraphicsDrawRequest req) {
   	 if(gc == null || gc.isDisposed()) return;
		 // The request is dropped and never queued for later, so it does not run even if the
		 // target is replaced.
		 gc.enqueue(req);
 
	}

	@Override
	public void setClip(IClip clip) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.setClip(clip);
 
	}

	@Override
	public Path getClipPath() {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getClipPath();
 
	}

	@Override
	public void addDelayDrawRequest(Delegates.Action action) {
   	 if(gc == null || gc.isDisposed()) return;
		 // As with enqueue, a delayed action given while the guard trips is lost rather than kept.
		 gc.addDelayDrawRequest(action);
 
	}

	@Override
	public boolean isDisposed() {
   	 // The guard covers both the null and the disposed cases; when it passes, the target has just
   	 // reported not disposed, so the second call normally returns false, e.g. a live target goes
   	 // through the guard and then returns false.
   	 if(gc == null || gc.isDisposed()) return true;
		 return gc.isDisposed();
 
	}

	@Override
	public void drawImage(Image img) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawImage(img);
 
	}

	@Override
	public Image flushToImage() {
   	 if(gc == null || gc.isDisposed()) return null;
		 // Null means no image was produced; no buffer is flushed on this path.
		 return gc.flushToImage();
 
	}

	@Override
	public Rectangle getClientArea() {
   	 // The empty rectangle at the origin makes any loop over the client width or height run zero
   	 // times.
   	 if(gc == null || gc.isDisposed()) return new Rectangle(0, 0, 0, 0);
		 return gc.getClientArea();
 
	}

	@Override
	public Property<Delegates.Func1<Double, Font>> getFontProvider() {
   	 // Callers that want a font for a zoom level must handle a null provider here.
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getFontProvider();
 
	}

	@Override
	public Point toControl(Point c) {
   	 // The same Point instance comes back, so control and canvas positions are treated as equal in
   	 // the fallback.
   	 if(gc == null || gc.isDisposed()) return c;
		 return gc.toControl(c);
 
	}

	@Override
	public Cursor getCursor() {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getCursor();
 
	}

	@Override
	public void setCursor(Cursor c) {
   	 // The cursor is not stored when there is no live target, and getCursor then returns null.
   	 if(gc == null || gc.isDisposed()) return;
		 gc.setCursor(c);
 
	}

	@Override
	public EventDelegate<AbstractCanvas.OffsetChangedEventHandler> getOffsetChangedHandler() {
   	 // The event getters return null in the fallback, so a caller that subscribes must test for
   	 // null first.
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getOffsetChangedHandler();
 
	}

	@Override
	public EventDelegate<AbstractCanvas.ZoomValueChangedEventHandler> getZoomValueChangedHandler() {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getZoomValueChangedHandler();
 
	}

	@Override
	public EventDelegate<CanvasComposite.SizeChangedEventHandler> getSizeChangedHandler() {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getSizeChangedHandler();
 
	}

	@Override
	public Point getSize() {
   	 if(gc == null || gc.isDisposed()) return new Point(0, 0);
		 // Returns a new (0, 0) point each time, so the caller may change it.
		 return gc.getSize();
 
	}

	@Override
	public Composite getComposite() {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getComposite();
 
	}

	@Override
	public Point toCanvasPosition(Point pt, double zoom) {
   	 if(gc == null || gc.isDisposed()) return null;
		 // Returns null in the fallback, not an unconverted point, so callers can't tell an
		 // unmapped position from a missing surface by its coordinates.
		 return gc.toCanvasPosition(pt, zoom);
 
	}

	@Override
	public Point toCanvasPosition(int x, int y, double zoom, Point newOffset) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.toCanvasPosition(x, y, zoom, newOffset);
 
	}

	@Override
	public void setClip(Var<IClip> clip) {
   	 if(gc == null || gc.isDisposed()) return;
		 // The Var-wrapped clip is passed through as the same object, so any change the target
		 // makes to it is seen by the caller.
		 gc.setClip(clip);
 
	}

	@Override
	public Var<IClip> getCurrentClip() {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getCurrentClip();
 
	}

	@Override
	public Image newImage(ImageData data) {
   	 // No image is created without a live target, so no image resource comes into being on this
   	 // path.
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.newImage(data);
 
	}

	@Override
	public Image newImage(int w, int h) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.newImage(w, h);
 
	}

	@Override
	public Point getImageSize(Image img) {
   	 // Gives (0, 0) in the fallback even for a real image, since the image itself is not asked for
   	 // its bounds.
   	 if(gc == null || gc.isDisposed()) return new Point(0, 0);
		 return gc.getImageSize(img);
 
	}

	@Override
	public Image getResizedImage(Image img, int width, int height, boolean keepRatio) {
   	 if(gc == null || gc.isDisposed()) return null;
		 return gc.getResizedImage(img, width, height, keepRatio);
 
	}

	@Override
	public Image getResizedImage(Image img, int width, int height, boolean keepRatio,
			boolean keepAlive) {
   	 if(gc == null || gc.isDisposed()) return null;
		 // keepRatio and keepAlive both go to the target unchanged; this wrapper does no resizing
		 // of its own.
		 return gc.getResizedImage(img, width, height, keepRatio, keepAlive);
 
	}

	@Override
	public void drawPath(Path path, Color c, int penWidth, boolean dashed) {
   	 if(gc == null || gc.isDisposed()) return;
		 gc.drawPath(path, c, penWidth, dashed);
 
	}

	@Override
	public Point getScaleOffsetPoint(int x, int y) {
   	 // The fallback is unscaled and unshifted, which is the same as zoom 1 and offset 0, e.g. (5,
   	 // 7) gives a new point (5, 7).
   	 if(gc == null || gc.isDisposed()) return new Point(x, y);
		 return gc.getScaleOffsetPoint(x, y);
 
	}

	@Override
	public Point getScaleOffsetPoint(Point pt) {
   	 // Returns the caller's own Point instance, so changing the result also changes the input.
   	 if(gc == null || gc.isDisposed()) return pt;
		 return gc.getScaleOffsetPoint(pt);
 
	}

	@Override
	public PointF getScaleOffsetPoint(float x, float y) {
   	 // Builds a new PointF with the same coordinates, so (2.5, 4.0) gives (2.5, 4.0).
   	 if(gc == null || gc.isDisposed()) return new PointF(x, y);
		 return gc.getScaleOffsetPoint(x, y);
 
	}

	@Override
	public PointF getScaleOffsetPoint(PointF pt) {
   	 if(gc == null || gc.isDisposed()) return pt;
		 return gc.getScaleOffsetPoint(pt);
 
	}

	@Override
	public Rectangle getScaleRectangle(int x, int y, int w, int h) {
   	 // Returns a new rectangle with the given values unchanged, e.g. (1, 2, 30, 40) stays (1, 2,
   	 // 30, 40).
   	 if(gc == null || gc.isDisposed()) return new Rectangle(x, y, w, h);
		 return gc.getScaleRectangle(x, y, w, h);
 
	}

	@Override
	public Rectangle getScaleRectangle(Rectangle rect) {
   	 // Returns the caller's own rectangle instance, not a copy.
   	 if(gc == null || gc.isDisposed()) return rect;
		 return gc.getScaleRectangle(rect);
 
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth,
			boolean dashed, int[] dashPattern) {
   	 if(gc == null || gc.isDisposed()) return;
		 // The dashPattern array reference goes to the target as is; this wrapper does not copy it
		 // or check it.
		 gc.drawRectangle(x, y, w, h, c, penWidth, dashed, dashPattern);
 
	}

	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth, boolean dashed,
			int[] dashPattern) {
   	 if(gc == null || gc.isDisposed()) return;
		 // Same pass-through as the int overload: the rectangle and the dash array reach the
		 // target unchanged.
		 gc.drawRectangle(rect, c, penWidth, dashed, dashPattern);
 
	}

}
