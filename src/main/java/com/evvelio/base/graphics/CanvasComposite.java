/*
 * Records drawing calls as deferred requests and replays them onto an off-screen image when SWT
 * paints the canvas. Each draw method appends a closure to drawRequests. flush() hands that list
 * over as flushedDrawRequests and calls redraw(). paintControl then replays the flushed list, the
 * delayed actions and any newly queued requests into imageGC through paintGC, and copies
 * canvasImage to the screen. The closures read the shared scaleOffsetMetrics and doSkipOffset at
 * replay time, not at enqueue time, and map logical coordinates to device coordinates as (v +
 * offset) * zoom. Caches for colors, zoomed fonts, text extents, image sizes and resized images
 * keep SWT resources from being rebuilt, and dispose() releases them.
 */
package com.evvelio.base.graphics;

import com.evvelio.base.Debug;
import com.evvelio.base.PointF;
import com.evvelio.base.Resource;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.GlobalEvents;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.controls.BaseCanvasWidget;
import com.evvelio.base.graphics.shapes.IClip;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.BaseLinkedList;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.LRUDictionary;
import com.evvelio.base.sharp.Property;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class CanvasComposite extends Canvas implements
		 PaintListener,
		 ICanvasComposite, 
		 MouseListener,
		 MouseMoveListener  {
	public static final int CLICK_DISTANCE_GAP = 8;
	public static final int CLICK_THRESHOLD_GAP = 2000;
	/**
	 * Requests queued since the last flush; flush() hands this list object to flushedDrawRequests
	 * and starts a new one, so anything queued afterwards waits for the next flush or for the tail
	 * of paintGC.
	 */
	private BaseLinkedList<IGraphicsDrawRequest> drawRequests = new BaseLinkedList<>();

	/**
	 * Actions run by paintGC after the flushed requests; an action may queue more delayed actions,
	 * which paintGC runs in further rounds, up to eight.
	 */
	private BaseLinkedList<Delegates.Action> delayDrawRequests = new BaseLinkedList<>();
	/**
	 * Snapshot taken by flush() and consumed by paintGC; paintControl only rebuilds the back
	 * buffer when this list is non-empty, otherwise it re-blits the last frame.
	 */
	private BaseLinkedList<IGraphicsDrawRequest> flushedDrawRequests = new BaseLinkedList<>();
	/**
	 * GC on the Display rather than on an image; it serves text measurement, the fallback font and
	 * the device used for new images, paths and text layouts, and dispose() releases it.
	 */
	private GC gcRefDisplay = new GC(getDisplay());
	public EventDelegate<SizeChangedEventHandler> SizeChanged = new EventDelegate<>();
	public EventDelegate<MouseEventHandler> MouseClicked = new EventDelegate<>();
	public EventDelegate<MouseEventHandler> MouseDoubleClicked = new EventDelegate<>();
	public EventDelegate<MouseEventHandler> MouseMoved = new EventDelegate<>();
	public EventDelegate<MouseEventHandler> MouseDown = new EventDelegate<>();
	public EventDelegate<MouseEventHandler> MouseUp = new EventDelegate<>();
	public EventDelegate<AbstractCanvas.ZoomValueChangedEventHandler> ZoomValueChanged = new EventDelegate<>();
	public EventDelegate<AbstractCanvas.OffsetChangedEventHandler> OffsetChanged = new EventDelegate<>();
	public Property<BaseCanvasWidget> ActiveControl = new Property<>();
	/**
	 * Raised at the end of invalidate(), after the frame has been flushed and a redraw requested.
	 */
	public EventDelegate Invalidated = new EventDelegate<>();
	
	@Override
	public Point toCanvasPosition(Point pt, double zoom) {
		// Passes a null offset so the four-argument form falls back to the current offset.
		return toCanvasPosition(pt.x, pt.y, zoom, null);
	}

	@Override
	public Point toCanvasPosition(int x, int y, double zoom, Point newOffset) {
		Point offset = newOffset;
		if(offset == null) {
			offset = getOffset();
		}
		x = (int)(x / zoom);
		y = (int)(y / zoom);
		
		if(offset != null) {
			x -= offset.x;
			y -= offset.y;
		}
		
		return new Point(x, y);
	}
	
	@Override
	public Property<Delegates.Func1<Double, Font>> getFontProvider() {
		return FontProvider;
	}
	
	@Override
	public EventDelegate<AbstractCanvas.OffsetChangedEventHandler> getOffsetChangedHandler() {
		return OffsetChanged;
	}

	@Override
	public EventDelegate<AbstractCanvas.ZoomValueChangedEventHandler> getZoomValueChangedHandler() {
		return ZoomValueChanged;
	}

	@Override
	public EventDelegate<SizeChangedEventHandler> getSizeChangedHandler() {
		return SizeChanged;
	}

	@Override
	public Point getOffset() {
		// offset.get() yields (0,0) while no metrics are set, and a new Point is built here, so
		// callers may change the result freely.
		Point offsetItem = offset.get();
		return new Point(offsetItem.x, offsetItem.y);
	}
	

	@Override
	public void invalidate() {
		
		if(isDisposed()) {
			
			return;
		}
		
		// The background is queued before the widgets so they paint over it in replay order.
		if(BackgroundImage.get() != null) {
			Image img = BackgroundImage.get();
			if(img != null) {
				
				Point size = getSize();
				drawImage(img, 0, 0, size.x, size.y);
			}
		}
		
		for(BaseCanvasWidget widget: Controls) {
			try {
				
				widget.draw(this);
			}catch(Exception ee) {
				
				ee.printStackTrace();
			}
			
		}

		// Without this flush the queued frame would stay in drawRequests and never reach
		// paintControl.
		flush();
		
		Invalidated.invoke(this);
	}
	
	@Override
	public double getZoom() {
		
		// Yields 1.0 when no metrics are set, through the zoom property.
		return zoom.get();
	}

	@Override
	public Point getScaleOffsetPoint(int x, int y) {
		if(scaleOffsetMetrics == null) {
			return new Point(x, y);
		}
		int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
		int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
		return new Point(dx, dy);
	}


	@Override
	public Rectangle getScaleRectangle(int x, int y, int w, int h) {
		if(scaleOffsetMetrics == null) {
			return new Rectangle(x, y, w, h);
		}
		int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
		int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
		int dw = (int)((w) * scaleOffsetMetrics.zoom);
		int dh = (int)((h) * scaleOffsetMetrics.zoom);

		return new Rectangle(dx, dy, dw, dh);
	}

	@Override
	public Point getScaleOffsetPoint(Point pt) {
		return getScaleOffsetPoint(pt.x, pt.y);
	}

	@Override
	public PointF getScaleOffsetPoint(float x, float y) {
		if(scaleOffsetMetrics == null) {
			return new PointF(x, y);
		}
		double dx = (double)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
		double dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
		return new PointF(dx, dy);
	}	
	
	@Override
	public PointF getScaleOffsetPoint(PointF pt) {
		return getScaleOffsetPoint((float)pt.x, (float)pt.y);
	}

	

	@Override
	public Rectangle getScaleRectangle(Rectangle rect) {
		return getScaleRectangle(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Inverse mapping with explicit parameters: divide by zoom, then subtract the offset. Example:
	 * pt (60,40), offset (10,0), zoom 2 gives (60/2-10, 40/2-0) = (20,20).
	 */
	public PointF toScaledOffsetPoint(PointF pt, int offsetX, int offsetY, double zoom) {
		float dx =  (float)((pt.x/zoom - offsetX));
		float dy =  (float)((pt.y/zoom - offsetY));
		return new PointF(dx, dy);
	}

	@Override
	public PointF toScaledOffsetPoint(PointF pt) {
		// With no metrics the same PointF instance comes back, not a copy.
		if(scaleOffsetMetrics == null) {
			return pt;
		}
		return toScaledOffsetPoint(pt, scaleOffsetMetrics.offsetX, scaleOffsetMetrics.offsetY, scaleOffsetMetrics.zoom);
	}

	/**
	 * Integer form of the inverse mapping; the whole expression is truncated once at the end, so
	 * 61/2 - 10 gives 20.
	 */
	public Point toScaledOffsetPoint(Point pt, int offsetX, int offsetY, double zoom) {
		int dx =  (int)(pt.x/zoom - offsetX);
		int dy =  (int)(pt.y/zoom - offsetY);
		return new Point(dx, dy);
	}

	@Override
	public Point toScaledOffsetPoint(Point pt) {
		// Identity case returns the argument itself, so a caller that mutates the result mutates
		// its input.
		if(scaleOffsetMetrics == null) {
			return pt;
		}
		return toScaledOffsetPoint(pt, scaleOffsetMetrics.offsetX, scaleOffsetMetrics.offsetY, scaleOffsetMetrics.zoom);
	}


	


	public EaseIterator<Object> zoomMoveTo(int x, int y, double factor, Delegates.Action after){
		// The short overloads all animate over 10 steps.
		return zoomMoveTo(x, y, factor, 10, after);
	} 

	public EaseIterator<Object> zoomMoveTo(int x, int y, double factor){
		return zoomMoveTo(x, y, factor, 10, null);
	} 

	public EaseIterator<Object> moveTo(int x, int y){
		return moveTo(x, y, 10);
	} 

	public EaseIterator<Object> zoomTo(double factor, Delegates.Action after){
		return zoomTo(factor, 10, after);
	} 
	
	public EaseIterator<Object> zoomTo(double factor){
		return zoomTo(factor, null);
	} 
	


	/**
	 * Returns an iterator that animates offset and zoom toward the target; nothing runs until the
	 * caller drives it. The start values are captured when the iterator is created, and the
	 * per-step deltas use integer division for the offset, so step must be positive, because zero
	 * makes that division throw ArithmeticException. Each next() applies one step through
	 * setScaleMetrics, which only fires ZoomValueChanged and OffsetChanged; repainting is left to
	 * the caller or to those listeners.
	 */
	public EaseIterator<Object> zoomMoveTo(int x, int y, double factor, int step, Delegates.Action after) {
		EaseIterator<Object> ret = new EaseIterator<Object>() {
			Point initxy = offset.get();
			// Per-step offset delta, truncated. Example: x from 100 to 0 over 10 steps gives 10
			// per step, so the calls yield 100, 90, ..., 20, and the last call snaps to 0.
			Point partxy = new Point((offset.get().x - x) / step, (offset.get().y - y) / step);
			double init = zoom.get();
			// Zoom delta per step. Example: zoom 1.0 toward 2.0 over 10 steps gives part = -0.1,
			// so step k uses 1.0 + 0.1k.
			double part = ((zoom.get() - factor)) / step;
			
			int upperBound = step;
			int index = 0;
			@Override
			public Double next() {
				double newZoom = 0.0;
				Point newxy = new Point(0, 0);
				
				boolean finalStep = false;
				
				// The last step sets the exact target instead of init - part * index, so
				// truncation in the offset delta cannot leave the view a few pixels short.
				if(index + 1 >= upperBound) {
					
					newxy.x = x;
					newxy.y = y;
					newZoom = factor;
					finalStep = true;
				} else {
					newxy.x = initxy.x - partxy.x * index;
					newxy.y = initxy.y - partxy.y * index;
					newZoom = init - part * index;
				}
				index++;
				setScaleMetrics(newxy.x, newxy.y, newZoom);
				
				// The completion callback runs once, after the final metrics are applied and
				// before next() returns.
				if(finalStep && after != null) {
					after.Invoke();
				}
				return newZoom;
			}
			
			@Override
			public boolean hasNext() {
				return index < upperBound;
			}
		};
		
		
		return ret;
	}

	public EaseIterator<Object> zoomTo(double factor, int step, Delegates.Action after) {
		
		// Zooming keeps the current offset as the target, and identity metrics mean offset (0,0).
		if(scaleOffsetMetrics == null) {
			return zoomMoveTo(0, 0, factor, step, after);
		}
		return zoomMoveTo(scaleOffsetMetrics.offsetX, scaleOffsetMetrics.offsetY, factor, step, after);

	}
	
	public EaseIterator<Object> zoomTo(double factor, int step) {
		return zoomTo(factor, step, null);
		
	}

	public EaseIterator<Object> moveTo(int x, int y, int step, Delegates.Action after) {
		// Moving keeps the current zoom, which is 1 when no metrics are set.
		if(scaleOffsetMetrics == null) {
			return zoomMoveTo(x, y, 1, step, after);
		}
		return zoomMoveTo(x, y, scaleOffsetMetrics.zoom, step, after);
		
	}
	

	public EaseIterator<Object> moveTo(int x, int y, int step) {
		return moveTo(x, y, step, null);
		
	}

	/**
	 * View onto scaleOffsetMetrics instead of separate storage; get builds a new Point each time,
	 * and set goes through setOffset so the change events fire.
	 */
	public Property<Point> offset = new Property<Point>() {
		@Override
		public Point get() {
			if(scaleOffsetMetrics == null) {
				return new Point(0, 0);
			}
			return new Point(scaleOffsetMetrics.offsetX, scaleOffsetMetrics.offsetY);
		}

		@Override
		public void set(Point pt) {
			setOffset(pt.x, pt.y);
		}
	};

	/**
	 * Reports 1.0 while metrics are null; set routes through setZoom and so keeps the current
	 * offset.
	 */
	public Property<Double> zoom = new Property<Double>() {
		@Override
		public Double get() {
			if(scaleOffsetMetrics == null) {
				return 1.0;
			}
			return scaleOffsetMetrics.zoom;
		}

		@Override
		public void set(Double value) {
			setZoom(value);
		}
	};
	/**
	 * Null stands for the identity mapping (offset 0,0 and zoom 1.0), and every draw closure
	 * checks it to take the unscaled branch. It is read on replay, so changes made between enqueue
	 * and paint affect requests already queued.
	 */
	volatile ScaleOffsetMetrics scaleOffsetMetrics = null;
	/**
	 * Self reference so the anonymous resize listener can reach the canvas fields.
	 */
	CanvasComposite me;
	CanvasMouseHandler mouseHandler;

	@Override
	public void resetScaleMetrics() {
		scaleOffsetMetrics = null;
	}

	@Override
	public void setScaleMetrics(int x, int y, double zoom) {
		if(x == 0 && y == 0 && zoom == 1.0) {
			if(scaleOffsetMetrics == null) {
				return;
			}
		}else if(scaleOffsetMetrics == null) {
			scaleOffsetMetrics = new ScaleOffsetMetrics(); 
		}

		boolean offsetChanged = (scaleOffsetMetrics.offsetX != x 
				|| scaleOffsetMetrics.offsetY != y);
		scaleOffsetMetrics.offsetX = x;
		scaleOffsetMetrics.offsetY = y;

		boolean changed = (zoom != scaleOffsetMetrics.zoom);
		
		scaleOffsetMetrics.zoom = zoom;
		
		
		
		if(changed) {
			ZoomValueChanged.invoke(this, zoom);
		}
		
		
		if(offsetChanged) {
			OffsetChanged.invoke(this, new Point(x, y));
		}
		
		// Returning to identity drops the object, so the draw closures go back to the cheaper
		// unscaled branch.
		if (scaleOffsetMetrics.offsetX == 0 && scaleOffsetMetrics.offsetY == 0
				&& scaleOffsetMetrics.zoom == 1.0) {
			scaleOffsetMetrics = null;
			
		}
	}

	


	@Override
	public void addDelayDrawRequest(Delegates.Action action) {
		delayDrawRequests.AddLast(action);
	}

	@Override
	public void enqueue(IGraphicsDrawRequest gc) {
		drawRequests.AddLast(gc);
	}

	@Override
	public void setOffset(int x, int y) {
		if(scaleOffsetMetrics != null) {
			setScaleMetrics(x, y, scaleOffsetMetrics.zoom);
		}else {
			setScaleMetrics(x, y, 1.0);
		}
	}
	
	
	@Override
	public void setZoom(double zoom) {
		if(scaleOffsetMetrics != null) {
			setScaleMetrics(scaleOffsetMetrics.offsetX, scaleOffsetMetrics.offsetY, zoom);
		}else {
			setScaleMetrics(0, 0, zoom);
		}
	}

	public CanvasComposite(Composite parent, int style) {
		super(parent, style);
		me = this;
		mouseHandler = new CanvasMouseHandler(this);
		this.addPaintListener(this);
		// Resize and Move events both rebuild the cached client rectangle and, when SizeChanged
		// has listeners, the back buffer.
		this.addListener(SWT.Resize, resizeTrigger);
		this.addListener(SWT.Move, resizeTrigger);
		this.addMouseListener(this);

		this.addMouseMoveListener(this);
		
		// When the LRU evicts a resized image, it is disposed unless it is disposed already, is an
		// internal resource, or was registered as keep-alive by getResizedImage.
		resizedImageMap.addKeyBeforeRemovedListener((s, e)->{
			
			try{			
				if(!e.get_2().isDisposed()) {
					if(!Resource.isInternalImage(e.get_2())) {

						if(!keepAliveMap.ContainsKey(e.get_2())) {

							e.get_2().dispose();
						}
						
					}
				}
			}catch(Exception ee) {
				ee.printStackTrace();
			}
			
		});
	}

	@Override
	public Point getSize() {
		return getSize(true);
	}
	
	/**
	 * Uses the cached client rectangle when one exists, so the size reflects layout hints even
	 * before SWT has given the widget a real size.
	 */
	public Point getSize(boolean skip1x1) {
		if(clientRectangle.hasValue) {
			Rectangle rect = getClientArea(skip1x1);
			
			return new Point(rect.width, rect.height);
		}
		return super.getSize();
	}
	
	
	@Override
	public void setLocation(Point location) {
		// The cached rectangle is updated before the SWT call so getSize and getClientArea agree
		// with the new bounds.
		if(clientRectangle.hasValue) {
			Rectangle rect = clientRectangle.get();
			rect.x = location.x;
			rect.y = location.y;
			
		}
		super.setLocation(location);
	}

	@Override
	public void setLocation(int x, int y) {
		if(clientRectangle.hasValue) {
			Rectangle rect = clientRectangle.get();
			rect.x = x;
			rect.y = y;
			
		}
		super.setLocation(x, y);
	}

	@Override
	public void setSize(Point size) {
		// Width and height go into the cached rectangle as well, because getClientArea returns
		// that cache when it is set.
		if(clientRectangle.hasValue) {
			Rectangle rect = clientRectangle.get();
			rect.width = size.x;
			rect.height = size.y;
			
		}
		super.setSize(size);
		
	}

	@Override
	public void setSize(int width, int height) {
		if(clientRectangle.hasValue) {
			Rectangle rect = clientRectangle.get();
			rect.width = width;
			rect.height = height;
			
		}
		super.setSize(width, height);
	}
	
	/**
	 * Returns the cached rectangle unless skip1x1 rejects it: a cache with both sides at most 1
	 * counts as not laid out, so 1x1 is refetched while 1x50 is kept. If SWT itself reports a zero
	 * width or height, the GridData hints are used, raised to the minimum sizes, so an unset hint
	 * (SWT.DEFAULT, -1) becomes minimumWidth or minimumHeight. The result is stored back as the
	 * cache.
	 */
	public Rectangle getClientArea(boolean skip1x1) {
		Rectangle ret = null;
		if(clientRectangle.hasValue) {
			ret = clientRectangle.get();
			
		}
		if(skip1x1) {
			if(ret == null || ret.width <= 1 && ret.height <= 1) {
				ret = null;
			}
		}
		
		if(ret == null) {
			ret = super.getClientArea();
			
			if(ret.width == 0 || ret.height == 0) {
				Object layoutData = getLayoutData();
				if(layoutData != null && layoutData instanceof GridData) {
					GridData gd = (GridData) layoutData;
					ret.width = gd.widthHint;
					ret.height = gd.heightHint;
					if(ret.width < gd.minimumWidth) {
						ret.width = gd.minimumWidth;
					}

					if(ret.height < gd.minimumHeight) {
						ret.height = gd.minimumHeight;
					}

				}
			}
			clientRectangle.set(ret);
			
		}
		
		
		
		return ret;
	}
	
	
	
	@Override
	public Rectangle getClientArea() {
		return this.getClientArea(true);
	}

	public Var<Rectangle> clientRectangle = new Var<>();
	/**
	 * Clears the client rectangle cache and recomputes it from SWT. When no one listens to
	 * SizeChanged it stops there, and paintControl rebuilds the back buffer on the next size
	 * mismatch.
	 */
	final Listener resizeTrigger = new Listener() {
		@Override
		public void handleEvent(Event event) {
			if(clientRectangle != null) {
				clientRectangle.hasValue = false;
				
				clientRectangle.set(getClientArea());
				
			}
			
			if(me.SizeChanged == null || me.SizeChanged.isEmpty()) {
				return;
			}
			
			Image thisCanvas = canvasImage;
			Point storedSize = me.getSize(true);
			// SWT refuses to build an image with a zero or negative side, so the buffer is clamped
			// to at least 1x1.
			if(storedSize.x <= 0) {
				
				storedSize.x = 1;
			}
			if(storedSize.y <= 0) {
				storedSize.y = 1;
			}
			
			
			
			canvasImage = newImage(storedSize.x, storedSize.y);
			// The old GC is disposed before the new one is made on the new image, and the old
			// image is disposed only after the swap.
			if(imageGC != null && !imageGC.isDisposed()) {
				imageGC.dispose();
				imageGC = null;
			}
			imageGC = new GC(canvasImage);
			
			if(thisCanvas != null && !thisCanvas.isDisposed()) {
					
				thisCanvas.dispose();
			}
			
			// Storing the size here keeps paintControl from seeing a size change and rebuilding
			// the buffer a second time.
			CanvasComposite.this.storedSize = storedSize;
			
			for(BaseCanvasWidget widget: Controls) {
				widget.resize();
			}
			
			me.SizeChanged.invoke(this, storedSize);
		}
	};

	
	public interface SizeChangedEventHandler extends INotification<INotificationEventArgs.INotificationEventArg1<Point>>{};
	public interface MouseEventHandler extends INotification<INotificationEventArgs.INotificationEventArg1<MouseEvent>>{};
	
	Image  canvasImage;

	/**
	 * Replays one frame into gc under the instance lock. The flushed count is taken up front and
	 * bounds the loop, so requests added to the list during replay are not iterated. A request
	 * that throws is printed and skipped. If the GC is disposed part way, the method returns
	 * before the lists are cleared.
	 */
	private synchronized void paintGC(GC gc) {
		int flushedCnt = flushedDrawRequests.size();
		gc.setAdvanced(false);
		Iterator<IGraphicsDrawRequest> iterFlushedDrawRequests = flushedDrawRequests.iterator(); 
		for(int i =0 ; i<flushedCnt && iterFlushedDrawRequests.hasNext() ; i++){
			try {

				IGraphicsDrawRequest req = iterFlushedDrawRequests.next();
				
				if(gc.isDisposed()) {
					
					return;
				}
				req.draw(gc);
			}catch(Exception ee) {
				ee.printStackTrace();
			}
		}
		
		flushedDrawRequests.clear();

		// Note that call some  drawRequests may produce more delayDrawRequests in this scope.
		BaseLinkedList<Delegates.Action> localDelayDrawRequest = delayDrawRequests;
		
		// Each round swaps in a fresh delayDrawRequests so actions that queue further delayed
		// actions write into the new list. The loop stops at the first round that adds none; after
		// eight rounds anything left is dropped by the clear below.
		for(int nested = 0 ; nested < 8; nested++) {
			delayDrawRequests = new BaseLinkedList<>();
			int delayCnt = localDelayDrawRequest.size();
			Iterator<Delegates.Action> iter = localDelayDrawRequest.iterator();
			for(int i = 0 ; i < delayCnt && iter.hasNext() ; i++) {
				Delegates.Action action = iter.next();
				action.Invoke();
				
			}
			int newCount = delayDrawRequests.size();
			if(newCount == 0) {
				break;
			}
			localDelayDrawRequest = delayDrawRequests;
		}
		
		
		// Requests queued by the delayed actions, or since the last flush, are drawn in the same
		// pass. They are not wrapped in try, so an exception here reaches paintControl.
		int cnt = drawRequests.size();
		Iterator<IGraphicsDrawRequest> iter = drawRequests.iterator();
		for(int i = 0 ; i < cnt && iter.hasNext() ; i++) {
			IGraphicsDrawRequest req = iter.next();
			req.draw(gc);
		}
		
		// Everything is cleared and the clip path disposed, so no state from this frame leaks into
		// the next one.
		delayDrawRequests.clear();
		drawRequests.clear();
		clearDrawRequest();
		disposeClipPath();
	}

	private synchronized void clearDrawRequest() {
		drawRequests = new BaseLinkedList<>();
	}

	Display getPossibleDisplay() {
		Display ret = null;
		ret = getDisplay();
		return ret;
	}

	/**
	 * Size the back buffer was last built for; it starts at 1x1 so the first real size counts as a
	 * change.
	 */
	Point  storedSize = new Point(1 , 1);

	/**
	 * Allows one buffer rebuild after a failed paint, and is reset once a paint succeeds, so
	 * repeated failures do not recreate the image every time.
	 */
	volatile boolean createCanvasWhenGCFail = false;
	GC imageGC = null;

	@Override
	public void paintControl(PaintEvent e) {
		
		try {
			intersectTester = intersectTester.refresh();
			Point size = getSize(); 
			
			
			boolean sizeChanged = false;
			if(size.x != storedSize.x || size.y != storedSize.y) {
				storedSize = size;
				sizeChanged = true;
			}

			if(flushedDrawRequests != null && flushedDrawRequests.size() > 0 ) {

				try {
					
					if(sizeChanged || canvasImage == null || canvasImage.isDisposed() || canvasImage.getDevice().isDisposed()) {
						if(canvasImage != null && !canvasImage.isDisposed()) {
							
							canvasImage.dispose();
						}
						
						if(this.storedSize.x <= 0) {
							this.storedSize.x = 1;
						}
						if(this.storedSize.y <= 0) {
							this.storedSize.y = 1;
						}
						
						
						
						
						this.canvasImage = newImage(this.storedSize.x, this.storedSize.y);
						
						if(imageGC != null && !imageGC.isDisposed()) {
							imageGC.dispose();
							imageGC = null;
						}
						imageGC = new GC(this.canvasImage);
							
						
					}
					
					
					try {
						// The buffer GC takes the paint GC's font so text drawn without an
						// explicit font matches the widget.
						imageGC.setFont(e.gc.getFont());
						
						// Render into the off-screen image, then copy it to the control.
						paintGC(imageGC);
						
						
						
						e.gc.drawImage(canvasImage, 0, 0);
						
						createCanvasWhenGCFail = false;
					}catch(Exception ee) {
						Tracer.D(ee);
						if(!createCanvasWhenGCFail) {
							
							
							// After a failure a new image and GC are made once; the failed frame
							// is lost, but the next paint has a usable buffer.
							canvasImage = newImage(this.storedSize.x, this.storedSize.y);
							createCanvasWhenGCFail = true;
							if(imageGC != null && !imageGC.isDisposed()) {
								imageGC.dispose();
								imageGC = null;
							}
							imageGC = new GC(canvasImage);
						}
						
						
						
					}
				}catch(Exception ee) {
					Tracer.D(ee);
				}
			}else {
				try {
					if(canvasImage != null && !canvasImage.isDisposed()) {
						e.gc.drawImage(canvasImage, 0, 0);
						
					}
				}catch(Exception ee) {
					ee.printStackTrace();
				}
			}
		}catch(Exception ee) {
			
			ee.printStackTrace();
		}
		
		
		
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth, boolean dashed) {
		// The dashed form uses the pattern {1,3,2,6}.
		drawRectangle(x, y, w, h, c, penWidth, dashed, new int[] {1, 3, 2, 6});

		
	}
	
	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth, boolean dashed, int[] dashPattern) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				boolean needResetAlpha = false;
				if(c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				if(dashed) {
					gc.setLineStyle(SWT.LINE_CUSTOM);
					gc.setLineDash(dashPattern);
				}else {

					gc.setLineStyle(SWT.LINE_SOLID);
				}
				
				gc.setLineWidth(penWidth);
				gc.setForeground(c);

				if(doSkipOffset || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(x, y, w, h)) {
						gc.drawRectangle(x, y, w, h);
					}
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((w) * scaleOffsetMetrics.zoom);
					int dh = (int)((h) * scaleOffsetMetrics.zoom);
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.drawRectangle(dx, dy, dw, dh);
					}
				}
				if(needResetAlpha) {
					gc.setAlpha(0xff);
				}
				
			}
		});
	}
	

	@Override
	public void drawRectangle(int x, int y, int w, int h, Color c, int penWidth) {
		drawRectangle(x, y, w, h, c, penWidth, false);
		
	}

	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth, boolean dashed) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				boolean needResetAlpha = false;
				if(c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				if(doSkipOffset || scaleOffsetMetrics == null) {
					if(intersectTester.intersects(rect)) {
						gc.drawRectangle(rect);
					}
					
				}else {
					int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((rect.width) * scaleOffsetMetrics.zoom);
					int dh = (int)((rect.height) * scaleOffsetMetrics.zoom);
					
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.drawRectangle(dx, dy, dw, dh);
					}
					
				}
				if(needResetAlpha) {
					gc.setAlpha(0xff);
				}
				
			}
		});
		
	}

	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth) {
		drawRectangle(rect, c, penWidth, false);
		
		
	}

	@Override
	public void fillRectangle(int x, int y, int w, int h, Color c) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				if(gc.isDisposed()) {
					return;
				}
				gc.setAlpha(c.getAlpha());
				gc.setBackground(c);
				
				if(doSkipOffset || scaleOffsetMetrics == null) {
					if(intersectTester.intersects(x, y, w, h)) {
						
						gc.fillRectangle(x, y, w, h);
					}
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((w) * scaleOffsetMetrics.zoom);
					int dh = (int)((h) * scaleOffsetMetrics.zoom);
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.fillRectangle(dx, dy, dw, dh);
					}
				}

			gc.setAlpha(0xff);
			}
		});
		
	}

	@Override
	public void fillRectangle(Rectangle rect, Color c) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				if(gc.isDisposed()) {
					
					return;
				}
				gc.setAlpha(c.getAlpha());
				gc.setBackground(c);
				if(doSkipOffset || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(rect)) {
						gc.fillRectangle(rect);
					}
				}else {
					int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((rect.width) * scaleOffsetMetrics.zoom);
					int dh = (int)((rect.height) * scaleOffsetMetrics.zoom);
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.fillRectangle(dx, dy, dw, dh);
					}
				}
			gc.setAlpha(0xff);
				
			}
		});
		
	}

	@Override
	public void drawEllipse(Rectangle rect, Color c, int penWidth) {
		drawEllipse(rect.x, rect.y, rect.width, rect.height, c, penWidth, false);
	}

	@Override
	public void drawEllipse(Rectangle rect, Color c, int penWidth, boolean dashed) {
		drawEllipse(rect.x, rect.y, rect.width, rect.height, c, penWidth, dashed);
		
	}

	@Override
	public void drawPath(Path path, Color c, int penWidth, boolean dashed) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {

				boolean needResetAlpha = false;
				
				if(c.getAlpha() != 255) {

					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				
				gc.drawPath(path);
				
				
				if(needResetAlpha) {

					gc.setAlpha(0xff);
				}
				
			}
		});
		
	}

	@Override
	public void drawEllipse(int x, int y, int w, int h, Color c, int penWidth) {
		drawEllipse(x, y, w, h, c, penWidth, false);
		
	}

	@Override
	public void drawEllipse(int x, int y, int w, int h, Color c, int penWidth, boolean dashed) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				
				boolean needResetAlpha = false;
				
				if(c.getAlpha() != 255) {

					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				
				if(doSkipOffset || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(x, y, w, h)) {
						gc.drawOval(x, y, w, h);
					}
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((w) * scaleOffsetMetrics.zoom);
					int dh = (int)((h) * scaleOffsetMetrics.zoom);
					
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.drawOval(dx, dy, dw, dh);
					}
				}
				
				
				if(needResetAlpha) {

					gc.setAlpha(0xff);
				}
				
			}
		});
		
	}
	
	

	@Override
	public void fillEllipse(Rectangle r, Color c) {
		fillEllipse(r.x, r.y, r.width, r.height, c);
		
	}

	@Override
	public void fillEllipse(int x, int y, int w, int h, Color c) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				gc.setAlpha(c.getAlpha());
				gc.setBackground(c);
				
				if(doSkipOffset || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(x, y, w, h)) {
						gc.fillOval(x, y, w, h);
					}
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((w) * scaleOffsetMetrics.zoom);
					int dh = (int)((h) * scaleOffsetMetrics.zoom);
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.fillOval(dx, dy, dw, dh);
					}
					
				}
				
				gc.setAlpha(0xff);

				
			}
		});
		
	}
	
	


	@Override
	public void drawCircle(int x, int y, int r, Color c, int penWidth, boolean dashed) {
		drawEllipse(x-r, y-r, 2*r, 2*r, c, penWidth, dashed);
		
	}

	@Override
	public void drawCircle(int x, int y, int r, Color c, int penWidth) {
		drawCircle(x, y, r, c, penWidth, false);
		
	}
	
	@Override
	public void drawCircle(Point pt, int r, Color c, int penWidth, boolean dashed) {
		drawCircle(pt.x, pt.y, r, c, penWidth, dashed);
		
	}


	@Override
	public void drawCircle(Point pt, int r, Color c, int penWidth) {
		drawCircle(pt.x, pt.y, r, c, penWidth, false);
		
	}




	@Override
	public void fillCircle(int x, int y, int r, Color c) {
		fillEllipse(x-r, y-r, 2*r, 2*r, c);
		
	}

	@Override
	public void fillCircle(Point pt, int r, Color c) {
		fillCircle(pt.x, pt.y, r, c);
		
	}

	/**
	 * Culling helper that tests a device-space box against the widget's client area, which it
	 * caches lazily. paintControl refreshes that area at the start of every paint, so a resize is
	 * seen on the next frame.
	 */
	class IntersectTester{
		
		public Rectangle dispRect;
		CanvasComposite parent;
		public boolean intersects(int x, int y, int w, int h) {
			
			if(dispRect == null) {
				

				dispRect = parent.getClientArea();
			}
	
			return dispRect.intersects(x, y, w, h);
		}
		public boolean intersects(Rectangle rect) {
			
			if(dispRect == null) {
				

				dispRect = parent.getClientArea();
			}
	
			
			return dispRect.intersects(rect);
		}
		
		public IntersectTester refresh() {
			dispRect = parent.getClientArea();
			return this;
		}
		
		public IntersectTester(CanvasComposite pthis) {
			parent = pthis;
		}
	}
	IntersectTester intersectTester = new IntersectTester(this);

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, Color c, int penWidth, boolean dashed) {
		
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				gc.setLineStyle(dashed ? SWT.LINE_DASH :SWT.LINE_SOLID);
				
				gc.setForeground(c);
				gc.setAlpha(c.getAlpha());

				if(doSkipOffset || scaleOffsetMetrics == null) {
					int minX = Math.min(x1 - penWidth / 2, x2 - penWidth / 2);
					int maxX = Math.max(x1 + penWidth / 2, x2 + penWidth / 2);
					int minY = Math.min(y1 - penWidth / 2, y2 - penWidth / 2);
					int maxY = Math.max(y1 + penWidth / 2, y2 + penWidth / 2);
					
					if(intersectTester.intersects(minX, minY, maxX - minX, maxY - minY)) {
						gc.setLineWidth(penWidth);
						gc.drawLine(x1, y1, x2, y2);
					}
				}else {
					
					int dx1 = (int)((x1 + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy1 = (int)((y1 + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dx2 = (int)((x2 + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy2 = (int)((y2 + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					
					int dpenwidth = (int)(penWidth * scaleOffsetMetrics.zoom);
					int minX = Math.min(dx1, dx2);
					int maxX = Math.max(dx1, dx2);
					int minY = Math.min(dy1, dy2);
					int maxY = Math.max(dy1, dy2);
					
					
					if(intersectTester.intersects(minX, minY, maxX - minX, maxY - minY)) {
						gc.setLineWidth(dpenwidth);
						gc.drawLine(dx1, dy1, dx2, dy2);
					}
				}

				gc.setAlpha(255);
			}
		});
		
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, Color c, int penWidth) {
		drawLine(x1, y1, x2, y2, c, penWidth, false);
		
	}
	
	@Override
	public void drawLine(Point p1, Point p2, Color c, int penWidth) {
		drawLine(p1.x, p1.y, p2.x, p2.y, c, penWidth);
		
	}
	
	/**
	 * Resized images that must survive LRU eviction; the eviction listener skips them, and
	 * dispose() releases them.
	 */
	Dictionary<Image, Image> keepAliveMap = new Dictionary<>();
	/**
	 * Memo of image dimensions, so getImageData is not called for every draw.
	 */
	LRUDictionary<Image, Point> imageSizeMap = new LRUDictionary<>();
	/**
	 * Resized images keyed by source, target size and keepRatio; eviction disposes the evicted
	 * image unless it is kept alive.
	 */
	LRUDictionary<String, Image> resizedImageMap = new LRUDictionary<>();
	
	/**
	 * Returns without drawing for a null or disposed image or alpha 0. The image is drawn at its
	 * natural size when the requested size matches it or when both sides are non-positive, and
	 * otherwise the whole source is stretched into w by h. Example: a 100x50 image with w=h=-1 is
	 * drawn unscaled and culled as 100x50.
	 */
	private void gcDrawImage(GC gc, Image img, int x, int y, int w, int h, int alpha) {
		if(img ==null) {
			return;
		}
		if(img.isDisposed()) {
			
			return;
		}
		if(alpha == 0) {
			
			return;
		}
		
		Point imgData = getImageSize(img);
		
		
		if(alpha != 255) {
			gc.setAlpha(alpha);
			
		}
		if((w == imgData.x && h == imgData.y) || (w <= 0  && h <= 0)) {
				
			
			if(intersectTester.intersects(x, y, imgData.x, imgData.y)) {
				
				
				
				gc.drawImage(img, x, y);
				
			}			
		}else {
			
			if(intersectTester.intersects(x, y, w, h)) {
				gc.drawImage(img, 0, 0, imgData.x, imgData.y, x, y, w, h);
			}
		}
		
	
		
		if(alpha != 255) {
			gc.setAlpha(0xff);
			
		}

	}


	@Override
	public void drawImage(Image img) {
		drawImage(img, this.getClientArea());
		
	}
	


	@Override
	public void drawImage(Image img, int x, int y, int w, int h) {
		drawImage(img, x, y, w, h, 255);
		
	}
	
	@Override
	public void drawImage(Image img, int x, int y, int w, int h, int alpha) {
		int _imgw = w;
		int _imgh = h;
		// A negative width means the image's own size is used.
		if(w < 0) {
			Point data = getImageSize(img);
			_imgw = data.x;
			_imgh = data.y;
		}
		final int imgw = _imgw;
		final int imgh = _imgh;
		
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				if(doSkipOffset || scaleOffsetMetrics == null) {
					gcDrawImage(gc, img, x, y, w, h, alpha);
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					
					int dw = (int)((imgw) * scaleOffsetMetrics.zoom);
					int dh = (int)((imgh) * scaleOffsetMetrics.zoom);
					
					gcDrawImage(gc, img, dx, dy, dw, dh, alpha);
				}
			}
		});
	}

	

	@Override
	public void drawImage(Image img, Rectangle rect, int alpha) {
		drawImage(img, rect.x, rect.y, rect.width, rect.height, alpha);
		
	}
	
	@Override
	public void drawString(String txt, Point pt, Color c, Font font) {
		drawString(txt, pt.x, pt.y, c, font);
	}

	
	@Override
	public void drawString(String txt, Point pt, Color c) {
		drawString(txt, pt.x, pt.y, c);
		
	}

	@Override
	public Font getFont() {
		Font ret = super.getFont();
		if(FontProvider != null && FontProvider.get() != null) {
			ret = FontProvider.get().Invoke(getZoom());
		}
		if(ret == null) {
			ret = gcRefDisplay.getFont();
		}
		return ret;
	}

	@Override
	public void drawString(String txt, int x, int y, Color c) { 
		drawString(txt, x, y, c, getFont());
	}

	

	@Override
	public void drawString(String txt, int x, int y, Color c, Font font) {
		drawString(txt, x, y, c, font, false);
		
	}
	
	

	@Override
	public void fillRoundedRectangle(int x, int y, int w, int h, int arcWidth, int arcHeight, Color c) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				boolean needResetAlpha = false;
				if(c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				gc.setBackground(c);
				
				if(doSkipOffset || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(x, y, w, h)) {
						gc.fillRoundRectangle(x, y, w, h, arcWidth, arcHeight);
					}
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((w) * scaleOffsetMetrics.zoom);
					int dh = (int)((h) * scaleOffsetMetrics.zoom);
					
					int dArcW = (int)((arcWidth) * scaleOffsetMetrics.zoom);
					int dArcH = (int)((arcWidth) * scaleOffsetMetrics.zoom);
					
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.fillRoundRectangle(dx, dy, dw, dh, dArcW, dArcH);
					}
				}


				
				if(needResetAlpha) {
					gc.setAlpha(0xff);
				}
				
				
			}
		});
		
	}

	@Override
	public void drawRoundedRectangle(int x, int y, int w, int h, int arcWidth, int arcHeight, Color c, int penWidth) {
		drawRoundedRectangle(x, y, w, h, arcWidth, arcHeight, c, penWidth, false);
		
	}

	@Override
	public void drawRoundedRectangle(Rectangle r, int arcWidth, int arcHeight, Color c, int penWidth, boolean dashed) {
		drawRoundedRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight, c, penWidth, dashed);
	}
	
	/**
	 * With createIfInvalid, an existing TransformContainer is reused, otherwise a new one is made,
	 * and its Transform is created on the paint device at replay. Without it, an input that is not
	 * a container is returned as is and nothing is queued, and at replay the request does nothing
	 * if the transform is missing or disposed. The returned container is the handle for chained
	 * calls and for releaseTransform; its transform stays null until the first replay.
	 */
	private Object prepareTransformContainer(boolean createIfInvalid, Object inputHandler, Delegates.Action2<GC, TransformContainer> handler) {
		TransformContainer transformContainer = null;
		if(!createIfInvalid) {
			if(!(inputHandler instanceof TransformContainer)) {
				return inputHandler;
			}
			transformContainer = (TransformContainer)inputHandler;
		}else {
			if(inputHandler != null && inputHandler instanceof TransformContainer) {
				transformContainer = (TransformContainer)inputHandler;
			}else {
				transformContainer = new TransformContainer();
			}
		}
		
		final TransformContainer container = transformContainer;
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				if(createIfInvalid) {					
					if(container.tr == null || container.tr.isDisposed()) {
						container.tr = new Transform(gc.getDevice());
					}
				}else {
					if(container.tr == null || container.tr.isDisposed()) {
						return;
					}
				}
				
				handler.Invoke(gc, container);
			}
		});
		return transformContainer;
	}
	
	@Override
	public Object setTransformRotate(int angle) {		
		// The widget's handle field is passed as the input, so a new container is made unless that
		// value is a TransformContainer.
		return prepareTransformContainer(true, handle, (gc, container)->{
			
			container.tr.rotate(angle);
			gc.setTransform(container.tr);
		});
	}
	
	@Override
	public Object setTransformRotate(Object handle, int angle) {		
		// Applies the rotation to the given handle's transform, so rotations and translations on
		// one container compose in call order.
		return prepareTransformContainer(false, handle, (gc, container)->{
			
			container.tr.rotate(angle);
			gc.setTransform(container.tr);
		});
	}
	
	@Override
	public void releaseTransform(Object handle) {
		if(!(handle instanceof TransformContainer)) {
			return;
		}
		TransformContainer container = (TransformContainer)handle;
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				if(container.tr !=null && !container.tr.isDisposed()) {
					
					container.tr.dispose();
					container.tr = null;
				}
			
				gc.setTransform(null);

			}
		});		
	}

	@Override
	public Object setTransformTranslate(int x, int y) {
		// Starts a new container with a translation, as setTransformRotate does.
		return prepareTransformContainer(true, handle, (gc, container)->{
			
			container.tr.translate(x, y);
			gc.setTransform(container.tr);
		});
	}

	@Override
	public Object setTransformTranslate(Object handle, int x, int y) {
		return prepareTransformContainer(false, handle, (gc, container)->{
			
			container.tr.translate(x, y);
			gc.setTransform(container.tr);
		});
	}

	@Override
	public void drawRoundedRectangle(Rectangle r, int arcWidth, int arcHeight, Color c, int penWidth) {
		drawRoundedRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight, c, penWidth, false);
		
	}

	@Override
	public void fillRoundedRectangle(Rectangle r, int arcWidth, int arcHeight, Color c) {
		fillRoundedRectangle(r.x, r.y, r.width, r.height, arcWidth, arcHeight, c);
		
	}

	@Override
	public void drawRoundedRectangle(int x, int y, int w, int h, int arcWidth, int arcHeight, Color c, int penWidth, boolean dashed) {

		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				boolean needResetAlpha = false;
				if(c.getAlpha() != 255) {
					gc.setAlpha(c.getAlpha());
					needResetAlpha = true;
				}
				
				if(dashed) {
					gc.setLineStyle(SWT.LINE_CUSTOM);
					gc.setLineDash(new int[] {1, 3, 2, 6});
				}else {

					gc.setLineStyle(SWT.LINE_SOLID);
				}
				
				gc.setLineWidth(penWidth);
				gc.setForeground(c);
				if(doSkipOffset || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(x, y, w, h)) {
						gc.drawRoundRectangle(x, y, w, h, arcWidth, arcHeight);
					}					
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((w) * scaleOffsetMetrics.zoom);
					int dh = (int)((h) * scaleOffsetMetrics.zoom);
					int dArcW = (int)((arcWidth) * scaleOffsetMetrics.zoom);
					int dArcH = (int)((arcWidth) * scaleOffsetMetrics.zoom);
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.drawRoundRectangle(dx, dy, dw, dh, dArcW, dArcH);
					}					
				}
				



				if(needResetAlpha) {
					gc.setAlpha(0xff);
				}
				
			}
		});
		
	}

	
	/**
	 * Zoomed copies of base fonts: for each font, a map from zoom to the derived font.
	 */
	LRUDictionary<Font, LRUDictionary<Double, Font>> zoomedFontMap = new LRUDictionary<>(4);



	/**
	 * Null or empty text returns before anything is queued. The font is chosen at enqueue time and
	 * the position is mapped at replay, using the metrics current then. fixed=true keeps logical
	 * coordinates even while scaling is on, which suits overlays.
	 */
	public void drawString(String txt, int x, int y, Color c, Font font, boolean fixed) {

		Font selFont = font;
		boolean requireDispose = false; 
		if(Util.CString.IsNullOrEmpty(txt)) {
			
			return;
		}else {
			
		}
		int fontHeight = -1;
		
		if(FontProvider.get() == null) {
			// With no FontProvider and no scaling, or no font passed, the font is used as is.
			if(doSkipOffset || scaleOffsetMetrics == null || font == null) {
				
			}else {
				LRUDictionary<Double, Font> fontMap = null;
				selFont = null;
				if(zoomedFontMap.ContainsKey(font)) {
					fontMap = zoomedFontMap.get(font);
					if(fontMap != null) {
						if(fontMap.ContainsKey(scaleOffsetMetrics.zoom)) {

							selFont = fontMap.get(scaleOffsetMetrics.zoom);
						}	
					}
					
				}
						
				// A missing or disposed cached font is rebuilt by multiplying each FontData height
				// by zoom. Example: height 10 at zoom 1.5 becomes 15.
				if(selFont == null || selFont.isDisposed()) {
					FontData[] fontData = font.getFontData().clone();
					
					
					for(FontData f : fontData) {
						f.height *= scaleOffsetMetrics.zoom;
						fontHeight = Math.max(f.getHeight(), fontHeight);
							
					}
					Font newFont = new Font (font.getDevice(), fontData);
					selFont = newFont;
					if(fontMap == null) {
						fontMap = new LRUDictionary<>(5);
						zoomedFontMap.set(font, fontMap);
					}
					if(fontMap != null) {

						fontMap.set(scaleOffsetMetrics.zoom, selFont);
					}					
				}
				
				requireDispose = true;
			}
		}else {
			// With a provider, only a call with no font and a zoom other than 1 asks the provider;
			// otherwise the given font, possibly null, is kept.
			if(font == null && !doSkipOffset && scaleOffsetMetrics != null) {
				if(scaleOffsetMetrics.zoom != 1.0) {
					selFont = FontProvider.get().Invoke(scaleOffsetMetrics.zoom);
					fontHeight = selFont.getFontData()[0].getHeight();
				}
			}
		}
		
		if(fontHeight < 0) {
			
			
			
			
			// Height used only if no usable font exists at replay. Example: zoom 2 gives 24.
			fontHeight = (int)(getZoom()*12);
		}
		final int _fontHeight = fontHeight;
		
		final boolean closureRequireDispose = requireDispose;
		final Font closureFont = selFont;
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				Font fnt = null;
				if(closureFont != null && !closureFont.isDisposed()) {
					fnt = closureFont;
				}else {
					fnt = UtilSwt.getFont(_fontHeight, false, new Integer[] {SWT.NONE});
				}
				
				gc.setForeground(c);
				gc.setAlpha(c.getAlpha());
				// Text is measured with the chosen font to build the culling box; in the scaled
				// branch that box is scaled again by zoom.
				Point pt = measureText(txt, fnt);
				if(doSkipOffset || fixed || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(x, y, pt.x, pt.y)) {
						gc.setFont(fnt);
						gc.drawText(txt, x, y, true);
					}
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					int dw = (int)((pt.x) * scaleOffsetMetrics.zoom);
					int dh = (int)((pt.y) * scaleOffsetMetrics.zoom);
					
					if(intersectTester.intersects(dx, dy, dw, dh)) {
						gc.setFont(fnt);
						gc.drawText(txt, dx, dy, true);
					}					
				}
				
				// A font marked for disposal is released after drawing, and the disposed check
				// above then makes the next call at that zoom build a fresh one.
				if(closureRequireDispose) {
					if(closureFont != null && !closureFont.isDisposed()) {
						
						closureFont.dispose();
					}
				}

				gc.setAlpha(255);
				
			}
		});
		
		
	}

	/**
	 * Text extents keyed by text, font description and zoom, plus the box size for wrapped
	 * measurement.
	 */
	LRUDictionary<String, Point> textSizeCache = new LRUDictionary<>();
	
	/**
	 * The display GC font is swapped in only for the measurement and then restored, so other users
	 * of gcRefDisplay keep their font. A copy is returned so callers cannot change the cached
	 * Point.
	 */
	private Point lruMeasureText(String txt, Font currentFont) {
		
		String fontKey = "";
		if(currentFont != null) {
			fontKey = currentFont.toString();
		}
		String key = Util.CString.Join("#", txt, fontKey, Double.toString(getZoom()));
		
		Point ret = null; 
		if(textSizeCache.ContainsKey(key)) {
			ret = textSizeCache.get(key);
		}
		if(ret == null) {
			
			Font origFont = gcRefDisplay.getFont();
			if(origFont != currentFont) {
				
				gcRefDisplay.setFont(currentFont);
			}
			ret = gcRefDisplay.textExtent(txt);
			if(origFont != currentFont) {
				gcRefDisplay.setFont(origFont);
			}
			textSizeCache.set(key, ret); 
		}
		return new Point(ret.x, ret.y);
	}
	
	/**
	 * Lays the text out with TextLayout at |width|. The height comes from the bottom of the last
	 * line and the width from the widest line. Example: three 15px lines give 45, cut to 30 when
	 * height is 30. The layout is disposed before the result is cached.
	 */
	private Point lruMeasureText(String txt, int width, int height, Font currentFont) {
		
		
		
		String fontKey = "";
		if(currentFont != null) {
			fontKey = currentFont.toString();
		}
		String key = Util.CString.Join("#", txt, fontKey, Integer.toString(width), Integer.toString(height), Double.toString(getZoom()));
		
		Point ret = null; 
		if(textSizeCache.ContainsKey(key)) {
			ret = textSizeCache.get(key);
		}
		if(ret == null) {
			
			TextLayout layout = new TextLayout(gcRefDisplay.getDevice());
			layout.setText(txt);
			
			layout.setWidth(Math.abs(width));
			layout.setFont(currentFont);
			int counts = layout.getLineCount();
			int contentHeight = 0;
			int maxWidth = 0;
			
			for(int i = 0 ; i < counts ; i++) {
				Rectangle rect = layout.getLineBounds(i);
				contentHeight = rect.y + rect.height;
				if(rect.width > maxWidth) {
					maxWidth = rect.width;
				}
			}
			
			// A non-positive height leaves the content height unbounded.
			int retHeight = contentHeight;
			if(height > 0) {
				retHeight = Math.min(retHeight, height);
				
			}
			ret = new Point(maxWidth, retHeight); 
			layout.dispose();
			textSizeCache.set(key, ret); 
		}
		return new Point(ret.x, ret.y);
	}
	

	@Override
	public Point measureText(String txt) {
		// The font is read through UtilSys.uiSafeInvoke before measuring.
		Font currentFont = UtilSys.uiSafeInvoke(()->getFont());
		return lruMeasureText(txt, currentFont);
	}

	@Override
	public Point measureText(String txt, Font font) {
		Point ret = null;
		// Null text returns null rather than a zero size, so callers must check.
		if(txt != null) {
			ret = lruMeasureText(txt, font);
		}
		return ret;
	}

	@Override
	public Point measureText(String txt, int width, int height, Font font) {
		
		return lruMeasureText(txt, width, height, font);
	}

	@Override
	public Point measureText(String txt, int width, int height) {
		return measureText(txt, width, height, getFont());
	}

	
	@Override
	public void drawString(String txt, int x, int y, int w, int h, Color c, Font font) {
		drawString(txt, x, y, w, h, c, font, false);
	}
	

	/**
	 * Draws wrapped text inside a box, clipped to it. When scaling without a provider, a zoomed
	 * font is built for every call, with no cache, and disposed after drawing. After drawing,
	 * clipping is reset to the full client area, so a clip set earlier with setClip or setRectClip
	 * does not survive this request.
	 */
	public void drawString(String txt, int x, int y, int w, int h, Color c, Font font, boolean fixed) {
		Font selFont = font;
		boolean needDispose = false;


		
		if(FontProvider.get() == null) {
			if(doSkipOffset || scaleOffsetMetrics == null || font == null) {
				
			}else {
				
				FontData[] fontData = font.getFontData().clone();
				
				
				for(FontData f : fontData) {
					f.setHeight( (int)(f.height * scaleOffsetMetrics.zoom));
					
				}
				Font newFont = new Font (font.getDevice(), fontData);
				selFont = newFont;
				needDispose = true;
			}
		}else {
			if(font == null && !doSkipOffset && scaleOffsetMetrics != null) {
				if(scaleOffsetMetrics.zoom != 1.0) {
					selFont = FontProvider.get().Invoke(scaleOffsetMetrics.zoom);
				}
			}
		}
		
		final boolean closureNeedDispose = needDispose;
		final Font closureFont = selFont;

		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				TextLayout layout = new TextLayout(gc.getDevice());

				gc.setAlpha(c.getAlpha());
				gc.setForeground(c);
				
				if(doSkipOffset || fixed || scaleOffsetMetrics == null) {
					
					if(intersectTester.intersects(x, y, w, h)) {
						layout.setText(txt);
						if(!closureFont.isDisposed()) {
							gc.setFont(closureFont);
							layout.setFont(closureFont);
						}
						gc.setClipping(x, y, w, h);
						layout.setWidth(w);
						layout.draw(gc, x, y);
					}
				}else {
					int dx = (int)((x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
					int dy = (int)((y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
					// The clip width is rounded up so the last glyph column is not cut off by
					// truncation. Example: w=33 at zoom 1.5 gives 50 rather than 49.
					int clipDw = (int)Math.ceil(w * scaleOffsetMetrics.zoom);
					int dh = (int)((h) * scaleOffsetMetrics.zoom);
					if(intersectTester.intersects(dx, dy, clipDw, dh)) {
						layout.setText(txt);
						if(!closureFont.isDisposed()) {
							gc.setFont(closureFont);
							layout.setFont(closureFont);
						}
						gc.setClipping(dx, dy, clipDw, dh);
						layout.setWidth(clipDw);
						layout.draw(gc, dx, dy);

					}
				}

				layout.dispose();
				if(closureNeedDispose) {
					closureFont.dispose();
				}

			
				gc.setClipping(getClientArea());
				gc.setAlpha(255);
			}
		});
		
	}

	@Override
	public void drawString(String txt, int x, int y, int w, int h, Color c) {
		drawString(txt, x, y, w, h, c, getFont());
	}

	@Override
	public void drawString(String txt, Rectangle rect, Color c) {
		drawString(txt, rect.x, rect.y, rect.width, rect.height, c, getFont());
		
	}
	
	@Override
	public void drawString(String txt, Rectangle rect, Color c, Font font) {
		drawString(txt, rect, c, font, false);
	}
	

	public void drawString(String txt, Rectangle rect, Color c, Font font, boolean fixed) {
		drawString(txt, rect.x, rect.y, rect.width, rect.height, c, font, fixed);

		
	}



	boolean clearEmitted = false;
	
	Color clearColor = null;
	@Override
	public void clear(Color c) {
		clearEmitted = true;
		clearDrawRequest();
		this.clearColor = c;
		
		skipScaleMetrics(true);
		fillRectangle(getClientArea(), c);
		
		skipScaleMetrics(false);
	}
	

	@Override
	public void flush() {
		flushedDrawRequests = drawRequests;
		
		drawRequests = new BaseLinkedList<IGraphicsDrawRequest>();
		
		if(this.isDisposed()) {
			
			return;   
		}
		redraw();
	}
	
	@Override
	public Image flushToImage() {
		Point size = getSize(true);
		Image img = new Image(getDisplay(), size.x, size.y);
		GC gc = new GC(img);
		paintGC(gc);
		gc.dispose();
		return img;
		
	}

	/**
	 * Colors keyed by packed ARGB, so equal component values return the same Color instance. All
	 * of them are disposed with the canvas.
	 */
	Dictionary<Integer, Color> colorMap = new Dictionary<>();
	@Override
	public Color COLOR(RGB rgb) {
		return COLOR(0xff, rgb.red, rgb.green, rgb.blue);
	}

	@Override
	public Color COLOR(RGBA rgba) {
		return COLOR(rgba.alpha, rgba.rgb.red, rgba.rgb.green, rgba.rgb.blue);
	}

	@Override
	public Color COLOR(int argb) {
		int b  = (argb       ) & 0xff;
		int g  = (argb >>>  8) & 0xff;
		int r  = (argb >>> 16) & 0xff;
		int a  = (argb >>> 24) & 0xff;
		return COLOR(a, r, g, b);
	}

	@Override
	public Color COLOR(int alpha, int rgb) {
		int b  = (rgb       ) & 0xff;
		int g  = (rgb >>>  8) & 0xff;
		int r  = (rgb >>> 16) & 0xff;
		int a  = alpha;
		return COLOR(a, r, g, b);
	}

	@Override
	public Color COLOR(int alpha, Color c) {

		int b  = c.getBlue();
		int g  = c.getGreen();
		int r  = c.getRed();
		int a  = alpha;
		return COLOR(a, r, g, b);
	}
	@Override
	public Color COLOR(int a, int r, int g, int b) {
		int argb = ARGB(a, r, g, b);
		if(colorMap.ContainsKey(argb)) {
			return colorMap.get(argb);
		}
		Color ret = new Color(this.getDisplay(), r, g, b, a);
		colorMap.set(argb, ret);
		return ret;
	}


	/**
	 * Packs the components into one int. They are expected in 0..255, since a larger value would
	 * overlap the next byte. An alpha of 255 sets the sign bit, which is harmless for a key.
	 */
	public int ARGB(int a, int r, int g, int b) {
		int ret  = 0;
		ret |= a << 24;
		ret |= r << 16;
		ret |= g << 8;
		ret |= b;
		
		return ret;
	}
	
	public int ARGB(Color c) {
		return ARGB(c.getAlpha(), c.getRed(), c.getGreen(), c.getBlue());
	}

	private void disposeColorMap() {
		// The map is swapped before disposing, so a COLOR call during the loop would build into
		// the new map rather than into the one being cleared.
		Dictionary<Integer, Color> clrMap = colorMap;
		colorMap = new Dictionary<>();
		for(Color c : clrMap.Values()) {
			if(!c.isDisposed()) {												
				c.dispose();
			}
		}
		clrMap.Clear();		
	}
	
	@Override
	public void dispose() {
		
		if(gcRefDisplay != null) {
			gcRefDisplay.dispose();
			gcRefDisplay = null;
		}
		
		if(BackgroundImage.get() != null && !Resource.isInternalImage(BackgroundImage.get())) {
				
			BackgroundImage.get().dispose();
			BackgroundImage.set(null);
		}
		
		if(resizedImageMap != null) {
			for(Image img : resizedImageMap.Values()) {
				if(!Resource.isInternalImage(img)) {
					img.dispose();
				}
			}
			resizedImageMap.dispose();
			resizedImageMap = null;	
		}
		
		if(imageSizeMap != null) {
			imageSizeMap.dispose();
			imageSizeMap = null;
		}
		
		if(keepAliveMap != null) {
			for(Image img : keepAliveMap.Values()) {
				if(!Resource.isInternalImage(img)) {

					img.dispose();
				}
			}
			keepAliveMap.dispose();
			keepAliveMap = null; 
		}
		
		MouseClicked.clear();
		MouseDoubleClicked.clear();
		MouseDown.clear();
		MouseMoved.clear();
		MouseUp.clear();
		
		ZoomValueChanged.clear();
		OffsetChanged.clear();
		Invalidated.clear();
		if(imageGC != null && !imageGC.isDisposed()) {
			imageGC.dispose();
			imageGC = null;
		}
		if(canvasImage != null && !canvasImage.isDisposed()) {
			canvasImage.dispose();
		}
		disposeColorMap();

		
		if(imagePool != null) {
			for(Image img: imagePool.Values()) {
				if(!img.isDisposed() && !Resource.isInternalImage(img)) {
					img.dispose();
				}
			}		
			
			imagePool.dispose();
		}
		imagePool = null;
		
		if(colorMap != null) colorMap.dispose();
		colorMap = null;
		

		if(Controls != null) {
			for(BaseCanvasWidget widget: Controls) {
				widget.dispose();
			}
			Controls.clear();
		}

		super.dispose();
	}

	@Override
	public void drawImage(Image img, Rectangle rect) {
		drawImage(img, rect, 255);
		
	}

	/**
	 * Replay-time flag written only by the requests skipScaleMetrics queues, so it follows queue
	 * order, not call order.
	 */
	boolean doSkipOffset = false;

	@Override
	public void skipScaleMetrics(boolean skip) {
		
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				doSkipOffset = skip;
				
				
			}
		});
		
	}

	@Override
	public Rectangle toScaledOffsetRectangle(Rectangle rect) {
		
		if(scaleOffsetMetrics == null) {
			
			return rect;
		}
		double zoom = scaleOffsetMetrics.zoom;
		
		int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * zoom);
		int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * zoom);
		int dw = (int)((rect.width) * zoom);
		int dh = (int)((rect.height) * zoom);
	
		return new Rectangle(dx, dy, dw, dh);
	}

	@Override
	public void setAntialias(boolean bEnable) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {
				
				gc.setAntialias(bEnable ? SWT.ON : SWT.OFF);;
				
			}
		});
		
	}

	@Override
	public Path getClipPath() {
		return new Path(gcRefDisplay.getDevice());
	}
	
	@Override
	public Var<IClip> getCurrentClip() {
		Var<IClip> ret = new Var<>();
		enqueue(gc->{
		
			ret.set(currentClip);
			
		});
		return ret;
	}

	/**
	 * Path installed by the last setClipGC; it is disposed at the end of each paintGC and by
	 * unsetClip, so the canvas takes ownership of paths that IClip hands back.
	 */
	volatile Path currentClipPath = null;
	volatile IClip currentClip = null;
	
	private synchronized void disposeClipPath() {
		if(currentClipPath != null) {
			currentClipPath.dispose();
			currentClipPath = null;
			
		}
		
		
	}

	private void unsetClipGC(GC gc) {
		
		disposeClipPath();
		// Resets clipping to the whole client area. skip1x1 is false, so a small cached area is
		// used as it is.
		gc.setClipping(getClientArea(false));
		
		
	}

	/**
	 * Queued so earlier requests keep their clip and later ones draw unclipped.
	 */
	public void unsetClip() {
		drawRequests.add(new IGraphicsDrawRequest(){

			@Override
			public void draw(GC gc) {

				unsetClipGC(gc);
			}
			
		});
		
	}


	/**
	 * Maps the rectangle like a fill, rounding the width up as wrapped text does. If the box
	 * misses the visible area, no clipping call is made and the previous clip stays in force.
	 */
	private void setRectClipGC(GC gc, Rectangle rect) {
		
		if(doSkipOffset || scaleOffsetMetrics == null ) {
			
			if(this.intersectTester.intersects(rect.x, rect.y, rect.width, rect.height)) { 
				gc.setClipping(rect.x, rect.y, rect.width, rect.height);
			}
		}else {
			int dx = (int)((rect.x + scaleOffsetMetrics.offsetX) * scaleOffsetMetrics.zoom);
			int dy = (int)((rect.y + scaleOffsetMetrics.offsetY) * scaleOffsetMetrics.zoom);
			int clipDw = (int)Math.ceil(rect.width * scaleOffsetMetrics.zoom);
			int dh = (int)((rect.height) * scaleOffsetMetrics.zoom);
			if(intersectTester.intersects(dx, dy, clipDw, dh)) {
				gc.setClipping(dx, dy, clipDw, dh);
			}
		}
	}

	@Override
	public void setRectClip(Rectangle rect) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {

				CanvasComposite.this.setRectClipGC(gc, rect);
				
			}
		});
		
		
	}
	
	
	
	Dictionary<Path, Path> clips = new Dictionary<>();

	@Override
	public void setClip(Var<IClip> clip) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {

				setClipGC(gc, clip.get());
			}
		});
		
	}

	/**
	 * Records the clip for getCurrentClip, and null removes clipping. Only the exact
	 * RectangleShape class takes the scaled rectangle path; other shapes supply a Path that is
	 * applied without offset or zoom. A disposed path is ignored and the previous clip remains.
	 */
	private void setClipGC(GC gc, IClip clip) {
		currentClip = clip;
		if(clip == null) {
			
			unsetClipGC(gc);
		}else {
			if(clip.getClass() == RectangleShape.class) {
				RectangleShape shape = (RectangleShape)clip;
				setRectClipGC(gc, shape.rect.get());
				return;
			}
			Path clipPath = clip.getClip(this);
			if(clipPath.isDisposed()) {
				return;
			}
			gc.setClipping(clipPath);
			currentClipPath = clipPath;
		}
	}
	
	@Override
	public void setClip(IClip clip) {
		drawRequests.add(new IGraphicsDrawRequest() {
			
			@Override
			public void draw(GC gc) {

				setClipGC(gc, clip);
			}
		});	
	}

	@Override
	public void mouseMove(MouseEvent e) {
		mouseHandler.mouseMove(e);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		mouseHandler.mouseDoubleClick(e);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		mouseHandler.mouseDown(e);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		mouseHandler.mouseUp(e);
	}

	@Override
	public void disposeImage(Image	img) {
		drawRequests.add(new IGraphicsDrawRequest() {
			@Override
			public void draw(GC gc) {

				try {

					if(img != null && !img.isDisposed()) {
						img.dispose();
						GlobalEvents.ImageEvents.NotifyImageDisposed(img);
					}
				}catch(Exception ee) {
					Tracer.D(ee);
				}
				
			}
		});
	}

	@Override
	public Composite getComposite() {

		return this;
	}

	@Override
	public Image newImage(ImageData data) {
		
		Image res = new Image(gcRefDisplay.getDevice(), data);
		
		return res;
	}
	
	@Override
	public Image newImage(int w, int h) {
		
		Image res = new Image(gcRefDisplay.getDevice(), w, h);
		
		return res;
	}
	
	

	Dictionary<Image, Image> imagePool = new Dictionary<>();

	@Override
	public Widget asWidget() {
		return this;
	}
	

	/**
	 * Widgets drawn by invalidate, resized when the size changes, and disposed with the canvas.
	 */
	public Vector<BaseCanvasWidget> Controls = new Vector<BaseCanvasWidget>();

	@Override
	public Vector<BaseCanvasWidget> getControls() {
		return Controls;
	}
	
	/**
	 * Drawn stretched to the widget size at the start of every invalidate, and disposed with the
	 * canvas unless it is an internal resource.
	 */
	public Property<Image> BackgroundImage = new Property<Image>();
	
	/**
	 * Maps a zoom to a font; when set, it overrides the widget font and the zoomed-font scaling in
	 * drawString.
	 */
	public Property<Delegates.Func1<Double, Font>> FontProvider = new Property<>();


	@Override
	public Point getImageSize(Image img) {
		Point sz = imageSizeMap.get(img);
		if(sz == null) {
			 
			ImageData imgData = img.getImageData();
			sz = new Point(imgData.width, imgData.height);
			imageSizeMap.set(img, sz);
		}
		
		return sz;
	}
	
	@Override
	public Image getResizedImage(Image img, int width, int height, boolean keepRatio) {
		return getResizedImage(img, width, height, keepRatio, false);
	}
	
	
	@Override
	public Image getResizedImage(Image img, int width, int height, boolean keepRatio, boolean keepAlive) {
		
		String key = Util.CString.Join("#", img.toString(), Integer.toString(width), Integer.toString(height), Boolean.toString(keepRatio));
		Image ret = resizedImageMap.get(key);
		ImageData data = null;
		if(ret == null || ret.isDisposed()) {
			if(keepRatio) {
				data = UtilSwt.scaleImageKeepRatio(img.getImageData(), width, height);
				ret = newImage(data);
				
				// The actual size is recorded because scaling that keeps the ratio can come out
				// smaller than requested on one side.
				imageSizeMap.set(ret, new Point(data.width, data.height));
			}else {
				int newWidth = width;
				int newHeight = height;
				
				
				if(newWidth < 0) newWidth = -newWidth;  
				if(newHeight < 0) newHeight = -newHeight;
				
				try {
					if(!img.isDisposed()) {
						
						ret = UtilSwt.scaleImage(img, newWidth, newHeight);
						
						imageSizeMap.set(ret, new Point(newWidth, newHeight));
					}
				}catch(Exception ee) {
					Debug.showDebugInfo(String.format("width=%d,height=%d", newWidth, newHeight), true);
					ee.printStackTrace();
				}
			}
			resizedImageMap.set(key, ret);
			if(keepAlive) {
				
				
				keepAliveMap.set(ret, ret);
			}

		}
		
		return ret;
	}

	@Override
	public void drawRectangle(Rectangle rect, Color c, int penWidth, boolean dashed, int[] dashPattern) {
		drawRectangle(rect.x, rect.y, rect.width, rect.height, c, penWidth, dashed, dashPattern);
		
	}

	
}
