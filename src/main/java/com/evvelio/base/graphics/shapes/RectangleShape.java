/*
 * Keeps an SWT rectangle in an observable Var and draws it through IGraphics in a fixed order: a
 * BackColor fill, then an optional background image, then a border, then an overlay shape. The
 * derived getters (position, size, left, top, right, bottom, center) read the current rect on
 * every call and store nothing. The constructor registers a change listener that compares each new
 * rectangle with the last one seen. When the size differs, it fires SizeChanged with the old size
 * and drops the cached resized image. dispose releases resources once, and draw and toString check
 * its flag.
 */
package com.evvelio.base.graphics.shapes;

import com.evvelio.base.Debug;
import com.evvelio.base.Resource;
import com.evvelio.base.SsNode;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.GlobalEvents;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.ValueChangedEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.IGetter;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * <p>Implement a shape of rectangle rendering.</p>
 *
 */
public class RectangleShape implements IShape, IClip {
	public static final boolean EnableCache = false; 
    /**
     * Builds a DEFAULTS-sized rectangle (100 by 70) at the origin.
     */
    public RectangleShape() {
		this(new Rectangle(
				0,
				0,
				DEFAULTS.WIDTH,
				DEFAULTS.HEIGHT
				));
	}
    public static class DEFAULTS{
    	public static final int WIDTH = 100;
    	public static final int HEIGHT = 70;
    }
    //
    // 比較器を提供します。
    //
    public static final Delegates.Func2<RectangleShape, RectangleShape, Integer> TopComparer = (a, b) -> Integer.compare(a.top.get(), b.top.get());
    /**
     * Returns whichever shape has the smaller top; on a tie the compare gives 0, so b is returned.
     */
    public static final Delegates.Func2<RectangleShape, RectangleShape, RectangleShape> TopSelector = (a, b) -> TopComparer.Invoke(a, b) < 0 ? a : b;
    public static final Delegates.Func2<RectangleShape, RectangleShape, Integer> BottomComparer = (a, b) -> Integer.compare(a.bottom.get(), b.bottom.get());
    /**
     * Returns whichever shape has the larger bottom; ties also return b.
     */
    public static final Delegates.Func2<RectangleShape, RectangleShape, RectangleShape> BottomSelector = (a, b) -> BottomComparer.Invoke(a, b) > 0 ? a : b;
	/**
	 * No value at first, so draw adds no border until a width greater than 0 is set.
	 */
	public Var<Integer> StrokeWidth = new Var<Integer>();
	/**
	 * The top byte is treated as alpha by the static drawRectangle, so this default is fully
	 * opaque.
	 */
	public Var<Integer> ForeColor = new Var<Integer>(0xff000000);
	/**
	 * No value at first, so draw skips the fill.
	 */
	public Var<Integer> BackColor = new Var<Integer>();
	/**
	 *	描画位置座標を参照します。
	 *	X, Y = rective の left, top に合致します。
	 */
	public IGetter<Point> position = new IGetter<Point>() { public Point get() {
		// Returns a new Point on each call, so changing the result does not move the shape.
		Rectangle r = rect.get();
		return new Point(r.x, r.y);
	}};
	/**
	 *	描画サイズを参照します。
	 *	X, Y = rective の width, height に合致します。
	 */
	public IGetter<Point> size = new IGetter<Point>() {
		public Point get() {
			Rectangle r = rect.get();
			return new Point(r.width, r.height);
		}
};
	/**
	 *	矩形の右位置を参照します。　Rectangle の right と合致します。
	 */
	public IGetter<Integer> right = new IGetter<Integer>() {
		public Integer get() {
			Rectangle r = rect.get();
			// This is x + width, one past the last column that Rectangle.contains accepts; for
			// x=10 and width=100 it gives 110.
			return r.x + r.width;
		}
	};
	/**
	 *	矩形の下位置を参照します。　Rectangle の bottom と合致します。
	 */
	public IGetter<Integer> bottom = new IGetter<Integer>() {
		public Integer get() {
			Rectangle r = rect.get();
			// This is y + height, exclusive in the same way as right.
			return r.y + r.height;
		}
	};
	/**
	 *	矩形の左位置を参照します。　Rectangle の left と合致します。
	 */
	public IGetter<Integer> left = new IGetter<Integer>() { 
		public Integer get() {
			Rectangle r = rect.get();
			return r.x;
		}
	};
	/**
	 *	矩形の上位置を参照します。　Rectangle の top と合致します。
	 */
	public IGetter<Integer> top = new IGetter<Integer>() {
		public Integer get() {
			Rectangle r = rect.get();
			return r.y;
		}
	};
	/**
	 *	矩形領域の中心位置座標を取得します。
	 */
	public Property<Point> center = new Property<Point>() { 
		public Point get() {
			Rectangle rectangle = rect.get();
			// Integer division rounds down; for x=0 and width=101 the centre x is 50.
			return new Point(
					rectangle.x + (rectangle.width / 2),
					rectangle.y + (rectangle.height / 2));
		}
	};
	public boolean Dashed = false;
	/**
	 * When true, draw skips the fill and the image, but it still draws the border and the overlay.
	 */
	public boolean Transparent = false;
	/**
	 *	このプロパティがtrueの場合は、BackgroundImage を矩形に合わせて伸縮して表示します。
	 */
	public boolean imageStretch = true;
	/**
	 *	BackgroundImage を描画する際のアルファ値です。
	 */
	public int imageAlpha = 0xff;
	/**
	 *	このプロパティがtrueの場合は、imageStretch が false のとき
	 *	BackgroundImage を垂直方向の中央に配置して表示します。
	 */
	public boolean vCenter;
	/**
	 * draw reads this only when imageStretch is false, and only compares it with the centring
	 * value.
	 */
	public int hAlign;
	/**
	 * dispose disposes this image unless Resource reports it as internal.
	 */
	public Image BackgroundImage;
	/**
	 * The event argument carries the size before the change, not the new size.
	 */
	public EventDelegate<INotification<ValueChangedEventArgs<Point>>> SizeChanged = new EventDelegate<INotification<ValueChangedEventArgs<Point>>>();
	public void addRectangleChangedHandler(INotification<ValueChangedEventArgs<Rectangle>> handler) { rect.onValueChanged.addDelegateOnce(handler);  }
	public void removeRectangleChange(INotification<ValueChangedEventArgs<Rectangle>> handler) { rect.onValueChanged.removeDelegate(handler);  }
	public EventDelegate Disposed = new EventDelegate();
	public Property<IShape> overlay = new Property<IShape>();
    /**
     * invalidateBackgroundImage sets this; the next draw that has a BackgroundImage clears it and
     * drops resizedCache.
     */
    volatile boolean disposeResizeCache = false;
	/**
	 * <p>tag を設定します。</p>
	 */
	public <T> void setTag(T tag) { this.tag = tag; }
	/**
	 * <p>tag を取得します。</p>
	 */
	@SuppressWarnings("unchecked")
	public <T> T getTag() { 
		// Because T is erased, this cast is not checked here; a wrong type shows up as a
		// ClassCastException at the caller's assignment.
		try { return (T)tag; }
		catch(Exception ee) { return null; }
	}
	Object tag;
    public void invalidateBackgroundImage() { disposeResizeCache = true; }

