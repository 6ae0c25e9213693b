/*
 * Draws text inside a rectangle shape, with optional centring, word wrap, an inverted-colour copy
 * and a circular background. When circledBackground becomes true, a CircleShape is built from this
 * label and kept in sync by value-change listeners on rect and colours, and drawing and hit tests
 * then go to it. The static drawLabel methods measure and place text without needing an instance.
 */
package com.evvelio.base.graphics.shapes;

import com.evvelio.base.Util;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class LabelShape extends RectangleShape {
	/**
	 * Snapshot of label styling for the static drawLabel; colours stay 0 when the label's colour
	 * Var has no value.
	 */
	static public class DrawLabelParam {
		public boolean wordwrap;
		public boolean alignCenter;
		public int hAlign;
		public boolean vCenter;
		public boolean invertBold;
		public Font font;
		public int color;
		public int bgcolor;

		public String toString() {
			return String
					.format("DrawLabelParam {wordwrap=%s,alignCenter=%s(v=%s,h=%s),color=0x%08X,bgclolor=0x%08X}",
							Boolean.toString(wordwrap),
							Boolean.toString(alignCenter),
							Boolean.toString(vCenter),
							Integer.toString(hAlign), color, bgcolor);
		}

	}

	public Var<String> Text = new Var<String>("");
	

	/** 字体 */
	public Font Font;
	/** 加粗时反色处理 */
	public boolean invertBold = false;
	/** 圆形背景 */
	public Var<Boolean> circledBackground = new Var<Boolean>(false);

	CircleShape circleShape;
	public CircleShape getCircleShape(){
		return circleShape;
	}
	//反色处理时base位置的偏移量
	public static final Property<Point> invertBoldOffset = new Property<Point>() {
		public Point get() {
			if (value == null)
				value = new Point(0, -1);
			return (Point) value;
		};
	};

	/** 居中 */
	public boolean alignCenter = false;
	/** 自动换行 */
	public boolean wordwrap = false;

	public void prepareCircleShape() {
		if (circleShape == null) {
			circleShape = new CircleShape(this, true);

			this.rect.onValueChanged.addDelegate((sender, args) -> {
				// The listeners stay registered after circledBackground is switched off, so each
				// checks that the circle still exists.
				if (circleShape == null)
					return;
				circleShape.setCircleCenter(center.get().x, center.get().y);
				// Uses the larger side as diameter, as the constructor call with true does; a
				// 30x20 label gives radius 15.
				int r = Math.max(rect.get().width, rect.get().height);
				circleShape.setRadius(r / 2);
			});
			this.BackColor.onValueChanged.addDelegate((s, e) -> {
				if (circleShape != null)
					circleShape.BackColor.set(e.getValue());
			});
			this.ForeColor.onValueChanged.addDelegate((s, e) -> {
				if (circleShape != null)
					circleShape.ForeColor.set(e.getValue());
			});
			this.StrokeWidth.onValueChanged.addDelegate((s, e) -> {
				if (circleShape != null)
					circleShape.StrokeWidth.set(e.getValue());
			});
		}
	}

	public LabelShape(String txt) {
		// Registered before the text is set; with null or empty text, Text keeps its empty initial
		// value.
		circledBackground.onValueChanged.addDelegate((sender, args) -> {
			if (args.getValue())
				prepareCircleShape();
			else
				circleShape = null;
		});
		if (Util.CString.IsNullOrEmpty(txt))
			return;
		if (Text == null)
			return;
		Text.set(txt.trim());
	}

	public DrawLabelParam getDrawLabelParam() {
		DrawLabelParam parm = new DrawLabelParam();
		parm.wordwrap = this.wordwrap;
		parm.alignCenter = this.alignCenter;
		parm.hAlign = this.hAlign;
		parm.vCenter = this.vCenter;
		parm.invertBold = this.invertBold;
		parm.font = this.Font;
		if (ForeColor.hasValue)
			parm.color = this.ForeColor.get();
		if (BackColor.hasValue)
			parm.bgcolor = this.BackColor.get();
		return parm;
	}

	@Override
	public void draw(IGraphics gc) {
		// The background comes from the circle or the rectangle, and the text is then drawn over
		// it.
		if (circleShape != null)
			circleShape.draw(gc);
		else
			super.draw(gc);
		Rectangle rect = this.rect.get();

		DrawLabelParam parm = getDrawLabelParam();
		drawLabel(gc, Text.get(), rect, parm);
	}

	@Override
	public boolean isHit(int x, int y) {
		if (circleShape != null)
			return circleShape.isHit(x, y);
		return super.isHit(x, y);
	}

	static public Rectangle drawLabel(IGraphics gc, String text,
			Rectangle rect, DrawLabelParam parms) {
		// Both early exits return a 1x1 rectangle at the origin instead of a drawn area.
		if (gc==null || gc.isDisposed())
			return new Rectangle(0,0,1,1);
		Point size = null;
		Point pos = new Point( rect.x, rect.y);
		if (text == null) {
			return new Rectangle(0, 0, 1, 1);
		}
		if (parms.wordwrap) {
			size = gc.measureText(text, rect.width, rect.height, parms.font);
		} else {
			size = gc.measureText(text, parms.font);
		}
		// The measured size is divided by the zoom when zoom is above 1, before it is positioned
		// against rect.
		if(gc.getZoom()>1){
			size.x /= gc.getZoom();
			size.y /= gc.getZoom();
		}
		// override
		int hCenterValue = parms.hAlign;
		boolean vCenterValue = parms.vCenter;
		// alignCenter overrides both hAlign and vCenter; with rect x=10, width 100 and text width
		// 40, pos.x becomes 10+50-20=40.
		if (parms.alignCenter) {
			hCenterValue = SWT.CENTER;
			vCenterValue = true;
		}
		if (hCenterValue == SWT.CENTER) {
			pos.x =  rect.x
					+rect.width/2 - size.x/2;
		}
		if (vCenterValue) {
			pos.y =  rect.y
					+ rect.height/2 - size.y/2;
		}
		gc.fillRectangle(pos.x, pos.y, size.x, size.y, gc.COLOR(parms.bgcolor));
		// Bitwise NOT inverts every channel including alpha, so the colour is rebuilt from its
		// inverted red, green and blue with 255 as the first component.
		int colorInt= ~parms.color;
		Color invertColor = gc.COLOR(colorInt);
		invertColor=gc.COLOR(255,invertColor.getRed(),invertColor.getGreen(),invertColor.getBlue());
		// The inverted copy is drawn first, so the normal text lands on top of it.
		if (!parms.wordwrap) {
			if (parms.invertBold) {
				gc.drawString(text, pos.x+invertBoldOffset.get().x, pos.y+invertBoldOffset.get().y,
						invertColor, parms.font);
			}
			gc.drawString(text, pos.x, pos.y, gc.COLOR(parms.color),
					parms.font);
		} else {
			if (parms.invertBold) {
				gc.drawString(text, pos.x+invertBoldOffset.get().x, pos.y+invertBoldOffset.get().y,
						size.x, size.y, invertColor, parms.font);
			}
			// Wrapped text gets the larger of its measured size and the space left in rect to the
			// right of and below pos.
			gc.drawString(text, pos.x, pos.y, Math.max(size.x, rect.width
					- (pos.x - rect.x)), Math.max(size.y, rect.height
					- (pos.y - rect.y)), gc.COLOR(parms.color), parms.font);
		}
		return new Rectangle(pos.x, pos.y, size.x, size.y);
	}

	static public void drawLabel(IGraphics gc, String text, int x, int y,
			int w, int h, int color, int backcolor, int borderWidth) {
		drawLabel(gc, text, x, y, w, h, color, backcolor, borderWidth, 0, 0);
	}

	static public void drawLabel(IGraphics gc, String text, int x, int y,
			int w, int h, int color, int backcolor, int borderWidth,
			int horizonPad, int verticalPad) {

		// A negative width or height means the text is measured instead; padding widens the border
		// box on each side while the text stays at x,y, so a pad of 4 gives a box at x-4 of width
		// w+8.
		if (w < 0)
			w = gc.measureText(text).x;
		if (h < 0)
			h = gc.measureText(text).y;
		RectangleShape.drawRectangle(gc, x - horizonPad, y - verticalPad, w
				+ horizonPad * 2, h + verticalPad * 2, borderWidth, color,
				backcolor);
		gc.drawString(text, x, y, gc.COLOR(color));
	}

	@Override
	public String toString() {
		 if(this.disposed)return "LabelShape(*DISPOSED*)";
		return new StringBuilder("LabelShape").append(String.format("(rect=%1$s,text=%2$s)", this.rect.get(), this.Text.get())).toString();
	}

}
