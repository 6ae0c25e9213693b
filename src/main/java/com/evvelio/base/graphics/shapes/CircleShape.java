/*
 * CircleShape treats the bounding rectangle inherited from RectangleShape as the circle's box. The
 * center is the rectangle's midpoint and the radius is half its width. The radius setters resize
 * the box and then re-center it, so the center stays put. Drawing fills the ellipse or clips an
 * image to it, then strokes the outline, then draws any overlay.
 */
package com.evvelio.base.graphics.shapes;

import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.IGraphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class CircleShape extends RectangleShape{

	public Point getCircleCenter()
	{
		Rectangle rect=this.rect.get();
		// Integer division rounds down, so a 5x5 box at (10,10) has center (12,12).
		return new Point(rect.x+rect.width/2, rect.y+rect.height/2);
	}
	
	public void setCircleCenter(Point pt)
	{
		setCircleCenter(pt.x, pt.y);
	}

	
	public void setCircleCenter(int x, int y)
	{
		setPosition(x-rect.get().width/2, y-rect.get().height/2);
	}

	public int getRadius()
	{
		int width=rect.get().width;
		// For example, a width of 1 gives 0 here, which is then raised to 1.
		int r=width/2;
		//注意：因为width/2可能变成0，所以需要处理这种情况
		if(r==0 && width>0)
			r=1;
		return r;
	}
	
	public void setRadius(int r){
		// The center is read before setSize changes the box, and restored afterwards; r=3 gives a
		// 6x6 box.
		Point pt=getCircleCenter();
		setSize(r*2, r*2);
		setCircleCenter(pt);
	}
	
	public CircleShape()
	{
		
	}
	
	public CircleShape(Point pt, int r)
	{
		this (pt.x,pt.y,r);
	}
	
	public CircleShape(int x, int y, int r)
	{
		// The radius is set first so that the centering below subtracts the final half-size.
		setRadius(r);
		setCircleCenter(x, y);
	}
	
	public static int getRadiusFromRectangleShape(RectangleShape from,boolean maxAsRadius)
	{
		Rectangle rect=from.rect.get();
		int r=0;
		// Returns a side length, which is a diameter; for a 40x30 box with maxAsRadius it returns
		// 40, and setCircleFromRectangle makes that a radius of 20.
		if(maxAsRadius)
			r= Math.max(rect.width, rect.height);
		else
			r= Math.min(rect.width, rect.height);
		return r;
	}
	
	public void setCircleFromRectangle(RectangleShape from, boolean maxAsRadius)
	{
		int r= getRadiusFromRectangleShape(from,  maxAsRadius);
		setRadius(r/2);
		setCircleCenter(from.center.get());
	}

	/**
	 * 创建圆形控件
	 * @param from 从哪个矩形拷贝属性
	 * @param maxAsRadius 为true时以宽度或高度中较大的一个为直径，否则用小的一个
	 */
	public CircleShape(RectangleShape from, boolean maxAsRadius)
	{
		//copy properties
		//graphics properties
		if(from.BackgroundImage!=null) // a copy of its own, as dispose() releases it
			this.BackgroundImage=new Image(from.BackgroundImage.getDevice(), from.BackgroundImage, SWT.IMAGE_COPY);
		this.Dashed=from.Dashed;
		this.hAlign=from.hAlign;
		this.vCenter=from.vCenter;
		this.imageAlpha=from.imageAlpha;
		this.imageStretch=from.imageStretch;
		this.Transparent=from.Transparent;
		
		// Only values that were set are copied, so unset ones keep this shape's defaults.
		if(from.StrokeWidth.hasValue)
			this.StrokeWidth.set(from.StrokeWidth.get());
		if(from.ForeColor.hasValue)
			this.ForeColor.set(from.ForeColor.get());
		if(from.BackColor.hasValue)
			this.BackColor.set(from.BackColor.get());
		
		this.setCircleFromRectangle(from,maxAsRadius);
	}

	@Override
	public Path getClip(IGraphics gc)
	{
		Path path = gc.getClipPath();
		// Adds a full 0-360 ellipse arc, spanning the scaled and offset rectangle, to the
		// graphics' clip path.
		Rectangle rect = gc.toScaledOffsetRectangle(this.rect.get());
		path.addArc(rect.x, rect.y, rect.width, rect.height, 0, 360);
		return path;
	}

	@Override
	public void draw(IGraphics gc) {
		if (!Transparent) {
			if (BackgroundImage != null) {
				// The previous clip is saved and restored, so the image is cut to the ellipse only
				// for this draw.
				Var<IClip> clip = gc.getCurrentClip();
				gc.setClip(this);
				gc.drawImage(BackgroundImage, rect.get(), imageAlpha);
				gc.setClip(clip);
			} else if (BackColor.hasValue) {
				gc.fillEllipse(rect.get(), gc.COLOR(BackColor.get()));
			}

		}

		// The outline is drawn even when Transparent, and the overlay is drawn last so it sits on
		// top.
		if (StrokeWidth.hasValue && StrokeWidth.get() > 0)
			gc.drawEllipse(rect.get(), gc.COLOR(ForeColor.get()), StrokeWidth.get(),Dashed);
		{
			IShape overlay = this.overlay.get();
			if (overlay != null)
				overlay.draw(gc);
		}
	}

	@Override
	public String toString() {
		if(this.disposed)return "CircleShape(*DISPOSED*)";
		return new StringBuilder("CircleShape").append(String.format("(point=%1$s,radius=%2$d)", this.center.get().toString(),
				this .getRadius())).toString();
	}
	
}
