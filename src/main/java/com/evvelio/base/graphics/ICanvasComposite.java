/*
 * Adds the widget side of a canvas to IGraphics: colors, font, redraw and invalidate, the list of
 * child canvas widgets, and the underlying SWT widget.
 */
package com.evvelio.base.graphics;

import com.evvelio.base.graphics.controls.BaseCanvasWidget;

import java.util.Vector;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Widget;

public interface ICanvasComposite  extends IGraphics {
	public void setBackground(Color color); 
	public void setForeground(Color color);
	public void invalidate();
	@Override
	public Point measureText(String text); 
	public Widget asWidget(); 
	/**
	 * 获取控件列表。
	 * 
	 * @return 控件列表。
	 */
	public Vector<BaseCanvasWidget> getControls();
	public void redraw(); 
	public Color getBackground();
	public Font getFont();
}