	/**
	 * Field initializers run before this body, so rectangleChangedEventArgs already exists here.
	 * It is added only after the first set, so the initial rectangle does not fire SizeChanged.
	 * origRect is a separate copy for later comparisons.
	 */
	public RectangleShape(Rectangle rect) {
		this.rect = new Var<Rectangle>();
		this.rect.set(rect);
		origRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		this.rect.onValueChanged.addDelegate(rectangleChangedEventArgs);
	}
	public void offset(int x, int y) { Rectangle rect = this.rect.get(); setPosition(rect.x + x,  rect.y + y);  }
	public void offset(Point offset) { offset(offset.x, offset.y); }
	public void setPosition(Point pt) { setPosition(pt.x, pt.y);  }
	/**
	 * A new Rectangle goes into the Var on every call, which makes the change listener run; a move
	 * alone keeps the size, so SizeChanged does not fire.
	 */
	public void setPosition(int x, int y) { if (rect != null) { Rectangle thisRect = rect.get(); rect.set(new Rectangle(x, y, thisRect.width, thisRect.height)); } }
	public void setSize(int width, int height) { if (rect != null) { Rectangle thisRect = rect.get(); rect.set(new Rectangle(thisRect.x, thisRect.y, width, height)); } }
	public void setSize(Point size) { setSize(size.x, size.y); }
	public void setWidth(int width) { if (rect != null) { setSize(width, rect.get().height); } }
	/**
	 * Returns early when the height is unchanged, whereas setWidth always calls setSize.
	 */
	public void setHeight(int height) { if (rect != null) { if (height == rect.get().height) return;  setSize(rect.get().width, height); } }
    public Var<Rectangle> rect;
    RectangleShape me;
    Rectangle origRect; 
    { me = this;  }
    /**
     * Example: origRect is 100x70 and the new rect is 100x80, so SizeChanged receives (100,70) and
     * resizedCache is cleared.
     */
    INotification<ValueChangedEventArgs<Rectangle>> rectangleChangedEventArgs = (sender, e) -> {
        Rectangle r = e.getValue();
        if (r == null) return;
        if (origRect.width != r.width || origRect.height != r.height) {
            SizeChanged.invoke(this, new ValueChangedEventArgs<Point>(new Point(origRect.width, origRect.height)));
            if (me != null) { me.resizedCache = null; }
        }
        // origRect is refreshed on every change, including moves, so the next comparison is always
        // against the latest rectangle.
        origRect = new Rectangle(r.x, r.y, r.width, r.height);
    };
    Image resizedCache = null;
    /**
     * When true and imageStretch is false, the image is not resized and drawWidth and drawHeight
     * stay -1.
     */
    public boolean useOriginalImageSize = false; 
	@Override
	public void draw(IGraphics gc) {
        // A shape that is disposed, or a disposed graphics context, draws nothing.
        if (this.disposed || gc.isDisposed()) return;
        if (this.rect == null || this.rect.hasValue == false || this.rect.get() == null)
            return;
		if (Transparent == false) {
			if (BackColor.hasValue && BackColor.get() != null) {
				gc.fillRectangle(rect.get(), gc.COLOR(BackColor.get()));
			}
			//
			// invalidateBackgroundImage() が呼ばれていたら、一度リセットします。
			//
            if (BackgroundImage != null) {
				// これにより、Rectangle によってイメージのサイズが変更されます。
				Image image = this.BackgroundImage;
				try {
					if (this.disposeResizeCache) {
						this.disposeResizeCache = false;
						this.resizedCache = null;
					}
                }
                catch (Exception ee) { this.resizedCache = null; }
                // -1 marks a size that has not been worked out; it is overwritten by the cache
                // size or the resize path.
                int drawWidth = -1;
                int drawHeight = -1;
				int x = rect.get().x;
				int y = rect.get().y;
				//
				// rect にあわせて resizedに書き込まれたイメージがある場合はこれを使います。
				//
				if (this.resizedCache != null && !this.resizedCache.isDisposed()) {
				    Point size = gc.getImageSize(this.resizedCache); 
				    drawWidth = size.x;
				    drawHeight = size.y;
				}
				else {
					if (!imageStretch) {
						if (!useOriginalImageSize) {
							// The non-stretch path asks gc for a resized copy with the flag true,
							// while the stretch path passes false.
							image = gc.getResizedImage(image, rect.get().width, rect.get().height, true);
							Point size = gc.getImageSize(image);
							drawWidth = size.x;
                            drawHeight = size.y;
						}
					} else {
						int newWidth = rect.get().width;
						int newHeight = rect.get().height;
						// Negative dimensions are flipped before resizing; a width of -50 becomes
						// 50.
						if (newWidth < 0) newWidth = -newWidth;
						if (newHeight < 0) newHeight = -newHeight;
						drawWidth = newWidth;
						drawHeight = newHeight;
						try {
						    image = gc.getResizedImage(image, drawWidth, drawHeight, false);
						} catch(Exception ee) {
						    Debug.showDebugInfo(String.format("width=%d,height=%d", newWidth, newHeight), true);
						    ee.printStackTrace();
						}
					}
                    // Whatever image was chosen is cached, even the unresized BackgroundImage.
                    this.resizedCache = image;
				}
                if (this.imageStretch) {
					gc.drawImage(
							this.resizedCache,
							rect.get(),
							imageAlpha);
				}
				else {
					// 16777216: 水平方向の中央寄せ
					if (hAlign == 16777216) {
						// Example: rect x=10, width=100 and drawWidth=40 give 10+50-20 = 40.
						x = rect.get().x + (rect.get().width / 2) - (drawWidth /2);
					}
					if (vCenter) {
						y = rect.get().y + (rect.get().height / 2) - (drawHeight /2);
					}
					gc.drawImage(
							this.resizedCache,
							x, y,
							drawWidth, drawHeight,
							imageAlpha);
				}
			}
		}
		// The border is drawn even when Transparent is true.
		if (StrokeWidth.hasValue && StrokeWidth.get() > 0) {
			gc.drawRectangle(
					rect.get(),
					gc.COLOR(ForeColor.get()),
					StrokeWidth.get(),
					Dashed);
		}
		//
		// If overlay value has a value, draw it with same clipping.
		//
		IShape overlay = this.overlay.get();
		// The overlay is drawn last, on top of the fill, the image and the border.
		if (overlay != null) {
			overlay.draw(gc);
		}
	}
    /**
     * @param gc
     * @param x - x position in draw coordination
     * @param y - y position in draw coordination
     * @param w - width
     * @param h - height
     * @param borderwidth - a 1 pixel border is drawn when positive
     * @param bordercolor - border color with alpha
     * @param backcolor - back color with alpha
     */
	static public void drawRectangle(IGraphics gc,
			int x, int y, int w, int h,
			int borderwidth,
			int bordercolor,
			int backcolor) {
        // The mask and the final & 0xff remove sign extension from the shift; 0x80ff0000 gives
        // 128, and a top byte of 0 gives 0, which skips the fill.
        int alphaback = (backcolor & 0xff000000) >> 24 & 0xff;
        if (alphaback > 0)
			gc.fillRectangle(x, y, w, h, gc.COLOR(backcolor));
		// The border is always 1 pixel wide; borderwidth only turns it on or off.
		if (borderwidth > 0)
			gc.drawRectangle(x, y, w, h, gc.COLOR(bordercolor), 1);
	}
    /**
     * Writes the same node layout as outputShapeJsonSsNode, but from the arguments, and it always
     * includes BackgroundColor.
     */
    static public void drawRectangleJson(
            IGraphics gc, 
            int x, int y, int w, int h,
            int borderwidth,
            int bordercolor,
            int backcolor,
            SsNode node) {
        SsNode newNode = new SsNode(node, null);
        newNode.setData("Type", "RectangleShape");
        SsNode shapeNode = new SsNode(null, "");
        SsNode rectangleAttribute = new SsNode(null, "");
        rectangleAttribute.setData("X", x);
        rectangleAttribute.setData("Y", y);
        rectangleAttribute.setData("Width", w);
        rectangleAttribute.setData("Height", h);
        shapeNode.setData("Rectangle", rectangleAttribute);
        shapeNode.setData("StrokeWidth", borderwidth);
        shapeNode.setData("ForegroundColor", IShape.getShapeJsonColor(bordercolor));
        shapeNode.setData("BackgroundColor", IShape.getShapeJsonColor(backcolor));
        newNode.setData("Shape", shapeNode);
    }
	@Override
	public boolean isHit(int x, int y) {
		// contains excludes the right and bottom edges, so a point at x + width misses.
		return rect.get().contains(x, y);
	}
	@Override
	public Path getClip(IGraphics gc) {
		// Adds this rect, converted by gc with its scale and offset, to the clip path that gc
		// supplies.
		Path path = gc.getClipPath();
		Rectangle rect = gc.toScaledOffsetRectangle(this.rect.get());
		path.addRectangle(
				rect.x, rect.y,
				rect.width, rect.height);
		return path;
	}
    public boolean disposed = false;
    @Override
    public void dispose() {
        // The disposed flag makes repeat calls, including the one from finalize, do nothing.
        if (disposed) return;
        try {
            // Listeners are told the image was disposed, and the field is then cleared so it
            // cannot be disposed twice.
            if (BackgroundImage != null && !Resource.isInternalImage(BackgroundImage)) { BackgroundImage.dispose();  GlobalEvents.ImageEvents.NotifyImageDisposed(BackgroundImage); BackgroundImage = null; }
            this.overlay = null;
            this.ForeColor = null;
            this.BackColor = null;
            this.bottom = null;
            this.top = null;
            this.left = null;
            this.right = null;
            this.center = null;
            this.size = null;
            this.position = null;
            this.rectangleChangedEventArgs = null;
            this.SizeChanged.dispose();
        } catch (Exception ee) { ee.printStackTrace(); }
        try {
            // Disposed handlers run after the resources are released, and are then cleared so the
            // event fires only once.
            if (this.Disposed != null) this.Disposed.invoke(this);
            if (this.Disposed != null) this.Disposed.clear();
        }
        catch (Exception ee) { ee.printStackTrace(); }
        this.Disposed = null;
        this.disposed = true;
    }
	//
	// オーバーライド メソッド。
    @Override
    public String toString() {
        if (this.disposed) return "RectangleShape(*DISPOSED*)";
        return new StringBuilder("RectangleShape")
		        .append(String.format("(rect=%1$s)", rect.get()))
		        .toString();
    }
    @Override
    protected void finalize() throws Throwable { dispose(); super.finalize(); }
    @Override
    public void outputShapeJsonSsNode(IGraphics gc, SsNode node) {
        // {Type: "RectangleShape", Shape: {Rectangle: {X, Y, Width, Height}, StrokeWidth, ForegroundColor, BackgroundColor}}
        SsNode newNode = new SsNode(node, null);
        newNode.setData("Type", "RectangleShape");
        SsNode shapeNode = new SsNode(null, "");
        SsNode rectangleAttribute = new SsNode(null, "");
        Rectangle rect = this.rect.get();
        rectangleAttribute.setData("X", rect.x);
        rectangleAttribute.setData("Y", rect.y);
        rectangleAttribute.setData("Width", rect.width);
        rectangleAttribute.setData("Height", rect.height);
        shapeNode.setData("Rectangle", rectangleAttribute);
        shapeNode.setData("StrokeWidth", this.StrokeWidth.get());
        shapeNode.setData("ForegroundColor", IShape.getShapeJsonColor(this.ForeColor.get()));
        // BackgroundColor is left out when BackColor has no value.
        if (this.BackColor.get() != null)
            shapeNode.setData("BackgroundColor", IShape.getShapeJsonColor(this.BackColor.get()));
        newNode.setData("Shape", shapeNode);
    }
}
