/*
 * Records drawing commands as deferred IGraphicsDrawRequest closures and replays them later onto
 * an SWT GC, either an offscreen buffer image or a GC handed in at construction. Most draw, clip,
 * transform and state calls only append a closure to drawRequests. flush() hands that vector over
 * as the paint snapshot (flushedDrawRequests). paintGC then replays the snapshot, then the delayed
 * actions, then any requests queued since the flush. Offset and zoom live in scaleOffsetMetrics,
 * and doSkipOffset can suspend them. Closures read both fields when they replay, not when they are
 * queued, so a zoom change affects requests that are already queued. A GC on the current display
 * (or the attached GC) measures text and supplies the device for colours and images.
 */
package com.evvelio.base.graphics;

import com.evvelio.base.Def;
import com.evvelio.base.PointF;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.GlobalEvents;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.controls.BaseCanvasWidget;
import com.evvelio.base.graphics.shapes.IClip;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.Delegates.Action;
import com.evvelio.base.sharp.Delegates.Action2;
import com.evvelio.base.sharp.Delegates.Func;
import com.evvelio.base.sharp.Delegates.Func1;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.LRUDictionary;
import com.evvelio.base.sharp.Property;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class AbstractCanvas implements PaintListener, ICanvasComposite, AutoCloseable
{
	/**
	 * Requests queued since the last flush. flush hands this vector object to flushedDrawRequests
	 * and installs a fresh one, so callers can keep recording while the previous frame is
	 * replayed.
	 */
	private Vector<IGraphicsDrawRequest> drawRequests = new Vector<IGraphicsDrawRequest>();
	/**
	 * Actions that paintGC runs after the flushed requests. They are not part of the flush
	 * snapshot, so they run on the next paintGC call whether or not flush was called.
	 */
	private Vector<Action> delayDrawRequests = new Vector<Action>();
	/**
	 * Snapshot that paintGC replays. Nothing in paintGC empties it, so every paintControl that
	 * finds it non-empty replays the same requests until the next flush replaces it.
	 */
	private Vector<IGraphicsDrawRequest> flushedDrawRequests = new Vector<IGraphicsDrawRequest>();
	/**
	 * Used for text measurement and as the device source for colours and images. The GC(GC)
	 * constructor replaces it with the caller's GC, and flush then paints straight into that GC.
	 */
	private GC gcRefDisplay = new GC(Display.getCurrent());
	/**
	 * When true, flush paints immediately into gcRefDisplay, and dispose leaves that GC undisposed
	 * because the caller supplied it.
	 */
	private boolean attachedGC = false;
	
	@Override
	public Point toCanvasPosition(Point pt, double zoom)
	{
		// A null offset makes the four-argument overload fall back to the current offset.
		return toCanvasPosition(pt.x, pt.y, zoom,null);
	}
	
	@Override
	public void enqueue(IGraphicsDrawRequest gc)
	{
		// The raw request runs in queue order alongside the requests built by the draw methods.
		drawRequests.add(gc);
	}
	
	@Override
	public Point getScaleOffsetPoint(int x, int y)
	{
		// Maps canvas to device coordinates by adding the offset and then multiplying by zoom,
		// truncating toward zero. Example: x=10, offsetX=5, zoom 2 gives (10+5)*2 = 30. With no
		// metrics the point comes back unchanged.
		if (scaleOffsetMetrics == null) return new Point(x,y);
		int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
		int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
		return new Point(dx,dy);
	}
	@Override
	public Rectangle getScaleRectangle(int x, int y, int w, int h)
	{
		// Same mapping as the point version, except that width and height are only scaled, never
		// offset. Example: w=7 at zoom 1.5 gives 10, because 10.5 is truncated.
		int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
		int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
		int dw = (int)(w * scaleOffsetMetrics.zoom) ;
		int dh = (int)(h * scaleOffsetMetrics.zoom) ;
		return new Rectangle(dx,dy,dw,dh);
	}
	@Override
	public Point getScaleOffsetPoint(Point pt) 
	{
		return getScaleOffsetPoint(pt.x,pt.y);
	}
	@Override
	public PointF getScaleOffsetPoint(float x, float y)
	{
		double dx = (x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom;
		double dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
		return new PointF(dx,dy);
	}
	@Override
	public PointF getScaleOffsetPoint(PointF pt) 
	{
		return this.getScaleOffsetPoint((float)pt.x, (float)pt.y);
	}
	@Override
	public Rectangle getScaleRectangle(Rectangle rect) 
	{
		return this.getScaleRectangle(rect.x, rect.y, rect.width, rect.height);
	} 

	@Override
	public Point toCanvasPosition(int x, int y, double zoom,Point newOffset)
	{
		// Inverse of getScaleOffsetPoint: divide by zoom, truncate, then subtract the offset.
		// Example: x=30, zoom 2, offset 5 gives 15-5 = 10, which recovers the input of the forward
		// example. A null newOffset uses the current offset.
		Point offset = newOffset;
		if (offset == null) {
			offset = getOffset();
		}
		x = (int)(x /  zoom);
		y = (int)(y / zoom);
		if (offset != null)
		{
			x -= offset.x;
			y -= offset.y;
		}
		return new Point(x,y);	
	}

	
	/**
	 * Raised by invalidate after the background image request is queued. Handlers receive the
	 * BackgroundImage property itself rather than the image.
	 */
	public EventDelegate<BackgroundPaintedEventHandler> BackgroundPainted  = new EventDelegate<BackgroundPaintedEventHandler>();
	public interface BackgroundPaintedEventHandler extends INotification<INotificationEventArgs.INotificationEventArg1<Property<Image>>>
	{
	}
	/**
	 * Keeps a copy of size, but sizes the buffer from me.getSize(), which consults GetSizeDelegate
	 * when it is set. Dimensions are clamped to at least 1 because SWT cannot create a zero-sized
	 * image. Without a delegate, storedSize becomes the same object as the size field, so the
	 * clamp also changes size. The old buffer is disposed only after its replacement exists.
	 */
	public void setSize(Point size)
	{
		this.size = new Point(size.x, size.y);
		Image thisCanvas = canvasImage;
		storedSize = me.getSize(); 
		if (storedSize.x <= 0) storedSize.x = 1;
		if (storedSize.y <= 0) storedSize.y = 1;
		canvasImage = new Image(getPossibleDisplay(),storedSize.x,storedSize.y);
		if (thisCanvas != null)
			thisCanvas.dispose();
	}
	/**
	 * Default returned by getSize when no GetSizeDelegate is set.
	 */
	Point size = new Point(100,100);
	public Func<Point> GetSizeDelegate;
	public Func<Font> GetFontDelegate;
	@Override
	public Point getSize()
	{
		// Without a delegate this returns the size field itself, not a copy, so a caller that
		// mutates it resizes the canvas.
		if (GetSizeDelegate != null)
		{
			return GetSizeDelegate.Invoke();
		} else {
			return size;
		}
	}
	@Override
	public Rectangle getClientArea() 
	{
		// Falls back to a rectangle at the origin whose extent is getSize().
		if (GetClientAreaDelegate != null) 
		{
			return GetClientAreaDelegate.Invoke();
		}
		else {
			Point size = getSize();
			return new Rectangle(0,0,size.x,size.y);
		}
	} 
	@Override
	public Font getFont()
	{
		// Priority is GetFontDelegate, then FontProvider at the current zoom, otherwise null. A
		// null font makes drawString leave the GC's current font in place.
		if (GetFontDelegate != null) 
		{
			return GetFontDelegate.Invoke();
		} else {
			if (FontProvider != null)
			if (FontProvider.get() != null)
				return FontProvider.get().Invoke(getZoom());
		}
		return null;
	}
	public static final int CLICK_DISTANCE_GAP = 8;
	public static final int CLICK_THRESHOLD_GAP = 2000;
	
	public interface ZoomValueChangedEventHandler extends INotification<INotificationEventArgs.INotificationEventArg1<Double>>
	{
		
	}
	public interface OffsetChangedEventHandler extends INotification<INotificationEventArgs.INotificationEventArg1<Point>>
	{
		
	}
	
	/**
	 * Both events are raised only by setScaleMetrics, and only when the respective value actually
	 * differs from the stored one.
	 */
	public EventDelegate<ZoomValueChangedEventHandler> ZoomValueChanged = new EventDelegate<ZoomValueChangedEventHandler>();
	public EventDelegate<OffsetChangedEventHandler> OffsetChanged = new EventDelegate<OffsetChangedEventHandler>();
	/**
	 * Raised at the end of invalidate, after flush has run.
	 */
	public EventDelegate Invalidated = new EventDelegate();
	public Func<Rectangle> GetClientAreaDelegate;
	public Property<Image> BackgroundImage = new Property<>();
	public Property<Func1<Double, Font>> FontProvider = new Property<Func1<Double, Font>>();
	/**
	 * Null stands for offset (0,0) and zoom 1.0. setScaleMetrics resets it to null whenever the
	 * values return to that identity, so every null check also acts as the unscaled fast path.
	 */
	ScaleOffsetMetrics scaleOffsetMetrics = null;
	@Override
	public Point getOffset()
	{
		// Returns a copy, so mutating the result does not move the canvas.
		Point offsetItem = offset.get();
		return new Point(offsetItem.x,offsetItem.y);
	}
	
	/**
	 * get builds a fresh Point on every call. set goes through setOffset, which keeps the current
	 * zoom.
	 */
	public Property<Point> offset = new Property<Point>()
	{
		@Override
		public Point get()
		{
			if (scaleOffsetMetrics == null)
			{
				return new Point(0,0);
			} else {
				return new Point(scaleOffsetMetrics.offsetX,scaleOffsetMetrics.offsetY);
			}
		}
		
		@Override
		public void set(Point pt)
		{
			setOffset(pt.x, pt.y);
		}
	
	};
	 
	@Override
	public void invalidate()
	{
		// The background image is queued after whatever is already pending, so it is painted over
		// earlier requests wherever it is opaque. BackgroundPainted handlers run before flush, so
		// anything they queue lands in this frame. With an attached GC, flush paints the frame
		// immediately.
		if (BackgroundImage.get() != null)
		{
			Image img = BackgroundImage.get();
			if (img != null)
			{
				Point size = getSize();
				drawImage(img, 0, 0, size.x,size.y);
			}
		}
		BackgroundPainted.invoke(this,BackgroundImage);
		flush();
		Invalidated.invoke(this);
	}
	 
	
	@Override
	public double getZoom()
	{
		// Returns 1.0 when no metrics are set.
		return zoom.get();
	}
	
	/**
	 * Device to canvas: divide by zoom, then subtract the offset. Example: pt.x=30, zoom 2,
	 * offsetX 5 gives 10.
	 */
	public PointF toScaledOffsetPoint(PointF pt, int offsetX, int offsetY, double zoom)
	{
		float dx = (float)((pt.x / zoom) - offsetX);
		float dy = (float)((pt.y / zoom) - offsetY);
		return new PointF(dx,dy);
	}
	@Override
	public PointF toScaledOffsetPoint(PointF pt)
	{
		// Without metrics this returns the same object that was passed in.
		if (scaleOffsetMetrics == null) return pt;
		return toScaledOffsetPoint(pt, scaleOffsetMetrics.offsetX,scaleOffsetMetrics.offsetY, scaleOffsetMetrics.zoom);
	}
	
	public Point toScaledOffsetPoint(Point pt, int offsetX, int offsetY, double zoom)
	{
		// Division happens in double and truncation only after the subtraction. Example: pt.x=31,
		// zoom 2, offsetX 5 gives 15.5-5 = 10.5, which becomes 10.
		int dx = (int)((pt.x / zoom) - offsetX);
		int dy = (int)((pt.y / zoom) - offsetY);
		return new Point(dx,dy);
	}
	
	@Override
	public Point toScaledOffsetPoint(Point pt)
	{
		if (scaleOffsetMetrics == null) return pt;
		return toScaledOffsetPoint(pt, scaleOffsetMetrics.offsetX,scaleOffsetMetrics.offsetY, scaleOffsetMetrics.zoom);
	}
	
	/**
	 * get reports 1.0 when no metrics are set. set routes through setZoom, which keeps the offset.
	 */
	public Property<Double>zoom = new Property<Double>() 
	{
		@Override
		public Double get()
		{
			if (scaleOffsetMetrics == null)
			{
				return 1.0;
			} else {
				return scaleOffsetMetrics.zoom;
			}
		}
		
		@Override
		public void set(Double value)
		{
			setZoom(value);
		}
	};
	@Override
	public void resetScaleMetrics()
	{
		// Drops offset and zoom without raising ZoomValueChanged or OffsetChanged.
		scaleOffsetMetrics = null;
	}
	@Override
	public void setScaleMetrics(int x, int y, double zoom)
	{
		// Metrics are created only for non-identity values, and an identity request with no
		// metrics returns without events. Old values are compared before they are overwritten, so
		// events fire only on real change, zoom first and then offset. Example: at zoom 2,
		// setScaleMetrics(0,0,1.0) raises ZoomValueChanged(1.0) and then resets the metrics to
		// null.
		if (x != 0 || y != 0 || zoom != 1.0)
		{
			if (scaleOffsetMetrics == null) scaleOffsetMetrics  = new ScaleOffsetMetrics();
		} else {
			if (scaleOffsetMetrics == null) return;
		}
		boolean offsetChanged = scaleOffsetMetrics.offsetX != x || scaleOffsetMetrics.offsetY !=y;
		scaleOffsetMetrics.offsetX = x;
		scaleOffsetMetrics.offsetY = y;
		boolean changed = zoom != scaleOffsetMetrics.zoom;
		scaleOffsetMetrics.zoom = zoom;
		
		if (changed)
		{
			ZoomValueChanged.invoke(this,zoom);
		}
		if (offsetChanged)
		{
			OffsetChanged.invoke(this,new Point(x,y));
		}
		
		if (scaleOffsetMetrics.offsetX == 0 && scaleOffsetMetrics.offsetY == 0 && scaleOffsetMetrics.zoom == 1.0)
		{
			scaleOffsetMetrics = null;
		}
		
	}
	
	@Override
	public void addDelayDrawRequest(Action action)
	{
		// Runs during the next paintGC, after the flushed snapshot and before requests queued
		// since the flush.
		delayDrawRequests.add(action);
	}
	
	@Override
	public void setOffset(int x, int y)
	{
		// Keeps the current zoom, or uses 1.0 when no metrics exist.
		if (scaleOffsetMetrics != null)
		{
			setScaleMetrics(x, y, scaleOffsetMetrics.zoom); 
		} else {
			setScaleMetrics(x, y, 1.0);
		}
	}
	
	
	/**
	 * Reference to this instance, used by setSize to read the size.
	 */
	AbstractCanvas me;
	@Override
	public void redraw()
	{
	}
	@Override
	public void setZoom(double zoom)
	{
		// Keeps the current offset, or uses (0,0) when no metrics exist.
		if (scaleOffsetMetrics != null)
		{
			setScaleMetrics(scaleOffsetMetrics.offsetX,scaleOffsetMetrics.offsetY,zoom);
		} else {
			setScaleMetrics(0,0,zoom);
		}
			
	} 
	
	public AbstractCanvas()
	{
		me = this;
	}
	/**
	 * Takes a GC supplied by the caller. flush paints into it directly, and dispose leaves it
	 * undisposed.
	 */
	public AbstractCanvas(GC attachGC)
	{
		me = this;
		gcRefDisplay = attachGC;
		attachedGC = true;
	}
	
	
	
	/**
	 * Synchronized, so replays do not interleave. Advanced graphics is switched off at the start
	 * of each replay. Requests that set alpha, antialias or a transform may switch it on again.
	 */
	public synchronized void paintGC(GC gc) 
	{
		
		// The count is taken before the loop, so requests added to the snapshot during replay are
		// not run. A failing request is printed and skipped so the rest of the frame still draws.
		// A disposed GC ends the whole method, which also skips the delayed actions and the queue
		// reset.
		int flushedCnt = flushedDrawRequests.size();
		gc.setAdvanced(false);
		for (int i = 0; i < flushedCnt; i++) 
		{
			try {
					IGraphicsDrawRequest req = flushedDrawRequests.get(i);
					if (gc.isDisposed()) return;
					req.draw(gc);

			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		// delayed actions may queue further delayed actions; run at most 8 rounds
		Vector<Action> localDelayDrawRequest = delayDrawRequests;
		// Each round installs a fresh delayDrawRequests before running the current batch, so
		// actions that call addDelayDrawRequest fill the new vector. The loop stops at the first
		// round that adds nothing. Anything still queued after the eighth round is discarded by
		// the clear below.
		for (int nested = 0; nested < 8; nested++)
		{
			delayDrawRequests = new Vector<Action>();
			int delayCnt = localDelayDrawRequest.size();
			for (int i = 0; i < delayCnt; i++)
			{
				Action action = localDelayDrawRequest.get(i);
				action.Invoke();
			}
			int newCount = delayDrawRequests.size();
			if (newCount == 0) {
				break;
			}
			localDelayDrawRequest = delayDrawRequests;
		}
		
		// Requests queued since the last flush, including any queued by delayed actions, are drawn
		// last. They have no per-request try/catch, so an exception here leaves paintGC.
		int cnt = drawRequests.size();
		for (int i = 0; i < cnt; i++) 
		{
			IGraphicsDrawRequest req = drawRequests.get(i);
			req.draw(gc);
		} 
		
		// Resets both queues and disposes the clip path that setClipGC took over, so the next
		// frame starts with no pending requests and no installed path.
		delayDrawRequests.clear();
		drawRequests.clear();
		delayDrawRequests = new Vector<Action>();
		clearDrawRequest();
		disposeClipPath();
	}
	
	private synchronized void clearDrawRequest()
	{
		// Replaces the vector instead of clearing it, so the vector that flush handed to
		// flushedDrawRequests stays intact.
		drawRequests = new Vector<IGraphicsDrawRequest>();
	}
	
	protected Display getPossibleDisplay()
	{
		
		// Prefers the calling thread's display and falls back to the default display when there is
		// none or it is disposed.
		Display ret = null;
		ret = Display.getCurrent();
		if (ret == null || ret.isDisposed())
		{
			ret = Display.getDefault();
		}
		return ret;
	}
	
	/**
	 * Size of canvasImage. paintControl compares it with getSize() to detect a resize.
	 */
	Point storedSize = new Point(1,1);
	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth, boolean dashed)
	{
		// Supplies the same {1,3,2,6} dash pattern that the dashed rounded rectangle uses.
		drawRectangle(x, y, w, h, c, penWidth, dashed, new int[] {1,3,2,6});
		 
	}
	
	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth, boolean dashed, int[] dashPattern)
	{
		// Alpha is touched only for non-opaque colours and is reset to 255 afterwards. Line style,
		// width and foreground are set on every replay because GC state carries over from earlier
		// requests. Pen width is not scaled by zoom here.
		drawRequests.add(new IGraphicsDrawRequest() {
		
		@Override
		public void draw(GC gc)
		{
			boolean needResetAlpha = false;
			if (c.getAlpha() != 255) {
				gc.setAlpha(c.getAlpha());
				needResetAlpha = true;
			}
			if (dashed)
			{
				gc.setLineStyle(SWT.LINE_CUSTOM);
				gc.setLineDash(dashPattern);
			} else {
				gc.setLineStyle(SWT.LINE_SOLID);
			}
			gc.setLineWidth(penWidth);
			gc.setForeground(c);
			if (doSkipOffset || scaleOffsetMetrics == null)
			{
				gc.drawRectangle(x, y, w, h);
			} else {
				int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
				int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
				int dw = (int)(w * scaleOffsetMetrics.zoom) ;
				int dh = (int)(h * scaleOffsetMetrics.zoom) ;
				gc.drawRectangle(dx, dy, dw, dh);
			}
			if (needResetAlpha) {
				gc.setAlpha(255);
			}

		}
	});
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth)
	{
		drawRectangle(x, y, w, h, c, penWidth, false); 
	}

	
	@Override 
	public void drawRectangle(Rectangle rect, Color c, int penWidth, boolean dashed)
	{
		// Uses SWT.LINE_DASH rather than a custom pattern. The closure holds the Rectangle object,
		// so changes made to it before replay are what get drawn.
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
				boolean needResetAlpha = false;
				if (c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				if (doSkipOffset || scaleOffsetMetrics == null)
				{
					gc.drawRectangle(rect);
				} else {
					int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)(rect.width * scaleOffsetMetrics.zoom) ;
					int dh = (int)(rect.height * scaleOffsetMetrics.zoom) ;
					gc.drawRectangle(dx, dy, dw, dh);
				}
				if (needResetAlpha) {
					gc.setAlpha(255);
				}
					
			}
		});
	}
	
	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth)
	{
		drawRectangle(rect, c ,penWidth, false);
	}
	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth, boolean dashed, int[] dashPattern)
	{
		drawRectangle(rect.x, rect.y, rect.width, rect.height, c, penWidth, dashed, dashPattern);
	}
	@Override
	public void fillRectangle(int x, int y, int w, int h, Color c)
	{
		drawRequests.add(new IGraphicsDrawRequest() {
		@Override
		public void draw(GC gc)
		{
			// Alpha is set unconditionally and reset to 255 afterwards. Fills use the background
			// colour of the GC.
			gc.setAlpha(c.getAlpha());
			gc.setBackground(c);
			if (doSkipOffset || scaleOffsetMetrics == null)
			{
				gc.fillRectangle(x, y, w, h);
			} else {
				int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
				int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
				int dw = (int)(w * scaleOffsetMetrics.zoom) ;
				int dh = (int)(h * scaleOffsetMetrics.zoom) ;
				gc.fillRectangle(dx, dy, dw, dh);
			}
			gc.setAlpha(255);

		}
	});
	}
	@Override
	public void fillRectangle(Rectangle rect, Color c)
	{
		drawRequests.add(new IGraphicsDrawRequest() {
		@Override
		public void draw(GC gc)
		{
			// The rectangle's fields are read at replay, not at enqueue.
			gc.setAlpha(c.getAlpha());

			gc.setBackground(c);
			if (doSkipOffset || scaleOffsetMetrics == null)
			{
				gc.fillRectangle(rect);
			} else {
				int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
				int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
				int dw = (int)(rect.width * scaleOffsetMetrics.zoom) ;
				int dh = (int)(rect.height * scaleOffsetMetrics.zoom) ;
				gc.fillRectangle(dx, dy, dw, dh);
			}
			gc.setAlpha(255);

		}
	});
	}

	@Override
	public void drawEllipse(Rectangle rect, Color c, int penWidth)
	{
		drawEllipse(rect.x, rect.y, rect.width, rect.height, c, penWidth, false);

	}
	
	@Override
	public void drawEllipse(Rectangle rect, Color c, int penWidth, boolean dashed)
	{
		drawEllipse(rect.x, rect.y, rect.width, rect.height, c, penWidth, dashed);
	}
	@Override
	public void drawEllipse(int x, int y, int w, int h, Color c, int penWidth)
	{
		drawEllipse(x, y, w, h, c, penWidth, false);
	}

	@Override
	public void drawEllipse(int x, int y, int w, int h, Color c, int penWidth, boolean dashed)
	{
		// drawOval draws the ellipse inscribed in the given bounding box.
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
				boolean needResetAlpha = false;
				if (c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				if (doSkipOffset || scaleOffsetMetrics == null)
				{
					gc.drawOval(x, y, w, h);
				} else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)(w * scaleOffsetMetrics.zoom) ;
					int dh = (int)(h * scaleOffsetMetrics.zoom) ;
					gc.drawOval(dx, dy, dw, dh);
				}
				if (needResetAlpha) {
					gc.setAlpha(255);
				}
			}
		}); 

	}

	@Override
	public void fillEllipse(Rectangle r, Color c)
	{
		fillEllipse(r.x, r.y, r.width, r.height, c);
	}
	
	@Override
	public void fillEllipse(int x, int y, int w, int h, Color c)
	{
		drawRequests.add(new IGraphicsDrawRequest() {
		@Override
		public void draw(GC gc)
		{
			gc.setAlpha(c.getAlpha());
			gc.setBackground(c);
			if (doSkipOffset || scaleOffsetMetrics == null)
			{
				gc.fillOval(x, y, w, h);
			} else {
				int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
				int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
				int dw = (int)(w * scaleOffsetMetrics.zoom) ;
				int dh = (int)(h * scaleOffsetMetrics.zoom) ;
				gc.fillOval(dx, dy, dw, dh);

			}
			gc.setAlpha(255);

		}
	});
	}
	@Override
	public void drawCircle(int x, int y, int r, Color c, int penWidth, boolean dashed)

	{
		// Converts centre and radius to a bounding box. Example: centre (50,40), r 10 gives box
		// (40,30,20,20).
		drawEllipse(x - r, y - r, 2 * r, 2 * r, c, penWidth, dashed);
	}

	@Override
	public void drawCircle(int x, int y, int r, Color c, int penWidth)
	{
		drawCircle(x ,y, r, c, penWidth, false);
	}
	
	@Override
	public void drawCircle(Point pt, int r, Color c, int penWidth, boolean dashed)
	{
		drawCircle(pt.x, pt.y, r ,c, penWidth, dashed);
	}
	
	@Override
	public void drawCircle(Point pt, int r, Color c, int penWidth)
	{
		drawCircle(pt.x, pt.y, r, c, penWidth, false);
	}


	@Override
	public void fillCircle(int x, int y, int r, Color c)
	{
		// Same centre-to-box conversion as drawCircle, filled instead of stroked.
		fillEllipse(x - r, y - r, 2 * r, 2 * r, c);
	}
	@Override
	public void fillCircle(Point pt, int r, Color c)
	{
		fillCircle(pt.x, pt.y, r, c);
	}


	@Override
	public void drawLine(int x1, int y1, int x2, int y2, Color c, int penWidth, boolean dashed)
	{
		// Unlike the other strokes, the pen width is scaled by zoom and truncated. Example: width
		// 3 at zoom 0.5 gives 1, and width 1 at zoom 0.5 gives 0, which SWT draws as its thinnest
		// line. Alpha is set on every replay and reset to 255 afterwards.
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
				gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
				gc.setForeground(c);
				gc.setAlpha(c.getAlpha());

				if (doSkipOffset || scaleOffsetMetrics == null)
				{
					gc.setLineWidth(penWidth);
					gc.drawLine(x1,y1,x2,y2);
				} else {
					int dx1 = (int)((x1 + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy1 = (int)((y1 + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dx2 = (int)((x2 + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy2 = (int)((y2 + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dpenwidth = (int)(penWidth * scaleOffsetMetrics.zoom);
					gc.setLineWidth(dpenwidth);
					gc.drawLine(dx1, dy1,dx2,dy2);
				}
				gc.setAlpha(255);
 

			}
		});
		
	}
	@Override
	public void drawPath(Path path, Color c, int penWidth, boolean dashed) {
		// The path is drawn as given, with no offset, zoom or doSkipOffset handling. It must stay
		// undisposed for as long as the request can be replayed.
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
				boolean needResetAlpha = false;
				if (c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				gc.drawPath(path);
				if (needResetAlpha) {
					gc.setAlpha(255);
				}
 
			}
		});
		
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, Color c, int penWidth)
	{
		drawLine(x1, y1, x2, y2, c, penWidth, false);
	} 
	@Override
	public void drawLine(Point p1, Point p2, Color c, int penWidth)
	{
		drawLine(p1.x, p1.y, p2.x, p2.y, c, penWidth);
	}
	
	private void gcDrawImage(GC gc, Image img,int x, int y, int w, int h, int alpha)
	{
		// A disposed image is skipped silently. The image is drawn at natural size when the target
		// size matches it or when both w and h are 0 or less; otherwise the whole image is
		// stretched into the target box.
		if (img.isDisposed()) return;
		
		ImageData imgData = img.getImageData();
		gc.setAlpha(alpha);
		if (w == imgData.width && h == imgData.height || (w <= 0 && h <= 0))
		{
			gc.drawImage(img, x, y);
		}
		else {
			gc.drawImage(img, 0, 0, imgData.width, imgData.height, x, y, w, h);
		}
		if (alpha != 255) {
			gc.setAlpha(255);
		}

	}
	@Override
	public void drawImage(Image img, int x, int y, int w, int h)
	{
		drawImage(img, x, y, w, h, 255);
	}
	
	@Override
	public void drawImage(Image img, int x, int y, int w, int h, int alpha)
	{
		// A negative w substitutes both natural dimensions, computed once at enqueue, for the
		// scaled branch. Example: a 40x20 image with w=-1 at zoom 1.5 is drawn 60x30. The unscaled
		// branch passes w and h through to gcDrawImage unchanged.
		int _imgw =w;
		int _imgh = h;
		if (w < 0) {
			ImageData data= img.getImageData();
			_imgw = data.width;
			_imgh = data.height;
		}
		final int imgw =_imgw;
		final int imgh = _imgh;
		drawRequests.add(new IGraphicsDrawRequest() {
		@Override
		public void draw(GC gc)
		{
			if (doSkipOffset || scaleOffsetMetrics == null)
			{
				gcDrawImage(gc,img,x,y,w,h,alpha);
				}
				else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)(imgw * scaleOffsetMetrics.zoom) ;
					int dh = (int)(imgh * scaleOffsetMetrics.zoom) ;
					gcDrawImage(gc, img, dx, dy, dw, dh, alpha);
				}

		}
	});
	}
	
	@Override
	public void drawImage(Image img, Rectangle rect, int alpha)
	{
		drawImage(img, rect.x, rect.y, rect.width, rect.height, alpha); 
	}

	@Override
	public void drawString(String txt, Point pt, Color c, Font font)
	{
		drawString(txt,pt.x,pt.y,c, font);
	}
	@Override
	public void drawString(String txt, Point pt, Color c)
	{		
		drawString(txt, pt.x, pt.y, c);
	}
	@Override
	public void drawString(String txt, int x, int y, Color c)
	{
		// The font is resolved by getFont() when the call is made, not at replay.
		drawString(txt, x, y, c, getFont());

	}

	@Override
	public void drawString(String txt, int x, int y, Color c, Font font)
	{
		drawString(txt, x, y, c, font, false);
	} 
	/**
	 * Arc sizes are scaled by zoom together with the box, so the corners keep their proportion.
	 */
	@Override
	public void fillRoundedRectangle(int x, int y, int w, int h,int arcWidth,int arcHeight, Color c)
	{
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
				boolean needResetAlpha = false;
				if (c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setBackground(c);
				if (doSkipOffset || scaleOffsetMetrics == null)
				{
					gc.fillRoundRectangle(x, y, w, h, arcWidth,arcHeight);
				} else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)(w * scaleOffsetMetrics.zoom) ;
					int dh = (int)(h * scaleOffsetMetrics.zoom) ;
					int dArcW = (int)(arcWidth * scaleOffsetMetrics.zoom);
					int dArcH = (int)(arcHeight * scaleOffsetMetrics.zoom);
					gc.fillRoundRectangle(dx, dy, dw, dh, dArcW, dArcH);
				}
				if (needResetAlpha) {
					gc.setAlpha(255);
				}

				
			}
		});
	}
	 
	@Override
	public void drawRoundedRectangle(int x, int y, int w, int h, int arcWidth, int arcHeight, Color c, int penWidth)
	{
		drawRoundedRectangle(x, y, w, h, arcWidth, arcHeight, c, penWidth, false);
	}
	
	@Override
	public void drawRoundedRectangle(Rectangle r, int arcWidth, int arcHeight, Color c, int penWidth, boolean dashed)
	{
		drawRoundedRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight, c, penWidth, dashed);
	}
	
	/**
	 * Returns a handle for the transform calls. In create mode, any argument that is not a
	 * container yields a new container. In the other mode, a non-container argument is returned
	 * unchanged and nothing is queued. The Transform is created lazily on the GC's device at
	 * replay. A request in the other mode does nothing if that Transform is missing or disposed.
	 * Calls on one handle accumulate onto the same Transform.
	 */
	private Object prepareTransformContainer(boolean createIfInvalid,Object inputHandler, Action2<GC,TransformContainer> handler)
	{
		TransformContainer transformContainer = null;
		if (!createIfInvalid) {
			if (!(inputHandler instanceof TransformContainer))
			{
				return inputHandler;
			}
			transformContainer = (TransformContainer)inputHandler;
		} else {
			if (inputHandler == null || !(inputHandler instanceof TransformContainer))
			{
				transformContainer = new TransformContainer();
			} else {
				transformContainer = (TransformContainer)inputHandler;
			}
		}
		TransformContainer container = transformContainer;
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
				if (createIfInvalid) {
					if (container.tr == null || container.tr.isDisposed())
					{
						container.tr  = new Transform(gc.getDevice());
					}
					
				} else {
					if (container.tr == null || container.tr.isDisposed()) return;
				}
				handler.Invoke(gc,container);
			}
		});
		return container;
	}
	
	@Override
	public Object setTransformRotate(int angle)
	{
		// Starts a new handle on each call. SWT's Transform.rotate takes degrees.
		return prepareTransformContainer(true, null, (gc,container)-> 
		{
			container.tr.rotate(angle);	
			gc.setTransform(container.tr);
		});
	}

	@Override
	public Object setTransformRotate(Object handle,int angle) {
		// Rotates further on an existing handle. It is a no-op at replay once releaseTransform has
		// disposed the Transform.
		return prepareTransformContainer(false, handle, (gc,container)-> 
		{
			container.tr.rotate(angle);	
			gc.setTransform(container.tr);
		});
		
	}
	
	@Override
	public void releaseTransform(Object handle) {
		// Only this request disposes the Transform. It also resets the GC to the identity
		// transform, so later requests draw untransformed. The transform composes with the offset
		// and zoom, which are already baked into coordinates.
		if (!(handle instanceof TransformContainer)) return;
		final TransformContainer container = (TransformContainer) handle;
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
				if (container.tr != null && !container.tr.isDisposed()) {
					container.tr.dispose();
					container.tr = null;
				}
				gc.setTransform(null);
			}
		});
		
	}
	
	@Override
	public Object setTransformTranslate(int x, int y)
	{
		// Like rotation, translation is applied to the GC at replay, on top of the offset and zoom
		// already applied to coordinates.
		return prepareTransformContainer(true, null, (gc,container)-> 
		{
			container.tr.translate(x,y);	
			gc.setTransform(container.tr);
		});
		
	}
	
	@Override
	public Object setTransformTranslate(Object handle, int x, int y)
	{
		return prepareTransformContainer(false, handle, (gc,container)-> 
		{
			container.tr.translate(x,y);	
			gc.setTransform(container.tr);
		});
		
	}

	@Override
	public void drawRoundedRectangle(Rectangle r, int arcWidth, int arcHeight, Color c, int penWidth) 
	{
		
		drawRoundedRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight, c, penWidth, false);
	}
	@Override
	public void fillRoundedRectangle(Rectangle r, int arcWidth,int arcHeight, Color c) 
	{
		fillRoundedRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight, c); 
	}
	@Override
	public void drawRoundedRectangle(int x, int y, int w, int h, int arcWidth, int arcHeight, Color c, int penWidth, boolean dashed)
	{
		// The dashed form uses the fixed {1,3,2,6} pattern. Pen width is not scaled, while the box
		// and the arcs are.
		drawRequests.add(new IGraphicsDrawRequest() {
			@Override
			public void draw(GC gc)
			{
				boolean needResetAlpha = false;
				if (c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				if (dashed)	
				{
					gc.setLineStyle(SWT.LINE_CUSTOM);
					gc.setLineDash(new int[]{1,3,2,6});
				} else {
					gc.setLineStyle(SWT.LINE_SOLID);
				}
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				if (doSkipOffset || scaleOffsetMetrics == null)
				{
					gc.drawRoundRectangle(x, y, w, h, arcWidth, arcHeight);
				} else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)(w * scaleOffsetMetrics.zoom) ;
					int dh = (int)(h * scaleOffsetMetrics.zoom) ;
					int dArcW = (int)(arcWidth * scaleOffsetMetrics.zoom);
					int dArcH = (int)(arcHeight * scaleOffsetMetrics.zoom);
					gc.drawRoundRectangle(dx, dy, dw, dh,dArcW,dArcH);
				}
				if (needResetAlpha) {
					gc.setAlpha(255);
				}

			}
		});
	}
	 
	
	/**
	 * Null or empty text queues nothing. The font is chosen at enqueue using the zoom at that
	 * moment, while the position uses the zoom at replay. With a provider and no explicit font,
	 * the provider's font for the zoom is used; an explicit font is used as given. Otherwise the
	 * explicit font is copied with scaled heights into a new Font that the request owns. With
	 * fixed set, the position stays unscaled but the font choice does not change.
	 */
	public void drawString(String txt, int x, int y, Color c, Font font, boolean fixed)
	{
		Font selFont = font;
		boolean  requireDispose = false;
		if (Util.CString.IsNullOrEmpty(txt)) return;
		if (FontProvider == null || FontProvider.get() != null)
		{
			if (font == null)
			if (!doSkipOffset && scaleOffsetMetrics != null)
			{
				selFont = FontProvider.get().Invoke(scaleOffsetMetrics.zoom);
		 
			} 
		} else {
			if (!doSkipOffset && scaleOffsetMetrics != null)
			if (font != null)
			{
				FontData[] fontData = font.getFontData().clone();
				for (FontData f : fontData)
				{
					// Each height is multiplied by zoom. Example: 10 at zoom 1.5 becomes 15.
					f.height *= scaleOffsetMetrics.zoom;
				}
				Font newFont = new Font(font.getDevice(),fontData);
				selFont = newFont;
				requireDispose = true;
			}
		}
		final boolean closureRequireDispose  = requireDispose;
		final Font closureFont = selFont;
		// Font data is kept only when the request owns its font, so it can rebuild that font on
		// later replays after disposing it.
		final FontData[] closureFontData = requireDispose ? selFont.getFontData() : null;
		drawRequests.add(new IGraphicsDrawRequest() {
		@Override
		public void draw(GC gc)
		{
			Font drawFont = closureFont;
			// An owned font is disposed after every draw, so every replay after the first
			// recreates it from the saved data.
			if (closureRequireDispose && closureFont.isDisposed())
			{
				drawFont = new Font(gc.getDevice(), closureFontData);
			}
			if (drawFont != null && !drawFont.isDisposed())
			{
				gc.setFont(drawFont);
			}
			gc.setForeground(c);
			gc.setAlpha(c.getAlpha());
			// The final true argument draws the text transparently, without filling its
			// background.
			if (doSkipOffset || fixed || scaleOffsetMetrics == null)
			{
				gc.drawText(txt, x, y, true);
			} else {
				int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
				int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
				gc.drawText(txt, dx, dy, true);
			}
			// Only a font this request created is disposed. Provider and caller fonts are left
			// alone.
			if (closureRequireDispose) {
				if (drawFont != null && !drawFont.isDisposed())
				drawFont.dispose();
			}
			gc.setAlpha(255);
		}
	});
	}
	
	/**
	 * Cache of measured extents keyed by the text, the font's string form and, for wrapped text,
	 * the box size.
	 */
	LRUDictionary<String,Point> textSizeCache = new LRUDictionary<String,Point>();
	
	
	/**
	 * The extent comes from gcRefDisplay's current font, while currentFont only feeds the key.
	 * Callers must therefore set the GC font first, as measureText(String, Font) does. A null font
	 * leaves the font part out of the key.
	 */
	private Point lruMeasureText(String txt,Font currentFont)
	{
		String fontKey = "";
		if (currentFont != null)
		{
			fontKey = currentFont.toString();
		}
		String key = Util.CString.Join("#",txt,fontKey);
		Point ret = null;
		if (textSizeCache.ContainsKey(key)) {
			ret = textSizeCache.get(key);
		} else {
			ret = gcRefDisplay.textExtent(txt);
			textSizeCache.set(key, ret);
		}
		return ret;
	}
	
	
	private Point lruMeasureText(String txt,int width, int height, Font currentFont)
	{
		String fontKey = "";
		if (currentFont != null)
		{
			fontKey = currentFont.toString();
		}
		String key = Util.CString.Join("#",txt,fontKey,Integer.toString(width),Integer.toString(height));
		Point ret = null;
		if (!textSizeCache.ContainsKey(key)) {
			TextLayout layout = new TextLayout(gcRefDisplay.getDevice());
			layout.setText(txt);
			layout.setWidth(Math.abs(width));
			layout.setFont(currentFont);
			int counts = layout.getLineCount();
			int contentHeight = 0;
			int maxWidth = 0;
			for (int i = 0; i < counts; i++) 
			{
				Rectangle rect = layout.getLineBounds(i);
				contentHeight = rect.y + rect.height;
				if (rect.width > maxWidth) {
					maxWidth = rect.width;
				}
			}
			int retHeight = contentHeight;
			if (height > 0)
			{
				retHeight = Math.min(retHeight, height);
			}
			
			ret = new Point(maxWidth , retHeight);
			layout.dispose();
			textSizeCache.set(key, ret);
		} else {
			ret = textSizeCache.get(key);
		}
		return ret;
	}
	
	@Override
	public Point measureText(String txt)
	{
		// Measures with whatever font gcRefDisplay currently has.
		Font currentFont =gcRefDisplay.getFont(); 
		return lruMeasureText(txt,currentFont);
	}
	
	@Override
	public Point measureText(String txt, Font font)
	{
		// Swaps the font in, measures and restores it. Null text returns null without touching the
		// cache.
		Point ret = null;
		
		Font  currentFont =gcRefDisplay.getFont(); 
		gcRefDisplay.setFont(font);
		
		if (txt != null) {
			ret = lruMeasureText(txt,font);
		}
		
		gcRefDisplay.setFont(currentFont);
		
		return ret;
	}
	
	
	
	
	@Override
	public Point measureText(String txt, int width, int height, Font font)
	{
		return lruMeasureText(txt,width,height,font);
	}

	
	
	@Override
	public Point measureText(String txt, int width, int height)
	{
		// The font comes from getFont() and may be null.
		return measureText(txt, width, height, getFont()); 
	}
	
	@Override
	public void drawString(String txt, int x, int y, int w, int h, Color c, Font font)
	{
		drawString(txt, x, y, w, h, c, font, false);
	}
	
	
	/**
	 * Without a provider, a given font is copied with heights scaled by zoom and truncated, so 9
	 * at zoom 1.5 gives 13. With a provider and scaling active, the provider's font replaces even
	 * an explicit font, unlike the overload without a box.
	 */
	public void drawString(String txt, int x, int y, int w, int h, Color c, Font font, boolean fixed)
	{
		Font selFont = font;
		boolean  needDispose = false;
		if (FontProvider.get() == null)
		{
			
			if (!doSkipOffset && scaleOffsetMetrics != null)
			if (font != null)
			{
				FontData[] fontData = font.getFontData().clone();
				for (FontData f : fontData)
				{
					f.setHeight((int)(f.height * scaleOffsetMetrics.zoom));
				}
				Font newFont = new Font(font.getDevice(),fontData);
				selFont = newFont;
				needDispose = true;
			}
		} else {
			if (!doSkipOffset && scaleOffsetMetrics != null)
			{
				selFont = FontProvider.get().Invoke(scaleOffsetMetrics.zoom);	
			}
		}
		final boolean closureNeedDispose = needDispose;
		final Font closureFont = selFont;
		final FontData[] closureFontData = needDispose ? selFont.getFontData() : null;
		drawRequests.add(new IGraphicsDrawRequest() {
		@Override
		public void draw(GC gc)
		{
			// Each replay builds and disposes its own TextLayout, wrapping at the box width and
			// clipping to the box. The scaled clip width is rounded up: w=7 at zoom 1.5 gives 11,
			// while the height 7 gives 10.
			TextLayout layout = new TextLayout(gc.getDevice());
			gc.setAlpha(c.getAlpha());
			gc.setForeground(c);
			layout.setText(txt);
			Font drawFont = closureFont;
			if (closureNeedDispose && closureFont.isDisposed())
			{
				drawFont = new Font(gc.getDevice(), closureFontData);
			}
			if (drawFont != null && !drawFont.isDisposed())
			{
				gc.setFont(drawFont);
				layout.setFont(drawFont);
			}
			if (doSkipOffset || fixed || scaleOffsetMetrics == null)
			{
				gc.setClipping(x,y,w,h);
				layout.setWidth(w);
				layout.draw(gc, x, y);
			} else {
				int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
				int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
				int clipDw = (int)Math.ceil(w * scaleOffsetMetrics.zoom);
				int dh = (int)(h * scaleOffsetMetrics.zoom) ;
				gc.setClipping(dx,dy,clipDw,dh);
				layout.setWidth(clipDw);
				layout.draw(gc, dx, dy);
			}
			layout.dispose();
			if (closureNeedDispose)
				drawFont.dispose();
			
			// Clipping is reset to the whole client area afterwards, which also drops any clip set
			// earlier in the frame.
			gc.setClipping(getClientArea());
			gc.setAlpha(255);

		}
	});	
	}

	@Override
	public void drawString(String txt, int x, int y, int w, int h, Color c)
	{
		drawString(txt, x, y, w, h, c, getFont()); 
	}
	@Override
	public void drawString(String txt, Rectangle rect, Color c)
	{
		drawString(txt, rect.x, rect.y, rect.width, rect.height, c, getFont());

	}
	
	
	
	@Override
	public void drawString(String txt, Rectangle rect, Color c, Font font)
	{
		drawString(txt, rect, c,font,false);
	}
	
	
	public void drawString(String txt,Rectangle rect, Color c, Font font, boolean fixed)
	{
		drawString(txt, rect.x, rect.y, rect.width, rect.height, c, font,fixed); 
	}
	boolean clearEmitted = false;
	Color clearColor = null;
	@Override
	public void clear(Color c)
	{ 
		// Throws away everything queued since the last flush, then queues a fill of the client
		// area. The skip toggles around the fill are themselves queued, so the fill covers device
		// pixels whatever the zoom and offset are.
		clearEmitted = true;
		clearDrawRequest();
		clearColor = c;
		skipScaleMetrics(true);
		fillRectangle(getClientArea(),c);
		skipScaleMetrics(false);
	}

	@Override
	public void flush()
	{
		// Without an attached GC, the snapshot waits for paintControl or flushToImage to replay
		// it.
		flushedDrawRequests  = drawRequests;
		clearDrawRequest();
		if (attachedGC)
		{
			paintGC(gcRefDisplay); 
		}
		
	}
	
	@Override
	public Image flushToImage()
	{
		// Replays the snapshot, the delayed actions and the pending requests into a new image the
		// caller owns. Pending requests are drawn and cleared without becoming the snapshot.
		Point size = getSize();
		Image img = new Image(getPossibleDisplay(),size.x,size.y);
		GC gc = new GC(img); 
		paintGC(gc);
		gc.dispose();
		return img;
	}

	@Override
	public Color COLOR(RGB rgb)
	{
		// Treats RGB as fully opaque.
		return COLOR(255,rgb.red,rgb.green,rgb.blue);
	}
	
	@Override
	public Color COLOR(RGBA rgba)
	{
		return COLOR(rgba.alpha,rgba.rgb.red,rgba.rgb.green,rgba.rgb.blue);
	}
	
	@Override
	public Color COLOR(int argb)
	{
		// Unpacks alpha, red, green and blue with unsigned shifts. Example: 0x80FF0000 gives
		// a=128, r=255, g=0, b=0.
		int b = argb & 0xFF;
		int g = ((argb >>> 8) & 0xFF);
		int r =  ((argb >>> 16) & 0xFF);
		int a = ((argb >>> 24) & 0xFF);
		return COLOR(a, r, g, b);
	}
	
	@Override
	public Color COLOR(int alpha, int rgb)
	{
		// The top byte of rgb is ignored and alpha is taken from the argument.
		int b = rgb & 0xFF;
		int g = ((rgb >>> 8) & 0xFF);
		int r =  ((rgb >>> 16) & 0xFF);
		int a = alpha;
		return COLOR(a, r, g, b);
	}
	
	@Override
	public Color COLOR(int alpha,Color c)
	{
		int b = c.getBlue();
		int g = c.getGreen();
		int r =  c.getRed();
		int a = alpha;
		return COLOR(a, r, g, b);
	}
	 
	
	@Override
	public Color COLOR(int a, int r, int g, int b)
	{
		// Uses the measuring GC's device when one exists, otherwise a display. Each call allocates
		// a new Color.
		Device device = getPossibleDisplay();
		if (gcRefDisplay != null)
		{
			device = gcRefDisplay.getDevice();
		}
		return new Color(device,r,g,b,a);
	}
	
	/**
	 * Inverse of COLOR(int). An alpha of 128 or more sets the sign bit, so opaque colours give
	 * negative ints.
	 */
	public int ARGB(Color c)
	{
		int ret = 0;
		ret |= c.getAlpha() << 24;
		ret |= c.getRed() << 16;
		ret |= c.getGreen() << 8;
		ret |= c.getBlue();
		return ret;
	}

	/**
	 * Volatile so that a dispose on one thread is visible to others.
	 */
	volatile boolean disposed;
	@Override
	public boolean isDisposed()
	{
		return disposed;
	}

	 
	public void dispose()
	{   
		// Repeated calls return early. The measuring GC is disposed only if this canvas created
		// it, the event handlers are cleared, and the buffer image is released.
		if (disposed) return;
		if (gcRefDisplay != null)
		{
			if (!attachedGC)
			{
				gcRefDisplay.dispose(); 
			}
			gcRefDisplay = null;
		}
		BackgroundPainted.clear(); 
		ZoomValueChanged.clear();
		OffsetChanged.clear();
		Invalidated.clear();
		if (canvasImage != null && !canvasImage.isDisposed())
		{
			canvasImage.dispose();
		}
		disposed = true;
		
		
	}

	@Override
	public void drawImage(Image img, Rectangle rect)
	{
		drawImage(img, rect, 255);
	}

	@Override
	public void drawImage(Image img)
	{
		// Stretches the image over the client area at full alpha.
		drawImage(img,this.getClientArea());
	}


	/**
	 * Changed only at replay by skipScaleMetrics requests, so it follows queue order. It stays set
	 * across frames until another request changes it.
	 */
	boolean doSkipOffset = false;
	@Override
	public void skipScaleMetrics(boolean skip)
	{
		// Queued rather than applied immediately, so it brackets exactly the requests queued
		// between the two calls.
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
					doSkipOffset = skip;
				
			}
		});
	}
	@Override
	public void setAntialias(boolean bEnable) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc)
			{
					gc.setAntialias(bEnable ? SWT.ON : SWT.OFF);
				
			}
		});
	}
	@Override
	public Path getClipPath() {
		// Returns a new, empty Path on the measuring device.
		return new Path(gcRefDisplay.getDevice());
	}
	 
	/**
	 * Path last installed by setClipGC. It is disposed at the end of paintGC or when the clip is
	 * unset.
	 */
	volatile  Path currentClipPath = null;
	
	synchronized private void disposeClipPath()
	{
		if (currentClipPath != null)
		{
			currentClipPath.dispose();
			currentClipPath = null;
		}
	}
	private void unsetClipGC(GC gc)
	{
		// Restores clipping to the client area in device coordinates, without offset or zoom.
		disposeClipPath();
		gc.setClipping(getClientArea());
				
	}
	public void unsetClip()
	{
		drawRequests.add(new IGraphicsDrawRequest() {
			@Override
			public void draw(GC gc)
			{
				unsetClipGC(gc);
			}
		});
	}
	private void setRectClipGC(GC gc,Rectangle rect)
	{
		// Maps the clip like the other shapes, rounding the scaled width up with ceil.
		if (doSkipOffset || scaleOffsetMetrics == null)
		{
			gc.setClipping(rect.x,rect.y,rect.width,rect.height);
		} else {
			int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
			int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
			int clipDw = (int)Math.ceil(rect.width * scaleOffsetMetrics.zoom);
			int dh = (int)(rect.height * scaleOffsetMetrics.zoom) ;
			gc.setClipping(dx,dy,clipDw,dh);
		}
	}
	@Override
	public void setRectClip(Rectangle rect)
	{
		drawRequests.add(new IGraphicsDrawRequest() {
			@Override
			public void draw(GC gc)
			{
				setRectClipGC(gc,rect);
			}
		});
		
	}
	Dictionary<Path,Path> clips = new Dictionary<Path,Path>();
	
	@Override
	public void setClip(Var<IClip> clip)
	{
		// The Var is read at replay, so its value may be set after this call.
		drawRequests.add(new IGraphicsDrawRequest() {
			@Override
			public void draw(GC gc)
			{
				setClipGC(gc,clip.get());
				
			}
		});
	}
	volatile IClip currentClip = null;
	/**
	 * Records the clip for getCurrentClip. Null unsets the clip. A RectangleShape takes the
	 * rectangle route and installs no path. Any other clip supplies a path that this canvas takes
	 * over and disposes at the end of paint. A disposed path leaves the previous clip in place.
	 */
	private void setClipGC(GC gc,IClip clip)
	{
		currentClip  = clip;
		if (clip == null)
		{
			unsetClipGC(gc);
		} else {
			if (clip instanceof RectangleShape)
			{
				RectangleShape shape = (RectangleShape)clip;
				setRectClipGC(gc,shape.rect.get());
				return;
			}
			Path clipPath = clip.getClip(this);
			if (clipPath.isDisposed()) return;
				gc.setClipping(clipPath);
				currentClipPath = clipPath;
		}
	}
	
	
	@Override
	public void setClip(IClip clip)
	{
		drawRequests.add(new IGraphicsDrawRequest() {
			@Override
			public void draw(GC gc)
			{
				setClipGC(gc,clip);
			}
		});
	}

	@Override
	public void disposeImage(Image img)
	{
		// Queued, so the image is disposed only after earlier queued requests that draw it. Global
		// listeners are notified after disposal, and errors are traced instead of thrown.
		drawRequests.add(new IGraphicsDrawRequest() {
			@Override
			public void draw(GC gc)
			{
				try {
					if (img != null)	
					if (!img.isDisposed())
					{
						img.dispose();
						GlobalEvents.ImageEvents.NotifyImageDisposed(img);
					}
				} catch (Exception ee)
				{
					Tracer.D(ee);
				}
			}
		});
	}
	/**
	 * Offscreen buffer that each paint event copies to the control at the origin.
	 */
	Image canvasImage;
	@Override
	public void paintControl(PaintEvent e) 
	{
		try {
		
			// storedSize takes the same Point object, so a resize is seen when getSize returns
			// different dimensions.
			Point size =getSize();
			boolean sizeChanged = false;
			if (size.x != storedSize.x || size.y != storedSize.y)
			{
				storedSize = size;
				sizeChanged = true;
			}
			
			// With a snapshot, the buffer is rebuilt after a resize or disposal, painted with the
			// event GC's font and copied to the screen. The buffer is not cleared first, so
			// requests draw over its previous contents. Without a snapshot, the last buffer is
			// shown again. Errors go to Ui.showException instead of leaving the paint handler.
			if (flushedDrawRequests != null && flushedDrawRequests.size() > 0)
			{
				try {
					if (sizeChanged || canvasImage == null || canvasImage.isDisposed() || canvasImage.getDevice().isDisposed())				
					{
						if (canvasImage != null && !canvasImage.isDisposed())
						{
							canvasImage.dispose();
						}
						canvasImage = new Image(getPossibleDisplay(),storedSize.x,storedSize.y);
					}
					GC imageGC = new GC(canvasImage);
					imageGC.setFont(e.gc.getFont());
					paintGC(imageGC);
					e.gc.drawImage(canvasImage,0, 0);
					imageGC.dispose();
				} catch (Exception ee)
				{
					Ui.showException(ee);
				}
			}
			else {
				try {
		        	if (canvasImage != null && !canvasImage.isDisposed())
		        	{
		        		e.gc.drawImage(canvasImage, 0, 0);
					}} catch (Exception ee)
				{
					Ui.showException(ee);
				}
				
				
			}
		} catch (Exception ee)
		{
			Ui.showException(ee);
		}
	}

	@Override
	public Rectangle toScaledOffsetRectangle(Rectangle rect)
	{
		// Maps canvas to device like getScaleRectangle: add the offset, then scale. This is the
		// reverse of toScaledOffsetPoint. Without metrics the same Rectangle is returned.
		if (scaleOffsetMetrics == null) return rect;
		double zoom = scaleOffsetMetrics.zoom;
		int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * zoom);
		int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * zoom);
		int dw = (int)(rect.width * zoom) ;
		int dh = (int)(rect.height * zoom) ;
		return new Rectangle(dx,dy,dw,dh);
	}
	@Override
	public Property<Func1<Double, Font>> getFontProvider()
	{
		return FontProvider;
	}

	@Override
	public Point toControl(Point c)
	{
		// Returns the given point unchanged.
		return c;
	}

	@Override
	public Cursor getCursor()
	{
		return null;
	}

	@Override
	public void setCursor(Cursor c)
	{
		
	}

	@Override
	public EventDelegate<OffsetChangedEventHandler> getOffsetChangedHandler()
	{
		return null;
	}

	@Override
	public EventDelegate<ZoomValueChangedEventHandler> getZoomValueChangedHandler() 
	{
		return null;
	}
	@Override
	public EventDelegate<CanvasComposite.SizeChangedEventHandler> getSizeChangedHandler()
	{
		return null;
	}

	@Override
	public Composite getComposite()
	{
		return null;
	}
	@Override
	public void close() throws Exception
	{
		// Lets the canvas be used in try-with-resources.
		dispose();		
	}

	@Override
	public Var<IClip> getCurrentClip()
	{
		Var<IClip> ret = new Var<IClip>();
		// The Var is filled only when this request replays, so it stays empty until the next
		// paint. It then holds the clip active at that point in the queue.
		enqueue((gc)->
		{
			ret.set(this.currentClip);
		});
		return ret;
	}

	@Override
	public Image newImage(ImageData data)
	{
		// Images are created on the measuring GC's device.
		return new Image(gcRefDisplay.getDevice(), data);
	}
	@Override
	public Image newImage(int w, int h)
	{
		return new Image(gcRefDisplay.getDevice(),w,h);
	} 
	Color background = Def.COLOR_WHITE;
	Color foreground = Def.COLOR_BLACK;
	 
	@Override
	public void setBackground(Color c)
	{
		background = c;
	}
	

	@Override
	public void setForeground(Color c)
	{
		foreground = c;
		
	}

	@Override
	public Widget asWidget()
	{
		 
		return null;
	}

	/**
	 * The vector is returned live, not copied.
	 */
	Vector<BaseCanvasWidget> Contorls = new Vector<BaseCanvasWidget>();
	@Override
	public Vector<BaseCanvasWidget> getControls()
	{
		return Contorls;
	}
	 
	@Override
	public Color getBackground()
	{
		return background;
	}
	
	@Override
	public Point getImageSize(Image img)
	{
		// Reads the size from the image data.
		ImageData imgData = img.getImageData();
		return new Point(imgData.width,imgData.height);
	}
	@Override
	public Image getResizedImage(Image img, int width, int height, boolean keepRatio) {
		// keepRatio selects the UtilSwt scaling variant that preserves the aspect ratio.
		if (!keepRatio) {
			return UtilSwt.scaleImage(img, width, height);
		} else {
			return UtilSwt.scaleImageKeepRatio(img, width, height);
		}
	}

	@Override
	public Image getResizedImage(Image img, int width, int height, boolean keepRatio, boolean keepAlive) {
		return null;
	}
}
